/*
 * Drives a live-view screen with four video panes, shown either as a two-by-two grid or as one
 * pane filling the play area. One pane at a time holds focus, marked by a red frame, and the stop,
 * record, snapshot, audio, talk and PTZ buttons act on it through m_oCurrentPlayView. A stream
 * starts on a worker thread that logs in to the device, registers exception and data callbacks
 * with the network SDK engine and starts real play; the data callback maps the SDK handle to a
 * pane number and feeds header and data into the decoder cluster and, while recording, into the
 * pane's record file. Worker threads and SDK callbacks report back through numbered messages to
 * m_oHandler, which binds results to panes and redraws them on the main thread. PTZ arrows send a
 * start command on touch-down and a stop command on the click that follows release, and bookmarks
 * save the playing panes so a background task can later replay them into the same panes.
 */
package com.Ixmetia.i7_MVS.RealPlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.component.PreViewHorizontalScrollView;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkItemInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKLogedDevInfo;
import com.Ixmetia.i7_MVS.voicetalk.VoiceTalk;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_VIDEOEFFECT;
import com.hikvision.netsdk.RealPlayCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.VelsaRix.Player.PlayerCallBack;
import org.VelsaRix.Player.PlayerCluster;

/*
 *  主预览界面
 */

public class PlayViewActivity extends IVMSActivity implements PlayerCallBack.PlayerTakePicCB {
	// 控制模块
	private NetSDKEngine m_oNetSDKEngine = null; // SDK接口
	private PlayerCluster m_oPlaySDKEngine = null; // 解码库接口
	private DbEngine m_oDbEngine = null; // 数据库引擎
	private GlobalInfo m_oGlobalInfo = null; // 全局类
	private MyToast m_oToast = null; // Toast提示类接口

	// 消息及错误控制
	private int m_iCurrentErrNo = 0;

	// 视频界面控件
	private boolean m_bBrightViewVisibale = false;
	/**
	 * Activity-wide flags for the preset and brightness panels, not stored per pane.
	 * PresetCtrl_Listener refuses to open while brightness is open and BrightCtrl_Listener refuses
	 * while presets are open, so at most one of the two is visible at a time. portraitWidget reads
	 * both flags to bring the panels back after rotating from landscape, where the whole right
	 * panel is hidden.
	 */
	private boolean m_bPresetViewVisibale = false;
	private boolean mIsLandScape = false; // 标记屏幕是否旋转,默认false,竖屏
	/**
	 * Height of the play area and of the grid in portrait, set once in initViews to three quarters
	 * of the shorter screen side, so it does not change with rotation; a 720 x 1280 display gives
	 * 720*3/4 = 540. oneChannelToFourChannel uses it instead of the window height whenever
	 * mIsLandScape is false.
	 */
	private int mPlayViewLayoutPortraitHeight;

	// 控制标志
	private boolean m_bFloatOut = false;
	/**
	 * Set by the stop button just before the stop thread starts, and cleared when that thread
	 * dismisses its progress dialog or when updateActivity shows a channel name. While it is true
	 * a second stop press, the record, PTZ and talk buttons return early, and the audio button is
	 * forced to its off image.
	 */
	private boolean m_bStopStart = false;
	/**
	 * Guards the back key: once onKeyDown sets it, later back presses return without starting a
	 * second shutdown thread.
	 */
	private boolean m_bBackStart = false;
	/**
	 * True while one pane fills the play area, false while the grid shows all four.
	 * fourChannelToOneChannel sets it and oneChannelToFourChannel clears it; playViewChange reads
	 * it to pick between the two, and onConfigurationChanged, resetPlayView and updateBookPlayView
	 * read it to decide whether to relayout.
	 */
	private boolean m_bOnePlayView = false;
	/**
	 * True from the moment previewChannel accepts a request until realPlayThread ends in its
	 * finally block. While it is true, new channel requests, focus changes, the add images, the
	 * switch and stop buttons and the back key are refused, which keeps the shared request fields
	 * and m_oCurrentPlayView steady for the start in progress.
	 */
	private boolean m_bPlayThreadStart = false;
	/**
	 * Marks that the screen is being left on purpose: the add images and the switch button set it
	 * before opening the channel list, and the back key sets it before shutdown. onStop closes
	 * running recordings only when it is false, so recordings continue through a trip to the
	 * channel list; onResume clears it again.
	 */
	private boolean m_bComeOutActivity = false;
	
	/**
	 * Single video-effect structure shared by all panes. BrightCtrl_Listener fills it from the
	 * current pane's handle when the brightness panel opens, the seek bar writes iBrightValue as
	 * the user drags, and onStopTrackingTouch sends the whole structure back to the current pane.
	 */
	private NET_DVR_VIDEOEFFECT m_oVideoEfect = null;
	
	/**
	 * Pane that toolbar actions and the start/stop messages act on. initPlayerActivity points it
	 * at pane 1, and setPlayViewFocus and stopRealPlay reassign it. Messages 1 to 4 read it when
	 * they are handled, so whatever pane it points to at that moment receives the grey-out, the
	 * new stream's identity or the cleared channel name.
	 */
	private PlaySurfaceView m_oCurrentPlayView = null;
	
	private Context m_oContext;
	
	// 控件
	private RelativeLayout mNavigationbar; //导航栏
	/**
	 * These arrays and mPlayViewArray each hold four entries filled by findViews; index i belongs
	 * to the pane whose m_iPlayViewNo is i + 1, which is why pane numbers become indexes with a
	 * minus one throughout.
	 */
	private LinearLayout[] mItemContainLayout; //"分割面板+添加"控件根layout
	private PlaySurfaceView[] mPlayViewArray; //播放控件
	private ImageView[] mAddImageArray; //添加控件
	private LinearLayout[] mAddImageFrameArray; //添加控件容器
	private FrameLayout[] mPlayViewRedFrameArray; //分割面板中红色框, 指示Focus位置
	private LinearLayout[] mPlayViewFrameArray; //分割面板根layout
	
	private FrameLayout mPlayViewLayout; //中间部分的layout, 包含mPlayViewArray对象
	private ImageView m_oStopPlayerImg; //"返回"
	private ImageView m_oBookMarkImg; //"收藏"
	private ImageView mVoiceTalkImg; //"对讲"
	private ImageView m_oSnatShotImg; //"截图"
	private ImageView m_oRecordImg; //"录像"
	private ImageView m_oPTZCtrlImg; //"云台控制"
	private ImageView m_oAudioSwitchImg; //"声音"
	
	private LinearLayout mToolBarContain; //Toolbar根
	private PreViewHorizontalScrollView mToolbarLayout; //横向Scroller, 用来容纳其他所有控件
	private LinearLayout mToolBarContent; //根据屏幕方向修改背景用, 实际就是mToolbarLayout的外层背景
	private LinearLayout mControlDirectionLayout; //右侧上方控制面板根view
	private RelativeLayout mDirectionImageContainLayout; //右侧下方箭头根layout
	private LinearLayout mBrightAdjustLayout; //亮度调节面板根layout
	private LinearLayout mPresetLayout; //预设位面板根layout
	
	private LinearLayout mChannelNameLayout; //"通道名"	
	private TextView mChannelNameText; //"通道名文字"
	private LinearLayout mControlDirectionContainLayout; //"右侧控制面板总"
	private Button mSwitchChannelButton; //"添加"
	
	private EditText mBookmarkNameEdt;//添加到收藏界面, 输入的文本内容
	
	/**
	 * One progress dialog reference shared by starting (message 2), bookmark replay (message 13),
	 * stopping and leaving via back. Each show replaces the reference, and it is dismissed by
	 * messages 1, 3 and 14, by onPostExecute, stopThread and backThread, so a dismiss targets the
	 * dialog shown most recently.
	 */
	private ProgressDialog m_oRealPlayProDialog = null;

	/**
	 * Id that BookMark_Listener passes to showDialog; onCreateDialog builds the name-entry dialog
	 * for it.
	 */
	private final int DIALOG_BOOKMARK = 0; //收藏界面
	
	// PTZ控制
	private ImageView m_oPresetCtrlImg = null;		//右侧"设置预置位"
	private ImageView m_oBrightCtrlImg = null;		//右侧"亮度调节"
	private ImageView m_oPTZ_ZoomInImg = null;		//"方向箭头右侧放大"
	private ImageView m_oPTZ_ZoomOutImg = null;	//"方向箭头右侧缩小"
	private ImageView m_oPTZ_UpImg = null;			//"方向箭头上"
	private ImageView m_oPTZ_DownImg = null;		//"方向箭头下"
	private ImageView m_oPTZ_LeftImg = null;		//"方向箭头左"
	private ImageView m_oPTZ_RightImg = null;		//"方向箭头右"
	
	private EditText mPresetInputEdit = null;		//右侧"预设位输入"
	private Button mPresetGetButton = null;		//右侧"预设位获取"
	private Button mPresetSetButton = null;		//右侧"预设位设置"
	
	// 亮度
	private SeekBar mBrightSetSeekBar;//右侧"亮度调节seekbar"
	/**
	 * Last brightness level picked on the seek bar, computed as progress / 10 with integer
	 * division and also copied into m_oVideoEfect.iBrightValue.
	 */
	private int m_iPosition = 0;
	
	private ByteBuffer m_oTempleBuff = null;

	/* UI取值 */
	/* 主预览窗口相关 */
	private int m_iWindowWidth = 0; // 窗口宽度
	private int m_iWindowHeight = 0; // 窗口高度
	private int m_iVideoDisHeight = 0; // 显示视频的高度
	
	/* 预览相关 */
	private long m_lDeviceID = -1; // 设备ID
	/**
	 * Together with m_lDeviceID, m_iChannelNo, m_sChannelName and m_iStreamType this holds the
	 * request previewChannel copied from the result intent. realPlayThread passes the values to
	 * startRealPlay on its worker thread, and message 3 copies them into the current pane once the
	 * stream has started; m_bPlayThreadStart keeps a new request from overwriting them during a
	 * start.
	 */
	private String m_sDeviceName = null; // 设备名
	private int m_iChannelNo = -1; // 通道号
	private String m_sChannelName = null; // 通道名
	private int m_iStreamType = 1; // 码流类型
	/**
	 * Handle returned by the network engine's StartRealPlay; a negative value means the start
	 * failed. startRealPlay and the bookmark task both write it, and message 3 copies it into the
	 * current pane as m_iNetSDKPlayID, which getPlayID later matches against the data callback's
	 * handle.
	 */
	private int m_iPlayID = -1; // Net Play ID
	
	/* 多线程用户变量 */
	private Thread m_realPlayThread = null;  //预览线程
	
	// 旋转拖动
	private boolean m_bPTZUpStart = false;
	/**
	 * One flag per PTZ direction and zoom, set when a touch-down launches the thread that sends
	 * the start command and cleared once that command returns or throws. A set flag stops a second
	 * start thread for the same direction, and while any of them is set the stop button and the
	 * back key do nothing.
	 */
	private boolean m_bPTZDownStart = false;
	private boolean m_bPTZLeftStart = false;
	private boolean m_bPTZRightStart = false;
	private boolean m_bPTZZoomInStart = false;
	private boolean m_bPTZZoomOutStart = false;
	
	/**
	 * Voice talk engine created in initActivity and handed the network engine there; one instance
	 * serves all panes, and each pane's mBoolInterComStatus records which pane started the current
	 * talk.
	 */
	private VoiceTalk mVoiceTalk;
	
	private KeyguardManager.KeyguardLock mLock = null; // disabled while resumed, reenabled on pause
	
	/**
	 * Bound to the main looper, so stopVoiceTalk can post button and toast updates when it is
	 * reached from the SDK exception callback thread or the bookmark task's background thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()); //用于更新ENG过来的异常及错误的用户显示
	
	/**
	 * Column count of the grid; oneChannelToFourChannel divides the width by it but fixes the row
	 * count at two through i / 2 and the height / 2.
	 */
	private final static int MAX_COLUMN = 2;
	
	/* Debug参数 */
	// Log 调试
	private final String TAG = "PlayViewActivity";
	
	
	/**
	 * Order matters here: the window size is read before initActivity because initViews derives
	 * the portrait play height from it, initActivity finds the engines and views before
	 * initPlayerActivity numbers the panes, listeners go onto views that now exist, and the
	 * navigation bar is fetched before changeOrientation shows or hides it. Either init failure
	 * finishes the activity before any listener is attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playviewactivity);
		
		
		setTitle(getString(R.string.realplay_title));
		m_oContext = this;
		
		upDateWindowSize();

		if (!initActivity()) {
			Log.e(TAG, "initActivity is failed");
			finish();
			return;
		}

		if (!initPlayerActivity()) {
			Log.e(TAG, "initPlayerActivity is failed!");
			finish();
			return;
		}
	
		
		setListensers();
		mNavigationbar = getNavigationBar();
		setToolbarVisible();
		mIsLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE; //判断主屏幕方向,调整各控件属性
		changeOrientation(); 
		
		// Lays out the grid last, after changeOrientation has set mIsLandScape and the window size
		// the grid depends on; this also closes the PTZ panel through comeOutPTZ.
		oneChannelToFourChannel();
	}
	/**
	 * Stores the display size as seen now; on rotation width and height swap, so changeOrientation
	 * calls this again before anything is laid out anew.
	 */
	private void upDateWindowSize() { //将宽高保存起来, 旋转时用到.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		mWindowWidth = display.getWidth();
		mWindowHegiht = display.getHeight();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		// Detaches the reference that initActivity placed in the global info; m_oGlobalInfo can
		// still be null here when getGlobalObject failed and onCreate finished early.
		if (this.m_oGlobalInfo != null)
			this.m_oGlobalInfo.m_oPlayViewActivity = null;
		Log.i(TAG, "++++++++++++++++++onDestroy! 1++++++++++++++++++++++++");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// If the global info marks the SD card unusable, message 10 runs on the main thread and
		// stops every pane that is recording, closing its file.
		if (!this.m_oGlobalInfo.m_bSDUseable) {
			Message msg = new Message();
			msg.what = 10;
			m_oHandler.sendMessage(msg);
		}
		
		Log.i(TAG, "++++++++++++++++++onStart!++++++++++++++++++++++++");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the screen for anything other than the channel list or back stops each running
		// recording: the flag is cleared before the file is closed so processRealData stops
		// writing, and a toast is shown for every pane that was recording.
		for (int i = 0; i < 4; i++) {
			if (this.mPlayViewArray[i].m_bRecordStartStatus && !this.m_bComeOutActivity) {
				this.mPlayViewArray[i].m_bRecordStartStatus = false;
				this.mPlayViewArray[i].closeRecordFile();
				m_oRecordImg.setSelected(false);
				m_oToast.show(getString(R.string.recordstop_title), 1000);
			}
		}

		Log.i(TAG, "------------------onStop!-------------------------");
	}

	@Override
	protected void onResume() {
		long starttime = System.currentTimeMillis();
		super.onResume();
		// A new keyguard lock is taken on each resume; onPause re-enables the one stored in mLock.
		unlockScreen();

		// Each resume registers all four panes with the decoder again under their pane numbers;
		// the boolean result is not checked here.
		setPlayerView();
		
		this.m_bComeOutActivity = false;

		long dur = System.currentTimeMillis() - starttime;
		Log.e(TAG, "onResume during time: " + dur);

		Log.i(TAG, "++++++++++++++++++onResume!+++++++++++++++++++++++");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mLock is assigned by unlockScreen in onResume, which the lifecycle runs before onPause.
		mLock.reenableKeyguard();
	
		Log.i(TAG, "-------------------onPause!------------------------");
	}

