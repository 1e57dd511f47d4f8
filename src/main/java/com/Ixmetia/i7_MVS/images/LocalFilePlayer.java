/*
 * Plays a local recorded file into a SurfaceHolder through one Player port and tracks whether
 * playback is stopped, playing or paused. startPlay claims a port, registers the file callback,
 * opens the file and starts playback, then adds itself as a surface callback. stop releases the
 * same resources in reverse order and removes the callback. Most controls act on the port held in
 * mPlayPort and return false or 0 without calling Player while it is -1. The surface callbacks
 * attach or detach the player's video window as the surface comes and goes.
 */
package com.Ixmetia.i7_MVS.images;

import android.util.Log;
import android.view.SurfaceHolder;

import com.Ixmetia.i7_MVS.util.CaptureUtil;

import org.VelsaRix.PlayM4.Player;
import org.VelsaRix.PlayM4.PlayerCallBack;

public class LocalFilePlayer implements SurfaceHolder.Callback, PlayerCallBack.PlayerFileRefCB {
	/**
	 * -1 means no port is held; the guarded controls check for this value before they call Player.
	 */
	private int mPlayPort = -1;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Only startPlay, stop, pause and resume change this; a pause or resume call that Player
	 * rejects leaves it as it was.
	 */
	private int mPlayStat = STAT_STOP;
	private final static String TAG = "LocalFilePlayer";
	public final static int STAT_STOP = 0;
	public final static int STAT_PLAYING = 1;
	public final static int STAT_PAUSE = 2;

	public int getPlayStatus() {
		return mPlayStat;
	}

	public boolean startPlay(String filePath, SurfaceHolder sh) {
		boolean ret = false;

		if (null == sh) {
			return ret;
		}

		mSurfaceHolder = sh;
		/* 获取通道号 */
		mPlayPort = Player.getInstance().getPort();
		if (-1 == mPlayPort) {
			Log.i(TAG, "getPort failed");
			return ret;
		}

		Log.i(TAG, "mPlayPort: " + mPlayPort);
		Player.getInstance().setFileRefCallBack(mPlayPort, this);
		/* 使用文件名的简单打开方式实现播放 */
		if (!Player.getInstance().openFile(mPlayPort, filePath)) {
			// Each failure path undoes only the steps already done and puts mPlayPort back to -1,
			// so a later stop() finds nothing to release.
			Log.i(TAG, "openFile failed, error: "
					+ Player.getInstance().getLastError(mPlayPort));
			Player.getInstance().freePort(mPlayPort);
			mPlayPort = -1;
			return ret;
		}

		/* 开始播放 */
		if (!Player.getInstance().play(mPlayPort, sh)) {
			Log.i(TAG,
					"play failed, error: "
							+ Player.getInstance().getLastError(mPlayPort));
			// play failed after openFile succeeded, so the file is closed before the port is
			// freed.
			Player.getInstance().closeFile(mPlayPort);
			Player.getInstance().freePort(mPlayPort);
			mPlayPort = -1;
			return ret;
		}

		// The surface callback is added only after play succeeds, so surfaceCreated and
		// surfaceDestroyed never act on a half-opened port.
		mSurfaceHolder.addCallback(this);
		mPlayStat = STAT_PLAYING;
		ret = true;

		return ret;
	}

	public void stop() {
		/* 释放播放库资源 */
		if (mPlayPort >= 0) {
			Player.getInstance().stop(mPlayPort);
			Player.getInstance().closeFile(mPlayPort);
			Player.getInstance().freePort(mPlayPort);
			mPlayPort = -1;
			mSurfaceHolder.removeCallback(this);
		}

		mPlayStat = STAT_STOP;
	}

	public boolean pause() {
		boolean ret = false;

		if (-1 == mPlayPort) {
			return ret;
		}

		// The second argument picks the direction: 1 pauses here, and resume passes 0 to continue
		// on the same port.
		ret = Player.getInstance().pause(mPlayPort, 1);
		if (ret) {
			mPlayStat = STAT_PAUSE;
		}

		return ret;
	}

	public boolean resume() {
		boolean ret = false;

		if (-1 == mPlayPort) {
			return ret;
		}

		ret = Player.getInstance().pause(mPlayPort, 0);
		if (ret) {
			mPlayStat = STAT_PLAYING;
		}

		return ret;
	}

	public boolean openSound() {
		if (-1 == mPlayPort) {
			return false;
		}

		return Player.getInstance().playSound(mPlayPort);
	}

	public boolean closeSound() {
		return Player.getInstance().stopSound();
	}

	public long getFileTime() {
		if (-1 == mPlayPort) {
			return 0;
		}

		return Player.getInstance().getFileTime(mPlayPort);
	}

	public float getPlayPos() {
		if (-1 == mPlayPort) {
			return 0;
		}

		return Player.getInstance().getPlayPos(mPlayPort);
	}

	public boolean setPlayPos(float progress) {
		if (-1 == mPlayPort) {
			return false;
		}

		return Player.getInstance().setPlayPos(mPlayPort, progress);
	}

	public int getPlayedTime() {
		if (-1 == mPlayPort) {
			return 0;
		}

		return Player.getInstance().getPlayedTime(mPlayPort);
	}

	/**
	 * Hands the current port to CaptureUtil, which receives both the picture path and the
	 * thumbnail path.
	 */
	public boolean capturePictrue(String filePath, String thumbnailsFilePath) {
		if (-1 == mPlayPort) {
			return false;
		}

		return CaptureUtil.capturePictureAndThumbnails(mPlayPort, filePath,
				thumbnailsFilePath);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		/* 创建完Surface之后，设置播放窗口 */
		if (-1 != mPlayPort && holder.getSurface().isValid()) {
			if (holder.getSurface().isValid()) {
				if (!Player.getInstance().setVideoWindow(mPlayPort, 0, holder)) {
					Log.e(TAG, "Player setVideoWindow failed!");
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		/* Surface销毁前，释放播放窗口 */
		if (-1 != mPlayPort && holder.getSurface().isValid()) {
			if (!Player.getInstance().setVideoWindow(mPlayPort, 0, null)) {
				Log.e(TAG, "Player releaseVideoWindow failed!");
			}
		}
	}

	@Override
	public void onFileRefDone(int status) {

	}

}
