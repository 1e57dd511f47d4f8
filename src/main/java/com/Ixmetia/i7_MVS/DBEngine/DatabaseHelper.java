/*
 * Opens the app's SQLite file at schema version 1 and builds its nine tables when the file is
 * first created. onCreate runs one CREATE TABLE statement after another. A failure on any of the
 * first eight is logged and ends onCreate, so the later tables are not built. A failure on the
 * last one is only logged. onUpgrade drops all nine tables and calls onCreate again, so moving to
 * a higher version discards every stored row. The channelinfo and deviceinfo column names must
 * stay in step with the constants in their adapter classes.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
	public final String TAG = "DatabaseHelper";
	public DatabaseHelper(Context context) 
	{
		// SQLiteOpenHelper compares this version with the one stored in an existing file. Raising
		// it runs onUpgrade, which takes the drop-and-recreate path.
		super(context, "database.hik", null, 1);
	}
	    
	/**
	 * Runs only when the file has no stored version yet. Because exceptions are caught here, the
	 * helper still records version 1 after a partial schema, and onCreate does not run again for
	 * that file.
	 */
	public void onCreate(SQLiteDatabase db) 
	{
		String userinfo_sql = "CREATE TABLE userinfo (nUserID INTEGER primary key autoincrement, chUserName text not null, chPassword text not null ,nSaveUserInfo INTEGER ,nAutoLogin INTEGER ,nUserType INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text ,chReserve2 text );";
		Log.i(TAG, userinfo_sql);
		try 
		{
		   	db.execSQL(userinfo_sql);
        }
	    catch(Exception e) 
	    {
	    	Log.e(TAG, "Create UserInfo tabel failed!");
	    	return;
	    }
	    
	    String domaininfo_sql  = "CREATE TABLE domainfo (nDomainID INTEGER primary key autoincrement, chDomainName text not null, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text ,chReserve2 text );";

	    Log.i(TAG, domaininfo_sql);
		try 
		{
		   	db.execSQL(domaininfo_sql);
        }
	    catch(Exception e) 
	    {
	    	Log.e(TAG, "Create domaininfo tabel failed!");
	    	return;
	    }
	    
        
        // nDeviceID is the autoincrement key that channelinfo and groupiteminfo rows refer to by
        // value. No foreign key ties these tables together.
        String deviceinfo_sql  = "CREATE TABLE deviceinfo (nDeviceID INTEGER primary key autoincrement, chDeviceName text not null, chDeviceSerialNo text ,nRegMode text ,chDeviceAddr text not null ,nDevicePort INTEGER, chDeviceLoginName text ,chDeviceLoginPwd text ,nChannelNum INTEGER, nDomainID INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text ,chReserve2 text );";
        Log.i(TAG, deviceinfo_sql);
		try 
		{
	    	db.execSQL(deviceinfo_sql);
        }
	     catch(Exception e) 
	     {
	    	 Log.e(TAG, "Create deviceinfo tabel failed!");
	    	 return;
	     }
				
		// channelinfo declares no primary key, so the schema does not stop two rows from having
		// the same nDeviceID and nChannelNo.
		String channelinfo_sql = "CREATE TABLE channelinfo (nDeviceID INTEGER, nChannelNo INTEGER,chChannelName text not null ,nStreamType INTEGER,nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text ,chReserve2 text );";
		Log.i(TAG, channelinfo_sql);
		try 
		{
			db.execSQL(channelinfo_sql);
        }
		 catch(Exception e) 
		 {
	    	 Log.e(TAG, "Create channelinfo tabel failed!");
	    	 return;
		 }
		
	    String groupinfo_sql = "CREATE TABLE groupinfo (nGroupID INTEGER primary key autoincrement, chGroupName text not null ,nUserID INTEGER,nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text ,chReserve2 text );";
	    Log.i(TAG, groupinfo_sql);
		try 
		{
		    db.execSQL(groupinfo_sql);
        }
		 catch(Exception e) 
		 {
	    	 Log.e(TAG, "Create groupinfo tabel failed!");
	    	 return;
		 }


		// Links a group to one device channel through the same (nDeviceID, nChannelNo) pair that
		// channelinfo uses.
		String groupiteminfo_sql  = "CREATE TABLE groupiteminfo (nDeviceID INTEGER, nChannelNo INTEGER, nGroupID INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text ,chReserve2 text );";
	   Log.i(TAG, groupiteminfo_sql);
		try 
		{
		   	db.execSQL(groupiteminfo_sql);
        }
		 catch(Exception e) 
		 {
	    	 Log.e(TAG, "Create groupiteminfo tabel failed!");
	    	 return;
		 }
					
		String bookmarkinfo_sql  = "CREATE TABLE bookmarkinfo (nBookMarkID INTEGER primary key autoincrement, chBookMarkName text not null, nUserID INTEGER ,nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text ,chReserve2 text );";
		Log.i(TAG, bookmarkinfo_sql);
		try 
		{
		   	db.execSQL(bookmarkinfo_sql);
        }
		 catch(Exception e) 
		 {
	    	 Log.e(TAG, "Create bookmarkinfo tabel failed!");
	    	 return;
		 }
		 
		String bookmarkiteminfo_sql  = "CREATE TABLE bookmarkiteminfo (nBookMarkID INTEGER primary key autoincrement, nDeviceID INTEGER ,nChannelNo INTEGER ,nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text ,chReserve2 text );";  
		Log.i(TAG, bookmarkiteminfo_sql);
		try 
		{
		   	db.execSQL(bookmarkiteminfo_sql);
	    }
		 catch(Exception e) 
		 {
    		 Log.e(TAG, "Create bookmarkiteminfo tabel failed!");
    		 return;
		 }
		 
		 String localcfginfo_sql  = "CREATE TABLE localcfginfo (nCfgID INTEGER primary key autoincrement, chPicPath text not null, chRecPath text not null ,nSpeed INTEGER ,nIAPID INTEGER ,chIAPName text not null ,nUserID INTEGER, nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text ,chReserve2 text );";
		Log.i(TAG, localcfginfo_sql);
		try 
		{
		   	db.execSQL(localcfginfo_sql);
		}
		catch(Exception e) 
		{
		   	 // This is the last table, so the code logs the failure and reaches the end of
		   	 // onCreate without an explicit return.
		   	 Log.e(TAG, "Create localcfginfo tabel failed!");
		}
	}
	    
	/**
	 * IF EXISTS keeps the drops from throwing for tables that an interrupted onCreate never built.
	 * Both version numbers are only logged, so every upgrade takes the same path.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
        db.execSQL("DROP TABLE IF EXISTS userinfo;");
        db.execSQL("DROP TABLE IF EXISTS domainfo;"); 
	    db.execSQL("DROP TABLE IF EXISTS deviceinfo;");
	    db.execSQL("DROP TABLE IF EXISTS channelinfo;");
	    db.execSQL("DROP TABLE IF EXISTS groupinfo;");
	    db.execSQL("DROP TABLE IF EXISTS groupiteminfo;");
	    db.execSQL("DROP TABLE IF EXISTS bookmarkinfo;");
	    db.execSQL("DROP TABLE IF EXISTS bookmarkiteminfo;");
	    db.execSQL("DROP TABLE IF EXISTS localcfginfo;");

	    // Recreating after the drops leaves the new version with empty tables in the current
	    // schema.
	    onCreate(db);
	        
	    Log.e(TAG, "onUpgrade() oldVersion: "+ oldVersion + "newVersion: "+ newVersion);
    }
}
