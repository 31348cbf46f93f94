/*
 * Shows a grid of multimedia files of one classification type for one device, each cell showing a
 * thumbnail and a file name. Neither count nor views are cached: getCount and getView both call
 * MultiMedia.getClassificationlist again with the same context, device and type. getCount keeps
 * the last size in CurrNum, and refresh compares a fresh size against it. getView reuses
 * LongPageScaleViewPanel cells through a holder stored under a keyed tag, then loads the thumbnail
 * through the ImageLoader singleton.
 */
package com.lorretec.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.localinstall.MultiMedia;
import com.lorretec.appstore.localinstall.data.MultimediaFile;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowFileAdapter extends BaseAdapter {

	private ImageLoader mLogoImageLoader;
	private Context mContext;
	private MultimediaFile mCurrentDevice;
	private LayoutInflater inflater;
	private int ShowType;
	/**
	 * Size from the most recent getCount call; it stays 0 until the first call.
	 */
	private int CurrNum;

	public ShowFileAdapter(Context context, int typeId,
			MultimediaFile CurrentDevice) {
		mLogoImageLoader = ImageLoader.getInstance();
		this.mContext = context;
		this.ShowType = typeId;
		this.mCurrentDevice = CurrentDevice;
		// The cast means the context passed in must be an Activity, or construction throws
		// ClassCastException.
		inflater = ((Activity) mContext).getLayoutInflater();
	}

	@Override
	public int getCount() {
		// The list is queried again on every call, and its size is stored so refresh() can tell
		// whether the data grew or shrank since then.
		CurrNum = MultiMedia.getClassificationlist(mContext, mCurrentDevice,
				ShowType).size();

		return CurrNum;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the file, so callers cannot get a MultimediaFile
		// through getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The list is read again here, so position must be below its current size.
		MultimediaFile mMultimediaFile = (MultimediaFile) MultiMedia
				.getClassificationlist(mContext, mCurrentDevice, ShowType).get(
						position);
		ViewHolder holder = null;
		LongPageScaleViewPanel mScaleViewPanel = null;
		// A new cell caches its child views in a holder. The holder is stored under the layout id
		// as key, which keeps it apart from the view's plain tag.
		if (convertView == null) {
			mScaleViewPanel = (LongPageScaleViewPanel) inflater.inflate(
					R.layout.grid_scale_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = mScaleViewPanel.getImageView();
			holder.iconView = mScaleViewPanel.getIconImageView();
			holder.topImageView = mScaleViewPanel.getmTopImg();
			holder.progressBar = mScaleViewPanel.getmProgress();
			holder.installImageView = mScaleViewPanel.getmInstallProgress();
			holder.nameMarqueeTextView = mScaleViewPanel.getNameView();
			mScaleViewPanel.setTag(R.layout.grid_scale_item, holder);
		} else {
			// A reused cell may still show the previous item's progress or badge, so these are
			// hidden before the new item is bound.
			mScaleViewPanel = (LongPageScaleViewPanel) convertView;
			holder = (ViewHolder) convertView
					.getTag(R.layout.grid_scale_item);
			holder.progressBar.setVisibility(View.INVISIBLE);
			if (holder.installImageView != null) {
				holder.installImageView.setVisibility(View.INVISIBLE);
			}
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.topImageView.setVisibility(View.INVISIBLE);
		}

		// Local files need the file:// scheme for the image loader
		StringBuilder sb = new StringBuilder();
		if (!mMultimediaFile.getPath().startsWith("http://")
				&& !mMultimediaFile.getPath().startsWith("https://")) {
			sb.append("file://");
		}
		sb.append(mMultimediaFile.getPath());

		// The default icon is set before the asynchronous load, so a reused cell does not keep
		// showing the previous file's image while the new one loads.
		holder.imageView.setImageResource(R.drawable.default_app);
		mLogoImageLoader.displayImage(sb.toString(), holder.imageView, null,
				null);
		holder.nameMarqueeTextView.setText(mMultimediaFile.getFileName());

		mContext.getResources();

		return mScaleViewPanel;
	}

	public class ViewHolder {
		ImageView imageView;
		ImageView topImageView;
		ImageView iconView;
		ProgressBar progressBar;
		ImageView installImageView;
		TextView nameMarqueeTextView;
	}

	public int getCurrNum() {
		return CurrNum;
	}

	/**
	 * Tells the view to rebuild only when the fresh size differs from the last counted size; a
	 * change that keeps the same size does not trigger a redraw.
	 */
	public void refresh() {
		if (CurrNum != MultiMedia.getClassificationlist(mContext,
				mCurrentDevice, ShowType).size()) {
			notifyDataSetChanged();
		}

	}
}
