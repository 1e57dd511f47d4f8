/*
 * Captures microphone PCM in fixed periods, encodes each period with AudioCodec and hands the
 * encoded bytes to a registered callback. startRecord sets the rate and sizes for the audio type,
 * builds the AudioRecord, registers this object as its position listener and opens the encoder.
 * After that, each periodic notification reads one period, encodes it and calls the callback.
 * stopRecord stops and releases the recorder, drops the callback and closes the encoder, so
 * setAudioDataCallBack must be called again before the next start.
 */
package com.Ixmetia.i7_MVS.voicetalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.hik.audiocodec.AudioCodec;

public class AudioRecoder implements android.media.AudioRecord.OnRecordPositionUpdateListener 
{
	private final String TAG = "AudioRecoder";
	
	private int						mSampleRateInHz = 8000;		// 采样频率
    private final int				CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int				AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Recorder buffer in bytes is the rate times 16, which is 8 seconds of 16-bit mono: 128000 at
     * 8 kHz.
     */
    private int						mBufferSizeBytes = mSampleRateInHz * 16;
    private int						mPeriodInFrames = (mSampleRateInHz / 25) * 1;		// 40ms
    private int						mBuffLen = mPeriodInFrames * 2;						// 原始音频缓冲区长度

    private AudioRecord				mAudioRecorder = null;		// 录音对象
    private byte[] 					mAudioBuffer = null;		// 存放原始音频
    
    private AudioDataCallBack		mDataCallBack = null;
    
    // 编码器信息
    private int 					mEncoderHandle = -1;
    
    // 编码缓冲区
    private byte[]		 			mEncOutBuffer = null;		// 编码后输出缓冲
    private int						mEncOutBufferSize = mPeriodInFrames * 2;		// 编码输出缓冲区大小
    /**
     * Encoded byte count handed to the callback for each period; it is set per audio type and not
     * taken from the encoder's result.
     */
    private int						mEncOutSize = 160;
    
    
    /**
     * initAudioFormat: set sample rate and buffer sizes for the audio type
     * 
     */
    protected boolean initAudioFormat(int audioType)
    {
    	int recordOutSize = 320;
    	
    	// Example: type 1 gives recordOutSize 320, so 160 frames (20 ms at 8 kHz) and 320 raw
    	// bytes per period; type 0 gives 640 frames, which is 40 ms at 16 kHz.
    	if (audioType == 0)
    	{
    		mSampleRateInHz = 16000;
    		mEncOutSize = 80;
    		recordOutSize = 1280;
    	}
    	else if (audioType == 1 || audioType == 2)
    	{
    		mSampleRateInHz = 8000;
    		mEncOutSize = 160;
    	}
    	else if (audioType == 3)
    	{
    		mSampleRateInHz = 8000;
    		mEncOutSize = 80;
    		recordOutSize = 640;
    	}
    	else {
    		return false;
    	}
    	
        mBufferSizeBytes = mSampleRateInHz * 16;
        // Each frame of 16-bit mono is two bytes, so the frame count is half the byte count.
        mPeriodInFrames = recordOutSize / 2;
        mBuffLen = mPeriodInFrames * 2;				// 原始音频缓冲区长度
        mEncOutBufferSize = mPeriodInFrames * 2;	
    	
    	return true;
    }

    /**
     * Start audio recorder
     * 
     * @param audioType	audio type
     */
    public boolean startRecord(int audioType)
    {
        if (mAudioRecorder != null) {
            return false;
        }
    	
        // The result is not checked; an unknown type keeps the previous or default settings.
        initAudioFormat(audioType);
        
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
        Log.i(TAG, "minBufferSize=" + minBufferSize);
        
        // 设置录音源、采样频率、频道、缓冲大小
        mAudioRecorder = new AudioRecord (
        		MediaRecorder.AudioSource.MIC, mSampleRateInHz, CHANNEL_CONFIG,
        		AUDIO_FORMAT, mBufferSizeBytes);
        
        if (mAudioRecorder == null) {
            Log.e(TAG, "mAudioRecorder is null!");
        	return false;
        }
        
        // A denied or busy microphone leaves the recorder uninitialized, and startRecording throws.
        if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "mAudioRecorder is not initialized!");
            // Released and cleared so that a later startRecord passes the null check above.
            mAudioRecorder.release();
            mAudioRecorder = null;
            return false;
        }
        
        // 原始数据Buffer
        mAudioBuffer = new byte[mBuffLen];
        
        if (mAudioBuffer == null) {
        	Log.e(TAG, "To new AudioBuffer failed!");
        	mAudioRecorder = null;
        	return false;
        }
        
        // 设置通告接口
        mAudioRecorder.setRecordPositionUpdateListener(this);
        // The listener fires once per period, and each notification reads mBuffLen bytes, which is
        // exactly one period.
        mAudioRecorder.setPositionNotificationPeriod(mPeriodInFrames);	
        
        // 打开编码器
        mEncoderHandle = AudioCodec.getInstance().OpenAudioEncoder(audioType);
        
        // 编码数据Buffer
        mEncOutBuffer = new byte [mEncOutBufferSize];
        
        // 开始录音
    	mAudioRecorder.startRecording();
    	
    	// 先读取一次录音数据
        mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);

        Log.i(TAG, "start record");
        
        return true;
    }
    
    public int stopRecord()
    {
        if (mAudioRecorder != null) {
        	mAudioRecorder.stop();
        	mAudioRecorder.setRecordPositionUpdateListener(null);
        	mAudioRecorder.release();
        	mAudioRecorder = null;
            Log.i(TAG, "stop record");
            
            // The callback is dropped only when a recorder was running.
            mDataCallBack = null;
        }

        // Reset to -1 so that a second stopRecord does not close the handle again.
        if (mEncoderHandle >= 0) {
            AudioCodec.getInstance().CloseAudioEncoder(mEncoderHandle);
        	mEncoderHandle = -1;
        }
        
        mEncOutBuffer = null;        
        
        return 0;
    }
    
    /**
     * No marker position is set, so only periodic notifications deliver data.
     */
    @Override
    public void onMarkerReached(AudioRecord recorder) 
    {   	    	
    }
    
    // 每录制到设定的周期长度的数据，会调用一次本方法
    @Override
	public void onPeriodicNotification(AudioRecord recorder)
	{
		int bytesRead = 0;
		
		if (recorder != null) 
		{
			// 从声卡中读取buffer，放到audioBuffer中
			bytesRead = recorder.read(mAudioBuffer, 0, mAudioBuffer.length);
			
             // Without a callback the period is still read from the recorder, but nothing is
             // encoded.
             if(bytesRead > 0 && mDataCallBack != null)
           {
   		 // Encode raw audio
   		 AudioCodec.getInstance().EncodeAudioData(mEncoderHandle, mAudioBuffer, bytesRead, mEncOutBuffer);
            mDataCallBack.onAudioDataCallBack(mEncOutBuffer, mEncOutSize);
            }
		}
	}
	
	/**
	 * Receives each encoded period; the same array is reused on every call, so the data must be
	 * used or copied within the call.
	 */
	public interface AudioDataCallBack {
		public void onAudioDataCallBack(byte[] data, int length);
	}
	
    public void setAudioDataCallBack(AudioDataCallBack dataCbf) {
    	mDataCallBack = dataCbf;
    }
}
