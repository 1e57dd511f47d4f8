/*
 * Turns numeric error codes into user-facing text taken from the app's string resources, using the
 * Context passed to the constructor. The public constants name the app's own codes in the 8000
 * range. getErrorStringByID maps some of those, plus small numbers and 401, 426 and 1001, to fixed
 * strings. Any code it does not list falls back to a generic label followed by the number.
 */
package com.Ixmetia.i7_MVS.info;

import android.content.Context;

import com.Ixmetia.i7_MVS.R;

public class InfoManager {
	/**
	 * Every lookup goes through mContext.getString, so this must be non-null before
	 * getErrorStringByID is called.
	 */
	private Context mContext;

	/**
	 * Only the constants that also appear as cases below get their own message. Codes such as
	 * 8000, 8002, 8004, 8005, 8010, 8011, 8023 and 8083 reach the default branch and show the
	 * generic label with the number.
	 */
	public final static int ERROR_PLAYSDK_START_LIVE_FAIL = 8000;

	public final static int ERROR_DEVICE_NOT_LOGIN = 8004;

	public final static int ERROR_CLOSE_BEFORE_OPEN = 8005;

	public final static int ERROR_SURFACE_INVALID = 8002;

	public final static int ERROR_SEARCH_PLAYBACK_FILE_FAIL = 8010;

	public final static int ERROR_PLAYBACK_PLAYSDK_START_FAIL = 8011;

	public final static int ERROR_TWO_WAY_TALK_EXCEPTION = 8020;

	public final static int ERROR_TWO_WAY_TALK_FAIL = 8021;

	public final static int ERROR_TWO_WAY_TALK_OCCUPY = 8022;
	
	public final static int ERROR_TWO_WAY_TALK_AUDIO_ERROR = 8023;

	public final static int ERROR_DEVICE_NAME_NULL = 8030;

	public final static int ERROR_DEVICE_ADDR_NULL = 8032;

	public final static int ERROR_DEVICE_NAME_EXIST = 8031;

	public final static int ERROR_SERVER_ADDR_NULL = 8033;

	public final static int ERROR_DEVICE_ALIAS_NULL = 8034;

	public final static int ERROR_USER_NAME_NULL = 8037;

	public final static int ERROR_PASSWORD_NULL = 8038;

	public final static int ERROR_PORT_INVALID = 8039;

	public final static int ERROR_DEVICE_EXIST = 8040;

	public final static int ERROR_DEVICE_NUM_FULL = 8041;

	public final static int ERROR_DOMAIN_RESOLUTION_FAIL = 8042;

	public final static int ERROR_DEVICE_MARK_NULL = 8035;

	public final static int ERROR_PORT_NULL = 8036;

	public final static int ERROR_SELECTED_MAX = 8070;

	public final static int ERROR_FAVORITE_NO_SELECTED_CHANNEL = 8083;
	public final static int ERROR_BOOKMARK_NAME_NULL = 8080;
	public final static int ERROR_BOOKMARK_NAME_EXIST = 8081;
	public final static int ERROR_BOOKMARK_NUM_FULL = 8082;

	public final static int ERROR_APPLICATION_PASSWORD_NULL = 8090;
	public final static int ERROR_APPLICATION_OLD_PASSWORD_WRONG = 8091;
	public final static int ERROR_APPLICATION_PASSWORD_WRONG =8092;
	public final static int ERROR_APPLICATION_PASSWORD_NOT_MATCH = 8093;
	public final static int ERROR_CLOUDMESSAGE_DEVICE_NOT_SUPPORT = 8100;


	public InfoManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Builds the fallback text: for a label L and code 42 it returns "L: 42".
	 */
	private String getErrorString(String preStr, int errorCode) {
		return preStr + ": " + errorCode;
	}

