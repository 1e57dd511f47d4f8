/*
 * Plays one recorded video chosen by the "position" extra, taken from lists held in the shared
 * global object. It shows the entry's snapshot image, then streams the file into the player engine
 * bound to an ImageSurfaceView. A background thread reads the file: it sends a 40-byte header,
 * then data chunks, then waits for the engine buffer to drain. It reports end of file or unusable
 * storage to a main-thread Handler, which calls stopPlayFile. mPlayStat drives the play/pause
 * toggle, the button images and whether deletion is offered. The input stream lives in GlobalInfo,
 * so openRecordFile, closeFile and the reader thread all reach it through that object.
 */
package com.Ixmetia.i7_MVS.ImageManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.VelsaRix.Player.PlayerCluster;

/**
 * Implements the gesture listener so that single taps anywhere outside the buttons show or hide
 * the two control buttons.
 */
public class VideoPlayActivity extends Activity implements GestureDetector.OnGestureListener {

	private GlobalInfo m_oGlobalInfo = null;
	private MyToast m_oToast = null;
	private PlayerCluster m_oPlaySDKEngine = null;

	/**
	 * These three lists are parallel and indexed by m_iImgIndex; deletion removes the same index
	 * from each so they stay aligned.
	 */
	private List<String> m_oImageNamesList = null;
	private List<String> m_oImagePathList = null;
	private List<String> m_oImageSnatPathList = null;
	/**
	 * Stays -1 until getImgInfo reads the "position" extra; after a delete it is moved to the
	 * entry now shown.
	 */
	private int m_iImgIndex = -1;
	private String m_sImgPath = null;
	private String m_sSnatPath = null;
	private String m_sImgName = null;

	private ImageView m_oRecordPlayCtrl = null;
	private ImageView m_oRecordDelete = null;
	private ImageSurfaceView m_oRecordPlayView = null;

	private ProgressDialog m_oRealPlayProDialog = null;

	/**
	 * Volatile because stopPlayFile sets it on the UI thread while the reader thread polls it in
	 * its loop and in the data retry loop.
	 */
	private volatile boolean m_bExitReadThread = false;

	private boolean m_bIsImgNull = false; // isNullImgList
	private boolean m_bImgButVisible = false;// isVisibleButton
	/**
	 * Cleared on every file open, so the first read after opening goes to the header branch of
	 * readFileThread.
	 */
	private boolean m_bStreamHeadRead = false;

	/**
	 * Filled from the display metrics by getScreenInfo.
	 */
	private int m_iVedioPlayWidth = 0;
	private int m_iVedioPlayHeight = 0;

	/**
	 * Passed to showDialog by the delete button and matched in onCreateDialog.
	 */
	private final int DIALOG_DELETE = 1;
	/**
	 * Size of each data read, and the upper bound of the chunk length accepted before it is handed
	 * to the engine.
	 */
	private final int MAX_BUFF_LEN = 1024;
	private final String TAG = "VideoPlayActivity";

	private GestureDetector m_oGestureDetector = null;

	/**
	 * Non-null only between startReadThread and the join in stopPlayFile.
	 */
	private Thread mPlayThread = null;
	/**
	 * Created anew on each resume by unlockScreen and re-enabled in onPause.
	 */
	private KeyguardManager.KeyguardLock mLock = null;

	/**
	 * Transitions are STOP to PLAY in startPlayFile, PLAY to PAUSE in pausePlay, PAUSE to PLAY in
	 * resumePlay, and any state to STOP in stopPlayFile.
	 */
	private PlayStat mPlayStat = PlayStat.STAT_STOP;

	private enum PlayStat {
		STAT_STOP, STAT_PLAY, STAT_PAUSE
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so the title and fullscreen
		// flags are set first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgvideoplayactivity);

