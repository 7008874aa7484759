/*
 * Dialog that edits a length as feet and inches and writes it back to a target EditText as decimal
 * feet. The constructor splits the incoming text into the two fields, and touching either field
 * opens a NumericCalculator for it. Save validates both fields, converts them through getAsFeet
 * and formats the result with Utils.getDecimalFormat before closing, while Close just dismisses.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenrotix.mitigation.ui.NumericCalculator;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class CustomPricingAreaUpdateDialog  extends Dialog implements View.OnClickListener {

	private EditText _editText;
	private String _value;
	private Button _btnSave;
	private Button _btnClose;
	private Activity _parent;
	private EditText _etFeet;
	private EditText _etInches;


	public CustomPricingAreaUpdateDialog(Activity parent, EditText editText,
			String val) {

		super(parent);
		this._parent = parent;
		this._editText = editText;
		// getFeet and getInch below split this on an apostrophe, so a value with none makes
		// substring throw while the dialog is built.
		this._value = StringUtil.toString(val);

		setContentView(R.layout.areaeditpopup);
		_btnSave = (Button) findViewById(R.id.ButtonAreaEditPopSave);
		_btnClose = (Button) findViewById(R.id.ButtonAreaEditPopupClose);
		_etFeet = (EditText) findViewById(R.id.EditTextAffectedFt);
		((View) _etFeet.getParent()).setVisibility(View.VISIBLE); // the captioned Feet and Inches
		_etInches = (EditText) findViewById(R.id.EditTextAffectedInches);

		_btnSave.setOnClickListener(this);
		_btnClose.setOnClickListener(this);

		_etFeet.setText(getFeet());
		_etInches.setText(getInch());

		MyTouchListerner touch = new MyTouchListerner();
		_etFeet.setOnTouchListener(touch);
		_etInches.setOnTouchListener(touch);

	}

	class MyTouchListerner implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only the press opens the calculator, and returning true consumes it so the field
			// itself does not handle that touch; other actions fall through.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				EditText edittext = (EditText) view;

				NumericCalculator numeric = new NumericCalculator(_parent,
						edittext);
				numeric.show();

				return true;
			}
			return false;

		}
	}

	public void onClick(View v) {
		// Any view other than Close, in practice Save, runs validation.
		if (v == _btnClose) {
			this.dismiss();
		} else {

			if (StringUtil.isEmpty(_etFeet.getText().toString())) {
				Utils.showToast(_parent, "Feet value is required");

				return;
			}

			String sInch = _etInches.getText().toString();
			// Unparsable inch text stays 0 for the range check below; getAsFeet then parses it
			// again and fails.
			int inchVal = 0;

			if (!StringUtil.isEmpty(sInch)) {

				try {
					inchVal = Integer.parseInt(sInch);

				} catch (Throwable t) {

				}

			}

			// Only an upper bound is checked, so 11 is the largest accepted inch value.
			if (inchVal > 11) {

				Utils.showToast(_parent, "Inch value can't be above 11");
				return;

			}

			float totSq = 0f;

			// getAsFeet parses both fields again. Non-numeric text throws here, and the dialog
			// stays open without changing the target field.
			try {
				totSq = Float.parseFloat(getAsFeet());

			} catch (NumberFormatException e) {

				e.printStackTrace();
				Utils.showToast(_parent, "Feet and inches must be whole numbers");
				return;

			}

			_editText.setText(Utils.getDecimalFormat(_parent, totSq));

			this.dismiss();
		}
	}

	/**
	 * Converts to decimal feet, so 5 ft and 6 in give 5 + 6/12.0 = 5.5 and return "5.5"; an empty
	 * inches field is first filled with 0, which stays visible if Save then fails.
	 */
	private String getAsFeet() {
		if(StringUtil.isEmpty(_etInches.getText().toString())){
			_etInches.setText("0");
		}

		int i = Integer.parseInt(_etFeet.getText().toString());

		int j = Integer.parseInt(_etInches.getText().toString());
		float sq = 0.0f;

		int ft = i;
		sq = ft + j / 12.0f;

		return String.valueOf(sq);

	}

	private String getFeet() {
		// Feet are the text before the first apostrophe, so "12'5''" gives "12".
		return _value.substring(0, _value.indexOf("\'"));

	}

	private String getInch() {

		// Inches run from after the first apostrophe to one character before the last, so "12'5''"
		// gives "5"; with a single apostrophe, as in "12'5", Math.max keeps the range empty and
		// returns an empty string.
		int start = _value.indexOf("\'") + 1;
		return _value.substring(start, Math.max(start, _value
				.lastIndexOf("\'") - 1));
	}

}
