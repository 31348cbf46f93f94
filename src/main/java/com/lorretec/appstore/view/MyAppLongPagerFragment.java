/*
 * Lists the apps recorded by MyAppInfoService in one grid and reports the selected app to the host
 * MyAppOrGameActivity. init starts a single load. loadAppInfo queries the service on a pool thread
 * and sends the combined list to MyHandler, which stores it in appInfos and calls resetAdapter on
 * the handler's thread. resetAdapter refills the adapter, restores the previous selection and
 * passes that app to the activity. The item-selected listener reads the same appInfos list, and
 * both cast the host to MyAppOrGameActivity.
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
import android.widget.ImageView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.AppDetailActivity;
import com.lorretec.appstore.activity.MyAppOrGameActivity;
import com.lorretec.appstore.adapter.MyAppGridViewAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyAppLongPagerFragment extends Fragment {

	private static final String TAG = "MyLongPagerFragment";

	private static final String SUPORT_MMK_ACTION = "com.galtedex.app.action.broadcast";

	/**
	 * Message what that MyHandler uses for a finished app list.
	 */
	public static final int APP_LIST_MSG = 2;

	private View mRoot;

	private LongPageGridView mTwoWayGridView;

	private MyAppGridViewAdapter mTwowayGridViewAdapter;

	/**
	 * Public guard for init: once it is true, init returns without loading, although loadAppInfo
	 * can still be called directly.
	 */
	public boolean mInitialed = false;

	private boolean mIsDone;

	private int mCurPage = 0;

	private AppStoreApplication application;

	private ImageLoader mImageLoader;

	private String mPageName = "MyAppOrGameActivity";

	private MyAppLongPagerFragment mLPFragment;

	private MyHandler mHandler = null;

	/**
	 * Index of the last selected item; resetAdapter restores it after each reload.
	 */
	private int mCurPosition = 0;

	/**
	 * Latest list delivered by the handler, shared by resetAdapter and the selection listener.
	 */
	private List<AppInfo> appInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.my_app_layout_longpager, container,
				false);
		application = AppStoreApplication.getInstance();
		mImageLoader = application.getLogoImageLoader();
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getActivity());
		// The handler is created here and holds only a weak reference to this fragment.
		mHandler = new MyHandler(this);
		mLPFragment = this;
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
	}

	/**
	 * load the app list once, after the view has been created;
	 * 
	 * @param curPage
	 *            curPage for display
	 * @param threadAppInfoService
	 */
	public void init(final int curPage, final MyAppInfoService threadAppInfoService) {
		// Loads once only, and only after onCreateView has set mRoot; curPage is kept and later
		// passed to the adapter.
		if (!mInitialed && mRoot != null) {
			mInitialed = true;
			mCurPage = curPage;
			loadAppInfo(mCurPage, threadAppInfoService);
		}
	}

	/**
	 * set metadata for the adapter;
	 * @param curPage
	 *            curPage for display
	 * @param threadAppInfoService
	 */
	public void loadAppInfo(final int curPage, final MyAppInfoService threadAppInfoService) {
		if (mHandler == null) {
			mHandler = new MyHandler(mLPFragment);
		}
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// Entries are queried for APP_TYPE, GAME_TYPE and a null type and concatenated in
				// that order, so apps come first, then games, then untyped entries.
				String appType_app = "APP_TYPE";
				String appType_game = "GAME_TYPE";
				List<AppInfo> appInfos_app = threadAppInfoService.getMyInstalledAppInfos(appType_app);
				List<AppInfo> appInfos_game = threadAppInfoService.getMyInstalledAppInfos(appType_game);
				List<AppInfo> appInfos_null = threadAppInfoService.getMyInstalledAppInfos(null);
				// The list is built on a pool thread and handed to the main thread with
				// APP_LIST_MSG.
				List<AppInfo> list = new ArrayList<AppInfo>();
				list.addAll(appInfos_app);
				list.addAll(appInfos_game);
				list.addAll(appInfos_null);
				if (mHandler == null) {
					mHandler = new MyHandler(mLPFragment);
				}
				mHandler.obtainMessage(APP_LIST_MSG, list).sendToTarget();
			}
		});
	}

	/**
	 * init the twoWayGridView;
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		mTwoWayGridView = (LongPageGridView) mRoot
				.findViewById(R.id.twoway_gridview);
		mTwowayGridViewAdapter = new MyAppGridViewAdapter(getActivity(),
				mImageLoader);
		mTwoWayGridView.setAdapter(mTwowayGridViewAdapter);
		mTwoWayGridView.setGravity(Gravity.CENTER_HORIZONTAL);

		// Uses the shared twoWaygridView padding dimensions, with bottom padding 0.
		int left = getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_left);
		int top = getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_top);
		int right = getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_right);

		mTwoWayGridView.setPadding(left, top, right, 0);
		mTwoWayGridView
				.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(TwoWayAdapterView<?> parent,
							View view, int position, long id) {
						AppInfo appInfo = mTwowayGridViewAdapter != null ? mTwowayGridViewAdapter
								.getItem(position) : null;
						if (appInfo != null) {
							startDetailActivity(appInfo);
						}
					}

				});
		mTwoWayGridView
				.setOnItemSelectedListener(new TwoWayAdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(TwoWayAdapterView<?> parent,
							View view, int position, long id) {
						ILog.d(TAG, "onItemSelected position:" + position);
						mCurPosition = position;
						MyAppOrGameActivity mAppOrGameActivity = (MyAppOrGameActivity) getActivity();
						// The position is checked against the bounds of appInfos, so a selection
						// outside the list leaves the activity's current app unchanged.
						if (appInfos != null && position >= 0 && position < appInfos.size()) {
							AppInfo appInfo = appInfos.get(position);
							mAppOrGameActivity.setAppInfo(appInfo);
						}
					}

					@Override
					public void onNothingSelected(TwoWayAdapterView<?> parent) {
						MyAppOrGameActivity mAppOrGameActivity = (MyAppOrGameActivity) getActivity();
						// Clears the app shown by the activity when the grid has no selection.
						mAppOrGameActivity.setAppInfo(null);
					}
				});
		mTwoWayGridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(TwoWayAbsListView view,
					int scrollState) {
				// Image loading pauses while the grid moves and resumes when it is idle.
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

			}
		});
	}

	/**
	 * start the detail activity;
	 * 
	 * @param appInfo
	 */
	public void startDetailActivity(AppInfo appInfo) {
		// Opens details for the package, tagged MY_APP. Unlike the store grid, there is no loading
		// guard here.
		Intent mIntent = new Intent(getActivity(), AppDetailActivity.class);
		mIntent.putExtra("packageName", appInfo.getAppFilePackage());
		mIntent.putExtra("appcollect", "MY_APP");
		startActivity(mIntent);
	}

	/**
	 * reset adapter;
	 */
	public void resetAdapter() {
		// A null list, as before the first message, leaves the grid untouched. An empty list hides
		// the grid but keeps its space.
		if (appInfos != null) {
			mTwowayGridViewAdapter.clear();
			mTwowayGridViewAdapter.setCurPage(mCurPage);
			mTwowayGridViewAdapter.addAll(appInfos);
			mTwowayGridViewAdapter.notifyDataSetChanged();
			if (appInfos.size() == 0) {
				mTwoWayGridView.setVisibility(View.INVISIBLE);
			} else {
				mTwoWayGridView.setVisibility(View.VISIBLE);
				MyAppOrGameActivity mAppOrGameActivity = (MyAppOrGameActivity) getActivity();
				// Keeps the saved index inside the new list; for example, index 7 with five apps
				// becomes 4.
				mCurPosition = mCurPosition >= appInfos.size() ? (appInfos.size() - 1)
						: mCurPosition;
				if (mCurPosition != -1) {
					AppInfo appInfo = appInfos.get(mCurPosition);
					if (mAppOrGameActivity != null) {
						mAppOrGameActivity.setAppInfo(appInfo);
					}
					// The item is selected and the focus_rect image is handed to the adapter only
					// when a position has been chosen.
					mTwoWayGridView.setSelection(mCurPosition) ;
					((MyAppGridViewAdapter) (mTwoWayGridView.getAdapter()))
							.setObjectView((ImageView) mRoot
									.findViewById(R.id.focus_rect));
				}
			}
		}
	}
	
	/**
	 * init selection Index;
	 */
	public void initSelection() {
		// Acts once only: later calls do nothing.
		if (!mIsDone) {
			mIsDone = true;
			mTwoWayGridView.setSelection(0);
		}
	}

	@SuppressWarnings("unused")
	private void runApp(AppInfo appInfo) {
		// Sends the broadcast before launching. The app is launched only if the package manager
		// returns a launch intent for the package.
		String packageName = appInfo.getAppFilePackage();
		if (packageName != null) {
			// 发送广播
			sendBroadcast(appInfo);
			// 运行应用
			Intent mIntent = getActivity().getPackageManager()
					.getLaunchIntentForPackage(packageName);
			if (mIntent != null) {
				startActivity(mIntent);
			}
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param appInfo
	 */
	private void sendBroadcast(AppInfo appInfo) {
		// Only open modes 1, 3, 5 and 7 send the broadcast, which carries mode "touch" along with
		// the package and name. Other modes send nothing.
		int optMode = appInfo.getOpenMode();
		ILog.d(TAG, "sendBroadcast:optMode=" + optMode);
		if (optMode == 1 || optMode == 3 || optMode == 5 || optMode == 7) {
			Intent intent = new Intent();
			intent.setAction(SUPORT_MMK_ACTION);
			intent.putExtra("mode", "touch");
			intent.putExtra("package", appInfo.getAppFilePackage());
			intent.putExtra("name", appInfo.getName());
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Static and holding a weak reference, so a queued message does not keep the fragment alive.
	 * If the fragment has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<MyAppLongPagerFragment> mFragment;

		public MyHandler(MyAppLongPagerFragment fragment) {
			mFragment = new WeakReference<MyAppLongPagerFragment>(fragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mFragment.get() == null) {
				return;
			} else {
				MyAppLongPagerFragment longPagerFragment = mFragment.get();
				switch (msg.what) {
				case APP_LIST_MSG:
					// Replacing appInfos before resetAdapter keeps the grid and the selection
					// listener working on the same list.
					longPagerFragment.appInfos = (List<AppInfo>) msg.obj;
					longPagerFragment.resetAdapter();// 根据页数显示图标
					break;
				}
			}
		}
	}

}
