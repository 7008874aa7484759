/*
 * Builds and saves one editable table row for a single psychrometric reading: a check box naming
 * the reading, its time, temperature, relative humidity, meter value, notes and a note-macro
 * button, plus an optional chamber header row. Each view is created lazily by its getter, which
 * also adds it to the shared row, so the first call to Row() builds the whole row in column order.
 * Typing into the numeric boxes marks the row dirty (checked) when temperature and RH parse as
 * numbers, but only after setIsInitialized(true). save() normalizes the timestamp and then inserts
 * a new detail row or updates the existing one by GUID, recalculating GPP and the LOG_DET_GD
 * values of related rows from the latest inside GPP. Database work goes through GenericDAO,
 * DBHelper and CustomSQLHelper, and many write failures are caught and ignored.
 */
package com.fenrotix.mitigation.beans;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.PsyGridReadingEditDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.CustomKeyboard;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.ChamberUtils;
import com.fenrotix.mitigation.util.math.MathUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class PsyChrometricAddReadingLayout {
	private Fragment _currentActivity;
	private TableRow _tableRowData;
	private TableRow _tableRowHeader;
	private TextView _headerCaptionControl;
	private CheckBox _typeControl;
	private TextView _timeControl;
	private NumericTextBox _tempControl;
	private NumericTextBox _rhControl;
	private NumericTextBox _odoControl;
	private NumericTextBox _notesControl;
	private ImageView _imgMacroControl;
	private DryPsychroReadingDetails _readingRow;
	/**
	 * Total pixel width the columns are split from; the getters use thirds and sixths of it, and
	 * resetLayout() replaces it.
	 */
	private int ControlWidth;
	/**
	 * Mirrors the check box state; it is written only through setDirty(), which does nothing
	 * before initialization.
	 */
	private boolean _dirty;
	private String _lastTimeStamp;
	/**
	 * Until this is set, setDirty() ignores calls, so text watchers firing while the boxes are
	 * first filled do not check the row.
	 */
	private boolean _isInitialized;
	private PsyChrometricAddReadingContainer _parent;
	ArrayList<PsychrometricShowReadingsLayout> alpointsLayout;
	private ArrayList<String> _exceptionList;
	private ImageView ivMove;
	/**
	 * Latest inside GPP for the trip and chamber, cached by setLatestGpp() in insert() and read
	 * back by getGdVal() for log code "D".
	 */
	private double iwetGpp = 0;

	PsyChrometricAddReadingContainer Parent() {
		return _parent;
	}

	public Fragment CurrentActivity() {
		return _currentActivity;
	}

	public void setCurrentActivity(Fragment currentActivity) {
		this._currentActivity = currentActivity;
	}

	public DryPsychroReadingDetails ReadingRow() {
		return _readingRow;
	}

	public void setPsychrometricReadingRow(DryPsychroReadingDetails row) {
		this._readingRow = row;
	}

	/**
	 * Needs an attached fragment and a non-null reading row, because setNextFocusIds() calls
	 * Row(), which builds every control right away.
	 */
	public PsyChrometricAddReadingLayout(
			Fragment currentActivity,
			DryPsychroReadingDetails row, int width, PsyChrometricAddReadingContainer container) {
		this._parent = container;
		this.setCurrentActivity(currentActivity);
		this.setPsychrometricReadingRow(row);
		this.ControlWidth = width;
		setNextFocusIds();
	}

	
	
	public void setNextFocusIds(){
		// Row() creates the row when it is absent, so this check always passes, and the call
		// builds every control before the focus chain is linked.
		if(Row() != null){
			// Links focus to the right from temperature to RH, then meter, then notes.
			TemperatureControl().setNextFocusRightId(RhControl().getId());
			RhControl().setNextFocusRightId(OdometerControl().getId());
			OdometerControl().setNextFocusRightId(NotesControl().getId());
			
		
		}
			
	}
	
	/**
	 * Each getter creates its box if needed, so this can be called before Row() has been built.
	 */
	public void registerKeyboard(CustomKeyboard coreTempKeyboard) {
		coreTempKeyboard.registerEditText(TemperatureControl());
		coreTempKeyboard.registerEditText(RhControl());
		coreTempKeyboard.registerEditText(OdometerControl());
		coreTempKeyboard.registerEditText(NotesControl());
	}

	public TableRow Row() {
		// The field is assigned before any control getter runs; each getter calls Row() to add its
		// view, and it must get this same row back rather than start building a new one.
		if (_tableRowData == null) {
			_tableRowData = new TableRow(CurrentActivity().getActivity());
			// Example: with ControlWidth 900 the row is 900 px wide and 50 dp tall.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ControlWidth,
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(),
							50));
			params.gravity = Gravity.CENTER_VERTICAL;
			_tableRowData.setLayoutParams(params);
			_tableRowData.setGravity(Gravity.CENTER_VERTICAL);
			// The call order here sets the column order, since every getter appends its view to
			// the row.
			TypeControl();
			TimeControl();
			TemperatureControl();
			RhControl();
			OdometerControl();
			NotesControl();
			MacroControl();
	}

		// Runs on every call, so the background is re-applied even when the row already exists.
		_tableRowData.setBackgroundResource(R.drawable.table_row_bg);
		return _tableRowData;
	}
	
	
	
	private void moveControl() {
		// Added at most once, tagged with the reading GUID so the icon can be matched back to its
		// reading.
		if (ivMove == null) {
			ivMove = UIUtils.addImageViewToList(Row(), CurrentActivity(), "",
					R.drawable.move_v);
			ivMove.setTag(ReadingRow().getGuId());
		}
	}
	
	

	public TableRow RowHeader() {
		// As in Row(), the field is set before HeaderCaptionControl() runs, because that method
		// calls RowHeader() to add the caption.
		if (_tableRowHeader == null) {
			_tableRowHeader = new TableRow(CurrentActivity().getActivity());
			_tableRowHeader.setGravity(Gravity.CENTER_VERTICAL);
			HeaderCaptionControl();
			_tableRowHeader
					.setBackgroundResource(R.drawable.gridtable_separator);
		}
		return _tableRowHeader;
	}

	TextView HeaderCaptionControl() {
		if (_headerCaptionControl == null) {
			// The caption shows the chamber name, spans ControlWidth and is padded 20 dp from the
			// left.
			_headerCaptionControl = UIUtils.addHeaderTextItem(RowHeader(),
					CurrentActivity(), ReadingRow().getChamberNm(),
					ControlWidth, 1);

			_headerCaptionControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			_headerCaptionControl.setTextColor(Color.WHITE);
			_headerCaptionControl.setPadding(
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(),
							20), 0, 0, 0);
		}
		return _headerCaptionControl;
	}

	CheckBox TypeControl() {
		if (_typeControl == null) {
			// Width is a sixth of ControlWidth; for 900 px that is 150 px.
			_typeControl = UIUtils.addCheckBoxToList(Row(), CurrentActivity(),
					ReadingRow().Name(), "", ControlWidth / 3 / 2, 1, false);
		}
		// Styling, text size and the change listener are applied again on every call, not only
		// when the box is created.
		_typeControl.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		_typeControl.setTypeface(null, Typeface.BOLD);
		_typeControl.setTextSize(15);
		_typeControl.setOnCheckedChangeListener(CheckBox_Onchecked);
		// Readings with trip 0 get a different check button drawable.
		if (ReadingRow().getTrip() == 0) {
			_typeControl.setButtonDrawable(R.drawable.transchkbtn);
		}
		return _typeControl;
	}

	private TextView TimeControl() {
		if (_timeControl == null) {
			_timeControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(),
					ReadingRow().getTimeOnLy(), ControlWidth / 3 / 2, 1, false);
		}
		return _timeControl;
	}

	NumericTextBox TemperatureControl() {
		if (_tempControl == null) {
			// A temperature that does not parse leaves 0, which is then shown through the display
			// conversion.
			double temp = 0;
			try {
				temp = Double.parseDouble(StringUtil.toString(ReadingRow()
						.Temperature()));
			} catch (Throwable e) {
			}
			// A third of ControlWidth wide; for 900 px that is 300 px.
			_tempControl = UIUtils.addNumericTextBoxValueToList(Row(),
					CurrentActivity(), Utils.getTempertureForDisplay(temp), "",
					ControlWidth / 3, 3, false, true, true);
			_tempControl.addTextChangedListener(TextWatcher_Listener);
			_tempControl.setFilters(Utils.getTemperatureRange());

		}
		return _tempControl;
	}

	NumericTextBox RhControl() {
		if (_rhControl == null) {
			// RH text is shown as stored, with the humidity range filter applied.
			_rhControl = UIUtils.addNumericTextBoxValueToList(Row(),
					CurrentActivity(),
					StringUtil.toString(ReadingRow().RelativeHumidity()), "",
					ControlWidth / 3, 3, false, false, true);

			_rhControl.addTextChangedListener(TextWatcher_Listener);
			_rhControl.setFilters(Utils.getHumidityRange());
		}
		return _rhControl;
	}

	NumericTextBox OdometerControl() {
		if (_odoControl == null) {
			_odoControl = UIUtils.addNumericTextBoxValueToList(Row(),
					CurrentActivity(), ReadingRow().getMeter(), "",

					ControlWidth / 3, 3, false, false, true);
			// Only log code "D" shows the meter box; INVISIBLE keeps its space, so the other
			// columns stay aligned.
			if(!"D".equalsIgnoreCase(ReadingRow().getLogCd())){
				_odoControl.setVisibility(View.INVISIBLE);
			}

			_odoControl.addTextChangedListener(TextWatcher_Listener);
		}
		return _odoControl;
	}

	NumericTextBox NotesControl() {
		if (_notesControl == null) {
			// Shows "Notes" as a hint and is 80 dp narrower than the other third-width boxes.
			_notesControl = UIUtils.addNumericTextBoxValueToList(
					Row(),
					CurrentActivity(),
					ReadingRow().getCommentNote(),
					"Notes",
					ControlWidth / 3
							- UIUtils.getConvertDpToPx(
									CurrentActivity().getActivity(), 80), 1,
					false, true, true);
			// Tagged "TEXT" and given a private IME option, unlike the numeric boxes.
			_notesControl.setTag("TEXT");

			_notesControl.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			_notesControl.addTextChangedListener(TextWatcher_Listener);
			_notesControl.setPrivateImeOptions("nm");
		}
		return _notesControl;
	}

	ImageView MacroControl() {
		if (_imgMacroControl == null) {
			_imgMacroControl = UIUtils.addImageViewToList(Row(),
					CurrentActivity(), "", R.drawable.menu);
		}
		// Visibility comes from the container on every call, so a later call picks up any change.
		_imgMacroControl.setVisibility(Parent().getMacroItemVisibility());
		_imgMacroControl.setOnClickListener(Button_OnClick);
		return _imgMacroControl;
	}

	private CheckBox.OnCheckedChangeListener CheckBox_Onchecked = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// setDirty() calls setChecked() with the same value, and a CompoundButton only
			// notifies on an actual change, so this does not loop.
			setDirty(isChecked);

		}
	};

	private TextWatcher TextWatcher_Listener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// After any edit in the temperature, RH, meter or notes box, the row is checked when
			// both temperature and RH parse as numbers, and unchecked otherwise.
			setDirty(isValidEntry());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the macro icon is handled; it opens the container's macro list, which fills the
			// notes box.
			if (v == MacroControl()) {
				UIUtils.openNoteMacro(Parent()._mFragment, NotesControl(),
						Parent().macroItems());

			}
		}
	};

	public void addInnerHeader(LinearLayout table, int index) {
		// Rows with no chamber name never add a header.
		if (StringUtil.isEmpty(ReadingRow().getChamberNm())) {
			return;
		}
		// A header is added only when the chamber changes; storing the new name in the container
		// makes the following rows of the same chamber skip it.
		if (!Parent().ChamberName().equalsIgnoreCase(
				ReadingRow().getChamberNm())) {
			Parent().setChamberName(ReadingRow().getChamberNm());
			table.addView(RowHeader());

		}
	}

	/**
	 * Only checked rows need both values; the first empty field gets the error and stops the
	 * check, so a missing RH is not flagged while the temperature is also missing.
	 */
	public boolean validate() {
		String temp = TemperatureControl().getText().toString();
		String rh = RhControl().getText().toString();

		if (StringUtil.isEmpty(temp) && TypeControl().isChecked()) {
			TemperatureControl().setError("Temperature is required");
			return false;
		}

		if (StringUtil.isEmpty(rh) && TypeControl().isChecked()) {
			RhControl().setError("RH is required");
			return false;
		}
		return true;
	}

	String Temperature() {
		// Temperatures are stored in Fahrenheit; when the unit setting is "C", non-empty input is
		// converted with MathUtils.celToFar before use.
		if ("C".equalsIgnoreCase(GenericDAO.getTemmpMeasurementValue())
				&& !StringUtil.isEmpty(TemperatureControl().getText()
						.toString())) {
			return String.valueOf(MathUtils
					.celToFar(Double.parseDouble(TemperatureControl().getText()
							.toString())));
		}
		return TemperatureControl().getText().toString();
	}

	String Humidity() {

		return RhControl().getText().toString();
	}

	/**
	 * True only when the row is checked and both temperature and RH are non-empty after trimming.
	 */
	public boolean HasReading1() {
		String temp = Temperature().trim();
		String rh = Humidity().trim();
		if (StringUtil.isEmpty(temp) || StringUtil.isEmpty(rh)) {
			return false;
		}
		if (isRowChecked()) {
			return true;
		}

		return false;

	}

	private boolean isRowChecked() {
		return TypeControl().isChecked();
	}

	private void setLastTimeStamp(String time) {
		_lastTimeStamp = time;
	}

	public boolean save(String timestamp, String outsideComments) {
		try {
			// A temperature that does not parse makes save return false before anything is
			// written.
			Double.parseDouble(Temperature());
		} catch (Throwable e) {
			return false;
		}
		// The timestamp falls back to the reading's stored timestamp, and then to the container's
		// time.
		if (StringUtil.isEmpty(timestamp)) {
			if (StringUtil.isEmpty(ReadingRow().getTimeStamp())) {
				timestamp = Parent().getTime();
			} else {
				timestamp = ReadingRow().getTimeStamp();
			}

		}

		// Normalized to 24-hour form before insert() or update() sees it.
		timestamp = DateUtil.formatTo24Hours(DateUtil.convertToDate(timestamp));
		try {
			// A reading with no GUID has never been stored, so it is inserted; otherwise the row
			// with that GUID is updated.
			if (StringUtil.isEmpty(ReadingRow().getGuId())) {
				insert(timestamp, outsideComments);
			} else {
				update(timestamp, outsideComments);
			}
		} catch (RuntimeException e) {
			return false;
		}
		return true;
	}

	private void update(String timestamp, String oComments) {
		
		// Notes are written as a comment under the existing GUID, using the reading's log type.
		if (!StringUtil.isEmpty(NotesControl().getText().toString())) {
			DateUtil.formatTo24Hours(DateUtil.convertToDate(timestamp));
			Utils.createComments(NotesControl().getText().toString(),
					ReadingRow().getGuId(), ReadingRow().getLogtype());
		}

		// GPP is computed from the Fahrenheit temperature and the RH; Double.parseDouble throws on
		// an empty RH, which save reports as false.
		double gpp = ChamberUtils.getGPP(Double.parseDouble(Temperature()),
				Double.parseDouble(Humidity()));

		
		// Outside readings (log codes "O" and "U") go to the outside table without GPP; every
		// other code goes to DRY_LOG_DETAIL.
		if("O".equalsIgnoreCase(ReadingRow().getLogCd()) || "U".equalsIgnoreCase(ReadingRow().getLogCd()) ){
			updateDryOutSideLogs(timestamp, gpp, oComments);
		}
		else{
			updateDryLogDetails(timestamp, gpp, oComments);
		}
		
	}


	private void updateDryLogDetails(String timestamp, double gpp, String oComments){
		try {
		// A new list for each update, so messages from an earlier save do not carry over.
		_exceptionList = new ArrayList<String>();
		int trip = 0;
		int day = 0;
		trip = ReadingRow().getTrip();
		day = ReadingRow().getTripDay();
		ContentValues values = new ContentValues();
		values.put("LOG_DET_TEMP", Temperature());
		values.put("LOG_DET_RH", Humidity());
		values.put("LOG_DET_GPP", gpp);
		StringUtil.formatDate(StringUtil.getUTCMillis());
		values.put("UPDATE_DT", StringUtil.getUTCTime2());
		StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
		// Default used for "I" and any code not handled below; the "D", "C" and "A" branches
		// replace it.
		values.put("LOG_DET_GD", "0");

			// Only inside readings build the exception list here; every branch ends in
			// updateRecord().
			if ("I".equalsIgnoreCase(ReadingRow().getLogCd())) {
				buildExceptionList("I", values, trip, 0, day, gpp);
				if (_exceptionList != null && _exceptionList.size() > 0) {
					String[] exc = getExceptionMessage();
					updateRecord(values, gpp, oComments);
				}else{
					updateRecord(values, gpp, oComments);
				}
				
			} else if ("D".equalsIgnoreCase(ReadingRow().getLogCd())) {
				
				// For "D", LOG_DET_GD is the latest inside GPP of the trip and chamber minus the
				// GPP already stored for this detail, so it is read before this update's new GPP
				// is written.
				values.put(
						"LOG_DET_GD",
						String.valueOf(GenericDAO.getLatestInsideGPPValue(
								ReadingRow().getTrip(),
								ReadingRow().getChamberGuid())
								- GenericDAO.getLogDetail(
										ReadingRow().getGuId(), "1")
										.get_log_det_gpp()));

				if (_exceptionList != null && _exceptionList.size() > 0) {
					String[] exc = getExceptionMessage();
					updateRecord(values, gpp, oComments);
				}else{
					updateRecord(values, gpp, oComments);
				}
				
			}else if ("C".equalsIgnoreCase(ReadingRow().getLogCd())) {
				
				// Same calculation as "D": latest inside GPP minus the stored GPP of this detail.
				values.put(
						"LOG_DET_GD",
						String.valueOf(GenericDAO.getLatestInsideGPPValue(
								ReadingRow().getTrip(),
								ReadingRow().getChamberGuid())
								- GenericDAO.getLogDetail(
										ReadingRow().getGuId(), "1")
										.get_log_det_gpp()));

				if (_exceptionList != null && _exceptionList.size() > 0) {
					String[] exc = getExceptionMessage();
					updateRecord(values, gpp, oComments);
				}else{
					updateRecord(values, gpp, oComments);
				}
				
			}else if ("A".equalsIgnoreCase(ReadingRow().getLogCd())) {
				
				// For "A", the new GPP is used instead. Example: latest inside 80 and new gpp 55
				// give "25.0".
				values.put(
						"LOG_DET_GD",
						String.valueOf(GenericDAO.getLatestInsideGPPValue(
								ReadingRow().getTrip(),
								ReadingRow().getChamberGuid())
								- gpp));

				if (_exceptionList != null && _exceptionList.size() > 0) {
					String[] exc = getExceptionMessage();
					updateRecord(values, gpp, oComments);
				}else{
					updateRecord(values, gpp, oComments);
				}
				
			} 
			
			else {
				updateRecord(values, gpp, oComments);
			}


		} catch (Exception e) {
			// The cause is printed and then rethrown as RuntimeException, which save() turns into
			// false.
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
			
	}
	
	private void updateRecord(ContentValues values, double gpp, String oComments) {
		int tripId = 0;
		double gdValue = 0;
		String logcd = ReadingRow().getLogCd();
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			// Every update marks the row dirty and stamps the supervisor and UTC time, replacing
			// the UPDATE_DT set by the caller.
			values.put("DIRTY", 1);
			values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			values.put("UPDATE_DT", StringUtil.getUTCTime2());
			dbHelper.updateRow2("DRY_LOG_DETAIL", values, "GUID_TX=?",
					ReadingRow().getGuId());
			if (!StringUtil.isEmpty(oComments)) {
				Utils.createComments(oComments, ReadingRow().getGuId(),
						"TRIPSLA");
			}

			// Trips are refreshed for the current loss before the detail's trip is looked up; a
			// failure anywhere in this block is ignored and tripId stays 0.
			TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
			tripId = PsyGridReadingEditDialog.getTripForLogDetail(ReadingRow()
					.getGuId());

			
		} catch (Throwable e) {
		}

		gdValue = GenericDAO.getLatestInsideGPPValue(tripId, ReadingRow()
				.getChamberGuid());
		// A changed inside reading affects the other rows only when it is the latest inside-wet
		// reading of its trip; then every detail of the chamber and trip gets its GD recomputed
		// from the new GPP.
		if ("I".equalsIgnoreCase(logcd)) {
			if (isLastInsideWet(ReadingRow().getGuId(), tripId)) {
				updateDehuGD(gpp, tripId);
			}
		} else if ("D".equalsIgnoreCase(logcd)
				|| "C".equalsIgnoreCase(logcd)
				|| "S".equalsIgnoreCase(logcd)) {
			DryLogDetail drylog = GenericDAO.getLogDetail(
					ReadingRow().getGuId(), "1");
			updateDehusGd(gdValue, drylog.get_log_det_gpp(),
					drylog.get_guid_tx());

			// A non-empty meter value is stored as a trimmed decimal; an empty box stores "" on an
			// existing meter row and creates no new one.
			if (!StringUtil
					.isEmpty(OdometerControl().getText().toString())) {
				updateDehuMeterReading(ReadingRow().getGuId(),
						Utils.trimDecimalValue(Double.parseDouble(OdometerControl()
								.getText().toString())));
			}else{
				updateDehuMeterReading(ReadingRow().getGuId(),"");	
			}

		}
	
	}
	
	
	private boolean isLastInsideWet(String insideGuid, int tripId) {
		// False when there is no inside-wet reading for the trip and chamber, or when its GUID
		// differs.
		boolean isLast = false;
		DryLogDetail drylog = GenericDAO.getLatestInsideWetData(tripId,ReadingRow().getChamberGuid());
		if (drylog != null) {
			if (insideGuid.equals(drylog.get_guid_tx())) {
				isLast = true;
			}
		}
		return isLast;
	}

	private void updateDehuGD(double iwetGD, int tripId) {
		// Rewrites LOG_DET_GD on each detail of the chamber and trip. Example: inside GPP 80 and a
		// detail GPP 30 give 50.
		List<DryLogDetail> list = GenericDAO.getDryLogDetails(ReadingRow()
				.getChamberGuid(), tripId);
		for (DryLogDetail drylog : list) {
			updateDehusGd(iwetGD, drylog.get_log_det_gpp(),
					drylog.get_guid_tx());
		}
	}

	private void updateDehusGd(double iwetGD, double dehuGpp,
			String dehuTripGuid) {
		ContentValues values = new ContentValues();
		// LOG_DET_GD is the inside GPP minus this detail's GPP, and the row is marked dirty; write
		// errors are ignored.
		values.put("LOG_DET_GD", iwetGD - dehuGpp);
		values.put("DIRTY", 1);
		String[] whereArgs = new String[] { dehuTripGuid };
		try {
			DBInitializer.getDbHelper().getWritableDatabase()
					.update("DRY_LOG_DETAIL", values, "GUID_TX=?", whereArgs);
		} catch (Throwable e) {
		}
	}

	private void updateDehuMeterReading(String logDetGuid, String odoReading) {
		// An existing meter row is updated in place even with an empty value; a new one is created
		// only for a non-empty value.
		if (GenericDAO.isOdoMeterReadingExists(logDetGuid) == true) {
			ContentValues values = new ContentValues();
			values.put("CURRENT_DEHU_READING", odoReading);
			String[] whereArgs = new String[] { logDetGuid };
			try {
				DBInitializer
						.getDbHelper()
						.getWritableDatabase()
						.update("Dehu_OdometerReadings", values,
								"PARENT_ID_TX=?", whereArgs);
			} catch (Throwable e) {
			}

		} else {
			String creationDate = StringUtil.formatDate(Calendar.getInstance()
					.getTimeInMillis());
			if (!StringUtil.isEmpty(odoReading)) {
				createMeterReading(logDetGuid, creationDate,odoReading);
			}
		}
	}
	
	private void createMeterReading(final String dehuParentGuidTxt, String creationDate, String odoMeterreading) {
			// A new meter row gets its own GUID, points to the detail through PARENT_ID_TX and
			// starts active and dirty; insert failures are printed, not thrown.
			final String dehuMeterReadingGuidTxt = StringUtil.getGuid();
			DBHelper dbHelper = DBInitializer.getDbHelper();
			ContentValues parameters = new ContentValues();
			parameters.put("GUID_TX", dehuMeterReadingGuidTxt);
			parameters.put("PARENT_ID_TX", dehuParentGuidTxt);
			parameters.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			parameters.put("CREATION_DT", creationDate);
			parameters.put("CURRENT_DEHU_READING", odoMeterreading);
			parameters.put("ACTIVE", "1");
			parameters.put("DIRTY", "1");
			try {
				CustomSQLHelper.insertRowsToDehuMeter(parameters);
			} catch (Throwable e) {
				e.printStackTrace();
			}

	}
	

	private void updateDryOutSideLogs(String timestamp, double gpp, String oComments) {
		
		// Outside rows only get temperature, RH, user, time and the dirty flag; GPP, GD and
		// comments are not written, and an update failure is ignored, so save still returns true.
		ContentValues values = new ContentValues();

		values.put("LOG_DET_TEMP", Temperature());
		values.put("LOG_DET_RH", Humidity());
		values.put("UPDATE_DT", StringUtil.getUTCTime2());
		values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
		values.put("DIRTY", 1);
		String[] params = new String[] { ReadingRow().getGuId() };
		try {
			DBInitializer.getDbHelper().getWritableDatabase()
					.update("DRY_OUTSIDE_LOG_DETAIL", values, "GUID_TX=?",
							params);
		} catch (Throwable e) {
		}
	}
	
	

	private void insert(String timestamp, String oComments) {
		double gpp = ChamberUtils.getGPP(Double.parseDouble(Temperature()),
				Double.parseDouble(Humidity()));
		timestamp = DateUtil.formatTo24Hours(DateUtil.convertToDate(timestamp));
		setLastTimeStamp(timestamp);

		int trip = 0;
		int day = 0;

		// Fall back to trip 1, day 1 when no trip matches the timestamp.
		int[][] tiList = MitigationExceptionUtils
				.getTripAndTripDay(timestamp);
		trip = tiList[0][0];
		day = tiList[0][1];
		if (trip == 0) {
			trip = 1;
			day = 1;

		}
		
		// Must run before getGdVal() below, which reads this cached value for log code "D".
		setLatestGpp(trip, ReadingRow().getChamberGuid());

		// One GUID ties together the detail row, its meter row and its comments.
		String guiTxt = StringUtil.getGuid();
		StringBuilder insert = new StringBuilder("");
		// Slashes in the UTC time become dashes for CREATION_DT.
		String updateDate = StringUtil.getUTCTime2().replaceAll("/", "-");

		String tableName = getTableName(ReadingRow().getLogCd());

		// INSERT OR REPLACE; the ID column name depends on the target table.
		insert.append("INSERT OR REPLACE INTO " + tableName + " (");
		if (tableName.equalsIgnoreCase("DRY_OUTSIDE_LOG_DETAIL")) {
			insert.append("OUT_LOG_DET_ID_NB,");
		} else {
			insert.append("LOG_DET_ID_NB,");
		}

		// Eighteen columns and eighteen arguments, in order: the ID is the current time in
		// milliseconds, ACTIVE and DIRTY are "1", and UPDATE_USER_ID and UPDATE_DT are left empty.
		insert.append("PARENT_ID_NB,PARENT_ID_TX,GUID_TX,"
				+ "CREATION_DT,CREATION_USER_ID,LOG_DET_TEMP,LOG_DET_RH,LOG_DET_GPP,LOG_DET_GD,ACTIVE"
				+ ",TRIP,TRIPDAY,UPDATE_USER_ID,UPDATE_DT,LOG_DET_TS,TRIPID,DIRTY) "
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		try {

			DBHelper dbHelper = DBInitializer.getDbHelper();

			// A failed insert stops here, before the meter row and comments are created under
			// guiTxt.
			dbHelper.insertWithArgs(insert.toString(), "" + Calendar.getInstance().getTimeInMillis(), ReadingRow().getLogIdNb(),
					ReadingRow().getParentId(), guiTxt, updateDate,
					SupervisorInfo.supervisor_id, Temperature(),
					Humidity(), String.valueOf(gpp), getGdVal(ReadingRow().getLogCd(), trip, gpp ,ReadingRow().getChamberGuid()), "1", ""+trip,
					""+day, "", "", timestamp, GenericDAO.getTripGuid(trip), "1");
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}

		// Log codes "D" and "C" also get a meter row holding the raw meter text, which may be
		// empty; failures here are ignored.
		if ("D".equalsIgnoreCase(ReadingRow().getLogCd())
				|| "C".equalsIgnoreCase(ReadingRow().getLogCd())) {
			ContentValues values = new ContentValues();

			values.put("GUID_TX", StringUtil.getGuid());
			values.put("PARENT_ID_TX", guiTxt);
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			values.put("CREATION_DT", StringUtil.getUTCTime2());
			values.put("CURRENT_DEHU_READING",OdometerControl().getText().toString());
			values.put("ACTIVE", "1");
			values.put("DIRTY", 1);
			try {
						
				CustomSQLHelper.insertRowsToDehuMeter(values);
			} catch (Throwable e) {
			}
		}

		// Notes use the reading's log type and outside comments use "TRIPSLA", both linked to the
		// new GUID.
		if (!StringUtil.isEmpty(NotesControl().getText().toString())) {

			Utils.createComments(NotesControl().getText().toString(), guiTxt,
					ReadingRow().getLogtype());
		}

		if (!StringUtil.isEmpty(oComments)) {
			Utils.createComments(oComments, guiTxt, "TRIPSLA");
		}

	}

	private String getGdVal(String logCd, int trip2, double gpp, String gudGuidTx) {

		// Outside and inside readings get "0" because GD is only computed for the other codes.
		if ("O".equalsIgnoreCase(logCd) || "U".equalsIgnoreCase(logCd)) {
			return "0";
		}
		else if ("I".equalsIgnoreCase(logCd)) {
			return "0";
		} else if ("D".equalsIgnoreCase(logCd)) {

			// The cached inside GPP is used unless it is 0, in which case it is queried. Example:
			// cached 75 and gpp 50 give "25.0".
			double iWetGpp = getLatestGpp();
			iWetGpp = iWetGpp == 0 ? GenericDAO.getLatestInsideGPPValue(trip2,gudGuidTx)
					: iWetGpp;
			return String.valueOf(iWetGpp - gpp);
		} else if ("C".equalsIgnoreCase(logCd)) {
			// "C" and "A" always query the latest inside GPP. Example: 80 minus 55 gives "25.0".
			return String
					.valueOf(GenericDAO.getLatestInsideGPPValue(trip2,gudGuidTx) - gpp);
		}
		else if ("A".equalsIgnoreCase(logCd)) {
			return String
					.valueOf(GenericDAO.getLatestInsideGPPValue(trip2,gudGuidTx) - gpp);
		}
		return "0";
	}

	@SuppressWarnings("unused")
	private String getGdVal2(String logCd, int trip2, double gpp, String chamberGuid) {

		if ("O".equalsIgnoreCase(logCd) || "U".equalsIgnoreCase(logCd)
				|| "I".equalsIgnoreCase(logCd) || "A".equalsIgnoreCase(logCd)) {
			return "0";
		}

		else if ("D".equalsIgnoreCase(logCd)) {

			double iWetGpp = getLatestGpp();
			iWetGpp = iWetGpp == 0 ? GenericDAO.getLatestInsideGPPValue(trip2,chamberGuid)
					: iWetGpp;
			return String.valueOf(iWetGpp - gpp);
		} else if ("C".equalsIgnoreCase(logCd)) {
			return String
					.valueOf(GenericDAO.getLatestInsideGPPValue(trip2,chamberGuid) - gpp);
		}
		return "0";
	}

	@SuppressWarnings("unused")
	private void insertExtraData(int trip, int tripDay, String guiTxt,
			String timeStamp) {
		GenericDAO.addInfoToTripTable(trip, tripDay, guiTxt);

	}

	private String getTableName(String logCd) {
		// Any other code, including null or empty, maps to DRY_LOG_DETAIL, because
		// equalsIgnoreCase(null) is false.
		if ("O".equalsIgnoreCase(logCd) || "U".equalsIgnoreCase(logCd)) {
			return "DRY_OUTSIDE_LOG_DETAIL";
		}

		return "DRY_LOG_DETAIL";
	}

	private void setLatestGpp(int trip, String chamberGuid) {
		iwetGpp = GenericDAO.getLatestInsideGPPValue(trip, chamberGuid);
	}

	
	private double getLatestGpp() {
		 return iwetGpp; 
	}

	private void buildExceptionList(String type, ContentValues values,
			int trip, int count, int day, double gpp) {

		// The "D" and "C" branches first add the missing-inside-wet message when count is 0.
		if ("D".equalsIgnoreCase(type)) {
			String gpp1 = GenericDAO.getIsideWetMissingMessage();
			if (count == 0 && !StringUtil.isEmpty(gpp1)) {
				_exceptionList.add(gpp1);
			}

			gpp1 = GenericDAO.getGdMessage();

			int tokensTocheck = 0;
			// The threshold is the last numeric token of the "|"-separated message. Example: a
			// message ending "|20" with GD 15 gives 20 > 15, so it is added.
			if (!StringUtil.isEmpty(gpp1)) {
				StringTokenizer st = new StringTokenizer(gpp1, "|");
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					try {
						tokensTocheck = Integer.parseInt(token);
					} catch (Exception e) {

					}
				}
				if (tokensTocheck > (int) Float.parseFloat(values
						.getAsString("LOG_DET_GD"))) {
					_exceptionList.add(gpp1);
				}
			}

			// On trip 2, RH is checked against the last token of the RHFIG message; only when it
			// is within that limit is GPP checked against GPPFIG.
			if (trip == 2) {
				String rhfig = GenericDAO.getDay2Message("RHFIG");
				tokensTocheck = (int) Float.parseFloat(values
						.getAsString("LOG_DET_RH"));
				int maxValue = getMaxValue(tokensTocheck, rhfig);
				if (tokensTocheck > maxValue) {
					_exceptionList.add(rhfig);
				} else {
					String gppfig = GenericDAO.getDay2Message("GPPFIG");
					tokensTocheck = (int) Float.parseFloat(values
							.getAsString("LOG_DET_GPP"));
					maxValue = getMaxValue(tokensTocheck, gppfig);
					if (gpp > maxValue) {
						_exceptionList.add(rhfig);
					}

				}
			}

		} else if ("C".equalsIgnoreCase(type)) {
			String iwetMiss = GenericDAO.getIsideWetMissingMessage();
			if (count == 0 && !StringUtil.isEmpty(iwetMiss)) {
				_exceptionList.add(iwetMiss);
			}

			String gppdry = GenericDAO.getGdMessage();
			int tokensTocheck = 0;
			if (!StringUtil.isEmpty(gppdry)) {
				StringTokenizer st = new StringTokenizer(gppdry, "|");
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					try {
						tokensTocheck = Integer.parseInt(token);
					} catch (Exception e) {

					}
				}
				if (tokensTocheck > (int) Float.parseFloat(values
						.getAsString("LOG_DET_GD"))) {
					_exceptionList.add(gppdry);
				}
			}

			if (trip == 2) {
				String rhfig = GenericDAO.getDay2Message("RHFIG");
				tokensTocheck = (int) Float.parseFloat(values
						.getAsString("LOG_DET_RH"));
				int maxValue = getMaxValue(tokensTocheck, rhfig);
				if (tokensTocheck > maxValue) {
					_exceptionList.add(rhfig);
				} else {
					String gppfig = GenericDAO.getDay2Message("GPPFIG");
					tokensTocheck = (int) Float.parseFloat(values
							.getAsString("LOG_DET_GPP"));
					maxValue = getMaxValue(tokensTocheck, gppfig);
					if (gpp > maxValue) {
						_exceptionList.add(rhfig);
					}
				}
			}
		}

		else {
			// Inside readings (the only type passed in the shown calls) first check the
			// temperature against the selected chamber's range.
			String iwetTemp = GenericDAO.getInsideWetNotInRange((int) Float
					.parseFloat(values.getAsString("LOG_DET_TEMP")),CachedInfo._selectedDryingChamber);
			if (!StringUtil.isEmpty(iwetTemp)) {
				_exceptionList.add(iwetTemp);
			}

			String iwetGpp = GenericDAO.getInsideWetLessMessage();

			// RH above the last numeric token of the RHLESSTHN60 message adds that message.
			// Example: "...|60" and RH 72 adds it.
			iwetGpp = GenericDAO.geRhLess60Msg("RHLESSTHN60");
			StringTokenizer st = new StringTokenizer(iwetGpp, "|");
			int tokensTocheck = (int) Float.parseFloat(values
					.getAsString("LOG_DET_RH"));
			int rh = 0;
			if (!StringUtil.isEmpty(iwetGpp)) {
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					try {
						rh = Integer.parseInt(token);
					} catch (Exception e) {

					}
				}
				if (tokensTocheck > rh) {
					_exceptionList.add(iwetGpp);
				}
			}

			// The outside comparison runs only when an outside GPP above 0 exists for the day.
			int oGpp = GenericDAO.getLatestOutsideGPPValue(day);


			int percent = 0;
			if (oGpp > 0) {
				iwetGpp = GenericDAO.getIwetAboveOut();
				if (!StringUtil.isEmpty(iwetGpp)) {

					st = new StringTokenizer(iwetGpp, "|");
					while (st.hasMoreTokens()) {
						String token = st.nextToken();
						try {
							percent = Integer.parseInt(token);
						} catch (Exception e) {

						}
					}
					// Limit is the outside GPP less the given percent, using integer division.
					// Example: oGpp 60 and percent 10 give 60 - 6 = 54, so a GPP of 58 adds the
					// message.
					int calc = oGpp - (oGpp * percent) / 100;
					if ((int) Float.parseFloat(values
							.getAsString("LOG_DET_GPP")) > calc) {
						_exceptionList.add(iwetGpp);
					}
				}
			}

			// Same trip 2 check as above, except a failed GPP check adds the GPPFIG message
			// itself.
			if (trip == 2) {
				String rhfig = GenericDAO.getDay2Message("RHFIG");
				tokensTocheck = (int) Float.parseFloat(values
						.getAsString("LOG_DET_RH"));
				int maxValue = getMaxValue(tokensTocheck, rhfig);
				if (tokensTocheck > maxValue) {
					_exceptionList.add(rhfig);
				} else {
					String gppfig = GenericDAO.getDay2Message("GPPFIG");
					tokensTocheck = (int) Float.parseFloat(values
							.getAsString("LOG_DET_GPP"));
					maxValue = getMaxValue(tokensTocheck, gppfig);
					if (gpp > maxValue) {
						_exceptionList.add(gppfig);
					}

				}
			}

		}

	}

	private String[] getExceptionMessage() {
		// Copies the messages into an array, keeping their order.
		String list[] = new String[_exceptionList.size()];
		Iterator<String> iter = _exceptionList.iterator();
		int i = 0;
		while (iter.hasNext()) {
			list[i++] = iter.next();
		}
		return list;
	}

	// The last token of the message is the limit; a non-numeric last token
	// leaves the value to compare unchanged.
	private int getMaxValue(int toCompare, String value) {
		// With a null or empty message the value to compare is returned, so the caller's "greater
		// than" test is false. Example: "a|b|45" returns 45.
		if (!StringUtil.isEmpty(value)) {
			int max = toCompare;
			StringTokenizer st = new StringTokenizer(value, "|");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				try {
					max = Integer.parseInt(token);
				} catch (Exception e) {
					max = toCompare;
				}
			}
			return max;
		}

		return toCompare;
	}

	void setColumnLayout(View view, int width) {
		// Replaces the view's params with TableRow params of the given width and wrap-content
		// height, centered vertically.
		TableRow.LayoutParams params = new TableRow.LayoutParams(width,
				TableRow.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(params);
	}

	public void resetLayout(int width) {
		LinearLayout parent;
		ControlWidth = width;
		// If the row is attached, its parent gets the new width with 20 dp side margins.
		parent = (LinearLayout) Row().getParent();
		if (parent != null) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ControlWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(),
							20),
					0,
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(),
							20), 0);
			parent.setLayoutParams(layoutParams);
		}

		Row().setLayoutParams(
				new LinearLayout.LayoutParams(ControlWidth, UIUtils.getConvertDpToPx(
						CurrentActivity().getActivity(), 50)));
		// Fractions 1/6 + 1/6 + 3 × 1/9 + 1/3 fill the width less 80 dp. Example: width 1800 gives
		// 300, 300, 200, 200, 200 and 600 px less 80 dp.
		setColumnLayout(TypeControl(), ControlWidth / 6);
		setColumnLayout(TimeControl(), ControlWidth / 6);
		setColumnLayout(TemperatureControl(), ControlWidth / 9);
		setColumnLayout(RhControl(), ControlWidth / 9);
		setColumnLayout(OdometerControl(), ControlWidth / 9);
		setColumnLayout(NotesControl(), ControlWidth / 3
				- UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 80));

	}

	public boolean Dirty() {
		return _dirty;
	}

	public void setDirty(boolean value) {
		// Before initialization both the flag and the check box stay unchanged.
		if (Initialized()) {
			_dirty = value;
			TypeControl().setChecked(value);
		}
	}

	public boolean Initialized() {
		return _isInitialized;
	}

	public void setIsInitialized(boolean value) {
		this._isInitialized = value;
	}

	/**
	 * Float.parseFloat trims spaces and also accepts forms such as "1e3" and "NaN"; empty text
	 * throws, so it is reported as false.
	 */
	boolean isDecimalValue(String value) {
		try {
			Float.parseFloat(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	boolean isValidEntry() {
		// Uses the raw temperature text, since converting it does not change whether it parses.
		return isDecimalValue(TemperatureControl().getText().toString()) && isDecimalValue(Humidity());

	}
	
	ArrayList<PsychrometricShowReadingsLayout> PsyReadingsRecordsList() {
		// Created on first use, so callers never get null.
		if (alpointsLayout == null) {
			alpointsLayout = new ArrayList<PsychrometricShowReadingsLayout>();
		}
		return alpointsLayout;
	}
}
