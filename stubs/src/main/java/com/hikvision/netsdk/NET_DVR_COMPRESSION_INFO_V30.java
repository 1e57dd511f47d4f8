// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Compression settings of one stream of a channel. */
public class NET_DVR_COMPRESSION_INFO_V30 {
    public byte byStreamType;
    public byte byResolution;
    public byte byBitrateType;
    public byte byPicQuality;
    public int dwVideoBitrate;
    public int dwVideoFrameRate;
}
