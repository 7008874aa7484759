/*
 * Builds a dialog that lists the workflow steps of the current loss, gives each step a red, green
 * or yellow status icon, and opens the screen for a tapped step. The constructor picks one of two
 * modes. When GenericDAO returns no work-group items, it shows a fixed list (WATER_STEPS for water
 * jobs, Utils.alFireJobWkFlow for fire and construction jobs), fills the static position-to-class
 * map and routes clicks by row position. Otherwise the rows come from the work-group items and
 * clicks are routed by step name. Both modes first make sure outside and unaffected log rows
 * exist, then build CustomAdapter. Navigation starts the chosen activity and finishes the host
 * activity, and it passes state through static fields on CachedInfo and other screens.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DefaultPriceList;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.LineItem;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Stack;

/**
 * This class builds the Workflow dialog box, listing the workflow steps of a loss
 * with a status icon (Green, Red, Yellow) for each step.
 * <p><b>getPriceListImage:Green,Red </b>Green:Has a default price list
 * <br>Red:Has no default price list for that associated loss
 **/
public class WorkflowDialog extends Dialog {

    /* @formatter:off */
    public enum DynamicWkFlow {SMARTITEMS,DATES,WORKAUTHORIZATION,DTRYINGENVIRONMENTACTIVITY,
        /**
         * In dynamic mode these constant names are matched, ignoring case, against WorkGroupItems
         * step names in handleEvent(String) and setDynamicWfIcon. Some steps there, such as
         * CLASSNCATEGORY, MOISTUREMAP or DRYINGENV, are matched as literal strings instead.
         */
        FLOORPLANNER,DRYCHAMBER,DAMAGEINFO,READINGS,EQUIPMENT,CUSTOMPRICING,LINEITEMS,
        NOTES,PICTURE,EXPORTLOSS,REPORT,ESTIMATE}
    /* @formatter:on */

    private static HashMap<Integer, String> _hmFlowAndClassName = new HashMap<Integer, String>();

    /**
     * Static, so each new dialog overwrites it with its own host activity. Intents are built from
     * it, and it is finished after each navigation.
     */
    private static Activity _act;

    public static ArrayList<ModuleSubscriptionList> rlsSmt;
    public static ArrayList<ModuleSubscriptionList> rlsWo;

    /**
     * Fire option numbers are list positions in Utils.alFireJobWkFlow, and water option numbers
     * are positions in WATER_STEPS (Utils.alWkFlowOptions has TripSelectActivity's order, with
     * Action Items first). The click handlers pass the row position straight in as the key. If
     * those lists are reordered, these constants, createMap/createFireJobMap and the setIconFlags
     * cases must change together.
     */
    private static final java.util.List<String> WATER_STEPS = java.util.Arrays.asList("Dates", "Forms", "Sketch",
            "Drying Chambers", "Damage Info", "Equipment", "Readings", "Line Items", "Pictures", "Notes", "Estimate",
            "Custom Pricing", "Report", "Export", "Cancel");
    /**
     * Positions in the fire workflow list. Line items sit at position 3 and pictures at 4, even
     * though the constants are declared out of that order.
     */
    private static final int DATES_FIRE = 0;
    private static final int WORKAUTHORIZATION_FIRE = 1;
    private static final int FLOORPLANNER_FIRE = 2;
    private static final int PICTURE_FIRE = 4;

    private final static int LINEITEMS_FIRE = 3;
    private final static int NOTES_FIRE = 5;
    private final static int EXPORTLOSS_FIRE = 6;
    private final static int CANCEL_FIRE = 7;

    /**
     * Each value is the index of its label in WATER_STEPS. For example, "Drying Chambers" is index
     * 3, which is DRYCHAMBER, and "Cancel" is index 14.
     */
    private final static int DATES = 0;
    private final static int WORKAUTHORIZATION = 1;
    private final static int DRYCHAMBER = 3;
    private final static int DAMAGEINFO = 4;
    private final static int EQUIPMENT = 5;
    private final static int READINGS = 6;
    private final static int LINEITEMS = 7;
    private final static int PICTURE = 8;
    private final static int NOTES = 9;
    private final static int ESTIMATE = 10;
    private final static int CUSTOMPRICING = 11;
    private final static int REPORT = 12;
    private final static int EXPORTLOSS = 13;
    private final static int CANCEL = 14;

    /**
     * Index of the "Sketch" row in WATER_STEPS, which opens the floor planner.
     */
    private final static int FLOORPLANNER = 2;

    private ImageView _ivBack, _ivClose;
    private ImageView _ivcal;
    private ListView _lvWkFlow;
    /**
     * Row labels shared by the constructor and CustomAdapter. They must be filled before the
     * adapter is built, because its super constructor receives this array.
     */
    private String[] _listData = null;

    int ctr = 0;
    /**
     * Set by getFormColorValue1. totalReqCount and signedFormCont are handed to
     * FormSelectActivity, so they hold whatever the last status calculation produced.
     */
    int workAuthCount = 0;
    int smtFormCount = 0;
    int totalReqCount = 0;
    int signedFormCont = 0;

    /**
     * Outside logs re-read after the possible inserts below. The constructor only checks whether
     * this list is empty.
     */
    ArrayList<DryOutsideLog> _alOutsideLog;
    /**
     * Null or empty selects the fixed list mode. Otherwise row position N in the list is
     * _alWgItems element N.
     */
    ArrayList<WorkGroupItems> _alWgItems;

    /**
     * WorkFlow Dialog Popop Constructor
     */
    public WorkflowDialog(Context context) {
        super(context);
        CustomPricingModi._selectedCategoryName = ""; // reset the selected pricing category name
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workflodialog);
        setTitle("Workflow");
        // The context must be an Activity, or this cast throws ClassCastException.
        _act = (Activity) context;

