/*
 * Lets the user edit one channel's name and the compression settings of its sub or main stream,
 * then writes them to the device and the local database. On creation it links to the shared
 * compression structs held in global info and snapshots their values. It builds value and label
 * lists of allowed choices, from the device's reported abilities or from local tables, and binds
 * each list to a spinner. Picking an entry in the stream type spinner swaps the visible resolution
 * spinner and reloads the saved values of that stream. Saving copies the spinner values into the
 * shared structs and sends them through the SDK engine; on failure it restores the snapshot.
 */
package com.Ixmetia.i7_MVS.ChannelCfg;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.ChannelInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;
import com.Ixmetia.i7_MVS.util.UIHelper;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ABILITY_LIST;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_ABILITY;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;
import com.hikvision.netsdk.NET_DVR_DESC_NODE;

import java.util.ArrayList;

public class ChaCfgInfoActivity extends IVMSActivity
{
	/**
	 * Log tag used by every Log call in this class.
	 */
	private final String TAG = "ChannelCfgInfoActivity";
	/**
	 * Id of the only menu item added in onCreateOptionsMenu, and the only id onOptionsItemSelected
	 * acts on.
	 */
	private static final int MENU_SAVE = Menu.FIRST + 1;
	/**
	 * These refer to the structs inside the global m_oNetDVRComCfgV30 rather than copies, so
	 * writes through them change what SetDvrCfg later sends.
	 */
	private NET_DVR_COMPRESSION_INFO_V30 struNetPara;
	private NET_DVR_COMPRESSION_INFO_V30 struNormHighRecordPara;
	/**
	 * Device type codes that createTempAbilityIfNeed compares with the result of getDvrType to
	 * choose a main resolution table.
	 */
	public static final int IPX52 = 0x1f;
	public static final int IPX62 = 0x20;
	public static final int MEGA_IPDOME = 0x2a;
	/**
	 * Stream type choices: index 0 is the sub stream and index 1 the main stream. initLocalAbility
	 * fills the labels from resources, and code compares them as strings to tell which stream is
	 * picked.
	 */
	private final Byte[] STREAM_TYPE_VALUE = { (byte) 0x00, (byte) 0x01, };
	private String[] STREAM_TYPE = new String[STREAM_TYPE_VALUE.length];

	/**
	 * The fallback resolution tables are parallel arrays: the label at index i goes with the value
	 * at index i. Values need not follow label order; in the normal table "2CIF" carries 0x04 and
	 * "4CIF" carries 0x03.
	 */
	public static String[] SUB_STREAM_RESOLUTION = { "CIF", "QCIF" };
	public static final Byte[] SUB_STREAMRES_RESOLUTION_VALUE = { (byte) 0x01,
			(byte) 0x02 };

