// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** What NET_DVR_RealPlay_V30 should play. */
public class NET_DVR_CLIENTINFO {
    public int lChannel;
    public int lLinkMode;       // bit 31: 0 main stream, 1 sub stream; bits 0-30: transport
    public String sMultiCastIP;
}
