/*
 * Login screen that checks a typed user name and password against the user record in the shared
 * global info and, on a match, opens the function list and closes itself. onCreate gets the
 * engines, global info and toast from the application object; if any is missing, it just finishes.
 * Otherwise it registers itself, inflates the layout, sizes the root views to the screen, binds
 * the widgets, pre-fills the stored user name and attaches the login click handler. If the
 * auto-login box is checked at a successful login, the flag is set in the user info and written to
 * the database. The back key releases the shared engines and kills the process.
 */
package com.Ixmetia.i7_MVS.Login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.lang.reflect.Field;

import org.VelsaRix.Player.PlayerCluster;

public class LoginActivity extends Activity
{
    private final String TAG = "LoginActivity";

    private NetSDKEngine m_oNetSDKEngine = null;
    private PlayerCluster m_oPlaySDKEngine = null;
    private DbEngine m_oDbEngine = null;
    private GlobalInfo m_oGlobalInfo = null;
    /**
     * Shared toast from the application object. It is hidden before this screen finishes or is
     * destroyed.
     */
    private MyToast m_oToast = null;

    private EditText m_oUsrNameEdt = null;
    private EditText m_oUsrPwdEdt = null;
    private CheckBox m_oAutoLogChe = null;
    /**
     * Holds the value last read from the checkbox by isLoginAuto.
     */
    private boolean m_bAutoLogin = false;
    private Button m_oLoginBtn = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /* 获取GlobalObject对象 */
        if (!getGlobalObject())
        {
            Log.e(TAG, "getGlobalObject is failed!");

            finish();
        }
        else
        {
            // Registers this instance in the global info. onDestroy clears it.
            m_oGlobalInfo.m_oLoginActivity = this;

            setContentView(R.layout.loginactivity);

            // updateWindowSize must run after setContentView because it looks up views by id in
            // the inflated layout.
            updateWindowSize();

            /* 控件绑定函数，赋值函数和各个监听器设置函数 */
            findViews();
            // setContent runs after findViews because it writes into m_oUsrNameEdt, which
            // findViews assigns.
            setContent();
            setListeners();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (m_oToast != null && m_oToast.isShowing())
        {
            m_oToast.hide();
        }
        // m_oGlobalInfo can be null here when onCreate finished early, so it is checked before the
        // registration is cleared.
        if (m_oGlobalInfo != null)
        {
            m_oGlobalInfo.m_oLoginActivity = null;
        }
    }

    /**
     * Copies five shared objects from the application object (the menu copies four and does not
     * take the toast). It returns true only when all five are non-null.
     */
    private boolean getGlobalObject()
    {
        boolean bRet = false;

        GlobalObjectApp globalobject = (GlobalObjectApp) getApplicationContext();

        m_oDbEngine = globalobject.getDbEngine();
        m_oNetSDKEngine = globalobject.getNetSDKEngine();
        m_oPlaySDKEngine = globalobject.getPlaySDKEngine();
        m_oGlobalInfo = globalobject.getHKGlobalInfo();
        m_oToast = globalobject.getMyToast();

        if ((m_oDbEngine != null) && (m_oNetSDKEngine != null) && (m_oPlaySDKEngine != null)
                && (m_oGlobalInfo != null) && (m_oToast != null))
        {
            bRet = true;
        }

        return bRet;
    }

    private void setContent()
    {
        if (m_oUsrNameEdt != null)
        {
            m_oUsrNameEdt.setText(m_oGlobalInfo.m_oUserInfo.chUserName);
            // Places the cursor after the last character of the pre-filled name; a five-character
            // name gives selection 5.
            m_oUsrNameEdt.setSelection(m_oGlobalInfo.m_oUserInfo.chUserName.length());
        }
    }

    /**
     * Copies the checkbox state into m_bAutoLogin and returns it.
     */
    private boolean isLoginAuto()
    {
        if (m_oAutoLogChe.isChecked())
        {
            m_bAutoLogin = true;
        }
        else
        {
            m_bAutoLogin = false;
        }

        return m_bAutoLogin;
    }

