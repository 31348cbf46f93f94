/*
 * Lays out adapter views as a grid that scrolls by whole lines: rows when scrolling vertically,
 * columns when scrolling horizontally. Every layout pass goes through layoutChildren. There,
 * measureGrid works out the cells per line, the cell and line sizes and the visible line count,
 * and firstLineFor picks a first line that keeps the selected position on the page. obtainView
 * then reuses or binds one view per position, and placeChild sets each view's bounds. Keys,
 * touches and focus changes only alter mSelectedPosition or mFirstLine and then lay out again. The
 * geometry fields are shared by all these steps and hold only after a layout that had items.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import com.lorretec.appstore.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A grid of the views of a ListAdapter. Scrolling vertically it shows rows of numColumns items;
 * scrolling horizontally, columns of numRows items filled from top to bottom. Only the whole
 * lines that fit are shown, and their views are the children. The selected item takes the focus
 * while the grid has it; the D-pad moves the selection and the page follows it, by one line, or
 * by a whole page when mScrollByPage is set. The attributes are those of LongPageGridView.
 */
public class TwoWayGridView extends TwoWayAbsListView {

	/**
	 * As numColumns or numRows, any value of 0 or less lets measureGrid fit as many cells as the
	 * cross size allows.
	 */
	public static final int AUTO_FIT = -1;

	/**
	 * The stretch mode decides where a line's spare room goes: nowhere, into the gaps, into the
	 * cells, or evenly into the gaps and both edges.
	 */
	public static final int NO_STRETCH = 0;
	public static final int STRETCH_SPACING = 1;
	public static final int STRETCH_COLUMN_WIDTH = 2;
	public static final int STRETCH_SPACING_UNIFORM = 3;

	private ListAdapter mAdapter;
	private DataSetObserver mDataSetObserver;
	/**
	 * True from setAdapter or a data change until the next layout; while it is set, obtainView
	 * rebinds even views already on the page.
	 */
	private boolean mDataChanged;

	private int mGravity;
	private int mHorizontalSpacing;
	private int mVerticalSpacing;
	/**
	 * One of the STRETCH constants; any other value leaves all spare room to gravity.
	 */
	private int mStretchMode;
	private int mColumnWidth;
	private int mRowHeight;
	/**
	 * Cells per row in vertical mode, with mNumRows its counterpart in horizontal mode; 0 or less
	 * means AUTO_FIT, and a size of -1 means measure it.
	 */
	private int mNumColumns;
	private int mNumRows;

	/** Set by LongPageGridView: the page moves by whole pages. */
	protected boolean mScrollByPage;

	// The geometry of the last layout. A line is a row when scrolling vertically and a column
	// when scrolling horizontally; "cross" is along a line.
	private int mFirstLine;
	/**
	 * These start at 1 so the divisions by them in the key and scroll code are defined before
	 * measureGrid first runs.
	 */
	private int mPerLine = 1;
	private int mVisibleLines = 1;
	private int mLineSize;
	private int mLineSpacing;
	private int mCellSize;
	private int mCellSpacing;
	/**
	 * Distance from the padding edge to the first cell of a line, from gravity plus any uniform
	 * edge spacing.
	 */
	private int mCrossOffset;

	// The views of one layout pass.
	private final SparseArray<View> mOldViews = new SparseArray<View>();
	/**
	 * Views already chosen this pass, by position, so the measureGrid probe and the page share one
	 * view.
	 */
	private final SparseArray<View> mBoundViews = new SparseArray<View>();
	/**
	 * Old children whose positions left the page, offered to the adapter as convert views, last
	 * one first.
	 */
	private final ArrayList<View> mScrapViews = new ArrayList<View>();

	// What onScroll was last told.
	private int mReportedFirst = -1;
	/**
	 * All four start at -1, so the first layout always reports to the scroll listener.
	 */
	private int mReportedVisible = -1;
	private int mReportedTotal = -1;
	private int mReportedSelected = -1;

	private final int mTouchSlop;
	private float mTouchStart;
	/**
	 * True once the current gesture has passed mTouchSlop; a release after that makes no click.
	 */
	private boolean mTouchMoved;

