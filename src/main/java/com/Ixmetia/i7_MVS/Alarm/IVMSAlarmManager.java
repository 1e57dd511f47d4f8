/*
 * Keeps an in-memory list of device alarm events for the screens to show. The constructor
 * registers this object with the application, arms the devices through the HCNetSDK on a
 * background thread, and starts a check that repeats every two seconds on the main thread. Each
 * SDK alarm callback is copied into an AlarmInfoStruct and posted to the main thread, where it is
 * split into one entry per flagged channel, matched against active entries and capped at 200
 * entries. The repeating check ends entries that have had no new alarm for over ten seconds, and
 * every change then refreshes whichever alarm views are open.
 */
package com.Ixmetia.i7_MVS.Alarm;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.ImageManage.ImageTabActivity;
import com.Ixmetia.i7_MVS.MyGroup.FavoriteActivity;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;
import com.Ixmetia.i7_MVS.iVMSInfo.HKLogedDevInfo;
import com.Ixmetia.i7_MVS.util.UIHelper;
import com.hikvision.netsdk.AlarmCallBack_V30;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMER;
import com.hikvision.netsdk.NET_DVR_ALARMINFO;
import com.hikvision.netsdk.NET_DVR_ALARMINFO_V30;
import com.hikvision.netsdk.NET_DVR_BASE_ALARM;

import java.util.ArrayList;

public class IVMSAlarmManager
{
	private static final String TAG = "IVMSAlarmManager";
	/**
	 * How long an active entry may go without a repeated alarm before JudgeAlarmEnd ends it, in
	 * milliseconds.
	 */
	public static final long TEN_SECONDS = 10 * 1000;
	/**
	 * Period of the JudgeAlarmEnd check, in milliseconds.
	 */
	public static final long TWO_SECONDS = 2 * 1000;
	public DbEngine mDbEngine = null;
	public NetSDKEngine mNetSDKEngine = null;
	public GlobalInfo mGlobalInfo = null;
	public HCNetSDK mHCNetSDK = null;
	private MyToast mCustomerTost = null;
	/**
	 * Bound to the main looper, so the posted alarm handling and the end check run on the UI
	 * thread, where the adapters and activities may be touched.
	 */
	private Handler handler;
	/**
	 * Ordered oldest first. Both places that append to it drop index 0 once it holds 200 entries.
	 */
	public ArrayList<AlarmInfoStructChannel> mAlarmInfoList;
	/**
	 * Set from outside this class. While an adapter is null, notifyUpdateAlarmUI skips it.
	 */
	public AlarmInfoListActivity.AlarmInfoAdapter mAlarmInfoAdapter;
	public AlarmInfoListActivity.AlarmInfoAdapter mAlarmInfoDetailAdapter;
	
	/**
	 * Eleven entries, so valid alarm types are 0 to 10; addOrUpdateAlarmInfo rejects any other
	 * type.
	 */
	public static final int[] ALARM_INFOS_ID = { R.string.alarm_info_text0, R.string.alarm_info_text1, R.string.alarm_info_text2, R.string.alarm_info_text3, R.string.alarm_info_text4,
			R.string.alarm_info_text5, R.string.alarm_info_text6, R.string.alarm_info_text7, R.string.alarm_info_text8, R.string.alarm_info_text9, R.string.alarm_info_text10};

	public IVMSAlarmManager(final GlobalObjectApp globalObjectApp)
	{
		globalObjectApp.setIVMSAlarmManager(this);
		mDbEngine = globalObjectApp.getDbEngine();
		mNetSDKEngine = globalObjectApp.getNetSDKEngine();
		mHCNetSDK = mNetSDKEngine.getHCNetSDK();
		mGlobalInfo = globalObjectApp.getHKGlobalInfo();
		mCustomerTost = globalObjectApp.getMyToast();
		// Created before arming starts, so the SDK callback can post to it as soon as it is
		// registered.
		handler = new Handler (Looper.getMainLooper());
		mAlarmInfoList = new ArrayList<AlarmInfoStructChannel>();
		
		setAlarmCallback();
		
		// Starts the end check; each run posts the next one, and nothing in this class removes it.
		handler.postDelayed(new JudgeAlarmEnd(), TWO_SECONDS);
	}

