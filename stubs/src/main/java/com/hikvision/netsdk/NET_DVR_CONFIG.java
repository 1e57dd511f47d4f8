// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Base of the structures passed to NET_DVR_GetDVRConfig / NET_DVR_SetDVRConfig. */
public class NET_DVR_CONFIG {
}
