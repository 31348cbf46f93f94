/*
 * Static helpers used around app download and display. They format sizes, speeds and remaining
 * times, take a download file name from a URL or its headers, and load files and bitmaps. They
 * also keep paused download sizes and plain strings in SharedPreferences, copy an AppInfo into an
 * AppDownInfo, and convert between dp, sp and pixels. The size formatters share one scheme: pick
 * the largest 1024-based unit not above the value and truncate to one decimal place. Only
 * getFileName uses instance state.
 */
package com.lorretec.appstore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.download.aidl.AppDownInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	/**
	 * Set by getFileName to the last path passed in.
	 */
	private String downloadUrl;
	public static final String KB = " KB";
	public static final String MB = " MB";
	public static final int START = 0;
	public static final int END = 4;
	public static final int ZERO = 0;
	public static final int BYTE = 1024;
	private static final long sKB = 1024;
	private static final long sMB = 1024 * 1024;
	private static final long sGB = 1024 * 1024 * 1024;
	private static final long sMINITE = 60;
	private static final long sHOUR = 60 * 60;

	/**
	 * 应用大小和文件大小
	 */
	private static final long WARNINGSIZE = 500 * 1024 * 1024;

	/***
	 * 专门用来比较 APP的大小和系统的大小
	 * 
	 * @param appSize
	 * @return
	 */
	public static boolean compareSystemSize(long appSize) {
		boolean isGreaterThan = false;
		// A true result means the size is at most the 500 MB limit; 600 MB, for example, returns
		// false.
		if (appSize <= WARNINGSIZE) {
			isGreaterThan = true;
		}
		return isGreaterThan;
	}

	/**
	 * 自动获取单位转化
	 * 
	 * @param appSize
	 * @return
	 */
	public static String getUnit(long appSize) {
		// Delegates with the unit suffix turned on.
		return getUnit(appSize, true);
	}

	/**
	 * 自动获取单位转化， 保留一位小数点
	 * 
	 * @param appSize
	 * @return
	 */
	public static String getUnit(long appSize, boolean unit) {
		StringBuffer builder = new StringBuffer();

		String unit_string = null;

		// Negative sizes are clamped, so -5 prints "0B".
		if (appSize < 0) {
			appSize = 0;
		}

		// Below 1024 the byte count is printed as an integer with no decimal.
		if (appSize < sKB) {
			builder.append(appSize);
			unit_string = "B";
		} else if (appSize < sMB) {
			// Truncates rather than rounds: 1600 bytes gives 1.5625, times 10 is 15.625, cast to
			// 15, divided by 10 is 1.5, so "1.5K"; an exact 2048 prints "2.0K".
			float k = (int) ((appSize / (float) sKB) * 10) / (float) 10;

			builder.append(k);
			unit_string = "K";
		} else if (appSize < sGB) {
			float m = (int) ((appSize / (float) sMB) * 10) / (float) 10;

			builder.append(m);
			unit_string = "M";
		} else {
			float g = (int) ((appSize / (float) sGB) * 10) / (float) 10;

			builder.append(g);
			unit_string = "G";
		}

		// With unit false the number alone is returned, as getUnitSize does.
		if (unit) {
			builder.append(unit_string);
		}

		return builder.toString();
	}

	/**
	 * 自动获取单位转化, 保留一位小数点，不带单位
	 * 
	 * @param appSize
	 * @return
	 */
	public static String getUnitSize(long appSize) {
		// Same branches and truncation as getUnit without a suffix, so 1536 bytes gives "1.5".
		StringBuffer builder = new StringBuffer();

		if (appSize < 0) {
			appSize = 0;
		}

		if (appSize < sKB) {
			builder.append(appSize);
		} else if (appSize < sMB) {
			float k = (int) ((appSize / (float) sKB) * 10) / (float) 10;
			builder.append(k);
		} else if (appSize < sGB) {
			float m = (int) ((appSize / (float) sMB) * 10) / (float) 10;
			builder.append(m);
		} else {
			float g = (int) ((appSize / (float) sGB) * 10) / (float) 10;
			builder.append(g);
		}

		return builder.toString();
	}

	/**
	 * 返回一个speed单位
	 * 
	 * @param unit_size
	 * @return
	 */
	public static String getSpeed(long unit_size) {
		StringBuffer builder = new StringBuffer();

		String unit_string = null;

		if (unit_size < 0) {
			unit_size = 0;
		}

		// Uses the same thresholds as getUnit; 2,621,440 per second gives 2.5 and prints
		// "2.5Mb/s".
		if (unit_size < sKB) {
			builder.append(unit_size);
			unit_string = "B/s";
		} else if (unit_size < sMB) {
			float k = (int) ((unit_size / (float) sKB) * 10) / (float) 10;
			builder.append(k);
			unit_string = "Kb/s";
		} else if (unit_size < sGB) {
			float m = (int) ((unit_size / (float) sMB) * 10) / (float) 10;
			builder.append(m);
			unit_string = "Mb/s";
		} else {
			float g = (int) ((unit_size / (float) sGB) * 10) / (float) 10;
			builder.append(g);
			unit_string = "Gb/s";
		}

		builder.append(unit_string);

		return builder.toString();
	}

	/**
	 * 计算出剩余时间
	 * 
	 * @param unit_size
	 * @param remain_size
	 * @return
	 */
	public static String getRemainTime(long unit_size, long remain_size,
			Context context) {
		StringBuffer builder = new StringBuffer();

		long remainTime = 0;
		// A zero or negative speed skips the division below and reports zero seconds.
		if (unit_size <= 0) {
			builder.append(0);
			builder.append(context.getString(R.string.dl_pb_seconds_text));
		} else {
			// Integer division in seconds: 7,500,000 bytes left at 1000 per second is 7500 s,
			// which the hour branch splits into 2 hours, 5 minutes and 0 seconds.
			remainTime = remain_size / unit_size;
			if (remainTime < sMINITE) {
				builder.append(remainTime);
				builder.append(context.getString(R.string.dl_pb_seconds_text));
			} else if (remainTime < sHOUR) {
				long minuter = remainTime / sMINITE;
				long second = remainTime % sMINITE;
				builder.append(minuter);
				builder.append(context.getString(R.string.dl_pb_minuters_text));
				builder.append(second);
				builder.append(context.getString(R.string.dl_pb_seconds_text));
			} else {
				long hour = remainTime / sHOUR;
				// Estimates of 100 hours or more are shown as zero seconds.
				if (hour >= 100) {
					builder.append(0);
					builder.append(context
							.getString(R.string.dl_pb_seconds_text));
				} else {
					long minuter = (remainTime % sHOUR) / sMINITE;
					// remainTime % 60 equals the leftover seconds within the current minute, since
					// an hour is a whole number of minutes.
					long second = remainTime % sMINITE;
					builder.append(hour);
					builder.append(context.getString(R.string.dl_pb_hours_text));
					builder.append(minuter);
					builder.append(context
							.getString(R.string.dl_pb_minuters_text));
					builder.append(second);
					builder.append(context
							.getString(R.string.dl_pb_seconds_text));
				}

			}
		}
		return builder.toString();
	}

	/**
	 * 获取下载文件的名称
	 * 
	 * @param path
	 * @return
	 */
	public String getFileName(String path) {
		try {
			this.downloadUrl = path;
			// openConnection does not contact the server; only the header loop below does, and
			// only when the path has no name after its last slash.
			URL url = new URL(downloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// For ".../pkg/app.apk" this is "app.apk"; a path ending in "/" gives an empty name
			// and falls through to the headers.
			String filename = this.downloadUrl.substring(this.downloadUrl
					.lastIndexOf('/') + 1);
			if (filename == null || "".equals(filename.trim())) {// 如果获取不到文件名称
				// Walks header fields by index until one is null; a Content-Disposition value is
				// lowercased and everything after "filename=" is returned, including any quotes.
				for (int i = 0;; i++) {
					String mine = conn.getHeaderField(i);
					if (mine == null)
						break;
					if ("content-disposition".equals(conn.getHeaderFieldKey(i)
							.toLowerCase())) {
						Matcher m = Pattern.compile(".*filename=(.*)")
								.matcher(mine.toLowerCase());
						if (m.find())
							return m.group(1);
					}
				}
				// When no header supplies a name, a random UUID with ".tmp" is used, so the result
				// differs on each call.
				filename = UUID.randomUUID() + ".tmp";// 默认取一个文件名
			}
			return filename;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 确定文件是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean isFileExisted(String filePath) {
		if (filePath == null)
			return false;
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * 将文件转化为bitmap
	 * 
	 * @param filePath
	 * @return
	 */
	public static Bitmap getBitmapBy(String filePath) {

		Bitmap bmp = null;

		// A missing file or a null path returns null without decoding; decodeFile itself returns
		// null for data it cannot decode.
		if (!isFileExisted(filePath))
			return bmp;

		bmp = BitmapFactory.decodeFile(filePath);

		return bmp;
	}

	/**
	 * Preferences file holding the sizes of paused downloads, keyed by strings the caller chooses.
	 */
	private static final String APK_CACHE = "apk_cache_size";

	/**
	 * 保存缓存的大小,主要用来继续下载
	 * 
	 * @param context
	 * @param key
	 * @param size
	 */
	public static void setAppPause(Context context, String key, int size) {
		SharedPreferences.Editor pref = context.getSharedPreferences(APK_CACHE,
				Context.MODE_MULTI_PROCESS).edit();
		// commit writes synchronously before returning.
		pref.putInt(key, size).commit();
	}

	/**
	 * 获取缓存
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getAppPause(Context context, String key) {
		// -1 is returned when nothing is stored for the key.
		return context.getSharedPreferences(APK_CACHE,
				Context.MODE_MULTI_PROCESS).getInt(key, -1);
	}

	/***
	 * 移除缓存
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean removeAppPause(Context context, String key) {
		SharedPreferences.Editor pref = context.getSharedPreferences(APK_CACHE,
				Context.MODE_MULTI_PROCESS).edit();
		// Returns whether the removal was written.
		return pref.remove(key).commit();
	}

	/**
	 * 将AppInfo的app信息赋值到bean中
	 * 
	 * @param appInfo
	 *            app信息
	 * @return bean的appfileinfo
	 */
	public static AppDownInfo Copy(AppInfo appInfo) {
		// Transfers fields one by one; the old version and app status set on an AppInfo are not
		// carried over.
		AppDownInfo appDownInfo = new AppDownInfo();
		appDownInfo.setAppId(appInfo.getAppId());
		appDownInfo.setAppFilePackage(appInfo.getAppFilePackage());
		appDownInfo.setAppType(appInfo.getAppType());
		appDownInfo.setName(appInfo.getName());
		appDownInfo.setVersion(appInfo.getVersion());
		appDownInfo.setVersionCode(appInfo.getVersionCode());
		appDownInfo.setSize(appInfo.getSize());
		appDownInfo.setPrice(appInfo.getPrice());
		appDownInfo.setLanguage(appInfo.getLanguage());
		appDownInfo.setSystem(appInfo.getSystem());
		appDownInfo.setDeveloper(appInfo.getDeveloper());
		appDownInfo.setCommentCount(appInfo.getCommentCount());
		appDownInfo.setDownloadCount(appInfo.getDownloadCount());
		appDownInfo.setAverageScore(appInfo.getAverageScore());
		appDownInfo.setDescription(appInfo.getDescription());
		appDownInfo.setPublishTime(appInfo.getPublishTime());
		appDownInfo.setCertificateId(appInfo.getCertificateId());
		appDownInfo.setParentTypeCode(appInfo.getParentTypeCode());
		appDownInfo.setApkFileUrl(appInfo.getApkFileUrl());
		appDownInfo.setLocalPath(appInfo.getLocalPath());
		appDownInfo.setOpenMode(appInfo.getOpenMode());
		appDownInfo.setAppPosters(appInfo.getAppPosters());
		appDownInfo.setAppImages(appInfo.getAppImages());
		appDownInfo.setAppLogos(appInfo.getAppLogos());
		appDownInfo.setMd5apk(appInfo.getMd5apk());

		return appDownInfo;

	}

    /**
     * 将AddMyApp的url保存到sp中
     *
     * @param context
     * @param url
     */
    public static void setAddMyAppUrl(Context context, String url) {
        SharedPreferences.Editor pref = context.getSharedPreferences(
                Constant.SP_URL_FOR_ADDMYAPP, Context.MODE_MULTI_PROCESS)
                .edit();
        // Stored under Constant.KEY_URL in its own preferences file, separate from the "appstore"
        // file used below.
        pref.putString(Constant.KEY_URL, url).commit();
    }

	/**
	 * 保存数据到sp中
	 *
	 * @param context
	 * @param key
	 * @param value
	 */

	public static void saveData(Context context, String key, String value) {

		SharedPreferences sp = context.getSharedPreferences("appstore", Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();

	}

	/**
	 * 从sp中获取数据
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getData(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("appstore", Context.MODE_MULTI_PROCESS);
		// An absent key yields an empty string, so callers cannot tell it apart from a stored
		// empty value.
		return sp.getString(key, "");
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 *
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest integer: 7 dp at
		// density 1.5 is 10.5, plus 0.5 is 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 *
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * px转sp
	 *
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2sp(Context context, float pxValue) {
		// Divides by the display density, the same factor px2dip uses, so both give the same
		// result for equal input.
		final float fontScale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * sp转px
	 *
	 * @param spValue
	 * @return
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().density;
		// Same rounding and display-density factor as dip2px.
		return (int) (spValue * fontScale + 0.5f);
	}
}
