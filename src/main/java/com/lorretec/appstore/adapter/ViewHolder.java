/*
 * Package-private holder for a grid cell's image, badge, progress bar and name views.
 */
package com.lorretec.appstore.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder
{
	ImageView imageView = null;
	ImageView topImageView = null;
	ProgressBar progressBar = null;
	TextView nameMarqueeTextView;
}
