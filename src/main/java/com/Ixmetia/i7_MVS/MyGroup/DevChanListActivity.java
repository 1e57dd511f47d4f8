/*
 * Shows every device in the shared device list as an expandable group whose children are that
 * device's channels, and lets a tap on a channel add it to the group table. onCreate runs
 * initActivity first, which fetches the database engine, global info and toast from the
 * application and registers this screen in the global info. It then runs findviews, then
 * getListData, which needs the list view already found, and only then setListeners. A child click
 * copies device and channel fields from the global device list into a reused GroupItemInfo and a
 * new HKGroupItemInfo. addItemInfo writes the first to the database and appends the second to the
 * global group list only if that write succeeds.
 */
package com.Ixmetia.i7_MVS.MyGroup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.Ixmetia.i7_MVS.ChannelCfg.ChannelAdapter;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.GroupItemInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.RealPlay.GroupInfo;
import com.Ixmetia.i7_MVS.RealPlay.ItemInfo;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;
import com.Ixmetia.i7_MVS.iVMSInfo.HKGroupItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Device with channel list
 */
public class DevChanListActivity extends IVMSActivity
{
	/**< debug log*/
	private final String TAG = "DevChanListActivity";

	/**< device channel count */
	private int m_iDevChanCount = -1;

	/**< expandable list view */
	private ExpandableListView m_oDevChaExList = null;

	/**< list adapter */
	private ChannelAdapter m_oListAdapter = null;

	/**< group info list */
	private List<GroupInfo> m_oGroupInfoList = null;

	/**< reference database interface class */
	private DbEngine m_oDbEngine = null;

	/**< other information class */
	private GlobalInfo m_oGlobalInfo = null;

	/**< show information class */
	private MyToast m_oToast = null;

	/**< group db object */
	private GroupItemInfo m_oGroupItemInfo = null;    


