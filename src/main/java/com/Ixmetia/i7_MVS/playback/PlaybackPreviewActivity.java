/*
 * Plays back one recorded time span of a device channel full screen, with play and pause, seeking,
 * a sound toggle and picture capture. onCreate copies the span from the intent into NET_DVR_TIME
 * values, and a background thread calls startPlayback, which logs in once, binds the surface to
 * player port 1 and asks the network engine to stream the span with this activity as the data
 * callback. fPlayDataCallBack opens the player on the stream header and feeds the later buffers
 * into it. One GetPlayProcessThread polls the player clock every 500 ms and posts the times and
 * seek-bar progress to PreviewHandle, which applies them on the UI thread. Threads coordinate
 * through the volatile mStopUpdateTime and mExitUpdateTime flags and through mPlaybackState.
 */
package com.Ixmetia.i7_MVS.Playback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;
import com.Ixmetia.i7_MVS.iVMSInfo.HKLogedDevInfo;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.VelsaRix.Player.PlayerCallBack.PlayerMessagesCB;
import org.VelsaRix.Player.PlayerCallBack.PlayerTakePicCB;
import org.VelsaRix.Player.PlayerCluster;
import org.VelsaRix.Player.TimeInfo;

public class PlaybackPreviewActivity extends Activity implements PlaybackCallBack,PlayerTakePicCB, PlayerMessagesCB
{
	private final String TAG = "PBPreviewActivity";
	//Handler message codes
	private final int PREVIEW_DEV_LOGIN_FAILED = 0;
	private final int PREVIEW_INIT_FAILED = 1;
	private final int PREVIEW_PLAY_FAILED = 2;
	private final int PREVIEW_TAKEPICTURE_FAILED = 3;
	private final int PREVIEW_SOUND_FAILED = 4;
	private final int PREVIEW_TAKEPICTURE_SUCCESS = 5;
	private final int PREVIEW_HIDE_BAR = 6;
	private final int PREVIEW_NO_HIDE_BAR = 7;
	private final int PREVIEW_UPDATE_TIME = 8;
	private final int PREVIEW_UPDATE_TIME_TXT = 9;
	private final int PREVIEW_SHOW_DIALOG = 10;
	private final int PREVIEW_DISMISS_DIALOG = 11;
	private final int PREVIEW_WAIT_START_DIALOG = 12;
	private final int TAKE_PICTURE_SDCARD_SHARED = 13;
	private final int TAKE_PICTURE_NO_CAPACITY = 14;
	
	//Playback states
	private final int PREVIEW_STATE_PLAY = 0x0000000F;
	private final int PREVIEW_STATE_PAUSE = 0x00000010;
	private final int PREVIEW_STATE_STOP = 0x00000011;
	/**
	 * Besides being a playback state, this value is posted to PreviewHandle as a message code to
	 * run finishPlayback. Its value 0x12 (18) lies outside the 0–14 range of the message codes
	 * above, so the two uses cannot collide in the handler switch.
	 */
	private final int PREVIEW_STATE_FINISHED = 0x00000012;
	private final int MESSAGE_PREVIEW_START = 1;
	
	//Minimum free SD card space needed for a capture
	private final int SMALLEST_CAPACITY = 1024*1024*1;
	/**
	 * Copied from the intent extras in initActivity. mDeviceId is the key passed to loginDev, and
	 * mChannelNo selects the channel streamed by the network engine.
	 */
	private long mDeviceId = 0;
	private String mDevName = null;
	private String mChanName = null;
	private int mChannelNo =0;
	/**
	 * Login handle returned by loginDev; -1 means no usable login, and initPlayback treats that as
	 * failure.
	 */
	private int mLoginDevID = -1;
	/**
	 * Shown as the screen title by initView.
	 */
	private String mAliasFileName="";
	
	private SurfaceView mPlaybackView = null;
	private RelativeLayout mPlaybackPreviewTitle = null;
	private TextView mBeginPlayTimeTxt = null;
	private SeekBar mPlaySeekBar = null;
	private TextView mEndPlayTimeTxt = null;
	private Button mPlaybackPlayBtn = null;
	private Button mPlaybackCaptureBtn = null;
	private Button mPlaybackSoundBtn = null;
	private Button mPlayBackTipBtn = null;
	private TextView mPreviewTitleTxt = null;
	private LinearLayout mPlaybackControlLayout = null;
	
	/**
	 * Shared engines and helpers taken from the application object; getGlobalObject reports
	 * failure when any of the four is null, and onCreate then finishes.
	 */
	private GlobalInfo mGlobalInfo = null;
	private NetSDKEngine mNetSDKEngine = null;
	private MyToast mToast = null;
	private PlayerCluster mPlayerEngine = null;

	/**
	 * Created in initActivity on the UI thread, so its messages are handled there. The back key
	 * sets it to null, after which every sendMessage overload quietly drops messages from worker
	 * threads.
	 */
	private PreviewHandle mPreviewHandle = null;
	
	/**
	 * Set once initPlayback succeeds, so the login and player binding are not repeated when
	 * playback restarts after a seek or a stop.
	 */
	private boolean mIsInit = false;
	/**
	 * Whether the user turned sound on. It is kept across a seek so that the restarted stream gets
	 * sound again.
	 */
	private boolean mSoundState = false;
	private boolean mIsTip = false;
	private boolean mIsHideBar = false;
	/**
	 * Guards the capture button against re-entry while takePicture runs.
	 */
	private boolean mTakePictureMark = false;
	/**
	 * Read by the polling thread, the SDK data callback and the handler. While true, progress
	 * polling stops, incoming stream data is dropped, and queued progress updates are ignored.
	 */
	private volatile boolean mStopUpdateTime = false;
	/**
	 * Set only by the back key. It ends the polling thread loop and any buffer-feeding retry loop,
	 * so the join in onKeyDown can return.
	 */
	private volatile boolean mExitUpdateTime = false;
	/**
	 * True while no wait dialog is shown. PreviewHandle flips it on show and dismiss, so repeated
	 * show or dismiss messages after the first are ignored.
	 */
	private boolean mDialogState = true;
	/**
	 * Makes the stream header open the player only once per stream. Any data buffer clears it
	 * again, so the header of the next stream reopens the player.
	 */
	private boolean mInitOpenStream = false;

	/**
	 * Playback window sent to the device. mSeekBarSelectTime replaces the start when the user
	 * seeks.
	 */
	private NET_DVR_TIME mPBBeginTime = null;
	private NET_DVR_TIME mSeekBarSelectTime = null;
	
	private NET_DVR_TIME mPBEndTime = null;
	/**
	 * Span as parcelled Time objects from the intent. They bound the polling checks and are the
	 * base for the displayed played and remaining times.
	 */
	private Time mEndTime = null;
	private Time mBeginTime = null;
	/**
	 * Length of the span in seconds, from hours, minutes and seconds only. It scales the 0–10000
	 * seek-bar range.
	 */
	private int mTotalTime = 0;
	
