/*
 * Drives TwoWayGridView and its subclasses under Robolectric with a fourteen-item adapter whose
 * cells are 100 pixels tall. The checks cover which item each D-pad press, selection call, adapter
 * change or touch leaves selected, focused and first visible. Every test goes through show, which
 * wires listeners that append plain strings to events, lays the grid out in a 300 by 250 frame,
 * focuses it and then clears events. Each test therefore sees only what its own actions cause. The
 * assertions read those strings, often through only, which collapses repeated entries.
 */
package com.lorretec.appstore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid rules the store's screens rest on: D-pad moves, paging, selection and scroll
 * callbacks, data changes and touch.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoWayGridViewTest {

	private Activity activity;
	private ArrayAdapter<String> adapter;
	/**
	 * Filled by every listener show installs and by the key listener in the last test; show
	 * empties it once the grid has settled.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Cells are focusable so the grid can pass focus to the selected child, which focused()
		// reads back; a recycled view is reused and only relabelled.
		adapter = new ArrayAdapter<String>(activity, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = convertView != null ? (TextView) convertView : new TextView(activity);
				cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
				cell.setFocusable(true);
				cell.setText(getItem(position));
				return cell;
			}
		};
		// Fourteen items in three columns give full rows 0 to 3 (items 0 to 11) and a last row
		// holding only items 12 and 13, the uneven end several tests rely on.
		for (int i = 0; i < 14; i++) {
			adapter.add("item" + i);
		}
	}

	/** A grid of three columns, 300 by 250 pixels: two rows of 100 pixels fit. */
	private <G extends TwoWayGridView> G show(G grid) {
		grid.setAdapter(adapter);
		grid.setOnScrollListener(new TwoWayAbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
				events.add("state " + scrollState);
			}

			@Override
			public void onScroll(TwoWayAbsListView view, int first, int visible, int total) {
				events.add("scroll " + first + "+" + visible + "/" + total);
			}
		});
		grid.setOnItemSelectedListener(new TwoWayAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id) {
				events.add("selected " + position);
			}

			@Override
			public void onNothingSelected(TwoWayAdapterView<?> parent) {
				events.add("nothing selected");
			}
		});
		grid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
				events.add("click " + position + " " + ((TextView) view).getText());
			}
		});
		FrameLayout root = new FrameLayout(activity);
		root.addView(grid, new FrameLayout.LayoutParams(300, 250));
		activity.setContentView(root);
		// The first idle runs the posted layout so children exist before focus is requested; the
		// second lets the focus and selection callbacks run before the events are cleared.
		idle();
		grid.requestFocus();
		idle();
		events.clear();
		return grid;
	}

	private static AttributeSet columns() {
		// Three columns put position p in row p / 3 and column p % 3, e.g. item 8 in row 2, column
		// 2.
		return Robolectric.buildAttributeSet().addAttribute(R.attr.numColumns, "3").build();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The key goes through the activity, as a real key would, so a key the grid declines falls to
	 * focus search; only the down event's result is returned, and the up half completes the stroke
	 * before the looper runs.
	 */
	private boolean press(int keyCode) {
		boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
		return handled;
	}

	/** The events of one kind, each repeat in a row counted once. */
	private List<String> only(String kind) {
		List<String> out = new ArrayList<String>();
		for (String event : events) {
			// Only the last kept entry is compared, not all of them, so a later return to an
			// earlier value still counts: scroll 6+6/14 is listed twice in the first test.
			if (event.startsWith(kind) && (out.isEmpty() || !out.get(out.size() - 1).equals(event))) {
				out.add(event);
			}
		}
		return out;
	}

	private static String focused(TwoWayGridView grid) {
		View child = grid.getFocusedChild();
		// Null when no child holds focus, e.g. after the adapter is emptied.
		return child == null ? null : ((TextView) child).getText().toString();
	}

	@Test
	public void dpadMovesTheSelectionAndTheLongPageTurnsByWholePages() {
		LongPageGridView grid = show(new LongPageGridView(activity, columns()));
		// Six children are two rows of three, and item 0 holds focus after show.
		assertEquals(6, grid.getChildCount());
		assertEquals("item0", focused(grid));

		assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(2, grid.getSelectedItemPosition());
		// no item right of the last column: the grid leaves the key to the focus search
		assertFalse(grid.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null));
		assertEquals(2, grid.getSelectedItemPosition());

		// Down from item 2 goes to 5, inside the two shown rows, so nothing scrolls.
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0, grid.getFirstVisiblePosition());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		// row 2 is on the next page: the page turns by two rows and the focus follows
		assertEquals(6, grid.getFirstVisiblePosition());
		assertEquals(11, grid.getLastVisiblePosition());
		assertEquals("item8", focused(grid));
		// From 8 the next down reaches 11 on the same page; the one after would be 14, past the
		// end.
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		// the last row holds items 12 and 13 only: down from column 2 selects the last item
		assertEquals(13, grid.getSelectedItemPosition());
		assertEquals(12, grid.getFirstVisiblePosition());
		assertEquals(2, grid.getChildCount());
		assertFalse(grid.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null));

		// 13 sits in column 1, so up goes to 10 in row 3, and the page of rows 2 and 3 returns.
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(10, grid.getSelectedItemPosition());
		assertEquals(6, grid.getFirstVisiblePosition());
		assertEquals("[selected 1, selected 2, selected 5, selected 8, selected 11, selected 13, selected 10]",
				only("selected").toString());
		assertEquals("[scroll 0+6/14, scroll 6+6/14, scroll 12+2/14, scroll 6+6/14]", only("scroll").toString());

		// The click entry carries both the selected position and the cell's text.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(events.contains("click 10 item10"));
	}

	@Test
	public void aPlainGridScrollsByOneLineAndAHorizontalOneByColumns() {
		TwoWayGridView plain = show(new TwoWayGridView(activity, columns()));
		// Item 9 is in row 3, so a single row scrolls in and rows 2 and 3 show (first visible 6);
		// going back to 4 brings row 1 to the top, first visible 3, not a whole page back to 0.
		plain.setSelection(9);
		idle();
		assertEquals(6, plain.getFirstVisiblePosition());
		plain.setSelection(4);
		idle();
		assertEquals(3, plain.getFirstVisiblePosition());

		// horizontal: columns of 100 pixels, filled from top to bottom with three rows of 83
		TwoWayGridView across = show(new TwoWayGridView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.numRows, "3").addAttribute(R.attr.columnWidth, "100px")
				.addAttribute(R.attr.scrollDirectionPortrait, "horizontal")
				.addAttribute(R.attr.scrollDirectionLandscape, "horizontal").build()));
		// 250 / 3 rounds down to 83 pixels a row, and three 100-pixel columns fit the 300-pixel
		// width, so nine children show.
		assertEquals(9, across.getChildCount());
		assertEquals(83, across.getChildAt(1).getTop());
		assertEquals(100, across.getChildAt(3).getLeft());
		// Down from 0 selects 1; each right then moves one column of three, to 4 and then 7, all
		// inside the shown columns.
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(7, across.getSelectedItemPosition());
		assertEquals(0, across.getFirstVisiblePosition());
		// Item 10 is in the fourth column, just off the right edge, so the grid scrolls by that
		// one column and first visible becomes 3.
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(10, across.getSelectedItemPosition());
		assertEquals(3, across.getFirstVisiblePosition());
		assertEquals("item10", focused(across));
	}

	@Test
	public void dataChangesKeepTheSelectionInsideTheList() {
		LongPageGridView grid = show(new LongPageGridView(activity, columns()));
		grid.setSelection(13);
		idle();
		// Only positions 0 to 10 remain, so the selection at 13 is out of range and ends on the
		// new last item, with focus moving along.
		adapter.remove("item13");
		adapter.remove("item12");
		adapter.remove("item11");
		idle();
		assertEquals(10, grid.getSelectedItemPosition());
		assertEquals("item10", focused(grid));
		adapter.clear();
		idle();
		assertEquals(0, grid.getChildCount());
		assertEquals(-1, grid.getSelectedItemPosition());
		assertTrue(events.contains("nothing selected"));
		assertTrue(events.contains("scroll 0+0/0"));
	}

	@Test
	public void aTapClicksTheItemUnderItAndADragScrollsWithScrollStates() {
		LongPageGridView grid = show(new LongPageGridView(activity, columns()));
		long t = SystemClock.uptimeMillis();
		// The tap at (150,150) lands in column 150 / 100 = 1 and row 150 / 100 = 1, which is
		// position 1 * 3 + 1 = 4; the click is reported before the selection.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 150, 0));
		idle();
		assertEquals("[click 4 item4, selected 4]", events.toString());

		events.clear();
		// The finger moves up 110 pixels, a little over one row; the test expects item 6 first
		// afterwards and no click for this gesture.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 240, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150, 130, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 130, 0));
		idle();
		assertEquals(6, grid.getFirstVisiblePosition());
		assertEquals("[state 1, state 0]", only("state").toString());
		assertFalse(events.toString().contains("click"));
	}

	@Test
	public void theDetailGridHandsUpAndDownAtItsEdgesToItsKeyListener() {
		// A grid of the same name in another package, with a key listener for up and down at its
		// edges.
		com.lorretec.appstore.view.twowaygridview.TwoWayGridView grid = show(
				new com.lorretec.appstore.view.twowaygridview.TwoWayGridView(activity, columns()));
		grid.setKeyUpListener(new com.lorretec.appstore.view.twowaygridview.TwoWayGridView.onKeyListener() {
			@Override
			public boolean onKeyUp(View v) {
				events.add("up");
				return true;
			}

			@Override
			public boolean onKeyDown(View v) {
				events.add("down");
				return false;
			}
		});
		// Item 0 is on the top row, so up goes to the listener, and the listener's true becomes
		// the press result.
		assertTrue(press(KeyEvent.KEYCODE_DPAD_UP));
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		// Down from row 0 stays inside the grid, so the listener is not called; removing the
		// selection and scroll entries leaves only the listener's.
		assertEquals("[up]", events.toString().replaceAll(", selected \\d+", "").replaceAll(", scroll [^,\\]]+", ""));
		grid.setSelection(12);
		idle();
		events.clear();
		// Row 4 is the last row, so down from it reaches the listener; its false return is not
		// checked.
		grid.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
		assertEquals("[down]", events.toString());
	}
}
