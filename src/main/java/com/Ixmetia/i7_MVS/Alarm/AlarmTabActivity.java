/*
 * Hosts the alarm screens as a two-tab TabActivity: one tab embeds AlarmInfoListActivity and the
 * other AlarmSettingActivity. Two custom buttons switch between the tabs. The mIsInfoTab flag
 * records which tab is current, and it decides which button shows press feedback and which click
 * does anything. onCreate finds the views, builds the tabs, attaches listeners and then fetches
 * the shared global objects. onStart registers the activity in the global info and refreshes the
 * alarm count shown in the title bar.
 */
package com.Ixmetia.i7_MVS.Alarm;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

public class AlarmTabActivity extends TabActivity {
	private TabHost mTabHost = null;
	private Button mInfoBtn = null;
	private Button mSettingBtn = null;
	private LinearLayout navigationbarButton ;
	private GlobalInfo mGlobalInfo;
	private IVMSAlarmManager mIVMSAlarmManager = null;
	private TextView mAlarmCountText ;

	/**
	 * Tab tags: INFOTAB shows AlarmInfoListActivity and SETTINGTAB shows
	 * AlarmSettingActivity, both selected by tag below.
	 */
	private static final String INFOTAB = "Channels";
	private static final String SETTINGTAB = "Bookmark";
	/**
	 * True while the info tab is shown. Every listener branches on it, so it must change
	 * together with the current tab.
	 */
	private boolean mIsInfoTab = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmmanage_tab_activity);

		// 查找控件并初始化
		findView();
		// initView reads mTabHost and both buttons, so findView must run first; setListeners also
		// needs the buttons to exist.
		initView();
		// 设置监听
		setListeners();
		// This cast works only if the application object is a GlobalObjectApp. onStart
		// dereferences mGlobalInfo, so it must be set here, before onStart runs.
		GlobalObjectApp globalObject = (GlobalObjectApp) getApplicationContext();
		mGlobalInfo = globalObject.getHKGlobalInfo();
		mIVMSAlarmManager = globalObject.getIVMSAlarmManager();
		mAlarmCountText = (TextView)this.findViewById(R.id.alarm_count_text);

	}

	/**
	 * Shows the number of alarms held by the shared alarm manager. For example, 3 alarms show "3"
	 * and an empty list clears the text. If the text view or the list is null, the text is left
	 * unchanged. The method is public, so other code can call it to refresh the count.
	 */
	public void updateAlarmTitleCount(){
		if (mAlarmCountText != null){
			if (mGlobalInfo != null && mIVMSAlarmManager.mAlarmInfoList != null){
				if (mIVMSAlarmManager.mAlarmInfoList.size() > 0 ){
					mAlarmCountText.setText("" + mIVMSAlarmManager.mAlarmInfoList.size());
				}
				else{
					mAlarmCountText.setText("");
				}
			}
		}
	}
	// 查找控件
	private void findView() {
		mTabHost = this.getTabHost();
		mInfoBtn = (Button) this.findViewById(R.id.info_button);
		mSettingBtn = (Button) this.findViewById(R.id.setting_button);

		mNavigationbar = (RelativeLayout) this.findViewById(R.id.ivms_activity_navigationbar);
		// The goto button is searched for inside the navigation bar, so mNavigationbar must be
		// found first.
		navigationbarButton = (LinearLayout) mNavigationbar.findViewById(R.id.gotobutton);
		navigationbarButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap builds a fresh explicit intent and opens the alarm detail screen on top
				// of this one.
				Intent intent = new Intent();
				intent.setClass(AlarmTabActivity.this,AlarmInfoDetailActivity.class);
				startActivity(intent);
			}

		});
		TextView title = (TextView) findViewById(R.id.navigationbar_title);
		title.setText(getResources().getString(R.string.alarmmanage_title));
		
	}

	/**
	 * Returns the bar that findView stored; this is null until onCreate has run.
	 */
	public RelativeLayout getNavigationBar() {
		return mNavigationbar;
	}
	
	private RelativeLayout mNavigationbar;


	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so the global current-activity reference points
		// here again after another screen was shown.
		mGlobalInfo.mCurrentActivity = this;
		// Refreshes the count here as well as at creation, so alarms added while the activity was
		// stopped appear when it comes back.
		updateAlarmTitleCount();
	}

	/**
	 * The info tab opens by default, so mIsInfoTab and the button colours set below must match it.
	 */
	private void initView() {
		if (mTabHost != null) {
			// 添加频道和书签标签
			mTabHost.addTab(mTabHost.newTabSpec(INFOTAB)
					.setIndicator(getString(R.string.ChannelsTitle))
					.setContent(new Intent(this, AlarmInfoListActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

			// The settings tab is added without CLEAR_TOP, unlike the info tab.
			mTabHost.addTab(mTabHost.newTabSpec(SETTINGTAB)
					.setIndicator(getString(R.string.BM_BookMarkTitle))
					.setContent(new Intent(this, AlarmSettingActivity.class)));

			// Selecting the tab by tag ties the visible tab to the INFOTAB constant rather than to
			// its index.
			mTabHost.setCurrentTabByTag(INFOTAB);
		}

		// 设置频道为默认标签，并显示高亮
		mIsInfoTab = true;
		mInfoBtn.setTextColor(getResources().getColor(R.color.white));
		mInfoBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.black));
		mSettingBtn.setTextColor(getResources().getColor(R.color.black));
		mSettingBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.white));
	}

	// 设置监听器
	private void setListeners() {

		// The touch listeners only change how the buttons look while pressed. They return false so
		// the event is not consumed and the click listener still fires.
		mInfoBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {

				// Only the inactive button shows press feedback; pressing the tab that is already
				// current changes nothing.
				if (!mIsInfoTab) {

					if (ev.getAction() == MotionEvent.ACTION_DOWN) {

						mInfoBtn.setBackgroundResource(R.drawable.favorite_channels_btnsel);
						mInfoBtn.setTextColor(getResources().getColor(R.color.black));
						mInfoBtn.setShadowLayer(1, 0, 1,getResources().getColor(R.color.white));
					}

					if (ev.getAction() == MotionEvent.ACTION_UP) {
						// On release the unpressed background comes back, and the click listener
						// then applies the selected look.
						mInfoBtn.setBackgroundResource(R.drawable.favorite_channels_btn);
					}
				}
				return false;
			}
		});

		mSettingBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (mIsInfoTab) {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						mSettingBtn.setBackgroundResource(R.drawable.favorite_bookmark_btnsel);
						mSettingBtn.setTextColor(getResources().getColor(R.color.black));
						mSettingBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.white));
					}

					if (ev.getAction() == MotionEvent.ACTION_UP) {
						mSettingBtn.setBackgroundResource(R.drawable.favorite_bookmark_btn);
					}
				}
				return false;
			}
		});

		this.mInfoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This guard turns repeated taps on the current tab into no-ops.
				if (!mIsInfoTab) {
					mInfoBtn.setBackgroundResource(R.drawable.favorite_channels_btnsel);
					mInfoBtn.setTextColor(getResources().getColor(R.color.white));
					mInfoBtn.setShadowLayer(1, 0, 1,getResources().getColor(R.color.black));

					mSettingBtn.setBackgroundResource(R.drawable.favorite_bookmark_btn);
					mSettingBtn.setTextColor(getResources().getColor(R.color.black));
					mSettingBtn.setShadowLayer(1, 0, 1,getResources().getColor(R.color.white));

					mTabHost.setCurrentTabByTag(INFOTAB);
					// The tab and the flag are switched together, so both touch listeners see the
					// new state on the next press.
					mIsInfoTab = true;
				}
			}
		});

		this.mSettingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This mirrors the info click: it selects the settings look, resets the info
				// button and then switches the tab and the flag.
				if (mIsInfoTab) {
					mSettingBtn.setBackgroundResource(R.drawable.favorite_bookmark_btnsel);
					mSettingBtn.setTextColor(getResources().getColor(R.color.white));
					mSettingBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.black));

					mInfoBtn.setBackgroundResource(R.drawable.favorite_channels_btn);
					mInfoBtn.setTextColor(getResources().getColor(R.color.black));
					mInfoBtn.setShadowLayer(1, 0, 1,getResources().getColor(R.color.white));

					mTabHost.setCurrentTabByTag(SETTINGTAB);
					mIsInfoTab = false;
				}
			}
		});
	}

}
