/*
 * Checked exception carrying no message; it has only the implicit no-argument constructor.
 */
package com.lorretec.appstore.exception;

public class ApkNotExistException extends Exception {
	private static final long serialVersionUID = -7255630957903929825L;
}
