/*
 * Stores and looks up registered devices in the deviceinfo table, using an SQLiteDatabase supplied
 * by the caller. AddADevice and ModifyADevice unpack a DeviceInfo into a column-level insert or
 * update. isNewDevice is a separate duplicate check that picks its match rule by registration
 * mode; AddADevice does not run it itself. The reserve columns nReserve1 and chReserve1 hold the
 * alarm flag and the DNS address. The last failure code stays in m_iErrNum for getLastErrNum and
 * is not cleared on success.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;

public class DeviceInfoDbAdapter
{
	private static final String TAG = "DeviceInfoDbAdapter";
	public static final String TABLE_NAME = "deviceinfo";

    private SQLiteDatabase m_Db = null;
    private final Context m_Ctx;
	/**
	 * Holds the last failure code set here (7, 11 or 17), starting at 0 and never reset.
	 */
	private int m_iErrNum = 0;
	    
    public static final String ID = "nDeviceID";    
	public static final String DEVICENAME = "chDeviceName";			
	public static final String DEVICESERIALNO = "chDeviceSerialNo";	
	public static final String REGMODE = "nRegMode";
	public static final String DEVICEADD = "chDeviceAddr";		
	public static final String DEVICEPORT = "nDevicePort";		
	public static final String DEVICELOGNAME = "chDeviceLoginName";	
	public static final String DEVICELOGPWD = "chDeviceLoginPwd";
	public static final String CHANNELNUM = "nChannelNum";
	public static final String DOMAINID = "nDomainID";	
	/**
	 * The alarm-open flag is stored in the schema's nReserve1 column.
	 */
	public static final String ISALARMOPEN = "nReserve1";	
	public static final String RESERVE2 = "nReserve2";	
	public static final String RESERVECHAR1 = "chReserve1";	
	public static final String RESERVECHAR2 = "chReserve2";	
	   
	public DeviceInfoDbAdapter(Context ctx, SQLiteDatabase oDb) 
	{
		m_Ctx = ctx;
		m_Db = oDb;
	}	

	    
    /**
     * Unlike ChannelInfoDbAdapter.getChannelInfo, this returns the cursor without positioning it,
     * so callers must move it before reading a column.
     */
    public Cursor getDeviceInfo(long nDeviceID) throws SQLException 
    {
        Cursor mCursor =
        			m_Db.query(true, TABLE_NAME, new String[] {
            		ID,
            		DEVICENAME,
            		DEVICESERIALNO,
            		REGMODE,
            		DEVICEADD,
            		DEVICEPORT,
            		DEVICELOGNAME,
            		DEVICELOGPWD,
            		CHANNELNUM,
            		DOMAINID,
            		ISALARMOPEN,
            		RESERVE2,
            		RESERVECHAR1,
           		    RESERVECHAR2 },
                   ID + "=" + nDeviceID, null, null, null, null, null);
        return mCursor;
    }
        
    /**
     * Finds a different device with the same address and port. Excluding nDeviceID lets a device
     * being edited be checked against every row except its own. Any exception is logged and turns
     * into a null return.
     */
    private Cursor getADeviceInfo(long nDeviceID, int nRegMode , String chDeviceAddr, int iPort) throws SQLException 
	{
    	Cursor ADeviceInfoCursor = null;
    	try 
    	{
	    	ADeviceInfoCursor = m_Db.rawQuery("select * from " + TABLE_NAME + " where " + DEVICEADD + " = ? and " + DEVICEPORT + " = ? and " + ID + " <> ?",
	         		 new String[] {chDeviceAddr, String.valueOf(iPort), String.valueOf(nDeviceID)});
	    	return ADeviceInfoCursor;
    	}
		catch(Exception e)
		{
			Log.e(TAG, "getADeviceInfo rawQuery Exception!");
		}

		return 	ADeviceInfoCursor;	
        
	}
	
	private Cursor getADeviceInfoIPServer(long nDeviceID,String sDNSAddress) 
	{
    	Cursor ADeviceInfoCursor = null;
    	try 
    	{
	    	Log.e(TAG, "sDNSAddress: "+sDNSAddress);
	    	ADeviceInfoCursor = m_Db.rawQuery("select * from " + TABLE_NAME + " where " + RESERVECHAR1 + " = ? and " + ID + " <> ?",
	         		 new String[] {sDNSAddress,String.valueOf(nDeviceID)});
	    	return ADeviceInfoCursor;
    	}
		catch(Exception e)
		{
			Log.e(TAG, "getADeviceInfoIPServer rawQuery Exception!");
		}

		return 	ADeviceInfoCursor;	
	}
	
	/**
	 * Duplicate rule for registration mode 2: a clash needs the name, mode, DNS address (stored in
	 * chReserve1) and port all equal on a different row. Exceptions are logged and give null,
	 * which isNewDevice reports as error 17.
	 */
	private Cursor getADeviceInfoDDNS(long nDeviceID, String deviceName, int nRegMode, String sDNSAddress, int port) 
    {
    	Cursor ADeviceInfoCursor = null;
    	try 
    	{
	    	Log.e(TAG, "sDNSAddress: "+sDNSAddress);
	    	ADeviceInfoCursor = m_Db.rawQuery("select * from " + TABLE_NAME + " where " + DEVICENAME + " = ? and " + REGMODE + " = ? and " 
	    			+ RESERVECHAR1 + " = ? and " + DEVICEPORT + " = ? and " + ID + " <> ?",
	         		 new String[] {deviceName,String.valueOf(nRegMode), sDNSAddress, String.valueOf(port),String.valueOf(nDeviceID)});
	    	return ADeviceInfoCursor;
    	}
		catch(Exception e)
		{
			Log.e(TAG, "getADeviceInfoIPServer rawQuery Exception!");
		}

		return 	ADeviceInfoCursor;	
    } 
	    
    /**
     * Returns the new autoincrement nDeviceID, or -1 when the insert fails, for example when
     * chDeviceName or chDeviceAddr is null, since both are declared not null.
     */
    public long createDeviceInfo(String chDeviceName, String chDeviceSerialNo, 
    								int nRegMode,String chDeviceAddr, int nDevicePort, 
    								String chDeviceLoginName, String chDeviceLoginPwd,
    								int nChannelNum, int nDomainID, int mIsAlarmOpen, int nReserve2,
    								String chDNSADDRESS,String chReserve2) 
    {
    	Log.d(TAG, "createDeviceInfo.");
        long lRowID = -1;
        ContentValues initialValues = new ContentValues();
        if (null == initialValues) 
        {
        	Log.e(TAG, "ContentValues new failed!");
            return lRowID;
        }
        
        initialValues.put(DEVICENAME, chDeviceName);
        initialValues.put(DEVICESERIALNO, chDeviceSerialNo);
        initialValues.put(REGMODE, nRegMode);
        initialValues.put(DEVICEADD, chDeviceAddr);
        initialValues.put(DEVICEPORT, nDevicePort);
        initialValues.put(DEVICELOGNAME, chDeviceLoginName);
        initialValues.put(DEVICELOGPWD, chDeviceLoginPwd);
        initialValues.put(CHANNELNUM, nChannelNum);
        initialValues.put(DOMAINID, nDomainID);
        initialValues.put(ISALARMOPEN, mIsAlarmOpen);
        initialValues.put(RESERVE2, nReserve2);
        initialValues.put(RESERVECHAR1, chDNSADDRESS);
        initialValues.put(RESERVECHAR2, chReserve2);
        
        lRowID = m_Db.insert(TABLE_NAME, null, initialValues);
        return lRowID;
    }	  
	
    /**
     * True only when at least one row was removed. This method does not touch the device's
     * channelinfo rows.
     */
    public boolean deleteDeviceInfo(long nDeviceID) 
    {
    	boolean bFlg = false;
    	bFlg = m_Db.delete(TABLE_NAME, ID + "=" + nDeviceID, null) > 0; 
        return bFlg;
    }

    /**
     * Returns every column of every device. There is no ORDER BY, so row order is whatever SQLite
     * returns.
     */
    public Cursor getAllDeviceInfo() 
    {
    	Cursor m_cursor = m_Db.query(TABLE_NAME, new String[] 
   	   		{
    			ID,
    			DEVICENAME,
    			DEVICESERIALNO,
    			REGMODE,
    			DEVICEADD,
    			DEVICEPORT,
    			DEVICELOGNAME,
    			DEVICELOGPWD,
    			CHANNELNUM,
    			DOMAINID,
    			ISALARMOPEN,
    			RESERVE2,
    			RESERVECHAR1,
   				RESERVECHAR2 }, 
   				null, null, null, null, null);
    	return m_cursor;

    }
	 
	/**
	 * Runs the full query and closes the cursor before returning, so the count is a snapshot at
	 * call time.
	 */
	public int getRegDeviceNum() 
	{
    	Cursor devicecursor = getAllDeviceInfo();
    	int deviceNum = devicecursor.getCount();
    	closeCursor(devicecursor);
    	return deviceNum;
    }
	    
    /**
     * Overwrites every column except nReserve2 and chReserve2, which keep their stored values.
     * Returns true only when a row with nDeviceID was changed.
     */
    private boolean updateDeviceInfo(long nDeviceID, String chDeviceName, 
    		String chDeviceSerialNo, int nRegMode, String chDeviceAddr, 
    		int nPort,String chDeviceLoginName, String chDeviceLoginPwd,
    		int nChannelNum, int nDomainID, String chDNSAddress, int  isAlarmOpen) 
    {
		ContentValues args = new ContentValues(); 
		if(null == args)
		{
			Log.e(TAG, "ContentValues new failed!");
			return false;
		}
		args.put(DEVICENAME, chDeviceName);
		args.put(DEVICESERIALNO, chDeviceSerialNo);
		args.put(REGMODE, nRegMode);
		args.put(DEVICEADD, chDeviceAddr);
		args.put(DEVICEPORT, nPort);
		args.put(DEVICELOGNAME, chDeviceLoginName);
		args.put(DEVICELOGPWD, chDeviceLoginPwd);
		args.put(CHANNELNUM, nChannelNum);
		args.put(DOMAINID, nDomainID);
		args.put(ISALARMOPEN, isAlarmOpen);
		args.put(RESERVECHAR1, chDNSAddress);
 		
		boolean bFlg = m_Db.update(TABLE_NAME,  args, ID + "=" + nDeviceID, null) > 0;    	
		return bFlg;
    } 
	
	
	/**
	 * Passes the DeviceInfo fields to createDeviceInfo in column order. lDeviceID is not passed,
	 * because the table assigns the id.
	 */
	public long AddADevice(DeviceInfo oDeviceInfo)
	{
		long rowID;
		rowID = createDeviceInfo(oDeviceInfo.chDeviceName, oDeviceInfo.chDeviceSerialNo, oDeviceInfo.nRegMode, 
				oDeviceInfo.chDeviceAddr, oDeviceInfo.nDevicePort, oDeviceInfo.chDeviceLoginName, 
				oDeviceInfo.chDeviceLoginPwd, oDeviceInfo.nChannelNum, oDeviceInfo.nDomainID,
				oDeviceInfo.isAlarmOpen, oDeviceInfo.nReserve2, oDeviceInfo.chDNSAddress, oDeviceInfo.chReserve2);	
    	return rowID;
	}
	
	/**
	 * Returns true when no other row matches under the rule for the device's registration mode.
	 * Example: with nRegMode 0, an address and port equal to those of a different row give false
	 * and error 7, while the row with lDeviceID itself is excluded. A null cursor gives false and
	 * error 17.
	 */
	public boolean isNewDevice(DeviceInfo oDeviceInfo)
	{
		boolean bFlg = false;
		Cursor DeviceInfoCursor;
		// registration mode 2 identifies the device by name, DNS address and port
		if(oDeviceInfo.nRegMode != 2)
			DeviceInfoCursor = getADeviceInfo(oDeviceInfo.lDeviceID, oDeviceInfo.nRegMode, oDeviceInfo.chDeviceAddr, oDeviceInfo.nDevicePort);
		else
		{
			DeviceInfoCursor = getADeviceInfoDDNS(oDeviceInfo.lDeviceID, oDeviceInfo.chDeviceName, oDeviceInfo.nRegMode, oDeviceInfo.chDNSAddress,oDeviceInfo.nDevicePort);
		}
			
		if(DeviceInfoCursor == null)
		{
			Log.e(TAG, "getADeviceInfo is failed!");
			setLastErrNum(17);
			bFlg = false;
		}
		else if(DeviceInfoCursor.moveToFirst())
		{
			Log.e(TAG, "This device has added!");
			setLastErrNum(7);
			bFlg = false;
			closeCursor(DeviceInfoCursor);
		}
		else
		{
			bFlg = true;
			closeCursor(DeviceInfoCursor);
		}
		return bFlg;
	}

	/**
	 * Records error 11 when no row was updated, for example when lDeviceID is not in the table.
	 * This method does not repeat the isNewDevice duplicate check.
	 */
	public boolean ModifyADevice(DeviceInfo oDeviceInfo)
	{
		boolean bFlg = false;
		
		bFlg = updateDeviceInfo(oDeviceInfo.lDeviceID,  oDeviceInfo.chDeviceName, 
	    		oDeviceInfo.chDeviceSerialNo, oDeviceInfo.nRegMode,  oDeviceInfo.chDeviceAddr, 
	    		oDeviceInfo.nDevicePort, oDeviceInfo.chDeviceLoginName,  oDeviceInfo.chDeviceLoginPwd,
	    		oDeviceInfo.nChannelNum,  oDeviceInfo.nDomainID,oDeviceInfo.chDNSAddress, oDeviceInfo.isAlarmOpen);
		if(bFlg == false)
		{
			Log.e(TAG, "updateDeviceInfo failed!");
			setLastErrNum(11);
			bFlg = false;
		}
		else
			bFlg = true;
		return bFlg;
	}

	/**
	 * Tolerates null, so each check can close its cursor on every branch.
	 */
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
