/*
 * Edits and saves nine dates of the loss stored under the LOSSID key, as a fragment whose views
 * are bound in onResume rather than onCreateView. Each date field opens a DateTimePopup limited by
 * a per-field minimum range, and Save checks BACKDATE and SLA rules into parallel nine-slot flag
 * arrays indexed like _typeAndName. Hard-stop failures only show messages; other failures need a
 * comment per rule before updateDateInfo writes. Saving writes PAD_DATES rows and the LOSS row,
 * and a dry-out date also updates drying chamber and equipment rows. Four optional buttons send
 * selected dates through XaUpdateHandler after a confirm dialog.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SlaRules;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.PermissionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.XaUpdateHandler;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Must be hosted by QuickmenuTabActivity, because moveBack casts the host activity to that type.
 * State lives in index-aligned arrays: position i in _typeAndName, paramCodes, slaParamCodes,
 * guids and every flag array always refers to the same date, from loss date at 0 to target
 * completion at 8.
 */
public class DatesActivity extends Fragment {
	private Button _btnSave;
	private Button _btnCancel;
	/**
	 * Home and Cancel need no branch of their own: Button_OnClick sends every view that is not
	 * Save or Legends to moveBack.
	 */
	private ImageButton _imgBtnHome;
	private ImageButton _imgBtnLegends;

	// claim connect related
	private Button _xaJbComplete;
	/**
	 * Each of these four buttons carries one date code as its tag (ID, AD, SD or CC), set in
	 * initializeControls; all four share one XaUpdateListener, and the tag is how the clicked date
	 * can be told apart.
	 */
	private Button _xaJbStart;
	private Button _xaUpdateFrstCnt;
	private Button _xaUpdateFrstOnst;
	/**
	 * Status and timestamp labels for the four buttons, filled by setDateValues from the stored
	 * status letter mapped through _xaUpdateCodes, and cleared when no status letter is stored.
	 */
	private TextView _tvFrstCntStatus;
	private TextView _tvFrstCntTs;
	private TextView _tvFrstFrstOnstStatus;
	private TextView _tvFrstOnstTs;
	private TextView _tvJbStartStatus;
	private TextView _tvJbStartTs;
	private TextView _tvJbCompleteStatus;
	private TextView _tvJbCompleteTs;
	/**
	 * Read-only copy of the loss date, written only by setDateValues alongside _etLossDt.
	 */
	private TextView tvLsDate;

	/**
	 * Gates Save: while false, Save only shows a "No changes found" toast. setDirty(false) runs
	 * after loading and after each successful save, and it also clears all five flag arrays.
	 */
	private boolean dirty;
	// pro assist related
	private ImageButton _openProAssist;
	/**
	 * Static, so all instances share one value; onResume checks it before anything else and sends
	 * the user to the home screen while it is true.
	 */
	public static boolean proAssistPageLoaded = false;
	private TableRow _trZone;
	private TextView _tvZone;

	/**
	 * Module key under which onCreateView looks up the help video link.
	 */
	private final static String MOD_CODE = "MOD_DATE";
	/**
	 * Stays null when the lookup in onCreateView throws; onResume then keeps the video button
	 * hidden.
	 */
	private String _videoUrl;
	/**
	 * The nine date fields, in the same order as _typeAndName. populateSlaRulesMaps keys them by
	 * short code, and loadMinRangeDates keys range data by the field objects themselves.
	 */
	public EditText _etLossDt;
	public EditText _etVendorRcdDt;
	public EditText _etInsCntDt;
	public EditText _etSiteInspectedDt;
	public EditText _etJobStDt;
	public EditText _etDoutCnfDt;
	public EditText _etJbCompleteDt;
	public EditText _etTargetStDt;
	public EditText _etTargetCompDt;
	private ImageButton btnVideo;
	DisplayMetrics dm;
	/**
	 * Comment boxes made by showCommentPopup, each tagged "code#source". Null or empty means
	 * updateDateInfo writes no rule comments. Each popup replaces the list, so only the boxes of
	 * the latest popup are saved.
	 */
	ArrayList<EditText> alEtCommentBox;
	/**
	 * setDateValues sets a slot to 1 when a stored date is found for that index. updateDateInfo
	 * uses only the length of this array, 9, as its loop bound.
	 */
	private byte[] _dateExists = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Index-aligned pairs of PAD_DATES TYPE code and NM text. Index 5 (DD) is written through
	 * createLossDConfirmedDateRecord rather than updateData. The DD and CC names keep %20 for
	 * spaces, the same NM text the dry-out insert writes.
	 */
	private String[][] _typeAndName = { { "LD", " Loss Date" },
			{ "ND", "Vendor Received" }, { "ID", "InsuredContacted Date" },
			{ "AD", "Inspection Date" }, { "SD", "Start Date" },
			{ "DD", "Dry-Out%20Confirmed" }, { "CC", "Job-Complete%20Confirmed" },
			{ "TS", "Target Start Date" }, { "TC", "Target Completion Date" } };

	/**
	 * Minimum range and message per date field, handed to DateTimePopup on touch. Keys are the
	 * view objects, so the maps must be rebuilt after initializeControls binds new views; onResume
	 * calls loadMinRangeDates right after it for that reason.
	 */
	HashMap<EditText, Integer> _minDateRanges = new HashMap<EditText, Integer>();
	HashMap<EditText, String> _errMsgs = new HashMap<EditText, String>();

	/**
	 * Short rule code to its date field, filled at the end of a full onResume. setSlaErrors and
	 * setBackDateErrors read the field value under test through this map, so Save depends on it
	 * being filled.
	 */
	HashMap<String, EditText> _slaRulesMaps = new HashMap<String, EditText>();
	/**
	 * Status letter to label for the four remote-update rows. A stored letter other than P, S or F
	 * has no label here, so the map lookup returns null.
	 */
	public HashMap<String, String> _xaUpdateCodes = new HashMap<String, String>();
	/**
	 * Four slots for the update status of ID, AD, SD and CC, in that order, written by
	 * setDateValues only when the matching date exists.
	 */
	private int[] _xaflags = { 0, 0, 0, 0 };

	/**
	 * Cleared with the rule flags in resetSlaFlags, which takes its loop bound from this array.
	 * All five flag arrays have nine slots, so one bound fits them all.
	 */
	public int[] claimStatflags = { 0, 0, 0, 0, 0, 0, 0, 0,0 };

	/**
	 * A 1 at index i means an SLA rule recorded under slaParamCodes[i] failed during the last
	 * Save. setSlaErrors rebuilds the whole array each time.
	 */
	public int[] slaRuleflags = { 0, 0, 0, 0, 0, 0, 0, 0,0 };

	/**
	 * A 1 at index i means that SLA failure has note-required "0", which blocks the save. Only
	 * showHardStopPopup lists these failures; showCommentPopup skips them.
	 */
	public int[] slaHardStopflags = { 0, 0, 0, 0, 0, 0, 0, 0,0 };

	/**
	 * Same meaning as slaRuleflags, but for the BACKDATE rules checked by setBackDateErrors.
	 */
	public int[] backDateRuleFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * BACKDATE counterpart of slaHardStopflags: a 1 blocks the save instead of asking for a
	 * comment.
	 */
	public int[] backDateHardStopFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * GUIDs returned by the last save for each index. Slot 5 is set only when a dry-out date was
	 * entered.
	 */
	private String[] guids = new String[9];
	/**
	 * Long parameter codes in the same index order; loadMinRangeDates and the tag mapping in
	 * updateDateInfo recognise the same names.
	 */
	private String[] paramCodes = { "LOSSDT", "CONTACTD", "INSUREDDT",
			"INSPECTIONDT", "STARTDT", "DRYOUTDT", "COMPDT", "TARSTARTDT",
			"TARCOMPDT" };

	/**
	 * Short codes by index, used to fetch rule messages and to build comment box tags such as
	 * "SD#SLA".
	 */
	private String[] slaParamCodes = { "LD", "ND", "ID", "AD", "SD", "DD",
			"CC", "TS", "TC" };
	/**
	 * Both listeners are created again on every full onResume.
	 */
	XaUpdateListener xaListener;
	MacroButtonClickListener macroBtnClkListener;

	/**
	 * Marks that state was saved, so the next onResume only reloads values instead of running the
	 * whole setup.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Set before the superclass call; onResume reads it and clears it.
		saveInstanceCalled = true;
		super.onSaveInstanceState(outState);

	}

	private boolean saveInstanceCalled = false;

	@Override
	public void onResume() {
		super.onResume();
		// moveBack does not stop this method: the rest of the setup still runs afterwards.
		if (proAssistPageLoaded) {
			moveBack();
		}

		// The views were already bound before the state save, so only the field values are
		// reloaded. The dirty flag, the rule flags and the listeners stay as they were. The flag
		// is cleared so the next resume runs the full setup.
		if (saveInstanceCalled) {
			setDateValues();
			saveInstanceCalled = false;
			return;
		}

		try {
			// On failure noteMacro keeps its earlier value, which is null the first time; a null
			// or empty list hides every Macro button.
			noteMacro = GenericDAO.getNoteMacro("DATE_SLANOTE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		macroBtnClkListener = new MacroButtonClickListener();
		UIUtils.setActivityBackground(this.getActivity());

		// Refilled on each full resume; put replaces the existing entries, so repeated calls
		// change nothing.
		_xaUpdateCodes.put("P", "In Progress");
		_xaUpdateCodes.put("S", "Success");
		_xaUpdateCodes.put("F", "Failed");

		// Order matters: initializeControls binds the views that loadMinRangeDates uses as keys,
		// that showHideXaButtons and attachXaListener change, and that setDateValues fills.
		this.initializeControls();

		loadMinRangeDates();
		// initializeControls has just hidden the button, so it becomes visible only when
		// onCreateView found a link.
		if (StringUtil.isEmpty(_videoUrl))
			btnVideo.setVisibility(View.GONE);
		else
			btnVideo.setVisibility(View.VISIBLE);

		// set the last visited tab
		Utils.setKeyValue("QUICKMENUINDEX", CachedInfo._datesTabActivity + "");
		showHideXaButtons();
		this.xaListener = new XaUpdateListener();
		this.attachXaListener();

		// The zone row is shown or hidden from the franchise of the current loss before any values
		// are loaded.
		this.setTimeZoneData();
		this.setDateValues();
		// Marks the freshly loaded values as clean and clears all rule flags from any earlier
		// save.
		setDirty(false);
		// Runs last; a Save before this point would find no field for any rule code.
		populateSlaRulesMaps();

	}

	/**
	 * Uses the same nine short codes as slaParamCodes. A rule whose code is not among them gets a
	 * null field, the following getText throws, and the save handler catches it, so later rules
	 * are not checked.
	 */
	private void populateSlaRulesMaps() {
		_slaRulesMaps.put("LD", _etLossDt);
		_slaRulesMaps.put("ND", _etVendorRcdDt);
		_slaRulesMaps.put("ID", _etInsCntDt);
		_slaRulesMaps.put("AD", _etSiteInspectedDt);
		_slaRulesMaps.put("SD", _etJobStDt);
		_slaRulesMaps.put("DD", _etDoutCnfDt);
		_slaRulesMaps.put("CC", _etJbCompleteDt);
		_slaRulesMaps.put("TS", _etTargetStDt);
		_slaRulesMaps.put("TC", _etTargetCompDt);
	}

