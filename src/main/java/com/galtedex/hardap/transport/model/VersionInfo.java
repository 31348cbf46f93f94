/*
 * Holds the gateway's hardware and software version strings, both null until set.
 */
package com.galtedex.hardap.transport.model;

/**
 * Hardware and software version of the gateway.
 */
public class VersionInfo {
	private String hardware;
	private String software;

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getSoftware() {
		return software;
	}

	public void setSoftware(String software) {
		this.software = software;
	}
}
