/*
 * Stand-in for com.android.volley.Response of the modified Volley library. Unlike stock Volley, the
 * listeners are handed the request too: Listener.onResponse(Request, T) and
 * ErrorListener.onErrorResponse(Object request, VolleyError), so one listener can serve many
 * requests and tell them apart by their tag.
 */
package com.android.volley;

public class Response<T> {

	public interface Listener<T> {
		public void onResponse(Request<?> request, T response);
	}

	public interface ErrorListener {
		/**
		 * request is the Request that failed.
		 */
		public void onErrorResponse(Object request, VolleyError error);
	}

	public final T result;
	public final Cache.Entry cacheEntry;
	public final VolleyError error;

	private Response(T result, Cache.Entry cacheEntry) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = null;
	}

	private Response(VolleyError error) {
		this.result = null;
		this.cacheEntry = null;
		this.error = error;
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, cacheEntry);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(error);
	}

	public boolean isSuccess() {
		return error == null;
	}
}
