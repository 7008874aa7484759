/*
 * A dialog that shows either a date picker or a time picker, picked by the option argument, and
 * writes the chosen value as text into the EditText the caller passes in. The constructor inflates
 * the layout, sets which picker is visible and wires both buttons. Done formats the value through
 * setDateFormat or setTimeFormat and then dismisses. Close dismisses without writing anything.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.fenrotix.mitigation.R;

public class DatePopup extends Dialog {
	public static final int SHOW_FOR_DATE = 1;
	public static final int SHOW_FOR_TIME = 2;
	private DatePicker _dtPicker;
	private TimePicker _tmPicker;
	private Button _btnDone;
	private Button _btnClose;
	private EditText _etDfld;
	/**
	 * Any value other than SHOW_FOR_DATE, SHOW_FOR_TIME included, shows the time picker and hides
	 * the date picker.
	 */
	private int _option;

	public DatePopup(Context context, EditText dtFld, int option) {
		super(context);
		_etDfld = dtFld;
		setContentView(R.layout.datetimepopup);
		_option = option;
		_dtPicker = (DatePicker) findViewById(R.id.DatePicker01);
		_tmPicker = (TimePicker) findViewById(R.id.TimePicker01);
		_dtPicker.setVisibility(_option == SHOW_FOR_DATE ? View.VISIBLE : View.GONE);
		_tmPicker.setVisibility(_option == SHOW_FOR_DATE ? View.GONE : View.VISIBLE);
		_btnDone = (Button) findViewById(R.id.ButtonDone);
		_btnClose = (Button) findViewById(R.id.btnDtClose);

		_btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_option == SHOW_FOR_DATE) {
					setDateFormat();
					_dtPicker.setVisibility(View.VISIBLE);
				} else {
					setTimeFormat();
					_tmPicker.setVisibility(View.VISIBLE);
				}

				dismiss();
			}
		});
		_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	private void setDateFormat() {

		// DatePicker months are zero-based, so one is added. Month index 2 becomes "3", is padded
		// to "03", and the field ends up as MM/DD followed by the four-digit year.
		String month = String.valueOf(_dtPicker.getMonth() + 1);

		if (!month.startsWith("0") && month.length() == 1) {
			month = "0" + Integer.parseInt(month);
		}

		String day = String.valueOf(_dtPicker.getDayOfMonth());

		// A single-digit day such as 7 becomes "07", so month and day are always two characters
		// wide.
		if (!day.startsWith("0") && day.length() == 1) {
			day = "0" + day;
		}

		String stDate = month + "/" + day + "/" + _dtPicker.getYear();
		_etDfld.setText(stDate);
	}

	private void setTimeFormat() {
		_etDfld.setText(getTimeIn24HourFormat());
	}

	private String getTimeIn24HourFormat() {
		String timeStr = null;
		int time = _tmPicker.getCurrentHour();
		int min = _tmPicker.getCurrentMinute();
		// Only minutes are padded to two digits. Hours are not padded, except midnight, so hour 9,
		// minute 5 gives "9:05:00" and hour 0 gives "00:05:00". The seconds are always written as
		// 00.
		String minute = (min < 10 ? "0" : "") + min;

		if (time == 0) {
			timeStr = "00:" + minute + ":00";
		}

		else if (time == 12) {
			timeStr = "12:" + minute + ":00";
		} else {
			timeStr = time + ":" + minute + ":00";
		}

		return timeStr;
	}
}
