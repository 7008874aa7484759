/*
 * Builds the UI and storage logic for one moisture-reading entry in a report table. It has two
 * TableRows: one with dry-area, material, surface, unit and EMC inputs, and one with a box per
 * trip showing that trip's readings plus an action menu icon. All controls are created lazily by
 * accessor methods that add themselves to the owning row. Spinner choices come from SQL queries
 * scoped to the current loss and are cached in list fields. Saving first creates the moisture
 * point if it has no id, then writes each trip box's readings back through MoistureMapUtils.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;

import com.fenrotix.mitigation.FloorObjectDimension;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.AddEditMoistureReading;
import com.fenrotix.mitigation.ui.FeetInChesDialog;
import com.fenrotix.mitigation.util.CustomKeyboard;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.mmap.MMapUtils;
import com.fenrotix.mitigation.util.mmap.MoistureMapUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds lazily created controls and cached query lists. Most accessors build their control on
 * first call, so calling them in the wrong order changes which row children exist and in what
 * sequence.
 */
public class MoistureReadingreportLayout implements IPopupSetValues {
	/**
	 * Assigned first in the constructor because setGoalAttained reads Parent().Trip() right after.
	 */
	private MoistureReadingReportContainer _parent;
	ArrayList<DryMoistureContent> _moistureContents;
	private String[] Materials;
	private int ControlWidth;
	private Activity _currentActivity;
	private boolean _dirty;
	private boolean _isInitialized;
	private MoistureReading _readingRow;
	private TableRow _tableRowData;
	private TableRow _pointReadingRowData;
	Spinner _dryAreaNmControl;
	Spinner _surfaceNmControl;
	private Spinner _materialControl;
	Spinner __materialUnitControl;
	private CheckBox _surfaceControl;
	private NumericTextBox _emcControl;
	private NumericTextBox _readingControl;
	/**
	 * One box per trip from GenericDAO.getTotalTrip(), or a single box when that returns null.
	 */
	NumericTextBox[] _pointReadingsControl;
	ArrayList<MPointsShowReadingsLayout> alpointsLayout;
	MPointsShowReadingsLayout pointsLayout;
	AddEditMoistureReading _moisReadDialog;
	ImageView _actionMenuControl;
	/**
	 * Cached dry-area list whose index 0 is a "--Select--" placeholder, so spinner positions map
	 * directly to list indexes.
	 */
	private ArrayList<FloorObject> _foLists;
	/**
	 * Cached surface list for the selected dry area, also led by a "--Select--" placeholder;
	 * clearing it forces a reload on next access.
	 */
	private ArrayList<FloorObject> _suLists;

	/**
	 * The steps run in order because each one needs the fields set before it. The reading row and
	 * its per-trip history are loaded before setNextFocusIds builds Row(), and Materials and
	 * ControlWidth must be set because building the controls reads them.
	 */
	public MoistureReadingreportLayout(Activity activity,
			MoistureReading reading,
			ArrayList<DryMoistureContent> moistureContents, String[] materials,
			int width, MoistureReadingReportContainer parent) {
		_parent = parent;
		try {
			setGoalAttained(reading);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCurrentActivity(activity);
		setMoistureReadingRow(reading);
		_moistureContents = moistureContents;
		Materials = materials;
		ControlWidth = width;
		setNextFocusIds();
	}

	
	/**
	 * Marks the reading's goal as reached only for trips after 0 and points whose text is not
	 * "--". A nonzero reading is marked directly. A zero reading is marked only if the previous
	 * trip exists (trip-1 > 0) and met the goal in the database. For example, trip 3 with reading
	 * 0.0 checks trip 2.
	 */
	private void setGoalAttained(MoistureReading reading)
	{
		int trip=Parent().Trip();
		if(trip>0 && !("--".equals(reading.PointText())))
		{
			if((0.0==reading.Reading())){
				if((trip-1)>0 && isMoistureGoalAttained(reading._parentId,trip-1))
					reading.goalAttend();
			}else
				reading.goalAttend();
		}
	}
	
	/**
	 * Looks up the active readings of a point for one trip, ordered by timestamp. The loop keeps
	 * overwriting read and emc, so only the latest row decides the result. The goal counts as
	 * attained when reading minus EMC is at most 2. For example, 14 and 12 give 2, which is
	 * attained, while 15 and 12 give 3, which is not. When no rows are found it returns false.
	 */
	private boolean isMoistureGoalAttained(String pointId,int trip) {
		boolean attained=true;
		int  read = 0; 
		int  emc = 0; 
		boolean recFound=false;
		String sql = "SELECT READING,EMC,TIMESTAMP FROM MOISTUREREADING WHERE PARENTID='"
				+ pointId
				+ "' AND TRIP="
				+ trip
				+ " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') ORDER BY TIMESTAMP";

	
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			
			while (c.moveToNext()) {
				recFound=true;	
				read = c.getInt(0);
				emc = c.getInt(1);
				c.getString(2);
			}
			
			int togo=read-emc;
			if(recFound){
				if(togo<=2){
					attained=true;	
				}else{
					attained=false;
				}	
			
			}else{
				attained=false;
			}
	
		} catch (Throwable ex) {
		} finally {
			GenericDAO.closeCursor(c);
		}
	
		return attained;
	
	}

	private int getHourDifference(Date endDate, Date startDate) {
		return (int) (endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60);
	}
	
	MoistureReadingReportContainer Parent()
	{
		return _parent;
	}

	
	public boolean Dirty() {
		return _dirty;
	}

	/**
	 * Writes are ignored until setIsInitialized(true). Text set while the controls are being built
	 * does not mark the row dirty through TextWatcher_Listener.
	 */
	public void setDirty(boolean value) {
		if (Initialized())
			_dirty = value;
	}

	public boolean Initialized() {
		return _isInitialized;
	}

	public void setIsInitialized(boolean value) {
		_isInitialized = value;
	}

	public ArrayList<DryMoistureContent> MoistureContents() {
		return _moistureContents;
	}

