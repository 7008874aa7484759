/*
 * Builds and runs the screen that sets a drying area's water class and category. It loads the
 * area's floor, ceiling and wall surfaces from DRY_AREA and the floor-object tables into DryArea
 * readings. From those it builds one ClassActivityDeterMinLayout per surface (two per wall) and
 * one SummariseActivityLayout, plus rows for obstacles, linear feet, class and category. Readings
 * must be loaded before most view getters run, because many of them read Readings().get(0). Saving
 * writes the checked rows and the summary, updates the DRY_AREA totals and the DRY_CHAMBER
 * factors, then asks the hosting activity to repopulate. Controls are built lazily and cached in
 * fields, and widths come from a shared static DisplayMetrics.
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
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.fenrotix.mitigation.ClassCatHelperActivity;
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

public class ClassActivityDeterminContainer {
	/**
	 * Static, so every container shares one copy. The constructor and resetLayout refresh it, and
	 * ControlWidth reads it.
	 */
	private static DisplayMetrics _metricsControl;
	private Activity _currentActivity;
	public TableRow _header, _obsRowData, _totalRowControl;
	/**
	 * The sentinel -9999 means the width is not yet computed. ControlWidth fills it in on first
	 * use; resetLayout and resetSummarizeLayout put the sentinel back so the next call recomputes
	 * it from fresh metrics.
	 */
	int _controlWidth = -9999;

	private TableRow trClsInfo;

	/**
	 * One layout per non-wall reading and two per wall reading, rebuilt by populateLayouts.
	 */
	private ArrayList<ClassActivityDeterMinLayout> _layouts;
	/**
	 * Filled by loadSummarizeView with a single layout; several save and validation paths read
	 * element 0.
	 */
	private ArrayList<SummariseActivityLayout> _sumlayouts;
	/**
	 * DryArea rows loaded from the database. Most view getters read only the first element.
	 */
	private ArrayList<DryArea> _readings;
	LinearLayout _parentLayout, _totalCountRowHolder;
	private NumericTextBox _obsInputFld, _affSqFeetControl,
			_affLnrFeetControl;
	private Button  _setValControl;
	private TableRow _actionRow, _clsCatRow, _lnFeetRow, floorWetRowLnFtRow,
			floorWetRowSqFtRow;

	private TextView tfPerCaption, _totNameControl,
			_obsCaption, _affSqFtCaption,
			_affClsCaption, _recClsCaptionControl, _catCaptionControl,
			tvClsInfo;

	private TextView _affLnftCaption, _affClsValue;

	private Spinner _catControl, _clsControl;
	Spinner _totAffLnrPerControl, _totAffSqFtPerControl, _totpercentControl;
	
	/**
	 * Three quarters of the screen width, using integer division. For a 1200 px screen: 1200 -
	 * 1200/4 = 900; for 1203 px: 1203 - 300 = 903. Needs the static metrics to be set first, which
	 * the constructor does.
	 */
	public int ControlWidth(){
		if(_controlWidth == -9999)
			_controlWidth = MetricsControl().widthPixels - (MetricsControl().widthPixels / 4);
		return _controlWidth;
	}
	
	/**
	 * Default of four header columns. populateFoSpecSqft1 resets it to 4 on a floor-only load, and
	 * Header passes it to each header cell.
	 */
	private int _totalColumns = 4;
	
	public void setTotalColumns(int tc){
		this._totalColumns = tc;
	}
	
	public int TotalColumns(){
		return this._totalColumns;
	}
	
	/**
	 * Stays null until a container has been constructed.
	 */
	protected static DisplayMetrics MetricsControl(){
		return _metricsControl;
	}
	
	private static void setMetricsControl(Activity curractivity){
		_metricsControl = UIUtils.getDisplayMetrics(curractivity);
	}
	
	public void setCurrentActivity(Activity act){
		this._currentActivity=act;
	}
	
	public Activity CurrentActivity(){
		return this._currentActivity;
	}
	
	/**
	 * Casts the current activity, so it throws ClassCastException when the host is not a
	 * ClassCatHelperActivity. areaId checks the type instead of casting blindly.
	 */
	public ClassCatHelperActivity getActivity(){
		return (ClassCatHelperActivity)CurrentActivity(); 
	}

	/**
	 * Creates the list on first access, so callers never get null.
	 */
	public ArrayList<DryArea> Readings() {
		if (_readings == null) {
			_readings = new ArrayList<DryArea>();
		}
		return _readings;
	}
	
	/**
	 * Reads one DRY_AREA row by GUID into a DryArea holding per-surface totals and affected
	 * values, then appends it to the readings without clearing them first. Only the first matching
	 * row is used. Any failure is printed and leaves the list unchanged; the finally block always
	 * closes the cursor.
	 */
	public void populateFoSpecSqft2(String areaid, final boolean flooronly) {
		
		final String[] args = { areaid };
		Cursor cur = null;

		try {
			final DBHelper dbHelper = DBInitializer.getDbHelper();
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			cur = db
					.rawQuery(
							"SELECT FLOOR_SQFT,FLOOR_AFF_SQFT_DC, "
									+ "FLOOR_AFF_SQFT_PER,WALL_SQFT,WALL_AFF_SQFT_DC, "
									+ "WALL_AFF_SQFT_PER,LOWER_WALL_SQFT,"
									+ "LOWER_WALL_AFF_SQFT_DC,LOWER_WALL_AFF_SQFT_PER, "
									+ "CEIL_SQFT,CEIL_AFF_SQFT_DC,CEIL_AFF_SQFT_PER, "
									+ "CAT_ID_NB,CLS_ID_NB,AREA_OBST_NB,AREA_AFFECTED_LN_FEET,AFF_LN_FT_PERCENT_DC,IFNULL(SIG_ABSORB,0) "
									+ "FROM DRY_AREA WHERE GUID_TX=?", args);
			if (cur.moveToNext()) {
				DryArea da = new DryArea();
				da._floorSqft = cur.getDouble(0);
				da._floorAffSqFtDc = cur.getDouble(1);
				da._floorAffSqFtPerc = cur.getDouble(2);
				da._wallSqft = cur.getDouble(3);
				da._wallAffSqFtDc = cur.getDouble(4);
				da._wallAffSqFtPerc = cur.getDouble(5);
				da.setlowerWallSqft(String.valueOf(cur.getDouble(6)));
				da.setAffLowerWallSqft(String.valueOf(cur.getDouble(7)));
				// Columns 8, 11 and 16 are read with getInt, which drops any fractional
				// percentage.
				da.setAffLowerWallSqftPer(cur.getInt(8));
				da._ceilSqft = cur.getDouble(9);
				da._ceilAffSqFtDc = cur.getDouble(10);
				da._ceilAffSqFtPerc = cur.getInt(11);
				da.set_cat_id_nb(cur.getString(12));
				da.set_cls_id_nb(cur.getString(13));
				da.set_area_obst_nb(cur.getString(14));
				da.setAffLnrFeet(cur.getString(15));
				da.setAffLnrPer(cur.getInt(16));
				// IFNULL in the query turns a NULL SIG_ABSORB into 0.
				da._sigAbsorb=cur.getInt(17);
				Readings().add(da);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cur);
		}		
	}
	
	/**
	 * Returns the wall area for an area GUID. The SQL uses WALL_SQFT, or else linear feet times
	 * (height, defaulting to 8, minus 2). For example, 40 lnft with no height gives 40*(8-2) =
	 * 240. The result is 0 when there is no row or a failure occurs.
	 */
	private float getWallSqft(String id){
		float wallsqft = 0;
    	Cursor cr = null;
    	
    	String[] args = {id};
    	try{    		
    		final DBHelper dbhelper = DBInitializer.getDbHelper();
    		final SQLiteDatabase sq = dbhelper.getWritableDatabase();
    		cr = sq.rawQuery("SELECT IFNULL(WALL_SQFT,AREA_LN_FEET_DC*(IFNULL(AREA_HEIGHT_DC,8)-2)) AS WALL_SQFT,(IFNULL(AREA_HEIGHT_DC,8)-2),AREA_LN_FEET_DC FROM DRY_AREA WHERE GUID_tX=?", args);
    		if(cr.moveToNext()){
    			// A NULL column reads back as 0 from the cursor, which sends it into the fallback
    			// below. The fallback multiplies the same height-minus-2 and linear-feet columns
    			// that the SQL default uses.
    			wallsqft = cr.getFloat(0);
    			
    			//if null fetch area height and linear feet 
				if(wallsqft == 0)
					wallsqft = cr.getFloat(1) * cr.getFloat(2);
    		}
    	}catch(Throwable t){
    		t.printStackTrace();
    	} finally {
    		GenericDAO.closeCursor(cr);
    	}
    	return wallsqft;
    }
	
	/**
	 * Returns the lower-wall area for an area GUID: LOWER_WALL_SQFT, or else linear feet times 2
	 * (40 lnft gives 80). Errors are swallowed without logging, and the result is 0 when there is
	 * no row.
	 */
	private float getLowerWall(String id){
		float lwall = 0;
    	Cursor cr = null;
    	String[] args = {id};
    	try{    		
    		final DBHelper dbhelper = DBInitializer.getDbHelper();
    		final SQLiteDatabase sq = dbhelper.getWritableDatabase();
    		cr = sq.rawQuery("SELECT IFNULL(LOWER_WALL_SQFT,AREA_LN_FEET_DC*2)  AS LOWER_WALL_SQFT, AREA_LN_FEET_DC AS LNFT FROM DRY_AREA WHERE GUID_tX=?", args);
    		if(cr.moveToNext()){
    			lwall = cr.getFloat(0);
    			
    			//if null fetch linear feet 
				if(lwall == 0)
					lwall = cr.getFloat(1) * 2;
    		}
    	}catch(Throwable t){
    		
    	} finally {
    		GenericDAO.closeCursor(cr);
    	}
    	return lwall;
    }	
	
	/**
	 * Loads surface readings for an area and picks the query by whether floor-object walls exist.
	 * With flooronly it resets the column count and clears the readings first, then rebuilds the
	 * layouts at the end, passing both affected values through to every layout. Without flooronly
	 * it only appends readings.
	 */
	public void populateFoSpecSqft1(String areaid, final boolean flooronly,float affrh2lnr,float affrblnr) {
		
		String sql = "";
		// The clear happens before the query, so a failed query leaves the reading list empty.
		if(flooronly) { setTotalColumns(4); Readings().clear();}
		boolean isfoExists = GenericDAO.isFoWallsExists(areaid);
		
		String[] args;
		if(isfoExists)
		{
			// The first ? binds FO.UNIQUEID in the walls part of the UNION; the second binds
			// FO.PARENTID in the floor/ceiling part.
			args = new String[]{ areaid,areaid};
			// Each FloorObjectWalls row becomes WALL1, WALL2, and so on (from the zero-based
			// WALLINDEX). Its SQFT is dx²+dy² of the rounded endpoints with no square root; for
			// (0,0)-(3,4) that is 25. The UNION adds FLOOR/CEILING rows from child floor objects.
			// A row is active when ACTIVE is NULL, '1' or 'TRUE'. ORDER BY NAME sorts the surfaces
			// alphabetically.
			sql = "SELECT ('WALL'|| (FOW.WALLINDEX+1)) AS NAME, DR.GUID_TX AS AREAID,FOW.UNIQUEID, FOW.WALLINDEX, ROUND(FOW.WIDTH,2) AS WIDTH, DR.AREA_HEIGHT_DC, ROUND((((ROUND(X2,2)-ROUND(X1,2))*(ROUND(X2,2)-ROUND(X1,2))) +((ROUND(Y2,2)-ROUND(Y1,2))*(ROUND(Y2,2)-ROUND(Y1,2)))),2) AS SQFT," +
					" IFNULL(ROUND(FOW.WALL_AFF_SQFT_DC,2),0) AS AFFSQFT," +
					" IFNULL(FOW.WALL_AFF_SQFT_PER,0) AS PERCENT," +
					"ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,IFNULL(DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_SQ_FEET) AS TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC, "+
					" ROUND(IFNULL(DR.TOT_SQFT,0)), IFNULL(ROUND(IFNULL(((DR.TOT_AFF_SQFT_DC/DR.TOT_SQFT)*100),( (DR.AREA_AFFECTED_SQ_FEET / DR.TOT_SQFT) * 100))),0) AS TOT_AFF_PERCENT, IFNULL(DR.CAT_ID_NB,0) AS CATEGORY,IFNULL(DR.CLS_ID_NB,0) AS CLASS, DR.AREA_LN_FEET_TX, "  +
					" IFNULL(FOW.LOWER_WALL_AFF_SQFT_DC,0) AS LOWER_WALL_AFF_SQFT_DC,IFNULL(FOW.LOWER_WALL_AFF_SQFT_PER,0) AS LOWER_WALL_AFF_SQFT_PER"+

					" FROM FLOOROBJECT FO" +
					" INNER JOIN FloorObjectWalls FOW ON FO.UNIQUEID = FOW.PARENTID" +
					" INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.UNIQUEID WHERE FO.UNIQUEID = ? AND (IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE')" +
					" AND  (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE')" +
					" UNION " +
					" SELECT UPPER(FO.NAME) AS NAME, DR.GUID_TX AS AREAID,FO.UNIQUEID, 0 AS WALLINDEX, 0 AS WIDTH, DR.AREA_HEIGHT_DC,  " +
					" CASE WHEN FO.NAME LIKE 'FLOOR%' THEN ROUND(IFNULL(DR.FLOOR_SQFT, DR.AREA_SQ_FEET_DC), 2)  " +
					"  ELSE ROUND(IFNULL(DR.CEIL_SQFT,DR.AREA_SQ_FEET_DC),2) END  AS SQFT, " +
					" CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_AFF_SQFT_DC, 0) = 0 THEN ROUND(IFNULL(DR.AREA_AFFECTED_SQ_FEET, 0)) ELSE IFNULL(ROUND(DR.FLOOR_AFF_SQFT_DC,2),0) END) " +
					" ELSE IFNULL(ROUND(DR.CEIL_AFF_SQFT_DC,2),0) " +
					" END AS AFFSQFT," +
					"CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(IFNULL(DR.FLOOR_AFF_SQFT_PER, 0) ,0)=0 THEN IFNULL(DR.AFF_SQ_FT_PERCENT_DC,0) ELSE DR.FLOOR_AFF_SQFT_PER END) ELSE IFNULL(DR.CEIL_AFF_SQFT_PER,0)  END AS PERCENT," +
					"ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,IFNULL(DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_SQ_FEET) AS TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC, "+
					" ROUND(IFNULL(DR.TOT_SQFT,0)), IFNULL(ROUND(IFNULL(((DR.TOT_AFF_SQFT_DC/DR.TOT_SQFT)*100),( (DR.AREA_AFFECTED_SQ_FEET / DR.TOT_SQFT) * 100))),0) AS TOT_AFF_PERCENT, IFNULL(DR.CAT_ID_NB,0) AS CATEGORY,IFNULL(DR.CLS_ID_NB,0) AS CLASS, DR.AREA_LN_FEET_TX,"  +
					" 0 AS LOWER_WALL_AFF_SQFT_DC,0 AS LOWER_WALL_AFF_SQFT_PER"+
					
					" FROM FLOOROBJECT FO " +					
					" INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID WHERE FO.PARENTID = ? AND (FO.NAME LIKE 'FLOOR%' OR FO.NAME LIKE 'CEILING%')" +
					" AND (IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE') AND  (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE')" +
					" ORDER BY NAME"; 
		}
		else
		{
			// All four placeholders take the same area id. In order they bind the wall-count
			// divisor, the surface-sum subquery, the WALLCOUNT subquery and the outer query.
			args = new String[]{ areaid,areaid,areaid,areaid};
			// Rows are the area's child floor objects of type MOISTUREAREA. Floors and ceilings
			// fall back to AREA_SQ_FEET_DC; walls fall back to linear feet times height. When
			// TOT_SQFT is zero, it becomes a sum over the surfaces in which each wall's fallback
			// is divided by the number of WALL objects.
			sql =  "SELECT UPPER(FO.NAME) AS NAME, DR.GUID_TX AS AREAID,FO.UNIQUEID, 0 AS WALLINDEX, 0 AS WIDTH, DR.AREA_HEIGHT_DC,  " +
					" CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_SQFT , 0) = 0  THEN ROUND(DR.AREA_SQ_FEET_DC,2) ELSE ROUND(DR.FLOOR_SQFT,2) END) ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN (CASE WHEN IFNULL(DR.WALL_SQFT,0) = 0 THEN (ROUND((DR.AREA_LN_FEET_DC * DR.AREA_HEIGHT_DC),2)) ELSE ROUND(DR.WALL_SQFT, 2)END ) ELSE (CASE WHEN IFNULL(DR.CEIL_SQFT , 0) = 0  THEN ROUND(DR.AREA_SQ_FEET_DC,2) ELSE ROUND(DR.CEIL_SQFT,2) END) END END AS SQFT, " +
					" CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_AFF_SQFT_DC,0)=0 THEN ROUND(IFNULL(DR.AREA_AFFECTED_SQ_FEET, 0)) ELSE ROUND(IFNULL(DR.FLOOR_AFF_SQFT_DC,0),2) END) ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN ROUND(IFNULL(DR.WALL_AFF_SQFT_DC,0), 2) ELSE ROUND(IFNULL(DR.CEIL_AFF_SQFT_DC,0), 2) END END AS AFFSQFT," +
					"CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(IFNULL(DR.FLOOR_AFF_SQFT_PER, 0) ,0)=0 THEN IFNULL(DR.AFF_SQ_FT_PERCENT_DC,0) ELSE DR.FLOOR_AFF_SQFT_PER END) ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN IFNULL(DR.WALL_AFF_SQFT_PER,0) ELSE IFNULL(DR.CEIL_AFF_SQFT_PER,0)  END END AS PERCENT," +
					"ROUND(DR.AREA_LN_FEET_DC,2) AS AREA_LN_FEET_DC,DR.AREA_OBST_NB,IFNULL(DR.TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_SQ_FEET) AS TOT_AFF_SQFT_DC,DR.AREA_AFFECTED_LN_FEET,DR.AFF_LN_FT_PERCENT_DC, "+
					" CASE WHEN IFNULL(DR.TOT_SQFT, 0) = 0 THEN " +
					" (SELECT SUM((CASE WHEN FO.NAME LIKE 'FLOOR%' THEN (CASE WHEN IFNULL(DR.FLOOR_SQFT, 0) = 0 THEN ROUND(DR.AREA_SQ_FEET_DC, 2) ELSE ROUND(DR.FLOOR_SQFT, 2) END) ELSE CASE WHEN FO.NAME LIKE 'WALL%' THEN (CASE WHEN IFNULL(DR.WALL_SQFT,0) = 0 THEN (ROUND((DR.AREA_LN_FEET_DC * DR.AREA_HEIGHT_DC)/(SELECT COUNT(*) FROM FLOOROBJECT WHERE PARENTID = ? AND NAME LIKE 'WALL%'),2)) " +
					" ELSE ROUND(DR.WALL_SQFT, 2)END )  ELSE (CASE WHEN IFNULL(DR.CEIL_SQFT, 0) = 0 THEN ROUND(DR.AREA_SQ_FEET_DC, 2) ELSE ROUND(DR.CEIL_SQFT, 2) END) END END)) " +
					" FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID AND UPPER(FO.TYPE) = 'MOISTUREAREA' WHERE FO.parentid = ? AND (IFNULL(DR.ACTIVE, '1') = '1' OR UPPER(DR.ACTIVE) = 'TRUE') " +
					" AND (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') ) ELSE ROUND(DR.TOT_SQFT, 2) END AS TOT_SQFT, ROUND(IFNULL(((DR.TOT_AFF_SQFT_DC/DR.TOT_SQFT)*100),( (DR.AREA_AFFECTED_SQ_FEET / DR.TOT_SQFT) * 100))) AS TOT_AFF_PERCENT," +
					" IFNULL(DR.CAT_ID_NB,0) AS CATEGORY,IFNULL(DR.CLS_ID_NB,0) AS CLASS, DR.AREA_LN_FEET_TX, IFNULL(DR.LOWER_WALL_AFF_SQFT_DC,0) AS LOWER_WALL_AFF_SQFT_DC,IFNULL(DR.LOWER_WALL_AFF_SQFT_PER,0) AS LOWER_WALL_AFF_SQFT_PER," +
					" (SELECT COUNT(UNIQUEID) FROM FLOOROBJECT WHERE PARENTID =? AND UPPER(NAME) LIKE 'W%' AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE) = 'TRUE')) AS WALLCOUNT"+
					  " FROM FLOOROBJECT FO INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID AND UPPER(FO.TYPE) = 'MOISTUREAREA'  WHERE FO.parentid = ?" +
					  " AND (IFNULL(DR.ACTIVE, '1') = '1' OR  UPPER(DR.ACTIVE) = 'TRUE') AND  (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE')" +
					  " ORDER BY NAME"; 
		}
		
		
		Cursor cur = null;
		
		try {
			final DBHelper dbHelper = DBInitializer.getDbHelper();
			final SQLiteDatabase db = dbHelper.getWritableDatabase();
			cur = db.rawQuery(sql, args);				
	
			// When rows exist, the cursor is closed and the same query is run again, so the loop
			// starts from a fresh cursor positioned before the first row.
			if (cur.getCount() > 0) {
				GenericDAO.closeCursor(cur);
				cur = dbHelper.getWritableDatabase().rawQuery(sql, args);
			
				int idx = 0;
				while(cur.moveToNext()) {
					// without floor object walls only the first three surfaces are bound
					if(!isfoExists){
						// The rows come back in NAME order, so the alphabetically first three
						// surface names are the ones kept.
						if(idx == 3){
							break;
						}
					}
					DryArea da = new DryArea();
					
					da.setFoWallsExists(isfoExists);
					da.setFoName(cur.getString(0));
					da.setId(cur.getString(1));
					da.setFoUniqueId(cur.getString(2));
					da.setHeightDc(cur.getString(5));
					// Without floor-object walls, a wall reading takes its area from getWallSqft
					// and getLowerWall, not from column 6. For example, 40 lnft with no height
					// gives a wall area of 240 and a lower wall of 80.
					if(!isfoExists){
						if(!da.foName().toUpperCase().contains("WALL"))
							da.setFoSpecSqft(cur.getString(6)); //taking foot square
						else{
							float wallfeet = getWallSqft(cur.getString(1));
							float lwall = getLowerWall(cur.getString(1));
							da.setFoSpecSqft(String.valueOf(wallfeet));
							da.setlowerWallSqft(String.valueOf(lwall));
						}
					}
					else
					{
						if(!da.foName().toUpperCase().contains("WALL"))
							da.setFoSpecSqft(cur.getString(6));
					    else{
					    	// Column 6 is the squared wall length here. Lower wall =
					    	// round(sqrt(sqft) - 0.33) * 2.0; for a squared length of 25: sqrt 5,
					    	// minus 0.33 is 4.67, rounds to 5, giving 10.0.
					    	da.setCalculateFoSqft(cur.getString(6));
					    	if(StringUtil.isValidFloatVal(cur.getString(6)))
					    		da.setlowerWallSqft(String.valueOf(Math.round((Math.sqrt(Float.parseFloat(cur.getString(6))) - (0.33))) * 2.0));
					    }
					}
				    da.setAffFoSpecSqft(cur.getString(7));
					da.setAffFoSqftPer(cur.getInt(8));	
					da.setAreaLinearFeet(cur.getString(9));
					da.setAreaObst(cur.getString(10));	
					// TOT_AFF_SQFT_DC can be NULL; Double.parseDouble then throws, and the catch
					// keeps the reading's default total.
					try{
						da.setTotAffSqft(Double.parseDouble(cur.getString(11)));
					}catch(Exception e){
						e.printStackTrace();
					}
					da.setAffLnrFeet(cur.getString(12));
					da.setAffLnrPer(cur.getInt(13));	
					da.setTotSqft(cur.getDouble(14));
					da.setTotAffSqftPer(cur.getDouble(15));
					da.setCatId(cur.getString(16));
					da.setClsId(cur.getString(17));	
					da.set_area_ln_feet_tx(StringUtil.toString(cur.getString(18)));	
					da.setAffLowerWallSqft(cur.getString(19));
					da.setAffLowerWallSqftPer(cur.getInt(20));
					Readings().add(da);					
    
				    idx++;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cur);
		}
		
		// Layouts are rebuilt only on a floor-only load, after all readings are in place.
		if(flooronly){
			populateLayouts(affrh2lnr,affrblnr);
		}
	}
	
	
	public ArrayList<SummariseActivityLayout> sumLayouts(){
		if(_sumlayouts == null){
			_sumlayouts = new ArrayList<SummariseActivityLayout>();				
		}
		return _sumlayouts;
	}
	
	public ArrayList<ClassActivityDeterMinLayout> Layouts(){
		if(_layouts == null){
			_layouts =	new ArrayList<ClassActivityDeterMinLayout>();			
		}
		return _layouts;
	}
	
	/**
	 * Builds 101 entries, "0" to "100", so a spinner position equals the percentage it shows.
	 */
	String[] percent() {
		String[] strArr = new String[101];
		strArr[0] = "0";		
		for (int i = 1; i <= 100; i++) {
			strArr[i] = String.valueOf(i);
		}
		return strArr;
	}
	
	/**
	 * Same as percent() but with a "%" suffix; position 25 shows "25%".
	 */
	String[] percentVal() {
		String[] strArr = new String[101];
		strArr[0] = "0%";		
		for (int i = 1; i <= 100; i++) {
			strArr[i] = String.valueOf(i + "%");
		}
		return strArr;
	}
	
	/**
	 * Rebuilds the layouts from the readings. A wall reading produces a plain layout followed by
	 * one flagged as the affected-below variant. The alternate flag flips once per reading, not
	 * once per layout, so both wall layouts share the same shading.
	 */
	public void populateLayouts(float affrh2in,float affrbin){
		
		Layouts().clear();
		boolean alternate = true;
		boolean affectedwall = true;
		ClassActivityDeterMinLayout last = null;
		for(DryArea r : Readings()){
			if(r.foName().toUpperCase().contains("WALL"))
			{
				last = addLayout(r,last,alternate,affrh2in,affrbin);
				last = addLayout(r,last,alternate,affectedwall,affrh2in,affrbin);				
			}
			else
				last = addLayout(r,last,alternate,affrh2in,affrbin);				
			alternate = !alternate;
		}
	}
	
	/**
	 * Variant that passes the affected-below flag to the layout; each call builds a fresh percent
	 * array.
	 */
	ClassActivityDeterMinLayout addLayout(DryArea r,ClassActivityDeterMinLayout lastlayout,boolean alternate,boolean iseffectedb2feet,float affrh2in, float affrbin){
		final ClassActivityDeterMinLayout layout = new ClassActivityDeterMinLayout(CurrentActivity(),r,percent(),ControlWidth(),this,alternate,iseffectedb2feet,affrh2in,affrbin);
		Layouts().add(layout);		
		return layout;
	}
	
	ClassActivityDeterMinLayout addLayout(DryArea r,ClassActivityDeterMinLayout lastlayout,boolean alternate,float affrh2in, float affrbin){
		final ClassActivityDeterMinLayout layout = new ClassActivityDeterMinLayout(CurrentActivity(),r,percent(),ControlWidth(),this,alternate,affrh2in,affrbin);
		Layouts().add(layout);
		return layout;
	}	
	
	/**
	 * Clears both holders and builds the summary layout from the area's current database values.
	 * It copies the floor and ceiling percent and affected sqft from any existing surface layouts
	 * into the summary, then adds the linear-feet row, the class/category row and the hidden
	 * class-info row. Any exception is printed and may leave the holders partly filled.
	 */
	public void loadSummarizeView(LinearLayout summaryholder,LinearLayout familyholder){
	    try{
	    	sumLayouts().clear();
	        summaryholder.removeAllViews();
	        familyholder.removeAllViews();
	        // Throws when no readings are loaded, which ends the method in the catch before any
	        // view is added.
	        Readings().get(0);
	        // getDryAreasInfo2 returns an empty list when the area row is missing, so get(0)
	        // throws in the same way.
	        final DryArea dr = getDryAreasInfo2(areaId()).get(0);
	        
	        final LinearLayout holder = new LinearLayout(CurrentActivity());
	        holder.setOrientation(LinearLayout.HORIZONTAL);
	        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
	        
	        linLayoutParam.weight = 1.0f;
	        linLayoutParam.gravity = Gravity.LEFT;		        
	        holder.setLayoutParams(linLayoutParam);
	        
	        final SummariseActivityLayout layout = new SummariseActivityLayout(CurrentActivity(),Layouts(),ControlWidth(),this,dr);
	        summaryholder.addView(layout.addHeaderCaption());
	        holder.addView(layout.addSummariseInfo());
	        holder.addView(layout.addSwitchControl());
	        if(Layouts().size() > 0){
		        for(ClassActivityDeterMinLayout l : Layouts()){
		        	if("FLOOR".equalsIgnoreCase(l.ReadingRow().foName())){			        		
		        		// Spinner positions match percentages (see percent()), so the position
		        		// copies over unchanged.
		        		layout.affFlrPerControl().setSelection(l.MaterialControl().getSelectedItemPosition());
			        	final String value = l.AffSqftControl().getText().toString();	
			        	layout.affFlrAreaSqftControl().setText(value);	        		
		        	}
		        	else if("CEILING".equalsIgnoreCase(l.ReadingRow().foName())){
		        		layout.affCeilingPerControl().setSelection(l.MaterialControl().getSelectedItemPosition());
			        	final String value = l.AffSqftControl().getText().toString();	
			        	layout.affCeilingAreaSqftControl().setText(value);	        		
		        	}
		        }
			}
	        
	        holder.setGravity(Gravity.LEFT);
	        summaryholder.addView(holder);
	        summaryholder.setBackgroundColor(CurrentActivity().getResources().getColor(R.color.aliceblue));
	        
	        familyholder.setPadding(0,UIUtils.getConvertDpToPx(CurrentActivity(),10),0,15);	
	        familyholder.addView(LinearFeetRow());
	        
	        familyholder.addView(classCatRow());	        
	        familyholder.setBackgroundResource(R.drawable.table_row_bg);
	        	        
	        
	        // trClsInfo exists only after this point. setCurrentClass, setClsInfoText and the
	        // class spinner listener all set its visibility.
	        trClsInfo = new TableRow(CurrentActivity());
	        tvClsInfo = UIUtils.addGridViewTextItem2(trClsInfo, CurrentActivity(), "", ControlWidth()*2, 3, false);
	        
	        familyholder.addView(trClsInfo);
	        trClsInfo.setVisibility(View.GONE);
	       
	        sumLayouts().add(layout);
	        
	    }catch(Throwable t){
	    	t.printStackTrace();
	    }
	}
	
	/**
	 * Returns at most one DryArea with every surface defaulted and totals computed. For example,
	 * floor 100/20 aff, ceiling 100/0, wall 240/30, lower wall 80/10 gives total aff 60 over 520,
	 * which is 11.54%. A zero total gives Infinity (clamped below) or, for 0/0, NaN, which passes
	 * through unclamped.
	 */
	public ArrayList<DryArea> getDryAreasInfo2(String id) {
	    String[] args = { id };
	    ArrayList<DryArea> list = new ArrayList<DryArea>();
	    Cursor cur = null;

	    try {
	        final DBHelper dbHelper = DBInitializer.getDbHelper();
	        final SQLiteDatabase db = dbHelper.getWritableDatabase();
	        
	        cur = db.rawQuery("SELECT IFNULL(FLOOR_SQFT,AREA_SQ_FEET_DC),IFNULL(FLOOR_AFF_SQFT_DC,area_affected_sq_feet), "
	        	+"IFNULL(FLOOR_AFF_SQFT_PER,AFF_SQ_FT_PERCENT_DC),"
	            + "IFNULL(WALL_SQFT,AREA_LN_FEET_DC*(IFNULL(AREA_HEIGHT_DC,8)-2)) AS WALL_SQFT,WALL_AFF_SQFT_DC, WALL_AFF_SQFT_PER,"
	            + "IFNULL(LOWER_WALL_SQFT,AREA_LN_FEET_DC*2)  AS LOWER_WALL_SQFT,"
	            +"LOWER_WALL_AFF_SQFT_DC,LOWER_WALL_AFF_SQFT_PER,"
	            + " IFNULL(CEIL_SQFT,AREA_SQ_FEET_DC),IFNULL(CEIL_AFF_SQFT_DC,0),"
	            + "IFNULL(CEIL_AFF_SQFT_PER,0),"
	            + "CAT_ID_NB,CLS_ID_NB,AREA_OBST_NB,GUID_tX,AREA_LN_FEET_DC,AREA_LN_FEET_TX,AREA_AFFECTED_LN_FEET,AFF_LN_FT_PERCENT_DC "
	            + " FROM DRY_AREA WHERE GUID_TX=?", args);
	        
	        if(cur.moveToNext()) {
	            final DryArea da = new DryArea();
	            da._floorSqft = cur.getDouble(0);
	            da._floorAffSqFtDc = cur.getDouble(1);
	            da._floorAffSqFtPerc = cur.getDouble(2);
	            da._wallSqft = cur.getDouble(3);
	            // A zero or NULL wall area is recomputed through getWallSqft using the row's GUID
	            // (column 15).
	            if(da._wallSqft == 0)
	            	da._wallSqft = getWallSqft(cur.getString(15)); 
	            da._wallAffSqFtDc = cur.getDouble(4);
	            da._wallAffSqFtPerc = cur.getDouble(5);
	            // A zero lower-wall area falls back to getLowerWall, which defaults to linear feet
	            // times 2.
	            if(cur.getDouble(6)!=0)
	            	da.setlowerWallSqft(String.valueOf(cur.getDouble(6)));
	            else
	            	da.setlowerWallSqft(String.valueOf(getLowerWall(cur.getString(15))));
	            
	            da.setAffLowerWallSqft(String.valueOf(cur.getDouble(7)));
	            da.setAffLowerWallSqftPer(cur.getInt(8));
	            da._ceilSqft = cur.getDouble(9);
	            da._ceilAffSqFtDc = cur.getDouble(10);
	            da._ceilAffSqFtPerc = cur.getInt(11);
	            da.set_cat_id_nb(cur.getString(12));
	            da.set_cls_id_nb(cur.getString(13));
	            da.set_area_obst_nb(cur.getString(14));

	            // The lower-wall strings come from String.valueOf(double), so parsing them back
	            // cannot fail.
	            da._totalAffSqft = da._floorAffSqFtDc + da._wallAffSqFtDc + Double.parseDouble(da._affLowerWallSqft) + da._ceilAffSqFtDc;
	            da._totalSqFt = da._floorSqft + da._ceilSqft + da._wallSqft + Double.parseDouble(da._lowerWallSqft);
	            da._totalAffSqftPerc = (da._totalAffSqft / da._totalSqFt) * 100;

				// When affected exceeds total (say 600 aff over 520), the total is raised to 600
				// and the percent capped at 100.
				if(da._totalAffSqftPerc > 100){
					da._totalSqFt = da._totalAffSqft;
					da._totalAffSqftPerc = 100;
				}
				da.set_guid_tx(cur.getString(15));
				da.set_area_ln_feet_dc(cur.getString(16));
				da.set_area_ln_feet_tx(cur.getString(17));
				da.setAffLnrFeet(cur.getString(18));
				da.setAffLnrPer(cur.getInt(19));
	            list.add(da);
	        }
	    } catch (Throwable t) {
	        t.printStackTrace();
	    } finally {
	        GenericDAO.closeCursor(cur);
	    }
	    return list;
	}
	
	/**
	 * Fills the layout holder with each layout's row; wall layouts that are not the below-2ft
	 * variant get a header row first. Floor and ceiling values flow from the summary into the
	 * layouts, the opposite direction to loadSummarizeView. It then builds the header holder and
	 * sets the class and category spinners from the stored area.
	 */
	public void loadLayouts(LinearLayout layoutholder,LinearLayout headerholder,boolean addtotalrow,LinearLayout familyholder){
		_parentLayout = layoutholder;
		layoutholder.removeAllViews();
		headerholder.removeAllViews();
		
		// Refreshes the caption only when the total row already exists; otherwise TotalControl
		// sets it when the row is built.
		if(this._totalRowControl != null){
			TotalControl().setText(caption());
		}
		
		// The holder is cached, so its old rows are removed before they are added again below.
		totalCountRowHolder().removeAllViews();
		
		for(ClassActivityDeterMinLayout l : Layouts()){
			if(l.ReadingRow().foName().toUpperCase().contains("WALL")){
				if((!l.isBelow2ft())){
					layoutholder.addView(l.headerRow());
				}
			}
			
			layoutholder.addView(l.Row());
			for(SummariseActivityLayout l2 : sumLayouts())
			{							
				if("FLOOR".equalsIgnoreCase(l.ReadingRow().foName())){
					l.MaterialControl().setSelection(l2.affFlrPerControl().getSelectedItemPosition());
					l.AffSqftControl().setText(l2.affFlrAreaSqftControl().getText());					
				}					
				else if("CEILING".equalsIgnoreCase(l.ReadingRow().foName())){
					l.MaterialControl().setSelection(l2.affCeilingPerControl().getSelectedItemPosition());
					l.AffSqftControl().setText(l2.affCeilingAreaSqftControl().getText());					
				}
			}
		}

		UIUtils.addViewToTableRow(headerholder, CurrentActivity());
		headerholder.addView(totalCountRowHolder());
		totalCountRowHolder().addView(totalCountRow());
		totalCountRowHolder().addView(obstacleRow());
		headerholder.addView(classCatRow());
		// setCurrentClass needs trClsInfo; if loadSummarizeView has not run, the resulting
		// exception is caught inside setCurrentClass.
		setCurrentClass();
		setCurrentCategory();
	}
	
	/**
	 * Created once, but its layout params are reapplied on every call.
	 */
	LinearLayout totalCountRowHolder(){
		if(_totalCountRowHolder == null){
			_totalCountRowHolder = new LinearLayout(CurrentActivity());
			_totalCountRowHolder.setOrientation(LinearLayout.HORIZONTAL);
		}
		LinearLayout.LayoutParams linParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		_totalCountRowHolder.setLayoutParams(linParam);		 		
		return _totalCountRowHolder;
	}
	
	/**
	 * The stored CAT_ID_NB is used directly as the spinner position, since position 0 is "Select".
	 * A missing area or a non-numeric id throws inside the try and is only printed.
	 */
	public void setCurrentCategory(){
		final DryArea dryarea = GenericDAO.getDryArea(ClassActivityDeterminContainer.this.getActivity().AreaId(), "1");		
		try
		{	
			int catidnb = Integer.parseInt(dryarea.get_cat_id_nb());			
			categoryMenuControl().setSelection(catidnb);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * The stored class number is the spinner position; the info index is one less because alDc is
	 * zero-based. For example, stored class 2 selects position 2 and shows alDc entry 1. A stored
	 * 0 hides the info row.
	 */
	public void setCurrentClass(){
		final DryArea dryarea = GenericDAO.getDryArea(ClassActivityDeterminContainer.this.getActivity().AreaId(), "1");
		try
		{			
			int clsidnb = Integer.parseInt(dryarea.get_cls_id_nb());
			recClassMenuControl().setSelection(clsidnb);
			if(clsidnb != 0) {
				clsidnb -=1;
				setClsInfoText(clsidnb);
				trClsInfo.setVisibility(View.VISIBLE);
			} else
				trClsInfo.setVisibility(View.GONE);
			
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * Needs a summary layout. With floor-wet checked, the recommendation is hidden. Otherwise the
	 * summary's total percent is mapped by getClassType; for example, 12% gives 2, which sets the
	 * label to index 2 of getClassTypeName and the spinner to position 2.
	 */
	public void setRecommendedClass(){
		final SummariseActivityLayout a= sumLayouts().get(0);
		if(a.cbFlrWet.isChecked())
			showHideRecommendationPanel(View.GONE);
		else{
			showHideRecommendationPanel(View.VISIBLE);
			areaClassValControl().setText(getClassTypeName()[getClassType(a.calculateTotalPercent())]);
			recClassMenuControl().setSelection(getClassType(a.calculateTotalPercent()));
		}
	}
	
	public void showHideRecommendationPanel(int visibility){
		areaClassValControl().setVisibility(visibility);
		areaClassCaptionControl().setVisibility(visibility);
	}
	
	/**
	 * The field is assigned before setControl runs. setControl calls actionRow() again, and that
	 * nested call returns this same row instead of recursing.
	 */
	private TableRow actionRow(){
		if(_actionRow == null){
			_actionRow = new TableRow(CurrentActivity());
			_actionRow.setGravity(Gravity.RIGHT);			
			setControl();
			closeControl();
		}
		_actionRow.setBackgroundResource(R.drawable.transparentback);
		return _actionRow;
	}
	
	private View RootView;
	/**
	 * Refreshing the static metrics here also changes widths for any other live container. Hiding
	 * the keyboard throws when no view has focus; the catch only prints that.
	 */
	public ClassActivityDeterminContainer(Activity act,View Rv){
		setCurrentActivity(act);
		setMetricsControl(act);
		this.RootView=Rv;
		try {
			InputMethodManager imm = (InputMethodManager) _currentActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_currentActivity.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * The button is hidden; when clicked it runs save(). Layout params, listener and visibility
	 * are reapplied on every call.
	 */
	private Button setControl(){
		if(_setValControl == null){
			_setValControl = UIUtils.addButtonsOnTableRow(actionRow(), CurrentActivity(),"Set recommended class","",200,1);
		}
		LayoutParams lph = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lph.gravity = Gravity.RIGHT;	
		lph.setMargins(0,0,10,0);
		_setValControl.setLayoutParams(lph);
		_setValControl.setOnClickListener(Button_OnClick);
		_setValControl.setVisibility(View.GONE);
		return _setValControl;
	}
	
	private void closeControl(){		
	}
	
	/**
	 * The field is assigned before the caption and spinner getters run, because each of them calls
	 * classCatRow() to add itself. Children appear in call order: category caption, category
	 * spinner, class caption. The class spinner joins when recClassMenuControl is first called.
	 */
	public TableRow classCatRow(){
		if(_clsCatRow == null){
			_clsCatRow = new TableRow(CurrentActivity());
			LinearLayout.LayoutParams trlph = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,UIUtils.getConvertDpToPx(CurrentActivity(), 70));
			trlph.gravity = Gravity.CENTER_VERTICAL;				
			trlph.setMargins(0, 0, 0, 10);
			_clsCatRow.setLayoutParams(trlph);
			_clsCatRow.setGravity(Gravity.CENTER_VERTICAL);						
			categoryCaptionControl();
			categoryMenuControl();
			recClassCaptionControl();
		}
		_clsCatRow.setBackgroundResource(R.drawable.transparentback);
		return _clsCatRow;
	}		
		
	/**
	 * Writes the usage note only when the stored class is non-empty and not "0"; otherwise the
	 * text view keeps its current text.
	 */
	public void setClsText(String id){
		TextView _clsUse=(TextView) RootView.findViewById(R.id.textViewClsUsage);
		if(_clsUse!=null){			
			DryArea dryArea=GenericDAO.getDryArea(id,
														"1");
			if (dryArea != null && !StringUtil.isEmpty(dryArea.get_cls_id_nb())&&!"0".equalsIgnoreCase(dryArea.get_cls_id_nb())) {
				_clsUse.setText("(" + dryArea.get_area_nm()
						+ " currenty uses class "+dryArea.get_cls_id_nb()+")");
			}
		}
	}
	
	/**
	 * The first call needs at least one reading with a numeric class id; Integer.parseInt throws
	 * on null or non-numeric input. Building the adapter also loads alDc, which later lookups of
	 * class names and descriptions use.
	 */
	public Spinner recClassMenuControl(){
		if(_clsControl == null){
			_clsControl = UIUtils.addSpinnerToList(classCatRow(), CurrentActivity(), setAdapterValue("CLASS"), ControlWidth(), 4);		    
			_clsControl.setSelection(Integer.parseInt(Readings().get(0).ClsId()));
			_clsControl.setOnItemSelectedListener(ClassSpinner_OnSelected);
			_clsControl.setOnTouchListener(Spinner_OnTouch);
		}
		LayoutParams lph = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lph.gravity = Gravity.CENTER_VERTICAL;	
		lph.setMargins(0,0,10,0);
		_clsControl.setLayoutParams(lph);
		
		return _clsControl;
	}

	public TextView recClassCaptionControl(){
		if(_recClsCaptionControl == null){
			_recClsCaptionControl = UIUtils.addGridViewTextItem(classCatRow(), CurrentActivity(), "Class of water intrusion", ControlWidth(), 4, true);
			_recClsCaptionControl.setTextSize(13);
		}		
		return _recClsCaptionControl;
	}	
	
	/**
	 * Built once; touching it sets isTouched, so later selections mark the activity dirty.
	 */
	public Spinner categoryMenuControl(){
		if(_catControl == null){
			_catControl = UIUtils.addSpinnerToList(classCatRow(), CurrentActivity(), setAdapterValue("CAT"), ControlWidth(), 4);						
			_catControl.setOnItemSelectedListener(Spinner_OnSelected);
			_catControl.setOnTouchListener(Spinner_OnTouch);
		}
		return _catControl;
	}
	
	public TextView categoryCaptionControl(){
		if(_catCaptionControl == null){
			_catCaptionControl = UIUtils.addGridViewTextItem(classCatRow(), CurrentActivity(), "Category of water intrusion", ControlWidth(), 4, true);
			_catCaptionControl.setTextSize(13);
		}
		return _catCaptionControl;
	}
	
	private  String[] setAdapterValue(String adapter){	
		return fillArrays(adapter);
	}
	
	ArrayList<DryClasses> alDc=null;
	ArrayList<DryCategory> alDcat=null;
	/**
	 * Position 0 is always "Select", so database entry i-1 sits at position i. When the database
	 * list is null or empty, five fixed entries are used. alDc and alDcat keep the lists for
	 * setClsInfoText and getClassTypeName.
	 */
	private String[] fillArrays(String adapter){
		String[] items = new String[5];
		if("CAT".equalsIgnoreCase(adapter)){	
			alDcat=GenericDAO.getDryCategories();
			if(alDcat!=null&&alDcat.size()>0){
				items=new String[alDcat.size()+1];
				items[0]="Select";
				for(int i=1;i<=alDcat.size();i++){
					items[i]=alDcat.get(i-1).getCatSubName();
				}
			}else{
			items[0]="Select";
			items[1]="Category 1 clear water";
			items[2]="Category 2 grey water";
			items[3]="Category 3 black water";
			items[4]="Category 4 special hazard";
			}
		}else{
			alDc=GenericDAO.getDryClasses();
			if(alDc!=null&&alDc.size()>0){
				items=new String[alDc.size()+1];
				items[0]="Select";
				for(int i=1;i<=alDc.size();i++){
					items[i]=alDc.get(i-1).getClsSubName();
				}
			}else{
			items[0]="Select";
			items[1]="Class 1 (<5% water intrusion)";
			items[2]="Class 2 (5% - 40% water intrusion)";
			items[3]="Class 3  (>40% water intrusion)";
			items[4]="Class 4 (deeply held or bound water)";
			}
		}		
		return items;
	}
	
	/**
	 * Same self-adding pattern as classCatRow: the field is set before the caption, field and
	 * spinner getters add themselves.
	 */
	private TableRow floorWetLnFtRowRow(){
		if(floorWetRowLnFtRow == null){
			floorWetRowLnFtRow = new TableRow(CurrentActivity());			
	
			affLnrFeetCaptionControl();
			affLnrFeetControl();
			TotAffLnrPerControl();
		}
		return floorWetRowLnFtRow;
	}
	
	private TableRow floorWetSqFtRow(){
		if(floorWetRowSqFtRow == null){
			floorWetRowSqFtRow = new TableRow(CurrentActivity());			
	
			affSqFtCaptionControl();
			affSqFeetControl();
			TotAffSqFtPerControl();
		}
		return floorWetRowSqFtRow;
	}
	
	private TextView tfPercentCaptionControl(){
		if(tfPerCaption == null){
			tfPerCaption = UIUtils.addGridViewTextItem(floorWetSqFtRow(), CurrentActivity(), "%", ControlWidth(), 4, true);
		}
		return tfPerCaption;
	}
	
	
	/**
	 * The row holds the recommended-class caption, and areaClassValControl adds the value later. A
	 * missing first reading makes setClsText's argument throw, which is caught here.
	 */
	public TableRow LinearFeetRow(){
		if(_lnFeetRow == null){
			_lnFeetRow = new TableRow(CurrentActivity());
			areaClassCaptionControl();
			try{
				setClsText(Readings().get(0).Id());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		_lnFeetRow.setBackgroundResource(R.drawable.transparentback);
		return _lnFeetRow;
	}
				
	
	
	/**
	 * The initial text is the first reading's class label. Gravity and colours are reapplied on
	 * every call.
	 */
	public TextView areaClassValControl(){
		if(_affClsValue == null){
			_affClsValue = UIUtils.addGridViewTextItem(LinearFeetRow(), CurrentActivity(), Readings().get(0).ClsIdText(), ControlWidth(), 3, false);			
		}
		_affClsValue.setGravity(Gravity.CENTER);
		_affClsValue.setTextColor(Color.BLUE);
		_affClsValue.setBackgroundColor(Color.YELLOW);
		return _affClsValue;
	}
	
	public TextView areaClassCaptionControl(){
		
		if(_affClsCaption == null){
			_affClsCaption = UIUtils.addGridViewTextItem(LinearFeetRow(), CurrentActivity(), "Recommended class", ControlWidth()*2, 3, true);
			_affClsCaption.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,UIUtils.getConvertDpToPx(CurrentActivity(), 45)));
			_affClsCaption.setPadding(20,0,10,0);
			_affClsCaption.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);	
			_affClsCaption.setTextSize(13);
		}
		return _affClsCaption;
	}
	
	/**
	 * Position equals percentage, because percentVal() fills index i with "i%".
	 */
	private int selectedPercentage(){												
		return TotAffLnrPerControl().getSelectedItemPosition();
	}
	
	/**
	 * Zero clears the field to "0". Otherwise the affected linear feet are the first reading's
	 * linear feet times the selected percentage / 100; for example, 40 * 25 / 100 = 10. The
	 * recommendation is refreshed only on that non-zero path.
	 */
	protected void changeAreaSqftTx(int value){
		if(value == 0)
		{
			affLnrFeetControl().setText("0");
		}
		else
			try{
				affLnrFeetControl().setText(Utils.getDecimalFormat(CurrentActivity(), (Float.parseFloat(Readings().get(0).areaLinearFeet()) * selectedPercentage() / 100 )));
				setRecommendedClass();
			}catch(Throwable t){
				t.printStackTrace();
			}
	}
	
	/**
	 * clsIdnb is zero-based and must fall within alDc when classes came from the database.
	 * Database classes show the name in blue bold followed by the bold description, as HTML.
	 * Otherwise indices 0 to 3 map to fixed descriptions and any other index gives empty text.
	 */
	private void setClsInfoText(int clsIdnb) {
		 trClsInfo.setVisibility(View.VISIBLE);
		 String info = "";
		 if(alDc != null && alDc.size() > 0) {
			 info = alDc.get(clsIdnb).getClsDescription();
			 String name = alDc.get(clsIdnb).getClsName();
			 if(!StringUtil.isEmpty(name) ) //if not empty 
				 info = "<font color='blue'><b>" + name + ":</b></font>" + "<b>" + info + "</b>";
			tvClsInfo.setText(Html.fromHtml(info));
		 }
		 else {
			 switch(clsIdnb) {
			 	case 0:
			 		info = "Wet, porous materials repesent less than 5% of combined floor, wall and ceiling surface area in space";
			 		break;
			 	case 1:
			 		info = "Wet, porous materials repesent around 5% to 40% of combined floor, wall and ceiling surface area in space";
			 		break;
			 	case 2:
			 		info = "Wet, porous materials repesent more than 40% of combined floor, wall and ceiling surface area in space";
			 		break;
			 	case 3:
			 		info = "(Deeply held or bound water) water intrusion that involves a significant amount of water absorption into low evaporation materials (e.g. plaster, wood, concrete, masonry) or low evapoation assemblies (e.g. multilayer wallboard, multilayer subfloors, gym floors or other complex, built-up assemblies). Drying may require methods, longer drying times or substantial water vapor pressure differentials";
			 		break;
			 }
			 tvClsInfo.setText(info);
		 }
	}
	
	/**
	 * Built in the linear-feet row with the first reading's affected linear feet, 50 dp wide.
	 */
	public NumericTextBox affLnrFeetControl(){
		if(_affLnrFeetControl == null){
			_affLnrFeetControl = UIUtils.addNumericTextBoxValueToList(floorWetLnFtRowRow(),CurrentActivity(),Readings().get(0).AffLnrFeet(),"",UIUtils.getConvertDpToPx(CurrentActivity(),50),1,false,false,true);
			LayoutParams lph = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lph.gravity = Gravity.CENTER_VERTICAL;	
			_affLnrFeetControl.setLayoutParams(lph);	
		}
		
		_affLnrFeetControl.setVisibility(View.INVISIBLE);
		if(!getActivity().sigAbsorbSwitchControl().isChecked())
			_affLnrFeetControl.setVisibility(View.VISIBLE);
		_affLnrFeetControl.setVisibility(View.GONE);
		return _affLnrFeetControl;
	}
	
	/**
	 * The caption embeds the first reading's linear-feet text when it is first built.
	 */
	public TextView affLnrFeetCaptionControl(){
		if(_affLnftCaption == null){
			_affLnftCaption = UIUtils.addGridViewTextItem(floorWetLnFtRowRow(), CurrentActivity(), "Affected wall linear ft. below 2 feet ( total lnft ft. " + Readings().get(0).get_area_ln_feet_tx() + ")", ControlWidth(), 4, true);
			_affLnftCaption.setTextSize(13);
		}
		_affLnftCaption.setVisibility(View.INVISIBLE);
		if(!getActivity().sigAbsorbSwitchControl().isChecked())
			_affLnftCaption.setVisibility(View.VISIBLE);
		_affLnftCaption.setVisibility(View.GONE);
		return _affLnftCaption;
	}
	

	/**
	 * Shown only while the floor-wet switch is off; otherwise it stays INVISIBLE and keeps its
	 * space.
	 */
	public NumericTextBox affSqFeetControl(){
		if(_affSqFeetControl == null){
			_affSqFeetControl = UIUtils.addNumericTextBoxValueToList(floorWetSqFtRow(),CurrentActivity(),Readings().get(0).AffLnrFeet(),"",UIUtils.getConvertDpToPx(CurrentActivity(),50),1,false,false,true);
			LayoutParams lph = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lph.gravity = Gravity.CENTER_VERTICAL;	
			_affSqFeetControl.setLayoutParams(lph);	
		}
		
		_affSqFeetControl.setVisibility(View.INVISIBLE);
		if(!getActivity().floorWetControl().isChecked())
			_affSqFeetControl.setVisibility(View.VISIBLE);
		return _affSqFeetControl;
	}
	
	public TextView affSqFtCaptionControl(){
		if(_affSqFtCaption == null){
			_affSqFtCaption = UIUtils.addGridViewTextItem(floorWetSqFtRow(), CurrentActivity(), "Affected wall sq. ft. below 2 feet (affected linear ft: * 2 inches by default)", ControlWidth(), 4, true);
			_affSqFtCaption.setTextSize(13);
		}
		_affSqFtCaption.setVisibility(View.INVISIBLE);
		if(!getActivity().floorWetControl().isChecked())
			_affSqFtCaption.setVisibility(View.VISIBLE);
		return _affSqFtCaption;
	}
	
	
	/**
	 * Created before its children, because TotalControl and TotMaterialControl call
	 * totalCountRow() to attach themselves. Its width is half the control width.
	 */
	private TableRow totalCountRow(){
		if(_totalRowControl == null){
			_totalRowControl = new TableRow(CurrentActivity());			
			TotalControl();
			TotMaterialControl();
			LinearLayout.LayoutParams trlph = new LinearLayout.LayoutParams(ControlWidth()/2,LinearLayout.LayoutParams.WRAP_CONTENT);
			_totalRowControl.setLayoutParams(trlph);
		}
		_totalRowControl.setBackgroundResource(R.drawable.transparentback);
		return _totalRowControl;
	}

	/**
	 * Width is half the control width minus 150 dp; the caption text is reset on every call.
	 */
	TextView TotalControl(){
		if(_totNameControl == null){
			_totNameControl = UIUtils.addGridViewTextItem(totalCountRow(), CurrentActivity(), caption(), ControlWidth()/2 - UIUtils.getConvertDpToPx(CurrentActivity(), 150), 1, true);
			_totNameControl.setTextSize(12);
			_totNameControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);	
			_totNameControl.setPadding(5,0,0,0);
		}
		_totNameControl.setText(caption());
		return _totNameControl;
	}	
	
	/**
	 * Sums the actual-sqft field of every layout and skips any that will not parse. For example,
	 * "100", "240" and "abc" give "340.0".
	 */
	String getTotalSqft(){
		float sqft = 0;
		for(final ClassActivityDeterMinLayout l : Layouts())
		{
			try{
				sqft += Float.parseFloat(l.ActSqftControl().getText().toString());
			}catch(Throwable t){
				t.printStackTrace();
			}
		}		
		return String.valueOf(sqft);
	}
	
	/**
	 * Initial position is the first reading's affected linear-feet percent. The listeners are
	 * reattached on every call, and the spinner is visible only while significant absorption is
	 * off.
	 */
	public Spinner TotAffLnrPerControl(){
		if(_totAffLnrPerControl == null){						
			_totAffLnrPerControl = UIUtils.addSpinnerToList(floorWetLnFtRowRow(),CurrentActivity(),percentVal(),0,ControlWidth(),5);
			_totAffLnrPerControl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			_totAffLnrPerControl.setGravity(Gravity.CENTER);	
			_totAffLnrPerControl.setSelection(Readings().get(0).AffLnrPer());
		}
		_totAffLnrPerControl.setVisibility(View.INVISIBLE);
		if(!getActivity().sigAbsorbSwitchControl().isChecked())
			_totAffLnrPerControl.setVisibility(View.VISIBLE);

		_totAffLnrPerControl.setOnItemSelectedListener(Spinner_OnSelected);
		_totAffLnrPerControl.setOnTouchListener(Spinner_OnTouch);
		return _totAffLnrPerControl;
	}

	public Spinner TotAffSqFtPerControl(){
		if(_totAffSqFtPerControl == null){						
			_totAffSqFtPerControl = UIUtils.addSpinnerToList(floorWetSqFtRow(),CurrentActivity(),percentVal(),0,ControlWidth(),5);
			_totAffSqFtPerControl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			_totAffSqFtPerControl.setGravity(Gravity.CENTER);	
			_totAffSqFtPerControl.setSelection(Readings().get(0).AffLnrPer());
		}
		_totAffSqFtPerControl.setVisibility(View.INVISIBLE);
		if(!getActivity().floorWetControl().isChecked())
			_totAffSqFtPerControl.setVisibility(View.VISIBLE);
		return _totAffSqFtPerControl;
	}
	
	/**
	 * Read-only display. Its position is the stored total affected percent, and
	 * resetTotalAffValues updates it after a save.
	 */
	public Spinner TotMaterialControl(){
		if(_totpercentControl == null){						
			_totpercentControl = UIUtils.addSpinnerToList(totalCountRow(),CurrentActivity(),percent(),0,ControlWidth(),5);
			_totpercentControl.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			_totpercentControl.setGravity(Gravity.CENTER);	
			_totpercentControl.setSelection(Readings().get(0).getTotAffSqftPer());
			_totpercentControl.setEnabled(false);
		}

		return _totpercentControl;
	}
	
	/**
	 * Rebuilds the header cells at half the control width. Header() is called first so _header
	 * exists. The cell column count is fixed at 4 here, unlike Header(), which uses
	 * TotalColumns().
	 */
	private void setHeaderLayout(){
		
		Header().removeAllViews();
		int w = ControlWidth()/2;
		LayoutParams trlph = new LayoutParams(w,LayoutParams.WRAP_CONTENT);
		_header.setLayoutParams(trlph);	
		String[] strArr = new String[]{ "Surface", affDimensionCaption(), dimensionCaption(), "%" };
		w = ControlWidth()/2;
		for (int i = 0; i < strArr.length; i++) {
			final String s = strArr[i];
			final TextView tv = UIUtils.addHeaderTextItem(_header,CurrentActivity(),s,w,4);
			tv.setGravity(Gravity.CENTER);
		}
	}
	
	/**
	 * Stored as SIG_ABSORB: 1 when the activity's switch is on, else 0.
	 */
	private int sigAbsorbOnly(){
		return getActivity().sigAbsorbSwitchControl().isChecked()?1:0;    
	}
	
	private String affectedLinearFeet(){
		return affLnrFeetControl().getText().toString();
	}
	
	/**
	 * Formats the decimal field as feet followed by ' and inches followed by '', using
	 * FloorPlanUtils with a base of 12.
	 */
	private String affectedLinearFeetTx(){
		return FloorPlanUtils.getFeet(""+affectedLinearFeet()) + "'" +FloorPlanUtils.getInches(""+affectedLinearFeet(),12) + "''";
	}
	
	/**
	 * Only checked rows are validated, and the loop stops at the first failure.
	 */
	private boolean validate() {
		boolean valid = true;
			
			for(final ClassActivityDeterMinLayout l : Layouts())
			{
				if(l.FoNameControl().isChecked())
		        {
		            if(!l.validate()){
		                valid = false;
		                break;
		            }
		        }
			}		
		return valid;
	}
	
	private int floorWetOnly(){
		return getActivity().floorWetControl().isChecked()?1:0;
	}
	
	/**
	 * Empty or non-integer text counts as 0 obstacles.
	 */
	public int obsAmNumer(){
		if(StringUtil.isEmpty(obstacleInputControl().getText().toString()))
			return 0;
		else{
			try{
				return Integer.parseInt(obstacleInputControl().getText().toString());
			}catch(Throwable t){
				return 0;
			}
		}
	}
	
	/**
	 * Runs from the hidden button: nothing is written unless every checked row validates.
	 */
	public void save() {
		
		if(validate()) {
			saveInfo();
		}
	}
	
	/**
	 * For each chamber of the loss, computes its class factor, writes it to DRY_CHAMBER, then
	 * copies the loss's drying factors. The same ContentValues is reused, so CLASS_FACTOR is
	 * overwritten on each pass. A failure on one chamber is swallowed and the loop moves on to the
	 * next.
	 */
	private void updateDcProprties1(final String lossId,
			ContentValues updateValues) {
		DryChamber dryChamber = null;

		final ArrayList<DryChamber> arrDc = GenericDAO.getAllDryChamber(lossId);
		float classFactor = 0;
		for (int c = 0; c < arrDc.size(); c++) {
			dryChamber = arrDc.get(c);
			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				classFactor=Utils.getClassFactor(dryChamber.get_guid_tx());
				updateValues.put("CLASS_FACTOR",classFactor);
				dbHelper.updateRow2("DRY_CHAMBER", updateValues, "GUID_TX=?",dryChamber.get_guid_tx());	
				updateDryingFactors(dryChamber.get_guid_tx());
			} catch (Throwable e) {
			}
		}
	}
	
	/**
	 * The LOSS row comes from the stored LOSSID key, not from the chamber. Its indices and
	 * factors, plus a recomputed class factor, are written to the chamber. Errors are swallowed
	 * without logging.
	 */
	private void updateDryingFactors(String chamberId) {
		String[] args = { Utils.getKeyValue("LOSSID") };
		Cursor cur = null;
		try {
			final DBHelper dbHelper = DBInitializer.getDbHelper();
			final SQLiteDatabase db = dbHelper.getWritableDatabase();

			cur = db.rawQuery("SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX," +
								"BOD_FACTOR,BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,DTL_DEHHU_CALC " +
								" FROM LOSS WHERE GUID_TX=?", args);
			ContentValues updateValues = new ContentValues();
			if (cur.moveToNext()) {
				updateValues.put("BOD_INDEX",cur.getString(0));
				updateValues.put("BC_INDEX",cur.getString(1));
				updateValues.put("HVAC_INDEX",cur.getString(2));
				updateValues.put("WC_INDEX",cur.getString(3));
				updateValues.put("TBE_INDEX",cur.getString(4));
				updateValues.put("BOD_FACTOR",cur.getString(5));
				updateValues.put("BC_FACTOR",cur.getString(6));
				updateValues.put("HVAC_FACTOR",cur.getString(7));
				updateValues.put("WEATHER_FACTOR",cur.getString(8));
				updateValues.put("CLASS_FACTOR",Utils.getClassFactor(chamberId));
				updateValues.put("DTL_DEHHU_CALC",cur.getString(9));
				updateDcProprties(chamberId,updateValues);
			}
		} catch (Throwable t) {
			
		} finally {
			GenericDAO.closeCursor(cur);
		}
	}
	
	/**
	 * A missing chamber makes dc null; the resulting exception is swallowed.
	 */
	private void updateDcProprties(final String id,ContentValues updateVales){
			DryChamber dc = GenericDAO.getDryChamber(id, "1");
		
			try{
				final DBHelper dbHelper = DBInitializer.getDbHelper();
				dbHelper.updateRow2("DRY_CHAMBER", updateVales, "GUID_TX=?",dc.get_guid_tx());				
			}catch(Throwable t){
				
			}
	}	
	
	/**
	 * Saves every summary layout, clears the dirty flag, then updates the chamber factors, so
	 * those run after the summary writes. The area is repopulated always when showclsCommMessage
	 * is true, and otherwise only when the area row can no longer be found.
	 */
	private void saveProps(boolean showclsCommMessage) {		
		for(final SummariseActivityLayout f : sumLayouts()){
			f.save();
		}
		
		ClassCatHelperActivity activity = getActivity();
		activity.setDirty(false); 		
		
		ContentValues values = new ContentValues();				
		updateDcProprties1(Utils.getKeyValue("LOSSID"),values);	
		
		if(showclsCommMessage){
			getActivity().populateLayout(getActivity().AreaId());
		}
		else{
			if(!isArea(getActivity().AreaId())){			
				getActivity().populateLayout(getActivity().AreaId());
			}
		}
	}
	
	private boolean isArea(String areaid) {
		DryArea dry = GenericDAO.getDryArea(areaid, "1");
		return (dry != null);
	}
	
	/**
	 * Saves each checked row. Obstacle count, floor-wet and significant-absorption flags are
	 * written every time. The wall totals, area totals, linear feet, class and category are
	 * written only when a checked row's label contains ABOVE or BELOW.
	 */
	private void saveInfo() {
		ContentValues addValues = new ContentValues();		
		boolean updateFoSqFt = false;
		for(final ClassActivityDeterMinLayout row : Layouts()) 
		{			
			if(row.FoNameControl().isChecked()){													
				if(row.FoNameControl().getText().toString().toUpperCase().contains("ABOVE") || row.FoNameControl().getText().toString().toUpperCase().contains("BELOW")){
					updateFoSqFt = true;				
				}
				row.save();
			}		
			
		}
		
		final String[] args = { areaId()};
		// The concatenated values are integers from obsAmNumer, floorWetOnly and sigAbsorbOnly;
		// the GUID is bound as an argument.
		String sql = "UPDATE DRY_AREA SET AREA_OBST_NB='" + obsAmNumer() + "',FLOOR_WET_ONLY='" + floorWetOnly() + "',SIG_ABSORB= '" + sigAbsorbOnly() + "' WHERE GUID_TX=?";			
		DBInitializer.getDbHelper().tryExecuteWithArgs(sql,args);
		if(updateFoSqFt){
			// wall totals come from the floor object walls when they exist
			if(GenericDAO.isFoWallsExists(areaId())){
				final String[] wallArgs = { areaId(), areaId() };
				// Each sum is rounded to a whole number before it is stored on the area.
				sql = "UPDATE DRY_AREA SET WALL_AFF_SQFT_DC=(SELECT ROUND(SUM(IFNULL(WALL_AFF_SQFT_DC , 0 ))) FROM FLOOROBJECTWALLS WHERE PARENTID =?) WHERE GUID_TX =?";
				DBInitializer.getDbHelper().tryExecuteWithArgs(sql,wallArgs);
				sql = "UPDATE DRY_AREA SET LOWER_WALL_AFF_SQFT_DC=(SELECT ROUND(SUM(IFNULL(LOWER_WALL_AFF_SQFT_DC , 0 ))) FROM FLOOROBJECTWALLS WHERE PARENTID =?) WHERE GUID_TX =?";
				DBInitializer.getDbHelper().tryExecuteWithArgs(sql,wallArgs);
			}
			// Runs after the wall sums, so the recomputed totals include them.
			DBInitializer.getDbHelper().tryExecuteWithArgs(dryAreaUpCommand(), args);
			addValues = new ContentValues();	
			addValues.put("AREA_AFFECTED_LN_FEET",affectedLinearFeet());
			addValues.put("AREA_AFFECTED_LN_FEET_TX",affectedLinearFeetTx());	
			addValues.put("AFF_LN_FT_PERCENT_DC",TotAffLnrPerControl().getSelectedItemPosition());
			
			// Position 0 is "Select"; skipping it keeps the stored class or category unchanged.
			if(recClassMenuControl().getSelectedItemPosition() > 0){
				addValues.put("CLS_ID_NB", recClassMenuControl().getSelectedItemPosition());			
			} 
			if(categoryMenuControl().getSelectedItemPosition() > 0) {
				addValues.put("CAT_ID_NB", categoryMenuControl().getSelectedItemPosition());
			}
			
			final String areaid= areaId();
			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				dbHelper.updateRow2("DRY_AREA", addValues, "GUID_TX=?", areaId());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			// Reloads the saved area so the controls show the stored totals and class.
			resetTotalAffValues();
		}
	}

	/**
	 * With floor-wet checked, the affected linear feet must be non-zero. Otherwise at least one of
	 * wall above 2 ft, floor or ceiling must be non-zero. Unparseable text counts as 0, and each
	 * failure shows a toast.
	 */
	private boolean entriesGiven(){
		boolean flag=true;
		
		if(sumLayouts().get(0).cbFlrWet.isChecked()){
			double affectedlnrft = 0;
			try {
				affectedlnrft = Double.parseDouble(sumLayouts().get(0).affWLnrFeetControl().getText().toString());
			} catch (Exception e) {
			}
			if(affectedlnrft==0){
				Utils.showToast(getActivity(), "Affected lnr ft value is required.");
				return false;
			}
		}else{
			double affwalls2 = 0;
			try {
				affwalls2 = Double.parseDouble(sumLayouts().get(0).affWba2feetSqftControl().getText().toString());
			} catch (Exception e) {
			}
			
			double affflr = 0;
			try {
				affflr = Double.parseDouble(sumLayouts().get(0).affFlrAreaSqftControl().getText().toString());
			} catch (Throwable t) {
			}
			
			double affceiling = 0;
			try {
				affceiling = Double.parseDouble(sumLayouts().get(0).affCeilingAreaSqftControl().getText().toString());
			} catch (Throwable t) {
			}	
			
			if(affwalls2 == 0.0 && affceiling == 0.0 && affflr == 0.0){
				Utils.showToast(getActivity(), "Please provide some damage information.");
				return false;
			}
		}
		return flag;
	}
	
	/**
	 * Fails only for a floor over 25 sqft with wall-below-2ft damage and no wall-above, ceiling or
	 * linear-feet values. For example, floor 100, below-wall 30, all others 0 shows the toast.
	 * affflr >= 0 holds for any non-negative floor entry.
	 */
	private boolean entriesGiven1(){
		boolean flag=true;
		
		double floorsqft = 0;
		try {
			floorsqft = sumLayouts().get(0).dryAreaInfo().getfloorSqft();
		} catch (Exception e) {
		}
		
		
		double affectedlnrft = 0;
		try {
			affectedlnrft = Double.parseDouble(sumLayouts().get(0).affWLnrFeetControl().getText().toString());
		} catch (Exception e) {
		}
		
		double affwalls2 = 0;
		try {
			affwalls2 = Double.parseDouble(sumLayouts().get(0).affWba2feetSqftControl().getText().toString());
		} catch (Exception e) {
		}
		
		double affwallb2 = 0;
		try {
			affwallb2 = Double.parseDouble(sumLayouts().get(0).affWallAreab2feetSqftControl().getText().toString());
		} catch (Exception e) {
		}
		
		double affflr = 0;
		try {
			affflr = Double.parseDouble(sumLayouts().get(0).affFlrAreaSqftControl().getText().toString());
		} catch (Throwable t) {
		}
		
		double affceiling = 0;
		try {
			affceiling = Double.parseDouble(sumLayouts().get(0).affCeilingAreaSqftControl().getText().toString());
		} catch (Throwable t) {
		}			
		
		if(floorsqft > 25 && affflr >= 0 && affwallb2 >0 && affwalls2 == 0.0 && affceiling == 0.0 && affectedlnrft == 0)
		{
			Utils.showToast(getActivity(), "Affected lnr ft value is required.");
			return false;		
		}
		else
			return true;
	}
	
	/**
	 * Without the floor-wet check it saves directly. Otherwise it requires damage entries, then
	 * both category and class. It saves directly when the selected class text equals the
	 * recommended label, and asks for a comment when they differ. When selections are missing,
	 * validated=true saves anyway, while false shows spinner errors and does not save.
	 */
	public void saveDryAreaProps( final boolean checkfloorwetonlysave,boolean showClsMessageComments,boolean validated){
		boolean validate=true;		
		if(!checkfloorwetonlysave)
		{
			saveProps(false);
			return;
		}	
		
		if(!entriesGiven())
			return;
		
		validate=validateProps();
		if(validate)
		{
			// Compares display texts: the recommended label must match the selected spinner item
			// exactly, ignoring case.
			if(areaClassValControl().getText().toString().equalsIgnoreCase(recClassMenuControl().getSelectedItem().toString())){
				saveProps(false);
				if(showClsMessageComments)
					Utils.showToast(getActivity(), "Data Saved.");
			}				
			else			
			{
				if(!sumLayouts().get(0).cbFlrWet.isChecked() && showClsMessageComments)
				{
					// Saving then happens only from the dialog's OK button; the dialog has no
					// other button that saves.
					showCommentPopup();
				}
				else
				{
					if(!validated)
					{
						saveProps(false);
						Utils.showToast(getActivity(), "Data Saved.");
					}
					else
						saveProps(false);
				}
			}
		}
		else
		{
			if(!validated)
			{
				if(categoryMenuControl().getSelectedItemPosition()==0)
					showSpinnerError(categoryMenuControl(),"Category");
				
				if(recClassMenuControl().getSelectedItemPosition()==0)
					showSpinnerError(recClassMenuControl(),"Class");
			}
			else
				saveProps(false);
		}
		
	}
	
	/**
	 * True only when both category and class are past position 0 ("Select").
	 */
	private boolean validateProps(){
		boolean providevalue=true;
		
		if( categoryMenuControl().getSelectedItemPosition() > 0)
		{			
			if(recClassMenuControl().getSelectedItemPosition() > 0){
				providevalue=true;
			}
			else{
				providevalue=false;
			}
		}
		else
		{
			providevalue=false;
		}
		
		return providevalue;
	}
	
	private void showSpinnerError(Spinner spnr,String lbl){
		Utils.showSpinnerError(spnr, lbl + " is required");
	}
	
	private View.OnClickListener Button_OnClick = new View.OnClickListener(){
		public void onClick(View v) {
			save();
		}
	};
	
	/**
	 * setSelection in code also fires onItemSelected, so the dirty flag waits for a touch.
	 * isTouched is set only in onTouch and never cleared, so after the first touch later
	 * programmatic changes also mark the activity dirty.
	 */
	private AdapterView.OnItemSelectedListener ClassSpinner_OnSelected = new AdapterView.OnItemSelectedListener() {
		
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
		public void onItemSelected(AdapterView<?> arg0, View view, int pos,
				long row) {
	    	if(isTouched)
				getActivity().setDirty(true);
			// Spinner position p maps to alDc index p-1; "Select" hides the info row.
			if (pos > 0) {
				setClsInfoText(pos - 1);
			} else
				trClsInfo.setVisibility(View.GONE);
		}
	};
	
	
	
	private AdapterView.OnItemSelectedListener Spinner_OnSelected = new AdapterView.OnItemSelectedListener() {
		
		public void onItemSelected(AdapterView<?> arg0, View view, int pos,
				long id) {
			
			
			if(isTouched)
				getActivity().setDirty(true);	
		}

		
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}

		
	};
	
	boolean isTouched=false;
	/**
	 * Returns false so the touch still reaches the spinner and opens it.
	 */
	private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent me) {
			isTouched=true;
			return false;
		}
	};
	
	/**
	 * An empty comment falls back to a message naming both classes. The comment is stored under
	 * CLASSRECNOTE for the area, then saveProps(true) forces a repopulate.
	 */
	private void showCommentPopup(){
		final String defMsg = "Recommended class was " + areaClassValControl().getText().toString() + ", however user selected " + recClassMenuControl().getSelectedItem().toString();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(_currentActivity);
		alertDialog.setMessage("You have selected a class other than the recommended one.\n Please give some comments (Optional).");
		
		// Set an EditText view to get user input 
		final EditText et = new EditText(_currentActivity);
		alertDialog.setView(et);

		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	if(StringUtil.isEmpty(et.getText().toString()))
		    		Utils.createComments(defMsg,areaId(),"CLASSRECNOTE");
		    	else
		    		Utils.createComments(et.getText().toString(),areaId(),"CLASSRECNOTE");
		    	saveProps(true);
		    	getActivity().setDirty(false);
		     }
		});
		alertDialog.show();
	}
	
	/**
	 * When the area exists, refreshes the total percent spinner, linear feet and class label. It
	 * then recomputes the recommendation and selects the class item whose text matches the stored
	 * class label.
	 */
	private void resetTotalAffValues(){
		final DryArea dyarea = GenericDAO.getDryArea(areaId(), "1");
		if(dyarea != null){
			TotMaterialControl().setSelection(dyarea.getTotAffSqftPer());
			affLnrFeetControl().setText(dyarea.AffLnrFeet());
			areaClassValControl().setText(dyarea.ClsIdText());
			setRecommendedClass();
			setClassIndex(dyarea.ClsIdText());
		}
	}
	
	/**
	 * Selects the first item whose text equals the name, ignoring case; when nothing matches, the
	 * selection is left as it was.
	 */
	private void setClassIndex(String classname){
		int count = recClassMenuControl().getCount();
		for(int i = 0;i<count;i++){
			if( recClassMenuControl().getItemAtPosition(i).toString().equalsIgnoreCase(classname) ){
				recClassMenuControl().setSelection(i);
				return;
			}
		}		
	}
    
	/**
	 * Built the same way as the class spinner's items, so an index from getClassType lines up with
	 * the spinner positions.
	 */
	public String[] getClassTypeName() {
		String[] classes = null;
		if(alDc != null && alDc.size() > 0) {
			classes = new String[alDc.size() + 1];
			classes[0] = "Select";
			for(int i = 1; i <= alDc.size(); i++) 
				classes[i] = alDc.get(i-1).getClsSubName();
		} else {
			classes = new String[] { "Select", "Class 1 (<5% water intrusion)", "Class 2 (5% - 40% water intrusion)",
						"Class 3  (>40% water intrusion)","Class 4 (deeply held or bound water)" };
		}
		
		return classes;
	}
	
	/**
	 * Maps a percentage to classes 1 to 3 and never returns 4. For example, 4 gives 1, 5 gives 2,
	 * 40 gives 2 and 41 gives 3; negative values give 1.
	 */
	int getClassType(int value) {
		int val = 1;
		if(value < 5)
			val = 1;
		else 
			if(value >= 5 && value <= 40)
				val = 2;
			else
				val = 3;
		return val;
	}
	
	/**
	 * Clears the cached width and rereads the metrics, so ControlWidth reflects the current
	 * screen. With resizeall it resizes the header, total row, linear-feet and class/category
	 * rows, the action row and each surface layout (at half the width).
	 */
	public void resetLayout(boolean resizeall){
		_controlWidth = -9999;		
		ClassActivityDeterminContainer.setMetricsControl(CurrentActivity());
		LayoutParams lph = new LayoutParams(ControlWidth(),LayoutParams.MATCH_PARENT);
		ControlWidth();
		
		int remaininwidth = (ControlWidth()/5);
		if(resizeall){
		
			setHeaderLayout();
			setTotalRowLayout();
			setLinearFeetClassCatRow(LinearFeetRow());
			setLinearFeetClassCatRow(classCatRow());
			setActionRowLayout();
			for(ClassActivityDeterMinLayout l1 : Layouts()){
				l1.resetLayout(ControlWidth()/2);
			}
		}
	}
	
	private void setActionRowLayout(){
		final LinearLayout.LayoutParams trlph = new LinearLayout.LayoutParams(ControlWidth(),LinearLayout.LayoutParams.WRAP_CONTENT);
		trlph.gravity = Gravity.RIGHT;	
		trlph.setMargins(0,0,10,0);
		actionRow().setLayoutParams(trlph);
		
		LayoutParams lph = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lph.gravity = Gravity.RIGHT;	
		setControl().setLayoutParams(lph);
	}	
	
	/**
	 * Splits the control width equally among the row's children at 40 dp high. The row needs at
	 * least one child, because the width is divided by the count.
	 */
	private void setLinearFeetClassCatRow(TableRow tr){
		final int cnt = tr.getChildCount();	
		final int w = ControlWidth()/cnt;
		for(int i = 0; i < cnt; i++){					
			final View v = tr.getChildAt(i);
			if(v!= null){								
				v.setLayoutParams(new TableRow.LayoutParams(w,UIUtils.getConvertDpToPx(CurrentActivity(),40)));
			}
		}
	}
	
	/**
	 * Each child gets a fifth of half the control width; for 900 px that is 450/5 = 90 px.
	 */
	private void setTotalRowLayout(){
	
		final int cnt = totalCountRow().getChildCount();	
		int w = (ControlWidth()/2)/5;
		for(int i = 0; i < cnt; i++){					
			final View v = totalCountRow().getChildAt(i);
			if(v!= null){			
				v.setLayoutParams(new TableRow.LayoutParams(w,UIUtils.getConvertDpToPx(CurrentActivity(),40)));
			}			
		}
		
		LinearLayout.LayoutParams trlph = new LinearLayout.LayoutParams(ControlWidth()/2,LinearLayout.LayoutParams.WRAP_CONTENT);
		totalCountRow().setLayoutParams(trlph);
	}	
	
	/**
	 * Uses weights instead of fixed widths. Each class/category child gets weight 0.25 with zero
	 * width. In every summary row the first cell takes weight 0.7 and each other cell 0.15.
	 */
	public void resetSummarizeLayout(){
		_controlWidth = -9999;
		int w = 0;
		final int cat = classCatRow().getChildCount();
		for(int i = 0; i < cat; i++){					
			final View v = classCatRow().getChildAt(i);
			v.setLayoutParams(new TableRow.LayoutParams(w,LayoutParams.WRAP_CONTENT,(float).25));
		}
		
		for(SummariseActivityLayout l1 : sumLayouts()){
			for(final TableRow r : l1.rows()){
				for(int i = 0; i < r.getChildCount(); i++){					
					View v = r.getChildAt(i);
					if(v!= null){
						if(i == 0)
							v.setLayoutParams(new TableRow.LayoutParams(0,LayoutParams.WRAP_CONTENT,(float).7));
						else
							v.setLayoutParams(new TableRow.LayoutParams(0,LayoutParams.WRAP_CONTENT,(float).15));
					}
				}
			}
			
		}
	}
	
	/**
	 * Built once. Each header cell is half the control width and is laid out over TotalColumns()
	 * columns.
	 */
	public TableRow Header() {
		if (_header == null) {
			_header = new TableRow(CurrentActivity());
			int w = ControlWidth() / 2;
			LayoutParams trlph = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
			_header.setLayoutParams(trlph);
			String[] strArr = new String[] { "Surface", affDimensionCaption(),
					dimensionCaption(), "%" };
			for (int i = 0; i < strArr.length; i++) {
				final String s = strArr[i];
				TextView tv = UIUtils.addHeaderTextItem(_header,
						CurrentActivity(), s, w, TotalColumns());
				tv.setGravity(Gravity.CENTER);
			}
		}
		return _header;
	}
	
