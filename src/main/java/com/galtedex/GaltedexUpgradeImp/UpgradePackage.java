/*
 * Downloads an upgrade APK over HTTP on a worker thread into "upgrade.apk" under Tools' download
 * path, deleting any older file first. While the copy runs, a second thread reports the URL,
 * percent and status to the listener every THROWS_INTERVAL_TIME. One final report follows when the
 * copy ends. The copy loop, the reporter and cancelDownloadPackage communicate only through the
 * static fields.
 */
package com.galtedex.GaltedexUpgradeImp;

import android.util.Log;

import com.galtedex.GaltedexUpgradeInterf.IUpgradeDownloadListener;
import com.galtedex.utils.Constants;
import com.galtedex.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * @描述：下载APK升级文件
 */
public class UpgradePackage {

	protected static final String TAG ="UpgradePackage";
	private static int count = 0;
	private static int progress = 0;
	/**
	 * Keeps the reporter thread looping; the finally block clears it to stop that thread.
	 */
	private static boolean isThrowMsg = true;
	private static boolean isCanceled = false;
	private static int downloadStatus = Constants.UNCOMPLETE_STATUS;

	private static int END_PROGRESS = 100;
	/**
	 * Thread.sleep takes milliseconds, so reports come about every 60 ms and the final wait lasts
	 * 200 ms.
	 */
	private static int THROWS_INTERVAL_TIME = 1 * 60;
	private static int WATI_CHILD_DIE_TIME = 2 * 100;

	/** 取消下载升级文件 */
	public static void cancelDownloadPackage() {
		// Only sets a flag; the copy loop checks it after each 512-byte chunk and then marks the
		// status CANCEL_STATUS.
		isCanceled = true;
	}

	/**
	 * 下载升级文件
	 */
	public static void downloadGradePackage(final String packagePath,
			final IUpgradeDownloadListener upgradeDownloadListener) {
		new Thread() {
			@Override
			public void run() {
			    try {
			    	isCanceled = false;
			    	downloadStatus = Constants.UNCOMPLETE_STATUS;
					URL url = new URL(packagePath);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					Log.v(TAG, "--------------->length:" + length);
					InputStream is = conn.getInputStream();
					File file = new File(Tools.getDownloadApkPath(),
							"upgrade.apk");
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream fos = new FileOutputStream(file);
					count = 0;
					byte buf[] = new byte[512];
					isThrowMsg = true;
					// 定时向监听者回报下载进度和状态
					new Thread(new Runnable() {
						@Override
						public void run() {
							while (isThrowMsg) {
								if (upgradeDownloadListener != null) {
									upgradeDownloadListener.getDownloadUrl(packagePath);
									upgradeDownloadListener.getDownloadProgress(progress);
									upgradeDownloadListener.getGradeStatus(downloadStatus);
								}
								try {
									Thread.currentThread();
									Thread.sleep(THROWS_INTERVAL_TIME);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();

					do {
						int numread = is.read(buf);
						// read returns -1 at end of stream, which marks the download complete and
						// leaves the loop.
						if (numread <= 0) {
							downloadStatus = Constants.COMPLETE_STATUS;
							break;
						}
						count += numread;
						// Percent is bytes read over the reported content length: 256 of 1024
						// bytes gives (256/1024)*100 = 25.
						progress = (int) (((float) count / length) * END_PROGRESS);
						fos.write(buf, 0, numread);
					} while (!isCanceled);

					if (isCanceled) {
						downloadStatus = Constants.CANCEL_STATUS;
					}

					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.v(TAG, "--------------------.error1");
					downloadStatus = Constants.ERROR_STATUS;
				} catch (IOException e) {
					e.printStackTrace();
					Log.v(TAG,  "--------------------.error2");
					downloadStatus = Constants.ERROR_STATUS;
				} finally {
					// Stops the reporter, then waits 200 ms so its last periodic report normally
					// lands before this final one, which carries the closing status: complete,
					// canceled or error.
					isThrowMsg = false;
					try {
						Thread.currentThread();
						Thread.sleep(WATI_CHILD_DIE_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (upgradeDownloadListener != null) {
						upgradeDownloadListener.getDownloadUrl(packagePath);
						upgradeDownloadListener.getDownloadProgress(progress);
						upgradeDownloadListener.getGradeStatus(downloadStatus);
					}
				}
			}
		}.start();
	}
}
