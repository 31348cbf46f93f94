/*
 * Stand-in for com.android.volley.Request of the modified Volley library. A request
 * knows its method, URL, tag, retry policy and error listener; subclasses turn the HTTP answer into
 * their result (parseNetworkResponse, on a worker thread) and hand it to their listener
 * (deliverResponse, on the main thread). Errors reach errorListener.onErrorResponse(this, error).
 */
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

	/**
	 * Only four methods are defined here; stock Volley also defines HEAD, OPTIONS, TRACE, PATCH
	 * and -1 for GET-or-POST, and the queue here sends any other number as GET.
	 */
	public interface Method {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}

	private final int mMethod;
	private final String mUrl;
	private final Response.ErrorListener mErrorListener;
	private Object mTag;
	private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy();
	private boolean mShouldCache = true;

	public Request(int method, String url, Response.ErrorListener listener) {
		mMethod = method;
		mUrl = url;
		mErrorListener = listener;
	}

	public int getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	public Request<?> setTag(Object tag) {
		mTag = tag;
		return this;
	}

	public Object getTag() {
		return mTag;
	}

	public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) {
		mRetryPolicy = retryPolicy;
		return this;
	}

	public DefaultRetryPolicy getRetryPolicy() {
		return mRetryPolicy;
	}

	/**
	 * Kept for the callers; this stand-in has no cache, so every request goes to the network.
	 */
	public final Request<?> setShouldCache(boolean shouldCache) {
		mShouldCache = shouldCache;
		return this;
	}

	public final boolean shouldCache() {
		return mShouldCache;
	}

	public Map<String, String> getHeaders() {
		return Collections.emptyMap();
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/**
	 * The body sent with POST and PUT; null sends none.
	 */
	public byte[] getBody() {
		return null;
	}

	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	protected abstract void deliverResponse(T response);

	public void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(this, error);
		}
	}

	@Override
	public String toString() {
		return "[" + mMethod + "] " + mUrl + " " + mTag;
	}
}