	public static final String[] MSTREAMRESNORM_RESOLUTION = { "DCIF", "CIF",
			"QCIF", "2CIF", "4CIF" };
	public static final Byte[] MSTREAMRESNORM_RESOLUTION_VALUE = {
			(byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x04, (byte) 0x03 };

	public static final String[] MSTREAM852_RESOLUTION = { "DCIF", "QCIF",
			"CIF", "2CIF", "4CIF", "VGA", "UXGA", "SVGA", "HD720P", "HD900P" };
	public static final Byte[] MSTREAM852_RESOLUTION_VALUE = { (byte) 0x00,
			(byte) 0x02, (byte) 0x01, (byte) 0x04, (byte) 0x03, (byte) 0x10,
			(byte) 0x11, (byte) 0x12, (byte) 0x13, (byte) 0x15 };

	public static final String[] MSTREAM862_RESOLUTION = { "VGA", "XVGA",
			"HD720P" };
	public static final Byte[] MSTREAM862_RESOLUTION_VALUE = { (byte) 0x10,
			(byte) 0x14, (byte) 0x13 };

	public static final String[] MSTREAM9000IP_RESOLUTION = { "DCIF", "QCIF",
			"CIF", "2CIF", "4CIF", "VGA", "UXGA", "HD720P" };
	public static final Byte[] MSTREAM9000IP_RESOLUTION_VALUE = { (byte) 0x00,
			(byte) 0x02, (byte) 0x01, (byte) 0x04, (byte) 0x03, (byte) 0x10,
			(byte) 0x11, (byte) 0x13 };
	/**
	 * Fallback max bitrate labels, paired by index with BIT_RATE_MAX_VALUE. "32Kbps" goes to the
	 * device as 0x02 and "2048Kbps" as 0x17.
	 */
	public static final String[] BIT_RATE_MAX = { "32Kbps", "48Kbps",
			"64Kbps", "80Kbps", "96Kbps", "128Kbps", "160Kbps", "192Kbps",
			"224Kbps", "256Kbps", "320Kbps", "384Kbps", "448Kbps", "512Kbps",
			"640Kbps", "768Kbps", "896Kbps", "1024Kbps", "1280Kbps",
			"1536Kbps", "1792Kbps", "2048Kbps" };
	public static final int[] BIT_RATE_MAX_VALUE = { 0x02, 0x03, 0x04, 0x05,
			0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10,
			0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17 };

	/**
	 * initLocalAbility replaces these labels with resource strings. The constant label pairs with
	 * value 1 and the variable label with 0.
	 */
	private final String[] BIT_RATE_TYPE = { "Constant", "Variable" };
	private final Byte[] BIT_RATE_TYPE_VALUE = { (byte) 0x01, (byte) 0x00 };
	/**
	 * Picture quality always comes from this local list, even when the device reports abilities.
	 * Index 0 gets the highest quality label.
	 */
	private final Byte[] PIC_QUALITY_VALUE = { (byte) 0x00, (byte) 0x01,
			(byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05 };
	private String[] PIC_QUALITY = new String[PIC_QUALITY_VALUE.length];
	/**
	 * Only the second column is stored as the frame rate value; the first column equals the row
	 * index. Rows 12 to 15 are out of order, so label "15" maps to 14 and label "16" maps to 12.
	 */
	private final int[][] FRAME_RATE_VALUE_PAIR = { { 0, 0 }, { 1, 1 },
			{ 2, 2 }, { 3, 3 }, { 4, 4 }, { 5, 5 }, { 6, 6 }, { 7, 7 },
			{ 8, 8 }, { 9, 9 }, { 10, 10 }, { 11, 11 }, { 12, 14 },
			{ 13, 12 }, { 14, 15 }, { 15, 13 }, { 16, 16 } };
	private String[] FRAME_RATE = new String[FRAME_RATE_VALUE_PAIR.length];
	/**
	 * Channel identity read from the ParamInfo extra in initChannelInfo. The SDK channel number is
	 * m_iFirstChanNo plus m_iChannelNo.
	 */
	private long m_lDeviceID = -1;
	private int m_iLoginID = -1;
	private int m_iChannelNo = -1;
	private String m_sChannenName = null;
	private int m_iFirstChanNo = -1;

	private boolean m_bIPChannel = false;
	private String m_sStreamType = null;
	// the info before modify
	private int mSubStreamType = -1;
	private int mSubResolution = -1;
	private int mSubPicQuality = -1;
	private int mSubBitrateType = -1;
	private int mSubVideoBitRateMax = -1;
	private int mSubVideoFrameRate = -1;

	private int mMainStreamType = -1;
	private int mMainResolution = -1;
	private int mMainBitrateType = -1;
	private int mMainPicQuality = -1;
	private int mMainVideoBitRateMax = -1;
	private int mMainVideoFrameRate = -1;

	/**
	 * True while the main stream is chosen. The stream type listener sets it, and it is passed to
	 * setSpinContext.
	 */
	private boolean m_bMSteamType = false;
	/**
	 * When true, setSpinContext skips the clickable calls and puts the sub stream max bitrate at
	 * position 0 and the frame rate at position 7, instead of the saved values.
	 */
	private boolean m_bAdviceParam = false;// 是否有推荐码流
	private EditText m_oChanNameEdt = null;
	private Spinner m_oStreamTypeSpin = null;
	private Spinner m_oSubResSpin = null;
	private Spinner m_oMainResSpin = null;
	private Spinner m_oPicQualitySpin = null;
	private Spinner m_oBitrateTypeSpin = null;
	private Spinner mBitRateMaxSpin = null;
	private Spinner m_oFameRateSpin = null;
	private ArrayAdapter<String> m_oStreamTypeAdapter = null;
	private ArrayAdapter<String> m_oResolutionAdapter = null;
	private ArrayAdapter<String> m_oPicQualityAdapter = null;
	private ArrayAdapter<String> m_oBitrateTypeAdapter = null;
	private ArrayAdapter<String> mBitRateMaxAdapter = null;
	private ArrayAdapter<String> m_oFameRateAdapter = null;
	private NetSDKEngine m_oNetSDKEngine = null;
	private DbEngine m_oDbEngine = null;
	private GlobalInfo m_oGlobalInfo = null;
	/**
	 * Carries the device and channel identity from the starting Intent.
	 */
	private ParamInfo m_oParamInfo = null;
	private MyToast m_oToast = null;
	private HCNetSDK m_oHCNetSDK = null;

	/**
	 * Value and label lists behind the spinners. getAbilityFromNetDVR or createTempAbilityIfNeed
	 * fills them, and they are read back by position or by value.
	 */
	private DropDownItemStruct mSubResolutionAbility = new DropDownItemStruct();
	private DropDownItemStruct mMainResolutionAbility = new DropDownItemStruct();
	private DropDownItemStruct mFrameAbility = new DropDownItemStruct();
	private DropDownItemStruct mBitRateTypeAbility = new DropDownItemStruct();
	private DropDownItemStruct mBitRateMaxAbility = new DropDownItemStruct();
	private DropDownItemStruct mPictureQualityAbility = new DropDownItemStruct();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chancfginfoactivity);
		this.setTitle(getString(R.string.chaninfo_title).toString());

		// initActivity must succeed first, because it binds struNetPara and
		// struNormHighRecordPara, which initChannelInfo reads.
		if (!initActivity())
		{
			finish();
		} else
		{
			// Labels must be loaded before getChannelAbility, which copies PIC_QUALITY and
			// FRAME_RATE into ability lists.
			initLocalAbility();
			// 初始化UI界面控件及数据
			findViews();
			// Sets the login and channel numbers that the ability query needs, and takes the
			// settings snapshot.
			initChannelInfo();
			// 如果无法获取通道能力集，将本地参数填充到能力集中，
			getChannelAbility();
			// Spinners are bound only after the ability lists are complete. onCreate selects no
			// saved values itself; that happens in setSpinContext, reached from the stream type
			// listener.
			setContext();

			setListener();
		}
	}

	/**
	 * 从设备获取能力集，如果能力集获取失败，则使用本地静态参数，来作为选集。
	 * */
	public void getChannelAbility()
	{
		// Asks the device for the channel's compression abilities and falls back to local tables
		// if the call fails.
		m_oHCNetSDK = m_oNetSDKEngine.getHCNetSDK();
		NET_DVR_COMPRESSIONCFG_ABILITY compressioncfg = new NET_DVR_COMPRESSIONCFG_ABILITY();
		// The channel passed is the first channel number plus the local index; with a first
		// channel of 1 and an index of 0 it asks about channel 1.
		boolean isGetAbilitySuccess = m_oHCNetSDK
				.NET_DVR_GetCompressionAbility(m_iLoginID, m_iChannelNo
						+ m_iFirstChanNo, compressioncfg);
		// The local fallback runs only when this call fails. On success, each list holds just what
		// the device's reply filled.
		if (isGetAbilitySuccess)
		{
			getAbilityFromNetDVR(compressioncfg);
		} else
		{
			createTempAbilityIfNeed();
		}
	}