	/**
	 * The strings come from mContext's resources, so the language follows that context's current
	 * configuration.
	 */
	public String getErrorStringByID(int errorCode) {
		String errorString = "";

		// Matching is on the raw integer, so values below 8000 and the 8000-range constants share
		// one switch. Several codes map to the same string: 2 and 13, 5 and 426, 8034 and 8035,
		// 8038 and 8090, and 8091 and 8092.
		switch (errorCode) {
		case 2:
		case 13:
			errorString = mContext.getString(R.string.kNetDvrErrorOperNoPermit);
			break;
		case 23:
			errorString = mContext.getString(R.string.kNetDvrErrorNoSupport);
			break;
		case 11:
			errorString = mContext.getString(R.string.kNetDvrErrorNetworkErrorData);
			break;
		case 8:
			errorString = mContext.getString(R.string.kNetDvrErrorNetworkSendError);
			break;
		case 9:
			errorString = mContext.getString(R.string.kNetDvrErrorNetworkRecvError);
			break;
		case 1:
			errorString = mContext.getString(R.string.kNetDvrErrorPasswordError);
			break;
		case 7:
			errorString = mContext.getString(R.string.kNetDvrErrorNetworkConnectFail);
			break;
		case 10:
			errorString = mContext.getString(R.string.kNetDvrErrorNetworkRecvTimeOut);
			break;
		case 5:
		case 426:
			errorString = mContext.getString(R.string.kNetDvrErrorOverMaxLink);
			break;
		case 4:
			errorString = mContext.getString(R.string.kNetDvrErrorChannelError);
			break;
		case 401:
			errorString = mContext.getString(R.string.kNetDvrErrorNoEnoughPri);
			break;
		case 52:
			errorString = mContext.getString(R.string.kNetDvrErrorMaxUserNum);
			break;
		case 96:
			errorString = mContext.getString(R.string.kNetDvrErrorDdnsDevOffline);
			break;
		case 1001:
			errorString = mContext.getString(R.string.kErrorPlaybackNoRecording);
			break;
		case 8020:
			errorString = mContext.getString(R.string.kErrorIntercomException);
			break;
		case 8021:
			errorString = mContext.getString(R.string.kErrorStartIntercomFail);
			break;
		case 8022:
			errorString = mContext.getString(R.string.kNetDvrErrorDvrVoiceOpened);
			break;
		case 8030:
			errorString = mContext.getString(R.string.kErrorDeviceNameNull);
			break;
		case 8031:
			errorString = mContext.getString(R.string.kErrorDeviceNameExist);
			break;
		case 8032:
			errorString = mContext.getString(R.string.kErrorDeviceAddrNull);
			break;
		case 8033:
			errorString = mContext.getString(R.string.kErrorDdnsAddrNull);
			break;
		case 8034:
		case 8035:
			errorString = mContext.getString(R.string.kErrorDdnsIdentityNull);
			break;
		case 8036:
			errorString = mContext.getString(R.string.kErrorDevicePortNull);
			break;
		case 8037:
			errorString = mContext.getString(R.string.kErrorDeviceUserNameNull);
			break;
		case 8038:
			errorString = mContext.getString(R.string.kErrorDevicePasswordNull);
			break;
		case 8039:
			errorString = mContext.getString(R.string.kErrorDevicePortRange);
			break;
		case 8040:
			errorString = mContext.getString(R.string.kErrorDeviceExist);
			break;
		case 8041:
			errorString = mContext.getString(R.string.kErrorDeviceNumFull);
			break;
		case 8042:
			errorString = mContext.getString(R.string.kErrorResolveDomainFail);
			break;
		case 8070:
			errorString = mContext.getString(R.string.kSelectTooManyChannels);
			break;
		case 8080:
			errorString = mContext.getString(R.string.kErrorFavoriteNameNull);
			break;
		case 8081:
			errorString = mContext.getString(R.string.kErrorFavoriteNameExist);
			break;
		case 8082:
			errorString = mContext.getString(R.string.kErrorFavoriteNumFull);
			break;
		case 8090:
			errorString = mContext.getString(R.string.kErrorDevicePasswordNull);
			break;
		case 8091:
			errorString = mContext.getString(R.string.kErrorApplicationPasswordWrong);
			break;
		case 8092:
			errorString = mContext.getString(R.string.kErrorApplicationPasswordWrong);
			break;
		case 8093:
			errorString = mContext.getString(R.string.kErrorApplicationPasswordNotMatch);
			break;
		case 8100:
			errorString = mContext.getString(R.string.kNonsupportGCM);
			break;
		// Any unlisted value ends here, including 0 and negative numbers, so the method never
		// returns its empty starting value.
		default:
			String preStr = mContext.getString(R.string.kErrorCode);
			errorString = getErrorString(preStr, errorCode);
			break;
		}

		return errorString;
	}
}
