/*
 * Feeds rows to a list from a SortedImageArrayList of ImageItem entries, one imglistitem view per
 * entry. Each row shows a drawable and three texts read from the item's mItemData map, using the
 * keys passed in as stringArry. getView binds every field itself, so the parent SimpleAdapter's
 * own column mapping is never used. The list given to the constructor is kept, not copied, and
 * rows are read by position straight from it.
 */
package com.Ixmetia.i7_MVS.ImageManage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.R;

import java.util.ArrayList;

public class ImageAdapter extends SimpleAdapter
{
    private final String TAG = "ImageAdapter";

    private LayoutInflater mInflater = null;

    private View m_curView = null;
    private SortedImageArrayList<ImageItem> m_oDataList = null;
    /**
     * Keys into each item's mItemData, in order: drawable, image name, channel name, device name;
     * at least four are needed.
     */
    private String[] m_stringArry = null;
    
    public ArrayList<TextView> m_channamearray = null;
    public ArrayList<TextView> m_devnamearray = null;
    public ArrayList<ImageView> m_viewarray = null;

    public ImageAdapter(Context context, SortedImageArrayList data,
            String[] stringArry)
    {
        // The from and to mappings are null because getView below binds each row directly.
        super(context, data, R.layout.imglistitem, null, null);
        mInflater = LayoutInflater.from(context);
        m_curView = new View(context);
        m_oDataList = data;
        m_stringArry = stringArry;
    }

    public final class ViewHolder
    {
        public ImageView m_img = null;
        public TextView m_imgNameTex = null;
        public TextView m_chanNameTex = null;
        public TextView m_devNameTex = null;
    }

    public View getView(int position, final View convertView, ViewGroup parent)
    {
        // Reuses the recycled row when one is given and inflates imglistitem only when convertView
        // is null.
        View oConvertView = convertView;
        if(null == oConvertView)
        {
            oConvertView = mInflater.inflate(R.layout.imglistitem, null);
        }
        
        if((null == m_stringArry) || (m_stringArry.length < 4))
        {
            Log.e(TAG, "getView->m_stringArry is null or length < 3!");
            return null;
        }

        // If a value has the wrong type, a cast throws; the exception is logged and the row is
        // returned filled only up to that point.
        try
        {
            ImageView oImgView = (ImageView)oConvertView.findViewById(R.id.img_ImgItem);
            ImageItem oImageItem = m_oDataList.get(position);
            oImgView.setBackgroundDrawable((Drawable)oImageItem.mItemData.get(m_stringArry[0]));

            TextView oImgNameText = (TextView)oConvertView.findViewById(R.id.tex_ImgName);
            oImgNameText.setText((String)oImageItem.mItemData.get(m_stringArry[1]));
            TextView oChanNameText = (TextView)oConvertView.findViewById(R.id.tex_ChanName);
            oChanNameText.setText((String)oImageItem.mItemData.get(m_stringArry[2]));
            TextView oDevNameText = (TextView)oConvertView.findViewById(R.id.tex_DevName);
            oDevNameText.setText((String)oImageItem.mItemData.get(m_stringArry[3]));
        }
        catch(Exception err)
        {
            Log.e(TAG, "Exception!err:" + err.toString());
        }

        return oConvertView;
    }
}
