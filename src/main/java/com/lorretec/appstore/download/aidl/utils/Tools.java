/*
 * Static helpers used around the store: network checks, MAC lookup, and launching installed apps
 * with play-record bookkeeping. Others report events to the agent broadcast, remap gamepad keys,
 * reconnect to the download service and unpack cpk archives. The MAC comes from a system property
 * read through reflection, falling back to parsing busybox ifconfig output. Timed events share the
 * sEventBeginTimes map: onEventBegin stores a start time under event id plus label, and onEventEnd
 * removes it and reports the elapsed milliseconds. Every report goes through sendEventToAgent.
 */
package com.lorretec.appstore.download.aidl.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.galtedex.agent.AgentBroadcast;
import com.galtedex.agent.entity.EventInfo;
import com.lorretec.appstore.R;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.PlayRecordGameEntity;
import com.lorretec.appstore.bean.UserOptParams;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.implRecord.GamePlayRecordService;
import com.lorretec.appstore.download.aidl.IDownloadCallback;
import com.lorretec.appstore.task.impl.SendUserOptTask;
import com.lorretec.appstore.utils.BitmapUtil;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StringUtils;
import com.lorretec.appstore.utils.ThreadPoolManager;
import com.lorretec.appstore.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class Tools {
	public static final String TAG = "Tools";

	/**
	 * 时长事件的开始时间，键为事件ID加说明
	 */
	private static final HashMap<String, Long> sEventBeginTimes = new HashMap<String, Long>();

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// 得到网络连接管理器
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network; a network that is
		// still connecting counts as available.
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	/**
	 * 判断网络是否已连接
	 */
	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * Get current MAC
	 */
	public static String getMyMac() {
		String mac_s = "";
		try {
			// getProperties returns an empty string instead of throwing when the property is
			// missing or cannot be read, and that empty string triggers the ifconfig fallback
			// below.
			mac_s = getProperties("persist.sys.eth_mac", "");
		} catch (Exception e) {
			e.printStackTrace();
			return mac_s;
		}
		// The fallback can return a fixed error message instead of a MAC when no output line
		// contains HWaddr.
		if (mac_s.equals(""))
			mac_s = getMacAddress();
		return mac_s;
	}

	/**
	 * Get current MAC, the same value as getMyMac
	 */
	public static String getMac() {
		return getMyMac();
	}

	/**
	 * 获取系统属性
	 *
	 * @param key          系统key
	 * @param defaultvalue 默认
	 * @return 值
	 */
	public static String getProperties(String key, String defaultvalue) {
		String Value = null;
		try {
			// android.os.SystemProperties is not part of the public SDK, so it is looked up by
			// name and get(String, String) is called reflectively; any failure returns an empty
			// string.
			Class x = Class.forName("android.os.SystemProperties");
			Class h[] = new Class[2];
			h[0] = String.class;
			h[1] = String.class;
			Method get = x.getMethod("get", h);
			Object arglist[] = new Object[2];
			arglist[0] = key;
			arglist[1] = defaultvalue;
			Object retVal = new Object();

			// get is static, so Method.invoke ignores the receiver object passed here.
			retVal = get.invoke(retVal, arglist);
			if (retVal != null)
				Value = (String) retVal;
			// Values rejected by StringUtils.hasText and the literal "ERROR" both become an empty
			// string.
			if (!StringUtils.hasText(Value))
				return "";
			else if (Value.equals("ERROR"))
				return "";

		} catch (Exception e) {
			Log.d(TAG, "~~~~~~~~~~~~~~~~~~~SystemProperties Can not find class~~~~~~~~~~~~~~~~~~~~");
			return "";
		}
		return Value;
	}

	/**
	 * Get current MAC
	 */
	public static String getMacAddress() {
		String result = "";
		String Mac = "";
		// callCmd returns null when no line contains HWaddr and an empty string when the command
		// cannot be run. The empty case falls through and is returned as is.
		result = callCmd("busybox ifconfig", "HWaddr");
		if (result == null) {
			return "网络出错，请检查网络";
		}
		if (result.length() > 0 && result.contains("HWaddr")) {
			// Takes the text after "HWaddr" minus its last character. For a line ending "HWaddr
			// 00:11:22:33:44:55 ", the slice is " 00:11:22:33:44:55". Removing spaces gives
			// "00:11:22:33:44:55", and joining the colon-split parts gives "001122334455".
			Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
			// If the slice has one character or none, result keeps the whole matched line.
			if (Mac.length() > 1) {
				Mac = Mac.replaceAll(" ", "");
				result = "";
				String[] tmp = Mac.split(":");
				for (int i = 0; i < tmp.length; ++i) {
					result += tmp[i];
				}
			}
			ILog.i("test", " result: " + result);
		}
		return result;
	}

	/**
	 * Runs the command and returns the first output line containing the filter, or null if none does.
	 */
	public static String callCmd(String cmd, String filter) {
		// Stays empty when exec or reading throws, which tells a failed command apart from a
		// missing match (null).
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			// The loop body is empty. The condition reads each line and stops at the end of output
			// or at the first line containing filter, leaving line null or holding the match.
			while ((line = br.readLine()) != null && !line.contains(filter)) {
			}
			result = line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 通过包名启动应用，记入最近玩过，并统计运行事件、上报用户行为(类型1)；启动失败时提示
	 */
	public static void runApp(String packageName, String appName, Context context) {
		// appName falls back to the package name for the event label and the user report.
		String name = appName != null ? appName : packageName;
		try {
			// Null when the package is not installed or has no launcher activity; then nothing is
			// started and no tip is shown.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) {
				// Required when starting an activity from a context that may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// 最近玩过：记下包管理器里的应用名和图标（图标存为文件，列表按路径读取）
				PackageManager pm = context.getPackageManager();
				// Any exception from here on comes after the launch, yet it still reaches the
				// catch below and shows the failure tip.
				ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
				PlayRecordGameEntity record = new PlayRecordGameEntity();
				record.setPackageName(packageName);
				record.setAppName(app.loadLabel(pm).toString());
				// The icon is rewritten to files/<package>.png on every launch. PNG is lossless,
				// so the quality value of 100 has no effect.
				File logo = new File(context.getFilesDir(), packageName + ".png");
				OutputStream out = new FileOutputStream(logo);
				BitmapUtil.drawableToBitmap2(app.loadIcon(pm)).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				record.setLogoPath(logo.getPath());
				GamePlayRecordService records = new GamePlayRecordService(context);
				// The row is inserted by package name first, then updated with the entity carrying
				// the label and logo path.
				records.insertPlayRecord(packageName);
				records.updatePlayRecord(packageName, record);
				onEvent(context, Constant.APP_RUN_STAT, context.getString(R.string.app_run_stat) + name);
				// getMyMac runs on the calling thread and may start busybox; only sending the
				// report is queued on the pool.
				ThreadPoolManager.getInstance().addTask(
						new SendUserOptTask(new UserOptParams(Constant.OPTTYPE_START, name, packageName,
								getMyMac()), context));
			}
		} catch (Exception e) {
			ILog.e(TAG, "start app error" + e.getMessage());
			// Shows the run-failure tip with an empty app name.
			ToastUtil.setUpToastViews(context, "", context.getResources().getString(R.string.my_app_run_tips));
		}
	}

	/**
	 * 已安装应用的图标，未安装时返回null
	 */
	public static Drawable getInstallAPKIcon(Context context, String packageName) {
		try {
			return context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			ILog.d(TAG, "getInstallAPKIcon not installed:" + packageName);
			return null;
		}
	}

	/**
	 * 向代理上报接口或图片的错误：错误码及出错的地址
	 */
	public static void sendIfOrImgErrorToAgent(Context context, String errorCode, String url) {
		sendEventToAgent(context, errorCode, url, 0);
	}

	/**
	 * 统计事件：以事件ID为事件码、说明为事件名上报给代理
	 */
	public static void onEvent(Context context, String eventId, String label) {
		sendEventToAgent(context, eventId, label, 0);
	}

	/**
	 * 统计时长事件开始：记下开始时间，到onEventEnd时上报
	 */
	public static void onEventBegin(Context context, String eventId, String label) {
		// Keys join id and label without a separator, so ("a", "bc") and ("ab", "c") share the key
		// "abc". A second begin for the same key replaces the earlier start time.
		synchronized (sEventBeginTimes) {
			sEventBeginTimes.put(eventId + label, System.currentTimeMillis());
		}
	}

	/**
	 * 统计时长事件结束：上报事件，持续时间(毫秒)为距onEventBegin的时间，没有开始时间时为0
	 */
	public static void onEventEnd(Context context, String eventId, String label) {
		Long beginTime;
		synchronized (sEventBeginTimes) {
			// Removing the entry means a second end for the same key finds no start and reports 0.
			beginTime = sEventBeginTimes.remove(eventId + label);
		}
		// A begin at 1,000 ms and an end at 4,500 ms give 3,500. The cast to int wraps for spans
		// longer than Integer.MAX_VALUE ms, about 24.8 days.
		int eventLast = beginTime == null ? 0 : (int) (System.currentTimeMillis() - beginTime);
		sendEventToAgent(context, eventId, label, eventLast);
	}

	private static void sendEventToAgent(Context context, String eventCode, String eventName, int eventLast) {
		EventInfo info = new EventInfo();
		info.eventCode = eventCode;
		info.eventName = eventName;
		// netSpeed is always "0", and packageName is this application's own package, not the
		// package the event concerns.
		info.netSpeed = "0";
		info.packageName = context.getApplicationContext().getPackageName();
		info.eventLast = eventLast;
		AgentBroadcast.getInstance(context.getApplicationContext()).sendEventInfo(info);
	}

	/**
	 * 把手柄A键转成确定键：在工作线程中注入一次DPAD_CENTER按键
	 */
	public static boolean changeKeyFromAToCenter() {
		// Instrumentation's synchronous key injection may not run on the main thread, so it runs
		// on a new thread. This method returns true before the key is sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_CENTER);
				} catch (Exception e) {
					ILog.e(TAG, "changeKeyFromAToCenter error:" + e);
				}
			}
		}).start();
		return true;
	}

	/**
	 * 把手柄B键转成返回键
	 */
	public static boolean changeKeyFromBToBack(Activity activity) {
		activity.onBackPressed();
		return true;
	}

	/**
	 * onKeyDown中的手柄按键转换：A键转确定，B键转返回；其他按键不处理，返回false
	 */
	public static boolean changeKey4OnKeyDown(Activity activity, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is remapped; key-up events and other buttons return false so normal
		// handling continues.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BUTTON_A:
				return changeKeyFromAToCenter();
			case KeyEvent.KEYCODE_BUTTON_B:
				return changeKeyFromBToBack(activity);
			}
		}
		return false;
	}

	/**
	 * 下载服务所在进程不在时重新启动并绑定，等到绑定成功后为该包名注册下载回调。
	 * 需在工作线程中调用。
	 */
	public static void reWakeUpProcess(Context context, String packageName, IDownloadCallback callback) {
		// pingBinder is false when the service's process has died, so a stale binder also triggers
		// a rebind.
		if (AppStoreApplication.mDlService == null
				|| !AppStoreApplication.mDlService.asBinder().pingBinder()) {
			// After binding, the loop polls every 100 ms, up to 50 times, until mDlService is set
			// and answers ping.
			AppStoreApplication.getInstance().bindAIDLDownload();
			// 最多等待5秒
			for (int i = 0; i < 50 && (AppStoreApplication.mDlService == null
					|| !AppStoreApplication.mDlService.asBinder().pingBinder()); i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt ends the wait and returns without registering the callback.
					return;
				}
			}
		}
		// Registration is tried whenever mDlService is non-null, even if the wait ran out while
		// ping still failed. A RemoteException is logged and swallowed.
		if (AppStoreApplication.mDlService != null) {
			try {
				AppStoreApplication.mDlService.registerCallback(packageName, callback);
			} catch (RemoteException e) {
				ILog.e(TAG, "reWakeUpProcess registerCallback error:" + e);
			}
		}
	}

	/**
	 * 解压cpk(zip)文件到它所在的目录，返回其中apk解压后的路径；没有apk时返回null
	 */
	public static String upZipFile(File cpkFile) throws ZipException, IOException {
		File destDir = cpkFile.getParentFile();
		// The trailing separator keeps a sibling such as /x/cpk2 from passing the prefix check for
		// /x/cpk.
		String destPath = destDir.getCanonicalPath() + File.separator;
		String apkPath = null;
		ZipFile zipFile = new ZipFile(cpkFile);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(destDir, entry.getName());
				// Entries whose names resolve outside the destination, such as "../a.apk", are
				// logged and skipped.
				if (!target.getCanonicalPath().startsWith(destPath)) {
					ILog.e(TAG, "upZipFile skip entry:" + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				// Parents are created here because directory entries may be absent or may come
				// after the files inside them.
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					com.lorretec.appstore.localinstall.FileUtil.closeIO(in);
					com.lorretec.appstore.localinstall.FileUtil.closeIO(out);
				}
				// The name is lower-cased before the endsWith check against Constant.APK. Only the
				// first match is reported, but later matches are still extracted, and existing
				// files with the same names are overwritten.
				if (apkPath == null && entry.getName().toLowerCase().endsWith(Constant.APK)) {
					apkPath = target.getAbsolutePath();
				}
			}
		} finally {
			// Closes the archive even when extraction throws.
			zipFile.close();
		}
		return apkPath;
	}
}
