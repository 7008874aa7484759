/*
 * Shows a dialog for editing one saved psychrometric reading (timestamp, temperature, RH, an
 * optional meter value and notes) from a grid fragment, and writes the changes to the local
 * database. The constructor inflates the layout, wires the views in initialize() and then fills
 * them from the DryPsychroReadingDetails in setValues(). On Save, Button_OnClick checks the dehu's
 * stopped state, the stop and start times and the allowed trip time range, then calls
 * updateReading(). That method converts the input, stores the notes, and calls updateData(), which
 * routes the write to DRY_LOG_DETAIL or DRY_OUTSIDE_LOG_DETAIL and recomputes the GD values. The
 * grid fragment is then cleared and redrawn. A separate add path (addNewReading with _logGuid) is
 * chosen when _editMode is false; the constructor shown sets it to true.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ReadingModule_MM;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.DryPsychroReadingDetails;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.Trip;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.TripUtils;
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
import java.util.List;
import java.util.StringTokenizer;

/**
 * Acts as the touch listener of the timestamp field, so touching that field opens the date/time
 * picker instead of a keyboard.
 */
public class PsyGridReadingEditDialog extends Dialog implements View.OnTouchListener {
    private EditText etTStamp, etTemp, etRh, etMtr, etNotes;
    private Button _btnSave, _btnCancel;
    private GridReadingFragment mFragment;
    /**
     * Holds the most recently built picker; DatePickerControl() replaces it on every call, so it
     * is not reused between touches.
     */
    DateTimePopup _datePickerControl;
    private ImageView _imgCal, _imgNote;
    /**
     * A Fragment, not an Activity: it supplies the Activity context for dialogs, toasts and
     * services, and its parent fragment for the macro dialog.
     */
    private Fragment mActivity;
    DisplayMetrics displayMetrics;
    /**
     * The reading being edited; its GUID keys every update, comment and meter lookup, and its log
     * code chooses the branches taken on save.
     */
    private DryPsychroReadingDetails mDetails;
    /**
     * Selects between updating mDetails (true) and inserting under the log identified by _logGuid
     * (false).
     */
    private boolean _editMode;
    private String _logGuid;
    /**
     * Recreated on each updateDryLogDetails call and filled by buildExceptionList with the
     * messages of the threshold checks that failed.
     */
    private ArrayList<String> _exceptionList;
    private String[] macroItems;
    /**
     * Read once when the dialog is created; "C" makes updateReading convert the typed temperature
     * with MathUtils.celToFar before it is stored, and "F" stores it unchanged.
     */
    private String tempMeasureMentUnit = GenericDAO.getTemmpMeasurementValue();
    private TextView txtMtrReading, tempLabel;


