/*
 * Builds and runs a damage-classification screen for one drying area. Surface rows are read from
 * the DRY_AREA and floor-object tables into DryArea readings, and each reading becomes a
 * ClassActivityDeterMinLayoutFrag row; a summary panel, category and class spinners, an obstacle
 * count and a total row are built around them. Readings must be loaded by populateFoSpecSqft1 or
 * populateFoSpecSqft2 before any control getter runs, since those getters read Readings().get(0).
 * The recommended class comes from the summary's total affected percent. Saving writes DRY_AREA,
 * recomputes totals in SQL, updates the loss's dry chambers and asks the host AreaDamageFragment
 * to refresh.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.AreaDamageFragment;
import com.fenrotix.mitigation.R;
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
 * Views are created lazily and cached in fields, and the same cached rows are re-added whenever
 * the screen is rebuilt. Row getters assign their field before building any children, because each
 * child getter calls the row getter back to find its parent.
 */
public class ClassActivityDeterminContainerFrag {
	private Fragment _currentActivity;
	private View RootView;
	private ArrayList<DryArea> _readings;
	/**
	 * Static, so every instance shares the last metrics captured by the constructor or by
	 * resetLayout; MetricsControl returns null until one of them has run.
	 */
	private static DisplayMetrics _metricsControl;
	/**
	 * -9999 means the width has not been computed yet; ControlWidth fills it on first use, and
	 * resetLayout and resetSummarizeLayout put the marker back so the width is measured again.
	 */
	int _controlWidth = -9999;
	/**
	 * Passed to the header cells as their column count; populateFoSpecSqft1 sets it back to 4 when
	 * a new area is loaded.
	 */
	private int _totalColumns = 4;
	public TableRow _header;
	private TableRow _clsCatRow, _actionRow;
	private TableRow _lnFeetRow;
	private TableRow floorWetRowLnFtRow, floorWetRowSqFtRow;
	private TextView _affClsCaption, _affClsValue, _affLnftCaption;
	private NumericTextBox _affLnrFeetControl;
	private NumericTextBox _affSqFeetControl;
	private TextView _affSqFtCaption, tfPerCaption;
	public TableRow _totalRowControl;
	private TextView _catCaptionControl;
	private TextView _totNameControl;
	LinearLayout _totalCountRowHolder;
	private TextView _recClsCaptionControl;
	private NumericTextBox _obsInputFld;
	private TextView _obsCaption;
	public TableRow _obsRowData;
	private Spinner _catControl;
	private Spinner _clsControl;
	private Button _setValControl;
	Spinner _totpercentControl, _totAffLnrPerControl,
			_totAffSqFtPerControl;

	
	/**
	 * Created by loadSummarizeView. setCurrentClass, setClsInfoText and the class spinner listener
	 * use it, so loadSummarizeView must run before any of them.
	 */
	private TableRow trClsInfo;
	private TextView tvClsInfo;
	

