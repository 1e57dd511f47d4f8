// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Alarms from armed devices. */
public interface AlarmCallBack_V30 {
    void fMSGCallBack(int lCommand, NET_DVR_ALARMER Alarmer, NET_DVR_BASE_ALARM AlarmInfo);
}
