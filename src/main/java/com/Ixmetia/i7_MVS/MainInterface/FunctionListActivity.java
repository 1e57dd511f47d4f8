/*
 * Shows a main menu of ten feature entries and opens the matching screen when one is tapped, and
 * it also shuts down the shared engines. onCreate gets the database, network, player and
 * global-info objects from the application object. If any is missing, it releases what it has and
 * kills the process. Otherwise it registers itself in the global info, builds the list, attaches
 * the click handler and starts the background service. The flag m_bStartActivity blocks further
 * launches from the moment one screen starts until onActivityResult clears it. The back key logs
 * out every device, releases the engines, stops the service, finishes, and kills the process from
 * a separate thread.
 */
package com.Ixmetia.i7_MVS.MainInterface;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.Ixmetia.i7_MVS.About.AboutActivity;
import com.Ixmetia.i7_MVS.AccountCfg.ModifyPasswordActivity;
import com.Ixmetia.i7_MVS.Alarm.AlarmTabActivity;
import com.Ixmetia.i7_MVS.Alarm.IVMSAlarmManager;
import com.Ixmetia.i7_MVS.ChannelCfg.ChaListActivity;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.DeviceManage.DeviceManagementActivity;
import com.Ixmetia.i7_MVS.ImageManage.ImageTabActivity;
import com.Ixmetia.i7_MVS.LocalCfg.LocalCfgActivity;
import com.Ixmetia.i7_MVS.MyGroup.FavoriteActivity;
import com.Ixmetia.i7_MVS.Playback.PlaybackManagerActivity;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.RealPlay.PlayViewActivity;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.VelsaRix.Player.PlayerCluster;

/*************************************************************************************************
 * Descriptor:功能清单activity
 **************************************************************************************************/

public class FunctionListActivity extends IVMSActivity
{

    /* 功能列表项：图标与名称 */
    private static final int[][] ITEM_INFOS = {
        {R.drawable.main_liveview, R.string.realplay},
        {R.drawable.main_playback, R.string.playback},
        {R.drawable.main_device, R.string.devicemanage}, {R.drawable.main_favorite, R.string.mygroup},
        {R.drawable.main_alarm, R.string.alarmmanage},
        {R.drawable.main_channel, R.string.channelcfg}, {R.drawable.main_image, R.string.imagemanage},
        {R.drawable.main_localconfig, R.string.localcfg},
        {R.drawable.main_modifypassword, R.string.modifypwd}, {R.drawable.main_help, R.string.about}};

