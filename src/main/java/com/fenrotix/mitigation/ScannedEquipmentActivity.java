/*
 * Provides a dialog, opened over EquipmentsAddActivity, that identifies a piece of equipment by
 * barcode and adds it to one dry area. Go looks the barcode up in equipmentmaster for the current
 * loss's franchise and preselects the type and sub-type spinners. Add writes DRY_LOG and DEHUS
 * rows for dehumidifiers and scrubbers, a FLOOROBJECT row with its properties for each add, and
 * raises the area's air mover count for air movers. The type spinner's position drives every
 * branch: positions 0 to 4 are fixed categories, and each position from 5 maps to
 * _alOtherEquipments at position minus 5. Leaving rebuilds the parent's tree and dismisses.
 */
package com.fenrotix.mitigation;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.MtOtherEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTConnectorActivity;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Must be built with an EquipmentsAddActivity as its context, because the constructor casts the
 * context to that class.
 */
public class ScannedEquipmentActivity extends Dialog implements
		View.OnClickListener, BTEventListener {

	private Button _btnConnect, _btnBack, _btnGo, _btnAdd;
	private Spinner _spnEqpType, _spnEqpSubType;
	private EditText _etBCode;
	/**
	 * Parent activity, used as the Context for adapters and toasts and told to rebuild its tree
	 * whenever the dialog closes.
	 */
	private EquipmentsAddActivity _act;
	/**
	 * Other equipment types; the entry at index i appears at type spinner position i + 5.
	 */
	private ArrayList<MtOtherEquipments> _alOtherEquipments;
	private ArrayList<LgrHumidity> _alDehus;
	private ArrayList<MtEquipments> _alScrubbers;
	/**
	 * Barcode captured by Go; it is written into DEHUS rows and floor object properties, and an
	 * empty value skips the asset check-in.
	 */
	private String _selectedBarCode;
	/**
	 * Counts type selection callbacks; the first one, fired when the adapter is first laid out,
	 * leaves the checkbox label alone.
	 */
	private int _ktr = 0;
	private TableRow _trExisting;
	private String _daGuid;
	private CheckBox _cbDetails;

	public ScannedEquipmentActivity(Context context, String daGuid) {
		super(context);
		_daGuid = daGuid;
		_act = (EquipmentsAddActivity) context;
	}

	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.scannedequip);
		// Only when a Bluetooth socket is already cached: the processor is created once, runs on
		// its own thread and is shared through CachedInfo, while its listener is pointed at this
		// dialog on every creation.
		if (CachedInfo._socket != null) {
			if (CachedInfo._btProcessor == null) {
				CachedInfo._btProcessor = new BTStreamProcessor(_act);
				Thread t = new Thread(CachedInfo._btProcessor);
				t.start();
			}
			CachedInfo._btProcessor.setEventListener(ScannedEquipmentActivity.this);
		}
		this.setTitle(GenericDAO.getDryArea(_daGuid, "1")._area_nm);
		initialize();
		attachListener();
		populateEquipmentSpinner();
		// Both spinners stay locked until Go is pressed with a non-empty barcode.
		_spnEqpType.setEnabled(false);
		_spnEqpSubType.setEnabled(false);

	}

	private void initialize() {
		_btnConnect = (Button) findViewById(R.id.ButtonConnect);
		_btnBack = (Button) findViewById(R.id.ButtonBack);
		_btnGo = (Button) findViewById(R.id.ButtonGo);
		_btnAdd = (Button) findViewById(R.id.ButtonAdd);
		_trExisting = (TableRow) findViewById(R.id.TableRowExisting);
		_spnEqpType = (Spinner) findViewById(R.id.SpinnerEqpType);
		_spnEqpSubType = (Spinner) findViewById(R.id.SpinnerEqpSubType);
		_etBCode = (EditText) findViewById(R.id.EditTextBcode);
		// The existing-equipment row and the Add button stay hidden until a barcode has been
		// shown.
		_trExisting.setVisibility(View.GONE);
		_btnAdd.setVisibility(View.GONE);
		_cbDetails = (CheckBox) findViewById(R.id.CheckBox01);

	}

	private void attachListener() {
		_btnConnect.setOnClickListener(this);
		_btnBack.setOnClickListener(this);
		_btnGo.setOnClickListener(this);
		_btnAdd.setOnClickListener(this);
	}

	private void populateEquipmentSpinner() {
		_alOtherEquipments = GenericDAO.getOtherEquipments(true);
		String[] data = null;
		if (_alOtherEquipments != null && _alOtherEquipments.size() > 0) {
			int size = _alOtherEquipments.size();
			// Five fixed categories come first, so with three other types the array holds 8
			// entries and the other types sit at positions 5 to 7.
			data = new String[size + 5];
			setDefaultValues(data);
			int ktr = 5;
			for (MtOtherEquipments mt : _alOtherEquipments) {
				data[ktr] = mt._equipTypeNm;
				ktr++;
			}
		} else {
			data = new String[5];
			setDefaultValues(data);
		}
		ArrayAdapter<String> adap = new ArrayAdapter<String>(_act,
				android.R.layout.simple_spinner_item, data);
		_spnEqpType.setAdapter(adap);
		adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spnEqpType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						_spnEqpSubType.setVisibility(View.VISIBLE);
						// Relabels the checkbox with the newly chosen type and the current
						// barcode, e.g. "AirMover[123]".
						if (_ktr > 0)
							_cbDetails.setText(_spnEqpType.getSelectedItem()
									.toString()
									+ "["
									+ _selectedBarCode
									+ "]");
						_ktr++;
						if (arg2 != 4) {
							// A scanned dehumidifier has already filled and locked its sub-type list.
							if (_spnEqpSubType.isEnabled())
								populateSubTypeSpinner(arg2);
						} else {
							// Position 4, "Other", gets an empty sub-type list instead of a
							// lookup.
							String[] temp = {};
							ArrayAdapter<String> adap = new ArrayAdapter<String>(
									_act, android.R.layout.simple_spinner_item,
									temp);
							_spnEqpSubType.setAdapter(adap);

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	/**
	 * The caller never passes 4, so the default branch serves only the database types at positions
	 * 5 and above.
	 */
	private void populateSubTypeSpinner(int arg) {
		switch (arg) {
		case 0: {
			populateDehuList();
			break;
		}
		case 1:
			populateAirMoverList();
			break;
		case 2:
			populateScrubberList();
			break;
		case 3:
			populateRescueMat();
			break;
		default:
			populateOtherList();
			break;
		}
	}

	/**
	 * The sub-type positions follow the order of _alDehus, which makeDehuEntryToDehu relies on
	 * when it indexes the list; an empty result leaves no adapter set.
	 */
	private void populateDehuList() {
		_spnEqpSubType.setAdapter(null);
		_alDehus = GenericDAO.getDehusForLgrListRecomendation();
		if (_alDehus != null && _alDehus.size() > 0) {
			int size = _alDehus.size();
			String[] data = new String[size];
			for (int ktr = 0; ktr < size; ktr++) {
				data[ktr] = _alDehus.get(ktr)._lgr_nm;
			}
			ArrayAdapter<String> adap = new ArrayAdapter<String>(_act,
					android.R.layout.simple_spinner_item, data);
			_spnEqpSubType.setAdapter(adap);
			adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
	}

	/**
	 * Fixed list; the chosen text is stored as the AirMoverType floor object property.
	 */
	private void populateAirMoverList() {
		String[] data = new String[3];
		_spnEqpSubType.setAdapter(null);
		data[0] = "Axial";
		data[1] = "Centrifugal";
		data[2] = "Others";
		ArrayAdapter<String> adap = new ArrayAdapter<String>(_act,
				android.R.layout.simple_spinner_item, data);
		_spnEqpSubType.setAdapter(adap);
		adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Sub-type positions follow the order of _alScrubbers, which makeScrubberEntryToDehu indexes
	 * directly.
	 */
	private void populateScrubberList() {
		_spnEqpSubType.setAdapter(null);
		_alScrubbers = GenericDAO.getAirScubbersType();
		if (_alScrubbers != null && _alScrubbers.size() > 0) {
			int size = _alScrubbers.size();
			String[] data = new String[size];
			for (int ktr = 0; ktr < size; ktr++) {
				data[ktr] = _alScrubbers.get(ktr)._equipNm;
			}
			ArrayAdapter<String> adap = new ArrayAdapter<String>(_act,
					android.R.layout.simple_spinner_item, data);
			_spnEqpSubType.setAdapter(adap);
			adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
	}

	/**
	 * Hides the sub-type spinner; the next type selection makes it visible again.
	 */
	private void populateRescueMat() {
		_spnEqpSubType.setAdapter(null);
		_spnEqpSubType.setVisibility(View.GONE);
	}

	/**
	 * Looks up sub-types by the selected type's display name; a null or empty result leaves no
	 * adapter.
	 */
	private void populateOtherList() {
		_spnEqpSubType.setAdapter(null);
		String eqpName = _spnEqpType.getSelectedItem().toString();
		String[] data = GenericDAO.getOtherEquipmentType(eqpName);
		if (data != null && data.length > 0) {
			ArrayAdapter<String> adap = new ArrayAdapter<String>(_act,
					android.R.layout.simple_spinner_item, data);
			_spnEqpSubType.setAdapter(adap);
			adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
	}

	private void setDefaultValues(String[] data) {
		data[0] = "Dehumidifier";
		data[1] = "AirMover";
		data[2] = "AirScrubber";
		data[3] = "RescueMat";
		data[4] = "Other";
	}

	@Override
	public void onClick(View v) {
		if (v == _btnConnect) {
			connectToScanner();
		} else if (v == _btnBack) {
			moveBack();
		} else if (v == _btnGo) {
			showEquipment();
		} else {
			// Only four buttons are registered, so any other view here is the Add button.
			addEquipment();
		}

	}

	/**
	 * With no cached socket, opens the connector screen and finishes the parent activity as well;
	 * with one, nothing happens.
	 */
	private void connectToScanner() {
		if (CachedInfo._socket == null) {
			Intent intent = new Intent(_act, BTConnectorActivity.class);
			_act.startActivity(intent);
			_act.finish();
		}
	}

	private void moveBack() {
		// The parent rebuilds its tree before the dialog closes, so the new equipment shows once
		// control returns.
		_act.buildTreeNodeInfo();
		dismiss();
	}

	private void showEquipment() {
		if (!StringUtil.isEmpty(_etBCode.getText().toString()))
			submitAction(_etBCode.getText().toString());
		else {
			Utils.showToast(_act, "Barcode is required");
		}

		// The field is read again, so the enabled state and _selectedBarCode follow whatever text
		// is present after the lookup.
		if (!StringUtil.isEmpty(_etBCode.getText().toString())) {
			_btnAdd.setVisibility(View.VISIBLE);
			_spnEqpType.setEnabled(true);
			_spnEqpSubType.setEnabled(true);
			_selectedBarCode = _etBCode.getText().toString();
			_trExisting.setVisibility(View.VISIBLE);
		} else {
			_btnAdd.setVisibility(View.GONE);
			_spnEqpType.setEnabled(false);
			_spnEqpSubType.setEnabled(false);
			_selectedBarCode = "";
			_trExisting.setVisibility(View.GONE);
		}

	}

	/**
	 * Does nothing unless the details checkbox is ticked. A failure shows a message and leaves the
	 * dialog open. A failure partway can leave some rows written and others not.
	 */
	private void addEquipment() {
		if (!_cbDetails.isChecked()) {
			Utils.showToast(_act, "Please select the equipment to add");
			return;
		}
		try {
			// Type position decides which tables are written below.
			int eqpTypeIndex = _spnEqpType.getSelectedItemPosition();
			DryChamberArea dc = GenericDAO.getDryChamberAreaByAreaId(_daGuid);
			// The dry chamber is the parent record of this dry area.
			String dcGuid = dc._parent_id_tx;
			String logGuId = StringUtil.getGuid();

			String logCode = "";
			String logName = "";

			try {

				// Dehumidifier: the new number is the last one plus one; if the last id parses as
				// 3, the log is named D4.
				if (eqpTypeIndex == 0) {
					int lstId = this.getLastDehuId(dcGuid, eqpTypeIndex);
					lstId = lstId + 1;
					logName = makeEntryToDryLog(lstId, logGuId, dcGuid,
							eqpTypeIndex);
					makeDehuEntryToDehu(lstId, logGuId,
							_spnEqpSubType.getSelectedItemPosition());
					logCode = "D";

				} else if (eqpTypeIndex == 2) {
					// Passing position 2 makes getLastDehuId read the last scrubber number
					// instead.
					int lstId = this.getLastDehuId(dcGuid, eqpTypeIndex);
					lstId = lstId + 1;
					logCode = "S";
					logName = makeEntryToDryLog(lstId, logGuId, dcGuid,
							eqpTypeIndex);
					makeScrubberEntryToDehu(lstId, logGuId,
							_spnEqpSubType.getSelectedItemPosition());
				}

				// Runs for every type; outside positions 0 and 2 the log name and code stay empty
				// and the helper builds its own name.
				makeEntryToFloorObject(logGuId, eqpTypeIndex, logName, logCode);

				// Air movers also raise the dry area's actual air mover count.
				if (eqpTypeIndex == 1)
					updateDryAreaAmCount();

			} catch (Exception e) {
				e.printStackTrace();
				Utils.showToast(_act, "Equipment could not be added");
				return;
			}
		} catch (Throwable t) {
			Utils.showToast(_act, "Equipment could not be added");
			return;
		}
		// Reached only on success; the early returns above keep the dialog open.
		moveBack();
	}

	/**
	 * A value that does not parse, null included, is logged and counts as 0, so the first item of
	 * a chamber becomes number 1.
	 */
	private int getLastDehuId(String chamberGuId, int pos) {
		int id = 0;
		try {
			if (pos == 2) {
				id = Integer.parseInt(GenericDAO.getLastAirScubber(chamberGuId));
			} else {
				id = Integer
						.parseInt(GenericDAO.getLastDehuId(chamberGuId, "D"));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return id;
	}

	public void submitAction(String data) {
		// Resets the spinners to Dehumidifier before matching. The selection callback refills the
		// sub-type list only later, so the DEHU branch fills it itself before searching it by name.
		_spnEqpType.setSelection(0);
		_spnEqpSubType.setSelection(0);
		// Franchise comes from the loss whose id is stored under the LOSSID key.
		String franId = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1")._franid;
		_spnEqpType.setEnabled(true);
		_spnEqpSubType.setEnabled(true);
		// The scanned barcode and franchise id are written as quoted literals in the query
		String sql = "SELECT ENTITY_CATEGORY_CODE,LGR_NM FROM equipmentmaster WHERE BARCODE="
				+ sqlLiteral(data) + " AND FRANID=" + sqlLiteral(franId);
		String entityCatCode = "", lgrName = "";
		DBHelper dh = null;
		Cursor c = null;
		try {
			dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			// Only the first matching row is used.
			if (c.moveToNext()) {
				entityCatCode = c.getString(0);
				lgrName = c.getString(1);
			}
			// No matching row leaves the category empty, so the barcode is shown as Other.
			if (!StringUtil.isEmpty(entityCatCode)) {
				entityCatCode = entityCatCode.toUpperCase();
				if ("DEHU".equalsIgnoreCase(entityCatCode)) {
					populateDehuList();
					int size = _spnEqpSubType.getCount();
					int ktr = 0;
					for (; ktr < size; ktr++) {
						if (_spnEqpSubType.getItemAtPosition(ktr).toString()
								.equalsIgnoreCase(lgrName)) {
							_spnEqpType.setSelection(0);
							_spnEqpSubType.setSelection(ktr);
							_spnEqpType.setEnabled(false);
							_spnEqpSubType.setEnabled(false);
							_cbDetails.setText("Dehuimidifier [" + data + "]");

							break;
						}
					}
					// A dehumidifier whose name is not in the recommendation list falls back to
					// Other at position 4.
					if (ktr == size) {
						_cbDetails.setText("Other [" + data + "]");
						_spnEqpType.setSelection(4);
					}
				} else if ("AMVR".equalsIgnoreCase(entityCatCode)) {
					_cbDetails.setText("AirMover [" + data + "]");
					_spnEqpType.setSelection(1);
				} else if ("ASCR".equalsIgnoreCase(entityCatCode)) {
					_cbDetails.setText("AirScrubber [" + data + "]");
					_spnEqpType.setSelection(2);
				} else {
					_cbDetails.setText("Other [" + data + "]");
					_spnEqpType.setSelection(4);
				}
			} else {
				_cbDetails.setText("Other [" + data + "]");
				_spnEqpType.setSelection(4);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Only the cursor is closed here; the helper is left as it is.
			if (c != null) {
				c.close();
			}
		}

	}

	@Override
	public boolean onKeyDown(int key, KeyEvent keyevt) {
		boolean flag = false;
		// Back key acts like the Back button; other keys return false without calling the
		// superclass.
		if (key == KeyEvent.KEYCODE_BACK) {
			moveBack();
			flag = true;
		}
		return flag;
	}

	/**
	 * LOG_ID_NB is the current time in milliseconds; scrubbers (position 2) get code and prefix S,
	 * every other position D.
	 */
	private String makeEntryToDryLog(int lstDehuId, String logGuid,
			String chamberGuid, int pos) {
		String dehuName = "";
		if (pos == 2) {
			dehuName = "S" + String.valueOf(lstDehuId);
		} else {
			dehuName = "D" + String.valueOf(lstDehuId);
		}
		ContentValues cv = new ContentValues();
		long millis = Calendar.getInstance().getTimeInMillis();
		cv.put("LOG_ID_NB", millis);
		cv.put("LOG_NM", dehuName);
		if (pos == 2) {
			cv.put("LOG_CD", "S");
		} else {
			cv.put("LOG_CD", "D");
		}
		cv.put("GUID_TX", logGuid);
		cv.put("PARENT_ID_TX", chamberGuid);
		cv.put("ACTIVE", "1");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			// Insert failures are ignored and the name is still returned, so later rows can
			// reference a log that was never written.
			dbHelper.insertRow("DRY_LOG", cv);
		} catch (Throwable t) {
		}
		return dehuName;
	}

	private void makeScrubberEntryToDehu(int lstId, String logGuid, int pos) {
		String guid = StringUtil.getGuid();
		// pos is the sub-type spinner position, valid only while _alScrubbers is the list
		// populateScrubberList used to fill that spinner.
		MtEquipments lh = _alScrubbers.get(pos);
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", guid);
		cv.put("PARENT_ID_TX", logGuid);
		cv.put("TYPE", "S");
		cv.put("NAME", lh._equipNm);
		cv.put("NOTE", "");
		cv.put("LGR_VALUE", lh._equipNb);
		cv.put("START_DEHU_READING", lh._temp1);
		cv.put("END_DEHU_READING", lh._temp2);
		cv.put("DEHU_ID", lh._equipId);
		cv.put("BARCODE", _selectedBarCode);
		cv.put("LABEL", "");
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("DEHUS", cv);
		} catch (Throwable t) {
		}
		// The line item is created even if the DEHUS insert failed.
		EquipmentUtils.createLineItemRecord(lh._guidTx, _daGuid);
	}

	private void makeDehuEntryToDehu(int lstId, String logGuid, int pos) {
		String guid = StringUtil.getGuid();
		// pos indexes _alDehus, which must still match the sub-type spinner that populateDehuList
		// or submitAction filled.
		LgrHumidity lh = _alDehus.get(pos);
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", guid);
		cv.put("PARENT_ID_TX", logGuid);
		cv.put("TYPE", "D");
		cv.put("NAME", lh._lgr_nm);
		cv.put("NOTE", "");
		cv.put("LGR_VALUE", lh._ahm_nb);
		cv.put("START_DEHU_READING", lh._temp1);
		cv.put("END_DEHU_READING", lh._temp2);
		cv.put("DEHU_ID", lh._lgr_hum_id_nb);
		cv.put("BARCODE", _selectedBarCode);
		cv.put("LABEL", "");
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("DEHUS", cv);
		} catch (Throwable t) {
		}
		EquipmentUtils.createLineItemRecord(lh._lgr_guIdTx, _daGuid);
	}

	private void makeEntryToFloorObject(String dlGuid, int pos, String logName,
			String logCode) {
		ContentValues cv = new ContentValues();
		cv.put("UniqueId", dlGuid);
		String dehuName = "";
		// Dehumidifiers and scrubbers reuse the log name; air movers, rescue mats and others get a
		// name numbered from the last floor object of that kind.
		if (pos == 2) {
			dehuName = logName;
		} else if (pos == 0) {
			dehuName = logName;
		} else if (pos == 1) {
			dehuName = getAmObjectName();
		} else if (pos == 3) {
			dehuName = getFloorObjectNameForRM();
		} else {
			dehuName = getFloorObjectNameForOthers(pos);
		}
		cv.put("Name", dehuName);
		cv.put("Description", "");
		// Placed with zero position and size.
		cv.put("LeftValue", "0");
		cv.put("TopValue", "0");
		cv.put("Width", "0");
		cv.put("Height", "0");
		cv.put("Type", "Equipment");
		cv.put("ParentId", this._daGuid);
		// FloorId is the parent of the dry area record.
		String levelId = GenericDAO.getDryArea(_daGuid, "1")._parent_id_tx;
		cv.put("FloorId", levelId);
		cv.put("Length", "0");
		cv.put("Active", "1");
		cv.put("DIRTY", 1);
		try {
			DBInitializer.getDbHelper().insertRow("FLOOROBJECT", cv);
			HashMap<String, String> propNameValue = new HashMap<String, String>();
			propNameValue.put("Barcode", _selectedBarCode);
			if (pos == 2) {
				propNameValue.put("EquipmentType", "AirScrubber");
			} else if (pos == 0) {
				propNameValue.put("EquipmentType", "Dehumidifier");
			} else if (pos == 1) {
				propNameValue.put("AirMoverType", _spnEqpSubType
						.getSelectedItem().toString());
				propNameValue.put("EquipmentType", "AirMover");
			} else if (pos == 3) {
				propNameValue.put("EquipmentType", "RescueMat");
			} else if (pos > 4) {
				propNameValue.put("EquipmentType", _spnEqpType.getSelectedItem()
						.toString());
			} else {
				propNameValue.put("EquipmentType", "Other");
			}
			propNameValue.put("Label", "");
			Calendar cal = Calendar.getInstance();
			long millis = cal.getTimeInMillis();
			Date date = new Date(millis);
			String dt = StringUtil.formatDateSlashFormatted(date);
			propNameValue.put("StartedAt", dt);
			propNameValue.put("StoppedAt", "");

			// Only a scanned or typed barcode is checked in to the loss and deactivated as a
			// dehumidifier.
			if (!StringUtil.isEmpty(_selectedBarCode)) {
				Utils.checkInAssetsToLoss(_act, _selectedBarCode);
				Utils.deactivateDehu(_selectedBarCode);
			}
			makeEntryToFloorObjectProps(dlGuid, levelId, propNameValue);
			// Other types also get a line item; spinner position 6, for example, maps to
			// _alOtherEquipments at index 1.
			if (pos > 4) {
				String guId = _alOtherEquipments
						.get(_spnEqpType.getSelectedItemPosition() - 5)._guidTx;
				EquipmentUtils.createLineItemRecord(guId, _daGuid);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Writes one FloorObjectProperties row per map entry, in HashMap order, with each insert's
	 * failure ignored on its own.
	 */
	private void makeEntryToFloorObjectProps(String foUniqueId, String levelId,
			HashMap<String, String> props) {
		Iterator<String> itr = props.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			String val = props.get(key);
			ContentValues cv = new ContentValues();
			cv.put("ParentId", foUniqueId);
			cv.put("FloorId", levelId);
			cv.put("PropertyName", key);
			cv.put("PropertyValue", val);
			cv.put("Active", "1");
			cv.put("DIRTY", 1);
			try {
				DBInitializer.getDbHelper().insertRow("FloorObjectProperties", cv);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Takes everything from the first digit to the end of the last name, so "A7" gives 7 and the
	 * result is "A8"; no digit, or letters after the digits, makes the parse fail and returns an
	 * empty name.
	 */
	private String getAmObjectName() {
		String name = "";
		String temp = "";
		FloorObject fo = GenericDAO.getLastFloorObject(_daGuid);
		if (fo != null) {
			String foName = StringUtil.toString(fo._name);
			if (foName != null) {
				try {
					int len = foName.length();
					for (int x = 0; x < len; x++) {
						if (Character.isDigit(foName.charAt(x))) {
							temp = foName.substring(x, foName.length());
							break;
						}
					}
					int lastVal = Integer.parseInt(temp);
					lastVal++;
					name = "A" + String.valueOf(lastVal);
				} catch (Throwable t) {
				}
			} else {
				name = "A1";
			}
		} else {
			name = "A1";
		}
		return name;
	}

	private void updateDryAreaAmCount() {
		GenericDAO.getDryArea(_daGuid, "1");
		int presentActualValue = 0;
		try {
			// A failed count is treated as 0, giving a stored count of 1.
			presentActualValue = GenericDAO.getAmCount(_daGuid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		presentActualValue++;
		// The count is written as a quoted string; only the area guid goes through sqlLiteral.
		String sql = "UPDATE DRY_AREA SET DIRTY=1,AREA_ACT_AIR_MOV_NB='"
				+ String.valueOf(presentActualValue) + "' WHERE GUID_TX="
				+ sqlLiteral(_daGuid);
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			dh.executeDDL(sql);
		} catch (Throwable t) {
		}
	}

	/**
	 * Same digit scan as getAmObjectName: "R/M2" yields 2 and returns "R/M3", and an unparseable
	 * name returns empty.
	 */
	private String getFloorObjectNameForRM() {
		String name = "";
		String temp = "";
		FloorObject fo = GenericDAO.getLastFloorObjectRM(_daGuid);
		if (fo != null) {
			String foName = StringUtil.toString(fo._name);
			if (foName != null) {
				try {
					int len = foName.length();
					for (int x = 0; x < len; x++) {
						if (Character.isDigit(foName.charAt(x))) {
							temp = foName.substring(x, foName.length());
							break;
						}
					}
					int lastVal = Integer.parseInt(temp);
					lastVal++;
					name = "R/M" + String.valueOf(lastVal);
				} catch (Throwable t) {
				}
			} else {
				name = "R/M1";
			}
		} else {
			name = "R/M1";
		}
		return name;
	}

	/**
	 * String.valueOf turns null into the text "null"; sqlEscapeString then wraps the value in
	 * single quotes and doubles any embedded quote.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private String getFloorObjectNameForOthers(int index) {
		String data = _spnEqpType.getSelectedItem().toString();
		String label = "";
		String temp = data;
		// An empty sub-type spinner makes getSelectedItem return null, and the resulting exception
		// is swallowed so the label falls back to "O".
		try {
			label = this._spnEqpSubType.getSelectedItem().toString();
		} catch (Throwable t) {
		}
		if (StringUtil.isEmpty(label)) {
			label = "O";
		}
		// The final name is built by the data layer from the area, the label and the type name.
		return GenericDAO.getNameForOthers(_daGuid, label, temp);
	}

}
