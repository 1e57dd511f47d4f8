/*
 * Horizontal scroll view for the preview bar. It sizes its scroll step from the bookmark drawable
 * and sets up a gesture detector whose scroll callback logs the horizontal distance, then hands
 * the event to the default handling.
 */
package com.Ixmetia.i7_MVS.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.Ixmetia.i7_MVS.R;

public class PreViewHorizontalScrollView extends HorizontalScrollView {
	private final static int MOVE_LENGTH = 70;
    private int mScrollLength = 80;
	private GestureDetector gestureDetector;
	private Context mContext;
	public PreViewHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		Drawable pPreDrawable = mContext.getResources().getDrawable(R.drawable.playview_realplay_bookmark);
		// The step becomes the drawable's intrinsic width in pixels, which replaces the default of
		// 80.
		mScrollLength = pPreDrawable.getIntrinsicWidth();
		
		gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						
			           Log.e("distanceX", "distanceX:" + distanceX);
						return super.onScroll(e1, e2, distanceX, distanceY);
					}
		});

	}
}
