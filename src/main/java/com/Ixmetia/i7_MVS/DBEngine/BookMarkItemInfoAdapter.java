/*
 * Stores the items of each bookmark, one row per device channel, in a table matched by the
 * bookmark's name, using an SQLiteDatabase owned by the caller. Items are added in one transaction
 * per bookmark. They are removed by bookmark, by device within a bookmark, or by one channel of
 * one device: each public delete runs a matching private query to see whether rows exist, then a
 * private delete with its own transaction. The private queries keep their cursor in
 * m_BookMarkItemInfoCursor, which the public deletes close before returning, and failures leave a
 * code for getLastErrNum.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkInfo;

public class BookMarkItemInfoAdapter
{
	private static final String TAG = "BookMarkItemInfoAdapter";
    private SQLiteDatabase      m_Db = null;
    /**
     * Shared by the private queries and the public delete methods; each query replaces the
     * previous reference, so the delete methods close it themselves before returning.
     */
    private Cursor              m_BookMarkItemInfoCursor = null;
    
    private int				m_iErrNum		   = 0;

    //The name of BookMarkItem table.
    public static final String TABLE_NAME      = "bookmarkiteminfo";
    //The ID of BookMark.
    public static final String ID              = "nBookMarkID";
    //The ID of device added in BookMark.
    public static final String DEVICEID        = "nDeviceID";
    //The channel number of device.
    public static final String CHANNELNO       = "nChannelNo";
    //Reserve parameter.
    public static final String PLAYVIEWNO      = "nReserve1";
    //Reserve parameter.
    public static final String STREAMTYPE      = "nReserve2";
    //Reserve string.
    public static final String BOOKMARK_NAME   = "chReserve1";
    //Reserve string.
    public static final String RESERVECHAR2    = "chReserve2";
	
	private final Context m_Ctx;
	
	public BookMarkItemInfoAdapter(Context ctx, SQLiteDatabase oDb)
	{
		this.m_Ctx = ctx;
		this.m_Db = oDb;
	}
	
	private Cursor getBookMarkItemInfo(String bookMarkName) throws SQLException
	{
		// A distinct query over all columns for one bookmark name; the cursor is closed by the
		// delete method that asked for it.
		m_BookMarkItemInfoCursor = m_Db.query(true, TABLE_NAME,
											  new String[]{ID, DEVICEID, CHANNELNO, PLAYVIEWNO, STREAMTYPE, BOOKMARK_NAME, RESERVECHAR2},
											  BOOKMARK_NAME + "=?",
										      new String[]{bookMarkName}, null, null, null, null);
		
		if(m_BookMarkItemInfoCursor != null)
		{
			m_BookMarkItemInfoCursor.moveToFirst();
		}
		
		return m_BookMarkItemInfoCursor;
	}
	
	private Cursor getBookMarkItemInfo(String bookMarkName, int deviceID) throws SQLException
	{
		// The name and numbers are joined with empty strings to become text arguments; a null name
		// turns into the text "null" in this form.
		m_BookMarkItemInfoCursor = m_Db.query(true, TABLE_NAME,
											  new String[]{ID, DEVICEID, CHANNELNO, PLAYVIEWNO, STREAMTYPE, BOOKMARK_NAME, RESERVECHAR2},
											  BOOKMARK_NAME + "=? and " + DEVICEID + "=?",
											  new String[]{bookMarkName + "", deviceID + ""}, null, null, null, null);
		
		if(m_BookMarkItemInfoCursor != null)
		{
			m_BookMarkItemInfoCursor.moveToFirst();
		}
		
		return m_BookMarkItemInfoCursor;
	}
	
	private Cursor getBookMarkItemInfo(String bookMarkName, int deviceID, int channelNo) throws SQLException
	{
		m_BookMarkItemInfoCursor = m_Db.query(true, TABLE_NAME,
											  new String[]{ID, DEVICEID, CHANNELNO, PLAYVIEWNO, STREAMTYPE, BOOKMARK_NAME, RESERVECHAR2},
											  BOOKMARK_NAME + "=? and " + DEVICEID + "=? and " + CHANNELNO + "=?",
											  new String[]{bookMarkName + "", deviceID + "", channelNo + ""}, null, null, null, null);
		
		if(m_BookMarkItemInfoCursor != null)
		{
			m_BookMarkItemInfoCursor.moveToFirst();
		}
		
		return m_BookMarkItemInfoCursor;
	}
	
	//建立BookMarkItem表实例
    public long createBookMarkItemInfo(int nDeviceID, int nChannelNo, int playviewNo, int streamType, String bookMarkName, String chReserve2)
    {
    	Log.d(TAG, "createBookMarkItemInfo.");
    	long lRet = -1;
    	
    	ContentValues initialValues = new ContentValues();
    	if(initialValues == null)
    	{
    		Log.e(TAG, "ContentValues new failed!");
    		return lRet;
    	}
    	
    	Log.e(TAG, "createBookMarkItemInfo() " + "nDeviceID: " + nDeviceID + "nChannelNo: " + nChannelNo + "playviewNo: " + playviewNo + "streamType: " + streamType + "bookMarkName: " + bookMarkName);
    	
    	// The play-view number, stream type and bookmark name go into the reserve columns that
    	// PLAYVIEWNO, STREAMTYPE and BOOKMARK_NAME name; the ID column is not written here.
    	initialValues.put(DEVICEID, nDeviceID);
    	initialValues.put(CHANNELNO, nChannelNo);
    	initialValues.put(PLAYVIEWNO, playviewNo);
    	initialValues.put(STREAMTYPE, streamType);
    	initialValues.put(BOOKMARK_NAME, bookMarkName);
    	initialValues.put(RESERVECHAR2, chReserve2);
    	// insert returns the new row id or -1 on error, which addBookmarkItem tests as below zero.
    	lRet = m_Db.insert(TABLE_NAME, null, initialValues);
    	return lRet;
    }
    
    public boolean addBookmarkItem(HKBookMarkInfo bookmark)
    {
    	boolean tempAddResult = true;
    	
    	// All inserts for one bookmark share this transaction, so they are committed together or
    	// not at all.
    	m_Db.beginTransaction();
    	try
    	{
    	    // The loop keeps going after a failed insert, but one failure leaves tempAddResult
    	    // false, so the transaction is never marked successful and endTransaction rolls back
    	    // every row inserted in it; with three items where the second fails, no row is kept.
    	    for(int i = 0; i < bookmark.getBookMarkItemNum(); i++)
        	{//需要将条目添加到数据库中
        		long itemResult = createBookMarkItemInfo(bookmark.getBMItemInfo(i).getDeviceID(),
        												 bookmark.getBMItemInfo(i).getChannelNo(),
        												 bookmark.getBMItemInfo(i).getPlayViewNO(),
        												 bookmark.getBMItemInfo(i).getStreamType(),
        												 bookmark.getBMItemInfo(i).getBookMarkName(), null);
        		if(itemResult < 0)
        		{
        		    Log.e(TAG, "addBookmarkItem failed!");
        		    setLastErrNum(9);
        		    tempAddResult = false;
        		}
        	}
    	    if(tempAddResult)
    	        m_Db.setTransactionSuccessful();
    	    
    		// Returning from inside try still runs the finally block that ends the transaction; an
    		// exception also reaches it without a successful mark, so the inserts are undone.
    		return tempAddResult;
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		Log.e(TAG, "e: " + e.getMessage());
    		return false;
    	}
    	finally
    	{
    	    m_Db.endTransaction();
    	}
    }
    
    //删除BookMark中所有的BookMarkItem
    private boolean deleteBookMarkItemInfo(String bookMarkName)
    {
        int tempResult = 0;
        // The transaction is marked successful only when rows were removed; with zero matches
        // there is nothing to roll back, and an exception leaves tempResult at 0 so the method
        // returns false.
        m_Db.beginTransaction();
        try
        {
            tempResult = m_Db.delete(TABLE_NAME, BOOKMARK_NAME + "=?", new String[]{bookMarkName});
            if(tempResult > 0)
                m_Db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            m_Db.endTransaction();
        }
        return tempResult > 0;
    }
    
    //从BookMark中删除指定设备的所有BookMarkItem
    private boolean deleteBookMarkItemInfo(String bookMarkName, int deviceID)
    {
        int tempResult = 0;
        m_Db.beginTransaction();
        try
        {
            // Same pattern as the name-only delete, narrowed to the rows of one device in the
            // bookmark.
            tempResult = m_Db.delete(TABLE_NAME, BOOKMARK_NAME + "=? and " + DEVICEID + "=?", new String[]{bookMarkName + "", deviceID + ""});
            if(tempResult > 0)
                m_Db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            m_Db.endTransaction();
        }
        return tempResult > 0;
    }
    
    //从BookMark中删除指定设备的指定通道的所有BookMarkItem
    private boolean deleteBookMarkItemInfo(String bookMarkName, int deviceID, int channelNo)
    {
        int tempResult = 0;
        m_Db.beginTransaction();
        try
        {
            // Narrowed further to one channel; every row matching all three values goes, so
            // repeated entries of one channel are removed together.
            tempResult = m_Db.delete(TABLE_NAME, BOOKMARK_NAME + "=? and " + DEVICEID + "=? and " + CHANNELNO + "=?", new String[]{bookMarkName + "", deviceID + "", channelNo + ""});
            if(tempResult > 0)
                m_Db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            m_Db.endTransaction();
        }
        return tempResult > 0;
    }
    
    public Cursor getAllBookMarkItemInfo()
    {
    	return m_Db.query(TABLE_NAME,
                new String[] {ID, DEVICEID, CHANNELNO, PLAYVIEWNO, STREAMTYPE,
                              BOOKMARK_NAME, RESERVECHAR2}, null, null, null, null, null);
    }
    
    public Cursor getAllBookMarkItemInfo(String bookMarkName)
    {
    	// Not distinct and not moved to the first row, unlike the private lookups; the caller
    	// positions and closes the cursor.
    	return m_Db.query(TABLE_NAME,
                new String[] {ID, DEVICEID, CHANNELNO, PLAYVIEWNO, STREAMTYPE,
                              BOOKMARK_NAME, RESERVECHAR2}, BOOKMARK_NAME + "=?", new String[]{bookMarkName}, null, null, null);
    }
    
    public int getBookMarkItemCount(String bookmarkName)
    {
    	// Counts every row for the name, repeats included; adding the same channel twice gives 2.
    	Cursor cursor = getAllBookMarkItemInfo(bookmarkName);
    	int count = cursor.getCount();
    	cursor.close();
    	return count;
    }
    
    public boolean deleteBookMarkItemInfoByName(String bookMarkName)
    {
        boolean tempResult = false;
        // The query decides the case: a null cursor sets code 12, no rows counts as success
        // because nothing is left to delete, and otherwise the delete must remove rows or code 10
        // is set.
        m_BookMarkItemInfoCursor = getBookMarkItemInfo(bookMarkName);
        if(m_BookMarkItemInfoCursor == null)
        {
            setLastErrNum(12);
        }
        else if(!m_BookMarkItemInfoCursor.moveToFirst())
        {
            Log.i(TAG, "No any Device in this BookMark.");
            tempResult = true;//BookMark的所有设备项已经不存在
        }
        else 
        {
            if(!deleteBookMarkItemInfo(bookMarkName))//数据库中删除bookmark条目
            {
                Log.e(TAG, "no device in the BookMarkItemInfo!");
                setLastErrNum(10);
            }
            else
                tempResult = true;
        }
        // Closing here releases the query cursor on every path; the field still holds the closed
        // cursor afterward.
        if(m_BookMarkItemInfoCursor != null)
        {
            m_BookMarkItemInfoCursor.close();
        }
        
        return tempResult;
    }
    
    public boolean deleteDevicInBookMarkItemInfo(String bookMarkName, int deviceID)
    {
        boolean tempResult = false;
        // Same three cases as deleteBookMarkItemInfoByName, limited to one device; deleting device
        // 4 from a bookmark where it has channels 1 and 2 removes both rows and returns true.
        m_BookMarkItemInfoCursor = getBookMarkItemInfo(bookMarkName, deviceID);
        if(m_BookMarkItemInfoCursor == null)
        {
            setLastErrNum(12);
        }
        else if(!m_BookMarkItemInfoCursor.moveToFirst())
        {
            Log.i(TAG, "No any Device in this BookMark.");
            tempResult = true;//BookMark的所有设备项已经不存在
        }
        else
        {
            if(!deleteBookMarkItemInfo(bookMarkName, deviceID))//数据库中删除bookmark条目
            {
                Log.e(TAG, "no device in the BookMarkItemInfo!");
                setLastErrNum(10);
            }
            else
                tempResult = true;
        }
        if(m_BookMarkItemInfoCursor != null)
        {
            m_BookMarkItemInfoCursor.close();
        }
        
        return tempResult;
    }
    
    public boolean deleteChannelInBookMarkItemInfo(String bookMarkName, int deviceID, int channelNo)
    {
        boolean tempResult = false;
        // Same checks for a single channel; a second call for a channel already removed finds no
        // rows and still returns true.
        m_BookMarkItemInfoCursor = getBookMarkItemInfo(bookMarkName, deviceID, channelNo);
        if(m_BookMarkItemInfoCursor == null)
        {
            setLastErrNum(12);
        }
        else if(!m_BookMarkItemInfoCursor.moveToFirst())
        {
            Log.i(TAG, "No any Device in this BookMark.");
            tempResult = true;//BookMark的所有设备项已经不存在
        }
        else
        {
            if(!deleteBookMarkItemInfo(bookMarkName, deviceID, channelNo))//数据库中删除bookmark条目
            {
                Log.e(TAG, "no device in the BookMarkItemInfo!");
                setLastErrNum(10);
            }
            else
                tempResult = true;
        }
        if(m_BookMarkItemInfoCursor != null)
        {
            m_BookMarkItemInfoCursor.close();
        }
        
        return tempResult;
    }
    
    private void setLastErrNum(int iErrNumber)
    {
    	m_iErrNum = iErrNumber;
    }
    
    public int getLastErrNum()
    {
    	// Codes 12 and 10 from the delete methods and 9 from addBookmarkItem land here; successes
    	// never reset it, so it reflects the latest failure rather than the latest call.
    	return m_iErrNum;
    }
}
