/*
 * Reads and writes per-device camera channel rows in the channelinfo table, using an
 * SQLiteDatabase that the caller hands in and that this class never opens or closes. A channel is
 * addressed by its device id together with its channel number. AddDeviceAllChannel seeds default
 * rows. ModifyAChannel renames a channel after checking that the device has rows and that no
 * sibling channel already uses the name. Both flows record failure codes in m_iErrNum, which keeps
 * the last code until a later failure overwrites it.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.ChannelInfo;

public class ChannelInfoDbAdapter
{	
	private static final String TAG = "ChannelInfoDbAdapter";
    
	public static final String TABLE_NAME = "channelinfo";
    private SQLiteDatabase m_Db = null;
    private final Context m_Ctx;
	/**
	 * Starts at 0. Only failure paths write it and nothing resets it, so after a success
	 * getLastErrNum still returns the previous failure code.
	 */
	private int m_iErrNum = 0;

    /**
     * These names match the channelinfo columns that DatabaseHelper creates. The table has no key
     * of its own, so a row is identified by ID plus CHANNELNO.
     */
    public static final String ID = "nDeviceID";    
    public static final String CHANNELNO = "nChannelNo";		
    public static final String CHANNELNAME = "chChannelName";
    public static final String STEAMTYPE = "nStreamType";
    public static final String RESERVE1 = "nReserve1";
    public static final String RESERVE2 = "nReserve2";
    public static final String RESERVECHAR1 = "chReserve1";
    public static final String RESERVECHAR2 = "chReserve2";
	    
	public ChannelInfoDbAdapter(Context ctx, SQLiteDatabase oDb)
	{
		m_Ctx = ctx;
		m_Db = oDb;
	}	

	/**
	 * Moves the cursor to the first matching row so that callers can read columns at once. When
	 * nothing matches, the cursor is empty and is not positioned on a row, so check getCount()
	 * first.
	 */
	public Cursor getChannelInfo(int nDeviceID, int nChannelNo) throws SQLException 
	{
		Cursor mCursor = m_Db.query(true, TABLE_NAME, new String[] {
       		    ID,
       		    CHANNELNO,
       		    CHANNELNAME,
       		    STEAMTYPE,
       		    RESERVE1,
       		    RESERVE2,
       		    RESERVECHAR1,
       		    RESERVECHAR2 },
                ID + "=" + nDeviceID + " and " + CHANNELNO + "=" + nChannelNo, null, null, null, null, null);
		if (mCursor != null) 
			mCursor.moveToFirst();
		
		return mCursor;
	}

	/**
	 * Returns the new rowid, or -1 when SQLite rejects the insert, for example when chChannelName
	 * is null, since that column is declared not null. Nothing here stops a second row with the
	 * same device and channel number.
	 */
	public long createChannelInfo(long nDeviceID, int nChannelNo, String chChannelName, 
							int nStreamType, int nReserve1, int nReserve2, 
							String chReserve1, String chReserve2) 
	{
		Log.d(TAG, "createChannelInfo.");
		
		long lRowID=-1;		
		ContentValues initialValues = new ContentValues();
		if (null==initialValues) 
		{
			return -1;
		}

		initialValues.put(ID, nDeviceID);                     
		initialValues.put(CHANNELNO, nChannelNo ); 
		initialValues.put(CHANNELNAME, chChannelName);				
		initialValues.put(STEAMTYPE, nStreamType);
		initialValues.put(RESERVE1, nReserve1);                     
		initialValues.put(RESERVE2, nReserve2 ); 
		initialValues.put(RESERVECHAR1, chReserve1);
		initialValues.put(RESERVECHAR2, chReserve2);

	   	lRowID = m_Db.insert(TABLE_NAME, null, initialValues); 
		return lRowID;
	}	  

	/**
	 * Removes every channel of the device in one transaction. The result is true whenever the
	 * delete runs without throwing, even if no rows matched. Without setTransactionSuccessful
	 * before endTransaction, the delete would roll back.
	 */
	public boolean deleteChannelInfo(long nDeviceID) 
	{
		boolean bFlg = false;
		m_Db.beginTransaction();
		try
	    {
		    m_Db.delete(TABLE_NAME, ID + "=?", new String[]{String.valueOf(nDeviceID)});
		    
		    m_Db.setTransactionSuccessful();
		    bFlg = true;
	    }
	    finally
	    {
	    	m_Db.endTransaction();
	    }		  	 
	    return bFlg;	
	}	    

	public Cursor getAllChannelInfo(long lDeviceID) 
	{
		Cursor mCursor = m_Db.query(TABLE_NAME, new String[] {
	  		    ID,
	  		    CHANNELNO,
	  		    CHANNELNAME,
	  		    STEAMTYPE,
	  		    RESERVE1,
	  		    RESERVE2,
	  		    RESERVECHAR1,
	  		    RESERVECHAR2 },
                ID + "=" + lDeviceID, null, null, null, null);
	    return mCursor;
	}
	
	
	/**
	 * Excluding ichannNo means that renaming a channel to its own current name does not count as a
	 * clash.
	 */
	private Cursor getOtherChannelWithName(long lDeviceID, String chChannelName,int ichannNo) 
	{
		Cursor ChannelCursor = m_Db.rawQuery("select * from " + TABLE_NAME + " where " + ID + " = ? and " + CHANNELNAME + " = ? and " + CHANNELNO + " <> ?",
        		 new String[] {String.valueOf(lDeviceID), chChannelName, String.valueOf(ichannNo)});
   	
		return ChannelCursor;
	}
	
	public boolean hasChannel(int nDeviceID, int nChannelNo) 
	{
		boolean bFlg = true;
		Cursor ChannelInfoDBCursor = m_Db.rawQuery("select *from " + TABLE_NAME + " where " + ID + " = ? and " + CHANNELNO + " = ?",
        		 new String[] {String.valueOf(nDeviceID), String.valueOf(nChannelNo)});
		if (ChannelInfoDBCursor != null && ChannelInfoDBCursor.moveToFirst())
			closeCursor(ChannelInfoDBCursor);
		else
		{
			closeCursor(ChannelInfoDBCursor);
			bFlg = false;
		}
		return bFlg;		
	}

	/**
	 * Returns false only when execSQL throws. A device and channel pair with no row therefore
	 * still reports success.
	 */
	private boolean updateChannelName(long lDeviceID, int nChannelNo,String chChannelName )
	{
		boolean bFlg = true;
		try
		{
			m_Db.execSQL("update " + TABLE_NAME + " set " + CHANNELNAME + "=? where " + ID + "=?" + " and " + CHANNELNO + "=?",
        			new String[] {chChannelName,String.valueOf(lDeviceID), String.valueOf(nChannelNo)});
		} 
		catch(Exception e) 
		{
			Log.e(TAG, "update channelinfo chChannelName fialed");
	   		bFlg = false;
		}
		
		return bFlg;
	}

	/**
	 * Example: iChannelNum 3 inserts (0, Camera1), (1, Camera2) and (2, Camera3), each with stream
	 * type 1 and zero reserves. The first failed insert stops the loop with error 9 and leaves the
	 * earlier rows in place. A value of 0 or less inserts nothing and returns true.
	 */
	public boolean AddDeviceAllChannel(long iDeviceID, int iChannelNum)
	{
		boolean bFlg = false;

		for(int ichannelNo = 0; ichannelNo < iChannelNum; ichannelNo++)
		{
			// channel numbers start at 0, camera names start at 1
			int iCameraNo = ichannelNo+1;
			long lRowID = createChannelInfo(iDeviceID, ichannelNo, "Camera"+iCameraNo, 1, 0, 0, null, null);
			if(lRowID < 0)
			{
				setLastErrNum(9);
				bFlg = false;
				return bFlg;
			}
		}   			
		
		bFlg = true;
		return bFlg;
	}


	/**
	 * Fails when the device has no channel rows at all, and with error 7 when another channel of
	 * the device has the name. Otherwise only the name of oChannelInfo.nChannelNo is rewritten.
	 */
	public boolean ModifyAChannel(long nDeviceID,ChannelInfo oChannelInfo)
	{
		boolean bFlg = false;
		
		Cursor ChannelInfoDBCursor = this.getAllChannelInfo(nDeviceID);
		// A null cursor records error 12. An empty cursor means the device has no channel rows and
		// records error 8.
		if(ChannelInfoDBCursor == null)
		{
			Log.e(TAG, "getAllChannelInfo failed!");
			setLastErrNum(12);
			bFlg = false;
		}
		else if(!ChannelInfoDBCursor.moveToFirst())
		{
			Log.e(TAG, "The device is not exist!");
			setLastErrNum(8);
			bFlg = false;
			closeCursor(ChannelInfoDBCursor);
		}				
		else
		{
			closeCursor(ChannelInfoDBCursor);
			// The first cursor is closed before the variable is reused for the name-clash query.
			ChannelInfoDBCursor = getOtherChannelWithName(nDeviceID, oChannelInfo.chChannelName, oChannelInfo.nChannelNo);
			boolean bExist = ChannelInfoDBCursor.moveToFirst();
			closeCursor(ChannelInfoDBCursor);
			if (bExist)
			{
				Log.e(TAG, "The channel name is used by another channel!");
				setLastErrNum(7);
				return false;
			}
			// Error 11 is recorded only when the update throws.
			bFlg = updateChannelName(nDeviceID,  oChannelInfo.nChannelNo,  oChannelInfo.chChannelName);
			if (!bFlg)
			{
				Log.e(TAG, "updateChannelName failed!");
				setLastErrNum(11);
			}
		}
		return bFlg;			
	}

	
	private void closeCursor(Cursor cursor)
	{
		if( cursor != null )
		{
			cursor.close();
		}
	}
	
	private void setLastErrNum(int iErrNumber)
	{
		m_iErrNum = iErrNumber;
	}
	
	public int getLastErrNum()
	{
		return m_iErrNum;
	}

	
}
