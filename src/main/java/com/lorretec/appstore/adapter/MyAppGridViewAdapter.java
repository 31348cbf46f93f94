/*
 * Fills a grid of the user's apps, one AppInfo per LongPageScaleViewPanel cell, showing the name,
 * a formatted version line, and the first logo or else the installed package icon. getView defers
 * to bindView, which inflates or recycles the cell and caches its child views in a ViewHolder
 * under the layout id as tag key. On recycle it resets the badge and text block, and it marks the
 * last cell of every three for reflection. The version format string is read from resources once
 * in the constructor and reused for every cell.
 */
package com.lorretec.appstore.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.utils.MyImageLoadingListener;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyAppGridViewAdapter extends ArrayAdapter<AppInfo> {
	private static final String TAG = "MyAppGridViewAdapter";
	private ImageView objectView;
	private int curPage = 0;
	protected LayoutInflater inflater;
	protected ImageLoader imageLoader;
	protected Context context;
	private MyImageLoadingListener myImageLoadingListener;
	/**
	 * Format string with a placeholder for the version, filled by String.format in bindView.
	 */
	private String appVersionStrFormat ;
	public MyAppGridViewAdapter(Context context, ImageLoader imageLoader) {
		super(context, 0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;
		this.context = context;
		appVersionStrFormat = context.getResources().getString(R.string.format_app_version);
		myImageLoadingListener = new MyImageLoadingListener(context);
	}


	public ImageView getObjectView() {
		return objectView;
	}

	public void setObjectView(ImageView objectView) {
		this.objectView = objectView;
	}



	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	protected View bindView(final int position, View convertView,
			ViewGroup parent) {
		LongPageScaleViewPanel mScaleViewPanel;
		ViewHolder holder;
		if (convertView == null) {
			mScaleViewPanel = (LongPageScaleViewPanel) inflater.inflate(
					R.layout.my_app_grid_scale_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) mScaleViewPanel
					.findViewById(R.id.rounded_image);
			holder.iconView = (ImageView) mScaleViewPanel
					.findViewById(R.id.icon_image);
			// The top badge comes from the panel's own getter rather than a lookup by id.
			holder.topImageView = mScaleViewPanel.getmTopImg();
			holder.nameMarqueeTextView = (TextView) mScaleViewPanel
					.findViewById(R.id.name);
			holder.appSizeTextView = (TextView) mScaleViewPanel
					.findViewById(R.id.app_size);
			mScaleViewPanel.setTag(R.layout.my_app_grid_scale_item, holder);
		} else {
			mScaleViewPanel = (LongPageScaleViewPanel) convertView;
			holder = (ViewHolder) convertView
					.getTag(R.layout.my_app_grid_scale_item);
			// Recycled cells get the badge hidden and the text block shown again, since a previous
			// item may have changed them.
			holder.topImageView.setVisibility(View.INVISIBLE);
			mScaleViewPanel.setTextLayout(ViewGroup.VISIBLE);
		}
		// Positions 2, 5, 8 and so on get "reflection". For example, position 8 gives 9%3 == 0,
		// while position 7 gives 8%3 == 2.
		if (position >= 2 && ((position + 1) % 3) == 0) {
			mScaleViewPanel.setTag(R.id.tag_first_need_reflection, "reflection");
		} else {
			mScaleViewPanel.setTag(R.id.tag_first_need_reflection,
					"no_need_reflection");
		}
		
		AppInfo appInfo = getItem(position);
		if (appInfo != null) {
			// With a logo URL, the first one is loaded and the separate icon view hidden.
			// Otherwise the installed package's icon goes into the main image view instead.
			if (appInfo.getAppLogos() != null && appInfo.getAppLogos().size() > 0) {
				imageLoader.displayImage(appInfo.getAppLogos().get(0), holder.imageView,myImageLoadingListener);
				holder.iconView.setVisibility(View.GONE);
			} else {
				Drawable icon = Tools.getInstallAPKIcon(context, appInfo.getAppFilePackage());
				holder.imageView.setImageDrawable(icon);
			}
			holder.nameMarqueeTextView.setText(appInfo.getName());
			// The resource format receives the version string as its single argument.
			holder.appSizeTextView.setText(String.format(appVersionStrFormat, appInfo.getVersion()));
			mScaleViewPanel.setTag(appInfo.getAppFilePackage());
		}
		return mScaleViewPanel;
	}

	class ViewHolder {
		ImageView imageView, iconView, topImageView;
		TextView nameMarqueeTextView, appSizeTextView;
	}

}
