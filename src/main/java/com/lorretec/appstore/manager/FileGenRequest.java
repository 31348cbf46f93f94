package com.lorretec.appstore.manager;

import com.android.volley.Response;
import com.galtedex.download.control.request.ConfigImageRequest;
import com.lorretec.appstore.constants.Constant;

/**
 * Image request of DownloadManager: ConfigImageRequest's checked write (the body must decode as an
 * image, it is written as ".bak" and renamed), saved as hashKeyForDisk(url) in the root dir.
 */
public class FileGenRequest extends ConfigImageRequest {

	public FileGenRequest(int method, String url, Response.Listener<Boolean> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		setFileName(hashKeyForDisk(url));
	}

	/**
	 * The file name of url: the MD5 hex of it, as Constant makes it.
	 */
	public static String hashKeyForDisk(String url) {
		return Constant.hashKeyForDisk(url);
	}
}
