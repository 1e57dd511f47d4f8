/*
 * Holds the app-wide shared state: screen size, picture and video lists, the signed-in user and
 * local settings, the device, channel collection, logged-in device and bookmark lists, compression
 * settings and references to open screens. GlobalObjectApp.onCreate builds the instance that
 * activities reach through the application object, and other classes read and write its public
 * fields in place. The constructor creates the user, the settings, four lists and two compression
 * objects; every other object field except TAG starts null.
 */
package com.Ixmetia.i7_MVS.iVMSInfo;

import android.app.Activity;

import com.Ixmetia.i7_MVS.About.AboutActivity;
import com.Ixmetia.i7_MVS.AccountCfg.ModifyPasswordActivity;
import com.Ixmetia.i7_MVS.ChannelCfg.ChaCfgInfoActivity;
import com.Ixmetia.i7_MVS.ChannelCfg.ChaListActivity;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.LocalCFGInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.UserInfo;
import com.Ixmetia.i7_MVS.DeviceManage.AddDeviceActivity;
import com.Ixmetia.i7_MVS.DeviceManage.DeviceManagementActivity;
import com.Ixmetia.i7_MVS.DeviceManage.ModifyDeviceActivity;
import com.Ixmetia.i7_MVS.DeviceManage.ViewDeviceActivity;
import com.Ixmetia.i7_MVS.ImageManage.LocalPlayActivity;
import com.Ixmetia.i7_MVS.ImageManage.PicDisActivity;
import com.Ixmetia.i7_MVS.ImageManage.PicListActivity;
import com.Ixmetia.i7_MVS.ImageManage.SortedImageArrayList;
import com.Ixmetia.i7_MVS.ImageManage.VideoListActivity;
import com.Ixmetia.i7_MVS.ImageManage.VideoPlayActivity;
import com.Ixmetia.i7_MVS.LocalCfg.LocalCfgActivity;
import com.Ixmetia.i7_MVS.Login.LoginActivity;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.MyGroup.DevChanListActivity;
import com.Ixmetia.i7_MVS.MyGroup.GroupListActivity;
import com.Ixmetia.i7_MVS.RealPlay.PlayChanListActivity;
import com.Ixmetia.i7_MVS.RealPlay.PlayViewActivity;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobalInfo {
    private String TAG = "GlobalInfo";

    public static final boolean DEBUG = false;

    public boolean m_bIsCheck = false;

    /* 屏幕当前宽度和高度 */
    public int m_iScreenWidth = 0;
    /**
     * Both values are pixels taken from the display metrics that GlobalObjectApp.onCreate reads at
     * start.
     */
    public int m_iScreenHeight = 0;
    public int mScreenResolution = -1;

    /**
     * The constructor leaves the storage paths and the picture and video lists below null, so
     * readers must check for null.
     */
    public String m_sSDCardPicDir = null;
    public String m_sSDCardRecordDir = null;
    public List<String> m_oPicNamesList = null;
    public List<String> m_oPicPathList = null;
    public SortedImageArrayList m_oPicItemList = null;
    public List<String> m_oVideoNamesList = null;
    public List<String> m_oVideoPathList = null;
    public List<String> m_oImageSnatPathList = null;
    public ArrayList<HashMap<String, Object>> m_oVideoItemList = null;

    /**
     * Replaced by the first stored user when the database holds one; otherwise this empty instance
     * stays.
     */
    public UserInfo m_oUserInfo = null;
    public LocalCFGInfo m_oLocalCFGInfo = null;
    /**
     * Filled from the database at start. loadGroupItems matches stored channel items against this
     * list, so it must be loaded first.
     */
    public ArrayList<DeviceInfo> m_devInfoList = null;
    public ArrayList<HKGroupItemInfo> m_groupItemInfoList = null;
    public ArrayList<HKLogedDevInfo> m_logedDevInfoList = null;
    /**
     * GlobalObjectApp.onCreate fills this with the stored bookmarks, and each entry is a named
     * group of HKBookMarkItemInfo items.
     */
    public ArrayList<HKBookMarkInfo> mBookMarkInfoList = null;

    public NET_DVR_COMPRESSIONCFG_V30 m_oNetDVRComCfgV30 = null;/* 前端设备保存或获取到的压缩参数 */
    public NET_DVR_COMPRESSIONCFG_V30 m_oQOSComCfgV30 = null;/* 前端设备保存或获取到的Qos压缩参数 */

    /* 当前界面的Activity引用 */
    public Activity mCurrentActivity;
    public Activity mCurrentSubActivity;
    public LoginActivity m_oLoginActivity = null;
    public FunctionListActivity m_oFunctionListActivity = null;
    public PlayViewActivity m_oPlayViewActivity = null;
    public PlayChanListActivity m_oPlayChanListActivity = null;
    public DeviceManagementActivity m_oDevManActivity = null;
    public AddDeviceActivity m_oAddDeviceActivity = null;
    public ViewDeviceActivity m_oViewDevActivity = null;
    public ModifyDeviceActivity m_oModDevActivity = null;
    public GroupListActivity m_oGroupListActivity = null;
    public DevChanListActivity m_oDevChanListActivity = null;
    public PicListActivity m_oPicListActivity = null;
    public PicDisActivity m_oPicDisActivity = null;
    public VideoListActivity m_oVideoListActivity = null;
    public VideoPlayActivity m_oVideoPlayActivity = null;
    public LocalPlayActivity m_oLocalPlayActivity = null;
    public LocalCfgActivity m_oLocalCfgActivity = null;
    public ChaCfgInfoActivity m_oChaCfgInfoActivity = null;
    public ChaListActivity m_oChaListActivity = null;
    public ModifyPasswordActivity m_oModPwdActivity = null;
    public AboutActivity m_oAboutActivity = null;

    public InputStream m_oFileInputStream = null;

    public boolean m_bSDUseable = true;

    /**
     * Throws whatever one of these constructors throws. GlobalObjectApp.onCreate catches it and
     * then stores none of its shared objects.
     */
    public GlobalInfo() throws Exception {
        try {
            m_oUserInfo = new UserInfo();
            m_oLocalCFGInfo = new LocalCFGInfo();
            m_devInfoList = new ArrayList<DeviceInfo>();
            m_groupItemInfoList = new ArrayList<HKGroupItemInfo>();
            m_logedDevInfoList = new ArrayList<HKLogedDevInfo>();
            mBookMarkInfoList = new ArrayList<HKBookMarkInfo>();
            m_oNetDVRComCfgV30 = new NET_DVR_COMPRESSIONCFG_V30();
            m_oQOSComCfgV30 = new NET_DVR_COMPRESSIONCFG_V30();
        } catch (Exception e) {
            throw e;
        }
    }
}
