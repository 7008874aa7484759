/*
 * Builds one table row per dry area, holding a checkbox, an affected-area number box and a percent
 * spinner, and keeps the box and spinner in step with each other and with the parent container's
 * totals. Typing in the box ticks the row, reselects the spinner to the matching percent and makes
 * the parent recompute its total area, total percent and recommended class. Picking a spinner item
 * by touch writes the matching area back into the box. The isTouched flag, set by a touch and
 * cleared by each text edit, stops these two paths from feeding each other. save() writes the
 * entered area and percent to the DRY_AREA and FLOOROBJECTWALLS tables, and validate() checks the
 * row first.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.content.ContentValues;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.util.InputFilterMinMaxFloat;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.HashMap;

public class ClassDeterMinLayout {
	/**
	 * Area the box held just before the current edit; it is only updated while the box is
	 * non-empty, so clearing the box keeps the last number.
	 */
	float oldVal = 0;
	private int ControlWidth;
	private boolean _isEven;
	private DryArea _readingRow;
	private TableRow _tableRowData;
	/**
	 * @uml.property name="_affSqftControl"
	 * @uml.associationEnd
	 */
	NumericTextBox _affSqftControl;
	private CheckBox _foNameControl;
	private String[] Percents;
	Spinner _percentControl;
	/**
	 * @uml.property name="_blankSpaceControl"
	 * @uml.associationEnd
	 */
	private TextView _blankSpaceControl;
	/**
	 * Keeps the checkbox, the spinner and the parent totals in step with the typed area value.
	 */
	private TextWatcher TextChange = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (!StringUtil.isEmpty(AffSqftControl().getText().toString())) {
				oldVal = Float.parseFloat(AffSqftControl().getText().toString());
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the flag here means the spinner selections made by code below do not call
			// changeAreaSqftTx, which would rewrite the box and loop back into this watcher.
			isTouched = false;
			// Confirms that the edited text belongs to this row's area box by comparing hash
			// codes.
			if (s.hashCode() == AffSqftControl().getText().hashCode()) {
				if (!StringUtil.isEmpty(s.toString())) {
					FoNameControl().setChecked(true);
					Float viewTotValue = Float.parseFloat(s.toString());
					calculateTotalPercent();
					// The truncated percent is used directly as a spinner position: 37.5 of a 150
					// sqft area gives 25.0, so position 25 is selected.
					MaterialControl().setSelection(getCalculatePercent(s.toString()));
				} else {
					FoNameControl().setChecked(false);
					// Totals are recomputed on clearing only if the box held a nonzero value
					// before, so clearing a box that held 0 changes nothing.
					if (oldVal != 0) {
						calculateTotalPercent();
						MaterialControl().setSelection(0);
					}
				}
			}
		}
	};

	/**
	 * The parent supplies the sibling rows and the total controls used by calculateTotalPercent,
	 * and percents become the spinner items.
	 */
	public ClassDeterMinLayout(Activity currentActivity, DryArea readingRow,
			String[] percents, int controlWidth, ClassDeterminContainer parent,
			boolean isEven) {
		_parent = parent;
		_isEven = isEven;
		setCurrentActivity(currentActivity);
		setAreaReadingRow(readingRow);
		this.Percents = percents;
		ControlWidth = controlWidth;
		isTouched = false;
	}

	public TableRow Row() {
		// _tableRowData is assigned before the controls are built because each builder calls Row()
		// to add itself. The calls below fix the column order, and MaterialControl needs the
		// checkbox to exist already.
		if (_tableRowData == null) {
			_tableRowData = new TableRow(CurrentActivity());
			_tableRowData.setGravity(Gravity.CENTER_VERTICAL);
			FoNameControl();
			AffSqftControl();
			MaterialControl();
			LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tableParams.setMargins(0, 0, 10, 0);
			_tableRowData.setLayoutParams(tableParams);
		}
		return _tableRowData;
	}

	CheckBox FoNameControl() {
		if (_foNameControl == null) {
			// The label is built from the area name and its full square footage.
			_foNameControl = UIUtils.addCheckBoxToList(Row(), CurrentActivity(),
					ReadingRow().foName() + "(" + ReadingRow().foSqft(), "",
					this.ControlWidth, 5, true);
			_foNameControl.setGravity(Gravity.CENTER_VERTICAL);
			_foNameControl.setLayoutParams((getLayoutParams()));
		}
		return _foNameControl;
	}

	TextView blankSpaceControl() {
		if (_blankSpaceControl == null) {
			_blankSpaceControl = UIUtils.addGridViewTextItem(Row(),
					CurrentActivity(), "", this.ControlWidth, 5, false);
			_blankSpaceControl.setText("");
			_blankSpaceControl.setGravity(android.view.Gravity.CENTER);
		}
		return _blankSpaceControl;
	}

	NumericTextBox AffSqftControl() {
		if (_affSqftControl == null) {
			_affSqftControl = UIUtils.addNumericTextBoxValueToList(Row(),
					CurrentActivity(), ReadingRow().affFoSqft(), "",
					this.ControlWidth, 5, false, false, true);
			TableRow.LayoutParams paramLeft = new TableRow.LayoutParams(
					this.ControlWidth / 5, TableRow.LayoutParams.WRAP_CONTENT);
			paramLeft.gravity = Gravity.CENTER_VERTICAL;
			_affSqftControl.setLayoutParams((getLayoutParams()));
			// The watcher is attached once, when the box is created.
			_affSqftControl.addTextChangedListener(TextChange);
		}
		// A new filter limiting input to 0 through foSqft is installed on every call, so foSqft is
		// reparsed each time and must be numeric.
		InputFilterMinMaxFloat filter = new InputFilterMinMaxFloat(0,
				Float.parseFloat(ReadingRow().foSqft()));
		_affSqftControl.setFilters(new InputFilter[]{filter});
		return _affSqftControl;
	}

	/**
	 * The percent is truncated toward zero: 10 of 30 gives 33.33, returned as 33.
	 */
	private int getCalculatePercent(String pAffectedArea) {
		float affectedArea = Float.parseFloat(pAffectedArea);
		float totalArea = Float.parseFloat(ReadingRow().foSqft());
		float percent = (affectedArea / totalArea) * 100;
		return (int) percent;
	}

	/**
	 * Sums the non-empty area boxes of every row in the parent, this one included; a row whose
	 * text is not a number is logged and skipped.
	 */
	protected void calculateTotalPercent() {
		float totAffedArea = 0;
		for (ClassDeterMinLayout lay : Parent().Layouts()) {
			try {
				if (!StringUtil.isEmpty(lay.AffSqftControl().getText()
						.toString())) {
					totAffedArea += Float.parseFloat(lay.AffSqftControl()
							.getText().toString());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// The parent's total area box must hold a number, because it is parsed here with no guard.
		// Rows of 40 and 20 against a total of 240 give 60 / 240 × 100 = 25, so the parent's total
		// spinner moves to position 25.
		float totalArea = Float.parseFloat(Parent().TotActSqftControl().getText().toString());
		float percent = (totAffedArea / totalArea) * 100;
		Parent().TotAffSqftControl().setText(
				String.valueOf(Utils.getDecimalFormat(CurrentActivity(),
						totAffedArea)));
		Parent().TotMaterialControl().setSelection((int) percent);
		// Runs last so that the recommended class sees the updated totals.
		Parent().setRecommendedClass();
	}

	Spinner MaterialControl() {
		// The selection comes from the stored percent. If the box already has a value and that
		// percent is above zero, the checkbox is ticked, which relies on the checkbox having been
		// built first.
		if (_percentControl == null) {
			_percentControl = UIUtils.addSpinnerToList(Row(), CurrentActivity(),
					Percents, 0, this.ControlWidth, 5);
			_percentControl.setGravity(android.view.Gravity.CENTER);
			_percentControl.setSelection(ReadingRow().getAffFoSqftPer());
			if (!StringUtil.isEmpty(AffSqftControl().getText().toString())) {
				if (MaterialControl().getSelectedItemPosition() > 0) {
					_foNameControl.setChecked(true);
				}
			}
			_percentControl.setLayoutParams((getLayoutParams()));
		}
		// Both listeners are set on every call, not only when the spinner is created.
		_percentControl.setOnItemSelectedListener(Spinner_OnSelected);
		_percentControl.setOnTouchListener(Spinner_OnTouch);
		return _percentControl;
	}

	/**
	 * Set by a touch on the spinner and cleared by each area edit; a selection rewrites the area
	 * box only while it is true.
	 */
	boolean isTouched = false;

	private AdapterView.OnItemSelectedListener Spinner_OnSelected = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Only a touch enables this. Selections made by code after a text
			// edit leave the area box alone.
			if (isTouched) {
				changeAreaSqftTx(position);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private OnTouchListener Spinner_OnTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the spinner still handle the touch, so its item list opens as
			// usual.
			isTouched = true;
			return false;
		}
	};

	/**
	 * A new instance is made on each call because every view needs its own params; each control
	 * takes a quarter of ControlWidth.
	 */
	private TableRow.LayoutParams getLayoutParams() {
		TableRow.LayoutParams paramLeft = new TableRow.LayoutParams(
				this.ControlWidth / 4, TableRow.LayoutParams.WRAP_CONTENT);
		paramLeft.gravity = Gravity.CENTER;
		return paramLeft;
	}

	/**
	 * Position 0 writes "0". The watcher then ticks the checkbox, so the unticking has to come
	 * after setText.
	 */
	protected void changeAreaSqftTx(int pos) {
		if (pos == 0) {
			AffSqftControl().setText("0");
			FoNameControl().setChecked(false);
		} else {
			try {
				// A 200 sqft area at item "25" gives 200 × 25 / 100 = 50. Setting the text fires
				// the watcher, which recomputes the totals and reselects the spinner while
				// isTouched is false.
				float oValue = Float.parseFloat(ReadingRow().foSqft())
						* (float) selectedPercentage();
				float perValue = oValue / 100;
				AffSqftControl().setText(
						Utils.getDecimalFormat(Parent().CurrentActivity(),
								perValue));
				FoNameControl().setChecked(true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private int selectedPercentage() {
		// Spinner items must be whole-number text.
		return Integer.parseInt(MaterialControl().getSelectedItem().toString());
	}

	/**
	 * @return the _readingRow
	 * @uml.property name="_readingRow"
	 */

	public DryArea ReadingRow() {
		return _readingRow;
	}

	/**
	 * @param areaReadingRow the _readingRow to set
	 * @uml.property name="_readingRow"
	 */
	public void setAreaReadingRow(DryArea areaReadingRow) {
		_readingRow = areaReadingRow;
	}

	/**
	 * @return the _parent
	 * @uml.property name="_parent"
	 */
	ClassDeterminContainer Parent() {
		return _parent;
	}

	/**
	 * @uml.property name="_parent"
	 * @uml.associationEnd
	 */
	private ClassDeterminContainer _parent;

	/**
	 * @return the _currentActivity
	 * @uml.property name="_currentActivity"
	 */
	public Activity CurrentActivity() {
		return _currentActivity;
	}

	/**
	 * @param currentActivity the currentActivity to set
	 * @uml.property name="_currentActivity"
	 */
	public void setCurrentActivity(Activity currentActivity) {
		_currentActivity = currentActivity;
	}

	/**
	 * @uml.property name="_currentActivity"
	 */
	private Activity _currentActivity;

	/**
	 * A row with no entered area is not written; the result tells the caller whether this row was
	 * saved.
	 */
	public boolean save() {
		if (HasReading()) {
			updateDryArea();
			return true;
		}
		return false;
	}

	public boolean HasReading() {
		return !(StringUtil.isEmpty((AreaSqfeetTx()).trim()));
	}

	private String AreaSqfeetTx() {
		return AffSqftControl().getText().toString();
	}

	/**
	 * Empty or unparsable text counts as 0.
	 */
	private float AreaSqfeetInFloat() {
		float val = 0;
		if (!StringUtil.isEmpty(AreaSqfeetTx())) {
			try {
				val = Float.parseFloat(AreaSqfeetTx());
			} catch (Throwable e) {
				e.printStackTrace();
				val = 0;
			}
		}
		return val;
	}

	/**
	 * Any name containing WALL maps to the wall column. Other names need an exact FLOOR or CEILING
	 * match, or the lookup yields null.
	 */
	private String getFloorTypeColumnDc(String pfloorType) {
		if (pfloorType.contains("WALL")) {
			return mapColDcData().get("WALL");
		}
		return mapColDcData().get(pfloorType);
	}

	private String getFloorTypeColumnPer(String pfloorType) {
		if (pfloorType.contains("WALL")) {
			return mapColPerData().get("WALL");
		}
		return mapColPerData().get(pfloorType);
	}

	private HashMap<String, String> _mapDcColumn;

	private HashMap<String, String> mapColDcData() {
		if (_mapDcColumn == null) {
			_mapDcColumn = new HashMap<String, String>();
			fillMapDcValue(_mapDcColumn);
		}
		return _mapDcColumn;
	}

	private void fillMapDcValue(HashMap<String, String> _mapDcColumn) {
		_mapDcColumn.put("FLOOR", "FLOOR_AFF_SQFT_DC");
		_mapDcColumn.put("CEILING", "CEIL_AFF_SQFT_DC");
		_mapDcColumn.put("WALL", "WALL_AFF_SQFT_DC");
	}

	private HashMap<String, String> _mapPerColumn;

	private HashMap<String, String> mapColPerData() {
		if (_mapPerColumn == null) {
			_mapPerColumn = new HashMap<String, String>();
			fillMapPerValue(_mapPerColumn);
		}
		return _mapPerColumn;
	}

	private void fillMapPerValue(HashMap<String, String> _mapPerColumn) {
		_mapPerColumn.put("FLOOR", "FLOOR_AFF_SQFT_PER");
		_mapPerColumn.put("CEILING", "CEIL_AFF_SQFT_PER");
		_mapPerColumn.put("WALL", "WALL_AFF_SQFT_PER");
	}

	/**
	 * Floor and ceiling always use the entered area. Any other name uses it only when the reading
	 * row reports no walls, and otherwise gets 0.
	 */
	private float getAreaInSqft(String pfloorType) {

		if (pfloorType.equalsIgnoreCase("CEILING")
				|| pfloorType.equalsIgnoreCase("FLOOR")) {
			return AreaSqfeetInFloat();
		} else {
			if (!ReadingRow().isFoWallsExists()) {
				return AreaSqfeetInFloat();
			}
		}
		return 0;
	}

	/**
	 * Ignores its argument and returns the spinner's selected text as it is.
	 */
	private String getAreaInPercent(String pfloorType) {
		return MaterialControl().getSelectedItem().toString();
	}

	private void updateDryArea() {
		// The name is uppercased so that it matches the map keys.
		String fname = ReadingRow().foName().toUpperCase();
		ContentValues data = new ContentValues();
		data.put(getFloorTypeColumnDc(fname), getAreaInSqft(fname));
		data.put(getFloorTypeColumnPer(fname), getAreaInPercent(fname));
		// Only a floor also fills the general affected-area columns and a feet-and-inches text
		// form, which is built with 12 inches per foot.
		if ("FLOOR".equalsIgnoreCase(fname)) {
			data.put("AREA_AFFECTED_SQ_FEET", getAreaInSqft(fname));
			data.put("AFF_SQ_FT_PERCENT_DC", getAreaInPercent(fname));
			String str = FloorPlanUtils.getFeet("" + getAreaInSqft(fname)) + "'"
					+ FloorPlanUtils.getInches("" + getAreaInSqft(fname), 12)
					+ "''";
			data.put("AREA_AFFECTED_SQ_FEET_TX", str);
		}
		try {
			// Updates the DRY_AREA row whose GUID_TX equals the reading's Id(). A failure is
			// logged, and the wall save still runs afterwards.
			DBInitializer.getDbHelper().updateRowsWithArgs("DRY_AREA", data,
					"GUID_TX=?", ReadingRow().Id());
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		//SaveFloorObjectWalls
		saveFloorObjectWalls();
	}

	private void saveFloorObjectWalls(){
		ContentValues data = new ContentValues();
		data.put("WALL_AFF_SQFT_DC", AreaSqfeetInFloat());
		// The percent is truncated, so 30 of 120 gives 25. foSqft is parsed outside the try, so a
		// non-numeric value throws out of save.
		data.put("WALL_AFF_SQFT_PER",(int) ((AreaSqfeetInFloat()/Float.parseFloat(ReadingRow().foSqft()))*100));
		try {
			// Only active rows with this uniqueId are updated; a null ACTIVE, '1', or TRUE in any
			// case counts as active.
			DBInitializer.getDbHelper().updateRowsWithArgs("FLOOROBJECTWALLS",
					data, "UNIQUEID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", ReadingRow().uniqueId());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty row gets an error on its box and returns false. Otherwise the result comes from the
	 * shared affected-input check on the spinner.
	 */
	public boolean validate() {
		if (HasReading()) {
			return Utils.isGivenValidAffectedInput(CurrentActivity(),
					MaterialControl());
		} else {
			AffSqftControl().setError("Reading is required");
		}
		return false;
	}

}
