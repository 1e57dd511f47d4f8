/*
 * Shows one stored device's settings read-only, picked from the shared device list by the
 * launching intent's "Position" extra, and offers menu entries to edit or delete it. onCreate
 * takes the database, network and player engines and the global info from the application object,
 * fills and disables the fields, then shows a one-entry spinner for the registration mode.
 * Deleting removes the device from the database, then from the bookmark, device and group lists,
 * logs it out, and finishes with result code 2. A RESULT_OK reply from ModifyDeviceActivity is
 * turned into result 4 or 3 before finishing.
 */
package com.Ixmetia.i7_MVS.DeviceManage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.util.ArrayList;

import org.VelsaRix.Player.PlayerCluster;

public class ViewDeviceActivity extends IVMSActivity {

	/** 菜单 */
	private static final int MENU_MODY = Menu.FIRST + 1;
	private static final int MENU_DELET = Menu.FIRST + 2;
	/**
	 * Id passed to showDialog; onCreateDialog builds the delete confirmation only for this value.
	 */
	private final int DIALOG_DELETE = 1;
	
	/**
	 * Stays -1 until setContentInEditText copies the selected entry's id; deletDevice uses it for
	 * the database, list and logout steps.
	 */
	private long m_lDeviceID = -1;
	/**
	 * Copied with the id; sent back as the result extra and compared with the edited name in
	 * onActivityResult.
	 */
	private String m_sDeviceName = null;

	/**
	 * Index into m_oGlobalInfo.m_devInfoList.
	 */
	private int m_iDeviceIndex = -1;

	/** LOG TAG */
	private final String TAG = "ViewDeviceActivity";

	/** 控件 */
	private TextView mDevNameTxt = null;
	private TextView mDeviceAddrTex = null;
	private EditText mDeviceNameEdt = null;
	private EditText mDeviceAddEdt = null;
	private EditText mDevicePortEdt = null;
	private EditText mUserNameEdt = null;
	private EditText mPasswordEdt = null;
	private EditText mChannelNumEdt = null;
	private Spinner mRegModeSpin = null;
	/**
	 * Label chosen from nRegMode in setContentInEditText; it becomes the spinner's only entry.
	 */
	private String m_sRegMode = null;

	/** NetSDKEngine引用 */
	private NetSDKEngine m_oNetSDKEngine = null;
	/** PlayerCluster 的引用 */
	private PlayerCluster m_oPlaySDKEngine = null;
	/** 本地数据库操作类 */
	private DbEngine m_oDbEngine = null;
	/** 全局数据类 */
	private GlobalInfo m_oGlobalInfo = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the global check and needs the intent to carry extras, since getExtras()
		// returns null when there are none.
		getDeviceIndex();