	/**
	 * Rebuilds the ability lists from the device reply. Picture quality is refilled from the local
	 * list. For each of the first dwAbilityNum entries, the ability type picks which list is
	 * cleared and refilled: 1 is main resolution, 2 sub resolution, 4 frame rate, 5 bitrate type
	 * and 6 max bitrate. Other types are ignored.
	 */
	public void getAbilityFromNetDVR(NET_DVR_COMPRESSIONCFG_ABILITY ability)
	{
		NET_DVR_DESC_NODE[] nodelist;
		NET_DVR_DESC_NODE node;
		mPictureQualityAbility.cleanItems();
		for (int m = 0; m < PIC_QUALITY_VALUE.length; m++)
		{
			mPictureQualityAbility.addItem(PIC_QUALITY_VALUE[m], PIC_QUALITY[m]);
		}
		for (int i = 0; i < ability.dwAbilityNum; i++)
		{
			NET_DVR_ABILITY_LIST list = ability.struAbilityNode[i];
			nodelist = list.struDescNode;
			switch (list.dwAbilityType)
			{
				case 1:// main stream resolution
					mMainResolutionAbility.cleanItems();
					// Every entry of struDescNode is read. Each label is the byDescribe bytes up
					// to the length returned by UIHelper.calculateSrcNotNullLength, decoded with
					// the platform default charset and paired with iValue.
					for (int n = 0; n < nodelist.length; n++)
					{
						node = nodelist[n];
						byte[] strNameArray = new byte[UIHelper
								.calculateSrcNotNullLength(node.byDescribe)];
						System.arraycopy(node.byDescribe, 0, strNameArray, 0,
								strNameArray.length);
						mMainResolutionAbility.addItem(node.iValue, new String(
								strNameArray));
					}
					break;
				case 2: // sub stream resolution
					mSubResolutionAbility.cleanItems();
					for (int n = 0; n < nodelist.length; n++)
					{
						node = nodelist[n];
						byte[] strNameArray = new byte[UIHelper
								.calculateSrcNotNullLength(node.byDescribe)];
						System.arraycopy(node.byDescribe, 0, strNameArray, 0,
								strNameArray.length);
						mSubResolutionAbility.addItem(node.iValue, new String(
								strNameArray));
					}
					break;
				case 4: // frame rate
					mFrameAbility.cleanItems();
					for (int n = 0; n < nodelist.length; n++)
					{
						node = nodelist[n];
						byte[] strNameArray = new byte[UIHelper
								.calculateSrcNotNullLength(node.byDescribe)];
						System.arraycopy(node.byDescribe, 0, strNameArray, 0,
								strNameArray.length);
						mFrameAbility.addItem(node.iValue, new String(
								strNameArray));
					}
					break;
				case 5:// bitrate type
					mBitRateTypeAbility.cleanItems();
					for (int n = 0; n < nodelist.length; n++)
					{
						node = nodelist[n];
						byte[] strNameArray = new byte[UIHelper
								.calculateSrcNotNullLength(node.byDescribe)];
						System.arraycopy(node.byDescribe, 0, strNameArray, 0,
								strNameArray.length);
						mBitRateTypeAbility.addItem(node.iValue, new String(
								strNameArray));
					}
					break;
				case 6:// max bitrate
					mBitRateMaxAbility.cleanItems();
					for (int n = 0; n < nodelist.length; n++)
					{
						node = nodelist[n];
						byte[] strNameArray = new byte[UIHelper
								.calculateSrcNotNullLength(node.byDescribe)];
						System.arraycopy(node.byDescribe, 0, strNameArray, 0,
								strNameArray.length);
						mBitRateMaxAbility.addItem(node.iValue, new String(
								strNameArray));
					}
					break;
			}
		}
	}

