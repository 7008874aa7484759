/*
 * Builds and drives one row of a per-area affected-material table: a check box labelled with the
 * area, an editable affected square feet box, the actual square feet and a percent spinner, plus a
 * separate header row. Each control is created lazily on first access and attached to the row, so
 * the order of first calls decides the layout. Typing square feet sets the spinner's percent, and
 * a user's spinner pick sets the square feet. Each change also recomputes the container's total
 * percent across all sibling rows and its recommended class. save() writes the row into DRY_AREA
 * and FLOOROBJECTWALLS, and the below-2ft flag switches every read and write to the lower-wall
 * values and columns.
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

public class ClassActivityDeterMinLayout {
	/**
	 * Set only by the longer constructor; when true, the actual and affected figures, the percent,
	 * the input limit, the label and the stored columns all come from the lower-wall fields.
	 */
	private boolean _isBelow2ft = false;
	
	public boolean isBelow2ft() {
		return _isBelow2ft;
	}

	public ClassActivityDeterMinLayout(Activity activity, DryArea readingRow, String[] percents, int controlWidth, ClassActivityDeterminContainer caller, boolean isEven,
			float minValue, float maxValue) {
		_parent = caller;
		_isEven = isEven;
		setCurrentActivity(activity);
		setAreaReadingRow(readingRow);
		Percents = percents;
		// Only half the given width is kept. With 800 passed in, ControlWidth is 400 and each cell
		// from getLayoutParams gets 100.
		ControlWidth = controlWidth / 2;
		isTouched = false;
	}
	
	public ClassActivityDeterMinLayout(Activity activity, DryArea readingRow, String[] percents, int controlWidth, ClassActivityDeterminContainer caller, boolean isEven,
			boolean isBelow2ft, float minValue, float maxValue) {
		// minValue and maxValue are passed through, but the chained constructor stores neither.
		this(activity, readingRow, percents, controlWidth, caller, isEven, minValue, maxValue);
		_isBelow2ft = isBelow2ft;
	}

	private ClassActivityDeterminContainer _parent;
	private TableRow _tableHeaderRowData;
	private TextView _headerCaption;
	private TableRow _tableRowData;
	private boolean _isEven;
	private Activity _currentActivity;
	private DryArea _readingRow;
	private int ControlWidth;
	private CheckBox _foNameControl;
	private TextView _actSqftControl;
	NumericTextBox _affSqftControl;
	Spinner _percentControl;

	public TableRow headerRow() {
		// The row is stored before headerCaptionControl runs, because that method calls
		// headerRow() again to get its parent. Without this order the two methods would keep
		// calling each other.
		if (_tableHeaderRowData == null) {
			_tableHeaderRowData = new TableRow(CurrentActivity());
			_tableHeaderRowData.setGravity(Gravity.CENTER_VERTICAL);
			headerCaptionControl();
			LinearLayout.LayoutParams rowLayoutParam = new LinearLayout.LayoutParams(ControlWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			_tableHeaderRowData.setLayoutParams(rowLayoutParam);
		}
		return _tableHeaderRowData;
	}

	public TableRow Row() {
		if (_tableRowData == null) {
			// Assigned before the child controls are built, since each of them calls Row() to find
			// its parent. The call order here fixes the column order: label, affected, actual,
			// percent.
			_tableRowData = new TableRow(CurrentActivity());
			_tableRowData.setGravity(Gravity.CENTER_VERTICAL);
			FoNameControl();
			AffSqftControl();
			ActSqftControl();
			MaterialControl();
			if (_isEven)
				_tableRowData.setBackgroundResource(R.drawable.gridrepeater0);
			else
				_tableRowData.setBackgroundResource(R.drawable.grid_repeater);
			
			LinearLayout.LayoutParams rowLayoutParam = new LinearLayout.LayoutParams(ControlWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			_tableRowData.setLayoutParams(rowLayoutParam);
		}
		return _tableRowData;
	}

	private TableRow.LayoutParams getLayoutParams() {
		TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(
				(ControlWidth / 4), LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.gravity = Gravity.CENTER;
		return layoutParam;
	}

	TextView headerCaptionControl() {
		if (_headerCaption == null) {
			_headerCaption = UIUtils.addHeaderTitle(CurrentActivity(),
					headerRow(), ReadingRow().foName() + " AREA", ControlWidth, 1);
			_headerCaption.setTextSize(14);
			_headerCaption.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		return _headerCaption;
	}
	
	private String foName() {
		// Any name containing WALL, in any case, shows as a height band instead of its own name;
		// every other name is shown unchanged.
		if (ReadingRow().foName().toUpperCase().contains("WALL")) {
			if (isBelow2ft()) 
				return "Below 2'";
			else 
				return "Above 2'";
		}
		return ReadingRow().foName();
	}

	CheckBox FoNameControl() {
		if (_foNameControl == null) {
			_foNameControl = UIUtils.addCheckBoxToList(Row(),
					CurrentActivity(), foName(), "", ControlWidth, 4,false);
			_foNameControl.setGravity(Gravity.CENTER_VERTICAL);
			_foNameControl.setLayoutParams(getLayoutParams());
		}
		return _foNameControl;
	}
	
	private String getActualSqft() {
		if (!(isBelow2ft()))
			return ReadingRow().foSqft();
		else 
			return ReadingRow().lowerWallSqft();
	}

	TextView ActSqftControl() {
		if (_actSqftControl == null) {
			_actSqftControl = UIUtils.addGridViewTextItem(Row(),
					CurrentActivity(), getActualSqft(), ControlWidth, 5, false);
			_actSqftControl.setGravity(Gravity.CENTER);
			_actSqftControl.setLayoutParams(getLayoutParams());
		}
		return _actSqftControl;
	}
	
	String affFoSqft() {
		if (!(isBelow2ft())) 
			return ReadingRow().affFoSqft();
		else 
			return ReadingRow().affLowerWallSqft();
	}
	
	/**
	 * Caps the stored affected figure at the actual square feet. Example: stored "120" with actual
	 * "100" gives "100", while "80" is returned as given. Both strings must parse as floats.
	 */
	private String getAffFoSqft(String waterSq) {
		float affSq = Float.parseFloat(waterSq);
		float originalSq = Float.parseFloat(getActualSqft());
		if(affSq > originalSq) {
			return getActualSqft();
		} else {
			return waterSq;
		}
	}

	NumericTextBox AffSqftControl() {
		// The initial text is set before the watcher is added, so filling the box does not trigger
		// a total recalculation.
		if (_affSqftControl == null) {
			_affSqftControl = UIUtils.addNumericTextBoxValueToList(Row(),
					CurrentActivity(), getAffFoSqft(affFoSqft()), "", ControlWidth, 5, false, false, true);
			_affSqftControl.setLayoutParams(getLayoutParams());
			_affSqftControl.addTextChangedListener(TextChange);
		}
		// The min/max filter is rebuilt on every call, not only on creation, capping typed input
		// at the upper or lower wall's actual square feet.
		InputFilterMinMax inputFilterMinMax = new InputFilterMinMax(0, Float.parseFloat(ReadingRow().foSqft()));
		if (isBelow2ft()) 
			inputFilterMinMax = new InputFilterMinMax(0, Float.parseFloat(ReadingRow().lowerWallSqft()));
		_affSqftControl.setFilters(new InputFilter[] { inputFilterMinMax });
		return _affSqftControl;
	}
	
	private int getCalculatePercent(String aAffectedRead){
	       int returnValue = 0;
	       float temCalculatePer=0.0f;
	       float affectedValue = Float.parseFloat(aAffectedRead);
	       // The divisor is read from the actual square feet control, so that control must already
	       // hold a number. Example: 25 affected of 200 actual is 12.5, and Math.round gives 13.
	       // The caller uses the result directly as a spinner position.
	       float totSqFT = Float.parseFloat(ActSqftControl().getText().toString());
	       temCalculatePer = (affectedValue/totSqFT)*100.0f;
	       try{
	           returnValue = Math.round(temCalculatePer);
	       }catch(Throwable t){
	           returnValue = 0;
	       }
	       return  returnValue;
	}
	
	protected void calculateTotalPercent() {
		float totAreaEffected = 0;
		ClassActivityDeterMinLayout layout = null;
		// Sums the affected box of every sibling row in the container. A row with empty text is
		// skipped, and a row whose text fails to parse is logged and skipped.
		for (Iterator<ClassActivityDeterMinLayout> ir = Parent().Layouts()
				.iterator(); ir.hasNext();) {
			layout = ir.next();
			try{
			if (!StringUtil.isEmpty(layout.AffSqftControl().getText().toString())) {
				totAreaEffected += Float.parseFloat(layout.AffSqftControl()
						.getText().toString());
			}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		float totMaterial = 0;
		// Example: rows of 30 and 20 over a container total of 200 give 25, which is then used as
		// the total spinner's position. The result is capped at 100 before that.
		totMaterial = totAreaEffected / Float.parseFloat(Parent().getTotalSqft());
		totMaterial = totMaterial * 100;
		
		if(totMaterial > 100 )
			totMaterial =100;
		
		Parent().TotMaterialControl().setSelection(
				Math.round(totMaterial));

		Parent().setRecommendedClass();

	}
	
	int getAffFoSqftPer() {
		if (!(isBelow2ft()))
			return ReadingRow().getAffFoSqftPer();
		else 
			return ReadingRow().affLowerWallSqftPer();
	}

	Spinner MaterialControl() {
		if (_percentControl == null) {
			_percentControl = UIUtils.addSpinnerToList(Row(),
					CurrentActivity(), Percents, 0, ControlWidth, 5);
			_percentControl.setGravity(Gravity.CENTER);
			// Starts at the stored percent position. The box is checked only when affected text
			// exists and the position is past 0. _foNameControl is already set here because Row()
			// builds it first.
			_percentControl.setSelection(getAffFoSqftPer());
			if (!(StringUtil.isEmpty(AffSqftControl().getText().toString())) && (MaterialControl().getSelectedItemPosition() > 0)) {
				_foNameControl.setChecked(true);
			}
			_percentControl.setLayoutParams(getLayoutParams());
		}
		// Both listeners are set again on every call, not only when the spinner is created.
		_percentControl.setOnItemSelectedListener(Spinner_OnSelected);
		_percentControl.setOnTouchListener(Spinner_OnTouch);
		return _percentControl;
	}

	protected void changeAreaSqftTx(int position) {
		if(position==0) {
			// Position 0 writes "0" instead of computing, and the check box is left as it is.
			AffSqftControl().setText("0");
		}else {
			try{
				// Example: actual 150 at 20 percent gives 30, formatted by Utils. Setting the text
				// runs the watcher, which recomputes the totals and sets the spinner from the new
				// figure.
				String valueTx = Utils.getDecimalFormat(Parent().CurrentActivity(),((Float.parseFloat(getActualSqft()) * selectedPercentage()) / 100));
				AffSqftControl().setText("" + valueTx);
				FoNameControl().setChecked(true);
			}catch(Throwable t){ t.printStackTrace();}
		}
	}
	
	private int selectedPercentage() {
		// Reads the selected item's text as an integer, so the spinner entries must be plain whole
		// numbers.
		return Integer.parseInt(MaterialControl().getSelectedItem().toString());
	}

	// Only a user-driven selection recalculates the affected square feet
	private AdapterView.OnItemSelectedListener Spinner_OnSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedView, int pos, long id) {
			if(isTouched) {
				changeAreaSqftTx(pos);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
			
		}
	};
	
	/**
	 * Set by a touch on the spinner and cleared by every text change. Selections made in code
	 * after typing therefore do not write square feet back into the box.
	 */
	boolean isTouched = false;
	
	private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			isTouched = true;
	        // Returns false so the spinner still handles the touch normally.
	        return false;
	    }
	};
	
	private String[] Percents;
	/**
	 * Holds the box's value from just before an edit, so afterTextChanged can skip the work when
	 * the number did not change.
	 */
	float oldVal = 0;
	
	private TextWatcher TextChange = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Empty text leaves oldVal at its previous value.
			if(!StringUtil.isEmpty(AffSqftControl().getText().toString())) {
				oldVal =  Float.parseFloat(AffSqftControl().getText().toString());
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			isTouched = false;
			// Non-empty text checks the row, and a changed value recomputes the totals and moves
			// the spinner to the derived percent. Empty text unchecks the row and resets the
			// spinner to 0 when the old value was nonzero.
			if (!(StringUtil.isEmpty(s.toString()))) {
				FoNameControl().setChecked(true);
				float waterSq = Float.parseFloat(s.toString());
				if(oldVal!=waterSq) {
					calculateTotalPercent();
					MaterialControl().setSelection(getCalculatePercent(s.toString()));
				}
			} else {
				FoNameControl().setChecked(false);
				if(oldVal!=0) {
					calculateTotalPercent();
					MaterialControl().setSelection(0);
				}
			}
			
		}
	};

	public DryArea ReadingRow() {
		return _readingRow;
	}

	public void setAreaReadingRow(DryArea row) {
		_readingRow = row;
	}

	ClassActivityDeterminContainer Parent() {
		return _parent;
	}

	public Activity CurrentActivity() {
		return _currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		_currentActivity = activity;
	}

	public boolean save() {
		if (HasReading()) {
			updateDryArea();
			return true;
		} else
			return false;
	}

	public boolean HasReading() {
		// A reading exists only when the affected box holds non-whitespace text; save() and
		// validate() both depend on this check.
		return !StringUtil.isEmpty(AreaSqfeetTx().trim());
	}

	private String AreaSqfeetTx() {
		return AffSqftControl().getText().toString();
	}
	
	private float AreaSqfeetInFloat() {
		float valueTx=0;
		// Returns the typed figure capped at the actual square feet. Empty or unparseable text
		// gives 0, and equal values take the actual figure.
		if(!StringUtil.isEmpty(AreaSqfeetTx())) {
			try{
		         float affWaterSq = Float.parseFloat(AreaSqfeetTx());
		         float actWaterSq = Float.parseFloat(getActualSqft());
		            if(affWaterSq<actWaterSq) {
		            	valueTx = Float.parseFloat(AreaSqfeetTx());
		            }else {
		            	valueTx = Float.parseFloat(getActualSqft());
		            }
		        }catch(Throwable t){
		            t.printStackTrace();
		            return 0;
		        }
		}
		return valueTx;
	}
	
	private String getFloorTypeColumnDc(String fName) {
		// fName arrives upper-cased from updateDryArea. Names other than FLOOR, CEILING and the
		// wall forms find no entry in the map.
		if (fName.contains("WALL")) {
			if (!(isBelow2ft()))
				return mapColDcData().get("WALL");
			else 
				return mapColDcData().get("LOWERWALL");
		}
		return mapColDcData().get(fName);
	}
	
	private String getFloorTypeColumnPer(String fName) {
		if (fName.contains("WALL")) {
			if (!(isBelow2ft()))
				return mapColPerData().get("WALL");
			else 
				return mapColPerData().get("LOWERWALL");
		}
		return mapColPerData().get(fName);
	}
	
	private HashMap<String, String> _mapDcColumn;
	private HashMap<String, String> _mapPerColumn;
	
	private HashMap<String, String> mapColDcData() {
		if (_mapDcColumn == null) {
			_mapDcColumn = new HashMap<String, String>();
			fillMapDcValue(_mapDcColumn);
		}
		return _mapDcColumn;
	}
	
	private void fillMapDcValue(
			HashMap<String, String> m) {
		m.put("FLOOR", "FLOOR_AFF_SQFT_DC");
		m.put("CEILING", "CEIL_AFF_SQFT_DC");
		m.put("WALL", "WALL_AFF_SQFT_DC");
		m.put("LOWERWALL", "LOWER_WALL_AFF_SQFT_DC");
	}
	
	private HashMap<String, String> mapColPerData() {
		if (_mapPerColumn == null) {
			_mapPerColumn = new HashMap<String, String>();
			fillMapPerValue(_mapPerColumn);
		}
		return _mapPerColumn;
	}

	private void fillMapPerValue(
			HashMap<String, String> m) {
		m.put("FLOOR", "FLOOR_AFF_SQFT_PER");
		m.put("CEILING", "CEIL_AFF_SQFT_PER");
		m.put("WALL", "WALL_AFF_SQFT_PER");
		m.put("LOWERWALL", "LOWER_WALL_AFF_SQFT_PER");
	}
	
	private float getAreaInSqft(String fName) {
		// Floor and ceiling always report the typed figure. Any other name reports it only when
		// the reading row says no walls exist, and 0 otherwise.
		if (fName.equalsIgnoreCase("CEILING") || fName.equalsIgnoreCase("FLOOR"))
			return AreaSqfeetInFloat();
		else if (!(ReadingRow().isFoWallsExists()))
				return AreaSqfeetInFloat();
		return 0;
	}
	
	private String getAreaInPercent(String fName) {
		// The name argument is not used; the spinner's selected item text is stored as the
		// percent.
		return MaterialControl().getSelectedItem().toString();
	}

	private void updateDryArea() {
		String fName = ReadingRow().foName().toUpperCase();
		ContentValues values = new ContentValues();
		values.put(getFloorTypeColumnDc(fName),
				getAreaInSqft(fName));
		values.put(getFloorTypeColumnPer(fName),
				getAreaInPercent(fName));
		
		// Floor readings also update the area's affected square feet
		if("FLOOR".equalsIgnoreCase(fName)) {
			values.put("AREA_AFFECTED_SQ_FEET", getAreaInSqft(fName));
			values.put("AFF_SQ_FT_PERCENT_DC", getAreaInPercent(fName));
			String feet = FloorPlanUtils.getFeet(getAreaInSqft(fName)+"");
        	String inches =  FloorPlanUtils.getInches(getAreaInSqft(fName)+"",12);
			values.put("AREA_AFFECTED_SQ_FEET_TX", feet + "'" + inches + "''");
		} 
		
		try {
			// Updates the DRY_AREA row whose GUID_TX matches this reading. A failure is logged,
			// and the walls update below still runs.
			DBInitializer.getDbHelper().updateRow2("DRY_AREA", values,
					"GUID_TX=?", ReadingRow().Id());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		saveFloorObjectWalls();
	}
	
	private void saveFloorObjectWalls() {
		ContentValues values = new ContentValues();
		if (!(isBelow2ft())) {
			values.put("WALL_AFF_SQFT_DC", AreaSqfeetInFloat());
			// Example: 45 affected of 180 actual gives 0.25 × 100 = 25. The rounded value is
			// capped at 100 by chkPercentage.
			values.put("WALL_AFF_SQFT_PER", chkPercentage(Math.round((AreaSqfeetInFloat()/Float.parseFloat(ReadingRow().foSqft())) * 100)));
		} else {
			values.put("LOWER_WALL_AFF_SQFT_DC " ,AreaSqfeetInFloat());
			values.put("LOWER_WALL_AFF_SQFT_PER", chkPercentage(Math.round((AreaSqfeetInFloat()/Float.parseFloat(ReadingRow().lowerWallSqft())) * 100)));
		}
		
		try {
			// Only rows with this unique id that are active are updated. Active means ACTIVE is
			// null, '1', or 'TRUE' in any case. Errors are discarded.
			DBInitializer
					.getDbHelper()
					.updateRow2("FLOOROBJECTWALLS", values,  "UNIQUEID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", ReadingRow().uniqueId());
		} catch (Throwable t) {
		}
	}

	public boolean validate() {
		// With a reading, the spinner is checked by Utils. Without one, the affected box shows an
		// error and validation fails.
		if (HasReading()) 
			return Utils.isGivenValidAffectedInput(CurrentActivity(), MaterialControl());
		else {
			AffSqftControl().setError("Reading is required");
			return false;
		}
	}

	public void resetLayout(int columnWidth) {
		// Unlike the constructor, the width is stored without halving. Every cell is then sized
		// again through setColumnLayout.
		ControlWidth = columnWidth;
		LinearLayout.LayoutParams rowLayoutParam = new LinearLayout.LayoutParams(columnWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
		Row().setLayoutParams(rowLayoutParam);
		setColumnLayout(FoNameControl(), 0);
		setColumnLayout(AffSqftControl(), 0);
		setColumnLayout(ActSqftControl(), 0);
		setColumnLayout(MaterialControl(), 0);
		headerRow().setLayoutParams(
				new LinearLayout.LayoutParams(columnWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
		headerCaptionControl().setLayoutParams(
				new TableRow.LayoutParams(columnWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	void setColumnLayout(View control, int span) {
		// Forces the container to four columns on every call. Each non-label control gets
		// ControlWidth / 4, for example 200 of 800, and the check box wraps its content.
		Parent().setTotalColumns(4);
		int columnWidth = ControlWidth / Parent().TotalColumns();

		TableRow.LayoutParams toggleLayoutParam = null;
		if (control == FoNameControl())
			toggleLayoutParam = new TableRow.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		else
			toggleLayoutParam = new TableRow.LayoutParams(columnWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		toggleLayoutParam.gravity = Gravity.CENTER;
		control.setLayoutParams(toggleLayoutParam);
	}
	
	private int chkPercentage(int af) {
		// Caps percentages above 100. Lower values, including negatives, pass through unchanged.
		if (af > 100)
			return 100;
		return af;
	}

}
