/*
 * Turns search results into grid tiles from search_grid_scale_item, each showing an app's logo,
 * name, version and download count. A badge marks installed or updatable apps. The host must be an
 * Activity, because the focus handler redraws its window. Recycled tiles have their badge and
 * progress hidden before rebinding, and each bound tile is tagged with its package name and a
 * no-scale marker.
 */
package com.lorretec.appstore.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.utils.MyImageLoadingListener;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchGridViewAdapter extends ArrayAdapter<AppInfo> {

    private static final String TAG = "SearchGridViewAdapter";

    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    private ImageView objectView;
    private ImageLoader imageLoader;
    private MyImageLoadingListener myImageLoadingListener;

    public SearchGridViewAdapter(Activity context, ImageLoader imageLoader) {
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
            mScaleViewPanel = (LongPageScaleViewPanel) mLayoutInflater
                    .inflate(R.layout.search_grid_scale_item, parent, false);

            holder = new ViewHolder();
            holder.imageView = (ImageView) mScaleViewPanel
                    .findViewById(R.id.two_way_image);
            holder.topImageView = (ImageView) mScaleViewPanel
            		.findViewById(R.id.second_top_image);
            holder.progressBar = (ProgressBar) mScaleViewPanel
                    .findViewById(R.id.progress_download);
            holder.nameMarqueeTextView = (TextView) mScaleViewPanel
                    .findViewById(R.id.name);
            holder.versioncodeTextView = (TextView) mScaleViewPanel
                    .findViewById(R.id.version_code);
            holder.downloadcountTextView = (TextView) mScaleViewPanel
                    .findViewById(R.id.download_count);
            // The holder is kept under a keyed tag because the plain tag later holds the package
            // name.
            mScaleViewPanel.setTag(R.layout.search_grid_scale_item, holder);
        } else {
            mScaleViewPanel = (LongPageScaleViewPanel) convertView;
            holder = (ViewHolder) convertView
                    .getTag(R.layout.search_grid_scale_item);

            // These use GONE so that a badge or progress left from the previous item does not
            // carry over; the badge is shown again below only when it applies.
            holder.progressBar.setVisibility(View.GONE);
            holder.topImageView.setVisibility(View.GONE);
        }
        
        // Attached anew on each bind. On focus loss the activity's decor view is invalidated, so
        // the whole window redraws.
        mScaleViewPanel.setmOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                	mContext.getWindow().getDecorView().invalidate();
                } 
            }
        });

        // getItem comes from ArrayAdapter, so the items are whatever was added through its add or
        // addAll methods; null items leave the panel unbound.
        AppInfo appInfo = getItem(position);

        if (appInfo != null) {

            if (appInfo.getAppLogos() != null
                    && appInfo.getAppLogos().size() > 0) {
            	// Loads the first logo with the loader's default display options; items without
            	// logos get the static loading drawable instead.
            	imageLoader.displayImage(appInfo.getAppLogos().get(0),
                        holder.imageView, myImageLoadingListener);
            } else {
                holder.imageView.setImageResource(R.drawable.appinfo_loading_logo);
            }
            holder.nameMarqueeTextView.setText(appInfo.getName());
            holder.versioncodeTextView.setText("版本  " + appInfo.getVersion());

            holder.downloadcountTextView.setText(appInfo.getDownloadCount()
                    + "人下载");
            
            AppStatus appStatus = appInfo.getAppStatus();
			// An install status of 2 shows the installed drawable. The update check below runs
			// afterwards on the same image view, so an app that also has an old version recorded
			// ends up showing the update drawable.
			if (appStatus != null && 2 == Integer.valueOf(appStatus.getInstallStatus())) {
				holder.topImageView.setBackgroundResource(R.drawable.installed);
            	holder.topImageView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(appInfo.getOldVersion())) {
            	// 提示更新 搜索页面
            	holder.topImageView.setBackgroundResource(R.drawable.search_app_update);
            	holder.topImageView.setVisibility(View.VISIBLE);
            }

            // The plain tag carries the package name, and the not_scale key carries the no-scale
            // marker for the panel.
            mScaleViewPanel.setTag(appInfo.getAppFilePackage());
            mScaleViewPanel.setTag(R.id.not_scale, "No_Scale");
        }

        return mScaleViewPanel;
    }

    static class ViewHolder {
        ImageView imageView;
        ImageView topImageView;
        ProgressBar progressBar;
        TextView nameMarqueeTextView;
        TextView versioncodeTextView;
        TextView downloadcountTextView;
    }
}
