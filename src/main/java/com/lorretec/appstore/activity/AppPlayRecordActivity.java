/*
 * Shows the games the user has opened, read from the local play-record database each time the
 * screen resumes. onCreate builds the grid and its adapter; onResume starts a background thread
 * that reads the records and posts them through mHandler to setmRecords, which updates the
 * adapter, the count text and the empty prompt. Clicking an item launches the game if its package
 * is installed. Otherwise it requests the app's info by package name, and mTaskResultListener
 * opens the detail screen or a not-found screen, or shows or reports an error. Image loading
 * pauses while the grid scrolls.
 */
package com.lorretec.appstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.PlayRecordAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.GetAppInfoResponse;
import com.lorretec.appstore.bean.PlayRecordGameEntity;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.database.implRecord.GamePlayRecordService;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.task.impl.GetAppDetailResultTask;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.appstore.view.LongPageGridView;
import com.lorretec.appstore.view.TwoWayAbsListView;
import com.lorretec.appstore.view.TwoWayAdapterView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * file:AppPlayRecordActivity.java
 * description:显示用户打开游戏的记录
 */
public class AppPlayRecordActivity extends BaseTaskFragmentActivity{
	private final static String TAG = "AppPlayRecordActivity";
	private String mAppPackageName;
	public AppInfo mAppInfo = null;
	private String mAppName;
	private LongPageGridView mTwoWayGrildView;
	private ImageLoader mImageLoader;
	private Handler mHandler;
	/**
	 * Grid position applied after each reload; it is changed only through setmCurrentIndex and
	 * starts at 0.
	 */
	private int mCurrentIndex = 0;
	private List<PlayRecordGameEntity> mRecords;
	private LinearLayout mNoPlayRecordPrompt;
	private TextView mPlayRecordCountsTV;
	private PlayRecordAdapter mPlayRecordAdapter;
	/**
	 * 获取AppInfo 地址链接
	 */
	String mRequestUrl;
	
	public String getmAppPackageName() {
		return mAppPackageName;
	}

	public int getmCurrentIndex() {
		return mCurrentIndex;
	}

	public void setmCurrentIndex(int mCurrentIndex) {
		this.mCurrentIndex = mCurrentIndex;
	}

	public List<PlayRecordGameEntity> getmRecords() {
		return mRecords;
	}

