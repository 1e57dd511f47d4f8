/*
 * Holder linking a group id to one device id and channel.
 */
package com.Ixmetia.i7_MVS.DBEngine.DBInfo;

public class GroupItemInfo {
	public int				nGroupID;
	public long				nDeviceID;
	public int 				nChannelNo;


	public int				nReserve1;
	public int				nReserve2;	
	public String			chReserve1;
	public String			chReserve2;
	
}
