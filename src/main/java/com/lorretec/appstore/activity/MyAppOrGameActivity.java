/*
 * Shows the apps recorded as installed in a paged grid and lets the user launch, inspect or
 * uninstall the selected one. A pool thread reads the list from MyAppInfoService, publishes it
 * through the static appInfos field and posts RESET_ADAPTER, and MyHandler then refills the
 * adapter on the UI thread. The grid's selection listener keeps appInfo and mCurPosition current,
 * and uninstall, getDetail and startApp act on that selection. The menu key opens a dialog whose
 * button starts an uninstall on a background thread. Uninstall start, failure and success messages
 * drive progress views, failure reports and reloads, while the broadcast receiver and download
 * callback registered in onCreate are released in onDestroy.
 */
package com.lorretec.appstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.MyAppGridViewAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.UserOptParams;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.download.aidl.IDownloadCallback;
import com.lorretec.appstore.receiver.DownLoadAndInstallReceiver;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.task.impl.SendUserOptTask;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StringUtils;
import com.lorretec.appstore.utils.ThreadPoolManager;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.appstore.view.LongPageGridView;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.lorretec.appstore.view.TwoWayAbsListView;
import com.lorretec.appstore.view.TwoWayAdapterView;
import com.galtedex.agent.entity.EventInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyAppOrGameActivity extends BaseTaskFragmentActivity {
	private static final String SUPORT_MMK_ACTION = "com.galtedex.app.action.broadcast";
	/**
	 * Last grid position reported by the selection listener; resetAdapter clamps it into the new
	 * list so a selection survives a list that shrank after an uninstall.
	 */
	private int mCurPosition = 0;

	/**
	 * Posted by the loader once appInfos holds a freshly loaded list.
	 */
	private static final int RESET_ADAPTER = 0x02;
	private static String TAG = "MyAppOrGameActivity";

	private AppStoreApplication application;
	private ImageLoader mImageLoader;

	/***
	 * 已安装应用的数量
	 */
	private TextView installedapp_count;
	/*** 没有应用的提示 */
	private LinearLayout no_myapp_hint;
	/**
	 * Used on the pool thread by the loader and on the UI thread for the installed count, so both
	 * paths query the same service instance.
	 */
	private MyAppInfoService threadAppInfoService;
	private Dialog mMenuDialog;

	/**
	 * Replaced as a whole by each load and never changed after publication; readers copy the
	 * reference into a local before bounds checks. Being static, it is shared by every instance of
	 * this activity.
	 */
	private static volatile List<AppInfo> appInfos;

	private Context mContext;
	/***
	 * 下载安装状态广播
	 */
	private DownLoadAndInstallReceiver mInstallReceiver;

	protected LinearLayout container;

	LongPageGridView my_app_gridview;

	private MyAppGridViewAdapter mTwowayGridViewAdapter;

	private MyHandler mHandler = null;

	/**
	 * The currently selected item, or null when nothing is selected; uninstall, getDetail and
	 * startApp each show a toast instead of acting when it is null.
	 */
	private AppInfo appInfo;

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive; a
	 * message arriving after collection is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<MyAppOrGameActivity> mActivity;

		public MyHandler(MyAppOrGameActivity activity) {
			mActivity = new WeakReference<MyAppOrGameActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				MyAppOrGameActivity activity = mActivity.get();
				// Stays empty when the failed item's panel is not on screen, so the reported event
				// name is then only the failure text.
				String appName = "";
				switch (msg.what) {
				case Constant.sMSG_UNINSTALL_START:
					// msg.obj carries the package name, which getGridViewItem matches against view
					// tags.
					LongPageScaleViewPanel mScaleViewPanel = activity
							.getGridViewItem(String.valueOf(msg.obj));
					if (mScaleViewPanel != null) {
						View installProgress = mScaleViewPanel
								.getmRoundInstallProgress();
						installProgress.setVisibility(View.VISIBLE);
					}
					break;
				case Constant.sMSG_UNINSTALL_FAIL:
					// 卸载失败
					LongPageScaleViewPanel mScaleViewPanelUninstallFail = activity
							.getGridViewItem(String.valueOf(msg.obj));
					if (mScaleViewPanelUninstallFail != null) {
						mScaleViewPanelUninstallFail.getmRoundInstallProgress()
								.setVisibility(View.GONE);
						mScaleViewPanelUninstallFail.setTextLayout(0);
						appName = mScaleViewPanelUninstallFail.getNameView()
								.getText().toString();
					}
					// 上报卸载失败
					EventInfo uninstall = new EventInfo();
					// The reported packageName is this store's own package, not the package whose
					// uninstall failed.
					uninstall.eventCode = "4040";
					uninstall.eventName = appName
							+ activity.getResources().getString(
									R.string.text_uninstall_fail);
					uninstall.netSpeed = "0";
					uninstall.packageName = activity.getApplicationContext()
							.getPackageName();
					uninstall.eventLast = 0;
					// 上报
					if (activity.mAgentBroadcast != null) {
						activity.mAgentBroadcast.sendEventInfo(uninstall);
					}
					break;
				case Constant.sMSG_UNINSTALL_SUCCESS:
					// 重新加载应用列表并刷新数量
					activity.loadAppInfo();
					int moreGameCount = activity.threadAppInfoService
							.getMyInstalledAppInfosNumber();
					activity.installedapp_count.setText("共" + moreGameCount
							+ "款");
					break;
				case RESET_ADAPTER:
					// The loader assigns appInfos before sending this message, so the list is
					// non-null here.
					activity.installedapp_count.setText("共"
							+ appInfos.size() + "款");
					activity.resetAdapter();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.my_app);

		mContext = this;

		// Created before registerReceiver and the callback registration, because both hand their
		// events to this handler.
		mHandler = new MyHandler(this);

		// Views and the adapter must exist before loading, since the loader's message ends in
		// resetAdapter touching them.
		initView();

		loadAppInfo();

		// Queries the database on the UI thread and runs only here, so the hint reflects the state
		// at creation.
		isNoMyAppHintShow();

		registerReceiver();
		// 注册静默安装回调
		if (AppStoreApplication.mDlService != null) {
			try {
				AppStoreApplication.mDlService.registerCallback("app_list",
						mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/*** 下载安装回调 */
	private IDownloadCallback mCallback = new IDownloadCallback.Stub() {

		@Override
		public void onSuccessInstall(String packageName) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(Constant.sMSG_INSTALL_SUCCESS, packageName));
		}

		@Override
		public void onSuccessDownload(String packageName) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(Constant.sMSG_DOWNLOAD_SUCCESS, packageName));
		}

		@Override
		public void onStartInstall(String packageName) throws RemoteException {
		}

		@Override
		public void onStartDownload(String packageName) throws RemoteException {
		}

		@Override
		public void onLoading(String packageName, long total, long current) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(Constant.sMSG_DOWNLOADING, (int)current, (int)total, packageName));
		}

		@Override
		public void onFailInstall(String packageName, int errorType) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(Constant.sMSG_INSTALL_FAIL, packageName));
		}

		@Override
		public void onFailDownload(String packageName, int errorType) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(Constant.sMSG_DOWNLOAD_FAIL, packageName));
		}
	};

	private void initView() {
		application = AppStoreApplication.getInstance();
		mImageLoader = application.getLogoImageLoader();

		installedapp_count = (TextView) this
				.findViewById(R.id.installedapp_count);
		no_myapp_hint = (LinearLayout) this.findViewById(R.id.no_myapp_hint);
		threadAppInfoService = new MyAppInfoService(this);

		my_app_gridview = (LongPageGridView) this
				.findViewById(R.id.my_app_gridview);

		mTwowayGridViewAdapter = new MyAppGridViewAdapter(mContext,
				mImageLoader);

		my_app_gridview.setAdapter(mTwowayGridViewAdapter);

		my_app_gridview.setGravity(Gravity.CENTER_HORIZONTAL);

		int paddingleft = getResources().getDimensionPixelOffset(
				R.dimen.twoWaygridView_padding_left);
		int paddingtop = getResources().getDimensionPixelOffset(
				R.dimen.twoWaygridView_padding_top);
		int paddingright = getResources().getDimensionPixelOffset(
				R.dimen.twoWaygridView_padding_right);
		my_app_gridview.setPadding(paddingleft, paddingtop, paddingright, 0);

		my_app_gridview
				.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(TwoWayAdapterView<?> parent,
							View view, int position, long id) {
						MyAppGridViewAdapter adapter = mTwowayGridViewAdapter;
						AppInfo appInfo = null;
						int count = mTwowayGridViewAdapter.getCount();
						// Guards against a click position outside the adapter's current contents,
						// for example right after the list was cleared and refilled.
						if (adapter != null && position >= 0
								&& position < count) {
							appInfo = adapter.getItem(position);
						}
						if (appInfo != null) {
							Tools.runApp(appInfo.getAppFilePackage(),
									appInfo.getName(), MyAppOrGameActivity.this);
						}
					}

				});

		my_app_gridview
				.setOnItemSelectedListener(new TwoWayAdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(TwoWayAdapterView<?> parent,
							View view, int position, long id) {
						ILog.d(TAG, "onItemSelected position:" + position);
						// Recorded even when the position is outside appInfos, leaving
						// resetAdapter to clamp it later.
						mCurPosition = position;
						/** 记录当前选中项的appInfo */
						List<AppInfo> currentInfos = appInfos;
						if (currentInfos != null && position >= 0
								&& position < currentInfos.size()) {
							// position is checked against the list size here, because a selection
							// event can fire while appInfos is shorter than the grid.
							AppInfo appInfo = currentInfos.get(position);
							setAppInfo(appInfo);

							my_app_gridview.setSelection(position);
						}
					}

					@Override
					public void onNothingSelected(TwoWayAdapterView<?> parent) {
						// Clearing the selection makes uninstall and getDetail fall back to their
						// no-selection toast.
						setAppInfo(null);
					}
				});

		my_app_gridview
				.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(TwoWayAbsListView view,
							int scrollState) {
						// 0: 静止, 1: 触摸滚动, 2: 惯性滑动
						switch (scrollState) {
						// Image loading is paused during touch or fling scrolling and resumed only
						// once the grid is idle.
						case 0:
							mImageLoader.resume();
							break;
						case 1:
							mImageLoader.pause();
							break;
						case 2:
							mImageLoader.pause();
							break;
						default:
							break;
						}
					}

					@Override
					public void onScroll(TwoWayAbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

	}

	private void showMenuDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		View v = LayoutInflater.from(mContext).inflate(R.layout.manager_menu,
				null);
		Button uninstall_btn = (Button) v.findViewById(R.id.uninstall_btn);
		uninstall_btn.requestFocus();

		// Built as a full-screen-styled dialog with a system alert window type, then sized after
		// it is shown.
		mMenuDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		mMenuDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mMenuDialog.show();
		mMenuDialog.getWindow().setContentView(v);
		Window window = mMenuDialog.getWindow();
		WindowManager windowManager = getWindowManager();
		Display d = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window takes the full display width and 70 percent of its height, anchored to the
		// bottom; for a display 1080 pixels high that gives 756.
		lp.height = (int) (d.getHeight() * 0.7);
		lp.width = d.getWidth();
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);

		uninstall_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the uninstall starts, so the toast or progress
				// shows over the grid.
				if (mMenuDialog.isShowing()) {
					mMenuDialog.dismiss();
				}

				uninstall();
			}
		});
	}

	/**
	 * Runs on a pool thread. appInfos is filled as a local list, then published through the
	 * volatile field, and mHandler hands the result back to the UI.
	 */
	private void loadAppInfo() { // 异步加载信息
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// The service result is copied into a fresh list so the published list never
				// shares storage with the service; addAll needs a non-null result.
				List<AppInfo> myAppInfos = threadAppInfoService
						.getMyInstalledAppInfos(null);
				List<AppInfo> loadedInfos = new ArrayList<AppInfo>();
				loadedInfos.addAll(myAppInfos);
				appInfos = loadedInfos;
				// 通知刷新列表
				mHandler.sendEmptyMessage(RESET_ADAPTER);
			}
		});
	}

	/**
	 * 是否显示“暂无任何安装的应用”
	 */
	private void isNoMyAppHintShow() {
		if (threadAppInfoService.getMyInstalledAppInfosNumber() == 0) {
			no_myapp_hint.setVisibility(View.VISIBLE);
		} else {
			no_myapp_hint.setVisibility(View.GONE);
		}
	}

	private LinearLayout initLayout(Context mContext) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setFadingEdgeLength(0);
		layout.setGravity(Gravity.CENTER);
		return layout;
	}

	/***
	 * 菜单按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a menu key press on ACTION_DOWN opens the dialog; every key event still goes to the
		// superclass for default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {

			case KeyEvent.KEYCODE_MENU:

				showMenuDialog();
				break;

			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * 注册下载安装监听广播
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galtedex.appstore.downloadprogress.action");
		intentFilter.addAction("com.lorretec.appstore.download.action");
		intentFilter.addAction("com.lorretec.appstore.update.action");
		intentFilter.addAction("com.lorretec.appstore.install.action");
		intentFilter.addAction("com.lorretec.appstore.uninstall.action");
		// 启动接收卸载，安装状态广播的广播
		mInstallReceiver = new DownLoadAndInstallReceiver(mHandler);
		registerReceiver(mInstallReceiver, intentFilter);
	}

	/*** 注销下载广播 */
	private void unRegisterReceiver() {
		// The null check and reset make a second call a no-op.
		if (mInstallReceiver != null) {
			this.unregisterReceiver(mInstallReceiver);
			mInstallReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes both registrations made in onCreate so neither the receiver nor the download
		// service keeps reaching this activity.
		unRegisterReceiver();
		// 注销静默安装回调
		if (AppStoreApplication.mDlService != null) {
			try {
				AppStoreApplication.mDlService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 执行卸载动作
	 */
	public void uninstall() {

		if (appInfo == null) {
			ToastUtil.setUpToastViews(MyAppOrGameActivity.this, "",
					getString(R.string.toast_noselected_item));
		} else {
			// unInstallApp returns false only for a null item, which the first branch already
			// excludes, so this toast branch is reached only if that changes.
			if (!unInstallApp(appInfo)) {
				ToastUtil.setUpToastViews(MyAppOrGameActivity.this, appInfo,
						getString(R.string.toast_noselected_item));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()===>>>>>");
		// Runs on every return to the screen, including right after onCreate, so the first launch
		// loads the list twice.
		loadAppInfo();
	}

	/*** 查看得到gridview的item */
	public LongPageScaleViewPanel getGridViewItem(String packageName) {

		// findViewWithTag compares tags with equals and returns null when no laid-out item carries
		// that package name; the cast assumes a tagged item is a LongPageScaleViewPanel.
		View mScreenView = my_app_gridview.findViewWithTag(packageName);
		LongPageScaleViewPanel mScaleViewPanel = null;
		if (mScreenView != null) {
			mScaleViewPanel = (LongPageScaleViewPanel) mScreenView;
		}
		return mScaleViewPanel;
	}

	/*** 跳转至详情页面 */
	public void getDetail() {
		if (appInfo == null) {
			ToastUtil.setUpToastViews(MyAppOrGameActivity.this, "",
					getResources().getString(R.string.my_app_menu_tips));
		} else {
			// An item without app id text gets a hint instead of the detail page.
			if (StringUtils.hasText(appInfo.getAppId())) {
				Intent mIntent = new Intent(this, AppDetailActivity.class);
				mIntent.putExtra("packageName", appInfo.getAppFilePackage());
				mIntent.putExtra("appcollect", "MY_APP");
				startActivity(mIntent);
				// 用户行为收集
				ThreadPoolManager.getInstance()
						.addTask(
								new SendUserOptTask(new UserOptParams("6",
										appInfo.getName(), appInfo
												.getAppFilePackage(), Tools
												.getMyMac()), this));
			} else {
				ToastUtil.setUpToastViews(MyAppOrGameActivity.this, "",
						getResources()
								.getString(R.string.third_app_info_hint));
			}
		}

	}

	public void startDetailActivity(AppInfo appInfo) {
		Intent mIntent = new Intent(this, AppDetailActivity.class);
		mIntent.putExtra("packageName", appInfo.getAppFilePackage());
		mIntent.putExtra("appcollect", "MY_APP");
		startActivity(mIntent);
	}

	/**
	 * 重新实例化adapter
	 */
	public void resetAdapter() {
		if (appInfos != null) {
			// The adapter is cleared and refilled from appInfos rather than replaced, so the grid
			// keeps the same adapter instance.
			mTwowayGridViewAdapter.clear();
			mTwowayGridViewAdapter.addAll(appInfos);
			mTwowayGridViewAdapter.notifyDataSetChanged();
			if (appInfos.size() == 0) {
				my_app_gridview.setVisibility(View.INVISIBLE);
			} else {
				my_app_gridview.setVisibility(View.VISIBLE);
				// 修改uninstall产生的选择错误
				mCurPosition = mCurPosition >= appInfos.size() ? appInfos.size() - 1
						: mCurPosition;
				if (mCurPosition != -1) {
					AppInfo appInfo = appInfos.get(mCurPosition);
					setAppInfo(appInfo);
					my_app_gridview.setSelection(mCurPosition);
				}
			}
		}
	}

	/*** 通过packageName启动应用 */
	public void startApp(View v) {
		if (appInfo == null) {
			ToastUtil.setUpToastViews(MyAppOrGameActivity.this, "",
					getResources().getString(R.string.my_app_menu_tips));
		} else {
			Tools.runApp(appInfo.getAppFilePackage(), appInfo.getName(),
					MyAppOrGameActivity.this);
		}
	}

	/*** 通过packageName启动应用 */
	protected void runApp(AppInfo info) {
		try {

			Intent mIntent = this.getPackageManager()
					.getLaunchIntentForPackage(info.getAppFilePackage());
			// getLaunchIntentForPackage returns null for a package without a launchable activity,
			// and the method then does nothing.
			if (mIntent != null) {
				this.startActivity(mIntent);
				// 打点
				Tools.onEvent(this, "app_run_stat",
						getString(R.string.app_run_stat) + info.getName());
				// 用户行为收集
				ThreadPoolManager.getInstance()
						.addTask(
								new SendUserOptTask(new UserOptParams("1",
										info.getName(), info
												.getAppFilePackage(), Tools
												.getMyMac()), this));
			}
		} catch (Exception e) {
			ILog.e(TAG, "start app error" + e.getMessage());
			ToastUtil.setUpToastViews(MyAppOrGameActivity.this, "",
					getResources().getString(R.string.my_app_run_tips));
			// 上报启动失败
			EventInfo install = new EventInfo();
			install.eventCode = "4050";
			install.eventName = info.getName()
					+ getResources().getString(R.string.app_run_error);
			install.netSpeed = "0";
			install.packageName = getApplicationContext().getPackageName();
			install.eventLast = 0;
			// 上报
			if (mAgentBroadcast != null) {
				mAgentBroadcast.sendEventInfo(install);
			}
		}

	}

	/**
	 * 纯粹的执行卸载动作 卸载应用
	 * 
	 * @param mAppInfoObj
	 */
	protected boolean unInstallApp(final AppInfo mAppInfoObj) {

		if (mAppInfoObj != null) {
			// The method returns true as soon as the thread starts; the uninstall outcome is not
			// known here.
			Thread uninstallThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// 设置线程的优先级
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
					AppManagerService appManagerService = AppManagerService
							.getInstance(AppStoreApplication.getInstance()
									.getBaseContext());
					appManagerService.unInstallApplication(mAppInfoObj);
				}
			});
			uninstallThread.setPriority(Thread.MIN_PRIORITY);
			uninstallThread.start();
			// 打点
			Tools.onEvent(this, "app_uninstall_stat",
					getString(R.string.app_uninstall_stat)
							+ mAppInfoObj.getName());
		} else {
			ILog.e(TAG, "appInfoObj is null");
			return false;
		}
		return true;
	}
}
