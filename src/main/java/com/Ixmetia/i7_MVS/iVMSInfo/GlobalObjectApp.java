/*
 * Application object that builds the shared GlobalInfo, database engine, net SDK engine, player
 * cluster and toast helper when the process starts. Activities cast getApplicationContext to this
 * class and read these objects through its getters. Start-up runs in a fixed order: database, user
 * and settings, devices, channel collection items built from those devices, bookmarks, and then
 * the net SDK engine, which receives the filled GlobalInfo and the database. The setters run only
 * after all these steps, so an exception in any earlier step leaves all five shared references
 * null.
 */
package com.Ixmetia.i7_MVS.iVMSInfo;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.Log;

import com.Ixmetia.i7_MVS.Alarm.IVMSAlarmManager;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.ChannelInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.GroupItemInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.UserInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;

import org.VelsaRix.Player.PlayerCluster;

import java.util.ArrayList;

public class GlobalObjectApp extends Application {
    public DbEngine m_oDbEngine = null;

    public NetSDKEngine m_oNetSDKEngine = null;

    public PlayerCluster m_oPlaySDKEngine = null;

    public GlobalInfo m_oGlobalInfo = null;

    public MyToast m_oMyToast = null;

    public IVMSAlarmManager mIVMSAlarmManager = null;

    /**
     * Builds the app's objects and loads the stored user, settings, devices, channel collection and
     * bookmarks, so that every screen, also one restored by the system, finds them here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            GlobalInfo oGlobalInfo = new GlobalInfo();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            oGlobalInfo.m_iScreenWidth = dm.widthPixels;
            oGlobalInfo.m_iScreenHeight = dm.heightPixels;
            MyToast oMyToast = new MyToast(this);
            DbEngine oDbEngine = new DbEngine(this);
            // A failed open is only logged, and the loads below still run against the engine.
            if (!oDbEngine.OpenDb()) {
                Log.e("GlobalObjectApp", "OpenDb failed! err:" + oDbEngine.GetErrorNum());
            }
            ArrayList<UserInfo> oUserList = new ArrayList<UserInfo>();
            // Only the first stored user is taken, and its settings are loaded into the
            // LocalCFGInfo that GlobalInfo already created; with no users, both keep their empty
            // defaults.
            if (oDbEngine.GetUserList(oUserList) && oUserList.size() > 0) {
                oGlobalInfo.m_oUserInfo = oUserList.get(0);
                oDbEngine.GetLocalCfg(oGlobalInfo.m_oUserInfo.nUserID, oGlobalInfo.m_oLocalCFGInfo);
            }
            oDbEngine.GetDeviceList(oGlobalInfo.m_devInfoList);
            loadGroupItems(oDbEngine, oGlobalInfo);
            oDbEngine.getBookMarkInfoList(oGlobalInfo.mBookMarkInfoList);
            NetSDKEngine oNetSDKEngine = new NetSDKEngine();
            // Init receives GlobalInfo only after all of its lists are loaded.
            oNetSDKEngine.Init(oGlobalInfo, oDbEngine);
            oNetSDKEngine.setCustomerToast(oMyToast);
            PlayerCluster oPlayerCluster = PlayerCluster.getInstance();
            oPlayerCluster.initializeCluster(4, this);
            setHKGlobalInfo(oGlobalInfo);
            setMyToast(oMyToast);
            setDbEngine(oDbEngine);
            setNetSDKEngine(oNetSDKEngine);
            setPlaySDKEngine(oPlayerCluster);
            // The new manager is not stored here. getIVMSAlarmManager returns whatever was last
            // passed to setIVMSAlarmManager, and IVMSActivity reads that value in onCreate.
            new IVMSAlarmManager(this);
        } catch (Exception e) {
            Log.e("GlobalObjectApp", "start failed! err:" + e.toString());
        }
    }

    /** Fills the channel collection with each stored item's device and channel data. */
    private void loadGroupItems(DbEngine oDbEngine, GlobalInfo oGlobalInfo) {
        ArrayList<GroupItemInfo> oItemList = new ArrayList<GroupItemInfo>();
        oDbEngine.GetGroupItemList(oItemList);
        // An item whose device ID matches no loaded device is skipped, and when several devices
        // share an ID, only the first is used.
        for (GroupItemInfo oItem : oItemList) {
            for (DeviceInfo oDevice : oGlobalInfo.m_devInfoList) {
                if (oDevice.lDeviceID == oItem.nDeviceID) {
                    HKGroupItemInfo oHKItem = new HKGroupItemInfo();
                    oHKItem.lDeviceID = oDevice.lDeviceID;
                    oHKItem.iChannelNo = oItem.nChannelNo;
                    // If no channel matches, sChannelName and iStreamType keep their field
                    // defaults (null and 0). For example, an item for device 7, channel 2 takes
                    // the name and stream type of channel 2 in device 7's channel array.
                    for (ChannelInfo oChannel : oDevice.m_channelInfoArray) {
                        if (oChannel.nChannelNo == oItem.nChannelNo) {
                            oHKItem.sChannelName = oChannel.chChannelName;
                            oHKItem.iStreamType = oChannel.nStreamType;
                            break;
                        }
                    }
                    oHKItem.sDeviceName = oDevice.chDeviceName;
                    oHKItem.sDeviceAddr = oDevice.chDeviceAddr;
                    oHKItem.iDevicePort = oDevice.nDevicePort;
                    oHKItem.sDeviceLoginName = oDevice.chDeviceLoginName;
                    oHKItem.sDeviceLoginPwd = oDevice.chDeviceLoginPwd;
                    oHKItem.iRegMode = oDevice.nRegMode;
                    oHKItem.iChannelNum = oDevice.nChannelNum;
                    // The outer break below ends the device search after this add, so each stored
                    // item adds at most one entry.
                    oGlobalInfo.m_groupItemInfoList.add(oHKItem);
                    break;
                }
            }
        }
    }

    public DbEngine getDbEngine() {
        return m_oDbEngine;
    }

    public void setDbEngine(DbEngine oDbEngine) {
        m_oDbEngine = oDbEngine;
    }

    public NetSDKEngine getNetSDKEngine() {
        return m_oNetSDKEngine;
    }

    public void setNetSDKEngine(NetSDKEngine oNetSDKEngine) {
        m_oNetSDKEngine = oNetSDKEngine;
    }

    public PlayerCluster getPlaySDKEngine() {
        return m_oPlaySDKEngine;
    }

    public void setPlaySDKEngine(PlayerCluster oPlaySDKEngine) {
        m_oPlaySDKEngine = oPlaySDKEngine;
    }

    public GlobalInfo getHKGlobalInfo() {
        return m_oGlobalInfo;
    }

    public void setHKGlobalInfo(GlobalInfo oGlobalInfo) {
        m_oGlobalInfo = oGlobalInfo;
    }

    public MyToast getMyToast() {
        return m_oMyToast;
    }

    public void setMyToast(MyToast oMyToast) {
        m_oMyToast = oMyToast;
    }

    public void setIVMSAlarmManager(IVMSAlarmManager mIVMSAlarmManager) {
        this.mIVMSAlarmManager = mIVMSAlarmManager;
    }

    public IVMSAlarmManager getIVMSAlarmManager() {
        return mIVMSAlarmManager;
    }

}
