/*
 * Builds and runs the affected-area panel for one DryArea. The panel has a floor-wet-only check
 * box, then rows that pair a caption, a numeric text box and a 0–100% spinner for floor, lower
 * wall, upper wall, ceiling and wall linear feet, then an obstacle count and a running total
 * caption. Text boxes and spinners keep each other in step: typing an area moves its spinner to
 * the matching percentage, and a spinner change made by touch rewrites the area from the surface
 * total. Each area edit recomputes the total affected percentage, and that sets the recommended
 * class shown by the parent container. save writes every value to DRY_AREA, then refreshes the
 * air-mover recommendation, the class factor, the tab icon and the activity's tree.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.ClassCatHelperActivity;
import com.fenrotix.mitigation.FloorObjectDimension;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.NumericPopup;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Controls are built lazily by their getters and cached in the fields below. Call the getters
 * rather than reading the fields, because several fields are still null until their getter has run
 * once.
 */
public class SummariseActivityLayout {
	Spinner _affFlrPerControl;
	Spinner _affwalla2PerControl;
	Spinner _affwallb2PerControl;
	NumericTextBox _affFlrSqftControl;
	NumericTextBox _affCeilingAreaSqftControl;
	Spinner _affWalllnrPerControl;
	NumericTextBox _affWLnrFeetControl;
	Spinner _affCeilingPerControl;
	private Activity _currentActivity;
	NumericTextBox _obstacleValControl;
	private TextView _obstacleCaptionControl;
	/**
	 * Public so other code can read the floor-wet-only state. It is created in addSummariseInfo,
	 * so it stays null until that method runs, and updateDryArea reads it without a null check.
	 */
	public CheckBox cbFlrWet = null;
	/**
	 * Nine rows, filled by rows(): 0 holds the check box, 1 a note, and 2 to 8 are filled by
	 * addView according to their index.
	 */
	public TableRow[] _rows;
	ClassActivityDeterminContainer _parent;
	ArrayList<ClassActivityDeterMinLayout> _layouts;
	private TextView _totalCaptionControl;
	/**
	 * Pixel width handed in by the caller; getLayoutParams gives each caption half of it.
	 */
	private int ControlWidth;
	private TextView _affWAreab2feetCaptionControl;
	private TextView _affWAreaa2feetCaptionControl;
	private TextView _affCeilingAreaCaptionControl;
	NumericTextBox _affWba2feetSqftControl;
	private TextView _affWLnrFeetCaptionControl;
	private TextView _affFlrAreaCaptionControl;
	NumericTextBox _affWb2feetSqftControl;

	DryArea _dr;
	/**
	 * One shared listener for every numeric box, so touching any of them opens the same kind of
	 * NumericPopup.
	 */
	EditTextTouchListener etListener;
	/**
	 * Rows for floor, upper wall, ceiling and total. They are shown when the floor-wet-only box is
	 * unchecked and hidden when it is checked. The lower-wall row and the obstacle row are not in
	 * this list, so the toggle never changes them.
	 */
	ArrayList<TableRow> nonFloorRows;
	/**
	 * The wall-linear-feet row, set by addView for index 6. It is the only row shown in
	 * floor-wet-only mode.
	 */
	TableRow floorRow;
	/**
	 * True after the user touches a percentage spinner, reset to false by every area text watcher.
	 * Spinner_OnSelected rewrites an area box only while it is true, so a selection that a text
	 * watcher makes in code does not write a value back into the box that caused it.
	 */
	boolean isTouched = false;

	public SummariseActivityLayout(Activity currentActivity,
			ArrayList<ClassActivityDeterMinLayout> layouts,
			int controlWidth, ClassActivityDeterminContainer parent, DryArea dr) {
		_parent = parent;
		_layouts = layouts;
		this.setCurrentActivity(currentActivity);
		ControlWidth = controlWidth;
		_dr = dr;
		this.etListener = new EditTextTouchListener();
		this.isTouched = false;
	}

	DryArea dryAreaInfo() {
		return _dr;
	}

	ArrayList<ClassActivityDeterMinLayout> layouts() {
		return _layouts;
	}

	ClassActivityDeterminContainer parent() {
		return _parent;
	}

	public Activity CurrentActivity() {
		return _currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this._currentActivity = currentActivity;
	}

