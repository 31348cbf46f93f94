/*
 * Runs as a bound Android service whose IDownloadService binder lets client processes register
 * callbacks, start, stop and delete downloads, and read or change per-app status. The binder
 * methods keep no download state of their own: they work on DownloadManager's static maps mAllApps
 * and downloadAppRunningTaskList and on its singleton. onCreate sets an alarm that keeps starting
 * the service again.
 */
package com.lorretec.appstore.download.aidl;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.lorretec.appstore.download.aidl.db.Provider;

import java.util.HashMap;
import java.util.Map;

public class AppDownloadService extends Service {
    private String TAG = "AppDownloadService";
    private AppDownInfo downinfo;
    // 下载、安装线程和服务的调用方都会广播回调，一次只能有一个广播：beginBroadcast 到 finishBroadcast 都在 synchronized (list) 内
    public static RemoteCallbackList<IDownloadCallback> list =
            new RemoteCallbackList<IDownloadCallback>();

    /**
     * Holds one callback per id. A second registerCallback with the same id replaces the earlier
     * entry, and entries leave only through unregisterCallback.
     */
    public static Map<String , IDownloadCallback> mList = new HashMap<String,IDownloadCallback>();

    public AppDownloadService() {
        super();
    }

    /**
     * appId and appName are not stored, and onCreate overwrites mContext with getBaseContext().
     */
    public AppDownloadService(android.content.Context context,String appId, String appName) {
        super();
        this.mContext=context;
    }

    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "AppDownloadService=========>>>>>>>>onCreate()");
        mContext = getBaseContext();
        DownloadManager.getInstance(mContext).checkDownloadInfosQueueCache();
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent setIntent = new Intent(this, getClass());
        // The intent targets this same service, so each firing starts it again and runs
        // onStartCommand. Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent,
        // so a later onCreate replaces this alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                setIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAtTime = SystemClock.elapsedRealtime();// 定时时间
        long interval = 1000;// 定时间隔
        // ELAPSED_REALTIME does not wake the device. The first firing is due at once, then repeats
        // roughly every 1000 ms.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, interval,
                pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mService;
    }


    private IDownloadService.Stub mService = new IDownloadService.Stub() {

        @Override
        public void registerCallback(String appId,IDownloadCallback cb) throws RemoteException {
            list.register(cb);
            mList.put(appId, cb);
        }

        @Override
        public void unregisterCallback(IDownloadCallback cb) throws RemoteException {
            list.unregister(cb);
            // the map is keyed by package name, so remove the entry by its callback value
            mList.values().remove(cb);
        }


        @Override
        public void stopDownload(String appId) throws RemoteException {

            // If no task is running for appId, only a log line results.
            AppDownloadTask task =DownloadManager.downloadAppRunningTaskList.get(appId);

            if (task!= null) {
                // Only raises the stop flag; this call does not wait for the task to end.
                task.setStop(true);
            } else {
                Log.i(TAG, "null==task======>>>>");
            }
        }

        @Override
        public void startDownload(AppDownInfo info) throws RemoteException {
            Log.i(TAG, "startDownload======>>");

            synchronized (list) {
                int n = list.beginBroadcast();
                Log.i(TAG, "startDownload ++n==" + n);
                try {
                    // Counts down from n-1 to 0. A RemoteException from one client is logged, and
                    // the loop goes on with the remaining clients.
                    while (n > 0) {
                        n--;
                        Log.i(TAG, "startDownload list.getBroadcastItem(n)==" + list.getBroadcastItem(n));
                        try {
                            list.getBroadcastItem(n).onStartDownload(info.getAppFilePackage());
                        } catch (RemoteException e) {
                            Log.w(TAG, "startDownload callback failed", e);
                        }

                    }
                } finally {
                    // The finally block pairs every beginBroadcast with finishBroadcast; without
                    // it the next beginBroadcast would throw IllegalStateException.
                    list.finishBroadcast();
                }
            }
            Log.i(TAG, "startDownload======>> finishBroadcast END");
            DownloadManager.getInstance(AppDownloadService.this).addInstallApp(info);
            Log.i(TAG, "startDownload======>> addInstallApp END");
            Log.i(TAG, "startDownload======>> END");
        }


        @Override
        public int checkStatusApp(String appId) throws RemoteException {
            // Returns -2, the same value AppDownInfo.status starts with, when mAllApps has no
            // entry for appId.
            AppDownInfo info = DownloadManager.mAllApps.get(appId);
            if(info !=null){
                return info.getStatus();
            }else{
                return -2;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public Map getAllDownloadMap() throws RemoteException {
            return DownloadManager.mAllApps;
        }

        @Override
        public void deleteDownload(String appId) throws RemoteException {
            AppDownloadTask task =DownloadManager.downloadAppRunningTaskList.get(appId);
            AppDownInfo mDownInfo=null;
            // Three cases: a running task is flagged deleted and stopped. A task that is already
            // stopped, or no task at all, leads to an immediate clearAllDLInfos call. That call
            // gets null if appId is not in mAllApps.
            if(task!=null){
                if(!task.isStop()){
                    // The delete flag is set before the stop flag, so it is already set when the
                    // stop takes effect.
                    task.getmDownInfo().setDelete(true);
                    task.setStop(true);
                }else{
                    mDownInfo = DownloadManager.mAllApps.get(appId);
                    DownloadManager.getInstance(mContext).clearAllDLInfos(mDownInfo);
                }

            }else{
                mDownInfo = DownloadManager.mAllApps.get(appId);
                DownloadManager.getInstance(mContext).clearAllDLInfos(mDownInfo);
            }

        }

        @Override
        public void changeStatusApp(String appId) throws RemoteException {
            AppDownInfo mDownInfo = DownloadManager.mAllApps.get(appId);
            if(mDownInfo!=null){
                mDownInfo.setStatus(Constant.STATUS_DOWN_DONE);
                mDownInfo.setPercentage("");
                // Stored again under the package name, and the provider row is matched by pckName
                // in the same way. Only the status column is persisted.
                DownloadManager.mAllApps.put(mDownInfo.getAppFilePackage(), mDownInfo);
                ContentValues m = new ContentValues();
                m.put("status",Constant.STATUS_DOWN_DONE);
                mContext.getContentResolver().update(Provider.DownloadInfoColumns.CONTENT_URI, m, "pckName=?", new String[]{mDownInfo.getAppFilePackage()});
            }
        }
    };

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Intent it = new Intent();
        it.setAction("android.intent.action.BOOST_DOWNLOADING");
        it.putExtra("package_name", "com.android.contacts");
        it.putExtra("enabled", true);

        sendBroadcast(it);



    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(0, new Notification());

        // 1 is START_STICKY: if the process is killed, the system recreates the service and calls
        // onStartCommand again.
        return 1;

    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()===>>>");
        super.onDestroy();

    }

}
