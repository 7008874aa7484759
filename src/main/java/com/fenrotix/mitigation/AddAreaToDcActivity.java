/*
 * Lists the dry areas of each level of the cached loss as checkboxes so the user can attach them
 * to one drying chamber, then writes those links to the local database. onCreate reads the chamber
 * guid and navigation extras from the intent and loads the chamber. It wires the buttons in
 * initialize and fills the table in buildAreaList, which builds allDAreas and _cbAreas in the same
 * order so index i of one matches index i of the other. Saving walks those parallel lists, inserts
 * or reactivates DRY_CHAMBER_AREA rows and copies floor-plan equipment into logs when needed. It
 * then recomputes the class factor of every chamber of the loss and rebuilds the table before
 * returning to chamber selection.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.EquipmentSaveUtils;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Screen state lives in fields filled by onCreate and buildAreaList and read later by the click
 * handlers, so handlers assume onCreate has completed.
 */
public class AddAreaToDcActivity extends Activity{
	private TextView tvHeader;
	private Button _btnSave,_btnNewDc,_btnClose,_btnNext,_btnHome,_btnWkFlow;
	private TableLayout _tlAreas;
	private DryChamber _dc;
	/**
	 * One checkbox per listed area, sized and filled by buildAreaList; index i pairs with
	 * allDAreas.get(i).
	 */
	private CheckBox []_cbAreas;
	private Class _prevClass, _nextClass;
	
