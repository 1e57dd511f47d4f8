/*
 * Presents a two-level list of GroupInfo entries and their ItemInfo children to an Android
 * expandable list. The list view asks getGroupCount and getChildrenCount for sizes, then calls
 * getGroupView and getChildView for each visible row. These methods read straight from the list
 * passed to the constructor, which the adapter holds by reference and does not copy. Row views are
 * inflated once and then recycled, with an ExpandableListHolder kept in each view's tag so reused
 * rows skip the view lookups. Group rows show the group's own item text and an arrow for the
 * expanded state; child rows show a text and an icon.
 */
package com.Ixmetia.i7_MVS.ChannelCfg;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.RealPlay.GroupInfo;
import com.Ixmetia.i7_MVS.RealPlay.ItemInfo;

import java.util.List;

public class ChannelAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Caches a row's child views after the first inflate; group rows fill only appInfo, child rows
	 * fill both fields.
	 */
	class ExpandableListHolder {
		ImageView appIcon;
		TextView appInfo;
	}
	
	private Context                m_context       = null;
	private LayoutInflater         mChildInflater  = null;
	private LayoutInflater         mGroupInflater  = null;
	/**
	 * The outer index is the group position and each GroupInfo supplies its children; no range or
	 * null check is made, so every position passed in must lie within the list.
	 */
	private List<GroupInfo>        m_group         = null;

	
	 public ChannelAdapter( Activity parent, List<GroupInfo> group ) 
	    {
	        this.m_context = parent;
	        this.m_group   = group;
	        
	        // Both fields hold an inflater from the same system service; the child one builds
	        // child rows and the group one builds group rows.
	        this.mChildInflater = (LayoutInflater) m_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	        this.mGroupInflater = (LayoutInflater) m_context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    }
	
	/**
	 * The first argument indexes the group list and the second the child within that group.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return m_group.get(groupPosition).getChild(childPosition);	
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within one group, so the same id appears in each group;
		// hasStableIds reports false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return m_group.get(groupPosition).getChildSize();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandableListHolder holder;

		if( convertView==null )
        {
            convertView       = mChildInflater.inflate( R.layout.swtichchannelistitem, null );
            RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.buttons);
            // The buttons area of the item layout is hidden for this list; INVISIBLE keeps its
            // space in the row, unlike GONE.
            rl.setVisibility(View.INVISIBLE);
            holder            = new ExpandableListHolder();
            holder.appIcon    = (ImageView)  convertView.findViewById(R.id.img_Channel);
            // The tag holds the holder object itself, so setting appInfo after setTag is still
            // seen when the view is reused.
            convertView.setTag(holder);
            holder.appInfo     = (TextView)  convertView.findViewById(R.id.tex_ChanName);
        }
        else
        {
            // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
            holder = (ExpandableListHolder) convertView.getTag();
        }

        // A null child skips the binding, so a recycled row keeps whatever text and icon it showed
        // last.
        ItemInfo info = m_group.get(groupPosition).getChild(childPosition);
        if( info!=null )
        {
            holder.appInfo.setText(info.getAppInfo());
            // getImageId is taken as a drawable resource id and resolved through the context's
            // resources on every bind.
            Drawable d = m_context.getResources().getDrawable(info.getImageId());
            holder.appIcon.setImageDrawable(d);
        }
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_group.get(groupPosition);	
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids equal positions, so a group's id changes when groups before it are added or
		// removed.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return m_group.size();
	}

	@Override
	public View getGroupView(int position, boolean flag, View view, ViewGroup parent) {
		ExpandableListHolder holder;
        if( view==null )
        {
            view        = mGroupInflater.inflate( R.layout.groupitem, null );
            holder      = new ExpandableListHolder();
            view.setTag(holder);
            holder.appInfo  = (TextView)  view.findViewById(R.id.tex_GroupName);
        }
        else
        {
            // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
            holder = (ExpandableListHolder) view.getTag();
        }
        // The arrow is looked up on each call; flag is the expanded state given by the list, true
        // choosing the maximized icon.
        ImageView arrowImage = (ImageView)view.findViewById(R.id.expander_ic);
        if (flag)
            arrowImage.setBackgroundResource(R.drawable.expander_ic_maximized);
        else
        	arrowImage.setBackgroundResource(R.drawable.expander_ic_minimized);
        
        GroupInfo  info = m_group.get(position);
        if( info!=null )
        {
            // The group label comes from the GroupInfo's own ItemInfo, not from any of its
            // children.
            holder.appInfo.setText(info.getGroupInfo().getAppInfo());
        }
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so child clicks are delivered for all rows.
		return true;
	}

}
