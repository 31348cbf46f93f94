/*
 * Stand-in for com.android.volley.ParseError of the modified Volley library: the body came back but
 * could not be turned into the request's result.
 */
package com.android.volley;

public class ParseError extends VolleyError {
	public ParseError(NetworkResponse response) {
		super(response);
	}

	public ParseError(Throwable cause) {
		super(cause);
	}
}
