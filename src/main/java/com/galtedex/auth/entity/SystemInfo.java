package com.galtedex.auth.entity;

/**
 * 鉴权用的设备信息
 */
public class SystemInfo {
	/** MAC地址 */
	public String mac;
	/** 城市代码 */
	public String areaCode;
	/** 智能卡号 */
	public String smartCard;
	/** 软件版本 */
	public String sVersion;
	/** 硬件版本 */
	public String hVersion;
	/** 平台 */
	public String platform;
}
