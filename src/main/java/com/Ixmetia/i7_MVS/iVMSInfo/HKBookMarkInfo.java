/*
 * A named bookmark that keeps an ordered list of bookmark items and rejects any item equal in all
 * fields to one it already holds. It removes items by device, or by device and channel. Reads and
 * updates by index return null or false when the index is out of range, instead of throwing.
 */
package com.Ixmetia.i7_MVS.iVMSInfo;

import android.util.Log;

import java.util.Vector;

public class HKBookMarkInfo {

    private String mBookMarkName = "";

    private Vector<HKBookMarkItemInfo> mBMItemInfoArray = null;

    public HKBookMarkInfo() {
        mBMItemInfoArray = new Vector<HKBookMarkItemInfo>();
    }

    HKBookMarkInfo(String sName) {
        mBMItemInfoArray = new Vector<HKBookMarkItemInfo>();
        setBookMarkName(sName);
    }

    public void setBookMarkName(String sName) {
        mBookMarkName = sName;
    }

    public String getBookMarkName() {
        return mBookMarkName;
    }

    /**
     * Scans every held item with equal, so adding takes time linear in the list size; true means
     * the item was appended.
     */
    public boolean addBookMarkItem(HKBookMarkItemInfo bookmarkItemInfo) {
        boolean bRet = true;

        for (int i = 0; i < mBMItemInfoArray.size(); i++) {
            if (mBMItemInfoArray.get(i).equal(bookmarkItemInfo)) {
                return false;
            }
        }

        mBMItemInfoArray.add(bookmarkItemInfo);

        Log.e("HKBookMarkInfo", "addBookMarkItem() " + mBMItemInfoArray.size());
        return bRet;
    }

    public void deleteBMItemByDeviceID(int iDeviceID) {
        // i is decremented after each removal because the next element shifts into slot i; for
        // example, device IDs 3, 3, 5 with iDeviceID 3 leave only 5.
        for (int i = 0; i < mBMItemInfoArray.size(); i++) {
            if (mBMItemInfoArray.get(i).getDeviceID() == iDeviceID) {
                mBMItemInfoArray.remove(i);
                i--;
            }
        }
    }

    public void deleteBMItemByChannelNo(int iDeviceID, int iChannelNo) {
        for (int i = 0; i < mBMItemInfoArray.size(); i++) {
            if (mBMItemInfoArray.get(i).getDeviceID() == iDeviceID && mBMItemInfoArray.get(i).getChannelNo() == iChannelNo) {
                mBMItemInfoArray.remove(i);
                i--;
            }
        }
    }

    public HKBookMarkItemInfo getBMItemInfo(int iIndex) {
        HKBookMarkItemInfo bookMarkItemInfo = null;
        if (iIndex >= 0 && mBMItemInfoArray.size() > iIndex) {
            bookMarkItemInfo = mBMItemInfoArray.get(iIndex);
        }
        return bookMarkItemInfo;
    }

    /**
     * Copies the five fields into the held item rather than storing the argument, so later changes
     * to the argument do not reach the list.
     */
    public boolean updataBMItemInfo(HKBookMarkItemInfo bookmarkItemInfo, int iIndex) {
        boolean bRet = true;
        if (iIndex >= 0 && mBMItemInfoArray.size() > iIndex) {
            mBMItemInfoArray.get(iIndex).setBookMarkName(bookmarkItemInfo.getBookMarkName());
            mBMItemInfoArray.get(iIndex).setChannelNo(bookmarkItemInfo.getChannelNo());
            mBMItemInfoArray.get(iIndex).setDeviceID(bookmarkItemInfo.getDeviceID());
            mBMItemInfoArray.get(iIndex).setPlayViewNO(bookmarkItemInfo.getPlayViewNO());
            mBMItemInfoArray.get(iIndex).setStreamType(bookmarkItemInfo.getStreamType());
        } else {
            bRet = false;
        }
        return bRet;
    }

    public int getBookMarkItemNum() {
        return mBMItemInfoArray.size();
    }
}
