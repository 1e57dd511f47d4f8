/*
 * Wraps a set of SQLite table adapters behind one object that callers use for users, devices,
 * channels, group items, bookmarks and local settings. OpenDb gets a writable database from
 * DatabaseHelper and builds every adapter on that same SQLiteDatabase; until it succeeds, and
 * after CloseDb, every public method fails at once with error 0. Each public method checks the
 * opened flag, validates its input, delegates to one or more adapters, and on failure stores a
 * numeric code in m_iErrNum for GetErrorNum to report. No method clears that code on success.
 * Writes that touch several tables, such as adding a device with its channels, registering a user
 * with a local config, or deleting a device and everything that refers to it, run inside
 * transactions on the shared database, and the read methods fill caller-supplied lists from
 * cursors that they close before returning.
 */
package com.Ixmetia.i7_MVS.DBEngine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.ChannelInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.GroupItemInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.LocalCFGInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.UserInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkItemInfo;

import java.util.ArrayList;

public class DbEngine 
{  
	/**
	 * Log tag used by every message this class writes.
	 */
	private final String TAG = "DbEngine";
	
    //Userinfo db adapter 
    private UserInfoDbAdapter   m_DbUserInfo    = null;
    
    //Domaininfo db adapter 
    private DomainInfoDbAdapter m_DbDomainInfo  = null;
    
    //Deviceinfo db adapter 
    private DeviceInfoDbAdapter m_DbDeviceInfo  = null;
    
    //Channelinfo db adapter 
    private ChannelInfoDbAdapter m_DbChannelInfo= null;
    
    //groupinfo db adapter 
    private GroupInfoAdapter m_DbGroupInfo = null;
    
    //groupiteminfo db adapter 
    private GroupItemInfoAdapter m_DbGroupItemInfo = null;
    
    //BookMarkInfo db adapter 
    private BookMarkInfoAdapter m_DbBookMarkInfo = null;
    
    //BookMarkItemInfo db adapter 
    private BookMarkItemInfoAdapter m_DbBookMarkItemInfo = null;
    
    //Localcfginfo db adapter 
    private LocalCFGInfoAdapter m_DbLocalCFGInfo= null;
    //SQLiteDatabase    
    private SQLiteDatabase      m_Db            = null; 
    //DatabaseHelper    
    private DatabaseHelper      m_DbHelper      = null;  
    //Error number
    //0 --  db not opened 
    //1 --  connot open data base.
    private int                 m_iErrNum       = 0; 
    //Is db opened true
    private boolean             m_bDbOpened     = false;
    //Context 
    private Context             m_Ctx;  
    
    /**
     * Only stores the context. No database work happens here, so every other method fails with
     * error 0 until OpenDb has succeeded.
     */
    public DbEngine(Context ctx) 
    {        
        m_Ctx = ctx;
    }  
     
    /********************************************************************
    * open db
    * @param     none 
    * @return    true--success ,false--failed
    **********************************************************************/
    public boolean OpenDb() 
    {   
       // bRet stays true on both success paths. A second call while the database is open only logs
       // and returns true, and it does not rebuild the helper or the adapters.
       boolean bRet = true;
       if (m_bDbOpened)
       {
    	   Log.e(TAG, "The Database has Opened!");
    	   return bRet;
       }
       
       // A new helper is created on every open, so an OpenDb after CloseDb gets a new helper and a
       // new database handle, and the adapters below are rebuilt on that handle.
       m_DbHelper  = new DatabaseHelper(m_Ctx);        
       if (null == m_DbHelper)
       {
           SetErrorNum(6);
           return false;
       } 
       
       try
       {
           // getWritableDatabase can throw when the file cannot be created or opened. The
           // exception is turned into error 1 and the method returns false with m_bDbOpened still
           // false, so later calls keep failing with error 0.
           m_Db = m_DbHelper.getWritableDatabase(); 
       }
       catch (Exception e)
       {
           SetErrorNum(1);
           return false;
       }       
       
       // Every adapter gets the same m_Db. The transactions that later methods start on m_Db
       // therefore also cover the writes made through any adapter, which is what lets one rollback
       // undo rows in several tables.
       m_DbUserInfo    = new UserInfoDbAdapter(m_Ctx,m_Db);
       
       if (null == m_DbUserInfo)
       {
           SetErrorNum(6);
           return false;
       }
       
       m_DbDomainInfo  = new DomainInfoDbAdapter(m_Ctx,m_Db);
       
       if (null == m_DbDomainInfo)
       {
           SetErrorNum(6);
           return false;
       }
       
       m_DbDeviceInfo  = new DeviceInfoDbAdapter(m_Ctx,m_Db);
       
       if (null == m_DbDeviceInfo)
       {
           SetErrorNum(6);
           return false;
       }
       
       m_DbChannelInfo  = new ChannelInfoDbAdapter(m_Ctx,m_Db);
       
       if (null == m_DbChannelInfo)
       {
           SetErrorNum(6);
           return false;
       }
       
       //new GroupInfo
       m_DbGroupInfo  = new GroupInfoAdapter(m_Ctx,m_Db);
       
       if (null == m_DbGroupInfo)
       {
           SetErrorNum(6);
           return false;
       }
       
       //new GroupItemInfo
       m_DbGroupItemInfo  = new GroupItemInfoAdapter(m_Ctx,m_Db);
       
       if (null == m_DbGroupItemInfo)
       {
           SetErrorNum(6);
           return false;
       }
         
       
       m_DbBookMarkInfo  = new BookMarkInfoAdapter(m_Ctx,m_Db);
       
       if (null == m_DbBookMarkInfo)
       {
           SetErrorNum(6);
           return false;
       }
       
       
       m_DbBookMarkItemInfo  = new BookMarkItemInfoAdapter(m_Ctx,m_Db);
       
       if (null == m_DbBookMarkItemInfo)
       {
           SetErrorNum(6);
           return false;
       }
       m_DbLocalCFGInfo = new LocalCFGInfoAdapter(m_Ctx,m_Db);
       
       if (null == m_DbLocalCFGInfo)
       {
           SetErrorNum(6);
           return false;
       }
       
       // The flag is set only after every adapter has been assigned. It is the single gate that
       // every public method checks first.
       m_bDbOpened = true;
       Log.i(TAG, "OpenDb is successfull!");
       return bRet;
    }
    
