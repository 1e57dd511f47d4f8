/*
 * Holder for a user's local settings: recording and picture paths, chIAPName, nIAPID, a speed
 * value and reserved fields.
 */
package com.Ixmetia.i7_MVS.DBEngine.DBInfo;

public class LocalCFGInfo {
	public int				nCfgID;
	public long				lUserID;
	public String 			chRecPath;
	public String 			chPicPath;
	public String 			chIAPName;
	public int				nIAPID;
	public int 				nSpeed;
	
	public int				nReserve1;
	public int				nReserve2;	
	public String			chReserve1;
	public String			chReserve2;
	
}
