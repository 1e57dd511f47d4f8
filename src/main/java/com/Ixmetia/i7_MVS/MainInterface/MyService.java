/*
 * Keeps the application's shared SD-card availability flag in step with the external storage state
 * while this service runs. On creation it takes the shared engines and global info from the
 * application object and sets the flag from the current storage state. It then registers an inner
 * receiver for media broadcasts that carry a file data scheme. When the card goes away, the
 * receiver clears the flag, closes the shared playback input stream and closes the record file of
 * each play view that is recording. A mount broadcast sets the flag again, and destroying the
 * service unregisters the receiver.
 */
package com.Ixmetia.i7_MVS.MainInterface;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.RealPlay.PlaySurfaceView;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.io.IOException;

import org.VelsaRix.Player.PlayerCluster;

/*****************************************************************************
*功能描述：    监视sd卡状态 并作相关处理
******************************************************************************/
public class MyService extends Service {
	
	private NetSDKEngine m_oNetSDKEngine = null;
	private PlayerCluster m_oPlaySDKEngine = null;
	private DbEngine m_oDbEngine = null;
	/**
	 * Shared global state; the receiver reads and changes its m_bSDUseable flag, its playback
	 * input stream and its play-view activity.
	 */
	private GlobalInfo m_oGlobalInfo = null;
	private BroadcastManager m_oBroadcastManager = null;
	private final String TAG = "MyService" ;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind") ;
		// Returning null gives binding clients no interface to call.
		return null;
	}

	public void onStart(Intent intent, int startid) {
	}

	public void onCreate() {
		super.onCreate();
		
		// Every engine and the global info must be present, otherwise onDestroy runs at once and
		// creation stops.
		if(false == getGlobalObject())
		{
			Log.e(TAG, "getGlobalObject is failed!");
			this.onDestroy();
			return;
		}
		
		// Sets the flag from the current state so readers see a correct value before any media
		// broadcast arrives.
		if(!isSDCardUsable())
			m_oGlobalInfo.m_bSDUseable = false;
		else
			m_oGlobalInfo.m_bSDUseable = true;
		// 创建广播管理器，注册广播接收器
		m_oBroadcastManager = new BroadcastManager(this);
		if(null != m_oBroadcastManager)
			m_oBroadcastManager.registerBroadcast("file");
		return;
	}
	public void onDestroy() {
		super.onDestroy();
		// This is still null when onCreate stopped early, so nothing is unregistered in that case.
		if(null != m_oBroadcastManager)
			m_oBroadcastManager.unregisterBroadcast();
		
		return;
	}
	
	/*****************************************************************************
	 * 功能：获取分布在application中的全局资源
	 * 返回值：成功获取返回true；失败获取返回false
	 * ******************************************************************************/
	private boolean getGlobalObject(){
		// Assumes the application class is GlobalObjectApp; the cast throws ClassCastException
		// otherwise.
		GlobalObjectApp globalobject = (GlobalObjectApp)getApplicationContext();  
		this.m_oDbEngine = globalobject.getDbEngine() ;
		this.m_oNetSDKEngine = globalobject.getNetSDKEngine();
		this.m_oPlaySDKEngine = globalobject.getPlaySDKEngine();
		this.m_oGlobalInfo = globalobject.getHKGlobalInfo() ;	
		if( null == this.m_oDbEngine || null == this.m_oNetSDKEngine || null == this.m_oPlaySDKEngine || null == this.m_oGlobalInfo )
			return false ;
		return true ;
	}
	
	/**
	 * Acts as both the registration helper and the receiver itself: the constructor stores this
	 * object as the receiver, so registering and unregistering hand the same object to the
	 * context.
	 */
	public class BroadcastManager extends BroadcastReceiver {

		 private IntentFilter m_oIntentFilter = null;
		 private BroadcastReceiver m_oBroadcastReceiver = null ;
		 private Context m_oContext = null ;
		 private final String TAG = "BroadcastManager" ;

		 /** 构造函数，创建广播管理器
		  * @param  context 上下文环境*/
		 public BroadcastManager(Context context)
		 {
			 super();
			 this.m_oContext = context ;
			 this.m_oBroadcastReceiver = this ;
		 }

		 /**注册广播接收器
		  * @param  intentType  筛选广播消息
		  * @return true成功 false失败 */
		 public boolean registerBroadcast( String intentType )
		 {
			 boolean ret = false ;
			 // 安装广播事件类型的筛选器
			 Log.e(TAG,"registerBroadcast++++++++++++++++++++++++++");
			 if ( null == (this.m_oIntentFilter = new IntentFilter()) )
				 return ret ;
			 // Only "file" fills the filter with media actions; any other type registers a filter
			 // with no actions, which matches no media broadcast.
			 if ( intentType.equals("file") )
			{
				 this.sdcardActions();
			}

			 if ( null == this.m_oBroadcastReceiver ){
				 Log.e(TAG,"mBroadcastReceiver is null!");
				 return ret ;
			 }
			 if ( null == this.m_oContext ){
				 Log.e(TAG,"m_oContext is null!");
				 return ret ;
			 }
			 // 注册广播事件和广播接收器
			 this.m_oContext.registerReceiver(this.m_oBroadcastReceiver , this.m_oIntentFilter );
			 ret = true ;

			 return ret ;
		 }
		 
		 /**注销广播接收器 */
		 public void unregisterBroadcast()
		 {
			 if ( null == this.m_oBroadcastReceiver || null == this.m_oContext )
				 return ;
			 this.m_oContext.unregisterReceiver(this.m_oBroadcastReceiver);
		 }

		 /** 广播接收器，接收广播消息,实现抽象方法  */
		 public void onReceive(Context context, Intent intent) {
				// Registered actions not tested below, such as removed, shared, unmountable or
				// checking, are only logged.
				String action = intent.getAction();
				Log.i(TAG, "action:" + action);
				if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) 
				{
					Log.i(TAG, "action:ACTION_MEDIA_SCANNER_STARTED");
				}
				if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) 
				{
					Log.i(TAG, "ACTION_MEDIA_SCANNER_FINISHED");
				}
				// Any of these four means the card is gone or unusable: the flag is cleared first,
				// then open file handles on the card are released.
				if( Intent.ACTION_MEDIA_NOFS.equals(action) ||
					Intent.ACTION_MEDIA_EJECT.equals(action) ||
					Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) ||
					Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) 
				{
					// Both closing steps share one try, so an IOException from the stream close
					// goes straight to the catch before the recording views are visited.
					try {
						Log.e(TAG, "ACTION+++++++++ACTION_MEDIA_UNMOUNTED++++++++++++++++++++++++++&&&&&&&&&&&&&&&&&&&&&+++++++++++++++");
						m_oGlobalInfo.m_bSDUseable = false;
						
						//结束回放文件的屏显和查看
						if(null != m_oGlobalInfo.m_oFileInputStream)
						{
							m_oGlobalInfo.m_oFileInputStream.close();
							m_oGlobalInfo.m_oFileInputStream = null;
						}
						//关闭正在录像的文件句柄
						if(null != m_oGlobalInfo.m_oPlayViewActivity )
						{
							PlaySurfaceView[] oPlayView = m_oGlobalInfo.m_oPlayViewActivity.getPlayViewArray();
							// Only views whose recording flag is set get their record file closed;
							// with four views where the second and fourth are recording, two files
							// are closed.
							for(int i=0; i<oPlayView.length; i++)
							{
								if(oPlayView[i].m_bRecordStartStatus)
								{
									oPlayView[i].closeRecordFile();
									Log.e(TAG, "After close file handle!PlayNo:" + oPlayView[i].m_iPlayViewNo );
								}
							}
						}
					} catch (IOException e) {
						Log.e(TAG, "m_oGlobalInfo.m_oFileInputStream.close is failed!");
					}
				}

				if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) 
				{
					// Mounting only restores the flag; no stream or record file is reopened here.
					m_oGlobalInfo.m_bSDUseable = true;
					Log.e(TAG, "ACTION+++++++++ACTION_MEDIA_MOUNTED++++++++++++++++++++++++++&&&&&&&&&&&&&&&&&&&&&+++++++++++++++");
				}
		 }

		 /**文件类型 安装广播事件类型的筛选器
		  * 无返回值*/
		 private void sdcardActions()
		 {
			 //广播：非正常移除
			 this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			 //广播：退出
			 this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			 //广播：挂载
		     this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		     //广播：无可用文件系统
		     this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
		     //广播：移除
		     this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		     //广播：媒介扫描完成     
		     this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		     //广播：媒介扫描文件响应
		     this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		     //广播：媒介扫描开始
		     this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		     //广播：通过USB共享
		     this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		     //广播：无法挂载
		     this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		     //广播：拆卸 sd卡解除挂载
		     this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		     
		     this.m_oIntentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		     
		     // Media broadcasts carry a file: data URI, and a filter without this scheme would not
		     // match them.
		     this.m_oIntentFilter.addDataScheme("file");
		 }
	}
	
	
	/**
	 * Treats checking, no filesystem, removed, unmounted and shared as unusable; every other
	 * state, read-only mounts included, counts as usable.
	 */
	private boolean isSDCardUsable()
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING) ||
			 Environment.getExternalStorageState().equals(Environment.MEDIA_NOFS)) 
		{
			Log.e(TAG, "SD Card is checking");
			return false;
		}
        else if ((Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) ||
			(Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED))) 
		{
        	Log.e(TAG, "There is no SD card");
			return false;
		}
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) 
		{
			return false;
		}
        return true;
	}
}
