/*
 * Exposes a native multi-player media library as a single shared object: every public call checks
 * a 1-based player number against the count set at initialization and then forwards to a native
 * method. initializeCluster must run first. It creates the native players, registers this object
 * as their display, message and decode callback, builds per-player maps keyed 1..N, and starts a
 * thread that redraws each running player's latest frame onto its tagged SurfaceView every 100 ms.
 * Native callbacks pass 0-based indices, so frames go to mVideoData under index+1 and sizes to the
 * arrays under index. Decoded audio reaches AudioPlay only for the player whose sound is switched
 * on.
 */
package org.VelsaRix.Player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PlayerCluster implements PlayerCallBack.PlayerDisplayCB, PlayerCallBack.PlayerMessagesCB,
		PlayerCallBack.PlayerDecodeCB  {
	
	/**
	 * Valid player numbers run from 1; MAX_PLAY_NO only caps the count given to initializeCluster,
	 * and later calls check against mPlayerNum instead.
	 */
	final int MIN_PLAY_NO = 1;
	final int MAX_PLAY_NO = 32;
	
	/**
	 * openMediaStream and openMediaStreamEx accept only MEDIA_HEAD, and inputMediaData accepts
	 * only MEDIA_DATA.
	 */
	public static final int MEDIA_HEAD = 0;
	public static final int MEDIA_DATA = 1;
	
	public static final int STREAM_REALTIME = 0;
	public static final int STREAM_FILE = 1;
	
	static final int VIDEO = 0;
	static final int AUDIO = 1;
	static final int SOUNDON = 0;
	static final int SOUNDOFF = 1;

	private String TAG = "Player_Java";
	/**
	 * Lazily created by getInstance and shared by every caller.
	 */
	private static PlayerCluster mPlayerCluster = null;
	private int mPlayerNum = 0;
	/**
	 * Last PCM format passed to AudioPlay; onDecodeData compares each packet against it and
	 * re-initializes AudioPlay when any of the three values changes. Starting at 0 makes the first
	 * real packet trigger initialization.
	 */
	private int mSampleRate = 0;
	private int mChannelConfig = 0;
	private int mEncodingPcmBit = 0;
	
	private Context mContext;

	private AudioPlay mAudioPlay = null;
	
	private PlayerCallBack.PlayerMessagesCB msgObserver = null;
	private PlayerCallBack.PlayerTakePicCB mPictureObserver = null;
	/**
	 * SurfaceView per player number, filled only by setPlayviewTag; videoPlay returns early for a
	 * running player that has none.
	 */
	private Map<Integer, SurfaceView> mPlayerTagPairs = null;
	private Map<Integer, Rect> mViewRectPairs = null;
	private Map<Integer, Paint> mViewPaintPairs = null;
	/**
	 * True means stopped: incoming frames are dropped and the refresh loop clears stored frame
	 * data. It is false only between a successful startPlayer and stopPlayer or closePlayer.
	 */
	private Map<Integer, Boolean> mPlayerState = null;
	/**
	 * At most one player is left with sound on; soundSwitch clears the previous holder when it
	 * switches.
	 */
	private Map<Integer, Boolean> mAudioState = null;
	/**
	 * Latest frame buffer per player, written by the native display callback and read by the
	 * refresh thread.
	 */
	private Map<Integer, ByteBuffer> mVideoData = null;
	
	/**
	 * Player whose sound was switched last; soundSwitch sets it to false before turning another
	 * player on.
	 */
	private int mCurrentAudioPlayId = 1;
	private Bitmap mDrawBitmap = null;
	private boolean mAudioSwitch = false;
	private MediaPlayer mTakePicAudioPlayer = null;

	/**
	 * Indexed 0-based (player number minus 1); a 0 width or height makes videoPlay skip drawing.
	 */
	private int[] mVideoHeight = null;
	private int[] mVideoWidth = null;
	
	//The Thread mark for refresh View.
	private volatile boolean mExitPlayer = false;
	
	public static final int INIT_PLAYER_FINISH  = 100;
	public static final int START_PLAYER_FINISH = 101;
	public static final int STARTING_PREVIEW    = 102;
	public static final int STOP_PLAYER_FINISH  = 103;
	public static final int CLOSE_PLAYER_FINISH = 104;

	public boolean mStartingPreview = false;
	/**
	 * Set while takePicture runs so that a second concurrent call returns false at once.
	 */
	public boolean mTakePicMark = false;

	private PlayerCluster() {
		
	}
	
	/**
	 * Builds the instance on first use; later calls return the same object.
	 */
	public static PlayerCluster getInstance(){
		if (mPlayerCluster == null) {
			mPlayerCluster = new PlayerCluster();
		}
		
		return mPlayerCluster;
	}

	static {
		// Runs when the class is initialized, so both libraries are present before any native
		// method below is called.
		System.loadLibrary("MPCtrl");
		System.loadLibrary("SimplePlayer");
	}

	public boolean initializeCluster(int playerNum, Context context) {
		if (context == null) {
			Log.e(TAG, "initializeCluster() context is null!");
			return false;
		}
		mContext = context;
		
		// Rejects counts outside 1..32 before any native work, e.g. 0 or 33.
		if ( (playerNum < MIN_PLAY_NO) || (playerNum > MAX_PLAY_NO)) {
			Log.e(TAG, "initializeCluster() playerNum is error!");
			return false;
		}
		mPlayerNum = playerNum;
		
		// Native players must exist before the callbacks are registered and before the maps below
		// are filled.
		if (!initialize(playerNum)) {
			Log.e(TAG, "initializeCluster() PlayerCluster initialize!");
			return false;
		}
		
		// From here on, native code calls back into onDisplayData, onPlayerMessages and
		// onDecodeData on this object.
		playerRegisterDisplay(this);
		playerRegisterMessage(this);
		playerRegisterDecode(this);
		
		mAudioPlay = AudioPlay.getInstance();
		if(mAudioPlay == null) {
			Log.e(TAG, "initializeCluster() mAudioPlay is null!");
			return false;
		}
		
		mPlayerTagPairs = new HashMap<Integer, SurfaceView>();
		if(mPlayerTagPairs == null) {
			Log.e(TAG, "initializeCluster() mAudioPlay is null!");
			return false;
		}

		mViewRectPairs = new HashMap<Integer, Rect>();
		if(mViewRectPairs == null) {
			Log.e(TAG, "initializeCluster() mAudioPlay is null!");
			return false;
		}
		
		mViewPaintPairs = new HashMap<Integer, Paint>();
		if(mViewPaintPairs == null) {
			Log.e(TAG, "initializeCluster() mViewPaintPairs is null!");
			return false;
		}
		
		mPlayerState = new HashMap<Integer, Boolean>();
		if(mPlayerState == null) {
			Log.e(TAG, "initializeCluster() mPlayerState is null!");
			return false;
		}
		
		mAudioState = new HashMap<Integer, Boolean>();
		if(mAudioState == null) {
			Log.e(TAG, "initializeCluster() mAudioState is null!");
			return false;
		}
		
		mVideoData = new HashMap<Integer, ByteBuffer>();
		if(mVideoData == null){
			Log.e(TAG, "initializeCluster() mVideoData is null!");
			return false;
		}

		// Sized to playerNum and read with player number minus 1, e.g. player 4 uses slot 3.
		mVideoHeight = new int[playerNum];
		mVideoWidth  = new int[playerNum];

		// Every player starts stopped, with sound off, an empty draw rectangle, its own Paint and
		// no frame.
		for(int num=1; num<=playerNum; num++) {
			mPlayerState.put(num, true);
			mAudioState.put(num, false);
			mViewRectPairs.put(num, new Rect(0, 0, 0, 0));
			mViewPaintPairs.put(num, new Paint());
			mVideoData.put(num, null);
		}
		
		// The flag is cleared before the thread starts so that the loop does not exit on its first
		// check.
		mExitPlayer = false;
		Thread refreshThread = new Thread(null, new RefreshLoop(), "refreshThread");
		refreshThread.start();

		return true;
	}
	
	public boolean releaseCluster() {
		return true;
	}
	
	public boolean openMediaFile(int mpNo, String filePath) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "openMediaFile() MediaPlayer No is error!");
			return false;
		}
		
		if (filePath == null || filePath.length() == 0) {
			Log.e(TAG, "openMediaFile() filePath error!");
			return false;
		}
		
		// On failure the native error code is logged in hex.
		if (!openFile(mpNo, filePath)) {
			Log.e(TAG, "openMediaFile() playerOpenFile error: " + String.format("%x", getErrorCode()));
			return false;
		}

		return true;
	}
	
	public boolean openMediaStream(int mpNo, int dataType, byte[] headData, int length) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "openMediaStream() MediaPlayer No is error!");
			return false;
		}
		
		if (dataType != MEDIA_HEAD) {
			Log.e(TAG, "openMediaStream() dataType is error!");
			return false;
		}
		
		// Only a null array or a zero length is rejected here; the native side receives length as
		// given.
		if (headData == null || length == 0) {
			Log.e(TAG, "openMediaStream() headData is error!");
			return false;
		}
		
		if(!openStream(mpNo, dataType, headData, length)){
			Log.e(TAG, "openMediaStream() openStream is failed!");
			return false;
		}

		return true;
	}

	public boolean openMediaStreamEx(int mpNo, int dataType, byte[] headData, int length, int streamType) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "openMediaStream() MediaPlayer No is error!");
			return false;
		}

		if (dataType != MEDIA_HEAD) {
			Log.e(TAG, "openMediaStream() dataType is error!");
			return false;
		}

		if (headData == null || length == 0) {
			Log.e(TAG, "openMediaStream() headData is error!");
			return false;
		}

		// Same checks as openMediaStream; streamType is passed through to native code unchanged.
		if(!openStreamEx(mpNo, dataType, headData, length, streamType)){
			Log.e(TAG, "openMediaStream() openStream is failed!");
			return false;
		}

		return true;
	}
	
	public boolean inputMediaData(int mpNo, int dataType, byte[] streamData, int length) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "inputMediaData() MediaPlayer No is error!");
			return false;
		}
		
		if (dataType != MEDIA_DATA) {
			Log.e(TAG, "inputMediaData() dataType is error!");
			return false;
		}
		
		if (streamData == null || length == 0) {
			Log.e(TAG, "inputMediaData() streamData is error!");
			return false;
		}
		
		// On failure the native error code is logged in hex, as in openMediaFile.
		if(!inputStreamData(mpNo, dataType, streamData, length)){
			Log.e(TAG, "inputMediaData() inputStreamData is failed! and Error code: " + String.format("%x", getErrorCode()));
			return false;
		}

		return true;
	}
	
	public boolean startPlayer(int mpNo) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "startPlayer() MediaPlayer No is error!");
			return false;
		}
		
		if(!play(mpNo)) {
			Log.e(TAG, "startPlayer() playerPlay error!");
			return false;
		}
		
		// The player is marked running only after native play succeeds, so the refresh loop starts
		// drawing its frames only then.
		if (mPlayerState.get(mpNo)){
			mPlayerState.put(mpNo, false);
		}
		
		return true;
	}
	
	public boolean pausePlayer(int mpNo) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "pausePlayer() MediaPlayer No is error!");
			return false;
		}
		
		// mPlayerState is left unchanged, so the refresh loop keeps redrawing the last stored
		// frame while paused.
		if(!pause(mpNo)) {
			Log.e(TAG, "pausePlayer() playerStop error!");
			return false;
		}

		return true;
	}
	
	public boolean stopPlayer(int mpNo) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "stopPlayer() MediaPlayer No is error!");
			return false;
		}
		
		// The player is marked stopped before the native stop, so its view is blanked and its
		// sound switched off even if stop then fails.
		if (!mPlayerState.get(mpNo)) {
			mPlayerState.put(mpNo, true);
		}
		
		soundSwitch(mpNo, false);

		if(!stop(mpNo)) {
			Log.e(TAG, "stopPlayer() stop error!");
			return false;
		}

		return true;
	}
	
	public boolean closePlayer(int mpNo) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "closePlayer() MediaPlayer No is error!");
			return false;
		}

		if (!closeMediaPlayer(mpNo)) {
			Log.e(TAG, "closePlayer() stop error!");
			return false;
		}

		// Only this player is marked stopped; the refresh loop goes on for the other players.
		mPlayerState.put(mpNo, true);
		return true;
	}
	
	public boolean takePicture(int mpNo) throws Exception {
		// Reentry guard; every failure path below resets the flag before returning.
		if (mTakePicMark) {
			return false;
		} else {
			mTakePicMark = true;
		}

		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "takePicture() MediaPlayer No is error!");
			mTakePicMark = false;
			return false;
		}
		
		if (mPictureObserver == null) {
			Log.e(TAG, "takePicture() mPictureObserver is null!");
			mTakePicMark = false;
			return false;
		}
		
		FrameInfo fi = new FrameInfo();
		
		boolean result = getCurrentFrameInfo(mpNo, fi, 0);
		if(!result) {
			Log.e(TAG, "takePicture() getCurrentFrameInfo failed!");
			mTakePicMark = false;
			return false;
		}
		// Three bytes per pixel, e.g. 640x480 gives 921600 bytes; the native side fills at most
		// this many.
		byte[] tempPicBuffer = new byte[fi.height*fi.width*3]; 
		
		int jpegSize = tempPicBuffer.length;
		// Asks for quality 100 and returns the number of bytes written; zero or less is treated as
		// failure.
		jpegSize = getPictureData(mpNo, 0 ,100, tempPicBuffer, jpegSize);
		if (jpegSize <= 0) {
			Log.e(TAG, "takePicture() getPictureData failed!");
			mTakePicMark = false;
			return false;
		} else {
			Log.e(TAG, "takePicture() getPictureData Size!" + jpegSize);
			// Only the first jpegSize bytes of the buffer hold picture data.
			mPictureObserver.onPicData(mpNo, tempPicBuffer, jpegSize);
			tempPicBuffer = null;
		}

		mTakePicMark = false;
		return true;
	}

	public boolean soundSwitch(int mpNo, boolean on_off) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "soundSwitch() MediaPlayer No is error!");
			return false;
		}
		
		// Asking for the state the player already has is a no-op, e.g. turning off a player that
		// is already silent.
		if (on_off == mAudioState.get(mpNo)) {
			return true;
		}

		// Clears the previous holder first. Example: player 2 is on and soundSwitch(3, true) is
		// called: 2 becomes false, 3 becomes true, the current id becomes 3 and AudioPlay plays.
		mAudioState.put(mCurrentAudioPlayId, false);
		mAudioState.put(mpNo, on_off);
		mCurrentAudioPlayId = mpNo;
		
		// AudioPlay is shared by all players, so turning the current player off pauses all audio
		// output.
		if (on_off) {
			mAudioPlay.play();
		} else {
			mAudioPlay.pause();
		}
		
		return true;
	}
	
	public boolean setPlayviewTag(SurfaceView view, int mpNo) {
		// Returns false when called before initializeCluster has created the maps.
		if (mPlayerTagPairs == null || mPlayerState == null) {
			Log.e(TAG, "setPlayviewTag() mPlayerTagPairs or mPlayerState is null!");
			return false;
		}
		
		if (view == null) {
			Log.e(TAG, "setPlayviewTag() PlayerNo: " + mpNo + " View is null!");
			return false;
		}
		
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "setPlayviewTag() PlayerNo:" + mpNo + " is error!");
			return false;
		}
		
		// Replaces any view tagged earlier for the same player.
		mPlayerTagPairs.put(mpNo, view); 
		return true;
	}
	
	public boolean setPlayDecrypkey(int mpNo, int type, byte[] key, int length) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "setPlayDecrypkey() MediaPlayer No is error!");
			return false;
		}
		
		if (key == null || length == 0) {
			Log.e(TAG, "setPlayDecrypkey() key is null and length error!");
			return false;
		}
		
		// The native method takes the length before the key, in the opposite order to this
		// method's parameters.
		boolean ret = setDecryptkey(mpNo, type, length, key);
		if (!ret) {
			Log.e(TAG, "setPlayDecrypkey() failed! and Error code: " + String.format("%x", getErrorCode()));
			return false;
		}
		
		return true;
	}

	public void setMessageListener(PlayerCallBack.PlayerMessagesCB messageObserver) {
		msgObserver = messageObserver;
	}
	
	public boolean setPicListener(PlayerCallBack.PlayerTakePicCB pictureObserver) {
		// Unlike setMessageListener, which accepts null and then drops messages, a null picture
		// listener is refused.
		if (pictureObserver == null) {
			Log.e(TAG, "setPicListener() pictureObserver: is null!");
			return false;
		}
		
		mPictureObserver = pictureObserver;
		return true;
	}
	
	public boolean getPlayTime(int mpNo, TimeInfo time) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "getPlayTime() MediaPlayer No is error!");
			return false;
		}
		
		// The native call fills the caller's TimeInfo.
		boolean ret = getOSDTime(mpNo, time);
		if(!ret) {
			Log.e(TAG, "getPlayTime() getOSDTime failed!");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Called from native code with a 0-based index.
	 */
	public void onDisplayData(int index, int width, int height, ByteBuffer data) {
		getVideoPlayData(index, width, height, data);
	}

	public void onPlayerMessages(int index, int msg) {
		if (msgObserver != null) {
			msgObserver.onPlayerMessages(index, msg);
		}
	}

	public void onDecodeData(int index, byte[] data, int length, int samplePerSec,
			int channelConfig, int bitPerSample) {
		boolean ret = false;
		// Re-initializes AudioPlay only when the format differs from the last packet's. If that
		// fails, the method returns before the saved format is updated, so the next packet tries
		// again.
		if (mSampleRate != samplePerSec || mChannelConfig != channelConfig 
				|| mEncodingPcmBit != bitPerSample) {
			ret = mAudioPlay.initialize(samplePerSec, channelConfig, bitPerSample);
			if (!ret) {
				Log.e(TAG, "onDecodeData() mAudioPlay initialize failed!");
				return;
			}
		}
		
		// The null check covers packets that arrive before the maps exist; index is 0-based, so
		// player 1's state sits under key 1.
		if(mAudioState != null && mAudioState.get(index+1)) {
			audioPlay(data, length);
		}
		
		mSampleRate = samplePerSec;
		mChannelConfig = channelConfig;
		mEncodingPcmBit = bitPerSample;
	}
	
	/**
	 * On a bad number this and the following getters return 0 or false, which looks the same as a
	 * real zero result.
	 */
	public int getBufferRemainSize(int mpNo) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "getPlayTime() MediaPlayer No is error!");
			return 0;
		}
		
		return getSourceBufferRemain(mpNo);
	}

	public float getPlayPosition(int mpNo) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "getPlayTime() MediaPlayer No is error!");
			return 0;
		}
		
		return getPlayPos(mpNo);
	}
	
	public boolean setPlayPosition(int mpNo, float pos) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "getPlayTime() MediaPlayer No is error!");
			return false;
		}
		
		return setPlayPos(mpNo, pos);
	}
	
	public int getFileTotalTime(int mpNo){
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "getPlayTime() MediaPlayer No is error!");
			return 0;
		}
		
		return getFileTime(mpNo);
	}
	
	public int getCurPlayedTime(int mpNo) {
		if ( (mpNo < MIN_PLAY_NO) || (mpNo > mPlayerNum)) {
			Log.e(TAG, "getPlayTime() MediaPlayer No is error!");
			return 0;
		}
		
		return getPlayedTime(mpNo);
	}

	private void getVideoPlayData(int index, int width, int height, ByteBuffer data) {
		// A negative index or a non-positive size discards the frame without touching stored
		// state.
		if (index < 0 || width <= 0 || height <= 0) {
			Log.e(TAG, "getVideoPlayData() index: " + index + "data: " 
					+ data + "width: " + width + "height: " + height);
			return;
		}

		// A null frame zeroes the size, so videoPlay stops drawing this player.
		if (data == null) {
			mVideoHeight[index] = 0;
			mVideoWidth[index]	= 0;
			mVideoData.put(index+1, data);
			Log.e(TAG, "getVideoPlayData() Video Data is null!");
			return;
		}

		// Frames for stopped players are dropped; for running ones the buffer reference itself is
		// stored, not its contents.
		if(!mPlayerState.get(index+1)) {
			mVideoHeight[index] = height;
			mVideoWidth[index]	= width;
			mVideoData.put(index+1, data);
		}
	}
	
	private void videoPlay(int index) {
		if (index < 0) {
			Log.e(TAG, "videoPlay() index error: " + index);
			return;
		}

		// No frame has arrived yet, so the canvas is not locked at all.
		if (mVideoWidth[index] <= 0 || mVideoHeight[index] <= 0) {
			return;
		}

		Bitmap drawBitmap = null;
		SurfaceView mSurfaceView = mPlayerTagPairs.get(index+1);
		if (mSurfaceView == null) {
			Log.e(TAG, "videoPlay() surfaceView is null and The viewID is worng: " + (index+1));
			return;
		}
		
		SurfaceHolder viewHolder = mSurfaceView.getHolder();
		if (viewHolder == null) {
			Log.e(TAG, "videoPlay() viewHolder is null!");
			return;
		}
		
		Rect rect = mViewRectPairs.get(index+1);
		if (rect == null) {
			Log.e(TAG, "VideoPlay() Rect is null!");
			return;
		}
		
		Paint paint = mViewPaintPairs.get(index+1);
		if (paint == null) {
			Log.e(TAG, "VideoPlay() Paint is null!");
			return;
		}
		
		// Every return after this point must unlock and post the canvas, or the surface stays
		// locked.
		Canvas canvas = viewHolder.lockCanvas();
		if (canvas == null) {
			Log.e(TAG, "VideoPlay() canvas is null!");
			return;
		}

		// A stopped player, or one without a frame, gets a black view.
		if (mPlayerState.get(index+1) || mVideoData.get(index+1) == null) {
			canvas.drawColor(Color.BLACK);
			viewHolder.unlockCanvasAndPost(canvas);
			return;
		}
		
		try {
			// RGB_565 uses 2 bytes per pixel, so the stored buffer must hold at least
			// width*height*2 bytes from its position.
			drawBitmap = Bitmap.createBitmap(mVideoWidth[index], mVideoHeight[index], Bitmap.Config.RGB_565);

			if (drawBitmap != null) {
				synchronized(this) {
					// The copy reads from the buffer's position; rewinding lets the same frame be
					// copied again on the next refresh if no new one arrives.
					drawBitmap.copyPixelsFromBuffer(mVideoData.get(index+1));
					mVideoData.get(index+1).rewind();
				}
				
				// The frame is scaled to the whole current size of the view.
				rect.set(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
				canvas.drawBitmap(drawBitmap, null, rect, paint);
				drawBitmap.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (drawBitmap != null) {
				drawBitmap.recycle();
			}
			canvas.drawColor(Color.BLACK);
		} catch(ClassCastException e) {
			e.printStackTrace();
			if (drawBitmap != null) {
				drawBitmap.recycle();
			}
			canvas.drawColor(Color.BLACK);
			mVideoData.put(index+1, null);
		} catch(RuntimeException e) {
			e.printStackTrace();
			if (drawBitmap != null) {
				drawBitmap.recycle();
			}
			canvas.drawColor(Color.BLACK);
			mVideoData.put(index+1, null);
		}
		
		viewHolder.unlockCanvasAndPost(canvas);
	}

	private void refreshAllViews() {
		// Running players are drawn; stopped ones have their size and frame cleared so that stale
		// data is never drawn.
		for(int mpNo=1; mpNo<=mPlayerNum; mpNo++){
			if (!mPlayerState.get(mpNo)) {
				videoPlay(mpNo-1);
			} else {
				mVideoHeight[mpNo - 1] = 0;
				mVideoWidth[mpNo - 1] = 0;
				mVideoData.put(mpNo, null);
			}
		}
	}

	private void audioPlay(byte[] data, int length) {
		if (mAudioPlay != null) {
			mAudioPlay.inputAudioData(data, length);
		}
	}
	
	private class RefreshLoop implements Runnable {
		/**
		 * Redraws all views about ten times a second. Exceptions, including interruption, are
		 * printed and the loop goes on; only mExitPlayer ends it.
		 */
		public void run() {
			boolean doit = true;
			while (doit) {
				try {
					if (mExitPlayer) {
						doit = false;
						break;
					}
					
					refreshAllViews();
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
	}

	/////////////////////// Native Methods /////////////////////////////////////
	private native boolean initialize(int playerNum);
	
	private native boolean release();
	
	private native boolean openFile(int index, String fileName);
	
	private native boolean openStream(int index, int dataType,
			byte[] streamData, int length);

	private native boolean openStreamEx(int mpNo, int dataType,
										 byte[] headData, int length, int streamType);
	
	private native boolean inputStreamData(int index, int dataType,
			byte[] streamData, int length);
	
	private native boolean playerRegisterDisplay(PlayerCallBack.PlayerDisplayCB displayObserver);

	private native boolean playerRegisterMessage(PlayerCallBack.PlayerMessagesCB messageObserver);
	
	private native boolean playerRegisterDecode(PlayerCallBack.PlayerDecodeCB decodeObserver);

	private native boolean playerRegisterDrawCB(PlayerCallBack.PlayerDrawCB drawObserver);
	
	private native boolean play(int index);

	private native boolean pause(int index);
	
	private native boolean stop(int index);
	
	private native boolean closeMediaPlayer(int index);
	
	private native int getErrorCode();
	
	
	private native boolean setDecryptkey(int index, int Keytype, int length, byte[] key);
	
	private native boolean openAudio(int index);
	private native boolean closeAudio(int index);

	private native boolean getCurrentFrameInfo(int index, FrameInfo frameinfo, int reserved);
	/**
	 * Returns the number of bytes written into buff, with zero or less meaning failure, as
	 * takePicture treats it.
	 */
	private native int getPictureData(int index, int reserved, int quality, byte[] buff,
			int bufflength);
	
	private native boolean getOSDTime(int index, TimeInfo time);

	private native int getSourceBufferRemain(int index);
	/**
	 * Position is exchanged as a float; setPlayPosition passes the caller's value through without
	 * checking its range.
	 */
	private native float getPlayPos(int index);
	private native boolean setPlayPos(int index, float pos);
	private native int getFileTime(int index);
	private native int getPlayedTime(int index);
}
