/*
 * Tracks the download and install status of store apps by package name and passes each change to
 * listeners as a JSON object with packageName, status and progress. One lazily created instance
 * owns a Binder callback that the remote download service calls. Each service event, like the
 * public actions startDownload, pause and install, goes through recordAndCallBack. That method
 * writes the static status map and then notifies the listener for that package, or the global
 * listener when there is none. getStatus trusts the package manager first, then the service's own
 * status for packages already in the map. When the service is unbound or has no task for a
 * package, startDownload fetches the app's info from the store server with Volley.
 */
package com.lorretec.appstore.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.download.aidl.AppDownInfo;
import com.lorretec.appstore.download.aidl.IDownloadCallback;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.utils.CommonUtil;
import com.lorretec.appstore.utils.ILog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStatusManager {
    private static final String TAG = "AppStatusManager";
    private static AppStatusManager mAppStatusManager = null;

    private boolean isInit = false;

    //下载状态
    public static final int APP_IS_WAITING_DOWNLOAD = 0;//等待下载 0
    public static final int APP_IS_DOWNLOAGING = 1;//正在下载 1
    public static final int APP_IS_DOWNLOAD_FINISH = 2;//下载完成 2
    public static final int APP_IS_PAUSE_DOWNLOAD = 3;//下载暂停 3

    //本地安装状态
    public static final int APP_NOT_INSTALL = 4;//未安装 4

    //安装状态
    public static final int APP_IS_INSTALLING = 5;//正在安装 5
    public static final int APP_CAN_DOWNLOAD = 6;//可下载 6
    public static final int APP_CAN_OPEN_NO_UPDATE = 7;  // 可打开 7


    /**
     * callBack passes on every code up to APP_CAN_OPEN_NO_UPDATE, including this one; larger codes
     * are recorded in the map but never reach a listener.
     */
    public static final int APP_STATUS_UNKNOW = -1;//未知状态

    /**
     * Last known status per package, shared by the Binder callback thread, the thread started in
     * init and callers; entry reads and writes lock on the map itself. This code adds or
     * overwrites entries but never removes them.
     */
    private static HashMap<String, Integer> currentAppStatusMap = new HashMap<String, Integer>();

    private RequestQueue mRequestQueue;

    /**
     * A single Binder object registered with the download service for each watched package; its
     * methods turn service events into status codes and progress.
     */
    private IDownloadCallback mDownloadCallback;
    /**
     * Global listener, used for any package that has no listener of its own in
     * mAppStatusListenerList.
     */
    private static AppStatusListener mAppStatusListener = null;
    /**
     * One listener per package name, so a later addListener for the same package replaces the
     * earlier one. init and unregisterListener set this to null, and addListener creates it again.
     */
    private static Map<String, AppStatusListener> mAppStatusListenerList = new HashMap<String, AppStatusListener>();


    /**
     * Snapshot of the service's download tasks; initStatus replaces both this map and allInfos on
     * every successful call.
     */
    private static Map<String, AppDownInfo> allInfosMap = new HashMap<String, AppDownInfo>();
    private static List<AppDownInfo> allInfos = new ArrayList<AppDownInfo>();

    private AppStatusManager() {

        mDownloadCallback = new IDownloadCallback.Stub() {
            @Override
            public void onLoading(String pckName, long count, long current) throws RemoteException {
                // Multiplying before dividing keeps integer precision: count 2000 and current 500
                // give 100*500/2000 = 25.
                int percent = (int) (100 * current / count);
                recordAndCallBack(pckName, APP_IS_DOWNLOAGING, percent);
            }

            @Override
            public void onStartDownload(String pckName) throws RemoteException {
                recordAndCallBack(pckName, APP_IS_DOWNLOAGING, 0);
            }

            @Override
            public void onSuccessDownload(String pckName) throws RemoteException {
                recordAndCallBack(pckName, APP_IS_DOWNLOAD_FINISH, 100);
            }

            @Override
            public void onFailDownload(String pckName, int failType) throws RemoteException {
                // A stopped download (DOWNLOAD_STOP) stays paused in the service; on other failures
                // the service drops the task, so the app can be downloaded again.
                recordAndCallBack(pckName, failType == Constant.DOWNLOAD_STOP ? APP_IS_PAUSE_DOWNLOAD : APP_CAN_DOWNLOAD, getProgress(pckName));
            }

            @Override
            public void onStartInstall(String pckName) throws RemoteException {
                // recordAndCallBack rewrites installing to APP_IS_DOWNLOAD_FINISH, so listeners
                // see this event as download finished at 100.
                recordAndCallBack(pckName, APP_IS_INSTALLING, 100);
            }

            @Override
            public void onSuccessInstall(String pckName) throws RemoteException {
                recordAndCallBack(pckName, APP_CAN_OPEN_NO_UPDATE, 100);

            }

            @Override
            public void onFailInstall(String pckName, int failType) throws RemoteException {
                // The service deletes the APK and drops the task, so the app can be downloaded again.
                recordAndCallBack(pckName, APP_CAN_DOWNLOAD, -1);
            }
        };
    }


    /**
     * Creates the instance and runs init on first use; later calls return the same object.
     */
    public static AppStatusManager getInstant() {
        if (mAppStatusManager == null) {
            mAppStatusManager = new AppStatusManager();
            mAppStatusManager.init();
        }
        return mAppStatusManager;
    }


    /**
     * @描述：--针对状态之间的互访问切换，去getStatus
     */

    public JSONObject getStatus(final String packageName) {
        // Precedence: an installed package is APP_CAN_OPEN_NO_UPDATE; otherwise a package already
        // in currentAppStatusMap takes the service's checkStatusApp value; otherwise it stays
        // APP_CAN_DOWNLOAD.
        ILog.i(TAG, "getStatus packageName:" + packageName);
        // Refreshes the map from the service first, so packages that have tasks the manager has
        // not seen yet are found below.
        initStatus();
        int mStatus = APP_CAN_DOWNLOAD;
        //判断本地app是否已经安装
        boolean isInstall = isInstall( packageName);
        //如果本地app已经安装，则为可打开状态
        if (isInstall) {
            mStatus = APP_CAN_OPEN_NO_UPDATE;
        } else if (currentAppStatusMap != null && currentAppStatusMap.size() > 0) {
            Integer status;
            synchronized (currentAppStatusMap) {
                status = currentAppStatusMap.get(packageName);
            }
            if (status != null && AppStoreApplication.mDlService != null) {
                try {
                    // recordAndCallBack can add entries before the service binds, so the service
                    // is checked above and the default status is kept when it is absent.
                    mStatus = AppStoreApplication.mDlService.checkStatusApp(packageName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        //下载服务返回-2时视为可下载：APP_CAN_DOWNLOAD
        if (mStatus == -2) mStatus = APP_CAN_DOWNLOAD;
        JSONObject statusObject = new JSONObject();
        try {
            statusObject.put("packageName", packageName);
            statusObject.put("status", mStatus);
            // The stored task percentage, or -1 when getProgress finds none.
            statusObject.put("progress", getProgress(packageName));
        } catch (JSONException e) {
            e.printStackTrace();
            ILog.i(TAG, "getStatus JSONException:" + e);
        }
        // A status query also records the computed status and notifies listeners, so listeners get
        // an update even though nothing changed.
        recordAndCallBack(packageName, mStatus, getProgress(packageName));
        return statusObject;
    }

    /**
     * @描述：--针对状态之间的互访问切换，去getStatus --数组
     */

    public JSONObject getStatus(String[] packageList) {
        // Null or empty input returns null; otherwise there is one getStatus object per name, in
        // input order, under the key packagList, and each one also fires a listener callback.
        if (packageList != null && packageList.length > 0) {
            JSONObject jsondata = new JSONObject();
            JSONArray appListJson = new JSONArray();
            for (String packageName : packageList) {
                appListJson.put(getStatus(packageName));
            }
            try {
                jsondata.put("packagList", appListJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsondata;
        } else {
            ILog.i(TAG, "getStatus packageList is error");
            return null;
        }
    }

    //检测系统是否安装当前应用
    private boolean isInstall(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; it is
        // caught and treated as not installed.
        PackageInfo packageInfo = null;
        try {
            packageInfo = AppStoreApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    private int getProgress(String packageName) {
        // -1 means no known progress: the service is unbound, there is no task, the percentage is
        // empty, or it does not parse as an int (for example, "42" gives 42 but "42.5" gives -1).
        int progress = -1;
        if (AppStoreApplication.mDlService != null) {
            AppDownInfo curAppInfo = null;
            try {
                curAppInfo = (AppDownInfo) AppStoreApplication.mDlService.getAllDownloadMap().get(packageName);
                if (curAppInfo != null) {
                    String per = curAppInfo.getPercentage();
                    if (!TextUtils.isEmpty(per)) {
                        try {
                            progress = Integer.parseInt(per);
                        } catch (Exception e) {

                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return progress;
    }

    public boolean pause(String packageName) {
        // Returns true only when the service has a task for the package. A task with status 1 is
        // stopped, and any task is then reported paused with its stored progress. Returns false
        // when the service is unbound, has no task, or a call throws.
        ILog.d(TAG, "pause:" + packageName);
        try {
            if (AppStoreApplication.mDlService != null) {
                AppDownInfo curAppInfo = (AppDownInfo) AppStoreApplication.mDlService.getAllDownloadMap().get(packageName);
                if (curAppInfo != null) {
                    ILog.d(TAG, "pause getAppFilePackage" + curAppInfo.getAppFilePackage());
                    ILog.d(TAG, "pause getStatus " + curAppInfo.getStatus());
                    // 1：正在下载
                    if (1 == curAppInfo.getStatus()) {
                        AppStoreApplication.mDlService.stopDownload(packageName);
                    }
                    recordAndCallBack(packageName, APP_IS_PAUSE_DOWNLOAD, getProgress( packageName));
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "startDownLoadTask: Exception:" + e);
            return false;
        }
        return false;
    }

    private void init() {
        // Creates the Volley queue and clears both listener fields, then fills the status map on a
        // new thread so the Binder call does not run on the caller's thread.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(AppStoreApplication.getInstance().getApplicationContext());
        mAppStatusListener = null;
        mAppStatusListenerList = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                initStatus();
            }
        }).start();
    }

    private void initStatus() {
        // Copies each task the service reports into currentAppStatusMap with the service's status
        // code. Entries for other packages are kept. Without the service this only logs.
        if (AppStoreApplication.mDlService != null) {
            try {
                isInit = true;
                allInfosMap = AppStoreApplication.mDlService.getAllDownloadMap();
                allInfos = new ArrayList<AppDownInfo>(allInfosMap.values());
                Log.e(TAG, "init allInfos.size()" + allInfos.size());
                for (AppDownInfo adi : allInfos) {
                    Log.e(TAG, "init packName" + adi.getAppFilePackage() + " status:" + adi.getStatus());
                    synchronized (currentAppStatusMap) {
                        currentAppStatusMap.put(adi.getAppFilePackage(), adi.getStatus());
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "init RemoteException e" + e);
            }
        } else {
            Log.e(TAG, "init AppStoreApplication.mDlService is null");
        }
    }

    private void callBack(String packageName, int statusCode, Object object) {
        // A listener registered for this package takes priority over the global one. If neither
        // exists, the change is only recorded.
        if (statusCode <=  APP_CAN_OPEN_NO_UPDATE) {
            AppStatusListener listener = null;
            if ((mAppStatusListenerList != null && mAppStatusListenerList.size() > 0)) {
                listener = mAppStatusListenerList.get(packageName);
            }
            if (listener == null) {
                listener = mAppStatusListener;
            }
            if (listener != null) {

                JSONObject statusObject = new JSONObject();
                try {
                    statusObject.put("packageName", packageName);
                    statusObject.put("status", statusCode);
                    int progress = -1;
                    // Progress falls back to -1 when the extra value is null or not an Integer.
                    if (object != null && object instanceof Integer) {
                        progress = (int) object;
                    }
                    statusObject.put("progress", progress);
                    ILog.i(TAG, "callBack statusObject:" + statusObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onStatusChange(statusObject);
            } else {
                ILog.i(TAG, "callBack listener is null");
            }
        }
    }

    public void registerListener(AppStatusListener listener) {
        // The download callback is registered before the listener is assigned, because
        // tryRegisterDownloadCallBack only registers while no listener of either kind is set;
        // assigning first would skip registration.
        ILog.i(TAG, "registerListener listener:" + listener);
        tryRegisterDownloadCallBack();

        mAppStatusListener = listener;
    }

    public void addListener(AppStatusListener listener, String packageName) {
        // Called before the put for the same reason as in registerListener: once a listener
        // exists, tryRegisterDownloadCallBack does nothing.
        tryRegisterDownloadCallBack();
        if (mAppStatusListenerList == null)
            mAppStatusListenerList = new HashMap<String, AppStatusListener>();
        mAppStatusListenerList.put(packageName, listener);
    }

    private void tryRegisterDownloadCallBack() {
        // Runs only while no listener is set, which means on the first registration after init or
        // after unregisterListener. It refreshes the map and registers mDownloadCallback for every
        // package known at that moment; packages started later are registered in startDownload.
        if (mAppStatusListener == null && (mAppStatusListenerList == null || mAppStatusListenerList.size() == 0)) {
            initStatus();
            if (AppStoreApplication.mDlService != null) {
                try {
                    ILog.i(TAG, "registerListener currentAppStatusMap size:" + currentAppStatusMap.size());
                    List<String> keys;
                    synchronized (currentAppStatusMap) {
                        // Copies the keys under the lock so the Binder calls below run without
                        // holding it.
                        keys = new ArrayList<String>(currentAppStatusMap.keySet());
                    }
                    for (String key : keys) {
                        ILog.i(TAG, "registerListener now listent the package:" + key);
                        AppStoreApplication.mDlService.registerCallback(key, mDownloadCallback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ILog.i(TAG, "tryRegisterDownloadCallBack mDownloadCallback already register");
        }
    }

    public void unregisterListener() {
        // Clears both listeners and unregisters the callback from the service; the next
        // registerListener or addListener registers it again for every known package.
        mAppStatusListener = null;
        if (mAppStatusListenerList != null) {
            mAppStatusListenerList.clear();
            mAppStatusListenerList = null;
        }

        if (AppStoreApplication.mDlService != null) {
            try {
                AppStoreApplication.mDlService.unregisterCallback(mDownloadCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public void startDownload(final String packageName) {
        if (packageName == null) {
            ILog.e(TAG, "startDownload packageName is null,now return");
            return;
        }
        // Reports waiting at once, before any Binder or network call.
        recordAndCallBack(packageName, APP_IS_WAITING_DOWNLOAD, getProgress( packageName));

        if (AppStoreApplication.mDlService != null) {
            try {
                AppDownInfo downInfo = (AppDownInfo) AppStoreApplication.mDlService.getAllDownloadMap().get(packageName);
                ILog.i(TAG, "startDownload package downInfo:" + downInfo);
                if (downInfo != null) {
                    if (packageName.equals(downInfo.getAppFilePackage())) {

                        // The task's own status is recorded after waiting and replaces it; for
                        // example, a paused task reports 3 with its stored progress.
                        recordAndCallBack(downInfo.getAppFilePackage(), downInfo.getStatus(), getProgress( packageName));
                    }
                    ILog.i(TAG, "startDownload package status:" + downInfo.getStatus());
                }
                ILog.i(TAG, "startDownload listener package:" + packageName);
                // Registered even for a package with no task yet, so the service's events for the
                // new download reach mDownloadCallback.
                AppStoreApplication.mDlService.registerCallback(packageName, mDownloadCallback);
                if (downInfo != null) {
                    // An existing task is resumed through the service, with no server request.
                    AppStoreApplication.mDlService.startDownload(downInfo);
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Reached when the service is unbound, has no task for the package, or a Binder call
        // threw; the app info is then fetched by package name.
        StringBuffer urlBuffer = new StringBuffer();
        //这个packname是getAppInfo的url请求
        urlBuffer.append(Constant.URLUtil.sGET_APPINFO_PACKAGE);
        urlBuffer.append("packageName=");
        urlBuffer.append(packageName);
        final String mRequestUrl = urlBuffer.toString();

        ILog.i(TAG, "startDownload first,get appInfo url:" + mRequestUrl);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(Request<?> req, JSONObject response) {
                // The package name comes back through the request tag set below.
                String pn = (String) req.getTag();
                // A null response leaves the recorded status at waiting.
                if (response != null) {
                    String data = null;
                    try {
                        data = response.getString("resultObject");
                        ILog.i(TAG, "startDownload onResponse packageName:" + pn + " data:" + data);
                        Gson gson = new Gson();
                        //把getAppInfo返回来的AppInfo放在appInfo里面
                        AppInfo appInfo = gson.fromJson(data, AppInfo.class);
                        // 商店不认识的包：resultObject 是空的 AppInfo，没有包名
                        if (appInfo != null && !TextUtils.isEmpty(appInfo.getAppFilePackage())) {
                            startDownLoadTask(appInfo);
                        } else {
                            ILog.e(TAG, "startDownload onResponse,Can't get AppInfo");
                            downloadFail(pn);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ILog.e(TAG, "startDownload onResponse,Can't get AppInfo,JSONException:" + e);
                        downloadFail(pn);
                    }
                }
            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(Object url, VolleyError error) {
                ILog.e(TAG, "startDownload onResponse,error:" + error);
                downloadFail(packageName);
            }
        };
        JsonObjectRequest objectRequest = new JsonObjectRequest(mRequestUrl, null, listener, errorlistener);
        // The tag lets the response listener recover the package name.
        objectRequest.setTag(packageName);
        mRequestQueue.add(objectRequest);
    }

    private void downloadFail(String packageName) {
        // Listeners see the app as downloadable again, with progress -1.
        recordAndCallBack(packageName, APP_CAN_DOWNLOAD, -1);
    }


    private void startDownLoadTask(AppInfo mAppInfo) {
        // Converts the store's AppInfo with CommonUtil.Copy and hands it to the service. While the
        // service is unbound nothing is started and no further status is reported. Failures are
        // only logged.
        if (mAppInfo == null) {
            ILog.e(TAG, "startDownLoadTask:appinf is null");
            return;
        }
        try {
            if (AppStoreApplication.mDlService != null && mAppInfo != null) {
                AppDownInfo info = CommonUtil.Copy(mAppInfo);
                ILog.d(TAG, "startDownLoadTask  getAppFilePackage" + info.getAppFilePackage());
                ILog.d(TAG, "startDownLoadTask  getApkFileUrl" + info.getApkFileUrl());
                ILog.d(TAG, "startDownLoadTask posters " + info.getAppPosters());

                //将下载任务安排到下载服务里面，并开始下载
                AppStoreApplication.mDlService.startDownload(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ILog.e(TAG, "startDownLoadTask: Exception:" + e);
            return;
        }
    }

    /**
     * @描述：--记录状态并回调
     */
    private void recordAndCallBack(String packageName, int status, Object object) {
        ILog.i(TAG, "recordAndCallBack, packageName:" + packageName + " status:" + status + " object:" + object);
        // Installing is stored and reported as download finished; callBack is only reached through
        // here, so listeners never receive code 5.
        if (status == APP_IS_INSTALLING)
            status = APP_IS_DOWNLOAD_FINISH;
        synchronized (currentAppStatusMap) {
            currentAppStatusMap.put(packageName, status);
        }
        //回调
        callBack(packageName, status, object);
    }

    public void install(String packageName) {
        // Resubmits an existing task to the service's startDownload, calls changeStatusApp, and
        // then reports installing, which recordAndCallBack turns into download finished with
        // progress -1.
        try {
            AppDownInfo downInfo = (AppDownInfo) AppStoreApplication.mDlService.getAllDownloadMap().get(packageName);
            if (downInfo != null) {
                AppStoreApplication.mDlService.startDownload(downInfo);
            }
            AppStoreApplication.mDlService.changeStatusApp(packageName);
            recordAndCallBack(packageName, APP_IS_INSTALLING, -1);
        } catch (RemoteException e) {
            e.printStackTrace();
            ILog.e(TAG, "install RemoteException:" + e);
        }
    }

    /**
     * Uninstalls on a background thread as the detail page and 我的应用 do, with the store's record
     * of the app when it has one (its name goes into the uninstall notices).
     */
    public void uninstall(String packageName) {
        // Looks the app up in the local store database. For an app the store has no record of, a
        // bare AppInfo holding only the package name is used.
        AppInfo appInfo = new MyAppInfoService(AppStoreApplication.getInstance()).getAppInfoByAppPackageName(packageName);
        if (appInfo == null) {
            appInfo = new AppInfo();
            appInfo.setAppFilePackage(packageName);
        }
        final AppInfo uninstalled = appInfo;
        // AppManagerService runs on a new thread, so this method returns before the uninstall
        // happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppManagerService.getInstance(AppStoreApplication.getInstance().getBaseContext()).unInstallApplication(uninstalled);
            }
        }).start();
    }

}
