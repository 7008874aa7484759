/*
 * Shows a dialog with a date picker and a time picker, and turns the chosen moment into text for a
 * target EditText; one constructor instead passes the text to Utils.updateStartDateForAll. The
 * host type passed to each constructor decides which days can be picked, whether Clear is shown,
 * and what Done does: marking the host dirty, setting flag arrays on DatesActivity or
 * ExportActivity, or ticking checkboxes on an EquipmentEditDialog. Listeners on both pickers call
 * updateTimerTime to pull a time later than now back to the current clock whenever _applyTimecheck
 * is on or minTimeLimit is positive. setDateTimeFormat picks the text format from the host type.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.ActionItemsActivity;
import com.fenrotix.mitigation.DatesActivity;
import com.fenrotix.mitigation.EditDatesActivity;
import com.fenrotix.mitigation.EquipmentEditDialog;
import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.ExportActivity;
import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.LogFragment;
import com.fenrotix.mitigation.MMFragment;
import com.fenrotix.mitigation.QuickmenuTabActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ReadingModule_MM;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The dialog builds all of its wiring in its constructors, so which rules apply is fixed by the
 * constructor that was chosen and by the host passed to it.
 */
public class DateTimePopup extends Dialog implements View.OnClickListener {

    DatesActivity da;
    private Button _btnDone;
    private Button _btnClear;
    private Activity _activity;
    private Fragment _fragment;
    private EditText _etDfld;
    /**
     * When true, picker changes clamp the time to the current clock; it is switched off as soon as
     * a day before today is selected.
     */
    private boolean _applyTimecheck = false;
    //minutes difference
    private long minTimeLimit;
    /**
     * Holds "now" as captured by updateTimerTime; isDateRangeValid creates it only if it is still
     * null, and moves it back by minTimeLimit minutes on every call when the limit is positive.
     */
    Calendar saveCheckInstance;
	private String errMsg;
	private Button _btnClose;
	public DatePicker _dtPicker;
	public TimePicker _tmPicker;
	/**
	 * Set only by the constructor that takes an EquipmentEditDialog; Done and Clear for an
	 * EquipmentsAddActivity host tick its start or stop checkbox.
	 */
	EquipmentEditDialog edlg;
	/**
	 * Read only by the bulk equipment constructor; "Start" in any letter case selects the
	 * start-date update.
	 */
	private String _operationType;



	/**
	 * These accessors are how DateString, DateStringIn12HourFormat and setDefaultSettings reach
	 * the pickers and the target field.
	 */
	public TimePicker TimeControl ()
    {
        return this._tmPicker;
    }
	    
    public EditText TextControl ()
    {
        return this._etDfld;
    }
	    
	public DatePicker DateControl ()
    {
        return this._dtPicker;
    }
	
	/**
	 * Takes the 24-hour text from DateString and hands it to DateUtil for 12-hour formatting, so
	 * it reflects the pickers at the moment of the call.
	 */
	public String DateStringIn12HourFormat (){
		return DateUtil.formatTo12Hours(DateString());
	}
	

	/**
	 * Round-trips DateString through DateUtil.convertToDate and back to 24-hour text;
	 * isDateRangeValid parses this result.
	 */
	public String DateStringIn24HourFormat (){
		return DateUtil.formatTo24Hours(DateUtil.convertToDate(DateString()));
	}

	public String DateString ()
    {
        return DateUtil.formatTo24Hours(DateControl(),TimeControl());
    }
    
    
    /**
     * Builds 12-hour clock text from the picker's 0–23 hour, with seconds fixed at ":00", the
     * minutes padded and the hour not padded: 0:05 gives "12:05:00 AM", 12:30 gives "12:30:00 PM",
     * 15:07 gives "3:07:00 PM", and 9:45 gives "9:45:00 AM".
     */
    private String getTime ()
    {
        String timeSet = "";
        int hours = this._tmPicker.getCurrentHour();
        int minutes = this._tmPicker.getCurrentMinute();
        String minutesz = null;
        // Minutes below 10 get a leading zero, so 7 becomes "07".
        if (minutes < 10) {
            minutesz = "0" + String.valueOf(minutes);
        }
        else {
            minutesz = "" + String.valueOf(minutes);
        }
        
        // Midnight and noon both show as 12; only hours 13–23 have 12 subtracted.
        if (hours == 0) {
            timeSet = "12:" + minutesz + ":00 AM";
        }
        else if (hours == 12) {
            timeSet = "12:" + minutesz + ":00 PM";
        }
        else if (hours > 12) {
            int hoursSet = hours - 12;
            timeSet = hoursSet + ":" + minutesz + ":00 PM";
        }
        else {
            timeSet = hours + ":" + minutesz + ":00 AM";
        }
        return timeSet;
    }

