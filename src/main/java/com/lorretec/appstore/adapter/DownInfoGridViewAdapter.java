/*
 * Fills the download manager grid with one cell per AppDownInfo, showing its name, download count,
 * progress bar, logo and a status button whose look follows the download status. bindView inflates
 * or recycles a RelativeLayout cell and stores its child views in a ViewHolder. It then calls
 * setStatusButton, which works on the shared holder field, so the holder must be assigned before
 * that call. Both buttons of every cell share the click listener given to the constructor, and
 * each cell carries its package name and AppDownInfo as tags. A cell in the installing status
 * reports to the download service on a background thread and is shown as downloaded again.
 */
package com.lorretec.appstore.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.activity.DownloadManagerActivity;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.download.aidl.AppDownInfo;
import com.lorretec.appstore.download.aidl.Constant;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.MyImageLoadingListener;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.appstore.view.MyProgressBar2;
import com.lorretec.appstore.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Adapter显示下载 app，介绍信息，下载应用
 * 
 */
public class DownInfoGridViewAdapter extends ArrayAdapter<AppDownInfo> {
	private static final String TAG = "DownInfoGridViewAdapter";

	protected LayoutInflater inflater;
	protected ImageLoader imageLoader;
	protected Context context;
	/**
	 * Holder of the cell bound most recently. setStatusButton reads it, so it refers to the right
	 * cell only right after bindView assigns it.
	 */
	ViewHolder holder = null;
	private DownloadManagerActivity.MyOnClickListener clickListener;
	private AppDownInfo appInfo;
	private MyImageLoadingListener myImageLoadingListener;

