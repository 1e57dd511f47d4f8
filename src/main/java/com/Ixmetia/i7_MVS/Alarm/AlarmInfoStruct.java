/*
 * Plain record of one device alarm: type, device address and name, time as a number and as text, a
 * status from the three constants, alarm text and 96 channel flags. The type starts at -1.
 */
package com.Ixmetia.i7_MVS.Alarm;

public class AlarmInfoStruct {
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
	public boolean[] mBoolChannels = new boolean[96];
	
	public AlarmInfoStruct(){
		mAlarmType = -1;
		mBoolChannels= new boolean[96];
	};

	
}
