// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Alarm details of command 0x1100 (4352). */
public class NET_DVR_ALARMINFO extends NET_DVR_BASE_ALARM {
    public int dwAlarmType;
    public int[] dwAlarmRelateChannel = new int[64];
    public int[] dwDiskNumber = new int[33];
    public int[] dwChannel = new int[64];
}