    /********************************************************************
    * close db
    * @param     none 
    * @return    none
    **********************************************************************/
    public void CloseDb()
    {        
       // Closing a database that is not open only logs. After close the adapters still hold the
       // old handle, but every public method tests m_bDbOpened before it uses them, so they stay
       // unused until OpenDb replaces them.
       if (!m_bDbOpened)
       {
    	   Log.e(TAG, "The database has no opened!");
    	   return;
       }  
       m_DbHelper.close();
       m_bDbOpened = false;
       Log.i(TAG, "CloseDb is successfull!");
    }
    /********************************************************************
    * get user number
    * @param     none 
    * @return    -1 --failed , or >= 0
    **********************************************************************/
    public int GetUserNum()
    {
       // Any negative count from the adapter becomes -1, and the adapter's own last error is
       // copied here. RegAUser calls this method to enforce its user limit, so a failed count
       // there also replaces the error code.
       int iUserNum = -1;
       if (!m_bDbOpened)
       {
    	   SetErrorNum(0);
    	   return iUserNum;
       }
              
       iUserNum = m_DbUserInfo.getUserNum();
       if(iUserNum < 0)
       {
    	   SetErrorNum(m_DbUserInfo.getLastErrNum());
    	   iUserNum = -1;
    	   return iUserNum;
       }
       return iUserNum;
    }
    /********************************************************************
    * get user Info list
    * @param     output user list 
    * @return    true--success ,false--failed
    **********************************************************************/
    public boolean GetUserList(ArrayList<UserInfo> oUserList)
    {
        // A null output list is reported as error 6 here, while the other list readers use error 5
        // for the same case. The adapter fills the caller's list directly, and on failure its last
        // error code is copied.
        boolean bRet = false;
        if (!m_bDbOpened)
        {
        	SetErrorNum(0);
        	return bRet;
        }  
        if (null == oUserList)
        {
        	Log.e(TAG, "m_UserList is null!");
        	SetErrorNum(6);
        	return bRet;
        }
        bRet = m_DbUserInfo.getUserInfoList(oUserList);        
        if (!bRet)
        {
        	Log.e(TAG, "getUserInfoList failed!");
        	SetErrorNum(m_DbUserInfo.getLastErrNum());
        	return bRet;
        }       
        return bRet;
    }
    /********************************************************************
    * get device Info list
    * @param     output device list 
    * @return    true--success ,false--failed
    **********************************************************************/
    public boolean GetDeviceList(ArrayList<DeviceInfo> oDeviceList)
    {
    	// Builds one DeviceInfo per device row and attaches that device's channel rows to it. The
    	// list only receives a device after its channels have been read. Both cursors are closed
    	// on every path that reaches a return.
    	boolean bRet = false;
        if (!m_bDbOpened)
        {
        	SetErrorNum(0);
        	return bRet;
        }
        if (null == oDeviceList)
        {
        	Log.e(TAG, "DeviceList param is null!");
        	SetErrorNum(5);
        	return bRet;
        } 
               
        // The device cursor is read by column position, not by name, so the column order of the
        // adapter's query must match the indexes used below.
        Cursor DbDeviceInfoCursor = m_DbDeviceInfo.getAllDeviceInfo();
        
        if (null == DbDeviceInfoCursor)
        {
        	Log.e(TAG, "getAllDeviceInfo is failed!");
        	SetErrorNum(17);
        	return bRet;
        }
        
        Cursor ChannelInfoDBCursor = null;
        
        // iDeviceNo counts the device rows read so far. The limit of 100 checked below is the same
        // figure AddADevice uses as its maximum number of registered devices.
        int iDeviceNo = 0;
        if (DbDeviceInfoCursor.moveToFirst()) 
        {
            do 
            {       
                // When the limit is reached, error 17 is stored, but the loop only breaks. The
                // method still closes the cursor and returns true with the first 100 devices, so a
                // caller can tell that the list was cut only by calling GetErrorNum.
                if(iDeviceNo >= 100)
                {
                	Log.e(TAG, "Get deviceInfo failed deviceNo >= 16!");
                	SetErrorNum(17);
                	break;
                }

                DeviceInfo oDeviceInfo = null; 
                // If construction throws, the device cursor is closed and the method returns
                // false. Devices added before that point stay in the caller's list.
                try 
                {
                	oDeviceInfo = new DeviceInfo();
				} 
                catch (Exception e)
				{
					Log.e(TAG, "DeviceInfo new failed!");
                	SetErrorNum(6);
                	closeCursor(DbDeviceInfoCursor);
                	return bRet;
				}
                
                // Columns 0 to 8 map in order to ID, name, serial number, registration mode,
                // address, port, login name, login password and channel count. Column 10 holds the
                // alarm flag and column 12 the DNS address. Columns 9 and 11 are not read.
                oDeviceInfo.lDeviceID       = DbDeviceInfoCursor.getLong(0); 
                oDeviceInfo.chDeviceName    = DbDeviceInfoCursor.getString(1);
                oDeviceInfo.chDeviceSerialNo= DbDeviceInfoCursor.getString(2);  
                oDeviceInfo.nRegMode        = DbDeviceInfoCursor.getInt(3);
                oDeviceInfo.chDeviceAddr    = DbDeviceInfoCursor.getString(4);
                oDeviceInfo.nDevicePort     = DbDeviceInfoCursor.getInt(5);
                oDeviceInfo.chDeviceLoginName = DbDeviceInfoCursor.getString(6);
                oDeviceInfo.chDeviceLoginPwd = DbDeviceInfoCursor.getString(7);
                oDeviceInfo.nChannelNum     = DbDeviceInfoCursor.getInt(8);
                oDeviceInfo.isAlarmOpen     = DbDeviceInfoCursor.getInt(10);

                //ddns address
                oDeviceInfo.chDNSAddress = DbDeviceInfoCursor.getString(12);
                
                // The counter goes up before the channel lookup, so a device whose channel query
                // fails still counts toward the limit of 100 even though it never reaches the
                // list.
                iDeviceNo++;
                
                //Get the deviece's channel
                ChannelInfoDBCursor = m_DbChannelInfo.getAllChannelInfo(oDeviceInfo.lDeviceID);
                // A null channel cursor stops the whole device loop with error 6. The devices
                // already collected are kept, and the method still returns true.
                if (null == ChannelInfoDBCursor)
                {
                	Log.e(TAG, "getAllChannelInfo is failed!");
                	SetErrorNum(6);
                	closeCursor(ChannelInfoDBCursor);
                	break;
                }
                
                // Channel rows are copied into the device's m_channelInfoArray in cursor order.
                // The slot index is the row position, not the channel number from column 1: a
                // device with four channel rows fills slots 0 to 3, whatever channel numbers those
                // rows hold.
                if (ChannelInfoDBCursor.moveToFirst())
                {
                    int iChannelNo = 0;
                    do 
                    {
                        // A 65th channel row stores error 17 and ends only the inner loop. The
                        // device is still added with its first 64 channels, and reading moves on
                        // to the next device.
                        if(iChannelNo >= 64)
                        {
                        	Log.e(TAG, "Get channelInfo failed channelNo >= 64!");
                        	SetErrorNum(17);
                        	break;
                        }
                            oDeviceInfo.m_channelInfoArray[iChannelNo].lDeviceID = ChannelInfoDBCursor.getInt(0);
                            oDeviceInfo.m_channelInfoArray[iChannelNo].nChannelNo = ChannelInfoDBCursor.getInt(1);
                            oDeviceInfo.m_channelInfoArray[iChannelNo].chChannelName = ChannelInfoDBCursor.getString(2);
                            oDeviceInfo.m_channelInfoArray[iChannelNo].nStreamType = ChannelInfoDBCursor.getInt(3);
                            iChannelNo++;
                    }while (ChannelInfoDBCursor.moveToNext());
                }
                else 
                {
                	// A device with no channel rows is not added. It also ends the outer loop with
                	// error 12, so no later device is read either, yet the method still returns
                	// true with the devices gathered before it.
                	Log.e(TAG, "Get channelInfo failed!");
                	SetErrorNum(12);
                	closeCursor(ChannelInfoDBCursor);
                	break;
                }   
                // The channel cursor is closed before the device goes into the list, so only one
                // channel cursor is open at any time while the device cursor is being walked.
                closeCursor(ChannelInfoDBCursor);
                oDeviceList.add(oDeviceInfo);            
            }while (DbDeviceInfoCursor.moveToNext());
        }
        
        // Every way out of the loop, whether by break or after the last row, ends here with true.
        // Only the constructor failure above returns false once the device cursor exists.
        closeCursor(DbDeviceInfoCursor);
        bRet =  true;       
        return bRet;
    }    
    /********************************************************************
    * get groupItem Info list
    * @param     output group item list 
    * @return    true--success ,false--failed
    **********************************************************************/
    public boolean GetGroupItemList( ArrayList<GroupItemInfo> oGroupItemList)
    {
    	// Reads every group item row, taking column 0 as the device ID and column 1 as the channel
    	// number. An empty table leaves the caller's list unchanged and returns true, and a null
    	// cursor returns false with error 17.
    	boolean bRet = false;
        if (!m_bDbOpened)
        {
        	SetErrorNum(0);
        	return bRet;
        }
        if (null == oGroupItemList)
        {
        	Log.e(TAG, "m_GroupItemList  is null!");
        	SetErrorNum(5);
        	return bRet;
        }
        
        Cursor GroupItemInfoCursor = m_DbGroupItemInfo.getAllGroupItemInfo();
        
        if (null == GroupItemInfoCursor)
        {
        	Log.e(TAG, "getAllGroupItemInfo  is failed!");
        	SetErrorNum(17);
        	return bRet;
        }
        
        GroupItemInfo oGroupItemInfo = null;
        
        if (GroupItemInfoCursor.moveToFirst())
        {
        	 do   
             {   
        		 oGroupItemInfo = new GroupItemInfo();
        		 
        		 if(oGroupItemInfo == null)
        		 {
        			 Log.e(TAG, "HKGroupItemInfo new failed!");
                 	 SetErrorNum(6);
                 	 closeCursor(GroupItemInfoCursor);
                 	 return bRet;
        		 }
        		 oGroupItemInfo.nDeviceID = GroupItemInfoCursor.getInt(0);
        		 oGroupItemInfo.nChannelNo= GroupItemInfoCursor.getInt(1);
        		 oGroupItemList.add(oGroupItemInfo);    
             }
             while (GroupItemInfoCursor.moveToNext());
        }
        closeCursor(GroupItemInfoCursor);
        bRet =  true;     
        return bRet;
        
    }    
    /********************************************************************
    * get localcfgInfo 
    * @param     user id, output localcfg info 
    * @return    true--success ,false--failed
    **********************************************************************/
    public boolean GetLocalCfg(long lUserID, LocalCFGInfo oLocalCfgInfo)
    {
    	// A user ID of 0 passes this check, because only negative IDs are rejected, while
    	// UpdateAutoLoginInfo and UpdateSaveUserInfo need IDs of at least 1.
    	boolean bRet = false;
        if (!m_bDbOpened)
        {
        	SetErrorNum(0);
        	return bRet;
        }
        
        if (null == oLocalCfgInfo || lUserID < 0)
        {
        	Log.e(TAG, "InputInfo is illegal!");
        	SetErrorNum(5);
        	return bRet;
        }
        
        // The adapter fills oLocalCfgInfo in place. On failure the adapter's own last error code
        // is copied, so the code reported comes from the settings table layer.
        bRet = m_DbLocalCFGInfo.GetLocalCfg(lUserID,oLocalCfgInfo);
        if (!bRet)
        {
        	Log.e(TAG, "GetLocalCfg is failed!");
        	SetErrorNum(m_DbLocalCFGInfo.getLastErrNum());
        	return bRet;
        }
        else
        {
            bRet =  true;
        }
        
        
         return bRet;
   }
   /********************************************************************
        * get bookMarkInfo 
        * @param     output bookmark list 
        * @return    true--success ,false--failed
        **********************************************************************/
   public boolean getBookMarkInfoList(ArrayList<HKBookMarkInfo> bookMarkInfoList)
   {
            // For each bookmark row, reads the name by column name and then asks the item adapter
            // for that bookmark's items. Every bookmark that reaches the list carries at least one
            // item, because bookmarks whose item query is null or empty are never added.
            boolean bRet = false;
            if (!m_bDbOpened)
            {
                    SetErrorNum(0);
                    return bRet;
            }

            if(bookMarkInfoList == null)
            {
                    SetErrorNum(5);
                    return bRet;
            }

            Cursor bookMarkCursor = m_DbBookMarkInfo.getAllBookMarkInfo();

            if (null == bookMarkCursor) 
            {
                    Log.e(TAG, "bookmarkItemCursor is failed!");
                    SetErrorNum(17);
                    return bRet;
            }

            if (bookMarkCursor.moveToFirst()) 
            {
                    do 
                    {
                            HKBookMarkInfo bookMarkItem = new HKBookMarkInfo();

                            if (bookMarkItem != null) 
                            {
                                    // Columns are found by name here, unlike GetDeviceList, so
                                    // this loop does not depend on the column order of the
                                    // bookmark query.
                                    int idIndex = bookMarkCursor.getColumnIndex("chBookMarkName");
                                    String tempBMName = bookMarkCursor.getString(idIndex);
                                    bookMarkItem.setBookMarkName(tempBMName);

                                    Cursor bookmarkItemCursor = m_DbBookMarkItemInfo
                                                    .getAllBookMarkItemInfo(tempBMName);
                                    // When the item cursor is null the loop stops with error 17,
                                    // but the method still returns true with the bookmarks
                                    // collected so far. A bookmark without items is deleted and
                                    // left out; the loop goes on with the next one.
                                    if (bookmarkItemCursor == null) 
                                    {
                                            SetErrorNum(17);
                                            break;
                                    } 
                                    else if (!bookmarkItemCursor.moveToFirst()) 
                                    {
                                            // This delete runs outside any transaction, so reading
                                            // the bookmark list can also change the bookmark
                                            // table. A bookmark with no items found here is gone
                                            // the next time the list is read.
                                            m_DbBookMarkInfo.deleteBookMarkInfo(tempBMName);
                                    	closeCursor(bookmarkItemCursor);
                                            continue;
                                    }
                                    do 
                                    {
                                            HKBookMarkItemInfo bookMarkItemInfo = new HKBookMarkItemInfo();
                                            // The play view number is stored in the nReserve1
                                            // column and the stream type in nReserve2, according
                                            // to this mapping. addBookmarkItem and the delete
                                            // methods reach the same rows through the item
                                            // adapter.
                                            int playviewNo = bookmarkItemCursor
                                                            .getColumnIndex("nReserve1");
                                            int deviceID = bookmarkItemCursor
                                                            .getColumnIndex("nDeviceID");
                                            int channelNo = bookmarkItemCursor
                                                            .getColumnIndex("nChannelNo");
                                            int streamType = bookmarkItemCursor
                                                            .getColumnIndex("nReserve2");
                                            // Each item carries its parent bookmark's name, which
                                            // is also the key the item adapter uses for lookups
                                            // and deletes.
                                            bookMarkItemInfo.setBookMarkName(tempBMName);
                                            bookMarkItemInfo.setPlayViewNO(bookmarkItemCursor
                                                            .getInt(playviewNo));
                                            bookMarkItemInfo.setDeviceID(bookmarkItemCursor
                                                            .getInt(deviceID));
                                            bookMarkItemInfo.setChannelNo(bookmarkItemCursor
                                                            .getInt(channelNo));
                                            bookMarkItemInfo.setStreamType(bookmarkItemCursor
                                                            .getInt(streamType));

                                            bookMarkItem.addBookMarkItem(bookMarkItemInfo);
                                    }while (bookmarkItemCursor.moveToNext());
                                    closeCursor(bookmarkItemCursor);
                                
                            }
                            // A bookmark is added only after all of its items have been attached,
                            // so the caller never sees a bookmark whose items are only partly
                            // filled.
                            bookMarkInfoList.add(bookMarkItem);
                    }while (bookMarkCursor.moveToNext());

            } else
            {
                    // An empty bookmark table closes the cursor and returns true at once, leaving
                    // the caller's list unchanged.
                    closeCursor(bookMarkCursor);
                    return true;
            }
            closeCursor(bookMarkCursor);
            bRet = true;
            return bRet;
    }
      
