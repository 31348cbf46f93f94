/*
 * Holds a role id and its tab list; from outside, only the list can be replaced.
 */
package com.galtedex.download.model;

import java.util.List;

/**
 * One role of the plan: {"roleId":1,"tabList":[tab, ...]}; its tabs are saved under role_<roleId>.
 */
public class RoleInfo {
	private int roleId;
	private List<TabInfo> tabList;

	public int getRoleId() {
		return roleId;
	}

	public List<TabInfo> getTabList() {
		return tabList;
	}

	/**
	 * Stores the passed list itself rather than copying its items, so later changes to that list
	 * show here.
	 */
	public void setTabList(List<TabInfo> tabList) {
		this.tabList = tabList;
	}
}
