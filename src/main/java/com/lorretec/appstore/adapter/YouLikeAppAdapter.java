/*
 * Shows a grid of recommended apps from a caller-supplied AppInfo list, with a logo and name in
 * each cell. The adapter holds a reference to that list, so the caller's later changes show up on
 * the next count or bind. getView hands off to the protected bindView, which subclasses can
 * override. Logos load through the application's shared logo ImageLoader with fixed display
 * options.
 */
package com.lorretec.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.utils.MyImageLoadingListener;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class YouLikeAppAdapter extends BaseAdapter
{

	private int curPage = 0;
	private List<AppInfo> appinfolist;
	private String Tag = "NewInstallGridViewAdapter";
	/**
	 * Shows the loading image while a logo loads and again if loading fails, and caches results
	 * both in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.appinfo_loading_image).cacheOnDisc().cacheInMemory()
			.showStubImage(R.drawable.appinfo_loading_image).build();

	/**
	 * Taken from the application singleton when the adapter is created, so the AppStoreApplication
	 * instance must already exist.
	 */
	protected ImageLoader imageLoader = AppStoreApplication.getInstance().getLogoImageLoader();
	protected LayoutInflater inflater;
	protected Context contect;
	private MyImageLoadingListener myImageLoadingListener;

	public YouLikeAppAdapter(Context context, List<AppInfo> appinfos)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contect = context;
		appinfolist = appinfos;
		myImageLoadingListener = new MyImageLoadingListener(context);
	}

	public void setCurPage(int i)
	{
		curPage = i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return bindView(position, convertView, parent);
	}

	/**
	 * Reuses a LongPageScaleViewPanel inflated from gridview_youlike_item. Its holder is stored
	 * under that layout id as a keyed tag, so a reused cell skips the child lookups.
	 */
	protected View bindView(int position, View convertView, ViewGroup parent)
	{
		LongPageScaleViewPanel mScaleViewPanel = null;

		ViewHolder holder = null;
		if (convertView == null)
		{
			mScaleViewPanel = (LongPageScaleViewPanel) inflater.inflate(R.layout.gridview_youlike_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = mScaleViewPanel.getImageView();
			holder.topImageView = mScaleViewPanel.getmTopImg();
			holder.progressBar = mScaleViewPanel.getmProgress();
			holder.installProgressBar = mScaleViewPanel.getmInstallProgress();
			holder.nameMarqueeTextView = mScaleViewPanel.getNameView();
			mScaleViewPanel.setTag(R.layout.gridview_youlike_item, holder);
		} else
		{
			// A reused cell hides both progress indicators left over from the previous item before
			// the new item is bound.
			mScaleViewPanel = (LongPageScaleViewPanel) convertView;
			holder = (ViewHolder) convertView.getTag(R.layout.gridview_youlike_item);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.installProgressBar.setVisibility(View.INVISIBLE);
		}
		// position must be below the list size. A null entry leaves the cell's previous image and
		// name in place.
		AppInfo appInfo = appinfolist.get(position);
		if (appInfo != null)
		{
			if (appInfo.getAppLogos() != null && appInfo.getAppLogos().size() > 0)
			{
				imageLoader.displayImage(appInfo.getAppLogos().get(0), holder.imageView, options, myImageLoadingListener);

			} else
			{
				// With no logo URL, the loading image is set directly without going through the
				// loader or its options.
				holder.imageView.setImageDrawable(contect.getResources().getDrawable(R.drawable.appinfo_loading_image));
			}
			holder.nameMarqueeTextView.setText(appInfo.getName());
		}
		return mScaleViewPanel;
	}

	class ViewHolder
	{
		ImageView imageView = null;
		ImageView topImageView = null;
		ProgressBar progressBar = null;
		ImageView installProgressBar = null;
		TextView nameMarqueeTextView;
	}

	/**
	 * The count is read straight from the list, so the list passed to the constructor must not be
	 * null.
	 */
	public int getCount()
	{

		return appinfolist.size();
	}

	/**
	 * Unlike getItemId, this returns the actual AppInfo at the position.
	 */
	public Object getItem(int position)
	{
		int index = position;
		return appinfolist.get(index);
	}

	public long getItemId(int position)
	{
		return 0;
	}
}