	public TwoWayGridView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gridViewStyle);
	}

	public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Defaults are left gravity, no spacing, stretched cells, one column and one row, and
		// sizes of -1 that mean measure.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LongPageGridView,
				defStyle, 0);
		mGravity = a.getInt(R.styleable.LongPageGridView_gravity, Gravity.LEFT);
		mHorizontalSpacing = a.getDimensionPixelOffset(
				R.styleable.LongPageGridView_horizontalSpacing, 0);
		mVerticalSpacing = a.getDimensionPixelOffset(
				R.styleable.LongPageGridView_verticalSpacing, 0);
		mStretchMode = a.getInt(R.styleable.LongPageGridView_stretchMode, STRETCH_COLUMN_WIDTH);
		mColumnWidth = a.getDimensionPixelOffset(R.styleable.LongPageGridView_columnWidth, -1);
		mRowHeight = a.getDimensionPixelOffset(R.styleable.LongPageGridView_rowHeight, -1);
		mNumColumns = a.getInt(R.styleable.LongPageGridView_numColumns, 1);
		mNumRows = a.getInt(R.styleable.LongPageGridView_numRows, 1);
		a.recycle();

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The grid takes focus only to hand it to the selected item.
		setFocusable(true);
		// With FOCUS_AFTER_DESCENDANTS, a focus request on the grid first goes through
		// onRequestFocusInDescendants, which points it at the selected item.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		// The items grow and draw their frames beyond their bounds when focused; the focused
		// one is drawn last, over its neighbours.
		setClipChildren(false);
		setClipToPadding(false);
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// One observer object is moved from adapter to adapter, so the old adapter stops
		// triggering layouts.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		// Drops the old adapter's views so none is kept or handed to the new adapter as a convert
		// view.
		removeAllViews();
		mAdapter = adapter;
		mFirstPosition = 0;
		mFirstLine = 0;
		// The next layout turns the invalid selection into position 0 and starts the page at the
		// top.
		mSelectedPosition = INVALID_POSITION;
		mOldSelectedPosition = INVALID_POSITION;
		mDataChanged = true;
		if (adapter != null) {
			if (mDataSetObserver == null) {
				mDataSetObserver = new DataSetObserver() {
					@Override
					public void onChanged() {
						mDataChanged = true;
						requestLayout();
					}

					@Override
					public void onInvalidated() {
						mDataChanged = true;
						requestLayout();
					}
				};
			}
			adapter.registerDataSetObserver(mDataSetObserver);
		}
		requestLayout();
	}

	/**
	 * Selects the position; the page moves to it on the next layout. A position past the end
	 * selects the last item.
	 */
	@Override
	public void setSelection(int position) {
		// No range check here; layoutChildren clamps the value, so a negative position selects
		// item 0.
		mSelectedPosition = position;
		requestLayout();
	}

	public void setGravity(int gravity) {
		if (mGravity != gravity) {
			mGravity = gravity;
			requestLayout();
		}
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		if (mHorizontalSpacing != horizontalSpacing) {
			mHorizontalSpacing = horizontalSpacing;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers and measures no item, so a wrap_content grid still
		// fills its space; cells are measured during layout.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	/**
	 * Binds and places the views of the page that holds the selection. A view whose position
	 * stays on the page is kept (and bound again only after a data change), so the focused one
	 * keeps its focus; views whose positions left the page go back to the adapter as convert
	 * views.
	 */
	protected void layoutChildren() {
		final ListAdapter adapter = mAdapter;
		final int count = adapter != null ? adapter.getCount() : 0;
		// Read before the children are detached, so the selected view can be given the focus after
		// the page changes.
		final boolean hadFocus = hasFocus();
		mInLayout = true;

		final int oldFirst = mFirstPosition;
		final int oldCount = getChildCount();
		final View[] oldChildren = new View[oldCount];
		mOldViews.clear();
		mBoundViews.clear();
		mScrapViews.clear();
		for (int i = 0; i < oldCount; i++) {
			oldChildren[i] = getChildAt(i);
			mOldViews.put(oldFirst + i, oldChildren[i]);
		}

		int first = 0;
		int last = -1;
		// With no data there is no selection, and first 0 with last -1 gives an empty page.
		if (count == 0) {
			mSelectedPosition = INVALID_POSITION;
			mFirstLine = 0;
		} else {
			// Clamps the selection; for example, 15 with 10 items becomes 9.
			if (mSelectedPosition < 0) {
				mSelectedPosition = 0;
			} else if (mSelectedPosition >= count) {
				mSelectedPosition = count - 1;
			}
			// Must run before the page range is worked out, since mPerLine and mVisibleLines come
			// from it.
			measureGrid(count);
			mFirstLine = firstLineFor(mSelectedPosition / mPerLine, count);
			first = mFirstLine * mPerLine;
			last = Math.min(count, (mFirstLine + mVisibleLines) * mPerLine) - 1;
			// Old views outside the new range become scrap for the adapter; those inside stay in
			// mOldViews for reuse at the same position.
			for (int i = 0; i < oldCount; i++) {
				int position = oldFirst + i;
				if (position < first || position > last) {
					mScrapViews.add(oldChildren[i]);
					mOldViews.remove(position);
				}
			}
		}

		final View[] page = new View[last - first + 1];
		for (int position = first; position <= last; position++) {
			page[position - first] = obtainView(position);
		}

		// Every old child starts out as gone; those that land on the new page are taken out below,
		// and the rest are removed at the end.
		final HashSet<View> gone = new HashSet<View>();
		for (View child : oldChildren) {
			gone.add(child);
		}
		detachAllViewsFromParent();
		for (int k = 0; k < page.length; k++) {
			View child = page[k];
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// An old child, whether kept or recycled as a convert view, is reattached; any other
			// view is added without requesting another layout.
			if (gone.remove(child)) {
				attachViewToParent(child, k, params);
			} else {
				addViewInLayout(child, k, params, true);
			}
			// Child index k always shows position first + k, which the touch hit test and
			// requestChildFocus rely on.
			placeChild(child, first + k);
		}
		mFirstPosition = first;

		// The focus follows the selection before the views that left the page go.
		View selected = getSelectedView();
		// Only when the grid held the focus; the selected item is made focusable first, since an
		// adapter view may not be.
		if (hadFocus && selected != null && !selected.hasFocus()) {
			selected.setFocusable(true);
			selected.requestFocus();
		}
		for (View child : gone) {
			// The false argument removes the view without an animation.
			removeDetachedView(child, false);
		}
		mOldViews.clear();
		mBoundViews.clear();
		mScrapViews.clear();
		mDataChanged = false;

		checkSelectionChanged();
		mInLayout = false;
		invalidate();

		// The scroll listener is called only when the first position, the visible count, the total
		// or the selection has changed since the last report.
		if (first != mReportedFirst || page.length != mReportedVisible || count != mReportedTotal
				|| mSelectedPosition != mReportedSelected) {
			mReportedFirst = first;
			mReportedVisible = page.length;
			mReportedTotal = count;
			mReportedSelected = mSelectedPosition;
			invokeOnItemScrollListener();
		}
	}

	/**
	 * The view of a position for this layout pass: the child that already shows it, or one the
	 * adapter binds, given an old view to reuse.
	 */
	private View obtainView(int position) {
		// A view already chosen this pass, such as the measureGrid probe, is returned again.
		View child = mBoundViews.get(position);
		if (child == null) {
			View old = mOldViews.get(position);
			mOldViews.remove(position);
			// The old view at the same position is kept as it is unless the data changed; then it
			// becomes its own convert view.
			if (old != null && !mDataChanged) {
				child = old;
			} else {
				View convertView = old;
				// A position new to the page gets a scrap view, or null so that the adapter makes
				// a new one.
				if (convertView == null && !mScrapViews.isEmpty()) {
					convertView = mScrapViews.remove(mScrapViews.size() - 1);
				}
				child = mAdapter.getView(position, convertView, this);
			}
			mBoundViews.put(position, child);
		}
		return child;
	}

	/**
	 * Works out the number of items on a line, their size and spacing, and the size of a line,
	 * from the attributes or, where they give none, from the size of the first visible item.
	 */
	private void measureGrid(int count) {
		// Works in cross and along terms so one path serves both orientations: cross runs along a
		// line, along runs in the scroll direction.
		final boolean vertical = mScrollVertically;
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		final int height = getHeight() - getPaddingTop() - getPaddingBottom();
		final int cross = vertical ? width : height;
		final int along = vertical ? height : width;

		int n = vertical ? mNumColumns : mNumRows;
		int cell = vertical ? mColumnWidth : mRowHeight;
		int spacing = vertical ? mHorizontalSpacing : mVerticalSpacing;
		View probe = null;
		// When neither a count nor a size is given, the item at the old first position, clamped to
		// the data, is measured to find the cell size.
		if (n <= 0 && cell <= 0) {
			probe = obtainView(Math.min(mFirstPosition, count - 1));
			LayoutParams lp = layoutParamsOf(probe);
			probe.measure(childSpec(lp.width, width), childSpec(lp.height, height));
			cell = vertical ? probe.getMeasuredWidth() : probe.getMeasuredHeight();
		}
		if (n <= 0) {
			// Fits as many cells as the space allows, at least 1; for example, cross 1000, cell
			// 200 and spacing 20 give (1000 + 20) / 220 = 4.
			n = Math.max(1, (cross + spacing) / Math.max(1, cell + spacing));
		}
		if (cell <= 0) {
			// With a count but no size, the cells share the space; for example, 4 cells, cross
			// 1000 and spacing 20 give (1000 - 60) / 4 = 235.
			cell = Math.max(0, (cross - (n - 1) * spacing) / n);
		}
		int edge = 0;
		// Spare room on a line; for example, 4 cells of 200 with spacing 20 in 1000 leave 140.
		int left = cross - n * cell - (n - 1) * spacing;
		if (left > 0) {
			switch (mStretchMode) {
			case STRETCH_COLUMN_WIDTH:
				// Remainders of the integer division go to gravity through the recomputed left;
				// for example, 140 / 4 adds 35 to each cell and leaves 0.
				cell += left / n;
				break;
			case STRETCH_SPACING:
				if (n > 1) {
					// For example, 140 over 3 gaps adds 46 to each gap and leaves 2 for gravity.
					spacing += left / (n - 1);
				}
				break;
			case STRETCH_SPACING_UNIFORM:
				// Equal gaps between the cells and at both edges; for example, (1000 - 800) / 5 =
				// 40.
				spacing = (cross - n * cell) / (n + 1);
				edge = spacing;
				break;
			default:
				break;
			}
			left = cross - n * cell - (n - 1) * spacing - 2 * edge;
		}
		int offset = edge;
		if (left > 0) {
			// Only the axis across a line counts: horizontal gravity in vertical mode, vertical
			// gravity in horizontal mode. Any other value keeps the cells at the start.
			int gravity = vertical ? (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK)
					: (mGravity & Gravity.VERTICAL_GRAVITY_MASK);
			if (gravity == Gravity.CENTER_HORIZONTAL || gravity == Gravity.CENTER_VERTICAL) {
				offset += left / 2;
			} else if (gravity == Gravity.RIGHT || gravity == Gravity.BOTTOM) {
				offset += left;
			}
		}

		// The line size is the other size attribute or, failing that, the probe's size when it is
		// measured at exactly the cell size across.
		int line = vertical ? mRowHeight : mColumnWidth;
		if (line <= 0) {
			if (probe == null) {
				probe = obtainView(Math.min(mFirstPosition, count - 1));
			}
			LayoutParams lp = layoutParamsOf(probe);
			int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
			if (vertical) {
				probe.measure(cellSpec, childSpec(lp.height, height));
				line = probe.getMeasuredHeight();
			} else {
				probe.measure(childSpec(lp.width, width), cellSpec);
				line = probe.getMeasuredWidth();
			}
		}
		int lineSpacing = vertical ? mVerticalSpacing : mHorizontalSpacing;

		mPerLine = n;
		mCellSize = cell;
		mCellSpacing = spacing;
		mCrossOffset = offset;
		mLineSize = line;
		mLineSpacing = lineSpacing;
		mVisibleLines = Math.max(1, (along + lineSpacing) / Math.max(1, line + lineSpacing));
	}

	private LayoutParams layoutParamsOf(View child) {
		LayoutParams lp = child.getLayoutParams();
		return lp != null ? lp : generateDefaultLayoutParams();
	}

	/**
	 * A fixed size is exact, MATCH_PARENT fills the space and WRAP_CONTENT is capped by it; with
	 * no space yet, the item picks its own size.
	 */
	private static int childSpec(int size, int available) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		if (available <= 0) {
			return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		return MeasureSpec.makeMeasureSpec(available,
				size == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
	}

	/**
	 * The first line of the page that shows the given line: the page it falls in, or the nearest
	 * run of lines to the current one.
	 */
	private int firstLineFor(int line, int count) {
		// Lines needed for all items, rounded up; for example, 10 items at 4 per line make 3.
		final int lines = (count + mPerLine - 1) / mPerLine;
		if (mScrollByPage) {
			return line / mVisibleLines * mVisibleLines;
		}
		int firstLine = mFirstLine;
		if (line < firstLine) {
			firstLine = line;
		} else if (line >= firstLine + mVisibleLines) {
			firstLine = line - mVisibleLines + 1;
		}
		// Clamped so the last page is full when there are enough lines, and never below 0.
		return Math.max(0, Math.min(firstLine, lines - mVisibleLines));
	}

	private void placeChild(View child, int position) {
		int line = position / mPerLine - mFirstLine;
		int across = position % mPerLine;
		int crossStart = mCrossOffset + across * (mCellSize + mCellSpacing);
		int lineStart = line * (mLineSize + mLineSpacing);
		int x, y, w, h;
		if (mScrollVertically) {
			x = getPaddingLeft() + crossStart;
			y = getPaddingTop() + lineStart;
			w = mCellSize;
			h = mLineSize;
		} else {
			x = getPaddingLeft() + lineStart;
			y = getPaddingTop() + crossStart;
			w = mLineSize;
			h = mCellSize;
		}
		// Every cell is measured and laid out at exactly the grid size, whatever its layout params
		// ask for.
		child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		child.layout(x, y, x + w, y + h);
	}

	/**
	 * Moves the selection one item in the direction of the key, scrolling the page when it
	 * leaves it. Returns false when there is no item that way, so the focus may leave the grid.
	 */
	private boolean arrowMove(int keyCode) {
		final int count = getCount();
		final int selected = mSelectedPosition;
		// No move with no data, or before a layout has made the selection valid.
		if (count == 0 || selected < 0 || selected >= count) {
			return false;
		}
		final int n = mPerLine;
		final int across = selected % n;
		final boolean vertical = mScrollVertically;
		int target = -1;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Vertical LEFT stays in the row and fails at its first cell; horizontal LEFT goes
			// back one column and fails from the first column, where the target is negative.
			target = vertical ? (across > 0 ? selected - 1 : -1) : selected - n;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			target = vertical ? (across < n - 1 ? selected + 1 : -1) : nextLine(selected, count);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			target = vertical ? selected - n : (across > 0 ? selected - 1 : -1);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			target = vertical ? nextLine(selected, count) : (across < n - 1 ? selected + 1 : -1);
			break;
		default:
			break;
		}
		if (target < 0 || target >= count) {
			return false;
		}
		mSelectedPosition = target;
		// Lays out at once when the view has a size, so the focus follows within this key event;
		// otherwise waits for the first layout.
		if (getWidth() > 0 || getHeight() > 0) {
			layoutChildren();
		} else {
			requestLayout();
		}
		return true;
	}

	/**
	 * The item at the same place on the next line, or the last item when the next line is
	 * shorter; -1 on the last line.
	 */
	private int nextLine(int position, int count) {
		// Example with 10 items at 4 per line: 5 goes to 9, 6 goes to min(10, 9) = 9, and 8, on
		// the last line, gives -1.
		if (position / mPerLine == (count - 1) / mPerLine) {
			return -1;
		}
		return Math.min(position + mPerLine, count - 1);
	}

	/**
	 * Moves the page by lines (or pages), keeping the selection on it.
	 */
	private void scrollLines(int delta) {
		final int count = getCount();
		if (count == 0 || mSelectedPosition < 0) {
			return;
		}
		final int n = mPerLine;
		final int lines = (count + n - 1) / n;
		final int step = mScrollByPage ? mVisibleLines : 1;
		// By page, the last start is the last multiple of mVisibleLines below lines, so 10 lines
		// with 3 visible give 9; by line it is 10 - 3 = 7.
		final int maxFirst = mScrollByPage ? (lines - 1) / mVisibleLines * mVisibleLines
				: Math.max(0, lines - mVisibleLines);
		final int firstLine = Math.max(0, Math.min(mFirstLine + delta * step, maxFirst));
		if (firstLine == mFirstLine) {
			return;
		}
		mFirstLine = firstLine;
		int line = mSelectedPosition / n;
		int across = mSelectedPosition % n;
		if (line < firstLine) {
			mSelectedPosition = Math.min(count - 1, firstLine * n + across);
		} else if (line >= firstLine + mVisibleLines) {
			mSelectedPosition = Math.min(count - 1, (firstLine + mVisibleLines - 1) * n + across);
		}
		// layoutChildren keeps this first line, since firstLineFor moves it only when the
		// selection is off the page.
		layoutChildren();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = super.dispatchKeyEvent(event);
		// A key the focused item leaves alone comes to the grid.
		if (!handled && getFocusedChild() != null) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				handled = onKeyDown(event.getKeyCode(), event);
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				handled = onKeyUp(event.getKeyCode(), event);
			}
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return arrowMove(keyCode);
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// The press is claimed only when there is an item, so that its release can click it in
			// onKeyUp.
			return getSelectedView() != null;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			View selected = getSelectedView();
			if (selected != null) {
				performItemClick(selected, mSelectedPosition,
						mAdapter.getItemId(mSelectedPosition));
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The start is also taken here, since a DOWN that a child handles does not reach
			// onTouchEvent.
			mTouchStart = touchAlong(ev);
			mTouchMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only movement along the scroll axis counts; past mTouchSlop the gesture is taken
			// from the children and continues in onTouchEvent.
			if (Math.abs(touchAlong(ev) - mTouchStart) > mTouchSlop) {
				mTouchMoved = true;
				reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * A tap selects and clicks the item under it; a drag scrolls the page a line (or a page)
	 * each time the finger has moved that far.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStart = touchAlong(ev);
			mTouchMoved = false;
			return true;
		case MotionEvent.ACTION_MOVE: {
			float moved = touchAlong(ev) - mTouchStart;
			// The drag is reported once per gesture; a gesture already intercepted arrives with
			// mTouchMoved set.
			if (!mTouchMoved && Math.abs(moved) > mTouchSlop) {
				mTouchMoved = true;
				reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			int lineStep = mLineSize + mLineSpacing;
			// At most one step per move event, after which the start resets; lines of 200 with
			// spacing 20 need 220 pixels. A finger moving toward the start scrolls forward.
			if (mTouchMoved && lineStep > 0 && Math.abs(moved) >= lineStep) {
				scrollLines(moved < 0 ? 1 : -1);
				mTouchStart = touchAlong(ev);
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
			if (!mTouchMoved) {
				// Hit test from the last child; the touch point and the hit rects share the grid's
				// coordinates, and index i shows position mFirstPosition + i.
				for (int i = getChildCount() - 1; i >= 0; i--) {
					View child = getChildAt(i);
					Rect hit = new Rect();
					child.getHitRect(hit);
					if (hit.contains((int) ev.getX(), (int) ev.getY())) {
						int position = mFirstPosition + i;
						mSelectedPosition = position;
						checkSelectionChanged();
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
			}
			reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			return true;
		case MotionEvent.ACTION_CANCEL:
			reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			return true;
		default:
			return true;
		}
	}

	private float touchAlong(MotionEvent ev) {
		return mScrollVertically ? ev.getY() : ev.getX();
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		View selected = getSelectedView();
		if (selected != null) {
			selected.setFocusable(true);
			if (selected.requestFocus(direction)) {
				return true;
			}
		}
		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	/**
	 * An item that takes the focus, by touch or by the focus search, becomes the selection.
	 */
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// Skipped during layout, where the focus moves to follow the selection and must not change
		// it back.
		if (!mInLayout) {
			int index = indexOfChild(child);
			if (index >= 0 && mFirstPosition + index != mSelectedPosition) {
				mSelectedPosition = mFirstPosition + index;
				checkSelectionChanged();
			}
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Draws the focused child last and moves those after it forward by one; with 5 children
		// and child 1 focused, the order is 0, 2, 3, 4, 1.
		int focused = indexOfChild(getFocusedChild());
		if (focused < 0 || focused >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return focused;
		}
		return i < focused ? i : i + 1;
	}
}
