/*
 * Surface view, built from a layout, that shows one bitmap scaled into a target rectangle on a
 * black background, or fills the surface with one color. The last bitmap and rectangle passed to
 * drawBitmap are cached, so when the surface is created, or created again, surfaceCreated repaints
 * them. Drawing goes through the holder's lockCanvas and unlockCanvasAndPost; lockCanvas returns
 * null while no surface exists, and in that case nothing is painted. The public number, channel
 * and device fields are only stored here for callers to read and set.
 */
package com.Ixmetia.i7_MVS.ImageManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    public int m_iSurfaceViewNo = -1;
    public int m_iChannelNo = -1;
    public String m_sChannelName = null;
    public String m_sDeviceName = null;
    public boolean m_bSurfaceCreated = false;
    public SurfaceHolder m_oHolder = null;

    private Context m_oContext = null;

    private final String TAG = "ImageSurfaceView";
    /**
     * Cached by drawBitmap so surfaceCreated can repaint the last image once a surface exists.
     */
    private Bitmap m_oBitmap = null;
    private RectF m_oRectF = null;

    public ImageSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_oContext = context;
        m_oHolder = this.getHolder();
        m_oHolder.addCallback(this);
        this.setFocusableInTouchMode(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Repaints any image requested before the surface existed, then marks the surface ready.
        if(m_oBitmap != null)
        {
            drawBitmap(m_oBitmap, m_oRectF);
        }
        m_bSurfaceCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }
    
    public void flashSurfaceView(int iColorValue)
    {
        // A null canvas means no surface yet; the fill is skipped and not replayed later, unlike a
        // bitmap.
        Canvas oCanvas = m_oHolder.lockCanvas();      
        if(oCanvas != null)
        {
            oCanvas.drawColor(iColorValue);
            m_oHolder.unlockCanvasAndPost(oCanvas);
        }
    }
    
    public boolean drawBitmap(Bitmap bitmap, RectF oRect)
    {
        // The cache is only updated when both arguments are present, so a null call keeps the
        // previous image.
        if((bitmap != null) && (oRect != null))
        {
            m_oBitmap = bitmap;
            m_oRectF = oRect;
        }
        else
        {
            Log.e(TAG, "bitmap or oRect is null!");
            return false;
        }
        Canvas oCanvas = m_oHolder.lockCanvas();
        Paint oPaint = new Paint();
        if(((oCanvas != null) && (oPaint != null)))
        {
            oCanvas.drawColor(Color.BLACK);
            // A null source rectangle draws the whole bitmap, scaled to fill oRect.
            oCanvas.drawBitmap(bitmap, null, oRect, oPaint);
            m_oHolder.unlockCanvasAndPost(oCanvas);
        }
        else
        {
            Log.e(TAG, "oCanvas is null or oPaint is null!");
        }
        // True means the image was accepted and cached, even if no canvas was free to paint it
        // now.
        return true;
    }
}
