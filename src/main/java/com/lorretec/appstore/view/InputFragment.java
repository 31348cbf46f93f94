/*
 * A fragment that collects a search keyword either from an on-screen A–Z/0–9 button grid or from
 * the system soft keyboard, chosen by a touch-mode flag read from the host activity's intent. The
 * keyword lives in searchKeyWord and is mirrored into the EditText. Every text change rebuilds the
 * buffer from the field, so button presses and typing feed the same value. Button clicks, and in
 * touch mode each text change, pass the keyword to the target fragment's onSearch, and the host
 * activity is told that a search is under way and whether the field is empty. onAttach must run
 * before onActivityCreated, which reads the mode and then wires the views.
 */
package com.lorretec.appstore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import com.lorretec.appstore.R;

/**
 * <h1>搜索输入界面</h1>
 */
@SuppressLint("NewApi")
public class InputFragment extends Fragment {

	// =======================属性===========================
	private GridLayout gridviewLayout = null;
	/**
	 * The current keyword. The text watcher replaces this object on every field change, so no code
	 * should hold on to an older buffer. Button input caps it at 10 characters; typed input is not
	 * capped here.
	 */
	private StringBuffer searchKeyWord = new StringBuffer();
	private EditText mEditText = null;
	private String TAG = "InputFragment";

	/**
	 * Set in onAttach from the host activity and used by the text watcher on every change.
	 */
	private InputListener inputListener;
	/**
	 * True means soft-keyboard input with the grid left as laid out; false means the button grid
	 * is shown and gets focus.
	 */
	private boolean touchMode = false;

	// ========================= 内部类 =================================//

	public interface InputListener {
		/**
		 * Called on each text change, before the keyword buffer is rebuilt.
		 */
		public void onSearhing();

		/**
		 * Receives true when the field has just become empty and false otherwise.
		 */
		public void isInputNull(boolean isNull);
	}

	// ============================= 生命周期方法 ===================================//

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement InputListener, or this cast throws ClassCastException
		// when the fragment attaches.
		inputListener = (InputListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The boolean extra wins when it is true. The string extra "touch" is checked only
		// otherwise, and only an exact, case-sensitive "true" enables touch mode, so "TRUE" leaves
		// it false.
		touchMode = getActivity().getIntent().getBooleanExtra("touchMode",
				false);
		if (!touchMode) {
			if (getActivity().getIntent().getStringExtra("touch") != null) {
				touchMode = (getActivity().getIntent().getStringExtra("touch")
						.equals("true") ? true : false);
			}
		}

		// The views are looked up through the activity, so this runs only once the activity and
		// this fragment's inflated layout both exist.
		initView();
	}

