/*
 * Plain value for one bookmark entry: name, device ID, channel number, view slot number and stream
 * type, starting as an empty name and zeros.
 */
package com.Ixmetia.i7_MVS.iVMSInfo;

import android.text.TextUtils;

public class HKBookMarkItemInfo {

    private String mBookMarkName = "";

    private int mDeviceID = 0;

    private int mChannelNo = 0;

    private int mPlayViewNO = 0;

    private int mStreamType = 0;

    public void setBookMarkName(String sName) {
        mBookMarkName = sName;
    }

    public String getBookMarkName() {
        return mBookMarkName;
    }

    public void setDeviceID(int iDeviceID) {
        mDeviceID = iDeviceID;
    }

    public int getDeviceID() {
        return mDeviceID;
    }

    public void setChannelNo(int iChannelNo) {
        mChannelNo = iChannelNo;
    }

    public int getChannelNo() {
        return mChannelNo;
    }

    public void setPlayViewNO(int iPlayViewNo) {
        mPlayViewNO = iPlayViewNo;
    }

    public int getPlayViewNO() {
        return mPlayViewNO;
    }

    public void setStreamType(int iStreamType) {
        mStreamType = iStreamType;
    }

    public int getStreamType() {
        return mStreamType;
    }

    /**
     * Compares all five fields. TextUtils.equals treats two null names as equal, and a null item
     * throws NullPointerException. HKBookMarkInfo uses this method to reject duplicates.
     */
    public boolean equal(HKBookMarkItemInfo item) {
        if (TextUtils.equals(mBookMarkName, item.getBookMarkName()) && (mDeviceID == item.getDeviceID()) && (mChannelNo == item.getChannelNo()) && (mPlayViewNO == item.getPlayViewNO()) && (mStreamType == item.getStreamType())) {
            return true;
        } else {
            return false;
        }
    }
}
