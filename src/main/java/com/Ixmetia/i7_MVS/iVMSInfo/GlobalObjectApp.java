package com.Ixmetia.i7_MVS.iVMSInfo;

import android.app.Application;

import com.Ixmetia.i7_MVS.Alarm.IVMSAlarmManager;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;

import org.VelsaRix.Player.PlayerCluster;

/**
 * Application subclass that holds the app-wide engines and state. IVMSActivity casts the
 * application context to this type. Every field starts null and is filled only through the setters
 * or by direct assignment.
 */
public class GlobalObjectApp extends Application {
    public DbEngine m_oDbEngine = null;

    public NetSDKEngine m_oNetSDKEngine = null;

    public PlayerCluster m_oPlaySDKEngine = null;

    public GlobalInfo m_oGlobalInfo = null;

    public MyToast m_oMyToast = null;

    public IVMSAlarmManager mIVMSAlarmManager = null;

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

    /**
     * IVMSActivity reads this in onCreate and dereferences it in onStart, so it must be set before
     * the first such screen starts.
     */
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