    private void findViews()
    {
        m_oUsrNameEdt = (EditText) findViewById(R.id.edt_UsrName);
        m_oUsrPwdEdt = (EditText) findViewById(R.id.edt_UsrPwd);
        // Focus starts in the password field because the name is pre-filled.
        m_oUsrPwdEdt.requestFocus();
        m_oAutoLogChe = (CheckBox) findViewById(R.id.che_AutoLog);
        m_oLoginBtn = (Button) findViewById(R.id.btn_Login);
    }

    private void setListeners()
    {
        Log.d(TAG, "set Listensers");

        m_oLoginBtn.setOnClickListener(Login_Listener);
    }

    /* Login */
    private android.view.View.OnClickListener Login_Listener = new android.view.View.OnClickListener()
    {
        public void onClick(View v)
        {
            Log.d(TAG, "onClick Login...");

            try
            {
                // The name is trimmed but the password is not, so leading or trailing spaces in
                // the password take part in the comparison.
                String sUserName = m_oUsrNameEdt.getText().toString().trim();
                String sPassword = m_oUsrPwdEdt.getText().toString();

                // Checks run in order: empty name, empty password, then mismatch. Only the first
                // failing check shows its toast, and each toast gets the duration argument 1000.
                if (sUserName.equals(""))
                {
                    m_oToast.show(getString(R.string.name_null), 1000);
                }
                else if (sPassword.equals(""))
                {
                    m_oToast.show(getString(R.string.password_null), 1000);
                }
                else if (!checkUsrNameAndPwd(sUserName, sPassword))
                {
                    m_oToast.show(getString(R.string.password_error), 1000);
                }
                else
                {
                    /* update auto login info */
                    if (isLoginAuto())
                    {
                        // Only true is ever written here. Leaving the box unchecked does not
                        // change the stored flag.
                        m_oGlobalInfo.m_oUserInfo.bAutoLogin = true;
                        m_oDbEngine.UpdateAutoLoginInfo(m_oGlobalInfo.m_oUserInfo.nUserID,
                                m_oGlobalInfo.m_oUserInfo.bAutoLogin);
                    }

                    // Opens the function list, hides any toast still showing, and finishes this
                    // activity so it is removed from the back stack.
                    Intent intent = new Intent();

                    intent.setClass(LoginActivity.this, FunctionListActivity.class);

                    startActivity(intent);

                    if (m_oToast.isShowing())
                    {
                        m_oToast.hide();
                    }
                    finish();
                }
            }
            catch (Exception err)
            {
                // Any exception, such as one from the database update, is logged and the login
                // screen stays open.
                Log.e(TAG, "error: " + err.toString());
            }

        }
    };

    /* 判断Name和Password是否正确 */
    private boolean checkUsrNameAndPwd(String sUserName, String sPassword)
    {
        // Uses a case-sensitive String.equals on both fields, and both must match the stored user
        // info.
        return m_oGlobalInfo.m_oUserInfo.chUserName.equals(sUserName)
                && m_oGlobalInfo.m_oUserInfo.chPassword.equals(sPassword);
    }

    /**
     * 功能:当用户按下对应按钮时,进行对应的操作
     * 
     * @param keyCode
     * @param event
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns true for every key, so this activity consumes all key presses. Only the back key
        // triggers any action.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "KEYCODE_BACK");

                /* 首先释放全局资源 */
                globalResourceCleanup();

                if (m_oToast.isShowing())
                {
                    m_oToast.hide();
                }

                finish();
                // After finish, the process is killed immediately on the calling thread; the menu
                // does this from a separate thread.
                android.os.Process.killProcess(android.os.Process.myPid());

