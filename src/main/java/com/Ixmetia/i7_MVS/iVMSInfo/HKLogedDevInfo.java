/*
 * Runtime state for a device session: address, ports, login and alarm handles, the SDK's device
 * information and IP channel settings, and per-channel usage flags. Integer fields start at -1.
 * The constructor creates the device information object and a 64-entry flag array, and leaves
 * m_oNetDvrIPParCfg null.
 */
package com.Ixmetia.i7_MVS.iVMSInfo;

import android.util.Log;

import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;

public class HKLogedDevInfo {
    public long lDeviceID = -1;// 设备编号

    public int iRegMode = -1;

    public String sAddr = null;

    public int iPort = -1;

    public int iLoginID = -1;

    public String chDNSAddress = "";// 设备DNS地址

    public int iDNSPort = -1;// 设备DNS端口

    // 报警布防变量
    public int iAlarmHandle = -1;

    public NET_DVR_DEVICEINFO_V30 m_oNetDvrDevInfoV30 = null;

    public NET_DVR_IPPARACFG_V40 m_oNetDvrIPParCfg = null;

    public int[] m_iChannelUsedFlag = null;

    private String TAG = "HKLoginDeviceInfo";

    public HKLogedDevInfo() throws Exception {
        m_oNetDvrDevInfoV30 = new NET_DVR_DEVICEINFO_V30();
        if (m_oNetDvrDevInfoV30 == null) {
            Log.e(TAG, "HKNetDvrDeviceInfoV30 new is failed!");
            throw new NullPointerException("HKNetDvrDeviceInfoV30 new is failed!");
        }

        // The flags are indexed 0 to 63, and all start at 0.
        m_iChannelUsedFlag = new int[64];
        if (m_iChannelUsedFlag == null) {
            Log.e(TAG, "m_iChannelUsedFlagArray new is failed!");
            throw new NullPointerException("m_iChannelUsedFlagArray new is failed!");
        }

        for (int i = 0; i < 64; i++) {
            m_iChannelUsedFlag[i] = 0;
        }
    }
}