    /**
     * Shared objects copied from the application object by getGlobalObject. globalResourceCleanup
     * calls the release method of the network, player and database objects and then sets each
     * field to null, so a second cleanup skips them.
     */
    private NetSDKEngine m_oNetSDKEngine = null;
    private PlayerCluster m_oPlaySDKEngine = null;
    private DbEngine m_oDbEngine = null;
    private GlobalInfo m_oGlobalInfo = null;
    private final String TAG = "FunctionListActivity";
    private ListView m_listView = null;
    private ArrayList<HashMap<String, Object>> m_functionList = null;
    /**
     * Intent for MyService, set by startService. onDestroy and the back-key handler reuse it to
     * stop the same service. It stays null if onCreate took the failure path.
     */
    private Intent m_ointent = null;
    public IVMSAlarmManager mIVMSAlarmManager = null;
    /**
     * True while a launched screen is pending. Every click branch sets it and only
     * onActivityResult clears it, so taps in between do nothing. The outer catch in the click
     * handler also sets it, which keeps taps ignored until some child result arrives.
     */
    private boolean m_bStartActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.functionlistactivity);

        /* 设置titlebar的颜色 */
        setNavigationBarTitle(R.string.app_name);

        /* 获取GlobalObject对象 */
        if (!getGlobalObject())
        {
            // If any shared object is null, the objects that did arrive are released, the activity
            // finishes and the whole process is killed, so the menu never runs without all four.
            Log.e(TAG, " onCreate getGlobalObject is failed!");
            /* 首先释放全局资源 */
            globalResourceCleanup();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
            // Registers this instance so other code holding the global info can reach the menu.
            // onDestroy clears it.
            m_oGlobalInfo.m_oFunctionListActivity = this;

            /* 类似于main函数 */
            this.findView();
            // findView must run before setListeners because the click listener is attached to
            // m_listView, which findView assigns.
            this.setListeners();
            this.startService();

            // The screen size in pixels is read here only for logging.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int iWindowWidth = dm.widthPixels;
            int iWindowHeight = dm.heightPixels;

            Log.e(TAG, "iWindowWidth: " + iWindowWidth);
            Log.e(TAG, "iWindowHeight: " + iWindowHeight);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The service is stopped only when startService created the intent.
        if (m_ointent != null)
        {
            stopService(m_ointent);
        }
        // Drops the registration made in onCreate so the global info no longer points at this
        // destroyed activity.
        m_oGlobalInfo.m_oFunctionListActivity = null;
        return;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Casts the application context to GlobalObjectApp and copies its four shared objects into
     * fields. It returns true only when all four are non-null. The fields keep whatever was
     * fetched either way, so cleanup can release the non-null ones.
     */
    private boolean getGlobalObject()
    {
        boolean bRet = false;

        GlobalObjectApp globalobject = (GlobalObjectApp) getApplicationContext();

        m_oDbEngine = globalobject.getDbEngine();
        m_oNetSDKEngine = globalobject.getNetSDKEngine();
        m_oPlaySDKEngine = globalobject.getPlaySDKEngine();
        m_oGlobalInfo = globalobject.getHKGlobalInfo();

        if ((m_oDbEngine != null) && (m_oNetSDKEngine != null) && (m_oPlaySDKEngine != null)
                && (m_oGlobalInfo != null))
        {
            bRet = true;
        }

        return bRet;
    }

    /**
     * 找到各个控件
     */
    public void findView()
    {
        m_listView = (ListView) findViewById(R.id.functionListView);

        // Builds one map per ITEM_INFOS row: "img" holds the drawable id and "functionname" holds
        // the resolved string. List position i therefore matches row i, and the position numbers
        // in setListeners depend on this order; for example, position 4 is the alarm row.
        m_functionList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < ITEM_INFOS.length; i++)
        {
            HashMap<String, Object> itemInfo = new HashMap<String, Object>();

            itemInfo.put("img", ITEM_INFOS[i][0]); // 图标

            itemInfo.put("functionname", getString(ITEM_INFOS[i][1])); // 文字

            m_functionList.add(itemInfo);
        }

        // SimpleAdapter pairs the key array with the view-id array by index, so "img" fills the
        // image view and "functionname" fills the text view of each functionitem row.
        SimpleAdapter saImageItems = new SimpleAdapter(FunctionListActivity.this, m_functionList,
                R.layout.functionitem, new String[] {"img", "functionname"}, new int[] { R.id.img_FunItem,
                        R.id.tex_FunName }); // 两个一一对应
        if (saImageItems != null)
        {
            m_listView.setAdapter(saImageItems);
        }
    }

    /**
     * 设置监听
     */
    public void setListeners()
    {
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d(TAG, "onItemClick position=?" + position);

                try
                {
                    // A screen is launched only when no other launched screen is still pending.
                    if (!m_bStartActivity)
                    {
                        Intent intent = new Intent();

                        // Each case calls finishActivity with the request code it then passes to
                        // startActivityForResult, which closes an earlier child started with that
                        // code before opening the new one. Codes differ from positions: positions
                        // 3 and 4 both use code 3, and from position 5 onward the code is the
                        // position minus one (for example, 9 uses 8).
                        switch (position)
                        {
                            case 0:// real play
                                finishActivity(0);

                                intent.setClass(FunctionListActivity.this, PlayViewActivity.class);

                                startActivityForResult(intent, 0);

                                m_bStartActivity = true;
                                break;
                            case 1:// playback manage
                                finishActivity(1);

                                intent.setClass(FunctionListActivity.this, PlaybackManagerActivity.class);
                                startActivityForResult(intent, 1);

                                m_bStartActivity = true;
                                break;
                            case 2:// device manage
                                finishActivity(2);

                                intent.setClass(FunctionListActivity.this, DeviceManagementActivity.class);
                                startActivityForResult(intent, 2);

                                m_bStartActivity = true;
                                break;
                            case 3:// my group
                                finishActivity(3);

                                intent.setClass(FunctionListActivity.this, FavoriteActivity.class);
                                startActivityForResult(intent, 3);

                                m_bStartActivity = true;
                                break;

                            case 4:// alarm manage
                                finishActivity(3);

                                intent.setClass(FunctionListActivity.this, AlarmTabActivity.class);
                                startActivityForResult(intent, 3);

                                m_bStartActivity = true;
                                break;
                            case 5:// channel cfg
                                finishActivity(4);

                                intent.setClass(FunctionListActivity.this, ChaListActivity.class);
                                startActivityForResult(intent, 4);

                                m_bStartActivity = true;
                                break;
                            case 6:// image manage
                                // An exception while opening the image screen is logged here and
                                // the flag stays false, so the entry can be tapped again. The
                                // outer catch instead sets the flag to true.
                                try
                                {
                                    finishActivity(5);

                                    intent.setClass(FunctionListActivity.this, ImageTabActivity.class);
                                    startActivityForResult(intent, 5);

                                    m_bStartActivity = true;
                                }
                                catch (Exception err)
                                {
                                    Log.e(TAG, "error: " + err.toString());
                                }

                                break;
                            case 7:// local cfg
                                finishActivity(6);

                                intent.setClass(FunctionListActivity.this, LocalCfgActivity.class);
                                startActivityForResult(intent, 6);

                                m_bStartActivity = true;
                                break;
                            case 8:// Modify Pass word
                                finishActivity(7);

                                intent.setClass(FunctionListActivity.this, ModifyPasswordActivity.class);
                                startActivityForResult(intent, 7);

                                m_bStartActivity = true;
                                break;
                            case 9:// about
                                finishActivity(8);

                                intent.setClass(FunctionListActivity.this, AboutActivity.class);
                                startActivityForResult(intent, 8);

                                m_bStartActivity = true;
                                break;
                            // Positions outside the ten rows still set the flag, so launches stay
                            // blocked until a child result arrives.
                            default:
                                m_bStartActivity = true;
                                Log.d(TAG, "onItemClick no any item click !position=" + position);
                                break;
                        }
                    }
                }
                catch (Exception err)
                {
                    m_bStartActivity = true;
                    Log.e(TAG, "onItemClick exception! Err:" + err.toString());
                }
            }
        };
        if (clickListener != null)
        {
            m_listView.setOnItemClickListener(clickListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any returning child re-enables the menu, whatever its request or result code. The
        // returned data is ignored.
        m_bStartActivity = false;
    }

    /**
     * 功能:开始service
     */
    private boolean startService()
    {
        // Starts MyService with an explicit intent kept in m_ointent and returns true once it has
        // been started. onCreate ignores the return value.
        boolean bRet = false;

        m_ointent = new Intent(this, MyService.class);
        if (m_ointent == null)
        {
            Log.e(TAG, "Intent new is failed!");
        }
        else
        {
            startService(m_ointent);
            bRet = true;
        }

        return bRet;
    }

    /**
     * 功能:当用户按下对应按钮时,进行对应的操作
     * 
     * @param keyCode
     * @param event
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is handled and consumed. Other keys return false, so the system
        // processes them.
        boolean bRet = false;

        switch (keyCode)
        {
        // 当android手机点击了返回键后，执行下面的动作
        case KeyEvent.KEYCODE_BACK:
            Log.i(TAG, "KEYCODE_BACK");

            /* 首先释放全局资源 */
            globalResourceCleanup();

            // Cleanup runs before finish so devices are logged out and engines released while
            // their references are still held.
            if (m_ointent != null)
            {
                stopService(m_ointent);
            }

            // to destroy the activity from memory
            finish();

            Log.e(TAG, "KEYCODE_BACK finish functionListActivity");

            // kill the process on a separate thread
            Thread killPidThread = new Thread(null, new Runnable()
            {
                // The thread calls KillPIDThread, and if that throws, it kills the process
                // directly.
                public void run()
                {
                    try
                    {
                        KillPIDThread();
                    }
                    catch (Exception err)
                    {
                        Log.e(TAG, "ERR:" + err.toString());
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }, "KillPID_Thread");
            if (killPidThread != null)
            {
                killPidThread.start();
            }

            // Returning true marks the back key as consumed, so the default back handling does not
            // run.
            bRet = true;
            break;
        }

        return bRet;
    }

    private void logoutLogedDevice()
    {
        try
        {
            // The device count is read once and LogoutDevice is called with each entry's
            // lDeviceID. Any exception, including one from a null global info or list, stops the
            // loop and is only logged, so later devices are not logged out here.
            int iDevNum = m_oGlobalInfo.m_devInfoList.size();

            for (int i = 0; i < iDevNum; i++)
            {
                Log.i(TAG, "LogoutDevice :" + i);
                m_oNetSDKEngine.LogoutDevice(m_oGlobalInfo.m_devInfoList.get(i).lDeviceID);
            }
        }
        catch (Exception err)
        {
            Log.e(TAG, "logoutLogedDevice exception! err:" + err.toString());
        }

    }

    /* 释放全局资源 */
    private void globalResourceCleanup()
    {
        /* logout loged devices */
        logoutLogedDevice();
        // Steps run in this order: device logout, network SDK cleanup, player release, database
        // close. Logout comes first because it uses m_oNetSDKEngine, which is cleared just below.
        // An exception in one step skips the remaining steps in this try block.
        try
        {
            /* 退出SDK */
            if (null != m_oNetSDKEngine)
            {
                m_oNetSDKEngine.Cleanup();
                m_oNetSDKEngine = null;
            }

            /* 退出Play_SDK */
            if (null != m_oPlaySDKEngine)
            {
                m_oPlaySDKEngine.releaseCluster();
                m_oPlaySDKEngine = null;
            }

            /* 关闭数据库连接 */
            if (null != m_oDbEngine)
            {
                m_oDbEngine.CloseDb();
                m_oDbEngine = null;
            }
        }
        catch (Exception err)
        {
            Log.e(TAG, "Exception !Err:" + err.toString());
        }
    }

    /* kill this process*/
    private void KillPIDThread()
    {
        // Kills the current process by its own pid. The catch repeats the same call.
        try
        {
            Log.i(TAG, "KillPIDThread ...");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch (Exception e)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