	/**
	 * Touches views without checking them, so it must run on the UI thread after iniView. A null
	 * list and an empty list both hide the count and show the no-record prompt; with 3 records the
	 * count text is play_game_record_counts formatted with 3.
	 */
	public void setmRecords(List<PlayRecordGameEntity> records) {
		this.mRecords = records;
		if(mPlayRecordAdapter != null){
			mPlayRecordAdapter.setmRcords(mRecords);
		}
		if(mRecords != null && (mRecords.size() != 0)){
			int counts = mRecords.size();
			mNoPlayRecordPrompt.setVisibility(View.GONE);
			mPlayRecordCountsTV.setVisibility(View.VISIBLE);
			String showText = String.format(getResources().getString(R.string.play_game_record_counts), counts);
			mPlayRecordCountsTV.setText(showText);
		}else{
			mPlayRecordCountsTV.setVisibility(View.GONE);
			mNoPlayRecordPrompt.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 加载我的游戏布局
		 */
		setContentView(R.layout.my_play_record);
		mImageLoader = AppStoreApplication.getInstance().getLogoImageLoader();

		/**
		 * handler初始化
		 */
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

			}
		};
		// iniView must come first because iniData sets the adapter on the grid that iniView looks
		// up; the adapter starts with mRecords, which is still null until the first load.
		iniView();
		iniData();
	}

	private void iniData(){
		mPlayRecordAdapter = new PlayRecordAdapter(this, mRecords, mImageLoader);
		mTwoWayGrildView.setAdapter(mPlayRecordAdapter);
	}
	
	/**
	 * 从数据库中获取游戏
	 */
	private void getRecordData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The database query runs off the UI thread; a new thread starts on every
				// onResume, so coming back to this screen reloads the list.
				GamePlayRecordService service = new GamePlayRecordService(AppPlayRecordActivity.this);
				final List<PlayRecordGameEntity>  lists = service.searhPlayRecord();
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						AppPlayRecordActivity.this.setmRecords(lists);
						// Selection is applied only after the records reach the adapter, so the
						// position refers to the new data.
						mTwoWayGrildView.setSelection(mCurrentIndex);
					}
				});
			}
		}).start();
	}

	/**
	 * Description : 初始化View
	 */
	private void iniView() {
		// 初始化Grild
		mTwoWayGrildView = (LongPageGridView) findViewById(R.id.lpgv_play_record_page);
		mNoPlayRecordPrompt = (LinearLayout) findViewById(R.id.ll_no_play_record);
		mPlayRecordCountsTV = (TextView) findViewById(R.id.tv_play_conuts_play_record);
		// 设置grild面板的padding
		int left = getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_left);
		int top = getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_top);
		int right = getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_right);
		mTwoWayGrildView.setPadding(left, top, right, 0);
		// 给grildview添加item的监听器
		mTwoWayGrildView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

				PlayRecordGameEntity info = null;
				// The adapter is looked up here; with no adapter or no item at the position, the
				// click does nothing.
				if(mPlayRecordAdapter != null) {
					info	 = mPlayRecordAdapter.getItem(position);
				}
				if (info != null) {
					if(isAvilible(info.getPackageName())){
						Tools.runApp(info.getPackageName(), null, AppPlayRecordActivity.this);
					}else{
						// The request URL is the base constant followed by packageName=<package>;
						// it is kept in mRequestUrl so the result listener can attach it to error
						// reports.
						StringBuffer urlBuffer = new StringBuffer();
						urlBuffer.append(Constant.URLUtil.sGET_APPINFO_PACKAGE);
						urlBuffer.append("packageName=");
						urlBuffer.append(info.getPackageName());
						mRequestUrl = urlBuffer.toString();
						ILog.i("AppPlayRecordActivity","AppPlayRecordActivity get appInfo url----->" + mRequestUrl);
						if (Tools.isNetworkConnected(AppPlayRecordActivity.this)) {
							// The outcome is delivered to mTaskResultListener; the null and 5
							// arguments are passed to the task as they stand.
							new GetAppDetailResultTask(AppPlayRecordActivity.this, null,
									mTaskResultListener, 5).commit(mRequestUrl);
						} else {// 网络不可用 
							// The toast text is the no-network message followed by the error-code
							// label and -6.
							ToastUtil.setUpToastViews(
									AppPlayRecordActivity.this,
									"",
									getResources()
									.getString(
											R.string.no_network_available) +
											getResources().getString(R.string.error_code) +"-6");
						}
					}
				}
			}
		});
		// 给grildview添加滚动的监听器
		mTwoWayGrildView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
				// State 0 is treated as not scrolling and resumes image loading; states 1 and 2
				// both pause it so images are not fetched while the grid moves.
				switch (scrollState) {
				// 当不滚动时
				case 0:
					mImageLoader.resume();
					break;
				case 1:
					mImageLoader.pause();
					break;
				case 2:
					mImageLoader.pause();
					break;
				}
			}

			@Override
			public void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the loader's in-memory cache when the screen is destroyed; the loader itself
		// comes from the application instance.
		if (mImageLoader != null) {
			mImageLoader.clearMemoryCache();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes the records every time the screen
		// becomes visible again.
		getRecordData();
	}
	/**
	 * 检查应用是否被手机安装
	 * @param packageName
	 */
	private boolean isAvilible(String packageName) {
		// 获取packagemanager
		PackageManager packageManager = getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		// Collects every installed package name and then checks membership; if the package manager
		// returns null, the list stays empty and the result is false.
		if (pInfo != null) {
			// 从pinfo中将包名字逐一取出，压入pName list中
			for (int i = 0; i < pInfo.size(); i++) {
				String pn = pInfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		return pName.contains(packageName);
	}
	/**
	 * 监听获取 AppInfo 任务的执行结果
	 */
	private TaskListener<GetAppInfoResponse> mTaskResultListener = new TaskListener<GetAppInfoResponse>() {
		@Override
		public void onResult(TaskResult result) {
			super.onResult(result);
			// Code 1 is success; codes -1, -3, -5 and -9 are reported with code 4070, -2 and -4
			// show toasts, and any other code is ignored.
			int resultCode = result.getResultCode();
			ILog.e(TAG, TAG + "----->" + "resultCode:" + resultCode);
			if (resultCode == 1) {
				GetAppInfoResponse getAppInfoResponse = (GetAppInfoResponse) result.getData();
				mAppInfo = getAppInfoResponse.getAppInfo();
				ILog.i(TAG, TAG + "----->" + mAppInfo);
				if (mAppInfo != null) {
					mAppPackageName = mAppInfo.getAppFilePackage();
					mAppName  = mAppInfo.getName();
				}
				// The detail screen opens only when app info exists and its package name is
				// non-null and non-empty; every other case, including a null AppInfo, opens
				// NotFoundActivity.
				if (mAppInfo != null && mAppPackageName != null && !"".equals(mAppPackageName)) {
					ILog.i(TAG, TAG + "----->" + "startDetailActivity");
					startDetailActivity(mAppInfo);
				} else {
					ILog.e(TAG, TAG + " ----->" + "Can't get AppInfo");
					// 启动不存在界面
					Intent mIntent = new Intent(AppPlayRecordActivity.this, NotFoundActivity.class);
					startActivity(mIntent);
				}
				ILog.i("AppStore", "result:" + result.getData().toString());
			} else if ((resultCode == -1) || (resultCode == -3) || (resultCode == -9) || (resultCode == -5)) {
				// 请求失败，上报错误
				Tools.sendIfOrImgErrorToAgent(AppPlayRecordActivity.this, "4070", mRequestUrl);
			} else if (resultCode == -2) { // 请求数据错误
				// A request-data error only shows a toast and is not reported.
				ToastUtil.setUpToastViews(AppPlayRecordActivity.this, "", getResources().getString(R.string.request_data_error));
			} else if (resultCode == -4) { // AppInfo为null
				// A missing AppInfo both shows a toast and is reported with the same 4070 code as
				// the request failures.
				ToastUtil.setUpToastViews(AppPlayRecordActivity.this, "", getResources().getString(R.string.app_data_error));
				Tools.sendIfOrImgErrorToAgent(AppPlayRecordActivity.this, "4070", mRequestUrl);
			}
		}
	};
	/**
	 * Passes the app's package name and a fixed "appcollect" value of APP_CENTER to
	 * AppDetailActivity.
	 */
	private void startDetailActivity(AppInfo appInfo){
		Intent mIntent = new Intent(this, AppDetailActivity.class);
		mIntent.putExtra("packageName", appInfo.getAppFilePackage());
		mIntent.putExtra("appcollect", "APP_CENTER");
		startActivity(mIntent);
	}
}
