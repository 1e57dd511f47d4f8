/*
 * Plays recorded video from a device over a time range and exposes playback controls. startPlay
 * asks the SDK to start playback by time and registers a data callback. The first system-header
 * block from the device opens a player port that renders to the surface, and later blocks are fed
 * to that port, and to the recorder while it records. Pause, resume, sound, position, OSD time and
 * capture act on that port and the playback handle. stopPlay tears down recording, the SDK
 * session, sound and the port in that order.
 */
package com.Ixmetia.i7_MVS.playback;

import android.util.Log;
import android.view.SurfaceHolder;

import com.Ixmetia.i7_MVS.baseplay.BasePlay;
import com.Ixmetia.i7_MVS.util.CaptureUtil;
import com.Ixmetia.i7_MVS.util.ErrorManager;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.VelsaRix.PlayM4.Player;

public class PlayBack extends BasePlay
{	
    private static final String TAG = "PlayBack";

    /**
     * Only STOP, PLAY and PAUSE are ever assigned in this class.
     */
    public static final int STAT_STOP   = 0;
    public static final int STAT_PLAY   = 1;
    public static final int STAT_PAUSE  = 2;
    public static final int STAT_SLOW   = 3;
    public static final int STAT_FAST   = 4;

    private int mPlayStat = STAT_STOP;

    private boolean mIsSoundOpen = false;

    /**
     * The OSD calendar and the time struct are reused by each getOSDTime call, so a returned
     * Calendar is overwritten by the next call.
     */
    private Calendar mOSDTime = new GregorianCalendar();

    private Player.MPSystemTime mPlayBackSystemTime = new Player.MPSystemTime();

    /**
     * Set by stopPlay so that the data callback's retry loop gives up on the block it is feeding.
     */
    private boolean mQuitFlag = false;

    /**
     * Cached progress from 0 to 100; 99 is held until the player's source buffer is drained.
     */
    private int mPlaybackPos = 0;

    /**
     * False while a start is pending. It becomes true when the header has been handled, when data
     * arrives with no open port, or when startPlay fails.
     */
    private boolean mIsPlayBackActionFinish = false;

    private boolean mIsPlayBackSoundOn = true;

