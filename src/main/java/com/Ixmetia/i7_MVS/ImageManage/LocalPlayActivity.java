/*
 * Plays one locally stored video, picked by the "position" intent extra from the video name and
 * path lists in the shared GlobalInfo, on a full-screen surface with play/pause, seek and sound
 * controls. onCreate gathers the shared objects, views and file info in that order, then starts
 * playback right away. Playback is a three-state machine (Stop, Play, Pause) kept in mPlayState;
 * every engine call goes through mPlayerEngine with the same first argument, 1. While playing, a
 * background thread posts an update message every 500 ms, and PlayMsgHandler runs it on the UI
 * thread to move the seek bar and to stop at the end of the file.
 */
package com.Ixmetia.i7_MVS.ImageManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.util.List;

import org.VelsaRix.Player.PlayerCluster;

public class LocalPlayActivity extends Activity {
	private static final String TAG = "LocalPlayActivity";
	
	/**
	 * Message codes handled by PlayMsgHandler: 0 refreshes the seek bar from the play position and
	 * 1 stops playback.
	 */
	private static final int msg_update_time = 0x00;//update time 刷新时间
	private static final int msg_play_finish = msg_update_time + 1;
	
	private GlobalInfo mGlobalInfo = null;
	private MyToast mToast = null;
	private PlayerCluster mPlayerEngine = null;


	
	private SurfaceView mPlaybackView = null;
	private RelativeLayout mPlaybackPreviewTitle = null;
	private SeekBar mPlaySeekBar = null;
	private Button mPlaybackPlayBtn = null;
	private Button mPlaybackSoundBtn = null;//是否有播放声音
	private TextView mPreviewTitleTxt = null;//文本标题
	private LinearLayout mPlaybackControlLayout = null;
	
	/**
	 * Stays -1 until getLocalFileInfo reads the "position" extra; it indexes both the path list
	 * and the name list.
	 */
	private int mImgIndex = -1;
	private List<String> mImageNamesList = null;
	private List<String> mImagePathList = null;
	private List<String> mImageSnatPathList = null;//缩略图
	private String mImgPath = null;
	private String mImgName = null;
	
	private enum PlayState {//用于播放控制的
		Stop, Play, Pause
	};
	
	PlayState mPlayState = PlayState.Stop;
	private Thread mPlayCtrlThread = null;
	/**
	 * Loop flag for playCtrlProc; startPlay clears it and stopPlay sets it before joining the
	 * thread.
	 */
	private boolean mExitThread = false;
	/**
	 * Created with the activity on the main thread, so it handles messages there, and the poll
	 * thread never touches views directly.
	 */
	private PlayMsgHandler mMsgHandler = new PlayMsgHandler();
	