	/**
	 * Last play time seen by the polling thread. getImageName builds capture file names from it.
	 */
	private int mCurrentYear = 0;
	private int mCurrentMonth = 0;
	private int mCurrentDay = 0;
	private int mCurrentHour = 0;
	private int mCurrentMinute = 0;
	private int mCurrentSecond = 0;
	
	/**
	 * Created by the first successful startPlayback and kept across stops and seeks; it is joined
	 * and cleared only on the back key.
	 */
	private Thread mUpdateTimeThread = null;
	
	private WakeLock mWakeLock = null;
	/**
	 * Written on both the UI thread and the start-up thread; the click handlers branch on it to
	 * choose start, resume or pause.
	 */
	private int mPlaybackState = PREVIEW_STATE_STOP;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playback_preview);

		// Without the shared engines nothing on this screen can work, so the activity closes
		// before any view is touched.
		if(!getGlobalObject())
		{
			finish();
			return;
		}
		// initActivity must run first, because initView and later steps read mBeginTime, mEndTime
		// and the handler that it creates.
		initActivity();
		findView();
		initView();
		setListeners();
		// The wait dialog is queued before the start thread runs. The start thread later dismisses
		// it after a delay, or onPlayerMessages dismisses it sooner.
		sendMessage(PREVIEW_SHOW_DIALOG);
		
		// Login and stream setup involve network calls, so the first start runs off the UI thread.
		// Its failure toasts still reach the screen through the handler.
		new Thread(new Runnable(){
			public void run(){
				try
				{
					Thread.sleep(100);
					boolean ret = startPlayback(mPBBeginTime, mPBEndTime);
					if(!ret)
					{
						stopPlayback();
						mPlaybackState = PREVIEW_STATE_STOP;
					}
					else
					{
						mPlaybackState = PREVIEW_STATE_PLAY;
					}
					// Delayed by 2000 ms. If onPlayerMessages already dismissed the dialog,
					// mDialogState makes this message a no-op.
					sendMessage(PREVIEW_DISMISS_DIALOG, 2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}, "").start();
	}

	@Override
	protected void onStop()
	{
		// Leaving the screen pauses only the local player, and the button shows the play icon so
		// that the next click resumes through resumePlayback.
		boolean ret = pausePlayback();
        if(ret)
        {
            mPlaybackState = PREVIEW_STATE_PAUSE;
            mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
        }
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Stops both the polling loop and any feeding retry loop before the thread join below,
			// so the join ends within about one 500 ms sleep.
			mExitUpdateTime = true;
			
			// Dropped before stopPlayback so that messages posted by worker threads during
			// teardown are discarded, not handled on a finishing activity.
			mPreviewHandle = null;
			stopPlayback();
			mPlaybackState = PREVIEW_STATE_STOP;
			try
			{
				if(null != mUpdateTimeThread)
				{
					mUpdateTimeThread.join();
					mUpdateTimeThread = null;
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			finish();
		}
		// Returns false for every key, after the back key has already cleaned up and finished.
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			// The only dialog this activity creates. The handler removes it after each dismissal,
			// so each show builds a fresh one.
			case PREVIEW_WAIT_START_DIALOG:
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(this.getResources().getString(R.string.PB_RequestView));
				((ProgressDialog) dialog).setIndeterminate(true);
				((ProgressDialog) dialog).setCancelable(true);
				break;
		}
		return dialog;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with releaseWakeLock in onPause, so the screen is kept on only while the activity
		// is in the foreground.
		acquireWakeLock();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		releaseWakeLock();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}
	
	private void initActivity()
	{
		// Expects the extras to be present. A missing BeginTime or EndTime leaves a null that the
		// copies below dereference and throw on.
		Bundle tempB = getIntent().getExtras();
		mDeviceId = tempB.getLong("DeviceID");
		mChannelNo = tempB.getInt("ChannelNo");
		mDevName = tempB.getString("DeviceName");
		mChanName = tempB.getString("ChannelName");
		mAliasFileName = tempB.getString("aliasFileName");
		mEndTime = tempB.getParcelable("EndTime");
		mBeginTime = tempB.getParcelable("BeginTime");
		
		mPreviewHandle = new PreviewHandle();
		
		mPBBeginTime = new NET_DVR_TIME();
		mPBBeginTime.dwYear = mBeginTime.getYear();
		mPBBeginTime.dwMonth = mBeginTime.getMonth();
		mPBBeginTime.dwDay = mBeginTime.getDay();
		mPBBeginTime.dwHour = mBeginTime.getHour();
		mPBBeginTime.dwMinute = mBeginTime.getMinute();
		mPBBeginTime.dwSecond = mBeginTime.getSecond();
		
		mPBEndTime = new NET_DVR_TIME();
		mPBEndTime.dwYear = mEndTime.getYear();
		mPBEndTime.dwMonth = mEndTime.getMonth();
		mPBEndTime.dwDay = mEndTime.getDay();
		mPBEndTime.dwHour = mEndTime.getHour();
		mPBEndTime.dwMinute = mEndTime.getMinute();
		mPBEndTime.dwSecond = mEndTime.getSecond();
		
		Time tempT = getIntervalTime(mBeginTime, mEndTime);
		// Example: begin 10:15:30 and end 11:05:10 give an interval of 0:49:40, so mTotalTime =
		// 0*3600 + 49*60 + 40 = 2980 seconds.
		mTotalTime = tempT.getHour()*60*60 + tempT.getMinute()*60 + tempT.getSecond();
	}
	
	private void findView()
	{
		mPlaybackView = (SurfaceView) findViewById(R.id.playbackSurfaceView);
		mPlaybackControlLayout = (LinearLayout)findViewById(R.id.playbackControlLayout);
		mBeginPlayTimeTxt = (TextView)findViewById(R.id.playbackBeginTimeTxt);
		mPlaySeekBar = (SeekBar)findViewById(R.id.PlaybackTimeSeekBar);
		mEndPlayTimeTxt = (TextView)findViewById(R.id.PlaybackEndTimeTxt);
		mPlaybackPlayBtn = (Button)findViewById(R.id.playbackPlayBtn);
        mPlaybackCaptureBtn = (Button)findViewById(R.id.playbackCaptureBtn);
        mPlaybackSoundBtn = (Button)findViewById(R.id.playbackSoundBtn);
        mPlayBackTipBtn = (Button)findViewById(R.id.playbackTipBtn);
        mPlayBackTipBtn.setVisibility(View.GONE);
        mPlaybackPreviewTitle = (RelativeLayout) findViewById(R.id.PlaybackTitleLayout);
        mPreviewTitleTxt = (TextView) findViewById(R.id.PlaybackTitleTxt);
	}
	
	private void initView()
	{
		mPreviewTitleTxt.setText(mAliasFileName);
        // Played time starts at zero and the right-hand label starts at the full span, each
        // zero-padded to two digits per field.
        mBeginPlayTimeTxt.setText("00:00:00");
        
        Time time = getIntervalTime(mBeginTime, mEndTime);
        String timeRS = (time.getHour()>=10 ? ("" + time.getHour()) : ("0" + time.getHour()))
		+ ":" + (time.getMinute()>=10 ? ("" + time.getMinute()) : ("0" + time.getMinute()))
		+ ":" + (time.getSecond()>=10 ? ("" + time.getSecond()) : ("0" + time.getSecond())); 
        mEndPlayTimeTxt.setText(timeRS);
        mPlaySeekBar.setProgress(0);
	}
	
	private void setListeners()
	{
		// Tapping the video toggles the title and control bars at once; mIsHideBar records which
		// state is shown.
		mPlaybackView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!mIsHideBar)
				{
					mPlaybackPreviewTitle.setVisibility(View.GONE);
					mPlaybackControlLayout.setVisibility(View.GONE);
					mIsHideBar = true;
				}
				else
				{
					mPlaybackPreviewTitle.setVisibility(View.VISIBLE);
					mPlaybackControlLayout.setVisibility(View.VISIBLE);
					mIsHideBar = false;
				}
			}
        });

		// Only swaps the pressed and released icon to match the current state. It returns false so
		// that the click listener below still fires.
		mPlaybackPlayBtn.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(mPlaybackState == PREVIEW_STATE_STOP || mPlaybackState == PREVIEW_STATE_PAUSE)
					{
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_playsel);
					}
					else if(mPlaybackState == PREVIEW_STATE_PLAY)
					{
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_stopsel);
					}
				}
				
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(mPlaybackState == PREVIEW_STATE_STOP || mPlaybackState == PREVIEW_STATE_PAUSE)
					{
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
					}
					else if(mPlaybackState == PREVIEW_STATE_PLAY)
					{
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_stop);
					}
				}
				return false;
			}
		});
		
		mPlaybackPlayBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button is disabled while the action runs on the UI thread, so a second click
				// cannot start a second transition.
				mPlaybackPlayBtn.setClickable(false);
				if(mPlaybackState == PREVIEW_STATE_STOP)
				{
					sendMessage(PREVIEW_SHOW_DIALOG);
					// A restart from the stopped state runs on the UI thread and uses the full
					// original span, not the last seek position.
					boolean ret = startPlayback(mPBBeginTime, mPBEndTime);
					if(!ret)
					{
						// Releases whatever the failed start left open. The state stays STOP, so
						// the next click tries a full start again.
						stopPlayback();
					}
					else
					{
						mPlaybackState = PREVIEW_STATE_PLAY;
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_stop);
					}
					sendMessage(PREVIEW_DISMISS_DIALOG, 2000);
				}
				else if(mPlaybackState == PREVIEW_STATE_PAUSE)
				{
					boolean ret = resumePlayback();
					if(ret)
					{
						mPlaybackState = PREVIEW_STATE_PLAY;
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_stop);
					}
				}
				else if(mPlaybackState == PREVIEW_STATE_PLAY)
				{
					boolean ret = pausePlayback();
					if(ret)
					{
						mPlaybackState = PREVIEW_STATE_PAUSE;
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
					}
				}
				mPlaybackPlayBtn.setClickable(true);
			}
		});
		
		mPlaybackSoundBtn.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(mSoundState)
						view.setBackgroundResource(R.drawable.playback_play_sound_onsel);
					else
						view.setBackgroundResource(R.drawable.playback_play_sound_offsel);
				}
				// On release the icon shows the state the click will produce: on turns off, and
				// off turns on only while playing, because the click listener toggles sound only
				// in that state.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(mSoundState)
						view.setBackgroundResource(R.drawable.playback_play_sound_off);
					else if(mPlaybackState == PREVIEW_STATE_PLAY)
						view.setBackgroundResource(R.drawable.playback_play_sound_on);
					else
						view.setBackgroundResource(R.drawable.playback_play_sound_off);
				}
				return false;
			}
			
		});

		// This button is set to GONE in findView; its icons mirror mIsTip, which no shown code
		// changes.
		mPlayBackTipBtn.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(mIsTip)
						view.setBackgroundResource(R.drawable.playback_play_tipsel);
					else
						view.setBackgroundResource(R.drawable.playback_play_notipsel);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					if(mIsTip)
						view.setBackgroundResource(R.drawable.playback_play_notip);
					else
						view.setBackgroundResource(R.drawable.playback_play_tip);
				}
				return false;
			}
			
		});
		
		mPlaybackSoundBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sound toggles only while playing. mSoundState flips no matter what startSound or
				// stopSound return.
				if(mPlaybackState == PREVIEW_STATE_PLAY)
				{
					if(mSoundState)
					{
						stopSound();
						mSoundState = false;
					}
					else
					{
						startSound();
						mSoundState = true;
					}
				}
			}
			
		});
		
		mPlaybackCaptureBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mPlaybackState == PREVIEW_STATE_PLAY){
					// takePicture runs on this thread and returns before the flag is cleared, so
					// the flag only blocks a re-entrant click during that call.
					if(!mTakePictureMark)
					{
						mTakePictureMark = true;
						takePicture();
						mTakePictureMark = false;
					}
				}
			}
			
		});
		
		mPlaySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			//True while the user is dragging the seek bar
			boolean mProgressState = false;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if(!mProgressState)	//progress ranges over [0,10000]
				{
					// When the bar moves programmatically, as from progress updates, any queued
					// dragged-time text is dropped so it cannot overwrite the played time.
					mPreviewHandle.removeMessages(PREVIEW_UPDATE_TIME_TXT);
				}
				else
				{
					// Example: with mTotalTime 2980 and progress 5000 this gives 1490 s, shown as
					// 00:24:50 (1490/3600 = 0, 1490/60%60 = 24, 1490%60 = 50).
					int tempT = (int)((float)mTotalTime*progress/10000);
					StringBuffer time = new StringBuffer();
					time.append((tempT/3600 <10) ? ("0" + tempT/3600) : (tempT/3600))
					.append(":").append((tempT/60%60<10) ? ("0" + tempT/60%60) : (tempT/60%60))
					.append(":").append((tempT%60<10) ? ("0" + tempT%60) : (tempT%60));
					
					Bundle tempB = new Bundle();
					tempB.putString("SelectTime", time.toString());
					sendMessage(PREVIEW_UPDATE_TIME_TXT, tempB);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Freezes the polling updates so that the bar does not jump under the user's
				// finger while dragging.
				mStopUpdateTime = true;
				mProgressState = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				mProgressState = false;
				seekBar.setProgress(seekBar.getProgress());
				sendMessage(PREVIEW_SHOW_DIALOG);
				// Converts the drop position into an absolute device time from mPBBeginTime, using
				// the same seconds scaling as the text preview.
				mSeekBarSelectTime = transfTime(seekBar.getProgress());
				// A drop at the very end would request an empty span, so playback is finished and
				// reset instead of restarted.
				if(mSeekBarSelectTime.dwYear == mPBEndTime.dwYear && mSeekBarSelectTime.dwMonth == mPBEndTime.dwMonth 
						&& mSeekBarSelectTime.dwDay == mPBEndTime.dwDay && mSeekBarSelectTime.dwHour == mPBEndTime.dwHour
						&& mSeekBarSelectTime.dwMinute == mPBEndTime.dwMinute && mSeekBarSelectTime.dwSecond == mPBEndTime.dwSecond)
				{
					sendMessage(PREVIEW_STATE_FINISHED);
					sendMessage(PREVIEW_DISMISS_DIALOG);
				}
				else
				{
					// The state is set to STOP before the release so that the feeding loop no
					// longer waits for a pause, and progress already queued for the old position
					// is removed.
					mPlaybackState = PREVIEW_STATE_STOP;
					stopPlayback();
					mPreviewHandle.removeMessages(PREVIEW_UPDATE_TIME);
					
					// Restarts the remote stream from the chosen time to the original end. The new
					// stream's header reopens the player through fPlayDataCallBack.
					boolean ret = startPlayback(mSeekBarSelectTime, mPBEndTime);
					if(!ret)
					{
						stopPlayback();
						mPlaybackState = PREVIEW_STATE_STOP;
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
					}
					else
					{
						mPlaybackState = PREVIEW_STATE_PLAY;
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_stop);
					}
					// The restarted player port begins without sound, so the user's sound choice
					// is applied again.
					if(mSoundState)
					{
						startSound();
					}
					// Resumes polling and data feeding even when the restart failed; polling then
					// only succeeds if the player reports a time.
					mStopUpdateTime = false;
					// Dismissed after 1000 ms, shorter than the 2000 ms used for a fresh start.
					sendMessage(PREVIEW_DISMISS_DIALOG, 1000);
				}
				
			}
		});
	}
	
	private boolean getGlobalObject()
	{
		// Casts the application context to GlobalObjectApp; all four getters must return non-null
		// for playback to be possible.
		GlobalObjectApp globalobject = ((GlobalObjectApp)getApplicationContext());
		mGlobalInfo = globalobject.getHKGlobalInfo();
		mNetSDKEngine = globalobject.getNetSDKEngine();
		mPlayerEngine = globalobject.getPlaySDKEngine();
		mToast = globalobject.getMyToast();
		return !((mGlobalInfo == null) ||(mNetSDKEngine == null)  || (mToast == null) || (mPlayerEngine == null));
	}
	
	private boolean initPlayback()
	{
		boolean result = false;
		if(null != mNetSDKEngine && null != mPlayerEngine)
		{
			if(null == mPlaybackView)
			{
				Log.e(TAG, "initPlayback() mPlaybackView is null!");
			}
			else
			{
				// Reuses an existing device login when there is one (see loginDev); -1 aborts the
				// whole initialisation.
				mLoginDevID = loginDev(mDeviceId);
				if(-1 == mLoginDevID)
				{
					Log.e(TAG, "initPlayback() loginDev is failed!");
				}
				else
				{
					// Every player call in this activity uses port 1; this binds that port to the
					// surface view.
					boolean ret = mPlayerEngine.setPlayviewTag(mPlaybackView, 1);
					if(!ret)
					{
						Log.e(TAG, "initPlayback() mPlayerEngine setPlayviewTag failed!");
					}
					else
					{
						// Registers this activity so that captured image bytes arrive in
						// onPicData.
						ret = mPlayerEngine.setPicListener(this);
						if(!ret)
						{
							Log.e(TAG, "initPlayback() mPlayerEngine setPicListener failed!");
						}
						else
						{
							// Player status codes arrive in onPlayerMessages, which uses one code
							// to dismiss the wait dialog early.
							mPlayerEngine.setMessageListener(this);
							result = true;
						}
					}
				}
			}
		}
		else
		{
			Log.e(TAG, "initPlayback() mNetSDKEngine or mPlayerEngine is null!");
		}
		return result;
	}
	
	private boolean startPlayback(NET_DVR_TIME fromTime, NET_DVR_TIME toTime)
	{
		boolean result = false;
		// Each failure path posts a dialog dismissal and then a failure toast, so the wait dialog
		// never outlives a failed start.
		if(mNetSDKEngine == null || mPlayerEngine == null)
		{
			sendMessage(PREVIEW_DISMISS_DIALOG);
			sendMessage(PREVIEW_PLAY_FAILED);
		}
		else if(fromTime == null || toTime == null)
		{
			sendMessage(PREVIEW_DISMISS_DIALOG);
			sendMessage(PREVIEW_PLAY_FAILED);
		}
		else
		{
			// The one-time setup runs only on the first start; later starts go straight to the
			// stream request.
			if(!mIsInit)
			{
				boolean ret = initPlayback();
				if(!ret)
				{
					sendMessage(PREVIEW_DISMISS_DIALOG);
					sendMessage(PREVIEW_INIT_FAILED);
					return false;
				}
				mIsInit = true;
			}
			// Registers this activity as the stream data callback, so buffers for the span arrive
			// in fPlayDataCallBack.
			boolean ret = mNetSDKEngine.initPlayback(mLoginDevID, mChannelNo, fromTime, toTime, this);
			if(!ret)
			{
				Log.e(TAG, "initPlayback() failed and ErrorCode: " + mNetSDKEngine.GetLastErrNo());
				sendMessage(PREVIEW_DISMISS_DIALOG);
				sendMessage(PREVIEW_PLAY_FAILED);
			}
			else
			{
				ret = mNetSDKEngine.playbackControl(HCNetSDK.NET_DVR_PLAYSTART);
				if(!ret)
				{
					Log.e(TAG, "initPlayback() playbackControl failed and ErrorCode: " + mNetSDKEngine.GetLastErrNo());
					sendMessage(PREVIEW_DISMISS_DIALOG);
					sendMessage(PREVIEW_PLAY_FAILED);
				}
				else
				{
					//Start the thread that keeps the played time and seek bar up to date
					if(null == mUpdateTimeThread){
						// Created only once; later starts reuse the running thread and wake it by
						// clearing mStopUpdateTime.
						mUpdateTimeThread = new Thread(new GetPlayProcessThread(), "UpdateTimeThread");
						mUpdateTimeThread.start();
					}
					// Re-enables progress polling and data feeding, which stopPlayback or a seek
					// drag had switched off.
					mStopUpdateTime = false;
					result = true;
				}
			}
		}
		return result;
	}
	
	private boolean stopPlayback()
	{
		boolean result = false;
		if(null != mNetSDKEngine && null != mPlayerEngine)
		{
			// The remote stream is released before the local player stops. If the release fails,
			// the player keeps running and mStopUpdateTime stays as it was.
			boolean ret = mNetSDKEngine.playbackRelease();
			if(!ret)
			{
				Log.e(TAG, "stopPlayback() failed and ErrorCode: " + mNetSDKEngine.GetLastErrNo());
			}
			else
			{
				ret = mPlayerEngine.stopPlayer(1);
				if(!ret)
				{
					Log.e(TAG, "stopPlayback() PlayerEngine stop!");
				}
				else
				{
					// Set only when both steps succeed, so that later buffers and progress polls
					// are ignored until the next start.
					mStopUpdateTime = true;
					result = true;
				}
			}
		}
		else
		{
			Log.e(TAG, "stopPlayBack() mNetSDKEngine or mPlayerEngine is null!");
		}
		return result;
	}
	
	private boolean resumePlayback()
	{
		boolean result = false;
		Log.e(TAG, "resumePlayback() PlayerEngine.");
		if(null != mPlayerEngine)
		{
			// Resume and pause act only on the local player; the remote stream keeps delivering,
			// and the feeding loop waits while the state is PAUSE.
			boolean ret = mPlayerEngine.startPlayer(1);
			if(!ret)
			{
				Log.e(TAG, "resumePlayback() PlayerEngine Start Player failed!");
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	private boolean pausePlayback()
	{
		boolean result = false;
		Log.e(TAG, "pausePlayback() PlayerEngine.");
		if(null != mPlayerEngine)
		{
			boolean ret = mPlayerEngine.pausePlayer(1);
			if(!ret)
			{
				Log.e(TAG, "pausePlayback() PlayerEngine pause player failed!");
			}
			else
			{
				result = true;
			}
		}
		return result;
	}
	
	private boolean finishPlayback()
	{
		// Run on the UI thread through the handler. It resets the label, the seek bar and the
		// button, so the next click restarts the full span.
		stopPlayback();
		mPlaybackState = PREVIEW_STATE_STOP;
		mBeginPlayTimeTxt.setText("00:00:00");
		mPlaySeekBar.setProgress(0);
		mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
		return true;
	}
	
	private boolean startSound()
	{
		boolean result = true;
		if(mPlayerEngine == null)
		{
			result = false;
		}
		else
		{
			// Turns on sound for player port 1. The result is true whenever the engine exists,
			// because the switch's own outcome is not checked.
			mPlayerEngine.soundSwitch(1, true);
		}
		return result;
	}
	
	private boolean stopSound()
	{
		boolean result = false;
		if(null == mPlayerEngine)
		{
			
		}
		else
		{
			mPlayerEngine.soundSwitch(1, false);
			result = true;
		}
		return result;
	}
	
	private boolean takePicture()
	{
		boolean result = false;
		// Returns false silently when not playing; the capture button already checks the same
		// state.
		if(mPlayerEngine == null || mPlaybackState != PREVIEW_STATE_PLAY)
		{
			
		}
		else if(!getSDCardState())
		{
			Log.e(TAG, "takePicture() SDCard not Mounted!");
			sendMessage(TAKE_PICTURE_SDCARD_SHARED);
		}
		else if(!isSDCardEnoghCapacity())
		{
			Log.e(TAG, "takePicture() SD card havs no enogh room!");
			sendMessage(TAKE_PICTURE_NO_CAPACITY);
		}
		else
		{
			boolean ret = false;
			// The picture directory is resolved once and cached in the global info, as the
			// Pictures screen does.
			if(mGlobalInfo.m_sSDCardPicDir == null)
			{
				mGlobalInfo.m_sSDCardPicDir = String.format("%1$s/Picture/", Environment.getExternalStorageDirectory().toString());
			}
			try
			{	
				// Asks the player to grab the current frame. The bytes come back through
				// onPicData, which saves them under m_sSDCardPicDir.
				ret = mPlayerEngine.takePicture(1);
				if(!ret)
				{
					sendMessage(PREVIEW_TAKEPICTURE_FAILED);
					Log.e(TAG, "takePicture() failed!");
					// Only a reported failure returns false here. An exception is logged and
					// toasted, and the method still reaches result = true.
					return result;
				}
			}
			catch(Exception err)
			{
				err.printStackTrace();
				sendMessage(PREVIEW_TAKEPICTURE_FAILED);
				mTakePictureMark = false;
			}
			result = true;
		}
		return result;
	}
	
	private void acquireWakeLock()
	{
		// The null check stops a second acquire on repeated resumes; releaseWakeLock clears the
		// field so that the next resume creates a new lock.
		if( null == mWakeLock)
		{
			PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			// FULL_WAKE_LOCK keeps the screen on during playback, and ON_AFTER_RELEASE lets it
			// stay lit briefly after release.
			mWakeLock = powerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PlaybackPreviewActivity");
			if(null != mWakeLock)
			{
				mWakeLock.acquire();
				Log.e(TAG, "acquireWakeLock() mWakeLock is acquire!");
			}
		}
	}
	
	private void releaseWakeLock()
	{
		if(null != mWakeLock)
		{
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	private boolean getPlayTime(Time time)
	{
		boolean result = false;
		if(null != mPlayerEngine)
		{
			TimeInfo tempT = new TimeInfo();
			// Fills the caller's Time object, so the polling thread reuses one instance. On
			// failure the object keeps its previous values and false is returned.
			boolean ret = mPlayerEngine.getPlayTime(1, tempT);
			if(!ret)
			{
				Log.e(TAG, "getPlayTime() PlayerEngine getPlayTime failed!");
			}
			else
			{
				time.setYear(tempT.nYear);
				time.setMonth(tempT.nMonth);
				time.setDay(tempT.nDay);
				time.setHour(tempT.nHour);
				time.setMinute(tempT.nMin);
				time.setSecond(tempT.nSec);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Uses only hours, minutes and seconds and borrows like a subtraction; a negative hour wraps
	 * by 24, and the result's date fields are never set.
	 */
	private Time getIntervalTime(Time beginTime, Time endTime)
	{
		Time tempT = new Time();
		
		int tempH = endTime.getHour() - beginTime.getHour();
		int tempM = endTime.getMinute() - beginTime.getMinute();
		int tempS = endTime.getSecond() - beginTime.getSecond();
		
		if(tempS < 0)
		{
			// Example: 10:00:50 to 11:00:10 gives 1:0:-40, and with minutes at zero it borrows
			// from the hour, giving 0:59:20.
			if(tempM == 0)
			{
				tempH --;
				tempM = 59;
				tempS += 60;
			}
			else
			{
				tempM --;
				tempS += 60;
			}
		}
		if(tempM < 0)
		{
			tempH --;
			tempM += 60;
		}
		// Example across midnight: 23:30:00 to 00:15:00 gives -23:-15:0, then -24:45:0 after the
		// minute borrow, then 0:45:00 after the wrap.
		if(tempH < 0)
		{
			tempH += 24;
		}
		
		tempT.setHour(tempH);
		tempT.setMinute(tempM);
		tempT.setSecond(tempS);
		
		return tempT;
	}
	
	//Converts a seek bar position into the absolute time it points to
	private NET_DVR_TIME transfTime(int progress)
	{
		NET_DVR_TIME tempTime = new NET_DVR_TIME();
		// Scales the 0–10000 bar to seconds of the span, then adds them to mPBBeginTime field by
		// field with carries.
		int seekBarTime = (int)((float)mTotalTime*progress/10000);
		
		int hour = seekBarTime/3600;
		int minute = seekBarTime/60%60;
		int second = seekBarTime%60;
		
		// Example: begin 10:15:30 with 1490 s (0h 24m 50s): seconds 30+50 = 80 give 20 and carry
		// 1, minutes 15+24+1 = 40, hour 10, so the result is 10:40:20.
		tempTime.dwSecond = (mPBBeginTime.dwSecond + second)%60;
		int carryMinute = (mPBBeginTime.dwSecond + second)/60;
		
		tempTime.dwMinute = (mPBBeginTime.dwMinute + minute + carryMinute)%60;
		int carryHour = (mPBBeginTime.dwMinute + minute + carryMinute)/60;
		
		tempTime.dwHour = (mPBBeginTime.dwHour + hour + carryHour)%24;
		int carryDay = (mPBBeginTime.dwHour + hour + carryHour)/24;
		
		// The day takes the carry from the hours; the month and year are copied unchanged.
		tempTime.dwDay = mPBBeginTime.dwDay + carryDay;
		tempTime.dwMonth = mPBBeginTime.dwMonth;
		tempTime.dwYear = mPBBeginTime.dwYear;
		
		return tempTime;
	}
	
	private void hideBar(boolean bTip)
	{
		// true slides the title up 30 px and the controls down 125 px over 500 ms and then hides
		// them; false slides them back from those offsets and shows them.
		if(bTip)
		{
			applyAnimation(mPlaybackPreviewTitle, 0, 0, 0, -30, 500, bTip);
			applyAnimation(mPlaybackControlLayout, 0, 0, 0, 125, 500, bTip);
		}
		else
		{
			applyAnimation(mPlaybackPreviewTitle, 0, 0, -30, 0, 500, bTip);
			applyAnimation(mPlaybackControlLayout, 0, 0, 125, 0, 500, bTip);
		}
	}
	
	private void applyAnimation(final View view, float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, int delayTime, final boolean isHide)
	{
		// delayTime is used as the duration. setFillAfter keeps the views at their end offset, and
		// the tip button is disabled while any slide runs.
		TranslateAnimation transAnima = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		transAnima.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mPlayBackTipBtn.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(isHide)
				{
					view.setVisibility(View.GONE);
				}
				else
				{
					view.setVisibility(View.VISIBLE);
				}
				mPlayBackTipBtn.setEnabled(true);
			}		
		});
		transAnima.setFillAfter(true);
		transAnima.setInterpolator(new AccelerateInterpolator());
		transAnima.setDuration(delayTime);
		view.startAnimation(transAnima); 
	}
	
	private void sendMessage(int tag)
	{
		// All three overloads become no-ops once mPreviewHandle is null, which the back key sets.
		if(null != mPreviewHandle)
		{
			Message tempM = new Message();
			tempM.what = tag;
			mPreviewHandle.sendMessage(tempM);
		}
	}
	
	private void sendMessage(int tag, Bundle data)
	{
		if(null != mPreviewHandle){
			Message tempM = new Message();
			tempM.what = tag;
			tempM.setData(data);
			mPreviewHandle.sendMessage(tempM);
		}
	}
	
	private void sendMessage(int tag, int delayTime)
	{
		if(null != mPreviewHandle)
		{
			Message tempM = new Message();
			tempM.what = tag;
			// Used for the delayed dismissals, so that the wait dialog covers the stream start-up.
			mPreviewHandle.sendMessageDelayed(tempM, delayTime);
		}
	}
	
	private int loginDev(long devId)
	{
		int loginId = -1;
		HKLogedDevInfo mLoginedDevInfo;
		// The short-circuit skips a new login when the device is already logged in. A successful
		// login with no stored info still returns -1.
		if(mNetSDKEngine.isDeviceLogin(devId) || mNetSDKEngine.LoginDevice(devId))
		{
			mLoginedDevInfo = mNetSDKEngine.getLogedDevInfo(devId);
			if(mLoginedDevInfo != null)
			{
				loginId = mLoginedDevInfo.iLoginID;
			}
		}
		else
		{
			Log.e(TAG, "loginDev() failed and ErrorNo:" + mNetSDKEngine.GetLastErrNo());
		}
		return loginId;
	}
	
	private boolean getSDCardState()
	{
		boolean SDCardMounted = false;
		
		// Only MEDIA_MOUNTED yields true. The later checks test other states and just log the
		// reason, keeping the result false.
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			 SDCardMounted = true;
		}
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)
				||Environment.getExternalStorageState().equals(Environment.MEDIA_NOFS))
		{
			Log.e(TAG, "getSDCardState() SD Card is checking!");
			SDCardMounted = false;
		}		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)
				|| Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED))
		{
			Log.e(TAG, "getSDCardState() There is no SD card!");
			SDCardMounted = false;
		}	
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED))
		{
			Log.e(TAG, "getSDCardState() SD card shared with the PC!");
			SDCardMounted = false;
		}
		return SDCardMounted;
	}
	
	private boolean isSDCardEnoghCapacity()
	{
		boolean result = true;
		// The product is taken in long, so large cards do not overflow. Example: 200 free blocks
		// of 4096 bytes give 819,200 bytes, which is below the 1,048,576-byte minimum, so the
		// result is false.
		StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = statfs.getBlockSize();
		long availableBlocks =statfs.getAvailableBlocks();
		
		if(getSDCardState() && ((availableBlocks*blockSize)<SMALLEST_CAPACITY))
		{
			Log.e(TAG, "isSDCardEnoghCapacity() There is no free room for your SDCard!");
			result = false;
		}
		return result;
	}
	
	private String getImageName()
	{
		// The stamp is the year, then the month, day, hour, minute and second with two digits
		// each, then a random number from 0 to 999 padded to three digits (7 becomes 007). The
		// random part separates captures taken within the same second.
		Random rand = new Random();
		int tempValue = rand.nextInt(1000);
		StringBuffer sImageTime = new StringBuffer();
		sImageTime.append(mCurrentYear).append((mCurrentMonth<10) ? ("0" + mCurrentMonth) : mCurrentMonth)
		.append((mCurrentDay<10) ? ("0" + mCurrentDay) : mCurrentDay)
		.append((mCurrentHour<10) ? ("0" + mCurrentHour) : mCurrentHour)
		.append((mCurrentMinute<10) ? ("0" + mCurrentMinute) : mCurrentMinute)
		.append((mCurrentSecond<10) ? ("0" + mCurrentSecond) : mCurrentSecond);
		if(tempValue < 10)
		{
			sImageTime.append("00" + tempValue);
		}
		else if(tempValue < 100)
		{
			sImageTime.append("0" + tempValue);
		}
		else
		{
			sImageTime.append("" + tempValue);
		}
		
		// The channel and device names must be non-null, because trim is called on them.
		return "Record_" + mChanName.trim() + "_" + mDevName.trim() + "_" + sImageTime.toString();	
	}
	
	private String saveMyPic(String fileName, String sSDCardDir, byte[] picData, int length) throws IOException
	{
		String result = null;
		// Returns null without touching storage when there is no data, no positive length or no
		// directory.
		if(null == picData || length <= 0 || null == sSDCardDir)
		{
			
		}
		else
		{
			File bmpFile0 = new File(sSDCardDir);
			if(null != bmpFile0)
			{
				if(bmpFile0.exists() == false) 
				{
					// Creates the whole directory path on first use.
					bmpFile0.mkdirs();
				}
			}
			File bmpFile = new File(sSDCardDir + fileName + ".jpeg");
			try 
			{
				// A false result means that a file of that name already exists; its name is
				// returned without writing the new data.
				boolean ret = bmpFile.createNewFile();
				if(!ret)
				{
					return fileName + ".jpeg";
				}
			} 
			catch (IOException err)
			{
				Log.e(TAG, "saveMyPic() IOException!");
				err.printStackTrace();
			} 

			try
			{
				FileOutputStream fOut = new FileOutputStream(bmpFile);
				fOut.write(picData, 0, length);
				fOut.flush();
				fOut.close();
			}
			catch (FileNotFoundException e)
			{
				// A FileNotFoundException is caught by this first handler and still yields the
				// file name. Other IOExceptions return null, which onPicData reports as a failed
				// capture.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				return result;
			}
			
			result = fileName + ".jpeg";
		}
		return result;
	}
	
	private synchronized void playCaptureSound()
	{
		// A new player is made for each sound. The completion listener releases it, and
		// synchronized keeps concurrent capture threads from preparing at the same time.
		MediaPlayer mediaPlay = new MediaPlayer();
		if(mediaPlay.isPlaying())
		{
			mediaPlay.reset();
		}
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if(audioManager == null)
		{
			Log.e(TAG, "playCaptureSound() audioManager is null!");
		}
		else
		{
			try{
				// The raw resource is played through its descriptor offset and length. The
				// descriptor can be closed right after setDataSource, because the player keeps its
				// own reference.
				AssetFileDescriptor fd = getResources().openRawResourceFd(R.raw.paizhao);
				mediaPlay.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
				mediaPlay.prepare();
				mediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						mp.release();
					}
				});
				mediaPlay.start();
		    }catch (IllegalArgumentException err)
		    {
				Log.e(TAG, "playCaptureSound() IllegalArgumentException!Err:" + err.toString());
			}
		    catch (IllegalStateException err)
		    {
			    Log.e(TAG, "playCaptureSound() IllegalStateException!Err:" + err.toString());
		    }
		    catch (IOException err)
		    {
				Log.e(TAG, "playCaptureSound() IllegalArgumentException!Err:" + err.toString());
			}
		}
	}

	@Override
	public void fPlayDataCallBack(int playHandle, int dataType, byte[] pDataBuffer, int dataSize)
	{
		// Runs on the SDK's thread. While mStopUpdateTime is set (during a drag, after a stop or
		// at the end), buffers are dropped without being fed.
		if(!mStopUpdateTime)
		{
			try
			{
				switch(dataType)
				{
					//Stream header: open the stream and start the player
					case HCNetSDK.NET_DVR_SYSHEAD:
					if(!mInitOpenStream)
					{
						mInitOpenStream = true;
						
						// Opens player port 1 in file-stream mode using the header bytes. On
						// failure the port is closed, and the user sees the failure toast.
						if(!mPlayerEngine.openMediaStreamEx(1, PlayerCluster.MEDIA_HEAD, pDataBuffer, dataSize, PlayerCluster.STREAM_FILE))
						{
							Log.e(TAG, "fPlayDataCallBack() openMediaStream erro...");
							mPlayerEngine.closePlayer(1);
							sendMessage(PREVIEW_DISMISS_DIALOG);
							sendMessage(PREVIEW_PLAY_FAILED);
							break;
						}
						else
						{
							if(!mPlayerEngine.startPlayer(1))
							{
								Log.e(TAG, "fPlayDataCallBack() mPlayerEngine startPlayer failed!");
								mPlayerEngine.stopPlayer(1);
								sendMessage(PREVIEW_DISMISS_DIALOG);
								sendMessage(PREVIEW_PLAY_FAILED);
								break;
							}
							else
							{
								Log.e(TAG, "fPlayDataCallBack() mPlayerEngine startPlayer success!");
							}
						}
					}
					break;
			        default:
			        // Any data buffer clears the header flag, so that the header of a restarted
			        // stream opens the player again.
			        mInitOpenStream = false;	
					// Each buffer is retried up to 2000 times: 10 ms apart when playing (about 20
					// s), or 300 ms apart while paused (about 600 s). After that it is not fed,
					// and the calling thread stays blocked for that whole time.
					int waitTime = 10;
		            int loopNum = 2000;
		            //Retry feeding the data until the player accepts it; wait while paused
		            for(int loopIndex = 0; loopIndex < loopNum && !mExitUpdateTime; loopIndex++)
		            {
		            	if (mPlaybackState == PREVIEW_STATE_PAUSE)
		            	{
		            		Thread.sleep(300);
		            	}
		            	else
		            	{
		            		if(mPlayerEngine.inputMediaData(1, PlayerCluster.MEDIA_DATA, pDataBuffer, dataSize))
		            		{
		            			break;
		            		}
		            		Thread.sleep(waitTime);
		            	}
		            }
		            break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onPicData(int index, byte[] data, int length)
	{
		try
		{
			String picName = null;
			// The file name comes from the play time the polling thread last stored, and the
			// directory was cached by takePicture before the capture request.
			picName = saveMyPic(getImageName(), mGlobalInfo.m_sSDCardPicDir, data, length);
			if(null == picName)
			{
				sendMessage(PREVIEW_TAKEPICTURE_FAILED);
			}
			else
			{
				sendMessage(PREVIEW_TAKEPICTURE_SUCCESS);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	
	}
	
	@Override
	public void onPlayerMessages(int mpNo, int message)
	{
		// Only status code 1 is acted on; it dismisses the wait dialog before the delayed
		// dismissal would.
		if(message == 1)
		{
			sendMessage(PREVIEW_DISMISS_DIALOG);
		}
	}
	
	/**
	 * Every message from worker threads ends here on the UI thread; click handlers and
	 * finishPlayback rely on this to touch views safely.
	 */
	private class PreviewHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// Besides the toast, the button goes back to the play icon, since the state stays
				// or returns to STOP after a failed start.
				case PREVIEW_PLAY_FAILED:
					if(null != mToast)
					{
						mToast.show(PlaybackPreviewActivity.this.getResources().getString(R.string.PB_GetDataStreamFailed), 2000);
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
						System.out.println(1592);
					}
					break;
					
				case PREVIEW_INIT_FAILED:
					if(null != mToast)
					{
						mToast.show(PlaybackPreviewActivity.this.getResources().getString(R.string.PB_GetDataStreamFailed), 2000);
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
					}
					break;
					
				case PREVIEW_DEV_LOGIN_FAILED:
					if(null != mToast)
					{
						mToast.show(PlaybackPreviewActivity.this.getResources().getString(R.string.PB_GetDataStreamFailed), 2000);
					}
					break;		

				case PREVIEW_SOUND_FAILED:
					if(null != mToast)
					{
						mToast.show(PlaybackPreviewActivity.this.getResources().getString(R.string.PB_SoundOnErr), 2000);
					}
					break;

				case PREVIEW_TAKEPICTURE_SUCCESS:
				{
					// The capture sound runs on its own thread, so that the player's prepare step
					// does not block the UI.
					new Thread(null, new Runnable(){
						@Override
						public void run()
						{
							playCaptureSound();
						}
					}, "playSoundThread").start();
					
					if(null != mToast)
					{
						mToast.show(PlaybackPreviewActivity.this.getResources().getString(R.string.PB_CapturePicSuccess), 2000);
					}
				}
				break;
				
				case PREVIEW_TAKEPICTURE_FAILED:
					if(null != mToast)
					{
						mToast.show(PlaybackPreviewActivity.this.getResources().getString(R.string.PB_CapturePicFailed), 2000);
					}
					break;
					
				case PREVIEW_UPDATE_TIME:
				{	
					// Drops progress that was posted just before a stop or a drag began, so the
					// bar does not jump back.
					if(!mStopUpdateTime){
						mBeginPlayTimeTxt.setText(msg.getData().getString("PlayedTime"));
						mEndPlayTimeTxt.setText(msg.getData().getString("RemainTime"));
						mPlaySeekBar.setProgress(msg.getData().getInt("TimeProcess"));
					}
				}
				break;
				
				case PREVIEW_UPDATE_TIME_TXT:
					mBeginPlayTimeTxt.setText(msg.getData().getString("SelectTime"));
					break;
					
				case PREVIEW_SHOW_DIALOG:
				{
					// Skips showing when the activity is finishing or when a dialog is already up,
					// as mDialogState records.
					if(!(PlaybackPreviewActivity.this).isFinishing() && mDialogState)
					{
						try
						{
							showDialog(PREVIEW_WAIT_START_DIALOG);
							mDialogState = false;
						}
						catch(Exception err)
						{
							err.printStackTrace();
						}
					}
				}
				break;
				
				case PREVIEW_DISMISS_DIALOG:		
					if(!(PlaybackPreviewActivity.this).isFinishing() && !mDialogState )
					{
						try
						{
							// Dismissal is followed by removal, so that the next show calls
							// onCreateDialog for a fresh dialog.
							dismissDialog(PREVIEW_WAIT_START_DIALOG);
							removeDialog(PREVIEW_WAIT_START_DIALOG);
							mDialogState = true;
						}
						catch(Exception err)
						{
							err.printStackTrace();
						}
					}	
					break;
					
				case TAKE_PICTURE_SDCARD_SHARED:
					if(null != mToast)
					{
						mToast.show(PlaybackPreviewActivity.this.getResources().getString(R.string.PB_SDCardLinkErr), 2000);
					}
					break;
					
				case TAKE_PICTURE_NO_CAPACITY:
					if(null != mToast)
					{
						mToast.show(PlaybackPreviewActivity.this.getResources().getString(R.string.PB_SDCardFullErr), 2000);
					}
					break;
					
				case PREVIEW_STATE_FINISHED:
				{
					finishPlayback();  
				}
				break;
					
				default:
					break;
			}		
		}
	}
	
	//Polls the player's position and posts played time and seek bar progress
	private class GetPlayProcessThread implements Runnable
	{
		/**
		 * Polls the player every 500 ms until mExitUpdateTime. A play time past mEndTime finishes
		 * playback and stops the polling until the next start. It also stores the current time for
		 * picture names.
		 */
		public void run()
		{
			Time playTime = new Time();
			while(!mExitUpdateTime){
				if(!mStopUpdateTime){
					if(getPlayTime(playTime))
					{
						// A return of 1 skips this poll; continue also skips the 500 ms sleep, so
						// the player is asked again at once.
						if(mBeginTime.compare(playTime) == 1)
						{
							Log.i(TAG, "GetPlayProcessThread mBeginTime > playTime");
							continue;
						}
						if(mEndTime.compare(playTime) == -1)
						{
							Log.i(TAG, "GetPlayProcessThread mEndTime < playTime");
							sendMessage(PREVIEW_STATE_FINISHED);
							// Stops polling until the next startPlayback clears the flag; the
							// finish message resets the UI on the UI thread.
							mStopUpdateTime = true;
							continue;
						}
						// At exactly the end, finishing is posted, and a final progress update
						// still goes out below.
						if(mEndTime.compare(playTime) == 0)
						{
							Log.i(TAG, "GetPlayProcessThread mEndTime == playTime");
							sendMessage(PREVIEW_STATE_FINISHED);
						}
						
						mCurrentYear = playTime.getYear();
						mCurrentMonth = playTime.getMonth();
						mCurrentDay = playTime.getDay();
						mCurrentHour = playTime.getHour();
						mCurrentMinute = playTime.getMinute();
						mCurrentSecond = playTime.getSecond();
						
						// Left is the played time from the span start, and right is the remaining
						// time to the span end; both use the same hour-minute-second subtraction.
						Time timeLeft = getIntervalTime(mBeginTime, playTime);
						Time timeRight = getIntervalTime(playTime, mEndTime);
						
						String timeLS = (timeLeft.getHour()>=10 ? ("" + timeLeft.getHour()) : ("0" + timeLeft.getHour()))
						+ ":" + (timeLeft.getMinute()>=10 ? ("" + timeLeft.getMinute()) : ("0" + timeLeft.getMinute()))
						+ ":" + (timeLeft.getSecond()>=10 ? ("" + timeLeft.getSecond()) : ("0" + timeLeft.getSecond())); 
						
						String timeRS = (timeRight.getHour()>=10 ? ("" + timeRight.getHour()) : ("0" + timeRight.getHour()))
						+ ":" + (timeRight.getMinute()>=10 ? ("" + timeRight.getMinute()) : ("0" + timeRight.getMinute()))
						+ ":" + (timeRight.getSecond()>=10 ? ("" + timeRight.getSecond()) : ("0" + timeRight.getSecond())); 
						
						int tempBTLen = timeLeft.getHour()*60*60 + timeLeft.getMinute()*60 + timeLeft.getSecond();
						
						// Example: 1490 s played of 2980 gives 1490*10000/2980 = 5000, plus 1, so
						// the bar is set to 5001. With mTotalTime 0 the float division gives
						// Infinity or NaN and does not throw.
						int tempP = (int)((float)tempBTLen*10000/mTotalTime+1);
						
						Bundle tempB = new Bundle();
						tempB.putString("PlayedTime", timeLS);
						tempB.putString("RemainTime", timeRS);
						tempB.putInt("TimeProcess", tempP);
						
						sendMessage(PREVIEW_UPDATE_TIME, tempB);
					}
				}
				try
				{
					// The polling period; it is also how long the back key's join may wait.
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
