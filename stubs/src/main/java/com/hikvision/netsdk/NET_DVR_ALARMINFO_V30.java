// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Alarm details of command 0x4000 (16384). */
public class NET_DVR_ALARMINFO_V30 extends NET_DVR_BASE_ALARM {
    public int dwAlarmType;
    public byte[] byAlarmRelateChannel = new byte[64];
    public byte[] byDiskNumber = new byte[33];
    public byte[] byChannel = new byte[64];
}
