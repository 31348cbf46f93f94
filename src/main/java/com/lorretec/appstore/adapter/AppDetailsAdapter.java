/*
 * Pager adapter over a fixed list of fragments that tells each fragment its index after every
 * update pass.
 */
package com.lorretec.appstore.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lorretec.appstore.activity.AppDetailsBottomFragment;

import java.util.List;

/**
 * Pager of the detail page: page 0 shows the recommendations, 1 the screenshots and 2 the
 * introduction, each in its own AppDetailsBottomFragment.
 */
public class AppDetailsAdapter extends FragmentPagerAdapter {

	private List<AppDetailsBottomFragment> fragments;

	public AppDetailsAdapter(FragmentManager fm, List<AppDetailsBottomFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public AppDetailsBottomFragment getItem(int pos) {
		// Returns the caller's own fragment, so the list must hold one fragment per page in
		// display order.
		return fragments.get(pos);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Once the pages' views exist, each page shows the pane of its position.
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		for (int i = 0; i < fragments.size(); i++) {
			// Runs after every pager update, not just once, so showView must be cheap and safe to
			// repeat; the index is the list position, e.g. the third fragment gets showView(2).
			fragments.get(i).showView(i);
		}
	}
}
