/*
 * Gives this package's click listeners a parent of this interface type, which exposes the adapter,
 * the item count and the selected position.
 */
package com.lorretec.appstore.view.twowaygridview;

import android.view.View;
import android.widget.Adapter;

/**
 * How the grids of the detail page (TwoWayGridView in this package, which is a
 * com.lorretec.appstore.view.TwoWayGridView) show themselves to their item click listeners.
 */
public interface TwoWayAdapterView<T extends Adapter> {

	T getAdapter();

	int getCount();

	int getSelectedItemPosition();

	public interface OnItemClickListener {
		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
	}
}
