/*
 * Holds the position bookkeeping shared by the grid classes and delivers item click and selection
 * events. Children map to adapter positions by their offset from mFirstPosition, which
 * getSelectedView and getLastVisiblePosition rely on. A selection change is detected against
 * mOldSelectedPosition. It is announced later through a posted runnable that reads the selection
 * at delivery time.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the store's grids: a view group fed by an adapter, with a selected position and the
 * item click and select listeners. The children are the views of the visible positions, in
 * order, starting at mFirstPosition. TwoWayAbsListView adds the scroll listener and
 * TwoWayGridView the layout.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends ViewGroup {

	public static final int INVALID_POSITION = -1;

	/** Position of the first child. */
	protected int mFirstPosition = 0;
	/**
	 * Stays INVALID_POSITION until something is selected; the notifier treats it, and any position
	 * at or past the adapter's count, as nothing selected.
	 */
	protected int mSelectedPosition = INVALID_POSITION;
	/** The selection last told to the OnItemSelectedListener. */
	protected int mOldSelectedPosition = INVALID_POSITION;
	/** True while the children are being laid out. */
	protected boolean mInLayout;

	private OnItemClickListener mOnItemClickListener;
	private OnItemSelectedListener mOnItemSelectedListener;

	public interface OnItemClickListener {
		void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TwoWayAdapterView<?> parent);
	}

	public TwoWayAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract void setSelection(int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	/**
	 * Tells the OnItemClickListener, if there is one, that the item was clicked.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			// The click sound plays only when a listener exists, and returning true tells the
			// caller the click was handled.
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	public int getCount() {
		T adapter = getAdapter();
		// A missing adapter counts as empty, so callers need no null check.
		return adapter != null ? adapter.getCount() : 0;
	}

	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	public int getLastVisiblePosition() {
		// With no children this gives mFirstPosition - 1, one before the first position.
		return mFirstPosition + getChildCount() - 1;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/**
	 * The child showing the selected position, or null when it is not on screen.
	 */
	public View getSelectedView() {
		// getChildAt returns null for an index outside the children: first position 10 with 6
		// children and selection 20 gives index 10, which is null.
		return getChildAt(mSelectedPosition - mFirstPosition);
	}

	/**
	 * Tells the OnItemSelectedListener of a new selection. The call is posted, as the selection
	 * changes inside layout passes and the listeners may set the selection again.
	 */
	protected void checkSelectionChanged() {
		if (mSelectedPosition != mOldSelectedPosition) {
			mOldSelectedPosition = mSelectedPosition;
			if (mOnItemSelectedListener != null) {
				// Removing any pending runnable before posting keeps at most one queued, so
				// several changes in one pass produce a single call with the selection current
				// when it runs.
				removeCallbacks(mSelectionNotifier);
				post(mSelectionNotifier);
			}
		}
	}

	/**
	 * Reads mSelectedPosition and the listener when it runs, not when posted, and checks the
	 * position against the current count because the adapter may have changed in between; clearing
	 * the listener first cancels delivery.
	 */
	private final Runnable mSelectionNotifier = new Runnable() {
		@Override
		public void run() {
			if (mOnItemSelectedListener == null) {
				return;
			}
			int position = mSelectedPosition;
			if (position >= 0 && position < getCount()) {
				// getSelectedView can still give null here when the selected position is off
				// screen.
				mOnItemSelectedListener.onItemSelected(TwoWayAdapterView.this,
						getSelectedView(), position, getAdapter().getItemId(position));
			} else {
				mOnItemSelectedListener.onNothingSelected(TwoWayAdapterView.this);
			}
		}
	};
}
