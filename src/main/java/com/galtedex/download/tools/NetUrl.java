/*
 * Builds the portal's GET URLs by concatenation: a base address, then "/iepg", the endpoint name
 * and query parameters in a fixed order. The server and logo bases are mutable statics that start
 * at built-in defaults and can be replaced at runtime. Arguments are appended as given, without
 * URL encoding, so a null argument appears as the text "null".
 */
package com.galtedex.download.tools;

import android.text.TextUtils;

public class NetUrl {
	private static final String WEB_CONTENT_IEPG = "/iepg";
	private static String SERVER_ADDRESS = "http://iepg.example";
	private static String LOGO_ADDRESS = "http://iepg.example";

	/**
	 * Empty or null input keeps the current base; call this before building URLs so they use the
	 * new server.
	 */
	public static void initAddress(String address) {
		if (!TextUtils.isEmpty(address)) {
			SERVER_ADDRESS = address;
		}
	}

	public static void initLogoAddress(String address) {
		if (!TextUtils.isEmpty(address)) {
			LOGO_ADDRESS = address;
		}
	}

	public static String getRoleTab(String roleId, String version,
			String productType, String areaCode, String cp, String appType,
			String isTest) {
		StringBuffer sBuffer = new StringBuffer(SERVER_ADDRESS);
		sBuffer.append(WEB_CONTENT_IEPG);
		sBuffer.append("/getRoleTab?roleId=");
		sBuffer.append(roleId);
		sBuffer.append("&version=");
		sBuffer.append(version);
		sBuffer.append("&productType=");
		sBuffer.append(productType);
		sBuffer.append("&areaCode=");
		sBuffer.append(areaCode);
		sBuffer.append("&cp=");
		sBuffer.append(cp);
		sBuffer.append("&appType=");
		sBuffer.append(appType);
		sBuffer.append("&isTest=");
		sBuffer.append(isTest);
		return sBuffer.toString();
	}

	/**
	 * Uses the separate logo base, so marquee requests can go to a different host than the tab
	 * requests.
	 */
	public static String getLogoUrl(String version, String productType,
			String areaCode, String marqueeVersion, String type) {
		StringBuffer sBuffer = new StringBuffer(LOGO_ADDRESS);
		sBuffer.append(WEB_CONTENT_IEPG);
		sBuffer.append("/getMarquee?version=");
		sBuffer.append(version);
		sBuffer.append("&productType=");
		sBuffer.append(productType);
		sBuffer.append("&areaCode=");
		sBuffer.append(areaCode);
		sBuffer.append("&marqueeVersion=");
		sBuffer.append(marqueeVersion);
		sBuffer.append("&type=");
		sBuffer.append(type);
		return sBuffer.toString();
	}
	
	/**
	 * Uses neither base address: the ip argument is the whole endpoint prefix, and String.valueOf
	 * turns a null ip into "null".
	 */
	public static String getLauncherImageUrl(String ip,String packName){
		StringBuffer stringBuffer = new StringBuffer(String.valueOf(ip));
		stringBuffer.append("?method=getPic&packName=");
		stringBuffer.append(packName);
		return stringBuffer.toString();
	}
	
	/**
	 * The query order (tabId, version, isTest, planId) differs from the parameter order, where
	 * versionCode comes first.
	 */
	public static String getTabCell(String versionCode, String tabId,
			String isTest, String planId) {
		StringBuffer sBuffer = new StringBuffer(SERVER_ADDRESS);
		sBuffer.append(WEB_CONTENT_IEPG);
		sBuffer.append("/getTabCell?tabId=");
		sBuffer.append(tabId);
		sBuffer.append("&version=");
		sBuffer.append(versionCode);
		sBuffer.append("&isTest=");
		sBuffer.append(isTest);
		sBuffer.append("&planId=");
		sBuffer.append(planId);
		return sBuffer.toString();
	}

}
