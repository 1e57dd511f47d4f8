/*
 * Shows the about screen and registers itself in the application-wide GlobalInfo while it lives.
 * onCreate fetches that shared object through the application context and closes the screen if
 * none is returned, and onDestroy clears the shared reference.
 */
package com.Ixmetia.i7_MVS.About;

import android.os.Bundle;
import android.util.Log;

import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

public class AboutActivity extends IVMSActivity {
	private final String TAG = "AboutActivity";
	private GlobalInfo m_oGlobalInfo = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutactivity);
		setTitle(this.getString(R.string.about_title));

		if (false == getGlobalObject()) {
			Log.e(TAG, "getGlobalObject is failed!");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_oGlobalInfo.m_oAboutActivity = null;
	};

	/**
	 * Returns false only when the application yields no GlobalInfo, before anything is stored in
	 * it.
	 */
	private boolean getGlobalObject() {
		GlobalObjectApp oGlobalObjectApp = (GlobalObjectApp) getApplicationContext();
		m_oGlobalInfo = oGlobalObjectApp.getHKGlobalInfo();
		if (null == m_oGlobalInfo)
			return false;

		m_oGlobalInfo.m_oAboutActivity = this;
		return true;
	}
}
