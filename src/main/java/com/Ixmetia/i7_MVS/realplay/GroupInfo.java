package com.Ixmetia.i7_MVS.RealPlay;

import java.util.List;

/**
 * One group of the expandable list: a header item and its children. The child list is kept by
 * reference, so changes made here or through getChild() are seen by whoever passed it in. It must
 * be non-null before any child method is called.
 */
public class GroupInfo {
	private ItemInfo m_group;
	private List<ItemInfo> m_child;

	public GroupInfo(ItemInfo group, List<ItemInfo> child) {
		m_group = group;
		m_child = child;
	}

	/**
	 * 添加Item到扩展列表中
	 * 
	 * @param itemInfo
	 */
	public void add(ItemInfo itemInfo) {
		m_child.add(itemInfo);
	}
	
	/**
	 * 从扩展列表中删除Item
	 * 
	 * @param itemInfo
	 */
	public void remove(ItemInfo itemInfo) {
		m_child.remove(itemInfo);
	}
	
	/**
	 * 从扩展列表中删除指定位置的Item
	 * 
	 * @param postition
	 */
	public void remove(int postition) {
		// Removes by index, unlike remove(ItemInfo), which removes the first equal element.
		m_child.remove(postition);
	}
	
	/**
	 * 获取子层大小
	 * 
	 * @return
	 */
	public int getChildSize() {
		return m_child.size();
	}
	
	/**
	 * 获取某一个子层
	 * 
	 * @param index
	 * @return
	 */
	public ItemInfo getChild(int index) {
		return m_child.get(index);
	}
	
	/**
	 * 获取组信息
	 * 
	 * @return
	 */
	public ItemInfo getGroupInfo() {
		return m_group;
	}

	/**
	 * 设置组信息
	 * 
	 * @param group
	 */
	public void setGroupInfo(ItemInfo group) {
		this.m_group = group;
	}

	/**
	 * 获取子层列表
	 * 
	 * @return
	 */
	public List<ItemInfo> getChild() {
		return m_child;
	}

	/**
	 * 设置子层列表
	 * 
	 * @param child
	 */
	public void setChild(List<ItemInfo> child) {
		this.m_child = child;
	}

}
