/*
 * Lists received alarms from the shared alarm manager, newest first, and defines the static
 * adapter that both this screen and AlarmInfoDetailActivity use. onCreate binds the adapter to the
 * manager's mAlarmInfoList and stores it on the manager as mAlarmInfoAdapter. onStart records this
 * activity as the global current sub-activity and then shows either the list or the empty view.
 * Clearing from the options menu empties the shared list, refreshes the screen and asks the parent
 * AlarmTabActivity to update its title count, so this screen expects to run inside that tab host.
 */
package com.Ixmetia.i7_MVS.Alarm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.util.ArrayList;

public class AlarmInfoListActivity extends Activity {
	private GlobalInfo mGlobalInfo;
	private IVMSAlarmManager mIVMSAlarmManager = null;
	private LinearLayout mEmptyLinearLayout;
	private ListView mInfoListView;
	final static private int MENU_DELETE = Menu.FIRST + 1;
	private AlarmInfoAdapter mListViewAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarminfo_activity_layout);
		findViewAndSetListener();
		GlobalObjectApp globalobject = ((GlobalObjectApp) getApplicationContext());
		this.mGlobalInfo = globalobject.getHKGlobalInfo();
		mIVMSAlarmManager = globalobject.getIVMSAlarmManager();
		mListViewAdapter = new AlarmInfoAdapter(
				AlarmInfoListActivity.this, mIVMSAlarmManager.mAlarmInfoList);
		mInfoListView.setAdapter(mListViewAdapter);
		mIVMSAlarmManager.mAlarmInfoAdapter = mListViewAdapter;
	}

	private void findViewAndSetListener() {
		mInfoListView = (ListView) findViewById(R.id.alarminfo_listview);
		mEmptyLinearLayout = (LinearLayout) findViewById(R.id.empty_info);
	}

	protected void onStart() {
		super.onStart();
		// Records this screen as the current sub-activity in the shared global info each time it
		// becomes visible.
		mGlobalInfo.mCurrentSubActivity = this;
		showOrHideListView();
		if (mIVMSAlarmManager.mAlarmInfoList.size() > 0) {
			mInfoListView.setSelection(0);
		}
	}

	public void showOrHideListView() {
		if (mIVMSAlarmManager.mAlarmInfoList.size() > 0) {
			mInfoListView.setVisibility(View.VISIBLE);
			mEmptyLinearLayout.setVisibility(View.GONE);
		} else {
			mInfoListView.setVisibility(View.GONE);
			mEmptyLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Add a menu item with an icon. Use an alphabetic shortcut for
		// it.
		menu.add(0, MENU_DELETE, 0, R.string.menu_clean)
				.setIcon(android.R.drawable.ic_menu_delete)
				.setAlphabeticShortcut('M');
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE:
			mIVMSAlarmManager.mAlarmInfoList.clear();
			mListViewAdapter.notifyDataSetChanged();
			showOrHideListView();
			((AlarmTabActivity) this.getParent()).updateAlarmTitleCount();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Renders AlarmInfoStructChannel entries. It keeps the caller's list reference rather than a
	 * copy, so changes to the manager's list appear after notifyDataSetChanged.
	 */
	public static class AlarmInfoAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<AlarmInfoStructChannel> mListDatas;

		public AlarmInfoAdapter(Context context,
				ArrayList<AlarmInfoStructChannel> listDatas) {
			mContext = context;
			mListDatas = listDatas;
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

		/**
		 * Inflates a fresh row for every position without reusing convertView, then fills it in
		 * bindView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.alarminfo_item_layout,
					parent, false);
			return bindView(view, position);
		}

		/**
		 * Maps a display position to the list in reverse: with five alarms, position 0 reads index
		 * 4 and position 4 reads index 0.
		 */
		private View bindView(View view, int position) {
			if (mListDatas != null && mListDatas.size() > 0) {
				
				// Newest alarm is shown first
				AlarmInfoStructChannel itemInfo = mListDatas.get(mListDatas
						.size()
						- 1 - position);
				TextView timeTextView = (TextView) view
						.findViewById(R.id.alarm_time_text);
				timeTextView.setText(itemInfo.mStrAlarmTime);
				TextView infoTextView = (TextView) view
						.findViewById(R.id.alarminfo_text);
				
				// Overwrites the item's stored alarm text with the localized string found by using
				// mAlarmType as an index into IVMSAlarmManager.ALARM_INFOS_ID, so the type must be
				// a valid index into that table.
				itemInfo.mStrAlarmInfo = mContext
						.getResources()
						.getString(
								IVMSAlarmManager.ALARM_INFOS_ID[itemInfo.mAlarmType]);
				String mAlarmStart = mContext.getResources().getString(
						R.string.alarm_info_start);
				String mAlarmEnd = mContext.getResources().getString(
						R.string.alarm_info_end);
				
				String alarmInfoShowStr = "";
				// Only FINISH status gets the end suffix; ACTIVITY_START, OLD_START or any other
				// status value gets the start suffix.
				if (itemInfo.mAlarmStatus == AlarmInfoStruct.FINISH) {
					// A channel number of -1, the constructor default, marks an alarm for the
					// whole device, so the format without a channel field is used.
					if (itemInfo.mChannelNum != -1) {
						alarmInfoShowStr = mContext.getResources().getString(
								R.string.device_channel,
								itemInfo.mStrDeviceName, itemInfo.mChannelNum,
								itemInfo.mStrAlarmInfo, mAlarmEnd);
					} else {
						alarmInfoShowStr = mContext
								.getResources()
								.getString(R.string.device,
										itemInfo.mStrDeviceName,
										itemInfo.mStrAlarmInfo, mAlarmEnd);
					}
				} else {
					if (itemInfo.mChannelNum != -1) {
						alarmInfoShowStr = mContext.getResources().getString(
								R.string.device_channel,
								itemInfo.mStrDeviceName, itemInfo.mChannelNum,
								itemInfo.mStrAlarmInfo, mAlarmStart);
					} else {
						alarmInfoShowStr = mContext
								.getResources()
								.getString(R.string.device,
										itemInfo.mStrDeviceName,
										itemInfo.mStrAlarmInfo, mAlarmStart);
					}
				}
				infoTextView.setText(alarmInfoShowStr);

			} else {
				view = null;
			}
			return view;
		}
	}
}