                break;
        }

        return true;
    }

    /* 释放全局资源 */
    private void globalResourceCleanup()
    {
        /* 退出SDK */
        if (null != m_oNetSDKEngine)
        {
            // Unlike the menu's cleanup, this one logs out no devices and has no try block, so an
            // exception from a release call propagates to onKeyDown.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Log.i(TAG, "getConfiguration().orientation:" + this.getResources().getConfiguration().orientation);

        // Each orientation branch only logs; no layout is changed on rotation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // 横屏 LANDSCAPE = 2
            try
            {
                Log.i(TAG, "START KEYBOARDHIDDEN_YES!+++++++++++++++++++++++++++++");
            }
            catch (Exception e)
            {
                Log.e(TAG, "ORIENTATION_LANDSCAPE Exception");
            }
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // 竖屏 PORTRAIT = 1
            try
            {
                Log.i(TAG, "START KEYBOARDHIDDEN_NO!-----------------------------");
            }
            catch (Exception e)
            {
                Log.e(TAG, "ORIENTATION_PORTRAIT Exception");
            }
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED)
        {
            // 0 undefined orientation
            Log.i(TAG, "START TOUCHSCREEN_UNDEFINED!-----------------------------");
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_SQUARE)
        {
            // 3 square display
            Log.i(TAG, "START TOUCHSCREEN_FINGER!-----------------------------");
        }
    }

    private void updateWindowSize()
    {
        // get screen size
        DisplayMetrics metric = new DisplayMetrics();
        // Sets the root frame, background image and inner linear layout to the full screen width
        // and to the screen height, minus the status bar on phones. For example, a phone 1920
        // pixels tall with a 63-pixel status bar gives a height of 1857.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int w_screen = metric.widthPixels;
        int h_screen = metric.heightPixels;

        // get statusbar size
        int statusBarHeight = 0;
        try
        {
            // Reads the platform status bar dimension id through reflection on the internal dimen
            // class. If this fails, statusBarHeight stays 0 and the full height is used.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int iDimenId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(iDimenId);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        boolean isPhone = isPhone(metric);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.login_FrameLayout);
        ViewGroup.LayoutParams frameLayoutParams = frameLayout.getLayoutParams();
        frameLayoutParams.width = w_screen;
        if (isPhone)
        {
            frameLayoutParams.height = h_screen - statusBarHeight;
        }
        else
        {
            frameLayoutParams.height = h_screen;
        }
        frameLayout.setLayoutParams(frameLayoutParams);

        ImageView imageBg = (ImageView) findViewById(R.id.image_login_bg);
        ViewGroup.LayoutParams imageParams = imageBg.getLayoutParams();
        imageParams.width = w_screen;
        if (isPhone)
        {
            imageParams.height = h_screen - statusBarHeight;
        }
        else
        {
            imageParams.height = h_screen;
        }
        imageBg.setLayoutParams(imageParams);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login_LinearLayout);
        FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        linearLayoutParams.width = w_screen;
        if (isPhone)
        {
            linearLayoutParams.height = h_screen - statusBarHeight;
        }
        else
        {
            linearLayoutParams.height = h_screen;
        }
        linearLayout.setLayoutParams(linearLayoutParams);
    }

    private boolean isPhone(DisplayMetrics metric)
    {
        System.out.println("Screen width : " + metric.widthPixels);
        System.out.println("Screen height : " + metric.heightPixels);
        System.out.println("Screen density : " + metric.density);
        System.out.println("Screen densityDPI : " + metric.densityDpi);

        double x = Math.pow(metric.widthPixels, 2);
        double y = Math.pow(metric.heightPixels, 2);
        double diagonalPixels = Math.sqrt(x + y);

        // Divides the diagonal in pixels by densityDpi to get inches; below 6 counts as a phone.
        // For example, 1080x1920 at 480 dpi gives a diagonal of about 2203 pixels, which is about
        // 4.59 inches, so it is a phone.
        double screenSize = diagonalPixels / metric.densityDpi;
        System.out.println("Screen size : " + screenSize);

        if (screenSize < 6)
            return true;
        else
            return false;
    }
}
