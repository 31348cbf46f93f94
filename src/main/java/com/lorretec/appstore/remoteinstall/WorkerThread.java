/*
 * Serves one client connection on its own thread. Each request is passed to the shared HttpService
 * until the connection closes, the thread is interrupted, or an I/O or protocol error occurs. The
 * connection is always shut down at the end.
 */
package com.lorretec.appstore.remoteinstall;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class WorkerThread extends Thread {

	private final HttpService httpservice;
	private final HttpServerConnection conn;

	public WorkerThread(HttpService httpservice, HttpServerConnection conn) {
		super();
		this.httpservice = httpservice;
		this.conn = conn;
	}

	public void run() {
		// One context is shared by every request on this kept-alive connection.
		HttpContext context = new BasicHttpContext();

		// 该服务处理以下消息：接收请求，接收数据/发送应答，发送应答
		try {
			while (!Thread.interrupted() && this.conn.isOpen()) {
				this.httpservice.handleRequest(this.conn, context);
			}
		} catch (ConnectionClosedException ex) {
			System.err.println("Client closed connection");
		} catch (IOException ex) {
			System.err.println("I/O error: " + ex.getMessage());
		} catch (HttpException ex) {
			System.err.println("Unrecoverable HTTP protocol violation: "
					+ ex.getMessage());
		} finally {
			try {
				// shutdown closes the socket without flushing, and its errors are ignored.
				this.conn.shutdown();
			} catch (IOException ignore) {
			}
		}
	}

}
