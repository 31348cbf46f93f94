/*
 * Serves as the store's process-wide Application object. On creation it detects the CPU platform,
 * starts the push SDK and loads server addresses into the shared AddressData. It then runs
 * initApplication, which publishes this instance through getInstance and schedules background
 * work, and finally binds the remote download service. Other classes reach shared state through
 * static fields: mContext, mDlService, mAllApps, mTaskObserver and the lazily built HttpClient.
 * Activities register through addActivity so that exit can finish them all before the process
 * ends.
 */
package com.lorretec.appstore.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.AppInfoDao;
import com.lorretec.appstore.download.aidl.AppDownloadService;
import com.lorretec.appstore.download.aidl.IDownloadService;
import com.lorretec.appstore.exception.IllegalUrlException;
import com.lorretec.appstore.exception.ServerException;
import com.lorretec.appstore.http.HttpClient;
import com.lorretec.appstore.task.TaskObserver;
import com.lorretec.appstore.task.impl.UpdateAppUpdateStatusTimerTask;
import com.lorretec.appstore.utils.AppServer;
import com.lorretec.appstore.utils.CommonUtil;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.TV;
import com.lorretec.appstore.utils.ThreadPoolManager;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.webapp.utils.CloseUtils;
import com.galtedex.auth.entity.AddressData;
import com.galtedex.auth.helper.AuthHelper;
import com.galtedex.auth.operation.AuthManager;
import com.galtedex.download.control.ResDownloadManger;
import com.galtedex.download.tools.PathNavigator;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public class AppStoreApplication extends Application {
	/**
	 * Key matched case-insensitively against the part before the colon in /proc/cpuinfo lines.
	 */
	private static final String HARDWARE_KEY = "Hardware";
	private static final int DURATION_ANIMATION = 500;

	/**
	 * Stays null until initApplication runs inside onCreate, so getInstance and getHttpClient
	 * called earlier see null.
	 */
	public static AppStoreApplication mContext = null;
	public static TaskObserver mTaskObserver = new TaskObserver();
	private ImageLoader mLogoImageLoader;

	private static HttpClient mHttpClient = null;

	public static final int sVersion = Build.VERSION.SDK_INT;
	private static String TAG = "AppStoreApplication";

	/**
	 * Static, concurrent map shared across threads for the lifetime of the process.
	 */
	public static ConcurrentHashMap<String, AppInfo> mAllApps = new ConcurrentHashMap<String, AppInfo>();
	/**
	 * Set by mConnectService when the remote download service connects; null before that and again
	 * after a disconnect.
	 */
	public static IDownloadService mDlService;
	public ArrayList<Activity> mActivityList = new ArrayList<Activity>();

	/** 鉴权管理 */
	private AuthManager mAuthManager;

	private String mLaunchFilePath;

	private Activity mMainActivity;
	private static final String MTK = "mt8580";
	private static final String AMLOGIC = "amlogic";

	public static AppStoreApplication getInstance() {
		return mContext;
	}

	/**
	 * Cached once in onCreate; isMTKPlatform returns false until then.
	 */
	private static boolean isMTKSystemPlatform;

	/**
	 * Created during field initialisation of the Application, which happens on the main thread, so
	 * posted runnables run there.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		// Computed first so isMTKPlatform is valid for everything initialised after this line.
		isMTKSystemPlatform = isMTKSystemPlatform();
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		ILog.d(TAG, "AppStoreApplication onCreate");
		initAddress(this);
		// 在这里关联地址服务文件
		ResDownloadManger.getInstance().init(this);
		mAuthManager = new AuthManager(this);
		setLaunchFilePath(this);
		// Must precede bindAIDLDownload, which uses mContext, and it is the step that assigns
		// mContext.
		initApplication();
		bindAIDLDownload();

		try {
			// Loads and initialises the AsyncTask class on the main thread during startup.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Skips an activity already in the list; when the list is empty the contains check is
	 * unnecessary, so it adds directly.
	 */
	public void addActivity(Activity act) {
		if (mActivityList != null && mActivityList.size() > 0) {
			if (!mActivityList.contains(act)) {
				mActivityList.add(act);
			}
		} else {
			mActivityList.add(act);
		}
	}

	/**
	 * Finishes every registered activity, then terminates the whole process with System.exit(0).
	 */
	public void exit() {
		if (mActivityList != null && mActivityList.size() > 0) {
			for (Activity act : mActivityList) {
				act.finish();
			}
		}
		if (mConnectService != null) {
		}
		System.exit(0);
	}

	/**
	 * get http client
	 */
	public static HttpClient getHttpClient() {
		// Lazily created with whatever mContext holds at the first call; later calls reuse the
		// same instance.
		if (mHttpClient == null) {
			mHttpClient = new HttpClient(mContext);
		}
		return mHttpClient;
	}

	/**
	 * init
	 */
	private void initApplication() {
		mContext = this;
		// One try covers every step, so an exception in any step skips all later ones, such as the
		// image loader, cleanup, device upload and update task.
		try {
			AppServer.getInstance().initAppServer(this);
			Constant.URLUtil.setAllUrl(mContext);
			CommonUtil.setAddMyAppUrl(mContext, Constant.URLUtil.ADD_MY_APP);
			// 浏览器日志记录里的版本号和用户编码（用户编码由盒子上的鉴权应用提供）
			com.lorretec.webapp.AppInfo.getInstance().setPackageInfo(getPackageManager().getPackageInfo(getPackageName(), 0));
			// The user code comes from the authentication content provider; the cursor is closed
			// right after it is consumed.
			Cursor userCode = getContentResolver().query(Uri.parse(com.lorretec.webapp.AppInfo.AUTH), null, null, null, null);
			com.lorretec.webapp.AppInfo.getInstance().updateUserCode(userCode);
			CloseUtils.closeIO(userCode);
			/* 二级页面的logo的初始化 */
			initLogoImageLoader(getApplicationContext());

			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					deleteData();
				}
			};
			// Runs deleteData on the main thread one second after startup.
			mHandler.postDelayed(mRunnable, 1000l);

			submintDeviceInfo(this);
			// 更新待更新的应用的状态
			UpdateAppUpdateStatusTimerTask updateTask = new UpdateAppUpdateStatusTimerTask(mContext);
			ThreadPoolManager.getInstance().addTask(updateTask);

			setHardwareRenderer(false);
		} catch (Exception e) {
			ILog.e(TAG, "app store create excption...." + e);
		}
	}

	public void submintDeviceInfo(final Context context) {
		PackageManager manager = context.getPackageManager();
		try {
			final PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			// The delay is 2 to 5 minutes: 120000 ms plus up to 180000 ms, e.g. Math.random() =
			// 0.5 gives 120000 + 90000 = 210000 ms.
			final long delay = 120000 + (long) (3 * 60 * 1000 * Math.random());

			// Parameters are gathered on the pool thread, then the thread sleeps for the delay
			// before posting with a fresh HttpClient. Failures are only printed.
			ThreadPoolManager.getInstance().addTask(new Runnable() {

				@Override
				public void run() {
					try {
						params.add(new BasicNameValuePair("deviceType",
								Build.DEVICE));
						params.add(new BasicNameValuePair("deviceSerialNo", TV
								.getSerialNo()));
						params.add(new BasicNameValuePair("deviceMac", Tools
								.getMyMac()));
						params.add(new BasicNameValuePair("appStoreClientVersion",
								String.valueOf(info.versionCode)));
						params.add(new BasicNameValuePair("osVersion", String
								.valueOf(android.os.Build.VERSION.SDK_INT)));

						ILog.d(TAG,
								"Constant.sDeviceType:"
										+ Build.DEVICE
										+ " Constant.sDeviceSerialNo:"
										+ TV.getSerialNo()
										+ " Constant.sDeviceMac:"
										+ Tools.getMac()
										+ " Constant.sAppStoreClientVersion:"
										+ String.valueOf(info.versionCode)
										+ "osVersion: "
										+ android.os.Build.VERSION.SDK_INT);
						Thread.sleep(delay);
						new HttpClient(context).post(
								Constant.URLUtil.sDEVICE_INFO_SUBMIT, params);
						ILog.d(TAG, "submintDeviceInfo...");
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (IllegalUrlException e) {
						e.printStackTrace();
					} catch (ServerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			});

		} catch (Exception e1) {
			// Reached when getPackageInfo fails; no task is queued then.
			e1.printStackTrace();
		}
	}

	/**
	 * @param context
	 * @category 初始化二级界面中的logo的
	 */
	private void initLogoImageLoader(Context context) {
		// Images fade in over DURATION_ANIMATION, 500 ms.
		FadeInBitmapDisplayer bitmapDirector = new FadeInBitmapDisplayer(
				DURATION_ANIMATION);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.appinfo_loading_logo)
				.cacheOnDisc().cacheInMemory()
				.showStubImage(R.drawable.appinfo_loading_logo)
				.displayer(bitmapDirector)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// Configures the shared ImageLoader singleton with 5 threads at priority NORM_PRIORITY - 3
		// (2) and FIFO order. The disc cache is 100 MiB, the LRU memory cache 16 MiB, memory
		// decoding is capped at 260x210, and disc copies are capped at 242x383 as PNG at quality
		// 100.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 3)
				.threadPoolSize(5)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).writeDebugLogs()
				.discCacheSize(100 * 1024 * 1024).memoryCacheExtraOptions(260, 210)
				.discCacheExtraOptions(242, 383, Bitmap.CompressFormat.PNG, 100, null)
				.memoryCache(new LruMemoryCache(16 * 1024 * 1024)).build();
		// getInstance returns the library-wide singleton, so this field refers to the same loader
		// used anywhere else in the process.
		mLogoImageLoader = ImageLoader.getInstance();
		mLogoImageLoader.init(configuration);
	}

	public final ImageLoader getLogoImageLoader() {
		return mLogoImageLoader;
	}

	public void onTerminate() {
		super.onTerminate();

		if (mConnectService != null) {
			unbindService(mConnectService);
		}
	}

	/**
	 * 获取机顶盒平台
	 */
	public static int getSystemPlatform() {
		// Scans /proc/cpuinfo for the first "Hardware: value" line. A line splitting into anything
		// other than exactly two parts on ':' is skipped. The value is trimmed and lower-cased.
		String path = "/proc/cpuinfo";
		String result = "";
		FileReader fr = null;
		BufferedReader localBufferedReader = null;
		try {
			fr = new FileReader(path);
			localBufferedReader = new BufferedReader(fr, 8192);
			String line = null;
			while ((line = localBufferedReader.readLine()) != null) {
				if (!TextUtils.isEmpty(line)) {
					String[] lines = line.split(":");
					if (lines != null && lines.length == 2) {
						if (HARDWARE_KEY.equalsIgnoreCase(lines[0].trim())) {
							result = lines[1].trim().toLowerCase(Locale.getDefault());
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
				if (localBufferedReader != null) {
					localBufferedReader.close();
				}
			} catch (IOException e) {
				ILog.e(TAG, "getSystemPlatform IOException" + e.getMessage());
			}
		}

		// Returns 3 when the hardware value contains "amlogic" and 4 otherwise, including when the
		// file cannot be read.
		return (!TextUtils.isEmpty(result) && result.contains(AMLOGIC)) ? 3 : 4;
	}

	public void deleteData() {
		Log.e(TAG, "----select app count >100?-------");
		AppInfoDao appinfoDao = new AppInfoDao(AppStoreApplication.this);
		// Total row count from the DAO; trimming happens only above 100 rows.
		int Count = appinfoDao.queryAllAppInfo();
		if (Count > 100) {
			// Selects the insert time at offset 100, the 101st row the query yields, and passes it
			// to deleteApp with the column name; a return of 1 is logged as success.
			final String sql = "select c_app_inserttime from T_APPINFO_DATA limit 1 offset 100";
			if (appinfoDao.deleteApp("c_app_inserttime", sql) == 1) {
				Log.e(TAG, "----appInfoDao.deleteAppinfo--------Success--");
			}
		}
	}

	/**
	 * Uses reflection to write the boolean sRendererDisabled field of
	 * android.view.HardwareRenderer. A missing class or field, or a failed write, is only logged.
	 */
	public static void setHardwareRenderer(boolean flg) {
		try {
			Class<?> hr = Class.forName("android.view.HardwareRenderer");

			try {
				Field sRendererDisabled = hr.getDeclaredField("sRendererDisabled");
				sRendererDisabled.setAccessible(true);
				try {
					sRendererDisabled.setBoolean(sRendererDisabled.getName(), (flg) ? true
							: false);
				} catch (IllegalArgumentException e) {
					ILog.e(TAG, e.getMessage());
				} catch (IllegalAccessException e) {
					ILog.e(TAG, e.getMessage());
				}

			} catch (NoSuchFieldException e) {
				ILog.e(TAG, e.getMessage());
			}

		} catch (ClassNotFoundException e) {
			ILog.e(TAG, e.getMessage());
		}
	}

	/**
	 * 绑定AIDL服务
	 */
	public void bindAIDLDownload() {
		// Runs on a separate thread. The service is both started and bound; the binding result
		// only logs a failure, while the connection itself arrives later through mConnectService.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The action names the download service, made explicit by its class; startService
				// first keeps the service alive beyond the binding.
				Intent intent = new Intent("com.lorretec.appstore.download.remoteservice");
				intent.setClass(mContext, AppDownloadService.class);
				mContext.startService(intent);
				if (!mContext.bindService(intent, mConnectService, BIND_IMPORTANT)) {
					ILog.i(TAG, "fail to bind download aidl==>>>");
				}
			}
		});
		thread.start();
	}

	/**
	 * Binder callbacks that keep the static mDlService in sync with the connection state.
	 */
	private ServiceConnection mConnectService = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDlService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDlService = IDownloadService.Stub.asInterface(service);
		}
	};

	public AuthManager getAuthManager() {
		return mAuthManager;
	}

	public void setMainActivity(Activity act) {
		mMainActivity = act;
	}

	public Activity getMainActivity() {
		return mMainActivity;
	}

	public AddressData getAddressDataObject() {
		return AddressData.self();
	}

	/**
	 * Reads address JSON from the auth helper, parses it with Gson and copies each server address
	 * onto the AddressData singleton. An empty string or a null parse result only logs a warning,
	 * and a parse exception is logged.
	 */
	private void initAddress(Context context) {
		String addressJson = AuthHelper.getAddressUrls(context);
		if (TextUtils.isEmpty(addressJson)) {
			ILog.w(TAG, "no init address urls !");
		} else {
			try {
				AddressData data = new Gson().fromJson(addressJson,
						AddressData.class);
				if (data == null) {
					ILog.w(TAG, "no any address in program !");
				} else {
					AddressData addressData = AddressData.self();
					addressData.setAdsServerAddress(data
							.getAdsServerAddress());
					addressData.setAppstoreServerAddress(data
							.getAppstoreServerAddress());
					addressData.setAuthAddress(data.getAuthAddress());
					addressData.setCibnUpdateAddress(data
							.getCibnUpdateAddress());
					addressData.setIucServerAddress(data
							.getIucServerAddress());
					addressData.setPlayerServerAddress(data
							.getPlayerServerAddress());
					addressData.setSearchAddress(data.getSearchAddress());
					addressData.setServerAddress(data.getServerAddress());
					addressData.setTopicServerAddress(data
							.getTopicServerAddress());
				}
			} catch (Exception e) {
				ILog.e(TAG, e.getMessage());
			}
		}
	}

	public void setLaunchFilePath(Context context) {
		// Resolved once here at startup; getLaunchFilePath returns this cached value.
		mLaunchFilePath = PathNavigator.getLauncherFilePath(context);
	}

	public String getLaunchFilePath() {
		return mLaunchFilePath;
	}

	/**
	 * Same cpuinfo scan as getSystemPlatform; true only if the hardware value contains "mt8580".
	 * The readers are closed through CloseUtils.
	 */
	private boolean isMTKSystemPlatform() {
		String path = "/proc/cpuinfo";
		FileReader fr = null;
		BufferedReader localBufferedReader = null;
		String result = "";
		try {
			fr = new FileReader(path);
			localBufferedReader = new BufferedReader(fr, 8192);
			String line = null;
			while ((line = localBufferedReader.readLine()) != null) {
				if (!TextUtils.isEmpty(line)) {
					String[] lines = line.split(":");
					if (lines != null && lines.length == 2) {
						if (HARDWARE_KEY.equalsIgnoreCase(lines[0].trim())) {
							result = lines[1].trim().toLowerCase(Locale.getDefault());
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.closeIO(fr);
			CloseUtils.closeIO(localBufferedReader);
		}
		return (!TextUtils.isEmpty(result) && result.contains(MTK)) ? true : false;
	}

	public static boolean isMTKPlatform() {
		return isMTKSystemPlatform;
	}

}
