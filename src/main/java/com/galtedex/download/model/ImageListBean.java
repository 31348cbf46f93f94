/*
 * Holds the image URL of one picture in a cell's list.
 */
package com.galtedex.download.model;

/**
 * One picture of a cell's scrolling list; assertUrl is its image.
 */
public class ImageListBean {
	private String assertUrl;

	public String getAssertUrl() {
		return assertUrl;
	}
}
