/*
 * Holds one access point's state and settings; channel, mode and password have no setters, while
 * the other fields can be changed.
 */
package com.galtedex.hardap.transport.model;

/**
 * One access point of the gateway, told apart by ssid_id.
 */
public class WifiAPInfo {
	private int apState;
	private int ssid_id;
	/**
	 * Like the other int fields, this starts at 0 on a new object.
	 */
	private int fequency;
	private int security;
	private String ssid;
	private int channel;
	private int mode;
	/**
	 * There is no setter, so password is filled only by reflection or stays null.
	 */
	private String password;

	public int getApState() {
		return apState;
	}

	public void setApState(int apState) {
		this.apState = apState;
	}

	public int getSsid_id() {
		return ssid_id;
	}

	public void setSsid_id(int ssid_id) {
		this.ssid_id = ssid_id;
	}

	public int getFequency() {
		return fequency;
	}

	public void setFequency(int fequency) {
		this.fequency = fequency;
	}

	public int getSecurity() {
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public int getChannel() {
		return channel;
	}

	public int getMode() {
		return mode;
	}

	public String getPassword() {
		return password;
	}
}
