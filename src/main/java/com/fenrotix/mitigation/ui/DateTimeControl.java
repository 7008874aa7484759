/*
 * A dialog over the shared date/time popup layout. It looks up its buttons and pickers once and
 * starts the date picker at today's date from the device calendar. The context must be an
 * Activity, because the constructor casts it. Each lookup method stores its view in a field on the
 * first call and returns that field afterwards. initialize calls every lookup before
 * attachListener reads the date picker, so the picker field is already filled when init runs.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fenrotix.mitigation.R;

import java.util.Calendar;

public class DateTimeControl extends Dialog {
	private View _viewControl;
	private Activity _activity;
	private Button _btnClear;
	private Button _btnClose;
	private Button _btnDone;
	private DatePicker _dtPicker;
	private TimePicker _timePicker;
	private Calendar _calInstance;

	public DateTimeControl(Context context) {
		super(context);
		_activity = (Activity) context;
		setTitle("Set date");
		// The layout must be set before initialize runs, because every lookup uses findViewById on
		// this dialog's own content.
		setContentView(R.layout.datetimepopup);
		initialize();
		attachListener();
	}

	/**
	 * The one-argument constructor runs first, so the dialog is fully built and listened to before
	 * the extra view is stored.
	 */
	public DateTimeControl(Context context, View viewControl) {
		this(context);
		_viewControl = viewControl;
	}

	private Activity currentActivity() {
		return _activity;
	}

	private View viewControl() {
		return _viewControl;
	}

	private void initialize() {
		datePiCkerControl();
		timePickerControl();
		doneControl();
		closeControl();
		clearControl();
	}

	private Button clearControl() {
		if (_btnClear == null) {
			_btnClear = (Button) findViewById(R.id.btnDtClear);
		}

		return _btnClear;
	}

	private Button closeControl() {
		if (_btnClose == null) {
			_btnClose = (Button) findViewById(R.id.btnDtClose);
		}

		return _btnClose;
	}

	private Button doneControl() {
		if (_btnDone == null) {
			_btnDone = (Button) findViewById(R.id.ButtonDone);
		}

		return _btnDone;
	}

	private TimePicker timePickerControl() {
		if (_timePicker == null) {
			_timePicker = (TimePicker) findViewById(R.id.TimePicker01);
		}

		return _timePicker;
	}

	private DatePicker datePiCkerControl() {
		if (_dtPicker == null) {
			_dtPicker = (DatePicker) findViewById(R.id.DatePicker01);
		}

		return _dtPicker;
	}

	/**
	 * Calendar.getInstance is taken once and kept, so year, month and day all come from the same
	 * moment, even when the calls fall around midnight.
	 */
	private Calendar calendarInstance() {
		if (_calInstance == null) {
			_calInstance = Calendar.getInstance();
		}

		return _calInstance;
	}

	private int getCurrentYear() {
		return calendarInstance().get(Calendar.YEAR);
	}

	private int getCurrentMonth() {
		// Calendar.MONTH is zero-based, the same as the month DatePicker.init expects, so no
		// adjustment is made.
		return calendarInstance().get(Calendar.MONTH);
	}

	private int getCurrentDay() {
		return calendarInstance().get(Calendar.DAY_OF_MONTH);
	}

	private void attachListener() {
		datePiCkerControl().init(getCurrentYear(), getCurrentMonth(),
				getCurrentDay(), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

					}
				});
	}
}
