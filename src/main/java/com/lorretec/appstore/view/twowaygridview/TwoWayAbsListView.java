/*
 * Declares the view type and scroll callbacks that this package's grid listeners receive: a scroll
 * state change, and the first visible position with the visible and total counts.
 */
package com.lorretec.appstore.view.twowaygridview;

import android.widget.ListAdapter;

/**
 * How the grids of the detail page show themselves to their scroll listeners. The scroll states
 * are those of com.lorretec.appstore.view.TwoWayAbsListView.OnScrollListener (0 idle, 1 touch
 * scroll, 2 fling).
 */
public interface TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

	public interface OnScrollListener {
		void onScrollStateChanged(TwoWayAbsListView view, int scrollState);

		void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}
}
