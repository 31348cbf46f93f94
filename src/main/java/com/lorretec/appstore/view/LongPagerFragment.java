/*
 * Shows a paged grid of apps or games for one AppType, chosen by the host activity's intent
 * action. init starts loading at page 1. loadAppInfo first shows any cached JSON for the first
 * page through the handler, then commits a GetAppListTask whose result arrives in
 * mTaskResultListener. The scroll listener requests later pages as the user nears the end, and
 * each successful page is appended to the adapter. mIsPageRequesting, mCurrentLoadPage and
 * mPageCount are shared by the scroll listener, loadAppInfo and the result listener; together they
 * keep one request in flight and stop paging at the server's total.
 */
package com.lorretec.appstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.AppDetailActivity;
import com.lorretec.appstore.activity.BaseTaskFragmentActivity;
import com.lorretec.appstore.adapter.TwowayGridViewAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppType;
import com.lorretec.appstore.bean.GetAppListForAppTypeResponse;
import com.lorretec.appstore.bean.UserOptParams;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.operatadata.OperataAppListForAppType;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.task.impl.GetAppListTask;
import com.lorretec.appstore.task.impl.SendUserOptTask;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.JsonDataCacheUtil;
import com.lorretec.appstore.utils.StringUtils;
import com.lorretec.appstore.utils.ThreadPoolManager;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LongPagerFragment extends Fragment {

	private static final String TAG = "LongPagerFragment";

	/**
	 * Number of items asked for on each page request, including every later page.
	 */
	private static final int PAGE_SIZE = 24;

	/**
	 * Prefetch threshold in items, compared in onScroll with the number of items left after the
	 * first visible one.
	 */
	private static final int OFFSET_LOAD_VIDEOS = 16;

	private View mRoot;

	private LongPageGridView mTwoWayGridView;

	private TwowayGridViewAdapter mTwowayGridViewAdapter;

	/**
	 * Set when the first load starts, so later init calls only move the selection. It is cleared
	 * again when a successful response carries no list, which lets the next init reload.
	 */
	private boolean mInitialed;

	private boolean mIsDone;

	/**
	 * One-based number of the last page requested; onScroll advances it and onPageLoadFailed steps
	 * it back.
	 */
	private int mCurrentLoadPage = 1;

	/**
	 * Total pages reported by the server. It stays 0 until the first successful response, so
	 * onScroll never prefetches before that.
	 */
	private int mPageCount = 0;

	private ImageLoader mImageLoader;

	private String mPageName;

	/**
	 * Stays false until a network response delivers a list. While it is false, startDetailActivity
	 * does nothing, so taps on items shown only from the cache are ignored.
	 */
	private boolean mIsLoading = false;

	/**
	 * True from commit until onResult runs, which keeps onScroll from starting a second request.
	 */
	private boolean mIsPageRequesting = false;

	private TextView mNoAppPrompt;

	private RelativeLayout mProgressbarLayout;

	private AppType mAppType;

	private GetAppListTask getAppListTask;

	private String firstPagerUrl = "";

	private String pagerUrl = "";

	/**
	 * Task key counters, one for each action; each is bumped after a commit so every request gets
	 * its own key.
	 */
	private int TASK_APP_KEY = 50000;

	private int TASK_GAME_KEY = 60000;

	private static final String APP_TYPE = "APP_TYPE";

	private static final String GAME_TYPE = "GAME_TYPE";

	private String appType;

	/**
	 * Cached JSON found for the current page-one URL. onResult also checks it to decide whether
	 * the network's first page may replace what the cache already showed.
	 */
	private JSONObject body;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.layout_longpager, container, false);
		mImageLoader = AppStoreApplication.getInstance().getLogoImageLoader();
		// Only these two actions set mPageName and appType; with any other action appType stays
		// null.
		String action = getActivity().getIntent().getAction();
		if (action.equals("com.lorretec.appstore.action.GameCenter")) {
			mPageName = "GameCenterActivity";
			appType = GAME_TYPE;
		} else if (action.equals("com.galtedex.sdp.sce.tvappstore.action.AppCenter")) {
			mPageName = "AppCenterActivity";
			appType = APP_TYPE;
		}
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the shared task listener release its own state when the fragment is destroyed.
		mTaskResultListener.onDestroy();
	}

	/**
	 * Before onCreateView has set mRoot, the call does nothing. After that, the first call shows
	 * the progress bar and loads page 1, and later calls only reset the selection to the first
	 * item when isfirst is true.
	 */
	public void init(AppType appType, boolean isfirst) {
		this.mAppType = appType;
		if (mRoot != null) {
			if (mInitialed) {
				// This unbraced if guards the nested if below, so the selection is reset only when
				// isfirst is true.
				if(isfirst)
				if (mTwoWayGridView != null) {
					mTwoWayGridView.setSelection(0);
				}
			} else {
				mProgressbarLayout.setVisibility(View.VISIBLE);
				ILog.d(TAG, "init");
				mInitialed = true;
				mCurrentLoadPage = 1;
				firstPagerUrl = "";
				loadAppInfo(mCurrentLoadPage, PAGE_SIZE);
			}
		}
	}

	/**
	 * Builds the page URL, shows cached data for page 1 if there is any, then requests the same
	 * page from the network when connected. Without a network it hides the progress bar and shows
	 * a toast instead.
	 */
	private void loadAppInfo(final int curPage, final int pageSize) {
		if (mAppType != null) {
			String action = getActivity().getIntent().getAction();
			pagerUrl = Constant.URLUtil.getAppInfoUrlBy(Constant.sTYPE_FORM,
					curPage, pageSize, mAppType.getId(), String.valueOf(0));
			ILog.d(TAG,"url:" + pagerUrl);
			// 先显示缓存数据
			firstPagerUrl = pagerUrl;

			// The cache key is the hash code of the URL string, so requests with the same page,
			// size and type share one entry.
			body = JsonDataCacheUtil.getJsonData(String
					.valueOf(firstPagerUrl.hashCode()));
			if (body != null && curPage == 1) {
				try {
					String resultListJson = body.getJSONObject("resultObject")
							.getString("resultList");
					if (StringUtils.hasText(resultListJson)) { // 非空
						Type listType = new TypeToken<ArrayList<AppInfo>>() {
						}.getType();
						List<AppInfo> appInfos = new Gson().fromJson(
								resultListJson, listType);
						appInfos = OperataAppListForAppType.adapterAppStatusBy(getActivity(), appInfos) ;
						// Cached data replaces the whole adapter content and is shown only for the
						// first page.
						handler.sendMessage(handler
								.obtainMessage(0, appInfos));
					}
				} catch (JSONException e) {
					ILog.e(TAG,"JSONException:" + e);
				}
			}
			if (Tools.isNetworkConnected(getActivity())) {
				// The two branches differ only in which key counter they use. mIsPageRequesting
				// stays true until onResult runs for this task.
				if (action.equals("com.lorretec.appstore.action.GameCenter")) {
					getAppListTask = new GetAppListTask(getActivity(), this,
							appType, mTaskResultListener, mTaskResultListener,
							TASK_GAME_KEY);
					getAppListTask.commit(pagerUrl);
					mIsPageRequesting = true;
					TASK_GAME_KEY ++ ;
					ILog.d("test", "url:" + pagerUrl + ";taskKey:" + TASK_GAME_KEY);
				} else if (action.equals("com.galtedex.sdp.sce.tvappstore.action.AppCenter")) {
					getAppListTask = new GetAppListTask(getActivity(), this,
							appType, mTaskResultListener, mTaskResultListener,
							TASK_APP_KEY);
					getAppListTask.commit(pagerUrl);
					mIsPageRequesting = true;
					TASK_APP_KEY ++ ;
					ILog.d("test", "url:" + pagerUrl + ";taskKey:" + TASK_APP_KEY);
				}
			} else { // 没有网络
				mProgressbarLayout.setVisibility(View.GONE);
				ToastUtil.setUpToastViews(
						getActivity(),
						"",
						getResources().getString(
								R.string.no_network_available));
			}
		}
	}

	private void initView(Context context) {
		mProgressbarLayout = (RelativeLayout) mRoot
				.findViewById(R.id.progressbar_layout);
		mTwoWayGridView = (LongPageGridView) mRoot
				.findViewById(R.id.twoway_gridview);
		mNoAppPrompt = (TextView) mRoot.findViewById(R.id.tv_prompt_for_no_app);

		int left = getResources().getDimensionPixelOffset(
				R.dimen.twoWaygridView_padding_left);
		int top = getResources().getDimensionPixelOffset(
				R.dimen.long_page_fragment_twoWaygridView_padding_top);
		int right = getResources().getDimensionPixelOffset(
				R.dimen.long_page_fragment_twoWaygridView_padding_right);

		mTwoWayGridView.setPadding(left, top, right, 0);
		mTwowayGridViewAdapter = new TwowayGridViewAdapter(getActivity(),
				mImageLoader, appType);
		mTwoWayGridView.setAdapter(mTwowayGridViewAdapter);
		mTwoWayGridView.setGravity(Gravity.CENTER_HORIZONTAL);
		mTwoWayGridView
				.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(TwoWayAdapterView<?> parent,
							View view, int position, long id) {

						// Looks up the clicked position in the adapter; a null item is ignored.
						AppInfo appInfo = mTwowayGridViewAdapter != null ? mTwowayGridViewAdapter
								.getItem(position) : null;
						if (appInfo != null) {
							startDetailActivity(appInfo);
						}

					}

				});
		mTwoWayGridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(TwoWayAbsListView view,
					int scrollState) {
				// Image loading pauses during touch scrolls and flings and resumes once the grid
				// is idle.
				switch (scrollState) {
				case TwoWayAbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mImageLoader.pause();// 停止加载
					break;
				case TwoWayAbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mImageLoader.resume();
					break;
				case TwoWayAbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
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
				// Prefetch rule: once fewer than OFFSET_LOAD_VIDEOS items remain past the first
				// visible one, the next page is requested. With PAGE_SIZE 24 and 24 items loaded,
				// scrolling to item 9 gives 24 - 9 = 15 < 16, so page 2 loads.
				if ((totalItemCount - firstVisibleItem) < OFFSET_LOAD_VIDEOS) {
					// Both guards are needed. Without the mPageCount check, paging would run past
					// the last page. Without mIsPageRequesting, every scroll event would start
					// another request for the next page.
					if (mCurrentLoadPage < mPageCount && !mIsPageRequesting) {
						mCurrentLoadPage++;
						loadAppInfo(mCurrentLoadPage, PAGE_SIZE);
					}
				}

			}
		});
	}

	/**
	 * Opens the detail page with CLEAR_TOP and records the click as a user operation on the thread
	 * pool. This happens only after a network response has filled the grid.
	 */
	public void startDetailActivity(AppInfo appInfo) {
		if (mIsLoading) {
			Intent mIntent = new Intent(getActivity(),
					AppDetailActivity.class);
			mIntent.putExtra("packageName", appInfo.getAppFilePackage());
			mIntent.putExtra("appcollect", "APP_CENTER");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			ThreadPoolManager.getInstance().addTask(
					new SendUserOptTask(new UserOptParams("6", appInfo.getName(), appInfo.getAppFilePackage(),
							Tools.getMyMac()), getActivity()));
		}

	}

	/**
	 * Appends appInfos to the adapter, emptying it first when clear is true. Page 1 and the cache
	 * replace the list; later pages are appended.
	 */
	private void resetAdapter(List<AppInfo> appInfos, boolean clear) {
		if (clear) {
			clearVideoList();
		}
		mTwowayGridViewAdapter.addAll(appInfos);
		mTwowayGridViewAdapter.notifyDataSetChanged();
	}

	public void clearVideoList() {
		if (mTwowayGridViewAdapter != null) {
			mTwowayGridViewAdapter.clear();
		}
	}

	/**
	 * Rolls the page counter back so the failed page is requested again on the next scroll. For
	 * example, if page 3 fails the counter returns to 2, and the next prefetch asks for page 3
	 * again. Page 1 is never rolled below 1.
	 */
	private void onPageLoadFailed() {
		if (mProgressbarLayout != null) {
			mProgressbarLayout.setVisibility(View.GONE);
		}
		if (mCurrentLoadPage > 1) {
			mCurrentLoadPage--;
		}
	}

	@SuppressWarnings("unused")
	private void initSelection() {
		// Acts once only: only the first call moves the selection.
		if (!mIsDone) {
			mIsDone = true;
			mTwoWayGridView.setSelection(0);
		}
	}

	private BaseTaskFragmentActivity.TaskListener<GetAppListForAppTypeResponse> mTaskResultListener = new BaseTaskFragmentActivity.TaskListener<GetAppListForAppTypeResponse>() {
		@Override
		public void onResult(TaskResult taskResult) {
			super.onResult(taskResult);
			// Cleared first for every result code, so paging can continue after failures too.
			mIsPageRequesting = false;
			// Code 1 carries data. Code -2 shows the no-app prompt and empties the grid. Codes -1,
			// -3 and -4 report error 4070 with the URL and roll the page back. Any other code only
			// clears the request flag.
			if (taskResult.getResultCode() == 1) {
				GetAppListForAppTypeResponse result = (GetAppListForAppTypeResponse) taskResult
						.getData();
				mPageCount = result.getTotalPage();
				// The fragment is read back through the task's mParent reference. If it is gone,
				// the page count is still stored but nothing is shown.
				LongPagerFragment longPagerFragment = getAppListTask.mParent
						.get();
				if (longPagerFragment != null) {
					List<AppInfo> appInfos = result.getResultList();
					if (appInfos != null) {
						// If cached page-1 data was already shown, the network's page 1 is not
						// applied and the grid keeps the cached items. Later pages are always
						// appended.
						if (result.getCurrentPage() == 1) {
							if (body == null) {
								longPagerFragment.resetAdapter(appInfos, true);
							}
						} else {
							longPagerFragment.resetAdapter(appInfos, false);
						}
						mIsLoading = true;
						mProgressbarLayout.setVisibility(View.GONE);
					} else {
						// A successful response with no list lets the next init call start over
						// from page 1.
						longPagerFragment.mInitialed = false;
					}
				}
			} else if (taskResult.getResultCode() == -2) {
				if (mProgressbarLayout != null) {
					mProgressbarLayout.setVisibility(View.GONE);
				}
				if (mNoAppPrompt != null) {
					mNoAppPrompt.setVisibility(View.VISIBLE);
				}
				List<AppInfo> appInfos = new ArrayList<AppInfo>();
				resetAdapter(appInfos, true);
			} else if (taskResult.getResultCode() == -1) {
				Tools.sendIfOrImgErrorToAgent(getActivity(), "4070", pagerUrl);
				onPageLoadFailed();
			} else if (taskResult.getResultCode() == -3) {
				Tools.sendIfOrImgErrorToAgent(getActivity(), "4070", pagerUrl);
				onPageLoadFailed();
			} else if (taskResult.getResultCode() == -4) {
				Tools.sendIfOrImgErrorToAgent(getActivity(), "4070", pagerUrl);
				onPageLoadFailed();
			}
		}
	};

	/**
	 * Bound to the looper of the thread that constructs the fragment. It receives the cached list
	 * sent with what 0 and hides the progress bar before filling the grid.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			List<AppInfo> result = (List<AppInfo>) msg.obj;
			// 去掉加载进度
			mProgressbarLayout.setVisibility(View.GONE);
			resetAdapter(result, true);
		}
	};

}
