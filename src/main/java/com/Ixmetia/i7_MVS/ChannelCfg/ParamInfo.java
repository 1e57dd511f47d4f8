/*
 * Serializable holder for one channel's parameters: device id, login id, channel number, first
 * channel number, name and an IP-channel flag. The numeric fields start at -1, the name at null
 * and the flag at false until a setter runs. The fields are public, so they can also be read or
 * written without the accessors.
 */
package com.Ixmetia.i7_MVS.ChannelCfg;

import java.io.Serializable;

public class ParamInfo implements Serializable{
	public long   m_lDeviceID   = -1;
	public int    m_iLoginID   = -1;
	public int    m_iChannleNo = -1;
	
	public String m_sChanName  = null;
	public int    m_iFirstChanNo=-1;
	public boolean m_bIpChanFlag = false;
	
	public void 	setDeviceID(long lDeviceID)
	{
		m_lDeviceID = lDeviceID;
	}
	
	public long 	getDeviceID()
	{
		return(m_lDeviceID);
	}
	
	public void 	setLoginID(int iLoginID)
	{
		m_iLoginID = iLoginID;
	}
	
	public int 	getLoginID()
	{
		return(m_iLoginID);
	}
	
	public void 	setChanNo(int iChannleNo)
	{
		m_iChannleNo = iChannleNo;
	}
	
	public int 	getChanNo()
	{
		return(m_iChannleNo);
	}
	
	public void 	setFirstChanNo(int iChanNO)
	{
		m_iFirstChanNo = iChanNO;
	}
	
	public int 	getFirstChanNo()
	{
		return(m_iFirstChanNo);
	}
	
	public void 	setChanName(String sChanName)
	{
		m_sChanName = sChanName;
	}
	
	public String 	getChanName()
	{
		return(m_sChanName);
	}
	
	public void setIPChannelFlag(boolean bIPChanFlag)
	{
		m_bIpChanFlag = bIPChanFlag;
	}
	
	public boolean getIPChanFlag()
	{
		return(m_bIpChanFlag);
	}
}