	/**
	 * Builds the bookmark naming dialog for DIALOG_BOOKMARK; any other id yields null. On OK the
	 * name is trimmed and must be non-empty, contain none of * ? : < > | / \ " ' %, differ from
	 * every saved bookmark name and find fewer than 32 bookmarks saved; only then is message 12
	 * sent, whose handler collects the panes playing at that time. Each failed check shows its own
	 * toast and leaves the list unchanged.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_BOOKMARK:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.bookmark, null);
			this.mBookmarkNameEdt = (EditText) textEntryView.findViewById(R.id.bookmarkNameEdt);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.BM_InputName) //收藏当前播放的视图
					.setView(textEntryView).setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {//添加收藏
									if (PlayViewActivity.this.m_oDbEngine != null && PlayViewActivity.this.m_oGlobalInfo != null && PlayViewActivity.this.m_oGlobalInfo.mBookMarkInfoList != null) {
										String tempBMName = PlayViewActivity.this.mBookmarkNameEdt.getText().toString().trim();
										if (!tempBMName.equals("")) {
											if ((tempBMName.indexOf("*") < 0) && (tempBMName.indexOf("?") < 0)
													&& (tempBMName.indexOf(":") < 0) && (tempBMName.indexOf("<") < 0)
													&& (tempBMName.indexOf(">") < 0) && (tempBMName.indexOf("|") < 0)
													&& (tempBMName.indexOf("/") < 0) && (tempBMName.indexOf("\\") < 0)
													&& (tempBMName.indexOf("\"") < 0) && (tempBMName.indexOf("'") < 0)
													&& (tempBMName.indexOf("%") < 0)) {

												HKBookMarkInfo tempBM;
												for (int i = 0; i < PlayViewActivity.this.m_oGlobalInfo.mBookMarkInfoList.size(); i++) {
													tempBM = PlayViewActivity.this.m_oGlobalInfo.mBookMarkInfoList.get(i);
													Log.e(TAG, "tempBMName: " + tempBM.getBookMarkName() + "tempBMName: " + tempBMName);
													// Names are compared with equals, so the check is
													// exact and case-sensitive: "Hall" and "hall" count
													// as two different bookmarks.
													if (tempBM.getBookMarkName().equals(tempBMName)) {
														PlayViewActivity.this.m_oToast.show(PlayViewActivity.this.getString(R.string.BM_Exist), 2000);
														return;
													}
												}
												// Thirty-two bookmarks is the ceiling: with 31 saved
												// a new one is accepted, with 32 the limit toast is
												// shown instead.
												if (PlayViewActivity.this.m_oGlobalInfo.mBookMarkInfoList.size() >= 32) { //收藏数量上限
													PlayViewActivity.this.m_oToast.show(PlayViewActivity.this.getString(R.string.BM_Maxinum), 2000);
												} else {
													Bundle tempB = new Bundle();
													tempB.putString("BookMarkName", tempBMName);
													PlayViewActivity.this.sendMessage(12, tempB); //添加收藏
												}
											} else {
												PlayViewActivity.this.m_oToast.show(PlayViewActivity.this
														.getString(R.string.BM_NameIllegal), 2000);
											}
										} else {
											PlayViewActivity.this.m_oToast.show(PlayViewActivity.this.getString(R.string.BM_NameIsNullErr),
													2000);
										}
									} else {
										PlayViewActivity.this.m_oToast.show(PlayViewActivity.this.getString(R.string.BM_AddFailed), 2000);
									}
								}
							}).setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).create();

			break;
		default:
			break;
		}
		return dialog;
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 1 is handled, and the Type extra picks the path: 0 replays a saved
		// bookmark, 1 and 2 both start one channel. The request code is not read, so a pick made
		// from any add image or from the switch button lands in the current pane, which an
		// add-image click has just focused.
		if (1 == resultCode) {
			switch (data.getExtras().getInt("Type")) {
			case 0://预览收藏
				preViewBookMark(data);
				break;
			case 1://预览分组
				previewMYGroup(data);
				break;
			case 2://预览单个设备
				previewChannel(data);
				break;
			default:

				break;
			}
		}
	}

	/**
	 * Disables the keyguard while previewing so video shows over the lock screen; onPause
	 * reenables it.
	 */
	private void unlockScreen() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		mLock = mKeyguardManager.newKeyguardLock("VideoPlayActivity");
		mLock.disableKeyguard();
	}

	/**
	 * getGlobalObject must succeed first, because VoiceTalk is handed the network engine and the
	 * decoder is given this activity as its picture listener, whose onPicData then receives
	 * snapshot data. findViews must run before initViews, which hides the PTZ, brightness and
	 * preset panels and computes the portrait height.
	 */
	private boolean initActivity() {
		if (!getGlobalObject()) {
			Log.e(TAG, "getGlobalObject is failed!");
			return false;
		}

		m_oGlobalInfo.m_oPlayViewActivity = this;

		m_oVideoEfect = new NET_DVR_VIDEOEFFECT(); //视频效果参数
		mVoiceTalk = new VoiceTalk();
		mVoiceTalk.setNetSDKEngine(m_oNetSDKEngine);
		
		findViews();
		initViews();
	
		this.m_oPlaySDKEngine.setPicListener(this);

		return true;
	}

	/**
	 * Releases every pane at shutdown: talk is stopped first, then each pane is stopped through
	 * stopRealPlay, released and cleared of its intercom flag. stopRealPlay repoints
	 * m_oCurrentPlayView at the pane it stops, so the loop leaves pane 4 as the current pane. Runs
	 * on the back-key thread.
	 */
	private void cleanupActivity() {
		
		if( mVoiceTalk.isTalking() ) {
			mVoiceTalk.stopVoiceTalk();
		}
		
		
		for (int i = 0; i < 4; i++) {
			if (this.mPlayViewArray[i] != null) {
				stopRealPlay(mPlayViewArray[i]);
				this.mPlayViewArray[i].realse();
				this.mPlayViewArray[i].mBoolInterComStatus = false;
			}
		}
	}
	
	/**
	 * Pulls the database, network, decoder, global info and toast objects from the application
	 * object; the fields are assigned even when one is missing, but the result is true only when
	 * all five are non-null.
	 */
	private boolean getGlobalObject() {
		GlobalObjectApp globalobject = (GlobalObjectApp) getApplicationContext();
		this.m_oDbEngine = globalobject.getDbEngine();
		this.m_oNetSDKEngine = globalobject.getNetSDKEngine();
		this.m_oPlaySDKEngine = globalobject.getPlaySDKEngine();
		this.m_oGlobalInfo = globalobject.getHKGlobalInfo();
		this.m_oToast = globalobject.getMyToast();	
		return (this.m_oDbEngine != null) && (this.m_oNetSDKEngine != null) && (this.m_oPlaySDKEngine != null)
				&& (this.m_oGlobalInfo != null) && (this.m_oToast != null);
	}

	/**
	 * The four item layers reuse one sub-layout, so the same ids appear in each; looking them up
	 * inside mItemContainLayout[i] rather than on the activity keeps each pane's frame, surface
	 * and add image apart. Returns true in every case.
	 */
	private boolean findViews() {
		/* 从Layout中提取控件 Layout容器 */
		RelativeLayout[] mItemLayerArray = new RelativeLayout[4]; //定义分割面板+添加按钮根Layout
		mItemLayerArray[0] = (RelativeLayout) findViewById(R.id.first_item_layer);
		mItemLayerArray[1] = (RelativeLayout) findViewById(R.id.second_item_layer);
		mItemLayerArray[2] = (RelativeLayout) findViewById(R.id.third_item_layer);
		mItemLayerArray[3] = (RelativeLayout) findViewById(R.id.fourth_item_layer);
		
		mItemContainLayout = new LinearLayout[4];
		for (int i = 0; i < 4; i++) {
			mItemContainLayout[i] = (LinearLayout)mItemLayerArray[i].findViewById(R.id.one_item_frame);
		}
		
		mPlayViewArray = new PlaySurfaceView[4]; //定义播放控件
		mAddImageArray = new ImageView[4]; //定义添加按钮
		mAddImageFrameArray = new LinearLayout[4]; //定义添加按钮子项layout
		mPlayViewFrameArray = new LinearLayout[4]; //定义分割面板
		mPlayViewRedFrameArray = new FrameLayout[4]; //定义分割面板中红色框
		
		mPlayViewLayout = (FrameLayout) findViewById(R.id.playview); //定义分割面板
		
		for (int i = 0; i < mItemContainLayout.length; i++) {
			mPlayViewRedFrameArray[i] = (FrameLayout)mItemContainLayout[i].findViewById(R.id.red_frame);
			mPlayViewFrameArray[i] = (LinearLayout)mItemContainLayout[i].findViewById(R.id.play_view_frame);
			mPlayViewArray[i] = (PlaySurfaceView)mItemContainLayout[i].findViewById(R.id.play_view);
			// Each pane starts filled with the dark grey rgb(66, 66, 66) that the code also uses
			// for an idle or reset pane.
			mPlayViewArray[i].flashSurfaceView(Color.rgb(66, 66, 66));
			mAddImageFrameArray[i] = (LinearLayout)mItemContainLayout[i].findViewById(R.id.add_img_frame);
			mAddImageArray[i] = (ImageView)mItemContainLayout[i].findViewById(R.id.img_switch);
		}
		
		mToolBarContain = (LinearLayout) findViewById(R.id.toolbar_contain_layout); 
		mToolbarLayout = (PreViewHorizontalScrollView) findViewById(R.id.horizontalscrollview);
		mToolBarContent = (LinearLayout) findViewById(R.id.toolbar_content);
		m_oStopPlayerImg = (ImageView) findViewById(R.id.img_StopPlay);
		m_oBookMarkImg = (ImageView) findViewById(R.id.img_BookMark);
		mVoiceTalkImg = (ImageView) findViewById(R.id.img_intercom);
		m_oSnatShotImg = (ImageView) findViewById(R.id.img_SnatShot);
		m_oRecordImg = (ImageView) findViewById(R.id.img_Record);
		m_oPTZCtrlImg = (ImageView) findViewById(R.id.img_PTZCtl);
		m_oAudioSwitchImg = (ImageView) findViewById(R.id.img_AudioSwtich);
		
		mChannelNameLayout = (LinearLayout) findViewById(R.id.tex_ChanNameDisplay_layout);//"通道名"	
		mChannelNameText = (TextView) findViewById(R.id.tex_ChanNameDisplay);
		
		mControlDirectionContainLayout = (LinearLayout) findViewById(R.id.control_direction_layout_contain);
		mControlDirectionLayout = (LinearLayout) findViewById(R.id.control_direction);
		mSwitchChannelButton = (Button) findViewById(R.id.img_SwitchChannel);
		m_oPresetCtrlImg = (ImageView) findViewById(R.id.img_PresetCtrl);
		m_oBrightCtrlImg = (ImageView) findViewById(R.id.img_BrightCtrl);
		m_oPTZ_ZoomInImg = (ImageView) findViewById(R.id.img_ZoomIn);
		m_oPTZ_ZoomOutImg = (ImageView) findViewById(R.id.img_ZoomOut);
		
		mDirectionImageContainLayout= (RelativeLayout) findViewById(R.id.direction_image_contain_layout);
		m_oPTZ_UpImg = (ImageView) findViewById(R.id.img_PTZ_Up);
		m_oPTZ_DownImg = (ImageView) findViewById(R.id.img_PTZ_Down);
		m_oPTZ_LeftImg = (ImageView) findViewById(R.id.img_PTZ_Left);
		m_oPTZ_RightImg = (ImageView) findViewById(R.id.img_PTZ_Right);
		
		mBrightAdjustLayout = (LinearLayout) findViewById(R.id.bright_adjust); //亮度调节面板
		mBrightSetSeekBar = (SeekBar) findViewById(R.id.sek_BrightSet);
		
		mPresetLayout = (LinearLayout) findViewById(R.id.preset);
		mPresetInputEdit = (EditText) findViewById(R.id.edt_PresetInput);
		mPresetGetButton = (Button) findViewById(R.id.imgBtn_Preset_get);
		mPresetSetButton = (Button) findViewById(R.id.imgBtn_Preset_set);

		return true;
	}
	/**
	 * Raw display width and height, refreshed by upDateWindowSize at creation and on each
	 * orientation change; the grid sizes, the portrait toolbar width cap and the 320 x 480 special
	 * case read them.
	 */
	private int mWindowWidth, mWindowHegiht; //保存窗口的宽高
	/**
	 * Hides the PTZ direction, arrow, brightness and preset panels so the screen opens without PTZ
	 * controls, then sets the portrait play height to three quarters of the shorter side: 480 x
	 * 800 gives 480*3/4 = 360, and the same display read in landscape as 800 x 480 also gives 360.
	 */
	private void initViews(){

		mControlDirectionLayout.setVisibility(View.GONE);
		mDirectionImageContainLayout.setVisibility(View.GONE);
		mBrightAdjustLayout.setVisibility(View.GONE);
		mPresetLayout.setVisibility(View.GONE);
		
		if (mWindowWidth<mWindowHegiht){
			mPlayViewLayoutPortraitHeight = mWindowWidth*3/4; //竖屏播放区域高度为短边的3/4
		}
		else {
			mPlayViewLayoutPortraitHeight = mWindowHegiht*3/4;
		}
	}
	
	
	
	/**
	 * Gives the panes their numbers 1 to 4, which the decoder and every message use, shares the
	 * network engine and the clamped PTZ speed with each, and links each pane to its red frame so
	 * focus changes can recolour it. Pane 1 starts focused with a red frame.
	 */
	private boolean initPlayerActivity() {
		for (int i = 0; i < 4; i++) {
			this.mPlayViewArray[i].m_iPlayViewNo = i + 1; 
			this.mPlayViewArray[i].m_oNetSDKEngine = this.m_oNetSDKEngine;
			this.mPlayViewArray[i].m_iPTZSpeed = getPTZCtlSpeed();
			this.mPlayViewArray[i].m_bPlayViewStatus = false;
		}

		for (int i = 0; i < this.mPlayViewArray.length; i++) { 
			this.mPlayViewArray[i].mPlayViewItemRedBGLayout = mPlayViewRedFrameArray[i];
		}
		
		m_oCurrentPlayView = this.mPlayViewArray[0];
		mPlayViewArray[0].m_bGetFocus = true;
		this.mPlayViewRedFrameArray[0].setBackgroundColor(Color.RED);
		return true;
	}

	/**
	 * Registers every pane with the decoder under its number; it stops at the first failure,
	 * leaving later panes unregistered, and returns false in that case.
	 */
	private boolean setPlayerView() {
		boolean result = false;
		for (int i = 0; i < 4; i++) {
			if (!this.m_oPlaySDKEngine.setPlayviewTag(this.mPlayViewArray[i], this.mPlayViewArray[i].m_iPlayViewNo)) {
				Log.e(TAG, "m_oPlaySDKEngine SetPlayView is failed!!");
				return result;
			}
		}

		result = true;
		return result;
	}

	/**
	 * Each pane's gesture detector gets its own listener so the listener knows its pane number.
	 * The arrow and zoom images get two listeners each: the touch listener starts movement on
	 * press and the click listener stops it on release.
	 */
	private void setListensers() {
		this.mPlayViewArray[0].getGestureDetector().setOnDoubleTapListener(
				this.mPlayViewGestureDector0);
		this.mPlayViewArray[1].getGestureDetector().setOnDoubleTapListener(
				this.mPlayViewGestureDector1);
		this.mPlayViewArray[2].getGestureDetector().setOnDoubleTapListener(
				this.mPlayViewGestureDector2);
		this.mPlayViewArray[3].getGestureDetector().setOnDoubleTapListener(
				this.mPlayViewGestureDector3);

		this.m_oStopPlayerImg.setOnClickListener(this.StopPlayer_Listener);
		this.m_oBookMarkImg.setOnClickListener(this.BookMark_Listener);
		this.m_oSnatShotImg.setOnClickListener(this.SnatShot_Listener);
		this.mVoiceTalkImg.setOnClickListener(this.mVoiceTalk_Listener);
		this.m_oRecordImg.setOnClickListener(this.Record_Listener);
		this.m_oPTZCtrlImg.setOnClickListener(this.PTZCtrl_Listener);
		this.m_oAudioSwitchImg.setOnClickListener(this.AudioSwitch_Listener);
		this.mSwitchChannelButton.setOnClickListener(this.SwitchChan_Listener);

		for (int i = 0; i < this.mAddImageArray.length; i++) {
			this.mAddImageArray[i].setOnClickListener(this.mSwitchChannelAddImageListener);
		}
		
		this.m_oPresetCtrlImg.setOnClickListener(this.PresetCtrl_Listener);
		this.m_oBrightCtrlImg.setOnClickListener(this.BrightCtrl_Listener);
		this.m_oPTZ_UpImg.setOnClickListener(this.PTZ_Up_Listener);
		this.m_oPTZ_DownImg.setOnClickListener(this.PTZ_Down_Listener);
		this.m_oPTZ_LeftImg.setOnClickListener(this.PTZ_Left_Listener);
		this.m_oPTZ_RightImg.setOnClickListener(this.PTZ_Right_Listener);
		this.m_oPTZ_ZoomInImg.setOnClickListener(this.PTZ_ZoomIn_Listener);
		this.m_oPTZ_ZoomOutImg.setOnClickListener(this.PTZ_ZoomOut_Listener);
		this.mPresetGetButton.setOnClickListener(this.PresetGet_Listener);
		this.mPresetSetButton.setOnClickListener(this.PresetSet_Listener);
		this.m_oPTZ_UpImg.setOnTouchListener(this.PTZ_Up_TouchListener);
		this.m_oPTZ_DownImg.setOnTouchListener(this.PTZ_Down_TouchListener);
		this.m_oPTZ_LeftImg.setOnTouchListener(this.PTZ_Left_TouchListener);
		this.m_oPTZ_RightImg.setOnTouchListener(this.PTZ_Right_TouchListener);
		this.m_oPTZ_ZoomInImg.setOnTouchListener(this.PTZ_ZoomIn_TouchListener);
		this.m_oPTZ_ZoomOutImg.setOnTouchListener(this.PTZ_ZoomOut_TouchListener);
		this.mBrightSetSeekBar.setOnSeekBarChangeListener(this.SeekBarChange_Listener);	
	}

	/* PTZ控制指令 */
	private View.OnClickListener PTZ_Up_Listener = new View.OnClickListener() {
		// A click is delivered after the finger lifts, so this sends the tilt-up stop command; the
		// network call runs on a new thread to keep it off the UI thread.
		public void onClick(View v) {
			Thread PTZ_Up_StopThread = new Thread(null, new Runnable() {
				public void run() {
					try {
						PTZUpStopThread();
					} catch (Exception err) {
						Log.e(TAG, "ERR:" + err.toString());
					}
				}
			}, "PTZ_Up_StopThread");
			if (PTZ_Up_StopThread != null) {
				PTZ_Up_StopThread.start();
			}
		}
	};

	/**
	 * Same as the up listener, stopping downward tilt on release.
	 */
	private View.OnClickListener PTZ_Down_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Thread PTZ_Down_StopThread = new Thread(null, new Runnable() {
				public void run() {
					try {
						PTZDownStopThread();
					} catch (Exception err) {
						Log.e(TAG, "ERR:" + err.toString());
					}
				}
			}, "PTZ_Down_StopThread");
			if (PTZ_Down_StopThread != null) {
				PTZ_Down_StopThread.start();
			}
		}
	};

	/**
	 * Same as the up listener, stopping the pan to the left on release.
	 */
	private View.OnClickListener PTZ_Left_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Thread PTZ_Left_StopThread = new Thread(null, new Runnable() {
				public void run() {
					try {
						PTZLeftStopThread();
					} catch (Exception err) {
						Log.e(TAG, "ERR:" + err.toString());
					}
				}
			}, "PTZ_Left_StopThread");
			if (PTZ_Left_StopThread != null) {
				PTZ_Left_StopThread.start();
			}
		}
	};

	/**
	 * Same as the up listener, stopping the pan to the right on release.
	 */
	private View.OnClickListener PTZ_Right_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Thread PTZ_Right_StopThread = new Thread(null, new Runnable() {
				public void run() {
					try {
						PTZRightStopThread();
					} catch (Exception err) {
						Log.e(TAG, "ERR:" + err.toString());
					}
				}
			}, "PTZ_Right_StopThread");
			if (PTZ_Right_StopThread != null) {
				PTZ_Right_StopThread.start();
			}
		}
	};

	/**
	 * Stops zooming in on release from a worker thread, like the arrows.
	 */
	private View.OnClickListener PTZ_ZoomIn_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Thread PTZ_ZoomIn_StopThread = new Thread(null, new Runnable() {
				public void run() {
					try {
						PTZZoomInStopThread();
					} catch (Exception err) {
						Log.e(TAG, "ERR:" + err.toString());
					}
				}
			}, "PTZ_ZoomIn_StopThread");
			if (PTZ_ZoomIn_StopThread != null) {
				PTZ_ZoomIn_StopThread.start();
			}

			m_oPTZ_ZoomInImg.setImageDrawable( getResources().getDrawable( R.drawable.playview_zoomin ) ); //恢复Zoom in按钮的原始图片
		}
	};

	private View.OnClickListener PTZ_ZoomOut_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Thread PTZ_ZoomOut_StopThread = new Thread(null, new Runnable() {
				public void run() {
					try {
						PTZZoomOutStopThread();
					} catch (Exception err) {
						Log.e(TAG, "ERR:" + err.toString());
					}
				}
			}, "PTZ_ZoomOut_StopThread");
			if (PTZ_ZoomOut_StopThread != null) {
				PTZ_ZoomOut_StopThread.start();
			}
			m_oPTZ_ZoomOutImg.setImageDrawable( getResources().getDrawable( R.drawable.playview_zoomout ) ); //恢复Zoom out按钮的原始图片
		}
	};

	/**
	 * On press, starts tilting up if the PTZ panel is open for the current pane and no up-start is
	 * still pending; PTZUPThread clears the flag once the command returns. Returning false leaves
	 * the event unconsumed, so the view still raises its click on release and PTZ_Up_Listener
	 * sends the stop command.
	 */
	private View.OnTouchListener PTZ_Up_TouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					if (!m_oCurrentPlayView.m_bPTZViewVisibale) {
						Log.d(TAG, "It is not in  PTZCtrlActivity!");
						return false;
					}
					if (!m_bPTZUpStart) {
						Thread PTZ_Up_Thread = new Thread(null, new Runnable() {
							public void run() {
								try {
									Thread.sleep(1);
									PTZUPThread();
								} catch (Exception err) {
									Log.e(TAG, "ERR:" + err.toString());
									m_bPTZUpStart = false;
								}
							}
						}, "PTZ_Up_Thread");
						if (PTZ_Up_Thread != null) {
							PTZ_Up_Thread.start();
							m_bPTZUpStart = true;
						}
					}
				} catch (Exception err) {
					Log.e(TAG, "SetQosBest error: " + err.toString());
				}
				break;

			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Same press handling as tilt-up, for downward tilt.
	 */
	private View.OnTouchListener PTZ_Down_TouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					if (!m_oCurrentPlayView.m_bPTZViewVisibale) {
						Log.d(TAG, "It is not in  PTZCtrlActivity!");
						return false;
					}
					if (!m_bPTZDownStart) {
						Thread PTZ_Down_Thread = new Thread(null, new Runnable() {
							public void run() {
								try {
									Thread.sleep(1);
									PTZDownThread();
								} catch (Exception err) {
									Log.e(TAG, "ERR:" + err.toString());
									m_bPTZDownStart = false;
								}
							}
						}, "PTZ_Down_Thread");
						if (PTZ_Down_Thread != null) {
							PTZ_Down_Thread.start();
							m_bPTZDownStart = true;
						}
					}
				} catch (Exception err) {
					Log.e(TAG, "SetQosBest error: " + err.toString());
				}
				break;

			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Same press handling as tilt-up, for the pan to the left.
	 */
	private View.OnTouchListener PTZ_Left_TouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					if (!m_oCurrentPlayView.m_bPTZViewVisibale) {
						Log.d(TAG, "BrightView or PresetView is open!");
						return false;
					}
					if (!m_bPTZLeftStart) {
						Thread PTZ_Left_Thread = new Thread(null, new Runnable() {
							public void run() {
								try {
									Thread.sleep(1);
									PTZLeftThread();
								} catch (Exception err) {
									Log.e(TAG, "ERR:" + err.toString());
									m_bPTZLeftStart = false;
								}
							}
						}, "PTZ_Left_Thread");
						if (PTZ_Left_Thread != null) {
							PTZ_Left_Thread.start();
							m_bPTZLeftStart = true;
						}
					}
				} catch (Exception err) {
					Log.e(TAG, "SetQosBest error: " + err.toString());
				}
				break;

			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Same press handling as tilt-up, for the pan to the right.
	 */
	private View.OnTouchListener PTZ_Right_TouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					if (!m_oCurrentPlayView.m_bPTZViewVisibale) {
						Log.d(TAG, "It is not in  PTZCtrlActivity!");
						return false;
					}
					if (!m_bPTZRightStart) {
						Thread PTZ_Right_Thread = new Thread(null, new Runnable() {
							public void run() {
								try {
									PTZRightThread();
								} catch (Exception err) {
									Log.e(TAG, "ERR:" + err.toString());
									m_bPTZRightStart = false;
								}
							}
						}, "PTZ_Right_Thread");
						if (PTZ_Right_Thread != null) {
							PTZ_Right_Thread.start();
							m_bPTZRightStart = true;
						}
					}
				} catch (Exception err) {
					Log.e(TAG, "SetQosBest error: " + err.toString());
				}
				break;

			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Zoom-in press handling; unlike the arrows it swaps in the pressed image before the PTZ
	 * check, and ACTION_UP puts the normal image back, so the image changes even when the PTZ
	 * panel is closed.
	 */
	private View.OnTouchListener PTZ_ZoomIn_TouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					m_oPTZ_ZoomInImg.setImageDrawable(getResources().getDrawable(
							R.drawable.playview_zoominsel));
					if (!m_oCurrentPlayView.m_bPTZViewVisibale) {
						Log.d(TAG, "It is not in  PTZCtrlActivity!");
						return false;
					}
					if (!m_bPTZZoomInStart) {
						Thread PTZ_ZoomIn_Thread = new Thread(null, new Runnable() {
							public void run() {
								try {
									PTZZoomInThread();
								} catch (Exception err) {
									Log.e(TAG, "ERR:" + err.toString());
									m_bPTZZoomInStart = false;
								}
							}
						}, "PTZ_ZoomIn_Thread");
						if (PTZ_ZoomIn_Thread != null) {
							PTZ_ZoomIn_Thread.start();
							m_bPTZZoomInStart = true;
						}
					}
				} catch (Exception err) {
					Log.e(TAG, "SetQosBest error: " + err.toString());
				}
				break;
			case MotionEvent.ACTION_UP:
				m_oPTZ_ZoomInImg.setImageDrawable(getResources().getDrawable(
						R.drawable.playview_zoomin));

				break;

			}
			return false;
		}
	};

	/**
	 * Zoom-out press handling, matching zoom-in, with the pressed and normal images swapped the
	 * same way.
	 */
	private View.OnTouchListener PTZ_ZoomOut_TouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					m_oPTZ_ZoomOutImg.setImageDrawable(getResources().getDrawable(
							R.drawable.playview_zoomoutsel));
					if (!m_oCurrentPlayView.m_bPTZViewVisibale) {
						Log.d(TAG, "It is not in  PTZCtrlActivity!");
						return false;
					}
					if (!m_bPTZZoomOutStart) {
						Thread PTZ_ZoomOut_Thread = new Thread(null, new Runnable() {
							public void run() {
								try {
									Thread.sleep(1);
									PTZZoomOutThread();
								} catch (Exception err) {
									Log.e(TAG, "ERR:" + err.toString());
									m_bPTZZoomOutStart = false;
								}
							}
						}, "PTZ_Right_Thread");
						if (PTZ_ZoomOut_Thread != null) {
							PTZ_ZoomOut_Thread.start();
							m_bPTZZoomOutStart = true;
						}
					} else {
						// While a zoom-out start is still in progress the touch is not consumed, so
						// the release still runs the click listener, which sends the stop command.
						return false;
					}
				} catch (Exception err) {
					Log.e(TAG, "SetQosBest error: " + err.toString());
				}
				break;
			case MotionEvent.ACTION_UP:
				m_oPTZ_ZoomOutImg.setImageDrawable(getResources().getDrawable(
						R.drawable.playview_zoomout));

				break;

			}
			return false;
		}
	};

	/**
	 * Taps on pane 1: a single tap on an unfocused pane moves focus to it, and on the focused pane
	 * in landscape toggles the floating toolbar. A double tap on the focused pane switches between
	 * grid and single view when it is playing; when it is idle it only toggles the toolbar in
	 * landscape. A double tap on an unfocused pane just focuses it.
	 */
	private GestureDetector.OnDoubleTapListener mPlayViewGestureDector0 = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.e(TAG, "onDoubleTap: ");
			if (!mPlayViewArray[0].m_bGetFocus) {
				setPlayViewFocus(1);
			} else {
				if (!mPlayViewArray[0].m_bPlayViewStatus) {
					if (mIsLandScape)
						floatColumnHandle();
					return false;
				}
				playViewChange(1);
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			Log.e(TAG, "onDoubleTapEvent: ");
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.e(TAG, "onSingleTapConfirmed: ");
			if (!mPlayViewArray[0].m_bGetFocus) {
				setPlayViewFocus(1);
			} else {
				if (mIsLandScape)
					floatColumnHandle();
			}
			return false;
		}

	};
	/**
	 * Same tap handling for pane 2, array index 1.
	 */
	private GestureDetector.OnDoubleTapListener mPlayViewGestureDector1 = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.e(TAG, "onDoubleTap 1: ");

			if (!mPlayViewArray[1].m_bGetFocus) {
				setPlayViewFocus(2);
			} else {
				if (!mPlayViewArray[1].m_bPlayViewStatus) {
					if (mIsLandScape)
						floatColumnHandle();
					return false;
				}

				playViewChange(2);
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.e(TAG, "onSingleTapConfirmed 1: ");
			if (!mPlayViewArray[1].m_bGetFocus) {
				setPlayViewFocus(2);
			} else {
				if (mIsLandScape)
					floatColumnHandle();
			}
			return false;
		}
	};

	/**
	 * Same tap handling for pane 3, array index 2.
	 */
	private GestureDetector.OnDoubleTapListener mPlayViewGestureDector2 = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.e(TAG, "onDoubleTap 2: ");

			if (!mPlayViewArray[2].m_bGetFocus) {
				setPlayViewFocus(3);
			} else {
				if (!mPlayViewArray[2].m_bPlayViewStatus) {
					if (mIsLandScape)
						floatColumnHandle();
					return false;
				}

				playViewChange(3);
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.e(TAG, "onSingleTapConfirmed 2: ");
			if (!mPlayViewArray[2].m_bGetFocus) {
				setPlayViewFocus(3);
			} else {
				if (mIsLandScape)
					floatColumnHandle();
			}
			return false;
		}
	};

	/**
	 * Same tap handling for pane 4, array index 3.
	 */
	private GestureDetector.OnDoubleTapListener mPlayViewGestureDector3 = new GestureDetector.OnDoubleTapListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.e(TAG, "onDoubleTap 3: ");

			if (!mPlayViewArray[3].m_bGetFocus) {
				setPlayViewFocus(4);
			} else {
				if (!mPlayViewArray[3].m_bPlayViewStatus) {
					if (mIsLandScape)
						floatColumnHandle();
					return false;
				}

				playViewChange(4);
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.e(TAG, "onSingleTapConfirmed 3: ");
			if (!mPlayViewArray[3].m_bGetFocus) {
				setPlayViewFocus(4);
			} else {
				if (mIsLandScape)
					floatColumnHandle();
			}
			return false;
		}
	};

	// PTZ命令: 21上, 22下, 23左, 24右, 11放大, 12缩小; 第三个参数 0开始, 1停止
	private void PTZUpStopThread() {
		// Command 21 with mode 1 stops tilting up; the handle is read from the current pane when
		// the thread runs and the speed comes from getPTZCtlSpeed. A failed command is only
		// logged.
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				21, 1, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl TILT_UP is failed!");
		}
	}

	private void PTZDownStopThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				22, 1, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl TILT_DOWN is failed!");
		}
	}

	private void PTZLeftStopThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				23, 1, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl PAN_LEFT is failed!");
		}
	}

	private void PTZRightStopThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				24, 1, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl PAN_RIGHT is failed!");
		}
	}

	private void PTZZoomInStopThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				11, 1, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl ZOOM_IN is failed!");
		}
	}

	private void PTZZoomOutStopThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				12, 1, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl ZOOM_OUT is failed!");
		}
	}

	/**
	 * Sends the tilt-up start command with mode 0, then clears m_bPTZUpStart whether or not it
	 * succeeded so the next press can start again; if the call throws, this line is skipped and
	 * the thread's catch clears the flag instead.
	 */
	private void PTZUPThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				21, 0, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl UP is failed!");
		}

		m_bPTZUpStart = false;
	}

	private void PTZDownThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				22, 0, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl down is failed!");
		}

		m_bPTZDownStart = false;
	}

	private void PTZLeftThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				23, 0, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl PAN_LEFT is failed!");
		}

		m_bPTZLeftStart = false;
	}

	private void PTZRightThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				24, 0, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl PAN_RIGHT is failed!");
		}

		m_bPTZRightStart = false;
	}

	private void PTZZoomInThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				11, 0, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl ZOOM_IN is failed!");
		}

		m_bPTZZoomInStart = false;
	}

	private void PTZZoomOutThread() {
		if (!this.m_oNetSDKEngine.PTZControl(this.m_oCurrentPlayView.m_iNetSDKPlayID,
				12, 0, getPTZCtlSpeed())) {
			Log.e(TAG, "PTZControl ZOOM_OUT is failed!");
		}

		m_bPTZZoomOutStart = false;
	}

	/**
	 * Toggles the layout: from the grid the given pane (1 to 4) is enlarged, from single view all
	 * four are restored.
	 */
	private void playViewChange(int iplayViewNo) {
		if (!this.m_bOnePlayView) {
			fourChannelToOneChannel(iplayViewNo);
		} else {
			oneChannelToFourChannel();
		}
	}

	/**
	 * Enlarges one pane to fill the play area: iplayViewNo 3 gives index 2 zero margins and
	 * fill-parent size, while indexes 0, 1 and 3 and their surfaces become invisible. The margins
	 * and sizes set by the grid are overwritten, so oneChannelToFourChannel recomputes them all on
	 * the way back.
	 */
	private void fourChannelToOneChannel(int iplayViewNo) {
		/* 置入Full screen模式, 并且初始化各类relative layout的属性 */
		for (int i = 0; i< mItemContainLayout.length; i++){			
		
			if (i == iplayViewNo-1){  //若选中目标全屏化
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mItemContainLayout[i].getLayoutParams());
				params.topMargin = 0;
				params.leftMargin = 0;
				params.width = ViewGroup.LayoutParams.FILL_PARENT;
				params.height = ViewGroup.LayoutParams.FILL_PARENT;
				mItemContainLayout[i].setLayoutParams(params);
				mItemContainLayout[i].setVisibility(View.VISIBLE);
			}
			else{
				
				if (mWindowWidth==320&&mWindowHegiht==480||mWindowWidth==480&&mWindowHegiht==320) { //320*480屏幕需要将其他窗口的width和height设为0
						RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mItemContainLayout[i].getLayoutParams());
						params.width = 0;
						params.height = 0;
						mItemContainLayout[i].setLayoutParams(params);
				}
				mItemContainLayout[i].setVisibility(View.INVISIBLE);
				mPlayViewArray[i].setVisibility(View.INVISIBLE);	
				mPlayViewArray[i].requestLayout();
				
			}
			
		
		}
		this.m_bOnePlayView = true;
	}

	/**
	 * Places the panes as a two-by-two grid: index i sits in row i / 2 and column i % 2. With
	 * width 720 and portrait height 540 each cell is 360 x 270, so index 2 gets top 270 and left
	 * 0, and index 3 gets top 270 and left 360. In landscape the full window height is used
	 * instead. It ends by closing the PTZ panel through comeOutPTZ.
	 */
	private void oneChannelToFourChannel() {
		
		int allItemContainWidth = mWindowWidth;
		int allItemContainHeight = mIsLandScape? mWindowHegiht: mPlayViewLayoutPortraitHeight;  //若竖屏, 则根据mPlayViewLayoutPortraitHeight 赋为高度
		
		for (int i = 0; i< mItemContainLayout.length; i++){
			RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mItemContainLayout[i].getLayoutParams());
			params.topMargin = i/2 * (allItemContainHeight/2);
			params.leftMargin = i%2 * (allItemContainWidth/2);
			params.width = allItemContainWidth/ MAX_COLUMN;
			params.height = allItemContainHeight/2;
			mItemContainLayout[i].setLayoutParams(params);
			mItemContainLayout[i].setVisibility(View.VISIBLE);
			mItemContainLayout[i].requestLayout();
			mPlayViewArray[i].setVisibility(View.VISIBLE);
		}
			
		this.m_bOnePlayView = false;
		
		comeOutPTZ();
	}

	/**
	 * Runs on the stop thread started by the stop button. The stop result is only logged; the
	 * dialog is dismissed and m_bStopStart cleared when the dialog is showing, and on an exception
	 * the dialog is dismissed without clearing the flag.
	 */
	private void stopThread() {
		try {
			if (!stopRealPlay(m_oCurrentPlayView)) {
				Log.d(TAG, "stopRealPlay is failed!");
			}

			if (m_oRealPlayProDialog.isShowing()) {
				m_oRealPlayProDialog.dismiss();
				m_bStopStart = false;
			}
		} catch (Exception err) {
			m_oRealPlayProDialog.dismiss();
			Log.e(TAG, "stopThread exception !ERR:" + err.toString());
		}
	}
	
	/**
	 * Synchronized because it is reached from the main thread, the bookmark task's background
	 * thread and the network SDK's exception callback. Both branches stop a running talk, clear
	 * every pane's intercom flag and post the off button image to the main looper; the exception
	 * branch returns early if the pane array is missing and also posts a toast telling the user
	 * talk broke off.
	 */
	private synchronized void stopVoiceTalk(boolean isException ){
		if( mVoiceTalk.isTalking() ){  //如果VoiceTalk正在播放中, 则停止
			mVoiceTalk.stopVoiceTalk();
		}
		
		if( isException == false ) {
			for (int i = 0; i < mPlayViewArray.length; i++) { 		//确保所有的绑定值归0
				mPlayViewArray[i].mBoolInterComStatus = false;
			}
			
			handler.post(new Runnable() { public void run() {
				modifyVoiceTalkButtonBG(mIsLandScape, false); 			//设置按钮状态
			}} );
			
		}
		else {
			if( mPlayViewArray==null ) {return;}
			
			for (int i = 0; i < mPlayViewArray.length; i++) { 		//确保所有的绑定值归0
				mPlayViewArray[i].mBoolInterComStatus = false;
			}
			
			//改变按钮状态, 告知用户voice talk已经停止
			handler.post(new Runnable() { public void run() {
				modifyVoiceTalkButtonBG(mIsLandScape, false); 			//设置按钮状态
				m_oToast.show(getResources().getString(R.string.two_way_audio_exception), 0); 
			}} );
		}	
	}
	
	/**
	 * Starts talk for the given login and channel; a status of 1 marks the current pane as the
	 * talking one and switches the button on, -1 shows the error toast, and any other value
	 * changes nothing.
	 */
	private void startCurrentPlayViewVoiceTalk( int loginId, int channel ) {
		
		int status = mVoiceTalk.startVoiceTalk(loginId, channel); //返回值: 1为successful, -1为error
		
		if( status == -1) {
			m_oToast.show(getResources().getString(R.string.two_way_audio_error), 0);
		} else if( status == 1) {
			m_oCurrentPlayView.mBoolInterComStatus = true;
			modifyVoiceTalkButtonBG(mIsLandScape, true); //设置按钮状态
		}
	}
	
	
	/**
	 * Picks one of four talk button images: landscape or portrait style, crossed with on or off.
	 */
	private void modifyVoiceTalkButtonBG(boolean isFullScreen, boolean isOn){
		if( isFullScreen ) {
			if( isOn == true ) {
				mVoiceTalkImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_intercom_landscape_on_button ) );
			} else {
				mVoiceTalkImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_intercom_landscape_off_button ) );
			}
		} else {
			if( isOn == true ) {
				mVoiceTalkImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_intercom_on_button) );
			} else {
				mVoiceTalkImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_intercom_off_button ) );
			}
		}
	}
	
	/**
	 * Runs on the main thread via message 17 and toggles talk for the current pane. To start, any
	 * running talk is stopped and every pane's flag cleared, the login ID for the current pane's
	 * device is looked up in the logged-device list, and talk starts on channel 1; a device
	 * missing from that list passes a login ID of -1. Nothing happens while a stop runs or the
	 * pane is idle.
	 */
	private void StartOrStopVoickTalk(){
		if( m_bStopStart || !m_oCurrentPlayView.m_bPlayViewStatus) { //如果正在停止或者未在播放, 则退出
			return;
		}
		
		if( !m_oCurrentPlayView.mBoolInterComStatus ) { //如果VoiceTalk未开启, 则开启
			
			// Stops whichever pane was talking before this one starts, since one VoiceTalk
			// instance serves all panes.
			if( mVoiceTalk.isTalking() ){  //如果VoiceTalk正在播放中, 则停止
				mVoiceTalk.stopVoiceTalk();
			}
			
			for (int i = 0; i < mPlayViewArray.length; i++) { 		//确保所有的绑定值归0
				PlaySurfaceView tempSurfaceView = mPlayViewArray[i];
				tempSurfaceView.mBoolInterComStatus = false;
			}
			
			long deviceId = m_oCurrentPlayView.m_lDeviceID; 
			int currentLoginId = -1; //-1为未找到登录信息
			int startChannel = 0;
			
			HKLogedDevInfo loginedDevice = null;
			for( int i = 0; i < m_oGlobalInfo.m_logedDevInfoList.size(); i++ ) {
				loginedDevice = m_oGlobalInfo.m_logedDevInfoList.get(i);
				if( deviceId == loginedDevice.lDeviceID ) {
					currentLoginId = loginedDevice.iLoginID;
					startChannel = loginedDevice.m_oNetDvrDevInfoV30.byStartChan;
					break;
				}
			}
			
			int channelIndex = m_oCurrentPlayView.m_iChannelNo + startChannel;
			int currentChannel = 1; // 对讲通道固定为1
			
			startCurrentPlayViewVoiceTalk(currentLoginId, currentChannel); //启动语音对讲, 并且改变按钮状态		
									
		}
		else{
			stopVoiceTalk(false); //保证attribute与按钮状态统一
		}
				
	}
	
	/**
	 * Accepts a channel request only when no start is running, copies its extras into the shared
	 * request fields and starts realPlayThread on a thread named RealPlay. The flag is cleared by
	 * that thread when it ends, or here if the thread cannot be created or its body throws.
	 */
	private void previewChannel(Intent data) {
		if (this.m_bPlayThreadStart) {
			Log.i(TAG, "m_bPlayThreadStart is true!");
			return;
		} else {
			m_bPlayThreadStart = true;

			m_lDeviceID = data.getExtras().getLong("DeviceID");
			m_sDeviceName = data.getExtras().getString("DeviceName");
			m_iChannelNo = data.getExtras().getInt("ChannelNo");
			m_sChannelName = data.getExtras().getString("ChannelName");
			m_iStreamType = data.getExtras().getInt("StreamType");

			try {
				m_realPlayThread = new Thread(null, new Runnable() {
					public void run() {
						try {
							realPlayThread();
						} catch (Exception err) {
							Log.e(TAG, "ERR:" + err.toString());
							m_oRealPlayProDialog.dismiss();
							m_bPlayThreadStart = false;
						}
					}

				}, "RealPlay");
				if (m_realPlayThread != null) {
					m_realPlayThread.start();
				}
			} catch (Exception err) {
				Log.e(TAG, "ERR:" + err.toString());
				m_bPlayThreadStart = false;
			}
		}
	}

	/**
	 * Looks up the bookmark by the index in the result; message 13 shows the progress dialog, and
	 * BookmarkAsyncTask then stops all panes and replays the bookmark, dismissing the dialog in
	 * onPostExecute. A null entry does nothing.
	 */
	private void preViewBookMark(Intent data) {
		int bookmarkIndex = data.getExtras().getInt("BookMarkIndex");
		HKBookMarkInfo tempBM = this.m_oGlobalInfo.mBookMarkInfoList.get(bookmarkIndex);
		if (tempBM != null){
			sendMessage(13); //显示进度条
			new BookmarkAsyncTask(tempBM).execute(null,null,null);
		}

		return;

	}

	/**
	 * A group result carries the same extras as a single channel, so it starts one channel the
	 * same way.
	 */
	private void previewMYGroup(Intent data) {
		previewChannel(data);
	}

	/**
	 * Worker-thread body for one start. A false return from startRealPlay sends message 1, which
	 * dismisses the progress dialog and, if the current pane got no stream, shows the error and
	 * restores its idle look. An exception does the same and also shows a toast. The finally block
	 * clears m_bPlayThreadStart in every case.
	 */
	private void realPlayThread() {
		try {
			if (!startRealPlay(m_lDeviceID, m_sDeviceName, m_iChannelNo, m_sChannelName, m_iStreamType)) {
				Message msg1 = new Message();
				msg1.what = 1;
				m_oHandler.sendMessage(msg1);

				Log.e(TAG, "startRealPlay is failed!");
			}

			m_bPlayThreadStart = false;
		}
		catch (Exception err) {
			m_bPlayThreadStart = false;
			Log.e(TAG, "m_bPlayThreadStart = false");

			Message msg1 = new Message();
			msg1.what = 1;
			m_oHandler.sendMessage(msg1);

			hideToastShow();
			m_oToast.show(getString(R.string.exception_title), 1000);
			Log.e(TAG, "RealPlayThread Exception!err:" + err.toString());
		}
		finally {
			m_bPlayThreadStart = false;

		}
	}