	/**
	 * Makes the view focusable, including in touch mode, and requests focus. It then posts the
	 * keyboard request 250 ms later instead of making it straight after the focus request.
	 */
	public void showInputMethod(final View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		boolean flag = view.requestFocus();
		Log.d(TAG, "view.requestFocus()" + flag);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager im = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(view, 0);
			}
		}, 250);
	}

	private void initView() {
		// The watcher is attached before any button can be pressed, so every setText from the
		// click listener passes through it.
		mEditText = (EditText) getActivity().findViewById(R.id.editSearchText);
		mEditText.addTextChangedListener(textWatcher);
		gridviewLayout = (GridLayout) getActivity().findViewById(R.id.letters);
		if (touchMode) {
			// getString needs the fragment to be attached to an activity; the guard skips the hint
			// rather than throwing when it is not.
			if (isAdded())
				mEditText.setHint(getString(R.string.search_fist_wirte));
			showInputMethod(mEditText);
		} else {
			gridviewLayout.setVisibility(View.VISIBLE);
		}

		// ====定义各个按钮====//
		final Button letterA = (Button) getActivity().findViewById(R.id.a);
		final Button letterB = (Button) getActivity().findViewById(R.id.b);
		final Button letterC = (Button) getActivity().findViewById(R.id.c);
		final Button letterD = (Button) getActivity().findViewById(R.id.d);
		final Button letterE = (Button) getActivity().findViewById(R.id.e);
		final Button letterF = (Button) getActivity().findViewById(R.id.f);
		final Button letterG = (Button) getActivity().findViewById(R.id.g);
		final Button letterH = (Button) getActivity().findViewById(R.id.h);
		final Button letterI = (Button) getActivity().findViewById(R.id.i);
		final Button letterJ = (Button) getActivity().findViewById(R.id.j);
		final Button letterK = (Button) getActivity().findViewById(R.id.k);
		final Button letterL = (Button) getActivity().findViewById(R.id.l);
		final Button letterM = (Button) getActivity().findViewById(R.id.m);
		final Button letterN = (Button) getActivity().findViewById(R.id.n);
		final Button letterO = (Button) getActivity().findViewById(R.id.o);
		final Button letterP = (Button) getActivity().findViewById(R.id.p);
		final Button letterQ = (Button) getActivity().findViewById(R.id.q);
		// In grid mode the Q key takes initial focus, so directional navigation has a starting
		// key.
		if (!touchMode)
			letterQ.requestFocus();
		final Button letterR = (Button) getActivity().findViewById(R.id.r);
		final Button letterS = (Button) getActivity().findViewById(R.id.s);
		final Button letterT = (Button) getActivity().findViewById(R.id.t);
		final Button letterU = (Button) getActivity().findViewById(R.id.u);
		final Button letterV = (Button) getActivity().findViewById(R.id.v);
		final Button letterW = (Button) getActivity().findViewById(R.id.w);
		final Button letterX = (Button) getActivity().findViewById(R.id.x);
		final Button letterY = (Button) getActivity().findViewById(R.id.y);
		final Button letterZ = (Button) getActivity().findViewById(R.id.z);

		final Button digit0 = (Button) getActivity().findViewById(R.id.digit0);
		final Button digit1 = (Button) getActivity().findViewById(R.id.digit1);
		final Button digit2 = (Button) getActivity().findViewById(R.id.digit2);
		final Button digit3 = (Button) getActivity().findViewById(R.id.digit3);
		final Button digit4 = (Button) getActivity().findViewById(R.id.digit4);
		final Button digit5 = (Button) getActivity().findViewById(R.id.digit5);
		final Button digit6 = (Button) getActivity().findViewById(R.id.digit6);
		final Button digit7 = (Button) getActivity().findViewById(R.id.digit7);
		final Button digit8 = (Button) getActivity().findViewById(R.id.digit8);
		final Button digit9 = (Button) getActivity().findViewById(R.id.digit9);

		// The delete key shares the click listener; the listener tells it apart by its view id.
		final Button letterXin = (Button) getActivity().findViewById(
				R.id.delete);

		// ============== 给按钮设置键盘按钮事件=========//
		letterXin.setOnClickListener(new KeyWordClickListener());
		letterA.setOnClickListener(new KeyWordClickListener());
		letterB.setOnClickListener(new KeyWordClickListener());
		letterC.setOnClickListener(new KeyWordClickListener());
		letterD.setOnClickListener(new KeyWordClickListener());
		letterE.setOnClickListener(new KeyWordClickListener());
		letterF.setOnClickListener(new KeyWordClickListener());
		letterG.setOnClickListener(new KeyWordClickListener());
		letterH.setOnClickListener(new KeyWordClickListener());
		letterI.setOnClickListener(new KeyWordClickListener());
		letterJ.setOnClickListener(new KeyWordClickListener());
		letterK.setOnClickListener(new KeyWordClickListener());
		letterL.setOnClickListener(new KeyWordClickListener());
		letterM.setOnClickListener(new KeyWordClickListener());
		letterN.setOnClickListener(new KeyWordClickListener());
		letterO.setOnClickListener(new KeyWordClickListener());
		letterP.setOnClickListener(new KeyWordClickListener());
		letterQ.setOnClickListener(new KeyWordClickListener());
		letterR.setOnClickListener(new KeyWordClickListener());
		letterS.setOnClickListener(new KeyWordClickListener());
		letterT.setOnClickListener(new KeyWordClickListener());
		letterU.setOnClickListener(new KeyWordClickListener());
		letterV.setOnClickListener(new KeyWordClickListener());
		letterW.setOnClickListener(new KeyWordClickListener());
		letterX.setOnClickListener(new KeyWordClickListener());
		letterY.setOnClickListener(new KeyWordClickListener());
		letterZ.setOnClickListener(new KeyWordClickListener());

		digit0.setOnClickListener(new KeyWordClickListener());
		digit1.setOnClickListener(new KeyWordClickListener());
		digit2.setOnClickListener(new KeyWordClickListener());
		digit3.setOnClickListener(new KeyWordClickListener());
		digit4.setOnClickListener(new KeyWordClickListener());
		digit5.setOnClickListener(new KeyWordClickListener());
		digit6.setOnClickListener(new KeyWordClickListener());
		digit7.setOnClickListener(new KeyWordClickListener());
		digit8.setOnClickListener(new KeyWordClickListener());
		digit9.setOnClickListener(new KeyWordClickListener());

		// Explicit focus links: moving up from the top letter row, or left from Q, reaches delete.
		// Digit 2 and A, and digit 5 and Z, are linked left and right so focus can cross between
		// the digit block and the letter block.
		letterQ.setNextFocusUpId(R.id.delete);
		letterQ.setNextFocusLeftId(R.id.delete);
		letterW.setNextFocusUpId(R.id.delete);
		letterE.setNextFocusUpId(R.id.delete);
		letterR.setNextFocusUpId(R.id.delete);
		letterT.setNextFocusUpId(R.id.delete);
		letterY.setNextFocusUpId(R.id.delete);
		letterU.setNextFocusUpId(R.id.delete);
		letterI.setNextFocusUpId(R.id.delete);
		letterO.setNextFocusUpId(R.id.delete);
		letterP.setNextFocusUpId(R.id.delete);
		
		digit1.setNextFocusUpId(R.id.delete);
		digit2.setNextFocusUpId(R.id.delete);
		digit2.setNextFocusRightId(R.id.a);
		letterA.setNextFocusLeftId(R.id.digit2);
		letterZ.setNextFocusLeftId(R.id.digit5);
		digit5.setNextFocusRightId(R.id.z);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Edits the outer fragment's keyword buffer and field. The button's label text is the
	 * character that gets appended.
	 */
	class KeyWordClickListener implements View.OnClickListener {

		public KeyWordClickListener() {
		}

		public void onClick(View v) {
			int id = v.getId();
			Button bt = (Button) v;
			String result = (String) bt.getText();
			switch (id) {

			// ===========删除键================//
			case R.id.delete:

				// Removes the last character, so "ABC" becomes "AB". On an empty buffer the field
				// is left alone, but the keyword is still forwarded below.
				int len = searchKeyWord.toString().length();
				if (len > 0) {
					searchKeyWord = searchKeyWord.deleteCharAt(searchKeyWord
							.length() - 1);

					// setText fires the text watcher, which swaps searchKeyWord for a fresh buffer
					// built from the field.
					mEditText.setText(searchKeyWord);
				}
				break;

			// ============ 字母和数字键，最多10个字符 =================//
			default:
				// Appends only while fewer than 10 characters are held. An eleventh press changes
				// nothing but still forwards the unchanged keyword.
				if (searchKeyWord.length() < 10) {
					searchKeyWord.append(result);
					mEditText.setText(searchKeyWord);
				}
				break;
			}

			// After either branch, the keyword goes to the target fragment. The fragment needs a
			// target fragment set that is a ListFragment, otherwise this call fails.
			Log.d(TAG, "searchKeyWord:" + String.valueOf(searchKeyWord));

			((ListFragment) getTargetFragment()).onSearch(searchKeyWord
					.toString());
		}
	}

	/**
	 * The one path that keeps searchKeyWord equal to the field text, whether the change came from
	 * a button or from typing.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
			// Moves the caret to the end after each change, so text set by the keys leaves it
			// after the last character.
			CharSequence text = mEditText.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (inputListener != null)
				inputListener.onSearhing();
			// The buffer is rebuilt from the new field contents rather than edited in place.
			searchKeyWord = new StringBuffer(s.toString());
			// In touch mode the watcher forwards the search. In grid mode the click listener does
			// it instead.
			if (touchMode) {
				((ListFragment) getTargetFragment()).onSearch(searchKeyWord
						.toString());
			}
			// Notifies the host activity that the field is non-empty (false) or empty (true).
			if (searchKeyWord != null && searchKeyWord.length() > 0) {
				inputListener.isInputNull(false);
			} else
				inputListener.isInputNull(true);

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without attaching, because the container attaches the returned view itself.
		return inflater.inflate(R.layout.search_input, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
