/*
 * Facade over the DownloadService singleton. init stores the context and image cache path, and the
 * listener and flag setters forward straight to the service. start and startDownloadLogo begin a
 * resource or logo download only when the service reports its previous run is over, after pointing
 * NetUrl at the request's host. The facade also builds local cache paths from a URL's disk hash
 * and assembles the logo configuration returned to callers. init must run first, because
 * getLocalUrl, getLoadPath and getLogoConfigMsg read the fields it sets.
 */
package com.galtedex.download.control;

import android.content.Context;

import com.galtedex.download.inteface.DownloadMessageListener;
import com.galtedex.download.inteface.LogoUpdateListenner;
import com.galtedex.download.inteface.ProcessMessageListener;
import com.galtedex.download.model.LauncherHost;
import com.galtedex.download.model.RequestBeen;
import com.galtedex.download.tools.HashKeyTool;
import com.galtedex.download.tools.ILog;
import com.galtedex.download.tools.NetUrl;
import com.galtedex.download.tools.PathNavigator;

import java.io.File;

public class ResDownloadManger {
	private static final String TAG = "ResDownloadManger";
	private Context mContext;
	private String mImageCachePath;

	public static ResDownloadManger getInstance() {
		return ResDownloadMangerHolder.instance;
	}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and JVM class
	 * initialization guarantees only one is built even under concurrent first calls.
	 */
	private final static class ResDownloadMangerHolder {
		private static final ResDownloadManger instance = new ResDownloadManger();
	}

	/**
	 * manger init
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// A null context leaves any earlier context and cache path untouched.
		if (context == null)
			return;

		mContext = context;
		// The service gets the context before any download can start, so it must be initialised
		// through this method.
		DownloadService.getInstance().initContext(mContext);
		mImageCachePath = PathNavigator.getPortalImgCachePath(mContext);
	}

	/**
	 * set Message listener
	 * 
	 * @param listener
	 */
	public void setDownloadMessageListener(DownloadMessageListener listener) {
		DownloadService.getInstance().setDownloadMessageListener(listener);
	}

	/**
	 * set process listener
	 * 
	 * @param listener
	 */
	public void setProcessMessageListener(ProcessMessageListener listener) {
		DownloadService.getInstance().setProcessMessageListener(listener);
	}

	/**
	 * 设置是否采用hashCode作为文件名
	 * 
	 * @param isHashKeyForDiskImage
	 *            true:采用 ；false:不采用
	 */
	public void setIsHashKeyForDiskImage(boolean isHashKeyForDiskImage) {
		DownloadService.getInstance().setHashKeyForDiskImage(
				isHashKeyForDiskImage);
	}

	/**
	 * start download
	 * 
	 * @param requestBeen
	 */
	public String start(ResDownloadListener listener, RequestBeen requestBeen) {
		String result;
		// A null request returns an empty string without logging or touching the service.
		if (requestBeen == null) {
			result = "";
		} else {
			DownloadService service = DownloadService.getInstance();

			// True means no resource download is in progress; otherwise the request is rejected
			// and the failure text is returned.
			boolean isDownOver = service.getDownLoadOver();
			if (isDownOver) {
				// The address is set before startCommand so the command's URLs are built from this
				// request's ip.
				NetUrl.initAddress(requestBeen.ip);
				service.setResDownloadListener(listener);
				service.startCommand(requestBeen.platFrom,
						requestBeen.versionCode, requestBeen.cityCode,
						requestBeen.appType, requestBeen.isTest);

				result = "start download ok !";
			} else {
				result = "start download failed ! it is downloading !";
			}

			ILog.d(TAG, result);
		}

		return result;
	}

	/**
	 * stop downLoad
	 */
	public String stop() {
		DownloadService service = DownloadService.getInstance();
		// The caller's listener is detached before the service is stopped and destroyed; the
		// method always returns an empty string.
		service.setResDownloadListener(null);
		service.stop();
		service.onDestroy();

		return "";
	}

	public String getLocalUrl(String downloadUrl) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(mImageCachePath);
		sBuffer.append(File.separator);
		// The file name is the disk hash of the URL, giving <cache path>/<hash>, the same key
		// ImageCacheManager checks in hash mode.
		sBuffer.append(HashKeyTool.hashKeyForDisk(downloadUrl));

		return sBuffer.toString();
	}

	/**
	 * get loadPath
	 */
	public String getLoadPath() {
		return mContext == null ? "" : PathNavigator
				.getLoadRoleTabFilePath(mContext);
	}

	public void startDownloadLogo(LogoUpdateListenner listener,
			RequestBeen requestBeen) {
		if (requestBeen == null)
			return;

		DownloadService service = DownloadService.getInstance();
		// Same busy guard as start, but a refused call only logs and returns nothing.
		boolean isDownOver = service.getLogoDownOver();
		if (isDownOver) {
			NetUrl.initLogoAddress(requestBeen.ip);
			service.setLogoUpdateListenner(listener);
			service.startDownloadLogo(requestBeen);
		} else {
			ILog.i(TAG, "is still download logo !");
		}
	}

	/**
	 * Counts comma-separated fragments of the saved config JSON that contain "bgImage"; each is
	 * taken as one logo file named logo0 to logoN-1, matching the names ConfigManager writes.
	 */
	public String[] getLogoConfigMsg() {
		DownloadService service = DownloadService.getInstance();
		String logoConfigJson = service.getLogoConfigJson(mContext);
		int itemNum = 0;
		if (logoConfigJson != null) {
			String[] strs = logoConfigJson.split(",");

			for (String info : strs) {
				if (info.contains("bgImage")) {
					++itemNum;
				}
			}
		} else {
			logoConfigJson = null;
		}

		StringBuffer multiLogoPath = new StringBuffer();
		String logoLocalPath = PathNavigator.getLogoImagePath(mContext);
		if (logoLocalPath != null) {
			multiLogoPath.append("[");
			// Example: two matching fragments give [{"<logo path>/logo0"},{"<logo path>/logo1"}];
			// zero matches give [].
			for (int i = 0; i < itemNum; i++) {
				multiLogoPath.append("{\"");

				multiLogoPath.append(logoLocalPath);
				multiLogoPath.append(File.separator);
				multiLogoPath.append("logo" + i);

				multiLogoPath.append("\"}");
				if (i < itemNum - 1) {
					multiLogoPath.append(",");
				}
			}
			multiLogoPath.append("]");
		} else {
			multiLogoPath = null;
		}

		// A null builder concatenated with "" becomes the text "null"; the second element is the
		// raw JSON, or null if none was stored.
		String[] logoConfig = { multiLogoPath + "", logoConfigJson };
		return logoConfig;
	}

	/**
	 * Forwarded with no busy check, unlike the other two downloads.
	 */
	public void startDownLoadLaunch(LauncherHost launcherHost) {
		DownloadService service = DownloadService.getInstance();
		service.startDownLoadLaunch(launcherHost);
	}

}