		// On any init failure the fallback "no video" image is drawn; passing null also greys out
		// and disables both buttons.
		if (!initActivity()) {
			displayImg(null);
			Log.e(TAG, "initActivity is failed!");
		}
		// Listeners are attached whatever the init result; setListeners only returns early when a
		// button view was not found.
		setListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping first joins the reader thread and closes the stream before the global
		// back-reference is cleared.
		stopPlayFile();

		if (m_oToast.isShowing()) {
			m_oToast.hide();
		}
		m_oGlobalInfo.m_oVideoPlayActivity = null;
	}

	/*
	 * Start if start the activity
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * Stop if stop the activity
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * Resume if it enter the activity
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume disables the keyguard through a fresh lock; onPause re-enables it through
		// the same field.
		unlockScreen();
	}

	/*
	 * Pause if leave the activity
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mLock.reenableKeyguard();
	}

	/**
	 * Unlock screen
	 */
	public void unlockScreen() {
		KeyguardManager keyguardManager;
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mLock = keyguardManager.newKeyguardLock(TAG);
		mLock.disableKeyguard();
	}

	private boolean initActivity() {
		boolean bRet = false;// true->success; false-> failed
		m_bStreamHeadRead = false;
		// 初始化各成员变量
		findViews();

		// The do/while(false) lets each failing step break out with bRet still false, skipping the
		// remaining steps.
		do {
			// 获取屏幕相关信息
			if (!getScreenInfo()) {
				Log.e(TAG, "getScreenInfo is failed!");
				break;
			}
			m_oGestureDetector = new GestureDetector(this);
			if (m_oGestureDetector == null) {
				Log.e(TAG, "m_oGestureDetector new is null");
				break;
			}

			if (!getGlobalObject()) {
				Log.e(TAG, "getGlobalObject is failed!");
				break;
			}
			// Published only after the global objects are fetched, since m_oGlobalInfo is null
			// before that.
			m_oGlobalInfo.m_oVideoPlayActivity = this;

			// 获取当前图片信息
			if (!getImgInfo()) {
				Log.e(TAG, "getImgInfo is failed!");
				break;
			}
			// The snapshot is drawn before playback starts, so the view shows it while the reader
			// thread waits for the surface.
			displayImg(m_sSnatPath);
			if (!startPlayFile()) {
				break;
			}
			bRet = true;
		} while (false);

		return bRet;
	}

