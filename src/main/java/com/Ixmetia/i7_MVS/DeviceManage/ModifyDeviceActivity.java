/*
 * Edits one stored device: the activity loads the entry chosen by the "position" extra from the
 * shared device list into a form, checks the edited fields on Save, and writes them to the
 * database and to the in-memory lists. onCreate runs its steps in a fixed order: read the index,
 * bind the views, load the labels, fetch the shared engines from the application object, fill the
 * form, then build the registration-mode spinner and its listener. The spinner selection sets
 * m_iRegModeValue, which decides whether the address is checked as an IPv4 address, a domain or a
 * DDNS address. Saving runs checkDeviceParamLegal to fill the m*Str fields and then
 * updateDeviceInfo. When the connection settings change, updateDeviceInfo also logs the device
 * out, resets channel names and drops the device's group items and bookmarks.
 */
package com.Ixmetia.i7_MVS.DeviceManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.ChannelInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkInfo;

import java.util.ArrayList;

import org.VelsaRix.Player.PlayerCluster;

public class ModifyDeviceActivity extends IVMSActivity
{
	private final String TAG = "ModifyADeviceActivity";
	
	/**
	 * Copied from the stored entry in setContent. It identifies the device in every logout,
	 * database, group-item and bookmark call made on save.
	 */
	private long m_lDeviceID = -1;
	/**
	 * Index into m_oGlobalInfo.m_devInfoList taken from the "position" extra. Every read and write
	 * of the stored entry goes through it, so the list must keep the same order while this screen
	 * is open.
	 */
	private int m_iDeviceIndex = -1;

	private NetSDKEngine m_oNetSDKEngine = null;
	private PlayerCluster m_oPlaySDKEngine = null;
	private DbEngine m_oDbEngine = null;
	private GlobalInfo m_oGlobalInfo = null;
	private MyToast m_oToast = null;
	
	private DeviceInfo m_oDeviceInfo = null;
	
	private TextView mDevNameTxt = null;// device name
	private TextView mDeviceAddTex = null;// device ip
	private EditText mDevNameEdt = null; // device name 
	private EditText mDevAddEdt = null; // device ip
	private EditText mDevPortEdt = null;// port
	private EditText mDevUsrNameEdt = null; // userName
	private EditText mDevPwdEdt = null; // password
	private EditText mChaNumEdt = null; // channel number
	private Spinner mRegModeSpin = null; // regMode
	
	/**
	 * The m*Str fields hold the form values as they were last validated. Each one is set by its
	 * own isValid* method during checkDeviceParamLegal and read by updateDeviceInfo.
	 */
	private String mDeviceNameStr = null;
	private String mDeviceAddrStr = "";
	private String mDevicePortStr = null;
	private String mDeviceLoginNameStr = null;
	private String mDeviceLoginPasswordStr = null;
	private String mChannelNumStr = null;
	private String mDNSAddressStr = "";
	/**
	 * Parsed port, or -1 when the text is not a valid int. It is used only for the range check in
	 * isValidDevicePort.
	 */
	private int m_iDevecePort = 0;
	/**
	 * Registration mode: 0 for IP, 1 for domain, 2 for DDNS, matching both nRegMode and the
	 * spinner position. It is set only by the spinner's selection listener and is -1 until that
	 * listener runs.
	 */
	private int m_iRegModeValue = -1;
	
	private ArrayList<String> m_allRegMode = null;
	private ArrayAdapter<String> m_RegModeAdapter = null;
	
	private boolean m_bHideSofteKey = false;

	/**
	 * The order of these labels must follow nRegMode, because spnModifyView selects the spinner
	 * position equal to the stored mode.
	 */
	private String[] DEVREGMODE = new String[3];
    private String[] DEVICEADDR = new String[3];