	private TextView _tvMsg;
	private ArrayList<WorkGroupItems> _alWgItems;
	/**
	 * Guid of the chamber receiving the areas; used both to mark areas already in it and as the
	 * target when saving.
	 */
	private String _chamberGuid;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addareatodc2);
		// Without a cached loss there are no levels to list, so the activity is finished.
		if(CachedInfo._lossId==null){
			finish();
		}
				
		setTitle("Drying Chambers");
		try {
			// A missing extras bundle throws here and is swallowed, leaving _chamberGuid and _dc
			// null.
			_chamberGuid=getIntent().getExtras().getString("chamberid");
			getIntent().getExtras().getString("chamberidnb");
			_dc=GenericDAO.getDryChamber(_chamberGuid,"1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With no chamber to add areas to, the user is sent back to choose one.
		if(StringUtil.isEmpty(_chamberGuid)){
			Utils.changeActivity(AddAreaToDcActivity.this, SelectDryingChamberActivity.class);
		}

		// These extras are only kept so goBack can hand them back to the chamber selection screen.
		try{
			_dlGuid=getIntent().getExtras().getString("levelGuid");
			_areaGuid=getIntent().getExtras().getString("areaGuid");
			_areaName=getIntent().getExtras().getString("areaName");
			_areaType=getIntent().getExtras().getString("areaType");
			_fromScreen=getIntent().getExtras().getString("fromScreen");
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		try {
			Utils.scrollTitle(AddAreaToDcActivity.this);
			initialize();
			
		} catch (Exception e2) {
				e2.printStackTrace();
		}
		
		// Any failure while building the table is ignored, leaving whatever rows were already
		// added.
		try{
			buildAreaList();
		}catch(Exception e){
			
		}
		
		try {
			_alWgItems=GenericDAO.getWorkFlowBasedOnInsAndFranchise("DRYCHAMBER");
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		
		// The header names the chamber only when it was loaded; otherwise it keeps its layout
		// text.
		if(_dc!=null){
			tvHeader.setText("Add areas to "+_dc.get_chamber_nm());
		}
	}

	/**
	 * Uses findViewById, so it must run after setContentView in onCreate.
	 */
	private void initialize(){
		_tlAreas=(TableLayout)this.findViewById(R.id.TableLayoutDryAreas);
		tvHeader=(TextView)this.findViewById(R.id.textView1);
		
		_btnSave=(Button)this.findViewById(R.id.BtnSaveAreaUnderDc);
		_btnNewDc=(Button)this.findViewById(R.id.BtnNewDc);
		_btnClose=(Button)this.findViewById(R.id.ButtonCloseAreaDc);
		
		_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// allDAreas stays null when buildAreaList found no levels, so this check also
				// covers a loss without levels.
				if(allDAreas==null||allDAreas.size()==0){		
                    Utils.showAlertSnackbar(v,"No areas found", 0);

					return;
				}	
				// Saving happens before goBack because goBack finishes this activity.
				saveRecord();
				goBack();
			}
		});
		
		_btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				goBack();
			}
		});
		
		_btnNext=(Button)this.findViewById(R.id.Button01);
		_btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When no next screen has been set, Next falls back to equipment category
				// selection.
				if(_nextClass==null){
					Utils.changeActivity(AddAreaToDcActivity.this, EquipmetCategorySelectActivity.class);
				}else{
					Utils.changeActivity(AddAreaToDcActivity.this, _nextClass);
				}
				
			}
		});
		

		_btnHome=(Button)this.findViewById(R.id.Button02);
		_btnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.changeActivity(AddAreaToDcActivity.this, HomeDrawerActivity.class);
				
			}
		});
		
		_btnWkFlow=(Button)this.findViewById(R.id.Button03);
		_btnWkFlow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new WorkflowDialog(AddAreaToDcActivity.this).show();
				
			}
		});
		
		_btnNewDc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Utils.changeActivity(AddAreaToDcActivity.this, AddDcActivity.class);
			}
		});
	}

	/**
	 * Returns to chamber selection with the same level and area extras this screen received, then
	 * finishes so this screen is not left on the back stack.
	 */
	private void goBack() {
		Intent i = new Intent(AddAreaToDcActivity.this,SelectDryingChamberActivity.class);
		i.putExtra("levelGuid", _dlGuid);
		i.putExtra("areaGuid", _areaGuid);
		i.putExtra("areaName", _areaName);
		i.putExtra("areaType", _areaType);
		i.putExtra("fromScreen", _fromScreen);
		startActivity(i);
		finish();
	}
	
	/**
	 * Back is consumed and routed through moveBack; every other key returns false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
		    moveBack();
			return true;
		}
		return false;
	}

    /**
     * Pops the shared workflow stack, so each back press removes one entry and goes to the class
     * of that activity. An empty or missing stack, or a null entry, falls back to chamber
     * selection.
     */
    private void moveBack() {

        if (CachedInfo._prevWkFlowActivityStack != null) {
            if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
                Activity _prevActivity = CachedInfo._prevWkFlowActivityStack.pop();
                if (_prevActivity != null) {
                    Utils.changeActivity2(AddAreaToDcActivity.this, _prevActivity.getClass());
                } else {
                    Utils.changeActivity2(AddAreaToDcActivity.this, SelectDryingChamberActivity.class);
                }
            } else {
                Utils.changeActivity2(AddAreaToDcActivity.this, SelectDryingChamberActivity.class);
            }
        } else {
            Utils.changeActivity2(AddAreaToDcActivity.this, SelectDryingChamberActivity.class);
        }

    }
	
	/**
	 * Clears the table first so calling this again after a save replaces the rows instead of
	 * adding more.
	 */
	private void buildAreaList(){
		_tlAreas.removeAllViews();
		alLevels=GenericDAO.getDryLevels(CachedInfo._lossId,"1");
		if(alLevels==null||alLevels.size()==0){
			
			return;
		}
		
		
		// First pass only counts areas to size the checkbox array. The second pass queries each
		// level again and fills indexes 0..len-1, so both passes must return the same areas.
		int len=0;
		for(DryLevel l:alLevels){
			len+=GenericDAO.getDryAreasForMM(l.get_guid_tx()).size();
		}
				
		_cbAreas=new CheckBox[len];
		
		allDAreas = new ArrayList<DryArea>();
		int idx=0;
		for(DryLevel l:alLevels){
			// Stays false for a level with no areas, so its name row is hidden below.
			boolean display=false;
			
			TableRow tr=new TableRow(this);
			TextView tvLevelName=new TextView(this);
			tvLevelName.setText(l.get_level_nm());
			
			tr.addView(tvLevelName);
			_tlAreas.addView(tr);			
			dArea=GenericDAO.getDryAreasForMM(l.get_guid_tx());
			
			allDAreas.addAll(dArea);
			
			
			for(DryArea d:dArea){
				TableRow tr1=new TableRow(this);
				_cbAreas[idx]=new CheckBox(this);
				_cbAreas[idx].setButtonDrawable(R.drawable.checkedbox_style);
                // Converts 10dp of extra padding to pixels, rounded to the nearest pixel; at
                // density 2.0 this is (int)(20.0+0.5)=20 px added to each side.
                final float scale_dpi = getResources().getDisplayMetrics().density;
                _cbAreas[idx].setPadding(_cbAreas[idx].getPaddingLeft() + (int)(10.0f * scale_dpi + 0.5f),_cbAreas[idx].getPaddingTop() + (int)(10.0f * scale_dpi + 0.5f),
                                     _cbAreas[idx].getPaddingRight() + (int)(10.0f * scale_dpi + 0.5f),_cbAreas[idx].getPaddingBottom() + (int)(10.0f * scale_dpi + 0.5f));
			   
				String areaName = d.get_area_nm();

				// Three cases: an area already in this chamber is shown checked and disabled so
				// saving skips it. An area in another chamber is shown red with that chamber's
				// name. A free area is shown plain black.
				if(GenericDAO.isAreaAddedToChamber(d.get_guid_tx(), _chamberGuid)){
					_cbAreas[idx].setEnabled(false);
					_cbAreas[idx].setChecked(true);
					_cbAreas[idx].setTextColor(Color.BLACK);
					// Reads _dc, so this branch needs the chamber to have been loaded in onCreate.
					areaName = areaName + " [" + _dc.get_chamber_nm() + "]";
				} else if(GenericDAO.isAreaAddedToOtherChamber(d.get_guid_tx(), _chamberGuid)){
					_cbAreas[idx].setTextColor(Color.RED);

					String dryingChamberName = GenericDAO.getDryingChamberName(d.get_guid_tx());

					if(!StringUtil.isEmpty(dryingChamberName)  )	{
						areaName=areaName+" ["+dryingChamberName+"]";
					}
				} else{
					_cbAreas[idx].setTextColor(Color.BLACK);
				}
				
				
				
				_cbAreas[idx].setText(areaName);
				
				tr1.addView(_cbAreas[idx]);	
				_tlAreas.addView(tr1);
				idx++;
				display=true;
			}
			
			if(!display){
				tvLevelName.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Rebuilding after the insert makes the newly added areas show as checked and disabled, then
	 * the loss timestamp is updated.
	 */
	private void saveRecord(){
		DBHelper _dbh=DBInitializer.getDbHelper();
		addDryAreasToSelectedChamber(_chamberGuid,_dbh);
		buildAreaList();
		Utils.updateLossTimeStamp(CachedInfo._lossId);
	}

	/**
	 * Levels of the cached loss, reloaded on each buildAreaList call.
	 */
	ArrayList<DryLevel>alLevels;
	/**
	 * Every area of every level in display order, the index source for _cbAreas.
	 */
	ArrayList<DryArea> allDAreas;
	/**
	 * Areas of the level last processed by buildAreaList.
	 */
	ArrayList<DryArea> dArea;
	public String _dlGuid;
	public String _areaGuid;
	public String _areaName;
	public String _areaType;
	public String _fromScreen;

	/**
	 * Handles only boxes that are checked and still enabled; disabled boxes are areas already in
	 * this chamber.
	 */
	private void addDryAreasToSelectedChamber(String chamberGuid, DBHelper _dbh){
		int len=_cbAreas.length;
		
		for(int i=0;i<len;i++){
			try{
			if(!_cbAreas[i].isChecked() || !_cbAreas[i].isEnabled()){
				continue;
			}
			
			// Relies on allDAreas and _cbAreas having been built in the same order by
			// buildAreaList.
			DryArea area=allDAreas.get(i);
			
			// An existing row for this area and chamber is reactivated after detaching the area
			// from any other chamber. A success message is shown for each reactivated area.
			if(GenericDAO.isDryChamberExistsInDCA(area.get_guid_tx(), chamberGuid)) {
				Utils.deleteAreaFromOtherChamber(area.get_guid_tx(), chamberGuid);
				//Active 'column' of deleted DCA is marked as '0'. Below API will update the status
				GenericDAO.updateDryChamberArea(area.get_guid_tx(), chamberGuid, "1");
				Utils.showSuccessSnackbar(findViewById(R.id.rLA2), "Data Saved", 0);
			} else {
				// Otherwise the area is detached elsewhere and a new link row is inserted.
				// Equipment from the floor plan is copied into logs only when the area has no
				// active D, C or S log yet.
				Utils.deleteAreaFromOtherChamber(area.get_guid_tx(), chamberGuid);
				
				createNewDryChamberArea(chamberGuid,area);
				if(!isAreaHasDryLogEntry(area)){
					saveRelatedData(area, chamberGuid);
				}				
			}
			// Repoints the area's logs to the chamber through Utils, not the local updateParent
			// below.
			Utils.updateParent(_dbh, chamberGuid, area);
		    }catch(Throwable t){
		    	t.printStackTrace();
		    }
		}
		// Runs for every chamber of the loss because moving an area can change both the chamber it
		// left and the one it joined.
		updateClassFactors();
	}

	/**
	 * True when the area has at least one equipment floor object with an active DRY_LOG row coded
	 * D, C or S. The WHERE filter on dl.log_cd drops equipment without a log, so the left join
	 * behaves like an inner join. Query errors give false.
	 */
	private boolean isAreaHasDryLogEntry(DryArea area) {
		String areaGuid = area.Id();
		boolean isLog = false;
		String str="SELECT  DL.GUID_TX AS LOGGUID,DL.LOG_CD FROM FLOOROBJECTPROPERTIES FOP INNER JOIN FLOOROBJECT FO ON FO.UNIQUEID = FOP.PARENTID INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID left join DRY_LOG DL ON DL.GUID_TX = FO.UNIQUEID WHERE UPPER(FO.TYPE)='EQUIPMENT' AND DR.GUID_TX=? and dl.log_cd in ('D','C','S') AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE')";
		Cursor c = null;
		try {
			String[] selectionArgs = { areaGuid };
			DBHelper _dbh = DBInitializer.getDbHelper();
			c = _dbh.getWritableDatabase().rawQuery(str, selectionArgs);
			// Only the presence of a first row matters; its columns are not read.
			isLog = c.moveToNext();
		} catch (Throwable t) {

		}
		GenericDAO.closeCursor(c);
		return isLog;
	}

	/**
	 * Writes each chamber's recomputed class factor into its DRY_CHAMBER row.
	 */
	private void updateClassFactors() {
		ArrayList<DryChamber> dCham = GenericDAO.getAllDryChamber(CachedInfo._lossId);
		if(dCham!=null){
			for(DryChamber c: dCham){
				ContentValues dcCv = new ContentValues();
				dcCv.put("CLASS_FACTOR", getClassFactor(c.get_guid_tx()));
				DBInitializer.getDbHelper().updateRowsWithArgs("DRY_CHAMBER", dcCv, "GUID_TX=?", c.get_guid_tx());
			}
		}
	}

	/**
	 * The parameter shadows the field, so the factor is for the chamber passed in. It defaults to
	 * 1.0 when the chamber has no area class, the lookup fails or no active CLASS row matches.
	 * Example: a highest class id of 3 queries FACTOR_ITEM_ID '3' and returns that row's
	 * FACTOR_ITEM_VALUE.
	 */
	private float getClassFactor(String _chamberGuid) {
		String maxClassId = "";
		try {
			maxClassId = StringUtil.toString(GenericDAO.getMaxClassIdFromDryAreaUnderDc(_chamberGuid, "1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		float classFactor = 1.0f;

		if (!StringUtil.isEmpty(maxClassId)) {
			int classId = Integer.parseInt(maxClassId);
			Cursor cClass = null;
			try {
				String str = "SELECT FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS  WHERE DEHU_FACTOR='CLASS' " + "AND FACTOR_ITEM_ID=? AND ACTIVE=1";
				DBHelper _dbh = DBInitializer.getDbHelper();
				String[] selectionArgs = { classId + "" };
				cClass = _dbh.getWritableDatabase().rawQuery(str, selectionArgs);
				if (cClass.moveToNext()) {
					classFactor = cClass.getFloat(0);
				}
			} catch (Throwable t) {

			}
			GenericDAO.closeCursor(cClass);
		}
		return classFactor;
	}
	
	/**
	 * Alternative save path: if any DRY_CHAMBER_AREA row exists for the area, it is rewritten to
	 * point at this chamber; otherwise a row is inserted. Logs are then repointed with the local
	 * updateParent.
	 */
	private void addDryAreasToSelectedChamber1(String chamberGuid, DBHelper _dbh) {
	    if(allDAreas==null||allDAreas.size()==0){			
			Utils.showSuccessMessage(this,"No areas found to add under the drying chamber");
			return;
		}	
		int len=_cbAreas.length;
		
		for(int i=0;i<len;i++){
			try{
			if(!_cbAreas[i].isChecked() || !_cbAreas[i].isEnabled()){
				continue;
			}
			
			DryArea area=allDAreas.get(i);
			if(GenericDAO.getDryChamberAreaInfo(area.get_guid_tx())!=null){
				/* DRY_CHAMBER_AREA already contains given area id */
				updateDryChamberArea(area.get_guid_tx(), chamberGuid, area.get_area_id_nb());
			}else{
				createNewDryChamber(_dbh,chamberGuid,area);
			}
			updateParent(_dbh, chamberGuid, area);
		    }catch(Throwable t){
		    	t.printStackTrace();
		    }
		}
	}

    /**
     * Moves the given area under the given drying chamber
     *
     * @param areaGuid    Area unique id (GUID_TX)
     * @param chamberGuid Drying chamber unique id (GUID_TX)
     * @param chamber_area_id_nb area id NB (not used)
     */
    private void updateDryChamberArea(String areaGuid, String chamberGuid,String chamber_area_id_nb) {
    	// Only the area guid is bound as a parameter; the chamber guid and number are written into
    	// the SQL text.
    	StringBuilder dryChamberArea=new StringBuilder();
    	try{
    		
    		// Loaded just for the chamber number; a missing chamber throws and is swallowed below,
    		// so nothing is updated.
    		DryChamber dc=GenericDAO.getDryChamber(chamberGuid,"1");
    		String chamberIdNb=dc.get_chamber_id_nb();  		
    		// Matches on AREA_ID_TX alone, so every link row of the area is moved to this chamber
    		// and reactivated.
    		dryChamberArea.append("UPDATE DRY_CHAMBER_AREA")
    		             .append(" SET PARENT_ID_TX='"+chamberGuid+"',CHAMBER_ID_NB='"+chamberIdNb+"',ACTIVE='1',DIRTY=1 ")
    		             .append(" WHERE AREA_ID_TX=?");

    		DBHelper dbh = DBInitializer.getDbHelper();
             dbh.tryExecuteWithArgs(dryChamberArea.toString(), areaGuid);
		    
             // The loss is flagged as changed only when it was created on this device.
             if(GenericDAO.lossCreatedOnDevice()){
       		  GenericDAO.updateLossChangedStatus("1");
       	    }            
    	}catch(Throwable t1){    		
    	}
    }

    /**
     * Creates a new drying chamber area row for the given area
     *
     * @param chamberGuid Drying chamber guid
     * @param area        Area Object
     */
    private void createNewDryChamber(DBHelper _dbh, String chamberGuid, DryArea area) {
    	// Takes the chamber number from _dc, the chamber loaded in onCreate, not from a lookup of
    	// chamberGuid.
    	ContentValues dcaVal = new ContentValues();
        dcaVal.put("DIRTY", 1);
        dcaVal.put("AREA_ID_NB", area.get_area_id_nb());
        dcaVal.put("GUID_TX", StringUtil.getGuid());
        dcaVal.put("AREA_ID_TX", area.get_guid_tx());
        dcaVal.put("PARENT_ID_TX", chamberGuid);
        dcaVal.put("CHAMBER_ID_NB", _dc.get_chamber_id_nb());
        dcaVal.put("ACTIVE", "1");
        // The current time in milliseconds doubles as the CHAMBER_AREA_ID_NB value.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        dcaVal.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
        dcaVal.put("CHAMBER_AREA_ID_NB",currentTime);
        try {
			_dbh.insertRow("DRY_CHAMBER_AREA", dcaVal);
			if(GenericDAO.lossCreatedOnDevice()){
				  GenericDAO.updateLossChangedStatus("1");
			    }
		} catch (Throwable t) {
			t.printStackTrace();
		}        
    }

	/**
	 * Two phases. First, D and S logs of each equipment floor object in the area are pointed at
	 * the chamber. Second, the grain difference of every detail of D, S, C or A logs is recomputed
	 * against that chamber's readings.
	 */
	private void updateParent(DBHelper _dbh, String chamberGuid, DryArea area) {
        String query;

        // update all the equipment under this area
        ArrayList<String> parentIds = GenericDAO.getFoUniqueIdForArea(area.get_guid_tx());

        for (String s : parentIds) {
            query = "UPDATE DRY_LOG SET parent_id_tx='" + chamberGuid + "' WHERE GUID_TX=? and UPPER(LOG_CD) in('D','S')";
            try {
				_dbh.tryExecuteWithArgs(query, s);
			} catch (Throwable t) {
				t.printStackTrace();
			}
            try {
				_dbh.tryExecuteWithArgs(query, s);
			} catch (Throwable t) {
				t.printStackTrace();
			}
        }

        // Grain difference is outside GPP minus the latest inside GPP recorded for the same trip
        // in the chamber. For example, 95 outside and 60 inside gives 35, stored as LOG_DET_GD and
        // marked dirty.
        for (String id : parentIds) {
            DryLog log = GenericDAO.getDryChamberLog(id);
            if (log == null) continue;
            if (("D".equalsIgnoreCase(log.get_log_cd()) || "S".equalsIgnoreCase(log.get_log_cd()) || "C".equalsIgnoreCase(log.get_log_cd()) || "A".equalsIgnoreCase(log.get_log_cd()))) {
                ArrayList<DryLogDetail> aDl = GenericDAO.getLogDetails(log.get_guid_tx(), "1");
                for (DryLogDetail dd : aDl) {
                    double outsideGpp = dd.get_log_det_gpp();
                    double insideGpp = 0;
                    double lastInsideGpp = GenericDAO.getLatestInsideGPPValue(dd.get_trip(), chamberGuid);
                    insideGpp = lastInsideGpp;

                    float grainDiff = (float) (outsideGpp - insideGpp);
					ContentValues _humidityHistUpdate = new ContentValues();
					_humidityHistUpdate.put("LOG_DET_GD", grainDiff);

					_humidityHistUpdate.put("DIRTY", 1);
					try {
						_dbh.updateRowsWithArgs("DRY_LOG_DETAIL", _humidityHistUpdate, "GUID_TX=?", dd.get_guid_tx());
					} catch (Throwable t) {
					}
                }
            }
        }
    }
	

	
	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
	}
	/**
	 * Looks the chamber up by guid and records the supervisor and UTC creation time. A missing
	 * chamber throws before the try, and the caller's per-area catch absorbs it.
	 */
	private void createNewDryChamberArea(String chamberGuid, DryArea area) {
        DryChamber chamber = GenericDAO.getDryChamber(chamberGuid,"1");
        ContentValues dcaVal = new ContentValues();
        dcaVal.put("AREA_ID_NB", area.get_area_id_nb());
        dcaVal.put("GUID_TX", StringUtil.getGuid());
        dcaVal.put("AREA_ID_TX", area.get_guid_tx());
        dcaVal.put("PARENT_ID_TX", chamberGuid);
        dcaVal.put("CHAMBER_ID_NB", chamber.get_chamber_id_nb());
        dcaVal.put("CHAMBER_AREA_ID_NB",Calendar.getInstance().getTimeInMillis());
        dcaVal.put("DIRTY", 1);
        dcaVal.put("ACTIVE", "1");
        dcaVal.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        dcaVal.put("CREATION_DT", StringUtil.getUTCTime2());


        try {
			DBInitializer.getDbHelper().insertRow("DRY_CHAMBER_AREA", dcaVal);
			 if(GenericDAO.lossCreatedOnDevice()){
				  GenericDAO.updateLossChangedStatus("1");
			    }
		} catch (Throwable t) {
			t.printStackTrace();
		}        
    }
	
	
	/**
	 * Returns true as soon as any equipment floor object in the area has a matching DRY_LOG row,
	 * whatever its code or active flag. Query errors give false.
	 */
	private boolean isAreaHasFoEntryWithoutDryLog(DryArea area) {
		String areaGuid = area.Id();
		boolean isLog = false;
		String str="SELECT  DL.GUID_TX AS LOGGUID FROM FLOOROBJECTPROPERTIES FOP INNER JOIN FLOOROBJECT FO ON FO.UNIQUEID = FOP.PARENTID INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID left join DRY_LOG DL ON DL.GUID_TX = FO.UNIQUEID WHERE UPPER(FO.TYPE)='EQUIPMENT' AND DR.GUID_TX=?";
		Cursor c = null;
		try {
			String[] selectionArgs = { areaGuid };
			DBHelper _dbh = DBInitializer.getDbHelper();
			c = _dbh.getWritableDatabase().rawQuery(str, selectionArgs);
			// true as soon as one equipment row has a dry log guid
			while(c.moveToNext()){
				if(!StringUtil.isEmpty(c.getString(0))) {
					isLog = true;
					break;
				}
			}
		} catch (Throwable t) {
			isLog = false;
		}finally{
		GenericDAO.closeCursor(c);
		}
		return isLog;
	}
	

	/**
	 * Collects the dehumidifier, air scrubber and desiccant floor objects of the area and creates
	 * equipment records and logs for them under the chamber. The query returns one row per
	 * property of each such object.
	 */
	private void saveRelatedData(DryArea area, String chamberGuid) {
		String equipmentCode="";
		String str="SELECT  "
				+ "fop.PROPERTYNAME,FOP.PROPERTYVALUE,FO.UNIQUEID AS LOGGUID,fo.name,fo.active "
				+ "FROM FLOOROBJECTPROPERTIES FOP INNER JOIN 	FLOOROBJECT FO ON FO.UNIQUEID = FOP.PARENTID INNER JOIN 	DRY_AREA DR ON DR.GUID_TX = FO.PARENTID "
				+ "left join DRY_LOG DL ON DL.GUID_TX = FO.UNIQUEID "
				+ "WHERE UPPER(FO.TYPE)='EQUIPMENT' AND  DR.GUID_TX=? AND  "
				+ "LOGGUID IN ( SELECT PARENTID FROM FloorObjectProperties WHERE UPPER(PROPERTYNAME) = 'EQUIPMENTTYPE' AND UPPER(PROPERTYVALUE) IN ('DEHUMIDIFIER' , 'AIRSCRUBBER' , 'DESICCANT') )";
		
		Cursor c = null;
		ArrayList<HashMap> data = null;
		Object equipment=null;
		String fonameTemp="";
		String foIdTemp="";
		try {
			String[] selectionArgs = { area.Id() };
			DBHelper _dbh = DBInitializer.getDbHelper();
			c = _dbh.getWritableDatabase().rawQuery(str, selectionArgs);
			// With no rows, data stays null and the method returns before saving anything.
			if (c.getCount()>0) {
				int i=0;
				HashMap<String,String> hm=null;
				data = new ArrayList<HashMap>();
			while(c.moveToNext()){
				/* drylog Guid */
				c.getString(2);
				// The first row always opens a map. For later rows, a new map starts whenever the
				// object id differs from the previous row's, so rows for one object are expected
				// to arrive together.
				if(i==0){
					
					fonameTemp=c.getString(3);
					foIdTemp=c.getString(2);
					
					hm=new HashMap<String,String>();
					hm.put("ID", foIdTemp);
					hm.put("FONAME", fonameTemp);				
					data.add(hm);
				}
				if(!foIdTemp.equals(c.getString(2))){
					hm=new HashMap<String,String>();
					foIdTemp=c.getString(2);
					fonameTemp=c.getString(3);
					hm.put("ID", foIdTemp);
					hm.put("FONAME", fonameTemp);
					data.add(hm);
				}
				// Only these four property names are kept, under the name as spelled in the
				// database.
				String str2=c.getString(0);
				if("BARCODE".equalsIgnoreCase(str2)){
					hm.put(str2, c.getString(1));
				}else if("EQUIPMENTTYPE".equalsIgnoreCase(str2)){
					hm.put(str2, c.getString(1));
				}else if("SUBTYPE".equalsIgnoreCase(str2)){
					hm.put(str2, c.getString(1));
				}else if("LABEL".equalsIgnoreCase(str2)){
					hm.put(str2, c.getString(1));
				}
				
				i++;
			}
			} 
		}catch (Throwable t) {
			t.printStackTrace();
		}finally{
			GenericDAO.closeCursor(c);
		}
		if (data == null) {
			return;
		}
		
	EquipmentSaveUtils _eu =null;

	String logCode="";
	String barcode=null;
	for (HashMap<String, String> equi : data) {
		String _equipId = equi.get("ID");
		String _name = equi.get("FONAME");
		barcode = StringUtil.toString(equi.get("Barcode"));
		// Reset for each object so a match found for an earlier object is not saved again for this
		// one.
		equipment = null;

		Set set = equi.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry mentry = (Map.Entry) iterator.next();
			if ("DEHUMIDIFIER".equalsIgnoreCase((String)mentry.getValue())) {
				String dehuName = StringUtil.toString(_name);
				// A dehumidifier whose floor-plan name starts with "C" gets log code C, any other
				// gets D; for example, "C-12" gives C.
				if(dehuName.startsWith("C")) {
					logCode = "C";
				} else {
					logCode = "D";
				}
				// Looks the model up in the catalog by subtype. If nothing is found, a bare
				// LgrHumidity named after the barcode's mitigation subtype is used; if that
				// subtype is empty too, the object is skipped.
				LgrHumidity dehu = GenericDAO.getDehusAndDesiccants(equi.get("SubType"));
				if (dehu != null) {
					equipment = dehu;
				} else {
					String mtSubType = GenericDAO.getMitigationSubType(barcode);
					if(!StringUtil.isEmpty(mtSubType)) {
						LgrHumidity humidity = new LgrHumidity();
						equipment = humidity;
						humidity.set_lgr_nm(mtSubType);
					}
				}
				equipmentCode = "DEHU";
			} else if ("DESICCANT".equalsIgnoreCase((String)mentry.getValue())){
				LgrHumidity dehu = GenericDAO.getDehusAndDesiccants(equi.get("SubType"));
				if (dehu != null) {
					equipment = dehu;
				} else {
					String mtSubType = GenericDAO.getMitigationSubType(barcode);
					if(!StringUtil.isEmpty(mtSubType)) {
						LgrHumidity humidity = new LgrHumidity();
						equipment = humidity;
						humidity.set_lgr_nm(mtSubType);
					}
				}
				equipmentCode = "DEHU";
				logCode = "C";
			} else if ("AirScrubber".equalsIgnoreCase((String)mentry.getValue())){
				MtEquipments air = GenericDAO.getAirScubber(equi.get("SubType"));
				if (air != null) {
					equipment = air;
				}
				logCode="S";
				equipmentCode="ASCR";
			}
		}
		// Saves only when an equipment object was resolved, with zero for both numeric values and
		// the floor object id as the equipment id.
		_eu = new EquipmentSaveUtils(this, area);
		if (equipment != null)
			_eu.saveRecordFromDcAddArea(_name, area.Id(), chamberGuid, equipment, equipmentCode, 0.0f, 0.0f, logCode, _equipId, barcode);
	}
}
/**
 * Variant that only takes equipment floor objects without any DRY_LOG row (empty DL.GUID_TX). It
 * handles only dehumidifiers (code D) and air scrubbers (code S), and saves through saveRecord
 * without a barcode.
 */
private void saveRelatedData1(DryArea area, String chamberGuid) {

	String equipmentCode="";
	String str="SELECT  "
			+ "fop.PROPERTYNAME,FOP.PROPERTYVALUE,FO.UNIQUEID AS LOGGUID,fo.name "
			+ "FROM FLOOROBJECTPROPERTIES FOP INNER JOIN 	FLOOROBJECT FO ON FO.UNIQUEID = FOP.PARENTID INNER JOIN 	DRY_AREA DR ON DR.GUID_TX = FO.PARENTID "
			+ "left join DRY_LOG DL ON DL.GUID_TX = FO.UNIQUEID "
			+ "WHERE UPPER(FO.TYPE)='EQUIPMENT' AND  DR.GUID_TX=? AND IFNULL(DL.GUID_TX,'')='' AND "
			+ "LOGGUID IN ( SELECT PARENTID FROM FloorObjectProperties WHERE UPPER(PROPERTYNAME) = 'EQUIPMENTTYPE' AND UPPER(PROPERTYVALUE) IN ('DEHUMIDIFIER' , 'AIRSCRUBBER' , 'DESICCANT') )";
	
	Cursor c = null;
	ArrayList<HashMap> data = null;
	Object equipment=null;
	String fonameTemp="";
	String foIdTemp="";
	try {
		String[] selectionArgs = { area.Id() };
		DBHelper _dbh = DBInitializer.getDbHelper();
		c = _dbh.getWritableDatabase().rawQuery(str, selectionArgs);
		if (c.getCount()>0) {
			int i=0;
			HashMap<String,String> hm=null;
			data = new ArrayList<HashMap>();
		while(c.moveToNext()){
			/* drylog Guid */
			c.getString(2);
			if(i==0){				
				fonameTemp=c.getString(3);
				foIdTemp=c.getString(2);				
				hm=new HashMap<String,String>();
				hm.put("ID", foIdTemp);
				hm.put("FONAME", fonameTemp);				
				data.add(hm);
			}
			// Starts a new map whenever the object id changes between rows, the same grouping as
			// in saveRelatedData.
			if(!foIdTemp.equals(c.getString(2))){
				hm=new HashMap<String,String>();
				foIdTemp=c.getString(2);
				fonameTemp=c.getString(3);
				hm.put("ID", foIdTemp);
				hm.put("FONAME", fonameTemp);
				data.add(hm);
			}
			String str2=c.getString(0);
			if("BARCODE".equalsIgnoreCase(str2)){
				hm.put(str2, c.getString(1));
			}else if("EQUIPMENTTYPE".equalsIgnoreCase(str2)){
				hm.put(str2, c.getString(1));
			}else if("SUBTYPE".equalsIgnoreCase(str2)){
				hm.put(str2, c.getString(1));
			}else if("LABEL".equalsIgnoreCase(str2)){
				hm.put(str2, c.getString(1));
			}
			
			i++;
		}
		} 
	}catch (Throwable t) {
		t.printStackTrace();
	}finally{
		GenericDAO.closeCursor(c);
	}
	
EquipmentSaveUtils _eu =null;

String logCode="";

for (HashMap<String, String> equi : data) {
	String _equipId = equi.get("ID");
	String _name = equi.get("FONAME");
	Set set = equi.entrySet();
	Iterator iterator = set.iterator();
	while (iterator.hasNext()) {
		Map.Entry mentry = (Map.Entry) iterator.next();
		if ("DEHUMIDIFIER".equalsIgnoreCase((String)mentry.getValue())) {
			LgrHumidity dehu = GenericDAO.getDehusAndDesiccants(equi.get("SubType"));
			if (dehu != null) {
				equipment = dehu;
			}
			logCode = "D";
			equipmentCode = "DEHU";
		} else if ("AirScrubber".equalsIgnoreCase((String)mentry.getValue())){
			MtEquipments air = GenericDAO.getAirScubber(equi.get("SubType"));
			if (air != null) {
				equipment = air;
			}
			logCode="S";
			equipmentCode="ASCR";
		}
	}
	_eu = new EquipmentSaveUtils(this, area);
	if (equipment != null)
		_eu.saveRecord(_name, area.Id(), chamberGuid, equipment, equipmentCode, 0.0f, 0.0f, logCode, _equipId);
}
}
}
