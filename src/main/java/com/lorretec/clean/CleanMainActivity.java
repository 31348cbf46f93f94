/*
 * Runs a single scan-then-clean pass over four categories in a fixed order: running non-system app
 * processes, app cache, uninstall reminders, and APK files under external storage. One handler
 * drives the whole flow as a chain of messages. Each heavy step runs on a new worker thread, which
 * writes its results into this activity's fields and then posts the next message; the handler
 * reads those fields on its own thread and updates the views. The fields listAdapter, LitterNumber
 * and LitterMemory are shared by every category, so the steps must stay strictly one after
 * another. At the end a status verdict is shown and the screen closes itself after a delay.
 */
package com.lorretec.clean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.clean.engine.CacheInfoProvider;
import com.lorretec.clean.engine.ICacheInfoProvider;
import com.lorretec.clean.engine.IInitCacheInfoListener;
import com.lorretec.clean.engine.IInstallationPackageProvider;
import com.lorretec.clean.engine.IProcessInfoProvider;
import com.lorretec.clean.engine.IUninstallReminderInfoProvider;
import com.lorretec.clean.engine.InstallationPackageProvider;
import com.lorretec.clean.engine.ProcessInfoProvider;
import com.lorretec.clean.engine.UninstallReminderInfoProvider;
import com.lorretec.clean.model.CacheInfo;
import com.lorretec.clean.model.ProcessInfo;
import com.lorretec.clean.utils.Constants;
import com.lorretec.clean.utils.TextFormater;
import com.lorretec.clean.utils.Tools;
import com.lorretec.clean.view.CleanComponentView;
import com.lorretec.clean.view.CleanStatusView;
import com.lorretec.clean.view.ResultDataView;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 清除数据
 */
public class CleanMainActivity extends Activity {

    /**
     * 日志标签
     */
    private static final String TAG = "MainActivity";
    /**
     * 退出
     */
    private static final int FINISH_ACTIVITY_MSG = 100;

    /**
     * UI休息时间
     */
    private static final long UI_SLLEP_TIME = 5000;
    /**
     * UI停止等待时间
     */
    private static final long UI_STOP_TIME = 3000;
    /**
     * 字体大小
     */
    private static final int FONT_SIZE = 60;
    /**
     * 内存、存储空间使用普通百分比
     */
    private static final double COMMON_RATE = 0.5;
    /**
     * 内存、存储空间使用危险百分比
     */
    private static final double DANGER_RATE = 0.8;

    /**
     * Panels on the screen. Each is looked up once in init and after that is only changed from
     * handler messages.
     */
    private CleanStatusView cleanStatus = null;
    private ResultDataView dataView = null;
    private CleanComponentView backgroundProcess = null;
    private CleanComponentView cachedLitter = null;
    private CleanComponentView uninstallReminder = null;
    private CleanComponentView installApk = null;
    private TextView cleanOrScanTxt = null;

    /**
     * Per-category "nothing to clean" flags. A scan thread, or the cache listener, sets a flag
     * when that category's list comes back empty. Cleaning is skipped only when all four flags are
     * true. isCleanComplete controls whether the Enter key can close the screen in onKeyDown.
     */
    private boolean isCleanBackgroundProcess = false;
    private boolean isCleanCachedLitter = false;
    private boolean isCleanUninstallReminder = false;
    private boolean isCleanInstallApk = false;
    private boolean isCleanComplete = false;

    /**
     * 适配扫描列表
     */
    private List<String> listAdapter = null;

    /**
     * 进程信息提供者
     */
    private IProcessInfoProvider mProcessInfoProvider = null;
    /**
     * 缓存信息提供者
     */
    private ICacheInfoProvider mCacheInfoProvider = null;
    /**
     * 卸载提醒信息提供者
     */
    private IUninstallReminderInfoProvider mUninstallReminderInfoProvider = null;
    /**
     * 安装包信息提供者
     */
    private IInstallationPackageProvider mInstallationPackageProvider = null;

    /**
     * 安装apk文件路径集合
     */
    private List<String> pathList = null;
    /**
     * 包名集合
     */
    private List<String> packageNameList = new ArrayList<String>();
    /**
     * 卸载提醒列表
     */
    private List<String> uninstallReminderList = new ArrayList<String>();

    /**
     * 已使用存储空间
     */
    private String usedStorageSize = null;
    /**
     * 总存储空间
     */
    private String totalStorageSize = null;
    /**
     * 总内存
     */
    private String totalMemorySize = null;
    /**
     * 已使用内存
     */
    private String usedMemorySize = null;
    /**
     * 消耗的存储空间
     */
    private long consumedStorageSize = 0;
    /**
     * 消耗的内存
     */
    private long consumedMemorySize = 0;
    /**
     * 当前清理的内存
     */
    private String currentUsedMemory = null;
    /**
     * 当前清理的存储空间
     */
    private String currentUsedStorage = null;

    /**
     * 垃圾数量
     */
    private String LitterNumber = null;
    /**
     * 垃圾内存
     */
    private String LitterMemory = null;

