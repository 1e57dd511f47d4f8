/*
 * Wraps the HCNetSDK so the app can log in to recorders and cameras, stream live video, drive
 * pan-tilt presets, search and play back recordings, and run two-way audio. Init must succeed
 * before anything else, because every other method calls through the SDK object it creates.
 * LoginDevice reads a configured entry from the shared GlobalInfo device list, resolves its
 * address, logs in, and appends a session record to the logged-in list. StartRealPlay,
 * LogoutDevice, isDeviceLogin and getLogedDevInfo look that record up by device ID. Failures are
 * reported by returning false or -1 and storing an error code that GetLastErrNo reads back.
 */
package com.Ixmetia.i7_MVS.SDKEngine;

import android.os.Handler;
import android.util.Log;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.Playback.Time;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKLogedDevInfo;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.NET_DVR_CONFIG;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_RESOLVE_DEVICEINFO;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.NET_DVR_VIDEOEFFECT;
import com.hikvision.netsdk.PlaybackCallBack;
import com.hikvision.netsdk.RealPlayCallBack;
import com.hikvision.netsdk.VoiceDataCallBack;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 海康SDK操作功能 使用NetSDK中的功能实现GlobalInfo的方法
 */
public class NetSDKEngine {
	private final String TAG = "NetSDKEngine";
	private GlobalInfo m_oGlobalInfo 					= null; 	// 全局变量class
	private DbEngine   m_oDbEngine 						= null;
	private HCNetSDK   m_oHCNetSDK 						= null;  	// 海康SDK操作class
	/**
	 * Holds either a negative code set by this class or the SDK's own error number, whichever
	 * failure came last; success never resets it.
	 */
	private int        m_iErrNo                     	= 0; 		// 最近的错误号

	// for recorderview preview 
	private int mFindHandle = -1;
    /**
     * May stay null; findFile uses it without a check, while the voice methods check it first.
     */
    private MyToast mCustomerTost = null;
    private NET_DVR_FINDDATA_V30 mFindData = null;
    
    // for playback
    private int mPlayBackHandle = -1;
    
    // for voice talk
    private int mVoiceTalkHandle = -1;
    
    private Handler handler;
    
