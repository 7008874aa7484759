/*
 * Holds the reading rows of a moisture-reading dialog and coordinates them. populate reads the
 * reading ids stored in an EditText tag and looks each one up among the dialog's readings. It
 * builds one MoisReadingDialogLayout per match, or a single blank one when there is no tag, and
 * loadLayouts then places their rows in a parent view. save checks the dialog's point selection
 * and every row's reading, asks each row to save, and then creates trips for the stored loss id.
 * Display metrics are kept in a static field shared by all instances and reset by each
 * constructor.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.beans.ReadingsData;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class MoisReadingDialogContainer
{
	private static DisplayMetrics _metricsControl;
	private Activity _currentActivity;
	private ArrayList<MoisReadingDialogLayout> _layouts;
	LinearLayout _parentLayout;
	// -9999 marks the width as not yet computed
	int _controlWidth = -9999;
	private int _totalColumns = 3;
	private AddEditMoistureReading _dialog;
	private View _rootView;

	public MoisReadingDialogContainer(Activity currentActivity, AddEditMoistureReading dialog, View rootView)
	{
		this.setCurrentActivity(currentActivity);
		_dialog = dialog;
		// This overwrites the static metrics for every instance, so the activity of the most
		// recent container decides the width of any container that has not yet cached it.
		setMetricsControl(currentActivity);
		_rootView = rootView;
	}

	public AddEditMoistureReading dialog()
	{
		return _dialog;
	}

	protected static DisplayMetrics MetricsControl()
	{
		return _metricsControl;
	}

	private static void setMetricsControl(Activity value)
	{
		_metricsControl = UIUtils.getDisplayMetrics(value);
	}

	public Activity CurrentActivity()
	{
		return _currentActivity;
	}

	public void setCurrentActivity(Activity value)
	{
		_currentActivity = value;
	}

	/**
	 * The list is created lazily so callers never get null, and populate clears and refills this
	 * same list.
	 */
	public ArrayList<MoisReadingDialogLayout> Layouts()
	{
		if (_layouts == null)
		{
			_layouts = new ArrayList<MoisReadingDialogLayout>();
		}
		return _layouts;
	}

	/**
	 * Scans the dialog's reading list in order, ignoring case, and returns the first match, or
	 * null when no reading has that id.
	 */
	public ReadingsData getReadingById(String readingId)
	{
		Iterator<ReadingsData> iterator = this.dialog().readingRow().readingsData().iterator();
		while (iterator.hasNext())
		{
			ReadingsData readObj = iterator.next();
			if (readingId.equalsIgnoreCase(readObj.readingId()))
			{
				return readObj;
			}
		}

		return null;
	}

	/**
	 * The layout is registered in Layouts either way, but its row is attached only when both a
	 * parent and a layout exist.
	 */
	public MoisReadingDialogLayout addLayout(LinearLayout parent, ReadingsData data)
	{
		MoisReadingDialogLayout layout = this.addLayout(data);

		if ((parent != null && layout != null))
		{
			parent.addView(layout.Row());
		}

		return layout;
	}

	public void populate(EditText txtReadingVal)
	{
		// Clearing first keeps repeated calls from duplicating rows.
		this.Layouts().clear();

		ReadingsData readObj;

		// No tag means a new reading, so one layout is made with no data, giving an empty value
		// and the current time.
		if (txtReadingVal.getTag() == null)
		{
			this.addLayout(null);
		} else
		{
			// the tag holds the reading ids separated by "/"
			String[] readings = txtReadingVal.getTag().toString().split("/");

			// Ids with no matching reading are skipped. A tag such as "a/b" where only b exists
			// gives one row, and a single unknown id gives none.
			if (readings.length == 1)
			{
				readObj = getReadingById(readings[0]);
				String readingVal = txtReadingVal.getText().toString();

				if(readObj != null ){
					this.addLayout(readObj);	
				}

				
			} else
			{

				for (String readId : readings)
				{
					readObj = getReadingById(readId);
					String readingVal = txtReadingVal.getText().toString();
					if(readObj != null ){
						this.addLayout(readObj);	
					}
					
				}
			}
		}
	}

	/**
	 * The width is computed once from the screen width minus 40dp and then cached. For example, a
	 * 1600px screen where 40dp is 40px gives 1560, and each row receives half of that, 780.
	 */
	public int ControlWidth()
	{	
		if(_controlWidth == -9999)
		{
			_controlWidth = MetricsControl().widthPixels;
			_controlWidth -= UIUtils.getConvertDpToPx(CurrentActivity(),40); 
		}
		return _controlWidth;
	
	}

	MoisReadingDialogLayout addLayout(ReadingsData data)
	{
		// Each row gets half the control width and sizes its reading and timestamp boxes from it.
		MoisReadingDialogLayout layout = new MoisReadingDialogLayout(CurrentActivity(), this.ControlWidth() / 2, this, data);
		this.Layouts().add(layout);
	
		return layout;
	}

	/**
	 * Existing children are removed first, so the parent shows exactly the current Layouts, in
	 * list order.
	 */
	public void loadLayouts(LinearLayout parent)
	{
		_parentLayout = parent;
		parent.removeAllViews();
		for (MoisReadingDialogLayout layout : Layouts())
		{
			parent.addView(layout.Row());
		}

	}

	public void setTotalColumns(int value)
	{
		_totalColumns = value;
	}

	public int TotalColumns()
	{
		return _totalColumns;
	}


	/**
	 * The point selection is checked first, then every row, and nothing is written unless both
	 * pass. Rows then save in list order, and trips are created afterwards for the loss id read
	 * from the stored key values.
	 */
	public boolean save()
	{
		if (!dialog().moistureLayout().validatePointReading())
		{
			Utils.showToast(CurrentActivity(), "Please select valid item to create new point!");
			return false;
		}
		else if (!validateReadings())
		{
			return false;
		}

		for (MoisReadingDialogLayout layout : Layouts())
		{
			layout.save();
		}

		String lossId = Utils.getKeyValue("LOSSID");
		TripUtils.createTrips(lossId);

		Utils.showSuccessMessage(CurrentActivity(), "Data saved successfully");
		return true;
	}

	
	public boolean validateReadings()
	{
		boolean blnValidReading = true;

		// The loop stops at the first failing row, so at most one row's error toast appears.
		for (MoisReadingDialogLayout layout : Layouts())
		{
			if (!layout.validateReading())
			{
				blnValidReading = false;
				break;
			}
		}

		return blnValidReading;

	}
}
