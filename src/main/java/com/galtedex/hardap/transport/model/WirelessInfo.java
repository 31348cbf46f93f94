/*
 * Read-only holder of one scanned network: its identity, security text, channels, signal level and
 * connection state. There are no setters, so all values come from reflection and the ints default
 * to 0.
 */
package com.galtedex.hardap.transport.model;

/**
 * One wireless network the gateway sees in a scan.
 */
public class WirelessInfo {
	private String bssid;
	private String capabilities;
	private int channel;
	private int connectstate;
	private String encrypttype;
	private int extchannel;
	private int level;
	private String ssid;

	public String getBssid() {
		return bssid;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public int getChannel() {
		return channel;
	}

	public int getConnectstate() {
		return connectstate;
	}

	public String getEncrypttype() {
		return encrypttype;
	}

	public int getExtchannel() {
		return extchannel;
	}

	public int getLevel() {
		return level;
	}

	public String getSsid() {
		return ssid;
	}
}
