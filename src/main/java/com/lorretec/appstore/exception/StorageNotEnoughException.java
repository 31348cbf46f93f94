/*
 * Checked exception whose only constructor requires a detail message.
 */
package com.lorretec.appstore.exception;

public class StorageNotEnoughException extends Exception {
	private static final long serialVersionUID = 2345095807520994222L;

	public StorageNotEnoughException(String msg) {
		super(msg);
	}
}