	/**
	 * Fills only lists that are still empty from the local tables, so lists already filled are
	 * kept. Picture quality is always rebuilt.
	 */
	private void createTempAbilityIfNeed()
	{
		mPictureQualityAbility.cleanItems();
		for (int m = 0; m < PIC_QUALITY_VALUE.length; m++)
		{
			mPictureQualityAbility.addItem(PIC_QUALITY_VALUE[m], PIC_QUALITY[m]);
		}
		if (mMainResolutionAbility.getStrNameList().size() <= 0)
		{
			// The main resolution table follows the device type from getDvrType. IPX62 or
			// MEGA_IPDOME take the three entry table and IPX52 the ten entry table. Types 90 to
			// 96, or 76, on an IP channel take the eight entry table. All others, including -1 for
			// a device not found, take the five entry normal table.
			if (ChaCfgInfoActivity.IPX62 == getDvrType(m_lDeviceID)
					|| ChaCfgInfoActivity.MEGA_IPDOME == getDvrType(m_lDeviceID))
			{
				for (int i = 0; i < MSTREAM862_RESOLUTION.length; i++)
				{
					mMainResolutionAbility.addItem(
							MSTREAM862_RESOLUTION_VALUE[i],
							MSTREAM862_RESOLUTION[i]);
				}
			} else if (ChaCfgInfoActivity.IPX52 == getDvrType(m_lDeviceID))
			{
				for (int i = 0; i < MSTREAM852_RESOLUTION.length; i++)
				{
					mMainResolutionAbility.addItem(
							MSTREAM852_RESOLUTION_VALUE[i],
							MSTREAM852_RESOLUTION[i]);
				}
			} else if (((getDvrType(m_lDeviceID) >= 90 && getDvrType(m_lDeviceID) <= 96) && m_bIPChannel)
					|| (getDvrType(m_lDeviceID) == 76 && m_bIPChannel))
			{

				for (int i = 0; i < MSTREAM9000IP_RESOLUTION.length; i++)
				{
					mMainResolutionAbility.addItem(
							MSTREAM9000IP_RESOLUTION_VALUE[i],
							MSTREAM9000IP_RESOLUTION[i]);
				}
			} else
			{
				for (int i = 0; i < MSTREAMRESNORM_RESOLUTION.length; i++)
				{
					mMainResolutionAbility.addItem(
							MSTREAMRESNORM_RESOLUTION_VALUE[i],
							MSTREAMRESNORM_RESOLUTION[i]);
				}

			}
		}
		if (mSubResolutionAbility.getStrNameList().size() <= 0)
		{
			for (int i = 0; i < SUB_STREAM_RESOLUTION.length; i++)
			{
				mSubResolutionAbility.addItem(SUB_STREAMRES_RESOLUTION_VALUE[i],
						SUB_STREAM_RESOLUTION[i]);
			}
		}
		if (mBitRateTypeAbility.getStrNameList().size() <= 0)
		{
			for (int i = 0; i < BIT_RATE_TYPE.length; i++)
			{
				mBitRateTypeAbility.addItem(BIT_RATE_TYPE_VALUE[i],
						BIT_RATE_TYPE[i]);
			}
		}
		if (mBitRateMaxAbility.getStrNameList().size() <= 0)
		{
			for (int i = 0; i < BIT_RATE_MAX.length; i++)
			{
				mBitRateMaxAbility
						.addItem(BIT_RATE_MAX_VALUE[i], BIT_RATE_MAX[i]);
			}
		}
		if (mFrameAbility.getStrNameList().size() <= 0)
		{
			// Labels come from FRAME_RATE and values from the second column of
			// FRAME_RATE_VALUE_PAIR, so row 12 adds value 14 with label "15".
			for (int i = 0; i < FRAME_RATE_VALUE_PAIR.length; i++)
			{
				mFrameAbility.addItem(FRAME_RATE_VALUE_PAIR[i][1],
						FRAME_RATE[i]);
			}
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
		// Clears the back reference set in initActivity, so global info no longer points at this
		// activity.
		m_oGlobalInfo.m_oChaCfgInfoActivity = null;
	}

	/**
	 * Returns false when any global object is missing, and onCreate then finishes the activity.
	 */
	private boolean initActivity()
	{
		boolean bRet = true;
		if (!getGlobalObject())
		{
			Log.e(TAG, "getGlobalObject is failed!");
			bRet = false;
		} else
		{
			// Registers this activity in global info, then shares the two stream structs by
			// reference.
			m_oGlobalInfo.m_oChaCfgInfoActivity = this;
			struNetPara = m_oGlobalInfo.m_oNetDVRComCfgV30.struNetPara;
			struNormHighRecordPara = m_oGlobalInfo.m_oNetDVRComCfgV30.struNormHighRecordPara;
		}
		return bRet;
	}

	private void initLocalAbility()
	{
		// Replaces the label placeholders with localized strings. Each array is sized from its
		// value array, so index positions line up.
		if (STREAM_TYPE != null)
		{
			STREAM_TYPE[0] = getString(R.string.Substream).toString();
			STREAM_TYPE[1] = getString(R.string.Mainstream).toString();
		}
		if (BIT_RATE_TYPE != null)
		{
			BIT_RATE_TYPE[0] = getString(R.string.Constant).toString();
			BIT_RATE_TYPE[1] = getString(R.string.Variable).toString();
		}
		if (PIC_QUALITY != null)
		{
			PIC_QUALITY[0] = getString(R.string.Highest).toString();
			PIC_QUALITY[1] = getString(R.string.Higher).toString();
			PIC_QUALITY[2] = getString(R.string.Medium).toString();
			PIC_QUALITY[3] = getString(R.string.Low).toString();
			PIC_QUALITY[4] = getString(R.string.Lower).toString();
			PIC_QUALITY[5] = getString(R.string.Lowest).toString();
		}
		if (FRAME_RATE != null)
		{
			// Index 0 is full frame; the rest are fixed text labels for the rows of
			// FRAME_RATE_VALUE_PAIR.
			FRAME_RATE[0] = getString(R.string.FullFrame).toString();
			FRAME_RATE[1] = "1/16";
			FRAME_RATE[2] = "1/8";
			FRAME_RATE[3] = "1/4";
			FRAME_RATE[4] = "1/2";
			FRAME_RATE[5] = "1";
			FRAME_RATE[6] = "2";
			FRAME_RATE[7] = "4";
			FRAME_RATE[8] = "6";
			FRAME_RATE[9] = "8";
			FRAME_RATE[10] = "10";
			FRAME_RATE[11] = "12";
			FRAME_RATE[12] = "15";
			FRAME_RATE[13] = "16";
			FRAME_RATE[14] = "18";
			FRAME_RATE[15] = "20";
			FRAME_RATE[16] = "22";
		}
	}

	/*
	 * 得到一些全局变量与对象
	 * */
	private boolean getGlobalObject()
	{
		// The application context must be a GlobalObjectApp. The four objects it hands out are
		// kept in fields, and if any one is null the method returns false.
		GlobalObjectApp globalobject = (GlobalObjectApp) this
				.getApplicationContext();
		m_oDbEngine = globalobject.getDbEngine();
		m_oGlobalInfo = globalobject.getHKGlobalInfo();
		m_oNetSDKEngine = globalobject.getNetSDKEngine();
		m_oToast = globalobject.getMyToast();
		boolean bRet = true;
		if ((m_oDbEngine == null) || (m_oGlobalInfo == null)
				|| (m_oNetSDKEngine == null) || (m_oToast == null))
		{
			Log.e(TAG, "m_oDbEngine or m_oGlobalInfo "
					+ "or m_oNetSDKEngine is null");
			bRet = false;
		}
		return bRet;
	}

	/*
	 * 找到控件并初始化
	 * */
	private void findViews()
	{
		m_oChanNameEdt = (EditText) this.findViewById(R.id.edt_channelname);
		m_oStreamTypeSpin = (Spinner) this.findViewById(R.id.spin_streamtype);
		m_oSubResSpin = (Spinner) this.findViewById(R.id.spin_subresolution);
		m_oMainResSpin = (Spinner) this.findViewById(R.id.spin_mainresolution);
		m_oPicQualitySpin = (Spinner) this.findViewById(R.id.spin_picquality);
		m_oBitrateTypeSpin = (Spinner) this
				.findViewById(R.id.spin_bitratetype);
		mBitRateMaxSpin = (Spinner) this.findViewById(R.id.spin_max_bitrate);
		m_oFameRateSpin = (Spinner) this.findViewById(R.id.spin_framerate);
		// The main resolution spinner starts hidden because the stream type spinner starts on the
		// sub stream at position 0.
		m_oMainResSpin.setVisibility(View.INVISIBLE);

		m_bMSteamType = false;

	}

	private boolean setContext()
	{
		// The name field stays empty when ParamInfo supplied no name.
		if (null != m_sChannenName)
		{
			m_oChanNameEdt.setText(m_sChannenName);
			m_oChanNameEdt.setSelection(m_sChannenName.length()); // 光标停在最后
		}
		// Each of these needs its ability list filled beforehand. The method always returns true.
		setStreamTypeSpin();
		setSubResolutionSpin();
		setMainResolutionSpin();
		setPicQualitySpin();
		setBitrateTypeSpin();
		setBitRateMazSpin();
		setFameRateSpin();
		return true;
	}

	private void initChannelInfo()
	{
		Intent intent = getIntent();
		// Expects a "ParamClass" extra holding a ParamInfo.
		m_oParamInfo = (ParamInfo) intent.getExtras().get("ParamClass");
		m_lDeviceID = m_oParamInfo.getDeviceID();
		m_iLoginID = m_oParamInfo.getLoginID();
		m_iChannelNo = m_oParamInfo.getChanNo();
		m_sChannenName = m_oParamInfo.getChanName();
		m_iFirstChanNo = m_oParamInfo.getFirstChanNo();
		m_bIPChannel = m_oParamInfo.getIPChanFlag();
		// These are primitive copies, so later writes to the structs leave the snapshot unchanged.
		mSubStreamType = struNetPara.byStreamType;
		mSubResolution = struNetPara.byResolution;
		mSubPicQuality = struNetPara.byPicQuality;
		mSubBitrateType = struNetPara.byBitrateType;
		mSubVideoBitRateMax = struNetPara.dwVideoBitrate;
		mSubVideoFrameRate = struNetPara.dwVideoFrameRate;

		mMainStreamType = struNormHighRecordPara.byStreamType;
		mMainResolution = struNormHighRecordPara.byResolution;
		mMainPicQuality = struNormHighRecordPara.byPicQuality;
		mMainBitrateType = struNormHighRecordPara.byBitrateType;
		mMainVideoBitRateMax = struNormHighRecordPara.dwVideoBitrate;
		mMainVideoFrameRate = struNormHighRecordPara.dwVideoFrameRate;
	}

	private void setStreamTypeSpin()
	{
		ArrayList<String> streamTypeList = new ArrayList<String>();
		for (int i = 0; i < STREAM_TYPE.length; i++)
		{
			streamTypeList.add(STREAM_TYPE[i]);
		}
		// The adapter is backed by a new list of the STREAM_TYPE labels.
		m_oStreamTypeAdapter = new ArrayAdapter<String>(ChaCfgInfoActivity.this,
				android.R.layout.simple_spinner_item, streamTypeList);

		if (m_oStreamTypeAdapter == null)
		{
			m_oToast.show(getString(R.string.new_null), 2000);
		} else
		{
			m_oStreamTypeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_oStreamTypeSpin.setAdapter(m_oStreamTypeAdapter);
			m_oStreamTypeSpin.setPrompt(getString(R.string.spintil_streamtype)
					.toString());

		}
	}

	private void setMainResolutionSpin()
	{

		// m_oResolutionAdapter is also assigned in setSubResolutionSpin. Each spinner keeps its
		// own adapter, and after setContext the field refers to the main one.
		m_oResolutionAdapter = new ArrayAdapter<String>(ChaCfgInfoActivity.this,
				android.R.layout.simple_spinner_item,
				mMainResolutionAbility.getStrNameList());

		if (m_oResolutionAdapter == null)
		{
			Log.e(TAG, "ArrayAdapter new null!");
			m_oToast.show(getString(R.string.new_null), 2000);
		} else
		{
			m_oResolutionAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_oMainResSpin.setAdapter(m_oResolutionAdapter);
			m_oMainResSpin.setPrompt(getString(R.string.spintil_Resolution)
					.toString());
		}
	}

	private void setSubResolutionSpin()
	{
		m_oResolutionAdapter = new ArrayAdapter<String>(ChaCfgInfoActivity.this,
				android.R.layout.simple_spinner_item,
				mSubResolutionAbility.getStrNameList());

		if (m_oResolutionAdapter == null)
		{
			Log.e(TAG, "ArrayAdapter new null!");
			m_oToast.show(getString(R.string.new_null), 2000);
		} else
		{
			m_oResolutionAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_oSubResSpin.setAdapter(m_oResolutionAdapter);
			m_oSubResSpin.setPrompt(getString(R.string.spintil_Resolution)
					.toString());
		}
	}

	private void setPicQualitySpin()
	{

		m_oPicQualityAdapter = new ArrayAdapter<String>(
				ChaCfgInfoActivity.this, android.R.layout.simple_spinner_item,
				mPictureQualityAbility.getStrNameList());

		if (m_oPicQualityAdapter == null)
		{
			Log.e(TAG, "ArrayAdapter new null!");
			m_oToast.show(getString(R.string.new_null), 2000);
		} else
		{
			m_oPicQualityAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_oPicQualitySpin.setAdapter(m_oPicQualityAdapter);
			m_oPicQualitySpin.setPrompt(getString(R.string.spintil_picquality)
					.toString());
		}
	}

	private void setBitrateTypeSpin()
	{

		m_oBitrateTypeAdapter = new ArrayAdapter<String>(
				ChaCfgInfoActivity.this, android.R.layout.simple_spinner_item,
				mBitRateTypeAbility.getStrNameList());

		if (m_oBitrateTypeAdapter == null)
		{
			m_oToast.show(getString(R.string.new_null), 2000);
		} else
		{
			m_oBitrateTypeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_oBitrateTypeSpin.setAdapter(m_oBitrateTypeAdapter);
			m_oBitrateTypeSpin.setPrompt(getString(R.string.spintil_bitratetype)
					.toString());
		}
	}

	private void setBitRateMazSpin()
	{
		mBitRateMaxAdapter = new ArrayAdapter<String>(ChaCfgInfoActivity.this,
				android.R.layout.simple_spinner_item,
				mBitRateMaxAbility.getStrNameList());

		if (mBitRateMaxAdapter == null)
		{
			m_oToast.show(getString(R.string.new_null), 2000);
		} else
		{
			mBitRateMaxAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mBitRateMaxSpin.setAdapter(mBitRateMaxAdapter);
			mBitRateMaxSpin.setPrompt(getString(R.string.spintil_bitrate)
					.toString());
		}
	}

	private void setFameRateSpin()
	{

		m_oFameRateAdapter = new ArrayAdapter<String>(ChaCfgInfoActivity.this,
				android.R.layout.simple_spinner_item,
				mFrameAbility.getStrNameList());

		if (m_oFameRateAdapter == null)
		{
			Log.e(TAG, "ArrayAdapter new null!");
			m_oToast.show(getString(R.string.new_null), 2000);
		} else
		{
			m_oFameRateAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_oFameRateSpin.setAdapter(m_oFameRateAdapter);
			m_oFameRateSpin.setPrompt(getString(R.string.spintil_framrate)
					.toString());
		}
	}

	/**
	 * Selects the snapshot values of the chosen stream in every spinner by mapping each stored
	 * value to its list position. For example, sub resolution 0x02 with the local sub table
	 * selects position 1, "QCIF". Quality, bitrate type, max bitrate and frame rate spinners are
	 * shared by both streams, so switching stream drops unsaved edits in them.
	 */
	private void setSpinContext(boolean bMainSteamType, boolean bAdviceParam)
	{
		if (!bAdviceParam)
		{
			m_oStreamTypeSpin.setClickable(true);
			m_oSubResSpin.setClickable(true);
			m_oPicQualitySpin.setClickable(true);
			m_oBitrateTypeSpin.setClickable(true);
			mBitRateMaxSpin.setClickable(true);
			m_oFameRateSpin.setClickable(true);
		}
		if (bMainSteamType == false)
		{
			m_oStreamTypeSpin.setSelection(0);
			m_oSubResSpin.setSelection(mSubResolutionAbility
					.getPositionByValue(mSubResolution));
			m_oPicQualitySpin.setSelection(mPictureQualityAbility
					.getPositionByValue(mSubPicQuality));
			m_oBitrateTypeSpin.setSelection(mBitRateTypeAbility
					.getPositionByValue(mSubBitrateType));
			if (bAdviceParam)
			{
				mBitRateMaxSpin.setSelection(0);
			} else
			{
				mBitRateMaxSpin
						.setSelection(mBitRateMaxAbility
								.getPositionByValue(mSubVideoBitRateMax));
			}
			if (bAdviceParam)
			{ // 提供了推荐码流
				m_oFameRateSpin.setSelection(7);
			} else
			{
				m_oFameRateSpin.setSelection(mFrameAbility
						.getPositionByValue(mSubVideoFrameRate));
			}
		} else
		{
			m_oStreamTypeSpin.setSelection(1);
			m_oMainResSpin.setSelection(mMainResolutionAbility
					.getPositionByValue(mMainResolution));
			m_oPicQualitySpin.setSelection(mPictureQualityAbility
					.getPositionByValue(mMainPicQuality));
			m_oBitrateTypeSpin.setSelection(mBitRateTypeAbility
					.getPositionByValue(mMainBitrateType));
			mBitRateMaxSpin.setSelection(mBitRateMaxAbility
					.getPositionByValue(mMainVideoBitRateMax));
			m_oFameRateSpin.setSelection(mFrameAbility
					.getPositionByValue(mMainVideoFrameRate));
		}
	}

	/*
	 * 为控件添加监听事件
	 * */
	private void setListener()
	{
		if (m_oStreamTypeSpin != null)
		{
			m_oStreamTypeSpin
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
					{

						@Override
						public void onItemSelected(AdapterView parent,
								View v, int position, long id)
						{
							// Compares the chosen label with the sub stream label; any other item
							// counts as the main stream.
							if (m_oStreamTypeAdapter
									.getItem(position).equals(STREAM_TYPE[0]) == true)
							{// substream
								{
									m_oMainResSpin.setVisibility(View.INVISIBLE);
									m_bMSteamType = false;

									m_oSubResSpin
											.setVisibility(View.VISIBLE);
									setSpinContext(m_bMSteamType,
											m_bAdviceParam);
								}
							} else
							{
								m_oMainResSpin.setVisibility(View.VISIBLE);
								m_bMSteamType = true;
								m_oSubResSpin.setVisibility(View.INVISIBLE);
								setSpinContext(m_bMSteamType, m_bAdviceParam);
							}
						}

						@Override
						public void onNothingSelected(AdapterView arg0)
						{
						}
					});
		}

	}

