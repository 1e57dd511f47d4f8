/*
 * Lists the recorded files that a remote video device holds for one channel within a time range,
 * and opens a preview screen for the file the user taps. onCreate reads the device, channel, names
 * and time range from the launching intent, then starts a worker thread. The thread logs into the
 * device if needed, converts the channel index to the device's channel number and runs the file
 * search, posting each found file or final status as a Message to PlayBackHandler. The handler is
 * created during onCreate on the main thread, so it updates the toast, progress spinner and
 * adapter there. Entries are kept sorted with the newest start time first.
 */
package com.Ixmetia.i7_MVS.Playback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;
import com.Ixmetia.i7_MVS.iVMSInfo.HKLogedDevInfo;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;

import java.util.ArrayList;

public class PlaybackFileListActivity extends IVMSActivity {
    
    /**
     * Message codes posted from the worker thread to PlayBackHandler; each value is distinct so
     * handleMessage can switch on it.
     */
    private final int       SEARCH_FILE_FAILED = 0;
    private final int       SEARCH_FILE_SUCCESS = 1;
    private final int       SEARCH_FILE_NOFILE = 2;
    private final int       SEARCH_FILE_NOMOREFILE = 3;
    private final int       SEARCH_FILE_ISFINDING = 4;
    private final int       SEARCH_FILE_EXCEPTION = 5;
    private final int       LOGIN_DEVICE_FAILED = 6;
    private final int       DEVICE_CHANNEL_UNUSED = 7;
           
    
    /**
     * Created in initActivity, which runs during onCreate, so it is bound to the main thread's
     * looper and every handleMessage call runs on the UI thread.
     */
    private PlayBackHandler         mHandler = null;
    
    private ListView                mRemoteFileList = null;
    private RemoteFileAdapter       mRemoteFileAdapter = null;
    
    private long                    mDevID = 0;
    /**
     * Starts as the channel index from the intent; the worker thread overwrites it with the device
     * channel number before the search begins. Items appear only after that, so the preview screen
     * always receives the converted number.
     */
    private int                     mChanNo = 0;
    private String                  mDevName = "";
    private String                  mChanName = "";
    /**
     * Search range passed to findFile; both come from the launching intent's "BeginTime" and
     * "EndTime" extras.
     */
    private Time                    mBeginTime = null;
    private Time                    mEndTime = null;
    
    private GlobalInfo              mGlobalInfo = null; 
    private NetSDKEngine            mNetSDKEngine = null;
    
    private MyToast                 mToast = null;
    
    private String                  TAG = "PlaybackFileListActivity";
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Window features must be requested before super.onCreate and setContentView, otherwise
        // the indeterminate progress spinner cannot be shown later.
        requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
        super.onCreate( savedInstanceState );
        
        setContentView( R.layout.playback_remotefile_list );
        setTitle( R.string.PB_RemoteRecordTitle );
                
        if( !getGlobalObject() ) {
            finish();
        }
        
        initActivity();
        findView();
        initView();
        setListeners();
        
