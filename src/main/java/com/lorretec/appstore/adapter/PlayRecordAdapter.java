/*
 * Shows play records as grid tiles from my_record_grid_scale_item, each with a name and a poster
 * decoded from a local file path. setmRcords replaces the backing list and refreshes the grid, and
 * getCount and getView read that list directly. getView also tags every third tile of a row so the
 * panel knows whether to draw a reflection.
 */
package com.lorretec.appstore.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.PlayRecordGameEntity;
import com.lorretec.appstore.utils.MyImageLoadingListener;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<PlayRecordGameEntity> mRecords;
	private LayoutInflater inflater;
	private MyImageLoadingListener myImageLoadingListener;
	private ImageLoader mImageLoader;
	PackageManager pm;
	private ApplicationInfo info;

	public List<PlayRecordGameEntity> getmRcords() {
		return mRecords;
	}

	/**
	 * A null list becomes an empty one, so getCount never sees null. The constructor calls this
	 * before any observer is registered.
	 */
	public void setmRcords(List<PlayRecordGameEntity> mRcords) {
		if (mRcords == null) mRecords = new ArrayList<PlayRecordGameEntity>();
		else this.mRecords = mRcords;
        notifyDataSetChanged();
	}
	
	public PlayRecordAdapter(Context context,List<PlayRecordGameEntity> records,ImageLoader mImageLoader) {
		setmRcords(records);
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.mImageLoader = mImageLoader;
		myImageLoadingListener = new MyImageLoadingListener(context);
		pm = this.mContext.getPackageManager();
	}
	
	public int getCount() {

		return mRecords.size();
	}

	public PlayRecordGameEntity getItem(int position) {
		if(position >= 0 && mRecords != null && position < mRecords.size()) {
			return mRecords.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LongPageScaleViewPanel mScaleViewPanel;
		ViewHolder holder;

			if (convertView == null) {
				mScaleViewPanel = (LongPageScaleViewPanel) inflater
						.inflate(R.layout.my_record_grid_scale_item,
								parent, false);
				holder = new ViewHolder();
				holder.nameTextView = (TextView) mScaleViewPanel
						.findViewById(R.id.tv_name_record_page);
				holder.imageView = (ImageView) mScaleViewPanel
						.findViewById(R.id.iv_poster_record_page);
				
				// The image view carries its enclosing panel as its tag, so code holding only the
				// image can reach the tile.
				holder.imageView.setTag(mScaleViewPanel);
				
				holder.appPlayDateTimeTV = (TextView) mScaleViewPanel
						.findViewById(R.id.tv_play_date_record_page);
				mScaleViewPanel.setTag(holder);
			} else {
				mScaleViewPanel = (LongPageScaleViewPanel) convertView;
				holder = (ViewHolder) mScaleViewPanel.getTag();
			}
			
			//每行第三个图标需要倒影效果
			if (position < 2 || (position+1) % 3 != 0) {
				mScaleViewPanel
						.setTag(R.id.tag_first_need_reflection, "no_need_reflection");
			} else{
				// Reached for positions 2, 5, 8 and so on: position 5 gives (5+1) % 3 == 0, while
				// position 4 gives 5 % 3 == 2 and takes the branch above.
				mScaleViewPanel
						.setTag(R.id.tag_first_need_reflection, "reflection");
			}

			// Reads the list directly, unlike getItem, so position must be below getCount.
			PlayRecordGameEntity appInfo = mRecords.get(position);
			if (appInfo != null) 
			{
				try
				{
					holder.nameTextView.setText(appInfo.getAppName());
					// decodeFile returns null for a missing or undecodable file, which clears the
					// image. Any exception is printed, and the rest of the row is left as it was.
					holder.imageView.setImageBitmap(BitmapFactory.decodeFile(appInfo.getLogoPath()));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		return mScaleViewPanel;
	}

	class ViewHolder {
		ImageView imageView;
		TextView nameTextView;
		TextView appPlayDateTimeTV;
	}
}
