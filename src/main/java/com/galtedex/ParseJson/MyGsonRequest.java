/*
 * Sends a Volley request and turns its body into a T with Gson on Volley's worker thread, then
 * hands the object to the listener together with the request. The body is decoded with the charset
 * named in the response headers, with UTF-8 when none is named. The cache entry is built from the
 * same headers.
 */
package com.galtedex.ParseJson;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request whose json answer is turned into an object of the given class with Gson; headers
 * may be null. A body that is not json of that shape is reported as a ParseError.
 */
public class MyGsonRequest<T> extends Request<T> {
	private final Gson mGson = new Gson();
	private final Class<T> mClazz;
	private final Map<String, String> mHeaders;
	private final Response.Listener<T> mListener;

	public MyGsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClazz = clazz;
		mHeaders = headers;
		mListener = listener;
	}

	@Override
	public Map<String, String> getHeaders() {
		// A null map falls back to Volley's default headers instead of sending none.
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// A bad charset name and a body that is not valid json both end as a ParseError for
			// the error listener. An empty body or json null gives a success with a null result.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// The listener gets the request as well as the parsed object.
		mListener.onResponse(this, response);
	}
}
