/*
 * Manages rows that assign a device channel to a group, each row keyed by device ID plus channel
 * number. Public methods wrap private queries, inserts and deletes, turning failures into a false
 * result and an error code that getLastErrNum returns afterward. AddAGroupItem performs no
 * duplicate check itself; isNewGroupItem checks whether a device/channel pair already has a row.
 * Cursors opened by the private helpers are closed inside this class, but the cursor from
 * getAllGroupItemInfo belongs to the caller.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.GroupItemInfo;

/**
*	类名称：GroupItemInfoAdapter.java
*	功    能：分组项信息管理接口
*
**/

public class GroupItemInfoAdapter
{
    private static final String TAG = "GroupItemInfoAdapter";
	/**
	 *	将表名称、表中的各属性设置为静态常量参数
	**/	
    public static final String TABLE_NAME = "groupiteminfo";
    /**
     * Device ID column; a row is matched by this together with CHANNELNO, so one device can hold
     * several rows, one per channel.
     */
    public static final String ID = "nDeviceID";
    public static final String CHANNELNO = "nChannelNo";
    public static final String GROUPID = "nGroupID";
    public static final String RESERVE1 = "nReserve1";
    public static final String RESERVE2 = "nReserve2";
    public static final String RESERVECHAR1 = "chReserve1";
    public static final String RESERVECHAR2 = "chReserve2";
    
    
	//  数据库接口对象	
    private SQLiteDatabase m_Db = null;
    
    //	重要过程中的错误信息码	
    private int m_iErrNum = 0;
    
    //	当前调用上下文
    private final Context m_Ctx;
        
	/**
	 *	GroupItemInfoAdapter的构造函数
	 *	@param Context ctx 接口中调用的Context
	**/	
    public GroupItemInfoAdapter(Context ctx, SQLiteDatabase oDb)
    {
        // The handle is stored as given and must already be open, since every method uses it
        // directly.
        this.m_Ctx = ctx;
        m_Db = oDb;
    }
    
    
    // 添加一个设备到给定的GroupInfo
    private long createGroupItemInfo(long nDeviceID, int nChannelNo,
    								int nGroupID, int nReserve1, int nReserve2,
    								String chReserve1, String chReserve2)
    {
        // All seven columns come from the arguments, so the device ID and channel are the caller's
        // values and are never generated.
        Log.d(TAG, "creaGroupItemInfo.");
    	long lIdOfInsertedRow;
    	ContentValues initialValues = new ContentValues();
    	if (initialValues == null)
    	{
    		
    		lIdOfInsertedRow = -1;
    	}
    	else
    	{
    		initialValues.put(ID, nDeviceID);
    		initialValues.put(CHANNELNO, nChannelNo);
    		initialValues.put(GROUPID, nGroupID);
    		initialValues.put(RESERVE1, nReserve1);
    		initialValues.put(RESERVE2, nReserve2);
    		initialValues.put(RESERVECHAR1, chReserve1);
    		initialValues.put(RESERVECHAR2, chReserve2);
    	
    		// Returns the new row ID, or -1 when SQLite rejects the row; AddAGroupItem treats any
    		// negative result as failure.
    		lIdOfInsertedRow = m_Db.insert(TABLE_NAME, null, initialValues);
    	}
    	
    	return lIdOfInsertedRow;
    }
    
    /**
     * Binds both keys as string arguments, e.g. device 5 and channel 2 match only rows with
     * nDeviceID = 5 and nChannelNo = 2. Any exception is logged and stored as code 17, then null
     * is returned, so callers test for null instead of catching.
     */
    private Cursor getAGroupItemInfo(long iDeviceID, int iChannelNo) throws SQLException
    {
    	Cursor mCursor;
    	try
    	{
    		mCursor =
        	m_Db.rawQuery("select *" + " from " + TABLE_NAME +
    				 " where " + ID + " = ? and " + CHANNELNO + " = ?", new String[] { 
                    String.valueOf(iDeviceID), String.valueOf(iChannelNo) });
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, "getAGroupItemInfo rawQuery Exception!");
			setLastErrNum(17);
			return null;
    	}



