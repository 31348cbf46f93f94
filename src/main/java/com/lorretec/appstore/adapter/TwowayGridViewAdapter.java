/*
 * Fills grid cells from an ArrayAdapter of AppInfo items, each cell showing a logo, name, download
 * count and app type. getView reuses LongPageScaleViewPanel cells and tags every third position
 * for a reflection. It then picks the top badge by running checks in order: install status, an old
 * version, and, for GAME_TYPE only, the installed and uninstalled package sets held by the hosting
 * GameCenterActivity. Each later check overrides the earlier ones. Finally a paused download
 * progress from CommonUtil.getAppPause replaces the text area with a round progress bar.
 */
package com.lorretec.appstore.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.GameCenterActivity;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.utils.CommonUtil;
import com.lorretec.appstore.utils.MyImageLoadingListener;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.lorretec.appstore.view.MyProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Set;

public class TwowayGridViewAdapter extends ArrayAdapter<AppInfo> {
    private static final String TAG = "TwowayGridViewAdapter";
    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    private ImageLoader imageLoader;
    private String mAppType;
    private MyImageLoadingListener myImageLoadingListener;

    public TwowayGridViewAdapter(Activity context, ImageLoader imageloader, String appType) {
        // The resource id is 0 because getView inflates its own layout; items come in through the
        // ArrayAdapter add methods.
        super(context, 0);
        mContext = context;
        mAppType = appType;
        mLayoutInflater = LayoutInflater.from(context);
        this.imageLoader = imageloader;
        myImageLoadingListener = new MyImageLoadingListener(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LongPageScaleViewPanel mScaleViewPanel;
        if (convertView == null) {
            mScaleViewPanel = (LongPageScaleViewPanel) mLayoutInflater
                    .inflate(R.layout.grid_scale_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.appType = (TextView)mScaleViewPanel.findViewById(R.id.tv_type_app_or_game_center);
            viewHolder.imageView = mScaleViewPanel.getImageView();
            // Lets code that holds only the image view reach its enclosing cell through getTag().
            viewHolder.imageView.setTag(mScaleViewPanel);
            viewHolder.topImageView = mScaleViewPanel.getmTopImg();

            viewHolder.progressBar = mScaleViewPanel.getmRoundDownloadProgress();
            // Both radii come from dimension resources and are set only when the cell is created,
            // because reused cells keep them.
            viewHolder.progressBar.setmProgressRadius(mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.two_way_grid_view_progress_bar_mProgressRadius));
            viewHolder.progressBar
                    .setmTransparentRadius(mContext.getResources().getDimensionPixelOffset(
                            R.dimen.two_way_grid_view_progress_bar_mTransparentRadius));

            viewHolder.nameMarqueeTextView = mScaleViewPanel.getNameView();

            viewHolder.downloadCountTextView = (TextView)mScaleViewPanel.findViewById(R.id.download_count);
            mScaleViewPanel.setTag(R.layout.grid_scale_item, viewHolder);

        } else {
            // Clears the state the previous item may have left: a hidden badge and progress bar,
            // and the text layout restored after the progress branch below set it to GONE.
            mScaleViewPanel = (LongPageScaleViewPanel) convertView;
            viewHolder = (ViewHolder) convertView.getTag(R.layout.grid_scale_item);
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.topImageView.setVisibility(View.INVISIBLE);
            mScaleViewPanel.setTextLayout(View.VISIBLE);
        }

        // Every third item in a column gets a reflection
        if (position >= 2 && (((position + 1) % 3) == 0)) {
            mScaleViewPanel.setTag(R.id.tag_first_need_reflection, "reflection");
        } else {
            mScaleViewPanel.setTag(R.id.tag_first_need_reflection, "no_need_reflection");
        }

        AppInfo appDetail = getItem(position);
        if (appDetail != null) {
            if (appDetail.getAppLogos() != null && appDetail.getAppLogos().size() > 0) {
                imageLoader.displayImage(appDetail.getAppLogos().get(0), viewHolder.imageView,
                        myImageLoadingListener);
            } else {
                // With no logo URL, a loading placeholder is set on the panel instead of calling
                // the loader.
                mScaleViewPanel.setImageResource(R.drawable.appinfo_loading_logo);
            }

			viewHolder.nameMarqueeTextView.setText(appDetail.getName());
			// The download count is placed into the format_app_download_counts string resource.
			String  downloadCounts = String.format(
					mContext.getResources().getString(
							R.string.format_app_download_counts,
							appDetail.getDownloadCount()));
			viewHolder.downloadCountTextView.setText(downloadCounts);
			viewHolder.appType.setText(appDetail.getAppType());

            AppStatus appStatus = appDetail.getAppStatus();
            // The install status is a string parsed as an integer, where 2 shows the installed
            // badge; a non-numeric status makes Integer.valueOf throw NumberFormatException.
            if (appStatus != null
                    && 2 == Integer.valueOf(appStatus
                            .getInstallStatus())) {
                viewHolder.topImageView.setBackgroundResource(R.drawable.installed);
                viewHolder.topImageView.setVisibility(View.VISIBLE);
            }

            // A non-empty old version switches the badge to the update image, replacing the
            // installed badge set just above.
            if (!TextUtils.isEmpty(appDetail.getOldVersion())) {
                viewHolder.topImageView.setBackgroundResource(R.drawable.search_app_update);
                viewHolder.topImageView.setVisibility(View.VISIBLE);
            }

            // The plain tag holds the package name; the keyed tags for the holder and the
            // reflection flag are stored separately and are not affected.
            mScaleViewPanel.setTag(appDetail.getAppFilePackage());

            Set<String> installPackageSet = null;
            Set<String> uninstallPackageSet = null;
            // The package sets are read only for GAME_TYPE, and then the hosting Activity must be
            // a GameCenterActivity or the cast throws.
            if (mAppType.equals("GAME_TYPE")) {
                installPackageSet = ((GameCenterActivity) mContext).getPackageSet();
                uninstallPackageSet = ((GameCenterActivity) mContext).getUninstallPackageSet();
            }

            // Membership in the installed set brings back the installed badge, even over an update
            // badge.
            if (installPackageSet != null && installPackageSet.size() > 0
                    && installPackageSet.contains(appDetail.getAppFilePackage())) {
                viewHolder.topImageView.setBackgroundResource(R.drawable.installed);
                viewHolder.topImageView.setVisibility(View.VISIBLE);
            }

            // This check runs last, so a package in the uninstalled set never shows any badge.
            if (uninstallPackageSet != null && uninstallPackageSet.size() > 0
                    && uninstallPackageSet.contains(appDetail.getAppFilePackage())) {
                viewHolder.topImageView.setVisibility(View.INVISIBLE);
            }

            // A positive paused progress, for example 40, shows the bar at 40 of 100, stores 40 on
            // the AppInfo and hides the name and count text. A value of 0 or less leaves the
            // cell's text showing.
            int progress = CommonUtil.getAppPause(mContext, appDetail.getAppFilePackage());
            if (progress > 0) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setMax(100);
                viewHolder.progressBar.setProgress(progress);
                appDetail.setProgress(progress);
                mScaleViewPanel.setTextLayout(View.GONE);
            }
        }

        return mScaleViewPanel;
    }

    static class ViewHolder {
        ImageView imageView;
        ImageView topImageView;
        MyProgressBar progressBar;
        TextView nameMarqueeTextView;
        TextView downloadCountTextView;
        TextView appType;
    }
}
