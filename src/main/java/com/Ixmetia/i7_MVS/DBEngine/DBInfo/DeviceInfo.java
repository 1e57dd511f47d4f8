/*
 * Holds one device's address, port, serial and login details, channel count, alarm flag, domain id
 * and registration mode, with a fixed table of channel records. Fields other than lDeviceID keep
 * Java defaults (0 or null).
 */
package com.Ixmetia.i7_MVS.DBEngine.DBInfo;

import android.util.Log;

public class DeviceInfo {	
	private static final String TAG = "DeviceInfo";
	
	public long	 				lDeviceID;
	public int					nDevicePort;
	public String 				chDeviceName;
	public String				chDeviceAddr;
	public String				chDNSAddress;
	public String				chDeviceSerialNo;
	public String				chDeviceLoginName;
	public String				chDeviceLoginPwd;
	public int					nChannelNum;
	public int					isAlarmOpen;	
	public int					nDomainID;
	public ChannelInfo[]		m_channelInfoArray;
	public int					nRegMode;
	public int					nReserve2;
	public String				chReserve2;
	
	public DeviceInfo() 
		throws Exception
	{
		lDeviceID = 0;
		
		m_channelInfoArray= new ChannelInfo[64];
		
		if( null == m_channelInfoArray )
		{
			Log.e(TAG, "new ChannelInfo error!");
		}
		
		// Each of the 64 slots gets its own ChannelInfo, so callers can write any index from 0 to
		// 63 directly. nChannelNum is separate from this size and starts at 0.
		for( int i= 0; i < 64; i++ )
		{
			m_channelInfoArray[i] = new ChannelInfo();
			
			if( null == m_channelInfoArray[i] )
			{
				Log.e(TAG, "New m_channelInfoArray failed!");
				
				throw new NullPointerException("New m_channelInfoArray failed!");
			}
		}
	}
}
