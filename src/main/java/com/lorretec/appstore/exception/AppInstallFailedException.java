/*
 * Checked exception that can be thrown with or without a detail message; it adds no state.
 */
package com.lorretec.appstore.exception;

public class AppInstallFailedException extends Exception {
	private static final long serialVersionUID = -7865360799530194179L;

	public AppInstallFailedException() {
	}
	
	public AppInstallFailedException(String detailMessage) {
		super(detailMessage);
	}
}