	// 启动布防
	private void setAlarmCallback()
	{
		// Runs the device logins and SDK arming calls off the calling thread.
		new AsyncTask()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				rectifyAlarmSetting();
				return null;
			}
		}.execute();
	}

	/**
	 * 启动布防
	 */
	public void rectifyAlarmSetting()
	{
		/**
		 * 先把不正确的数据库设置修改正确
		 */
		for (int i = 0; i < mGlobalInfo.m_devInfoList.size(); i++)
		{
			// A device flagged as armed whose login fails has its flag cleared and written back to
			// the database, so the stored setting matches what can be armed.
			DeviceInfo deviceInfo = mGlobalInfo.m_devInfoList.get(i);
			/**
			 * 如果数据库显示此设备是开启布防的，但是后来却设备本身登录不了
			 */
			if (deviceInfo.isAlarmOpen == 1 && !mNetSDKEngine.LoginDevice(deviceInfo.lDeviceID))
			{
				deviceInfo.isAlarmOpen = 0;
				/**
				 * 修改此设备在数据库里面的信息
				 */
				mDbEngine.ModifyADevice(deviceInfo);
			}
		}

		// The callback is registered before any alarm channel is set up, so it is already in place
		// when the first channel opens.
		mHCNetSDK.NET_DVR_SetDVRMessageCallBack_V30(getAlarmCallBack());
		for (int j = 0; j < mGlobalInfo.m_logedDevInfoList.size(); j++)
		{
			HKLogedDevInfo loginedInfo = mGlobalInfo.m_logedDevInfoList.get(j);
			// Every logged-in device is armed, whatever its isAlarmOpen flag. A negative handle is
			// stored unchecked, and logoutAlarmByDevice skips negative handles.
			int lHandle = mHCNetSDK.NET_DVR_SetupAlarmChan_V30(loginedInfo.iLoginID);
			loginedInfo.iAlarmHandle = lHandle;
		}
	}

	// 回调函数
	private AlarmCallBack_V30 getAlarmCallBack()
	{
		return new AlarmCallBack_V30()
		{
			@Override
			public void fMSGCallBack(int command, NET_DVR_ALARMER alarmer, NET_DVR_BASE_ALARM baseAlarm)
			{
				// Runs on the SDK's thread. Only the filled AlarmInfoStruct is handed to the main
				// thread, not the SDK objects.
				AlarmInfoStruct alarmInfo = new AlarmInfoStruct();
				pickupAlarmInfo1(alarmer, alarmInfo);
				pickupAlarmInfo2(command, baseAlarm, alarmInfo);
				
				if (handler == null)
				{
					handler = new Handler(Looper.getMainLooper());
				}

				AlarmCallBackRunnable runnable = new AlarmCallBackRunnable(alarmInfo);
				handler.post(runnable);
			}
		};
	}

	/**
	 * 拾取所有的报警信息包括
	 * 
	 * 报警IP, 存入Object
	 */
	private void pickupAlarmInfo1(NET_DVR_ALARMER alarmer, AlarmInfoStruct alarmInfo)
	{
		// Copies only the leading part of the fixed-size IP buffer, with the length from
		// UIHelper.calculateSrcNotNullLength, and decodes it with the platform default charset.
		byte[] deviceIpArray = new byte[UIHelper.calculateSrcNotNullLength(alarmer.sDeviceIP)];
		System.arraycopy(alarmer.sDeviceIP, 0, deviceIpArray, 0, deviceIpArray.length);

		alarmInfo.mStrDeviceIp = new String(deviceIpArray);
	}

	/**
	 * 拾取所有的报警信息包括
	 * 
	 * 报警通道num, 类型, 存入Object
	 */
	private void pickupAlarmInfo2(int command, NET_DVR_BASE_ALARM baseAlarm, AlarmInfoStruct alarmInfo)
	{
		// The command value selects which detail class baseAlarm is cast to. Any other command
		// leaves the type and channel flags as AlarmInfoStruct set them up.
		if (command == 4352)							// 报警信息 (NET_DVR_ALARMINFO)
		{
			NET_DVR_ALARMINFO alarmDetail = (NET_DVR_ALARMINFO) baseAlarm;

			alarmInfo.mAlarmType = alarmDetail.dwAlarmType;

			// Alarm types are grouped by which array holds their flags: related channels, disk
			// numbers or channels. Types 7 and 8 carry none, and a type outside 0 to 10 leaves the
			// flags unset. Each loop stops at the shorter of the two arrays, and a flag is true
			// only when the value is exactly 1. For example, dwChannel starting {0, 1, 0} sets
			// only mBoolChannels[1], which later becomes channel 2.
			switch (alarmInfo.mAlarmType)
			{
			case 0:
				for (int i = 0; i < alarmDetail.dwAlarmRelateChannel.length && i < alarmInfo.mBoolChannels.length; i++)
				{
					if (alarmDetail.dwAlarmRelateChannel[i] == 1)
					{
						alarmInfo.mBoolChannels[i] = true;
					} else
					{
						alarmInfo.mBoolChannels[i] = false;
					}
				}
				break;
			case 1:
				// 磁盘满
			case 4:
				// 读盘出错
			case 5:
				// 写盘出错
				for (int i = 0; i < alarmDetail.dwDiskNumber.length && i < alarmInfo.mBoolChannels.length; i++)
				{
					if (alarmDetail.dwDiskNumber[i] == 1)
					{
						alarmInfo.mBoolChannels[i] = true;
					} else
					{
						alarmInfo.mBoolChannels[i] = false;
					}
				}
				break;
			case 2:
			case 3:
			case 6:
			case 9:
			case 10:
				for (int i = 0; i < alarmDetail.dwChannel.length && i < alarmInfo.mBoolChannels.length; i++)
				{
					if (alarmDetail.dwChannel[i] == 1)
					{
						alarmInfo.mBoolChannels[i] = true;
					} else
					{
						alarmInfo.mBoolChannels[i] = false;
					}
				}
				break;
			case 7:
				// 网络断开
			case 8:
				// 网络错误
				break;
			}
		} else if (command == 16384)					// 报警信息 (NET_DVR_ALARMINFO_V30)
		{
			NET_DVR_ALARMINFO_V30 alarmDetailV30 = (NET_DVR_ALARMINFO_V30) baseAlarm;
			alarmInfo.mAlarmType = alarmDetailV30.dwAlarmType;

			switch (alarmInfo.mAlarmType)
			{
			case 0:
				for (int i = 0; i < alarmDetailV30.byAlarmRelateChannel.length && i < alarmInfo.mBoolChannels.length; i++)
				{
					if (alarmDetailV30.byAlarmRelateChannel[i] == 1)
					{
						alarmInfo.mBoolChannels[i] = true;
					} else
					{
						alarmInfo.mBoolChannels[i] = false;
					}
				}
				break;
			case 1:
				// 磁盘满
			case 4:
				// 读盘出错
			case 5:
				// 写盘出错
				for (int i = 0; i < alarmDetailV30.byDiskNumber.length && i < alarmInfo.mBoolChannels.length; i++)
				{
					if (alarmDetailV30.byDiskNumber[i] == 1)
					{
						alarmInfo.mBoolChannels[i] = true;
					} else
					{
						alarmInfo.mBoolChannels[i] = false;
					}
				}
				break;
			case 2:
			case 3:
			case 6:
			case 9:
			case 10:
				for (int i = 0; i < alarmDetailV30.byChannel.length && i < alarmInfo.mBoolChannels.length; i++)
				{
					if (alarmDetailV30.byChannel[i] == 1)
					{
						alarmInfo.mBoolChannels[i] = true;
					} else
					{
						alarmInfo.mBoolChannels[i] = false;
					}
				}
				break;
			case 7:
				// 网络断开
			case 8:
				// 网络错误
				break;
			}
		}
	}

	/**
	 * 通知界面更新有关于报警的数据
	 */
	private void notifyUpdateAlarmUI()
	{
		// Must run on the main thread; it is reached only from runnables posted to the main-looper
		// handler.
		if (mAlarmInfoAdapter != null)
		{
			mAlarmInfoAdapter.notifyDataSetChanged();
		}

		if (mAlarmInfoDetailAdapter != null)
		{
			mAlarmInfoDetailAdapter.notifyDataSetChanged();
		}

		if (mGlobalInfo.mCurrentActivity instanceof IVMSActivity)
		{
			IVMSActivity mIVMSActivity = (IVMSActivity) mGlobalInfo.mCurrentActivity;
			mIVMSActivity.updateAlarmTitleCount();
			// A tab of Images shows its host's title bar, not its own.
			if (mIVMSActivity.getParent() instanceof ImageTabActivity)
			{
				((ImageTabActivity) mIVMSActivity.getParent()).updateAlarmTitleCount();
			}
			
			// This check is nested in the IVMSActivity branch, so a detail screen is only
			// refreshed when it is also an IVMSActivity.
			if (mGlobalInfo.mCurrentActivity instanceof AlarmInfoDetailActivity)
			{
				AlarmInfoDetailActivity tempActivity = (AlarmInfoDetailActivity) mGlobalInfo.mCurrentActivity;
				tempActivity.showOrHideListView();
			}
		} else if (mGlobalInfo.mCurrentActivity instanceof AlarmTabActivity)
		{
			AlarmTabActivity mAlarmTabActivity = (AlarmTabActivity) mGlobalInfo.mCurrentActivity;
			mAlarmTabActivity.updateAlarmTitleCount();
			
			// The list inside the alarm tab is tracked as the current sub-activity, not the
			// current activity.
			if (mGlobalInfo.mCurrentSubActivity instanceof AlarmInfoListActivity)
			{
				AlarmInfoListActivity tempSubActivity = (AlarmInfoListActivity) mGlobalInfo.mCurrentSubActivity;
				tempSubActivity.showOrHideListView();
			}
		} else if (mGlobalInfo.mCurrentActivity instanceof FavoriteActivity)
		{
			FavoriteActivity tempActivity = (FavoriteActivity) mGlobalInfo.mCurrentActivity;
			tempActivity.updateAlarmTitleCount();
		} else if (mGlobalInfo.mCurrentActivity instanceof ImageTabActivity)
		{
			ImageTabActivity tempActivity = (ImageTabActivity) mGlobalInfo.mCurrentActivity;
			tempActivity.updateAlarmTitleCount();
		}

	}
	
	/**
	 * 将设备的IVMS-7000-MVS设备布防
	 * 
	 * @param deviceId 要布防的设备ID
	 */
	public boolean loginAlarmByDevice(long deviceId)
	{
		// Returns false when the ID is not in the device list, the login fails, no logged-in entry
		// matches, or arming gives a negative handle. The stored isAlarmOpen flag is not changed
		// here.
		for (int i = 0; i < mGlobalInfo.m_devInfoList.size(); i ++)
		{
			DeviceInfo deviceInfo = mGlobalInfo.m_devInfoList.get(i);
			
			if (deviceInfo.lDeviceID == deviceId)
			{
				if (mNetSDKEngine.LoginDevice(deviceInfo.lDeviceID))									// 把设备登录上来
				{
					for (int j = 0; j < mGlobalInfo.m_logedDevInfoList.size(); j++)
					{
						HKLogedDevInfo loginedInfo = mGlobalInfo.m_logedDevInfoList.get(j);

						if (loginedInfo.lDeviceID == deviceId)
						{
							int iHandle = mHCNetSDK.NET_DVR_SetupAlarmChan_V30(loginedInfo.iLoginID);
							// The SDK error code is kept in mNetSDKEngine so the caller can report
							// why arming failed.
							if (iHandle < 0)
							{
								mNetSDKEngine.SetLastError(mHCNetSDK.NET_DVR_GetLastError());
								return false;
							}

							loginedInfo.iAlarmHandle = iHandle;
							return true;
						}
					}
					
					return false;
				}
				
				break;
			}
		}
		
		return false;
	}

	// 将设备撤防
	public boolean logoutAlarmByDevice(long deviceId)
	{
		// A device that is not logged in, or whose handle is negative, counts as disarmed and
		// gives true. Only a failed close gives false, and iAlarmHandle keeps its old value either
		// way.
		boolean result = true;
		
		for (int j = 0; j < mGlobalInfo.m_logedDevInfoList.size(); j++)
		{
			HKLogedDevInfo loginedInfo = mGlobalInfo.m_logedDevInfoList.get(j);
			
			if (loginedInfo.lDeviceID == deviceId)
			{
				if (loginedInfo.iAlarmHandle >= 0)
				{
					if (!mHCNetSDK.NET_DVR_CloseAlarmChan_V30(loginedInfo.iAlarmHandle))
					{
						mNetSDKEngine.SetLastError(mHCNetSDK.NET_DVR_GetLastError());
						result = false;
					}
				}
				
				break;
			}
		}

		return result;
	}
	
	/**
	 * 添加一个新的报警记录
	 * 
	 * @param alarmInfo
	 * @return true 表示是此记录需要添加到界面, false 表示此记录之前已经存在, 并被更新
	 */
	public synchronized boolean addOrUpdateAlarmInfo(AlarmInfoStructChannel alarmInfo)
	{
		/**
		 * 分为如下的步骤:
		 * 
		 * 1. 把基础信息填好, 装包
		 * 2. 判重
		 * 3. 如果没有重复状态的事件类型. 把包加入
		 * 4. 如果存在重复状态的事件类型. 更新修改时间
		 */
		if (alarmInfo == null)
		{
			// Returns true only when a new entry was appended; callers use that to decide whether
			// to refresh the UI.
			return false;
		}

		// Types outside 0 to 10 have no text in ALARM_INFOS_ID and are dropped. For example, type
		// 11 fails 11 > 10.
		if (alarmInfo.mAlarmType > ALARM_INFOS_ID.length - 1 || alarmInfo.mAlarmType < 0)
		{
			return false;
		}
		
		AlarmInfoStructChannel sameAlarm = findoutTheSameAlarm(alarmInfo);
		if (sameAlarm == null)
		{
			// Status and time are reset here, so the values copied in by the callers do not last
			// for new entries.
			alarmInfo.mAlarmStatus = AlarmInfoStructChannel.ACTIVITY_START;															//	开始
			alarmInfo.mAlarmTime = System.currentTimeMillis();
			alarmInfo.mStrAlarmTime = UIHelper.formatDateWithToday(alarmInfo.mAlarmTime);
			
			// An alarm from an IP that matches no known device is dropped and never listed.
			if (findOutDeviceNameByIP(alarmInfo))
			{
				// Keeps the list at no more than 200 entries. At 200, the oldest entry is removed
				// and the new one appended, so the size goes 200, 199, 200.
				if (mAlarmInfoList.size() >= 200)
				{
					mAlarmInfoList.remove(0);
				}
				
				mAlarmInfoList.add(alarmInfo);
			}
			else
			{
				return false;
			}
		} else
		{
			// A repeat of an active alarm only pushes its time forward, which keeps JudgeAlarmEnd
			// from ending it. No new row is added.
			sameAlarm.mAlarmTime = System.currentTimeMillis();
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * 找出此列表里面有没有相同的报警信息
	 * 
	 * @param alarmInfoChannel
	 */
	private AlarmInfoStructChannel findoutTheSameAlarm(AlarmInfoStructChannel alarmInfoChannel)
	{
		AlarmInfoStructChannel sameAlarmInfo = null;
		
		for (int i = 0; i < mAlarmInfoList.size(); i ++)
		{
			AlarmInfoStructChannel tempAlarmInfo = mAlarmInfoList.get(i);
			
			// Only entries still in ACTIVITY_START match. Once an alarm has ended, the same type,
			// channel and IP starts a new entry. Alarms with no channel all use -1, so they match
			// per device and type.
			if (tempAlarmInfo.mAlarmType == alarmInfoChannel.mAlarmType && tempAlarmInfo.mChannelNum == alarmInfoChannel.mChannelNum && tempAlarmInfo.mStrDeviceIp.equals(alarmInfoChannel.mStrDeviceIp) && tempAlarmInfo.mAlarmStatus == AlarmInfoStructChannel.ACTIVITY_START)
			{
				sameAlarmInfo = tempAlarmInfo;
				break;
			}
		}
		
		return sameAlarmInfo;
	}

	/**
	 * 根据报警IP找出设备名称
	 * @param alarmInfo
	 */
	private boolean findOutDeviceNameByIP(AlarmInfoStructChannel alarmInfo)
	{
		// The first device whose address equals the IP gives the name. A null IP never matches.
		for (int i = 0; i < mGlobalInfo.m_devInfoList.size(); i ++)
		{
			DeviceInfo device = mGlobalInfo.m_devInfoList.get(i);
			
			if (alarmInfo.mStrDeviceIp != null)
			{
				if (alarmInfo.mStrDeviceIp.equals(device.chDeviceAddr))
				{
					alarmInfo.mStrDeviceName = device.chDeviceName;
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 把SDK回调拾取的报警设备信息保存到内部的报警列表
	 */
	private class AlarmCallBackRunnable implements Runnable
	{
		AlarmInfoStruct mAlarmInfo;
		public AlarmCallBackRunnable (AlarmInfoStruct alarmInfo)
		{
			mAlarmInfo = alarmInfo;
		}
		
		@Override
		public void run()
		{
			// The channel path always returns true, so the UI is refreshed even when every channel
			// was a repeat or was dropped.
			boolean result = true;
			
			switch (mAlarmInfo.mAlarmType)
			{
				case 7:					//	网络断开
				case 8:					//	网络错误
					result = addNoChannelAlarmInfo(mAlarmInfo);
					break;
					
				default:
					result = addHaveChannelAlarmInfo(mAlarmInfo);
					break;
			}
			
			if (result)
			{
				notifyUpdateAlarmUI();
			}
		}

		/**
		 * 添加没有通道的
		 * 
		 * @param mAlarmInfo
		 */
		private boolean addNoChannelAlarmInfo(AlarmInfoStruct mAlarmInfo)
		{
			if (mAlarmInfo == null)
			{
				return false;
			}
			
			AlarmInfoStructChannel alarmInfoStructChannel = new AlarmInfoStructChannel();
			
			alarmInfoStructChannel.mAlarmStatus = mAlarmInfo.mAlarmStatus;
			alarmInfoStructChannel.mAlarmTime = mAlarmInfo.mAlarmTime;
			alarmInfoStructChannel.mAlarmType = mAlarmInfo.mAlarmType;
			// -1 marks an alarm that belongs to the whole device and not to a channel.
			alarmInfoStructChannel.mChannelNum = -1;
			alarmInfoStructChannel.mStrAlarmInfo = mAlarmInfo.mStrAlarmInfo;
			alarmInfoStructChannel.mStrDeviceIp = mAlarmInfo.mStrDeviceIp;
			alarmInfoStructChannel.mStrDeviceName = mAlarmInfo.mStrDeviceName;
			
			return addOrUpdateAlarmInfo(alarmInfoStructChannel);
		}
		
		/**
		 * 添加有通道的
		 * 
		 * @param mAlarmInfo
		 */
		private boolean addHaveChannelAlarmInfo(AlarmInfoStruct mAlarmInfo)
		{
			if (mAlarmInfo == null)
			{
				return false;
			}
			
			for (int i = 0; i < mAlarmInfo.mBoolChannels.length; i ++)
			{
				if (mAlarmInfo.mBoolChannels[i])
				{
					AlarmInfoStructChannel alarmInfoStructChannel = new AlarmInfoStructChannel();
					
					alarmInfoStructChannel.mAlarmStatus = mAlarmInfo.mAlarmStatus;
					alarmInfoStructChannel.mAlarmTime = mAlarmInfo.mAlarmTime;
					alarmInfoStructChannel.mAlarmType = mAlarmInfo.mAlarmType;
					// Channel numbers shown to the user start at 1: flag index 0 becomes channel
					// 1.
					alarmInfoStructChannel.mChannelNum = (i + 1);
					alarmInfoStructChannel.mStrAlarmInfo = mAlarmInfo.mStrAlarmInfo;
					alarmInfoStructChannel.mStrDeviceIp = mAlarmInfo.mStrDeviceIp;
					alarmInfoStructChannel.mStrDeviceName = mAlarmInfo.mStrDeviceName;
					
					// The result is ignored; each flagged channel is added or refreshed on its
					// own.
					addOrUpdateAlarmInfo(alarmInfoStructChannel);
				}
			}
			
			return true;
		}
	}

	/**
	 * 判断报警是否结束, 超过10秒钟就表示结束
	 */
	private class JudgeAlarmEnd implements Runnable
	{
		@Override
		public void run()
		{
			// Takes one timestamp for the whole pass, so every entry is measured against the same
			// moment and the finish records share that time.
			long currentSystemTime = System.currentTimeMillis();
			
			for (int i = 0; mAlarmInfoList != null && i < mAlarmInfoList.size(); i ++)
			{
				AlarmInfoStructChannel tempInfo = mAlarmInfoList.get(i);
				
				// Finish records appended during this pass have FINISH status, so the loop skips
				// them when it reaches them.
				if (tempInfo.mAlarmStatus == AlarmInfoStructChannel.ACTIVITY_START)
				{
					// Because the check runs every two seconds, an alarm ends 10 to 12 seconds
					// after its last repeat. For example, last repeat at 5 s: a check at 14 s sees
					// 9 s and waits, and a check at 16 s sees 11 s and ends it.
					if (currentSystemTime - tempInfo.mAlarmTime > TEN_SECONDS)
					{
						// OLD_START stops findoutTheSameAlarm from matching this entry, so a later
						// alarm of the same kind starts a new one.
						tempInfo.mAlarmStatus = AlarmInfoStructChannel.OLD_START;
						AlarmInfoStructChannel finishInfo = new AlarmInfoStructChannel();
						finishInfo.mAlarmTime = currentSystemTime;
						finishInfo.mAlarmStatus = AlarmInfoStructChannel.FINISH;
						finishInfo.mStrAlarmTime = UIHelper.formatDateWithToday(finishInfo.mAlarmTime);
						finishInfo.mChannelNum = tempInfo.mChannelNum;
						finishInfo.mStrAlarmInfo = tempInfo.mStrAlarmInfo;
						finishInfo.mStrDeviceIp = tempInfo.mStrDeviceIp;
						finishInfo.mStrDeviceName = tempInfo.mStrDeviceName;
						finishInfo.mAlarmType = tempInfo.mAlarmType;
						// The same cap as addOrUpdateAlarmInfo. The removal moves every entry
						// down one place, so the next one to check is at i again.
						if (mAlarmInfoList.size() >= 200)
						{
							mAlarmInfoList.remove(0);
							i--;
						}
						mAlarmInfoList.add(finishInfo);
						
						// The UI is refreshed once for each entry that ends in this pass.
						notifyUpdateAlarmUI();
					}
				}
			}
			
			// Posts the next check only after this pass has finished.
			handler.postDelayed(new JudgeAlarmEnd(), TWO_SECONDS);
		}
	}

}
