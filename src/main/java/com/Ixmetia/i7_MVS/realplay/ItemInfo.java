/*
 * Holds a row's display text, image resource id and item number. InfoDetailsAdapter shows the text
 * on group and child rows and uses the image id as a child row's icon background.
 */
package com.Ixmetia.i7_MVS.RealPlay;

public class ItemInfo {
	private String appInfo = null;
	private int imageId = -1;
	private int iItemNo = -1;
	public ItemInfo(String appInfo, int imageId, int itemNo) {
		this.appInfo = appInfo;
		this.imageId = imageId;
		this.iItemNo = itemNo;
	}
	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}
	
	public String getAppInfo() {
		return appInfo;
	}
	
	public int getImageId() {
		return imageId;
	}
	
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	
	
	public int getiItemNo() {
		return iItemNo;
	}
	
	public void setItemNo(int itemNo) {
		this.iItemNo = itemNo;
	}
}
