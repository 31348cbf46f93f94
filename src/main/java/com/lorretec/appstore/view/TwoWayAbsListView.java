/*
 * Adds a fixed scroll direction and scroll-listener delivery to TwoWayAdapterView for list-like
 * subclasses. The direction is decided once in the constructor from the orientation at that
 * moment. The two protected methods are the hooks that tell the listener.
 * invokeOnItemScrollListener passes the visible range. reportScrollState passes only state
 * transitions, since repeated states are filtered out.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.lorretec.appstore.R;

/**
 * A TwoWayAdapterView over a ListAdapter that scrolls, vertically or horizontally, and tells an
 * OnScrollListener about it. The scroll direction comes from the attributes
 * scrollDirectionPortrait and scrollDirectionLandscape (0 vertical, 1 horizontal), for the
 * orientation the screen has when the view is made.
 */
public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

	/**
	 * Matches the 0 = vertical value of the direction attributes; any other value, not only 1,
	 * means horizontal.
	 */
	private static final int SCROLL_VERTICAL = 0;

	/** True when the view scrolls up and down, false when it scrolls left and right. */
	protected final boolean mScrollVertically;

	private OnScrollListener mOnScrollListener;
	/**
	 * Starts as idle, so an initial report of SCROLL_STATE_IDLE never reaches the listener.
	 */
	private int mLastScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public interface OnScrollListener {
		/** Not scrolling. */
		public static final int SCROLL_STATE_IDLE = 0;
		/** Scrolling by touch, the finger still on the screen. */
		public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
		/** Scrolling on after the finger left the screen. */
		public static final int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(TwoWayAbsListView view, int scrollState);

		void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is passed as the default style attribute so themed values apply when the layout
		// omits these attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWayAbsListView,
				defStyle, 0);
		int portrait = a.getInt(R.styleable.TwoWayAbsListView_scrollDirectionPortrait,
				SCROLL_VERTICAL);
		int landscape = a.getInt(R.styleable.TwoWayAbsListView_scrollDirectionLandscape,
				SCROLL_VERTICAL);
		a.recycle();
		// Read once here; since mScrollVertically is final, a later rotation does not change the
		// direction unless the view is created again.
		boolean isPortrait = getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;
		mScrollVertically = (isPortrait ? portrait : landscape) == SCROLL_VERTICAL;
	}

	/**
	 * The listener is told the current state of the view at once.
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
		invokeOnItemScrollListener();
	}

	protected void invokeOnItemScrollListener() {
		if (mOnScrollListener != null) {
			// Passes the first visible position, the number of children as the visible count, and
			// the adapter's count, which is 0 when there is no adapter.
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), getCount());
		}
	}

	protected void reportScrollState(int newState) {
		// The state is recorded even with no listener set, so a listener added later hears only
		// changes that happen after it.
		if (newState != mLastScrollState) {
			mLastScrollState = newState;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, newState);
			}
		}
	}
}
