// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Answer of NET_DVR_GetDVRIPByResolveSvr_EX. */
public class NET_DVR_RESOLVE_DEVICEINFO {
    public byte[] sGetIP = new byte[16];
    public int dwPort;
}