    //Local
    /********************************************************************
    * get error num 
    * @param     none 
    * @return    error num
    **********************************************************************/
    public int GetErrorNum()
    {
       // Returns the code from the most recent failure in any method. Successful calls do not
       // reset it, so the value means something only right after a false or -1 result, or after a
       // list read that stopped early.
       return m_iErrNum;
    }
    
    
    /**
     * Only the new password is checked here, and it must be 1 to 32 characters. The user name and
     * old password go to the adapter unchecked, and when the adapter refuses, its last error is
     * copied.
     */
    public boolean ModifyPassword(String sUserName,String sOldPassword,String sNewPassword)
    {
    	 boolean bRet = false;
         if (!m_bDbOpened)
         {
         	SetErrorNum(0);
         	return bRet;
         }
         
         if (!CheckPwdLegal(sNewPassword))
         {
        	 	SetErrorNum(5);
         	return bRet;
         }
         
         bRet = m_DbUserInfo.ModifyPassword(sUserName, sOldPassword, sNewPassword);
         if(!bRet)
         {
        	 SetErrorNum(m_DbUserInfo.getLastErrNum());
          	return bRet;
         }
         
         return bRet;
    }
    
    /********************************************************************
    * modify a device
    * @param     Input device Info
    * @return    true--success ,false--failed
    **********************************************************************/
    public boolean ModifyADevice(DeviceInfo oDeviceInfo)
    {
        // The device must already have an ID of at least 1, as returned by AddADevice. It then
        // goes through the same field checks as a new device before the adapter is asked to update
        // it.
        boolean bRet = false;
        if (!m_bDbOpened)
        {
        	SetErrorNum(0);
        	return bRet;
        }
        long lDeviceID = oDeviceInfo.lDeviceID;
        if(lDeviceID < 1)
        {
        	  Log.e(TAG, "DeviceID is illegle!");
        	  SetErrorNum(5);
          	  return bRet;
        }
        if(!CheckDeviceParamLegal( oDeviceInfo))
        {
            Log.e(TAG, "DeviceInfo param is illegal!");
            SetErrorNum(5);
            return bRet;
         }
         
        // isNewDevice must return true before the update goes ahead, the same gate AddADevice
        // uses. Which stored devices it compares against is up to the adapter.
        bRet = m_DbDeviceInfo.isNewDevice(oDeviceInfo);
        if(!bRet)
        {
             Log.e(TAG, "DeviceInfo param is illegal!");
             SetErrorNum(m_DbDeviceInfo.getLastErrNum());
             return bRet;
        }
        bRet = m_DbDeviceInfo.ModifyADevice(oDeviceInfo);
        if(!bRet)
        {
             Log.e(TAG, "ModifyADevice is failed!");
             SetErrorNum(m_DbDeviceInfo.getLastErrNum());
             return bRet;
        }
        return bRet;
    }
    