    public PsyGridReadingEditDialog(Fragment mActivity, GridReadingFragment mFragment, DryPsychroReadingDetails details) {
        // The dialog is attached to the host fragment's Activity, so the fragment must already be
        // attached when this constructor runs.
        super(mActivity.getActivity());
        this.mActivity = mActivity;
        this.mDetails = details;
        this.mFragment = mFragment;
        setTitle("Edit Atmospheric/Log Readings");
        _editMode = true;
        Rect windowRect = new Rect();
        this.mActivity.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
        LayoutInflater inflater = (LayoutInflater) this.mActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.dlg_psyedit, null);
        // setContentView must run before initialize(), because findViewById on the dialog only
        // finds views once content is set; setValues() then needs the fields that initialize()
        // assigned.
        setContentView(layout);
        initialize();
        setValues();
        // Hides the soft keyboard that focusing the temperature field could otherwise raise when
        // the dialog opens.
        Utils.closeSoftKeyBoard(this, etTemp);
    }

    /**
     * Root view inflated from dlg_psyedit and used as the dialog content.
     */
    View layout;

    /**
     * Sets the values to edit texts
     */
    private void setValues() {
        // The timestamp is shown in 12-hour form; later steps parse this text back with
        // DateUtil.convertToDate and reformat it to 24-hour form before storing or comparing it.
        etTStamp.setText(DateUtil.formatTo12Hours(mDetails.getTimeStamp()));
        // The stored temperature goes through Utils.getTempertureForDisplay for the configured
        // unit; on save, Celsius input is converted back with celToFar.
        etTemp.setText(StringUtil.toString(Utils.getTempertureForDisplay(mDetails.getTemp())));
        etRh.setText(StringUtil.toString(Double.valueOf(mDetails.getRh())));
        // Only dehu logs with code D or C carry a meter value, which matches the meter row that
        // initialize() makes visible for the same codes.
        if ("D".equalsIgnoreCase(mDetails.getLogCd()) || "C".equalsIgnoreCase(mDetails.getLogCd())) {
            etMtr.setText(StringUtil.toString(mDetails.getMeter()));
        }
        setComments();
    }

    /**
     * Sets reading comments
     */
    private void setComments() {
        try {
            // Loads the comment stored against the reading's GUID; any exception from the lookup
            // or the getter is printed and the notes field stays empty.
            etNotes.setText(GenericDAO.getCommentInfo(mDetails.getGuId()).get_commentText());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Initialize components
     */
    private void initialize() {
        tempLabel = (TextView) findViewById(R.id.textViewTemp);
        if ("F".equalsIgnoreCase(tempMeasureMentUnit)) {
            tempLabel.setText("Temp");
        } else {
            tempLabel.setText("Temp");
        }
        _btnSave = (Button) findViewById(R.id.btnSave);
        _btnCancel = (Button) findViewById(R.id.btnCancel);
        etTStamp = (EditText) findViewById(R.id.etTStamp);
        // The timestamp field is not focusable for typing and is filled by the picker opened from
        // onTouch.
        etTStamp.setFocusable(false);
        etTemp = (EditText) findViewById(R.id.etTemp);
        etRh = (EditText) findViewById(R.id.etRh);
        etMtr = (EditText) findViewById(R.id.etMtr);
        etNotes = (EditText) findViewById(R.id.etNotes);


        // Note macros for LOSS_LOSSNOTE are loaded once; the note icon becomes visible only when
        // at least one item exists, and openNoteMacro checks the same condition again.
        macroItems = GenericDAO.getNoteMacro("LOSS_LOSSNOTE");
        _imgNote = (ImageView) findViewById(R.id.imgNote);
        if (macroItems != null && macroItems.length > 0) {
            _imgNote.setVisibility(View.VISIBLE);
            _imgNote.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openNoteMacro();
                }
            });
        }


        txtMtrReading = (TextView) findViewById(R.id.tvMtr);
        etTStamp.setOnTouchListener(this);
        // In edit mode the meter row depends on the reading's own log code; otherwise the chamber
        // log is looked up by _logGuid, and a null result leaves the row hidden.
        if (_editMode) {
            if ("D".equalsIgnoreCase(mDetails.getLogCd()) || "C".equalsIgnoreCase(mDetails.getLogCd())) {
                etMtr.setVisibility(View.VISIBLE);
                txtMtrReading.setVisibility(View.VISIBLE);
                TableRow tableRow = (TableRow) findViewById(R.id.tableRow);
                tableRow.setVisibility(View.VISIBLE);
            }
        } else {
            DryLog log = GenericDAO.getDryChamberLog(_logGuid, "1");
            if (log != null && ("D".equalsIgnoreCase(log.get_log_cd()) || "C".equalsIgnoreCase(log.get_log_cd()))) {
                etMtr.setVisibility(View.VISIBLE);
                txtMtrReading.setVisibility(View.VISIBLE);
                TableRow tableRow = (TableRow) findViewById(R.id.tableRow);
                tableRow.setVisibility(View.VISIBLE);
            }
        }

        _btnSave.setOnClickListener(Button_OnClick);
        _btnCancel.setOnClickListener(Button_OnClick);
        _imgCal = (ImageView) findViewById(R.id.imgCal);
        // The calendar icon is hidden, so the picker is normally reached through onTouch on the
        // timestamp field; the click listener below still works if the icon is made visible.
        _imgCal.setVisibility(View.GONE);
        _imgCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerControl().show();
            }
        });
    }

    /**
     * checks if changed time is after stop time
     *
     * @return {@link boolean}
     */
    private boolean isTimeAfterStopTime() {
        // Returns true only for a D or C reading whose dehu is stopped, with a StoppedAt value
        // present, when the edited timestamp is strictly after that stop time; the local variable
        // keeps the name startTime even though it holds StoppedAt.
        if ("D".equalsIgnoreCase(mDetails.getLogCd()) || "C".equalsIgnoreCase(mDetails.getLogCd())) {
            String startTime = null;
            if (Utils.isDehuStopped(mDetails.getParentId())) {
                startTime = GenericDAO.getFloorObjectPropertyValue(mDetails.getParentId(), "StoppedAt");
                if (!StringUtil.isEmpty(startTime)) {
                    java.util.Date startDt = DateUtil.convertToDate(startTime);
                    // As a side effect this builds a picker if none exists yet, which also runs
                    // the READDT range lookups in DatePickerControl.
                    if (_datePickerControl == null) {
                        _datePickerControl = DatePickerControl();
                    }
                    java.util.Date currentValue = DateUtil.convertToDate(etTStamp.getText().toString());
                    // The comparison is strict, so a timestamp equal to the stop time is allowed.
                    if (currentValue.after(startDt)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * checks if changed time is before start time
     *
     * @return {@link boolean}
     */
    private boolean isTimeBeforeStartTime() {
        // Applies only to D and C logs whose dehu is running, comparing against the stored
        // StartedAt value.
        if ("D".equalsIgnoreCase(mDetails.getLogCd()) || "C".equalsIgnoreCase(mDetails.getLogCd())) {
            String startTime = null;
            if (!Utils.isDehuStopped(mDetails.getParentId())) {
                startTime = GenericDAO.getFloorObjectPropertyValue(mDetails.getParentId(), "StartedAt");
                if (!StringUtil.isEmpty(startTime)) {
                    java.util.Date startDt = DateUtil.convertToDate(startTime);
                    java.util.Date currentValue = DateUtil.convertToDate(etTStamp.getText().toString());
                    // A timestamp equal to StartedAt counts as valid; only earlier times are
                    // rejected.
                    if (currentValue.before(startDt)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * This method displays comment popup if time stamp is not within allowed
     * range
     */
    private void showCommentPopup() {
        // The value returned by getTripRangeNoteRequired selects the popup form: "0" hides the
        // comment panel, text box and save button, leaving only the header and close; "1" makes
        // the popup taller; any other value keeps the panel at the short height.
        final String BACKDATE = "0";
        final String FUTUREDATE = "1";
        String message = GenericDAO.getTripRangeNoteRequired("BACKDATE", "TRIPSLA");
        final Context ctx = mActivity.getActivity();
        final Dialog dlg = new Dialog(ctx);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        displayMetrics = new DisplayMetrics();
        // Display metrics size the popup relative to the screen; the value is also kept in the
        // displayMetrics field.
        mActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dlg.setContentView(R.layout.triptimecommentpopup);
        final EditText tv = (EditText) dlg.findViewById(R.id.editText1);
        Button im = (Button) dlg.findViewById(R.id.imageView2);


        if (BACKDATE.equalsIgnoreCase(message)) {
            LinearLayout lrEditPanel = (LinearLayout) dlg.findViewById(R.id.lrEditPanel);
            lrEditPanel.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            im.setVisibility(View.GONE);


        }
        FrameLayout.LayoutParams params = null;

        // Width is half the screen in both cases. For a 1080x1920 display the "1" form is 540 wide
        // and 960 minus 100dp in pixels tall, and the other form is 540 wide and 480 minus 20dp
        // tall.
        if (FUTUREDATE.equalsIgnoreCase(message)) {
            params = new android.widget.FrameLayout.LayoutParams(displayMetrics.widthPixels * 2 / 4, displayMetrics.heightPixels / 2 - Utils.convertDpeqvPix(mActivity.getActivity(), 100));
        } else {
            params = new android.widget.FrameLayout.LayoutParams(displayMetrics.widthPixels * 2 / 4, displayMetrics.heightPixels / 4 - Utils.convertDpeqvPix(mActivity.getActivity(), 20));
        }
        LinearLayout rt = (LinearLayout) dlg.findViewById(R.id.root2);
        rt.setLayoutParams(params);
        // Touching outside must not dismiss the popup, so the user has to either close it or
        // supply a comment.
        dlg.setCanceledOnTouchOutside(false);


        TextView tvHdr = (TextView) dlg.findViewById(R.id.textViewHdr);


        Button close = (Button) dlg.findViewById(R.id.imageView1);
        // Close abandons the save: it hides the keyboard (errors, for example when nothing has
        // focus, are printed) and dismisses both the popup and this edit dialog without writing
        // anything.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    InputMethodManager imm = (InputMethodManager)mActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                dlg.dismiss();
                PsyGridReadingEditDialog.this.dismiss();
            }
        });
        // The header shows the configured message for the allowed BACKDATE/TRIPSLA range.
        tvHdr.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE", "TRIPSLA"));

        im.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty comment blocks saving. A non-empty comment is stored under TRIPSLA
                // against the reading's GUID only after updateReading succeeds.
                if (!StringUtil.isEmpty(tv.getText().toString())) {
                    if (updateReading()) {
                        Utils.closeSoftKeyBoard(mActivity.getActivity(), _btnSave);
                        dlg.dismiss();
                        PsyGridReadingEditDialog.this.dismiss();
                        Utils.createComments(tv.getText().toString(), mDetails.getGuId(), "TRIPSLA");
                    }
                } else {
                    Utils.showToast(mActivity.getActivity(), "Comments are mandatory.");
                }
            }
        });
        dlg.show();
    }


    /**
     * Updates psychrometric reading
     *
     * @return {@link boolean}
     */
    protected boolean updateReading() {
        // Returns false without writing when Utils.isGivenValidInput rejects the temperature or RH
        // field. Otherwise it returns true even when a database step fails, because the write
        // methods below catch their own exceptions.
        if (Utils.isGivenValidInput(etTemp, etRh)) {
            double temperature = Double.parseDouble(etTemp.getText().toString());
            temperature = "C".equalsIgnoreCase(tempMeasureMentUnit) ? MathUtils.celToFar(temperature) : temperature;
            double rh = Double.parseDouble(etRh.getText().toString());
            // GPP is computed from the Fahrenheit value, so when the unit is Celsius the
            // conversion above must run before this call.
            double gpp = ChamberUtils.getGPP(temperature, rh);
            // Notes are written before the reading, and updateNotes stores them even when the text
            // is empty.
            updateNotes(StringUtil.toString(etNotes.getText()));
            updateData(temperature, rh, gpp);
            // Resetting _alDcGuids before clearAllData/showReadings makes the grid rebuild from
            // the database rather than keep the earlier list.
            mFragment._alDcGuids = new ArrayList<String>();
            mFragment.clearAllData();
            mFragment.showReadings();
            return true;
        }
        return false;
    }

    /**
     * This method checks for the time is within allowed range
     *
     * @param timeStamp {@link String}
     * @return {@link boolean}
     */
    private boolean isTimeInRange(String timeStamp) {
        // The typed 12-hour text is converted to 24-hour form first, because that is the form the
        // BACKDATE/TRIPSLA range check receives.
        return Utils.isTimeInRange(DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp)), "BACKDATE", "TRIPSLA");
    }

    /**
     * This method adds psychrometric new reading
     *
     * @return {@link boolean}
     */
    private boolean addNewReading() {
        // Returns true once input passes validation, even if no outside log or chamber log is
        // found and nothing is inserted.
        if (Utils.isGivenValidInput(etTemp, etRh)) {
            double temperature = Double.parseDouble(etTemp.getText().toString());
            double rh = Double.parseDouble(etRh.getText().toString());
            double gpp = ChamberUtils.getGPP(temperature, rh);

            // An active outside log for _logGuid takes precedence; the chamber log is used only
            // when there is none.
            DryOutsideLog outlog = GenericDAO.getActiveDryOutsideLog(_logGuid);
            if (outlog != null) {
                addOutsideLogReading(temperature, rh, gpp, outlog);
                TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
            } else {
                DryLog log = GenericDAO.getDryChamberLog(_logGuid, "1");
                if (log != null) {
                    addLogDetailReading(temperature, rh, gpp, log);
                    TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
                    // After adding a chamber reading, the GD of every dehu detail in the chamber
                    // is recomputed, because one new value can change the latest inside GPP.
                    updateDehuGd("");
                }
            }
            return true;
        }
        return false;
    }

    /**
     * This method creates new out side log reading
     *
     * @param temperature {@link double}
     * @param rh          {@link double}
     * @param gpp         {@link double}
     * @param outlog      {@link DryOutsideLog}
     */
    private void addOutsideLogReading(double temperature, double rh, double gpp, DryOutsideLog outlog) {
        final String NEW_LINE = System.getProperty("line.separator");
        // The millisecond clock serves as the numeric detail id; the statement below binds a
        // second clock read, taken a moment later, in the same column.
        long outLogId = Calendar.getInstance().getTimeInMillis();
        ContentValues values = new ContentValues();
        String timeStamp = StringUtil.toString(etTStamp.getText());
        values.put("OUT_LOG_DET_ID_NB", outLogId);
        values.put("PARENT_ID_NB", outlog.get_out_log_id_nb());
        values.put("LOG_DET_TEMP", temperature);
        values.put("LOG_DET_RH", rh);
        values.put("LOG_DET_GPP", gpp);
        values.put("LOG_DET_GD", "0");
        values.put("CREATION_DT", StringUtil.getUTCTime2());
        values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        String guid = StringUtil.getGuid();
        values.put("GUID_TX", guid);
        values.put("PARENT_ID_TX", outlog.get_guid_tx());
        values.put("ACTIVE", "1");
        values.put("LOG_DET_TS", DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp)));
        values.put("DIRTY", "1");
        final StringBuilder sb = new StringBuilder();
        // Thirteen columns are matched by thirteen placeholders; bind index n fills the nth
        // column, so a column added to one list needs a placeholder and a bind at the same
        // position. NEW_LINE only adds whitespace to the SQL.
        sb.append("INSERT INTO ").append("DRY_OUTSIDE_LOG_DETAIL(");
        sb.append("OUT_LOG_DET_ID_NB").append(NEW_LINE).append(",");
        sb.append("PARENT_ID_NB").append(NEW_LINE).append(",");
        sb.append("LOG_DET_TEMP").append(NEW_LINE).append(",");
        sb.append("LOG_DET_RH").append(NEW_LINE).append(",");
        sb.append("LOG_DET_GPP").append(NEW_LINE).append(",");
        sb.append("LOG_DET_GD").append(NEW_LINE).append(",");
        sb.append("CREATION_DT").append(NEW_LINE).append(",");
        sb.append("CREATION_USER_ID").append(NEW_LINE).append(",");
        sb.append("GUID_TX").append(NEW_LINE).append(",");
        sb.append("PARENT_ID_TX").append(NEW_LINE).append(",");
        sb.append("ACTIVE").append(NEW_LINE).append(",");
        sb.append("LOG_DET_TS").append(NEW_LINE).append(",");
        sb.append("DIRTY").append(")");
        sb.append(" VALUES(");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(")");
        DBHelper dh = DBInitializer.getDbHelper();
        try{
            SQLiteStatement st = dh.db.compileStatement(sb.toString());
            st.clearBindings();
            // Every value is bound as a string, and SQLite's column affinity decides the stored
            // type. A new reading starts with GD "0", ACTIVE "1" and DIRTY "1".
            st.bindString(1,String.valueOf(Calendar.getInstance().getTimeInMillis()));
            st.bindString(2,outlog.get_out_log_id_nb());
            st.bindString(3,String.valueOf(temperature));
            st.bindString(4,String.valueOf(rh));
            st.bindString(5,String.valueOf(gpp));
            st.bindString(6,"0");
            st.bindString(7,StringUtil.getUTCTime2());
            st.bindString(8, SupervisorInfo.supervisor_id );
            st.bindString(9,guid);
            st.bindString(10,outlog.get_guid_tx());
            st.bindString(11,"1");
            st.bindString(12,DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp)));
            st.bindString(13,"1");
            st.executeInsert();
        }catch (Throwable e){
        }

        // The notes become a comment keyed to the new row's GUID and categorized by the outside
        // log's code.
        if (!StringUtil.isEmpty(etNotes.getText().toString())) {
            Utils.createComments(etNotes.getText().toString(), guid, outlog.get_log_cd());
        }
    }

    /**
     * This method creates new psychrometric log detail
     *
     * @param temperature {@link double}
     * @param rh          {@link double}
     * @param gpp         {@link double}
     * @param log         {@link DryLog}
     */
    private void addLogDetailReading(double temperature, double rh, double gpp, DryLog log) {
        // Same insert pattern as addOutsideLogReading, but it targets DRY_LOG_DETAIL with the
        // chamber log's id and GUID as the parent, and LOG_DET_ID_NB as the id column.
        final String NEW_LINE = System.getProperty("line.separator");
        long logDetailId = Calendar.getInstance().getTimeInMillis();
        ContentValues values = new ContentValues();
        String timeStamp = StringUtil.toString(etTStamp.getText());
        values.put("LOG_DET_ID_NB", logDetailId);
        values.put("PARENT_ID_NB", log.get_log_id_nb());
        values.put("LOG_DET_TEMP", temperature);
        values.put("LOG_DET_RH", rh);
        values.put("LOG_DET_GPP", gpp);
        values.put("LOG_DET_GD", "0");
        values.put("CREATION_DT", StringUtil.getUTCTime2());
        values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        String guid = StringUtil.getGuid();
        values.put("GUID_TX", guid);
        values.put("PARENT_ID_TX", log.get_guid_tx());
        values.put("ACTIVE", "1");
        values.put("LOG_DET_TS", DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp)));
        values.put("DIRTY", "1");
        final StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ").append("DRY_LOG_DETAIL(");
        sb.append("LOG_DET_ID_NB").append(NEW_LINE).append(",");
        sb.append("PARENT_ID_NB").append(NEW_LINE).append(",");
        sb.append("LOG_DET_TEMP").append(NEW_LINE).append(",");
        sb.append("LOG_DET_RH").append(NEW_LINE).append(",");
        sb.append("LOG_DET_GPP").append(NEW_LINE).append(",");
        sb.append("LOG_DET_GD").append(NEW_LINE).append(",");
        sb.append("CREATION_DT").append(NEW_LINE).append(",");
        sb.append("CREATION_USER_ID").append(NEW_LINE).append(",");
        sb.append("GUID_TX").append(NEW_LINE).append(",");
        sb.append("PARENT_ID_TX").append(NEW_LINE).append(",");
        sb.append("ACTIVE").append(NEW_LINE).append(",");
        sb.append("LOG_DET_TS").append(NEW_LINE).append(",");
        sb.append("DIRTY").append(")");
        sb.append(" VALUES(");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(",");
        sb.append("?").append(NEW_LINE).append(")");
        DBHelper dh = DBInitializer.getDbHelper();
        try{
            SQLiteStatement st = dh.db.compileStatement(sb.toString());
            st.clearBindings();
            // Binding order must follow the column list above: id, parent id, temp, RH, GPP, GD,
            // creation date, user, GUID, parent GUID, active, timestamp, dirty.
            st.bindString(1,String.valueOf(Calendar.getInstance().getTimeInMillis()));
            st.bindString(2,log.get_log_id_nb());
            st.bindString(3,String.valueOf(temperature));
            st.bindString(4,String.valueOf(rh));
            st.bindString(5,String.valueOf(gpp));
            st.bindString(6,"0");
            st.bindString(7,StringUtil.getUTCTime2());
            st.bindString(8, SupervisorInfo.supervisor_id );
            st.bindString(9,guid);
            st.bindString(10,log.get_guid_tx());
            st.bindString(11,"1");
            st.bindString(12,DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp)));
            st.bindString(13,"1");
            st.executeInsert();
        }catch (Throwable e){
            e.printStackTrace();
        }

        if (!StringUtil.isEmpty(etNotes.getText().toString())) {
            Utils.createComments(etNotes.getText().toString(), guid, log.get_log_cd());
        }
    }

    /**
     * Updates changed data
     *
     * @param temperature {@link double}
     * @param rh          {@link double}
     * @param gpp         {@link double}
     */
    private void updateData(double temperature, double rh, double gpp) {
        // Codes O and U are stored in the outside-log table; every other code, including I, D, C,
        // A and S, goes to DRY_LOG_DETAIL.
        if (!"O".equalsIgnoreCase(mDetails.getLogCd()) && !"U".equalsIgnoreCase(mDetails.getLogCd())) {
            updateDryLogDetails(temperature, rh, gpp);
        } else {
            updateDryOutSideLogs(temperature, rh, gpp);
        }
        // The loss timestamp is updated on both paths, including when the inner write failed and
        // printed its error.
        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
    }

    /**
     * Update notes
     *
     * @param notes {@link String}
     */
    private void updateNotes(String notes) {
        String timeStamp = StringUtil.toString(etTStamp.getText());
        String timeStampString = DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp));
        // The comment category comes from Utils.getLogType for the reading's code, not from the
        // raw code.
        Utils.createComments(notes, mDetails.getGuId(), Utils.getLogType(mDetails.getLogCd()));

    }

    /**
     * Updates drying log details readings
     *
     * @param temperature {@link double}
     * @param rh          {@link double}
     * @param gpp         {@link double}
     */
    private void updateDryLogDetails(double temperature, double rh, double gpp) {
        try {
            // The list is reset on each save, so messages from an earlier save do not carry over.
            _exceptionList = new ArrayList<String>();
            String timeStamp = StringUtil.toString(etTStamp.getText());
            timeStamp = DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp));
            int day = mDetails.getTripDay();
            int insideWetReading = 0;
            // The reading's trip number is passed on as buildExceptionList's maxOutGPP argument,
            // where it is used to look up the latest outside GPP.
            int trip = mDetails.getTrip();
            ContentValues values = new ContentValues();
            values.put("LOG_DET_TEMP", temperature);
            values.put("LOG_DET_RH", rh);
            values.put("LOG_DET_GPP", gpp);
            values.put("LOG_DET_TS", timeStamp);
            String updateDateString = StringUtil.formatDate(StringUtil.getUTCMillis());
            values.put("UPDATE_DT", StringUtil.getUTCTime2());
            values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            String createDt = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());

            // GD defaults to "0" and is overwritten below only for D, C and A readings.
            values.put("LOG_DET_GD", "0");
            if ("I".equalsIgnoreCase(mDetails.getLogCd())) {
                // Inside readings (I) run the threshold checks; both following branches perform
                // the same update.
                buildExceptionList("I", values, day, insideWetReading, trip, gpp);
                if (_exceptionList != null && _exceptionList.size() > 0) {
                    updateRecord(values, gpp);
                } else {
                    updateRecord(values, gpp);
                }
            } else if ("D".equalsIgnoreCase(mDetails.getLogCd())) {
                // GD is the latest inside GPP for the trip and chamber minus this detail's stored
                // GPP, read before the update, truncated to int. For example, 85.7 minus 52.3
                // gives 33.4, stored as "33".
                values.put("LOG_DET_GD", String.valueOf((int) (GenericDAO.getLatestInsideGPPValue(mDetails.getTrip(), mDetails.getChamberGuid()) - GenericDAO.getLogDetail(mDetails.getGuId(), "1").get_log_det_gpp())));
                if (_exceptionList != null && _exceptionList.size() > 0) {
                    updateRecord(values, gpp);
                } else {
                    updateRecord(values, gpp);
                }
            } else if ("C".equalsIgnoreCase(mDetails.getLogCd())) {
                values.put("LOG_DET_GD", String.valueOf((int) (GenericDAO.getLatestInsideGPPValue(mDetails.getTrip(), mDetails.getChamberGuid()) - GenericDAO.getLogDetail(mDetails.getGuId(), "1").get_log_det_gpp())));
                if (_exceptionList != null && _exceptionList.size() > 0) {
                    updateRecord(values, gpp);
                } else {
                    updateRecord(values, gpp);
                }
            } else if ("A".equalsIgnoreCase(mDetails.getLogCd())) {
                values.put("LOG_DET_GD", String.valueOf((int) (GenericDAO.getLatestInsideGPPValue(mDetails.getTrip(), mDetails.getChamberGuid()) - GenericDAO.getLogDetail(mDetails.getGuId(), "1").get_log_det_gpp())));
                if (_exceptionList != null && _exceptionList.size() > 0) {
                    updateRecord(values, gpp);
                } else {
                    updateRecord(values, gpp);
                }
            } else {
                // Any other DRY_LOG_DETAIL code, such as S, is written with GD "0"; updateRecord
                // recomputes it afterwards.
                updateRecord(values, gpp);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * This method updates log detail record
     *
     * @param values {@link ContentValues}
     * @param gpp    {@link double}
     */
    private void updateRecord(ContentValues values, double gpp) {

        String logType = mDetails.getLogCd();
        DBHelper db = DBInitializer.getDbHelper();
        int trip = 0;
        try {
            // DIRTY is set on every edit so the row is marked as changed like the inserts are.
            values.put("DIRTY", 1);
            db.updateRow2("DRY_LOG_DETAIL", values, "GUID_TX=?", mDetails.getGuId());
            // Trips are regenerated before the trip number is read back, so getTripForLogDetail
            // sees the assignment that reflects the new timestamp. If any step throws, trip stays
            // 0.
            TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
            trip = getTripForLogDetail(mDetails.getGuId());
        } catch (Throwable th) {
        }
        // Latest inside GPP for that trip and chamber, passed to updateDehusGd for the dehu codes.
        double maxInsideGPP = GenericDAO.getLatestInsideGPPValue(trip, mDetails.getChamberGuid());

        if ("I".equalsIgnoreCase(logType)) {
            // An inside reading changes the reference GPP for every dehu in the chamber, so all
            // dehu GDs are recomputed.
            updateDehuGD(gpp, trip);
        } else if (("D".equalsIgnoreCase(logType)) || ("C".equalsIgnoreCase(logType)) || ("A".equalsIgnoreCase(logType)) || ("S".equalsIgnoreCase(logType))) {
            DryLogDetail ddt = GenericDAO.getLogDetail(mDetails.getGuId(), "1");
            updateDehusGd(maxInsideGPP, ddt.get_log_det_gpp(), ddt.get_guid_tx());
            // The meter text is parsed and trimmed by Utils.trimDecimalValue; an empty field
            // passes "", which blanks an existing meter row and creates none.
            if (!StringUtil.isEmpty(etMtr.getText().toString())) {
                updateDehuMeterReading(mDetails.getGuId(), Utils.trimDecimalValue(Double.parseDouble(StringUtil.toString(etMtr.getText().toString()))));
            } else {
                updateDehuMeterReading(mDetails.getGuId(), "");
            }
        }
        // This refreshes the grid here, and updateReading refreshes it again after updateData
        // returns.
        mFragment._alDcGuids = new ArrayList<String>();
        mFragment.clearAllData();
        mFragment.showReadings();
    }

    /**
     * Provides trip for base reading
     */
    public static int getTripForLogDetail(String detGuid) {
        // Returns 0 when no active detail has that GUID or the lookup throws.
        int trip = 0;
        try {
            DryLogDetail ddt = GenericDAO.getLogDetail(detGuid, "1");
            if (ddt != null) {
                trip = ddt.get_trip();
            }
        } catch (Throwable th) {
        }
        GenericDAO.closeCursor(null);
        return trip;
    }

    /**
     * This method updates dehu meter
     *
     * @param guid        {@link String}
     * @param dehuReading {@link String}
     */
    private void updateDehuMeterReading(String guid, String dehuReading) {
        // An existing meter row for the detail is updated in place; otherwise a row is created
        // only for a non-empty reading.
        if (GenericDAO.isOdoMeterReadingExists(guid)) {
            // The reading is placed inside quotes in the SQL text, while the parent GUID is bound
            // as an argument; callers pass either trimDecimalValue output or "".
            String q = "UPDATE Dehu_OdometerReadings set CURRENT_DEHU_READING='" + dehuReading + "' WHERE PARENT_ID_TX=?";
            try {
                DBInitializer.getDbHelper().tryExecuteWithArgs(q, guid);
            } catch (Throwable th) {
            }
        } else {
            String creationDate = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
            if (!StringUtil.isEmpty(dehuReading)) {
                createMeterReading(guid, creationDate, dehuReading);
            }
        }
    }

    /**
     * This method creates dehu meter reading
     *
     * @param guid         {@link String}
     * @param creationDate {@link String}
     * @param reading      {@link String}
     */
    private void createMeterReading(String guid, String creationDate,
                                    String reading) {
        // Each meter row gets its own GUID and points to the log detail through PARENT_ID_TX; an
        // insert failure is printed and not reported to the caller.
        String recordGuid = StringUtil.getGuid();
        DBHelper _db = DBInitializer.getDbHelper();
        ContentValues values = new ContentValues();
        values.put("GUID_TX", recordGuid);
        values.put("PARENT_ID_TX", guid);
        values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        values.put("CREATION_DT", creationDate);
        values.put("CURRENT_DEHU_READING", reading);
        values.put("ACTIVE", "1");
        values.put("DIRTY", "1");
        try {
            CustomSQLHelper.insertRowsToDehuMeter(values);
        } catch(Throwable th){
            th.printStackTrace();
        }
    }

    /**
     * This method updates dehu gd
     */
    private void updateDehuGd(String l) {
        List<DryLog> mappedChildList = null;
        DBHelper dh = DBInitializer.getDbHelper();
        int trip = 0;
        float gd = 0;
        String chamberGuid = "";
        // The chamber comes from the edited reading in edit mode; in add mode it is the parent of
        // the chamber log found by _logGuid.
        if (_editMode) {
            chamberGuid = mDetails.getChamberGuid();
        } else {
            chamberGuid = GenericDAO.getDryChamberLog(_logGuid, "1").get_parent_id_tx();
        }
        // For every trip, GD is recomputed for each detail of each D, S, A or C log in the
        // chamber. With an inside GPP of 90 and a detail GPP of 62.5, the detail's GD becomes
        // 27.5, stored as a float.
        ArrayList<Trip> tripList = GenericDAO.getTotalTrip();
        for (Trip tt : tripList) {
            trip = tt.CurrentTrip();
            double insideGPP = GenericDAO.getLatestInsideGPPValue(trip, chamberGuid);
            // The chamber's child logs are fetched again for each trip iteration.
            mappedChildList = GenericDAO.getDryChamberLogs(chamberGuid, "1");
            for (DryLog dr : mappedChildList) {
                if ("D".equalsIgnoreCase(dr.get_log_cd()) || "S".equalsIgnoreCase(dr.get_log_cd()) || "A".equalsIgnoreCase(dr.get_log_cd()) || "C".equalsIgnoreCase(dr.get_log_cd())) {
                    ArrayList<DryLogDetail> dryChamberLogDetails_arr = GenericDAO.getLogDetails(dr.get_guid_tx(), "1", trip);
                    for (DryLogDetail ddt : dryChamberLogDetails_arr) {
                        gd = (float) (insideGPP - ddt.get_log_det_gpp());
                        ContentValues values = new ContentValues();
                        values.put("LOG_DET_GD", gd);
                        try {
                            // A failed row update is ignored and the loop continues with the next
                            // detail.
                            dh.updateRow2("DRY_LOG_DETAIL", values,
                                    "GUID_TX=?", ddt.get_guid_tx());
                        } catch (Throwable th) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Both this method and updateDehusGd ignore their arguments and rerun the full chamber
     * recomputation across all trips.
     */
    private void updateDehuGD(double gpp, int trip) {
        updateDehuGd("");
    }

    private void updateDehusGd(double maxInsideGPP, double logDet_gpp, String guid_tx) {
        updateDehuGd("");
    }

    /**
     * This method update out side log
     *
     * @param temperature {@link double}
     * @param rh          {@link double}
     * @param gpp         {@link double}
     */
    private void updateDryOutSideLogs(double temperature, double rh, double gpp) {
        // Numeric values and quoted strings are written into the SQL text; only the detail GUID in
        // WHERE is bound. Outside readings have no GD recalculation here.
        StringBuilder sb = new StringBuilder("UPDATE DRY_OUTSIDE_LOG_DETAIL");
        final String NEW_LINE = System.getProperty("line.separator");
        try {
            String timeStamp = StringUtil.toString(etTStamp.getText());
            String timeStampString = DateUtil
                    .formatTo24Hours(DateUtil.convertToDate(timeStamp));

            sb.append(" SET ")
                    .append("LOG_DET_TEMP=" + temperature + ",")
                    .append(NEW_LINE)
                    .append("LOG_DET_RH=" + rh + ",")
                    .append(NEW_LINE)
                    .append("UPDATE_DT='" + StringUtil.getUTCTime2() + "',")
                    .append(NEW_LINE)
                    .append("UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "',")
                    .append(NEW_LINE)
                    .append("DIRTY=1,")
                    .append(NEW_LINE)
                    .append("LOG_DET_TS='" + timeStampString + "',")
                    .append(NEW_LINE)
                    .append("LOG_DET_GPP=" + gpp).append(NEW_LINE).append(
                    " WHERE GUID_TX=?");
            DBInitializer.getDbHelper().tryExecuteWithArgs(sb.toString(), mDetails.getGuId());
            // Trips are regenerated because the edited timestamp can move the reading to another
            // trip.
            TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
        } catch (Exception exception) {

            exception.printStackTrace();
        }
    }

    /**
     * This method creates exception list
     *
     * @param logCd      {@link String}
     * @param values     {@link ContentValues}
     * @param day        {@link int}
     * @param wetReading {@link int}
     * @param maxOutGPP  {@link int}
     * @param gpp        {@link double}
     */
    private void buildExceptionList(String logCd, ContentValues values, int day,
                                    int wetReading, int maxOutGPP, double gpp) {

        // From updateDryLogDetails it is called with "I", which takes the final branch. Each check
        // appends its message to _exceptionList when the value breaks the configured limit.
        int maxGD = 0;
        // For D logs, a wet reading of 0 adds the inside-wet-missing message, and the last integer
        // token of the GD message is the limit. With "GD low|20" and GD "15", 20 is greater than
        // 15, so the message is added.
        if ("D".equalsIgnoreCase(logCd)) {
            String message = GenericDAO.getIsideWetMissingMessage();
            if (wetReading == 0) {
                if (!StringUtil.isEmpty(message)) {
                    _exceptionList.add(message);
                }
            }
            message = GenericDAO.getGdMessage();
            if (!StringUtil.isEmpty(message)) {
                StringTokenizer st = new StringTokenizer(message, "|");
                while (st.hasMoreTokens()) {
                    String currentToken = st.nextToken();
                    try {
                        maxGD = Integer.parseInt(currentToken);
                    } catch (Exception nfex) {
                    }
                }
                if (maxGD > (int) Float.parseFloat(values.getAsString("LOG_DET_GD"))) {
                    _exceptionList.add(message);
                }
            }
            // On trip day 2, RH is checked against the last number in the RHFIG message. When that
            // message has no number, the limit defaults to the current RH and no exception is
            // raised; the GPPFIG check runs only when the RH check passes.
            if (day == 2) {
                message = GenericDAO.getDay2Message("RHFIG");
                int rh = (int) Float.parseFloat(values.getAsString("LOG_DET_RH"));
                int maxRH = 0;
                if (rh > (maxRH = getMaxValue(rh, message))) {
                    _exceptionList.add(message);
                } else {
                    message = GenericDAO.getDay2Message("GPPFIG");
                    if (gpp > (maxRH = getMaxValue((int) Float.parseFloat(values.getAsString("LOG_DET_GPP")), message))) {
                        _exceptionList.add(message);
                    }
                }
            }
        } else if ("C".equalsIgnoreCase(logCd)) {
            // The C branch applies the same checks as the D branch.
            String message = GenericDAO.getIsideWetMissingMessage();
            if (wetReading == 0) {
                if (!StringUtil.isEmpty(message)) {
                    _exceptionList.add(message);
                }
            }
            message = GenericDAO.getGdMessage();
            if (!StringUtil.isEmpty(message)) {
                StringTokenizer st = new StringTokenizer(message, "|");
                while (st.hasMoreTokens()) {
                    String currentToken = st.nextToken();
                    try {
                        maxGD = Integer.parseInt(currentToken);
                    } catch (Exception nfex) {
                    }
                }
                if (maxGD > (int) Float.parseFloat(values.getAsString("LOG_DET_GD"))) {
                    _exceptionList.add(message);
                }
            }
            if (day == 2) {
                message = GenericDAO.getDay2Message("RHFIG");
                int rh = (int) Float.parseFloat(values.getAsString("LOG_DET_RH"));
                int maxRH = 0;
                if (rh > (maxRH = getMaxValue(rh, message))) {
                    _exceptionList.add(message);
                } else {
                    message = GenericDAO.getDay2Message("GPPFIG");
                    if (gpp > (maxRH = getMaxValue((int) Float.parseFloat(values.getAsString("LOG_DET_GPP")), message))) {
                        _exceptionList.add(message);
                    }
                }
            }
        } else {
            // The inside-wet range message depends on the temperature truncated to int and on the
            // currently selected drying chamber.
            String message = GenericDAO.getInsideWetNotInRange((int) Float.parseFloat(values.getAsString("LOG_DET_TEMP")), CachedInfo._selectedDryingChamber);
            if (!StringUtil.isEmpty(message)) {
                _exceptionList.add(message);
            }
            message = GenericDAO.getInsideWetLessMessage();
            // The RHLESSTHN60 value replaces the message just read. Its last integer token is the
            // RH limit, 0 when there is none; for example "RH high|60" with RH 65 adds the
            // message.
            message = GenericDAO.geRhLess60Msg("RHLESSTHN60");
            StringTokenizer st = new StringTokenizer(message, "|");
            int maxRH = 0;
            int rh = (int) Float.parseFloat(values.getAsString("LOG_DET_RH"));
            if (!StringUtil.isEmpty(message)) {
                while (st.hasMoreTokens()) {
                    String currentToken = st.nextToken();
                    try {
                        maxRH = Integer.parseInt(currentToken);
                    } catch (Exception nfex) {
                    }
                }
                if (rh > maxRH) {
                    _exceptionList.add(message);
                }
            }
            // The latest outside GPP is looked up using the number passed in, and the percentage
            // check runs only when that GPP is positive.
            maxOutGPP = GenericDAO.getLatestOutsideGPPValue(maxOutGPP);
            if (maxOutGPP > 0) {
                int maxPer = 0;
                String val = GenericDAO.getIwetAboveOut();
                if (!StringUtil.isEmpty(val)) {
                    StringTokenizer stt = new StringTokenizer(val, "|");
                    while (stt.hasMoreTokens()) {
                        String currentToken = stt.nextToken();
                        try {
                            maxPer = Integer.parseInt(currentToken);
                        } catch (Exception nfex) {
                        }
                    }
                    int temp = (int) Float.parseFloat(values.getAsString("LOG_DET_GPP"));
                    // Uses integer arithmetic: with outside GPP 80 and a limit of 10 percent, the
                    // threshold is 80 - 800/100 = 72, so an inside GPP of 75 adds the message.
                    int maxValue = maxOutGPP - ((maxPer * maxOutGPP) / 100);
                    if (temp > maxValue) {
                        _exceptionList.add(val);
                    }
                }
            }
            // The day-2 RH and GPP checks repeat those of the D and C branches.
            if (day == 2) {
                message = GenericDAO.getDay2Message("RHFIG");
                rh = (int) Float.parseFloat(values.getAsString("LOG_DET_RH"));
                if (rh > (maxRH = getMaxValue(rh, message))) {
                    _exceptionList.add(message);
                } else {
                    message = GenericDAO.getDay2Message("GPPFIG");
                    if (gpp > (maxRH = getMaxValue((int) Float.parseFloat(values.getAsString("LOG_DET_GPP")), message))) {
                        _exceptionList.add(message);
                    }
                }
            }
        }
    }

    /**
     * Returns the last number of the '|'-separated message, or the given default
     */
    private int getMaxValue(int maxData, String message) {
        // The last token decides the result: "RH|70" with default 65 gives 70, while "70|x" gives
        // 65 because the unparsable final token resets the value. An empty message returns the
        // default unchanged.
        if (!StringUtil.isEmpty(message)) {
            StringTokenizer st = new StringTokenizer(message, "|");
            int value = maxData;
            while (st.hasMoreTokens()) {
                String currentToken = st.nextToken();
                try {
                    value = Integer.parseInt(currentToken);
                } catch (Exception nfex) {
                    // an unparsable token falls back to the given default
                    value = maxData;
                }
            }
            maxData = value;
        }
        return maxData;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each press builds and shows a fresh picker. Returning true consumes every touch event,
        // so the field's own handling (cursor, keyboard) never runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            DatePickerControl().show();
        }

        return true;
    }


    DateTimePopup DatePickerControl() {
        // The minimum allowed date range and its message come from READDT configuration and are
        // passed to the popup, which writes the chosen value into etTStamp.
        int allowedMinDateRange = GenericDAO.getAllowedMinDateRange("READDT");
        String allowedMinDateRangeMessage = GenericDAO.getAllowedMinDateRangeMessage("READDT");
        _datePickerControl = new DateTimePopup(mActivity, PickerTextControl(), false, allowedMinDateRange, allowedMinDateRangeMessage);
        return _datePickerControl;
    }

    private EditText PickerTextControl() {
        return etTStamp;
    }


    /*
     * Click listener for save/cancel buttons
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Save checks run in order: a stopped dehu is refused, then a time after stop, then a
            // time before start. The reading is then saved directly if in range, saved with stored
            // trip comments if any exist, or sent to the comment popup.
            if (v == _btnSave) {
                if (_editMode) {
                    if (Utils.isDehuStopped(mDetails.getParentId())) {
                        Utils.showToast(mActivity.getActivity(), "Readings can't be edited as selected dehu is stopped.");
                    } else {
                        if (isTimeAfterStopTime()) {
                            Utils.showToast(mActivity.getActivity(), "Data not saved as selected time is after dehu stop time");
                        } else if (isTimeBeforeStartTime()) {
                            Utils.showToast(mActivity.getActivity(), "Data not saved as selected time is before dehu start time");
                        } else {
                            String timeStamp = etTStamp.getText().toString();
                            // In range, the dialog closes only when updateReading returns true;
                            // with invalid input it stays open.
                            if (isTimeInRange(timeStamp)) {
                                if (updateReading()) {
                                    Utils.closeSoftKeyBoard(mActivity.getActivity(), _btnSave);
                                    PsyGridReadingEditDialog.this.dismiss();
                                }
                            } else {
                                // Out of range, comments already recorded for this timestamp let
                                // the save proceed. They are copied to the reading under TRIPSLA
                                // after a successful update.
                                String tripComments = Utils.getTripComments(etTStamp.getText().toString());
                                if (StringUtil.isEmpty(tripComments)) {
                                    showCommentPopup();
                                } else {
                                    if (updateReading()) {
                                        Utils.closeSoftKeyBoard(mActivity.getActivity(), _btnSave);
                                        PsyGridReadingEditDialog.this.dismiss();
                                        Utils.createComments(tripComments, mDetails.getGuId(), "TRIPSLA");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // In add mode, the dialog closes and the grid is rebuilt only after
                    // addNewReading reports valid input.
                    if (addNewReading()) {
                        Utils.closeSoftKeyBoard(mActivity.getActivity(), _btnSave);
                        PsyGridReadingEditDialog.this.dismiss();
                        mFragment._alDcGuids = new ArrayList<String>();
                        mFragment.clearAllData();
                        mFragment.showReadings();
                    }
                }

            } else if (v == _btnCancel) {
                // Cancel closes the keyboard and the dialog without writing anything.
                Utils.closeSoftKeyBoard(mActivity.getActivity(), _btnSave);
                PsyGridReadingEditDialog.this.dismiss();
            }
        }

    };

    // macro
    private void openNoteMacro() {
        // The keyboard is closed before the macro dialog opens. The host fragment's parent must be
        // a ReadingModule_MM, otherwise the cast throws; the chosen macro text goes into etNotes.
        Utils.closeSoftKeyBoard(mActivity.getActivity(), etNotes);
        if (macroItems != null && macroItems.length > 0) {
            MacroItemsDialog notes_macro = new MacroItemsDialog(mActivity.getActivity(), (ReadingModule_MM) mActivity.getParentFragment(),
                    macroItems, etNotes);
            notes_macro.show();
        } else {
            Utils.showToast(mActivity.getActivity(), "No macro items found");
        }
    }
}
