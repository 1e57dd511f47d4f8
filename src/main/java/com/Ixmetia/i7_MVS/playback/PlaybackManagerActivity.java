/*
 * Collects playback search parameters (a device channel plus a begin and end date and time) and
 * starts PlaybackFileListActivity with them in a Bundle. The screen is a ViewSwitcher that holds
 * the settings panel and, on demand, a channel list built from the global device list. In that
 * list each device's channels show as online or offline depending on login state and the SDK's
 * channel info. Date and time pickers write into plain int fields and into two Time objects: the
 * ints seed each dialog when it is first built, and the Time objects feed onPrepareDialog and the
 * search. The chosen device and channel are saved to default SharedPreferences on Back and
 * restored on the next onCreate, which loads the global objects before findView, initView and
 * setListeners run.
 */
package com.Ixmetia.i7_MVS.Playback;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.RealPlay.GroupInfo;
import com.Ixmetia.i7_MVS.RealPlay.ItemInfo;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlaybackManagerActivity extends IVMSActivity
{
	private final String TAG = "playbackManager";
	
	/**
	 * IDs passed to showDialog; onCreateDialog and onPrepareDialog switch on them to pick a date
	 * or time picker for the begin or the end bound.
	 */
	private final int BEGIN_DATE_DIALOG_ID = 1;
	private final int END_DATE_DIALOG_ID = 2;
	private final int BEGIN_TIME_DIALOG_ID = 3;
	private final int END_TIME_DIALOG_ID = 4;
	
	/**
	 * Selects which bound a listener or label formatter updates: begin fields and buttons for
	 * TIME_BEGIN_TYPE, end ones for TIME_END_TYPE; any other value changes nothing.
	 */
	private final int TIME_BEGIN_TYPE = 5;
	private final int TIME_END_TYPE = 6;

	
	/**
	 * Begin date and time parts as the pickers report them, with a zero-based month; a picker
	 * dialog starts from these values the first time it is built.
	 */
	private int mBYear;
	private int mBMonth;
	private int mBDay;
	
	private int mBHour;
	private int mBMinute;
	
	private int mEYear;
	private int mEMonth;
	private int mEDay;

	private int mEHour;
	private int mEMinute;

	/**
	 * Bounds of the search range; they are compared before a search and passed on as Parcelables.
	 */
	private Time mBeginTime;
	private Time mEndTime;
	
	private Button mChannelSelectBtn = null; 	// channel select button
	
	private Button mBeginDateBtn;		// begin date button
	private Button mBeginTimeBtn;		// begin time button
	private Button mEndDateBtn;			// end date button
	private Button mEndTimeBtn;			// end time button
	private Button mSearchFileBtn;		// search file button

	private TextView mDeviceNameTxt;	// show device name

	/**
	 * Holds the settings panel and, after changeView, the channel list; mFirstViewMark tells which
	 * one is showing.
	 */
	private ViewSwitcher mSetParamView = null;
	
	private LayoutInflater mInflater = null;
	
	private View mDevChannelLayout;

	private DbEngine mDbEngine = null;
	private GlobalInfo mGlobalInfo = null;
	private NetSDKEngine mNetSDKEngine = null;
	private MyToast mToast = null;

	private ArrayList<GroupInfo> mGroupInfoList = null;
	/**
	 * Channel count of the device currently being processed; getListData overwrites it for each
	 * device, so afterwards it holds the last device's count.
	 */
	private int mDevChanCount = 0;

	private ExpandableListView mDevChannelView = null;
	private ChannelAdapter mListAdapter = null;

	protected String mDevName;
	protected String mChannelName;
	
	protected long mDeviceID;
	protected int mChannelNo;
	
	/**
	 * True while the settings panel is visible and false while the channel list is; Back uses it
	 * to choose between returning to the panel and closing.
	 */
	private boolean mFirstViewMark = true;

	/**
	 * Default preferences keep ChannelName, DevName, DeviceID and ChannelNo between launches;
	 * onKeyDown writes them and initPBView reads them.
	 */
	private SharedPreferences mSharePrefence = null;
	private SharedPreferences.Editor mPreferencesEditor = null;


	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playbackmanageactivity);

        // Every later step uses the DB engine, global info, SDK engine or toast fetched here, so
        // the Activity stops before building any view when one of them is missing.
        if (getGlobalObject() == false)
        	// Application failed to create the global object, close the Activity.
		{
            finish();      
            return;
		}
        // findView must run before the other two, because initView and setListeners use the
        // buttons and list view it looks up.
        findView();        
        
        initView();
        
        setListeners();      
    }

	/**
	 * A dialog made by showDialog is kept and reused, so onCreateDialog runs once per ID. This
	 * hook runs before every showing and resets the picker to the current mBeginTime or mEndTime,
	 * so it reflects earlier picks.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
			case BEGIN_DATE_DIALOG_ID:
			{
				((DatePickerDialog) dialog).updateDate( mBeginTime.getYear(), mBeginTime.getMonth(), mBeginTime
						.getDay());
				break;
			}

			case END_DATE_DIALOG_ID:
			{
				((DatePickerDialog) dialog).updateDate( mEndTime.getYear(), mEndTime.getMonth(), mEndTime.getDay());
				break;
			}

			case BEGIN_TIME_DIALOG_ID:
			{			
				((TimePickerDialog) dialog).updateTime( mBeginTime.getHour(), mBeginTime.getMinute());
				break;
			}

			case END_TIME_DIALOG_ID:
			{				
				((TimePickerDialog) dialog).updateTime( mEndTime.getHour(), mEndTime.getMinute());
				break;
			}
		}

	}

	/**
	 * Builds a picker on the first showDialog for an ID, seeded from the int fields and bound to a
	 * listener tagged begin or end. Time pickers use 24-hour mode, and an unknown ID returns null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case BEGIN_DATE_DIALOG_ID:
			{
				dialog = new DatePickerDialog(this, new DateSetListener(TIME_BEGIN_TYPE), mBYear, mBMonth, mBDay);
				break;
			}

			case END_DATE_DIALOG_ID:
			{
				dialog = new DatePickerDialog(this, new DateSetListener(TIME_END_TYPE), mEYear, mEMonth, mEDay);
				break;
			}

			case BEGIN_TIME_DIALOG_ID:
			{
				dialog = new TimePickerDialog(this, new TimeSetListener(TIME_BEGIN_TYPE), mBHour, mBMinute, true);
				break;
			}

			case END_TIME_DIALOG_ID:
			{
				dialog = new TimePickerDialog(this, new TimeSetListener(TIME_END_TYPE), mEHour, mEMinute, true);
				break;
			}
		}

		return dialog;
	}

	/**
	 * Back from the channel list returns to the settings panel. Back from the settings panel saves
	 * the current selection and closes. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.i(TAG, "KEYCODE_BACK");
			// On the channel list, Back only flips to the settings panel and saves nothing.
			if (mFirstViewMark != true)
			{
				mSetParamView.showPrevious();

				mFirstViewMark = true;
			}
			else 	// Save the current selection and close
			{
				// The saved names are the displayed texts. After a channel pick these carry three
				// leading spaces, and the channel name also has a trailing newline. initPBView
				// trims the device name before matching it.
				mPreferencesEditor.putString("ChannelName", mChannelSelectBtn.getText() + "");
				mPreferencesEditor.putString("DevName", mDeviceNameTxt.getText() + "");
				mPreferencesEditor.putLong("DeviceID", mDeviceID);
				mPreferencesEditor.putInt("ChannelNo", mChannelNo);
				mPreferencesEditor.commit();

				finish();
			}
		}
		// Back is always reported as handled, so the framework's own Back action never runs on top
		// of the handling above.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	

	// find view
	private void findView()
	{
		// Get set parameter view.
		mSetParamView = (ViewSwitcher) findViewById(R.id.setParamView);

		// Get the service LayoutInflater class
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Add the playback setting panel
		mSetParamView.addView(mInflater.inflate(R.layout.playbacksetactivity, null));

		// Get channel list view.	
		mDevChannelLayout = mInflater.inflate(R.layout.chanlistactivity, null);
		// The channel list is inflated here but not yet added to the switcher; changeView inserts
		// it when the channel button is pressed.
		mDevChannelView = (ExpandableListView) mDevChannelLayout.findViewById(R.id.exlist_ChanList);

		// Get buttons
		mChannelSelectBtn = (Button) findViewById(R.id.selectDevBtn);
		mBeginDateBtn = (Button) findViewById(R.id.beginDateBtn);
		mBeginTimeBtn = (Button) findViewById(R.id.beginTimeBtn);
		mEndDateBtn = (Button) findViewById(R.id.endDateBtn);
		mEndTimeBtn = (Button) findViewById(R.id.endTimeBtn);
		mSearchFileBtn = (Button) findViewById(R.id.searchFileBtn);

		// Get devices name text view 
		mDeviceNameTxt = (TextView) findViewById(R.id.deviceName);
	}
	

	// set view
	private boolean initView()
	{
		// Returns true only when both the channel list and the saved-selection load succeed; only
		// then are the default dates and times set by initDateTime.
		boolean bRet = false;
		
		if (initDevChannelView() == true && initPBView() == true)
		{
			initDateTime();

			bRet = true;
		}
		
		return bRet;
	}

	private boolean initPBView()
	{
		boolean bRet = false;

		mSharePrefence = PreferenceManager.getDefaultSharedPreferences(this);
		if (mSharePrefence == null) 
		{
			Log.e(TAG, "mSharePrefence is null!");
		}
		else
		{
			mPreferencesEditor = mSharePrefence.edit();
			if (mPreferencesEditor == null)
			{
				Log.e(TAG, "mPreferencesEditor is null!");
			}
			else 
			{
				// check the device is exist or not.				
				mChannelNo = mSharePrefence.getInt("ChannelNo", 0);
				// Saved device name; isDeviceExist receives it trimmed, which removes the leading
				// spaces the display adds before the text is saved.
				mDevName = mSharePrefence.getString("DevName", "");
				
				// The saved selection is restored only if some device has this name and more
				// channels than the saved ChannelNo; otherwise the stored names are blanked in the
				// editor.
				if ( isDeviceExist(mDevName.trim(), mChannelNo) == true)
				{
					mDevName = mSharePrefence.getString("DevName", "");
					if (mDevName != null && mDevName.length() != 0)
					{
						mDeviceNameTxt.setText(mDevName);
					}
					
					mChannelName = mSharePrefence.getString("ChannelName", "");
					if (mChannelName != null && mChannelName.length() != 0)
					{
						mChannelSelectBtn.setText(mChannelName);
					}
				}
				else 
				{
					mPreferencesEditor.putString("ChannelName", "");
					mPreferencesEditor.putString("DevName", "");

					if (mDevName != null && mDevName.length() != 0)
					{
						mDeviceNameTxt.setText("");
					}
					
					if (mChannelName != null && mChannelName.length() != 0)
					{
						mChannelSelectBtn.setText("");
					}
				}
			
				// These run with whatever mBHour, mBMinute, mEHour and mEMinute hold at this
				// point. initDateTime, called after this method in initView, sets the real
				// defaults and relabels the time buttons.
				updateTime(mBHour, mBMinute, TIME_BEGIN_TYPE);
				updateTime(mEHour, mEMinute, TIME_END_TYPE);
				
				mDeviceID = mSharePrefence.getLong("DeviceID", 0);
				// Read again with a default of 1, not the 0 used for the existence check, so with
				// no saved value mChannelNo ends as 1.
				mChannelNo = mSharePrefence.getInt("ChannelNo", 1);
				bRet = true;
			}
		}
		return bRet;
	}
	
	
	private boolean initDevChannelView()
	{
		boolean bRet = false;
		
		mGroupInfoList = new ArrayList<GroupInfo>();
		if (mGroupInfoList == null)
		{
			Log.e(TAG, "ArrayList<GroupInfo> new is null!");
			mToast.show(getString(R.string.new_null), 2000);
		}
		else 
		{
			// The group list is filled before setAdapter hands it to the adapter, so the list
			// shows every device the first time.
			getListData();
			setAdapter();
			
			bRet = true;
		}
		
		return bRet;
	}

	private void initDateTime()
	{
	    Calendar c = Calendar.getInstance();  
		
		// End defaults to the current moment.
		mEYear = c.get(Calendar.YEAR);
	    mEMonth = c.get(Calendar.MONTH);
	    mEDay = c.get(Calendar.DATE);
	    
	    mEHour = c.get(Calendar.HOUR_OF_DAY);
	    mEMinute = c.get(Calendar.MINUTE);

		// Calendar is lenient by default, so setting DATE to one less rolls over. On the first of
		// a month DATE 0 becomes the last day of the previous month, with MONTH (and YEAR in
		// January) moving back too. Begin thus lands one day before end at the same hour and
		// minute.
		c.set(Calendar.DATE, mEDay - 1);
		mBYear   = c.get(Calendar.YEAR);
		
	    mBMonth = c.get(Calendar.MONTH);
	    mBDay = c.get(Calendar.DATE);

	    mBHour = c.get(Calendar.HOUR_OF_DAY);
	    mBMinute = c.get(Calendar.MINUTE);
	    
	    // The Time objects mirror the int fields; each picker listener later updates both.
	    mBeginTime = new Time();
	    if(mBeginTime != null)
	    {
	    	mBeginTime.setYear(mBYear);
	    	mBeginTime.setMonth(mBMonth);
	    	mBeginTime.setDay(mBDay);

	    	mBeginTime.setHour(mBHour);
	    	mBeginTime.setMinute(mBMinute);
	    }
	    
	    mEndTime = new Time();
	    if(mEndTime != null)
	    {
	    	mEndTime.setYear(mEYear);
	    	mEndTime.setMonth(mEMonth);
	    	mEndTime.setDay(mEDay);

	    	mEndTime.setHour(mEHour);
	    	mEndTime.setMinute(mEMinute);
	    }

	    // Labels the four buttons from the Time objects just filled.
	    updateDate(mBeginTime.getYear(), mBeginTime.getMonth(), mBeginTime.getDay(), TIME_BEGIN_TYPE);
		updateDate(mEndTime.getYear(), mEndTime.getMonth(), mEndTime.getDay(), TIME_END_TYPE);

		updateTime(mBeginTime.getHour(), mBeginTime.getMinute(), TIME_BEGIN_TYPE);
		updateTime(mEndTime.getHour(), mEndTime.getMinute(), TIME_END_TYPE);
	}

    private void updateDate(int nYear, int nMonth, int nDay, int dateType)
    {
    	// The month arrives zero-based from Calendar or DatePicker, so 1 is added, and month and
    	// day are zero-padded after three leading spaces. For example, nMonth 8 and nDay 7 give
    	// "-09-07" after the year.
    	StringBuilder tempS = new StringBuilder().append(" ").append(" ").append(" ").append(nYear).append("-").append(
				(nMonth + 1) < 10 ? "0" + (nMonth + 1) : (nMonth + 1)).append("-").append(
				(nDay < 10) ? "0" + nDay : nDay);
		
		if (TIME_BEGIN_TYPE == dateType)
		{
			mBeginDateBtn.setText(tempS);
		}
		
		if (TIME_END_TYPE == dateType)
		{
			mEndDateBtn.setText(tempS);
		}
    }

    private void updateTime(int nHour, int nMinute, int dateType)
    {
    	// Get the time to display.
    	StringBuilder tempS = new StringBuilder().append(" ").append(" ").append(" ").append((nHour < 10) ? "0" + nHour
				: nHour).append(":").append((nMinute < 10) ? "0" + nMinute : nMinute);

		// The label gets three leading spaces and zero-padded parts; for example, nHour 9 and
		// nMinute 5 give "   09:05".
		if (TIME_BEGIN_TYPE == dateType)
		{
			mBeginTimeBtn.setText(tempS);
		}

		if (TIME_END_TYPE == dateType)
		{
			mEndTimeBtn.setText(tempS);
		}
    }

	private void setListeners()
	{
		// Listen for channel selection button
		mChannelSelectBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// changeView drops the switcher's hidden child before adding the list, since a
				// ViewSwitcher holds at most two children. It then flips to the list and clears
				// mFirstViewMark.
				changeView(mDevChannelLayout);
			}
		});

		// Listen for the selection of the start date button
		mBeginDateBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showDialog(BEGIN_DATE_DIALOG_ID);
			}
		});

		// Listening to the start time of the selection button
		mBeginTimeBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showDialog(BEGIN_TIME_DIALOG_ID);
			}
		});

		// Listen for end date selection button
		mEndDateBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showDialog(END_DATE_DIALOG_ID);
			}
		});

		// Listen for end time selection button
		mEndTimeBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				showDialog(END_TIME_DIALOG_ID);
			}
		});

		// Listening device channel list
		mDevChannelView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// groupPosition indexes m_devInfoList directly. This holds because getListData
				// adds one group per device in list order. childPosition likewise indexes
				// m_channelInfoArray in the order the channels were added.
				if(groupPosition >= 0)
				{
					long lDeviceID = mGlobalInfo.m_devInfoList.get(groupPosition).lDeviceID;
					mDevName = mGlobalInfo.m_devInfoList.get(groupPosition).chDeviceName;
					
					int iChannelNo= mGlobalInfo.m_devInfoList.get(groupPosition).m_channelInfoArray[childPosition].nChannelNo;
					mChannelName = mGlobalInfo.m_devInfoList.get(groupPosition).m_channelInfoArray[childPosition].chChannelName;
					
					mDeviceID = lDeviceID;
					mChannelNo = iChannelNo;					
					
					// Three leading spaces, and a trailing newline on the channel label; these
					// texts are exactly what Back later saves.
					mChannelSelectBtn.setText("   " + mChannelName + "\n");
					mDeviceNameTxt.setText("   " + mDevName);
   
					// A pick returns to the settings panel, so the flag goes back to true for Back
					// handling.
					mSetParamView.showPrevious();
					
					mFirstViewMark = true;				
				}
				// Returning false leaves the click to the list's default handling.
				return false;	
			}
		});

		// Search for recordings
		mSearchFileBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View view)
			{
				// An empty channel button label means no channel has been chosen yet.
				if(mChannelSelectBtn.getText().length() == 0)
				{
					mToast.show(getResources().getString(R.string.PB_ChannelSelect), 2000);
				
				}
				else if(mBeginTime.compare(mEndTime) >= 0)
				{
					// Reached when Time.compare reports that begin is not before end.
					mToast.show(getResources().getString(R.string.PB_TimeLimit), 2000);
				}
				else 
				{
					// Check the allowed time span.
					boolean boolRet = mBeginTime.compare(mEndTime, 30);
					// Reached when Time.compare(mEndTime, 30) returns false; the span rule it
					// applies lives in Time.
					if(boolRet == false)
					{
						mToast.show(getResources().getString(R.string.PB_TimeLength), 2000);
					}
					else 
					{
						// The Bundle carries the selected device and channel and both Time objects
						// to the file list screen.
						Bundle tempB = new Bundle();
						
						tempB.putLong("DeviceID", mDeviceID);
						tempB.putInt("ChannelNo", mChannelNo);					
						tempB.putString("DeviceName", mDevName);
						tempB.putString("ChannelName", mChannelName);
						
						tempB.putParcelable("BeginTime", mBeginTime);
						tempB.putParcelable("EndTime", mEndTime);
				
						Intent tempI = new Intent();     
						tempI.putExtras(tempB);                  
						tempI.setClass(PlaybackManagerActivity.this, PlaybackFileListActivity.class);   
						startActivity(tempI);               
					}					
				}
			}
		});
	}
	

	// Date set listener
	private class DateSetListener implements DatePickerDialog.OnDateSetListener
	{
		/**
		 * Set by the constructor to TIME_BEGIN_TYPE or TIME_END_TYPE, which chooses the fields
		 * this listener writes.
		 */
		private int mDateType = -1;
		
		// set type.
		DateSetListener(int type)
		{
			mDateType = type;
		}
		
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// Both copies are updated: the ints would seed a newly built dialog, and the Time
			// object drives onPrepareDialog and the search.
			if (TIME_BEGIN_TYPE == mDateType)
			{
				mBYear = year;
				mBMonth = monthOfYear;
				mBDay = dayOfMonth;
				
				mBeginTime.setYear(year);
				mBeginTime.setMonth(monthOfYear);
				mBeginTime.setDay(dayOfMonth);
			}

			if (TIME_END_TYPE == mDateType)
			{
				mEYear = year;
				mEMonth = monthOfYear;
				mEDay = dayOfMonth;
				
				mEndTime.setYear(year);
				mEndTime.setMonth(monthOfYear);
				mEndTime.setDay(dayOfMonth);
			}
			
			updateDate(year, monthOfYear, dayOfMonth, mDateType);
		}
	}

	// Time set listener
	private class TimeSetListener implements TimePickerDialog.OnTimeSetListener
	{
		/**
		 * Set by the constructor to TIME_BEGIN_TYPE or TIME_END_TYPE, which chooses the fields
		 * this listener writes.
		 */
		int mTimeType = -1;

		// set type.
		TimeSetListener(int type)
		{
			mTimeType  = type;
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			// Both copies are updated, for the same reason as in DateSetListener.
			if (TIME_BEGIN_TYPE == mTimeType)
			{
				mBHour = hourOfDay;
				mBMinute = minute;
				
				mBeginTime.setHour(hourOfDay);
				mBeginTime.setMinute(minute);
			}

			if (TIME_END_TYPE == mTimeType)
			{
				mEHour = hourOfDay;
				mEMinute = minute;
				
				mEndTime.setHour(hourOfDay);
				mEndTime.setMinute(minute);
			}
			
			updateTime(hourOfDay, minute, mTimeType);
		}
	}

	// change view.
	private void changeView(View view)
	{
		// Remove the next view
		mSetParamView.removeView(mSetParamView.getNextView());
		// Add the second view
		mSetParamView.addView(view);
		// show second view
		mSetParamView.showNext();

		mFirstViewMark = false;
	}

	/**
	 * Expects the TabHost's first child to be a LinearLayout whose first child is the TabWidget;
	 * these casts sit outside the try. Reflection then replaces the private strip drawables under
	 * the tabs with playback_line_bg.
	 */
	public void setupTabs(TabHost mTabHost)
	{
		// Change the layout directly.
		LinearLayout ll = (LinearLayout)mTabHost.getChildAt(0);

		// Change the TabWidget directly.
		TabWidget tw = (TabWidget)ll.getChildAt(0);

		try
		{
			Field mBottomLeftStrip = tw.getClass()
				.getDeclaredField("mBottomLeftStrip");
			Field mBottomRightStrip = tw.getClass()
				.getDeclaredField("mBottomRightStrip");

			if (!mBottomLeftStrip.isAccessible())
			{
				mBottomLeftStrip.setAccessible(true);
			}
			if (!mBottomRightStrip.isAccessible())
			{
				mBottomRightStrip.setAccessible(true);
			}

			mBottomLeftStrip.set(tw, this.getResources().getDrawable(R.drawable.playback_line_bg));
			mBottomRightStrip.set(tw, this.getResources().getDrawable(R.drawable.playback_line_bg));
		}
		catch(NoSuchFieldException e)
		{
			// When the strip fields do not exist, this tries the private setStripEnabled(false) to
			// hide the strips instead; failures are only printed.
			try
			{
				Method stripEnabled = tw.getClass()
					.getDeclaredMethod("setStripEnabled", boolean.class);
				stripEnabled.invoke(tw, false);
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// get global object
	private boolean getGlobalObject()
	{
        // The application object must be a GlobalObjectApp, or this cast throws.
        GlobalObjectApp globalobject = (GlobalObjectApp)getApplicationContext();
        
        mDbEngine = globalobject.getDbEngine();
        mGlobalInfo = globalobject.getHKGlobalInfo();
        mNetSDKEngine = globalobject.getNetSDKEngine();
        mToast = globalobject.getMyToast();
        
        if (mDbEngine == null || mGlobalInfo == null || mNetSDKEngine == null || mToast == null)
        {
        	return false;
        }
        else 
        {
			return true;
		}	
	}

	private boolean getListData()
	{
		boolean bRet = false;
		
		// Returns false when the device list or SDK engine is missing. An empty device list shows
		// a toast but still counts as success with no groups.
		if (mGlobalInfo == null || mGlobalInfo.m_devInfoList == null)
		{
			bRet = false;
		}
		else if (mNetSDKEngine == null)
		{
			bRet = false;
		}
		else
		{
			// Get the size of the mDevInfoList list after login
			int iDevNum = mGlobalInfo.m_devInfoList.size();
			if (iDevNum == 0)
			{
				mToast.show(getString(R.string.devicelist_null), 2000);
				
				bRet = true;
			}
			else 
			{
				// get device list data
				for (int i = 0; i < iDevNum; i++)
				{
					// Number of stored channel entries for this device, bounding the loops below
					// over m_channelInfoArray.
					mDevChanCount = mGlobalInfo.m_devInfoList.get(i).nChannelNum;
					
					// get device name
					String sDeviceName = mGlobalInfo.m_devInfoList.get(i).chDeviceName;
					// set device image and name
					ItemInfo deviceItem = new ItemInfo(sDeviceName, R.drawable.device, -1);
					// get device id
					long lDeviceID = mGlobalInfo.m_devInfoList.get(i).lDeviceID;
					
					// create child list
					List<ItemInfo> oChannelList = new ArrayList<ItemInfo>();
					
					// Not logged in: every stored channel is listed with the online icon, and no
					// SDK usage flags are touched.
					if(false == isDeviceLogin(lDeviceID))	// The device is not login
					{
						Log.e(TAG, "No Login!lDeviceID:" + lDeviceID);
						
						for (int j = 0; j < mDevChanCount; j++)
						{
							// set channel image and name
							String sChannelName = mGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].chChannelName;
							
							int iChanNo = mGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].nChannelNo;
							ItemInfo chanItem = new ItemInfo(sChannelName, R.drawable.channel, iChanNo);
							
							oChannelList.add(chanItem);
						}
					}
					else 	// The device is login
					{
						// Logged in, with stored channels no more than the analog count: all are
						// listed online and flagged 0 in m_iChannelUsedFlag.
						if(mDevChanCount <= mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum)
						{
							Log.e(TAG, "mDevChanCount <= iChanNum!lDeviceID:" + lDeviceID);
						
							for (int j = 0; j < mDevChanCount; j++)
							{
								// get channel image and name
								String sChannelName = mGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].chChannelName;
								
								int iChanNo = mGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].nChannelNo;
								ItemInfo chanItem = new ItemInfo(sChannelName, R.drawable.channel, iChanNo);
								
								mNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 0;
								
								oChannelList.add(chanItem);
							}
						}
						else if(mDevChanCount > mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum 
								&& mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum == 0)		// Analog channel
						{
							// More stored channels than analog ones and no IP channels. Indices
							// below byChanNum are online with flag 0, the rest offline with flag
							// 1. For example, 8 stored and 4 analog gives channels 0 to 3 online
							// and 4 to 7 offline.
							Log.e(TAG, "mDevChanCount > iChanNum && iIPChanNum == 0!lDeviceID:" + lDeviceID);

							int j = 0;
							for (j = 0; j < mDevChanCount; j++)		
							{
								// get channel image and name
								String sChannelName = mGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].chChannelName;
								
								int iChanNo = mGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].nChannelNo;
								ItemInfo chanItem = null;
								
								if(j < mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum)
								{
									chanItem = new ItemInfo(sChannelName, R.drawable.channel, iChanNo);
									// Mark analog channel usage, 0 - read, 1 - no read
									mNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 0;
								}
								else
								{
									chanItem = new ItemInfo(sChannelName, R.drawable.channel_offline, iChanNo);
									// 1 - no read
									mNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 1;
								}
								
								oChannelList.add(chanItem);
							}
						}
						else if(mDevChanCount > mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum
								&& mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum > 0)		// Analog and digital channels			
						{
							// Mixed device. Analog slots come first, online only when
							// byAnalogChanEnable is 1; the remaining slots are treated as IP
							// channels. For example, 4 analog, 2 IP and 8 stored entries check
							// entries 4 and 5 against the IP config, and entries 6 and 7 are
							// always offline.
							Log.e(TAG, "mDevChanCount > iChanNum && iIPChanNum > 0!lDeviceID:" + lDeviceID);

							int iChanNum = mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byChanNum;
							int iIPChanNum = mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum;

							int j = 0;
							for (j = 0; j < iChanNum; j++)		// Analog channels
							{
								// get channel image and name
								String sChannelName = mGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].chChannelName;
								int iChanNo = mGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[j].nChannelNo;

								ItemInfo chanItem = null;
								
								// Mark analog channel, 0 - read, 1 - no read
								if(mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg != null 
										&& 1 == mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg.byAnalogChanEnable[j])
								{
									chanItem = new ItemInfo(sChannelName, R.drawable.channel, iChanNo);
									mNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 0;
								}
								else
								{
									chanItem = new ItemInfo(sChannelName, R.drawable.channel_offline, iChanNo);
									mNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[j] = 1;
								}
								oChannelList.add(chanItem);
							}		
							
							// k counts IP slots after the analog ones, so entry and flag index are
							// iChanNum + k.
							for (int k = 0; k < (mDevChanCount - iChanNum); k++)
							{
								// get channel image and name
								String sChannelName = mGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[k + iChanNum].chChannelName;
								int iChanNo = mGlobalInfo.m_devInfoList.get(i).m_channelInfoArray[k + iChanNum].nChannelNo;

								ItemInfo chanItem = null;
								
								// Online only when k is within the IP channel count, an IP config
								// exists and its byEnable for slot k is 1; otherwise flagged 1.
								if( k < iIPChanNum 
										&& mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg != null 
										&& 1 == mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrIPParCfg.struIPChanInfo[k].byEnable
										&& k < mNetSDKEngine.getLogedDevInfo(lDeviceID).m_oNetDvrDevInfoV30.byIPChanNum)		// Mark digital channels, 0 - read, 1 - no read
								{
									chanItem = new ItemInfo(sChannelName, R.drawable.channel, iChanNo);
									mNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[(iChanNum + k)] = 0;
								}
								else
								{
									chanItem = new ItemInfo(sChannelName, R.drawable.channel_offline, iChanNo);
									mNetSDKEngine.getLogedDevInfo(lDeviceID).m_iChannelUsedFlag[(iChanNum + k)] = 1;
								}
								    
								oChannelList.add(chanItem);
							}
						}
					}

					// One group per device, in m_devInfoList order, which onChildClick relies on.
					GroupInfo itemGroup = new GroupInfo(deviceItem, oChannelList);
					
					if (itemGroup != null)
					{
						mGroupInfoList.add(itemGroup);
					}
				}
				
				bRet = true;		
			}
		}

		return bRet;
	}
	
	// Set the channel list adapter.
	private boolean setAdapter()
	{
		boolean bRet = false;

		// The adapter gets the group list filled by getListData; failure is only logged.
		mListAdapter = new ChannelAdapter(this, mGroupInfoList);
		if (mListAdapter != null && mDevChannelView != null)
		{
			mDevChannelView.setAdapter(mListAdapter);

			bRet = true;
		}
		else
		{
			Log.e(TAG, "setAdapter() m_oListAtdapter or m_oDevChaExList is null!");	
		}

		return bRet;
	}

	// Determine whether the device has been login
	private boolean isDeviceLogin(long lDeviceID)
	{
		// Linear scan of logged-in devices by ID; a missing list counts as not logged in.
		if (mGlobalInfo == null || mGlobalInfo.m_logedDevInfoList == null)
		{
			return false;
		}

		boolean bLogin = false;
		for (int i = 0; i < mGlobalInfo.m_logedDevInfoList.size(); i++)
		{
			if (lDeviceID == mGlobalInfo.m_logedDevInfoList.get(i).lDeviceID)
			{
				bLogin = true;
				Log.i(TAG, "isDeviceLogin() This device has logined!");
				break;
			}
		}

		return bLogin;
	}
	
	// check the device is exist or not.
	private boolean isDeviceExist(String devName, int channelNo)
	{
		boolean bRet = false;
		
		// A negative channel number can never match.
		if (devName == null || channelNo < 0)
		{
		    return false;
		}

		if (mGlobalInfo == null) 
		{
			return false;
		}
		
		for (int i = 0; i < mGlobalInfo.m_devInfoList.size(); i++)
		{
			String dn = mGlobalInfo.m_devInfoList.get(i).chDeviceName;
			int cn = mGlobalInfo.m_devInfoList.get(i).nChannelNum;
			
			// Needs cn > channelNo, so a device with nChannelNum 4 accepts saved channel numbers 0
			// to 3. The first name match with enough channels ends the search.
			if ( (dn != null) && (dn.equals(devName)) && (cn > channelNo) )
			{
				bRet = true;
				break;
			}
		}

		return bRet;
	}

}
