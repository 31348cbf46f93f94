/*
 * Binds AppInfo items to grid tiles inflated from grid_subject_item. Each tile is a
 * LongPageScaleViewPanel whose child views are cached in a ViewHolder. The constructor prepares
 * the image options and takes the shared logo loader from the application. getView delegates to
 * bindView, which reuses or inflates a panel, starts an asynchronous poster load and writes the
 * app name. The panel's plain tag is the package name joined with the current page, so setCurPage
 * should be called before the items of a new page are bound.
 */
package com.lorretec.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MyAppSubejectAdapter extends ArrayAdapter<AppInfo> {

	public ImageLoader mLogoImageLoader;
    
    private DisplayImageOptions options;
	private MyImageLoadingListener myImageLoadingListener;

	private int curPage = 0;

	private String Tag = "NewInstallGridViewAdapter";
	// The inflater to use to get the container and children views
	protected LayoutInflater inflater;
	// The context to use
	protected Context contect;

	public MyAppSubejectAdapter(Context context, ImageLoader logoImageLoader) {
		super(context, 0);
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	contect = context;
    	
    	FadeInBitmapDisplayer fadeInDisplayer = new FadeInBitmapDisplayer(500);
        // Stub and failure images are the same loading drawable, and loaded posters fade in over
        // 500 ms and are cached both in memory and on disc.
        options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.appinfo_loading_big)
				.cacheOnDisc()
				.cacheInMemory().showStubImage(R.drawable.appinfo_loading_big)
				.displayer(fadeInDisplayer).build();
        mLogoImageLoader = AppStoreApplication.getInstance().getLogoImageLoader();
        myImageLoadingListener = new MyImageLoadingListener(context);
	}
	
	/**
	 * Only changes the tag given to panels bound from now on; panels already shown keep their old
	 * tag, and no refresh is triggered.
	 */
	public void setCurPage(int page) {
		curPage = page;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}
	
	protected View bindView(int position, View convertView, ViewGroup parent) {
		LongPageScaleViewPanel mScaleViewPanel;
		ViewHolder holder;
		if (convertView == null) {
			mScaleViewPanel = (LongPageScaleViewPanel) inflater.inflate(R.layout.grid_subject_item, parent, false);
			holder = new  ViewHolder();
			holder.imageView = mScaleViewPanel.getImageView();
			holder.topImageView = mScaleViewPanel.getmTopImg();
			holder.progressBar = mScaleViewPanel.getmProgress();
			holder.installImageView = mScaleViewPanel.getmInstallProgress();
			holder.nameMarqueeTextView = mScaleViewPanel.getNameView();
			// The holder goes under a keyed tag so that the plain tag stays free for the
			// package-and-page string set below.
			mScaleViewPanel.setTag(R.layout.grid_subject_item, holder);
		} else {
			mScaleViewPanel = (LongPageScaleViewPanel) convertView;
			holder = (ViewHolder) convertView.getTag(R.layout.grid_subject_item);
			// A recycled panel may still show indicators from its previous item, so both are
			// hidden here; INVISIBLE keeps their layout space.
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.installImageView.setVisibility(View.INVISIBLE);
			
		}
	
		AppInfo appDetail = getItem(position);
		if (appDetail != null) {

			// The poster is requested only when the item has at least one logo; otherwise the
			// image view is not touched.
			if (appDetail.getAppLogos() != null && appDetail.getAppLogos().size() > 0) {
				mLogoImageLoader.displayImage(appDetail.getSubjectPoster(), holder.imageView,options,
						myImageLoadingListener);
			}
			
			holder.nameMarqueeTextView.bringToFront();
			holder.nameMarqueeTextView.setText(appDetail.getName());

			// This is plain string concatenation, so package "pkg" on page 3 gives the tag "pkg3".
			mScaleViewPanel.setTag(appDetail.getAppFilePackage() + curPage);
		}

		return mScaleViewPanel;
	}

	class ViewHolder {
		ImageView imageView;
		ImageView topImageView;
		ProgressBar progressBar;
		ImageView installImageView;
		TextView nameMarqueeTextView;
	}
	
}
