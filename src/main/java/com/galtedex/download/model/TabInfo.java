/*
 * Describes one portal tab: its ids, type, name, sort order, remote and local icon, status styles,
 * cell data and test flag. The numeric fields start at -1 to mean "not set", and the boxed setters
 * ignore null, so an absent value keeps that default. The lowest bit of tabType also marks the tab
 * as editable. toHashString builds a comparison string from the content fields, and
 * onAddToDatabase copies the persisted columns into ContentValues.
 */
package com.galtedex.download.model;

import android.content.ContentValues;

import java.util.List;

public class TabInfo {
	// tab type flag
	private static final int IS_CAN_EDIT = 1;

	private int id = -1;
	private int tabType = -1;
	private String tabName;
	private long tabId = -1;
	private String tabDetail;
	private int sort = -1;
	private String tabIconUrl;
	/**
	 * Has no initializer, so unlike the other ids it defaults to 0 rather than -1.
	 */
	private int roleId;

	private String tabIconLocal;
	private List<TabStatusStyle> tabStatusStyle;
	private TabCellBean tabCellBean;
	private String mIsTest;

	public int getId() {
	    return id;
	}

	public void setId(int id) {
	    this.id = id;
	}
	
	/**
	 * A null argument leaves the current value, so an unset type stays -1.
	 */
	public void setTabType(Integer tabType) {
		if (tabType != null){
			this.tabType = tabType;
		}
	}


	public int getTabType() {
		return tabType;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabId(Long tabId) {
		if (tabId != null) {
			this.tabId = tabId;
		}
	}

	public long getTabId() {
		return tabId;
	}

	public void setTabDetail(String tabDetail) {
		this.tabDetail = tabDetail;
	}

	public String getTabDetail() {
		return tabDetail;
	}

	public void setSort(Integer sort) {
		if (sort != null) {
			this.sort = sort;
		}
	}

	public int getSort() {
		return sort;
	}

	public void setTabIconUrl(String tabIconUrl) {
		this.tabIconUrl = tabIconUrl;
	}

	public String getTabIconUrl() {
		return tabIconUrl;
	}

	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(Integer roleId) {
		if (roleId != null){
			this.roleId = roleId;
		}
	}

	public String getTabIconLocal() {
		return tabIconLocal;
	}

	public void setTabIconLocal(String tabIconLocal) {
		this.tabIconLocal = tabIconLocal;
	}

	/**
	 * Tests bit 0 of tabType: type 3 gives true and type 2 gives false; the unset value -1 has
	 * every bit set, so it gives true.
	 */
	public boolean getIsCanEdit() {
		return getCanEdit(tabType);
	}

	public TabCellBean getTabCellBean() {
		return tabCellBean;
	}

	public void setTabCellBean(TabCellBean tabCellBean) {
		this.tabCellBean = tabCellBean;
	}

	public void setIsTest(String isTest) {
		this.mIsTest = isTest;

	}

	public String getIsTest() {
		return mIsTest;
	}

	public List<TabStatusStyle> getTabStatusStyle() {
		return tabStatusStyle;
	}

	public void setTabStatusStyle(List<TabStatusStyle> tabStatusStyle) {
		this.tabStatusStyle = tabStatusStyle;
	}

	/**
	 * Concatenates each style's toString with no separator; a null list yields an empty string.
	 */
	private String tabStatusStylesToString() {
		if (tabStatusStyle != null) {
			StringBuffer sBuffer = new StringBuffer();
			for (TabStatusStyle tabStatusStyle2 : tabStatusStyle) {
				sBuffer.append(tabStatusStyle2.toString());
			}
			return sBuffer.toString();
		}
		return "";
	}
	
	/**
	 * Covers type, name, tabId, detail, sort, icon URL and styles only, so tabs that differ just
	 * in id, roleId, local icon, cell data or test flag produce equal strings.
	 */
	public String toHashString() {
		return "TabInfo [" + "tabType=" + tabType + ", tabName=" + tabName
				+ ", tabId=" + tabId + ", tabDetail=" + tabDetail + ", sort="
				+ sort + ", tabIconUrl=" + tabIconUrl + "tabStatusStyle="
				+ tabStatusStylesToString() + "]";
	}
	
	private boolean getCanEdit(int type) {
		return (type & IS_CAN_EDIT) != 0 ? true : false;
	}

	/**
	 * Writes eight columns named after the fields; id, status styles, cell data and the test flag
	 * are not stored.
	 */
	public void onAddToDatabase(ContentValues contentValues) {
		contentValues.put("roleId", roleId);
		contentValues.put("sort", sort);
		contentValues.put("tabDetail", tabDetail);
		contentValues.put("tabIconLocal", tabIconLocal);
		contentValues.put("tabIconUrl", tabIconUrl);
		contentValues.put("tabId", tabId);
		contentValues.put("tabName", tabName);
		contentValues.put("tabType", tabType);
	}

}