	private boolean mIsHideBar = false;
	/**
	 * Set while the user drags the seek bar, so the periodic update does not move the thumb under
	 * the finger.
	 */
	private boolean mStopUpdateTime = false;
	private boolean mSoundOpen = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.localplayactivity);
		
		getGlobalObject();
		findView();
		getLocalFileInfo();
		initView();
		setListeners();
		mGlobalInfo.m_oLocalPlayActivity = this;
		
		startPlay();
	}
	
	/**
	 * A running video is paused when the activity leaves the screen; pausePlay returns false
	 * unless it was playing, so the icon only changes after a real pause.
	 */
	protected  void onStop(){
		boolean ret = pausePlay();
		if(ret) mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
		super.onStop();
	}
	/**
	 * Back stops playback and opens the tab activity on its "Video" tab; the method returns false
	 * for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopPlay();
			ImageTabActivity.mCurrentTab = "Video";
			Intent intent =  new Intent();
            intent.setClass(this, ImageTabActivity.class);
            startActivity(intent);
            finish();
		}
		return false;
	}
	
	public void onDestroy(){
		super.onDestroy();
		// Safe to reach after a back press has already stopped playback, since stopPlay does
		// nothing in Stop.
		stopPlay();
		mGlobalInfo.m_oLocalPlayActivity = null;
	}
	
	private boolean getGlobalObject(){
		GlobalObjectApp globalobject = (GlobalObjectApp)getApplicationContext();
		mGlobalInfo = globalobject.getHKGlobalInfo();
        mPlayerEngine = globalobject.getPlaySDKEngine();
        mToast = globalobject.getMyToast();
        if(mGlobalInfo==null || mToast==null ||  mPlayerEngine == null)
			return false;		
		return true;
	}
	
	/**
	 * Needs the "position" extra; a missing extras bundle or an index past the end of the lists
	 * throws, while a negative index only logs and leaves the path and name null.
	 */
	private boolean getLocalFileInfo(){
		mImgIndex = getIntent().getExtras().getInt("position");
		if(mImgIndex < 0 ){
			Log.e(TAG, "m_iImgIndex is invalid!" );
			return false;
		}
		mImageNamesList = mGlobalInfo.m_oVideoNamesList;
		mImagePathList = mGlobalInfo.m_oVideoPathList;
		mImageSnatPathList = mGlobalInfo.m_oImageSnatPathList;
		if(mImageNamesList==null || mImagePathList==null || mImageSnatPathList==null){
			Log.e(TAG, "m_oImageNamesList or m_oImagePathList or m_oImageSnatPathList is null!");
			return false;
		}
		// Path and name come from the two lists at the same index, so both lists must be in the
		// same order.
		mImgPath = mImagePathList.get(mImgIndex);
		mImgName = mImageNamesList.get(mImgIndex);
		
		if(mImgPath==null || mImgName == null){
			Log.e(TAG, "m_sImgPath or m_sImgPath is null!");
			return false;
		}
		
		Log.i(TAG, "m_sImgPath:"+mImgPath);
		Log.i(TAG, "m_sImgName:"+mImgName);
		return true;
	}
	
	private void findView(){
		mPlaybackView = (SurfaceView)this.findViewById(R.id.localPlaySurfaceView);
		mPlaybackControlLayout = (LinearLayout)this.findViewById(R.id.localPlayControlLayout);
		mPlaySeekBar = (SeekBar)this.findViewById(R.id.localPlayTimeSeekBar);
		mPlaybackPlayBtn = (Button)this.findViewById(R.id.localPlayPlayBtn);
		mPlaybackSoundBtn = (Button)this.findViewById(R.id.localPlaySoundBtn);

		mPlaybackPreviewTitle=(RelativeLayout)this.findViewById(R.id.localPlayTitleLayout);
		
		mPreviewTitleTxt = (TextView)this.findViewById(R.id.localPlayTitleTxt);
	}
	
	private void initView(){
		mPreviewTitleTxt.setText(mImgName);//文件名放于title
		mPlaySeekBar.setMax(100);
		mPlaySeekBar.setProgress(0);
	}
	
	private void setListeners(){
		// Only swaps the pressed and released icons and returns false, so the click listener below
		// still runs.
		mPlaybackPlayBtn.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(mPlayState==PlayState.Stop || mPlayState==PlayState.Pause)//可以开始播放
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_playsel);
					else if(mPlayState==PlayState.Play)
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_stopsel);
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if(mPlayState==PlayState.Stop || mPlayState==PlayState.Pause)//可以开始播放
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
					else if(mPlayState==PlayState.Play)
						mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_stop);
                }
				return false;
			}
		});
		
		mPlaybackPlayBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Blocks repeat clicks while the engine call runs. The button becomes clickable
				// again once that call returns, so a failed start can be tried again.
				mPlaybackPlayBtn.setClickable(false);
				if(PlayState.Stop==mPlayState){
					if(startPlay()) 
						mPlaybackPlayBtn.setClickable(true);
				}
				else if(PlayState.Pause == mPlayState){
					if(resumePlay()) 
						mPlaybackPlayBtn.setClickable(true);
				}
				else if(PlayState.Play == mPlayState){
					if(pausePlay()) 
						mPlaybackPlayBtn.setClickable(true);
				}
				else
					mPlaybackPlayBtn.setClickable(true);
				mPlaybackPlayBtn.setClickable(true);
			}
		});
		//进度条监听事件
		mPlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			boolean mProgressState = false;
			// Only the user's moves seek; the periodic setProgress from processUpdateMsg also
			// lands here and must not set the position back to its whole percent.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser) changePlayPos(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				mStopUpdateTime = true;
				mProgressState = true;
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				mProgressState = false;
				changePlayPos(seekBar.getProgress());
				mStopUpdateTime = false;
			}
		});
		
		mPlaybackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
		
		mPlaybackSoundBtn.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(mSoundOpen)
						view.setBackgroundResource(R.drawable.playback_play_sound_onsel);
					else
						view.setBackgroundResource(R.drawable.playback_play_sound_offsel);
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
                {
					// On release the icon shows what the click will lead to: off when sound is on,
					// and on only while playing, because the click handler ignores taps in any
					// other state.
					if(mSoundOpen)
						view.setBackgroundResource(R.drawable.playback_play_sound_off);
					else{
						if(PlayState.Play==mPlayState)
							view.setBackgroundResource(R.drawable.playback_play_sound_on);
						else
							view.setBackgroundResource(R.drawable.playback_play_sound_off);
					}
                }
				return false;
			}
		});
		
		mPlaybackSoundBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mPlayState == PlayState.Play)
				{
					if(mSoundOpen) stopSound();
					else startSound();
				}
			}
		});
	}
	
	/**
	 * Refuses unless stopped and storage is usable; opens the file, starts the engine, then starts
	 * the poll thread and marks Play. If the start fails, the opened file is closed again so a
	 * later try begins clean.
	 */
	private boolean startPlay(){
		boolean bRet = false;
		if(mPlayState != PlayState.Stop)
			return bRet;
		
		if(!isSDCardUsable()) 
			return bRet;
		
		mPlayerEngine.setPlayviewTag(mPlaybackView, 1);
		bRet = mPlayerEngine.openMediaFile(1, mImgPath);
		if(!bRet)
			return bRet;
		
		bRet = mPlayerEngine.startPlayer(1);
		if(!bRet){ 
			mPlayerEngine.closePlayer(1);
			return bRet;
		} 
		// Only logged; the seek bar uses fractions of the file, not this time.
		int iFileTime = mPlayerEngine.getFileTotalTime(1);
		Log.i(TAG, "File total time: "+iFileTime);
		
		mExitThread = false;
		mPlayCtrlThread = new Thread(new Runnable(){
			public void run(){
				playCtrlProc();
			}
		});
		mPlayCtrlThread.start();
		
		mPlayState = PlayState.Play;
		updateUIState();
		return bRet;
	}
	
	/**
	 * The poll thread is joined first so its loop has ended before the engine is stopped and
	 * closed; then sound is turned off and the UI is reset to Stop.
	 */
	private void stopPlay(){
		if(PlayState.Stop != mPlayState){
			mExitThread = true;
			if(mPlayCtrlThread != null){
				try {
					mPlayCtrlThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mPlayCtrlThread = null;

			stopSound();
			mPlayerEngine.stopPlayer(1);
			mPlayerEngine.closePlayer(1);
			
			mPlayState = PlayState.Stop;
			updateUIState();
		}
	}
	
	/**
	 * Runs on its own thread until mExitThread is set; at most about 500 ms can pass between the
	 * flag being set and the loop ending.
	 */
	private void playCtrlProc(){
		while(!mExitThread){
			sendMessage(msg_update_time);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
	}
	
	private boolean pausePlay(){
		boolean bRet = false;
		if(mPlayState == PlayState.Play){
			bRet = mPlayerEngine.pausePlayer(1);
			if(!bRet)
				return bRet;
			
			mPlayState = PlayState.Pause;
			updateUIState();
		}
		return bRet;
	}
	
	/**
	 * From Pause it restarts the engine and keeps Pause if that fails; in any other state it skips
	 * the engine, still marks Play and returns true.
	 */
	private boolean resumePlay(){
		boolean bRet = false;
		if(!isSDCardUsable()) 
			return bRet;
		
		if(PlayState.Pause == mPlayState){
			bRet = mPlayerEngine.startPlayer(1);
			if(!bRet)
				return bRet;
		}
		mPlayState = PlayState.Play;
		updateUIState();
		return true;
	}
	
	/**
	 * Seek bar progress is a percentage, so progress 37 becomes position 0.37f.
	 */
	private boolean changePlayPos(int pos){
		float fPos = pos/100.0f;
		return mPlayerEngine.setPlayPosition(1, fPos);
	}
	
	/**
	 * Position is a fraction of the file: 0.456 shows as progress (int)45.6 = 45. The finish
	 * message is sent only when the engine reports exactly 1.0.
	 */
	private int processUpdateMsg(){
		float fPos = mPlayerEngine.getPlayPosition(1);
		if(!mStopUpdateTime)
			mPlaySeekBar.setProgress((int)(fPos*100));
		if(1.0 == fPos)
			sendMessage(msg_play_finish);
		
		return 0;
	}
	
	/**
	 * The sound button is enabled only in Play, in line with the sound click handler acting only
	 * then.
	 */
	private void updateUIState(){
		if(PlayState.Stop == mPlayState){
			mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
			mPlaySeekBar.setProgress(0);
			mPlaybackSoundBtn.setEnabled(false);
		}else if(PlayState.Play == mPlayState){
			mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_stop);
			mPlaybackSoundBtn.setEnabled(true);
		}else if(PlayState.Pause == mPlayState){
			mPlaybackPlayBtn.setBackgroundResource(R.drawable.playback_play_play);
			mPlaybackSoundBtn.setEnabled(false);
		}
	}
	
	private class PlayMsgHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case msg_update_time:
				processUpdateMsg();
				break;
			case msg_play_finish:
				stopPlay();
				break;
			default:
				break;
			}
		}
	}

	private void sendMessage(int iMsgTag)
	{
		if(mMsgHandler != null){
			Message tempM = new Message();
			tempM.what = iMsgTag;
			mMsgHandler.sendMessage(tempM);
		}
	}
	
	/**
	 * Same as the plain overload, but attaches the bundle as the message data.
	 */
	private void sendMessage(int iMsgTag, Bundle oBundle)
	{
		if(mMsgHandler != null){
			Message tempM = new Message();
			tempM.what = iMsgTag;
			tempM.setData(oBundle);
			mMsgHandler.sendMessage(tempM);
		}
	}

	/**
	 * The flag and icon change only when the engine accepts the switch, so a failure leaves sound
	 * marked off.
	 */
	private boolean startSound(){
		boolean bRet = mPlayerEngine.soundSwitch(1, true);
		if(bRet){
			mSoundOpen = true;
			mPlaybackSoundBtn.setBackgroundResource(R.drawable.playback_play_sound_on);
		}
		return bRet;
	}
	
	/**
	 * Calls the engine only when sound is on, but always shows the off icon, so stopPlay can call
	 * it whatever the sound state.
	 */
	private boolean stopSound(){
		if(mSoundOpen){
			mPlayerEngine.soundSwitch(1, false);
			mSoundOpen = false;
		}
		mPlaybackSoundBtn.setBackgroundResource(R.drawable.playback_play_sound_off);	
		return true;
	}
	
	/**
	 * Reports false while storage is being checked, has no usable file system, is removed,
	 * unmounted or shared; any other state, such as mounted, counts as usable.
	 */
	private boolean isSDCardUsable(){
		boolean bRet = false;
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)
				 || Environment.getExternalStorageState().equals(Environment.MEDIA_NOFS) ){     
             Log.e(TAG, "SD Card is checking");
			 return bRet;
		}else if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)
				 || Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED) ){ 
             Log.e(TAG, "There is no SD card");
			return bRet;
		} else if(Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)){
			return bRet;
		}else {     
			bRet = true;
		}
		return bRet;
	}
}
