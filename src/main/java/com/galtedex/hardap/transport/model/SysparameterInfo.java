/*
 * Read-only holder of the gateway's Wi-Fi option strings and its default values. There are no
 * setters, so the fields are filled only by reflection. On a plain new instance all of them are
 * null.
 */
package com.galtedex.hardap.transport.model;

/**
 * The Wi-Fi choices the gateway offers (security, channels, modes) and its defaults.
 */
public class SysparameterInfo {
	private String wifiSecurity_1;
	private String channel_24_11;
	private String channel_58_2;
	private String mode_1;
	private String defaultChannel;
	private String defaultMode;
	private String defaultWifiFrequency;
	private String defaultWifiSecurity;

	public String getWifiSecurity_1() {
		return wifiSecurity_1;
	}

	public String getChannel_24_11() {
		return channel_24_11;
	}

	public String getChannel_58_2() {
		return channel_58_2;
	}

	public String getMode_1() {
		return mode_1;
	}

	/**
	 * Defaults are kept as strings, so a caller parses them before comparing them with numeric
	 * values.
	 */
	public String getDefaultChannel() {
		return defaultChannel;
	}

	public String getDefaultMode() {
		return defaultMode;
	}

	public String getDefaultWifiFrequency() {
		return defaultWifiFrequency;
	}

	public String getDefaultWifiSecurity() {
		return defaultWifiSecurity;
	}
}
