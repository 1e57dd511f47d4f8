/*
 * Lists the .jpeg files of the picture directory as thumbnail rows and lets the user open one in
 * the viewer or delete it. The scan in getImageFileDir fills parallel name and path lists. A
 * background thread then posts one handler message per index, and the handler decodes and scales
 * each picture, splits its name into fields and inserts a row into the sorted list behind the
 * adapter. A final message rebuilds the name and path lists in row order, and the same list
 * objects are stored in the global info and read back in onActivityResult. A receiver registered
 * between onStart and onStop tracks whether external storage is usable.
 */
package com.Ixmetia.i7_MVS.ImageManage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.activity.IVMSActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** 图片列表界面  */
public class PicListActivity extends IVMSActivity{
	private GlobalInfo m_oGlobalInfo = null;	 //全局信息
	private MyToast    m_oToast  = null;         //Toast
	/**
	 * Parallel to m_oImagePathList: entry i of each describes the same file. The scan fills them
	 * in modification-time order, and handler message 2 reorders them to row order.
	 */
	private List<String> m_oImageNamesList = null;  //存放所有图片的名称的链表
	private List<String> m_oImagePathList= null; 	//存放所有图片获取路径的链表
	/**
	 * Set by a long press and read by the delete dialog's OK button, together with m_iImgIndex,
	 * which must be that row's position in all three lists.
	 */
	private String       m_sImgPath = null;   		//删除图片的路径
	private int 		 m_iImgIndex = -1;          //删除图片的ID
	/**
	 * Written only by BroadcastManage while it is registered; it starts true, so storage counts as
	 * usable until a removal broadcast arrives.
	 */
	private boolean      m_bSDCardCanUse = true;    //SD卡是否可以用
	/**
	 * Keeps a quick second tap from starting the viewer twice; onActivityResult clears it again.
	 */
	private boolean      m_bStartActivity = false;
	private boolean      m_bGetImgSuccess = false;

	private ListView m_listView = null;//ListView控件
	private ImageAdapter m_oImageAdapter = null; //绑定布局和数据的适配器
	private ProgressDialog  m_oLoadingDialog = null; //进度条控件
	/**
	 * Only the most recently decoded and scaled bitmaps are held here, so onDestroy recycles just
	 * that pair; each row keeps its own drawable.
	 */
	private Bitmap oBitmap = null;
	private Bitmap scaleBitmap = null;
	  
	/**
	 * Rows behind the adapter; its add places each item by compareTo and refuses one that compares
	 * equal to an existing row.
	 */
	private SortedImageArrayList<ImageItem> m_oImageItemList = null;
	private final int DIALOG_DELETE = 1;
	/**
	 * Counts every directory entry, including non-jpeg files and subdirectories.
	 */
	private int m_iImgNum = 0;       //目录中文件总数
	private int m_iPicNum = 0; 		//jpeg图片总数
	private BroadcastManage m_oBroadcastManage = null;
	private Thread m_getImg_Thread = null;
	
	private final String TAG = "PicListActivity";
	/**
	 * Keys of each row's map; the first four are also the keys handed to the adapter, and
	 * IMAGEPATH is kept so the file can be found again.
	 */
	private final String IMAGE = "Image";
	private final String IMAGENAME = "ImageName";
	private final String CHANNELNAME = "ChannelName";
	private final String DEVICENAME = "DeviceName";
	private final String IMAGEPATH = "ImagePath";
	
	/**
	 * Loading does not start here but in init, which needs m_listView from findView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.imgpiclistactivity);
		hideNavigationBar();
		if(!getGlobalObject()){
			Log.e(TAG,"getGlobalObject is failed!");
			finish();
		}else{
			m_oGlobalInfo.m_oPicListActivity = this;
			ImageTabActivity.mPicListActivity = this;
			findView();
			Log.e(TAG, "VideoListActivity OnCreate");
		}
	}
	
    /**
     * Clears the back-reference in the global info so it no longer points at this finished
     * activity, then recycles the last decoded bitmaps.
     */
    protected void onDestroy() {
        super.onDestroy();
        //关闭轻量级窗口
        if(m_oToast.isShowing()){
        	m_oToast.hide();
        }
        if(m_oGlobalInfo != null){
        	m_oGlobalInfo.m_oPicListActivity = null;
        }
        distoryBitmap(scaleBitmap);
        distoryBitmap(oBitmap);
    }

