// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Picture settings of a live view. */
public class NET_DVR_VIDEOEFFECT {
    public int iBrightValue;
}
