/*
 * Wraps a caller-supplied SQLiteDatabase to read, insert and delete rows of the domain table,
 * keyed by domain ID. The lookup methods return open Cursors without closing them, so the caller
 * owns each cursor and must close it. getDomainInfo leaves its cursor on the first row, while
 * getAllDomainInfo leaves its cursor unpositioned. Inserts return the SQLite row ID or -1, and
 * deletes report whether any row was removed.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
*	类名称：DomainInfoDbAdapter.java
*	功    能：域信息管理接口
*
**/
public class DomainInfoDbAdapter
{	
	/**
	 *	将表名称、表中的各属性设置为静态常量参数
	**/	
    public static final String TABLE_NAME = "domainfo";
    /**
     * Column names used both as projection entries and as ContentValues keys below, so they must
     * match the table's columns exactly.
     */
    public static final String ID = "nDomainID";
    public static final String DOMAINNAME = "chDomainName";
    public static final String RESERVE1 = "nReserve1";
    public static final String RESERVE2 = "nReserve2";
    public static final String RESERVECHAR1 = "chReserve1";
    public static final String RESERVECHAR2 = "chReserve2";
    
    private static final String TAG = "DomainInfoDbAdapter";
    
	//	数据库对象	
    private SQLiteDatabase m_Db = null;
    
    //	在联接到数据库、关闭联接的时候使用的Context
    private final Context m_Ctx;
    
    //	错误信息的存储,赋予默认值
    private int m_iErrNum = 0;
    
	/**
	 *	DomainInfoDbAdapter构造函数
	 *	@param Context ctx 接口中调用的Context
	**/	
    public DomainInfoDbAdapter(Context ctx, SQLiteDatabase oDb)
    {
        // The handle is stored as given and never opened or closed here; every method uses it
        // directly, so it must be open before any call.
        this.m_Ctx = ctx;
        m_Db = oDb;
    }
        
	/**
	 *	返回指定ID的域信息
	 *	@param int iDomainID 指定的域ID
	 *	@return Cursor 游标对象
	**/
    public Cursor getDomainInfo(int iDomainID) throws SQLException
    {
        // Distinct query with the ID written into the WHERE text, e.g. 3 gives nDomainID=3;
        // columns come back in the listed order, so index 0 is the ID and 1 the name.
        Cursor mCursor =
            m_Db.query(true, TABLE_NAME, new String[] {ID,
                    DOMAINNAME, RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2 }, 
                    ID + "=" + iDomainID,
                    null, null, null, null, null);
        if (mCursor != null) 
        {
            // On an empty result moveToFirst returns false and the cursor stays before the first
            // row, so callers must check before reading columns.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
	/**
	 *	创建新的域信息结点
	 *	@return long 新结点的行ID，失败时为-1
	**/
    public long createDomainInfo(int nDomainID, String chDomainName,
    								int nReserve1, int nReserve2,
    								String chReserve1, String chReserve2)
    {
        Log.d(TAG, "createDomainInfo.");
    	long lIdOfInsertedRow;
    	ContentValues initialValues = new ContentValues();
    	if (initialValues == null)
    	{
    		Log.e(TAG, "ContentValues new failed.");
    		lIdOfInsertedRow = -1;
    	}
    	else
    	{
    		// The caller chooses the domain ID; it is stored as given, not generated.
    		initialValues.put(ID, nDomainID);
    		initialValues.put(DOMAINNAME, chDomainName);
    		initialValues.put(RESERVE1, nReserve1);
    		initialValues.put(RESERVE2, nReserve2);
    		initialValues.put(RESERVECHAR1, chReserve1);
    		initialValues.put(RESERVECHAR2, chReserve2);
    	
    		// insert returns the new row ID, or -1 instead of throwing when SQLite rejects the
    		// row.
    		lIdOfInsertedRow = m_Db.insert(TABLE_NAME, null, initialValues);
    	}
    	
    	return lIdOfInsertedRow;
    }
    
	/**
	 *	删除指定ID的域信息
	 *	@param int iDomainID 指定的域ID
	 *	@return true 删除成功	false 删除失败
	**/
	public boolean deleteDomainInfo(int iDomainID)
	{
		// delete returns the count of removed rows, so an ID with no row gives false, not an
		// error.
		return m_Db.delete(TABLE_NAME, ID + "=" + iDomainID, null) > 0;
	}
    
	/**
	 *	查询并返回所以域名信息
	 *	@return Cursor 游标对象
	**/
    public Cursor getAllDomainInfo(int iDomainID)
    {
        // The selection binds iDomainID as a string argument, so only rows with that ID are
        // returned; the cursor is not moved to the first row.
        return m_Db.query(TABLE_NAME, new String[] {
        		ID, DOMAINNAME, RESERVE1, RESERVE2,
        		RESERVECHAR1, RESERVECHAR2 }, ID + "=?",
        		new String[] {String.valueOf(iDomainID)},
                null, null, 
                null);
    }
   
	/**
	 *	设置最近一次内部操作的重要错误信息码
	 *	@param int iErrNumber 最近一次操作的重要错误编码
	**/
    private void setLastErrNum(int iErrNumber)
    {
    	m_iErrNum = iErrNumber;
    }
    
	/**
	 *	返回最近一次内部操作的重要错误信息码
	 *	@return	int 最近一次操作的重要错误编码
	**/
    public int getLastErrNum()
    {
    	// Returns the last code stored by setLastErrNum, or 0 if none has been stored; successful
    	// calls do not reset it.
    	return m_iErrNum;
    }
        
}
