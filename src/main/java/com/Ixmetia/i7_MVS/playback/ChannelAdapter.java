/*
 * Adapts a list of GroupInfo objects to an Android expandable list. Each group row shows the text
 * of the group's own ItemInfo and an arrow that reflects whether the group is expanded. Each child
 * row shows an ItemInfo's text and drawable. Every lookup indexes into the list given to the
 * constructor, which is stored as a reference rather than copied. Rows are recycled through a
 * holder kept in each view's tag.
 */
package com.Ixmetia.i7_MVS.Playback;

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
	private Context m_context = null;
	private LayoutInflater mChildInflater = null;
	private LayoutInflater mGroupInflater = null;
	private List<GroupInfo> m_group = null;

	public ChannelAdapter(Activity activity, List<GroupInfo> group) {
		m_context = activity;
		m_group = group;
		mChildInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return m_group.get(groupPosition).getChild(childPosition); 
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return m_group.get(groupPosition).getChildSize();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ExpandableListHolder holder;
		if (convertView == null) {
			convertView = mChildInflater.inflate(R.layout.swtichchannelistitem, null);
			RelativeLayout buttons = (RelativeLayout)convertView.findViewById(R.id.buttons);
			// Hidden once when the row is inflated, so recycled rows stay hidden too.
			buttons.setVisibility(View.INVISIBLE);
			// use holder to reduce findviewbyID invoke count
			holder = new ExpandableListHolder();
			holder.appIcon = (ImageView) convertView.findViewById(R.id.img_Channel);
			// The tag is set before appInfo is assigned, which is harmless because the tag holds
			// the same holder object.
			convertView.setTag(holder);
			holder.appInfo = (TextView) convertView.findViewById(R.id.tex_ChanName);
		} else {
			holder = (ExpandableListHolder) convertView.getTag();
		}

		ItemInfo info = m_group.get(groupPosition).getChild(childPosition);
		// A null entry is skipped, and the row is returned without any text or icon being set.
		if (info != null) {
			holder.appInfo.setText(info.getAppInfo());
            Drawable draw = m_context.getResources().getDrawable(info.getImageId());
            holder.appIcon.setImageDrawable(draw);
		}

		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_group.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return m_group.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExpandableListHolder holder;
		View v = convertView;
		if (v==null) {
			v = mGroupInflater.inflate(R.layout.groupitem, null);
			holder = new ExpandableListHolder();
			v.setTag(holder);
			holder.appInfo = (TextView) v.findViewById(R.id.tex_GroupName);
		}else{
			holder = (ExpandableListHolder) v.getTag();
		}
		
		// Looked up on every call rather than cached in the holder. The background is set on both
		// branches, so a recycled row never keeps the previous group's arrow state.
		ImageView arrowImage=(ImageView)v.findViewById(R.id.expander_ic);
		if(isExpanded){
			arrowImage.setBackgroundResource(R.drawable.expander_ic_maximized);
		}else{
			arrowImage.setBackgroundResource(R.drawable.expander_ic_minimized);
		}
		
		
		GroupInfo info = m_group.get(groupPosition);
		if(info!=null){
			// The group label comes from the group's own ItemInfo, not from any of its children.
			holder.appInfo.setText(info.getGroupInfo().getAppInfo());
		}
		
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by both row kinds, but group rows fill only appInfo, so appIcon stays null there.
	 */
	class ExpandableListHolder {
		ImageView appIcon;
		TextView appInfo;
	}
}
