/*
 * Writes a live stream to a file in one of two modes chosen from the header block: it either hands
 * the data to the StreamConvert converter, which writes the file named in StartSave, or writes raw
 * bytes through a buffered file stream. StartSave must come first and fixes the mode. InputData
 * then feeds packets in that mode, and StopSave ends the session. mIsRtpPacket, mTransHandle and
 * mOutputStream carry that state between the calls.
 */
package com.Ixmetia.i7_MVS.StreamSaver;

import android.util.Log;

import com.hik.streamconvert.StreamConvert;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StreamSaver {
	private final static String TAG = "StreamSaver";
	private boolean mIsRtpPacket=false;
	/**
	 * A value of -1 means no converter handle is open, and InputData and StopSave skip the
	 * converter while it holds -1.
	 */
	private int mTransHandle = -1;
	private BufferedOutputStream mOutputStream=null;
	
	public boolean StartSave(String sFileName,byte[] pHeadData,int iHeadDataLen)
	{
		// The header must hold at least nine bytes, since the mode test reads index 8.
		mIsRtpPacket = isRtpPacket(pHeadData);		
		if(mIsRtpPacket){
			mTransHandle = StreamConvert.getInstance().Create(pHeadData, iHeadDataLen, 2);
			if(mTransHandle == -1){
				Log.i(TAG, "StreamConvert Create failed!");
				return false;
			}
			if(false == StreamConvert.getInstance().Start(mTransHandle, null, sFileName)){
				// Start failed after Create succeeded, so the handle is released and reset to -1
				// before failure is reported.
				StreamConvert.getInstance().Release(mTransHandle);
				mTransHandle = -1;
			    Log.i(TAG, "StreamConvert start failed");
				return false;
			}
		}
		else{
			try{
				mOutputStream = new BufferedOutputStream(new FileOutputStream(sFileName));  
				// In raw mode the header block is the first data written to the file.
				InputData(pHeadData, iHeadDataLen);
			}catch(FileNotFoundException e){
				Log.i(TAG, "Create FileOutputStream failed");
				return false;
			}
		}		
		
		return true;
	}
	
	public boolean StopSave()
	{		
		if(mIsRtpPacket){		    
			if(mTransHandle >= 0){
				StreamConvert.getInstance().Stop(mTransHandle);			
				StreamConvert.getInstance().Release(mTransHandle);			
				mTransHandle = -1;
			}
		}
		else{
			if(mOutputStream != null){
			    try{
				  mOutputStream.flush();
			      mOutputStream.close();
			   }catch(IOException e){
				   // A failed flush or close reports failure and closes the file all the same;
				   // finally clears the stream either way, so later InputData calls become no-ops.
				   try{ mOutputStream.close(); }catch(IOException e2){}
				   return false;
			   }
			   finally{
				   mOutputStream=null;
			   }
			}
		}
		return true;
	}
	
	public boolean InputData(byte[] pData,int iSize)
	{
		if(mIsRtpPacket){
		   if(mTransHandle >= 0){
		      if(false == StreamConvert.getInstance().InputData(mTransHandle, 0, pData, iSize)){
			     return false;			
		      }		
		   }
		}
		else{
			if(mOutputStream != null){
			   try{
				   mOutputStream.write(pData, 0, iSize);
				}catch(IOException e){
					Log.i(TAG, "Write file failed");
					return false;
				}
			}
		}
		return true;
	}	
	
	private boolean isRtpPacket(byte[] pHeadData)
	{
		if(pHeadData[8]==0x04)
			return true;
		else
			return false;
	}
}
