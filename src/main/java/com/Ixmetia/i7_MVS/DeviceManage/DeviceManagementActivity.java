/*
 * Shows the stored devices as a list of image-and-name rows and lets the user add, view, rename
 * and delete them. onCreate gets the shared engines and global info from the application object,
 * builds one map per device from the global device list, binds the maps to the ListView through a
 * SimpleAdapter, and then installs the click listeners. A tap opens the view screen and the menu
 * opens the add screen. Results come back through onActivityResult and add, remove or rename rows.
 * A long press asks for confirmation, then removes the device from the database, bookmarks, global
 * lists and network session before dropping its row. The code treats a row position as an index
 * into the global device list, so the rows must stay in the same order as that list.
 */
package com.Ixmetia.i7_MVS.DeviceManage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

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
import java.util.HashMap;

import org.VelsaRix.Player.PlayerCluster;

/**
 * 设备管理Activity<p>
 * 采用SimpleAdapter显示设备列表，加载对话框删除设备
 * 
 **/
public class DeviceManagementActivity extends IVMSActivity 
{
	//调试用TAG 
	private final String TAG = "DeviceManagementActivity";

	/**
	 * These engines are fetched from the application object in getGlobalObject and shared with
	 * other screens, not created here.
	 */
	private NetSDKEngine m_oNetSDKEngine = null; 	// 网络SDK包装实例
	private PlayerCluster m_oPlaySDKEngine = null;  // 播放SDK包装实例
	private DbEngine m_oDbEngine = null; 			// 数据库包装实例
	private GlobalInfo m_oGlobalInfo = null; 		// 全局信息实例
	// 公共Toast
	private MyToast m_oToast = null;
	
	// 静态常量
    private static final int MENU_ADD = Menu.FIRST + 1; 			//加设备
    /**
     * Compared against the global device list size before the add screen may open.
     */
    private static final int MAX_DEVICE_NUM = 100;				//设备数量上限
	/**
	 * This key and NAME link each row map to the adapter's view ids; rename and delete find rows
	 * by the value stored under NAME.
	 */
	private final String IMG = "DeviceImg"; 		// 设备图片的列表关键字
	private final String NAME = "DeviceName"; 		// 设备名称的列表关键字
	/**
	 * Passed to showDialog; onCreateDialog builds the delete confirmation only for this id.
	 */
	private final int DIALOG_DELETE = 1;			//删除设备对话框
	
	private SimpleAdapter m_oSimpleAdapter = null;
	private ListView  m_oListView = null;       	//列表显示ListView
	/**
	 * The adapter reads this list directly, so every change to it must be followed by
	 * notifyDataSetChanged to show on screen.
	 */
	private ArrayList<HashMap<String, Object>> m_oDeviceList = null; 	//设备列表的数组
	private DeviceInfo m_oDeviceInfo = null;		//设备信息信息
	/**
	 * Set by the long-press listener and read later by deletDevice when the dialog is confirmed;
	 * it indexes the global device list.
	 */
	private int m_iPos = -1;						//选中的设备index
	/**
	 * Captured at long-press time because the global entry is gone by the time the display row is
	 * removed.
	 */
	private String m_sDelDevName = null;
	
	//方法：初始化方法、消息响应回调函数、消息注册
	//成员变量：网络操作实例、数据库操作实例、全局信息实例
	
/**************************************************激活方法***************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devmanactivity);  
        setTitle(getString(R.string.devmanage_title).toString());
        
        //初始化成员变量包括：网络、数据库操作实例、公共变量、列表，错误返回
        if (!initActivity())
        {
        	// Each failed step finishes the activity at once, so later steps never run with unset
        	// members.
        	finish();
        	return;
        }
        
        // Must run before setListAdapter, which binds the adapter to this ListView.
        findView();
        if (!setListData())
        {
        	finish();
        	return;
        }
        if (!setListAdapter())
        {
        	finish();
        	return;
        }
        
        //为列表框设置响应事件
        setListeners();

    }
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	// The toast comes from the application object, so any message still showing is hidden when
    	// this screen goes away.
    	if (m_oToast.isShowing())
    	{
    		m_oToast.hide();
    	}
    	// Clears the back-reference that initActivity stored in the global info.
    	m_oGlobalInfo.m_oDevManActivity = null;
    }
    
/**************************************************各种初始化相关***************************************************/
/**
 * 初始化成员变量
 * @return true--成功  false--失败
 */
private boolean initActivity()
    {
    	boolean result = false;
    	if (!getGlobalObject())
    	{
    		Log.e(TAG, "getGlobalObject is failed!");
    	}
    	else
    	{
    		//以G.O.形式获取公共变量
    		m_oGlobalInfo.m_oDevManActivity = this;

			//新建设备列表
			m_oDeviceList = new ArrayList<HashMap<String, Object>>();
			if (m_oDeviceList == null)
			{
				Log.e(TAG, "m_DeviceList new failed!");
				Toast.makeText(this, getString(R.string.new_null), Toast.LENGTH_SHORT).show();
			}
			else
	    	{
				result = true;
			}
    	}
    	return result;
    }
    
