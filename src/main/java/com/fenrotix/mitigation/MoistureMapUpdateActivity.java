/*
 * Shows and edits moisture readings taken at the mapping points of one floor object in an area.
 * onCreate reads that target from the intent extras and calls showReadingList. showReadingList
 * rebuilds a table with a header row per point and, under it, reading rows or a "No Readings" row
 * per trip. Clicks on rows and icons open option dialogs that keep the chosen reading, point and
 * trip in fields and in CachedInfo, where the save, delete and copy paths read them back. Most
 * writes mark rows DIRTY=1, and a deleted reading is only set inactive. The inner
 * ReadingUpdateDialog edits one reading, with material and meter pickers.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryMoistureContent;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MoistureContent;
import com.fenrotix.mitigation.beans.MoistureMeter;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.MMReadingUpdateDialog;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.MMapUtils;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.JSonParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class MoistureMapUpdateActivity extends Activity {
	/**
	 * Mode codes kept in _selectedOption. The Save button and ReadingUpdateDialog branch on them,
	 * and DELETE_READING is set just before the delete confirmation opens.
	 */
	private final static int ADD_NEW_POINT = 0;
	private final static int ADDREADING_TO_EXISTING_POINT = 1;
	private final static int UPDATE_READING = 2;
	private final static int DELETE_READING = 3;
	/**
	 * Readings of the point and trip being drawn in showReadingList; replaced on every trip
	 * iteration.
	 */
	private ArrayList<MoistureReading> _alMstRead;
	/**
	 * Recreated for each trip that has readings, so after a rebuild it holds only the last such
	 * trip's readings.
	 */
	private ArrayList<MoistureReading> _alAllMoistureReadings;
	/**
	 * Dry-material list, loaded by the New Point button and by the dialog constructor. When
	 * _isEdit is false, a null or empty list makes entriesValid refuse to save.
	 */
	private ArrayList<DryMoistureContent> _alMoistContent;
	private byte[] _bitFlag;
	private int _selectedOption;
	/**
	 * Row number of the last clicked reading row; -1 until one is clicked.
	 */
	private int _selectedRowToHighlight = -1;
	/**
	 * Parallel to _alMreadUniqueIds: index n holds the point id of reading row n, which is the
	 * rowNo stored in that row's tag. Both lists are replaced on every rebuild, so their indexes
	 * only fit the table currently shown.
	 */
	private ArrayList<String> _alMptsUniqueIds = new ArrayList<String>();
	private ArrayList<String> _alMreadUniqueIds = new ArrayList<String>();

	/**
	 * Reading chosen through the row options dialog; the update and delete paths write to the row
	 * with its UNIQUEID.
	 */
	private MoistureReading _selectedReading;
	/**
	 * True for Floor and Ceiling objects. For these the height inputs are hidden, feet and inches
	 * are not validated, and copying points is refused.
	 */
	private boolean _isFloorOrCeiling;
	/**
	 * Reading rows of the current table, searched by TableRowEvtHandler for the pressed row.
	 */
	private ArrayList<TableRow> _alTabRows = new ArrayList<TableRow>();
	private ArrayList<WorkGroupItems> _alWgItems;
	private LinearLayout _lnrWallOrCeiling;

	private TextView _tvDisplayMsg;
	private boolean _isEdit;
	private EditText _etEmc;
	private EditText _etReading;
	private EditText _etDs;
	private EditText _etTemp;
	private EditText _etFeet;
	private EditText _etInches;
	private EditText _etTs;
	private TextView _tvMsg;
	private String _areaId;
	private String _foName;
	private String _areaName;
	private String _lName;
	private String _foUniqueId;
	/**
	 * Point id. createNewMoisturePoint sets it to the new point, and showReadingList overwrites it
	 * with each point it draws.
	 */
	private String _mstPointUniqueId;
	private Button _btnSave;
	private ImageButton _btnBack;
	/**
	 * Point id of the reading picked for update or delete; deleteMoistureReading uses it to check
	 * whether the point still has active readings.
	 */
	private String _selectedMptUniqueId;
	@SuppressWarnings("all")
	private Class _nextClass, _prevClass;
	private TextView _tvStatusMsg;
	private ImageView _icon;
	private TableRow _mapRow;
	private LinearLayout _readingRow;
	Button _btnNewPt;
	/**
	 * Trip date text shown in the header, formatted from CachedInfo.globalReadingDate.
	 */
	private String dt = "";
	private CheckBox cbShowAll;
	private TextView _tvGoalEmc;
	private ImageButton _ibWkFlow;
	private ImageButton _ibNext;
	private ImageButton _ibBack;
	private ListView _lvReadings;
	private String _selectedMatUnit;
	private String _selectedContentName;
	private String _selectedContentId;
	private ImageButton _ibHome;
	private ArrayList<MoistureMeter> alMstMtr;
	/**
	 * Dialog whose text fields updateMoistureReading and addMoistureReading read.
	 */
	ReadingUpdateDialog rud;

	/**
	 * Back, Next, Home and Workflow share one listener that tells the buttons apart by reference.
	 */
	private View.OnClickListener Button_OnClick = new OnClickListener() {

		public void onClick(View btn) {
			if (btn == _ibBack) {
				if (_prevClass == null) {
					Utils.changeActivity(MoistureMapUpdateActivity.this, EquipmetCategorySelectActivity.class);
				} else {
					Utils.changeActivity(MoistureMapUpdateActivity.this, _prevClass);
				}

			} else if (btn == _ibNext) {
				if (_nextClass == null) {
					Utils.changeActivity(MoistureMapUpdateActivity.this, LineItemsAreaSelectActivity.class);
				} else {
					Utils.changeActivity(MoistureMapUpdateActivity.this, _nextClass);
				}

			} else if (btn == _ibHome) {
				Utils.changeActivity(MoistureMapUpdateActivity.this, HomeDrawerActivity.class);

			} else if (btn == _ibWkFlow) {
				WorkflowDialog wfDialog = new WorkflowDialog(MoistureMapUpdateActivity.this);
				wfDialog.show();
			}
		}
	};

	private String lastmatId;
	/**
	 * Meter id used for new and updated readings. When non-empty it is written as METER_ID and
	 * used to look up EMC and dry standard.
	 */
	private String lastMtrId;
	/**
	 * Point number of the header row last drawn. showReadingList resets it and adds a header only
	 * when the number changes.
	 */
	private String prevPoint = "";
	/**
	 * Points drawn by the last showReadingList call.
	 */
	ArrayList<com.fenrotix.mitigation.beans.MoistureMappingPoints> alMpts = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moisturemapupdate);

		// CachedInfo keeps a reference to this screen as the last activity.
		CachedInfo._lastActivity = this;
		initialize();
		// Builds the header date text before the rows are drawn; it stays empty when no trip date
		// has been picked.
		if (!StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
			dt = DateUtil.formatToDateTime(DateUtil.convertToDate(CachedInfo.globalReadingDate));
		}
		String orientaion = "";
		// The orientation preference is read from USERCONFIGURATIONS for the current supervisor. A
		// query failure is ignored and leaves the manifest orientation in place.
		String[] orientationArgs = new String[] { SupervisorInfo.supervisor_id, "ORIENTATION" };
		final String orientation = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE =? ";
		DBHelper dbh = DBInitializer.getDbHelper();
		Cursor cursor = null;
		try {
			cursor = dbh.getWritableDatabase().rawQuery(orientation, orientationArgs);
			if (cursor.moveToNext()) {
				orientaion = cursor.getString(0);
			}
		} catch (Throwable e1) {
		}
		GenericDAO.closeCursor(cursor);
		// Case-insensitive match; any other value, or no row at all, keeps the default
		// orientation.
		if ("Portrait".equalsIgnoreCase(orientaion)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("Landscape".equalsIgnoreCase(orientaion)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		try {

			// With no extras bundle, getExtras() returns null and the resulting exception sends
			// the user home through the catch below.
			_areaId = this.getIntent().getExtras().getString("areaId");
			_foUniqueId = this.getIntent().getExtras().getString("foUniqueId");
			_foName = this.getIntent().getExtras().getString("foName");
			_areaName = this.getIntent().getExtras().getString("areaName");// living
																			// room
																			// etc
			_lName = this.getIntent().getExtras().getString("levelName");
			_mstPointUniqueId = this.getIntent().getExtras().getString("mstPointUniqueId");
			_isEdit = this.getIntent().getExtras().getBoolean("isEdit");
			_fromScreen = this.getIntent().getExtras().getInt("fromScreen");

			// The form starts disabled and blank until a reading is chosen.
			setEnabled(false);
			reinitForm();

			String areaName = _lName + "->" + _areaName + "->" + _foName;
			areaName = "<b><font color='yellow'>" + areaName + "</font></b>";
			_tvMsg.setText(Html.fromHtml(areaName));
			// _isEdit is set to true after the extra is read, so entriesValid skips its
			// wall-material check.
			_isEdit = true;
			// A null _foName throws here and also ends in the catch that returns to the home
			// screen.
			if (_foName.equalsIgnoreCase("Floor") || _foName.equalsIgnoreCase("Ceiling")) {
				_lnrWallOrCeiling.setVisibility(View.GONE);
				_isFloorOrCeiling = true;
			} else {
				_lnrWallOrCeiling.setVisibility(View.VISIBLE);
				_isFloorOrCeiling = false;
			}
			// The Show all box is already checked, so at first every trip of the loss is listed.
			showReadingList();
			this._btnNewPt.requestFocus();
			// Without a chosen trip date, New Point is disabled and the user is offered the trip
			// selection screen.
			if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
				this._btnNewPt.setEnabled(false);
				tripAlert();
			}

			final TextView tvTripheader = (TextView) findViewById(R.id.tv1);
			if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
				tvTripheader.setText("Moisture Reading {No Trip Selected}");
			} else {
				setTripHeaderText(tvTripheader, dt);
			}

		} catch (Throwable e) {
			Utils.changeActivity(MoistureMapUpdateActivity.this, HomeDrawerActivity.class);
		}

	}

	private void tripAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Trip Alert");
		builder.setMessage("No trip added. You should add a trip to add/edit readings");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Utils.changeActivity(MoistureMapUpdateActivity.this, TripSelectActivity.class);
			}
		});
		// Cancel stays on this screen with New Point still disabled.
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	private void setTripHeaderText(TextView tv, String _tripDate) {

		String text = "Moisture Reading <font color='yellow'><b> {Trip:" + _tripDate + "}</font></b>";
		tv.setText(Html.fromHtml(text));
	}

	/**
	 * Maps a stored orientation name to an ActivityInfo constant. Any value other than PORTRAIT,
	 * null included, gives landscape.
	 */
	private int setOrientation(String value) {
		if ("PORTRAIT".equalsIgnoreCase(value)) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}

	/**
	 * Enables or disables all seven form inputs together.
	 */
	private void setEnabled(boolean flag) {
		_etEmc.setEnabled(flag);
		_etReading.setEnabled(flag);
		_etDs.setEnabled(flag);
		_etTemp.setEnabled(flag);

		_etFeet.setEnabled(flag);
		_etInches.setEnabled(flag);
		_etTs.setEnabled(flag);
	}

	private void reinitForm() {
		_etEmc.setText("");
		_etReading.setText("");
		_etDs.setText("");
		_etTemp.setText("");
		_etFeet.setText("");
		_etInches.setText("");
		_etTs.setText("");
	}

	/**
	 * Binds views and listeners. It must run after setContentView and before the extras are read,
	 * since later steps in onCreate use these fields.
	 */
	private void initialize() {
		_lvReadings = (ListView) findViewById(R.id.ListView01);
		_etEmc = (EditText) findViewById(R.id.EditTextEmc);
		_etDs = (EditText) findViewById(R.id.EditTextDs);
		_etReading = (EditText) findViewById(R.id.EditTextReading);
		_etFeet = (EditText) findViewById(R.id.EditTextFeet);
		_etInches = (EditText) findViewById(R.id.EditTextInches);
		_etTemp = (EditText) findViewById(R.id.EditTextTemp);
		_etTs = (EditText) findViewById(R.id.EditText01);
		_tvMsg = (TextView) findViewById(R.id.TextView07);
		_tvDisplayMsg = (TextView) findViewById(R.id.TextView09);

		_btnSave = (Button) findViewById(R.id.ButtonSave);
		_tvGoalEmc = (TextView) findViewById(R.id.textViewGoal);
		// The goal EMC label stays hidden until a reading row is clicked.
		_tvGoalEmc.setVisibility(View.GONE);

		_btnBack = (ImageButton) findViewById(R.id.buttonGoBack);
		_btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();

			}
		});

		_readingRow = (LinearLayout) findViewById(R.id.LinearLayout02);
		_mapRow = (TableRow) findViewById(R.id.TableRow06);

		_mapRow.setVisibility(View.GONE);
		_btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save validates first. With a valid form it updates the selected reading or
				// creates a new point, according to _selectedOption.
				if (!entriesValid()) {
					return;
				} else {
					if (_selectedOption == UPDATE_READING) {// Update reading
						updateMoistureReading();
					} else if (_selectedOption == ADDREADING_TO_EXISTING_POINT) {
					} else if (_selectedOption == ADD_NEW_POINT) {// add new point
						createNewMoisturePoint();
					}
				}
			}
		});

		this._btnNewPt = (Button) this.findViewById(R.id.ButtonNewPt);
		this._btnNewPt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// check if wall material is added or not
				_alMoistContent = GenericDAO.getDryMoistureContent();
				_tvGoalEmc.setVisibility(View.GONE);
				if (_alMoistContent == null || _alMoistContent.size() == 0) {
					showChoiceDialog();
				} else {
					MMReadingUpdateDialog ud = new MMReadingUpdateDialog(MoistureMapUpdateActivity.this, "Edit Reading", 0f,
							0f, _foName, _foUniqueId, _selectedReading, ADDREADING_TO_EXISTING_POINT, _areaId);

					ud.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
					ud.show();
				}
			}
		});

		_lnrWallOrCeiling = (LinearLayout) findViewById(R.id.LinearLayout01);

		_icon = (ImageView) findViewById(R.id.ImageView01);
		_tvStatusMsg = (TextView) findViewById(R.id.TextView08);
		this._ibWkFlow = (ImageButton) findViewById(R.id.ButtonWkFlow);

		cbShowAll = (CheckBox) findViewById(R.id.checkBox4);
		// Checked before the listener is attached: onCreate lists the readings once the extras are read.
		cbShowAll.setChecked(true);
		cbShowAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showReadingList();
			}
		});
	}

	/**
	 * Ok opens TabsFragmentActivity on its Downloads tab; Cancel just closes the prompt.
	 */
	private void showChoiceDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Wall materials not found!! Press Ok to Download, Cancel to abort");
		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Utils.changeActivity(MoistureMapUpdateActivity.this, new Intent(MoistureMapUpdateActivity.this, TabsFragmentActivity.class).putExtra("tab", "Downloads"));
			}
		});
		b.setNegativeButton("Cancel", null);
		b.show();
	}

	/**
	 * Opens ReadingTabActivity with isMmap set and finishes this screen, so it is not left on the
	 * back stack.
	 */
	protected void goBack() {
		Intent i = new Intent(this, ReadingTabActivity.class);
		i.putExtra("isMmap", true);
		startActivity(i);
		finish();
	}

	/**
	 * Checks fields in a fixed order, stops at the first failure and focuses that field. Dry
	 * standard, EMC and reading are always required. For walls, feet are required and inches, when
	 * given, must be 11 or less: "12" is rejected, while non-numeric text parses to 0 and passes.
	 */
	private boolean entriesValid() {
		if (!_isEdit) {
			if (_alMoistContent == null || _alMoistContent.size() == 0) {
				showMessage("No wall materials found");
				return false;
			}
		}

		if (StringUtil.isEmpty(_etDs.getText().toString())) {
			showMessage("Drying Emc is required");
			_etDs.requestFocus();
			return false;
		}
		if (StringUtil.isEmpty(_etEmc.getText().toString())) {
			showMessage("EMC is required");
			_etEmc.requestFocus();
			return false;
		}
		if (StringUtil.isEmpty(_etReading.getText().toString())) {
			showMessage("Reading is required");
			_etReading.requestFocus();
			return false;
		}
		if (!_isFloorOrCeiling) {
			if (StringUtil.isEmpty(_etFeet.getText().toString())) {
				_etFeet.requestFocus();
				showMessage("Feet value required");
				return false;
			} else if (!StringUtil.isEmpty(_etInches.getText().toString())) {
				int val = 0;
				try {
					val = Integer.parseInt(_etInches.getText().toString());
				} catch (Throwable e) {
				}
				if (val > 11) {
					showMessage("Inch value can't be above 11");
					return false;
				}
			}
		}
		return true;
	}

	private void showMessage(String string) {
		Utils.showMessage1(this, string);
	}

	/**
	 * Inserts a new point on the current floor object under a fresh GUID, then its first reading.
	 * POINT_TX comes from GenericDAO.getLastPointTxValue for that object.
	 */
	private void createNewMoisturePoint() {

		ContentValues cv = new ContentValues();
		int no = GenericDAO.getLastPointTxValue(_foUniqueId);
		String uniqueId = StringUtil.getGuid();
		cv.put("DIRTY", 1);
		cv.put("UNIQUEID", uniqueId);
		cv.put("POINT_TX", no);
		cv.put("PARENTID", _foUniqueId);
		// A name starting with Wall keeps the text after those four letters, so "Wall3" gives "3".
		// Floor or ceiling gives "0", a name ending in Face1 gives "999", any other name gives
		// "1000", and an empty name gives "1".
		cv.put("PARENTTYPE", !StringUtil.isEmpty(_foName) ? (_foName.startsWith("Wall") ? _foName.substring(4)
				: (_foName.equalsIgnoreCase("floor") || _foName.equalsIgnoreCase("ceiling") ? "0" : _foName.endsWith("Face1") ? "999"
						: "1000")) : "1");
		// An empty inch field is filled with 0 before getAsFeet parses it.
		if (StringUtil.isEmpty(_etInches.getText().toString())) {
			_etInches.setText("0");
		}
		if (!"Floor".equalsIgnoreCase(_foName) && !"Ceiling".equalsIgnoreCase(_foName)) {
			// HEIGHT is decimal feet and HEIGHT_TX the same height as text; for example, 5 feet 6
			// inches give 5.5 and 5'6''.
			cv.put("HEIGHT", getAsFeet());
		} else {
			cv.put("HEIGHT", "0.0");
		}

		cv.put("CONTENTID", _selectedContentId);
		cv.put("CONTENTNAME", _selectedContentName);
		if (!"Floor".equalsIgnoreCase(_foName) && !"Ceiling".equalsIgnoreCase(_foName)) {
			cv.put("HEIGHT_TX", _etFeet.getText().toString() + "'" + _etInches.getText().toString() + "''");
		} else {
			cv.put("HEIGHT_TX", "0'0''");
		}

		cv.put("MATERIALUNIT", _selectedMatUnit);
		cv.put("ACTIVE", "1");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());
		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			dbh.insertRow("MOISTUREMAPPINGPOINTS", cv);
			createReadingRecord(uniqueId);
			// When the loss was created on this device, its changed status is set to 1 after the
			// insert.
			if (GenericDAO.lossCreatedOnDevice()) {
				GenericDAO.updateLossChangedStatus("1");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// After the insert the form is cleared and disabled and the table is rebuilt, so the new
		// point appears.
		_mstPointUniqueId = uniqueId;
		setEnabled(false);
		reinitForm();
		showReadingList();

	}

	/**
	 * Inserts the first reading of a new point from the outer form fields. CREATION_DT is the
	 * current time with slashes turned into dashes.
	 */
	private void createReadingRecord(String uniqueId) {

		String reading_Id = StringUtil.getGuid();
		Calendar.getInstance().getTimeInMillis();
		String date = StringUtil.getCreationOrUpdateDt();
		ContentValues cv = new ContentValues();
		cv.put("DIRTY", 1);
		cv.put("UNIQUEID", reading_Id);
		cv.put("PARENTID", uniqueId);
		cv.put("STANDARD_EMC", _etDs.getText().toString());
		cv.put("READING", _etReading.getText().toString());
		cv.put("EMC", _etEmc.getText().toString());
		date = date.replaceAll("/", "-");
		cv.put("CREATION_DT", date);
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

		// Trip and trip day come from the creation time. A trip of 0 means none matched, and both
		// values fall back to 1.
		int[][] details = MitigationExceptionUtils.getTripAndTripDay(date);
		int trip = details[0][0];
		int tripday = details[0][1];
		if (trip == 0) {
			trip = 1;
			tripday = 1;
		}
		cv.put("TRIP", trip);
		cv.put("TRIPDAY", tripday);
		// An empty temperature is stored as "0".
		if (!StringUtil.isEmpty(_etTemp.getText().toString())) {
			cv.put("TEMP", StringUtil.toString(_etTemp.getText().toString()));
		} else {
			cv.put("TEMP", "0");
		}

		cv.put("LOSS_ID_NB", GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_id_nb());
		cv.put("ACTIVE", "1");
		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			dbh.insertRow("MOISTUREREADING", cv);
			if (GenericDAO.lossCreatedOnDevice()) {
				GenericDAO.updateLossChangedStatus("1");
			}
			// The trip table entry is added only after the insert succeeds; if the insert fails,
			// the entry is skipped.
			GenericDAO.addInfoToTripTable(trip, tripday, date);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the feet and inch fields to decimal feet as text. Both fields must parse as
	 * integers, or NumberFormatException escapes. Example: 5 feet 6 inches give 5 + 6/12 = 5.5.
	 */
	private String getAsFeet() {
		if (StringUtil.isEmpty(_etInches.getText().toString())) {
			_etInches.setText("0");
		}
		// Above 11 inches, one foot is added and the remaining inches are read as a decimal
		// fraction: 5 feet 14 inches become 6 and ".2", giving 6 + 0.2/12, about 6.017.
		if (Integer.parseInt(_etInches.getText().toString()) > 11) {
			String dtText1 = String.valueOf(String.valueOf(Integer.parseInt(_etFeet.getText().toString()) + 1));
			String dtTextInch = String.valueOf(Integer.parseInt(_etInches.getText().toString()) - 12);
			dtTextInch = "." + dtTextInch;
			float m = Float.parseFloat(dtTextInch);
			float fe = Float.parseFloat(dtText1);
			return String.valueOf(fe + (m / 12));
		}

		String dtText1 = String.valueOf(String.valueOf(Integer.parseInt(_etFeet.getText().toString())));
		String dtTextInch = String.valueOf(Integer.parseInt(_etInches.getText().toString()));
		int m = Integer.parseInt(dtTextInch);
		float fe = Float.parseFloat(dtText1);
		// Dividing by 12f keeps the fraction; int division would turn 6/12 into 0.
		return String.valueOf(fe + (m / 12f));
	}

	/**
	 * Writes the dialog's reading, temperature and EMC onto the selected reading. It then copies
	 * the EMC to the point's other readings through Utils and redraws the table.
	 */
	private void updateMoistureReading() {
		ContentValues cv = new ContentValues();
		cv.put("DIRTY", 1);
		cv.put("READING", rud._etReading.getText().toString());
		if (!StringUtil.isEmpty(rud._etTemp.getText().toString())) {
			cv.put("TEMP", StringUtil.toString(rud._etTemp.getText().toString()));
		} else {
			cv.put("TEMP", "0");
		}
		cv.put("EMC", rud._etEmc.getText().toString());
		// UPDATE_DT is the UTC time with slashes turned into dashes.
		cv.put("UPDATE_DT", StringUtil.getUTCTime2().replaceAll("/", "-"));
		cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
		// METER_ID is overwritten only when a last meter id is known.
		if (!StringUtil.isEmpty(lastMtrId)) {
			cv.put("METER_ID", lastMtrId);
		}
		DBHelper dbh = DBInitializer.getDbHelper();
		// Update errors are swallowed; the EMC propagation and redraw still run.
		try {
			dbh.updateRowsWithArgs("MOISTUREREADING", cv, "UNIQUEID=?", _selectedReading.get_uniqueId());
			Utils.updateLossTimeStamp(CachedInfo._lossId);
		} catch (Throwable e) {
		}
		updateEmcForOtherPoints(_selectedReading.get_parentId(), rud._etEmc.getText().toString());
		showReadingList();
		setEnabled(false);
		reinitForm();
	}

	private void updateEmcForOtherPoints(String pointid, String EMC) {
		Utils.updateEmcForOtherPoints(pointid, EMC);
	}

	/**
	 * Adds a reading to an existing point for the given reading date and returns the new reading
	 * id. TIMESTAMP holds that date in 24-hour form while CREATION_DT is the current time, so a
	 * reading can be filed under an earlier trip.
	 */
	private String addMoistureReading(String readingDate, String uniqueId) {
		String readingTime = DateUtil.formatTo24Hours(DateUtil.convertToDate(readingDate));

		String reading_Id = StringUtil.getGuid();
		Calendar.getInstance().getTimeInMillis();
		String date = StringUtil.getCreationOrUpdateDt();
		int t = 1, tday = 1;
		// The trip is looked up from the reading time, not the creation time. A trip of 0 falls
		// back to trip 1, day 1, and TRIPID is the GUID of the resulting trip.
		int[][] details = MitigationExceptionUtils.getTripAndTripDay(readingTime);
		t = details[0][0];
		tday = details[0][1];
		if (t == 0) {
			t = 1;
			tday = 1;
		}

		ContentValues cv = new ContentValues();
		cv.put("UNIQUEID", reading_Id);
		cv.put("DIRTY", 1);
		cv.put("PARENTID", uniqueId);
		cv.put("READING", rud._etReading.getText().toString());
		cv.put("STANDARD_EMC", rud._etDs.getText().toString());
		cv.put("EMC", rud._etEmc.getText().toString());
		date = date.replaceAll("/", "-");
		cv.put("CREATION_DT", date);
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("TRIP", t);
		cv.put("TRIPDAY", tday);
		cv.put("ACTIVE", "1");
		cv.put("TRIPID", GenericDAO.getTripGuid(t));
		cv.put("TIMESTAMP", readingTime);
		if (!StringUtil.isEmpty(rud._etTemp.getText().toString())) {
			cv.put("TEMP", StringUtil.toString(rud._etTemp.getText().toString()));
		} else {
			cv.put("TEMP", "0");
		}
		cv.put("LOSS_ID_NB", GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_id_nb());
		if (!StringUtil.isEmpty(lastMtrId)) {
			cv.put("METER_ID", lastMtrId);
		}
		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			dbh.insertRow("MOISTUREREADING", cv);
			if (GenericDAO.lossCreatedOnDevice()) {
				GenericDAO.updateLossChangedStatus("1");
			}
			// The trip table gets the creation date, and the loss time stamp is bumped only when
			// the insert went through.
			GenericDAO.addInfoToTripTable(t, tday, date);
			Utils.updateLossTimeStamp(CachedInfo._lossId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Runs even when the insert failed.
		updateEmcForOtherPoints(uniqueId, rud._etEmc.getText().toString());
		showReadingList();
		setEnabled(false);
		reinitForm();
		return reading_Id;
	}

	/**
	 * Soft-deletes _selectedReading by setting ACTIVE to 0 and DIRTY to 1.
	 */
	private void deleteMoistureReading(String pointTx) {
		try {
			DBHelper db = DBInitializer.getDbHelper();
			String query = "update MOISTUREREADING set active='0',DIRTY='1' " + "WHERE UNIQUEID=?";
			db.tryExecuteWithArgs(query, _selectedReading.get_uniqueId());
			// deactivate the point once it has no active readings left
			String mptpointid = _selectedMptUniqueId;
			ArrayList<MoistureReading> list = GenericDAO.getMoistureReadings(mptpointid, "1");
			if (list == null || list.size() == 0) {
				com.fenrotix.mitigation.beans.MoistureMappingPoints mpp = GenericDAO.getMoistureMapPoint(mptpointid);
				int point_tx = Integer.parseInt(mpp.get_point_tx());
				query = "update MOISTUREMAPPINGPOINTS set active='0',DIRTY=1 where uniqueid=?";
				db.tryExecuteWithArgs(query, mptpointid);
				// Later points on the same parent move down by one so the numbering has no gap.
				// With points 1, 2 and 3, emptying point 2 deactivates it and renumbers 3 to 2.
				query = "update MOISTUREMAPPINGPOINTS set POINT_TX=POINT_TX-1,DIRTY=1 where (active='1' or active is null) " + "and point_tx>"
						+ point_tx + " and parentid=(select parentid from MOISTUREMAPPINGPOINTS where uniqueid=?)";
				db.tryExecuteWithArgs(query, mptpointid);
				Utils.updateLossTimeStamp(CachedInfo._lossId);
			}

		} catch (Throwable e) {
		}
		// refresh list
		showReadingList();
		reinitForm();
		setEnabled(false);
		// The goal label is hidden, since no reading is selected after the delete; the form reset
		// runs whether or not the update succeeded.
		_tvGoalEmc.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds both tables from the database: a fixed header, then for each point a header row
	 * with action icons, followed by its readings per trip. Each reading row carries a tag
	 * encoding point, row index, goal and time, and is appended to the parallel id lists, so the
	 * row index and the list index stay equal.
	 */
	public void showReadingList() {
		prevPoint = "";
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		TableLayout tLayout1 = (TableLayout) findViewById(R.id.TableLayoutHdr);
		TableLayout tLayout2 = (TableLayout) findViewById(R.id.TableLayoutDryAreas);

		tLayout1.removeAllViews();
		tLayout2.removeAllViews();
		// Seven header columns; reading rows add their cells in this same order.
		TableRow row = new TableRow(this);
		UIUtils.setTableRowLayout(row);
		UIUtils.addMmapListTextItem(row, this, "Trip", width, 8, true);
		UIUtils.addMmapListTextItem(row, this, "Mat", width, 8, true);
		UIUtils.addMmapListTextItem(row, this, "Meter", width, 8, true);
		UIUtils.addMmapListTextItem(row, this, "Drying std", width, 8, true);
		UIUtils.addMmapListTextItem(row, this, "Drying Goal", width, 8, true);
		UIUtils.addMmapListTextItem(row, this, "Reading", width, 8, true);
		UIUtils.addMmapListTextItem(row, this, "Height", width, 8, true);
		row.setBackgroundColor(getResources().getColor(R.color.menubarColor));
		tLayout1.addView(row);

		_alMreadUniqueIds = new ArrayList<String>();
		_alMptsUniqueIds = new ArrayList<String>();

		// The object name decides which points are shown. INSIDE loads the area's partition-wall
		// points, WALL loads all points of the area, and any other name loads only the points of
		// this floor object.
		if ("INSIDE".equalsIgnoreCase(_foName)) {
			alMpts = GenericDAO.getPartionWallPoints(_areaId);
		} else if ("WALL".equalsIgnoreCase(_foName)) {
			alMpts = GenericDAO.getMoistureMapPointsByArea(_areaId);
		} else {
			alMpts = GenericDAO.getMoistureMapPoints(_foUniqueId, "1");
		}
		_alTabRows = new ArrayList<TableRow>();
		int rowNo = 0;

		for (com.fenrotix.mitigation.beans.MoistureMappingPoints p : alMpts) {

			String pointTx = p.get_point_tx();

			// add the point to list
			if (!prevPoint.equalsIgnoreCase(pointTx)) {
				final TableRow tr1 = new TableRow(this);
				TextView tvPt = UIUtils.addListTextItem(tr1, MoistureMapUpdateActivity.this, "Point:" + pointTx, width, 8);
				tvPt.setTextColor(Color.BLACK);
				tvPt.setTextSize(14);
				tr1.setHorizontalGravity(Gravity.CENTER_VERTICAL);

				UIUtils.addListTextItem(tr1, MoistureMapUpdateActivity.this, "", width, 8);

				tr1.setBackgroundColor(getResources().getColor(R.color.lt_grey));
				final ImageView iv1 = UIUtils.addImageViewToList(tr1, MoistureMapUpdateActivity.this, "", R.drawable.addmr);
				final ImageView iv2 = UIUtils.addImageViewToList(tr1, MoistureMapUpdateActivity.this, "", R.drawable.copymr);
				final ImageView iv3 = UIUtils.addImageViewToList(tr1, MoistureMapUpdateActivity.this, "", R.drawable.cameramr);
				final ImageView iv4 = UIUtils.addImageViewToList(tr1, MoistureMapUpdateActivity.this, "", R.drawable.tagasremoved);

				// The count is built as HTML, but String.valueOf keeps only its text.
				CharSequence number = Html.fromHtml("<B> Image Count: </B>" + GenericDAO.getPictureCount(p.get_uniqueId()));
				TextView txtImgCounter = UIUtils.addListTextItem(tr1, this, String.valueOf(number), 7, 7);

				// All four icons carry the point id; their listeners read it from iv1.
				iv1.setTag(p.get_uniqueId());
				iv2.setTag(p.get_uniqueId());
				iv3.setTag(p.get_uniqueId());
				iv4.setTag(p.get_uniqueId());
				// The copy and tear-out icons are hidden here.
				hideControls(iv2, iv2, iv4);
				tr1.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				tr1.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
				tLayout2.addView(tr1);
				tvPt.setText(Html.fromHtml("<B>Point:" + pointTx + "</B>"));
				iv1.setOnClickListener(new OnClickListener() {
					public void onClick(View v1) {
						// Adding is refused for points tagged as removed. Otherwise the dialog
						// opens with a reading that carries only the parent point id.
						if (!GenericDAO.isTagRemoved(iv1.getTag().toString())) {
							_selectedOption = ADDREADING_TO_EXISTING_POINT;
							MoistureReading mr = new MoistureReading();
							mr.set_parentId(iv1.getTag().toString());
							MMReadingUpdateDialog ud = new MMReadingUpdateDialog(MoistureMapUpdateActivity.this, "Add Reading", 0f,
									0f, _foName, _foUniqueId, mr, 3);

							ud.show();
						} else {
							Utils.showMessage1(MoistureMapUpdateActivity.this, "Selected point has been tagged as removed");
						}

					}
				});

				iv2.setOnClickListener(new OnClickListener() {
					public void onClick(View v1) {

						String pointUniqueId = iv1.getTag().toString();
						if (!GenericDAO.isTagRemoved(pointUniqueId)) {
							// Copying is offered only for wall-type objects.
							if (!_isFloorOrCeiling) {
								showAvailableWalls(pointUniqueId);
							} else {
								Utils.showMessage1(MoistureMapUpdateActivity.this, "Can't copy points for ceiling or floor");
							}
						} else {
							Utils.showMessage1(MoistureMapUpdateActivity.this, "Selected point has been tagged as removed");
						}
					}

				});
				iv4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						String pointUniqueId = iv1.getTag().toString();
						boolean isTagRemoved = GenericDAO.isTagRemoved(pointUniqueId);
						showRemoveConfirmDialog(isTagRemoved, pointUniqueId);
					}

				});
				iv3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String moisturePointId = iv1.getTag().toString();
						showImageCaptureScreen(moisturePointId);
					}

				});

				// The add icon is hidden whether or not the point already has a reading in the
				// selected trip.
				if (GenericDAO.isMoistureReadingExists(p.get_uniqueId(), getSelectedTrip())) {
					iv1.setVisibility(View.GONE);
				} else {
					iv1.setVisibility(View.GONE);
				}
			}

			prevPoint = pointTx;
			// _mstPointUniqueId follows the loop, so after the rebuild it holds the last point
			// drawn.
			_mstPointUniqueId = p.get_uniqueId();

			// show only the selected trip unless show all is checked
			ArrayList<TripTable> alTrips = null;
			// Show all lists every trip of the loss; otherwise only CachedInfo.globalReadingTrip
			// is listed.
			boolean flag = cbShowAll.isChecked();
			if (!flag) {
				alTrips = GenericDAO.getTripTableData(CachedInfo._lossId, CachedInfo.globalReadingTrip);
			} else {
				alTrips = GenericDAO.getTripTableData(CachedInfo._lossId);
			}
			if (alTrips != null && alTrips.size() > 0) {
				for (TripTable table : alTrips) {
					int currTrip = table.getTrip();
					_alMstRead = GenericDAO.getMoistureReadings(_mstPointUniqueId, "1", currTrip);
					// The message is hidden for each trip and shown again when readings exist, so
					// its final state follows the last trip examined.
					_tvDisplayMsg.setVisibility(View.GONE);

					if (_alMstRead != null && _alMstRead.size() > 0) {
						_tvDisplayMsg.setVisibility(View.VISIBLE);
						_alAllMoistureReadings = new ArrayList<MoistureReading>();
						for (MoistureReading mr : _alMstRead) {
							final TableRow tr = new TableRow(this);
							String timeStamp = "";
							// The reading's own TIMESTAMP is preferred, with CREATION_DT as the
							// fallback.
							if (!StringUtil.isEmpty(mr.get_timeStamp())) {
								timeStamp = StringUtil.toString(mr.get_timeStamp());
							} else {
								timeStamp = StringUtil.toString(mr.get_creation_dt());
							}

							try {
								// Dashes become slashes and T becomes a space before parsing; if
								// parsing fails, the raw text is shown.
								timeStamp = timeStamp.replaceAll("-", "/");
								timeStamp = timeStamp.replaceAll("T", " ");
								timeStamp = StringUtil.formatDateWithoutYears(StringUtil.parseStringDate(timeStamp));
							} catch (Throwable e) {
								e.printStackTrace();
							}
							// Both id lists grow by one per reading row, in step with rowNo.
							_alMptsUniqueIds.add(_mstPointUniqueId);
							_alMreadUniqueIds.add(mr.get_uniqueId());
							TextView tv1 = UIUtils.addListTextItem(tr, MoistureMapUpdateActivity.this, timeStamp, width, 8);

							if (getSelectedTrip() == mr.get_trip()) {
								tv1.setText(Html.fromHtml("<font color='blue'><b>" + timeStamp + "</b></font>"));
							} else {
								tv1.setText(Html.fromHtml("<font color='blue'><b>" + timeStamp + "</b></font>"));
							}

							TextView tvCn = UIUtils.addListTextItem(tr, MoistureMapUpdateActivity.this, p.get_contentName(), width, 8);
							tvCn.setTextColor(Color.BLACK);
							TextView tvMeter = UIUtils.addListTextItem(tr, MoistureMapUpdateActivity.this, getMeterName(mr.get_meterId()), width, 8);
							tvMeter.setTextColor(Color.BLACK);
							TextView tvDrStd = UIUtils.addListTextItem(tr, MoistureMapUpdateActivity.this, "" + Utils.round(mr.get_ds(), 1), width, 8);
							tvDrStd.setTextColor(Color.BLUE);
							TextView tvGoal = UIUtils.addListTextItem(tr, MoistureMapUpdateActivity.this, "" + Utils.round(mr.get_emc(), 1), width, 8);
							tvGoal.setTextColor(Color.BLACK);

							TextView tvRead = UIUtils.addListTextItem(tr, MoistureMapUpdateActivity.this, "" + Utils.round(mr.get_reading(), 1), width, 8);
							// When a previous reading exists, isReadingIncreasing recomputes the
							// dif argument itself.
							boolean isReadingIncreasing = isReadingIncreasing(mr, mr.get_reading() - mr.get_emc());
							if (isReadingIncreasing) {
								tvRead.setTextColor(this.getResources().getColor(R.color.badColor));
							} else {
								tvRead.setTextColor(this.getResources().getColor(R.color.black));
							}
							// The goal comes from the point's material. When its integer part is
							// 0, as with 0.4 or with no material, the reading's own EMC is used.
							double dgoal = getGoalEmc(_mstPointUniqueId);
							if ((int) dgoal == 0) {
								dgoal = mr.get_emc();
							}

							// The reading's height text is preferred, with the point's as
							// fallback; double quotes are shown as apostrophes.
							String hTx = mr.HeightText();
							if (StringUtil.isEmpty(hTx)) {
								hTx = StringUtil.toString(p.get_heightTx());
							}
							TextView tvHt = UIUtils.addListTextItem(tr, MoistureMapUpdateActivity.this, hTx.replaceAll("\"", "'").replaceAll("\"\"", "''"), width,
									8);
							tvHt.setTextColor(Color.BLUE);
							_alAllMoistureReadings.add(mr);
							if (isReadingIncreasing) {

								UIUtils.addImageViewToList(tr, MoistureMapUpdateActivity.this, "", R.drawable.mmincreasing);
							}
							tLayout2.addView(tr);
							_alTabRows.add(tr);
							// Tag layout is pointId|pointTx|rowNo|goal|time, split apart in
							// TableRowEvtHandler. StringTokenizer drops empty fields, so an empty
							// point number would shift every later field.
							tr.setTag(_mstPointUniqueId + "|" + p.get_point_tx() + "|" + rowNo + "|" + dgoal + "|"
									+ StringUtil.toString(!StringUtil.isEmpty(mr.get_timeStamp()) ? mr.get_timeStamp() : mr.get_creation_dt()));
							tr.setClickable(true);
							tr.setOnClickListener(new TableRowEvtHandler());
							tr.setPadding(0, Utils.convertDpeqvPix(MoistureMapUpdateActivity.this, 12), 0,
									Utils.convertDpeqvPix(MoistureMapUpdateActivity.this, 12));
							// rowNo counts only reading rows, which keeps it matched to the
							// parallel list indexes.
							rowNo++;
						}
					} else {
						String min = "";
						if (!StringUtil.isEmpty(table.getMinDate())) {
							min = StringUtil.toString(table.getMinDate());
						} else {
							min = StringUtil.toString(table.getMinDate());
						}
						try {
							min = min.replaceAll("-", "/");
							min = min.replaceAll("T", " ");
							min = StringUtil.formatDateWithoutYears(StringUtil.parseStringDate(min));
						} catch (Throwable e) {
							e.printStackTrace();
						}
						final TableRow tableRow = new TableRow(this);
						TextView tvMin = UIUtils.addListTextItem(tableRow, MoistureMapUpdateActivity.this, min, width, 8);
						tvMin.setText(Html.fromHtml("<font color='blue'><b>" + min + "</b></font>"));
						TextView tvNo = UIUtils.addListTextItem(tableRow, MoistureMapUpdateActivity.this, "No Readings", width, 8);
						tvNo.setTextColor(this.getResources().getColor(R.color.badColor));
						tLayout2.addView(tableRow);
						// Tag layout is pointId|minDate; showNoReadingChoices splits it and sets
						// the global reading date from it.
						tableRow.setTag(p.get_uniqueId() + "|" + table.getMinDate());
						tableRow.setPadding(0, Utils.convertDpeqvPix(MoistureMapUpdateActivity.this, 12), 0,
								Utils.convertDpeqvPix(MoistureMapUpdateActivity.this, 12));
						tableRow.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								String info = tableRow.getTag().toString();
								showNoReadingChoices(tableRow.getTag().toString());
								// trPrevRow is shared with TableRowEvtHandler, so only one row at
								// a time is highlighted.
								if (trPrevRow != null) {
									trPrevRow.setBackgroundColor(getResources().getColor(R.color.transparent));
								}
								tableRow.setBackgroundColor(getResources().getColor(R.color.result_minor_text));
								trPrevRow = tableRow;

							}
						});
					}

				}
			}
		}
	}

	/**
	 * Scales the current reading and the previous-trip reading, and their EMCs, to percent of each
	 * meter's range. MitigationExceptionUtils then compares the two gaps. Without a previous
	 * reading it returns false.
	 */
	private boolean isReadingIncreasing(MoistureReading mr, double dif) {
		boolean flag = false;
		if (mr != null) {
			MoistureReading prevMoistureReading = null;
			prevMoistureReading = GenericDAO.getMoistureReadingForLastTrip(mr.get_parentId(), mr.get_timeStamp());
			if (prevMoistureReading != null) {
				String currMeterId = mr.get_meterId();
				String prevMeterId = prevMoistureReading.get_meterId();
				// A missing meter defaults to a 0–100 range, where scaling leaves values
				// unchanged.
				double currMeterLowRange = 0;
				double currMeterHighRange = 100;
				double prevMeterLowRange = 0;
				double prevMeterHighRange = 100;
				if (!StringUtil.isEmpty(currMeterId)) { // meter is selected for the current reading
					MoistureMeter currentMeter = GenericDAO.getMeterRange(currMeterId);
					if (currentMeter != null) {
						currMeterLowRange = currentMeter.getLowRange();
						currMeterHighRange = currentMeter.getHighRange();
					}
				}
				if (!StringUtil.isEmpty(prevMeterId)) { // meter is there for the last trip reading
					MoistureMeter prevMeter = GenericDAO.getMeterRange(prevMeterId);
					if (prevMeter != null) {
						prevMeterLowRange = prevMeter.getLowRange();
						prevMeterHighRange = prevMeter.getHighRange();
					}
				}

				// Example: with a meter range of 5 to 45, reading 25 and EMC 15 scale to
				// (20*100)/40 = 50 and 25, so dif is 25. A meter whose high range equals its low
				// range divides by zero and gives an infinite or NaN double.
				double dr = ((mr.get_reading() - currMeterLowRange) * 100) / (currMeterHighRange - currMeterLowRange);
				dif = dr - ((mr.get_emc() - currMeterLowRange) * 100) / (currMeterHighRange - currMeterLowRange);
				double prevDr = ((prevMoistureReading.get_reading() - prevMeterLowRange) * 100) / (prevMeterHighRange - prevMeterLowRange);
				double prevDif = prevDr - ((prevMoistureReading.get_emc() - prevMeterLowRange) * 100) / (prevMeterHighRange - prevMeterLowRange);
				flag = MitigationExceptionUtils.isReadingIncreasing(dif, prevDif);
			}

		}
		return flag;
	}

	/**
	 * Handles the tag of a "No Readings" row. The first token is the point id; each later token
	 * sets the global reading date and its trip, which are used when the reading is added.
	 */
	private void showNoReadingChoices(String str) {
		_selectedOption = ADDREADING_TO_EXISTING_POINT;
		String[] messages = { "Cancel", "Add Readings", "Tear Out" };

		final MoistureReading mr = new MoistureReading();
		StringTokenizer st = new StringTokenizer(str, "|");
		String parentId = "";
		int pos = 0;

		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (pos == 0) {// get parent id
				parentId = s;
			} else
			// time stamp
			{
				CachedInfo.globalReadingDate = s;// this will be used when
													// adding a reading
				CachedInfo.globalReadingTrip = GenericDAO.getTrip(CachedInfo.globalReadingDate);
			}
			pos++;
		}

		mr.set_parentId(parentId);

		// The third choice toggles tear-out, and adding readings is refused while the point is
		// torn out.
		final boolean isTagRemoved = GenericDAO.isTagRemoved(parentId);
		if (isTagRemoved) {
			messages[2] = "Undo Tear Out";
		} else {
			messages[2] = "Tear Out";
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(MoistureMapUpdateActivity.this);
		adb.setTitle("Options");
		adb.setItems(messages, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Index 0, Cancel, has no case and just closes the list.
				switch (which) {
				case 1:
					if (!isTagRemoved) {
						MMReadingUpdateDialog ud = new MMReadingUpdateDialog(MoistureMapUpdateActivity.this, "Add Reading", 0f, 0f, _foName,
								_foUniqueId, mr, 3);

						ud.show();
					} else {
						showMessage("Selected point has been teared out.");
					}
					break;
				case 2:
					showRemoveConfirmDialog(isTagRemoved, mr.get_parentId());
					break;
				}
			}
		});
		adb.show();

	}

	private int getSelectedTrip() {
		return Utils.getSelectedTrip();

	}

	/**
	 * Returns "--" for readings without a meter.
	 */
	private String getMeterName(String meterId) {
		if (StringUtil.isEmpty(meterId)) {
			return "--";
		} else {
			return GenericDAO.getMeterDisplayName(meterId);
		}
	}

	private void hideControls(ImageView... ivRemove) {
		for (ImageView imageView : ivRemove) {
			imageView.setVisibility(View.GONE);

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// Adds no menu items of its own.
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater();

	}

	/**
	 * Goal EMC of a point, taken from its material through MMReadingUpdateDialog.getGoalEmc; 0
	 * when the point or its material can't be found.
	 */
	private double getGoalEmc(String pointUniqueId) {
		double result = 0;
		com.fenrotix.mitigation.beans.MoistureMappingPoints mp = GenericDAO.getMoistureMapPoint(pointUniqueId);
		if (mp != null) {
			DryMoistureContent dc = GenericDAO.getDryMoistureContent(mp.get_contentId());
			if (dc != null) {
				result = Double.parseDouble(MMReadingUpdateDialog.getGoalEmc(dc));
			}

		}
		return result;
	}

	/**
	 * Remaining distance from reading to goal: the goal is rounded, the reading truncated, and
	 * negative results become 0. Example: goal 14.6 and reading 12.9 give 15 - 12 = 3; a reading
	 * of 16 gives 0.
	 */
	private String getToGo(double emcVal, double currReadingVal) {
		long val = Math.round(emcVal) - (int) currReadingVal;
		if (val <= 0)
			return "0";
		return String.valueOf(Math.round(emcVal) - (int) currReadingVal);
	}

	/**
	 * All reading rows share this handler, so it finds the clicked row by its pressed state and
	 * splits that row's tag.
	 */
	class TableRowEvtHandler implements OnClickListener {
		public void onClick(View v) {
			for (TableRow tr : _alTabRows) {
				if (tr.isPressed()) {
					StringTokenizer st = new StringTokenizer(tr.getTag().toString(), "|");
					int pos = 0;
					String pointTx = "";
					String uniqueId = "";
					int rowNo = 0;
					int goal = 0;
					while (st.hasMoreTokens()) {
						String s = st.nextToken();
						if (pos == 0) {
							uniqueId = s;
						} else if (pos == 1) {
							pointTx = s;
						} else if (pos == 2) {
							rowNo = Integer.parseInt(s);
						} else if (pos == 3) {
							// The goal is truncated to an int for the label, so 13.8 shows as 13.
							goal = (int) Double.parseDouble(s);
						} else {
							// Any token after the fourth is the reading time. It becomes the
							// global reading date and trip, which the header and later adds use.
							CachedInfo.globalReadingDate = s;// this will be used when adding a reading
							CachedInfo.globalReadingTrip = GenericDAO.getTrip(CachedInfo.globalReadingDate);
						}
						pos++;
					}
					_selectedRowToHighlight = rowNo;
					_tvGoalEmc.setText(String.valueOf("Goal Emc:" + goal));
					_tvGoalEmc.setVisibility(View.VISIBLE);
					showChoiceDialog(rowNo, pointTx, uniqueId, tr);

					// The header is refreshed to the trip of the clicked reading.
					dt = DateUtil.formatToDateTime(DateUtil.convertToDate(CachedInfo.globalReadingDate));
					TextView tvTripheader = (TextView) findViewById(R.id.tv1);
					setTripHeaderText(tvTripheader, dt);

					if (trPrevRow != null) {
						trPrevRow.setBackgroundColor(getResources().getColor(R.color.transparent));
					}
					tr.setBackgroundColor(getResources().getColor(R.color.result_minor_text));
					trPrevRow = tr;
					break;
				}
			}
		}
	}

	/**
	 * Options for a reading row; pos_index indexes the parallel id lists of the current table.
	 */
	private void showChoiceDialog(final int pos_index, final String pointTx, final String mpuniqueId, TableRow tr) {
		String[] messages = { "Update Reading", "Delete Reading", "Tag as removed", "Pictures" };
		final boolean isRemoved = GenericDAO.isTagRemoved(mpuniqueId);
		if (!isRemoved) {
			messages[0] = "Update Reading";
			messages[1] = "Delete Reading";
			messages[2] = "Tag as removed";
			messages[3] = "Pictures";
		} else {
			messages[0] = "Update Reading";
			messages[1] = "Delete Reading";
			messages[2] = "Undo Tag Removed";
			messages[3] = "Pictures";
		}
		// This overrides the third label set above, so that item reads Tear Out or Undo Tear Out.
		if (isRemoved) {
			messages[2] = "Undo Tear Out";
		} else {
			messages[2] = "Tear Out";
		}
		// Height inputs are locked while a reading row is in use.
		_etFeet.setEnabled(false);
		_etInches.setEnabled(false);
		final MoistureReading mr = new MoistureReading();
		AlertDialog.Builder adb = new AlertDialog.Builder(MoistureMapUpdateActivity.this);
		adb.setTitle("Options");
		adb.setItems(messages, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:

					if (!isRemoved) {

						// Update loads the reading fresh from the database by its id before
						// opening the edit dialog.
						String readingid = _alMreadUniqueIds.get(pos_index);
						_selectedMptUniqueId = _alMptsUniqueIds.get(pos_index);
						_selectedReading = GenericDAO.getMoistureReading(readingid);
						MMReadingUpdateDialog ud = new MMReadingUpdateDialog(MoistureMapUpdateActivity.this, "Edit Reading", 0f, 0f, _foName, _foUniqueId, _selectedReading, UPDATE_READING);

						ud.show();
					} else {
						showMessage("Selected point has been teared out.");
					}
					break;

				case 1:
					// delete current reading
					if (!isRemoved) {
						// Delete copies the reading into the form and asks for confirmation before
						// deleteMoistureReading runs.
						_selectedOption = DELETE_READING;
						setReadingValues(pos_index);
						showDeleteConfirm(pointTx);
					} else {
						showMessage("Selected point has been tagged as removed");
					}
					break;
				case 2:
					showRemoveConfirmDialog(isRemoved, mpuniqueId);

					break;
				case 3:
					// Pictures finds the point through the row index.
					showImageCaptureScreen(pos_index);
					break;
				}
			}
		});
		adb.show();
	}

	// toggles the removed flag of the selected moisture point
	private void showRemoveConfirmDialog(final boolean isRemoved, final String mpid) {
		String text = "";
		if (isRemoved) {
			text = "Are you sure to Undo Tear out for the selected point?";
		} else {
			text = "Are you sure to Tear out the selected point?";
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(MoistureMapUpdateActivity.this);
		adb.setMessage(text);

		adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					String sql = null;
					if (isRemoved) {
						sql = "UPDATE MOISTUREMAPPINGPOINTS SET REMOVED='0',DIRTY=1 WHERE UNIQUEID=?";
					} else {
						sql = "UPDATE MOISTUREMAPPINGPOINTS SET REMOVED='1',DIRTY=1 WHERE UNIQUEID=?";
					}
					// Toggles REMOVED. Errors are swallowed, and the table is rebuilt either way.
					DBInitializer.getDbHelper().tryExecuteWithArgs(sql, mpid);
				} catch (Throwable e) {
				}
				showReadingList();
			}
		});

		adb.setNegativeButton("No", null);
		adb.show();
	}

	/**
	 * Lists the area's wall objects with a "Select" entry at index 0. Choice n copies to the
	 * object at n-1, and index 0 does nothing.
	 */
	private void showAvailableWalls(final String pointUniqueId) {
		com.fenrotix.mitigation.beans.MoistureMappingPoints oMp = GenericDAO.getMoistureMapPoint(pointUniqueId);
		final ArrayList alFo = GenericDAO.getWallObjects(_areaId);
		if (alFo != null && alFo.size() > 0) {
			String[] list = new String[alFo.size() + 1];
			list[0] = "Select";
			int i = 1;
			for (Object o : alFo) {
				FloorObject fo = (FloorObject) o;
				String name = _areaName + "->" + fo.get_name();
				list[i] = name;
				i++;
			}
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Copy " + _areaName + "->" + _foName + "->" + oMp.get_point_tx() + " to");
			adb.setItems(list, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					if (which > 0) {
						FloorObject selectedFo = (FloorObject) alFo.get(which - 1);
						copyPoint(pointUniqueId, selectedFo.get_uniqueId());

					}

				}
			});
			adb.show();
		} else {
			Utils.showMessage1(this, "Walls not found");
		}

	}

	/**
	 * Copies a point to another floor object: first a new point record, then each active reading
	 * of the old point under the new point id.
	 */
	private void copyPoint(String oldPointUniqueId, String _parentUniqueId) {
		com.fenrotix.mitigation.beans.MoistureMappingPoints oMp = GenericDAO.getMoistureMapPoint(oldPointUniqueId);
		String newGuid = createPointRecord(oMp, _parentUniqueId);

		// Now copy all reading records
		ArrayList<MoistureReading> alMReadings = GenericDAO.getMoistureReadings(oldPointUniqueId, "1");
		for (MoistureReading mr : alMReadings) {
			createReadingRecord(newGuid, mr);
		}

	}

	/**
	 * The new point number comes from the target parent, and the wall names of source and target
	 * decide the copied height.
	 */
	private String createPointRecord(com.fenrotix.mitigation.beans.MoistureMappingPoints oMp, String _parentUniqueId) {

		String guid = StringUtil.getGuid();
		int newTx = GenericDAO.getLastPointTxValue(_parentUniqueId);

		String currentWallName = GenericDAO.getWallName(_foUniqueId);
		String targetWallName = GenericDAO.getWallName(_parentUniqueId);

		createMapPointRecord(guid, newTx, oMp, currentWallName, targetWallName, _parentUniqueId);

		return guid;
	}

	/**
	 * Copies one reading under the new point. Values, meter, trip, trip day and creation data come
	 * from the source reading, but TIMESTAMP is set from CachedInfo.globalReadingDate.
	 */
	private void createReadingRecord(String newGuid, MoistureReading mr) {

		String reading_Id = StringUtil.getGuid();
		String date = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
		ContentValues cv = new ContentValues();
		String readingTime = DateUtil.formatTo24Hours(DateUtil.convertToDate(CachedInfo.globalReadingDate));
		cv.put("UNIQUEID", reading_Id);

		cv.put("PARENTID", newGuid);
		cv.put("READING", mr.get_reading());
		cv.put("EMC", mr.get_emc());
		cv.put("STANDARD_EMC", mr.get_ds());

		date = date.replaceAll("/", "-");
		cv.put("CREATION_DT", mr.get_creation_dt());
		cv.put("CREATION_USER_ID", mr._creation_user_id);

		// This trip and day come from today's date and only feed the trip table entry.
		int[][] details = MitigationExceptionUtils.getTripAndTripDay(date);
		int trip = details[0][0];
		int tripday = details[0][1];
		cv.put("TRIP", mr.get_trip());
		cv.put("TRIPDAY", mr._tripDay);
		cv.put("TEMP", mr.get_temp());
		cv.put("ACTIVE", "1");
		cv.put("METER_ID", mr.get_meterId());
		cv.put("TIMESTAMP", readingTime);
		cv.put("LOSS_ID_NB", GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_id_nb());
		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			dbh.insertRow("MOISTUREREADING", cv);
			if (GenericDAO.lossCreatedOnDevice()) {
				GenericDAO.updateLossChangedStatus("1");
			}
			GenericDAO.addInfoToTripTable(trip, tripday, date);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts the copied point with the source's material, coordinates and active flag. An empty
	 * height text becomes the numeric height plus zero inches, so "2" becomes 2'0''.
	 */
	private void createMapPointRecord(String uniqueId, int newTx, com.fenrotix.mitigation.beans.MoistureMappingPoints oMp, String currentWallName,
			String targetWallName, String parentId) {
		ContentValues cv = new ContentValues();
		String height = getHeight(oMp, currentWallName, targetWallName);
		String heightTx = getHeightTx(oMp, currentWallName, targetWallName);
		heightTx = StringUtil.isEmpty(heightTx) ? height + "'0''" : heightTx;
		cv.put("UNIQUEID", uniqueId);
		cv.put("POINT_TX", newTx);
		cv.put("PARENTID", parentId);
		cv.put("ParentType", oMp.get_parentType());
		cv.put("X", oMp.get_x());
		cv.put("Y", oMp.get_y());
		cv.put("HEIGHT", height);
		cv.put("CONTENTID", oMp.get_contentId());
		cv.put("CONTENTNAME", oMp.get_contentName());
		cv.put("HEIGHT_TX", heightTx);
		cv.put("MATERIALUNIT", oMp.get_materialUnit());
		cv.put("ACTIVE", oMp.get_active());
		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			dbh.insertRow("MOISTUREMAPPINGPOINTS", cv);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Height for a copy. The same name, or wall to wall, keeps the source height; wall to ceiling
	 * or floor gives "0"; ceiling or floor to a wall gives "2"; any other pair gives "0". Prefix
	 * matches are case-sensitive; only the equality check ignores case.
	 */
	private String getHeight(com.fenrotix.mitigation.beans.MoistureMappingPoints oMp, String from, String to) {
		String height = "0";
		if (from.equalsIgnoreCase(to)) {
			height = oMp.get_height();
		} else if (from.startsWith("Wall") && to.startsWith("Wall")) {
			height = oMp.get_height();
		} else if (from.startsWith("Wall") && to.startsWith("Ceiling")) {
			height = "0";
		} else if (from.startsWith("Wall") && to.startsWith("Floor")) {
			height = "0";
		} else if (from.startsWith("Ceiling") && to.startsWith("Wall")) {
			height = "2";
		} else if (from.startsWith("Floor") && to.startsWith("Wall")) {
			height = "2";
		} else {
			height = "0";
		}
		return height;
	}

	/**
	 * Text twin of getHeight with the same cases, giving the source text, "0'0''" or "2'0''".
	 */
	private String getHeightTx(com.fenrotix.mitigation.beans.MoistureMappingPoints oMp, String from, String to) {
		String heightTx = "0'0''";
		if (from.equalsIgnoreCase(to)) {
			heightTx = oMp.get_heightTx();
		} else if (from.startsWith("Wall") && to.startsWith("Wall")) {
			heightTx = oMp.get_heightTx();
		} else if (from.startsWith("Wall") && to.startsWith("Ceiling")) {
			heightTx = "0'0''";
		} else if (from.startsWith("Wall") && to.startsWith("Floor")) {
			heightTx = "0'0''";
		} else if (from.startsWith("Ceiling") && to.startsWith("Wall")) {
			heightTx = "2'0''";
		} else if (from.startsWith("Floor") && to.startsWith("Wall")) {
			heightTx = "2'0''";
		} else {
			heightTx = "0'0''";
		}
		return heightTx;

	}

	private void showDeleteConfirm(final String pointTx) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(Messages.MM_READING_DEL);
		b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteMoistureReading(pointTx);
			}
		});
		b.setNegativeButton("No", null);
		b.show();
	}

	private int _fromScreen;

	/**
	 * Opens the picture list for a point and finishes this screen, so coming back means starting
	 * it again.
	 */
	private void showImageCaptureScreen(String pointUniqueId) {
		try {
			Intent i = new Intent(this, PictureListsActivity.class);
			i.putExtra("ID", pointUniqueId);
			i.putExtra("TYPE", "MMPOINT");
			i.putExtra("fromScreen", "MM");
			i.putExtra("DISPLAY", "Moisture Monitoring Point");
			startActivity(i);
			finish();
		} catch (Exception e) {
			Utils.showMessage1(this, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Same as the overload above, but finds the point from a reading row index and sends no
	 * DISPLAY extra. An index out of range is caught and shown as a message.
	 */
	private void showImageCaptureScreen(int position) {
		try {
			String pointUniqueId = _alMptsUniqueIds.get(position);
			Intent i = new Intent(this, PictureListsActivity.class);
			i.putExtra("ID", pointUniqueId);
			i.putExtra("TYPE", "MMPOINT");
			i.putExtra("fromScreen", "MM");
			startActivity(i);
			finish();
		} catch (Exception e) {
			Utils.showMessage1(this, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Loads the reading at row pos into the outer form as whole numbers, so reading 14.7 shows as
	 * 14. A temperature that won't parse leaves the field blank.
	 */
	private void setReadingValues(int pos) {
		String readingid = _alMreadUniqueIds.get(pos);
		_selectedMptUniqueId = _alMptsUniqueIds.get(pos);
		_selectedReading = GenericDAO.getMoistureReading(readingid);
		_etReading.setText("" + (int) _selectedReading.get_reading());
		try {
			float f = Float.parseFloat(_selectedReading.get_temp());
			_etTemp.setText("" + (int) f);
		} catch (Throwable e) {
			e.printStackTrace();
			_etTemp.setText("");
		}
		_etEmc.setText("" + String.valueOf((int) _selectedReading.get_emc()));
	}

	/**
	 * Last highlighted row; its background is reset before another row is highlighted.
	 */
	private TableRow trPrevRow;

	/**
	 * Edit dialog for one reading. It shares the outer alMstMtr and _alMoistContent lists, which
	 * its constructor reloads, and writes heights through the outer getAsFeet and the outer height
	 * fields.
	 */
	class ReadingUpdateDialog extends Dialog implements android.view.View.OnClickListener {

		private boolean touched;
		public EditText _etEmc, _etReading, _etDs;
		public EditText _etTemp;
		public EditText _etFeet;
		private Activity mActivity;
		private TextView _tvHeight, _tvTitle;
		private Button _btnSave, _btnCancel;
		private String mptUniqueId;

		private Spinner _spnWallMat, spnMstMtr;
		private TextView _tvStadEmc, _tvWallMat, _tvMstMtr;
		private String _mrParentId;
		private TextView _tvGoalEmc;
		private int _position;
		private MoistureReading moisReading;
		private boolean isAddRecord = false;

		DecimalFormat df;

		public ReadingUpdateDialog(Context context, MoistureReading mReading, boolean addRecord) {
			super(context);
			df = new DecimalFormat("#.00");
			alMstMtr = GenericDAO.getMoistureMeter();
			mActivity = (Activity) context;
			isAddRecord = addRecord;
			moisReading = mReading;
			// The title bar must be removed before setContentView is called.
			requestWindowFeature(Window.FEATURE_NO_TITLE);// remove title bar
			setContentView(R.layout.readingupdatedialog);
			_alMoistContent = GenericDAO.getDryMoistureContent();
			setUpUi();
			attachListener();
			setVisibility();

			try {
				// EMC and dry standard are shown rounded to one decimal; a value that fails is
				// logged and left blank.
				_etEmc.setText(StringUtil.toString(Utils.round(moisReading.get_emc(), 1)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				_etDs.setText(StringUtil.toString(Utils.round(moisReading.get_ds(), 1)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// For an existing reading, reading, temperature, meter, material and height are filled
			// in as well.
			if (!isAddRecord) {
				setValues();
			}

		}

		/**
		 * Positions start at 1, so list entry i maps to selection i+1; with no match the selection
		 * stays unchanged.
		 */
		private void setMeterSelection(String mstMtrId) {
			int pos = 1;
			for (MoistureMeter m : alMstMtr) {
				if (m.getId().equalsIgnoreCase(mstMtrId)) {
					spnMstMtr.setSelection(pos);
					break;
				}
				pos++;
			}
		}

		private void setMatSelection(String mat) {
			int pos = 1;
			for (DryMoistureContent content : _alMoistContent) {
				if (content.get_contentIdNb().equalsIgnoreCase(mat)) {
					_spnWallMat.setSelection(pos);
					break;
				}
				pos++;
			}
		}

		private void setValues() {
			this._etReading.setText(StringUtil.toString(Utils.round(moisReading.get_reading(), 1)));
			this._etTemp.setText(StringUtil.toString(moisReading.get_temp()));

			// The meter id is read back from the database, and the label's tag keeps it for later
			// validation and lookups.
			String mstMtr = GenericDAO.getMeterId(moisReading.get_uniqueId());

			if (StringUtil.isEmpty(mstMtr)) {
				_tvMstMtr.setText("");
			} else {
				String meterDisplayName = GenericDAO.getMeterDisplayName(mstMtr);

				if (!StringUtil.isEmpty(meterDisplayName)) {
					_tvMstMtr.setText(meterDisplayName);
				} else {
					_tvMstMtr.setText("");
				}
				_tvMstMtr.setTag(mstMtr);
			}

			this._tvWallMat.setText(StringUtil.toString(moisReading.ContentName()));

			this._tvHeight.setText(StringUtil.toString(moisReading.get_height()));

		}

		/**
		 * Save is hidden when no dry materials are stored.
		 */
		private void setVisibility() {
			if (_alMoistContent != null && _alMoistContent.size() > 0) {
				_btnSave.setVisibility(View.VISIBLE);
			} else {
				_btnSave.setVisibility(View.GONE);
			}

		}

		private void setUpUi() {

			_tvTitle = (TextView) findViewById(R.id.txtTitle);
			_etEmc = (EditText) findViewById(R.id.etEmc);
			// EMC is not typed in; it is filled from the material, the meter and the dry standard.
			_etEmc.setEnabled(false);
			_etReading = (EditText) findViewById(R.id.etRh1);
			_etTemp = (EditText) findViewById(R.id.etTemp);

			_btnSave = (Button) findViewById(R.id.btnSave2);
			_btnCancel = (Button) findViewById(R.id.btnClose);
			_tvHeight = (TextView) findViewById(R.id.txtHeight);
			_tvStadEmc = (TextView) findViewById(R.id.txtstadEmc);
			_tvWallMat = (TextView) findViewById(R.id.txtWallmat);
			_btnSave.setOnClickListener(this);
			_btnCancel.setOnClickListener(this);
			_tvMstMtr = (TextView) findViewById(R.id.tvMstMtr);
			_tvGoalEmc = (TextView) findViewById(R.id.txtGoalEmc);

			_tvMstMtr.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.info8483), null);
			_tvMstMtr.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (alMstMtr != null && alMstMtr.size() > 0) {
						showMeterSelectionPopup(_tvMstMtr);
					} else {
						Utils.showMessage1(mActivity, "Moisture meters not found");
					}
				}
			});

			_etDs = (EditText) findViewById(R.id.etDs);
			_etDs.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Clearing the dry standard clears the EMC. Otherwise the goal is recomputed
					// from the standard, the material tag and the meter tag, and a missing tag
					// throws and is only logged.
					if (StringUtil.isEmpty(s.toString())) {
						_etEmc.setText("");
					} else {
						try {
							// setGoalEmc writes only the EMC field, so this watcher doesn't
							// trigger itself.
							setGoalEmc(s.toString(), _tvWallMat.getTag().toString(), _tvMstMtr.getTag().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});

			_tvWallMat.setCompoundDrawablesWithIntrinsicBounds(null, null, mActivity.getResources().getDrawable(R.drawable.info8483), null);
			_tvWallMat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_alMoistContent != null && _alMoistContent.size() > 0) {
						showMaterialSelectionPopup(_tvWallMat);
					} else {
						Utils.showMessage1(mActivity, "Wall materials not found");
					}
				}
			});

		}

		private void showMaterialSelectionPopup(final TextView tvMat) {
			// Index 0 is the --Select-- entry, so item p maps to material p-1.
			final String[] items = new String[_alMoistContent.size() + 1];
			items[0] = "--Select--";
			int index = 1;
			for (DryMoistureContent d : _alMoistContent) {
				items[index] = d.get_materialName();
				index++;
			}

			materialSelectionDialog = new Dialog(mActivity);
			materialSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			materialSelectionDialog.setContentView(R.layout.dummy);
			final ListView listView = (ListView) materialSelectionDialog.findViewById(R.id.expandableListView1);
			listView.setAdapter(new ArrayAdapter(this.mActivity, android.R.layout.simple_list_item_1, items));

			// The popup is placed 450 pixels left of the label's x position, at the label's y.
			materialSelectionDialog.getWindow().getAttributes().x = (int) tvMat.getX() - 450;
			materialSelectionDialog.getWindow().getAttributes().y = (int) tvMat.getY();
			materialSelectionDialog.show();
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position > 0) {
						tvMat.setText(_alMoistContent.get(position - 1).get_materialName());
						String matId = _alMoistContent.get(position - 1).get_contentIdNb();
						tvMat.setTag(matId);

						// Without a meter, EMC and dry standard are cleared. With one, per-meter
						// values are looked up, falling back to the moisture content table when
						// either value is missing.
						if (StringUtil.isEmpty(StringUtil.toString(_tvMstMtr.getTag()).toString())) {// meter not selected
							_etEmc.setText("");
							_etDs.setText("");
						} else {
							String ds = GenericDAO.getEmcByContentAndMeter(matId, StringUtil.toString(_tvMstMtr.getTag()).toString(), "STANDARD_EMC");
							String emc = GenericDAO.getEmcByContentAndMeter(matId, StringUtil.toString(_tvMstMtr.getTag()).toString(), "EMC");
							if (StringUtil.isEmpty(ds) || StringUtil.isEmpty(emc)) {
								setEmcValuesFromMoistureContentTab(matId, StringUtil.toString(_tvMstMtr.getTag()).toString());
							} else {
								_etEmc.setText(emc);
								// Setting the dry standard fires the watcher, which then replaces
								// this EMC with the MMapUtils.getGoalEmc result.
								_etDs.setText(ds);
							}
						}

					}
					if (materialSelectionDialog != null) {
						materialSelectionDialog.dismiss();
					}
					// The popup reference is cleared after dismissal, so the next popup starts
					// fresh.
					materialSelectionDialog = null;
				}
			});
		}

		Dialog materialSelectionDialog;

		private void showMeterSelectionPopup(final TextView tvMat) {
			// Same layout as the material popup; item p maps to meter p-1.
			final String[] items = new String[alMstMtr.size() + 1];
			items[0] = "--Select--";
			for (int i = 0; i < alMstMtr.size(); i++) {
				items[i + 1] = alMstMtr.get(i).getName();
			}

			materialSelectionDialog = new Dialog(mActivity);
			materialSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			materialSelectionDialog.setContentView(R.layout.dummy);
			final ListView listView = (ListView) materialSelectionDialog.findViewById(R.id.expandableListView1);
			listView.setAdapter(new ArrayAdapter(this.mActivity, android.R.layout.simple_list_item_1, items));

			materialSelectionDialog.getWindow().getAttributes().x = (int) tvMat.getX() - 450;
			materialSelectionDialog.getWindow().getAttributes().y = (int) tvMat.getY();

			materialSelectionDialog.show();
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position > 0) {
						tvMat.setText(alMstMtr.get(position - 1).getName());
						String mtrId = alMstMtr.get(position - 1).getId();
						tvMat.setTag(alMstMtr.get(position - 1).getId());
						// This popup is called with the meter label, so its tag was just set and
						// this check passes for any non-empty meter id.
						if (!StringUtil.isEmpty(StringUtil.toString(_tvMstMtr.getTag()).toString())) {

							String ds = GenericDAO.getEmcByContentAndMeter(StringUtil.toString(_tvWallMat.getTag()).toString(), mtrId, "STANDARD_EMC");
							String emc = GenericDAO.getEmcByContentAndMeter(StringUtil.toString(_tvWallMat.getTag()).toString(), mtrId, "EMC");
							if (StringUtil.isEmpty(ds) || StringUtil.isEmpty(emc)) {// no standard emc available
								setEmcValuesFromMoistureContentTab(StringUtil.toString(_tvWallMat.getTag()).toString(), mtrId);
							} else {
								_etEmc.setText(emc);
								_etDs.setText(ds);
								setGoalEmc(ds, StringUtil.toString(_tvWallMat.getTag()).toString(), mtrId);
							}

						}
					} else {
						// --Select-- clears the meter and both EMC fields.
						_tvMstMtr.setText("--");
						_tvMstMtr.setTag("");
						_etEmc.setText("");
						_etDs.setText("");
					}
					if (materialSelectionDialog != null) {
						materialSelectionDialog.dismiss();
					}
					materialSelectionDialog = null;
				}
			});
		}

		/**
		 * Fills dry standard and EMC from the moisture content default and variance. A PER
		 * variance is a percentage: default 12 with 10 gives 13.2, stored as 13. Any other
		 * variance type is added, so 12 with 3 gives 15. A non-numeric content id or no match
		 * clears both fields.
		 */
		private void setEmcValuesFromMoistureContentTab(String contentIdNb, String meterId) {
			// check moisture for the selected material
			MoistureContent mContent = null;
			try {
				mContent = GenericDAO.getMoistureContent(meterId, Integer.parseInt(contentIdNb));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (mContent != null) {
				int defaultValue = (int) mContent.getDefaultValue();
				_etDs.setText(String.valueOf(defaultValue));
				double varianceValue = mContent.getVariance();
				if ("PER".equalsIgnoreCase(mContent.getVarianceType())) {
					_etEmc.setText(String.valueOf((int) (defaultValue * (varianceValue / 100.0 + 1.0))));
				} else {
					_etEmc.setText(String.valueOf((int) (defaultValue + varianceValue)));
				}
			} else {
				_etDs.setText("");
				_etEmc.setText("");
			}
		}

		/**
		 * Goal EMC from MMapUtils for the given dry standard, material and meter, shown
		 * unformatted as a double.
		 */
		private void setGoalEmc(String ds, String matId, String meterId) {
			double goalemc = MMapUtils.getGoalEmc(ds, matId, meterId);
			_etEmc.setText(String.valueOf(goalemc));
		}

		private android.widget.AdapterView.OnItemSelectedListener Spinner_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int ppos, long id) {
				// Ignored while touched is false. Otherwise the spinner position indexes
				// _alMoistContent directly.
				if (!touched) {
					return;
				}
				if (_alMoistContent != null && _alMoistContent.size() > 0) {
					_etEmc.setText(_alMoistContent.get(ppos).get_emcVal());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		/**
		 * Two-decimal text for a number and "0" for zero, so 3.14159 gives "3.14". The parse sits
		 * outside the try, so non-numeric input throws, and String.format uses the default locale.
		 */
		private String formatToTwoDigits(Object d) {

			double dsVal = Double.parseDouble(d.toString());
			try {
				if (dsVal == 0.0) {
					return "0";
				} else {
					return String.format("%.2f", dsVal);
				}
			} catch (Exception e) {
				return d.toString();
			}

		}

		/**
		 * Writes the edited values to the reading, with the height taken from the outer feet and
		 * inch fields. Reading and EMC must parse as floats, or the method throws before writing.
		 * When a meter is chosen, it then asks about updating other points.
		 */
		private void updateMoistureReading(String uniqueId, String emc, String reading, String temp, String mstMtr, String ds) {
			ContentValues cv = new ContentValues();
			float emcVal = Float.parseFloat(emc);
			cv.put("READING", Float.parseFloat(reading));
			cv.put("EMC", emcVal);
			cv.put("STANDARD_EMC", ds);
			cv.put("TEMP", temp);
			cv.put("DIRTY", 1);
			cv.put("HEIGHT", getAsFeet());
			if (!"Floor".equalsIgnoreCase(_foName) && !"Ceiling".equalsIgnoreCase(_foName)) {
				cv.put("HEIGHT_TX", _etFeet.getText().toString() + "'" + _etInches.getText().toString() + "''");
			} else {
				cv.put("HEIGHT_TX", "0'0''");
			}
			StringUtil.formatDate(StringUtil.getUTCMillis());
			String date = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
			int t, tday;
			int[][] details = MitigationExceptionUtils.getTripAndTripDay(date);
			t = details[0][0];
			tday = details[0][1];

			cv.put("UPDATE_DT", StringUtil.getUTCTime2());
			cv.put("METER_ID", mstMtr);
			DBHelper dbh = DBInitializer.getDbHelper();
			try {
				// Update errors are swallowed.
				dbh.updateRowsWithArgs("MOISTUREREADING", cv, "UNIQUEID=?", uniqueId);
			} catch (Throwable e) {

			}

			if (!StringUtil.isEmpty(_tvMstMtr.getTag().toString())) {
				showConfirmPopup();
			}

		}

		/**
		 * Finds active points on the current loss's active levels and objects that use the chosen
		 * material. If the inner query matches at least one other reading for any of them, it
		 * offers to apply the new dry standard and EMC to other points through MMapUtils.
		 */
		private void showConfirmPopup() {

			boolean flag = false;
			String[] args = new String[] { CachedInfo._lossId, _tvWallMat.getTag().toString() };
			String query = "SELECT mp.uniqueid,mp.parentid,mp.point_tx FROM MoistureMappingPoints mp INNER JOIN floorobject fo ON fo.uniqueid = mp.parentid"
					+ " AND (ifnull(fo.active, '1') = '1' OR upper(fo.active) = 'TRUE' )"
					+ " INNER JOIN dry_level dl ON dl.guid_Tx = fo.floorid AND (ifnull(dl.active, '1') = '1' OR upper(dl.active) = 'TRUE' ) AND dl.parent_id_Tx = ?"
					+ " WHERE mp.contentid = ? " + " AND (ifnull(mp.active, '1') = '1' OR upper(mp.active) = 'TRUE')";
			DBHelper db = null;
			Cursor c = null;
			try {
				db = DBInitializer.getDbHelper();
				c = db.getWritableDatabase().rawQuery(query, args);
				StringBuilder sb = new StringBuilder();
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						sb.append(GenericDAO.getFloorObjectName(c.getString(1)));
						sb.append("{" + c.getString(2) + "}");
						String[] args1 = new String[] { c.getString(0), _tvWallMat.getTag().toString(), moisReading.get_uniqueId() };
						String sql = "SELECT IFNULL(STANDARD_EMC,IFNULL(EMC,0)),IFNULL(EMC,0)"
								+ "   FROM MOISTUREREADING WHERE PARENTID=? AND METER_ID=? AND UNIQUEID!=?";
						Cursor c1 = null;
						try {
							c1 = db.getWritableDatabase().rawQuery(sql, args1);
							if (c1.getCount() > 0) {
								flag = true;
							}
						} catch (Throwable e) {
							e.printStackTrace();
						} finally {
							// Each inner cursor is closed in its own finally block, and the outer
							// cursor at the end.
							GenericDAO.closeCursor(c1);
						}
					}
				}

				if (flag) {// show confirm popup
					AlertDialog.Builder b = new AlertDialog.Builder(MoistureMapUpdateActivity.this);
					b.setTitle("Information");
					b.setMessage("Do you want to update dry standard for existing readings too");
					b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MMapUtils.updateDryStdAndGoalForOtherPts(_tvWallMat.getTag().toString(), _tvMstMtr.getTag().toString(), _etDs.getText()
									.toString(), _etEmc.getText().toString());
						}
					});
					b.setNegativeButton("No", null);
					b.show();
				}
			} catch (Throwable e) {
			} finally {
				GenericDAO.closeCursor(c);
			}
		}

		private void attachListener() {
			_btnSave.setOnClickListener(this);
			_btnCancel.setOnClickListener(this);
		}

		// Add or Edit reading
		public void onClick(View v) {

			// Uses the edited reading's timestamp in update mode and the global reading date
			// otherwise, before Save or Cancel is handled.
			if (_selectedOption == UPDATE_READING) {
				boolean flag = isTimeInRange(_selectedReading.get_timeStamp());
				Utils.getTripComments(MoistureMapUpdateActivity.this._selectedReading.get_timeStamp());
			} else {
				boolean flag = isTimeInRange(CachedInfo.globalReadingDate);
				Utils.getTripComments(CachedInfo.globalReadingDate);
			}
			if (v == _btnSave) {
				boolean flag = saveMoistureReading();
			} else {
				this.dismiss();
			}
		}

		/**
		 * Updates the parent point's height from the outer feet and inch fields; floor and ceiling
		 * get 0'0'' as the text. Errors are swallowed.
		 */
		private void updateMoistureMap() {
			ContentValues cv = new ContentValues();
			cv.put("HEIGHT", getAsFeet());
			if (!"Floor".equalsIgnoreCase(_foName) && !"Ceiling".equalsIgnoreCase(_foName)) {
				cv.put("HEIGHT_TX", _etFeet.getText().toString() + "'" + _etInches.getText().toString() + "''");
			} else {
				cv.put("HEIGHT_TX", "0'0''");
			}
			DBHelper dbh = DBInitializer.getDbHelper();
			try {
				dbh.updateRowsWithArgs("MOISTUREMAPPINGPOINTS", cv, "UNIQUEID=?", moisReading.get_parentId());
			} catch (Throwable e) {

			}
		}

		/**
		 * Only existing readings are saved, in this order: validation, range check, point height,
		 * reading update, trip rebuild, success message and dismissal. With isAddRecord true it
		 * only returns the validation result.
		 */
		private boolean saveMoistureReading() {
			boolean flag = isEnterAllValidinput();

			if (flag) {
				if (!isAddRecord) {// update code
					flag = valuesInRange();
					if (!flag) {
						return flag;
					}
					// update moisture map point
					updateMoistureMap();

					// update moisture reading
					updateMoistureReading(moisReading.get_uniqueId(), _etEmc.getText().toString(), _etReading.getText().toString(),
							_etTemp.getText().toString(), StringUtil.toString(_tvMstMtr.getTag()).toString(), _etDs.getText().toString());
					// recalculate trips
					TripUtils.createTrips(CachedInfo._lossId);
					Utils.showSuccessMessage(mActivity, "Data saved successfully");
					this.dismiss();
				}
			}
			return flag;
		}

		/**
		 * Checks every rule instead of stopping at the first, so several errors can show at once.
		 * A meter, a dry standard and a reading are required, and a temperature ending in "-",
		 * such as "-" or "12-", is rejected.
		 */
		private boolean isEnterAllValidinput() {
			boolean flag = true;
			if (StringUtil.isEmpty(_tvMstMtr.getTag().toString())) {
				Utils.showMessage1(MoistureMapUpdateActivity.this, "Please select a meter");
				flag = false;
			}
			if (StringUtil.isEmpty(_etDs.getText().toString())) {
				_etDs.setError("Dry Standard value is required");
				flag = false;
			}
			if (StringUtil.isEmpty(_etReading.getText().toString())) {
				_etEmc.setError("Reading is required");
				flag = false;
			}
			if (_etTemp.getText().toString().endsWith("-")) {
				Utils.showMessage1(MoistureMapUpdateActivity.this, "Temperature is not in proper format");
				flag = false;
			}
			return flag;
		}

		private boolean isTimeInRange(String _tripDate) {
			boolean flag = Utils.isTimeInRange(_tripDate);
			return flag;
		}

		String EMC() {
			return _etEmc.getText().toString();
		}

		String Reading() {
			return _etReading.getText().toString();
		}

		String Temparature() {
			return _etTemp.getText().toString();
		}

		/**
		 * Prepares the dialog for a new reading on a point: a title with the point number and trip
		 * date, the height text (N/A for walls), then EMC and dry standard. These come from the
		 * last meter or from the material alone, falling back to the material's EMC value.
		 */
		private void setValuesToAdd(String uniqueId) {
			this._etReading.setText("");
			com.fenrotix.mitigation.beans.MoistureMappingPoints mp = GenericDAO.getMoistureMapPoint(uniqueId);
			if (mp != null) {
				if (_selectedOption == ADDREADING_TO_EXISTING_POINT) {
					String dt = DateUtil.formatToDateTime(DateUtil.convertToDate(CachedInfo.globalReadingDate));
					_tvTitle.setText("Add Reading {Point:" + mp.get_point_tx() + "} {Trip:" + dt + "}");
				}
				_tvHeight.setText(mp.get_heightTx());
				String foName = GenericDAO.getFloorObjectName(mp.get_uniqueId());
				if (foName != null && foName.startsWith("Wall")) {
					_tvHeight.setText("N/A");
				}
				String contentIdTx = mp.get_contentId();

				// set EMC
				String emc = "";
				if (StringUtil.isEmpty(lastMtrId)) {
					emc = Utils.getReadingEmc(contentIdTx);
				} else {
					emc = Utils.getReadingEmc(contentIdTx, lastMtrId, "EMC");
				}

				if (!StringUtil.isEmpty(emc)) {
					_etEmc.setText(emc);
				} else {
					DryMoistureContent dryMat = GenericDAO.getDryMoistureContent(contentIdTx);
					if (dryMat != null) {
						_etEmc.setText(dryMat.get_emcVal());
					}
				}

				// set STANDARD EMC
				String ds = "";
				if (StringUtil.isEmpty(lastMtrId)) {
					ds = Utils.getReadingDs(contentIdTx);
				} else {
					ds = Utils.getReadingDs(contentIdTx, lastMtrId, "STANDARD_EMC");
				}
				if (!StringUtil.isEmpty(ds)) {
					_etDs.setText(ds);
				} else {
					DryMoistureContent dryMat = GenericDAO.getDryMoistureContent(contentIdTx);
					// A material has no dry standard of its own; it defaults to the EMC, as IFNULL(STANDARD_EMC,EMC) does.
					if (dryMat != null) {
						_etDs.setText(dryMat.get_emcVal());
					}
				}
			}

		}

		/**
		 * Checks reading, goal EMC and dry standard against the chosen meter's range, in that
		 * order, and reports only the first failure. Example: with a range of 6 to 40, reading 45
		 * reports "40 or lesser". With no meter range found, any values pass; non-numeric fields
		 * throw.
		 */
		private boolean valuesInRange() {
			// check with meter min/max range
			double mReading = Double.parseDouble(_etReading.getText().toString());
			double ds = Double.parseDouble(_etDs.getText().toString());
			double emcVal = Double.parseDouble(_etEmc.getText().toString());
			MoistureMeter mm = GenericDAO.getMeterRange(StringUtil.toString(_tvMstMtr.getTag()).toString());
			double min = 0, max = 0;
			if (mm != null) {
				max = mm.getHighRange();
				min = mm.getLowRange();
				boolean flag = true;
				if (mReading < min) {
					Utils.showMessage1(MoistureMapUpdateActivity.this,
							"For selected meter {" + mm.getName() + "} reading should be " + min + " or higher");
					flag = false;
				} else if (mReading > max) {
					Utils.showMessage1(MoistureMapUpdateActivity.this, "For selected meter {" + mm.getName() + "} reading should be  " + max + " or lesser");
					flag = false;
				} else if (emcVal < min) {
					Utils.showMessage1(MoistureMapUpdateActivity.this, "For selected meter {" + mm.getName() + "} drying goal should be " + min
							+ " or higher");
					flag = false;
				} else if (emcVal > max) {
					Utils.showMessage1(MoistureMapUpdateActivity.this, "For selected meter {" + mm.getName() + "} drying goal should be  " + max
							+ " or lesser");
					flag = false;
				} else if (ds < min) {
					Utils.showMessage1(MoistureMapUpdateActivity.this, "For selected meter {" + mm.getName() + "} drying standard should be " + min
							+ " or higher");
					flag = false;
				} else if (ds > max) {
					Utils.showMessage1(MoistureMapUpdateActivity.this, "For selected meter {" + mm.getName() + "} drying standard should be  " + max
							+ " or lesser");
					flag = false;
				}
				return flag;
			}
			return true;
		}

		/**
		 * Downloads moisture content for the loss's franchise in the background while a progress
		 * dialog is shown.
		 */
		class DownloadWallMat extends AsyncTask<String, Integer, String> {
			ProgressScreenDialog _pDialog;

			@Override
			public void onPreExecute() {
				try {
					_pDialog = new ProgressScreenDialog(MoistureMapUpdateActivity.this, "Downloading");
					_pDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... arg) {
				// Sends a GET to Constants.SERIVCE_URL with header, body and footer parameters and
				// hands the response to JSonParsingUtil. Failures are logged, and the raw response
				// text, possibly empty, is returned.
				String url = Constants.SERIVCE_URL + "?" + getQueryString();
				String respStr = "";

				try {
					respStr = HttpUtils.getHttpGetResponse(url);
					new JSonParsingUtil().parseJsonData(MoistureMapUpdateActivity.this, respStr);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return respStr;
			}

			@Override
			public void onPostExecute(String result) {
				try {
					// Dismissal errors, such as when the dialog failed to show, are only logged.
					_pDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * The pairs are header (built from the supervisor id and the Utils-encoded password),
			 * body (the loss franid) and footer "json".
			 */
			private String getQueryString() {
				final String[][] conPairs = new String[3][2];
				String encryptedPass = Utils.getEncodedPassword(SupervisorInfo.supervisor_password);
				conPairs[0][0] = "header";
				conPairs[0][1] = getHeader(SupervisorInfo.supervisor_id, encryptedPass);
				conPairs[1][0] = "body";
				conPairs[2][0] = "footer";
				conPairs[2][1] = "json";
				Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
				String body = loss.get_franid();
				conPairs[1][1] = body;
				return this.getQueryStringForGetRequest(conPairs);
			}

			/**
			 * Joins the pairs as name=value&..., then trims the trailing &; values are appended as
			 * given.
			 */
			private String getQueryStringForGetRequest(String[][] con_pairs) {
				StringBuffer url_str = new StringBuffer();
				for (String[] con : con_pairs) {
					url_str.append(con[0]);
					url_str.append("=");
					url_str.append(con[1]);
					url_str.append("&");
				}
				String url_s1 = url_str.toString();
				url_s1 = url_s1.substring(0, url_s1.length() - 1);
				return url_s1;
			}

			/**
			 * Header text for the GETMOISTURECONTENT request, built by StringUtil from supervisor
			 * data.
			 */
			private String getHeader(String user_name, String password) {
				return StringUtil.getUrlHeader(MoistureMapUpdateActivity.this, user_name, password, "GETMOISTURECONTENT",
						StringUtil.forXML(SupervisorInfo.supervisor_franchise), "", SupervisorInfo.supervisor_lickey);
			}

		}
	}

	/**
	 * Back goes to the reading tabs through goBack and consumes the key; other keys return false
	 * without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;

		}
		return false;
	}
}
