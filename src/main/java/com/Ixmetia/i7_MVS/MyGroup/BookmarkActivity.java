/*
 * Shows the names of the bookmarks held in the shared global info and lets the user delete one
 * from its row. The names are copied into a vector in list order, so a row position is also an
 * index into the global bookmark list. A row's delete button posts that position to a handler,
 * which opens a confirmation dialog. Confirming deletes the bookmark from the database and, only
 * on success, removes the same index from both lists and posts a refresh that makes the adapter
 * redraw.
 */
package com.Ixmetia.i7_MVS.MyGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkInfo;

import java.util.ArrayList;
import java.util.Vector;

/********************************************************************
 * 书签列表界面，可删除书签
 * *********************************************************************/
public class BookmarkActivity extends Activity {
	
	private static final String TAG = "BookmarkActivity";
	/**
	 * Message codes for the handler; a code without a case in handleMessage is ignored.
	 */
	private static final int SHOW_DIALOG_MSG = 1;
	private static final int DISMISS_DIALOG_MSG = 2;
	private static final int UPDATE_BOOKMARKLIST = 3;
	// 可用布局
	private ListView mBookmarkList = null;
	// 可用变量
	private AlertDialog mDeleteBookmarkDialog = null;
	/**
	 * Row names in the same order as mGlobalInfo.mBookMarkInfoList; the two must change together
	 * to keep their indexes aligned.
	 */
	private Vector<String> mBookmarkData = null;
	private DbEngine mDbEngine = null;
	private GlobalInfo mGlobalInfo = null;
	private MyToast mToast = null;
	private BookmarkAdapter mBookmarkListAdapter = null ;
	
