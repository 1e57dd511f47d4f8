/*
 * Hosts two tabs, one showing GroupListActivity and one showing BookmarkActivity, and switches
 * between them with two custom buttons rather than the tab indicators. mIsChannels records which
 * button is selected. The click listeners swap the two buttons' background, text colour and shadow
 * and switch the tab only when the other button was selected, while the touch listeners restyle
 * the unselected button during a press. onCreate calls findView, initView and setListeners before
 * fetching the global info and alarm manager. onStart then marks this screen as current and
 * refreshes the alarm count in the navigation bar.
 */
package com.Ixmetia.i7_MVS.MyGroup;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.Alarm.AlarmInfoDetailActivity;
import com.Ixmetia.i7_MVS.Alarm.IVMSAlarmManager;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

public class FavoriteActivity extends TabActivity{

	private static final int MENU_DELETE = Menu.FIRST + 1;
	/**
	 * Tab tags; the buttons switch tabs by these tags, so they must match the specs added in
	 * initView.
	 */
	private static final String CHANNELSTAB = "Channels";
	private static final String BOOKMARKTAB = "Bookmark";
	
	private TabHost mFavoriteTab = null;
	private Button mChannelsBtn = null;
	private Button mBookmarkBtn = null;
	private GlobalInfo mGlobalInfo;
	private TextView  mAlarmCountText;
	private RelativeLayout mNavigationbar;
	private LinearLayout navigationbarButton;

	private IVMSAlarmManager mIVMSAlarmManager = null;
	
