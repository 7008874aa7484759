/*
 * Builds and sizes one six-cell table row showing a dry psychrometric reading: a type placeholder,
 * the timestamp, temperature, RH, meter value and a notes placeholder. The row and each cell are
 * created lazily from the fragment's activity, so the fragment must be attached when Row() is
 * first called. resetLayout applies a new total width: it resizes the row, then gives each cell
 * the width that getColWidth assigns to its column index.
 */
package com.fenrotix.mitigation.beans;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class PsychrometricShowReadingsLayout
{

	private TableRow _tableRowData;
	private TextView _typeControl;
	private Fragment _currentActivity;
	private TextView _tStampControl;
	private TextView _tempControl;
	private TextView _rhControl;
	private TextView _odometer;
	private TextView _notesControl;
	private DryPsychroReadingDetails _readingRow;
	private PsyChrometricAddReadingContainer _parent;
	/**
	 * Total row width in pixels, which getColWidth splits among the six columns.
	 */
	private int ControlWidth;
	private int fontsize = 12;

	public PsychrometricShowReadingsLayout()
	{

	}

	public PsychrometricShowReadingsLayout(Fragment parentActivity, DryPsychroReadingDetails readings, int controlWidth,
			PsyChrometricAddReadingContainer parent)
	{
		_parent = parent;
		setCurrentActivity(parentActivity);
		setPsychrometricReadingRow(readings);
		this.ControlWidth = controlWidth;
	}

	PsyChrometricAddReadingContainer Parent()
	{
		return _parent;
	}

	public Fragment CurrentActivity()
	{
		return _currentActivity;
	}

	public void setCurrentActivity(Fragment parentActivity)
	{
		this._currentActivity = parentActivity;
	}

	public DryPsychroReadingDetails ReadingRow()
	{
		return _readingRow;
	}

	public void setPsychrometricReadingRow(DryPsychroReadingDetails readingRow)
	{
		_readingRow = readingRow;
	}

	public void resetLayout(int controlWidth)
	{
		ControlWidth = controlWidth;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.ControlWidth, UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 35));
		Row().setLayoutParams(lp);
		Row().setBackgroundResource(R.color.transparent);
		setColumnLayout(TypeControl(), 0);
		setColumnLayout(TimeStampControl(), 1);
		setColumnLayout(TemperatureControl(), 2);
		setColumnLayout(RhControl(), 3);
		setColumnLayout(OdometerControl(), 4);
		setColumnLayout(NotesControl(), 5);
	}

	void setColumnLayout(View control, int index)
	{
		// Tells the parent container that the row has six columns, and repeats this for every
		// cell.
		Parent().setTotalColumns(6);
		int colWidth = getColWidth(index);
		((TextView) control).setGravity(Gravity.CENTER);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(colWidth, UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 35));
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		control.setLayoutParams(lp);
	}

	public TableRow Row()
	{
		if (_tableRowData == null)
		{
			// The row is assigned before the cell getters run, because each getter calls Row() to
			// add itself to the row; without this order the calls would recurse without end.
			_tableRowData = new TableRow(CurrentActivity().getActivity());
			_tableRowData.setGravity(Gravity.TOP);
			TypeControl();
			TimeStampControl();
			TemperatureControl();
			RhControl();
			OdometerControl();
			NotesControl();
			_tableRowData.setBackgroundResource(R.drawable.table_row_bg);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ControlWidth, UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 35));
			_tableRowData.setLayoutParams(lp);
			// Replaces the TOP gravity set above.
			_tableRowData.setGravity(16);
		}
		return _tableRowData;
	}

	/**
	 * Example with a width of 900: type and time get 150, temperature, RH and meter get 100, and
	 * notes get 300 - 100 = 200, which is 800 in all. A width under 300 makes the notes width zero
	 * or negative.
	 */
	private int getColWidth(int index)
	{
		int totalWidth = this.ControlWidth;
		if (index == 0 || index == 1)
			totalWidth = this.ControlWidth / 6;
		else if (index == 5)
			totalWidth = (this.ControlWidth / 3) - 100;
		else
			totalWidth = this.ControlWidth / 9;
		return totalWidth;

	}

	TextView TypeControl()
	{
		if (_typeControl == null)
		{
			_typeControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(), "--", getColWidth(0), 1, fontsize, true);
		}
		// Gravity is reapplied on every call, not only when the cell is created.
		_typeControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		return _typeControl;
	}

	TextView TimeStampControl()
	{
		if (_tStampControl == null)
		{
			// The cell text is read from the reading once, at creation; later changes to the
			// reading do not update it.
			_tStampControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(), StringUtil.toString(ReadingRow().getTimeStamp()),
					getColWidth(1), 1, fontsize, true);
		}
		_tStampControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		return _tStampControl;
	}

	TextView TemperatureControl()
	{
		if (_tempControl == null)
		{
			_tempControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(),
					StringUtil.toString(Double.valueOf(ReadingRow().getTemp())), getColWidth(2), 1, fontsize, true);
		}
		_tempControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		return _tempControl;
	}

	TextView RhControl()
	{
		if (_rhControl == null)
		{
			_rhControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(),
					StringUtil.toString(Double.valueOf(ReadingRow().getRh())), getColWidth(3), 1, fontsize, true);
		}
		_rhControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		return _rhControl;
	}

	TextView OdometerControl()
	{
		if (_odometer == null)
		{
			_odometer = UIUtils.addGridViewTextItem(Row(), CurrentActivity(), StringUtil.toString(ReadingRow().getMeter()),
					getColWidth(4), 1, fontsize, true);
		}
		_odometer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		return _odometer;
	}

	TextView NotesControl()
	{
		if (_notesControl == null)
		{
			_notesControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(), "--", getColWidth(5), 1, fontsize, true);
		}
		_notesControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		return _notesControl;
	}

}
