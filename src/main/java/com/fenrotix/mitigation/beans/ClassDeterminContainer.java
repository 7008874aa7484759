/*
 * Builds and drives a panel that determines the class and category for one dry area. It loads
 * per-surface square footage from SQLite into DryArea readings and wraps each reading in a
 * ClassDeterMinLayout row. Below those rows it adds totals, affected linear feet, category and
 * recommended-class controls. Controls are created lazily and cached in fields, and each row
 * getter stores its row before creating the children that attach to it. The expected order is the
 * constructor, then populateFoSpecSqft, then loadLayouts; the summary controls read the first
 * reading, so at least one must exist. Saving validates and saves the checked rows, then rewrites
 * DRY_AREA totals, linear feet, class and category.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.ui.ClassDeterHelper;
import com.fenrotix.mitigation.util.InputFilterMinMaxFloat;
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
 * One instance serves one dialog; the readings, layouts and cached controls persist across calls,
 * so loadLayouts re-attaches the same view objects rather than creating new ones.
 */
public class ClassDeterminContainer {
	/**
	 * Bounds the affected linear feet box from 1 up to the area's total linear feet; it is created
	 * together with that box.
	 */
	InputFilterMinMaxFloat filter;
	/**
	 * Static, so it is shared by every instance; each constructor call overwrites it with the
	 * metrics of the activity it was given.
	 */
	private static DisplayMetrics _metricsControl;
	private Activity _currentActivity;
	/**
	 * One DryArea per surface row returned by the query, in the query's name order.
	 */
	private ArrayList<DryArea> _readings;
	/**
	 * Parallel to the readings: one layout per reading, in the same order.
	 */
	private ArrayList<ClassDeterMinLayout> _layouts;
	private TableRow _lnFeetRow;
	private NumericTextBox _affLnrFeetControl;
	private TextView _affLnftCaption;
	private TextView _affClsCaption;
	private TextView _affClsValue;

