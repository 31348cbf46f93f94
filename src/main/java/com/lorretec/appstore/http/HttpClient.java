/*
 * Wraps one Apache DefaultHttpClient, built in the constructor over a thread-safe pooled
 * connection manager, and exposes get, post and postByte calls that return Response objects. Each
 * call resolves the path with createURI, builds a GET or POST with createUriRequest, applies
 * timeouts, the retry handler and an Accept-Charset header, then executes it. Form requests (get
 * and post) turn transport failures and HTTP 500 into a broadcast of IOEXCEPTION_ACTION plus an
 * exception. Byte posts turn any failure or any non-200 status into HttpResponseException, without
 * broadcasting. Call shutdown when finished to release the pooled connections.
 */
package com.lorretec.appstore.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorretec.appstore.R;
import com.lorretec.appstore.exception.HttpRequestException;
import com.lorretec.appstore.exception.HttpResponseException;
import com.lorretec.appstore.exception.IllegalUrlException;
import com.lorretec.appstore.exception.NetworkNotFoundException;
import com.lorretec.appstore.exception.ServerException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpClient {
	/**
	 * Used to send failure broadcasts and to read the localized URL error string, so it must be
	 * non-null before any request runs.
	 */
	public Context mContext;
	/**
	 * Applied per request: 5000 ms to open a connection and 5000 ms of silence allowed while
	 * waiting for data.
	 */
	public static final int CONNECTION_TIMEOUT_MS = 5000;
	public static final int SOCKET_TIMEOUT_MS = 5000;
	/**
	 * Cap on pooled connections across all hosts, handed to the connection manager in
	 * initHttpClient.
	 */
	public static final int MAX_CONNECTIONS = 10;
	/**
	 * Checked by mRequestRetryHandler, so one request runs at most three times in total.
	 */
	private static final int AUTO_RETRY_TIMES = 3;
	private org.apache.http.client.HttpClient mHttpClient = null;
	private DefaultHttpClient mDefaultHttpClient = null;
	/**
	 * Action of the empty Intent broadcast through mContext when a form request fails or gets HTTP
	 * 500; receivers must register for this exact string.
	 */
	public static final String IOEXCEPTION_ACTION = "httpclient is disconnected action";

	public HttpClient(Context context) {
		mContext = context;
		initHttpClient();
	}

	/**
	 * GET with no query parameters.
	 */
	public Response get(String urlPath) throws IllegalUrlException,
			ServerException, IOException {
		return get(urlPath, null);
	}

	public Response get(String urlPath, ArrayList<BasicNameValuePair> params)
			throws IllegalUrlException, ServerException, IOException {
		return request(urlPath, params, "GET");
	}

	public Response post(String urlPath, ArrayList<BasicNameValuePair> params)
			throws IllegalUrlException, ServerException, IOException {
		// A null list becomes an empty one, so the POST always carries a form entity, possibly
		// with no fields.
		if (params == null)
			params = new ArrayList<BasicNameValuePair>();

		return request(urlPath, params, "POST");
	}

	/**
	 * Sends data as the raw POST body; requestByte decides how failures are reported.
	 */
	public Response postByte(String urlPath, byte[] data, File file)
			throws IllegalUrlException, HttpRequestException,
			NetworkNotFoundException, HttpResponseException {
		return requestByte(urlPath, data, "POST");
	}

	public Response postByte(String urlPath, byte[] data)
			throws IllegalUrlException, HttpRequestException,
			NetworkNotFoundException, HttpResponseException {
		return postByte(urlPath, data, null);
	}

	/**
	 * Registers http on port 80 and https on port 443 and shares one ThreadSafeClientConnManager,
	 * so the client can serve several threads at once. Timeouts are set per request in
	 * setupHTTPConnectionParams, not here.
	 */
	private void initHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(httpParams, MAX_CONNECTIONS);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager connManager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

		mDefaultHttpClient = new DefaultHttpClient(connManager, httpParams);
	}

	/**
	 * Executes a form request and wraps the reply. If execute throws, a broadcast is sent and a
	 * new exception of the same kind is thrown. ClientProtocolException must be caught first
	 * because it is a subclass of IOException.
	 */
	private Response request(String urlPath,
			ArrayList<BasicNameValuePair> params, String opType)
			throws IllegalUrlException, ServerException, IOException {
		URI createdURI = createURI(urlPath);
		HttpUriRequest method = createUriRequest(opType, createdURI, params);
		setupHTTPConnectionParams(method);
		HttpResponse httpResponse = null;
		try {
			httpResponse = mDefaultHttpClient.execute(method);
			return new Response(httpResponse, method);
		} catch (ClientProtocolException e) {
			Log.i("HttpClient", "HttpClient------------>ClientProtocolException");
			sendExceptionBroadcast();
			throw new ClientProtocolException();
		} catch (IOException e) {
			Log.i("HttpClient", "HttpClient------------>IOException");
			sendExceptionBroadcast();
			// The new IOException names the full URI, including any prefix createURI added.
			throw new IOException("url:" + createdURI);
		} finally {
			// Runs after the Response is built. A 500 status aborts the request, broadcasts, and
			// replaces the return value with ServerException, so callers never get a Response for
			// a 500. Other statuses, such as 404, pass through unchanged.
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 500) {
				Log.i("HttpClient", "HttpClient------------>ServerException");
				sendExceptionBroadcast();
				method.abort();
				throw new ServerException();
			}
		}
	}
	/**
	 * Carries no details about the failure; receivers learn only that one happened.
	 */
	private void sendExceptionBroadcast(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(IOEXCEPTION_ACTION);
		mContext.sendBroadcast(sendIntent);
	}
	/**
	 * Stricter than request: any execute failure and every status other than 200 become
	 * HttpResponseException, and nothing is broadcast.
	 */
	private Response requestByte(String urlPath, byte[] data, String opType)
			throws IllegalUrlException, HttpResponseException {
		URI createdURI = createURI(urlPath);
		HttpUriRequest method = createUriRequest(opType, createdURI, data);
		setupHTTPConnectionParams(method);
		HttpResponse httpResponse = null;
		Response result;
		try {
			httpResponse = mDefaultHttpClient.execute(method);
			result = new Response(httpResponse, method);
		} catch (Exception e) {
			// Catches runtime exceptions as well, and keeps only the original message.
			throw new HttpResponseException(e.getMessage());
		}
		// For example, a 201 or a 500 reply aborts the request and throws with the unprefixed path
		// in the message.
		if (httpResponse == null
				|| httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			method.abort();
			throw new HttpResponseException("getting HttpResponse error: "
					+ urlPath);
		}
		return result;
	}

	private URI createURI(String urlPath) throws IllegalUrlException {
		URI createdURI;
		try {
			if(!urlPath.startsWith("http://")){
				urlPath = HttpConstants.SERVER_URL_BASIC + urlPath;
			}
			createdURI = new URI(urlPath);
		} catch (URISyntaxException e) {
			String urlError = mContext.getResources().getString(
					R.string.url_style_error);
			throw new IllegalUrlException(urlError + urlPath);
		}
		return createdURI;
	}

	/**
	 * Builds a POST whose body is the list URL-encoded as a UTF-8 form, or a plain HttpGet for any
	 * other opType.
	 */
	private HttpUriRequest createUriRequest(String opType, URI createdURI,
			ArrayList<BasicNameValuePair> params)
			throws UnsupportedEncodingException {
		HttpEntity entity = null;
		HttpUriRequest method = null;
		if ("POST".equals(opType)) {
			method = new HttpPost(createdURI);
			// With Expect: 100-continue turned off, the body is sent at once instead of waiting
			// for the server's interim reply.
			method.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);
			if (null != params) {
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			}
			((HttpPost) method).setEntity(entity);
		} else {
			method = new HttpGet(createdURI);
		}
		return method;
	}

	private HttpUriRequest createUriRequest(String opType, URI createdURI,
			byte[] data) {
		HttpEntity entity = null;
		HttpUriRequest method = null;
		if ("POST".equals(opType)) {
			method = new HttpPost(createdURI);
			method.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);
			// Null or zero-length data leaves the POST without a body.
			if (data != null && data.length > 0) {
				entity = new ByteArrayEntity(data);
			}
			((HttpPost) method).setEntity(entity);
		} else {
			method = new HttpGet(createdURI);
		}
		return method;
	}

	/**
	 * Timeouts go on the request's own parameters, so they apply to this call only. The retry
	 * handler is set on the shared client on every call, each time to the same static instance.
	 */
	private void setupHTTPConnectionParams(HttpUriRequest method) {
		HttpConnectionParams.setConnectionTimeout(method.getParams(),
				CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(method.getParams(),
				SOCKET_TIMEOUT_MS);
		mDefaultHttpClient.setHttpRequestRetryHandler(mRequestRetryHandler);
		method.addHeader("Accept-Charset", "UTF-8,*;q=0.5");
	}

	/**
	 * Retries only when the server closed the connection without replying
	 * (NoHttpResponseException) and fewer than AUTO_RETRY_TIMES executions have happened. For
	 * example, counts 1 and 2 retry and count 3 stops. Every other IOException, including SSL
	 * handshake failures, is never retried.
	 */
	private static HttpRequestRetryHandler mRequestRetryHandler = new HttpRequestRetryHandler() {
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			boolean retry = false;

			if (executionCount < AUTO_RETRY_TIMES) {
				if (exception instanceof NoHttpResponseException) {
					retry = true;
				} else if (exception instanceof SSLHandshakeException) {
					retry = false;
				}
			}

			return retry;
		}
	};

	/**
	 * Closes the connection manager and its pooled connections; do not send further requests
	 * through this instance.
	 */
	public void shutdown() {
		mDefaultHttpClient.getConnectionManager().shutdown();
	}

}
