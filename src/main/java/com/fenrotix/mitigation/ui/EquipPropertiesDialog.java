/*
 * Lets the user set the type and subtype of an already-scanned equipment item, then writes that
 * choice to the EquipmentMaster reading and to the floor-object tables. The type spinner drives
 * the subtype spinner: picking a type loads subtype names from GenericDAO or a fixed list, and
 * keeps the matching beans in _propsValue. On save, saveProps turns the type position into codes
 * on the reading and branches by parent name into addAirmovers, addDehus or addOthers. Each of
 * these runs UPDATE statements keyed on the floor-object id, and saveProps then refreshes the
 * parent ScannedEquipmentArea. Views are looked up lazily by accessors that cache them in fields,
 * so those accessors only work after setContentView has run.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.EquipmentMaster;
import com.fenrotix.mitigation.beans.ExistingEquipmentLayout;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.ScannedEquipmentContainer;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.EquipmentSaveUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class EquipPropertiesDialog extends Dialog {
	private TableRow _subTypeContainer;
	private Spinner _spineqSubType;
	private Spinner _spinEquipType;
	private EditText _etEquipLabel;
	private Button _btnSaveControl, _btnCloseControl;
	private ScannedEquipmentContainer _parentContainer;
	private ExistingEquipmentLayout _layout;
	private Activity _parent;
	private EquipmentMaster _readingRow;
	/**
	 * Beans that line up one-to-one with the subtype spinner items, so a subtype position indexes
	 * both. Reset to null on every type change, and left null for Airmover and Rescuemat.
	 */
	private ArrayList<Object> _propsValue;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public EquipPropertiesDialog(Context context,
			ScannedEquipmentContainer container, ExistingEquipmentLayout layout, EquipmentMaster reading) {
		super(context);
		_parent = (Activity) context;
		_parentContainer = container;
		_layout = layout;
		_readingRow=reading;
	}

	/**
	 * requestWindowFeature must come before setContentView, and the view accessors in initialize
	 * need the content view in place before they can find anything.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_eqpprop);
		this.initialize();
		this.attachlistener();
	}

	private void attachlistener() {
		this.saveControl().setOnClickListener(Button_OnClick);
		this.closeDialogControl().setOnClickListener(Button_OnClick);
	}

	/**
	 * Each accessor is called only for its side effect of caching the view; equipTypeControl also
	 * installs the type adapter, preselects the known type and attaches the selection listener.
	 */
	private void initialize() {
		this.saveControl();
		this.closeDialogControl();
		this.equipTypeControl();
		this.equipSubTypeControl();
		this.equipLabelControl();
	}

	private ExistingEquipmentLayout layoutRow() {
		return _layout;
	}

        private EquipmentMaster equipmaster(){
            return _readingRow;
        }

	private Activity currentActivity() {
		return _parent;
	}

	private Button closeDialogControl() {
		if (_btnCloseControl == null) {
			_btnCloseControl = (Button) findViewById(R.id.ButtonCancel);
		}
		return _btnCloseControl;
	}

	/**
	 * Save is ignored while the subtype row is shown but its spinner has no items, for example an
	 * "Other" type with no rows in the table; the dialog then stays open. Any other clicked view
	 * just closes the dialog.
	 */
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == saveControl()) {
				if (equipSubTypeContainer().getVisibility()==View.VISIBLE &&(equipSubTypeControl().getCount()==0)){
					return;
				}
				saveProps(equipTypeControl().getSelectedItemPosition());
				EquipPropertiesDialog.this.closeDialog();
			} else {
				EquipPropertiesDialog.this.closeDialog();
			}
		}
	};
	

	/**
	 * The type position picks every code. For example, position 1 (Dehumidifier) gives cat code
	 * DEHU and log code "D" and goes to addDehus; 0 gives AMVR and an empty log code and goes to
	 * addAirmovers. Position 4 gives RM with cat name "Equipment", and 5 gives OTHER, which
	 * matches "Other" without regard to case; both go to addOthers.
	 */
	protected void saveProps(int propsSelectedIndex) {
		equipmaster().setEntityCatCode(this.getEntityCatCode(propsSelectedIndex));
		equipmaster().setEntityCatName(this.getEntityCatName(propsSelectedIndex));
		equipmaster().setEntityParentName(this.getEntityParentName(propsSelectedIndex));
		equipmaster().setLogCode(this.getLogCode(propsSelectedIndex));
		equipmaster().setEquipName(this.getEquipName(propsSelectedIndex));
		// The bean is taken at the subtype position; when no bean list exists (Airmover,
		// Rescuemat), propsValue keeps whatever the reading already held.
		if (this.getEquipmentMasterList()!=null && this.getEquipmentMasterList().size()>0){
			equipmaster().setPropsValue(this.getEquipmentMasterList().get(
					equipSubTypeControl().getSelectedItemPosition()));
		}
	    	if(!"DEHU".equalsIgnoreCase(equipmaster().entityParentName()) &&!"ASCR".equalsIgnoreCase(equipmaster().entityParentName())){
	    		  if("AMVR".equalsIgnoreCase(equipmaster().entityParentName())){
	    			this.addAirmovers(equipmaster(),layoutRow().parentContainer().Area());
	    		 }else{
	    			if("RM".equalsIgnoreCase(equipmaster().entityParentName()) || "R/M".equalsIgnoreCase(equipmaster().entityParentName()) || "Other".equalsIgnoreCase(equipmaster().entityParentName())){
	    				this.addOthers(equipmaster(),layoutRow().parentContainer().Area());
	    			}
	    		  }
	    	}else{
	    		this.addDehus(equipmaster(),layoutRow().parentContainer().Area());
	    	}
			// The area dialog is refreshed only if the parent container has one open.
			ScannedEquipmentArea dialog =layoutRow().parentContainer().dialog();
	    if (dialog!=null){
	    	dialog.setPlaceInAttribute();
	    	dialog.showEquipments();
	    }
		
	}

	/**
	 * True when at least one DRY_CHAMBER_AREA row for the area is active, meaning ACTIVE is null,
	 * '1', or 'TRUE' in any case. Any error yields false, and the cursor is closed in every case.
	 */
	public boolean isDryChamberExistsInDCA(String parentId){
		boolean status=false;
		Cursor mainCursor=null;
			String query="SELECT CHAMBER_ID_NB FROM DRY_CHAMBER_AREA WHERE AREA_ID_TX = ? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE) = 'TRUE')";
			String args[] = {parentId};
			try{
				mainCursor=DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
				if(mainCursor.moveToNext()){
					status=true;
				  }
			}catch(Throwable e){
				status= false;	
			}finally{
				GenericDAO.closeCursor(mainCursor);
			}
			return status;
	 }

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Handles both Rescuemat and Other, branching on the parent name of the layout's reading row.
	 * For "other", the label comes from the MtOtherEquipments bean in propsValue and the floor
	 * name from getFloorObjectNameForOthers. Otherwise it uses the RM floor name with an empty
	 * label.
	 */
	private void addOthers(EquipmentMaster reading, DryArea area){
		String _new_Floor_Nm="",_equipNm="";
		EquipmentSaveUtils utils=new EquipmentSaveUtils(currentActivity(), area);
		String flrobj_Id=layoutRow().ReadingRow().florrobjId();
		String query[];
		MtOtherEquipments rmRow=null;
		 if ("other".equalsIgnoreCase(layoutRow().ReadingRow().entityParentName())){
			 rmRow=(MtOtherEquipments)reading.propsValue();
			 _new_Floor_Nm=utils.getFloorObjectNameForOthers(area.Id());
			 if (rmRow!=null){
				 _equipNm=rmRow.get_equipNm();
			 }
		 }else{
			 _new_Floor_Nm=utils.getFloorObjectNameForRM(area.Id());
		 }
		// All three updates bind the floor-object id as their single argument. The equipment type
		// value is the type spinner text with blanks removed.
		query=new String[]{"UPDATE FLOOROBJECT SET NAME =\'"+_new_Floor_Nm+"\' WHERE UNIQUEID=?","UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE ='"+Utils.removeBlankSpace(equipTypeControl().getSelectedItem().toString())+"' WHERE UPPER(PROPERTYNAME) = 'EQUIPMENTTYPE' AND PARENTID=?","UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE =\'"+escapeSql(_equipNm)+"\' WHERE UPPER(PROPERTYNAME) = 'LABEL' AND PARENTID=?"};
		 for(String sql:query){
			 DBInitializer.getDbHelper().tryExecuteWithArgs(sql,flrobj_Id);	
		 }
		//make entry in the Other Type table for new 
		 if ("other".equalsIgnoreCase(layoutRow().ReadingRow().entityParentName())){
			  // Without a bean, the name, type and label updates stay, but no OTHERTYPE row or
			  // SUBTYPE value is written.
			  if (rmRow==null){
				  return;
			  }
			  ContentValues cv=new ContentValues();
			  cv.put("PARENTID",flrobj_Id);
			  cv.put("FLOORID",area.ParentId());
			  cv.put("PROPERTYNAME", "OTHERTYPE");
			  cv.put("PROPERTYVALUE", rmRow.get_equipNm());
			  cv.put("ACTIVE", "1");
			  cv.put("DIRTY", 1);
			  try{
			  String areaId=area.ParentId();
			  String dialogName="OTHERTYPE";
			  String propName=rmRow.get_equipNm();
			  String active="1";
			  String binValue="";
			  String dirtyType="";
			  String dirtyReason="";
			  String updateDt="";
			  String dirtyFlag="1";
			  // Adds an OTHERTYPE property row holding the bean's equipment name, marked active
			  // and dirty. A failure here is swallowed, so the SUBTYPE update below still runs.
			  CustomSQLHelper.insertRowToFoProps(flrobj_Id,areaId,dialogName,propName,active,binValue,dirtyType,dirtyReason,updateDt,dirtyFlag);
			  }catch (Throwable e2) {

			  }
			  String query1 ="UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE ='"+escapeSql(rmRow.get_equipNm())+"' WHERE UPPER(PROPERTYNAME) = 'SUBTYPE' AND PARENTID=?";
			  DBInitializer.getDbHelper().tryExecuteWithArgs(query1,flrobj_Id);
		 } 
	}
	/**
	 * Raises the area's air-mover count by one, for example 3 becomes 4, then renames the floor
	 * object and sets its AirMoverType, equipment type and label properties.
	 */
	private void addAirmovers(EquipmentMaster airmover, DryArea area){
				int newAmcount=0;
				//update the area amcount in area
				String query1=null;
				 if(area!=null){
						int currentAmCount=GenericDAO.getAmCount(area.get_guid_tx());
						newAmcount=currentAmCount+1;
					}
					query1="UPDATE DRY_AREA SET AREA_ACT_AIR_MOV_NB='"+newAmcount+"' WHERE GUID_TX='"+area.Id()+"'";
								ArrayList<String> queries=new ArrayList<String>();
				queries.add(query1);
				// Run with execSQL rather than tryExecuteWithArgs, so an SQL error here propagates
				// out of saveProps before any floor-object change is made.
				DBInitializer.getDbHelper().getWritableDatabase().execSQL(query1);
				//retrieve floor object name
				EquipmentSaveUtils utils=new EquipmentSaveUtils(currentActivity(), area);
				String flrobj_Id=layoutRow().ReadingRow().florrobjId();
				String _equipNm=airmover.equipName();
				String newFloorObjName=EquipmentSaveUtils.getFloorObjectName(area.Id());
				ContentValues cv=new ContentValues();
				cv.put("PARENTID",flrobj_Id);
				cv.put("FLOORID",area.ParentId());
				cv.put("PROPERTYNAME","AirMoverType");
				cv.put("PROPERTYVALUE",equipSubTypeControl().getSelectedItem().toString());
				cv.put("ACTIVE","1");
				cv.put("DIRTY", 1);
				try{
				String areaId=area.ParentId();
				String dialogName="AirMoverType";
				String propName=equipSubTypeControl().getSelectedItem().toString();
				String active="1";
				String binValue="";
				String dirtyType="";
				String dirtyReason="";
				String updateDt="";
				String dirtyFlag="1";
				// Stores the chosen subtype text (Axial, Centrifugal or Other) as an AirMoverType
				// property row; failures are swallowed.
				CustomSQLHelper.insertRowToFoProps(flrobj_Id,areaId,dialogName,propName,active,binValue,dirtyType,dirtyReason,updateDt,dirtyFlag);
				}catch (Throwable e2) {

				}
				 // Besides the new name, stamps the supervisor id and the current UTC time. The
				 // equipment type is always written as 'AirMover', and the label comes from the
				 // label field text.
				 query1 ="UPDATE FLOOROBJECT SET NAME =\'"+newFloorObjName+"\',UPDATE_USER_ID='"+SupervisorInfo.supervisor_id+"',UPDATE_DT='"+StringUtil.getUTCTime2()+"' WHERE UNIQUEID=?";
				String query2="UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE ='AirMover' WHERE UPPER(PROPERTYNAME) = 'EQUIPMENTTYPE' AND PARENTID=?";
				String query3="UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE =\'"+escapeSql(_equipNm)+"\' WHERE UPPER(PROPERTYNAME) = 'LABEL' AND PARENTID=?";
				String q[]=new String[]{query1,query2,query3};
				for(String sql:q){
					DBInitializer.getDbHelper().tryExecuteWithArgs(sql,flrobj_Id);
				}
		}
	/**
	 * Shared by dehumidifier, desiccant and air scrubber saves. It picks the next sequence number,
	 * renames the floor object to log code plus number, updates its type, subtype and label
	 * properties, and records dry-log entries when the area belongs to a dry chamber.
	 */
	private void addDehus(EquipmentMaster dehu, DryArea area){
		EquipmentSaveUtils utils=new EquipmentSaveUtils(currentActivity(), area);
		String flrobj_Id=layoutRow().ReadingRow().florrobjId();
		// Looks up the parent dry chamber of the area through the active DRY_CHAMBER_AREA rows;
		// the id is used only in the chamber-associated branch below.
		String dcId=GenericDAO.getDryChamberId("SELECT PARENT_ID_TX FROM DRY_CHAMBER_AREA WHERE AREA_ID_TX = ? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", area.Id() );
		String _equipNm=dehu.equipName();
		int lastfoid=0;
		// A chamber-associated area takes the last dehu id or last air scrubber id and adds one.
		// Any other area uses getLastFoId as returned.
		if (area.isDcAssociated()){
			if ("Dehu".equalsIgnoreCase(layoutRow().ReadingRow().entityParentName())){
				lastfoid=utils.getLastDehuId(dcId,equipmaster().getLogCode());
			}else{
				// The air scrubber id comes back as text, so a non-numeric value throws
				// NumberFormatException out of saveProps.
				lastfoid=Integer.parseInt(GenericDAO.getLastAirScubber(dcId));
			}
			lastfoid+=1;
		}else{
			lastfoid=utils.getLastFoId(area.Id(),equipmaster().getLogCode());
		}
		// The bean is looked up by the selected subtype text. When it is found, its name replaces
		// the typed label and it is passed to makeEntryToDehus; otherwise the typed label stays
		// and null is passed.
		Object dehumask=null;
		if("Dehu".equalsIgnoreCase(layoutRow().ReadingRow().entityParentName())){
			LgrHumidity dh=GenericDAO.getDehusAndDesiccants(equipSubTypeControl().getSelectedItem().toString());
			if (dh!=null){
				_equipNm=dh.get_lgr_nm();
				dehumask=dh;
			}
		}else{
			MtEquipments equip=GenericDAO.getAirScubber(equipSubTypeControl().getSelectedItem().toString());
			if(equip!=null){
				_equipNm=equip.get_equipNm();
				dehumask=equip;
			}
		}
		// The name joins log code and number, for example "D" with 7 gives "D7". Four updates
		// follow, each bound to the floor-object id.
		String query[]=new String[]{"UPDATE FLOOROBJECT SET NAME =\'"+equipmaster().getLogCode()+String.valueOf(lastfoid)+"\',UPDATE_USER_ID='"+SupervisorInfo.supervisor_id+"',UPDATE_DT='"+StringUtil.getUTCTime2()+"' WHERE UNIQUEID=?","UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE ='"+Utils.removeBlankSpace(equipTypeControl().getSelectedItem().toString())+"' WHERE UPPER(PROPERTYNAME) = 'EQUIPMENTTYPE' AND PARENTID=?","UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE ='"+escapeSql(equipSubTypeControl().getSelectedItem().toString())+"' WHERE UPPER(PROPERTYNAME) = 'SUBTYPE' AND PARENTID=?","UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE =\'"+escapeSql(_equipNm)+"\' WHERE UPPER(PROPERTYNAME) = 'LABEL' AND PARENTID=?"};
			
		for(String sql:query){
			DBInitializer.getDbHelper().tryExecuteWithArgs(sql,flrobj_Id);	
		}
		
		//make entries in the dry log and dehu tables
		if(area.isDcAssociated()){
		try{
			utils.makeEntryToDryLog(lastfoid,flrobj_Id,equipmaster().entityParentName(),dcId,equipmaster().getLogCode());
			utils.makeEntryToDehus(lastfoid,flrobj_Id,dehumask,equipmaster().entityParentName(),equipmaster().getLogCode());
		}catch (Exception e){
			e.printStackTrace();
		}
		}

}
	/**
	 * Ignores the index and returns the label field's current text.
	 */
	private String getEquipName(int propsSelectedIndex) {
		                 return   StringUtil.toString(equipLabelControl().getText());
	}

	/**
	 * Matches the positions of the type labels: 1 Dehumidifier gives "D", 2 Desiccant gives "C",
	 * and 3 Air Scrubber gives "S". Air movers, Rescuemat and Other get an empty code.
	 */
	private String getLogCode(int selectedItemPosition) {
		   String logCode="";
		       switch(selectedItemPosition){
			       case 1:logCode="D";break;
			       case 2:logCode="C";break;
			       case 3:logCode="S";break;
			       default:logCode="";
			   }
		        return logCode;
	}

	/**
	 * Indexed by type position, with Desiccant (2) also mapping to DEHU. A position outside 0 to 5
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String getEntityParentName(int selectedItemPosition) {
		        String entityParentName=null;
		         String[] entityParentNames={"AMVR","DEHU","DEHU","ASCR","RM","OTHER"};
		         entityParentName=entityParentNames[selectedItemPosition];
		         return entityParentName;
	}

	/**
	 * Rescuemat has no subtype list, so it gets the fixed name "Equipment"; every other type uses
	 * the selected subtype text.
	 */
	private String getEntityCatName(int selectedItemPosition) {
		    String entityCatName=null;
		       if (selectedItemPosition == 4) {
		    	   entityCatName="Equipment";
		       }else{
		    	   entityCatName=equipSubTypeControl().getSelectedItem().toString();
		       }
		     return   entityCatName;
	}
                               
	/**
	 * Uses the same table as getEntityParentName, so the cat code always equals the parent name.
	 */
	private String getEntityCatCode(int selectedItemPosition) {
		      String entityCatCode=null;
		          String[] entityparentCode={"AMVR","DEHU","DEHU","ASCR","RM","OTHER"};
		          entityCatCode=entityparentCode[selectedItemPosition];
		          return entityCatCode;
	}

	protected void closeDialog() {
		this.cancel();
		this.dismiss();
	}

	private Button saveControl() {
		if (_btnSaveControl == null) {
			_btnSaveControl = (Button) findViewById(R.id.ButtonAdd);
		}
		return _btnSaveControl;
	}

	private TableRow equipSubTypeContainer() {
		if (_subTypeContainer == null) {
			_subTypeContainer = (TableRow) this
					.findViewById(R.id.trSubType);
		}
		return _subTypeContainer;
	}

	private EditText equipLabelControl() {
		if (_etEquipLabel == null) {
			_etEquipLabel = (EditText) this.findViewById(R.id.EditTextLabel);
		}
		return _etEquipLabel;
	}

	private Spinner equipSubTypeControl() {
		if (_spineqSubType == null) {
			_spineqSubType = (Spinner) this
					.findViewById(R.id.spinSubType);

		}
		return _spineqSubType;
	}

	/**
	 * The first call installs the six type labels and preselects the known type before attaching
	 * the listener that fills the subtype spinner.
	 */
	private Spinner equipTypeControl() {
		if (_spinEquipType == null) {
			_spinEquipType = (Spinner) this
					.findViewById(R.id.spinequipType);
			_spinEquipType.setAdapter(new ArrayAdapter(currentActivity(),
					android.R.layout.simple_spinner_dropdown_item, equipType));
			if (_readingRow.isTypeknown()){
				this.setEquipTypeSelection();
			}
			_spinEquipType.setOnItemSelectedListener(Spinner_OnItemClick);
		}
		return _spinEquipType;
	}
	
	/**
	 * Maps the reading's parent name to a type position. Any name not listed, null included,
	 * selects Other (5).
	 */
	private void setEquipTypeSelection() {
		_spinEquipType.setEnabled(true);
		// AMVR or DEHU or DESC or ASCR or RM(equipment)
		if ("AMVR".equalsIgnoreCase(_readingRow.entityParentName())) {
			_spinEquipType.setSelection(0);
		} else if ("DEHU".equalsIgnoreCase(_readingRow.entityParentName())) {
			_spinEquipType.setSelection(1);
		} else if ("DESC".equalsIgnoreCase(_readingRow.entityParentName())) {
			_spinEquipType.setSelection(2);
		} else if ("ASCR".equalsIgnoreCase(_readingRow.entityParentName())) {
			_spinEquipType.setSelection(3);
		} else if ("RM".equalsIgnoreCase(_readingRow.entityParentName())) {
			_spinEquipType.setSelection(4);
		} else {
			_spinEquipType.setSelection(5);
			_spinEquipType.setEnabled(true);
		}

	}
