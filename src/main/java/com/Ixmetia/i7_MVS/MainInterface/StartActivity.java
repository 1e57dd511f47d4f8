package com.Ixmetia.i7_MVS.MainInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Ixmetia.i7_MVS.Login.LoginActivity;
import com.Ixmetia.i7_MVS.Register.RegisterActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

/**
 * The launcher: GlobalObjectApp has built the app's objects; this only opens the first screen.
 * No user yet opens Register, a user with auto-login the main menu, any other user Login.
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalInfo oGlobalInfo = ((GlobalObjectApp) getApplicationContext()).getHKGlobalInfo();
        Intent intent = new Intent();
        if (oGlobalInfo.m_oUserInfo.chUserName == null) {
            intent.setClass(this, RegisterActivity.class);
        } else if (oGlobalInfo.m_oUserInfo.bAutoLogin) {
            intent.setClass(this, FunctionListActivity.class);
        } else {
            intent.setClass(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