    /**
     * 以G.O.形式创建Engine
     * @return	true--成功
     * 			false--失败
     */
    private boolean getGlobalObject()
    {
    	boolean result = false;
		// The cast requires the application class to be GlobalObjectApp.
		GlobalObjectApp globalObject = (GlobalObjectApp)getApplicationContext();
		m_oDbEngine = globalObject.getDbEngine();
		m_oNetSDKEngine = globalObject.getNetSDKEngine();
		m_oPlaySDKEngine = globalObject.getPlaySDKEngine();
		m_oGlobalInfo = globalObject.getHKGlobalInfo();
		m_oToast = globalObject.getMyToast();
		// All five shared objects must be present; if any is null, result stays false and onCreate
		// finishes the activity.
		if ((m_oDbEngine != null)
		&& (m_oNetSDKEngine != null)
		&& (m_oPlaySDKEngine != null) 
		&& (m_oGlobalInfo != null) 
		&& (m_oToast != null))
		{
	    	try
	    	{
	    		//获取设备信息实例
	    		m_oDeviceInfo = new DeviceInfo();
	    		result = true;
	    	} 
	    	catch(Exception e)
	    	{
				Log.e(TAG, "DeviceInfo new is failed!");
			}
		}
    	return result;
    }


/**************************************************绑定资源文件***************************************************/
    /**
     * 绑定资源文件
     */
    private void findView()
    {
    	m_oListView= (ListView)findViewById(R.id.list_Device);
    }
    
/**************************************************菜单相关***************************************************/
@Override
public boolean onCreateOptionsMenu(Menu menu)
{

	super.onCreateOptionsMenu(menu);
	menu.add(Menu.NONE, MENU_ADD, 0, R.string.menu_add)
	.setIcon(android.R.drawable.ic_menu_add)
	.setAlphabeticShortcut('M');
	return true;
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	String beyond = null;
	Intent intent = new Intent();
	switch (item.getItemId())
	{
	case MENU_ADD:
		// For example, with 100 devices the toast shows the limit 100 and the add screen is not
		// opened.
		if(m_oGlobalInfo.m_devInfoList.size() >= MAX_DEVICE_NUM)
		{
			beyond = String.format(getString(R.string.devicecount_beyond), MAX_DEVICE_NUM);
			m_oToast.show(beyond, 1000);
		}
		else
		{
			intent.setClass(this, AddDeviceActivity.class);
			// Request code 1 is also used for the view screen, so onActivityResult tells the
			// outcomes apart only by result code.
			startActivityForResult(intent, 1);
			if (m_oToast.isShowing())
			{
				m_oToast.hide();
			}
		}
		
		break;
	default:
		break;
	}
	return true;
}

/**************************************************对话框相关***************************************************/
    @Override
    protected Dialog onCreateDialog(int id) 
    {   
    	
    	if (DIALOG_DELETE == id)
    	{
			return buildDialog(this);
		}
    	
        return null;
    }
    
/**************************************************消息响应相关***************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Result code 1 means a device was added, 2 deleted, 3 renamed. Any other code, including
        // the 0 a cancelled screen returns, falls to default and changes nothing.
        switch(resultCode)
        {
            case 1:
                String sAddDevName = data.getExtras().getString("DeviceName");
                // The new row is appended at the end of the display list.
                addListItem(sAddDevName);
                m_oSimpleAdapter.notifyDataSetChanged();
                break;
                
            case 2:
            	//删除设备
            	String sDelDevName = data.getExtras().getString("DeviceName");
           	 	// updateSimpleAdapter refreshes the adapter itself.
           	 	updateSimpleAdapter(sDelDevName);
				break;
				
            case 3:
				//［修改设备名称］
				String sOldDevName = data.getExtras().getString("OldDeviceName");
				String sNewDevName = data.getExtras().getString("NewDeviceName");
				
				Log.i(TAG,"sOldDevName"+sOldDevName+"sNewDevName"+sNewDevName);
				// Only the first row whose name equals the old name is renamed; if none matches,
				// the list is left as it was.
				for(int i=0;i<m_oDeviceList.size();i++)
				{
					Log.i(TAG,"ListOldName:"+ m_oDeviceList.get(i).get(NAME).toString());
					if(sOldDevName.equals(m_oDeviceList.get(i).get(NAME).toString()))
					{
						m_oDeviceList.get(i).put(NAME, sNewDevName);
						break;
					}
				}
				m_oSimpleAdapter.notifyDataSetChanged();
				break;
				
            default:
                break;
        }


    }
/**
 * get the deviceid by the position
 * @param iPosition	:	position of the list
 * @return	:	long type device id
 */
private long getDeviceID(int iPosition)
{
	// The list position is used directly as an index into the global device list, so an
	// out-of-range position throws IndexOutOfBoundsException.
	return m_oGlobalInfo.m_devInfoList.get(iPosition).lDeviceID;
}

/**
 * 创建并初始化设备信息列表
 * @return true--成功  false--失败
 */
private boolean setListData()
    {
        // 根据GlobalInfo实例中的设备列表生成新的ListItem项（设备图片和设备名）
        //If the device list is not empty
        if(m_oGlobalInfo.m_devInfoList.size() != 0)
        {   
            // Rows are added in global-list order, so row i describes the device at index i, which
            // getDeviceID and the long-press listener rely on.
            for(int i=0; i < m_oGlobalInfo.m_devInfoList.size(); i++)
            {
            	if (!addListItem(m_oGlobalInfo.m_devInfoList.get(i).chDeviceName))
            	{
            		return false;
            	}
            }
        }
        else
        {
        	// An empty device list is not a failure: the screen still opens, showing this notice.
        	m_oToast.show(getString(R.string.devicelist_null), 1000);
        }
        return true;
    }
    
/**
 * 添加一个item到列表中
 * @param sDevName 设备名称
 * @return true--成功  false--失败	
 */
private boolean addListItem(String sDevName){
		HashMap<String, Object> DeviceItem= new HashMap<String, Object>();
		DeviceItem.put(IMG, R.drawable.device);  //添加列表项的设备图片
		DeviceItem.put(NAME, sDevName); //添加设备名称
		m_oDeviceList.add(DeviceItem);
		return true;
        }
        
/**
 * 为列表创建相应的Adapter
 * @return true--成功  false--失败
 */
private boolean setListAdapter()
    {
    	//为设备列表创造Adapater。
        //Simple Adapter	
        m_oSimpleAdapter= new SimpleAdapter(this,//第一个参数：context，上下文。
                                         //第二个参数:列表数据源名称
        								m_oDeviceList,
        								//第三个参数为每一个Item的Layout资源，
        								//第四个参数为data中事先的列表关键字
        								//第五个参数为对应item的每项的布局标识。
                                         R.layout.deviceitem,
                                         new String[]{IMG,NAME},
                                         new int[] {R.id.img_Device,R.id.tex_DevName});
        if (m_oSimpleAdapter == null)
        {
        	Log.e(TAG, "SimpleAdapter new is null!");
        	m_oToast.show(getString(R.string.new_null),2000);
        	return false;
        }
        //将Adapter绑定到设备列表ListView。
        m_oListView.setAdapter(m_oSimpleAdapter);
        return true;
    }
    
/**************************************************ListView事件处理***************************************************/
    
/**
 * 给列表设置监听事件
 */
private void setListeners()
    {
		AdapterView.OnItemClickListener clicklistener = new AdapterView.OnItemClickListener() 
    	{
		 public void onItemClick(AdapterView<?>arg0,
		                  View view,
		                  int iPosition,
		                  long iLine) 
		 {
				Intent intent =new Intent();
				intent.setClass(DeviceManagementActivity.this, ViewDeviceActivity.class);
				Log.d(TAG,"onItemClick position:" + iPosition);
				
				// Only the row position is passed; the view screen receives nothing else about the
				// device.
				intent.putExtra("Position",iPosition);
				startActivityForResult(intent, 1); 
		 } 
    	};

    	if(clicklistener == null)
    	{
    		Log.e(TAG, "OnItemClickListener new null");
    	}
    	else
    	{
    		// 设置点击事件响应
    		m_oListView.setOnItemClickListener(clicklistener);
    		
    		//Long click listener of the ListView for deleting a device
    		//here deleting device by the long clicking the list item
    		AdapterView.OnItemLongClickListener longclicListener = new AdapterView.OnItemLongClickListener()
    		{
    			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
    			{
    				// Both values are stored before showDialog because the dialog's OK handler
    				// runs later and reads these fields rather than any captured arguments.
    				m_iPos = pos;
    				m_sDelDevName = m_oGlobalInfo.m_devInfoList.get(m_iPos).chDeviceName;
    				// A managed dialog is built once by onCreateDialog and reused, which works
    				// here because its handler reads m_iPos and m_sDelDevName at click time.
    				showDialog(DIALOG_DELETE);
    				return true;
    			} 
    		};
			if(longclicListener == null)
			{
				Log.e(TAG, "setListeners() new null");
			}
			else
			{
				// 设置长按事件响应
				m_oListView.setOnItemLongClickListener(longclicListener);	
			}
    	}        

    }
    
