/*
 * Holds the state of one view window in the multi-window display: a RealPlay for live video, a
 * PlayBack for recordings, the time-bar data, the on-screen container, and queues of live and
 * playback actions whose first element is taken as the one now playing. Window status goes through
 * synchronized accessors; the other flags are plain fields. Error display runs through
 * showLiveErrorInfo, which posts RevertLiveOSD on the application handler so the window's info
 * text comes back once errors have stopped for FAIL_TIME. Windows sort in descending order of
 * their container's window serial.
 */
package com.Ixmetia.i7_MVS.realplay;

import android.view.View;

import com.Ixmetia.i7_MVS.component.LiveViewItemContainer;
import com.Ixmetia.i7_MVS.devicemanager.ChannelInfo;
import com.Ixmetia.i7_MVS.global.GlobalApplication;
import com.Ixmetia.i7_MVS.playback.PlayBack;
import com.Ixmetia.i7_MVS.playback.PlayBackBaseAction;
import com.Ixmetia.i7_MVS.playback.TimeBarShowInfo;
import com.Ixmetia.i7_MVS.util.Utility;

import java.util.Vector;

public class WindowStruct implements Comparable<WindowStruct>
{

    /**
     * Both players are created with the window and live as long as it does; the getters hand out
     * these same instances.
     */
    private final RealPlay mRealPlay = new RealPlay();

    private final PlayBack mPlayBack = new PlayBack();

    private final TimeBarShowInfo mTimeBarShowInfo = new TimeBarShowInfo();

    private LiveViewItemContainer mLiveViewItemContainer;

    private WindowStatusEnum mWindowStatus = WindowStatusEnum.IDLE;

    /**
     * The first element is read as the action behind the current live stream, both by
     * getLivePlayingChannelInfo and by RevertLiveOSD.
     */
    private final Vector<BaseAction> mActionTaskQueue = new Vector<BaseAction>();

    private final Vector<PlayBackBaseAction> mPlayBackActionTaskQueue = new Vector<PlayBackBaseAction>();

    private boolean mIsVoiceTalking = false;

    /**
     * Stays -1 until setLastInfoCode stores a code.
     */
    private int mLastInfoCode = -1;

    private boolean mIsHaveError = false;

    private long mErrorStartTime = 0;

    /**
     * Set while a RevertLiveOSD is scheduled, so repeated errors do not queue extra posts on the
     * handler.
     */
    private boolean mMonitorOSDThreadRunning = false;

    /**
     * In milliseconds; used both as the post delay and as the quiet period needed before the info
     * text is restored.
     */
    private static final long FAIL_TIME = 5000;

    private boolean mIsAcceptCallBackTime = true;

    private OnRefreshClickListener mListener;

    public RealPlay getRealPlay()
    {
        return mRealPlay;
    }

    public PlayBack getPlayBack()
    {
        return mPlayBack;
    }

    public TimeBarShowInfo getTimeBarShowInfo()
    {
        return mTimeBarShowInfo;
    }

    public void setLiveViewItemContainer(LiveViewItemContainer liveViewItemContainer)
    {
        mLiveViewItemContainer = liveViewItemContainer;
    }

    public LiveViewItemContainer getPlayViewItemContainer()
    {
        return mLiveViewItemContainer;
    }

    /**
     * Status is read and written under this object's lock, unlike the other flags.
     */
    public synchronized void setWindowStatus(WindowStatusEnum status)
    {
        mWindowStatus = status;
    }

    public synchronized WindowStatusEnum getWindowStatus()
    {
        return mWindowStatus;
    }

    public Vector<BaseAction> getLiveActionVector()
    {
        return mActionTaskQueue;
    }

    public Vector<PlayBackBaseAction> getPlayBackActionVector()
    {
        return mPlayBackActionTaskQueue;
    }

    public void setIsVoiceTalking(boolean isVoiceTalking)
    {
        mIsVoiceTalking = isVoiceTalking;
    }

    public boolean isVoiceTalking()
    {
        return mIsVoiceTalking;
    }

    public void setLastInfoCode(int lastCode)
    {
        mLastInfoCode = lastCode;
    }

    public int getLastInfoCode()
    {
        return mLastInfoCode;
    }

    /**
     * 按窗口序号降序排序
     */
    @Override
    public int compareTo(WindowStruct another)
    {
        // 当前对象序号小于指定对象，返回1，两个对象相等返回0，当前对象序号大于指定对象返回-1。
        return another.getPlayViewItemContainer().getWindowSerial() > getPlayViewItemContainer()
            .getWindowSerial() ? 1 : (another.getPlayViewItemContainer().getWindowSerial() < getPlayViewItemContainer()
            .getWindowSerial() ? -1 : 0);
    }

