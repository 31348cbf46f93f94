/*
 * Holds the gateway's WAN link state and settings. Only wansettype has a setter, so the other
 * fields come from reflection-based filling or stay null and 0.
 */
package com.galtedex.hardap.transport.model;

/**
 * WAN settings of the gateway; wansettype is DHCP, STATIC, or a PPPOE state.
 */
public class WanInfo {
	private String password;
	/**
	 * An int, 0 on a new object.
	 */
	private int rj45plugged;
	private String username;
	private String wandns;
	private String wandnsbak;
	private String wangateway;
	private String wanip4addr;
	private String wanmacaddr;
	private String wanmask;
	/**
	 * Kept as a string, so a caller tells the types apart by text comparison.
	 */
	private String wansettype;

	public String getPassword() {
		return password;
	}

	public int getRj45plugged() {
		return rj45plugged;
	}

	public String getUsername() {
		return username;
	}

	public String getWandns() {
		return wandns;
	}

	public String getWandnsbak() {
		return wandnsbak;
	}

	public String getWangateway() {
		return wangateway;
	}

	public String getWanip4addr() {
		return wanip4addr;
	}

	public String getWanmacaddr() {
		return wanmacaddr;
	}

	public String getWanmask() {
		return wanmask;
	}

	public String getWansettype() {
		return wansettype;
	}

	public void setWansettype(String wansettype) {
		this.wansettype = wansettype;
	}
}
