/*
 * Wraps one Android AudioTrack in stream mode to play raw PCM, shared through a lazily created
 * instance. initialize builds the track from sample rate, channel count and bit depth. Until it
 * succeeds, play, pause and release return false and inputAudioData returns -1. release stops and
 * frees the track and clears the field, so initialize must run again before more playback.
 */
package org.VelsaRix.Player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 音频播放
 */
public class AudioPlay {
	
	private static AudioPlay mAudioPlay = null;
	private int mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int mEncodingPcmBit = AudioFormat.ENCODING_PCM_8BIT;
	private AudioTrack mG722AudioTrack;
	private String TAG = "AudioPlay";
	
	private AudioPlay() {
		mG722AudioTrack = null;
	}

	public static AudioPlay getInstance() {
		if (mAudioPlay == null) {
			mAudioPlay = new AudioPlay();
		}

		return mAudioPlay;
	}
	
	/**
	  * 音频播放器初始化
	  *
	  **/
	public boolean initialize(int samplerate, int channelNum,int bitpercode) {

		boolean bRet = false;
		
		// Nonpositive arguments return false without touching the current track or format
		// settings.
		if(samplerate <= 0|| channelNum <= 0|| bitpercode<=0){
			return false;
		}

		// Channel counts other than 1 or 2, and bit depths other than 8 or 16, keep the previous
		// setting, which starts as mono 8-bit.
		if (channelNum == 1) {
			mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}
		else if(channelNum == 2) {
			mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		
		if(bitpercode==8){
			mEncodingPcmBit=AudioFormat.ENCODING_PCM_8BIT;
		}else if(bitpercode==16){
			mEncodingPcmBit=AudioFormat.ENCODING_PCM_16BIT;
		}

		try {
			// The track buffer is three times the platform minimum, e.g. a minimum of 1024 bytes
			// gives 3072.
			int mG722BufSize =  AudioTrack.getMinBufferSize(samplerate, mChannelConfig,
					   mEncodingPcmBit);
			
			// An exception from building the track is caught and turned into a false result.
			mG722AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					samplerate,
					mChannelConfig,
					mEncodingPcmBit,
					mG722BufSize*3, 
					AudioTrack.MODE_STREAM);
			
			bRet = true;
			
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * 音频播放器音频数据加载完成后播放声音
	 */
	public boolean play() {
		
		boolean bRet = false;
		
		if(mG722AudioTrack==null) {
			bRet = false;
		} else {
			// Calling play again while the track is already playing does nothing and still returns
			// true.
			if (mG722AudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				mG722AudioTrack.play();		
			}
			bRet = true;
		}
		return bRet;
	}
	
	
	/**
	 * 音频播放器音频数据加载
	 * @param audiodata 音频数据
	 * @param size 音频数据长度
	 * @return 播放器未初始化时返回-1，否则返回AudioTrack.write的结果
	 */
	public int inputAudioData(byte[] audiodata , int size) {
		int bRet = -1;
		if(mG722AudioTrack == null) {
			bRet = -1;
		} else {
			// Writes size bytes from offset 0 of audiodata; in stream mode this waits until the
			// data is queued.
			bRet = mG722AudioTrack.write(audiodata, 0, size);
		}
		return bRet;
	}
	
	
	/**
	 * 音频播放器音频暂停播放
	 */
	public boolean pause() {
		
		boolean bRet = false;
		
		if(mG722AudioTrack == null) {
			bRet = false;
		} else {
			if (mG722AudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
				mG722AudioTrack.pause();
			}
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * 
	 * 音频播放器释放资源
	 */
	public boolean release() {
		
		boolean bRet = false;
		
		if(mG722AudioTrack==null) {
			bRet = false;
		} else {
			// After stop and release the field is cleared, so later calls report failure.
			mG722AudioTrack.stop();
			mG722AudioTrack.release();
			mG722AudioTrack = null;	
			bRet = true;
		}
		return bRet;
	}
}