	/**
	 * The root view is kept so setClsText can look up textViewClsUsage. The keyboard is hidden
	 * here; when nothing has focus, getCurrentFocus returns null and the resulting exception is
	 * caught and printed.
	 */
	public ClassActivityDeterminContainerFrag(Fragment activity, View view) {
		setCurrentActivity(activity);
		this.setMetricsControl(activity.getActivity());
		this.RootView = view;

        try{
            InputMethodManager mgr = (InputMethodManager) _currentActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(_currentActivity.getActivity().getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Built once, with four caption cells that are each half the control width. For example, a
	 * 1080 px screen gives ControlWidth 810, so each cell and the row itself are 405 px wide.
	 */
	public TableRow Header() {
		if (_header == null) {
			_header = new TableRow(CurrentActivity().getActivity());
			int cWidth = ControlWidth() / 2;
			TableRow.LayoutParams params = new TableRow.LayoutParams(cWidth,
					TableRow.LayoutParams.WRAP_CONTENT);
			_header.setLayoutParams(params);
			String[] arr = new String[] { "Surface", affDimensionCaption(),
					dimensionCaption(), "%" };
			for (int i = 0; i < arr.length; i++) {
				String cap = arr[i];
				TextView control = UIUtils.addHeaderTextItem(_header,
						CurrentActivity(), cap, cWidth, TotalColumns());
				control.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
			}
		}
		return _header;
	}

	private String affDimensionCaption() {
		return "Aff SqFt";
	}

	private String dimensionCaption() {
		return "Act SqFt";
	}

	/**
	 * Three quarters of the screen width, computed with integer division. For example, 1080 px
	 * gives 1080 - 270 = 810, and 1081 px gives 1081 - 270 = 811.
	 */
	public int ControlWidth() {
		if (_controlWidth == -9999) {
			_controlWidth = MetricsControl().widthPixels - (MetricsControl().widthPixels / 4);
		}
		return _controlWidth;
	}

	public void setTotalColumns(int TotalColumns) {
		this._totalColumns = TotalColumns;
	}

	public int TotalColumns() {
		return this._totalColumns;
	}

	protected static DisplayMetrics MetricsControl() {
		return _metricsControl;
	}

	private static void setMetricsControl(Activity activity) {
		_metricsControl = UIUtils.getDisplayMetrics(activity);
	}

	public void setCurrentActivity(Fragment activity) {
		this._currentActivity = activity;
	}

	public Fragment CurrentActivity() {
		return this._currentActivity;
	}
	/**
	 * A plain cast, so it throws ClassCastException when the host fragment is some other type;
	 * areaId() checks the type first, but this method does not.
	 */
	public AreaDamageFragment getActivity(){
    	return (AreaDamageFragment)_currentActivity;
    }

	/**
	 * A single lazy list shared by both populate methods. The layouts and most control getters use
	 * index 0 as the source of area-level values such as class, obstacles and linear feet.
	 */
	public ArrayList<DryArea> Readings() {
		if (this._readings == null) {
			this._readings = new ArrayList<DryArea>();
		}
		return this._readings;
	}

	/**
	 * Reads one aggregate DryArea (floor, wall, lower wall and ceiling, each with total, affected
	 * and percent) for the area GUID and appends it to Readings. If no row matches, nothing is
	 * appended. Lower-wall figures go through string setters, and some percents are read with
	 * getInt, which drops any fraction. Errors are printed and the cursor is closed in finally.
	 */
	public void populateFoSpecSqft2(String id, boolean newArea) {
		final String qry = "SELECT FLOOR_SQFT,FLOOR_AFF_SQFT_DC, FLOOR_AFF_SQFT_PER,WALL_SQFT,WALL_AFF_SQFT_DC, WALL_AFF_SQFT_PER,LOWER_WALL_SQFT,LOWER_WALL_AFF_SQFT_DC,LOWER_WALL_AFF_SQFT_PER, CEIL_SQFT,CEIL_AFF_SQFT_DC,CEIL_AFF_SQFT_PER, CAT_ID_NB,CLS_ID_NB,AREA_OBST_NB,AREA_AFFECTED_LN_FEET,AFF_LN_FT_PERCENT_DC,IFNULL(SIG_ABSORB,0) FROM DRY_AREA WHERE GUID_TX=?";
		String[] Parameters = new String[] { id };
		Cursor cursor = null;
		try {
			SQLiteDatabase database = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = database.rawQuery(qry, Parameters);
			if (cursor.moveToNext()) {
				DryArea dryArea = new DryArea();
				dryArea._floorSqft = cursor.getDouble(0);
				dryArea._floorAffSqFtDc = cursor.getDouble(1);
				dryArea._floorAffSqFtPerc = cursor.getDouble(2);
				dryArea._wallSqft = cursor.getDouble(3);
				dryArea._wallAffSqFtDc = cursor.getDouble(4);
				dryArea._wallAffSqFtPerc = cursor.getDouble(5);
				dryArea.setlowerWallSqft(String.valueOf(cursor.getDouble(6)));
				dryArea.setAffLowerWallSqft(String.valueOf(cursor.getDouble(7)));
				dryArea.setAffLowerWallSqftPer(cursor.getInt(8));
				
				dryArea._ceilSqft = cursor.getDouble(9);
				dryArea._ceilAffSqFtDc = cursor.getDouble(10);
				dryArea._ceilAffSqFtPerc = cursor.getInt(11);
				dryArea.set_cat_id_nb(cursor.getString(12));
				dryArea.set_cls_id_nb(cursor.getString(13));
				dryArea.set_area_obst_nb(cursor.getString(14));
				dryArea.setAffLnrFeet(cursor.getString(15));
				dryArea.setAffLnrPer(cursor.getInt(16));
				dryArea._sigAbsorb=cursor.getInt(17);
				this.Readings().add(dryArea);				
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cursor);
		}
	}
	
	/**
	 * Works out the wall area for an area GUID. SQL returns the stored WALL_SQFT or, when that is
	 * null, linear feet times (height - 2), with height defaulting to 8. If that gives 0, the two
	 * factor columns are multiplied in Java. For example, 40 linear feet and a null height give 40
	 * × 6 = 240. The result is 0 when no row matches or the query fails.
	 */
	private float getWallSqft0(String areaId){
		String qry="SELECT IFNULL(WALL_SQFT,AREA_LN_FEET_DC*(IFNULL(AREA_HEIGHT_DC,8)-2)) AS WALL_SQFT,(IFNULL(AREA_HEIGHT_DC,8)-2),AREA_LN_FEET_DC FROM DRY_AREA WHERE GUID_tX=?";
		String args[]={areaId};
		float res=0;
		Cursor cursor=null;
		try{
			cursor=DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, args);
			if (cursor.moveToNext()){
				res=cursor.getFloat(0);
				res=res==0?cursor.getFloat(1)*cursor.getFloat(2):res;
			}
		}catch(Throwable th){
			th.printStackTrace();
		}
		GenericDAO.closeCursor(cursor);
		return res;
	}
	
	/**
	 * Lower-wall area is the stored LOWER_WALL_SQFT or, when that is missing or 0, linear feet ×
	 * 2; for example, 40 ft gives 80. Exceptions are swallowed without logging, and the cursor is
	 * closed after the try block whether or not it succeeded.
	 */
	private float getLowerWall(String areaId){
		String qry="SELECT IFNULL(LOWER_WALL_SQFT,AREA_LN_FEET_DC*2)  AS LOWER_WALL_SQFT, AREA_LN_FEET_DC AS LNFT FROM DRY_AREA WHERE GUID_tX=?";
		String args[]={areaId};
		float res=0;
		Cursor cursor=null;
		try{
			cursor=DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, args);
			if (cursor.moveToNext()){
				res=cursor.getFloat(0);
				res=res==0?cursor.getFloat(1)*2:res;
			}
		}catch(Throwable th){
		}
		GenericDAO.closeCursor(cursor);
		return res;
	}

	/**
	 * Loads one DryArea per surface of the area into Readings. A new area first resets the column
	 * count and clears the old readings, and its layouts are rebuilt at the end. The query depends
	 * on whether per-wall records exist in FloorObjectWalls.
	 */
	public void populateFoSpecSqft1(String id, boolean newArea,float affFooWidth, float affFooHeight) {
		String qry=null;
		String[] p=null;
		if (newArea) {
			this.setTotalColumns(4);
			this.Readings().clear();
		}
		
	boolean foWallsExists=GenericDAO.isFoWallsExists(id);
	if(foWallsExists){
		// With wall records, the first half of the UNION gives one row per wall, named WALL1,
		// WALL2 and so on. Its SQFT is the squared distance between the rounded endpoints, with no
		// square root; for example, (0,0) to (3,4) gives 25. The second half adds the floor and
		// ceiling child objects, and the whole result is ordered by name.
		qry="SELECT ('WALL'|| (FOW.WALLINDEX+1)) AS NAME, DR.GUID_TX AS AREAID,FOW.UNIQUEID, FOW.WALLINDEX, "
				+ "ROUND(FOW.WIDTH,2) AS WIDTH, DR.AREA_HEIGHT_DC, ROUND((((ROUND(X2,2)-ROUND(X1,2))*(ROUND(X2,2)-ROUND(X1,2))) + ((ROUND(Y2,2)-ROUND(Y1,2))*(ROUND(Y2,2)-ROUND(Y1,2)))),2) AS SQFT, "
				+ "IFNULL(ROUND(FOW.WALL_AFF_SQFT_DC,2),0) AS AFFSQFT,IFNULL(FOW.WALL_AFF_SQFT_PER,0) AS PERCENT,ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,IFNULL(DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_SQ_FEET) AS TOT_AFF_SQFT_DC,"
				+ "DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC,  ROUND(IFNULL(DR.TOT_SQFT,0)), IFNULL(ROUND(IFNULL(((DR.TOT_AFF_SQFT_DC/DR.TOT_SQFT)*100),( (DR.AREA_AFFECTED_SQ_FEET / DR.TOT_SQFT) * 100))),0) AS TOT_AFF_PERCENT, IFNULL(DR.CAT_ID_NB,0) AS CATEGORY,IFNULL(DR.CLS_ID_NB,0) AS CLASS, DR.AREA_LN_FEET_TX, IFNULL(FOW.LOWER_WALL_AFF_SQFT_DC,0) AS LOWER_WALL_AFF_SQFT_DC,IFNULL(FOW.LOWER_WALL_AFF_SQFT_PER,0) AS LOWER_WALL_AFF_SQFT_PER FROM FLOOROBJECT FO INNER JOIN FloorObjectWalls FOW ON FO.UNIQUEID = FOW.PARENTID INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.UNIQUEID WHERE FO.UNIQUEID = ? AND (IFNULL(DR.ACTIVE, '1') = '1' OR "
				+ " UPPER(DR.ACTIVE) = 'TRUE') AND "
				+ " (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') UNION "
				+ " SELECT UPPER(FO.NAME) AS NAME, DR.GUID_TX AS AREAID,FO.UNIQUEID, 0 AS WALLINDEX, 0 AS WIDTH, DR.AREA_HEIGHT_DC, "
				+ " CASE WHEN FO.NAME LIKE 'FLOOR%' THEN ROUND(IFNULL(DR.FLOOR_SQFT, DR.AREA_SQ_FEET_DC), 2) "
				+ " ELSE ROUND(IFNULL(DR.CEIL_SQFT,DR.AREA_SQ_FEET_DC),2) END "
				+ " AS SQFT, CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_AFF_SQFT_DC, 0) = 0 THEN ROUND(IFNULL(DR.AREA_AFFECTED_SQ_FEET, 0)) "
				+ " ELSE IFNULL(ROUND(DR.FLOOR_AFF_SQFT_DC,2),0) END) "
				+ " ELSE IFNULL(ROUND(DR.CEIL_AFF_SQFT_DC,2),0) END AS AFFSQFT,CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(IFNULL(DR.FLOOR_AFF_SQFT_PER, 0) ,0)=0 THEN IFNULL(DR.AFF_SQ_FT_PERCENT_DC,0) ELSE DR.FLOOR_AFF_SQFT_PER END) ELSE IFNULL(DR.CEIL_AFF_SQFT_PER,0)  END AS PERCENT,ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,IFNULL(DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_SQ_FEET) AS TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC, ROUND(IFNULL(DR.TOT_SQFT,0)), IFNULL(ROUND(IFNULL(((DR.TOT_AFF_SQFT_DC/DR.TOT_SQFT)*100),( (DR.AREA_AFFECTED_SQ_FEET / DR.TOT_SQFT) * 100))),0) AS TOT_AFF_PERCENT, IFNULL(DR.CAT_ID_NB,0) AS CATEGORY,IFNULL(DR.CLS_ID_NB,0) AS CLASS, DR.AREA_LN_FEET_TX, 0 AS LOWER_WALL_AFF_SQFT_DC,0 AS LOWER_WALL_AFF_SQFT_PER "
				+ " FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID WHERE FO.PARENTID = "
				+ " ? AND (FO.NAME LIKE 'FLOOR%' OR FO.NAME LIKE 'CEILING%')"
				+ " AND (IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE') AND "
				+ " (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE')"
				+ " ORDER BY NAME";
		// One GUID for each half of the UNION.
		p=new String[]{id,id};
	}
	else{
		// Without wall records, one row is returned per MOISTUREAREA child object. SQFT prefers
		// the stored per-surface value, falling back to the area square feet, or to linear feet ×
		// height for walls. When TOT_SQFT is empty, a subquery sums the surfaces, giving each wall
		// an equal share of linear feet × height by dividing by the wall count. A WALLCOUNT column
		// comes last.
		qry= "SELECT UPPER(FO.NAME) AS NAME, DR.GUID_TX AS AREAID,FO.UNIQUEID, 0 AS WALLINDEX, 0 AS WIDTH, DR.AREA_HEIGHT_DC, "
									+" CASE "
									+"WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_SQFT , 0) = 0  THEN ROUND(DR.AREA_SQ_FEET_DC,2) ELSE ROUND(DR.FLOOR_SQFT,2) END) "
									+" ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN (CASE WHEN IFNULL(DR.WALL_SQFT,0) = 0 THEN (ROUND((DR.AREA_LN_FEET_DC * DR.AREA_HEIGHT_DC),2)) ELSE ROUND(DR.WALL_SQFT, 2)END ) "
									+" ELSE (CASE WHEN IFNULL(DR.CEIL_SQFT , 0) = 0  THEN ROUND(DR.AREA_SQ_FEET_DC,2) ELSE ROUND(DR.CEIL_SQFT,2) END) END "
									+" END AS SQFT, "
									+" CASE "
									+"WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_AFF_SQFT_DC,0)=0 THEN ROUND(IFNULL(DR.AREA_AFFECTED_SQ_FEET, 0)) ELSE ROUND(IFNULL(DR.FLOOR_AFF_SQFT_DC,0),2) END) "
									+" ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN ROUND(IFNULL(DR.WALL_AFF_SQFT_DC,0), 2) ELSE ROUND(IFNULL(DR.CEIL_AFF_SQFT_DC,0), 2) END "
									+" END AS AFFSQFT,"
									+" CASE "
									+" WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(IFNULL(DR.FLOOR_AFF_SQFT_PER, 0) ,0)=0 THEN IFNULL(DR.AFF_SQ_FT_PERCENT_DC,0) ELSE DR.FLOOR_AFF_SQFT_PER END) "
									+" ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN IFNULL(DR.WALL_AFF_SQFT_PER,0) ELSE IFNULL(DR.CEIL_AFF_SQFT_PER,0)  END "
									+" END AS PERCENT,ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,IFNULL(DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_SQ_FEET) AS TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC, "
									+" CASE WHEN IFNULL(DR.TOT_SQFT, 0) = 0 THEN  "
									+"(SELECT SUM((CASE"
									+" WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_SQFT, 0) = 0 THEN ROUND(DR.AREA_SQ_FEET_DC, 2) ELSE ROUND(DR.FLOOR_SQFT, 2) END)"
									+" ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN (CASE WHEN IFNULL(DR.WALL_SQFT,0) = 0 THEN (ROUND((DR.AREA_LN_FEET_DC * DR.AREA_HEIGHT_DC)/(SELECT COUNT(*) FROM FLOOROBJECT WHERE PARENTID = ? AND NAME LIKE 'WALL%'),2)) ELSE ROUND(DR.WALL_SQFT, 2)END )  "
									+" ELSE (CASE WHEN IFNULL(DR.CEIL_SQFT, 0) = 0 THEN ROUND(DR.AREA_SQ_FEET_DC, 2) ELSE ROUND(DR.CEIL_SQFT, 2) END) END "
									+" END)) "
									+" FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID AND UPPER(FO.TYPE) = 'MOISTUREAREA' "
									+" WHERE FO.parentid = ? AND (IFNULL(DR.ACTIVE, '1') = '1' OR UPPER(DR.ACTIVE) = 'TRUE') AND (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') "
									+")"
									+" ELSE ROUND(DR.TOT_SQFT, 2) END AS TOT_SQFT, ROUND(IFNULL(((DR.TOT_AFF_SQFT_DC/DR.TOT_SQFT)*100),( (DR.AREA_AFFECTED_SQ_FEET / DR.TOT_SQFT) * 100))) AS TOT_AFF_PERCENT, "
									+" IFNULL(DR.CAT_ID_NB,0) AS CATEGORY,IFNULL(DR.CLS_ID_NB,0) AS CLASS, DR.AREA_LN_FEET_TX, IFNULL(DR.LOWER_WALL_AFF_SQFT_DC,0) AS LOWER_WALL_AFF_SQFT_DC,IFNULL(DR.LOWER_WALL_AFF_SQFT_PER,0) AS LOWER_WALL_AFF_SQFT_PER, (SELECT COUNT(UNIQUEID) FROM FLOOROBJECT WHERE PARENTID =? AND UPPER(NAME) LIKE 'W%' AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE) = 'TRUE')) AS WALLCOUNT "
									+" FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID AND UPPER(FO.TYPE) = 'MOISTUREAREA' "
									+" WHERE FO.parentid = ? AND (IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE') AND "
									+" (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') "
									+" ORDER BY NAME";
		
	
		// Four placeholders, in query order: the wall count inside the sum, the sum subquery, the
		// WALLCOUNT subquery and the outer WHERE; all of them take the same GUID.
		p=new String[]{id, id, id, id};
	}
		
		Cursor cursor=null;
		try {
			int count = 0;
			SQLiteDatabase database = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = database.rawQuery(qry, p);
			// The first cursor only checks that rows exist. It is closed and the query is run
			// again, so reading starts from a fresh cursor.
			if(cursor.getCount()>0){
				GenericDAO.closeCursor(cursor);
				cursor = database.rawQuery(qry, p);
				// without wall objects only the first three surfaces are read
				while(cursor.moveToNext() && (foWallsExists || count!=3)){
					DryArea dryArea = new DryArea();
					dryArea.setFoWallsExists(foWallsExists);
					dryArea.setFoName(cursor.getString(0));
					dryArea.setId(cursor.getString(1));
					dryArea.setFoUniqueId(cursor.getString(2));
					dryArea.setHeightDc(cursor.getString(5));
					// Without wall records, wall rows ignore the SQL SQFT and take their area from
					// getWallSqft0 and getLowerWall, looked up by the area GUID in column 1.
					if(!foWallsExists){
						if(!dryArea.foName().toUpperCase().contains("WALL")){
							dryArea.setFoSpecSqft(cursor.getString(6));
						}
						else{
							float wallSqft=getWallSqft0(cursor.getString(1));
							float lowerWall=getLowerWall(cursor.getString(1));
							dryArea.setFoSpecSqft(String.valueOf((wallSqft)));
							dryArea.setlowerWallSqft(String.valueOf(lowerWall));
						}
					}
					else{
						if(!dryArea.foName().toUpperCase().contains("WALL")){
							dryArea.setFoSpecSqft(cursor.getString(6));
						}
						else{
							// With wall records, the wall's SQFT column (a squared length) is kept
							// as the calculated value. The lower wall becomes round(sqrt(SQFT) -
							// 0.33) × 2; for example, 25 gives sqrt 5, then 4.67, which rounds to
							// 5, so the result is "10.0".
							dryArea.setCalculateFoSqft(cursor.getString(6));								
							if(StringUtil.isValidFloatVal(cursor.getString(6))){
								dryArea.setlowerWallSqft(String.valueOf(Math.round(Math.sqrt(Float.parseFloat(cursor.getString(6)))-0.33)*2.0));
							}
						}
							
					}
					dryArea.setAffFoSpecSqft(cursor.getString(7));
					dryArea.setAffFoSqftPer(cursor.getInt(8));
					dryArea.setAreaLinearFeet(cursor.getString(9));
					dryArea.setAreaObst(cursor.getString(10));
					// TOT_AFF_SQFT_DC can be null, and Double.parseDouble(null) throws
					// NullPointerException. It is caught, so the reading keeps its default total.
					try{
					dryArea.setTotAffSqft(Double.parseDouble(cursor.getString(11)));
					}catch(Exception e){
					e.printStackTrace();	
					}
					dryArea.setAffLnrFeet(cursor.getString(12));
					dryArea.setAffLnrPer(cursor.getInt(13));
					// Columns 14 and 15 are the rounded total square feet and total affected
					// percent. A null is read as 0 by getDouble.
					dryArea.setTotSqft(cursor.getDouble(14));
					dryArea.setTotAffSqftPer(cursor.getDouble(15));
					dryArea.setCatId(cursor.getString(16));
					dryArea.setClsId(cursor.getString(17));
					dryArea.set_area_ln_feet_tx(StringUtil.toString(cursor.getString(18)));
					dryArea.setAffLowerWallSqft(cursor.getString(19));
					dryArea.setAffLowerWallSqftPer(cursor.getInt(20));					

					this.Readings().add(dryArea);
					count = count + 1;
				}
			}			
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		// Layouts are rebuilt only for a new area. Otherwise the readings are appended to the
		// existing list and the current layouts stay as they are.
		if(newArea){
			this.populateLayouts(affFooWidth,affFooHeight);
		}		
		
	}

	/**
	 * Holds the summary layout created by loadSummarizeView, which clears the list first, so there
	 * is at most one entry. Several save paths read index 0 directly.
	 */
	public ArrayList<SummariseActivityLayoutFrag> sumLayouts() {
		if (this._sumlayouts == null) {
			this._sumlayouts = new ArrayList<SummariseActivityLayoutFrag>();
		}
		return this._sumlayouts;
	}

	public ArrayList<ClassActivityDeterMinLayoutFrag> Layouts() {
		if (this._layouts == null) {
			this._layouts = new ArrayList<ClassActivityDeterMinLayoutFrag>();
		}
		return this._layouts;
	}

	private ArrayList<ClassActivityDeterMinLayoutFrag> _layouts;
	private ArrayList<SummariseActivityLayoutFrag> _sumlayouts;

	/**
	 * 101 entries, "0" to "100", so a spinner position equals the percent it shows.
	 */
	String[] percent() {
		String[] percetArr = new String[101];
		percetArr[0] = "0";
		for (int i = 1; i <= 100; i++) {
			percetArr[i] = String.valueOf(i);
		}
		return percetArr;
	}

	/**
	 * The same 0 to 100 range with a "%" suffix, so positions still equal percents, for example
	 * position 25 shows "25%".
	 */
	String[] percentVal() {
		String[] percetArr = new String[101];
		percetArr[0] = "0%";
		for (int i = 1; i <= 100; i++) {
			percetArr[i] = String.valueOf(i + "%");
		}
		return percetArr;
	}
	
	/**
	 * Every reading gets one row layout, and a wall gets a second one as well. evenRow flips once
	 * per reading, not per layout, so both rows of a wall share the same shading. For example,
	 * CEILING, FLOOR, WALL1 get true, false, true, true.
	 */
	public void populateLayouts(float affFooWidth, float affFooHeight) {
		this.Layouts().clear();
		boolean evenRow = true;
		ClassActivityDeterMinLayoutFrag prevLayout = null;
		ArrayList<DryArea> dryAreaList = this.Readings();
		for (DryArea readings : dryAreaList) {
			if(readings.foName().toUpperCase().contains("WALL")){
				// a wall gets a regular row followed by an extra row
				prevLayout = addLayout(readings, prevLayout, evenRow,affFooWidth,affFooHeight);
				prevLayout = addLayout(readings, prevLayout, evenRow, true,affFooWidth,affFooHeight);                
			} else {
				prevLayout = addLayout(readings, prevLayout, evenRow,affFooWidth,affFooHeight);
			}
			evenRow = !evenRow;
		}
	}
	
	/**
	 * Same as the other overload but passes addNewRow, which marks the extra row created for
	 * walls; each layout gets its own fresh percent() array.
	 */
	ClassActivityDeterMinLayoutFrag addLayout(DryArea dryAreaInfo,ClassActivityDeterMinLayoutFrag previousLayout, boolean evenRow, boolean addNewRow,float affFooWidth, float affFooHeight) {
		ClassActivityDeterMinLayoutFrag layout = new ClassActivityDeterMinLayoutFrag(_currentActivity, dryAreaInfo, percent(), ControlWidth(), this, evenRow, addNewRow,affFooWidth, affFooHeight);
		Layouts().add(layout);
		return layout;
	}

	ClassActivityDeterMinLayoutFrag addLayout(DryArea dryAreaInfo,ClassActivityDeterMinLayoutFrag previousLayout, boolean evenRow,float affFooWidth, float affFooHeight) {
		ClassActivityDeterMinLayoutFrag layout = new ClassActivityDeterMinLayoutFrag(CurrentActivity(), dryAreaInfo, percent(), ControlWidth(), this, evenRow,affFooWidth,affFooHeight);
		Layouts().add(layout);
		return layout;
	}

	/**
	 * Rebuilds the summary panel and the class area from scratch. The aggregate DryArea comes from
	 * getDryAreasInfo2, and its get(0) throws when the area row is missing; the catch then leaves
	 * the cleared containers empty. Floor and ceiling values are copied from the row layouts into
	 * the summary, which is the opposite direction from the copy in loadLayouts.
	 */
	public void loadSummarizeView(LinearLayout Parent, LinearLayout layoutCont) {
		try {
			sumLayouts().clear();
			Parent.removeAllViews();
			layoutCont.removeAllViews();
			this.Readings().get(0); // throws when no readings have been loaded
			DryArea dryAreaInfo = getDryAreasInfo2(areaId()).get(0); 
			
			LinearLayout afterCont = new LinearLayout(CurrentActivity().getActivity());
			afterCont.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams mpar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			mpar.weight=1;
			mpar.gravity=Gravity.LEFT;
			afterCont.setLayoutParams(mpar);
			
			
			SummariseActivityLayoutFrag layout = new SummariseActivityLayoutFrag(CurrentActivity(), Layouts(), ControlWidth(),this, dryAreaInfo);
			Parent.addView(layout.addHeaderCaption());
			
			afterCont.addView(layout.addSummariseInfo());
			afterCont.addView(layout.addSwitchControl());
			
			
			// Rows are matched by exact name, ignoring case, so only the surfaces named FLOOR and
			// CEILING are copied; walls are not.
			if(Layouts().size() >0){
				for(ClassActivityDeterMinLayoutFrag l: Layouts()){
					if("FLOOR".equalsIgnoreCase(l.ReadingRow().foName())){
						layout.affFlrPerControl().setSelection(l.MaterialControl().getSelectedItemPosition());
						String aff=l.AffSqftControl().getText().toString();
						layout.affFlrAreaSqftControl().setText(aff);
					}else if("CEILING".equalsIgnoreCase(l.ReadingRow().foName())){
						layout.affCeilingPerControl().setSelection(l.MaterialControl().getSelectedItemPosition());
						String aff=l.AffSqftControl().getText().toString();
						layout.affCeilingAreaSqftControl().setText(aff);
					}
				}
			}
			
			afterCont.setGravity(Gravity.LEFT);
			Parent.addView(afterCont);
			Parent.setBackgroundColor(CurrentActivity().getResources().getColor(R.color.aliceblue));			
			
			layoutCont.setPadding(0, UIUtils.getConvertDpToPx(
					CurrentActivity().getActivity(), 10), 0, 15);			
			layoutCont.addView(LinearFeetRow());
			layoutCont.addView(classCatRow());
			
			layoutCont.setBackgroundResource(R.drawable.table_row_bg);
			
			// Created anew on each call and hidden until a class other than "Select" is chosen.
			// The info text is twice the control width and spans three columns.
			trClsInfo=new TableRow(CurrentActivity().getActivity());			
			tvClsInfo=UIUtils.addGridViewTextItem2(trClsInfo, CurrentActivity(), "",ControlWidth() * 2, 3,false);
			layoutCont.addView(trClsInfo);
			trClsInfo.setVisibility(View.GONE);

			sumLayouts().add(layout);

		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	/**
	 * Loads the area-level totals. SQL fills gaps: floor falls back to area square feet, wall to
	 * linear feet × (height - 2), lower wall to linear feet × 2, and ceiling to area square feet.
	 * Any wall or lower-wall value still at 0 is recomputed with the helper queries. Returns an
	 * empty list when no row matches or the query fails.
	 */
	public ArrayList<DryArea> getDryAreasInfo2(String areaid) {
		String qry="SELECT IFNULL(FLOOR_SQFT,AREA_SQ_FEET_DC),IFNULL(FLOOR_AFF_SQFT_DC,area_affected_sq_feet), IFNULL(FLOOR_AFF_SQFT_PER,AFF_SQ_FT_PERCENT_DC),IFNULL(WALL_SQFT,AREA_LN_FEET_DC*(IFNULL(AREA_HEIGHT_DC,8)-2)) AS WALL_SQFT,WALL_AFF_SQFT_DC, WALL_AFF_SQFT_PER,IFNULL(LOWER_WALL_SQFT,AREA_LN_FEET_DC*2)  AS LOWER_WALL_SQFT,LOWER_WALL_AFF_SQFT_DC,LOWER_WALL_AFF_SQFT_PER, IFNULL(CEIL_SQFT,AREA_SQ_FEET_DC),IFNULL(CEIL_AFF_SQFT_DC,0),IFNULL(CEIL_AFF_SQFT_PER,0), CAT_ID_NB,CLS_ID_NB,AREA_OBST_NB,GUID_tX,AREA_LN_FEET_DC,AREA_LN_FEET_TX,AREA_AFFECTED_LN_FEET,AFF_LN_FT_PERCENT_DC  FROM DRY_AREA WHERE GUID_TX=?";
		String[] Parameters = new String[] { areaid };
		Cursor cursor = null;
		ArrayList<DryArea> dryAreaList = new ArrayList<DryArea>();
		try {
			SQLiteDatabase database = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = database.rawQuery(qry, Parameters);
			if (cursor.moveToNext()) {
				DryArea dryArea = new DryArea();
				dryArea._floorSqft = cursor.getDouble(0);
				dryArea._floorAffSqFtDc = cursor.getDouble(1);
				dryArea._floorAffSqFtPerc = cursor.getDouble(2);
				dryArea._wallSqft = cursor.getDouble(3);
				if(dryArea._wallSqft==0){
					dryArea._wallSqft=getWallSqft0(cursor.getString(15));
				}				
				dryArea._wallAffSqFtDc = cursor.getDouble(4);
				dryArea._wallAffSqFtPerc = cursor.getDouble(5);
				if(cursor.getDouble(6)!=0){
					dryArea.setlowerWallSqft(String.valueOf(cursor.getDouble(6)));
				}else{
					dryArea.setlowerWallSqft(String.valueOf(getLowerWall(cursor.getString(15))));
				}
				dryArea.setAffLowerWallSqft(String.valueOf(cursor.getDouble(7)));
				dryArea.setAffLowerWallSqftPer(cursor.getInt(8));
				dryArea._ceilSqft = cursor.getDouble(9);
				dryArea._ceilAffSqFtDc = cursor.getDouble(10);
				dryArea._ceilAffSqFtPerc = cursor.getInt(11);
				dryArea.set_cat_id_nb(cursor.getString(12));
				dryArea.set_cls_id_nb(cursor.getString(13));
				dryArea.set_area_obst_nb(cursor.getString(14));
				// Sums the four affected areas; the lower-wall value is parsed back from the
				// string stored through its setter, which holds "0.0" when the column was null.
				dryArea._totalAffSqft = dryArea._floorAffSqFtDc	+ dryArea._wallAffSqFtDc+Double.parseDouble(dryArea._affLowerWallSqft) + dryArea._ceilAffSqFtDc;
				dryArea._totalSqFt = dryArea._floorSqft+ dryArea._ceilSqft + dryArea._wallSqft+(Double.parseDouble(dryArea._lowerWallSqft));
				// For example, surface areas 100 + 240 + 80 + 100 = 520 and affected areas 50 + 30
				// + 20 + 0 = 100 give 19.23%. When the affected total is larger than the surface
				// total, the surface total is raised to match and the percent is set to 100.
				dryArea._totalAffSqftPerc = (dryArea._totalAffSqft / dryArea._totalSqFt) * 100;
				if (dryArea._totalAffSqftPerc > 100) {
					dryArea._totalSqFt = dryArea._totalAffSqft;
					dryArea._totalAffSqftPerc = 100;
				}
				dryArea.set_guid_tx(cursor.getString(15));
				dryArea.set_area_ln_feet_dc(cursor.getString(16));
				dryArea.set_area_ln_feet_tx(cursor.getString(17));
				dryArea.setAffLnrFeet(cursor.getString(18));
				dryArea.setAffLnrPer(cursor.getInt(19));

				dryAreaList.add(dryArea);
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return dryAreaList;
	}

	LinearLayout _parentLayout;

	/**
	 * Rebuilds the row list and footer. A wall row that is not the below-2-ft row gets its header
	 * row above it. Floor and ceiling rows take their percent and affected area from the summary
	 * controls. The footer holds the total and obstacle rows side by side, then the class and
	 * category row, whose selections are then reloaded from the database.
	 */
	public void loadLayouts(LinearLayout parentLayout, LinearLayout footerLayout,boolean repopulate,LinearLayout parent) {
		_parentLayout = parentLayout;
		parentLayout.removeAllViews();
		footerLayout.removeAllViews();
		// Only refreshes the caption of an existing total row; calling TotalControl without this
		// check would create the row too early.
		if (_totalRowControl != null) {
			this.TotalControl();
		}
		// The cached total and obstacle rows are re-added below. Android throws
		// IllegalStateException when a view that still has a parent is added again, so the holder
		// must be emptied first.
		totalCountRowHolder().removeAllViews();
		for (ClassActivityDeterMinLayoutFrag frag : Layouts()) {
			if(frag.ReadingRow().foName().toUpperCase().contains("WALL") && !frag.isBelow2ft()){
				parentLayout.addView(frag.headerRow());
			}
			parentLayout.addView(frag.Row());
			for(SummariseActivityLayoutFrag layout: sumLayouts()){
				if("FLOOR".equalsIgnoreCase(frag.ReadingRow().foName())){
					frag.MaterialControl().setSelection(layout.affFlrPerControl().getSelectedItemPosition());
					frag.AffSqftControl().setText(layout.affFlrAreaSqftControl().getText());
				}else if("CEILING".equalsIgnoreCase(frag.ReadingRow().foName())){
					frag.MaterialControl().setSelection(layout.affCeilingPerControl().getSelectedItemPosition());
					frag.AffSqftControl().setText(layout.affCeilingAreaSqftControl().getText());
				}
			}
		}

		UIUtils.addViewToTableRow(footerLayout, CurrentActivity());
		
		
		footerLayout.addView(totalCountRowHolder());
		
		totalCountRowHolder().addView(totalCountRow());
		totalCountRowHolder().addView(obstacleRow());
		footerLayout.addView(classCatRow());
		setCurrentClass();
		setCurrentCategory();
	}

	/**
	 * Created once; its layout parameters are reset to full width and wrapped height on every
	 * call.
	 */
	LinearLayout totalCountRowHolder() {
		if (_totalCountRowHolder == null) {
			_totalCountRowHolder = new LinearLayout(CurrentActivity().getActivity());
			_totalCountRowHolder.setOrientation(LinearLayout.HORIZONTAL);
		}
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		_totalCountRowHolder.setLayoutParams(params);
		return _totalCountRowHolder;
	}
	
	/**
	 * Selects the stored category id as the spinner position; position 0 is "Select", so category
	 * 3 selects position 3. A missing area or a non-numeric id throws inside the try, and the
	 * selection is left unchanged.
	 */
	public void setCurrentCategory() {
		DryArea dryArea = GenericDAO.getDryArea(getActivity().AreaId(),"1");
		try {
			int currentCat=Integer.parseInt(dryArea.get_cat_id_nb());
			categoryMenuControl().setSelection(currentCat);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects the stored class and shows its description at index class - 1; for example, class 2
	 * shows description index 1, the 5% to 40% text. Class 0 hides the info row. This needs
	 * trClsInfo, which loadSummarizeView creates.
	 */
	public void setCurrentClass() {
		DryArea dryArea = GenericDAO.getDryArea(getActivity().AreaId(),"1");
		try {
			int currentCls=Integer.parseInt(dryArea.get_cls_id_nb());

			recClassMenuControl().setSelection(currentCls);
			
			if(currentCls!=0){
				currentCls=currentCls-1;
				setClsInfoText(currentCls);
				trClsInfo.setVisibility(View.VISIBLE);
			}else{
				trClsInfo.setVisibility(View.GONE);	
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs the summary layout at sumLayouts index 0. For example, a total of 12% gives class type
	 * 2, which is "Class 2 (5% - 40% water intrusion)" in the built-in list.
	 */
	public void setRecommendedClsText(){
		SummariseActivityLayoutFrag frag = sumLayouts().get(0);
		showHideRecommendationPanel(View.VISIBLE);
		areaClassValControl().setText(getClassTypeName()[getClassType(frag.calculateTotalPercent())]);		
	}
	
	/**
	 * When the summary's floor-wet box is checked, the recommendation is hidden. Otherwise it is
	 * shown, and the class spinner moves to it only while no spinner has been touched, so a user's
	 * choice is never overwritten.
	 */
	public void setRecommendedClass(boolean isTouched) {
		SummariseActivityLayoutFrag frag = sumLayouts().get(0);
		boolean isFlrWet=frag.cbFlrWet.isChecked();
		if (!isFlrWet) {
			setRecommendedClsText();
			if (!isTouched) {
				recClassMenuControl().setSelection(getClassType(frag.calculateTotalPercent()));
			}
		} else {
			showHideRecommendationPanel(View.GONE);
		}
	}
	
	public void showHideRecommendationPanel(int visibility){
		areaClassValControl().setVisibility(visibility);
		areaClassCaptionControl().setVisibility(visibility);
	}

	/**
	 * The field is assigned before setControl runs, because setControl calls actionRow() to find
	 * its parent; without that order the two would call each other forever.
	 */
	private TableRow actionRow() {
		if (this._actionRow == null) {
			this._actionRow = new TableRow(CurrentActivity().getActivity());
			this._actionRow.setGravity(Gravity.RIGHT);
			setControl();
			closeControl();
		}
		this._actionRow.setBackgroundResource(R.drawable.transparentback);
		return this._actionRow;
	}
	
	/**
	 * Created once, but its parameters, listener and visibility are reapplied on every call, and
	 * the visibility always ends as GONE. A click runs save().
	 */
	private Button setControl(){
		if(_setValControl==null){
			_setValControl=UIUtils.addButtonsOnTableRow(actionRow(), CurrentActivity(), "Set recommended class", "",200, 1);
		}
		TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.RIGHT;
		params.setMargins(0, 0, 10, 0);
		_setValControl.setLayoutParams(params);
		_setValControl.setOnClickListener(Button_OnClick);
		_setValControl.setVisibility(View.GONE);
		return _setValControl;
	}

	/**
	 * Creates the category caption, the category spinner and the class caption, in that order. The
	 * class spinner is appended later, on the first call to recClassMenuControl, so it becomes the
	 * fourth child.
	 */
	public TableRow classCatRow() {
		if (this._clsCatRow == null) {
			this._clsCatRow = new TableRow(CurrentActivity().getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 70));
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.setMargins(0, 0, 0, 10);
			this._clsCatRow.setLayoutParams(lp);
			this._clsCatRow.setGravity(Gravity.CENTER_VERTICAL);
			this.categoryCaptionControl();
			this.categoryMenuControl();
			this.recClassCaptionControl();
		}
		this._clsCatRow.setBackgroundResource(R.drawable.transparentback);
		return this._clsCatRow;
	}

	/**
	 * The initial selection parses the first reading's class id as a position, so the readings
	 * must already be loaded and the id must be numeric. A missing id becomes "0" through IFNULL
	 * in populateFoSpecSqft1.
	 */
	public Spinner recClassMenuControl() {
		if (_clsControl == null) {
			String[] clsListArr=setAdapterValue("CLASS");
			_clsControl = UIUtils.addSpinnerToList(classCatRow(),CurrentActivity(), clsListArr, ControlWidth(), 4);
			_clsControl.setSelection(Integer.parseInt(Readings().get(0).ClsId()));
			_clsControl.setOnItemSelectedListener(ClassSpinner_OnSelected);
			_clsControl.setOnTouchListener(Spinner_OnTouch);
		}
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(0, 0, 10, 0);
		this._clsControl.setLayoutParams(params);
		return this._clsControl;

	}

	public TextView recClassCaptionControl() {
		if (_recClsCaptionControl == null) {
			_recClsCaptionControl = UIUtils.addGridViewTextItem(classCatRow(),CurrentActivity(), "Class of water intrusion", ControlWidth(), 4, true);
			_recClsCaptionControl.setTextSize(13);
		}
		return _recClsCaptionControl;
	}

	public Spinner categoryMenuControl() {
		if (_catControl == null) {
			_catControl = UIUtils.addSpinnerToList(classCatRow(),CurrentActivity(), setAdapterValue("CAT"), ControlWidth(), 4);
			_catControl.setOnItemSelectedListener(Spinner_OnSelected);
			_catControl.setOnTouchListener(Spinner_OnTouch);
		}
		return _catControl;
	}

	public TextView categoryCaptionControl() {
		if (_catCaptionControl == null) {
			_catCaptionControl = UIUtils.addGridViewTextItem(classCatRow(),CurrentActivity(), "Category of water intrusion", ControlWidth(), 4, true);
			_catCaptionControl.setTextSize(13);
		}
		return _catCaptionControl;
	}

	/**
	 * Building the spinner arrays also fills the alDc or alDcat cache, which getClassTypeName and
	 * setClsInfoText depend on.
	 */
	private String[] setAdapterValue(String value) {
		return fillArrays(value);
	}

	/**
	 * Either list puts "Select" at index 0, so for database rows the index equals the row's
	 * position in the list plus one. With no database rows, four built-in entries fill the
	 * five-slot array. Any value other than "CAT" loads classes.
	 */
	private String[] fillArrays(String s) {
		String[] catArr = new String[5];

		if ("CAT".equalsIgnoreCase(s)) {
			alDcat = GenericDAO.getDryCategories();
			if (alDcat != null && alDcat.size() > 0) {
				catArr = new String[alDcat.size() + 1];
				catArr[0] = "Select";
				for (int i = 1; i <= alDcat.size(); i++) {
					catArr[i] = alDcat.get(i - 1).getCatSubName();
				}
			} else {
				catArr[0] = "Select";
				catArr[1] = "Category 1 clear water";
				catArr[2] = "Category 2 grey water";
				catArr[3] = "Category 3 black water";
				catArr[4] = "Category 4 special hazard";
			}
		} else {
			alDc = GenericDAO.getDryClasses();
			if (alDc != null && alDc.size() > 0) {
				catArr = new String[alDc.size() + 1];
				catArr[0] = "Select";
				for (int i = 1; i <= alDc.size(); i++) {
					catArr[i] = alDc.get(i - 1).getClsSubName();
				}
			} else {
				catArr[0] = "Select";
			    catArr[1] = "Class 1 (<5% water intrusion)";
				catArr[2] = "Class 2 (5% - 40% water intrusion)";
				catArr[3] = "Class 3  (>40% water intrusion)";
				catArr[4] = "Class 4 (deeply held or bound water)";				
			}
		}
		return catArr;
	}

	/**
	 * Created once together with its caption, text box and percent spinner, which each add
	 * themselves to this row.
	 */
	private TableRow floorWetLnFtRowRow() {
		if (floorWetRowLnFtRow == null) {
			floorWetRowLnFtRow = new TableRow(CurrentActivity().getActivity());
			this.affLnrFeetCaptionControl();
			this.affLnrFeetControl();
			this.TotAffLnrPerControl();
		}
		return floorWetRowLnFtRow;
	}

	private TableRow floorWetSqFtRow() {
		if (floorWetRowSqFtRow == null) {
			floorWetRowSqFtRow = new TableRow(CurrentActivity().getActivity());
			this.affSqFtCaptionControl();
			this.affSqFeetControl();
			this.TotAffSqFtPerControl();
		}
		return floorWetRowSqFtRow;
	}

	private TextView tfPercentCaptionControl() {
		if (tfPerCaption == null) {
			tfPerCaption = UIUtils.addGridViewTextItem(floorWetSqFtRow(),CurrentActivity(), "%", ControlWidth(), 4, true);
		}
		return tfPerCaption;
	}

	/**
	 * Adds the recommended-class caption, then writes the "currently uses class" note for the
	 * first reading's id. When no reading exists, get(0) throws and the exception is printed.
	 */
	public TableRow LinearFeetRow() {
		if (this._lnFeetRow == null) {
			this._lnFeetRow = new TableRow(CurrentActivity().getActivity());

			this.areaClassCaptionControl();
			try {
				String val=Readings().get(0).Id();
				this.setClsText(val);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		this._lnFeetRow.setBackgroundResource(R.drawable.transparentback);
		return this._lnFeetRow;
	}
	
	/**
	 * Changes the text only when the stored class is neither empty nor "0"; otherwise any earlier
	 * text stays in place. It does nothing if the root view has no textViewClsUsage.
	 */
	public void setClsText(String areaId){
		
		TextView tv=(TextView)RootView.findViewById(R.id.textViewClsUsage);
		if(tv!=null){
			DryArea dr=GenericDAO.getDryArea(areaId, "1");

			if(dr!=null){
				if(!StringUtil.isEmpty(dr.get_cls_id_nb()) && !"0".equalsIgnoreCase(dr.get_cls_id_nb())){
					String value="("+dr.get_area_nm()+" currenty uses class "+dr.get_cls_id_nb()+")";
					tv.setText(value);
				}
			}
		}
	}
	
	/**
	 * Added to LinearFeetRow after the caption on the first call, starting with the first
	 * reading's class text. The centered blue-on-yellow style is reapplied on every call.
	 */
	public TextView areaClassValControl() {
		if (_affClsValue == null) {
			_affClsValue = UIUtils.addGridViewTextItem(LinearFeetRow(),CurrentActivity(), Readings().get(0).ClsIdText(), ControlWidth(), 3, false);
		}
		_affClsValue.setGravity(Gravity.CENTER);
		_affClsValue.setTextColor(Color.BLUE);
		_affClsValue.setBackgroundColor(Color.YELLOW);
		return _affClsValue;
	}

	public TextView areaClassCaptionControl() {
		if (this._affClsCaption == null) {
			this._affClsCaption = UIUtils.addGridViewTextItem(LinearFeetRow(),CurrentActivity(), "Recommended class",ControlWidth() * 2, 3, true);
			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 45));
			this._affClsCaption.setLayoutParams(params);
			this._affClsCaption.setPadding(20, 0, 10, 0);
			this._affClsCaption.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			this._affClsCaption.setTextSize(13);
		}

		return this._affClsCaption;
	}

	/**
	 * Its 101 positions map straight to percents, and the initial position is the first reading's
	 * affected linear-feet percent. It is visible only while the significant-absorption switch is
	 * off, and its listeners are reattached on every call.
	 */
	public Spinner TotAffLnrPerControl() {
		if (this._totAffLnrPerControl == null) {
			this._totAffLnrPerControl = UIUtils.addSpinnerToList(floorWetLnFtRowRow(),CurrentActivity(),percentVal() , 0, ControlWidth(), 5);
			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			this._totAffLnrPerControl.setLayoutParams(params);
			this._totAffLnrPerControl.setGravity(Gravity.CENTER);
			this._totAffLnrPerControl.setSelection(Readings().get(0).AffLnrPer());
		}
		this._totAffLnrPerControl.setVisibility(TableRow.INVISIBLE);
		if (!getActivity().sigAbsorbSwitchControl().isChecked()) {
			this._totAffLnrPerControl.setVisibility(TableRow.VISIBLE);
		}
		this._totAffLnrPerControl.setOnItemSelectedListener(Spinner_OnSelected);
		this._totAffLnrPerControl.setOnTouchListener(Spinner_OnTouch);
		return this._totAffLnrPerControl;
	}

	/**
	 * Same 0 to 100% spinner as the linear-feet one, but its visibility follows the floor-wet
	 * switch of the host fragment.
	 */
	public Spinner TotAffSqFtPerControl() {
		if (this._totAffSqFtPerControl == null) {
			this._totAffSqFtPerControl = UIUtils.addSpinnerToList(
					floorWetSqFtRow(), CurrentActivity(), percentVal(), 0,ControlWidth(), 5);
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			this._totAffSqFtPerControl.setLayoutParams(params);
			this._totAffSqFtPerControl.setGravity(Gravity.CENTER);
			this._totAffSqFtPerControl.setSelection(Readings().get(0).AffLnrPer());
		}
		this._totAffSqFtPerControl.setVisibility(TableRow.INVISIBLE);
		if (!getActivity().floorWetControl().isChecked()) {
			this._totAffSqFtPerControl.setVisibility(TableRow.VISIBLE);
		}
		return this._totAffSqFtPerControl;
	}

	private int selectedPercentage() {
		return this.TotAffLnrPerControl().getSelectedItemPosition();
	}

	/**
	 * The result uses the percent spinner's current selection, not `per`, which only decides the
	 * zero case. For example, 40 linear feet at 25% gives 10. Only the non-zero branch refreshes
	 * the recommended class.
	 */
	protected void changeAreaSqftTx(int per) {
		if (per == 0) {
			affLnrFeetControl().setText("0");
		} else {
			try {
				String linearFeetDc = Readings().get(0)
						.areaLinearFeet();
				float ft = Float.parseFloat(linearFeetDc);
				float eft = (ft * selectedPercentage()) / 100;
				affLnrFeetControl().setText(
						Utils.getDecimalFormat(CurrentActivity().getActivity(),
								eft));
				
				setRecommendedClass(false);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}
	
	/**
	 * index is zero-based (class id - 1). When class rows were loaded from the database, it shows
	 * the class name in bold blue followed by the description, rendered as HTML. Otherwise one of
	 * four built-in texts is shown, and any other index shows an empty text.
	 */
	private void setClsInfoText(int index){
		trClsInfo.setVisibility(View.VISIBLE);
		String info="";
		
		if(alDc!=null && alDc.size()>0){
			info=alDc.get(index).getClsDescription();
			String clsName=alDc.get(index).getClsName();
			clsName=!StringUtil.isEmpty(clsName)?"<font color='blue'><b>"+clsName+":</b></font><b>"+info+"</b>":info;
			tvClsInfo.setText(Html.fromHtml(clsName));
		}else{
			switch (index) {
			case 0:
				info="Wet, porous materials repesent less than 5% of combined floor, wall and ceiling surface area in space";				
				break;
			case 1:
				info="Wet, porous materials repesent around 5% to 40% of combined floor, wall and ceiling surface area in space";
				break;
			case 2:
				info="Wet, porous materials repesent more than 40% of combined floor, wall and ceiling surface area in space";				
				break;
			case 3:
				info="(Deeply held or bound water) water intrusion that involves a significant amount of water absorption into low evaporation materials (e.g. plaster, wood, concrete, masonry) or low evapoation assemblies (e.g. multilayer wallboard, multilayer subfloors, gym floors or other complex, built-up assemblies). Drying may require methods, longer drying times or substantial water vapor pressure differentials";				
				break;

			default:
				break;
			}
			tvClsInfo.setText(info);
		}
	}

	/**
	 * The first reading's affected linear feet is the starting text. Whatever the switch state,
	 * the box always ends as GONE; its text is still read by affectedLinearFeet when saving.
	 */
	public NumericTextBox affLnrFeetControl() {
		if (this._affLnrFeetControl == null) {
			_affLnrFeetControl = UIUtils.addNumericTextBoxValueToList(floorWetLnFtRowRow(),CurrentActivity(), Readings().get(0).AffLnrFeet(),"", UIUtils.getConvertDpToPx(CurrentActivity().getActivity(),50), 1, false,false, true);
			TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			this._affLnrFeetControl.setLayoutParams(params);
		}
		this._affLnrFeetControl.setVisibility(TableRow.INVISIBLE);
		if (!getActivity().sigAbsorbSwitchControl().isChecked()) {
			this._affLnrFeetControl.setVisibility(TableRow.VISIBLE);
		}
		
		this._affLnrFeetControl.setVisibility(View.GONE);
		return this._affLnrFeetControl;
	}

	/**
	 * The caption includes the first reading's total linear-feet text and, like its text box,
	 * always ends up GONE.
	 */
	public TextView affLnrFeetCaptionControl() {
		if (this._affLnftCaption == null) {
			this._affLnftCaption = UIUtils.addGridViewTextItem(floorWetLnFtRowRow(),CurrentActivity(), "Affected wall linear ft. below 2 feet ( total lnft ft. "+(Readings().get(0).get_area_ln_feet_tx())+")",ControlWidth(), 4, true);
			this._affLnftCaption.setTextSize(13);
		}
		this._affLnftCaption.setVisibility(TableRow.INVISIBLE);
		if (!getActivity().sigAbsorbSwitchControl().isChecked()) {
			this._affLnftCaption.setVisibility(TableRow.VISIBLE);
		}
		
		this._affLnftCaption.setVisibility(View.GONE);
		return this._affLnftCaption;
	}

	/**
	 * Starts from the first reading's affected linear feet and is visible only while the floor-wet
	 * switch is off.
	 */
	public NumericTextBox affSqFeetControl() {
		if (this._affSqFeetControl == null) {
			_affSqFeetControl = UIUtils.addNumericTextBoxValueToList(
					floorWetSqFtRow(), CurrentActivity(),
					Readings().get(0).AffLnrFeet(), "",
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(),
							50), 1, false, false, true);
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			this._affSqFeetControl.setLayoutParams(params);
		}
		this._affSqFeetControl.setVisibility(TableRow.INVISIBLE);
		if (!getActivity().floorWetControl().isChecked()) {
			this._affSqFeetControl.setVisibility(TableRow.VISIBLE);
		}
		return this._affSqFeetControl;
	}

	public TextView affSqFtCaptionControl() {
		if (this._affSqFtCaption == null) {
			this._affSqFtCaption = UIUtils.addGridViewTextItem(
					floorWetSqFtRow(),
					CurrentActivity(),
					"Affected wall sq. ft. below 2 feet (affected linear ft: * 2 inches by default)",
					ControlWidth(), 4, true);
			this._affSqFtCaption.setTextSize(13);
		}
		this._affSqFtCaption.setVisibility(TableRow.INVISIBLE);
		
		if (!getActivity().floorWetControl().isChecked()) {
			this._affSqFtCaption.setVisibility(TableRow.VISIBLE);
		}
		
		return this._affSqFtCaption;
	}

	/******************total row *************/
	private TableRow totalCountRow() {
		if (this._totalRowControl == null) {
			this._totalRowControl = new TableRow(CurrentActivity().getActivity());
			this.TotalControl();
			this.TotMaterialControl();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ControlWidth() / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			this._totalRowControl.setLayoutParams(params);
		}
		this._totalRowControl
				.setBackgroundResource(R.drawable.transparentback);
		return this._totalRowControl;
	}

	/**
	 * Adds up the actual-area text of every row and skips any text that does not parse. For
	 * example, "100", "240" and "abc" give "340.0".
	 */
	String getTotalSqft() {
		float total = 0;
		for (ClassActivityDeterMinLayoutFrag layout : this.Layouts()) {
			try {
				String s = layout.ActSqftControl().getText().toString();
				total = total + Float.parseFloat(s);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
		return String.valueOf(total);
	}

	/**
	 * A disabled percent display that starts at the first reading's total affected percent;
	 * resetTotalAffValues moves it after a save.
	 */
	public Spinner TotMaterialControl() {
		if (this._totpercentControl == null) {
			this._totpercentControl = UIUtils.addSpinnerToList(
					totalCountRow(), CurrentActivity(), percent(), 0,
					ControlWidth(), 5);
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			this._totpercentControl.setLayoutParams(params);
			this._totpercentControl.setGravity(Gravity.CENTER);
			this._totpercentControl.setSelection(Readings().get(0)
					.getTotAffSqftPer());
			this._totpercentControl.setEnabled(false);
		}
		return this._totpercentControl;
	}

	/**
	 * Turns the switch into the 1 or 0 written to SIG_ABSORB.
	 */
	private int sigAbsorbOnly() {
		int sig = 0;
		if (getActivity().sigAbsorbSwitchControl().isChecked()) {
			sig = 1;
		}
		return sig;
	}

	private String affectedLinearFeet(){ 
		return affLnrFeetControl().getText().toString();
	}
	  
	/**
	 * Joins FloorPlanUtils' feet part, a single quote, its inches part (base 12) and two single
	 * quotes into the stored feet-and-inches text.
	 */
	private String affectedLinearFeetTx(){
		return FloorPlanUtils.getFeet(""+affectedLinearFeet())+"'"+FloorPlanUtils.getInches(""+affectedLinearFeet(), 12)+"''"; 
	}
	 

	/**
	 * Only rows whose name checkbox is checked are validated, and the first one that fails stops
	 * the check.
	 */
	private boolean validate() {
		for (ClassActivityDeterMinLayoutFrag frag : this.Layouts()) {
			if (frag.FoNameControl().isChecked()) {
				if (!frag.validate()) {
					return false;
				}
			}
		}
		return true;
	}

	private int floorWetOnly() {
		int wet = 0;
		if (getActivity().floorWetControl().isChecked()) {
			wet = 1;
		}
		return wet;
	}

	/**
	 * An empty field gives 0, and text that does not parse also gives 0.
	 */
	public int obsAmNumer() {
		String p = obstacleInputControl().getText().toString();
		int res = 0;
		if (StringUtil.isEmpty(p)) {
			return res;
		}
		try {
			res = Integer.parseInt(obstacleInputControl().getText().toString());
		} catch (Throwable th) {
		}
		return res;
	}

	/**
	 * For each dry chamber of the loss, writes its class factor, the dirty flag, the updating user
	 * and a UTC time, then copies the loss drying factors into it. One ContentValues is reused, so
	 * each put overwrites the previous chamber's values. A failure skips only that chamber.
	 */
	private void updateDcProprties1(String loss_id, ContentValues cv) {
		ArrayList<DryChamber> drychamberList = GenericDAO.getAllDryChamber(loss_id);
		for (DryChamber dc : drychamberList) {
			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();

				cv.put("CLASS_FACTOR",
						Utils.getClassFactor(dc.get_guid_tx()));
				cv.put("DIRTY", 1);
				cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
				cv.put("UPDATE_DT", StringUtil.getUTCTime2());
				dbHelper.updateRow2("DRY_CHAMBER", cv, "GUID_TX=?",
						dc.get_guid_tx());

				updateDryingFactors(dc.get_guid_tx());
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Copies the loss's drying indexes and factors, plus the class factor for the given id, into
	 * the chamber found by updateDcProprties. Nothing is written when the loss row is missing.
	 */
	private void updateDryingFactors(String areaId) {
		String qry = "SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX,BOD_FACTOR,BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,DTL_DEHHU_CALC  FROM LOSS WHERE GUID_TX=?";
		String lossId = Utils.getKeyValue("LOSSID");
		String[] prms = new String[] { lossId };
		Cursor cursor = null;
		try {
			SQLiteDatabase database = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = database.rawQuery(qry, prms);
			ContentValues cv = new ContentValues();
			if (cursor.moveToNext()) {
				cv.put("BOD_INDEX", cursor.getString(0));
				cv.put("BC_INDEX", cursor.getString(1));
				cv.put("HVAC_INDEX", cursor.getString(2));
				cv.put("WC_INDEX", cursor.getString(3));
				cv.put("TBE_INDEX", cursor.getString(4));
				cv.put("BOD_FACTOR", cursor.getString(5));
				cv.put("BC_FACTOR", cursor.getString(6));
				cv.put("HVAC_FACTOR", cursor.getString(7));
				cv.put("WEATHER_FACTOR", cursor.getString(8));
				cv.put("CLASS_FACTOR",Utils.getClassFactor(areaId));
				cv.put("DTL_DEHHU_CALC", cursor.getString(9));
				updateDcProprties(areaId, cv);
			}
		} catch (Throwable th) {
		}
		GenericDAO.closeCursor(cursor);

	}

	/**
	 * When no chamber matches, dc is null and the resulting exception is caught, so nothing is
	 * written.
	 */
	private void updateDcProprties(String areaId, ContentValues cv) {
		DryChamber dc = GenericDAO.getDryChamber(areaId, "1");
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			dbHelper.updateRow2("DRY_CHAMBER", cv, "GUID_TX=?",
					dc.get_guid_tx());
		} catch (Throwable th) {
		}
	}

	/**
	 * Order: the summary layouts save first, the screen is marked clean, the chambers and the
	 * job's category and class are updated, and then the host is refreshed. The layout is
	 * repopulated after a comment, loss ids show their class and category view, and non-area ids
	 * are repopulated. The tree is reset in every case.
	 */
	private void saveProps(boolean saveComment) {
		for(SummariseActivityLayoutFrag f: sumLayouts()){
			f.save();
		}
		getActivity().setDirty(false);
		ContentValues cv = new ContentValues();
		updateDcProprties1(Utils.getKeyValue("LOSSID"), cv);
		Utils.updateJobCategoryClassForCurrentJob(true);
		if (saveComment) {
			this.getActivity().populateLayout(getActivity().AreaId());
		} else if(isLoss(getActivity().AreaId())){
			getActivity().showLossClassCategory(getActivity().AreaId());
		} else {
			if (!isArea(getActivity().AreaId())) {
				getActivity().populateLayout(getActivity().AreaId());
			}
		}
		getActivity().resetTree(getActivity().AreaId());
	}
	
	private boolean isLoss(String id) {
		return GenericDAO.getLoss(id,"1") != null;
	}
	
	private boolean isArea(String id) {
		DryArea dryarea = GenericDAO.getDryArea(id,"1");
		return dryarea != null;
	}

	/**
	 * Saves every checked row and records whether any checked row is an above or below 2 ft row.
	 * The obstacle count and switch flags are always written. The remaining steps run only for
	 * such rows: wall totals are summed from FLOOROBJECTWALLS before dryAreaUpCommand adds them
	 * into TOT_AFF_SQFT_DC, and then the linear feet, class and category are written.
	 */
	private void saveInfo() {
		boolean aboveOrbelow2FtExists=false;
		boolean aboveBelowSaved=false;
		for (ClassActivityDeterMinLayoutFrag layout : this.Layouts()) {
			if (layout.FoNameControl().isChecked()) {
				if(layout.FoNameControl().getText().toString().toUpperCase().contains("ABOVE") || layout.FoNameControl().getText().toString().toUpperCase().contains("BELOW")){
					aboveOrbelow2FtExists=true;
				}
				if(layout.save()){
					aboveBelowSaved=true;
				}
			}
		}
		String[] params = new String[] {  areaId() };
		// The three values are ints from obsAmNumer, floorWetOnly and sigAbsorbOnly, written into
		// the SQL as quoted text.
		String qry = "UPDATE DRY_AREA SET AREA_OBST_NB='"
				+ obsAmNumer() + "',FLOOR_WET_ONLY='"+floorWetOnly()+"',SIG_ABSORB= '"+sigAbsorbOnly()+"' WHERE GUID_TX=?";
		DBInitializer.getDbHelper().tryExecuteWithArgs(qry, params);

		if(!aboveOrbelow2FtExists){
			return;
		}
		boolean foWallsExists=GenericDAO.isFoWallsExists(areaId());
		if(foWallsExists){
			String[] wallParams = new String[] { areaId(), areaId() };
			String qry1 = "UPDATE DRY_AREA SET WALL_AFF_SQFT_DC=(SELECT ROUND(SUM(IFNULL(WALL_AFF_SQFT_DC , 0 ))) FROM FLOOROBJECTWALLS WHERE PARENTID =?) WHERE GUID_TX =?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(qry1, wallParams);
			qry1 = "UPDATE DRY_AREA SET LOWER_WALL_AFF_SQFT_DC=(SELECT ROUND(SUM(IFNULL(LOWER_WALL_AFF_SQFT_DC , 0 ))) FROM FLOOROBJECTWALLS WHERE PARENTID =?) WHERE GUID_TX =?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(qry1, wallParams);
		}
		
		DBInitializer.getDbHelper().tryExecuteWithArgs(dryAreaUpCommand(), params);
	    
	    ContentValues cv=new ContentValues();
	    cv.put("AREA_AFFECTED_LN_FEET", affectedLinearFeet());
	    cv.put("AREA_AFFECTED_LN_FEET_TX", affectedLinearFeetTx());
	    cv.put("AFF_LN_FT_PERCENT_DC",TotAffLnrPerControl().getSelectedItemPosition());
	    
	    // Position 0 is "Select", so an unchosen class or category keeps its stored value; any
	    // other position is stored as the id.
	    if(recClassMenuControl().getSelectedItemPosition()>0){
	    	cv.put("CLS_ID_NB",recClassMenuControl().getSelectedItemPosition());
	    }
	    
	    if(categoryMenuControl().getSelectedItemPosition()>0){
	    	cv.put("CAT_ID_NB",categoryMenuControl().getSelectedItemPosition());
	    }
	    String areaId=areaId();
		try{
		DBInitializer.getDbHelper().updateRow2("DRY_AREA", cv, "GUID_TX=?", areaId);
		}catch(Throwable th){
		th.printStackTrace();
		}
		// Reloads the saved row so the total percent, linear feet and class controls match what
		// the SQL computed.
		resetTotalAffValues();
		
		if(aboveBelowSaved){
			getActivity().resetTree(areaId());
		}
	}
	

	/**
	 * With floor-wet checked, a non-zero affected linear feet is required, and the warning toast
	 * appears even when disableToast is true. Otherwise at least one of the above/below 2 ft wall,
	 * floor or ceiling areas must be non-zero. A field that does not parse counts as 0.
	 */
	private boolean entriesGiven(boolean disableToast) {
		boolean entriesGiven=false;
		
		if(sumLayouts().get(0).cbFlrWet.isChecked()){
			double dd=0;
			try{
				String s=sumLayouts().get(0).affWLnrFeetControl().getText().toString();
				dd=Double.parseDouble(s);
			}
			catch(Exception e){
				
			}
			entriesGiven=dd!=0;
			if(!entriesGiven){
				Utils.showToast(getActivity().getActivity(), "Affected lnr ft value is required.");	
			}			
		}else{
			double wba2FootSqft=0;
			try{
			wba2FootSqft= Double.parseDouble(sumLayouts().get(0).affWba2feetSqftControl().getText().toString());
			}
			catch(Exception e){
				
			}
			double flrSqft=0;
			try{
			flrSqft= Double.parseDouble(sumLayouts().get(0).affFlrAreaSqftControl().getText().toString());
			}catch(Throwable th){}
			
			double ceilSqft=0;
			try{
			ceilSqft= Double.parseDouble(sumLayouts().get(0).affCeilingAreaSqftControl().getText().toString());
			}catch(Throwable th){}
			
			entriesGiven=!(wba2FootSqft==0 && ceilSqft==0 && flrSqft==0);
			if(!entriesGiven && !disableToast){
				Utils.showToast(getActivity().getActivity(), "Please provide some damage information.");	
			}			
		}
		
		return entriesGiven;		
	}
	
	
	/**
	 * Fails only for one combination: floor over 25 sq ft, wall area below 2 ft above 0, and the
	 * above 2 ft wall, ceiling and linear feet all 0 (the floor affected check accepts any value
	 * of 0 or more). For example, floor 100 and wall-below 30 with the rest at 0 shows the toast
	 * and returns false.
	 */
	private boolean entriesGiven1(){
		boolean entriesGiven=false;			
		double flrWetLnft_A=0;
		try{
			flrWetLnft_A=sumLayouts().get(0).dryAreaInfo().getfloorSqft();
		}
		catch(Exception e){

		}
		double affWLnrFeetControl=0;
		try{
			affWLnrFeetControl=Double.parseDouble(sumLayouts().get(0).affWLnrFeetControl().getText().toString());
		}
		catch(Exception e){

		}
		
		double affWba2feetSqftControl=0;
		try{
			affWba2feetSqftControl=Double.parseDouble(sumLayouts().get(0).affWba2feetSqftControl().getText().toString());
		}
		catch(Exception e){
			
		}
		
		double affWallAreaWba2feetSqftControl=0;
		try{
			affWallAreaWba2feetSqftControl=Double.parseDouble(sumLayouts().get(0).affWallAreab2feetSqftControl().getText().toString());
		}
		catch(Exception e){
			
		}
		
		double affFlrAreaSqftControl=0;
		try{
		affFlrAreaSqftControl= Double.parseDouble(sumLayouts().get(0).affFlrAreaSqftControl().getText().toString());
		}catch(Throwable th){}
		
		double affCeilingAreaSqftControl=0;
		try{
		affCeilingAreaSqftControl= Double.parseDouble(sumLayouts().get(0).affCeilingAreaSqftControl().getText().toString());
		}catch(Throwable th){}
		
		if(flrWetLnft_A > 25 && affFlrAreaSqftControl>=0 && affWallAreaWba2feetSqftControl>0 && affWba2feetSqftControl==0 && affCeilingAreaSqftControl==0 && affWLnrFeetControl==0){
			Utils.showToast(getActivity().getActivity(),"Affected lnr ft value is required.");	
		}else{
			entriesGiven=true;
		}
		return entriesGiven;
	}
	
	
	/**
	 * With entriesCheck false, saves at once. Otherwise it stops when no damage is entered. A
	 * missing class or category shows spinner errors, or saves anyway when toasts are disabled. A
	 * class matching the recommendation saves directly. A different class asks for a comment when
	 * floor-wet is off and showCmntMessage is set; otherwise it simply saves.
	 */
	public void saveDryAreaProps(boolean entriesCheck,boolean showCmntMessage,boolean disableToast){
		if(!entriesCheck){
			saveProps(false);
			return;
		}
		if(!entriesGiven(disableToast)){
			return;
		}
		if(!validateProps()){
			if(!disableToast){
				if(categoryMenuControl().getSelectedItemPosition()==0){
					showSpinnerError(categoryMenuControl(), "Category");
				}
				if(recClassMenuControl().getSelectedItemPosition()==0){
					showSpinnerError(recClassMenuControl(), "Class");
				}
			}else{
				saveProps(false);
			}
			return;
		}
		// Compared as text. The recommendation and the spinner both come from the same class-name
		// list, so equal strings mean the same class.
		String selectedClass = areaClassValControl().getText().toString();
		if (selectedClass.equalsIgnoreCase(recClassMenuControl()
				.getSelectedItem().toString())) {
			saveProps(false);
			if(showCmntMessage){
			Utils.showToastMessage(getActivity().getActivity(), "Data Saved.");
			}
			return;
		}
			
		// sumLayouts() would create the list if it were missing; the field is read directly here,
		// after entriesGiven has already read index 0 from the same list.
		SummariseActivityLayoutFrag frag=_sumlayouts.get(0);
		
		if(!frag.cbFlrWet.isChecked() && showCmntMessage){
			showCommentPopup();
		} else {
			if(!disableToast){
			saveProps(false);
			Utils.showToastMessage(getActivity().getActivity(), "Data Saved.");
			}else{
			saveProps(false);
			}
		}
	}
	
	/**
	 * Both spinners must be past position 0, which is "Select".
	 */
	private boolean validateProps() {
		int catIndex = categoryMenuControl()
				.getSelectedItemPosition();
		int cls = recClassMenuControl().getSelectedItemPosition();
		return catIndex > 0 && cls > 0 ? true : false;
	}

	private void showSpinnerError(Spinner spinner, String type) {
		Utils.showSpinnerError(spinner, type);
	}

	/**
	 * The button's click handler; validation failures stop it before anything is written.
	 */
	public void save() {
		if (validate()) {
			saveInfo();
		}
	}

	/**
	 * The default comment names both classes. An empty input stores that default; otherwise the
	 * typed text is stored. Saving happens only on Ok, and the dialog has no other button, so
	 * dismissing it saves nothing.
	 */
	private void showCommentPopup() {
		final String comment = "Recommended class was "
				+ areaClassValControl().getText() + ", however user selected "
				+ recClassMenuControl().getSelectedItem();
		AlertDialog.Builder alert = new AlertDialog.Builder(
				_currentActivity.getActivity());
		alert.setMessage("You have selected a class other than the recommended one.\n Please give some comments (Optional).");
		final EditText input = new EditText(_currentActivity.getActivity());
		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			String msg = input.getText().toString();
			if(StringUtil.isEmpty(msg)){
				Utils.createComments(comment, areaId(), "CLASSRECNOTE");
			}else{
				Utils.createComments(input.getText().toString(), areaId(), "CLASSRECNOTE");	
			}			
			saveProps(true);
			getActivity().setDirty(false);
			}
		});
		alert.show();
	}

	/**
	 * Does nothing when the area row is missing. setRecommendedClass recomputes the recommendation
	 * before the class spinner is matched against the stored class text.
	 */
	private void resetTotalAffValues() {
		DryArea dryArea = GenericDAO.getDryArea(areaId(),"1");
		if (dryArea != null) {
			TotMaterialControl().setSelection(dryArea.getTotAffSqftPer());
			affLnrFeetControl().setText(dryArea.AffLnrFeet());
			areaClassValControl().setText(dryArea.ClsIdText());
			setRecommendedClass(false);
			
			setClassIndex(dryArea.ClsIdText());			
		}
	}

	/**
	 * Matches item text ignoring case; when nothing matches, the current selection stays.
	 */
	private void setClassIndex(String index) {
		int size = recClassMenuControl().getCount();
		for (int i = 0; i < size; i++) {
			Object item = recClassMenuControl().getItemAtPosition(i);
			String val = item.toString();
			if (val.equalsIgnoreCase(index)) {
				recClassMenuControl().setSelection(i);
				break;
			}
		}
	}

	ArrayList<DryClasses> alDc = null;
	ArrayList<DryCategory> alDcat = null;

	/**
	 * Same layout as the class spinner array ("Select" first, then database names or the four
	 * built-in names), so a class type number can index it directly. It depends on alDc having
	 * been filled by fillArrays.
	 */
	public String[] getClassTypeName() {
		if (alDc != null && alDc.size() > 0) {
			String[] catArr = new String[alDc.size() + 1];
			catArr[0] = "Select";
			for (int i = 1; i <= alDc.size(); i++) {
				catArr[i] = alDc.get(i - 1).getClsSubName();
			}
			return catArr;
		}
		
		String[] classArr=new String[]{"Select", "Class 1 (<5% water intrusion)","Class 2 (5% - 40% water intrusion)" , "Class 3  (>40% water intrusion)","Class 4 (deeply held or bound water)"};		
		return classArr;
	}

	private View.OnClickListener Button_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			save();
		}

	};

	/**
	 * Percent bands: below 5 gives 1, 5 through 40 gives 2, above 40 gives 3. For example, 4 → 1,
	 * 40 → 2, 41 → 3. Class 4 is never recommended.
	 */
	int getClassType(int totPer) {
		if(totPer<5){
			return 1;
		}
		else if(totPer>=5 && totPer<=40){
			return 2;
		}
		else{
			return 3;
		}
	}
	/**
	 * Null surfaces count as 0. For example, 50 + 30 + 20 + 0 over TOT_SQFT 520 gives 100 and
	 * 19.23. When TOT_SQFT is null or 0, SQLite's division gives NULL, so the percent is stored as
	 * NULL.
	 */
	private String dryAreaUpCommand(){
		String qry="UPDATE DRY_AREA SET TOT_AFF_SQFT_DC = ROUND(IFNULL(WALL_AFF_SQFT_DC, 0)+IFNULL(LOWER_WALL_AFF_SQFT_DC, 0)+IFNULL(CEIL_AFF_SQFT_DC, 0)+IFNULL(FLOOR_AFF_SQFT_DC, 0), 2),TOT_AFF_SQFT_PER = ROUND((IFNULL(WALL_AFF_SQFT_DC, 0)+IFNULL(CEIL_AFF_SQFT_DC, 0)+IFNULL(LOWER_WALL_AFF_SQFT_DC, 0)+IFNULL(FLOOR_AFF_SQFT_DC, 0))/TOT_SQFT*100, 2) WHERE GUID_TX = ?";
		return qry;
	}
	
	/**
	 * Recomputes the width from fresh metrics. When mainSetup is true, it reapplies sizes to the
	 * header, total row, linear-feet and class rows and action row, and gives each row layout half
	 * the control width.
	 */
	public void resetLayout(boolean mainSetup) {
		_controlWidth = -9999;
		this.setMetricsControl(CurrentActivity().getActivity());
		TableRow.LayoutParams lp = new TableRow.LayoutParams(ControlWidth(),TableRow.LayoutParams.MATCH_PARENT);
		int totalItems = ControlWidth();
		int pp = totalItems / 5;
		if (mainSetup) {
			this.setHeaderLayout();
			this.setTotalRowLayout();
			this.setLinearFeetClassCatRow(LinearFeetRow());
			this.setLinearFeetClassCatRow(classCatRow());			
			this.setActionRowLayout();
			
			for (ClassActivityDeterMinLayoutFrag item : this.Layouts()) {
				item.resetLayout(ControlWidth() / 2);
			}
		}

	}
	
	private void setActionRowLayout(){
		
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ControlWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.RIGHT;
		lp.setMargins(0, 0, 10, 0);
		actionRow().setLayoutParams(lp);
		
		TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.RIGHT;
		setControl().setLayoutParams(params);
	}
	
	
	/**
	 * Splits the control width evenly among the row's children, each 40 dp tall. A row with no
	 * children would make the division throw ArithmeticException.
	 */
	private void setLinearFeetClassCatRow(  TableRow tableRow) {
		int walCount=tableRow.getChildCount();
	  	int colSize=ControlWidth()/walCount;
		for(int i=0;i<walCount;i++){
			View view=tableRow.getChildAt(i);
			if(view!=null){			
			view.setLayoutParams(new TableRow.LayoutParams(colSize, UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40)));	
			}   	
		 } 
	}

	/**
	 * Each child gets a tenth of the control width; for example, 810 gives 810 / 2 / 5 = 81 px.
	 * The row itself is half the control width.
	 */
	private void setTotalRowLayout() {
		
		int walCount=totalCountRow().getChildCount();
	  	int colSize=ControlWidth()/2/5;
		for(int i=0;i<walCount;i++){
			View view=totalCountRow().getChildAt(i);
			if(view!=null){			
			view.setLayoutParams(new TableRow.LayoutParams(colSize, UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 40)));	
			}   	
		 } 
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ControlWidth()/2, LinearLayout.LayoutParams.WRAP_CONTENT);
		totalCountRow().setLayoutParams(lp);
	}

	/**
	 * Rebuilds the four header cells at half the control width, with the column count fixed at 4
	 * instead of TotalColumns.
	 */
	private void setHeaderLayout() {
		Header().removeAllViews();
		int cWidth = ControlWidth() / 2;
		TableRow.LayoutParams params = new TableRow.LayoutParams(cWidth,TableRow.LayoutParams.WRAP_CONTENT);
		this._header.setLayoutParams(params);
		String[] arr = new String[] { "Surface", affDimensionCaption(),dimensionCaption(), "%" };	
		for (int i = 0; i < arr.length; i++) {
			String cap = arr[i];
			TextView control = UIUtils.addHeaderTextItem(_header,CurrentActivity(), cap, cWidth, 4);
			control.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * Starts from the first reading's obstacle number and accepts digits only. Every later text
	 * change, whether typed or set in code, marks the host dirty.
	 */
	private NumericTextBox obstacleInputControl() {
		if (_obsInputFld == null) {
			_obsInputFld = UIUtils.addNumericTextBoxValueToList(obstacleRow(),CurrentActivity(),Readings().get(0).AreaObstNb(), "",UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 80),  1, false, false,false);
			_obsInputFld.setInputType(InputType.TYPE_CLASS_NUMBER);
			_obsInputFld.addTextChangedListener(new TextWatcher() {
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					getActivity().setDirty(true);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});	
		}
		return _obsInputFld;
	}

	private TextView obstacleCaptionControl() {
		if (_obsCaption == null) {
			// The caption width is half the control width minus 100 dp, leaving room for the 80 dp
			// input beside it.
			_obsCaption = UIUtils.addGridViewTextItem(obstacleRow(),CurrentActivity(), "# of obstacles (Wall inset or offset > 18 inch)",ControlWidth() / 2 - UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 100), 1,true);
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			_obsCaption.setLayoutParams(params);
			_obsCaption.setTextSize(12);
		}
		return _obsCaption;
	}

	/**
	 * The field is set before the caption and input are created, because both call back here to
	 * find their parent.
	 */
	private TableRow obstacleRow() {
		if (this._obsRowData == null) {
			this._obsRowData = new TableRow(CurrentActivity().getActivity());
			obstacleCaptionControl();
			obstacleInputControl();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ControlWidth() / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0, 10);
			_obsRowData.setLayoutParams(lp);
			_obsRowData.setGravity(Gravity.CENTER_VERTICAL);
			
			_obsRowData.setBackgroundResource(R.drawable.transparentback);
		}

		return this._obsRowData;
	}

	private String caption() {
		return "% of affected combined floor, wall and ceiling surface area:";
	}

	/**
	 * Created once at half the control width minus 150 dp; the caption text is reapplied on every
	 * call.
	 */
	TextView TotalControl() {
		if (this._totNameControl == null) {
			this._totNameControl = UIUtils.addGridViewTextItem(totalCountRow(),CurrentActivity(), caption(),ControlWidth() / 2 - UIUtils.getConvertDpToPx(	CurrentActivity().getActivity(), 150), 1, true);
			this._totNameControl.setTextSize(12);
			this._totNameControl.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			this._totNameControl.setPadding(5, 0, 0, 0);
		}
			
		this._totNameControl.setText(this.caption());
		return this._totNameControl;
	}
	
	/**
	 * Switches to weight-based widths with zero base width. The four class and category children
	 * take 0.25 each. In every summary row the first cell takes 0.70 and each later cell 0.15, so
	 * a three-cell row adds up to 1.0.
	 */
	public void resetSummarizeLayout(){
		_controlWidth = -9999;
		TableRow classCatRow=classCatRow();
		int count=classCatRow.getChildCount();
		for(int i=0;i<count;i++){
			classCatRow.getChildAt(i).setLayoutParams(new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT, 0.25f));
		}
		for(SummariseActivityLayoutFrag f: sumLayouts()){
			for(TableRow r: f.rows()){
				int cc=r.getChildCount();
				for(int i=0;i<cc;i++){
					View v=r.getChildAt(i);
					if(v!=null){
						if(i==0){
				v.setLayoutParams(new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT, 0.70f));
						}else{
				v.setLayoutParams(new TableRow.LayoutParams(0,TableRow.LayoutParams.WRAP_CONTENT, 0.15f));	
						}
					}					
				}
			}
		}
	}
	
	/**
	 * Returns an empty string when the host is not an AreaDamageFragment, so queries keyed on it
	 * match no rows.
	 */
	private String areaId(){
		if(CurrentActivity() instanceof AreaDamageFragment){
			return ((AreaDamageFragment)CurrentActivity()).AreaId();
		}
		return "";
	}
	
	/**
	 * Calls the two caption getters of each summary layout again for the side effects they apply.
	 */
	public void resetTextColor(){
		if(sumLayouts().size()>0){
			for(SummariseActivityLayoutFrag frag: sumLayouts()){
				frag.affWAreaa2feetCaptionControl();
				frag.affCeilingAreaCaptionControl();
			}
		}		
	}
	
	
	/**
	 * Android also fires this for selections made in code, so the dirty flag waits for a touch.
	 * Position 0 ("Select") hides the info row; position n shows the description at index n - 1.
	 */
	private Spinner.OnItemSelectedListener ClassSpinner_OnSelected = new Spinner.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (isTouched) {
				getActivity().setDirty(true);
	        }
			if(position>0){
				position=position-1;
				setClsInfoText(position);				
			}else{				
				trClsInfo.setVisibility(View.GONE);
			}
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Shared by the category and linear-feet percent spinners; it only marks the host dirty after
	 * a touch.
	 */
	private Spinner.OnItemSelectedListener Spinner_OnSelected = new Spinner.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (isTouched) {
				getActivity().setDirty(true);
	        }
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Set by the first touch on any spinner that uses Spinner_OnTouch and never cleared here.
	 * After that, every selection, including ones made in code, marks the host dirty, and
	 * setRecommendedClass stops moving the class spinner.
	 */
	boolean isTouched=false;
	private View.OnTouchListener Spinner_OnTouch=new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			isTouched=true;
			// Returning false leaves the touch unconsumed, so the spinner still opens normally.
			return false;
		}
		 
	 };
	
	private void closeControl(){
		
	}
	/**
	 * Reports entries as given without checking any field.
	 */
	private boolean entriesGiven2(){
		return true;
	}
}