    /********************************************************************
    * modify a channel info
    * @param     Input iDeviceID--device ID,ChannelInfo
    * @return    true--success ,false--failed
    **********************************************************************/
    public boolean ModifyAChannel(long lDeviceID,ChannelInfo oChannelInfo)
    {
        // The device ID and the channel are checked separately. The adapter receives both and
        // picks the row to update from lDeviceID together with the values in oChannelInfo.
        boolean bRet = false;
        if (!m_bDbOpened)
        {
        	SetErrorNum(0);
        	return bRet;
        }
        if(lDeviceID < 1)
        {
        	  Log.e(TAG, "iDeviceID param is illegal!");
        	  SetErrorNum(5);
          	  return bRet;
        }
        if(!CheckChannelParamLegal(oChannelInfo))
        {
        	Log.e(TAG, "ChannelInfo param is illegal!");
      	    SetErrorNum(5);
      	    return bRet;
        }
        bRet = m_DbChannelInfo.ModifyAChannel(lDeviceID,oChannelInfo);
        if(!bRet)
        {
            Log.e(TAG, "ModifyAChannel is failed!");
            SetErrorNum(m_DbChannelInfo.getLastErrNum());
            return bRet;
        }
        return bRet;
    }
    /********************************************************************
    * update autologin for user
    * @param     userid
    * @return    true--success ,false--failed
    **********************************************************************/
    public boolean UpdateAutoLoginInfo(long lUserID,boolean bAutoLogin)
    {
        // Any adapter failure is reported as the fixed error 11, not as the adapter's own code,
        // unlike most other methods here.
        boolean bRet = false;
        if (!m_bDbOpened)
        {
        	SetErrorNum(0);
        	return bRet;
        }
        if(lUserID < 1)
        {
        	  Log.e(TAG, "Input update param illeage!");
        	  SetErrorNum(5);
          	  return bRet;
        }
        bRet = m_DbUserInfo.updateAutoLoginInfo(lUserID,bAutoLogin);
        if(!bRet)
        {
          Log.e(TAG, "updateAutoLoginInfo is failed!");
          SetErrorNum(11);
          return bRet;
        }
        return bRet;
    } 
   /********************************************************************
   * update savePassword info for user
   * @param     iUserID(id),enable--true,disable--false
   * @return    true--success ,false--failed
   **********************************************************************/
    public boolean UpdateSaveUserInfo(int iUserID,boolean bSaveUserInfo)
    {
        // Takes the user ID as an int while UpdateAutoLoginInfo takes a long. IDs below 1 are
        // rejected with error 5, and adapter failures become error 11.
        boolean bRet = false;
        if (!m_bDbOpened)
        {
        	SetErrorNum(0);
        	return bRet;
        }
        if(iUserID < 1)
        {
        	  Log.e(TAG, "Input update param illeage!");
        	  SetErrorNum(5);
          	  return bRet;
        }
        bRet = m_DbUserInfo.updateSaveUserInfo(iUserID,bSaveUserInfo);
        if(!bRet)
        {
          Log.e(TAG, "updateSaveUserInfo is faled!");
          SetErrorNum(11);
          return bRet;
        }
        return bRet;
    }     
   
    
  //Add Func
    /********************************************************************
     * add a device
     * @param     device info
     * @return    -1 --failed ,else return device ID
     **********************************************************************/
     public long AddADevice(DeviceInfo oDeviceInfo)
     {
         // Order matters: field checks, the isNewDevice check and the device limit all run before
         // the transaction starts, so rejected input never opens one. The method returns -1 on any
         // failure and otherwise the new row ID.
         long  lDeviceID = -1;
         if (!m_bDbOpened)
         {
         	SetErrorNum(0);
         	return lDeviceID;
         }
         if(!CheckDeviceParamLegal( oDeviceInfo))
         {
             Log.e(TAG, "DeviceInfo param is illegal!");
             SetErrorNum(5);
             return lDeviceID;
         }
         
         // The add goes ahead only when isNewDevice returns true. Otherwise the adapter's last
         // error is reported.
         if(!m_DbDeviceInfo.isNewDevice(oDeviceInfo))
         {
              Log.e(TAG, "DeviceInfo param is illegal!");
              SetErrorNum(m_DbDeviceInfo.getLastErrNum());
              return lDeviceID;
         }
         
         // The limit is 100 registered devices, the same figure GetDeviceList reads up to. With
         // 100 devices stored, the next add returns -1 with error 13.
         if(m_DbDeviceInfo.getRegDeviceNum() >= 100)
         {
              Log.e(TAG, "Device number beyond MAX_DEVICE_NUM!");
              SetErrorNum(13);
              return lDeviceID;
         }
         
         // The device row and its channel rows are written in one transaction. Ending it without
         // setTransactionSuccessful rolls back, so if the channel insert fails the new device row
         // is removed as well and no device is left without channels.
         m_Db.beginTransaction();
         
         lDeviceID = m_DbDeviceInfo.AddADevice(oDeviceInfo);
         // An ID below 1 counts as failure and becomes -1, so callers only have to test for -1.
         if(lDeviceID < 1)
         {
              Log.e(TAG, "AddADevice failed!");
              m_Db.endTransaction();
              SetErrorNum(m_DbDeviceInfo.getLastErrNum());
              lDeviceID = -1;
              return lDeviceID;
         }
         
         // The channel count passed is the fixed 64, not oDeviceInfo.nChannelNum, which here is
         // only checked to lie between 1 and 64.
         if(!m_DbChannelInfo.AddDeviceAllChannel(lDeviceID, 64))
         {
              Log.e(TAG, "AddDeviceAllChannel failed!");
              m_Db.endTransaction();
              SetErrorNum(m_DbChannelInfo.getLastErrNum());
              lDeviceID = -1;
              return lDeviceID;
         }
         // The commit happens only after both inserts have succeeded.
         m_Db.setTransactionSuccessful();
         m_Db.endTransaction();
         
         return lDeviceID;
     }
   /********************************************************************
    * add a groupItem
    * @param     input GroupItemInfo
    * @return    true--success ,false--failed
    **********************************************************************/
     public boolean AddAGroupItem(GroupItemInfo oGroupItemInfo)
     {
         // Runs the field checks, then the isNewGroupItem gate, then the limit on stored items,
         // and only then a single adapter insert. No transaction is needed because only one table
         // is written.
         boolean bRet = false;
         if (!m_bDbOpened)
         {
        	 SetErrorNum(0);
        	 return bRet;
         }
         if(!CheckGroupInfoLegal(oGroupItemInfo))
         {
             Log.e(TAG, "CheckGroupInfoLegal  is failed!");
             SetErrorNum(5);
             return bRet;
         }
         
         // The add goes ahead only when isNewGroupItem returns true.
         bRet = m_DbGroupItemInfo.isNewGroupItem(oGroupItemInfo);
         if(!bRet )
         {
              Log.e(TAG, "AddAGroupItem is exist!");
              SetErrorNum(m_DbGroupItemInfo.getLastErrNum());
              return bRet;
         }
         // Example: with 32 group items stored, the next add returns false with error 14, and the
         // adapter's insert is never called.
         int iGroupNum = m_DbGroupItemInfo.getGroupItemNum();
         if(iGroupNum >= 32)//limit max group item count 32
         {
              Log.e(TAG, "GroupItem Number is beyond the MAX_GROUP!GroupNum :" + iGroupNum);
              SetErrorNum(14);
              return false;
         }
         
         
         
         bRet = m_DbGroupItemInfo.AddAGroupItem(oGroupItemInfo);
         if(!bRet)
         {
              Log.e(TAG, "AddAGroupItem is failed!");
              SetErrorNum(m_DbGroupItemInfo.getLastErrNum());
              return bRet;
         }
         return bRet;
     }
     /**
      * Adds a bookmark row and its item rows. Here a true from isBookmarkExist means reject, the
      * opposite of the isNew checks used for devices, users and group items. The limit is 32
      * bookmarks, enforced with error 16.
      */
     public boolean addBookmarkItem(HKBookMarkInfo bookmarkItem)
     {
    	 	boolean bRet = false;
             if (!m_bDbOpened)
             {
                     SetErrorNum(0);
                     return bRet;
             }
             if(!checkBookmarkLegal(bookmarkItem))
             {
                 Log.e(TAG, "checkBookmarkLegal  is failed!");
                 SetErrorNum(5);
                 return bRet;
             }

             bRet = m_DbBookMarkInfo.isBookmarkExist(bookmarkItem);
             if(bRet )
             {
                      Log.e(TAG, "AddAGroupItem is exist!");
                      SetErrorNum(m_DbBookMarkInfo.getLastErrNum());
                      return false;
             }
             int bookmarkNum = m_DbBookMarkInfo.getBookmarkNum();
             if(bookmarkNum >= 32)//limit max bookmark count 32
             {
                      Log.e(TAG, "Bookmark Number is beyond the MAX_BOOKMARK_NUM!bookmarkNum :" + bookmarkNum);
                      SetErrorNum(16);
                      return bRet;
             }

             // The two writes are not in a transaction. If the items cannot be added, the bookmark
             // row is deleted by hand to undo the first write. Neither write failure sets an error
             // code, so GetErrorNum keeps whatever code was there before.
             if(m_DbBookMarkInfo.addBookMark(bookmarkItem))
             {
                     if(!m_DbBookMarkItemInfo.addBookmarkItem(bookmarkItem))
                     {
                             m_DbBookMarkInfo.deleteBookMarkInfo(bookmarkItem.getBookMarkName());
                     }else
                     {
                    	 	bRet = true;
                     }
             }
    	 	return bRet;
       
     }

