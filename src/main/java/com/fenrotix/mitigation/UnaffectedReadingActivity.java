/*
 * Shows the outside (unaffected) temperature and RH readings of the current loss as a table
 * grouped by trip, and lets the user add, edit or soft-delete them through dialogs. onCreate reads
 * the area and chamber extras, settles _type and the outside log guid _id, and builds the views
 * and the list; onResume resets both to the "os" type and the "U" outside log and rebuilds. Each
 * row's tag holds either "guid|timestamp" for a reading or a trip's minimum date for a trip with
 * no readings. A click on a row stores that date and trip in the static CachedInfo fields, which
 * the add path then uses. Saving runs from the popup's validation through calculateGPP and
 * saveData, which computes GPP and calls addData or updateData according to the shared _addMode
 * flag, then redraws the list and the tab icon.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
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
 * Runs either on its own or as a tab inside a TabActivity; when getParent() is non-null the
 * navigation buttons are hidden, the header text view is taken from the parent, and the extras are
 * read from the parent's intent.
 */
public class UnaffectedReadingActivity extends Activity implements
        OnClickListener {

    public Button _btnBack, _btnHome, _btnNext, _btnWkFlow, _btnadd;
    public Button _btnSave, _btnCancel;
    public TableRow _trBt;
    public EditText _eTemp, _eRh;
    public String _id;
    /**
     * Overwritten for each trip in showOutLogDetails, so after a redraw it holds only the readings
     * of the last trip processed.
     */
    public ArrayList<DryLogDetail> _alDryLog;
    public ArrayList<DryOutsideLogDetail> _alOsLog;
    /**
     * These static fields are set in onCreate from the intent extras; being static, their values
     * are shared by all instances and survive after the activity is gone.
     */
    public static String _dlGuid;
    public static String _areaGuid;
    public static String _areaType;
    public static String _areaName;
    public static String _fromScreen;
    public static String _chamberGuid;
    public static String _chamberIdNb;
    /**
     * Only the value "os" makes showList draw rows and deleteReading build its update query;
     * onCreate defaults it to "os" and onResume forces it back to "os".
     */
    public String _type;
    /**
     * Decides whether the popup is titled Add or Edit, whether it is prefilled from a reading, and
     * whether saveData inserts or updates; callers set it before each call to
     * showReadingPopupDialog.
     */
    public boolean _addMode = true;
    private CheckBox cbShowAll;
    private ArrayList<WorkGroupItems> _alWgItems;
    /**
     * The row highlighted last; the next row click resets it to transparent before the new row is
     * highlighted, so at most one row is highlighted at a time.
     */
    private TableRow trPrevRow;
    private TextView _tvMsg;
    /**
     * When these are null, the Back and Next buttons fall back to FpDefinitionActivity and
     * SelectDryingChamberActivity.
     */
    private Class _prevClass, _nextClass;
    private int _selectedRowToHighlight;
    /**
     * Formatted date of the selected trip, shown in the parent's header; it stays "" while no trip
     * date is cached.
     */
    String dt = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        try {
            // When hosted as a tab the area, level and chamber extras come from the parent's
            // intent; a missing extras bundle throws, the exception is printed, and the static
            // fields keep whatever values they held before.
            intent = (getParent() != null) ? getParent()
                    .getIntent() : getIntent();
            _dlGuid = intent.getExtras().getString("levelGuid");
            _areaGuid = intent.getExtras().getString("areaGuid");
            _areaName = intent.getExtras().getString("areaName");
            _areaType = intent.getExtras().getString("areaType");
            _fromScreen = intent.getExtras().getString("fromScreen");
            _chamberGuid = intent.getExtras().getString("chamberid");
            _chamberIdNb = intent.getExtras().getString("chamberidnb");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The header date is formatted only when a trip date is cached; otherwise dt stays empty
        // and the "No Trip Selected" text is shown further down.
        if (!StringUtil.isEmpty(CachedInfo.globalReadingDate))
            dt = DateUtil.formatToDateTime(DateUtil
                    .convertToDate(CachedInfo.globalReadingDate));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            getIntent().getExtras().getBoolean("isdehu");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Unlike the area extras, "log" and "id" are read from this activity's own intent, so
            // inside a tab they can be absent and fall back to the defaults below.
            _type = getIntent().getExtras().getString("log");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            _id = getIntent().getExtras().getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(_type))
            _type = "os";

        // Without an id extra, the list is tied to the outside log that GenericDAO returns for
        // type "U".
        if (StringUtil.isEmpty(_id))
            _id = GenericDAO.getOutsideLogGuid("U");

        // The layout has to be set before initialize, because initialize finds every button, the
        // checkbox and the tables by id.
        setContentView(R.layout.outsidereading);
        // initialize checks cbShowAll, and that fires its listener and draws the list if the state
        // changed; showList then draws it again. Both need the checkbox to exist before they read
        // it.
        initialize();
        attachListeners();
        showList();
        // _tvMsg is only set when there is a parent, so it stays null when the screen runs on its
        // own; TableRowEvtHandler checks for this before it updates the header.
        if (getParent() != null) {
            _tvMsg = (TextView) getParent().findViewById(R.id.tv1);

            if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
                _tvMsg.setText("Unaffected {No Trip Selected}");
            } else
                setTripHeaderText(_tvMsg, dt);
        }

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a selected trip the Add button is disabled and the user is asked to pick a trip,
        // because addData derives the reading time and trip from CachedInfo.globalReadingDate.
        if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
            _btnadd.setEnabled(false);
            tripAlert();
        }

    }

    InputMethodManager imm = null;

    /**
     * OK leaves for TripSelectActivity; Cancel only closes the alert and leaves the Add button
     * disabled for this screen.
     */
    private void tripAlert() {
        AlertDialog.Builder sb = new AlertDialog.Builder(this);
        sb.setTitle("Trip Alert");
        sb.setMessage("No trip added. You should add a trip to add/edit readings");
        sb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.changeActivity(UnaffectedReadingActivity.this,
                        TripSelectActivity.class);
            }
        });
        sb.setNegativeButton("Cancel", null);

        sb.show();
    }

    /**
     * Runs after onCreate and on every return to the screen, replacing any "log" or "id" extras
     * with the "os" type and the "U" outside log guid before the list is rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        _type = "os";
        _id = GenericDAO.getOutsideLogGuid("U");
        showList();
    }

    /**
     * Resets the highlight index and redraws only for the "os" type; for any other type the tables
     * keep their current contents.
     */
    public void showList() {
        _selectedRowToHighlight = 0;
        if ("os".equalsIgnoreCase(_type)) {
            showOutLogDetails(_id);
        }
    }

    /**
     * Loads the stored reading, then clears _addMode before building the dialog, because
     * showReadingPopupDialog reads the flag to choose the Edit title and to prefill RH and
     * temperature from dl.
     */
    private void setValues(final String logGuid) {

        DryOutsideLogDetail dl = GenericDAO.getOsLogDetail(logGuid, "1");

        _addMode = false;
        Dialog updateDialog = showReadingPopupDialog(dl);
        updateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /**
     * Builds HTML so that only the trip part is shown in yellow bold, for example "Outside {Trip:"
     * followed by dt and "}"; Html.fromHtml turns the tags into styled text.
     */
    private void setTripHeaderText(TextView tv, String dt) {
        String tripVal = "Outside" + " <font color='yellow'><b> {Trip:" + dt
                + "}</font></b>";
        tv.setText(Html.fromHtml(tripVal));
    }

    private void initialize() {
        _btnBack = (Button) findViewById(R.id.ButtonDcBack);
        _btnHome = (Button) findViewById(R.id.ButtonDcHome);
        _btnadd = (Button) findViewById(R.id.button16);
        _btnNext = (Button) findViewById(R.id.Button01);
        // Without a configured next screen, Next goes to SelectDryingChamberActivity.
        _btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_nextClass == null) {
                    Utils.changeActivity(UnaffectedReadingActivity.this,
                            SelectDryingChamberActivity.class);
                } else
                    Utils.changeActivity(UnaffectedReadingActivity.this,
                            _nextClass);
            }
        });
        // Opens an empty dialog in add mode; the new reading takes its time and trip from
        // CachedInfo.globalReadingDate and not from anything typed in the dialog.
        _btnadd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _addMode = true;
                final Dialog dialog = showReadingPopupDialog(null);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        _btnWkFlow = (Button) findViewById(R.id.Button02);
        _btnWkFlow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog wkFlowDialog = new WorkflowDialog(
                        UnaffectedReadingActivity.this);
                wkFlowDialog.show();
            }
        });

        // Inside a tab host the parent supplies navigation, so Home, Next, Back and Workflow are
        // removed from the layout.
        if (getParent() != null) {
            _btnHome.setVisibility(View.GONE);
            _btnNext.setVisibility(View.GONE);
            _btnBack.setVisibility(View.GONE);
            _btnWkFlow.setVisibility(View.GONE);
        }
        cbShowAll = (CheckBox) findViewById(R.id.checkBox4);
        // Each toggle redraws the list from the database: checked shows every trip of the loss,
        // unchecked shows only CachedInfo.globalReadingTrip.
        cbShowAll
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        showOutLogDetails(_id);
                    }
                });
        // Shows all trips by default; this fires the listener above only if the checkbox was not
        // already checked.
        cbShowAll.setChecked(true);
    }

    /**
     * Only Home and Back go through this activity's onClick; Next, Add and Workflow have their own
     * listeners set in initialize.
     */
    private void attachListeners() {
        _btnHome.setOnClickListener(this);
        _btnBack.setOnClickListener(this);
    }

    /**
     * The Yes button switches to add mode and opens an empty reading dialog; No closes the warning
     * and saves nothing.
     */
    private void showDataExistsWarning() {
        final AlertDialog.Builder sb = new AlertDialog.Builder(this);
        sb.setTitle("Warning");
        sb.setMessage("Readings exist for selected trip.\n"
                + "If required, you are recommended to update readings for selected trip. \n"
                + "If you still wish to add a new reading press Yes else press No.");
        sb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _addMode = true;
                showReadingPopupDialog(null).show();
            }
        });
        sb.setNegativeButton("No", null);
        AlertDialog ad = sb.create();

        ad.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        ad.show();
    }

    /**
     * Rebuilds both tables from scratch: a header row in one table, then for each trip either one
     * row per stored reading or a single "No Readings" placeholder row dated with the trip's
     * minimum date.
     */
    public void showOutLogDetails(String osId) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        TableLayout tly = (TableLayout) findViewById(R.id.TableLayoutHdr);// header
        TableLayout tl = (TableLayout) findViewById(R.id.TableLayoutDryAreas);// list
        // Both tables are cleared first so that repeated calls from the checkbox, onResume, saves
        // and deletes do not append duplicate rows.
        tly.removeAllViews();
        tl.removeAllViews();

        // adding header
        TableRow rowHdr = new TableRow(this);
        UIUtils.setTableRowLayout(rowHdr);
        UIUtils.addMmapListTextItem(rowHdr, this, "TRIP", screenWidth, 4, true);
        UIUtils.addMmapListTextItem(rowHdr, this, "TEMP", screenWidth, 4, true);
        UIUtils.addMmapListTextItem(rowHdr, this, "RH", screenWidth, 4, true);
        UIUtils.addMmapListTextItem(rowHdr, this, "GPP", screenWidth, 4, true);
        rowHdr.setGravity(Gravity.CENTER_HORIZONTAL);
        rowHdr.setBackgroundColor(getResources().getColor(R.color.menubarColor));
        tly.addView(rowHdr);

        ArrayList<TripTable> alTrips;
        // Unchecked limits the query to the trip cached in CachedInfo.globalReadingTrip; checked
        // loads every trip of the current loss.
        if (!cbShowAll.isChecked()) {
            int trip = CachedInfo.globalReadingTrip;
            alTrips = GenericDAO.getTripTableData(CachedInfo._lossId, trip);
        } else
            alTrips = GenericDAO.getTripTableData(CachedInfo._lossId);

        if (alTrips != null && alTrips.size() > 0) {
            for (TripTable tb : alTrips) {
                // Queried once per trip and stored in the field, so the field ends up holding the
                // readings of the last trip in alTrips.
                _alOsLog = GenericDAO
                        .getOsLogDetails(osId, "1", tb.getTrip());
                if (_alOsLog != null && _alOsLog.size() > 0) {
                    int noOfItems = _alOsLog.size();
                    for (int j = 0; j < noOfItems; j++) {
                        TableRow row = new TableRow(this);
                        row.setPadding(0,
                                Utils.convertDpeqvPix(UnaffectedReadingActivity.this, 12), 0,
                                Utils.convertDpeqvPix(UnaffectedReadingActivity.this, 12));
                        DryOutsideLogDetail outLogDetail = _alOsLog.get(j);
                        // Shows the reading timestamp when one is set and otherwise the creation
                        // date.
                        String TS = (!StringUtil.isEmpty(outLogDetail
                                .get_log_dt_ts())) ? StringUtil
                                .toString(outLogDetail.get_log_dt_ts()) :
                                StringUtil.toString(outLogDetail.get_creation_dt());

                        try {
                            // Dashes become slashes and the "T" separator becomes a space before
                            // parsing; if parsing or formatting throws, TS keeps this partly
                            // normalized text and the row still shows it.
                            TS = TS.replaceAll("-", "/");
                            TS = TS.replaceAll("T", " ");
                            TS = StringUtil.formatDateWithoutYears(StringUtil
                                    .parseStringDate(TS));

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // The cell is created with the plain text and then replaced with blue bold
                        // HTML of the same value.
                        TextView tv = UIUtils.addListTextItem(row,
                                UnaffectedReadingActivity.this, TS, screenWidth, 4);
                        tv.setText(Html.fromHtml("<font color='blue'><b>" + TS
                                + "</b></font>"));

                        UIUtils.addListTextItem(row,
                                UnaffectedReadingActivity.this,
                                outLogDetail.get_log_det_temp() + "",
                                screenWidth, 4).setTextColor(Color.BLACK);
                        UIUtils.addListTextItem(row,
                                UnaffectedReadingActivity.this,
                                outLogDetail.get_log_det_rh() + "", screenWidth,
                                4).setTextColor(Color.BLACK);
                        // GPP is stored as a double but displayed rounded to a whole number
                        // through Math.round.
                        UIUtils.addListTextItem(row,
                                UnaffectedReadingActivity.this,
                                Math.round(outLogDetail.get_log_det_gpp()) + "",
                                screenWidth, 4).setTextColor(Color.BLACK);
                        tl.addView(row);
                        // add row handler here
                        row.setTag(outLogDetail.get_guid_tx() + "|" + outLogDetail.get_log_dt_ts());
                        // A new handler is made for each row, but the selection state lives in the
                        // outer trPrevRow field, so highlighting is shared across all rows.
                        row.setOnClickListener(new TableRowEvtHandler());
                    }

                } else {
                    // With no readings for the trip, the trip's minimum date labels the row and
                    // later becomes the reading date if the user adds from it.
                    String TS = StringUtil.toString(tb.getMinDate());
                    try {
                        TS = TS.replaceAll("-", "/");
                        TS = TS.replaceAll("T", " ");
                        TS = StringUtil.formatDateWithoutYears(StringUtil
                                .parseStringDate(TS));

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    TableRow row = new TableRow(this);
                    row.setPadding(0,
                            Utils.convertDpeqvPix(UnaffectedReadingActivity.this, 12), 0,
                            Utils.convertDpeqvPix(UnaffectedReadingActivity.this, 12));
                    TextView tv = UIUtils.addListTextItem(row,
                            UnaffectedReadingActivity.this, TS, screenWidth, 4);
                    tv.setText(Html.fromHtml("<font color='blue'><b>" + TS
                            + "</b></font>"));
                    UIUtils.addListTextItem(row,
                            UnaffectedReadingActivity.this, "No Readings",
                            screenWidth, 4).setTextColor(getResources().getColor(R.color.badColor));
                    tl.addView(row);
                    // add row handler here
                    row.setTag(tb.getMinDate());
                    row.setOnClickListener(new TableRowEvtHandler());
                }
            }
        }

    }

    /**
     * Falls back in order from the reading timestamp to the creation date, then the update date,
     * and returns "" when all three are empty.
     */
    private String getDisplayDate(DryOutsideLogDetail outLogDetail) {
        if (!StringUtil.isEmpty(outLogDetail.get_log_dt_ts()))
            return StringUtil.toString(outLogDetail.get_log_dt_ts());
        else if (!StringUtil.isEmpty(outLogDetail.get_creation_dt()))
            return StringUtil.toString(outLogDetail.get_creation_dt());
        else if (!StringUtil.isEmpty(outLogDetail.get_update_dt()))
            return StringUtil.toString(outLogDetail.get_update_dt());
        else
            return "";
    }

    /**
     * The item index picks the action: 0 opens the prefilled edit dialog through setValues and 1
     * asks to confirm the delete; Close only dismisses.
     */
    private void showChoiceDialog(final String logGuid) {
        String[] choices = {"Update Reading", "Delete Reading"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        setValues(logGuid);
                        break;
                    case 1:
                        showDeleteConfirmDialog(logGuid);
                }
            }
        });

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Soft delete: the row is kept but marked inactive and dirty, and the loss is flagged as
     * changed. Errors are printed and the list and tab icon are refreshed anyway.
     */
    private void deleteReading(String logGuid) {
        String query = "";
        if ("os".equalsIgnoreCase(_type))
            query = "update DRY_OUTSIDE_LOG_DETAIL set active='0',DIRTY=1 WHERE GUID_TX=?";
        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs(query, logGuid);
            GenericDAO.updateLossChangedStatus("1");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        showList();
        setTabImage();
    }

    /**
     * The dialog cannot be cancelled, so the user must answer; Yes deletes and then updates the
     * loss timestamp, No leaves the reading as it is.
     */
    private void showDeleteConfirmDialog(final String logGuid) {
        AlertDialog.Builder sb = new AlertDialog.Builder(this);
        sb.setTitle("Warning!!");
        sb.setMessage(Messages.DELETE_OUTSIDE_READING);
        sb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteReading(logGuid);
                // update loss table
                Utils.updateLossTimeStamp(CachedInfo._lossId);
            }
        });
        sb.setNegativeButton("No", null);
        sb.setCancelable(false);
        sb.show();
    }

    /**
     * Back is consumed and routed through moveBack; other keys return false.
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
     * Decides where Back goes: the quick menu tab host first, then the activity popped from the
     * workflow stack, TripSelectActivity when the stack is empty, and LossList when there is no
     * stack or the popped entry is null. Popping removes the entry, so repeated Back presses walk
     * down the stack.
     */
    private void moveBack() {
        // The export screen is a tab of QuickmenuTabActivity.
        if (CachedInfo._lastActivity instanceof QuickmenuTabActivity)
            Utils.changeActivity(this, new Intent(this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
        else if (CachedInfo._prevWkFlowActivityStack != null) {
            if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
                Activity a = CachedInfo._prevWkFlowActivityStack.pop();
                if (a != null)
                    Utils.changeActivity(this, a.getClass());
                else
                    Utils.changeActivity(this, LossListActivity.class);
            } else {
                Utils.changeActivity(this, TripSelectActivity.class);
            }
        } else
            Utils.changeActivity(this, LossListActivity.class);
    }

    /**
     * Back goes to _prevClass, or to FpDefinitionActivity when it is null; Home always opens
     * HomeDrawerActivity.
     */
    @Override
    public void onClick(View v) {
        System.out.println("111");
        if (v == _btnBack) {
            if (_prevClass == null)
                Utils.changeActivity(this, FpDefinitionActivity.class);
            else
                Utils.changeActivity(this, _prevClass);
        } else if (v == _btnHome) {
            Utils.changeActivity(this, HomeDrawerActivity.class);
        }
    }

    /**
     * Checks that temperature and RH from the current dialog fields are non-empty, showing a
     * message and focusing the empty field if not, then passes the raw strings to saveData, which
     * does the GPP computation.
     */
    private void calculateGPP(String comments, String guid) {
        String templ = _eTemp.getText().toString();
        String rhl = _eRh.getText().toString();
        if (StringUtil.isEmpty(templ)) {
            Utils.showMessage1(this, "Temp is required");
            _eTemp.requestFocus();
            return;
        }
        if (StringUtil.isEmpty(rhl)) {
            Utils.showMessage1(this, "RH is required");
            _eRh.requestFocus();
            return;
        }
        saveData(templ, rhl, comments, guid);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reaches into tab 0 of the parent TabActivity, where child 1 is taken as the label and child
     * 0 as the icon, and shows the correct-data or missing-data image depending on whether a
     * reading exists for the latest trip. Without a parent or with another layout the call throws,
     * and the error is printed and ignored.
     */
    public void setTabImage() {
        try {
            ViewGroup tabHost = (ViewGroup) ((TabActivity) getParent())
                    .getTabHost().getTabWidget()
                    .getChildTabViewAt(0);
            final TextView tv = (TextView) tabHost.getChildAt(1);
            tv.setText("Outside");
            final ImageView iv = (ImageView) tabHost.getChildAt(0);
            int trip = getLatestTripValue();
            if (GenericDAO.isReadingGiven(_id, trip, false))
                iv.setImageResource(R.drawable.datacorrect);
            else
                iv.setImageResource(R.drawable.datamissing);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the latest trip number from the maximum date of the final trip, as computed by
     * MitigationExceptionUtils.
     */
    private int getLatestTripValue() {
        final Calendar calendar = Calendar.getInstance();
        String dateStr = StringUtil.formatDate(calendar.getTimeInMillis());
        String maxDate = MitigationExceptionUtils.getMaxDateForFinalTrip();
        int trip = MitigationExceptionUtils.getLatestTrip(maxDate);
        return trip;
    }

    /**
     * Reuses the shared chamber update layout, hides the GPP, comment and device rows, and points
     * the _eRh and _eTemp fields at this dialog's inputs, so calculateGPP and saveData read from
     * the dialog opened last. dl may be null only when _addMode is true.
     */
    private Dialog showReadingPopupDialog(final DryOutsideLogDetail dl) {

        final Dialog dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.drychamberupdatedialog);
        dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dlg.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        _eRh = (EditText) dlg.findViewById(R.id.EditTextRh);
        _eTemp = (EditText) dlg.findViewById(R.id.EditTextTemp);
        EditText _eGpp = (EditText) dlg.findViewById(R.id.EditTextMtrRead);
        _btnSave = (Button) dlg.findViewById(R.id.ButtonSave);
        _btnCancel = (Button) dlg.findViewById(R.id.ButtonCancel);
        TextView tvGal = (TextView) dlg.findViewById(R.id.TextView03);
        TextView tvCommentLabel = (TextView) dlg.findViewById(R.id.TextView04);
        EditText etComments = (EditText) dlg.findViewById(R.id.EditTextNotes);
        tvCommentLabel.setVisibility(View.GONE);
        etComments.setVisibility(View.GONE);
        _eGpp.setVisibility(View.GONE);
        tvGal.setVisibility(View.GONE);

        TableRow trBd = (TableRow) dlg.findViewById(R.id.trBD);
        TableRow trBtConnect = (TableRow) dlg.findViewById(R.id.trBtConnect);
        TableRow trConnected = (TableRow) dlg.findViewById(R.id.trConnected1);
        TableRow trReadData = (TableRow) dlg.findViewById(R.id.trReadData);
        TableRow trData = (TableRow) dlg.findViewById(R.id.trData);

        trBd.setVisibility(View.GONE);
        trBtConnect.setVisibility(View.GONE);
        trConnected.setVisibility(View.GONE);
        trReadData.setVisibility(View.GONE);
        trData.setVisibility(View.GONE);

        // The keyboard is opened as soon as the dialog is built, before it is shown.
        Utils.openKeyBoard(this);
        TextView tv = (TextView) dlg.findViewById(R.id.textView1);
        if (_addMode) {
            tv.setText("Add Readings");
            tvCommentLabel.setVisibility(View.GONE);
            etComments.setVisibility(View.GONE);
        } else {
            tv.setText("Edit Readings");
            // Edit mode prefills from the stored doubles, so a stored RH of 45 appears as "45.0".
            double rh = dl.get_log_det_rh();
            double temp = dl.get_log_det_temp();
            _eRh.setText(String.valueOf(rh));
            _eTemp.setText(String.valueOf(temp));
        }
        // Checks in this order: RH empty, temperature empty, temperature ending with "-",
        // temperature not a number, RH not a number; the first failure shows a message, returns,
        // and leaves the dialog open. For example "12-" fails on the trailing-dash check before
        // parsing.
        _btnSave.setOnClickListener(new OnClickListener() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(_eRh.getWindowToken(), 0);

                if (StringUtil.isEmpty(_eRh.getText().toString())) {
                    Utils.showMessage1(UnaffectedReadingActivity.this,
                            "RH is required");
                    return;
                }

                if (StringUtil.isEmpty(_eTemp.getText().toString())) {
                    Utils.showMessage1(UnaffectedReadingActivity.this,
                            "Temperature is required");
                    return;
                }

                if (_eTemp.getText().toString().endsWith("-")) {
                    Utils.showMessage1(UnaffectedReadingActivity.this,
                            "Temperature is not in proper format");
                    return;
                }

                try {
                    Double.parseDouble(_eTemp.getText().toString());
                } catch (NumberFormatException e) {
                    Utils.showMessage1(UnaffectedReadingActivity.this,
                            "Temperature is not in proper format");
                    return;
                }

                try {
                    Double.parseDouble(_eRh.getText().toString());
                } catch (NumberFormatException e) {
                    Utils.showMessage1(UnaffectedReadingActivity.this,
                            "RH is not in proper format");
                    return;
                }

                // The dialog is closed before the range check but is still passed to
                // showCommentPopup and closeKeyBoard below.
                dlg.dismiss();

                // Editing checks the reading's own timestamp against the allowed range, while
                // adding checks the selected trip date; a stored trip comment is reused and the
                // comment popup is shown only when the time is out of range and no comment exists.
                if (!_addMode) {
                    String comments = Utils.getTripComments(dl
                            .get_log_dt_ts());
                    if (!isTripTimeInRange(dl.get_log_dt_ts())) { // trip time is out of range
                        if (StringUtil.isEmpty(comments)) {
                            showCommentPopup(dlg, dl.get_guid_tx());
                        } else {
                            calculateGPP(comments, dl.get_guid_tx());
                            Utils.closeKeyBoard(dlg);
                        }
                    } else {
                        calculateGPP("", dl.get_guid_tx());
                    }
                    imm.hideSoftInputFromWindow(_eRh.getWindowToken(), 0);
                } else {
                    String comments = Utils.getTripComments(CachedInfo
                            .globalReadingDate);
                    if (!isTripTimeInRange()) { // trip time is out of range
                        if (StringUtil.isEmpty(comments)) {
                            showCommentPopup(dlg, "");
                        } else {
                            calculateGPP(comments, "");
                            Utils.closeKeyBoard(dlg);
                        }
                    } else {
                        calculateGPP("", "");
                        Utils.closeKeyBoard(dlg);
                    }
                }
                imm.hideSoftInputFromWindow(_eRh.getWindowToken(), 0);
            }

        });

        // Cancel saves nothing and only hides the keyboard and closes the dialog; the typed values
        // stay in the fields until the next dialog rebinds them.
        _btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_eRh.getWindowToken(), 0);
                dlg.dismiss();
            }
        });
        return dlg;
    }

    /**
     * Asks for a reason when the reading time is outside the allowed trip range. OK with text
     * saves through calculateGPP with that text as the comment; OK with empty text only shows a
     * message, and because the alert closes on any button, the reading is not saved. Cancel closes
     * the reading dialog without saving.
     */
    private void showCommentPopup(final Dialog dialog, final String logGuid) {
        AlertDialog.Builder sbBuilder = new AlertDialog.Builder(this);
        sbBuilder.setMessage(GenericDAO.getAllowedTripRangeMessage());
        final EditText et = new EditText(this);
        sbBuilder.setView(et);
        sbBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        if (!StringUtil.isEmpty(et.getText().toString())) {
                            calculateGPP(et.getText().toString(), logGuid);
                            Utils.closeKeyBoard(dialog);
                            dialog.dismiss();
                        } else
                            Utils.showMessage2(UnaffectedReadingActivity.this,
                                    "Comments are required to save this record");
                    }
                });
        sbBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
        sbBuilder.show();
    }

    /**
     * Allowed trip time compared to curr sys time is within limits
     *
     * @return true if allowed time
     */
    private boolean isTripTimeInRange() {
        return Utils.isTimeInRange(CachedInfo.globalReadingDate); // comparing selected trip time to current device time
    }

    /**
     * The edit path uses this form with the reading's own timestamp instead of the cached trip
     * date.
     */
    private boolean isTripTimeInRange(final String tripTime) {
        return Utils.isTimeInRange(tripTime); // comparing tripTime to current
        // device time
    }

    /**
     * The save listener has already checked that both strings parse as doubles. GPP is derived
     * from temperature and RH by ChamberUtils, and _addMode decides between inserting a new row
     * and updating outLogGuid.
     */
    public void saveData(final String temp, final String rh,
                         final String comments, final String outLogGuid) {
        double temp_val = Double.parseDouble(temp);
        double rh_val = Double.parseDouble(rh);
        double gpp = ChamberUtils.getGPP(temp_val, rh_val);

        if (_addMode)
            addData(temp_val, rh_val, gpp, comments);
        else
            updateData(temp_val, rh_val, gpp, comments, outLogGuid);
    }

    /**
     * Inserts a new reading under the outside log _id, dated at the selected trip date in 24-hour
     * form, with trip and trip day taken from that date. It then updates the trip table, redraws,
     * updates the loss timestamp, clears the inputs, refreshes the tab icon and stores any
     * comment; an error at any step is printed and the rest is skipped.
     */
    private void addData(final double temp, final double rh, final double gpp,
                         String comments) {
        DBHelper db_helper = DBInitializer.getDbHelper();
        // reading date
        String date_holder = DateUtil.formatTo24Hours(DateUtil
                .convertToDate(CachedInfo.globalReadingDate));

        try {
            String currDate = StringUtil.getCreationOrUpdateDt();
            String logGuid = _id;
            // The first row of the returned array holds the trip number at [0][0] and the day
            // within that trip at [0][1].
            int minD[][] = MitigationExceptionUtils
                    .getTripAndTripDay(date_holder);
            int tripId = minD[0][0];
            int day = minD[0][1];
            // no trip found: fall back to the first day of the first trip
            if (tripId == 0) {
                tripId = 1;
                day = 1;
            }

            String guid = StringUtil.getGuid();
            ContentValues cv = new ContentValues();
            // The current time in milliseconds is used as the numeric detail id.
            cv.put("OUT_LOG_DET_ID_NB", Calendar.getInstance().getTimeInMillis());
            cv.put("PARENT_ID_NB", GenericDAO.getActiveDryOutsideLog(logGuid)
                    .get_out_log_id_nb());
            cv.put("PARENT_ID_TX", logGuid);
            cv.put("GUID_TX", guid);
            cv.put("DIRTY", "1");
            // The creation date and the update date get the same timestamp, with slashes turned
            // into dashes.
            currDate = currDate.replaceAll("/", "-");
            cv.put("CREATION_DT", currDate);
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("LOG_DET_TEMP", temp);
            cv.put("LOG_DET_RH", rh);
            cv.put("LOG_DET_GPP", gpp + "");
            cv.put("LOG_DET_GD", 0);
            cv.put("ACTIVE", "1");
            cv.put("TRIP", tripId);
            cv.put("TRIPDAY", day);
            cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("UPDATE_DT", currDate);
            cv.put("LOG_DET_TS", date_holder);
            // The trip's guid is looked up from the resolved trip number, so the fallback to trip
            // 1 also links the reading to trip 1's guid.
            cv.put("TRIPID", GenericDAO.getTripGuid(tripId));
            db_helper.insertRow("DRY_OUTSIDE_LOG_DETAIL", cv);
            // update trip table
            GenericDAO.addInfoToTripTable(tripId, day, currDate);
            showOutLogDetails(logGuid);

            // update loss table
            Utils.updateLossTimeStamp(CachedInfo._lossId);

            _eTemp.setText("");
            _eRh.setText("");

            setTabImage();// update readings tab image

            if (!StringUtil.isEmpty(comments)) {
                try {
                    // A comment is linked to the new reading guid with type "TRIPSLA". Failures are
                    // ignored so the saved reading stands.
                    Utils.createComments(comments, guid, "TRIPSLA");
                } catch (Exception e) {
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates temperature, RH, GPP, the update date and the user on the reading row outLogDtId,
     * and marks it dirty; the trip, trip day and timestamp stay unchanged. The values are written
     * into the SQL text, for example temp 72.5 and rh 40.0 give " SET
     * LOG_DET_TEMP=72.5,LOG_DET_RH=40.0,...", while the guid is bound as an argument.
     */
    private void updateData(double temp, double rh, double gpp,
                            String comments, String outLogDtId) {
        // _id is the parent outside log, used only to redraw the list; the row to update is
        // outLogDtId.
        String guidTx = _id;
        String currDate = StringUtil.getCreationOrUpdateDt();
        String setStr = " SET LOG_DET_TEMP=" + temp + ",";
        setStr += "LOG_DET_RH=" + rh + ",";
        setStr += "UPDATE_DT='" + currDate + "',";
        setStr += "UPDATE_USER_ID='" + SupervisorInfo.supervisor_id + "',";
        setStr += "DIRTY=1,";
        setStr += "LOG_DET_GPP=" + gpp;
        String upQuery = "UPDATE DRY_OUTSIDE_LOG_DETAIL" + setStr
                + " WHERE GUID_TX=?";
        updateData(upQuery, outLogDtId);

        // update loss table
        Utils.updateLossTimeStamp(CachedInfo._lossId);
        showOutLogDetails(guidTx);
        _eTemp.setText("");
        _eRh.setText("");
        setTabImage(); // update readings tab image

        if (!StringUtil.isEmpty(comments)) {
            try {
                // An edit comment is linked with type "TRIPSLA", as in addData.
                Utils.createComments(comments, outLogDtId, "TRIPSLA");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs the statement with the guid as its single argument; any error is printed and not
     * reported to the caller, so the redraw and timestamp update still happen.
     */
    private void updateData(String query, String guid) {
        DBHelper dbh = DBInitializer.getDbHelper();
        try {
            dbh.executeWithArgs(query, guid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A list adapter that inflates a new row view on each getView call and fills its four text
     * views from the map keys TS, TEMP, GPP and RH.
     */
    class ColoredAdapter extends SimpleAdapter {
        private TextView _tvTs, _tvTemp, _tvRh, _tvGpp;
        List<HashMap<String, String>> _data;
        private int _resource;

        public ColoredAdapter(Context context,
                              List<HashMap<String, String>> data, int resource, String[] from,
                              int[] to, final ArrayList<DryOutsideLogDetail> oslog) {
            super(context, data, resource, from, to);
            int latestTrip = getLatestTripValue();

            _resource = resource;
            _data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(_resource, parent, false);
            _tvTs = ((TextView) row.findViewById(R.id.TS));
            _tvTemp = ((TextView) row.findViewById(R.id.TEMP));
            _tvGpp = ((TextView) row.findViewById(R.id.GPP));
            _tvRh = ((TextView) row.findViewById(R.id.RH));

            HashMap<String, String> ls = _data.get(position);
            String ts = ls.get("TS");
            _tvTs.setText(ts);
            String temp = ls.get("TEMP");
            _tvTemp.setText(temp);
            String gpp = ls.get("GPP");
            _tvGpp.setText(gpp);
            String rh = ls.get("RH");
            _tvRh.setText(rh);

            return row;
        }
    }

    // Table Row Event Handler Class
    class TableRowEvtHandler implements OnClickListener {
        /**
         * Highlights the clicked row and clears the previous one, then acts on the tag: a reading
         * row stores its timestamp and trip as the selection and offers update or delete; a
         * placeholder row stores the trip's minimum date and opens the add dialog directly.
         */
        public void onClick(View v) {
            TableRow row = (TableRow) v;
            if (trPrevRow != null) {
                trPrevRow.setBackgroundColor(getResources().getColor(
                        R.color.transparent));
            }
            row.setBackgroundColor(getResources().getColor(
                    R.color.result_minor_text));
            trPrevRow = row;
            String rTag = (String) row.getTag();
            // With a tag such as "g1|t1", the first token "g1" becomes the guid to act on, and the
            // second "t1" becomes CachedInfo.globalReadingDate, from which the trip number is
            // looked up.
            if (rTag.contains("|")) {
                StringTokenizer st = new StringTokenizer(rTag, "|");
                String guid = "";
                int counter = 0;

                while (st.hasMoreTokens()) {
                    String val = st.nextToken();
                    if (counter == 0) {
                        guid = val;
                    } else if (counter == 1) {
                        CachedInfo.globalReadingDate = val;
                        CachedInfo.globalReadingTrip = GenericDAO
                                .getTrip(CachedInfo.globalReadingDate);
                    }
                    counter++;
                }
                showChoiceDialog(guid);
            } else {
                CachedInfo.globalReadingDate = rTag;
                CachedInfo.globalReadingTrip = GenericDAO
                        .getTrip(CachedInfo.globalReadingDate);
                _addMode = true;
                final Dialog dialog = showReadingPopupDialog(null);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
                dialog.setCancelable(false);
                dialog.show();
            }
            // Refreshes the parent header for both kinds of row; if the cached date is empty, dt
            // keeps its previous value.
            if (!StringUtil.isEmpty(CachedInfo.globalReadingDate))
                dt = DateUtil.formatToDateTime(DateUtil
                        .convertToDate(CachedInfo.globalReadingDate));

            if (_tvMsg != null)
                setTripHeaderText(_tvMsg, dt);
        }
    }
}
