/*
 * Reads and writes rows of the userinfo table through an already-open SQLiteDatabase supplied by
 * the caller: registering users, checking whether a name exists, listing and counting users, and
 * changing the password, save flag and auto-login flag. Public methods return a cursor, boolean,
 * count or row id, and several failure paths also store a numeric code in m_iErrNum for
 * getLastErrNum. Successes never reset that code, so read it only right after a call reports
 * failure. Cursors returned by getUserInfo and getAUserInfo belong to the caller. Cursors opened
 * inside other methods are closed on their normal return paths.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.UserInfo;

import java.util.ArrayList;

public class UserInfoDbAdapter {

	private static final String TAG = "UserInfoDbAdaper";
	
	/* Database table*/
	public static final String TABLE_NAME = "userinfo";

	/**
	 * Supplied by the caller; nothing in this class opens or closes it.
	 */
	private SQLiteDatabase m_Db = null;

	private final Context m_Ctx;
	
	/**
	 * Last failure code. It starts at 0, is only changed by setLastErrNum and is never cleared.
	 * Values seen here are 4, 6, 7, 8, 9, 11, 12 and 17.
	 */
	private int m_iErrNum = 0;

	/**
	 * Column names of the userinfo table. The query projections list them in this order, which is
	 * why getUserInfoList reads ID as index 0 through AUTOLOGIN as index 4.
	 */
	public static final String ID = "nUserID";
	public static final String USERNAME = "chUserName";
	public static final String PASSWORD = "chPassword";
	/**
	 * Filled from booleans by createUserInfo and updateSaveUserInfo; Android binds a Boolean as
	 * integer 1 or 0, which getUserInfoList decodes.
	 */
	public static final String SAVEUSERINFO = "nSaveUserInfo";
	public static final String AUTOLOGIN = "nAutoLogin";
	public static final String USERTYPE = "nUserType";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";
	
	public UserInfoDbAdapter(Context ctx, SQLiteDatabase oDb) {
		m_Ctx = ctx;
		m_Db = oDb;
	}

	/**
	 * Selects rows whose ID equals nUserID with distinct set. The returned cursor is empty when no
	 * user has that id, and the caller must close it.
	 */
	public Cursor getUserInfo(int nUserID) throws SQLException {

		Cursor cursor = m_Db.query(true, TABLE_NAME, new String[] { ID, USERNAME,
				PASSWORD, SAVEUSERINFO, AUTOLOGIN, USERTYPE, RESERVE1,
				RESERVE2, RESERVECHAR1, RESERVECHAR2 }, ID + "=" + nUserID,
				null, null, null, null, null);
		
		return cursor;
	}

	/**
	 * The name is bound as a ? argument and must match exactly. If rawQuery throws, the exception
	 * is logged and swallowed and null is returned, so callers test for null before use and close
	 * the cursor otherwise.
	 */
	public Cursor getAUserInfo(String chUserName) throws SQLException {

		Cursor cursor = null;
		try
		{
			cursor = m_Db.rawQuery(
						"select * from "+TABLE_NAME+" where "+USERNAME+" = ?",
						new String[]{chUserName});
		}
		catch(Exception e)
		{
			Log.e(TAG, "getAUserInfo rawQuery Exception!");
		}
		
		return cursor;
	}
	
	private long createUserInfo(String chUserName,
								String chPassword,
								boolean bSaveUserInfo, 
								boolean bAutoLogin, 
								int nUserType,
								int nReserve1,
								int nReserve2,
								String chReserve1,
								String chReserve2) 
	{
		// -1 is the failure value, matching what insert returns on error, and regaUser tests it
		// with rowID < 0.
		long lRet = -1;
		
		Log.d(TAG, "creaUserInfo.");

		ContentValues initialValues = new ContentValues();
		
		if( null == initialValues )
		{
			setLastErrNum(6);
			
			return lRet;
		}

		initialValues.put(USERNAME, chUserName);
		initialValues.put(PASSWORD, chPassword);
		initialValues.put(SAVEUSERINFO, bSaveUserInfo);
		initialValues.put(AUTOLOGIN, bAutoLogin);
		initialValues.put(USERTYPE, nUserType);
		initialValues.put(RESERVE1, nReserve1);
		initialValues.put(RESERVE2, nReserve2);
		initialValues.put(RESERVECHAR1, chReserve1);
		initialValues.put(RESERVECHAR2, chReserve2);

		// ID is not put into the values, so the row's ID comes from the table itself; the returned
		// row id or -1 passes straight back.
		lRet = m_Db.insert(TABLE_NAME, null, initialValues);
		
		return lRet;
	}

	public boolean deleteUserInfo(long nUserID) {

		// True only when at least one row with that id was removed; no match gives false with no
		// error code.
		return m_Db
				.delete(TABLE_NAME, ID + "=" + nUserID, null) > 0;
	}
	/**
	 * 从UserInfo中获取一条 用户名和密码记录
	 * 
	 * @param chUserName 用户名
	 * @param chPassword 旧密码
	 * @return true 获取成功， false为失败
	 */
	private boolean getUsermameAndPwd(String chUserName, String chPassword)
	{
		boolean bRet = false;

		Cursor cursor = null;
		
		try
		{
			cursor = m_Db.rawQuery(
						"select *from "+TABLE_NAME+" where "+USERNAME+" = ? and "+PASSWORD+" = ?",
						new String[]{chUserName,chPassword});
			//getUsermameAndPwd rawQuery failed!
			if(null == cursor)
			{
				Log.e(TAG, "getUsermameAndPwd failed.");
				setLastErrNum(12);
			}
			else
			{
				// An empty result means the name is absent or the password differs. Both give code
				// 8 and false, while a null cursor gives 12.
				if(!cursor.moveToFirst())
				{
					setLastErrNum(8);
					closeCursor(cursor);
				}
				else
				{
					bRet = true;
					closeCursor(cursor);
				}
			}
					
		}
		catch(Exception e)
		{
			Log.e(TAG, "getAUserInfo rawQuery Exception!");
			
			// Code 17 separates a thrown query from an empty result (8).
			setLastErrNum(17);
		}	
		
		return bRet;
	}
	/**
	 * 修改密码
	 * 
	 * @param chUserName 用户名
	 * @param chPassword 新密码
	 * @return true 修改成功 ， false 失败
	 */
	private boolean updatePwd(String chUserName, String chPassword)
	{
		boolean bRet = false;

		ContentValues args = new ContentValues();
		
		if( null == args )
		{
			Log.e(TAG, "ContentValues new failed!");
			
			setLastErrNum(6);
			
			return bRet;
		}
		
		args.put(PASSWORD, chPassword);
		
		// 如果成功，返回1，否则0
		if( m_Db.update(TABLE_NAME, args, USERNAME + "=?", new String[]{chUserName}) > 0)
		{
			bRet = true;
		}

		return bRet;
	}
	
	/**
	 * 修改保存用户名和密码标志
	 * 
	 * @param iUserID 用户ID
	 * @param bSaveUserInfo 保存用户信息标志
	 * @return true 修改成功 ， false 失败
	 */
	public boolean updateSaveUserInfo(int iUserID, boolean bSaveUserInfo)
	{
		boolean bRet = false;

		ContentValues args = new ContentValues();
		
		if( null == args )
		{
			Log.e(TAG, "ContentValues new failed.");
			
			setLastErrNum(6);

			return bRet;
		}

		args.put(SAVEUSERINFO, bSaveUserInfo);

		// 如果成功，返回1，否则0
		if( m_Db.update(TABLE_NAME, args, ID + "=" + iUserID, null) > 0)
		{
			bRet = true;
		}

		return bRet;

	}
	
	/** 获取所有的用户信息记录
	 * 
	 */
	private Cursor getAllUserInfo() {
		// No filter and no orderBy, so row order is whatever SQLite returns. The column order here
		// fixes the indexes read in getUserInfoList.
		return m_Db.query(TABLE_NAME, new String[] { ID, USERNAME,
				PASSWORD, SAVEUSERINFO, AUTOLOGIN, USERTYPE, RESERVE1,
				RESERVE2, RESERVECHAR1, RESERVECHAR2 }, null, null,
				null, null, null);
	}
	
	/**
	 * 获取用户的个数
	 */
	public int getUserNum() {
		// -1 signals failure, distinct from 0 for an empty table; the count is the cursor's
		// getCount over every row.
		int iUsrNum = -1;

		Cursor cursor = getAllUserInfo();
		
		//getUserNum failed.
		if(null == cursor )
		{
			Log.e(TAG, "getUserNum failed.");
			setLastErrNum(12);
		}
		else
		{
			iUsrNum = cursor.getCount();
			closeCursor(cursor);
		}
			
		return iUsrNum;
	}
	
	/**
	 * 用户注册
	 */
	public long regaUser(String chUserName, 
						String chPassword, 
						boolean bSaveUserInfo, 
						boolean bAutoLogin, 
						int nUserType,
						int nReserve1,
						int nReserve2,
						String chReserve1,
						String chReserve2) {
		// No duplicate check happens here; isNewUser is the existing-name test. A failed insert
		// maps to code 9 and -1, otherwise the new row id comes back.
		long rowID = createUserInfo(chUserName, 
									chPassword, 
									bSaveUserInfo, 
									bAutoLogin, 
									nUserType, 
									nReserve1,
									nReserve2,
									chReserve1, 
									chReserve2);
		
		//RegUser failed!
		if (rowID < 0) {
			Log.e(TAG, "RegUser failed!");
			setLastErrNum(9);
			return -1;
		}
		
		return rowID;
	}
	
	/**
	 * 判断用户是否已经存在
	 * @param chUserName 用户名
	 * @return true 不存在， false 已经存在或查询失败
	 */
	public boolean isNewUser(String chUserName)
	{
		boolean bRet = false;
		
		// A null cursor means getAUserInfo caught an exception (code 12). That returns false just
		// like an existing user (code 7), so getLastErrNum tells the two apart.
		Cursor cursor = getAUserInfo(chUserName);
		
		if(null == cursor )//查询用户的函数未起作用!
		{
			setLastErrNum(12);
		}
		else
		{
			if(cursor.moveToFirst())//已有此用户
			{
				Log.e(TAG, "This User has added!");
				setLastErrNum(7);
				
				closeCursor(cursor);
			}
			else
			{
				bRet= true;
				
				closeCursor(cursor);
			}
		}
		return bRet;
	}
	
	/**
	 * 获取用户列表
	 * @param oUserList 用户列表输出
	 * @return true 获取成功 ， false 失败
	 */
	public boolean getUserInfoList(ArrayList<UserInfo> oUserList)
	{
		boolean bRet = false;
		
		Cursor cursor = getAllUserInfo();
		
		if(null == cursor )
		{
			Log.e(TAG, "getAllUserInfo is fialed!");
			// A null cursor here records code 6, unlike the 12 used elsewhere for the same case.
			setLastErrNum(6);
		}
		else
		{
			// Entries are appended without clearing oUserList, so earlier contents stay. An empty
			// table still returns true with nothing added.
			if (cursor.moveToFirst()) {
				
				do {	
					int isRem = 0;

					UserInfo oUser = new UserInfo();
					
					if ( oUser == null )
					{
						Log.e(TAG, "UserInfo new failed!");
						setLastErrNum(6);
						
						closeCursor(cursor);
						
						return bRet;
					}
					
					// Only columns 0 to 4 are read, so nUserType and the reserved fields keep Java
					// defaults (0 or null).
					oUser.nUserID = cursor.getInt(0);
					oUser.chUserName = cursor.getString(1);
					oUser.chPassword = cursor.getString(2);
					
					isRem = cursor.getInt(3);
					
					// Only exactly 1 counts as true, so a stored 2 or 0 both read as false.
					if(isRem == 1 )
					{
						oUser.bSaveUserInfo = true;
					}
					else
					{
						oUser.bSaveUserInfo = false;
					}
					
					isRem = cursor.getInt(4);
					
					if(isRem == 1 )
					{
						oUser.bAutoLogin = true;
					}
					else
					{
						oUser.bAutoLogin = false;
					}
					
					oUserList.add(oUser);
					
				} while (cursor.moveToNext());

			}
			
			closeCursor(cursor);
			
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * 修改密码
	 * @param sUserName 用户名
	 * @param sOldPassword 旧密码
	 * @param sNewPassword 新密码
	 * @return true 修改成功 ， false 失败
	 */
	public boolean ModifyPassword(String sUserName,String sOldPassword,String sNewPassword)
	{
		boolean bRet = false;
		
		// The old password is checked first. On mismatch, code 4 overwrites the 8, 12 or 17 left
		// by getUsermameAndPwd. For example, a wrong old password leaves the row untouched and
		// returns false with code 4.
		if (!getUsermameAndPwd(sUserName, sOldPassword)) {
			Log.e(TAG, "The user is not exist!");
			
			setLastErrNum(4);
			
			return bRet;
		}

		if (!updatePwd(sUserName, sNewPassword)) {
			
			Log.e(TAG, "updatePwd failed!");
			setLastErrNum(11);
			
			return bRet;
		}
		
		bRet = true;
		
		return bRet;
	}
	
	/**
	 * 修改自动登录标志
	 * @param lUserID 用户ID
	 * @param bAutoLogin 自动登录标志
	 * @return true 修改成功 ， false 失败
	 */
	public boolean updateAutoLoginInfo(long lUserID, boolean bAutoLogin)
	{
		boolean bRet = false;
		ContentValues args = new ContentValues();
		
		if( null == args )
		{
			Log.e(TAG, "ContentValues new failed.");
			
			setLastErrNum(6);
			
			return bRet;
		}
			

		args.put(AUTOLOGIN, bAutoLogin);
		
		// 如果成功，返回1，否则0
		if( m_Db.update(TABLE_NAME, args, ID + "=" + lUserID, null) > 0)
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	public boolean updateUserInfo(int		nUserID,
								String 		chUserName,
								String 		chPassword,
								int			nSaveUserInfo,
								int			nAutoLogin,
								int			nUserType)
    {
		boolean bRet = false;
		ContentValues args = new ContentValues();
		
		if( null == args )
		{
			Log.e(TAG, "ContentValues new failed!");
			
			setLastErrNum(6);

			return bRet;
		}

		args.put(USERNAME, chUserName);
		args.put(PASSWORD, chPassword);
		// Flags are written as the given ints, so pass 1 or 0 to match how getUserInfoList decodes
		// them. Reserved columns are not touched.
		args.put(SAVEUSERINFO, nSaveUserInfo);
		args.put(AUTOLOGIN, nAutoLogin);
		args.put(USERTYPE, nUserType);

		if( m_Db.update(TABLE_NAME, args, ID + "=" + nUserID, null) > 0)
		{
			bRet = true;
		}

		return bRet;
	}
	
	private void closeCursor(Cursor cursor)
	{
		// Tolerates null so callers can close without checking first.
		if(null != cursor )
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
		// May hold a code from an earlier call, since successful calls leave it unchanged.
		return m_iErrNum;
	}
	
	
}
