/*
 * Fetches background bitmaps and keeps their cache directory within a size limit. A cached copy in
 * the directory is used when one is present and decodes; otherwise the image comes from the
 * network. deleteBgIfNeed only creates or empties the directory, and getBitmapFromNet never writes
 * to it.
 */
package com.lorretec.appstore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.http.Response;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.InputStream;

/**
 * 背景大图的获取与缓存目录管理。缓存文件名为图片地址经Md5FileNameGenerator生成的名字，
 * 由调用方在取到图片后写入缓存目录。
 */
public class ImageUtilImpl {
	private static final String TAG = "ImageUtilImpl";

	/**
	 * 背景图缓存目录的大小上限(10M)，超过后清空
	 */
	private static final long MAX_BG_CACHE_SIZE = 1024 * 1024 * 10;

	/**
	 * 确保缓存目录存在；目录内文件总大小超过上限时清空该目录
	 */
	public static void deleteBgIfNeed(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		} else if (FileUtil.getFileSize(dir) > MAX_BG_CACHE_SIZE) {
			ILog.d(TAG, "clear bg cache " + dirPath);
			FileUtil.clearFile(dirPath);
		}
	}

	/**
	 * 取图片：缓存目录中已有该地址的图片时直接解码，否则从网络下载解码
	 */
	public static Bitmap getBitmapFromNet(String url, String dirPath)
			throws Exception {
		// The name depends on the URL alone, so one URL always maps to the same cache file.
		File cacheFile = new File(dirPath,
				new Md5FileNameGenerator().generate(url));
		if (cacheFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(cacheFile
					.getAbsolutePath());
			// A cached file that fails to decode is neither deleted nor returned; the image is
			// downloaded again instead.
			if (bitmap != null) {
				return bitmap;
			}
		}
		Response response = AppStoreApplication.getHttpClient().get(url);
		InputStream is = null;
		try {
			is = response.asInputStream();
			// Gives null when the bytes are not a decodable image; request errors propagate to the
			// caller after finally has closed the stream and connection.
			return BitmapFactory.decodeStream(is);
		} finally {
			StreamTools.closeInputStream(is);
			response.clolseConn();
		}
	}
}
