/*
 * Shows, for the drying chamber that holds one dry area, how much moisture must be removed, and
 * lets the user add a dehumidifier (LGR or desiccant) to that area. onCreateView resolves the
 * chamber from the area, copies the loss's drying factors onto the chamber and its areas, wires
 * the views, and fills the spinner. It then runs calculatePPD to set adjustedPints and
 * calculateDehuUsage to describe the running units or a recommendation. The radio group switches
 * between the two types and reruns all three steps. Saving writes a dry log, a dehu row, a floor
 * object and its properties under one GUID, then refreshes the host: an equipment list, or a
 * floor-plan web view through JavaScript.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DCPintsDetails;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.DehuRecoFragDlg;
import com.fenrotix.mitigation.ui.DryingEnvDialog;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class DetailRecomFragment extends Fragment {
	private String _selectedDaGuid;
	private String _maxClsId;
	private RadioGroup _rpDehuType;
	private Spinner spnDehu;
	/**
	 * DEHU_TYPE_LGR or DEHU_TYPE_DESSICANT; it picks the DAO lists, the log code ('D' or 'C') and
	 * the message wording used in every step below.
	 */
	private int _selectedDehuType;
	private ArrayList<LgrHumidity> _alDehus;
	private TextView tvPints, tvBasePints, tvMsg;
	private static final int DEHU_TYPE_LGR = 1;
	private static final int DEHU_TYPE_DESSICANT = 2;
	/**
	 * Cubic feet per unit of base capacity: 70 for LGR and 60 for desiccant, as set by the radio
	 * listener in initControls.
	 */
	private int _baseDivFactor = 70; // default using LGR.
	View _rootView;
	private Button _btnSave, _btnClose;
	private EditText _etBcode, _etLabel, _etNote;
	/**
	 * -1 means no point was given; the second constructor sets a tapped floor-plan point that
	 * makeEntryToFloorObject scales down by 12.
	 */
	private float x = -1, y = -1;
	private String shapeType;
	/**
	 * Keyed "name|value" with a count of running units; getDehusInUse rebuilds it on each call.
	 */
	HashMap<String, Integer> dehusInUse = null;
	private String eqpJsonString = "";
	/**
	 * Filled by getRecomendedAs with dehu GUID to suggested count; as a TreeMap it iterates in
	 * GUID string order, not by capacity.
	 */
	SortedMap<String, Integer> asIdsWithMinCfm = null;
	/**
	 * Remainder still to cover, written by getRecomendedAs as it recurses.
	 */
	double resultant = 0;
	/**
	 * Target set by calculatePPD: pints per day for LGR, CFM for desiccant. calculateDehuUsage
	 * reads it, so calculatePPD must run first.
	 */
	float adjustedPints, basePints;
	DCPintsDetails dc;
	private TableRow trLinkText;
	private TextView tvLinkText, tvAdjmsg;
	DehuRecoFragDlg parentFragment;
	private Activity _context;
	private String _dcGuid;
	private int dcCft;
	private Fragment _act;
	/**
	 * Numeric suffix of the last saved dehu name, used as the equipment id in the floor-plan JSON.
	 */
	private String _lastId;
    /**
     * Name of the last saved dehu, set in makeEntryToDehus and passed to
     * floorplan.setEquipmentMode.
     */
    private String _lgrName;

	/**
	 * The fragment manager re-creates the fragment with this after a rotation or a restored
	 * process; onCreate reads the area and the placement point back from the arguments.
	 */
	public DetailRecomFragment() {
	}

	/**
	 * Stores the area and both hosts and writes the area GUID into the arguments so that onCreate
	 * can restore it after re-creation; the hosts themselves cannot be restored that way.
	 */
	public DetailRecomFragment(String daGuid, Fragment act,
			DehuRecoFragDlg fragment) {
		_selectedDaGuid = daGuid;
		_act = act;
		parentFragment = fragment;
		setShapeType(daGuid);
		Bundle args = new Bundle();
		args.putString("daGuid", daGuid);
		setArguments(args);
	}

	/**
	 * Reads DRY_AREA.AREA_TYPE for the area. An empty value gives "IrregularShape". With no
	 * matching row shapeType stays null, so the save handler takes its "Stairway" branch. Query
	 * errors are swallowed and the cursor is closed either way.
	 */
	private void setShapeType(String daGuid) {
		Cursor c = null;
		try {
			String[] params = new String[] { daGuid };
			c = DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.rawQuery(
							"SELECT AREA_TYPE FROM DRY_AREA WHERE GUID_TX=?",
							params);
			if (c.moveToNext()) {
				String st = c.getString(0);
				if (!StringUtil.isEmpty(st))
					shapeType = st;
				else
					shapeType = "IrregularShape";
			}
		} catch (Throwable e) {
		}
		GenericDAO.closeCursor(c);
	}

	/**
	 * Also records the floor-plan point and stores x and y in the arguments that the delegated
	 * constructor has already created.
	 */
	public DetailRecomFragment(String daGuid, float x, float y,
			boolean drawEqpImage, Fragment act, DehuRecoFragDlg fragment) {
		this(daGuid, act, fragment);
		this.x = x;
		this.y = y;
		setShapeType(daGuid);
		getArguments().putFloat("x", x);
		getArguments().putFloat("y", y);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a re-created instance has a null GUID here; the same values rebuild the area, the
		// point and the shape type.
		if (_selectedDaGuid == null && getArguments() != null) {
			_selectedDaGuid = getArguments().getString("daGuid");
			x = getArguments().getFloat("x", -1);
			y = getArguments().getFloat("y", -1);
			setShapeType(_selectedDaGuid);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		// Both calculations read views from onCreateView; running them again on each resume
		// recomputes the target and the message from current database state.
		super.onResume();
		calculatePPD();
		calculateDehuUsage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.recomdetailed, container, false);
		// fetch dc guid from dryarea.
		DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
		// This value is the area's GUID; the next line turns it into the chamber GUID, which may
		// be empty when the area is in no chamber.
		String _dcGuid = da.get_guid_tx();
		_dcGuid = GenericDAO.getDryingChamberGuidByAreaId(_dcGuid);
		this._dcGuid = _dcGuid;
		try {
			// _maxClsId must be set before updateDryingFactors, because getClassFactor reads it
			// for CLASS_FACTOR.
			_maxClsId = StringUtil.toString(GenericDAO
					.getMaxClassIdFromDryAreaUnderDc(_dcGuid,
							"1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateDryingFactors(_dcGuid);
		// Takes the area GUID and resolves the chamber again inside getDcCft, giving 0 cubic feet
		// when there is no chamber.
		dcCft = getDcCft(da.get_guid_tx());
		initControls();
		// LGR is the starting type, matching the default of _baseDivFactor; this has to be set
		// before populateDehuList chooses its list.
		_selectedDehuType = DEHU_TYPE_LGR;
		populateDehuList();
		// A parent that disallows adding hides the entry rows and the save button but still shows
		// the calculation.
		if (parentFragment != null && !parentFragment.isAllowAdd())
			hideDehuPanel();
		calculatePPD();
		calculateDehuUsage();
		return _rootView;
	}

	/**
	 * Copies the index and factor columns of the current loss (key "LOSSID") onto the chamber and
	 * all of its areas, and adds the class factor. Nothing is written when the loss row is
	 * missing, and errors are ignored.
	 */
	private void updateDryingFactors(String dcGuid) {
		String _lossId = Utils.getKeyValue("LOSSID");
		String[] params = new String[] { _lossId };
		Cursor c = null;
		try {
			c = DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.rawQuery(
							"SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX,"
									+ "BOD_FACTOR,BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,DTL_DEHHU_CALC  FROM LOSS WHERE GUID_TX=?",
							params);
			ContentValues cv = new ContentValues();
			if (c.moveToNext()) {
				cv.put("BOD_INDEX", c.getString(0));
				cv.put("BC_INDEX", c.getString(1));
				cv.put("HVAC_INDEX", c.getString(2));
				cv.put("WC_INDEX", c.getString(3));
				cv.put("TBE_INDEX", c.getString(4));
				cv.put("BOD_FACTOR", c.getString(5));
				cv.put("BC_FACTOR", c.getString(6));
				cv.put("HVAC_FACTOR", c.getString(7));
				cv.put("WEATHER_FACTOR", c.getString(8));
				cv.put("CLASS_FACTOR", getClassFactor());
				cv.put("DTL_DEHHU_CALC", c.getString(9));
				updateDcProprties(_dcGuid, cv);
			}
		} catch (Throwable e) {
		}
		GenericDAO.closeCursor(c);
	}

	/**
	 * Looks up the chamber through the _dcGuid field, updates its row, and then pushes the same
	 * values to each area in it.
	 */
	private void updateDcProprties(String guid, ContentValues cv) {
		// update dc table
		DryChamber dc = GenericDAO.getDryChamber(_dcGuid, "1");
		try {
			DBInitializer.getDbHelper().updateRow2("DRY_CHAMBER", cv,
					"GUID_TX=?", dc.get_guid_tx()); // update dc
			// update da.
			updateDryAreaProperties(dc.get_guid_tx(), cv);
		} catch (Throwable e) {
		}
	}

	private void updateDryAreaProperties(String dcGuid, ContentValues cv) {
		ArrayList<DryChamberArea> _dryAreas = GenericDAO
				.getDryChamberAreas(dcGuid, "1");
		// Each area is updated on its own, so one failed update does not stop the others.
		for (DryChamberArea da : _dryAreas) {
			try {
				DBInitializer.getDbHelper().updateRow2("DRY_AREA", cv,
						"GUID_TX=?", da.get_area_id_tx());
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Returns the FACTOR_ITEM_VALUE of the active CLASS factor row for the highest class id. It is
	 * 1 when there is no class id or no matching row; for example, _maxClsId "3" with no active
	 * row gives 1.
	 */
	private float getClassFactor() {
		float f = 1;
		if (StringUtil.isEmpty(_maxClsId))
			return f;
		int cid = Integer.parseInt(_maxClsId);
		Cursor c = null;
		try {
			String[] params = new String[] { String.valueOf(cid) };
			c = DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.rawQuery(
							"SELECT FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS "
									+ " WHERE DEHU_FACTOR='CLASS' AND FACTOR_ITEM_ID=? AND ACTIVE=1",
							params);
			if (c.moveToNext())
				f = c.getFloat(0);
		} catch (Throwable e) {
		}
		GenericDAO.closeCursor(c);
		return f;
	}

	private void hideDehuPanel() {
		TableRow trDehuPanel = (TableRow) _rootView
				.findViewById(R.id.tableRowDehuPanel);
		TableRow trDehuPanelCaption = (TableRow) _rootView
				.findViewById(R.id.tableRowDehuPanelCaption);
		trDehuPanel.setVisibility(View.GONE);
		trDehuPanelCaption.setVisibility(View.GONE);
		TableRow trBcodePanel = (TableRow) _rootView
				.findViewById(R.id.tableBcodePanel);
		TableRow trRowLabelPanel = (TableRow) _rootView
				.findViewById(R.id.tableRowLabelPanel);
		TableRow trRowRecomCaption = (TableRow) _rootView
				.findViewById(R.id.tableRowRecomCaption);
		TableRow trRowNotePanel = (TableRow) _rootView
				.findViewById(R.id.tableRowNotePanel);
		trBcodePanel.setVisibility(View.GONE);
		trRowLabelPanel.setVisibility(View.GONE);
		trRowRecomCaption.setVisibility(View.GONE);
		_btnSave.setVisibility(View.GONE);
		trRowNotePanel.setVisibility(View.GONE);
	}

	/**
	 * Total cubic feet of the chamber containing the area, truncated to int, or 0 when the area
	 * has no chamber.
	 */
	private int getDcCft(String daGuid) {
		String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(daGuid);
		if (StringUtil.isEmpty(dcGuid))
			return 0;
		return (int) GenericDAO.getTotalCftForDc(dcGuid);
	}

	/**
	 * Works only when the cast target is at least 1. The text on running units from getDehusInUse
	 * wins; an empty result falls back to a recommendation for adjustedPints.
	 */
	public void calculateDehuUsage() {
		// appends messages to the text view based on how many dehu is in use.
		int _pintsPerDay = 0;
		ArrayList<LgrHumidity> _alDehus;
		if (_selectedDehuType == DEHU_TYPE_LGR)
			_alDehus = GenericDAO.getDehusForLgrListRecomendation();
		else
			_alDehus = GenericDAO.getDehusForDesiccantListRecomendation();
		// The recommendation list for the current type is checked here, even though
		// getRecommendationMessage loads it again.
		if (_alDehus == null || _alDehus.size() == 0) {
			tvMsg.setText("Dehumidifiers not found");
			return;
		}
		_pintsPerDay = (int) adjustedPints;
		if (_pintsPerDay > 0) {
			String msg = getDehusInUse(0);
			// this could mean, there are not active dehus.
			if (StringUtil.isEmpty(msg)) {
				msg = getRecommendationMessage(adjustedPints, false);
				tvMsg.setText(Html.fromHtml(msg));
			} else
				tvMsg.setText(Html.fromHtml(msg));
		}
	}

	private boolean isDehuStopped(String dehuGuid) {
		return Utils.isDehuStopped(dehuGuid);
	}

	/**
	 * Counts the chamber's dehus that have been started and not stopped: 'C' logs for desiccant
	 * and 'D' logs for LGR. It sums their LGR values into the parameter, which shadows the field
	 * and which callers pass as 0. Example: two running logs named A with value 70 and one named B
	 * with 40 give A|70→2, B|40→1 and a total of 180. It returns "" when there are no logs or none
	 * is running.
	 */
	private String getDehusInUse(double resultant) {
		dehusInUse = null;
		ArrayList<DryLog> _logs;
		if (_selectedDehuType == DEHU_TYPE_DESSICANT)
			_logs = GenericDAO.getDryChamberLogs1(_dcGuid,
					"dl.LOG_CD IN('C')", "1", "1");
		else
			_logs = GenericDAO.getDryChamberLogs1(_dcGuid,
					"dl.LOG_CD IN('D')", "1", "");
		if (_logs != null && _logs.size() > 0) {
			dehusInUse = new HashMap<String, Integer>();
			String _lgrVal = "", _lgrName = "", _key = "";
			for (DryLog dryLog : _logs) {
				if (!isDehuStopped(dryLog.get_guid_tx())
						&& Utils.isDehuStarted(dryLog.get_guid_tx())) {
					_lgrVal = GenericDAO.getLgrValueForDryLog(dryLog
							.get_guid_tx());
					// A blank value adds nothing to the total, but the unit is still counted under
					// the key "name|".
					if (!StringUtil.isEmpty(_lgrVal))
						resultant = resultant + Double.parseDouble(_lgrVal);
					_lgrName = GenericDAO.getLgrNameForDryLog(dryLog
							.get_guid_tx());
					if (!StringUtil.isEmpty(_lgrName)) {
						_key = _lgrName + "|" + _lgrVal;
						int cnt = 0;
						// Units are grouped by name and value together, so the same name with two
						// different values gives two entries.
						if (dehusInUse.containsKey(_lgrName + "|" + _lgrVal))
							cnt = dehusInUse.get(_lgrName + "|" + _lgrVal);
						dehusInUse.put(_key, ++cnt);
					}
				}
			}
		}
		if (dehusInUse == null)
			return "";
		StringBuilder sb = new StringBuilder();
		if (!dehusInUse.isEmpty()) {
			sb.append("Currently you are using ");
			int cnt = 0;
			for (String key : dehusInUse.keySet()) {
				cnt = dehusInUse.get(key);
				// Only the first token, the name, is shown; the count comes from the map value,
				// and the order follows HashMap iteration.
				StringTokenizer st = new StringTokenizer(key, "|");
				int i = 0;
				String k = "";
				while (st.hasMoreTokens()) {
					String txt = st.nextToken();
					if (i == 0)
						k = txt;
					i++;
				}
				sb.append("<font color='blue'>" + cnt + " "
						+ k + ". " + "</font>");
			}
			if (_selectedDehuType == DEHU_TYPE_DESSICANT)
				sb.append(" You are removing <B><Font color='blue'>"
						+ (int) resultant + " CFM</font></B> moisture content.");
			else
				sb.append(" You are removing <B><Font color='blue'>"
						+ (int) resultant
						+ " pints per day</font></B> moisture content.");

			return sb.toString();
		} else
			return "";
	}

	/**
	 * Sets adjustedPints and the on-screen target. An empty chamber GUID, or a maximum class id
	 * that is empty or "0", clears the text and stops before any target is set. Otherwise the
	 * chamber's DCPintsDetails supply the value: detailed figures when getDtlMethodUsed() is 1,
	 * program figures otherwise, each rounded up. Either figure truncating to 0 gives the base
	 * formula instead.
	 */
	public void calculatePPD() {
		TextView tvDisplayMsg = (TextView) this._rootView
				.findViewById(R.id.textViewPintsDisplayMsg);
		TextView tv = (TextView) this._rootView.findViewById(R.id.textViewMsg);
		if (StringUtil.isEmpty(_dcGuid)) {
			tvDisplayMsg.setText("");
			tv.setText("");
			tvPints.setText("Selected area does not belong to any drying chamber.");
			_btnSave.setEnabled(false);
			return;
		}

		String maxCatId = StringUtil.toString(GenericDAO
				.getMaxClassIdFromDryAreaUnderDc(_dcGuid, "1"));
		if (StringUtil.isEmpty(maxCatId) || "0".equalsIgnoreCase(maxCatId)) {
			tvDisplayMsg.setText("");
			tv.setText("");
			tvPints.setText("You should at least have one room with class and "
					+ " category inside a drying chamber.");
			return;
		}
		dc = GenericDAO.getDcPintsDetails(_dcGuid);
		if (dc.getDtlMethodUsed() == 1) {
			trLinkText.setVisibility(View.GONE);
			tvLinkText
					.setText(Html
							.fromHtml("<b><u><font color='red'>View/Modify Drying Environment Data</font></u></b>"));
			trLinkText.setVisibility(View.VISIBLE);
			trLinkText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDryingEnvPopup();
				}
			});
		} else {
			trLinkText.setVisibility(View.VISIBLE);
			tvLinkText
					.setText(Html
							.fromHtml("Please provide information in the <font color='red'><B><u>Drying Environment</u></B></font> "
									+ "section for a more accurate calculation."));
			if (!GenericDAO.programWfHasStep("DRYINGENV")) {
				trLinkText.setVisibility(View.VISIBLE);
			}
			trLinkText.setVisibility(View.VISIBLE);
			trLinkText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDryingEnvPopup();
				}
			});
		}
		DryChamber dc = GenericDAO.getDryChamber(_dcGuid, "1");
		// Base text for the radio choice, e.g. 5000 cft gives ceil(5000/70)=72 PPD for LGR or
		// ceil(5000/60)=84 CFM for desiccant. initControls hides this view, so the text is only
		// refreshed.
		if (_rpDehuType.getCheckedRadioButtonId() == R.id.radio1)
			// lgr type.
			tvBasePints.setText(dc.get_chamber_nm() + " Base PPD:"
					+ (int) Math.ceil((float) dcCft / 70));
		else
			// desiccant type.
			tvBasePints.setText(dc.get_chamber_nm() + " Base CFM:"
					+ (int) Math.ceil((float) dcCft / 60));
		if (this.dc == null) {
			// set default
			adjustedPints = (float) Math.ceil((float) dcCft / (float) _baseDivFactor);
			tvPints.setText(String.valueOf(Math.round(adjustedPints)));
		} else {
			if (this.dc.getDtlMethodUsed() == 1) {
				// Both detailed values must truncate to nonzero, or neither is used; for example
				// pints 0.6 truncates to 0 and sends control to the base formula.
				if ((int) this.dc.getCfmDtl() == 0
						|| (int) this.dc.getPintsDtl() == 0) {
					adjustedPints = (float) Math.ceil((float) dcCft
							/ (float) _baseDivFactor);
					tvPints.setText(String.valueOf(Math.round(adjustedPints)));
					return;
				}
				if (_rpDehuType.getCheckedRadioButtonId() == R.id.radio1) {// lgr
					adjustedPints = (float) Math
							.ceil(this.dc.getPintsDtl());
					tvPints.setText(String.valueOf(Math.round(adjustedPints)));
				} else {// desiccant
					adjustedPints = (float) Math.ceil(this.dc.getCfmDtl());
					tvPints.setText(String.valueOf(Math.round(adjustedPints)));
				}
			} else {// program specific method.
				if ((int) this.dc.getCfm() == 0 || (int) this.dc.getPints() == 0) {
					adjustedPints = (float) Math.ceil((float) dcCft
							/ (float) _baseDivFactor);
					tvPints.setText(String.valueOf(Math.round(adjustedPints)));
					return;
				}
				if (_rpDehuType.getCheckedRadioButtonId() == R.id.radio1) {// lgr
					// Pints 45.2 gives adjustedPints 46 through ceil.
					adjustedPints = (float) Math.ceil(this.dc.getPints());
					tvPints.setText(String.valueOf(Math.round(adjustedPints)));
				} else {// desiccant
					adjustedPints = (float) Math.ceil(this.dc.getCfm());
					tvPints.setText(String.valueOf(Math.round(adjustedPints)));
				}
			}
		}
	}

	private void showDryingEnvPopup() {
		DryingEnvDialog dlg = new DryingEnvDialog(this);
		dlg.show();
	}

	/**
	 * Index 0 is always the "Select" placeholder, so spinner position p maps to _alDehus index
	 * p-1; saveInfo and the save handler treat position 0 as no choice.
	 */
	private void populateDehuList() {
		// based on radio selection.
		if (_selectedDehuType == DEHU_TYPE_LGR)
			_alDehus = GenericDAO.getDehusForLgrListDisplay();
		else
			_alDehus = GenericDAO.getDehusForDesiccantListDisplay();
		// With no dehus the spinner holds only the placeholder, so saving always shows the
		// "select" toast.
		if (_alDehus == null || _alDehus.size() <= 0) {
			String[] data = new String[1];
			data[0] = "Select";
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item, data);
			adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			spnDehu.setAdapter(adapter);
			return;
		}
		int count = 0;
		int lgrSize = _alDehus.size();
		String[] data = new String[lgrSize + 1];
		data[count++] = "Select";
		float dehuCft = 0;
		for (int i = 0; i < lgrSize; i++) {
			try {
				dehuCft = Float.parseFloat((_alDehus.get(i).get_ahm_nb()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			data[count++] = (_alDehus.get(i).get_lgr_nm());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
		spnDehu.setAdapter(adapter);
		spnDehu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initControls() {
		trLinkText = (TableRow) _rootView.findViewById(R.id.tableLinkText);
		tvLinkText = (TextView) _rootView.findViewById(R.id.textViewLinkText);
		tvPints = (TextView) _rootView.findViewById(R.id.textViewPintsPerDay);
		tvMsg = (TextView) _rootView.findViewById(R.id.textViewDehuMsg);
		spnDehu = (Spinner) _rootView.findViewById(R.id.spinnerDehu);
		_rpDehuType = (RadioGroup) _rootView.findViewById(R.id.radioGroup1);
		// A change of type reloads the spinner and recomputes the target and the message, in that
		// order, so that adjustedPints is current before calculateDehuUsage reads it.
		_rpDehuType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				if (checkId == R.id.radio1) {// LGR
					_selectedDehuType = DEHU_TYPE_LGR;
					_baseDivFactor = 70;
					tvAdjmsg.setText("Adjusted pints to be removed per day");
				} else {// desiccant
					_selectedDehuType = DEHU_TYPE_DESSICANT;
					tvAdjmsg.setText("Adjusted CFM to be removed");
					_baseDivFactor = 60;
				}
				// recreate the list.
				populateDehuList();
				calculatePPD();
				calculateDehuUsage();
			}
		});
		tvAdjmsg = (TextView) _rootView
				.findViewById(R.id.textViewPintsDisplayMsg);
		_btnSave = (Button) _rootView.findViewById(R.id.buttonSave);
		_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check if entered value is already used.
				if (!StringUtil.isEmpty((_etBcode.getText().toString()))
						&& EquipmentUtils.isEquipmentAlreadyUsed(_etBcode
								.getText().toString(), _selectedDaGuid)) {
					Utils.showToast(getActivity(),
							"Barcode is already in use");
					return;
				}
				saveInfo();
				// saveInfo has already shown a toast when nothing is selected; this stops the host
				// refresh and the floor-plan update.
				if (spnDehu.getSelectedItemPosition() <= 0)
					return;
				// Any host other than EquipmentsAddActivity is cast to DrawFloorPlanActivity2
				// below.
				if (_act instanceof EquipmentsAddActivity) {
					EquipmentsAddActivity tmp = (EquipmentsAddActivity) _act;
					ArrayList<String> daGuids = new ArrayList<String>();
					daGuids.add(_selectedDaGuid);
					tmp.showEquipments(daGuids, false);
					try {
						tmp.treeView.invalidateViews();
					} catch (Throwable e) {
					}
					Utils.updateLossTimeStamp(Utils
							.getKeyValue("LOSSID"));
				} else {
					// load equipment onto floor plan via javascript.
					eqpJsonString = "";
					// Eight strings: area GUID, shape label, x, y, a blank, the saved id from
					// _lastId, and two blanks. x and y are -1 when no point was given.
					if ("IrregularShape".equalsIgnoreCase(shapeType))
						eqpJsonString = String.format(
								"[\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"]",
								_selectedDaGuid, "IrregularShape", x, y, "",
								_lastId, "", "");
					else
						eqpJsonString = String.format(
								"[\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\",\"%s\"]",
								_selectedDaGuid, "Stairway", x, y, "",
								_lastId, "", "");
					final DrawFloorPlanActivity2 tmp = (DrawFloorPlanActivity2) _act;
					try {
						tmp.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                // The equipment mode is set to 'D' or 'C' with the saved name
                                // first; the add call is posted 2000 ms later on the main looper
                                // so that it runs after the mode is set.
                                if (_selectedDehuType == DEHU_TYPE_LGR)
                                    Utils.loadUrlInWebView(tmp._wView,
                                            "javascript:floorplan.setEquipmentMode('D','"
                                                    + _lgrName
                                                    + "','','D','255.000000,255.000000,255.000000')");
                                else
                                    Utils.loadUrlInWebView(tmp._wView,
                                            "javascript:floorplan.setEquipmentMode('C','"
                                                    + _lgrName
                                                    + "','','C','255.000000,255.000000,255.000000')");
								// Copies the field into a final local so the delayed runnable
								// keeps this JSON even if the field is overwritten.
								final String json = eqpJsonString;
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										Utils.loadUrlInWebView(tmp._wView,
												"javascript:floorplan.addEquipment("
														+ json + ")");
									}
								}, 2000);
							}
						});
					} catch (Throwable e) {
					}
				}
				// Dismisses whatever instance DehuRecoFragDlg.newInstance() returns; failures are
				// only printed.
				DehuRecoFragDlg dlg = (DehuRecoFragDlg) DehuRecoFragDlg
						.newInstance();
				if (dlg != null)
					try {
						dlg.dismiss();
					} catch (Throwable e) {
						e.printStackTrace();
					}
			}
		});
		_btnClose = (Button) _rootView.findViewById(R.id.buttonClose);
		_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		tvBasePints = (TextView) _rootView.findViewById(R.id.textViewBasePints);
		tvBasePints.setVisibility(View.GONE);
		_etBcode = (EditText) _rootView.findViewById(R.id.editText2);
		_etLabel = (EditText) _rootView.findViewById(R.id.editText3);
		_etNote = (EditText) _rootView.findViewById(R.id.editText4);
	}

	private void closeDialog() {
		DehuRecoFragDlg dlg = (DehuRecoFragDlg) DehuRecoFragDlg
				.newInstance();
		if (dlg != null) {
			try {
				dlg.dismiss();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs a real spinner choice (position above 0); the save is followed by refreshing the
	 * readings tab image.
	 */
	private void saveInfo() {
		if (spnDehu.getSelectedItemPosition() > 0) {
			saveDehuRecord(_selectedDaGuid, _dcGuid);
			Utils.setReadingsTabImage(getActivity());
		} else {
			Utils.showToast(getActivity(), "Please select a dehu type.");
		}
	}

	/**
	 * Parses the last dehu id stored under the given parent for the current code ('D' or 'C'). A
	 * value that is not a number gives 0, so the first saved unit is numbered 1.
	 */
	private int getLastDehuId(String area_id) {
		int id = 0;
		try {
			if (_selectedDehuType == DEHU_TYPE_LGR)
				id = Integer.parseInt(GenericDAO.getLastDehuId(area_id, "D"));
			else
				id = Integer.parseInt(GenericDAO.getLastDehuId(area_id, "C"));
			return id;
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
			return 0;
		}
	}

	/**
	 * LOG_NM joins the code and the id, e.g. id 4 for LGR gives "D4". LOG_ID_NB is the current
	 * time in milliseconds, and insert errors are ignored.
	 */
	private void makeEntryToDryLog(int id, String guid, String area_id) {
		String log_cd = "", name = "";
		if (_selectedDehuType == DEHU_TYPE_LGR)
			log_cd = "D";
		else
			log_cd = "C";
		name = log_cd + String.valueOf(id);
		ContentValues cv = new ContentValues();
		cv.put("LOG_ID_NB", Calendar.getInstance().getTimeInMillis());
		cv.put("LOG_NM", name);
		cv.put("LOG_CD", log_cd);
		cv.put("GUID_TX", guid);
		cv.put("PARENT_ID_TX", area_id);
		cv.put("ACTIVE", "1");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());
		DBInitializer.getDbHelper();
		try {
			CustomSQLHelper.insertRowsToDryLogTable(cv);
		} catch (Throwable e) {

		}
	}

	/*
	 * saves the dehu as dry log, dehu, floor object and floor object props.
	 */
	private void saveDehuRecord(String ldGuid, String parentId) {
		// This one GUID ties together the dry log, the dehu row's PARENT_ID_TX, the floor object
		// and any comment.
		String guid = StringUtil.getGuid();
		int id = 0;
		// Ids are counted under the chamber GUID, which is also the dry log's parent, so names
		// keep increasing across all areas in the chamber.
		id = getLastDehuId(_dcGuid);
		id = id + 1;
		try {
			makeEntryToDryLog(id, guid, _dcGuid);
			// Subtracting one skips the "Select" placeholder; the position is in range only
			// because _alDehus is the same list that populateDehuList gave to the spinner.
			makeEntryToDehus(id, guid, spnDehu.getSelectedItemPosition() - 1);
			makeEntryToFloorObject(guid, id, 1, parentId);
			if (!StringUtil.isEmpty(_etNote.getText().toString()))
				Utils.createComments(_etNote.getText().toString(), guid,
						"DEHUMIDIFIER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// if a dehu is placed to the floorplan,use this id for javascript.
		_lastId = String.valueOf(id);
	}

	/**
	 * Runs getRecomendedAs over the recommendation list for the current type and builds "label
	 * count:n" parts joined by commas. The fallback flag uses Utils.getDehuTypeLabel in place of
	 * each unit's name. The final substring removes the trailing comma; with no suggestions it
	 * throws on the empty string, and the catch returns "". A non-integer capacity fails parseInt
	 * in the same way.
	 */
	private String getRecommendationMessage(double total, boolean fallback) {
		String msg = "";
		try {
			asIdsWithMinCfm = new TreeMap<String, Integer>();
			ArrayList<LgrHumidity> _alDehus;
			if (fallback) {
				if (_selectedDehuType == DEHU_TYPE_LGR)
					_alDehus = GenericDAO.getDehusForLgrListRecomendation();
				else
					_alDehus = GenericDAO.getDehusForDesiccantListRecomendation();
			} else {
				if (_selectedDehuType == DEHU_TYPE_LGR)
					_alDehus = GenericDAO.getDehusForLgrListRecomendation();
				else
					_alDehus = GenericDAO.getDehusForDesiccantListRecomendation();
			}
			if (_alDehus == null || _alDehus.size() == 0)
				return "Dehumidifiers not found";

			getRecomendedAs(total, _alDehus, 0);
			StringBuilder sb = new StringBuilder();
			if (asIdsWithMinCfm != null && asIdsWithMinCfm.size() > 0) {
				for (String asId : asIdsWithMinCfm.keySet()) {
					String dehuCfm = Utils.getAhamValue(_alDehus, asId);
					String dehuName = Utils.getLgrName(_alDehus, asId);
					// get the label based on the caluclation(pints or cfm).
					String dehuTypeLabel = Utils.getDehuTypeLabel(Integer
							.parseInt(dehuCfm));
					if (fallback) {
						if (_selectedDehuType == DEHU_TYPE_LGR)
							sb.append(dehuTypeLabel + " count:"
									+ String.valueOf(asIdsWithMinCfm.get(asId))
									+ ",");
						else
							sb.append(dehuTypeLabel + " count:"
									+ String.valueOf(asIdsWithMinCfm.get(asId))
									+ ",");
					} else {
						if (_selectedDehuType == DEHU_TYPE_LGR)
							sb.append(dehuName + " count:"
									+ String.valueOf(asIdsWithMinCfm.get(asId))
									+ ",");
						else
							sb.append(dehuName + " count:"
									+ String.valueOf(asIdsWithMinCfm.get(asId))
									+ ",");
					}
				}
			}
			msg = sb.toString();
			msg = msg.substring(0, msg.length() - 1);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Greedy split of the amount into units, following list order. With capacities 130, 70, 40 and
	 * 300 missing: 300>130 records the first unit once and recurses on 170, which records it twice
	 * and recurses on 40. 40 exceeds none of them, so the loop ends and the last unit is added
	 * once. For 100 alone, 100>70 at index 1 adds one unit of index 0.
	 */
	public void getRecomendedAs(double missed, ArrayList<LgrHumidity> dehuList,
			int count) {
		if (missed <= 0)
			return;
		try {
			int dehuSize = dehuList.size();
			int i = 0;
			for (i = 0; i < dehuSize; i++) {
				// Capacities at or above the remaining amount are skipped; the first one that is
				// smaller decides the step.
				if (!(missed > Double.parseDouble(dehuList.get(i).get_ahm_nb()))) {
					continue;
				} else {
					if (i != 0) {
						String id = StringUtil.toString(dehuList.get(i - 1)
								.get_lgr_guIdTx());
						if (asIdsWithMinCfm.containsKey(id)) {
							int tmp = asIdsWithMinCfm.get(id) + 1;
							asIdsWithMinCfm.put(id, tmp);
						} else
							asIdsWithMinCfm.put(id, 1);
						break;
					} else {
						// i==0, add value to sortedmap.
						String id = StringUtil.toString(dehuList.get(i)
								.get_lgr_guIdTx());
						// Writes the field, which the next recursive call reads as its missed
						// argument.
						resultant = missed
								- Double.parseDouble(dehuList.get(i)
										.get_ahm_nb());
						count++;
						asIdsWithMinCfm.put(id, count);
						getRecomendedAs(resultant, dehuList, count);
						break;
					}
				}
			}
			// Reached only when no capacity was smaller than the amount, since every other path
			// breaks out of the loop early; the last list entry then covers the remainder.
			if (i == dehuSize) {
				String id = dehuList.get(--i).get_lgr_guIdTx();
				if (!asIdsWithMinCfm.isEmpty())
					if (asIdsWithMinCfm.containsKey(id)) {
						int tmp = asIdsWithMinCfm.get(id) + 1;
						asIdsWithMinCfm.put(id, tmp);
					} else
						asIdsWithMinCfm.put(id, 1);
				else
					asIdsWithMinCfm.put(id, 1);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    private void makeEntryToDehus(int id, String guid, int selPos) {
        String localGuid = StringUtil.getGuid(), log_cd = "";
        // selPos was already shifted down by one by the caller; a wrong shift would save a
        // different model or throw on index bounds.
        LgrHumidity lgrTmp = _alDehus.get(selPos);
        ContentValues cv = new ContentValues();
        if (_selectedDehuType == DEHU_TYPE_LGR)
            log_cd = "D";
        else
            log_cd = "C";
        cv.put("GUID_TX", localGuid);
        cv.put("PARENT_ID_TX", guid);
        cv.put("TYPE", log_cd);
        cv.put("NAME", lgrTmp.get_lgr_nm());
        // Kept for the floor-plan setEquipmentMode call that runs after the save.
        _lgrName = lgrTmp.get_lgr_nm();
        cv.put("NOTE", "");
        cv.put("LGR_VALUE", lgrTmp.get_ahm_nb());
        cv.put("START_DEHU_READING", lgrTmp.get_temp1());
        cv.put("END_DEHU_READING", lgrTmp.get_temp2());
        cv.put("DEHU_ID", lgrTmp.get_lgr_hum_id_nb());
        cv.put("BARCODE", "");
        cv.put("LABEL", "");
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("CREATION_DT", StringUtil.getUTCTime2());

        CustomSQLHelper.insertRowsToDehusTab(localGuid, guid,
                log_cd, lgrTmp.get_lgr_nm(), "",
                lgrTmp.get_ahm_nb(), lgrTmp.get_temp1(),
                lgrTmp.get_temp2(), lgrTmp.get_lgr_hum_id_nb(),
                "", "",
                StringUtil.getUTCTime2(),
                SupervisorInfo.supervisor_id,"","");

        // entry to line_item
        String lgrGuid = lgrTmp.get_lgr_guIdTx();
        // Also creates a line item for this model and area.
        EquipmentUtils.createLineItemRecord(lgrGuid, _selectedDaGuid);

    }

	/*
	 * create entry to floor_object,and floor_object_props.
	 */
	private void makeEntryToFloorObject(String guid, int id, int start,
			String parentId) {
		// Writes the floor object row for the saved dehu and then its property rows, with the area
		// as parent and the area's floor as FloorId.
		String log_cd = "", name = "";
		if (_selectedDehuType == DEHU_TYPE_LGR)
			log_cd = "D";
		else
			log_cd = "C";
		name = log_cd + String.valueOf(id);
		// from parentid, get top and left of room.
		FloorObject fo = GenericDAO.getLeftAndTop(_selectedDaGuid);
		int top = 0, left = 0;
		// A tapped point is scaled by 12, e.g. x 240, y 120 gives left 20, top 10.
		if (x != -1 && y != -1) {
			top = (int) (y / 12);
			left = (int) (x / 12);
		} else {
			int offset = 0;
			if (StringUtil.toString(log_cd).startsWith("D")) {
				offset = 0;
			} else {
				offset = -2;
			}
			try {
				left = (int) Double.parseDouble(fo.get_leftValue());
				double topValue = Double.parseDouble(fo.get_topValue());
				// Without a point, the room's top-left is shifted by id*1.1, with desiccants 2
				// higher; top "20.7", left "10.5", id 3 gives top (int)(20+3.3-2)=21 and left
				// (int)(10+3.3)=13. Parse errors leave 0,0.
				top = (int) (((int) topValue + id * 1.1) + offset);
				left = (int) (left + id * 1.1);
			} catch (Exception e) {
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("UniqueId", guid);
		cv.put("Name", name);
		cv.put("Description", "");
		cv.put("LeftValue", left);
		cv.put("TopValue", top);
		cv.put("Width", "0");
		cv.put("Height", "0");
		cv.put("Type", "Equipment");
		cv.put("ParentId", _selectedDaGuid);
		cv.put("DIRTY", 1);
		String floorId = GenericDAO.getDryArea(_selectedDaGuid, "1")
				.get_parent_id_tx();
		cv.put("FloorId", floorId);
		cv.put("Length", "0");
		cv.put("Active", "1");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());

		CustomSQLHelper.insertRowToFloorObject(guid, name, "", String.valueOf(left), String.valueOf(top),
				"0", "0", "Equipment",
				_selectedDaGuid, floorId, "0", "1",
				"1", StringUtil.getUTCTime2(),
				"", SupervisorInfo.supervisor_id,"");

		// FLOOR_OBJECT_PROPS.
		try {
			HashMap<String, String> hmProps = new HashMap<String, String>();
			hmProps.put("EquipmentType", "DEHUMIDIFIER");
			String subTySubTy = Utils.getEqpSubType(spnDehu.getSelectedItem()
					.toString());
			if (!StringUtil.isEmpty(subTySubTy))
				hmProps.put("SubType", subTySubTy);
			Calendar c = Calendar.getInstance();
			long time = c.getTimeInMillis();
			time = c.getTimeInMillis();
			String startedAt = StringUtil.formatDateSlashFormatted(new Date(
					time));
			// StartedAt is left blank when the loss or the chamber is already dried out, so the
			// unit is saved as not started.
			if (GenericDAO.isLossDriedOut()
					|| GenericDAO.isChamberDriedOut(_dcGuid))
				startedAt = "";
			hmProps.put("StartedAt", startedAt);
			hmProps.put("StoppedAt", "");
			// Barcode and Label properties are written only when their fields are non-empty.
			if (!StringUtil.isEmpty((_etBcode.getText().toString())))
				hmProps.put("Barcode", _etBcode.getText()
						.toString());
			if (!StringUtil.isEmpty((_etLabel.getText().toString())))
				hmProps.put("Label", _etLabel.getText()
						.toString());
			// insert a record for each rec.
			makeEntryToFloorObjectProps(guid, floorId, hmProps);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inserts one FLOOR_OBJECT_PROPS row per map entry, in HashMap order; a failed insert is
	 * skipped and the rest continue.
	 */
	private void makeEntryToFloorObjectProps(String guid, String floorId,
			HashMap<String, String> hmProps) {
		Set<String> keys = hmProps.keySet();

		for (String key : keys) {
			String value = hmProps.get(key);
			ContentValues cv = new ContentValues();
			cv.put("ParentId", guid);
			cv.put("FloorId", floorId);
			cv.put("PropertyName", key);
			cv.put("PropertyValue", value);
			cv.put("Active", "1");
			cv.put("CREATION_DT", StringUtil.getUTCTime2());
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("DIRTY", 1);
			try {
				CustomSQLHelper.insertRowToFoProps(guid, floorId, key, value,
						"1", StringUtil.getUTCTime2(),
						SupervisorInfo.supervisor_id, "", "",
						"1");
			} catch (Throwable e) {
			}
		}
	}
}