	/**
	 * Creates the rows only once. Later calls return the same array, so views already added to the
	 * rows stay in place.
	 */
	public TableRow[] rows() {
		if (_rows == null || _rows.length == 0) {
			_rows = new TableRow[9];

			for (int i = 0; i < 9; i++) {
				TableRow row = new TableRow(this.CurrentActivity());
				row.setGravity(Gravity.CENTER_VERTICAL);
				// Each row fills the width and is 45dp tall, converted to pixels for the current
				// screen density.
				LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, UIUtils
								.getConvertDpToPx(this.CurrentActivity(), 45));
				rowParam.gravity = Gravity.CENTER_VERTICAL;
				row.setLayoutParams(rowParam);
				_rows[i] = row;
			}
		}
		return _rows;
	}

	/**
	 * Builds the scrolling panel. The steps must run in this order: nonFloorRows is created before
	 * the loop that fills it, and the loop sets floorRow before showHideFloorWetPanel uses it.
	 */
	public ScrollView addSummariseInfo() {
		// main layout holding the affected area controls
		ScrollView scViewForControls = new ScrollView(this.CurrentActivity());
		// Zero width with weight 0.75 gives the panel three quarters of a horizontal parent's
		// spare width.
		scViewForControls.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.75f));
		scViewForControls.setScrollbarFadingEnabled(false);

		LinearLayout layoutForControls = new LinearLayout(this.CurrentActivity());
		layoutForControls.setOrientation(LinearLayout.VERTICAL);

		TableRow[] rows = this.rows();

		cbFlrWet = new CheckBox(this.CurrentActivity());
		cbFlrWet
				.setText("Has the water migration primarily affected lower wall section and limited flooring (e.g. less than 2 feet of migration out into the room area");
		rows[0].addView(cbFlrWet);
		TextView note = new TextView(this.CurrentActivity());
		note.setText("(e.g. less than 2 feet of migration out into the room area");
		rows[1].addView(note);
		// The note row stays hidden; the check box text already contains the same hint.
		rows[1].setVisibility(View.GONE);

		scViewForControls.addView(layoutForControls);
		layoutForControls.addView(rows[0]);
		layoutForControls.addView(rows[1]);

		nonFloorRows = new ArrayList<TableRow>();
		// Row index doubles as the row type for addView, so reordering rows changes which control
		// each row gets.
		for (int i = 2; i < rows.length; i++) {
			TableRow tc = rows[i];
			addView(tc, i);
			layoutForControls.addView(tc);
		}

		// The stored floor-wet flag is one input to the check below, together with the current
		// affected amounts.
		int flrWetOnly = GenericDAO.getFloorWetOnly(this.dryAreaInfo()
				.get_guid_tx());
		double floorSqft = this.dryAreaInfo().getAffFloorSqft();
		double ceilSqft = 0;
		// Affected ceiling, lower-wall and linear-feet values arrive as text. A value that fails
		// to parse counts as 0 rather than stopping the panel from being built.
		try {
			ceilSqft = Double.parseDouble(String.valueOf(this.dryAreaInfo()
					.getAffCeilSqft()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		double wallSqft = this.dryAreaInfo().getAffWallSqft();
		double lowerWallSqft = 0;
		try {
			lowerWallSqft = Double.parseDouble(this.dryAreaInfo()
					.affLowerWallSqft());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		double affLnrFeet = 0;

		try {
			affLnrFeet = Double.parseDouble(this.dryAreaInfo().AffLnrFeet());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Starts the check box and visible rows from the saved data. For example, a true result
		// shows only the linear-feet row and checks the box.
		boolean isWetFloorOnlyMigr = GenericDAO.hasOnlyLowerWallDamage(
				floorSqft, ceilSqft, wallSqft, lowerWallSqft, affLnrFeet,
				flrWetOnly);
		showHideFloorWetPanel(isWetFloorOnlyMigr ? 1 : 0);
		if (isWetFloorOnlyMigr) {
			cbFlrWet.setChecked(true);
		} else {
			cbFlrWet.setChecked(false);
		}
		// The listener is attached after the initial setChecked, so loading saved state does not
		// toggle the parent's recommendation panel. Later user clicks do toggle it, in the
		// opposite direction to the floor-only row.
		cbFlrWet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					showHideFloorWetPanel(1);
					parent().showHideRecommendationPanel(View.GONE);
				} else {
					parent().showHideRecommendationPanel(View.VISIBLE);
					showHideFloorWetPanel(0);
				}
			}
		});
		return scViewForControls;
	}

	/**
	 * An argument of 1 means floor-wet-only mode. Any other value shows the general rows and hides
	 * the linear-feet row.
	 */
	private void showHideFloorWetPanel(int visibility) {
		if (visibility == 1) { // if floor wet only migration then show only
								// floor panel
			this.floorRow.setVisibility(View.VISIBLE);
			for (TableRow tc : this.nonFloorRows) {
				tc.setVisibility(View.GONE);
			}
		} else {// otherwise show the non floor rows

			this.floorRow.setVisibility(View.GONE);
			for (TableRow tc : this.nonFloorRows) {
				tc.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * type is the row index from addSummariseInfo. Index 3 (lower wall) is built but hidden and is
	 * left out of nonFloorRows, so the floor-wet toggle never shows it. Index 7 (obstacles) is
	 * left out of both lists, so it stays visible in both modes. Index 8 and any higher index get
	 * the total caption.
	 */
	private void addView(final TableRow tr, final int type) {
		switch (type) {
		case 2:
			tr.addView(this.affFlrAreaCaptionControl());
			tr.addView(this.affFlrAreaSqftControl());
			tr.addView(this.affFlrPerControl());
			nonFloorRows.add(tr);
			break;
		case 3:
			tr.addView(this.affWAreab2feetCaptionControl());
			tr.addView(this.affWallAreab2feetSqftControl());
			tr.addView(this.affWallb2PerControl());
			tr.setVisibility(View.GONE);
			break;
		case 4:
			tr.addView(this.affWAreaa2feetCaptionControl());
			tr.addView(this.affWba2feetSqftControl());
			tr.addView(this.affWalla2PerControl());
			nonFloorRows.add(tr);
			break;
		case 5:
			tr.addView(this.affCeilingAreaCaptionControl());
			tr.addView(this.affCeilingAreaSqftControl());
			tr.addView(this.affCeilingPerControl());
			nonFloorRows.add(tr);
			break;
		case 6:
			tr.addView(this.affWLnrFeetCaptionControl());
			tr.addView(this.affWLnrFeetControl());
			tr.addView(this.affWalllnrPerControl());
			this.floorRow = tr;
			break;
		case 7:
			tr.addView(this.obstacleCaptionControl());
			tr.addView(this.obstacleValControl());
			break;
		default:
			tr.addView(this.totalCaptionControl());
			nonFloorRows.add(tr);
			break;
		}
	}

	/**
	 * Builds 101 labels "0%" to "100%". Each label's index equals its percentage, so
	 * setSelection(25) shows "25%", and selectedPercentage can strip the sign to get the number
	 * back.
	 */
	String[] percent() {
		String[] str = new String[101];
		str[0] = "0%";
		for (int i = 1; i <= 100; i++) {
			str[i] = String.valueOf(i) + "%";
		}
		return str;
	}

	private ArrayAdapter<String> percentAdapter() {
		ArrayAdapter<String> ad = new ArrayAdapter<String>(
				this.CurrentActivity(), R.layout.spinnerlayout, this.percent());
		// The closed spinner uses the app's spinnerlayout; the open list uses the platform's
		// standard drop-down row.
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		return ad;
	}

	/**
	 * The listeners are set before the first setSelection. That selection comes from the saved
	 * floor area against the floor total; this calls affFlrAreaSqftControl first, so the matching
	 * text box is created here too if it does not exist yet.
	 */
	Spinner affFlrPerControl() {
		if (_affFlrPerControl == null) {
			_affFlrPerControl = new Spinner(CurrentActivity());
			_affFlrPerControl.setAdapter(this.percentAdapter());
			_affFlrPerControl.setLayoutParams(this.getLayoutParams(1));
			_affFlrPerControl.setOnItemSelectedListener(Spinner_OnSelected);
			_affFlrPerControl.setOnTouchListener(this.Spinner_OnTouch);
			_affFlrPerControl.setSelection(getCalculatePercent(
					String.valueOf(this.dryAreaInfo().getfloorSqft()),
					this.affFlrAreaSqftControl().getText().toString()));

		}
		return _affFlrPerControl;
	}

	/**
	 * Same pattern for the lower-wall spinner. Its percentage is measured against the lower-wall
	 * total rather than the full wall total.
	 */
	private Spinner affWallb2PerControl() {
		if (_affwallb2PerControl == null) {
			_affwallb2PerControl = new Spinner(CurrentActivity());
			_affwallb2PerControl.setAdapter(this.percentAdapter());
			_affwallb2PerControl.setLayoutParams(this.getLayoutParams(1));
			_affwallb2PerControl.setOnItemSelectedListener(Spinner_OnSelected);
			_affwallb2PerControl.setOnTouchListener(this.Spinner_OnTouch);
			_affwallb2PerControl
					.setSelection(getCalculatePercent(
							String.valueOf(this.dryAreaInfo()
									.lowerWallSqft()),
							this.affWallAreab2feetSqftControl().getText()
									.toString()));
		}
		return _affwallb2PerControl;
	}

	/***
	 * Updates the matching area text box only when the selection was made by
	 * the user touching the spinner.
	 */
	private AdapterView.OnItemSelectedListener Spinner_OnSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
            // Selections made in code, such as the initial setSelection or one made by a text
            // watcher, arrive with isTouched false and change nothing.
            if(isTouched){
				((ClassCatHelperActivity) CurrentActivity()).setDirty(true);
            	changeAreaSqftTx(parent, position);
            }
		}
	};

	/**
	 * Returns false so the spinner still handles the touch and opens its list. The flag is only
	 * noted here.
	 */
	private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			isTouched = true;
			return false;
		}
	};

	/***
	 * Updates the area text box that belongs to the given percentage spinner.
	 * 
	 * @param view
	 * @param position
	 */
	protected void changeAreaSqftTx(View view, int position) {
		// Matches the spinner by identity against the cached spinners. A spinner that matches none
		// of them changes no box, but the total caption is still refreshed afterwards.
		if (view == this.affFlrPerControl()) {
			changeAreaSqftTx(this.affFlrAreaSqftControl(),
					this.selectedPercentage(this.affFlrPerControl()), position);
		} else if (view == this.affWallb2PerControl()) {
			changeAreaSqftTx(this.affWallAreab2feetSqftControl(),
					this.selectedPercentage(this.affWallb2PerControl()),
					position);
		} else if (view == this.affWalla2PerControl()) {
			changeAreaSqftTx(this.affWba2feetSqftControl(),
					this.selectedPercentage(this.affWalla2PerControl()),
					position);
		} else if (view == this.affWalllnrPerControl()) {
			changeAreaSqftTx(this.affWLnrFeetControl(),
					this.selectedPercentage(this.affWalllnrPerControl()),
					position);
		} else if (view == this.affCeilingPerControl()) {
			changeAreaSqftTx(this.affCeilingAreaSqftControl(),
					this.selectedPercentage(this.affCeilingPerControl()),
					position);

		}
		// Called for its side effect: it rebuilds the total caption text and, through
		// calculateTotalPercent, the recommended class.
		this.totalCaptionControl();
	}

	
	
	
	
	/**
	 * Returns the box's surface total scaled by perVal percent, formatted by Utils. For example, a
	 * floor total of 200 at 25% gives 50. A box that is not one of the five area boxes gives an
	 * empty string.
	 */
	private String getCalculatedValue(EditText et, int perVal) {
		if (et == affFlrAreaSqftControl()) {
			float val = (Float.parseFloat(String.valueOf(this.dryAreaInfo()
					.getfloorSqft()))
					* perVal / 100);
			return Utils.getDecimalFormat(this.parent().CurrentActivity(), val);
		} else if (et == this.affWallAreab2feetSqftControl()) {
			float val = (Float.parseFloat(String.valueOf(this.dryAreaInfo()
					.lowerWallSqft()))
					* perVal / 100);
			return Utils.getDecimalFormat(this.parent().CurrentActivity(), val);
		} else if (et == this.affWba2feetSqftControl()) {
			float val = (Float.parseFloat(String.valueOf(this.dryAreaInfo()
					.getWallSqft()))
					* perVal / 100);
			return Utils.getDecimalFormat(this.parent().CurrentActivity(), val);
		} else if (et == this.affWLnrFeetControl()) {
			float val = (Float.parseFloat(String.valueOf(this.dryAreaInfo()
					.areaLinearFeet()))
					* perVal / 100);
			return Utils.getDecimalFormat(this.parent().CurrentActivity(), val);
		} else if (et == this.affCeilingAreaSqftControl()) {
			float val = (Float.parseFloat(String.valueOf(this.dryAreaInfo()
					.getCeilSqft()))
					* perVal / 100);
			return Utils.getDecimalFormat(this.parent().CurrentActivity(), val);
		}
		return "";
	}

	/**
	 * This function will give the value of the passed Edit Text, based on the
	 * Percentage.
	 * 
	 * @param et
	 * @param perVal
	 */
	protected void changeAreaSqftTx(EditText et, int perVal, int position) {
		// Position 0 writes "0" directly instead of scaling the total. Other positions round the
		// scaled value to two decimals. If the rounding step cannot parse the value, the unrounded
		// text is written instead.
		if (position == 0) {
			et.setText("0");
		} else {
			try {
				String str = getCalculatedValue(et, perVal);
				try {
					str = Utils.round(Double.parseDouble(str), 2);
				} catch (Exception e) {
				}
				et.setText("" + str);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the trailing percent sign from the selected label, so "25%" becomes "25". This
	 * string is also what save stores in the *_PER columns.
	 */
	private String getSelectedSpinnerPercentage(Spinner spinner) {

		String str = spinner.getSelectedItem().toString();
		str = str.substring(0, str.length() - 1);
		return str;
	}

	private int selectedPercentage(Spinner spinner) {

		String str = getSelectedSpinnerPercentage(spinner);
		return Integer.parseInt(str);
	}

	/**
	 * Upper-wall spinner. Its starting percentage compares the upper-wall box with the total wall
	 * area.
	 */
	private Spinner affWalla2PerControl() {
		if (_affwalla2PerControl == null) {
			_affwalla2PerControl = new Spinner(CurrentActivity());
			_affwalla2PerControl.setAdapter(this.percentAdapter());
			_affwalla2PerControl.setLayoutParams(this.getLayoutParams(1));
			_affwalla2PerControl.setOnItemSelectedListener(Spinner_OnSelected);
			_affwalla2PerControl.setOnTouchListener(this.Spinner_OnTouch);
			_affwalla2PerControl
					.setSelection(getCalculatePercent(
							String.valueOf(this.dryAreaInfo().getWallSqft()),
							this.affWba2feetSqftControl().getText().toString()));
		}
		return _affwalla2PerControl;
	}

	/**
	 * Linear-feet spinner. In floor-wet-only mode, setRecommendedClass also reads its selected
	 * position to choose the class.
	 */
	public Spinner affWalllnrPerControl() {

		if (_affWalllnrPerControl == null) {
			_affWalllnrPerControl = new Spinner(CurrentActivity());
			_affWalllnrPerControl.setAdapter(this.percentAdapter());
			_affWalllnrPerControl.setLayoutParams(this.getLayoutParams(1));
			_affWalllnrPerControl.setOnItemSelectedListener(Spinner_OnSelected);
			_affWalllnrPerControl.setOnTouchListener(this.Spinner_OnTouch);
			_affWalllnrPerControl.setSelection(getCalculatePercent(
					String.valueOf(this.dryAreaInfo().areaLinearFeet()),
					this.affWLnrFeetControl().getText().toString()));
		}
		return _affWalllnrPerControl;
	}

	/**
	 * Ceiling spinner, started from the ceiling box against the total ceiling area.
	 */
	Spinner affCeilingPerControl() {

		if (_affCeilingPerControl == null) {
			_affCeilingPerControl = new Spinner(CurrentActivity());
			_affCeilingPerControl.setAdapter(this.percentAdapter());
			_affCeilingPerControl.setLayoutParams(this.getLayoutParams(1));
			_affCeilingPerControl
					.setOnItemSelectedListener(Spinner_OnSelected);
			_affCeilingPerControl.setOnTouchListener(this.Spinner_OnTouch);
			_affCeilingPerControl.setSelection(getCalculatePercent(
					String.valueOf(this.dryAreaInfo().getCeilSqft()),
					this.affCeilingAreaSqftControl().getText().toString()));
		}
		return _affCeilingPerControl;
	}

	/**
	 * Whole-number box for the obstacle count. Its watcher only marks the activity dirty and does
	 * not touch any spinner or the total.
	 */
	NumericTextBox obstacleValControl() {
		if (_obstacleValControl == null) {
			_obstacleValControl = new NumericTextBox(CurrentActivity());
			// The touch listener below opens NumericPopup and hides its decimal-point button for
			// this box, so only whole counts can be entered.
			_obstacleValControl.setInputType(InputType.TYPE_CLASS_NUMBER);
			_obstacleValControl.setLayoutParams(getLayoutParams(4));
			if (this.dryAreaInfo() != null) {

				_obstacleValControl.setText(String.valueOf(this.dryAreaInfo()
						.AreaObstNb()));
			}
			_obstacleValControl.setOnTouchListener(etListener);
			_obstacleValControl.setAllowDecimalValue(false);
			_obstacleValControl.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					((ClassCatHelperActivity) CurrentActivity()).setDirty(true);
				}
			});
		}
		return _obstacleValControl;
	}

	/**
	 * Ceiling area box. The text is set before the watcher is attached, so filling in the saved
	 * value does not mark the activity dirty or move the spinner.
	 */
	NumericTextBox affCeilingAreaSqftControl() {
		if (_affCeilingAreaSqftControl == null) {
			_affCeilingAreaSqftControl = new NumericTextBox(CurrentActivity());
			this.setEditTextProps(_affCeilingAreaSqftControl);
			_affCeilingAreaSqftControl.setLayoutParams(getLayoutParams(4));
			if (this.dryAreaInfo() != null) {
				_affCeilingAreaSqftControl
						.setText(Utils.round(
								Double.parseDouble(String.valueOf(this
										.dryAreaInfo().getAffCeilSqft())), 2));

				// Limits typed values to between 0 and the total ceiling area, so the percentage
				// stays at or below 100%.
				InputFilterMinMax filter = new InputFilterMinMax(0, Float
						.parseFloat(String.valueOf(this.dryAreaInfo()
								.getCeilSqft())));

				_affCeilingAreaSqftControl.setFilters(new InputFilter[] { filter });

			}
			_affCeilingAreaSqftControl.setOnTouchListener(this.etListener);
			_affCeilingAreaSqftControl.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					
					// Clears the touch flag so that the setSelection below, when its callback
					// arrives, does not rewrite this box.
					isTouched = false;
					final ClassCatHelperActivity activity = ((ClassCatHelperActivity) CurrentActivity());
					activity.setDirty(true);
					
					// A non-empty value moves the spinner and is copied to activity.ceilAff. An
					// empty box resets the spinner to 0% and leaves ceilAff as it was.
					if (!StringUtil.isEmpty(arg0.toString())) {
						float val = Float.parseFloat(arg0.toString());
						affCeilingPerControl().setSelection(
								getCalculatePercent(
										String.valueOf(dryAreaInfo()
												.getCeilSqft()), arg0
												.toString()));
						activity.ceilAff = Float
								.parseFloat(arg0.toString());
					} else {
						affCeilingPerControl().setSelection(0);
					}
					calculateTotalPercent();
					totalCaptionControl();
					
                    
				}
			});
		}
		return _affCeilingAreaSqftControl;
	}

	/**
	 * Linear-feet box, capped at the total linear feet by its filter. Unlike the area boxes, its
	 * watcher refreshes the recommended class but not the total caption.
	 */
	NumericTextBox affWLnrFeetControl() {
		if (_affWLnrFeetControl == null) {
			_affWLnrFeetControl = new NumericTextBox(CurrentActivity());
			this.setEditTextProps(_affWLnrFeetControl);
			_affWLnrFeetControl.setLayoutParams(getLayoutParams(4));
			if (this.dryAreaInfo() != null) {
				_affWLnrFeetControl.setText(String.valueOf(this.dryAreaInfo()
						.AffLnrFeet()));

				InputFilterMinMax filter = new InputFilterMinMax(0, Float
						.parseFloat(String.valueOf(this.dryAreaInfo()
								.areaLinearFeet())));

				_affWLnrFeetControl.setFilters(new InputFilter[] { filter });

			}
			_affWLnrFeetControl.setOnTouchListener(this.etListener);
			_affWLnrFeetControl.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					
					isTouched = false;
					((ClassCatHelperActivity) CurrentActivity()).setDirty(true);
					// The linear-feet spinner is measured against areaLinearFeet. An empty box
					// resets it to 0%.
					if (!StringUtil.isEmpty(arg0.toString())) {
						float val = Float.parseFloat(arg0.toString());
						affWalllnrPerControl().setSelection(
								getCalculatePercent(
										String.valueOf(dryAreaInfo()
												.areaLinearFeet()), arg0
												.toString()));
					} else {
						affWalllnrPerControl().setSelection(0);
					}
					calculateTotalPercent();
				}
			});
		}
		return _affWLnrFeetControl;
	}

	/**
	 * Upper-wall box. getAffFoSqft sets its starting value, capped at the total wall area.
	 */
	NumericTextBox affWba2feetSqftControl() {
		if (_affWba2feetSqftControl == null) {
			_affWba2feetSqftControl = new NumericTextBox(CurrentActivity());
			this.setEditTextProps(_affWba2feetSqftControl);
			_affWba2feetSqftControl.setLayoutParams(this.getLayoutParams(4));
			if (dryAreaInfo() != null) {
				_affWba2feetSqftControl.setText(this.getAffFoSqft(String
						.valueOf(this.dryAreaInfo().getAffWallSqft()), String
						.valueOf(this.dryAreaInfo().getWallSqft())));
				InputFilterMinMax filter = new InputFilterMinMax(0, Float
						.parseFloat(String.valueOf(this.dryAreaInfo()
								.getWallSqft())));
				_affWba2feetSqftControl.setFilters(new InputFilter[] { filter });
			}
			_affWba2feetSqftControl.setOnTouchListener(this.etListener);
			_affWba2feetSqftControl.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					
					isTouched = false;
					((ClassCatHelperActivity) CurrentActivity()).setDirty(true);
					if (!StringUtil.isEmpty(arg0.toString())) {
						float val = Float.parseFloat(arg0.toString());
						affWalla2PerControl()
								.setSelection(
										getCalculatePercent(
												String.valueOf(dryAreaInfo()
														.getWallSqft()), arg0
														.toString()));
					} else {
						affWalla2PerControl().setSelection(0);
					}
					calculateTotalPercent();
					totalCaptionControl();
				}
			});
		}

		return _affWba2feetSqftControl;
	}

	/**
	 * Caps a saved affected value at its total and rounds it to two decimals. For example, an
	 * affected 120 against a total of 100 gives "100". An empty affected value gives "0".
	 */
	private String getAffFoSqft(String affSqft, String sqft){
		
		if(StringUtil.isEmpty(affSqft)){
			return "0";
		}else{
			if(Float.parseFloat(affSqft)>Float.parseFloat(sqft)){
				return Utils.round(Double.parseDouble(sqft),2);
			}else{
				return Utils.round(Double.parseDouble(affSqft),2);
			}
		}
		
	}
	
	/**
	 * Lower-wall box. It is built and kept in step with its spinner like the others, but its row
	 * stays hidden.
	 */
	NumericTextBox affWallAreab2feetSqftControl() {
		if (_affWb2feetSqftControl == null) {
			_affWb2feetSqftControl = new NumericTextBox(CurrentActivity());
			this.setEditTextProps(_affWb2feetSqftControl);
			_affWb2feetSqftControl.setLayoutParams(getLayoutParams(4));
			if (this.dryAreaInfo() != null) {
				_affWb2feetSqftControl
						.setText(getAffFoSqft(this.dryAreaInfo().affLowerWallSqft(),
								String.valueOf(this.dryAreaInfo()
										.lowerWallSqft())));

				InputFilterMinMax filter = new InputFilterMinMax(0, Float
						.parseFloat(String.valueOf(this.dryAreaInfo()
								.lowerWallSqft())));
				_affWb2feetSqftControl.setFilters(new InputFilter[] { filter });
			}
			_affWb2feetSqftControl.setOnTouchListener(this.etListener);
			_affWb2feetSqftControl.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					
					isTouched = false;
					((ClassCatHelperActivity) CurrentActivity()).setDirty(true);
					if (!StringUtil.isEmpty(arg0.toString())) {
						float val = Float.parseFloat(arg0.toString());
						affWallb2PerControl().setSelection(
								getCalculatePercent(
										String.valueOf(dryAreaInfo()
												.lowerWallSqft()), arg0
												.toString()));
					} else {
						affWallb2PerControl().setSelection(0);
					}
					calculateTotalPercent();
					totalCaptionControl();
				}
			});
		}
		return _affWb2feetSqftControl;

	}

	/**
	 * Floor area box. Its starting text is the saved affected floor area rounded to two places.
	 * The filter caps entry at the total floor area.
	 */
	NumericTextBox affFlrAreaSqftControl() {
		if (_affFlrSqftControl == null) {
			_affFlrSqftControl = new NumericTextBox(CurrentActivity());
			this.setEditTextProps(_affFlrSqftControl);
			_affFlrSqftControl.setLayoutParams(this.getLayoutParams(4));
			if (this.dryAreaInfo() != null) {
				_affFlrSqftControl.setText(Utils.roundStringToDouble(String
						.valueOf((this.dryAreaInfo().getAffFloorSqft())), 2));

				InputFilterMinMax filter = new InputFilterMinMax(0, Float
						.parseFloat(String
								.valueOf(this.dryAreaInfo().getfloorSqft())));

				_affFlrSqftControl.setFilters(new InputFilter[] { filter });
			}
			_affFlrSqftControl.setOnTouchListener(this.etListener);
			_affFlrSqftControl.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(final Editable arg0) {

					isTouched = false;
					final ClassCatHelperActivity activity = (ClassCatHelperActivity) CurrentActivity();
					activity.setDirty(true);

					if (!StringUtil.isEmpty(arg0.toString())) {
						float val = Float.parseFloat(arg0.toString());
						affFlrPerControl().setSelection(
								getCalculatePercent(
										String.valueOf(dryAreaInfo()
												.getfloorSqft()), arg0
												.toString()));
						// Keeps the activity's flrAff in step with the typed floor area. It is
						// only updated when the box is not empty.
						activity.flrAff = Float.parseFloat(arg0.toString());

					} else {
						affFlrPerControl().setSelection(0);
					}

					// Recomputes the recommended class, then redraws the total caption, which runs
					// the same calculation again.
					calculateTotalPercent();
					totalCaptionControl();

				}
			});
		}
		return _affFlrSqftControl;
	}

	/**
	 * Allows decimal numbers and no negative sign, for the area and linear-feet boxes.
	 */
	private void setEditTextProps(NumericTextBox et) {
		et.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		et.setAllowDecimalValue(true);
		et.setAllowNegetiveValue(false);
	}

	/**
	 * Turns an amount into a whole percentage of its total. For example, a total of 200 and a
	 * value of 50 gives 25. An empty value counts as the whole total, giving 100. A result above
	 * 100 is shown as 0. Both values are parsed outside the try, so a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	private int getCalculatePercent(String totalVal, String newVal) {
		int per = 0;
		String val = StringUtil.isEmpty(newVal) ? totalVal : newVal;
		double db = (Float.parseFloat(val)) / Float.parseFloat(totalVal) * 100;
		try {

			int i = (int) Math.round(db);
			per = i > 100 ? 0 : i;
		} catch (Throwable t) {

		}
		return per;
	}

	/**
	 * Rebuilds the caption text on every call, not just the first, so calling this getter is also
	 * how the total is refreshed. Calling calculateTotalPercent here also updates the recommended
	 * class.
	 */
	private TextView totalCaptionControl() {
		if (_totalCaptionControl == null) {
			_totalCaptionControl = new TextView(CurrentActivity());
		}

		// The HTML makes the caption bold blue and the percentage orange; Html.fromHtml turns it
		// into styled text.
		String val = "<b><font color='blue'>";
		String text = "Total % affected of all surface areas including floor,wall and ceiling."
				+ "&nbsp;&nbsp;";
		val += text + "</font>";

		String totVal = String.valueOf(this.calculateTotalPercent());
		if (!StringUtil.isEmpty(totVal)) {
			val += "<font color='#FFAC33'><b>" + totVal + "</b></font> %";
		}
		val += "</b>";

		_totalCaptionControl.setText(Html.fromHtml(val));
		_totalCaptionControl.setPadding(0, 0, UIUtils.getConvertDpToPx(
				this.CurrentActivity(), 10), 0);
		return _totalCaptionControl;
	}

	private TextView obstacleCaptionControl() {
		if (_obstacleCaptionControl == null) {
			_obstacleCaptionControl = new TextView(CurrentActivity());
			_obstacleCaptionControl
					.setText("# of obstacles (Wall inset or offset > 18 inch)");
			this.setTextStyle(_obstacleCaptionControl, false);
			_obstacleCaptionControl.setLayoutParams(getLayoutParams(2));
		}
		return _obstacleCaptionControl;
	}

	/**
	 * The colour is reset on every call: black normally, gray while the activity's floor-wet
	 * control is checked.
	 */
	protected TextView affCeilingAreaCaptionControl() {
		if (_affCeilingAreaCaptionControl == null) {
			_affCeilingAreaCaptionControl = new TextView(CurrentActivity());
			_affCeilingAreaCaptionControl.setText(Html.fromHtml("Affected "
					+ "<font color='red'>ceiling area </font>" + "(Total: " +
					Utils.round(Double.parseDouble(this.dryAreaInfo()
					.getCeilSqft()), 2)
							+ " sqft)"));
			this.setTextStyle(_affCeilingAreaCaptionControl, false);
			_affCeilingAreaCaptionControl.setLayoutParams(getLayoutParams(2));
		}
		_affCeilingAreaCaptionControl.setTextColor(Color.BLACK);
		// The gray colour shows that this surface is not used in floor-wet-only mode.
		if (parent().getActivity().floorWetControl().isChecked()) {
			_affCeilingAreaCaptionControl.setTextColor(Color.GRAY);
		}
		return _affCeilingAreaCaptionControl;
	}

	private TextView affWLnrFeetCaptionControl() {
		if (_affWLnrFeetCaptionControl == null) {
			_affWLnrFeetCaptionControl = new TextView(CurrentActivity());
			_affWLnrFeetCaptionControl.setText(Html
					.fromHtml("Affected wall <font color='red'>linear feet"
							+ "</font> (Total: " + Utils.round(Double.parseDouble(this.dryAreaInfo().areaLinearFeet()), 2) + " sqft)"));
			this.setTextStyle(_affWLnrFeetCaptionControl, true);
			_affWLnrFeetCaptionControl.setLayoutParams(getLayoutParams(2));
		}

		return _affWLnrFeetCaptionControl;
	}

	/**
	 * Upper-wall caption. Like the ceiling caption, it turns gray on each call while the
	 * activity's floor-wet control is checked.
	 */
	protected TextView affWAreaa2feetCaptionControl() {
		if (_affWAreaa2feetCaptionControl == null) {
			_affWAreaa2feetCaptionControl = new TextView(CurrentActivity());
			_affWAreaa2feetCaptionControl.setText(Html.fromHtml("Affected  "
					+ "<font color='red'>wall area above"
					+ "</font> 2 ft. (Total: " + Utils.round(Double.parseDouble(this.dryAreaInfo().getWallSqft()), 2) + " sqft)"));
			this.setTextStyle(_affWAreaa2feetCaptionControl, true);
			_affWAreaa2feetCaptionControl
					.setLayoutParams(getLayoutParams(2));
		}
		_affWAreaa2feetCaptionControl.setTextColor(Color.BLACK);
		if (parent().getActivity().floorWetControl().isChecked()) {
			_affWAreaa2feetCaptionControl.setTextColor(Color.GRAY);
		}
		return _affWAreaa2feetCaptionControl;
	}

	/**
	 * Shows the lower-wall total as it is, without the two-place rounding the other captions use.
	 */
	private TextView affWAreab2feetCaptionControl() {
		if (_affWAreab2feetCaptionControl == null) {
			_affWAreab2feetCaptionControl = new TextView(CurrentActivity());
			this.setTextStyle(_affWAreab2feetCaptionControl, true);
			_affWAreab2feetCaptionControl
					.setText(Html.fromHtml("Affected wall area"
							+ " <font color='red'>below</font> 2 ft."
							+ " (Total: "
							+ this.dryAreaInfo().lowerWallSqft() + " sqft)"));
			_affWAreab2feetCaptionControl.setLayoutParams(getLayoutParams(2));
		}
		return _affWAreab2feetCaptionControl;
	}

	private TextView affFlrAreaCaptionControl() {
		if (_affFlrAreaCaptionControl == null) {
			_affFlrAreaCaptionControl = new TextView(CurrentActivity());
			_affFlrAreaCaptionControl.setText(Html.fromHtml("Affected "
					+ "<font color='red'>floor area </font>" + "(Total: "
					+ Utils.round(this.dryAreaInfo().getfloorSqft(), 2) + " sqft)"));
			this.setTextStyle(_affFlrAreaCaptionControl, false);
			_affFlrAreaCaptionControl.setLayoutParams(getLayoutParams(2));
		}
		return _affFlrAreaCaptionControl;
	}

	/**
	 * setTextAppearance loads the style, including its text colour, so the brown override for
	 * non-bold captions has to come after it. The typeface is set again at the end, so captions
	 * always finish as bold serif.
	 */
	private void setTextStyle(TextView tv, boolean bold) {

		tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tv.setTextAppearance(this.CurrentActivity(),
				R.style.tableheaderbodyforsform);
		if(!bold){
			tv.setTextColor(this.CurrentActivity().getResources().getColor(
				R.color.browncolor));
		}
		tv.setTypeface(Typeface.SERIF, Typeface.BOLD);
		tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv.setPadding(0, 0, UIUtils.getConvertDpToPx(this.CurrentActivity(), 10),
				0);
	}

	/**
	 * num == 2: caption, takes half of the control width. num == 4: text box
	 * of 80dp. Any other value: spinner of 80dp with a left margin.
	 * 
	 * @param num
	 * @return
	 */
	private TableRow.LayoutParams getLayoutParams(int num) {
		TableRow.LayoutParams lp;
		if (num == 2) {
			lp = new TableRow.LayoutParams(this.ControlWidth / num,
					TableRow.LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		} else if (num == 4) {
			lp = new TableRow.LayoutParams(UIUtils.getConvertDpToPx(
					this.CurrentActivity(), 80), TableRow.LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		} else {
			lp = new TableRow.LayoutParams(UIUtils.getConvertDpToPx(
					this.CurrentActivity(), 80), TableRow.LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			lp.setMargins(
					UIUtils.getConvertDpToPx(this.CurrentActivity(), 10), 0, 0,
					0);
		}
		return lp;
	}

	/**
	 * Header row 30dp tall with a single caption that fills the width.
	 */
	public TableRow addHeaderCaption() {
		TableRow tRow = new TableRow(this.CurrentActivity());
		TextView tv = UIUtils.addHeaderTextItem(tRow,
				this.CurrentActivity(), "Provide affected area details",
				ControlWidth, 1);
		tRow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, UIUtils
						.getConvertDpToPx(this.CurrentActivity(), 30)));
		tv.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, UIUtils.getConvertDpToPx(
						this.CurrentActivity(), 30)));
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv.setPadding(10, 0, 0, 0);
		return tRow;
	}

	/**
	 * The switch icon starts hidden (GONE). Tapping it asks the parent activity to switch layouts.
	 */
	public View addSwitchControl() {
		ImageView iv = new ImageView(CurrentActivity());
		iv.setOnClickListener(this.Image_OnClick);
		iv.setImageResource(R.drawable.detailswitch);
		TableRow.LayoutParams lParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT);
		lParams.setMargins(
				UIUtils.getConvertDpToPx(this.CurrentActivity(), 40), 0,
				UIUtils.getConvertDpToPx(this.CurrentActivity(), 40), 0);
		lParams.gravity = Gravity.CENTER;
		iv.setLayoutParams(lParams);
		iv.setVisibility(View.GONE);
		return iv;
	}

	private View.OnClickListener Image_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SummariseActivityLayout.this.parent().getActivity()
					.switchLayoutView();
		}

	};

	/***
	 * saves the Info.
	 */
	public void save() {
		// All saving is done by updateDryArea, including the follow-up writes.
		updateDryArea();
	}

	/**
	 * This will update the DryArea Table with the user entered value.
	 */
	private void updateDryArea() {
		// Each empty box is set to "0" before it is read. Stored values are then never blank, and
		// the linear-feet parse further down always has a number to work with.
		ContentValues cv = new ContentValues();

		if (StringUtil.isEmpty(this.affFlrAreaSqftControl().getText()
				.toString())) {
			this.affFlrAreaSqftControl().setText("0");
		}
		cv.put("FLOOR_SQFT", this.dryAreaInfo().getfloorSqft());
		cv.put("DIRTY", "1");
		// The affected floor area and its percentage are each written to two columns with the same
		// value.
		cv.put("FLOOR_AFF_SQFT_DC", this.affFlrAreaSqftControl().getText()
				.toString());
		cv.put("FLOOR_AFF_SQFT_PER",
				this.getSelectedSpinnerPercentage(this.affFlrPerControl()));
		cv.put("AREA_AFFECTED_SQ_FEET", this.affFlrAreaSqftControl().getText()
				.toString());
		cv.put("AFF_SQ_FT_PERCENT_DC",
				this.getSelectedSpinnerPercentage(this.affFlrPerControl()));
		// Stores the floor area as a feet-and-inches string made of the feet part, a single quote,
		// the inches part and two quotes, produced by FloorPlanUtils.
		cv.put("AREA_AFFECTED_SQ_FEET_TX",FloorPlanUtils.getFeet("" + this.affFlrAreaSqftControl().getText()
				.toString()) + "\'"
				+ FloorPlanUtils.getInches(
						"" + this.affFlrAreaSqftControl().getText()
								.toString(), 12) + "\'\'");

		if (StringUtil.isEmpty(this.affWallAreab2feetSqftControl().getText().toString())) {
			this.affWallAreab2feetSqftControl().setText("0");
		}

		cv.put("LOWER_WALL_SQFT", this.dryAreaInfo().lowerWallSqft());
		cv.put("LOWER_WALL_AFF_SQFT_DC",
				this.affWallAreab2feetSqftControl().getText().toString());
		cv.put("LOWER_WALL_AFF_SQFT_PER",
				this.getSelectedSpinnerPercentage(this.affWallb2PerControl()));
		cv.put("WALL_SQFT",this.dryAreaInfo().getWallSqft());
		if (StringUtil.isEmpty(this.affWba2feetSqftControl().getText().toString())) {
			this.affWba2feetSqftControl().setText("0");
		}
		cv.put("WALL_AFF_SQFT_DC", this.affWba2feetSqftControl().getText()
				.toString());
		cv.put("WALL_AFF_SQFT_PER",
				this.getSelectedSpinnerPercentage(this.affWalla2PerControl()));
		if (StringUtil.isEmpty(this.affWLnrFeetControl().getText().toString())) {
			this.affWLnrFeetControl().setText("0");
		}

		cv.put("AREA_AFFECTED_LN_FEET", this.affWLnrFeetControl().getText()
				.toString());
		cv.put("AFF_LN_FT_PERCENT_DC",
				this.getSelectedSpinnerPercentage(this.affWalllnrPerControl()));
		FloorObjectDimension fObDim = new FloorObjectDimension();
		// Converts feet to inches before building the dimension text. For example, 10.5 ft becomes
		// 126 inches.
		fObDim.SetTotalInches(Float.parseFloat(this.affWLnrFeetControl()
				.getText().toString()) * 12);
		cv.put("AREA_AFFECTED_LN_FEET_TX", fObDim.toString());

		cv.put("CEIL_SQFT", this.dryAreaInfo().getCeilSqft());
		if (StringUtil.isEmpty(this.affCeilingAreaSqftControl().getText()
				.toString())) {
			this.affCeilingAreaSqftControl().setText("0");
		}
		cv.put("CEIL_AFF_SQFT_DC", this.affCeilingAreaSqftControl().getText()
				.toString());
		cv.put("CEIL_AFF_SQFT_PER",
				this.getSelectedSpinnerPercentage(this.affCeilingPerControl()));
		if (StringUtil.isEmpty(this.obstacleValControl().getText().toString())) {
			this.obstacleValControl().setText("0");
		}

		cv.put("AREA_OBST_NB", this.obstacleValControl().getText().toString());
		// Category and class are stored as the parent spinners' selected positions, not as their
		// labels.
		cv.put("CAT_ID_NB", this.parent().categoryMenuControl()
				.getSelectedItemPosition());
		cv.put("CLS_ID_NB", this.parent().recClassMenuControl()
				.getSelectedItemPosition());

		if (this.parent().getActivity()
				.sigAbsorbSwitchControl().isChecked()) {
			cv.put("SIG_ABSORB", "1");// store 1/0 depending on whether
										// the switch is checked
		} else {
			cv.put("SIG_ABSORB", "0");
		}
		if (cbFlrWet.isChecked()) {
			cv.put("FLOOR_WET_ONLY", "1");
		} else {
			cv.put("FLOOR_WET_ONLY", "0");
		}

		// The total counts affected floor, ceiling and upper wall only, while TOT_SQFT also adds
		// the lower wall. For example, totals of 100 floor, 100 ceiling, 200 wall and 0 lower wall
		// with 50, 0 and 100 affected give 150 / 400 × 100 = 37.5.
		cv.put("TOT_AFF_SQFT_DC", this.getTotalAffSqft());
		cv.put("TOT_SQFT", this.getTotalSqft());
		if(this.dryAreaInfo()!=null){
			cv.put("TOT_AFF_SQFT_PER", this.getTotalAffSqft()/this.getTotalSqft()*100);
		}

		// store the index of the recommended class name, if it is found
		int classType = 0;
		String[] items = this.parent().getClassTypeName();
		for (String str : items) {
			if (str.equalsIgnoreCase(this.parent().areaClassValControl()
					.getText().toString())) {
				cv.put("REC_CLASS", classType);
				break;
			}
			classType++;
		}

		try {
			// The row update runs first, because updateRecAirMaxMin reads the area back from the
			// database and needs the FLOOR_WET_ONLY value just written. Any failure in this chain
			// is printed and the remaining steps are skipped.
			DBInitializer.getDbHelper().updateRow2("DRY_AREA", cv,
					"GUID_TX=?", this.dryAreaInfo().Id());
			this.updateRecAirMaxMin();
			this.updateClassFactor(this.dryAreaInfo().Id());
			final ClassCatHelperActivity activity = (ClassCatHelperActivity) this
					.CurrentActivity();
			try{
				IconUtils.setWaterDamageTabImage(this.CurrentActivity());
				IconUtils.setWaterDamageTabImage(activity);
			}catch(Throwable t){
				t.printStackTrace();
			}
			activity.buildTreeNodeInfo();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private float getClassFactor(String areaId) {
		return Utils.getClassFactor(areaId);
	}

	/**
	 * Runs only when the area belongs to a dry chamber. It works out one class factor from the
	 * chamber's id and writes it to both the chamber row and this area's row.
	 */
	private void updateClassFactor(String drAreaID) {
		DryChamberArea ch = GenericDAO.getDryChamberAreaByAreaId(drAreaID);
		if (ch != null) {
			float classFactor = getClassFactor(ch.get_guid_tx());
			ContentValues cv = new ContentValues();

			DBHelper dbHelper = DBInitializer.getDbHelper();
			cv.put("CLASS_FACTOR", classFactor);
			dbHelper.updateRow2("DRY_CHAMBER", cv, "GUID_TX=?",
					ch.get_guid_tx());
			dbHelper.updateRow2("DRY_AREA", cv, "GUID_TX=?", drAreaID);
		}
	}

	/**
	 * Uses the stored floor-wet flag and the obstacle count. The count is parsed as a float and
	 * then truncated, so "3.0" gives 3; text that cannot be parsed gives 0.
	 */
	private void updateRecAirMaxMin() {
		DryArea dryArea = GenericDAO.getDryArea(this.dryAreaInfo().Id(), "1");
		boolean flrWetOnly = false;
		if (dryArea.isFlrWetOnly() == 1) {
			flrWetOnly = true;
		}
		int obstacleCt = 0;
		try {
			obstacleCt = (int) Float
					.parseFloat(this.obstacleValControl().getText().toString());

		} catch (Exception e) {

		}
		int amax = 0, amin = 0;
		// Method "D" uses the client defaults, which depend on floor-wet mode and the obstacle
		// count. Any other method uses the program-based recommendation for this area only.
		if ("D".equalsIgnoreCase(GenericDAO.getAmRecommendationMethod())) {
			amax = EquipmentUtils.getClientDefaultRecommendation(flrWetOnly,
					obstacleCt, "AMAX", dryArea.get_guid_tx());
			amin = EquipmentUtils.getClientDefaultRecommendation(flrWetOnly,
					obstacleCt, "AMIN", dryArea.get_guid_tx());
		} else {
			amax = EquipmentUtils.getProgramBasedRecommendation("AMAX",
					dryArea.get_guid_tx());
			amin = EquipmentUtils.getProgramBasedRecommendation("AMIN",
					dryArea.get_guid_tx());
		}
		ContentValues cv = new ContentValues();

		cv.put("REC_AIR_MAX", amax);
		cv.put("REC_AIR_MIN", amin);
		try {
			DBInitializer.getDbHelper().updateRow2("DRY_AREA", cv,
					"GUID_TX=?", this.dryAreaInfo().Id());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private String affFloorSqftTx() {
		return affFlrAreaSqftControl().getText().toString();
	}

	/**
	 * These helpers return 0 for empty or non-numeric text, so totals never fail on a blank box.
	 */
	private float affFloorSqft() {
		if (StringUtil.isValidFloatVal(this.affFloorSqftTx())) {
			return Float.parseFloat(this.affFloorSqftTx());
		}
		return 0;
	}

	private String affCeilingSqftTx() {
		return affCeilingAreaSqftControl().getText().toString();
	}

	private float affCeilingSqft() {
		if (StringUtil.isValidFloatVal(affCeilingSqftTx())) {
			return Float.parseFloat(this.affCeilingSqftTx());
		}
		return 0;
	}

	private String affLowerWallSqftTx() {
		return affWallAreab2feetSqftControl().getText().toString();
	}

	private float affLowerWallSqft() {

		if (StringUtil.isValidFloatVal(affLowerWallSqftTx())) {
			return Float.parseFloat(this.affLowerWallSqftTx());
		}
		return 0;
	}

	private String affUpperWallSqftTx() {
		return this.affWba2feetSqftControl().getText().toString();
	}

	private float affUpperWallSqft() {
		if (StringUtil.isValidFloatVal(affUpperWallSqftTx())) {
			return Float.parseFloat(this.affUpperWallSqftTx());
		}
		return 0;
	}

	/**
	 * The lower-wall and linear-feet boxes do not count towards this total.
	 */
	public float getTotalAffSqft() {
		return affFloorSqft() + affCeilingSqft() + affUpperWallSqft();
	}

	/**
	 * Divides the affected total by the area's total square feet, sets the recommended class, and
	 * returns the rounded percentage. For example, 150 of 400 gives 37.5, which rounds to 38. The
	 * two parent getters are called only for their side effects; their results are discarded.
	 */
	int calculateTotalPercent() {
		float totSqft = Float.parseFloat(this.dryAreaInfo().getTotSqft());
		float val = this.getTotalAffSqft() / totSqft * 100;
		setRecommendedClass(Math.round(val));
		this.parent().recClassMenuControl();
		this.parent().areaClassValControl();
		return Math.round(val);
	}

	/**
	 * The significant-absorption switch takes priority and picks class name 4. Otherwise, when the
	 * activity's floor-wet control is unchecked, a percentage below 5 gives class 1, 5 to 40 gives
	 * class 2 and anything above gives class 3. For example, 38 gives class 2. When floor-wet is
	 * checked, the parent maps the linear-feet spinner position to a class index.
	 */
	private void setRecommendedClass(int per) {
		
		if(this.parent().getActivity().sigAbsorbSwitchControl().isChecked()){
			this.parent().areaClassValControl().setText(this.parent().getClassTypeName()[4]);
		}else if(!this.parent().getActivity().floorWetControl().isChecked()){
			if (per < 5) {
				this.parent().areaClassValControl().setText(this.parent().getClassTypeName()[1]);
			} else if (per >= 5 && per <= 40) {
				this.parent().areaClassValControl().setText(this.parent().getClassTypeName()[2]);
			} else {
				this.parent().areaClassValControl().setText(this.parent().getClassTypeName()[3]);
			}
		}else{
			this.parent()
			.areaClassValControl()
			.setText(
					this.parent()
							.getClassTypeName()[this
							.parent()
							.getClassType(
									this.affWalllnrPerControl()
											.getSelectedItemPosition())]);
		}
	}

	/**
	 * Adds the floor, ceiling, wall and lower-wall totals. save divides by this when it stores the
	 * total affected percentage.
	 */
	private float getTotalSqft() {
		float val1 = Float.parseFloat(String.valueOf(this.dryAreaInfo()
				.getfloorSqft()))
				+ Float.parseFloat(String.valueOf(this.dryAreaInfo()
						.getCeilSqft()))
				+ Float.parseFloat(String.valueOf(this.dryAreaInfo()
						.getWallSqft()))
				+ Float.parseFloat(String.valueOf(this.dryAreaInfo()
						.lowerWallSqft()));
		return val1;
	}

	/**
	 * To get the screen co-ordinates of the selected View.
	 * 
	 * @param v
	 * @return
	 */
	private Rect getViewLocation(EditText v) {
		int[] loc = new int[2];
		if (v == null) {
			return null;
		}
		Rect location;
		try {
			v.getLocationOnScreen(loc);
		} catch (NullPointerException npe) {
			return null;
		}
		location = new Rect();
		location.left = loc[0];
		location.top = loc[1];
		location.right = location.left + v.getWidth();
		location.bottom = location.top + v.getHeight();
		return location;
	}

	/**
	 * Replaces normal text entry with a NumericPopup for whichever numeric box is touched.
	 */
	class EditTextTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText et = (EditText) v;
			// Only ACTION_DOWN opens the popup. Returning true consumes that event so the box does
			// not handle the press itself; other actions are passed on by returning false.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				final NumericPopup popupView = new NumericPopup(
						_currentActivity, et);

				if (et == obstacleValControl()) {
					popupView._btnPoint.setVisibility(View.GONE);
				}
				int[] thisLoc = new int[2];
				et.getLocationInWindow(thisLoc);
				Rect bounds = getViewLocation(et);
				// Anchors the popup's top-left corner at the bottom-right corner of the touched
				// box, using screen coordinates from getViewLocation.
				popupView.showAtLocation(et, Gravity.TOP | Gravity.LEFT,
						bounds.right, bounds.bottom);

				return true;
			} else {
				return false;
			}
		}
	};
}
