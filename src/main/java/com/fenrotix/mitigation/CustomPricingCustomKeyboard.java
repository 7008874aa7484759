/*
 * Drives an on-screen KeyboardView that stands in for the system input method on the pricing
 * screen's quantity and formula fields. Each registered EditText shows the keyboard on focus,
 * click or touch, with a key layout chosen from the current area's saved damage, and hides it on
 * blur or cancel. Key presses go through one shared listener, which edits the focused field: it
 * inserts digits, operators and area codes, moves the cursor, or moves focus. When editing ends,
 * the text is checked and evaluated, and the number is written into the EditText held in the
 * field's tag.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.util.LineItemUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class CustomPricingCustomKeyboard {
	/**
	 * Host fragment; its root view supplies the keyboard, scroll views and list, and
	 * getView().findFocus() gives the field that every key press edits.
	 */
	protected CustomPricingHome mHostActivity;
	private KeyboardView mKeyboardView;
	private OnLayoutChangeListener mLayoutChangeListener;
	/**
	 * Area parameter codes, filled once in the constructor; passed to LineItemUtils for truncation
	 * and for resolving codes inside expressions.
	 */
	private ArrayList<String> areaParamCodes;
	private String _areaId;

	/**
	 * Chooses which scroll view and anchor the keyboard sits under: SAVED_ITEMS uses the
	 * saved-items views, and any other value uses the category views and list.
	 */
	private int _selectedItem;
	public static final int SAVED_ITEMS = 1;
	public static final int WORKSHEET_ITEMS = 2;
	public static final int MACRO_ITEMS = 3;

	/**
	 * Set only when the keyboard is shown for a non-saved item, and kept afterwards; cancel uses
	 * it to give the list back its full height.
	 */
	ListView lvData = null;

	public void setAreaId(final String areaId) {
		this._areaId = areaId;
	}

	public String getAreaId() {
		return StringUtil.toString(this._areaId);
	}

	public void setSelectedItem(int selectedItem) {
		_selectedItem = selectedItem;
	}

	public int getSelectedItem() {
		return _selectedItem;
	}

	private OnKeyboardActionListener mOnKeyboardActionListener = new OnKeyboardActionListener() {

		// Custom key codes for cursor, focus and clear keys, kept well above the character and
		// area-code values handled in onKey so the two ranges do not meet.
		public static final int CodePrev = 55000;
		public static final int CodeAllLeft = 55001;
		public static final int CodeLeft = 55002;
		public static final int CodeRight = 55003;
		public static final int CodeAllRight = 55004;
		public static final int CodeNext = 55005;
		public static final int CodeClear = 55006;
		public static final int CodeDelete = -5; /*
												 * Keyboard.KEYCODE_DELETE
												 */
		public static final int CodeCancel = -3; /*
												 * Keyboard.KEYCODE_CANCEL
												 */

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			try {
				// Keys act on whichever view has focus in the host, not on a stored field, so
				// focus moves made by Prev and Next change the target of the next key.
				final View focusCurrent2 = mHostActivity.getView()
						.findFocus();
				if (focusCurrent2 == null)
					return;
				EditText edittext;
				if (!(focusCurrent2 instanceof EditText)) {
					edittext = (EditText) focusCurrent2;
					setComputedValueToRelativeField(edittext, edittext
							.getText().toString());
					return;
				}
				edittext = (EditText) focusCurrent2;
				final Editable editable = edittext.getText();

				int start = edittext.getSelectionStart();
				// Cancel undoes the list shrink done in showCustomKeyboard, commits the typed text
				// to the related field, then hides the keyboard.
				if (primaryCode == CodeCancel) {
					if (lvData != null) {
						if (lvData.getVisibility() == View.VISIBLE) {
							final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT);

							lvData.setLayoutParams(layoutParams);

						}
					}
					setComputedValueToRelativeField(edittext, edittext
							.getText().toString());
					hideCustomKeyboard();
				} else {
					if (primaryCode == CodeDelete) {
						// If the text ends in a letter, the whole trailing run of letters is
						// removed at once, whatever the cursor position, so an area code goes in
						// one press: "3*APF" becomes "3*". Otherwise the one character before the
						// cursor is removed.
						if (editable != null && start > 0)
							if (Character
									.isAlphabetic(edittext
											.getText()
											.toString()
											.charAt(
													edittext.getText()
															.toString()
															.length() - 1))) {
								int size = edittext.getText().toString()
										.length();
								while ((size != 0)
										&& (Character.isAlphabetic(edittext
												.getText().toString()
												.charAt(size - 1)))) {
									size--;
								}
								editable.delete(size, edittext.length());
							} else
								editable.delete(start - 1, start);
					} else if (primaryCode == CodeClear) {
						if (editable != null)
							editable.clear();
					} else if (primaryCode == CodeLeft) {
						if (start > 0)
							edittext.setSelection(start - 1);
					} else if (primaryCode == CodeRight) {
						if (start < edittext.length())
							edittext.setSelection(start + 1);
					} else if (primaryCode == CodeAllLeft) {
						edittext.setSelection(0);
					} else if (primaryCode == CodeAllRight) {
						edittext.setSelection(edittext.length());
					} else if (primaryCode == CodePrev) {
						// focusSearch finds the previous or next focusable view; when focus lands
						// on another registered field, its focus listener commits this field and
						// shows the keyboard for the new one.
						final View focusNew = edittext.focusSearch(View.FOCUS_BACKWARD);
						if (focusNew != null)
							focusNew.requestFocus();
					} else if (primaryCode == CodeNext) {
						final View focusNew = edittext.focusSearch(View.FOCUS_FORWARD);
						if (focusNew != null)
							focusNew.requestFocus();
					} else if (primaryCode == '.') {
						// dot() always appends at the end of the text rather than at the cursor.
						dot();
						truncateData(".", edittext);
					} else { // insert character
						// After showCustomKeyboard selects all text, the first typed key wipes the
						// whole field here, so it replaces the old value instead of being added to
						// it.
						ClearSelection();
						start = edittext.getSelectionStart();
						if (!shouldStopEntries(edittext.getText().toString())) {
							// Letter keys G, D and X and the numbered codes insert multi-character
							// area codes or operators; G gives "PF", D "PC", X "WC", 900 to 902
							// give "AF", "AC", "APF", 1000 gives "WCF", and 1001 to 1006 give + -
							// * / ( ).
							if (primaryCode == 'G'
									|| primaryCode == 'D'
									|| primaryCode == 'X'
									|| isAffectedKeyCode(primaryCode)) {
								if (primaryCode == 'G') {
									editable.insert(start, "PF");
									truncateData("PF", edittext);
								} else if (primaryCode == 'D') {
									editable.insert(start, "PC");
									truncateData("PC", edittext);
								} else if (primaryCode == 'X') {
									editable.insert(start, "WC");
									truncateData("WC", edittext);
								} else if (primaryCode == 900) {
									editable.insert(start, "AF");
									truncateData("AF", edittext);
								} else if (primaryCode == 901) {
									editable.insert(start, "AC");
									truncateData("AC", edittext);
								} else if (primaryCode == 902) {
									editable.insert(start, "APF");
									truncateData("APF", edittext);
								} else if (primaryCode == 1000) {
									editable.insert(start, "WCF");
									truncateData("WCF", edittext);
								} else if (primaryCode == 1001) {
									editable.insert(start, "+");
									truncateData("+", edittext);
								} else if (primaryCode == 1002) {
									editable.insert(start, "-");
									truncateData("-", edittext);
								} else if (primaryCode == 1003) {
									editable.insert(start, "*");
									truncateData("*", edittext);
								} else if (primaryCode == 1004) {
									editable.insert(start, "/");
									truncateData("/", edittext);
								} else if (primaryCode == 1005) {
									editable.insert(start, "(");
									truncateData("(", edittext);
								} else if (primaryCode == 1006) {
									editable.insert(start, ")");
									truncateData(")", edittext);
								}

							} else {
								// Any other code is inserted as the character with that value, so
								// digit keys use their character codes, such as '7' for 7.
								final char code = (char) primaryCode;
								editable.insert(start, Character.toString(code));
								truncateData(Character.toString(code), edittext);
							}

						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Clears the entire text, not only the selected range, whenever any selection exists.
		void ClearSelection() {
			if (TextBox().getSelectionStart() != TextBox().getSelectionEnd())
				clear();
		}

		private void truncateData(String text, EditText edittext) {
			LineItemUtils.truncateData(text, edittext, areaParamCodes);
		}

		// Moves the cursor to the end and appends a decimal point, adding a leading zero when the
		// text is empty or only a minus sign: "" becomes "0." and "-" becomes "-0.".
		void dot() {

			ClearSelection();
			allRight();
			if (isTextEmpty() || (text().length() == 1 && text().equals("-")))
				Text().insert(text().length(), "0.");
			else
				Text().insert(text().length(), ".");
		}

		boolean isTextEmpty() {
			return StringUtil.isEmpty(text());
		}

		void allRight() {
			TextBox().setSelection(Text().length());
		}

		// Returns the focused EditText, or null when focus is elsewhere.
		EditText TextBox() {
			final View focusCurrent = mHostActivity.getView()
					.findFocus();
			return (focusCurrent != null && focusCurrent instanceof EditText) ? ((EditText) focusCurrent)
					: null;
		}

		String text() {
			return Text() != null ? Text().toString() : "";
		}

		void clear() {
			if (Text() != null)
				Text().clear();

		}

		Editable Text() {
			return TextBox().getText();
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
		public void swipeDown() {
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

		private boolean shouldStopEntries(String text) {
			return false;
		}

		private boolean isAffectedKeyCode(int parmCode) {
			if (parmCode == new Integer(900) || parmCode == new Integer(901)
					|| parmCode == new Integer(902)
					|| parmCode == new Integer(1000)
					|| parmCode == new Integer(1001)
					|| parmCode == new Integer(1002)
					|| parmCode == new Integer(1003)
					|| parmCode == new Integer(1004)
					|| parmCode == new Integer(1005)
					|| parmCode == new Integer(1006)
					|| parmCode == new Integer(9999)
					|| parmCode == new Integer(9998)) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Finds the KeyboardView by viewid in the host's root view, loads the layoutid keys as the
	 * starting layout, turns off key previews and hides the system soft keyboard for the window.
	 */
	public CustomPricingCustomKeyboard(CustomPricingHome mHostActivity,
			int viewid, int layoutid) {
		this.mHostActivity = mHostActivity;
		mKeyboardView = (KeyboardView) mHostActivity._rootView
				.findViewById(viewid);
		mKeyboardView.setKeyboard(new Keyboard(this.mHostActivity
				.getActivity(), layoutid));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
		this.mHostActivity.getActivity().getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		areaParamCodes = new ArrayList<String>();
		initAreaParamCodes();
	}

	/**
	 * Listed with the three-letter codes first, then two-letter, then one-letter.
	 */
	private void initAreaParamCodes() {
		areaParamCodes.add("APF");
		areaParamCodes.add("WCF");
		areaParamCodes.add("PF");
		areaParamCodes.add("PC");
		areaParamCodes.add("WC");
		areaParamCodes.add("AF");
		areaParamCodes.add("AC");
		areaParamCodes.add("P");
		areaParamCodes.add("W");
		areaParamCodes.add("F");
		areaParamCodes.add("C");
		areaParamCodes.add("V");
	}

	public boolean isCustomKeyboardVisible() {
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Refreshes the area's floor values, loads it, and asks GenericDAO whether its damage is
	 * lower-wall only; linear feet and lower-wall square feet that fail to parse stay at 0.
	 */
	private boolean usesLinearFeet() {
		double lft = 0.00, damage = 0.0f;
		Utils.updateFloorValuesWithAreaValues(getAreaId());
		DryArea dryArea = GenericDAO.getDryArea(getAreaId(), "1");
		try {
			lft = Double.parseDouble(dryArea.AffLnrFeet());
		} catch (Exception e) {
			e.printStackTrace();
		}
		dryArea.getfloorSqft();
		damage = dryArea.getAffFloorSqft();

		double lowerWallSqFt = 0.00;
		try {
			lowerWallSqFt = Double.parseDouble(dryArea.affLowerWallSqft());
		} catch (Exception e) {
			e.printStackTrace();
		}
		double wallSqFt = dryArea.getAffWallSqft();
		double cieliSqFt = dryArea.getAffCeilSqft();
		int isFloorWetOnly = GenericDAO.getFloorWetOnly(dryArea
				.get_guid_tx());
		boolean linearFeetVisible = GenericDAO.hasOnlyLowerWallDamage(damage,
				cieliSqFt, wallSqFt, lowerWallSqFt, lft, isFloorWetOnly);
		return linearFeetVisible;
	}

	/**
	 * Picks one of three layouts: no saved total affected gives the no-damage keys, otherwise
	 * linear-feet keys when only lower-wall damage is found, else floor-damage keys.
	 */
	private int getLayoutIdForArea() {
		if (GenericDAO.isTotalAffectedSaved(getAreaId())) {
			return usesLinearFeet() ? R.xml.hexbdlnftdamage
					: R.xml.hexbdfloordamage;
		}

		return R.xml.hexbdnodamage;
	}

	/**
	 * Runs before every show, so the layout follows the current area id; areas with no dry-area
	 * record get the hexkbd3 layout.
	 */
	private void resetKeyBoardLayout() {

		if (isDryArea(getAreaId())) {

			mKeyboardView.setKeyboard(new Keyboard(mHostActivity
					.getActivity(), getLayoutIdForArea()));
			mKeyboardView.setPreviewEnabled(false);
			mKeyboardView
					.setOnKeyboardActionListener(mOnKeyboardActionListener);
			// The old layout listener is removed before its replacement is added, so only one
			// stays registered however often the keyboard is shown.
			mKeyboardView.removeOnLayoutChangeListener(mLayoutChangeListener);
			mKeyboardView.addOnLayoutChangeListener(mLayoutChangeListener = new OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top,
						int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
				}
			});

			mHostActivity.getActivity()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} else {
			mKeyboardView.setKeyboard(new Keyboard(mHostActivity
					.getActivity(), R.xml.hexkbd3));
			mKeyboardView.setPreviewEnabled(false);
			mKeyboardView
					.setOnKeyboardActionListener(mOnKeyboardActionListener);
			mKeyboardView.removeOnLayoutChangeListener(mLayoutChangeListener);
			mKeyboardView.addOnLayoutChangeListener(mLayoutChangeListener = new OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top,
						int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {

				}
			});
			mHostActivity.getActivity()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

	}

	public void showCustomKeyboard(View v) {

		resetKeyBoardLayout();
		final int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		ScrollView sView;

		// Only SAVED_ITEMS selects the saved scroll view; any other item type uses the category
		// scroll view and also looks up the list.
		if (_selectedItem == SAVED_ITEMS) {
			sView = (ScrollView) mHostActivity._rootView.findViewById(
					R.id.ScrollViewSaved);
		} else {
			sView = (ScrollView) mHostActivity._rootView.findViewById(
					R.id.scrollViewCat);
			lvData = (ListView) mHostActivity._rootView.findViewById(
					R.id.lstView);

			if (sView.getVisibility() == View.VISIBLE) {

				System.out.println("visible");
			} else {
				System.out.println("invisible");
			}
		}
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Anchors the scroll view above the matching keyboard view so the keyboard does not cover
		// the fields.
		if (_selectedItem == SAVED_ITEMS) {
			layoutParams.addRule(
					RelativeLayout.ABOVE,
					mHostActivity._rootView
							.findViewById(R.id.keyboardviewcustprice).getId());
		} else {
			layoutParams.addRule(
					RelativeLayout.ABOVE,
					mHostActivity._rootView
							.findViewById(R.id.keyboardviewcat).getId());
		}
		sView.setLayoutParams(layoutParams);
		final EditText edittext = (EditText) v;
		boolean empty = false;
		// An empty field is given "0" for the scroll and layout steps and emptied again further
		// down.
		if (StringUtil.isEmpty(edittext.getText().toString())) {
			edittext.setText("0");
			empty = true;
		}

		sView.scrollTo(0, v.getBaseline());

		if (lvData != null) {
			if (lvData.getVisibility() == View.VISIBLE) {
				final int keyboardHeight = mKeyboardView.getKeyboard()
						.getHeight();
				final int dummyspace = UIUtils
						.getConvertDpToPx(mHostActivity.getActivity(), 200f);

				final DisplayMetrics dm = UIUtils
						.getDisplayMetrics(mHostActivity.getActivity());

				final int screenHeight = dm.heightPixels;
				// Integer math: with a 1920 px tall screen and a 600 px keyboard, noOfRows is 3
				// and the list height is 1920 / 3 = 640 px plus 100 dp.
				final int noOfRows = dm.heightPixels
						/ mKeyboardView.getKeyboard().getHeight();

				final int heightForListView = dm.heightPixels / noOfRows
						+ UIUtils.getConvertDpToPx(
								mHostActivity.getActivity(), 100f);

				final RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, heightForListView);
				lvData.setLayoutParams(layoutParams1);

			}
		}

		if (empty) {
			edittext.setText("");
		} else {
			// Sets the text with a trailing space, then sets it again without one, and selects
			// everything so the next key replaces the value through ClearSelection.
			final StringBuilder sb = new StringBuilder();
			sb.append(edittext.getText().toString()).append(" ");
			edittext.setText(sb.toString());
			sb.deleteCharAt(sb.length() - 1);
			edittext.setText(sb.toString());
			edittext.selectAll();
		}
		// Dismisses any system soft keyboard still open for this window.
		if (v != null) {
			((InputMethodManager) mHostActivity.getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);

		}
	}

	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	/**
	 * _selectedItem is set on every registration, so the item type of the last registered field is
	 * used for all fields.
	 */
	public void registerEditText(final EditText edittext, int itemType) {
		_selectedItem = itemType;
		edittext.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showCustomKeyboard(v);
				} else {
					// Losing focus commits the value before hiding, so moving between fields
					// computes each one in turn.
					setComputedValueToRelativeField(edittext, edittext.getText().toString());
					hideCustomKeyboard();
				}
			}
		});

		edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});

		edittext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Input type is set to TYPE_NULL only while the touch is handled, so the tap still
				// places the cursor but no system keyboard opens; returning true consumes the
				// event.
				EditText edittext = (EditText) v;
				int inType = edittext.getInputType();
				edittext.setInputType(InputType.TYPE_NULL);
				edittext.onTouchEvent(event);
				edittext.setInputType(inType);
				return true;
			}
		});

		edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

	}

	/**
	 * The field's tag must hold the related EditText that receives the computed number. Invalid
	 * text empties both fields; a trailing point gets a zero, so "12." becomes "12.0".
	 */
	public void setComputedValueToRelativeField(EditText edittext, String data) {
		if (!isValidExpression(data)) {
			((EditText) edittext.getTag()).setText("");
			edittext.setText("");
			return;
		}
		if (data.endsWith(".")) {
			data = data + "0";
			edittext.setText(data);
		}
		// Evaluate the expression
		if (!containsArithmaticOperator(data)) {
			((EditText) edittext.getTag()).setText(String
					.valueOf(GenericDAO.getAttQty(edittext.getText()
							.toString(), getAreaId())));
		} else {
			// Area codes in the expression are resolved through areaParamCodes before evalBodmas
			// runs. An evaluation failure shows an alert and empties the input field and its related
			// field.
			final String arithmaticExpressionData = getArithmaticExpressionData2(data);
			try {
				// The result is written with String.valueOf, so whole results show a decimal part,
				// for example "2*3" gives "6.0".
				final double result = Utils.evalBodmas(arithmaticExpressionData);
				((EditText) edittext.getTag())
						.setText(String.valueOf(result));
			} catch (Exception e) {
				e.printStackTrace();
				String errorMessage = "The given expression <b> <font color='red'> "
						+ edittext.getText().toString() + "</font>";
				errorMessage += "</b> is not a valid arithmetic expression, and can not be calculated.<br>\n";
				errorMessage += "Please enter a valid expression to calculate.";
				EditText relatedText = (EditText) edittext.getTag();
				LineItemUtils.showExpressionErrorAlert(
						mHostActivity.getActivity(), errorMessage);
				relatedText.setText("");
				edittext.setText("");
			}
		}
	}

	private String getArithmaticExpressionData2(String data) {
		return LineItemUtils.getArithmaticExpressionData2(data, areaParamCodes,
				getAreaId());
	}

	private boolean containsArithmaticOperator(String expression) {
		return LineItemUtils.containsArithmaticOperator(expression);
	}

	/**
	 * An area counts as dry when a dry-area record exists for it under the same "1" argument used
	 * in usesLinearFeet.
	 */
	protected boolean isDryArea(String _areaId) {
		return (GenericDAO.getDryArea(_areaId, "1") != null);
	}

	private boolean isValidExpression(String text) {
		return LineItemUtils.isValidExpression(text);
	}

}
