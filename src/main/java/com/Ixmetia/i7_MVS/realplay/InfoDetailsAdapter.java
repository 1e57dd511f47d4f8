/*
 * Feeds an Android ExpandableListView from a list of GroupInfo. Each group row shows its header
 * text and an expand arrow, and each child row shows an icon, a name and a main/sub stream button
 * pair. For group 1, a child position indexes m_groupItemInfoList in the application's shared
 * GlobalInfo. For group n of 2 or more, it indexes the channel array of device n-2 in
 * m_devInfoList. The two click listeners restyle the button pair and write 0 for main or 1 for sub
 * back into that same entry, so GlobalInfo keeps the selection and later rebuilt rows show it.
 */
package com.Ixmetia.i7_MVS.RealPlay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import java.util.List;

public class InfoDetailsAdapter extends BaseExpandableListAdapter {

	private final int BOOKMARK = 0;
	private final int CHANNELCOLLECTION = 1;
	private final int PREVIEWCHANNEL = 2;
	private Context m_context = null;
	private LayoutInflater mChildInflater = null;
	private LayoutInflater mGroupInflater = null;
	private int mItemLayout = -1;
	static boolean streamType= false;
	private final String TAG = "InfoDetailsAdapter";
	private List<GroupInfo> m_group = null;

	/**
	 * Fetched from the application object during construction. getChildView and both listeners
	 * dereference it for groups 1 and up, while a null result from getGlobalObject is only logged.
	 */
	private GlobalInfo m_oGlobalInfo = null;

	/**构造函数
	 * @param activity 主界面
	 * @param group 分组
	 */
	public InfoDetailsAdapter(Activity activity, List<GroupInfo> group) {
		m_context = activity;
		m_group = group;
		mChildInflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Default child layout; the other constructor takes one as a parameter. Any layout used
		// must contain img_Channel, tex_ChanName, mainStreamBtn and subStreamBtn, because
		// getChildView looks all four up and calls methods on the buttons.
		mItemLayout = R.layout.swtichchannelistitem;
		// Runs after m_context is set, since it reads the application context from it. The boolean
		// result is not used by either constructor.
		getGlobalObject();
	}

	/**构造函数
	 * @param activity 主界面
	 * @param group 分组
	 * @param layout item布局
	 */
	public InfoDetailsAdapter(Activity activity, List<GroupInfo> group, int layout) {
		m_context = activity;
		m_group = group;
		mChildInflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemLayout = layout;
		getGlobalObject();
	}

