/*
 * Lets the user pick a length on two wheels, feet 0 to 499 and inches 0 to 11, and writes it back
 * as text such as 5'7'' into the view passed in. A non-empty starting value in the same format
 * preselects the wheels. When a CheckBox is given, picking a value also ticks it, and either
 * button dismisses the dialog.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.fenrotix.mitigation.view.NumericWheelAdapter;
import com.fenrotix.mitigation.view.WheelView;

public class FeetInChesDialog extends Dialog implements View.OnClickListener {
	private Activity _parent;
	/**
	 * May be an EditText, a Button or another TextView; which one it is decides how the chosen
	 * text is written back.
	 */
	private View _editText;
	private Button _btnSelect;
	private Button _btnClose;
	private String _value;
	WheelView feet;
	WheelView inches;
	/**
	 * Null when the three-argument constructor is used; onClick chooses its write-back path on
	 * that.
	 */
	CheckBox cb;

	public FeetInChesDialog(Activity context, View comp, String value, CheckBox cb) {
		super(context);
		this._parent = context;
		this._editText = comp;
		this._value = value;
		this.cb = cb;
	}

	public FeetInChesDialog(Activity context, View comp, String value) {
		super(context);
		this._parent = context;
		this._editText = comp;
		this._value = value;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feetinchesdialog);
		initialize();
	}

	private void initialize() {
		_btnSelect = (Button) findViewById(R.id.btnSelect);
		_btnClose = (Button) findViewById(R.id.btnCancel);
		_btnSelect.setOnClickListener(this);
		_btnClose.setOnClickListener(this);
		feet = (WheelView) findViewById(R.id.feet);
		inches = (WheelView) findViewById(R.id.inches);
		setAdapter(feet, 0, 499);
		setAdapter(inches, 0, 11);
		if (!StringUtil.isEmpty(_value))
			setCurrentItem();
	}

	private void setCurrentItem() {
		try {
			// For "5'10''" the first quote is at 1, so feet is "5"; the last quote is at 5, and
			// the slice from 2 up to 4 gives "10". A value without a quote throws and is only
			// logged, leaving both wheels at their start.
			String fi = _value.substring(0, _value.indexOf("'"));
			String iin = _value.substring(_value.indexOf("'") + 1, _value.lastIndexOf("'") - 1);
			feet.setCurrentItem(Integer.parseInt(fi));
			inches.setCurrentItem(Integer.parseInt(iin));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void setAdapter(WheelView view, int minStart, int maxEnd) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(_parent,
				minStart, maxEnd);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		view.setViewAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == _btnSelect) {
			if (cb == null) {
				String fi = feet.getCurrentItem() + "'"
						+ inches.getCurrentItem() + "''";
				if (_editText instanceof EditText)
					((EditText) _editText).setText(fi);
				else if (_editText instanceof Button)
					((Button) _editText).setText(fi);
				// EditText and Button are both TextViews, so this check sets the same text on them
				// again and also handles any other TextView.
				if (_editText instanceof TextView) {
					((TextView) _editText).setText(fi);
				}
				this.close();
			} else {
				String fi = feet.getCurrentItem() + "'"
						+ inches.getCurrentItem() + "''";
				// On this path a plain TextView gets no text; only an EditText or Button is
				// updated before the box is ticked.
				if (_editText instanceof EditText)
					((EditText) _editText).setText(fi);
				else if (_editText instanceof Button)
					((Button) _editText).setText(fi);
				cb.setChecked(true);
				this.close();
			}
		} else {
			this.close();
		}
	}

	protected void close() {
		this.dismiss();
	}
}