    /**
     * Created along with the activity. Every step of the scan and clean flow is a message to this
     * one handler, and onDestroy clears its queue.
     */
    private UIHandler UIRefreshHandler = new UIHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, " onCreate() ");
        setContentView(R.layout.clean_activity_main);

        // setContentView must run first, because init finds every panel with findViewById.
        init();
        mCacheInfoProvider = new CacheInfoProvider(this);
        mProcessInfoProvider = new ProcessInfoProvider(this);
        mUninstallReminderInfoProvider = new UninstallReminderInfoProvider(this);
        mInstallationPackageProvider = new InstallationPackageProvider();
        // Resets the empty-category flags, so a fresh run starts by assuming every category may
        // need cleaning.
        isCleanBackgroundProcess = false;
        isCleanCachedLitter = false;
        isCleanUninstallReminder = false;
        isCleanInstallApk = false;


        // The channel reported to StatService is built from the area id and device model system
        // properties, with "0" and "galtedex_stb" as the fallbacks. It is skipped when the combined
        // string is null.
        String vServiceContryID = Tools.getProperties("persist.sys.area.id", "0");
        String devMode = Tools.getProperties("ro.product.model", "galtedex_stb");
        String caID = Tools.getAssembleString(devMode, vServiceContryID);
        if (caID != null) {
            Log.i(TAG, "MainActivity ----------> appChannel :" + caID);
            StatService.setAppChannel(this, caID, true);
        }
        // Starts the whole chain. The providers above must already exist, because the worker
        // thread for this message calls mProcessInfoProvider straight away. The first step records
        // the memory and storage baseline before anything is cleaned.
        UIRefreshHandler.sendEmptyMessage(Constants.GET_USED_SPACE);
    }

    /**
     * 控件初始化
     */
    @SuppressLint("ResourceAsColor")
    private void init() {
        // Each category panel starts in the waiting state. It then moves through the scanning,
        // scan-end, cleaning and clean-end states as the handler chain reaches it.
        dataView = (ResultDataView) findViewById(R.id.consume_mem_condition);

        backgroundProcess = (CleanComponentView) findViewById(R.id.background_process);
        backgroundProcess.showCleanComponentView(Constants.WAIT_SCAN_STATUS);

        cachedLitter = (CleanComponentView) findViewById(R.id.cached_litter);
        cachedLitter.showCleanComponentView(Constants.WAIT_SCAN_STATUS);

        uninstallReminder = (CleanComponentView) findViewById(R.id.uninstall_reminder);
        uninstallReminder.showCleanComponentView(Constants.WAIT_SCAN_STATUS);

        installApk = (CleanComponentView) findViewById(R.id.install_apk);
        installApk.showCleanComponentView(Constants.WAIT_SCAN_STATUS);

        // The status area starts with the scan images and title.
        // EXCUTE_CLEANNING_UI_BACKGROUND_PROCESS swaps in the clean images, and CLEAN_FINISH or
        // NO_NEED_CLEAN sets the result image.
        cleanStatus = (CleanStatusView) findViewById(R.id.clean_status);
        cleanStatus.setProgressImageResource(R.drawable.loading_scan);
        cleanStatus.setBackgroundImageResource(R.drawable.loading_scan_icon);
        cleanStatus.setCommonScanImageResource(R.drawable.loading_common_scan);
        cleanOrScanTxt = (TextView) findViewById(R.id.status_title);
        cleanOrScanTxt.setText(R.string.scan_title);
        cleanOrScanTxt.setTextColor(getResources().getColor(R.color.scan_title_txt));
    }

    /**
     * 获得当前清理后的内存和存储空间数量
     */
    private void getCurrentCleanedMemoryAndStorage() {
        // The false argument makes the provider return raw figures, which are parsed as longs
        // here. Long.parseLong throws NumberFormatException for anything that is not a plain
        // integer string.
        long currentUsedMemorySize = Long.parseLong(mProcessInfoProvider.getUsedMemorySize(false));
        long currentUsedStorageSize = Long.parseLong(mProcessInfoProvider.getCurrentSystemUsedStorageSize(false));
        // Freed amount = the baseline captured once in GET_USED_SPACE minus the current reading.
        // Each call therefore reports the total freed since the scan began, not just the last
        // step. Example: a baseline of 1,500,000,000 and a current reading of 1,200,000,000 gives
        // 300,000,000. If usage has grown, the negative difference is clamped to 0 below.
        long cleanedMemorySize = consumedMemorySize - currentUsedMemorySize;
        long cleanedStorageSize = consumedStorageSize - currentUsedStorageSize;
        cleanedMemorySize = (cleanedMemorySize > 0) ? cleanedMemorySize : 0;
        // These formatted strings are only read later, by modifyCleanedMemoryAndStorage, when the
        // handler processes MODIFY_UI_USED_SPACE.
        currentUsedMemory = TextFormater.dataSizeFormat(cleanedMemorySize);
        cleanedStorageSize = (cleanedStorageSize > 0) ? cleanedStorageSize : 0;
        currentUsedStorage = TextFormater.dataSizeFormat(cleanedStorageSize);
        Log.i(TAG, "-----> currentUsedStorage" + currentUsedStorage + ", consumedStorageSize :" + consumedStorageSize
                + ", currentUsedStorageSize :" + currentUsedStorageSize);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v(TAG, "keyCode------------->" + keyCode + ", isCleanComplete :" + isCleanComplete);
        // Enter closes the screen only after a run has reached CLEAN_FINISH or NO_NEED_CLEAN;
        // before that it does nothing here.
        if (KeyEvent.KEYCODE_ENTER == keyCode && isCleanComplete) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // In every case the key is still passed on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新已经清理的内存和存储空间数量
     */
    private void modifyCleanedMemoryAndStorage() {
        // Shows the freed amounts in place of the used/total figures. The colour is always the
        // non-danger one, and no total is given (null second argument).
        dataView.setMemoryData(currentUsedMemory, null, R.color.non_dangerous_color, FONT_SIZE);
        dataView.setStorageData(currentUsedStorage, null, R.color.non_dangerous_color, FONT_SIZE);
    }

    /**
     * 获得外部存储里面的apk文件列表
     * @return 安装apk文件路径集合
     */
    private List<String> getInstallApkData() {
        List<String> list = new ArrayList<String>();
        // The provider's search for installation packages starts from the external storage root.
        File targetFile = Environment.getExternalStorageDirectory();
        Log.i(TAG, "targetFile.getPath() : " + targetFile.getPath());
        if (mInstallationPackageProvider != null) {
            // pathList is kept as a field because GET_SCAN_END_INSTALL_APK counts and sizes it and
            // EXCUTE_CLEANNING_INSTALL_APK deletes it; the returned list is a separate copy used
            // only for display. If the provider is null, pathList keeps its earlier value (null on
            // a first run) and an empty list is returned.
            pathList = mInstallationPackageProvider.getInstallationPackagePath(targetFile);
        }
        if (pathList != null) {
            for (String s : pathList) {
                list.add(s);
            }

        }

        return list;
    }

    /**
     * 获得垃圾列表
     * @return 垃圾列表
     */
    private List<String> getLitterData() {
        List<String> list = new ArrayList<String>();
        // The cache stats must already be gathered. This method is called only from
        // mInitCacheInfoListener, after initAllAppCacheInfo reports success.
        Vector<CacheInfo> cacheInfoVector = mCacheInfoProvider.getAllAppCacheInfo();
        int count = 0;
        if (cacheInfoVector != null) {
            count = cacheInfoVector.size();
            for (CacheInfo cacheInfo : cacheInfoVector) {
                // Apps whose formatted cache size is exactly "0B" are left out of the display
                // list.
                if (!"0B".equals(cacheInfo.getCacheSize())) {
                    Log.v(TAG, "get cached list name=" + cacheInfo.getName() + ", cacheInfo.getCacheSize() :" + cacheInfo.getCacheSize());
                    list.add(cacheInfo.getName());
                }
            }
        }
        return list;
    }



    /**
     * 获得进程列表
     * @return 后台进程列表
     */
    private List<String> getData() {
        // Takes the system's running process list and lets the provider turn it into ProcessInfo
        // entries. System processes are dropped in the loop below.
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
        List<ProcessInfo> processInfoList = mProcessInfoProvider.getAllRunningAppProcesses(runningAppProcessInfos);
        List<String> list = new ArrayList<String>();
        if (processInfoList != null) {
            int count = processInfoList.size();
            for (int i = 0; i < count; i++) {
                ProcessInfo processInfo = processInfoList.get(i);
                if (!processInfo.isSystemProcess()) {
                    // Package names go into the packageNameList field, which
                    // EXCUTE_CLEANNING_BACKGROUND_PROCESS later passes to killBackgroundProcesses.
                    // That list is appended to and never cleared. Display names go into the
                    // returned list.
                    packageNameList.add(processInfo.getPackageName());
                    list.add(processInfo.getName());
                }
            }

        }
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics agents are told about resume here and about pause below, in matching
        // pairs.
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops every pending message and posted callback of this handler, so no queued step
        // touches the destroyed screen. Worker threads that are already running are not stopped
        // and can still post afterwards.
        UIRefreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 弱引用 刷新界面
     */
    private static class UIHandler extends WeakReferenceHandler<CleanMainActivity> {

        /**
         * 构造方法
         * @param mainActivity 主Activity
         */
        public UIHandler(CleanMainActivity mainActivity) {
            // The base class receives the activity and passes it back into handleMessage with each
            // message.
            super(mainActivity);
        }

        @Override
        protected void handleMessage(final CleanMainActivity mainActivity, Message msg) {
            Log.v(TAG, "--------------->msg.what" + msg.what);
            // Once the activity is finishing, every message is dropped. This stops the scan/clean
            // chain and the delayed FINISH_ACTIVITY_MSG alike.
            if (mainActivity.isFinishing()) {
                return;
            }
            // GET_* and non-UI EXCUTE_CLEANNING_* cases start a worker thread. REFRESH_*, MODIFY_*
            // and EXCUTE_CLEANNING_UI_* cases update views on the handler's thread. Almost every
            // case posts the next step, so the cases below form a state machine driven by message
            // codes.
            switch (msg.what) {

            case Constants.GET_USED_SPACE:
                // 获取已使用的存储空间数据
            {
                Log.v(TAG, "get used space data");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Baseline for the freed-space figures. These raw readings are compared
                        // with later ones in getCurrentCleanedMemoryAndStorage and are never
                        // refreshed during the run.
                        mainActivity.consumedStorageSize = Long.parseLong(mainActivity.mProcessInfoProvider.getCurrentSystemUsedStorageSize(false));
                        mainActivity.consumedMemorySize = Long.parseLong(mainActivity.mProcessInfoProvider.getUsedMemorySize(false));
                        mainActivity.usedStorageSize = TextFormater.dataSizeFormat(mainActivity.consumedStorageSize);
                        Log.i(TAG, "-----> mainActivity.usedStorageSize" + mainActivity.usedStorageSize);
                        // Totals are requested with true and stored as returned, for display. The
                        // used figures, by contrast, are formatted here from the raw longs.
                        mainActivity.totalStorageSize = mainActivity.mProcessInfoProvider.getCurrentSystemTotalStorageSize(true);
                        mainActivity.usedMemorySize = TextFormater.dataSizeFormat(mainActivity.consumedMemorySize);
                        mainActivity.totalMemorySize = mainActivity.mProcessInfoProvider.getTotalMemorySize(true);
                        // Posting from the worker hands the results to the handler's thread.
                        // There, REFRESH_USED_SPACE draws them and starts the process scan.
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_USED_SPACE);
                    }
                }).start();

            }
            break;
            // 启动扫描后台进程的线程
            case Constants.GET_SCANNING_BACKGROUND_PROCESS_DATA:
            {
                Log.v(TAG, "start to scan background process");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // listAdapter is shared with the cache and APK scans. The steps never
                        // overlap, because the next category's scan is only posted after this list
                        // has been handed to its panel.
                        mainActivity.listAdapter = mainActivity.getData();
                        // A null or empty result marks this category as having nothing to clean.
                        // The scan-end step then reports "0" and "0B" without asking the provider.
                        if (mainActivity.listAdapter == null || mainActivity.listAdapter.size() == 0) {
                            mainActivity.isCleanBackgroundProcess = true;
                        }
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_SCANNING_LIST_BACKGROUND_PROCESS);
                    }
                }).start();
            }
            break;
            // 启动扫描缓存垃圾的线程
            case Constants.GET_SCANNING_CACHED_LITTER_DATA:
            {
                Log.v(TAG, "start to scan cached litter");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This thread only starts gathering cache stats. The result comes back
                        // through mInitCacheInfoListener, which builds the list and posts
                        // REFRESH_SCANNING_LIST_CACHED_LITTER itself.
                        mainActivity.mCacheInfoProvider.initAllAppCacheInfo(mainActivity.mInitCacheInfoListener);
                    }
                }).start();
            }
            break;
            // 启动扫描应用卸载提醒的线程
            case Constants.GET_SCANNING_UNINSTALL_REMINDER_DATA:
            {
                // get unstalled app data;
                Log.v(TAG, "start to scan uninstall reminder");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The reminder list has its own field instead of listAdapter, because the
                        // scan-end count and size and the later delete all read it. A null result
                        // counts as empty.
                        mainActivity.uninstallReminderList = mainActivity.mUninstallReminderInfoProvider.getAllUninstallReminder();
                        if (mainActivity.uninstallReminderList == null || mainActivity.uninstallReminderList.size() == 0) {
                            mainActivity.isCleanUninstallReminder = true;
                        }
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_SCANNING_LIST_UNINSTALL_REMINDER);
                    }
                }).start();
            }
            break;
            case Constants.GET_SCANNING_INSTALL_APK:
                // 启动扫描安装包的线程
            {
                // Get install apk package
                Log.v(TAG, "start to scan install apk");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // getInstallApkData also refreshes pathList, which the scan-end and delete
                        // steps use. listAdapter only feeds the panel's list.
                        mainActivity.listAdapter = mainActivity.getInstallApkData();
                        if (mainActivity.listAdapter == null || mainActivity.listAdapter.size() == 0) {
                            mainActivity.isCleanInstallApk = true;
                        }
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_SCANNING_LIST_INSTALL_APK);
                    }
                }).start();
            }
            break;
            case Constants.GET_SCAN_END_BACKGROUND_PROCESS_DATA:
                // 获取并显示后台进程扫描后的数据
            {
                Log.v(TAG, "get background process scanned result");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // If the category has items, the provider supplies the count and a
                        // display-ready memory total (true argument); otherwise the fixed "0" and
                        // "0B" are used. Both go into the shared LitterNumber/LitterMemory fields,
                        // which REFRESH_SCAN_END_BACKGROUND_PROCESS_DATA reads before the next
                        // category overwrites them.
                        if (!mainActivity.isCleanBackgroundProcess) {
                            int count = mainActivity.mProcessInfoProvider.getAllRunningAppProcessesCount();
                            String memory = mainActivity.mProcessInfoProvider.getAllRunningAppProcessesMemory(true);
                            mainActivity.LitterNumber = String.valueOf(count);
                            mainActivity.LitterMemory = memory;

                        } else {
                            mainActivity.LitterNumber = "0";
                            mainActivity.LitterMemory = "0B";

                        }
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_SCAN_END_BACKGROUND_PROCESS_DATA);
                    }
                }).start();
            }
            break;
            case Constants.GET_SCAN_END_CACHED_LITTER_DATA:
                // 获取并显示缓存垃圾扫描后的数据
            {
                // get cache litter data by in background
                Log.v(TAG, " get  cachedLitter scanned result");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Same shared-field pattern as the process case. The count here is the
                        // provider's count of apps that have cache, not the size of the list shown
                        // in the panel.
                        if (!mainActivity.isCleanCachedLitter) {
                            String memory = mainActivity.mCacheInfoProvider.getAllAppCacheSize(true);
                            int count = mainActivity.mCacheInfoProvider.getHasCacheAppCount();

                            mainActivity.LitterNumber = String.valueOf(count);
                            mainActivity.LitterMemory = memory;

                        } else {

                            mainActivity.LitterNumber = "0";
                            mainActivity.LitterMemory = "0B";
                        }
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_SCAN_END_CACHED_LITTER_DATA);
                    }
                }).start();
            }
            break;
            case Constants.GET_SCAN_END_UNINSTALL_REMINDER_DATA:
                // 获取并显示卸载提醒扫描后的数据
            {
                // get uninstall reminder data by in background

                Log.v(TAG, " get  uninstalled reminder scanned result");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mainActivity.isCleanUninstallReminder) {
                            // Number and size are worked out by the provider from the stored
                            // uninstallReminderList. That is the same list
                            // EXCUTE_CLEANNING_UNINSTALL_REMINDER later deletes.
                            mainActivity.LitterNumber = String.valueOf(mainActivity.mUninstallReminderInfoProvider
                                    .getUninstallReminderNumber(mainActivity.uninstallReminderList));
                            mainActivity.LitterMemory = mainActivity.mUninstallReminderInfoProvider.getAllUninstallReminderSize(true,
                                mainActivity.uninstallReminderList);
                        } else {
                            mainActivity.LitterNumber = "0";
                            mainActivity.LitterMemory = "0B";
                        }
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_SCAN_END_UNINSTALL_REMINDER_DATA);
                    }

                }).start();

            }
            break;
            case Constants.GET_SCAN_END_INSTALL_APK:
                // 获取并显示安装包扫描后的数据
            {
                // get install apk data by in background
                Log.v(TAG, "get installed apk scanned result ");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mainActivity.isCleanInstallApk) {
                            // The count is pathList's size, with null treated as "0"; for example,
                            // three APK paths give "3". A count of 0 also sets the flag, which
                            // REFRESH_SCAN_END_INSTALL_APK_DATA checks next.
                            mainActivity.LitterNumber = (mainActivity.pathList != null) ? String.valueOf(mainActivity.pathList.size()) : "0";
                            if (Integer.parseInt(mainActivity.LitterNumber) == 0) {
                                mainActivity.isCleanInstallApk = true;
                            }
                            String memory = mainActivity.mInstallationPackageProvider.getAllInstallationPackageSize(true, mainActivity.pathList);
                            // A null size from the provider is shown as "0B".
                            mainActivity.LitterMemory = (memory != null) ? memory : "0B";
                        } else {
                            mainActivity.LitterNumber = "0";
                            mainActivity.LitterMemory = "0B";
                        }
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_SCAN_END_INSTALL_APK_DATA);
                    }

                }).start();

            }
            break;
            case Constants.EXCUTE_CLEANNING_BACKGROUND_PROCESS:
                // 后台进程清理线程
            {
                Log.v(TAG, "start to clean background process");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // kill the background process
                        mainActivity.mProcessInfoProvider.killBackgroundProcesses(mainActivity.packageNameList);
                        // The freed amounts are measured right after the kill and stored in
                        // currentUsedMemory and currentUsedStorage, ready for
                        // MODIFY_UI_USED_SPACE.
                        mainActivity.getCurrentCleanedMemoryAndStorage();
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_CLEAN_END_UI_BACKGROUND_PROCESS);
                    }
                }).start();
            }
            break;
            case Constants.EXCUTE_CLEANNING_CACHED_LITTER:
                // 缓存垃圾清理线程
            {
                Log.v(TAG, "start to clean cached litter");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Clean cached litter data
                        mainActivity.mCacheInfoProvider.clearAllAppCache();
                        // Measured again after each category, so the freed totals grow step by
                        // step as the run goes on.
                        mainActivity.getCurrentCleanedMemoryAndStorage();
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_CLEAN_END_UI_CACHED_LITTER);
                    }

                }).start();

            }
            break;
            case Constants.EXCUTE_CLEANNING_UNINSTALL_REMINDER:
                // 卸载提醒清理线程
            {
                Log.v(TAG, "start to scan uninstall reminder");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // clean uninstall reminder data
                        mainActivity.mUninstallReminderInfoProvider.deleteAllUninstallReminder(mainActivity.uninstallReminderList);
                        mainActivity.getCurrentCleanedMemoryAndStorage();
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_CLEAN_END_UI_UNINSTALL_REMINDER);
                    }
                }).start();
            }
            break;
            case Constants.EXCUTE_CLEANNING_INSTALL_APK:
                // 安装包清理线程
            {
                Log.v(TAG, "start to clean install apk");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // clean the data of the installation package
                        mainActivity.mInstallationPackageProvider.deleteInstallationPackage(mainActivity.pathList);
                        // The paths passed for deletion are exactly those recorded in pathList by
                        // the scan.
                        mainActivity.getCurrentCleanedMemoryAndStorage();
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_CLEAN_END_UI_INSTALL_APK);
                    }
                }).start();

            }
            break;
            case Constants.REFRESH_SCANNING_LIST_BACKGROUND_PROCESS:
                // 后台进程的列表信息更新
            {
                Log.v(TAG, "refresh UI scanning list information about background process");
                // Moves the panel to its scanning state and gives it the list to show. The
                // callback passed to showList is what posts the scan-end step, so the chain waits
                // until the panel runs it.
                mainActivity.backgroundProcess.showCleanComponentView(Constants.SCANNING_STATUS);
                mainActivity.backgroundProcess.setScanList(mainActivity.listAdapter);
                Runnable callBack = new Runnable() {
                    @Override
                    public void run() {

                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.GET_SCAN_END_BACKGROUND_PROCESS_DATA);
                    }
                };
                mainActivity.backgroundProcess.showList(callBack);
            }
            break;
            case Constants.REFRESH_SCANNING_LIST_CACHED_LITTER:
                // 缓存垃圾的列表信息更新
            {
                Log.v(TAG, "refresh UI scanning list information about cached litter");
                // Same list-then-callback pattern as the process panel. Here listAdapter holds the
                // cache app names built in mInitCacheInfoListener.
                mainActivity.cachedLitter.showCleanComponentView(Constants.SCANNING_STATUS);
                mainActivity.cachedLitter.setScanList(mainActivity.listAdapter);
                Runnable callBack = new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.GET_SCAN_END_CACHED_LITTER_DATA);
                    }
                };
                mainActivity.cachedLitter.showList(callBack);

            }
            break;
            case Constants.REFRESH_SCANNING_LIST_UNINSTALL_REMINDER:
                // 卸载提醒的列表信息更新
            {
                Log.v(TAG, "refresh UI scanning list information about uninstall reminder");
                mainActivity.uninstallReminder.showCleanComponentView(Constants.SCANNING_STATUS);
                // The reminder panel gets uninstallReminderList directly, which is null if the
                // provider returned null.
                mainActivity.uninstallReminder.setScanList(mainActivity.uninstallReminderList);
                Runnable callBack = new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.GET_SCAN_END_UNINSTALL_REMINDER_DATA);
                    }
                };
                mainActivity.uninstallReminder.showList(callBack);
            }
            break;
            case Constants.REFRESH_SCANNING_LIST_INSTALL_APK:
                // 安装包的列表信息更新
            {
                Log.v(TAG, "refresh UI scanning list information about install apk");
                mainActivity.installApk.showCleanComponentView(Constants.SCANNING_STATUS);
                // Here listAdapter is the copy of pathList made by getInstallApkData.
                mainActivity.installApk.setScanList(mainActivity.listAdapter);
                Runnable callBack = new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.GET_SCAN_END_INSTALL_APK);
                    }
                };
                mainActivity.installApk.showList(callBack);
            }
            break;
            case Constants.REFRESH_SCAN_END_BACKGROUND_PROCESS_DATA:
                // 更新后台进程扫描后的数据
            {
                Log.v(TAG, "refresh UI scan end data about background process");
                // Shows the figures the worker left in LitterNumber/LitterMemory, then starts the
                // next category's scan. Posting the next scan only now means the shared fields are
                // read before they are overwritten.
                mainActivity.backgroundProcess.showCleanComponentView(Constants.SCANNING_END_STATUS);
                mainActivity.backgroundProcess.setLitterNumText(mainActivity.LitterNumber);
                mainActivity.backgroundProcess.setMemoryNumText(mainActivity.LitterMemory);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.GET_SCANNING_CACHED_LITTER_DATA);
            }
            break;

            case Constants.REFRESH_SCAN_END_CACHED_LITTER_DATA:
                // 更新缓存垃圾扫描后的数据
            {
                Log.v(TAG, "refresh UI scan end data about cached litter");
                mainActivity.cachedLitter.showCleanComponentView(Constants.SCANNING_END_STATUS);
                mainActivity.cachedLitter.setLitterNumText(mainActivity.LitterNumber);
                mainActivity.cachedLitter.setMemoryNumText(mainActivity.LitterMemory);
                // Next category: uninstall reminders.
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.GET_SCANNING_UNINSTALL_REMINDER_DATA);
            }
            break;
            case Constants.REFRESH_SCAN_END_UNINSTALL_REMINDER_DATA:
                // 卸载提醒数据的显示更新
            {
                Log.v(TAG, "refresh UI scan end data about uninstall reminder");
                mainActivity.uninstallReminder.showCleanComponentView(Constants.SCANNING_END_STATUS);
                mainActivity.uninstallReminder.setLitterNumText(mainActivity.LitterNumber);
                mainActivity.uninstallReminder.setMemoryNumText(mainActivity.LitterMemory);
                // Last category: install APK files. Its scan end decides whether cleaning happens
                // at all.
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.GET_SCANNING_INSTALL_APK);
            }
            break;

            case Constants.REFRESH_SCAN_END_INSTALL_APK_DATA:
                // 安装包扫描后的数据更新显示
            {
                Log.v(TAG, "refresh UI scan end data about install apk");
                mainActivity.installApk.showCleanComponentView(Constants.SCANNING_END_STATUS);
                mainActivity.installApk.setLitterNumText(mainActivity.LitterNumber);
                mainActivity.installApk.setMemoryNumText(mainActivity.LitterMemory);
                // Cleaning is skipped only if all four categories came back empty, in which case
                // NO_NEED_CLEAN follows after 500 ms. For example, no processes, no cache and no
                // reminders but one APK still leads to cleaning every category.
                if (mainActivity.isCleanInstallApk && mainActivity.isCleanBackgroundProcess && mainActivity.isCleanUninstallReminder 
                    && mainActivity.isCleanCachedLitter) {

                    mainActivity.UIRefreshHandler.sendEmptyMessageDelayed(Constants.NO_NEED_CLEAN, 500);
                } else {

                    // Both messages use the same 3000 ms delay and are queued in this order, so
                    // the kill thread starts before the status area switches to clean mode. Each
                    // category is then cleaned in turn, whatever its own flag says.
                    mainActivity.UIRefreshHandler.sendEmptyMessageDelayed(Constants.EXCUTE_CLEANNING_BACKGROUND_PROCESS, UI_STOP_TIME);
                    mainActivity.UIRefreshHandler.sendEmptyMessageDelayed(Constants.EXCUTE_CLEANNING_UI_BACKGROUND_PROCESS, UI_STOP_TIME);
                }
            }
            break;
            case Constants.EXCUTE_CLEANNING_UI_BACKGROUND_PROCESS:
                // 后台进程清理时界面的更新
            {
                Log.v(TAG, "refresh UI about excute cleanning in background process");
                // Swaps the status area from the scan images and title to the clean ones. This
                // runs once, at the start of cleaning.
                mainActivity.cleanStatus.setBackgroundImageResource(R.drawable.loading_clean_icon);
                mainActivity.cleanStatus.setProgressImageResource(R.drawable.loading_clean);
                mainActivity.cleanOrScanTxt.setText(R.string.clean_title);
                mainActivity.cleanOrScanTxt.setTextColor(mainActivity.getResources().getColor(R.color.clean_result_txt));
                mainActivity.backgroundProcess.showCleanComponentView(Constants.CLEANNING_STATUS);
            }
            break;
            case Constants.EXCUTE_CLEANNING_UI_CACHED_LITTER:
                // 缓存垃圾清理时界面的更新
            {
                Log.v(TAG, "refresh UI about excute cleanning in cached litter");
                // These UI cases only switch a panel to its cleaning state. The previous
                // category's clean-end case posts each one just before the matching worker step.
                mainActivity.cachedLitter.showCleanComponentView(Constants.CLEANNING_STATUS);

            }
            break;
            case Constants.EXCUTE_CLEANNING_UI_UNINSTALL_REMINDER:
                // 卸载提醒清理时界面的更新
            {
                Log.v(TAG, "refresh UI about excute cleanning in uninstall reminder");
                mainActivity.uninstallReminder.showCleanComponentView(Constants.CLEANNING_STATUS);
            }
            break;
            case Constants.EXCUTE_CLEANNING_UI_INSTALL_APK:
                // 安装包清理界面的更新
            {
                Log.v(TAG, "refresh UI about excute cleanning in install apk");
                mainActivity.installApk.showCleanComponentView(Constants.CLEANNING_STATUS);
            }
            break;
            case Constants.REFRESH_CLEAN_END_UI_BACKGROUND_PROCESS:
                // 后台进程的清理结束后数据及界面的更新
            {
                Log.v(TAG, "finish clean about background process");
                // Each clean-end case works in the same order: it marks its panel done, shows the
                // freed totals the worker measured, then starts the next category's UI and worker
                // steps. The category order is processes, cache, reminders, APKs.
                mainActivity.backgroundProcess.showCleanComponentView(Constants.CLEANNING_END_STATUS);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.MODIFY_UI_USED_SPACE);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.EXCUTE_CLEANNING_UI_CACHED_LITTER);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.EXCUTE_CLEANNING_CACHED_LITTER);

            }
            break;
            case Constants.REFRESH_CLEAN_END_UI_CACHED_LITTER:
                // 缓存垃圾的清理结束后数据及界面的更新
            {
                Log.v(TAG, "finish clean about cached litter");
                mainActivity.cachedLitter.showCleanComponentView(Constants.CLEANNING_END_STATUS);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.MODIFY_UI_USED_SPACE);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.EXCUTE_CLEANNING_UI_UNINSTALL_REMINDER);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.EXCUTE_CLEANNING_UNINSTALL_REMINDER);

            }
            break;
            case Constants.REFRESH_CLEAN_END_UI_UNINSTALL_REMINDER:
                // 卸载提醒的清理结束后数据及界面的更新
            {
                Log.v(TAG, "finish clean about uninstall reminder");
                mainActivity.uninstallReminder.showCleanComponentView(Constants.CLEANNING_END_STATUS);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.MODIFY_UI_USED_SPACE);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.EXCUTE_CLEANNING_UI_INSTALL_APK);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.EXCUTE_CLEANNING_INSTALL_APK);

            }
            break;
            case Constants.REFRESH_CLEAN_END_UI_INSTALL_APK:
                // 安装包清理结束后数据及界面的更新
            {
                Log.v(TAG, "finish clean about install apk");
                mainActivity.installApk.showCleanComponentView(Constants.CLEANNING_END_STATUS);
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.MODIFY_UI_USED_SPACE);
                // After the last category, the final verdict follows.
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.CLEAN_FINISH);
            }
            break;
            case Constants.CLEAN_FINISH:
                // 终极完成界面的更新
            {
                Log.v(TAG, "-------------->finish cleanning!");

                // Relabels the data view so the figures read as space cleaned, because
                // MODIFY_UI_USED_SPACE has replaced the used/total numbers with freed amounts.
                mainActivity.dataView.setMemoryText(R.string.clean_memory_space);
                mainActivity.dataView.setStorageText(R.string.clean_storage_space);
                // The verdict uses strict comparisons against both rates and takes the worse of
                // memory and storage. Examples: memory 0.85 gives bad; memory 0.6 with storage 0.3
                // gives common; both at 0.5 or below give good. Exactly 0.8 counts as common, not
                // bad. The provider is queried at this point, so the readings are taken after
                // cleaning.
                if (mainActivity.mProcessInfoProvider.getUsedMemoryPercentage() > DANGER_RATE || mainActivity.mProcessInfoProvider.getUsedStoragePercentage() > DANGER_RATE) {
                    mainActivity.cleanStatus.setStatusResultImage(R.drawable.bad_status);
                    mainActivity.cleanOrScanTxt.setText(R.string.clean_bad_status);
                    mainActivity.cleanOrScanTxt.setTextColor(mainActivity.getResources().getColor(R.color.dangerous_color));
                } else if (mainActivity.mProcessInfoProvider.getUsedMemoryPercentage() > COMMON_RATE || mainActivity.mProcessInfoProvider.getUsedStoragePercentage() > COMMON_RATE) {
                    mainActivity.cleanStatus.setStatusResultImage(R.drawable.common_status);
                    mainActivity.cleanOrScanTxt.setText(R.string.clean_good_status);
                    mainActivity.cleanOrScanTxt.setTextColor(mainActivity.getResources().getColor(R.color.scan_title_txt));
                } else {
                    mainActivity.cleanStatus.setStatusResultImage(R.drawable.good_status);
                    mainActivity.cleanOrScanTxt.setText(R.string.clean_best_status);
                    mainActivity.cleanOrScanTxt.setTextColor(mainActivity.getResources().getColor(R.color.clean_result_txt));
                }
                // From here Enter can close the screen. Otherwise a background thread waits
                // UI_SLLEP_TIME (5000 ms) and then posts FINISH_ACTIVITY_MSG; if the activity is
                // finishing by then, the check at the top of handleMessage drops it.
                mainActivity.isCleanComplete = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(UI_SLLEP_TIME);
                            mainActivity.UIRefreshHandler.sendEmptyMessage(FINISH_ACTIVITY_MSG);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            break;
            case Constants.REFRESH_USED_SPACE:
                // 相关内存信息的更新
            {
                Log.v(TAG, "refresh UI information about used memory and used storage");
                // Memory and storage are coloured separately: a share above 0.8 gets the danger
                // colour. For example, memory 0.9 with storage 0.4 shows memory in the danger
                // colour and storage in the normal one.
                if (mainActivity.mProcessInfoProvider.getUsedMemoryPercentage() > DANGER_RATE) {
                    mainActivity.dataView.setMemoryData(mainActivity.usedMemorySize, mainActivity.totalMemorySize, R.color.dangerous_color, FONT_SIZE);
                } else {
                    mainActivity.dataView.setMemoryData(mainActivity.usedMemorySize, mainActivity.totalMemorySize, R.color.non_dangerous_color, FONT_SIZE);
                }
                if (mainActivity.mProcessInfoProvider.getUsedStoragePercentage() > DANGER_RATE) {
                    mainActivity.dataView.setStorageData(mainActivity.usedStorageSize, mainActivity.totalStorageSize, R.color.dangerous_color, FONT_SIZE);
                } else {
                    mainActivity.dataView.setStorageData(mainActivity.usedStorageSize, mainActivity.totalStorageSize, R.color.non_dangerous_color, FONT_SIZE);
                }
                // Drawing the usage figures is the last step before scanning, so the process scan
                // starts only after the baseline is on screen.
                mainActivity.UIRefreshHandler.sendEmptyMessage(Constants.GET_SCANNING_BACKGROUND_PROCESS_DATA);
            }
            break;
            case Constants.NO_NEED_CLEAN:
                // 扫描完成后 但是 不进行清理 界面的更新
            {
                Log.v(TAG, "---------------->finish scanning ,but not to clean");

                // change operation from cleanning to finish
                mainActivity.backgroundProcess.showCleanComponentView(Constants.CLEANNING_END_STATUS);
                // Every panel goes straight to its clean-end state, because no cleaning step runs
                // on this path.
                mainActivity.cachedLitter.showCleanComponentView(Constants.CLEANNING_END_STATUS);
                mainActivity.uninstallReminder.showCleanComponentView(Constants.CLEANNING_END_STATUS);
                mainActivity.installApk.showCleanComponentView(Constants.CLEANNING_END_STATUS);

                // Same thresholds as CLEAN_FINISH but with the scan-only texts. The data view
                // keeps its used/total figures because MODIFY_UI_USED_SPACE never ran.
                if (mainActivity.mProcessInfoProvider.getUsedMemoryPercentage() > DANGER_RATE || mainActivity.mProcessInfoProvider.getUsedStoragePercentage() > DANGER_RATE) {
                    mainActivity.cleanStatus.setStatusResultImage(R.drawable.bad_status);
                    mainActivity.cleanOrScanTxt.setText(R.string.bad_status);
                    mainActivity.cleanOrScanTxt.setTextColor(mainActivity.getResources().getColor(R.color.dangerous_color));
                } else if (mainActivity.mProcessInfoProvider.getUsedMemoryPercentage() > COMMON_RATE || mainActivity.mProcessInfoProvider.getUsedStoragePercentage() > COMMON_RATE) {
                    mainActivity.cleanStatus.setStatusResultImage(R.drawable.common_status);
                    mainActivity.cleanOrScanTxt.setText(R.string.good_status);
                    mainActivity.cleanOrScanTxt.setTextColor(mainActivity.getResources().getColor(R.color.scan_title_txt));
                } else {
                    mainActivity.cleanStatus.setStatusResultImage(R.drawable.good_status);
                    mainActivity.cleanOrScanTxt.setText(R.string.best_status);
                    mainActivity.cleanOrScanTxt.setTextColor(mainActivity.getResources().getColor(R.color.clean_result_txt));
                }
                // As in CLEAN_FINISH, Enter can now close the screen, and a 5000 ms timer closes
                // it otherwise.
                mainActivity.isCleanComplete = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(UI_SLLEP_TIME);
                            mainActivity.UIRefreshHandler.sendEmptyMessage(FINISH_ACTIVITY_MSG);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            break;
            case Constants.MODIFY_UI_USED_SPACE:
                // 刷新已清理的数据
            {
                Log.v(TAG, "refresh used space data");
                // Runs once after each category's cleaning and shows the running freed totals.
                mainActivity.modifyCleanedMemoryAndStorage();
            }
            break;
            case FINISH_ACTIVITY_MSG:
                // 注销Activity
            {
                Log.i(TAG, "-------------->finish the Activity!");
                // Ends the run. Reached from either timer thread, unless the user has already
                // left.
                mainActivity.finish();
            }
            break;

            default:
                break;
            }
        }

    }
    /**
     * 初始化时缓存信息提供者的监听器
     */
    IInitCacheInfoListener mInitCacheInfoListener = new IInitCacheInfoListener() {

        @Override
        public void onGetStatsCompleted(boolean succeed) {
            // Called by the cache provider after initAllAppCacheInfo has gathered stats. It sets
            // listAdapter and the empty flag on this activity, then posts the list refresh. When
            // succeed is false nothing is posted, so the chain does not go past the cache scan.
            if (succeed) {
                listAdapter = getLitterData();
                if (listAdapter == null || listAdapter.size() == 0) {
                    isCleanCachedLitter = true;
                }
                UIRefreshHandler.sendEmptyMessage(Constants.REFRESH_SCANNING_LIST_CACHED_LITTER);
            }
        }
    };

}