    /**
     * Invoked by the SDK for each playback data block once startPlay has registered it.
     */
    private PlaybackCallBack mPlayDataCallBack = new PlaybackCallBack()
    {
        @Override
        public void fPlayDataCallBack(int iPlayHandle, int iDataType, byte[] pDataBuffer, int iDataSize)
        {
            // Only the first header opens the player, and only while no port is open. On success
            // the whole header array and its size are kept in mDataHeadBuffer and mHeadDataSize.
            if (HCNetSDK.NET_DVR_SYSHEAD == iDataType && -1 == mPlayPort)
            {
                boolean isOK = openPlayer(pDataBuffer, iDataSize);
                if (isOK)
                {
                    mDataHeadBuffer = new byte[pDataBuffer.length];
                    System.arraycopy(pDataBuffer, 0, mDataHeadBuffer, 0, pDataBuffer.length);

                    mHeadDataSize = iDataSize;
                }

                // Set whether or not the player opened, so a caller waiting on the start is
                // released on failure too.
                setPlayBackActionFinish(true);
            }
            else
            {
                if (-1 != mPlayPort)
                {
                    int i = 0;
                    // When the player's input is full, each block is retried up to 2000 times with
                    // a 10 ms sleep, about 20 s at most. The block is dropped when the retries run
                    // out or quit is set. The recorder only gets blocks the player accepted.
                    while (i < 2000 && !mQuitFlag)
                    {
                        if (Player.getInstance().inputData(mPlayPort, pDataBuffer, iDataSize))
                        {
                            if (mRecordManager.isRecording())
                            {
                                mRecordManager.inputData(pDataBuffer, iDataSize);
                            }

                            break;
                        }
                        else
                        {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        ++i;
                    }
                }
                else
                {
                    // Data arriving with no port, for example after the header failed to open the
                    // player, also ends the wait.
                    setPlayBackActionFinish(true);
                }
            }
        }
    };

    /**
     * Returns false at once if a playback handle already exists. True means the SDK session
     * started; the player port itself opens later, when the header arrives in the data callback.
     */
    public synchronized boolean startPlay(int userID, int channel, Calendar startCalendar,
            Calendar stopCalendar, SurfaceHolder SurfaceHolder)
    {
        setPlayBackActionFinish(false);
        if (-1 != mPlayHandle)
        {
            setPlayBackActionFinish(true);
            return false;
        }

        mQuitFlag = false;
        mSurfaceHolder = SurfaceHolder;

        NET_DVR_TIME startTime = CalendarToNetSDKTime(startCalendar);
        NET_DVR_TIME stopTime = CalendarToNetSDKTime(stopCalendar);

        mPlayHandle = HCNetSDK.getInstance().NET_DVR_PlayBackByTime(userID, channel, startTime, stopTime);
        if(-1 == mPlayHandle)
        {
            int error = HCNetSDK.getInstance().NET_DVR_GetLastError();           
            ErrorManager.getInstace().setLastError(error);
            setPlayBackActionFinish(true);
            return false;
        }

        HCNetSDK.getInstance().NET_DVR_SetPlayDataCallBack(mPlayHandle, mPlayDataCallBack);

        boolean isOK = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(mPlayHandle,
                HCNetSDK.NET_DVR_PLAYSTART, null, 0, null);
        if (!isOK)
        {
            int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
            ErrorManager.getInstace().setLastError(error);

            // On a failed start command the session is stopped and the handle reset to -1, so
            // startPlay can be called again.
            HCNetSDK.getInstance().NET_DVR_StopPlayBack(mPlayHandle);
            mPlayHandle = -1;
            setPlayBackActionFinish(true);

            return false;
        }

        // Position restarts from zero for the new session before the surface callback is added.
        mPlaybackPos = 0;
        mSurfaceHolder.addCallback(this);

        return true;
    }

    public synchronized void stopPlay()
    {
        // Set before taking anything down, so a callback still retrying a block stops feeding the
        // player.
        mQuitFlag = true;

        // Recording is stopped first, while the stream is still open.
        if (mRecordManager.isRecording())
        {
            stopSave();
        }

        if (-1 != mPlayHandle)
        {
            HCNetSDK.getInstance().NET_DVR_StopPlayBack(mPlayHandle);
            mPlayHandle = -1;
        }

        if (-1 != mPlayPort)
        {
            stopSound();
            closePlayer();
        }

        mPlaybackPos = 0;
    }

    /**
     * Returns false when no port is open or the state is STOP, and true without any change when
     * already paused. The player is paused before the device is told to pause.
     */
    public synchronized boolean pause()
    {
        boolean isOK = true;

        if(-1 != mPlayPort && STAT_STOP != mPlayStat)
        {
            if(STAT_PAUSE != mPlayStat)
            {
                Player.getInstance().pause(mPlayPort,1);
                isOK = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(
                        mPlayHandle, HCNetSDK.NET_DVR_PLAYPAUSE, null, 0, null);
                Log.i(TAG, "pause bRet" + isOK);
                if(isOK)
                {
                    mPlayStat = STAT_PAUSE;
                }
                else
                {
                    // The device did not pause, so the decoder goes on with it.
                    Player.getInstance().pause(mPlayPort,0);
                    ErrorManager.getInstace().setLastError(
                            HCNetSDK.getInstance().NET_DVR_GetLastError());
                }
            }
        }
        else
        {
            isOK = false;
        }

        return isOK;
    }

    /**
     * Returns false when no port is open or the state is STOP, and true without any change when
     * not paused. The player is unpaused before the device is told to restart.
     */
    public synchronized boolean resume()
    {
        boolean isOK = true;

        if(-1 != mPlayPort && STAT_STOP != mPlayStat)
        {
            if(STAT_PAUSE == mPlayStat)
            {
                Player.getInstance().pause(mPlayPort,0);
                isOK = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(
                        mPlayHandle, HCNetSDK.NET_DVR_PLAYRESTART, null, 0, null);
                Log.i(TAG, "resume bRet" + isOK);
                if(isOK)
                {
                    mPlayStat = STAT_PLAY;
                }
                else
                {
                    ErrorManager.getInstace().setLastError(
                            HCNetSDK.getInstance().NET_DVR_GetLastError());
                }
            }
        }
        else
        {
            isOK = false;
        }

        return isOK;
    }

    public int getPlayBackStatus()
    {
        return mPlayStat;
    }

    /**
     * Returns true if sound is already open and false when no port is open.
     */
    public boolean openSound()
    {
        boolean isOK = false;

        if (-1 != mPlayPort)
        {
            if (!mIsSoundOpen)
            {
                isOK = Player.getInstance().playSound(mPlayPort);
                if (isOK)
                {
                    mIsSoundOpen = true;
                }
            }
            else
            {
                isOK = true;
            }
        }

        return isOK;
    }

    /**
     * No-op when no port is open or sound is already off.
     */
    public void stopSound()
    {
        if (-1 != mPlayPort)
        {
            if (mIsSoundOpen)
            {
                Player.getInstance().stopSound();
                mIsSoundOpen = false;
            }
        }
    }

    public boolean isSoundOpen()
    {
        return mIsSoundOpen;
    }

    /**
     * Takes a port, sets stream mode 1 and opens the stream with the header and a source buffer of
     * 2 * 1024 * 1024 = 2,097,152 bytes, then plays to the surface. Each failed step undoes the
     * ones before it and leaves mPlayPort at -1. Sound is tried only when playback sound is on,
     * and its failure does not fail the open.
     */
    private boolean openPlayer(byte[] mediaHeader, int size)
    {
        boolean isOK = false;

        if (mPlayPort == -1)
        {
            mPlayPort = Player.getInstance().getPort();
            if(-1 != mPlayPort)
            {
                Player.getInstance().setStreamOpenMode(mPlayPort, 1);

                if(!Player.getInstance().openStream(mPlayPort, mediaHeader, size, 2 * 1024 * 1024))
                {
                    Player.getInstance().freePort(mPlayPort);
                    mPlayPort = -1;
                }
                else
                {
                    if(!Player.getInstance().play(mPlayPort, mSurfaceHolder))
                    {
                        Player.getInstance().closeStream(mPlayPort);
                        Player.getInstance().freePort(mPlayPort);
                        mPlayPort = -1;
                    }
                    else
                    {
                        if (mIsPlayBackSoundOn)
                        {
                            mIsSoundOpen = Player.getInstance().playSound(mPlayPort);
                        }

                        isOK = true;
                        mPlayStat = STAT_PLAY;
                    }
                }
            }
        }

        return isOK;
    }

    private void closePlayer()
    {
        if (mPlayPort != -1)
        {
            Player.getInstance().closeStream(mPlayPort);
            Player.getInstance().freePort(mPlayPort);
            mPlayPort = -1;
        }

        // State becomes STOP even when no port was open.
        mPlayStat = STAT_STOP;
    }

    /**
     * Same conversion as the file search: the month is shifted from zero-based to one-based.
     */
    private NET_DVR_TIME CalendarToNetSDKTime(Calendar calendar)
    {
        NET_DVR_TIME netSDKTime = new NET_DVR_TIME();
        netSDKTime.dwYear = calendar.get(Calendar.YEAR);
        netSDKTime.dwMonth = calendar.get(Calendar.MONTH) + 1;
        netSDKTime.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        netSDKTime.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        netSDKTime.dwMinute = calendar.get(Calendar.MINUTE);
        netSDKTime.dwSecond = calendar.get(Calendar.SECOND);

        return netSDKTime;
    }

    /**
     * True while a player port is open, including while paused.
     */
    public boolean isPlaying()
    {
        return mPlayPort != -1;
    }

    public int getPlayPort()
    {
        return mPlayPort;
    }

    public Calendar getOSDTime()
    {
        //清理上一次获取的时间
        mPlayBackSystemTime.year = 0;
        mPlayBackSystemTime.month = 0;
        mPlayBackSystemTime.day = 0;
        mPlayBackSystemTime.hour = 0;
        mPlayBackSystemTime.min = 0;
        mPlayBackSystemTime.sec = 0;

        Player.getInstance().getSystemTime(mPlayPort, mPlayBackSystemTime);
        int year = mPlayBackSystemTime.year;
        int month = mPlayBackSystemTime.month;
        int day = mPlayBackSystemTime.day;
        int hour = mPlayBackSystemTime.hour;
        int minute = mPlayBackSystemTime.min;
        int second = mPlayBackSystemTime.sec;

        // A year still at 0 after the read means the player supplied no time, and null is
        // returned. Otherwise the month is shifted back, so month 5 from the player becomes
        // Calendar month 4.
        if (0 == year)
        {
            return null;
        }
        else
        {
            mOSDTime.set(year, month - 1, day, hour, minute, second);
            return mOSDTime;
        }
    }

    /**
     * Returns false when no player port is open.
     */
    public boolean capturePictrue(String pictureFile, String pictureThumbnailsFile)
    {
        if (-1 == mPlayPort)
        {
            return false;
        }

        return CaptureUtil.capturePictureAndThumbnails(mPlayPort, pictureFile, pictureThumbnailsFile);
    }

    /**
     * Below 99, progress comes from the SDK, but an SDK value of 100 is held at 99 while the
     * player may still hold data. At 99, the player's remaining source bytes are checked, and 100
     * is reported once they reach zero. It then stays at 100 until startPlay or stopPlay resets
     * it. Example: SDK 100 gives 99; 4096 bytes left keeps 99; 0 bytes left gives 100.
     */
    public int getPlaybackPos()
    {
        if (mPlaybackPos < 99)
        {
            int playBackPos = HCNetSDK.getInstance().NET_DVR_GetPlayBackPos(mPlayHandle);
            if (100 == playBackPos)
            {
                mPlaybackPos = 99;
            }
            else
            {
                mPlaybackPos = playBackPos;
            }
        }
        else if (99 == mPlaybackPos)
        {
            int leftBytes = Player.getInstance().getSourceBufferRemain(mPlayPort);
            Log.i(TAG, "leftBytes" + leftBytes);
            if(leftBytes <= 0)
            {
                mPlaybackPos = 100;
            }
        }

        return mPlaybackPos;
    }

    public boolean isPlayBackActionFinish()
    {
        return mIsPlayBackActionFinish;
    }

    public void setPlayBackActionFinish(boolean isFinish)
    {
        mIsPlayBackActionFinish = isFinish;
    }

    /**
     * Read only when the player port opens, so the change applies from the next start, not to
     * sound that is already playing.
     */
    public void setPlayBackSoundOn(boolean is)
    {
        mIsPlayBackSoundOn = is;
    }

    public boolean isPlayBackSoundOn()
    {
        return mIsPlayBackSoundOn;
    }
}
