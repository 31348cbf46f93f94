/*
 * Stand-in for com.android.volley.Cache of the modified Volley library. Only its Entry is kept:
 * HttpHeaderParser.parseCacheHeaders fills one for Response.success. This stand-in keeps no cache;
 * every request goes to the network.
 */
package com.android.volley;

import java.util.Map;

public interface Cache {

	public static class Entry {
		public byte[] data;
		public String etag;
		public long serverDate;
		public long ttl;
		public long softTtl;
		public Map<String, String> responseHeaders;
	}
}