	private boolean mIsChannels = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.favoritemanageactivity);
    	findView();
    	initView();
    	setListeners();
    	// The global info and alarm manager are read after the views are set up; they are first
    	// used in onStart and updateAlarmTitleCount, which run later.
    	GlobalObjectApp app = (GlobalObjectApp)getApplicationContext();
    	mGlobalInfo = app.getHKGlobalInfo();
    	mIVMSAlarmManager = app.getIVMSAlarmManager();
		mAlarmCountText = (TextView)findViewById(R.id.alarm_count_text);
    }
	
	public void updateAlarmTitleCount(){
		//alarm count
		if(mAlarmCountText != null && mGlobalInfo != null && mIVMSAlarmManager.mAlarmInfoList != null){
			if(mIVMSAlarmManager.mAlarmInfoList.size() > 0)
				mAlarmCountText.setText(""+mIVMSAlarmManager.mAlarmInfoList.size());
			else
				mAlarmCountText.setText("");
		}
	}
	    
    private void findView(){
    	mFavoriteTab = this.getTabHost();
    	mChannelsBtn = (Button)findViewById(R.id.channelsBtn);
    	mBookmarkBtn = (Button)findViewById(R.id.bookmarkBtn);
        mNavigationbar = (RelativeLayout)findViewById(R.id.ivms_activity_navigationbar);
        // The go-to button inside the navigation bar opens the alarm detail screen.
        navigationbarButton = (LinearLayout)mNavigationbar.findViewById(R.id.gotobutton);
        navigationbarButton.setOnClickListener(new View.OnClickListener() {
     			
     			@Override
     			public void onClick(View v) {
     				Intent intent = new Intent();
     		    	intent.setClass(FavoriteActivity.this, AlarmInfoDetailActivity.class);
     		    	startActivity(intent);
     			}
     		});
        TextView title = (TextView)findViewById(R.id.navigationbar_title);
        title.setText(getResources().getString(R.string.mygroup_title));
    }
    
    
	@Override
	protected void onStart() {
		super.onStart();
		
		// Marks this screen as the current top-level activity in the shared global info.
		mGlobalInfo.mCurrentActivity = this;
		
		updateAlarmTitleCount();
	}
	
	
    private void initView(){
    	
    	if(mFavoriteTab != null){
    		// Each tab hosts a whole activity; Channels is added first and selected, matching the
    		// mIsChannels value set below.
    		mFavoriteTab.addTab(mFavoriteTab.newTabSpec(CHANNELSTAB)
        							.setIndicator(getString(R.string.ChannelsTitle))
        							.setContent(new Intent(this, GroupListActivity.class).addFlags(
        										Intent.FLAG_ACTIVITY_CLEAR_TOP)));
    		mFavoriteTab.addTab(mFavoriteTab.newTabSpec(BOOKMARKTAB)
									.setIndicator(getString(R.string.BM_BookMarkTitle))
									.setContent(new Intent(this, BookmarkActivity.class).addFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP)));
    		mFavoriteTab.setCurrentTabByTag(CHANNELSTAB);
    	}
    	
    	// Starting state: Channels is drawn with white text and a black shadow, Bookmark with
    	// black text and a white shadow; the click listeners swap these two styles.
    	mIsChannels = true;
		mChannelsBtn.setTextColor(getResources().getColor(R.color.white));
		mChannelsBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.black));
		mBookmarkBtn.setTextColor(getResources().getColor(R.color.black));
		mBookmarkBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.white));
    }
    
    private void setListeners(){
    	
    	// While Bookmark is selected, pressing Channels shows the selected background with black
    	// text, and release restores the normal background before the click listener applies the
    	// final style.
    	mChannelsBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("", "mChannelsBtn event:" + event.getAction());
				if(!mIsChannels){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						mChannelsBtn.setBackgroundResource(R.drawable.favorite_channels_btnsel);
						mChannelsBtn.setTextColor(getResources().getColor(R.color.black));
						mChannelsBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.white));
					}
					if(event.getAction() == MotionEvent.ACTION_UP){
						mChannelsBtn.setBackgroundResource(R.drawable.favorite_channels_btn);
					}
				}
				// Returning false lets the event go on to the click listener.
				return false;
			}
		});
    	
    	// Mirrors the Channels touch handling and acts only while Channels is selected.
    	mBookmarkBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("", "mBookmarkBtn event:" + event.getAction());
				if(mIsChannels){
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						mBookmarkBtn.setBackgroundResource(R.drawable.favorite_bookmark_btnsel);
						mBookmarkBtn.setTextColor(getResources().getColor(R.color.black));
						mBookmarkBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.white));
					}
					if(event.getAction() == MotionEvent.ACTION_UP){
						mBookmarkBtn.setBackgroundResource(R.drawable.favorite_bookmark_btn);
					}
				}
				return false;
			}
		});
    	
    	// Clicking the already selected button does nothing; otherwise the styles are swapped, the
    	// tab is switched and mIsChannels flips.
    	mChannelsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("", "mChannelsBtn OnClickListener!");
				if(!mIsChannels){
					mChannelsBtn.setBackgroundResource(R.drawable.favorite_channels_btnsel);
					mChannelsBtn.setTextColor(getResources().getColor(R.color.white));
					mChannelsBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.black));
					mBookmarkBtn.setBackgroundResource(R.drawable.favorite_bookmark_btn);
					mBookmarkBtn.setTextColor(getResources().getColor(R.color.black));
					mBookmarkBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.white));
					mFavoriteTab.setCurrentTabByTag(CHANNELSTAB);
					mIsChannels = true;
				}
			}
		});

    	// Mirrors the Channels click handling, switching to the Bookmark tab and clearing
    	// mIsChannels.
    	mBookmarkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("", "mBookmarkBtn OnClickListener!");
				if(mIsChannels){
					mBookmarkBtn.setBackgroundResource(R.drawable.favorite_bookmark_btnsel);
					mBookmarkBtn.setTextColor(getResources().getColor(R.color.white));
					mBookmarkBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.black));
					mChannelsBtn.setBackgroundResource(R.drawable.favorite_channels_btn);
					mChannelsBtn.setTextColor(getResources().getColor(R.color.black));
					mChannelsBtn.setShadowLayer(1, 0, 1, getResources().getColor(R.color.white));
					mFavoriteTab.setCurrentTabByTag(BOOKMARKTAB);
					mIsChannels = false;
				}
			}
		});
    }
    


}