	/**
	 * Returns true only when the SDK object is created and its init call succeeds; a null
	 * GlobalInfo leaves the engine unusable and records -2.
	 */
	public boolean Init(GlobalInfo oGlobalInfo, DbEngine oDbEngine)
    {
        boolean ret = false;
        if(oGlobalInfo==null)
        {
        	Log.e(TAG, "oHKGlobalInfo is null!");
            // Fields stay null on this path, so later calls that dereference m_oHCNetSDK would
            // fail.
            this.SetLastError(-2);
        }
        else
        {
			this.m_oGlobalInfo = oGlobalInfo;
			this.m_oDbEngine = oDbEngine;
            try
            {
            	m_oHCNetSDK = new HCNetSDK();
            }
            catch(Exception e)
            {
            	Log.e(TAG, "HCNetSDK new failed!");
                this.SetLastError(-1);
                return ret;
            }
            // On SDK init failure the error is read before Cleanup so that the cleanup call cannot
            // overwrite it.
            if(!m_oHCNetSDK.NET_DVR_Init())
            {
            	Log.e(TAG, "NET_SDK_Init is failed!");
                this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());  
                this.Cleanup();
            }
            else
            { 
            	// Sets the connect timeout for all later logins through this SDK instance.
            	m_oHCNetSDK.NET_DVR_SetConnectTime(8000);
            	Log.d(TAG, "Init is success!");
            	ret = true;
            }
	    }
        return ret;
    }
    
    public HCNetSDK getHCNetSDK(){
    	return m_oHCNetSDK;
    }
    
    public void setCustomerToast(MyToast toast){
    	this.mCustomerTost = toast;
    }
    
    /**
     * Calls into the SDK object without a null check, so it is only valid after the SDK object has
     * been created in Init.
     */
    public void Cleanup() // 释放SDK资源
    {
        m_oHCNetSDK.NET_DVR_Cleanup();
    }

    /**
     * Returns true when the device is already in the logged-in list or a new login succeeds;
     * otherwise false, with the reason in the last-error field.
     */
    public boolean LoginDevice(long lDeviceID) //登陆选中的设备
    { 
        boolean ret = false;
        int iRegMode = -1;
        String sDVRName = null;
        String sDVRAddr = null;
        String sDVRIP = null;
    	int iDVRPort = 0;
    	int iDNSPort = 0;
    	String sUserName = null;
    	String sPassword = null;
    	String sDNSAddress = null;

        // Copies connection settings from the first configured entry whose ID matches. If none
        // matches, iRegMode stays -1, so the unknown-mode branch leaves sDVRIP null and the IP
        // check below rejects it with -4.
        for(int i=0; i<this.m_oGlobalInfo.m_devInfoList.size(); i++)
        { // 从设备列表中找到对应的设备,得到设备注册模式，ip, 用户名和密码等
            if(lDeviceID != this.m_oGlobalInfo.m_devInfoList.get(i).lDeviceID)
            {
                continue;
            }
            else
            {
                DeviceInfo oLogingDeviceInfo = this.m_oGlobalInfo.m_devInfoList.get(i);
            	iRegMode = oLogingDeviceInfo.nRegMode;	// 注册方式
            	sDVRName = oLogingDeviceInfo.chDeviceName; // 设备名
            	sDVRAddr = oLogingDeviceInfo.chDeviceAddr; // ip或者域名
            	iDVRPort = oLogingDeviceInfo.nDevicePort;  // 设备端口号
            	iDNSPort = oLogingDeviceInfo.nDevicePort;  // in DNS mode, the resolver port
            	sUserName = oLogingDeviceInfo.chDeviceLoginName; // 用户名
            	sPassword = oLogingDeviceInfo.chDeviceLoginPwd;  // 密码
            	sDNSAddress = oLogingDeviceInfo.chDNSAddress;
                break;
            }
        }
        // The already-logged-in check comes before any address resolution, so repeated calls
        // neither resolve the address nor add a second session.
        if(this.isDeviceLogin(lDeviceID)) //如果设备已登录
        {
        	Log.i(TAG, "The device has logined!");
            ret = true;
        }
        else
        {
            NET_DVR_RESOLVE_DEVICEINFO  oNetDvrResolveDevInfo = new NET_DVR_RESOLVE_DEVICEINFO();			
            try 
            { 
                // Mode 1 strips any scheme, port or path and resolves the host name; a literal IP
                // resolves to itself.
                if(iRegMode == 1) // 解析地址得到ip
            	{
            		sDVRIP = this.checkDomainAddress(sDVRAddr.trim());
            	}
            	else if(iRegMode == 0) // 直接使用地址
            	{
            		sDVRIP = sDVRAddr;
            	} 
            	else if(iRegMode == 2) //DNS方式
            	{
            		// In DNS mode the resolver address is resolved first; the device name then
            		// goes to the resolver, which returns the device IP and port.
            		sDNSAddress = this.checkDomainAddress(sDNSAddress.trim());
                    if(null == sDNSAddress || sDNSAddress.length()==0)
                    {
                    	ret = false;
                    	this.SetLastError(-6);
                        return ret;
                    }
                    boolean ret1 = m_oHCNetSDK.NET_DVR_GetDVRIPByResolveSvr_EX(sDNSAddress,
                            (short)iDVRPort,
                            sDVRName,
                            (short)sDVRName.length(),
                            null, 
                            (short)0,
                            oNetDvrResolveDevInfo); 
                    if(ret1 == false)
                    {
                        Log.e(TAG, "Get DNS Address Error: " + m_oHCNetSDK.NET_DVR_GetLastError());
                        this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
                        return ret;
                    }               
                    // The SDK fills sGetIP as a fixed byte buffer padded with NUL characters, so
                    // the string is cut at the first NUL below.
                    sDVRIP = new String(oNetDvrResolveDevInfo.sGetIP);                
            	    if(null == sDVRIP || sDVRIP.length() == 0)
                    {
                    	ret = false;
                        this.SetLastError(-7);
                        return ret;
                    }
                    int i = sDVRIP.indexOf(0); // 返回0的位置
                    sDVRIP = sDVRIP.substring(0, i); //从下标0开始到i
                    // The resolved port replaces the configured one and is the port used for the
                    // login and stored in the session record.
                    iDVRPort = oNetDvrResolveDevInfo.dwPort;
            	}                    
            	else 
            	{
            		ret = false;
             // 未知的注册方式
            	}
            }     	
            catch (UnknownHostException err)
            { 
            	Log.e(TAG, "Get IP UnknownHostException!err:" + err.toString());
            	if(iRegMode == 2)
                {
                	this.SetLastError(-6);
                }
            	else
            	{
            		this.SetLastError(-4);
            	}
            	ret = false;
                return ret;
            }
            
            if((null == sDVRIP) ||
               (sDVRIP.equals("")) ||
               (sDVRIP.length() > 15))
            {
           	    //ip地址不能为空， 不能大于15个字符
            	Log.e(TAG, "DeviceInfo is illegal!DVRIP:"+ sDVRIP);
                ret = false;
                this.SetLastError(-4);
                return ret;
            }
            Log.i(TAG, "The DVR IP:" + sDVRIP);
            /*-----------------------------调用SDK实现登录操作---------------------------------*/
            int iLoginID = -1;
            NET_DVR_DEVICEINFO_V30 oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
            
            HKLogedDevInfo oHKLogedDevInfo = null;
            try
            {
            	oHKLogedDevInfo = new HKLogedDevInfo();
            }
            catch(Exception e)
            {
            	Log.e(TAG, "HKLoginDeviceInfo new is failed!");
                ret = false;
                this.SetLastError(-1);
                return ret;
            }
            
            // Both branches make the same login call with the resolved IP and port.
            if(iRegMode != 2) //0,1方式
            {
                iLoginID = m_oHCNetSDK.NET_DVR_Login_V30(sDVRIP,
             		(short)iDVRPort,
                    sUserName,
                    sPassword,
                    oNetDvrDeviceInfoV30);
            }
            else //2方式
            { 
            	iLoginID = m_oHCNetSDK.NET_DVR_Login_V30(sDVRIP,
            		 (short)iDVRPort,
                     sUserName,
                     sPassword,
                     oNetDvrDeviceInfoV30);
            }
            
            // A negative login ID means failure; no session record is added, so isDeviceLogin
            // stays false for this device.
            if(iLoginID < 0) // 登陆设备失败
            {
            	Log.e(TAG, "NET_DVR_Login is failed!" + "DVRIP: " + sDVRIP 
            	                                      + " DVRPort: " + iDVRPort
            	                                      + " UserName: " + sUserName);
                this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
                ret = false;
            }
            else // 登陆设备成功
            {
                NET_DVR_IPPARACFG_V40 oNetDvrIPParCfg = new NET_DVR_IPPARACFG_V40();
                // Fetches IP-channel settings for channel 0 of the new session; on failure the
                // record keeps null, and StartRealPlay then falls back to 33 as the first IP
                // channel.
                boolean iRet = m_oHCNetSDK.NET_DVR_GetDVRConfig(iLoginID,
                                          1062,
                                          0,
                                          oNetDvrIPParCfg);
                if(iRet == false)
                {
                	oNetDvrIPParCfg = null;
                    Log.e(TAG, "NET_DVR_Login GetDVRConfig failed! and ErrorCode: " + m_oHCNetSDK.NET_DVR_GetLastError()); 
                }
                //设置设备信息
                oHKLogedDevInfo.m_oNetDvrIPParCfg = oNetDvrIPParCfg;
                // oHKLogedDevInfo 注册信息 多数跟登陆有关
                oHKLogedDevInfo.lDeviceID = lDeviceID; 			//设备ID
                // Stores the configured address, not the resolved IP, so the record keeps the name
                // the user entered.
                oHKLogedDevInfo.iRegMode = iRegMode; 			//注册方式
                oHKLogedDevInfo.sAddr= sDVRAddr; 				//ip或域名
                oHKLogedDevInfo.iPort = iDVRPort; 				//设备端口号
                oHKLogedDevInfo.iLoginID = iLoginID; 			//登陆信息
                oHKLogedDevInfo.chDNSAddress = sDNSAddress; 	//DNS的ip或域名
                oHKLogedDevInfo.iDNSPort = iDNSPort; 			//DNS端口
                oHKLogedDevInfo.m_oNetDvrDevInfoV30 = oNetDvrDeviceInfoV30; 	//海康自带的设备信息
                Log.e(TAG, "NET_DVR_Login byChanNum: " + oNetDvrDeviceInfoV30.byChanNum + "IPChannelNo: " + oNetDvrDeviceInfoV30.byIPChanNum); 
                // Adding to the shared list is what marks the device as logged in for
                // isDeviceLogin, StartRealPlay and getLogedDevInfo.
                this.m_oGlobalInfo.m_logedDevInfoList.add(oHKLogedDevInfo);   	
                ret = true;
            }
        } 
        return ret;
    }
    /* ------------------------------访问设备--结束%><当前已登陆设备--开始-->--------------------------------------------------------------------------*/

    public boolean LogoutDevice(long lDeviceID)
    {
        boolean ret = false;
        int iLoginID = -1;
        if(this.isDeviceLogin(lDeviceID))
        {
            // Finds the login ID of the record; the last-index branch only runs when no entry
            // before it matched.
            for(int i=0; i<this.m_oGlobalInfo.m_logedDevInfoList.size();i++)
            {
                if(lDeviceID == this.m_oGlobalInfo.m_logedDevInfoList.get(i).lDeviceID)
                {
                    iLoginID = this.m_oGlobalInfo.m_logedDevInfoList.get(i).iLoginID;
                    break;
                }
                else if(i == (this.m_oGlobalInfo.m_logedDevInfoList.size()- 1))
                {
                	Log.i(TAG, "The device infor is exception!");
                    ret = false;
                    this.SetLastError(-2);
                    return ret;
                }
            }
            // If the SDK logout fails, the record stays in the list, so the device still counts as
            // logged in.
            boolean ret1 = m_oHCNetSDK.NET_DVR_Logout_V30(iLoginID);
            if(ret1 == false)
            {
                Log.e(TAG,  " NET_DVR_Logout is failed!");
                ret = false;
                this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
                return ret;
            }
            // Removes only the first matching record, the same one whose login ID was used above.
            for(int i=0; i<this.m_oGlobalInfo.m_logedDevInfoList.size(); i++)
            {
                if(lDeviceID == this.m_oGlobalInfo.m_logedDevInfoList.get(i).lDeviceID)
                {
                   this.m_oGlobalInfo.m_logedDevInfoList.remove(i);
                   break;
                }
                else if(i == (this.m_oGlobalInfo.m_logedDevInfoList.size()- 1)) 
                {
                    Log.e(TAG, "There is no the device in LogedDevInfoList!");
                    ret = false;
                    this.SetLastError(-2);
                    return ret;
                }
            }
            Log.i(TAG, "logout device successfull!");
            ret = true;
        }
        else
        { 
        	Log.i(TAG, "The device has logouted!");
            ret = true;
        }     
        return ret;
    }
    
    /**
     * Returns the SDK play handle, or -1 when the channel is flagged as in use or the SDK call
     * fails; iChannelNo is a zero-based index across analog channels followed by IP channels.
     */
    public int StartRealPlay(long lDeviceID, int iChannelNo, RealPlayCallBack fRealDataCallBack, int iStreamType) // 一帧一帧的回传
    {
        int iPlayID = -1;
        int iLoginId = -1;
        int iAnaChanNum = 0;
        int iIPChanNum = 0;
        // Defaults are used only when no logged-in record matches, in which case iLoginId stays -1
        // and the SDK call fails.
        int iFirstChannelNo = 1;
        int iFirstIPChannelNo = 33;
        int iChanUsedFlag = 0; //current channel is used by other precessing
        for(int i=0; i<this.m_oGlobalInfo.m_logedDevInfoList.size(); i++)
        {
            if(lDeviceID == this.m_oGlobalInfo.m_logedDevInfoList.get(i).lDeviceID)
            {
            	iLoginId = this.m_oGlobalInfo.m_logedDevInfoList.get(i).iLoginID;
                iFirstChannelNo = this.m_oGlobalInfo.m_logedDevInfoList.get(i).m_oNetDvrDevInfoV30.byStartChan;
                iAnaChanNum = this.m_oGlobalInfo.m_logedDevInfoList.get(i).m_oNetDvrDevInfoV30.byChanNum;
                iIPChanNum = this.m_oGlobalInfo.m_logedDevInfoList.get(i).m_oNetDvrDevInfoV30.byIPChanNum;
                if(this.m_oGlobalInfo.m_logedDevInfoList.get(i).m_oNetDvrIPParCfg != null){
                	iFirstIPChannelNo = this.m_oGlobalInfo.m_logedDevInfoList.get(i).m_oNetDvrIPParCfg.dwStartDChan;
                }
                // iChannelNo indexes the used-flag array directly, so it must be within that
                // array's length.
                iChanUsedFlag = this.m_oGlobalInfo.m_logedDevInfoList.get(i).m_iChannelUsedFlag[iChannelNo];
                break;
            }
        }
        Log.i(TAG, "StartRealPlay->The Device LoginId: " + iLoginId + "//AnaChanNum:" + iAnaChanNum + "/iIPChanNum :" + iIPChanNum);
        Log.i(TAG, "iChanUsedFlag:" + iChanUsedFlag);
        if(iChanUsedFlag == 1){
        	  Log.e(TAG, "This channel can not be used!");                   		
              this.SetLastError(-5);
        }
        else
        {
        	int iRealPlayChanNo = 0;
        	// Example: with 4 analog channels, byStartChan 1 and dwStartDChan 33, index 2 maps to
        	// channel 3, and index 5 maps to 5 - 4 + 33 = 34.
        	if(iChannelNo >= iAnaChanNum)
        	{
        		iRealPlayChanNo = iChannelNo - iAnaChanNum + iFirstIPChannelNo; // IP通道
        	}
        	else
            {
        		iRealPlayChanNo = iChannelNo + iFirstChannelNo;   // 模拟通道
            }            
        	Log.i(TAG, "RealPlay channel No.: " + iRealPlayChanNo);  
        	/*-------------------- 调用SDK的实时预览的方法实现实时预览监控画面--开始--------------------*/
        	NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
        	ClientInfo.lChannel     = iRealPlayChanNo;			//实际的通道号
        	// Only bit 31 is set from iStreamType, so bits 0-30 stay 0 and the link is TCP;
        	// iStreamType 1 gives 0x80000000, a negative int.
        	ClientInfo.lLinkMode    = iStreamType << 31; 	// bit31为0 主码流，1 子码流: bit0-30：连接方式: 0表示TCP，1表示UDP
        	ClientInfo.sMultiCastIP = null;	
        	iPlayID = m_oHCNetSDK.NET_DVR_RealPlay_V30(iLoginId, ClientInfo, fRealDataCallBack, true);
        	if(iPlayID <0)
        	{
        		Log.e(TAG, "StartRealPlay->NET_DVR_RealPlay is failed! " + m_oHCNetSDK.NET_DVR_GetLastError()); 
        		this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());             		
        	}
        	/*-------------------- 调用SDK的实时预览的方法实现实时预览监控画面--结束--------------------*/
        }     
        return iPlayID;
    }
    
    /**
     * Returns true when the SDK stops the stream for the handle returned by StartRealPlay.
     */
    public boolean StopRealPlay(int iPlayID) //实现停止监控画面的判断
    {
        boolean ret = false;
        boolean ret1 = m_oHCNetSDK.NET_DVR_StopRealPlay(iPlayID);
        if(ret1 == false)
        {
        	Log.e(TAG, "StopRealPlay is failed!Err:" + m_oHCNetSDK.NET_DVR_GetLastError());
            this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError()); 
        }
        else
        {
            ret = true;
        }
        return ret;
    }
    /* -------------------------------实时预览结束%> 云台控制开始 <-------------------------------------*/
    public boolean PTZControl(int iPlayID, int iOperateID, int iValue, int iSpeed)
    { 	
    	/****************/
    	/* iPlayID  预览，playback,下载时返回的句柄
    	 * dwPTZCommand  云台操作命令，详见结构定义
    	 * dwStop   停止(1)或启动(0)云台操作 
    	 * dwSpeed   云台速度：1-7 */
    	/*******************/
    	//扩展的云台控制
        boolean ret = false;
        // A negative handle or command is rejected with -2 before reaching the SDK; speed is
        // passed through unchecked.
        if((iPlayID >= 0) && (iOperateID >= 0))
        {
            boolean ret1 = m_oHCNetSDK.NET_DVR_PTZControlWithSpeed(iPlayID,
                                              iOperateID, 
                                              iValue,
                                              iSpeed);
            if(ret1 == false)
            {
                this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
            }

            else
            {
                ret = true;
            } 
        }
        else
        {
            this.SetLastError(-2);
        }       	
        return ret;
    } 
    
    /**
     * Unlike PTZControl, the command itself is not range-checked; only the handle and preset index
     * must be non-negative.
     */
    public boolean PresetControl(int iPlayID, int iPresetControlCMD, int iPresetIndex)
    {
        boolean ret = false;
        if((iPlayID >=0) && (iPresetIndex >= 0))
        {
            boolean ret1 = m_oHCNetSDK.NET_DVR_PTZPreset(iPlayID,
                                                    iPresetControlCMD,
                                                    iPresetIndex);
            if(ret1 == false)
            {
                this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());  
            }
            else
            {
                ret = true;
            }
        }
        else
        {
            this.SetLastError(-2);  
        }
        return ret;
    }

    /**
     * Writes the config struct to the device for the given command and channel; invalid arguments
     * record -2 without calling the SDK.
     */
    public boolean SetDvrCfg(int iLoginID, int lCommand, int iChannel, NET_DVR_CONFIG config)
    {
    	boolean ret = false;
         if((iLoginID < 0) ||(iChannel < 0) || (config == null))
         {
         	Log.e(TAG, "GetDvrCfg:iLoginID < 0 || iChannel < 0 || oCompressionCfg == null!");
         	this.SetLastError(-2);
         }
         else if(!m_oHCNetSDK.NET_DVR_SetDVRConfig(iLoginID,
                 lCommand,
             	 iChannel,
              	 config))
         {
         	Log.e(TAG, "NET_DVR_SetDVRConfig is failed!");
         	this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
         }
         else
         {
         	ret = true;
         }            
         return ret;    	
    }
    
    /**
     * On success the SDK has filled the caller's config struct in place, so the caller reads the
     * result from that object.
     */
    public boolean GetDvrCfg(int iLoginID, int lCommand, int iChannel, NET_DVR_CONFIG config)
    {
         boolean ret = false;
         if((iLoginID < 0) ||(iChannel < 0) || (config == null))
         {
        	 Log.e(TAG, "GetDvrCfg:iLoginID: " + iLoginID + "iChannel:" + iChannel + "oCompressionCfg:" + config);
        	 this.SetLastError(-2);
         }
         else if(!m_oHCNetSDK.NET_DVR_GetDVRConfig(iLoginID,
                                               lCommand,
                                               iChannel,
                                               config))
         {
        	 Log.e(TAG, "NET_DVR_GetDVRConfig is failed!"); 
             this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
         }
         else
         {	
        	ret = true;
         }
         return ret;
    }
    
    /**
     * Failures here and in setVideoEffect are only logged; the last-error field is left unchanged.
     */
    public boolean getVideoEffect(int iPlayID, NET_DVR_VIDEOEFFECT oVideoEfect)
    {
        boolean ret = false;
        if((iPlayID >= 0)&&(oVideoEfect != null))
        {
            if(!m_oHCNetSDK.NET_DVR_ClientGetVideoEffect(iPlayID, oVideoEfect))
            {
            	Log.e(TAG, "NET_DVR_ClientGetVideoEffect is failed!"); 
            }
            else
            {
            	Log.i(TAG, "getVideoEffect is success!");
                 ret = true;
            } 
        } 
        return ret;
    } 
     
    public boolean setVideoEffect(int iPlayID, NET_DVR_VIDEOEFFECT oVideoEfect)
    {
        boolean ret = false;
        if((iPlayID >= 0)&&(oVideoEfect != null))
        {
            if(!m_oHCNetSDK.NET_DVR_ClientSetVideoEffect(iPlayID, oVideoEfect))
            {
            	Log.e(TAG, "NET_DVR_ClientGetVideoEffect is failed!");
            }
            else
            {
            	Log.i(TAG, "setVideoEffect is success!");
                ret = true;
            } 
        } 
        return ret;
    }
    
    /**
     * Registers one exception callback with the SDK as a whole, not per device.
     */
    public boolean SetExceptionCallBack(ExceptionCallBack oExceptionCallBack)
    {
        boolean ret = true;
        if(!m_oHCNetSDK.NET_DVR_SetExceptionCallBack(oExceptionCallBack))
        {
        	Log.e(TAG, "NET_DVR_SetExceptionCallBack is failed!");               		
            this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
            ret = false;
        }        
        return ret;
    }
    
    /* ------------------------------当前已登陆设备--结束%><当前已注册设备--开始--------------------------------------------*/
    public boolean isDeviceLogin(long lDeviceID)
    { 
        boolean ret = false;
        for(int i=0; i<this.m_oGlobalInfo.m_logedDevInfoList.size(); i++)
        {
            if(lDeviceID == this.m_oGlobalInfo.m_logedDevInfoList.get(i).lDeviceID)
            {
            	Log.i(TAG, "This device has logined!");
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    /*===================================RecordView Methods==============================*/
    
    /*
     * fetch the next remote record file of a search
     *
     */
    public int searchRemoteFile(int findHandle, NET_DVR_FINDDATA_V30 struFindData){
    	int findState = -1;
		if (findHandle == -1 || struFindData == null) {
			Log.e(TAG, "findHandle is error! or struFindData is null!");
			return findState;
		}
    	findState = m_oHCNetSDK.NET_DVR_FindNextFile_V30(findHandle, struFindData);
		if(findState == HCNetSDK.NET_DVR_FILE_EXCEPTION) {
			this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
		}
    	return findState;
	}
   /**
    * 
    * @param beginTime
    * @param endTime
    */
    public int findFile(int userId, int channelNo, Time beginTime, Time endTime){
    	int result = -1;
		if (beginTime == null || endTime == null) {
			Log.e(TAG, "beginTime is null or endTime is null!");
			return result;
		}
    	NET_DVR_FILECOND lpSearchInfo = new NET_DVR_FILECOND();
        lpSearchInfo.lChannel = channelNo;
        // Both filters are set to 0xff, and card-number matching is turned off.
        lpSearchInfo.dwFileType = 0xff;
        lpSearchInfo.dwIsLocked =0xff;
        lpSearchInfo.dwUseCardNo =0;
        lpSearchInfo.struStartTime.dwYear = beginTime.getYear();
        // The month from Time is incremented by one while the other fields are copied as they are,
        // e.g. getMonth() 0 becomes dwMonth 1.
        lpSearchInfo.struStartTime.dwMonth = beginTime.getMonth() + 1;
        lpSearchInfo.struStartTime.dwDay = beginTime.getDay();
        lpSearchInfo.struStartTime.dwHour = beginTime.getHour(); 
        lpSearchInfo.struStartTime.dwMinute = beginTime.getMinute();
        lpSearchInfo.struStartTime.dwSecond = beginTime.getSecond();
        lpSearchInfo.struStopTime.dwYear = endTime.getYear();
        lpSearchInfo.struStopTime.dwMonth = endTime.getMonth() + 1;
        lpSearchInfo.struStopTime.dwDay = endTime.getDay();
        lpSearchInfo.struStopTime.dwHour = endTime.getHour();
        lpSearchInfo.struStopTime.dwMinute = endTime.getMinute();
        lpSearchInfo.struStopTime.dwSecond = endTime.getSecond();
        // The handle is also kept in mFindHandle, though callers receive it as the return value.
        mFindHandle = m_oHCNetSDK.NET_DVR_FindFile_V30(userId, lpSearchInfo);
        if (mFindHandle == -1)
        {
        	Log.e(TAG, "NET_DVR_FindFile_V30  failed!" + m_oHCNetSDK.NET_DVR_GetLastError() );
            this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
            // Only SDK errors 7 and 8 show the load-error toast; other failures are left to the
            // caller via the error field.
            switch(m_oHCNetSDK.NET_DVR_GetLastError()){
            case 7:
            case 8:
            	mCustomerTost.show(R.string.PB_LoadRecordFileError, 2000);
            	break;
            }
        }
        result = mFindHandle;
    	return result;
    }
    
    /**
     * 
     * @param findHandle
     * @return
     */
    public boolean closeFindFile(int findHandle){
    	boolean ret = false;
		if (findHandle == -1) {
			return ret;
		}
    	ret = m_oHCNetSDK.NET_DVR_FindClose_V30(findHandle);
		if (!ret) {
			this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
		}
    	return ret;
    }
    
    /**
     * Returns true only when both the file download starts and the data callback is attached.
     */
    public boolean initPlayback(int userId, String fileName, PlaybackCallBack playbackCB){
    	boolean result = false;
		if (m_oHCNetSDK == null || fileName == null || fileName.length() == 0) {
			return result;
		}
    	// The handle goes into the single mPlayBackHandle field, so a second initPlayback
    	// replaces the first handle without stopping it. The file is fetched into a fixed sdcard
    	// directory.
    	mPlayBackHandle = m_oHCNetSDK.NET_DVR_GetFileByName(userId, fileName, "/mnt/sdcard/RecordFile");
    	if (-1 == mPlayBackHandle)
        {
            this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
            return result;
         }
    	// The callback is attached after the handle exists; if this fails the handle remains
    	// stored in mPlayBackHandle without being stopped.
    	if(!m_oHCNetSDK.NET_DVR_SetPlayDataCallBack(mPlayBackHandle, playbackCB)){
    		  this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
              return result;
    	}
    	result = true;
    	return result;
    }
    
    /**
     * 
     * @param userId
     * @param channelNo
     * @param beginTime
     * @param endTime
     * @return
     */
    public boolean initPlayback(int userId, int channelNo, NET_DVR_TIME beginTime, NET_DVR_TIME endTime, PlaybackCallBack playbackCB){
    	boolean result = false;
		if (m_oHCNetSDK == null || beginTime == null || endTime == null) {
			return result;
		}
    	mPlayBackHandle = m_oHCNetSDK.NET_DVR_PlayBackByTime(userId, channelNo, beginTime, endTime);
    	if (-1 == mPlayBackHandle) {
            this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
            return result;
        }
    	if(!m_oHCNetSDK.NET_DVR_SetPlayDataCallBack(mPlayBackHandle, playbackCB)){
    		this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
            return result;
    	}
    	result = true;
    	return result;
    }
    
    /**
     * 
     * @param controlParam
     */
    public boolean playbackControl(int controlParam){
    	boolean result = false;
		if (m_oHCNetSDK == null) {
			return result;
		}
    	boolean ret = m_oHCNetSDK.NET_DVR_PlayBackControl_V40(mPlayBackHandle, controlParam, null,0 ,null);
    	if (!ret) {
    		this.SetLastError(m_oHCNetSDK.NET_DVR_GetLastError());
		} else {
			result = true;
		}
    	return result;
    }

    /**
     * The handle is cleared only when the SDK stop succeeds, so a failed stop can be retried on
     * the same handle.
     */
    public boolean playbackRelease(){
    	boolean result = false;
		if (m_oHCNetSDK == null) {
			return result;
		}
    	boolean ret = m_oHCNetSDK.NET_DVR_StopPlayBack(mPlayBackHandle);
    	if (ret) {
    		mPlayBackHandle = -1;
    		result = true;
		}
    	return result;
    }
    	/**
    	 * Returns the first session record for the device, or null when it is not logged in.
    	 */
    	public HKLogedDevInfo getLogedDevInfo(long lDeviceId){
		HKLogedDevInfo oHKLogedDevInfo = null;
		for(int i=0; i<this.m_oGlobalInfo.m_logedDevInfoList.size(); i++)
        {
            if(lDeviceId == this.m_oGlobalInfo.m_logedDevInfoList.get(i).lDeviceID)
            {
            	oHKLogedDevInfo = this.m_oGlobalInfo.m_logedDevInfoList.get(i);
            	break;
            }
        }  		
		return oHKLogedDevInfo;
	}
	
    /**
     * Shared by all methods; callers should read GetLastErrNo right after a failed call before
     * another call overwrites it.
     */
    public void SetLastError(int iErrNo)
    {
        this.m_iErrNo = iErrNo;
    }
    
    public int GetLastErrNo()
    {
        return this.m_iErrNo;
    }
    
    private boolean checkIPAddress(String sIP)
    { 	
        boolean ret = false;
        if(null == sIP)
        { 
            return ret;
        }
		Pattern pattern = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
        Matcher match = pattern.matcher(sIP);
        if(!match.matches()) 
        {
            return ret; 	
        }
        String[] tempStringArray = sIP.split("\\.");
        for(int i=0; i < tempStringArray.length; i++)
        {
            // The first group is tested on every pass, so a leading 0 is rejected on the first
            // iteration.
            if(Integer.valueOf(tempStringArray[0]).intValue() == 0) //IP最高位不能为0
            {
                Log.e(TAG, "code:0 ");
                return ret;
            }

            if(Integer.valueOf(tempStringArray[i]).intValue() > 255) //每段不能大于255
            {
                Log.e(TAG, "code: > 255 ");
                return ret;
            }
        }
        return true;
    }
    
    /*===================================Two Way Audio Methods==============================*/
    
    public boolean startVoiceCom(int userID, int voiceChan, VoiceDataCallBack CallBack) {
    	boolean result = false;
		if (m_oHCNetSDK == null || mVoiceTalkHandle >= 0) {
			if (mCustomerTost != null) {
				mCustomerTost.show(R.string.two_way_audio_error, 0);
			}
			Log.d(TAG, "startVoiceCom order error");
			return result;
		}
    	mVoiceTalkHandle = m_oHCNetSDK.NET_DVR_StartVoiceCom_MR_V30(userID, voiceChan, CallBack);
    	if (-1 == mVoiceTalkHandle) {
    		int SDKError = m_oHCNetSDK.NET_DVR_GetLastError();
    		this.SetLastError(SDKError);
    		// SDK error 29 gets the occupied message; any other failure gets the generic one.
    		if (mCustomerTost != null && SDKError == 29) {
        		mCustomerTost.show(R.string.two_way_audio_occupied, 0);
			} else if(mCustomerTost != null){
				mCustomerTost.show(R.string.two_way_audio_error, 0);
			}
    		Log.e(TAG, "startVoiceCom failed! SDK error: " + SDKError );
    		return result;
    	}
    	result = true;
    	return result;
    }
    
    /**
     * Always returns true; the SDK stop result is ignored and the handle is cleared either way,
     * allowing a new start.
     */
    public boolean stopVoiceCom() {
		if (mVoiceTalkHandle >= 0) {
			m_oHCNetSDK.NET_DVR_StopVoiceCom(mVoiceTalkHandle);
			mVoiceTalkHandle = -1;
		}
        return true;
    }
    
    /**
     * Needs an open session from startVoiceCom; the buffer and size go to the SDK unchanged.
     */
    public boolean voiceComSendData(byte[] pSendBuf, int lBufSize){
    	boolean result = false;
		if (m_oHCNetSDK == null || -1 == mVoiceTalkHandle) {
			Log.d(TAG, "startVoiceCom order error");
			return result;
		}
    	if (!m_oHCNetSDK.NET_DVR_VoiceComSendData(mVoiceTalkHandle, pSendBuf, lBufSize)) {
    		int SDKError = m_oHCNetSDK.NET_DVR_GetLastError();
    		this.SetLastError(SDKError);
    		Log.d(TAG, "startVoiceCom failed! SDK error: " + SDKError );
    		return result;
    	}
    	result = true;
    	return result;
    }
    
    /**
     * The SDK fills audioCompress in place; the last-error field is not updated on failure.
     */
    public boolean getCurrentAudioCompress( int userID, NET_DVR_COMPRESSION_AUDIO audioCompress){
    	boolean result = false;
		if (m_oHCNetSDK == null) {
			return result;
		}
    	result = m_oHCNetSDK.NET_DVR_GetCurrentAudioCompress(userID, audioCompress);
    	return result;
    }
    
    private String checkDomainAddress(String sDomainName)
    	    throws UnknownHostException
    	{
    		if (null == sDomainName)
    		{
    			return null;
    		}

    		if (sDomainName.startsWith("http://"))
    		{
    			sDomainName = sDomainName.substring(7);
    		}

    		for (int j = 0; j < sDomainName.length(); j++) {
    			if ((sDomainName.charAt(j) == ':') || (sDomainName.charAt(j) == '\\') 
    					|| (sDomainName.charAt(j) == '/')) {
    				sDomainName = sDomainName.substring(0, j);
    				break;
    			}
    		}

    		// A literal IP resolves without a lookup; a name needs a DNS query, which blocks the
    		// calling thread.
    		InetAddress ip = InetAddress.getByName(sDomainName);

    		return ip.getHostAddress();
    	}
}
