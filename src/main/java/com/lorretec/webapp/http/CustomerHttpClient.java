package com.lorretec.webapp.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * One HttpClient shared by the web app (the address report of VasBrowserActivity). It pools its
 * connections, so calls from several threads may use it at once.
 */
public class CustomerHttpClient {

	/** Wait for a free pooled connection, ms. */
	private static final int CONNECTION_REQUEST_TIMEOUT_MS = 1000;
	private static final int CONNECTION_TIMEOUT_MS = 5000;
	private static final int SOCKET_TIMEOUT_MS = 5000;

	private static HttpClient customerHttpClient;

	private CustomerHttpClient() {
	}

	public static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			RequestConfig config = RequestConfig.custom()
					.setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT_MS)
					.setConnectTimeout(CONNECTION_TIMEOUT_MS)
					.setSocketTimeout(SOCKET_TIMEOUT_MS)
					.build();
			customerHttpClient = HttpClients.custom()
					.setDefaultRequestConfig(config)
					.build();
		}
		return customerHttpClient;
	}
}
