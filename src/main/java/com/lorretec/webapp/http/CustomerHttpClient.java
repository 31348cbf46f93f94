package com.lorretec.webapp.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * One HttpClient shared by the web app (the address report of VasBrowserActivity). It pools its
 * connections, so calls from several threads may use it at once. It speaks plain http only, as the
 * report does (reportUrl sends only http:// addresses): httpclient's default SSL socket factory
 * needs members that the older org.apache.http.conn.ssl classes carried by Android lack.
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
					.setConnectionManager(new PoolingHttpClientConnectionManager(
							RegistryBuilder.<ConnectionSocketFactory>create()
									.register("http", PlainConnectionSocketFactory.getSocketFactory())
									.build()))
					.setDefaultRequestConfig(config)
					.build();
		}
		return customerHttpClient;
	}
}