	/*
	 * 创建并初始化菜单
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Adds only the save item, with alphabetic shortcut 'M'.
		menu.add(Menu.NONE, MENU_SAVE, 0, R.string.menu_save).setIcon(
				R.drawable.menu_save).setAlphabeticShortcut('M');
		return true;
	}

	/*
	 * 菜单单击事件
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_SAVE:
			{
				// Steps run in order: UI values go into the shared structs, the config is sent to
				// the device, then the name is saved in the database. An invalid name stops before
				// anything is sent.
				if (!getCFGInfoForSave())
				{
					Log.e(TAG, "getCFGInfo is failed!");
					break;
				} else
				{
					// Sends the whole global compression config for channel m_iFirstChanNo +
					// m_iChannelNo, using command code 1041 as given.
					if (!m_oNetSDKEngine.SetDvrCfg(m_iLoginID,
							1041,
							m_iFirstChanNo + m_iChannelNo,
							m_oGlobalInfo.m_oNetDVRComCfgV30))
					{
						// Restores the structs and spinners from the snapshot so the shared config
						// again holds the values read at start, then shows the SDK's last error.
						updateDVRParam();
						Log.e(TAG,
								"SetDvrCfg is failed!Err:"
										+ m_oNetSDKEngine.GetLastErrNo());
						m_oToast.displayLoginErr(m_oNetSDKEngine.GetLastErrNo());
						break;

					} else
					{
						// Runs after every successful send, even when the name is unchanged. A
						// failure here leaves the device settings applied and keeps the activity
						// open.
						if (!updateChanName(m_lDeviceID, m_iChannelNo,
								m_sChannenName))
						{
							Log.e(TAG, "updateChanName is failed!");
							break;
						} else
						{
							Log.i(TAG, "SetDvrCfg is successfull!");
						}
					}
					{
						// Returns result code 1 to the caller, with the saved name under
						// "ModyChanName".
						Intent intent = new Intent();
						intent.putExtra("ModyChanName", m_sChannenName);
						setResult(1, intent);
						finish();
					}
					if (m_oToast.isShowing() == true)
					{
						m_oToast.hide();
					}
					break;
				}
			}
		}
		// Returns true for every item, including ones it does not handle.
		return true;
	}

	/*
	 * 获取界面上的设置
	 * */
	private boolean getCFGInfoForSave()
	{
		// Writes only the struct of the stream picked in the stream spinner; the other stream's
		// struct keeps its values. Returns false only for an invalid name, and m_sChannenName is
		// updated before the structs.
		boolean bRet = false;
		String sChannenName = m_oChanNameEdt.getText().toString().trim();
		if (isValidChannelName(sChannenName) == true)
		{
			m_sChannenName = sChannenName;
			m_sStreamType = m_oStreamTypeSpin.getItemAtPosition(
					m_oStreamTypeSpin.getSelectedItemPosition()).toString();
			{
				if (m_sStreamType.equalsIgnoreCase(STREAM_TYPE[0]) == true)
				{// substream info
					// Each spinner position maps back to its ability value. Byte fields take the
					// value narrowed by the cast, so 0x13 stays 19.
					struNetPara.byResolution = (byte) mSubResolutionAbility
							.getValueByPosition(m_oSubResSpin
									.getSelectedItemPosition());
					struNetPara.byPicQuality = (byte) mPictureQualityAbility
							.getValueByPosition(m_oPicQualitySpin
									.getSelectedItemPosition());
					struNetPara.byBitrateType = (byte) mBitRateTypeAbility
							.getValueByPosition(m_oBitrateTypeSpin
									.getSelectedItemPosition());
					struNetPara.dwVideoBitrate = mBitRateMaxAbility
							.getValueByPosition(mBitRateMaxSpin
									.getSelectedItemPosition());
					struNetPara.dwVideoFrameRate = mFrameAbility
							.getValueByPosition(m_oFameRateSpin
									.getSelectedItemPosition());

				} else
				{// mainstream info
					struNormHighRecordPara.byResolution = (byte) mMainResolutionAbility
							.getValueByPosition(m_oMainResSpin
									.getSelectedItemPosition());
					struNormHighRecordPara.byPicQuality = (byte) mPictureQualityAbility
							.getValueByPosition(m_oPicQualitySpin
									.getSelectedItemPosition());
					struNormHighRecordPara.byBitrateType = (byte) mBitRateTypeAbility
							.getValueByPosition(m_oBitrateTypeSpin
									.getSelectedItemPosition());
					struNormHighRecordPara.dwVideoBitrate = mBitRateMaxAbility
							.getValueByPosition(mBitRateMaxSpin
									.getSelectedItemPosition());
					struNormHighRecordPara.dwVideoFrameRate = mFrameAbility
							.getValueByPosition(m_oFameRateSpin
									.getSelectedItemPosition());
				}
				bRet = true;
			}
		}
		return bRet;
	}

