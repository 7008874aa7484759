/*
 * Lets the user pick a level, an area and an air scrubber type, then saves a scrubber for that
 * area and closes the screen. onCreate reads the level, area and chamber ids from the intent
 * extras, fills the level spinner, and that spinner's listener fills the area spinner, whose
 * listener updates _selectedDaGuid. Pressing Add runs addDehu, which finds each drying chamber
 * holding the area and calls saveDehuRecord. saveDehuRecord writes DRY_LOG, DEHUS, FLOOROBJECT and
 * FLOOROBJECTPROPERTIES rows that share one generated guid and an "S<n>" name.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;

public class AddScrubbersActivity extends Activity implements OnClickListener {

	private Button _btnView, _btnAdd;
	private ImageButton _ibNext, _ibPrev, _ibHome,  _ibWkFlow;
	private TableRow _trDehuMsg;
	private Spinner _spnEquipments, _spnLevel, _spnArea;
	private EditText _etLabel;
	/**
	 * Starts as ASSET_TYPE_DEHU, and onClick only saves while it has that value.
	 */
	private int _listType = ASSET_TYPE_DEHU;
	/**
	 * Scrubber types in the order shown in the equipment spinner, after its "Select" entry, so
	 * spinner position p is index p - 1 here.
	 */
	private ArrayList<MtEquipments> _alDehus = null;
	/**
	 * Guid of the area a scrubber is saved to; it starts as the "areaGuid" extra and is replaced
	 * whenever the area spinner changes.
	 */
	private String _selectedDaGuid, _chamberGuid, _chamberIdNb;
	public String _dlGuid, _areaGuid, _areaName, _areaType, _fromScreen;
	private Class _nextClass, _prevClass;
	private TextView _tvDehuMsg;
	private ArrayList<DryLevel> _alDLevel;
	private ArrayList<DryArea> _alDArea;
	private ArrayList<WorkGroupItems> _alWgItems;
	private int _levelIndex, _areaIndex;
	private static final int ASSET_TYPE_DEHU = 1;
	/**
	 * Air flow needed by the selected area's chamber, recomputed on each area selection.
	 */
	private double requiredCfm = 0;
	double resultantCFM = 0;
	SortedMap<String, Integer> asIdsWithMinCfm = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adddehu2);
		initialize();
		// getExtras() is read here outside the try, so the extras bundle must be present when this
		// screen starts.
		_selectedDaGuid = getIntent().getExtras().getString("areaGuid");
		try {
			
		    _dlGuid = getIntent().getExtras().getString("levelGuid");
		    _areaGuid = getIntent().getExtras().getString("areaGuid");
		    _areaName = getIntent().getExtras().getString("areaName");
		    _areaType = getIntent().getExtras().getString("areaType");
			_fromScreen = getIntent().getExtras().getString("fromScreen");
			_chamberGuid = getIntent().getExtras().getString("chamberid");
			_chamberIdNb = getIntent().getExtras().getString("chamberidnb");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a "fromScreen" extra the user is sent to chamber selection and no spinner is
		// filled.
		if (StringUtil.isEmpty(_fromScreen)) {
			Utils.changeActivity(AddScrubbersActivity.this,SelectDryingChamberActivity.class);
			return;
		}

		populateLevelSpinner();
		populateDehuList();
		try {
			// _levelIndex is the level matching the "levelGuid" extra, or 0 if none matched; the
			// level listener then fills the area spinner for that level.
			_spnLevel.setSelection(_levelIndex);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
	}
	/**
	 * Fills the equipment spinner with the available air scrubber types
	 */
	private void populateDehuList() {
		_alDehus = GenericDAO.getAirScubbersType();
		_btnAdd.setVisibility(Button.VISIBLE);
		// On an empty or null list the Add button is hidden, so nothing can be saved without a
		// type.
		if (_alDehus != null && _alDehus.size() > 0) {
			int len = _alDehus.size();
			String[] sArr = new String[len + 1];
			// Placeholder at position 0, which isItemSelected and saveDehuRecord treat as no
			// choice.
			sArr[0] = "Select";
			for (int i = 0; i < len; i++) 
				sArr[i + 1] = _alDehus.get(i).get_equipNm();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_text, sArr);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			_spnEquipments.setAdapter(adapter);
		} else {
			_btnAdd.setVisibility(Button.GONE);
			Utils.showMessage1(AddScrubbersActivity.this,
					"Air scrubbers not found");
		}
	}
	/**
	 * Initialize Controls
	 */
	private void initialize() {
		_btnView = (Button) findViewById(R.id.ButtonView);
		_btnAdd = (Button) findViewById(R.id.ButtonAdd);
		TextView tvDisclaimer = (TextView) findViewById(R.id.textDisclaimer);
		tvDisclaimer.setText("Disclaimer:"+ Utils.getDisclaimerText(AddScrubbersActivity.this));
		_spnLevel = (Spinner) findViewById(R.id.SpinnerLevel);
		_spnArea = (Spinner) findViewById(R.id.SpinnerArea);
		_spnEquipments = (Spinner) findViewById(R.id.SpinnerEqp);
		_etLabel = (EditText) findViewById(R.id.EditTextLabel);
		_btnView.setOnClickListener(AddScrubbersActivity.this);
		_btnAdd.setOnClickListener(AddScrubbersActivity.this);
		_tvDehuMsg = (TextView) findViewById(R.id.TextView01);
		_trDehuMsg = (TableRow) findViewById(R.id.TableRow05);
		// The message row starts hidden and the area listener hides it again on each selection.
		_trDehuMsg.setVisibility(TableRow.GONE);
		_ibHome = (ImageButton) findViewById(R.id.Button02);
		_ibHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(AddScrubbersActivity.this,HomeDrawerActivity.class);
			}
		});

		_ibNext = (ImageButton) findViewById(R.id.ButtonNext);
		_ibNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no _nextClass set, Next goes to ReadingTabActivity.
				if (_nextClass == null)
					Utils.changeActivity(AddScrubbersActivity.this,ReadingTabActivity.class);
				else
					Utils.changeActivity(AddScrubbersActivity.this, _nextClass);
			}
		});
		_ibPrev = (ImageButton) findViewById(R.id.ButtonPrev);
		_ibPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				moveBack();
			}
		});
		_ibWkFlow = (ImageButton) findViewById(R.id.ButtonWkFlow);
		_ibWkFlow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				WorkflowDialog wd = new WorkflowDialog(AddScrubbersActivity.this);
				wd.show();
			}
		});	
	}

	/**
	 * Move back from current screen
	 */
	private void moveBack() {
		finish();
	}
	
	public void onClick(View v) {
		// The View button and the Back key only finish the screen; Add saves first and then
		// finishes.
		if (v == _btnAdd) {
			if (_listType == ASSET_TYPE_DEHU) {
				// A null area guid, set when the chosen level has no areas, blocks saving just as
				// the "Select" placeholder does.
				if(isItemSelected() && !StringUtil.isEmpty(_selectedDaGuid)) {
					addDehu();
					// The screen closes after the save attempt even when addDehu only showed a
					// "does not belong" message.
					moveBack();
				}
				else {
					Utils.showMessage1(AddScrubbersActivity.this,"Select item that you want to save");					
				}
			} 			
		} else if (v == _btnView) {
			moveBack();
		} 
	}

	private void addDehu() {
		// A DryArea found with flag "1" must sit inside a drying chamber; any other area gets a
		// floor object with no chamber parent.
		DryArea d_area = GenericDAO.getDryArea(_selectedDaGuid,"1");
		if(d_area != null){
			boolean isChamberExists = GenericDAO.isDryingChamberExists(CachedInfo._lossId);
			if(isChamberExists) {
				ArrayList<DryChamber> al = GenericDAO.getAllDryChamber(CachedInfo._lossId);
				boolean isChamberFound = false;
				
				// Every chamber is checked, so an area held by two chambers gets one scrubber
				// record per chamber, each saved through saveDehuRecord.
				for(int i=0;i<al.size();i++){
					boolean isAreaExists = GenericDAO.isAreaAddedToChamber(_selectedDaGuid,al.get(i).get_guid_tx());
					if(isAreaExists){
						saveDehuRecord(_selectedDaGuid,al.get(i).get_guid_tx());
						Utils.updateLossTimeStamp(CachedInfo._lossId);
						isChamberFound = true;
					}
				}
				if(!isChamberFound)
					Utils.showMessage1(AddScrubbersActivity.this,"Selected area does not belong to any drying chamber");			
				
			}else{
				Utils.showMessage1(AddScrubbersActivity.this,"Selected area does not belong to any drying chamber");
			}		
		}else{	
			// An empty parent id makes saveDehuRecord skip the DRY_LOG and DEHUS rows and number
			// from the floor objects instead.
			saveDehuRecord(_selectedDaGuid,"");
			Utils.updateLossTimeStamp(CachedInfo._lossId);
		}
		
	}

	// Reads the numeric part of the last scrubber floor object name, 0 if there is none
	private int getLastIdFromFo(){
		// Takes everything from the first digit to the end of the name: "S12" gives 12. A name
		// with no digit leaves an empty string, and a name like "S1a" cannot be parsed; both throw
		// and return 0.
		int retVal = 0;
		FloorObject f = GenericDAO.getLastFloorObjectScrubbers(_selectedDaGuid);
		String name = "";
		if(f!=null) {
			name = StringUtil.toString(f.get_name());
			if(name!=null) {
				try {
					String serialId="";
					for(int i=0,len=name.length();i<len;i++){
						if(Character.isDigit(name.charAt(i))){
							serialId = name.substring(i,name.length());
							break;
						}
					}
					retVal = Integer.parseInt(serialId);
				} catch (Throwable th) {
					retVal = 0;
				}
			}
		}
		return retVal;
	}
	
	private void saveDehuRecord(String daGuid,String parentId) {
		// Position 0 is the "Select" placeholder, so nothing is written unless a real type is
		// chosen.
		if (_spnEquipments.getSelectedItemPosition() > 0) {
			String guid = "";
			int lastDehuId = 0;
			for (int i = 0; i < 1; i++) {
				// One guid links the DRY_LOG row, the FLOOROBJECT row, its properties and the
				// DEHUS parent id.
				guid = StringUtil.getGuid();
				
				if(!StringUtil.isEmpty(parentId)){
					// Inside a chamber the next number comes from the chamber's last scrubber;
					// otherwise it comes from the area's last scrubber floor object.
					lastDehuId = getLastDehuId(parentId);
				}else{
					lastDehuId = getLastIdFromFo(); 
				}
				
				// Numbering starts at 1 when no earlier scrubber is found, since both lookups
				// return 0.
				lastDehuId = lastDehuId + 1;
				try {
					if (!StringUtil.isEmpty(parentId)) {
						// The log is written before the DEHUS row; both use the same number, and
						// the floor object gets the matching "S<n>" name.
						makeEntryToDryLog(lastDehuId,guid, parentId);
						makeEntryToDehus(lastDehuId, guid,_spnEquipments.getSelectedItemPosition() - 1);
					}
					makeEntryToFloorObject(guid, lastDehuId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Writes one DEHUS row of type "S" whose parent is the shared guid and whose name, value and
	 * readings come from the chosen type, then creates a line item for it under the selected area.
	 */
	private void makeEntryToDehus(int count, String guid, int dehuTypeIndex) {
		String childGuid = StringUtil.getGuid();
		MtEquipments mtEq = _alDehus.get(dehuTypeIndex);
		ContentValues icv = new ContentValues();
		icv.put("GUID_TX", childGuid);
		icv.put("PARENT_ID_TX", guid);
		icv.put("TYPE", "S"); 
		icv.put("NAME", mtEq.get_equipNm());
		icv.put("NOTE", "");
		icv.put("LGR_VALUE", mtEq.get_equipNb());
		icv.put("START_DEHU_READING", mtEq.get_temp1());
		icv.put("END_DEHU_READING", mtEq.get_temp2());
		
		icv.put("DEHU_ID", mtEq.get_equipId());
		
		icv.put("BARCODE", "");
		icv.put("LABEL", "");
		icv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
		icv.put("CREATION_DT", StringUtil.getUTCTime2());
		DBHelper db = DBInitializer.getDbHelper();
		// Insert failures are ignored, so the line item below is created even if this row was not
		// stored.
		try {
			db.insertRow("DEHUS", icv);	
		} catch (Throwable th) {
		}
		EquipmentUtils.createLineItemRecord(mtEq.get_guidTx(), _selectedDaGuid );
	}

	/**
	 * Writes the scrubber's FLOOROBJECT row named "S" plus count at position and size zero, then
	 * its properties.
	 */
	private void makeEntryToFloorObject(String dehuGuid, int count) {
		ContentValues values = new ContentValues();
		values.put("DIRTY", 1);
		values.put("UniqueId", dehuGuid);
		values.put("Name", "S" + count);
		values.put("Description","");
		values.put("LeftValue", "0");
		values.put("TopValue", "0");
		values.put("Width", "0");
		values.put("Height", "0");
		values.put("Type", "Equipment");
		values.put("ParentId", _selectedDaGuid);
		// The floor is the area's parent when the area is found with flag "1"; otherwise the area
		// guid itself is used as the floor id.
		String floorId = _selectedDaGuid;
		if(GenericDAO.getDryArea(_selectedDaGuid, "1") != null ){
			DryArea d_area = GenericDAO.getDryArea(_selectedDaGuid, "1");
			floorId =  d_area.get_parent_id_tx();
		}
		values.put("FloorId", floorId);
		values.put("Length", "0");
		values.put("Active", "1");
		values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		values.put("CREATION_DT", StringUtil.getUTCTime2());
		try {
			DBInitializer.getDbHelper().insertRow("FLOOROBJECT",values);
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("Barcode", "");
			hm.put("EquipmentType", "AIRSCRUBBER");
			hm
					.put("Label", StringUtil.toString(_etLabel.getText()
							.toString()));

			String SubType = _spnEquipments.getSelectedItem().toString();
			if(!StringUtil.isEmpty(SubType))
				hm.put("SubType", SubType );
				
			Calendar cal = Calendar.getInstance();
		
			long millis1 = cal.getTimeInMillis();
			String startDate = StringUtil.formatDateSlashFormatted(new Date(millis1));
			String isDriedOut = "";
			// StartedAt is today's date in slash format only while the loss is not dried out; for
			// a dried-out loss it is stored empty.
			if(!GenericDAO.isLossDriedOut() ){
				isDriedOut = startDate;
			}
			hm.put("StartedAt", isDriedOut);
			hm.put("StoppedAt", "");
			// Properties are written only when the floor object insert did not throw, since both
			// are in the same try.
			makeEntryToFloorObjectProps(dehuGuid, floorId, hm);

		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Writes one FLOOROBJECTPROPERTIES row per map entry, each tied to the scrubber guid and
	 * floor, in HashMap order, which is not fixed.
	 */
	private void makeEntryToFloorObjectProps(String dehuGuid, String floorId,
			HashMap<String, String> hm) {
		Set<String> entries = hm.keySet();
		for (Iterator<String> iter = entries.iterator(); iter.hasNext();) {
			String key = iter.next();
			String value = hm.get(key);
			ContentValues miscvalues = new ContentValues();
			miscvalues.put("DIRTY", 1);
			miscvalues.put("ParentId", dehuGuid);
			miscvalues.put("FloorId", floorId);
			miscvalues.put("PropertyName", key);
			miscvalues.put("PropertyValue", value);
			miscvalues.put("Active", "1");
			miscvalues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			miscvalues.put("CREATION_DT", StringUtil.getUTCTime2());
			try {
				// A failed insert is ignored and the other properties are still written.
				DBInitializer.getDbHelper().insertRow("FLOOROBJECTPROPERTIES",miscvalues);
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Returns the chamber's last scrubber number as an int, or 0 when the stored value is missing
	 * or not a whole number, which parseInt reports as NumberFormatException.
	 */
	private int getLastDehuId(String daGuid) {
		String dehuId;
		int dehuIdValue = 0;

		try {
			dehuId = GenericDAO.getLastAirScubber(daGuid);
			dehuIdValue = Integer.parseInt(dehuId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return dehuIdValue;
	}

	private void makeEntryToDryLog(int dryLogId, String dehuGuid,
			String dryChamberId) {
		String lgrs = "S" + dryLogId;
		ContentValues icv = new ContentValues();
		// The log id is the current time in milliseconds, while the readable number is kept in
		// LOG_NM.
		icv.put("LOG_ID_NB", Calendar.getInstance().getTimeInMillis());
		icv.put("LOG_NM", lgrs);
		icv.put("LOG_CD", "S");
		icv.put("GUID_TX", dehuGuid);
		icv.put("PARENT_ID_TX", dryChamberId);
		icv.put("ACTIVE", "1");
		icv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		DBHelper db = DBInitializer.getDbHelper();
		try {
			db.insertRow("DRY_LOG", icv);
		} catch (Throwable th) {
		}
	}

	private boolean isItemSelected() {
		// True only when a real scrubber type is chosen, not the placeholder at position 0.
		if (_spnEquipments.getSelectedItemPosition() > 0)
			return true;
		return false;
	}

	private void populateLevelSpinner() {
		// Levels whose areas can hold equipment for the current loss; _alDLevel keeps them in
		// spinner order so a position maps straight to a level.
		ArrayList<DryLevel> al = GenericDAO.getDryLevelsForEquipment(CachedInfo._lossId, "1");
		_alDLevel = al;
		if (al != null && al.size() > 0) {
			int len = al.size();
			String[] sarr = new String[len];
			for (int i = 0; i < len; i++) {
				sarr[i] = al.get(i).get_level_nm();
				// A null level extra becomes a string through StringUtil.toString before the
				// case-insensitive guid match.
				if (StringUtil.toString(_dlGuid).equalsIgnoreCase(al.get(i).get_guid_tx())) 
					_levelIndex = i;
			}
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,R.layout.spinner_text, sarr);
			aa.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			_spnLevel.setAdapter(aa);
			_spnLevel.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v,int which, long id) {
					populateAreaSpinner(which);
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		}
	}

	/**
	 * @param which index of the selected level
	 */
	private void populateAreaSpinner(int which) {
		// which is the level spinner position, which is also an index into _alDLevel.
		String did = _alDLevel.get(which).get_guid_tx();
		ArrayList<DryArea> al = GenericDAO.getDryAreasForMM(did);
		_alDArea = al;
		if (al != null && al.size() != 0) {
			int len = al.size();
			String[] sarr = new String[len];
			// Reset for each level, so an area guid from the extras is preselected only when it
			// belongs to this level.
			_areaIndex = 0;
			for (int i = 0; i < len; i++) {
				sarr[i] = al.get(i).get_area_nm();
				if(StringUtil.toString(_areaGuid).equalsIgnoreCase(al.get(i).get_guid_tx()))
				_areaIndex = i;
			}
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,R.layout.spinner_text, sarr);
			aa.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			_spnArea.setAdapter(aa);
			_spnArea.setSelection(_areaIndex);
			_spnArea.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v,int which, long id) {
					System.out.println("On item selected called");
					Log.i("A","AAA");
					// The chosen area becomes the save target for the next Add.
					_selectedDaGuid = _alDArea.get(which).get_guid_tx();
					_selectedDaGuid = _alDArea.get(which).get_guid_tx();
					DryArea da = GenericDAO.getDryArea(_selectedDaGuid,"1");
					if(da != null){
						da.get_area_cb_feet_dc();
						// The chamber's total cubic feet, truncated to an int, or 0 when the area
						// has no chamber.
						String pcfm = String.valueOf(getDcCft(da.get_guid_tx()));
						// Six air changes per hour: a 1,000 cubic foot chamber needs 1,000 * 6 /
						// 60 = 100 CFM.
						requiredCfm = getRequiredCfm(pcfm,6);
						ArrayList<DryLog> logList = GenericDAO.getDryChamberLogs(GenericDAO.getDryingChamberGuidByAreaId(_selectedDaGuid),"1", "S");
						if(logList !=null && logList.size()>0){
							for(DryLog log : logList){
								String dbinstructedCfm = GenericDAO.getLgrValueForDryLog(log.get_guid_tx());
								if(!StringUtil.isEmpty(dbinstructedCfm))
									Double.parseDouble(dbinstructedCfm);
							}
						}
							_tvDehuMsg.setVisibility(TableRow.GONE);
						
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} else {
			// With no areas the spinner is cleared and the save target set to null.
			_spnArea.setAdapter(null);
			_selectedDaGuid = null;
		}
	}

	/**
	 * Looks up the area's drying chamber and returns its total cubic feet, or 0 when there is no
	 * chamber.
	 */
	private int getDcCft(String daGudId) {
		String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(daGudId);
		if (StringUtil.isEmpty(dcGuid))
			return 0;
		return (int) GenericDAO.getTotalCftForDc(dcGuid);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen like Prev; other keys return false without calling the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			moveBack();
			return true;
		}
		return false;
	}

	/**
	 * Converts the cubic feet in data to cfm, using factor air changes per hour
	 */
	private double getRequiredCfm(String data,double factor) {
		// data must be a number string or parseDouble throws; the product is per hour and dividing
		// by 60 gives a per-minute rate.
		double d = Double.parseDouble(data);
		d = d*factor;
		return (d) / 60.0;		
	}
}