	private Spinner _clsControl;
	private TableRow _clsCatRow;
	private TextView _recClsCaptionControl;
	private Spinner _catControl;
	private TextView _catCaptionControl;
	private TextView _totactSqftControl;
	NumericTextBox _totaffSqftControl;
	private TextView _totNameControl;
	/**
	 * The value -9999 marks the width as not yet computed; ControlWidth replaces it with the
	 * screen width on first use.
	 */
	int _controlWidth = -9999;
	private int _totalColumns = 4;
	private ClassDeterHelper _dialog;
	public TableRow _header;
	private Button _setValControl;
	private TableRow _actionRow;
	LinearLayout _parentLayout;
	Spinner _totpercentControl;
	private View RootView;
	/**
	 * Clicking the "Set recommended class" button runs the full save, not just a selection change.
	 */
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			save();

		}
	};
	public TableRow _totalRowControl;

	/**
	 * Captures the display metrics right away, so ControlWidth and Header can be used as soon as
	 * construction finishes.
	 */
	public ClassDeterminContainer(Activity activity, ClassDeterHelper dialog,
			View fragmentView) {
		this.setCurrentActivity(activity);
		this._dialog = dialog;
		setMetricsControl(activity);
		this.RootView = fragmentView;

	}

	public View Header() {
		// The header row is built once; later calls return the cached row.
		if ((this._header == null)) {
			this._header = new TableRow(this.CurrentActivity());
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 10, 0);
			this._header.setLayoutParams(params);
			// Three captions for the surface, affected-square-feet and percent columns, each
			// centred and laid out against the full screen width.
			String values[] = { "Surface", "Aff SqFt", "Percent" };
			int width = MetricsControl().widthPixels;
			for (int i = 0; i < 3; i++) {
				String item = values[i];
				UIUtils.addHeaderTextItem(this._header, this.CurrentActivity(),
						item, width, 4).setGravity(Gravity.CENTER);
			}

		}
		return this._header;
	}

	public int ControlWidth() {
		// Computed once from the shared metrics and then reused, so a later change to the metrics
		// does not affect an instance that has already cached its width.
		if ((this._controlWidth == -9999)) {
			this._controlWidth = MetricsControl().widthPixels;
		}

		return this._controlWidth;
	}

	public void setTotalColumns(int columnCount) {
		this._totalColumns = columnCount;
	}

	public int TotalColumns() {
		return this._totalColumns;
	}

	public ClassDeterHelper dialog() {
		return this._dialog;
	}

	/**
	 * Returns null until some instance has been constructed.
	 */
	protected static DisplayMetrics MetricsControl() {
		return _metricsControl;
	}

	private static void setMetricsControl(Activity currentActivity) {
		_metricsControl = UIUtils.getDisplayMetrics(currentActivity);
	}

	public void setCurrentActivity(Activity value) {
		this._currentActivity = value;
	}

	public Activity CurrentActivity() {
		return _currentActivity;
	}

	/**
	 * Created on first access, so callers never receive null.
	 */
	public ArrayList<DryArea> Readings() {
		if ((this._readings == null)) {
			this._readings = new ArrayList<DryArea>();
		}
		return this._readings;
	}

	/**
	 * Replaces the readings with one row per surface of the given area, then rebuilds the layouts
	 * from them. Any database error is printed and swallowed, so the readings hold whatever rows
	 * were read before the failure, and populateLayouts still runs.
	 */
	public void populateFoSpecSqft(String areaId) {
		setTotalColumns(4);
		this.Readings().clear();
		// Chooses between two queries: a per-wall query when wall objects are stored for the area,
		// and a per-floor-object query otherwise.
		boolean isFoWallExists = GenericDAO.isFoWallsExists(areaId);
		String params[];
		// Appended to both queries so that the category and class always come last, at columns 16
		// and 17, and read as 0 when unset.
		String clsCatSql = ",IFNULL(DR.CAT_ID_NB,0) AS CATEGORY,IFNULL(DR.CLS_ID_NB,0) AS CLASS";
		String sql = "";
		if (isFoWallExists) {
			// The wall query has two placeholders: the area's own unique id for the wall rows, and
			// the parent id for the floor and ceiling rows.
			params = new String[] { areaId, areaId };
			// Wall rows are named 'WALL' plus the zero-based index plus one, so index 0 becomes
			// WALL1, and their area is width times room height. The UNION adds the floor and
			// ceiling rows, which prefer their stored per-surface values. ORDER BY NAME then sorts
			// ceiling, floor and walls alphabetically.
			sql = "SELECT ('WALL'|| (FOW.WALLINDEX+1)) AS NAME, DR.GUID_TX AS AREAID,FOW.UNIQUEID, FOW.WALLINDEX, ROUND(FOW.WIDTH,2) AS WIDTH, DR.AREA_HEIGHT_DC, ROUND((FOW.WIDTH * DR.AREA_HEIGHT_DC),2) AS SQFT,ROUND(FOW.WALL_AFF_SQFT_DC,2) AS AFFSQFT,IFNULL(FOW.WALL_AFF_SQFT_PER,0) AS PERCENT,ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC,  ROUND(IFNULL(DR.TOT_SQFT,0)), ROUND(IFNULL(((DR.TOT_AFF_SQFT_DC/DR.TOT_SQFT)*100),0)) AS TOT_AFF_PERCENT"
					+ clsCatSql
					+ " FROM FLOOROBJECT FO INNER JOIN FloorObjectWalls FOW ON FO.UNIQUEID = FOW.PARENTID INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.UNIQUEID WHERE FO.UNIQUEID = ? AND (IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE') AND  (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') "
					+ " UNION "
					+ " SELECT UPPER(FO.NAME) AS NAME, DR.GUID_TX AS AREAID,FO.UNIQUEID, 0 AS WALLINDEX, 0 AS WIDTH, DR.AREA_HEIGHT_DC, "
					+ " CASE WHEN FO.NAME LIKE 'FLOOR%' THEN ROUND(IFNULL(DR.FLOOR_SQFT, DR.AREA_SQ_FEET_DC), 2) "
					+ " ELSE ROUND(IFNULL(DR.CEIL_SQFT,DR.AREA_SQ_FEET_DC),2) END "
					+ " AS SQFT, CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_AFF_SQFT_DC, 0) = 0 "
					+ " THEN ROUND(IFNULL(DR.AREA_AFFECTED_SQ_FEET, 0)) ELSE ROUND(IFNULL(DR.FLOOR_AFF_SQFT_DC, 0)) END) "
					+ " ELSE ROUND(DR.CEIL_AFF_SQFT_DC,2) END AS AFFSQFT,CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(IFNULL(DR.FLOOR_AFF_SQFT_PER, 0) ,0)=0 THEN IFNULL(DR.AFF_SQ_FT_PERCENT_DC,0) ELSE DR.FLOOR_AFF_SQFT_PER END) ELSE IFNULL(DR.CEIL_AFF_SQFT_PER,0) "
					+ " END AS PERCENT,ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC, ROUND(IFNULL(DR.TOT_SQFT,0)), ROUND(IFNULL(((DR.TOT_AFF_SQFT_DC/DR.TOT_SQFT)*100),0)) AS TOT_AFF_PERCENT "
					+ clsCatSql
					+ " FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID WHERE FO.PARENTID = ? AND "
					+ " (FO.NAME LIKE 'FLOOR%' OR FO.NAME LIKE 'CEILING%')AND (IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE') AND  (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') "
					+ "ORDER BY NAME";
		} else {
			// Three placeholders, in order: the wall count inside the total subquery, that
			// subquery's parent id, and the outer query's parent id.
			params = new String[] { areaId, areaId, areaId };
			// Each surface prefers its stored square feet and falls back when that value is zero
			// or null: floor and ceiling fall back to the area's square feet, and walls to linear
			// feet times height. When TOT_SQFT is zero or null, the total is recomputed by a
			// subquery that sums those surfaces and divides the wall fallback by the number of
			// WALL objects.
			sql = "SELECT UPPER(FO.NAME) AS NAME, DR.GUID_TX AS AREAID,FO.UNIQUEID, 0 AS WALLINDEX, 0 AS WIDTH, DR.AREA_HEIGHT_DC, "
					+ " CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_SQFT , 0) = 0  THEN ROUND(DR.AREA_SQ_FEET_DC,2) ELSE ROUND(DR.FLOOR_SQFT,2) END) "
					+ " ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN (CASE WHEN IFNULL(DR.WALL_SQFT,0) = 0 THEN (ROUND((DR.AREA_LN_FEET_DC * DR.AREA_HEIGHT_DC),2)) ELSE ROUND(DR.WALL_SQFT, 2)END ) "
					+ " ELSE (CASE WHEN IFNULL(DR.CEIL_SQFT , 0) = 0  THEN ROUND(DR.AREA_SQ_FEET_DC,2) ELSE ROUND(DR.CEIL_SQFT,2) END) END END AS SQFT, "
					+ "CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_AFF_SQFT_DC,0)=0 THEN ROUND(IFNULL(DR.AREA_AFFECTED_SQ_FEET, 0)) "
					+ "ELSE ROUND(IFNULL(DR.FLOOR_AFF_SQFT_DC,0),2) END) ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN ROUND(IFNULL(DR.WALL_AFF_SQFT_DC,0), 2) ELSE ROUND(IFNULL(DR.CEIL_AFF_SQFT_DC,0), 2) END END AS AFFSQFT,"
					+ "CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(IFNULL(DR.FLOOR_AFF_SQFT_PER, 0) ,0)=0 THEN IFNULL(DR.AFF_SQ_FT_PERCENT_DC,0) ELSE DR.FLOOR_AFF_SQFT_PER END) "
					+ "ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN IFNULL(DR.WALL_AFF_SQFT_PER,0) ELSE IFNULL(DR.CEIL_AFF_SQFT_PER,0) "
					+ " END END AS PERCENT,"
					+ "ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC, "
					+ " CASE WHEN IFNULL(DR.TOT_SQFT, 0) = 0 THEN  "
					+ " (SELECT SUM((CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_SQFT, 0) = 0 THEN ROUND(DR.AREA_SQ_FEET_DC, 2) ELSE ROUND(DR.FLOOR_SQFT, 2) END) "
					+ " ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN (CASE WHEN IFNULL(DR.WALL_SQFT,0) = 0 THEN (ROUND((DR.AREA_LN_FEET_DC * DR.AREA_HEIGHT_DC)/(SELECT COUNT(*) FROM FLOOROBJECT WHERE PARENTID =? AND NAME LIKE 'WALL%'),2)) ELSE ROUND(DR.WALL_SQFT, 2)END ) "
					+ "ELSE (CASE WHEN IFNULL(DR.CEIL_SQFT, 0) = 0 THEN ROUND(DR.AREA_SQ_FEET_DC, 2) ELSE ROUND(DR.CEIL_SQFT, 2) END) END END))"
					+ " FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID AND UPPER(FO.TYPE) = 'MOISTUREAREA' WHERE FO.parentid = ? "
					+ " AND (IFNULL(DR.ACTIVE, '1') = '1' OR UPPER(DR.ACTIVE) = 'TRUE') AND (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') ) ELSE "
					+ "ROUND(DR.TOT_SQFT, 2) END AS TOT_SQFT, ROUND(IFNULL(((DR.TOT_AFF_SQFT_DC/DR.TOT_SQFT)*100),0)) AS TOT_AFF_PERCENT"
					+ clsCatSql
					+ " FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID AND UPPER(FO.TYPE) = 'MOISTUREAREA' WHERE FO.parentid = ? "
					+ " AND (IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE') AND  (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') ORDER BY NAME";
		}
		Cursor cur = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The same parameter array serves the whole query, so its length must match the
				// number of placeholders in the chosen query.
				Cursor rec = db.rawQuery(sql, params);
				cur = rec;
				if (rec.getCount() > 0) {

					// When the first query returns rows, its cursor is closed and the query is run
					// again. Rows are read from the second cursor, and cur tracks it so that
					// finally closes it.
					GenericDAO.closeCursor(rec);
					rec = dbHelper.getWritableDatabase().rawQuery(sql, params);
					cur = rec;
					int recommendedFoType = 0;
					while (rec.moveToNext()) {
						// without wall objects only the first three surfaces are listed
						if (!isFoWallExists && recommendedFoType == 3) {
							break;
						}
						
						DryArea item = new DryArea();
						item.setFoWallsExists(isFoWallExists);
						// Columns 3 to 5 (wall index, width, height) are selected but not read
						// here; the remaining indices follow the SELECT list order.
						item.setFoName(rec.getString(0));
						item.setId(rec.getString(1));
						item.setFoUniqueId(rec.getString(2));
						item.setFoSpecSqft(rec.getString(6));
						item.setAffFoSpecSqft(rec.getString(7));
						item.setAffFoSqftPer(rec.getInt(8));
						item.setAreaLinearFeet(rec.getString(9));
						item.setAreaObst(rec.getString(10));
						item.setTotAffSqft(rec.getString(11));
						item.setAffLnrFeet(rec.getString(12));
						item.setAffLnrPer(rec.getInt(13));
						// Total square feet and total affected percent come from the area row, so
						// every reading of one area carries the same values.
						item.setTotSqft(rec.getDouble(14));
						item.setTotAffSqftPer(rec.getDouble(15));
						item.setCatId(rec.getString(16));
						item.setClsId(rec.getString(17));
						this.Readings().add(item);
						recommendedFoType++;
					}
				}

		} catch (Throwable th) {
			th.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cur);
		}
		// Runs even when the query failed or returned nothing, leaving the layouts empty in that
		// case.
		this.populateLayouts();
	}

	public ArrayList<ClassDeterMinLayout> Layouts() {
		if ((this._layouts == null)) {
			this._layouts = new ArrayList<ClassDeterMinLayout>();
		}
		return this._layouts;
	}

	/**
	 * Index equals value ("0" to "100"), so setSelection(n) on a spinner fed by this array selects
	 * n percent.
	 */
	String[] percent() {
		String[] per = new String[101];
		per[0] = "0";
		for (int i = 1; i <= 100; i++) {
			per[i] = String.valueOf(i);
		}
		return per;
	}

	/**
	 * Background flags alternate: the first reading gets true, the second false, the third true,
	 * and so on.
	 */
	public void populateLayouts() {
		this.Layouts().clear();
		int rowBackgroundNo = 1;
		ClassDeterMinLayout lastLayout = null;

		for (DryArea reading : Readings()) {
			lastLayout = this.addLayout(reading,
					lastLayout, rowBackgroundNo == 1);
			rowBackgroundNo = rowBackgroundNo == 1 ? 2 : 1;

		}
	}

	/**
	 * Each layout receives a fresh percent array and the cached control width; the layout is
	 * appended, so the layouts keep the order of the readings.
	 */
	ClassDeterMinLayout addLayout(DryArea reading,
			ClassDeterMinLayout lastLayout, boolean backgroundNo) {
		ClassDeterMinLayout newLayout = new ClassDeterMinLayout(
				this.CurrentActivity(), reading, percent(), this.ControlWidth(), this,
				backgroundNo);
		this.Layouts().add(newLayout);
		return newLayout;
	}

	/**
	 * Requires populateFoSpecSqft to have produced at least one reading, because the summary rows
	 * read Readings().get(0).
	 */
	public void loadLayouts(LinearLayout parentLayout,
			LinearLayout linearLayout, boolean refresh) {
		this._parentLayout = parentLayout;
		// Both containers are cleared first, so the cached rows, which are the same view objects
		// each time, can be added again without duplicates.
		parentLayout.removeAllViews();
		linearLayout.removeAllViews();
		for (ClassDeterMinLayout reading : this.Layouts()) {
			parentLayout.addView(reading.Row());
		}

		// The summary rows are added in a fixed order: a separator view from UIUtils, totals,
		// linear feet, class and category, then the action row.
		UIUtils.addViewToTableRow(linearLayout, CurrentActivity());
		linearLayout.addView(this.totalCountRow());
		linearLayout.addView(this.LinearFeetRow());
		linearLayout.addView(this.classCatRow());
		linearLayout.addView(this.actionRow());
		// Runs after the rows exist, so it can read the total percent spinner and set the class
		// spinner.
		this.setRecommendedClass();
	}

	/**
	 * Position 4 is "Class 4 Non-Permeable". Otherwise the class follows from the total affected
	 * percent; for example, 25 percent maps to position 2 through getClassType. A percent of 0
	 * leaves the current selection unchanged.
	 */
	public void setRecommendedClass() {
		if (dialog().sigAbsorbControl().isChecked()) {
			recClassMenuControl().setSelection(4); // select class 4
		} else {
			int percentTx;
			if (TotMaterialControl().getSelectedItemPosition() > 0) {
				percentTx = Integer.parseInt(TotMaterialControl().getSelectedItem().toString());
				recClassMenuControl().setSelection(getClassType(percentTx));
			}
			
		}

	}

	/**
	 * The row is stored before setControl runs, because setControl calls actionRow again to find
	 * its parent; without that order the two methods would call each other without end.
	 */
	private TableRow actionRow() {
		if ((this._actionRow == null)) {
			this._actionRow = new TableRow(this.CurrentActivity());
			this._actionRow.setGravity(Gravity.RIGHT);
			this.setControl();
			this.closeControl();
		}

		return this._actionRow;
	}

	/**
	 * The layout parameters and click listener are reapplied on every call, but the button itself
	 * is created only once.
	 */
	private Button setControl() {
		if ((this._setValControl == null)) {
			this._setValControl = UIUtils.addButtonsOnTableRow(
					this.actionRow(), this.CurrentActivity(),
					"Set recommended class", "", 200, 1);

		}
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.RIGHT;
		layoutParams.setMargins(0, 0, 10, 0);
		this._setValControl.setLayoutParams(layoutParams);
		this._setValControl.setOnClickListener(this.Button_OnClick);
		return this._setValControl;

	}

	/**
	 * The row field is assigned before the children are created, so their calls back into
	 * classCatRow return this row instead of recursing. The order of the calls sets the order of
	 * the cells.
	 */
	private TableRow classCatRow() {
		if ((this._clsCatRow == null)) {
			this._clsCatRow = new TableRow(this.CurrentActivity());
			this.categoryCaptionControl();
			this.categoryMenuControl();
			this.recClassCaptionControl();
			this.recClassMenuControl();
		}

		return this._clsCatRow;
	}

	// recommended class spinner
	public Spinner recClassMenuControl() {
		// Selection positions 1 to 4 match class numbers, and save stores the position directly as
		// CLS_ID_NB.
		if ((this._clsControl == null)) {
			this._clsControl = UIUtils.addSpinnerToList(this.classCatRow(),
					this.CurrentActivity(), this.setAdapterValue("CLASS"),
					this.ControlWidth(), 4);

		}

		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.setMargins(0, 0, 10, 0);
		this._clsControl.setLayoutParams(layoutParams);

		return this._clsControl;

	}

	/**
	 * Caption shown before the recommended class spinner.
	 */
	private TextView recClassCaptionControl() {
		if ((this._recClsCaptionControl == null)) {
			this._recClsCaptionControl = UIUtils.addGridViewTextItem(
					this.classCatRow(), this.CurrentActivity(),
					"Recommended class", this.ControlWidth(), 4, true);

		}

		return this._recClsCaptionControl;

	}

	public Spinner categoryMenuControl() {
		if ((this._catControl == null)) {
			this._catControl = UIUtils.addSpinnerToList(this.classCatRow(),
					this.CurrentActivity(), this.setAdapterValue("CAT"),
					this.ControlWidth(), 4);
			// The stored category of the first reading selects the matching entry; a missing
			// category reads as 0 through the query's IFNULL, which selects "Select". A value
			// outside 0 to 4 does not match any entry.
			this._catControl.setSelection(Integer.parseInt(Readings().get(0).CatId()));

		}

		return this._catControl;

	}

	private TextView categoryCaptionControl() {
		if ((this._catCaptionControl == null)) {
			this._catCaptionControl = UIUtils.addGridViewTextItem(
					this.classCatRow(), this.CurrentActivity(),
					"Current category", this.ControlWidth(), 4, true);

		}

		return this._catCaptionControl;

	}

	private String[] setAdapterValue(String type) {

		String[] appValues = fillArrays(type);

		return appValues;

	}

	/**
	 * Always returns five entries, with "Select" at index 0, so each position equals the category
	 * or class number it shows.
	 */
	private String[] fillArrays(String type) {
		String classTx[] = new String[5];
		classTx[0] = "Select";
		if ("CAT".equalsIgnoreCase(type)) {
			classTx[1] = "Category 1 clear water";
			classTx[2] = "Category 2 grey water";
			classTx[3] = "Category 3 black water";
			classTx[4] = "Category 4 special hazard";
		} else {
			classTx[1] = "Class 1 Floor Only";
			classTx[2] = "Class 2 Floor & Walls";
			classTx[3] = "Class 3 Floor, Walls & Ceiling";
			classTx[4] = "Class 4 Non-Permeable";
		}
		return classTx;
	}

	/**
	 * Assigned before its children are created, for the same recursion reason as the other row
	 * getters.
	 */
	private TableRow LinearFeetRow() {
		if ((this._lnFeetRow == null)) {
			this._lnFeetRow = new TableRow(this.CurrentActivity());
			this.affLnrFeetCaptionControl();
			this.affLnrFeetControl();
			this.areaClassValControl();
		}
		return this._lnFeetRow;
	}

	/**
	 * Shows the first reading's current class text; resetTotalAffValues updates it after a save.
	 */
	public TextView areaClassValControl() {
		if ((this._affClsValue == null)) {
			this._affClsValue = UIUtils.addGridViewTextItem(
					this.LinearFeetRow(), this.CurrentActivity(), Readings()
							.get(0).ClsIdText(), this.ControlWidth(), 4,
					false);

		}
		this._affClsValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		return this._affClsValue;

	}

	/**
	 * Starts with the first reading's affected linear feet. It takes half the control width and
	 * accepts input only from 1 up to the area's total linear feet.
	 */
	private NumericTextBox affLnrFeetControl() {
		if ((this._affLnrFeetControl == null)) {
			this._affLnrFeetControl = UIUtils
					.addNumericTextBoxValueToList(this.LinearFeetRow(),
							this.CurrentActivity(), this.Readings().get(0)
									.AffLnrFeet(), "", this.ControlWidth(), 2,
							false, false, true);
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
					this.ControlWidth() / 2,
					LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			this._affLnrFeetControl.setLayoutParams(layoutParams);
			// The first reading's area linear feet must parse as a float, or building this box
			// throws.
			float totLinearFeet = Float.parseFloat(Readings().get(0)
					.areaLinearFeet());

			this.filter = new InputFilterMinMaxFloat(1f, totLinearFeet);
			this._affLnrFeetControl
					.setFilters(new InputFilter[] { this.filter });

		}

		return this._affLnrFeetControl;

	}

	private TextView affLnrFeetCaptionControl() {
		if ((this._affLnftCaption == null)) {
			this._affLnftCaption = UIUtils.addGridViewTextItem(
					this.LinearFeetRow(), this.CurrentActivity(),
					"Affected linear feet", this.ControlWidth(), 2, true);

		}
		return this._affLnftCaption;

	}

	/**
	 * Built once. The four cells are added in this order: caption, affected square feet, total
	 * square feet, percent spinner.
	 */
	private TableRow totalCountRow() {
		if ((this._totalRowControl == null)) {

			this._totalRowControl = new TableRow(this.CurrentActivity());
			this.TotalControl();
			this.TotAffSqftControl();
			this.TotActSqftControl();
			this.TotMaterialControl();

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			this._totalRowControl.setLayoutParams(layoutParams);
		}

		return this._totalRowControl;
	}

	/**
	 * Caption cell for the totals row, enlarged to 18 to match the other total cells.
	 */
	TextView TotalControl() {
		if ((this._totNameControl == null)) {
			this._totNameControl = UIUtils.addGridViewTextItem(
					this.totalCountRow(), this.CurrentActivity(), "Total",
					this.ControlWidth(), 5, true);
			this._totNameControl.setTextSize(18);
			this._totNameControl.setGravity(Gravity.CENTER_VERTICAL);
		}

		return this._totNameControl;

	}

	/**
	 * Uses the stored total from the first reading. When that value does not parse, or truncates
	 * to 0 (for example "0.4" becomes 0), it sums each layout's surface square feet instead.
	 * Unparseable surface values are printed and skipped.
	 */
	private String getTotalSqft() {
		ArrayList<DryArea> dryAreas = this.Readings();
		String totalSqft = dryAreas.get(0).getTotSqft();
		int areaSqf = 0;
		// in case db file doesn't have value.
		try {
			areaSqf = (int) Float.parseFloat(totalSqft);
		} catch (Exception e) {
		}
		if (areaSqf == 0) {
			float currentTotalSqft = 0f;
			for (ClassDeterMinLayout clsDet : this.Layouts()) {
				try {
				currentTotalSqft += Float.parseFloat(clsDet.ReadingRow()
						.foSqft());
				}catch(Throwable th) {
					th.printStackTrace();
				}
			}
			totalSqft = String.valueOf(currentTotalSqft);
		}
		return totalSqft;
	}

	/**
	 * The text is fixed when the cell is created and is not refreshed after a save.
	 */
	TextView TotActSqftControl() {
		if ((this._totactSqftControl == null)) {
			this._totactSqftControl = UIUtils.addGridViewTextItem(
					this.totalCountRow(), this.CurrentActivity(),
					this.getTotalSqft(), this.ControlWidth(), 5, true);
			this._totactSqftControl.setTextSize(18);
			this._totactSqftControl.setGravity(Gravity.CENTER);
		}

		return this._totactSqftControl;

	}

	/**
	 * Starts with the first reading's total affected square feet, formatted by
	 * Utils.getDecimalFormat; resetTotalAffValues replaces it after saving.
	 */
	NumericTextBox TotAffSqftControl() {
		if ((this._totaffSqftControl == null)) {
			this._totaffSqftControl = UIUtils.addNumericTextBoxValueToList(
					this.totalCountRow(), this.CurrentActivity(), String
							.valueOf(Utils.getDecimalFormat(CurrentActivity(),
									Readings().get(0).totAffSqft())), "",
					this.ControlWidth(), 5, false, false, true);
			this._totaffSqftControl.setTextSize(18);
		}

		return this._totaffSqftControl;

	}

	/**
	 * Fed by percent(), so the selected position equals the stored total affected percent.
	 * setRecommendedClass reads this spinner.
	 */
	public Spinner TotMaterialControl() {
		if ((this._totpercentControl == null)) {
			this._totpercentControl = UIUtils
					.addSpinnerToList(this.totalCountRow(),
							this.CurrentActivity(), this.percent(), 0,
							this.ControlWidth(), 5);
			this._totpercentControl.setGravity(Gravity.CENTER);
			this._totpercentControl.setSelection(Readings().get(0)
					.getTotAffSqftPer());
		}

		return this._totpercentControl;

	}

	/**
	 * Stored as the SIG_ABSORB flag: 1 when the dialog's checkbox is checked, 0 otherwise.
	 */
	private int sigAbsorbOnly() {
		return dialog().sigAbsorbControl().isChecked() ? 1 : 0;
	}

	private String affectedLinearFeet() {
		return affLnrFeetControl().getText().toString();
	}

	/**
	 * Splits the entered value into feet and inches through FloorPlanUtils, with 12 inches to the
	 * foot, and joins them with one quote after the feet and two after the inches.
	 */
	private String affectedLinearFeetTx() {
		String feetTx = "";
		String inchTx = "";
		String calVal = "" + this.affectedLinearFeet();

		feetTx = FloorPlanUtils.getFeet(calVal);
		inchTx = FloorPlanUtils.getInches(calVal, 12);
		return feetTx + "'" + inchTx + "''";

	}

	/**
	 * Shows an alert and returns false if the affected linear feet are
	 * missing or zero, or no class is selected.
	 */
	private boolean recommendationValidate() {
		int areaLnrFtVal = 0;
		if (StringUtil.isEmpty(affectedLinearFeet())) {
			Utils.showToast(this.CurrentActivity(),
					"Please enter valid affected linear feet.");
			return false;
		}
		if (recClassMenuControl().getSelectedItemPosition() == 0) {
			Utils.showToast(this.CurrentActivity(),
					"Please select a class for the area.");
			return false;
		}
		try {

			// The value is truncated before the check, so an entry such as "0.5" becomes 0 and is
			// rejected. Text that does not parse falls into the catch and passes as valid.
			areaLnrFtVal = (int) Float.parseFloat(affectedLinearFeet());

			if (areaLnrFtVal == 0) {
				Utils.showToast(this.CurrentActivity(),
						"Please enter valid affected linear feet.");
				return false;
			}
		} catch (Exception fne) {
			// just to ignore while parsing. when txt is not provided.
		}
		return true;
	}

	/**
	 * Only checked rows are validated, and the first failing row stops the check.
	 */
	private boolean validate() {
		for (ClassDeterMinLayout layout : Layouts()) {
			if (layout.FoNameControl().isChecked()) {
				if (!layout.validate())
					return false;
			}
		}
		return true;
	}

	/**
	 * Order matters. The checked rows write their per-surface values first; then the wall total is
	 * rolled up; then dryAreaUpCommand sums those columns into the area totals. Running the sum
	 * earlier would total stale values.
	 */
	public void save() {
		if (!validate()) {
			return;
		}
		if (!this.recommendationValidate()) {
			return;
		}
		for (ClassDeterMinLayout layout : Layouts()) {
			if (!layout.FoNameControl().isChecked()) {
				continue;
			}
			layout.save();
		}

		// The flag is concatenated into the SQL, which is possible only because sigAbsorbOnly can
		// return just 0 or 1; the area id is passed as an argument.
		String sql = "UPDATE DRY_AREA SET SIG_ABSORB='"
				+ this.sigAbsorbOnly() + "' WHERE GUID_TX=?";
		DBInitializer.getDbHelper().tryExecuteWithArgs(sql, dialog().AreaId());

		// With wall objects present, the area's wall total becomes the rounded sum of every wall
		// row's affected square feet.
		if (GenericDAO.isFoWallsExists(dialog().AreaId())) {
			DBInitializer
					.getDbHelper()
					.tryExecuteWithArgs(
							"UPDATE DRY_AREA SET WALL_AFF_SQFT_DC=(SELECT ROUND(SUM(IFNULL(WALL_AFF_SQFT_DC , 0 ))) FROM FLOOROBJECTWALLS WHERE PARENTID =?) WHERE GUID_TX =?",
							dialog().AreaId(), dialog().AreaId());
		}
		
		DBInitializer.getDbHelper().tryExecuteWithArgs(dryAreaUpCommand(),  dialog().AreaId());
		// The percentage is truncated toward zero. For example, 12 affected feet out of 48 area
		// feet gives 0.25 times 100, so 25 is stored.
		int affLnrPerFt = (int) ((Float.parseFloat(this.affectedLinearFeet()) / Float
				.parseFloat(GenericDAO.getDryArea(dialog().AreaId(), "1"
						)
						.get_area_ln_feet_dc())) * 100);
		ContentValues cv = new ContentValues();
		cv.put("AREA_AFFECTED_LN_FEET", this.affectedLinearFeet());
		cv.put("AREA_AFFECTED_LN_FEET_TX", this.affectedLinearFeetTx());
		cv.put("AFF_LN_FT_PERCENT_DC", affLnrPerFt);
		cv.put("CLS_ID_NB", this.recClassMenuControl()
				.getSelectedItemPosition());
		// The category is written only when a real category is chosen, so leaving "Select" keeps
		// the stored category unchanged.
		if (this.categoryMenuControl().getSelectedItemPosition() > 0) {
			cv.put("CAT_ID_NB", this.categoryMenuControl()
					.getSelectedItemPosition());
		}
		// A failing update is printed and swallowed, and the success message and dialog close
		// still follow.
		try {
			DBInitializer.getDbHelper().updateRowsWithArgs("DRY_AREA", cv,
					"GUID_TX=?", dialog().AreaId());
		} catch (Throwable th) {
			th.printStackTrace();
		}

		// Reloads the area so the totals, linear feet and class text show the values just written,
		// and recomputes the recommended class.
		resetTotalAffValues();
		Utils.showToast(this.CurrentActivity(), "Data has been saved successfully");
		dialog().closeDialog();
	}

	/**
	 * Does nothing when the area cannot be loaded.
	 */
	private void resetTotalAffValues() {
		DryArea dArea = GenericDAO.getDryArea(dialog().AreaId(), "1");
		if (dArea != null) {
			this.TotAffSqftControl().setText(String.valueOf(dArea.totAffSqft()));
			this.TotMaterialControl().setSelection(dArea.getTotAffSqftPer());
			this.affLnrFeetControl().setText(dArea.AffLnrFeet());
			areaClassValControl().setText(dArea.ClsIdText());
			setRecommendedClass();
		}
	}

	private void closeControl() {

	}

	/**
	 * Nulls count as 0 in the sum. For example, wall 100, ceiling null and floor 150 with TOT_SQFT
	 * 500 give a total of 250 and a percent of 50. In SQLite, a zero or null TOT_SQFT makes the
	 * percent NULL.
	 */
	private String dryAreaUpCommand() {
		return "UPDATE DRY_AREA SET  "
				+ "TOT_AFF_SQFT_DC = ROUND(IFNULL(WALL_AFF_SQFT_DC, 0)+IFNULL(CEIL_AFF_SQFT_DC, 0)+IFNULL(FLOOR_AFF_SQFT_DC, 0), 2),"
				+ "TOT_AFF_SQFT_PER = ROUND((IFNULL(WALL_AFF_SQFT_DC, 0)+IFNULL(CEIL_AFF_SQFT_DC, 0)+IFNULL(FLOOR_AFF_SQFT_DC, 0))/TOT_SQFT*100, 2) "
				+ "WHERE GUID_TX = ?";
	}
	
	/**
	 * Maps a total affected percent to a class position: below 5 gives 1, 5 to 40 gives 2, and
	 * above 40 gives 3. For example, 4 maps to 1, 40 to 2 and 41 to 3; negative values map to 1.
	 */
	public int getClassType(int selected) {
		int val = 1;
		if (selected < 5) {
			val = 1;
		} else if (selected >= 5 && selected <= 40) {
			val = 2;
		} else {
			val = 3;
		}
		return val;
	}

}
