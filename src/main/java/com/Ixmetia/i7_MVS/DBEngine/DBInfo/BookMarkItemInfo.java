/*
 * Plain holder tying a bookmark id to one device id and channel number. The constructor zeroes
 * numbers and nulls strings.
 */
package com.Ixmetia.i7_MVS.DBEngine.DBInfo;

public class BookMarkItemInfo {

	public int					nBookMarkID;
	public int					nDeviceID;	
	public int 					nChannelNo;
	public int					nReserve1;
	public int					nReserve2;	
	public String				chReserve1;
	public String				chReserve2;
	
	public BookMarkItemInfo()
	{
		nBookMarkID = 0;
		nDeviceID = 0;		
		nChannelNo = 0;		
		nReserve1 = 0;
		nReserve2 = 0;		
		chReserve1 = null;
		chReserve2 = null;		
	}
}
