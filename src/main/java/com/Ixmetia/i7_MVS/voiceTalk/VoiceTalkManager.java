/*
 * Runs a two-way voice talk with a device through HCNetSDK. startVoiceTalk reads the device's
 * audio compression, maps it to a local audio type, starts playback, opens the SDK voice channel
 * and then starts recording. Remote audio arrives through the SDK callback and goes to
 * AudioPlayer. Local audio from AudioRecoder's callback is sent out through the open voice handle.
 * stopVoiceTalk tears these down, and failures report false plus a code read via
 * getVoiceTalkLastErrorCode.
 */
package com.Ixmetia.i7_MVS.voiceTalk;

import android.content.Context;
import android.util.Log;

import com.Ixmetia.i7_MVS.voicetalk.AudioPlayer;
import com.Ixmetia.i7_MVS.voicetalk.AudioRecoder;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.VoiceDataCallBack;

public class VoiceTalkManager {
    private static final String TAG = "VoiceTalkManager";
    private Context mContext;

    private VoiceDataCallBack mVoiceDataCallBack = null;
    private AudioRecoder.AudioDataCallBack mAudioCallBack = null;
    /**
     * Shared by the player and the recorder; 0 is also the fallback when the compression query
     * fails.
     */
    private int mAudioType = 0;
    private AudioRecoder mAudioRecoder = null;
    private AudioPlayer mAudioPlayer = null;
    private boolean mIsTalking = false;
    /**
     * Holds the most recent failure code; a successful start does not reset it.
     */
    private int mVoiceTalkLastErrorCode = -1;
    /**
     * SDK voice talk handle, -1 while no channel is open.
     */
    private int mVoiceTalkHandle = -1;
    /**
     * Defaults to 0 before the first start and becomes -1 after stopVoiceTalk.
     */
    private int mUserId;

    public VoiceTalkManager(Context context){
        mContext = context;
    }

    public boolean startVoiceTalk(int _userId, int channel){
        if (mIsTalking) {
            // already talking
            setVoiceTalkLastErrorCode(8021);
            return false;
        }
        mUserId = _userId;
        
        NET_DVR_COMPRESSION_AUDIO compressionInfo = new NET_DVR_COMPRESSION_AUDIO();
        // If the compression query fails, the talk still proceeds with type 0.
        if(!HCNetSDK.getInstance().NET_DVR_GetCurrentAudioCompress(mUserId, compressionInfo)) {
            mAudioType = 0;
        } else {
            // map the device encoding type to the local audio type
            switch (compressionInfo.byAudioEncType) {
            case 0:
                mAudioType = 0;
                break;
            case 1:
                mAudioType = 1;
                break;
            case 2:
                mAudioType = 2;
                break;
            // Encoding 6 becomes local type 3 for both player and recorder; 0 to 2 map to
            // themselves.
            case 6:
                mAudioType = 3;
                break;
            default:
                // unsupported encoding type
                setVoiceTalkLastErrorCode(8023);
                return false;
            }
        }
        
        // The player starts before the channel opens so that remote data arriving in the callback
        // can be played; it is created once and reused.
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer();
        }
        mAudioPlayer.startPlay(mAudioType);
        
        if(mVoiceDataCallBack == null) {
            mVoiceDataCallBack = new VoiceDataCallBack()
            {
                @Override
                public void fVoiceDataCallBack(int lVoiceComHandle, byte[] pDataBuffer, int iDataSize, int iAudioFlag)
                {
                    processRemoteVoiceData(pDataBuffer, iDataSize);
                }
            };
        }
        
        // startVoiceCom has already set the error code, so only the started player needs undoing
        // here.
        if (!startVoiceCom(mUserId, channel, mVoiceDataCallBack)) {
            mAudioPlayer.stopPlay();
            return false;
        }
        
        if (mAudioCallBack == null) {
            mAudioCallBack = new AudioRecoder.AudioDataCallBack() {
                @Override
                public void onAudioDataCallBack(byte[] data, int len) {
                    processLocalAudioData(data, len);
                }
            };
        }
        
        if(mAudioRecoder == null) {
            mAudioRecoder = new AudioRecoder();
        }
        mAudioRecoder.setAudioDataCallBack(mAudioCallBack);
        mAudioRecoder.startRecord(mAudioType);
        
        
        Log.d(TAG, "Start voice talk");
        // Set only after every step succeeded, so an earlier failure leaves the manager able to
        // retry.
        mIsTalking = true;
        return true;
    }
    
    public void stopVoiceTalk(){
        if (mIsTalking) {
            // Recording stops first so that no more local audio is pushed toward the handle that
            // stopVoiceCom closes.
            mAudioRecoder.stopRecord();
            stopVoiceCom();
            mAudioPlayer.stopPlay();
            mUserId = -1;
            mIsTalking = false;
        }
    }
    
    public boolean isTalking(){
        return mIsTalking;
    }
    
    protected void processRemoteVoiceData(byte[] pDataBuffer, int iDataSize) {
        if (mAudioPlayer != null) {
            mAudioPlayer.inputData(pDataBuffer, iDataSize);
        }
    }
    
    protected void processLocalAudioData(byte[] pDataBuffer, int iDataSize) {
        voiceComSendData(pDataBuffer, iDataSize);
    }

    private boolean startVoiceCom(int userID, int voiceChan, VoiceDataCallBack CallBack)
    {
        // 对讲已经打开
        if (mVoiceTalkHandle >= 0) {
            setVoiceTalkLastErrorCode(8021);
            return false;
        }

        mVoiceTalkHandle = HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(userID, voiceChan, CallBack);
        
        // SDK error 29 is stored as 8022; any other SDK error is stored unchanged.
        if (-1 == mVoiceTalkHandle)
        {
            // SDK error 29: no more voice talk channels available
            if (HCNetSDK.getInstance().NET_DVR_GetLastError() == 29) {
                setVoiceTalkLastErrorCode(8022);
            } else {
                setVoiceTalkLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
            }
            return false;
        }
        return true;
    }

    private boolean stopVoiceCom()
    {
        
        // Does nothing when no handle is open; the method always returns true.
        if (mVoiceTalkHandle >= 0) {
            HCNetSDK.getInstance().NET_DVR_StopVoiceCom(mVoiceTalkHandle);
            mVoiceTalkHandle = -1;
        }

        return true;
    }

    private boolean voiceComSendData(byte[] pSendBuf, int lBufSize)
    {
        if (-1 == mVoiceTalkHandle) {
            Log.d(TAG, "startVoiceCom order error");
            return false;
        }

        // A send failure is only logged; the last error code is left untouched.
        if (!HCNetSDK.getInstance().NET_DVR_VoiceComSendData(mVoiceTalkHandle, pSendBuf, lBufSize)) {
            int sdkError = HCNetSDK.getInstance().NET_DVR_GetLastError();
            Log.d(TAG, "NET_DVR_VoiceComSendData failed! SDK error: " + sdkError);
            return false;
        }

        return true;
    }

    public void setVoiceTalkLastErrorCode(int errorCode) {
        mVoiceTalkLastErrorCode = errorCode;
    }

    public int getVoiceTalkLastErrorCode() {
        return mVoiceTalkLastErrorCode;
    }

    public int getUserID() {
        return mUserId;
    }
}
