/*
 * Shows one subject page: the launching intent supplies a poster URL, a subject id and a subject
 * name. The poster is downloaded on a worker thread as the page background. The subject's app list
 * is requested through a task whose listener fills the grid adapter when the result arrives. The
 * grid starts empty because init runs before any result is back. A click either launches an
 * installed app or opens its detail page and queues a user-operation report. Analytics scan events
 * begin in onResume and end in onPause.
 */
package com.lorretec.appstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.MyAppSubejectAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.GetAppSubjectResponse;
import com.lorretec.appstore.bean.UserOptParams;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.AppInfoDao;
import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.task.impl.GetAppSubejctTask;
import com.lorretec.appstore.task.impl.SendUserOptTask;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.ImageUtilImpl;
import com.lorretec.appstore.utils.ThreadPoolManager;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.appstore.view.LongPageGridView;
import com.lorretec.appstore.view.TwoWayAdapterView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 專題頁面
 * 
 */
public class AppSubjectActivity extends BaseTaskActivity {

    /** TAG */
    private static String TAG = "AppSubjectActivity";

    /** 專題下的app */
    private List<AppInfo> mAppinfos;

    /** 管理數據來源 */
    private GetAppSubejctTask getAppSubjectTask;

    /** 專題的名稱 */
    private String mSubjectName;

    /** ImageLoader */
    public ImageLoader mImageLoader;

    /** app列表gridview */
    private LongPageGridView mSubjectGridView;

    /** app列表數據適配器 */
    private MyAppSubejectAdapter mSubjectGridViewAdapter;

    /** 專題所用的背景圖 */
    private ImageView mSubjectBg;

    /** 專題所用的背景圖 */
    private static Bitmap bitmap;

    /** 專題的id */
    private String mSubjectId;

    /**
     * Built in setbackground with appstore_bg as both the stub and the failure image, and cached
     * in memory and on disc.
     */
    private DisplayImageOptions options;

    private ImageLoader mLogoImageLoader;

    /** 當前選中的專題應用 */
    private AppInfo mSelAppInfo = null;

    /**
     * Refreshed from the local database on every grid click. "2" is treated as installed, and "1"
     * is used when no record exists for the package.
     */
    private String mInstallStatus = null;

    /**
     * Read from the "subejectinfo" extra. It is both the download address and the input to the MD5
     * cache file name.
     */
    private String mPosterUrl = null;