    /**
     * A new receiver is made and registered on every start and unregistered in onStop, so storage
     * changes are seen only while the activity is started.
     */
    protected void onStart() {
        super.onStart();
        m_oBroadcastManage = new BroadcastManage(PicListActivity.this);
        if(m_oBroadcastManage != null){
        	m_oBroadcastManage.registerBroadcast("file");
        }
    }
    protected void onStop() {
        super.onStop();
        if(m_oBroadcastManage != null){
        	m_oBroadcastManage.unregisterBroadcast();
        }
    }
    
    /**
     * showDialog creates this dialog once and reuses it, so the OK handler reads the path and
     * index fields at click time instead of keeping values from the first long press.
     */
    protected Dialog onCreateDialog(int id){
    	return DIALOG_DELETE == id?buildDialog(this):null;
    }
    
    @SuppressLint("HandlerLeak")
	private Handler m_oHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Bundle bundle = null;
            switch (msg.what) {
			case 1:
				bundle = msg.getData(); 
				int iImgPathIndext = bundle.getInt("ImgPathIndext");
				// A null bitmap, from a missing file or a failed decode, skips the row entirely.
				oBitmap = getBitmap(m_oImagePathList.get(iImgPathIndext));
				if(oBitmap == null){
					Log.e(TAG, "handleMessage->oBitmap is null!");
					break;
				}
				
				// 图片压缩率
				Matrix m = new Matrix();
				// Shrinks the decoded bitmap to 67% per side; for example, a 640x480 decode
				// becomes about 429x322.
				m.postScale((float) 0.67, (float) 0.67);
				try {
					scaleBitmap = Bitmap.createBitmap(oBitmap, 0, 0, oBitmap.getWidth(), oBitmap.getHeight(),m, true);
					ImageView oImageView = new ImageView(PicListActivity.this);// 缩放图片
					oImageView.setImageBitmap(scaleBitmap);// 图片
					// 以键值对的形式存放获取到的信息
					HashMap<String, Object> item = new HashMap<String, Object>();
					// Finds the first three underscores. For "P_ch1_devA_1234567890123456.jpeg"
					// they are at 1, 5 and 10. That gives channel "ch1" and device "devA", and the
					// 16 digits after the third underscore become both the shown name
					// "1234567890123456.jpeg" and the row's time.
					int iFirstIndex = 0;
					int iSecondIndex = 0;
					int iThirdIndex = 0;
					String sImgName = m_oImageNamesList.get(iImgPathIndext);
					for (int j = 0; j < sImgName.length(); j++) {
						if (sImgName.charAt(j) == '_' && iFirstIndex == 0) {
							iFirstIndex = j;
						} else if (sImgName.charAt(j) == '_'&& iSecondIndex == 0) {
							iSecondIndex = j;
						} else if (sImgName.charAt(j) == '_'	&& iThirdIndex == 0) {
							iThirdIndex = j;
						}
					}
					// A name with too few underscores or too short a tail makes a substring call
					// or Long.valueOf throw; the catch below logs it and the file gets no row.
					if (iSecondIndex <= iFirstIndex) {
						iSecondIndex = iFirstIndex;
					}
					if (iThirdIndex <= iSecondIndex) {
						iSecondIndex = iThirdIndex;
					}
					item.put(IMAGE, oImageView.getDrawable());
					item.put(IMAGENAME, sImgName.substring(iThirdIndex + 1, iThirdIndex + 17) + ".jpeg");
					item.put(CHANNELNAME, sImgName.substring(iFirstIndex + 1,iSecondIndex));
					item.put(DEVICENAME, sImgName.substring(iSecondIndex + 1,iThirdIndex));
					item.put(IMAGEPATH, m_oImagePathList.get(iImgPathIndext));
					ImageItem imageItemData = new ImageItem();
					imageItemData.mItemData  = item;
					imageItemData.time = Long.valueOf(sImgName.substring(iThirdIndex + 1, iThirdIndex + 17));
					//添加图片数据
					m_oImageItemList.add(imageItemData);
					m_oImageAdapter.notifyDataSetChanged();
				} catch (OutOfMemoryError err) {
					Log.e(TAG, "handleMessage->Exception!Err:" + err.toString());
				}catch(Exception err){
					Log.e(TAG, "handleMessage->Exception!ERR:" + err.toString());
				}
				break;

			case 2:
				if(m_oLoadingDialog != null){
					m_oLoadingDialog.dismiss();
				}
				// All rows are in: the path and name lists take the rows' order (time in the name),
				// so a row's position indexes them in tap, long-press, viewer and delete.
				m_oImagePathList.clear();
				m_oImageNamesList.clear();
				for (ImageItem oRow : m_oImageItemList) {
					File oFile = new File((String) oRow.mItemData.get(IMAGEPATH));
					m_oImagePathList.add(oFile.getPath());
					m_oImageNamesList.add(oFile.getName());
				}
				break;
			}
        }
    };
    
    /**
     * Both objects come from the application; onCreate finishes the activity when either is
     * missing.
     */
    private boolean getGlobalObject(){
		GlobalObjectApp oObjectApp = (GlobalObjectApp)this.getApplicationContext();
		m_oGlobalInfo = oObjectApp.getHKGlobalInfo();
		m_oToast = oObjectApp.getMyToast();
		if(m_oGlobalInfo == null || m_oToast == null){
			return false;
		}
		return true;
	}
    
    //获取图片目录下的jpeg文件，按修改时间由新到旧排列
    private boolean getImageFileDir(){
    	// Returns false only when the directory cannot be resolved or listed, or when an exception
    	// occurs; an empty directory still returns true, with a toast. Each call replaces the name
    	// and path lists with new ones.
    	try {
			if(m_oGlobalInfo.m_sSDCardPicDir == null){
				File sdCardDir = Environment.getExternalStorageDirectory();
			    if(sdCardDir == null){
			    	Log.e(TAG,"getImageFileDir->sdCardDir is null!");
			    	m_oToast.show(this.getString(R.string.getImageDir_failed), 1000);
			    	return false;
			    }
			    // Cached in the global info, so later scans reuse this path.
			    m_oGlobalInfo.m_sSDCardPicDir =String.format("%1$s/Picture/", sdCardDir.toString());
			    if(m_oGlobalInfo.m_sSDCardPicDir == null){
			    	Log.e(TAG,"getImageFileDir->m_oGlobalInfo.m_sSDCardPicDir is null!");
			    	m_oToast.show(this.getString(R.string.Pic_noExist), 1000);
			    	return false;
			    }
			}
		   	m_oImageNamesList = new ArrayList<String>();
		   	m_oImagePathList = new ArrayList<String>();
		    if(m_oImageNamesList == null || m_oImagePathList == null){
		    	Log.e(TAG,"getImageFileDir->m_oImageNamesList or m_oImagePathList is null!");
		    	m_oToast.show(this.getString(R.string.new_null), 1000);
		    	return false;
		    }
		    File oDirFile = new File(m_oGlobalInfo.m_sSDCardPicDir);
		    File[] aFiles = oDirFile.listFiles();
		    if(aFiles == null){
		    	Log.e(TAG,"getImageFileDir->files is null!");
		    	m_oToast.show(this.getString(R.string.Pic_noExist), 1000);
		    	return false;
		    }
	        m_iImgNum =aFiles.length;
	        if(m_iImgNum>0) {
	            // The TreeMap only gathers one entry per file; the order used comes from the sort
	            // below, newest modification first.
	            Map<File,Long> map=new TreeMap<File,Long>(); 
	            //取文件属性，以map来做索引
	            for(int i=0; i<aFiles.length; i++){  
	            	//listFile[i].lastModified()返回最近修改时间 
	            	map.put(aFiles[i],aFiles[i].lastModified());
	            }
	            //entrySet()用key和映射关系来创建一个Set；这些元素是map的条目的实例
	            List<java.util.Map.Entry<File, Long>> mapping=new ArrayList<java.util.Map.Entry<File,Long>>(map.entrySet());
	            
	            Collections.sort(mapping,new Comparator<java.util.Map.Entry<File, Long>>() {
	                @Override
	                public int compare(java.util.Map.Entry<File, Long> m1,
	                        java.util.Map.Entry<File, Long> m2) {
	                    //按修改时间降序比较
	                    return -m1.getValue().compareTo(m2.getValue());
	                }
	            });
	            //将文件按时间排序
	            for (java.util.Map.Entry<File, Long> mapping2 : mapping) {
	            	// Only names ending in lowercase ".jpeg" are listed, so ".jpg" or ".JPEG"
	            	// files are skipped; the name and path are appended together to keep both
	            	// lists aligned.
	            	if(mapping2.getKey().getName().endsWith(".jpeg")){
	            		m_iPicNum++;
	            		m_oImageNamesList.add(mapping2.getKey().getName());
	                	m_oImagePathList.add(mapping2.getKey().getPath());
	                	Log.i(TAG,"ImagePath:" + mapping2.getKey().getPath());
	            	}
	            }
	            
	            if(m_iPicNum == 0){
			    	Log.e(TAG,"PicNum is 0!");
			    	m_oToast.show(this.getString(R.string.Pic_noExist), 1000);
			    }
	            m_bGetImgSuccess = true;
	            return true;
	        }else{
	        	Log.e(TAG,"m_iImgNum is 0!");
	        	m_oToast.show(this.getString(R.string.Pic_noExist), 1000);
	        	return true;
	        }
		} catch (Exception e) {
			Log.e(TAG,"getImageFileDir Exception!Err:" + e.toString());
			m_oToast.show(this.getString(R.string.Pic_noExist), 1000);
			return false;
		}
    }

	/**
	 * 查找listview控件
	 */
	public void findView() {
		m_listView = (ListView) findViewById(R.id.pictureListView);
	}
	
	/**
	 * Must run after getImageFileDir, because the loader thread walks the name list it filled. The
	 * adapter shares m_oImageItemList, so each row the handler adds shows after
	 * notifyDataSetChanged.
	 */
	private void setAdapter(){
		//放进适配器里
		m_oImageItemList = new SortedImageArrayList<ImageItem>();
		if(m_oImageItemList == null){
			Log.e(TAG,"ArrayList new fial!");
			Toast.makeText(this, this.getString(R.string.new_null), Toast.LENGTH_SHORT).show();
			m_oLoadingDialog.dismiss();
		}else{
			m_oImageAdapter = new ImageAdapter(this,m_oImageItemList, new String[] { IMAGE, IMAGENAME, CHANNELNAME, DEVICENAME });// item数据的键
			if(m_oImageAdapter == null){
				Log.e(TAG,"setAdapter->m_oImageAdapter is null!");
				m_oLoadingDialog.dismiss();
			}else{
				// 绑定适配器
				m_listView.setAdapter(m_oImageAdapter);
				// The thread only posts messages; the decoding itself still happens on the
				// handler's thread.
				m_getImg_Thread = new Thread(null, new Runnable() {
                    public void run() {
                    	try {
                    		getImgThread();
						} catch (Exception err) {
							Log.e(TAG, "m_getImg_Thread Exception!Err:" + err.toString());
							m_oLoadingDialog.dismiss();
						}
                    }
                }, "getImg_Thread");
				if(m_getImg_Thread != null){
					m_getImg_Thread.start();	
				}
			}
		}
	}
	
	/**
	 * The global info receives these same list objects, so message 2's rebuild and later deletions
	 * are visible through it too.
	 */
	private void getImgThread(){
		if(!getListItem()){
			Log.e(TAG,"setAdapter->getListItem is fialed!");
		}else{
			m_oGlobalInfo.m_oPicNamesList = m_oImageNamesList;
			m_oGlobalInfo.m_oPicPathList = m_oImagePathList;
			m_oGlobalInfo.m_oPicItemList = m_oImageItemList;
		}
	}
	
	/**
	 * Posts one message 1 per name index, then message 2. The handler processes them in order, so
	 * message 2 runs after every row has been tried. If the name list is null, the loop throws and
	 * the catch still sends message 2.
	 */
	private boolean getListItem(){
		try {
			Bundle bundle = null;
			Message msg = null;
			for (int i = 0; i <m_oImageNamesList.size(); i++) {  	
				bundle = new Bundle();
				msg = new Message();
				if(bundle == null || msg == null){
					continue;
				}
				bundle.putInt("ImgPathIndext", i);
	            msg.what = 1;
	            msg.setData(bundle);
	            m_oHandler.sendMessage(msg);
			}
			//停掉等待图标
			msg = new Message();
			if(msg == null){
				return true;
			}
			msg.what = 2;
            m_oHandler.sendMessage(msg);
            return true;
		} catch (Exception err) {
			Log.e(TAG, "getListItem->Exception!err:" + err.toString());
			Message msg = new Message();
			if(msg == null){
				  return false;
			}
			msg.what = 2;
            m_oHandler.sendMessage(msg);
            return false;
		}
	}
	
	/**
	 * Chooses a decode subsample from the file size to limit memory. For example, a 102400-byte
	 * file is under 307200, so inSampleSize is 4 and the picture decodes at a quarter of its width
	 * and height. Returns null when the file is missing or decoding fails.
	 */
	private Bitmap getBitmap(String pathName) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathName);
			if (file.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				if (file.length() < 20480) { 		// < 20KB
					opts.inSampleSize = 1;
				} else if (file.length() < 51200) { // < 50KB
					opts.inSampleSize = 2;
				} else if (file.length() < 307200) { // < 300KB
					opts.inSampleSize = 4;
				} else if (file.length() < 819200) { // < 800KB
					opts.inSampleSize = 6;
				} else if (file.length() < 1048576) { // < 1MB
					opts.inSampleSize = 8;
				} else {
					opts.inSampleSize = 10;
				}
				try {
					bitmap = BitmapFactory.decodeFile(pathName, opts);
				} catch (java.lang.OutOfMemoryError err) {
					Log.e(TAG, "getBitmap->OutOfMemoryError!Err:" + err.toString());
				} catch (java.lang.StackOverflowError err) {
					Log.e(TAG, "getBitmap->StackOverflowError!Err:" + err.toString());
				}
	
			} else {
				Log.e(TAG, "getBitmap->file is not exist!");
			}
		} catch (Exception err) {
			Log.e(TAG, "getBitmap->Exception!Err:" + err.toString());
		}
		return bitmap;
	}
	
	/**
	 * 添加listview项目的监听事件
	 */
	public void setListeners() {
		// 给listview添加监听事件
		AdapterView.OnItemClickListener clicListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Log.d(TAG, "onItemClick position = " + position);
				try {
					if (m_bSDCardCanUse == false) {
						m_oToast.show(PicListActivity.this.getString(R.string.getImageDir_failed), 1000);
					} else {
						// 跳转到显示图片的activity
					    Intent intent = new Intent();
					    if(m_bStartActivity){
					    	Log.i(TAG, "m_bStartActivity is true!");
					    }else{
					    	try{
						        if(m_getImg_Thread != null){
						        	m_getImg_Thread.stop();
						        	m_getImg_Thread = null;
						        	}
						    }catch(Exception e){
						    	Log.e(TAG, e.toString());
						    }
							intent.setClass(PicListActivity.this, PicDisActivity.class);
							intent.putExtra("position", position);
							startActivity(intent);
							finish();
							m_bStartActivity = true;
					    }
					}
				} catch (Exception err) {
					Log.e(TAG, "onItemClick exception! Err" + err.toString());
				}
			}
		};
		m_listView.setOnItemClickListener(clicListener);
		
		AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					// Returning true consumes the long press, so no click follows it.
					m_sImgPath = m_oImagePathList.get(position);
					m_iImgIndex = position;
					showDialog(DIALOG_DELETE);
				} catch (Exception err) {
					Log.e(TAG, "onItemClick exception! Err" + err.toString());
				}
				return true;
			}
		};
		m_listView.setOnItemLongClickListener(longClickListener);
	}
	
	private Dialog buildDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle(R.string.delePicture_dialog);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				if (m_bSDCardCanUse == false) {
					m_oToast.show(PicListActivity.this.getString(R.string.getImageDir_failed), 1000);
				} else {
					// On a successful delete, the same index is removed from all three lists so
					// they stay aligned; on failure nothing changes.
					File file = new File(m_sImgPath);
					boolean isdelte = file.delete();
					if (isdelte == false) {
						// 操作失败!
						Log.e(TAG,"Delete Img frome SD is fialed!");
						m_oToast.show(PicListActivity.this.getString(R.string.deletPicture_failed), 1000);
					} else {
						// 从List中移除次图片的图片数据
						m_oImagePathList.remove(m_iImgIndex);
						m_oImageNamesList.remove(m_iImgIndex);
						m_oImageItemList.remove(m_iImgIndex);
						// 刷新界面数据
						m_oImageAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
			}
		});
		return builder.create();
	}
	
	//从Activity返回回来
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Takes the list references back from the global info and clears the tap guard so rows can
		// be opened again.
		m_oImageNamesList = m_oGlobalInfo.m_oPicNamesList;
		m_oImagePathList = m_oGlobalInfo.m_oPicPathList;
		m_oImageItemList = m_oGlobalInfo.m_oPicItemList;
		m_bStartActivity = false;
		m_oImageAdapter.notifyDataSetChanged();
	}
	
	//更新UI显示
	private void updateUIDisplay(){
		//1.获取图片数据信息
		if(!getImageFileDir()){
			Log.e(TAG, "updateUIDisplay->getImageFileDir is failed!");
		}else{
			//2.获取显示图片信息
			if(!getListItem()){
				Log.e(TAG, "updateUIDisplay->getListItem is failed!");
			}else{
				//3.更新显示
				m_oImageAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
    	switch (keyCoder) {
		case KeyEvent.KEYCODE_BACK:
			Log.i(TAG, "KEYCODE_BACK");
			try{
	        if(m_getImg_Thread != null){
	        	m_getImg_Thread.stop();
	        	m_getImg_Thread = null;
	        	}
		    }catch(Exception e){
		    	Log.e(TAG, e.toString());
		    }
			finish();
			break;
		default:
			return super.onKeyDown(keyCoder, event);
		}
    	// Back only stops the loader and finishes; every other key goes to the default handling.
    	return true;
	}
	
	//销毁Bitmap
	public void distoryBitmap(Bitmap bmb) { 
		// Skips null and already-recycled bitmaps, so calling this twice on one bitmap does
		// nothing more.
		if (bmb != null && !bmb.isRecycled()) {
			bmb.recycle();
		}
	}
	
	public void init(){
		// Shown only once; message 2, a failed scan or a loader error dismisses it.
		if (m_oLoadingDialog == null) {
			m_oLoadingDialog = ProgressDialog.show(this, null,	this.getString(R.string.loading_title), true);
		}
		if(!getImageFileDir()){	
			Log.e(TAG,"getFileDir is failed!");
			m_oLoadingDialog.dismiss();
			m_bGetImgSuccess = false;
		}
		// Runs even after a failed scan; with empty lists the loader then posts only message 2.
		setAdapter();
		setListeners();
	}
	
	//sd卡状态相关接收者
	public class BroadcastManage extends BroadcastReceiver{
		private IntentFilter m_oIntentFilter = null; //注册广播
		private BroadcastReceiver m_oBroadcastReceiver = null;
		private Context m_oContext = null;
		private final String TAG = "BroadcastManage";
		public BroadcastManage(Context context){
			m_oContext = context;
			// The receiver registers itself through m_oContext, the context passed in.
			m_oBroadcastReceiver = this;
		}
		//按类型注册广播
		public boolean registerBroadcast(String intentType){
			// Only the "file" type adds actions; any other type registers a filter with none.
			m_oIntentFilter = new IntentFilter();
			if(m_oIntentFilter == null){
				return false;
			}
			if (intentType.equals("file"))
			{
				sdcardActions();
			}
			if(m_oBroadcastReceiver == null){
				Log.e(TAG, "mBroadcastReceiver is null!");
				return false;
			}
			if(m_oContext == null){
				Log.e(TAG, "mContext is null!");
				return false;
			}
			m_oContext.registerReceiver(m_oBroadcastReceiver, m_oIntentFilter);
			return true;	
		}
		public void unregisterBroadcast(){
			if(m_oBroadcastReceiver != null && m_oContext != null){
				m_oContext.unregisterReceiver(m_oBroadcastReceiver);
			}
		}
		/**
		 * Only no-filesystem, eject and unmounted mark storage unusable, and only mounted marks it
		 * usable; the other filtered actions leave the flag unchanged.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_NOFS.equals(action)||Intent.ACTION_MEDIA_EJECT.equals(action)||Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				m_bSDCardCanUse = false;//无sdcard或sdcard不可用
			}
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				m_bSDCardCanUse = true;//sd卡可用
			} 
		}
		private void sdcardActions(){
			m_oIntentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
			m_oIntentFilter.addAction("android.intent.action.MEDIA_EJECT");
			m_oIntentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
			m_oIntentFilter.addAction("android.intent.action.MEDIA_NOFS");
			m_oIntentFilter.addAction("android.intent.action.MEDIA_REMOVED");
			m_oIntentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
			m_oIntentFilter.addAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			m_oIntentFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
			m_oIntentFilter.addAction("android.intent.action.MEDIA_SHARED");
			m_oIntentFilter.addAction("android.intent.action.MEDIA_UNMOUNTABLE");
			m_oIntentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
			//用来标识 sdcard 正在被诊断
			m_oIntentFilter.addAction("android.intent.action.MEDIA_CHECKING");
			// Media broadcasts carry a file URI as data, and a filter with a data scheme matches
			// only intents whose data has that scheme, so without this line none of them would
			// arrive.
			m_oIntentFilter.addDataScheme("file");  
		}
	}
}
