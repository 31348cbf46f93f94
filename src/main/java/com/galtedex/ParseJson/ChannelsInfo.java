/*
 * Holds one channel entry of the upgrade answer; Gson fills the fields, and the rest of the code
 * only reads them through the getters.
 */
package com.galtedex.ParseJson;

/**
 * One channel of the upgrade answer: {"channelID":"..","downloadUrl":".."}.
 */
public class ChannelsInfo {
	private String channelID;
	private String downloadUrl;

	public String getChannelID() {
		return channelID;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
