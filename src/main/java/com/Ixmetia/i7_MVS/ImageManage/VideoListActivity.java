/*
 * Lists recorded .mp4 clips from the Record folder on external storage as thumbnail rows showing
 * channel, device and time. A tap opens the clip in VideoPlayActivity, and a long press offers to
 * delete it. init() scans the folder into three parallel lists: file name, path, and snapshot
 * .jpeg path. setAdapter() then starts a thread that posts one message per list index to
 * m_oHandler, which builds each row on the main thread. A final message dismisses the progress
 * dialog and rebuilds the lists in row order. An inner receiver tracks media mount state, and
 * playing or deleting is refused while storage is unavailable.
 */
package com.Ixmetia.i7_MVS.ImageManage;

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
import android.graphics.Canvas;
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

/**
 * onCreate only resolves the globals and the list view; nothing is scanned or shown until init()
 * is called.
 */
public class VideoListActivity extends IVMSActivity
{
	private GlobalInfo m_oGlobalInfo = null;
	private MyToast m_oToast = null;
	/**
	 * Parallel lists where index i in each names the same recording. Any insert, reorder or
	 * removal must touch all three, and m_oImageItemList, at the same index.
	 */
	private List<String> m_oImageNamesList = null;
	private List<String> m_oImagePathList = null;
	private List<String> m_oImageSnatPathList = null;
	/**
	 * Selection captured by the long-press listener and consumed later by the delete dialog's OK
	 * button; m_iImgIndex stays -1 until the first long press.
	 */
	private String m_sImgPath = null;
	private String m_sSnatPath = null;
	private int m_iImgIndex = -1;
	/**
	 * Written by BroadcastManage.onReceive; while false, taps and delete confirmations only show a
	 * toast.
	 */
	private boolean m_bSDCardCanUse = true;
	/**
	 * Set when a tap is handled, so further taps before the activity finishes do nothing; cleared
	 * again in onActivityResult.
	 */
	private boolean m_bStartActivity = false;
	private ListView m_listView = null;
	private ImageAdapter m_oImageAdapter = null;
	private SortedImageArrayList<ImageItem> m_oImageItemList = null;
	private ProgressDialog m_oLoadingDialog = null;
	/**
	 * Hold only the most recently built thumbnail, because each row overwrites them; onDestroy
	 * therefore recycles just the last pair.
	 */
	private Bitmap m_scaleBitmap = null;
	private Bitmap m_newBitmap = null;
	
