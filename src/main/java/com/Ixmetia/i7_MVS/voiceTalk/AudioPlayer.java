package com.Ixmetia.i7_MVS.voicetalk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.hik.audiocodec.AudioCodec;

/**
 * 使用AudioTrack直接播放
 *
 */
public class AudioPlayer 
{
	private final String TAG = "AudioPlayer";
	
    // AudioTrack配置
    private int		  				mSampleRateInHz = 8000;		
    private final int				CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int				AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
     
    // 播放器
    private AudioTrack 				mAudioPlayer = null;
    private int						mPlayBufferSize = 0;
    
    // 解码器信息
    private int 					mDecodeHandle = -1;
    
    // 解码输出缓冲
    private byte[]		 			mDecOutBuffer = null;		
    
    // 输入数据缓冲
    private byte[]		 			mDataBuffer = null;
    private final int	 			mDataBufferSize = 8000;		// 数据缓冲区大小
    
    // 解码器输入缓冲
    private byte[]		 			mDecInBuffer = null;
    private int						mDecInBufferSize = 320;		// 解码器输入缓冲区大小
    
    // 缓冲数据偏移
    private int						mDataBufferOffset = 0;
    
    // 解码器输出缓冲区大小
    private int						mDecOutSize = 640;
    
    /**
     * initAudioFormat: set sample rate and buffer sizes for the audio type
     * 
     */
    protected boolean initAudioFormat(int audioType)
    {
    	// Sets the sample rate, the encoded input frame size and the decoded PCM output size for
    	// each type. Any other type returns false and changes nothing.
    	if (audioType == 0)
    	{
    		mSampleRateInHz = 16000;
    		mDecInBufferSize = 80;
    		mDecOutSize = 1280;
    	}
    	else if (audioType == 1 || audioType == 2)
    	{
    		mSampleRateInHz = 8000;
    		mDecInBufferSize = 160;
    		mDecOutSize = 320;
    	}
    	else if (audioType == 3)
    	{
    		mSampleRateInHz = 8000;
    		mDecInBufferSize = 80;
    		mDecOutSize = 640;
    	}
    	else {
    		return false;
    	}
    	
    	return true;
    }
	
    public boolean startPlay(int audioType)
    {
        if (mAudioPlayer != null)
        {
            return false;
        }
        
        // The result is ignored, so an unknown type keeps the rate and sizes from before.
        initAudioFormat(audioType);

        mDecodeHandle = AudioCodec.getInstance().OpenAudioDecoder(audioType);
    	
        // Save data buffers
    	mDecInBuffer = new byte[mDecInBufferSize];
    	mDecOutBuffer = new byte[mDecOutSize];
    	mDataBuffer = new byte[mDataBufferSize];

        // 获取播放适合入参的最小buffer
        mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
        try {
        	mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz,
        			CHANNEL_CONFIG, AUDIO_FORMAT,
        			mPlayBufferSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
        	Log.i(TAG, "new AudioTrack exception: " + e.toString());
        	return false;
        }
        
        // 开始播放
        try {
	        mAudioPlayer.play();
        } catch (IllegalStateException e) {
        	Log.i(TAG, "AudioTrack play exception: " + e.toString());
        	// Released and cleared so that a later startPlay is not refused by the null check; the
        	// decoder is closed, as a later startPlay opens its own.
        	mAudioPlayer.release();
        	mAudioPlayer = null;
        	AudioCodec.getInstance().CloseAudioDecoder(mDecodeHandle);
        	mDecodeHandle = -1;
        	return false;
        }
        
        Log.i(TAG, "start play");        
        return true;
    }
    
    public boolean stopPlay()
    {
        if (mAudioPlayer != null)
        {
	        mAudioPlayer.flush();
        	mAudioPlayer.stop();
        	mAudioPlayer.release();        	
        	mAudioPlayer = null;
        	Log.i(TAG, "stop play");  
        }
        
        // -1 marks that no decoder is open, so the decoder is closed only once.
        if (mDecodeHandle != -1) {
            AudioCodec.getInstance().CloseAudioDecoder(mDecodeHandle);
        	mDecodeHandle = -1;
        }
        
        mDecOutBuffer = null;  
        mDecInBuffer = null;
        mDataBuffer = null;
        mDataBufferOffset = 0;
        
        return true;
    }
    
    /**
     * Decode and play audio data
     * 
     * @param audioData
     * @param len
     * @return 0 on success, -1 if the data does not fit into the buffer
     */
    public int inputData(byte[] audioData, int len)
    {
    	int decOutSize = 0;

        // One call takes at most 1600 bytes, and these bytes plus any leftover partial frame must
        // fit in the 8000-byte buffer. This needs a successful startPlay, because the buffers
        // exist only between startPlay and stopPlay.
        if (len > 1600 || mDataBufferOffset + len > mDataBuffer.length) {
        	return -1;
        }
        
        // Append to the data buffer
        System.arraycopy(audioData, 0, mDataBuffer, mDataBufferOffset, len);
        mDataBufferOffset += len;
        
        // Only whole frames are decoded. With an input frame of 160 bytes, no leftover and len
        // 500, 3 frames (480 bytes) are decoded and 20 bytes wait for the next call.
        int iFrames = mDataBufferOffset / mDecInBufferSize;
        
        for (int frame = 0; frame < iFrames; frame++) {
        	System.arraycopy(mDataBuffer, mDecInBufferSize * frame, mDecInBuffer, 0, mDecInBufferSize);

            // Decode audio data and play
            decOutSize = AudioCodec.getInstance().DecodeAudioData(mDecodeHandle, mDecInBuffer, 
            	mDecInBufferSize, mDecOutBuffer);
            // Only the byte count that the decoder returns is written, not the whole output
            // buffer.
            mAudioPlayer.write(mDecOutBuffer, 0, decOutSize);
        	
            // Update the buffer offset
            mDataBufferOffset -= mDecInBufferSize;
        }
        
        // Move the remaining partial frame to the start of the buffer
        if (iFrames > 0 && mDataBufferOffset > 0) {
        	// After the loop the offset holds only the leftover byte count, and that tail starts
        	// right after the last decoded frame.
        	System.arraycopy(mDataBuffer, mDecInBufferSize * iFrames, mDataBuffer, 0, mDataBufferOffset);
        }
       
        return 0;
    }
}
