/*
 * Collects a new device's name, address, port, login and channel count from a form, validates them
 * and saves the device. onCreate fetches the shared engines and global info from the application
 * object, fills default values and wires the registration-mode spinner. The spinner's selection
 * relabels the form and switches the address field between a device address and a DDNS address.
 * Choosing the save menu item runs getAllContext, then CheckDeviceParamLegal, then addDeviceInfo,
 * in that order, because each reads the fields the previous one set. On success the device is
 * stored in the database and the global device list, the DDNS address is persisted when it
 * changed, and the activity finishes with the device name as its result.
 */
package com.Ixmetia.i7_MVS.DeviceManage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.util.ArrayList;

import org.VelsaRix.Player.PlayerCluster;

public class AddDeviceActivity extends IVMSActivity
{
	//DEBUG
	private final String TAG = "AddADeviceActivity";
	
	private NetSDKEngine 	m_oNetSDKEngine 	= null;
	private PlayerCluster 	m_oPlaySDKEngine	= null;
	private DbEngine 		m_oDbEngine 		= null;
	private GlobalInfo 		m_oGlobalInfo		= null;
	private MyToast			m_oToast			= null;
	private DeviceInfo		m_oDeviceInfo		= null;
	/**
	 * Set in onPause so that only a resume after a pause hides the soft keyboard; the first
	 * onResume after creation leaves it alone.
	 */
	private boolean     m_bHideSofteKey        = false;
	
