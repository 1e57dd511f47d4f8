/*
 * Searches a device's recorded files for one channel and time window through HCNetSDK and keeps
 * the results for later reads. searchFile clears earlier results, opens a find handle and polls it
 * until a terminal flag. Each match is clipped to the requested window and added to a list. The
 * earliest clipped start and latest clipped end are tracked, and the find handle is closed after
 * the loop. Callers read the results and the last status code through the getters once searchFile
 * has returned.
 */
package com.Ixmetia.i7_MVS.playback;

import android.util.Log;

import com.Ixmetia.i7_MVS.util.Utility;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class FileSearch 
{	
	private static final String TAG = "FileSearch";
	
	/**
	 * Window passed to the most recent searchFile; null after reset.
	 */
	private Calendar mStartCalendar;
	private Calendar mStopCalendar;
	/**
	 * Earliest clipped start and latest clipped end over the found files; both stay null when no
	 * file was found.
	 */
	private Calendar mFirstFileStartTime;
	private Calendar mLastFileEndTime;
	
	private List<FileInfo> mFileList = new LinkedList<FileInfo>();
	
	/**
	 * -1 until a search runs; after that, the last flag from NET_DVR_FindNextFile_V30 or an SDK
	 * error code.
	 */
	private int mLastInfoCode = -1;

    public Calendar getStartCalendar()
    {
        return mStartCalendar;
    }

    public Calendar getStopCalendar()
    {
        return mStopCalendar;
    }

    public void reset()
	{
		Log.i(TAG, "clearCalendar");
		mStartCalendar = null;
		mStopCalendar = null;
		mFirstFileStartTime = null;
		mLastFileEndTime = null;
		mFileList.clear();
	}
	
	public Calendar getFirstFileStartTime()
	{
		return mFirstFileStartTime;
	}
	
	public Calendar getLastFileStopTime()
	{
		return mLastFileEndTime;
	}
	
	/**
	 * Returns true once any file has been added or the device reports no more files, even if a
	 * later poll then fails. Returns false when the search cannot be opened, or when no match, an
	 * error or an interrupt ends it before any file arrives.
	 */
	public boolean searchFile(int userID, int channel, 
				Calendar startCalendar, Calendar stopCalendar)
	{
		// Clearing first keeps the getters from mixing the results of two searches.
		reset();
		
		mStartCalendar = startCalendar;
		mStopCalendar = stopCalendar;
		
		HCNetSDK instance = HCNetSDK.getInstance();
		
		NET_DVR_FILECOND lpSearchInfo = new NET_DVR_FILECOND();
		lpSearchInfo.lChannel = channel;
		lpSearchInfo.dwFileType = 0xff;
		lpSearchInfo.dwIsLocked = 0xff;
		lpSearchInfo.dwUseCardNo = 0;
		lpSearchInfo.struStartTime.dwYear = startCalendar.get(Calendar.YEAR);
		// Calendar months run from zero, while the device time counts them from one: March is 2 in
		// Calendar and is sent as 3.
		lpSearchInfo.struStartTime.dwMonth = startCalendar.get(Calendar.MONTH) + 1;
		lpSearchInfo.struStartTime.dwDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		lpSearchInfo.struStartTime.dwHour = startCalendar.get(Calendar.HOUR_OF_DAY);
		lpSearchInfo.struStartTime.dwMinute = startCalendar.get(Calendar.MINUTE);
		lpSearchInfo.struStartTime.dwSecond = startCalendar.get(Calendar.SECOND);
		lpSearchInfo.struStopTime.dwYear = stopCalendar.get(Calendar.YEAR);
		lpSearchInfo.struStopTime.dwMonth = stopCalendar.get(Calendar.MONTH) + 1;
		lpSearchInfo.struStopTime.dwDay = stopCalendar.get(Calendar.DAY_OF_MONTH);
		lpSearchInfo.struStopTime.dwHour = stopCalendar.get(Calendar.HOUR_OF_DAY);
		lpSearchInfo.struStopTime.dwMinute = stopCalendar.get(Calendar.MINUTE);
		lpSearchInfo.struStopTime.dwSecond = stopCalendar.get(Calendar.SECOND);
		
		Log.i(TAG, "Start Year: " + lpSearchInfo.struStartTime.dwYear
				+ " Start Month: " + lpSearchInfo.struStartTime.dwMonth
				+ " Start Day: " + lpSearchInfo.struStartTime.dwDay
				+ " Start Hour: " + lpSearchInfo.struStartTime.dwHour
				+ " Start Minute: " + lpSearchInfo.struStartTime.dwMinute);
		Log.i(TAG, "End Year: " + lpSearchInfo.struStopTime.dwYear
				+ " End Month: " + lpSearchInfo.struStopTime.dwMonth
				+ " End Day:" + lpSearchInfo.struStopTime.dwDay
				+ " End Hour: " + lpSearchInfo.struStopTime.dwHour
				+ " End Minute: " + lpSearchInfo.struStopTime.dwMinute);
		
		// A handle of -1 means the search could not start; the SDK error is stored as the last
		// info code.
		int findHandle = instance.NET_DVR_FindFile_V30(userID, lpSearchInfo);
		if(-1 != findHandle)
		{	
			boolean barrived = false;
			NET_DVR_FINDDATA_V30 dvrFindData = new NET_DVR_FINDDATA_V30();
			// Polls until the device reports no match, no more files or an error, or the thread is
			// interrupted; there is no timeout.
			while(true)
			{
				int flag = instance.NET_DVR_FindNextFile_V30(findHandle, dvrFindData);
				
				// The flag is stored before branching, so after a normal end it holds the terminal
				// flag; the error branch overwrites it with the SDK error code.
				setLastInfoCode(flag);
				if(HCNetSDK.NET_DVR_FILE_SUCCESS == flag)
				{	
					Calendar fileStart = Utility.netSDKTimeToCalendar(dvrFindData.struStartTime);
					Calendar fileStop = Utility.netSDKTimeToCalendar(dvrFindData.struStopTime);
					
					// Clipping example: a file from 09:55 to 10:20 found for a 10:00 to 11:00
					// window is stored as 10:00 to 10:20.
					if(fileStart.before(startCalendar))
					{
						fileStart.setTime(startCalendar.getTime());
					}
					if(fileStop.after(stopCalendar))
					{
						fileStop.setTime(stopCalendar.getTime());
					}
					
					FileInfo fileInfo = new FileInfo(dvrFindData.byFileType,
							fileStart, fileStop);
					mFileList.add(fileInfo);
					barrived = true;
					// Minimum over all files, so results that arrive out of time order still give
					// the earliest start.
					if(null == mFirstFileStartTime)
					{
						mFirstFileStartTime = fileStart;
					}
					else
					{
						if(fileStart.before(mFirstFileStartTime))
						{
							mFirstFileStartTime = fileStart;
						}
					}
					
					if(null == mLastFileEndTime)
					{
						mLastFileEndTime = fileStop;
					}
					else
					{
						if(fileStop.after(mLastFileEndTime))
						{
							mLastFileEndTime = fileStop;
						}
					}
				}
				else if(HCNetSDK.NET_DVR_ISFINDING == flag)
				{
					// The device is still searching; wait 10 ms and poll again.
					try
					{
						Thread.sleep(10);	
					}
					catch(InterruptedException e)
					{	
						e.printStackTrace();
						// The interrupt is kept for the caller and ends the search.
						Thread.currentThread().interrupt();
						break;
					}
				}
				else if(HCNetSDK.NET_DVR_FILE_NOFIND == flag)
				{
					// No match at all, so the result depends on whether earlier polls added files.
					break;
				}
				else if(HCNetSDK.NET_DVR_NOMOREFILE == flag)
				{
					barrived = true;
					break;
				}
				else
				{
					Log.e(TAG, "NET_DVR_FindNextFile_V30 failed, error: " + instance.NET_DVR_GetLastError());
					setLastInfoCode(instance.NET_DVR_GetLastError());
					break;
				}
			}
			
			// Reached on every exit from the loop, so the find handle is always released.
			instance.NET_DVR_FindClose_V30(findHandle);
			return barrived;
		}
		else
		{
			setLastInfoCode(instance.NET_DVR_GetLastError());
			return false;
		}
	}
	
	public int getFileCount()
	{
		return mFileList.size();
	}
	
	public List<FileInfo> getFileList()
	{
		// Returns the live internal list, not a copy; the next reset or searchFile empties it.
		return mFileList;
	}
	
    public void setLastInfoCode(int code)
	{
		mLastInfoCode = code;
	}
    
    public int getLastInfoCode()
    {
    	return mLastInfoCode;
    }
}
