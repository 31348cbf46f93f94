/*
 * Checked exception with message, cause, both-or-neither constructors, so a request failure can
 * carry its underlying cause.
 */
package com.lorretec.appstore.exception;

public class HttpRequestException extends Exception {
	private static final long serialVersionUID = 7398738372040374424L;

	public HttpRequestException() {
        super();
    }

    public HttpRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpRequestException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * When only a cause is given, the detail message becomes the cause's toString, as Throwable
     * does.
     */
    public HttpRequestException(Throwable throwable) {
        super(throwable);
    }
}