/**
 * Order matters: getEntityParentName, getEntityCatCode, getLogCode, getSubType and
 * setEquipTypeSelection all index by these positions.
 */
String[] equipType = { "Airmover", "Dehumidifier", "Desiccant",
		"Air Scrubber", "Rescuemat", "Other" };

	private AdapterView.OnItemSelectedListener Spinner_OnItemClick = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(android.widget.AdapterView parent,
				android.view.View v, int position, long id) {
			populateSubType(position);
		}

		public void onNothingSelected(AdapterView parent) {
		}
	};

	/**
	 * Clears the bean list and shows the subtype row before loading new items. Rescuemat hides the
	 * row and returns early, leaving the previous subtype adapter in place; saving skips the
	 * empty-spinner check for a hidden row.
	 */
	protected void populateSubType(int selectedIndex) {
		String[] subType = null;
		setEquipmentMasterList(null);
		this.equipSubTypeContainer().setVisibility(View.VISIBLE);
		if (selectedIndex == 4) {
			// Rescuemat
			this.equipSubTypeContainer().setVisibility(View.GONE);
			return;
		}
		subType = this.getSubType(selectedIndex);
		// An empty adapter goes in first, so a null or empty lookup leaves the spinner with zero
		// items, which blocks saving.
		String subtyp[]=new String[]{};
		equipSubTypeControl().setAdapter(
				new ArrayAdapter(this.currentActivity(),
						android.R.layout.simple_spinner_dropdown_item,
						subtyp));
		if (subType != null && subType.length > 0) {
			equipSubTypeControl().setAdapter(
					new ArrayAdapter(this.currentActivity(),
							android.R.layout.simple_spinner_dropdown_item,
							subType));
		}
	}

	/**
	 * Maps a type position to its subtype names. Rescuemat and any unknown position give null.
	 */
	private String[] getSubType(int selectiedIndex) {
		String[] subType = null;
		switch (selectiedIndex) {
		case 0:
			// Air mover
			subType = this.getAirmoverType();
			break;
		case 1:
			// Dehu

			subType = this.getDehuType();
			break;
		case 2:
			// Desiccant
			subType = this.getDesiccantType();
			break;

		case 3:
			// Air Scrubber
			subType = this.getAirscrubberType();
			break;
		case 4:
			// Rescuemat
			break;
		case 5:
			// Other
			subType = this.getOtherType();
			break;
		}

		return subType;
	}

	/**
	 * The bean list is stored in the same order as the names, so a spinner position finds its
	 * bean.
	 */
	private String[] getAirscrubberType() {
		ArrayList<MtEquipments> mtEquips=GenericDAO.getAirScubbersType();
		String str[]=null;
		if(mtEquips!= null && mtEquips.size()>0){
			setEquipmentMasterList((ArrayList<?>)mtEquips);
			str= new String[mtEquips.size()];
			int i=0;
			for(MtEquipments u:mtEquips){
				str[i]=u.get_equipNm();
				i++;
			}
		}
		return str;
	}
	private String[] getDesiccantType() {
		String str[]=null;
		// Desiccants come from their own GenericDAO query but share the LgrHumidity bean and name
		// field with dehumidifiers.
		ArrayList<LgrHumidity> desList=GenericDAO.getDehusForDesiccantListDisplay();
		if(desList!= null && desList.size()>0){
			setEquipmentMasterList((ArrayList<?>)desList);
			str= new String[desList.size()];
			int i=0;
			for(LgrHumidity u:desList){
				str[i]=u.get_lgr_nm();
				i++;
			}
		}
		return str;
	}
	
	private String[] getDehuType() {
		String str[]=null;
		ArrayList<LgrHumidity> dehuList=GenericDAO.getDehusForLgrListDisplay();
		if(dehuList!= null && dehuList.size()>0){
			setEquipmentMasterList((ArrayList<?>)dehuList);
			str= new String[dehuList.size()];
			int i=0;
			for(LgrHumidity u:dehuList){
				str[i]=u.get_lgr_nm();
				i++;
			}
		}
		return str;
	}

	/**
	 * The cast is unchecked; the list is read back only as Object by saveProps.
	 */
	private void setEquipmentMasterList(ArrayList<?> list) {
		this._propsValue=(ArrayList<Object>)list;
	}
	private ArrayList<Object> getEquipmentMasterList() {
		return this._propsValue;
	}

	/**
	 * Displays each row's equipment type, while addOthers labels with the equipment name of the
	 * same bean.
	 */
	private String[] getOtherType() {
		int i=0;
		String str[]=null;
		ArrayList<MtOtherEquipments> others=GenericDAO.getOtherEquipments(false);
		if(others!= null && others.size()>0){
			setEquipmentMasterList((ArrayList<?>)others);
			str= new String[others.size()];
			for(MtOtherEquipments u:others){
				str[i]=u.get_equipType();
				i++;
			}
		}
		
		return str;
	}
	/**
	 * Fixed names with no bean list, so propsValue is not set for air movers.
	 */
	private String[] getAirmoverType() {
		return new String[] { "Axial", "Centrifugal", "Other" };
	}
}