/**
 * Initial text is the first reading's obstacle count. Every text change, including one made in
 * code, marks the activity dirty.
 */
private NumericTextBox obstacleInputControl(){
	if(_obsInputFld == null){
		_obsInputFld= UIUtils.addNumericTextBoxValueToList(obstacleRow(), CurrentActivity(), Readings().get(0).AreaObstNb(), "", UIUtils.getConvertDpToPx(CurrentActivity(), 80), 1, false, false, false);
		_obsInputFld.setInputType(InputType.TYPE_CLASS_NUMBER);
		_obsInputFld.addTextChangedListener(new TextWatcher() {                
		    public void onTextChanged(CharSequence s, int start,
		            int before, int count) {
		        getActivity().setDirty(true);

		    }
		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {

		    }
		    public void afterTextChanged(Editable s) {
		    }


		});
	}

	return _obsInputFld;
}	

private TextView obstacleCaptionControl(){
	if(_obsCaption == null){
		_obsCaption = UIUtils.addGridViewTextItem(obstacleRow(), CurrentActivity(), "# of obstacles (Wall inset or offset > 18 inch)", ((ControlWidth()/2)) - UIUtils.getConvertDpToPx(CurrentActivity(), 100), 1, true);
		_obsCaption.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			_obsCaption.setTextSize(12);
	}	
	return _obsCaption;
}

