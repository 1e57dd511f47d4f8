/*
 * Shows the group entries (channel and device name pairs) held in a shared global list, lets the
 * user delete an entry after confirming, and opens another screen to add one. On create it gets
 * the shared database engine, global info and toast from the application, registers itself in the
 * global info, builds one row map per entry and binds the inner adapter to the list view. A row's
 * delete button records that row's channel and device names and opens a confirmation dialog. On
 * confirm, deleteItem finds the pair, deletes it from the database and the global list, and the
 * row list drops the same index. A result code of 1 from a launched activity rebuilds the rows
 * from the global list.
 */
package com.Ixmetia.i7_MVS.MyGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.GroupItemInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListActivity extends Activity
{
	/**
	 * Id of the only options menu item; onOptionsItemSelected switches on it.
	 */
	private static final int MENU_ADD = Menu.FIRST+1;
	private DbEngine m_oDbEngine = null;
	private GlobalInfo m_oGlobalInfo = null;
	private GroupItemInfo m_oGroupItemInfo = null;
	/**
	 * Together with m_iChannelNo, set by deleteItem from the matched entry and passed to the
	 * database delete; the values stay from one deletion to the next.
	 */
	private long m_lDeviceID = 0;
	private int m_iChannelNo = -1;
	/**
	 * Refreshed by getData from the global list size each time the rows are rebuilt.
	 */
	private int m_iGroupItemCount = -1;
	/**
	 * Id passed to showDialog from the row button and checked in onCreateDialog.
	 */
	private final int DIALOG_DELETE = 1;
    private ListView m_oListView = null;
    /**
     * These four keys name the fields of each row map; getView reads them back by the same keys.
     */
    private final String CHANNELIMG = "channelimg";
    private final String CHANNELNAME = "channelname";
    private final String DEVICENAME = "devicename";
    private final String DELETIMG = "deletimg";
    private final String TAG = "GroupListActivity";
    /**
     * One map per group entry, in the same order as m_groupItemInfoList, so index i in both lists
     * refers to the same entry; the delete dialog relies on this.
     */
    private List<Map<String, Object>> m_oDataList = null;
    private MyAdapter m_adapter = null;
    /**
     * Index of the entry deleteItem last matched, used by the dialog to drop the matching row.
     */
    private int m_iPosition = -1;
    /**
     * Set by the row delete button from the texts shown in that row; deleteItem matches them
     * against the global list.
     */
    private String m_sChanName = null;
    private String m_sDevName = null;
    private MyToast m_oToast = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);// call the parent class method
        setContentView(R.layout.grouplistbg);
        setTitle(getString(R.string.mygroup_title));
        // On failure the activity finishes without finding the list view or creating the adapter,
        // so those fields stay null.
        if (!initActivity())
        {
        	Log.e(TAG, "initActivity is failed!");
        	finish();
        }
        else
        {
    	    findView();//get the widget
    	    getListData();//Initialize the list data.
    	    setAdapter();//loaded the adapter
        }
	}//onCreate
	//////////////////////////////////////////////////////////////////////////////////////////////////	
	@Override
	protected void onStart() 
	{
		super.onStart();
	    // Records this activity as the current sub activity in the shared global info.
	    m_oGlobalInfo.mCurrentSubActivity = this;// save the current activity		
	}//onStart
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The toast object is shared by the application, so any message still showing is hidden
		// when this screen goes away.
		if (m_oToast.isShowing())
		{
			m_oToast.hide();
		}
		// Clears the reference published in initActivity.
		m_oGlobalInfo.m_oGroupListActivity = null;
	}//onDestroy
	//////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Function:get the global object.
     * Return:true if success.false if failed.
     */
	private boolean getGlobalObject()
	{
		// The cast holds only when the application class is GlobalObjectApp; otherwise it throws
		// ClassCastException.
		GlobalObjectApp globalobject = (GlobalObjectApp)getApplicationContext();//get GlobalObjectApp object
		m_oDbEngine             = globalobject.getDbEngine();//get "HKDb"
		m_oGlobalInfo      = globalobject.getHKGlobalInfo();//get "HKGlobalInfo"
		m_oToast = globalobject.getMyToast();
		// All three shared objects must be present for the activity to start.
		if ((null != m_oDbEngine) && (null != m_oGlobalInfo) && (null != m_oToast) )//if succeed
		{
			m_oGroupItemInfo = new GroupItemInfo();
			if (null != m_oGroupItemInfo)
			{
			    return true;
			}
			return false;
		}
		return false;
	}//getGlobalObject
	//////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Function:initialize the Activity.
     * Return:true if success. false if failed.
     */
	private boolean initActivity()
	{
		if (!getGlobalObject())
		{
			Log.e(TAG, "getGlobalObject is failed!");
			return false;
		}
		// Publishes this activity in the global info; onDestroy clears it again.
		m_oGlobalInfo.m_oGroupListActivity = this;
		return true;
	}//initActivity
	//////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Function:find the GUI control.
     */
	private void findView()
	{
        m_oListView = (ListView)findViewById(R.id.channel_favorite_List);//find the listview		
	}//findView
	//////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Function:get the listview list data.
     * Return: List<Map<String, Object>>.
     */	
    private List<Map<String, Object>> getData()
    {
    	
    	List<Map<String, Object>> grouplist = new ArrayList<Map<String, Object>>();
    	Map<String,Object> itemMap = null;
    	
    	m_iGroupItemCount = m_oGlobalInfo.m_groupItemInfoList.size();//get the group items size
    	// With no entries, a toast shows for 1000 ms and an empty list is returned, so the adapter
    	// reports zero rows.
    	if (0 >= m_iGroupItemCount)
    	{//the group list is empty
    	    m_oToast.show(getString(R.string.grouplist_null), 1000);
    	}//the group list is empty
    	else
    	{//build one map per group item
            // For example, three entries give three maps at indices 0 to 2, matching the global
            // list indices.
            for (int i = 0; i < m_iGroupItemCount; i++)
            {
            	itemMap = new HashMap<String, Object>();
                // Drawable ids are stored as boxed Integers; getView casts them back before use.
                itemMap.put(CHANNELIMG, R.drawable.channel);
                itemMap.put(CHANNELNAME, m_oGlobalInfo.m_groupItemInfoList.get(i).sChannelName);
                itemMap.put(DEVICENAME, m_oGlobalInfo.m_groupItemInfoList.get(i).sDeviceName);
                itemMap.put(DELETIMG, R.drawable.mygroup_delete_btn);      
                grouplist.add(itemMap);
            }
    	}//build one map per group item
        return grouplist;
    }//getData
	//////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Function:Initialization menu.
     * Return:true.
     */    
	public boolean onCreateOptionsMenu(Menu menu)//create menu
	{
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_ADD, 0, R.string.menu_add).setIcon(android.R.drawable.ic_menu_add).setAlphabeticShortcut('M');
		return true;		 
	}//onCreateOptionsMenu
	//////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Function:menu item select and activate the adding GroupList Activity.
     */   
	public boolean onOptionsItemSelected(MenuItem item)//menu item select
	{
		Intent intent = new Intent();
		switch (item.getItemId())
		{
		case MENU_ADD:
		{
			// Entries are capped at 32: at 32 or more a toast shows and the screen stays open
			// instead of launching the add screen.
			if (m_oGlobalInfo.m_groupItemInfoList.size() >= 32)
			{
				Log.i(TAG, "GroupNum is >= 32");
				m_oToast.show(getString(R.string.groupnum_beyond32), 2000);
				break;
			}
			intent.setClass(GroupListActivity.this, DevChanListActivity.class);
			startActivity(intent);//start activity
			// The shared toast is hidden before this activity finishes, so it does not stay over
			// the next screen.
			if (m_oToast.isShowing())
			{
				m_oToast.hide();
			}
			finish();
			break;			
		}	
		default:
			break;
		}	
		// Returns true for every item id, including unknown ones.
		return true;		
	}//onOptionsItemSelected
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Function:get the source data of listview.
	 */
    private void getListData()
    {
        // Replaces the field with a new list; the adapter reads the field on each call, so
        // notifyDataSetChanged shows the new rows.
        m_oDataList = getData();
        if (m_oDataList == null)
        {
        	Log.e(TAG, "m_oDataList is null!");
        	m_oToast.show(getString(R.string.new_null), 2000);
        }        
    }//getListData
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Create the adapter and attach it to the listview.
	 */    
    private void setAdapter()
    {
    	// The adapter holds no copy of the data; it reads m_oDataList through the enclosing
    	// activity.
    	m_adapter = new MyAdapter(GroupListActivity.this);//new MyAdapter
    	if (m_adapter != null)
    	{
            m_oListView.setAdapter(m_adapter);///add the adapter			
    	}
    }//setAdapter
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * re-initialize the global object and refresh the list when result code 1 comes back
     */  	
	protected void  onActivityResult(int requestCode,int resultCode, Intent data)
	{
		
		// Only result code 1 triggers a refresh, and the request code is ignored; the shared
		// objects are fetched again before the rows are rebuilt.
		if (1 == resultCode)
		{//update the list data.
			if (!getGlobalObject())
			{
				Log.e(TAG, "getGlobalObject is failed!");
				m_oToast.show(getString(R.string.getGlobalObject_failed), 2000);
			}
			else
			{
		        getListData();//get the Listview
		        // Relies on m_adapter having been set in onCreate.
		        m_adapter.notifyDataSetChanged();//updata the listview 			
			}
		}//update the list data.
	}//onActivityResultr
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * create the dialog box.
	 */		
	protected Dialog onCreateDialog(int id) 
	{  
		// With managed dialogs, onCreateDialog runs only the first time an id is shown, so
		// buildDialog runs once and later calls reuse the same dialog.
		return (id == DIALOG_DELETE) ? buildDialog(this) : null;
	}//protected Dialog onCreateDialog
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
    /**
     * create the dialog box.
     */		    
    private Dialog buildDialog(Context context) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle(R.string.deletgroup_ok);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{		
				// deleteItem updates the database and the global list and sets m_iPosition before
				// this branch reads it.
				if (!deleteItem())
				{
					Log.e(TAG, "deletAItemInHKDecAndDB is failed");
				}
				else if (m_iPosition >= 0)
				{					
                    // Removing the same index from the row list keeps it aligned with
                    // m_groupItemInfoList. This depends on deleteItem having removed entry
                    // m_iPosition there.
                    m_oDataList.remove(m_iPosition);//delete the item
					m_adapter.notifyDataSetChanged();					
				}
				else
				{
					Log.e(TAG, "m_iPosition is < 0!");
				}
            }
		});	
		// Cancel changes nothing; the captured names stay until the next delete button click.
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			}
        });	
        return builder.create();
	}//protected Dialog buildDialog(Context context)
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////   
    /**
     * delet a item
     */    
	private boolean deleteItem()
	{
		// Matches by the channel and device name texts shown in the row, and the first equal pair
		// wins. With no match, m_lDeviceID, m_iChannelNo and m_iPosition keep their previous
		// values (0, -1 and -1 at first).
		for (int i = 0; i < m_oGlobalInfo.m_groupItemInfoList.size(); i++)
		{
			// For example, with entries ("Cam1","DVR-A") and ("Cam1","DVR-B"), clicking the second
			// row's button matches index 1; if two entries share both names, the first one wins.
			if ((m_sChanName.equals(m_oGlobalInfo.m_groupItemInfoList.get(i).sChannelName)) && (m_sDevName.equals(m_oGlobalInfo.m_groupItemInfoList.get(i).sDeviceName)))
			{
				m_lDeviceID = m_oGlobalInfo.m_groupItemInfoList.get(i).lDeviceID;
				m_iChannelNo = m_oGlobalInfo.m_groupItemInfoList.get(i).iChannelNo;
				m_iPosition = i;
				break;
			}
		}
		// The database row is chosen by device id and channel number, not by the names.
		if (m_oDbEngine.DeleteAGroupItem(m_lDeviceID, m_iChannelNo))//delet the item data from DB.
		{
			// Removes the first entry with the same device id and channel number; with an empty
			// list the loop does not run and the method returns true.
			for (int i = 0; i < m_oGlobalInfo.m_groupItemInfoList.size(); i++)
			{
				if ((m_lDeviceID == m_oGlobalInfo.m_groupItemInfoList.get(i).lDeviceID) && (m_iChannelNo == m_oGlobalInfo.m_groupItemInfoList.get(i).iChannelNo))
				{
			        m_oGlobalInfo.m_groupItemInfoList.remove(i);//delet the item list data. 
			        Log.i(TAG,"m_groupItemInfoList.remove(i) i:" + i);
			        break;
				}
				else if (i == (m_oGlobalInfo.m_groupItemInfoList.size() - 1))
				{
					Log.e(TAG,"There is no the selected item in the m_groupItemInfoList!");
					m_oToast.show(getString(R.string.deletgroup_failed), 2000);
					return false;
				}
			}
			return true;
		}//delet the item data from DB.
		else//failed perform delet data from DB.
		{
			// The engine's error number is appended to the log line.
			Log.e(TAG, "DeleteAGroupItem is failed from DB!" + "ErrNum:" + m_oDbEngine.GetErrorNum());
			m_oToast.show(getString(R.string.deletgroup_failed), 2000);
			return false;
		}		
	}//private boolean deleteItem()
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////      
    public class MyAdapter extends BaseAdapter 
    {
    	/**
    	 * The three lists below grow by one entry each time a row view is inflated and never
    	 * shrink, so index i in all three refers to the same row view, not to a data position.
    	 */
    	private LayoutInflater mInflater = null;
    	private View m_curView = null;
    	public ArrayList<TextView> m_channamearray = null;
    	public ArrayList<TextView> m_devnamearray = null;
        public ArrayList<Button> m_viewarray = null;
    	
        public MyAdapter(Context context) 
        {
            mInflater = LayoutInflater.from(context);
            m_curView = new View(context);
            m_viewarray = new ArrayList<Button>();
            m_channamearray = new ArrayList<TextView>();
            m_devnamearray = new ArrayList<TextView>();  
            if ((null == m_curView) || (null == m_viewarray) || (null == m_channamearray) || (null == m_devnamearray))
            {
                Log.e(TAG, "m_curView or m_channamearray or m_devnamearray or m_viewarray new is null");
                m_oToast.show(getString(R.string.new_null), 2000);
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////////////  	    
        public int getCount() 
        {
            // Gives zero rows while the data list is null.
            return (m_oDataList == null) ? 0 : m_oDataList.size();
        }
        //////////////////////////////////////////////////////////////////////////////////////////////////////    
        public Object getItem(int position) 
        {
            // No item object is returned; rows read their data from m_oDataList by position.
            return null;
        }
        //////////////////////////////////////////////////////////////////////////////////////////////////////    
        public long getItemId(int position) 
        {
            // The row position serves as the item id.
            return position;
        }
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	ViewHolder holder = null;
        	// A new view is inflated only when none is recycled; its holder is kept in the view's
        	// tag so later binds skip the child lookups.
        	if (convertView == null) 
            {
                holder = new ViewHolder();  
                convertView = mInflater.inflate(R.layout.mygrouplistitem, null);
                holder.m_img = (ImageView)convertView.findViewById(R.id.img_Channel);
                holder.m_chanNameTex = (TextView)convertView.findViewById(R.id.tex_ChanName);
                holder.m_devNameTex = (TextView)convertView.findViewById(R.id.tex_DevName);
                holder.m_deleteBtn = (Button)convertView.findViewById(R.id.imgb_Delete);
                convertView.setTag(holder);
                // These additions let the click handler map a pressed button back to the text
                // views of the same row.
                m_channamearray.add(holder.m_chanNameTex);
                m_devnamearray.add(holder.m_devNameTex);
                m_viewarray.add(holder.m_deleteBtn);
            } 
            else 
            {
                holder = (ViewHolder)convertView.getTag();
            }
            // Every field is set on each call because a recycled view may have shown another
            // position before.
            holder.m_img.setBackgroundResource((Integer)m_oDataList.get(position).get(CHANNELIMG));
            holder.m_chanNameTex.setText((String)m_oDataList.get(position).get(CHANNELNAME));
            holder.m_devNameTex.setText((String)m_oDataList.get(position).get(DEVICENAME));
            // A new listener replaces the previous one on each bind.
            holder.m_deleteBtn.setOnClickListener(new View.OnClickListener()
            {            	
				@Override
				public void onClick(View v)
				{
	                // Searches linearly for the pressed button and reads the names currently shown
	                // in that row, that is, the position last bound to that view.
	                int iViewNum = m_viewarray.size();
	                Log.i(TAG, "iViewNum:" + iViewNum);
	                for (int i = 0; i < iViewNum; i++)
	                {
	                	if (v == m_viewarray.get(i))
	                	{//find the delet button for the item
	                		m_sChanName = m_channamearray.get(i).getText().toString();
	                		m_sDevName = m_devnamearray.get(i).getText().toString();
	                		Log.i(TAG, "m_sChanName:" + m_sChanName);
	                		break;
	                	}//find the delet button for the item
	                }	
	                // The dialog opens even if no button matched; the names then keep their
	                // previous values.
	                showDialog(DIALOG_DELETE);					
				}            	
            });
            return convertView;
        }
         
    }//public class MyAdapter extends BaseAdapter 
    //////////////////////////////////////////////////////////////////////////////////////////////////////    
    public final class ViewHolder 
    {
        public ImageView m_img = null;
        public TextView m_chanNameTex = null;
        public TextView m_devNameTex = null;
        public Button m_deleteBtn = null;
    }//public final class ViewHolder     
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    
}
