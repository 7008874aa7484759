/*
 * Lists the drying areas of a chosen level with suggested maximum and minimum air-mover counts,
 * takes an actual count per area, and on save queues SQL that raises each area's stored count and
 * adds one equipment floor object, with its properties, per mover. The level spinner loads areas
 * through showListData into showList, and the mover-type spinner rebuilds the list because the
 * suggested counts depend on the type. Typed counts live in _typedCounts, filled by the list's
 * hierarchy listener and read by saveData, which SaveUtils runs off the UI thread before moveBack.
 * Tapping a row opens an EqpPopupDialog whose valuesChanged callback writes obstructions and
 * notes, then reloads the list.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.CustomListView;
import com.fenrotix.mitigation.ui.EqpPopupDialog;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class EquipmentActivity extends Activity implements
		EqpPopupDialog.OnTextChangedListener {

	public ListView _lViewEqp;
	public Spinner _spnLevel;
	/**
	 * Read from the intent extras in onCreate and handed back unchanged to EquipmentViewActivity3
	 * by moveBack.
	 */
	public String _dlGuid, _areaGuid, _areaName, _areaType;
	private String _dryAreaGuid;
	private Button _btnSave;
	public Spinner _spnAmTypes;
	private ArrayAdapter<String> leveladapter;
	private ImageButton _ibHome, _ibNext, _ibPrev, _ibWkFlow;
	/**
	 * "Others" uses fixed divisors in getAirMax and getAirMin; the other names are looked up as
	 * air-mover configuration keys.
	 */
	private String[] _amTypes = { "Axial", "Centrifugal", "Others" };
	public String _fromScreen;
	private ArrayList<DryLevel> _alLevels;
	private ArrayList<DryArea> _alArea;
	private ArrayList<WorkGroupItems> _alWgItems;
	/**
	 * _airMax and _airMin are overwritten for each area in showList; _srchId keeps the level guid
	 * so valuesChanged can reload the same areas.
	 */
	private String _airMax, _airMin, _lastAirMovNum, _srchId;
	/**
	 * Set from the workflow in onCreate; when null, the next and previous buttons fall back to
	 * fixed screens.
	 */
	private Class _nextClass, _prevClass;
	private String _chamberGuid, _chamberIdNb;
	/**
	 * The counts typed into Actual, by area guid, kept as they are typed: the list drops the rows
	 * scrolled out of view and builds them again from the stored values.
	 */
	private HashMap<String, String> _typedCounts = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment);
		try {
			// If the intent has no extras, getExtras() returns null and the exception is caught,
			// leaving these fields null.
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

		// Without a source screen, control goes to drying-chamber selection and no views are wired
		// up.
		if (StringUtil.isEmpty(_fromScreen)) {
			Utils.changeActivity(this, SelectDryingChamberActivity.class);
		} else {
			setTitle(CachedInfo._lossName);
			Utils.scrollTitle(this);
			// initialize must run before the workflow block below, which hides _ibNext and _ibPrev
			// and so needs them found.
			initialize();
			setSpinnerData();

			// The first EQUIPMENT workflow item's order number locates this screen's neighbouring
			// steps. An empty neighbour hides its button; otherwise its class is resolved. If
			// there are no items, both class fields stay null.
			_alWgItems = GenericDAO
					.getWorkFlowBasedOnInsAndFranchise("EQUIPMENT");
			if (_alWgItems != null && _alWgItems.size() > 0) {
				int stepNum = Integer.parseInt(_alWgItems.get(0)._orderNb);
				WorkflowDialog wd = new WorkflowDialog(this);
				String prevStep = NewLossActivity.getPreviousStep(stepNum);
				String nxtStep = NewLossActivity.getNextStep(stepNum);
				if (StringUtil.isEmpty(nxtStep)) {
					_ibNext.setVisibility(View.GONE);
				} else {
					String clsName = Utils.getDynWofkFlowClassName(nxtStep);
					_nextClass = Utils.getClass(clsName);
				}
				if (StringUtil.isEmpty(prevStep)) {
					_ibPrev.setVisibility(View.GONE);
				} else {
					String clsName = Utils.getDynWofkFlowClassName(prevStep);
					_prevClass = Utils.getClass(clsName);
				}

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initialize() {
		setTableHeader();
		_btnSave = (Button) findViewById(R.id.btnSave);
		_spnLevel = (Spinner) findViewById(R.id.SpinnerEqpLevel);
		_lViewEqp = (ListView) findViewById(R.id.ListViewEqps);
		_spnAmTypes = (Spinner) findViewById(R.id.SpinnerAmType);
		// Each row the list adds shows the count typed for its area and keeps what is typed next.
		_lViewEqp.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				// Child 6 of a row holds the area guid and child 5 the Actual field. The stored
				// count is restored before the watcher is attached, so restoring does not fire
				// afterTextChanged.
				final String guid = ((TextView) ((LinearLayout) child).getChildAt(6)).getText().toString();
				TextView tvAct = (TextView) ((LinearLayout) child).getChildAt(5);
				if (_typedCounts.containsKey(guid))
					tvAct.setText(_typedCounts.get(guid));
				tvAct.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						// Every edit overwrites the entry, so the map holds the latest text,
						// including an empty string after the field is cleared.
						_typedCounts.put(guid, s.toString());
					}
				});
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});

		// header buttons
		_ibHome = (ImageButton) findViewById(R.id.Button02);

		// Saving runs on a background task; when it finishes, the task navigates back through
		// moveBack.
		_btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SaveUtils sa = new SaveUtils(EquipmentActivity.this);
				sa.execute("");
			}
		});

		_ibHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(EquipmentActivity.this, HomeActivity.class);
			}
		});

		_ibNext = (ImageButton) findViewById(R.id.ButtonNext);
		_ibNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_nextClass == null) {
					Utils.changeActivity(EquipmentActivity.this,
							ReadingTabActivity.class);
				} else {
					Utils.changeActivity(EquipmentActivity.this, _nextClass);
				}
			}
		});
		_ibPrev = (ImageButton) findViewById(R.id.ButtonPrev);
		_ibPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_prevClass == null) {
					Utils.changeActivity(EquipmentActivity.this,
							SelectDryingChamberActivity.class);
				} else {
					Utils.changeActivity(EquipmentActivity.this, _prevClass);
				}
			}
		});

		_ibWkFlow = (ImageButton) findViewById(R.id.ButtonWkFlow);
		_ibWkFlow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WorkflowDialog wd = new WorkflowDialog(EquipmentActivity.this);
				wd.show();
			}
		});
	}

	/**
	 * Reads every area of the list, on screen or not, with the count typed for it. Areas whose
	 * stored count is neither empty nor "0" are skipped, as their rows disable the Max and Min
	 * buttons.
	 */
	private void saveData() {
		int count = 0;
		try {
			count = _lViewEqp.getCount();
			ArrayList<String> alsql = new ArrayList<String>();
			for (int x = 0; x < count; x++) {
				// Each item is cast to the map of column values built in showList, so "guid" and
				// "Act" match its keys.
				HashMap<String, String> row = (HashMap<String, String>) _lViewEqp.getItemAtPosition(x);
				String guid = row.get("guid");

				if (StringUtil.isEmpty(row.get("Act")) || "0".equalsIgnoreCase(row.get("Act"))) {
					String name = getFirstAmObjectName(guid);
					// The count comes from _typedCounts rather than from the row view, so rows
					// scrolled out of view are still saved. A missing or non-numeric count parses
					// to 0 in getInsertSql: the area still gets an UPDATE that rewrites its
					// current count and marks it dirty, but no mover records are added.
					getInsertSql(alsql, guid, StringUtil.toString(_typedCounts.get(guid)), name);
				}
			}

			// All queued statements go to a single bulk call; an exception in any area ends the
			// loop before this point, so nothing from the batch is written.
			if (alsql != null && alsql.size() > 0) {
				ParsingUtil pu = new ParsingUtil();
				pu.doBulkInsert(alsql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTableHeader() {
		TableRow lnHeader = (TableRow) findViewById(R.id.LnAirMovDetHeader);
		DisplayMetrics dm = UIUtils.getDisplayMetrics(this);
		UIUtils.setLayoutParamsForDialogComponents(dm, this, lnHeader);
	}

	private void getInsertSql(ArrayList<String> alSql, String areaGuid,
			String amCount, String amObjectName) {
		// The new count is the stored mover count plus the typed one. For example, stored 3 and
		// typed "2" give AREA_ACT_AIR_MOV_NB '5' and two records. Any failure reading the stored
		// count, including a missing area, leaves the base at 0.
		DryArea da = GenericDAO.getDryArea(areaGuid, "1");
		int presentActualValue = 0;
		try {
			presentActualValue = GenericDAO.getAmCount(da._guid_tx);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		;

		int count = 0;
		try {
			// An empty, null or non-numeric count becomes 0; "-2" parses, lowers the stored total
			// by 2 and creates no records.
			count = Integer.parseInt(amCount);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		presentActualValue += count;
		String sql = "UPDATE DRY_AREA SET AREA_ACT_AIR_MOV_NB='"
				+ String.valueOf(presentActualValue) + "',DIRTY=1 WHERE GUID_TX='"
				+ areaGuid + "'";
		alSql.add(sql);
		// One date string is taken per area, so every mover added for it shares the same
		// StartedAt.
		long millis = Calendar.getInstance().getTimeInMillis();
		Date dt = new Date(millis);
		String stDt = StringUtil.formatDateHyphenFormatted(dt);

		// Numbering continues from the area's last floor object: if that is "A4", two movers
		// become "A5" and "A6".
		String name = getFirstAmObjectName(areaGuid);
		for (int x = 0; x < count; x++) {
			// Every mover gets the type selected in the spinner at the time the save runs.
			createAmRecord(stDt, _spnAmTypes.getSelectedItem().toString(), name,
					alSql, areaGuid);
			name = getObjectName(name);
		}
	}

	/**
	 * Takes everything from the first digit to the end as the number and always prefixes "A":
	 * "B07" gives "A8". A name with no digit gives "A1"; otherwise the digit run must reach its
	 * end, or parseInt throws.
	 */
	private String getObjectName(String name) {
		String temp = "";
		int len = name.length();
		for (int x = 0; x < len; x++) {
			if (Character.isDigit(name.charAt(x))) {
				temp = name.substring(x, name.length());
				break;
			}
		}
		int lastVal = temp.length() == 0 ? 0 : Integer.parseInt(temp);
		lastVal++;
		return "A" + String.valueOf(lastVal);
	}

	private void createAmRecord(String stdt, String type, String name,
			ArrayList<String> alSql, String areaGuid) {
		// The fresh guid is the FLOOROBJECT UniqueId and also the ParentId of its property rows,
		// which links them; FloorId is the area's parent level id.
		String guid = StringUtil.getGuid();
		String levelId = GenericDAO.getDryArea(areaGuid, "1")._parent_id_tx;
		String parentId = areaGuid;
		String foType = "Equipment";
		String description = "";
		String x = "0";
		String y = "0";
		String width = "0";
		String height = "0";
		String length = "0";

		String s = "'" + guid + "',";
		String s1 = "'" + name + "',";
		String s2 = "'" + description + "',";
		String s3 = "'" + parentId + "',";
		String s4 = "'" + levelId + "',";

		// The VALUES follow the column list in order: DIRTY 1, then guid, name, empty description,
		// zero position and size, "Equipment", area, level, zero length and Active '1'.
		alSql
				.add("INSERT INTO FLOOROBJECT"
						+ "(DIRTY,UniqueId,Name,Description,LeftValue,TopValue,Width,Height,Type,ParentId,FloorId,Length,Active)"
						+ "VALUES(" + "1," + s + s1 + s2 + "'" + x + "','" + y
						+ "','" + width + "','" + height + "','" + foType + "',"
						+ s3 + s4 + "'" + length + "','1')");

		// Each of these six entries becomes one FLOOROBJECTPROPERTIES row; StartedAt carries the
		// save date, and Barcode, Label and StoppedAt are empty.
		HashMap<String, String> propNameValue = new HashMap<String, String>();
		propNameValue.put("Barcode", "");
		propNameValue.put("AirMoverType", type);
		propNameValue.put("EquipmentType", "AIRMOVER");
		propNameValue.put("Label", "");
		propNameValue.put("StartedAt", stdt);
		propNameValue.put("StoppedAt", "");
		makeEntryToFloorObjectPropsForAm(guid, levelId, propNameValue, alSql);
	}

	private void makeEntryToFloorObjectPropsForAm(String foUniqueId,
			String levelId, HashMap<String, String> props,
			ArrayList<String> alSql) {
		// One INSERT is queued per map entry, in the HashMap's unspecified key order.
		Iterator<String> itr = props.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			String val = props.get(key);

			String s = "'" + foUniqueId + "',";
			String s1 = "'" + levelId + "',";
			String s2 = "'" + key + "',";
			String s3 = "'" + val + "',";
			alSql
					.add("INSERT INTO FLOOROBJECTPROPERTIES"
							+ "(DIRTY,ParentId,FloorId,PropertyName,PropertyValue,Active)VALUES("
							+ "1," + s + s1 + s2 + s3 + "'1')");
		}
	}

	/**
	 * Called by the back key and after a save. With a source screen, it forwards the extras
	 * onCreate read plus type "AM"; otherwise it starts EquipmentViewActivity3 with no extras.
	 * Both paths finish this activity.
	 */
	private void moveBack()
	{
		// AM screen back
		if (!StringUtil.isEmpty(_fromScreen)) {
			Intent intent = new Intent(this, EquipmentViewActivity3.class);
			intent.putExtra("levelGuid", _dlGuid);
			intent.putExtra("areaGuid", _areaGuid);
			intent.putExtra("areaName", _areaName);
			intent.putExtra("areaType", _areaType);
			intent.putExtra("fromScreen", _fromScreen);
			intent.putExtra("chamberid", _chamberGuid);
			intent.putExtra("chamberidnb", _chamberIdNb);
			intent.putExtra("type", "AM");
			startActivity(intent);
			finish();

		} else {
			Intent intent = new Intent(this, EquipmentViewActivity3.class);
			startActivity(intent);
			finish();
		}

	}

	private void setSpinnerData() {
		setLevelSpinnerData();
		setAmSpinnerData();
	}

	private void setAmSpinnerData() {
		ArrayAdapter<String> amadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, _amTypes);
		amadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spnAmTypes.setAdapter(amadapter);
		_spnAmTypes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The initial selection can fire before any areas are loaded, hence the
						// null check; later changes rebuild the rows with the new type's divisors.
						if (_alArea != null)
							showList();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	private void setLevelSpinnerData() {
		// With no levels, the user is sent to the loss home screen, and the level spinner gets no
		// adapter.
		_alLevels = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
		if (_alLevels == null || _alLevels.size() == 0) {
			Utils.showToast(this, "No Drylevel information found",
					Toast.LENGTH_LONG);
			Utils.changeActivity(this, LossHomeActivity.class);
			return;
		}

		int len = _alLevels.size();
		// Names keep the order of _alLevels, so the selected position indexes the same DryLevel in
		// the listener.
		String[] level = new String[len];
		int ktr = 0;
		for (DryLevel d : _alLevels) {
			level[ktr] = d._level_nm;
			ktr++;
		}
		leveladapter = new ArrayAdapter<String>(this,
				R.layout.spinnerlayout, level);
		leveladapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Setting the adapter makes the spinner select its first item, whose listener loads that
		// level's areas.
		_spnLevel.setAdapter(leveladapter);
		_spnLevel
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						DryLevel dl = _alLevels.get(position);
						showListData(dl._guid_tx);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	public void showListData(String srchId) {
		// Kept even when the level has no areas, so a reload after the popup queries the same
		// level.
		_srchId = srchId;
		_alArea = GenericDAO.getDryAreasForMM(srchId);
		if (_alArea == null || _alArea.size() == 0) {
			Utils.showToast(this, "No Dryarea information found",
					Toast.LENGTH_LONG);
			// Clearing the adapter removes the rows of the previously shown level.
			_lViewEqp.setAdapter(null);
			return;
		}
		showList();
	}

	private void showList() {
		String temp = "";
		final ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		;
		// A fresh list is built on every call, so typed counts survive a rebuild only through
		// _typedCounts.
		for (DryArea d : _alArea) {
			map = new HashMap<String, String>();
			map.put("Name", d._area_nm);
			if (!StringUtil.isEmpty(d._affected_lnr_ft)
					&& !"0.0".equalsIgnoreCase(d._affected_lnr_ft)) {
				// Peri shows the linear-feet text with each double quote replaced by a single
				// quote.
				temp = d._area_ln_feet_tx.replaceAll("\"", "'");
				map.put("Peri", temp);
			} else
			{
				temp = d._area_ln_feet_tx.replaceAll("\"", "'");
				map.put("Peri", temp);
			}

			map.put("Obst", d._area_obst_nb);

			_airMax = "";
			try {
				// Affected linear feet are used when set and not "0.0"; otherwise the area's
				// numeric linear feet are used. A parse failure leaves AirMx as "".
				if (!StringUtil.isEmpty(d._affected_lnr_ft)
						&& !"0.0".equalsIgnoreCase(d._affected_lnr_ft)) {
					_airMax = getAirMax(Float.parseFloat(d._affected_lnr_ft),
							Integer.parseInt(d._area_obst_nb));

				} else
					_airMax = getAirMax(Float.parseFloat(d._area_ln_feet_dc),
							Integer.parseInt(d._area_obst_nb));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			map.put("AirMx", _airMax);

			_airMin = "";
			try {
				if (!StringUtil.isEmpty(d._affected_lnr_ft)
						&& !"0.0".equalsIgnoreCase(d._affected_lnr_ft)) {
					_airMin = getAirMin(Float.parseFloat(d._affected_lnr_ft),
							Integer.parseInt(d._area_obst_nb));
				} else
					_airMin = getAirMin(Float.parseFloat(d._area_ln_feet_dc),
							Integer.parseInt(d._area_obst_nb));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			map.put("AirMn", _airMin);

			// The stored count; saveData skips areas where it is neither empty nor "0".
			map.put("Act", StringUtil.toString(d._area_act_air_mov_nb));
			if (!StringUtil.isEmpty(d._area_obst_note)) {
				try {
					// The decoded note replaces the stored form on the DryArea object, which the
					// row click passes to the popup; updateDryArea encodes it again before
					// writing.
					d._area_obst_note = URLDecoder.decode(d._area_obst_note,
							Constants.DEFAULT_ENCODING);
				} catch (Throwable e) {
				}

			}
			map.put("guid", d._guid_tx);

			mylist.add(map);
		}
		CustomListView cListView = new CustomListView(this, mylist);
		_lViewEqp.setAdapter(cListView);

		_lViewEqp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The position indexes _alArea and mylist alike, as both hold the areas in the
				// same order. _dryAreaGuid becomes the target of updateDryArea when the popup
				// reports back.
				_dryAreaGuid = _alArea.get(position)._guid_tx;
				DryArea d = _alArea.get(position);
				String obst = StringUtil.toString(d._area_obst_nb);
				String act = StringUtil.toString(d._area_act_air_mov_nb);
				String notes = StringUtil.toString(d._area_obst_note);
				String area = StringUtil.toString(d._area_nm);
				String peri = StringUtil.toString(d._area_ln_feet_tx).replaceAll("\"", "'");
				_lastAirMovNum = act;
				EqpPopupDialog dlg = new EqpPopupDialog(EquipmentActivity.this, EquipmentActivity.this,obst,
						act, notes,area,peri,mylist.get(position).get("AirMx"),
						mylist.get(position).get("AirMn"));
				dlg.show();
			}
		});
	}

	private void updateDryArea(String obst, String notes) {
		DBHelper dh = DBInitializer.getDbHelper();
		String tableName = "DRY_AREA";
		// escape single quotes so user text cannot break the statement
		String safeObst = obst == null ? null : obst.replace("'", "''");
		String encNotes = notes;
		try {
			// URL-encoding matches the URLDecoder call in showList; if encoding fails, the raw
			// text is written.
			if (notes != null)
				encNotes = URLEncoder.encode(notes, Constants.DEFAULT_ENCODING);
		} catch (Throwable e) {
		}
		String safeNotes = encNotes == null ? null : encNotes.replace("'", "''");
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE " + tableName);
		sb.append(" SET AREA_OBST_NB='" + safeObst + "',DIRTY=1,");
		sb.append("AREA_OBST_NOTE='" + safeNotes + "'");
		sb.append(" WHERE GUID_TX='" + _dryAreaGuid + "'");
		try {
			dh.executeDDL(sb.toString());
			// Only after a successful write is a loss created on this device flagged as changed;
			// failures are swallowed so that valuesChanged still reloads.
			if (GenericDAO.lossCreatedOnDevice()) {
				GenericDAO.updateLossChangedStatus("1");
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Back goes through moveBack; other keys return false and are not passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent ke) {
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			moveBack();
			b = true;
			break;
		}
		return b;
	}

	/**
	 * The result is the linear feet divided by the divisor, truncated, plus the obstructions, with
	 * a minimum of 1. Example: 45 ft with 2 obstructions and divisor 10 gives 4 + 2 = 6. If the
	 * configuration lookup throws, the divisor stays 10.
	 */
	private String getAirMax(float lft, int obst) {
		int x;
		int divFactor = 10;
		if (_spnAmTypes.getSelectedItem().toString().equals("Others")) {
			divFactor = 10;
		} else {
			try {
				divFactor = (int) GenericDAO.getAirMoverConfigurationValue(
						_spnAmTypes.getSelectedItem().toString(), "AMAX");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		x = (int) (lft / divFactor) + obst;
		if (x == 0)
			x = 1;
		return "" + x;
	}

	/**
	 * Same formula with a default divisor of 16: 45 ft with 2 obstructions gives 2 + 2 = 4. Zero
	 * length with no obstructions gives 1.
	 */
	private String getAirMin(float lft, int obst) {
		int x;
		int divFactor = 16;
		if (_spnAmTypes.getSelectedItem().toString().equals("Others")) {
			divFactor = 16;
		} else {

			try {
				divFactor = (int) GenericDAO.getAirMoverConfigurationValue(
						_spnAmTypes.getSelectedItem().toString(), "AMIN");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		x = (int) (lft / divFactor) + obst;
		if (x == 0)
			x = 1;
		return "" + x;
	}

	@Override
	public void valuesChanged(String obst, String act, String notes) {
		try {
			updateDryArea(StringUtil.toString(obst), StringUtil.toString(notes));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		showListData(_srchId);

	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground runs saveData on a
	 * worker thread, and onPostExecute dismisses the dialog and calls moveBack. The string passed
	 * to execute is ignored.
	 */
	class SaveUtils extends AsyncTask<String, Integer, String> {
		private Activity _act;
		private ProgressScreenDialog _pdlg;
		private String _areaGuid;

		SaveUtils(Activity act) {
			_act = act;

			_pdlg = new ProgressScreenDialog(_act, "Saving...");
		}

		public String doInBackground(String... params) {
			saveData();
			return "";
		}

		public void onPreExecute() {
			if (_pdlg != null)
				_pdlg.show();
		}

		public void onPostExecute(String result) {
			if (_pdlg != null)
				_pdlg.dismiss();
			_pdlg = null;

			moveBack();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Names the next mover after the area's last floor object by taking everything from its first
	 * digit as the number: "A3" gives "A4". With no floor object, the result is "A1".
	 */
	private String getFirstAmObjectName(String areaGuid) {
		String name = "";
		String temp = "";
		FloorObject fo = GenericDAO.getLastFloorObject(areaGuid);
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
				} catch (Throwable e) {
				}
			} else {
				name = "A1";
			}
		} else {
			name = "A1";
		}
		return name;
	}
}
