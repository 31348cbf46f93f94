/*
 * Holds the base prefix that HttpClient.createURI puts in front of relative paths.
 */
package com.lorretec.appstore.http;

public class HttpConstants {
	public static final String SERVER_URL_BASIC = "";
}
