/*
 * Keeps one Android Toast for all callers. show records a deadline at once on the calling thread
 * and posts the cancel-and-replace to the main looper. isShowing compares that deadline with
 * uptime, and hide zeroes it before posting a cancel. displayLoginErr maps an SDK login error
 * number to a reason string and shows it through show.
 */
package com.Ixmetia.i7_MVS;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * The one toast every screen shares through GlobalObjectApp. Screens call show from worker threads,
 * so each call is posted to the main looper; a new text replaces the one still showing.
 */
public class MyToast {
	/**
	 * Used both to build the toast and to resolve string resources in the int overload and
	 * displayLoginErr.
	 */
	private Context m_oContext = null;
	/**
	 * Bound to the main looper, so the posted runnables always touch the Toast on the UI thread,
	 * whatever thread called show or hide.
	 */
	private Handler m_oHandler = new Handler(Looper.getMainLooper());
	private Toast m_oToast = null;
	private long m_lShowEnd = 0;

	public MyToast(Context oContext) {
		m_oContext = oContext;
	}

	public void show(final String sText, final int iMillis) {
		// isShowing follows this figure, not the Toast's own length: 2000 ms at uptime 5000 gives
		// 7000, true even before the posted runnable has run.
		m_lShowEnd = SystemClock.uptimeMillis() + iMillis;
		m_oHandler.post(new Runnable() {
			public void run() {
				if (m_oToast != null) {
					m_oToast.cancel();
				}
				// Only iMillis above 2000 picks LENGTH_LONG; displayLoginErr's 2000 gets
				// LENGTH_SHORT.
				m_oToast = Toast.makeText(m_oContext, sText,
						iMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				m_oToast.show();
			}
		});
	}

	public void show(int iResId, int iMillis) {
		show(m_oContext.getString(iResId), iMillis);
	}

	public boolean isShowing() {
		return SystemClock.uptimeMillis() < m_lShowEnd;
	}

	public void hide() {
		// Zeroing makes isShowing false at once, before the posted cancel runs.
		m_lShowEnd = 0;
		m_oHandler.post(new Runnable() {
			public void run() {
				if (m_oToast != null) {
					m_oToast.cancel();
				}
			}
		});
	}

	/** Shows "login failed" followed by the reason for an SDK login error number. */
	public void displayLoginErr(int iErrNo) {
		// 0 means no mapping, so an unlisted number such as 14 shows the failure text alone.
		int iReason = 0;
		switch (iErrNo) {
		case -7: iReason = R.string.DDNS_GetIPError; break;
		case -6: iReason = R.string.DDNS_AddressError; break;
		case -5: iReason = R.string.invalidchannel_err; break;
		case -4: iReason = R.string.domainres_err; break;
		case -2: iReason = R.string.paraminvilid_err; break;
		case -1: iReason = R.string.new_null; break;
		case 1: iReason = R.string.password_error; break;
		case 2: iReason = R.string.noenoghpri_err; break;
		case 3: iReason = R.string.noinit_err; break;
		case 4: iReason = R.string.channo_err; break;
		case 5: iReason = R.string.overmaxlink_err; break;
		case 6: iReason = R.string.versionnomatch_err; break;
		case 7: iReason = R.string.netconnectfail_err; break;
		case 8: iReason = R.string.netsenderr_err; break;
		case 9: iReason = R.string.netrecerr_err; break;
		case 10: iReason = R.string.netrectimeout_err; break;
		case 11: iReason = R.string.netdataerr_err; break;
		case 12: iReason = R.string.ordererr_err; break;
		case 13: iReason = R.string.opernopermit_err; break;
		case 17: iReason = R.string.paraminvilid_err; break;
		case 23: iReason = R.string.dvrnosupport_err; break;
		case 44: iReason = R.string.createsockterr_err; break;
		}
		String sText = m_oContext.getString(R.string.devlogin_failed);
		// The reason is appended with no separator, so the reason string must carry its own
		// spacing.
		show(iReason == 0 ? sText : sText + m_oContext.getString(iReason), 2000);
	}
}