    //Del
    /********************************************************************
     * delete a device info 
     * @param     device id
     * @return    true--success ,false--failed
     **********************************************************************/
     public boolean DeleteADevice(long lDeviceID)
     {
         // Deletes a device and everything that refers to it, in this order: the device row, its
         // channel rows, its group items, then its entries in every bookmark. All of it runs in
         // one transaction, so any failure leaves every table as it was.
         boolean bRet = false;
         if (!m_bDbOpened)
         {
         	SetErrorNum(0);
         	return bRet;
         }
         if(lDeviceID < 1)
         {
           Log.e(TAG, "DeviceID param is illegal!");
           SetErrorNum(5);
           return bRet;
         }
         m_Db.beginTransaction();
         
         bRet = m_DbDeviceInfo.deleteDeviceInfo(lDeviceID);
         if(!bRet)
         {
             Log.e(TAG, "DeleteADevice failed!");
             m_Db.endTransaction();
             // Failures of the device delete and the channel delete are both reported as the fixed
             // error 10.
             SetErrorNum(10);
             return false;
         }
         
         bRet = m_DbChannelInfo.deleteChannelInfo(lDeviceID);
         if(!bRet)
         {
             Log.e(TAG, "deleteChannelInfo failed!");
             m_Db.endTransaction();
             SetErrorNum(10);
             return false;
         }
         
         bRet = m_DbGroupItemInfo.DeleteDeviceGroupItem(lDeviceID);
         if(!bRet)
         {
        	 	//a last error of 8 is not treated as a failure
        	 	if(8 != m_DbGroupItemInfo.getLastErrNum())
             {
                 Log.e(TAG, "DeleteAGroupItem failed!");
                 m_Db.endTransaction();
                 SetErrorNum(m_DbGroupItemInfo.getLastErrNum());
                 return false;
             }
         }
         
         

         // Each bookmark is visited by name, and deleteBookmarkInfo(name, id) removes this
         // device's items from it and drops the bookmark once it has no items left.
         Cursor bookMarkCursor = m_DbBookMarkInfo.getAllBookMarkInfo();
         
         // A null bookmark cursor rolls back the device, channel and group item deletes made above
         // and returns false without setting an error code.
         if(null == bookMarkCursor)
         {
        	 	m_Db.endTransaction();
        	 	return false;
         }
         else
         {
        	  
        	 if (bookMarkCursor.moveToFirst()) 
             {
                     do 
                     {

                             // Rows without a name column are skipped, not treated as a failure.
                             if (bookMarkCursor.getColumnIndex("chBookMarkName") != -1) 
                             {
                                     String bookMarkName = bookMarkCursor.getString(bookMarkCursor
                                                     .getColumnIndex("chBookMarkName"));
                                 	 // The called method begins its own transaction on the same
                                 	 // database. SQLiteDatabase nests it inside the outer one, so
                                 	 // its changes are committed only when the outer transaction
                                 	 // is marked successful, and a nested transaction left
                                 	 // unmarked makes the whole outer one roll back. The device ID
                                 	 // is narrowed to int for this call.
                                 	 bRet = deleteBookmarkInfo(bookMarkName, (int)lDeviceID);
                                     if(!bRet)
                                     {
                                             closeCursor(bookMarkCursor);
                                             m_Db.endTransaction();
                                             return false;
                                     }
                             }

                     } while (bookMarkCursor.moveToNext());
             }
          // The commit covers the device, channel, group item and bookmark changes together.
          closeCursor(bookMarkCursor);
          m_Db.setTransactionSuccessful();
          m_Db.endTransaction();
         }

         bRet =  true;
         return bRet;
     }
  
