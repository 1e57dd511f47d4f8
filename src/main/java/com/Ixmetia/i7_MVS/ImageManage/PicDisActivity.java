/*
 * Shows one picture full screen from picture lists held in the shared GlobalInfo, starting at the
 * index passed as the "position" extra. Each picture is read from its file into a Bitmap and drawn
 * into the ImageSurfaceView through a screen rectangle: fitted to the screen width at first, then
 * set by the zoom buttons and moved by drag gestures. Horizontal flings step through the lists,
 * and the delete dialog removes the file and its entries from all three shared lists. The activity
 * puts a reference to itself in GlobalInfo while it lives and clears it in onDestroy.
 */
package com.Ixmetia.i7_MVS.ImageManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicDisActivity extends Activity implements GestureDetector.OnGestureListener
{
	/**
	 * Shared application state; supplies the screen size and the three picture lists, and receives
	 * a reference to this activity.
	 */
	private GlobalInfo m_oGlobalInfo = null;
	private MyToast m_oToast = null;

	//获取图片名字相关信息
	private List<String> m_oImageNamesList = null;
	/**
	 * These lists are the same objects GlobalInfo holds, so removals made here on delete also
	 * change the shared lists; one index, m_iImgIndex, addresses all three together.
	 */
	private List<String> m_oImagePathList = null;
	private ArrayList<HashMap<String, Object>> m_oImageItemList = null;
	/**
	 * Index of the shown picture in the lists; stays -1 until getImgInfo reads the intent extra.
	 */
	private int m_iImgIndex = -1;

	private ImageView m_oImgMag = null;
	private ImageView m_oImgMig = null;
	private ImageView m_oImgDelet = null;
	private ImageSurfaceView m_oImageView = null;

	/**
	 * Toggled by each single tap to show or hide the three buttons.
	 */
	private boolean m_bImgButVisible = false;
	private boolean m_bIsImgMallest = false;
	/**
	 * Set once no picture can be shown; taps and flings then only show a toast.
	 */
	private boolean m_bIsImgNull = false;
	/**
	 * The bitmap being drawn; displayImg recycles it before loading the next one and onDestroy
	 * recycles it at the end.
	 */
	private Bitmap m_oBitmap = null;

	//获取屏幕信息
	private int m_iDisplayWidth = 0;
	private int m_iDisplayHeight = 0;

	private int m_iCounter = 0;
	private String m_sImgPath = null;
	private String m_sImgName = null;

	private float m_fScaleImgWith = 1;
	private float m_fScaleImgHith = 1;

	final private int IMG_ORIGINAL_PROPORTION = 1;
	//锁定屏等比例放大系数
	private float mImgScreenProportion = 1;
	//当前图片大小系数
	private float mImgCurrentProportion = 1;

	/**
	 * Last rectangle drawn while panning a zoomed picture; null means the next pan starts from the
	 * centred zoomed rectangle.
	 */
	private RectF mScrollRectF = null;
	private GestureDetector m_oGestureDetector = null;

	/**
	 * Id passed to showDialog by the delete button and matched in onCreateDialog.
	 */
	final private int DIALOG_DELETE = 1;

	final private String TAG = "ImageDisActivity";

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		// The title and fullscreen window features must be requested before setContentView, so
		// these calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgpicdisactivity);

		// A failed init is only logged; the activity stays open and listeners are still attached.
		if (false == initActivity())
		{
			Log.e(TAG, "initActivity is failed!");
		}
		setListeners();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the current bitmap's pixel memory once the activity is gone.
		distoryBitmap(m_oBitmap);

		if (m_oToast.isShowing())
		{
			m_oToast.hide();
		}
		m_oGlobalInfo.m_oPicDisActivity = null;
	}

	protected void onStart()
	{
		super.onStart();

		Log.i(TAG, "onStart!++++++++++++++++++++++++++++++++++++++++++");
	}

	protected void onStop()
	{
		super.onStop();
		Log.i(TAG, "onStop!-------------------------------------------");
	}

	protected void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume!+++++++++++++++++++++++++++++++++++++++++");
	}

	protected void onPause()
	{
		super.onPause();
		Log.i(TAG, "onPause!-------------------------------------------");
	}

	/**
	 * Called by the framework for showDialog(DIALOG_DELETE); the OK handler reads m_sImgPath and
	 * m_iImgIndex when clicked, so a reused dialog acts on whatever picture is current.
	 */
	protected Dialog onCreateDialog(int id)
	{
		if (DIALOG_DELETE == id)
		{
			return buildDialog(PicDisActivity.this);
		}
		return null;
	}

	/**
	 * The order matters: the global object supplies both the screen size and the lists, views must
	 * exist before initImgView sets button states, and the screen size must be known before
	 * displayImg computes the fit rectangle. Returns true only when every step succeeds.
	 */
	private boolean initActivity()
	{
		boolean bResult = false;

		m_oGestureDetector = new GestureDetector(this);
		if (null == m_oGestureDetector)
		{
			Log.e(TAG, "m_oGestureDetector new is null");
		} else
		{
			if (false == getGlobalObject())
			{
				Log.e(TAG, "getGlobalObject is failed!");
			} else
			{
				// Registers this activity in the shared state; onDestroy sets it back to null.
				m_oGlobalInfo.m_oPicDisActivity = this;

				findViews();
				getScreenInfo();
				if (false == getImgInfo())
				{
					Log.e(TAG, "getImgInfo is failed!");
				} else
				{
					initImgView();
					bResult = true;
				}
			}
		}
		return bResult;
	}

	/**
	 * Requires the application object to be a GlobalObjectApp; fails when it lacks either the
	 * global info or the toast.
	 */
	private boolean getGlobalObject()
	{
		GlobalObjectApp globalobject = (GlobalObjectApp)getApplicationContext();

		m_oGlobalInfo = globalobject.getHKGlobalInfo();
		m_oToast = globalobject.getMyToast();

		if (null == m_oGlobalInfo || m_oToast == null)
		{
			return false;
		} else
		{
			return true;
		}
	}

	private void findViews()
	{
		m_oImgMag = (ImageView)findViewById(R.id.img_ImgMagnif);
		m_oImgMig = (ImageView)findViewById(R.id.img_ImgMignif);
		m_oImgDelet = (ImageView)findViewById(R.id.img_ImgDelet);
		m_oImageView = (ImageSurfaceView)findViewById(R.id.ImageView);
	}

	/**
	 * Leaves both sizes at zero when the global info is missing.
	 */
	private void getScreenInfo()
	{

		if (null != m_oGlobalInfo)
		{
			m_iDisplayWidth = m_oGlobalInfo.m_iScreenWidth;
			m_iDisplayHeight = m_oGlobalInfo.m_iScreenHeight;
		}
	}

	/**
	 * Reads the start index from the intent and the current path and name from the shared lists; a
	 * negative index, a missing list or a null entry makes it fail.
	 */
	private boolean getImgInfo()
	{
		boolean bResult = false;

		m_iImgIndex = getIntent().getExtras().getInt("position");
		if (m_iImgIndex < 0)
		{
			Log.e(TAG, "m_iImgIndex is invalid!");
		} else
		{
			m_oImageNamesList = m_oGlobalInfo.m_oPicNamesList;
			m_oImagePathList = m_oGlobalInfo.m_oPicPathList;
			m_oImageItemList = m_oGlobalInfo.m_oPicItemList;

			if (null == m_oImageNamesList || m_oImagePathList == null || m_oImageItemList == null)
			{
				Log.e(TAG, "m_oImageNamesList or m_oImagePathList is null!");
			} else
			{
				m_sImgPath = m_oImagePathList.get(m_iImgIndex);
				m_sImgName = m_oImageNamesList.get(m_iImgIndex);
				if (null == m_sImgPath || m_sImgName == null)
				{
					Log.e(TAG, "m_sImgPath or m_sImgPath is null!");
				} else
				{
					bResult = true;
					Log.i(TAG, "m_iImgIndex:" + m_iImgIndex);
					Log.i(TAG, "m_sImgPath:" + m_sImgPath);
					Log.i(TAG, "m_sImgName:" + m_sImgName);
				}
			}
		}
		return bResult;
	}

	/**
	 * Buttons are enabled before loading so that a failed load, which disables them inside
	 * getBitmapByName, has the last word.
	 */
	private void initImgView()
	{

		initButtonState(true);
		displayImg(m_sImgPath);
	}

	/**
	 * Example: screen 480x800, bitmap 960x640 gives a screen proportion of 0.5 and a drawn height
	 * of 480*640/960 = 320, so the rectangle is top 240, bottom 560, spanning the full width. The
	 * proportion is taken from whatever bitmap was loaded, the placeholder included.
	 */
	private boolean displayImg(String sImagePath)
	{
		boolean bResult = false;

		if (null != m_oBitmap)
		{
			m_oBitmap.recycle();
			m_oBitmap = null;
		}

		m_oBitmap = getBitmapByName(sImagePath);
		if (null == m_oBitmap)
		{
			bResult = false;
		} else
		{
			//显示图片缩放系数
			mImgScreenProportion = (float)m_iDisplayWidth / m_oBitmap.getWidth();
			mImgCurrentProportion = mImgScreenProportion;
			//初始化图片滚动窗口
			mScrollRectF = null;

			RectF rectf = new RectF();
			rectf.left = 0;
			rectf.right = m_iDisplayWidth;
			rectf.top = (float)((m_iDisplayHeight - (float)(m_iDisplayWidth*m_oBitmap.getHeight())/m_oBitmap.getWidth()) * 0.5);
			rectf.bottom = rectf.top + (float)(m_iDisplayWidth*m_oBitmap.getHeight())/m_oBitmap.getWidth();

			m_oImageView.drawBitmap(m_oBitmap, rectf);

			bResult = true;
		}

		return bResult;
	}

	/**
	 * Reads the whole file into one buffer sized by the file length, then decodes the bytes that
	 * read returned; IO errors, other exceptions and running out of memory are caught and the
	 * stream closed, leaving the bitmap null.
	 */
	private Bitmap getBitmapByName(String pathName)
	{
		Bitmap bitmap = null;
		InputStream in = null;
		int iBufferSize = 0;
		
		// A missing path or file shows the placeholder picture. A null path means no picture is
		// left: m_bIsImgNull is set, which makes taps and flings show a toast instead of acting.
		if (pathName == null)
		{
			Log.e(TAG, "pathName is null!");
			initButtonState(false);
			m_bIsImgNull = true;
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_no_pic);
		} else
		{
			File file = new File(pathName);
			if (file == null || !file.exists())
			{
				Log.e(TAG, "file is not exist!");
				initButtonState(false);
				bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_no_pic);
			} else
			{
				try
				{
					in = new FileInputStream(file);
					if (in != null)
					{
						ByteBuffer fileBuffer = ByteBuffer.allocate((int)file.length());
						iBufferSize = in.read(fileBuffer.array(), 0, (int)file.length());
						in.close();
						in = null;
						bitmap = BitmapFactory.decodeByteArray(fileBuffer.array(), 0, iBufferSize);
					}
				} catch (IOException e)
				{
					e.printStackTrace();
					if (null != in)
					{
						try
						{
							in.close();
						} catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
				} catch(OutOfMemoryError e)
				{
					e.printStackTrace();
					if (null != in)
					{
						try
						{
							in.close();
						} catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					if (null != in)
					{
						try
						{
							in.close();
						} catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
				}
				// A file that cannot be read or decoded shows the placeholder as well.
				if (null == bitmap)
				{
					initButtonState(false);
					bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_no_pic);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Each button gets a touch listener for its pressed image and a click listener for its action.
	 */
	private void setListeners()
	{
		m_oImgMag.setOnTouchListener(mImgMag_Touchlistener);
		m_oImgMag.setOnClickListener(mImgMag_listener);
		m_oImgMig.setOnTouchListener(mImgMig_Touchlistener);
		m_oImgMig.setOnClickListener(mImgMig_listener);
		m_oImgDelet.setOnTouchListener(mImgDelet_Touchlistener);
		m_oImgDelet.setOnClickListener(mImgDelet_listener);

		// All three double-tap callbacks return false, so double taps add no behaviour beyond the
		// plain gesture callbacks.
		m_oGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
		{
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return false;
			}

			public boolean onDoubleTapEvent(MotionEvent e)
			{
				Log.i(TAG, "onDoubleTapEvent");
				return false;
			}

			public boolean onDoubleTap(MotionEvent e)
			{
				return false;
			}
		});
	}

	/**
	 * Swaps in the pressed image on down and the normal one on up; returning false lets the view's
	 * own handling run, so the click listener still fires.
	 */
	private View.OnTouchListener mImgMag_Touchlistener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					m_oImgMag.setImageDrawable(getResources().getDrawable(R.drawable.image_zoomin_btnsel));
					break;
				case MotionEvent.ACTION_UP:
					m_oImgMag.setImageDrawable(getResources().getDrawable(R.drawable.image_zoomin_btn));
					break;
			}
			return false;
		}
	};
	
    /**
     * Zoom in; any exception from scaling is logged, not thrown.
     */
    private View.OnClickListener mImgMag_listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
            	scaleBitmap(m_oBitmap, true);
            } catch (Exception err)
            {
				Log.e(TAG, "ImgMag error: " + err.toString());
            }
        }
    };
    
	private View.OnTouchListener mImgMig_Touchlistener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					m_oImgMig.setImageDrawable(getResources().getDrawable(R.drawable.image_zoomout_btnsel));
					break;
				case MotionEvent.ACTION_UP:
					m_oImgMig.setImageDrawable(getResources().getDrawable(R.drawable.image_zoomout_btn));
					break;
			}
			return false;
		}
	};
	
    private View.OnClickListener mImgMig_listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	try
            {
				scaleBitmap(m_oBitmap, false);
            } catch (Exception err)
            {
				Log.e(TAG, "ImgMig error: " + err.toString());
            }
        }
    };
    
	private View.OnTouchListener mImgDelet_Touchlistener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					m_oImgDelet.setImageDrawable(getResources().getDrawable(R.drawable.image_delete_1_btnsel));
					break;
				case MotionEvent.ACTION_UP:
					m_oImgDelet.setImageDrawable(getResources().getDrawable(R.drawable.image_delete_1_btn));
					break;
			}
			return false;
		}
	};
	/**
	 * Delete asks for confirmation first; the file is removed only from the dialog's OK button.
	 */
	private View.OnClickListener mImgDelet_listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				showDialog(DIALOG_DELETE);
			} catch (Exception err)
			{
				Log.e(TAG, "ImgDelete Exception: " + err.toString());
			}
		}
	};
	
	//bigOrSmall为true时放大，为false时缩小
	private void scaleBitmap(Bitmap bitmap, boolean bigOrSmall)
    {
    	// Zoom step used above the fitted size.
    	float param = 1.5f;
    	
    	if( null == bitmap)
    	{
    		return;
    	}
    	
    	// For a picture wider than the screen, zoom in jumps to original pixels. Example: 960 wide
    	// on a 480 screen goes from 0.5 to 1.0, drawn 960 wide and centred. Otherwise, zoom in
    	// steps from 1.0 to the fitted size and from there to 1.5 times fitted.
    	if(bigOrSmall)
    	{
    		//图片比屏幕宽时，放大即显示原始大小
    		if( mImgScreenProportion < 1.0)
    		{
    			if( mImgCurrentProportion != 1.0)
    			{
    				mImgCurrentProportion = 1.0f;
    				m_oImageView.drawBitmap(bitmap,getRectByBitmap(bitmap));
    			}
    		}
    		else
    		{
    			// Example for a 240-wide picture on a 480 screen: fitted is 2.0, so zoom in goes
    			// 1.0 to 2.0, then 2.0 to 3.0, drawn 720 wide; at 3.0 further zoom in does
    			// nothing.
    			if( mImgCurrentProportion == 1.0)
        		{
        			mImgCurrentProportion = mImgScreenProportion;
        			m_oImageView.drawBitmap(bitmap,getScreenRect(bitmap, 1.0f));
        		}
        		else if( mImgCurrentProportion == mImgScreenProportion)
        		{
        			mImgCurrentProportion = (float) (mImgScreenProportion*param);
        			m_oImageView.drawBitmap(bitmap,getScreenRect(bitmap, param));
        		}
    		}
    	}
    	else
    	{
    		// No zoom out leaves room to pan, so the next zoom in pans from the centre again.
    		mScrollRectF = null;
    		// Zoom out reverses the steps: a wide picture returns to fitted, a narrow one goes 1.5
    		// times fitted to fitted and fitted to original pixels.
    		if(mImgScreenProportion < 1.0)
    		{
    			if( mImgCurrentProportion != mImgScreenProportion)
    			{
    				mImgCurrentProportion = mImgScreenProportion;
    				m_oImageView.drawBitmap(bitmap, getScreenRect(bitmap, 1.0f));
    			}
    		}
    		else
    		{
    			if( mImgCurrentProportion != 1)
        		{
        			// The 1.5 step is matched within 0.001 rather than by exact float equality.
        			if( mImgCurrentProportion == mImgScreenProportion)
        			{
        				mImgCurrentProportion = 1.0f;
        				m_oImageView.drawBitmap(bitmap,getRectByBitmap(bitmap));
        			}
        			else if(Math.abs(mImgCurrentProportion - mImgScreenProportion*param) < 0.001) 
        			{
        				mImgCurrentProportion = mImgScreenProportion;
        				m_oImageView.drawBitmap(bitmap, getScreenRect(bitmap, 1.0f));
        			}
        		}
    		}
    	}
    }
	
	//获取Rect的时候一定要清楚bitmap的大小
	private RectF getScreenRect(Bitmap bitmap, float scaleValue)
	{
		// Returns a rectangle scaleValue times the fitted size, centred on the screen. Example:
		// width 480, scale 1.5 gives left -120, right 600, which is 720 wide; null for a null
		// bitmap.
		RectF objRectF = null;
		float fScreenBitmapHight = 0.0f;
		
		if(bitmap == null)
		{
			return objRectF;
		}
		
		fScreenBitmapHight = (float)(m_iDisplayWidth*bitmap.getHeight())/bitmap.getWidth();
		objRectF = new RectF();
		objRectF.left = (float) (-1.0f*(scaleValue-1.0f)*(m_iDisplayWidth*0.5));
		objRectF.right = (float) ((scaleValue+1.0f)*m_iDisplayWidth*0.5);
		objRectF.top = (float) ((m_iDisplayHeight-fScreenBitmapHight*scaleValue)*0.5);
		objRectF.bottom = (float) ((m_iDisplayHeight+fScreenBitmapHight*scaleValue)*0.5);
		
		return objRectF;
	}

	/**
	 * OK deletes the file, removes its entry from all three shared lists, then shows the picture
	 * now at the same index, or the one before it if the deleted picture was last. Example:
	 * deleting index 2 of three leaves size 2, so the index becomes 1. Cancel does nothing; both
	 * buttons close the dialog.
	 */
	private Dialog buildDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle(R.string.delePicture_dialog);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				/* User clicked OK so do some stuff */
				String sPath = m_sImgPath;

				File file = new File(sPath);
				if (null == file)
				{
					Log.e(TAG, "Open file is fialed!");
					m_oToast.show(getString(R.string.deletPicture_failed), 1000);
					return;
				} else
				{
					// If the file cannot be deleted, a failure toast is shown and the lists stay
					// as they are.
					boolean isdelte = file.delete();

					if (false == isdelte)
					{
						Log.e(TAG, "Delete Img frome SD is fialed!");
						m_oToast.show(getString(R.string.deletPicture_failed), 1000);
						return;
					} else
					{
						//从列表中移除已删除图片的信息
						m_oImagePathList.remove(m_iImgIndex);
						// Removal from the lists runs only after the file is gone, so lists and
						// storage stay in step.
						m_oImageNamesList.remove(m_iImgIndex);
						m_oImageItemList.remove(m_iImgIndex);

						Log.i(TAG, "After remove !m_sImgPath :" + m_sImgPath + "//m_iImgIndex:" + m_iImgIndex);

						// With no pictures left, the placeholder is drawn, the buttons are
						// disabled and m_bIsImgNull blocks further gestures.
						if (m_oImagePathList.size() == 0)
						{
							Log.e(TAG, "this is the last Img!");

							displayImg(null);

							m_oToast.show(getString(R.string.Pic_noExist), 1000);

							initButtonState(false);
							m_bIsImgNull = true;
						} else
						{
							if (m_iImgIndex == m_oImagePathList.size())
							{
								m_iImgIndex = m_iImgIndex - 1;
							}

							m_sImgPath = m_oImagePathList.get(m_iImgIndex);
							m_sImgName = m_oImageNamesList.get(m_iImgIndex);
							Log.i(TAG, "m_sImgPath:" + m_sImgPath + "//m_sImgName:" + m_sImgName);

                            //设置按钮状态
        					initButtonState(true);
							displayImg(m_sImgPath);
						}
					}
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
	 * Centres the bitmap at its own pixel size; integer division drops half a pixel when the
	 * difference is odd. Example: 960x640 on 480x800 gives left -240, top 80, right 720, bottom
	 * 720.
	 */
	private RectF getRectByBitmap(Bitmap obitmap)
	{
		RectF rect = null;
		int iBitmapWith = 0;
		int iBitmapHight = 0;

		rect = new RectF();
		if (null != rect)
		{
			iBitmapWith = obitmap.getWidth();
			iBitmapHight = obitmap.getHeight();

			Log.i(TAG, "getRectByBitmap->iBitmapWith:" + iBitmapWith + "/iBitmapHight:" + iBitmapHight);

			rect.left = (m_iDisplayWidth - iBitmapWith) / 2;
			rect.top = (m_iDisplayHeight - iBitmapHight) / 2;
			rect.right = rect.left + iBitmapWith;
			rect.bottom = rect.top + iBitmapHight;

			Log.e(TAG,
					"left: " + rect.left + "right: " + rect.right + "top: " + rect.top + "bottom: " + rect.bottom);
		}
		return rect;
	}

	/**
	 * Pans only when the picture is zoomed past its fitted size. The first pan starts from
	 * getScreenRect at the ratio current/fitted, which matches what scaleBitmap drew: 1.0/0.5 = 2
	 * recreates the 960-wide centred rectangle from the example above. The result is stored so the
	 * next pan continues from it.
	 */
	private void scrollView(float x, float y)
	{
		RectF objRectf = null;

		if (mImgCurrentProportion > mImgScreenProportion)
		{
			if (null == mScrollRectF)
			{
				mScrollRectF = getScreenRect(m_oBitmap, mImgCurrentProportion / mImgScreenProportion);
				if (null == mScrollRectF)
					return;
			}
			objRectf = getRectByScroll(mScrollRectF, x, y);
			m_oImageView.drawBitmap(m_oBitmap, objRectf);
			mScrollRectF = objRectf;
		}
	}

	/**
	 * Each axis is handled alone: if the picture does not overflow the screen on both sides of
	 * that axis, it stays fixed on that axis. Otherwise it shifts by the offset and is clamped so
	 * no gap opens at an edge, keeping its size.
	 */
	private RectF getRectByScroll(RectF srcRect, float x, float y)
	{
		RectF rect = null;

		if (null == srcRect)
			return rect;

		rect = new RectF();

		if ((srcRect.left > 0) || (srcRect.right < m_iDisplayWidth))
		{
			rect.left = srcRect.left;
			rect.right = srcRect.right;
		} else
		{
			// Example with left -240, right 720 and width 480: x = +300 gives left 60, clamped to
			// 0 with right 960; x = -300 gives right 420, clamped to 480 with left -480.
			rect.left = srcRect.left + x;
			if (rect.left >= 0)
			{
				rect.left = 0;
				rect.right = 0 - srcRect.left + srcRect.right;
			} else
			{
				rect.right = srcRect.right + x;
				if (rect.right <= m_iDisplayWidth)
				{
					rect.right = m_iDisplayWidth;
					rect.left = m_iDisplayWidth - srcRect.right + srcRect.left;
				}
			}
		}

		if ((srcRect.top > 0) || (srcRect.bottom < m_iDisplayHeight))
		{
			rect.top = srcRect.top;
			rect.bottom = srcRect.bottom;
		} else
		{
			rect.top = srcRect.top + y;
			if (rect.top >= 0)
			{
				rect.top = 0;
				rect.bottom = 0 - srcRect.top + srcRect.bottom;
			} else
			{
				rect.bottom = srcRect.bottom + y;
				if (rect.bottom <= m_iDisplayHeight)
				{
					rect.bottom = m_iDisplayHeight;
					rect.top = m_iDisplayHeight - srcRect.bottom + srcRect.top;
				}
			}
		}

		return rect;
	}

	/**
	 * Touches that reach the activity all go through the gesture detector, which calls the
	 * listener methods below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		return m_oGestureDetector.onTouchEvent(me);
	}

	/**
	 * Returning true claims the down event, so the detector goes on to report scrolls and flings
	 * for it.
	 */
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	/**
	 * A fling needs more than 50 pixels of horizontal travel and more than 100 of horizontal
	 * speed; right-to-left shows the next picture and left-to-right the previous one, with a toast
	 * at either end.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{

		Log.e(TAG, "onFling!");

		if (m_bIsImgNull)
		{
			Log.i(TAG, "no any pic in file!");
			m_oToast.show(getString(R.string.Pic_noExist), 1000);
			return true;
		} else
		{
			// While zoomed, a fling pages only after a pan has reached a horizontal edge of the
			// picture, so mid-picture drags stay as pans.
			if (mImgCurrentProportion > mImgScreenProportion)
			{
				if (null == mScrollRectF)
					return true;

				if (mScrollRectF.left < 0 && mScrollRectF.right > m_iDisplayWidth)
					return true;
			}

			if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 100)
			{
				// The bound is the names list, which is kept the same length as the path list.
				if (m_iImgIndex + 1 < m_oImageNamesList.size())
				{
					m_iImgIndex++;
					m_sImgPath = m_oImagePathList.get(m_iImgIndex);
					m_sImgName = m_oImageNamesList.get(m_iImgIndex);
					initButtonState(true);
					displayImg(m_sImgPath);
				} else
				{
					Log.i(TAG, "This is the last one !");
					m_oToast.show(getString(R.string.lastPic), 1000);
				}

				return true;
			} else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 100)
			{
				if (m_iImgIndex > 0)
				{
					m_iImgIndex--;
					m_sImgPath = m_oImagePathList.get(m_iImgIndex);
					m_sImgName = m_oImageNamesList.get(m_iImgIndex);
					initButtonState(true);
					displayImg(m_sImgPath);
				} else
				{
					Log.i(TAG, "This is the first one !");
					m_oToast.show(getString(R.string.firstPic), 1000);
				}
				return true;
			} else
			{
				Log.i(TAG, "Nothing to do!");
				return false;
			}
		}
	}

	public void onLongPress(MotionEvent e)
	{
		Log.i(TAG, "onLongPress!");
	}

	/**
	 * GestureDetector gives the distance as previous minus current position, so it is negated to
	 * move the picture with the finger.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		Log.i(TAG, "onScroll!ex: " + (e2.getX() - e1.getX()) + "ey:" + (e2.getY() - e1.getY()) + "distanceX: "
				+ distanceX + "distanceY: " + distanceY);

		scrollView(-distanceX, -distanceY);

		return true;
	}

	public void onShowPress(MotionEvent e)
	{
		Log.i(TAG, "onShowPress!");
	}

	/**
	 * Toggles the three buttons together between visible and invisible; with no picture it only
	 * shows the toast.
	 */
	public boolean onSingleTapUp(MotionEvent e)
	{
		Log.i(TAG, "onSingleTapUp!");
		if (m_bIsImgNull)
		{
			Log.i(TAG, "no any pic in file!");
			m_oToast.show(getString(R.string.Pic_noExist), 1000);
		} else if (m_bImgButVisible)
		{
			m_oImgMag.setVisibility(View.INVISIBLE);
			m_oImgMig.setVisibility(View.INVISIBLE);
			m_oImgDelet.setVisibility(View.INVISIBLE);
			m_bImgButVisible = false;
		} else
		{
			m_oImgMag.setVisibility(View.VISIBLE);
			m_oImgMig.setVisibility(View.VISIBLE);
			m_oImgDelet.setVisibility(View.VISIBLE);
			m_bImgButVisible = true;
		}
		return true;
	}

	//设置Img按钮在图片展示界面的触屏效果
	private void initButtonState(boolean bPicExist)
	{
		// Sets normal or disabled images and the matching enabled state on all three buttons.
		if (bPicExist)
		{
			m_oImgMag.setImageDrawable(getResources().getDrawable(R.drawable.image_zoomin_btn));
			m_oImgMig.setImageDrawable(getResources().getDrawable(R.drawable.image_zoomout_btn));
			m_oImgDelet.setImageDrawable(getResources().getDrawable(R.drawable.image_delete_1_btn));

			m_oImgMag.setEnabled(true);
			m_oImgMig.setEnabled(true);
			m_oImgDelet.setEnabled(true);
		} else
		{
			m_oImgMag.setImageDrawable(getResources().getDrawable(R.drawable.image_zoomin_btndis));
			m_oImgMig.setImageDrawable(getResources().getDrawable(R.drawable.image_zoomout_btndis));
			m_oImgDelet.setImageDrawable(getResources().getDrawable(R.drawable.image_delete_1_btndis));

			m_oImgMag.setEnabled(false);
			m_oImgMig.setEnabled(false);
			m_oImgDelet.setEnabled(false);
		}
	}

	/**
	 * Back opens ImageTabActivity and closes this one. The method returns true for every key code
	 * and never calls the default Activity handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				Log.i(TAG, "KEYCODE_BACK");
				Intent intent = new Intent();
				intent.setClass(PicDisActivity.this, ImageTabActivity.class);
				PicDisActivity.this.startActivity(intent);
				PicDisActivity.this.finish();
		}
		return true;
	}

	/**
	 * Recycles only a bitmap that exists and is not yet recycled, so it is safe to call twice on
	 * the same one.
	 */
	public void distoryBitmap(Bitmap bmb)
	{
		if (bmb != null && !bmb.isRecycled()) // 回收
		{
			bmb.recycle();
		}
	}
}
