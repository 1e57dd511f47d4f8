/*
 * Wraps a caller-supplied SQLiteDatabase to read, insert and delete rows of the group table, where
 * each group row also carries the ID of the user it belongs to. The lookup methods hand back open
 * Cursors that the caller must close. Inserts return the SQLite row ID or -1, and deletes report
 * whether at least one row went.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
*	类名称：GroupInfoAdapter.java
*	功    能：分组信息管理接口
*
**/
public class GroupInfoAdapter
{
    private static final String TAG = "GroupInfoAdapter";

    /**
     * User ID column stored with each group; it is part of every projection and insert in this
     * class.
     */
    public static final String USERID = "nUserID";
    
    
	/**
	 *	将表名称、表中的各属性设置为静态常量参数
	**/	
    public static final String TABLE_NAME = "groupinfo";
    /**
     * These names serve as both projection entries and ContentValues keys, so they must match the
     * table's columns.
     */
    public static final String ID = "nGroupID";
    public static final String GROUPNAME = "chGroupName";
    public static final String RESERVE1 = "nReserve1";
    public static final String RESERVE2 = "nReserve2";
    public static final String RESERVECHAR1 = "chReserve1";
    public static final String RESERVECHAR2 = "chReserve2";
    
	//	数据库操作接口	
    private SQLiteDatabase m_Db = null;
    
    //	重要过程中的错误信息码	
    private int m_iErrNum = 0;
    
    //	当前调用上下文
    private final Context m_Ctx;
        
	/**
	 *	GroupInfoAdapter的构造函数
	 *	@param Context ctx 接口中调用的Context
	**/	
    public GroupInfoAdapter(Context ctx, SQLiteDatabase oDb)
    {
        // The database handle is kept as given; it must already be open, since no method here
        // opens it.
        this.m_Ctx = ctx;
        m_Db = oDb;
    }
        
	/**
	 *	返回指定ID的分组数据
	 *	@param int iGroupID 指定的分组ID
	 *	@return Cursor 结果集游标对象
	**/
    public Cursor getGroupInfo(int iGroupID) throws SQLException
    {
        // Distinct query with the group ID written into the WHERE text, e.g. 4 gives nGroupID=4;
        // column indexes follow this projection order, with USERID at index 2.
        Cursor mCursor =
            m_Db.query(true, TABLE_NAME, new String[] { 
                    ID, GROUPNAME, USERID, RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2 }, 
                    ID + "=" + iGroupID,
                    null, null, null, null, null);
        if (mCursor != null) 
        {
            // With no matching row the cursor stays before the first row and moveToFirst returns
            // false, so callers must check before reading.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Builds one row from all arguments, the group ID included, and returns insert's result: the
     * new row ID, or -1 when SQLite rejects the row.
     */
    public long createGroupInfo(int nGroupID, String chGroupName,
    								int nUserID, int nReserve1, int nReserve2,
    								String chReserve1, String chReserve2)
    {
        Log.d(TAG, "createGroupInfo.");
    	long lIdOfInsertedRow;
    	ContentValues initialValues = new ContentValues();
    	if (initialValues == null)
    	{
    		Log.e(TAG, "ContentValues new failed.");
    		lIdOfInsertedRow = -1;
    	}
    	else
    	{
    		initialValues.put(ID, nGroupID);
    		initialValues.put(GROUPNAME, chGroupName);
    		initialValues.put(USERID, nUserID);
    		initialValues.put(RESERVE1, nReserve1);
    		initialValues.put(RESERVE2, nReserve2);
    		initialValues.put(RESERVECHAR1, chReserve1);
    		initialValues.put(RESERVECHAR2, chReserve2);
    	
    		lIdOfInsertedRow = m_Db.insert(TABLE_NAME, null, initialValues);
    	}
    	
    	return lIdOfInsertedRow;
    }
    
	/**
	 *	删除指定ID的分组信息
	 *	@param int iGroupID 指定的分组ID
	 *	@return true 删除成功	false 删除失败
	**/
	public boolean deleteGroupInfo(int iGroupID)
	{
			
		// delete returns the number of rows removed, so a group ID that has no row yields false.
		return m_Db.delete(TABLE_NAME, ID + "=" + iGroupID, null) > 0;
	}
    
	/**
	 *	查询并返回所有分组信息
	 *	@return Cursor 游标对象
	**/
	public Cursor getAllGroupInfo()
	{
		// With no selection the cursor covers every group row; it is left unpositioned and must be
		// closed by the caller.
		return m_Db.query(TABLE_NAME, new String[] {
				ID, GROUPNAME, USERID, RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2 },
				null, null,
				null, null, null);
	}
   
	/**
	 *	设置最近一次内部操作的重要错误信息码
	 *	@param int iErrNumber 最近一次操作的重要错误编码
	**/
    private void setLastErrNum(int iErrNumber)
    {
    	m_iErrNum = iErrNumber;
    	return;
    }
    
	/**
	 *	返回最近一次内部操作的重要错误信息码
	 *	@return	int 最近一次操作的重要错误编码
	**/
    public int getLastErrNum()
    {
    	// Returns the last stored code, or 0 if none was stored; a later success does not clear
    	// it.
    	return m_iErrNum;
    }

}