	private void updateDVRParam()
	{
		{
			// Resets both streams because the structs are shared with global info. Stream type
			// fields are not touched.
			struNetPara.byResolution = (byte) mSubResolution;
			struNetPara.byPicQuality = (byte) mSubPicQuality;
			struNetPara.byBitrateType = (byte) mSubBitrateType;
			struNetPara.dwVideoBitrate = mSubVideoBitRateMax;
			struNetPara.dwVideoFrameRate = mSubVideoFrameRate;

			struNormHighRecordPara.byResolution = (byte) mMainResolution;
			struNormHighRecordPara.byPicQuality = (byte) mMainPicQuality;
			struNormHighRecordPara.byBitrateType = (byte) mMainBitrateType;
			struNormHighRecordPara.dwVideoBitrate = mMainVideoBitRateMax;
			struNormHighRecordPara.dwVideoFrameRate = mMainVideoFrameRate;
		}
		// Also moves the spinners back to the snapshot values of the stream now shown.
		setSpinContext(m_bMSteamType, m_bAdviceParam);
	}

	/*
	 * 更新通道名称
	 * */
	private boolean updateChanName(long lDeviceID, int iChannelNo,
			String sChannenName)
	{
		// Writes the database first; the global lists change only after that succeeds.
		ChannelInfo oChannelInfo = new ChannelInfo();
		boolean bRet = false;
		oChannelInfo.lDeviceID = lDeviceID;
		oChannelInfo.nChannelNo = iChannelNo;
		oChannelInfo.chChannelName = sChannenName;
		bRet = m_oDbEngine.ModifyAChannel(lDeviceID, oChannelInfo);
		if (bRet == false)
		{
			Log.e(TAG,
					"ModifyAChannel is failed!ErrNo:"
							+ m_oDbEngine.GetErrorNum());
			// Error number 7 from DbEngine shows the name-exists message; any other error shows
			// the general failure message.
			if (7 == m_oDbEngine.GetErrorNum())
			{
				m_oToast.show(getString(R.string.channelname_exist), 2000);
			} else
			{
				m_oToast.show(getString(R.string.modifychan_failed), 2000);
			}
		} else
		{
			// 修改设备表中的channelInfo结构中的通道名称信息
			{
				for (int i = 0; i < m_oGlobalInfo.m_devInfoList.size(); i++)
				{
					if (lDeviceID == m_oGlobalInfo.m_devInfoList.get(i).lDeviceID)
					{
						// m_channelInfoArray is indexed directly with the channel number, so that
						// number must lie within the array. Only the first matching device is
						// updated.
						m_oGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[iChannelNo].chChannelName = sChannenName;
						break;
					}
				}
			}
			// 修改分组表中的分组通道名称信息
			{
				for (int i = 0; i < m_oGlobalInfo.m_groupItemInfoList.size(); i++)
				{
					// Group entries are matched on the field m_iChannelNo, which is the value the
					// only caller passes. Only the first match is renamed.
					if (lDeviceID == m_oGlobalInfo.m_groupItemInfoList.get(i).lDeviceID
							&& m_iChannelNo == m_oGlobalInfo.m_groupItemInfoList
									.get(i).iChannelNo)
					{
						m_oGlobalInfo.m_groupItemInfoList.get(i).sChannelName = sChannenName;
						break;
					}
				}
			}

		}
		return bRet;
	}