     public boolean DeleteAGroupItem(long lDeviceID,int iChannelNo)
     {
    	 	 // The channel number must be from 0 to 64 inclusive, the same range
    	 	 // CheckGroupInfoLegal applies when an item is added. Adapter failures copy the
    	 	 // adapter's last error code.
    	 	 boolean bRet = false;
         if (!m_bDbOpened)
         {
         	SetErrorNum(0);
                 return bRet;
         }
         if(lDeviceID < 1 || iChannelNo > 64 || iChannelNo < 0)
         {
               Log.e(TAG, "InputInfo is illegal!");
               SetErrorNum(5);
          	   return bRet;
         }
        
         bRet = m_DbGroupItemInfo.DeleteAGroupItem(lDeviceID,iChannelNo);
         if(!bRet)
         {
             Log.e(TAG, "DeleteAGroupItem is failed!");
             SetErrorNum(m_DbGroupItemInfo.getLastErrNum());
             return false;
         }
         
         return true;
     }
     
     public boolean deleteBookmarkInfo(String bookMarkName)
     {
    	 // Removes the named bookmark row and then all its item rows in one transaction. If either
    	 // delete fails, both are rolled back, and the method returns false without setting an
    	 // error code.
    	 boolean bRet = false;
         if (!m_bDbOpened)
         {
        	 SetErrorNum(0);
        	 return bRet;
         }
         
         if(m_DbBookMarkInfo==null)
         {
        	 return false;
         }
         m_Db.beginTransaction();
         
         bRet = m_DbBookMarkInfo.deleteBookMarkInfo(bookMarkName);

         if(!bRet)
         {
             m_Db.endTransaction();
             return false;
         }
         bRet = m_DbBookMarkItemInfo.deleteBookMarkItemInfoByName(bookMarkName);
         if(!bRet)
         {
        	 m_Db.endTransaction();
        	 return false;
         }
         m_Db.setTransactionSuccessful();
         m_Db.endTransaction();
         bRet =  true;
         return bRet;
     }
     
     
     /**
      * Removes only this device's items from the named bookmark, and then drops the bookmark row
      * if no items remain. Example: bookmark A holds items for devices 3 and 5. Deleting device 3
      * leaves one item, so A stays; deleting device 5 afterwards leaves none, so A is removed.
      */
     public boolean deleteBookmarkInfo(String bookMarkName, int deviceID)
     {
             boolean bRet = false;
             if (!m_bDbOpened)
             {
                 SetErrorNum(0);
                 return bRet;
             }

             if(m_DbBookMarkInfo==null)
             {
            	 return false;
             }
             m_Db.beginTransaction();

         bRet = m_DbBookMarkItemInfo.deleteDevicInBookMarkItemInfo(bookMarkName, deviceID);
         if(!bRet)
         {
                m_Db.endTransaction();
                return bRet;
         }
         // The item count is read inside the transaction, so it already reflects the delete just
         // made.
         if(m_DbBookMarkItemInfo.getBookMarkItemCount(bookMarkName)==0)
         {
                 bRet = m_DbBookMarkInfo.deleteBookMarkInfo(bookMarkName);

                 if(!bRet)
                 {
                	m_Db.endTransaction();
                         SetErrorNum(m_DbBookMarkItemInfo.getLastErrNum());
                         return bRet;
                 }
         }

         m_Db.setTransactionSuccessful();
         m_Db.endTransaction();
         bRet =  true;
         return bRet;
      }
      
