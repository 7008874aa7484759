/*
 * Lets a user pick a level and area of the current loss, choose an LGR or desiccant dehu model and
 * a count, and save that many units into the area's drying chamber. Choosing a level fills the
 * area list. Choosing an area, or switching type, recomputes a recommendation: the amount to
 * remove, from the chamber total, a class factor and, when configured, the latest outside GPP
 * reading, set against the dehus already running there. Saving runs on a background task that
 * writes a DRY_LOG row, a DEHUS row and a FLOOROBJECT row with its properties for each unit, all
 * keyed by one new log GUID, then returns to the equipment view. State passes through fields
 * shared by the spinner listeners, the recommendation code and the task, and the loss id and
 * Bluetooth socket come from CachedInfo.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mica.timecard.ProgressScreenDialog;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.NumericCalculator;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTConnectorActivity;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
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

/**
 * Acts as the add button's click listener and as the BTEventListener a running BTStreamProcessor
 * reports to.
 */
public class AddDehuActivity extends Activity implements View.OnClickListener,
		BTEventListener {

	/**
	 * The one list type used here; onClick saves only while _listType equals it.
	 */
	private static final int ASSET_TYPE_DEHU = 1;
	private ArrayList<DryLevel> _alDLevel;
	private ArrayList<DryArea> _alDArea;
	private Spinner _spnLevel;
	private Spinner _spnArea;
	private Spinner _spnEquipments;
	private RadioGroup _rgrp;
	private Button _btnAdd;
	private Button _btnView;
	private int _listType = ASSET_TYPE_DEHU;
	/**
	 * Models shown in the equipment spinner, reloaded for each type by populateDehuList; spinner
	 * position p maps to index p - 1 because position 0 is the "Select" placeholder.
	 */
	private ArrayList<LgrHumidity> _alDehus = null;
	private TextView _tvDehuMsg;
	private TextView _tvListMsg;
	private ArrayList<WorkGroupItems> _alWgItems;
	private ImageButton _ibNext;
	private ImageButton _ibPrev;
	private ImageButton _ibHome;
	private ImageButton _ibWkFlow;
	/**
	 * Values read from the Intent extras and sent back unchanged by moveBack; an empty _fromScreen
	 * at creation sends the user to chamber selection instead.
	 */
	public String _fromScreen;
	public String _areaGuid;
	public String _areaName;
	public String _areaType;
	public String _dlGuid;
	/**
	 * Workflow targets resolved in onCreate; while null, the next and previous buttons open
	 * ReadingTabActivity and SelectDryingChamberActivity.
	 */
	private Class _nextClass;
	private Class _prevClass;
	/**
	 * Spinner positions of the level and area whose GUIDs came in the Intent; they stay 0 when
	 * nothing matches and are passed back by moveBack.
	 */
	private int _areaIndex;
	private int _levelIndex;
	private EditText _etCount;
	private TableRow _trCount;
	private TextView _tvPtRemoved;
	/**
	 * GUID of the area chosen in the area spinner, assigned only by that spinner's listener;
	 * saves, recommendations and floor-object writes all read it.
	 */
	private String _selectedDaGuid;
	private String _chamberGuid;
	private String _chamberIdNb;
	/**
	 * Decides which model list loads, the D or C code and name prefix of saved rows, where the
	 * class factor comes from, and whether the chamber total is divided by 60.
	 */
	private int _dehuType = DEHU_TYPE_LGR;
	private static final int DEHU_TYPE_LGR = 1;
	private static final int DEHU_TYPE_DESICCANT = 2;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.adddehu1);

		// A missing extras bundle throws here and leaves every field null, so _fromScreen is empty
		// and the check below redirects.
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

		// An empty _fromScreen skips all setup and opens chamber selection.
		if (StringUtil.isEmpty(_fromScreen)) {
			Utils.changeActivity(this, SelectDryingChamberActivity.class);
		} else {
			// initialize must run first because it binds the views that the two populate methods
			// fill.
			initialize();
			populateLevelSpinner();
			populateDehuList();

			// _selectedDaGuid is set only by the area spinner's listener, so this reads whatever
			// that listener has set so far; with no area, da is null and no message is shown.
			DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
			getLatestOutGppValue();
			if (da != null) {
				showMessage();
			}

			// Applies the level index found while filling the level list; that spinner's listener
			// then fills the area list.
			try {
				_spnLevel.setSelection(_levelIndex);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The first item's order number is this screen's step; each neighbouring step, when
			// present, decides which activity next or previous opens, and a button with no
			// neighbour is hidden.
			_alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise("EQUIPMENT");

			if (_alWgItems != null && _alWgItems.size() > 0) {
				int stepNum = Integer.parseInt(_alWgItems.get(0)._orderNb);
				String prevStep = NewLossActivity.getPreviousStep(stepNum);
				String nxtStep = NewLossActivity.getNextStep(stepNum);

				WorkflowDialog wd = new WorkflowDialog(this);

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

	/**
	 * Shows the recommendation for the chosen area or explains why none can be made. When the
	 * load-factor setting is 1 an outside reading is also needed, and 0 or the -9999 no-reading
	 * value from getLatestOutGppValue blocks it, as does an empty or "0" class.
	 */
	private void showMessage() {
		
		DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
		int outGpp = getLatestOutGppValue();
		if (da != null) {
			int isOutGppRequired = GenericDAO.getLoadFactorValue();
			if (isOutGppRequired == 1) {
				if (outGpp == 0 || outGpp == -9999 || StringUtil.isEmpty(da._cls_id_nb) || "0".equalsIgnoreCase(da._cls_id_nb)) {
					_tvDehuMsg.setText("System can't recomend any dehu as class information or outside reading has not been given");
				} else {
					// For desiccants the chamber total is divided by 60 with integer division, so
					// 1250 becomes 20 before showRecomendedDehu parses it.
					if (_dehuType == DEHU_TYPE_LGR) {
						showRecomendedDehu(outGpp, String.valueOf(getDcCft(da._guid_tx)), da._cls_id_nb);
					} else {
						showRecomendedDehu(outGpp, String.valueOf(getDcCft(da._guid_tx) / 60), da._cls_id_nb);
					}
				}
			} else {
				if (StringUtil.isEmpty(da._cls_id_nb) || "0".equalsIgnoreCase(da._cls_id_nb)) {
					_tvDehuMsg.setText("System can't recomend any dehu as class information has not been given");
				} else {
					System.out.println('!');
					if (_dehuType == DEHU_TYPE_LGR) {
						showRecomendedDehu(outGpp, String.valueOf(getDcCft(da._guid_tx)), da._cls_id_nb);
					} else {
						showRecomendedDehu(outGpp, String.valueOf(getDcCft(da._guid_tx) / 60), da._cls_id_nb);
					}
				}
			}
		}
	}

	/**
	 * When a Bluetooth socket is cached, one shared stream processor thread is started the first
	 * time, and every resume points its events at this activity.
	 */
	public void onResume() {
		super.onResume();
		if (CachedInfo._socket != null) {
			if (CachedInfo._btProcessor == null) {
				CachedInfo._btProcessor = new BTStreamProcessor(this);
				Thread t = new Thread(CachedInfo._btProcessor);
				t.start();
			}
			CachedInfo._btProcessor.setEventListener(this);
		}
	}

	/**
	 * Fills the model spinner for the current type with "Select" first, so a real choice is any
	 * position above 0. An empty list gets an empty adapter, hides the add button and shows a
	 * toast.
	 */
	private void populateDehuList() {
		if (_dehuType == DEHU_TYPE_LGR) {
			_alDehus = GenericDAO.getDehusForLgrListRecomendation();
		} else {
			_alDehus = GenericDAO.getDehusForDesiccantListRecomendation();
		}
		_btnAdd.setVisibility(View.VISIBLE);
		if (_alDehus != null && _alDehus.size() > 0) {
			int size = _alDehus.size();
			String[] data = new String[size + 1];
			data[0] = "Select";
			int aham;
			for (int ktr = 0; ktr < size; ktr++) {
				// Each model's _ahm_nb is parsed as a float and truncated, so "70.9" gives 70; a
				// value that does not parse is printed and the loop goes on.
				try {
					float f = Float.parseFloat(_alDehus.get(ktr)._ahm_nb);
					aham = (int) f;
					getDehuTypeLabel(aham);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The entry shown is the model's _lgr_nm, with a bracketed suffix only when msg is
				// not empty.
				String msg = "";
				if (!StringUtil.isEmpty(msg)) {
					data[ktr + 1] = _alDehus.get(ktr)._lgr_nm + "[" + msg + "]";
				} else {
					data[ktr + 1] = _alDehus.get(ktr)._lgr_nm;
				}
			}
			ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, data);
			adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spnEquipments.setAdapter(adap);

			_spnEquipments
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Picking a real model shows the count row preset to 1, which also
							// fires the count watcher; going back to "Select" hides the row.
							if (position > 0) {
								_trCount.setVisibility(View.VISIBLE);
								_etCount.setText("1");
							} else {
								_trCount.setVisibility(View.GONE);
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		} else {
			String[] data = new String[0];
			ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, data);
			adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spnEquipments.setAdapter(adap);
			_btnAdd.setVisibility(View.GONE);
			Utils.showToast(this, "Dehumidifiers not found");
		}
	}

	/**
	 * Maps a truncated _ahm_nb value to a size label: 161 and up is XX-Large, 121 to 160 X-Large,
	 * 61 to 120 Large, and anything lower, including 0 and negatives, Medium. For example 70 gives
	 * Large and 160 gives X-Large.
	 */
	private String getDehuTypeLabel(int ahamValue){
		String msg = "";
		if (ahamValue >= 161) {
			msg = "XX-Large";
		} else if (ahamValue >= 121 && ahamValue <= 160) {
			msg = "X-Large";
		} else if (ahamValue >= 61 && ahamValue <= 120) {
			msg = "Large";
		} else {
			msg = "Medium";
		}
		
		return msg;
	}

	/**
	 * Binds the views and wires every listener; the populate and message methods depend on the
	 * fields set here.
	 */
	private void initialize() {
		_rgrp = (RadioGroup) findViewById(R.id.radioGroup1);
		_btnView = (Button) findViewById(R.id.ButtonView);
		_btnAdd = (Button) findViewById(R.id.ButtonAdd);
		_spnLevel = (Spinner) findViewById(R.id.SpinnerLevel);
		((View) _spnLevel.getParent()).setVisibility(View.VISIBLE); // the captioned Level and Area lists
		_spnArea = (Spinner) findViewById(R.id.SpinnerArea);
		_spnEquipments = (Spinner) findViewById(R.id.SpinnerEqp);

		_btnAdd.setOnClickListener(this);

		_tvDehuMsg = (TextView) findViewById(R.id.TextView01);
		_tvListMsg = (TextView) findViewById(R.id.TextView03);

		_ibHome = (ImageButton) findViewById(R.id.Button02);
		_ibHome.setVisibility(View.VISIBLE);
		_ibHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Utils.changeActivity(AddDehuActivity.this, HomeActivity.class);
			}
		});

		// The click handler reads _nextClass when clicked, so the value onCreate resolves after
		// this point is the one used.
		_ibNext = (ImageButton) findViewById(R.id.ButtonNext);
		_ibNext.setVisibility(View.VISIBLE);
		_ibNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (_nextClass == null) {
					Utils.changeActivity(AddDehuActivity.this,
							ReadingTabActivity.class);
				} else {
					Utils.changeActivity(AddDehuActivity.this, _nextClass);
				}
			}
		});

		_ibPrev = (ImageButton) findViewById(R.id.ButtonPrev);
		_ibPrev.setVisibility(View.VISIBLE);
		_ibPrev.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (_prevClass == null) {
					Utils.changeActivity(AddDehuActivity.this,
							SelectDryingChamberActivity.class);
				} else {
					Utils.changeActivity(AddDehuActivity.this, _prevClass);
				}
			}
		});

		_ibWkFlow = (ImageButton) findViewById(R.id.ButtonWkFlow);
		_ibWkFlow.setVisibility(View.VISIBLE);
		_ibWkFlow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				WorkflowDialog wd = new WorkflowDialog(AddDehuActivity.this);
				wd.show();
			}
		});
		_etCount = (EditText) findViewById(R.id.etCount);
		_trCount = (TableRow) findViewById(R.id.tableRowCount);
		_trCount.setVisibility(View.GONE);

		_tvPtRemoved = (TextView) findViewById(R.id.pntRemoved);
		// A press opens NumericCalculator for the count instead of typing; returning true on
		// ACTION_DOWN consumes the touch so the field's own touch handling does not run.
		_etCount.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				boolean isTokenSaved = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					NumericCalculator nc = new NumericCalculator(
							AddDehuActivity.this, _etCount, "eqp");
					nc.show();
					isTokenSaved = true;
				}
				return isTokenSaved;
			}
		});

		// Switching type reloads the model list and recomputes the message for the chosen area.
		_rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioLgr) {
					_dehuType = DEHU_TYPE_LGR;
				} else {
					_dehuType = DEHU_TYPE_DESICCANT;
				}

				populateDehuList();
				showMessage();
			}
		});

		_etCount.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Shows the removal total for the chosen model as value times count, e.g. 70 and 3
			// give 210; a count or value that does not parse counts as 0.
			public void afterTextChanged(Editable s) {
				if (_spnEquipments.getSelectedItemPosition() > 0) {
					// A decimal string such as "70.5" is parsed with Float and truncated, as in
					// the label code.
					String ah = _alDehus.get((_spnEquipments.getSelectedItemPosition() - 1))._ahm_nb;
					int aham = 0;
					try {
						aham = (int) Float.parseFloat(ah);
					} catch (Throwable e) {
					}
					int count = 0;
					try {
						count = Integer.parseInt(_etCount.getText().toString());
					} catch (Exception e) {
					}
					int ptsRemoved = aham * count;
					_tvPtRemoved.setText("" + ptsRemoved);
				}
			}
		});
	}

	/**
	 * Returns to EquipmentViewActivity3 and finishes this screen. With a source screen it forwards
	 * every Intent value plus the current level and area indices; without one, only the indices.
	 */
	private void moveBack() {
		if (!StringUtil.isEmpty(_fromScreen)) {
			Intent intent = new Intent(this, EquipmentViewActivity3.class);
			intent.putExtra("levelGuid", _dlGuid);
			intent.putExtra("areaGuid", _areaGuid);
			intent.putExtra("areaName", _areaName);
			intent.putExtra("areaType", _areaType);
			intent.putExtra("fromScreen", _fromScreen);
			intent.putExtra("chamberid", _chamberGuid);
			intent.putExtra("chamberidnb", _chamberIdNb);
			intent.putExtra("levelIndex", _levelIndex);
			intent.putExtra("areaIndex", _areaIndex);
			startActivity(intent);
			finish();
		} else {
			Intent i = new Intent(AddDehuActivity.this , EquipmentViewActivity3.class);
			i.putExtra("levelIndex", _levelIndex);
			i.putExtra("areaIndex", _areaIndex);
			startActivity(i);
			finish();
		}

	}

	/**
	 * Only the add button is handled; with no model chosen it shows a toast instead of saving.
	 */
	@Override
	public void onClick(View v) {
		if (v == _btnAdd && _listType == ASSET_TYPE_DEHU) {
			if (!isItemSelected()) {
				Utils.showToast(this, "Select item that you want to save", 1);
			} else {
				addDehu();
			}
		}
	}

	/**
	 * Opens the Bluetooth connector only when no socket is cached.
	 */
	private void connectToScanner() {
		if (CachedInfo._socket == null) {
			Intent intent = new Intent(this, BTConnectorActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Saves into every drying chamber of the loss that contains the selected area; each match
	 * starts its own save task and updates the loss timestamp. With no chamber, or none holding
	 * the area, it only shows a toast.
	 */
	private void addDehu() {
		if (GenericDAO.isDryingChamberExists(CachedInfo._lossId)) {
			ArrayList<DryChamber> alDryChamber = GenericDAO
					.getAllDryChamber(CachedInfo._lossId);
			boolean isAreaAdded = false;
			for (int ktr = 0; ktr < alDryChamber.size(); ktr++) {
				if (GenericDAO.isAreaAddedToChamber(_selectedDaGuid,
						alDryChamber.get(ktr)._guid_tx)) {
					isAreaAdded = true;
					saveDehuRecord(_selectedDaGuid,
							alDryChamber.get(ktr)._guid_tx);
					Utils.updateLossTimeStamp(CachedInfo._lossId);
				}
			}
			if (!isAreaAdded) {
				Utils.showToast(this,
						"Selected area does not belong to any drying chamber");
			}
		} else {
			Utils.showToast(this,
					"Selected area does not belong to any drying chamber");
		}
	}

	/**
	 * Starts the background save for one chamber; areaGuid is not handed on, because the entry
	 * methods read _selectedDaGuid themselves.
	 */
	private void saveDehuRecord(String areaGuid, String dcGuid) {
		DehuAddUtils da = new DehuAddUtils(dcGuid);
		da.execute(new String[] { "" });
	}

	/**
	 * Writes the DEHUS row for one unit of the model at pos in _alDehus (spinner position minus
	 * 1), linked to its DRY_LOG row through PARENT_ID_TX, then creates a line item for that model
	 * and the selected area.
	 */
	private void makeEntryToDehus(int lstId, String logGuid, int pos) {
		String guid = StringUtil.getGuid();
		LgrHumidity lh = _alDehus.get(pos);
		ContentValues cv = new ContentValues();
		cv.put("GUID_TX", guid);
		cv.put("PARENT_ID_TX", logGuid);
		// D marks LGR units and C desiccants, the same codes used for LOG_CD and the name
		// prefixes.
		if (_dehuType == DEHU_TYPE_LGR) {
			cv.put("TYPE", "D");
		} else {
			cv.put("TYPE", "C");
		}

		cv.put("NAME", lh._lgr_nm);
		cv.put("NOTE", "");
		cv.put("LGR_VALUE", lh._ahm_nb);
		cv.put("START_DEHU_READING", lh._temp1);
		cv.put("END_DEHU_READING", lh._temp2);
		cv.put("DEHU_ID", lh._lgr_hum_id_nb);
		cv.put("BARCODE", "");
		cv.put("LABEL", "");

		DBHelper dbHelper = DBInitializer.getDbHelper();
		// A failed insert is swallowed, so the line item below is still created.
		try {
			dbHelper.insertRow("DEHUS", cv);
		} catch (Throwable t) {
		}
		EquipmentUtils.createLineItemRecord(lh._lgr_guIdTx, _selectedDaGuid);
	}

	/**
	 * Adds the unit as a FLOOROBJECT whose UniqueId is the log GUID, named like its log (D3 or
	 * C3), with zero position and size, under the selected area and on the floor given by that
	 * area's parent id. Its properties then go in as separate rows.
	 */
	private void makeEntryToFloorObject(String dlGuid, int lstId) {
		ContentValues cv = new ContentValues();
		cv.put("UniqueId", dlGuid);
		String dehuName;
		if (_dehuType == DEHU_TYPE_LGR) {
			dehuName = "D" + String.valueOf(lstId);
		} else {
			dehuName = "C" + String.valueOf(lstId);
		}
		cv.put("DIRTY", 1);
		cv.put("Name", dehuName);
		cv.put("Description", "");
		cv.put("LeftValue", "0");
		cv.put("TopValue", "0");
		cv.put("Width", "0");
		cv.put("Height", "0");
		cv.put("Type", "Equipment");
		cv.put("ParentId", _selectedDaGuid);

		String levelId = GenericDAO.getDryArea(_selectedDaGuid,"1")._parent_id_tx;
		cv.put("FloorId", levelId);
		cv.put("Length", "0");
		cv.put("Active", "1");

		try {
			DBHelper dbh = DBInitializer.getDbHelper();
			dbh.insertRow("FLOOROBJECT", cv);
			HashMap<String, String> propNameValue = new HashMap<String, String>();
			propNameValue.put("Barcode", "");
			propNameValue.put("EquipmentType", "DEHUMIDIFIER");
			propNameValue.put("Label", "");
			// SubType is the spinner text of the chosen model.
			String subType = _spnEquipments.getSelectedItem().toString();
			if (!StringUtil.isEmpty(subType)) {
				propNameValue.put("SubType", subType);
			}

			// StartedAt is the current date in slash format; the empty StoppedAt is what
			// isDehuStopped reads as still running.
			Calendar cal = Calendar.getInstance();
			cal.getTimeInMillis();
			long millis = cal.getTimeInMillis();
			Date date = new Date(millis);
			String dt = StringUtil.formatDateSlashFormatted(date);

			propNameValue.put("StartedAt", dt);
			propNameValue.put("StoppedAt", "");
			makeEntryToFloorObjectProps(dlGuid, levelId, propNameValue);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Inserts one FLOOROBJECTPROPERTIES row per map entry, in HashMap order; a failed row is
	 * skipped and the rest are still written.
	 */
	private void makeEntryToFloorObjectProps(String foUniqueId, String levelId,
			HashMap<String, String> props) {
		Iterator<String> itr = props.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			String val = props.get(key);
			ContentValues cv = new ContentValues();
			cv.put("DIRTY", 1);
			cv.put("ParentId", foUniqueId);
			cv.put("FloorId", levelId);
			cv.put("PropertyName", key);
			cv.put("PropertyValue", val);
			cv.put("Active", "1");
			try {
				DBHelper dbh = DBInitializer.getDbHelper();
				dbh.insertRow("FLOOROBJECTPROPERTIES", cv);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Reads the highest unit number in the chamber, by plain lookup for LGR and with the C code
	 * for desiccants. A result that is not a number, null included, gives 0, so after the caller
	 * adds 1 the first unit becomes D1 or C1.
	 */
	private int getLastDehuId(String chamberGuId) {
		int id = 0;
		try {
			if (_dehuType == DEHU_TYPE_LGR) {
				id = Integer.parseInt(GenericDAO.getLastDehuId(chamberGuId));
			} else {
				id = Integer
						.parseInt(GenericDAO.getLastDehuId(chamberGuId, "C"));
			}
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

		return id;
	}

	/**
	 * Writes the DRY_LOG row that the DEHUS and FLOOROBJECT rows hang off: LOG_ID_NB is the
	 * current time in milliseconds, the name is prefix plus number, and the parent is the chamber.
	 */
	private void makeEntryToDryLog(int lstDehuId, String logGuid,
			String chamberGuid) {
		String dehuName;
		if (_dehuType == DEHU_TYPE_LGR) {
			dehuName = "D" + String.valueOf(lstDehuId);
		} else {
			dehuName = "C" + String.valueOf(lstDehuId);
		}

		ContentValues cv = new ContentValues();
		long millis = Calendar.getInstance().getTimeInMillis();
		cv.put("LOG_ID_NB", millis);
		cv.put("LOG_NM", dehuName);
		if (_dehuType == DEHU_TYPE_LGR) {
			cv.put("LOG_CD", "D");
		} else {
			cv.put("LOG_CD", "C");
		}
		cv.put("GUID_TX", logGuid);
		cv.put("PARENT_ID_TX", chamberGuid);
		cv.put("ACTIVE", "1");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.insertRow("DRY_LOG", cv);
		} catch (Throwable t) {
		}
	}

	/**
	 * True when a real model is chosen rather than the "Select" placeholder at position 0.
	 */
	private boolean isItemSelected() {
		return (_spnEquipments.getSelectedItemPosition() > 0);
	}

	/**
	 * Lists the active levels of the loss and remembers the index whose GUID matches the incoming
	 * levelGuid, ignoring case. Selecting a level fills the area list for it, and with no levels
	 * the spinner is left as it is.
	 */
	private void populateLevelSpinner() {

		_alDLevel = GenericDAO.getDryLevels(CachedInfo._lossId, "1");

		if (_alDLevel != null && _alDLevel.size() > 0) {
			int len = _alDLevel.size();
			String[] data = new String[len];
			for (int ktr = 0; ktr < len; ktr++) {
				data[ktr] = _alDLevel.get(ktr)._level_nm;
				if (StringUtil.toString(_dlGuid).equalsIgnoreCase(
						_alDLevel.get(ktr)._guid_tx)) {
					_levelIndex = ktr;
				}
			}
			ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, data);
			adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spnLevel.setAdapter(adap);

			_spnLevel
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							populateAreaSpinner(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}

					});

		}
	}

	/**
	 * Returns the GPP of the newest active outside-log detail for the loss, counting a null ACTIVE
	 * as active: rows come in creation order and the loop keeps the last. With no rows or a failed
	 * query it returns -9999, which showMessage treats as no reading.
	 */
	private int getLatestOutGppValue() {
		int latest = -9999;
		String sql = "SELECT LOG_DET_GPP from DRY_OUTSIDE_LOG_detail DOSD,DRY_OUTSIDE_LOG DOS WHERE DOSD.PARENT_ID_TX=DOS.GUID_TX AND (DOSD.ACTIVE='1' OR DOSD.ACTIVE IS NULL) AND DOS.PARENT_ID_TX='"
				+ CachedInfo._lossId
				+ "' AND DOS.LOG_CD='O' ORDER BY DOSD.CREATION_DT";
		Cursor c = null;
		try {
			DBHelper dh = DBInitializer.getDbHelper();
			c = dh.executeSQL(sql);
			while (c.moveToNext()) {
				latest = c.getInt(0);
			}
		} catch (Throwable t) {
			if (c != null) {
				c.close();
			}
		}

		if (c != null) {
			c.close();
		}

		return latest;
	}

	/**
	 * Computes the required removal and compares it with the units running in the chamber. For LGR
	 * the factor comes from DehuCalcValues under "Class" plus the id, such as "Class2", and for
	 * desiccants from GenericDAO; a factor that truncates to 0 stops here with a prompt to pick a
	 * class.
	 */
	private void showRecomendedDehu(int outGpp, String cubFt, String classIdNb) {

		double data[] = DehuCalcUtil.getLoadFactorAndGrainsOutside(outGpp);
		int isOutGppRequired = GenericDAO.getLoadFactorValue();
		int loadFactor = 1;
		double cft = Float.parseFloat(cubFt);
		double conFactor = 0;
		double saveAhm = 0;

		try {
			if (_dehuType == DEHU_TYPE_LGR) {
				conFactor = DehuCalcValues.getInstance().getLoadFactorValue("Class" + classIdNb);
			} else {
				conFactor = GenericDAO.getConversionFactor(classIdNb);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
		if ((int) conFactor == 0) {
			Utils.showSuccessMessage(this,
					"Please select a class for the area");
		} else {
			double pintVal;
			// When the setting is not 1, the fixed load factor of 1 is used. Otherwise the factor
			// derived from outside grains (data[1]) is used.
			if (isOutGppRequired != 1) {
				if (_dehuType == DEHU_TYPE_LGR) {
					pintVal = DehuCalcUtil.getPintsPerDay(cft, loadFactor,
							conFactor, false);
				} else {
					pintVal = DehuCalcUtil.getPintsPerDay(cft, loadFactor,
							conFactor, true);
				}
			} else {
				if (_dehuType == DEHU_TYPE_LGR) {
					pintVal = DehuCalcUtil.getPintsPerDay(cft, data[1],
							conFactor, false);
				} else {
					pintVal = DehuCalcUtil.getPintsPerDay(cft, data[1],
							conFactor, true);
				}
			}
			// The rounded requirement is reduced by the configured buffer, e.g. 152.6 rounds to
			// 153 and a buffer of 5 leaves 148; a failed buffer lookup leaves the buffer at 0.
			int pintsperdayvalue = (int) Math.round(pintVal);
			int buffer = 0;

			try {
				buffer = GenericDAO.getDehuBufferValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pintsperdayvalue = pintsperdayvalue - buffer;
			String dcGuid = GenericDAO
					.getDryingChamberGuidByAreaId(_selectedDaGuid);
			if (StringUtil.isEmpty(dcGuid)) {
				Utils.showToast(this,
						"Selected area doesn't belong to any drying chamber");
			} else {
				// Collects the chamber's active D and C logs; desiccant mode passes "1" as the
				// last filter.
				ArrayList<DryLog> alDlog;
				if (_dehuType == DEHU_TYPE_LGR) {
					alDlog = GenericDAO.getDryChamberLogs1(dcGuid,
							"LOG_CD IN('D','C')", "1",
							"");
				} else {
					alDlog = GenericDAO.getDryChamberLogs1(dcGuid,
							"LOG_CD IN('D','C')", "1",
							"1");
				}
				if (alDlog != null && alDlog.size() > 0) {
					// Rebuilt only when logs exist. Each log without a StoppedAt value adds its
					// LGR value to saveAhm and one to the count under "name|value", so two running
					// units of model A at 70 give A|70 counted 2 and saveAhm 140.
					dehusInUse = new HashMap<String, Integer>();
					for (DryLog dl : alDlog) {
						boolean dehuStopped = isDehuStopped(dl._guid_tx);
						if (!dehuStopped) {
							String lgr = GenericDAO.getLgrValueForDryLog(dl._guid_tx);
							if (!StringUtil.isEmpty(lgr)) {
								saveAhm = saveAhm + Double.parseDouble(lgr);
							}
							String lgrName = GenericDAO.getLgrNameForDryLog(dl._guid_tx);
							if (!StringUtil.isEmpty(lgrName)) {
								int count = 0;
								if (dehusInUse.containsKey(lgrName + "|" + lgr)) {
									count = dehusInUse.get(lgrName + "|" + lgr);
								}
								count = count + 1;
								dehusInUse.put(lgrName + "|" + lgr, count);
							}
						}
					}

				}
				// result is what still needs removing; below 0 the running units already exceed
				// the need, e.g. 148 minus 160 gives -12 and status false.
				double result = pintsperdayvalue - saveAhm;
				boolean resultStatus = true;
				if (result < 0) {
					resultStatus = false;
				}
				dehuRecomendedMessage(Math.abs(pintsperdayvalue), resultStatus,
						0, 0, 0, 0, Math.abs(pintsperdayvalue));

				// With nothing running, the list recommendation covers the whole requirement;
				// otherwise the running units and both totals are shown instead.
				if (saveAhm <= 0) {
					showMessageFromList(Math.abs(result));
				} else {
					if (dehusInUse != null) {
						StringBuilder sb = new StringBuilder();
						if (!dehusInUse.isEmpty()) {
							sb.append("Currently you are using ");
							Iterator<String> itr = dehusInUse.keySet().iterator();
							while (itr.hasNext()) {
								String key = itr.next();
								int val = dehusInUse.get(key);
								// Only the first token of each key, the model name, is shown next
								// to its count.
								StringTokenizer st = new StringTokenizer(key, "|");
								int ktr = 0;
								String msgKey = "";
								while (st.hasMoreTokens()) {
									String temp = st.nextToken();
									if (ktr == 0) {
										msgKey = temp;
									}
									ktr++;
								}
								sb.append("<font color='green'>" + val+"</font>"+ " "+msgKey + ".");

							}
						}
						if (_dehuType == DEHU_TYPE_LGR) {
							sb.append(" You are removing "+"<br>"+ "<B><Font color='#F88017'>"+
									(int) saveAhm + " pints per day </font></B> moisture content, ");
						} else {
							sb.append(" You are removing "+"<br>"+"<B><Font color='#F88017'>"+
									(int) saveAhm + " CFM </font></B> moisture content, ");
						}
						if (_dehuType == DEHU_TYPE_LGR) {
							sb.append(" the required amount of moisture content to be removed is " +
									"<B><Font color='#F88017'>"+
									pintsperdayvalue+ " pints per day</font></B>  ");
						} else {
							sb.append(" the required amount of moisture content to be removed is "+
									"<B><Font color='#F88017'>"+
									pintsperdayvalue + " CFM</font></B>  ");
						}
						_tvListMsg.setText(Html.fromHtml(sb.toString()));
					}
				}
			}
		}
	}

	/**
	 * A unit counts as stopped once its floor object has a non-empty StoppedAt property; with no
	 * such property it is treated as running.
	 */
	private boolean isDehuStopped(String dlGuid) {
		FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(dlGuid,"StoppedAt");
		return (fop != null && !StringUtil.isEmpty(fop._propertyValue));
	}

	/**
	 * Splits result into size bands whose bounds GenericDAO supplies on every call: a value at or
	 * above the XX-Large lower bound, or inside another band, has that band's upper bound
	 * subtracted and its counter raised. Once result fits no band, pintsVal is written to
	 * _tvDehuMsg. With a Large band of 61 to 120 and no band below 0, 100 becomes -20 and the
	 * recursion ends.
	 */
	private void dehuRecomendedMessage(double result, boolean status, int lw,int md, int he, int extraHe, double pintsVal) {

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
		// Any exception here, including from the bound lookups, leaves _tvDehuMsg unchanged.
		try {
			if (result >= d) {
				dehuRecomendedMessage(result - extraHeUpperRange, status, lw,md, he, extraHe + 1, pintsVal);
			} else if (result >= heLowerRange && result <= heUpperRange) {
				dehuRecomendedMessage(result - heUpperRange, status, lw, md,he + 1, extraHe, pintsVal);
			} else if (result >= lrgLowerRange && result <= lrgUpperRange) {
				dehuRecomendedMessage(result - lrgUpperRange, status, lw,md + 1, he, extraHe, pintsVal);
			} else if (result >= mdLowerRange && result <= mdUpperRange) {
				dehuRecomendedMessage(result - mdUpperRange, status, lw + 1,md, he, extraHe, pintsVal);
			} else {
				String msg = "Based on the current conditions you need to remove <b><font " + "color='yellow'>"
						+ ((int) pintsVal)+"  pints per day. </font></b>";

				// When the running units exceed the requirement and no band was counted, a list of
				// units in use is built, labelled by size from the value part of each key.
				if (!status && lw == 0 && md == 0 && he == 0 && extraHe == 0) {
					StringBuilder sb = new StringBuilder();
					if(!dehusInUse.isEmpty()){
						sb.append("Currently you are using ");
						Iterator<String> itr = dehusInUse.keySet().iterator();
						while (itr.hasNext()) {
							String key = itr.next();
							int val = dehusInUse.get(key);
							StringTokenizer st = new StringTokenizer(key , "|");
							int ktr = 0;
							String dehuType="";
							while (st.hasMoreTokens()) {
								String temp = st.nextToken();
								if(ktr == 1){
									String msgKey = temp;
									try {
										int aham = (int) Float.parseFloat(msgKey);
										dehuType = getDehuTypeLabel(aham);
									} catch (Throwable t) {
									}
								}
								ktr++;
							}
							sb.append(val+" "+dehuType+" dehu,");
						}
					}
				}
				_tvDehuMsg.setText(Html.fromHtml(msg));
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Running units per "name|value" key, filled by showRecomendedDehu and read when building the
	 * in-use text.
	 */
	HashMap<String, Integer> dehusInUse = null;
	/**
	 * Amount left after subtracting the first list entry in getRecomendedAs.
	 */
	double resultantCFM = 0.0;
	/**
	 * Recommended count per model GUID, rebuilt by showMessageFromList; as a TreeMap it lists
	 * models in GUID order.
	 */
	SortedMap<String, Integer> asIdsWithMinCfm = null;


	/**
	 * Writes the recommendation for requiredCfm into _tvListMsg: the counts from getRecomendedAs
	 * as "count name" pairs joined by commas with the last comma removed, then the amount in pints
	 * per day for LGR or CFM for desiccants.
	 */
	private void showMessageFromList(double requiredCfm) {
		try {
			asIdsWithMinCfm = new TreeMap<String, Integer>();
			ArrayList<LgrHumidity> alDehu;
			if (_dehuType == DEHU_TYPE_LGR) {
				alDehu = GenericDAO.getDehusForLgrListRecomendation();
			} else {
				alDehu = GenericDAO.getDehusForDesiccantListRecomendation();
			}

			if (alDehu == null || alDehu.size() == 0) {
				if (_dehuType == DEHU_TYPE_LGR) {
					_tvListMsg.setText("Dehu(s) not found");
				} else {
					_tvListMsg.setText("Desiccants not found");
				}

			}
			// The search starts with a count of 0 and fills asIdsWithMinCfm.
			getRecomendedAs(requiredCfm, alDehu, 0);
			StringBuilder sb = new StringBuilder();
			if (asIdsWithMinCfm != null && asIdsWithMinCfm.size() > 0) {
				String type;
				if (_dehuType == DEHU_TYPE_LGR) {
					type = "dehumidifier(s)";
				} else {
					type = "desiccant(s)";
				}
				sb.append("Recomendation from available " + type + "<br>");
				String name;
				for (String s : asIdsWithMinCfm.keySet()) {
					name= GenericDAO.getDehuNameFromLgr(s);					
					sb.append("<font color='green'> " + String.valueOf(asIdsWithMinCfm.get(s)) + "</font> " + name + ",");
				}
			}

			String message = sb.toString();
			message = message.endsWith(",") ? message.substring(0, message.length() - 1) : message;

			if (_dehuType == DEHU_TYPE_LGR) {
				 message+=" to remove " + "<b><font color='yellow'>" + (int) requiredCfm+"  pints per day. </font></b>";
			}else{
				 message+=" to remove " + "<b><font color='yellow'>" + (int) requiredCfm+"  CFM. </font></b>";	
			}
			
			_tvListMsg.setText(Html.fromHtml(message));
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Chooses models in list order. It finds the first entry whose _ahm_nb is below pintVal. If
	 * that is the first entry, its count is set to asCount + 1 and the rest is covered
	 * recursively. If it comes later, the entry just before it gets one more and the search ends.
	 * If none is below, the last entry gets one more. With values 100, 70, 50 and 230, 100 is
	 * taken twice leaving 30, which no entry is below, so 50 is added once; 80 would add one 100.
	 */
	public void getRecomendedAs(double pintVal, ArrayList<LgrHumidity> dehus,int asCount) {
		try {
			if (pintVal > 0) {
				int i;
				int count = dehus.size();
				for (i = 0; i < count; i++) {
					// The comparison is strict, so an entry whose value equals pintVal is not
					// below it.
					if (pintVal > Double.parseDouble(dehus.get(i)._ahm_nb)) {
						if (i != 0) {
							String id = StringUtil.toString(dehus.get(i- 1)._lgr_guIdTx);
							if (asIdsWithMinCfm.containsKey(id)) {
								int val = asIdsWithMinCfm.get(id);
								System.out.println("Value retrieved::" + val);
								val++;
								System.out.println("Val=" + val);
								System.out.println("Value put::" + val);
								asIdsWithMinCfm.put(id, val);
							} else {
								asIdsWithMinCfm.put(id, 1);
							}
							return;
						} else {
							String id = StringUtil.toString(dehus.get(i)._lgr_guIdTx);
							int ii=asCount;
							System.out.println("method called"+ii);
							resultantCFM = pintVal- Double.parseDouble(dehus.get(i)._ahm_nb);
							ii=ii+1;
							asIdsWithMinCfm.put(id,ii);
							
							getRecomendedAs(resultantCFM, dehus,ii);
							break;
						}

					}

				}
				// Reached only when no entry was below pintVal, since the other two branches leave
				// the loop early and the first one also returns.
				if (i == count) {
					System.out.println("HE:::");
					String id = dehus.get(i - 1)._lgr_guIdTx;
					if (!asIdsWithMinCfm.isEmpty()) {
						if (asIdsWithMinCfm.containsKey(id)) {
							int val = asIdsWithMinCfm.get(id);
							val++;
							asIdsWithMinCfm.put(id, val);
						} else {
							asIdsWithMinCfm.put(id, 1);
						}
					} else {
						asIdsWithMinCfm.put(id, 1);
					}
				}
			} else {
				return;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Fills the area list for the level at levelIndex and selects the area whose GUID matches the
	 * incoming areaGuid, ignoring case; if none matches, _areaIndex keeps its earlier value.
	 * Choosing an area records its GUID and recomputes the recommendation.
	 */
	private void populateAreaSpinner(int levelIndex) {	
		String levelGuid = _alDLevel.get(levelIndex)._guid_tx;
		_alDArea = GenericDAO.getDryAreasForMM(levelGuid);
		if (_alDArea != null && _alDArea.size() != 0) {
			int len = _alDArea.size();
			String[] data = new String[len];

			for (int ktr = 0; ktr < len; ktr++) {
				data[ktr] = _alDArea.get(ktr)._area_nm;
				if (StringUtil.toString(_areaGuid).equalsIgnoreCase(_alDArea.get(ktr)._guid_tx)) {
					_areaIndex = ktr;
				}
			}

			ArrayAdapter<String> adap = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, data);
			adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spnArea.setAdapter(adap);
			_spnArea.setSelection(_areaIndex);

			_spnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					_selectedDaGuid = _alDArea.get(position)._guid_tx;
					
					_selectedDaGuid = _alDArea.get(position)._guid_tx;
					DryArea da = GenericDAO.getDryArea(_selectedDaGuid,"1");
					int outGpp = getLatestOutGppValue();
					if (da != null) {
						// This path checks only that the class is set, not the outside reading,
						// before recommending.
						if (!StringUtil.isEmpty(da._cls_id_nb)) {
							// recommendation uses the highest class among the chamber's areas
							String maxClass = GenericDAO.getMaxClassIdFromDryAreaUnderDc(
									GenericDAO.getDryingChamberGuidByAreaId(da._guid_tx), "1");
							if (_dehuType == DEHU_TYPE_LGR) {
								showRecomendedDehu(outGpp, String.valueOf(getDcCft(da._guid_tx)), maxClass);
							} else {
								showRecomendedDehu(outGpp, String.valueOf(getDcCft(da._guid_tx) / 60), maxClass);
							}
						} else {
							_tvDehuMsg.setText("System can't recomend any dehu as class information has not been given");
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	/**
	 * Returns the chamber total from getTotalCftForDc for the area's chamber, truncated to int, or
	 * 0 when the area is in no chamber.
	 */
	private int getDcCft(String daGuid) {
		String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(daGuid);
		int total = 0;
		if (!StringUtil.isEmpty(dcGuid)) {
			total = (int) GenericDAO.getTotalCftForDc(dcGuid);
		}
		return total;
	}

	/**
	 * Back saves nothing and leaves through moveBack; other keys return false without calling the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handledKey = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			moveBack();
			handledKey = true;
		}

		return handledKey;
	}

	/**
	 * BTEventListener callback, left empty here.
	 */
	@Override
	public void submitAction(String data) {

	}

	/**
	 * Saves count units of the chosen model into one chamber off the UI thread, with a "Saving"
	 * dialog shown while it runs, then returns to the equipment view.
	 */
	class DehuAddUtils extends AsyncTask<String, Integer, String> {
		ProgressScreenDialog _pDlg;
		private String _dcGuid;

		public DehuAddUtils(String dcGuid) {
			_dcGuid = dcGuid;
		}

		@Override
		protected String doInBackground(String... params) {
			if (_spnEquipments.getSelectedItemPosition() > 0) {
				int count = 0;
				try {
					// A count that does not parse gives 0, so nothing is saved but the screen
					// still closes afterwards.
					count = Integer.parseInt(_etCount.getText().toString());
				} catch (Throwable t) {
				}
				for (int y = 0; y < count; y++) {
					String logGuId = StringUtil.getGuid();
					// The last number is read again on each pass rather than kept locally, so each
					// unit is numbered from what GenericDAO reports after the previous unit's
					// rows.
					int lstId = getLastDehuId(_dcGuid);
					lstId = lstId + 1;
					// The three rows share logGuId; a failure for one unit is printed and the loop
					// goes on to the next.
					try {
						makeEntryToDryLog(lstId, logGuId, _dcGuid);
						makeEntryToDehus(lstId, logGuId,
								_spnEquipments.getSelectedItemPosition() - 1);
						makeEntryToFloorObject(logGuId, lstId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return "";
			} else {
				return "";
			}
		}

		@Override
		public void onPreExecute() {
			_pDlg = new ProgressScreenDialog(AddDehuActivity.this, "Saving");
			_pDlg.show();
		}

		@Override
		public void onPostExecute(String res) {
			// Closes the dialog before moveBack finishes this activity.
			if (_pDlg != null) {
				_pDlg.dismiss();
				_pDlg.cancel();
			}
			_pDlg = null;
			moveBack();
		}

	}

}
