/*
 * Provides the local-settings screen, with an auto-login yes/no spinner, a PTZ speed slider mapped
 * to levels 1 to 7, and a button that opens the system wireless settings. onCreate fetches shared
 * engines from the application object, registers the activity in the shared GlobalInfo and then
 * fills the views from GlobalInfo before it attaches listeners. Edits stay in two fields until the
 * Save menu item writes them to the database and back into GlobalInfo. The remaining public
 * methods read or change the telephony APN tables through a ContentResolver and log what they
 * find.
 */
package com.Ixmetia.i7_MVS.LocalCfg;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.LocalCFGInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;
import com.Ixmetia.i7_MVS.iVMSInfo.HKApnTable;

import java.util.ArrayList;
import java.util.List;

import org.VelsaRix.Player.PlayerCluster;

/**
 * m_iSpeed and m_bAutoLog hold the user's unsaved choices. Nothing outside this activity changes
 * until the Save menu item succeeds.
 */
public class LocalCfgActivity extends IVMSActivity
{
	// NetSDKEngine指针
	private NetSDKEngine m_oNetSDKEngine = null;
	
	// PlaySDKEngine指针
	private PlayerCluster m_oPlaySDKEngine = null;
	
	// DbEngine指针
	private DbEngine m_oDbEngine = null;
	
	// GlobalInfo指针
	private GlobalInfo m_oGlobalInfo = null;
	
	// Toast指针
	private MyToast m_oToast = null;
    
    // 本地配置结构体指针
    private LocalCFGInfo m_oLocalCfgInfo = null;
    
	/**
	 * Opens the system wireless settings page. Its click handler is set in setListener.
	 */
	private Button m_oNetConfig = null;	
    // 登陆下拉数据控件指针
    private Spinner m_oAutoLogSpn = null;
    
	// Slider
	private SeekBar m_oPTZSpeedSek = null;
	
	/**
	 * Shows the speed level (1 to 7) that matches the slider position.
	 */
	private TextView m_oSpeedValueTex = null;
   
	// Slider对应的速度档位暂存值
	private int m_iSpeed = 0;
	
    // 是否自动登陆
    private boolean m_bAutoLog = false;
    
    // 自动登陆状态适配器
    private ArrayAdapter<String> m_oAutoLogAdapter = null;
    
    // 自动登陆值
	private final int[] AUTOLOGSTATUSV = {
		0,1
	};

	// 自动登陆状态
	private String[] AUTOLOGSTATUS = new String[AUTOLOGSTATUSV.length];

    // Context对象
    private Context m_context=null;

    // ContentResolver对象
    private ContentResolver m_oResolver = null;	
	
	// 调试用TAG 
 	private final String TAG = "LocalCfgActivity";
 	