      /**
       * Same as the two-argument version but narrower: only the item for this device and channel
       * is removed. The bookmark row is dropped when that was its last item, and both steps commit
       * or roll back together.
       */
      public boolean deleteBookmarkInfo(String bookMarkName, int deviceID, int channelNo)
      {
            boolean bRet = false;
            if (!m_bDbOpened)
            {
                SetErrorNum(0);
                return bRet;
            }

            if(m_DbBookMarkInfo==null)
            {
           	 return false;
            }
            m_Db.beginTransaction();

            bRet = m_DbBookMarkItemInfo.deleteChannelInBookMarkItemInfo(bookMarkName, deviceID, channelNo);
            if(!bRet)
            {
               m_Db.endTransaction();
               return bRet;
            }
            if(m_DbBookMarkItemInfo.getBookMarkItemCount(bookMarkName)==0)
            {
                    bRet = m_DbBookMarkInfo.deleteBookMarkInfo(bookMarkName);
                    if(!bRet)
                    {
                   	m_Db.endTransaction();
                            SetErrorNum(m_DbBookMarkItemInfo.getLastErrNum());
                            return bRet;
                    }
            }

            m_Db.setTransactionSuccessful();
            m_Db.endTransaction();
            bRet =  true;
            return bRet;
      }
     

    //Reg 
    /********************************************************************
     * Reg a user
     * @param     userinfo
     * @return    user id
     **********************************************************************/
     public long RegAUser(UserInfo oUserInfo, LocalCFGInfo oLocalCFGInfo)
     {
    	 // Runs the user field checks, the local config null check, the isNewUser gate and the
    	 // user limit before the transaction starts, so rejected input writes nothing. Returns the
    	 // new user ID, or -1 on any failure.
    	 long lUserID = -1;         
         if (!m_bDbOpened)
         {
         	SetErrorNum(0);
         	return lUserID;
         }
         if (!CheckUserParamLegal(oUserInfo))
         {
         	SetErrorNum(5);
         	return lUserID;
         }
         if (!CheckLocalCFGParamLegal(oLocalCFGInfo))
         {
        	    SetErrorNum(5);
         		return lUserID;
         }
         
         // Registration goes ahead only when isNewUser returns true. Otherwise the adapter's
         // last error is reported.
         if (!m_DbUserInfo.isNewUser(oUserInfo.chUserName))
         {
        	 	SetErrorNum(m_DbUserInfo.getLastErrNum());
         		return lUserID;
         }
         
         // At most five users can be registered: with four stored the add goes ahead, and with
         // five stored it fails with error 15. A failed count returns -1, which passes this test,
         // and GetUserNum will already have replaced the error code.
         if (GetUserNum() >  4)
         {
         	SetErrorNum(15);
         	return lUserID;
         }
         
         // The user row and its local config row are committed together. If the config insert
         // fails, ending the transaction unmarked removes the user row again, so no user is left
         // without settings.
         m_Db.beginTransaction();
         
         lUserID =  m_DbUserInfo.regaUser(oUserInfo.chUserName,
        		 						  oUserInfo.chPassword,
        		 						  oUserInfo.bSaveUserInfo,
        		 						  oUserInfo.bAutoLogin,
        		 						  oUserInfo.nUserType,
        		 						  oUserInfo.nReserve1,
        		 						  oUserInfo.nReserve2,
        		 						  oUserInfo.chReserve1,
        		 						  oUserInfo.chReserve2);
         // IDs below 1 count as failure and become -1, the same rule AddADevice uses.
         if (lUserID < 1)
         {
             Log.e(TAG, "regaUser failed.");
             SetErrorNum(m_DbUserInfo.getLastErrNum());
             m_Db.endTransaction();
             lUserID = -1;
             return lUserID;
         }
                 
         //Write the user's localCfg
         if(!m_DbLocalCFGInfo.addALocalCFGInfo( lUserID, oLocalCFGInfo))
         {
        	 Log.e(TAG, "addALocalCFGInfo failed.");
        	 SetErrorNum(m_DbLocalCFGInfo.getLastErrNum());
        	 m_Db.endTransaction();
             lUserID = -1;
             return lUserID;
         }
         
         m_Db.setTransactionSuccessful();
         m_Db.endTransaction();
         return lUserID;
    }
   //Set
    /********************************************************************
    * set localcfg 
    * @param     localcfg info 
    * @return    true--success ,false--failed
    **********************************************************************/
    public boolean SetLocalCfg(LocalCFGInfo oLocalCfgInfo)
    {
    	  // Only a null config is rejected here. The adapter decides which stored row the values
    	  // update, and on failure its last error code is copied.
    	  boolean bRet = false;
          if (!m_bDbOpened)
          {
          	   SetErrorNum(0);
          	 return bRet;
          }
          if (!CheckLocalCFGParamLegal(oLocalCfgInfo))
          {
        	      Log.e(TAG, "InputInfo m_LocalCfgInfo is illegal!");
        	      SetErrorNum(5);
          	      return bRet;
          }
          bRet = m_DbLocalCFGInfo.SetLocalCfg(oLocalCfgInfo);
          if (!bRet)
          {
              Log.e(TAG, "SetLocalCfg is failed!");
              SetErrorNum(m_DbLocalCFGInfo.getLastErrNum());
        	  return bRet;
          }
          return bRet;
    }

	public boolean updateLocalCfgDDNS(LocalCFGInfo oLocalCfgInfo)
	{
		// The config goes straight to the adapter with no check at all, not even for null. Only
		// the adapter's result decides the return value and the error code.
		boolean bRet = false;
      
		
		if (!m_bDbOpened)
		{
		 	SetErrorNum(0);
		 	return bRet;
		}
		 
		bRet = m_DbLocalCFGInfo.updateDDNS(oLocalCfgInfo);
	  
		if (!bRet)
		{
			Log.e(TAG, "SetLocalCfg is failed!");
			SetErrorNum(m_DbLocalCFGInfo.getLastErrNum());
		    return bRet;
	    }
	  
		return bRet;
	}
    
   //private
    
    private void SetErrorNum(int iErrorNum)
    {
        // The only place that writes m_iErrNum. Every failure path sets a code before it returns.
        m_iErrNum = iErrorNum;
    }
    private void closeCursor(Cursor cursor)
    {
        // Accepts null so that failure paths can call it without first checking whether a cursor
        // was ever obtained.
        if(cursor != null)
        {
            cursor.close();
        }
    }
    //Check
    /********************************************************************
    * check user info 
    * @param     User Info
    * @return    true--success ,false-- failed
    **********************************************************************/
    private boolean CheckUserParamLegal(UserInfo oUserInfo)
    {
        // The user name and password must each be 1 to 32 characters. Example: a 33-character name
        // or an empty password returns false, which RegAUser reports as error 5.
        boolean bRet = false;
        if (null == oUserInfo)
        {
        	return bRet;
        }
        if (oUserInfo.chUserName.length() < 1 || 
            oUserInfo.chUserName.length() > 32 || 
            oUserInfo.chPassword.length() < 1 || 
            oUserInfo.chPassword.length() > 32||
            oUserInfo.chUserName.equals("")||
            oUserInfo.chPassword.equals(""))
        {
        	return bRet;
        }
        else
        {
        	bRet = true;
        }
        return bRet;
    }
    
