/*
 * Formats epoch milliseconds as a fixed-zone timestamp and measures the used part of a
 * zero-terminated byte array.
 */
package com.Ixmetia.i7_MVS.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UIHelper
{
	public final static String longFormatDateStr = "yyyy-MM-dd HH:mm:ss";

	public static String formatDateWithToday(long time) 
	{
		Date date = new Date();
		date.setTime(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				longFormatDateStr);
		// The zone is fixed at GMT+8, independent of the device's own zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return dateFormat.format(date);
	}

	/**
	 * 计算sdk返回的"有字符好长度+结束符"的字符数组的长度
	 * @param srcByte	字符数组
	 */
	public static int calculateSrcNotNullLength(byte[] srcByte)
	{
		
		int notNullByteLength = 0;
		if ( srcByte == null )
		{
			return 0;	
		}
		else
		{
			// Stops at the first zero byte, e.g. {65,66,0,67} gives 2; with no zero byte the full
			// array length is returned.
			for ( int i=0; i<srcByte.length; i++ )
			{
				if ( 0 == srcByte[i] )
				{
					break;
				}
				else
				{
					notNullByteLength++;
				}			
			}
		}
		
		return notNullByteLength;
	}
}
