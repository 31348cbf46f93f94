/*
 * Holds the logo config's version string and its list of logo entries; either may be null, since
 * this class sets neither.
 */
package com.galtedex.download.model;

import java.util.List;

/**
 * The logo (marquee) config: {"marqueeVersion":"..","marqueeList":[{"bgImage":".."}]}.
 */
public class ConfigBean {
	private String marqueeVersion;
	private List<ConfigImageBean> marqueeList;

	public String getMarqueeVersion() {
		return marqueeVersion;
	}

	public List<ConfigImageBean> getMarqueeList() {
		return marqueeList;
	}
}