	private static final int MENU_SAVE = Menu.FIRST+1; 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddevactivity);
		setTitle(getString(R.string.devinfomody_title).toString());
		// The index must be read before setContent and spnModifyView, since both look up the
		// stored entry with it.
		getDeviceIndex();
		findViews();
		
		// Each failing step finishes the activity, and the later steps are skipped.
		if(!initActivity())
		{
			finish();
		}
		else if(!getGlobalObject())
		{
			Log.e(TAG, "getGlobalObject is failed!");
			finish();
		}
		else
		{
			// Registers this screen in the shared GlobalInfo for as long as it is alive; onDestroy
			// clears the reference again.
			m_oGlobalInfo.m_oModDevActivity = this;
			if(!setContent())
			{
				Log.e(TAG, "setContentInEditText is failed!");
				Toast.makeText(this, getString(R.string.getDeviceInfo_failed), Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				// The spinner is built only after setContent has checked the index, because
				// spnModifyView reads the stored nRegMode with that same index.
				spnModifyView();
				setListener();
			}
		}	
	}


	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The toast object is shared across the app, so a message from this screen is hidden here
		// instead of staying on screen after the activity closes.
		if(m_oToast.isShowing())
		{
			m_oToast.hide();
		}
		m_oGlobalInfo.m_oModDevActivity = null;
	}

	/**
	 * If loading any label string throws, this returns false and onCreate finishes the activity.
	 * Only the first two DEVICEADDR entries are filled.
	 */
	private boolean initActivity()
	{
		boolean bRet = true;
		
		try 
		{
			if(DEVREGMODE != null)
			{
				DEVREGMODE[0] = getString(R.string.ip).toString();
				DEVREGMODE[1] = getString(R.string.domain).toString();
				DEVREGMODE[2] = getString(R.string.DDNS).toString();
			}
			if(DEVICEADDR != null)
			{
				DEVICEADDR[0] = getString(R.string.ipaddr).toString();
				DEVICEADDR[1] = getString(R.string.domainaddr).toString();
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "initActivity is Exception");
			bRet = false;
		}  
		return bRet;
	}
	
	/**
	 * The application context is cast to GlobalObjectApp to reach the shared engines. All five
	 * objects must be non-null for this to return true. m_oDeviceInfo, created here, is the
	 * working record that updateDeviceInfo fills and passes to the database.
	 */
	private boolean getGlobalObject()
	{
		boolean bRet = false;
		
		GlobalObjectApp globalobject = (GlobalObjectApp)getApplicationContext();
		m_oDbEngine = globalobject.getDbEngine();
		m_oNetSDKEngine = globalobject.getNetSDKEngine();
		m_oPlaySDKEngine = globalobject.getPlaySDKEngine();
		m_oGlobalInfo = globalobject.getHKGlobalInfo();
		m_oToast = globalobject.getMyToast();
		
		if(m_oDbEngine == null || m_oNetSDKEngine == null || m_oPlaySDKEngine == null || m_oGlobalInfo == null || m_oToast == null)
		{
			bRet = false;
		}
		else
		{
			try 
			{
				m_oDeviceInfo = new DeviceInfo();
				bRet = true;
			} 
			catch (Exception e) 
			{
				bRet = false;
			}
		}
		return bRet;
	}
	
	private void getDeviceIndex()
	{
		// Bundle.getInt returns 0 when the key is absent, so a missing extra selects the first
		// device.
		m_iDeviceIndex = getIntent().getExtras().getInt("position");
	}
	
	private void findViews()
	{
		mDevNameTxt = (TextView) findViewById(R.id.tex_DeviceName);
		mDeviceAddTex = (TextView) findViewById(R.id.tex_DeviceAddr);
		mDevNameEdt = (EditText) findViewById(R.id.edt_DeviceName);
		mDevAddEdt = (EditText) findViewById(R.id.edt_DeviceAddr);
		mDevPortEdt = (EditText) findViewById(R.id.edt_DevicePort);
		mDevUsrNameEdt = (EditText) findViewById(R.id.edt_UserName);
		mDevPwdEdt = (EditText) findViewById(R.id.edt_Password);
		mChaNumEdt = (EditText) findViewById(R.id.edt_ChannelNum);
		mRegModeSpin = (Spinner) findViewById(R.id.spinner_RegMode);
	}
	
	/**
	 * Fills the form from the stored entry and places each cursor at the end of its text. It
	 * returns false when the index is past the end of the list or is 100 or more, and onCreate
	 * then finishes the activity.
	 */
	private boolean setContent()
	{
		boolean bRet = true;
		if(m_iDeviceIndex >= m_oGlobalInfo.m_devInfoList.size() || m_iDeviceIndex >= 100)
		{	
			bRet = false;
		}
		else
		{
			mDevNameEdt.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceName);
			mDevNameEdt.setSelection(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceName.length());
			
			mDevPortEdt.setText(String.valueOf(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nDevicePort));
			mDevPortEdt.setSelection(String.valueOf(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nDevicePort).length());
			
			mDevUsrNameEdt.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginName);
			mDevUsrNameEdt.setSelection(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginName.length());
			mDevPwdEdt.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginPwd);
			mDevPwdEdt.setSelection(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginPwd.length());
			
			mChaNumEdt.setText(String.valueOf(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nChannelNum));
			mChaNumEdt.setSelection(String.valueOf(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nChannelNum).length());
			// A DDNS entry (mode 2) shows its DNS address in the address field and the alias label
			// in place of the name label. The other modes show chDeviceAddr.
			if(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nRegMode == 2)
			{
				mDevNameTxt.setText(getString(R.string.Device_Alias));
				mDevAddEdt.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress);
				mDevAddEdt.setSelection(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress.length());
			}
			else
			{
				mDevNameTxt.setText(getString(R.string.Device_name));
				mDevAddEdt.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr);
				mDevAddEdt.setSelection(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr.length());
			}
			// These values are kept so that fields the user does not validate on save still carry
			// their stored values into updateDeviceInfo.
			m_lDeviceID = m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).lDeviceID;
			mDeviceAddrStr = m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr;
			mDNSAddressStr = m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress;
		}
        return bRet;
	}
	/**
	 * Fills the spinner with the three DEVREGMODE labels and selects the stored mode.
	 */
	private void spnModifyView() {
		m_allRegMode = new ArrayList<String>();
		if(m_allRegMode == null)
		{
			Log.e(TAG, "ArrayList new null!");
	    	m_oToast.show(getString(R.string.new_null), 2000);
		}
		else
		{
			for (int i= 0; i < DEVREGMODE.length; i++ )
			{
				m_allRegMode.add(DEVREGMODE[i]);
			}
			
			m_RegModeAdapter =  new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_allRegMode);
			if(m_RegModeAdapter == null)
			{
				Log.e(TAG, "ArrayAdapter new null!");
		    	m_oToast.show(getString(R.string.new_null), 2000);
			}
			else
			{
		        m_RegModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        mRegModeSpin.setAdapter(m_RegModeAdapter);
		        int regMode = m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nRegMode;
		        // The stored mode is used directly as the spinner position. For example, nRegMode
		        // 2 selects the third label, DDNS.
		        mRegModeSpin.setSelection(regMode);
		        
		        mRegModeSpin.setPrompt(getString(R.string.regmode).toString());//设备注册方式
			}
	        
		}
    }
	
	private void setListener()
	{
		if(mRegModeSpin != null)
		{
			// Each selection records the mode in m_iRegModeValue and relabels the form. It also
			// reloads the address and port fields from the stored entry, so text typed into those
			// fields is replaced whenever a mode is selected.
			mRegModeSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView parent, View v,
						int position, long id) 
				{
					Log.i(TAG, "onItemSelected,position:" + position);
					switch(position)
					{
						case 0:// ip
							mDeviceAddTex.setText(DEVICEADDR[0]);
							m_iRegModeValue = 0;
							mDevNameTxt.setText(getString(R.string.Device_name));
							mDevAddEdt.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr);
							break;
						case 1:
							// Domain mode uses the second address label and the stored
							// chDeviceAddr, the same as IP mode.
							mDeviceAddTex.setText(DEVICEADDR[1]);
							m_iRegModeValue = 1;
							mDevAddEdt.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr);
							mDevNameTxt.setText(getString(R.string.Device_name));
							break;
						case 2:// DDNS
							mDeviceAddTex.setText(DEVICEADDR[1]);
							m_iRegModeValue = 2;
							mDevNameTxt.setText(getString(R.string.Device_Alias));
							// When the entry has no stored DNS address, the trimmed default DDNS
							// address from resources is shown instead.
							if(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress == null || m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress.equals(""))
							{
								mDevAddEdt.setText(getString(R.string.DefaultDDNSAddress).trim());
							}
							else
							{
								mDevAddEdt.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress);
							}
							break;
						default:
							break;
					}
					// The port is reset to the stored value for every position, including unknown
					// ones.
					mDevPortEdt.setText(""+m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nDevicePort);
				}

				@Override
				public void onNothingSelected(AdapterView arg0) 
				{
					Log.i(TAG, "onNothingSelected");
				}
			});
		}
		
	}
	
	/* Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	super.onCreateOptionsMenu(menu);
        // Adds the single Save item; its id is MENU_SAVE, which onOptionsItemSelected matches.
        menu.add(0, MENU_SAVE, 0, R.string.menu_save)
        				.setIcon(R.drawable.menu_save)
        				.setAlphabeticShortcut('M');

        return true;
    }
    
    /* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// bRet stays false when validation or the update fails. The screen then stays open with
    	// the form as typed, and the failing check has already shown its own toast.
    	boolean bRet = false;
    	Intent intent = new Intent();
        switch (item.getItemId()) 
        {
        case MENU_SAVE:
        	if(!checkDeviceParamLegal())
        	{
        		Log.e(TAG, "DeviceInfo input illegal!");
        	}
        	else if(!updateDeviceInfo())
        	{
        		Log.e(TAG, "UpdateHKDecAndDb is failed!");
        	}
        	else
    		{
        		// The caller gets the new device name under "ModyDevName" together with RESULT_OK.
        		intent.putExtra("ModyDevName", mDeviceNameStr);
				this.setResult(Activity.RESULT_OK, intent);
				if(m_oToast.isShowing())
				{
					m_oToast.hide();
				}
				finish();
				bRet = true;
    		}	
        	break;
        default:
        	bRet = true;
        	break;
        }
        return bRet;
    }
    
    /**
     * Runs only after checkDeviceParamLegal() has filled the m*Str fields from the form, so the
     * parseInt calls here see digits already range-checked. In DDNS mode mDeviceAddrStr keeps the
     * stored address set in setContent, and outside DDNS mode mDNSAddressStr keeps the stored DNS
     * address, because each validator sets only its own field.
     */
    private boolean updateDeviceInfo()
	{
		boolean bRet = false;
		boolean bNewDevice = false;
		
		// lDeviceID comes from the stored entry, so the database row is updated in place and no
		// new row is added.
		m_oDeviceInfo.lDeviceID = m_lDeviceID;
		m_oDeviceInfo.chDeviceName = mDeviceNameStr;
		m_oDeviceInfo.nRegMode = m_iRegModeValue;
		m_oDeviceInfo.chDeviceAddr = mDeviceAddrStr;
		m_oDeviceInfo.nDevicePort = Integer.parseInt(mDevicePortStr);
		m_oDeviceInfo.chDeviceLoginName = mDeviceLoginNameStr;
		m_oDeviceInfo.chDeviceLoginPwd = mDeviceLoginPasswordStr;
		m_oDeviceInfo.nChannelNum = Integer.parseInt(mChannelNumStr);
		m_oDeviceInfo.chDNSAddress = mDNSAddressStr;
		
		// When every field equals the stored entry, the method returns true without any database
		// write or logout. DNS addresses are compared with TextUtils.equals because either one may
		// be null.
		if(m_oDeviceInfo.chDeviceName.equals(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceName)
				&& m_oDeviceInfo.nRegMode == m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nRegMode
				&& m_oDeviceInfo.chDeviceAddr.equals(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr)
				&& m_oDeviceInfo.nDevicePort == m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nDevicePort
				&& m_oDeviceInfo.chDeviceLoginName.equals(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginName)
				&& m_oDeviceInfo.chDeviceLoginPwd.equals(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginPwd)
				&& m_oDeviceInfo.nChannelNum == m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nChannelNum
				&& TextUtils.equals(m_oDeviceInfo.chDNSAddress, m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress))
		{
			Log.d(TAG, "There is no any modify!");
			bRet = true;
		}
		else
		{
			// bNewDevice marks a change of connection target: mode, address, port or DNS address.
			// A change to the name, credentials or channel count alone leaves it false.
			if(m_oDeviceInfo.nRegMode != m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nRegMode
					|| !m_oDeviceInfo.chDeviceAddr.equals(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr)
					|| m_oDeviceInfo.nDevicePort != m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nDevicePort
					|| !TextUtils.equals(m_oDeviceInfo.chDNSAddress, m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress))
			{
				bNewDevice = true;
			}

			// The logout condition is the bNewDevice test plus the login name and password. For
			// example, a change to the password alone logs the device out but keeps its channel
			// names, group items and bookmarks.
			if(m_oDeviceInfo.nRegMode != m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nRegMode
					|| !m_oDeviceInfo.chDeviceAddr.equals(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr)
					|| m_oDeviceInfo.nDevicePort != m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nDevicePort
					|| !m_oDeviceInfo.chDeviceLoginName.equals(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginName)
					|| !m_oDeviceInfo.chDeviceLoginPwd.equals(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginPwd)
					|| !TextUtils.equals(m_oDeviceInfo.chDNSAddress, m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress))
			{
				// 此处也说明了原注册方式、原地址、原端口和原用户名或密码至少有一个被修改
				m_oNetSDKEngine.LogoutDevice(m_lDeviceID);
				// The alarm flag is cleared in both the stored entry and the record about to be
				// written, so the database and memory agree.
				m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).isAlarmOpen = 0;
				m_oDeviceInfo.isAlarmOpen = 0;
			}		
			
			// On failure bRet stays false and the in-memory lists are left unchanged. Database
			// error 7 is shown as a duplicate-device message, and any other error as a general
			// modify failure.
			if(m_oDbEngine.ModifyADevice(m_oDeviceInfo) == false)
			{
    			int iErr = m_oDbEngine.GetErrorNum();
    			Log.e(TAG, "ModifyADevice is failed!ErrNum:"+iErr);
    			if(iErr == 7)
    			{
    				m_oToast.show(getString(R.string.deviceexist_err), 2000);
    			}
    			else
    			{
    				m_oToast.show(getString(R.string.devicemodify_failed), 2000);
    			}
			}
    		else
    		{
    			// The size is taken before any group items are removed; the loops below use it as
    			// a repeat count.
    			int iMyGroupNum = m_oGlobalInfo.m_groupItemInfoList.size();
    			try
    			{
    				// After a change of connection target, the device's group items are removed
    				// from the database, its channel names are reset, and all its bookmarks are
    				// dropped.
    				if(bNewDevice)
    				{
    					for(int i = 0; i < iMyGroupNum; i++)
        				{
        					if(m_lDeviceID == m_oGlobalInfo.m_groupItemInfoList.get(i).lDeviceID)
        					{
        						int iChannNo = m_oGlobalInfo.m_groupItemInfoList.get(i).iChannelNo;
        						
        						m_oDbEngine.DeleteAGroupItem(m_lDeviceID, iChannNo);
        						
        					}
        				}
    					
        				// All 64 channel slots are processed whatever the channel count, so
        				// m_channelInfoArray must have at least 64 entries. Names are 1-based: j =
        				// 0 gives "Camera1". Only names that differ are written, and each
        				// successful write is mirrored in memory.
        				for (int j = 0; j < 64; j++)
    					{
    						String sChanName = String.format("Camera%1$d", j+1);
    						Log.i(TAG, "sChanName:"+sChanName);
    						if(!m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).m_channelInfoArray[j].chChannelName.equals(sChanName))
    						{							
    							ChannelInfo oChannelInfo = new ChannelInfo();
    							oChannelInfo.lDeviceID = m_lDeviceID;
    							oChannelInfo.chChannelName = sChanName;
    							oChannelInfo.nChannelNo = j;
    							if(!m_oDbEngine.ModifyAChannel(m_lDeviceID, oChannelInfo))
    							{
    								Log.e(TAG, "ModifyAChannel is failed!ErrNo:"+m_oDbEngine.GetErrorNum());
    					        	m_oToast.show(getString(R.string.modifychan_failed) + m_oDbEngine.GetErrorNum(), 2000);
    					        	return false;
    							}
    							else
    							{
    								m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).m_channelInfoArray[j].chChannelName = sChanName;
    							}
    						}
    					}
    				    // Removes every bookmark item of this device, in the database and in
    				    // memory.
    				    if (!updateDBBookmark((int)m_lDeviceID))
    				    {
    				    	return false;
    				    }
    				}
    				
    				if(bNewDevice)
    				{
    					// Each outer pass removes the first matching group item and then stops.
    					// Matches cannot outnumber the original size, so all of them are removed.
    					// For example, with 5 items of which 2 match, the first two passes remove
    					// them and the other passes find nothing.
    					for(int i = 0; i < iMyGroupNum; i++)
        				{
        					for(int j = 0; j < m_oGlobalInfo.m_groupItemInfoList.size(); j++)
        					{
        						if(m_lDeviceID == m_oGlobalInfo.m_groupItemInfoList.get(j).lDeviceID)
        	    				{
        	    					m_oGlobalInfo.m_groupItemInfoList.remove(j);
        	    					Log.i(TAG, "DELETE GROUP! j:" + j);
        	    					break;
        	    				}
        					}
        				}
    				}
    				else
    				{
    					// When the connection target is unchanged, the device's group items are
    					// kept and refreshed with the new name, mode, address, port, credentials
    					// and channel count.
    					for(int j = 0; j < iMyGroupNum; j++)
    					{
    						if(m_lDeviceID == m_oGlobalInfo.m_groupItemInfoList.get(j).lDeviceID)
    	    				{
    	    					m_oGlobalInfo.m_groupItemInfoList.get(j).sDeviceName = mDeviceNameStr;
    	    					m_oGlobalInfo.m_groupItemInfoList.get(j).iRegMode = m_iRegModeValue;
    	    					m_oGlobalInfo.m_groupItemInfoList.get(j).sDeviceAddr = mDeviceAddrStr;
    	    					m_oGlobalInfo.m_groupItemInfoList.get(j).iDevicePort = Integer.parseInt(mDevicePortStr);
    	    					m_oGlobalInfo.m_groupItemInfoList.get(j).sDeviceLoginName = mDeviceLoginNameStr;
    	    					m_oGlobalInfo.m_groupItemInfoList.get(j).sDeviceLoginPwd = mDeviceLoginPasswordStr;
    	    					m_oGlobalInfo.m_groupItemInfoList.get(j).iChannelNum = Integer.parseInt(mChannelNumStr);
    	    				}
    					}
    					Log.i(TAG, "Update my group information BBBBBB!!!");
    				}
    				
    				// The old count is read before the stored entry is overwritten further down.
    				int iOldChanNum = m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nChannelNum;
    				int iNewChanNum = m_oDeviceInfo.nChannelNum;
    				if(!bNewDevice)
    				{
    					// When the channel count shrinks, group items whose 0-based channel number
    					// is at or above the new count are removed from the database and from
    					// memory, one per outer pass. For example, going from 8 to 4 removes
    					// channels 4 through 7.
    					if(iNewChanNum < iOldChanNum)
        				{
        					for(int i = 0; i < iMyGroupNum; i++)
        					{
        						for(int k = 0; k < m_oGlobalInfo.m_groupItemInfoList.size(); k++)
        						{
        							if(m_lDeviceID == m_oGlobalInfo.m_groupItemInfoList.get(k).lDeviceID && 
        			    					m_oDeviceInfo.nChannelNum <= m_oGlobalInfo.m_groupItemInfoList.get(k).iChannelNo)
        			    				{
        			    					m_oDbEngine.DeleteAGroupItem(m_lDeviceID, m_oGlobalInfo.m_groupItemInfoList.get(k).iChannelNo);
        			    					m_oGlobalInfo.m_groupItemInfoList.remove(k);
        			    					break;
        			    				}
        						}				
        					}
        				}
        				// Channels that are no longer in use get their default names back. For
        				// example, going from 8 to 4 resets slots 4 to 7 to "Camera5" through
        				// "Camera8".
        				for (int j = iNewChanNum; j < iOldChanNum; j++)
        				{	
        					String sChanName = String.format("Camera%1$d", j+1);
        					if(!m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).m_channelInfoArray[j].chChannelName.equals(sChanName))
        					{							
        						ChannelInfo oChannelInfo = new ChannelInfo();
        						if(oChannelInfo == null)
        						{
        							m_oToast.show(getString(R.string.new_null), 2000);
        							return false;
        						}
        						else
        						{
            						oChannelInfo.lDeviceID = m_lDeviceID;
            						oChannelInfo.chChannelName = sChanName;
            						oChannelInfo.nChannelNo = j;
            						if(!m_oDbEngine.ModifyAChannel(m_lDeviceID, oChannelInfo))
                					{
                						Log.e(TAG, "ModifyAChannel is failed!ErrNo:"+m_oDbEngine.GetErrorNum());
                			        	m_oToast.show(getString(R.string.modifychan_failed) + m_oDbEngine.GetErrorNum(), 2000);
                			        	return false;
                					}
                					else
                					{
                						m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).m_channelInfoArray[j].chChannelName = sChanName;
                					}
        						}     			
        					}
        				}
        				// updateDBBookmark(int, int) takes a 1-based channel number. Going from 8
        				// to 4 therefore passes 5 through 8.
        				for (int j = iNewChanNum; j < iOldChanNum; j++)
        				{
        					int chanNo = j+1;//chanNo应该要+1操作
        				    if (!updateDBBookmark((int)m_lDeviceID, chanNo))
        				    {
        				    	return false;
        				    }					
        				}		
    				}	
    				
        			// The stored entry is updated only after all database steps have succeeded. An
        			// early false return above skips this block.
        			m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceName = mDeviceNameStr;
        			m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nRegMode = m_iRegModeValue;
        			m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr = mDeviceAddrStr;
        			m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nDevicePort = Integer.parseInt(mDevicePortStr);
        			m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginName = mDeviceLoginNameStr;
        			m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginPwd = mDeviceLoginPasswordStr;
        			m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nChannelNum = Integer.parseInt(mChannelNumStr);
        			m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress = mDNSAddressStr;
    			}
    			catch (Exception err)
    			{
    				// An exception in this block is only logged, and bRet still becomes true
    				// because the device row has already been modified.
    				Log.e(TAG, "Resum all channelName Exception!err:"+err.toString());
    			}
    			bRet = true;
    		}
		}
		
    	return bRet;
	}
    
    /**
     * update bookmark 
     * 1、编辑设备后，相关的书签播放库功能全部删除。
     * 提示：删除**设备的书签播放库
     * 2、编辑通道后，相关的书签播放库功能全部删除。
     * 提示：删除**设备的**通道的书签播放库
     */
    public boolean updateDBBookmark(int deviceID)
    {
    	// Returns false only when a shared object is missing or a database delete fails.
    	// Otherwise, including when no bookmark matches, it returns true.
    	boolean ret = true;
    	if ((m_oGlobalInfo == null) || (m_oGlobalInfo.mBookMarkInfoList == null) || (m_oDbEngine == null))
		{
			Log.e(TAG, "m_oGlobalInfo, m_bookmarkInfoList or m_oDbEngine is null\ufffd\ufffd");
			return false;
		}
		// The loop bound is a local copy so that it can be reduced when a bookmark is removed from
		// the list during the loop.
		int tempBookmarkNo = m_oGlobalInfo.mBookMarkInfoList.size();
		for (int bookmarkIndex = 0; bookmarkIndex < tempBookmarkNo; bookmarkIndex++)
		{  
        	HKBookMarkInfo bk = m_oGlobalInfo.mBookMarkInfoList.get(bookmarkIndex);
        	//check change list
        	boolean isBookmark = false;
        	// Checks whether any item of this bookmark belongs to the device; bookmarks without
        	// such an item are skipped.
        	for (int i =0; i <bk.getBookMarkItemNum(); i++)
        	{
        		if (deviceID == bk.getBMItemInfo(i).getDeviceID())
        		{
        			isBookmark = true;
        		}
        	}
        	if (!isBookmark)
        	{
        		continue;
        	}
        	//delete db
    		bk.deleteBMItemByDeviceID(deviceID);
    		// A bookmark left with no items is removed from the list completely.
    		if (bk.getBookMarkItemNum() == 0)
    		{
    			m_oGlobalInfo.mBookMarkInfoList.remove(bookmarkIndex); 
    			// the list shrank, so stay on the same index
    			bookmarkIndex--;
    			tempBookmarkNo--;
    		}
    		// The database delete uses bk, which is still held locally, so it also runs for a
    		// bookmark just removed from the list. A database failure stops the loop with false.
    		if(!m_oDbEngine.deleteBookmarkInfo(bk.getBookMarkName(), deviceID))
    		{
    			return false;
    		}
		}
		return ret;
    	
    }
    /**
     * channelNo is 1-based, while bookmark items store 0-based numbers, so items are matched on
     * getChannelNo() + 1 and channelNo - 1 is passed on. The database delete runs before the
     * in-memory delete, so a database failure leaves memory unchanged and returns false.
     */
    public boolean updateDBBookmark(int deviceID, int channelNo)
    {
    	boolean ret = false;
    	if ((m_oGlobalInfo == null) || (m_oGlobalInfo.mBookMarkInfoList == null) || (m_oDbEngine == null))
		{
			Log.e(TAG, "m_oGlobalInfo, m_bookmarkInfoList or m_oDbEngine is null\ufffd\ufffd");
			return ret;
		}
		int tempBookmarkNo = m_oGlobalInfo.mBookMarkInfoList.size();
		for (int bookmarkIndex = 0; bookmarkIndex < tempBookmarkNo; bookmarkIndex++)
		{  
        	HKBookMarkInfo bk = m_oGlobalInfo.mBookMarkInfoList.get(bookmarkIndex);
        	//check change list
        	boolean isBookmark = false;
        	for (int i =0; i <bk.getBookMarkItemNum(); i++)
        	{
        		if (deviceID == bk.getBMItemInfo(i).getDeviceID() && channelNo == (bk.getBMItemInfo(i).getChannelNo()+1))
        		{
        			isBookmark = true;
        		}
        	}
        	if (isBookmark)
        	{
        		//delete db
        		if(!m_oDbEngine.deleteBookmarkInfo(bk.getBookMarkName(), deviceID, channelNo-1))//HKBookMarkInfo.m_bookmarkList中，nChannelNo与该项一致
        		{
        			return ret;
        		}
        		else
        		{
        			bk.deleteBMItemByChannelNo(deviceID,channelNo-1);
        			if (bk.getBookMarkItemNum() == 0)
        			{
        				// An emptied bookmark is removed, and the index and bound both step back
        				// so that the next entry, which has moved into this slot, is not skipped.
        				m_oGlobalInfo.mBookMarkInfoList.remove(bookmarkIndex); 
        				// the list shrank, so stay on the same index
        				bookmarkIndex--;
        				tempBookmarkNo--;
        			}
        		}
        		
        	}
		}
		return true;
    	
    }
    
	private boolean checkDeviceParamLegal()
	{
		// The validators run in order and stop at the first failure, which shows its own toast.
		// Each one that passes stores its value in its m*Str field.
		boolean bRet = false;

		if(!isValidDeviceName())
		{
			Log.e(TAG, "DeviceName is invalid");
		}
		else if(m_iRegModeValue != 2 && !isValidDeviceAddr(mDevAddEdt.getText().toString().trim()))
		{
			Log.e(TAG, "DeviceIp is invalid");
		}
		else if(m_iRegModeValue == 2 && !isValidDNSAddress(mDevAddEdt.getText().toString().trim()))
		{
			Log.e(TAG, "DNSAddress is invalid!");
		}
		else if(!isValidDevicePort())
		{
			Log.e(TAG, "DevicePort is invalid");
		}
		else if(!isValidDeviceLoginName())
		{
			Log.e(TAG, "DeviceLoginName is invalid");
		}
		else if(!isValidDeviceLoginPwd())
		{
			Log.e(TAG, "DeviceLoginPwd is invalid");
		}
		else if(!isValidDeviceChannels())
		{
			Log.e(TAG, "DeviceChannels is invalid");
		}
		else
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * An unchanged name passes with no checks. A changed name must not match any device's name,
	 * must not be empty, must not contain any of * ? : < > | / \ " ' %, and must be at most 32
	 * characters after trimming.
	 */
	private boolean isValidDeviceName()
	{
		boolean bRet = true;
		
		mDeviceNameStr = mDevNameEdt.getText().toString().trim();
		if(!mDeviceNameStr.equals(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceName))
		{
			for (int i =0; i < m_oGlobalInfo.m_devInfoList.size(); i++)
	    	{
	    		if (mDeviceNameStr.equals(m_oGlobalInfo.m_devInfoList.get(i).chDeviceName))
				{
	    			Log.e(TAG, "The device name hava exist!");
					m_oToast.show(getString(R.string.devicename_exist), 2000);
					bRet = false;
					break;
				}
	    	}
			if(bRet)
			{
				 if (mDeviceNameStr.equals(""))
				 {
					 m_oToast.show(getString(R.string.devicename_null), 2000);
					 bRet = false;
				 }
				 else if((mDeviceNameStr.indexOf("*")>=0)|| (mDeviceNameStr.indexOf("?")>=0)|| 
	            			(mDeviceNameStr.indexOf(":")>=0)|| (mDeviceNameStr.indexOf("<")>=0)|| 
	            			(mDeviceNameStr.indexOf(">")>=0)|| (mDeviceNameStr.indexOf("|")>=0)|| 
	            			(mDeviceNameStr.indexOf("/")>=0)|| (mDeviceNameStr.indexOf("\\")>=0)|| 
	            			(mDeviceNameStr.indexOf("\"")>=0)|| (mDeviceNameStr.indexOf("'")>=0)|| 
	            			(mDeviceNameStr.indexOf("%")>=0))
	        	 {
	             	m_oToast.show(getString(R.string.devicename_illegal), 2000);
	             	bRet = false;
	        	 }
	        	 else if (mDeviceNameStr.length() > 32)
	        	 {
	        		m_oToast.show(getString(R.string.devicename_longer), 2000);
	        		bRet = false;
	        	 }
			}
		}
		return bRet;
	}
	
	/**
	 * mDeviceAddrStr is set before any check, so a rejected address still replaces the stored copy
	 * held in that field.
	 */
	private boolean isValidDeviceAddr(String deviceAddr)
	{
		boolean bRet = false;
		
		boolean bIp = true;
		int iCount = 0;
		String tem = "";
		
		mDeviceAddrStr = deviceAddr;
		if(mDeviceAddrStr.equals(""))
		{
			m_oToast.show(getString(R.string.deviceaddr_null), 2000);
		}
		else
		{
			int iDeviceAddrLength = mDeviceAddrStr.length();
			// Every mode except domain, including -1, is checked as dotted IPv4: digits and dots
			// only, no leading or trailing dot, and at most 15 characters.
			if(m_iRegModeValue != 1)
			{
				for(int i = 0; i < iDeviceAddrLength; i++)
				{
					if(((mDeviceAddrStr.charAt(i) < '0') || (mDeviceAddrStr.charAt(i) > '9'))&&(mDeviceAddrStr.charAt(i) != '.'))
					{
						bIp = false;
						break;
					}
				}
				
				if((mDeviceAddrStr.charAt(0) == '.') ||
						(mDeviceAddrStr.charAt(mDeviceAddrStr.length()-1) == '.') || 
						(mDeviceAddrStr.length() > 15))
				{
					m_oToast.show(getString(R.string.deviceip_illegal), 2000);
				}
				else if(!bIp)
				{
					m_oToast.show(getString(R.string.deviceip_illegal), 2000);
				}
				else
				{
					// Splits the address on dots and checks each octet as it ends: it must be 1 to
					// 3 digits with a value of at most 255. For example, "1..2.3" stops at the
					// empty octet after counting 2 dots, so the address is rejected.
					for(int i = 0; i < mDeviceAddrStr.length(); i++)
					{
						if(mDeviceAddrStr.charAt(i) == '.')
						{
							Log.e(TAG, "TEM:"+tem+"size:"+tem.length());
							iCount++;
							if((tem.length() == 0) || (tem.length() > 3) || (Integer.parseInt(tem) > 255)) break;
							tem = "";
						}
						else if(mDeviceAddrStr.charAt(i) < '0' || mDeviceAddrStr.charAt(i) > '9')
						{
							break;
						}
						else
						{
							tem += String.valueOf(mDeviceAddrStr.charAt(i));
						}
					}
					
					if(iCount != 3)
						bIp = false;
					else if((tem.length() == 0) || (tem.length() > 3) || (Integer.parseInt(tem) > 255))
						bIp = false;
					if(!bIp)
					{
						m_oToast.show(getString(R.string.deviceip_illegal), 2000);
					}
					else
					{
						bRet = true;
					}
				}	
			}
			else
			{
				// In domain mode the only checks are that the address is not empty and is at most
				// 128 characters.
				if(iDeviceAddrLength > 128)
				{
					m_oToast.show(getString(R.string.devicedomain_illegal), 2000);
				}
				else
				{
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * mDNSAddressStr changes only when the address is accepted: not null, not empty, and at most
	 * 128 characters.
	 */
	private boolean isValidDNSAddress(String chDNSAddress)
	{
		boolean bRet = false;
		if(chDNSAddress == null || chDNSAddress.equals(""))
		{
			m_oToast.show(getString(R.string.DDNSAddressNull), 2000);
		}
		else if(chDNSAddress.length() > 128)
		{
			m_oToast.show(getString(R.string.DDNSAddressIllegal), 2000);
		}
		else
		{
			mDNSAddressStr = chDNSAddress;
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * The port text is trimmed and must parse to a value from 1 to 65535. For example, "70000" is
	 * rejected as out of range, and "99999999999" fails to parse, becomes -1 and is rejected.
	 */
	private boolean isValidDevicePort()
    {
    	boolean bRet = false;
    	
    	mDevicePortStr = mDevPortEdt.getText().toString().trim();
    	
        if (mDevicePortStr.equals(""))
        {
        	m_oToast.show(getString(R.string.deviceport_null), 2000);
        }
        else
        {
        	 // Valid ports are 1..65535; digits too many for an int are out of range too.
        	 try
        	 {
        		 m_iDevecePort = Integer.valueOf(mDevicePortStr);
        	 }
        	 catch (NumberFormatException e)
        	 {
        		 m_iDevecePort = -1;
        	 }
        	 if (m_iDevecePort < 1 || m_iDevecePort > 65535)
        	 {
        		 m_oToast.show(getString(R.string.deviceport_illegal), 2000);
        	 }
        	 else
        	 {
        		 bRet = true;
        	 }
         } 	
    	
        return bRet;
    }
	
	/**
	 * The login name is trimmed, must not be empty, must avoid the same characters as the device
	 * name, and must be at most 32 characters.
	 */
	private boolean isValidDeviceLoginName()
	{
		boolean bRet = false;
		
		mDeviceLoginNameStr = mDevUsrNameEdt.getText().toString().trim();
		if (mDeviceLoginNameStr.equals(""))
    	 {
        	m_oToast.show(getString(R.string.deviceloginname_null), 2000);
    	 }
        else if((mDeviceLoginNameStr.indexOf("*")>=0)|| (mDeviceLoginNameStr.indexOf("?")>=0)|| 
        			(mDeviceLoginNameStr.indexOf(":")>=0)|| (mDeviceLoginNameStr.indexOf("<")>=0)|| 
        			(mDeviceLoginNameStr.indexOf(">")>=0)|| (mDeviceLoginNameStr.indexOf("|")>=0)|| 
        			(mDeviceLoginNameStr.indexOf("/")>=0)|| (mDeviceLoginNameStr.indexOf("\\")>=0)|| 
        			(mDeviceLoginNameStr.indexOf("\"")>=0)|| (mDeviceLoginNameStr.indexOf("'")>=0)|| 
        			(mDeviceLoginNameStr.indexOf("%")>=0))
        {
             m_oToast.show(getString(R.string.deviceloginname_illegal), 2000);
        }
        else if(mDeviceLoginNameStr.length() < 1 || mDeviceLoginNameStr.length() > 32)
    	{
        	m_oToast.show(getString(R.string.deviceloginname_longer), 2000);
    	}
        else
        {
        	bRet = true;
        }
		
		return bRet;
	}
	
	private boolean isValidDeviceLoginPwd()
    {
    	boolean bRet = false;
		
		// The password is not trimmed, so leading and trailing spaces are kept and count toward
		// the 32-character limit.
		mDeviceLoginPasswordStr = mDevPwdEdt.getText().toString();
		if(mDeviceLoginPasswordStr.equals(""))
		{
			m_oToast.show(getString(R.string.deviceloginpwd_null), 2000);
		}
        else if((mDeviceLoginPasswordStr.indexOf("*")>=0)|| (mDeviceLoginPasswordStr.indexOf("?")>=0)|| 
        			(mDeviceLoginPasswordStr.indexOf(":")>=0)|| (mDeviceLoginPasswordStr.indexOf("<")>=0)|| 
        			(mDeviceLoginPasswordStr.indexOf(">")>=0)|| (mDeviceLoginPasswordStr.indexOf("|")>=0)|| 
        			(mDeviceLoginPasswordStr.indexOf("/")>=0)|| (mDeviceLoginPasswordStr.indexOf("\\")>=0)|| 
        			(mDeviceLoginPasswordStr.indexOf("\"")>=0)|| (mDeviceLoginPasswordStr.indexOf("'")>=0)|| 
        			(mDeviceLoginPasswordStr.indexOf("%")>=0))
        {
             m_oToast.show(getString(R.string.deviceloginpwd_illegal), 2000);
        }
        else if(mDeviceLoginPasswordStr.length() > 32)
    	{
        	m_oToast.show(getString(R.string.deviceloginpwd_longer), 2000);
    	}
        else
        {
        	bRet = true;
        }
        
        return bRet;
    }
	
	/**
	 * The channel count must be from 1 to 64, which matches the 64 channel slots that
	 * updateDeviceInfo walks through.
	 */
	private boolean isValidDeviceChannels()
    {
		boolean	bRet = false;
    	
		mChannelNumStr = mChaNumEdt.getText().toString().trim();
        if (mChannelNumStr.equals(""))
        {
        	m_oToast.show(getString(R.string.devicechannelnum_null), 2000);
        }
        else
        {
        	 int iChannelNum = 0;
        	 try
        	 {
        		 iChannelNum = Integer.valueOf(mChannelNumStr);
        	 }
        	 catch (NumberFormatException e)
        	 {
        		 // too many digits for an int: left at 0, out of range
        	 }
        	 if (iChannelNum < 1 || iChannelNum > 64)
        	 {
        		 m_oToast.show(getString(R.string.devicechannelnum_illegal), 2000);
        	 }
        	 else
        	 {
        		 bRet = true;
        	 }
         } 	
    	
        return bRet;
    }
}