/**
 * The field is set before obstacleCaptionControl and obstacleInputControl run, since both call
 * obstacleRow() to add themselves.
 */
private TableRow obstacleRow(){
	if(_obsRowData == null){
		_obsRowData = new TableRow(CurrentActivity());
		obstacleCaptionControl();
		obstacleInputControl();			
		LinearLayout.LayoutParams trlph = new LinearLayout.LayoutParams(ControlWidth()/2,LinearLayout.LayoutParams.WRAP_CONTENT);
		trlph.setMargins(0,0,0,10);
		_obsRowData.setLayoutParams(trlph);
		_obsRowData.setGravity(Gravity.CENTER_VERTICAL);			
		_obsRowData.setBackgroundResource(R.drawable.transparentback);
	}
	return _obsRowData;
}

/**
 * Falls back to an empty id when the host is not a ClassCatHelperActivity, instead of throwing as
 * getActivity would.
 */
private String areaId(){
	String areaid = "";
	if(CurrentActivity() instanceof ClassCatHelperActivity)
		areaid = ((ClassCatHelperActivity)CurrentActivity()).AreaId();
	return areaid;
}

/**
 * Calls the wall-above and ceiling caption getters of every summary layout again.
 */
public void resetTextColor(){
	if(sumLayouts().size() > 0)
	{
		for(final SummariseActivityLayout l1 : sumLayouts()){
				l1.affWAreaa2feetCaptionControl();
				l1.affCeilingAreaCaptionControl();
		}			
	}
}

