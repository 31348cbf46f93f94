/*
 * Backs a grid with the list of AppInfo passed to the constructor, binding each cell's first logo,
 * its name and a corner badge for installed or updatable apps. Cells are LongPageScaleViewPanel
 * views recycled through a ViewHolder kept under the layout id as tag key. The list reference is
 * stored as given and read on every call, so its size and contents at call time decide what is
 * shown.
 */
package com.lorretec.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.utils.MyImageLoadingListener;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends BaseAdapter{

	private List<AppInfo> appInfos;
	private Context context ;
	protected LayoutInflater inflater;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private MyImageLoadingListener myImageLoadingListener;
	public ImageAdapter(List<AppInfo> appInfos, Context context,ImageLoader imageLoader,DisplayImageOptions options ) {
		this.appInfos = appInfos;
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myImageLoadingListener = new MyImageLoadingListener(context);
		
	}
	
	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LongPageScaleViewPanel mScaleViewPanel;
		ViewHolder holder; 
		if(convertView == null){
			mScaleViewPanel = (LongPageScaleViewPanel) inflater
					.inflate(R.layout.grid_scale_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView)mScaleViewPanel.findViewById(R.id.two_way_image);
			holder.topImageView = (ImageView)mScaleViewPanel.findViewById(R.id.second_top_image);
			holder.progressBar = (ProgressBar) mScaleViewPanel
					.findViewById(R.id.progress_download);
			holder.nameMarqueeTextView = (TextView) mScaleViewPanel.findViewById(R.id.name);
			mScaleViewPanel.setTag(R.layout.grid_scale_item, holder);
		}else{
			mScaleViewPanel = (LongPageScaleViewPanel) convertView;
			holder = (ViewHolder) convertView.getTag(R.layout.grid_scale_item);
			// The badge is hidden on recycle because it is shown below only for installed or
			// updatable apps.
			holder.topImageView.setVisibility(View.INVISIBLE);
		}
		
		AppInfo appDetail = appInfos.get(position);
		
		// Expects every item to have at least one logo URL; only the first is used.
		imageLoader.displayImage(appDetail.getAppLogos().get(0),
				holder.imageView, myImageLoadingListener);
		holder.nameMarqueeTextView.setText(appDetail.getName());
		AppStatus appStatus = appDetail.getAppStatus();
		// An install status string equal to 2 shows the installed badge; the string must parse as
		// an integer.
		if (appStatus != null&&(2) == Integer.valueOf(appStatus.getInstallStatus())) {
			holder.topImageView.setBackgroundResource(R.drawable.installed);
			holder.topImageView.setVisibility(View.VISIBLE);
		}
		// A non-empty old version sets the update badge afterwards, so it replaces the installed
		// badge when both apply.
		if (!TextUtils.isEmpty(appDetail.getOldVersion())){
			holder.topImageView.setBackgroundResource(R.drawable.app_update);
			holder.topImageView.setVisibility(View.VISIBLE);
		}//标志已安装、需更新
		// The package name as the unkeyed tag identifies the app shown in this cell.
		mScaleViewPanel.setTag(appDetail.getAppFilePackage());
		
		
		return mScaleViewPanel;
	}

	class ViewHolder{
		ImageView imageView,topImageView;
		ProgressBar progressBar;
		TextView nameMarqueeTextView; 
	}
	
	
}