	/*
	 * 判断通道名是否合法
	 * */
	private boolean isValidChannelName(String sChannenName)
	{
		// Checks run in order. An unchanged name passes at once. An empty name fails. Any of * ? :
		// < > | / \ " ' % fails. More than 16 characters fails. Each failure shows its own toast;
		// "Gate:1" fails the third check and a 17 letter name fails the fourth.
		boolean bRet = true;
		if (m_sChannenName.equals(sChannenName))
		{
			Log.i(TAG, "ChanName is not changed!");
		} else if (sChannenName.equals("") == true)
		{
			m_oToast.show(getString(R.string.channelname_null), 2000);
			bRet = false;
		} else if (!(sChannenName.indexOf("*") < 0
				&& sChannenName.indexOf("?") < 0
				&& sChannenName.indexOf(":") < 0
				&& sChannenName.indexOf("<") < 0
				&& sChannenName.indexOf(">") < 0
				&& sChannenName.indexOf("|") < 0
				&& sChannenName.indexOf("/") < 0
				&& sChannenName.indexOf("\\") < 0
				&& sChannenName.indexOf("\"") < 0
				&& sChannenName.indexOf("'") < 0 && sChannenName.indexOf("%") < 0))
		{
			m_oToast.show(getString(R.string.channelname_illegal), 2000);
			bRet = false;
		} else if (sChannenName.length() > 16)
		{
			m_oToast.show(getString(R.string.channelname_beyond16), 2000);
			bRet = false;
		}
		return bRet;
	}

	/*
	 * 根据设备ID获取设备类型
	 * */
	private int getDvrType(long lDevceID)
	{
		// Searches the logged-in devices by ID and returns the first match's byDVRType, or -1 when
		// the device is not in the list.
		int iDVRType = -1;
		for (int i = 0;i<m_oGlobalInfo.m_logedDevInfoList.size();i++)
		{
			if(m_oGlobalInfo.m_logedDevInfoList.get(i).lDeviceID == lDevceID)
			{
				iDVRType = m_oGlobalInfo.m_logedDevInfoList.get(i).m_oNetDvrDevInfoV30.byDVRType;
				break;
			}
		}
		return iDVRType;
	}

}
