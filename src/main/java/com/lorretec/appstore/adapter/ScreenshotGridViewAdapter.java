/*
 * Grid adapter that inflates or reuses a ScaleViewPanel cell, sets its focus listener, and asks
 * the shared ImageLoader to fill it from the screenshot URL at that position.
 */
package com.lorretec.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorretec.appstore.R;
import com.lorretec.appstore.view.twowaygridview.ScaleViewPanel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Screenshot grid of the detail page: one ssg_item_view cell per screenshot URL. The context
 * must be an Activity, whose window is redrawn when a cell loses focus.
 */
public class ScreenshotGridViewAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<String> mScreenshotUrls = null;
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions mOptions = null;

	public ScreenshotGridViewAdapter(Context context, ArrayList<String> screenshotUrls, ImageLoader imageLoader) {
		mContext = context;
		mScreenshotUrls = screenshotUrls;
		mImageLoader = imageLoader;
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 1280x720 screenshot takes 1,843,200
		// bytes rather than 3,686,400; the stub image shows until the real image arrives.
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.appinfo_loading_logo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	/**
	 * Returns the live list, not a copy; after changing it, call notifyDataSetChanged so the grid
	 * redraws.
	 */
	public ArrayList<String> getScreetshotUrls() {
		return mScreenshotUrls;
	}

	@Override
	public int getCount() {
		// A null list gives 0 cells, so getItem is never reached for it.
		return (mScreenshotUrls != null) ? mScreenshotUrls.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return mScreenshotUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout's root must be a ScaleViewPanel, or the cast below fails.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ssg_item_view, parent, false);
		}
		ScaleViewPanel svp = (ScaleViewPanel) convertView;
		// The focus frame is drawn outside the cell, so the window is redrawn when it goes.
		svp.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A new listener is set on every bind, replacing the old one on a reused cell.
				if (!hasFocus) {
					((Activity) mContext).getWindow().getDecorView().invalidate();
				}
			}
		});
		// This runs on every bind; because memory and disk caching are on, a rebound cell is
		// served from the cache rather than downloaded again.
		mImageLoader.displayImage(getItem(position), svp.getImageView(), mOptions);
		return convertView;
	}
}
