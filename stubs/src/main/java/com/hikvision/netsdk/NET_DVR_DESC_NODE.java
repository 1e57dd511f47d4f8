// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** One choice of an ability list: a value and its name. */
public class NET_DVR_DESC_NODE {
    public int iValue;
    public byte[] byDescribe = new byte[32];
}