	/**
	 * On create.
	 *
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	public void onCreate(Bundle  savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chanlistactivity);

		setTitle(getString(R.string.devchanlist_title));

		// If the shared objects cannot be obtained, the screen closes at once without looking up
		// views or building the list.
		if(!initActivity())
		{
			finish();
		}
		else
		{       
			findviews();

			// getListData must follow findviews, since it attaches the adapter to the list view
			// that findviews looks up; listeners are registered only once the list has been
			// filled.
			if(!getListData())
			{
				Log.e(TAG, "AddListData is failed!");
				finish();
			}
			else
			{
				setListeners(); 
			}
		}
	}


	/**
	 * On start.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// Records this screen as the current sub-screen in the shared global info each time it
		// becomes visible.
		m_oGlobalInfo.mCurrentSubActivity = this;
	}


	/**
	 * On destroy.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		stopToastDis();
		
		// Clears the reference set in initActivity, so the shared info does not keep pointing at a
		// destroyed screen.
		if(null != m_oGlobalInfo)
		{
			m_oGlobalInfo.m_oDevChanListActivity = null;
		}
	}


	/**
	 * Inits the activity.
	 *
	 * @return the boolean
	 */
	private boolean initActivity()
	{
		boolean bRet = false;
		
		if(!getGlobalObject())
		{
			Log.e(TAG, "getGlobalObject is failed!");           
		}
		else
		{
			m_oGlobalInfo.m_oDevChanListActivity = this;
			
			// One GroupItemInfo is created here and reused by every child click, which overwrites
			// its device ID and channel number each time.
			m_oGroupItemInfo = new GroupItemInfo();
			if(null == m_oGroupItemInfo)
			{
				Log.e(TAG, "GroupItemInfo new is null!");
				m_oToast.show(getString(R.string.new_null), 2000);
			}
			else
			{
				m_oGroupInfoList = new ArrayList<GroupInfo>();
				if(null == m_oGroupInfoList)
				{
					Log.e(TAG, "ArrayList<GroupInfo> new is null!");
					m_oToast.show(getString(R.string.new_null), 2000);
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
	 * Gets the global object.
	 *
	 * @return the global object
	 */
	private boolean getGlobalObject()
	{
		GlobalObjectApp oApp = (GlobalObjectApp)getApplicationContext();

		m_oDbEngine = oApp.getDbEngine();  
		m_oGlobalInfo = oApp.getHKGlobalInfo();
		m_oToast = oApp.getMyToast();
		
		// Succeeds only when all three application-owned objects are non-null; onCreate finishes
		// the activity otherwise.
		return null != m_oDbEngine && null != m_oGlobalInfo && null != m_oToast;
	}


	/**
	 * Gets the list data.
	 *
	 * @return the list data
	 */
	public boolean getListData()
	{
		int iDeviceNum = 0;
		int i = 0;

		iDeviceNum = m_oGlobalInfo.m_devInfoList.size();
		// An empty device list is not a failure: a message is shown and true is returned without
		// creating or attaching an adapter, so the list stays empty but listeners are still set.
		if(0 == iDeviceNum)
		{
			m_oToast.show(getString(R.string.devicelist_null), 2000);
			return true;
		}
		else
		{
			// Groups are appended in the same order as m_devInfoList, so a group position in the
			// list view is also an index into m_devInfoList; the child click handler relies on
			// this.
			for(i = 0; i < iDeviceNum; i++)
			{
				m_iDevChanCount = m_oGlobalInfo.m_devInfoList.get(i).nChannelNum; 
				String sDeviceName = m_oGlobalInfo.m_devInfoList.get(i).chDeviceName;

				// Device rows get -1 as their number, while channel rows carry their channel
				// number.
				ItemInfo deviceItem = new ItemInfo(sDeviceName, R.drawable.device, -1);

				List<ItemInfo> oChannelList = new ArrayList<ItemInfo>();
				if(null == oChannelList)
				{
					Log.e(TAG, "oChannelList new is null!");
					m_oToast.show(getString(R.string.devicelist_null), 2000);
					return false;
				}

				// Reads the first nChannelNum entries of m_channelInfoArray in array order; for
				// example, a device reporting 4 channels yields children from slots 0 to 3, so
				// child position equals array index.
				for(int j = 0; j < m_iDevChanCount; j++)
				{
					String sChannelName = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].chChannelName;
					int iChanNo = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].nChannelNo;

					ItemInfo chanItem = new ItemInfo(sChannelName, R.drawable.channel, iChanNo);

					oChannelList.add(chanItem);
				}

				GroupInfo itemGroup = new GroupInfo(deviceItem, oChannelList);

				addGroup(itemGroup);
			}

			m_oListAdapter = new ChannelAdapter(this, m_oGroupInfoList);
			// m_oDevChaExList is null here if findviews did not find the view id in the layout;
			// the method then reports failure and onCreate finishes.
			if(null == m_oListAdapter || null == m_oDevChaExList)
			{
				Log.e(TAG, "m_oListAdapter or m_oDevChaExList is null!");
				m_oToast.show(getString(R.string.devicelist_null), 2000);
				return false;
			}

			m_oDevChaExList.setAdapter(m_oListAdapter);
		}

		return true;
	}


	/**
	 * Adds the group.
	 *
	 * @param groupinfo
	 *            the groupinfo
	 */
	private void addGroup(GroupInfo groupinfo)
	{
		m_oGroupInfoList.add(groupinfo);
	}


	/**
	 * Findviews.
	 */
	private void findviews()
	{ 
		m_oDevChaExList = (ExpandableListView)findViewById(R.id.exlist_ChanList);
	}


	/**
	 * Adds the item info.
	 *
	 * @param groupItemInfo the group item info
	 * @param hkGroupInfo the hk group info
	 * @return true, if successful
	 */
	private boolean addItemInfo(GroupItemInfo groupItemInfo, HKGroupItemInfo hkGroupInfo)
	{
		boolean bRet = false;

		if(null == groupItemInfo || null == hkGroupInfo)
		{
			Log.e(TAG, "groupItemInfo or hkGroupInfo is null!");
		}
		else if(!m_oDbEngine.AddAGroupItem(groupItemInfo))
		{
			// On a failed insert, the engine's error number selects which message is shown.
			int iErr = m_oDbEngine.GetErrorNum();
			Log.e(TAG, "AddAGroupItem is failed!ErrNum:" + iErr);

			// 7: group item already exists
			if(7 == iErr)
			{
				m_oToast.show(getString(R.string.groupexist_err), 200);
			}
			// 14: maximum group count exceeded
			else if(14 == iErr)
			{
				Log.e(TAG, "EXCEED_MAX_GROUP_ERROR");
				m_oToast.show(getString(R.string.groupnum_beyond32), 1000);
			}
			else
			{
				// Any error number other than 7 or 14 gets the generic add-failed message.
				m_oToast.show(getString(R.string.additem_failed), 1000);
			}
		}
		else
		{
			// The in-memory list is updated only after the database insert succeeds; if the list
			// itself is null, the method returns false even though the row was stored.
			if(null == m_oGlobalInfo.m_groupItemInfoList)
			{
				Log.e(TAG, "m_oGlobalInfo.m_groupItemInfoList is null!");
			}
			else
			{
				Log.i(TAG, "Add hkGroupInfo.sChannelName:" + hkGroupInfo.sChannelName);

				m_oGlobalInfo.m_groupItemInfoList.add(hkGroupInfo);

				bRet = true;
			}
		}

		return bRet;
	}



	/**
	 * Sets the listeners.
	 */
	private void setListeners()
	{
		m_oDevChaExList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
			{
				Log.i(TAG, "onGroupClick++++++++++++++++++++++++++++");
				
				//这里不能返回true，如果返回true的话，就无法响应点击某一项的节点了;
				return false;
			}
		});


		m_oDevChaExList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
			{
				Log.d(TAG, "[Child Click]:" + groupPosition + ":" + childPosition);

				// groupPosition indexes m_devInfoList and childPosition indexes that device's
				// m_channelInfoArray, matching the order in which getListData built groups and
				// children.
				if (groupPosition >= 0) 
				{
					String sDeviceName = m_oGlobalInfo.m_devInfoList.get(groupPosition).chDeviceName;
					long lDeviceID = m_oGlobalInfo.m_devInfoList.get(groupPosition).lDeviceID;
					int iChannelNo = m_oGlobalInfo.m_devInfoList.get(groupPosition).m_channelInfoArray[childPosition].nChannelNo;
					String sChannelName = m_oGlobalInfo.m_devInfoList.get(groupPosition).m_channelInfoArray[childPosition].chChannelName;
					int iStreamType = m_oGlobalInfo.m_devInfoList.get(groupPosition).m_channelInfoArray[childPosition].nStreamType;
					Log.d(TAG, "DeviceID:" + lDeviceID + "ChannelNo:" + iChannelNo);
					Log.d(TAG,"ChannelName:" + sChannelName);

					// Only the device ID and channel number go into the database record; the
					// fuller copy built below goes to the in-memory list.
					m_oGroupItemInfo.nDeviceID = lDeviceID;
					m_oGroupItemInfo.nChannelNo = iChannelNo;

					HKGroupItemInfo oHKGroupItemInfo = new HKGroupItemInfo();
					if(null == oHKGroupItemInfo)
					{
						Log.e(TAG, "HKGroupItemInfo new is null!");
						m_oToast.show(getString(R.string.devicelist_null), 2000);
					}
					else
					{
						oHKGroupItemInfo.lDeviceID = lDeviceID;
						oHKGroupItemInfo.iChannelNo = iChannelNo;
						oHKGroupItemInfo.sChannelName = sChannelName;
						oHKGroupItemInfo.iStreamType = iStreamType;

						// Looks the device up again by ID to copy its address, port, login and
						// registration details; the first match wins, and if none matches those
						// fields keep their defaults.
						for(int i = 0; i < m_oGlobalInfo.m_devInfoList.size(); i++)
						{
							if(lDeviceID == m_oGlobalInfo.m_devInfoList.get(i).lDeviceID)
							{
								oHKGroupItemInfo.sDeviceName = m_oGlobalInfo.m_devInfoList.get(i).chDeviceName;
								oHKGroupItemInfo.sDeviceAddr = m_oGlobalInfo.m_devInfoList.get(i).chDeviceAddr;
								oHKGroupItemInfo.iDevicePort = m_oGlobalInfo.m_devInfoList.get(i).nDevicePort;
								oHKGroupItemInfo.sDeviceLoginName = m_oGlobalInfo.m_devInfoList.get(i).chDeviceLoginName;
								oHKGroupItemInfo.sDeviceLoginPwd = m_oGlobalInfo.m_devInfoList.get(i).chDeviceLoginPwd;
								oHKGroupItemInfo.iRegMode = m_oGlobalInfo.m_devInfoList.get(i).nRegMode;
								oHKGroupItemInfo.iChannelNum = m_oGlobalInfo.m_devInfoList.get(i).nChannelNum;

								break;
							}
						}

						if(!addItemInfo(m_oGroupItemInfo, oHKGroupItemInfo))
						{
							Log.e(TAG, "addItemInfo is failed!");
							// Returning false leaves default click handling in place; any failure
							// message was already shown inside addItemInfo.
							return false;
						}
						else
						{
							// The tip is the device name, a space, the channel name and a space,
							// followed by the success text.
							String sTip = String.format("%1$s %2$s ", sDeviceName, sChannelName);
							String sAddSuccess = DevChanListActivity.this.getResources().getString(R.string.additem_success);

							m_oToast.show(sTip + sAddSuccess, 100);
						}
					}
				}
				return false;
			}
		});
	}


	/**
	 * On key down.
	 *
	 * @param keyCode the key code
	 * @param event the event
	 * @return true, if successful
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{ 
		// Back opens FavoriteActivity explicitly and then finishes this screen. Other keys get the
		// default handling.
		Intent intent = new Intent();

		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			Log.i(TAG, "KEYCODE_BACK");
			intent.setClass(this, FavoriteActivity.class);
			startActivity(intent);
			// Hides any visible toast before leaving, as onDestroy also does.
			stopToastDis();
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true marks the back key as consumed, so the default back behaviour does not
		// also run.
		return true;
	}


	/**
	 * Stop toast dis.
	 */
	private void stopToastDis()
	{
		// The null check covers calls from onDestroy when the toast could not be obtained from the
		// application.
		if(null != m_oToast && m_oToast.isShowing())
		{
			m_oToast.hide();
		}
	}
}
