/*
 * Lets the user switch alarm reception on or off for each device, listing the global device list
 * with an open and a close button on each row. Opening first counts the devices already open
 * against ALARM_OPEN_MAX, then logs in through the alarm manager in a background AsyncTask behind
 * a progress dialog. Closing logs out directly on the click thread. When either path succeeds, it
 * saves the device's isAlarmOpen flag through updateAlarmSetting, which writes the matching
 * DeviceInfo to the database. It also restyles the row's two buttons so the selected one shows
 * white text.
 */
package com.Ixmetia.i7_MVS.Alarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.util.ArrayList;

public class AlarmSettingActivity extends Activity {

	public static final String ALARM_DEVICE_ID_KEY = "device_id";
	public static final String ALARM_DEVICE_NAME_KEY = "device_name";
	/**
	 * Upper limit on devices with alarms open at once; a click on open is refused when the number
	 * of devices flagged open is already at or above it.
	 */
	public static final int ALARM_OPEN_MAX = 1000;
	
	private LayoutInflater mInflater;
	private ListView mInfoListView;
	private AlarmSetAdapter mListViewAdapter;
	private ProgressDialog loginProgressDialog;
	private GlobalInfo mGlobalInfo = null;
	private LinearLayout mEmptyLinearLayout;

	private DbEngine m_oDbEngine = null;
	private NetSDKEngine m_oNetSDKEngine = null;
	private IVMSAlarmManager mIVMSAlarmManager = null;
	
