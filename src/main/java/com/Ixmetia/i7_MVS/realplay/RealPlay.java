/*
 * Drives live preview of one device channel. startPlay asks the network SDK for a real-time stream
 * and gives it mRealDataCallback, but the decoder port is opened only later, inside that callback,
 * when the stream's system header arrives. Each later data packet is pushed into the player port
 * and, while recording, into the record manager. Two handles are the shared state: mPlayHandle for
 * the SDK session and mPlayPort for the local decoder, each -1 when not held.
 * mIsRealPlayActionFinish lets callers see when a start attempt has settled, either by failing or
 * by reaching the header.
 */
package com.Ixmetia.i7_MVS.realplay;

import android.view.SurfaceHolder;

import com.Ixmetia.i7_MVS.baseplay.BasePlay;
import com.Ixmetia.i7_MVS.util.CaptureUtil;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;

import org.VelsaRix.PlayM4.Player;

public class RealPlay extends BasePlay
{
    public static final String TAG = "RealPlay";

    /**
     * Set false at the start of startPlay and true once the attempt ends: on an early failure, on
     * a header packet, or on data that arrives with no open port.
     */
    private boolean mIsRealPlayActionFinish = false;

    private boolean mIsLiveSoundOn = true;

    /**
     * Returns true only when the SDK session was created; decoding has not begun yet, so isPlaying
     * stays false until the header packet opens the port. A call while a session is already held
     * returns false and leaves that session untouched.
     */
    public boolean startPlay(int userID, int cameraType, int chanNo, int streamType, SurfaceHolder surfaceHolder)
    {
        boolean isSucess = false;

        setRealPlayActionFinish(false);

        if (mPlayHandle != -1)
        {
            setRealPlayActionFinish(true);
        }
        else
        {
            mSurfaceHolder = surfaceHolder;

            if(3 != cameraType)
            {
                NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
                ClientInfo.lChannel = chanNo;
                // streamType 0 keeps link mode 0; every other value selects the 0x80000000 mode.
                ClientInfo.lLinkMode = (0 == streamType ? 0 : 0x80000000); // 码流模式
                ClientInfo.sMultiCastIP = null;

                mPlayHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(userID, ClientInfo, mRealDataCallback, true);
            }
            else
            {
                // 零通道预览
                NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
                ClientInfo.lChannel = 0x1;
                ClientInfo.lLinkMode = 0x0; // 码流模式
                ClientInfo.sMultiCastIP = null;

                mPlayHandle = HCNetSDK.getInstance().NET_DVR_ZeroStartPlay(userID, ClientInfo, mRealDataCallback, true);
            }

            if (-1 == mPlayHandle)
            {
                setRealPlayActionFinish(true);
            }
            else
            {
                // Surface events are registered only after a valid handle exists, so a failed
                // start leaves the holder untouched.
                mSurfaceHolder.addCallback(this);
                isSucess = true;
            }
        }
        return isSucess;
    }

    public void stopPlay()
    {
        // Recording is stopped first, while the port and handle still exist; then the network
        // session is closed before the decoder port that the callback writes into is released.
        if (mRecordManager.isRecording())
        {
            stopSave();
        }

        if (mPlayHandle != -1)
        {
            HCNetSDK.getInstance().NET_DVR_StopRealPlay(mPlayHandle);

            mPlayHandle = -1;
        }

        if (mPlayPort != -1)
        {
            closePlayer();
        }
    }

    public boolean openSound()
    {
        if(-1 == mPlayPort)
        {
            return false;
        }

        return Player.getInstance().playSound(mPlayPort);
    }

    public void stopSound()
    {
        if(-1 != mPlayPort)
        {
            Player.getInstance().stopSound();
        }
    }

    /**
     * Snapshots are taken from the decoder port, so they fail until the header packet has opened
     * it.
     */
    public boolean capturePictrue(String picFileFullName, String thumbPicFullName)
    {
        if (-1 == mPlayPort)
        {
            return false;
        }

        return CaptureUtil.capturePictureAndThumbnails(mPlayPort,picFileFullName,thumbPicFullName);
    }

