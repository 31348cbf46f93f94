/*
 * Holds the service addresses obtained after authentication in one shared instance, which the
 * program reads and fills through the getters and setters. self() creates the instance on first
 * use under the class lock. getAuthJsonString serialises whatever fields are set at that moment.
 */
package com.galtedex.auth.entity;

import com.google.gson.Gson;

/**
 * 鉴权后得到的各服务地址；字段名即 JSON 的键，Gson 按字段映射。
 */
public class AddressData {
	/**
	 * Gson skips static fields, so the shared instance never appears in the output of
	 * getAuthJsonString and cannot recurse into itself.
	 */
	private static AddressData sAddressData;

	/** IEPG服务地址 */
	private String serverAddress;
	/** 广告服务地址 */
	private String adsServerAddress;
	/** 专题服务地址 */
	private String topicServerAddress;
	/** IUC服务地址 */
	private String iucServerAddress;
	/** 应用商店服务地址 */
	private String appstoreServerAddress;
	/** 播放服务地址 */
	private String playerServerAddress;
	/** CIBN鉴权地址 */
	private String authAddress;
	/** CIBN升级地址 */
	private String cibnUpdateAddress;
	/** 搜索服务地址 */
	private String searchAddress;

	/**
	 * 程序共用的地址对象
	 */
	public static synchronized AddressData self() {
		// Creation is lazy, and the synchronized method keeps two threads from building two
		// instances.
		if (sAddressData == null) {
			sAddressData = new AddressData();
		}
		return sAddressData;
	}

	/**
	 * 地址的 JSON 串（键同字段名，空地址不写），回传给 js
	 */
	public String getAuthJsonString() {
		// A new Gson is made on every call, with no naming policy, so the keys are the field names
		// exactly as declared. An instance with nothing set gives {}.
		return new Gson().toJson(this);
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getAdsServerAddress() {
		return adsServerAddress;
	}

	public void setAdsServerAddress(String adsServerAddress) {
		this.adsServerAddress = adsServerAddress;
	}

	public String getTopicServerAddress() {
		return topicServerAddress;
	}

	public void setTopicServerAddress(String topicServerAddress) {
		this.topicServerAddress = topicServerAddress;
	}

	public String getIucServerAddress() {
		return iucServerAddress;
	}

	public void setIucServerAddress(String iucServerAddress) {
		this.iucServerAddress = iucServerAddress;
	}

	public String getAppstoreServerAddress() {
		return appstoreServerAddress;
	}

	public void setAppstoreServerAddress(String appstoreServerAddress) {
		this.appstoreServerAddress = appstoreServerAddress;
	}

	public String getPlayerServerAddress() {
		return playerServerAddress;
	}

	public void setPlayerServerAddress(String playerServerAddress) {
		this.playerServerAddress = playerServerAddress;
	}

	public String getAuthAddress() {
		return authAddress;
	}

	public void setAuthAddress(String authAddress) {
		this.authAddress = authAddress;
	}

	public String getCibnUpdateAddress() {
		return cibnUpdateAddress;
	}

	public void setCibnUpdateAddress(String cibnUpdateAddress) {
		this.cibnUpdateAddress = cibnUpdateAddress;
	}

	public String getSearchAddress() {
		return searchAddress;
	}

	public void setSearchAddress(String searchAddress) {
		this.searchAddress = searchAddress;
	}
}
