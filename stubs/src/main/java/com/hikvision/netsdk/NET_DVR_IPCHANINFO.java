// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** One IP channel of NET_DVR_IPPARACFG_V40. */
public class NET_DVR_IPCHANINFO {
    public byte byEnable;  // 1 = online
}
