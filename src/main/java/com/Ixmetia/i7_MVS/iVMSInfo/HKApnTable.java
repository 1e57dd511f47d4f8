package com.Ixmetia.i7_MVS.iVMSInfo;

import android.net.Uri;

/**
 * The system's access point (APN) tables that the local settings screen reads; COLUMNS gives the
 * id, apn and type columns in that order.
 */
public class HKApnTable {
    public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    public static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
    public static final String[] COLUMNS = new String[] { "_id", "apn", "type" };
}