	/**获取全局配置
	 * @return
	 */
	private boolean getGlobalObject() {
		// The application class must be GlobalObjectApp, or this cast throws ClassCastException.
		GlobalObjectApp globalobject = (GlobalObjectApp) m_context
				.getApplicationContext();

		m_oGlobalInfo = globalobject.getHKGlobalInfo();
		if (m_oGlobalInfo == null) {
			Log.e(TAG, "m_oGlobalInfo is null!");
			return false;
		}
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return m_group.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return m_group.get(groupPosition).getChildSize();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row gets
		// fresh listeners and no state from an earlier row.
		View view = mChildInflater.inflate(mItemLayout, null);

		ImageView appIcon = (ImageView) view.findViewById(R.id.img_Channel);
		TextView appInfo = (TextView) view.findViewById(R.id.tex_ChanName);
		
		Button mainStreamBtn = (Button)view.findViewById(R.id.mainStreamBtn);
		Button subStreamBtn = (Button)view.findViewById(R.id.subStreamBtn);
		// Each listener captures this row's positions and its two buttons. A click therefore
		// restyles only this row and writes only the entry for these positions.
		mainStreamBtn.setOnClickListener(new MainStreamObserve(groupPosition, childPosition, mainStreamBtn,subStreamBtn));
		subStreamBtn.setOnClickListener(new SubStreamObserve(groupPosition, childPosition, mainStreamBtn,subStreamBtn));
		//第一组不显示码流按钮
		if(groupPosition ==  0){
			mainStreamBtn.setVisibility(View.INVISIBLE);
			subStreamBtn.setVisibility(View.INVISIBLE);
		}
		// A stored value of 1 means sub stream: the sub button gets white text and the selected
		// background. Any other value, for example 0, highlights the main button instead.
		if(groupPosition == 1){
			mainStreamBtn.setVisibility(View.VISIBLE);
			subStreamBtn.setVisibility(View.VISIBLE);
			if(m_oGlobalInfo.m_groupItemInfoList.get(childPosition).iStreamType == 1){

				mainStreamBtn.setTextColor(m_context.getResources().getColor(R.color.black));
				mainStreamBtn.setBackgroundResource(R.drawable.streamtype_left_btn);
				subStreamBtn.setTextColor(m_context.getResources().getColor(R.color.white));
				subStreamBtn.setBackgroundResource(R.drawable.streamtype_right_btnsel);
			}
			else{
				mainStreamBtn.setTextColor(m_context.getResources().getColor(R.color.white));
				mainStreamBtn.setBackgroundResource(R.drawable.streamtype_left_btnsel);
				subStreamBtn.setTextColor(m_context.getResources().getColor(R.color.black));
				subStreamBtn.setBackgroundResource(R.drawable.streamtype_right_btn);
			}
		}
		//在线通道的码流begins
		if(groupPosition >=2){
			mainStreamBtn.setVisibility(View.VISIBLE);
			subStreamBtn.setVisibility(View.VISIBLE);
			// Group positions are offset by 2 into the device list; for example, groupPosition 3
			// reads m_devInfoList.get(1).m_channelInfoArray[childPosition]. The group order must
			// match the device list order, and childPosition must be within that channel array.
			if(m_oGlobalInfo.m_devInfoList.get(groupPosition -2 ).m_channelInfoArray[childPosition].nStreamType == 1){
				mainStreamBtn.setTextColor(m_context.getResources().getColor(R.color.black));
				mainStreamBtn.setBackgroundResource(R.drawable.streamtype_left_btn);
				subStreamBtn.setTextColor(m_context.getResources().getColor(R.color.white));
				subStreamBtn.setBackgroundResource(R.drawable.streamtype_right_btnsel);
			}else{
				mainStreamBtn.setTextColor(m_context.getResources().getColor(R.color.white));
				mainStreamBtn.setBackgroundResource(R.drawable.streamtype_left_btnsel);
				subStreamBtn.setTextColor(m_context.getResources().getColor(R.color.black));
				subStreamBtn.setBackgroundResource(R.drawable.streamtype_right_btn);
			}
			//在线通道的码流ends
		}
		// Text and icon come from the adapter's own GroupInfo list, not from GlobalInfo. A null
		// child leaves the layout's default text and icon.
		ItemInfo info = m_group.get(groupPosition).getChild(childPosition);

		if (info != null) {
			appInfo.setText(info.getAppInfo());
			appIcon.setBackgroundResource(info.getImageId());
		}

		return view;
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
	public View getGroupView(final int position, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ExpandableListHolder holder = null;
		if (convertView == null) {
			// 加载布局
			convertView = mGroupInflater.inflate(R.layout.groupitem, null);

			// 初始化Holder对象，并与convertView视图绑定，方便其它视图获得该Holder对象
			holder = new ExpandableListHolder();
			convertView.setTag(holder);

			// 获取组名 对象
			holder.appInfo = (TextView) convertView
					.findViewById(R.id.tex_GroupName);
		} else {
			// convertView视图不为空直接获得Holder对象
			holder = (ExpandableListHolder) convertView.getTag();
		}

		// The arrow is looked up on every call instead of through the holder. It is reset from
		// isExpanded each time, so a recycled view cannot keep a stale arrow.
		ImageView arrowImage = (ImageView) convertView
				.findViewById(R.id.expander_ic);
		if (isExpanded) {
			arrowImage.setBackgroundResource(R.drawable.expander_ic_maximized);
		} else {
			arrowImage.setBackgroundResource(R.drawable.expander_ic_minimized);
		}

		// Only the group itself is null-checked; its getGroupInfo() result is dereferenced
		// directly.
		GroupInfo group = m_group.get(position);
		if (group != null) {
			holder.appInfo.setText(group.getGroupInfo().getAppInfo());
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change when groups or children are added or removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * getGroupView fills only appInfo; the other fields keep these defaults.
	 */
	class ExpandableListHolder {
		ImageView appIcon = null;
		TextView appInfo = null;
		Button mainStreamBtn = null;
		Button subStreamBtn = null;
		int streamType = 1;
		int position = 0;
	}
	//切换通道页点击主码流的响应
	class MainStreamObserve implements View.OnClickListener{

		private Button mMsBtn = null;
		private Button mSsBtn = null;
		private int mGroupPosition = -1;
		private int mChildPosition = -1;
		MainStreamObserve(int gPosition, int childPosition , Button msBtn ,Button ssBtn){
			mMsBtn = msBtn;
			mSsBtn = ssBtn;
			mGroupPosition = gPosition;
			mChildPosition = childPosition;
		}
		@Override
		public void onClick(View v) {
			// This is the same main-selected styling that getChildView applies when the stored
			// value is not 1, so a rebuilt row matches what the click showed.
			mMsBtn.setTextColor(m_context.getResources().getColor(R.color.white));
			mMsBtn.setBackgroundResource(R.drawable.streamtype_left_btnsel);
			mSsBtn.setTextColor(m_context.getResources().getColor(R.color.black));
			mSsBtn.setBackgroundResource(R.drawable.streamtype_right_btn);

			// For group 0 nothing is written; only the buttons are restyled.
			if(mGroupPosition == 1){
				m_oGlobalInfo.m_groupItemInfoList.get(mChildPosition).iStreamType = 0;
			}
			if(mGroupPosition >=2){
				m_oGlobalInfo.m_devInfoList.get(mGroupPosition -2).m_channelInfoArray[mChildPosition].nStreamType =0;
			}
		}
	}

	//点击子码流的响应
	class  SubStreamObserve implements View.OnClickListener{
		private Button mMsBtn = null;
		private Button mSsBtn = null;
		private int mGroupPosition = -1;
		private int mChildPosition = -1;
		SubStreamObserve(int gPosition, int childPosition , Button msBtn ,Button ssBtn){
			mMsBtn = msBtn;
			mSsBtn = ssBtn;
			mGroupPosition = gPosition;
			mChildPosition = childPosition;
		}
		@Override
		public void onClick(View v) {
			mMsBtn.setTextColor(m_context.getResources().getColor(R.color.black));
			mMsBtn.setBackgroundResource(R.drawable.streamtype_left_btn);
			mSsBtn.setTextColor(m_context.getResources().getColor(R.color.white));
			mSsBtn.setBackgroundResource(R.drawable.streamtype_right_btnsel);

			if(mGroupPosition == 1){
				// 1 is the value getChildView reads as sub stream selected.
				m_oGlobalInfo.m_groupItemInfoList.get(mChildPosition).iStreamType = 1;
			}
			if(mGroupPosition >= 2){
				m_oGlobalInfo.m_devInfoList.get(mGroupPosition - 2).m_channelInfoArray[mChildPosition].nStreamType = 1;
			}
		}
	}
}
