/*
 * Holds one upgrade description parsed from the server reply: the target package, the newest and
 * minimum version name and code, release notes and a list of channels. Fields start as null or 0
 * and are filled through setters; getChannel and toString read the channel list directly.
 */
package com.galtedex.ParseJson;

import java.util.List;

public class UpgradeInfo{
	
	private String packageName = null;
	
	private String versionName = null;
	
	private int versionCode = 0;
	
	private String miniVersionName = null;
	
	private int miniVersionCode = 0;
	
	private String info = null;
	
	/**
	 * Per-channel entries; the request code treats a reply with a null or empty list as unusable
	 * and drops it.
	 */
	private List<ChannelsInfo> channels = null;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getMiniVersionName() {
		return miniVersionName;
	}

	public void setMiniVersionName(String miniVersionName) {
		this.miniVersionName = miniVersionName;
	}

	public int getMiniVersionCode() {
		return miniVersionCode;
	}

	public void setMiniVersionCode(int miniVersionCode) {
		this.miniVersionCode = miniVersionCode;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<ChannelsInfo> getChannels() {
		return channels;
	}

	public void setChannels(List<ChannelsInfo> channels) {
		this.channels = channels;
	}

	/**
	 * Returns null when no channel list was set; an index outside the list still makes List.get
	 * throw IndexOutOfBoundsException.
	 */
	public ChannelsInfo getChannel(int index){
		return channels!=null ? channels.get(index) : null;
	}
	
	/**
	 * Reads only the first channel, so it needs a non-empty channel list; UpgradeRequestData calls
	 * it only after checking that.
	 */
	public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("------------->packageName:"+packageName+" \n");
        strBuf.append("------------->versionName:"+versionName+" \n");
        strBuf.append("------------->versionCode:"+versionCode+" \n");
        
        strBuf.append("------------->miniVersionName:"+miniVersionName+" \n");
        strBuf.append("------------->miniVersionCode:"+miniVersionCode+" \n");
        strBuf.append("------------->info:"+info+" \n");
        
        strBuf.append("------------->channelId:"+channels.get(0).getChannelID()+" \n");
        strBuf.append("------------->channelId:"+channels.get(0).getDownloadUrl()+" \n");
        
        
        return strBuf.toString();
    }    
}