	public Activity CurrentActivity() {
		return _currentActivity;
	}

	public void setCurrentActivity(Activity value) {
		_currentActivity = value;
	}

	public MoistureReading ReadingRow() {
		return _readingRow;
	}

	/**
	 * Setting the row also reloads its per-trip reading history, which PointReadingsControl later
	 * spreads across the trip boxes.
	 */
	public void setMoistureReadingRow(MoistureReading value) {
		_readingRow = value;
		setPointWiseReadings(_readingRow);
	}
	
	/**
	 * Loads every active reading of this row's moisture point in timestamp order, with its trip
	 * and a count of distinct active trips for the current loss. It stores them on the row only
	 * when at least one row came back. On no rows or a failure, the row's existing readings data
	 * is left untouched.
	 */
	private void setPointWiseReadings(MoistureReading dataRow){
		String sql="SELECT X.* FROM "
				+ "(SELECT MR.TIMESTAMP,MR.UNIQUEID,MR.READING,MR.TRIP,MR.PARENTID,"
				+ " (SELECT COUNT(DISTINCT(TRIP)) FROM TRIPTABLE WHERE LOSSID='"+Utils.getKeyValue("LOSSID")+"' AND"
				+ " IFNULL(ACTIVE,1) = 1) AS RCOUNT,MR.ACTIVE"
				+ " FROM FLOOROBJECT FO inner JOIN MOISTUREREADING MR ON MPT.UNIQUEID = MR.PARENTID "
				+ " INNER JOIN MOISTUREMAPPINGPOINTS  MPT   ON  MPT.PARENTID = FO.UNIQUEID LEFT JOIN TRIPTABLE TP ON MR.TRIP = TP.TRIP"
				+ " WHERE UPPER(FO.TYPE)='MOISTUREAREA' AND MPT.UNIQUEID='"+dataRow.MoisturePointId()+"' "
				+ " AND (IFNULL(MR.ACTIVE,'1')='1' OR UPPER(MR.ACTIVE)='TRUE') "
				+ " AND (IFNULL(MPT.ACTIVE,'1')='1' OR UPPER(MPT.ACTIVE)='TRUE')"
				+ " AND (IFNULL(FO.ACTIVE,'1')='1' OR UPPER(FO.ACTIVE)='TRUE')"
				+ " GROUP BY MR.TIMESTAMP,TP.TRIP ORDER BY MR.TIMESTAMP ASC) X";

		ArrayList<ReadingsData> alData=null;
		Cursor c=null;
		
		try{
			 c= DBInitializer.getDbHelper().executeSQL(sql);
			if(c.getCount()>0){
				alData=new ArrayList<ReadingsData>();
				while(c.moveToNext()){
					ReadingsData _data=new ReadingsData();
					_data.setTimeStamp(c.getString(0));
					_data.setReadingId(c.getString(1));
					_data.setReadingVal(c.getString(2));
					_data.setTrip(c.getInt(3));
					_data.setParentId(c.getString(4));
					_data.setRowCount(c.getInt(5));
					_data.setActive(c.getString(6));
					alData.add(_data);
				}
			}
		}catch(Throwable cs){
			cs.printStackTrace();
		} finally {
			GenericDAO.closeCursor(c);
		}
		
		if(alData!=null){
			ReadingRow().setPointReadingsData(alData);
		}
	}

