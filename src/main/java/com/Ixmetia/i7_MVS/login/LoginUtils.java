/*
 * Collects screen and layout measurements once and stores them in the GlobalApplication singleton
 * for other code to read. initAppInfo marks the process as running and decides from the display
 * metrics whether the device is a tablet. It then records density, width, usable height, and the
 * status, title, tool and control bar heights. It also stores spacing dimensions, several
 * background paddings and the full-screen bar size. The window container height is derived from
 * the bar heights, so it has to come after they are read.
 */
package com.Ixmetia.i7_MVS.login;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.global.GlobalApplication;
import com.Ixmetia.i7_MVS.util.Utility;

public class LoginUtils {
	/**
	 * The Activity supplies the window manager, resources and status bar height; isLandscape is
	 * only passed on to Utility.getApplicationDisplayHeight.
	 */
	public static void initAppInfo(Activity activity, boolean isLandscape){
		/*
		 * 设置当前应用进程在运行状态
		 */
		GlobalApplication.getInstance().setProcessRunning(true);
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		boolean isTablet = Utility.isTablet(dm);
		GlobalApplication.getInstance().setIsTablet(isTablet);
		
		/*
		 * 设置手机信息
		 */
		DisplayMetrics displayMetrics = new DisplayMetrics();
		displayMetrics = activity.getResources().getDisplayMetrics();
		GlobalApplication.getInstance().setScreenDensity(displayMetrics.density);
		
		// Width is read straight from the display, while the usable height is computed by Utility
		// from the tablet flag and the orientation.
		int screenWidth = display.getWidth();
		int appHeight = Utility.getApplicationDisplayHeight(activity, isTablet, isLandscape);
		GlobalApplication.getInstance().setScreenWidth(screenWidth);
		GlobalApplication.getInstance().setAppHeight(appHeight);
		
		/*
		 * 获取状态栏高度
		 */
		int statusbarHeight = Utility.getStatusbarHeight(activity);
		GlobalApplication.getInstance().setStatusBarHeight(statusbarHeight);
		
		/*
		 * 获取标题栏高度
		 */
		int titleHeight = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_top_bar).getIntrinsicHeight();
		GlobalApplication.getInstance().setTitlebarHeight(titleHeight);
		
		/*
		 * 获取工具栏高度
		 */
		int toolbarHeight = (int) GlobalApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.toolbar_height);
		GlobalApplication.getInstance().setToolbarHeight(toolbarHeight);
		
		/*
		 * 获取控制栏高度
		 */
		int controlHeight = (int) GlobalApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.controlbar_height);
		GlobalApplication.getInstance().setControlbarHeight(controlHeight);
		
		int surfaceSpace = (int)GlobalApplication.getInstance().getResources().getDimension(R.dimen.surface_container_space);
		GlobalApplication.getInstance().setSurfaceFramePadding(surfaceSpace);
		
		int windowSpace = (int) GlobalApplication.getInstance().getResources().getDimension(R.dimen.window_container_space);
		GlobalApplication.getInstance().setWindowSpace(windowSpace);
		
		/*
		 * 窗口标题等OSD的高度
		 */
		int windowOSDHeight = (int)GlobalApplication.getInstance().getResources().getDimension(R.dimen.window_text_height);
		GlobalApplication.getInstance().setWindowInfoHeight(windowOSDHeight);
		
		/*
		 * 获取窗口显示区域大小 全局窗口显示容器的高度
		 */
		int allWindowContainerHeight = 0;
		// Both branches use the same formula: the height left after the title, tool and control
		// bars. For example, 1200 - 96 - 60 - 120 gives 924.
		if (isTablet ) {
			allWindowContainerHeight = appHeight - titleHeight
					- toolbarHeight - controlHeight;
		} else {
			allWindowContainerHeight = appHeight - titleHeight
					- toolbarHeight - controlHeight;
		}
		GlobalApplication.getInstance().setAllWindowContainerHeight(allWindowContainerHeight);
		
		// getPadding fills each Rect with the padding of that background drawable, and the
		// rectangles are stored for later layout use.
		Rect rectLive = new Rect();
		GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_view_bg).getPadding(rectLive);
		GlobalApplication.getInstance().setLiveRect(rectLive);
		
		Rect rectControl = new Rect();
		GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_control_bg).getPadding(rectControl);
		GlobalApplication.getInstance().setControlBarRect(rectControl);
		
		Rect rectSkate = new Rect();
		GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_skate_bg).getPadding(rectSkate);
		GlobalApplication.getInstance().SetSkateRect(rectSkate);
		
		// Width and height of the landscape control bar both come from the intrinsic size of the
		// same drawable.
		int landscapeControlW = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.fullscreen_bar).getIntrinsicWidth();
		GlobalApplication.getInstance().setLandscapeControlWidth(landscapeControlW);
		
		int landscapeControlH = GlobalApplication.getInstance().getResources().getDrawable(R.drawable.fullscreen_bar).getIntrinsicHeight();
		GlobalApplication.getInstance().setLandscapeControlHeight(landscapeControlH);
	}
}
