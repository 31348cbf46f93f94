/*
 * A ProgressBar that takes the platform's horizontal style attribute as its default, so a layout
 * needs no style attribute to get a horizontal bar.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal download progress bar of the detail page and the download list.
 */
public class MyProgressBar2 extends ProgressBar {

	public MyProgressBar2(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