	/**
	 * The field is assigned before any child control is built. Each control's accessor calls Row()
	 * again to add itself, and that call must return this same row rather than start a new one.
	 * The dry area is built before the surface spinner because the surface query and index read
	 * its selected position. Each control has its own try so that one failure still leaves the
	 * others in the row.
	 */
	public TableRow Row() {
		if (_tableRowData == null) {
			try {
				_tableRowData = new TableRow(CurrentActivity());
				_tableRowData.setGravity(Gravity.CENTER_VERTICAL);
				
				try {
					DryAreaNmControl();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					MaterialControl();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					SurfaceNmControl();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					MaterialUnitControl();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					EmcControl();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			_tableRowData.setLayoutParams(new LinearLayout.LayoutParams(ControlWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	
		return _tableRowData;
	}
	
	/**
	 * Like Row(), the row is stored in the field first so that the trip boxes and the menu icon,
	 * which call PointReadingRow() to attach themselves, land in it. The row's height is fixed at
	 * 50dp.
	 */
	public TableRow  PointReadingRow(){
		if(_pointReadingRowData==null){
			_pointReadingRowData=new TableRow(CurrentActivity());
			_pointReadingRowData.setGravity(Gravity.CENTER_VERTICAL);
			PointReadingsControl();
			actionMenuControl();
			_pointReadingRowData.setBackgroundResource(R.drawable.table_row_bg);
			_pointReadingRowData.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,UIUtils.getConvertDpToPx(CurrentActivity(),50.0F)));
		}
		return _pointReadingRowData;
	}
	
	/**
	 * Sizes each trip box to a quarter of the control width less 50px. For example, a width of
	 * 1200 gives 250px wide by 35dp high.
	 */
	private void setTextBoxParams(NumericTextBox box){
		box.setBackgroundResource(R.drawable.cust_gr_edittext);
		
		TableRow.LayoutParams lp = new TableRow.LayoutParams(ControlWidth/4-50, 
				UIUtils.getConvertDpToPx(CurrentActivity(),35.0F));
		lp.setMargins(25, 5, 24, 5);
		box.setLayoutParams(lp);
	}

	
	/**
	 * The click listener is set again on every call, not only when the icon is created.
	 */
	ImageView actionMenuControl(){
		if(_actionMenuControl==null){
			_actionMenuControl=UIUtils.addImageViewToList(PointReadingRow(), CurrentActivity(), "", 
				R.drawable.menu,
				UIUtils.getConvertDpToPx(CurrentActivity(), 20.0F));
		}
		
		_actionMenuControl.setOnClickListener(Image_OnClick);
		return _actionMenuControl;
	}
	
	/**
	 * Built once and rebuilt only if the array is empty. Box i stands for trip i+1, and j carries
	 * over between boxes, so each reading is used at most once. For example, readings with trips
	 * [1,1,3] fill box 0 with two values. Box 1 then meets trip 3 and stops at once, and box 2
	 * takes the last reading. Multi-trip boxes open the dialog on touch, and the single fallback
	 * box opens it on focus.
	 */
	NumericTextBox[] PointReadingsControl(){
		if(_pointReadingsControl==null || _pointReadingsControl.length==0){
			ArrayList<ReadingsData> alRdata=ReadingRow().readingsData();
			int dataSize=0;
			if(alRdata!=null && alRdata.size()>0){
				dataSize=alRdata.size();
			}

			ArrayList<Trip> alTrip=GenericDAO.getTotalTrip();
			if(alTrip==null){
				_pointReadingsControl = new NumericTextBox[1];
				_pointReadingsControl[0]=UIUtils.addNumericTextBoxValueToList(PointReadingRow(), CurrentActivity(), "", "", ControlWidth, 5, false, false, true);
				_pointReadingsControl[0].setOnFocusChangeListener(EditText_OnFocusChange);
				setTextBoxParams(_pointReadingsControl[0]);
			}else{
				
				int controlSize=alTrip.size();
				_pointReadingsControl = new NumericTextBox[controlSize];
				int j=0;
				for(int i=0; i<controlSize;i++){
					_pointReadingsControl[i]=UIUtils.addNumericTextBoxValueToList(PointReadingRow(), CurrentActivity(), "", "", ControlWidth, 5, false, false, true);
					_pointReadingsControl[i].setOnTouchListener(EditText_OnTouch);
					setTextBoxParams(_pointReadingsControl[i]);
					int trip=(i+1);
					// Readings are ordered, so consume the consecutive ones that belong to this trip
					for(;j<dataSize;j++){
							int currentTrip=alRdata.get(j).getTrip();
							if(trip==currentTrip){
								setTextValues(_pointReadingsControl[i], alRdata.get(j).readingVal(), alRdata.get(j).readingId());
							}else
							{
								break;
							}
					}
				}
			}
		}
		return _pointReadingsControl;
	}
	
	/**
	 * Keeps text and tag aligned by position. An empty box holding "12"/"a" becomes "12"/"a", and
	 * adding "15"/"b" makes it "12/15" with tag "a/b". createMoistureReadings relies on this to
	 * split them back into pairs.
	 */
	private void setTextValues(NumericTextBox box, String newVal, String readingId){
		if(!StringUtil.isEmpty(box.getText().toString())){
			box.setText(String.format("%s/%s", box.getText(),newVal));
			box.setTag(String.format("%s/%s", box.getTag(),readingId));
		}else{
			box.setText(String.format("%s", newVal));
			box.setTag(String.format("%s", readingId));
		}
	}
	
	private void setDateReadingsControl() {
		
	}
	
	private int getContentIndex() {
		return getContentIndex(ReadingRow().ContentName());
	}

	/**
	 * Falls back to position 0, the placeholder, when the name is not in the list.
	 */
	private int getFoNameIndex(String contentName) {
		int pos = 0;
		for (String value : areaNames(floorObjectLists())) {
			if (contentName.equalsIgnoreCase(value))
				return pos;
			pos = pos + 1;
		}
		return 0;
	}

	/**
	 * Only an existing point, one with a parent id and a chosen dry area, gets its stored unit
	 * preselected. Otherwise, or when the unit is not in matUnits(), the result is 0 ("Select").
	 */
	private int getMaterialUnitIndex() {
		if ((DryAreaNmControl().getSelectedItemPosition() != 0)
				&& (!StringUtil.isEmpty(ReadingRow()._parentId))) {
			String matUnit = ReadingRow().Unit();
			int ktr = 0;
			for (String s : matUnits()) {
				String unit = s;
				if (unit.equalsIgnoreCase(matUnit))
					return ktr;
				ktr++;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Matches the row's surface name against the cached surface list. It returns 0 for new points,
	 * no dry area or no match.
	 */
	private int getSurfaceNameIndex() {
		if ((DryAreaNmControl().getSelectedItemPosition() != 0)
				&& (!StringUtil.isEmpty(ReadingRow()._parentId))) {
			String surface = ReadingRow()._foName;
			int ktr = 0;
			for (FloorObject item : surfaceLists()) {
				if (surface.equalsIgnoreCase(item._name))
					return ktr;
				ktr = ktr + 1;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * An empty or unknown material name maps to position 0.
	 */
	private int getContentIndex(String contentName) {
		if (!StringUtil.isEmpty(contentName)) {
			int pos = 0;
			for (String value : Materials) {
				if (contentName.equalsIgnoreCase(value))
					return pos;
				pos = pos + 1;
			}
			return 0;
		}

		return 0;
	}

	/**
	 * Existing points get a disabled material spinner, so their material cannot be changed here.
	 * The selection listener fills the EMC box from the chosen material.
	 */
	public Spinner MaterialControl() {
		if (_materialControl == null) {
			_materialControl = UIUtils.addSpinnerToList(Row(),
					CurrentActivity(), Materials, getContentIndex(),
					ControlWidth, Parent().TotalColumns());
			setColumnLayout(_materialControl, 0);

			if (!StringUtil.isEmpty(ReadingRow()._parentId)) {
				_materialControl.setEnabled(false);
			}
			_materialControl.setOnItemSelectedListener(Spiiner_OnTouch);
		}
		return _materialControl;
	}

	/**
	 * Preselects the row's area name. Selecting an item triggers DryArea_OnTouch, which reloads
	 * the surface spinner.
	 */
	Spinner DryAreaNmControl() {
		if (_dryAreaNmControl == null) {
			_dryAreaNmControl = UIUtils.addSpinnerToList(Row(),
					CurrentActivity(), areaNames(floorObjectLists()),
					getFoNameIndex(ReadingRow().AreaName()), ControlWidth,
					Parent().TotalColumns());
			setColumnLayout(_dryAreaNmControl, 0);

			if (!StringUtil.isEmpty(ReadingRow()._parentId)) {
				_dryAreaNmControl.setEnabled(false);
			}
			
			_dryAreaNmControl.setOnItemSelectedListener(DryArea_OnTouch);
		}
		return _dryAreaNmControl;
	}

	/**
	 * Made 100dp wider than the other spinners. It has both a touch and a selection listener, and
	 * the height dialog opens only when both fire.
	 */
	Spinner SurfaceNmControl() {
		if (_surfaceNmControl == null) {
			_surfaceNmControl = UIUtils.addSpinnerToList(Row(),
					CurrentActivity(), areaNames(surfaceLists()), getSurfaceNameIndex(),
					ControlWidth+UIUtils.getConvertDpToPx(CurrentActivity(), 100.0F),
					Parent().TotalColumns());

			if (!StringUtil.isEmpty(ReadingRow()._parentId)) {
				_surfaceNmControl.setEnabled(false);
			}
			_surfaceNmControl.setOnItemSelectedListener(Surface_OnSelected);
			_surfaceNmControl.setOnTouchListener(Surface_OnTouch);
		}
		return _surfaceNmControl;
	}

	/**
	 * Position 0 is a placeholder; hasValidInput requires a selection above it.
	 */
	private String[] matUnits() {
		String[] _names = { "Select", "%", "Pts" };
		return _names;
	}

	private String[] areaNames(ArrayList<FloorObject> lists) {
		String[] _names = new String[lists.size()];
		int ktr = 0;
		for (FloorObject fo : lists) {
			_names[ktr] = fo._name;
			ktr = ktr + 1;
		}

		return _names;
	}

	/**
	 * Adds the row's height in parentheses to names starting with W when a height is stored. For
	 * example, "Wall 1" with height text H becomes "Wall 1(H)". parentType later reads the part
	 * between "Wall" and "(".
	 */
	private String displayText(String value) {
		return (StringUtil.toString(value).toUpperCase()
				.startsWith("W") && !StringUtil.isEmpty(ReadingRow()
				.HeightText())) ? new StringBuilder(String.valueOf(value))
				.append("(").append(ReadingRow().HeightText()).append(")")
				.toString() : value;
	}

	/**
	 * Only existing points, those with a parent id, show the height suffix in surface names.
	 */
	private String[] surfaceNames(ArrayList<FloorObject> lists) {
		String[] _names = new String[lists.size()];
		int ktr = 0;

		for (FloorObject fo : lists) {
			if (!StringUtil.isEmpty(ReadingRow()._parentId)) {
				_names[ktr] = displayText(fo._name);
			} else {
				_names[ktr] = fo._name;
			}
			ktr = ktr + 1;
		}

		return _names;
	}

	/**
	 * The label is the moisture-area name followed by its height text in parentheses. Checking the
	 * box sets the dirty flag.
	 */
	CheckBox SurfaceControl() {
		if (_surfaceControl == null) {
			String name = new StringBuilder(String.valueOf(ReadingRow()
					.MoistureAreaName())).append("(")
					.append(ReadingRow().HeightText()).append(")").toString();

			_surfaceControl = UIUtils.addCheckBoxToList(Row(), CurrentActivity(), name, "", ControlWidth, Parent()
					.TotalColumns(), false);
			_surfaceControl.setOnCheckedChangeListener(CheckBox_Onchecked);
			_surfaceControl.setButtonDrawable(R.drawable.transchkbtn);
		}
		return _surfaceControl;
	}

	public Spinner MaterialUnitControl() {
		if (__materialUnitControl == null) {
			__materialUnitControl = UIUtils.addSpinnerToList(Row(), CurrentActivity(), matUnits(), getMaterialUnitIndex(), 
					ControlWidth, Parent().TotalColumns());

			if (!StringUtil.isEmpty(ReadingRow()._parentId)) {
				__materialUnitControl.setEnabled(false);
			}
		}
		return __materialUnitControl;
	}

	/**
	 * Width is the control width minus 100dp, divided by the parent's column count.
	 * setColumnLayout has already set that count to 5 by the time this runs from Row().
	 */
	NumericTextBox EmcControl() {
		if (_emcControl == null) {
			_emcControl = UIUtils.addNumericTextBoxValueToList(Row(), CurrentActivity(), Utils.round(ReadingRow().EMC(), 1),
					"", ControlWidth, Parent().TotalColumns(), false, false, true);
			_emcControl.addTextChangedListener(TextWatcher_Listener);
			_emcControl.setLayoutParams(new TableRow.LayoutParams(
					(ControlWidth-UIUtils.getConvertDpToPx(CurrentActivity(), 100.0F))/Parent().TotalColumns(),LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return _emcControl;
	}

	/**
	 * Filled only when the row already has a reading id. It is set to GONE on every call, so it
	 * stays hidden even though it still belongs to Row() and drives the dirty flag.
	 */
	NumericTextBox ReadingControl() {
		if (_readingControl == null) {
			String reading = "";
			if(!StringUtil.isEmpty(ReadingRow().ReadingId())) {
				reading=Utils.round(ReadingRow().Reading(), 1);
			}
			_readingControl =UIUtils.addNumericTextBoxValueToList(Row(), CurrentActivity(), reading, 
			"", ControlWidth, Parent().TotalColumns(), false, false, true);
			_readingControl.addTextChangedListener(TextWatcher_Listener);
		}
		
		_readingControl.setVisibility(View.GONE);
		return _readingControl;
	}

	MPointsShowReadingsLayout PointsRecords() {
		if (pointsLayout == null) {
			pointsLayout = new MPointsShowReadingsLayout();
		}
		return pointsLayout;
	}

	ArrayList<MPointsShowReadingsLayout> PointsRecordsList() {
		if (alpointsLayout == null) {
			alpointsLayout = new ArrayList<MPointsShowReadingsLayout>();
		}
		return alpointsLayout;
	}

	/**
	 * Calling ReadingControl() here adds the hidden reading box to Row() after the five column
	 * controls. The grid layout and background are applied afterwards.
	 */
	public void setNextFocusIds() {
		if (Row() != null) {
			ReadingControl().setNextFocusRightId(EmcControl().getId());
			UIUtils.setGridTableRowLayout(Row(), CurrentActivity(), ControlWidth);
			Row().setBackgroundResource(R.drawable.table_row_bg);
		}
	}

	public void registerKeyboard(CustomKeyboard keyboard) {
		keyboard.registerEditText(ReadingControl());
		keyboard.registerEditText(EmcControl());
	}

	public boolean isNewPoint() {
		return StringUtil.isEmpty(ReadingRow()._parentId);
	}

	/**
	 * Requires the dry area, material, surface and unit all off their placeholder at position 0.
	 * Surfaces starting with W also need a stored height.
	 */
	public boolean validatePointReading() {
		return this.hasValidInput();
	}

	public boolean validate() {
		return false;
	}

	private boolean hasValidInput() {
		boolean flag = false;
		if ((this.DryAreaNmControl().getSelectedItemPosition() > 0)
				&& (this.MaterialControl().getSelectedItemPosition() > 0)
				&& (this.SurfaceNmControl().getSelectedItemPosition() > 0)
				&& (this.MaterialUnitControl().getSelectedItemPosition() > 0)) {

			if (surfaceName().toUpperCase().startsWith("W")) {
				if (this.hasHeightValue()) {
					flag = true;
				}
			} else {
				flag = true;
			}
		}

		return flag;
	}

	public boolean hasHeightValue() {
		return (!StringUtil.isEmpty(ReadingRow().HeightText()));
	}

	public boolean hasEmcValue() {
		return (!StringUtil.isEmpty(this.EMC().trim()));
	}

	String surfaceName() {
		return (StringUtil.toString(SurfaceNmControl().getSelectedItem()
				.toString()));
	}

	String EMC() {
		return (EmcControl().getText().toString());
	}

	String Reading() {
		return (ReadingControl().getText().toString());
	}

	public boolean HasReading() {
		return (!StringUtil.isEmpty(Reading().trim()));
	}

	String VP() {
		return "";
	}

	String Temparature() {
		return "";
	}

	/**
	 * Spinner position p maps to MoistureContents index p-1, because Materials has a leading entry
	 * with no content. It must only be called with a selection above 0.
	 */
	DryMoistureContent SelectedMaterial() {
		return MoistureContents().get(MaterialControl().getSelectedItemPosition() - 1);
	}

	/**
	 * A point without an id is created first so that the trip readings can be attached to the new
	 * id.
	 */
	public void save() {
		String moisPointId = ReadingRow().MoisturePointId();
		
		if (StringUtil.isEmpty(moisPointId)) {
			moisPointId = createMoisturePoint();
		} 

		createMoistureReadings(moisPointId);
	}
	
	/**
	 * Placeholder selection at position 0 yields the placeholder's empty id.
	 */
	private String foUniqueId() {
		return ((floorObjectLists() != null) ? floorObjectLists().get(DryAreaNmControl().getSelectedItemPosition()).Id() : "");
	}

	public String surfaceId() {
		return ((surfaceLists() != null) ? surfaceLists().get(SurfaceNmControl().getSelectedItemPosition()).Id() : "");
	}

	/**
	 * Returns the dry area's next point number, which the area query computes as the highest
	 * existing point number plus one. The placeholder gives 0.
	 */
	public int pointIndex() {
		return ((floorObjectLists() != null) ? floorObjectLists().get(DryAreaNmControl().getSelectedItemPosition()).lastPoint() : 0);
	}
	
	/**
	 * Encodes the selected surface as a string code. A name starting with "Wall" gives the text
	 * between "Wall" and "(", so "Wall 2(H)" gives "2". Floor gives "0", ceiling gives "-1", and a
	 * name ending in "1" gives "999". Anything else gives "1000", and an empty name makes
	 * substring throw, which yields "-2".
	 */
	public String parentType() {
		final String foName = surfaceName();
		String s = "1000";
		if (foName.startsWith("Wall")) 
		{
			s = foName.substring(4, foName.indexOf("(")).trim();
		} 
		else if (foName.equalsIgnoreCase("floor")) 
		{
			s = "0";
		} 
		else if (foName.equalsIgnoreCase("ceiling")) 
		{
			s = "-1";
		} 
		else 
		{
			s = "1000";
			try {
				if ("1".equalsIgnoreCase(foName.substring(foName.length() - 1))) 
					s = "999";
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				s = "-2";
			}
		}

		return s;
	}

	/**
	 * Passes surface, next point index, surface code, height and its dimension, and material name,
	 * id and unit to MoistureMapUtils.createMoisturePoint, then returns the new point id.
	 */
	private String createMoisturePoint() {
		FloorObjectDimension dimen = new FloorObjectDimension(ReadingRow().HeightText(), 100.0F);
		return MoistureMapUtils.createMoisturePoint(surfaceId(), pointIndex(), parentType(), 
				ReadingRow().HeightText(), dimen.GetDimension(), MaterialControl().getSelectedItem().toString(),
				SelectedMaterial().ContentId(), MaterialUnitControl().getSelectedItem().toString());
	}
	 
	ArrayList<Trip> alTrip=null;
	
	/**
	 * Trip list is fetched once and reused afterwards.
	 */
	ArrayList<Trip> getTripDetails(){
		if(alTrip==null){
			alTrip=GenericDAO.getTotalTrip();
		}
		
		return alTrip;
	}

	/**
	 * Pairs each value with the id in the same slot of the tag. Values past the end of the ids get
	 * a null id. For example, text "12/15" with tag "a" updates reading a to 12 and passes 15 with
	 * no id. Blank values are skipped, and each write uses the box's EMC and the parent's current
	 * time.
	 */
	private void createMoistureReadings(String pointId) {
			int ktr=0;
			
			for(EditText control:PointReadingsControl()){
				/** A box holds its trip's readings as "12/15" with the reading ids "idA/idB" in its tag. */
				String[] ids = StringUtil.toString(control.getTag()).split("/");
				String[] vals = control.getText().toString().split("/");
				for (int i = 0; i < vals.length; i++)
					if (!StringUtil.isEmpty(vals[i].trim()))
						MoistureMapUtils.createOrUpdateMoistureReading(i < ids.length ? ids[i] : null, pointId,
								EMC(), vals[i].trim(), "0", "0", Parent().getTime(), "1");
				ktr=ktr+1;
			}
	}
	
	/**
	 * Does nothing and returns false when the hidden reading box is empty. The timestamp comes
	 * from the argument, else the row's own timestamp, else the parent's current time. The
	 * moisture map is updated with the height split into dimension, feet and inches before the
	 * reading is written.
	 */
	public boolean save(String timestamp) {
		boolean flag = false;
		if (HasReading()) {
			String areaId = ReadingRow().AreaId();
			String pointId = ReadingRow().MoisturePointId();
			
			if (!ReadingRow().IsMoisturePointExists()) {
			    pointId = MMapUtils.createPointRecord(ReadingRow().MoistureAreaId(),
			    		"0", "0", areaId);
			}
			FloorObjectDimension height = new FloorObjectDimension(ReadingRow().HeightText(), 100.0F);
			DryMoistureContent moisContent = SelectedMaterial();
			String tStamp = timestamp;
			if(StringUtil.isEmpty(timestamp)){
				tStamp = (StringUtil.isEmpty(ReadingRow().Timestamp())) ? Parent().getTime() : ReadingRow().Timestamp();
			}
			
			MMapUtils.updateMoistureMap(pointId, StringUtil.toString(Float.valueOf(height.GetDimension())),
					StringUtil.toString(Integer.valueOf(height.GetFeet())), 
					StringUtil.toString(Integer.valueOf(height.GetInch())),
					height.toString(), 
					moisContent.ContentId(), 
					moisContent.ContentName(), 
					moisContent.Unit());
			
			MoistureMapUtils.createOrUpdateMoistureReading(ReadingRow().ReadingId(), 
					pointId, 
					EMC(), 
					Reading(),
					Temparature(), 
					VP(),
					tStamp, "1");
			
			flag = true;
		}

		return flag;
	}

	private void showFtInchesDialog(Activity parent, View view, String value) {
		FeetInChesDialog ftInchDlg = new FeetInChesDialog(parent, view, value);
		ftInchDlg.show();
	}

	/**
	 * Forces the parent's column count to 5 on every call before computing the width. Layout
	 * errors are only printed.
	 */
	void setColumnLayout(View control, int offset) {
		try {
			Parent().setTotalColumns(5);
			
			int width = MoistureReadingReportContainer.getWidthVal(ControlWidth, offset, Parent().TotalColumns());
			TableRow.LayoutParams lp = new TableRow.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			control.setLayoutParams(lp);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private OnClickListener EditText_OnClick = new View.OnClickListener() {
		public void onClick(View v) {
			_moisReadDialog = new AddEditMoistureReading(CurrentActivity(), (NumericTextBox) v,
					ReadingRow(), MoistureReadingreportLayout.this, EMC());
			_moisReadDialog.show();
		}
	};
	
	/**
	 * Consumes ACTION_DOWN and opens the reading dialog, so the touch does not go on to normal
	 * editing of the box. Other actions return false.
	 */
	private OnTouchListener EditText_OnTouch= new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			boolean flag = false;
			
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				_moisReadDialog = new AddEditMoistureReading(CurrentActivity(), (NumericTextBox) view,
						ReadingRow(), MoistureReadingreportLayout.this, EMC());
				_moisReadDialog.show();
				flag = true;
			}
			
			return flag;
		}
	};
	
	/**
	 * Used only for the single fallback box created when no trip list exists.
	 */
	private OnFocusChangeListener EditText_OnFocusChange = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				_moisReadDialog = new AddEditMoistureReading(CurrentActivity(), (NumericTextBox) v,
						ReadingRow(), MoistureReadingreportLayout.this, EMC());
				_moisReadDialog.show();
			}
		}
	};
	
	
	/**
	 * Clearing the cache empties _suLists, so surfaceLists() re-runs the surface query for the dry
	 * area now selected. The surface selection is then reset from the row's stored surface name.
	 */
	protected void setSurfaceSelection(int pos) {
		// Reload the surfaces of the newly selected dry area
		surfaceLists().clear();
		ArrayAdapter<String> spinAdap = new ArrayAdapter<String>(CurrentActivity(), R.layout.spinnerlayout,
				surfaceNames(surfaceLists()));
		spinAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SurfaceNmControl().setAdapter(spinAdap);
		SurfaceNmControl().setSelection(getSurfaceNameIndex());
	}

	/**
	 * The control must be an ImageView or the cast throws. It gets 10dp side margins, or none in
	 * portrait mode.
	 */
	void setColumnLayout(View control) {
		ImageView imgView = (ImageView) control;
		imgView.setScaleType(ScaleType.FIT_XY);
		TableRow.LayoutParams lp = new TableRow.LayoutParams();
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		int pad=UIUtils.getConvertDpToPx(CurrentActivity(), 10.0F);
		lp.setMargins(pad,0,pad, 0);
		if (Parent().IsInPotraitMode())
			lp.setMargins(0,0, 0, 0);

		imgView.setLayoutParams(lp);
	}
	
	public void resetLayout(int controlWidth) {
	}
	
	void setToCopiedItem() {
	}
	
	/**
	 * Copies the reading text, material and EMC from the parent's copied item. The material is
	 * matched by name and falls back to position 0 when unknown.
	 */
	void pasteCopiedItem() {
		MoisturetureReadingLayout copiedItem = Parent().CopiedItem();

		if (copiedItem != null) {
			ReadingControl().setText(copiedItem.ReadingControl().getText().toString());
			MaterialControl().setSelection(getContentIndex(copiedItem.matNameControl().getText().toString()));
			EmcControl().setText(copiedItem.EmcControl().getText().toString());
		}
	}
	
	/**
	 * A null or empty cache triggers a new query.
	 */
	private ArrayList<FloorObject> floorObjectLists() {
		return (_foLists != null && _foLists.size() != 0) ? _foLists : getFloorObjectLists();
	}
	
	/**
	 * Inserts the placeholder before the query rows so that spinner index equals list index. It
	 * returns null if the query fails.
	 */
	private ArrayList<FloorObject> getFloorObjectLists() {
		String SQL = commandSql();
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(SQL);
			_foLists = new ArrayList<FloorObject>();

			FloorObject placeholder = new FloorObject();
			placeholder._name = "--Select--";
			placeholder._uniqueId = "";
			placeholder.setLastPoint(0);
			_foLists.add(placeholder);
			
			while (c.moveToNext()) {
				FloorObject fo = new FloorObject();
				fo._name = c.getString(0);
				fo._uniqueId = c.getString(1);
				fo.setLastPoint(c.getInt(2));
				_foLists.add(fo);
			}

			return _foLists;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			GenericDAO.closeCursor(c);
		}
		return null;
	}
	
	/**
	 * Same caching as floorObjectLists; an empty list also causes a reload.
	 */
	private ArrayList<FloorObject> surfaceLists() {
		return ((_suLists != null && _suLists.size() != 0) ? _suLists : getSurfaceLists());
	}
	
	/**
	 * The query depends on the dry area selected at call time.
	 */
	private ArrayList<FloorObject> getSurfaceLists() {
		String SQL = commandSurfaceSql();
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(SQL);
			_suLists = new ArrayList<FloorObject>();
			
			FloorObject placeholder = new FloorObject();
			placeholder._name = "--Select--";
			placeholder._uniqueId = "";
			_suLists.add(placeholder);
			while (c.moveToNext()) {
				FloorObject fo = new FloorObject();
				fo._name = c.getString(0);
				fo._uniqueId = c.getString(1);
				_suLists.add(fo);
			}

			return _suLists;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			GenericDAO.closeCursor(c);
		}
		return null;
	}
	
	/**
	 * Lists active dry areas of the current loss with their next point number as POINT, which is
	 * the highest point number under the area's child objects plus one.
	 */
	private String commandSql() {
		String sql = 
				"SELECT Z.NAME,Z.UNIQUEID ," 
					+ "(SELECT MAX(MPT.POINT_TX)+1 FROM FLOOROBJECT FOI INNER JOIN MoistureMappingPoints MPT ON FOI.UNIQUEID = MPT.PARENTID WHERE "
					+ "FOI.PARENTID = Z.UNIQUEID AND " 
					+ " (IFNULL(FOI.ACTIVE, '1') = '1' OR UPPER(FOI.ACTIVE) = 'TRUE') AND "
					+ " (IFNULL(MPT.ACTIVE, '1') = '1' OR UPPER(MPT.ACTIVE) = 'TRUE') ) AS POINT "
					+ "FROM " 
					+ "(SELECT FO.NAME, FO.UNIQUEID FROM FLOOROBJECT FO INNER JOIN DRY_AREA DA ON FO.UNIQUEID = DA.GUID_TX "
					+ "INNER JOIN DRY_LEVEL DL ON FO.FLOORID = DL.GUID_TX WHERE DL.PARENT_ID_TX = '" + Utils.getKeyValue("LOSSID") + "' AND "
					+ "(IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') AND " 
					+ " (IFNULL(DA.ACTIVE, '1') = '1' OR  UPPER(DA.ACTIVE) = 'TRUE') AND " 
					+ " (IFNULL(DL.ACTIVE, '1') = '1' OR  UPPER(DL.ACTIVE) = 'TRUE')) Z";
		return sql;
	}
	
	/**
	 * Lists the active moisture-area objects under the selected dry area, sorted by name.
	 */
	private String commandSurfaceSql() {
		String sql = "SELECT FO.NAME,FO.UNIQUEID FROM FLOOROBJECT FO "
				+ "INNER JOIN DRY_AREA DA ON FO.PARENTID = DA.GUID_TX INNER JOIN DRY_LEVEL DL ON "
				+ "FO.FLOORID = DL.GUID_TX WHERE DL.PARENT_ID_TX = '"+Utils.getKeyValue("LOSSID")+"' "
				+ "AND FO.PARENTID ='"+floorObjectLists().get(DryAreaNmControl().getSelectedItemPosition())._uniqueId+"' "
				+ "AND UPPER(FO.TYPE)='MOISTUREAREA' AND (IFNULL(FO.ACTIVE, '1') = '1' OR UPPER(FO.ACTIVE) = 'TRUE') "
				+ "AND (IFNULL(DA.ACTIVE, '1') = '1' OR UPPER(DA.ACTIVE) = 'TRUE') "
				+ "AND (IFNULL(DL.ACTIVE, '1') = '1' OR UPPER(DL.ACTIVE) = 'TRUE') ORDER BY FO.NAME";

		return sql;
	}
	
	/**
	 * Receives the height chosen in the feet-inches dialog. Clearing isOnTouch first stops the
	 * setSelection below from reopening the dialog. The selected surface's name gets the height
	 * appended in parentheses, the adapter is rebuilt with the same position, and the height is
	 * saved on the row.
	 */
	@Override
	public void setPopupValues(String value) 
	{
		isOnTouch = false;
		int pos = SurfaceNmControl().getSelectedItemPosition();
		String[] data = surfaceNames(surfaceLists());
		
		if(data != null && data.length > 0)
		{
			data[pos] = new StringBuilder(String.valueOf(data[pos]))
					.append("(").append(Utils.replaceDoubleQuoteWithSingle(value)).append(")").toString();
		}
		
		ArrayAdapter<String> spinAdap = new ArrayAdapter<String>(CurrentActivity(), R.layout.spinnerlayout,
				data);
		spinAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SurfaceNmControl().setAdapter(spinAdap);
		SurfaceNmControl().setSelection(pos);
		
		this.ReadingRow().setHeightTx(value);
	}
	
	int check = 0;
	
	/**
	 * Shared by the EMC and reading boxes.
	 */
	private TextWatcher TextWatcher_Listener=new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
		{
			
		}

		@Override
		public void afterTextChanged(Editable s) 
		{
			// Only changes of the reading box affect the dirty flag
			if (s.hashCode() == ReadingControl().getText().hashCode()) 
			{
				if (!StringUtil.isEmpty(s.toString())) 
				{
					setDirty(true);
				} 
				else 
				{
					setDirty(false);
				}
			}
		}
		
	};

	/**
	 * True only when both the current trip's reading and the one before its timestamp exist and
	 * the current to-go value is larger. If either is missing the result is false.
	 */
	private boolean isReadingIncreasig(String pointId, int trip) {
		boolean flag = false;
		MoistureReading mr = GenericDAO.getMoistureReadingForCurrentTrip(pointId, trip);
		if (mr != null) {
			int currentToGo = Integer.parseInt(getToGo(mr._reading, mr._emc));
			MoistureReading prevMr = GenericDAO.getMoistureReadingForLastTrip(pointId, mr._timeStamp);
			if (prevMr != null) {
				int prevToGo = Integer.parseInt(getToGo(prevMr._reading, prevMr._emc));
				if (isReadingIncreasing(currentToGo, prevToGo)) {
					flag = true;
				} else {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * Rounds the reading but truncates the EMC. For example, 14.6 and 12.9 give 15 - 12 = "3".
	 */
	private static String  getToGo(double read, double emc){
		return String.valueOf(Math.round(read)-(int)emc);
	}


	public static boolean  isReadingIncreasing(int currentToGo,int prevToGo)
	{
		return currentToGo > prevToGo;
	}
	
	private boolean isOnTouch = false;
	/**
	 * Returns false so the spinner still handles the touch and opens its list.
	 */
	private OnTouchListener Surface_OnTouch=new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			isOnTouch = true;
			return false;
		}
	};
	
	private OnItemSelectedListener Surface_OnSelected=new OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// Positions 0 through 2 never open the dialog, and selections made in code without a
			// prior touch are ignored.
			if (pos > 2 && isOnTouch) {
				/** The dialog writes the height into a view; it reaches setPopupValues when the dialog closes. */
				final android.widget.TextView tvHeight = new android.widget.TextView(CurrentActivity());
				FeetInChesDialog ftInchDlg = new FeetInChesDialog(
						 CurrentActivity(), tvHeight, "");
				ftInchDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (tvHeight.length() > 0)
							setPopupValues(tvHeight.getText().toString());
					}
				});
				ftInchDlg.show();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
			
		}
	};
	
	/**
	 * Fires on the first layout as well as on user changes, so the surface list is loaded from the
	 * initial dry area.
	 */
	private OnItemSelectedListener DryArea_OnTouch = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			setSurfaceSelection(arg2);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	private OnItemSelectedListener Spiiner_OnTouch = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// An existing reading keeps its stored EMC while its recorded material is selected.
			if (!StringUtil.isEmpty(ReadingRow().ReadingId()) && arg2 == getContentIndex())
				return;
			// Any other material copies its EMC from MoistureContents at position minus 1. The
			// "Select" entry resets EMC to "0".
			if (!MaterialControl().getSelectedItem().toString().contains("Select")) 
			{
				EmcControl().setText(
						MoistureContents().get(arg2 - 1).EMC());
			} 
			else
			{
				EmcControl().setText("0");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};
	private OnCheckedChangeListener CheckBox_Onchecked=new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) 
		{
			setDirty(isChecked);
		}
	};
	
	private OnClickListener Image_OnClick=new OnClickListener(){

		@Override
		public void onClick(View v) {
			chooseMoisturePointOptions();
		}
	};

	
	/**
	 * The choices map to cases in order. "Clear data" and "Delete Row" go through a confirmation,
	 * while "Take Picture" and "Annotate" run directly.
	 */
	private void chooseMoisturePointOptions() {
		String[] choices = { "Clear data", "Delete Row", "Take Picture", "Annotate" };

		AlertDialog.Builder dlg = new AlertDialog.Builder(CurrentActivity());
		dlg.setTitle("Select an option");
		dlg.setItems(choices, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				switch (index) {
				case 0:
					showDeleteConfirmDialog("Are you sure you want to delete moisturereading!", index); 
					break;
				case 1:
					showDeleteConfirmDialog("Are you sure you want to delete moisturepoint!", index);
					break;
				case 2:
					takePictures();
					break;
				default:
					annotatePicture();
				}
			}
		});
		dlg.show();
	}
	
	protected void deleteMoistureReading() {
	
	}
	
	protected void annotatePicture() {
		
	}

	protected void takePictures() {
		
	}
	
	/**
	 * Shows the moisture point id in a toast.
	 */
	protected void deleteMoisturePoint() {
		Utils.showToastMessage(CurrentActivity(),""+ReadingRow().MoisturePointId());
	}
	
	/**
	 * "Yes" runs deleteMoisturePoint for operation 1 and deleteMoistureReading for anything else.
	 * "No" only closes the dialog.
	 */
	private void showDeleteConfirmDialog(String msg, final int operationId) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(CurrentActivity());
		dlg.setTitle("Warning");
		dlg.setMessage(msg);
		dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(operationId) {
					case 1: deleteMoisturePoint(); break;
					default: deleteMoistureReading();
				}
			}
		});
         
		dlg.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });
		dlg.show();
	}
}
