/*
 * Runs a small HTTP server on its own thread. run() opens the server socket and builds an
 * HttpService with standard response interceptors. It routes "/" and "/appstore*" to
 * RequestHandler and "/b" to UploadHandler. Each accepted socket is bound to a connection and
 * handed to a new daemon WorkerThread, so the accept loop only accepts. close() clears the loop
 * flag and closes the socket. This makes a blocked accept throw, and the loop ends.
 */
package com.lorretec.appstore.remoteinstall;

import android.content.Context;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class WebServer extends Thread {

	private Context mContext;

	/**
	 * Set true once setup finishes; cleared by close() or by any accept failure.
	 */
	private boolean isLoop = false;// 启动服务的开关

	private int port; // web服务的端口

	private String webRoot; // web服务的路径

	/**
	 * volatile so that close(), called from another thread, sees the socket that run() created.
	 */
	private volatile ServerSocket listener = null; // 服务套接字

	/**
	 * 构造方法，进行webroot路径的设置
	 * 
	 * @param port
	 *            端口
	 * @param aWebRoot
	 *            web服务的路径
	 * @param context
	 */
	public WebServer(int port, String aWebRoot, Context context) {
		this.port = port;
		this.webRoot = aWebRoot;
		this.mContext = context;
	}

	public void run() {

		try {
			// If the port cannot be bound, the outer catch ends the thread without serving
			// anything.
			listener = new ServerSocket(port);

			HttpParams params;

			BasicHttpProcessor httpproc;
			HttpService httpService;
			HttpRequestHandlerRegistry reqistry;
			httpproc = new BasicHttpProcessor();
			// These add the Date, Server, content length or transfer-encoding, and Connection
			// headers to every response.
			httpproc.addInterceptor(new ResponseDate());
			httpproc.addInterceptor(new ResponseServer());
			httpproc.addInterceptor(new ResponseContent());
			httpproc.addInterceptor(new ResponseConnControl());

			httpService = new HttpService(httpproc,
					new DefaultConnectionReuseStrategy(),
					new DefaultHttpResponseFactory());

			// Set up the HTTP protocol params
			params = new BasicHttpParams();

			// 500000 ms read timeout per connection, a 1024-byte socket buffer, and the name the
			// ResponseServer interceptor writes into the Server header.
			params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 500000)
					.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE,
							1024)
					.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK,
							false)
					.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
					.setParameter(CoreProtocolPNames.ORIGIN_SERVER,
							"WebServer/1.1");

			// Set up request handlers
			reqistry = new HttpRequestHandlerRegistry();
			// "/" matches only the root; "/appstore*" matches any path starting with /appstore;
			// uploads go to "/b".
			reqistry.register("/", new RequestHandler(webRoot, mContext));
			reqistry.register("/appstore*", new RequestHandler(webRoot, mContext));
			reqistry.register("/b", new UploadHandler(webRoot, mContext)); // For file upload

			httpService.setHandlerResolver(reqistry);

			isLoop = true;

			// Thread.interrupted() also clears the interrupt flag, so an interrupt ends the loop
			// only once.
			while (isLoop && !Thread.interrupted()) { // Socket服务主循环
				try {
					Socket curSocket = listener.accept(); // 接收客户端连接，生成本地套接字

					DefaultHttpServerConnection conn;
					Thread t;
					conn = new DefaultHttpServerConnection();

					conn.bind(curSocket, params);
					// Start worker thread
					t = new WorkerThread(httpService, conn); // 生成新线程，并开始线程，服务器将进行数据交换
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// Any accept failure stops the server, including the SocketException caused by
					// close().
					isLoop = false;
					e.printStackTrace();
				}

			}

		} catch (IOException e) {
			isLoop = false;
			e.printStackTrace();
		} finally {
			try {
				// Closing again after close() has already done so does nothing more.
				if (listener != null) {
					listener.close();
				}
			} catch (IOException e) {

			}
		}

	}

	/**
	 * 终止服务线程
	 */
	public void close() {
		// Clearing the flag first ensures the loop exits once accept throws on the closed socket.
		isLoop = false;
		try {
			if (listener != null) {
				listener.close(); // 关闭套接字，结束阻塞的accept
			}
		} catch (IOException e) {

		}
	}

}
