// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Command 1062: the IP channel configuration. */
public class NET_DVR_IPPARACFG_V40 extends NET_DVR_CONFIG {
    public int dwStartDChan;                            // first IP channel number
    public byte[] byAnalogChanEnable = new byte[64];    // by analog channel index
    public NET_DVR_IPCHANINFO[] struIPChanInfo = new NET_DVR_IPCHANINFO[64];  // by IP channel index

    public NET_DVR_IPPARACFG_V40() {
        for (int i = 0; i < struIPChanInfo.length; i++) {
            struIPChanInfo[i] = new NET_DVR_IPCHANINFO();
        }
    }
}
