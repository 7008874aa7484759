/*
 * Builds and runs one row of the moisture-reading dialog: a numeric box for the reading value, a
 * disabled timestamp box, and an edit icon that opens a date-time popup which fills that box. The
 * controls are created lazily on the first Row call, using the ReadingsData the row was given, or
 * blanks and the current time when it has none. validateReading accepts an empty value or a valid
 * float. save either updates the given reading or, for a new row with a value, creates a reading
 * under the dialog's moisture point, first creating that point when the dialog has no point id.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.fenrotix.mitigation.FloorObjectDimension;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ReadingsData;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.mmap.MoistureMapUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Date;

public class MoisReadingDialogLayout
{
	private Activity _currentActivity;	
	DateTimePopup _datePickerControl;
	private EditText _readingControl;
	private EditText _tStampControl ;
	private ImageView _tStampEditControl;
	private TableRow _tableRowData;	
	/**
	 * Each click builds a fresh popup through DatePickerControl, so the allowed date range is
	 * looked up again every time.
	 */
	private View.OnClickListener Image_OnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			DatePickerControl().show();

		}
	};	
	private MoisReadingDialogContainer _parent;

	/**
	 * This is half the container's control width, and every column width below is derived from it.
	 */
	private int ControlWidth;

	/**
	 * Null for a new reading. It decides the initial values, the popup's current-time flag and
	 * which save path runs.
	 */
	private ReadingsData _dataRow;
	
	public MoisReadingDialogLayout(Activity currentActivity, int controlWidth, MoisReadingDialogContainer parent, ReadingsData data )
	{
		_parent = parent;
		this.setCurrentActivity(currentActivity);
		this.ControlWidth = controlWidth;
		_dataRow = data;

	}

	private  ReadingsData dataRow(){
		return _dataRow;
	}

	MoisReadingDialogContainer Parent(){
		return _parent;
	}

	public Activity CurrentActivity()
	{
		return _currentActivity;
	}

	public void setCurrentActivity(Activity value)
	{
		_currentActivity = value;
	}


	public TableRow Row()
	{

		if (_tableRowData == null)
		{	
			// The row is assigned before its child controls are built because each of them calls
			// Row to find its parent. Without this, those calls would recurse without end.
			_tableRowData = new TableRow(this.CurrentActivity());
			_tableRowData.setGravity(Gravity.CENTER_VERTICAL);

			// The order of these calls fixes the column order: reading, then timestamp, then edit
			// icon.
			this.readingControl();
			this.timeStampControl();
			this.tStampEditControl();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			_tableRowData.setLayoutParams(lp);
			_tableRowData.setGravity(Gravity.CENTER_VERTICAL);

		 }	
				
			return _tableRowData;
	}
	
	private ImageView tStampEditControl()
	{
		if(_tStampEditControl ==null){
			_tStampEditControl = UIUtils.addImageViewToList(this.Row(),
					this.CurrentActivity(), "", R.drawable.editlisticon);
		}
		
		// The listener is set on every call, not only on creation, and each call simply replaces
		// it with the same one.
		_tStampEditControl.setOnClickListener(Image_OnClick);
		return _tStampEditControl;
	}
	private EditText timeStampControl()
	{
		if (_tStampControl == null)
		{
			if (this.dataRow() != null)
			{
				_tStampControl = UIUtils.addEditTextValueToList(
						this.Row(), this.CurrentActivity(),
						DateUtil.formatTo12Hours(this.dataRow().timeStamp()), "", this.ControlWidth*2, 3);
				// The box is tagged with the reading id so it can be matched back to its reading.
				_tStampControl.setTag(this.dataRow().readingId());
			} else
			{
				_tStampControl = UIUtils.addEditTextValueToList(
						this.Row(), this.CurrentActivity(),
						DateUtil.formatTo12Hours(new Date()), "", this.ControlWidth*2, 3);
			}

			// The width is two thirds of ControlWidth minus 100dp, evaluated left to right in
			// integers. With ControlWidth 780 and 1px per dp, that is 520 - 100 = 420.
			TableRow.LayoutParams lp = new TableRow.LayoutParams(this.ControlWidth*2/3-UIUtils.getConvertDpToPx(CurrentActivity(),100),
						TableRow.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			_tStampControl.setLayoutParams(lp);
			// The box is disabled so the timestamp changes only through the date-time popup.
			_tStampControl.setEnabled(false);
		}
			return _tStampControl;
	}
	private EditText readingControl() 
	{
		if (_readingControl == null)
		{
			if (this.dataRow() != null)
			{
				_readingControl = UIUtils.addNumericTextBoxValueToList(this.Row(),
						this.CurrentActivity(), this.dataRow().readingVal(), "", this.ControlWidth,3,false,false,true);
				_readingControl.setTag(this.dataRow().readingId());
			} else
			{
				_readingControl = UIUtils.addNumericTextBoxValueToList(this.Row(),
						this.CurrentActivity(), "", "",this.ControlWidth,3,false,false,true);
			}
			_readingControl.setGravity(Gravity.CENTER);
			TableRow.LayoutParams lp = new TableRow.LayoutParams(UIUtils.getConvertDpToPx(CurrentActivity(), 70),
					TableRow.LayoutParams.WRAP_CONTENT);
			
			// This centres the 70dp box within a third of ControlWidth. With 780 and 1px per dp,
			// each side gets (260 - 70) / 2 = 95.
			int padding = (this.ControlWidth/3 - UIUtils.getConvertDpToPx(CurrentActivity(), 70))/2;
			lp.setMargins(padding, 0, padding, 0);
			_readingControl.setLayoutParams(lp);

		}
		return _readingControl;
	}

	/**
	 * Opens the popup on finger down and returns true for every action, so the whole touch
	 * sequence is consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			DatePickerControl().show();
			break;
		}
		case MotionEvent.ACTION_UP: {
			break;
		}
		}
		return true;
	}
	
	/**
	 * Builds a new popup on each call, bound to the timestamp box, with the minimum date range and
	 * its message both read under the READDT key.
	 */
	DateTimePopup DatePickerControl(){


		int minDays = GenericDAO.getAllowedMinDateRange("READDT");
    	String strMesg = GenericDAO.getAllowedMinDateRangeMessage("READDT");
		_datePickerControl = new DateTimePopup(CurrentActivity(), this.timeStampControl(), minDays, strMesg, isCurrentTimeStamp());
		return _datePickerControl;
	}
	
	  /**
	   * True only for a new row, which starts at the current time.
	   */
	  private boolean isCurrentTimeStamp() {
	        return (this.dataRow() == null)?true:false;
	  }

	public boolean validateReading()
	{
		return this.hasValidReading();
	}
	
	/**
	 * An empty value passes, so a row may be left blank. A non-empty value that is not a valid
	 * float shows a toast and fails.
	 */
	private boolean hasValidReading()
	{
		boolean result = true;	
		
		if (!StringUtil.isEmpty(readingValue())) {
			if (!StringUtil.isValidFloatVal(readingValue())) {
				Utils.showToast(CurrentActivity(),
						"Please enter valid reading value");
				result = false;
			}
		}
		
		return result;
	}
	
	private String readingValue()
	{
		return readingControl().getText().toString();
	}
	
	private String readingTimeStamp()
	{
		return timeStampControl().getText().toString();
	}
	
	private String createMoisturePoint()
	{
		FloorObjectDimension dimen = new FloorObjectDimension(Parent().dialog().readingRow().HeightText(), 100 );
		
		// The content id is taken from MoistureContents at the material spinner's selected
		// position, so that list must stay in the same order as the spinner's items.
		return MoistureMapUtils.createMoisturePoint(Parent().dialog().moistureLayout().surfaceId(),
				Parent().dialog().moistureLayout().pointIndex(),
				Parent().dialog().moistureLayout().parentType(),
				Parent().dialog().readingRow().HeightText(),
				dimen.GetDimension(),
				Parent().dialog().moistureLayout().MaterialControl().getSelectedItem().toString(), //material
				Parent().dialog().moistureLayout().MoistureContents().get(Parent().dialog().moistureLayout().MaterialControl().getSelectedItemPosition()).ContentId(),
				Parent().dialog().moistureLayout().MaterialUnitControl().getSelectedItem().toString()//unit
				);				
	}
	
	/**
	 * Only reached from save when a data row exists. A cleared value gives "0"; otherwise the
	 * reading's stored active flag is kept.
	 */
	private String getActive(){
		return this.dataRow()!=null&&StringUtil.isEmpty(readingValue())?"0":this.dataRow().active();
	}

	public void save()
	{	
		// The point is created whenever the reading row has no point id, before the branch, even
		// when an existing reading is being updated. That update path then uses the reading's own
		// parent id instead.
		String pointId = Parent().dialog().readingRow().MoisturePointId();
		if( StringUtil.isEmpty(Parent().dialog().readingRow().MoisturePointId()))
		{
			pointId = this.createMoisturePoint();
		}
		if(this.dataRow() != null){
			// An existing reading is always written, even with an empty value, which getActive
			// then marks as "0".
			MoistureMapUtils.createOrUpdateMoistureReading(this.dataRow().readingId(),
					this.dataRow().getParentId(),
					Parent().dialog().emcVal(),
					this.readingValue(), "0", "0", readingTimeStamp(),
					getActive());		
		}else if(!StringUtil.isEmpty(this.readingValue()))
		{
			// A new row is saved only when a value was entered, under the current or newly created
			// point, and is marked active with "1".
			MoistureMapUtils.createOrUpdateMoistureReading(null,
					pointId,
					Parent().dialog().emcVal(),
					this.readingValue(), "0", "0", readingTimeStamp(),
					"1");			
		}		
	}
}
