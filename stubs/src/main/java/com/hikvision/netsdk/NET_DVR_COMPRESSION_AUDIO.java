// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** The device's talk audio encoding. */
public class NET_DVR_COMPRESSION_AUDIO {
    public byte byAudioEncType;
}