    /**
     * 生成删除确认对话框
     * @param context 对话框所在Activity
     * @return 新生成的对话框
     */
    private Dialog buildDialog(Context context)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.dialog_icon);
        builder.setTitle(R.string.deletdevicedialog);
        
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() 
        {
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// 从数据库中删除选中设备
				if (!deletDevice())
				{
					Log.e(TAG, "deletDevice is failed!");
				}
				else
				{
					// 更新列表显示
					updateSimpleAdapter(m_sDelDevName);
					m_oSimpleAdapter.notifyDataSetChanged();
				}
			}
		});
        
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() 
        {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// 取消时不做处理
			}
		});
        return builder.create();
    }
    
/**
 * 从数据库中删除选中设备
 * @return true--成功，false--失败
 */
private boolean deletDevice()
    { 	
		// 获取设备ID
		long lDeviceID = getDeviceID(m_iPos);
		// 从数据库中删除选中设备
		if(m_oDbEngine.DeleteADevice(lDeviceID))
		{
			// The database row is deleted first; the in-memory bookmark, device and group lists
			// are cleaned only after that succeeds.
			HKBookMarkInfo tempBookMarkInfo = null;
			// Delete the bookmark items of the specific device from the list
			for(int i=0; i < m_oGlobalInfo.mBookMarkInfoList.size(); i++)
			{
				tempBookMarkInfo = m_oGlobalInfo.mBookMarkInfoList.get(i);
				if (tempBookMarkInfo == null)
				{
					return false;
				}
				//删除收藏夹
				tempBookMarkInfo.deleteBMItemByDeviceID((int)lDeviceID);
				//Delete the menu from the list if the item count of the menu equal to 0
				if(tempBookMarkInfo.getBookMarkItemNum() == 0)
				{
					m_oGlobalInfo.mBookMarkInfoList.remove(i);
					// Removing index i shifts the next group into i, so the index steps back to
					// check it. For example, with groups [A, B], if A becomes empty it is removed,
					// i goes from 0 to -1 and then back to 0, and B is examined.
					i--;
				}

			}
			//清理设备列表
			for(int i = 0; i < m_oGlobalInfo.m_devInfoList.size(); i++)
				{
					//根据设备ID，找到m_oGlobalInfo中的设备
					if(lDeviceID == m_oGlobalInfo.m_devInfoList.get(i).lDeviceID)
					{
						// 在GlobalInfo中从设备列表中删除选中设备
						m_oGlobalInfo.m_devInfoList.remove(i);
						// Only the first device with this ID is removed from the global list.
						break;
					}
					else if(i == m_oGlobalInfo.m_devInfoList.size()-1)
					{
						// Reached only when the last entry has been checked without any ID match.
						Log.e(TAG, "there is no device in the m_HKDec!");
						return false;
					}

				}
			// 清理组通道
			int iMyGroupNum = m_oGlobalInfo.m_groupItemInfoList.size();
			// The outer loop runs once per group item counted before removal, and each pass
			// removes at most one entry with this device ID. For example, with 5 items of which 2
			// belong to the device, the first two passes remove them and the remaining passes find
			// nothing.
			for (int i = 0; i < iMyGroupNum; i++)
			{
				for (int j = 0; j < m_oGlobalInfo.m_groupItemInfoList.size(); j++)
				{
					if(lDeviceID == m_oGlobalInfo.m_groupItemInfoList.get(j).lDeviceID)
					{
						m_oGlobalInfo.m_groupItemInfoList.remove(j);
						break;
					}
				}
			}
			// 登出设备
			m_oNetSDKEngine.LogoutDevice(lDeviceID);
    		return true;
		}
		else
		{
			// When the database delete fails, no in-memory list has been touched; the engine's
			// error number is logged and the user is told.
			Log.e(TAG, "DeleteADevice is failed!" + "ErrNum:"+ m_oDbEngine.GetErrorNum());
	    	m_oToast.show(getString(R.string.deletedevice_failed),2000);
			return false;
		}
			
    }
    
/**
 * 更新列表显示
 * @param sDelDevName
 * @return 无
 */
private void updateSimpleAdapter(String sDelDevName)
    {
    	for(int i=0; i < m_oDeviceList.size(); i++)
    	{
    		Log.i(TAG,"m_oDeviceList.get(i).get(NAME):" + m_oDeviceList.get(i).get(NAME));
    		// Rows are matched by name, so when two devices share a name, the first such row is
    		// the one removed.
    		if(sDelDevName.equals(m_oDeviceList.get(i).get(NAME)))
    		{
    			m_oDeviceList.remove(i);
    			break;
    		}
    	}	
    	// Refreshes the list on screen even when no row matched.
    	m_oSimpleAdapter.notifyDataSetChanged();
    	
    }
}
