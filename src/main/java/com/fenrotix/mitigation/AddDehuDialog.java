/*
 * Lets the user add one or more dehumidifiers or desiccants to a selected area, shows how much
 * moisture the area's drying chamber needs removed, and saves the chosen units to the database.
 * onCreate binds the views, then setUpDehuList fills the spinner for the current type. When the
 * chamber has a class, setUpDehuList also runs showRecomendedDehu, which computes the needed
 * removal, tallies units already running and writes HTML messages. The radio group switches
 * _dehuType and reruns that setup. Add checks dry-out confirmation and barcode conflicts, then a
 * DehuAddUtils task writes a DRY_LOG, DEHUS, FLOOROBJECT and FloorObjectProperties set per unit
 * and refreshes the host's equipment list.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.DehuCalcUtil;
import com.fenrotix.mitigation.util.math.DehuCalcValues;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class AddDehuDialog extends Dialog implements View.OnClickListener {

	/**
	 * Value of _dehuType for the standard list; it selects log code 'D' and the 'Class'
	 * load-factor lookup in showRecomendedDehu.
	 */
	private static final int DEHU_TYPE_LGR = 1;

	/**
	 * Value of _dehuType for desiccants; it selects log code 'C', the conversion-factor lookup,
	 * and a chamber volume divided by 60 before the calculation.
	 */
	private static final int DEHU_TYPE_DESICCANT = 2;

	/**
	 * _listType is only assigned this value in the class, so the Add button always takes the dehu
	 * branch of onClick.
	 */
	private static final int ASSET_TYPE_DEHU=1;
	/**
	 * Current list type, either DEHU_TYPE_LGR or DEHU_TYPE_DESICCANT. It is set in onCreate and by
	 * the radio group, and most methods read it to choose queries, log codes and message wording.
	 */
	private int _dehuType;
	private Button _btnAdd;
	private Button _btnCancel;
	private Spinner _spnEquipments;
	private TextView _tvDehuMsg;
	private TextView _tvListMsg;
	private EditText _etCount;
	private TableRow _trCount;
	private TextView _tvPtRemoved;

	private EditText _etBarcode;
	private EditText _etLabel;
	private RadioGroup _rgrpDehuTypes;
	private TextView _tvCaption;
	private int _listType = ASSET_TYPE_DEHU;
	/**
	 * Units shown in the spinner, in the same order. Spinner position p maps to _alDehus.get(p -
	 * 1) because position 0 holds the 'Select' placeholder.
	 */
	private ArrayList<LgrHumidity> _alDehus = null;
	public String _areaGuid;
	public String _areaName;
	/**
	 * Need left after subtracting the first unit's rating in getRecomendedAs; it is passed to that
	 * method's recursive call.
	 */
	double resultant = 0;

	/**
	 * Recommendation result, mapping unit GUID to how many of that unit to use, in sorted key
	 * order. getRecommendationMessage recreates it and getRecomendedAs fills it.
	 */
	SortedMap<String, Integer> asIdsWithMinCfm = null;
	/**
	 * Running units in the chamber, keyed as 'name|rating' with a count per key.
	 * showRecomendedDehu builds it and dehuRecomendedMessage reads it.
	 */
	HashMap<String, Integer> dehusInUse = null;
	private EquipmentsAddActivity _act;
	private String _selectedDaGuid;
	/**
	 * Log code stamped on new DRY_LOG and DEHUS rows and used as the prefix of unit names such as
	 * 'D3'. populateDehuList sets it to 'D' or 'C'.
	 */
	private String _defaultLogCode = "D";

	/**
	 * fragment must be an EquipmentsAddActivity, or the cast throws.
	 */
	public AddDehuDialog(Fragment fragment,String areaId) {
		super(fragment.getActivity());
		// The cast requires the fragment to be an EquipmentsAddActivity; it supplies the activity
		// context and the showEquipments refresh after saving.
		this._act = (EquipmentsAddActivity)fragment;
		this._selectedDaGuid=areaId;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddehu1);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTitle("Dehumidifiers");
		// Starts on the standard list. initialize must run before setUpDehuList because that
		// method writes to the views initialize binds.
		_dehuType = AddDehuDialog.DEHU_TYPE_LGR;

		initialize();

		// Supervisor info is loaded on demand; its supervisor_id is written as the creation user
		// on every row this dialog inserts.
		if (SupervisorInfo.supervisor_fran_list==null){
			Log.i("Supinfo", "null");
			Utils.loadSupervisorInfo();
		}

		setUpDehuList();

	}



	/**
	 * Refreshes the spinner for the current type, then shows one of three results: a no-chamber
	 * message, a missing-class prompt, or a computed recommendation. The missing-class prompt also
	 * appears when the load-factor setting is 1 and the outside reading is missing. The volume
	 * passed on is the chamber's total cubic feet, e.g. 3000 for dehus or '50' for desiccants.
	 */
	private void setUpDehuList() {
		populateDehuList();
		DryArea da = GenericDAO.getDryArea(this._selectedDaGuid, "1");
		// -9999 is what getLatestOutGppValue returns when there is no reading or the query fails;
		// 0 is also treated as missing below.
		int outGpp = getLatestOutGppValue();

		if (da != null) {
			// When this setting is 1 an outside reading is required, and showRecomendedDehu uses
			// the load factor derived from it instead of 1.
			int isOutGppRequired = GenericDAO.getLoadFactorValue();
			String dcGuId = GenericDAO.getDryingChamberGuidByAreaId(da._guid_tx);

			if (StringUtil.isEmpty(dcGuId)) {
				_tvDehuMsg.setText("Selected area does not belong to any drying chamber.");

			} else {
				// The highest class id among the chamber's areas drives the factor lookup; empty
				// or '0' means no area has a class yet.
				String maxClsId  = StringUtil.toString(GenericDAO.getMaxClassIdFromDryAreaUnderDc(dcGuId, "1"));

				if (isOutGppRequired == 1) {
					if (outGpp == 0 || outGpp == -9999 || StringUtil.isEmpty(maxClsId) || "0".equalsIgnoreCase(maxClsId) ) {
						_tvDehuMsg.setText("You should at least have one room with class and  category inside a drying chamber.");
					} else {
						if (this._dehuType == 1) {
							showRecomendedDehu	(outGpp,String.valueOf(getDcCft(da._guid_tx)), maxClsId);
						} else {
							// Integer division truncates, so 3059 cubic feet becomes '50'.
							showRecomendedDehu(	outGpp,String.valueOf(getDcCft(da._guid_tx)/60), maxClsId);
						}
					}
				} else {
					if (StringUtil.isEmpty(maxClsId) || "0".equalsIgnoreCase(maxClsId) ) {
						_tvDehuMsg.setText("You should at least have one room with class and  category inside a drying chamber.");
					} else {
						System.out.println('!');
						if (this._dehuType == 1) {
							showRecomendedDehu(outGpp,String.valueOf(getDcCft(da._guid_tx)), maxClsId);
						} else {
							showRecomendedDehu(outGpp,String.valueOf(getDcCft(da._guid_tx)/60), maxClsId);
						}
					}
				}
			}

		}

	}

	/**
	 * Loads the units for the current type into the spinner behind a 'Select' entry, and hides Add
	 * when the list is empty. Each label shows the name and the rating truncated to an int, so a
	 * rating of '45.7' appears as '[AHAM#45]'. A rating that cannot be parsed shows 0.
	 */
	private void populateDehuList() {
		if (this._dehuType == AddDehuDialog.DEHU_TYPE_LGR) {
			_alDehus = GenericDAO.getDehusForLgrListDisplay();
			_defaultLogCode = "D";
		} else {
			_alDehus = GenericDAO.getDehusForDesiccantListDisplay();
			_defaultLogCode = "C";
		}

		_btnAdd.setVisibility(View.VISIBLE);
		if (_alDehus != null && _alDehus.size() > 0) {
			int size = _alDehus.size();
			// One slot longer than the list so index 0 can hold the placeholder and the units
			// shift up by one.
			String[] data = new String[size + 1];
			data[0] = "Select";
			for (int ktr = 0; ktr < size; ktr++) {
				int aham = 0;
				try {
					aham = (int) Float.parseFloat(_alDehus.get(ktr)._ahm_nb);
				} catch (Exception e) {
					e.printStackTrace();
				}

				data[ktr + 1] = _alDehus.get(ktr)._lgr_nm + " [AHAM#" + aham
						+ "]";

			}

			ArrayAdapter<String> adap = new ArrayAdapter<String>(_act.getActivity(),
					android.R.layout.simple_spinner_item, data);
			adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spnEquipments.setAdapter(adap);

			_spnEquipments
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Picking a real unit shows the count row and sets the count to 1.
							// That setText fires the count watcher, which recomputes the removal
							// total for the new unit.
							if (position > 0) {
								_trCount.setVisibility(View.VISIBLE);
								_etCount.setText("1");
							}
							else _trCount.setVisibility(View.GONE);

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

		} else {

			// With no units, only the placeholder is offered and Add is hidden, so onClick cannot
			// start a save.
			String[] data = { "Select" };
			ArrayAdapter<String> adap = new ArrayAdapter<String>(_act.getActivity(),
					android.R.layout.simple_spinner_item, data);
			adap.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
			_spnEquipments.setAdapter(adap);
			_btnAdd.setVisibility(View.GONE);
			Utils.showToast(_act.getActivity(), "Dehumidifiers not found");
		}

	}

	/**
	 * Binds the views and wires the Add, Cancel, count and type listeners. The count row starts
	 * hidden until a unit is picked.
	 */
	private void initialize() {
		_btnAdd = (Button) findViewById(R.id.ButtonAdd);

		_btnCancel = (Button) findViewById(R.id.ButtonCancel);
		_btnCancel.setVisibility(View.VISIBLE);

		_spnEquipments = (Spinner) findViewById(R.id.SpinnerEqp);

		_btnAdd.setOnClickListener(this);
		_btnCancel.setOnClickListener(this);

		_tvDehuMsg = (TextView) findViewById(R.id.TextView01);
		_tvListMsg = (TextView) findViewById(R.id.TextView03);
		_etCount = (EditText) findViewById(R.id.etCount);
		_trCount = (TableRow) findViewById(R.id.tableRowCount);
		_trCount.setVisibility(View.GONE);
		_tvPtRemoved = (TextView) findViewById(R.id.pntRemoved);
		_etCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the total shown in _tvPtRemoved as rating times count; e.g. rating 70
				// and count 3 shows 210. A rating or count that cannot be parsed as an int counts
				// as 0, which makes the total 0.
				if (_spnEquipments.getSelectedItemPosition() > 0) {
					String ah = _alDehus
							.get(_spnEquipments.getSelectedItemPosition() - 1)._ahm_nb;
					int aham = 0;
					try {
						aham = Integer.parseInt(ah);
					} catch (Throwable e) {
					}
					int count = 0;
					try {
						count = Integer.parseInt(_etCount.getText().toString());
					} catch (Exception e) {
					}
					// More than one unit hides the barcode and label rows; makeEntryToFloorObject
					// stores both as blank when count is above 1.
					if (count > 1)
						hideLabelAndBarcodePanel(true);
					else hideLabelAndBarcodePanel(false);
					int ptsRemoved = aham * count;
					_tvPtRemoved.setText("" + ptsRemoved);
				}
			}
		});

		_etBarcode = (EditText) findViewById(R.id.EditTextBarCode);
		_etBarcode.setVisibility(View.VISIBLE);
		_etLabel = (EditText) findViewById(R.id.EditTextLabel);
		_etLabel.setVisibility(View.VISIBLE);

		_rgrpDehuTypes = (RadioGroup) findViewById(R.id.radioGroup1);
		_rgrpDehuTypes
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any change of type reruns the full setup, so the spinner, log code and
						// recommendation all follow the selected type.
						if (checkedId == R.id.radioLgr) {
							_dehuType = AddDehuDialog.DEHU_TYPE_LGR;
							setTitle("Dehumidifier");
							_tvCaption.setText("Dehumidifier");
						} else {
							setTitle("Desiccants");
							_tvCaption.setText("Desiccants");
							_dehuType = AddDehuDialog.DEHU_TYPE_DESICCANT;
						}

						setUpDehuList();

					}
				});

		// Bound after the radio listener is registered; the listener only reads it on a user tap,
		// by which time this line has run.
		_tvCaption = (TextView) findViewById(R.id.textViewCaption);

	}

	private void hideLabelAndBarcodePanel(boolean hide) {
		// Both rows share one visibility value, so barcode and label are always shown or hidden
		// together.
		int i=hide?View.GONE:View.VISIBLE;
		TableRow trBarCode=(TableRow) findViewById(R.id.TableRowBarCode);
		TableRow trLabel=(TableRow) findViewById(R.id.TableRowLabel);
		trBarCode.setVisibility(i);
		trLabel.setVisibility(i);
	}

	/**
	 * Add is refused when the loss has an active dry-out confirmation record or the area's chamber
	 * has its confirm flag set; otherwise addDehu runs. Cancel closes the dialog without saving.
	 */
	public void onClick(View v) {
		if (v == this._btnAdd) {
			if (_listType == ASSET_TYPE_DEHU) {
				// A 'DD' record for the current loss counts when its active column is null, '1' or
				// any casing of 'true'.
				if (GenericDAO.isDryOutConfirmRecordExists(
						"DD",
						Utils.getKeyValue("LOSSID"),
						"(active is null or active='1' or upper(active)='TRUE')")) {
					Utils.showToast(_act.getActivity(), "Dry out has been confirmed for loss.");
				} else if (isDryOutConfirmed()) {
					Utils.showToast(	_act.getActivity(),	"Dry out has been confirmed for selected drying chamber.");
				} else {
					addDehu();
				}

			}
		} else if (v == this._btnCancel) {

			dismiss();
		}

	}

	/**
	 * Returns true only when the area belongs to a chamber whose _doConfirm is '1'. No chamber, or
	 * no chamber row, gives false.
	 */
	private boolean isDryOutConfirmed() {
		String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(this._selectedDaGuid);
		boolean confirmed = false;
		if (!StringUtil.isEmpty(dcGuid)) {
			DryChamber dc = GenericDAO.getDryChamber(dcGuid, "1");
			if (dc != null) {
				String cnf = dc._doConfirm;
				if ("1".equalsIgnoreCase(cnf)) {
					confirmed = true;
				} else {
					confirmed = false;
				}
			}
		}
		return confirmed;
	}

	/**
	 * Walks every chamber of the loss and handles each one that contains the selected area. With
	 * no barcode it saves directly; otherwise it checks the barcode against same-type use, then
	 * any other use, before saving. The loop does not stop at the first match, so an area found in
	 * several chambers starts a save for each of them.
	 */
	private void addDehu() {

		if (GenericDAO.isDryingChamberExists(Utils.getKeyValue("LOSSID"))) {
			ArrayList<DryChamber> alDryChamber = GenericDAO
					.getAllDryChamber(Utils.getKeyValue("LOSSID"));
			boolean isAreaAdded = false;
			for (int ktr = 0; ktr < alDryChamber.size(); ktr++) {
				if (GenericDAO
						.isAreaAddedToChamber(_selectedDaGuid,
								alDryChamber.get(ktr)._guid_tx)) {
					isAreaAdded = true;
					if (StringUtil.isEmpty(_etBarcode.getText().toString()))
						saveDehuRecord(_selectedDaGuid,
								alDryChamber.get(ktr)._guid_tx);
					else {

						// The barcode is already used for this equipment type and subtype. When
						// isEquipUsedInSameRoom is false the user gets a Yes/No prompt; otherwise
						// this dialog closes and reports that the barcode already exists.
						if(EquipmentUtils.isEquipmentWithSameTypeAlreadyUsed(StringUtil.toString(_etBarcode.getText()),_selectedDaGuid,"DEHUMIDIFIER",Utils.getEqpSubType(_spnEquipments.getSelectedItem().toString()))){
	                		if(!EquipmentUtils.isEquipUsedInSameRoom()){
	                			showDialog(_selectedDaGuid,alDryChamber.get(ktr)._guid_tx);
	                		}
	                		else{
	                			dismiss();
	                			cancel();
	                			Utils.showSuccessMessage(_act.getActivity(),"The equipment with barcode "+StringUtil.toString(_etBarcode.getText())+" already exists.");
	                		}
	                	}else 

						if (EquipmentUtils.isEquipmentAlreadyUsed(StringUtil.toString(_etBarcode.getText()),_selectedDaGuid))
							showAlertMsgForDulicateBarcode(this._selectedDaGuid,
									alDryChamber.get(ktr)._guid_tx);
						else
							saveDehuRecord(_selectedDaGuid,
									alDryChamber.get(ktr)._guid_tx);
					}
				}
			}
			if (!isAreaAdded) {
				Utils.showToast(	_act.getActivity(),
						"Selected area does not belong to any drying chamber");

			}

		} else {
			Utils.showToast(_act.getActivity(), "Selected area does not belong to any drying chamber");
		}

	}

	private void saveDehuRecord(String areaGuid, String dcGuid) {
		// Saving runs in DehuAddUtils off the UI thread; doInBackground does not read the string
		// passed to execute.
		DehuAddUtils da = new DehuAddUtils(dcGuid);
		String z = "";
		da.execute(z);
	}

	/**
	 * Writes the DEHUS row that links a new log to the picked unit's name, rating, readings and
	 * id. Barcode and label are left blank here; makeEntryToFloorObject stores them as floor
	 * object properties. pos is the spinner position minus one. A failed insert is ignored and the
	 * line item is still created.
	 */
	private void makeEntryToDehus(int lstId, String logGuid, int pos) {
		String guid = StringUtil.getGuid();

		LgrHumidity lh = _alDehus.get(pos);

		ContentValues cv = new ContentValues();

		cv.put("GUID_TX", guid);
		cv.put("PARENT_ID_TX", logGuid);
		cv.put("TYPE", this._defaultLogCode);
		cv.put("NAME", lh._lgr_nm);
		cv.put("NOTE", "");
		cv.put("LGR_VALUE", lh._ahm_nb);
		cv.put("START_DEHU_READING", lh._temp1);
		cv.put("END_DEHU_READING", lh._temp2);
		cv.put("DEHU_ID", lh._lgr_hum_id_nb);
		cv.put("BARCODE", "");
		cv.put("LABEL", "");

		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("DEHUS", cv);
		} catch (Throwable t) {
		}
		EquipmentUtils.createLineItemRecord(lh._lgr_guIdTx, _selectedDaGuid);

	}

	/**
	 * This method make entry to floor object table.
	 * 
	 * @param dlGuid
	 *            String
	 * @param lstId
	 *            int
	 * @param count
	 *            int
	 */
	private void makeEntryToFloorObject(String dlGuid, int lstId, int count) {
		// The new marker is placed relative to the area's stored position on the floor.
		FloorObject fo = GenericDAO.getLeftAndTop(this._selectedDaGuid);
		int left = 0;
		int top = 0;
		double equipVal=0;

		// Desiccant markers get an extra -2 on top compared with dehu markers that have the same
		// number.
		if (StringUtil.toString(this._defaultLogCode).startsWith("D")) {
			equipVal = 0;
		} else {
			equipVal = -2;
		}

		// Example: area at left 100, top 200, dehu number 3 gives top = 200 + 3.3 + 0 = 203 and
		// left = 103 after truncation. If the position is missing or cannot be parsed, the values
		// parsed so far are kept and the rest stay 0.
		try {
			left = (int) Double.parseDouble(fo._leftValue);
			top = (int) Double.parseDouble(fo._topValue);
			// Offset the new equipment from the area's position
			top = (int) (top + (1.1 * lstId) + equipVal);
			left = (int) (left + (1.1 * lstId));
		} catch (Exception e) {
		}

		ContentValues cv = new ContentValues();
		cv.put("UniqueId", dlGuid);
		// Named code plus number, e.g. 'D3', the same name makeEntryToDryLog gives the unit's log.
		String dehuName = this._defaultLogCode + String.valueOf(lstId);
		cv.put("Name", dehuName);
		cv.put("Description", "");
		cv.put("LeftValue", left);
		cv.put("TopValue", top);
		cv.put("Width", "0");
		cv.put("Height", "0");
		cv.put("Type", "Equipment");
		cv.put("ParentId", this._selectedDaGuid);
		cv.put("DIRTY", 1);
		// The floor id stored on the object and its properties is the area's parent id.
		String levelId = GenericDAO.getDryArea(_selectedDaGuid,"1")._parent_id_tx;
		cv.put("FloorId", levelId);
		cv.put("Length", "0");
		cv.put("Active", "1");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());

		DBHelper dh;
		try {
			dh = DBInitializer.getDbHelper();
			dh.insertRow("FLOOROBJECT", cv);
			HashMap<String, String> propNameValue = new HashMap<String, String>();
			// With count above 1 every unit gets a blank Label and Barcode; a single unit takes
			// the values typed into the dialog.
			if (count > 1) {
				propNameValue.put("Label", "");
				propNameValue.put("Barcode", "");
			} else {
				propNameValue.put("Label", this._etLabel.getText().toString());

				propNameValue.put("Barcode", this._etBarcode.getText()
						.toString());
			}
			propNameValue.put("EquipmentType", "DEHUMIDIFIER");
			// The subtype is derived from the spinner label text and stored only when it is not
			// empty.
			String subType=Utils.getEqpSubType(this._spnEquipments.getSelectedItem().toString());
			if(!StringUtil.isEmpty(subType))
				propNameValue.put("SubType", subType);
			propNameValue.put("StartedAt", StringUtil
					.formatDateSlashFormatted(new Date(Calendar.getInstance()
							.getTimeInMillis())));
			propNameValue.put("StoppedAt", "");
			// Each entry in the map becomes its own property row under this floor object.
			makeEntryToFloorObjectProps(dlGuid, levelId, propNameValue);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method make entry to fo properties
	 * 
	 * @param foUniqueId
	 *            String
	 * @param levelId
	 *            String
	 * @param props
	 *            HashMap
	 */
	private void makeEntryToFloorObjectProps(String foUniqueId,
			String levelId, HashMap<String, String> props) {
		// Iterates a HashMap, so property rows are inserted in no fixed order. One failed insert
		// does not stop the remaining properties.
		Iterator<String> itr = props.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			String val = props.get(key);
			// To save this property make an entry to FloorObjectProps table.

			ContentValues cv = new ContentValues();
			cv.put("ParentId", foUniqueId);
			cv.put("FloorId", levelId);
			cv.put("PropertyName", key);
			cv.put("PropertyValue", val);
			cv.put("Active", "1");
			cv.put("CREATION_DT", StringUtil.getUTCTime2());
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

			cv.put("UPDATE_DT", StringUtil.getUTCTime2());
			cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);

			cv.put("DIRTY", 1);

			DBHelper dh;
			try {
				dh = DBInitializer.getDbHelper();
				dh.insertRow("FloorObjectProperties", cv);
			} catch (Throwable e) {
			}

		}

	}

	/**
	 * Highest number already used for this chamber and log code. A null or non-numeric result
	 * gives 0, so the first unit is numbered 1.
	 */
	private int getLastDehuId(String chamberGuId) {
		int id = 0;
		try {
			id = Integer.parseInt(GenericDAO.getLastDehuId(chamberGuId,this._defaultLogCode));

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Creates the DRY_LOG row for one unit under the chamber, named code plus number such as 'C4',
	 * with logGuid as its GUID. DEHUS and the floor object later point back to that GUID.
	 */
	private void makeEntryToDryLog(int lstDehuId, String logGuid,
			String chamberGuid) {
		String dehuName = this._defaultLogCode + String.valueOf(lstDehuId);

		 ContentValues cv=new ContentValues();
		 long millis = Calendar.getInstance().getTimeInMillis();
		 // LOG_ID_NB takes the current epoch time in milliseconds.
		 cv.put("LOG_ID_NB",millis);
		 cv.put("LOG_NM",dehuName);
	     cv.put("LOG_CD",this._defaultLogCode);
	     cv.put("GUID_TX",logGuid);
	     cv.put("PARENT_ID_TX",chamberGuid);
	     cv.put("ACTIVE","1");
	     cv.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
	     cv.put("CREATION_DT",StringUtil.getUTCTime1());;

		 DBHelper dbHelper=DBInitializer.getDbHelper();
		 try {
		 dbHelper.insertRow("DRY_LOG",cv);
		 } catch (Throwable t) {
		 }


	}

	/**
	 * Reads the outside log detail rows for the current loss in creation order and keeps the last
	 * value read, which is the newest reading. No rows, or any failure, returns -9999. The cursor
	 * is closed on both the normal and the failure path.
	 */
	private int getLatestOutGppValue() {
		
		String sql="SELECT LOG_DET_GPP from DRY_OUTSIDE_LOG_detail DOSD,DRY_OUTSIDE_LOG DOS "+
				" WHERE DOSD.PARENT_ID_TX=DOS.GUID_TX "+
				" AND (DOSD.ACTIVE='1' OR DOSD.ACTIVE IS NULL) "+
				" AND DOS.PARENT_ID_TX='" +String.valueOf(Utils.getKeyValue("LOSSID")).replace("'", "''")+"'"+ " AND DOS.LOG_CD='O'" +
				" ORDER BY DOSD.CREATION_DT";
		int latest = -9999;
		Cursor c=null;
		try{
			DBHelper dh=DBInitializer.getDbHelper();       	
			c=dh.executeSQL(sql);
			while(c.moveToNext()){
				latest=c.getInt(0);
			}       	
		}catch(Throwable t){
			if(c!=null)c.close();
			return latest;
		}
		if(c!=null)c.close();
		return latest;

	}

	
	/**
	 * Computes the needed removal, subtracts the chamber buffer setting, and compares the result
	 * with the ratings of units already running. The factor comes from DehuCalcValues under
	 * 'Class' plus the id for dehus, and from the conversion-factor table for desiccants. The
	 * outside-derived load factor data[1] is used only when the setting is 1; otherwise a fixed
	 * load factor of 1 is used.
	 */
	private void showRecomendedDehu(int outGpp, String cubFt, String classIdNb) {
		double[] data = DehuCalcUtil.getLoadFactorAndGrainsOutside(outGpp);
		int isOutGppRequired = GenericDAO.getLoadFactorValue();
		int loadFactor=1;
			double pintVal = 0;
		double cft = Float.parseFloat(cubFt);
		double conFactor = 0;
		double saveAhm = 0;
		
		try {

			if (this._dehuType == 1) {
				conFactor = DehuCalcValues.getInstance().getLoadFactorValue("Class"
						+ classIdNb);

			} else {
				conFactor = GenericDAO.getConversionFactor(classIdNb);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The int cast means a factor below 1, such as 0.5, is also treated as missing and only
		// shows the class prompt.
		if ((int) conFactor == 0) {
			Utils.showSuccessMessage(_act.getActivity(),
					"Please select a class for the area");
			return;
		} else {
			
		
		if (isOutGppRequired == 1) {

			if (this._dehuType == 1) {
				pintVal = DehuCalcUtil.getPintsPerDay(cft, data[1], conFactor, false);
			} else {
				pintVal = DehuCalcUtil.getPintsPerDay(cft, data[1], conFactor, true);
			}
		} else {
			if (this._dehuType == 1) {
				pintVal = DehuCalcUtil.getPintsPerDay(cft, loadFactor, conFactor,
						false);
			} else {
				pintVal = DehuCalcUtil.getPintsPerDay(cft, loadFactor, conFactor,
						true);
			}
		}
		// Rounded up before the buffer is subtracted; e.g. 41.2 becomes 42, and with a buffer of 5
		// the need is 37.
		int pintsperdayvalue = (int) Math.ceil(pintVal);
		int buffer = 0;
		try {
			buffer = GenericDAO.getDehuBufferValue();

		} catch (Exception e) {
			e.printStackTrace();
		}

		pintsperdayvalue = pintsperdayvalue - buffer;

		String dcGuid = GenericDAO
				.getDryingChamberGuidByAreaId(this._selectedDaGuid);

		if (StringUtil.isEmpty(dcGuid)) {
			Utils.showToast(_act.getActivity(), "Selected area doesn't belong to any drying chamber");
		} else {
			
			ArrayList<DryLog> alDlog = null;

			// Both queries select the chamber's logs with code D or C; they differ only in the
			// last argument.
			if (this._dehuType == 2) {
				alDlog = GenericDAO
						.getDryChamberLogs1(
								dcGuid,
								"dl.LOG_CD IN('D','C')",
								"1", "1");
			} else {

				alDlog = GenericDAO
						.getDryChamberLogs1(
								dcGuid,
								"dl.LOG_CD IN('D','C')",
								"1", "");

			}

			if (alDlog != null && alDlog.size() > 0) {
				dehusInUse = new HashMap<String, Integer>();
				for (DryLog dl : alDlog) {
					// Only running units count. Their ratings are summed into saveAhm and tallied
					// by name and rating; e.g. two logs for a unit named 'A' rated 70 give key
					// 'A|70' with count 2 and a saveAhm of 140.
					boolean dehuStopped = isDehuStopped(dl._guid_tx);
					if (!dehuStopped) {
						String lgr = GenericDAO
								.getLgrValueForDryLog(dl._guid_tx);
						if (!StringUtil.isEmpty(lgr)) {
							saveAhm = saveAhm + Double.parseDouble(lgr);
						}
						String lgrName = GenericDAO.getLgrNameForDryLog(dl._guid_tx);
						if (!StringUtil.isEmpty(lgrName)) {
							int count = 0;
							if (dehusInUse.containsKey(lgrName + "|" + lgr))
								count = dehusInUse.get(lgrName + "|" + lgr);
							++count;
							dehusInUse.put(lgrName + "|" + lgr, count);
						}
					}
				}
			}

			// A positive result means more removal is needed than the running units supply; a
			// negative result sets resultStatus to false.
			double result = pintsperdayvalue - saveAhm;
			boolean resultStatus = true;

			if (result < 0) {
				resultStatus = false;
			}
			// The need goes in as both the value to size and the value to display; the four
			// counters start at 0 for the recursive sizing.
			dehuRecomendedMessage(Math.abs(pintsperdayvalue), resultStatus,
					0, 0, 0,
					0, Math.abs(pintsperdayvalue));

			// With nothing running, the list area shows a recommendation for the whole remaining
			// need. Otherwise it lists the running units and their summed removal as HTML.
			if (saveAhm <= 0) {
				String msg = getRecommendationMessage(Math.abs(result), false);
				_tvListMsg.setText(Html.fromHtml(msg));
			} else {
				if (dehusInUse != null) {
					StringBuilder sb = new StringBuilder();
					if (!dehusInUse.isEmpty()) {
						sb.append("Currently you are using ");

						Iterator<String> itr = dehusInUse.keySet().iterator();
						while (itr.hasNext()) {
							String key = itr.next();
							int val = dehusInUse.get(key);
							// Only the first token, the unit name, is shown; the rating after '|'
							// is dropped.
							StringTokenizer st = new StringTokenizer(key, "|");
							String msgKey = "";
							int ktr = 0;
							while (st.hasMoreTokens()) {
								String temp = st.nextToken();
								if (ktr == 0)
									msgKey = temp;
								++ktr;
							}
							sb.append("<font color='green'>" + val + " " + msgKey + ".</font>");
							
						}

					}
					if (this._dehuType == 2)
						sb.append(" You are removing <B><Font color='blue'>"
								+ (int) saveAhm + " CFM</font></B> moisture content." );
					else{
						sb.append(" You are removing <B><Font color='blue'>"
								+ (int) saveAhm + " pints per day</font></B> moisture content." );
					}						
					_tvListMsg.setText(Html.fromHtml(sb.toString()));
				}
			}
		}
	}
	}

	/**
	 * Builds an HTML recommendation covering requiredCfm from the current type's recommendation
	 * list. isMaster only changes the wording: it shows a size label derived from the rating
	 * instead of the unit name, and no lead-in. The trailing comma is cut off. When nothing is
	 * recommended, the substring call throws on the empty text and the empty message is returned.
	 */
	private String getRecommendationMessage(double requiredCfm,
			boolean isMaster) {
		String message = "";
		try {
			// Recreated on each call because getRecomendedAs only adds to it.
			asIdsWithMinCfm = new TreeMap<String, Integer>();
			ArrayList<LgrHumidity> alDehu = null;
			if (isMaster) {
				if (this._dehuType == 1) {
					alDehu = GenericDAO
							.getDehusForLgrListRecomendation();
				} else {
					alDehu = GenericDAO
							.getDehusForDesiccantListRecomendation();

				}
			} else {
				if (this._dehuType == 1) {
					alDehu = GenericDAO.getDehusForLgrListRecomendation();
				} else {
					alDehu = GenericDAO
							.getDehusForDesiccantListRecomendation();

				}

			}

			if (alDehu != null && alDehu.size() != 0) {
				// asCount starts at 0; getRecomendedAs fills asIdsWithMinCfm, which the loop below
				// turns into text.
				getRecomendedAs(requiredCfm, alDehu, 0);
				StringBuilder sb = new StringBuilder();
				String name;

				if (asIdsWithMinCfm != null && asIdsWithMinCfm.size() > 0) {

					if (!isMaster)
					{
						if (this._dehuType == 1)
							sb.append("Recommendation from your list of dehumidifiers: ");
						else
							sb.append("Recommendation from your list of desiccants: ");
					}

					for (String s : asIdsWithMinCfm.keySet()) {
						name = GenericDAO.getDehuNameFromLgr(s);
						String aham = StringUtil.toString(GenericDAO
								.getDehuAhamFromLgr(s));
						// The size label comes from the rating parsed as an int, so a decimal
						// rating makes parseInt throw and the catch returns what was built so far.
						String dehuType = Utils.getDehuTypeLabel(Integer
								.parseInt(aham));
						if (isMaster) {
							if (this._dehuType == 1)
								sb.append("<font color='green'> "
										+ String.valueOf(asIdsWithMinCfm
												.get(s))
										+ "</font> "
										+ dehuType
										+ "<font color='blue'> dehu</font>"+ ",");
							else
								sb.append("<font color='green'> "
										+ String.valueOf(asIdsWithMinCfm
												.get(s))
										+ "</font> "
										+ dehuType
										+ "<font color='blue'> desiccant</font>"+ ",");
						} else {
							if (this._dehuType == 1)
								sb.append("<font color='green'> "
										+ String.valueOf(asIdsWithMinCfm
												.get(s))
										+ "</font> "
										+ name
										+ "<font color='blue'> dehu</font>"+ ",");
							else
								sb.append("<font color='green'> "
										+ String.valueOf(asIdsWithMinCfm
												.get(s))
										+ "</font> "
										+ name
										+ "<font color='blue'> desiccant</font>"+ ",");
						}

					}
				}
				message = sb.toString();
				message = message.substring(0,
						message.length() - 1);

			} else {
				message = "Dehumidifiers not found";

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return message;
	}

	private boolean isDehuStopped(String dlGuid) {
		return Utils.isDehuStopped(dlGuid);
	}

	// Fills asIdsWithMinCfm with the dehumidifiers (and their counts) needed to cover pintVal.
	public void getRecomendedAs(double pintVal, ArrayList<LgrHumidity> dehus,
			int asCount) {
		// Scans the list in order for the first unit whose rating is below the need. If that is
		// the first unit, it is counted again and the method recurses on the remainder. If it is a
		// later unit, the one just before it (the last whose rating still covers the need) is
		// counted once and the search ends. If no rating is below the need, the last unit is
		// counted once.
		try {

			// Example with ratings 130, 70, 40 in list order: a need of 300 takes the first unit,
			// 170 takes it again (count 2), and 40 is not above any rating, so the last unit is
			// added once. A need of 100 instead stops at 70 and adds one of the 130 unit. A need
			// of 0 or less adds nothing.
			if (pintVal > 0) {
				int count = dehus.size();
				int i = 0;
				for (; i < count; i++) {
					
					if (!(pintVal > Double.parseDouble(dehus.get(i)._ahm_nb))){
						
					} else {
						if (i != 0) {
							String id = StringUtil.toString(dehus.get(i-1)._lgr_guIdTx);
							if (asIdsWithMinCfm.containsKey(id)) {
								int val = asIdsWithMinCfm.get(id);
								System.out.println("Value retrieved::" + val);
								val++;
								System.out.println("Val=" + val);
								System.out.println("Value put::" + val);
								asIdsWithMinCfm.put(id, val);
								return;

							} else {
								asIdsWithMinCfm.put(id, 1);
								return;

							}

						} else {
							
							String id = StringUtil.toString(dehus.get(i)._lgr_guIdTx);
							System.out.println("method called" + asCount);
							resultant = pintVal
									- Double.parseDouble(dehus.get(i)._ahm_nb);
							++asCount;
							// asCount counts how often the first unit has been taken along this
							// chain, so put replaces the stored count instead of adding to it.
							asIdsWithMinCfm.put(id, asCount);
							getRecomendedAs(resultant, dehus, asCount);
							break;
						}
					}
				}
				// Reached only when no rating is below the need, meaning every unit alone covers
				// it.
				if (i == count) {
					System.out.println("HE:::");
					String id = dehus.get(i - 1)._lgr_guIdTx;
					if (!asIdsWithMinCfm.isEmpty()) {

						if (asIdsWithMinCfm.containsKey(id)) {
							int val = asIdsWithMinCfm.get(id);
							val++;
							asIdsWithMinCfm.put(id, val);
							return;

						} else {
							asIdsWithMinCfm.put(id, 1);
							return;

						}

					} else {
						asIdsWithMinCfm.put(id, 1);
					}

				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Total cubic feet of the area's chamber, truncated to int; 0 when the area has no chamber.
	 */
	private int getDcCft(String daGuid) {
		String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(daGuid);
		return StringUtil.isEmpty(dcGuid) ? 0 : (int) GenericDAO
				.getTotalCftForDc(dcGuid);
	}

	public void submitAction(String data) {

	}

	/**
	 * Sizes the need against the stored ranges for 'XX-Large', 'X-Large', 'Large' and 'Medium'.
	 * Each matching step bumps one counter, subtracts that range's upper bound and recurses until
	 * the result falls outside every range. Only then is the message written, stating actualVal as
	 * pints per day or CFM depending on the type.
	 */
	private void dehuRecomendedMessage(double result, boolean status, int lw,
			int md, int he, int extraHe, double actualVal) {
		System.out.println("AA");
		int extraHeUpperRange = GenericDAO
				.getDehuRecommendUpperRange("XX-Large");
		int extraHeLowerRange = GenericDAO
				.getDehuRecommendLowerRange("XX-Large");

		int heUpperRange = GenericDAO.getDehuRecommendUpperRange("X-Large");
		int heLowerRange = GenericDAO.getDehuRecommendLowerRange("X-Large");
		int lrgUpperRange = GenericDAO.getDehuRecommendUpperRange("Large");
		int lrgLowerRange = GenericDAO.getDehuRecommendLowerRange("Large");

		int mdUpperRange = GenericDAO.getDehuRecommendUpperRange("Medium");
		int mdLowerRange = GenericDAO.getDehuRecommendLowerRange("Medium");
		double d = extraHeLowerRange;

		try {
			// XX-Large has no upper check, so any result at or above its lower bound keeps
			// recursing; e.g. with bounds 150 to 200, a need of 380 steps to 180, then -20, then
			// stops.
			if (result >= d) {
				dehuRecomendedMessage(result - extraHeUpperRange, status, lw,
						md, he, ++extraHe, actualVal);
			} else if (result >= heLowerRange && result <= heUpperRange) {
				dehuRecomendedMessage(result - heUpperRange, status, lw, md,
						++he, extraHe, actualVal);
			} else if (result >= lrgLowerRange && result <= lrgUpperRange) {
				dehuRecomendedMessage(result - lrgUpperRange, status, lw,
						++md, he, extraHe, actualVal);
			} else if (result >= mdLowerRange && result <= mdUpperRange) {
				dehuRecomendedMessage(result - mdUpperRange, status, ++lw, md,
						he, extraHe, actualVal);
			} else {
				String msg;

				if (this._dehuType == 1)
					msg = "Based on the current conditions, you need to remove <B><Font color='#F88017'>"
						+ (int) actualVal + " pints per day.</font></b";
				else
					msg = "Based on the current conditions, you need to remove <B><Font color='#F88017'>"
							+ (int) actualVal + " </font></b> CFM.</font></b";

				if (status) {
					msg += "";
				} else
					msg += "";

				if (!status&&lw==0&&md==0&&he==0&&extraHe==0) {
					StringBuilder sb = new StringBuilder();
					if (dehusInUse != null && !dehusInUse.isEmpty()) {
						sb.append("Currently you are using ");

						Iterator<String> itr = dehusInUse.keySet().iterator();
						while (itr.hasNext()) {
							String key = itr.next();
							int val = dehusInUse.get(key);
							StringTokenizer st = new StringTokenizer(key, "|");
							String msgKey = "", dehuType = "";
							int ktr = 0;
							while (st.hasMoreTokens()) {
								String temp = st.nextToken();
								if (ktr == 1) {
									msgKey = temp;
									try {
										dehuType = Utils.getDehuTypeLabel((int)(Float.parseFloat(msgKey)));
									} catch (Throwable e) {
									}
								}
								++ktr;
							}
							sb.append(val+ " " + dehuType + " dehu,");
						}
					}


				}

				_tvDehuMsg.setText(Html.fromHtml(msg));
			}
		} catch (Throwable t) {
		}

	}
	
	/**
	 * Saves the chosen number of units. For each unit it takes the next number for the chamber and
	 * code, then writes the log, the DEHUS row and the floor object with its properties. It then
	 * asks the host, on the UI thread, to redraw the area's equipment and update the loss
	 * timestamp. A progress dialog is shown for the duration.
	 */
	class DehuAddUtils extends AsyncTask<String, Integer,String> {

		ProgressScreenDialog _pDlg;
		private String _dcGuid;

		public DehuAddUtils(String dcGuid) {
			this._dcGuid = dcGuid;
		}

		@Override
		protected String doInBackground(String... params) {
			int count = 0;
			if (_spnEquipments.getSelectedItemPosition() > 0) {
				try {
					// An empty or non-numeric count gives 0, so no units are written, but the
					// refresh and dismiss below still run.
					count = Integer.parseInt(_etCount.getText().toString());
				} catch (Throwable e) {
				}

				for (int y = 0; y < count; y++) {
					String logGuId = StringUtil.getGuid();
					// The number is read again on every pass, after the previous unit's DRY_LOG
					// row has been written.
					int lstId = getLastDehuId(this._dcGuid);
					++lstId;
					try {
						// The log is written first because the DEHUS row and the floor object both
						// use its GUID as their parent or unique id.
						makeEntryToDryLog(lstId, logGuId, this._dcGuid);
						makeEntryToDehus(lstId, logGuId,
								_spnEquipments.getSelectedItemPosition() - 1);
						makeEntryToFloorObject(logGuId, lstId, count);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}


				// Final so the UI-thread runnable can capture it; only the selected area is
				// refreshed.
				final ArrayList<String> alArea = new ArrayList<String>();
				alArea.add(AddDehuDialog.this._selectedDaGuid);
				_act.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						_act.showEquipments(alArea,false);
						Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
					}
				});

				dismiss();

			}
			return "";
		}

		@Override
		public void onPreExecute() {
			// Shown before doInBackground starts and closed in onPostExecute, so it covers the
			// whole save.
			_pDlg = new ProgressScreenDialog(_act.getActivity(),"Saving");
			_pDlg.show();
		}

		@Override
		public void onPostExecute(String res) {
			if (_pDlg != null) {
				_pDlg.dismiss();
				_pDlg.cancel();
			}
			_pDlg = null;
		}

	}

	/**
	 * Yes updates the stored status for the typed barcode through EquipmentUtils and then saves.
	 * No closes only this prompt and saves nothing.
	 */
	private void showDialog(String id,String chamberId) {
		AlertDialog.Builder builder=new AlertDialog.Builder(_act.getActivity());
		builder.setMessage(EquipmentUtils.getMessage());
		builder.setTitle("Warning");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE){
					EquipmentUtils.updateEquipmentStatus(_etBarcode.getText().toString());
					saveDehuRecord(id, chamberId);	
				}
			}
		});
		builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	/**
	 * OK runs the SQL built by EquipmentEditDialog.updateBarcodeSqlFormat for the typed barcode
	 * within the current loss, then saves. Cancel saves nothing and leaves the add dialog open.
	 */
	void showAlertMsgForDulicateBarcode(final String foParentId,final String chamberId) {
		final String lossId=Utils.getKeyValue("LOSSID");
		String alertMsg=Utils.getFormattedMsg(_etBarcode.getText().toString(),"DEHUMIDIFIER",_spnEquipments.getSelectedItem().toString(),_act);
		AlertDialog.Builder builder=new AlertDialog.Builder(_act.getActivity());
		builder.setMessage(alertMsg);
		builder.setTitle("Warning");
		builder.setPositiveButton("OK", new DialogInterface
				.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if(which==DialogInterface.BUTTON_POSITIVE){
					try{
						// The update runs before saving, so the barcode is handled in the earlier
						// record before the new unit takes it; if the update throws, no save
						// happens.
						String sql= EquipmentEditDialog.updateBarcodeSqlFormat("",StringUtil.toString(_etBarcode.getText()),lossId);
						GenericDAO.updateSqlQuery(sql);
						saveDehuRecord(_selectedDaGuid,
								chamberId);
					}catch(Throwable e){
						e.printStackTrace();
					}
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface
				.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}
