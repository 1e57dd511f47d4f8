/*
 * Public record for one channel collection entry, combining the device's address and login data
 * with the channel's number, name and stream type.
 */
package com.Ixmetia.i7_MVS.iVMSInfo;

public class HKGroupItemInfo {
    public long lDeviceID;

    public String sDeviceName;
    public String sDeviceAddr;
    public int iRegMode;
    public String sDeviceLoginName;
    public String sDeviceLoginPwd;
    public int iDevicePort;
    public int iValid;
    public int iForbid;
    public String sDeviceSerialNo;

    public int iChannelNo;// 通道在设备上的通道号
    public int iChannelNum;
    public int iStreamType;
    public String sChannelName;
}