        _alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise(true);
        _ivBack = ((ImageView) findViewById(R.id.imageView2));
        _ivClose = ((ImageView) findViewById(R.id.imageView1));

        _ivcal = ((ImageButton) findViewById(R.id.imageButton1));
        ImageClickHandler handler = new ImageClickHandler();
        _ivBack.setOnClickListener(handler);
        _ivClose.setOnClickListener(handler);

        // Fixed mode: the labels and the click routing come from WATER_STEPS or the fire list,
        // chosen by job type.
        if (_alWgItems == null || _alWgItems.size() == 0) {
            // iSJobTypeWater reads the loss again on every call, and it is called several times
            // while the dialog is built.
            if (iSJobTypeWater()) {
                createMap();
            } else {
                createFireJobMap();
            }
            {
                int cnt = 0;
                // The array is sized from the chosen list, so _listData and the adapter's
                // iconFlags have matching lengths.
                _listData = new String[iSJobTypeWater() ? WATER_STEPS.size() : Utils.alFireJobWkFlow.size()];

                if (iSJobTypeWater()) {
                    for (String workflow : WATER_STEPS) {
                        _listData[cnt] = workflow;
                        cnt++;
                    }
                } else {
                    for (String workflow : Utils.alFireJobWkFlow) {
                        _listData[cnt] = workflow;
                        cnt++;
                    }
                }
            }

            // outside log
            _alOutsideLog = GenericDAO.getOsLogs("1");

            // When no outside log rows are found, an outside ("O") row and an unaffected ("U") row
            // are inserted for the current loss.
            if (_alOutsideLog == null || _alOutsideLog.size() == 0) {
                saveOsLog(CachedInfo._lossId);
                saveUnaffectedLog(CachedInfo._lossId);
            }

            // Only water jobs re-read the logs after the inserts. For fire jobs the list keeps the
            // result fetched before them.
            if (iSJobTypeWater()) {
                _alOutsideLog = GenericDAO.getOsLogs("1");
            }

            // false marks fixed mode, so the adapter works out every icon flag once, in its
            // constructor.
            CustomAdapter ca = new CustomAdapter(_act, false);
            _lvWkFlow = (ListView) findViewById(R.id.ListView01);
            _lvWkFlow.setAdapter(ca);
            _lvWkFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position is passed straight in as the option number, which is why
                    // the option constants must equal the list indexes.
                    if (iSJobTypeWater()) {
                        handleEvent(position);
                    } else {
                        handleFireJobEvent(position);
                    }

                }
            });
        } else {
            // Dynamic mode: labels are the display names of the work-group items, in list order,
            // so positions line up with _alWgItems.
            _listData = new String[_alWgItems.size()];
            int cnt = 0;
            for (Object obj : _alWgItems) {
                _listData[cnt] = ((WorkGroupItems) obj).get_dispNm();
                cnt++;
            }

            // outside log
            _alOutsideLog = GenericDAO.getOsLogs("1");

            if (_alOutsideLog == null || _alOutsideLog.size() == 0) {
                saveOsLog(CachedInfo._lossId);
                saveUnaffectedLog(CachedInfo._lossId);
            }

            // Always re-read, so the list includes rows just inserted by saveOsLog and
            // saveUnaffectedLog.
            _alOutsideLog = GenericDAO.getOsLogs("1");

            CustomAdapter ca = new CustomAdapter(_act, true);
            _lvWkFlow = (ListView) findViewById(R.id.ListView01);
            _lvWkFlow.setAdapter(ca);
            _lvWkFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks in dynamic mode are routed by the item's step name, not by position.
                    handleEvent(_alWgItems.get(position).get_stepNm());

                }
            });

        }

    }

    /**
     * Routes a dynamic step by name. WORKAUTHORIZATION and SMARTITEMS both open the form chooser,
     * and EXPORTLOSS opens the loss workspace on its Export tab. READINGS resets the moisture map
     * selection, then falls through to the same class lookup used by every other step.
     */
    private void handleEvent(String flowName) {
        if (DynamicWkFlow.WORKAUTHORIZATION.name().equalsIgnoreCase(flowName) || DynamicWkFlow.SMARTITEMS.name().equalsIgnoreCase(flowName)) {
            showFormChoiceDialog();
            return;
        } else if (DynamicWkFlow.READINGS.name().equalsIgnoreCase(flowName)) {
            MoistMapActivity._lastSelectedAreaIndex = 0;
            MoistMapActivity._lastSelectedLevelIndex = 0;
        } else if (DynamicWkFlow.EXPORTLOSS.name().equalsIgnoreCase(flowName)) {
            // Export is the Export tab of the loss's workspace, not a screen of its own.
            dismiss();
            Utils.changeActivity(_act, new Intent(_act, QuickmenuTabActivity.class).putExtra("ExportTab", true));
            return;
        }
        // Maps the step name to an activity class name, then to a Class. A null Class makes the
        // user see "Failed to load class".
        String wkFlowActivityClassName = Utils.getDynWofkFlowClassName(flowName);
        Class<Activity> selClass = Utils.getClass(wkFlowActivityClassName);
        if (selClass != null) {
            // When the chosen screen is already the host, the dialog only closes, so the host is
            // not restarted.
            if (_act.getClass() != selClass) {

                // The no-argument pushToStack only makes sure the shared stack exists. It pushes
                // nothing.
                pushToStack();
                Intent intent = new Intent(_act, selClass);
                // The host's class name travels as "FromActivity" so the target screen can tell
                // where it was opened from.
                intent.putExtra("FromActivity", _act.getClass().getName());
                dismiss();
                _act.startActivity(intent);
                // The host is finished after starting the target, so the workflow screens replace
                // one another instead of stacking up.
                _act.finish();
            } else {
                dismiss();
            }
        } else {
            Utils.showMessage1(_act, "Failed to load class");
        }

    }

    /**
     * Picks the picture screen for a loss. When GenericDAO.downloadrule is false, it opens
     * PicCategorySelectActivity, otherwise PictureGuideActivity.
     */
    private void picturetrack(String lossid) {

        if (!GenericDAO.downloadrule(lossid)) {

            Utils.changeActivity(_act, PicCategorySelectActivity.class);

        } else {
            Utils.changeActivity(_act, PictureGuideActivity.class);
        }
    }

    /**
     * Clears the static map first, so water entries left by an earlier dialog cannot be found by
     * fire positions. CANCEL_FIRE gets no entry, because cancel is handled before any lookup.
     */
    private void createFireJobMap() {
        _hmFlowAndClassName.clear();
        _hmFlowAndClassName.put(DATES_FIRE, "com.fenrotix.mitigation.EditDatesActivity");
        _hmFlowAndClassName.put(WORKAUTHORIZATION_FIRE, "com.fenrotix.mitigation.WoTemplateSelectActivity");
        _hmFlowAndClassName.put(FLOORPLANNER_FIRE, "com.fenrotix.mitigation.FpDefinitionActivity");
        _hmFlowAndClassName.put(LINEITEMS_FIRE, "com.fenrotix.mitigation.LineItemsAreaSelectActivity");
        _hmFlowAndClassName.put(PICTURE_FIRE, "com.fenrotix.mitigation.PicCategorySelectActivity");
        _hmFlowAndClassName.put(NOTES_FIRE, "com.fenrotix.mitigation.LossNotesActivity");
        _hmFlowAndClassName.put(EXPORTLOSS_FIRE, "com.fenrotix.mitigation.QuickmenuTabActivity");

    }

    /**
     * Keys are WATER_STEPS indexes. CANCEL has no entry, and WORKAUTHORIZATION is handled before
     * lookup, so its mapping is not reached through handleEvent.
     */
    private void createMap() {
        _hmFlowAndClassName.clear();
        _hmFlowAndClassName.put(WORKAUTHORIZATION, "com.fenrotix.mitigation.WoTemplateSelectActivity");
        _hmFlowAndClassName.put(FLOORPLANNER, "com.fenrotix.mitigation.FpDefinitionActivity");
        _hmFlowAndClassName.put(DAMAGEINFO, "com.fenrotix.mitigation.Damageinfo");
        _hmFlowAndClassName.put(DRYCHAMBER, "com.fenrotix.mitigation.SelectDryingChamberActivity");
        _hmFlowAndClassName.put(EQUIPMENT, "com.fenrotix.mitigation.EquipmetCategorySelectActivity");
        _hmFlowAndClassName.put(READINGS, "com.fenrotix.mitigation.ReadingTabActivity");
        _hmFlowAndClassName.put(LINEITEMS, "com.fenrotix.mitigation.LineItemsAreaSelectActivity");
        _hmFlowAndClassName.put(ESTIMATE, "com.fenrotix.mitigation.PricingTabActivity");
        _hmFlowAndClassName.put(CUSTOMPRICING, "com.fenrotix.mitigation.CustomPricingActivity");
        _hmFlowAndClassName.put(NOTES, "com.fenrotix.mitigation.LossNotesActivity");
        _hmFlowAndClassName.put(PICTURE, "com.fenrotix.mitigation.PicCategorySelectActivity");
        _hmFlowAndClassName.put(DATES, "com.fenrotix.mitigation.EditDatesActivity");
        _hmFlowAndClassName.put(REPORT, "com.fenrotix.mitigation.ReportViewerActivity");
        _hmFlowAndClassName.put(EXPORTLOSS, "com.fenrotix.mitigation.QuickmenuTabActivity");
    }

    /**
     * This method handles event based on option item.
     */
    private void handleEvent(int optionNbr) {
        // Cleared on every tap, before any branch, so the next readings screen does not see an
        // earlier caller.
        OutsideReadingActivity._fromScreen = null;
        // The "Cancel" row only closes the dialog, and the "Forms" row opens the form chooser.
        // Every other position goes through switchActivity and the static map.
        if (optionNbr == CANCEL || optionNbr == WORKAUTHORIZATION) {
            if (optionNbr == WORKAUTHORIZATION) {
                showFormChoiceDialog();
            } else {
                dismiss();
            }

        } else {
            switchActivity(optionNbr);
        }

    }

    /**
     * Fire counterpart of handleEvent, using the fire position constants and
     * switchActivityForFireJob.
     */
    private void handleFireJobEvent(int optionNbr) {
        OutsideReadingActivity._fromScreen = null;
        if (optionNbr == CANCEL_FIRE || optionNbr == WORKAUTHORIZATION_FIRE) {

            if (optionNbr == WORKAUTHORIZATION_FIRE) {
                showFormChoiceDialog();
            } else {
                dismiss();
            }

        } else {
            switchActivityForFireJob(optionNbr);
        }

    }

    /**
     * Same flow as switchActivity, but it has no readings or picture special cases. A position
     * with no map entry leaves the dialog open and does nothing.
     */
    private void switchActivityForFireJob(int optionNbr) {
        Class<Activity> selClass = getClass(optionNbr);
        if (selClass != null) {
            if (_act.getClass() != selClass) {
                pushToStack();
                Intent intent = new Intent(_act, selClass);
                intent.putExtra("FromActivity", _act.getClass().getName());
                if (optionNbr == EXPORTLOSS_FIRE) intent.putExtra("ExportTab", true); // Export is a tab of the loss's workspace
                // The line-items screen is told it was opened for the worksheet and gets a fresh
                // area popup map.
                if (optionNbr == LINEITEMS_FIRE) {
                    CachedInfo._goFromLevelAreaSelect = "Worksheet";
                    CachedInfo._hmAreaPopup = new HashMap<>();

                }
                dismiss();
                _act.startActivity(intent);
                _act.finish();
            } else {
                dismiss();
            }
        }
    }

    /**
     * Opens FormSelectActivity instead of a mapped screen. The required and signed counts it
     * receives come from the most recent getFormColorValue1 run, and they are written to its
     * static fields before it starts.
     */
    private void showFormChoiceDialog() {
        dismiss();
        pushToStack();
        Intent intent = new Intent(_act, FormSelectActivity.class);
        FormSelectActivity.reqFrmCount = totalReqCount;
        FormSelectActivity.signedFormCount = signedFormCont;
        _act.startActivity(intent);
        _act.finish();
    }

    /**
     * Looks up the activity for a water position. A missing entry or an unloadable class returns
     * null, and then nothing happens and the dialog stays open.
     */
    private void switchActivity(int optionNbr) {
        Class<Activity> selClass = getClass(optionNbr);
        if (selClass != null) {
            if (_act.getClass() != selClass) {
                pushToStack();
                Intent intent = new Intent(_act, selClass);
                intent.putExtra("FromActivity", _act.getClass().getName());
                if (optionNbr == EXPORTLOSS) intent.putExtra("ExportTab", true); // Export is a tab of the loss's workspace
                // Readings opens at its first area, first level and first tab, because the saved
                // indexes are reset to 0.
                if (optionNbr == READINGS) {
                    MoistMapActivity._lastSelectedAreaIndex = 0;
                    MoistMapActivity._lastSelectedLevelIndex = 0;
                    ReadingTabActivity._lastReadingTab = 0;
                } else if (optionNbr == LINEITEMS) {
                    CachedInfo._goFromLevelAreaSelect = "Worksheet";
                    CachedInfo._hmAreaPopup = new HashMap<>();

                } else if (optionNbr == PICTURE) {
                    // Returns before dismiss, startActivity and finish, so the intent built above
                    // is dropped and picturetrack alone picks the screen.
                    picturetrack(CachedInfo._lossId); // picture track opens its own screen
                    return;
                }
                dismiss();
                _act.startActivity(intent);
                _act.finish();
            } else {
                dismiss();
            }
        }
    }

    /**
     * This method get water damage color code.
     *
     * @return int
     */
    public static int getWaterDamageColorCode() {
        // Delegates to Workflow, so the dynamic and fixed modes share its colour rule.
        return Workflow.getWaterDamageColorCode();

    }

    /**
     * This method get drying environment color code.
     *
     * @return int color code
     */
    public static int getDryingEnvColorCode() {
        return Workflow.getDryingEnvColorCode();
    }

    /**
     * This method checks whether the loss has active levels.
     *
     * @return - true if levels exist false otherwise
     */
    private boolean isLossHasLevels() {

        // Levels are fetched for the current loss with the "1" argument. A null or empty result
        // means there are no levels.
        ArrayList<DryLevel> dryLevels = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
        return !(dryLevels == null || dryLevels.size() <= 0);
    }

    /**
     * True only when the latest trip exists and at least one outside log detail row for the
     * current loss and that trip is active, with active set to '1' or null. Any error thrown by
     * the query is swallowed, and the result stays false.
     */
    private boolean isOutlogReadingGiven() {
        int tnbr = getLatestTripValue();

        boolean exists = false;

        String countQry = "Select * from DRY_OUTSIDE_LOG_DETAIL Inner "
                + "JOIN DRY_OUTSIDE_LOG DOL On DOL.guid_tx = Dry_Outside_Log_Detail.Parent_id_tx "
                + "Inner Join Loss L On L.Guid_Tx = DOL.Parent_id_Tx "
                + "Where L.Guid_Tx =? And trip=? and (Dry_Outside_Log_Detail.active='1' or Dry_Outside_Log_Detail.active is null)";

        // Checked before opening the database, so a loss with no latest trip never runs the join.
        if (!GenericDAO.isTripExists(tnbr))
            return false;

        String params[] = new String[]{CachedInfo._lossId, String.valueOf(tnbr)};
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(countQry, params);
            // One row is enough. The columns are never read, only whether a first row exists.
            if (cursor.moveToNext()) {
                exists = true;
            }
        } catch (Throwable t) {

        }
        GenericDAO.closeCursor(cursor);
        return exists;

    }

    /**
     * The trip number comes from MitigationExceptionUtils, based on its maximum date for the final
     * trip.
     */
    private static int getLatestTripValue() {

        StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
        return MitigationExceptionUtils.getLatestTrip(MitigationExceptionUtils.getMaxDateForFinalTrip());

    }

    /**
     * Inserts an outside log row with code "O", a new GUID, the current loss as parent and active
     * "1". Any failure from the insert or close is ignored, so the dialog still opens.
     */
    private void saveOsLog(String lossId) {
        String g = StringUtil.getGuid();
        ContentValues cv = new ContentValues();
        long curTyme = Calendar.getInstance().getTimeInMillis();
        cv.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
        // Current time in milliseconds serves as the log's numeric id.
        cv.put("OUT_LOG_ID_NB", curTyme);
        cv.put("LOG_CD", "O");
        cv.put("GUID_TX", g);
        cv.put("PARENT_ID_TX", lossId);
        cv.put("ACTIVE", "1");

        try {
            DBHelper db = DBInitializer.getDbHelper();
            db.insertRow("DRY_OUTSIDE_LOG", cv);
            db.close();
        } catch (Throwable et) {
        }
    }

    /**
     * Same as saveOsLog, but it also names the row "Unaffected" and uses code "U".
     */
    private void saveUnaffectedLog(String lossId) {
        String g = StringUtil.getGuid();
        ContentValues cv = new ContentValues();
        long curTyme = Calendar.getInstance().getTimeInMillis();
        cv.put("OUT_LOG_ID_NB", curTyme);
        cv.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
        cv.put("LOG_NM", "Unaffected");
        cv.put("LOG_CD", "U");
        cv.put("GUID_TX", g);
        cv.put("PARENT_ID_TX", lossId);
        cv.put("ACTIVE", "1");

        try {
            DBHelper db = DBInitializer.getDbHelper();
            db.insertRow("DRY_OUTSIDE_LOG", cv);
            db.close();
        } catch (Throwable et) {
        }

    }

    /**
     * Returns 1 as soon as any area from getDryAreaForEquip has at least one line item, and 0
     * otherwise, including when there are no areas. Example: with three areas where only the
     * second has items, the loop stops at the second and returns 1.
     */
    public static int getLineItemImage() {
        ArrayList<DryArea> alAreas = GenericDAO.getDryAreaForEquip();
        if (alAreas == null || alAreas.size() == 0)
            return 0;
        boolean isSel = false;
        for (DryArea da : alAreas) {
            ArrayList<LineItem> alLineItem = GenericDAO.getLineItems(da.get_guid_tx());
            if (alLineItem != null && alLineItem.size() > 0) {
                isSel = true;
                break;
            }
        }
        if (isSel)
            return 1;
        else
            return 0;
    }

    /**
     * Any equipment at all counts as green. Only a count of zero gives red.
     */
    public static int getEquipmentImage() {
        int ctr = GenericDAO.getEquipmentCount();
        if (ctr == 0) {
            return 0; // Red
        } else {
            return 1; // Green
        }

    }

    /**
     * Returns 1 whenever GenericDAO hands back a DefaultPriceList object, and 0 when it returns
     * null.
     */
    public static int getPriceListImage() {
        DefaultPriceList dpl = GenericDAO.getDefaultPriceList();
        if (dpl != null && (dpl != null || !StringUtil.isEmpty(dpl.get_guidTx()))) {
            return 1;
        }
        return 0; // Red:There is no default pricelist
    }

    /**
     * Gives 0 when there are no active chambers. Otherwise it counts the chambers whose doConfirm
     * parses to 1, and a parse or lookup error counts that chamber as unconfirmed. All confirmed
     * gives 1. Some unconfirmed gives 2 when Utils.isJobCompleted is true, and 1 otherwise.
     * Example: with three chambers and two confirmed, an open job gives 1 and a completed job
     * gives 2.
     */
    public static int getDryingChamberImage() {
        int ctr = 0;
        ArrayList<DryChamber> dryChambers = GenericDAO.getDryChamber("1");
        if (dryChambers == null || dryChambers.size() == 0)
            return 0; // RED:No chambers exists
        else {
            for (DryChamber dc : dryChambers) {
                try {
                    // Each chamber is fetched again by its GUID, once for the empty check and once
                    // for the parse.
                    if (!StringUtil.isEmpty(GenericDAO.getDryChamber(dc.get_guid_tx(), "1").get_doConfirm())
                            && Integer.parseInt(GenericDAO.getDryChamber(dc.get_guid_tx(), "1").get_doConfirm()) == 1)
                        ctr++;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            if (ctr == dryChambers.size()) {
                return 1; // Green:All chambers are confirmed(doConfirm=1)
            } else if (Utils.isJobCompleted())
                return 2;
            return 1;

        }

    }

    /**
     * Only creates CachedInfo._prevWkFlowActivityStack when it is null. Nothing is pushed.
     */
    private void pushToStack() {
        if (CachedInfo._prevWkFlowActivityStack == null)
            CachedInfo._prevWkFlowActivityStack = new Stack<Activity>();
    }

    /**
     * When act is anywhere in the stack, the top entry is popped. Example: for stack [A, B] and
     * act A, B is removed.
     */
    public static void popFromStack(Activity act) {
        if (CachedInfo._prevWkFlowActivityStack == null)
            CachedInfo._prevWkFlowActivityStack = new Stack<Activity>();
        if (CachedInfo._prevWkFlowActivityStack.contains(act))
            CachedInfo._prevWkFlowActivityStack.pop();
    }

    /**
     * Pushes act only when it is not already present, so repeated calls for one activity add it
     * once.
     */
    public static void pushToStack(Activity act) {
        if (CachedInfo._prevWkFlowActivityStack == null)
            CachedInfo._prevWkFlowActivityStack = new Stack<Activity>();
        if (!CachedInfo._prevWkFlowActivityStack.contains(act))
            CachedInfo._prevWkFlowActivityStack.push(act);
    }

    /**
     * Local pictures on the loss, a level or an area are checked first. The server image count is
     * only queried when none of those exist.
     */
    private boolean isHasPictures() {
        boolean isExists = GenericDAO.isLossHasPicture() || GenericDAO.isDryLevelHasPicture() || GenericDAO.isDryAreaHasPicture();
        if (!isExists) {
            isExists = isHasServerPic();
        }
        return isExists;
    }

    private boolean isHasServerPic() {
        if (GenericDAO.getImageCount() > 0)
            return true;
        else
            return false;
    }

    /**
     * Counts PAD_INFORMATION rows for the current loss that are active and reports whether the
     * count is above zero. Errors are printed and give false, and the cursor is closed in every
     * case.
     */
    private boolean isHasNotes() {
        boolean exists = false;
        // IFNULL makes a null ACTIVE count as active, and the UPPER check also accepts 'true' in
        // any letter case.
        String countQry = "SELECT COUNT(*) FROM PAD_INFORMATION WHERE PARENT_ID_NB=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String params[] = new String[]{CachedInfo._lossId};
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(countQry, params);

            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                exists = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return exists;
    }

    /**
     * 1:Green(outside log, psychrometric and moisture readings are all given)
     * 0:Red(none of them is given) 2:Yellow(some of them are given)
     */
    private int getReadingImage() {
        // Combines the outside log, psychrometric and moisture checks. Example: an outside log and
        // moisture readings with no psychrometric reading gives 2.
        boolean isPsychReadgivn = isOutlogReadingGiven();
        boolean isPsyGiven = isPsychrometricReadingGiven();
        boolean isPmGiven = isMoistureReadingExists();
        return isPsychReadgivn && isPsyGiven && isPmGiven ? 1 : !isPsychReadgivn && !isPsyGiven && !isPmGiven ? 0 : 2;

    }

    /**
     * Moisture reading check
     */
    public static boolean isMoistureReadingExists() {
        return Workflow.isMoistureReadingExists();
    }

    /**
     * This method checks whether psychrometric readings are given for the latest trip.
     *
     * @return - true if given false otherwise
     */
    private boolean isPsychrometricReadingGiven() {

        // Uses the same latest-trip check as the outside log test, so a missing trip means not
        // given.
        if (!GenericDAO.isTripExists(getLatestTripValue()))
            return false;
        return Utils.isPsychrometricReadingGiven();

    }

    /**
     * Resolves an option number through the static map built by createMap or createFireJobMap. A
     * missing key or a ClassNotFoundException returns null.
     */
    private Class<Activity> getClass(int optionNbr) {
        String wfClassName = _hmFlowAndClassName.get(optionNbr);

        if (wfClassName != null) {
            try {
                return (Class<Activity>) Class.forName(wfClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Handles the two image buttons. Close only closes the dialog. Back clears and drops the
     * shared workflow stack, then goes to the loss list.
     */
    class ImageClickHandler implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if ((ImageView) v == _ivClose) {
                dismiss();
                return;
            } else {
                if (CachedInfo._prevWkFlowActivityStack != null) {
                    CachedInfo._prevWkFlowActivityStack.clear();
                    CachedInfo._prevWkFlowActivityStack = null;
                }
                Utils.changeActivity(_act, LossListActivity.class);
            }
        }
    }

    /**
     * Delegates to Workflow and returns its 0, 1 or 2 code, which the adapters map to red, green
     * or yellow.
     */
    private static int getCustomPricingColorCode() {

        return Workflow.getCustomPricingColorCode();

    }

    /**
     * Green:All are set<br>
     * Yellow:Some are set<br>
     * Red:None is set<br>
     */
    public static int getDateColorCode1() {
        // Each code is checked for an active pad date record, and every record found adds one to
        // truCount.
        String[] dateCodes = {"LD", "ND", "ID", "AD", "SD", "DD", "CC", "TS", "TC"};
        boolean exists = false;
        int truCount = 0;
        for (int i = 0; i < dateCodes.length; i++) {
            exists = GenericDAO.isActivePadDateRecordExists(dateCodes[i]);
            if (exists)
                truCount++;
        }
        // 9 must equal the number of codes. Example: 4 of 9 set gives 2.
        if (truCount == 9)
            return 1; // All are set
        else if (truCount != 0)
            return 2; // Some are set
        else
            return 0; // None is set

    }

    /**
     * Returns false only when the loss's trimmed, upper-cased job type is FIRE or CONSTRUCTION.
     * Any other value counts as water.
     */
    private boolean iSJobTypeWater() {
        Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");

        if ("FIRE".equals(loss.get_jobType().trim().toUpperCase())
                || "CONSTRUCTION".equals(loss.get_jobType().trim().toUpperCase())) {
            return false;
        }
        return true;
    }

    /**
     * Workflow Custom Adapter
     */

    class CustomAdapter extends ArrayAdapter<Object> {
        /**
         * One flag per row: 0 red, 1 green, 2 yellow. A new flag starts at 1.
         */
        byte iconFlags[] = null;
        boolean _isDynWorkFlow = false;

        public CustomAdapter(Context context, boolean bIsDynWorkFlow) {
            // Uses _listData directly, so the outer constructor must have filled it already.
            super(_act, R.layout.row, _listData);
            _isDynWorkFlow = bIsDynWorkFlow;
            // In dynamic mode the size comes from the work-group items, which is also the length
            // of _listData there.
            if (bIsDynWorkFlow)
                iconFlags = new byte[_alWgItems.size()];
            else
                iconFlags = new byte[_listData.length];
            int len = iconFlags.length;
            for (int i = 0; i < len; i++) {
                iconFlags[i] = 1;
            }
            try {
                // Fixed mode only. If setIconFlags throws, the error is printed and the rows not
                // yet set keep 1, which shows green.
                if (!_isDynWorkFlow) {
                    setIconFlags();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * This method sets the icon flag (0, 1 or 2) for each row.
         */
        private void setIconFlags() {
            int len = iconFlags.length;
            // Fire and construction jobs read the loss's job type again here, so the job type
            // decides which switch applies.
            if (!iSJobTypeWater()) {
                // Fire and construction rows follow the fire option constants.
                for (int i = 0; i < len; i++) {
                    // The export and cancel positions have no case. They keep 1, and setIcon draws
                    // their own icons.
                    switch (i) {
                        case DATES_FIRE:
                            iconFlags[i] = (byte) getDateColorCode1();
                            break;
                        case WORKAUTHORIZATION_FIRE:
                            iconFlags[i] = (byte) getFormColorValue1();
                            break;
                        case FLOORPLANNER_FIRE:
                            iconFlags[i] = (byte) (IconUtils.isFloorPlanCompleted() == 1 ? 1 : 0);
                            break;
                        case LINEITEMS_FIRE:
                            iconFlags[i] = (byte) getLineItemImage();
                            break;
                        case PICTURE_FIRE:
                            iconFlags[i] = (byte) (isHasPictures() ? 1 : 0);
                            break;
                        case NOTES_FIRE:
                            iconFlags[i] = (byte) (isHasNotes() ? 1 : 0);
                            break;
                    }
                }
                return;
            }
            // Water positions 0 to 11 follow the WATER_STEPS constants. The report, export and
            // cancel positions are skipped because setIcon gives them fixed icons.
            for (int i = 0; i < len; i++) {
                switch (i) {
                    case 0:
                        iconFlags[i] = (byte) getDateColorCode1(); // G/R/Y
                        break;
                    case 1:
                        iconFlags[i] = (byte) getFormColorValue1(); // Red,Green,Yellow
                        break;
                    case 2:
                        if (IconUtils.isFloorPlanCompleted() == 1) {
                            iconFlags[i] = 1; // Green
                            break;
                        }
                        iconFlags[i] = 0; // Red
                        break;
                    case 3:
                        iconFlags[i] = (byte) getDryingChamberImage();
                        break;

                    case 4:
                        iconFlags[i] = (byte) getWaterDamageColorCode();
                        break;

                    case 5:
                        iconFlags[i] = (byte) getEquipmentImage();
                        break;

                    case 6:
                        iconFlags[i] = (byte) getReadingImage();
                        break;

                    case 7:
                        iconFlags[i] = (byte) getLineItemImage();
                        break;
                    case 8:
                        if (!isHasPictures()) {
                            iconFlags[i] = 0;
                        } else {
                            iconFlags[i] = 1;
                        }
                        break;
                    case 9:
                        if (!isHasNotes()) {
                            iconFlags[i] = 0;
                        } else {
                            iconFlags[i] = 1;
                        }
                        break;
                    case 10:
                        iconFlags[i] = (byte) getPriceListImage();
                        break;

                    case 11:// getCustomPricingImageCode
                        iconFlags[i] = (byte) getCustomPricingColorCode();
                        break;

                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row1 view is inflated for each call, and the label text comes from _listData
            // at the same position.
            View row = getLayoutInflater().inflate(R.layout.row1, parent, false);
            TextView txtLabel = ((TextView) row.findViewById(R.id.label));

            txtLabel.setText(_listData[position]);
            StringUtil.toString(_listData[position]);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);

            // Fixed mode reads the precomputed flags. Dynamic mode works out this row's status
            // again each time the row is drawn.
            if (!_isDynWorkFlow)
                setIcon(icon, position);
            else
                setDynamicWfIcon(icon, position);

            return row;
        }

        /**
         * The status for a dynamic step is found by its step name, ignoring case. A name that
         * matches no branch keeps the icon from the layout.
         */
        private void setDynamicWfIcon(ImageView icon, int position) {
            String flow = _alWgItems.get(position).get_stepNm();
            int dt = 0;
            // Dates can only show green or yellow here, never red, and this check stands apart
            // from the else-if chain below.
            if (DynamicWkFlow.DATES.name().equalsIgnoreCase(flow)) {
                dt = getDateColorCode1(); // G/R/Y
                if (dt == 1) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else {
                    icon.setImageResource(R.drawable.tripyellow);
                }
            }
            // Forms: 0 is red, 1 green and 2 yellow, following getFormColorValue1. That call also
            // refreshes the counts passed to the form chooser.
            if (DynamicWkFlow.WORKAUTHORIZATION.name().equalsIgnoreCase(flow) || DynamicWkFlow.SMARTITEMS.name().equalsIgnoreCase(flow)) {
                int fv = getFormColorValue1();
                if (fv != 0) {
                    if (fv == 1) {
                        // green
                        icon.setImageResource(R.drawable.tripgreen);
                    } else if (fv == 2) {
                        // Yellow
                        icon.setImageResource(R.drawable.tripyellow);
                    }
                } else {
                    // Red;
                    icon.setImageResource(R.drawable.tripred);
                }
            } else if (DynamicWkFlow.FLOORPLANNER.name().equalsIgnoreCase(flow)) {
                if (IconUtils.isFloorPlanCompleted() == 1) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            } else if ("CLASSNCATEGORY".equalsIgnoreCase(flow)) {
                // Here 1 shows yellow and 2 shows green, the reverse of the other steps.
                int day_env_code = GenericDAO.getWorkFlowColorIndex("");
                if (day_env_code != 0) {
                    if (day_env_code == 1) {

                        icon.setImageResource(R.drawable.tripyellow);
                    } else if (day_env_code == 2) {
                        icon.setImageResource(R.drawable.tripgreen);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            }

            else if (DynamicWkFlow.DRYCHAMBER.name().equalsIgnoreCase(flow)) {
                int dc = getDryingChamberImage();
                if (dc != 0) {
                    if (dc == 1) {
                        // green
                        icon.setImageResource(R.drawable.tripgreen);
                    } else if (dc == 2) {
                        // Yellow
                        icon.setImageResource(R.drawable.tripyellow);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            }

            else if (DynamicWkFlow.READINGS.name().equalsIgnoreCase(flow)) {
                int rd = getReadingImage();
                if (rd != 0) {
                    if (rd == 1) {
                        // green
                        icon.setImageResource(R.drawable.tripgreen);
                    } else if (rd == 2) {
                        // Yellow
                        icon.setImageResource(R.drawable.tripyellow);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }

            }

            else if ("MOISTUREMAP".equalsIgnoreCase(flow)) {

                // A moisture map shows green when readings exist and yellow otherwise, never red.
                if (WorkflowDialog.isMoistureReadingExists())
                    icon.setImageResource(R.drawable.tripgreen);
                else
                    icon.setImageResource(R.drawable.tripyellow);

            }

            else if (DynamicWkFlow.EQUIPMENT.name().equalsIgnoreCase(flow)) {
                // Only 0 and 1 are mapped. Any other value keeps the layout icon.
                int eq = getEquipmentImage();
                if (eq != 0) {
                    if (eq == 1) {
                        icon.setImageResource(R.drawable.tripgreen);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            } else if (DynamicWkFlow.CUSTOMPRICING.name().equalsIgnoreCase(flow)) {
                int cp = getCustomPricingColorCode();
                if (cp != 0) {
                    if (cp == 1) {
                        icon.setImageResource(R.drawable.tripgreen);
                    } else if (cp == 2) {
                        icon.setImageResource(R.drawable.tripyellow);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }

            } else if (DynamicWkFlow.LINEITEMS.name().equalsIgnoreCase(flow)) {
                int li = getLineItemImage();
                if (li != 0) {
                    if (li == 1) {
                        // green
                        icon.setImageResource(R.drawable.tripgreen);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            } else if (DynamicWkFlow.NOTES.name().equalsIgnoreCase(flow)) {
                int nt = isHasNotes() ? 1 : 0;
                if (nt != 0) {
                    if (nt == 1) {
                        // GREEN: Exists(one or more)
                        icon.setImageResource(R.drawable.tripgreen);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            } else if (DynamicWkFlow.PICTURE.name().equalsIgnoreCase(flow)) {
                int pnt = isHasPictures() ? 1 : 0;
                if (pnt != 0) {
                    if (pnt == 1) {
                        // GREEN: Exists(one or more)
                        icon.setImageResource(R.drawable.tripgreen);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            } else if (DynamicWkFlow.EXPORTLOSS.name().equalsIgnoreCase(flow)) {
                icon.setImageResource(R.drawable.exportsmall);
            } else if (DynamicWkFlow.REPORT.name().equalsIgnoreCase(flow)) {
                icon.setImageResource(R.drawable.report2);
                icon.setVisibility(View.INVISIBLE); // Hidden Report
            } else if ("ASSET".equalsIgnoreCase(flow) || "ASSETS".equals(flow)) {
                icon.setVisibility(View.INVISIBLE);
            } else if (DynamicWkFlow.ESTIMATE.name().equalsIgnoreCase(flow)) {
                int pl = getPriceListImage();
                if (pl != 0) {
                    if (pl == 1) {
                        icon.setImageResource(R.drawable.tripgreen);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            } else if ("DRYINGENV".equalsIgnoreCase(flow)) {
                // Drying environment maps only 0 to red and 1 to green.
                int ch = getDryingEnvColorCode();
                if (ch != 0) {
                    if (ch == 1) {
                        // green
                        icon.setImageResource(R.drawable.tripgreen);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            } else if ("WATERDAMAGE".equalsIgnoreCase(flow)) {
                int wt = getWaterDamageColorCode();
                if (wt != 0) {
                    if (wt == 1) {
                        // green
                        icon.setImageResource(R.drawable.tripgreen);
                    } else if (wt == 2) {
                        // Yellow
                        icon.setImageResource(R.drawable.tripyellow);
                    }
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            }

        }

        private void setIcon(ImageView icon, int position) {
            // Fire export and cancel rows get their own icons. Other positions below 12 take red,
            // green or yellow from iconFlags. A flag value outside 0 to 2 leaves the layout icon.
            if (position >= EXPORTLOSS_FIRE && position < 12 && !iSJobTypeWater()) {
                icon.setImageResource(position == EXPORTLOSS_FIRE ? R.drawable.exportsmall : R.drawable.backsmall);
            } else if (position < 12) {
                if (iconFlags[position] == 0) {
                    icon.setImageResource(R.drawable.tripred);
                } else if (iconFlags[position] == 1) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else if (iconFlags[position] == 2) {
                    icon.setImageResource(R.drawable.tripyellow);
                }

            } else if (position == 12) {
                icon.setImageResource(R.drawable.report2);
                icon.setVisibility(View.INVISIBLE); // Hidden Report
            } else if (position == 13) {
                icon.setImageResource(R.drawable.exportsmall);
            } else { // For Cancel
                icon.setImageResource(R.drawable.backsmall);
            }
        }

    }

    /**
     * 1:Green(all required work authorizations and smart forms are completed)
     * 2:Yellow(neither group is fully completed) 0:Red(only one group is fully completed)
     */
    private int getFormColorValue1() {
        // Resets the counters, then counts the required work authorizations that are signed and
        // the required smart forms that have a saved record. Example: two authorizations both
        // signed and three forms with one saved leaves color at 0. Empty lists make both groups
        // complete and give 1.
        int color = 0; // red
        boolean g1 = false, g2 = false;
        workAuthCount = 0;
        smtFormCount = 0;
        signedFormCont = 0;

        // These locals share names with the static fields rlsWo and rlsSmt, so only the locals are
        // filled here.
        ArrayList<ModuleSubscriptionList> rlsWo = GenericDAO.getRequiredWorkAuths(_act);
        ArrayList<ModuleSubscriptionList> rlsSmt = GenericDAO.getRequiredSmartForms(_act);
        workAuthCount = rlsWo.size();
        smtFormCount = rlsSmt.size();

        // Stored for showFormChoiceDialog, which passes it on as FormSelectActivity.reqFrmCount.
        totalReqCount = workAuthCount + smtFormCount;

        for (ModuleSubscriptionList msl : rlsWo) {
            if (GenericDAO.isWorkAuthorizationCompleted1(msl.get_parentId())) {
                signedFormCont++;
            }
        }

        // The saved smart form count stays local. Only the signed work authorization count is kept
        // in a field.
        int cnt = 0;
        for (ModuleSubscriptionList msl : rlsSmt) {
            if (GenericDAO.isDynamicRecordSaved(msl.get_parentId()))
                cnt++;
        }

        g1 = workAuthCount == signedFormCont ? true : false;
        g2 = smtFormCount == cnt ? true : false;

        if (g1 && g2) // Green
            color = 1;
        else if (!g1 && !g2)
            color = 2; // yellow
        return color;

    }

}
