/*
 * Serves the bundled web page and its assets for one HTTP request. The constructor stores the
 * request objects and immediately calls parseUri. parseUri maps the URI path to a file under the
 * app's assets and writes that file as the response entity, with a matching Content-Type. The
 * paths "/", "index.html" and "/a" serve appstore/index.html; any other path is served only if it
 * exactly equals an entry in the fixed script, image or stylesheet lists. parseUri sets
 * contenttype and realpath before getStaticAssets and renderFile read them.
 */
package com.lorretec.appstore.remoteinstall;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

/**
 * 静态文件获取处理
 */
public class HtmlSupport {
	public Context androidContext;
	public HttpResponse httpResponse;
	public HttpRequest httpRequest;
	public HttpContext httpContext;
	public String contenttype = "text/html";
	public String defaultPage = "/index.html";
	public String result;
	public String path;
	/**
	 * Asset-relative path that renderFile() opens; only parseUri assigns it, so it stays null when
	 * no path matches.
	 */
	private String realpath;
	public String realdir = "appstore";
	public int statusCode = 200;

	/**
	 * 构造函数
	 */
	public HtmlSupport(Context androidContext, HttpRequest httpRequest,
			HttpResponse httpResponse, HttpContext httpContext) {
		this.androidContext = androidContext;
		this.httpRequest = httpRequest;
		this.httpResponse = httpResponse;
		this.httpContext = httpContext;
		// All the work happens here, so constructing the object is enough to fill in the response.
		parseUri();
	}

	/**
	 * 获取Css
	 */
	public ArrayList<String> getCss() {
		ArrayList<String> cssList = new ArrayList<String>();
		cssList.add("/appstore/css/dropzone.css");
		return cssList;
	}

	/**
	 * 获取Image
	 */
	public ArrayList<String> getImage() {
		ArrayList<String> imageList = new ArrayList<String>();
		imageList.add("/appstore/images/title_appstore.png");
		imageList.add("/appstore/images/spritemap.png");
		imageList.add("/appstore/images/upload.png");
		imageList.add("/appstore/images/spritemap@2x.png");
		imageList.add("/appstore/images/appstore_bg.jpg");
		return imageList;
	}

	/**
	 * 获取js
	 */
	public ArrayList<String> getJs() {
		ArrayList<String> jsList = new ArrayList<String>();
		jsList.add("/appstore/js/dropzone.js");
		jsList.add("/appstore/js/jquery-1.10.2.min.js");
		return jsList;
	}

	/**
	 * 获取静态文件
	 */
	public void getStaticAssets() {
		// Reads the fields parseUri has just set; nothing in this class changes statusCode from
		// 200.
		httpResponse.setHeader("Content-Type", contenttype);
		httpResponse.setStatusCode(statusCode);
		renderFile();
	}

	public void renderFile() {
		try {
			// If the asset cannot be opened, the trace is printed and no entity is set, so the
			// response keeps the header and status already set but has no body.
			InputStream inputStream = androidContext.getResources().getAssets()
					.open(realpath);
			InputStreamEntity imEntity = new InputStreamEntity(inputStream,
					inputStream.available());
			httpResponse.setEntity(imEntity);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as renderFile() but takes the asset path directly instead of reading realpath.
	 */
	public void renderFile(String filePath) {
		try {
			InputStream inputStream = androidContext.getResources().getAssets()
					.open(filePath);
			InputStreamEntity imEntity = new InputStreamEntity(inputStream,
					inputStream.available());
			httpResponse.setEntity(imEntity);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * uri解析 当uri为“/”、“index.html”或“/a”时，即为访问的是默认页面，
	 * 否则根据路径确定类型：js,image,css
	 */
	public boolean parseUri() {
		Uri uri = Uri.parse(httpRequest.getRequestLine().getUri());
		path = uri.getPath();
		int size = 0;
		// Example: "/" gives realpath "appstore" + "/index.html" = "appstore/index.html".
		if ("/".equals(path) || "index.html".equals(path) || "/a".equals(path)) {
			contenttype = "text/html";
			realpath = realdir + defaultPage;
			getStaticAssets();
		} else if (path.indexOf("js") != -1) {
			ArrayList<String> jsLists = getJs();
			size = jsLists.size();
			for (int i = 0; i < size; i++) {
				if (jsLists.get(i).equals(path)) {
					// Dropping the leading slash turns the request path into the asset path, e.g.
					// "/appstore/js/dropzone.js" becomes "appstore/js/dropzone.js".
					realpath = path.substring(1);
					contenttype = "application/javascript";
					getStaticAssets();
				}
			}
		} else if (path.indexOf("image") != -1) {
			ArrayList<String> imgLists = getImage();
			size = imgLists.size();
			for (int i = 0; i < size; i++) {
				if (imgLists.get(i).equals(path)) {
					realpath = path.substring(1);
					contenttype = "image/png";
					if ("/images/loading.ico".equals(path)) {
						contenttype = "image/ico";
					}
					getStaticAssets();
				}
			}
		} else if (path.indexOf("css") != -1) {
			ArrayList<String> cssLists = getCss();
			size = cssLists.size();
			for (int i = 0; i < size; i++) {
				if (cssLists.get(i).equals(path)) {
					realpath = path.substring(1);
					contenttype = "text/css";
					getStaticAssets();
				}
			}
		}
		// Returns true whether or not anything was served; the constructor ignores the result.
		return true;
	}
}