//实时预览
	private boolean startRealPlay( long lDeviceID,
			String sDeviceName, int iChannelNo, String sChannelName, int iStreamType ) {
		// Starts one stream into the current pane. A request matching a pane that already shows
		// the same device, channel and stream type returns true with only the message 8 toast.
		// Otherwise message 2 shows the progress dialog, the current pane's old stream is stopped,
		// the device is logged in, the exception and data callbacks are set and StartRealPlay
		// runs; on success message 3 binds the new handle and identity to the current pane. Each
		// failure shows a toast and returns false.
		boolean result = false;
		// All three values must match: the same channel asked for on a different stream type is
		// not treated as already playing and starts a second stream.
		if (isChannelPlaying(lDeviceID, iChannelNo, iStreamType)) {
			m_bPlayThreadStart = false;
			Log.e(TAG, "startRealPlay->isChannelPlaying::m_bPlayThreadStart = false");
			Message msg8 = new Message();
			msg8.what = 8;
			m_oHandler.sendMessage(msg8);
			result = true;
			return result;
		} else {
				Message msg2 = new Message();
				msg2.what = 2;
				m_oHandler.sendMessage(msg2);
				// Replacing a stream: stopping here posts messages 4 and 5, which clear the name
				// and reset this same pane before message 3 fills it again, because the handler
				// works through its queue in posting order.
				if (this.m_oCurrentPlayView.m_bPlayViewStatus) {
					stopRealPlay(m_oCurrentPlayView);
				}
				if (!this.m_oNetSDKEngine.LoginDevice(lDeviceID)) {
					m_iCurrentErrNo = m_oNetSDKEngine.GetLastErrNo();
					Log.e(TAG, "LoginDevice is failed!ErrNo:" + m_iCurrentErrNo);
					displayLoginErr(m_iCurrentErrNo);
					return result;
				} else {
					// A fresh exception callback per start, registered with the engine so talk
					// exceptions reach processException.
					ExceptionCallBack oexceptionCbf = getExceptiongCbf();
					if (oexceptionCbf == null) {
						Log.e(TAG, "ExceptionCallBack object is failed!");
						m_oToast.show(getString(R.string.new_null), 2000);
						return result;
					}

					if (!this.m_oNetSDKEngine.SetExceptionCallBack(oexceptionCbf)) {
						Log.e(TAG, "SetExceptionCallBack is failed!");
						m_oToast.show(getString(R.string.setexceptcb_failed), 2000);
						return result;
					}

					RealPlayCallBack fRealPlayCb = getRealPlayerCbf();
					if (fRealPlayCb == null) {
						Log.e(TAG, "RealPlayCallBack object is failed!");
						m_oToast.show(getString(R.string.new_null), 2000);
						return result;
					}
					this.m_iPlayID = this.m_oNetSDKEngine.StartRealPlay(lDeviceID, iChannelNo,
							fRealPlayCb,iStreamType);
					// A negative handle is a failed start: the engine's last error number picks
					// the toast text in displayRealPlayErr.
					if (this.m_iPlayID < 0) {
						Log.i(TAG, "m_iPlayID:" + this.m_iPlayID);
						m_iCurrentErrNo = m_oNetSDKEngine.GetLastErrNo();
						Log.e(TAG, "StartRealPlay is failed!ErrNo:" + m_iCurrentErrNo);
						displayRealPlayErr(m_iCurrentErrNo);
						return result;
					} else {
						Message msg3 = new Message();
						msg3.what = 3;
						m_oHandler.sendMessage(msg3);
						result = true;
					}
				}
		}

		return result;
	}

	/**
	 * Stops one pane's stream. Talk is stopped first if the current pane is the talking one; then
	 * the given pane becomes the current pane, message 4 clears the channel name, the network
	 * stream and the decoder for that pane number are stopped, and message 5 resets the pane's
	 * data and view on the main thread. An idle pane returns true at once; a null pane or an
	 * exception returns false.
	 */
	private boolean stopRealPlay(PlaySurfaceView oCurrentPlayView) {
		boolean result = false;
		try {
			Log.i(TAG, "...............7_1");
			
			/* 如果正在对讲, 则停止 */
			if( this.m_oCurrentPlayView.mBoolInterComStatus ) {
				stopVoiceTalk(false);
			}
			
			if (oCurrentPlayView == null) {
				Log.e(TAG, "oCurrentPlayView is null!");
			} else {
				// Message 4 acts on m_oCurrentPlayView; message 5 carries the view it resets.
				// Pointing it at the view being stopped makes 4 clear the name. As a result,
				// stopping any view also moves "current" to it.
				this.m_oCurrentPlayView = oCurrentPlayView;

				if (!oCurrentPlayView.m_bPlayViewStatus) {
					Log.e(TAG, "The view is not playing!");
					return true;
				} else {
					Log.i(TAG, "...............7_2");
					Message msg4 = new Message();
					msg4.what = 4;
					m_oHandler.sendMessage(msg4);

					// The handle is read now, before message 5 resets it to -1 on the main thread.
					int iPlayId = oCurrentPlayView.m_iNetSDKPlayID;
					Log.i(TAG, "...............7_3  playId: " + iPlayId);
					// 关闭预览
					if (!this.m_oNetSDKEngine.StopRealPlay(iPlayId)) {
						m_iCurrentErrNo = m_oNetSDKEngine.GetLastErrNo();
						Log.e(TAG, "StopRealPlay is failed!ErrNo:" + m_iCurrentErrNo + "iPlayId: " + iPlayId);
					}

					Log.i(TAG, "...............7_4");
					
					// 注销相应播放viewNo的播放库
					if (!this.m_oPlaySDKEngine.stopPlayer(oCurrentPlayView.m_iPlayViewNo)) {
						Log.e(TAG, "stopRealPlay->m_oPlaySDKEngine.Stop is failed!");
					}

					Log.e(TAG, "stop success");

					result = true;
					// 关闭的同时并不删除对应的设备连接信息
					Message msg5 = new Message();
					// Message 5 carries the pane itself rather than relying on m_oCurrentPlayView,
					// which may change before the handler runs.
					msg5.what = 5;
					msg5.obj = oCurrentPlayView;
					m_oHandler.sendMessage(msg5);
					Log.i(TAG, "...............7_5");
				}
			}
		} catch (Exception err) {
			Log.e(TAG, "stopRealPlay->Exception!Err:" + err.toString());
		}

		return result;
	}

	/**
	 * True if any pane shows the given device, channel and stream type. Panes cleared by
	 * resetPlayViewData hold device ID -1 and channel -1.
	 */
	private boolean isChannelPlaying(long lDeviceID, int iChannelNo, int iStreamType) {
		boolean result = false;
		for (int i = 0; i < 4; i++) {
			if ((this.mPlayViewArray[i] != null)
					&& (this.mPlayViewArray[i].m_lDeviceID == lDeviceID)
					&& (this.mPlayViewArray[i].m_iChannelNo == iChannelNo)
					&& (this.mPlayViewArray[i].m_iStreamType == iStreamType)) {
				result = true;
				Log.i(TAG, "The channel is playing!");
				break;
			}
		}

		return result;
	}

	/**
	 * Builds a new exception callback that forwards every SDK exception to processException.
	 */
	private ExceptionCallBack getExceptiongCbf() {
		ExceptionCallBack oExceptionCbf = new ExceptionCallBack() {
			public void fExceptionCallBack(int iType, int iUserID, int iHandle) {

				processException(iType, iUserID, iHandle);

			}
		};
		return oExceptionCbf;
	}

	/**
	 * Only type 0x8001 is acted on: talk is stopped with isException true, which also shows the
	 * talk exception toast. The user ID and handle are not read, and other types are ignored.
	 */
	public void processException(int iType, int iUserID, int iHandle) {
		
		switch( iType ){
			case 0x8001: stopVoiceTalk(true); break; // 对讲异常
			default: break;
		}

	}

	/**
	 * Data callback the network SDK calls with the stream handle. The handle is matched to a pane
	 * through getPlayID, retrying up to 20 times 20 ms apart (about 400 ms), because the first
	 * packets can arrive before message 3 has stored the new handle in the pane on the main
	 * thread. Data whose handle still matches no pane after that is dropped.
	 */
	private RealPlayCallBack getRealPlayerCbf() {
		RealPlayCallBack cbf = new RealPlayCallBack() {

			public void fRealDataCallBack(int iRealHandle, int iDataType,
					byte[] pDataBuffer, int iDataSize) {

				int iPlayViewNo = 0;
				for (int i = 0; i < 20; i++) {
					iPlayViewNo = getPlayID(iRealHandle);
					if ((iPlayViewNo >= 1) && (iPlayViewNo <= 4)) {
						break;
					} else {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}

				if ((iPlayViewNo >= 1) && (iPlayViewNo <= 4)) {
					processRealData(iPlayViewNo, iDataType, pDataBuffer, iDataSize);
					return;
				}
			}

		};
		return cbf;
	}

	/**
	 * Feeds one packet into pane iPlayViewNo (1 to 4). A system header opens the pane's stream in
	 * the decoder, stores a copy of the header in the pane for later record files and starts
	 * playback; every other data type goes to the decoder as media data and, while the pane
	 * records, is written to its record file after the SD card checks. Exceptions are logged and
	 * the packet is lost.
	 */
	public void processRealData(int iPlayViewNo, int iDataType,
			byte[] pDataBuffer, int iDataSize) {
		try {
			switch (iDataType) {
			case HCNetSDK.NET_DVR_SYSHEAD: // 系统头数据
				
				// Arrays.copyOf keeps only the first iDataSize bytes and gives the pane its own
				// copy, separate from the callback's buffer.
				if (this.m_oPlaySDKEngine.openMediaStream(iPlayViewNo, PlayerCluster.MEDIA_HEAD, pDataBuffer, iDataSize)) {
					
					/* 保存头数据, 录像时使用: each pane keeps its own stream's header */
					this.mPlayViewArray[iPlayViewNo - 1].saveStreamHead(Arrays.copyOf(pDataBuffer, iDataSize));

					// If playback cannot start, the current pane is stopped through stopRealPlay.
					if (!this.m_oPlaySDKEngine.startPlayer(iPlayViewNo)) {
						stopRealPlay(m_oCurrentPlayView);
						Log.e(TAG, "PlaySDKPlay is failed!ErrNo:" + m_iCurrentErrNo);
						return;
					}

					Log.e(TAG, "processRealData() PlaySDKPlay startPlayer success! No:" + iPlayViewNo);
				} else {
					
					Log.e(TAG, "Input HeadData erro...");
					return;
				}
				break;
			default:
				/* 输入视屏数据，字节数据 */
				if (this.m_oPlaySDKEngine.inputMediaData(iPlayViewNo, 
						PlayerCluster.MEDIA_DATA, pDataBuffer, iDataSize) != true) {
					Log.e(TAG, "Input NET_DVR_STREAMDATA Error...");
				}
				
				if (this.mPlayViewArray[iPlayViewNo - 1].m_bRecordStartStatus) {
					// When the card is flagged unusable and the mount check also fails, message 10
					// stops every recording and this packet is not written.
					if (!m_oGlobalInfo.m_bSDUseable && !isSdCardMounted()) {
						Message msg = new Message();
						msg.what = 10;
						m_oHandler.sendMessage(msg);
						return;
					}
					// Less than 1 MB free: the pane's record flag is cleared here at once so later
					// packets skip writing, and message 11 carries the zero-based index so the
					// main thread closes the file and tells the user which pane stopped.
					if (!isSDCardEnoghRoom()) {
						this.mPlayViewArray[iPlayViewNo - 1].m_bRecordStartStatus = false;
						Bundle bundle = new Bundle();
						Message msg = new Message();
						if ((bundle == null) || (msg == null)) {
							return;
						}
						bundle.putInt("PlayViewNo", iPlayViewNo - 1);
						msg.what = 11;
						msg.setData(bundle);
						m_oHandler.sendMessage(msg);
						return;
					}
					this.mPlayViewArray[iPlayViewNo - 1]
							.writeRecordFile(pDataBuffer, iDataSize);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "processRealData Exception!err:" + e.toString());
		}
	}


	/**
	 * Stores picture data from the decoder for pane viewID (1 to 4). If the pane's snapshot flag
	 * marks a recording, the picture goes to the record directory with no toast; otherwise it goes
	 * to the picture directory and message 6 or 7 reports success or failure. Null data or a pane
	 * number outside 1 to 4 sends message 7 and returns false.
	 */
	private boolean savePicToDic(byte[] picData, int viewID, int length) {

		if( picData == null || viewID< 1 || viewID > 4 ) {
			Log.e(TAG, "picData is null or viewID is invalid!viewID:" + viewID);
			Message msg = new Message();
			msg.what = 7;
			m_oHandler.sendMessage(msg);
			return false;
		} 
			
		/* Handle截图事件 */
		if(this.mPlayViewArray[viewID	-1].m_bRecordSnatStart) { 				   //录像时的截图, 存储在录像目录
			boolean bRet = this.mPlayViewArray[viewID - 1].snatShot(picData,             
					this.m_oGlobalInfo.m_sSDCardRecordDir, length);
			picData =null;
			return bRet;
		}
		
		/* 单纯捕获图片 */
		boolean bRet = this.mPlayViewArray[viewID - 1].snatShot(picData, 
				this.m_oGlobalInfo.m_sSDCardPicDir, length);
		picData = null;
		if (bRet) {
			Message msg6 = new Message();
			msg6.what = 6;
			m_oHandler.sendMessage(msg6);
			return true;
		} else {
			Message msg7 = new Message();
			msg7.what = 7;
			m_oHandler.sendMessage(msg7);
			return false;
		}
	}
	
	/* run time切换方向 */
	private void changeToolBarBackground(boolean isLandscape) {
		// Switches toolbar images and width between landscape and portrait styles; the talk and
		// audio buttons follow the current pane's state. In landscape the scroller width is two
		// stop icons plus five capture icons plus 5 pixels: icons 80 and 60 wide give 160 + 300 +
		// 5 = 465. In portrait the same sum without the 5 is capped at the window width, so 460 on
		// a 400-wide window becomes 400.
		modifyVoiceTalkButtonBG(isLandscape, m_oCurrentPlayView.mBoolInterComStatus);
		if( isLandscape ) { //全屏化时需要将底部工具条中的图片全部换成白色风格的

			
			mToolbarLayout.setBackgroundColor(0xFFFFFF); //mToolbarLayout 与 mToolBarContent layout分别用来设置scrollview背景色, 与 scroller整体的Padding背景色
			mToolBarContent.setBackgroundColor( 0x888888 );

			m_oStopPlayerImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_stop_landscape_button) );
			m_oBookMarkImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_bookmark_landscape_button) );
			m_oSnatShotImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_snatshot_landscape_button) );
			m_oRecordImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_record_landscape_button) );
			m_oPTZCtrlImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_ptz_landscape_button) );
			if (m_oCurrentPlayView != null && m_oCurrentPlayView.m_bAudioStatus )
				m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_on_button) );
			else
				m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_off_button) );
			
			m_oBookMarkImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_bookmark_landscape_button) );
			
			int itemStopImageHeight = getResources().getDrawable( R.drawable.playview_fullscreen_stop ).getIntrinsicHeight();
			int itemStopImageWidth = getResources().getDrawable( R.drawable.playview_fullscreen_stop ).getIntrinsicWidth();
			int itemCameraImageWidth = getResources().getDrawable( R.drawable.playview_fullscreen_capture ).getIntrinsicWidth();
			int toolbarLandWidth = itemStopImageWidth* 2 + itemCameraImageWidth* 5 + 5; //TOOLBAR的目标宽度为: 两个stop的宽度+5个capture的宽度+5像素冗余
			
			LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(toolbarLandWidth, itemStopImageHeight); //使用预定义像素和目标水平宽度, 重置toolbar中的对象
			
			/* 重置toolbar各个对象, 宽高 */
			mToolbarLayout.setLayoutParams(toolbarParams); //设置水平滚动条的宽度
		
		} else { //当变回竖屏时
	
			mToolbarLayout.setBackgroundColor(0xAAAAAAAA); //mToolbarLayout 与 mToolBarContent layout分别用来设置scrollview背景色, 与 scroller整体的Padding背景色
			mToolBarContent.setBackgroundColor( 0xFFFFFF );
			
			m_oStopPlayerImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_stop_button) );
			m_oBookMarkImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_bookmark_button) );
			m_oSnatShotImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_snatshot_button) );
			m_oRecordImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_record_button) );
			m_oPTZCtrlImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_ptz_button) );
			if (m_oCurrentPlayView != null && m_oCurrentPlayView.m_bAudioStatus )
				m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_on_button) );
			else
				m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_off_button) );
			
			m_oBookMarkImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_bookmark_button) );
			
			int itemStopImageHeight = getResources().getDrawable( R.drawable.playview_stop ).getIntrinsicHeight();
			int itemStopImageWidth = getResources().getDrawable( R.drawable.playview_stop ).getIntrinsicWidth();
			int itemCameraImageWidth = getResources().getDrawable( R.drawable.playview_realplay_capture ).getIntrinsicWidth();
			
			int toolbarLandWidth = itemStopImageWidth* 2 + itemCameraImageWidth* 5; //TOOLBAR的目标宽度为: 两个stop的宽度+5个capture的宽度, 不超过屏幕的宽度
			if( toolbarLandWidth > mWindowWidth ) {
				toolbarLandWidth = mWindowWidth;
			}
			
			LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(toolbarLandWidth, itemStopImageHeight);
			
			/* 重置toolbar各个对象, 宽高 */
			mToolbarLayout.setLayoutParams(toolbarParams); //设置水平滚动条的宽度
		}	
	}
	
	/**
	 * Rotation is handled here without recreating the activity: the orientation is read again, the
	 * widgets are switched, and the grid is recomputed from the new window size only while the
	 * grid shows, since a single enlarged pane already fills its parent.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
        mIsLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE; //设置主screen方向
        changeOrientation();
		
		//多通道时换方向
		if( !m_bOnePlayView ) { //当画面是分割时才重新布局
			oneChannelToFourChannel();
		}
	}
	
	/**
	 * upDateWindowSize comes first because the toolbar width cap and the grid read the new size.
	 * Landscape sets the full-screen window flags and hides the bars; portrait restores them.
	 */
	private void changeOrientation() {		
		upDateWindowSize();
		
	    changeToolBarBackground(mIsLandScape); //切换横竖屏时候, 更改toolbar各个按钮的图片

		if ( mIsLandScape ) {
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏化
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
			landscapeWidget();
			
		} else{ //当是竖屏时
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN ); //添加属性NOT FULL SCREEN
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
			
			portraitWidget();
		}
	}
	
	/**
	 * Hides the navigation bar, channel name and right panel and lets the play area fill the
	 * screen. The toolbar stays hidden but keeps its slot: a negative top margin equal to the
	 * full-screen stop icon's height pulls it up over the bottom of the video, where
	 * floatColumnHandle shows it on a tap.
	 */
	private void landscapeWidget(){

		mNavigationbar.setVisibility(View.GONE); //取消顶部navigation bar
			
		mToolBarContain.setVisibility(View.INVISIBLE); //隐藏底部toolbar
		
		LinearLayout.LayoutParams llp = ((LinearLayout.LayoutParams) mToolBarContain.getLayoutParams());
        llp.topMargin = -getResources().getDrawable( R.drawable.playview_fullscreen_stop ).getIntrinsicHeight(); //landscape时用负margin使底部bar覆盖在播放区域上
        mToolBarContain.requestLayout();
        
        mChannelNameLayout.setVisibility(View.GONE);     //通道名取消;
        mControlDirectionContainLayout.setVisibility(View.GONE);  //右侧控制面板取消;
        LinearLayout.LayoutParams param = ((LinearLayout.LayoutParams) mPlayViewLayout.getLayoutParams());
        param.height = ViewGroup.LayoutParams.FILL_PARENT;
     
        mPlayViewLayout.requestLayout();
	}
	

	
	/**
	 * Undoes landscapeWidget: the toolbar returns below the video with no overlap, the play area
	 * gets the fixed portrait height and the bars come back. m_bFloatOut is reset so the next
	 * landscape tap shows the toolbar. The right panel is rebuilt from state: the PTZ panel
	 * replaces the add button if the current pane has it open, and the brightness and preset
	 * panels reappear if their flags are set.
	 */
	private void portraitWidget(){
		m_bFloatOut = false;
		
		mToolBarContain.setVisibility(View.VISIBLE); //show出底部toolbar	
		LinearLayout.LayoutParams llp = ((LinearLayout.LayoutParams) mToolBarContain.getLayoutParams());
		llp.topMargin = 0;
		mToolBarContain.requestLayout();
		
		LinearLayout.LayoutParams param = ((LinearLayout.LayoutParams) mPlayViewLayout.getLayoutParams());
        param.height = mPlayViewLayoutPortraitHeight;
     
        mPlayViewLayout.requestLayout();
        
        mNavigationbar.setVisibility(View.VISIBLE); //显示顶部navigation bar
        mChannelNameLayout.setVisibility(View.VISIBLE);     //通道名还原;
        mControlDirectionContainLayout.setVisibility(View.VISIBLE);  //右侧控制面板还原;
 
        if( m_oCurrentPlayView.m_bPTZViewVisibale ) {
        	mSwitchChannelButton.setVisibility(View.GONE);
        	mControlDirectionLayout.setVisibility(View.VISIBLE); //恢复右侧图片.
        } else {
        	mSwitchChannelButton.setVisibility(View.VISIBLE);
        	mControlDirectionLayout.setVisibility(View.GONE);
        }
        
        if( m_bBrightViewVisibale ) {
        	mBrightAdjustLayout.setVisibility(View.VISIBLE);
        }
        
        if( m_bPresetViewVisibale ) {
        	mPresetLayout.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Back-key thread body: every pane is stopped and released through cleanupActivity, then the
	 * dialog is dismissed and the activity finished, also when cleanup throws.
	 */
	private void backThread() {
		try {
		
			// close all channels
			cleanupActivity(); //关闭全部playview channel
			// 对话框消失
			m_oRealPlayProDialog.dismiss();

			finish();
		} catch (Exception err) {
			Log.e(TAG, "" + err.toString());
			m_oRealPlayProDialog.dismiss();
			finish();
		}
	}

	private void hideToastShow() {
		if (m_oToast.isShowing()) {
			m_oToast.hide();
		}

	}

	/**
	 * Closes the preset panel. The soft keyboard is hidden from the focused view; with no focused
	 * view getCurrentFocus returns null and the resulting exception is caught and logged, so the
	 * panel, icon and flag are still reset afterwards.
	 */
	private void comeOutPresetSet() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	         imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	         Thread.sleep(200);
		} catch (Exception err) {
			Log.e(TAG, "Err:" + err.toString());
		}
       
		mPresetLayout.setVisibility(View.GONE);
		m_oPresetCtrlImg.setImageDrawable( getResources().getDrawable( R.drawable.playview_ptz_presetctrl ) );
		m_bPresetViewVisibale = false;

	}

	/**
	 * Closes the brightness panel and clears the current pane's brightness flag along with the
	 * activity flag.
	 */
	private void comeOutBrightSet() {
		mBrightAdjustLayout.setVisibility(View.GONE);
		m_oBrightCtrlImg.setImageDrawable( getResources().getDrawable( R.drawable.playview_ptz_brightness ) );
		m_bBrightViewVisibale = false;
		this.m_oCurrentPlayView.m_bBrightCfgSOpened  = false;
	}

	/**
	 * Closes all PTZ controls: the add button returns, the direction panels hide, the preset and
	 * brightness sub-panels close through their own methods, the toolbar button is unselected and
	 * the current pane's PTZ flag is cleared. Other panes keep their own flag.
	 */
	private void comeOutPTZ() {
		mSwitchChannelButton.setVisibility(View.VISIBLE);  //隐藏右侧PTZ控制界面
		mControlDirectionLayout.setVisibility(View.GONE);
		mDirectionImageContainLayout.setVisibility(View.GONE);
		
		if (m_bPresetViewVisibale) {
			comeOutPresetSet();
		}

		if (m_bBrightViewVisibale) {
			comeOutBrightSet();
		}

		m_oPTZCtrlImg.setSelected(false);


		this.m_oCurrentPlayView.m_bPTZViewVisibale = false;
	}

	/**
	 * Resets the audio button to its off image for the current orientation and clears the current
	 * pane's audio flag.
	 */
	private void comeOutAudio() {
		if (mIsLandScape)
			this.m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_off_button) );
		else
			this.m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_off_button) );

		this.m_oCurrentPlayView.m_bAudioStatus = false;
	}

	/**
	 * Clamps the configured speed to 0..7: 9 becomes 7, -2 becomes 0 and 4 stays 4.
	 */
	private int getPTZCtlSpeed() {
		int iSpeed = this.m_oGlobalInfo.m_oLocalCFGInfo.nSpeed;
		if (iSpeed > 7) {
			iSpeed = 7;
		}
		if (iSpeed < 0) {
			iSpeed = 0;
		}
		return iSpeed;
	}

	/**
	 * Restores a pane's idle look for message 5 or 18: grey fill and a visible add button. The
	 * record button mirrors this pane's flag, which resetPlayViewData has just cleared in message
	 * 5. In single view it calls playViewChange, which returns to the grid.
	 */
	private void resetPlayView(PlaySurfaceView surfaceView) {
		this.m_oRecordImg.setSelected(surfaceView.m_bRecordStartStatus);
		this.mPlayViewArray[surfaceView.m_iPlayViewNo - 1]
				.flashSurfaceView(Color.rgb(66, 66, 66));
		this.mAddImageFrameArray[surfaceView.m_iPlayViewNo - 1].setVisibility(View.VISIBLE);
		this.mAddImageFrameArray[surfaceView.m_iPlayViewNo - 1].requestLayout();
		if (this.m_bOnePlayView) {
			playViewChange(surfaceView.m_iPlayViewNo);
		}
	}

	/**
	 * Redraws one pane after bookmark replay: an idle pane turns grey with its add button, a
	 * playing one hides the add button. The channel name text is set for every pane in turn, so
	 * the last pane processed, pane 4, decides what it shows. Single view returns to the grid.
	 */
	private void updateBookPlayView(PlaySurfaceView surfaceView) {
		if (!surfaceView.m_bPlayViewStatus) {
			this.mPlayViewArray[surfaceView.m_iPlayViewNo - 1]
					.flashSurfaceView(Color.rgb(66, 66, 66));
			this.mAddImageFrameArray[surfaceView.m_iPlayViewNo - 1].setVisibility(View.VISIBLE);
			this.mChannelNameText.setText("");
		} else {
			this.mAddImageFrameArray[surfaceView.m_iPlayViewNo - 1].setVisibility(View.GONE);
			this.mPlayViewArray[surfaceView.m_iPlayViewNo - 1].setVisibility(View.VISIBLE);
			this.mChannelNameText.setText(surfaceView.getPlayChanName());

		}

		if (this.m_bOnePlayView) {
			oneChannelToFourChannel();
		}
	}

	/**
	 * Clears a pane's stream and channel identity after a stop: an open record file is closed
	 * first, then the handle becomes -1 and the device and channel become -1. The stream type and
	 * the PTZ and talk flags are left as they are.
	 */
	private void resetPlayViewData(PlaySurfaceView surfaceView) {
		if (surfaceView.m_bRecordStartStatus) {
			surfaceView.closeRecordFile();
			surfaceView.m_bRecordStartStatus = false;
		}

		surfaceView.m_iNetSDKPlayID = -1;
		surfaceView.m_bRecordStartStatus = false;
		surfaceView.m_bPlayViewStatus = false;
		surfaceView.m_bAudioStatus = false;
		surfaceView.m_sDeviceName = null;
		surfaceView.m_sChannelName = null;
		surfaceView.m_iChannelNo = -1;
		surfaceView.m_lDeviceID = -1;
	}
	
	/**
	 * Posts a message with only a code; with no handler nothing is sent. The two-argument form
	 * below also attaches a bundle.
	 */
	private void sendMessage(int tag) {
		Log.e(TAG, "tag : " + tag);
		if (this.m_oHandler != null) {
			Message tempM = new Message();
			tempM.what = tag;
			this.m_oHandler.sendMessage(tempM);
		}
	}

	private void sendMessage(int tag, Bundle data) {
		if (this.m_oHandler != null) {
			Message tempM = new Message();
			tempM.what = tag;
			tempM.setData(data);
			this.m_oHandler.sendMessage(tempM);
		}
	}
	
	/**
	 * Shows or clears the channel name. Showing it also clears m_bStopStart, so a successful start
	 * ends any pending stop gate.
	 */
	private void updateActivity(boolean bDis, PlaySurfaceView surfaceView) {
		if (bDis) {
			this.mChannelNameText.setText(surfaceView.getPlayChanName());
			this.mChannelNameText.setHorizontallyScrolling(true);
			this.mChannelNameText.setFocusable(true);
			this.m_bStopStart = false;
		} else {
			this.mChannelNameText.setText("");
		}
	}
	
	/**
	 * Moves focus to pane iPlayViewNo (1 to 4). Refused while a start runs, because message 3
	 * binds the new stream to whatever pane is current when it is handled. The red frame moves,
	 * the channel name is shown or cleared, and the record, talk and audio buttons are set to
	 * mirror the new pane.
	 */
	private void setPlayViewFocus(int iPlayViewNo) {
		if (m_bPlayThreadStart){
			Log.i(TAG, "m_bPlayThreadStart is true!");
			return;
		}

		// Tapping the already-focused pane changes nothing.
		if (iPlayViewNo == this.m_oCurrentPlayView.m_iPlayViewNo) {
			return;
		}

		/* 老的播放窗口 设为focus = false, 同时设置为black状态 */
		this.m_oCurrentPlayView.m_bGetFocus = false;
		this.m_oCurrentPlayView.mPlayViewItemRedBGLayout.setBackgroundColor(Color.BLACK);
		
		/* 新窗口的状态调整: 设置getFocus 为ture, 改变边框状态 , 改变当前PlayView */
		this.mPlayViewArray[iPlayViewNo - 1].m_bGetFocus = true;
		this.mPlayViewArray[iPlayViewNo - 1].mPlayViewItemRedBGLayout.setBackgroundColor(Color.RED);
		
		this.m_oCurrentPlayView = this.mPlayViewArray[iPlayViewNo - 1];
		if (this.mPlayViewArray[iPlayViewNo - 1].m_bPlayViewStatus) {
			updateActivity(true, m_oCurrentPlayView);
		} else {
			updateActivity(false, m_oCurrentPlayView);
		}

		// 录像按钮
		if (this.mPlayViewArray[iPlayViewNo - 1].m_bRecordStartStatus) {
			this.m_oRecordImg.setSelected(true);
		} else {
			this.m_oRecordImg.setSelected(false);
		}
		
		modifyVoiceTalkButtonBG( mIsLandScape , mPlayViewArray[iPlayViewNo - 1].mBoolInterComStatus); //对讲按钮状态更新
		
		// 声音按钮
		if (this.mPlayViewArray[iPlayViewNo - 1].m_bAudioStatus) {
			if (mIsLandScape)
				this.m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_on_button) );
			else
				this.m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_on_button) );
		} else {
			if (mIsLandScape)
				this.m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_off_button) );
			else
				this.m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_off_button) );
		}
	}

	// 横屏时显示/隐藏浮动工具条
	private void floatColumnHandle() {
		// Landscape toolbar toggle: showing it also sets the PTZ button's selected state from the
		// current pane; hiding it just makes it invisible.
		if (!m_bFloatOut) {
			mToolBarContain.setVisibility(View.VISIBLE);
			m_oPTZCtrlImg.setBackgroundColor(Color.TRANSPARENT);
			if (m_oCurrentPlayView.m_bPTZViewVisibale) {
				m_oPTZCtrlImg.setSelected(true);
			} else {
				m_oPTZCtrlImg.setSelected(false);
			}
			m_bFloatOut = true;
		} else {
			mToolBarContain.setVisibility(View.INVISIBLE);
			m_bFloatOut = false;
		}
	}

	private void mediaPlayer() {
		Log.i(TAG, "mediaPlayer->start paly sound!");
		try {
			MediaPlayer m_omediaPlay = MediaPlayer.create(m_oContext, R.raw.paizhao);
			m_omediaPlay.prepare();
			m_omediaPlay.start();
		} catch (IllegalArgumentException err) {
			Log.e(TAG, "mediaPlayer is IllegalArgumentException!Err:" + err.toString());
		} catch (IllegalStateException err) {
			Log.e(TAG, "mediaPlayer is IllegalStateException!Err:" + err.toString());
		} catch (IOException err) {
			Log.e(TAG, "mediaPlayer is IllegalArgumentException!Err:" + err.toString());
		}
	}

	/**
	 * Checks the external storage state in order: checking or no file system, then removed or
	 * unmounted, then shared with a computer, then free space. Each failure shows its own toast
	 * and returns false; true means the card is present, not shared and has at least 1 MB free.
	 */
	private boolean isSdCardMounted() {
		boolean result = false;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)
				&& !Environment.getExternalStorageState().equals(Environment.MEDIA_NOFS)) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)
					&& !Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
					Log.e(TAG, "SD card shared with the PC!");
					m_oToast.show(getString(R.string.sdcardlinkpc_err), 1000);
				} else if (!isSDCardEnoghRoom()) {
					Log.e(TAG, "SD card havs no enogh room!");
					m_oToast.show(getString(R.string.sdcardfull_err), 1000);
				} else {
					result = true;
				}
			} else {
				Log.e(TAG, "There is no SD card!");
				m_oToast.show(getString(R.string.nosdcard_err), 2000);
			}
		} else {
			Log.e(TAG, "SD Card is checking\u951f\u65a4\u62f7");
			m_oToast.show(getString(R.string.checkingcard_err), 2000);
		}
		return result;
	}

	/**
	 * Free space is available blocks times block size, multiplied as longs: 200 blocks of 4096
	 * bytes give 819200 bytes, under 1048576, so false; 256 blocks give exactly 1048576, which
	 * passes.
	 */
	private boolean isSDCardEnoghRoom() {
		StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = statfs.getBlockSize();
		long blockCount = statfs.getBlockCount();
		long availableBlocks = statfs.getAvailableBlocks();
		boolean result;
		if (availableBlocks * blockSize < 1048576L) { // 剩余空间少于1MB
			Log.e(TAG, "There is no free room for your SDCard!");
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	// 根据NetSDK的预览句柄查找对应的播放窗口号, 找不到返回-1
	private int getPlayID(int iRealPlayHandle) {
		for (int i = 0; i < 4; i++) {
			if (iRealPlayHandle == mPlayViewArray[i].m_iNetSDKPlayID) {
				return mPlayViewArray[i].m_iPlayViewNo;
			}
		}
		return -1;
	}

	
	/**
	 * Finds which of the four add images was tapped, focuses that pane and opens the channel list;
	 * m_bComeOutActivity keeps recordings running through the coming onStop, and the chosen
	 * channel comes back in onActivityResult. Refused with a toast while a start runs.
	 */
	private View.OnClickListener mSwitchChannelAddImageListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (m_bPlayThreadStart) {
				m_oToast.show(getString(R.string.reoperate_tile), 1000);
				return;
			}

			int iCount = 0;
			while ( iCount < mAddImageArray.length ) {
				
				if( v.equals(mAddImageArray[iCount]) ) {
					
					setPlayViewFocus(iCount + 1); //设置Focus
					Intent intent = new Intent(PlayViewActivity.this,
							PlayChanListActivity.class);
					startActivityForResult(intent, iCount + 2);
					m_bComeOutActivity = true;
					break;
				}
				
				iCount++;
			}

			hideToastShow();
		}
	};

	/**
	 * Stop button: ignored while a start runs, a PTZ move is pending, the current pane is idle or
	 * another stop is in progress. Otherwise it marks the stop, closes the PTZ panel and the
	 * pane's audio state, shows the progress dialog and stops the pane on a worker thread through
	 * stopThread.
	 */
	private View.OnClickListener StopPlayer_Listener = new View.OnClickListener() {

		public void onClick(View v) {
			Log.i(TAG, "...............1");
			if (PlayViewActivity.this.m_bPlayThreadStart) {
				Log.i(TAG, "RealPlay thread is running!");
				m_oToast.show(getString(R.string.reoperate_tile), 1000);
				return;
			}

			Log.i(TAG, "...............2");

			if (m_bPTZUpStart || m_bPTZDownStart || m_bPTZLeftStart
					|| m_bPTZRightStart || m_bPTZZoomInStart
					|| m_bPTZZoomOutStart) {
				return;
			}

			Log.i(TAG, "...............3");
			
			if (!PlayViewActivity.this.m_oCurrentPlayView.m_bPlayViewStatus) { // 只有在预览时才做出反应
				return;
			}
			
			Log.i(TAG, "...............4");

			if ( m_bStopStart ) {
				return;
			}
			
			// Set before the dialog and thread so a quick second press returns at the check above.
			m_bStopStart = true;
			
			/* 此处将云台和声音停止 */
			if (PlayViewActivity.this.m_oCurrentPlayView.m_bPTZViewVisibale) {
				comeOutPTZ();
			}
			
			Log.i(TAG, "...............5");

			if (PlayViewActivity.this.m_oCurrentPlayView.m_bAudioStatus) {
				comeOutAudio();
			}

			
			Log.i(TAG, "...............6");
			PlayViewActivity.this.m_oRealPlayProDialog = ProgressDialog.show(
					PlayViewActivity.this,
					PlayViewActivity.this.getString(R.string.waiting_title),
					PlayViewActivity.this.getString(R.string.realplaystop_title),
					true);
			
			Log.i(TAG, "...............7");

			Thread stopThreadhadle = new Thread(null, new Runnable() {
				public void run() {
					try {
						stopThread();
						
						
					} catch (Exception err) {
						Log.e(TAG, "backThreadhadle ERR:" + err.toString());
						if (m_oRealPlayProDialog.isShowing()) {
							m_oRealPlayProDialog.dismiss();
						}
						return;
					}
				}
			}, "stopThreadhadle");
			if (stopThreadhadle != null) {
				stopThreadhadle.start();
			}
		}
	};

	/**
	 * Set on a talk click and cleared after message 17 is handled, so taps made before the queued
	 * message runs are dropped instead of queueing a second toggle.
	 */
	boolean isVoiceTalkClickWroking = false; //防止重复点击同时启动两次对讲处理
	private View.OnClickListener mVoiceTalk_Listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(!isVoiceTalkClickWroking) {
				isVoiceTalkClickWroking = true;
				Message msg = new Message();
				msg.what = 17;
				m_oHandler.sendMessage(msg);
			}
		}		
	};

	/**
	 * Snapshot button: needs a playing current pane and a usable SD card. The picture directory is
	 * set on first use to the external storage path plus /Picture/. takePicture only requests the
	 * picture; the data arrives later through onPicData and savePicToDic, which also reports
	 * success. Any failure here shows the capture-failed toast.
	 */
	private View.OnClickListener SnatShot_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (!PlayViewActivity.this.m_oCurrentPlayView.m_bPlayViewStatus) {
					Log.i(TAG, "It is not playing!");
					return;
				}
				if (!isSdCardMounted()) {
					Log.i(TAG, "SDCard can not be used!");
					return;
				}
				if (PlayViewActivity.this.m_oGlobalInfo.m_sSDCardPicDir == null) {
					File sdCardDir = Environment.getExternalStorageDirectory();
					if (sdCardDir == null) {
						Log.e(TAG, "sdCardDir is failed!");
						throw new Exception("sdCardDir is failed!");
					}
					
					PlayViewActivity.this.m_oGlobalInfo.m_sSDCardPicDir = String.format("%1$s/Picture/", sdCardDir.toString()); //picture记录路径
					if (PlayViewActivity.this.m_oGlobalInfo.m_sSDCardPicDir == null) {
						throw new Exception("m_oGlobalInfo.m_sSDCardPicDir is failed!");
					}
				}

				boolean ret = PlayViewActivity.this.m_oPlaySDKEngine.takePicture(PlayViewActivity.this.m_oCurrentPlayView.m_iPlayViewNo);
				if (!ret) {
					Log.e(TAG, "m_oPlaySDKEngine.takePicture failed!");
					throw new Exception("m_oPlaySDKEngine.takePicture failed!");
				}
			} catch (Exception err) {
				Log.e(TAG, "error: " + err.toString());
				m_oToast.show(getString(R.string.capturepic_failed), 300);
			}
		}
	};

	/**
	 * Record button for the current pane, ignored during a stop. A press while recording closes
	 * the file and unselects the button. Otherwise the record directory is set on first use to the
	 * external storage path plus /Record/, a file is created, and a snapshot is requested with
	 * m_bRecordSnatStart set so savePicToDic stores it with the recording. The stream itself is
	 * written by processRealData while the flag stays true.
	 */
	private View.OnClickListener Record_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (!m_bStopStart) {
					
					
					if (!PlayViewActivity.this.m_oCurrentPlayView.m_bPlayViewStatus) { //playview是否正在播放流
						Log.i(TAG, "It is not playing!");
						return;
					} 
					
					if (!isSdCardMounted()) {
						Log.i(TAG, "SDCard can not be used!");
						return;
					} //SD卡不可用
					
					
					// A press while recording stops it and returns; no new file is made.
					if( PlayViewActivity.this.m_oCurrentPlayView.m_bRecordStartStatus == true ) { //如果在录屏, 则停止录屏
						
						PlayViewActivity.this.m_oCurrentPlayView.closeRecordFile(); //关闭录像文件
						PlayViewActivity.this.m_oCurrentPlayView.m_bRecordStartStatus = false; //取消掉录屏
						
						m_oRecordImg.setSelected(false);
						return;     
					}
					
					
					//如果没在录屏, 则直接按下就录屏.
					if (PlayViewActivity.this.m_oGlobalInfo.m_sSDCardRecordDir == null) {
						File sdCardDir = Environment.getExternalStorageDirectory();
						if (sdCardDir == null) {
							Log.e(TAG, "sdCardDir is failed!");
							return;
						}
						
						PlayViewActivity.this.m_oGlobalInfo.m_sSDCardRecordDir = String.format("%1$s/Record/", sdCardDir.toString()); //设置record录像的路径
						if (PlayViewActivity.this.m_oGlobalInfo.m_sSDCardRecordDir == null) {
							Log.e(TAG, "m_oGlobalInfo.m_sSDCardRecordDir is failed!");
							return;
						}
					}
					
					// The pane's own system header (kept when its stream began) starts the file.
					if( PlayViewActivity.this.m_oCurrentPlayView.createRecordFile(PlayViewActivity.this.m_oGlobalInfo.m_sSDCardRecordDir) ) { // 创建录像文件
						m_oRecordImg.setSelected(true); //按钮状态设置
						PlayViewActivity.this.m_oCurrentPlayView.m_bRecordStartStatus = true;
					}
					else {
						m_oToast.show(getString(R.string.record_failed), 1000);
						Log.e(TAG, "createRecordFile is failed!");
						return;
					}

					// The snapshot is requested only after the file exists, so it is filed in the
					// record directory.
					PlayViewActivity.this.m_oCurrentPlayView.m_bRecordSnatStart = true; //将快照的类型设置为录像
					PlayViewActivity.this.m_oPlaySDKEngine.takePicture(PlayViewActivity.this.m_oCurrentPlayView.m_iPlayViewNo); //录像时拍照
					PlayViewActivity.this.m_oCurrentPlayView.m_bRecordStartStatus = true;
				}
			} catch (Exception err) {
				Log.e(TAG, "error: " + err.toString());
				m_oRecordImg.setSelected(false);
				m_oToast.show(getString(R.string.record_failed), 1000);
			}
		}

	};

	/**
	 * Opens the bookmark dialog only when at least one pane is playing, since a bookmark records
	 * the playing panes.
	 */
	private View.OnClickListener BookMark_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			boolean isOnPreview = false; //收藏前检测是否在预览状态
			for (int i = 0; i < getPlayViewArray().length; i++) {
				if (getPlayViewArray()[i].m_bPlayViewStatus) {
					isOnPreview = true;
					break;
				}
			}
			if (isOnPreview) {
				showDialog(DIALOG_BOOKMARK);
			}
		}
	};

	/**
	 * PTZ button: needs a playing current pane and no stop in progress. From the grid it first
	 * enlarges the current pane, then toggles the PTZ panel; opening swaps the add button for the
	 * direction controls, closing goes through comeOutPTZ.
	 */
	private View.OnClickListener PTZCtrl_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (!m_bStopStart) {
					if (!PlayViewActivity.this.m_oCurrentPlayView.m_bPlayViewStatus) { //当这个窗口不是处于播放状态时, 返回.
						Log.i(TAG, "It is not playing!");
						return;
					}

					if (!m_bOnePlayView) {
						playViewChange(PlayViewActivity.this.m_oCurrentPlayView.m_iPlayViewNo);
					}

					if (!PlayViewActivity.this.m_oCurrentPlayView.m_bPTZViewVisibale) {
						PlayViewActivity.this.mSwitchChannelButton.setVisibility(View.GONE);
						
						PlayViewActivity.this.mControlDirectionLayout.setVisibility(View.VISIBLE);
						PlayViewActivity.this.mDirectionImageContainLayout.setVisibility(View.VISIBLE);
						
						PlayViewActivity.this.m_oPTZCtrlImg.setSelected(true);
						PlayViewActivity.this.m_oCurrentPlayView.m_bPTZViewVisibale = true;
					} else {
						PlayViewActivity.this.m_oPTZCtrlImg.setSelected(false);
						
						comeOutPTZ();
						return;
					}
				}
			} catch (Exception err) {
				Log.e(TAG, "error: " + err.toString());
			}
		}
	};

	/**
	 * Audio button: toggles decoder sound for the current pane. Switching on counts only if
	 * soundSwitch succeeds, and then setPlayViewAudioState marks this pane as the one with sound
	 * and clears the flag on the other three. Switching off clears this pane's flag. A failure, or
	 * any press during a stop or on an idle pane, leaves the off image.
	 */
	private View.OnClickListener AudioSwitch_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (m_bStopStart) {
					if (mIsLandScape)
					    m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_off_button) );
					else
						m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_off_button) );
				} else {
					/* 根据当前playview打开或者关闭声音 */
					if (!PlayViewActivity.this.m_oCurrentPlayView.m_bPlayViewStatus) {
						Log.i(TAG, "It is not playing!");
						
						if (mIsLandScape)
						    m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_off_button) );
						else
							m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_off_button) );
						
						return;
					} else if (!PlayViewActivity.this.m_oCurrentPlayView.m_bAudioStatus) {
						
						if (PlayViewActivity.this.m_oPlaySDKEngine.soundSwitch(PlayViewActivity.this.m_oCurrentPlayView.m_iPlayViewNo, true)) {
							if (mIsLandScape)
								m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_on_button) );
							else
								m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_on_button) );
							
							
							// 设置其他PlayView的声音状态为关闭
							setPlayViewAudioState(PlayViewActivity.this.m_oCurrentPlayView);
						} else {
							if (mIsLandScape)
						        m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_off_button) );
							else
								m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_off_button) );
						}
					} else if (PlayViewActivity.this.m_oPlaySDKEngine.soundSwitch(PlayViewActivity.this.m_oCurrentPlayView.m_iPlayViewNo, false)) { // 关闭对应playview的声音

						if (mIsLandScape)
						    m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_off_button) );
						else
							m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_off_button) );
						
						
						PlayViewActivity.this.m_oCurrentPlayView.m_bAudioStatus = false;
					} else {
						if (mIsLandScape)
						    m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_landscape_off_button) );
						else
							m_oAudioSwitchImg.setImageDrawable( getResources().getDrawable( R.drawable.realplay_switchaudio_off_button) );
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	};

	/**
	 * Switch button: opens the channel list with request code 1 unless a start runs; the chosen
	 * channel starts in the current pane.
	 */
	private View.OnClickListener SwitchChan_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (PlayViewActivity.this.m_bPlayThreadStart) {
					Log.i(TAG, "PlayThreadStart is true; Please wait for...");
					m_oToast.show(getString(R.string.reoperate_tile), 1000);
				} else {
					Intent intent = new Intent(PlayViewActivity.this, PlayChanListActivity.class);
					startActivityForResult(intent, 1);
					m_bComeOutActivity = true;
					hideToastShow();
				}
			} catch (Exception err) {
				Log.e(TAG, "error: " + err.toString());
			}
		}
	};





	/**
	 * Preset panel toggle: works only while the PTZ panel is open and the brightness panel closed;
	 * opening clears the input field.
	 */
	private View.OnClickListener PresetCtrl_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (!PlayViewActivity.this.m_oCurrentPlayView.m_bPTZViewVisibale) {
					Log.d(TAG, "It is not in  PTZCtrlActivity!");
					return;
				}
				if (m_bBrightViewVisibale) {
					Log.d(TAG, "BrightView is open!");
					return;
				}
				if (!m_bPresetViewVisibale) {
					PlayViewActivity.this.mPresetLayout.setVisibility(View.VISIBLE);
					PlayViewActivity.this.mPresetInputEdit.setText("");
					PlayViewActivity.this.m_oPresetCtrlImg.setImageDrawable( getResources().getDrawable( R.drawable.playview_ptz_presetctrlsel ) );
					m_bPresetViewVisibale = true;
				} else {
					comeOutPresetSet();
				}
			} catch (Exception err) {
				Log.e(TAG, "SetQosBest error: " + err.toString());
			}
		}
	};

	/**
	 * Go-to-preset: the trimmed input must parse as an integer from 1 to 256. Text that is not a
	 * number throws NumberFormatException, which the catch logs without a toast. After a valid
	 * number the command is sent and the panel closes even if the command failed.
	 */
	private View.OnClickListener PresetGet_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				String sPresetNo = PlayViewActivity.this.mPresetInputEdit.getText().toString()
						.trim();
				if (sPresetNo.equals("")) {
					m_oToast.show(getString(R.string.presetno_illeagal), 2000);
				} else {
					int iPresetNo = Integer.parseInt(sPresetNo);
					if ((iPresetNo >= 1) && (iPresetNo <= 256)) {
						if (!PlayViewActivity.this.m_oNetSDKEngine.PresetControl(
										PlayViewActivity.this.m_oCurrentPlayView.m_iNetSDKPlayID,
										39, iPresetNo)) { // 39: 转到预置位
							Log.e(TAG, "PresetGet is failed!");
						}
						comeOutPresetSet();
					} else {
						Log.e(TAG, "sPresetNo is illegal");
						m_oToast.show(getString(R.string.presetno_illeagal), 2000);
					}
				}
			} catch (Exception err) {
				Log.e(TAG, "SetQosBest error: " + err.toString());
			}
		}
	};

	/**
	 * Save-preset: same input rules as go-to-preset, sending command 8 for the current position.
	 */
	private View.OnClickListener PresetSet_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				String sPresetNo = PlayViewActivity.this.mPresetInputEdit.getText().toString()
						.trim();
				if (sPresetNo.equals("")) {
					m_oToast.show(getString(R.string.presetno_illeagal), 2000);
				} else {
					int iPresetNo = Integer.parseInt(sPresetNo);
					if ((iPresetNo >= 1) && (iPresetNo <= 256)) {
						if (!PlayViewActivity.this.m_oNetSDKEngine.PresetControl(
										PlayViewActivity.this.m_oCurrentPlayView.m_iNetSDKPlayID,
										8, iPresetNo)) { // 8: 设置预置位
							Log.e(TAG, "PresetGet is failed!");
						}
						comeOutPresetSet();
					} else {
						Log.e(TAG, "sPresetNo is illegal");
						m_oToast.show(getString(R.string.presetno_illeagal), 2000);
					}
				}
			} catch (Exception err) {
				Log.e(TAG, "SetQosBest error: " + err.toString());
			}
		}
	};

	/**
	 * Brightness panel toggle under the same PTZ-open rule, refused while presets are open.
	 * Opening reads the current pane's video effect and maps its brightness to seek bar progress:
	 * 1 or less gives 5, 10 or more gives 95, otherwise getMax() / 10 * value, so with a maximum
	 * of 100 a value of 6 gives 60.
	 */
	private View.OnClickListener BrightCtrl_Listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (!PlayViewActivity.this.m_oCurrentPlayView.m_bPTZViewVisibale) {
					Log.d(TAG, "It is not in  PTZCtrlActivity!");
					return;
				}
				
				if (m_bPresetViewVisibale) {
					Log.d(TAG, "PresetView is open!");
					return;
				}
				
				if (!m_bBrightViewVisibale) {
					PlayViewActivity.this.mBrightAdjustLayout.setVisibility(View.VISIBLE);
					
					PlayViewActivity.this.m_bBrightViewVisibale = true;
					PlayViewActivity.this.m_oCurrentPlayView.m_bBrightCfgSOpened = true;
					PlayViewActivity.this.m_oBrightCtrlImg.setImageDrawable( getResources().getDrawable( R.drawable.playview_ptz_brightnesssel ) );

					if (!PlayViewActivity.this.m_oNetSDKEngine.getVideoEffect(PlayViewActivity.this.m_oCurrentPlayView.m_iNetSDKPlayID, PlayViewActivity.this.m_oVideoEfect)) {
						Log.e(TAG, "getVideoEffect is failed!");
					}

					Log.i(TAG, "m_oVideoEfect.iBrightValue:" + PlayViewActivity.this.m_oVideoEfect.iBrightValue);
					if( PlayViewActivity.this.m_oVideoEfect.iBrightValue <= 1 ) {
						PlayViewActivity.this.mBrightSetSeekBar.setProgress(5);	
					}
					else if( PlayViewActivity.this.m_oVideoEfect.iBrightValue >= 10 ) {
						PlayViewActivity.this.mBrightSetSeekBar.setProgress(95);
					}
					else
					{
						PlayViewActivity.this.mBrightSetSeekBar.setProgress(PlayViewActivity.this.mBrightSetSeekBar.getMax()/10*PlayViewActivity.this.m_oVideoEfect.iBrightValue); //从返回值到相对progrss, 需要乘10. 虽然从progressbar到返回值, 需要除10(精度损失).
					}
										
				} else {
					comeOutBrightSet();
				}
			} catch (Exception err) {

				Log.e(TAG, "SetQosBest error: " + err.toString());
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener SeekBarChange_Listener = new SeekBar.OnSeekBarChangeListener() {

		// Only user drags change the value, so the setProgress calls from BrightCtrl_Listener are
		// ignored. Progress 57 becomes level 5.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!fromUser) {
				return;
			}
			// Integer division maps progress 0..9 to 0, 10..19 to 1, and so on.
			m_iPosition = progress/10;
			m_oVideoEfect.iBrightValue = m_iPosition;
			
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		// The value is sent to the current pane once, when the finger leaves the bar, not on every
		// step.
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!PlayViewActivity.this.m_oNetSDKEngine.setVideoEffect(
					PlayViewActivity.this.m_oCurrentPlayView.m_iNetSDKPlayID,
					PlayViewActivity.this.m_oVideoEfect)) {
				Log.e(TAG, "setVideoEffect is failed!");
			}
		}
	};

	/**
	 * Main-thread handler for the numbered messages that worker threads, SDK callbacks and the
	 * bookmark dialog post; view updates and the binding of a new stream to a pane run here in
	 * posting order.
	 */
	private Handler m_oHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 预览失败, 关闭进度条
				m_oRealPlayProDialog.dismiss();
				// The pane is restored only if it is still not playing, that is, when the start
				// failed before message 3 bound a stream to it.
				if (!m_oCurrentPlayView.m_bPlayViewStatus) {
					displayRealPlayErr(m_oNetSDKEngine.GetLastErrNo());
					mPlayViewArray[m_oCurrentPlayView.m_iPlayViewNo - 1]
							.flashSurfaceView(Color.rgb(66, 66, 66));
					mAddImageFrameArray[m_oCurrentPlayView.m_iPlayViewNo - 1]
							.setVisibility(View.VISIBLE);
				}
				break;
			// Greys the current pane and hides its add image while login runs.
			case 2: // 开始登录
				mPlayViewArray[m_oCurrentPlayView.m_iPlayViewNo - 1]
						.flashSurfaceView(Color.rgb(66, 66, 66));

				mAddImageFrameArray[m_oCurrentPlayView.m_iPlayViewNo - 1]
						.setVisibility(View.INVISIBLE);
				hideToastShow();

				m_oRealPlayProDialog = ProgressDialog.show(PlayViewActivity.this,
						getString(R.string.waiting_title),
						getString(R.string.realplaypro_title), true);
				break;
			// Copies the request fields and the new handle into the current pane and marks it
			// playing; from now on getPlayID finds this pane for the handle.
			case 3: // 预览成功, 更新当前窗口
				m_oCurrentPlayView.m_iNetSDKPlayID = m_iPlayID;
				m_oCurrentPlayView.m_lDeviceID = m_lDeviceID;
				m_oCurrentPlayView.m_iChannelNo = m_iChannelNo;
				m_oCurrentPlayView.m_sDeviceName = m_sDeviceName;
				m_oCurrentPlayView.m_sChannelName = m_sChannelName;
				m_oCurrentPlayView.m_PlayThreadHandle = m_realPlayThread;
				m_oCurrentPlayView.m_iStreamType = m_iStreamType;
				m_oCurrentPlayView.m_bPlayViewStatus = true;
				updateActivity(true, m_oCurrentPlayView);
				m_oRealPlayProDialog.dismiss();

				mAddImageFrameArray[m_oCurrentPlayView.m_iPlayViewNo - 1]
						.setVisibility(View.INVISIBLE);
				break;
			case 4: // 停止预览, 清空通道名
				updateActivity(false, m_oCurrentPlayView);
				break;
			case 5: // 停止预览后重置窗口
				// Data first, view second: resetPlayView reads the record flag, which
				// resetPlayViewData has just cleared, so the record button ends unselected.
				resetPlayViewData((PlaySurfaceView) msg.obj);
				resetPlayView((PlaySurfaceView) msg.obj);
				break;
			case 6:
				m_oToast.show(getString(R.string.capturepic_successfull), 500);
				break;
			case 7:
				m_oToast.show(getString(R.string.capturepic_failed), 500);
				break;
			case 8:
				m_oToast.show(getString(R.string.restartplay_failed), 1000);
				break;
			case 9: // 设置头文件

				PlayViewActivity.this.m_oCurrentPlayView
						.saveStreamHead(PlayViewActivity.this.m_oTempleBuff
								.array());
				PlayViewActivity.this.m_oTempleBuff.clear();
				break;
			case 10: // SD卡不可用, 停止录像

				// The flags are cleared and the open files closed.
				for (int i = 0; i < 4; i++) {
					if (PlayViewActivity.this.mPlayViewArray[i].m_bRecordStartStatus) {
						PlayViewActivity.this.mPlayViewArray[i].m_bRecordStartStatus = false;
						PlayViewActivity.this.mPlayViewArray[i].closeRecordFile();
					
						m_oRecordImg.setSelected(false);
					}
					Log.i(TAG, "m_oPlayViewArray close Record file!PlayNo:"+i);
				}
				break;
			case 11: // SD卡空间不足, 停止录像

				// The bundle holds a zero-based index; the toast adds one, so index 2 reads as
				// pane 3. The record flag was already cleared on the data thread.
				Bundle bundle = msg.getData();
				int iPlayViewNo = bundle.getInt("PlayViewNo");

				m_oRecordImg.setSelected(false);
				mPlayViewArray[iPlayViewNo].closeRecordFile();
				m_oToast.show(getString(R.string.stoprecord_sdfull_err)
						+ (iPlayViewNo + 1), 2500);
				break;
			case 12: // 添加收藏
				// Builds the bookmark from the panes playing now, one item per pane with its
				// device, channel, pane number and stream type. It goes into the in-memory list
				// first and is removed again if the database write fails, so the list and the
				// database hold the same bookmarks.
				HKBookMarkInfo bookMarkInfo = new HKBookMarkInfo();
				Bundle tempData = msg.getData();
				String bmName = tempData.getString("BookMarkName");
				bookMarkInfo.setBookMarkName(bmName);
				HKBookMarkItemInfo mItemInfo;
				for (int i = 0; i < getPlayViewArray().length; i++) {
					Log.e(TAG, "Handler message() m_bPlayViewStatus"+i+getPlayViewArray()[i].m_bPlayViewStatus);
					if (getPlayViewArray()[i].m_bPlayViewStatus) {
						mItemInfo = new HKBookMarkItemInfo();
						mItemInfo.setBookMarkName(bmName);
						mItemInfo.setDeviceID((int)getPlayViewArray()[i].m_lDeviceID);
						mItemInfo.setChannelNo(getPlayViewArray()[i].m_iChannelNo);
						mItemInfo.setPlayViewNO(getPlayViewArray()[i].m_iPlayViewNo);
						mItemInfo.setStreamType(getPlayViewArray()[i].m_iStreamType);
						bookMarkInfo.addBookMarkItem(mItemInfo);
					}
				}
				boolean ret = m_oGlobalInfo.mBookMarkInfoList.add(bookMarkInfo);
				if (ret) {
					if (!m_oDbEngine.addBookmarkItem(bookMarkInfo)) {
						m_oGlobalInfo.mBookMarkInfoList.remove(bookMarkInfo);
						m_oToast.show(getString(R.string.BM_AddFailed), 2000);
						break;
					}
					m_oToast.show(getString(R.string.BM_AddSuccess), 2000);
					mBookmarkNameEdt.setText("");
				} else {
					m_oToast.show(getString(R.string.BM_AddFailed), 2000);
				}
				break;
			case 13: // 收藏预览开始, 显示进度条
				m_oRealPlayProDialog = ProgressDialog.show(PlayViewActivity.this,
					getString(R.string.waiting_title),
					getString(R.string.realplaypro_title), true);
				break;
			// Cases 14 to 16 act on the dialog or on the pane given by a one-based PlayViewNo: 15
			// shows that pane as playing, 16 as idle.
			case 14:
				m_oRealPlayProDialog.dismiss();
				break;
			case 15:
			{
				int playviewNo = msg.getData().getInt("PlayViewNo");
				updateActivity(true, getPlayViewArray()[playviewNo - 1]);
				mAddImageFrameArray[playviewNo - 1].setVisibility(View.GONE);
				break;
			}
			case 16:
			{
				int playviewNo = msg.getData().getInt("PlayViewNo");
				mPlayViewArray[playviewNo - 1]
						.flashSurfaceView(Color.rgb(66, 66, 66));
				mAddImageFrameArray[playviewNo - 1].setVisibility(View.VISIBLE);
				break;
			}
			case 17: //对讲按钮点击处理
				
				StartOrStopVoickTalk();
				
				isVoiceTalkClickWroking = false;
				break;
				
			// Restores every pane's idle look through resetPlayView.
			case 18://重置所有窗口
				
				for (int i = 0; i < getPlayViewArray().length; i++) {
					resetPlayView(getPlayViewArray()[i]);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Replays a saved bookmark off the UI thread. doInBackground stops talk and every playing pane
	 * and clears their data, then for each saved item logs in, sets callbacks, starts the stream
	 * and writes the handle, device, channel, stream type and names into the pane the item names.
	 * A failed item is skipped with a toast and the rest continue. onPostExecute redraws all panes
	 * and resets the audio, record and talk buttons.
	 */
	class BookmarkAsyncTask extends AsyncTask {
		HKBookMarkInfo bookMarkInfo;
		public BookmarkAsyncTask(HKBookMarkInfo info) {
			this.bookMarkInfo = info;
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			// Talk is stopped first so no pane keeps an intercom flag after its stream is
			// replaced.
			stopVoiceTalk(false); //如果对讲在运行, 则先停止
			for (int i = 0; i < getPlayViewArray().length; i++) {
				if (getPlayViewArray()[i].m_bPlayViewStatus) {
					int iPlayId = getPlayViewArray()[i].m_iNetSDKPlayID;
					m_oNetSDKEngine.StopRealPlay(iPlayId);					
					m_oPlaySDKEngine.stopPlayer(getPlayViewArray()[i].m_iPlayViewNo);
					resetPlayViewData(getPlayViewArray()[i]);
				}
			}
			for (int i = 0; i < bookMarkInfo.getBookMarkItemNum(); i++) {
				long deviceID = bookMarkInfo.getBMItemInfo(i).getDeviceID();
				int channelNo = bookMarkInfo.getBMItemInfo(i).getChannelNo();
				int streamType = bookMarkInfo.getBMItemInfo(i).getStreamType();
				int playviewNo = bookMarkInfo.getBMItemInfo(i).getPlayViewNO();
				// A failed login shows its toast and moves on to the next item.
				if (!m_oNetSDKEngine.LoginDevice(deviceID)) {
					m_iCurrentErrNo = m_oNetSDKEngine.GetLastErrNo();
					Log.e(TAG, "LoginDevice is failed!ErrNo:" + m_iCurrentErrNo);
					displayLoginErr(m_iCurrentErrNo);
				} else {
					ExceptionCallBack oexceptionCbf = getExceptiongCbf();
					if (oexceptionCbf == null) {
						Log.e(TAG, "ExceptionCallBack object is failed!");
						m_oToast.show(getString(R.string.new_null), 2000);
						continue;
					}

					if (!m_oNetSDKEngine.SetExceptionCallBack(oexceptionCbf)) {
						Log.e(TAG, "SetExceptionCallBack is failed!");
						m_oToast.show(getString(R.string.setexceptcb_failed), 2000);
						continue;
					}

					RealPlayCallBack fRealPlayCb = getRealPlayerCbf();
					if (fRealPlayCb == null) {
						Log.e(TAG, "RealPlayCallBack object is failed!");
						m_oToast.show(getString(R.string.new_null), 2000);
						continue;
					}
					// The shared m_iPlayID is reused for each item before it is copied into that
					// item's pane.
					m_iPlayID =  m_oNetSDKEngine.StartRealPlay(deviceID, channelNo, fRealPlayCb, streamType);
					Log.e(TAG, "start mPlayID: "+m_iPlayID);
					if (m_iPlayID < 0) {
						Log.i(TAG, "m_iPlayID:" + m_iPlayID);
						m_iCurrentErrNo = m_oNetSDKEngine.GetLastErrNo();
						Log.e(TAG, "StartRealPlay is failed!ErrNo:" + m_iCurrentErrNo);
						displayRealPlayErr(m_iCurrentErrNo);
					} else {
						getPlayViewArray()[playviewNo - 1].m_lDeviceID = deviceID;
						getPlayViewArray()[playviewNo - 1].m_iChannelNo = channelNo;
						getPlayViewArray()[playviewNo - 1].m_iNetSDKPlayID = m_iPlayID;
						getPlayViewArray()[playviewNo - 1].m_iStreamType = streamType;
						getPlayViewArray()[playviewNo - 1].m_bPlayViewStatus = true;

						// Device and channel names come from the global device list; channelNo is
						// used directly as the index into the device's channel array.
						for(int devIndex = 0; devIndex < m_oGlobalInfo.m_devInfoList.size(); devIndex++) {
							DeviceInfo deviceInfo = m_oGlobalInfo.m_devInfoList.get(devIndex);
							if (deviceID == deviceInfo.lDeviceID) {
									getPlayViewArray()[playviewNo - 1].m_sDeviceName = deviceInfo.chDeviceName;
									getPlayViewArray()[playviewNo - 1].m_sChannelName = deviceInfo.m_channelInfoArray[channelNo].chChannelName;
									break;
								}	
							}
					}
				}
			}
			return null;
		}
		/**
		 * Runs on the main thread after the background work and dismisses the dialog shown by
		 * message 13.
		 */
		@Override
		protected void onPostExecute(Object result) {
			for (int i = 0; i < getPlayViewArray().length; i++) {
				updateBookPlayView(getPlayViewArray()[i]);
			}
			comeOutAudio();  //让声音按钮复原
			m_oRecordImg.setSelected(false);
			modifyVoiceTalkButtonBG(mIsLandScape, false); //复原对讲按钮
			m_oRealPlayProDialog.dismiss();
		}
	}
	
	
	/* 执行PlayView相关UI控制逻辑 */
	public PlaySurfaceView[] getPlayViewArray() {
		// Returns the activity's own array, so callers read and change the live panes.
		return mPlayViewArray;
	}
	
	//调整PlaySurfaceView的音频开关状态
	private void setPlayViewAudioState(PlaySurfaceView currentView) {
		// Gives sound to one pane: the matching pane, compared by reference, is set on and the
		// other three off. A null view changes nothing.
		if (currentView != null) {
			for (int i = 0; i < 4; i++) {
				if (mPlayViewArray[i] == currentView) {
					currentView.m_bAudioStatus = true;
				} else {
					mPlayViewArray[i].m_bAudioStatus = false;
				}
			}
		}
	}
	
	
	/**
	 * Back key: refused with false while a start runs or a PTZ move is pending, or after shutdown
	 * has begun. With no pane playing the activity finishes at once; otherwise a progress dialog
	 * shows and backThread stops everything on a worker thread before finishing. Other keys return
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.i(TAG, "KEYCODE_BACK");

			try {
				if (this.m_bPlayThreadStart) {
					m_oToast.show(getString(R.string.reoperate_tile), 1000);
					return result;
				}

				if (this.m_bPTZUpStart || this.m_bPTZDownStart || this.m_bPTZLeftStart
						|| this.m_bPTZRightStart || this.m_bPTZZoomInStart
						|| this.m_bPTZZoomOutStart) {
					return result;
				}
				if (this.m_bBackStart) {
					return result;
				}
				this.m_bBackStart = true;
				
				this.m_bComeOutActivity = true;
				// With nothing playing there is nothing to stop, so no dialog or thread is needed.
				if (!mPlayViewArray[0].m_bPlayViewStatus
						&& !mPlayViewArray[1].m_bPlayViewStatus
						&& !mPlayViewArray[2].m_bPlayViewStatus
						&& !mPlayViewArray[3].m_bPlayViewStatus) {
					Log.i(TAG, "There is no any playing!");
					finish();
					return result;
				}
				// 程序结束前先关闭全部连接
				m_oRealPlayProDialog = ProgressDialog.show(this,
						getString(R.string.waiting_title),
						getString(R.string.realpalystop_title), true);
				
				Thread backThreadhadle = new Thread(null, new Runnable() {
					public void run() {
						try {
							backThread();
						} catch (Exception err) {
							Log.e(TAG, "backThreadhadle ERR:" + err.toString());
							m_oRealPlayProDialog.dismiss();
							m_bComeOutActivity = false;
							return;
						}
					}
				}, "backThreadhadle");
				if (backThreadhadle != null) {
					backThreadhadle.start();
				}
			} catch (Exception err) {
				Log.e(TAG, "KEYCODE_BACK Exception!ERR:" + err.toString());
				m_bComeOutActivity = false;
				finish();
			}
			// Returning true consumes the back key once shutdown has started.
			result = true;
			break;
		default:
			break;
		}
		return result;

	}
	
	
	/* PlayerTakePicCB 回调 */
	@Override
	public void onPicData(int MP_NO, byte[] data, int length) {
		// Decoder picture callback: the data is filed under the current pane's number and saved
		// through savePicToDic.
		savePicToDic(data,m_oCurrentPlayView.m_iPlayViewNo,length);
		data = null;
	}
	
	/**
	 * Shows the login-failed text followed by the message for the network engine's error number;
	 * -2 and 17 share the invalid-parameter text, and a number not listed shows the prefix alone.
	 * Error 1, for example, shows login failed plus the password error text.
	 */
	private void displayLoginErr(int iCurrentErrNo) {
		switch (iCurrentErrNo) {
		case -7:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.DDNS_GetIPError), 2000);
			break;
		case -6:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.DDNS_AddressError), 2000);
			break;
		case -5:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.invalidchannel_err), 2000);
			break;
		case -4:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.domainres_err), 2000);
			break;
		case -2:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.paraminvilid_err), 2000);
			break;
		case -1:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.new_null), 2000);
			break;
		case 1:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.password_error), 2000);
			break;
		case 2:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.noenoghpri_err), 2000);
			break;
		case 3:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.noinit_err), 2000);
			break;
		case 4:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.channo_err), 2000);
			break;
		case 5:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.overmaxlink_err), 2000);
			break;
		case 6:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.versionnomatch_err), 2000);
			break;
		case 7:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.netconnectfail_err), 2000);
			break;
		case 8:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.netsenderr_err), 2000);
			break;
		case 9:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.netrecerr_err), 2000);
			break;
		case 10:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.netrectimeout_err), 2000);
			break;
		case 11:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.netdataerr_err), 2000);
			break;
		case 12:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.ordererr_err), 2000);
			break;
		case 13:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.opernopermit_err), 2000);
			break;
		case 17:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.paraminvilid_err), 2000);
			break;
		case 23:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.dvrnosupport_err), 2000);
			break;
		case 44:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.createsockterr_err), 2000);
			break;
		default:
			this.m_oToast.show(getString(R.string.devlogin_failed), 2000);
			break;
		}
	}
	
	/**
	 * Same table as displayLoginErr, but most codes use the start-failed prefix; -7, -6, 17, 23
	 * and 44 keep the login-failed prefix. A number not listed shows the start-failed prefix
	 * alone.
	 */
	private void displayRealPlayErr(int iCurrentErrNo) {
		Log.e(TAG,"iCurrentErrNo:"+iCurrentErrNo);
		switch (iCurrentErrNo) {
		case -7:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.DDNS_GetIPError), 2000);
			break;
		case -6:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.DDNS_AddressError), 2000);
			break;
		case -5:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.invalidchannel_err), 2000);
			break;
		case -4:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.domainres_err), 2000);
			break;
		case -2:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.paraminvilid_err), 2000);
			break;
		case -1:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.new_null), 2000);
			break;
		case 1:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.password_error), 2000);
			break;
		case 2:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.noenoghpri_err), 2000);
			break;
		case 3:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.noinit_err), 2000);
			break;
		case 4:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.channo_err), 2000);
			break;
		case 5:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.overmaxlink_err), 2000);
			break;
		case 6:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.versionnomatch_err), 2000);
			break;
		case 7:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.netconnectfail_err), 2000);
			break;
		case 8:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.netsenderr_err), 2000);
			break;
		case 9:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.netrecerr_err), 2000);
			break;
		case 10:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.netrectimeout_err), 2000);
			break;
		case 11:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.netdataerr_err), 2000);
			break;
		case 12:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.ordererr_err), 2000);
			break;
		case 13:
			this.m_oToast.show(getString(R.string.startplay_failed)
					+ getString(R.string.opernopermit_err), 2000);
			break;
		case 17:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.paraminvilid_err), 2000);
			break;
		case 23:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.dvrnosupport_err), 2000);
			break;
		case 44:
			this.m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.createsockterr_err), 2000);
			break;
		default:
			this.m_oToast.show(getString(R.string.startplay_failed), 2000);
			break;
		}
	}
	
	private FileWriter m_hFileWriter = null;
	private FileOutputStream m_hFileOutputStream = null;
	
	public boolean createRecordFile(){
		boolean result = false;
		try {
			File mhRecordFile = new File("/mnt/sdcard/test_w.mp4");
			m_hFileWriter = new FileWriter(mhRecordFile,true);
			if (m_hFileWriter == null){
				Log.e(TAG,"createRecordFile->new FileWriter Fail");
			}
			else
			{
				m_hFileOutputStream = new FileOutputStream(mhRecordFile);
				if (m_hFileOutputStream == null){
					Log.e(TAG,"createRecordFile->new FileOutputStream Fail");
				} else {
					result = true;
				}
			}
		}
		catch (IOException e) {
			Log.e(TAG,"createRecordFile->IOException!");
		}
		
		return result;
	}
	
	// int按小端序转为4字节
	private byte[] intToDWord(int parValue)
	{
		byte[] retValue = new byte[4];	
		retValue[0] = (byte)(parValue & 0xFF);
		retValue[1] = (byte)((parValue >> 8) & 0xFF);
		retValue[2] = (byte)((parValue >> 16) & 0xFF);
		retValue[3] = (byte)((parValue >> 24) & 0xFF);
		return retValue;
	}
}
