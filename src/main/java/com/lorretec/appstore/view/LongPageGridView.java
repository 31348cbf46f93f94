/*
 * A TwoWayGridView that sets the inherited mScrollByPage flag once the parent constructor has run,
 * so every instance inflated from XML has it on.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid of the store's list pages: a TwoWayGridView whose page moves by whole pages.
 */
public class LongPageGridView extends TwoWayGridView {

	public LongPageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollByPage = true;
	}
}