private String affDimensionCaption(){
	return "Aff SqFt";
}

private String dimensionCaption(){
	return "Act SqFt";
}

private String caption(){
	return "% of affected combined floor, wall and ceiling surface area:";
}

/**
 * TOT_AFF_SQFT_DC is the sum of the four affected areas. TOT_AFF_SQFT_PER is that sum over
 * TOT_SQFT times 100, rounded to 2 places; for example, 60 over 520 gives 11.54. SQLite returns
 * NULL for division by zero, so a zero TOT_SQFT stores NULL.
 */
private String dryAreaUpCommand(){
	return "UPDATE DRY_AREA SET TOT_AFF_SQFT_DC = ROUND(IFNULL(WALL_AFF_SQFT_DC, 0)+IFNULL(LOWER_WALL_AFF_SQFT_DC, 0)+IFNULL(CEIL_AFF_SQFT_DC, 0)+IFNULL(FLOOR_AFF_SQFT_DC, 0), 2)," +
			"TOT_AFF_SQFT_PER = ROUND((IFNULL(WALL_AFF_SQFT_DC, 0)+IFNULL(CEIL_AFF_SQFT_DC, 0)+IFNULL(LOWER_WALL_AFF_SQFT_DC, 0)" +
			"+IFNULL(FLOOR_AFF_SQFT_DC, 0))/TOT_SQFT*100, 2) WHERE GUID_TX = ?";
}

private boolean entriesGiven2(){
	return true;
}
}
