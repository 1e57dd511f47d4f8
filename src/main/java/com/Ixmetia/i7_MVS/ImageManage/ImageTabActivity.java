/*
 * Hosts two tabs, pictures and videos, with custom picture and video buttons, a navigation bar
 * title and an alarm counter. The static mCurrentTab holds the chosen tab across instances; each
 * button click updates it and calls setCurrentTab. That call switches the TabHost page, sets the
 * title and the selected button, and calls init on the matching list activity through a static
 * reference. onStart registers this activity as the current one in the shared GlobalInfo and
 * refreshes the alarm count. onStop resets the choice to pictures, so the next creation opens on
 * the pictures tab.
 */
package com.Ixmetia.i7_MVS.ImageManage;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ImageTabActivity extends TabActivity
{
    private TabHost mImageManageTab = null;
    private Button mImageBtn = null;
    private Button mVideoBtn = null;

    private static final String PIC_TAB = "Pic";
    private static final String VIDEO_TAB = "Video";
    private GlobalInfo mGlobalInfo;
    private RelativeLayout mNavigationbar;
    private LinearLayout mNavigationbarButton;
    private TextView mAlarmCountText;
    TextView mTitleText;
    /**
     * Static and shared by every instance; setCurrentTab reads it to choose the page.
     */
    public static String mCurrentTab = PIC_TAB;

    private IVMSAlarmManager mIVMSAlarmManager = null;
    /**
     * setCurrentTab calls init on these, so the matching one must be set before a tab is shown.
     */
    public static PicListActivity mPicListActivity;
    public static VideoListActivity mVideoListActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_tab_layout);
        // The application object is assumed to be GlobalObjectApp; it supplies both the shared
        // info and the alarm manager.
        GlobalObjectApp globalobject = ((GlobalObjectApp) this.getApplicationContext());
        mGlobalInfo = globalobject.getHKGlobalInfo();
        mImageManageTab = getTabHost();
        mImageBtn = (Button)findViewById(R.id.pic_button);
        mVideoBtn = (Button)findViewById(R.id.video_button);
        mNavigationbar = (RelativeLayout)findViewById(R.id.ivms_activity_navigationbar);
        mAlarmCountText = (TextView) findViewById(R.id.alarm_count_text);
        mIVMSAlarmManager = globalobject.getIVMSAlarmManager();
        
        // 设置导航栏中告警列表按钮事件 。
        mNavigationbarButton = (LinearLayout) mNavigationbar.findViewById(R.id.gotobutton);
        mNavigationbarButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the alarm detail screen when the navigation bar's goto area is tapped.
                Intent intent = new Intent();
                intent.setClass(ImageTabActivity.this,
                        AlarmInfoDetailActivity.class);
                startActivity(intent);
            }

        });
        mTitleText = (TextView) findViewById(R.id.navigationbar_title);
        
        // 初始化 TabHost 容器  
        if (mImageManageTab != null)
        {
            // 图片页
            mImageManageTab.addTab(mImageManageTab.newTabSpec(PIC_TAB)
                    .setIndicator(getString(R.string.ChannelsTitle))
                    // 页标签内容
                    .setContent(new Intent(this, PicListActivity.class)));

            // 录像页
            mImageManageTab.addTab(mImageManageTab.newTabSpec(VIDEO_TAB)
                    .setIndicator(getString(R.string.BM_BookMarkTitle))
                    .setContent(new Intent(this, VideoListActivity.class)));
        }
        // Runs after both tabs are added, since setCurrentTabByTag only finds tags that exist.
        setCurrentTab();
        setListener();
    }
    
    protected void onStart()
    {
        super.onStart();
        // Records this activity as the current one in shared GlobalInfo each time it becomes
        // visible.
        mGlobalInfo.mCurrentActivity = this;
        updateAlarmTitleCount();

    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Resets the static choice so a later onCreate starts on the pictures tab, whichever tab
        // was last open.
        mCurrentTab = PIC_TAB;
    }

    public void updateAlarmTitleCount()
    {
        if (mAlarmCountText != null && mGlobalInfo != null && mIVMSAlarmManager.mAlarmInfoList != null)
        {
            // A count of 3 shows "3"; an empty list clears the text instead of showing "0".
            if (mIVMSAlarmManager.mAlarmInfoList.size() > 0)
            {
                mAlarmCountText.setText(mIVMSAlarmManager.mAlarmInfoList.size()
                        + "");
            }
            else
            {
                mAlarmCountText.setText("");
            }
        }
    }


    private void setListener()
    {
        // Each button only records its tab and reapplies it; the TabHost indicators are not used
        // to switch.
        mImageBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                mCurrentTab = PIC_TAB;
                setCurrentTab();
            }
        });
        
        mVideoBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                mCurrentTab = VIDEO_TAB;
                setCurrentTab();
            }
        });
    }
    
    private void setCurrentTab()
    {
        // Any value other than PIC_TAB is treated as the video tab.
        if (mCurrentTab.equals(PIC_TAB))
        {
            this.mImageManageTab.setCurrentTabByTag(PIC_TAB);
            this.mTitleText.setText(getResources().getString(R.string.images_title));
            mImageBtn.setSelected(true);
            mVideoBtn.setSelected(false); 
            // Reloads the picture list each time this tab is chosen, including the call from
            // onCreate.
            mPicListActivity.init();
        }
        else {
            this.mImageManageTab.setCurrentTabByTag(VIDEO_TAB);
            this.mTitleText.setText(getResources().getString(R.string.videos_title));
            mImageBtn.setSelected(false);
            mVideoBtn.setSelected(true);            
            // Reloads the video list on each switch to this tab.
            mVideoListActivity.init();
        }
    }
}
