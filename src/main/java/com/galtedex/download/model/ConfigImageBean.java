/*
 * Holds the image URL of one logo entry.
 */
package com.galtedex.download.model;

/**
 * One logo of the marquee config; bgImage is the image URL.
 */
public class ConfigImageBean {
	private String bgImage;

	public String getBgImage() {
		return bgImage;
	}
}
