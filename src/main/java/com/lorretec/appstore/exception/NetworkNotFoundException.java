/*
 * Checked exception with message, cause, both-or-neither constructors; HttpClient.postByte lists
 * it in its throws clause.
 */
package com.lorretec.appstore.exception;

public class NetworkNotFoundException extends Exception {
	private static final long serialVersionUID = -236384223350534054L;

	public NetworkNotFoundException() {
        super();
    }

    public NetworkNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkNotFoundException(Throwable throwable) {
        super(throwable);
    }
}
