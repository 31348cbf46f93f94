/*
 * Holds the image URL of one related cell.
 */
package com.galtedex.download.model;

/**
 * A related cell shown with a cell; posterUrl is its image.
 */
public class CellScaleInfo {
	private String posterUrl;

	public String getPosterUrl() {
		return posterUrl;
	}
}
