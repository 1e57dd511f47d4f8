// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

/** Filled by NET_DVR_GetCompressionAbility. */
public class NET_DVR_COMPRESSIONCFG_ABILITY {
    public int dwAbilityNum;
    public NET_DVR_ABILITY_LIST[] struAbilityNode = new NET_DVR_ABILITY_LIST[12];

    public NET_DVR_COMPRESSIONCFG_ABILITY() {
        for (int i = 0; i < struAbilityNode.length; i++) {
            struAbilityNode[i] = new NET_DVR_ABILITY_LIST();
        }
    }
}
