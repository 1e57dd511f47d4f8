/*
 * Stores local settings for each user: picture and recording paths, a speed, an IAP ID and name,
 * and reserve fields, with chReserve1 holding DDNS text. Public methods copy values between a
 * LocalCFGInfo object and the rows matched by user ID, returning false and storing an error code
 * on failure. SetLocalCfg and updateDDNS only update rows that already exist, so addALocalCFGInfo
 * must have inserted a row for the user first; otherwise no row changes and code 11 is stored. The
 * cursors the class opens for its own reads are closed inside the class, while the cursor from
 * getAllLocalCFGInfo must be closed by the caller.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.LocalCFGInfo;

/**
*	类名称：LocalCFGInfoAdapter.java
*	功    能：本地配置信息管理接口
*
**/
public class LocalCFGInfoAdapter
{
    private static final String TAG = "LocalCFGInfoAdapter";

    
	/**
	 *	将表名称、表中的各属性设置为静态常量参数
	**/	
    public static final String TABLE_NAME = "localcfginfo";
    /**
     * Config ID column; createLocalCFGInfo never writes it, and only deleteLocalCFGInfo selects on
     * it.
     */
    public static final String ID = "nCfgID";
    public static final String PICPATH = "chPicPath";
    public static final String RECPATH = "chRecPath";
    public static final String SPEED = "nSpeed";
    public static final String IAPID = "nIAPID";
    public static final String IAPNAME = "chIAPName";
    public static final String USERID = "nUserID";
    public static final String RESERVE1 = "nReserve1";
    public static final String RESERVE2 = "nReserve2";
    public static final String RESERVECHAR1 = "chReserve1";
    public static final String RESERVECHAR2 = "chReserve2";
    
    //数据库操作接口
    private SQLiteDatabase m_Db = null;
    
    //当前调用上下文
    private final Context m_Ctx;
    
    //重要过程中的错误信息码
    private int m_iErrNum = 0;
        
	/**
	 *	LocalCFGInfoAdapter的构造函数
	 *	@param Context ctx 接口中调用的Context
	**/	
    public LocalCFGInfoAdapter(Context ctx, SQLiteDatabase oDb)
    {
        // The handle is kept as given and must already be open; nothing here opens or closes it.
        this.m_Ctx = ctx;
        m_Db = oDb;
    }
    
