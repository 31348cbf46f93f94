/*
 * Checked exception that HttpClient.createURI throws when a path cannot be parsed as a URI. Its
 * message joins a localized error string with the path.
 */
package com.lorretec.appstore.exception;

public class IllegalUrlException extends Exception {
	private static final long serialVersionUID = 1324820529390148899L;

	public IllegalUrlException() {
        super();
    }

    public IllegalUrlException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public IllegalUrlException(String detailMessage) {
        super(detailMessage);
    }

    public IllegalUrlException(Throwable throwable) {
        super(throwable);
    }
}
