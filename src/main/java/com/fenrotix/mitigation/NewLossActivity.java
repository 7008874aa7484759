/*
 * Shows the main menu for the current loss and sends each menu choice to the screen that handles
 * it. On creation it makes sure the loss has its outside and unaffected log rows. It then builds
 * the list either from the fixed items array or from the display names of the dynamic workflow
 * rows, if any exist. Static menu taps are dispatched by label through handleEvent, and workflow
 * taps by step name through handleDflowEvent. The static getStepName helpers walk the numbered
 * steps held in WorkFlowUtils to find the next or previous step.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.event.FloorPlanDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkFlowUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class NewLossActivity extends Activity {

    /**
     * Menu list; its adapter and click listener are set in onCreate, and which pair is used
     * depends on whether workflow rows were found.
     */
    private ListView _lvOptions;

    // outside log
    ArrayList<DryOutsideLog> _alOutsideLog;

    // menu entries; replaced by the display names of the dynamic workflow when one is defined
    String items[] = {"Dates", "Forms", "Floor Definition",
            "Class/Categories", "Outside", "Manage Dry Chambers", "Equipment",
            "Readings", "Area Item", "Pictures", "Notes", "Pricing",
            "Custom Pricing", "Export", "Back", "Home"};


    /**
     * Levels last loaded by the Readings branch of handleEvent, reused right after loading and not
     * kept in sync afterwards.
     */
    ArrayList<DryLevel> alLevels;


    /**
     * Workflow rows for the current setup. In dynamic mode, index i of this list matches row i of
     * the menu and items[i].
     */
    private ArrayList<WorkGroupItems> _alWgItems;

    private ProgressScreenDialog _dialog;

    /**
     * Guid of the outside log row, stored by isOutlogReadingGiven before it checks for readings.
     */
    private String _dryLogGuid;

    /**
     * Runs the outside-log check before setContentView, so the database insert happens before any
     * row is drawn and the Outside icon can read the new rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First read of the outside logs, used only to decide whether the two default log rows
        // must be inserted for this loss.
        _alOutsideLog = GenericDAO.getOsLogs("1");

        // Clears static navigation state shared with other screens each time this menu is created.
        CachedInfo._prevWkFlowActivityStack = null;
        OutsideReadingActivity._fromScreen = null;
        // if outside and unaffected not saved as a new loss
        if (_alOutsideLog == null || _alOutsideLog.size() == 0) {
            // Both rows are written with CachedInfo._lossId as their parent, so a new loss gets
            // one outside row and one unaffected row. Insert failures are swallowed, so the list
            // read back below can still be empty; each handler that needs it checks again.
            saveOsLog(CachedInfo._lossId);
            saveUnaffectedLog(CachedInfo._lossId);
        }
        // Read again so _alOutsideLog holds any rows just inserted. The Readings and Outside
        // branches rely on this list.
        _alOutsideLog = GenericDAO.getOsLogs("1");
        setTitle("Mitigation Home::" + CachedInfo._lossName);
        setContentView(R.layout.newlossmenu);
        Utils.scrollTitle(NewLossActivity.this);

        // -check whether dymanic workflow is present
        _alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise(false);

        // Null or empty means no dynamic workflow, so the fixed items array and its position-based
        // icons are used.
        if (_alWgItems == null || _alWgItems.size() == 0) {
            _lvOptions = (ListView) findViewById(R.id.Listnewloss);
            _lvOptions.setAdapter(new IconicAdapter(false));
            _lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Maps the tapped position to its label, so each label in items must match a
                    // string tested in handleEvent.
                    handleEvent(items[position]);
                }
            });
        } else {
            // Replaces items before the adapter is built, because IconicAdapter passes items to
            // its superclass in its constructor.
            int intWgItem = _alWgItems.size();
            items = new String[intWgItem];
            for (int i = 0; i < intWgItem; i++) {
                items[i] = _alWgItems.get(i).get_dispNm();
            }
            _lvOptions = (ListView) findViewById(R.id.Listnewloss);
            _lvOptions.setAdapter(new IconicAdapter(true));
            _lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Dispatches on the step name, not the display name shown in the row, so
                    // renaming a display name does not change where the tap goes.
                    handleDflowEvent(_alWgItems.get(position).get_stepNm());
                }
            });
        }
        // Records this screen as the last activity in the shared cache.
        CachedInfo._lastActivity = NewLossActivity.this;
    }

    /**
     * Compares labels case-insensitively, so "DATES" matches the "Dates" entry. Branches that need
     * saved data show a message and return instead of navigating when that data is absent.
     */
    private void handleEvent(String event) {
        if ("Readings".equalsIgnoreCase(event)) {
            // Readings needs, in this order, at least one dry level, an existing area and an
            // outside log. The first missing one decides the message shown.
            alLevels = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
            if (alLevels == null || alLevels.size() == 0) {
                Utils.showMessage1(NewLossActivity.this, "Drylevel information not found");
                return;
            }
            if (!GenericDAO.isAreaExist()) {
                Utils.showMessage1(NewLossActivity.this, "Dry area information not found");
                return;
            }
            if (_alOutsideLog == null || _alOutsideLog.size() == 0) {
                Utils.showMessage1(NewLossActivity.this, "Dryoutside log info not found");
                return;
            } else {
                // Resets the reading screen's static tab index so it opens on its first tab.
                ReadingTabActivity._lastReadingTab = 0;
                Utils.changeActivity(NewLossActivity.this, ReadingTabActivity.class);
            }
        } else if ("DATES".equalsIgnoreCase(event)) {
            Utils.changeActivity(NewLossActivity.this, EditDatesActivity.class);
        } else if ("Forms".equalsIgnoreCase(event)) {
            showFormChoiceDialog();
        } else if ("Export".equalsIgnoreCase(event)) {
            Utils.changeActivity(NewLossActivity.this, new Intent(NewLossActivity.this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
        } else if ("Floor Definition".equalsIgnoreCase(event)) {
            Utils.changeActivity(NewLossActivity.this, FpDefinitionActivity.class);
        } else if ("Floor Plan".equalsIgnoreCase(event)) {
            alLevels = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
            if (alLevels == null || alLevels.size() == 0) {
                Utils.showMessage1(NewLossActivity.this, "Drylevel information not found");
                return;
            }
            if (!GenericDAO.isLossHasRegularFloorPlan()) {
                Utils.showMessage1(NewLossActivity.this, "Regular floor plan is not available for this loss");
                return;
            }
            // With more than one level the user picks a level first. With exactly one level, that
            // level's plan is opened directly or fetched.
            if (alLevels != null && alLevels.size() > 1) {
                Utils.changeActivity(NewLossActivity.this,
                        FloorPlanLevelSelectActivity.class);
            } else {
                // check if plan exists for this level.
                if (GenericDAO.isPlanExists(alLevels.get(0).get_guid_tx())) {
                    // Opens the viewer only when a plan record exists and the image is already on
                    // external storage. The path is built the same way as in isImageFileExisting.
                    if (isImageFileExisting(alLevels.get(0).get_guid_tx())) {
                        Intent intent = new Intent(NewLossActivity.this,
                                FplanFromServerActivity.class);
                        String path = Environment.getExternalStorageDirectory()
                                + "/" + alLevels.get(0).get_guid_tx() + ".jpg";
                        intent.putExtra("imagepath", "file://" + path);
                        intent.putExtra("levelGuid", alLevels.get(0).get_guid_tx());
                        startActivity(intent);
                        // Finishing this screen removes the menu from the back stack, which is why
                        // onKeyDown rebuilds navigation to the loss list explicitly.
                        finish();
                    } else {
                        // floor plan image for this level is not stored locally.
                        FloorPlanDownloadHandler fDh = new FloorPlanDownloadHandler(
                                NewLossActivity.this,
                                alLevels.get(0).get_guid_tx());
                        // The image is missing locally, so the handler is asked to fetch the plan
                        // for this level guid.
                        fDh.getFloorPlan(alLevels.get(0).get_guid_tx());
                    }
                } else {
                    FloorPlanDownloadHandler fDh = new FloorPlanDownloadHandler(
                            NewLossActivity.this, alLevels.get(0).get_guid_tx());
                    fDh.getFloorPlan(alLevels.get(0).get_guid_tx());
                }
            }
        } else if ("Manage Dry Chambers".equalsIgnoreCase(event)) {
            Utils.changeActivity(NewLossActivity.this, SelectDryingChamberActivity.class);
        } else if ("Area Item".equalsIgnoreCase(event)) {
            // Tells the area selection screen that it was opened for the worksheet path, and
            // starts it with an empty popup map.
            CachedInfo._goFromLevelAreaSelect = "Worksheet";
            CachedInfo._hmAreaPopup = new HashMap<>();
            Utils.changeActivity(NewLossActivity.this, LineItemsAreaSelectActivity.class);
        } else if ("Pricing".equalsIgnoreCase(event)) {
            Utils.changeActivity(NewLossActivity.this, PricingTabActivity.class);
        } else if ("Custom Pricing".equalsIgnoreCase(event)) {
            Utils.switchToCustomPricing(this);
        } else if ("Pictures".equalsIgnoreCase(event)) {
            Utils.changeActivity(NewLossActivity.this, PicCategorySelectActivity.class);
        } else if ("Notes".equalsIgnoreCase(event)) {
            Utils.changeActivity(NewLossActivity.this, LossNotesActivity.class);
        } else if ("Class/Categories".equalsIgnoreCase(event)) {
            // Class/Categories and Equipment share the same guards as Readings (dry level and
            // area) but do not need the outside log.
            ArrayList<DryLevel> dryLevels = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
            if (dryLevels == null || dryLevels.size() == 0) {
                Utils.showMessage1(NewLossActivity.this, "Dry level information not found");
                return;
            }
            if (!GenericDAO.isAreaExist()) {
                Utils.showMessage1(NewLossActivity.this, "Dry area information not found");
                return;
            }
            Utils.changeActivity(NewLossActivity.this, Damageinfo.class);
        } else if ("Equipment".equalsIgnoreCase(event)) {
            ArrayList<DryLevel> dryLevels = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
            if (dryLevels == null || dryLevels.size() == 0) {
                Utils.showMessage1(NewLossActivity.this, "Dry level information not found");
                return;
            }
            if (!GenericDAO.isAreaExist()) {
                Utils.showMessage1(NewLossActivity.this, "Dry area information not found");
                return;
            }
            Utils.changeActivity(NewLossActivity.this, EquipmetCategorySelectActivity.class);
        } else if ("Back".equalsIgnoreCase(event)) {
            Utils.changeActivity(NewLossActivity.this, LossListActivity.class);
        } else if ("Home".equalsIgnoreCase(event)) {
            Utils.changeActivity(NewLossActivity.this, HomeDrawerActivity.class);
        } else if ("Outside".equalsIgnoreCase(event)) {
            // Passes the log kind "os" and the guid looked up for code "O", the same code written
            // by saveOsLog.
            if (_alOutsideLog != null && _alOutsideLog.size() != 0) {
                Intent intent = new Intent(NewLossActivity.this, OutsideReadingActivity.class);
                intent.putExtra("log", "os");
                intent.putExtra("id", GenericDAO.getOutsideGuid("O"));
                startActivity(intent);
                finish();
            } else {
                Utils.showMessage1(NewLossActivity.this, "Dryoutside log info not found");
                return;
            }
        }
    }

    /**
     * Builds the path as external storage directory + "/" + id + ".jpg". Any exception while
     * resolving it is treated as "not present" and returns false.
     */
    private boolean isImageFileExisting(String id) {
        boolean isExists = false;
        try {
            String path = Environment.getExternalStorageDirectory() + "/" + id
                    + ".jpg";
            File file = new File(path);
            isExists = file.exists();
        } catch (Exception e) {
        }
        return isExists;
    }

    /**
     * Draws each menu row with a label from items and an icon chosen either by position (fixed
     * menu) or by workflow step name (dynamic menu).
     */
    class IconicAdapter extends ArrayAdapter {
        private boolean _isDynamicWorkFlow;

        IconicAdapter(boolean isWf) {
            super(NewLossActivity.this, R.layout.row, items);
            _isDynamicWorkFlow = isWf;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView. Each call to
            // getView for the Outside row also queries the database.
            View row = getLayoutInflater().inflate(R.layout.row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(items[position]);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            if (!_isDynamicWorkFlow) {
                setIcon(icon, position);
            } else {
                setDynamicWfIcon(icon, position);
            }
            return (row);
        }

        /**
         * Icons are keyed by position, so they follow the order of the items array. Reordering
         * items without changing these cases gives rows the wrong icons. Position 14 ("Back") has
         * no case and keeps the layout's default image.
         */
        private void setIcon(ImageView icon, int position) {
            switch (position) {
                case 0:
                    icon.setImageResource(R.drawable.losssettings);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.smartform);
                    break;// Forms use the same icon
                case 2:
                    icon.setImageResource(R.drawable.floordef);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.classcat);
                    break;
                case 4:
                    // Outside shows its completed icon only when the outside log has a reading for
                    // the latest trip.
                    if (isOutlogReadingGiven())
                        icon.setImageResource(R.drawable.outside_comp);
                    else
                        icon.setImageResource(R.drawable.outside_incomp);
                    break;
                case 5:
                    icon.setImageResource(R.drawable.dryingchamber);
                    break;
                case 6:
                    icon.setImageResource(R.drawable.equipment);
                    break;
                case 7:
                    icon.setImageResource(R.drawable.readings);
                    break;
                case 8:
                    icon.setImageResource(R.drawable.area);
                    break;
                case 9:
                    icon.setImageResource(R.drawable.pictures);
                    break;
                case 10:
                    icon.setImageResource(R.drawable.notes);
                    break;
                case 11:
                    icon.setImageResource(R.drawable.pricing);
                    break;
                case 12:
                    icon.setImageResource(R.drawable.customprice);
                    break;
                case 13:
                    icon.setImageResource(R.drawable.export);
                    break;
                case 15:
                    icon.setImageResource(R.drawable.home);
                    break;
            }
        }

    }

    // check if outside log has readings given
    private boolean isOutlogReadingGiven() {

        // Reads the active outside logs again instead of using _alOutsideLog, so the icon reflects
        // the database at draw time.
        ArrayList<DryOutsideLog> osLogs = GenericDAO.getOsLogs("1");
        if (osLogs == null || osLogs.size() == 0)
            return false;

        DryOutsideLog osLog = null;
        // Picks the row coded "O" from the first two rows. When the first row is not the outside
        // row, the second one is assumed to be, matching the pair inserted in onCreate.
        if ("O".equalsIgnoreCase(osLogs.get(0).get_log_cd()))
            osLog = osLogs.get(0);
        else
            osLog = osLogs.get(1);
        _dryLogGuid = osLog.get_guid_tx();

        // get the lateset trip value
        int trip = 0;
        // If the trip lookup throws, trip stays 0 and the reading check runs for trip 0.
        try {
            trip = getLatestTripValue();
        } catch (Exception t) {
            t.printStackTrace();
        }

        return isReadingGiven(_dryLogGuid, trip);
    }

    /**
     * The result comes from MitigationExceptionUtils: the latest trip relative to the maximum date
     * for the final trip. The current-date lines before it do not affect the returned value.
     */
    private int getLatestTripValue() {
        Calendar c = Calendar.getInstance();
        long currentDate = c.getTimeInMillis();
        StringUtil.formatDate(currentDate);
        return MitigationExceptionUtils.getLatestTrip(MitigationExceptionUtils.getMaxDateForFinalTrip());
    }

    /**
     * Passes false as the third argument to GenericDAO.isReadingGiven.
     */
    private boolean isReadingGiven(String dryChamberId, int trip) {
        return GenericDAO.isReadingGiven(dryChamberId, trip, false);
    }

    /**
     * Back always goes to the loss list and is consumed by returning true. Other keys return
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.changeActivity(NewLossActivity.this, LossListActivity.class);
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // save OS log while saving new loss
    private void saveOsLog(String guid) {
        String id = StringUtil.getGuid();
        ContentValues cvs = new ContentValues();
        Calendar c = Calendar.getInstance();
        long createdt = c.getTimeInMillis();
        cvs.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
        cvs.put("OUT_LOG_ID_NB", createdt);
        cvs.put("LOG_NM", "Outside");
        cvs.put("LOG_CD", "O");
        cvs.put("GUID_TX", id);
        cvs.put("PARENT_ID_TX", guid);
        cvs.put("ACTIVE", "1");

        try {
            DBHelper dbh = DBInitializer.getDbHelper();
            // The helper is closed right after the insert. Any throwable is ignored, so a failed
            // insert only shows up later as a missing outside log.
            dbh.insertRow("DRY_OUTSIDE_LOG", cvs);
            dbh.close();
        } catch (Throwable t) {
        }
    }

    // save UN log while saving a new loss
    private void saveUnaffectedLog(String guid) {
        String id = StringUtil.getGuid();
        ContentValues cvs = new ContentValues();
        Calendar c = Calendar.getInstance();
        long createdt = c.getTimeInMillis();
        cvs.put("OUT_LOG_ID_NB", createdt);
        cvs.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
        cvs.put("LOG_NM", "Unaffected");
        cvs.put("LOG_CD", "U");
        cvs.put("GUID_TX", id);
        cvs.put("PARENT_ID_TX", guid);
        cvs.put("ACTIVE", "1");

        try {
            DBHelper dbh = DBInitializer.getDbHelper();
            dbh.insertRow("DRY_OUTSIDE_LOG", cvs);
            dbh.close();
        } catch (Throwable t) {
        }

    }

    private void handleDflowEvent(String stepName) {
        // Both the work authorization step and the smart items step open the same form selection
        // screen.
        if ("WORKAUTHORIZATION".equalsIgnoreCase(stepName) || "SMARTITEMS".equalsIgnoreCase(stepName)) {
            showFormChoiceDialog();
        } else {
            // Any other step is turned into a class name by Utils and started by reflection. If
            // the class cannot be loaded, a message is shown and the menu stays open.
            String className = Utils.getDynWofkFlowClassName(stepName);
            Class<Activity> cls = getClass(className);
            if (cls != null) {
                Intent intent = new Intent(NewLossActivity.this, cls);
                startActivity(intent);
                finish();
            } else Utils.showSuccessMessage(NewLossActivity.this, "Failed to load class");
        }
    }

    /**
     * Returns null only when Class.forName throws ClassNotFoundException. The cast is unchecked,
     * so the returned class is not verified to be an Activity.
     */
    private Class<Activity> getClass(String className) {
        try {
            Class<?> cls = Class.forName(className);
            return (Class<Activity>) cls;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

    private void showFormChoiceDialog() {
        Utils.changeActivity(NewLossActivity.this, FormSelectActivity.class);
    }

    /**
     * Lists workflow step identifiers. The menu code shown here compares step names as plain
     * strings rather than through these constants.
     */
    public enum DynamicWkFlow {
        DATES, SMARTITEMS, WORKAUTHORIZATION, FLOORPLANNER, CLASSNCATEGORY, DRYCHAMBER, OUTSIDE, READINGS, EQUIPMENT, CUSTOMPRICING, LINEITEMS, NOTES, PICTURE, EXPORTLOSS, ESTIMATE, DRYINGENV, WATERDAMAGE, REPORT
    }

    public static void initDynwkflow() {
    }

    /**
     * Looks for the nearest numbered step above currentSeq and returns its name, or null if none
     * is found within the search limit.
     */
    public static String getNextStep(int currentSeq) {
        return getStepName(currentSeq, true);
    }

    /**
     * Looks for the nearest numbered step below currentSeq and returns its name, or null if none
     * is found within the search limit.
     */
    public static String getPreviousStep(int currentSeq) {
        return getStepName(currentSeq, false);
    }

    // get the the name of step for the passed sequenecy number- based on two actions i.e get previous work flow
    // sequency and get next work flow sequency
    public static String getStepName(int seq, boolean isNext) {
        // Keys are decimal sequence strings, so gaps in numbering are skipped. Example with keys
        // "1","2","5": from 2, the forward search tries 3, then 4, and returns step 5.
        if (isNext) {
            int loopCounter = 0;
            while (true) {
                seq = seq + 1;
                if (WorkFlowUtils._wkFlowAndStep.containsKey(String.valueOf(seq)))
                    return WorkFlowUtils._wkFlowAndStep.get("" + seq).toString();
                // Limits the forward search to size + 2 numbers. With 3 keys and start 5, it tries
                // 6 through 10 and then returns null.
                if (loopCounter > WorkFlowUtils._wkFlowAndStep.size()) return null;
                loopCounter += 1;
            }
        } else {
            // The backward search tries size + 1 numbers. With 3 keys and start 1, it tries 0, -1,
            // -2 and -3 and then returns null.
            int loopCounter = WorkFlowUtils._wkFlowAndStep.size();
            while (true) {
                seq = seq - 1;
                if (WorkFlowUtils._wkFlowAndStep.containsKey(String.valueOf(seq))) {
                    return WorkFlowUtils._wkFlowAndStep.get("" + seq).toString();
                }
                if (loopCounter == 0) return null;
                loopCounter -= 1;
            }
        }
    }

    /**
     * Chooses the icon from the step name at this position, so it does not depend on menu order.
     * Step names not listed here keep the layout's default image.
     */
    private void setDynamicWfIcon(ImageView icon, int position) {
        String step = _alWgItems.get(position).get_stepNm();
        if ("DATES".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.losssettings);
        } else if ("WORKAUTHORIZATION".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.smartform);
        } else if ("SMARTITEMS".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.smartform);
        } else if ("FLOORPLANNER".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.floordef);
        } else if ("CLASSNCATEGORY".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.classcat);
        } else if ("DRYCHAMBER".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.dryingchamber);
        } else if ("OUTSIDE".equalsIgnoreCase(step)) {
            // As in the fixed menu, the Outside step's icon shows whether the outside log has a
            // reading for the latest trip.
            if (isOutlogReadingGiven())
                icon.setImageResource(R.drawable.outside_comp);
            else
                icon.setImageResource(R.drawable.outside_incomp);
        } else if ("READINGS".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.readings);
        } else if ("EQUIPMENT".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.equipment);
        } else if ("CUSTOMPRICING".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.customprice);
        } else if ("LINEITEMS".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.area);
        } else if ("NOTES".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.notes);
        } else if ("PICTURE".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.pictures);
        } else if ("EXPORTLOSS".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.export);
        } else if ("ESTIMATE".equalsIgnoreCase(step)) {
            // Estimate reuses the pricing icon, and the moisture map step reuses the readings
            // icon.
            icon.setImageResource(R.drawable.pricing);
        } else if ("MOISTUREMAP".equalsIgnoreCase(step)) {
            icon.setImageResource(R.drawable.readings);
        }
    }
}
