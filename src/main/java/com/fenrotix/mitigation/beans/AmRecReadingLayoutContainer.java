/*
 * Builds the air-mover recommendation panel for one dry area and saves what the user enters there.
 * populateFoSpecSqft(areaId) reads floor, ceiling and wall figures from the database into DryArea
 * readings, then calls populateLayouts to wrap each reading in an AmRecReadingLayout row.
 * loadLayouts puts those rows into one container and puts an obstacle-count row and a read-only
 * min/max recommendation row into another. Every control is created on first access and cached in
 * a field, and clearParentClassObject drops those caches. save writes the checked rows, the
 * obstacle count and floor-wet flag, and the recomputed area totals, then refreshes the min/max
 * boxes.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.AMRecomHelper;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class AmRecReadingLayoutContainer {
	/**
	 * Static, so all instances share it; each constructor call and each resetLayout overwrites it
	 * with the metrics of the activity passed in.
	 */
	private static DisplayMetrics _metricsControl;
	private Activity _currentActivity;
	private AMRecomHelper _dialog;

	public AMRecomHelper dialog() {
		return _dialog;
	}

	protected static DisplayMetrics MetricsControl() {
		return _metricsControl;
	}

	private static void setMetricsControl(Activity activity) {
		_metricsControl = UIUtils.getDisplayMetrics(activity);
	}

	public void setCurrentActivity(Activity value) {
		this._currentActivity = value;
	}

	public Activity CurrentActivity() {
		return this._currentActivity;
	}

	private View RootView;
	/**
	 * Set by loadLayouts to the container that holds the per-surface rows.
	 */
	LinearLayout _parentLayout;

	public AmRecReadingLayoutContainer(Activity activity, AMRecomHelper dialog,
									   View rootView) {
		this.setCurrentActivity(activity);
		_dialog = dialog;
		setMetricsControl(activity);
		RootView = rootView;
	}

	/**
	 * Nulls the cached controls so that the next obstacleRow() or airmovRecRow() call builds new
	 * views instead of returning the old ones. The obstacle group and the recommendation group can
	 * be cleared independently of each other.
	 */
	public void clearParentClassObject(boolean isObsClean, boolean isRecClean) {

		if (isObsClean) {
			if (_obsRowData != null) {
				_obsRowData = null;
			}
			if (_obsCaption != null) {
				_obsCaption = null;
			}

			if (_obsInputFld != null) {
				_obsInputFld = null;
			}

		}

		if (isRecClean) {
			if (_amRecRow != null) {
				_amRecRow = null;
			}

			if (_amRecMax != null) {
				_amRecMax = null;
			}
			if (_amRecMin != null) {
				_amRecMin = null;
			}
			if (_amRecCapControl != null) {
				_amRecCapControl = null;
			}
		}
	}

	/**
	 * Both containers are emptied first, so calling this again does not add duplicate rows.
	 * Layouts() must already be filled by populateLayouts, and Readings() must not be empty,
	 * because building the obstacle row reads the first reading.
	 */
	public void loadLayouts(LinearLayout parentLayout,
							LinearLayout subLayout, boolean addChild) {

		_parentLayout = parentLayout;
		parentLayout.removeAllViews();
		subLayout.removeAllViews();
		for (AmRecReadingLayout layout : this.Layouts()) {

			parentLayout.addView(layout.Row());
		}
		// add the obstacle parameter row to sublayout
		subLayout.addView(obstacleRow());
		// add the airmovers recommendation row to the sublayout
		subLayout.addView(airmovRecRow());
	}

	public TableRow _amRecRow;
	private TextView _amRecCapControl;
	private NumericTextBox _amRecMax;
	private NumericTextBox _amRecMin;

	/**
	 * The new row is stored in _amRecRow before the child builders run because each builder calls
	 * airmovRecRow() to get its parent row. Without that field set first, each call would start
	 * another row. The build order gives the columns: caption, "Min:", min box, "Max:", max box.
	 */
	private TableRow airmovRecRow() {
		if (_amRecRow == null) {

			_amRecRow = new TableRow(CurrentActivity());
			amRecCaptionControl();
			amRecMinInputFldControl();
			amRecMaxInputFldControl();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 10);
			_amRecRow.setBackgroundResource(R.drawable.transparentback);
			_amRecRow.setLayoutParams(params);
			_amRecRow.setGravity(Gravity.CENTER_VERTICAL);
		}

		return _amRecRow;
	}

	/**
	 * The box is disabled, so its value comes only from code. It starts with
	 * EquipmentUtils.getAirmoverRecommend called with the floor-wet flag, the current obstacle
	 * count and the "AMAX" key, and save() sets it again the same way.
	 */
	public NumericTextBox amRecMaxInputFldControl() {
		if (_amRecMax == null) {
			UIUtils.addGridViewTextItem(this.airmovRecRow(),
					this.CurrentActivity(), "Max:",
					LinearLayout.LayoutParams.WRAP_CONTENT, 1, false);

			_amRecMax = UIUtils.addNumericTextBoxValueToList(this.airmovRecRow(), CurrentActivity(),
					String.valueOf(EquipmentUtils.getAirmoverRecommend(dialog().floorWetControl().isChecked(),
							this.obsAmNumer(), "AMAX", dialog().AreaId()
					)), "Max", this.ControlWidth(), 8, false, false, false);

			_amRecMax.setHint("Max");
			_amRecMax.setInputType(InputType.TYPE_CLASS_NUMBER);
			_amRecMax.setEnabled(false);
		}
		return _amRecMax;
	}

	private float totFoObjAffDimension() {
		float val;
		if (dialog().floorWetControl().isChecked()) {
			val = Float.parseFloat(this.Readings().get(0).AffLnrFeet());
		} else {
			val = (float) this.Readings().get(0).totAffSqft();
		}

		return val;

	}

	/**
	 * Mirrors amRecMaxInputFldControl but passes the "AMIN" key; airmovRecRow() creates this box
	 * before the max box, so it appears to the left.
	 */
	public NumericTextBox amRecMinInputFldControl() {

		if (_amRecMin == null) {
			UIUtils.addGridViewTextItem(this.airmovRecRow(),
					this.CurrentActivity(), "Min:",
					LinearLayout.LayoutParams.WRAP_CONTENT, 1, false);

			_amRecMin = UIUtils.addNumericTextBoxValueToList(
					this.airmovRecRow(),
					this.CurrentActivity(),
					String.valueOf(EquipmentUtils.getAirmoverRecommend(dialog()
							.floorWetControl().isChecked(), this.obsAmNumer(),
							"AMIN", dialog().AreaId())), "Min",
					this.ControlWidth(), 8, false, false, false);

			_amRecMin.setHint("Min");
			_amRecMin.setInputType(InputType.TYPE_CLASS_NUMBER);
			_amRecMin.setEnabled(false);
		}

		return _amRecMin;
	}

	private TextView amRecCaptionControl() {
		if (_amRecCapControl == null) {
			_amRecCapControl = UIUtils.addGridViewTextItem(
					this.airmovRecRow(), this.CurrentActivity(),
					"# of airmovers recommended", this.ControlWidth(), 4, true);
		}

		return _amRecCapControl;
	}

	public TableRow _obsRowData;
	private TextView _obsCaption;
	private NumericTextBox _obsInputFld;

	/**
	 * As with airmovRecRow, the row field is assigned before the caption and input builders call
	 * back into obstacleRow().
	 */
	private TableRow obstacleRow() {
		if (_obsRowData == null) {
			_obsRowData = new TableRow(CurrentActivity());
			obstacleCaptionControl();
			obstacleInputControl();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 10);
			_obsRowData.setLayoutParams(params);
			_obsRowData.setGravity(Gravity.CENTER_VERTICAL);
			_obsRowData.setBackgroundResource(R.drawable.transparentback);
		}

		return _obsRowData;
	}

	/**
	 * Returns 0 when the box is empty or its text is not an int; for example "7" gives 7, while
	 * "7a" or "99999999999" throws NumberFormatException inside parseInt and gives 0. Calling this
	 * builds the obstacle row if it does not exist yet.
	 */
	public int obsAmNumer() {
		int objectNumber = 0;
		// get the obstacle number from the column
		if (!StringUtil.isEmpty(obstacleInputControl().getText().toString())) {
			try {
				objectNumber = Integer.parseInt(obstacleInputControl()
						.getText().toString());
			} catch (Throwable t) {
				// do nothing
			}

		}

		return objectNumber;
	}

	/**
	 * Converts the floor-wet checkbox to 1 or 0 for the FLOOR_WET_ONLY column written by save().
	 */
	private int floorWetOnly() {

		return dialog().floorWetControl().isChecked() ? 1 : 0;

	}

	/**
	 * The initial value is AREA_OBST_NB from the first reading, and Readings() must be non-empty
	 * here or get(0) throws. Both queries join every row to the same DRY_AREA record, so the first
	 * reading holds the area's value.
	 */
	private NumericTextBox obstacleInputControl() {
		if (_obsInputFld == null) {
			_obsInputFld = UIUtils.addNumericTextBoxValueToList(
					this.obstacleRow(), this.CurrentActivity(), this.Readings()
							.get(0).AreaObstNb(), "", ControlWidth(), 4, false,
					false, false);
			_obsInputFld.setInputType(InputType.TYPE_CLASS_NUMBER);

		}
		return _obsInputFld;
	}

	private TextView obstacleCaptionControl() {
		if (_obsCaption == null) {
			_obsCaption = UIUtils.addGridViewTextItem(this.obstacleRow(),
					this.CurrentActivity(),
					"# of obstacles (Wall inset or offset > 18 inch)",
					ControlWidth(), 4, true);
			// The width passed to addGridViewTextItem is replaced here by wrap-content in both
			// directions.
			_obsCaption.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		}

		return _obsCaption;
	}

	// layouts stored here in the ui grid
	private ArrayList<AmRecReadingLayout> _layouts;

	// column count of the header table
	private int _totalColumns = 3;

	public ArrayList<AmRecReadingLayout> Layouts() {

		if (_layouts == null) {
			_layouts = new ArrayList<AmRecReadingLayout>();
		}
		return _layouts;
	}

	public void setTotalColumns(int val) {
		this._totalColumns = val;
	}

	public int TotalColumns() {
		return this._totalColumns;
	}

	// dry area readings stored here
	private ArrayList<DryArea> _readings;
	/**
	 * -9999 marks "not computed yet"; ControlWidth() fills it in and resetLayout sets it back so
	 * it is measured again.
	 */
	int _controlWidth = -9999;

	public ArrayList<DryArea> Readings() {
		if (_readings == null) {
			_readings = new ArrayList<DryArea>();
		}
		return _readings;
	}

	/**
	 * Computed once from the cached metrics: the screen width in pixels minus the UIUtils pixel
	 * value for 40 dp. For example, a width of 1080 with 80 for the 40 dp gives 1000. Row layouts
	 * get half of this value.
	 */
	public int ControlWidth() {

		if (_controlWidth == -9999) {
			_controlWidth = MetricsControl().widthPixels;
			_controlWidth -= UIUtils.getConvertDpToPx(CurrentActivity(), 40.0F);
		}

		return _controlWidth;
	}

	int[] percent1() {
		int per[] = new int[100];
		for (int i = 1; i < 100; i++) {
			per[i - 1] = i;
		}
		return per;
	}

	/**
	 * Returns 101 entries, "0" through "100", so each index equals its own percent value; it is
	 * passed to every row layout.
	 */
	String[] percent() {
		String[] data = new String[101];
		data[0] = "0";
		for (int ktr = 1; ktr <= 100; ktr++) {
			data[ktr] = String.valueOf(ktr);
		}
		return data;
	}

	/**
	 * Each row gets half the control width and the isEven flag, and is added to Layouts() in call
	 * order.
	 */
	AmRecReadingLayout addLayout(DryArea reading,
								 AmRecReadingLayout prevLayout, boolean isEven) {
		AmRecReadingLayout layout = new AmRecReadingLayout(CurrentActivity(),
				reading, percent(), ControlWidth() / 2, this, isEven);

		this.Layouts().add(layout);
		return layout;
	}

	/**
	 * The list is cleared first, so repeated calls do not stack rows. With floor-wet checked, only
	 * the first reading whose name equals "Floor" (ignoring case) gets a row, and the loop stops
	 * there. Otherwise every reading gets a row.
	 */
	public void populateLayouts() {
		this.Layouts().clear();
		AmRecReadingLayout layout = null;
		boolean isEven = true;

		for (DryArea reading : this.Readings()) {
			if (dialog().floorWetControl().isChecked()) {
				// only the floor is shown when just the floor is wet
				if ("Floor".equalsIgnoreCase(reading.foName())) {
					layout = addLayout(reading, layout, isEven);
					break;
				}

			} else {
				layout = addLayout(reading, layout, isEven);
			}

			// isEven flips for each reading, including skipped ones, so parity follows the
			// reading's position. For readings CEILING then FLOOR with floor-wet checked, CEILING
			// is skipped and FLOOR is added with isEven false.
			if (isEven) {
				isEven = false;
			} else {
				isEven = true;
			}
		}
	}

	/**
	 * Readings() is cleared before the query. When no row can be read, it stays empty and
	 * populateLayouts builds no rows.
	 */
	public void populateFoSpecSqft(String areaId) {
		this.setTotalColumns(3);
		this.Readings().clear();

		// get details from floorObject tables. here we have 6 foName - floor,
		// ceiling and 4 walls. but we restrict the foName to 3, except in
		// case the multiple walls exist

		boolean isFoWallsExists = GenericDAO.isFoWallsExists(areaId);

		String sql;

		// With wall records present, the first SELECT gives one row per FloorObjectWalls entry,
		// named WALL plus WALLINDEX+1, with SQFT computed from that wall's X1/Y1/X2/Y2
		// coordinates. The UNION adds the floor and ceiling rows, and the result is sorted by
		// NAME.
		if (isFoWallsExists) {
			sql = "SELECT ('WALL'|| (FOW.WALLINDEX+1)) AS NAME, DR.GUID_TX AS AREAID,FOW.UNIQUEID, "
					+ "FOW.WALLINDEX, ROUND(FOW.WIDTH,2) AS WIDTH, DR.AREA_HEIGHT_DC, ROUND((((ROUND(X2,2)-ROUND(X1,2))*(ROUND(X2,2)-ROUND(X1,2))) "
					+ "+((ROUND(Y2,2)-ROUND(Y1,2))*(ROUND(Y2,2)-ROUND(Y1,2)))),2) AS SQFT,ROUND(FOW.WALL_AFF_SQFT_DC,2) AS AFFSQFT,IFNULL(FOW.WALL_AFF_SQFT_PER,0) AS PERCENT,"
					+ "ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,"
					+ "DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC "
					+ " FROM FLOOROBJECT FO INNER JOIN FloorObjectWalls FOW ON FO.UNIQUEID = FOW.PARENTID INNER "
					+ "JOIN DRY_AREA DR ON DR.GUID_TX = FO.UNIQUEID WHERE FO.UNIQUEID = "
					+ sqlLiteral(areaId)
					+ " AND "
					+ "(IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE')"
					+ " AND "
					+ " (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE')"
					+ " UNION "
					+ " SELECT UPPER(FO.NAME) AS NAME, DR.GUID_TX AS AREAID,FO.UNIQUEID, 0 AS WALLINDEX, 0 AS WIDTH, "
					+ "DR.AREA_HEIGHT_DC,  CASE "
					+ "WHEN FO.NAME LIKE 'FLOOR%' THEN ROUND(IFNULL(DR.FLOOR_SQFT, DR.AREA_SQ_FEET_DC), 2) "
					+ " ELSE ROUND(IFNULL(DR.CEIL_SQFT,DR.AREA_SQ_FEET_DC),2) END "
					+ " AS SQFT, CASE WHEN FO.NAME LIKE 'FLOOR%' THEN "
					+ "(CASE WHEN IFNULL(DR.FLOOR_AFF_SQFT_DC, 0) = 0 THEN ROUND(IFNULL(DR.AREA_AFFECTED_SQ_FEET, 0)) "
					+ "ELSE ROUND(IFNULL(DR.FLOOR_AFF_SQFT_DC, 0)) END) "
					+ " ELSE ROUND(IFNULL(DR.CEIL_AFF_SQFT_DC,0),2) END AS AFFSQFT,CASE WHEN FO.NAME LIKE 'FLOOR%' THEN "
					+ "(CASE WHEN IFNULL(IFNULL(DR.FLOOR_AFF_SQFT_PER, 0) ,0)=0 THEN IFNULL(DR.AFF_SQ_FT_PERCENT_DC,0) ELSE DR.FLOOR_AFF_SQFT_PER END)"
					+ " ELSE IFNULL(DR.CEIL_AFF_SQFT_PER,0)  END AS PERCENT,ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC "
					+ "FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID WHERE FO.PARENTID = "
					+ sqlLiteral(areaId)
					+ " AND "
					+ "(FO.NAME LIKE 'FLOOR%' OR FO.NAME LIKE 'CEILING%')"
					+ "AND "
					+ "(IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE')"
					+ " AND "
					+ " (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE')" + " ORDER BY NAME";

		} else {
			// here we fetch the values of the sqft and the affsqft as well as
			// the percent value for the floor, ceiling and walls.
			sql = "SELECT UPPER(FO.NAME) AS NAME, DR.GUID_TX AS AREAID,FO.UNIQUEID, 0 AS WALLINDEX, 0 AS WIDTH, DR.AREA_HEIGHT_DC, "
					+ " CASE WHEN FO.NAME LIKE 'FLOOR%' THEN "
					+ "(CASE WHEN IFNULL(DR.FLOOR_SQFT , 0) = 0 "
					+ " THEN ROUND(DR.AREA_SQ_FEET_DC,2) ELSE ROUND(DR.FLOOR_SQFT,2) END)"
					+ " ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN"
					+ " (CASE WHEN IFNULL(DR.WALL_SQFT,0) = 0"
					+ " THEN (ROUND((DR.AREA_LN_FEET_DC * DR.AREA_HEIGHT_DC),2))"
					+ " ELSE ROUND(DR.WALL_SQFT, 2)END )"
					+ " ELSE (CASE WHEN IFNULL(DR.CEIL_SQFT , 0) = 0 "
					+ " THEN ROUND(DR.AREA_SQ_FEET_DC,2) ELSE ROUND(DR.CEIL_SQFT,2) END)"
					+ " END END AS SQFT, CASE WHEN FO.NAME LIKE 'FLOOR%' THEN "
					+ "(CASE WHEN IFNULL(DR.FLOOR_AFF_SQFT_DC,0)=0 THEN ROUND(IFNULL(DR.AREA_AFFECTED_SQ_FEET, 0)) "
					+ "ELSE ROUND(IFNULL(DR.FLOOR_AFF_SQFT_DC,0),2) END) "
					+ "ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN ROUND(IFNULL(DR.WALL_AFF_SQFT_DC,0), 2)"
					+ " ELSE ROUND(IFNULL(DR.CEIL_AFF_SQFT_DC,0), 2) END END AS AFFSQFT,"
					+ "CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(IFNULL(DR.FLOOR_AFF_SQFT_PER, 0) ,0)=0 "
					+ "THEN IFNULL(DR.AFF_SQ_FT_PERCENT_DC,0) ELSE DR.FLOOR_AFF_SQFT_PER END) "
					+ "ELSE CASE WHEN FO.NAME LIKE 'WALL%'"
					+ " THEN IFNULL(DR.WALL_AFF_SQFT_PER,0)"
					+ " ELSE IFNULL(DR.CEIL_AFF_SQFT_PER,0) "
					+ " END END AS PERCENT,"

					+ "ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,"
					+ "DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC, "

					+ "CASE WHEN IFNULL(DR.TOT_SQFT, 0) = 0 THEN "
					+ " (SELECT SUM("
					+ "(CASE WHEN FO.NAME LIKE 'FLOOR%' THEN "
					+ "(CASE WHEN IFNULL(DR.FLOOR_SQFT, 0) = 0 "
					+ "THEN ROUND(DR.AREA_SQ_FEET_DC, 2) ELSE ROUND(DR.FLOOR_SQFT, 2) END) "
					+ "ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN "
					+ "(CASE WHEN IFNULL(DR.WALL_SQFT,0) = 0 THEN (ROUND((DR.AREA_LN_FEET_DC * DR.AREA_HEIGHT_DC)/(SELECT COUNT(*) FROM FLOOROBJECT WHERE PARENTID = "
					+ sqlLiteral(areaId)
					+ " AND NAME LIKE 'WALL%'),2)) ELSE ROUND(DR.WALL_SQFT, 2)END ) "
					+ " ELSE (CASE WHEN IFNULL(DR.CEIL_SQFT, 0) = 0 THEN ROUND(DR.AREA_SQ_FEET_DC, 2) ELSE ROUND(DR.CEIL_SQFT, 2) END) END END"
					+ "))" + " FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON "
					+ "DR.GUID_TX = " + "FO.PARENTID AND " + "UPPER(FO.TYPE) = 'MOISTUREAREA'"
					+ " WHERE FO.parentid = " + sqlLiteral(areaId) + " AND "
					+ "(IFNULL(DR.ACTIVE, '1') = '1' OR UPPER(DR.ACTIVE) = 'TRUE')" + " AND "
					+ "(IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE')" + " ) ELSE ROUND(DR.TOT_SQFT, 2) END AS TOT_SQFT, "
					+ "ROUND(IFNULL(((DR.TOT_AFF_SQFT_DC/DR.TOT_SQFT)*100),0)) AS TOT_AFF_PERCENT, IFNULL(DR.CAT_ID_NB,0) AS CATEGORY,IFNULL(DR.CLS_ID_NB,0) AS CLASS"
					+ " FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID AND "
					+ "UPPER(FO.TYPE) = 'MOISTUREAREA'" + " WHERE FO.parentid = "
					+ sqlLiteral(areaId)
					+ " AND "
					+ "(IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE')"
					+ " AND "
					+ " (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE')" + " ORDER BY NAME";

		}
		// The first cursor is used only to check the row count. When rows exist, it is closed and
		// the query is run again, and the second cursor is the one read.
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			if ((c.getCount() > 0)) {
				GenericDAO.closeCursor(c);
				c = null;

				// execute final query on the cursor
				c = dh.executeSQL(sql);

				// Both queries keep the same column order for positions 0 to 13 (NAME, AREAID,
				// UNIQUEID, WALLINDEX, WIDTH, AREA_HEIGHT_DC, SQFT, AFFSQFT, PERCENT,
				// AREA_LN_FEET_DC, AREA_OBST_NB, TOT_AFF_SQFT_DC, AREA_AFFECTED_LN_FEET,
				// AFF_LN_FT_PERCENT_DC), so one set of index reads serves both. Columns 3 and 4
				// and those after 13 are not read.
				DryArea reading = null;
				int ctr = 0;
				while (c.moveToNext()) {
					// Without wall records, at most three rows are read, and ORDER BY NAME decides
					// which three; with wall records, every row is read.
					if (!isFoWallsExists && ctr == 3) {
						break;
					}
					ctr++;
					reading = new DryArea();
					reading.setFoWallsExists(isFoWallsExists);
					reading.setFoName(c.getString(0));
					reading.setId(c.getString(1));
					reading.setFoUniqueId(c.getString(2));
					reading.setHeightDc(c.getString(5));

					if (!isFoWallsExists) {
						reading.setFoSpecSqft(c.getString(6));
					} else {
						// In wall mode, wall rows store SQFT as the coordinate-calculated size,
						// while floor and ceiling rows store it as the surface size.
						if (!reading.foName().toUpperCase().contains("WALL")) {
							reading.setFoSpecSqft(c.getString(6));
						} else {
							// here we add the calculated foSqft based on the
							// wall coordinates, only for the walls
							reading.setCalculateFoSqft(c.getString(6));
						}
					}
					reading.setAffFoSpecSqft(c.getString(7));
					reading.setAffFoSqftPer(c.getInt(8));
					reading.setAreaLinearFeet(c.getString(9));
					reading.setAreaObst(c.getString(10));
					reading.setTotAffSqft(c.getString(11));
					reading.setAffLnrFeet(c.getString(12));
					reading.setAffLnrPer(c.getInt(13));

					this.Readings().add(reading);
				}

			}
		} catch (Throwable t) {
			// Any failure is printed and swallowed. The finally block still closes the cursor and
			// rebuilds the layouts, so readings added before the failure keep their rows.
			t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(c);
			this.populateLayouts();
		}
	}

	// get the dimension caption for the top header label
	private String dimensionCaption() {
		// The header captions switch to linear feet when only the floor is wet. They are read
		// once, when Header() first builds the row, so later checkbox changes do not alter the
		// cached header.
		return dialog().floorWetControl().isChecked() ? "Act LnrFeet"
				: "Act SqFt";
	}

	// get the affected dimension caption for the top header label
	private String affDimensionCaption() {
		return dialog().floorWetControl().isChecked() ? "Aff LnrFeet"
				: "Aff SqFt";
	}

	public TableRow _header;

	/**
	 * The column count is set to 4 on every call, even when the cached row is returned, because
	 * setHeaderLayout depends on it.
	 */
	public TableRow Header() {
		this.setTotalColumns(4);
		if (_header == null) {
			String[] headerItem = new String[]{"Surface",
					this.affDimensionCaption(),
					this.dimensionCaption(), "Percent"};
			_header = new TableRow(CurrentActivity());
			UIUtils.setTableRowLayout(_header);
			for (String item : headerItem) {
				TextView tv = UIUtils.addHeaderTextItem(_header,
						CurrentActivity(), item, ControlWidth() / 2,
						TotalColumns());
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setPadding(5, 0, 5, 0);
			}
		}
		return _header;
	}

	/**
	 * Validation only controls whether the checked rows save themselves. The obstacle and
	 * floor-wet update, the wall total and the area total run in every case. The order matters:
	 * row saves write the per-surface values, the wall sum then overwrites WALL_AFF_SQFT_DC,
	 * dryAreaUpCommand adds the three surfaces, and only then are min/max recalculated from the
	 * updated data.
	 */
	public void save() {

		if (this.validate()) {
			for (AmRecReadingLayout rlay : this.Layouts()) {
				if (rlay.FoNameControl().isChecked()) {
					if (rlay.save()) {
					}
				}
			}
		}

		// just execute the obstacle value to the drydata
		String sql = "UPDATE DRY_AREA SET AREA_OBST_NB='" + obsAmNumer()
				+ "',FLOOR_WET_ONLY='" + floorWetOnly() + "' WHERE GUID_TX="
				+ sqlLiteral(dialog().AreaId());
		GenericDAO.updateSqlQuery(sql);

		// update wall_aff_sqft_dc from the floorobjectwalls rows
		boolean isFlExists = GenericDAO.isFoWallsExists(dialog().AreaId());

		// When wall records exist, the area's wall figure becomes the rounded sum of its
		// FloorObjectWalls rows. This must run before dryAreaUpCommand, which reads it.
		if (isFlExists) {
			GenericDAO
					.updateSqlQuery("UPDATE DRY_AREA SET WALL_AFF_SQFT_DC=(select ROUND(sum(wall_aff_sqft_dc)) from FLOOROBJECTWALLS where parentid="
							+ sqlLiteral(dialog().AreaId())
							+ ") WHERE GUID_TX="
							+ sqlLiteral(dialog().AreaId()));

		}

		GenericDAO.updateSqlQuery(this.dryAreaUpCommand());

		// set the min and the max also
		this.amRecMinInputFldControl().setText(
				String.valueOf(EquipmentUtils.getAirmoverRecommend(dialog()
						.floorWetControl().isChecked(), this.obsAmNumer(),
						"AMIN", dialog().AreaId())));


		this.amRecMaxInputFldControl().setText(
				String.valueOf(EquipmentUtils.getAirmoverRecommend(dialog()
						.floorWetControl().isChecked(), this.obsAmNumer(),
						"AMAX", dialog().AreaId())));


	}

	/**
	 * Builds an update that sets TOT_AFF_SQFT_DC to wall plus ceiling plus floor affected square
	 * feet, rounded to two places, with a null or zero part counted as 0. For example, wall 120.5,
	 * ceiling null and floor 80.25 give 200.75.
	 */
	private String dryAreaUpCommand() {
		String sql = "UPDATE DRY_AREA SET"
				+ " TOT_AFF_SQFT_DC = ( SELECT "
				+ "ROUND(CASE WHEN IFNULL(WALL_AFF_SQFT_DC, 0) = 0 THEN 0 "
				+ "ELSE WALL_AFF_SQFT_DC END + "
				+ "CASE WHEN IFNULL(CEIL_AFF_SQFT_DC, 0) = 0 THEN 0 ELSE CEIL_AFF_SQFT_DC END + "
				+ "CASE WHEN IFNULL(FLOOR_AFF_SQFT_DC, 0) = 0 THEN 0 ELSE FLOOR_AFF_SQFT_DC END, 2) AS TOTAL FROM DRY_AREA"
				+ " WHERE GUID_TX = " + sqlLiteral(dialog().AreaId()) + " )" +
				"WHERE GUID_TX = " + sqlLiteral(dialog().AreaId());
		return sql;

	}

	/**
	 * Every value is passed through String.valueOf and DatabaseUtils.sqlEscapeString, which wraps
	 * it in single quotes and doubles any embedded quote. For example, a'b becomes 'a''b', and a
	 * null value becomes the quoted text 'null'.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Only checked rows are validated, and the loop stops at the first failure. An empty list, or
	 * one with no checked rows, counts as valid.
	 */
	private boolean validate() {
		boolean valid = true;
		for (AmRecReadingLayout rlay : this.Layouts()) {
			if (rlay.FoNameControl().isChecked()) {
				if (!rlay.validate()) {
					valid = false;
					break;
				}
			}
		}
		return valid;
	}

	/**
	 * The cached width is cleared and the metrics are read again before ControlWidth() is called,
	 * so the left panel and the rows get the new width instead of a stale one. With partialChange
	 * false, only the dialog and its left panel are resized.
	 */
	public void resetLayout(boolean partialChange) {
		_controlWidth = -9999;

		setMetricsControl(this.CurrentActivity());
		// set the left panel container width settings
		dialog().setDialogParams();// settings applied again
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				ControlWidth() / 2, LinearLayout.LayoutParams.FILL_PARENT);
		dialog().LeftPanelContainer().setLayoutParams(params);

		if (partialChange) {
			this.setHeaderLayout();
			for (AmRecReadingLayout layout : this.Layouts()) {
				layout.resetLayout(this.ControlWidth() / 2);
			}
		}

	}

	/**
	 * Each header cell gets ControlWidth() / (TotalColumns() * 2) pixels and a height of 40 dp.
	 * With a control width of 1000 and the 4 columns set by Header(), each cell is 125 wide. The
	 * cast to TextView relies on Header() having added only text items.
	 */
	private void setHeaderLayout() {
		int count = this.Header().getChildCount();
		int width = this.ControlWidth() / (this.TotalColumns() * 2);
		TextView v = null;
		for (int index = 0; index < count; index++) {
			v = (TextView) this.Header().getChildAt(index);
			if (v != null) {
				v.setLayoutParams(new TableRow.LayoutParams(width, UIUtils
						.getConvertDpToPx(CurrentActivity(), 40.0F)));
				v.setGravity(Gravity.CENTER_VERTICAL);
				v.setPadding(5, 0, 5, 0);

			}
		}

		UIUtils.setGridTableRowLayout(Header(), CurrentActivity(),
				ControlWidth());
	}

}
