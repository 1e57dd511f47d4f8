// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Commands 1040 (get) and 1041 (set): a channel's compression settings. */
public class NET_DVR_COMPRESSIONCFG_V30 extends NET_DVR_CONFIG {
    public NET_DVR_COMPRESSION_INFO_V30 struNormHighRecordPara = new NET_DVR_COMPRESSION_INFO_V30(); // main stream
    public NET_DVR_COMPRESSION_INFO_V30 struNetPara = new NET_DVR_COMPRESSION_INFO_V30();            // sub stream
}
