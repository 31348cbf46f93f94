/*
 * Stand-in for com.android.volley.toolbox.HttpHeaderParser of the modified Volley library: reads the
 * cache headers and the charset of an answer.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Date;
import java.util.Map;

public class HttpHeaderParser {

	/**
	 * Date, Cache-Control max-age and ETag of the answer, as Volley keeps them with a cache entry.
	 */
	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		long now = System.currentTimeMillis();
		Map<String, String> headers = response.headers;
		long serverDate = 0;
		long maxAge = 0;

		String headerValue = headers == null ? null : headers.get("Date");
		if (headerValue != null) {
			try {
				serverDate = Date.parse(headerValue);
			} catch (IllegalArgumentException e) {
				serverDate = 0;
			}
		}
		headerValue = headers == null ? null : headers.get("Cache-Control");
		if (headerValue != null) {
			// Only max-age is read; stock Volley also gives no entry for no-cache or no-store, and
			// uses Expires when max-age is missing.
			for (String token : headerValue.split(",")) {
				token = token.trim();
				if (token.startsWith("max-age=")) {
					try {
						maxAge = Long.parseLong(token.substring(8));
					} catch (NumberFormatException e) {
						maxAge = 0;
					}
				}
			}
		}

		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.etag = headers == null ? null : headers.get("ETag");
		entry.serverDate = serverDate;
		entry.softTtl = now + maxAge * 1000;
		entry.ttl = entry.softTtl;
		entry.responseHeaders = headers;
		return entry;
	}

	/**
	 * The charset named in Content-Type, or defaultCharset when there is none.
	 */
	public static String parseCharset(Map<String, String> headers, String defaultCharset) {
		String contentType = headers == null ? null : headers.get("Content-Type");
		if (contentType != null) {
			String[] params = contentType.split(";");
			for (int i = 1; i < params.length; i++) {
				String[] pair = params[i].trim().split("=");
				if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
					return pair[1];
				}
			}
		}
		return defaultCharset;
	}
}