    /**
     * Applies the same 1 to 32 character rule to a new password that CheckUserParamLegal applies
     * at registration.
     */
    private boolean CheckPwdLegal(String pwd){
    	boolean bRet = false;
        if ( pwd.length() < 1 || 
        	 pwd.length() > 32 ||
        	 pwd.equals(""))
        {
        	return bRet;
        }
        else
        {
        	bRet = true;
        }
        return bRet;
    }
    
    /********************************************************************
     * check device info 
     * @param     device info
     * @return    true--success ,false-- failed
     **********************************************************************/
     private boolean CheckDeviceParamLegal(DeviceInfo oDeviceInfo)
     {
         // The checks are: name 1 to 32 characters, port 0 to 65535, channel count 1 to 64, login
         // name 1 to 32 characters, and login password at most 32 characters, so an empty password
         // is allowed. Example: port 65536 or a channel count of 0 returns false.
         boolean bRet = false;
         if (null == oDeviceInfo)
         {
         	return bRet;
         }
         if (oDeviceInfo.chDeviceName.length() < 1 || //device name
            oDeviceInfo.chDeviceName.length() > 32||
            oDeviceInfo.nDevicePort < 0 ||
            oDeviceInfo.nDevicePort > 65535 ||
            oDeviceInfo.nChannelNum > 64 ||
            oDeviceInfo.nChannelNum < 1 ||
            oDeviceInfo.chDeviceLoginName.length() < 1||
            oDeviceInfo.chDeviceLoginName.length() > 32 ||
            oDeviceInfo.chDeviceLoginPwd.length() > 32)
            
         {
         	return bRet;
         }
           //when not in DDNS mode (reg mode 2), check the device address
         if(oDeviceInfo.nRegMode != 2){
        	 
        	  // Only the address used for the registration mode is checked, and it must be 1 to
        	  // 128 characters. The other address field is not looked at, so it may be empty.
        	  if (oDeviceInfo.chDeviceAddr.length() < 1 ||
                      oDeviceInfo.chDeviceAddr.length() > 128)
                  {
                  	return bRet;
                  }
        	  
         }
         else{
        	 //DDNS mode
        	 if (oDeviceInfo.chDNSAddress.length() < 1 ||
                     oDeviceInfo.chDNSAddress.length() > 128)
                 {
                 	return bRet;
                 }
        	 
         }         
         bRet = true;
         return bRet;
     }
     
     /********************************************************************
     * check group item info 
     * @param     group item info
     * @return    true--success ,false-- failed
     **********************************************************************/
      private boolean CheckGroupInfoLegal(GroupItemInfo oGroupItemInfo)
      {
    	  // The device ID must be at least 1 and the channel number 0 to 64 inclusive, so 65
    	  // channel values are accepted.
    	  boolean bRet = false;
          if (null == oGroupItemInfo)
          {
          	  return bRet;
          }
          if ( oGroupItemInfo.nDeviceID < 1 || 
               oGroupItemInfo.nChannelNo >  64 ||
               oGroupItemInfo.nChannelNo <  0)
          {
        	  return bRet;
          }
          bRet = true;
          return bRet;
      }
    /********************************************************************
    * check channel info 
    * @param     channel info
    * @return    true--success ,false-- failed
    **********************************************************************/
     private boolean CheckChannelParamLegal(ChannelInfo oChannelInfo)
     {
         // The channel number is only checked against the upper bound 64, and the name must be 1
         // to 16 characters. Example: a 17-character name returns false.
         boolean bRet = false;
         if (null == oChannelInfo)
         {
         	return bRet;
         }
         if (oChannelInfo.nChannelNo > 64 ||//channelNo ,if channelNo > 64,can't go on
           oChannelInfo.chChannelName.length() < 1 || 
           oChannelInfo.chChannelName.length() > 16||
           oChannelInfo.chChannelName.equals(""))//channelName,if length of channelName lower than 1,or > 16,can't go on
         {
         	return bRet;
         }
         bRet = true;
         return bRet;
    }
     /********************************************************************
     * check localcfgInfo 
     * @param     localcfg info 
     * @return    true--success ,false--false
     **********************************************************************/
      private boolean CheckLocalCFGParamLegal(LocalCFGInfo oLocalCfgInfo)
      {
    	  // Only null is rejected. None of the config's fields are checked here, so SetLocalCfg
    	  // and RegAUser pass any non-null values on.
    	  boolean bRet = false;
    	  if (null == oLocalCfgInfo)
          {
    		  return bRet;
          }
    	  bRet = true;
    	  
          return bRet;
      }

      /**
       * A bookmark may hold at most four items. Each item needs a device ID of at least 0, a play
       * view number from 1 to 4, a channel from 0 to 64 and a stream type of 0 or 1. The bookmark
       * name itself is not checked.
       */
      private boolean checkBookmarkLegal(HKBookMarkInfo bookmarkInfo)
      {
    	  	boolean bRet = false;
              if(bookmarkInfo == null)
              {
                      Log.e(TAG, "checkBookmarkLegal() bookmarkInfo is null!");
                      return bRet;
              }
              // The item count is checked first, so a bookmark with five items is rejected before
              // any single item is looked at.
              if(bookmarkInfo.getBookMarkItemNum()>4)
              {
                     Log.e(TAG, "checkBookmarkLegal() bookmarkInfo.getBookMarkItemNum(): " 
                           + bookmarkInfo.getBookMarkItemNum());
                     return bRet;
              }

              // Items are checked in index order, and the method stops at the first item that
              // breaks a rule, logging the value that failed.
              for(int i = 0; i < bookmarkInfo.getBookMarkItemNum(); i++)
              {
                      if(bookmarkInfo.getBMItemInfo(i).getDeviceID() < 0)
                      {
                              Log.e(TAG, " checkBookmarkLegal() getDeviceID: " 
                              + bookmarkInfo.getBMItemInfo(i).getDeviceID());
                              return bRet;
                      }
                      if(bookmarkInfo.getBMItemInfo(i).getPlayViewNO() < 1 || 
                         bookmarkInfo.getBMItemInfo(i).getPlayViewNO() > 4)
                      {
                              Log.e(TAG, " checkBookmarkLegal() getDeviceID: " 
                              + bookmarkInfo.getBMItemInfo(i).getPlayViewNO());
                              return bRet;
                      }
                      if(bookmarkInfo.getBMItemInfo(i).getChannelNo() > 64 || 
                         bookmarkInfo.getBMItemInfo(i).getChannelNo() < 0)
                      {
                              Log.e(TAG, " checkBookmarkLegal() getDeviceID: " 
                              + bookmarkInfo.getBMItemInfo(i).getChannelNo());
                              return bRet;
                      }
                      if(bookmarkInfo.getBMItemInfo(i).getStreamType() < 0 || 
                         bookmarkInfo.getBMItemInfo(i).getStreamType() > 1)
                      {
                              Log.e(TAG, " checkBookmarkLegal() getDeviceID: " 
                              + bookmarkInfo.getBMItemInfo(i).getStreamType());
                              return bRet;
                      }
              }

              return true;
      }
   
    
}