	private final int DIALOG_DELETE = 1;
	/**
	 * m_iImgNum counts every entry in the record directory, not only clips; m_iVideoNum counts
	 * accepted clips and is never reset, so it grows if the folder is scanned again.
	 */
	private int m_iImgNum = 0;
	private int m_iVideoNum = 0;
	private BroadcastManage m_oBroadcastManage = null;
	private Thread m_getVideoThread = null;
	private final String TAG = "ImageManageActivity";
	/**
	 * Keys of each row's HashMap. The first four are handed to ImageAdapter, and IMAGEPATH is read
	 * back when the lists are rebuilt from the rows.
	 */
	private final String IMAGE = "Image";
	private final String IMAGENAME = "ImageName";
	private final String CHANNELNAME = "ChannelName";
	private final String DEVICENAME = "DeviceName";
	private final String IMAGEPATH = "ImagePath";
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgvideolistactivity);
		hideNavigationBar();
		
		// On success the activity publishes itself in GlobalInfo and in ImageTabActivity so that
		// other code can reach it.
		if (!getGlobalObject())
        {
			Log.e(TAG, "getGlobalObject is failed!");
			finish();
        }
		
		else
		{
			m_oGlobalInfo.m_oVideoListActivity = this;
			ImageTabActivity.mVideoListActivity = this;
			findView();
			Log.e(TAG,"VideoListActivity OnCreate");
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(m_oToast.isShowing())
		{
			m_oToast.hide();
		}
		m_oGlobalInfo.m_oVideoListActivity = null;
		distoryBitmap(m_scaleBitmap);
		distoryBitmap(m_newBitmap);
	}
	
	protected void onStart()
	{
		super.onStart();
		
		// A new receiver is registered on every start and unregistered in onStop, so mount changes
		// are only tracked between the two.
		m_oBroadcastManage = new BroadcastManage(this);
		if (m_oBroadcastManage != null)
        {
			m_oBroadcastManage.registerBroadcast("file");
        }
	}
	
	protected void onStop()
	{
		super.onStop();
		
		if (m_oBroadcastManage != null)
        {
			m_oBroadcastManage.unregisterBroadcast();
        }
	}
	
	protected Dialog onCreateDialog(int id)
	{		
		// Reached through showDialog(1) from the long-press listener. The framework keeps the
		// dialog it returns, so buildDialog runs once, and the OK handler reads the selection
		// fields at click time, not at build time.
		return (DIALOG_DELETE == id) ? buildDialog(this) : null;
	}
	
	private boolean getGlobalObject()
	{
		// The application context must be a GlobalObjectApp or this cast throws.
		GlobalObjectApp globalobject = (GlobalObjectApp)getApplicationContext();
		m_oGlobalInfo = globalobject.getHKGlobalInfo();
		m_oToast = globalobject.getMyToast();
		
		return (m_oGlobalInfo == null || m_oToast == null) ? false : true;
	}
	
	private boolean getImageFileDir()
	{
		try
		{
			// The directory is derived once and kept in GlobalInfo; with an external root of
			// /sdcard it becomes "/sdcard/Record/".
			if (m_oGlobalInfo.m_sSDCardRecordDir == null)
            {
				File sdCardDir = Environment.getExternalStorageDirectory();
				if (sdCardDir == null)
                {
					Log.e(TAG, "getImageFileDir->sdCardDir is null!");
					m_oToast.show(getString(R.string.getImageDir_failed), 1000);
					return false;
                }
							
				m_oGlobalInfo.m_sSDCardRecordDir = String.format("%1$s/Record/", (sdCardDir.toString()));
				if (m_oGlobalInfo.m_sSDCardRecordDir == null)
                {
					Log.e(TAG, "getImageFileDir->m_oGlobalInfo.m_sSDCardPicDir is null!");
					m_oToast.show(getString(R.string.Rec_noExist), 1000);
					return false;
                }
            }
						
			m_oImageNamesList = new ArrayList<String>();
			m_oImagePathList = new ArrayList<String>();
			m_oImageSnatPathList = new ArrayList<String>();
			if (m_oImageNamesList == null || m_oImagePathList == null || m_oImageSnatPathList == null)
            {
				Log.e(TAG, "getImageFileDir->m_oImageNamesList or m_oImagePathList or f is null!");
				m_oToast.show(getString(R.string.new_null), 1000);
				return false;
            }
			
			File f = new File(m_oGlobalInfo.m_sSDCardRecordDir);
			if (f == null)
            {
				Log.e(TAG, "getImageFileDir-> f is null!");
				m_oToast.show(getString(R.string.Rec_noExist), 1000);
				return false;
            }
			
			// listFiles gives null when the directory is missing or unreadable, and that is the
			// scan's only failure apart from an exception. An empty folder still returns true and
			// leaves empty lists.
			File[] files = f.listFiles();
			if (files == null)
            {
				Log.e(TAG, "getImageFileDir->files is null!");
				m_oToast.show(getString(R.string.Rec_noExist), 1000);
				return false;
            }
			m_iImgNum = files.length;
			if (m_iImgNum > 0)
			{
				Map<File, String> map = new TreeMap<File, String>();
				for (int i = 0;i < files.length; i++)
                {
					// For example, "A_ch1_dev_12345678901234567.mp4" is accepted with key
					// "12345678901234567", while "A_ch1_12345678901234567.mp4" has only two '_'
					// and is skipped.
					if (files[i].getName().endsWith(".mp4") && files[i].getName().matches("([^_]*_){3}[^_]{17}.*"))
                    {
						// Sort key is the first 17 characters of the fourth '_'-separated field. A
						// name with fewer than four fields, or a shorter fourth field, is left out
						// of the listing.
						String sCreateDate = files[i].getName().split("_")[3].substring(0, 17);
						map.put(files[i], sCreateDate);
                    }
                }
				
				// newest recordings first
				List<Map.Entry<File, String>> mapList = new ArrayList<Map.Entry<File, String>>(map.entrySet());
				// Keys are compared as strings. The TreeMap hands them over in path order and the
				// sort is stable, so after the reverse, clips with equal keys appear in reverse
				// path order.
				Collections.sort(mapList, new Comparator<Map.Entry<File, String>>()
		        {
		            public int compare(Map.Entry<File, String> map1, Map.Entry<File, String> map2)
                    {
		                return (map1.getValue().compareTo(map2.getValue()));
                    }
		        });
				Collections.reverse(mapList);
				for (Map.Entry<File, String> mapping : mapList)
                {
					// Every map entry already ends in ".mp4", so each one is taken here.
					if (mapping.getKey().getName().endsWith(".mp4"))
                    {
						m_iVideoNum++;
						m_oImageNamesList.add(mapping.getKey().getName());
						m_oImagePathList.add(mapping.getKey().getPath());
						// The snapshot is expected beside the clip with the same name and a .jpeg
						// extension; a missing snapshot is handled by the fallback in m_oHandler.
						m_oImageSnatPathList.add(mapping.getKey().getPath().replace(".mp4", ".jpeg"));
						Log.i(TAG, "VideoPath:" + mapping.getKey().getPath());
                    }
                }
				
				// Zero clips is not a failure: the caller still builds the adapter and shows an
				// empty list.
				if (m_iVideoNum == 0)
                {
					Log.e(TAG, "getImageFileDir->VideoNum is 0!");
					m_oToast.show(getString(R.string.Rec_noExist), 1000);
					return true;
                }
				return true;
			}
			
			else
            {
				Log.e(TAG, "getImageFileDir->m_iImgNum is 0!");
				m_oToast.show(getString(R.string.Rec_noExist), 1000);
				return true;
            }
		}
		
		catch (Exception err)
		{
			Log.e(TAG, "getImageFileDir->getImageFileDir Exception!Err:" + err.toString());
			m_oToast.show(getString(R.string.Rec_noExist), 1000);
			
			// On an exception the lists keep whatever was added before it; init then posts what=2
			// to close the dialog and still calls setAdapter.
			return false;
		}
	}
	
	public void findView()
	{
		m_listView = (ListView)findViewById(R.id.videoListView);
	}
	
	/**
	 * Must run after getImageFileDir, because the loader thread walks m_oImageNamesList. Returns
	 * true once the loader thread has been started.
	 */
	public boolean setAdapter()
	{
		m_oImageItemList = new SortedImageArrayList<ImageItem>();
		if (m_oImageItemList == null)
        {
			Log.e(TAG, "ArrayList new fial!");
			m_oToast.show(getString(R.string.new_null), 1000);
			Message msg = new Message();
			if (msg != null)
            {
				msg.what = 2;
				m_oHandler.sendMessage(msg); 
            }
        }
		
		else
        {
			m_oImageAdapter = new ImageAdapter(VideoListActivity.this, 
					m_oImageItemList, 
					new String[]{IMAGE,IMAGENAME,CHANNELNAME,DEVICENAME});
			if(m_oImageAdapter == null)
			{
				Log.e(TAG, "m_oImageAdapter new is null!");
				m_oToast.show(getString(R.string.new_null), 1000);
				
				Message msg = new Message();
				if(msg != null)
				{
					msg.what = 2;
					m_oHandler.sendMessage(msg); 
				}
			}
			else
			{
				m_listView.setAdapter(m_oImageAdapter);
				// The thread only posts indices; decoding, scaling and adapter changes all happen
				// in m_oHandler on the main thread, which owns the views.
				m_getVideoThread = new Thread(null, new Runnable()
				{
					public void run()
					{
						try
						{
							getVideoThread();
						}
						catch (Exception err)
						{
							Log.e(TAG, "m_getImg_Thread Exception!Err:" + err.toString());
							
							Message msg = new Message();
							if (msg != null)
			                {
								msg.what = 2;
								m_oHandler.sendMessage(msg); 
			                }
						}
					}
				}, "getVideo_Thread");
				if (m_getVideoThread != null)
				{
					m_getVideoThread.start();
				}
				return true;
			}
        }
		
		return false;
	}
	
	/**
	 * Messages sent from one thread to one Handler are delivered in the order sent, so the final
	 * what=2 is handled after every row message. The lists are handed to GlobalInfo by reference,
	 * so the reordering done in case 2 is visible there whichever runs first.
	 */
	private void getVideoThread()
	{
		try
		{
			for (int i = 0; i < m_oImageNamesList.size(); i++)
            {
				Bundle bundle = new Bundle();
				Message msg = new Message();
				if (bundle == null || msg == null)
                {
					continue;
                }
				bundle.putInt("ImgPathIndext", i); 
				msg.what = 1;
				msg.setData(bundle);
				m_oHandler.sendMessage(msg);
            }
			Message msg = new Message();
			if (msg != null)
            {
				msg.what = 2;
				m_oHandler.sendMessage(msg); 
            }
			m_oGlobalInfo.m_oVideoNamesList = m_oImageNamesList;
			m_oGlobalInfo.m_oVideoPathList = m_oImagePathList;
			m_oGlobalInfo.m_oImageSnatPathList = m_oImageSnatPathList;
		}
		
		catch (Exception err)
		{
			Log.e(TAG, "getVideoThread->Exception !err:" + err.toString());
			
			Message msg = new Message();
			if (msg != null)
            {
				msg.what = 2;
				m_oHandler.sendMessage(msg); 
            }
		}
	}
	
	
	/**
	 * Created during field initialisation on the main thread, so its messages run on the main
	 * looper. what=1 builds one row from a list index, and what=2 ends loading.
	 */
	private Handler m_oHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int iImgPathIndext = 0;
			Bitmap videoBitmap = null;
			try
			{
				switch (msg.what)
				{
				case 1:
					try
					{
						iImgPathIndext = msg.getData().getInt("ImgPathIndext");
						HashMap<String, Object> imgItem = new HashMap<String, Object>();
											
						boolean bInvalid = false;
						// If no snapshot decodes, the unscaled capture-fail drawable is used
						// instead, so that row's thumbnail keeps the drawable's own size.
						m_scaleBitmap = getBitmap(m_oImageSnatPathList.get(iImgPathIndext));
						if (m_scaleBitmap == null)
	                    {
							Log.e(TAG, "getBitmap is fial!");
							m_scaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_capture_fail);
	                    }
						else
	                    {
							Matrix omatrix = new Matrix();
							float fWScale = 0;
							float fHScale = 0;
							// The target size is 80x60 on a 320-pixel-wide screen and 120x90
							// otherwise. A 640x480 snapshot gives scales of 120/640 = 0.1875 and
							// 90/480 = 0.1875, producing 120x90.
							if (m_oGlobalInfo.m_iScreenWidth == 320)
	                        {
								fWScale = ((float) 80) / m_scaleBitmap.getWidth();
								fHScale = ((float) 60) / m_scaleBitmap.getHeight();
	                        }
							else
	                        {
								fWScale = ((float) 120) / m_scaleBitmap.getWidth();
								fHScale = ((float) 90) / m_scaleBitmap.getHeight();
	                        }
							omatrix.postScale(fWScale, fHScale);
							m_scaleBitmap = Bitmap.createBitmap(m_scaleBitmap, 0, 0, m_scaleBitmap.getWidth(), m_scaleBitmap.getHeight(), omatrix, true);
	                    }
						
						videoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_video_lable);
						// Draws the video label centred on the thumbnail; if that fails the plain
						// thumbnail is used.
						m_newBitmap = getNewBitmap(m_scaleBitmap, videoBitmap);
						if(m_newBitmap == null)
						{
							m_newBitmap = m_scaleBitmap;
						}
						
						// The ImageView serves only to turn the bitmap into a Drawable for the row
						// map.
						ImageView oImageView = new ImageView(VideoListActivity.this); 
						oImageView.setImageBitmap(m_newBitmap);
						if(bInvalid == false)
						{
						    imgItem.put(IMAGE, oImageView.getDrawable());
						}
						
						else
						{
						    imgItem.put(IMAGE, VideoListActivity.this.getResources().getDrawable(R.drawable.image_capture_fail)); 
						}
						
						// positions of the first three '_' separators in the file name
						int iFirstIndex = 0;
						int iSecondIndex = 0;
						int iThirdIndex = 0;
						String sImgName = m_oImageNamesList.get(iImgPathIndext);
						// Records the positions of the first three '_' only; any later ones are
						// ignored.
						for (int j = 0; j < sImgName.length(); j++)
	                    {
							if (sImgName.charAt(j) == '_' && iFirstIndex == 0)
	                        {
								iFirstIndex = j;
	                        }
							else if (sImgName.charAt(j) == '_' && iSecondIndex == 0)
	                        {
								iSecondIndex = j;
	                        }
							else if (sImgName.charAt(j) == '_' && iThirdIndex == 0)
	                        {
								iThirdIndex = j;
	                        }
	                    }
						// Names that passed the scan's pattern already have first < second <
						// third, so these two clamps leave the values unchanged.
						iSecondIndex = iSecondIndex > iFirstIndex ? iSecondIndex : iFirstIndex;
						iSecondIndex = iThirdIndex > iSecondIndex ? iSecondIndex : iThirdIndex;
						
						// For "A_ch1_dev_12345678901234567.mp4" the separators sit at 1, 5 and 9.
						// The row gets name "123456789012345.mp4" (15 characters after the third
						// '_'), channel "ch1" and device "dev".
						imgItem.put(IMAGENAME, sImgName.substring(iThirdIndex + 1, iThirdIndex+16) + ".mp4");
						imgItem.put(CHANNELNAME, sImgName.substring(iFirstIndex+1, iSecondIndex));
						imgItem.put(DEVICENAME, sImgName.substring(iSecondIndex+1, iThirdIndex));
						imgItem.put(IMAGEPATH, m_oImagePathList.get(iImgPathIndext));
						ImageItem imageItemData = new ImageItem();
						imageItemData.mItemData = imgItem;
						// If those 15 characters are not all digits, Long.valueOf throws, the
						// outer catch logs it and no row is added. The case 2 rebuild then drops
						// that clip from the lists too.
						imageItemData.time = Long.valueOf(sImgName.substring(iThirdIndex+1, iThirdIndex+16));
						m_oImageItemList.add(imageItemData);
						m_oImageAdapter.notifyDataSetChanged();
					}
					catch (OutOfMemoryError e)
					{			
						Log.e(TAG, "handleMessage->OutOfMemoryError!Err:" + e.toString());
					}
					break;
				case 2:
					// The dialog field is not reset to null, so a later init() sees it as already
					// present and shows no new one.
					if (m_oLoadingDialog != null)
                    {
						m_oLoadingDialog.dismiss();
                    }
					// All rows are in: the three lists take the rows' order (time in the name), so
					// a row's position indexes them in tap, long-press, player and delete.
					m_oImagePathList.clear();
					m_oImageSnatPathList.clear();
					m_oImageNamesList.clear();
					for (ImageItem oRow : m_oImageItemList)
					{
						File oFile = new File((String) oRow.mItemData.get(IMAGEPATH));
						m_oImagePathList.add(oFile.getPath());
						m_oImageSnatPathList.add(oFile.getPath().replace(".mp4", ".jpeg"));
						m_oImageNamesList.add(oFile.getName());
					}
					break;
                default:
	                break;
				}
			}
				
				catch (Exception err)
				{
					Log.e(TAG, "handleMessage->Exception!ERR:" + err.toString());
				}
		}
	};
	
	/**
	 * Decodes a snapshot downsampled by file size, returning null when the file is missing or
	 * decoding fails.
	 */
	private Bitmap getBitmap(String pathName)
	{
		Bitmap bitmap = null;
		File file = new File(pathName);
		if (file == null)
        {
			Log.e(TAG, "File new is null!");
        }
		else
        {
			if(file.exists())
			{        		
				BitmapFactory.Options opts = new BitmapFactory.Options();
				if (opts == null)
				{
					Log.e(TAG, "opts new is null!");
				}
				else
				{
					// Size bands are under 20 KiB → 1, under 50 KiB → 2, under 300 KiB → 4, under
					// 800 KiB → 6, under 1 MiB → 8, otherwise 10. A 100,000-byte file gets 4, so
					// 640x480 decodes as 160x120. The decoder rounds the factor down to a power of
					// two, so 6 and 10 act as 4 and 8.
					if (file.length() < 20480)
	                {
						opts.inSampleSize = 1;
	                }
					else if (file.length() < 51200)
	                {
						opts.inSampleSize = 2;            
	                }
					else if (file.length() < 307200)
	                {
						opts.inSampleSize = 4;
	                }
					else if (file.length() < 819200)
	                {
						opts.inSampleSize = 6;
	                }
					else if (file.length() < 1048576)
	                {
						opts.inSampleSize = 8; 
	                }
					else 
	                {
						opts.inSampleSize = 10;
	                }

					try
					{
						bitmap = BitmapFactory.decodeFile(pathName, opts);
					}
					catch (OutOfMemoryError err)
					{
						Log.e(TAG, "getBitmap->OutOfMemoryError! Err:" + err.toString());
					}
					catch (StackOverflowError err)
					{
						Log.e(TAG, "getBitmap->StackOverflowError!Err:" + err.toString());
					}
				 }
			}
			else
            {
				Log.e(TAG, "getBitmap->file is not exist!");
            }
        }
		return bitmap;
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap the size of firstPNG with secondPNG drawn centred on it, or
	 * null if either input is null.
	 */
	private Bitmap getNewBitmap(Bitmap firstPNG, Bitmap secondPNG)
	{
		Bitmap newb = null;
		if (firstPNG != null && secondPNG != null)
        {
			int width = firstPNG.getWidth();
			int height = firstPNG.getHeight();
			int width2 = secondPNG.getWidth();
			int height2 = secondPNG.getHeight();
			
			newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if (newb == null)
            {
				newb = null;
            }
			else
            {
				Canvas cv = new Canvas(newb);
				if (cv == null)
                {
					newb = null;
                }
				else
                {
					cv.drawBitmap(firstPNG, 0, 0, null);
					// With a 120x90 thumbnail and a 40x40 label, the label is drawn at (40, 25). A
					// label larger than the thumbnail gets negative offsets and is clipped.
					cv.drawBitmap(secondPNG, (width - width2) / 2, (height - height2) / 2, null);
					cv.save(Canvas.ALL_SAVE_FLAG);
					cv.restore();
                }
            }	
        }
		
		else
        {
			Log.e(TAG, "firstPNG is null or secondPNG is null!");
        }
		
		return newb;
    }
		
	public void setListeners()
	{
		AdapterView.OnItemClickListener clicListener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{  
				Log.d(TAG, "onItemClick position=?" + position);
				try
				{
					if (!m_bSDCardCanUse)
                    {
						m_oToast.show(getString(R.string.getImageDir_failed), 1000);
                    }
					else
                    {
						Intent intent = new Intent();
						if (m_bStartActivity)
                        {
							Log.i(TAG, "m_bStartActivity is true!");  
                        }
						else
                        {
							// position indexes m_oImageNamesList, which matches the rows only
							// after case 2 has rebuilt the lists.
							if (m_oImageNamesList.get(position).endsWith(".mp4"))
                            {
								intent.setClass(VideoListActivity.this, VideoPlayActivity.class);
								intent.putExtra("position", position);
								VideoListActivity.this.startActivity(intent);
                            }
							// The flag is set and the activity is finished even when the name is
							// not a clip, so any handled tap ends this screen.
							m_bStartActivity = true;
							try
		                    {
								// A failure while stopping the thread is caught so that finish()
								// is still reached.
								if (m_getVideoThread != null)
		                        {
									m_getVideoThread.stop();
									m_getVideoThread = null;
		                        }
		                    }
		                    catch (Exception e)
		                    {
		                        Log.e(TAG, e.toString());
		                    }
							finish();
                       }
                  }
             }
				catch (Exception err)
				{
					Log.e(TAG, "onItemClick exception! Err" + err.toString());
				}
         }
		};  
		
		m_listView.setOnItemClickListener(clicListener);
	
		AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener()
		{
			// Returning true consumes the long press, so the click listener does not also fire for
			// it.
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
			{
				Log.d(TAG, "onItemClick position = "+position);  
				try
				{
					m_sImgPath = m_oImagePathList.get(position);
					m_sSnatPath = m_oImageSnatPathList.get(position);
					m_iImgIndex = position;
					showDialog(1);
                }
				catch (Exception err)
				{
					Log.e(TAG, "onItemClick exception! Err" + err.toString());
                }	
		        return true;
           }  
		};
		
		m_listView.setOnItemLongClickListener(longClickListener);
	}
	
	private Dialog buildDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle(R.string.deleRecord_dialog);

		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (!m_bSDCardCanUse)
                {
					m_oToast.show(getString(R.string.getImageDir_failed), 1000);
                }
				else
                {
					deletImgFile(m_sImgPath);
					deletImgFile(m_sSnatPath);
					// Removal is by index, so all four lists must still be aligned with the rows
					// when this runs. The rows are removed even if deleting the files failed.
					m_oImagePathList.remove(m_iImgIndex);
					m_oImageSnatPathList.remove(m_iImgIndex);
					m_oImageNamesList.remove(m_iImgIndex);
					m_oImageItemList.remove(m_iImgIndex);
					m_oImageAdapter.notifyDataSetChanged();
                } 
            }
		});

		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
            }
		});
		
		return builder.create();
	}
	
	/**
	 * A failed delete is only logged, without a toast; it also covers a snapshot that never
	 * existed.
	 */
	private void deletImgFile(String sFilePath)
	{
			File file = new File(sFilePath);
			if(file == null )
            {
				Log.e(TAG, "Open file is fialed!"); 
				m_oToast.show(getString(R.string.deletRecord_failed), 1000);
            }
			else
            {
				boolean isdelte = file.delete();
				if (!isdelte)
                {
					  Log.e(TAG, "Delete Img frome SD is fialed!");  
                }
          }
	}
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Re-enables taps and redraws the list on returning from another activity.
		m_bStartActivity = false;
		m_oImageAdapter.notifyDataSetChanged();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) 
        {
		case KeyEvent.KEYCODE_BACK:
			Log.i(TAG, "KEYCODE_BACK");
			try
            {
				// Back stops the loader thread before finishing; any failure in stopping it is
				// logged and finish() still runs.
				if (m_getVideoThread != null)
                {
					m_getVideoThread.stop();
					m_getVideoThread = null;
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, e.toString());
            }
			finish();
			break;

        default: 
            return super.onKeyDown(keyCode, event);
			
		}
		
		// Back is handled here; every other key goes to the default handling.
		return true;
	}
		
	/**
	 * Skips null and already recycled bitmaps, so calling it twice on the same bitmap is harmless.
	 */
	public void distoryBitmap(Bitmap bmb)
	{
		  if (bmb != null && !bmb.isRecycled())
		  {
			  bmb.recycle();
		  }
	}
	
	/**
	 * Order matters: the dialog is shown first so the handler's what=2 can dismiss it. The scan
	 * fills the lists that setAdapter's thread walks, and the listeners are attached last. A
	 * failed scan still proceeds with whatever lists exist.
	 */
	public void init()
	{
		if (m_oLoadingDialog == null)
        {
			m_oLoadingDialog = ProgressDialog.show(VideoListActivity.this, null, getString(R.string.loading_title), true);
        }
		
		if(!getImageFileDir())
		{
			Log.e(TAG, "getFileDir is failed!");
			Message msg = new Message();
			if(msg != null)
			{
				msg.what = 2;
				m_oHandler.sendMessage(msg); 
			}
		}
		
		setAdapter();
	
		setListeners();
	}
	
		/**
		 * Being an inner class, it writes the enclosing activity's m_bSDCardCanUse directly, and
		 * it registers itself as the receiver.
		 */
		public class BroadcastManage extends BroadcastReceiver
		{
			private IntentFilter m_oIntentFilter = null;
			private BroadcastReceiver m_oBroadcastReceiver = null;
			private Context m_oContext = null;
			private final String TAG = "BroadcastManage";
			
	        public BroadcastManage(Context context)
	        {
	        	m_oContext = context;
	        	m_oBroadcastReceiver = this;
	        }
	        
	        /**
	         * Only the "file" type adds actions; any other type registers a filter with no
	         * actions. Returns true once registration has been attempted with a receiver and
	         * context present.
	         */
	        public boolean registerBroadcast(String intentType)
	        {
	        	 boolean bSuccess = false;
	             m_oIntentFilter = new IntentFilter();  
	             if (null != m_oIntentFilter)  
	             {
	            	 if (intentType.equals("file"))
                     {
     					sdcardActions();
                     }
	                 if (m_oBroadcastReceiver== null)
	                 {
	                	 Log.e(TAG, "mBroadcastReceiver is null!");
	                 }
	                 else if(m_oContext == null)
	                 {
	                	Log.e(TAG, "mContext is null!");
	                 }
	                 else
	                 {
	                	m_oContext.registerReceiver(m_oBroadcastReceiver, m_oIntentFilter);
	                    bSuccess = true;
	                 }
	             }
	             
	             return bSuccess;
	        }
	        
		    public void unregisterBroadcast()
		    {
		        if (m_oBroadcastReceiver != null && m_oContext != null )
		        {
		        	m_oContext.unregisterReceiver(m_oBroadcastReceiver);
		        }
		    }
	        
			/**
			 * Only NOFS, EJECT and UNMOUNTED clear the flag, and only MOUNTED sets it. The other
			 * actions the filter accepts, such as REMOVED or BAD_REMOVAL, leave it unchanged.
			 */
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (("android.intent.action.MEDIA_NOFS".equals(action)) || 
	                ("android.intent.action.MEDIA_EJECT".equals(action)) || 
	                ("android.intent.action.MEDIA_UNMOUNTED".equals(action)))
            	{
					m_bSDCardCanUse = false;
            	}

	            if ("android.intent.action.MEDIA_MOUNTED".equals(action))
	            {
	            	m_bSDCardCanUse = true;
	            }
			}
			
			private void sdcardActions()
			{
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
	            m_oIntentFilter.addAction("android.intent.action.MEDIA_CHECKING");
	            // Media broadcasts carry a file: URI, and a filter without a matching data scheme
	            // would not receive them.
	            m_oIntentFilter.addDataScheme("file");
			}
	}
}