	boolean startPlayFile() {
		boolean bRet = false;
		// Works only from STOP; in PLAY or PAUSE it returns false and leaves the state unchanged.
		if (mPlayStat == PlayStat.STAT_STOP) {
			if (openRecordFile(m_sImgPath)) {
				// Each failure undoes what was already set up: a player init failure closes the
				// file, and a thread start failure also stops the player.
				if (!initPlayer()) {
					closeFile();
					Log.e(TAG, "initRecordView is failed!!");

				} else {
					if (!startReadThread()) {
						closeFile();
						stopPlayer();
					} else {
						// 设置按钮状态
						m_oRecordPlayCtrl
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.image_pause_btn));
						m_oRecordDelete
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.image_delete_btndis));
						// Delete is disabled while playing; its click listener also refuses to
						// open the dialog in PLAY.
						m_oRecordDelete.setEnabled(false);

						mPlayStat = PlayStat.STAT_PLAY;/** 当前处于播放状态 */
						bRet = true;
					}
				}
			}
		}
		return bRet;
	}

	void stopPlayFile() {
		// When already stopped this does nothing, so a second call does no further work, for
		// example the back key followed by onDestroy.
		if (PlayStat.STAT_STOP != mPlayStat) {

			// 1.stop read thread
			if (mPlayThread != null) {

				// The reader sees the flag at its next loop check and returns; join then blocks
				// the UI thread until it has. The reader's longest single sleep is 300 ms.
				m_bExitReadThread = true;

				try {
					mPlayThread.join();
				} catch (InterruptedException e) {

				}

				mPlayThread = null;

				// Reset after the join so that the next reader thread's loop is not ended at once.
				m_bExitReadThread = false;
			}

			// 2.close file
			closeFile();

			// 3.stop player
			stopPlayer();

			// 4.set status
			m_oRecordPlayCtrl
					.setImageDrawable(getResources().getDrawable(
							R.drawable.image_play_btn));
			m_oRecordDelete.setImageDrawable(getResources().getDrawable(
					R.drawable.image_delete_btn));
			m_oRecordDelete.setEnabled(true);

			mPlayStat = PlayStat.STAT_STOP;/** 当前处于停止状态 */
		}
	}

	/*
	 * For SDK player stop
	 */
	private void stopPlayer() {
		// Guards against calls made when init failed before the engine or the view was obtained.
		if (m_oPlaySDKEngine != null && m_oRecordPlayView != null) {
			m_oPlaySDKEngine.stopPlayer(m_oRecordPlayView.m_iSurfaceViewNo);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Only DIALOG_DELETE builds a dialog; any other id gets null.
		return (DIALOG_DELETE == id) ? buildDialog(this) : null;
	}

	/*
	 * Get Global variable
	 */
	private boolean getGlobalObject() {
		// The cast requires the application class to be GlobalObjectApp; otherwise it throws
		// ClassCastException.
		GlobalObjectApp globalobject = (GlobalObjectApp) getApplicationContext();

		m_oGlobalInfo = globalobject.getHKGlobalInfo();
		m_oPlaySDKEngine = globalobject.getPlaySDKEngine();
		m_oToast = globalobject.getMyToast();

		// All three objects are needed later without null checks, so init fails if any one is
		// missing.
		if (null != m_oGlobalInfo && null != m_oPlaySDKEngine
				&& null != m_oToast) {
			return true;
		} else {
			return false;
		}
	}

	private void findViews() {

		m_oRecordPlayCtrl = (ImageView) findViewById(R.id.img_RecordPlayCtrl);
		m_oRecordDelete = (ImageView) findViewById(R.id.img_RecordDelete);
		m_oRecordPlayView = (ImageSurfaceView) findViewById(R.id.RecordPlayView);

	}

	/**
	 * 获取屏幕相关信息
	 * 
	 * @return
	 */
	private boolean getScreenInfo() {
		boolean bRet = false;
		DisplayMetrics dm = null;

		do {
			dm = new DisplayMetrics();

			if (dm == null) {
				Log.e(TAG, "DisplayMetrics new is null!");
				break;
			}

			// Fills dm with the pixel size of the default display.
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);

			m_iVedioPlayWidth = dm.widthPixels;
			m_iVedioPlayHeight = dm.heightPixels;
			bRet = true;

		} while (false);

		return bRet;
	}

	/**
	 * 获取图片信息
	 * 
	 * @return true->success, false-> failed
	 */
	private boolean getImgInfo() {
		boolean bRet = false;
		m_iImgIndex = this.getIntent().getExtras().getInt("position");
		do {
			if (m_iImgIndex < 0) {
				Log.e(TAG, "m_iImgIndex is invalid!");
				break;
			}
			// 获取图片信息
			m_oImageNamesList = m_oGlobalInfo.m_oVideoNamesList;
			m_oImagePathList = m_oGlobalInfo.m_oVideoPathList;
			m_oImageSnatPathList = m_oGlobalInfo.m_oImageSnatPathList;

			if (m_oImageNamesList == null || m_oImagePathList == null
					|| m_oImageSnatPathList == null) {
				Log.e(TAG,
						"m_oImageNamesList or m_oImagePathList or m_oImageSnatPathList is null!");
				break;
			}
			m_sImgPath = m_oImagePathList.get(m_iImgIndex);
			m_sSnatPath = m_oImageSnatPathList.get(m_iImgIndex);
			m_sImgName = m_oImageNamesList.get(m_iImgIndex);

			// A null snapshot path is allowed; displayImg then falls back to the "no video" image.
			if (m_sImgPath == null || m_sImgName == null) {
				Log.e(TAG, "m_sImgPath or m_sImgPath is null!");
				break;
			}
			bRet = true;

		} while (false);

		return bRet;
	}

	/*
	 * 打开文件
	 */
	private boolean openRecordFile(String sFilePath) {
		boolean bRet = false;

		try {
			m_bStreamHeadRead = false;
			File recordFile = new File(sFilePath);
			// Any stream left open from an earlier file is closed before the new one replaces it
			// in GlobalInfo.
			closeFile();
			// A missing or unreadable file makes this constructor throw FileNotFoundException,
			// which is caught below as an IOException.
			m_oGlobalInfo.m_oFileInputStream = new FileInputStream(recordFile);
			if (m_oGlobalInfo.m_oFileInputStream == null) {
				Log
						.e(TAG,
								"openRecordFile->new m_oGlobalInfo.m_oFileInputStream is failed!");
			} else {
				bRet = true;
			}
		} catch (IOException err) {
			Log.e(TAG, "openRecordFile IOException!err:" + err.toString());

		}
		return bRet;
	}

	/*
	 * 打开播放线程
	 */
	private boolean startReadThread() {
		boolean bRet = false;
		this.mPlayThread = new Thread(null, new Runnable() {
			public void run() {
				try {
					// An exception escaping readFileThread is logged here and ends the thread
					// without posting any message to the handler.
					readFileThread();
				} catch (Exception err) {
					Log.e(TAG, " startReadThread->Exception ERR:"
							+ err.toString());
				}
			}
		}, "startPlay_Thread");

		if (this.mPlayThread != null) {
			this.mPlayThread.start();
			bRet = true;
		}
		return bRet;
	}

	/**
	 * 加载图片
	 * 
	 * @param sImagePath
	 * @return true->success; false-> failed
	 */
	private boolean displayImg(String sImagePath) {
		// The fallback image counts as success; false is returned only when no bitmap could be
		// produced, in which case the surface is painted black.
		boolean bRet = true;
		Bitmap bitmap = null;
		RectF rect = null;
		bitmap = getBitmapByName(sImagePath);
		if (bitmap == null) {
			m_oRecordPlayView.flashSurfaceView(Color.BLACK);
			bRet = false;
		} else {
			rect = getRectByBitmap();
			m_oRecordPlayView.drawBitmap(bitmap, rect);
		}
		return bRet;
	}

	/**
	 * 获取显示图片
	 * 
	 * @param pathName
	 * @return
	 */
	private Bitmap getBitmapByName(String pathName) {
		Bitmap bitmap = null;
		File file = null;

		// A null path and a missing file are handled alike: buttons are disabled, m_bIsImgNull is
		// set and the bundled "no video" drawable is decoded.
		if (pathName == null) {
			Log.i(TAG, "pathName == null");
			setCtrlButDisable();
			m_bIsImgNull = true;
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.image_no_video);
		} else {
			file = new File(pathName);
			do {
				if (file == null) {
					setCtrlButDisable();
					m_bIsImgNull = true;
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.image_no_video);

				} else {
					if (file.exists()) {
						// decodeFile returns null for data it cannot decode, which makes
						// displayImg paint the surface black.
						bitmap = BitmapFactory.decodeFile(pathName);

					} else {
						setCtrlButDisable();
						m_bIsImgNull = true;
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.image_no_video);
					}
				}
			} while (false);

		}
		return bitmap;
	}

	/**
	 * 根据位型图重新设置显示区域大小
	 * 
	 * @return
	 */
	private RectF getRectByBitmap() {
		// The rectangle always spans the full display, whatever the bitmap size; for example, a
		// 1080x1920 display gives left 0, top 0, right 1080, bottom 1920.
		RectF rect = null;
		DisplayMetrics dm = null;

		do {
			dm = new DisplayMetrics();

			if (dm == null) {
				Log.e(TAG, "DisplayMetrics new is null!");
				break;
			}

			this.getWindowManager().getDefaultDisplay().getMetrics(dm);

			int iDisplayWidth = dm.widthPixels;
			int iDisplayHeight = dm.heightPixels;
			rect = new RectF();

			if (rect == null) {
				break;
			}

			rect.left = 0;
			rect.top = 0;
			rect.right = rect.left + iDisplayWidth;
			rect.bottom = rect.top + iDisplayHeight;

		} while (false);

		return rect;
	}

	/*
	 * 初始化播放器, 绑定播放视图
	 */
	private boolean initPlayer() {
		boolean bRet = true;

		// View number 1 is fixed here, and every later engine call in this activity passes this
		// same number.
		m_oRecordPlayView.m_iSurfaceViewNo = 1;
		if (!m_oPlaySDKEngine.setPlayviewTag(m_oRecordPlayView,
				m_oRecordPlayView.m_iSurfaceViewNo)) {
			Log.e(TAG, "m_oPlaySDKEngine SetPlayView is failed!!");
			bRet = false;
		}

		return bRet;
	}

	/**
	 * 初始化播放控件按钮事件监听器
	 */
	private void setListeners() {
		if (m_oRecordPlayCtrl == null || m_oRecordDelete == null) {
			return;
		}
		// Both touch listeners return false, so after they swap the pressed images the click
		// listeners still run.
		m_oRecordPlayCtrl.setOnTouchListener(mRecPlayCtrl_Touchlistener);
		m_oRecordPlayCtrl.setOnClickListener(mRecPlayCtrl_listener);
		m_oRecordDelete.setOnTouchListener(mRecDelete_Touchlistener);
		m_oRecordDelete.setOnClickListener(mRecDelete_listener);
	}

	/**
	 * 播放控制按钮触摸事件
	 */

	private View.OnTouchListener mRecPlayCtrl_Touchlistener = new View.OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// On press the highlighted variant of the current icon is shown (pause while
				// playing, play otherwise), and release restores the normal one.
				if (PlayStat.STAT_PLAY == mPlayStat) {
					m_oRecordPlayCtrl.setImageDrawable(getResources()
							.getDrawable(R.drawable.image_pause_btnsel));
				} else {
					m_oRecordPlayCtrl.setImageDrawable(getResources()
							.getDrawable(R.drawable.image_play_btnsel));
				}
				break;
			}

			case MotionEvent.ACTION_UP: {

				if (PlayStat.STAT_PLAY == mPlayStat) {
					m_oRecordPlayCtrl.setImageDrawable(getResources()
							.getDrawable(R.drawable.image_pause_btn));
				} else {
					m_oRecordPlayCtrl.setImageDrawable(getResources()
							.getDrawable(R.drawable.image_play_btn));
				}

				break;
			}
			default:
				break;
			}

			return false;
		}
	};

	private View.OnClickListener mRecPlayCtrl_listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// One button toggles through the states: PLAY pauses, STOP opens and starts the
				// file, and PAUSE resumes without reopening.
				if (PlayStat.STAT_PLAY == mPlayStat) {
					pausePlay();
				} else if (PlayStat.STAT_STOP == mPlayStat) {
					startPlayFile();
				} else if (PlayStat.STAT_PAUSE == mPlayStat) {
					resumePlay();
				}

			} catch (Exception err) {
				Log.e(TAG, "Record Play error!err:" + err.toString());
			}
		}
	};

	private View.OnTouchListener mRecDelete_Touchlistener = new View.OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				m_oRecordDelete.setImageDrawable(getResources().getDrawable(
						R.drawable.image_delete_btnsel));
				break;
			}

			case MotionEvent.ACTION_UP: {

				m_oRecordDelete.setImageDrawable(getResources().getDrawable(
						R.drawable.image_delete_btn));
				break;
			}
			default:
				break;
			}

			return false;
		}
	};

	private View.OnClickListener mRecDelete_listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// Deleting is offered only from STOP or PAUSE; from PAUSE the dialog's OK handler
				// stops playback first.
				if (mPlayStat != PlayStat.STAT_PLAY) {
					showDialog(DIALOG_DELETE);// 显示删除确认
				}
			} catch (Exception err) {
				Log.e(TAG, "Record Play error!err:" + err.toString());
			}
		}
	};

	/**
	 * 创建对话框
	 */
	private Dialog buildDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle(R.string.deleRecord_dialog);
		builder.setPositiveButton(R.string.dialog_ok,

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// A paused playback is stopped so that the reader thread ends and the stream is
				// closed before the files are removed.
				if (mPlayStat != PlayStat.STAT_STOP) {
					stopPlayFile();
				}

				// The video and its snapshot are deleted; a failed delete is only logged, and the
				// list entries are still removed.
				deletImgFile(m_sImgPath);
				deletImgFile(m_sSnatPath);

				// 删除数据
				try {
					// The same index is removed from all three lists; an exception is logged and
					// the code goes on to show the next entry.
					m_oImagePathList.remove(m_iImgIndex);
					m_oImageSnatPathList.remove(m_iImgIndex);
					m_oImageNamesList.remove(m_iImgIndex);
				} catch (Exception err) {
					Log.e(TAG, "ImagePathList remove Exception!err:"
							+ err.toString());
				}

				// 显示提示信息
				if (m_oImagePathList.size() == 0) {
					displayImg(null);
					m_oToast.show(getString(R.string.Rec_noExist), 1000);
					m_bIsImgNull = true;
					setCtrlButDisable();
				} else {
					// 显示下一张图片
					if (m_iImgIndex == m_oImagePathList.size()) {
						m_iImgIndex = 0;
					}
					// 获取文件路径
					m_sImgPath = m_oImagePathList.get(m_iImgIndex);
					m_sImgName = m_oImageNamesList.get(m_iImgIndex);
					m_sSnatPath = m_oImageSnatPathList.get(m_iImgIndex);
					// Only the snapshot is shown; the next video starts when the play button is
					// pressed.
					displayImg(m_sSnatPath);
				}

			}

		});
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				});
		return builder.create();
	}

	/**
	 * 删除图片从SD卡
	 * 
	 * @param sFilePath
	 */

	private void deletImgFile(String sFilePath) {
		boolean isdelte = false;
		File file = null;
		file = new File(sFilePath);
		if (file == null) {
			Log.e(TAG, "Open file is fialed!");
			m_oToast.show(getString(R.string.deletRecord_failed), 1000);
		} else {
			isdelte = file.delete();
			if (!isdelte) {
				Log.e(TAG, "Delete Img frome SD is fialed!");
			}
		}

	}

	private void resumePlay() {

		// The reader thread keeps running across pause and resume, so no reopen or header read
		// happens here.
		m_oPlaySDKEngine.startPlayer(m_oRecordPlayView.m_iSurfaceViewNo);

		// set status
		m_oRecordPlayCtrl.setImageDrawable(getResources().getDrawable(
				R.drawable.image_pause_btn));
		m_oRecordDelete.setImageDrawable(getResources().getDrawable(
				R.drawable.image_delete_btndis));
		m_oRecordDelete.setEnabled(false);

		mPlayStat = PlayStat.STAT_PLAY;/** 当前处于播放状态 */
	}

	private void pausePlay() {

		m_oPlaySDKEngine.pausePlayer(m_oRecordPlayView.m_iSurfaceViewNo);

		// set status
		m_oRecordPlayCtrl.setImageDrawable(getResources().getDrawable(
				R.drawable.image_play_btn));
		m_oRecordDelete.setImageDrawable(getResources().getDrawable(
				R.drawable.image_delete_btn));
		m_oRecordDelete.setEnabled(true);

		mPlayStat = PlayStat.STAT_PAUSE;/** 当前处于暂停状态 */

	}

	/**
	 * Runs on the reader thread. It waits for the surface and the stream, checks storage, sends
	 * the header once, then feeds data chunks, and finally waits for the engine buffer to drain.
	 */
	private void readFileThread() {
		Log.i(TAG, "COME in readFileThread!");

		int length = 0;
		byte[] buffer = new byte[MAX_BUFF_LEN];
		boolean bReadFinished = false;

		// an IOException only pauses briefly, then reading resumes
		while (true) {
			try {
				while (!m_bExitReadThread) {
					// Polls every 100 ms until the surface exists and a stream has been opened.
					if (!m_oRecordPlayView.m_bSurfaceCreated
							|| m_oGlobalInfo.m_oFileInputStream == null) {
						Log.i(TAG, "readFileThread->!m_oRecordPlayView.m_bStartPlay");
						Thread.sleep(100);
						continue;
					}

					// While storage is unusable it posts an error every 300 ms; the handler's
					// stopPlayFile sets the exit flag, and later messages find the state already
					// STOP and do nothing.
					if (!isSDCardUsable()) {
						Message msg = new Message();
						msg.what = MSG_SDCARD_ERROR;
						m_oHandler.sendMessage(msg);
						Thread.sleep(300);
						continue;
					}

					// read steam head data (40 bytes).
					if (!m_bStreamHeadRead) {
						// Length is whatever read returned, and it is passed as-is. m_bStreamHeadRead
						// is set before the -1 check, so an empty file goes straight to the data
						// branch, hits -1 again and ends through the drain path.
						length = m_oGlobalInfo.m_oFileInputStream.read(buffer,
								0, 40);
						m_bStreamHeadRead = true;
						if (length == -1) {
							Log.i(TAG, "FileRead to the file end for head!");
							continue;
						}
						// Header bytes go to the engine for the fixed view number; if it is
						// rejected, the thread ends without posting anything.
						if (!m_oPlaySDKEngine.openMediaStreamEx(
								m_oRecordPlayView.m_iSurfaceViewNo,
								0, buffer, length, 1)) {
							Log.e(TAG, "Input HeadData erro...");
							return;
						}
						// If the engine will not start, the player is stopped and the thread ends.
						if (!m_oPlaySDKEngine
								.startPlayer(m_oRecordPlayView.m_iSurfaceViewNo)) {
							m_oPlaySDKEngine
									.stopPlayer(m_oRecordPlayView.m_iSurfaceViewNo);
							Log.e(TAG, "m_oPlaySDKEngine startPlayer failed!");
							return;
						}
					}
					// read steam data
					else {
						// bReadFinished is local, so each new reader thread starts reading from
						// scratch.
						if (!bReadFinished) {
							if ((length = m_oGlobalInfo.m_oFileInputStream.read(
									buffer, 0, MAX_BUFF_LEN)) == -1) {
								bReadFinished = true;
								continue;
							}
							// A full read gives 1024, and a short read near the end gives less; a
							// zero length falls to the else branch and is retried after 5 ms.
							if (length > 0 && length <= MAX_BUFF_LEN) {
								// The same chunk is offered every 40 ms until inputMediaData
								// accepts it or stopping is requested.
								while (!m_bExitReadThread
										&& !m_oPlaySDKEngine.inputMediaData(
												m_oRecordPlayView.m_iSurfaceViewNo,
												1, buffer, length)) {
									Thread.sleep(40);
								}
							} else {
								Log.i(TAG, "readFileThread->read err!");
								Thread.sleep(5);
								continue;
							}
						} else {
							// Wating for the File data finish.
							int remainBytes = m_oPlaySDKEngine
									.getBufferRemainSize(m_oRecordPlayView.m_iSurfaceViewNo);

							if (remainBytes == 0) {
								Message msg = new Message();
								msg.what = MSG_READFILE_FINISHED;
								m_oHandler.sendMessage(msg);
								return;
							}
							Thread.sleep(50);
						}
					}
				}
				Log.i(TAG, "readFileThread->Exit readFileThread!");
				return;
			} catch (IOException err) {
				Log.e(TAG, "readFileThread->IOException! err:" + err.toString());
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (InterruptedException err) {
				Log.e(TAG,
						"readFileThread->InterruptedException exit! err:"
								+ err.toString());
				return;
			} catch (Exception err) {
				Log.e(TAG, "readFileThread->Exception exit! err:" + err.toString());
				return;
			}
		}
	}

	private void closeFile() {
		try {
			// The field is set to null after closing, so the reader waits instead of reading, and
			// a second call skips the close.
			if (m_oGlobalInfo.m_oFileInputStream != null) {
				m_oGlobalInfo.m_oFileInputStream.close();
				m_oGlobalInfo.m_oFileInputStream = null;
			}
		} catch (IOException e) {
			Log.e(TAG, "closeFile-> close file handle is failed!");
		}
	}

	/**
	 * 播放处理线程消息
	 */
	private static final int MSG_READFILE_FINISHED = 0x04;
	private static final int MSG_SDCARD_ERROR = 0x03;
	/**
	 * Created during activity construction on the main thread, so handleMessage, and the
	 * stopPlayFile calls it makes, run on the UI thread.
	 */
	private Handler m_oHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 播放结束处理
			case MSG_READFILE_FINISHED: {
				stopPlayFile();
				break;
			}

			// SD卡不存在处理
			case MSG_SDCARD_ERROR: {
				Log.i(TAG, "No sd card!");
				stopPlayFile();
				break;
			}
			}
		}
	};

	/**
	 * 设置播放截图按钮不可用
	 */
	private void setCtrlButDisable() {
		// Greys out and disables both buttons; startPlayFile and resumePlay change the images of
		// the buttons but do not re-enable the play button.
		m_oRecordPlayCtrl.setImageDrawable(getResources().getDrawable(
				R.drawable.image_play_btndis));
		m_oRecordDelete.setImageDrawable(getResources().getDrawable(
				R.drawable.image_delete_btndis));
		m_oRecordPlayCtrl.setEnabled(false);
		m_oRecordDelete.setEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent me) {
		// Touches that the buttons do not consume reach the activity here and are passed to the
		// gesture detector.
		return m_oGestureDetector.onTouchEvent(me);
	}

	/**
	 * Returning true for the down event lets the activity go on receiving the gesture, so the tap
	 * is reported through onSingleTapUp.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return true;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {

		// Each tap flips the two buttons between visible and invisible; the flag starts false, so
		// the first tap makes them visible.
		if (m_bImgButVisible) {
			m_oRecordPlayCtrl.setVisibility(View.INVISIBLE);
			m_oRecordDelete.setVisibility(View.INVISIBLE);
			m_bImgButVisible = false;
		} else {
			m_oRecordPlayCtrl.setVisibility(View.VISIBLE);
			m_oRecordDelete.setVisibility(View.VISIBLE);
			m_bImgButVisible = true;
		}

		return true;
	}

	/**
	 * Check SD Card is valid or not
	 * 
	 * @return
	 */
	private boolean isSDCardUsable() {
		boolean isCanUsed = false;

		// A checking or no-filesystem state counts as unusable, as do removed, unmounted and
		// shared states; any other state, such as mounted or read-only mounted, counts as usable.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_CHECKING)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_NOFS)) {
			Log.e(TAG, "SD Card is checking");
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTED)) {
			Log.e(TAG, "There is no SD card");
		}

		else if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_SHARED)) {
			isCanUsed = true;
		}

		return isCanUsed;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back stops playback, selects the "Video" tab, starts ImageTabActivity and finishes this
		// activity. True is returned for every key code, so no key reaches the default handling.
		case KeyEvent.KEYCODE_BACK:
			stopPlayFile();
			ImageTabActivity.mCurrentTab = "Video";
			Intent intent_To = new Intent();
			intent_To.setClass(VideoPlayActivity.this, ImageTabActivity.class);
			startActivity(intent_To);
			VideoPlayActivity.this.finish();
		}
		return true;
	}

}
