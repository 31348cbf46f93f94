/*
 * Fills a grid of installed apps that have an update, one AppInfo per cell. getView inflates or
 * recycles a LongPageScaleViewPanel and caches its child views in a ViewHolder stored under the
 * layout id as tag key. It marks the last cell of every three for reflection, then binds the logo
 * or installed icon, the name, the current and new version, an update badge and any paused
 * download progress. Each call rebuilds the cell from its item, so recycled views first have their
 * progress bar, badge and icon hidden.
 */
package com.lorretec.appstore.adapter;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.AppUpdateManagerActivity;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.utils.CommonUtil;
import com.lorretec.appstore.utils.MyImageLoadingListener;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppUpdateAdapter extends ArrayAdapter<AppInfo> {
	private static final String TAG = "SubjectAdapter";

	private LayoutInflater mLayoutInflater;
	private ImageLoader imageLoader;
	private AppUpdateManagerActivity mContext;
	private MyImageLoadingListener myImageLoadingListener;
	private AppInfo mAppInfo = null;

	private String mRequestUrl;

	public AppUpdateAdapter(AppUpdateManagerActivity context,
			ImageLoader imageLoader) {
		super(context, 0);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		myImageLoadingListener = new MyImageLoadingListener(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LongPageScaleViewPanel mScaleViewPanel;
		ViewHolder holder;
		if (convertView == null) {
			mScaleViewPanel = (LongPageScaleViewPanel) mLayoutInflater.inflate(
					R.layout.app_update_grid_scale_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) mScaleViewPanel
					.findViewById(R.id.two_way_image);
			holder.topImageView = (ImageView) mScaleViewPanel
					.findViewById(R.id.second_top_image);
			holder.iconView = (ImageView) mScaleViewPanel
					.findViewById(R.id.icon_image);
			holder.progressBar = (ProgressBar) mScaleViewPanel
					.findViewById(R.id.progress_download);
			holder.nameMarqueeTextView = (TextView) mScaleViewPanel
					.findViewById(R.id.name);
			holder.currentversionTextView = (TextView) mScaleViewPanel
					.findViewById(R.id.current_version);
			holder.updateversionTextView = (TextView) mScaleViewPanel
					.findViewById(R.id.update_version);
			mScaleViewPanel.setTag(R.layout.app_update_grid_scale_item, holder);
		} else {
			mScaleViewPanel = (LongPageScaleViewPanel) convertView;
			holder = (ViewHolder) convertView
					.getTag(R.layout.app_update_grid_scale_item);
			holder.progressBar.setVisibility(View.INVISIBLE); // reset state of
																// the recycled
																// view
			holder.topImageView.setVisibility(View.INVISIBLE);
			holder.iconView.setVisibility(View.INVISIBLE);
		}
		// Positions 2, 5, 8 and so on, the last of each run of three, get "reflection". For
		// example, position 5 gives (5+1)%3 == 0, while position 4 gives 5%3 == 2 and so gets
		// "no_need_reflection".
		if (position >= 2 && ((position + 1) % 3) == 0) {
			mScaleViewPanel.setTag(R.id.tag_first_need_reflection, "reflection");
		} else {
			mScaleViewPanel.setTag(R.id.tag_first_need_reflection,
					"no_need_reflection");
		}
		AppInfo appDetail = getItem(position);
		if (appDetail != null) {
			// With a logo URL, the first one is loaded into the main image through the image
			// loader. Otherwise the installed package's icon goes into the separate icon view,
			// which was hidden on recycle and so is made visible again.
			if (appDetail.getAppLogos() != null
					&& appDetail.getAppLogos().size() > 0) {
				imageLoader.displayImage(appDetail.getAppLogos().get(0),
						holder.imageView, myImageLoadingListener);
			} else {
				Drawable icon = Tools.getInstallAPKIcon(mContext,
						appDetail.getAppFilePackage());
				holder.iconView.setImageDrawable(icon);
				holder.iconView.setVisibility(View.VISIBLE);
			}
			holder.nameMarqueeTextView.setText(appDetail.getName());
			// Each version line is the localized label followed directly by the raw version
			// string, with no separator added here.
			holder.currentversionTextView.setText(mContext.getResources()
					.getString(R.string.current_version)
					+ appDetail.getVersion());
			holder.updateversionTextView.setText(mContext.getResources()
					.getString(R.string.update_version)
					+ appDetail.getUpdateVersion());
			holder.topImageView
					.setBackgroundResource(R.drawable.search_app_update);
			holder.topImageView.setVisibility(View.VISIBLE);
			// The package name becomes the view's unkeyed tag, identifying which app this cell
			// shows.
			mScaleViewPanel.setTag(appDetail.getAppFilePackage());

			// A positive value is shown as a percentage of a paused download. For example, 40 puts
			// the bar at 40 of 100, copies 40 into the item and hides the text block. A value of 0
			// or less leaves the bar hidden from the recycle reset and shows the text.
			int progress = CommonUtil.getAppPause(mContext,
					appDetail.getAppFilePackage());
			Log.i(TAG, appDetail.getAppFilePackage() + "==>>progress==" + progress);
			if (progress > 0) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setMax(100);
				holder.progressBar.setProgress(progress);
				appDetail.setProgress(progress);
				mScaleViewPanel.setTextLayout(View.GONE); // 隐藏下边文字布局
			} else {
				mScaleViewPanel.setTextLayout(View.VISIBLE);
			}
		}
		return mScaleViewPanel;

	}

	/**
	 * Caches the cell's child views so findViewById runs only when a cell is first inflated.
	 */
	static class ViewHolder {
		ImageView imageView, iconView, topImageView;
		ProgressBar progressBar;
		TextView nameMarqueeTextView, currentversionTextView,
				updateversionTextView;
	}
}
