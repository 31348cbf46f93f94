/*
 * Wraps one string for ResDownloadListener; data is public and not final, so a listener can change
 * it.
 */
package com.galtedex.download.model;

/**
 * Event handed to ResDownloadListener.processEvent; data is the load path of the portal data that
 * has just been put in place.
 */
public class ResDownloadEvent {
	public String data;

	public ResDownloadEvent(String data) {
		this.data = data;
	}
}