    /**
     * Takes a port, opens it with the header bytes and a 2 * 1024 * 1024 = 2,097,152 byte stream
     * buffer, then starts rendering onto mSurfaceHolder. Each failure undoes the earlier steps in
     * reverse and resets mPlayPort to -1. If a port is already held it does nothing and returns
     * false.
     */
    private boolean openPlayer(byte[] datas, int datasSize)
    {
        boolean isSuccess = false;

        if (mPlayPort == -1)
        {
            mPlayPort = Player.getInstance().getPort();

            if (-1 != mPlayPort)
            {
                if (!Player.getInstance().openStream(mPlayPort, datas, datasSize, 2 * 1024 * 1024))
                {
                    Player.getInstance().freePort(mPlayPort);
                    mPlayPort = -1;
                }
                else
                {
                    if (!Player.getInstance().play(mPlayPort, mSurfaceHolder))
                    {
                        Player.getInstance().closeStream(mPlayPort);
                        Player.getInstance().freePort(mPlayPort);
                        mPlayPort = -1;
                    }
                    else
                    {
                        isSuccess = true;
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Teardown runs openPlayer's steps in reverse: stop rendering, close the stream, then free the
     * port.
     */
    private void closePlayer()
    {
        if (mPlayPort != -1)
        {
            Player.getInstance().stop(mPlayPort);
            Player.getInstance().closeStream(mPlayPort);
            Player.getInstance().freePort(mPlayPort);

            mPlayPort = -1;
        }
    }

    /**
     * Tracks the decoder port, not the SDK handle, so it becomes true only after the header was
     * received.
     */
    public boolean isPlaying()
    {
        return (mPlayPort >= 0);
    }

    public int getPort()
    {
        return mPlayPort;
    }

    public boolean PTZControl(int PTZType, int iSwitch, int iSpeed)
    {
        // PTZ commands go through the live session handle, so they fail before startPlay succeeds.
        if(mPlayHandle < 0)
        {
            return false;
        }

        return HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed(mPlayHandle, PTZType, iSwitch, iSpeed);
    }

    public boolean PTZSetPreset(int PTZSetPresetType, int iPresetIndex)
    {
        return HCNetSDK.getInstance().NET_DVR_PTZPreset(mPlayHandle, PTZSetPresetType, iPresetIndex);
    }

    public boolean isRealPlayActionFinish()
    {
        return mIsRealPlayActionFinish;
    }

    public void setRealPlayActionFinish(boolean isFinished)
    {
        mIsRealPlayActionFinish = isFinished;
    }

    public void setLiveSoundOn(boolean isOn)
    {
        mIsLiveSoundOn = isOn;
    }

    public boolean isLiveSoundOn()
    {
        return mIsLiveSoundOn;
    }

    private RealPlayCallBack mRealDataCallback = new RealPlayCallBack()
    {
        @Override
        public void fRealDataCallBack(int handle, int type, byte[] dataBuf, int size)
        {
            // A header packet restarts decoding: any open port is closed and a new one is opened
            // from this header, so a header that arrives mid-stream resets the player.
            if (HCNetSDK.NET_DVR_SYSHEAD == type)
            {
                if (mPlayPort != -1)
                {
                    closePlayer();
                }

                boolean isSuccess = RealPlay.this.openPlayer(dataBuf, size);

                if(isSuccess)
                {
                    // A private copy of the header is kept beyond this callback; the whole array
                    // is copied, while mHeadDataSize keeps the valid byte count.
                    mDataHeadBuffer = new byte[dataBuf.length];
                    System.arraycopy(dataBuf, 0, mDataHeadBuffer, 0, dataBuf.length);
                    mHeadDataSize = size;
                }

                setRealPlayActionFinish(true);
            }
            else
            {
                // Data that arrives before a successful header cannot be decoded, so it is dropped
                // and the pending start is marked finished.
                if (mPlayPort == -1)
                {
                    setRealPlayActionFinish(true);
                }
                else
                {
                    Player.getInstance().inputData(mPlayPort, dataBuf, size);

                    if (mRecordManager.isRecording())
                    {
                        mRecordManager.inputData(dataBuf, size);
                    }
                }
            }
        }
    };
}
