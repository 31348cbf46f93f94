/*
 * Shows app search results in a grid that is looked up from the host activity, and opens an app's
 * detail page when an item is clicked. onSearch either resets to the empty page for a blank
 * keyword or commits a GetSearchResultTask, which reports back through mTaskResultListener. The
 * listener fills the adapter and toggles the grid, the sorry tip and the loading layout according
 * to the result code. mNeedShowData is shared between onSearch and that callback, so a response
 * that arrives after the keyword was cleared refills the adapter but leaves the grid hidden.
 */
package com.lorretec.appstore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.AppDetailActivity;
import com.lorretec.appstore.activity.BaseTaskFragmentActivity;
import com.lorretec.appstore.activity.SearchActivity;
import com.lorretec.appstore.adapter.SearchGridViewAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.GetSearchResponse;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.task.impl.GetSearchResultTask;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.ToastUtil;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 搜索结果展示界面Fragment
 */
@SuppressLint("NewApi")
public class ListFragment extends Fragment {
	private TwoWayGridView gridView;
	/**
	 * Scrolling pauses and resumes this getInstance() loader, not the mImageLoader that the
	 * adapter is given.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 记录搜索关键字
	private String keyWord = "";
	private SearchGridViewAdapter mTwowayGridViewAdapter;
	private TextView tipSorry;
	private boolean mIsLoading = false;
	private RelativeLayout mLoadingImageLayout;
	private final String TAG = ListFragment.class.getSimpleName();
	private ImageLoader mImageLoader;
	private TextView hintText;
	/**** 获取搜索列表的任务id ****/
	private int TASK_SEARCH_KEY = 70000;
	/**** 获取搜索列表的异步任务 ****/
	private GetSearchResultTask getSearchResultTask;
	/**
	 * 搜索地址
	 */
	private String pagerUrl = "";
	/**
	 * True only while the last onSearch call had a non-empty keyword; the success callback shows
	 * the grid only when it is set.
	 */
	private boolean mNeedShowData;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView runs here because the views come from getActivity().findViewById, and
		// mImageLoader must already have been set by onCreateView.
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	/**
	 * Not an override; it reports every key as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@SuppressWarnings("deprecation")
	private void initView() {
		// These lookups throw a NullPointerException later if the activity layout lacks any of
		// these ids, since none is null-checked.
		gridView = (TwoWayGridView) getActivity().findViewById(
				R.id.twoway_gridview);
		tipSorry = (TextView) getActivity().findViewById(R.id.tips_sorry);
		mTwowayGridViewAdapter = new SearchGridViewAdapter(getActivity(),
				mImageLoader);
		gridView.setAdapter(mTwowayGridViewAdapter);
		int left = getResources().getDimensionPixelOffset(R.dimen.show_device_twogridview_marginleft);
		int top = getResources().getDimensionPixelOffset(R.dimen.search_gridView_padding_top);
		int right = getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_right);
		gridView.setPadding(left, top, right, 0);
		mLoadingImageLayout = (RelativeLayout) getActivity().findViewById(
				R.id.layout_loading_image);
		gridView.setOnItemClickListener(mOnItemClickListener);
		// A state of 0 resumes image loading, 1 and 2 pause it, and any other value leaves the
		// loader unchanged.
		gridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
				// 滚动时暂停图片加载，停止后恢复
				switch (scrollState) {
				case 0:
					imageLoader.resume();
					break;
				case 1:
					imageLoader.pause();
					break;
				case 2:
					imageLoader.pause();
					break;
				default:
					break;
				}
			}
			@Override
			public void onScroll(TwoWayAbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The grid, the tip and the loading image all start hidden until a search result arrives.
		showDefaultPage();
	}
	/**
	 * 点击进入应用商店app详情页，传递应用包名和应用推荐位参数
	 * 
	 * @param appInfo
	 * 
	 */
	private void startDetailActivity(AppInfo appInfo) {
		// The detail page receives the package name plus the fixed source tag "APP_CENTER" under
		// the key "appcollect".
		Intent mIntent = new Intent(getActivity(), AppDetailActivity.class);
		mIntent.putExtra("packageName",
				appInfo.getAppFilePackage());
		mIntent.putExtra("appcollect", "APP_CENTER");
		startActivity(mIntent);
	}
	/**
	 * 搜索
	 * 
	 * @param key
	 */
	public void onSearch(String key) {
		Log.d(TAG, "onSearch key" + key);
		keyWord = key;
		// A null or empty key clears the search state instead of querying, so nothing is committed
		// and the task id is not consumed.
		if (keyWord == null || "".equals(keyWord)) {
			mNeedShowData = false;
			showDefaultPage();
			return;
		} else {
			mNeedShowData = true;
			if (Tools.isNetworkConnected(getActivity())) {
				// The URL passes the search type, 0 and Integer.MAX_VALUE together with the
				// keyword, so one request is built for the whole keyword.
				pagerUrl = Constant.URLUtil.getAppInfoUrlBy(
						Constant.sTYPE_SEARCH, 0, Integer.MAX_VALUE,
						null, keyWord);
				// The same listener is passed in both listener slots, and the current
				// TASK_SEARCH_KEY is the id; with the starting value, the first search uses 70000
				// and the next one 70001.
				getSearchResultTask = new GetSearchResultTask(getActivity(),
						this,
						mTaskResultListener,
						mTaskResultListener, TASK_SEARCH_KEY);
				getSearchResultTask.commit(pagerUrl);
				TASK_SEARCH_KEY++;//每发送一个请求，更换一个新的id
				ILog.d(TAG, "url:" + pagerUrl + ";taskKey:"+ getSearchResultTask);
				mLoadingImageLayout.setVisibility(View.VISIBLE);
			} else {
				// Without a network, the toast shows the no-network text followed by the
				// error-code text and "-6".
				mLoadingImageLayout.setVisibility(View.GONE);
				ToastUtil.setUpToastViews(getActivity(), "", getResources()
						.getString(R.string.no_network_available)
						+ getResources().getString(R.string.error_code) + "-6");
			}
			// While a request is pending, or after a network failure, both the grid and the tip
			// stay hidden.
			gridView.setVisibility(View.GONE);
			tipSorry.setVisibility(View.GONE);
		}
	}
	/**
	 * 搜索结果回调
	 */
	private BaseTaskFragmentActivity.TaskListener<GetSearchResponse> mTaskResultListener = new BaseTaskFragmentActivity.TaskListener<GetSearchResponse>() {
		// Dispatches on the task's result code: 1 fills the grid, -1 and -2 show the sorry tip,
		// and -3, -9 or -5 raise a network toast; any other code changes nothing.
		@SuppressWarnings("unchecked")
		public void onResult(TaskResult result) {
			super.onResult(result);
			int resultCode = result.getResultCode();
			ILog.e(TAG, "resultCode --- " + resultCode);
			if (resultCode == 1) {
				// 获取数据成功
				ILog.e(TAG, "success");
				GetSearchResponse list = (GetSearchResponse) result.getData();
				// The parent is read from the most recently committed task, and the result is
				// dropped if it returns null.
				ListFragment parent = (ListFragment) getSearchResultTask.mParent
						.get();
				if (parent != null) {
					List<AppInfo> appList = list.getResultList();
					if (appList != null) {
						((SearchActivity) (getActivity())).showCounts(appList.size());
						// Page 1 passes true and any other page passes false, but resetAdapter
						// replaces the adapter contents either way.
						if (list.getCurrentPage() == 1) {
							parent.resetAdapter(appList, true);
						} else {
							parent.resetAdapter(appList, false);
						}
						mIsLoading = true;
						mLoadingImageLayout.setVisibility(View.GONE);
						// When the keyword was cleared while the request was in flight, the
						// adapter is still refilled but the grid stays hidden.
						if (mNeedShowData) {
						      gridView.setVisibility(View.VISIBLE);
						      ((SearchActivity) (getActivity())).showCounts(appList.size());
						    }
						tipSorry.setVisibility(View.GONE);
					}
				}
			} else if (result.getResultCode() == -1) {
				// 失败
				ILog.e(TAG, "failed");
				gridView.setVisibility(View.GONE);
				tipSorry.setVisibility(View.VISIBLE);
				mLoadingImageLayout.setVisibility(View.GONE);

			} else if (resultCode == -3
					|| resultCode == -9	|| resultCode == -5) {
				ILog.e(TAG, "error,convert_exception,net_exception");
				gridView.setVisibility(View.GONE);
				tipSorry.setVisibility(View.GONE);
				mLoadingImageLayout.setVisibility(View.GONE);
				// The result code is appended to the toast text; for example, code -5 yields the
				// net_exception text, the error-code label and "-5".
				ToastUtil.setUpToastViews(getActivity(), "", getResources().getString(R.string.net_exception)
						+ getResources().getString(R.string.error_code) + resultCode);
				// The failing URL is reported with the "4070" code through Tools.
				Tools.sendIfOrImgErrorToAgent(getActivity(), "4070", pagerUrl);
			} else if (result.getResultCode() == -2) {
				gridView.setVisibility(View.GONE);
				tipSorry.setVisibility(View.VISIBLE);
				mLoadingImageLayout.setVisibility(View.GONE);
			}
		}
	};
	// 点击条目进入应用详情页
	private TwoWayAdapterView.OnItemClickListener mOnItemClickListener = new TwoWayAdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(TwoWayAdapterView<?> parent, View view,
				int position, long id) {
			// A missing adapter or a null item at the position means the click is ignored.
			AppInfo info = null;
			if (mTwowayGridViewAdapter != null) {
				info = mTwowayGridViewAdapter.getItem(position);
			}
			if (info != null) {
				startDetailActivity(info);
			}
		}
	};
	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fetched before inflation so that initView, which runs later in onActivityCreated, can
		// hand it to the adapter.
		mImageLoader = AppStoreApplication.getInstance().getLogoImageLoader();
		return inflater.inflate(R.layout.fragment_list, container, false);
	}
	private void resetAdapter(List<AppInfo> list, boolean needclear) {
		String lablestr = String.format(getString(R.string.search_result),
				list.size(), 1);
		// Replaces rather than appends: the adapter is cleared, refilled with the new list, then
		// told to redraw.
		mTwowayGridViewAdapter.clear();
		mTwowayGridViewAdapter.addAll(list);
		mTwowayGridViewAdapter.notifyDataSetChanged();
	}
	/**
	 * 显示默认的空页面
	 */
	private void showDefaultPage() {
		// Hides all three views, leaving only whatever else the layout holds.
		gridView.setVisibility(View.GONE);
		tipSorry.setVisibility(View.GONE);
		mLoadingImageLayout.setVisibility(View.GONE);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The result listener is told about the destruction as well, so callbacks are tied to the
		// fragment's lifetime.
		mTaskResultListener.onDestroy();
	}
}
