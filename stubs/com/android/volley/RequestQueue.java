/*
 * Stand-in for com.android.volley.RequestQueue of the modified Volley library. It does real HTTP
 * with HttpURLConnection on a pool of four worker threads, retries a timed-out attempt as the
 * request's DefaultRetryPolicy allows, parses the answer on the worker thread and delivers the
 * result or the error on the main looper. It keeps no cache. After stop() nothing more is sent and
 * answers still on their way are dropped.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
	private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

	private final Handler mDelivery = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor;
	private volatile boolean mStopped = true;

	public void start() {
		stop();
		final AtomicInteger count = new AtomicInteger();
		mExecutor = Executors.newFixedThreadPool(DEFAULT_NETWORK_THREAD_POOL_SIZE,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "Volley-NetworkDispatcher-" + count.incrementAndGet());
						thread.setDaemon(true);
						return thread;
					}
				});
		mStopped = false;
	}

	public void stop() {
		mStopped = true;
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
	}

	/**
	 * Queues the request; on a stopped queue it is never sent.
	 */
	public <T> Request<T> add(final Request<T> request) {
		ExecutorService executor = mExecutor;
		if (mStopped || executor == null) {
			return request;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				process(request);
			}
		});
		return request;
	}

	private <T> void process(final Request<T> request) {
		Response<T> response;
		try {
			NetworkResponse networkResponse = performRequest(request);
			response = request.parseNetworkResponse(networkResponse);
			if (response == null) {
				response = Response.error(new ParseError(networkResponse));
			}
		} catch (VolleyError error) {
			response = Response.error(error);
		} catch (RuntimeException e) {
			response = Response.error(new VolleyError(e));
		}

		final Response<T> result = response;
		if (mStopped) {
			return;
		}
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (mStopped) {
					return;
				}
				if (result.isSuccess()) {
					request.deliverResponse(result.result);
				} else {
					request.deliverError(result.error);
				}
			}
		});
	}

	/**
	 * One attempt after another until one gets an answer; only a timeout is retried, as in Volley.
	 * A status outside 200-299 is an error carrying the answer.
	 */
	private NetworkResponse performRequest(Request<?> request) throws VolleyError {
		DefaultRetryPolicy policy = request.getRetryPolicy();
		while (true) {
			if (mStopped) {
				throw new VolleyError("request queue stopped");
			}
			HttpURLConnection connection = null;
			try {
				connection = openConnection(request, policy.getCurrentTimeout());
				int statusCode = connection.getResponseCode();
				if (statusCode == -1) {
					throw new IOException("Could not retrieve response code from HttpUrlConnection.");
				}
				Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
					if (header.getKey() != null && !header.getValue().isEmpty()) {
						headers.put(header.getKey(), header.getValue().get(0));
					}
				}
				InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
				byte[] data = readFully(in);
				NetworkResponse networkResponse = new NetworkResponse(statusCode, data, headers);
				// An answer outside 200-299 ends the request here with no retry; stock Volley
				// retries a 401 or 403 through the retry policy as an auth failure.
				if (statusCode < 200 || statusCode > 299) {
					throw new VolleyError(networkResponse);
				}
				return networkResponse;
			} catch (SocketTimeoutException e) {
				policy.retry(new VolleyError(e));
			} catch (IOException e) {
				throw new VolleyError(e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	private HttpURLConnection openConnection(Request<?> request, int timeoutMs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		switch (request.getMethod()) {
		case Request.Method.POST:
			connection.setRequestMethod("POST");
			writeBody(connection, request);
			break;
		case Request.Method.PUT:
			connection.setRequestMethod("PUT");
			writeBody(connection, request);
			break;
		case Request.Method.DELETE:
			connection.setRequestMethod("DELETE");
			break;
		default:
			connection.setRequestMethod("GET");
			break;
		}
		return connection;
	}

	private void writeBody(HttpURLConnection connection, Request<?> request) throws IOException {
		byte[] body = request.getBody();
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", request.getBodyContentType());
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in == null) {
			return bytes.toByteArray();
		}
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