	public DownInfoGridViewAdapter(Context context, ImageLoader imageLoader,
			DownloadManagerActivity.MyOnClickListener clickListener) {
		super(context, 0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;
		this.context = context;
		this.clickListener = clickListener;
		myImageLoadingListener = new MyImageLoadingListener(context);
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	/**
	 * The holder is stored under the layout id as tag key, leaving the unkeyed tag for the package
	 * name.
	 */
	protected View bindView(final int position, View convertView,
			ViewGroup parent) {
		RelativeLayout mScaleViewPanel;
		if (convertView == null) {
			mScaleViewPanel = (RelativeLayout) inflater.inflate(
					R.layout.download_info_grid_scale_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (RoundedImageView) mScaleViewPanel
					.findViewById(R.id.two_way_image);
			holder.downloadcountTextView = (TextView) mScaleViewPanel
					.findViewById(R.id.download_count);
			holder.status_bt = (Button) mScaleViewPanel
					.findViewById(R.id.status_bt);
			holder.delete_bt = (Button) mScaleViewPanel
					.findViewById(R.id.delete_bt);
			holder.progressBar = (MyProgressBar2) mScaleViewPanel
					.findViewById(R.id.progress_download);
			holder.nameMarqueeTextView = (TextView) mScaleViewPanel
					.findViewById(R.id.name);
			mScaleViewPanel.setTag(R.layout.download_info_grid_scale_item,
					holder);
		} else {
			mScaleViewPanel = (RelativeLayout) convertView;
			holder = (ViewHolder) convertView
					.getTag(R.layout.download_info_grid_scale_item);
		}
		appInfo = getItem(position);
		holder.nameMarqueeTextView.setText(appInfo.getName());
		// The download count is shown as the number with a fixed text suffix appended.
		holder.downloadcountTextView.setText(appInfo.getDownloadCount() + "人下载");
		ILog.e(TAG, " appInfo.getStatus() --- " + appInfo.getStatus());
		// Styles the button before the per-status switch; the installing case restyles it after
		// changing the status.
		setStatusButton(appInfo.getStatus());
		if (appInfo != null) {
			// Waiting, downloading and paused show the bar at the item's percentage string parsed
			// as an integer, so that string must hold a decimal number. Done shows a full bar at
			// 100. Install-wait shows the bar without setting a value, and other statuses leave
			// the bar as the recycled view had it.
			switch (appInfo.getStatus()) {
			case Constant.STATUS_DOWN_WAIT:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(Integer.valueOf(appInfo
						.getPercentage()));

				break;
			case Constant.STATUS_DOWN_ING:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(Integer.valueOf(appInfo
						.getPercentage()));
				break;
			case Constant.STATUS_DOWN_DONE:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(100);
				break;
			case Constant.STATUS_DOWN_PAUSE:
				holder.progressBar.setVisibility(View.VISIBLE);
				int perInt = Integer.valueOf(appInfo.getPercentage());
				if (perInt == 0) { // 百分比 0 表示重新下载,需要删掉已下载的垃圾文件
					File apkFile = new File(appInfo.getLocalPath());
					if (apkFile.exists()) {
						apkFile.delete();
					}
				}
				holder.progressBar.setProgress(perInt);
				break;

			case Constant.STATUS_INSTALL_WAIT:
				holder.progressBar.setVisibility(View.VISIBLE);
				break;

			case Constant.STATUS_INSTALL_ING:
				// Captured in a final local because the runnable outlives this call, while the
				// appInfo field is overwritten by the next bind.
				final AppDownInfo cancelledInfo = appInfo;
				new Thread(new Runnable() {
					public void run() {
						refreshStatusFromCancelInstall(cancelledInfo);
						
					}
				}).start();
				// The service call runs on its own thread, so the item is switched to done right
				// away and the button redrawn as install without waiting for it.
				appInfo.setStatus(Constant.STATUS_DOWN_DONE);
				setStatusButton(appInfo.getStatus());
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(100);
				break;

			default:
				break;
			}
			// Shows the first logo URL through the image loader, or else the icon of the installed
			// package for this file package.
			if (appInfo.getAppLogos() != null && !appInfo.getAppLogos().isEmpty()) {
				imageLoader.displayImage(appInfo.getAppLogos().get(0),
						holder.imageView, myImageLoadingListener);
			} else {
				holder.imageView.setImageDrawable(Tools.getInstallAPKIcon(context, appInfo.getAppFilePackage()));
			}
			// The unkeyed tag holds the package name and the keyed tag holds the whole item.
			mScaleViewPanel.setTag(appInfo.getAppFilePackage());
			mScaleViewPanel.setTag(R.id.tag_appinfo, appInfo);
			
		}	
		// Both buttons go to the same listener, which receives the clicked button as its argument.
		holder.status_bt.setOnClickListener(clickListener);
		holder.delete_bt.setOnClickListener(clickListener);
		mScaleViewPanel.setFocusableInTouchMode(true);
		return mScaleViewPanel;
	}

	/**
	 * Maps a status to the button's background and label: waiting and downloading show pause, done
	 * and install-wait show install, and paused shows continue. Installing and unknown statuses
	 * leave the button as it was.
	 */
	private void setStatusButton(int status) {
		Resources resources = context.getResources();
		switch (status) {
			case Constant.STATUS_DOWN_WAIT:
				holder.status_bt.setBackgroundResource(R.drawable.btn_pause_selector);
				holder.status_bt.setText(resources.getString(R.string.dl_manager_pause));
	
				break;
			case Constant.STATUS_DOWN_ING:
				holder.status_bt.setBackgroundResource(R.drawable.btn_pause_selector);
				holder.status_bt.setText(resources.getString(R.string.dl_manager_pause));
				break;
			case Constant.STATUS_DOWN_DONE:
				holder.status_bt.setBackgroundResource(R.drawable.btn_install_selector);
				holder.status_bt.setText(resources.getString(R.string.dl_manager_install));
				break;
			case Constant.STATUS_DOWN_PAUSE:
				holder.status_bt.setBackgroundResource(R.drawable.btn_continue_selector);
				holder.status_bt.setText(resources.getString(R.string.dl_manager_continue));
				break;
			case Constant.STATUS_INSTALL_WAIT:
				holder.status_bt.setBackgroundResource(R.drawable.btn_install_selector);
				holder.status_bt.setText(resources.getString(R.string.dl_manager_install));
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * Runs on the worker thread started from bindView. It does nothing when the service is not
	 * connected, and a RemoteException is only printed.
	 */
	private void refreshStatusFromCancelInstall(AppDownInfo appInfo) {
        if(AppStoreApplication.mDlService != null){
            try {
                AppStoreApplication.mDlService.changeStatusApp(appInfo.getAppFilePackage());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
	
	class ViewHolder{
		RoundedImageView imageView;
		TextView nameMarqueeTextView, downloadcountTextView;
		MyProgressBar2 progressBar;
		Button status_bt,delete_bt;
	}

}