        // The spinner is turned off only by PlayBackHandler when the search ends, fails or the
        // login or channel lookup fails.
        try {
            setProgressBarIndeterminateVisibility( true );
            new Thread( null, new GetFileInfoThread(), "GetFileInfoThread" ).start();
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
    private void initActivity() {
        mHandler = new PlayBackHandler();
        getActivityData();
        getGlobalObject();
    }
    
    private boolean getGlobalObject() {
        GlobalObjectApp globalobject = ( GlobalObjectApp ) getApplicationContext();
        mGlobalInfo = globalobject.getHKGlobalInfo();
        mNetSDKEngine = globalobject.getNetSDKEngine();
        mToast = globalobject.getMyToast();
        
        return mGlobalInfo != null && mNetSDKEngine != null && mToast != null;
    }
    
    private void findView() {
        mRemoteFileList   = ( ListView ) findViewById( R.id.remotefilelist );
    }
    
    private void initView() {
        // Starts empty; the adapter holds this same list and grows it one search result at a time.
        SortedArrayList<RemoteFileInfo>    mRemoteFileInfo   = new SortedArrayList<RemoteFileInfo>();
        
        mRemoteFileAdapter  = new RemoteFileAdapter( this, R.layout.playback_remotefile_item, mRemoteFileInfo );
        mRemoteFileList.setAdapter( mRemoteFileAdapter );
    }
    
    private void setListeners() {
        
        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                Intent  tempI = new Intent();
                Bundle  tempB = new Bundle();
                
                tempB.putLong( "DeviceID", mDevID );
                tempB.putInt( "ChannelNo", mChanNo );
                tempB.putString( "DeviceName", mDevName );
                tempB.putString( "ChannelName", mChanName );
                // getItemData is used here because the adapter's getItem always returns null.
                tempB.putString( "FileName", mRemoteFileAdapter.getItemData( position ).fileName );
                tempB.putString( "aliasFileName", mRemoteFileAdapter.getItemData( position ).aliasFileName );
                tempB.putParcelable( "BeginTime", mRemoteFileAdapter.getItemData( position ).beginTime );
                tempB.putParcelable( "EndTime", mRemoteFileAdapter.getItemData( position ).endTime );
                
                tempI.putExtras( tempB );
                tempI.setClass( PlaybackFileListActivity.this, PlaybackPreviewActivity.class );
                startActivity( tempI );
            }
        };
        