	/**
	 * Created during field initialization on the UI thread, so posted messages run there after the
	 * callback that posted them has returned.
	 */
	private Handler m_oHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			switch( msg.what )
			{
				case SHOW_DIALOG_MSG : {
					showDialog(msg.getData());
					break;
				}
				case UPDATE_BOOKMARKLIST:{
					if(null != mBookmarkListAdapter)
						mBookmarkListAdapter.notifyDataSetChanged();
					break;
				}

				default: break;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarkactivity);
		// Views are set up only after the global resources are found, because initView reads the
		// bookmark list and the toast from them.
		if( false == getGlobalObject() )//获取分布在application中的全局资源，如果失败，则关闭此界面
		{
			finish();
			return;
		}
		findView(); 
		initView();
		setListeners();
	}
	
	// 弹出询问用户是否删除此书签对话框
	@SuppressWarnings("static-access")
	protected void showDialog(final Bundle bundle){
		
		// A new dialog is built on each request; the old reference is simply dropped.
		if(mDeleteBookmarkDialog != null)
			mDeleteBookmarkDialog = null;
		mDeleteBookmarkDialog = new AlertDialog.Builder(BookmarkActivity.this)
			.setIcon(R.drawable.dialog_icon)
			.setTitle(getString(R.string.BM_DeleteBookmark))
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					if(null == bundle || null == mDbEngine )
						return ;
					int iIndex = bundle.getInt("BookmarkIndex");
					// Deletes by name; with A, B, C shown and B's button pressed, index 1 deletes
					// "B", and on success index 1 leaves both lists, leaving A, C.
					boolean bRet = mDbEngine.deleteBookmarkInfo(mBookmarkData.get(iIndex));//删除数据库中的书签
					if(bRet){
						mGlobalInfo.mBookMarkInfoList.remove(iIndex);
						mBookmarkData.remove(bundle.getInt("BookmarkIndex"));//删除存储候选项的存储器中的数据
						// The refresh goes through the handler so the adapter redraws from the
						// shortened vector.
						sendMessage(UPDATE_BOOKMARKLIST);
					}
				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			}) 
			.create();
		mDeleteBookmarkDialog.show();
	}

	
	private void findView(){
		mBookmarkList = (ListView)findViewById(R.id.bookmarkList);
		return ;
	}
	
	
	private void initView(){
		mBookmarkData = new Vector<String>();
		mBookmarkListAdapter = new BookmarkAdapter(this, mBookmarkData);
		// The adapter holds this same vector, so filling it afterwards and notifying is enough to
		// show the rows.
		this.mBookmarkList.setAdapter(mBookmarkListAdapter);
		mBookmarkList.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
		
		getBookmarkData();
		mBookmarkListAdapter.notifyDataSetChanged();
	}
	
	private void setListeners(){
		// 设置点击选项
		mBookmarkList.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TAG, "setOnItemClickListener()" + "position:" + position + "id: " + id);
			}
		});
	}
	
	/*****************************************************************************
	 * 功能：获取分布在application中的全局资源
	 * 返回值：成功获取返回true；失败获取返回false
	 * ******************************************************************************/
	private boolean getGlobalObject(){
		GlobalObjectApp globalobject = (GlobalObjectApp)getApplicationContext();  
		this.mDbEngine = globalobject.getDbEngine() ;
		this.mGlobalInfo = globalobject.getHKGlobalInfo() ;
		this.mToast = globalobject.getMyToast() ;
		if( null == this.mDbEngine || null == this.mGlobalInfo || null == this.mToast )
			return false ;
		return true ;
	}
	
	// 从全局信息中获取书签名称
	private boolean getBookmarkData(){
		// Returns true only when at least one name was added; a null list returns false silently,
		// and an empty one shows a toast first.
		boolean bRet = false ;
		ArrayList<HKBookMarkInfo> tempBMList = mGlobalInfo.mBookMarkInfoList;
		if(null != tempBMList ){
			if( tempBMList.size() < 1 ){
				mToast.show(getString(R.string.grouplist_null), 1000) ;
			}
			else{
				for(int i = 0; i < tempBMList.size(); i++)
					mBookmarkData.add(tempBMList.get(i).getBookMarkName());
				bRet = true ;
			}
		}
		return bRet ; 
	}
	
	/** 发送消息 
	 * @param  tag为int型的消息编号
	 * */
	private void sendMessage( int tag ){
		if( null != this.m_oHandler ){
			Message msg = new Message() ;
			msg.what = tag ;
			this.m_oHandler.sendMessage(msg);
		}
	}
	/** 发送消息 
	 * @param  tag为int型的消息编号 
	 * @param  data为Bundle型的消息内容
	 * */
	private void sendMessage( int tag, Bundle data ){
		if( null != this.m_oHandler ){
			Message msg = new Message() ;
			msg.what = tag ;
			msg.setData(data) ;
			this.m_oHandler.sendMessage(msg);
		}
	}
	

	//BaseAdapter优化
	public class BookmarkAdapter extends BaseAdapter{
		Context mContext = null  ;
		/**
		 * The same vector object the activity edits, so removals made there show after
		 * notifyDataSetChanged.
		 */
		Vector<String> mBookmarkData = null ;
		LayoutInflater mInflater = null ;
		public BookmarkAdapter(Context context, Vector<String> bookmarkData){
			mContext = context ;
			mBookmarkData = bookmarkData ;
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return mBookmarkData==null? 0 : mBookmarkData.size();
		}

		public Object getItem(int position) {
			// Returns an empty string when there is no data vector, instead of failing.
			return mBookmarkData==null? "" : mBookmarkData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// Recycled rows keep their ViewHolder in the tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.bookmarklistitem, null);
	            holder.mBookmarkTxt = (TextView) convertView.findViewById(R.id.bookmarkNameTxt);
	            holder.mDeleteBtn = (Button)convertView.findViewById(R.id.bookmarkDelBtn);
	            convertView.setTag(holder); 

	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			holder.mBookmarkTxt.setText(mBookmarkData.get(position));
			// The listener is replaced on every bind because a recycled row may now stand for
			// another position; the final position goes into the bundle as BookmarkIndex.
			holder.mDeleteBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.e(TAG, "setOnClickListener()");
					Bundle bundle = new Bundle() ;
					bundle.putInt("BookmarkIndex", position) ;
					sendMessage(SHOW_DIALOG_MSG , bundle);
				}
			});
			return convertView;
		}
		
		public final class ViewHolder{
			public TextView mBookmarkTxt =  null ;
			public Button mDeleteBtn =  null ;
		}

	}
}
