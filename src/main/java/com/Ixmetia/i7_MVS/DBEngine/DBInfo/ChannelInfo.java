/*
 * Plain holder for one channel of a device: device id, channel number, name, stream type and
 * reserved fields. The constructor resets each field to zero or null.
 */
package com.Ixmetia.i7_MVS.DBEngine.DBInfo;

public class ChannelInfo {

	public long				lDeviceID;
	public int 				nChannelNo;	
	public String 			chChannelName;
	public int 				nStreamType;		
	public int				nReserve1;
	public int				nReserve2;	
	public String			chReserve1;
	public String			chReserve2;
	
	public  ChannelInfo()
	{
		lDeviceID = 0;
		nChannelNo = 0;		
		chChannelName = null;
		nStreamType = 0;		
		nReserve1 = 0;
		nReserve2 = 0;		
		chReserve1 = null;
		chReserve2 = null;
	}
}
