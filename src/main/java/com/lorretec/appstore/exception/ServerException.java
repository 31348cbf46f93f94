package com.lorretec.appstore.exception;

/**
 * Thrown by HttpClient when the server answers with HTTP 500.
 */
public class ServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerException() {
        super();
    }
}
