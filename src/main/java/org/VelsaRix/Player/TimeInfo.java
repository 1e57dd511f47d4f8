package org.VelsaRix.Player;

/**
 * Time of the frame a player shows, filled in by the native getOSDTime.
 */
public class TimeInfo {
	public int nYear;
	public int nMonth;	// 1-12
	public int nDay;
	public int nHour;
	public int nMin;
	public int nSec;
}
