/*
 * Shows the outside temperature, RH and GPP readings of the current loss as a table grouped by
 * trip, and lets the user add, edit or soft-delete them through popup dialogs. It can run alone or
 * as a tab inside a TabActivity; when hosted, it takes its extras from the parent, updates the
 * parent's header text and sets the tab's icon. Clicking a row sets the shared
 * CachedInfo.globalReadingDate and globalReadingTrip, and then opens either the add dialog or an
 * update/delete choice. Saving goes from the dialog's Save handler, through an optional comment
 * prompt, into calculateGPP, then saveData, then addData or updateData, and each ends by
 * rebuilding the table and the tab icon. _addMode must be set before showReadingPopupDialog is
 * called, because it controls the dialog heading, the save path and whether a row is inserted or
 * updated.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.DryOutsideLogDetail;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.ChamberUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * When getParent() is non-null the activity is a tab: extras come from the parent's intent, the
 * navigation buttons are hidden, and the header TextView and tab icon are updated.
 */
public class OutsideReadingActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Filled from the launching intent's extras in onCreate. Because they are static, a failed
	 * read leaves the values set by an earlier instance.
	 */
	public static String _dlGuid, _areaGuid, _areaName, _areaType, _fromScreen,
			_chamberGuid, _chamberIdNb;

	public Button _btnHome, _btnBack, _btnNext, _btnSave, _btnWkFlow,
			_btnCancel, _btnadd;

	/**
	 * The row highlighted by the last click. Its background is set back to transparent when
	 * another row is clicked.
	 */
	private TableRow trPrevRow;

	public TableRow _trBt;

	/**
	 * Rebound to the fields of the most recently built reading dialog. calculateGPP and the
	 * add/update methods read and clear these, so they always refer to the last dialog that was
	 * created.
	 */
	public EditText _eTemp, _eRh;

	public ArrayList<DryLogDetail> _alDryLog;

	/**
	 * Replaced for each trip inside showOutLogDetails, so after a rebuild it holds only the
	 * readings of the last trip listed.
	 */
	public ArrayList<DryOutsideLogDetail> _alOsLog;

	private ArrayList<WorkGroupItems> _alWgItems;

	/**
	 * When null, Next goes to SelectDryingChamberActivity and Back goes to FpDefinitionActivity.
	 */
	private Class _nextClass, _prevClass;

	/**
	 * _id is the outside log guid used for listing, adding and the tab icon. _type selects the log
	 * kind; only "os" is acted on by showList and deleteReading.
	 */
	public String _id,
			_type;

	/**
	 * True means Save inserts a new row under the heading "Add Readings". False means Save updates
	 * the DryOutsideLogDetail passed to the dialog, which then must not be null.
	 */
	public boolean _addMode = true;

	private TextView _tvMsg;
	private CheckBox cbShowAll;

	private int _selectedRowToHighlight;

	/**
	 * The trip date formatted for the header. It stays "" until CachedInfo.globalReadingDate is
	 * non-empty.
	 */
	String dt = "";
	/**
	 * Assigned near the end of onCreate and used by the dialog's Save handler to hide the
	 * keyboard.
	 */
	InputMethodManager imm = null;

	/**
	 * Reads the extras, picks the outside log, builds the table, and blocks adding until a trip
	 * date is cached.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = null;

		// A hosted tab reads the parent's intent, so the tab host's extras take priority.
		// getExtras() returns null for an intent with no extras; the resulting exception is
		// printed and the fields are left unchanged.
		try {
			if (getParent() != null) {
				intent = getParent().getIntent();
			} else {
				intent = getIntent();
			}

			_dlGuid = intent.getExtras().getString("levelGuid");
			_areaGuid = intent.getExtras().getString("areaGuid");
			_areaName = intent.getExtras().getString("areaName");
			_areaType = intent.getExtras().getString("areaType");

			// which screen ...
			_fromScreen = intent.getExtras().getString("fromScreen");
			_chamberGuid = intent.getExtras().getString("chamberid");
			_chamberIdNb = intent.getExtras().getString("chamberidnb");
		} catch (Exception e) {
			
			e.printStackTrace();
		}

        // dt is derived only when a trip date is cached; otherwise the header text uses the "No
        // Trip Selected" form below.
        if(!StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
			dt = DateUtil.formatToDateTime(DateUtil.convertToDate(CachedInfo
					.globalReadingDate));
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		try {
			Intent i = getIntent();
			i.getExtras().getBoolean("isdehu");
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		// _type and _id always come from this activity's own intent, even when the other extras
		// come from the parent.
		try {
			_type = getIntent().getExtras().getString("log");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		try {
			_id = getIntent().getExtras().getString("id");
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		// An absent "log" extra falls back to "os", which is the only type the list and delete
		// code handle.
		if (StringUtil.isEmpty(_type)) // no type specified
			_type = "os";

		// With no "id" extra, the active outside log guid is looked up with the "O" key.
		if (StringUtil.isEmpty(_id)) {
			_id = GenericDAO.getOutsideLogGuid("O");
		}

		setContentView(R.layout.outsidereading);

		// initialize must run before showList because showOutLogDetails reads cbShowAll, which
		// initialize binds and checks.
		initialize();
		attachListeners();
		showList();

		if (getParent() != null) {
			// tv1 belongs to the parent's layout, so _tvMsg stays null when the activity is not
			// hosted in a tab.
			_tvMsg = (TextView) getParent().findViewById(R.id.tv1);
	if(StringUtil.isEmpty(CachedInfo.globalReadingDate)){

		_tvMsg.setText("Outside {No Trip Selected}");
	}else
		setTripHeaderText(_tvMsg,dt);

		}

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Without a cached trip date, adding is disabled and the user is asked to pick a trip. The
		// add button is not re-enabled anywhere in this class.
		if(StringUtil.isEmpty(CachedInfo.globalReadingDate)){

			_btnadd.setEnabled(false);
			tripAlert();
		}
	}

	/**
	 * Ok moves to TripSelectActivity. Cancel only closes the alert, leaving the add button
	 * disabled.
	 */
	private void tripAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Trip Alert");
		builder.setMessage("No trip added. You should add a trip to add/edit readings");

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.changeActivity(OutsideReadingActivity.this, TripSelectActivity.class);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * Resets _type and _id on every resume, so the log looked up with "O" replaces any "id" extra.
	 * On first start this means the table is built once in onCreate and again here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		_type = "os";
		_id = GenericDAO.getOutsideLogGuid("O");

		showList();
	}

	/**
	 * Clears the highlight index and rebuilds the table only for the "os" type.
	 */
	public void showList() {

		_selectedRowToHighlight = 0;

		if ("os".equalsIgnoreCase(_type))
			showOutLogDetails(_id);
	}

	/**
	 * Loads the chosen reading, switches to edit mode and opens the dialog pre-filled with its RH
	 * and temperature.
	 */
	private void setValues(String selGuid) {

		DryOutsideLogDetail dol = GenericDAO.getOsLogDetail(selGuid, "1");
		_addMode = false;
		Dialog dlg = showReadingPopupDialog(dol);
		dlg.show();
	}

	/**
	 * Html.fromHtml renders the trip date in bold yellow after the plain word "Outside".
	 */
	private void setTripHeaderText(TextView tv, String dt) {
		String header = "Outside <font color='yellow'><b> {Trip:" + dt + "}</font></b>";
		tv.setText(Html.fromHtml(header));
	}

	private void initialize() {

		_btnBack = (Button) findViewById(R.id.ButtonDcBack);
		_btnHome = (Button) findViewById(R.id.ButtonDcHome);
		_btnadd = (Button) findViewById(R.id.button16); // add
		_btnNext = (Button) findViewById(R.id.Button01);
		_btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_nextClass == null)
					Utils.changeActivity(OutsideReadingActivity.this,
							SelectDryingChamberActivity.class);
				else
					Utils.changeActivity(OutsideReadingActivity.this,
							_nextClass);
			}
		});

		// The add dialog is made non-cancelable, so the back key cannot close it; only Save or
		// Cancel dismiss it.
		_btnadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_addMode = true;
				Dialog dlg = showReadingPopupDialog(null);
				dlg.setCancelable(false);
				dlg.show();
			}
		});

		_btnWkFlow = (Button) findViewById(R.id.Button02);
		_btnWkFlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new WorkflowDialog(OutsideReadingActivity.this).show();
			}
		});

		// In tab mode the parent provides navigation, so the local Home, Next, Back and Workflow
		// buttons are hidden.
		if (getParent() != null) {
			_btnHome.setVisibility(View.GONE);
			_btnNext.setVisibility(View.GONE);
			_btnBack.setVisibility(View.GONE);
			_btnWkFlow.setVisibility(View.GONE);

		}

		cbShowAll = (CheckBox) findViewById(R.id.checkBox4);
		// Toggling rebuilds the table: checked lists every trip of the loss, unchecked lists only
		// CachedInfo.globalReadingTrip.
		cbShowAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					boolean b) {
				showOutLogDetails(_id);
			}
		});
		cbShowAll.setChecked(true);
	}

	private void attachListeners() {

		_btnHome.setOnClickListener(this);
		_btnBack.setOnClickListener(this);

	}

	/**
	 * Yes forces add mode and opens a blank reading dialog; No only closes the warning.
	 */
	private void showDataExistsWarning() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning");
		builder.setMessage("Readings exist for selected trip.\nIf required, you are recommended to update readings for selected trip. \nIf you still wish to add a new reading press Yes else press No.");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_addMode = true;
				showReadingPopupDialog(null).show();
			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	/**
	 * Rebuilds both tables from scratch: a four-column header (TRIP, TEMP, RH, GPP), then for each
	 * trip either a single "No Readings" placeholder row or one row per reading from the given
	 * log. Each column is sized from a quarter share of the screen width.
	 */
	public void showOutLogDetails(String areaGuid) {

		DisplayMetrics dm = new DisplayMetrics();
		DryOutsideLogDetail dol = null;
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		TableLayout tlHdr = (TableLayout) findViewById(R.id.TableLayoutHdr);
		TableLayout tl = (TableLayout) findViewById(R.id.TableLayoutDryAreas);

		tlHdr.removeAllViews();
		tl.removeAllViews();

		// header here ...
		TableRow tr = new TableRow(this);
		UIUtils.setTableRowLayout(tr);

		TextView tvTs = UIUtils.addMmapListTextItem(tr, this, "TRIP", width, 4,
				true);
		TextView tvTemp = UIUtils.addMmapListTextItem(tr, this, "TEMP", width,
				4, true);
		TextView tvRh = UIUtils.addMmapListTextItem(tr, this, "RH", width, 4,
				true);
		TextView tvGpp = UIUtils.addMmapListTextItem(tr, this, "GPP", width, 4,
				true);

		tr.setGravity(Gravity.CENTER_HORIZONTAL);
		tr.setBackgroundColor(getResources().getColor(R.color.menubarColor));

		tlHdr.addView(tr);

		ArrayList<TripTable> oslist = null;
		// CachedInfo.globalReadingTrip is read only when the "show all" box is unchecked.
		if (!cbShowAll.isChecked()) {
			int trip = CachedInfo.globalReadingTrip;
			oslist = GenericDAO.getTripTableData(CachedInfo._lossId, trip);
		} else
			oslist = GenericDAO.getTripTableData(CachedInfo._lossId);

		if (oslist != null && oslist.size() > 0) {
			for (final TripTable t : oslist) {

				// Readings are fetched per trip with the "1" flag, so a trip row appears even when
				// its readings list is empty.
				_alOsLog = GenericDAO.getOsLogDetails(areaGuid, "1", t.getTrip());

				// The placeholder's tag is the trip's minimum date with no "|", which the click
				// handler treats as a request to add a reading for that date.
				if (_alOsLog == null
						|| _alOsLog.size() == 0) {

					String tt = "";
					if (!StringUtil.isEmpty(t.getMinDate())) {
						tt = StringUtil.toString(t.getMinDate());
					} else
						tt = StringUtil.toString(t.getMinDate());
					
					// Hyphens become slashes and "T" becomes a space, so a "yyyy-MM-ddTHH:mm" form
					// can be parsed and shown without the year. Any failure keeps the partly
					// converted string.
					try {
						tt = tt.replaceAll("-", "/");
						tt = tt.replaceAll("T", " ");
						tt = StringUtil.formatDateWithoutYears(StringUtil.parseStringDate(tt));
					}catch (Throwable t1){
						t1.printStackTrace();
					}

					TableRow trr = new TableRow(this);
					trr.setPadding(0, Utils.convertDpeqvPix(this, 12), 0,
							Utils.convertDpeqvPix(this, 12));
					tvTs = UIUtils
							.addListTextItem(trr, this, tt, width, 4);
					tvTs.setText(Html.fromHtml("<font color='blue'><b>" + tt
							+ "</b></font>"));
					tvTemp = UIUtils
							.addListTextItem(trr, this, "No Readings", width, 4);
					tvTemp.setTextColor(getResources().getColor(R.color.badColor));
					tl.addView(trr);
					trr.setTag(t.getMinDate());
					trr.setOnClickListener(new TableRowEvtHandler());

					continue;
				}

				int sz = _alOsLog.size();
				for (int i = 0; i < sz; i++) {
					TableRow rows = new TableRow(this);
					rows.setPadding(0, Utils.convertDpeqvPix(this, 12), 0,
							Utils.convertDpeqvPix(this, 12));
					dol = _alOsLog.get(i);

					// The reading's own log timestamp is preferred; the creation date is used only
					// when it is empty.
					String tt = "";
					if (!StringUtil.isEmpty(dol.get_log_dt_ts())) {
						tt = StringUtil.toString(dol.get_log_dt_ts());
					} else
						tt = StringUtil.toString(dol.get_creation_dt());
					
					try {
						tt = tt.replaceAll("-", "/");
						tt = tt.replaceAll("T", " ");
						tt = StringUtil.formatDateWithoutYears(StringUtil.parseStringDate(tt));
					}catch (Throwable t1){
						t1.printStackTrace();
					}

					tvTs = UIUtils.addListTextItem(rows, this, tt, width, 4);
					tvTs.setText(Html.fromHtml("<font color='blue'><b>" + tt
							+ "</b></font>"));
					tvTemp = UIUtils.addListTextItem(rows, this,
							dol.get_log_det_temp() + "", width, 4);
					tvTemp.setTextColor(Color.BLACK);
					tvRh = UIUtils.addListTextItem(rows, this,
							dol.get_log_det_rh() + "", width, 4);
					tvRh.setTextColor(Color.BLACK);

					// GPP is shown rounded to the nearest whole number, for example 54.6 becomes
					// 55. Temperature and RH are shown as stored.
					tvGpp = UIUtils.addListTextItem(rows, this,
							Math.round(dol.get_log_det_gpp()) + "", width, 4);
					tvGpp.setTextColor(Color.BLACK);

					// The tag "guid|timestamp" tells the click handler this row is an existing
					// reading. If the timestamp is empty the tag is "guid|", the tokenizer yields
					// only the guid, and the cached trip date is left unchanged.
					tl.addView(rows);
					// click handler ...
					rows.setTag(dol.get_guid_tx() + "|" + dol.get_log_dt_ts()); // reading
																				// guid
																				// and
																				// date
																				// as
																				// table
																				// row
																				// tag
					rows.setOnClickListener(new TableRowEvtHandler()); // set
																		// click
																		// handler
																		// to
																		// table
																		// row
				}//end inner for
			}//end outer for
		}
	}

	/**
	 * Returns the first non-empty value in the order log timestamp, creation date, update date, or
	 * "" when all three are empty.
	 */
	private String getDisplayDate(DryOutsideLogDetail dol) {

		if (!StringUtil.isEmpty(dol.get_log_dt_ts()))
			return StringUtil.toString(dol.get_log_dt_ts());

		if (!StringUtil.isEmpty(dol.get_creation_dt()))
			return StringUtil.toString(dol.get_creation_dt());

		if (!StringUtil.isEmpty(dol.get_update_dt()))
			return StringUtil.toString(dol.get_update_dt());

		return "";
	}

	/**
	 * Highlights the clicked row, records its date and trip in CachedInfo, and opens the dialog
	 * the row's tag calls for.
	 */
	class TableRowEvtHandler implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			TableRow tr = (TableRow) view;

			if (trPrevRow != null)
				trPrevRow.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			tr.setBackgroundColor(getResources().getColor(
					R.color.result_minor_text));

			trPrevRow = tr;

			String id = (String) tr.getTag();

			// An existing reading: the first token is the reading guid, and the second becomes the
			// global reading date and trip before the update/delete choice is shown.
			if (id.contains("|")) {
				StringTokenizer st = new StringTokenizer(id, "|");
				int cnt = 0;
				String guidTx = "";

				while (st.hasMoreTokens()) {
					String val = st.nextToken();

					if (cnt == 0)
						guidTx = val;
					else if (cnt == 1) {
						CachedInfo.globalReadingDate = val;
                        CachedInfo.globalReadingTrip = GenericDAO.getTrip(CachedInfo.globalReadingDate);
					}

					cnt++;
				}
				showChoiceDialog(guidTx);
			} else {
				// A placeholder row: its date becomes the global reading date and trip, so addData
				// stamps the new reading with that trip.
				CachedInfo.globalReadingDate = id;
                CachedInfo.globalReadingTrip = GenericDAO.getTrip(CachedInfo.globalReadingDate);
				_addMode = true;
				Dialog dlg = showReadingPopupDialog(null);
				dlg.setCancelable(false);
				dlg.show();
			}

            // The header is refreshed after either path so it shows the trip just selected.
            if(!StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
				dt = DateUtil.formatToDateTime(DateUtil.convertToDate(CachedInfo
						.globalReadingDate));
			}

			if (_tvMsg != null)
				setTripHeaderText(_tvMsg, dt);

		}

	}

	/**
	 * Item index 0 opens the pre-filled edit dialog and index 1 asks to confirm deletion. Close
	 * simply dismisses the list.
	 */
	private void showChoiceDialog(final String selGuid) {
		final CharSequence[] items = { "Update Reading", "Delete Reading" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					setValues(selGuid); // update reading
					break;
				case 1:
					showDeleteConfirmDialog(selGuid); // delete reading
					break;
				}
			}
		});

		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				dialogInterface.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Binds the "TS", "TEMP", "GPP" and "RH" map entries of each list item into a row of the given
	 * layout resource.
	 */
	class ColoredAdapter extends SimpleAdapter {

		private List<HashMap<String, String>> _data;
		private int _resource;
		private TextView _tvTs, _tvTemp, _tvRh, _tvGpp;

		public ColoredAdapter(Context context,
				List<HashMap<String, String>> data, int resource, String[] from,
				int[] to, ArrayList<DryOutsideLogDetail> oslList) {
			super(context, data, resource, from, to);
			getLatestTripValue();
			_resource = resource;
			_data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, and the views
			// are looked up again each time.
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(_resource, parent, false);

			_tvTs = (TextView) row.findViewById(R.id.TS);
			_tvTemp = (TextView) row.findViewById(R.id.TEMP);
			_tvGpp = (TextView) row.findViewById(R.id.GPP);
			_tvRh = (TextView) row.findViewById(R.id.RH);

			HashMap<String, String> data = _data.get(position);
			String id = data.get("TS");
			_tvTs.setText(id);

			String temp = data.get("TEMP");
			_tvTemp.setText(temp);

			String gpp = data.get("GPP");
			_tvGpp.setText(gpp);

			String rh = data.get("RH");
			_tvRh.setText(rh);

			return row;
		}
	}

	private void showDeleteConfirmDialog(final String guidTx) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning!!");
		builder.setMessage(Messages.DELETE_OUTSIDE_READING);

		// On Yes the reading is soft-deleted and the loss timestamp is refreshed, so the change is
		// picked up as an update.
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OutsideReadingActivity.this.deleteReading(guidTx);
				Utils.updateLossTimeStamp(CachedInfo._lossId);
			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	/**
	 * Soft-deletes by setting active='0' and DIRTY=1 rather than removing the row, then marks the
	 * loss as changed. A failure is only printed, and the table and tab icon are rebuilt either
	 * way.
	 */
	private void deleteReading(String guidTx) {

		String query = "";
		if ("os".equalsIgnoreCase(_type))
			query = "update DRY_OUTSIDE_LOG_DETAIL set active='0',DIRTY=1 WHERE GUID_TX=?";
		else
			query = "";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, guidTx);
            String status = "1";
            GenericDAO.updateLossChangedStatus(status);
        } catch (Throwable t) {
			
			t.printStackTrace();
		}
		showList();
		setTabImage();

	}

	/**
	 * The back key is consumed and routed through moveBack instead of finishing the activity;
	 * other keys return false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}

		return false;
	}

	/**
	 * Returns to the export tab when the last activity was QuickmenuTabActivity. Otherwise it pops
	 * the workflow stack, falling back to LossListActivity when the stack is empty or the popped
	 * entry is null. With no stack at all it goes to TripSelectActivity.
	 */
	private void moveBack() {

		// The export screen is a tab of QuickmenuTabActivity.
		if (CachedInfo._lastActivity instanceof QuickmenuTabActivity) {

			Utils.changeActivity(OutsideReadingActivity.this, new Intent(OutsideReadingActivity.this,
					QuickmenuTabActivity.class).putExtra("ExportTab", true));

		} else if (CachedInfo._prevWkFlowActivityStack != null) {

			if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
				Activity act = CachedInfo._prevWkFlowActivityStack.pop();
				if (act != null) {
					Utils.changeActivity(OutsideReadingActivity.this,
							act.getClass());

				} else
					Utils.changeActivity(OutsideReadingActivity.this,
							LossListActivity.class);

			} else
				Utils.changeActivity(OutsideReadingActivity.this,
						LossListActivity.class);

		} else
			Utils.changeActivity(OutsideReadingActivity.this,
					TripSelectActivity.class);

	}

	/**
	 * Handles only the Back and Home buttons registered in attachListeners.
	 */
	@Override
	public void onClick(View v) {


		System.out.println("111");
		if (v == _btnBack) {
			if (_prevClass == null)
				Utils.changeActivity(this, FpDefinitionActivity.class);
			else
				Utils.changeActivity(this, _prevClass);
		} else if (v == _btnHome)
			Utils.changeActivity(this, TripSelectActivity.class);

	}

	/**
	 * Checks that temperature and RH are not empty, putting focus on the missing field, then hands
	 * off to saveData, which does the parsing and the GPP calculation.
	 */
	private void calculateGPP(String comment, String guidTx) {

		String temp = _eTemp.getText().toString();
		String rh = _eRh.getText().toString();

		if (StringUtil.isEmpty(temp)) {
			Utils.showMessage1(this, "Temp is required");
			_eTemp.requestFocus();
			return;
		}

		if (StringUtil.isEmpty(rh)) {
			Utils.showMessage1(this, "RH is required");
			_eRh.requestFocus();
			return;
		}
		saveData(temp, rh, comment, guidTx);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the first tab's label to "Outside" and its icon to correct or missing, depending on
	 * whether _id has a reading for the latest trip. When the activity is not in a TabActivity,
	 * the null parent or failed cast throws and is caught, so nothing changes.
	 */
	public void setTabImage() {

		try {
			int idx = 0;
			TabActivity parentActivity = (TabActivity) this.getParent();

			TabHost tabHost = parentActivity.getTabHost();
			TabWidget tabWidget = tabHost.getTabWidget();
			// get the first tab
			ViewGroup tabIndicator = (ViewGroup) tabWidget
					.getChildTabViewAt(idx);
			// set the label
			TextView tabLabel = (TextView) tabIndicator.getChildAt(1);
			// Child 1 of the tab indicator is treated as the label and child 0 as the icon.
			tabLabel.setText("Outside");

			// finally set the image, too
			ImageView tabIcon = (ImageView) tabIndicator.getChildAt(0);

			int maxTrip = 0;
			
			  maxTrip = getLatestTripValue();
			int trip = maxTrip;
			boolean isEntered = false;

			isEntered = GenericDAO.isReadingGiven(_id, trip, false);

			if (isEntered)
				tabIcon.setImageResource(R.drawable.datacorrect);
			else
				tabIcon.setImageResource(R.drawable.datamissing);

		} catch (Throwable e) {
			
			e.printStackTrace();
		}

	}

	/**
	 * The formatted current time is replaced by MitigationExceptionUtils.getMaxDateForFinalTrip()
	 * before use, so the trip number depends only on that maximum date.
	 */
	private int getLatestTripValue(){
		Calendar c = Calendar.getInstance();
		long date = c.getTimeInMillis();
		String maxDate = StringUtil.formatDate(date);
		maxDate = MitigationExceptionUtils.getMaxDateForFinalTrip();
		int  trip = MitigationExceptionUtils.getLatestTrip(maxDate);

		return trip;
	}

	/**
	 * Builds a reading dialog from the shared chamber-update layout, hiding the meter, Bluetooth,
	 * data and notes rows so only temperature and RH remain. In edit mode it pre-fills both fields
	 * from dol.
	 */
	private Dialog showReadingPopupDialog(final DryOutsideLogDetail dol) {
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.drychamberupdatedialog);

		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
		dlg.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// These assignments replace the activity-level fields, so the save code always reads from
		// this newest dialog.
		_eRh = (EditText) dlg.findViewById(R.id.EditTextRh);
		_eTemp = (EditText) dlg.findViewById(R.id.EditTextTemp);

		EditText et = (EditText) dlg.findViewById(R.id.EditTextMtrRead);
		_btnSave = (Button) dlg.findViewById(R.id.ButtonSave);
		TableRow trBD = (TableRow) dlg.findViewById(R.id.trBD);
		TableRow trBt = (TableRow) dlg.findViewById(R.id.trBtConnect);
		TableRow trConnected1 = (TableRow) dlg.findViewById(R.id.trConnected1);
		TableRow trReadData = (TableRow) dlg.findViewById(R.id.trReadData);
		TableRow trData = (TableRow) dlg.findViewById(R.id.trData);

		trBD.setVisibility(View.GONE);
		trBt.setVisibility(View.GONE);
		trConnected1.setVisibility(View.GONE);
		trReadData.setVisibility(View.GONE);
		trData.setVisibility(View.GONE);
		_btnCancel = (Button) dlg.findViewById(R.id.ButtonCancel);
		TextView tv = (TextView) dlg.findViewById(R.id.TextView03);
		TextView tvNotes = (TextView) dlg.findViewById(R.id.TextView04);
		final EditText eNotes = (EditText) dlg.findViewById(R.id.EditTextNotes);
		tvNotes.setVisibility(View.GONE);
		eNotes.setVisibility(View.GONE);

		et.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);

		Utils.openKeyBoard(this);

		// if add mode then show blank popup with heading "Add"
		// if edit then show data in popup for selected reading and heading as
		// "Edit"
		TextView tvHeading = (TextView) dlg.findViewById(R.id.textView1);
		if (_addMode) {
			tvHeading.setText("Add Readings");
			tvNotes.setVisibility(View.GONE);
			eNotes.setVisibility(View.GONE);
		} else {
			tvHeading.setText("Edit Readings");
			double rh = dol.get_log_det_rh();
			double temp = dol.get_log_det_temp();
			_eRh.setText(String.valueOf(rh));
			_eTemp.setText(String.valueOf(temp));
		}

		_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed after validation, so a failed check shows a message over
				// the dialog and keeps the entered values.
				imm.hideSoftInputFromWindow(_eRh.getWindowToken(), 0);
				// The value named etRnValue is the RH field.
				String etRnValue = _eRh.getText().toString();
				String eTempValue = _eTemp.getText().toString();
				if (StringUtil.isEmpty(etRnValue)) {
					Utils.showMessage1(OutsideReadingActivity.this,
							"RH is required");
					return;
				}
				if (StringUtil.isEmpty(eTempValue)) {
					Utils.showMessage1(OutsideReadingActivity.this,
							"Temperature is required");
					return;
				}
				// A temperature that ends in a minus sign, such as "-" or "12-", is rejected
				// before Double.parseDouble is ever reached.
				if (_eTemp.getText().toString().endsWith("-")) {
					Utils.showMessage1(OutsideReadingActivity.this,
							"Temperature is not in proper format");
					return;
				}
				dlg.dismiss();
				// edit mode
				if (!_addMode) {
					// Edit mode checks the range and trip comments against the reading's own
					// timestamp, while add mode uses the cached global reading date. A comment is
					// prompted for only when the time is out of range and the trip has no stored
					// comment.
					String comment = Utils.getTripComments(dol.get_log_dt_ts());
					if (!isTripTimeInRange(dol.get_log_dt_ts())) {
						if (StringUtil.isEmpty(comment)) {
							showCommentPopup(dlg, dol.get_guid_tx());
						} else {
							calculateGPP(comment, dol.get_guid_tx());
							Utils.closeKeyBoard(dlg);
						}
					} else
						calculateGPP("", dol.get_guid_tx());
				} else {
					String comment = Utils.getTripComments(CachedInfo
							.globalReadingDate);
					if (!isTripTimeInRange()) {
						if (StringUtil.isEmpty(comment)) {
							showCommentPopup(dlg, "");
						} else {
							calculateGPP(comment, "");
							Utils.closeKeyBoard(dlg);
						}
					} else {
						calculateGPP("", "");
						Utils.closeKeyBoard(dlg);
					}
				}
			}
		});

		// Closes the keyboard with a fresh InputMethodManager and discards the typed values
		// without saving.
		_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_eRh.getWindowToken(), 0);
				dlg.dismiss();
			}
		});

		return dlg;
	}

	/**
	 * Shows the allowed-range message with a text box. A non-empty comment saves the reading with
	 * it; an empty one only shows a message, and because the AlertDialog button closes the prompt,
	 * the reading is not saved.
	 */
	private void showCommentPopup(final Dialog dlg, final String guidTx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(GenericDAO.getAllowedTripRangeMessage());
		final EditText et = new EditText(this);
		builder.setView(et);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!StringUtil.isEmpty(et.getText().toString())) {
					calculateGPP(et.getText().toString(), guidTx);
					Utils.closeKeyBoard(dlg);
					dlg.dismiss();
				}else{
					Utils.showMessage2(OutsideReadingActivity.this,"Comments are required to save this record");
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dlg.dismiss();
			}
		});

		builder.show();
	}

	/* check if trip add time is Within range of Login Time */
	private boolean isTripTimeInRange() {
		// Both overloads defer to Utils.isTimeInRange; this one checks the cached global reading
		// date used when adding.
		return Utils.isTimeInRange(CachedInfo.globalReadingDate);
	}

	private boolean isTripTimeInRange(String tripDate) {
		return Utils.isTimeInRange(tripDate);
	}

	/**
	 * A value that is not a number, such as "abc", fails parsing, shows a message and saves
	 * nothing. Otherwise GPP is derived from temperature and RH by ChamberUtils.getGPP, and
	 * _addMode picks insert or update.
	 */
	public void saveData(String temperature, String relativeHumidity,
			String comment, String guidTx) {

		double temp, rh;
		try {
			temp = Double.parseDouble(temperature);
			rh = Double.parseDouble(relativeHumidity);
		} catch (NumberFormatException e) {
			Utils.showMessage1(this, "Temperature or RH is not in proper format");
			return;
		}

		// calculate gpp..
		double gpp = ChamberUtils.getGPP(temp, rh);

		// add mode
		if (_addMode) {
			addData(temp, rh, gpp, comment);
		} else
			updateData(temp, rh, gpp, comment, guidTx);
	}

	/**
	 * The timestamp comes from the global reading date in 24-hour form. A failure inside,
	 * including having no active outside log, is printed and reported to the user with a message.
	 */
	private void addData(double temp, double rh, double gpp, String comment) {

		// Part of the work happens after the insert (trip table, list, tab icon), so an exception
		// there still shows the failure message even though the row already exists.
		DBHelper dbh = DBInitializer.getDbHelper();
		String outsideGuid = null;

		String ts = DateUtil.formatTo24Hours(DateUtil.convertToDate(CachedInfo
                .globalReadingDate));

		try {
			String creationDt = StringUtil.getCreationOrUpdateDt();
			int tripDay = 0;
			int trip = 0;

			// Trip 0 means no trip matched the timestamp, so the reading is filed under trip 1,
			// day 1; otherwise the trip and day come from the first pair returned.
			int[][] trips = MitigationExceptionUtils.getTripAndTripDay(ts);
			trip = trips[0][0];

			if (trip == 0) {
				trip = 1;
				tripDay = 1;
			} else
				tripDay = trips[0][1];

			String guidTx = StringUtil.getGuid();

			ContentValues cv = new ContentValues();

			outsideGuid = _id;
			// The numeric detail id is the current time in milliseconds. The parent id comes from
			// the active outside log of _id, and a null log throws into the catch below.
			cv.put("OUT_LOG_DET_ID_NB", Calendar.getInstance().getTimeInMillis());
			cv.put("PARENT_ID_NB",
					GenericDAO.getActiveDryOutsideLog(outsideGuid).get_out_log_id_nb());
			cv.put("PARENT_ID_TX", outsideGuid);
			cv.put("GUID_TX", guidTx);
			cv.put("DIRTY", "1");
			// Slashes in the creation date are stored as hyphens, both here and in the trip table
			// entry.
			cv.put("CREATION_DT", creationDt.replaceAll("/", "-"));
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("LOG_DET_TEMP", temp);
			cv.put("LOG_DET_RH", rh);
			cv.put("LOG_DET_GPP", String.valueOf(gpp));
			cv.put("LOG_DET_GD", 0);
			cv.put("ACTIVE", "1");
			cv.put("TRIP", trip);
			cv.put("TRIPDAY", tripDay);
            cv.put("LOG_DET_TS", ts);
            cv.put("TRIPID", GenericDAO.getTripGuid(trip));
            dbh.insertRow("DRY_OUTSIDE_LOG_DETAIL", cv);

			GenericDAO.addInfoToTripTable(trip, tripDay,
					creationDt.replaceAll("/", "-"));

			showOutLogDetails(outsideGuid); // now show the reading
			// made

			Utils.updateLossTimeStamp(CachedInfo._lossId);

			_eTemp.setText("");
			_eRh.setText("");

			setTabImage();

			// A comment, which is given only for out-of-range times, is attached to the new
			// reading's guid under "TRIPSLA". A failure to save it is ignored.
			if (!StringUtil.isEmpty(comment))
				try {
					Utils.createComments(comment, guidTx, "TRIPSLA");
				} catch (Exception e) {
					
				}

		} catch (Throwable e) {
			
			e.printStackTrace();
			Utils.showMessage1(this, "Reading could not be saved");
		}
	}

	/**
	 * Values and the user id are written into the SET clause, while the guid is bound as the only
	 * argument. DIRTY=1 marks the row as changed. The list and tab icon are rebuilt and the fields
	 * cleared even if the update fails.
	 */
	private void updateData(double temp, double rh, double gpp, String comment,String guidTx) {

		String parentId = _id;
		String editDt = StringUtil.getCreationOrUpdateDt();
		String query1 = " SET LOG_DET_TEMP=" + temp + ",";
		String query2 = "LOG_DET_RH=" + rh + ",";
		String query3 = "UPDATE_DT='" + editDt + "',";
		String query4 = "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "',";
		String query5 = "LOG_DET_GPP=" + gpp;

		String query = "UPDATE DRY_OUTSIDE_LOG_DETAIL" + query1 + query2
				+ query3 + query4 + "DIRTY=1," + query5
				+ " WHERE GUID_TX=?";

		updateData(query, guidTx);
		Utils.updateLossTimeStamp(CachedInfo._lossId);
		showOutLogDetails(parentId);
		_eTemp.setText("");
		_eRh.setText("");
		setTabImage();

		// Unlike the add path, the comment is attached to the guid of the reading being edited.
		if (!StringUtil.isEmpty(comment))
			try {
				Utils.createComments(comment, guidTx, "TRIPSLA");
			} catch (Exception e) {
				
			}

	}

	/**
	 * Runs the prepared update with the guid as its only argument; any failure is printed and not
	 * shown to the user.
	 */
	private void updateData(String query, String guidTx) {

		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			dbh.executeWithArgs(query, guidTx);
		} catch (Throwable t) {
			
			t.printStackTrace();
		}
	}

}