	/**
	 *	返回指定用户的本地配置数据
	 *	@param long lUserID 指定的用户ID
	 *	@return Cursor 结果集游标对象
	**/
    private Cursor getLocalCFGInfo(long lUserID) throws SQLException
    {
        // Distinct query with the user ID bound as a string argument. This projection order fixes
        // the indexes GetLocalCfg reads: 0 config ID, 1 to 5 paths, speed and IAP fields, 6 user
        // ID and 9 chReserve1.
        Cursor mCursor =
            m_Db.query(true, TABLE_NAME, new String[] { 
                    ID, PICPATH, RECPATH, SPEED, IAPID, IAPNAME, USERID, RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2 }, 
                    USERID + "=?",
            		new String[] {String.valueOf(lUserID)},
                    null, null, null, null);
        if (mCursor != null) 
        {
            // On an empty result the cursor stays before the first row; GetLocalCfg checks
            // moveToFirst again before reading.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    
	/**
	 *	创建新的本地配置信息结点
	 *	@return long 新结点的行ID，失败时为-1
	**/
    public long createLocalCFGInfo(String chPicPath, String chRecPath,
								int nSpeed, int nIAPID, String chIAPName, long nUserID,
								int nReserve1, int nReserve2,
								String chReserve1, String chReserve2)
    {
        Log.d(TAG, "creaLocalCFGInfo.");
    	long lIdOfInsertedRow;
    	ContentValues initialValues = new ContentValues();
    	if (initialValues == null)
    	{
    		Log.e(TAG, "ContentValues new failed.");
    		lIdOfInsertedRow = -1;
    	}
    	else
    	{
    		// No config ID is put, so the new row's ID is left to the table rather than the
    		// caller.
    		initialValues.put(PICPATH, chPicPath);
    		initialValues.put(RECPATH, chRecPath);
    		initialValues.put(SPEED, nSpeed);
    		initialValues.put(IAPID, nIAPID);
    		initialValues.put(IAPNAME, chIAPName);
    		// The user ID links the row to its user; every read and update in this class selects
    		// on this column.
    		initialValues.put(USERID, nUserID);
    		initialValues.put(RESERVE1, nReserve1);
    		initialValues.put(RESERVE2, nReserve2);
    		initialValues.put(RESERVECHAR1, chReserve1);
    		initialValues.put(RESERVECHAR2, chReserve2);
    	
    		// Returns the new row ID, or -1 when SQLite rejects the row; addALocalCFGInfo turns a
    		// negative value into code 9.
    		lIdOfInsertedRow = m_Db.insert(TABLE_NAME, null, initialValues);
    	}
    	
    	return lIdOfInsertedRow;
    }
    
	/**
	 *	删除指定ID的本地配置信息结点
	 *	@param int iCfgID 需要删除的配置ID
	 *	@return true 删除成功	false 删除失败
	**/
	public boolean deleteLocalCFGInfo(int iCfgID)
	{

		// The row is chosen by config ID rather than user ID; the result is true only if at least
		// one row was removed.
		return m_Db.delete(TABLE_NAME, ID + "=" + iCfgID, null) > 0;
	}
    
	/**
	 *	查询并返回所有本地配置信息
	 *	@return Cursor 游标对象
	**/
	public Cursor getAllLocalCFGInfo()
	{
		// Every row of every user, unpositioned; the caller must close the cursor.
		return m_Db.query(TABLE_NAME, new String[] {
				ID, PICPATH, RECPATH, SPEED, IAPID, IAPNAME, USERID, RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2 },
				null, null,
				null, null, null);
	}
	
	/**
	 *	修改指定用户的DDNS信息（保存在chReserve1中）
	 *	@param String ddns		DDNS内容
	 *	@param long nUserID		用户ID
	 *	@return true 修改成功	false 修改失败
	**/
	private boolean updateLocalCFGInfoDDNS(String ddns, long nUserID)
	{
	    // Only chReserve1 is set, so the other columns keep their values; the user ID is written
	    // into the WHERE text, e.g. 42 gives nUserID=42, and every row of that user is updated.
	    ContentValues args = new ContentValues();
	    args.put(RESERVECHAR1, ddns);
	    return m_Db.update(TABLE_NAME, args, 
		                   USERID + "=" + nUserID, null) > 0;
	}
	
	/**
	 *	修改指定用户的本地配置信息
	 *	@param String chPicPath	图片路径
	 *	@param String chRecPath	录像路径
	 *	@param int nSpeed		速度
	 *	@param long nUserID		用户ID
	 *	@return true 修改成功	false 修改失败
	**/
	private boolean updateLocalCFGInfo(int nCfgID, String chPicPath, String chRecPath,
									   int nSpeed, long nUserID)
	{
	    ContentValues initialValues = new ContentValues();
	    boolean  ret;
	    if (initialValues == null)
	    {
	    	Log.e(TAG, "ContentValues new failed.");
	    	ret = false;
	    }
	    else
	    {
	    	// Only the two paths, the speed and the user ID are written; the IAP and reserve
	    	// columns keep their stored values.
	    	initialValues.put(PICPATH, chPicPath);
	    	initialValues.put(RECPATH, chRecPath);
	    	initialValues.put(SPEED, nSpeed);
	    	initialValues.put(USERID, nUserID);

	    	// Matches on user ID, so every row of that user receives these values; the result is
	    	// false when the user has no row.
	    	ret = m_Db.update(TABLE_NAME, initialValues, USERID + "=" + nUserID, null) > 0;
	    }
	    
	    return ret;
	}
	
	/**
	 *	获取localcfg对象属性内容
	 *	@param LocalCFGInfo oLocalCfgInfo 接收结果的对象
	 *	@return true 查询成功	false 查询失败
	**/
	public boolean GetLocalCfg(long lUserID, LocalCFGInfo oLocalCfgInfo)
	{
	    Cursor mCursor = null;
	    boolean bRet = true;
	    
	    // A null cursor is treated as a failed read and stored as code 12.
	    mCursor = getLocalCFGInfo(lUserID);
	    if(mCursor == null)
	    {
	    	Log.e(TAG, "GetLocalCfg failed!");
	    	setLastErrNum(12);
	    	bRet = false;
	    }
	    else
	    {
	        // With no row for the user, the object is left unchanged but the method still returns
	        // true, so success does not mean a row was found.
	        if (mCursor.moveToFirst())
	        {
	        	// Indexes follow the projection in getLocalCFGInfo: 1 picture path, 2 recording
	        	// path, 3 speed, 4 IAP ID, 5 IAP name, 6 user ID and 9 chReserve1; the other
	        	// columns are not copied.
	        	oLocalCfgInfo.chPicPath = mCursor.getString(1);
	        	oLocalCfgInfo.chRecPath = mCursor.getString(2);
	        	oLocalCfgInfo.nSpeed = mCursor.getInt(3);
	        	oLocalCfgInfo.nIAPID = mCursor.getInt(4);
	        	oLocalCfgInfo.chIAPName = mCursor.getString(5);
	        	oLocalCfgInfo.lUserID = mCursor.getInt(6);
	        	oLocalCfgInfo.chReserve1 = mCursor.getString(9);
	        }
	        
	        // The cursor is closed here only when it was obtained; the null branch above has
	        // nothing to close.
	        closeCursor(mCursor);
	    }
	    
	    return bRet;
		
	}
	
	/**
	 *	设置localcfg对象属性内容
	 *	@param LocalCFGInfo oLocalCfgInfo 设置对象
	 *	@return true 设置成功	false 设置失败
	**/
	public boolean SetLocalCfg(LocalCFGInfo oLocalCfgInfo)
	{
		
		boolean bRet;
		
		// Fails with code 11 when no row for oLocalCfgInfo.lUserID was updated, for example when
		// no row was ever added for that user.
		if(!updateLocalCFGInfo(oLocalCfgInfo.nCfgID, oLocalCfgInfo.chPicPath, oLocalCfgInfo.chRecPath,
							   oLocalCfgInfo.nSpeed, oLocalCfgInfo.lUserID))
		{
			
			Log.e(TAG, "SetLocalCfg failed!");
			setLastErrNum(11);
			bRet = false;
			return bRet;
		}

		return true;
	}
	
	public boolean updateDDNS(LocalCFGInfo oLocalCfgInfo)
	{
		
		boolean bRet;
		
		// Writes the object's chReserve1 as the DDNS value; a user with no row gives false and
		// code 11.
		if(!updateLocalCFGInfoDDNS(oLocalCfgInfo.chReserve1, oLocalCfgInfo.lUserID))
		{
			
			Log.e(TAG, "updateDDNS failed!");
			setLastErrNum(11);
			bRet = false;
			return bRet;
		}

		return true;
	}
	
	//添加一个默认的localcinfg到数据库
	public boolean addALocalCFGInfo(Long lUserID, LocalCFGInfo oLocalCFGInfo)
	{
		// The lUserID argument is written instead of the object's own user ID field; unboxing a
		// null Long here throws a NullPointerException.
		long lret = createLocalCFGInfo(oLocalCFGInfo.chPicPath, oLocalCFGInfo.chRecPath,
				oLocalCFGInfo.nSpeed, oLocalCFGInfo.nIAPID, oLocalCFGInfo.chIAPName, lUserID,
				oLocalCFGInfo.nReserve1, oLocalCFGInfo.nReserve2,
				oLocalCFGInfo.chReserve1, oLocalCFGInfo.chReserve2);
    	// Any negative insert result is reported as code 9 and false.
    	if(lret < 0)
    	{
    		
    		setLastErrNum(9);
			return false;
    	}

    	return true;

	}
	
    /**
     * Accepts null so a cursor can be passed without testing it first.
     */
    private void closeCursor(Cursor cursor)
    {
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
    	// Only the latest code is kept; a successful call leaves the earlier code in place.
    	m_iErrNum = iErrNumber;
    	return;
    }
    
	/**
	 *	返回最近一次内部操作的重要错误信息码
	 *	@return	int 最近一次操作的重要错误编码
	**/
    public int getLastErrNum()
    {
    	// Returns the last stored code, or 0 if no failure has been recorded on this instance.
    	return m_iErrNum;
    }

}
