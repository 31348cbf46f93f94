/*
 * Moves and resizes a highlight ImageView so that it frames a focused view enlarged by a scale
 * factor, with a margin on each side. Both public methods work out the same target rectangle from
 * the focused view's position and size. They differ only in the horizontal paddings used to keep
 * the highlight inside the focused view's parent: the first uses a dimension resource on the left
 * and a fixed value on the right, while the second reads the parent's own padding. No state is
 * kept between calls. Each call starts a new animation from the highlight's current size and
 * position.
 */
package com.lorretec.appstore.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.application.AppStoreApplication;

public class FocusChangeAniamtion {
    /**
     * Duration in milliseconds, applied by AnimatorSet.setDuration to all four child animations.
     */
    public static final int ANIMA_DURTION = 100;

    /**
     * Gap in pixels between the scaled focus rectangle and the highlight, on each side; the target
     * size adds it twice and the target corner subtracts it once.
     */
    private static final float mWidth = 5;

    /**
     * A null highlight does nothing. Otherwise both the highlight and focusView must have parent
     * views, because each parent is cast to View and measured.
     */
    public static void startProAnima4TwoGrildView(final View focusView,
            ImageView ov,
            final float scale) {
        if (ov != null) {
            final ImageView objectView = (ImageView) ov;
            objectView.setVisibility(View.VISIBLE);
            objectView.bringToFront();

            View ovParentView = (View) objectView.getParent();
            int[] location = new int[2];
            ovParentView.getLocationInWindow(location);
            final int ovParentViewX = location[0];
            int ovParentViewY = location[1];

            location = new int[2];
            focusView.getLocationOnScreen(location);

            int focusViewX = location[0];
            int focusViewY = location[1];
            final int focusViewWidth = focusView.getWidth();
            int focusViewHeight = focusView.getHeight();

            // The scaled item grows equally around its centre, so the corner moves left by half
            // the growth plus the margin. For example, x 200, width 100 and scale 1.2 give 200 -
            // 10 - 5 = 185, minus the highlight parent's x.
            float nextX = (focusViewX - (focusViewWidth * (scale - 1)) / 2 - mWidth) - ovParentViewX;
            float nextY = (focusViewY - (focusViewHeight * (scale - 1)) / 2 - mWidth) - ovParentViewY;

            final int currentWidth = objectView.getWidth();
            final int currentHeight = objectView.getHeight();
            // For a width of 100 at scale 1.2 this is 120 + 10 = 130 pixels: the scaled item plus
            // a 5-pixel margin on both sides.
            float nextWidth = focusViewWidth * scale + mWidth * 2;
            float nextHeight = focusViewHeight * scale + mWidth * 2;

            // A top-left pivot keeps the x/y corner fixed under any scale transform, so the corner
            // stays where removeX and removeY place it.
            objectView.setPivotX(0);
            objectView.setPivotY(0);

            // Animates from the current size to the target size; a highlight not yet laid out
            // starts from width or height 0.
            ValueAnimator scaleX = ValueAnimator.ofFloat(currentWidth, nextWidth);
            ValueAnimator scaleY = ValueAnimator.ofFloat(currentHeight, nextHeight);

            // The width is applied as a layout param on each frame, truncated to int, so the
            // highlight is re-laid out rather than scaled as a bitmap.
            scaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams lp = objectView.getLayoutParams();
                    float size = (Float)animation.getAnimatedValue();
                    lp.width = (int) size;

                    objectView.setLayoutParams(lp);
                }
            });

            scaleY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams lp = objectView.getLayoutParams();
                    float size = (Float)animation.getAnimatedValue();
                    lp.height = (int) size;

                    objectView.setLayoutParams(lp);
                }
            });

            location = new int[2];
            View parentView = (View) focusView.getParent();
            parentView.getLocationOnScreen(location);
            int parentViewStartX = location[0];
            int parentViewEndX = location[0] + parentView.getWidth();

            int paddingLeft = AppStoreApplication.mContext.getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_left);
            AppStoreApplication.mContext.getResources().getDimensionPixelOffset(R.dimen.twoWaygridView_padding_right);
            // a fixed right padding is used instead of the dimension value
            int paddingRight = 100;

            // These are the outermost x values the highlight may take so that the scaled item
            // stays within the padded parent. For example, parent x 0, left padding 40, width 100
            // and scale 1.2 give 40 - 10 - 5 = 25.
            float canArriveStartX = parentViewStartX + paddingLeft - (focusViewWidth * (scale - 1)) / 2 - mWidth;
            float canArriveEndX = parentViewEndX - paddingRight - focusViewWidth - (focusViewWidth * (scale - 1)) / 2 - mWidth;


            // When the corner would fall left of the parent, it snaps to the left bound. The right
            // check runs afterwards, so it wins if the two bounds cross.
            if (ovParentViewX + nextX < parentViewStartX) {
                nextX = canArriveStartX - ovParentViewX;
            }

            if ((ovParentViewX + nextX) > canArriveEndX ) {
                nextX = canArriveEndX - ovParentViewX;
            }

            // The x and y properties are the position inside the highlight's parent. Each animator
            // starts from the view's current value, so only the end values are given.
            ObjectAnimator removeX = ObjectAnimator.ofFloat(objectView, "x", nextX);
            ObjectAnimator removeY = ObjectAnimator.ofFloat(objectView, "y", nextY);

            AnimatorSet as = new AnimatorSet();
            as.setInterpolator(new AccelerateDecelerateInterpolator());
            as.setDuration(ANIMA_DURTION);
            // All four run at once under a single ease-in-out interpolator, so the size and
            // position arrive together.
            as.playTogether(scaleX, scaleY, removeX, removeY);

            as.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });

            as.start();



        }
    }

    /**
     * Computes the same target as startProAnima4TwoGrildView, but bounds the horizontal position
     * by focusView's parent's own left and right padding.
     */
    public static void startPropertyAnimator(final View focusView, ImageView ov, final float scale) {
        if (ov != null) {
            final ImageView objectView = (ImageView) ov;
            objectView.setVisibility(View.VISIBLE);
            objectView.bringToFront();

            View ovParentView = (View) objectView.getParent();
            int[] location = new int[2];
            ovParentView.getLocationInWindow(location);
            final int ovParentViewX = location[0];
            int ovParentViewY = location[1];

            location = new int[2];
            focusView.getLocationOnScreen(location);

            int focusViewX = location[0];
            int focusViewY = location[1];
            final int focusViewWidth = focusView.getWidth();
            int focusViewHeight = focusView.getHeight();

            float nextX = (focusViewX - (focusViewWidth * (scale - 1)) / 2 - mWidth) - ovParentViewX;
            float nextY = (focusViewY - (focusViewHeight * (scale - 1)) / 2 - mWidth) - ovParentViewY;

            final int currentWidth = objectView.getWidth();
            final int currentHeight = objectView.getHeight();
            float nextWidth = focusViewWidth * scale + mWidth * 2;
            float nextHeight = focusViewHeight * scale + mWidth * 2;

            objectView.setPivotX(0);
            objectView.setPivotY(0);

            ValueAnimator scaleX = ValueAnimator.ofFloat(currentWidth, nextWidth);
            ValueAnimator scaleY = ValueAnimator.ofFloat(currentHeight, nextHeight);

            scaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams lp = objectView.getLayoutParams();
                    float size = (Float)animation.getAnimatedValue();
                    lp.width = (int) size;

                    objectView.setLayoutParams(lp);
                }
            });

            scaleY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams lp = objectView.getLayoutParams();
                    float size = (Float)animation.getAnimatedValue();
                    lp.height = (int) size;

                    objectView.setLayoutParams(lp);
                }
            });

            location = new int[2];
            View parentView = (View) focusView.getParent();
            parentView.getLocationOnScreen(location);
            int parentViewStartX = location[0];
            int parentViewEndX = location[0] + parentView.getWidth();

            // The left and right limits for the highlight corner come from the parent's padding,
            // so a parent with zero padding lets the scaled item reach its edges.
            float canArriveStartX = parentViewStartX + parentView.getPaddingLeft() - (focusViewWidth * (scale - 1)) / 2 - mWidth;
            float canArriveEndX = parentViewEndX - parentView.getPaddingRight() - focusViewWidth - (focusViewWidth * (scale - 1)) / 2 - mWidth;



            if (ovParentViewX + nextX < parentViewStartX) {
                nextX = canArriveStartX - ovParentViewX;
            }

            if ((ovParentViewX + nextX) > canArriveEndX ) {
                nextX = canArriveEndX - ovParentViewX;
            }

            ObjectAnimator removeX = ObjectAnimator.ofFloat(objectView, "x", nextX);
            ObjectAnimator removeY = ObjectAnimator.ofFloat(objectView, "y", nextY);

            AnimatorSet as = new AnimatorSet();
            as.setInterpolator(new AccelerateDecelerateInterpolator());
            as.setDuration(ANIMA_DURTION);
            as.playTogether(scaleX, scaleY, removeX, removeY);

            as.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });

            as.start();



        }
    }
}
