/*
 * Lists the equipment recorded for the job's dry areas and lets the user change each item's type,
 * label, barcode and start and stop times. The area spinner and the equipment-type spinner drive
 * the two-argument populateList, which loads _foObjects and fills the summary ListView.
 * populateAllList then builds a table row, with a checkbox and a "..." button, for each entry of
 * that same list. Index x in _cbRows, _btnUpdt and _foObjects refers to one floor object, which is
 * how the bulk start and stop updates and the edit dialog find their target. EqpViewUpdateDialog
 * edits the object whose id is in _updateFoUniqueId, so that field is set before each dialog is
 * shown.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for every row's "..." button. It also implements check-change and
 * touch handlers that open the edit dialog for a checked row.
 */
public class EquipmentViewActivity1 extends Activity implements
		OnCheckedChangeListener, OnTouchListener, OnClickListener {

	/**
	 * Item ids for the options menu, matched again in onOptionsItemSelected.
	 */
	private static final int ADD_EQUIPMENT = 0;
	private static final int AM_RECOMENDATION = 1;
	private Spinner _spinAreaType;
	private Spinner _spinEquipType;
	private Button _btnUpDateStrtTime;
	private Button _btnUpDateStopTime;
	private Button _btnAddEquip;
	private Button _btnRecomended;
	private EditText _etUpStrtDate;
	private EditText _etUpStopDate;
	private ListView _lvEquipmentSummary;
	private TableLayout _tlRowHolder;
	private CheckBox _cbSelAll;
	private CheckBox _cbMain;
	/**
	 * Parallel to _btnUpdt and _foObjects: entry x of each array belongs to the same table row,
	 * and populateAllList sizes both arrays from _foObjects.
	 */
	private CheckBox[] _cbRows;
	private Button[] _btnUpdt;
	/**
	 * Guid of the area chosen in the area spinner, or "" when "All" is chosen. The empty value
	 * makes populateList query every area.
	 */
	private String _selectedFoUniqueId;
	/**
	 * Id of the floor object that the edit dialog reads and writes. It is assigned just before
	 * each dialog is created.
	 */
	private String _updateFoUniqueId;
	/**
	 * populateList sets this to DEHU_LIST, AIRMOVER_LIST or RESCUEMAT_LIST; the "All" branch and
	 * the all-areas branch leave it as it was.
	 */
	private int _listType;
	private int chkListCount;
	private static final int DEHU_LIST = 1;
	private static final int AIRMOVER_LIST = 2;
	private static final int RESCUEMAT_LIST = 3;
	private static final int ALL_LIST = 4;
	private LinearLayout _lnrList;
	private ScrollView _svList;
	private TableRow _trUpdateAllStartRow;
	private TableRow _trUpdateAllStopRow;
	/**
	 * Gates onCheckedChanged. The select-all listener sets it to false in both of its branches.
	 */
	private boolean _fireEvent = false;
	private String type;
	/**
	 * Result of the latest equipment query. The summary list and the row table are both built from
	 * it, and clicks map back to it by position.
	 */
	ArrayList<FloorObject> _foObjects;
	/**
	 * Spinner position p corresponds to entry p - 1 here, because position 0 holds "All".
	 */
	private ArrayList<DryArea> alDryArea;
	private String[] data;
	/* Spinner fills with total Dry areas */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipmentlist1);
		this.setTitle("For options press menu");
		_spinAreaType = (Spinner) findViewById(R.id.SpinnerEqupArea);
		_spinEquipType = (Spinner) findViewById(R.id.SpinnerEquipType);
		_btnUpDateStrtTime = (Button) findViewById(R.id.BtnStrtTime);
		_btnUpDateStopTime = (Button) findViewById(R.id.BtnStopTime);
		_btnAddEquip = (Button) findViewById(R.id.BtnAddEquip);
		_btnRecomended = (Button) findViewById(R.id.ButtonRecomended);
		_etUpStrtDate = (EditText) findViewById(R.id.EtStrtdate);
		_etUpStopDate = (EditText) findViewById(R.id.EtStopdate);
		// populateList hides this button again on every branch, so it stays hidden.
		_btnRecomended.setVisibility(View.GONE);

		_lvEquipmentSummary = (ListView) findViewById(R.id.ListEquipmentdet);
		_tlRowHolder = (TableLayout) findViewById(R.id.TableLayout01);
		_cbMain = (CheckBox) findViewById(R.id.CheckBox01);
		_cbMain.setVisibility(View.INVISIBLE);
		/* Populate the spinner with Areas... */
		populateSpinnerArea();

		_cbSelAll = (CheckBox) findViewById(R.id.CheckBoxSelAll);
		_lnrList = (LinearLayout) findViewById(R.id.LinearLayout02);
		_lnrList.setVisibility(View.GONE);
		_svList = (ScrollView) findViewById(R.id.ScrollView01);
		_trUpdateAllStartRow = (TableRow) findViewById(R.id.TableRow02);
		_trUpdateAllStartRow.setVisibility(View.GONE);
		_trUpdateAllStopRow = (TableRow) findViewById(R.id.TableRow07);
		_trUpdateAllStopRow.setVisibility(View.GONE);

		// Checking "Select all" checks every row, disables the rows' "..." buttons and shows the
		// two bulk-update rows. Unchecking clears the rows and hides the bulk-update rows again.
		_cbSelAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				selectAll(isChecked);
				if (isChecked) {
					_fireEvent = false;
					_lnrList.setVisibility(View.GONE);
					_svList.setVisibility(View.VISIBLE);
					_trUpdateAllStartRow.setVisibility(View.VISIBLE);
					_trUpdateAllStopRow.setVisibility(View.VISIBLE);
				} else {
					_fireEvent = false;
					_lnrList.setVisibility(View.GONE);
					_svList.setVisibility(View.VISIBLE);
					_trUpdateAllStartRow.setVisibility(View.GONE);
					_trUpdateAllStopRow.setVisibility(View.GONE);
				}
			}
		});

		// Each type change reloads the summary list and the row table for the current area. The
		// rebuilt rows hold new unchecked checkboxes, so the select-all state is applied to them
		// afterwards.
		_spinEquipType.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				type = _spinEquipType.getSelectedItem().toString();
				populateList(_selectedFoUniqueId, type);
				populateAllList(_selectedFoUniqueId, type);
				selectAll(_cbSelAll.isChecked());
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Only ACTION_DOWN opens the picker and consumes the event. Other actions return false, so
		// the field keeps its normal touch handling.
		_etUpStrtDate.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePopup dp = new DateTimePopup(
							EquipmentViewActivity1.this, _etUpStrtDate, 0L, "");
					dp.show();
					result = true;
				}
				return result;
			}
		});

		_etUpStopDate.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePopup dp = new DateTimePopup(
							EquipmentViewActivity1.this, _etUpStopDate, 0L, "");
					dp.show();
					result = true;
				}
				return result;
			}
		});

		_btnAddEquip.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Utils.changeActivity(EquipmentViewActivity1.this,
						AddEquipments.class);
			}
		});

		/* To make multiple entry */
		_btnUpDateStrtTime.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// An empty field shows a toast and changes nothing.
				if (StringUtil.isEmpty(_etUpStrtDate.getText().toString())) {
					Utils.showToast(EquipmentViewActivity1.this,
							"Strat Date is required");
				} else {
					// Writes the date to the checked rows, then unchecks select-all, which hides
					// the bulk rows through its listener. It then rebuilds both views from the
					// database so the new dates appear, and clears the field last.
					updateStartDateForAll();
					_cbSelAll.setChecked(false);
					populateList(_selectedFoUniqueId);
					_etUpStrtDate.setText("");
				}
			}
		});

		_btnUpDateStopTime.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (StringUtil.isEmpty(_etUpStopDate.getText().toString())) {
					Utils.showToast(EquipmentViewActivity1.this,
							"Stop Date is required");
				} else {
					// Same sequence as the start-date button, but it writes StoppedAt.
					updateStopDateForAll();
					_cbSelAll.setChecked(false);
					populateList(_selectedFoUniqueId);
					_etUpStopDate.setText("");
				}
			}
		});

		_btnRecomended.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Utils.changeActivity(EquipmentViewActivity1.this,
						EquipmentActivity.class);
			}
		});
	}

	/**
	 * Checks or unchecks each row, and disables each row's "..." button while checking. A
	 * select-all state therefore leaves only the bulk-update rows usable. This relies on _btnUpdt
	 * being as long as _cbRows, which holds because populateAllList sizes both from _foObjects.
	 * Any exception is printed and swallowed.
	 */
	private void selectAll(boolean select) {
		try {
			if (_cbRows != null && _cbRows.length != 0) {
				int len = _cbRows.length;
				for (int x = 0; x < len; x++) {
					_cbRows[x].setChecked(select);
					_btnUpdt[x].setEnabled(!select);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the areas each time the activity comes back to the front, so areas added on
		// another screen appear. This also installs a fresh area listener.
		populateSpinnerArea();
	}

	private void populateSpinnerArea() {
		alDryArea = GenericDAO.getDryAreaForEquip();
		// With no dry areas the method returns before touching the spinner, leaving any adapter
		// and listener the spinner already had.
		if ((alDryArea == null) || alDryArea.size() == 0) {
			return;
		}
		// Holds one slot more than the area count for the leading "All" entry. For example, two
		// areas give {"All", first name, second name}.
		data = new String[alDryArea.size()+ 1];
		data[0] = "All";
		for (int i = 0; i < alDryArea.size(); i++) {
			data[i + 1] = alDryArea.get(i)._area_nm;
		}

		ArrayAdapter<String> areaAdap = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data);

		areaAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		_spinAreaType.setAdapter(areaAdap);

		_spinAreaType.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is "All" and stores "", so populateList loads every area. Position 2,
				// for instance, stores the guid of alDryArea entry 1.
				if (position > 0) {
					_selectedFoUniqueId = alDryArea.get(position - 1)._guid_tx;
					populateList(_selectedFoUniqueId);
				} else {
					_selectedFoUniqueId = "";
					populateList("");
				}
				selectAll(_cbSelAll.isChecked());

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Each of these helpers passes a fixed type word to the same DAO query; "All" asks for every
	 * kind of equipment in the area.
	 */
	private ArrayList<FloorObject> getDehus(String areaGuid) {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(areaGuid, "Dehu");
	}

	private ArrayList<FloorObject> getAirMovers(String areaGuid) {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(areaGuid, "AirMover");
	}

	private ArrayList<FloorObject> getRescueMats(String areaGuid) {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(areaGuid,
				"RescueMats");
	}

	private ArrayList<FloorObject> getAllEquipments(String areaGuid) {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(areaGuid, "All");
	}

	/**
	 * Reloads both views using the type currently shown in the equipment spinner. The list must
	 * load first, because populateAllList reads the _foObjects that the list query leaves behind.
	 */
	private void populateList(String areaGuid) {
		populateList(areaGuid, _spinEquipType.getSelectedItem().toString());
		populateAllList(areaGuid, _spinEquipType.getSelectedItem().toString());
	}

	/**
	 * Ignores both parameters and builds one table row per entry of _foObjects: checkbox, area,
	 * name, type, start, stop and a "..." button. The table is cleared first, so a null or empty
	 * _foObjects leaves it empty.
	 */
	private void populateAllList(String areaGuid, String eqpType) {
		_tlRowHolder.removeAllViews();
		if (_foObjects != null && _foObjects.size() > 0) {
			int len = _foObjects.size();
			_cbRows = new CheckBox[len];
			_btnUpdt = new Button[len];
			int ktr = 0;
			ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				for (FloorObject fo : _foObjects) {
					_cbRows[ktr] = new CheckBox(this);
					TableRow tr = new TableRow(this);
					_cbRows[ktr] = new CheckBox(this);
					_cbRows[ktr].setText("");
					_btnUpdt[ktr] = new Button(this);
					_btnUpdt[ktr].setText("...");
					TextView tvArea = new TextView(this);
					TextView tvName = new TextView(this);
					TextView tvType = new TextView(this);
					TextView tvStartedAt = new TextView(this);
					TextView tvStoppedAt = new TextView(this);
					// The stored name joins the equipment name and the area name with "->". For
					// example, "Dehu 1->Kitchen" gives area "Kitchen" and name "Dehu 1". A name
					// without "->" makes the second substring throw, and the catch below then ends
					// the row loop.
					String areaName = fo._name.substring(
							fo._name.indexOf("->") + 2, fo._name.length());
					String eqpName = fo._name.substring(0, fo._name
							.indexOf("->"));
					tvArea.setText(areaName);
					tvName.setText(eqpName);
					FloorObjectProperties flp = null;

					// Names starting with "A" are treated as air movers and show their
					// AirMoverType property. Any other name shows what getDehuNameByDlogGuid
					// returns for the object's id.
					if (fo._name.startsWith("A")) {
						flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
								"AirMoverType");
						if (flp != null) {
							tvType.setText(StringUtil
									.toString(flp._propertyValue));
						} else {
							tvType.setText("");
						}
					} else {
						FloorObject foInstance = GenericDAO
								.getFloorObject(fo._uniqueId);
						String parentFloorId = foInstance._parentId;
						tvType.setText(StringUtil.toString(GenericDAO
								.getDehuNameByDlogGuid(fo._uniqueId)));
					}

					/* Label and barcode are fetched but not shown */
					flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
							"Label");
					flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
							"Barcode");
					flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
							"StartedAt");
					if (flp != null) {
						String val = StringUtil.toString(flp._propertyValue);
						if (!StringUtil.isEmpty(val)) {
							// Dashes become slashes so that formatDate can split on "/" whether
							// the stored value uses "-" or "/".
							val = val.replaceAll("-", "/");
							/* Now format the string to display */
							val = formatDate(val);
							tvStartedAt.setText(val);
						}

					} else {
						tvStartedAt.setText("");
					}

					flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
							"StoppedAt");
					if (flp != null) {
						String val = StringUtil.toString(flp._propertyValue);
						if (!StringUtil.isEmpty(val)) {
							val = val.replaceAll("-", "/");
							/* Now format the string to display */
							val = formatDate(val);
							tvStoppedAt.setText(val);
						}

					} else {
						tvStoppedAt.setText("");
					}

					// Fixed widths keep the columns of the separately built rows roughly aligned.
					_cbRows[ktr].setWidth(1);
					tvArea.setWidth(50);
					tvName.setWidth(45);
					tvType.setWidth(50);
					tvStartedAt.setWidth(50);
					tvStoppedAt.setWidth(45);

					tr.addView(_cbRows[ktr]);
					tr.addView(tvArea);
					tr.addView(tvName);
					tr.addView(tvType);
					tr.addView(tvStartedAt);
					tr.addView(tvStoppedAt);
					tr.addView(_btnUpdt[ktr]);

					_tlRowHolder.addView(tr);
					// Every row button shares the activity's onClick, which finds the row by
					// comparing the clicked view against _btnUpdt.
					_btnUpdt[ktr].setOnClickListener(this);
					ktr++;
				}
			} catch (Throwable t) {
				System.out.println("Error in populate all");
				t.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the text before the last "/" and the text from the first space up to the last ":",
	 * which drops the year, the seconds and anything after them. For "12/25/2010 10:30:00 AM",
	 * temp is "12/25" and temp1 is " 10:30", giving "12/25 10:30". A value lacking "/", " " or ":"
	 * throws StringIndexOutOfBoundsException.
	 */
	private String formatDate(String dt) {
		String temp = dt.substring(0, dt.lastIndexOf("/"));
		String temp1 = dt.substring(dt.indexOf(" "), dt.lastIndexOf(":"));
		return temp + temp1;
	}

	/**
	 * Chooses the query from the area and the type, stores the result in _foObjects and binds it
	 * to the summary list through a SimpleAdapter. With an area guid, the type must equal "Dehu",
	 * "AirMover", "RescueMat" or "All", ignoring case; any other type leaves _foObjects unchanged.
	 * Without an area, getEquipmentsForAllAreas receives the type as given.
	 */
	private void populateList(String areaGuid, String eqpType) {
		// Clearing the adapter first means a failure in the loop below leaves the list empty
		// rather than showing the previous result.
		_lvEquipmentSummary.setAdapter(null);
		if (!StringUtil.isEmpty(areaGuid)) {
			if ("Dehu".equalsIgnoreCase(eqpType)) {
				_listType = DEHU_LIST;
				_btnRecomended.setVisibility(View.GONE);
				_foObjects = getDehus(areaGuid);
			} else if ("AirMover".equalsIgnoreCase(eqpType)) {
				_btnRecomended.setVisibility(View.GONE);
				_listType = AIRMOVER_LIST;
				_foObjects = getAirMovers(areaGuid);
			} else if ("RescueMat".equalsIgnoreCase(eqpType)) {
				_btnRecomended.setVisibility(View.GONE);
				_listType = RESCUEMAT_LIST;
				_foObjects = getRescueMats(areaGuid);
			} else if ("All".equalsIgnoreCase(eqpType)) {
				_btnRecomended.setVisibility(View.GONE);
				_foObjects = getAllEquipments(areaGuid);
			}
		} else { // No area is selected, fetch for all areas
			if ("Dehu".equalsIgnoreCase(eqpType)) {
				_btnRecomended.setVisibility(View.GONE);
			} else if ("AirMover".equalsIgnoreCase(eqpType)) {
				_btnRecomended.setVisibility(View.GONE);
			} else if ("RescueMat".equalsIgnoreCase(eqpType)) {
				_btnRecomended.setVisibility(View.GONE);
			} else if ("All".equalsIgnoreCase(eqpType)) {
				_btnRecomended.setVisibility(View.GONE);
			}
			_foObjects = GenericDAO.getEquipmentsForAllAreas(eqpType);
		}

		if (_foObjects != null && _foObjects.size() > 0) {
			ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				for (FloorObject fo : _foObjects) {
					// A fresh map for each object. Reusing one map would make every list row show
					// the last object's values.
					map = new HashMap<String, String>();
					String areaName = fo._name.substring(
							fo._name.indexOf("->") + 2, fo._name.length());
					map.put("Area", areaName);
					String eqpName = fo._name.substring(0, fo._name
							.indexOf("->"));
					map.put("Name", eqpName);
					FloorObjectProperties flp = null;

					// Same air mover rule as in the table rows: an "A" prefix selects the
					// AirMoverType property, and anything else uses the dehu name lookup.
					if (fo._name.startsWith("A")) {
						flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
								"AirMoverType");
						if (flp != null) {
							map.put("Type", StringUtil
									.toString(flp._propertyValue));
						} else {
							map.put("Type", "");
						}
					} else {
						FloorObject foInstance = GenericDAO
								.getFloorObject(fo._uniqueId);
						String parentFloorId = foInstance._parentId;
						map.put("Type", StringUtil.toString(GenericDAO
								.getDehuNameByDlogGuid(fo._uniqueId)));
					}

					/* Label and barcode are fetched but not shown */
					flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
							"Label");
					flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
							"Barcode");

					flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
							"StartedAt");
					if (flp != null) {
						String val = StringUtil.toString(flp._propertyValue)
								.replaceAll("-", "/");
						/* Now format the string again to display properly */
						val = formatString(val);
						map.put("StartedAt", val);
					} else {
						map.put("StartedAt", "");
					}
					flp = GenericDAO.getFloorObjectProperty(fo._uniqueId,
							"StoppedAt");
					if (flp != null) {
						String val = StringUtil.toString(flp._propertyValue)
								.replaceAll("-", "/");
						/* Now format the string again to display properly */
						val = formatString(val);
						map.put("StoppedAt", val);
					} else {
						map.put("StoppedAt", "");
					}
					myList.add(map);
				}
				// Keys and view ids pair up by position: Area goes to EQPAREA, Name to EQUIPNM,
				// Type to EQUIPORIENT, StartedAt to EQSTRTDT and StoppedAt to EQSTOPDT.
				SimpleAdapter simAdap = new SimpleAdapter(this, myList,
						R.layout.equipdetailsrow, new String[] { "Area",
								"Name", "Type", "StartedAt", "StoppedAt" },
						new int[] { R.id.EQPAREA, R.id.EQUIPNM,
								R.id.EQUIPORIENT, R.id.EQSTRTDT, R.id.EQSTOPDT });
				_lvEquipmentSummary.setAdapter(simAdap);

				/* Allow update from the listview */
				_lvEquipmentSummary
						.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The list position equals the index in _foObjects because each
								// object added exactly one map, in order.
								_updateFoUniqueId = _foObjects.get(position)._uniqueId;
								EqpViewUpdateDialog eq = new EqpViewUpdateDialog(
										EquipmentViewActivity1.this);
								eq.show();
							}
						});
			} catch (Throwable e) {
			}
		} else {
			_lvEquipmentSummary.setAdapter(null);
		}
	}

	/**
	 * Drops the first two digits of the year and the seconds, and keeps whatever follows the
	 * seconds. For "12/25/2010 10:30:00 AM", s1 is "12/25/", s2 runs from two characters past the
	 * last "/" to the last ":" giving "10 10:30", and s3 starts three characters past the last ":"
	 * giving " AM". The result is "12/25/10 10:30 AM". An empty value is returned as it is.
	 */
	public static String formatString(String s) {
		if (!StringUtil.isEmpty(s)) {
			/* first part */
			String s1 = s.substring(0, s.lastIndexOf("/") + 1);
			String s2 = s.substring(s.lastIndexOf("/") + 3, s.lastIndexOf(":"));
			String s3 = s.substring(s.lastIndexOf(":") + 3, s.length());
			s = s1 + s2 + s3;
		}
		return s;
	}

	/**
	 * For each checked row, writes the stop date into StoppedAt, updating the row when it exists
	 * and inserting one otherwise. For names starting with "De", it also sets ACTIVE to '0' in
	 * DRY_LOG for that id. With no rows the method returns before updateLossChangedStatus; an
	 * empty date skips the loop but still reaches that call.
	 */
	private void updateStopDateForAll() {
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			String sql = null;
			String stopdt = StringUtil.toString(_etUpStopDate.getText()
					.toString());
			if (StringUtil.isEmpty(stopdt.trim())) {

			} else {
				if (_cbRows == null || _cbRows.length == 0) {
					return;
				}
				int len = _cbRows.length;
				for (int x = 0; x < len; x++) {
					if (_cbRows[x].isChecked()) {
						FloorObject fo = _foObjects.get(x);
						stopdt = stopdt.replaceAll("-", "/");
						if (GenericDAO.isPropertyNameExists("StoppedAt",
								fo._uniqueId)) {
							// Single quotes in the date are doubled so the value stays one SQL
							// string literal.
							sql = "UPDATE FLOOROBJECTPROPERTIES SET"
									+ " PropertyValue='" + stopdt.replace("'", "''")
									+ "' WHERE PARENTID='" + fo._uniqueId
									+ "'"
									+ " and PropertyName='StoppedAt'";
							dh.executeDDL(sql);
							if (fo._name.startsWith("De")) {
								sql = "UPDATE DRY_LOG SET ACTIVE='0' " +
										"WHERE GUID_TX='"+fo._uniqueId+"'";
								dh.executeDDL(sql);
							}
						} else {
							// create new one
							createNewRowForAll(fo._uniqueId, "StoppedAt",
									stopdt);
							if (fo._name.startsWith("De")) {
								sql = "UPDATE DRY_LOG SET ACTIVE='0' " +
										"WHERE GUID_TX='"+fo._uniqueId+"'";
								dh.executeDDL(sql);
							}
						}
					}
				}
			}
			GenericDAO.updateLossChangedStatus("1");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/* Update for all */
	private void updateStartDateForAll() {
		try {
			String sql = null;
			DBHelper dh = DBInitializer.getDbHelper();
			String startdt = StringUtil.toString(_etUpStrtDate.getText()
					.toString());
			if (StringUtil.isEmpty(startdt.trim())) {

			} else {
				if (_cbRows == null || _cbRows.length == 0) {
					return;
				}
				int len = _cbRows.length;
				for (int x = 0; x < len; x++) {
					if (_cbRows[x].isChecked()) {
						FloorObject fo = _foObjects.get(x);
						startdt = startdt.replaceAll("-", "/");

						if (GenericDAO.isPropertyNameExists("StartedAt",
								fo._uniqueId)) {
							/*
							 * If the equipment is already stopped, the start
							 * date is left unchanged.
							 */
							Log.i("Step", "1");

							final FloorObjectProperties fop = GenericDAO
									.getFloorObjectProperty(fo._uniqueId,
											"StoppedAt");
							if (fop == null) {
								Log.i("Step", "2");
								sql = "UPDATE FLOOROBJECTPROPERTIES SET"
										+ " PropertyValue='" + startdt.replace("'", "''")
										+ "' WHERE PARENTID='" + fo._uniqueId
										+ "'"
										+ " and PropertyName='StartedAt'";
								dh.executeDDL(sql);
							}
						} else {
							// create new one
							Log.i("Step", "3");
							// A missing StartedAt is inserted without the stopped check applied
							// above, so even a stopped item can receive a start date this way.
							createNewRowForAll(fo._uniqueId, "StartedAt",
									startdt);
						}
					}
				}
			}

			GenericDAO.updateLossChangedStatus("1");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Like createNewRow, FloorId is taken from the dry area that holds the equipment. A null floor object or dry area throws
	 * before the try, so the caller's catch ends its loop over the remaining checked rows. Insert
	 * failures are ignored.
	 */
	private void createNewRowForAll(String selectedFoUniqueId,
			String propName, String startdt) {
		ContentValues cv = new ContentValues();
		cv.put("ParentId", selectedFoUniqueId);
		FloorObject foInstance = GenericDAO
				.getFloorObject(selectedFoUniqueId);
		DryArea da = GenericDAO.getDryArea(foInstance._parentId, "1");
		String parentFloorId = da._parent_id_tx;
		cv.put("FloorId", parentFloorId);
		cv.put("PropertyName", propName);
		cv.put("PropertyValue", startdt);
		cv.put("Active", "1");
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			dh.insertRow("FLOOROBJECTPROPERTIES", cv);
		} catch (Throwable t) {

		}
	}

	/**
	 * Runs only while _fireEvent is true. It then opens the edit dialog for the row whose checkbox
	 * was just checked; unchecking a row never opens it.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(_cbRows==null || _cbRows.length==0)
			return;
		
		if(_fireEvent) {
		int len = _cbRows.length;
		for(int x=0;x<len;x++) {
			if(buttonView==_cbRows[x] && isChecked) {
				_updateFoUniqueId = _foObjects.get(x)._uniqueId;
				EqpViewUpdateDialog eq = new EqpViewUpdateDialog(this);
				eq.show();
				return;
			}
		}
		}
	}

	/**
	 * On finger release, opens the edit dialog for the first checked row in table order, if there
	 * is one. It returns false in every case, so the touched view still handles the event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && _cbRows != null
				&& _cbRows.length != 0) {
			int len = _cbRows.length;
			for (int x = 0; x < len; x++) {
				if (_cbRows[x].isChecked()) {
					_updateFoUniqueId = _foObjects.get(x)._uniqueId;
					EqpViewUpdateDialog eq = new EqpViewUpdateDialog(this);
					eq.show();
					return false;
				}
			}
		}
		return false;
	}

	class DatePopup extends Dialog {
		DatePicker _dtPicker;
		Button _btnDone;
		EditText _etDate;

		public DatePopup(Context context, EditText etDate) {
			super(context);
			_etDate = etDate;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.datepopup);
			_dtPicker = (DatePicker) findViewById(R.id.DatePicker01);
			_btnDone = (Button) findViewById(R.id.Button01);
			_btnDone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// DatePicker.getMonth is zero-based, so 5 January 2011 is written as
					// "0-5-2011".
					String dt = _dtPicker.getMonth() + "-"
							+ _dtPicker.getDayOfMonth() + "-"
							+ _dtPicker.getYear();
					_etDate.setText(dt);
					dismiss();
				}
			});
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;
			String dt;
			// The back key also writes the picked date before closing, so leaving the dialog
			// either way fills the field.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dt = _dtPicker.getMonth() + "-" + _dtPicker.getDayOfMonth()
						+ "-" + _dtPicker.getYear();
				_etDate.setText(dt);
				dismiss();
				result = true;
			}
			return result;
		}
	}

	class TimePopup extends Dialog {
		TimePicker _tmPicker;
		Button _btnDone;
		EditText _etTime;

		public TimePopup(Context context, EditText etTime) {
			super(context);
			_etTime = etTime;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.timepopup);
			_tmPicker = (TimePicker) findViewById(R.id.TimePicker01);
			_btnDone = (Button) findViewById(R.id.Button01);
			_btnDone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setTime();
					dismiss();
				}
			});
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				setTime();
				dismiss();
				result = true;
			}
			return result;
		}

		/**
		 * Converts the picker's hour, 0 to 23, into 12-hour text with zero-padded minutes and
		 * fixed ":00" seconds. Hour 0 gives "12:MM:00 AM" and hour 12 gives "12:MM:00 PM". Hour 14
		 * with minute 5 gives "2:05:00 PM", and hour 9 gives "9:MM:00 AM".
		 */
		private void setTime() {
			int hrs = _tmPicker.getCurrentHour();
			int temp;
			String dt;
			if (hrs == 0) {
				dt = 12 + ":" + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00 AM";
			} else if (hrs == 12) {
				dt = 12 + ":" + String.format("%02d", _tmPicker.getCurrentMinute()) + ":00 PM";
			} else if (hrs > 12) {
				temp = hrs - 12;
				dt = String.valueOf(temp) + ":"
						+ String.format("%02d", _tmPicker.getCurrentMinute()) + ":00 PM";
			} else {
				dt = String.valueOf(hrs) + ":" + String.format("%02d", _tmPicker.getCurrentMinute())
						+ ":00 AM";
			}
			_etTime.setText(dt);
		}
	}

	/**
	 * Edit dialog for the floor object in _updateFoUniqueId. It shows the stored values when it
	 * opens and writes all fields when Save is pressed.
	 */
	class EqpViewUpdateDialog extends Dialog {
		private Spinner _spnTypes;
		private EditText _etLbl;
		private EditText _etBarcode;
		private EditText _etStartDate;
		private EditText _etStopDate;
		private EditText _etStartTime;
		private EditText _etStopTime;
		private Button _btnSave;
		private Button _btnCancel;
		private TextView _tvMsg;
		private Context _context;

		public EqpViewUpdateDialog(Context context) {
			super(context);
			_context = context;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.eqpviewupdatepopup);
			_spnTypes = (Spinner) findViewById(R.id.SpinnerTypes);
			_tvMsg = (TextView) findViewById(R.id.TextView01);

			/* Depending on the type Populate types in the spinner */
			if (isEquipmentTypeDehu()) {
				populateDehusInSpinner();
				_spnTypes.setVisibility(View.GONE);
				_tvMsg.setVisibility(View.GONE);
				setTitle("Update Dehu");
			} else if (isEquipmentTypeAM()) {
				populateAirMoversInSpinner();
				_spnTypes.setVisibility(View.VISIBLE);
				_tvMsg.setVisibility(View.VISIBLE);
				setTitle("Update AM");
			} else if (isEquipmentTypeRM()) {
				_spnTypes.setVisibility(View.GONE);
				_tvMsg.setVisibility(View.GONE);
				setTitle("Update RM");
			}

			_etLbl = (EditText) findViewById(R.id.EditTextLabel);
			_etBarcode = (EditText) findViewById(R.id.Editbarcode);
			_etStartDate = (EditText) findViewById(R.id.EditTextStartDate);
			_etStopDate = (EditText) findViewById(R.id.EditTextStopDate);

			// The start picker opens only while the stop field is empty, so once a stop date is
			// shown the start date cannot be changed here.
			_etStartDate.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (StringUtil.isEmpty(_etStopDate.getText()
								.toString())) {
							DateTimePopup dp = new DateTimePopup(_context,
									_etStartDate, 0L, "");
							dp.show();
							result = true;
						} else {
							Utils.showToast(EquipmentViewActivity1.this,
									"Could not update Start Date");
						}
					}
					return result;
				}
			});

			_etStopDate = (EditText) findViewById(R.id.EditTextStopDate);
			// The stop picker opens only while the stop field is empty, so a stop date already
			// stored or picked cannot be replaced through this field.
			_etStopDate.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (StringUtil.isEmpty(_etStopDate.getText()
								.toString())) {
							DateTimePopup dp = new DateTimePopup(_context,
									_etStopDate, 0L, "");
							dp.show();
							result = true;
						} else {
							Utils.showToast(EquipmentViewActivity1.this,
									"Could not update Stop Date");
						}
					}
					return result;
				}
			});

			_btnSave = (Button) findViewById(R.id.ButtonSave);
			_btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Writes first, then closes, then rebuilds both views for the current area so
					// the list shows the saved values.
					updateFloorObjectProps();
					dismiss();
					populateList(_selectedFoUniqueId);
				}
			});

			_btnCancel = (Button) findViewById(R.id.ButtonCancel);
			_btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			// Runs after the spinner has its adapter, so setValueInSpinner can search the
			// spinner's items.
			setExistingValues();
		}

		private void setExistingValues() {
			// The stored air mover type is preselected whenever the edited equipment is an air
			// mover, the same check that fills the spinner.
			if (isEquipmentTypeAM()) {
				setValueInSpinner();
			}
			setLabelValue();
			setBarcodeValue();
			setStartDateTimeValue();
			setStopDateTimeValue();
		}

		/**
		 * Selects the first spinner item that equals the stored AirMoverType, ignoring case. An
		 * empty value or no match leaves the spinner's default selection.
		 */
		private void setValueInSpinner() {
			String value = GenericDAO.getFloorObjectPropertyValue(
					_updateFoUniqueId, "AirMoverType");
			if (!StringUtil.isEmpty(value)) {
				/* parse values */
				int count = _spnTypes.getCount();
				for (int x = 0; x < count; x++) {
					String spinnerData = _spnTypes.getItemAtPosition(x)
							.toString();
					if (spinnerData.equalsIgnoreCase(value)) {
						_spnTypes.setSelection(x);
						break;
					}
				}
			}
		}

		private void setLabelValue() {
			String value = GenericDAO.getFloorObjectPropertyValue(
					_updateFoUniqueId, "Label");
			_etLbl.setText(StringUtil.toString(value));
		}

		private void setBarcodeValue() {
			String bCode = GenericDAO.getFloorObjectPropertyValue(
					_updateFoUniqueId, "Barcode");
			_etBarcode.setText(StringUtil.toString(bCode));
		}

		/**
		 * Fills the stop field from StoppedAt, and the next method fills the start field from
		 * StartedAt. Both show the stored text without reformatting it.
		 */
		private void setStartDateTimeValue() {
			String value = GenericDAO.getFloorObjectPropertyValue(
					_updateFoUniqueId, "StoppedAt");
			if (!StringUtil.isEmpty(value)) {
				String date = value;
				_etStopDate.setText(date);
			}
		}

		private void setStopDateTimeValue() {
			String value = GenericDAO.getFloorObjectPropertyValue(
					_updateFoUniqueId, "StartedAt");
			if (!StringUtil.isEmpty(value)) {
				String date = value;
				_etStartDate.setText(date);
			}
		}

		/**
		 * Saves AirMoverType for names starting with "A", then Label and Barcode even when they
		 * are empty, then StoppedAt and StartedAt only when their fields hold text. Each property
		 * is updated when present and inserted otherwise. createNewRow's lookups sit outside its
		 * own try, so their exceptions land in this catch, which stops the remaining writes and
		 * prints the trace.
		 */
		private void updateFloorObjectProps() {
			try {
				String sql = null;
				DBHelper dh = DBInitializer.getDbHelper();
				FloorObject fo = GenericDAO.getFloorObject(_updateFoUniqueId);
				String name = "";
				if (fo != null) {
					name = fo._name;
					if (name != null && name.startsWith("A")) {
						if (GenericDAO.isPropertyNameExists("AirMoverType",
								_updateFoUniqueId)) {
							sql = "UPDATE FLOOROBJECTPROPERTIES "
									+ " set PropertyValue='"
									+ StringUtil.toString(_spnTypes
											.getSelectedItem())
									+ "' WHERE PARENTID='"
									+ _updateFoUniqueId
									+ "'"
									+ " and PropertyName='AirMoverType'";
							dh.executeDDL(sql);
						} else {
							createNewRow(
									_updateFoUniqueId,
									"AirMoverType",
									StringUtil.toString(_spnTypes
											.getSelectedItem()));
						}
					}
				}
				if (GenericDAO.isPropertyNameExists("Label", _updateFoUniqueId)) {
					// quotes are doubled so free text cannot break the statement
					sql = "UPDATE FLOOROBJECTPROPERTIES SET"
							+ " PropertyValue='"
							+ StringUtil.toString(_etLbl.getText().toString())
									.replace("'", "''")
							+ "' WHERE PARENTID='" + _updateFoUniqueId
							+ "' and PropertyName='Label'";
					dh.executeDDL(sql);
				} else {
					// create new one
					createNewRow(_updateFoUniqueId, "Label", StringUtil
							.toString(_etLbl.getText().toString()));
				}
				if (GenericDAO.isPropertyNameExists("Barcode",
						_updateFoUniqueId)) {
					sql = "UPDATE FLOOROBJECTPROPERTIES SET"
							+ " PropertyValue='"
							+ StringUtil.toString(_etBarcode.getText()
									.toString()).replace("'", "''")
							+ "' WHERE PARENTID='"
							+ _updateFoUniqueId + "'"
							+ " and PropertyName='Barcode'";
					dh.executeDDL(sql);
				} else {
					// create new one
					createNewRow(_updateFoUniqueId, "Barcode", StringUtil
							.toString(_etBarcode.getText().toString()));
				}

				/* Only save when not empty...else ignore */
				String stopdt = StringUtil.toString(_etStopDate.getText()
						.toString());
				if (StringUtil.isEmpty(stopdt.trim())) {

				} else {
					// Dashes become slashes before storing, the same conversion the bulk updates
					// apply.
					stopdt = stopdt.replaceAll("-", "/");
					if (GenericDAO.isPropertyNameExists("StoppedAt",
							_updateFoUniqueId)) {
						sql = "UPDATE FLOOROBJECTPROPERTIES SET"
								+ " PropertyValue='" + stopdt.replace("'", "''")
								+ "' WHERE PARENTID='" + _updateFoUniqueId
								+ "'" + " and PropertyName='StoppedAt'";
						dh.executeDDL(sql);
					} else {
						// create new one
						createNewRow(_updateFoUniqueId, "StoppedAt", stopdt);
					}
					// A stop date on a name starting with "D" also marks the matching DRY_LOG row
					// inactive.
					if(name !=null && name.startsWith("D")) {
						deActivateDryLog();
					}
				}

				String startdt = StringUtil.toString(_etStartDate.getText()
						.toString());
				if (StringUtil.isEmpty(startdt.trim())) {

				} else {
					startdt = startdt.replaceAll("-", "/");
					if (GenericDAO.isPropertyNameExists("StartedAt",
							_updateFoUniqueId)) {

						sql = "UPDATE FLOOROBJECTPROPERTIES SET"
								+ " PropertyValue='" + startdt.replace("'", "''")
								+ "' WHERE PARENTID='" + _updateFoUniqueId
								+ "'" + " and PropertyName='StartedAt'";
						dh.executeDDL(sql);

					} else {
						// create new one
						createNewRow(_updateFoUniqueId, "StartedAt", startdt);
					}
				}
				GenericDAO.updateLossChangedStatus("1");
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		/**
		 * Sets ACTIVE to '0' on the DRY_LOG row whose GUID_TX equals the edited id. Failures are
		 * ignored.
		 */
		private void deActivateDryLog() {
			String sql = "UPDATE DRY_LOG SET ACTIVE='0' "
					+ "WHERE GUID_TX='"+_updateFoUniqueId + "'";
			try {
				DBHelper dh = DBInitializer.getDbHelper();
				dh.executeDDL(sql);
			}catch(Throwable t) {
				
			}
		}

		/**
		 * Same insert as createNewRowForAll, used by the dialog's save for any property that does
		 * not exist yet.
		 */
		private void createNewRow(String foUniqueId, String propName,
				String propValue) {
			ContentValues cv = new ContentValues();
			cv.put("ParentId", foUniqueId);
			FloorObject foInstance = GenericDAO.getFloorObject(foUniqueId);
			DryArea da = GenericDAO.getDryArea(foInstance._parentId, "1");
			String parentFloorId = da._parent_id_tx;
			cv.put("FloorId", parentFloorId);
			cv.put("PropertyName", propName);
			cv.put("PropertyValue", propValue);
			cv.put("Active", "1");
			try {
				DBHelper dh = DBInitializer.getDbHelper();
				dh.insertRow("FLOOROBJECTPROPERTIES", cv);
			} catch (Throwable t) {

			}
		}

		/**
		 * Fixed air mover types; setValueInSpinner matches the stored type against these names.
		 */
		private void populateAirMoversInSpinner() {
			_spnTypes.setAdapter(null);
			String[] data = { "Axial", "Centrifugal", "Others" };
			ArrayAdapter<String> ad = new ArrayAdapter<String>(_context,
					android.R.layout.simple_spinner_item, data);
			ad
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spnTypes.setAdapter(ad);
		}

		/**
		 * Fills the spinner with dehu names in the order getDehusForLgrListRecomendation returns
		 * them. A null or empty result leaves the spinner without an adapter.
		 */
		private void populateDehusInSpinner() {
			_spnTypes.setAdapter(null);
			ArrayList<LgrHumidity> alDehus = GenericDAO.getDehusForLgrListRecomendation();
			if ((alDehus == null) || alDehus.size() == 0) {
				return;
			}
			int len = alDehus.size();
			String[] data = new String[len];
			int ktr = 0;
			for (LgrHumidity lh : alDehus) {
				data[ktr] = lh._lgr_nm;
				ktr++;
			}
			ArrayAdapter<String> ad = new ArrayAdapter<String>(_context,
					android.R.layout.simple_spinner_item, data);
			ad
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spnTypes.setAdapter(ad);
		}

		/**
		 * Each type test reloads the object and checks its name prefix. isEquipmentTypeAM matches
		 * any name starting with "A".
		 */
		private boolean isEquipmentTypeDehu() {
			FloorObject foInstance = GenericDAO
					.getFloorObject(_updateFoUniqueId);
			return (foInstance._name.startsWith("Dehu")) ? true : false;
		}

		private boolean isEquipmentTypeAM() {
			FloorObject foInstance = GenericDAO
					.getFloorObject(_updateFoUniqueId);
			return (foInstance._name.startsWith("A")) ? true : false;
		}

		private boolean isEquipmentTypeRM() {
			FloorObject foInstance = GenericDAO
					.getFloorObject(_updateFoUniqueId);
			return (foInstance._name.startsWith("R/M")) ? true : false;
		}
	}

	/**
	 * A "..." button opens the dialog only when its own row is checked. The loop stops at the
	 * matching button whether or not the dialog opened.
	 */
	public void onClick(View v) {
		if (_btnUpdt != null && _btnUpdt.length > 0) {
			int len = _btnUpdt.length;
			for (int ktr = 0; ktr < len; ktr++) {
				if (v == _btnUpdt[ktr]) {
					if (_cbRows[ktr].isChecked()) {
						_updateFoUniqueId = _foObjects.get(ktr)._uniqueId;
						EqpViewUpdateDialog eq = new EqpViewUpdateDialog(this);
						eq.show();
					}
					return;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back switches to LossHomeActivity through Utils.changeActivity instead of the default
		// back handling. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.changeActivity(EquipmentViewActivity1.this,
					LossHomeActivity.class);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The two items lead to the same screens as the add button and the hidden recommendation
		// button.
		menu.add(0, ADD_EQUIPMENT, 0, "Add Equipment");
		menu.add(0, AM_RECOMENDATION, 0, "AM Recomendation");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu id maps to one screen, and the superclass result is returned for every item,
		// matched or not.
		switch (item.getItemId()) {
		case ADD_EQUIPMENT:
			Utils.changeActivity(EquipmentViewActivity1.this,
					AddEquipments.class);
			break;
		case AM_RECOMENDATION:
			Utils.changeActivity(EquipmentViewActivity1.this,
					EquipmentActivity.class);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
