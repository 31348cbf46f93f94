/*
 * Process-wide store, keyed by tab id, of the latest tab contents and the tab last pushed to the
 * view; writers on any thread share one instance.
 */
package com.galtedex.download.tools;

import com.galtedex.download.model.TabInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, per tab id, the latest tab contents (cell json) and the tab last handed to the view.
 */
public class DataCollector {
	private final Map<Integer, String> mTabInfoContents = new HashMap<Integer, String>();
	private final Map<Integer, TabInfo> mUpdateTabInfos = new HashMap<Integer, TabInfo>();

	public static DataCollector getInstance() {
		return DataCollectorHolder.instance;
	}

	/**
	 * Holder class: the instance is built the first time getInstance runs, and class loading makes
	 * that one-time and thread-safe.
	 */
	private final static class DataCollectorHolder {
		private static final DataCollector instance = new DataCollector();
	}

	/**
	 * Synchronized on the instance so puts from several threads don't corrupt the map; a second
	 * put for the same tab id replaces the first.
	 */
	public synchronized void setTabInfoContents(int tabId, String contents) {
		mTabInfoContents.put(tabId, contents);
	}

	public synchronized void setUpdateTabInfo(int tabId, TabInfo tabInfo) {
		mUpdateTabInfos.put(tabId, tabInfo);
	}
}