	private MyToast mCustomerTost = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarsetting_activity_layout);
		findViewAndSetListener();
		GlobalObjectApp globalobject = ((GlobalObjectApp) getApplicationContext());
		this.mGlobalInfo = globalobject.getHKGlobalInfo();
		this.m_oDbEngine = globalobject.getDbEngine();
		m_oNetSDKEngine = globalobject.getNetSDKEngine();
		mCustomerTost = globalobject.getMyToast();
		mIVMSAlarmManager = globalobject.getIVMSAlarmManager();
		mListViewAdapter = new AlarmSetAdapter(
				AlarmSettingActivity.this, mGlobalInfo.m_devInfoList);
		mInfoListView.setAdapter(mListViewAdapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mGlobalInfo.mCurrentSubActivity = this;
		// Refreshes the rows on every start so they show the current contents and flags of the
		// global device list.
		mListViewAdapter.notifyDataSetChanged();
		showOrHideListView();
	}
	
	private void findViewAndSetListener() {
		mInfoListView = (ListView) findViewById(R.id.alarminfo_listview);
		mEmptyLinearLayout = (LinearLayout) findViewById(R.id.empty_info);

	}
	
	public void showOrHideListView() {
		if (mGlobalInfo.m_devInfoList.size() > 0) {
			mInfoListView.setVisibility(View.VISIBLE);
			mEmptyLinearLayout.setVisibility(View.GONE);
		} else {
			mInfoListView.setVisibility(View.GONE);
			mEmptyLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the first device whose lDeviceID matches, sets its isAlarmOpen to the given value and
	 * saves it with ModifyADevice. It returns false without touching the database when no device
	 * has that id. It runs on the background thread in the open path and on the UI thread in the
	 * close path.
	 */
	private boolean updateAlarmSetting(long deviceId, int isAlarmOpen) {
		boolean isUpdate = false;
		for (int i = 0; i < mGlobalInfo.m_devInfoList.size(); i++) {
			if (deviceId == mGlobalInfo.m_devInfoList.get(i).lDeviceID) {
				DeviceInfo info = mGlobalInfo.m_devInfoList.get(i);
				info.isAlarmOpen = isAlarmOpen;
				m_oDbEngine.ModifyADevice(info);
				isUpdate = true;
				break;
			}
		}
		return isUpdate;
	}
	
	/**
	 * Backed by the same list object as mGlobalInfo.m_devInfoList, which the click listeners also
	 * index directly by row position.
	 */
	private class AlarmSetAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<DeviceInfo> mListDatas;

		public AlarmSetAdapter(Context context,
				ArrayList<DeviceInfo> listDatas) {
			mContext = context;
			mListDatas = listDatas;
			// Assigns the activity's mInflater field, which getView uses, so the inflater exists
			// once onCreate has built the adapter.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mListDatas == null ? -1 : mListDatas.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.alarsetting_item_layout,
					parent, false);
			return bindView(view, position);
		}

		private View bindView(View view, int position) {
			if (mListDatas != null && mListDatas.size() > 0) {
				Button openButton = (Button) view
						.findViewById(R.id.alarm_open_button);
				Button closeButton = (Button) view
						.findViewById(R.id.alarm_close_button);

				// Each bind creates new listeners that hold this row's position and its two
				// buttons, so a click restyles only the buttons of the row it came from.
				openButton.setOnClickListener(new AlarmOpenListener(position,
						openButton, closeButton));
				closeButton.setOnClickListener(new AlarmCloseListener(
						position, openButton, closeButton));

				TextView textView = (TextView) view.findViewById(R.id.devicename);
				DeviceInfo curInfo = mListDatas.get(position);
				String deviceName = curInfo.chDeviceName;
				textView.setText(deviceName);
				// An isAlarmOpen value of 1 highlights open (white text, selected left
				// background); any other value highlights close.
				if (mListDatas.get(position).isAlarmOpen == 1) {
					openButton.setTextColor(mContext.getResources().getColor(
							R.color.white));
					openButton.setBackgroundResource(R.drawable.streamtype_left_btnsel);
					closeButton.setTextColor(mContext.getResources().getColor(
							R.color.black));
					closeButton.setBackgroundResource(R.drawable.streamtype_right_btn);

				} else {
					openButton.setTextColor(mContext.getResources().getColor(
							R.color.black));
					openButton.setBackgroundResource(R.drawable.streamtype_left_btn);
					closeButton.setTextColor(mContext.getResources().getColor(
							R.color.white));
					closeButton.setBackgroundResource(R.drawable.streamtype_right_btnsel);

				}
			} else {
				view = null;
			}
			return view;
		}
		class AlarmOpenListener implements View.OnClickListener {
			private Button mOpenBtn = null;
			private Button mCloseBtn = null;
			private int mPosition = -1;
			/**
			 * Set on each click and then read by the background task, so the task uses the id of
			 * the device that was clicked.
			 */
			long deviceId;
			AlarmOpenListener(int position, Button openBtn, Button closeBtn) {
				this.mOpenBtn = openBtn;
				this.mCloseBtn = closeBtn;
				this.mPosition = position;
			}

			public void onClick(View v) {
				DeviceInfo tempInfo = mGlobalInfo.m_devInfoList.get(mPosition);
				deviceId = tempInfo.lDeviceID;
				int mAlarmOpenNumber = 0;
				// Counts every device already flagged open, including the clicked one if it is
				// flagged. For example, with ALARM_OPEN_MAX at 1000 and 1000 devices flagged, the
				// click is refused with a toast.
				for (int i = 0; i < mGlobalInfo.m_devInfoList.size(); i++) {
					DeviceInfo info = mGlobalInfo.m_devInfoList.get(i);
					if (info.isAlarmOpen == 1) {
						mAlarmOpenNumber++;
					}
				}
				// Refuse to open more alarms than the allowed maximum
				if (mAlarmOpenNumber >= ALARM_OPEN_MAX) {
					mCustomerTost.show(String.format(
							getResources().getString(R.string.alarm_opened_channel_max),ALARM_OPEN_MAX), Toast.LENGTH_SHORT);
					return;
				}
				 loginProgressDialog= new ProgressDialog(
							AlarmSettingActivity.this);
					loginProgressDialog.setMessage(mContext
							.getString(R.string.loginpro_title));
					loginProgressDialog.show();
					// The login runs off the UI thread; onPostExecute then runs on the UI thread,
					// where the dialog is dismissed and the buttons can be changed.
					new AsyncTask<Object, Object, Object>() {

						protected Object doInBackground(Object... arg0) {
							Boolean isLoginAlarmSuccess = false;
							if (mIVMSAlarmManager
									.loginAlarmByDevice(deviceId)) {
								// The database flag is written only after loginAlarmByDevice
								// returns true, so a failed login leaves isAlarmOpen unchanged.
								updateAlarmSetting(deviceId, 1);
								isLoginAlarmSuccess = true;
							}
							return isLoginAlarmSuccess;
						}

						protected void onPostExecute(Object result) {
							Boolean isSuccess = (Boolean) result;
							loginProgressDialog.dismiss();
							if(isSuccess){
								mOpenBtn.setTextColor(mContext.getResources().getColor(
										R.color.white));
								mOpenBtn.setBackgroundResource(R.drawable.streamtype_left_btnsel);
								mCloseBtn.setTextColor(mContext.getResources().getColor(
										R.color.black));
								mCloseBtn.setBackgroundResource(R.drawable.streamtype_right_btn);
							}else{
								// On failure the toast reports the engine's last error number,
								// read after the task has finished.
								mCustomerTost.displayLoginErr(m_oNetSDKEngine.GetLastErrNo());
							}
						}

					}.execute(null, null, null);
					

			}
		}
		class AlarmCloseListener implements View.OnClickListener {
			private Button mOpenBtn = null;
			private Button mCloseBtn = null;
			private int mPosition = -1;

			AlarmCloseListener(int position, Button openBtn, Button closeBtn) {
				this.mOpenBtn = openBtn;
				this.mCloseBtn = closeBtn;
				this.mPosition = position;
			}

			@Override
			public void onClick(View v) {
				DeviceInfo tempInfo = mGlobalInfo.m_devInfoList.get(mPosition);
				long deviceId = tempInfo.lDeviceID;
				
				// Logout runs synchronously on the click thread; the buttons and the stored flag
				// change only when it returns true, otherwise the row is left as it was.
				if(mIVMSAlarmManager.logoutAlarmByDevice(deviceId)){
					mOpenBtn.setTextColor(mContext.getResources().getColor(
							R.color.black));
					mOpenBtn.setBackgroundResource(R.drawable.streamtype_left_btn);
					mCloseBtn.setTextColor(mContext.getResources().getColor(
							R.color.white));
					mCloseBtn.setBackgroundResource(R.drawable.streamtype_right_btnsel);
					updateAlarmSetting(deviceId, 0);
				}

			}
		}
	}
}
