// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Who raised an alarm. */
public class NET_DVR_ALARMER {
    public byte[] sDeviceIP = new byte[128];
}
