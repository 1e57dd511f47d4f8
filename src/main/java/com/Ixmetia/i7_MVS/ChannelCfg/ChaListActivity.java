/*
 * Shows every configured device as an expandable group of its channels. When a channel is tapped,
 * it logs in to the device, reads that channel's compression settings through the SDK and opens
 * ChaCfgInfoActivity with them. getListData builds the groups from the global device list and, for
 * devices already logged in, writes a per-channel usable flag (0 usable, 1 not) into the logged
 * device record, which getDVRCompression later reads to refuse unusable channels. The child click
 * handler stores the chosen device and channel in fields and starts a worker thread, which calls
 * getDVRCompression and then either shows an error toast or passes a ParamInfo to the next screen.
 * onActivityResult writes a renamed channel back into the list, and the activity registers itself
 * in the shared GlobalInfo while alive.
 */
package com.Ixmetia.i7_MVS.ChannelCfg;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.RealPlay.GroupInfo;
import com.Ixmetia.i7_MVS.RealPlay.ItemInfo;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.util.ArrayList;
import java.util.List;

public class ChaListActivity extends IVMSActivity {
	private final String TAG = "ChaListActivity";

	// channel list info
	private long m_lDeviceID = -1;
	/**
	 * Number of the tapped channel, taken from nChannelNo; getDVRCompression uses it both as the
	 * index into the usable-flag array and as the position compared with the analog count.
	 */
	private int m_iChanNo = -1;
	/**
	 * Login handle copied from the logged device record in getDVRCompression; stays at its earlier
	 * value, initially -1, if no record matches the device.
	 */
	private int m_iLoginID = -1;
	private String m_sDevName = null;
	private String m_sChannelName = null;
	/**
	 * Channel count of the device currently being processed in getListData; overwritten for each
	 * device, so after the loop it holds the last device's count.
	 */
	private int m_iDevChanCount = -1;
	/**
	 * Analog channel count and first analog and IP channel numbers of the tapped device, refreshed
	 * in getDVRCompression; the initial values 0, 1 and 33 remain until a logged record supplies
	 * real ones, and the IP start keeps its earlier value when the record has no IP configuration.
	 */
	private int m_iAnaChanNum = 0;
	private int m_iFirstChanNum = 1;
	private int m_iFirstIPChanNum = 33;
	/**
	 * Set by getDVRCompression when the tapped position is at or beyond the analog count; read by
	 * getDVRComThread to choose the first channel number and flag passed on.
	 */
	private boolean m_bIPChannel = false;

	// ListView
	private ExpandableListView m_oDevChaExList = null;
	private ChannelAdapter m_oListAdapter = null;
	/**
	 * One group per device, in the same order as m_devInfoList; the child click handler relies on
	 * that order to map groupPosition back to a device.
	 */
	private List<GroupInfo> m_oGroupInfoList = null;
	/**
	 * Shown on the UI thread when a channel is tapped and dismissed from the worker thread.
	 */
	private ProgressDialog m_oLoginProDialog = null;

	// SDK info
	private NetSDKEngine m_oNetSDKEngine = null;