    /**
     * Returns null unless a decoder port is open; otherwise the queue must not be empty, since
     * Vector.get(0) on an empty queue throws ArrayIndexOutOfBoundsException.
     */
    public ChannelInfo getLivePlayingChannelInfo()
    {
        if (!getRealPlay().isPlaying())
        {
            return null;
        }
        else
        {
            BaseAction action = mActionTaskQueue.get(0);
            return action.getChannel();
        }
    }

    public ChannelInfo getPlayBackPlayingChannelInfo()
    {
        if (!getPlayBack().isPlaying())
        {
            return null;
        }
        else
        {
            PlayBackBaseAction action = mPlayBackActionTaskQueue.get(0);
            return action.getChannel();
        }
    }

    /**
     * Each call with true restarts the error timer but schedules RevertLiveOSD only when none is
     * pending. A call with false just clears the flag, and the pending task then ends without
     * restoring the text.
     */
    public void showLiveErrorInfo(boolean isHaveError)
    {
        mIsHaveError = isHaveError;

        if (mIsHaveError)
        {
            setErrorStartTime();
            if (!isMonitorOSDRunning())
            {
                setMonitorOSDThreadRunning(true);
                GlobalApplication.getInstance().getHandler().postDelayed(new RevertLiveOSD(), FAIL_TIME);
            }
        }
    }

    public boolean isHaveErrorInfo()
    {
        return mIsHaveError;
    }

    public void setErrorStartTime()
    {
        mErrorStartTime = System.currentTimeMillis();
    }

    public long getErrorStartTime()
    {
        return mErrorStartTime;
    }

    public void setIsAcceptCallBackTime(boolean isAccept)
    {
        mIsAcceptCallBackTime = isAccept;
    }

    public boolean isAcceptCallBackTime()
    {
        return mIsAcceptCallBackTime;
    }

    public void setMonitorOSDThreadRunning(boolean isMonitorOSDThreadRunning)
    {
        mMonitorOSDThreadRunning = isMonitorOSDThreadRunning;
    }

    public boolean isMonitorOSDRunning()
    {
        return mMonitorOSDThreadRunning;
    }

    /**
     * 恢复播放OSD
     */
    public class RevertLiveOSD implements Runnable
    {

        @Override
        public void run()
        {
            if (isHaveErrorInfo())
            {
                // Example: an error at 0 ms posts a check for 5000 ms. A new error at 3000 ms
                // resets the start, so at 5000 ms only 2000 ms have passed and the check is posted
                // again for 10000 ms; by then 7000 ms have passed and the text is restored.
                if (System.currentTimeMillis() - getErrorStartTime() < FAIL_TIME)
                {
                    GlobalApplication.getInstance().getHandler().postDelayed(new RevertLiveOSD(), FAIL_TIME);
                }
                else
                {
                    // 取预览队列中的第一个活动
                    BaseAction action = getLiveActionVector().get(0);
                    // The info text is rebuilt from the device and channel of the first queued
                    // live action, which must exist at this point.
                    String info = Utility.updateQualityText(action.getDevice(), action.getChannel());

                    getPlayViewItemContainer().getWindowInfoText().setText(info);
                    getPlayViewItemContainer().getWindowInfoText().requestLayout();
                    // Clearing the flag lets the next error schedule a fresh check.
                    setMonitorOSDThreadRunning(false);
                }
            }
            else
            {
                setMonitorOSDThreadRunning(false);
            }
        }
    }

    /**
     * 窗口播放状态
     */
    public enum WindowStatusEnum
    {
        REQUEST_PLAYING,
        PLAYING,
        REQUEST_STOPING,
        PLAY_FAIL,
        IDLE
    }

    /**
     * 设置刷新监听
     */
    public void setOnRefreshClickListener(OnRefreshClickListener listener)
    {
        // A null listener is ignored and any earlier one is kept. The container must be set first,
        // because the click handler is attached to its refresh image view.
        if(null != listener)
        {
            mListener = listener;
            getPlayViewItemContainer().getRefreshImageView().setOnClickListener(
            	new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the field at click time and passes this window, so the listener
                        // knows which window asked for a refresh.
                        mListener.onReFresh(WindowStruct.this);
                    }
                }
            );
        }
    }
}
