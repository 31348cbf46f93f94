/*
 * Shows the detail screen for one app and lets the user install, pause, open, update or uninstall
 * it. The package name, app name and an optional AppInfo come from the intent. When no AppInfo is
 * passed, a background HandlerThread reads the local database cache and then requests details and
 * "you may like" recommendations over the network. When an AppInfo is passed, its status is
 * computed on the UI thread and only recommendations are fetched. UI changes go through UIHander
 * messages, and download work goes through the service in AppStoreApplication.mDlService. The
 * bottom ViewPager gets its adapter only after both the details and the recommendations have
 * arrived, and D-pad focus between the buttons, the three tags and the page grid is tracked in
 * mFocusState.
 */
package com.lorretec.appstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.AppDetailsAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.bean.GetAppInfoResponse;
import com.lorretec.appstore.bean.GetAppListForAppTypeResponse;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.AppInfoDao;
import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.database.AttachementInfoEntity;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.download.aidl.AppDownInfo;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.task.impl.GetAppDetailResultTask;
import com.lorretec.appstore.task.impl.GetYouLikeAppTask;
import com.lorretec.appstore.utils.CommonUtil;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.NetUtil;
import com.lorretec.appstore.utils.StringUtils;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.appstore.view.AppDetailViewHelper;
import com.lorretec.appstore.view.MyProgressBar2;
import com.lorretec.appstore.view.twowaygridview.ScaleViewPanel;
import com.lorretec.appstore.view.twowaygridview.TwoWayGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint warning about the two non-static inner Handler subclasses below, each of which
 * keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class AppDetailActivity extends BaseTaskFragmentActivity implements View.OnClickListener {

	/**
	 * Comes from the intent, from the database conversion in AppInfoEntity2AppInfo, or is replaced
	 * by the network response. Whether it is null when initAppInfo runs decides which loading path
	 * is taken.
	 */
	public AppInfo mAppInfo = null;
	private ImageLoader mImageLoader;
	/**
	 * What codes UIHander handles: refresh all texts, refresh only the status marking, or try to
	 * attach the pager adapter.
	 */
	public static final int REFRESH_APP_INFO_UI_MSG = 0x0001;
	public static final int REFRESH_MARKING_IMGE_MSG = 0x0002;
	public static final int SET_ADAPTER = 0x0003;
	private static final String TAG = "AppDetailActivity";
	private Button installorPauseAppBtn;
	private Button openAppBtn;
	private Button uninstallAppBtn;
	private ScaleViewPanel uninstall_scaleviewpanel;
	private AppDetailViewHelper mDetailViewHelper;
	private List<TextView> tagView;
	/**
	 * One index serves both tagView (0 recommend, 1 screenshot, 2 introduce) and the ViewPager
	 * page. Starting at 1 means the screenshot page is shown when the adapter is first set.
	 */
	private int mCurrentPagerIndex = 1;// 记录当前显示的页数，
	public ViewPager mBottomViewPager;
	private AppDetailsAdapter mViewPagerAdapter;
	private String mAppPackageName;
	private String mAppName;
	private Handler mUIHandler;
	private Handler mLogicHandler;
	private MyAppInfoService mAppInfoService;
	private AppInfoDao mAppInfoDao;
	private AppInfoEntity mAppInfoEntity;
	/**
	 * Recreated on each initAppInfo, filled by getAppStatus and change2MyStatus, and read by
	 * fillText and the marking refresh.
	 */
	private AppStatus mCurrAppStatus;
	private HandlerThread mHandlerThread;// 处理逻辑的后台线程

	private TextView mSupport;// 支持的操作的模式
	private RelativeLayout mRootContainer;

	/**
	 * Set once a database row is found. On a network error the cached views are then kept instead
	 * of being replaced by the error background.
	 */
	private boolean mHasCache;
	/**
	 * 0 means focus is on the action buttons, 1 on the tag TextViews, 2 inside the current page's
	 * grid. Both focusListener and mKeyListener update it.
	 */
	private int mFocusState = 1;// 记录当前的焦点在下载，打开，卸载的按钮上，还是在app_tv_recommend这三个tagTextView上
	// 把下载，打开，卸载三个按钮或者recommend，screenshot，introduce 这三个 TextView 视为一个方阵
	private List<AppDetailsBottomFragment> fragments;

	public String getmAppPackageName() {
		return mAppPackageName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Class.forName("android.os.AsyncTask"); // preloads AsyncTask class
													// on main thread
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Must run before isInstalled, because that check reads mAppPackageName.
		parseIntent();
		// In the else branch neither initHandler nor initViews runs, so mLogicHandler stays null.
		// If the same check later passes in onResume, initAppInfo returns early at its null guard.
		if (NetUtil.isWiFiActive(this) || NetUtil.isNetworkAvailable(this) || isInstalled()) {
			setContentView(R.layout.app_detail_layout);
			initHandler();
			initViews();
		} else {
			// A full-screen container with only the network error image; no buttons or listeners
			// are created in this case.
			RelativeLayout mRootContainer = new RelativeLayout(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mRootContainer.setLayoutParams(layoutParams);
			mRootContainer.setBackgroundResource(R.drawable.network_error);
			setContentView(mRootContainer);
		}
	}

	/**
	 * Builds a fresh DAO on each call and returns true only when a row exists for the package and
	 * its install status equals "2".
	 */
	private boolean isInstalled() {
		AppInfoDao appInfoDao = new AppInfoDao(this);
		AppInfoEntity appInfoEntity = appInfoDao.getByPackageName(mAppPackageName);
		if (appInfoEntity != null && "2".equals(appInfoEntity.getInstallStatus())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The image loader is always taken from the application. The extras are read only while
	 * mAppInfo is still null; a missing "appinfo" extra leaves it null, which later sends
	 * initAppInfo down the database-and-network path.
	 */
	private void parseIntent() {
		mImageLoader = ((AppStoreApplication) getApplication()).getLogoImageLoader();
		if (mAppInfo == null) {
			Intent intent = getIntent();
			mAppPackageName = intent.getStringExtra("packageName");
			mAppName = intent.getStringExtra("appName");
			mAppInfo = (AppInfo) intent.getSerializableExtra("appinfo");
			ILog.d("AppStore", "parseIntent [AppPackageName:" + mAppPackageName + " AppName:" + mAppName + "]");
		}
	}

	/**
	 * 设置简介的标签和简介的文字颜色
	 * 
	 * @param position
	 */
	public void setAnimation(int position) {
		// The previous tag loses its highlight. The new tag is whitened only when it lacks focus,
		// because focusListener styles a focused tag itself. For example, moving from page 1 to 2
		// greys the screenshot tag and whitens the introduce tag.
		TextView viewCurr = tagView.get(mCurrentPagerIndex);
		viewCurr.setTextColor(getResources().getColor(R.color.detail_page_tag_text));
		viewCurr.setBackgroundDrawable(null);
		TextView viewNext = tagView.get(position);
		if (!viewNext.hasFocus()) {
			viewNext.setTextColor(0xffffffff);
		}

		// Updated last so the line above can still find the previously highlighted tag.
		mCurrentPagerIndex = position;

	}

	private void initViews() {

		mSupport = (TextView) findViewById(R.id.tv_support_mode);
		mRootContainer = (RelativeLayout) findViewById(R.id.rll_detals_root);
		tagView = new ArrayList<TextView>();
		TextView recommendTV = (TextView) findViewById(R.id.app_tv_recommend);
		TextView screendTV = (TextView) findViewById(R.id.app_tv_screenshot);
		TextView introduceTV = (TextView) findViewById(R.id.app_tv_introduce);

		// Insertion order must match the fragment and pager order: onClick, setAnimation and the
		// key listener all use the list index as the page number.
		tagView.add(recommendTV);
		tagView.add(screendTV);
		tagView.add(introduceTV);

		for (int i = 0; i < tagView.size(); i++) {

			tagView.get(i).setOnFocusChangeListener(focusListener);
			tagView.get(i).setOnClickListener(this);
			tagView.get(i).setOnKeyListener(mKeyListener);

		}

		MyProgressBar2 progressBar = (MyProgressBar2) findViewById(R.id.app_progress);
		TextView appNameTV = (TextView) findViewById(R.id.appname);
		TextView appDeveloper = (TextView) findViewById(R.id.appCompany);
		TextView appSizeTV = (TextView) findViewById(R.id.app_size);
		TextView appVersionTV = (TextView) findViewById(R.id.app_version);

		LinearLayout phoneControl = (LinearLayout) findViewById(R.id.llt_phone_control_detail_page);
		LinearLayout handControl = (LinearLayout) findViewById(R.id.llt_hand_control_detail_page);
		LinearLayout remoteControl = (LinearLayout) findViewById(R.id.llt_remote_control_detail_page);

		uninstall_scaleviewpanel = (ScaleViewPanel) findViewById(R.id.uninstall_scaleviewpanel);
		uninstall_scaleviewpanel.setTag(R.id.not_scale, "No_Scale");
		openAppBtn = (Button) findViewById(R.id.open_or_update_app_btn);
		uninstallAppBtn = (Button) findViewById(R.id.uninstall_app_btn);
		installorPauseAppBtn = (Button) findViewById(R.id.pause_app_btn);
		// Without these listeners, D-pad left, right, up and down would use the default focus
		// search instead of the custom routing in mKeyListener.
		installorPauseAppBtn.setOnKeyListener(mKeyListener);
		uninstallAppBtn.setOnKeyListener(mKeyListener);
		openAppBtn.setOnKeyListener(mKeyListener);

		ImageView appLogoImageView = (ImageView) findViewById(R.id.applogo);
		ImageView installedImageView = (ImageView) findViewById(R.id.app_installed_imageview);

		openAppBtn.setOnFocusChangeListener(focusListener);
		uninstallAppBtn.setOnFocusChangeListener(focusListener);
		installorPauseAppBtn.setOnFocusChangeListener(focusListener);
		openAppBtn.setOnClickListener(this);
		uninstallAppBtn.setOnClickListener(this);
		installorPauseAppBtn.setOnClickListener(this);
		mBottomViewPager = (ViewPager) findViewById(R.id.vp_appdetals_info_page);
		mBottomViewPager.setOnKeyListener(mKeyListener);
		// Fires for swipes and for setCurrentItem calls alike, keeping the tag highlight in step
		// with the visible page.
		mBottomViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				setAnimation(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Every later visual change to these views (texts, logo, progress, button states, markers)
		// goes through this helper rather than touching the views directly.
		mDetailViewHelper = new AppDetailViewHelper.Builder(this, mImageLoader,
				mAppPackageName).progressBar(progressBar)
				.installedImageView(installedImageView)
				.appLogoImageView(appLogoImageView).appNameTextView(appNameTV)
				.appSizeTV(appSizeTV).appVersionTV(appVersionTV)
				.downloadCountTV(appDeveloper)
				.openOrUpdateAppBtn(openAppBtn)
				.uninstallScal(uninstall_scaleviewpanel)
				.uninstallAppBtn(uninstallAppBtn)
				.installOrPauseAppBtn(installorPauseAppBtn)
				.handControl(handControl).phoneControl(phoneControl).remoteControl(remoteControl)
				.build();

		// The fragments exist before any data arrives; fillText and the recommendation listener
		// fill them in later.
		initFragments();

	}

	/**
	 * Runs on the UI thread through REFRESH_APP_INFO_UI_MSG and does nothing while mAppInfo is
	 * null. It pushes the data into the helper and the fragments, then raises the details half of
	 * the adapter gate.
	 */
	private void fillText() {
		if (mAppInfo == null) {
			ILog.e("AppStore", "fillText fail mAppInfoEntity==null");
			return;
		}

		mDetailViewHelper.setAppDeveloper(new String[] {
				String.valueOf(mAppInfo.getAppType()),
				String.valueOf(mAppInfo.getDeveloper()) });
		mDetailViewHelper.setAppName(mAppInfo.getName());
		// Usable bytes on the data partition, handed to the helper together with the app size as
		// strings.
		long freeSize = Environment.getDataDirectory().getUsableSpace();
		mDetailViewHelper.setAppSize(new String[] {
				String.valueOf(mAppInfo.getSize()),
				String.valueOf(freeSize) });
		// Depends on mCurrAppStatus being filled first; both callers of refreshAppInfoView run
		// getAppStatus before posting the refresh message.
		mDetailViewHelper.updateButtonStatusIfNeed(mCurrAppStatus);
		mDetailViewHelper.initDownloadProgress(mCurrAppStatus);
		mDetailViewHelper.setAppSupportType(mAppInfo.getOpenMode());
		mSupport.setVisibility(View.VISIBLE);
		// Only the first logo URL is used; an empty or null list leaves the logo view unchanged.
		if (mAppInfo.getAppLogos() != null && mAppInfo.getAppLogos().size() > 0) {
			mDetailViewHelper.setAppLogoImage(mAppInfo.getAppLogos().get(0));
		}

		for (int i = 0; i < fragments.size(); i++) {
			AppDetailsBottomFragment fragmentTemp = fragments.get(i);
			fragmentTemp.setmAppInfo(mAppInfo);
		}

		// One of the two flags that SET_ADAPTER requires; isGetRecommendApp is the other.
		isGetAppDetailInfo = true;
		mUIHandler.sendEmptyMessage(SET_ADAPTER);

	}

	/**
	 * The UI handler binds to the looper of the thread that calls this method, which is the main
	 * thread from onCreate. The logic handler runs on a low-priority HandlerThread that onDestroy
	 * quits. The null checks stop repeated calls from starting a second thread.
	 */
	private void initHandler() {
		if (mUIHandler == null) {
			mUIHandler = new UIHander();
		}

		if (mLogicHandler == null) {
			mHandlerThread = new HandlerThread("appdetail_thread");
			mHandlerThread.setPriority(Thread.MIN_PRIORITY);
			mHandlerThread.start();
			mLogicHandler = new LogicHandler(mHandlerThread.getLooper());
		}
	}

	/**
	 * Called on every onResume that passes the network-or-installed check, so registration and the
	 * new service and status objects happen on each resume.
	 */
	private void initAppInfo() {
		if (mLogicHandler == null) {
			ILog.d("AppStore", "initAppInfo Error because mLogicHandler == null");
			return;
		}

		if (mDetailViewHelper != null) {
			mDetailViewHelper.registerReceiver();
			mDetailViewHelper.registerCallback();
			mDetailViewHelper.setAppName(mAppName);
		}
		mAppInfoService = new MyAppInfoService(this);
		mAppInfoDao = mAppInfoService.getAppInfoDao();
		mCurrAppStatus = new AppStatus();
		// With an AppInfo from the intent, the status and the view refresh run synchronously here
		// and only recommendations are requested. Otherwise the work moves to the logic thread.
		if (mAppInfo != null) {
			refreshViewFromRecommend();
		} else {
			asyncGetData();
		}
	}

	private void asyncGetData() {
		// All database access and both network requests start from the background looper, not the
		// UI thread.
		mLogicHandler.post(new Runnable() {

			@Override
			public void run() {
				// Stored in the field so that getAppStatus reuses this row instead of querying
				// again.
				mAppInfoEntity = mAppInfoDao
						.getByPackageName(mAppPackageName);
				if (mAppInfoEntity != null) {
					mHasCache = true;
					ILog.d("AppStore", "initAppInfo data from database");
					AppInfoEntity2AppInfo();
					getAppStatus(mAppPackageName);
					// Shows cached data right away; the network detail request below may replace
					// it later.
					refreshAppInfoView();
				} else {
					ILog.d("AppStore", "initAppInfo no cache data from net");
				}

				/** 请求详细app信息 */
				getAppDetailInfoFromNet();
				/** 你可能喜欢 */
				getRecommendAppFromNet();
			}
		});

	}

	/**
	 * Creates an AppInfo if none exists and copies the cached fields. Attachments of type "4"
	 * become the screenshot list and type "2" the logo list; other types are dropped. For example,
	 * rows of types 2, 4, 4 give one logo and two screenshots. With no attachment rows, both lists
	 * are set empty rather than left null.
	 */
	protected void AppInfoEntity2AppInfo() {
		if (mAppInfoEntity != null) {
			if (mAppInfo == null) {
				mAppInfo = new AppInfo();
			}
			// The int cast keeps only the low 32 bits if the stored count is larger than an int
			// can hold.
			mAppInfo.setDownloadCount((int) mAppInfoEntity
					.getDownloadTimes());
			mAppInfo.setName(mAppInfoEntity.getAppName());
			mAppInfo.setSize(mAppInfoEntity.getSize());
			mAppInfo.setVersion(mAppInfoEntity.getVersion());
			mAppInfo.setUpdateVersion(mAppInfoEntity.getUpdateVersion());
			mAppInfo.setDescription(mAppInfoEntity.getDescription());
			mAppInfo.setOpenMode(mAppInfoEntity.getOpMode());
			mAppInfo.setAppFilePackage(mAppInfoEntity.getPackageName());
			mAppInfo.setVersionCode(mAppInfoEntity.getVersionCode());
			List<AttachementInfoEntity> list = mAppInfoService
					.getAttachmentInfoDao().getAttachementByAppPackage(
							mAppPackageName);
			ArrayList<String> appShorts = new ArrayList<String>();
			List<String> appLogos = new ArrayList<String>();
			if (list != null) {
				for (AttachementInfoEntity infoEntity : list) {
					if ("4".equals(infoEntity.getAttachmentType())) {
						appShorts.add(infoEntity.getAttachmentRemotePath());
					} else if ("2".equals(infoEntity.getAttachmentType())) {
						appLogos.add(infoEntity.getAttachmentRemotePath());
					}
				}
			}
			mAppInfo.setAppLogos(appLogos);
			mAppInfo.setAppImages(appShorts);
		}
	}

	/** 应用本地信息显示 */
	private void refreshViewFromRecommend() {
		// Skips the detail request, since the AppInfo came from the intent.
		saveAppInfoAndRefreshView();
		getRecommendAppFromNet();
	}

	/** 你可能喜欢 */
	protected void getRecommendAppFromNet() {
		// The package name is appended as-is; a null name becomes the text "null" through string
		// concatenation.
		String requesUrl = Constant.URLUtil.sAPP_APPINFO_YOULIKE_APP + mAppPackageName;
		ILog.d("AppStore", "getRecommendAppFromNet requesUrl is " + requesUrl);
		// The result is delivered to mYouLikeTaskResultListener, which fills the fragments and
		// raises the recommendation half of the adapter gate.
		new GetYouLikeAppTask(this, null, mYouLikeTaskResultListener, 7)
				.commit(requesUrl);
	}

	/**
	 * An empty package name returns without launching anything. If the package has no launch
	 * intent, getLaunchIntentForPackage returns null and the next call throws, and the exception
	 * reaches the caller through the throws clause.
	 */
	protected void openAppByPackage(String appPackageName, String appName)
			throws Exception {
		if (TextUtils.isEmpty(appPackageName)) {
			ILog.d("AppStore", "start app " + appPackageName + " fail");
			return;
		}
		sendBroadcastOptModeIfNeed();
		ILog.d("AppStore", "start app " + appPackageName + " satart");
		PackageManager packageManager = getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(appPackageName);
		// NEW_TASK starts the target app in its own task rather than on top of this activity's
		// stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		ILog.d("AppStore", "start app success");
		Tools.onEvent(this, "app_run_stat", getString(R.string.app_run_stat)+appName);
		
	}

	/** 请求详细app信息 */
	protected void getAppDetailInfoFromNet() {
		ILog.d("AppStore", "getAppDetailInfoFromNet start");
		if (!TextUtils.isEmpty(mAppPackageName)) {
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append(Constant.URLUtil.sGET_APPINFO_PACKAGE);
			urlBuffer.append("packageName=");
			urlBuffer.append(mAppPackageName);
			mRequestUrl = urlBuffer.toString();
			ILog.d(TAG, "getAppDetailInfoFromNet requestUrl:" + mRequestUrl);
			new GetAppDetailResultTask(this, null, mTaskResultListener, 5)
					.commit(mRequestUrl);
		} else {
			ILog.d("AppStore", "getAppDetailInfoFromNet fail mAppPackageName is null");
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.setUpToastViews(AppStoreApplication.getInstance(),
							mAppName, getResources().getString(R.string.app_not_exit));
					finish();
				}
			});
		}
	}

	/**
	 * Goes through a message so that fillText always runs on the UI thread, even when called from
	 * the logic thread.
	 */
	protected void refreshAppInfoView() {
		mUIHandler.sendEmptyMessage(REFRESH_APP_INFO_UI_MSG);
	}

	protected void saveAppInfoAndRefreshView() {
		getAppStatus(mAppPackageName);
		refreshAppInfoView();
	}

	/**
	 * With an empty package it returns without touching mCurrAppStatus. For an installed row
	 * (install "2") the defaults are download "5" and install "2"; otherwise they are "5" and "1".
	 * change2MyStatus then refines them from the download service. An update status of "2" puts
	 * install back to "2" afterwards, overriding a "3" or "4" taken from the service. For example,
	 * installed, update "2" and service code 1 gives download "1" and install "2".
	 */
	protected void getAppStatus(String appPackageName) {
		if (TextUtils.isEmpty(appPackageName)) {
			ILog.e("AppStore", "getAppStatus fail appPackageName is " + appPackageName);
			return;
		}
		if (mAppInfoEntity == null) {
			mAppInfoEntity = mAppInfoDao
					.getByPackageName(appPackageName);
		}
		if (mAppInfoEntity != null
				&& "2"
						.equals(mAppInfoEntity.getInstallStatus())) {
			ILog.d("AppStore",
					"getAppStatus mAppInfoEntity != null appStatus is "
							+ mAppInfoEntity.getInstallStatus());
			change2MyStatus("5", "2");
			String updateStatus = mAppInfoEntity.getUpdateStatus();
			if (updateStatus.equals("2")) {
				mCurrAppStatus.setInstallStatus("2");
			}
			mCurrAppStatus.setUpdateStatus(updateStatus);
		} else {
			ILog.d("AppStore","getAppStatus mAppInfoEntity == null");
			if (mAppInfoEntity != null) {
				ILog.d("AppStore", "getAppStatus appStatus is "+ mAppInfoEntity.getInstallStatus());
			}
			change2MyStatus("5", "1");
		}
		// Posted in every non-empty case, so the status marker is redrawn on the UI thread after
		// each status computation.
		mUIHandler.sendEmptyMessage(REFRESH_MARKING_IMGE_MSG);
	}

	/** 根据下载服务中的状态更新当前应用的下载和安装状态 */
	private void change2MyStatus(String defaultDownloadStatus,
			String defaultInstallStatus) {
		String downloadStatus = defaultDownloadStatus;
		String installStatus = defaultInstallStatus;
		if (AppStoreApplication.mDlService == null) {
			mCurrAppStatus.setDownloadStatus(downloadStatus);
			mCurrAppStatus.setInstallStatus(installStatus);
			return;
		}
		try {
			int appStatus = AppStoreApplication.mDlService
					.checkStatusApp(mAppPackageName);
			ILog.d("AppStore", "change2MyStatus appStatus==" + appStatus);

			switch (appStatus) {
			case 0:
				downloadStatus = "4";
				break;
			case 1:
				downloadStatus = "1";
				break;
			case 2:
				downloadStatus = "2";
				break;
			case 3:
				downloadStatus = "3";
				break;
			case 5:
				installStatus = "4";
				break;
			case 6:
				installStatus = "3";
				break;
			default:
				break;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mCurrAppStatus.setDownloadStatus(downloadStatus);
		mCurrAppStatus.setInstallStatus(installStatus);
		refreshStatusFromCancelInstall(installStatus, downloadStatus);
	}

	/**
	 * Applies only when install is "3", mAppInfo is set, the downloaded file size is above 0 and
	 * the service is bound. It then tells the service to change the app's status and stores
	 * install "1" with download "2". The == check is a reference comparison; it matches here
	 * because change2MyStatus passes only string literals, and equal literals are the same
	 * interned object.
	 */
	private void refreshStatusFromCancelInstall(String installStatus,
			String downloadStatus) {
		if (installStatus == "3" ) {
			if (mAppInfo!=null) {
				long dlFileSize = AppManagerService.getInstance(this).getDownloadAppSize(mAppInfo);
				Log.i(TAG, "dlFileSize,mAppInfo.getSize()=" + dlFileSize
						+ "," + mAppInfo.getSize());
				if (dlFileSize > 0) {
					// 已有下载文件时，把状态设置为未安装、已下载
					installStatus = "1";
					downloadStatus = "2";
					if (AppStoreApplication.mDlService != null) {
						try {
							AppStoreApplication.mDlService
									.changeStatusApp(mAppPackageName);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						Log.i(TAG, "3=>installStatus,downloadStatus="
								+ installStatus + "," + downloadStatus);
						mCurrAppStatus.setDownloadStatus(downloadStatus);
						mCurrAppStatus.setInstallStatus(installStatus);
					}
				}
			}
		}
	}

	/**
	 * Creates one fragment per tag, in pager order; each gets this activity so it can call back
	 * into it.
	 */
	private void initFragments() {
		try {

			fragments = new ArrayList<AppDetailsBottomFragment>();

			AppDetailsBottomFragment fragment1 = new AppDetailsBottomFragment(this);
			AppDetailsBottomFragment fragment2 = new AppDetailsBottomFragment(this);
			AppDetailsBottomFragment fragment3 = new AppDetailsBottomFragment(this);

			fragments.add(fragment1);
			fragments.add(fragment2);
			fragments.add(fragment3);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// The install/pause and open/update buttons act on their view tag, while the three tags
		// only switch the pager page to their own index.
		switch (v.getId()) {
		case R.id.pause_app_btn:// 暂停或者安装应用的按钮
			ILog.d("AppStore", "onClick v.getTag():" + v.getTag());
			enableButtonIfNeed(v.getTag());
			break;
		case R.id.open_or_update_app_btn:// 打开或者更新应用的按钮
			ILog.d("AppStore", "onClick v.getTag():" + v.getTag());
			openOrUpdateApp(mAppInfo,v.getTag());
		case R.id.app_tv_recommend:
			if (mBottomViewPager != null) {
				mBottomViewPager.setCurrentItem(0);
			}
			break;
		case R.id.uninstall_app_btn:// 卸载应用的按钮
			ILog.d("AppStore", "onClick v.getTag():" + v.getTag()+mAppInfo.getName()+"pckname=="+mAppInfo.getAppFilePackage());
			unInstallApp(mAppInfo);
			break;
		case R.id.app_tv_screenshot:
			if (mBottomViewPager != null) {
				mBottomViewPager.setCurrentItem(1);
			}
			break;
		case R.id.app_tv_introduce:
			if (mBottomViewPager != null) {
				mBottomViewPager.setCurrentItem(2);
			}
			break;

		default:
			break;
		}
	}

	/** 打开或者更新应用程序 */
	private void openOrUpdateApp(AppInfo appInfo, Object tag) {
		if (AppDetailViewHelper.AppStatusEnum.APP_CAN_OPEN_NO_UPDATE.equals(tag)) {
			try {
				ILog.d("AppStore", "start open app");
				Tools.runApp(appInfo.getAppFilePackage(), appInfo.getName(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (AppDetailViewHelper.AppStatusEnum.APP_CAN_UPDATE.equals(tag)) {
			ILog.d("AppStore", "start update app");
			startDownLoadTask();
			mDetailViewHelper.updateButtonStatus(AppDetailViewHelper.AppStatusEnum.APP_IS_DOWNLOAGING);
		}
	}

	/**
	 * Only open modes 1, 3, 5 and 7 send the broadcast. Package and name fall back to the AppInfo
	 * values when the intent gave empty ones, and the intent carries mode "touch" with those two
	 * values.
	 */
	private void sendBroadcastOptModeIfNeed() {
		if (mAppInfo == null) {
			ILog.d("AppStore","sendBrocastOptModeIfNeed() error mAppInfo==null");
			return;
		}
		ILog.d("AppStore","sendBrocastOptModeIfNeed() OpenMode： " + mAppInfo.getOpenMode());
		if (mAppInfo.getOpenMode() == 1
				|| mAppInfo.getOpenMode() == 3
				|| mAppInfo.getOpenMode() == 5
				|| mAppInfo.getOpenMode() == 7) {
			String packageName = mAppPackageName;
			String appName = mAppName;
			if (TextUtils.isEmpty(packageName) && mAppInfo != null) {
				packageName = mAppInfo.getAppFilePackage();
			}

			if (TextUtils.isEmpty(appName) && mAppInfo != null) {
				appName = mAppInfo.getName();
			}

			final Intent intent = new Intent(
					"com.galtedex.app.action.broadcast");
			intent.putExtra("mode", "touch");
			intent.putExtra("package", packageName);
			intent.putExtra("name", appName);
			sendBroadcast(intent);
			ILog.d("AppStore","sendBrocastOptModeIfNeed() success [packege:"+ packageName + " name:" + appName + "]");
		}
	}

	/**
	 * Without a network connection it only shows a toast and leaves the button enabled. With a
	 * connection the button is disabled first; tag "1" starts a download, tag "3" stops it, and
	 * any other tag leaves it disabled with no action. Nothing in this method enables it again.
	 */
	private void enableButtonIfNeed(Object tag) {
		if (NetUtil.isWiFiActive(this)
				|| NetUtil.isNetworkAvailable(this)) {
			mDetailViewHelper.setIntallOrPauseBtnEnable(false);
			if ("1".equals(tag)) {
				ILog.d("AppStore", "app need to install");
				startDownLoadTask();
			} else if ("3".equals(tag)) {
				stopDownLoadTask();
			}
		} else {
			ToastUtil.setUpToastViews(this, "", getResources().getString(R.string.no_network_available));
		}
	}

	/**
	 * 卸载应用
	 * 
	 * @param mAppInfoObj
	 */
	public boolean unInstallApp(final AppInfo mAppInfoObj) {
		boolean isSuccess = false;
		if (mAppInfoObj != null) {
			isSuccess = true;
			Thread deleteFilethread = new Thread(new Runnable() {
				@Override
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
					AppManagerService.getInstance(AppStoreApplication.getInstance().getBaseContext()).unInstallApplication(mAppInfoObj);
				}
			});
			deleteFilethread.setPriority(Thread.MIN_PRIORITY);
			deleteFilethread.start();
			Tools.onEvent(this, "app_uninstall_stat", getString(R.string.app_uninstall_stat)+mAppInfoObj.getName());
		}
		return isSuccess;

	}

	/**
	 * Copies the AppInfo into the AIDL AppDownInfo type before passing it to the service. A
	 * missing service or AppInfo means nothing happens, and any exception is only logged.
	 */
	private void startDownLoadTask() {
		try {
			if (AppStoreApplication.mDlService != null && mAppInfo != null) {
				ILog.d("AppStore", "startDownLoadTask");
				AppDownInfo info = CommonUtil.Copy(mAppInfo);
				ILog.d(TAG, "posters "+info.getAppPosters());
				AppStoreApplication.mDlService.startDownload(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops by package name, so it works even while mAppInfo is null.
	 */
	private void stopDownLoadTask() {
		try {
			if (AppStoreApplication.mDlService != null
					&& !TextUtils.isEmpty(mAppPackageName)) {
				AppStoreApplication.mDlService.stopDownload(mAppPackageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens another detail screen for a recommended app. Passing "appinfo" makes the new instance
	 * take the refreshViewFromRecommend path instead of reading the cache, and CLEAR_TOP removes
	 * activities above an existing instance in the task.
	 */
	public void startDetailActivity(AppInfo appInfoTemp) {
		if (appInfoTemp != null) {
			Intent intent = new Intent(this, AppDetailActivity.class);
			intent.putExtra("appinfo", appInfoTemp);
			intent.putExtra("packageName",appInfoTemp.getAppFilePackage());
			intent.putExtra("appcollect", "APP_TYPE");
			// 清除之前的activity
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ILog.d("AppStore", "startDetailActivity SUCCESS");
		}
	}

	/**
	 * The "appdetail_scan" begin event here is paired with the end event in onPause; both require
	 * mAppName to have text.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (StringUtils.hasText(mAppName)) {
			Tools.onEvent(AppDetailActivity.this, "appdetail_visit", getString(R.string.appdetail_visit)+mAppName);
			Tools.onEventBegin(AppDetailActivity.this, "appdetail_scan", getString(R.string.appdetail_scan)+mAppName);
		}
		// 有网络或者应用已安装时加载应用信息
		if (NetUtil.isWiFiActive(this) || NetUtil.isNetworkAvailable(this) || isInstalled()) {
			initAppInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (StringUtils.hasText(mAppName)) {
			Tools.onEventEnd(AppDetailActivity.this, "appdetail_scan", getString(R.string.appdetail_scan)+mAppName);
		}
	}

	/**
	 * Unregisters the helper, drops image memory, stops both task listeners and quits the
	 * background looper. Runnables still waiting on that looper are not run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ILog.d("AppStore", "AppDetailActivity onDestroy()");
		if (mDetailViewHelper != null) {
			mDetailViewHelper.unRegisterReceiver();
			mDetailViewHelper.unRegisterCallback();
		}
		if (mImageLoader != null) {
			mImageLoader.clearMemoryCache();
		}
		if (mYouLikeTaskResultListener != null) {
			mYouLikeTaskResultListener.onDestroy();
		}

		if (mTaskResultListener != null) {
			mTaskResultListener.onDestroy();
		}
		if (mHandlerThread != null) {
			mHandlerThread.quit();
			mHandlerThread = null;
		}
	}

	/**
	 * Handles no messages; it exists so that runnables can be posted to the background
	 * HandlerThread.
	 */
	private class LogicHandler extends Handler {

		public LogicHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	}

	/**
	 * Runs on the main thread and dispatches the three message codes.
	 */
	private class UIHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_APP_INFO_UI_MSG:
				ILog.d("AppStore", "UIHander msg REFRESH_APP_INFO_UI_MSG");
				fillText();
				break;
			case REFRESH_MARKING_IMGE_MSG:
				ILog.d("AppStore", "UIHander msg REFRESH_MARKING_IMGE_MSG");
				if (mDetailViewHelper != null) {
					mDetailViewHelper.setStatusMarking(mCurrAppStatus);
				}

				break;

			case SET_ADAPTER:
				// Attaches the adapter only when both the details and the recommendations have
				// arrived, then clears both flags, so a later refresh needs both again. For
				// example, details first leave the recommendation flag false and nothing happens;
				// when the recommendations arrive, both flags are true and the pager opens at
				// mCurrentPagerIndex.
				if (isGetAppDetailInfo && isGetRecommendApp) {
					mViewPagerAdapter = new AppDetailsAdapter(
							getSupportFragmentManager(), fragments);
					// Skips attaching fragments when the view is gone or the activity is already
					// finishing.
					if (mBottomViewPager != null && !isFinishing()) {
						mBottomViewPager.setAdapter(mViewPagerAdapter);
						mBottomViewPager.setCurrentItem(mCurrentPagerIndex);
					}

					isGetAppDetailInfo = false;
					isGetRecommendApp = false;

				}
				break;
			}
		}
	}

	/**
	 * Acts only on ACTION_DOWN. Returning true consumes the key; returning false lets the default
	 * focus search move focus.
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {

				case KeyEvent.KEYCODE_DPAD_UP:
					/**
					 * 方向上键的处理逻辑：
					 * 1.mFocusState为2，即焦点在底部viewpager的某个gridView上，
					 * 此时使当前页的tagView获取焦点，并且mFocusState置为1。
					 * 2.mFocusState为1，即焦点在tagView上，此时mFocusState置为0。
					 */
					if (mFocusState == 2) {
						mFocusState = 1;
						tagView.get(mCurrentPagerIndex).requestFocus();
						return true;
					} else if (mFocusState == 1) {
						mFocusState = 0;
						break;
					}

					break;

				// Has no break, so RIGHT shares the LEFT code below; only the open/update button
				// treats RIGHT specially.
				case KeyEvent.KEYCODE_DPAD_RIGHT:

					/**
					 * 方向右键的处理逻辑： 1.焦点在打开或者更新按钮上，则使焦点在其后面的卸载按钮上
					 */
				case KeyEvent.KEYCODE_DPAD_LEFT:
					int viewId = v.getId();
					if (viewId == R.id.open_or_update_app_btn) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							if (uninstallAppBtn != null
									&& uninstallAppBtn.isShown()) {
								// The panel receives focus first, then the button is made
								// focusable and takes focus itself.
								uninstall_scaleviewpanel.requestFocus();
								uninstallAppBtn.setFocusable(true);
								uninstallAppBtn.requestFocus();
								return true;
							}
						}
					}

					// Consumes left and right on the install/pause button so horizontal keys never
					// move focus away from it.
					if (viewId == R.id.pause_app_btn) {
						return true;

					}

					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					/**
					 * 方向下键的处理逻辑：
					 * 1.mFocusState为0，即焦点在按钮上，此时把各个tagView的可以获取焦点置为true，并且使当前页的tagView
					 * 获取焦点，mFocusState置为1；
					 * 2.mFocusState为1，即焦点在tagView上，此时使当前页fragment的gridView中选中项获取焦点，
					 * 并且mFocusState置为2。
					 */
					if (mFocusState == 0) {
						for (int i = 0; i < tagView.size(); i++) {
							tagView.get(i).setFocusable(true);
						}
						// 下面这一句才真正使tagView获取焦点
						tagView.get(mCurrentPagerIndex).requestFocus();
						mFocusState = 1;
						return true;
					} else if (mFocusState == 1) {
						// Page 2 (introduce) has no case, so DOWN from that tag leaves mFocusState
						// at 1 and the default focus search handles it.
						switch (mCurrentPagerIndex) {
						case 0:
							// Before the adapter is attached there is no grid, so focus stays on
							// the tag and the key is consumed.
							if (mViewPagerAdapter == null) {
								tagView.get(mCurrentPagerIndex).requestFocus();
								return true;
							}
							updateSelectedItemMetadata(mViewPagerAdapter.getItem(0).mRecommendGridView);

							mFocusState = 2;
							break;
						case 1:

							if (mViewPagerAdapter == null) {
								tagView.get(mCurrentPagerIndex).requestFocus();
								return true;
							}
							updateSelectedItemMetadata(mViewPagerAdapter.getItem(1).mScreenshotGridView);

							mFocusState = 2;
							break;
						}
					}

					break;
				}
				// Reached only after a break. LEFT on the first tag is consumed so focus cannot
				// leave the tag row to the left.
				if (null != tagView) {
					if (tagView.get(0).hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							return true;
						}
					}
				}
			}
			ILog.d("AppStore", "mKeyListener return false");
			return false;
		}
	};

	/**
	 * On code 1 with data, every fragment gets the same recommended list and the recommendation
	 * flag is set. Null data or any other code leaves the flag false, so the adapter is not
	 * attached in that round.
	 */
	private BaseTaskFragmentActivity.TaskListener<GetAppListForAppTypeResponse> mYouLikeTaskResultListener = new BaseTaskFragmentActivity.TaskListener<GetAppListForAppTypeResponse>() {

		@Override
		public void onResult(TaskResult result) {
			super.onResult(result);
			ILog.d("AppStore", "mYouLikeTaskResultListener start ResultCode is "
					+ result.getResultCode());
			if (result.getResultCode() == 1) {

				GetAppListForAppTypeResponse list = (GetAppListForAppTypeResponse) result
						.getData();
				List<AppInfo> mAppinfos = new ArrayList<AppInfo>();
				if (mAppinfos != null) {
					mAppinfos.clear();
				}
				if (list != null) {
					mAppinfos = list.getResultList();
					for (int i = 0; i < fragments.size(); i++) {

						AppDetailsBottomFragment fragmentTemp = fragments.get(i);
						fragmentTemp.setmAppinfos(mAppinfos);

					}

					isGetRecommendApp = true;
					mUIHandler.sendEmptyMessage(SET_ADAPTER);

				}
			} else if (result.getResultCode() == -1) {
			}

		}
	};

	/**
	 * Set by fillText and cleared by SET_ADAPTER; see the gate in UIHander.
	 */
	private boolean isGetAppDetailInfo;

	/**
	 * Set by the recommendation listener and cleared by SET_ADAPTER.
	 */
	private boolean isGetRecommendApp;

	/**
	 * On code 1, the server's AppInfo replaces the local one, and the package name and app name
	 * follow it before the status is recomputed and a refresh is posted. Codes -1, -3, -9 and -5
	 * show the error background only when no cached data is on screen, and report "4070" with the
	 * request URL. Code -2 only shows a toast, and -4 shows a toast and reports. Other codes are
	 * ignored.
	 */
	private BaseTaskFragmentActivity.TaskListener<GetAppInfoResponse> mTaskResultListener = new BaseTaskFragmentActivity.TaskListener<GetAppInfoResponse>() {

		@Override
		public void onResult(TaskResult result) {
			super.onResult(result);
			final int resultCode = result.getResultCode();
			if (resultCode == 1) {
				final GetAppInfoResponse getAppInfoResponse = (GetAppInfoResponse) result.getData();
				mAppInfo = getAppInfoResponse.getAppInfo();
				mAppPackageName = mAppInfo.getAppFilePackage();
				mAppName = mAppInfo.getName();
				// 获取应用状态并且刷新界面
				saveAppInfoAndRefreshView();
				
				MyAppInfoService appInfoProvider = new MyAppInfoService(AppDetailActivity.this);
				AppInfoEntity tempAppInfoEntity = appInfoProvider.getAppInfoEntityByAppPackageName(mAppInfo.getAppFilePackage());
				// Records the locally stored version name as the old version only when a local row
				// exists and its version code differs from the server's.
				if (tempAppInfoEntity!=null && !tempAppInfoEntity.getVersionCode().equals(mAppInfo.getVersionCode())) {
					mAppInfo.setOldVersion(tempAppInfoEntity.getVersion());
					ILog.e("AAAAA", "oldVersion ="+mAppInfo.getOldVersion());
					ILog.d("AppInfoResolve", "oldVersion ="+mAppInfo.getOldVersion());
					ILog.e("AAAAA","Version ="+mAppInfo.getVersion());
				}
				ILog.i("AppStore", "result:" + result.getData().toString());
			} else if (resultCode == -1
					|| resultCode == -3
					|| resultCode == -9
					|| resultCode == -5) {
				// 界面请求数据错误后的展示
				if (!mHasCache) {
					mRootContainer.removeAllViews();
					mRootContainer.setBackgroundResource(R.drawable.network_error);
				}
				Tools.sendIfOrImgErrorToAgent(AppDetailActivity.this, "4070", mRequestUrl);
			} else if (resultCode == -2) {
				// UI获取数据错误后的处理
				ToastUtil.setUpToastViews(AppDetailActivity.this, "", getResources().getString(R.string.request_data_error));
			} else if (resultCode == -4) {
				ToastUtil.setUpToastViews(AppDetailActivity.this, "", getResources().getString(R.string.app_data_error));
				Tools.sendIfOrImgErrorToAgent(AppDetailActivity.this, "4070", mRequestUrl);
			}
		}
	};
	/**
	 * Holds the last detail request URL so that the error reports in mTaskResultListener can
	 * include it.
	 */
	private String mRequestUrl;

	/**
	 * 使gridView中选中的项获取焦点，并清除之前获取焦点的项的焦点
	 * @param targetGridView 当前页的应用图标列表gridView
	 */

	public void updateSelectedItemMetadata(TwoWayGridView targetGridView) {
		if (targetGridView != null) {
			final View clearFocusChild = targetGridView.getFocusedChild();
			final View selectedChild = targetGridView
					.getChildAt(targetGridView.getSelectedItemPosition()
							- targetGridView.getFirstVisiblePosition());
			if (clearFocusChild != selectedChild) {
				if (clearFocusChild != null) {
					clearFocusChild.setSelected(false);
					clearFocusChild.setFocusable(false);
					clearFocusChild.clearFocus();
				}
				if (selectedChild != null && !selectedChild.hasFocus()) {
					selectedChild.setFocusable(true);
					selectedChild.requestFocus();
				}
			}
		}
	}

	/**
	 * 使当前页对应的tagView获取焦点
	 */
	public void setFocus4TagView() {
		tagView.get(mCurrentPagerIndex).requestFocus();
	}

	/**
	 * Keeps mFocusState and the highlight colours in step with real focus. The Button check must
	 * come first because Button is a subclass of TextView.
	 */
	public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				// Forces a redraw of the whole window when a view loses focus.
				getWindow().getDecorView().invalidate();
			}
			if (v instanceof Button) {

				if (hasFocus) {
					mFocusState = 0;
					((Button) v).setBackgroundResource(R.drawable.app_btn_bg_gray);
				} else {
					((Button) v).setBackgroundResource(R.drawable.app_btn_bg_g);
				}
			} else if (v instanceof TextView) {
				if (hasFocus) {
					mFocusState = 1;
					v.setBackgroundResource(R.drawable.app_btn_bg_gray);
					((TextView) v).setTextColor(0xffffffff);

					for (int i = 0; i < tagView.size(); i++) {
						if (!v.equals(tagView.get(i))) {
							tagView.get(i).setTextColor(
									getResources().getColor(R.color.detail_page_tag_text));
						} else {
							// If an adapter is set and the page changes, the page listener calls
							// setAnimation while mCurrentPagerIndex still holds the old page, so
							// the old tag is reset before the index is overwritten on the next
							// line.
							mBottomViewPager.setCurrentItem(i);
							mCurrentPagerIndex = i;
						}
					}

				} else {
					// A tag that loses focus keeps white text without a background; setAnimation
					// greys it later when another page is selected.
					v.setBackgroundDrawable(null);
					((TextView) v).setTextColor(0xffffffff);
				}
			}

		}
	};
}