	// DB Engine
	private DbEngine m_oDbEngine = null;
	// Global info
	private GlobalInfo m_oGlobalInfo = null;
	// Toast
	private MyToast m_oToast = null;
	// come in/come out values
	private ParamInfo m_oActivityObject = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each step needs the one before: the view must be found before setAdapter, and listeners
		// are attached only once the adapter is in place; a failed initActivity closes the screen
		// at once.
		setContentView(R.layout.chanlistactivity);
		setTitle(getString(R.string.devchanlist_title).toString());
		if (!initActivity()) {
			finish();
		} else {
			findviews();
			if (getListData()) {
				if (setAdapter()) {
					setListeners();
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		/** Hide when Activity exit */
		if (m_oToast.isShowing()) {
			m_oToast.hide();
		}

		// Drops the back-reference registered in initActivity so the shared GlobalInfo no longer
		// points at this activity after it is destroyed.
		m_oGlobalInfo.m_oChaListActivity = null;
	}

	/**
	 * Fetches the shared app objects, registers this activity in GlobalInfo and creates the group
	 * list and the ParamInfo carried to the next screen; returns true only when all of these
	 * succeed.
	 */
	private boolean initActivity() {
		boolean bIsRight = false;

		// get application info
		if (!getGlobalObject()) {
			Log.e(TAG, "getGlobalObject is failed!");
		} else {

			m_oGlobalInfo.m_oChaListActivity = this;
			// new group list
			m_oGroupInfoList = new ArrayList<GroupInfo>();

			if (m_oGroupInfoList == null) {
				Log.e(TAG, "ArrayList<GroupInfo> new is null!");
				m_oToast.show(getString(R.string.new_null), 2000);
			} else {
				m_oActivityObject = new ParamInfo();
				if (m_oActivityObject == null) {
					Log.e(TAG, "NetDVRCompressV30 new is failed!");
					m_oToast.show(getString(R.string.new_null), 2000);
				} else {
					bIsRight = true;
				}
			}

		}
		return bIsRight;
	}

	private boolean getGlobalObject() {
		// The cast assumes the application class is GlobalObjectApp; any other class throws
		// ClassCastException here.
		GlobalObjectApp globalobject = (GlobalObjectApp) this
				.getApplicationContext(); // get APP Object

		m_oDbEngine = globalobject.getDbEngine(); // get DbEngine

		m_oGlobalInfo = globalobject.getHKGlobalInfo(); // get Global

		m_oNetSDKEngine = globalobject.getNetSDKEngine(); // get SDKEngine

		m_oToast = globalobject.getMyToast(); // get Toast

		// Later steps use these four objects without further checks, so any missing one fails
		// initialisation.
		if (m_oDbEngine == null || m_oGlobalInfo == null
				|| m_oNetSDKEngine == null || m_oToast == null) {
			return false;
		}

		return true;

	}

	/**
	 * Builds one GroupInfo per device from the global device list, choosing each channel's icon
	 * and, for logged-in devices, its usable flag. Returns false only when an allocation check
	 * fails; an empty device list still returns true after a toast, so an empty adapter is set.
	 */
	public boolean getListData() {
		int iDevNum = m_oGlobalInfo.m_devInfoList.size();

		if (iDevNum == 0) {
			m_oToast.show(getString(R.string.devicelist_null), 2000);
			return true;
		} else {

			for (int i = 0; i < iDevNum; ++i) {
				// m_channelInfoArray is indexed from 0 to the channel count minus 1 in each branch
				// below, and m_iChannelUsedFlag on the logged record is written at the same
				// positions.
				m_iDevChanCount = m_oGlobalInfo.m_devInfoList.get(i).nChannelNum;
				String sDeviceName = m_oGlobalInfo.m_devInfoList.get(i).chDeviceName;
				// Item number -1 marks the device header; channel items carry their nChannelNo,
				// which onActivityResult matches on.
				ItemInfo oDeviceItem = new ItemInfo(sDeviceName,
						R.drawable.device, -1);
				long lDeviceID = m_oGlobalInfo.m_devInfoList.get(i).lDeviceID;
				List<ItemInfo> oChannelList = new ArrayList<ItemInfo>();
				GroupInfo oItemGroup = null;

				if (oChannelList == null) {
					Log.e(TAG, "oChannelList new is null!");
					m_oToast.show(getString(R.string.new_null), 2000);
					return false;
				} else {
					// 判断这个设备是否已经登陆，这样就返回这个设备登陆之后的通道总数
					// 如果这个设备没有登陆，添加所有的通道
					if (!isDeviceLogin(lDeviceID)) {
						
						Log.e(TAG, "No Login!lDeviceID:" + lDeviceID);
						// Without a login there is no SDK device information, so every channel
						// gets the normal icon and no usable flag is written.
						for (int j = 0; j < m_iDevChanCount; ++j) {
							String sChannelName = m_oGlobalInfo.m_devInfoList
									.get(i).m_channelInfoArray[j].chChannelName;
							int iChanNo = m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].nChannelNo;

							ItemInfo oChanItem = new ItemInfo(sChannelName,
									R.drawable.channel, iChanNo);
							oChannelList.add(oChanItem);
						}
					} else {
						
						// 如果登陆了，那么还要查看这个设备总的通道数，确定是否有IP通道
						if (m_iDevChanCount <= m_oNetSDKEngine
								.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum) {
							Log.e(TAG,
									"m_iDevChanCount <= iChanNum!lDeviceID:"
											+ lDeviceID);
							for (int j = 0; j < m_iDevChanCount; ++j) {
								String sChannelName = m_oGlobalInfo.m_devInfoList
										.get(i).m_channelInfoArray[j].chChannelName;
								int iChanNo = m_oGlobalInfo.m_devInfoList
										.get(i).m_channelInfoArray[j].nChannelNo;

								ItemInfo oChanItem = new ItemInfo(sChannelName,
										R.drawable.channel, iChanNo);
								// 如果全是模拟通道，那么设置通道状态为可用 (0)
								m_oNetSDKEngine
										.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 0;

								oChannelList.add(oChanItem);
							}
						} else {
							// 如果m_iDevChanCount > iChanNum，那么判断是否有IP通道，看iIPChanNum的值
							if (m_iDevChanCount > m_oNetSDKEngine
									.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum
									&& m_oNetSDKEngine
											.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum == 0) {
								// iIPChanNum == 0，也就是没有IP通道
								
								Log.e(TAG,
										"m_iDevChanCount > iChanNum && iIPChanNum == 0!lDeviceID:"
												+ lDeviceID);
								for (int j = 0; j < m_iDevChanCount; ++j) {
									String sChannelName = m_oGlobalInfo.m_devInfoList
											.get(i).m_channelInfoArray[j].chChannelName;
									int iChanNo = m_oGlobalInfo.m_devInfoList
											.get(i).m_channelInfoArray[j].nChannelNo;

									ItemInfo oChanItem = null;
									// Example: with 8 listed channels and byChanNum 4, positions 0
									// to 3 get the normal icon and flag 0, positions 4 to 7 the
									// offline icon and flag 1.
									if (j < m_oNetSDKEngine
											.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum) {
										oChanItem = new ItemInfo(sChannelName,
												R.drawable.channel, iChanNo);
										// 模拟通道，设置通道状态为可用
										m_oNetSDKEngine
												.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 0;
									} else {
										oChanItem = new ItemInfo(sChannelName,
												R.drawable.channel_offline,
												iChanNo);
										// 超出模拟通道数，设为不可用 (1)
										m_oNetSDKEngine
												.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 1;
									}
									
									

									oChannelList.add(oChanItem);
								}

							} else {
								// iIPChanNum > 0，也就是有IP通道
								if (m_iDevChanCount > m_oNetSDKEngine
										.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum
										&& m_oNetSDKEngine
												.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum > 0) {
									Log.e(TAG,
											"m_iDevChanCount > iChanNum && iIPChanNum > 0!lDeviceID:"
													+ lDeviceID);
									
									// Analog positions 0 to iChanNum minus 1 are judged by
									// byAnalogChanEnable; if m_oNetDvrIPParCfg is null, all of
									// them are marked unusable.
									int iChanNum = m_oNetSDKEngine
											.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum;
									int iIPChanNum = m_oNetSDKEngine
											.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum;

									for (int j = 0; j < iChanNum; ++j) {
										String sChannelName = m_oGlobalInfo.m_devInfoList
												.get(i).m_channelInfoArray[j].chChannelName;
										int iChanNo = m_oGlobalInfo.m_devInfoList
												.get(i).m_channelInfoArray[j].nChannelNo;
										ItemInfo oChanItem = null;
										if (m_oNetSDKEngine
												.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg != null) {
											
											if (m_oNetSDKEngine
													.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg.byAnalogChanEnable[j] == 1) {
												oChanItem = new ItemInfo(
														sChannelName,
														R.drawable.channel,
														iChanNo);
												// 模拟通道，而且可用
												m_oNetSDKEngine
														.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 0;
											} else {
												oChanItem = new ItemInfo(
														sChannelName,
														R.drawable.channel_offline,
														iChanNo);
												// 模拟通道，但是不可用
												m_oNetSDKEngine
														.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 1;
											}
										} else {
											oChanItem = new ItemInfo(
													sChannelName,
													R.drawable.channel_offline,
													iChanNo);
											// 这里也是模拟通道，在获取IPAnalog通道失败的情况下设为不可用
											m_oNetSDKEngine
													.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 1;
										}
										
										

										oChannelList.add(oChanItem);
									}

									// The remaining listed channels are IP channels, counted by k
									// from 0; their flags are stored at iChanNum + k.
									for (int k = 0; k < m_iDevChanCount
											- iChanNum; ++k) {
										String sChannelName = m_oGlobalInfo.m_devInfoList
												.get(i).m_channelInfoArray[k
												+ iChanNum].chChannelName;
										int iChanNo = m_oGlobalInfo.m_devInfoList
												.get(i).m_channelInfoArray[k
												+ iChanNum].nChannelNo;
										ItemInfo oChanItem = null;
										// Example: 8 listed channels, byChanNum 4, byIPChanNum 2:
										// k = 0 and 1 (positions 4 and 5) are usable only if their
										// struIPChanInfo entry is enabled, while k = 2 and 3
										// (positions 6 and 7) fall outside the IP count and are
										// always offline. The null check on the IP config comes
										// before the struIPChanInfo lookup, so a missing config
										// short-circuits.
										if (k < iIPChanNum
												&& m_oNetSDKEngine
														.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg != null
												&& m_oNetSDKEngine
														.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg.struIPChanInfo[k].byEnable == 1
												&& k < m_oNetSDKEngine
														.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum) {
											// 当前通道在IP通道最大数之内，
											// IP通道配置获取成功且该通道已启用，
											// 满足这3个条件就是已经在线了
											oChanItem = new ItemInfo(
													sChannelName,
													R.drawable.channel, iChanNo);
											// IP通道，可用
											m_oNetSDKEngine
													.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[iChanNum
													+ k] = 0;
										} else {
											oChanItem = new ItemInfo(
													sChannelName,
													R.drawable.channel_offline,
													iChanNo);
											// IP通道，不可用
											m_oNetSDKEngine
													.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[iChanNum
													+ k] = 1;
										}
										oChannelList.add(oChanItem);
									}
								}

							}
						}

					}
				}

				oItemGroup = new GroupInfo(oDeviceItem, oChannelList);
				if (oItemGroup == null) {
					m_oToast.show(getString(R.string.new_null), 2000);
					return false;
				} else {
					addGroup(oItemGroup);
				}
			}

			return true;
		}

	}

	/**
	 * Binds the group list to the ExpandableListView; returns false if the view was not found in
	 * the layout, in which case onCreate attaches no listeners.
	 */
	private boolean setAdapter() {
		boolean bIsSetOk = false;
		m_oListAdapter = new ChannelAdapter(this, m_oGroupInfoList);
		if (m_oListAdapter == null || m_oDevChaExList == null) {
			Log.e(TAG, "m_oListAtdapter or m_oDevChaExList is null!");
		} else {
			m_oDevChaExList.setAdapter(m_oListAdapter);
			bIsSetOk = true;
		}
		return bIsSetOk;
	}

	private void addGroup(GroupInfo groupinfo) {
		m_oGroupInfoList.add(groupinfo);
	}

	private void findviews() {
		m_oDevChaExList = (ExpandableListView) findViewById(R.id.exlist_ChanList);
	}

	private void setListeners() {
		m_oDevChaExList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View view, int groupPosition, long id) {
						Log.i(TAG, "onGroupClick!");
						// Returning false lets the list expand or collapse the group as usual.
						return false;
					}
				});

		m_oDevChaExList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Reads the tapped channel by its position in the device's channel array;
						// m_sDevName and m_sChannelName are kept so onActivityResult can find the
						// same row later.
						if (groupPosition >= 0) {
							long lDeviceID = m_oGlobalInfo.m_devInfoList
									.get(groupPosition).lDeviceID;
							m_sDevName = m_oGlobalInfo.m_devInfoList
									.get(groupPosition).chDeviceName;
							int iChannelNum = m_oGlobalInfo.m_devInfoList
									.get(groupPosition).m_channelInfoArray[childPosition].nChannelNo;

							m_sChannelName = m_oGlobalInfo.m_devInfoList
									.get(groupPosition).m_channelInfoArray[childPosition].chChannelName;

							m_lDeviceID = lDeviceID;
							m_iChanNo = iChannelNum;

							// The indeterminate dialog stays up until getDVRComThread dismisses
							// it.
							m_oLoginProDialog = ProgressDialog.show(
									ChaListActivity.this,
									getString(R.string.waiting_title),
									getString(R.string.loginpro_title), true);

							// fetch the compression parameters off the UI thread
							Thread oGetParamThread = new Thread(null,
									new Runnable() {
										@Override
										public void run() {
											try {
												getDVRComThread();
											} catch (Exception e) {
												Log.e(TAG,
														"ERR:" + e.toString());
											}
										}
									}, "getParamThread");

							if (oGetParamThread != null) {
								oGetParamThread.start();
							}
						}
						return false;
					}
				});
	}

	/**
	 * Runs on the worker thread. Negative results from getDVRCompression become toasts: -1 shows a
	 * login error with the SDK's last error number, -5 the invalid-channel message, and anything
	 * else a parameter error with the last error number. On success it packs the device, login,
	 * channel and numbering data into ParamInfo and starts ChaCfgInfoActivity with request code 1.
	 */
	private void getDVRComThread() {
		int iRet = 0;
		try {
			iRet = getDVRCompression(m_lDeviceID, m_iChanNo);
			if (iRet < 0) {
				Log.e(TAG, "getDVRCompression is failed!err:"
						+ m_oNetSDKEngine.GetLastErrNo() + iRet);

				m_oLoginProDialog.dismiss();
				if (iRet == -1) {
					displayLoginErr(m_oNetSDKEngine.GetLastErrNo());
				} else if (iRet == -5) {
					displayGetParamErr(-5); // 无效通道
				} else {
					displayGetParamErr(m_oNetSDKEngine.GetLastErrNo());
				}
				return;
			}

			m_oActivityObject.setDeviceID(m_lDeviceID);
			m_oActivityObject.setLoginID(m_iLoginID);
			m_oActivityObject.setChanNo(m_iChanNo);
			m_oActivityObject.setChanName(m_sChannelName);
			// The first channel number passed on is chosen so that first + position is the channel
			// read above: for an IP channel the analog count is taken off the IP start.
			if (m_bIPChannel) {
				m_oActivityObject.setFirstChanNo(m_iFirstIPChanNum - m_iAnaChanNum);
			} else {
				m_oActivityObject.setFirstChanNo(m_iFirstChanNum);
			}
			m_oActivityObject.setIPChannelFlag(m_bIPChannel);

			Intent oIntent = new Intent(ChaListActivity.this,
					ChaCfgInfoActivity.class);

			Bundle oBundle = new Bundle();
			if (oIntent == null || oBundle == null) {
				Log.e(TAG, "Intent or Bundle new is null!");
				m_oToast.show(getString(R.string.new_null), 2000);
				return;
			} else {
				oBundle.putSerializable("ParamClass", m_oActivityObject);
				oIntent.putExtras(oBundle);
				startActivityForResult(oIntent, 1);

				// The pause keeps the progress dialog up for a second after the new activity is
				// started, before it is dismissed below.
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			Log.e(TAG, "getDVRComThread is exception!ErrNum:" + e.toString());
			displayGetParamErr(m_oNetSDKEngine.GetLastErrNo());
		}

		m_oLoginProDialog.dismiss();

		return;
	}

	/**
	 * Logs in to the device, rejects a channel flagged unusable, then turns the list position into
	 * the SDK channel number and reads its compression config into the shared m_oNetDVRComCfgV30.
	 * Returns 0 on success, -1 on login failure, -5 for an unusable channel and -2 when the config
	 * read fails.
	 */
	private int getDVRCompression(long lDeviceId, int iListChanNum) {
		int iChanNum = iListChanNum;
		if (!m_oNetSDKEngine.LoginDevice(lDeviceId)) {

			Log.e(TAG, "LoginDevice is failed!");
			return -1;
		} else {
			// the channel was marked unusable (1) when the list was built
			if (m_oNetSDKEngine.getLogedDevInfo(lDeviceId).m_iChannelUsedFlag[iListChanNum] == 1) {
				return -5;
			}

			// Refreshes the login handle and numbering fields from this device's logged record; if
			// none matches, the earlier values of these fields stay in place.
			int iLoginNum = m_oGlobalInfo.m_logedDevInfoList.size();
			for (int j = 0; j < iLoginNum; ++j) {
				if (lDeviceId == m_oGlobalInfo.m_logedDevInfoList.get(j).lDeviceID) {
					m_iLoginID = m_oGlobalInfo.m_logedDevInfoList.get(j).iLoginID;
					m_iAnaChanNum = m_oGlobalInfo.m_logedDevInfoList.get(j).m_oNetDvrDevInfoV30.byChanNum;
					m_iFirstChanNum = m_oGlobalInfo.m_logedDevInfoList.get(j).m_oNetDvrDevInfoV30.byStartChan;
					if (m_oGlobalInfo.m_logedDevInfoList.get(j).m_oNetDvrIPParCfg != null) {
						m_iFirstIPChanNum = m_oGlobalInfo.m_logedDevInfoList
								.get(j).m_oNetDvrIPParCfg.dwStartDChan;
					}
					break;
				}
			}

			m_bIPChannel = false;
			// Example: with 4 analog channels starting at 1 and IP channels starting at 33,
			// position 2 becomes 2 + 1 = 3, while position 5 is an IP channel and becomes 5 - 4 +
			// 33 = 34.
			if (iChanNum >= m_iAnaChanNum) {
				m_bIPChannel = true; // IP通道
				iChanNum = iChanNum - m_iAnaChanNum + m_iFirstIPChanNum;
			} else {
				iChanNum = iChanNum + m_iFirstChanNum;
			}

			// 1040: get compression config command
			if (m_oNetSDKEngine.GetDvrCfg(m_iLoginID,
					1040, iChanNum,
					m_oGlobalInfo.m_oNetDVRComCfgV30)) {
				return 0;
			} else {
				Log.e(TAG, "GetDvrCfg is failed!");
				return -2;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ChaCfgInfoActivity returns result code 1 with the new name under ModyChanName; other
		// codes leave the list untouched.
		if (1 == resultCode) {
			String sChanName = data.getExtras().getString("ModyChanName");
			// Only a changed name triggers the search. A row is renamed when its group's device
			// name and both its channel name and number match the tapped channel, and break stops
			// at the first match within each group.
			if (!m_sChannelName.equals(sChanName)) {
				for (int i = 0; i < m_oGroupInfoList.size(); i++) {
					if (m_sDevName.equals(m_oGroupInfoList.get(i)
							.getGroupInfo().getAppInfo())) {
						for (int j = 0; j < m_oGroupInfoList.get(i).getChild()
								.size(); j++) {
							if ((m_sChannelName
									.equals(m_oGroupInfoList.get(i).getChild()
											.get(j).getAppInfo()))
									&& (m_iChanNo == m_oGroupInfoList.get(i)
											.getChild().get(j).getiItemNo())) {

								m_oGroupInfoList.get(i).getChild().get(j)
										.setAppInfo(sChanName);
								break;
							}
						}
					}
				}
				// Redraws the list so the new name appears.
				m_oListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A device counts as logged in when its ID appears in m_logedDevInfoList; getListData uses
	 * this to decide whether SDK channel information can be read.
	 */
	private boolean isDeviceLogin(long lDeviceID) {
		boolean bIsLogin = false;
		int iLoginDevNum = m_oGlobalInfo.m_logedDevInfoList.size();
		for (int i = 0; i < iLoginDevNum; i++) {
			if (lDeviceID == m_oGlobalInfo.m_logedDevInfoList.get(i).lDeviceID) {
				bIsLogin = true;
				Log.i(TAG, "This device has logined!");
				break;
			}
		}
		return bIsLogin;
	}

	/**
	 * Maps an SDK error number to a toast that prefixes the login-failed text; numbers without a
	 * case show only the prefix.
	 */
	private void displayLoginErr(int iCurrentErrNo) {
		switch (iCurrentErrNo) {
		case 1:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.password_error), 2000);

			break;
		case 2:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.noenoghpri_err), 2000);
			break;
		case 3:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.noinit_err), 2000);
			break;
		case 4:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.channo_err), 2000);
			break;
		case 5:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.overmaxlink_err), 2000);
			break;
		case 6:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.versionnomatch_err), 2000);
			break;
		case 7:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.netconnectfail_err), 2000);
			break;
		case 8:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.netsenderr_err), 2000);
			break;
		case 9:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.netrecerr_err), 2000);
			break;
		case 10:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.netrectimeout_err), 2000);
			break;
		case 11:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.netdataerr_err), 2000);
			break;
		case 12:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.ordererr_err), 2000);
			break;
		case 13:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.opernopermit_err), 2000);
			break;
		case 44:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.createsockterr_err), 2000);
			break;
		case -2:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.paraminvilid_err), 2000);
			break;
		case -1:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.new_null), 2000);
			break;
		case -4:
			m_oToast.show(getString(R.string.devlogin_failed)
					+ getString(R.string.domainres_err), 2000);
			break;
		default:
			m_oToast.show(getString(R.string.devlogin_failed), 2000);
			break;
		}

		return;
	}

	/**
	 * Same mapping as displayLoginErr with the compression-read prefix, plus cases 23 and -5; -5
	 * is the code getDVRCompression returns for a channel flagged unusable.
	 */
	private void displayGetParamErr(int iCurrentErrNo) {
		switch (iCurrentErrNo) {
		case 1:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.password_error), 2000);

			break;
		case 2:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.noenoghpri_err), 2000);
			break;
		case 3:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.noinit_err), 2000);
			break;
		case 4:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.channo_err), 2000);
			break;
		case 5:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.overmaxlink_err), 2000);
			break;
		case 6:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.versionnomatch_err), 2000);
			break;
		case 7:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.netconnectfail_err), 2000);
			break;
		case 8:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.netsenderr_err), 2000);
			break;
		case 9:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.netrecerr_err), 2000);
			break;
		case 10:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.netrectimeout_err), 2000);
			break;
		case 11:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.netdataerr_err), 2000);
			break;
		case 12:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.ordererr_err), 2000);
			break;
		case 13:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.opernopermit_err), 2000);
			break;
		case 44:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.createsockterr_err), 2000);
			break;
		case -2:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.paraminvilid_err), 2000);
			break;
		case -1:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.new_null), 2000);
			break;
		case -4:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.domainres_err), 2000);
			break;
		case 23:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.dvrnosupport_err), 2000);
			break;
		case -5:
			m_oToast.show(getString(R.string.getcomprtion_failed)
					+ getString(R.string.invalidchannel_err), 2000);
			break;
		default:
			m_oToast.show(getString(R.string.getcomprtion_failed), 2000);
			break;
		}

		return;
	}

}
