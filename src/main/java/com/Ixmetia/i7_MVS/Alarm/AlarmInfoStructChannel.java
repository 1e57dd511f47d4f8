/*
 * Plain record of one alarm for a single channel, as rendered by AlarmInfoAdapter. Type and
 * channel number both start at -1, and channel -1 means the whole device.
 */
package com.Ixmetia.i7_MVS.Alarm;

public class AlarmInfoStructChannel {
	public int mAlarmType;
	public String mStrDeviceIp;
	public String mStrDeviceName;
	public long mAlarmTime;
	public String mStrAlarmTime;
	public static final int ACTIVITY_START = 1;
	public static final int OLD_START = 2;
	public static final int FINISH = 3;
	public int mAlarmStatus;
	public String mStrAlarmInfo;
	public int mChannelNum;
	
	public AlarmInfoStructChannel(){
		mAlarmType = -1;
		mChannelNum = -1;
	};

	
}
