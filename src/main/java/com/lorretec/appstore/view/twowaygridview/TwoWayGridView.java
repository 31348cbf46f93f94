/*
 * Adapts the base grid to this package's listener types and adds a way out for vertical keys. Each
 * setter wraps the given listener so that it is told of this grid rather than of the base view
 * type. On a key press the base handling runs first. Only an UP or DOWN press that it leaves
 * unhandled, because no item lies that way, is passed to the key listener.
 */
package com.lorretec.appstore.view.twowaygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * The grid of the detail page: a com.lorretec.appstore.view.TwoWayGridView whose listeners take
 * the types of this package, and which hands an UP or DOWN key that cannot move inside it to an
 * onKeyListener.
 */
public class TwoWayGridView extends com.lorretec.appstore.view.TwoWayGridView implements
		TwoWayAbsListView {

	private onKeyListener mKeyListener;

	/**
	 * Told, with the grid, of an UP or DOWN key that leaves it; returns true when it handled the
	 * key.
	 */
	public interface onKeyListener {
		boolean onKeyUp(View v);

		boolean onKeyDown(View v);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One listener serves both UP and DOWN; a later call replaces it, and null turns the hand-off
	 * off.
	 */
	public void setKeyUpListener(onKeyListener listener) {
		mKeyListener = listener;
	}

	public void setOnScrollListener(final TwoWayAbsListView.OnScrollListener listener) {
		// The base callback's view argument is dropped and this grid is passed in its place.
		super.setOnScrollListener(new com.lorretec.appstore.view.TwoWayAbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(com.lorretec.appstore.view.TwoWayAbsListView view,
					int scrollState) {
				listener.onScrollStateChanged(TwoWayGridView.this, scrollState);
			}

			@Override
			public void onScroll(com.lorretec.appstore.view.TwoWayAbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listener.onScroll(TwoWayGridView.this, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
	}

	public void setOnItemClickListener(final TwoWayAdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new com.lorretec.appstore.view.TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(com.lorretec.appstore.view.TwoWayAdapterView<?> parent,
					View view, int position, long id) {
				listener.onItemClick(TwoWayGridView.this, view, position, id);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		// The listener's onKeyUp and onKeyDown name the D-pad direction; both are called on the
		// key press, never on its release.
		if (!handled && mKeyListener != null) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				handled = mKeyListener.onKeyUp(this);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				handled = mKeyListener.onKeyDown(this);
			}
		}
		return handled;
	}
}
