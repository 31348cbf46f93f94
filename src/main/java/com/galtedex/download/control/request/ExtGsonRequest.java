/*
 * Volley GET request that captures the response body as text, then hands the same response to
 * MyGsonRequest for parsing.
 */
package com.galtedex.download.control.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galtedex.ParseJson.MyGsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * GET Gson request that also keeps the raw json text of the answer (getJson), so the caller can
 * store it as it came.
 */
public class ExtGsonRequest<T> extends MyGsonRequest<T> {
	private String mJson;

	public ExtGsonRequest(String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, clazz, headers, listener, errorListener);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the response's Content-Type header, falling back to utf-8;
			// e.g. "application/json; charset=GBK" is decoded as GBK.
			mJson = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			// With an unknown charset the text is dropped but parsing still goes ahead, so getJson
			// can be null even when the typed result arrives.
			mJson = null;
		}
		return super.parseNetworkResponse(response);
	}

	/**
	 * Null until a response has been parsed, so read it from the response listener rather than
	 * right after queuing the request.
	 */
	public String getJson() {
		return mJson;
	}
}
