/*
 * Holds one bookmark (id, owning user id, name, reserved fields) and its item slots. The
 * constructor zeroes the numeric fields and leaves the strings null.
 */
package com.Ixmetia.i7_MVS.DBEngine.DBInfo;

import android.util.Log;

public class BookMarkInfo {
	private static final String TAG = "BookMarkInfoStruct";

	public int					nBookMarkID;
	public int					nUserID;	
	public String 				chBookMarkName;		
	public int					nReserve1;
	public int					nReserve2;	
	public String				chReserve1;
	public String				chReserve2;
	public BookMarkItemInfo[] 	m_bookMarkItemInfo;

	public BookMarkInfo() 
		throws Exception 
	{
		nBookMarkID = 0;
		nUserID = 0;		
		nReserve1 = 0;
		nReserve2 = 0;		
		chReserve1 = null;
		chReserve2 = null;	
		
		// Four slots, each null until a caller stores a BookMarkItemInfo, so reading a slot's
		// fields first needs one assigned.
		m_bookMarkItemInfo = new BookMarkItemInfo[4];
		
		if( null == m_bookMarkItemInfo )
		{
			Log.e(TAG, "BookMarkItemInfo new is null!");
			
			throw new NullPointerException("BookMarkItemInfo new is null!");			
		}
	}
}
