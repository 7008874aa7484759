/*
 * Lets the user change what kind of equipment a floor-plan object is, and writes that change to
 * the local database. Picking an entry in the type spinner fills the second spinner with subtypes
 * for that type. For the dehumidifier, desiccant and scrubber types it also keeps the record list
 * behind those subtypes. Save then picks one writer method by the type position. Each writer
 * renames the FLOOROBJECT row and rewrites its EquipmentType property; the dehumidifier, desiccant
 * and scrubber writers also add DRY_LOG and DEHUS rows when the area belongs to a dry chamber.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.EquipmentSaveUtils;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The dialog is its own listener: button clicks go to onClick and changes in the type spinner go
 * to onItemSelected.
 */
public class SetEquipmentTypeDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * The subtype spinner is refilled on every type change and hidden for the rescue mat. The
	 * writers use its selected position as an index into the record lists kept by the last type
	 * selection.
	 */
	private Spinner _spnEqpType, _spnEqpSubype;
	private Button _btnCancel, _btnSave;
	private Activity _activity;
	/**
	 * Area GUID; it selects the dry chamber area, the naming sequence and the DRY_AREA row whose
	 * air mover count setAsAm updates.
	 */
	private String _areaId;
	/**
	 * GUID of the floor object being retyped; every write is keyed on it, as UNIQUEID in
	 * FLOOROBJECT and PARENTID in FLOOROBJECTPROPERTIES and DEHUS.
	 */
	private String _foUniqueId;
	private EditText _etLabel;
	private String _eqpId;

	/**
	 * The positions in this array are the type codes used by resetEquipmentType, onItemSelected
	 * and getSubType, so reordering it changes which writer runs. Index 4, the rescue mat, has no
	 * subtypes.
	 */
	String[] equipType = { "Airmover", "Dehumidifier", "Desiccant",
			"Air Scrubber", "Rescuemat", "Other" };
	String[] amSubTypes = { "Axial", "Centrifugal", "Other" };
	/**
	 * Loaded once in the constructor. Its floor id is copied into every new property row, so it
	 * reflects the object as it was when the dialog opened.
	 */
	FloorObject fo=null;
	/**
	 * Only stores the arguments and loads the floor object; the views can only be looked up in
	 * onCreate, after setContentView.
	 */
	public SetEquipmentTypeDialog(Activity _a, String areaid, String foGuid) {
		super(_a);
		_activity = _a;
		_areaId = areaid;
		_foUniqueId = foGuid;
		fo=GenericDAO.getFloorObject(foGuid, "1");
	}

	/**
	 * Builds an adapter over the fixed type names. When the spinner shows its first entry
	 * selected, Android reports that selection to onItemSelected, which fills the subtype spinner
	 * with the air mover subtypes.
	 */
	private void populateEquipmentTypeSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(_activity,
				android.R.layout.simple_spinner_item, equipType);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		_spnEqpType.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_eqpprop);
		// Order matters: the views must be found before listeners are attached to them and before
		// the type spinner is filled.
		initialize();
		attachlistener();
		populateEquipmentTypeSpinner();

	}

	private void attachlistener() {
		_btnSave.setOnClickListener(this);
		_btnCancel.setOnClickListener(this);
		_spnEqpType.setOnItemSelectedListener(this);
	}

	/**
	 * Looks up the views from dlg_eqpprop by id; an id missing from that layout leaves its field
	 * null.
	 */
	private void initialize() {
		_spnEqpType = (Spinner) findViewById(R.id.spinequipType);
		_spnEqpSubype = (Spinner) findViewById(R.id.spinSubType);
		_btnCancel = (Button) findViewById(R.id.ButtonCancel);
		_btnSave = (Button) findViewById(R.id.ButtonAdd);
	}

	@Override
	public void onClick(View v) {
		// Any click other than Save dismisses the dialog. Save writes and then dismisses it.
		if (v == _btnSave) {
			resetEquipmentType();
			dismiss();
		} else {
			dismiss();
		}
	}

	private void resetEquipmentType() {
		// The writer is chosen by spinner position, so it always matches the equipType entry at
		// that index. A position outside 0 to 5 writes nothing.
		int eqpTypePosition = _spnEqpType.getSelectedItemPosition();
		switch (eqpTypePosition) {
		case 0:// setting as airmover...
			setAsAm();
			break;
		case 1:// setting as lgr
			setAsLgr();
			break;
		case 2:// setting as desiccant
			setAsDessicant();
			break;

		case 3:// setting as air scrubber
			setAsScrubber();
			break;

		case 4:// setting as rescue mat
			setAsRm();
			break;

		case 5:// setting as other
			setAsOther();
			break;
		}
	}

	/**
	 * Retypes the object as one of the other equipment kinds. The selected label has the form
	 * TypeName(EquipName), built by getOtherType, and is split here into an equipment type and a
	 * subtype.
	 */
	private void setAsOther() {

		EquipmentSaveUtils _esu = new EquipmentSaveUtils();
		String foName = _esu.getFloorObjectNameForOthers(_areaId);

		ContentValues cv = new ContentValues();
		cv.put("NAME", foName);
		DBHelper _db=DBInitializer.getDbHelper();
		// Each database step has its own catch, so a failed rename does not stop the property
		// writes that follow.
		try {
			_db.updateRowsWithArgs("FLOOROBJECT", cv,
					"UNIQUEID=?", _foUniqueId);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		ContentValues contentForEt = new ContentValues();
		String subtype = _spnEqpSubype.getSelectedItem().toString();
		// Splits on the opening bracket: Heater(Unit A) gives Heater and "Unit A)". So values[0]
		// is the type name, and values[1] still ends in the closing bracket.
		String[] values = subtype.split("\\(");

		// updating the equipment type with the part before "("
		contentForEt.put("PropertyValue", values[0].toUpperCase());
		try {
			_db.updateRowsWithArgs(
					"FLOOROBJECTPROPERTIES",
					contentForEt, "PARENTID=? and propertyname='EquipmentType'", _foUniqueId);
		} catch (Throwable c) {
			c.printStackTrace();
		}
		/**subtype of the eqp is the part between "(" and ")"*/
		FloorObjectProperties foSubType = GenericDAO.getFloorObjectProperty(_foUniqueId,"SubType");
		// For Heater() the remainder is a lone closing bracket. Java's split drops trailing empty
		// strings and returns an empty array, so typeParts[0] throws and the catch sets the
		// subtype to an empty string.
		String[] typeParts = values[1].split("\\)");
		String typeStr;
        try {
			typeStr = typeParts[0];
		} catch (Exception e1) {
			e1.printStackTrace();
			typeStr = "";
		}
		// Updates the SubType property when one exists and otherwise inserts it, so a later save
		// updates the row an earlier save added.
		if (foSubType != null) {
			ContentValues cv2 = new ContentValues();
			cv2.put("PropertyValue",typeStr);// subtype
			try {
				_db.updateRowsWithArgs(
						"FLOOROBJECTPROPERTIES", cv2,
						"PARENTID=? and propertyname='SubType'", _foUniqueId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else{
			// building a new subtype record
			ContentValues c3 = new ContentValues();
			// The new row is marked ACTIVE and DIRTY, with the floor id taken from the object
			// loaded in the constructor.
			c3.put("PARENTID", _foUniqueId);
			c3.put("FLOORID", fo.get_floorId());
			c3.put("PROPERTYNAME", "SubType");
			c3.put("PROPERTYVALUE",typeStr);
			c3.put("ACTIVE", "1");
			c3.put("DIRTY", "1");
			try {
				_db.insertRow("FLOOROBJECTPROPERTIES", c3);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	// /setAsRm
		private void setAsRm() {
			EquipmentSaveUtils _esu = new EquipmentSaveUtils();
			String foName = _esu.getFloorObjectNameForRM(_areaId);

			ContentValues cv = new ContentValues();
			cv.put("NAME", foName);
			DBHelper _db=DBInitializer.getDbHelper();
			try {
				_db.updateRowsWithArgs("FLOOROBJECT", cv,
						"UNIQUEID=?", _foUniqueId);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			ContentValues contentForEt = new ContentValues();
			contentForEt.put("PropertyValue", "RESCUEMAT");
			try {
				_db.updateRowsWithArgs(
						"FLOOROBJECTPROPERTIES",
						contentForEt, "PARENTID=? and propertyname='EquipmentType'", _foUniqueId);
			} catch (Throwable c) {
				c.printStackTrace();
			}
		}
		
		// /setAsScrubber
	private void setAsScrubber() {
		// Sets the object up as an air scrubber: it is named in the S sequence, typed AIRSCRUBBER,
		// and given the chosen subtype. Inside a dry chamber it also gets DRY_LOG and DEHUS rows
		// from the selected MtEquipments record.
		String subType = _spnEqpSubype.getSelectedItem().toString();

		int seqNo = 0;
		String foName = "";

		/** first obtain seq no from major room.. scrubber */
		DryChamberArea dca = GenericDAO.getDryChamberAreaByAreaId(_areaId);
		// Inside a dry chamber the name continues the scrubber sequence of the parent dry area, so
		// a last value of 3 gives S4. A non-numeric value is caught and leaves seqNo at 0, giving
		// S1.
		if (dca != null) {
			seqNo = 0;
			try {
				seqNo = Integer.parseInt(GenericDAO.getLastAirScubber(dca
						.get_parent_id_tx()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			++seqNo;
			foName = "S" + seqNo;
		} else {
			// Outside a dry chamber, the number after the S comes directly from getLastFoId for
			// this area and prefix.
			foName = "S"
					+ EquipmentSaveUtils.getLastFoId(_areaId,
							"S");
		}

		ContentValues cv = new ContentValues();
		cv.put("NAME", foName);
		DBHelper _db=DBInitializer.getDbHelper();
		try {
			_db.updateRowsWithArgs("FLOOROBJECT", cv,
					"UNIQUEID=?", _foUniqueId);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		ContentValues cv1 = new ContentValues();
		cv1.put("PropertyValue", "AIRSCRUBBER");
		try {
			_db.updateRowsWithArgs(
					"FLOOROBJECTPROPERTIES", cv1,
					"PARENTID=? and propertyname='EquipmentType'", _foUniqueId);
		} catch (Throwable c) {
			c.printStackTrace();
		}

		/**updating subtype of the eqp if it already exists*/
		FloorObjectProperties foSubType = GenericDAO.getFloorObjectProperty(_foUniqueId,"SubType");
		// Same pattern as the other writers: update the existing SubType property, or insert one
		// flagged ACTIVE and DIRTY.
		if (foSubType != null) {
			ContentValues cv2 = new ContentValues();
			cv2.put("PropertyValue",subType);
			try {
				_db.updateRowsWithArgs(
						"FLOOROBJECTPROPERTIES", cv2,
						"PARENTID=? and propertyname='SubType'", _foUniqueId);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}else{
			// building a new subtype record
			ContentValues c3 = new ContentValues();
			c3.put("PARENTID", _foUniqueId);
			c3.put("FLOORID", fo.get_floorId());
			c3.put("PROPERTYNAME", "SubType");
			c3.put("PROPERTYVALUE",subType);
			c3.put("ACTIVE", "1");
			c3.put("DIRTY", "1");
			try {
				_db.insertRow("FLOOROBJECTPROPERTIES", c3);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	

		// creating a record in dry_log..
		if (dca != null) {
			String dryAreaId = dca.get_parent_id_tx();
			ContentValues cv2 = new ContentValues();
			// The current time in milliseconds serves as the log id.
			cv2.put("LOG_ID_NB",
					Calendar.getInstance().getTimeInMillis());// getting time
																// in millis.
			cv2.put("LOG_NM", foName);// which is nothing but fo name..
			cv2.put("LOG_CD", "S");
			cv2.put("GUID_TX", _foUniqueId);// passing the guid..of fo
			cv2.put("PARENT_ID_TX", dryAreaId);// major room...
			cv2.put("ACTIVE", "1");
			cv2.put("CREATION_USER_ID",
					SupervisorInfo.supervisor_id);
			DBHelper _db1=DBInitializer.getDbHelper();
			try {
				// If this insert fails, the failure is dropped without printing anything, and the
				// DEHUS insert below still runs.
				_db1.insertRow("DRY_LOG", cv2);
			} catch (Throwable t) {
			}

			ContentValues dehuData = new ContentValues();
			// The DEHUS row gets a fresh GUID and is linked to the floor object through
			// PARENT_ID_TX.
			dehuData.put("GUID_TX", StringUtil.getGuid());
			dehuData.put("PARENT_ID_TX", _foUniqueId);
			dehuData.put("TYPE", "S");
			dehuData.put("NAME",subType);
			// The selected subtype position indexes _alScrubbers, because getAirscrubberType built
			// the labels from that list in the same order. For example, position 2 reads the third
			// record.
			dehuData.put("LGR_VALUE",
					_alScrubbers.get(_spnEqpSubype.getSelectedItemPosition())
							.get_equipNb());
			dehuData.put("DEHU_ID",
					_alScrubbers.get(_spnEqpSubype.getSelectedItemPosition())
							.get_equipId());
			dehuData.put("START_DEHU_READING",
					_alScrubbers.get(_spnEqpSubype.getSelectedItemPosition())
							.get_temp1());
			dehuData.put("END_DEHU_READING",
					_alScrubbers.get(_spnEqpSubype.getSelectedItemPosition())
							.get_temp2());
			try {
				_db1.insertRow("DEHUS", dehuData);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	// /setAsDessicant
	private void setAsDessicant() {
		// Same steps as the scrubber writer, with prefix C, DRY_LOG code C and records from
		// _alDessicants. The EquipmentType is written as DEHUMIDIFIER and the DEHUS row is typed
		// D.
		String subType = _spnEqpSubype.getSelectedItem().toString();

		int seqNo = 0;
		String foName = "";

		/** first obtain seq no from major room.. dessicant */
		DryChamberArea dca = GenericDAO.getDryChamberAreaByAreaId(_areaId);
		// Continues the C sequence of the parent dry area from getLastDehuId, so a last value of 2
		// gives C3.
		if (dca != null) {
			seqNo = Integer.parseInt(GenericDAO.getLastDehuId(
					dca.get_parent_id_tx(), "C"));
			++seqNo;
			foName = "C" + seqNo;
		} else {
			foName = "C"
					+ EquipmentSaveUtils.getLastFoId(_areaId,
							"C");
		}

		ContentValues cv = new ContentValues();
		cv.put("NAME", foName);
		DBHelper _db=DBInitializer.getDbHelper();
		try {
			_db.updateRowsWithArgs("FLOOROBJECT", cv,
					"UNIQUEID=?", _foUniqueId);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		ContentValues cv1 = new ContentValues();
		cv1.put("PropertyValue", "DEHUMIDIFIER");
		try {
			_db.updateRowsWithArgs(
					"FLOOROBJECTPROPERTIES", cv1,
					"PARENTID=? and propertyname='EquipmentType'", _foUniqueId);
		} catch (Throwable c) {
			c.printStackTrace();
		}
		
		/**updating subtype of the eqp if it already exists*/
		FloorObjectProperties foSubType = GenericDAO.getFloorObjectProperty(_foUniqueId,"SubType");
		if (foSubType != null) {
			ContentValues cv2 = new ContentValues();
			cv2.put("PropertyValue",subType);
			try {
				_db.updateRowsWithArgs(
						"FLOOROBJECTPROPERTIES", cv2,
						"PARENTID=? and propertyname='SubType'", _foUniqueId);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}else{
			// building a new subtype record
			ContentValues c3 = new ContentValues();
			c3.put("PARENTID", _foUniqueId);
			c3.put("FLOORID", fo.get_floorId());
			c3.put("PROPERTYNAME", "SubType");
			c3.put("PROPERTYVALUE",subType);
			c3.put("ACTIVE", "1");
			c3.put("DIRTY", "1");
			try {
				_db.insertRow("FLOOROBJECTPROPERTIES", c3);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	
		// creating a record in dry_log..
		if (dca != null) {
			String dryAreaId = dca.get_parent_id_tx();
			ContentValues cv2 = new ContentValues();
			cv2.put("LOG_ID_NB",
					Calendar.getInstance().getTimeInMillis());// getting time
																// in millis.
			cv2.put("LOG_NM", foName);// which is nothing but fo name..
			cv2.put("LOG_CD", "C");
			cv2.put("GUID_TX", _foUniqueId);// passing the guid..of fo
			cv2.put("PARENT_ID_TX", dryAreaId);// major room...
			cv2.put("ACTIVE", "1");
			cv2.put("CREATION_USER_ID",
					SupervisorInfo.supervisor_id);
			DBHelper _db1=DBInitializer.getDbHelper();
			try {
				_db1.insertRow("DRY_LOG", cv2);
			} catch (Throwable t) {
			}

			ContentValues dehuData = new ContentValues();
			dehuData.put("GUID_TX", StringUtil.getGuid());
			dehuData.put("PARENT_ID_TX", _foUniqueId);
			dehuData.put("TYPE", "D");
			dehuData.put("NAME",subType);
			// LGR_VALUE, DEHU_ID and both readings come from the LgrHumidity record at the
			// selected subtype position, which matches the label order from getDesiccantType.
			dehuData.put("LGR_VALUE",
					_alDessicants.get(_spnEqpSubype.getSelectedItemPosition())
							.get_ahm_nb());
			dehuData.put("DEHU_ID",
					_alDessicants.get(_spnEqpSubype.getSelectedItemPosition())
							.get_lgr_hum_id_nb());
			dehuData.put(
					"START_DEHU_READING",
					_alDessicants.get(_spnEqpSubype.getSelectedItemPosition())
							.get_temp1());
			dehuData.put(
					"END_DEHU_READING",
					_alDessicants.get(_spnEqpSubype.getSelectedItemPosition())
							.get_temp2());
			try {
				_db1.insertRow("DEHUS", dehuData);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	// /setAsLgr
	private void setAsLgr() {
		// Sets the object up as a dehumidifier, prefix D, using records from _alDehus, which
		// getDehuType loaded when this type was selected.
		String subType = _spnEqpSubype.getSelectedItem().toString();

		int seqNo = 0;
		String foName = "";

		/** first obtain seq no from major room.. dehu */
		DryChamberArea dca = GenericDAO.getDryChamberAreaByAreaId(_areaId);
		// Continues the D sequence of the parent dry area, so a last value of 5 gives D6.
		if (dca != null) {
			seqNo = Integer.parseInt(GenericDAO.getLastDehuId(
					dca.get_parent_id_tx(), "D"));
			++seqNo;
			foName = "D" + seqNo;
		} else {
			foName = "D"
					+ EquipmentSaveUtils.getLastFoId(_areaId,
							"D");
		}

		ContentValues cv = new ContentValues();
		cv.put("NAME", foName);
		DBHelper _db=DBInitializer.getDbHelper();
		try {
			_db.updateRowsWithArgs("FLOOROBJECT", cv,
					"UNIQUEID=?", _foUniqueId);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		ContentValues cv1 = new ContentValues();
		cv1.put("PropertyValue", "DEHUMIDIFIER");
		try {
			_db.updateRowsWithArgs(
					"FLOOROBJECTPROPERTIES", cv1,
					"PARENTID=? and propertyname='EquipmentType'", _foUniqueId);
		} catch (Throwable c) {
			c.printStackTrace();
		}
		
		/**updating subtype of the eqp if it already exists*/
		FloorObjectProperties foSubType = GenericDAO.getFloorObjectProperty(_foUniqueId,"SubType");
		if (foSubType != null) {
			ContentValues cv2 = new ContentValues();
			cv2.put("PropertyValue",subType);
			try {
				_db.updateRowsWithArgs(
						"FLOOROBJECTPROPERTIES", cv2,
						"PARENTID=? and propertyname='SubType'", _foUniqueId);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}else{
			// building a new subtype record
			ContentValues c3 = new ContentValues();
			c3.put("PARENTID", _foUniqueId);
			c3.put("FLOORID", fo.get_floorId());
			c3.put("PROPERTYNAME", "SubType");
			c3.put("PROPERTYVALUE",subType);
			c3.put("ACTIVE", "1");
			c3.put("DIRTY", "1");
			try {
				_db.insertRow("FLOOROBJECTPROPERTIES", c3);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	

		// creating a record in dry_log..
		if (dca != null) {
			String dryAreaId = dca.get_parent_id_tx();
			ContentValues cv2 = new ContentValues();
			cv2.put("LOG_ID_NB",
					Calendar.getInstance().getTimeInMillis());// getting time
																// in millis.
			cv2.put("LOG_NM", foName);// which is nothing but fo name..
			cv2.put("LOG_CD", "D");
			cv2.put("GUID_TX", _foUniqueId);// passing the guid..of fo
			cv2.put("PARENT_ID_TX", dryAreaId);// major room...
			cv2.put("ACTIVE", "1");
			cv2.put("CREATION_USER_ID",
					SupervisorInfo.supervisor_id);
			DBHelper _db1=DBInitializer.getDbHelper();
			try {
				_db1.insertRow("DRY_LOG", cv2);
			} catch (Throwable t) {
			}

			ContentValues dehuData = new ContentValues();
			dehuData.put("GUID_TX", StringUtil.getGuid());
			dehuData.put("PARENT_ID_TX", _foUniqueId);
			dehuData.put("TYPE", "D");
			dehuData.put("NAME",subType);
			// The index lines up with _alDehus because getDehuType made one label per record in
			// list order.
			dehuData.put("LGR_VALUE",
					_alDehus.get(_spnEqpSubype.getSelectedItemPosition())
							.get_ahm_nb());
			dehuData.put("DEHU_ID",
					_alDehus.get(_spnEqpSubype.getSelectedItemPosition())
							.get_lgr_hum_id_nb());
			dehuData.put("START_DEHU_READING", _alDehus
					.get(_spnEqpSubype.getSelectedItemPosition()).get_temp1());
			dehuData.put("END_DEHU_READING", _alDehus
					.get(_spnEqpSubype.getSelectedItemPosition()).get_temp2());
			try {
				_db1.insertRow("DEHUS", dehuData);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	}

	// /setAsAm
	private void setAsAm() {
		// getting the floor object name for updating in db...
		String fmName = EquipmentSaveUtils.getFloorObjectName(_areaId);
		// The name comes from getFloorObjectName for the area instead of a prefix and sequence
		// number.
		ContentValues cv = new ContentValues();
		cv.put("NAME", fmName);
		DBHelper _db=DBInitializer.getDbHelper();
		try {
			_db.updateRowsWithArgs("FLOOROBJECT", cv,
					"UNIQUEID=?", _foUniqueId);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Unlike the other writers, the air mover subtype is stored in an AirMoverType property,
		// not in SubType.
		String subType = _spnEqpSubype.getSelectedItem().toString();

		// saving the subeqp type in Floorobject properties table
		ContentValues c = new ContentValues();

		StringBuilder sb = new StringBuilder();

		// Raw INSERT with bound arguments. Each save adds a new AirMoverType row without looking
		// for an existing one.
		sb.append("INSERT INTO FloorObjectProperties(PARENTID,FLOORID,PROPERTYNAME,PROPERTYVALUE,DIRTY,ACTIVE) VALUES(");
		sb.append("?,?,?,?,?,?");
		sb.append(")");
		sb.toString();

		// The arguments bind in column order: parent, floor, property name, value, then DIRTY and
		// ACTIVE, both set to 1.
		String args[] = new String[] { _foUniqueId, fo.get_floorId(), "AirMoverType",
				subType, "1", "1" };

		try {
			_db.insertWithArgs(sb.toString(), args);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		// now setting up equipentType in FLOOROJBECTPROPERTIES TABLE
		ContentValues cv1 = new ContentValues();
		cv1.put("PropertyValue", "AIRMOVER");
		try {
			_db.updateRowsWithArgs(
					"FLOOROBJECTPROPERTIES", cv1,
					"PARENTID=? and propertyname='EquipmentType'", _foUniqueId);
		} catch (Throwable c1) {
			c1.printStackTrace();
		}

		// When the area has a DryArea record, its air mover count is set to the current count plus
		// one. If counting fails, amCount stays 0 and 1 is written.
		DryArea da = GenericDAO.getDryArea(_areaId, "1");
		if (da != null) {// updatng the field in dryarea table
			int amCount = 0;
			try {
				amCount = GenericDAO.getAmCount(da.get_guid_tx());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The count is an int joined into the statement text, while the area GUID is bound.
			// The row is matched by _areaId, which is also the id that getDryArea looked up.
			String updateAmComponent = "UPDATE DRY_AREA SET AREA_ACT_AIR_MOV_NB='"
					+ (amCount + 1) + "' WHERE GUID_TX=?";
			try {
				_db.tryExecuteWithArgs(updateAmComponent, _areaId);
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// 0 is View.VISIBLE and 8 is View.GONE. The subtype spinner is shown again for every type
		// except the rescue mat at position 4, which gets no subtype list.
		_spnEqpSubype.setVisibility(0);
		if (position == 4) {
			_spnEqpSubype.setVisibility(8);
			return;
		}
		populateSubTypeSpinner(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void populateSubTypeSpinner(int positionSelected) {
		// Clearing first means that a type whose lookup returns nothing shows an empty spinner
		// instead of the previous type's subtypes.
		resetSubTypeSpinner();
		switch (positionSelected) {
		case 0:// am
			populateAmTypes();
			break;
		case 1:// lgr
			populateLgrTypes();
			break;
		case 2:// dessicant
			populateDessicantTypes();
			break;

		case 3:// scrubber
			populateScrubberTypes();
			break;

		case 5:// other types
			populateOtherTypes();
			break;
		}
	}

	private void populateOtherTypes() {
		setSubTypeSpinner(getSubType(5));
	}

	private void populateScrubberTypes() {
		setSubTypeSpinner(getSubType(3));
	}

	private void populateDessicantTypes() {
		setSubTypeSpinner(getSubType(2));
	}

	private void populateLgrTypes() {
		setSubTypeSpinner(getSubType(1));
	}

	private void populateAmTypes() {
		setSubTypeSpinner(getSubType(0));
	}

	private void resetSubTypeSpinner() {
		String[] mt = {};
		setSubTypeSpinner(mt);
	}

	/**
	 * A null array and an empty array both produce an empty adapter, so a null from getSubType
	 * only clears the spinner.
	 */
	private void setSubTypeSpinner(String[] data) {

		if (data != null && data.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(_activity,
					android.R.layout.simple_spinner_item, data);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			_spnEqpSubype.setAdapter(adapter);
		} else {
			String[] myarrNodata = {};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(_activity,
					android.R.layout.simple_spinner_item, myarrNodata);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			_spnEqpSubype.setAdapter(adapter);
		}
	}

	// /getSub type based on main equipment type...
	private String[] getSubType(int typeId) {
		// Position 4, and any position not listed, returns null. Loading dehumidifier, desiccant
		// or scrubber subtypes also replaces the matching list field.
		switch (typeId) {
		case 0:// airmover
			return getAirmoverType();
		case 1:// lgr
			return getDehuType();
		case 2:// dessicant
			return getDesiccantType();

		case 3:// asu
			return getAirscrubberType();
			
		case 5:// other
			return getOtherType();
			
		}
		return null;
	}

	/**
	 * Filled by getAirscrubberType and read by setAsScrubber at the subtype position; it stays
	 * null until the scrubber type has been selected.
	 */
	ArrayList<MtEquipments> _alScrubbers;

	/**
	 * One label per record, using the equipment name in list order, so each label's position
	 * equals its record's index. A null or empty list returns null.
	 */
	private String[] getAirscrubberType() {
		_alScrubbers = GenericDAO.getAirScubbersType();
		String[] data = null;
		if (_alScrubbers != null && _alScrubbers.size() > 0) {
			data = new String[_alScrubbers.size()];
			int i = 0;
			for (MtEquipments dh : _alScrubbers) {
				data[i] = dh.get_equipNm();
				++i;
			}
		}
		return data;
	}

	/**
	 * Filled by getDesiccantType when the desiccant type is chosen; setAsDessicant reads it by
	 * subtype position.
	 */
	ArrayList<LgrHumidity> _alDessicants;

	private String[] getDesiccantType() {
		_alDessicants = GenericDAO.getDehusForDesiccantListDisplay();
		String[] data = null;
		if (_alDessicants != null && _alDessicants.size() > 0) {
			data = new String[_alDessicants.size()];
			int i = 0;
			for (LgrHumidity dh : _alDessicants) {
				data[i] = dh.get_lgr_nm();
				++i;
			}
		}
		return data;
	}

	/**
	 * Filled by getDehuType when the dehumidifier type is chosen; setAsLgr reads it by subtype
	 * position.
	 */
	ArrayList<LgrHumidity> _alDehus;

	private String[] getDehuType() {
		_alDehus = GenericDAO.getDehusForLgrListDisplay();
		String[] data = null;
		if (_alDehus != null && _alDehus.size() > 0) {
			data = new String[_alDehus.size()];
			int i = 0;
			for (LgrHumidity dh : _alDehus) {
				data[i] = dh.get_lgr_nm();
				++i;
			}
		}
		return data;
	}
	
	/**
	 * Builds each label as the type name followed by the equipment name in brackets, e.g.
	 * Heater(Unit A), which is the form setAsOther splits apart. The records themselves are not
	 * kept.
	 */
	private String[] getOtherType(){
		String[] data = null;
		int i = 0;
		ArrayList<MtOtherEquipments> eqpList  = GenericDAO.getOtherEquipments(false);
		if(eqpList!=null && eqpList.size()>0){
			data = new String[eqpList.size()];
			for(MtOtherEquipments soe : eqpList){
				data[i] = soe.get_equipTypeNm()+"("+soe.get_equipNm()+")";
				++i;
			}
		}
		return data;
	}

	/**
	 * A fixed list. setAsAm stores the chosen label as the AirMoverType value.
	 */
	private String[] getAirmoverType() {
		return new String[] { "Axial", "Centrifugal", "Other" };
	}

}