	private TextView		mDevNameTxt			= null;
	private TextView		mAddDevTex			= null;
	private EditText		mDevNameEdt			= null;
	private EditText		mAddDevEdt			= null;
	private EditText		mDevPortEdt			= null;
	private EditText		mUsrNameEdt			= null;
	private EditText		mPwdEdt				= null;
	private EditText		mChanNumEdt			= null;
	private Spinner			mRegModeSpn			= null;
	/**
	 * Trimmed text copied from the form by getAllContext. mDeviceAdd and mDNSAddress are kept
	 * across spinner changes so the address field can be refilled with whichever one the new mode
	 * uses.
	 */
	private String 			mDeviceName			= null;
	private String 			mDeviceAdd			= "";
	private String 			mDevicePort			= null;
	private String 			mDeviceLoginName	= null;
	private String 			mDeviceLoginPassword= null;
	private String 			mChannelNum			= null;
	private String			mDNSAddress			= "";
	/**
	 * Numeric values set as side effects of isValidDeviceChannels and isValidDevicePort;
	 * addDeviceInfo stores these parsed numbers, so validation must run before saving.
	 */
	private int 			m_iChannelNum		= 0;
	private int 			m_iDevecePort		= 0;
	/**
	 * 0 for IP address, 1 for domain, 2 for DDNS, set by the spinner listener and saved as the
	 * device's registration mode.
	 */
	private int 			m_iRegModeValue     = 0;
	private ArrayAdapter<String> m_RegModeAdapter		= null;
	/**
	 * Spinner labels in mode order; DEVICEADDR only gets its first two entries, and DDNS mode
	 * reuses the domain label.
	 */
	private String[]		DEVREGMODE			= new String[3];
	private String[]		DEVICEADDR			= new String[3];
	private static final int       MENU_SAVE             = Menu.FIRST + 1;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.adddevactivity);
        setTitle(getString(R.string.adddevice_title).toString());
        // Both setup steps must succeed before any view is touched; if either fails the activity
        // closes at once, so later code can rely on the engines, global info and toast being
        // non-null.
        if(!initActivity())
        {
        	finish();
        	return;
        }
        if(false == getGlobalObject())
        {
        	Log.e(TAG,"getDBObject is failed!");
        	finish();
        	return ;
        }
        // Registers this activity in the shared global info; onDestroy clears the reference again.
        m_oGlobalInfo.m_oAddDeviceActivity = this;   
        findViews();
        setInitContent();
        sppinerModifyView();
        // Loaded before setListener so that choosing DDNS mode can prefill the address field with
        // the saved DDNS address.
        mDNSAddress    = m_oGlobalInfo.m_oLocalCFGInfo.chReserve1;
        setListener();
       

	}
	@Override
    protected void onDestroy()
	{
		super.onDestroy();
		// The toast comes from the application object, so it is hidden here rather than left on
		// screen after the activity is gone.
		if(m_oToast != null && m_oToast.isShowing())
		{
			m_oToast.hide();
		}
		// m_oGlobalInfo can still be null when onCreate returned early because getGlobalObject
		// failed.
		if(m_oGlobalInfo != null)
		{
			m_oGlobalInfo.m_oAddDeviceActivity = null;
		}
    }
	@Override
    protected void onResume()
    {
        super.onResume();

        if(m_bHideSofteKey)
        {
        	InputMethodManager  imm=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(AddDeviceActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);            
        }
      
    }
	@Override
    protected void onPause()
    {
        super.onPause();
        m_bHideSofteKey  = true;
    }
	private boolean initActivity()
	{
		boolean bRet = true;
		 try
		 {
		        if(null != DEVREGMODE)
		        {
		          DEVREGMODE[0] 	= getString(R.string.ip).toString();
		          DEVREGMODE[1] 	= getString(R.string.domain).toString();
		          DEVREGMODE[2] 	= getString(R.string.DDNS).toString();	 
		        }
		        if(null != DEVICEADDR)
		        {
		          DEVICEADDR[0] = getString(R.string.ipaddr).toString();  //IpAddr
		          DEVICEADDR[1] = getString(R.string.domainaddr).toString();//Domain
		        }       
		 }
		 catch(Exception e)
		 {
			Log.e(TAG, "initActivity is Exception");
		    bRet = false;
		 }
		 return bRet;
	}
	private boolean getGlobalObject()
	{
		 boolean bRet = false;
		 // Pulls every shared engine from the application object; a null in any of them makes the
		 // method return false before m_oDeviceInfo is created.
		 GlobalObjectApp globalobject = (GlobalObjectApp)getApplicationContext();
		 m_oDbEngine      = globalobject.getDbEngine();
		 m_oNetSDKEngine  = globalobject.getNetSDKEngine();
		 m_oPlaySDKEngine = globalobject.getPlaySDKEngine();
		 m_oGlobalInfo    = globalobject.getHKGlobalInfo();
		 m_oToast         = globalobject.getMyToast();
		 if((null == m_oDbEngine) || (null == m_oNetSDKEngine) || (null == m_oPlaySDKEngine) || (null == m_oGlobalInfo) 
			 || (null == m_oToast))
		 {
			 return bRet;
		 }	
		 try
		 {
			m_oDeviceInfo = new DeviceInfo();
			bRet = true;
		 }
		 catch (Exception e) {
		 }
		 
		 return bRet;
	}
	private void findViews()
	{
		mAddDevTex  		= (TextView)findViewById(R.id.tex_DeviceAddr);
		mDevNameTxt 		= (TextView)findViewById(R.id.tex_DeviceName);
		mDevNameEdt    		= (EditText) findViewById(R.id.edt_DeviceName);
		mAddDevEdt     		= (EditText) findViewById(R.id.edt_DeviceAddr);
		mDevPortEdt    		= (EditText) findViewById(R.id.edt_DevicePort);
		mUsrNameEdt    		= (EditText) findViewById(R.id.edt_UserName);
		mPwdEdt        		= (EditText) findViewById(R.id.edt_Password);
		mChanNumEdt    		= (EditText) findViewById(R.id.edt_ChannelNum);
		mRegModeSpn    		= (Spinner)  findViewById(R.id.spinner_RegMode);
	}
	private void setInitContent()
	{
		if(null != mDevPortEdt)
		{
		   // Prefills the default port, login and channel count; the port is also stored in
		   // mDevicePort, which the spinner listener later overwrites per mode.
		   mDevicePort = "8000";
	       mDevPortEdt.setText(mDevicePort);
		}
		if(null != mUsrNameEdt)
			mUsrNameEdt.setText("admin");
		if(null != mPwdEdt)
		    mPwdEdt.setText("12345");
		if(null != mChanNumEdt)
		    mChanNumEdt.setText("16");
	}
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
	    menu.add(0, MENU_SAVE, 0, R.string.menu_save).setIcon(R.drawable.menu_save).setAlphabeticShortcut('M');
		return true;
	}
	private void sppinerModifyView()
	{
		// Copies the three mode labels from initActivity into a list so the adapter shows them in
		// index order, the order the listener's positions assume.
		ArrayList<String> alldevreg    = new ArrayList<String>();
		for(int i=0;i<DEVREGMODE.length;i++)
		{
			alldevreg.add(DEVREGMODE[i]);
		}
		m_RegModeAdapter   		= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,alldevreg);
												
		if(null == m_RegModeAdapter)
		{
			Log.e(TAG, "ArrayAdapter new null!");
			m_oToast.show(getString(R.string.new_null),2000);
		}
		else
		{
			m_RegModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mRegModeSpn.setAdapter(m_RegModeAdapter);
			mRegModeSpn.setPrompt(getString(R.string.regmode).toString());
		}
	}
	private void setListener()
	{	
		mRegModeSpn.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){  
	        @Override  
	        public void onItemSelected(AdapterView<?> parent, View v,  
	                int position, long id){  
	           Log.i(TAG, "onItemSelected,position:" + position);
	           // Position maps directly to the registration mode value. For 0 and 1 the address
	           // field is refilled from mDeviceAdd and the port reset to 8000. For 2 the name
	           // label switches to an alias label, the port becomes 80, and the field shows the
	           // saved DDNS address, or the default DDNS resource string when that is null or
	           // empty. Any port the user typed is replaced by the mode's default.
	           switch (position) {
			case 0:
				mDevNameTxt.setText(getString(R.string.Device_name));
				mAddDevTex.setText(DEVICEADDR[0]);//IpAddr
				m_iRegModeValue  = 0;//IpAddr
				mDevicePort      = "8000";
				mAddDevEdt.setText(mDeviceAdd);
				break;
			case 1:
				mDevNameTxt.setText(getString(R.string.Device_name));
				mAddDevTex.setText(DEVICEADDR[1]);//domain
				m_iRegModeValue  = 1;//domain
				mDevicePort      = "8000";
				mAddDevEdt.setText(mDeviceAdd);
				break;
			case 2:
				mDevNameTxt.setText(getString(R.string.Device_Alias));
				mAddDevTex.setText(DEVICEADDR[1]);//domain
				m_iRegModeValue  = 2;//DDNS
				mDevicePort = "80";
				if(mDNSAddress != null && !(mDNSAddress.equals("")))
				{
					mAddDevEdt.setText(mDNSAddress);
				}
			    else
			    {
				    mAddDevEdt.setText(getString(R.string.DefaultDDNSAddress).trim());
			    }
				break;
			default:
				break;
			}
	           // Runs for every position, including the default branch, so the port field always
	           // shows mDevicePort after a selection.
	           mDevPortEdt.setText(mDevicePort);
	       }  
	  
	        @Override  
	        public void onNothingSelected(AdapterView<?> arg0) {  
	        }  
	          
	    });
	}
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bRet = false;
		Intent intent=new Intent();
		switch (item.getItemId())
		{
		case MENU_SAVE:
			// Order matters: getAllContext reads the form, CheckDeviceParamLegal validates it and
			// fills the parsed port and channel count, and addDeviceInfo saves them. A failed
			// check or save breaks out with false and keeps the activity open so the user can
			// correct the input.
			getAllContext();
			if(false == CheckDeviceParamLegal())
			{
				Log.e(TAG,"DeviceInfo input illegal!");
				break;
			}
			if(false == addDeviceInfo())
			{
				Log.e(TAG,"addADeviceInHKDecAndDB input illegal!");
				break;
			}	
			// The DDNS address is written back to the local configuration only when the stored
			// value is null or differs from the current one. Because mDNSAddress starts as the
			// stored value, this happens only after the user edits the address in DDNS mode.
			boolean isNeedUpdate = false;
			boolean dnsChanged   = false;
			if((m_oGlobalInfo.m_oLocalCFGInfo.chReserve1 == null) && (mDNSAddress != null))
			{
				isNeedUpdate = true;
			}
			if((m_oGlobalInfo.m_oLocalCFGInfo.chReserve1 != null) && (mDNSAddress != null))
			{
				if(false == m_oGlobalInfo.m_oLocalCFGInfo.chReserve1.equals(mDNSAddress))
				{
					dnsChanged = true;
				}
			}
			if(isNeedUpdate || dnsChanged)
			{
				updateDDNS();
			}
			intent.putExtra("DeviceName", mDeviceName);
			// The caller receives result code 1 with the new device name in the DeviceName extra.
			this.setResult(1, intent);
			if(m_oToast.isShowing())
			{
				m_oToast.hide();
			}
			finish();
			// The save branch falls through here after finish, so a completed save returns true,
			// as does any other menu item.
			default:
			bRet = true;
			break;
		}
		
		return bRet;
	}
	private boolean updateDDNS()
	{
		// The in-memory configuration is updated before it is written through the database engine.
		m_oGlobalInfo.m_oLocalCFGInfo.chReserve1 = mDNSAddress;
		return m_oDbEngine.updateLocalCfgDDNS(m_oGlobalInfo.m_oLocalCFGInfo);
	}
	private boolean addDeviceInfo()
	{
	   boolean bRet = false;
       m_oDeviceInfo.chDeviceName 		= mDeviceName;
       m_oDeviceInfo.nRegMode			= m_iRegModeValue;
	   m_oDeviceInfo.chDeviceAddr   	= mDeviceAdd;
	   m_oDeviceInfo.nDevicePort 	    = m_iDevecePort;
	   m_oDeviceInfo.chDeviceLoginName 	= mDeviceLoginName;
	   m_oDeviceInfo.chDeviceLoginPwd 	= mDeviceLoginPassword;
	   m_oDeviceInfo.nChannelNum 		= m_iChannelNum;
	   m_oDeviceInfo.chDNSAddress		= mDNSAddress;
	   // A non-negative return is the new row id; a negative one means the add failed, and the
	   // error number is then read from the engine.
	   long lDeviceID = m_oDbEngine.AddADevice(m_oDeviceInfo);
	   Log.e(TAG, "lDeviceID: " + lDeviceID);
	   if(lDeviceID >= 0)
	   {
		  m_oDeviceInfo.lDeviceID = lDeviceID;
		  // Names and numbers all 64 channel slots, whatever channel count was entered. Slot 0
		  // becomes Camera1 with channel number 0 and slot 63 becomes Camera64 with number 63,
		  // each with stream type 1 and the new device id.
		  for(int i = 0;i < 64; i++)
		  {
		      m_oDeviceInfo.m_channelInfoArray[i].chChannelName = String.format("Camera%1$d", i+1);
		      m_oDeviceInfo.m_channelInfoArray[i].nChannelNo    = i; 
		      m_oDeviceInfo.m_channelInfoArray[i].nStreamType   = 1;
		      m_oDeviceInfo.m_channelInfoArray[i].lDeviceID     = lDeviceID;
		  }
		  // The device is already in the database at this point; if the global list is missing,
		  // only the in-memory add is skipped and the method reports failure.
		  if(null == m_oGlobalInfo.m_devInfoList)
		  {
			  m_oToast.show(getString(R.string.new_null),2000);
			  return bRet;
		  }
		  m_oGlobalInfo.m_devInfoList.add(m_oDeviceInfo);
		  bRet = true;
	   }
	   else
		{	
			int iErr = m_oDbEngine.GetErrorNum();
			Log.e(TAG, "AddDevice failed!ErroNum:" + iErr);
			// 7: device already exists
			if(7 == iErr)
			{
				m_oToast.show(getString(R.string.deviceexist_err),2000);
			}
			else
			{
			    m_oToast.show(getString(R.string.adddevice_failed), 2000);
			}
			
		}
		  
	   return bRet;
	}
	private void getAllContext()
	{
		 // In DDNS mode the address field holds the DDNS address, otherwise the device address, so
		 // each save takes only one of mDNSAddress and mDeviceAdd from the form. The password is
		 // the only field not trimmed, so leading or trailing spaces stay part of it.
		 mDeviceName       = mDevNameEdt.getText().toString().trim();
		 if(m_iRegModeValue == 2)
		 {
			 mDNSAddress       =mAddDevEdt.getText().toString().trim();
		 }
		 else
		 {	 
		     mDeviceAdd        = mAddDevEdt.getText().toString().trim();
		 }
		 mDevicePort       = mDevPortEdt.getText().toString().trim();
		 mDeviceLoginName  = mUsrNameEdt.getText().toString().trim();
		 mDeviceLoginPassword  = mPwdEdt.getText().toString();
		 mChannelNum       = mChanNumEdt.getText().toString().trim();	
	}
	private boolean CheckDeviceParamLegal()
	{
		boolean bRet = false;
		// Checks run in form order and stop at the first failure; each validator shows its own
		// toast, so this method only logs.
		if(false == isValidDeviceName(mDeviceName))
		{
			Log.e(TAG, "DeviceName is invalid");
			return bRet;
		}
		// DDNS mode validates the DDNS address instead of the device address.
		if(m_iRegModeValue != 2)
		{
			if(false == isValidDeviceAddr(mDeviceAdd))
			{
				Log.e(TAG, "DeviceIp is invalid");
				return bRet;
			}
		}
		else
		{
			if(false == isValidDNSAddress(mDNSAddress))
			{
				Log.e(TAG, "DNSAddress is invalid!");
				return bRet;
			}
		}	
		if(false == isValidDevicePort(mDevicePort))
		{
			Log.e(TAG, "DevicePort is invalid");
			return bRet;
		}
		
		if(false == isValidDeviceLoginName(mDeviceLoginName))
		{
			Log.e(TAG, "DeviceLoginName is invalid");
			return bRet;
		}
		if(false == isValidDeviceLoginPwd(mDeviceLoginPassword))
		{
			Log.e(TAG, "DeviceLoginPwd is invalid");
			return bRet;
		}
		if(false == isValidDeviceChannels(mChannelNum))
		{
			Log.e(TAG, "DeviceChannels is invalid");
			return bRet;
		}
		bRet = true;
		return bRet;
	}
	private boolean isValidDeviceName(String sDeviceName)
	{
		boolean bRet = false;
		if(sDeviceName.equals(""))
		{
			m_oToast.show(getString(R.string.devicename_null),2000);
			return bRet;
		}
		// Rejects a name containing any of eleven characters; for example, a name with a slash
		// fails here.
		if((-1 != sDeviceName.indexOf("*"))				//*
			|| (-1 != sDeviceName.indexOf("?"))			//?
			|| (-1 != sDeviceName.indexOf(":"))			//:
			|| (-1 != sDeviceName.indexOf("<"))			//<
			|| (-1 != sDeviceName.indexOf(">"))			//>
			|| (-1 != sDeviceName.indexOf("|"))			//|
			|| (-1 != sDeviceName.indexOf("/"))			///
			|| (-1 != sDeviceName.indexOf("\\"))		//\
			|| (-1 != sDeviceName.indexOf("\""))		//"
			|| (-1 != sDeviceName.indexOf("'"))			//'
			|| (-1 != sDeviceName.indexOf("%"))			//%
			)
		{
			m_oToast.show(getString(R.string.devicename_illegal),2000);
			return bRet;
		}
		if(sDeviceName.length() > 32)
		{
			Log.e(TAG, "The device name length is longer than 32 !");
			m_oToast.show(getString(R.string.devicename_longer),2000);
			return bRet;
		}
		 // The duplicate check is an exact, case-sensitive match against every device already in
		 // the global list, so Cam1 and cam1 can both exist.
		 for (int i=0;i<m_oGlobalInfo.m_devInfoList.size();i++) 
		 {
			 if(sDeviceName.equals(m_oGlobalInfo.m_devInfoList.get(i).chDeviceName))
			 {
				 Log.e(TAG, "The device name hava exist!");
				 m_oToast.show(getString(R.string.devicename_exist),2000);
				 return bRet;
			 }
		 }
		 bRet = true;
		return bRet;
	}
	private boolean isValidDeviceAddr(String sDeviceAddr)
	{
		boolean bRet = false;
		int iCount 				= 0;
		String tem				= "";
		if(sDeviceAddr.equals(""))
		{
			m_oToast.show(getString(R.string.deviceaddr_null),2000);
			return bRet;
		}
		int iDeviceAddrLength = sDeviceAddr.length();
		// Modes 0 and 2 take the IP path, though mode 2 never reaches this method from
		// CheckDeviceParamLegal; mode 1 only limits a domain to 128 characters.
		if(1 != m_iRegModeValue){	
		for(int i = 0;i<iDeviceAddrLength; i++)
		{
			// The first pass allows only digits and dots; after it, the address may not begin or
			// end with a dot or exceed 15 characters, the length of 255.255.255.255.
			if(((sDeviceAddr.charAt(i))>='0' && (sDeviceAddr.charAt(i)<='9')) == false  && sDeviceAddr.charAt(i)!='.')
			{
				m_oToast.show(getString(R.string.deviceip_illegal),2000);
				return bRet;
			}
		}

        if(sDeviceAddr.charAt(0)=='.' || sDeviceAddr.charAt(sDeviceAddr.length()-1)=='.'||sDeviceAddr.length() > 15)
        {
			m_oToast.show(getString(R.string.deviceip_illegal),2000);
			return bRet;
		}
        boolean bIp = true;
        for(int i=0;i<sDeviceAddr.length();i++)
        {
        	if(sDeviceAddr.charAt(i)=='.')
        	{
        		Log.e(TAG, "TEM:" + tem + "size:" +tem.length());
        		iCount++;
        		// an empty octet (two dots in a row) is invalid
        		if(tem.length()==0||tem.length()>3||Integer.parseInt(tem) > 255)
	        	{
	        		bIp = false;
	        		break;
	        	}
        		tem = "";
        		continue;
        	}
        	if(sDeviceAddr.charAt(i)<'0'||sDeviceAddr.charAt(i)>'9')
        	{
        		bIp = false;
        		break;
        	}
        	tem = tem + String.valueOf(sDeviceAddr.charAt(i));
        	
        }
        	 if(iCount!=3)
        	 {
        		 bIp = false;
        	 }
        	 else
        	 {
        		 if(tem.length()>3||Integer.parseInt(tem) > 255)
        		 {
        			 bIp = false;
        		 }
        	 }
        if(!bIp)
        {
        	m_oToast.show(getString(R.string.deviceip_illegal),2000);
        	return bRet;
        }
		}
		else
		{
			if(iDeviceAddrLength > 128)
			{
				m_oToast.show(getString(R.string.devicedomain_illegal),2000);
				return bRet;
			}		
		}
		bRet = true;
		return bRet;
	}
	private boolean isValidDNSAddress(String sDNSAddress)
	{
		boolean bRet = false;
		// A null or empty address and one over 128 characters get different toasts; unlike the
		// other validators, this one does not return early but falls through to the single return.
		if(null == sDNSAddress || sDNSAddress.equals(""))
		{
			m_oToast.show(getString(R.string.DDNSAddressNull), 2000);
			
		}
		else
		{
			if( sDNSAddress.length() > 128)
			{
				m_oToast.show(getString(R.string.DDNSAddressIllegal), 2000);
				
			}
			else
			{
				bRet = true;
			}
		}
		return bRet;
	}
	private boolean isValidDevicePort(String sDevicePort)
	{
		boolean bRet = false;
		if(sDevicePort.equals(""))
		{
			m_oToast.show(getString(R.string.deviceport_null),2000);
			return bRet;
		}
		// Valid ports are 1 to 65535; digits too many for an int are out of range too. The parsed
		// value is kept in m_iDevecePort for saving.
		try
		{
			m_iDevecePort = Integer.valueOf(sDevicePort);
		}
		catch (NumberFormatException e)
		{
			m_iDevecePort = -1;
		}
		// A value such as 0 or 70000 fails here, as does any text that does not parse, such as
		// abc, since the catch sets -1.
		if(m_iDevecePort<1  || m_iDevecePort>65535)
		{
			m_oToast.show(getString(R.string.deviceport_illegal),2000);
			return bRet;
		}
		bRet = true;
		return bRet;
	}
	private boolean isValidDeviceLoginName(String sDeviceLoginName)
	{
		boolean bRet = false;
		if(sDeviceLoginName.equals(""))
		{
			m_oToast.show(getString(R.string.deviceloginname_null),2000);
			return bRet;
		}
		// The same eleven forbidden characters and 32-character limit as device names, but with no
		// uniqueness check.
		if((-1 != sDeviceLoginName.indexOf("*"))				//*
				|| (-1 != sDeviceLoginName.indexOf("?"))			//?
				|| (-1 != sDeviceLoginName.indexOf(":"))			//:
				|| (-1 != sDeviceLoginName.indexOf("<"))			//<
				|| (-1 != sDeviceLoginName.indexOf(">"))			//>
				|| (-1 != sDeviceLoginName.indexOf("|"))			//|
				|| (-1 != sDeviceLoginName.indexOf("/"))			///
				|| (-1 != sDeviceLoginName.indexOf("\\"))		//\
				|| (-1 != sDeviceLoginName.indexOf("\""))		//"
				|| (-1 != sDeviceLoginName.indexOf("'"))			//'
				|| (-1 != sDeviceLoginName.indexOf("%"))			//%
		   )
		{
			m_oToast.show(getString(R.string.deviceloginname_illegal),2000);
			return bRet;
		}
		if(sDeviceLoginName.length() > 32)
		{
			m_oToast.show(getString(R.string.deviceloginname_longer),2000);
			return bRet;
		}
		bRet = true;
		return bRet;
	}
	private boolean isValidDeviceLoginPwd(String sDeviceLoginPwd)
	{
		boolean bRet = false;
		if(sDeviceLoginPwd.equals(""))
		{
			m_oToast.show(getString(R.string.deviceloginpwd_null),2000);
			return bRet;
		}
		
		if((-1 != sDeviceLoginPwd.indexOf("*"))					//*
				|| (-1 != sDeviceLoginPwd.indexOf("?"))			//?
				|| (-1 != sDeviceLoginPwd.indexOf(":"))			//:
				|| (-1 != sDeviceLoginPwd.indexOf("<"))			//<
				|| (-1 != sDeviceLoginPwd.indexOf(">"))			//>
				|| (-1 != sDeviceLoginPwd.indexOf("|"))			//|
				|| (-1 != sDeviceLoginPwd.indexOf("/"))			///
				|| (-1 != sDeviceLoginPwd.indexOf("\\"))		//\
				|| (-1 != sDeviceLoginPwd.indexOf("\""))		//"
				|| (-1 != sDeviceLoginPwd.indexOf("'"))			//'
				|| (-1 != sDeviceLoginPwd.indexOf("%"))			//%
		   )
		{
			m_oToast.show(getString(R.string.deviceloginpwd_illegal),2000);
			return bRet;
		}
		// Empty passwords were already rejected above, so only the 32-character cap can fail here.
		if(sDeviceLoginPwd.length() < 1 || sDeviceLoginPwd.length() > 32)
		{
			m_oToast.show(getString(R.string.deviceloginpwd_longer),2000);
			return bRet;
		}
		bRet = true;
		return bRet;
	}
	private boolean isValidDeviceChannels(String sChannelNum)
	{
		boolean bRet = false;
		if(sChannelNum.equals(""))
		{
			m_oToast.show(getString(R.string.devicechannelnum_null),2000);
			return bRet;
		}
		try
		{
			m_iChannelNum = Integer.valueOf(sChannelNum);
		}
		catch (NumberFormatException e)
		{
			m_iChannelNum = 0; // too many digits for an int: out of range
		}
		// Accepts 1 to 64, the same count as the channel slots filled in addDeviceInfo; the
		// prefilled 16 passes, while 0 or 65 fail.
		if(m_iChannelNum<1 || m_iChannelNum>64)
		{
			m_oToast.show(getString(R.string.devicechannelnum_illegal),2000);
			return bRet;
		}
		bRet = true;
		return bRet;
	}
}