 	/* Menu内容 */
	private static final int MENU_SAVE = Menu.FIRST + 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localcfgactivity);
		
		setTitle(getString(R.string.localcfg_title));

		m_context=this;
		// The resolver is kept for the APN query methods near the end of the class.
		m_oResolver = m_context.getContentResolver();

		// When any shared object is missing, the activity closes before any view is touched,
		// because the later steps dereference m_oGlobalInfo and m_oToast.
		if(!initActivity())
		{
			finish();
		}
		else
		{
			// findViews must run before setContent, which writes to the views. Listeners are
			// attached last, so the initial setProgress and setSelection calls do not pass through
			// them.
			findViews();
			
			setContent();
			
			spnAutoLogModifyView();
			
			setListener();	
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The toast comes from the application object, so it is hidden here to keep a message from
		// this screen from staying up after the screen closes.
		if(m_oToast != null && m_oToast.isShowing())
		{	
			m_oToast.hide();
		}
		
		if(m_oGlobalInfo != null)
		{
			// This undoes the registration made in initActivity, so GlobalInfo does not keep a
			// destroyed activity.
			m_oGlobalInfo.m_oLocalCfgActivity = null;
		}
	}
	
	/**************************************************************************
	* 名称        : initActivity
	* 功能        : Activity初始化，主要数据成员初始化
	* 输入参数	  : 无
	* 返回值      : 成功返回true，失败返回false
	* 注意事项    ：无
	**************************************************************************/
	private boolean initActivity()
	{
		boolean bRet = false;
		// Index 0 holds the "yes" label and index 1 holds "no". Both spinner positions and the
		// listener in setListener depend on this order.
		if(AUTOLOGSTATUS !=null){
			AUTOLOGSTATUS[0] = getString(R.string.autolog_yse);			
			AUTOLOGSTATUS[1] = getString(R.string.autolog_no);
		}
		// 获取全局对象指针
		if(!getGlobalObject())
		{
			Log.e(TAG, "getGlobalObject is failed!");
		}
		else
		{
			m_oGlobalInfo.m_oLocalCfgActivity = this;
			
			// A fresh record is filled only at save time and is then handed to SetLocalCfg.
			m_oLocalCfgInfo = new LocalCFGInfo();
			
			if(m_oLocalCfgInfo == null)
			{
				Log.e(TAG, "LocalCFGInfo new is failed!");
				m_oToast.show(getString(R.string.new_null), 2 * 1000);
			}
			else
			{
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	/**************************************************************************
	* 名称        : getGlobalObject
	* 功能        : 获取全局对象指针
	* 输入参数	  : 无
	* 返回值      : 全部获取成功返回true，否则返回false
	* 注意事项    ：无
	**************************************************************************/
    private boolean getGlobalObject()
    {    	
    	// This cast works only when the application's Application class is GlobalObjectApp;
    	// otherwise it throws ClassCastException.
    	GlobalObjectApp p_oGlobalObject= (GlobalObjectApp)getApplicationContext();  
    	
    	m_oDbEngine = p_oGlobalObject.getDbEngine();
    	
    	m_oNetSDKEngine = p_oGlobalObject.getNetSDKEngine();
    	
    	m_oPlaySDKEngine = p_oGlobalObject.getPlaySDKEngine();
    	
    	m_oGlobalInfo = p_oGlobalObject.getHKGlobalInfo();
    	
    	m_oToast = p_oGlobalObject.getMyToast();
    	
    	// Every one of the five objects is required. A single null gives false, and onCreate then
    	// finishes the activity.
    	if(m_oDbEngine == null ||
    	   m_oNetSDKEngine == null ||
    	   m_oPlaySDKEngine == null ||
    	   m_oGlobalInfo == null ||
    	   m_oToast == null)
    	{
    		return false;
        }
    	
    	return true;
    }	
	
	/**************************************************************************
	* 名称        : findViews
	* 功能        : 获取控件对象指针
	* 输入参数	  : 无
	* 返回值      : 无
	* 注意事项    ：无
	**************************************************************************/
	private void findViews()
	{
		m_oNetConfig = (Button)findViewById(R.id.btn_NetCfg);
        m_oAutoLogSpn = (Spinner)findViewById(R.id.spn_AutoLog);
        m_oPTZSpeedSek = (SeekBar)findViewById(R.id.sek_PTZSpeed);
        m_oSpeedValueTex = (TextView)findViewById(R.id.tex_SpeedValue);
	}

	/**************************************************************************
	* 名称        : setContent
	* 功能        : 显示窗口界面
	* 输入参数	  : 无
	* 返回值      : 无
	* 注意事项    ：无
	**************************************************************************/
	private void setContent()
	{
		// The initial values come from the in-memory GlobalInfo, not from a new database read.
		m_bAutoLog = m_oGlobalInfo.m_oUserInfo.bAutoLogin;
		
		m_iSpeed = m_oGlobalInfo.m_oLocalCFGInfo.nSpeed;
		
		Log.i(TAG, "m_iSpeed :" + m_iSpeed);
		// The listener is attached only later in onCreate, so these setProgress calls do not
		// change m_iSpeed. A stored speed out of range is clamped to the 1 or 7 shown.
		if(m_iSpeed >= 7)
		{
			m_iSpeed = 7;
			m_oSpeedValueTex.setText(String.valueOf(7));
			m_oPTZSpeedSek.setProgress(272);
		}
		else if(m_iSpeed < 1)
		{
			m_iSpeed = 1;
			m_oSpeedValueTex.setText(String.valueOf(1));
			m_oPTZSpeedSek.setProgress(0);
		}
		else
		{
			m_oSpeedValueTex.setText(String.valueOf(m_iSpeed));
			// Each level sits 41 progress units above the previous one, so a stored speed of 3
			// sets progress (3 - 1) * 41 = 82. Level 7 is handled above with 272, not 246.
			m_oPTZSpeedSek.setProgress((m_iSpeed - 1) * 41);
		}
	}
	    
    /**
     * 定义Menu内容
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{	
		super.onCreateOptionsMenu(menu);
		// This adds the only menu item, with id Menu.FIRST + 1 and the keyboard shortcut 'M'.
		menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, R.string.menu_save)
			.setIcon(R.drawable.menu_save)
								.setAlphabeticShortcut('M');
		return true;
	}

    /**
     * Menu点击事件
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SAVE:
			// The speed is captured once, so the same value reaches both the database record and
			// GlobalInfo.
			int iSpeed = m_iSpeed;
			long lUserID = m_oGlobalInfo.m_oUserInfo.nUserID;
			
			// 在DB中更新用户列表信息
			if(!m_oDbEngine.UpdateAutoLoginInfo(lUserID, m_bAutoLog))
			{
				Log.e(TAG, "UpdateAutoLoginInfo is failed!" + "ErrNo:" + m_oDbEngine.GetErrorNum());
				m_oToast.show(getString(R.string.updatecfg_failed), 2 * 1000);
			}
			else
			{
				// The in-memory flag changes only after the database update succeeds, so memory
				// and the stored user row agree.
				m_oGlobalInfo.m_oUserInfo.bAutoLogin = m_bAutoLog;
								
				m_oLocalCfgInfo.lUserID = lUserID;
				m_oLocalCfgInfo.nSpeed = iSpeed;
				// On every save the picture and recording paths are replaced with empty strings
				// and the IAP name with a fixed literal, overwriting any values stored before.
				m_oLocalCfgInfo.chPicPath = "";
				m_oLocalCfgInfo.chRecPath = "";
				m_oLocalCfgInfo.chIAPName = "wileless";
				
				if(m_oDbEngine.SetLocalCfg(m_oLocalCfgInfo))
				{				
					if(m_oToast.isShowing())
					{	
						m_oToast.hide();
					}
					
					// GlobalInfo gets the new speed, and the screen closes, only after both
					// database writes succeed.
					m_oGlobalInfo.m_oLocalCFGInfo.nSpeed = iSpeed;
					
					finish();
				}
				else
				{
					Log.e(TAG, "SetLocalCfg is failed!" + "ErrNo:" + m_oDbEngine.GetErrorNum());
					m_oToast.show(getString(R.string.localcfg_failed), 2 * 1000);
				}
			}
			break;
		default:
			break;
		}
		// Every menu item is reported as handled, including ids this activity never adds.
		return true;
	}
    
	/**************************************************************************
	* 名称        : spnAutoLogModifyView
	* 功能        : 显示自动登陆下拉列表
	* 输入参数	  : 无
	* 返回值      : 无
	* 注意事项    ：无
	**************************************************************************/
	private void spnAutoLogModifyView()
	{
		ArrayList<String> allAutoLog = new ArrayList<String>();
		
		if(allAutoLog != null){
			for(int i=0 ; i<AUTOLOGSTATUS.length ; i++){
				allAutoLog.add(AUTOLOGSTATUS[i]);			
			}
			
			m_oAutoLogAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, allAutoLog);
			if(m_oAutoLogAdapter == null)
			{
				Log.e(TAG, "ArrayAdapter new null!");
				m_oToast.show(getString(R.string.new_null), 2 * 1000);
				return;
			}
			
			m_oAutoLogAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			m_oAutoLogSpn.setAdapter(m_oAutoLogAdapter);
    		
    		// AUTOLOGSTATUSV values serve as spinner positions: true selects position 0 (the "yes"
    		// label) and false selects position 1 ("no").
    		if(m_bAutoLog)
    		{
    			m_oAutoLogSpn.setSelection(AUTOLOGSTATUSV[0]);
    		}
    		else
    		{
    			m_oAutoLogSpn.setSelection(AUTOLOGSTATUSV[1]);
    		}
    		
    		m_oAutoLogSpn.setPrompt(getString(R.string.autolog_choice)); 
    		
		}
		else{
			Log.e(TAG, "ArrayList new is null!");
			m_oToast.show(getString(R.string.new_null), 2 * 1000);
		}
	}
	
	/**************************************************************************
	* 名称        : setListener
	* 功能        : 设置点击事件及其他事件监听器
	* 输入参数	  : 无
	* 返回值      : 无
	* 注意事项    ：无
	**************************************************************************/
	private void setListener()
	{ 
		if(m_oAutoLogSpn != null)
		{
			m_oAutoLogSpn.setOnItemSelectedListener(
     	        new AdapterView.OnItemSelectedListener() 
				{   
     	            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
     	            {   
     	            	Log.i(TAG, "onItemSelected, position:" + position);

						
     	            	// Position 0 means auto-login is on. Any other position turns it off.
     	            	if(position == AUTOLOGSTATUSV[0])
     	            	{
     	            		m_bAutoLog = true; 
     	            	}
     	            	else
     	            	{
     	            		m_bAutoLog = false;
     	            	}
     	            }
     	               
     	            public void onNothingSelected(AdapterView<?> parent) 
     	            {   
     	            	Log.i(TAG, "onNothingSelected"); 
     	            }            
     	        });
		}
		
		if(m_oPTZSpeedSek != null)
		{
			m_oPTZSpeedSek.setOnSeekBarChangeListener(
          	        new SeekBar.OnSeekBarChangeListener(){  
          				 
          	            @Override  
          	            public void onProgressChanged(SeekBar seekBar, int progress,
          	                    boolean fromUser) 
          	            { 
          	            	Log.d(TAG, "onProgressChanged:" + progress);
          	            	
          	            	// Progress maps to levels in bands: below 53 gives 1, 53 to 93 gives
          	            	// 2, 94 to 134 gives 3, and so on up to 217 to 258, which gives 6. For
          	            	// example, a progress of 100 falls in the 94 to 134 band and gives
          	            	// level 3.
          	            	if(progress < 0)
          	            	{
								m_oPTZSpeedSek.setProgress(0);
          	            		m_iSpeed = 1;
          	            	}
          	            	else if(progress < 53)
          	            	{
          	            		m_iSpeed = 1;
          	            	}
          	            	else if(progress < 94)
          	            	{
          	            		m_iSpeed = 2;
          	            	}
          	            	else if(progress < 135)
          	            	{
          	            		m_iSpeed = 3;
          	            	}
          	            	else if(progress < 176)
          	            	{
          	            		m_iSpeed = 4;
          	            	}
          	            	else if(progress < 217)
          	            	{
          	            		m_iSpeed = 5;
          	            	}
          	            	else if(progress < 259)
          	            	{
          	            		m_iSpeed = 6;
          	            	}
          	            	else if(progress >= 272)
          	            	{
								// Progress at or above 272 is held at 272, so level 7 is the top
								// and the slider cannot go past that point.
								m_oPTZSpeedSek.setProgress(272);
          	            		m_iSpeed = 7;	
          	            	}
          	            	else
          	            	{
          	            		// Only progress from 259 to 271 reaches this branch. Integer
          	            		// division gives 6 there, for example 265 / 41 = 6.
          	            		m_iSpeed = progress / 41;
          	            	}  
          	            	
          	            	Log.d(TAG, "SeekBar position:" + m_iSpeed);
          	               
          	            	// The label is refreshed on every change, whether the user moved the
          	            	// slider or one of the clamping setProgress calls above did.
          	            	m_oSpeedValueTex.setText(String.valueOf(m_iSpeed));           	                
          	            }  
          	               
          	            @Override  
          	            public void onStartTrackingTouch(SeekBar seekBar)
          	            {
          	            	Log.d(TAG, "onStartTrackingTouch:" + seekBar.getProgress());   
          	            } 
          	               
          	            @Override  
          	            public void onStopTrackingTouch(SeekBar seekBar)
          	            { 
          	            		
          	            } 
          	        });  
		}
		
		m_oNetConfig.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) 
            {
				Log.d(TAG, "onClick Login...");
				
				Intent intent1=new Intent( android.content.Intent.ACTION_MAIN); 
            
				// The first target is the settings package's WirelessSettings activity, started
				// with ACTION_MAIN.
				ComponentName comp=new ComponentName("com.android.settings",   
						"com.android.settings.WirelessSettings");
				intent1.setComponent(comp); 
					// 旧版系统设置页不存在时改用新版无线设置页
					List<ResolveInfo> list=getPackageManager().queryIntentActivities(intent1, 0);
					if(list.size()>0)
					{
						Log.e(TAG, "intent1");
						startActivity(intent1); 
					}
					else
					{
						Log.e(TAG, "intent2");
						Intent intent2=new Intent( android.content.Intent.ACTION_MAIN); 
						ComponentName comp2=new ComponentName("com.android.settings",   
								"com.android.settings.Settings$WirelessSettingsActivity");
						intent2.setComponent(comp2); 
						startActivity(intent2); 
					}			
            }
            });
	}

    public void getCurrentApnInUse()
    {
//          如果要获取apn(接入点名字) 
            Cursor cursor = m_oResolver.query(HKApnTable.PREFERRED_APN_URI, HKApnTable.COLUMNS, null, null, null);
              // Only the first row of the preferred-APN table is read. Columns 0, 1 and 2 are
              // taken in the order of HKApnTable.COLUMNS.
              cursor.moveToFirst(); 

              if (!cursor.isAfterLast())
              {
                   // 正在使用的APN接入点ID 
                   long id = cursor.getLong(0);
                   // APN的值 
                   String apn = cursor.getString(1);
                   String type = cursor.getString(2);
                   Log.i(TAG, "Currentid:" + id + "---apn:" + apn + "---type:" + type);
              }
              cursor.close();

    }
    
    public void getAllApn(){
            Cursor cursor = m_oResolver.query(HKApnTable.APN_TABLE_URI, HKApnTable.COLUMNS, null, null, null);
            cursor.moveToFirst(); 

            // Every APN row is logged as column 0 (id), column 1 (apn) and column 2 (type), in the
            // order of HKApnTable.COLUMNS.
            while (!cursor.isAfterLast())
            {
                 // APN接入点ID 
                 long id = cursor.getLong(0);
                 // APN的值 
                 String apn = cursor.getString(1);
                 String type = cursor.getString(2);
                 Log.i(TAG, "id:" + id + ",apn:" + apn + ",type:" + type);
                 // Without this advance the loop would never reach isAfterLast.
                 cursor.moveToNext();
            }
            cursor.close();
    }
    
	public boolean setDefaultApn(int apnId) {   
	    boolean res = false;   
	    ContentResolver resolver = getContentResolver();   
	    ContentValues values = new ContentValues();   
	    // The preferred APN is chosen by writing its row id into the apn_id column of the
	    // preferred-APN URI.
	    values.put("apn_id", apnId);   
	    try {   
	        resolver.update(HKApnTable.PREFERRED_APN_URI, values, null, null);   
	        Cursor c =   
	                resolver.query(HKApnTable.PREFERRED_APN_URI, new String[] {   
	                        "name", "apn" }, "_id=" + apnId, null, null);   
	        // res turns true whenever the query returns a cursor, whether or not any row matches
	        // _id. Any exception from the update or the query is logged, and false is returned.
	        if (c != null) {   
	            res = true;   
	            c.close();   
	        }   
	    } catch (Exception e) {  
	    	Log.e(TAG, "Exception! ERR:"+e.toString());
	    }   
	    return res;   
	} 
	
	public void SetDefaultAPN(int id){
		// The result of setDefaultApn is not checked, so the steps below run even when the update
		// failed.
		setDefaultApn(id);
		ConnectivityManager connManager =  
	      (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  
	      // This asks the connectivity service to start the mobile network feature with the "*"
	      // feature name.
	      connManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,"*");

	      Cursor pCursor = getContentResolver().query(HKApnTable.PREFERRED_APN_URI, null, null, null, null);  
	      int counter = pCursor.getCount();  
	      pCursor.moveToFirst();  

	      // The loop runs getCount times and logs column 1 of each preferred-APN row under the
	      // literal tag "TAG".
	      for (int i=0; i<counter; ++i)  
	      {  
	        String apn = pCursor.getString(1); 
	        Log.e("TAG",apn);
	        pCursor.moveToNext();  
	      }  
	      pCursor.close();
	}

}
