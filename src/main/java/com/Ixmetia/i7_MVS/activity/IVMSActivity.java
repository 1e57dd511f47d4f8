/*
 * Base screen that wraps each subclass layout in a shared frame holding a navigation bar, a
 * toolbar area and an alarm count label. onCreate inflates the frame and installs it on the
 * window. After that, the overridden setContentView and addContentView put subclass views inside
 * the frame's content area instead of replacing the frame. On start the screen records itself in
 * GlobalInfo as the current activity and refreshes the alarm count from the application's alarm
 * manager.
 */
package com.Ixmetia.i7_MVS.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.Alarm.AlarmInfoDetailActivity;
import com.Ixmetia.i7_MVS.Alarm.IVMSAlarmManager;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

public class IVMSActivity extends Activity {

    /**
     * This flag stays false until onCreate runs, and the content overrides ignore any call made
     * before then.
     */
    private boolean mInited = false;
    private View mSuperContentView;
    private ViewGroup mContentLayout;
    private RelativeLayout mNavigationbar;
    private LinearLayout navigationbarButton;
    private LinearLayout mToolBarContain;
    private TextView mAlarmCountText;

    private GlobalInfo mGlobalInfo;
    private IVMSAlarmManager mIVMSAlarmManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInited = true;
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        Window window = super.getWindow();
        window.getDecorView();
        mSuperContentView = getLayoutInflater().inflate(R.layout.ivms_activity_layout, null);
        // This calls the framework version directly, because this class's override only fills the
        // content area, and that area does not exist yet.
        super.setContentView(mSuperContentView);
        mContentLayout = (ViewGroup) mSuperContentView.findViewById(R.id.ivms_activity_content);
        mNavigationbar = (RelativeLayout) mSuperContentView.findViewById(R.id.ivms_activity_navigationbar);
        mToolBarContain = (LinearLayout) mSuperContentView.findViewById(R.id.toolbar_contain_layout);
        mAlarmCountText = (TextView) mSuperContentView.findViewById(R.id.alarm_count_text);

        navigationbarButton = (LinearLayout) mNavigationbar.findViewById(R.id.gotobutton);
        navigationbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check keeps the alarm detail screen, when it is the current screen, from
                // opening another copy of itself.
                if (!(IVMSActivity.this instanceof AlarmInfoDetailActivity)) {
                    Intent intent = new Intent();
                    intent.setClass(IVMSActivity.this, AlarmInfoDetailActivity.class);
                    IVMSActivity.this.startActivity(intent);
                }
            }
        });

        // This relies on the application class being GlobalObjectApp; the cast throws otherwise.
        GlobalObjectApp globalobject = (GlobalObjectApp) getApplicationContext();
        mGlobalInfo = globalobject.getHKGlobalInfo();
        mIVMSAlarmManager = globalobject.getIVMSAlarmManager();
    }

    /**
     * Shows the number of alarm entries, so a list of 3 gives "3" and an empty list clears the
     * label; nothing changes while the manager or its list is null.
     */
    public void updateAlarmTitleCount() {
        if (mAlarmCountText != null) {
            if (mIVMSAlarmManager != null && mIVMSAlarmManager.mAlarmInfoList != null) {
                if (mIVMSAlarmManager.mAlarmInfoList.size() > 0) {
                    mAlarmCountText.setText("" + mIVMSAlarmManager.mAlarmInfoList.size());
                } else {
                    mAlarmCountText.setText("");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This needs mGlobalInfo, which is null when GlobalObjectApp.onCreate failed before
        // storing its objects.
        mGlobalInfo.mCurrentActivity = IVMSActivity.this;
        updateAlarmTitleCount();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the resources' configuration rather than newConfig; landscape hides the navigation
        // bar, and any other orientation shows it again.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mNavigationbar.setVisibility(View.GONE);
        } else {
            mNavigationbar.setVisibility(View.VISIBLE);
        }
    }

    public RelativeLayout getNavigationBar() {
        return mNavigationbar;
    }

    public void hideNavigationBar() {
        if (mNavigationbar != null) {
            mNavigationbar.setVisibility(View.GONE);
        }
    }

    public void setNavigationBarTitle(String title) {
        TextView textview = (TextView) findViewById(R.id.navigationbar_title);
        textview.setText(title);

    }

    public void setNavigationBarTitle(int id) {
        TextView textview = (TextView) findViewById(R.id.navigationbar_title);
        textview.setText(this.getResources().getString(id));
    }

    /**
     * Routes the standard title into the navigation bar title, and a null title is ignored.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title != null) {
            setNavigationBarTitle(title.toString());
        }
    }

    /**
     * Replaces whatever the content area holds with the inflated layout, then calls
     * onContentChanged as the framework version does.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (mInited) {
            mContentLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(layoutResID, mContentLayout, true);
            onContentChanged();
        }
    }

    @Override
    public void setContentView(View view) {
        if (mInited) {
            mContentLayout.removeAllViews();
            mContentLayout.addView(view);
            onContentChanged();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mInited) {
            mContentLayout.removeAllViews();
            mContentLayout.addView(view, params);
            onContentChanged();
        }
    }

    /**
     * Unlike the setContentView variants, this appends to the content area without clearing it.
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if (mInited) {
            mContentLayout.addView(view, params);
            onContentChanged();
        }
    }

    public void setToolbarVisible() {
        mToolBarContain.setVisibility(View.VISIBLE);
        mToolBarContain.requestLayout();
    }
}
