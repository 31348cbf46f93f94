/*
 * Shows the apps that have updates in a horizontal grid, and keeps each grid cell's download,
 * install and uninstall indicators in step with broadcasts. onCreate builds the grid and starts a
 * worker thread that queries the updatable apps into a shared field. It also registers a
 * DownLoadAndInstallReceiver, which is given the activity's handler. Every UI change goes through
 * MyHandler on the main thread: the load result either refills the adapter or shows the empty
 * hint, and progress or status messages find a cell by its package-name tag and switch its
 * progress bar, install indicator and text layout. A successful install starts a fresh load, and
 * onDestroy unregisters the receiver.
 */
package com.lorretec.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.AppUpdateAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.receiver.DownLoadAndInstallReceiver;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.view.LongPageGridView;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.lorretec.appstore.view.TwoWayAbsListView;
import com.lorretec.appstore.view.TwoWayAdapterView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppUpdateManagerActivity extends BaseActivity{
	private static String TAG = "AppSubjectLNAcitivity";
	/**
	 * Message code for the load result. It shares one switch with the Constant download and
	 * install codes, so it must differ from all of them.
	 */
	public static final int ADDUPDATE_LIST_FIRST = 4;
    private Context mContext;
    /**
     * Both the worker thread and the receiver post to this handler. It is created in onCreate, so
     * its messages are handled on the main thread.
     */
    private MyHandler mHandler = null;
    /**
     * The loading thread writes this field and the handler reads it after the load message
     * arrives. The handler uses this field, not the message object.
     */
    private List<AppInfo> updatableAppInfos;
    private AppUpdateAdapter mAppUpdateAdapter;
    private LongPageGridView mTwoWayGridView;
    private TextView updateCount;
    private LinearLayout noupdate_hint;
    private ImageLoader mImageLoader;
    private DownLoadAndInstallReceiver mInstallReceiver;
    /**
     * Used only from the loading thread, which runs the updatable-app query through it.
     */
    private MyAppInfoService threadAppInfoService;
    
    private int resultCount = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_update);
	    mContext = this;
	    mImageLoader = AppStoreApplication.getInstance().getLogoImageLoader();
	    mHandler = new MyHandler(this);
	    threadAppInfoService = new MyAppInfoService(this);
	    // The views and the adapter must exist before the load starts, because the result message
	    // fills them.
	    initTwoWay();
	    
	    loadAppInfo();
	    
    	// The receiver gets the handler rather than the activity, so whatever it reports is
    	// applied on the main thread through MyHandler. It stays registered until onDestroy.
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtedex.appstore.downloadprogress.action");
        intentFilter.addAction("com.lorretec.appstore.download.action");
        intentFilter.addAction("com.lorretec.appstore.install.action");
        intentFilter.addAction("com.lorretec.appstore.uninstall.action");
        mInstallReceiver = new DownLoadAndInstallReceiver(mHandler);
        registerReceiver(mInstallReceiver, intentFilter);
	}
	
	private void initTwoWay() {
		updateCount = (TextView) findViewById(R.id.update_hint);
        mTwoWayGridView = (LongPageGridView) findViewById(R.id.twoway_gridview);
        noupdate_hint = (LinearLayout) findViewById(R.id.noupdate_hint);
        // Left, top and right padding come from dimension resources; the bottom padding is fixed
        // at zero.
        int paddingLeft = getResources()
                .getDimensionPixelOffset(R.dimen.twoWaygridView_padding_left);
        int paddingTop = getResources().getDimensionPixelOffset(R.dimen.update_twoWay_padding_top);
        int paddingRight = getResources().getDimensionPixelOffset(
                R.dimen.twoWaygridView_padding_right);
        mTwoWayGridView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
        mAppUpdateAdapter = new AppUpdateAdapter(AppUpdateManagerActivity.this, mImageLoader);
        mTwoWayGridView.setAdapter(mAppUpdateAdapter);
        mTwoWayGridView.setGravity(Gravity.CENTER_HORIZONTAL);
        
        // The adapter is checked and a null item is ignored, so a click on a position without data
        // does nothing.
        mTwoWayGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                AppInfo appInfo;
                if (mAppUpdateAdapter != null) {
                    appInfo = mAppUpdateAdapter.getItem(position);
                } else {
                    appInfo = null;
                }
                if (appInfo != null) {
                    startDetailActivity(appInfo);
                }
            }
        });
        mTwoWayGridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {

                // Logo loading is paused while the user drags or flings and resumed once the grid
                // is idle, so images are not fetched for cells that only scroll past.
                switch (scrollState) {
                    case 0: // idle
                        mImageLoader.resume();
                        break;
                    case 1: // touch scroll
                        mImageLoader.pause();
                        break;
                    case 2: // fling
                        mImageLoader.pause();
                        break;
                }
            }

            @Override
            public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
	}

	
	/**
	 * Runs the query off the main thread, stores the list in updatableAppInfos, then posts
	 * ADDUPDATE_LIST_FIRST with the same list as the object. It is called on create and again
	 * after every install success, so loads can overlap, and each one overwrites the field before
	 * posting.
	 */
	private void loadAppInfo(){
	    new Thread(new Runnable() {
            @Override
            public void run() {
                updatableAppInfos = threadAppInfoService.getMyUpdatableAppInfos("");
                Message msg = mHandler.obtainMessage(ADDUPDATE_LIST_FIRST , updatableAppInfos);
                mHandler.sendMessage(msg);
            }
        }).start();
	}

	/**
	 * 详情页面跳转
	 * @param appInfo
	 */
	public void startDetailActivity(AppInfo appInfo) {
		// The package name and display name come from the tapped AppInfo; the third extra is a
		// fixed value.
		Intent mIntent = new Intent(this, AppDetailActivity.class);
		mIntent.putExtra("packageName", appInfo.getAppFilePackage());
		mIntent.putExtra("appName", appInfo.getName());
		mIntent.putExtra("appcollect", "app");
		startActivity(mIntent);
	}
	/**
	 * 设置主页Adapter
	 * 
	 * @param infos
	 */
	public void resetAdapter(List<AppInfo> infos) {
	    // infos must not be null, because the log reads its size first.
	    ILog.d(TAG, "------>>> resetAdapter   infos.size:" + infos.size());
		if (mAppUpdateAdapter != null ) {
			// Clearing, adding and then notifying makes the grid redraw once with only the new
			// list, and the selection jumps back to the first cell. With no adapter, nothing
			// changes.
			mAppUpdateAdapter.clear();
			mAppUpdateAdapter.addAll(infos);
			mAppUpdateAdapter.notifyDataSetChanged();
			mTwoWayGridView.setSelection(0);
		}
	}
	

	/**
	 * Finds the laid-out cell whose tag equals packageName. It returns null when no cell carries
	 * that tag, for example when the package is not in the list, so every caller checks for null.
	 */
	private LongPageScaleViewPanel getGridViewItem(String packageName) {
	    LongPageScaleViewPanel mScaleViewPanel;
	    mScaleViewPanel = (LongPageScaleViewPanel)mTwoWayGridView.findViewWithTag(packageName);
		return mScaleViewPanel;
	}
    
	/**
     *  跟新界面的Handler
     */
    private static class MyHandler extends Handler {
        /**
         * Holds the activity weakly so a queued message does not keep a destroyed activity alive.
         * Once the reference is cleared, messages are dropped.
         */
        private final WeakReference<AppUpdateManagerActivity> mActivity;

        public MyHandler(AppUpdateManagerActivity activity) {
            mActivity = new WeakReference<AppUpdateManagerActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                AppUpdateManagerActivity activity = mActivity.get();
                // Status messages carry the package name in obj, and that name locates the cell.
                // For the load message, obj is the list and this string goes unused.
                String appPackageName = (msg.obj == null) ?  "" : msg.obj.toString();
                
                switch (msg.what) {
                case Constant.sMSG_DOWNLOADING: { // download progress
                    LongPageScaleViewPanel mScaleViewPanel;
                    
                    mScaleViewPanel = activity.getGridViewItem(appPackageName);
                    
                    // arg1 and arg2 go straight to setProgress, and a message whose arg2 is zero
                    // is skipped. For arg1 50 and arg2 200, the bar is shown and updated while the
                    // install indicator and text layout are hidden.
                    if (mScaleViewPanel != null && msg.arg2 != 0) {
                        ProgressBar downloadPb = mScaleViewPanel.getmProgress();
                        downloadPb.setVisibility(View.VISIBLE);
                        mScaleViewPanel.setProgress(msg.arg1, msg.arg2);
                        ImageView installProgress = mScaleViewPanel.getmInstallProgress();
                        installProgress.setVisibility(View.GONE);
                        mScaleViewPanel.setTextLayout(View.GONE);
                    }
                    break;
                }
                case Constant.sMSG_DOWNLOAD_SUCCESS: { // download complete
                    LongPageScaleViewPanel panel = mActivity.get().getGridViewItem(appPackageName);
                    if (panel != null) {
                        ProgressBar downloadProgress = panel.getmProgress();
                        // When the download is done, the bar is filled and hidden, and the install
                        // indicator takes its place until an install message arrives.
                        downloadProgress.setProgress(100);
                        downloadProgress.setVisibility(View.GONE);
                        ImageView installProgress = panel.getmInstallProgress();
                        installProgress.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case Constant.sMSG_DOWNLOAD_FAIL: { // download error
                    LongPageScaleViewPanel panel = mActivity.get().getGridViewItem(appPackageName);
                    // A download failure only brings the text layout back; the progress bar is
                    // left as it was.
                    if (panel != null) {
                        panel.getNameView().getText().toString();
                        panel.setTextLayout(View.VISIBLE);
                    }
                    break;
                }
                case Constant.sMSG_INSTALL_FAIL: { // install failed
                    LongPageScaleViewPanel mScaleViewPanelInstallFail = mActivity.get().getGridViewItem(appPackageName);
                    if (mScaleViewPanelInstallFail != null) {
                        ImageView installProgress = mScaleViewPanelInstallFail.getmInstallProgress();
                        installProgress.setVisibility(View.GONE);
                        String title23 = mScaleViewPanelInstallFail.getNameView().getText().toString();
                        mScaleViewPanelInstallFail.setTextLayout(View.VISIBLE);
                    }
                    break;
                }
                case Constant.sMSG_INSTALL_SUCCESS: { // install complete
                    LongPageScaleViewPanel mScaleViewPanelInstallSucc = mActivity.get().getGridViewItem(appPackageName);
                    if (mScaleViewPanelInstallSucc != null) {
                        ImageView installProgress = mScaleViewPanelInstallSucc.getmInstallProgress();
                        installProgress.setVisibility(View.GONE);
                        mScaleViewPanelInstallSucc.setTextLayout(View.VISIBLE);
                    }
                    // Reloads the updatable list even when the cell is off screen, so the count
                    // and the grid are rebuilt after every install.
                    activity.loadAppInfo();
                    break;
                }
                case Constant.sMSG_UNINSTALL_START: { // uninstall start
                    LongPageScaleViewPanel mScaleViewPanelUninstallStart = mActivity.get().getGridViewItem(appPackageName);
                    if (mScaleViewPanelUninstallStart != null) {
                        ImageView installProgress = mScaleViewPanelUninstallStart.getmInstallProgress();
                        // Uninstall start shows the same indicator used during installs and hides
                        // the text layout until a fail or success message hides the indicator
                        // again.
                        installProgress.setVisibility(View.VISIBLE);
                        mScaleViewPanelUninstallStart.setTextLayout(View.GONE);
                    }
                    break;
                }
                case Constant.sMSG_UNINSTALL_FAIL: { // uninstall failed
                    LongPageScaleViewPanel mScaleViewPanelUninstallFail = mActivity.get().getGridViewItem(appPackageName);
                    if (mScaleViewPanelUninstallFail != null) {
                        ImageView installProgress = mScaleViewPanelUninstallFail.getmInstallProgress();
                        installProgress.setVisibility(View.GONE);
                        String title21 = mScaleViewPanelUninstallFail.getNameView().getText().toString();
                        mScaleViewPanelUninstallFail.setTextLayout(View.VISIBLE);
                    }
                    break;
                }
                case Constant.sMSG_UNINSTALL_SUCCESS: { // uninstall complete
                    LongPageScaleViewPanel mScaleViewPanelUninstallSucc = mActivity.get().getGridViewItem(appPackageName);
                    if (mScaleViewPanelUninstallSucc != null) {
                        ImageView installProgress = mScaleViewPanelUninstallSucc.getmInstallProgress();
                        installProgress.setVisibility(View.GONE);
                        mScaleViewPanelUninstallSucc.setTextLayout(View.VISIBLE);
                    }
                    break;
                }
                case ADDUPDATE_LIST_FIRST: {
                    // Reads the field set by the loading thread, not msg.obj; both hold the list
                    // from the latest load.
                    int numSize=activity.updatableAppInfos.size();
                    String str = "<font color=\"#eba81c\">(" + numSize + ")</font>";
                    String update_namestr=activity.getString(R.string.update_result) + str;
                    // The count text is built from numSize, so 3 updates shows a count of 3.
                    activity.updateCount.setText("共" + numSize + "款");
                    // With items, the grid is shown and refilled. With none, only visibility
                    // changes, so the adapter keeps any earlier items behind the hint.
                    if(numSize > 0){
                        activity.mTwoWayGridView.setVisibility(View.VISIBLE);
                        activity.noupdate_hint.setVisibility(View.GONE);
                        activity.resetAdapter(activity.updatableAppInfos);
                    }else {
                        activity.noupdate_hint.setVisibility(View.VISIBLE);
                        activity.mTwoWayGridView.setVisibility(View.GONE);
                    }
                    break;
                }
                }
                
            }
        }
    }

	/**
	 * The lifecycle overrides from here down only call through to the superclass, except
	 * onDestroy.
	 */
	@Override
	protected void onRestart() {
	    super.onRestart();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	}
	@Override
	protected void onStop() {
	    super.onStop();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Unregisters the receiver registered in onCreate. A load thread that is still running can
	    // still post to the handler after this.
	    if(mInstallReceiver != null){
	        unregisterReceiver(mInstallReceiver);
	    }
	}

	@Override
	protected void onPause() {
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the key; every other key goes to the superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
