/*
 * Image-loading callbacks that keep a reflection snapshot for a LongPageScaleViewPanel stored as
 * the target view's tag, and report failed loads. On start and on completion, a panel whose
 * R.id.tag_first_need_reflection tag equals "reflection" gets a fresh ARGB_8888 cache bitmap and
 * draws itself into it. On completion, a RoundedImageView target's drawable is also painted into
 * that bitmap. On failure, the URI is passed to Tools.sendIfOrImgErrorToAgent with the code
 * "4060".
 */
package com.lorretec.appstore.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorretec.appstore.R;
import com.lorretec.appstore.download.aidl.utils.Tools;
import com.lorretec.appstore.view.LongPageScaleViewPanel;
import com.lorretec.appstore.view.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class MyImageLoadingListener extends SimpleImageLoadingListener {
    /**
     * Used for the reflection dimension resources and for the failure report.
     */
    private Context mContext;

    public MyImageLoadingListener(Context context){
        this.mContext = context;
    }
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        super.onLoadingCancelled(imageUri, view);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        Drawable drawable = null;
        // Read before the tag checks; stays null for any other view type, so only the panel itself
        // is drawn into the snapshot.
        if(view instanceof RoundedImageView){
            RoundedImageView iv = (RoundedImageView)view;
            drawable = iv.getmDrawable();
        }

        Object o = view.getTag();
        if(o!=null && o instanceof LongPageScaleViewPanel) {
            LongPageScaleViewPanel v = (LongPageScaleViewPanel)o;


            // Panels without the "reflection" marker keep their current cache bitmap untouched.
            if (!"reflection".equals(v.getTag(R.id.tag_first_need_reflection)) ){
                return;
            }

            // Each call replaces the panel's cache with a new bitmap at 4 bytes per pixel, so a
            // 400 x 200 dimension pair costs 320,000 bytes.
            v.setmCaheBitmap(Bitmap.createBitmap(mContext.getResources().getDimensionPixelOffset(R.dimen.longpagescaleviewpanel_reflection_layout_width), mContext.getResources().getDimensionPixelOffset(R.dimen.longpagescaleviewpanel_reflection_layout_hight),
                Bitmap.Config.ARGB_8888));
            Canvas canvas = new Canvas(v.getmCaheBitmap());


            // The panel is drawn first so the loaded image lands on top of it.
            v.draw(canvas);
            if(drawable != null) {
                // Scaled to a square whose side is the height dimension (used for both sides) and
                // placed at the top-left corner; a height of 200 gives a 200 x 200 image over the
                // left part of the snapshot.
                Bitmap bm = Bitmap.createScaledBitmap(BitmapUtil.drawableToBitmap(drawable), mContext.getResources().getDimensionPixelOffset(R.dimen.longpagescaleviewpanel_reflection_layout_hight), mContext.getResources().getDimensionPixelOffset(R.dimen.longpagescaleviewpanel_reflection_layout_hight), true);
                canvas.drawBitmap(bm, 0, 0, null);
            }
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        Tools.sendIfOrImgErrorToAgent(mContext, "4060", imageUri);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
        Object o = view.getTag();
        if(o!=null && o instanceof LongPageScaleViewPanel) {
            LongPageScaleViewPanel v = (LongPageScaleViewPanel)o;
            if ("reflection".equals(v.getTag(R.id.tag_first_need_reflection)) ) {
                // Builds the same snapshot as on completion but without the loaded image, so the
                // panel holds a picture of itself before the image arrives.
                v.setmCaheBitmap(Bitmap.createBitmap(mContext.getResources().getDimensionPixelOffset(R.dimen.longpagescaleviewpanel_reflection_layout_width), mContext.getResources().getDimensionPixelOffset(R.dimen.longpagescaleviewpanel_reflection_layout_hight),
                    Bitmap.Config.ARGB_8888));
                Canvas canvas = new Canvas(v.getmCaheBitmap());
                v.draw(canvas);
            }
        }
    }
}
