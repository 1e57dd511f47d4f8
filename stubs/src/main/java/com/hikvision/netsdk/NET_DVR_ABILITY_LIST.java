// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** The choices for one ability type (1 main resolution, 2 sub resolution, 4 frame rate, 5 bitrate type, 6 max bitrate). */
public class NET_DVR_ABILITY_LIST {
    public int dwAbilityType;
    public NET_DVR_DESC_NODE[] struDescNode = new NET_DVR_DESC_NODE[32];

    public NET_DVR_ABILITY_LIST() {
        for (int i = 0; i < struDescNode.length; i++) {
            struDescNode[i] = new NET_DVR_DESC_NODE();
        }
    }
}