    /**
     * Kept after the request is sent so the listener can attach it to error reports.
     */
    private String mReqURL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_subject);

        //獲取傳遞來的數據，startIntent.getStringExtra()標示的是傳入的key值
        Intent startIntent = getIntent();
        mPosterUrl = startIntent.getStringExtra("subejectinfo");
        mSubjectId = startIntent.getStringExtra("subejectid");

        mSubjectName = startIntent.getStringExtra("subejectname");

        // Both the poster URL and the subject id are required; the subject name may be null. If it
        // is, Java string concatenation appends "null" to the analytics labels. Without the URL or
        // id, only a no-network toast is shown and the page stays empty.
        if (mPosterUrl != null && mSubjectId != null) {

            // addDate must run before init, because init does nothing unless mAppinfos is
            // non-null, and addDate is what creates it.
            setbackground();// 專題背景圖
            addDate();
            init();
        } else {
            ToastUtil.setUpToastViews(this, "",
                    getResources().getString(R.string.no_network_available));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visit is logged on every resume, and a timed scan event begins with a key and label
        // that onPause repeats to end it.
        Tools.onEvent(this, "appsubject_visit",
                getString(R.string.appsubject_visit) + mSubjectName);
        Tools.onEventBegin(this, "appsubject_scan",
                getString(R.string.appsubject_scan) + mSubjectName);
    }

    /**
     * 初始化數據
     */
    private void addDate() {
        mAppinfos = new ArrayList<AppInfo>();
        // Stays 0 and is sent as a string beside the fixed arguments 0 and 100.
        int mSubjectNo = 0;// 起始位置
        mReqURL = Constant.URLUtil.getAppInfoUrlBy(
                Constant.sTYPE_SUBJECT, 0, 100, mSubjectId,
                String.valueOf(mSubjectNo));
        ILog.e(TAG, "---------appSubject  url------------" + mReqURL);
        // The same listener is passed for both listener parameters. The task key 6 is repeated in
        // the log below.
        getAppSubjectTask = new GetAppSubejctTask(this, mTaskResultListener,
                mTaskResultListener, 6);

        // The response is handled in mTaskResultListener.onResult, which replaces the list and
        // refills the adapter.
        getAppSubjectTask.commit(mReqURL);
        ILog.d("test", "url:" + mReqURL + ";taskKey:"
                + 6);
    }

    /**
     * 設置專題背景圖
     */
    private void setbackground() {

        mSubjectBg = (ImageView) findViewById(R.id.image_subject_bg);

        //初始化項目
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.appstore_bg).cacheOnDisc()
                .cacheInMemory().showStubImage(R.drawable.appstore_bg).build();
        //初始化ImageLoader
        mLogoImageLoader = AppStoreApplication.getInstance()
                .getLogoImageLoader();

        // The download and the file write run on a plain thread. Only the ImageView update is
        // posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Posters are cached in a "bg" folder under the app cache directory.
                String temPath = AppSubjectActivity.this.getCacheDir()
                        .toString() + "/bg/";

                try {
                    // Old background files are cleared before the new poster is fetched.
                    ImageUtilImpl.deleteBgIfNeed(temPath);
                    // The bitmap is held only weakly, so it may be collected before the UI
                    // runnable or the compress step runs. Both steps therefore check get() and are
                    // silently skipped if it is gone.
                    final WeakReference<Bitmap> bitmapWrf = new WeakReference<Bitmap>(
                            ImageUtilImpl.getBitmapFromNet(mPosterUrl,
                                    temPath));

                    AppSubjectActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (bitmapWrf != null && bitmapWrf.get() != null) {
                                mSubjectBg.setImageBitmap(bitmapWrf.get());
                            }

                        }
                    });

                    if (bitmapWrf != null && bitmapWrf.get() != null) {

                        // The MD5 generator maps the same poster URL to the same file name each
                        // time, so a re-download overwrites that file.
                        String cacheFieleName = new Md5FileNameGenerator()
                                .generate(mPosterUrl);
                        String cacheFilePath = temPath + cacheFieleName;

                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmapWrf.get().compress(Bitmap.CompressFormat.PNG,
                                100, new FileOutputStream(cacheFilePath));
                    }
                } catch (Exception e) {
                    // Any network or file error is only printed, and the background keeps the stub
                    // image set in the layout or options.
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * 初始化app列表及其監聽事件
     */
    @SuppressLint("NewApi")
    private void init() {
        // mAppinfos is still the empty list from addDate here, so the adapter is filled with
        // nothing until the task result arrives.
        if (mAppinfos != null) {
            mSubjectGridView = (LongPageGridView) findViewById(R.id.subject_gridview);
            mSubjectGridViewAdapter = new MyAppSubejectAdapter(this,
                    mImageLoader);

            if (mSubjectGridViewAdapter != null) {
                mSubjectGridViewAdapter.clear();
            }
            mSubjectGridViewAdapter.addAll(mAppinfos);
            //設置列表間距
            mSubjectGridView.setAdapter(mSubjectGridViewAdapter);
            int left = getResources().getDimensionPixelOffset(
                    R.dimen.appsubject_padding_left);
            int top = getResources().getDimensionPixelOffset(
                    R.dimen.appsubject_padding_top);
            int right = getResources().getDimensionPixelOffset(
                    R.dimen.appsubject_padding_right);
            // Left, top and right padding come from dimensions; the bottom padding is fixed at 0.
            mSubjectGridView.setPadding(left, top, right, 0);

            //應用列表監聽事件
            mSubjectGridView
                    .setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(TwoWayAdapterView<?> parent,
                                View view, int position, long id) {
                            AppInfo info = null;
                            // An item is read only when the adapter has data and the position is
                            // not negative. Otherwise info stays null and the click is ignored.
                            if (mSubjectGridViewAdapter != null
                                    && mSubjectGridViewAdapter.getCount() > 0
                                    && position > -1) {
                                info = mSubjectGridViewAdapter.getItem(position);
                            }

                            if (info != null) {
                                // The install state comes from the local app database, looked up
                                // by package name on each click, not from the server response.
                                AppInfoDao appDao = new AppInfoDao(
                                        AppSubjectActivity.this);

                                AppInfoEntity appInfoEntity = appDao
                                        .getByPackageName(info
                                                .getAppFilePackage());
                                if (appInfoEntity != null) {
                                    // The stored status is used as-is. Only the exact string "2"
                                    // leads to Tools.runApp below; any other value, including the
                                    // default "1" and null, opens the detail page.
                                    mInstallStatus = appInfoEntity
                                            .getInstallStatus();
                                } else {
                                    // 未安裝
                                    mInstallStatus = "1";
                                }
                                // 已安裝則直接運行
                                if ("2"
                                        .equals(mInstallStatus)) {
                                    ILog.i(TAG,
                                            "info--->"
                                                    + info.getAppFilePackage());
                                    Tools.runApp(info.getAppFilePackage(),
                                            null, AppSubjectActivity.this);
                                } else {
                                    startDetailActivity(info);
                                }
                            }
                        }

                    });
            //應用列表選擇事件
            mSubjectGridView
                    .setOnItemSelectedListener(new TwoWayAdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(
                                TwoWayAdapterView<?> parent, View view,
                                int position, long id) {
                            ILog.d(TAG, "onItemSelected position:" + position);
                            MyAppSubejectAdapter adapter = (MyAppSubejectAdapter) mSubjectGridViewAdapter;
                            // Tracks the focused item. onNothingSelected resets it to null, so
                            // getSelAppInfo can return null.
                            setSelAppInfo(adapter.getItem(position));

                        }

                        @Override
                        public void onNothingSelected(
                                TwoWayAdapterView<?> parent) {
                            setSelAppInfo(null);

                        }
                    });

            getSelAppInfo();
        }
    }

    /**
     * Passes the package name, the app name and the fixed "appcollect" value "app" to
     * AppDetailActivity. It then hands a report with operation code "6", the app name, the package
     * and the device MAC to the ThreadPoolManager.
     */
    public void startDetailActivity(AppInfo appInfo) {

        Intent mIntent = new Intent(AppSubjectActivity.this,
                AppDetailActivity.class);
        mIntent.putExtra("packageName", appInfo.getAppFilePackage());
        mIntent.putExtra("appName", appInfo.getName());
        mIntent.putExtra("appcollect", "app");
        startActivity(mIntent);

        //保存用戶操作
        ThreadPoolManager.getInstance().addTask(
                new SendUserOptTask(new UserOptParams("6",
                        appInfo.getName(), appInfo.getAppFilePackage(),
                        Tools.getMyMac()), this));
    }

    public void resetAdapter(List<AppInfo> infos) {
        // infos must be non-null because size() is called on it. The listener only calls this
        // after a null check.
        ILog.d(TAG, "------>>> resetAdapter   infos.size:" + infos.size());
        if (mSubjectGridViewAdapter != null) {
            mSubjectGridViewAdapter.clear();
        }
        mSubjectGridViewAdapter.addAll(infos);

    }

    /**
     * 初始化選擇應用
     */
    private void initSelection() {
        // Run after each successful load so the grid selection starts at the first item.
        mSubjectGridView.setSelection(0);
    }

    /**
     * <運行app>.
     *
     * @param info 運行app的信息
     */
    public void runApp(AppInfo info) {

        // ---調用app---
        if (info != null) {
            // Launches through the package manager's launch intent. When the package has no launch
            // intent nothing happens and nothing is reported. The operation-code "1" report is
            // queued only after startActivity returns without throwing.
            String packageName = info.getAppFilePackage();
            if (packageName != null) {
                try {
                    Intent intent = getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        startActivity(intent);
                        ThreadPoolManager.getInstance().addTask(
                                new SendUserOptTask(new UserOptParams("1",
                                        info.getName(), info
                                                .getAppFilePackage(), Tools
                                                .getMyMac()), this));

                    }
                } catch (Exception e) {
                    ILog.e(TAG, "start app error");
                    // Any failure while starting the app shows the run-tips toast instead of
                    // propagating.
                    ToastUtil
                            .setUpToastViews(this, "",
                                    getResources().getString(
                                            R.string.my_app_run_tips));

                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called here and again in onDestroy, so it runs on every pause, not just at teardown.
        mTaskResultListener.onDestroy();
        Tools.onEventEnd(this, "appsubject_scan",
                getString(R.string.appsubject_scan) + mSubjectName);

    }

    @Override
    protected void onDestroy() {
        mTaskResultListener.onDestroy();
        // Because onResult assigns the response list directly to mAppinfos, this clears that same
        // list object.
        if (mAppinfos != null) {
            mAppinfos.clear();
        }
        super.onDestroy();
    }

    /**
     * 獲取選中的應用
     * 
     * @return 選中的應用
     */
    public AppInfo getSelAppInfo() {
        return mSelAppInfo;
    }

    /**
     * 設置選中的應用
     * 
     * @param selAppInfo 選中的應用
     */
    public void setSelAppInfo(AppInfo selAppInfo) {
        mSelAppInfo = selAppInfo;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

        // Back always finishes the page and consumes the key; every other key falls through to the
        // default handling.
        case KeyEvent.KEYCODE_BACK:
            finish();
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    /** 獲取專題app列表任務監聽器 */
    private TaskListener<GetAppSubjectResponse> mTaskResultListener = new TaskListener<GetAppSubjectResponse>() {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(TaskResult result) {
            // The base listener runs first, before any result code is examined.
            super.onResult(result);
            int resultCode = result.getResultCode();
            List<AppInfo> appList = null;
            switch (resultCode) {
            // Code 1 is success. The data is cast to GetAppSubjectResponse, and a null result list
            // leaves the current grid untouched.
            case 1:

                GetAppSubjectResponse mResponse = (GetAppSubjectResponse) result
                        .getData();
                ILog.i(TAG, "result:" + result.getData().toString());
                appList = mResponse.getResultList();
                if (appList != null) {

                    mAppinfos = appList;
                    resetAdapter(mAppinfos);
                    initSelection();
                }

                break;
            // Codes -1, -3, -9 and -5 share the network-exception toast, and each sends error
            // report "4070" with the request URL.
            case -1:
            case -3:
            case -9:
            case -5:
                ToastUtil.setUpToastViews(AppSubjectActivity.this, "",
                        getResources().getString(R.string.net_exception));
                Tools.sendIfOrImgErrorToAgent(AppSubjectActivity.this,
                        "4070", mReqURL);
                break;
            // -2 only shows the request-data-error toast and sends no report.
            case -2:
                ToastUtil.setUpToastViews(AppSubjectActivity.this, "",
                        getResources().getString(R.string.request_data_error));
                break;
            // -4 shows the app-data-error toast and sends the same "4070" report as the network
            // codes. Codes not listed are ignored.
            case -4:
                ToastUtil.setUpToastViews(AppSubjectActivity.this, "",
                        getResources().getString(R.string.app_data_error));
                Tools.sendIfOrImgErrorToAgent(AppSubjectActivity.this,
                        "4070", mReqURL);
                break;
            default:
                break;
            }
        }
    };
}
