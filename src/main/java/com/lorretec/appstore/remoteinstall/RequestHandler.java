/*
 * Answers page and asset requests by building an HtmlSupport, whose constructor alone sets the
 * response headers, status and entity.
 */
package com.lorretec.appstore.remoteinstall;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class RequestHandler implements HttpRequestHandler {

	private String webRoot;
	private Context mContext;

	/**
	 * The Request Handler
	 */
	public RequestHandler(String wwwroot, Context context) {
		this.webRoot = wwwroot;
		mContext = context;
	}

	/**
	 * The handle method
	 * 
	 * @throws HttpException
	 * @throws IOException
	 */
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		// The object is not kept; constructing it already filled in the response.
		HtmlSupport htmlSupport = new HtmlSupport(mContext, request, response,
				context);
		return;
	}

}
