// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** What a login reports about the device. */
public class NET_DVR_DEVICEINFO_V30 {
    public byte byChanNum;    // analog channels
    public byte byStartChan;  // first analog channel
    public byte byIPChanNum;  // IP channels
    public byte byDVRType;
}
