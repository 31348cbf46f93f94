/*
 * Checked exception with no message and only the implicit constructor.
 */
package com.lorretec.appstore.exception;

public class StopDownloadException extends Exception {
	private static final long serialVersionUID = 3474795236022975717L;
}
