/*
 * Backs a recommendation grid with a caller-supplied AppInfo list, showing each app's name and
 * first logo in a ScaleViewPanel inflated from rmdgridview_item_view. The context must be an
 * Activity, since both inflation and the focus handler cast it to one. The list is kept as given
 * rather than copied, so getCount and getView always read its current contents.
 */
package com.lorretec.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.view.RoundedImageView;
import com.lorretec.appstore.view.twowaygridview.ScaleViewPanel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class RecommendGridViewAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<AppInfo> mAppInfos = null;
    private ImageLoader mImageLoader = null;
    private DisplayImageOptions mOptions = null;

    public RecommendGridViewAdapter(Context context, List<AppInfo> appInfos, ImageLoader imageLoader) {
        mContext = context;
        mAppInfos = appInfos;
        mImageLoader = imageLoader;
        // RGB_565 stores two bytes per pixel instead of four, halving the memory for each cached
        // logo. Logos are cached in memory and on disc, with the loading drawable as the
        // placeholder.
        mOptions = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.appinfo_loading_logo)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (mAppInfos != null) ? mAppInfos.size() : 0;
    }

    @Override
    public AppInfo getItem(int position) {
        // Out-of-range positions and a null list give null instead of throwing.
        if (mAppInfos != null && position >= 0 && position < mAppInfos.size()) {
            return mAppInfos.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            Activity activity = (Activity)mContext;
            // The holder sits in the panel's plain tag and is read back from there when the panel
            // is recycled.
            ScaleViewPanel sv = (ScaleViewPanel) activity.getLayoutInflater().inflate(R.layout.rmdgridview_item_view, parent, false);
            holder = new ViewHolder();
            holder.image = (RoundedImageView) sv.getImageView();
            holder.nameTV = (TextView) sv.findViewById(R.id.rmd_app_name);
            sv.setTag(holder);
            convertView = sv;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final ScaleViewPanel svp = (ScaleViewPanel)convertView;
        // A new listener is attached on every bind. Losing focus invalidates the activity's whole
        // decor view, so the entire window redraws.
        svp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((Activity)mContext).getWindow().getDecorView().invalidate();
                }
            }
        });

        // The image is reset to the placeholder before loading, so a recycled panel does not show
        // the previous app's logo while the new one arrives.
        svp.setImageResource(R.drawable.appinfo_loading_logo);
        svp.setRecommendApp(true);
        // Name and logo are only set for an in-range item with at least one logo; for any other
        // position only the placeholder is shown and the name view is not written.
        if (mAppInfos != null && position >= 0 && position < mAppInfos.size() 
        	&& mAppInfos.get(position).getAppLogos().size() > 0) {

            holder.nameTV.setText(mAppInfos.get(position).getName());
            // Only the first logo URL is loaded, asynchronously, into the panel's image view.
            mImageLoader.displayImage(mAppInfos.get(position).getAppLogos().get(0), svp.getImageView(), mOptions, new SimpleImageLoadingListener(){

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        RoundedImageView image;
        TextView nameTV;
    }

    
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!ScaleViewPanel.class.isInstance(v)) {
                ILog.e("AppStore", "mFocusChangeListener onFocusChange error ");
                return;
            }
            LinearLayout namaLayout = (LinearLayout)v.findViewById( R.id.app_name_layout);
            if (namaLayout == null) {
                ILog.e("AppStore", "mFocusChangeListener onFocusChange error namaLayout==null");
                return;
            }
            TextView nameTv = (TextView)v.findViewById( R.id.rmd_app_name);
            if (nameTv == null) {
                return;
            }
            if (hasFocus) {
                nameTv.setTextColor(mContext.getResources().getColor(R.color.detail_page_text_white));
            } else {
                nameTv.setTextColor(mContext.getResources().getColor(R.color.detail_page_text_gray));
            }
        }
        
    };
}
