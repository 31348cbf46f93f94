/*
 * Data holder for the gateway LAN's DHCP range, DNS servers, mask and LAN address, with a getter
 * and setter for every field except gateway.
 */
package com.galtedex.hardap.transport.model;

/**
 * DHCP settings of the gateway's LAN side; dhcpenable 0 is off.
 */
public class DHCPInfo {
	private String beginip;
	/**
	 * An int, so a new object starts at 0.
	 */
	private int dhcpenable;
	private String dns;
	private String dnsbak;
	private String endip;
	private String gateway;
	private String mask;
	private String lanip;

	public String getBeginip() {
		return beginip;
	}

	public void setBeginip(String beginip) {
		this.beginip = beginip;
	}

	public int getDhcpenable() {
		return dhcpenable;
	}

	public void setDhcpenable(int dhcpenable) {
		this.dhcpenable = dhcpenable;
	}

	public String getDns() {
		return dns;
	}

	public void setDns(String dns) {
		this.dns = dns;
	}

	public String getDnsbak() {
		return dnsbak;
	}

	public void setDnsbak(String dnsbak) {
		this.dnsbak = dnsbak;
	}

	public String getEndip() {
		return endip;
	}

	public void setEndip(String endip) {
		this.endip = endip;
	}

	/**
	 * There is no setter, so only reflection or code in this class fills gateway; on an object
	 * built by hand it stays null.
	 */
	public String getGateway() {
		return gateway;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getLanip() {
		return lanip;
	}

	public void setLanip(String lanip) {
		this.lanip = lanip;
	}
}