    /**
     * Builds 24-hour text with seconds fixed at ":00"; only hour 0 is padded, to "00", so 0:05
     * gives "00:05:00", 7:05 gives "7:05:00", and 18:30 gives "18:30:00".
     */
    private String getTimeIn24HourFormat ()
    {
        String timeSet = "";
        int hours = this._tmPicker.getCurrentHour();
        int minutes =  this._tmPicker.getCurrentMinute();
        String minutesz = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        if (hours == 0) {
             timeSet = "00:" + minutesz + ":00";
        }
        else if (hours == 12) {
	      	 timeSet = "12:" + minutesz + ":00";
        }
        else {
        	 timeSet = hours + ":" + minutesz + ":00";
        }
        return timeSet;
    }


    /**
     * Prefills the target field with the pickers' current value in 12-hour form; the constructors
     * that take isittransfered call it once setup is finished.
     */
    public void setDefaultSettings ()
    {
        this.TextControl().setText(DateStringIn12HourFormat());
    }

	/**
	 * Left empty: each button gets its own listener in the constructors.
	 */
	@Override
	public void onClick(View view) {

	}

	/**
	 * Activity form: context is cast to Activity, so it must be one. A positive minminuteTimeLimit
	 * turns on time clamping in both listeners and skips the QuickmenuTabActivity end-date rule
	 * below.
	 */
	public DateTimePopup(Context context, EditText fld,long minminuteTimeLimit,String errMsg) {
        super(context);
        this.minTimeLimit=minminuteTimeLimit;
	    this._activity = (Activity) context;
	    this._etDfld = fld;
	    this.errMsg=errMsg;
	    setTitle("Set date");
	    setContentView(R.layout.datetimepopup);
	    this._dtPicker = (DatePicker) findViewById(R.id.DatePicker01);
	    this._tmPicker = (TimePicker) findViewById(R.id.TimePicker01);
	    // Keeps the soft keyboard hidden while the pickers are shown.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    // Today's year, month and day become the date picker's starting value in init below.
	    Calendar hDate = Calendar.getInstance();
        int iniYear = hDate.get(Calendar.YEAR);
        int iniMonth = hDate.get(Calendar.MONTH);
        int iniDay = hDate.get(Calendar.DAY_OF_MONTH);

        // The current moment, used as the latest day the date picker allows.
        long clkMilles = Calendar.getInstance().getTimeInMillis();
        boolean endDate=false;


        if(this.minTimeLimit>0){
            // No action has to be applied.
        }else if(this._activity instanceof QuickmenuTabActivity){

        String  actTag;
        try {
            // A field tag of "1" marks an end-date field; a field with no tag makes
            // getTag().toString() throw, which is caught, leaving "" so that no limit is applied.
            actTag=StringUtil.toString(this._etDfld.getTag().toString());
        } catch (Exception e) {
            e.printStackTrace();
            actTag="";
        }
        endDate="1".equalsIgnoreCase(actTag)?true:false;
        if(endDate){
            // Future days are blocked, and _applyTimecheck makes the listeners also block a later
            // time on today.
            this._dtPicker.setMaxDate(clkMilles);
            this._applyTimecheck=true;
        }
        }

	    this._btnDone = (Button) findViewById(R.id.ButtonDone);
	    this._btnClose = (Button) findViewById(R.id.btnDtClose); 
		this._btnClear = (Button) findViewById(R.id.btnDtClear);
		// Clear stays hidden in the Activity form, although its listener is still attached.
		this._btnClear.setVisibility(View.GONE);
		this._btnClear.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				  DateTimePopup.this._etDfld.setText("");
				  DateTimePopup.this.dismiss();			
			}
		});
	    
	    this._btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    	// As the Dates tab's form does, a picked date marks the loss dates screen changed.
			    	if(_activity instanceof EditDatesActivity){
			    		((EditDatesActivity) _activity).setDirty(true);
			    	}
			    	// With no fragment host, setDateTimeFormat takes its last branch: month index
			    	// 2, day 7 and 9:05 give "03/07/" plus the year plus " 9:05:00".
			    	setDateTimeFormat ();
			    	DateTimePopup.this.dismiss();
			}
		});
	    
	    this._btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					DateTimePopup.this.dismiss();
			}
		});
	    
	    // Starts the picker on today. Once a past day switches _applyTimecheck off, this listener
	    // never turns it back on, so returning to today no longer clamps unless minTimeLimit is
	    // positive.
	    this._dtPicker.init(iniYear, iniMonth, iniDay, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if(_applyTimecheck && isSelectedDateBeforeCurrentDate()){
                _applyTimecheck=false;
            }
            if(DateTimePopup.this._applyTimecheck) {
                updateTimerTime();
            }
            // A positive minTimeLimit clamps even when the flag is off; updateTimerTime itself
            // leaves past days alone.
            if(minTimeLimit>0){
                updateTimerTime();
            }
			}
		});
	    
	    this._tmPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if(_applyTimecheck && isSelectedDateBeforeCurrentDate()){
                    _applyTimecheck=false;
                }
                if(_applyTimecheck) {
                    updateTimerTime();
                }
                if(minTimeLimit>0){
                    updateTimerTime();
                }
			}
		});
	}

	public DateTimePopup(Context context, EditText fld) {
		// Defaults to no minimum time limit and no prefill.
		this(context, fld, false);
	}

	public DateTimePopup(Context context, EditText fld, boolean isittransfered) {
		this(context, fld, 0, "", isittransfered);
	}

	/**
	 * Activity form of the Fragment constructor below: true prefills the field at once.
	 */
	public DateTimePopup(Context context, EditText fld, long mintimeDiffrence, String errMsg, boolean isittransfered) {
		// Runs the full setup first, so prefilling reads pickers that are already initialised.
		this(context, fld, mintimeDiffrence, errMsg);
		if (isittransfered) {
			this.setDefaultSettings();
		}
	}

	/**
	 * Fragment form: the dialog uses the fragment's Activity as its context, and the host type
	 * picks the date range, the Clear visibility and the Done behaviour.
	 */
	public DateTimePopup(Fragment fragment, EditText fld,long minminuteTimeLimit,String errMsg) {
        super(fragment.getActivity());
        this.minTimeLimit=minminuteTimeLimit;
	    this._fragment = fragment;
	    this._etDfld = fld;
	    this.errMsg=errMsg;
	    setTitle("Set date");
	    setContentView(R.layout.datetimepopup);
	    this._dtPicker = (DatePicker) findViewById(R.id.DatePicker01);
	    this._tmPicker = (TimePicker) findViewById(R.id.TimePicker01);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    Calendar hDate = Calendar.getInstance();
        int iniYear = hDate.get(Calendar.YEAR);
        int iniMonth = hDate.get(Calendar.MONTH);
        int iniDay = hDate.get(Calendar.DAY_OF_MONTH);

        long clkMilles = Calendar.getInstance().getTimeInMillis();

        // Readings, logs and equipment screens never allow a future date
        if(this._fragment instanceof EquipmentsAddActivity || this._fragment instanceof ReadingModule_MM
                || this._fragment instanceof GridReadingFragment || this._fragment instanceof LogFragment
                || this._fragment instanceof MMFragment){
            // Same no-future rule as for end-date fields: no later day, and a clamped time on
            // today.
            this._dtPicker.setMaxDate(clkMilles);
            this._applyTimecheck=true;
        }else if(this._fragment instanceof ActionItemsActivity){
            try {
                // Sets the earliest allowed moment to one millisecond after now; any exception is
                // logged and the picker is left without a minimum.
                this._dtPicker.setMinDate(clkMilles+1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(this._fragment instanceof ExportActivity || this._fragment instanceof DatesActivity){
            String actTag="";
            try {
                actTag=StringUtil.toString(this._etDfld.getTag().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only fields tagged "1" on Export or Dates screens are capped at now; other fields on
            // those screens stay open to the future.
            if("1".equalsIgnoreCase(actTag)){
                this._dtPicker.setMaxDate(clkMilles);
                this._applyTimecheck=true;
            }
        }

	    this._btnDone = (Button) findViewById(R.id.ButtonDone);
	    this._btnClose = (Button) findViewById(R.id.btnDtClose);
		this._btnClear = (Button) findViewById(R.id.btnDtClear);
		this._btnClear.setVisibility(View.GONE);
		// Clear is shown for Export and Equipments hosts, and on the Dates screen for every field
		// except the loss-date field, which therefore cannot be emptied here.
		if(this._fragment instanceof ExportActivity){
			this._btnClear.setVisibility(View.VISIBLE);
		}else if(this._fragment instanceof DatesActivity){
			if(this._etDfld==((DatesActivity) this._fragment)._etLossDt){
				this._btnClear.setVisibility(View.GONE);
			}else{
				this._btnClear.setVisibility(View.VISIBLE);
			}
		}else if(this._fragment instanceof EquipmentsAddActivity){
			this._btnClear.setVisibility(View.VISIBLE);
		}
		this._btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field tag "START", in any letter case, picks the start-date checkbox; any
				// other tag picks the stop-date checkbox.
				if(_fragment instanceof EquipmentsAddActivity){
					if("START".equalsIgnoreCase(_etDfld.getTag().toString())){
						edlg.cbUpDtStartDt.setChecked(true);
					}else{
						edlg.cbUpdtStopDt.setChecked(true);
					}
				}
				if(_fragment instanceof DatesActivity){
					DatesActivity datesActivity=(DatesActivity) _fragment;
					datesActivity.setDirty(true);
					// Clearing a date resets every flag for that field to 0, the same as a valid
					// pick.
					resetSlaFlags(datesActivity, _etDfld, 0);
				}
				if(_fragment instanceof ExportActivity){
					ExportActivity exportActivity=(ExportActivity) _fragment;
					resetSlaFlags(exportActivity, _etDfld, 0);
				}
				DateTimePopup.this._etDfld.setText("");
				DateTimePopup.this.dismiss();
			}
		});

	    this._btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dates screens are marked dirty before any branch runs, so the mark is set even
				// when the range check fails.
				if(_fragment instanceof DatesActivity){
					((DatesActivity) _fragment).setDirty(true);
				}
				if(_fragment instanceof EquipmentsAddActivity){
					// The tag is read before the field text is written, and it decides which
					// update checkbox gets ticked.
					String tag=_etDfld.getTag().toString();
					setDateTimeFormat ();
					if("START".equalsIgnoreCase(tag)){
						edlg.cbUpDtStartDt.setChecked(true);
					}else{
						edlg.cbUpdtStopDt.setChecked(true);
					}
					DateTimePopup.this.dismiss();
				}else if(_fragment instanceof DatesActivity){
					DatesActivity datesActivity=(DatesActivity) _fragment;
					// A pick within minTimeLimit sets the field's flags to 0; a pick further back
					// sets claimStatflags to 1 and keeps the other two arrays. Either way the text
					// is written and validateDates runs after dismiss, so it sees the new value.
					if(isDateRangeValid()){
						setDateTimeFormat ();
						resetSlaFlags(datesActivity, _etDfld, 0);
						DateTimePopup.this.dismiss();
						if(datesActivity!=null){
							datesActivity.validateDates();
						}
					}else{
						resetSlaFlags(datesActivity, _etDfld, 1);
						setDateTimeFormat ();
						DateTimePopup.this.dismiss();
						if(datesActivity!=null){
							datesActivity.validateDates();
						}
					}
				}else if(_fragment instanceof ExportActivity){
					ExportActivity exportActivity=(ExportActivity) _fragment;
					// Same as the Dates branch but with the two slaflags entries and no call back
					// into the host.
					if(isDateRangeValid()){
						resetSlaFlags(exportActivity, _etDfld, 0);
						setDateTimeFormat ();
						DateTimePopup.this.dismiss();
					}else{
						resetSlaFlags(exportActivity, _etDfld, 1);
						setDateTimeFormat ();
						DateTimePopup.this.dismiss();
					}
				}else{
					setDateTimeFormat ();
					DateTimePopup.this.dismiss();
				}
			}
		});

	    this._btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					DateTimePopup.this.dismiss();
			}
		});

	    // Unlike the Activity form, each change recomputes the flag: Equipments and
	    // ReadingModule_MM hosts always turn it back on, and Dates or Export hosts do so for
	    // fields tagged "1". Returning to today therefore restores clamping there, while
	    // GridReadingFragment, LogFragment and MMFragment hosts keep it off once they pass a past
	    // day.
	    this._dtPicker.init(iniYear, iniMonth, iniDay, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if(_fragment instanceof EquipmentsAddActivity || _fragment instanceof ReadingModule_MM){
					_applyTimecheck=true;
				}else if(_fragment instanceof DatesActivity || _fragment instanceof ExportActivity){
					String actTag;
					try {
						actTag=StringUtil.toString(_etDfld.getTag().toString());
					} catch (Exception e) {
						e.printStackTrace();
						actTag="";
					}
					if("1".equalsIgnoreCase(actTag)){
						_applyTimecheck=true;
					}
				}
				// Clamping applies only to today or later, so a past day switches the check off
				// for this change.
				if(_applyTimecheck && isSelectedDateBeforeCurrentDate()){
					_applyTimecheck=false;
				}
				if(_applyTimecheck) {
					updateTimerTime();
				}
				if(minTimeLimit>0){
					updateTimerTime();
				}
			}
		});

	    this._tmPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Repeats the date listener's logic so that changing only the time is checked the
				// same way.
				if(_fragment instanceof EquipmentsAddActivity || _fragment instanceof ReadingModule_MM){
					_applyTimecheck=true;
				}else if(_fragment instanceof DatesActivity || _fragment instanceof ExportActivity){
					String actTag;
					try {
						actTag=StringUtil.toString(_etDfld.getTag().toString());
					} catch (Exception e) {
						e.printStackTrace();
						actTag="";
					}
					if("1".equalsIgnoreCase(actTag)){
						_applyTimecheck=true;
					}
				}
				if(_applyTimecheck && isSelectedDateBeforeCurrentDate()){
					_applyTimecheck=false;
				}
				if(_applyTimecheck) {
					updateTimerTime();
				}
				if(minTimeLimit>0){
					updateTimerTime();
				}
			}
		});
	}


	/**
	 * The first fragment only supplies the Activity, and hostFragment becomes the host. fld must
	 * be an EditText because it is cast directly. No range rules or Clear button are set up here.
	 */
	public DateTimePopup(Fragment fragment, Fragment hostFragment, View fld, String startDate, String endDate, boolean isittransfered, boolean isItEmergency) {
		 // Sets no title, no Clear button and no picker listeners, so nothing clamps the time in
		 // this form.
		 super(fragment.getActivity());
	     this.minTimeLimit = 0;
		 this._etDfld = (EditText) fld;
		 this._fragment = hostFragment;
	     setContentView(R.layout.datetimepopup);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 this._dtPicker = (DatePicker) findViewById(R.id.DatePicker01);
		 this._tmPicker = (TimePicker) findViewById(R.id.TimePicker01);
		 this._btnDone = (Button) findViewById(R.id.ButtonDone);
		 this._btnClose = (Button) findViewById(R.id.btnDtClose);

		this._btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar hDate = Calendar.getInstance();
				hDate.set(Calendar.HOUR_OF_DAY, 0);
				hDate.set(Calendar.MINUTE, 0);
				hDate.set(Calendar.SECOND, 0);
				hDate.set(Calendar.MILLISECOND, 0);
				// Month and day are not padded here: month index 2 and day 7 give "3/7/" followed
				// by the year.
				String selectedDate=DateControl().getMonth()+1+"/"+DateControl().getDayOfMonth()+"/"+DateControl().getYear();
				SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");
				try {
					if(hDate.getTime()!=null) {
							Date date1 = sdf.parse(selectedDate);
					}
					if(startDate!=null)
							 {
									Date date2 = sdf.parse(startDate);
							}
					if(endDate!=null)
						{
							Date date3 = sdf.parse(endDate);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The written text pairs the unpadded date with 12-hour time, such as "3/7/" plus
				// the year plus " 9:05:00 AM".
				DateTimePopup.this._etDfld.setText(selectedDate + " " + getTime());
				DateTimePopup.this.dismiss();
			}
		});

		this._btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePopup.this.dismiss();
			}
		});
	}

    /***
     * This constructor is used to display date picker in equipments activity class.
     */
	public DateTimePopup(EquipmentsAddActivity theActivty, String operationType, final ArrayList<String> alAreaIdTx, boolean isDcSel) {
		// Bulk form: there is no target field, and the chosen moment goes to every area passed in
		// alAreaIdTx through Utils.updateStartDateForAll.
		super(theActivty.getActivity());
        this.minTimeLimit = 0;
        this._fragment = theActivty;
        this._operationType = operationType;

		setContentView(R.layout.datetimepopup);
		this._dtPicker = (DatePicker) findViewById(R.id.DatePicker01);
		this._tmPicker = (TimePicker) findViewById(R.id.TimePicker01);
		this._btnDone = (Button) findViewById(R.id.ButtonDone);
		this._btnClose = (Button) findViewById(R.id.btnDtClose);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this._btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String month = String.valueOf(_dtPicker.getMonth() + 1);
				// String.valueOf of a month from 1 to 12 has no leading zero, so the length test
				// alone pads months 1–9; month index 0 gives "01".
				if (!month.startsWith("0") && month.length() == 1) {
					month = "0" + Integer.parseInt(month);
				}
				String currentDay =String.valueOf(_dtPicker.getDayOfMonth());
				if (!currentDay.startsWith("0")&& currentDay.length()==1){
					currentDay = "0"+ currentDay;
				}

				// Produces "MM-dd-" plus the year, then a 12-hour time, such as "03-07-" plus the
				// year plus " 9:05:00 AM".
				String dateVal= month +"-"+ currentDay +"-"+_dtPicker.getYear();
				String dateSetWithTime = dateVal + " " + getTime();
				// The fourth argument is true only when the operation is "Start" in any letter
				// case; every other value takes the false branch.
				if("Start".equalsIgnoreCase(_operationType)) {
					Utils.updateStartDateForAll(_fragment, dateSetWithTime, false, true, alAreaIdTx, isDcSel);
				}else {
					Utils.updateStartDateForAll(_fragment, dateSetWithTime, false, false, alAreaIdTx, isDcSel);
				}
				DateTimePopup.this.dismiss();
			}
		});

		this._btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePopup.this.dismiss();
			}
		});

	}

	public DateTimePopup(Fragment fragment, EditText fld, long mintimeDiffrence, String errMsg, EquipmentEditDialog edlg) {
		// edlg is assigned after the delegated setup, which is enough because it is read only when
		// a button is clicked.
		this(fragment, fld, mintimeDiffrence, errMsg);
		this.edlg = edlg;
	}

	  public DateTimePopup(Fragment fragment, EditText fld,
			boolean isittransfered, long mintimeDiffrence,String errMsg) {
		this(fragment, fld,mintimeDiffrence,errMsg);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Prefills the field with the current picker value once setup is finished.
		if (isittransfered) {
			this.setDefaultSettings();
		}
	}

	  /**
	   * Matches the field by reference against nine DatesActivity fields and writes to that
	   * field's index, from 0 to 8. claimStatflags always gets flag, while slaRuleflags and
	   * backDateRuleFlags are cleared only when flag is 0. For example, _etJobStDt with flag 1
	   * sets claimStatflags[4] to 1 and leaves the other arrays alone. A field that matches none
	   * of the nine changes nothing.
	   */
	  private void resetSlaFlags(DatesActivity datesActivity,
			 EditText _etDfld, int flag) {
		  if(_etDfld==datesActivity._etLossDt){
				 datesActivity.claimStatflags[0]=flag;
				 if(flag==0){
					 datesActivity.slaRuleflags[0]=flag;
					 datesActivity.backDateRuleFlags[0]=flag;
				 }
			  }if(_etDfld==datesActivity._etVendorRcdDt){
				  datesActivity.claimStatflags[1]=flag;
					 if(flag==0){
						 datesActivity.slaRuleflags[1]=flag;
						 datesActivity.backDateRuleFlags[1]=flag;
					 }
			  }if(_etDfld==datesActivity._etInsCntDt){
				  datesActivity.claimStatflags[2]=flag;
					 if(flag==0){
						 datesActivity.slaRuleflags[2]=flag;
						 datesActivity.backDateRuleFlags[2]=flag;
					 }
			  }if(_etDfld==datesActivity._etSiteInspectedDt){
				  datesActivity.claimStatflags[3]=flag;
					 if(flag==0){
						 datesActivity.slaRuleflags[3]=flag;
						 datesActivity.backDateRuleFlags[3]=flag;
					 }
			  }if(_etDfld==datesActivity._etJobStDt){
				  datesActivity.claimStatflags[4]=flag;
					 if(flag==0){
						 datesActivity.slaRuleflags[4]=flag;
						 datesActivity.backDateRuleFlags[4]=flag;
					 }
			  }if(_etDfld==datesActivity._etDoutCnfDt){
				  datesActivity.claimStatflags[5]=flag;
					 if(flag==0){
						 datesActivity.slaRuleflags[5]=flag;
						 datesActivity.backDateRuleFlags[5]=flag;
					 }
			  }if(_etDfld==datesActivity._etJbCompleteDt){
				  datesActivity.claimStatflags[6]=flag;
					 if(flag==0){
						 datesActivity.slaRuleflags[6]=flag;
						 datesActivity.backDateRuleFlags[6]=flag;
					 }
			  }if(_etDfld==datesActivity._etTargetStDt){
				  datesActivity.claimStatflags[7]=flag;
					 if(flag==0){
						 datesActivity.slaRuleflags[7]=flag;
						 datesActivity.backDateRuleFlags[7]=flag;
					 }
			  }if(_etDfld==datesActivity._etTargetCompDt){
				  datesActivity.claimStatflags[8]=flag;
					 if(flag==0){
						 datesActivity.slaRuleflags[8]=flag;
						 datesActivity.backDateRuleFlags[8]=flag;
					 }
			  }
	}


	  /**
	   * Only the DO date field (index 0) and the job-complete field (index 1) have slaflags; other
	   * fields are ignored.
	   */
	  private void resetSlaFlags(ExportActivity exportActivity,
			  EditText _etDfld, int flag) {
		  if(_etDfld==exportActivity._etDoDate){
			  exportActivity.slaflags[0]=flag;
		  }if(_etDfld==exportActivity._etJobCompleteDate){
			  exportActivity.slaflags[1]=flag;
		  }
	}


	/**
	 * For today or a later day, an hour past the current hour is set back to it. The minute test
	 * uses the hour read before that change, so 16:45 at a clock of 14:20 becomes 14:45. The
	 * minute is lowered only on a call that starts with the hour already equal to the current
	 * hour.
	 */
	private void updateTimerTime() {
        saveCheckInstance =Calendar.getInstance();
        int lh = saveCheckInstance.get(Calendar.HOUR_OF_DAY);
        int lm = saveCheckInstance.get(Calendar.MINUTE);
        int selectedHourVal= _tmPicker.getCurrentHour();
        int selectedminutetVal=_tmPicker.getCurrentMinute();
        if(isSelectedDateBeforeCurrentDate()){

        }else{
            if(selectedHourVal>lh){
                _tmPicker.setCurrentHour(lh);
            }
            if(selectedminutetVal>lm && selectedHourVal==lh){
                _tmPicker.setCurrentMinute(lm);
            }
        }
    }

	  /**
	   * Month and day are zero-padded. Dates screens use "-" as the separator and all other hosts
	   * use "/". Dates, Equipments and Export hosts get 12-hour time, ReadingModule_MM gets the
	   * DateUtil 12-hour string, and any other host, including none, gets 24-hour time.
	   */
	  private void setDateTimeFormat (){
		  String month = String.valueOf(_dtPicker.getMonth() + 1);
		  if (!month.startsWith("0") && month.length() == 1) {
			  month = "0" + Integer.parseInt(month);
		  }
		  String currentDay =String.valueOf(_dtPicker.getDayOfMonth());
		  if (!currentDay.startsWith("0")&& currentDay.length()==1){
			  currentDay = "0"+ currentDay;
		  }
		  String dateVal = null;
		  if(this._fragment instanceof DatesActivity) {
			  dateVal= month +"-"+ currentDay +"-"+_dtPicker.getYear();
		  }else {
			  dateVal = month + "/" + currentDay + "/" + _dtPicker.getYear();
		  }
		  if(this._fragment instanceof DatesActivity) {
			  this._etDfld.setText(dateVal + " " + getTime());
		  }else if(this._fragment instanceof EquipmentsAddActivity) {
			  this._etDfld.setText(dateVal + " " + getTime());
		  }else if(this._fragment instanceof ExportActivity) {
			  this._etDfld.setText(dateVal + " " + getTime());
		  }else if(this._fragment instanceof ReadingModule_MM){
			  this.TextControl().setText(DateStringIn12HourFormat());
		  }else {
			  this._etDfld.setText(dateVal + " " + getTimeIn24HourFormat());
		  }
	  }

	/**
	 * Returns true when minTimeLimit is 0 or less. Otherwise it returns false only if the
	 * selection lies more than minTimeLimit whole minutes before now. With a limit of 60 and a
	 * clock of 14:00, 12:30 gives 90 minutes and so false, while 13:30 gives 30 and so true. A
	 * future selection gives a negative difference and so true. toMinutes truncates, so 60 minutes
	 * and 59 seconds still counts as 60 and passes.
	 */
	private boolean isDateRangeValid() {
		if(saveCheckInstance==null){
			saveCheckInstance =Calendar.getInstance();
		}
	if(minTimeLimit>0) {
		saveCheckInstance.setTimeInMillis(saveCheckInstance.getTimeInMillis()-(minTimeLimit * 60000));
		Date selectedDate = DateUtil.convertToDate(DateStringIn24HourFormat());
		Calendar curntLocalDate = Calendar.getInstance();
		long milliSecDiff = curntLocalDate.getTimeInMillis() - selectedDate.getTime();
			if (TimeUnit.MILLISECONDS.toMinutes(milliSecDiff) > minTimeLimit) {
				curntLocalDate.setTimeInMillis(curntLocalDate.getTimeInMillis()-(minTimeLimit * 60000));
				int timehrs=curntLocalDate.get(Calendar.HOUR_OF_DAY);
				int timeminuts=curntLocalDate.get(Calendar.MINUTE);
				String timeString = "";
				if (timeminuts < 10) {
					timeString ="0"+timeminuts;
				} else {
					timeString =timeminuts+"";
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * DatePicker.getMonth and Calendar.MONTH are both zero-based, so the two triples compare
	 * directly; the comparison is by day only, and the time of day is ignored.
	 */
	private boolean isSelectedDateBeforeCurrentDate(){
		// Create a calendar object with today's date
		int selectedMonth =_dtPicker.getMonth();
		int selectedYear =_dtPicker.getYear();
		int selectedDayOfMonth =_dtPicker.getDayOfMonth();
		Calendar todayDate = Calendar.getInstance();
		int todayMonth = todayDate.get(Calendar.MONTH);
        return DateUtil.isBeforeDay(selectedYear, selectedMonth, selectedDayOfMonth, todayDate.get(Calendar.YEAR), todayMonth, todayDate.get(Calendar.DAY_OF_MONTH));
    }
}
