// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Base of the alarm structures handed to AlarmCallBack_V30. */
public class NET_DVR_BASE_ALARM {
}
