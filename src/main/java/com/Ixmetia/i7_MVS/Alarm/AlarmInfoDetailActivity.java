/*
 * Shows the alarm manager's shared alarm list through the adapter class from
 * AlarmInfoListActivity, switching between the list and an empty-state layout depending on whether
 * the list has entries. onCreate looks up both views before it builds the adapter, because onStart
 * and showOrHideListView use them. The clean menu item empties the shared list in place, so the
 * list screen's adapter, which is built on the same list object, also sees it empty.
 */
package com.Ixmetia.i7_MVS.Alarm;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

public class AlarmInfoDetailActivity extends IVMSActivity {
	private GlobalInfo globalInfo;
	private IVMSAlarmManager mIVMSAlarmManager = null;
	private LinearLayout mEmptyLinearLayout;
	private ListView mInfoListView;
	private AlarmInfoListActivity.AlarmInfoAdapter mListViewAdapter;
	final static private int MENU_DELETE = Menu.FIRST + 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarminfo_activity_layout);
		findViewAndSetListener();
		GlobalObjectApp globalobject = ((GlobalObjectApp) getApplicationContext());
		this.globalInfo = globalobject.getHKGlobalInfo();
		mIVMSAlarmManager = globalobject.getIVMSAlarmManager();
		mListViewAdapter = new AlarmInfoListActivity.AlarmInfoAdapter(
				AlarmInfoDetailActivity.this, mIVMSAlarmManager.mAlarmInfoList);
		mInfoListView.setAdapter(mListViewAdapter);
		// Stores this adapter on the manager as mAlarmInfoDetailAdapter, separately from the list
		// screen's mAlarmInfoAdapter, so the manager holds both adapters.
		mIVMSAlarmManager.mAlarmInfoDetailAdapter = mListViewAdapter;
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		showOrHideListView();
		if (mIVMSAlarmManager.mAlarmInfoList.size() > 0) {
			// Selecting position 0 scrolls to the top, which holds the newest alarm because the
			// adapter reads the list in reverse.
			mInfoListView.setSelection(0);
		}
	}
	
	private void findViewAndSetListener() {
		mInfoListView = (ListView) findViewById(R.id.alarminfo_listview);
		mEmptyLinearLayout = (LinearLayout) findViewById(R.id.empty_info);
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
			// Clears the shared list in place, so the adapter's reference to it stays valid; the
			// adapter is notified before the empty-state check runs.
			mIVMSAlarmManager.mAlarmInfoList.clear();
			mListViewAdapter.notifyDataSetChanged();
			showOrHideListView();
			updateAlarmTitleCount();
			break;

		default:
			break;
		}
		return true;
	}
	
	
}
