/*
 * Checked exception that HttpClient.requestByte and Response throw when a reply fails to execute,
 * has a non-200 status, or cannot be read or parsed.
 */
package com.lorretec.appstore.exception;

public class HttpResponseException extends Exception {
	private static final long serialVersionUID = 4081383395498599695L;

	public HttpResponseException() {
        super();
    }

    public HttpResponseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpResponseException(String detailMessage) {
        super(detailMessage);
    }

    public HttpResponseException(Throwable throwable) {
        super(throwable);
    }
}
