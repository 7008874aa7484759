/*
 * Drives an on-screen numeric keypad shown in a KeyboardView of the host activity and applies its
 * keys to whichever EditText has focus. The constructor attaches the keyboard layout and key
 * listener and keeps the system keyboard hidden. registerEditText wires each field so that gaining
 * focus or a click calls showCustomKeyboard and losing focus hides the pad. onKey then edits the
 * focused field's text and cursor, moves focus between fields, or closes the pad.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class NumericalCustomKeyboard {
	public static final int SAVED_ITEMS = 1;
	public static final int WORKSHEET_ITEMS = 2;
	public static final int MACRO_ITEMS = 3;
	/**
	 * Shared by every registered field, and each registerEditText call overwrites it, so the last
	 * registration decides which layout showCustomKeyboard uses.
	 */
	private int _selectedItem;

	private KeyboardView mKeyboardView;
	protected Activity mHostActivity;

	/**
	 * Only key presses do anything; the press, release, text and swipe callbacks are empty.
	 */
	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

		public static final int CodeDelete = -5; // Keyboard.KEYCODE_DELETE
		public static final int CodeCancel = -3; // Keyboard.KEYCODE_CANCEL
		// Custom codes for navigation and clearing; keys in the loaded layout must send exactly
		// these values for the matching branches in onKey to run.
		public static final int CodePrev = 55000;
		public static final int CodeAllLeft = 55001;
		public static final int CodeLeft = 55002;
		public static final int CodeRight = 55003;
		public static final int CodeAllRight = 55004;
		public static final int CodeNext = 55005;
		public static final int CodeClear = 55006;

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			// NOTE We can say '<Key android:codes="49,50"
			// android:keyLabel="1" />' in the xml file; all codes come in
			// keyCodes, the first in this list in primaryCode
			// Get the EditText and its Editable
			try {
				// Keys act on the field that holds window focus at that moment, not on a stored
				// reference. With no focused EditText the key is dropped.
				View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
				if (focusCurrent == null)
					return;
				if (!(focusCurrent instanceof EditText)) {
					return;
				}
				EditText edittext = (EditText) focusCurrent;

				Editable editable = edittext.getText();
				int start = edittext.getSelectionStart();
				// Apply the key to the edittext
				if (primaryCode == CodeCancel) {
					setComputedValueToRelativeField(
							edittext,
							String.valueOf(edittext.getText().toString()));
					hideCustomKeyboard();
				} else if (primaryCode == CodeDelete) {
					if (editable != null && start > 0)
						editable.delete(start - 1, start);
				} else if (primaryCode == CodeClear) {
					if (editable != null)
						editable.clear();

				} else if (primaryCode == CodeLeft) {
					if (start > 0)
						edittext.setSelection(start - 1);
				} else if (primaryCode == CodeRight) {
					// Cursor moves stop at both ends, so Left at position 0 and Right at the text
					// length do nothing.
					if (start < edittext.length())
						edittext.setSelection(start + 1);
				} else if (primaryCode == CodeAllLeft) {
					edittext.setSelection(0);
				} else if (primaryCode == CodeAllRight) {
					edittext.setSelection(edittext.length());
				} 
				else if (primaryCode == CodePrev) {
					View v = edittext.focusSearch(View.FOCUS_BACKWARD);
					if(v!=null)
						v.requestFocus();
				}
				else if (primaryCode == CodeNext) {
					View v =edittext.focusSearch(View.FOCUS_FORWARD);
					if(v!=null)
						v.requestFocus();
				}
				else if (primaryCode == 46) {
					// Code 46 is the character '.', and it goes to dot() so that a value gets at
					// most one decimal point.
					dot();
				}
				else {
					/*
					 * Get currently displayed text in textview & Do not allow
					 * to add new text once pf,wc has been added...
					 */
					ClearSelection();

					// Once the text ends in C, W, P or F, further keys are ignored; after "12PF",
					// for example, nothing more can be typed until Delete or Clear is used.
					if (!shouldStopEntries(edittext.getText().toString())) {
						// Three codes insert two-letter suffixes (71 gives "PF", 68 gives "PC", 88
						// gives "WC"). Any other code is inserted as its character, so 49 inserts
						// "1".
						if (primaryCode == 71 || primaryCode == 68
								|| primaryCode == 88) {
							if (primaryCode == 71)
								editable.insert(start, "PF");
							else if (primaryCode == 68)
								editable.insert(start, "PC");
							else if (primaryCode == 88)
								editable.insert(start, "WC");
						} else
							editable.insert(start,
									Character.toString((char) primaryCode));
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		// Empties the entire field, not just the selected range, whenever selection start and end
		// differ.
		void ClearSelection() {
			if (TextBox().getSelectionStart() != TextBox().getSelectionEnd()) {
				clear();
			}
		}

		// Appends the point at the end of the text wherever the cursor was. Empty text becomes
		// "0.", "-" becomes "-0." and "12" becomes "12.", while text that already contains a point
		// is left unchanged.
		void dot() {

			ClearSelection();
			allRight();
			if (isTextEmpty()
					|| (text().length() == 1 && text().equals("-"))) {

				Text().insert(text().length(), "0.");
			} else {
				if (!text().contains("."))
					Text().insert(text().length(), ".");
			}
		}

		void allRight() {
			TextBox().setSelection(Text().length());
		}

		boolean isTextEmpty() {
			return StringUtil.isEmpty(text());
		}

		// Returns the focused EditText or null. Text(), text() and clear() all go through it, so
		// they act on whichever field has focus when they are called.
		EditText TextBox() {

			View focusCurrent = mHostActivity.getWindow().getCurrentFocus();

			if (focusCurrent != null && focusCurrent instanceof EditText)
				return (EditText) focusCurrent;

			return null;
		}

		String text() {
			return (Text() != null) ? Text().toString()
					: "";
		}

		void clear() {
			if (Text() != null)
				Text().clear();
		}

		Editable Text() {
			return TextBox().getText();
		}

		protected boolean isDryArea(String locId) {
			return GenericDAO.getDryArea(locId, "1") != null;
		}

		// Checks only the last character, so "PF" and "PC" are caught through F or C, and "WC"
		// through C.
		private boolean shouldStopEntries(String text) {
			// Do not entrees if text is ends with W or P or F or C.
			return (text.endsWith("C") || text.endsWith("W")
					|| text.endsWith("P") || text.endsWith("F"));
		}

		protected void setComputedValueToRelativeField(EditText et, String val) {
					}

		@Override
		public void onPress(int primaryCode) {

		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeUp() {

		}

		@Override
		public void swipeDown() {

		}
	};

	/**
	 * Returns a new NumericalCustomKeyboard. Sets up the onscreen keyboard.
	 */
	public NumericalCustomKeyboard(Activity host, int viewid, int layoutid) {
		// viewid must name a KeyboardView in the host's current layout, and layoutid a keyboard
		// XML resource. Key previews are turned off.
		mHostActivity = host;
		mKeyboardView = (KeyboardView) mHostActivity.findViewById(viewid);
		mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);

		mHostActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * Hide the keyboard.
	 */
	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	/**
	 * Register an EditText field from the custom keyboard.
	 * 
	 * @param editText
	 */
	public void registerEditText(EditText editText, int selectedItem) {
		_selectedItem = selectedItem;
		/**
		 * Show the custom keyboard when the field gains focus, hide it when
		 * the focus is lost.
		 */
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the pad and losing it hides the pad, so moving between
				// fields with Prev or Next hides it and shows it again.
				if (hasFocus)
					showCustomKeyboard(v);
				else
					hideCustomKeyboard();
			}
		});

		/**
		 * Sets an OnClickListener to the EditText field.
		 */
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});

		/**
		 * Pass the touch to the field while suppressing the system keyboard.
		 */
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText edittext = (EditText) v;
				final int inType = edittext.getInputType();
				// The input type is TYPE_NULL only while the touch is handled, so the field places
				// its cursor without opening the system keyboard. The original type is then
				// restored, and returning true consumes the event.
				edittext.setInputType(InputType.TYPE_NULL);
				edittext.onTouchEvent(event);
				edittext.setInputType(inType);
				return true;
			}

		});

		/**
		 * Disable suggestions.
		 */
		editText.setInputType(editText.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

	}

	/**
	 * Display the custom keyboard.
	 */
	public void showCustomKeyboard(View v) {
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		ScrollView scrollView;
		// SAVED_ITEMS uses the saved-items scroll view; any other mode uses the category one.
		if (_selectedItem == SAVED_ITEMS) {
			scrollView = (ScrollView) mHostActivity
					.findViewById(R.id.ScrollViewSaved);
		} else {
			scrollView = (ScrollView) mHostActivity
					.findViewById(R.id.scrollViewCat);
		}

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// The scroll view is sized to fill the space above the matching keyboard view, so the
		// fields sit above the pad rather than under it.
		if (_selectedItem == SAVED_ITEMS) {
			param.addRule(RelativeLayout.ABOVE, mHostActivity
					.findViewById(R.id.keyboardviewcustprice).getId());
		} else {
			param.addRule(RelativeLayout.ABOVE,
					mHostActivity.findViewById(R.id.keyboardviewcat)
							.getId());
		}
		scrollView.setLayoutParams(param);

		// If EditText has empty values, then put the cursor out of EditText
		EditText editText = (EditText) v;

		final String DEFAULT_VALUE = "0";

		boolean shouldPutEmpty = false;
		// An empty field briefly holds "0" while the view scrolls to the field's baseline, and is
		// then emptied again.
		if (StringUtil.isEmpty(editText.getText().toString())) {
			editText.setText(DEFAULT_VALUE);
			shouldPutEmpty = true;
		}

		scrollView.scrollTo(0, v.getBaseline());
		if (shouldPutEmpty) {
			editText.setText("");
		} else {
			// Move the insert cursor to the end of the visible text.
			StringBuilder str = new StringBuilder();
			str.append(editText.getText().toString());
			str.append(" ");
			// The text is set once with a trailing space and then again without it, which rewrites
			// the same value. selectAll then selects it, so the first key press replaces it.
			editText.setText(str.toString());
			str.deleteCharAt(str.length() - 1);
			editText.setText(str.toString());
			editText.selectAll();
		}

		// Hide the default keyboard.
		if (v != null)
			((InputMethodManager) mHostActivity
					.getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow((null == v ? null : v
							.getWindowToken()), 0);
	}

}
