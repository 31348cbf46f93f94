/*
 * Checked exception built with or without a detail message; it adds no fields.
 */
package com.lorretec.appstore.exception;

public class DownladFailedException extends Exception{
	private static final long serialVersionUID = 9010949788046119579L;

	public DownladFailedException(String detailMessage) {
		super(detailMessage);
	}
	
	public DownladFailedException() {
	}
}