		if (!getGlobalObject()) {
			Log.e(TAG, "getGlobalObject is failed!");
			finish();
		} else {
			// The global info holds this activity while it is alive; onDestroy clears the
			// reference.
			m_oGlobalInfo.m_oViewDevActivity = this;

			setContentView(R.layout.viewdevinforactivity);
			setTitle(getString(R.string.devinfoview_title).toString());

			findViews();

			// Must run after findViews because it writes into the found views, and before
			// sppinerView because it sets m_sRegMode.
			if (!setContentInEditText()) {
				Log.e(TAG, "setContentInEditText is failed!");
				Toast.makeText(ViewDeviceActivity.this,
						getString(R.string.getDeviceInfo_failed),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				sppinerView();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// The global info may be null here when getGlobalObject failed and the activity finished
		// early.
		if (m_oGlobalInfo != null) {
			m_oGlobalInfo.m_oViewDevActivity = null;
		}
	}

	/**
	 * 得到全局数据对象引用
	 * 
	 * @return true: 成功 false：失败
	 */
	private boolean getGlobalObject() {
		GlobalObjectApp globalobject = (GlobalObjectApp) getApplicationContext();
		m_oDbEngine = globalobject.getDbEngine();
		m_oNetSDKEngine = globalobject.getNetSDKEngine();
		m_oPlaySDKEngine = globalobject.getPlaySDKEngine();
		m_oGlobalInfo = globalobject.getHKGlobalInfo();

		// Fails if any one of the four shared objects is null.
		if ((null == m_oDbEngine) || (null == m_oNetSDKEngine)
				|| (null == m_oPlaySDKEngine) || (null == m_oGlobalInfo)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 得到被点击的设备位置
	 */
	private void getDeviceIndex() {
		// getInt returns 0 when the key is absent, so a missing extra selects the first device.
		m_iDeviceIndex = getIntent().getExtras().getInt("Position");
	}

	/**
	 * 得到所有需要遍历的控件
	 */
	private void findViews() {
		mDevNameTxt = (TextView) findViewById(R.id.tex_DeviceName);
		mDeviceAddrTex = (TextView) findViewById(R.id.tex_DeviceAddr);
		mDeviceNameEdt = (EditText) findViewById(R.id.edt_DeviceName);
		mDeviceAddEdt = (EditText) findViewById(R.id.edt_DeviceAddr);
		mDevicePortEdt = (EditText) findViewById(R.id.edt_DevicePort);
		mUserNameEdt = (EditText) findViewById(R.id.edt_UserName);
		mPasswordEdt = (EditText) findViewById(R.id.edt_Password);
		mChannelNumEdt = (EditText) findViewById(R.id.edt_ChannelNum);
		mRegModeSpin = (Spinner) findViewById(R.id.spinner_RegMode);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this once per id and reuses the dialog on later showDialog calls.
		if (DIALOG_DELETE == id) {
			return buildDialog(ViewDeviceActivity.this);
		} else {
			return null;
		}
	}

	/** 创建菜单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_MODY, 0, R.string.menu_mody)
				.setIcon(R.drawable.menu_edit).setAlphabeticShortcut('E');
		menu.add(0, MENU_DELET, 0, R.string.menu_delet)
				.setIcon(R.drawable.menu_delete).setAlphabeticShortcut('E');

		return true;
	}

	/** 菜单项被点击了 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();

		switch (item.getItemId()) {
		case MENU_MODY: {
			intent.setClass(ViewDeviceActivity.this,
					ModifyDeviceActivity.class);
			// The same index is passed on, here under the key "position".
			intent.putExtra("position", m_iDeviceIndex);
			// onActivityResult checks only the result code, not this request code.
			startActivityForResult(intent, 1);
			break;
		}
		case MENU_DELET: {
			ViewDeviceActivity.this.showDialog(DIALOG_DELETE);
			break;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * 将设备的信息填写在编辑框中
	 * 
	 * @return true 成功 false 失败
	 */
	private boolean setContentInEditText() {
		// Example: with 3 stored devices an index of 3 fails, so onCreate shows a toast and
		// finishes. Indexes of 100 or more are refused whatever the list size.
		if ((m_iDeviceIndex >= m_oGlobalInfo.m_devInfoList.size())
				|| (m_iDeviceIndex >= 100)) {
			return false;
		}

		mDeviceNameEdt
				.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceName);

		mDevicePortEdt.setText(String
				.valueOf(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nDevicePort));

		mUserNameEdt
				.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginName);

		mPasswordEdt
				.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceLoginPwd);

		mChannelNumEdt
				.setText(String
						.valueOf(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nChannelNum));

		int nRegMode = m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).nRegMode;
		// Mode 0 shows the IP address, mode 1 the domain address; any other mode shows
		// chDNSAddress with the alias label and leaves the address label as laid out.
		if (0 == nRegMode) {
			m_sRegMode = getString(R.string.ip).toString();
			mDeviceAddrTex.setText(getString(R.string.ipaddr).toString());
			mDeviceAddEdt
					.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr);
			mDevNameTxt.setText(getString(R.string.Device_name));
		} else if (1 == nRegMode) {
			m_sRegMode = getString(R.string.domain).toString();
			mDeviceAddrTex.setText(getString(R.string.domainaddr).toString());
			mDeviceAddEdt
					.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceAddr);
			mDevNameTxt.setText(getString(R.string.Device_name));
		} else {
			m_sRegMode = getString(R.string.DDNS).toString();
			mDeviceAddEdt
					.setText(m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDNSAddress);
			mDevNameTxt.setText(getString(R.string.Device_Alias));
		}

		m_lDeviceID = m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).lDeviceID;
		m_sDeviceName = m_oGlobalInfo.m_devInfoList.get(m_iDeviceIndex).chDeviceName;

		// The screen is view-only: every field is disabled and the spinner cannot be opened.
		mDeviceNameEdt.setEnabled(false);
		mDeviceAddEdt.setEnabled(false);
		mDevicePortEdt.setEnabled(false);
		mUserNameEdt.setEnabled(false);
		mPasswordEdt.setEnabled(false);
		mChannelNumEdt.setEnabled(false);
		mRegModeSpin.setClickable(false);

		return true;
	}

	/**
	 * 初始化选择注册方式的控件
	 */
	private void sppinerView() {
		ArrayList<String> m_RegMode = new ArrayList<String>();
		if (null == m_RegMode) {
			Log.e(TAG, "ArrayList new null!");
			Toast.makeText(ViewDeviceActivity.this,
					getString(R.string.new_null), Toast.LENGTH_SHORT).show();
		} else {
			// The list holds just the current mode's label, so selection 0 is the only choice.
			m_RegMode.add(m_sRegMode);

			ArrayAdapter<String> m_RegModeAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, m_RegMode);
			if (null == m_RegModeAdapter) {
				Log.e(TAG, "ArrayAdapter new null!");
				Toast.makeText(ViewDeviceActivity.this,
						getString(R.string.new_null), Toast.LENGTH_SHORT)
						.show();
			} else {
				mRegModeSpin.setAdapter(m_RegModeAdapter);
				mRegModeSpin.setSelection(0);
			}
		}
	}

	/**
	 * 删除设备对话框
	 * 
	 * @param context
	 *            上下文
	 * @return 生成的对话框
	 */
	private Dialog buildDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle(R.string.deletdevicedialog);
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// When deletion fails the dialog closes but the activity stays open with
						// no result set.
						if (!deletDevice()) {
							Log.e(TAG, "deletDevice is failed!");
						} else {
							Intent intent = new Intent();
							intent.putExtra("DeviceName", m_sDeviceName);
							// Result code 2 tells the caller a device was deleted; the extra
							// carries its name.
							ViewDeviceActivity.this.setResult(2, intent);
							ViewDeviceActivity.this.finish();
						}
					}
				});
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 不做任何事情
					}
				});
		return builder.create();
	}

	/**
	 * 删除设备
	 * 
	 * @return true 成功 false 失败
	 */
	private boolean deletDevice() {
		int i = 0;

		// The in-memory lists change only after the database row is deleted.
		if (m_oDbEngine.DeleteADevice(m_lDeviceID)) {
			// Delete the device's bookmark items, and bookmarks left empty, from the list
			for (i = 0; i < m_oGlobalInfo.mBookMarkInfoList.size(); i++) {
				// Each bookmark drops its items for this device; the id is narrowed to int for
				// this call.
				m_oGlobalInfo.mBookMarkInfoList.get(i).deleteBMItemByDeviceID((int) m_lDeviceID);
				if (m_oGlobalInfo.mBookMarkInfoList.get(i).getBookMarkItemNum() == 0) {
					m_oGlobalInfo.mBookMarkInfoList.remove(i);
					// Stepping back makes the loop recheck the entry that shifted into slot i.
					// Example: removing bookmark 1 of [0,1,2] moves bookmark 2 into slot 1, which
					// is checked next.
					i--;
				}
			}
			// Removes the first entry with this id. If the last entry checked does not match, the
			// method returns false before group cleanup and logout, though the database row is
			// already gone.
			for (i = 0; i < m_oGlobalInfo.m_devInfoList.size(); i++) {
				if (m_lDeviceID == m_oGlobalInfo.m_devInfoList.get(i).lDeviceID) {
					m_oGlobalInfo.m_devInfoList.remove(i);
					break;
				}
				if (i == (m_oGlobalInfo.m_devInfoList.size() - 1)) {
					Log.e(TAG, "there is no device in the m_HKDec!");
					return false;
				}
			}

			// 删除分组组内视图中含有被删除设备的项
			int iMyGroupNum = m_oGlobalInfo.m_groupItemInfoList.size();

			// The outer loop runs the original group size times and each pass removes at most one
			// match. Example: 4 group items, 2 for this device, so two passes remove both and two
			// find none.
			for (i = 0; i < iMyGroupNum; i++) {
				for (int j = 0; j < m_oGlobalInfo.m_groupItemInfoList.size(); j++) {
					if (m_lDeviceID == m_oGlobalInfo.m_groupItemInfoList.get(j).lDeviceID) {
						m_oGlobalInfo.m_groupItemInfoList.remove(j);
						break;
					}
				}
			}

			// Logout comes only after all list cleanup has completed.
			m_oNetSDKEngine.LogoutDevice(m_lDeviceID);

			return true;
		} else {
			// The database error number is logged and appended to the toast text.
			Log.e(TAG, "DeleteADevice is failed!ErrNum:"
					+ m_oDbEngine.GetErrorNum());
			Toast.makeText(
					ViewDeviceActivity.this,
					getString(R.string.deletedevice_failed)
							+ m_oDbEngine.GetErrorNum(), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = null;
		
		// Only RESULT_OK is handled; any other code leaves this screen open.
		switch (resultCode) {
		case RESULT_OK: {
			intent = new Intent();
			
			// The reply intent must carry extras with "ModyDevName".
			String sNewDevName = data.getExtras().getString("ModyDevName");
			
			// Result 4 means the name was unchanged; result 3 carries the old and new names so the
			// caller can rename its entry.
			if (m_sDeviceName.equals(sNewDevName)) {
				setResult(4, intent);
			} else {
				intent.putExtra("OldDeviceName", m_sDeviceName);
				intent.putExtra("NewDeviceName", sNewDevName);
				setResult(3, intent);
			}
			
			finish();
			break;
		}
		default:
			break;
		}
	}
	
}