        mRemoteFileList.setOnItemClickListener( itemListener );        
    }
    
    /**
     * Requires the launching intent to carry DeviceID, ChannelNo, DeviceName, ChannelName,
     * BeginTime and EndTime; the two times are read as the Time parcelable type.
     */
    private void getActivityData() {
        Bundle  tempB = getIntent().getExtras();
        mDevID = tempB.getLong( "DeviceID" );
        mChanNo = tempB.getInt( "ChannelNo" );
        mDevName = tempB.getString( "DeviceName" );
        mChanName = tempB.getString( "ChannelName" );
        mBeginTime = ( Time ) tempB.getParcelable( "BeginTime" );
        mEndTime = ( Time ) tempB.getParcelable( "EndTime" );
    }
    
    /**
     * Makes add abstract so each subclass must choose where a new element is inserted.
     */
    public abstract class PlayBackArrayList<T extends IEqual<T>> extends ArrayList<T> {
                 
        @Override
        public abstract boolean add( T t );
        
    }
    
    public class SortedArrayList<T extends IEqual<T>> extends PlayBackArrayList<T> {

        private static final long serialVersionUID = 1L;
        
        public SortedArrayList() {
            super();
        }
        
        /**
         * Binary search for the insertion point, keeping the list in compareTo order. A new
         * element that compares equal to an existing one is not added, and false is returned.
         * Example with start times [10:05, 10:00] (newest first) and t = 10:03: i=1 gives 10:00 vs
         * 10:03 = 1, so high=1; i=0 gives 10:05 vs 10:03 = -1, so low=1; t is inserted at index 1.
         */
        @Override
        public boolean add( T t ) {
            int     i = 0;
            int     low = 0;
            // high is exclusive, so an empty list skips the loop and inserts at index 0.
            int     high = size();
            int     compareResult = 0;
            
            while( low < high ) {
                i = ( low + high ) / 2;
                compareResult = get( i ).compareTo(  t );
                if( compareResult < 0 ) {
                    low = i + 1;
                }
                else {
                    if( compareResult > 0 ) {
                        high = i;
                    }
                    else {
                        return false;
                    }
                }
            }
            
            // Calls ArrayList's positional add(int, T), not this method, so there is no recursion.
            add( low, t );
            
            return true;
        }
    }
    
    private class RemoteFileInfo implements IEqual<RemoteFileInfo>{
        // 文件名称
        public String           fileName = "";
        // 文件的别名，用于显示
        public String           aliasFileName = "";
        // 文件所在设备名称
        public String           devName = "";
        // 文件所属通道名称
        public String           channelName = "";
        // 文件时间长度，只显示时分秒
        public String           fileTimeLength = "";
        // 文件开始时间
        public Time             beginTime = null;
        // 文件结束时间
        public Time             endTime = null;
        
        // 按开始时间倒序排列：较早的文件返回 1，较晚的返回 -1，相同返回 0
        @Override
        public int compareTo( RemoteFileInfo another ) {
            // Compares year, month, day, hour, minute and second in turn, and stops at the first
            // field that differs. Two files that start in the same second compare as 0, so
            // SortedArrayList keeps only the first of them.
            int     result = -1;
            
            if( beginTime.getYear() > another.beginTime.getYear() ) {
                result = -1;
            }
            else {
                if( beginTime.getYear() < another.beginTime.getYear() ) {
                    result = 1;
                }
                else {
                    if( beginTime.getMonth() > another.beginTime.getMonth() ) {
                        result = -1;
                    }
                    else {
                        if( beginTime.getMonth() < another.beginTime.getMonth() ) {
                            result = 1;
                        }
                        else {
                            if( beginTime.getDay() > another.beginTime.getDay() ) {
                                result = -1;
                            }
                            else {
                                if( beginTime.getDay() < another.beginTime.getDay() ) {
                                    result = 1;
                                }
                                else {
                                    if( beginTime.getHour() > another.beginTime.getHour() ) {
                                        result = -1;
                                    }
                                    else {
                                        if( beginTime.getHour() < another.beginTime.getHour() ) {
                                            result = 1;
                                        }
                                        else {
                                            if( beginTime.getMinute() > another.beginTime.getMinute() ) {
                                                result = -1;
                                            }
                                            else {
                                                if( beginTime.getMinute() < another.beginTime.getMinute() ) {
                                                    result = 1;
                                                }
                                                else {
                                                    if( beginTime.getSecond() > another.beginTime.getSecond() ) {
                                                        result = -1;
                                                    }
                                                    else {
                                                        if( beginTime.getSecond() < another.beginTime.getSecond() ) {
                                                            result = 1;
                                                        }
                                                        else {
                                                            result = 0;
                                                        }
                                                    }
                                                    
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            return result;
        }
    }
    
    /**
     * Marker interface: it adds nothing to Comparable and only bounds the element type of the
     * sorted lists.
     */
    public interface IEqual<T> extends Comparable<T>{}
    
    /**
     * Renders the sorted file list. Positions map straight to indexes of mData, so index 0 is the
     * newest file.
     */
    class RemoteFileAdapter extends BaseAdapter {
        
        private SortedArrayList<RemoteFileInfo>         mData = null;
        private Context                                 mContext = null;
        private LayoutInflater                          mInflater = null;
        private int                                     mResourceID = 0;
        
        RemoteFileAdapter( Context context, int resourceID, SortedArrayList<RemoteFileInfo> data ) {
            mContext = context;
            mInflater = LayoutInflater.from( mContext ); 
            mResourceID = resourceID; 
            mData = data;
        }
        
        /**
         * Null results are ignored. A duplicate start time is rejected by the list, but the view
         * is still refreshed.
         */
        public void add( RemoteFileInfo remoteFile ) {
            if( remoteFile != null ) {
                mData.add( remoteFile );
                notifyDataSetChanged();
            }
        }
        
        /**
         * Returns null for a position outside the list instead of throwing.
         */
        public RemoteFileInfo getItemData( int position ) {
            if( position < 0 || position >= mData.size() ) {
                return null;
            }
            return mData.get( position );
        }
    
        @Override
        public int getCount() {
            int     result = 0;
            
            if( mData != null ) {
                result = mData.size();
            }
            return result;
        }
    
        @Override
        public Object getItem( int position ) {
            return null;
        }
    
        @Override
        public long getItemId( int position ) {
            return 0;
        }
    
        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // Reuses convertView when the ListView recycles a row. The child views found on first
            // inflation are cached in a ViewHolder stored as the view's tag, so findViewById runs
            // only once per row view.
            ViewHolder holder = null;
            
            if( convertView == null ) {
                holder = new ViewHolder();
                convertView = mInflater.inflate( mResourceID, null );
                holder.mImageView = ( ImageView ) convertView.findViewById( R.id.remoteFileFrame );
                holder.mFileName = ( TextView ) convertView.findViewById( R.id.remoteFileName );
                holder.mFileTimeLength = ( TextView ) convertView.findViewById( R.id.remoteFileTimeLength );
                holder.mFileDevName = ( TextView ) convertView.findViewById( R.id.remoteFileDevName );
                holder.mFileChanName = ( TextView ) convertView.findViewById( R.id.remoteFileChanName );
                convertView.setTag( holder );
            }
            else {
                holder = ( ViewHolder ) convertView.getTag();
            }
            
            holder.mFileName.setText( mData.get( position ).aliasFileName );
            holder.mFileTimeLength.setText( mData.get( position ).fileTimeLength );
            holder.mFileDevName.setText( mData.get( position ).devName );
            holder.mFileChanName.setText( mData.get( position ).channelName );
            
            return convertView;
        }
        
        class ViewHolder {
            ImageView       mImageView = null;
            TextView        mFileName = null;
            TextView        mFileTimeLength = null;
            TextView        mFileDevName = null;
            TextView        mFileChanName = null;
        }
        
    }
    
    /**
     * Both overloads build a fresh Message; the worker thread calls them to hand results to the UI
     * thread through mHandler.
     */
    private void sendMessage( int tag ) {
        Message msg = new Message();
        msg.what = tag;
        mHandler.sendMessage( msg );
    }
    
    private void sendMessage( int tag, Bundle data ) {
        Message msg = new Message();
        msg.what = tag;
        msg.setData( data );
        mHandler.sendMessage( msg );
    }
    
    /**
     * Runs off the UI thread. It stops at the first failure: a failed login posts
     * LOGIN_DEVICE_FAILED, and a channel that cannot be mapped posts DEVICE_CHANNEL_UNUSED; in
     * both cases no search is made.
     */
    private class GetFileInfoThread implements Runnable {

        @Override
        public void run() {
            HKLogedDevInfo  devInfo = loginDev( mDevID );
            
            if( devInfo == null ) { // 登录设备失败
                sendMessage( LOGIN_DEVICE_FAILED );
            }
            else {
                mChanNo = getChannelNo( devInfo, mChanNo );
                if( -1 == mChanNo ) {
                    sendMessage( DEVICE_CHANNEL_UNUSED );
                }
                else {
                    getRemoteFileInfo( devInfo.iLoginID, mChanNo );
                }
            }
        }
    }
    
    /**
     * A findFile result of -1 means the search could not be opened, and SEARCH_FILE_FAILED is sent
     * to the handler.
     */
    private void getRemoteFileInfo( int loginId, int channelNo ) {
        int                     findState = 0;
        int                     findHandle = -1;
        NET_DVR_FINDDATA_V30    struFindData = null;
        
        findHandle = mNetSDKEngine.findFile( loginId, channelNo, mBeginTime, mEndTime );
        
        if( -1 == findHandle ) {
            Log.e( TAG, "getRemoteFileInfo() findFile failed!" );
            sendMessage( SEARCH_FILE_FAILED );
        }
        else {
            struFindData = new NET_DVR_FINDDATA_V30();
            // Polls the search until a terminal state sets findState to -1. NET_DVR_ISFINDING and
            // any unlisted state keep the loop going with no pause between calls.
            do {
                findState = mNetSDKEngine.searchRemoteFile( findHandle, struFindData );
                
                switch( findState ) {
                
                    // 找到文件
                    case HCNetSDK.NET_DVR_FILE_SUCCESS: {
                        Bundle  tempB = new Bundle();
                        String  fileName = "";
                        
                        // Copies the file name up to the first zero byte, using the platform
                        // default charset. If the array holds no zero byte, fileName stays empty.
                        for( int i=0; i<struFindData.sFileName.length; i++ ) {
                            if( struFindData.sFileName[i] == 0 ) {
                                fileName = new String( struFindData.sFileName, 0, i );
                                break;
                            }
                        }
                        
                        tempB.putString( "fileName", fileName );
                        tempB.putString( "aliasFileName", getFormatFileName( struFindData ) );
                        tempB.putString( "fileLength", getFileTimeLength( struFindData ) );
                        tempB.putParcelable( "BeginTime", getFileBeginTime( struFindData ) );
                        tempB.putParcelable( "EndTime", getFileEndTime( struFindData ) );
                        // Each found file goes to the handler as its own message with a fresh
                        // Bundle. The shared struFindData is reused on the next poll, so nothing
                        // from it is passed by reference.
                        sendMessage( SEARCH_FILE_SUCCESS, tempB );
                        
                        break;
                    }
                    
                    // 没有文件
                    case HCNetSDK.NET_DVR_FILE_NOFIND:
                        sendMessage( SEARCH_FILE_NOFILE );
                        findState = -1;
                        break;
                    
                    // 正在查找
                    case HCNetSDK.NET_DVR_ISFINDING:
                        sendMessage( SEARCH_FILE_ISFINDING );
                        break;
                    
                    // 没有更多文件
                    case HCNetSDK.NET_DVR_NOMOREFILE:
                        sendMessage( SEARCH_FILE_NOMOREFILE );
                        findState = -1;
                        break;
                    
                    // 查找异常
                    case HCNetSDK.NET_DVR_FILE_EXCEPTION:
                        sendMessage( SEARCH_FILE_EXCEPTION );
                        findState = -1;
                        break;
                    
                    default:
                        break;
                }

            } while( findState != -1 );
        
            // The search handle is closed after every loop exit, whatever the terminal state; a
            // failed close is only logged.
            if( !mNetSDKEngine.closeFindFile( findHandle) ) {
                Log.e( TAG, "getRemoteFileInfo() closeFindFile failed and errorNo:" + mNetSDKEngine.GetLastErrNo() );
            }
        }
        
        
    }
    
    /**
     * Reuses an existing session when the engine reports the device as logged in, and logs in
     * otherwise. Returns null if the engine is missing or the login fails.
     */
    private HKLogedDevInfo loginDev( long devId ) {
        HKLogedDevInfo  devInfo = null;
        
        if( mNetSDKEngine != null ) {
            if( !mNetSDKEngine.isDeviceLogin( devId )  ) {
                if( !mNetSDKEngine.LoginDevice( devId ) ) {
                    Log.e( TAG, "loginDev() failed and ErrorNo:" + mNetSDKEngine.GetLastErrNo() );
                }
                else {
                    devInfo = mNetSDKEngine.getLogedDevInfo( devId );
                }
            }
            else {
                devInfo = mNetSDKEngine.getLogedDevInfo( devId );
            }
        }
        
        return devInfo;
    }
    
    /**
     * Maps a zero-based channel index to the device channel number. Indexes below the analog
     * channel count are offset by the analog start channel; the remaining indexes continue from
     * the first IP channel. Example with byChanNum 4, byStartChan 1 and dwStartDChan 33: index 2
     * gives 3, and index 5 gives 5 - 4 + 33 = 34. A negative index or missing device info gives
     * -1.
     */
    private int getChannelNo( HKLogedDevInfo devInfo, int channelNo ) {
        int     result = -1;
        // Used as the first IP channel when the device reports no IP channel configuration.
        int     ipStartChan = 33;
        int     anaStartChan = 0;
        int     anaChanNum = 0;
        
        if( devInfo != null  ) {
            if( channelNo >= 0 && devInfo.m_oNetDvrDevInfoV30 != null ) {
                anaStartChan = devInfo.m_oNetDvrDevInfoV30.byStartChan;
                if( devInfo.m_oNetDvrIPParCfg != null ) {
                    ipStartChan = devInfo.m_oNetDvrIPParCfg.dwStartDChan;
                }
                anaChanNum = devInfo.m_oNetDvrDevInfoV30.byChanNum;
                if( channelNo >= anaChanNum ) {
                    result = channelNo - anaChanNum + ipStartChan;
                }
                else {
                    result = channelNo + anaStartChan;
                }
            }
            else {
                result = -1;
            }
        }
        
        
        return result; 
    }
    
    private class PlayBackHandler extends Handler {

        @Override
        public void handleMessage( Message msg ) {
        
            switch( msg.what ) {
                
                case SEARCH_FILE_FAILED:
                    
                    // Each terminal case hides the spinner only inside the mToast check, so a null
                    // mToast leaves the spinner running.
                    if( mToast != null ) {
                        mToast.show( getResources().getString( R.string.PB_LoadRecordFileError ), 2000 );
                        setProgressBarIndeterminateVisibility( false );
                    }
                    
                    break;
                
                // Rebuilds the file entry on the UI thread from the worker's Bundle and adds the
                // trimmed device and channel names held by the activity.
                case SEARCH_FILE_SUCCESS: {
                    
                    RemoteFileInfo  rfi = new RemoteFileInfo();
                    rfi.fileName = msg.getData().getString( "fileName" );
                    rfi.aliasFileName = msg.getData().getString( "aliasFileName" );
                    rfi.devName = mDevName.trim();
                    rfi.channelName = mChanName.trim();
                    rfi.fileTimeLength = msg.getData().getString( "fileLength" );
                    rfi.beginTime = ( Time ) msg.getData().getParcelable( "BeginTime" );
                    rfi.endTime = ( Time ) msg.getData().getParcelable( "EndTime" );
                    
                    mRemoteFileAdapter.add( rfi );
                    
                    break;
                }
                
                case SEARCH_FILE_NOFILE:
                    if( mToast != null ) {
                        mToast.show( getResources().getString( R.string.PB_NoRecordFile ), 2000 );
                        setProgressBarIndeterminateVisibility( false );
                    }
                    break;
                
                case SEARCH_FILE_NOMOREFILE:
                    if( mToast != null ) {
                        mToast.show( getResources().getString( R.string.PB_LoadRecordFinish ), 2000 );
                        setProgressBarIndeterminateVisibility( false );
                    }
                    break;
                    
                // Progress reports are ignored; the spinner stays on.
                case SEARCH_FILE_ISFINDING:
                    
                    break;
                    
                case SEARCH_FILE_EXCEPTION:
                    if( mToast != null ) {
                        mToast.show( getResources().getString( R.string.PB_LoadRecordFileError ), 2000 );
                        setProgressBarIndeterminateVisibility( false );
                    }
                    break;
                    
                case LOGIN_DEVICE_FAILED:
                    if( mToast != null ) {
                        mToast.show( getResources().getString( R.string.PB_LoginDevError ), 2000 );
                        setProgressBarIndeterminateVisibility( false );
                    }
                    break;
                    
                case DEVICE_CHANNEL_UNUSED:
                    if( mToast != null ) {
                        mToast.show( "Error: " + getResources().getString( R.string.invalidchannel_err ), 2000 );
                        setProgressBarIndeterminateVisibility( false );
                    }
                    break;
                    
                default:
                    break;
            }
        }
        
    }
    
    /**
     * Builds the display name from the start time: year, two-digit month and day, then "_HH:MM:SS"
     * and ".mp4". For example, month 3, day 7 and 9:05:30 give year + "0307_09:05:30.mp4".
     */
    private String getFormatFileName( NET_DVR_FINDDATA_V30 struFindData ) {
        String  tempS = "";
        
        tempS += struFindData.struStartTime.dwYear;
        if( struFindData.struStartTime.dwMonth < 10 ) {
            tempS += ( "0" + struFindData.struStartTime.dwMonth );
        }
        else {
            tempS += struFindData.struStartTime.dwMonth;
        }
        if( struFindData.struStartTime.dwDay < 10 ) {
            tempS += ( "0" + struFindData.struStartTime.dwDay );
        }
        else {
            tempS += struFindData.struStartTime.dwDay;
        }
        if( struFindData.struStartTime.dwHour < 10 ) {
            tempS += ( "_0" + struFindData.struStartTime.dwHour );
        }
        else {
            tempS += ( "_" + struFindData.struStartTime.dwHour );
        }
        if( struFindData.struStartTime.dwMinute < 10 ) {
            tempS += ( ":0" + struFindData.struStartTime.dwMinute );
        }
        else {
            tempS += ( ":" + struFindData.struStartTime.dwMinute );
        }
        if( struFindData.struStartTime.dwSecond < 10 ) {
            tempS += ( ":0" + struFindData.struStartTime.dwSecond );
        }
        else {
            tempS += ( ":" + struFindData.struStartTime.dwSecond );
        }
        tempS += ".mp4";
        
        return tempS;
    }
    
    /**
     * Computes the duration from hours, minutes and seconds only, ignoring the date fields, with
     * borrowing done by hand. Example: start 10:58:50, stop 11:02:10 gives h=1, m=-56, s=-40;
     * borrowing gives m=-57, s=20, then h=0, m=3, which prints "FileLen: 00:03:20".
     */
    private String getFileTimeLength( NET_DVR_FINDDATA_V30 struFindData ) {
        int     hour = struFindData.struStopTime.dwHour - struFindData.struStartTime.dwHour;
        int     minute = struFindData.struStopTime.dwMinute - struFindData.struStartTime.dwMinute;
        int     second = struFindData.struStopTime.dwSecond - struFindData.struStartTime.dwSecond;
        
        if( second < 0 ) {
            // When minutes are 0, the borrow takes a whole hour and leaves 59 minutes. For
            // example, 10:00:50 to 11:00:10 gives 00:59:20.
            if( minute == 0 ) {
                hour--;
                minute = 59;
                second = 60 + second ;
            }
            else {
                minute--;
                second = 60 + second;
            }
        }
        if( minute < 0 ) {
            hour--;
            minute = 60 + minute;
        }
        // Handles a stop time past midnight. For example, 23:50:00 to 00:10:00 gives h=-24, m=20
        // after the minute borrow, and h becomes 0, which prints 00:20:00. Spans of a day or more
        // cannot be expressed.
        if( hour < 0 ) {
            hour = 24 + hour;
        }
        
        String  tempS = "";
        
        if( hour < 10 ) {
            tempS += ( "0" + hour );
        }
        else {
            tempS += ( "" + hour );
        }
        if( minute < 10 ) {
            tempS += ( ":0" + minute );
        }
        else {
            tempS += ( ":" + minute );
        }
        if( second < 10 ) {
            tempS += ( ":0" + second );
        }
        else {
            tempS += ( ":" + second );
        }
        
        return "FileLen: " + tempS;
    }
    
    /**
     * Copies the six start-time fields into a Time, which the handler stores as the entry's sort
     * key and the click handler passes to the preview.
     */
    private Time getFileBeginTime( NET_DVR_FINDDATA_V30 struFindData ) {
        Time    tempT = new Time();
        
        tempT.setYear( struFindData.struStartTime.dwYear );
        tempT.setMonth( struFindData.struStartTime.dwMonth );
        tempT.setDay( struFindData.struStartTime.dwDay );
        tempT.setHour( struFindData.struStartTime.dwHour );
        tempT.setMinute( struFindData.struStartTime.dwMinute );
        tempT.setSecond( struFindData.struStartTime.dwSecond );
        
        return tempT;
    }
    
    /**
     * Same as getFileBeginTime, but reads the stop-time fields.
     */
    private Time getFileEndTime( NET_DVR_FINDDATA_V30 struFindData ) {
        Time    tempT = new Time();
        
        tempT.setYear( struFindData.struStopTime.dwYear );
        tempT.setMonth( struFindData.struStopTime.dwMonth );
        tempT.setDay( struFindData.struStopTime.dwDay );
        tempT.setHour( struFindData.struStopTime.dwHour );
        tempT.setMinute( struFindData.struStopTime.dwMinute );
        tempT.setSecond( struFindData.struStopTime.dwSecond );
        
        return tempT;
    }
}
