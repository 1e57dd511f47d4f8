/*
 * Runs a two-way voice session over NetSDKEngine. startVoiceTalk maps the device's audio encoding
 * to a local type and starts playback. It then opens the voice channel with a callback that feeds
 * received audio to the player, and starts recording, whose encoded frames are sent back over the
 * channel. stopVoiceTalk tears these down in reverse, and mIsTalking keeps starts and stops
 * paired.
 */
package com.Ixmetia.i7_MVS.voicetalk;

import android.util.Log;

import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.VoiceDataCallBack;

public class VoiceTalk 
{
	private static final String TAG = "VoiceTalk";
	
    private NetSDKEngine 				mNetSDKEngine;

    private VoiceDataCallBack 			mVoiceDataCallBack = null;
    private AudioRecoder.AudioDataCallBack mAudioCallBack = null;
    private int							mAudioType = 0;
    
    // 录音器
    private AudioRecoder				mAudioRecoder = null;		
    
    // 播放器
    private AudioPlayer					mAudioPlayer = null;	
    
    private boolean						mIsTalking = false;
	
    public void setNetSDKEngine(NetSDKEngine instance) {
    	mNetSDKEngine = instance;
    }
    
    //-1 初始化错误；0 啟動失敗；1 啟动成功
    public int startVoiceTalk(int lUserID, int iVoiceChan)
    {
    	// setNetSDKEngine must be called first; a second start while already talking also gives
    	// -1.
    	if(mIsTalking || mNetSDKEngine == null) {
    		return -1;
    	}


		NET_DVR_COMPRESSION_AUDIO AudioCompression = new NET_DVR_COMPRESSION_AUDIO();

		// If the compression query fails, type 0 (16 kHz) is used.
		if (!mNetSDKEngine.getCurrentAudioCompress(lUserID, AudioCompression)) {
			mAudioType = 0;
		} else {
			switch (AudioCompression.byAudioEncType) {
				case 0:
					mAudioType = 0;
					break;
				case 1:
					mAudioType = 1;
					break;
				case 2:
					mAudioType = 2;
					break;
				// Device encoding 6 maps to local type 3; any other value returns -1 before
				// anything is started.
				case 6:
					mAudioType = 3;
					break;
				default:
					return -1;
			}
		}
   	 
    	if(mAudioPlayer == null)
    		mAudioPlayer = new AudioPlayer();
    	
    	// 开启播放
    	mAudioPlayer.startPlay(mAudioType);
    	
    	// The callbacks are created once and reused across sessions.
    	if(mVoiceDataCallBack == null) {
    		mVoiceDataCallBack = new VoiceDataCallBack() {
    			public void fVoiceDataCallBack(int lVoiceComHandle, byte[] pDataBuffer, int iDataSize, int iAudioFlag)
    			{
                    processRemoteVoiceData(pDataBuffer, iDataSize);
    			}
    		};
    	}
    	
        if (mNetSDKEngine.startVoiceCom(lUserID, iVoiceChan, mVoiceDataCallBack) == false) {
        	// The player is stopped again and mIsTalking stays false, so the call may be retried.
        	mAudioPlayer.stopPlay();
        	return 0;
        } else {
        	if(mAudioCallBack == null)
        		mAudioCallBack = new AudioRecoder.AudioDataCallBack() {
            		public void onAudioDataCallBack(byte[] data, int length)
            		{
            			processLocalAudioData(data, length);
            		}
            	};
    		if(mAudioRecoder == null)
    			mAudioRecoder = new AudioRecoder();
            mAudioRecoder.setAudioDataCallBack(mAudioCallBack);
    		// The result of startRecord is not checked; the session counts as talking once the
    		// channel is open.
    		mAudioRecoder.startRecord(mAudioType);
    		
    		Log.d(TAG, "Start voice talk"); 	
        	mIsTalking = true;
        }
        
        return 1;
    }    
    
    public void stopVoiceTalk()
    {
    	if(!mIsTalking || mNetSDKEngine == null) {
    		return;
    	}
    	
    	// The recorder stops first so that no encoded frames are sent after the channel closes.
    	mAudioRecoder.stopRecord();
    	
    	mNetSDKEngine.stopVoiceCom();
   	 
    	mAudioPlayer.stopPlay();
    	
    	mIsTalking = false;
    }
    
    public boolean isTalking() {
    	return mIsTalking;
    }

    /**
     * Play voice data received from remote
     */
    protected void processRemoteVoiceData(byte[] pDataBuffer, int iDataSize)
    {
   	 if (mAudioPlayer != null) {
            // Chunks over 1600 bytes, or chunks that would overflow the player's buffer, are
            // rejected with -1, and that result is ignored here.
            mAudioPlayer.inputData(pDataBuffer, iDataSize);
   	 }
    }
    
	/**
	 * Send encoded local audio data to remote
	 */
	protected void processLocalAudioData(byte[] pDataBuffer, int iDataSize)
	{
   	 	if (mNetSDKEngine != null) {
   	 	mNetSDKEngine.voiceComSendData(pDataBuffer, iDataSize);
   	 	}
	}
}
