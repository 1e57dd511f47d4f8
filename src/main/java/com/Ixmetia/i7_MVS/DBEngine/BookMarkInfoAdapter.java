/*
 * Reads and writes rows of the bookmark table through an SQLiteDatabase supplied by the caller,
 * who keeps the job of opening and closing it. Lookups by id or by name return cursors already
 * moved to their first row, which the caller must close, while the count and existence checks open
 * and close their own cursors. addBookMark and isBookmarkExist record a numeric code on a failed
 * insert or a duplicate name, and getLastErrNum reports the most recent one; nothing resets it, so
 * an old code stays after later successes.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkInfo;

public class BookMarkInfoAdapter
{
	private static final String TAG = "BookMarkInfoAdapter";
    private SQLiteDatabase      m_Db = null;

    /**
     * Last code set by setLastErrNum; it stays 0 until a failed insert or a duplicate is seen.
     */
    private int				m_iErrNum		   = 0;
    
    //The name of BookMark table.
    public static final String TABLE_NAME	   = "bookmarkinfo";
    //The name of BookMark ID.
    public static final String ID		       = "nBookMarkID";
    //The name of BookMark.
    public static final String BOOKMARKNAME    = "chBookMarkName";
    //The ID of owner user.
    public static final String USERID          = "nUserID";
    //Reserve parameter.
    public static final String RESERVE1        = "nReserve1";
    //Reserve parameter.
    public static final String RESERVE2        = "nReserve2";
    //Reserve string.
    public static final String RESERVECHAR1    = "chReserve1";
    //Reserve string.
    public static final String RESERVECHAR2    = "chReserve2";
    
    
	
	private final Context m_Ctx;
	
	public BookMarkInfoAdapter(Context ctx, SQLiteDatabase oDb)
	{
		this.m_Ctx = ctx;
		this.m_Db = oDb;
	}
	
	public Cursor getBookMarkInfo(int iBookMarkID) throws SQLException
	{
		// A distinct query keyed on the id; the int is turned into a string because selection
		// arguments are passed as text.
		Cursor mCursor = m_Db.query(true, TABLE_NAME, 
				new String[] {ID, BOOKMARKNAME, USERID, RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2}, 
				ID + "=?", 
				new String[]{(iBookMarkID + "")}, null, null, null, null);
		
		if(mCursor != null)
		{
			// On an empty result moveToFirst returns false and the cursor stays before the first
			// row, and that result is not passed back, so callers must check the cursor
			// themselves.
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}
	
	public Cursor getBookMarkInfo(String bookMarkName) throws SQLException
	{
		Cursor mCursor = m_Db.query(true, TABLE_NAME, 
				new String[] {ID, BOOKMARKNAME, USERID, RESERVE1, RESERVE2, RESERVECHAR1, RESERVECHAR2}, 
				BOOKMARKNAME + "=?", 
				new String[]{bookMarkName}, null, null, null, null);
		
		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}
	
	//建立BookMarkInfo表实例
    public long createBookMarkInfo(String chBookMarkName, int nUserID, int nReserve1, 
    		int nReserve2, String chReserve1, String chReserve2)
    {
    	Log.d(TAG, "creaBookMarketInfo.");
    	long lRet = -1;
    	
    	ContentValues initialValues = new ContentValues();
    	if(initialValues == null)
    	{
    		Log.e(TAG, "ContentValues new failed!");
    		return lRet;
    	}
    	
    	// The id column is left out of the values; insert returns the new row id, or -1 when the
    	// insert fails.
    	initialValues.put(BOOKMARKNAME, chBookMarkName);
    	initialValues.put(USERID, nUserID);
    	initialValues.put(RESERVE1, nReserve1);
    	initialValues.put(RESERVE2, nReserve2);
    	initialValues.put(RESERVECHAR1, chReserve1);
    	initialValues.put(RESERVECHAR2, chReserve2);
    	lRet = m_Db.insert(TABLE_NAME, null, initialValues);
    	return lRet;
    }
    
    //根据id删除一项BookMarkInfo
    public boolean deleteBookMarkInfo(int nBookMarkID)
    {
    	// True when at least one row matched; deleting an id that is not there returns false.
    	return m_Db.delete(TABLE_NAME, ID + "=?", new String[]{(nBookMarkID + "")}) > 0;
    }
    
    //根据bookMarkName删除一项BookMarkInfo
    public boolean deleteBookMarkInfo(String bookMarkName)
    {
    	// Every row with this exact name is removed, so rows sharing a name are deleted together.
    	int numRow = m_Db.delete(TABLE_NAME, BOOKMARKNAME + "=?", new String[]{bookMarkName});
    	if(numRow > 0)
    		return true;
    	else
    		return false;
    }
    
    public boolean addBookMark(HKBookMarkInfo bookmark)
    {
    	boolean tempAddResult = true;
    	
    	try
    	{
    		// Only the name is stored; the user id and reserve fields get 0 and null.
    		long bookmarkResult = createBookMarkInfo(bookmark.getBookMarkName(), 0, 0, 0, null, null);//数据库中添加一个bookmark
    		if(bookmarkResult < 0)
        	{
        		Log.e(TAG, "addBookMark failed!");
        		// Code 9 marks a failed insert; an exception instead returns false through the
        		// catch below without setting any code.
        		setLastErrNum(9);
        		return false;
        	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		Log.e(TAG, "e: " + e.getMessage());
    		tempAddResult = false;
    	}
    	
    	return tempAddResult;
    }
    
    //拿到所有BookMarkInfo表的内容
    public Cursor getAllBookMarkInfo()
    {
    	return m_Db.query(TABLE_NAME,
                new String[] {ID, BOOKMARKNAME, USERID, RESERVE1, RESERVE2,
                              RESERVECHAR1, RESERVECHAR2}, null, null, null, null, null);
    }
	
    public int getBookmarkNum()
    {
    	int numRow = 0;
    	// The full-table cursor is used only for its count and is closed right away.
    	Cursor cursor = getAllBookMarkInfo();
    	numRow = cursor.getCount();
    	if(numRow < 0)
    		numRow = 0;
    	
    	cursor.close();
    	cursor = null;
    	
    	return numRow;
    }
    
    public boolean isBookmarkExist(HKBookMarkInfo bookmark)
    {
    	boolean tempHasAdded = false;
    	// The lookup has already moved to the first row; calling moveToFirst again just tests that
    	// at least one row matched.
    	Cursor cursor = getBookMarkInfo(bookmark.getBookMarkName());
    	if(cursor == null)
        	return tempHasAdded;
        
        if(cursor.moveToFirst()) //bookmark has added
        {
        	tempHasAdded = true;
        	Log.e(TAG, "This bookmark has added!");
        	// Finding the name counts as a duplicate and records code 7 even though the method
        	// itself returns normally.
        	setLastErrNum(7);
        }
        cursor.close();
        cursor = null;
    	return tempHasAdded;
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
