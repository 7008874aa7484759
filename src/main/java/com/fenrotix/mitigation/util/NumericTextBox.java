package com.fenrotix.mitigation.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The EditText type that CustomKeyboard serves: reading fields built by UIUtils take numbers
 * from the app's own keyboard rather than the system one.
 */
public class NumericTextBox extends EditText {

	private boolean _allowNegetiveValue;
	private boolean _allowDecimalValue;

	public NumericTextBox(Context context) {
		super(context);
	}

	public NumericTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the keyboard's minus key may make the value negative. */
	public boolean AllowNegetiveValue() {
		return _allowNegetiveValue;
	}

	public void setAllowNegetiveValue(boolean allow) {
		_allowNegetiveValue = allow;
	}

	/** Whether the keyboard's dot key may add a decimal part. */
	public boolean AllowDecimalValue() {
		return _allowDecimalValue;
	}

	public void setAllowDecimalValue(boolean allow) {
		_allowDecimalValue = allow;
	}
}
