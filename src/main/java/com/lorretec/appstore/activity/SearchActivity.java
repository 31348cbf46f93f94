/*
 * Hosts the search screen: an input fragment whose target is the result list fragment, a hint
 * panel shown while the query is empty, and a result-count line. onCreate links the input fragment
 * to the list with request code 20, then colors fixed character ranges of three hint strings. The
 * input fragment reports back through InputListener: an empty query shows the hints and hides the
 * count, and a search in progress hides the count. showCounts fills the count line and shows it.
 */
package com.lorretec.appstore.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.view.InputFragment;
import com.lorretec.appstore.view.ListFragment;

@SuppressLint("NewApi")
public class SearchActivity extends BaseTaskActivity implements
		InputFragment.InputListener {
	private final int INPUT_RQUEST_CODE = 20;
	private TextView mSearchCounts;
	private RelativeLayout search_hint;
	private TextView search_hint_tv_one, search_hint_tv_two,
			search_hint_tv_three;
	private ListFragment list = null;
	private String TAG = "SearchActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Both fragments are looked up after setContentView inflates the layout; if R.id.content
		// is not found, input is null and setTargetFragment throws NullPointerException.
		list = (ListFragment) getFragmentManager().findFragmentById(
				R.id.search_list);
		boolean flag = getWindow().getDecorView().isInTouchMode();
		Log.d(TAG, "flag:" + flag);
		Fragment input = getFragmentManager().findFragmentById(R.id.content);
		// Linking lets the input fragment reach the list through getTargetFragment and tag its
		// results with request code 20.
		input.setTargetFragment(list, INPUT_RQUEST_CODE);
		search_hint = (RelativeLayout) findViewById(R.id.search_hint);
		search_hint_tv_one = (TextView) findViewById(R.id.search_hint_tv_one);
		search_hint_tv_two = (TextView) findViewById(R.id.search_hint_tv_two);
		search_hint_tv_three = (TextView) findViewById(R.id.search_hint_tv_three);
		mSearchCounts = (TextView) findViewById(R.id.tv_total_search_count);
		SpannableStringBuilder builderone = new SpannableStringBuilder(
				getResources().getString(R.string.my_search_hint_one));
		// Span ends are exclusive, so 11 to 16 colors characters 11 through 15. Each hint string
		// must be at least as long as its largest end index or setSpan throws
		// IndexOutOfBoundsException, which ties these offsets to the text of every translation.
		builderone.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.search_text_color)), 11, 16,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		search_hint_tv_one.setText(builderone);
		SpannableStringBuilder buildertwo = new SpannableStringBuilder(
				getResources().getString(R.string.my_search_hint_two));
		// Four single-character spans, at indexes 4, 10, 14 and 18; the string needs at least 19
		// characters.
		buildertwo.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.search_text_color)), 4, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		buildertwo.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.search_text_color)), 10, 11,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		buildertwo.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.search_text_color)), 14, 15,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		buildertwo.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.search_text_color)), 18, 19,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		search_hint_tv_two.setText(buildertwo);
		SpannableStringBuilder builderthree = new SpannableStringBuilder(
				getResources().getString(R.string.my_search_hint_three));
		// Colors characters 4 through 8.
		builderthree.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.search_text_color)), 4, 9,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		search_hint_tv_three.setText(builderthree);
	}

	
	public void showCounts(int count){
		String mount = getResources().getString(R.string.my_search_counts);
		// The resource must hold one integer format slot; with a template such as "%d results", a
		// count of 3 gives "3 results".
		mSearchCounts.setText(String.format(mount, count));
		mSearchCounts.setVisibility(View.VISIBLE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void isInputNull(boolean isnull) {
		// An empty query brings back the hints and hides any count left from a previous search. A
		// non-empty query only hides the hints and leaves the count as it was.
		if (isnull) {
			search_hint.setVisibility(View.VISIBLE);
			mSearchCounts.setVisibility(View.GONE);
		} else {
			search_hint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSearhing() {
		mSearchCounts.setVisibility(View.GONE);
	}
}
