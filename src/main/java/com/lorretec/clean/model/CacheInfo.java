/*
 * Holds what is shown for one package in the cache list: its package name, label, icon and three
 * sizes as display strings. It only stores values; nothing here computes, formats or checks them.
 */
package com.lorretec.clean.model;

import android.graphics.drawable.Drawable;

/**
 * 应用缓存信息对象类
 * @ClassName: CacheInfo
 * @Description: Cache, code and data sizes of one installed package, kept as the formatted
 * strings of TextFormater.dataSizeFormat ("0B" when empty).
 */
public class CacheInfo {

	private String packageName;
	private String name;
	private Drawable icon;
	/**
	 * Display text, not a byte count, so it cannot be summed or compared numerically as it stands.
	 */
	private String cacheSize;
	private String codeSize;
	private String dataSize;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(String cacheSize) {
		this.cacheSize = cacheSize;
	}

	public void setCodeSize(String codeSize) {
		this.codeSize = codeSize;
	}

	public void setDataSize(String dataSize) {
		this.dataSize = dataSize;
	}
}
