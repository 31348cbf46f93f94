/*
 * Public-field holder for request parameters; isTest starts at "0".
 */
package com.galtedex.download.model;

public class RequestBeen {
	public String versionCode;
	public String cityCode;
	public String platFrom;
	public String ip;
	public String appType;
	// 0非测试 ；1测试
	public String isTest = "0";
}