        return mCursor;
    }
    
    /**
     * Like getAGroupItemInfo but matched on device ID alone, so the cursor holds that device's
     * rows for every channel; an exception gives code 17 and null.
     */
    private  Cursor getADeviceFromGroupInfo(long lDeviceID)
    {
    	Cursor mCursor;
    	try
    	{
    		mCursor =
        	m_Db.rawQuery("select *" + " from " + TABLE_NAME +
    				 " where " + ID + " = ?", new String[] { 
                    String.valueOf(lDeviceID) });
    	}
    	catch(Exception e)
    	{
    		
    		Log.e(TAG, "getADeviceFromGroupInfo rawQuery Exception!");
			setLastErrNum(17);
			return null;
    	}
    	
    	return mCursor;
    }
    
    /**
     * Removes the rows for every channel of the device and gives true when at least one row was
     * deleted.
     */
    private boolean deleteGroupItemInfo(long nDeviceID)
    {
    	
    	int iret = m_Db.delete(TABLE_NAME, ID + "=?", new String[] { 
                String.valueOf(nDeviceID) });
   	
    	return iret != 0;
    }
    
    /**
     * execSQL reports no row count, so this returns true whenever the statement runs, even if no
     * row matched; false only comes from an exception.
     */
    private boolean deleteAGroupItemInfo(long lDeviceID, int iChannelNo)
    {
    	boolean bRet = true;
    	try
    	{
    		m_Db.execSQL("delete from " + TABLE_NAME + " where " + ID + " = ? and " + CHANNELNO  + " = ?",
        			 new String[] {String.valueOf(lDeviceID), String.valueOf(iChannelNo)});
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, "delete a groupiteminfo fialed");
    		bRet = false;
    	}
    	
    	return bRet;
    	
    }
    
    /**
     * Cursor over all rows, unpositioned; the caller must close it, as getGroupItemNum does.
     */
    public Cursor getAllGroupItemInfo()
    {
        return m_Db.query(TABLE_NAME, new String[] {ID, CHANNELNO, GROUPID, RESERVE1, RESERVE2,
        		RESERVECHAR1, RESERVECHAR2 }, null, null,
                null, null, null);
    }
    
    //增加一个设备到给定的组名
    public boolean AddAGroupItem(GroupItemInfo oGroupItemInfo)
    {
    	// The object's fields are passed in the parameter order createGroupItemInfo expects; a
    	// negative result is stored as code 9.
    	long lret = createGroupItemInfo(oGroupItemInfo.nDeviceID, oGroupItemInfo.nChannelNo,
    			oGroupItemInfo.nGroupID, oGroupItemInfo.nReserve1, oGroupItemInfo.nReserve2,
    			oGroupItemInfo.chReserve1, oGroupItemInfo.chReserve2);
    	if(lret < 0)
    	{
    		Log.e(TAG, "AddAGroupItem failed!");
    		setLastErrNum(9);
			return false;
    	}

    	return true;
    }
    
    //判断组是否存在，不存在时返回true
    public boolean isNewGroupItem(GroupItemInfo oGroupItemInfo)
    {
    	Cursor mCursor = null;
    	boolean bRet = false;

		// Returns true only when the pair has no row. A failed query (code 12) and an existing row
		// (code 7) both return false, so getLastErrNum tells them apart; e.g. an existing device
		// 5, channel 2 gives false with code 7.
		mCursor = getAGroupItemInfo(oGroupItemInfo.nDeviceID, oGroupItemInfo.nChannelNo);
		if(mCursor == null)
		{
			setLastErrNum(12);
			return bRet;
		}

		// Whichever branch runs, the cursor is closed before the method returns.
		if(mCursor.moveToFirst() == true)
		{
			Log.e(TAG, "This group has added!");
			setLastErrNum(7); //已有此数据
			closeCursor(mCursor);
			return bRet;
		}
		else
		{
			closeCursor(mCursor);
			bRet = true;
		}
    	
    	return bRet;
    }
    
    //删除一个组中指定的设备。
    public boolean DeleteDeviceGroupItem(long lDeviceID)
    {
    	boolean bRet;
    	Cursor mCursor = null;
    	
    	// Confirms that the device has at least one row first, so an unknown device is reported as
    	// code 8 rather than as a failed delete; a null cursor returns false without setting a new
    	// code.
    	mCursor = getADeviceFromGroupInfo(lDeviceID);
    	if(mCursor == null)
    	{
    		bRet = false;
    		return bRet;
    	}
    	
    	if(mCursor.moveToFirst() == false)
		{
			//没有此数据可以删除
			setLastErrNum(8); 
			closeCursor(mCursor);
			bRet = false;
			return bRet;
		}
    	else
    	{
    		closeCursor(mCursor);
    	}

    	// Deletes the device's rows for every channel; if no row is removed, code 10 is stored.
    	if(!deleteGroupItemInfo(lDeviceID))
		{
			
			Log.e(TAG, "no device in the GroupInfo!");
			setLastErrNum(10);
			bRet = false;
			return bRet;
		}
    	else
    	{
    		bRet = true;
    	}
    	
    	return bRet;
    }
    
    public boolean DeleteAGroupItem(long lDeviceID, int iChannelNo)
    {
    	boolean bRet;
  	
    	// Because deleteAGroupItemInfo fails only on an exception, a pair with no row still
    	// returns true here.
    	if(!deleteAGroupItemInfo(lDeviceID, iChannelNo))
		{
			
			Log.e(TAG, "deleteGroupItemInfo failed!");
			setLastErrNum(10);
			bRet = false;
			return bRet;
		}
    	else
    	{
    		bRet = true;
    	}
    	
    	return bRet;
    }
    
    //获取分组数据的记录条数
    public int getGroupItemNum()
    {
    	int ret = 0;
    	// Counts by opening a cursor over every row; the count is clamped to at least 0, and the
    	// cursor is closed before returning.
    	Cursor GroupItemInfoCursor = getAllGroupItemInfo();
    	ret = GroupItemInfoCursor.getCount();
    	if(ret < 0)
    	{
    		ret = 0;
    	}

    	closeCursor(GroupItemInfoCursor);
    	return ret;
    }
    
    private void closeCursor(Cursor cursor)
    {
    	// The null check lets callers pass a cursor from a failed helper without testing it first.
    	if(cursor != null)
    	{
    		cursor.close();
    	}
    }
    
    
	/**
	 *	设置最近一次内部操作的重要错误信息码
	 *	@param int iErrNumber 最近一次操作的重要错误编码
	**/
    private void setLastErrNum(int iErrNumber)
    {
    	// Only the latest code is kept; successful calls leave the previous code in place.
    	m_iErrNum = iErrNumber;
    	return;
    }
    
	/**
	 *	返回最近一次内部操作的重要错误信息码
	 *	@return	int 最近一次操作的重要错误编码
	**/
    public int getLastErrNum()
    {
    	return m_iErrNum;
    }

};
