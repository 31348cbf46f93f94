/*
 * Mutable record passed through a download round; all fields are public and stay null or 0 until
 * the caller sets them.
 */
package com.galtedex.download.model;

/**
 * One item of a download round: its URL and the name it is saved under. For tab entries tabId is
 * the tab, tag holds the TabInfo (arg2 == 1) or its TabCellBean, and result the tab's cell json.
 */
public class Info {
	public String downLoadUrl;
	public String name;
	public long tabId;
	public int arg2;
	public Object tag;
	public String result;
}
