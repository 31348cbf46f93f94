/*
 * Shows a paged grid of apps for one category named by the launching intent, and keeps each tile's
 * download, install and uninstall state in step with events from a download service and a
 * broadcast receiver. onResume calls initData, which requests the first page through loadAppInfo;
 * later pages are requested from the grid's onScroll as the user nears the end. Network results
 * reach mTaskResultListener, which fills the adapter through resetAdapter; with no network,
 * readCacheData parses a cached response and posts SHOW_VIEW to MyHandler. Download callbacks and
 * receiver events become handler messages, so tile updates run on the handler's thread and find
 * tiles by package name. mPageRequesting, mCurrentLoadPage and mPageCount together let scrolling
 * ask for a new page only after the previous response has arrived.
 */
package com.lorretec.appstore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.TwowayGridViewAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.GetAppListForAppTypeResponse;
import com.lorretec.appstore.bean.UserOptParams;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.download.aidl.IDownloadCallback;
import com.lorretec.appstore.operatadata.OperataAppListForAppType;
import com.lorretec.appstore.receiver.DownLoadAndInstallReceiver;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.task.impl.GetAppListByUrlTask;
import com.lorretec.appstore.task.impl.SendUserOptTask;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.JsonDataCacheUtil;
import com.lorretec.appstore.utils.StringUtils;
import com.lorretec.appstore.utils.ThreadPoolManager;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.appstore.view.LongPageGridView;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.lorretec.appstore.view.MyProgressBar;
import com.lorretec.appstore.view.TwoWayAbsListView;
import com.lorretec.appstore.view.TwoWayAdapterView;
import com.galtedex.agent.entity.EventInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterActivity extends BaseTaskFragmentActivity {
	
	public static final int ROOT_APP_TYPE = 1;
	public static final int ROOT_GAME_TYPE = 2;
	private static final String TAG = "GameCenterActivity";
	private static final int SHOW_VIEW = 0;
	/**
	 * Number of apps asked for per request; passed to the URL builder together with the page
	 * number.
	 */
	private static final int PAGE_SIZE = 24;
	private LongPageGridView mTwoWayGridView;
	private TwowayGridViewAdapter mTwowayGridViewAdapter;
	/**
	 * Despite the name, becomes true once a page or the cache has been shown; it stops onResume
	 * from reloading and enables item clicks in startDetailActivity.
	 */
	private boolean mIsLoading = false;
	private boolean mPageRequesting = false;//a page request is in flight
	private Context mContext;
	private boolean isNetWorkCut = false;//标志网络是否断开
	private int mCurrentLoadPage = 1;//当前加载的页数
	/**
	 * Static, so it is shared by every instance of this activity; filled by the handler when an
	 * uninstall starts and read in onResume.
	 */
	private static List<String> waitUninstallPcks = new ArrayList<String>();
	public  Set<String> packageSet = new HashSet<String>();//storage the installed application
	private TextView mTitle;//Title
	private int mTotalCounts = -1;//服务器端设置的总的数据
	private TextView mGameGountTV;
	private RelativeLayout mProgressbarLayout;
	private TextView mNoAppPrompt;
	/**
	 * Kept as the opposite of packageSet by the handler: uninstall success adds here and removes
	 * there, install success does the reverse.
	 */
	public Set<String> uninstallPackageSet = new HashSet<String>();
	private int mPageCount = 0;//服务器端返回的页数
	private boolean appendAdapter = false; // 在向Adapter中追加数据时，主要是解决两个值一样的LIST重复追加的问题；
	private MyHandler mHandler = null;
	private List<AppInfo> appList = new ArrayList<AppInfo>();
	private String mAppInfoListUrl = "";
	private TextView mNetworkErrorPrompt;
	/**
	 * Each committed task gets its own key, starting at 60000 and rising by one per request.
	 */
	private int TASK_GAME_KEY = 60000;
	private static final String HEAD = "-------->>> ";
	/**
	 * Prefetch threshold for onScroll: a new page is asked for when fewer than this many items lie
	 * from the first visible one to the end of the list.
	 */
	private static final int OFFSET_LOAD_VIDEOS = 19;
	private DownLoadAndInstallReceiver mInstallReceiver;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private String mGameTypeId;
	private String mAction;
	private String mGameTypeName;
	/**
	 * 当前查询的应用类型
	 */
	private String mAppType;
	private ImageLoader mImageLoader;
	/**whether the grid selection has been reset once*/
	private boolean mInitialed;
	private GetAppListByUrlTask mGetAppListTask;
	private JSONObject body;//cached app list response
	/**
	 * Filled from the download service's onStartInstall callback, which runs outside the main
	 * thread; onResume walks it to reset the matching tiles.
	 */
	private List<String> waitInstallPcks = new ArrayList<String>();

	/**
	 * Looks up the tile whose view tag equals the package name; findViewWithTag returns null when
	 * no such view is in the grid, and every caller checks for that before touching the tile.
	 */
	private LongPageScaleViewPanel getGridViewItem(String packageName) {
		LongPageScaleViewPanel mScaleViewPanel = (LongPageScaleViewPanel) mTwoWayGridView.findViewWithTag(packageName);
		ILog.d(TAG, HEAD + "packageName = "+packageName);
		return mScaleViewPanel;
	}
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_center_grid_view);
		// The handler must exist before the download/install receiver is built, since that
		// receiver is given it.
		mHandler = new MyHandler(this);
		mAppType = "GAME_TYPE";
		mImageLoader = AppStoreApplication.getInstance().getLogoImageLoader();
		initIntent();
		initView();
		mContext = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galtedex.appstore.downloadprogress.action");
		filter.addAction("com.lorretec.appstore.download.action");
        filter.addAction("com.lorretec.appstore.install.action");
		filter.addAction("com.lorretec.appstore.uninstall.action");
        mInstallReceiver = new DownLoadAndInstallReceiver(mHandler);
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity lifetime.
		registerReceiver(mInstallReceiver, filter);
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);
		try {// 注册下载回调
			// The callback is only registered when the download service is already bound at
			// creation; otherwise this activity receives no download callbacks.
			if (AppStoreApplication.mDlService != null) {
				AppStoreApplication.mDlService.registerCallback("app_list", mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * mAction decides in initData whether any loading happens, and a missing category id makes
	 * loadAppInfo do nothing.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		mAction = intent.getAction();
		mGameTypeId = intent.getStringExtra("classlist_id");
		mGameTypeName = intent.getStringExtra("classlist_name");

	}

	private void initView() {
		mNetworkErrorPrompt = (TextView) findViewById(R.id.tv_network_error);
		mTitle = (TextView) findViewById(R.id.title);
		mGameGountTV = (TextView) findViewById(R.id.tv_game_conuts);
		mProgressbarLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
		mProgressbarLayout.setVisibility(View.VISIBLE);
		mNoAppPrompt = (TextView) findViewById(R.id.tv_prompt_for_no_app);
		mTwoWayGridView = (LongPageGridView) findViewById(R.id.twoway_gridview);
		// 设置之外边距
		final int left = getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_left);
		final int top = getResources().getDimensionPixelOffset(R.dimen.long_page_fragment_twoWaygridView_padding_top);
		final int right = getResources().getDimensionPixelOffset(R.dimen.long_page_fragment_twoWaygridView_padding_right);
		// Bottom padding is zero; only left, top and right come from dimension resources.
		mTwoWayGridView.setPadding(left, top, right, 0);
		mTwowayGridViewAdapter = new TwowayGridViewAdapter(this, mImageLoader, mAppType);
		mTwoWayGridView.setAdapter(mTwowayGridViewAdapter);
		mTwoWayGridView.setGravity(Gravity.CENTER_HORIZONTAL);
		mTwoWayGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
				// Both a null adapter and a null item are ignored, so a click never reaches
				// startDetailActivity without an AppInfo.
				TwowayGridViewAdapter adapter = mTwowayGridViewAdapter;
				AppInfo info = (adapter != null)?adapter.getItem(position):null;
				if (info != null) {
					startDetailActivity(info);
				}
			}

		});
		
		/**
         * 滚动事件
         * */
		mTwoWayGridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
				// Image loading is paused while the user drags or flings and resumed once the grid
				// is idle, so decoding does not compete with scrolling.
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
				// near the end of the list
				if (totalItemCount - firstVisibleItem < OFFSET_LOAD_VIDEOS && mCurrentLoadPage < mPageCount && !mPageRequesting) {
					// The page number is advanced before the request is sent. Later scroll events
					// wait until this page has arrived before asking for the following one.
					mCurrentLoadPage++;
					loadAppInfo(mCurrentLoadPage, PAGE_SIZE);
				}
			}
		});

	}
	
	private void initData() {
		// The title is set whenever an action is present, but data is loaded only for the
		// game-center action; the page used is whatever mCurrentLoadPage holds, which is 1 on the
		// first call.
		if (StringUtils.hasText(mAction)) {
			if (mGameTypeName != null)
				mTitle.setText(mGameTypeName);
			if (mAction.equals("com.lorretec.appstore.action.GameCenter")) {
				loadAppInfo(mCurrentLoadPage, PAGE_SIZE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// initData runs on resume only until data has been shown, so returning to the activity
		// does not request the current page again.
		if (!mIsLoading) {
			initData();
		}
		if (mGameTypeName != null) {
			Tools.onEvent(this, "apptype_visit", getString(R.string.apptype_visit) + mGameTypeName);
			Tools.onEventBegin(this, "apptype_scan", getString(R.string.apptype_scan) + mGameTypeName);
		}
		super.onResume();
		// Each package whose install started has its tile's install spinner hidden and its text
		// shown again, if the tile is currently in the grid.
		if (waitInstallPcks != null && waitInstallPcks.size() > 0) {
			for (String pck : waitInstallPcks) {
				resetWaitInstallBarByPck(pck);
			}
		}
		//恢复等待卸载项的显示状态
		if(waitUninstallPcks != null && waitUninstallPcks.size() > 0){
			for(String pck : waitUninstallPcks){
				resetWaitInstallBarByPck(pck);
			}
		}
	}

	/**
	 * Shared by the install and uninstall lists in onResume; it does nothing when the tile is not
	 * found.
	 */
	private void resetWaitInstallBarByPck(String pckName) {
		LongPageScaleViewPanel item = getGridViewItem(pckName);
		if (item != null) {
			item.getmRoundInstallProgress().setVisibility(View.GONE);
			item.setTextLayout(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		if (mGameTypeName != null) {
			// Ends the timed event begun in onResume, using the same event id and the same label
			// built from mGameTypeName.
			Tools.onEventEnd(this, "apptype_scan", getString(R.string.apptype_scan) + mGameTypeName);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInstallReceiver != null) {
			unregisterReceiver(mInstallReceiver);
		}
		unregisterReceiver(mReceiver);
		// Tells the task listener the activity is going away, together with dropping both
		// receivers and the service callback.
		mTaskResultListener.onDestroy();
		packageSet.clear();
		uninstallPackageSet.clear();
		if (AppStoreApplication.mDlService != null) {
			try {
				// Only attempted when the service is bound; a RemoteException is printed and
				// otherwise ignored.
				AppStoreApplication.mDlService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Installed package names
	 * @return
	 */
	public Set<String> getPackageSet() {
		return packageSet;
	}
	
	public Set<String> getUninstallPackageSet() {
		return uninstallPackageSet;
	}

	
	
	/**
	 * The URL built here is also the cache key: readCacheData hashes this same string, so offline
	 * reads return the stored response for the same page.
	 */
	private void loadAppInfo(int page, int pageSize) {
		if (mGameTypeId != null) {
			mAppInfoListUrl=Constant.URLUtil.getAppInfoUrlBy(Constant.sTYPE_FORM, page, pageSize, mGameTypeId,String.valueOf(0));
			if (Tools.isNetworkConnected(this)) {
				mGetAppListTask = new GetAppListByUrlTask(this, mTaskResultListener, mTaskResultListener, TASK_GAME_KEY);
				// Set before commit so that scroll events arriving while the request runs do not
				// start another one; onResult clears it.
				mPageRequesting = true;
				mGetAppListTask.commit(mAppInfoListUrl);
				TASK_GAME_KEY++;
				ILog.d(TAG, "url:" + mAppInfoListUrl+";taskKey:"+TASK_GAME_KEY);
			} else {
				// With no network the page is taken from the cache instead, and no task is
				// committed.
				readCacheData();
			}
		}

	}
	
	private BaseTaskFragmentActivity.TaskListener<GetAppListForAppTypeResponse> mTaskResultListener = new TaskListener<GetAppListForAppTypeResponse>() {

		@Override
		public void onResult(TaskResult result) {
			super.onResult(result);
			// Cleared first so that every result code, success or failure, allows the next scroll
			// to request again.
			mPageRequesting = false;
			if(result.getResultCode()==1) {
				GetAppListForAppTypeResponse list=(GetAppListForAppTypeResponse) result.getData();
				// Page count and total are refreshed from each successful response, so onScroll's
				// bound follows the latest server value.
				mPageCount = list.getTotalPage();
				mTotalCounts = list.getTotalCount();
				List<AppInfo> appList = list.getResultList();
				if (appList != null) {
					// Page 1 replaces the adapter contents unless readCacheData already loaded a
					// cached body, in which case the network copy of page 1 is not shown; later
					// pages are appended without clearing.
					if (list.getCurrentPage() == 1)
					{
						if(body == null){
							resetAdapter(appList,true);
						}
					} else {
						if (!appendAdapter) {
							resetAdapter(appList,false);
						}
					}

					if (list.getCurrentPage() == mPageCount) {
						appendAdapter = true; // 当加载到最后一页时，appendAdapter只追加最后一次，避免最后一页重复添加
					}
					// Marks data as shown, which enables clicks and stops onResume from reloading,
					// then hides the spinner and any network error prompt.
					mIsLoading = true;
					mProgressbarLayout.setVisibility(View.GONE);
					mNetworkErrorPrompt.setVisibility(View.GONE);
				}
			}else if(result.getResultCode() == -2) {
				if (mProgressbarLayout != null)
					mProgressbarLayout.setVisibility(View.GONE);
				if (mNoAppPrompt != null)
					mNoAppPrompt.setVisibility(View.VISIBLE);
				// An empty list with clearFirst true empties the grid while the no-app prompt is
				// shown.
				List<AppInfo> appList = new ArrayList<AppInfo>();
				resetAdapter(appList,true);
			}else if (result.getResultCode() == -1) {
				// Codes -1, -3 and -4 all report the same error code with the request URL; -5
				// reports the server's own message and also shows the network error prompt.
				String errorCode = "4070";
				Tools.sendIfOrImgErrorToAgent(GameCenterActivity.this, errorCode, mAppInfoListUrl);
			} else if (result.getResultCode()==-3){
				Tools.sendIfOrImgErrorToAgent(GameCenterActivity.this, "4070", mAppInfoListUrl);
			} else if (result.getResultCode()==-4) {
				String errorCode = "4070";
				Tools.sendIfOrImgErrorToAgent(GameCenterActivity.this, errorCode, mAppInfoListUrl);
			}else if (result.getResultCode()==-5){
				Tools.sendIfOrImgErrorToAgent(GameCenterActivity.this, result.getErrorMsg(), mAppInfoListUrl);
				mProgressbarLayout.setVisibility(View.GONE);
				mNetworkErrorPrompt.setVisibility(View.VISIBLE);
			}
			// A page that failed is asked for again on the next scroll.
			if (result.getResultCode() == -1 || result.getResultCode() == -3 || result.getResultCode() == -4) {
				mProgressbarLayout.setVisibility(View.GONE);
				// Example: if page 3 fails, mCurrentLoadPage drops back to 2, so the next
				// qualifying scroll advances it to 3 and sends that page again; page 1 is never
				// lowered further.
				if (mCurrentLoadPage > 1) {
					mCurrentLoadPage--;
				}
			}
		}
	};
	
	/**
	 * Appends infos to the adapter, first clearing it when clearFirst is true; the grid's
	 * selection is set to 0 only on the first call.
	 */
	private void resetAdapter(List<AppInfo> infos,boolean clearFirst) {
		if(clearFirst){
			clearVideoList();
		}
		 if (!mInitialed) {
			 mInitialed = true;
	         mTwoWayGridView.setSelection(0);
	     }
		// The total is formatted into the count label when the server sent a positive value;
		// otherwise the label is shown with the text it already has.
		if (mTotalCounts > 0) {
			String showText = String.format(getResources().getString(R.string.play_game_record_counts), mTotalCounts);
			mGameGountTV.setVisibility(View.VISIBLE);
			mGameGountTV.setText(showText);
		} else {
			mGameGountTV.setVisibility(View.VISIBLE);
		}
		// notifyDataSetChanged follows addAll so the grid redraws with the new items.
		mTwowayGridViewAdapter.addAll(infos);
		mTwowayGridViewAdapter.notifyDataSetChanged();
	}
	
	public void clearVideoList() {
		if (mTwowayGridViewAdapter != null) {
			mTwowayGridViewAdapter.clear();
		}
	}
	
	/**
	 * EntryAppDetail page
	 * 
	 * @param appInfo
	 */
	public void startDetailActivity(AppInfo appInfo) {
		// Clicks are ignored until data has been shown; the detail screen gets the package name,
		// and a user-operation report is sent on the thread pool.
		if (mIsLoading) {
			Intent mIntent = new Intent(GameCenterActivity.this, AppDetailActivity.class);
			mIntent.putExtra("packageName", appInfo.getAppFilePackage());
			mIntent.putExtra("appcollect", "APP_CENTER");
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail activity in the task and finishes
			// the activities above it.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			ThreadPoolManager.getInstance().addTask(new SendUserOptTask(new UserOptParams("6",appInfo.getName(),appInfo.getAppFilePackage(),Tools.getMyMac()), this));
		}
	}

	/**
	 * Read the cache data json string for app list info, and convert to AppInfo
	 * list object;
	 */
	public void readCacheData() {
		// The cache key is the decimal hash code of the current list URL, as set by loadAppInfo.
		body = JsonDataCacheUtil.getJsonData(String.valueOf(mAppInfoListUrl.hashCode()));
		if (body != null) {
			try {
				// A missing resultObject or resultList throws JSONException, which is only logged;
				// no view update follows, so the progress layout stays visible.
				JSONObject resultObject = body.getJSONObject("resultObject");
				if (resultObject.has("totalCount")) {
					mTotalCounts = resultObject.getInt("totalCount");
				}
				String resultList = resultObject.getString("resultList");
				if (StringUtils.hasText(resultList)) {
					Type type = new TypeToken<ArrayList<AppInfo>>() {
					}.getType();
					// Gson parses the list string into AppInfo objects, which then get their
					// install status set before SHOW_VIEW is posted to show them.
					appList = new Gson().fromJson(resultList, type);
					appList = OperataAppListForAppType.adapterAppStatusBy(mContext, appList);
					mHandler.sendEmptyMessage(SHOW_VIEW);
				}
			} catch (JSONException e) {
				ILog.e(TAG, "JSONException:" + e);
			}

		} else {
			// No cached body: the spinner is hidden and a toast shows the no-network text with
			// error code -6.
			mProgressbarLayout.setVisibility(View.GONE);
			ToastUtil.setUpToastViews(mContext, "", getResources().getString(R.string.no_network_available) + getResources().getString(R.string.error_code) + "-6");
		}
	}
	
	/******************Install & Uninstall************/
    private IDownloadCallback mCallback = new IDownloadCallback.Stub() {

		@Override
		public void onSuccessInstall(String pckName) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(Constant.sMSG_INSTALL_SUCCESS, pckName));
		}

		@Override
		public void onSuccessDownload(String pckName) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(Constant.sMSG_DOWNLOAD_SUCCESS, pckName));
		}

		@Override
		public void onStartInstall(String pckName) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(246, pckName));
			waitInstallPcks.add(pckName);
		}

		@Override
		public void onStartDownload(String pckName) throws RemoteException {
			
		}

		@Override
		public void onLoading(String pckName, long count, long progress) throws RemoteException {
			// Downloaded bytes and total are narrowed to int and sent as arg1 and arg2 for the
			// handler's percentage calculation.
			mHandler.sendMessage(mHandler.obtainMessage(Constant.sMSG_DOWNLOADING, (int) progress, (int) count, pckName));
		}

		@Override
		public void onFailInstall(String pckName, int failType) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(Constant.sMSG_INSTALL_FAIL, pckName));
		}

		@Override
		public void onFailDownload(String pckName, int failType) throws RemoteException {
			mHandler.sendMessage(mHandler.obtainMessage(Constant.sMSG_DOWNLOAD_FAIL, pckName));
		}

	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A reload with a toast happens only when a usable network appears while isNetWorkCut
			// is true; every other broadcast sets the flag, so the next one with a usable network
			// triggers initData.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable() && isNetWorkCut) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.network_connected), Toast.LENGTH_LONG).show();
					initData();
					isNetWorkCut = false;
				} else {
					isNetWorkCut = true;
				}
			}
		}
	};
	
	/**
	 * Holds the activity weakly and does nothing once that reference is cleared; as an inner class
	 * it also reads the enclosing activity's fields directly.
	 */
	private class MyHandler extends Handler {

		private final WeakReference<GameCenterActivity> mActivity;

		public MyHandler(GameCenterActivity activity) {
			mActivity = new WeakReference<GameCenterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			if (mActivity.get() != null) {
				GameCenterActivity activity = mActivity.get();
				String appName = "";
				String appPackageName = "";
				ProgressBar installProgress = null;
				MyProgressBar downloadProgress = null;
				// Tile messages carry the package name in obj; SHOW_VIEW carries none, so the name
				// stays empty.
				if (msg.obj != null) {
					appPackageName = msg.obj.toString();
				}

				switch (msg.what) {
				case SHOW_VIEW:
					mProgressbarLayout.setVisibility(View.GONE);
					mIsLoading = true;
					// The adapter is cleared first only when the cached data is for page 1; later
					// cached pages are appended.
					resetAdapter(appList,mCurrentLoadPage == 1);
					break;

				case Constant.sMSG_UNINSTALL_SUCCESS: // uninstall succeeded
					LongPageScaleViewPanel mScaleViewPanelUninstallSucc = activity.getGridViewItem(appPackageName);
					if (mScaleViewPanelUninstallSucc != null) {
						installProgress = mScaleViewPanelUninstallSucc.getmRoundInstallProgress();
						installProgress.setVisibility(View.GONE);
						ILog.d(TAG, "MSG_APP_UNINSTALL_SUCCESS");
						mScaleViewPanelUninstallSucc.setTopImgVisibility(View.INVISIBLE);
						mScaleViewPanelUninstallSucc.setTextLayout(View.VISIBLE);
					}
					// Keeps the installed and uninstalled sets opposite for this package, even
					// when its tile is not visible.
					activity.packageSet.remove(appPackageName);
					activity.uninstallPackageSet.add(appPackageName);
					break;

				case Constant.sMSG_UNINSTALL_FAIL: // uninstall failed
					LongPageScaleViewPanel mScaleViewPanelUninstallFail = activity.getGridViewItem(appPackageName);
					if (mScaleViewPanelUninstallFail != null) {
						installProgress = mScaleViewPanelUninstallFail.getmRoundInstallProgress();
						installProgress.setVisibility(View.GONE);
						// The app name comes from the tile's label, so it stays empty when the
						// tile is not in the grid, and the event is still sent.
						appName = mScaleViewPanelUninstallFail.getNameView().getText().toString();
						mScaleViewPanelUninstallFail.setTextLayout(View.VISIBLE);
					}
					EventInfo uninstall = new EventInfo();
					uninstall.eventCode = "4040";
					uninstall.eventName = appName + activity.getResources().getString(R.string.text_uninstall_fail);
					uninstall.netSpeed = "0";
					uninstall.packageName = activity.getApplicationContext().getPackageName();
					uninstall.eventLast = 0;
					if (activity.mAgentBroadcast != null) {
						activity.mAgentBroadcast.sendEventInfo(uninstall);
					}
					break;

				// Shows the installed badge on the tile and moves the package into packageSet.
				case Constant.sMSG_INSTALL_SUCCESS: // install succeeded
					LongPageScaleViewPanel mScaleViewPanelInstallSucc = activity.getGridViewItem(appPackageName);
					if (mScaleViewPanelInstallSucc != null) {
						installProgress = mScaleViewPanelInstallSucc.getmRoundInstallProgress();
						installProgress.setVisibility(View.GONE);
						mScaleViewPanelInstallSucc.setMtopImgPic(R.drawable.installed);
						mScaleViewPanelInstallSucc.setTopImgVisibility(View.VISIBLE);
						mScaleViewPanelInstallSucc.setTextLayout(View.VISIBLE);
					}
					activity.packageSet.add(appPackageName);
					activity.uninstallPackageSet.remove(appPackageName);
					break;

				case Constant.sMSG_INSTALL_FAIL: // install failed
					LongPageScaleViewPanel mScaleViewPanelInstallFail = activity.getGridViewItem(appPackageName);
					if (mScaleViewPanelInstallFail != null) {
						installProgress = mScaleViewPanelInstallFail.getmRoundInstallProgress();
						installProgress.setVisibility(View.GONE);
						appName = mScaleViewPanelInstallFail.getNameView().getText().toString();
						mScaleViewPanelInstallFail.setTextLayout(View.VISIBLE);
					}
					EventInfo install = new EventInfo();
					install.eventCode = "4030";
					install.eventName = appName + activity.getResources().getString(R.string.app_installed_fail_title);
					install.netSpeed = "0";
					install.packageName = activity.getApplicationContext().getPackageName();
					install.eventLast = 0;
					if (activity.mAgentBroadcast != null) {
						activity.mAgentBroadcast.sendEventInfo(install);
					}
					break;

				case Constant.sMSG_DOWNLOADING: // download progress
					LongPageScaleViewPanel mScaleViewPanel = activity.getGridViewItem(appPackageName);
					// A zero total is skipped so the percentage never divides by zero.
					if (mScaleViewPanel != null && msg.arg2 != 0) {
						downloadProgress = mScaleViewPanel.getmRoundDownloadProgress();
						if (downloadProgress != null) {
							downloadProgress.setVisibility(View.VISIBLE);
							downloadProgress.setMax(100);
							if (msg.arg2 != 0) {
								// Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25;
								// multiplying as a long keeps arg1 * 100 from overflowing int on
								// large downloads.
								downloadProgress.setProgress((int) ((msg.arg1 * 100l) / msg.arg2));
							}
							installProgress = mScaleViewPanel.getmRoundInstallProgress();
							installProgress.setVisibility(View.GONE);
							mScaleViewPanel.setTextLayout(View.GONE);
						}
					}
					break;

				// Switches the tile from the download bar to the install spinner once the file has
				// arrived.
				case Constant.sMSG_DOWNLOAD_SUCCESS: // download finished, installing
					LongPageScaleViewPanel mScaleViewPanelDownSucc = activity.getGridViewItem(appPackageName);
					if (mScaleViewPanelDownSucc != null) {
						downloadProgress = mScaleViewPanelDownSucc.getmRoundDownloadProgress();
						downloadProgress.setProgress(100);
						downloadProgress.setVisibility(View.GONE);
						installProgress = mScaleViewPanelDownSucc.getmRoundInstallProgress();
						installProgress.setVisibility(View.VISIBLE);
					}
					break;

				case Constant.sMSG_DOWNLOAD_FAIL: // download failed
					LongPageScaleViewPanel mScaleViewPanelDownError = activity.getGridViewItem(appPackageName);
					if (mScaleViewPanelDownError != null) {
						appName = mScaleViewPanelDownError.getNameView().getText().toString();
						mScaleViewPanelDownError.setTextLayout(View.VISIBLE);
					}
					EventInfo info = new EventInfo();
					info.eventCode = "4020";
					info.eventName = appName + activity.getResources().getString(R.string.title_app_downfail);
					info.netSpeed = "0";
					info.packageName = activity.getApplicationContext().getPackageName();
					info.eventLast = 0;
					if (activity.mAgentBroadcast != null) {
						activity.mAgentBroadcast.sendEventInfo(info);
					}
					break;
				case Constant.sMSG_UNINSTALL_START: // uninstall started
					LongPageScaleViewPanel mScaleViewPanelUninstallStart = activity.getGridViewItem(appPackageName);
					if(mScaleViewPanelUninstallStart != null){
						installProgress = mScaleViewPanelUninstallStart.getmRoundInstallProgress();
						installProgress.setVisibility(View.VISIBLE);
						mScaleViewPanelUninstallStart.setTextLayout(View.GONE);
					}
					// Recorded even when the tile is not visible, so onResume can reset it later.
					waitUninstallPcks.add(appPackageName);
					break;
				default:
					break;
				}
			}
		}
	}


}
