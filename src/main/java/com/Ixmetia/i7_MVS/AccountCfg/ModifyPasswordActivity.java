/*
 * Lets the signed-in user change their password from a save menu item. onCreate gathers the
 * database engine, shared GlobalInfo and toast from the application, closes if any is missing, and
 * registers itself in GlobalInfo. Saving checks the old password against the cached user record,
 * validates and confirms the new one, and writes it through DbEngine. It then updates the cached
 * password and turns off auto-login if it was on.
 */
package com.Ixmetia.i7_MVS.AccountCfg;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

public class ModifyPasswordActivity extends IVMSActivity {
	private final String TAG = "ModifyPasswordActivity";

	private static final int MENU_SAVE = Menu.FIRST + 1;

	private DbEngine m_oDbEngine = null;
	private GlobalInfo m_oGlobalInfo = null;
	private MyToast m_oToast = null;

	private EditText m_oOldPwdEdt = null;
	private EditText m_oNewPwdEdt = null;
	private EditText m_oReNewPwdEdt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypwdactivity);
		setTitle(this.getString(R.string.pwdmodify_title));

		if (false == getGlobalObject()) {
			Log.e(TAG, "getGlobalObject is failed!");
			finish();
			return;
		}

		m_oGlobalInfo.m_oModPwdActivity = this;

		findViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (m_oToast.isShowing()) {
			m_oToast.hide();
		}

		m_oGlobalInfo.m_oModPwdActivity = null;
	};

	private boolean getGlobalObject() {
		GlobalObjectApp oGlobalObjectApp = (GlobalObjectApp) getApplicationContext();

		m_oDbEngine = oGlobalObjectApp.getDbEngine();
		m_oGlobalInfo = oGlobalObjectApp.getHKGlobalInfo();
		m_oToast = oGlobalObjectApp.getMyToast();

		// Succeeds only if all three application objects exist; the caller finishes the activity
		// otherwise.
		return (null != m_oDbEngine && null != m_oGlobalInfo && null != m_oToast);
	}

	private void findViews() {
		m_oOldPwdEdt = (EditText) findViewById(R.id.edt_oldpwd);
		m_oNewPwdEdt = (EditText) findViewById(R.id.edt_newpwd);
		m_oReNewPwdEdt = (EditText) findViewById(R.id.edt_renewpwd);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SAVE, 0, R.string.menu_save).setIcon(R.drawable.menu_save).setAlphabeticShortcut('M');
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Each failed check returns false before finish, so the screen stays open with the entered
		// text for the user to correct.
		case MENU_SAVE: {
			final String sOldPwd = m_oOldPwdEdt.getText().toString();
			final String sNewPwd = m_oNewPwdEdt.getText().toString();
			final String sReNewPwd = m_oReNewPwdEdt.getText().toString();

			// The old password is compared with the copy cached in GlobalInfo, not the database;
			// e.g. cached "abc123" and typed "abc124" shows the oldpwd_err toast.
			if (!sOldPwd.equals(m_oGlobalInfo.m_oUserInfo.chPassword)) {
				Log.e(TAG, "sOldPwd is error!");
				m_oToast.show(getString(R.string.oldpwd_err), 2000);
				return false;
			}

			if (false == isPasswordValid(sNewPwd)) {
				Log.e(TAG, "DeviceInfo input illegal!");
				return false;
			}

			if (!sNewPwd.equals(sReNewPwd)) {
				Log.e(TAG, "sNewPwd is not same an reNewPwd!");
				m_oToast.show(getString(R.string.password_diff), 2000);
				return false;
			}

			// The cached copy is updated only after the database accepts the change, keeping
			// memory and storage in step.
			if (false == m_oDbEngine.ModifyPassword(m_oGlobalInfo.m_oUserInfo.chUserName, sOldPwd, sNewPwd)) {
				Log.e(TAG, "ModifyPassword is failed!Err:" + m_oDbEngine.GetErrorNum());
				m_oToast.show(getString(R.string.accountcfg_failed), 2000);
				return false;
			}

			m_oGlobalInfo.m_oUserInfo.chPassword = sNewPwd;

			// Auto-login is switched off in the database first and only then in memory; if that
			// write fails, the break still reaches finish with the new password already saved.
			if (m_oGlobalInfo.m_oUserInfo.bAutoLogin) {

				final long lUserID = m_oGlobalInfo.m_oUserInfo.nUserID;
				if (false == m_oDbEngine.UpdateAutoLoginInfo(lUserID, false)) {
					Log.e(TAG, "UpdateAutoLoginInfo is failed!ErrNo:" + m_oDbEngine.GetErrorNum());
					m_oToast.show(getString(R.string.accountcfg_failed), 2000);
					break;
				}
				m_oGlobalInfo.m_oUserInfo.bAutoLogin = false;
			}
		}
			break;
		}

		// Reached after a successful save and for any other menu item id, since the switch has no
		// default branch.
		finish();
		return true;
	}

	/**
	 * Checks run in order and stop at the first failure, each showing its own toast: empty, any of
	 * the listed reserved characters, fewer than 6 or more than 32 characters; e.g. "abc12" fails
	 * only on length, while "ab:cdefg" fails on the character rule.
	 */
	private boolean isPasswordValid(final String sPassword) {
		if ("".equals(sPassword)) {
			Log.e(TAG, "sPassword null err!");
			m_oToast.show(getString(R.string.password_null), 2000);
		} else if (sPassword.indexOf("*") >= 0 || sPassword.indexOf("?") >= 0 || sPassword.indexOf(":") >= 0
				|| sPassword.indexOf("<") >= 0 || sPassword.indexOf(">") >= 0 || sPassword.indexOf("|") >= 0
				|| sPassword.indexOf("/") >= 0 || sPassword.indexOf("\\") >= 0 || sPassword.indexOf("\"") >= 0
				|| sPassword.indexOf("'") >= 0 || sPassword.indexOf("%") >= 0) {
			Log.e(TAG, "Password is illegal!");
			m_oToast.show(getString(R.string.password_illegal), 2000);
		} else if (sPassword.length() < 6) {
			Log.e(TAG, "Password length is shorter than 6!");
			m_oToast.show(getString(R.string.pwdshorter_illegal), 2000);
		} else if (sPassword.length() > 32) {
			Log.e(TAG, "sPassword length is longer than 32!");
			m_oToast.show(getString(R.string.pwdlonger_illegal), 2000);
		} else {
			return true;

		}
		return false;
	}
}
