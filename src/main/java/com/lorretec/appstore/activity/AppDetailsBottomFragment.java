package com.lorretec.appstore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.RecommendGridViewAdapter;
import com.lorretec.appstore.adapter.ScreenshotGridViewAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.view.twowaygridview.TwoWayAbsListView;
import com.lorretec.appstore.view.twowaygridview.TwoWayAdapterView;
import com.lorretec.appstore.view.twowaygridview.TwoWayGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppDetailsBottomFragment extends Fragment implements TwoWayGridView.onKeyListener {
	private AppInfo mAppInfo;
	private ImageLoader mImageLoader;
	public ScreenshotGridViewAdapter mSSGAdapter;
	private RecommendGridViewAdapter mRMDAdapter;
	public TwoWayGridView mScreenshotGridView;	//截图
	public TwoWayGridView mRecommendGridView;	//推荐
	private LinearLayout mIntroducello;	//介绍
	private TextView curVersionTextView;
	private TextView updateDateTextView;
	private TextView introduceTextView;
	private Context mContext;
	private View mView;
	private ImageView focusRect;

	public ImageView getFocusRect() {
		return focusRect;
	}

	public void setFocusRect(ImageView focusRect) {
		this.focusRect = focusRect;
	}

	List<AppInfo> mAppinfos;
	private List<AppInfo> recommendAppInfos;

	public List<AppInfo> getmAppinfos() {
		return mAppinfos;
	}

	public void setmAppinfos(List<AppInfo> mAppinfos) {
		this.mAppinfos = mAppinfos;
	}

	public AppInfo getmAppInfo() {
		return mAppInfo;
	}

	public void setmAppInfo(AppInfo mAppInfo) {
		this.mAppInfo = mAppInfo;
	}

	/**
	 * The context is expected to be an AppDetailActivity; several methods cast it to that type.
	 */
	public AppDetailsBottomFragment(Context context) {
		this.mContext = context;
	}

	/**
	 * With this constructor mContext stays null, and the methods that read it would fail.
	 */
	public AppDetailsBottomFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// No parent is passed to inflate, so the root layout parameters from the layout file are
		// not applied.
		mView = inflater.inflate(R.layout.appdetails_info_viewpager,null);

		mImageLoader = ((AppStoreApplication)getActivity().getApplication()).getLogoImageLoader();
		initView(mView);

		initAppDetailsInfoView();
		initSreenshotView();
		initRecommendView();

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View mView) {
		this.mScreenshotGridView = (TwoWayGridView) mView.findViewById(R.id.screenshot_gridview);
		this.mRecommendGridView = (TwoWayGridView) mView.findViewById(R.id.recommend_gridview);
		this.mIntroducello = (LinearLayout) mView.findViewById(R.id.llo_introduce);
		this.curVersionTextView = (TextView) mView.findViewById(R.id.tv_appdetails_info_viewpager_curversion);
		this.updateDateTextView = (TextView) mView.findViewById(R.id.tv_appdetails_info_viewpager_update_date);
		this.introduceTextView = (TextView) mView.findViewById(R.id.tv_app_introduce);

		mScreenshotGridView.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(TwoWayAbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				// Scrolling redraws the whole window so the focus frame drawn outside the grid
				// follows the items.
				getActivity().getWindow().getDecorView().invalidate();
			}
		});

		introduceTextView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Action 0 is key down; left and right presses are consumed so the text view keeps
				// focus while the pager does not switch.
				if( event.getAction() == 0 && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)){
					result = true;
				}
				return result;
			}
		});

		setListener();
	}

	/**
	 * Position 0 shows recommendations, 1 screenshots and 2 the introduction; other values do
	 * nothing.
	 */
	public void showView(int position){
		switch (position) {
			case 0:
				if(mRecommendGridView != null){
					mRecommendGridView.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				if(mScreenshotGridView != null){
					mScreenshotGridView.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if(mIntroducello != null){
					mIntroducello.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
	}


	/**
	 * 初始化应用详情信息
	 */
	public void initAppDetailsInfoView() {

		// The info, version and screenshots need mAppInfo to be set before the view is created;
		// without it they stay empty.
		if (null == mAppInfo) {
			ILog.d("AppStore", "initAppDetailsInfoView Error");
			return;
		}
		if(curVersionTextView != null){
			String downloadCountStrFormat = mContext.getResources().getString(R.string.format_version);
			curVersionTextView.setText(String.format(downloadCountStrFormat, String.valueOf(mAppInfo.getVersion())));
		}
		if(updateDateTextView != null){

			try {
				String date = mAppInfo.getPublishTime();
				// hh is the 12-hour field, so "2020-01-05 13:30:00" parses leniently to 13:30 and
				// the output keeps only the date, "2020年01月05日".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				Date d;
				// With no publish time the date view keeps its layout text.
				if(date != null){
					d = sdf.parse(date);
					sdf = new SimpleDateFormat("yyyy年MM月dd日");
					date = sdf.format(d);
					String downloadCountStrFormat = mContext.getResources().getString(R.string.format_update_time);
					updateDateTextView.setText(String.format(downloadCountStrFormat, date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(introduceTextView != null){
			introduceTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
			// an app the store's database knows only from its install has no description
			introduceTextView.setText(mAppInfo.getDescription() == null ? "" : Html.fromHtml(mAppInfo.getDescription()));
		}
	}

	/**
	 * 初始化应用截图
	 */
	public void initSreenshotView() {

		if (null == mAppInfo) {
			ILog.d("AppStore", "initAppDetailsInfoView Error");
			return;
		}

		ArrayList<String> imageUrls = mAppInfo.getAppImages();

		// A null or empty screenshot list leaves the grid without an adapter.
		if (null == imageUrls || 0 == imageUrls.size()) {
			ILog.d("AppStore", "initSreenshotView Error");
			return;
		}
		mSSGAdapter = new ScreenshotGridViewAdapter(mContext,imageUrls,
				mImageLoader);
		if(mScreenshotGridView != null){
			mScreenshotGridView.setAdapter(mSSGAdapter);
			mScreenshotGridView.setKeyUpListener(this);
			mScreenshotGridView.setSelection(0);
		}
	}

	/**
	 * 初始化推荐应用
	 */
	public void initRecommendView() {
		// Without recommendations the pager adapter is not refreshed either.
		if (null == mAppinfos || 0 == mAppinfos.size()) {
			ILog.d("AppStore", "refreshRecommendGridVeiw Error");
			return;
		}
		mRMDAdapter = new RecommendGridViewAdapter(mContext,mAppinfos,mImageLoader);
		if(mRecommendGridView != null){
			mRecommendGridView.setAdapter(mRMDAdapter);
			mRecommendGridView.setSelection(0);
			mRecommendGridView.setKeyUpListener(this);
		}
		//刷新推荐的数据
		((AppDetailActivity)mContext).mBottomViewPager.getAdapter().notifyDataSetChanged();
	}


	/**
	 * 当前有焦点的item按键上事件回调处理
	 * return true: 说明处理了事件,不需要系统自己处理
	 * return false: 说明没有处理了事件,需要系统自己处理
	 */

	@Override
	public boolean onKeyUp(View v) {

		boolean result = false;

		((AppDetailActivity)mContext).setFocus4TagView();

		switch (v.getId()) {

			case R.id.recommend_gridview:
				ILog.d("AppStore", "upMethod is recommend_gridview return true");
				((AppDetailActivity)mContext).updateSelectedItemMetadata(mScreenshotGridView);
				result = true;
				break;

			case R.id.screenshot_gridview:
				ILog.d("AppStore", "upMethod is screenshot_gridview return true");
				result = true;
				break;

			default:
				break;
		}

		return result;
	}

	/**
	 * 当前有焦点的item按键下事件回调处理
	 * return true: 说明处理了事件,不需要系统自己处理
	 * return false: 说明没有处理了事件,需要系统自己处理
	 */
	@Override
	public boolean onKeyDown(View v) {
		ILog.d("AppStore", "onKeyDown");
		boolean result = false;

		switch (v.getId()) {

			case R.id.recommend_gridview:
				ILog.d("AppStore", "onKeyDown updateSelectedItemMetadata(recommend_gridview) return true");
				result = true;
				break;

			case R.id.screenshot_gridview:
				ILog.d("AppStore", "onKeyDown updateSelectedItemMetadata(screenshot_gridview) return false");
				((AppDetailActivity)mContext).updateSelectedItemMetadata(mRecommendGridView);
				result = false;
				break;

			default:
				break;
		}

		return result;
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		if (null != mScreenshotGridView) {
			mScreenshotGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(TwoWayAdapterView<?> parent, View view,
				                        int position, long id) {
					// A click before the adapter exists is ignored.
					if (null == mSSGAdapter || null == mScreenshotGridView)
						return;
					Intent intent = new Intent();
					intent.putStringArrayListExtra("imageviews", mSSGAdapter.getScreetshotUrls());
					intent.putExtra("position", position);
					intent.setClass(mContext, ImageDetailActivity.class);
					((Activity)mContext).overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
					startActivity(intent);
				}
			});
		}

		if (null != mRecommendGridView) {

			mRecommendGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(TwoWayAdapterView<?> parent, View view,
				                        int position, long id) {
					if (null != mRMDAdapter) {
						AppInfo appInfo = mRMDAdapter.getItem(position);
						startDetailActivity(appInfo);
					}
				}
			});
		}
	}

	/**
	 * 启动应用详情页面
	 *
	 * @param appInfo
	 */
	public void startDetailActivity(AppInfo appInfo) {

		if (null == appInfo)
			return;
		Intent intent = new Intent(getActivity(), AppDetailActivity.class);
		intent.putExtra("appinfo", appInfo);
		intent.putExtra("packageName",appInfo.getAppFilePackage());
		intent.putExtra("appcollect", "APP_TYPE");
		// CLEAR_TASK is set without NEW_TASK; the platform applies it only together with NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		ILog.d("AppStore", "startDetailActivity SUCCESS");
	}
}
