/*
 * Builds a selection screen that lists bookmarks, saved channel collections and the channels of
 * each known device in an expandable list, and hands the user's pick back to the calling activity.
 * onCreate runs initActivity, which fetches the shared application objects and registers this
 * activity in the global info. It then runs findViews and GetListData, which builds the groups,
 * sets channel status flags on logged-in devices and attaches the adapter. setListeners goes last.
 * The click handler relies on the group order GetListData creates: bookmarks at position 0,
 * collections at 1, then one group per device in m_devInfoList order.
 */
package com.Ixmetia.i7_MVS.RealPlay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.GroupItemInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.util.ArrayList;
import java.util.List;

public class PlayChanListActivity extends IVMSActivity {
	private final String TAG = "PlayChanListActivity";

	/**
	 * Group positions used by the child click handler; they match the order in which GetListData
	 * adds groups, so changing either side alone breaks the mapping.
	 */
	private final int BOOKAMARK = 0;
	private final int CHANNELCOLLECTION = 1;
	private final int PREVIEWCHANNEL = 2;
	
	private DbEngine m_oDbEngine = null;
	private GlobalInfo m_oGlobalInfo = null;
	private GroupItemInfo m_oGroupItemInfo = null;
	private NetSDKEngine m_oNetSDKEngine = null;
	private MyToast m_oToast = null;
	private ExpandableListView m_oChanLisView = null;
	private InfoDetailsAdapter m_oChanLisAdapter = null;
	private List<GroupInfo> m_oGroupInfoList = null;
	/**
	 * Holds the stored channel count of the device currently being listed; it is overwritten on
	 * each pass of the device loop.
	 */
	private int m_iDevChanCount = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chanlistactivity);

		setTitle(getString(R.string.playchanchose_title));

		// findViews must run before GetListData, because GetListData attaches the adapter to
		// m_oChanLisView and fails if it is still null.
		if (!initActivity()) {
			finish();
		} else {
			findViews();

			// 获取频道列表
			if (!GetListData()) {
				Log.e(TAG, "getGlobalObject is failed!");
				finish();
			} else {
				setListeners();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The toast object is shared application-wide, so it is hidden here so that it does not
		// outlive this screen.
		if (m_oToast != null) {
			if (m_oToast.isShowing()) {
				m_oToast.hide();
			}
		}
		// Clears the back-reference set in initActivity so the global info no longer points at a
		// destroyed activity.
		if (m_oGlobalInfo != null)
			m_oGlobalInfo.m_oPlayChanListActivity = null;
	}

	private boolean initActivity() {
		boolean bRet = false;
		do {
			if (!getGlobalObject()) {
				Log.e(TAG, "getGlobalObject is failed!");
				break;
			}

			// Publishes this activity through the shared global info for as long as it lives;
			// onDestroy removes it.
			m_oGlobalInfo.m_oPlayChanListActivity = this;

			// 为ArrayList配置空间
			m_oGroupInfoList = new ArrayList<GroupInfo>();
			if (m_oGroupInfoList == null) {
				Log.e(TAG, "ArrayList<GroupInfo> new is null!");
				m_oToast.show(getString(R.string.new_null), 2000);
				break;
			}

			bRet = true;
		} while (false);

		return bRet;
	}

	private boolean getGlobalObject() {
		boolean bRet = false;
		do {
			GlobalObjectApp oGlobalObjectApp = (GlobalObjectApp) this.getApplicationContext();

			// 获取全局的DBEngine对象
			m_oDbEngine = oGlobalObjectApp.getDbEngine();

			// 获取全局的GlobalInfo对象
			m_oGlobalInfo = oGlobalObjectApp.getHKGlobalInfo();

			// 获取全局的NetSDKEngine对象
			m_oNetSDKEngine = oGlobalObjectApp.getNetSDKEngine();

			// 获取全局的MyToast对象
			m_oToast = oGlobalObjectApp.getMyToast();

			 // All four shared objects must be present; if any is null the method returns false
			 // and onCreate finishes the activity.
			 if ((m_oDbEngine != null)
						&& (m_oGlobalInfo != null) && (m_oNetSDKEngine != null)
						&& (m_oToast != null)) {

				m_oGroupItemInfo = new GroupItemInfo();
				if (m_oGroupItemInfo == null) {
					break;
				}

				bRet = true;
			} else {
				break;
			}
		} while (false);
		return bRet;
	}

	public boolean GetListData() {
		
		boolean bRet = false;
		do
		{
			// bookmark
			
			String sGroupNameBookMark = getString(R.string.BM_BookMarkTitle);
			// The bookmark group is always added, even with no bookmarks, so that the collection
			// group stays at position 1 and device groups start at 2.
			ItemInfo oGroupInfoBookMark = new ItemInfo(sGroupNameBookMark,R.drawable.delete_btn, -1);
			List<ItemInfo> oGroupChanListBookMark = new ArrayList<ItemInfo>();
		 
		 
			// Children are added in list order, so a child position equals the bookmark index
			// returned in the Type 0 result.
			for (int i = 0; i < m_oGlobalInfo.mBookMarkInfoList.size(); i++) {
				String sItem = m_oGlobalInfo.mBookMarkInfoList.get(i).getBookMarkName();
				ItemInfo item = new ItemInfo(sItem,R.drawable.favorites_bookmark_icon, -1);
	
				oGroupChanListBookMark.add(item);
			}
			GroupInfo group = new GroupInfo(oGroupInfoBookMark,oGroupChanListBookMark);
			addGroup(group);

			// 不同的频道
			String sMyGroupName = getString(R.string.ChannelsTitle);

			ItemInfo itemMyChanlis = new ItemInfo(sMyGroupName, R.drawable.device,-1);
			List<ItemInfo> oGroupChanList = new ArrayList<ItemInfo>();
			for (int i = 0; i < m_oGlobalInfo.m_groupItemInfoList.size(); i++) {
				// Labels a collection entry as device name, hyphen, channel name; for example,
				// device "DVR" and channel "Ch1" give "DVR-Ch1".
				String sItem = String.format("%1$s-%2$s",
						m_oGlobalInfo.m_groupItemInfoList.get(i).sDeviceName,
						m_oGlobalInfo.m_groupItemInfoList.get(i).sChannelName);
				ItemInfo item = new ItemInfo(sItem, R.drawable.channel,-1);

				oGroupChanList.add(item);
			}
			GroupInfo group1 = new GroupInfo(itemMyChanlis, oGroupChanList);
			addGroup(group1);

			// 列出每一个设备的频道
			for (int i = 0; i < m_oGlobalInfo.m_devInfoList.size(); i++) {
				// 获取设备的名称、ID
				String sGroupName = m_oGlobalInfo.m_devInfoList.get(i)
						.chDeviceName;
				long lDeviceID = m_oGlobalInfo.m_devInfoList.get(i).lDeviceID;
				
				ItemInfo itemDevice = new ItemInfo(sGroupName, R.drawable.device,-1);

				// The stored channel count bounds every loop below that reads m_channelInfoArray
				// for this device.
				m_iDevChanCount = m_oGlobalInfo.m_devInfoList.get(i)
						.nChannelNum;
				Log.i(TAG, "Device:" + i + "-ChanCounter:" + m_iDevChanCount);

				List<ItemInfo> oChannelList = new ArrayList<ItemInfo>();
				if (oChannelList == null) {
					Log.e(TAG, "oChannelList new is null!");
					break;
				}

				// For a device that is not logged in, every stored channel is listed with the
				// normal icon, and no used flags are written because there is no logged device
				// info to update.
				if (!isDeviceLogin(lDeviceID)) {
					Log.e(TAG, "No Login!" + "lDeviceID:" + lDeviceID);

					// 建立模拟通道
					for (int chn = 0; chn < m_iDevChanCount; chn++) {
						// 获取设备中所有组的名称、ID
						String sChannelName = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[chn]
								.chChannelName;
						int iChannelNo = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[chn]
								.nChannelNo;

						ItemInfo itemChannel = new ItemInfo(sChannelName,R.drawable.channel, iChannelNo);

						oChannelList.add(itemChannel);
					}
				} else {
					// The channel count reported by the logged-in device is compared with the
					// stored count to decide which channels are shown as offline.
					int iChanNum = m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum;

					// 模拟通道
					if (m_iDevChanCount <= iChanNum) {
						Log.e(TAG,	"m_iDevChanCount <= iChanNum!" + "lDeviceID:"	+ lDeviceID);

						for (int chn = 0; chn < m_iDevChanCount; chn++) {
							// 获取设备中所有组的名称、ID
							String sChannelName = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[chn].chChannelName;
							int iChannelNo = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[chn].nChannelNo;

							ItemInfo itemChannel = new ItemInfo(sChannelName,R.drawable.channel, iChannelNo);
							m_oNetSDKEngine
									.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[chn] = 0;

							oChannelList.add(itemChannel);
						}
					} else if ((m_iDevChanCount > iChanNum) && (m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum == 0)) {
						// 建立模拟通道
						Log.e(TAG,"m_iDevChanCount > iChanNum && iIPChanNum == 0!"	+ "lDeviceID:" + lDeviceID);

						for (int chn = 0; chn < m_iDevChanCount; chn++) {
							// 获取设备中所有组的名称、ID
							String sChannelName = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[chn].chChannelName;
							int iChannelNo = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[chn].nChannelNo;

							ItemInfo itemChannel;
							if (chn < m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum) {
								itemChannel = new ItemInfo(sChannelName,R.drawable.channel, iChannelNo);
								m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[chn] = 0;
							} else {
								itemChannel = new ItemInfo(sChannelName, R.drawable.channel_offline,iChannelNo);
								m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[chn] = 1;
							}

							oChannelList.add(itemChannel);
						}
					} else if ((m_iDevChanCount > iChanNum)	&& (m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum > 0)) {
						Log.e(TAG,"m_iDevChanCount > iChanNum && iIPChanNum > 0!"	+ "lDeviceID:" + lDeviceID);

						int iIPChanNum = m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum;
						String sChannelName;
						int iChannelNo;

						// 有模拟通道
						// 模拟
						for (int chn = 0; chn < iChanNum; chn++) {
							// 获取设备中所有组的名称、ID
							sChannelName = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[chn].chChannelName;
							iChannelNo = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[chn].nChannelNo;

							ItemInfo itemChannel;
							// An analog channel is available only when the IP parameter config
							// exists and marks it enabled; a missing config makes every analog
							// channel offline.
							if ((null != m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg)
									&& (m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg.byAnalogChanEnable[chn] == 1)) {
								itemChannel = new ItemInfo(sChannelName,R.drawable.channel, iChannelNo);
								m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[chn] = 0;
							} else {
								itemChannel = new ItemInfo(sChannelName,R.drawable.channel_offline, iChannelNo);
								m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[chn] = 1;
							}

							oChannelList.add(itemChannel);
						}

						// 数字
						for (int chn = 0; chn < (m_iDevChanCount - iChanNum); chn++) {
							// 获取设备中所有组的名称、ID
							sChannelName = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[chn
									+ iChanNum].chChannelName;
							iChannelNo = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[chn
									+ iChanNum].nChannelNo;

							ItemInfo itemChannel;
							if ((chn < iIPChanNum)
									&& (null != m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg)
									&& (m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg.struIPChanInfo[chn].byEnable == 1)
									&& (chn < m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum)) {

								itemChannel = new ItemInfo(sChannelName,R.drawable.channel, iChannelNo);

								m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[iChanNum+ chn] = 0;
							} else {
								itemChannel = new ItemInfo(sChannelName,R.drawable.channel_offline, iChannelNo);
								m_oNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[iChanNum+ chn] = 1;
							}

							oChannelList.add(itemChannel);
						}
					}
				}

				GroupInfo group2 = new GroupInfo(itemDevice, oChannelList);

				addGroup(group2);
			}

			m_oChanLisAdapter = new InfoDetailsAdapter(this, m_oGroupInfoList);
			// This check fails only if m_oChanLisView is null; returning false makes onCreate log
			// the error and finish.
			if ((m_oChanLisAdapter == null) || (m_oChanLisView == null)) {
				Log.e(TAG, "m_oChanLisAdapter or m_oChanLisView is null!");
				break;
			}

			// Used flag 0 always goes with the normal channel icon and flag 1 with the offline
			// icon, so the flags mirror what the list shows.
			m_oChanLisView.setAdapter(m_oChanLisAdapter);
			bRet = true;
		}while(false);

		return bRet;
	}

	private void addGroup(GroupInfo groupinfo) {
		m_oGroupInfoList.add(groupinfo);
	}

	private void findViews() {
		m_oChanLisView = (ExpandableListView) findViewById(R.id.exlist_ChanList);
	}

	private void setListeners() {
		m_oChanLisView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves group clicks to the default expand and collapse
				// behaviour.
				return false;
			}
		});
		m_oChanLisView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				long lDeviceID;
				String sDeviceName;
				String sChannelName;
				int iChannelNo;
				int iStreamType;

				Intent mIntent;
				
				//标签
				if (groupPosition == BOOKAMARK) {
					mIntent = new Intent();
					mIntent.putExtra("Type", 0);
					mIntent.putExtra("BookMarkIndex", childPosition);
					Log.e(TAG, "Type: 0");

				//频道收藏
				} else if (groupPosition == CHANNELCOLLECTION) {
					// The child position indexes m_groupItemInfoList directly, because GetListData
					// added one child per entry in that list's order.
					lDeviceID = m_oGlobalInfo.m_groupItemInfoList.get(childPosition).lDeviceID;
					iChannelNo = m_oGlobalInfo.m_groupItemInfoList.get(childPosition).iChannelNo;
					sDeviceName = m_oGlobalInfo.m_groupItemInfoList.get(childPosition).sDeviceName;
					sChannelName = m_oGlobalInfo.m_groupItemInfoList.get(childPosition).sChannelName;
					iStreamType = m_oGlobalInfo.m_groupItemInfoList.get(childPosition).iStreamType;

					mIntent = new Intent();
					mIntent.putExtra("Type", 1);
					mIntent.putExtra("DeviceID", lDeviceID);
					mIntent.putExtra("ChannelNo", iChannelNo);
					mIntent.putExtra("ChannelName", sChannelName);
					mIntent.putExtra("DeviceName", sDeviceName);
					mIntent.putExtra("StreamType", iStreamType);

					Log.e(TAG, "Type:1");

				//设备通道 
				} else {
					// Subtracting the two fixed groups maps a group position to a device index;
					// for example, group 3 becomes device 1 in m_devInfoList.
					groupPosition -= PREVIEWCHANNEL;
					lDeviceID = m_oGlobalInfo.m_devInfoList
							.get(groupPosition).lDeviceID;
					sDeviceName = m_oGlobalInfo.m_devInfoList
							.get(groupPosition).chDeviceName;

					// Child positions index m_channelInfoArray directly, because every branch of
					// GetListData adds channels in ascending array order.
					iChannelNo = m_oGlobalInfo.m_devInfoList
							.get(groupPosition).m_channelInfoArray[childPosition]
							.nChannelNo;
					sChannelName = m_oGlobalInfo.m_devInfoList
							.get(groupPosition).m_channelInfoArray[childPosition]
							.chChannelName;

					iStreamType = m_oGlobalInfo.m_devInfoList.get(groupPosition).m_channelInfoArray[childPosition]
							.nStreamType;

					mIntent = new Intent();
					mIntent.putExtra("Type", 2);
					mIntent.putExtra("DeviceID", lDeviceID);
					mIntent.putExtra("ChannelNo", iChannelNo);
					mIntent.putExtra("ChannelName", sChannelName);
					mIntent.putExtra("DeviceName", sDeviceName);
					mIntent.putExtra("StreamType", iStreamType);

					Log.e(TAG, "Type:2");
				}

				// Result code 1 with the built intent reaches the caller's result handler after
				// finish closes this screen.
				setResult(1, mIntent);
				finish();

				return false;
			}
		});
	}

	/**
	 * Searches the logged-in device list for a matching device ID and stops at the first match; it
	 * returns false when the list is empty.
	 */
	private boolean isDeviceLogin(long lDeviceID) {
		boolean bLogin = false;
		for (int i = 0; i < m_oGlobalInfo.m_logedDevInfoList.size(); i++) {
			if (lDeviceID == m_oGlobalInfo.m_logedDevInfoList.get(i).lDeviceID) {
				bLogin = true;
				Log.i(TAG, "This device has logined!");
				break;
			}
		}
		return bLogin;
	}

}