	/**
	 * Clearing dirty also drops every recorded rule failure, so a later Save reevaluates from
	 * nothing.
	 */
	public void setDirty(boolean val) {
		this.dirty = val;
		if (!dirty)
			resetSlaFlags();
	}

	/**
	 * Clears all five arrays in one pass, using claimStatflags.length as the bound for every
	 * array.
	 */
	private void resetSlaFlags() {
		int length = claimStatflags.length;

		for (int i = 0; i < length; i++) {
			claimStatflags[i] = 0;
			slaRuleflags[i] = 0;
			backDateRuleFlags[i] = 0;
			slaHardStopflags[i] = 0;
			backDateHardStopFlags[i] = 0;
		}

	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * For each short code in _typeAndName it finds the long code, asks GenericDAO for the allowed
	 * minimum range and message, and stores both under the matching field. Both maps are cleared
	 * first, so fields left out of the loop get no entry.
	 */
	private void loadMinRangeDates() {
		int length = _typeAndName.length;
		_minDateRanges.clear();
		_errMsgs.clear();

		for (int i = 0; i < length; i++) {
			String code = _typeAndName[i][0];
			// The ifs are independent, not an else chain. A long code never equals a short code,
			// so only one of them matches. For example "ND" becomes "CONTACTD", which stores the
			// data under _etVendorRcdDt.
			if ("CC".equalsIgnoreCase(code))
				code = "COMPDT";

			if ("LD".equalsIgnoreCase(code))
				code = "LOSSDT";
			if ("ID".equalsIgnoreCase(code))
				code = "INSUREDDT";
			if ("AD".equalsIgnoreCase(code))
				code = "INSPECTIONDT";
			if ("SD".equalsIgnoreCase(code))
				code = "STARTDT";

			if ("DD".equalsIgnoreCase(code))
				code = "DRYOUTDT";
			if ("TS".equalsIgnoreCase(code))
				code = "TARSTARTDT";
			if ("TC".equalsIgnoreCase(code))
				code = "TARCOMPDT";
			if ("ND".equalsIgnoreCase(code))
				code = "CONTACTD";

			int range = GenericDAO.getAllowedMinDateRange(code);
			// Writes the errMsg field, which works here only as scratch space; the touch listener
			// uses its own local errMsg.
			errMsg = GenericDAO.getAllowedMinDateRangeMessage(code);

			if ("LOSSDT".equals(code)) {
				_minDateRanges.put(_etLossDt, range);
				_errMsgs.put(_etLossDt, errMsg);
			}

			if ("INSUREDDT".equals(code)) {
				_minDateRanges.put(_etInsCntDt, range);
				_errMsgs.put(_etInsCntDt, errMsg);
			}

			if ("INSPECTIONDT".equals(code)) {
				_minDateRanges.put(_etSiteInspectedDt, range);
				_errMsgs.put(_etSiteInspectedDt, errMsg);
			}

			if ("STARTDT".equals(code)) {
				_minDateRanges.put(_etJobStDt, range);
				_errMsgs.put(_etJobStDt, errMsg);
			}

			if ("DRYOUTDT".equals(code)) {
				_minDateRanges.put(_etDoutCnfDt, range);
				_errMsgs.put(_etDoutCnfDt, errMsg);
			}

			if ("COMPDT".equals(code)) {
				_minDateRanges.put(_etJbCompleteDt, range);
				_errMsgs.put(_etJbCompleteDt, errMsg);
			}

			if ("TARSTARTDT".equals(code)) {
				_minDateRanges.put(_etTargetStDt, range);
				_errMsgs.put(_etTargetStDt, errMsg);
			}

			if ("TARCOMPDT".equals(code)) {
				_minDateRanges.put(_etTargetCompDt, range);
				_errMsgs.put(_etTargetCompDt, errMsg);
			}

			if ("CONTACTD".equals(code)) {
				_minDateRanges.put(_etVendorRcdDt, range);
				_errMsgs.put(_etVendorRcdDt, errMsg);
			}

		}
	}

	/**
	 * Looks up the time zone from the franchise and primary account of the current loss; an empty
	 * zone hides the whole row.
	 */
	private void setTimeZoneData() {
		Loss loss = GenericDAO
				.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String zone = GenericDAO.getFranchiseTimeZone(loss.get_franid(),
				loss.get_pri_acct_cd());
		if (StringUtil.isEmpty(zone))
			_trZone.setVisibility(View.GONE);
		else {
			_trZone.setVisibility(View.VISIBLE);
			_tvZone.setText(zone);
		}
	}

	/**
	 * One shared listener for all four buttons; the button passed on to the handler, with its
	 * date-code tag, tells which date is meant.
	 */
	private void attachXaListener() {
		this._xaJbComplete.setOnClickListener(xaListener);
		this._xaJbStart.setOnClickListener(xaListener);
		this._xaUpdateFrstCnt.setOnClickListener(xaListener);
		this._xaUpdateFrstOnst.setOnClickListener(xaListener);
	}

	/**
	 * Only inflates the layout and looks up the video link. Binding happens in onResume through
	 * initializeControls, which reads the _rootView kept here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_rootView = inflater.inflate(R.layout.dates, container, false);		
		try {
			// An exception here leaves _videoUrl null, and onResume then keeps the video button
			// hidden.
			_videoUrl = GenericDAO.getVideoLink(MOD_CODE);
		} catch (Exception e) {
			// ignore
		}
		return _rootView;
	}

	/**
	 * Passes the link found in onCreateView to the shared viewer helper.
	 */
	private void startVideo() {
		Utils.startVideViewer(this.getActivity(), _videoUrl);
	}

	/**
	 * Binds every view from _rootView and attaches listeners. It runs on each full onResume, so
	 * the listeners are attached again to the newly found views.
	 */
	private void initializeControls() {
		btnVideo = (ImageButton) _rootView.findViewById(R.id.BtnVideo);
		// Hidden by default; onResume shows it once it knows a link exists.
		btnVideo.setVisibility(View.GONE);
		btnVideo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DatesActivity.this.startVideo();
			}
		});

		this._etLossDt = (EditText) _rootView.findViewById(R.id.EditTextLossDt);
		this._etVendorRcdDt = (EditText) _rootView
				.findViewById(R.id.EditTextVendorDt);
		this._etInsCntDt = (EditText) _rootView
				.findViewById(R.id.EditTextCntDt);
		this._etSiteInspectedDt = (EditText) _rootView
				.findViewById(R.id.EditTextInspDate);
		this._etJobStDt = (EditText) _rootView
				.findViewById(R.id.EditTextFstOnStDt);
		this._etDoutCnfDt = (EditText) _rootView
				.findViewById(R.id.EditTextDoutCnf);
		this._etJbCompleteDt = (EditText) _rootView
				.findViewById(R.id.EditTextJbComplete);
		this._etTargetStDt = (EditText) _rootView
				.findViewById(R.id.EditTargetStartDate);
		this._etTargetCompDt = (EditText) _rootView
				.findViewById(R.id.EditTargetCompletionDate);

		// All nine fields use the same touch listener, which opens a DateTimePopup instead of the
		// keyboard.
		this._etVendorRcdDt.setOnTouchListener(EditText_OnTouch);
		this._etDoutCnfDt.setOnTouchListener(EditText_OnTouch);
		this._etJbCompleteDt.setOnTouchListener(EditText_OnTouch);
		this._etLossDt.setOnTouchListener(EditText_OnTouch);
		this._etInsCntDt.setOnTouchListener(EditText_OnTouch);
		this._etSiteInspectedDt.setOnTouchListener(EditText_OnTouch);
		this._etJobStDt.setOnTouchListener(EditText_OnTouch);
		this._etTargetStDt.setOnTouchListener(EditText_OnTouch);
		this._etTargetCompDt.setOnTouchListener(EditText_OnTouch);

		// Only these seven fields get the "1" tag; the target start and completion fields get no
		// tag.
		_etLossDt.setTag("1");
		_etVendorRcdDt.setTag("1");
		_etInsCntDt.setTag("1");
		_etSiteInspectedDt.setTag("1");
		_etJobStDt.setTag("1");
		_etDoutCnfDt.setTag("1");
		_etJbCompleteDt.setTag("1");
		this._btnSave = (Button) _rootView
				.findViewById(R.id.buttonChangeArea);
		this._btnCancel = (Button) _rootView
				.findViewById(R.id.buttonFactorDetails);
		this._imgBtnHome = (ImageButton) _rootView
				.findViewById(R.id.BtnDtHome);
		this._imgBtnLegends = (ImageButton) _rootView
				.findViewById(R.id.Btnlegend);
		this._openProAssist = (ImageButton) _rootView
				.findViewById(R.id.openProAssist);

		// Save and Legends have their own branches in Button_OnClick; Cancel and Home both fall to
		// moveBack.
		this._btnSave.setOnClickListener(Button_OnClick);
		this._btnCancel.setOnClickListener(Button_OnClick);
		this._imgBtnHome.setOnClickListener(Button_OnClick);
		this._imgBtnLegends.setOnClickListener(Button_OnClick);

		// The ProAssist button is shown when the user holds either permission, and only then does
		// it get a click listener.
		if (!PermissionUtils.hasPermission("PROASSIST_APPOINTMENTS") && !PermissionUtils.hasPermission("PROASSIST_SMSINVITE")) {
			this._openProAssist.setVisibility(View.GONE);
		} else {
			this._openProAssist.setVisibility(View.VISIBLE);
			this._openProAssist.setOnClickListener(openProAssist_OnClick);
		}

		// claim connect
		this._xaUpdateFrstCnt = (Button) _rootView
				.findViewById(R.id.buttonUpdtFrstCnt);
		this._xaUpdateFrstOnst = (Button) _rootView
				.findViewById(R.id.buttonUpdtFrstOnst);
		this._xaJbStart = (Button) _rootView.findViewById(R.id.buttonUpdtJbStdt);
		this._xaJbComplete = (Button) _rootView
				.findViewById(R.id.buttonUpdtJbComp);

		// These tags are the short codes of insured contacted, inspection, start and complete
		// dates, the same codes setDateValues uses to read each button's stored status.
		this._xaUpdateFrstCnt.setTag("ID");
		this._xaUpdateFrstOnst.setTag("AD");
		this._xaJbStart.setTag("SD");
		this._xaJbComplete.setTag("CC");

		this._tvFrstCntStatus = (TextView) _rootView
				.findViewById(R.id.textViewFrstCntStatus);
		this._tvFrstCntTs = (TextView) _rootView
				.findViewById(R.id.textViewFrstCntTs);
		this._tvFrstFrstOnstStatus = (TextView) _rootView
				.findViewById(R.id.textViewFrstOnStStatus);
		this._tvFrstOnstTs = (TextView) _rootView
				.findViewById(R.id.textViewFrstOnStTs);
		this._tvJbStartStatus = (TextView) _rootView
				.findViewById(R.id.textViewJobStartStatus);
		this._tvJbStartTs = (TextView) _rootView
				.findViewById(R.id.textViewJobStartTs);
		this._tvJbCompleteStatus = (TextView) _rootView
				.findViewById(R.id.textViewJobCompleteStatus);
		this._tvJbCompleteTs = (TextView) _rootView
				.findViewById(R.id.textViewJobCompleteTs);

		this._trZone = (TableRow) _rootView
				.findViewById(R.id.TableRowZone);
		this._tvZone = (TextView) _rootView.findViewById(R.id.TextViewZone);
		tvLsDate = (TextView) _rootView.findViewById(R.id.textViewLsDate);
	}

	/**
	 * Save handler. It first recomputes both rule flag sets from the current field text, then
	 * either blocks, asks for comments, or saves directly.
	 */
	private OnClickListener Button_OnClick = new OnClickListener() {
		public void onClick(View v) {
			if (v == _btnSave) {
				if (!isDirty()) {
					Utils.showToast(getActivity(), "No changes found to save");
					return;
				}
				// Each setter clears its own arrays first, so flags from a previous Save never
				// carry over. A throw part way through keeps only the flags set before it.
				try {
					setSlaErrors();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					setBackDateErrors();
				} catch (Exception e) {

				}

				boolean backDateError, slaError;
				// Both results are read from the freshly set flag arrays.
				backDateError = hasBackDateErrors();

				slaError = hasSlaErrors();
				// Comment boxes from an earlier popup do not belong to a save with no failing rules.
				if (!slaError && !backDateError)
					alEtCommentBox = null;
				if (slaError || backDateError) {
					// Any hard stop wins: the hard-stop popup lists those rules and nothing is
					// written, even if other rules only need comments.
					if (slaHasHardStop() || hasBackDateHardStop()){
						showHardStopPopup();
					return;
					}
					// Only commentable failures remain; the save happens later from the popup's
					// save button.
					showCommentPopup();
				} else if (updateDateInfo(true)) {
					Utils.showToast(getActivity(), "Data Saved.");
					// update tstamp in loss date.
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

					// After a save with a job completion date, the dry-out popup is offered.
					if (!StringUtil
							.isEmpty(_etJbCompleteDt.getText().toString()))
						showDryOutPopup();

					// Reached only after updateDateInfo returns true.
					setDirty(false);
				}
			} else if (v == _imgBtnLegends) {
				showLegendPopup();
			} else
				moveBack();

		}
	};

	/**
	 * Lists, without input boxes, every rule whose failure is a hard stop: SLA rules first, then
	 * BACKDATE rules. Save is made invisible, so the user can only close the popup and change the
	 * dates.
	 */
	private void showHardStopPopup() {
		dm = UIUtils.getDisplayMetrics(getActivity());

		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.datecommentpopup2);
		dlg.setCanceledOnTouchOutside(false);
		LinearLayout ll = (LinearLayout) dlg.findViewById(R.id.lnrDataRows);
		ll.removeAllViews();

		int i = 0, length;
		// Each row is two-thirds of the screen width and 50 dp high. For a 1080-pixel-wide screen,
		// 1080 * 2 / 3 = 720 pixels.
		length = slaRuleflags.length;

		for (i = 0; i < length; i++) {
			if ((slaRuleflags[i] == 1) && (slaHardStopflags[i] == 1)) {

				String paramCode = slaParamCodes[i];
				String mesg = GenericDAO.getSlaRuleMessage(paramCode, "SLA");
				TextView tv = new TextView(this.getActivity());

				TableRow tr = new TableRow(this.getActivity());
				tr.setBackgroundColor(this.getResources()
						.getColor(R.color.white));
				tr.addView(tv);

				tv.setText(mesg);
				tv.setTextColor(this.getResources().getColor(R.color.black));
				ll.addView(tr);

				LayoutParams lp = new LayoutParams(dm.widthPixels * 2 / 3,
						Utils.convertDpeqvPix(getActivity(), 50));
				lp.setMargins(Utils.convertDpeqvPix(getActivity(), 10),
						Utils.convertDpeqvPix(getActivity(), 15),
						Utils.convertDpeqvPix(getActivity(), 10), 0);
				tr.setLayoutParams(lp);

				tv.setPadding(Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 0));

			}

		}

		i = 0;
		length = backDateRuleFlags.length;

		for (i = 0; i < length; i++) {
			if ((backDateRuleFlags[i] == 1)
					&& (backDateHardStopFlags[i] == 1)) {

				String paramCode = slaParamCodes[i];
				String mesg = GenericDAO
						.getSlaRuleMessage(paramCode, "BACKDATE");
				TextView tv = new TextView(this.getActivity());

				TableRow tr = new TableRow(this.getActivity());
				tr.setBackgroundColor(this.getResources()
						.getColor(R.color.white));
				tr.addView(tv);

				tv.setText(mesg);
				tv.setTextColor(this.getResources().getColor(R.color.black));
				ll.addView(tr);

				LayoutParams lp = new LayoutParams(dm.widthPixels * 2 / 3,
						Utils.convertDpeqvPix(getActivity(), 50));
				lp.setMargins(Utils.convertDpeqvPix(getActivity(), 10),
						Utils.convertDpeqvPix(getActivity(), 15),
						Utils.convertDpeqvPix(getActivity(), 10), 0);
				tr.setLayoutParams(lp);

				tv.setPadding(Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 0));

			}
		}

		Button btnClose = (Button) dlg.findViewById(R.id.imageView1);
		Button btnsave = (Button) dlg.findViewById(R.id.imageView2);
		// INVISIBLE keeps the button's space in the layout while hiding it.
		btnsave.setVisibility(View.INVISIBLE);
		btnClose.setText("Close");

		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCurrentFocus can be null when nothing in the dialog has focus; the exception
				// is caught and printed, and dismiss still runs.
				try {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * Builds one message row plus one comment row for each failing rule that is not a hard stop,
	 * BACKDATE rules first, then SLA rules. It is only reached when no hard stop exists, so every
	 * failure gets a box.
	 */
	public void showCommentPopup() {

		dm = UIUtils.getDisplayMetrics(getActivity());

		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.datecommentpopup2);
		dlg.setCanceledOnTouchOutside(false);

		LinearLayout ll = (LinearLayout) dlg.findViewById(R.id.lnrDataRows);
		ll.removeAllViews();
		// A new list for each popup; updateDateInfo saves a comment for each box in it.
		alEtCommentBox = new ArrayList<EditText>();

		int i = 0, length;
		length = backDateRuleFlags.length;

		for (i = 0; i < length; i++) {
			if ((backDateRuleFlags[i] == 1)
					&& (backDateHardStopFlags[i] == 0)) {

				String paramCode = slaParamCodes[i];
				String mesg = GenericDAO
						.getSlaRuleMessage(paramCode, "BACKDATE");
				TextView tv = new TextView(this.getActivity());

				TableRow tr = new TableRow(this.getActivity());
				tr.setBackgroundColor(this.getResources()
						.getColor(R.color.ltblack));
				tr.addView(tv);

				tv.setText(mesg);
				tv.setTextColor(this.getResources().getColor(R.color.yellow));
				ll.addView(tr);

				EditText txt = new EditText(this.getActivity());
				// The tag "shortCode#SOURCE" lets updateDateInfo find the matching rule, for
				// example "AD#BACKDATE".
				txt.setTag(paramCode + "#" + "BACKDATE");

				LayoutParams lp = new LayoutParams(dm.widthPixels * 2 / 3,
						Utils.convertDpeqvPix(getActivity(), 50));
				lp.setMargins(Utils.convertDpeqvPix(getActivity(), 10),
						Utils.convertDpeqvPix(getActivity(), 15),
						Utils.convertDpeqvPix(getActivity(), 10), 0);
				tr.setLayoutParams(lp);

				tv.setPadding(Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 0));
				alEtCommentBox.add(txt);

				txt.setHint("Comment Required");

				TableRow tr1 = new TableRow(this.getActivity());
				tr1.addView(txt);
				Button btnDigital = new Button(this.getActivity());
				btnDigital.setText("Macro");
				tr1.addView(btnDigital);

				tr1.setLayoutParams(lp);
				ll.addView(tr1);

				// The text box takes the row width minus the 100 dp Macro column. If 100 dp were
				// 300 pixels on a 1080-pixel-wide screen, the box would be 720 - 300 = 420 pixels.
				int col1Width = dm.widthPixels * 2 / 3
						- Utils.convertDpeqvPix(getActivity(), 100);
				txt.setLayoutParams(new TableRow.LayoutParams(col1Width, Utils
						.convertDpeqvPix(getActivity(), 50)));
				int col2Width = Utils.convertDpeqvPix(getActivity(), 100);
				btnDigital.setLayoutParams(new TableRow.LayoutParams(col2Width,
						Utils.convertDpeqvPix(getActivity(), 50)));
				// The button keeps its own text box as its tag, so MacroButtonClickListener
				// appends to the right box.
				btnDigital.setTag(txt);
				btnDigital.setOnClickListener(macroBtnClkListener);

				// Macro buttons are shown only when DATE_SLANOTE macros were loaded in onResume.
				if (noteMacro != null && noteMacro.length > 0)
					btnDigital.setVisibility(View.VISIBLE);
				else
					btnDigital.setVisibility(View.GONE);

			}
		}

		i = 0;
		length = slaRuleflags.length;

		// Same row layout as the BACKDATE loop above, but with SLA messages and "#SLA" tags.
		for (i = 0; i < length; i++) {
			if ((slaRuleflags[i] == 1) && (slaHardStopflags[i] == 0)) {

				String paramCode = slaParamCodes[i];
				String mesg = GenericDAO.getSlaRuleMessage(paramCode, "SLA");
				TextView tv = new TextView(this.getActivity());

				TableRow tr = new TableRow(this.getActivity());
				tr.setBackgroundColor(this.getResources()
						.getColor(R.color.ltblack));
				tr.addView(tv);

				tv.setText(mesg);
				tv.setTextColor(this.getResources().getColor(R.color.yellow));
				ll.addView(tr);

				EditText txt = new EditText(this.getActivity());
				txt.setTag(paramCode + "#" + "SLA");

				LayoutParams lp = new LayoutParams(dm.widthPixels * 2 / 3,
						Utils.convertDpeqvPix(getActivity(), 50));
				lp.setMargins(Utils.convertDpeqvPix(getActivity(), 10),
						Utils.convertDpeqvPix(getActivity(), 15),
						Utils.convertDpeqvPix(getActivity(), 10), 0);
				tr.setLayoutParams(lp);

				tv.setPadding(Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 10),
						Utils.convertDpeqvPix(this.getActivity(), 0));
				alEtCommentBox.add(txt);

				txt.setHint("Comment Required");

				TableRow tr1 = new TableRow(this.getActivity());
				tr1.addView(txt);
				Button btnDigital = new Button(this.getActivity());
				btnDigital.setText("Macro");
				tr1.addView(btnDigital);

				tr1.setLayoutParams(lp);
				ll.addView(tr1);

				int col1Width = dm.widthPixels * 2 / 3
						- Utils.convertDpeqvPix(getActivity(), 100);
				txt.setLayoutParams(new TableRow.LayoutParams(col1Width, Utils
						.convertDpeqvPix(getActivity(), 50)));
				int col2Width = Utils.convertDpeqvPix(getActivity(), 100);
				btnDigital.setLayoutParams(new TableRow.LayoutParams(col2Width,
						Utils.convertDpeqvPix(getActivity(), 50)));
				btnDigital.setTag(txt);
				btnDigital.setOnClickListener(macroBtnClkListener);

				if (noteMacro != null && noteMacro.length > 0)
					btnDigital.setVisibility(View.VISIBLE);
				else
					btnDigital.setVisibility(View.GONE);

			}

		}

		Button btnClose = (Button) dlg.findViewById(R.id.imageView1);
		Button btnsave = (Button) dlg.findViewById(R.id.imageView2);

		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dismiss();
			}
		});

		// Saves only when every comment box has text. The first empty box gets focus and an error,
		// and the dialog stays open.
		btnsave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (EditText et : alEtCommentBox) {
					if (StringUtil.isEmpty(et.getText().toString())) {
						Utils.showToast(getActivity(), "Comment required");
						et.requestFocus();
						et.setError("Required");
						return;
					}

				}

				// here save
				if (updateDateInfo(true)) {
					Utils.showToast(getActivity(), "Data Saved.");

					// update tstamp in loss date.
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

					if (!StringUtil.isEmpty(_etJbCompleteDt.getText()
							.toString()))
						showDryOutPopup();

					setDirty(false);
				}

				// The dialog closes even when updateDateInfo returned false; the form then stays
				// dirty and Save can be pressed again.
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * Appends the chosen macro to whatever the box holds: picking index 2 adds noteMacro[2] after
	 * the existing text.
	 */
	private void showMacroPopup(final EditText editText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(noteMacro, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				editText.setText(editText.getText() + noteMacro[which]);
			}
		});
		builder.show();
	}

	/**
	 * Shows the legend layout; only the close image dismisses it.
	 */
	private void showLegendPopup() {
		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.workflowlegends);
		ImageView imgClose = (ImageView) dlg.findViewById(R.id.imageViewClose);
		imgClose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dlg.dismiss();
			}

		});
		dlg.show();
	}

	/**
	 * Throws ClassCastException if the host is not a QuickmenuTabActivity.
	 */
	private void moveBack() {
		QuickmenuTabActivity activity = (QuickmenuTabActivity) this.getActivity();
		activity.goToHomeScreen();
	}

	/**
	 * Compares the dry-out time with the first time returned for equipment start. If the dry-out
	 * is earlier, a toast shows both times in 12-hour form and true aborts updateDateInfo. An
	 * empty or null list allows the save.
	 */
	private boolean isDryOutBeforeEqpStartTime(String dryOutDate) {
		Date dryTime = DateUtil.convertToDate(dryOutDate);
		ArrayList<String> equipmentMinStartTime = GenericDAO
				.getEquipmentMinStartTime(dryTime);

		if (equipmentMinStartTime != null && !equipmentMinStartTime.isEmpty()) {
			String startTime = equipmentMinStartTime.get(0);
			Date startTimeDate = DateUtil.convertToDate(startTime);
			if (dryTime.before(startTimeDate)) {
				String strMessage = "The start time ("
						+ DateUtil.formatTo12Hrs(DateUtil.convertToDate(startTime))
						+ ") of equipment cannot be after dry-out time ("
						+ DateUtil.formatTo12Hrs(DateUtil.convertToDate(dryOutDate)) + ")";
				Utils.showToast(getActivity(), strMessage);
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the first time returned for equipment stop. It returns true, after a toast, when the
	 * dry-out time is before that stop time; a null or empty list returns false.
	 */
	private boolean isDryOutAfterEqpStartTime(String dryOutDate) {
		Date dryTime = DateUtil.convertToDate(dryOutDate);
		ArrayList<String> equipmentMaxStopTime = GenericDAO
				.getEquipmentMaxStopTime(dryTime);

		if (equipmentMaxStopTime != null && !equipmentMaxStopTime.isEmpty()) {
			String stopTime = equipmentMaxStopTime.get(0);
			Date stopTimeDate = DateUtil.convertToDate(stopTime);
			if (dryTime.before(stopTimeDate)) {
				String strMessage = "The stop time ("
						+ DateUtil.formatTo12Hrs(DateUtil.convertToDate(stopTime))
						+ ") of equipment cannot be after dry-out time ("
						
						+ DateUtil.formatTo12Hrs(DateUtil.convertToDate(dryOutDate)) + ")";
				Utils.showToast(getActivity(), strMessage);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes all nine dates in index order, then the rule comments. It returns false when a
	 * dry-out check blocks the save. By then dates 0–4 are already written, while dates 6–8 and
	 * the comments are not. Any exception is logged and the method returns false.
	 */
	boolean updateDateInfo(boolean updateContactDate) {
		try {

			String buss_nm, _etValue, date_type;
			int length = _dateExists.length;
			for (int i = 0; i < length; i++) {
				// Index 5, the dry-out date, skips the generic switch and the updateData path
				// below, and ends with continue.
				if (i == 5) {
					buss_nm = this._typeAndName[5][1];
					date_type = this._typeAndName[5][0];
					_etValue = this._etDoutCnfDt.getText().toString();
					if (!StringUtil.isEmpty(_etValue)) {
						// Both equipment checks run before anything for this index is written, so
						// a failing check leaves the dry-out rows as they were.
						if (isDryOutBeforeEqpStartTime(_etValue)) {
							return false;
						}
						if (isDryOutAfterEqpStartTime(_etValue)) {
							return false;
						}
						String loss_guid_tx = GenericDAO.getLoss(
								Utils.getKeyValue("LOSSID"), "1")
								.get_guid_tx();
						// Creates or updates the confirmed DD row; the drying chamber and
						// equipment rows are updated along with it.
						String gent = this.createLossDConfirmedDateRecord(
								loss_guid_tx, true, _etValue);
						guids[5] = gent;
					} else {
						// An empty dry-out field deactivates an existing DD row; if none exists,
						// nothing is written.
						if (GenericDAO.isDryOutConfirmRecordExists(
								this._typeAndName[5][0],
								Utils.getKeyValue("LOSSID"), "1")) {
							String loss_guid_tx = GenericDAO.getLoss(
									Utils.getKeyValue("LOSSID"), "1")
									.get_guid_tx();
							this.createLossDConfirmedDateRecord(loss_guid_tx,
									false, _etValue);
						}
					}
					// A failure while refreshing the tab image or the loss timestamp is printed,
					// and the loop still goes on to indices 6 to 8.
					try {
						Utils.setDcTabImage(this.getActivity());
						// Both callers pass true, so the loss timestamp is updated here and again
						// by the caller after the save.
						if (updateContactDate)
							Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}

				buss_nm = this._typeAndName[i][1];
				date_type = this._typeAndName[i][0];

				// Index 5 never reaches this switch because of the continue above, so the default
				// case does not run for indices 0 to 8.
				switch (i) {
				case 0:
					_etValue = this._etLossDt.getText().toString();
					break;
				case 1:
					_etValue = this._etVendorRcdDt.getText().toString();
					break;
				case 2:
					_etValue = this._etInsCntDt.getText().toString();
					break;

				case 3:
					_etValue = this._etSiteInspectedDt.getText().toString();
					break;
				case 4:
					_etValue = this._etJobStDt.getText().toString();
					break;

				case 6:
					_etValue = this._etJbCompleteDt.getText().toString();
					break;
				case 7:
					_etValue = this._etTargetStDt.getText().toString();
					break;
				case 8:
					_etValue = this._etTargetCompDt.getText().toString();
					break;

				default:
					_etValue = "";
					break;

				}

				// An emptied field marks the stored row inactive rather than deleting it.
				if (StringUtil.isEmpty(_etValue)) {

					deactivateDate(date_type);
				} else {
					// Inserts or updates the PAD_DATES row for this type, and stores the row's
					// GUID in the slot for this index.
					guids[i] = updateData(_etValue, date_type, buss_nm, "");
				}
			}

			// Each box tag is split into code and source. Tags are built from slaParamCodes, so
			// codes arrive already short and the mapping chain leaves them unchanged; long codes
			// would be turned into short ones. "SD#SLA" gives code "SD" and source "SLA".
			if (alEtCommentBox != null && alEtCommentBox.size() > 0) {
				for (EditText et : alEtCommentBox) {

					String type = et.getTag().toString();
					String[] spTag = type.split("#");

					String code = spTag[0];
					String source = spTag[1];

					if ("LOSSDT".equalsIgnoreCase(code))
						code = "LD";
					else if ("CONTACTD".equalsIgnoreCase(code))
						code = "ND";
					else if ("INSUREDDT".equalsIgnoreCase(code))
						code = "ID";
					else if ("INSPECTIONDT".equalsIgnoreCase(code))
						code = "AD";
					else if ("STARTDT".equalsIgnoreCase(code))
						code = "SD";
					else if ("DRYOUTDT".equalsIgnoreCase(code))
						code = "DD";
					else if ("COMPDT".equalsIgnoreCase(code))
						code = "CC";
					else if ("TARSTARTDT".equalsIgnoreCase(code))
						code = "TS";
					else if ("TARCOMPDT".equalsIgnoreCase(code))
						code = "TC";

					// When no rule matches the source and code, that comment is dropped without
					// notice.
					SlaRules sr = GenericDAO.getSlaRules(source, code);

					if (sr != null)

						Utils.createComments(et.getText().toString(),
								sr.getRuleId(), code);

				}

			}

			// Both tab images are refreshed only after every date and comment was written; an
			// exception before this point skips them.
			Utils.setDateTabImage(this.getActivity());
			Utils.setDcTabImage(this.getActivity());

		} catch (Exception e) {

			e.printStackTrace();
			return false;

		}
		return true;
	}

	/**
	 * Chooses insert or update by whether a PAD_DATES value already exists for the type. The
	 * insert uses a new GUID and the formateDate-encoded timestamp; the update matches on loss id
	 * and type. It returns the GUID of the row either way.
	 */
	private String updateData(String val, String typ, String bussName,
			String is_tp_ts) {

		String gent;
		String date = StringUtil.toString(val);

		String padGent = GenericDAO.getPadDatesOnType(typ);

		if (StringUtil.isEmpty(padGent)) {

			ContentValues cv = new ContentValues();
			// Encoded form: "YYYY/MM/DD hh:mm:ss" becomes "YYYY-MM-DDThh%3Amm%3Ass".
			String tstamp = formateDate(date);
			cv.put("TSTAMP", tstamp);

			gent = StringUtil.getGuid();
			cv.put("GUID_TX", gent);

			cv.put("NM", bussName);
			cv.put("TYPE", typ);
			cv.put("ACTIVE", "true");
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("CREATION_DT", StringUtil.getUTCTime2());
			cv.put("DIRTY", 1);
			cv.put("PARENT_ID_NB", Utils.getKeyValue("LOSSID"));

			if (!StringUtil.isEmpty(is_tp_ts))
				cv.put("IS_TP_TS", is_tp_ts);

			CustomSQLHelper.insertRowToDates(tstamp, gent, bussName, typ, "true",
					SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), "1",
					Utils.getKeyValue("LOSSID"), is_tp_ts, "", "", "", "");
		} else {

			ContentValues cv = new ContentValues();
			cv.put("DIRTY", 1);
			cv.put("UPDATE_DT", StringUtil.getUTCTime2());
			cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);

			cv.put("TSTAMP", date);
			if (!StringUtil.isEmpty(is_tp_ts))
				cv.put("IS_TP_TS", is_tp_ts);

			DBHelper dbHelper = DBInitializer.getDbHelper();
			try {
				// A failed update is printed, and the GUID is still looked up below.
				dbHelper.updateRow2("PAD_DATES", cv, "PARENT_ID_NB=? AND TYPE=?",Utils.getKeyValue("LOSSID"), typ);

			} catch (Exception e) {
				e.printStackTrace();
			}

			gent = GenericDAO.getPadGuid(typ);
		}
		// The loss date is also copied into the LOSS table after the PAD_DATES write.
		if ("LD".equalsIgnoreCase(typ))
			updateLossDateInLossTable(date);
		return gent;

	}

	/**
	 * Writes the date in 24-hour form to LOSS_DT and sets UPDATE_TS to now, matching the LOSS row
	 * by the stored loss id. An empty date writes nothing, and any failure is swallowed.
	 */
	private void updateLossDateInLossTable(String date) {
		String tmp, updt_ts;

		if (!StringUtil.isEmpty(date)) {
			tmp = StringUtil.getUTCTime2(DateUtil.convertToDate(date));
			tmp = DateUtil.formatTo24Hours(DateUtil.convertToDate(date))
					.toString();
			ContentValues c = new ContentValues();
			c.put("LOSS_DT", DateUtil.formatTo24Hours(DateUtil.convertToDate(date))
					.toString());
			updt_ts = StringUtil.getUTCTime2();
			c.put("UPDATE_TS", updt_ts);
			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				dbHelper.updateRow2("LOSS", c, "GUID_TX=?",Utils.getKeyValue("LOSSID"));

			} catch (Throwable e) {
			}

		}
	}

	/**
	 * Marks the PAD_DATES row of this type for the current loss inactive and dirty. Type and loss
	 * id are bound as arguments; the timestamp and user id are placed into the SQL text.
	 */
	private void deactivateDate(String typ) {

		// Loads supervisor data when the franchise list is missing, so supervisor_id is set before
		// it is read below.
		if (SupervisorInfo.supervisor_fran_list == null) {
			Log.i("Supinfo", "null");
			Utils.loadSupervisorInfo();
		}

		String currUid = SupervisorInfo.supervisor_id;

		String ts[] = { typ, Utils.getKeyValue("LOSSID") };

		String sql = "UPDATE PAD_DATES SET DIRTY=1," + "UPDATE_DT='"
				+ StringUtil.getUTCTime2() + "'," + "UPDATE_USER_ID='"
				+ currUid + "'," + "ACTIVE='" + "false" + "' WHERE type=? and "
				+ "PARENT_ID_NB=?";
		try {

			DBHelper dbHelper = DBInitializer.getDbHelper();
			// Any failure is swallowed, so the save goes on as if the row had been deactivated.
			dbHelper.tryExecuteWithArgs(sql, ts);

		} catch (Throwable ex) {

		}

	}

	/**
	 * Handles the DD row. With isConfirmed false, or when a DD row exists, it updates that row;
	 * otherwise it inserts one. Confirmed writes also update drying chambers and equipment stop
	 * properties. It returns the DD GUID when confirmed and an empty string when deactivating.
	 */
	private String createLossDConfirmedDateRecord(String loss_guid_tx,
			boolean isConfirmed, String dateVal) {
		String gent = "";
		String time_updt = "";
		time_updt = StringUtil.getUTCTime2();
		String doutdry_ts = "";
		dateVal = StringUtil.toString(dateVal);
		String tstamp = dateVal;
		if (!StringUtil.isEmpty(dateVal)) {
			// Two forms of the same value: doutdry_ts in 24-hour form for the chambers, tstamp
			// encoded by formateDate for PAD_DATES.
			doutdry_ts = DateUtil.formatTo24Hours(DateUtil.convertToDate(dateVal));
			tstamp = this.formateDate(dateVal);
		}

		String _exists = "";

		// With isConfirmed false the lookup is skipped and the existing row is updated to
		// inactive; the caller only gets here after finding such a row.
		if (!isConfirmed || GenericDAO.isDryOutConfirmRecordExists("DD",
				Utils.getKeyValue("LOSSID"), _exists)) {
			ContentValues cv = new ContentValues();
			cv.put("DIRTY", 1);
			cv.put("UPDATE_DT", StringUtil.getUTCTime2());
			cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			// Chambers and equipment are touched only for a confirmed date. Deactivating leaves
			// them as they were.
			if (isConfirmed) {
				updateDryingChambers(isConfirmed, doutdry_ts, time_updt);
				updateFloorObjectProps(isConfirmed, dateVal, time_updt);
			}
			if (isConfirmed) {
				cv.put("TSTAMP", tstamp);
				cv.put("ACTIVE", "true");
			} else {
				cv.put("ACTIVE", "false");
			}
			DBHelper dbHelper = DBInitializer.getDbHelper();
			dbHelper.updateRow2("PAD_DATES", cv,
					"PARENT_ID_NB=? AND TYPE='DD'",Utils.getKeyValue("LOSSID"));
			if (isConfirmed)
				gent = GenericDAO.getPadGuid("DD");
		} else {
			gent = StringUtil.getGuid();
			ContentValues cv = new ContentValues();
			cv.put("GUID_TX", gent);
			cv.put("NM", "Dry-Out%20Confirmed");
			if (!StringUtil.isEmpty(tstamp)) {
				try {
					// tstamp is already encoded here, and a second formateDate pass leaves it
					// unchanged, because the first pass removed every space, colon and slash.
					tstamp = this.formateDate(tstamp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cv.put("TSTAMP", tstamp);
			}
			cv.put("TYPE", "DD");
			cv.put("ACTIVE", "true");
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("CREATION_DT", StringUtil.getUTCTime2());
			cv.put("PARENT_ID_NB", loss_guid_tx);

			CustomSQLHelper.insertRowToDates(tstamp, gent,
					"Dry-Out%20Confirmed", "DD", "true",
					SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(),
					"1", Utils.getKeyValue("LOSSID"), "", "", "", "", "");

			if (isConfirmed) {
				updateFloorObjectProps(isConfirmed, dateVal, time_updt);
				updateDryingChambers(isConfirmed, doutdry_ts, time_updt);
			}
		}
		return gent;
	}

	/**
	 * Applies the dry-out state to every drying chamber of the current loss, one update per
	 * chamber.
	 */
	private void updateDryingChambers(boolean isConfirmed, String doutdry_ts,
			String updateTs) {
		ArrayList<DryChamber> alDc = GenericDAO.getDryChambers("1",
				Utils.getKeyValue("LOSSID"));
		for (DryChamber dc : alDc) {
			updateDryChamberInfo(dc.get_guid_tx(), isConfirmed, doutdry_ts,
					updateTs);
		}
	}

	/**
	 * Sets the update time and user. DRY_CHAMBER rows are matched by GUID; any other table is
	 * matched as a property table on PARENTID with PROPERTYNAME "StoppedAt". Failures are
	 * swallowed.
	 */
	private static void updateAuditInfo(String tbl, String guid, String updateTs) {
		ContentValues cv = new ContentValues();
		cv.put("UPDATE_DT", updateTs);
		cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
		if ("DRY_CHAMBER".equals(tbl)) {
			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				dbHelper.updateRow2(tbl, cv, "GUID_TX=?",guid);
			} catch (Throwable e) {
			}
		} else {
			String[] whereStr = { guid, "StoppedAt" };
			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				dbHelper.updateRow2(tbl, cv,"PARENTID=? AND PROPERTYNAME=?", whereStr);
			} catch (Throwable t) {
			}

		}
	}

	/**
	 * Sets DRYOUTCONFIRM to "1" or "0" and DRYOUT_TS to the 24-hour time, or to an empty string
	 * when not confirmed. The audit update runs on its own, so it is tried even if the first
	 * statement fails.
	 */
	private void updateDryChamberInfo(String guidTx, boolean isconfirmed,
			String doutdry_ts, String updateTs) {
		String doutcnf = isconfirmed ? "1" : "0", dry_ts = "";
		if (isconfirmed)
			dry_ts = doutdry_ts;
		StringBuilder buff = new StringBuilder();
		buff.append("UPDATE DRY_CHAMBER SET ").append("DRYOUTCONFIRM='")
				.append(doutcnf).append("',").append("DIRTY=1,")
				.append("DRYOUT_TS=")
				.append("'")
				.append(dry_ts).append("'")
				.append(" WHERE GUID_TX=?");
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.tryExecuteWithArgs(buff.toString(), guidTx);
		} catch (Throwable e2) {
		}
		try {
			updateAuditInfo("DRY_CHAMBER", guidTx, updateTs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns display text into the stored form: spaces to T, colons to %3A, slashes to dashes.
	 * "YYYY/MM/DD hh:mm:ss" becomes "YYYY-MM-DDThh%3Amm%3Ass".
	 */
	private String formateDate(String date) {
		// YYYY-MM-DDThh:mm:ss.sTZD
		// YYYY-MM-DDThh%3Amm%3Ass.sTZD

		return (date.replaceAll(" ", "T")).replaceAll(":", "%3A").replaceAll(
				"/", "-");

	}

	/**
	 * Changes slashes to dashes only, so the loss date matches the form formatdateForDisplay
	 * expects.
	 */
	private String reformatDate(String date) {
		return date.replaceAll("/", "-");
	}

	/**
	 * Loads all nine stored dates into their fields in index order and clears a field whose value
	 * is empty. For ID, AD, SD and CC it also fills the status label, the timestamp label and the
	 * success icon from the stored remote-update status.
	 */
	public void setDateValues() {
		String dateValue;
		int flag;
		String currTimeStamp;
		String date;

		// The loss date comes from the LOSS record rather than PAD_DATES, and it also fills the
		// read-only tvLsDate.
		dateValue = StringUtil.toString(GenericDAO.getLossDate(Utils
				.getKeyValue("LOSSID")));

		dateValue = reformatDate(dateValue);
		if (!StringUtil.isEmpty(dateValue)) {
			_etLossDt.setText(this.formatdateForDisplay(dateValue));
			this.tvLsDate.setText(this.formatdateForDisplay((dateValue)));
			_dateExists[0] = 1;
		} else {
			_etLossDt.setText("");
		}

		dateValue = GenericDAO.getPadDatesOnType("ND");

		if (!StringUtil.isEmpty(dateValue)) {
			dateValue = this.formatdateForDisplay(dateValue);
			_etVendorRcdDt.setText(dateValue);
			_dateExists[1] = 1;
		} else {
			_etVendorRcdDt.setText("");
		}

		dateValue = GenericDAO.getInsuredContactDate();
		if (!StringUtil.isEmpty(dateValue)) {
			flag = GenericDAO.getXaUpdateStatus("ID");
			_xaflags[0] = flag;
			_etInsCntDt.setText(this.formatdateForDisplay(dateValue));
			_dateExists[2] = 1;

			currTimeStamp = StringUtil.toString(GenericDAO.getXaUpdateTs("ID"));
			date = StringUtil.toString(GenericDAO.getXaUpdateStatusCode("ID"));

			if (!StringUtil.isEmpty(date)) {
				this._tvFrstCntStatus.setText("Status:"
						+ this._xaUpdateCodes.get(date));
				this._tvFrstCntTs.setText("Updated at:" + currTimeStamp);
				// Only status "S" adds the goalmet icon to the right of the button text.
				if ("S".equalsIgnoreCase(date))
					this._xaUpdateFrstCnt.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, R.drawable.goalmet, 0);

			} else {
				this._tvFrstCntStatus.setText("");
				this._tvFrstCntTs.setText("");
			}
		} else {
			_etInsCntDt.setText("");
		}

		dateValue = GenericDAO.getPadDatesOnType("AD");
		if (!StringUtil.isEmpty(dateValue)) {
			flag = GenericDAO.getXaUpdateStatus("AD");
			_xaflags[1] = flag;
			_etSiteInspectedDt.setText(this.formatdateForDisplay(dateValue));

			_dateExists[3] = 1;
			currTimeStamp = StringUtil.toString(GenericDAO.getXaUpdateTs("AD"));
			date = StringUtil.toString(GenericDAO.getXaUpdateStatusCode("AD"));

			if (!StringUtil.isEmpty(date)) {
				this._tvFrstFrstOnstStatus.setText("Status:"
						+ this._xaUpdateCodes.get(date));
				this._tvFrstOnstTs.setText("Updated at:" + currTimeStamp);
				if ("S".equalsIgnoreCase(date))
					this._xaUpdateFrstOnst.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, R.drawable.goalmet, 0);

			} else {
				this._tvFrstFrstOnstStatus.setText("");
				this._tvFrstOnstTs.setText("");
			}

		} else {
			_etSiteInspectedDt.setText("");
		}

		dateValue = GenericDAO.getLossStartDate();
		if (!StringUtil.isEmpty(dateValue)) {
			flag = GenericDAO.getXaUpdateStatus("SD");
			_xaflags[2] = flag;
			_etJobStDt.setText(this.formatdateForDisplay(dateValue));

			_dateExists[4] = 1;
			currTimeStamp = StringUtil.toString(GenericDAO.getXaUpdateTs("SD"));
			date = StringUtil.toString(GenericDAO.getXaUpdateStatusCode("SD"));

			if (!StringUtil.isEmpty(date)) {
				this._tvJbStartStatus.setText("Status:"
						+ this._xaUpdateCodes.get(date));
				this._tvJbStartTs.setText("Updated at:" + currTimeStamp);
				if ("S".equalsIgnoreCase(date))
					this._xaJbStart.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.goalmet, 0);

			} else {
				this._tvJbStartStatus.setText("");
				this._tvJbStartTs.setText("");
			}

		} else {
			_etJobStDt.setText("");
		}
		// getDryOutConfirmDate already formats the value for display; minutes are then padded to
		// two digits, and the value is formatted again.
		dateValue = this.getDryOutConfirmDate();
		String testDt = dateValue;
		if (!StringUtil.isEmpty(testDt)) {
			testDt = this.getFormattedTimeStamp(testDt);
			_etDoutCnfDt.setText(this.formatdateForDisplay(testDt));
			_dateExists[5] = 1;
		} else {
			_etDoutCnfDt.setText("");
		}

		dateValue = GenericDAO.getJobConfirmDate();
		if (!StringUtil.isEmpty(dateValue)) {
			dateValue = this.formatdateForDisplay(dateValue);
			flag = GenericDAO.getXaUpdateStatus("CC");
			_xaflags[3] = flag;
			_etJbCompleteDt.setText(this.formatdateForDisplay(dateValue));

			_dateExists[6] = 1;
			currTimeStamp = StringUtil.toString(GenericDAO.getXaUpdateTs("CC"));
			date = StringUtil.toString(GenericDAO.getXaUpdateStatusCode("CC"));

			if (!StringUtil.isEmpty(date)) {
				this._tvJbCompleteStatus.setText("Status:"
						+ this._xaUpdateCodes.get(date));
				this._tvJbCompleteTs.setText("Updated at:" + currTimeStamp);
				if ("S".equalsIgnoreCase(date))
					this._xaJbComplete.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, R.drawable.goalmet, 0);

			} else {
				this._tvJbCompleteStatus.setText("");
				this._tvJbCompleteTs.setText("");
			}

		} else {
			_etJbCompleteDt.setText("");
		}
		
		
		//target start date
		dateValue = GenericDAO
				.getPadDatesOnType("TS");
		if (!StringUtil.isEmpty(dateValue)) {
			
			_etTargetStDt.setText(
					this.formatdateForDisplay(dateValue));
			_dateExists[7] = 1;

		} else {
			_etTargetStDt.setText("");
		}
		
		//target comp
				dateValue = GenericDAO
						.getPadDatesOnType("TC");
				if (!StringUtil.isEmpty(dateValue)) {
					
					_etTargetCompDt.setText(
							this.formatdateForDisplay(dateValue));
					_dateExists[8] = 1;

				} else {
					_etTargetCompDt.setText("");
				}
	}

	/**
	 * Pads the part between the first and last colon to two digits, so "10:5:00" becomes
	 * "10:05:00". With one colon or none, substring throws, the error is printed, and the input
	 * comes back unchanged.
	 */
	public static String getFormattedTimeStamp(String timeStamp) {
		try {
			String hh, mm, newTimeStamp;
			hh = timeStamp.substring(0, timeStamp.indexOf(':'));
			mm = timeStamp.substring(timeStamp.indexOf(':') + 1,
					timeStamp.lastIndexOf(':'));
			if (mm.length() == 1)
				mm = "0" + mm;
			newTimeStamp = hh
					+ ":"
					+ mm
					+ timeStamp.substring(timeStamp.lastIndexOf(':'),
							timeStamp.length());
			return newTimeStamp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeStamp;
	}

	/**
	 * Returns an empty string when no DD record exists for the current loss; otherwise it returns
	 * the stored DD date in display form.
	 */
	private String getDryOutConfirmDate() {
		String _exists = "1";
		boolean isdDryOutExists = GenericDAO.isDryOutConfirmRecordExists("DD",
				Utils.getKeyValue("LOSSID"), _exists);
		if (!isdDryOutExists) {
			return "";
		} else {
			String dryoutDate = GenericDAO.getDryoutCofirmDate("DD",
					Utils.getKeyValue("LOSSID"));
			dryoutDate = this.formatdateForDisplay(dryoutDate);
			return dryoutDate;
		}

	}

	/**
	 * Reverses formateDate: T to space, %3A to colon, slashes to dashes, then tries 12-hour
	 * formatting. "YYYY-MM-DDThh%3Amm%3Ass" becomes "YYYY-MM-DD hh:mm:ss" before formatting. If
	 * parsing fails, the decoded text is returned.
	 */
	public String formatdateForDisplay(String date) {

		// YYYY-MM-DDThh:mm:ss.sTZD
		// YYYY-MM-DDThh%3Amm%3Ass.sTZD
		date = (date.replaceAll("T", " ")).replaceAll("%3A", ":").replaceAll(
				"/", "-");

		try {
			date = DateUtil.formatTo12Hours(DateUtil.convertToDate(date));
		} catch (Exception e) {

		}
		return date;
	}

	/**
	 * Finds every EQUIPMENT floor object under the loss's dry levels, through DRY_AREA and
	 * DRY_LEVEL, and makes sure each has a StoppedAt property. A missing property is inserted, an
	 * empty one is filled, and a non-empty one is left alone.
	 */
	private void updateFloorObjectProps(boolean isConfirmed, String dateVal,
			String updateTs) {
		String floorObjGuid, updtUserId, stdPropName, stopTimeStr, floorId, objName;
		Calendar curr;
		updtUserId = SupervisorInfo.supervisor_id;
		curr = Calendar.getInstance();
		curr.getTimeInMillis();
		Date dt = DateUtil.convertToDate(dateVal);
		stopTimeStr = null;
		String param[] = { Utils.getKeyValue("LOSSID") };
		Cursor floorObjectsCursor = null;
		stdPropName = "StoppedAt";

		// The dry-out date in slash format, used as the stop time for every object.
		stopTimeStr = StringUtil.formatDateSlashFormatted(dt);
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String query = "SELECT FO.UNIQUEID,FO.FLOORID,FO.NAME FROM FLOOROBJECT FO "
					+ "INNER JOIN DRY_AREA DA ON FO.PARENTID=DA.GUID_TX "
					+ "INNER JOIN DRY_LEVEL DL ON DA.PARENT_ID_TX=DL.GUID_TX "
					+ "WHERE DL.PARENT_ID_TX=? AND UPPER(FO.TYPE)='EQUIPMENT'";
			floorObjectsCursor = db.rawQuery(query, param);
			while (floorObjectsCursor.moveToNext()) {
				floorObjGuid = floorObjectsCursor.getString(0);
				floorId = floorObjectsCursor.getString(1);
				objName = floorObjectsCursor.getString(2);
				FloorObjectProperties fopStdClass = GenericDAO
						.getFloorObjectProperty(floorObjGuid, stdPropName);
				String stMode = GenericDAO.getFloorObjectPropertyValue1(
						floorObjGuid, "StartedAt");
				// Only equipment with a StartedAt value gets the stop time. Equipment that never
				// started gets an empty StoppedAt.
				stMode = StringUtil.isEmpty(stMode) ? "" : stopTimeStr;

				if (fopStdClass != null) {

					if (StringUtil.isEmpty(fopStdClass.get_propertyValue())) {
						StringBuilder buff = new StringBuilder();
						buff.append("UPDATE FloorObjectProperties SET ")
								.append("DIRTY=1,").append("UPDATE_DT=")
								.append("'").append(StringUtil.getUTCTime2())
								.append("',").append("UPDATE_USER_ID=")
								.append("'").append(updtUserId).append("',")
								.append("PROPERTYVALUE=").append("'")
								.append(stMode).append("',").append("ACTIVE='1'")
								.append(" WHERE PARENTID=? AND PROPERTYNAME='")
								.append(stdPropName).append("'");
						try {
							dbHelper.tryExecuteWithArgs(buff.toString(), floorObjGuid);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							updateAuditInfo("FloorObjectProperties",
									floorObjGuid, updateTs);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					ContentValues c = new ContentValues();
					c.put("PARENTID", floorObjGuid);
					c.put("FLOORID", floorId);
					c.put("PROPERTYNAME", stdPropName);
					c.put("PROPERTYVALUE", stMode);
					c.put("ACTIVE", "1");
					c.put("CREATION_DT", updateTs);
					c.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
					c.put("DIRTY", 1);
					try {
						CustomSQLHelper.insertRowToFoProps(floorObjGuid, floorId, stdPropName, stMode, "1", updateTs, SupervisorInfo.supervisor_id, "", "","1");
					} catch (Throwable e) {
					}

				}
			}

		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			// The cursor is closed even when the loop throws.
			if (floorObjectsCursor != null)
				floorObjectsCursor.close();
		}
	}

	/**
	 * A claim-connect job always hides the four buttons, even when the loss also qualifies by
	 * isXaLoss.
	 */
	public void showHideXaButtons() {

		if (GenericDAO.isClaimConnectJob(Utils.getKeyValue("LOSSID")))
			hideXaButtons();
			
		else {
			if (GenericDAO.isXaLoss(Utils.getKeyValue("LOSSID"))) {
				showXaButtons();
			} else {
				hideXaButtons();
			}
		}
	}

	/**
	 * Hides the buttons and their status and timestamp labels together, so no label shows without
	 * its button.
	 */
	private void hideXaButtons() {
		this._xaJbComplete.setVisibility(View.GONE);
		this._xaJbStart.setVisibility(View.GONE);
		this._xaUpdateFrstCnt.setVisibility(View.GONE);
		this._xaUpdateFrstOnst.setVisibility(View.GONE);
		this._tvFrstCntStatus.setVisibility(View.GONE);
		this._tvFrstCntTs.setVisibility(View.GONE);
		this._tvFrstFrstOnstStatus.setVisibility(View.GONE);
		this._tvFrstOnstTs.setVisibility(View.GONE);
		this._tvJbStartStatus.setVisibility(View.GONE);
		this._tvJbStartTs.setVisibility(View.GONE);
		this._tvJbCompleteStatus.setVisibility(View.GONE);
		this._tvJbCompleteTs.setVisibility(View.GONE);
	}

	private void showXaButtons() {
		this._xaJbComplete.setVisibility(View.VISIBLE);
		this._xaJbStart.setVisibility(View.VISIBLE);
		this._xaUpdateFrstCnt.setVisibility(View.VISIBLE);
		this._xaUpdateFrstOnst.setVisibility(View.VISIBLE);
		this._tvFrstCntStatus.setVisibility(View.VISIBLE);
		this._tvFrstCntTs.setVisibility(View.VISIBLE);
		this._tvFrstFrstOnstStatus.setVisibility(View.VISIBLE);
		this._tvFrstOnstTs.setVisibility(View.VISIBLE);
		this._tvJbStartStatus.setVisibility(View.VISIBLE);
		this._tvJbStartTs.setVisibility(View.VISIBLE);
		this._tvJbCompleteStatus.setVisibility(View.VISIBLE);
		this._tvJbCompleteTs.setVisibility(View.VISIBLE);

	}

	/**
	 * Checks the network before asking for confirmation, so the dialog appears only when an update
	 * can be sent.
	 */
	class XaUpdateListener implements OnClickListener {

		public void onClick(View v) {
			// show popup
			if (!InetConnectionUtils.isInetConnectionAvailable(getActivity())) {
				Utils.showToast(
						getActivity(),
						"The update action failed as there is no Internet connection available");
				return;
			}
			Button btn = (Button) v;
			showConfirmDialog(btn);

		}

	}

	/**
	 * OK starts the update for the tapped button; Cancel only closes the dialog.
	 */
	private void showConfirmDialog(final Button btn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm");
		builder.setMessage("This action will update XactAnalysis with current date and time.  This field cannot be updated in XactAnalysis once saved.  XactAnalysis accepts only current date and time.");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DatesActivity.this.updateXaDates(btn);
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		builder.show();
	}

	/**
	 * A new handler is made for each confirmed tap; it gets both the button, whose tag is the date
	 * code, and this fragment.
	 */
	private void updateXaDates(Button btn) {
		XaUpdateHandler xuh = new XaUpdateHandler(btn, this);
		xuh.execute("");
	}

	/**
	 * Opens ProAssistActivity for the current loss, passing its id as the LOSSID extra.
	 */
	private OnClickListener openProAssist_OnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),
					ProAssistActivity.class);
			intent.putExtra("LOSSID", Utils.getKeyValue("LOSSID"));
			startActivity(intent);
		}

	};

	private String commentText = "";
	/**
	 * Note macros loaded from DATE_SLANOTE; they decide whether Macro buttons show and fill the
	 * picker in showMacroPopup.
	 */
	private String[] noteMacro;

	/**
	 * Runs the six order checks; each can show at most one warning, so up to six dialogs can
	 * stack. The checks only warn and change no state.
	 */
	public void validateDates() {
		validateVendorReceived();
		validateInsuredContacted();
		validateSiteInspected();
		validateJobStarted();
		validateDryOut();
		validateCompletionDt();
	}

	/**
	 * Compares the dry-out date against job start, site inspected, insured contact, vendor
	 * received and loss date, in that order, skipping any empty field. Only the first failing pair
	 * is reported: a dry-out before both job start and loss date gives only the job-start warning.
	 */
	private void validateDryOut() {
		if (!StringUtil.isEmpty(_etDoutCnfDt.getText().toString())
				&& !StringUtil.isEmpty(_etJobStDt.getText().toString())
				&& DateUtil.convertToDate(_etDoutCnfDt.getText().toString()).before(
						DateUtil.convertToDate(_etJobStDt.getText().toString())))
			showErrorPopup("Dry out date should not be before job start date");
		else if (!StringUtil.isEmpty(_etDoutCnfDt.getText().toString())
				&& !StringUtil.isEmpty(_etSiteInspectedDt.getText().toString())
				&& DateUtil.convertToDate(_etDoutCnfDt.getText().toString()).before(
						DateUtil.convertToDate(_etSiteInspectedDt.getText().toString())))
			showErrorPopup("Dry out date should not be before site inspected date");
		else if (!StringUtil.isEmpty(_etDoutCnfDt.getText().toString())
				&& !StringUtil.isEmpty(_etInsCntDt.getText().toString())
				&& DateUtil.convertToDate(_etDoutCnfDt.getText().toString()).before(
						DateUtil.convertToDate(_etInsCntDt.getText().toString())))
			showErrorPopup("Dry out date should not be before  insured contact date");
		else if (!StringUtil.isEmpty(_etDoutCnfDt.getText().toString())
				&& !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())
				&& DateUtil.convertToDate(_etDoutCnfDt.getText().toString()).before(
						DateUtil.convertToDate(_etVendorRcdDt.getText().toString())))
			showErrorPopup("Dry out date should not be before vendor received date");
		else if (!StringUtil.isEmpty(_etDoutCnfDt.getText().toString())
				&& !StringUtil.isEmpty(_etLossDt.getText().toString())
				&& DateUtil.convertToDate(_etDoutCnfDt.getText().toString()).before(
						DateUtil.convertToDate(_etLossDt.getText().toString())))
			showErrorPopup("Dry out date should not be before loss date.");

	}

	/**
	 * Same scheme for the completion date, checked first against dry-out, then back through the
	 * earlier dates to the loss date.
	 */
	private void validateCompletionDt() {
		if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString())
				&& !StringUtil.isEmpty(_etDoutCnfDt.getText().toString())
				&& DateUtil.convertToDate(_etJbCompleteDt.getText().toString())
						.before(DateUtil.convertToDate(_etDoutCnfDt.getText().toString())))
			showErrorPopup("Job completion date should not be before dry out date");
		else if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString())
				&& !StringUtil.isEmpty(_etJobStDt.getText().toString())
				&& DateUtil.convertToDate(_etJbCompleteDt.getText().toString())
						.before(DateUtil.convertToDate(_etJobStDt.getText().toString())))
			showErrorPopup("Job completion date should not be before job start date");
		else if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString())
				&& !StringUtil.isEmpty(_etSiteInspectedDt.getText().toString())
				&& DateUtil.convertToDate(_etJbCompleteDt.getText().toString()).before(
						DateUtil.convertToDate(_etSiteInspectedDt.getText().toString())))
			showErrorPopup("Job completion date should not be before site inspected date");
		else if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString())
				&& !StringUtil.isEmpty(_etInsCntDt.getText().toString())
				&& DateUtil.convertToDate(_etJbCompleteDt.getText().toString()).before(
						DateUtil.convertToDate(_etInsCntDt.getText().toString())))
			showErrorPopup("Job completion date should not be before  insured contact date");
		else if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString())
				&& !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())
				&& DateUtil.convertToDate(_etJbCompleteDt.getText().toString()).before(
						DateUtil.convertToDate(_etVendorRcdDt.getText().toString())))
			showErrorPopup("Job completion date should not be before vendor received date");
		else if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString())
				&& !StringUtil.isEmpty(_etLossDt.getText().toString())
				&& DateUtil.convertToDate(_etJbCompleteDt.getText().toString()).before(
						DateUtil.convertToDate(_etLossDt.getText().toString())))
			showErrorPopup("Job completion date should not be before loss date.");
	}

	/**
	 * The job start date is checked against site inspected, insured contact, vendor received and
	 * loss date; only the first failure is shown.
	 */
	private void validateJobStarted() {
		if (!StringUtil.isEmpty(_etJobStDt.getText().toString())
				&& !StringUtil.isEmpty(_etSiteInspectedDt.getText().toString())
				&& DateUtil.convertToDate(_etJobStDt.getText().toString()).before(
						DateUtil.convertToDate(_etSiteInspectedDt.getText().toString())))
			showErrorPopup("Job start date should not be before site inspected date");
		else if (!StringUtil.isEmpty(_etJobStDt.getText().toString())
				&& !StringUtil.isEmpty(_etInsCntDt.getText().toString())
				&& DateUtil.convertToDate(_etJobStDt.getText().toString()).before(
						DateUtil.convertToDate(_etInsCntDt.getText().toString())))
			showErrorPopup("Job start date should not be before  insured contact date");
		else if (!StringUtil.isEmpty(_etJobStDt.getText().toString())
				&& !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())
				&& DateUtil.convertToDate(_etJobStDt.getText().toString()).before(
						DateUtil.convertToDate(_etVendorRcdDt.getText().toString())))
			showErrorPopup("Job start date should not be before vendor received date");
		else if (!StringUtil.isEmpty(_etJobStDt.getText().toString())
				&& !StringUtil.isEmpty(_etLossDt.getText().toString())
				&& DateUtil.convertToDate(_etJobStDt.getText().toString()).before(
						DateUtil.convertToDate(_etLossDt.getText().toString())))
			showErrorPopup("Job start date should not be before loss date.");
	}

	/**
	 * The site inspected date is checked against insured contact, vendor received and loss date,
	 * stopping at the first failure.
	 */
	private void validateSiteInspected() {
		if (!StringUtil.isEmpty(_etSiteInspectedDt.getText().toString())
				&& !StringUtil.isEmpty(_etInsCntDt.getText().toString())
				&& DateUtil.convertToDate(_etSiteInspectedDt.getText().toString()).before(
						DateUtil.convertToDate(_etInsCntDt.getText().toString())))
			showErrorPopup("Site inspected date should not be before insured contact date");
		else if (!StringUtil.isEmpty(_etSiteInspectedDt.getText().toString())
				&& !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())
				&& DateUtil.convertToDate(_etSiteInspectedDt.getText().toString()).before(
						DateUtil.convertToDate(_etVendorRcdDt.getText().toString())))
			showErrorPopup("Site inspected date should not be before vendor received date");
		else if (!StringUtil.isEmpty(_etSiteInspectedDt.getText().toString())
				&& !StringUtil.isEmpty(_etLossDt.getText().toString())
				&& DateUtil.convertToDate(_etSiteInspectedDt.getText().toString()).before(
						DateUtil.convertToDate(_etLossDt.getText().toString())))
			showErrorPopup("Site inspected date should not be before loss date.");

	}

	/**
	 * The insured contact date is checked against vendor received, then the loss date.
	 */
	private void validateInsuredContacted() {
		if (!StringUtil.isEmpty(_etInsCntDt.getText().toString())
				&& !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())
				&& DateUtil.convertToDate(_etInsCntDt.getText().toString()).before(
						DateUtil.convertToDate(_etVendorRcdDt.getText().toString())))
			showErrorPopup("Insured contact date should not be before vendor received date");
		else if (!StringUtil.isEmpty(_etInsCntDt.getText().toString())
				&& !StringUtil.isEmpty(_etLossDt.getText().toString())
				&& DateUtil.convertToDate(_etInsCntDt.getText().toString()).before(
						DateUtil.convertToDate(_etLossDt.getText().toString())))
			showErrorPopup("Insured contact date should not be before loss date.");
	}

	/**
	 * Warns only when both dates are present and the vendor received date is strictly earlier than
	 * the loss date; equal dates pass.
	 */
	private void validateVendorReceived() {
		if (!StringUtil.isEmpty(_etLossDt.getText().toString())
				&& !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())) {
			Date dateFrom = DateUtil.convertToDate(_etLossDt.getText().toString());
			Date dateTo = DateUtil.convertToDate(_etVendorRcdDt.getText().toString());
			if (dateTo.before(dateFrom)) {
				showErrorPopup("Vendor received date should not be before loss date.");
			}
		}

	}

	/**
	 * A null listener means OK only dismisses the warning.
	 */
	private void showErrorPopup(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Warning");
		builder.setMessage(message);
		builder.setPositiveButton("Ok", null);
		builder.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Scratch value written by loadMinRangeDates while it builds _errMsgs.
	 */
	private String errMsg = "";

	/**
	 * On ACTION_DOWN it opens a DateTimePopup for the touched field, with that field's minimum
	 * range and message, and returns true so the field does not take the touch. Other actions
	 * return false.
	 */
	private OnTouchListener EditText_OnTouch = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int minRange = 0;
				String errMsg = "";

				EditText et = (EditText) v;
				try {
					// A field with no map entry gets null, and unboxing it throws. The exception
					// is caught, and the popup opens with range 0 and an empty message.
					minRange = _minDateRanges.get(et);
					errMsg = _errMsgs.get(et);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Utils.closeKeyBoard(DatesActivity.this.getActivity(),
						(EditText) v);
				DateTimePopup dateTimePopup = new DateTimePopup(DatesActivity.this,
						(EditText) v, minRange, errMsg);
				dateTimePopup.show();
				return true;
			}

			return false;

		}

	};
	/**
	 * Set in onCreateView; initializeControls finds every view through it.
	 */
	View _rootView;

	/**
	 * Reads the text box stored as the button's tag in showCommentPopup and opens the macro picker
	 * for it.
	 */
	class MacroButtonClickListener implements OnClickListener {
		public void onClick(View v) {
			Button btn = (Button) v;
			EditText editText = (EditText) btn.getTag();
			showMacroPopup(editText);
		}
	}

	/**
	 * Passes the current job completion text and the dry-out field to the shared dry-out popup.
	 */
	private void showDryOutPopup() {
		String jbCompleteDate = _etJbCompleteDt.getText().toString();
		Utils.showDryOutPopup(this.getActivity(), jbCompleteDate, _etDoutCnfDt);
	}

	// code for SLA validations starts here.

	public void setBackDateErrors() {
		// Clears both BACKDATE arrays, then checks each BACKDATE rule on the one field named by
		// its code. A failure sets the flag at that code's index, and note-required "0" also sets
		// the hard stop. Example: a failing "SD" rule with note-required "0" sets slot 4 in both
		// arrays.
		int i = 0;
		int length = backDateRuleFlags.length;
		for (i = 0; i < length; i++) {
			backDateRuleFlags[i] = 0;
			backDateHardStopFlags[i] = 0;
		}

		EditText etType1;
		// A null or empty rule list leaves every flag at 0, so the save goes ahead.
		ArrayList<SlaRules> alslaRules = GenericDAO.getSlaRules("BACKDATE");
		if (alslaRules != null && alslaRules.size() > 0) {
			for (SlaRules slaRules : alslaRules) {
				String type1, val1;
				type1 = slaRules.getCode();

				etType1 = _slaRulesMaps.get(type1);
				val1 = etType1.getText().toString();

				slaRules.validateOneDate(val1);

				if (!slaRules.isValid()) {
					String hardStop = slaRules.getNoteReqired();
					if ("LD".equalsIgnoreCase(type1)) {
						backDateRuleFlags[0] = 1;

						if ("0".equalsIgnoreCase(hardStop))
							backDateHardStopFlags[0] = 1;

					} else if ("ND".equalsIgnoreCase(type1)) {
						backDateRuleFlags[1] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							backDateHardStopFlags[1] = 1;

					} 
					else if ("ID".equalsIgnoreCase(type1)) {
						backDateRuleFlags[2] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							backDateHardStopFlags[2] = 1;

					}
					else if ("AD".equalsIgnoreCase(type1)) {
						backDateRuleFlags[3] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							backDateHardStopFlags[3] = 1;

					} 
					else if ("SD".equalsIgnoreCase(type1)) {
						backDateRuleFlags[4] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							backDateHardStopFlags[4] = 1;

					} 
					else if ("DD".equalsIgnoreCase(type1)) {
						backDateRuleFlags[5] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							backDateHardStopFlags[5] = 1;

					} 
					else if ("CC".equalsIgnoreCase(type1)) {
						backDateRuleFlags[6] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							backDateHardStopFlags[6] = 1;

					} 
					else if ("TS".equalsIgnoreCase(type1)) {
						backDateRuleFlags[7] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							backDateHardStopFlags[7] = 1;

					} 
					else if ("TC".equalsIgnoreCase(type1)) {
						backDateRuleFlags[8] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							backDateHardStopFlags[8] = 1;

					} 
				}

			} // for loop
		}
	}

	/**
	 * Clears both SLA arrays, then validates each SLA rule on the pair of fields named by type1
	 * and type2. A failure is recorded under the rule's own code, not under either compared field,
	 * and note-required "0" marks it as a hard stop.
	 */
	public void setSlaErrors() {
		int i = 0;
		int length = slaRuleflags.length;
		for (i = 0; i < length; i++) {
			slaRuleflags[i] = 0;
			slaHardStopflags[i] = 0;

		}

		EditText etType1, etType2;

		ArrayList<SlaRules> alslaRules = GenericDAO.getSlaRules("SLA");

		if (alslaRules != null && alslaRules.size() > 0) {
			for (SlaRules slaRules : alslaRules) {
				String type1, type2;
				type1 = slaRules.getType1();
				etType1 = _slaRulesMaps.get(type1);
				type2 = slaRules.getType2();
				etType2 = _slaRulesMaps.get(type2);

				String val1, val2;
				val1 = etType1.getText().toString();
				val2 = etType2.getText().toString();

				slaRules.setParamVal1(val1);
				slaRules.setParamVal2(val2);
				// Both values must be set before validateTwoDateRange runs, which then sets the
				// rule's validity.
				slaRules.validateTwoDateRange();

				if (!slaRules.isValid()) {

					String paramCode, hardStop;
					paramCode = slaRules.getCode();
					hardStop = slaRules.getNoteReqired();

					if ("LD".equalsIgnoreCase(paramCode)) {
						slaRuleflags[0] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							slaHardStopflags[0] = 1;

					} else if ("ND".equalsIgnoreCase(paramCode)) {
						slaRuleflags[1] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							slaHardStopflags[1] = 1;

					} 
					else if ("ID".equalsIgnoreCase(paramCode)) {
						slaRuleflags[2] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							slaHardStopflags[2] = 1;

					}
					else if ("AD".equalsIgnoreCase(paramCode)) {
						slaRuleflags[3] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							slaHardStopflags[3] = 1;

					} 
					else if ("SD".equalsIgnoreCase(paramCode)) {
						slaRuleflags[4] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							slaHardStopflags[4] = 1;

					} 
					else if ("DD".equalsIgnoreCase(paramCode)) {
						slaRuleflags[5] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							slaHardStopflags[5] = 1;

					} 
					else if ("CC".equalsIgnoreCase(paramCode)) {
						slaRuleflags[6] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							slaHardStopflags[6] = 1;
					} 
					else if ("TS".equalsIgnoreCase(paramCode)) {
						slaRuleflags[7] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							slaHardStopflags[7] = 1;
					} 
					else if ("TC".equalsIgnoreCase(paramCode)) {
						slaRuleflags[8] = 1;
						if ("0".equalsIgnoreCase(hardStop))
							slaHardStopflags[8] = 1;
					}

				}

			}
		}
	}

	/**
	 * True when any SLA slot is 1; it stops at the first one found.
	 */
	public boolean hasSlaErrors() {

		int i = 0, length;
		boolean hasErrors = false;
		length = slaRuleflags.length;

		for (i = 0; i < length; i++) {
			if (slaRuleflags[i] == 1) {
				hasErrors = true;
				break;

			}
		}
		return hasErrors;
	}

	/**
	 * True when any BACKDATE slot is 1.
	 */
	public boolean hasBackDateErrors() {

		int i = 0, length;
		boolean hasErrors = false;
		length = backDateRuleFlags.length;

		for (i = 0; i < length; i++) {
			if (backDateRuleFlags[i] == 1) {
				hasErrors = true;
				break;

			}
		}
		return hasErrors;
	}

	/**
	 * True when any SLA failure is a hard stop.
	 */
	private boolean slaHasHardStop() {
		int i = 0, length;
		boolean hasHardStop = false;
		length = slaHardStopflags.length;

		for (i = 0; i < length; i++) {
			if (slaHardStopflags[i] == 1) {
				hasHardStop = true;
				break;

			}
		}
		return hasHardStop;
	}

	/**
	 * True when any BACKDATE failure is a hard stop; together with slaHasHardStop it decides
	 * whether Save only shows the hard-stop list.
	 */
	private boolean hasBackDateHardStop() {
		int i = 0, length;
		boolean hasHardStop = false;
		length = backDateHardStopFlags.length;

		for (i = 0; i < length; i++) {
			if (backDateHardStopFlags[i] == 1) {
				hasHardStop = true;
				break;

			}
		}
		return hasHardStop;
	}

}
