/*
 * Manages the trips (numbered visits) of the loss whose id is held in CachedInfo._lossId. It lists
 * them through TripSelectFragment and shows a side drawer of workflow steps, each with a status
 * icon. Trips are created, edited and deleted in both TRIPINFO and TRIPTABLE. After each change
 * the trips are renumbered by time, and the TRIP, TRIPDAY and TRIPID columns of the readings are
 * derived again from their timestamps. getTrips fills alTripInfo, the static selectedPosition
 * indexes into it, and CachedInfo.globalReadingDate and globalReadingTrip mirror the selected trip
 * for the status icons and other screens. After every save or delete, the order is: reset the
 * selection, pick a trip again, then populateFragment.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenrotix.mitigation.beans.DefaultPriceList;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LineItem;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.PadInformation;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TripInfo;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.beans.TripWorkflowItems;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.PermissionUtils;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.data.NotesDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TripSelectActivity extends Activity {
    /**
     * Row positions of the built-in water-job drawer list. createMap, setIconFlags, setIcon3 and
     * the CustomAdapter's setIcon all compare a row index with these numbers. Position 3
     * (FLOORPLANNER) is declared further down beside the fire constants, so the water set runs 0
     * to 15 without gaps.
     */
    private static final int ACTIONITEMS = 0;
    private static final int DATES = 1;
    private static final int WORKAUTHORIZATION = 2;
    private static final int DAMAGEINFO = 4;
    private static final int DRYCHAMBER = 5;
    private static final int EQUIPMENT = 6;
    private static final int READINGS = 7;
    private static final int LINEITEMS = 8;
    private static final int PICTURE = 9;
    private static final int NOTES = 10;
    private static final int ESTIMATE = 11;
    private static final int CUSTOMPRICING = 12;
    private static final int REPORT = 13;
    private static final int EXPORTLOSS = 14;
    private static final int CANCEL = 15;
    /**
     * Drawer panel that openDrawer and closeDrawer target throughout this class; it is the same
     * view passed to isDrawerOpen in onPrepareOptionsMenu.
     */
    protected RelativeLayout lnrListParent;
    protected DrawerLayout mDrawerLayout;
    /**
     * Outside logs of the loss, read again after saveOsLog and saveUnaffectedLog have created the
     * default pair for a loss that had none.
     */
    ArrayList<DryOutsideLog> _alOutsideLog;
    HashMap<String, EditText> _slaRulesMaps = new HashMap<String, EditText>();
    /**
     * Client-defined workflow steps from getWorkFlowBasedOnInsAndFranchise. When it is non-empty,
     * the drawer rows map one to one onto this list, and both adapters read step names from it by
     * row position.
     */
    ArrayList<WorkGroupItems> _alWgItems;
    Dialog newTripdlg;
    EditText etDate;
    ImageView ivCal, ivClose;
    DisplayMetrics dm;
    String[] data = null;
    ArrayList<TripInfo> alTripInfo;
    ArrayList<TripWorkflowItems> alTripWfItems = null;
    /**
     * GUID of the trip saved from the comment popup. It is set either by createNewTrip or by the
     * TRIPTABLE lookup, and it is what Utils.createComments links the comment to.
     */
    String tripId = "";
    ArrayList<EditText> alEtCommentBox;
    // trip type of the trip being edited
    String isFinal = "";
    /**
     * Counters refilled on every call to getFormColorValue1; they hold the counts of the most
     * recent evaluation only.
     */
    int workAuthCount = 0;
    int smtFormCount = 0;
    int totalReqCount = 0;
    int signedFormCont = 0;
    DrawerIconicAdapter dic;
    /**
     * Labels of the rows shown by CustomAdapter. The adapter reads from this array by position, so
     * it has to be rebuilt before a new CustomAdapter is created.
     */
    private String[] _listData = null;
    private TextView trpHeader;
    private static ListView _lvOptions;
    private ListView mDrawerList;
    private String _fromScreen;
    private TextView tvChat;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private String[] mPlanetTitles;
    public static ArrayList<ModuleSubscriptionList> rlsWo;
    public static ArrayList<ModuleSubscriptionList> rlsSmt;
    /**
     * Index into alTripInfo of the current trip, or -1 for none. Because it is static, a new
     * instance of this activity starts with whatever value the last one left, and onResume only
     * chooses a default when it is still -1.
     */
    public static int selectedPosition = -1;
    private ActionBarDrawerToggle mDrawerToggle;
    private TextView tvPopTrpHdr;
    /**
     * Row positions of the fire and construction list, 0 to 7. They are used by createFireJobMap,
     * setIconFlags and the CustomAdapter's setIcon when iSJobTypeWater returns false.
     */
    private static final int WORKAUTHORIZATION_FIRE = 1;
    private static final int FLOORPLANNER_FIRE = 2;
    private static final int LINEITEMS_FIRE = 3;
    private static final int PICTURE_FIRE = 4;
    private static final int NOTES_FIRE = 5;
    private static final int EXPORTLOSS_FIRE = 6;
    private static final int CANCEL_FIRE = 7;
    private static final int DATES_FIRE = 0;
    private static final int FLOORPLANNER = 3;
    /**
     * Row position to activity class name, shared by both job types. createMap or createFireJobMap
     * clears and refills it before each built-in list is shown, so its contents always match the
     * last list built.
     */
    private static HashMap<Integer, String> _hmFlowAndClassName = new HashMap<>();
    /**
     * Workflow step key to fully qualified activity class name, used by handleEvent. READINGS and
     * MOISTUREMAP both map to ReadingTabActivity; handleEvent tells them apart by setting the
     * starting tab before the lookup. Keys missing here, such as ESTIMATE or CLASSNCATEGORY,
     * launch nothing from handleEvent.
     */
    public static HashMap<String, String> keyAndClass;
    static {
        keyAndClass = new HashMap<>();
        keyAndClass.put("ACTIONITEMS", "com.fenrotix.mitigation.ViewActionItem");
        keyAndClass.put("WORKAUTHORIZATION", "com.fenrotix.mitigation.FormSelectActivity");
        keyAndClass.put("DATES", "com.fenrotix.mitigation.EditDatesActivity");
        keyAndClass.put("DRYINGENV", "com.fenrotix.mitigation.DryingEnvironmentActivity");
        keyAndClass.put("FLOORPLANNER", "com.fenrotix.mitigation.FpDefinitionActivity");
        keyAndClass.put("WATERDAMAGE", "com.fenrotix.mitigation.Damageinfo");
        keyAndClass.put("DRYCHAMBER", "com.fenrotix.mitigation.SelectDryingChamberActivity");
        keyAndClass.put("EQUIPMENT", "com.fenrotix.mitigation.EquipmetCategorySelectActivity");
        keyAndClass.put("READINGS", "com.fenrotix.mitigation.ReadingTabActivity");
        keyAndClass.put("MOISTUREMAP", "com.fenrotix.mitigation.ReadingTabActivity");
        keyAndClass.put("PICTURE", "com.fenrotix.mitigation.PicCategorySelectActivity");
        keyAndClass.put("NOTES", "com.fenrotix.mitigation.LossNotesActivity");
        keyAndClass.put("EXPORTLOSS", "com.fenrotix.mitigation.ExportActivity");
        keyAndClass.put("CUSTOMPRICING", "com.fenrotix.mitigation.CustomPricingActivity");
        keyAndClass.put("LINEITEMS", "com.fenrotix.mitigation.LineItemsActivity");
        keyAndClass.put("REPORT", "com.fenrotix.mitigation.ReportViewerActivity");
    }

    /**
     * Builds the drawer, the chat link and the drawer toggle, then installs the trip list
     * fragment. The workflow rows themselves are built later, when onResume runs or the drawer
     * opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tripactivitydrawer);
        try {
            // getExtras() returns null when the intent has no extras; the resulting exception is
            // swallowed and _fromScreen stays null.
            _fromScreen = getIntent().getExtras().getString("FROMSCREEN");
        } catch (Exception e1) {
        }
        mTitle = mDrawerTitle = "Trip Manager";
        mPlanetTitles = getResources().getStringArray(R.array.planets_array1);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        lnrListParent = (RelativeLayout) findViewById(R.id.lldrawercontent);
        tvPopTrpHdr = (TextView) findViewById(R.id.tvPopTripHdr);
        tvChat = (TextView) findViewById(R.id.helpchat);
        tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chatIntent = new Intent( TripSelectActivity.this , SampleChatActivity.class);
                // When SampleChatActivity.chatStarted is set, the intent gets a resume action
                // instead of starting plain.
                if(SampleChatActivity.chatStarted)
                {
                    chatIntent.setAction("zopim.action.RESUME_CHAT");
                }
                TripSelectActivity.this.startActivity(chatIntent);
            }
        });
        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.string.acccode, /* "open drawer" description for accessibility */
                R.string.access_sd_fail /* "close drawer" description for accessibility */
        ) {
            // Each close invalidates the options menu, which runs onPrepareOptionsMenu again and
            // hides the three items there once more.
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            // On every open, the drawer rows are rebuilt from the selected trip's type and the
            // header shows that trip's number. Any exception from the lookup is swallowed, leaving
            // the header and the rows as they were.
            public void onDrawerOpened(View drawerView) {
                try {
                    // alTripWfItems is only non-empty after initializeMenuItems or
                    // initializeMenuItems3 loaded steps for a real trip type, so this branch
                    // relies on selectedPosition pointing into alTripInfo.
                    if (alTripWfItems != null && alTripWfItems.size() > 0) {
                        invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                        String tripNo = String.valueOf(alTripInfo.get(selectedPosition).getTrip());
                        initializeMenuItems(alTripInfo.get(selectedPosition).getTripType());
                        setPopUpHeaderText(tripNo);
                    } else {
                        // With no steps loaded, the header reads "Trip: No trips found".
                        // setPopUpHeaderText finds neither "Trip" (the text has lowercase "trips")
                        // nor "Day", so the whole string is kept. Then the client or built-in
                        // workflow list is shown instead of trip steps.
                        setPopUpHeaderText("No trips found");
                        initializeMenuItems2();
                    }
                } catch (Exception e) {
                }
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Installs a fresh trip list fragment and closes the drawer; this is the same call used
        // after every trip save or delete.
        populateFragment();
        // Registers this instance as CachedInfo._lastActivity on every creation, replacing any
        // earlier one.
        CachedInfo._lastActivity = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawermenu4, menu);
        // The context item is shown when the user has either of the two permissions; without both
        // it stays hidden for this menu.
        boolean isPermission = PermissionUtils.hasPermission("PROASSIST_APPOINTMENTS") || PermissionUtils.hasPermission("PROASSIST_SMSINVITE");
        menu.findItem(R.id.contextMenu).setVisible(isPermission);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(lnrListParent);
        // These three items are hidden every time the menu is prepared. That includes each
        // invalidateOptionsMenu call from the drawer toggle, so they are never visible on this
        // screen.
        menu.findItem(R.id.action_websearch).setVisible(false);
        menu.findItem(R.id.button16).setVisible(false);
        menu.findItem(R.id.button15).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // The drawer toggle gets the event first; only items it does not consume reach this
        // switch, and any id not listed falls through to super.
        switch (item.getItemId()) {
            case R.id.action_Home:
                closeAllActivities();
                break;
            case R.id.action_websearch: {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Not available", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.button15:
                // Opens the trip dialog in create mode with no starting time and trip 0;
                // addTripRecord ignores the trip number for new trips.
                showRecordNewTripDialog(true, null, 0);
                break;
            case R.id.button16:
                showWorkFlowPopup();
                break;
            case R.id.contextMenu:
                // The view must be inflated and wrapped before the handlers are set, because the
                // cancel button needs the finished dialog to close it.
                View v = inflateView();
                AlertDialog container = createContainer(v);
                setEventHandlers(v, container);
                container.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Starts the home screen as a new task and clears the current one, so this and any other
     * activity in the task are removed rather than left on the back stack.
     */
    private void closeAllActivities() {
        Intent intent = new Intent(this, HomeDrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void showWorkFlowPopup() {
        try {
            WorkflowDialog dialog = new WorkflowDialog(this);
            // The animation style is set on the window attributes before show(), where it takes
            // effect for the opening transition.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the selection and the cached reading date and trip number. Every caller follows it
     * with setTripSelectPosition or selectPreviousTrip, which pick a trip again from the freshly
     * loaded list.
     */
    private void resetTrip() {
        selectedPosition = -1;
        CachedInfo.globalReadingDate = "";
        CachedInfo.globalReadingTrip = 0;
    }

    private View inflateView() {
        // The content root is passed only so the inflated layout gets proper layout parameters;
        // attachToRoot is false, so nothing is added to the screen here.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        LayoutInflater layoutInflater = getLayoutInflater();
        return layoutInflater.inflate(R.layout.individuallossuseroptions, viewGroup, false);
    }

    /**
     * Wraps the options view in a dialog anchored to the bottom of the screen with a transparent
     * window background, so only the inflated layout's own drawing is visible.
     */
    private AlertDialog createContainer(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(v);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return alertDialog;
    }

    private void setEventHandlers(View v, final AlertDialog container) {
        // ProAssist is opened for the loss in CachedInfo._lossId and told it came from the loss
        // trip manager. This activity is finished before the new one starts, so back does not
        // return here.
        Button b1 = (Button) v.findViewById(R.id.openProAssist);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TripSelectActivity.this.finish();
                Intent intent = new Intent(TripSelectActivity.this, ProAssistActivity.class);
                intent.putExtra("LOSSID", CachedInfo._lossId);
                intent.putExtra("OriginatedFrom", WorkflowOriginator.LossTripManager);
                startActivity(intent);
            }
        });

        // Cancel only closes the dialog; no state is changed.
        Button b5 = (Button) v.findViewById(R.id.cancel);
        b5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.cancel();
            }
        });
    }

    private void populateFragment() {
        try {
            // A new fragment is created on every call and replaces whatever was in content_frame;
            // this is how the trip list is refreshed after each change. Any throwable is printed
            // and ignored.
            TripSelectFragment fragment = new TripSelectFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
            mDrawerLayout.closeDrawer(lnrListParent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The toggle has to be told of configuration changes so its icon state stays in step with the
     * drawer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass configuration changes on to the drawer toggle.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Chooses a default trip and builds the drawer. With trips loaded and nothing selected, the
     * last entry is taken; getTrips orders by TRIP, so that is the highest trip number, for
     * example index 2 of three trips. With no trips, the drawer is opened empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (alTripInfo != null && alTripInfo.size() > 0) {
            if (selectedPosition == -1)
                selectedPosition = alTripInfo.size() - 1;
        } else {
            mDrawerLayout.openDrawer(lnrListParent);
        }
        // With a selection, the trip's steps are loaded and the drawer opened. The cached reading
        // date and trip are then set from that trip, and the status icons and the reading screens
        // read them later.
        if (selectedPosition != -1) {
            initializeMenuItems(alTripInfo.get(selectedPosition).getTripType());

            mDrawerLayout.openDrawer(lnrListParent);
            CachedInfo.globalReadingDate = alTripInfo.get(selectedPosition).getTimeStamp();
            CachedInfo.globalReadingTrip = alTripInfo.get(selectedPosition).getTrip();
        }

    }

    /**
     * Extracts the trip number from a label. When "Trip" or "Day" appears after the first
     * character, the text following it plus one space is kept. For example, "Loss Trip 3" has
     * "Trip" at index 5, 5 + 5 = 10, leaving "3" and giving "Trip: 3". A plain number such as "2"
     * matches neither and becomes "Trip: 2"; a label starting with "Trip" is kept whole because
     * indexOf must be greater than 0.
     */
    private void setPopUpHeaderText(String data) {
        String tripNoStr = "";
        if (data.indexOf("Trip") > 0) {
            int indx = data.indexOf("Trip") + 5;
            tripNoStr = data.substring(indx, data.length());
        } else if (data.indexOf("Day") > 0) {
            int indx = data.indexOf("Day") + 4;
            tripNoStr = data.substring(indx, data.length());
        } else {
            tripNoStr = data;
        }
        String headerText = "Trip: " + tripNoStr;
        tvPopTrpHdr.setText(headerText);
    }

    /**
     * Returns true when the trip has at least one active outside-log, dry-log or moisture reading
     * for the current loss. Each later query runs only if the earlier ones found nothing, and any
     * error returns whatever had been found before it.
     */
    private boolean readingExists(int trip) {
        Cursor c = null;
        String query = "";
        boolean findFlag = false;
        // Argument order matters: each base query ends with the loss id placeholder, and the
        // appended clause adds the trip placeholder after it.
        String args[] = {CachedInfo._lossId, String.valueOf(trip)};
        try {
            DBHelper db = DBInitializer.getDbHelper();
            query = getOsLogSql() + " AND DOSL.TRIP=?";
            c = db.getWritableDatabase().rawQuery(query, args);
            findFlag = c.moveToNext();
            GenericDAO.closeCursor(c);
            if (!findFlag) {
                query = getDryLogSql() + " AND DOL.TRIP=?";
                c = db.getWritableDatabase().rawQuery(query, args);
                if (c.moveToNext()) {
                    findFlag = true;
                }
            }
            GenericDAO.closeCursor(c);

            if (!findFlag) {
                query = getMMReadingSql() + " AND MR.TRIP=?";
                c = db.getWritableDatabase().rawQuery(query, args);
                if (c.moveToNext()) {
                    findFlag = true;
                }
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(c);
        }
        return findFlag;
    }

    /**
     * Both dialogs run the same delete sequence. The stronger warning is only chosen when readings
     * would be deactivated with the trip.
     */
    void deleteTrip(int position) {
        if (readingExists(alTripInfo.get(position).getTrip())) {
            showAlert(alTripInfo.get(position).getTrip(), alTripInfo.get(position).getTimeStamp());
        } else {
            showConfirmAlert(alTripInfo.get(position).getTrip(), alTripInfo.get(position).getTimeStamp());
        }
    }

    /**
     * Builds the drawer when the selected trip has no steps. With no client-defined steps, the
     * built-in water or fire list is shown through CustomAdapter in built-in mode. Otherwise the
     * client steps are shown in dynamic mode. Both paths first make sure the loss has its default
     * outside and unaffected logs.
     */
    public void initializeMenuItems2() {
        _alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise(true);
        if (_alWgItems == null || _alWgItems.size() == 0) {
            // iSJobTypeWater loads the loss again on each call, and this method calls it several
            // times; the job type must not change in between for the map, array size and labels to
            // agree.
            if (iSJobTypeWater()) {
                createMap();
            } else {
                createFireJobMap();
            }
            // The array is sized from the same option list that fills it below, so _listData and
            // CustomAdapter's iconFlags have one entry per built-in row.
            _listData = new String[(iSJobTypeWater()) ? Utils.alWkFlowOptions.size()
                    : Utils.alFireJobWkFlow.size()];
            if (iSJobTypeWater()) {
                int index = 0;
                for (String str : Utils.alWkFlowOptions) {
                    _listData[index++] = str;
                }
            } else {
                int index = 0;
                for (String str : Utils.alFireJobWkFlow) {
                    _listData[index++] = str;
                }
            }
            // When no outside logs come back, both default logs are inserted for the current loss
            // before the list is shown.
            _alOutsideLog = GenericDAO.getOsLogs("1");
            if (_alOutsideLog == null || _alOutsideLog.size() == 0) {
                saveOsLog(CachedInfo._lossId);
                saveUnaffectedLog(CachedInfo._lossId);
            }
            // Only water jobs read the logs again after the inserts; fire and construction jobs
            // keep the result of the first read.
            if (iSJobTypeWater()) {
                _alOutsideLog = GenericDAO.getOsLogs("1");
            }
            // CustomAdapter in built-in mode computes status flags by row position, so the rows
            // have to follow the order of the position constants.
            CustomAdapter adapter = new CustomAdapter(TripSelectActivity.this, false);
            mDrawerList.setAdapter(adapter);
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With alTripWfItems null or the row equal to its size, a water job is routed
                    // by the row's built-in label. Fire and construction jobs do nothing on that
                    // path. Otherwise the row index is used as an index into the trip's workflow
                    // steps.
                    if (alTripWfItems == null || position == alTripWfItems.size()) {
                        if (iSJobTypeWater()) {
                            handleEventForClientDefWorkFlow(Utils.alWkFlowOptions.get(position));
                        }
                    } else {
                        handleEvent(alTripWfItems.get(position).getWfStepKey());
                    }
                }
            });
            return;
        }
        // The list is found again here, and the dynamic adapter below replaces any adapter set
        // earlier.
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        _listData = new String[_alWgItems.size()];
        int index = 0;
        for (WorkGroupItems wgItms : _alWgItems) {
            _listData[index++] = wgItms.get_dispNm();
        }
        // Same default-log check as the built-in branch, but here the logs are read again
        // unconditionally after it.
        _alOutsideLog = GenericDAO.getOsLogs("1");
        if (_alOutsideLog == null || _alOutsideLog.size() == 0) {
            saveOsLog(CachedInfo._lossId);
            saveUnaffectedLog(CachedInfo._lossId);
        }
        _alOutsideLog = GenericDAO.getOsLogs("1");
        // Dynamic mode: labels come from each step's display name, and the status icons are chosen
        // by step name instead of by position.
        CustomAdapter adapter = new CustomAdapter(TripSelectActivity.this, true);
        mDrawerList.setAdapter(adapter);
        // Rows map one to one onto _alWgItems, so the step name at the tapped position is routed
        // through handleEvent and keyAndClass.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleEvent(_alWgItems.get(position).get_stepNm());
            }
        });
    }

    /**
     * Same layout as initializeMenuItems, but the step list is loaded with the showAll flag passed
     * through and no "Show more" row is added. The slot after the last step stays null, and
     * DrawerIconicAdapter hides both icons on that row.
     */
    private void initializeMenuItems3(String tripType, boolean showAll) {
        alTripWfItems = null;
        mDrawerList.setAdapter(null);
        // The sentinel text "No trips found" skips the step lookup, leaving alTripWfItems null.
        if (!"No trips found".equalsIgnoreCase(tripType)) {
            alTripWfItems = GenericDAO.getTripWfItems(tripType, this, showAll);
            mDrawerLayout.openDrawer(lnrListParent);
        }
        String[] data = null;
        if (alTripWfItems != null && alTripWfItems.size() > 0) {
            // One extra slot beyond the steps is always allocated; with five steps the array has
            // six entries and index 5 is the trailing row.
            data = new String[alTripWfItems.size() + 1];

            int indx = 0;
            for (TripWorkflowItems ti : alTripWfItems) {
                data[indx++] = ti.getWfStepName();
            }
        }
        dic = new DrawerIconicAdapter(data);
        mDrawerList.setAdapter(dic);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                // Taps on the trailing row are ignored; every other row launches its step through
                // handleEvent.
                if (position != alTripWfItems.size()) {
                    handleEvent(alTripWfItems.get(position).getWfStepKey());
                }
            }
        });
    }

    /**
     * Loads the steps of a trip type and shows them in the drawer. For example, five steps for a
     * type other than "I" give six rows, the last one being "Show more". For type "I" the sixth
     * slot stays null. For the sentinel "No trips found" there is a single "Show all steps" row
     * and no steps.
     */
    protected void initializeMenuItems(String tripType) {
        alTripWfItems = null;
        mDrawerList.setAdapter(null);
        // Any real trip type also opens the drawer; the sentinel leaves the drawer as it was.
        if (!"No trips found".equalsIgnoreCase(tripType)) {
            alTripWfItems = GenericDAO.getTripWfItems(tripType, this, false);
            mDrawerLayout.openDrawer(lnrListParent);
        }
        String[] data = null;
        if (alTripWfItems != null && alTripWfItems.size() > 0) {
            data = new String[alTripWfItems.size() + 1];

            int indx = 0;
            for (TripWorkflowItems ti : alTripWfItems) {
                data[indx++] = ti.getWfStepName();
            }
            // The initial trip type "I" gets no "Show more" label.
            if (!"I".equalsIgnoreCase(tripType)) {
                data[indx] = "Show more";
            }
        } else if ("No trips found".equalsIgnoreCase(tripType)) {
            data = new String[1];
            data[0] = "Show all steps";
        }
        dic = new DrawerIconicAdapter(data);
        mDrawerList.setAdapter(dic);
        // The click handler reads alTripWfItems and selectedPosition when the tap happens, not
        // when the list is built, so both must still describe this trip at that time.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                // A step row launches its screen first; the rebuild below then runs for every tap,
                // step row or trailing row alike.
                if (position != alTripWfItems.size()) {
                    handleEvent(alTripWfItems.get(position).getWfStepKey());
                }
                // the last row shows all workflow steps of the selected trip
                initializeMenuItems3(alTripInfo.get(selectedPosition)
                        .getTripType(), true);
            }
        });
    }

    /**
     * Routes a built-in row by its label, compared case-insensitively. "WATERDAMAGE" is accepted
     * beside "Affected Area". "Readings" resets the starting tab to 0. "Pictures" goes through
     * picturetrack, and "Export" opens the workspace tabs with the ExportTab flag. Labels not
     * listed here do nothing.
     */
    private void handleEventForClientDefWorkFlow(String str) {
        if ("Action Items".equalsIgnoreCase(str)) {
            viewActionItems();
        } else if ("Dates".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, EditDatesActivity.class);
        } else if ("Forms".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, FormSelectActivity.class);
        } else if ("Sketch".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, FpDefinitionActivity.class);
        } else if ("Affected Area".equalsIgnoreCase(str) || "WATERDAMAGE".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, Damageinfo.class);
        } else if ("Dry Chambers".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, SelectDryingChamberActivity.class);
        } else if ("Readings".equalsIgnoreCase(str)) {
            ReadingTabActivity._lastReadingTab = 0;
            Utils.changeActivity(this, ReadingTabActivity.class);

        } else if ("Equipment".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, EquipmetCategorySelectActivity.class);
        } else if ("Line Items".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, LineItemsActivity.class);
        } else if ("Pictures".equalsIgnoreCase(str)) {
            picturetrack(CachedInfo._lossId);
        } else if ("Notes".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, LossNotesActivity.class);
        } else if ("Export".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, new Intent(this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
        } else if ("Report".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, ReportViewerActivity.class);
        }
    }

    /**
     * Opens the action items of the current loss. This activity finishes right after, so returning
     * from that screen does not come back here.
     */
    private void viewActionItems() {
        Intent intent = new Intent(this, ViewActionItem.class);
        intent.putExtra("parentType", "LOSS");
        intent.putExtra("lossid", CachedInfo._lossId);
        startActivity(intent);
        finish();
    }

    /**
     * READINGS and MOISTUREMAP set the starting tab and then fall through to the map lookup.
     * ACTIONITEMS, PICTURE and EXPORTLOSS (a tab of the loss's workspace) are handled before the
     * lookup and return. An unknown key or an unresolvable class does nothing.
     */
    private void handleEvent(String str) {
        // ReadingTabActivity._lastReadingTab is static and is read when that screen opens. Setting
        // it here and then falling through to the map lookup opens the same class on tab 3 for
        // MOISTUREMAP and tab 0 for READINGS.
        if ("MOISTUREMAP".equalsIgnoreCase(str)) {
            ReadingTabActivity._lastReadingTab = 3;
        } else if ("READINGS".equalsIgnoreCase(str)) {
            ReadingTabActivity._lastReadingTab = 0;
        } else if ("ACTIONITEMS".equalsIgnoreCase(str)) {
            viewActionItems();
            return;
        } else if ("PICTURE".equalsIgnoreCase(str)) {
            picturetrack(CachedInfo._lossId);
            return;
        } else if ("EXPORTLOSS".equalsIgnoreCase(str)) {
            Utils.changeActivity(this, new Intent(this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
            return;
        }
        // keyAndClass lookups are case-sensitive, unlike the comparisons above, so the key must
        // match the map's upper-case spelling exactly.
        String className = keyAndClass.get(str);
        if (!StringUtil.isEmpty(className)) {
            Class<Activity> c = getClass(className);
            if (c != null) {
                Utils.changeActivity(this, c);
            }
        }
    }

    /**
     * Resolves a class name for launching. A name that cannot be found prints the error and
     * returns null. The cast is unchecked, so a class that is not an activity is still returned
     * and only fails when it is started.
     */
    public Class<Activity> getClass(String className){
        Class<Activity> c = null;
        try {
            c = (Class<Activity>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return c;
    }


    /**
     * Reloads the active trips of the current loss into alTripInfo, ordered by TRIP, and returns
     * that same list. The field is replaced with an empty list before the query, so any error
     * yields an empty or partial list and never null.
     */
    ArrayList<TripInfo> getTrips() {

        alTripInfo = new ArrayList<TripInfo>();
        Cursor c = null;
        try {
            String args[] = {CachedInfo._lossId};
            // Columns are read by position below: 0 GUID, 1 timestamp, 2 trip, 3 trip day, 4 trip
            // type.
            String sql = "SELECT GUID_TX,TIMESTAMP,TRIP,TRIPDAY,TRIP_TYPE FROM TRIPINFO  WHERE LOSS_GUID=? AND ACTIVE='1' ORDER BY TRIP";
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery(sql, args);
            TripInfo ti = null;
            while (c.moveToNext()) {
                ti = new TripInfo();
                ti.setGuidTx(c.getString(0));
                ti.setTimeStamp(c.getString(1));
                ti.setTrip(c.getInt(2));
                ti.setTripDay(c.getInt(3));
                ti.setTripType(c.getString(4));
                alTripInfo.add(ti);
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(c);
        }
        return alTripInfo;
    }

    /**
     * Deletes a trip after the reading warning. The steps must run in this order. The trip rows
     * and their readings are deactivated while the readings still carry the deleted number. Later
     * trips are then shifted down and all trips renumbered by time. The selection is cleared and
     * re-chosen relative to the deleted trip's time, and the list is rebuilt.
     */
    private void showAlert(final int trip, final String timeStamp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage(Html.fromHtml("<B>This operation will delete all associated readings with this trip.</B>\n Do you still want to continue?"));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deactivateTrip(trip);
                // This has to run before resetTrip(trip): that call re-derives reading trip
                // numbers, and readings of the following trip could then take the deleted number
                // and be caught here.
                deactivateReadings(trip);
                resetTrip(trip);
                rearrangeTrips();
                resetTrip();
                // The deleted trip's timestamp, normalized to 24-hour form, is the reference used
                // to find the trip that came before it.
                selectPreviousTrip(DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp)));

                populateFragment();
            }
        });
        // "No" closes the dialog without touching any data.
        builder.setNegativeButton("No", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.show();
    }

    /**
     * Soft-deletes the trip in both tables for the current loss; TRIPTABLE also gets DIRTY=1.
     * Errors are swallowed, so a failure here still lets the rest of the delete sequence run.
     */
    private void deactivateTrip(int trip) {
        try {
            DBHelper db = DBInitializer.getDbHelper();
            // The trip number is passed as text; SQLite compares it against the TRIP column as
            // usual for a bound argument.
            db.tryExecuteWithArgs("UPDATE TRIPINFO SET ACTIVE=0 WHERE TRIP=? AND LOSS_GUID=?", trip + "", CachedInfo._lossId);
            db.tryExecuteWithArgs("UPDATE TRIPTABLE SET ACTIVE=0,DIRTY=1 WHERE TRIP=? AND LOSSID=?", trip + "", CachedInfo._lossId);
        } catch (Throwable t) {
        }
    }

    /**
     * Soft-deletes every active reading of the trip in the outside-log detail, dry-log detail and
     * moisture-reading tables, one row at a time by its key. The cursors are not inside a try, so
     * a query error propagates to the caller. The loss timestamp is updated at the end.
     */
    private void deactivateReadings(int trip) {
        String query = "";
        String args[] = {CachedInfo._lossId, String.valueOf(trip)};
        DBHelper db = DBInitializer.getDbHelper();
        query = getOsLogSql() + " AND DOSL.TRIP=?";
        Cursor c = db.getWritableDatabase().rawQuery(query, args);
        while (c.moveToNext()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("ACTIVE", "0");
            contentValues.put("dirty", 1);
            // Column 0 of each base query is the row key, GUID_TX for both log details and
            // UNIQUEID for moisture readings.
            db.updateRowsWithArgs("DRY_OUTSIDE_LOG_DETAIL", contentValues, "GUID_TX=?", c.getString(0));
        }
        GenericDAO.closeCursor(c);

        query = getDryLogSql() + " AND DOL.TRIP=?";
        c = db.getWritableDatabase().rawQuery(query, args);
        while (c.moveToNext()) {
            ContentValues cvList2 = new ContentValues();
            cvList2.put("ACTIVE", "0");
            cvList2.put("dirty", 1);
            db.updateRowsWithArgs("DRY_LOG_DETAIL", cvList2, "GUID_TX=?", c.getString(0));
        }
        GenericDAO.closeCursor(c);

        query = getMMReadingSql() + " AND MR.TRIP=?";
        c = db.getWritableDatabase().rawQuery(query, args);
        while (c.moveToNext()) {
            ContentValues cvList2 = new ContentValues();
            cvList2.put("ACTIVE", "0");
            cvList2.put("dirty", 1);
            db.updateRowsWithArgs("MOISTUREREADING", cvList2, "UNIQUEID=?", c.getString(0));

            // a point left without active readings is deleted as well
            try {
                // This check runs after the reading's own update above, so the just-deactivated
                // reading is already changed when the point's readings are fetched by MR.PARENTID,
                // column 2 of the moisture query.
                ArrayList<MoistureReading> mrList = GenericDAO.getMoistureReadings(c.getString(2), "1");
                if (mrList == null || mrList.size() <= 0) {
                    deletePoint(c.getString(2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GenericDAO.closeCursor(c);
        Utils.updateLossTimeStamp(CachedInfo._lossId);
    }

    /**
     * Soft-deletes one moisture mapping point and marks it dirty; errors are swallowed.
     */
    private void deletePoint(String pointId) {
        try {
            DBHelper db = DBInitializer.getDbHelper();
            db.tryExecuteWithArgs("UPDATE MoistureMappingPoints SET ACTIVE='0',dirty=1 WHERE UNIQUEID=?", pointId);
        } catch (Throwable t) {
        }
    }

    /**
     * Same delete sequence as showAlert, used when the trip has no readings. Here the whole
     * sequence sits in a catch, so an error stops the remaining steps, prints the stack trace and
     * keeps the dialog callback from failing.
     */
    private void showConfirmAlert(final int trip, final String timeStamp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        String message = "Are you sure, you wish to delete this trip?";
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                    System.out.println(trip);
                    deactivateTrip(trip);
                    deactivateReadings(trip);
                    resetTrip(trip);
                    rearrangeTrips();
                    resetTrip();
                    selectPreviousTrip(DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp)));

                    populateFragment();
                }catch(Throwable t){
                    t.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("No", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        // The dialog spans the full screen width and wraps its content height.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.show();
    }

    /**
     * Closes the gap left by a deleted trip. Every later active trip in both tables moves down one
     * number and one day; for example, deleting trip 2 of 1 to 4 turns 3 into 2 and 4 into 3. Trip
     * 1 is then given type "I", and the reading trip numbers are re-derived.
     */
    private void resetTrip(int trip) {
        try {
            DBHelper db = DBInitializer.getDbHelper();
            // The deleted number is joined into the SQL text as an int; only the loss id is bound
            // as an argument.
            db.tryExecuteWithArgs("UPDATE TRIPINFO SET TRIP=TRIP-1,TRIPDAY=TRIPDAY-1 WHERE TRIP>" + trip
                    + " AND  ACTIVE='1' AND LOSS_GUID=?", CachedInfo._lossId);
            db.tryExecuteWithArgs("UPDATE TRIPTABLE SET TRIP=TRIP-1,TRIPDAY=TRIPDAY-1 WHERE TRIP>" + trip
                    + " AND  LOSSID=? AND (IFNULL(ACTIVE,1)=1)", CachedInfo._lossId);

            // the trip now numbered 1 becomes the initial trip
            db.tryExecuteWithArgs("UPDATE TRIPINFO SET TRIP_TYPE='I' WHERE TRIP=1 AND  ACTIVE='1' AND LOSS_GUID=?", CachedInfo._lossId);
            db.tryExecuteWithArgs("UPDATE TRIPTABLE SET TRIP_TYPE='I' WHERE TRIP=1 AND  LOSSID=? AND (IFNULL(ACTIVE,1)=1)", CachedInfo._lossId);

            // Readings are renumbered from their timestamps after the trip numbers change, not
            // shifted by the same offset.
            updateReadingData();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Renumbers all active trips of the loss 1..n in TRIPINFO timestamp order, matching rows in
     * both tables by GUID_TX. Trip day always equals trip number. For example, trips A=1, B=2, C=3
     * where B has the earliest time become B=1, A=2, C=3. Types are then reset, readings
     * re-derived, and the TRIPINFO rows handed over to the TripUtils calls.
     */
    private void rearrangeTrips() {
        String args[] = {CachedInfo._lossId};
        Cursor c = null;
        try {
            // The order comes from TRIPINFO only; TRIPTABLE rows are renumbered through the
            // matching GUID.
            String sql = "SELECT TIMESTAMP,MINDATE,MAXDATE,TRIP,TRIPDAY,GUID_TX FROM TRIPINFO WHERE LOSS_GUID=? AND ACTIVE='1' order by TIMESTAMP";
            DBHelper db = DBInitializer.getDbHelper();
            c = db.getWritableDatabase().rawQuery(sql, args);
            int trip = 1;
            while (c.moveToNext()) {
                // Post-increment: the first row gets 1, the second 2, and so on.
                int trp = trip++;
                // The GUID is inserted into the SQL as quoted text, so it must not contain a
                // single quote.
                db.tryExecuteWithArgs("UPDATE TRIPINFO SET TRIP=" + trp + ",TRIPDAY=" + trp + " WHERE LOSS_GUID=? AND ACTIVE='1' AND GUID_tX='" + c.getString(5) + "'", CachedInfo._lossId);
                db.tryExecuteWithArgs("UPDATE TRIPTABLE SET TRIP=" + trp + ",TRIPDAY=" + trp + " WHERE LOSSID=? AND (IFNULL(ACTIVE,1)=1) AND GUID_tX='" + c.getString(5) + "'", CachedInfo._lossId);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(c);
        }

        try {
            DBHelper db = DBInitializer.getDbHelper();
            // After renumbering, trip 1 is "I" and every later trip is "M" unless it is already
            // "F"; a final trip keeps its type wherever it lands.
            db.tryExecuteWithArgs("UPDATE TRIPINFO SET TRIP_TYPE='I' WHERE TRIP=1 AND LOSS_GUID=? AND ACTIVE='1'", CachedInfo._lossId);
            db.tryExecuteWithArgs("UPDATE TRIPINFO SET TRIP_TYPE='M' WHERE TRIP>1 AND TRIP_TYPE <> 'F' AND LOSS_GUID=? AND ACTIVE='1'", CachedInfo._lossId);
            db.tryExecuteWithArgs("UPDATE TRIPTABLE SET TRIP_TYPE='I' WHERE TRIP=1 AND LOSSID=? AND (IFNULL(ACTIVE,1)=1)", CachedInfo._lossId);
            db.tryExecuteWithArgs("UPDATE TRIPTABLE SET TRIP_TYPE='M' WHERE TRIP>1 AND TRIP_TYPE <> 'F' AND LOSSID=? AND (IFNULL(ACTIVE,1)=1)", CachedInfo._lossId);
            updateReadingData();
        } catch (Throwable t) {
        }
        try {
            DBHelper db = DBInitializer.getDbHelper();
            // Every TRIPINFO row of the loss, active or not, is deleted here; the TripUtils calls
            // that follow run with that table emptied for this loss.
            db.tryExecuteWithArgs("DELETE FROM tripinfo WHERE LOSS_GUID=?", CachedInfo._lossId);
        } catch (Throwable t) {
        }
        TripUtils.updateTripInfo();
        TripUtils.updateReadingData();
    }

    /**
     * Re-derives trip number, day and trip GUID for every active reading of the loss in three
     * passes. The first two swallow their own errors; only the moisture pass prints them.
     */
    private void updateReadingData() {
        updateOSLog();
        updateDryLog();
        try {
            updateMMReading();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * For each active moisture reading of the loss, getTripAndTripDay on the reading's timestamp
     * gives {{trip, day}}. A non-zero trip writes TRIP, TRIPDAY and the GUID of that trip. A zero
     * trip leaves the row unchanged.
     */
    private void updateMMReading() {
        Cursor c = null;
        String args[] = {
                CachedInfo._lossId};
        String query = getMMReadingSql();
        try {
            DBHelper db = DBInitializer.getDbHelper();
            c = db.getWritableDatabase().rawQuery(query, args);
            while (c.moveToNext()) {
                int[][] trp = MitigationExceptionUtils.getTripAndTripDay(c.getString(1));
                if (trp[0][0] != 0) {
                    ContentValues cvList = new ContentValues();
                    cvList.put("TRIP", trp[0][0]);
                    cvList.put("TRIPDAY", trp[0][1]);
                    // The trip GUID is looked up by the newly derived number, so the trips must
                    // already be renumbered when this runs.
                    cvList.put("TRIPID", GenericDAO.getTripGuid(trp[0][0]));
                    db.updateRowsWithArgs("MOISTUREREADING", cvList, "UNIQUEID=?", c.getString(0));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(c);
        }
    }

    /**
     * Same re-derivation as updateMMReading for dry-log detail rows, keyed by GUID_TX and timed by
     * LOG_DET_TS; errors are swallowed.
     */
    private void updateDryLog() {
        Cursor c = null;
        String args[] = {
                CachedInfo._lossId};
        String query = getDryLogSql();
        try {
            DBHelper db = DBInitializer.getDbHelper();
            c = db.getWritableDatabase().rawQuery(query, args);
            while (c.moveToNext()) {
                int[][] trp = MitigationExceptionUtils.getTripAndTripDay(c.getString(1));
                if (trp[0][0] != 0) {
                    ContentValues cvList = new ContentValues();
                    cvList.put("TRIP", trp[0][0]);
                    cvList.put("TRIPDAY", trp[0][1]);
                    cvList.put("TRIPID", GenericDAO.getTripGuid(trp[0][0]));
                    db.updateRowsWithArgs("DRY_LOG_DETAIL", cvList, "GUID_TX=?", c.getString(0));
                }
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(c);
        }
    }

    /**
     * Same re-derivation for outside-log detail rows; errors are swallowed.
     */
    private void updateOSLog() {
        Cursor c = null;
        String args[] = {
                CachedInfo._lossId};
        String query = getOsLogSql();
        DBHelper db = DBInitializer.getDbHelper();
        try {
            c = db.getWritableDatabase().rawQuery(query, args);
            while (c.moveToNext()) {
                int[][] trp = MitigationExceptionUtils.getTripAndTripDay(c.getString(1));
                ContentValues cvList = new ContentValues();
                if (trp[0][0] != 0) {
                    cvList.put("TRIP", trp[0][0]);
                    cvList.put("TRIPDAY", trp[0][1]);
                    cvList.put("TRIPID", GenericDAO.getTripGuid(trp[0][0]));
                    db.updateRowsWithArgs("DRY_OUTSIDE_LOG_DETAIL", cvList, "GUID_TX=?", c.getString(0));
                }
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(c);
        }
    }

    /**
     * Opens the edit dialog for the trip at a list position. The stored timestamp is read again
     * from TRIPINFO and normalized to 24-hour form. The trip number passed on is derived from that
     * time by getTripAndTripDay rather than taken from the list entry.
     */
    void editTrip(int position) {
        String timeStamp = "";
        Cursor c = null;
        // Arguments follow the placeholders in order: trip number, then loss id.
        String args[] = {alTripInfo.get(position).getTrip() + "", CachedInfo._lossId};
        String query = "SELECT TIMESTAMP FROM TRIPINFO WHERE TRIP=? and active='1' and loss_guid=?";
        try {
            DBHelper db = DBInitializer.getDbHelper();
            c = db.getWritableDatabase().rawQuery(query, args);
            if (c.moveToNext()) {
                timeStamp = c.getString(0);
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(c);
        }
        timeStamp = DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp));

        int[][] trp = MitigationExceptionUtils.getTripAndTripDay(timeStamp);
        // Edit mode: the dialog shows this time, hides the final-trip checkbox and saves through
        // updateTrip.
        showRecordNewTripDialog(false, timeStamp, trp[0][0]);
    }

    /**
     * After a delete, reloads the trips and selects the one GenericDAO.getPreviousTrip returns for
     * the deleted trip's time. The cached date is set to the deleted trip's time, not that trip's
     * own. With no match, the first trip and its own time and number are used. An empty list
     * leaves selectedPosition at -1.
     */
    private void selectPreviousTrip(String timeStamp) {
        getTrips();
        selectedPosition = -1;
        try {
            if (alTripInfo != null && alTripInfo.size() > 0) {
                int maxTrip = GenericDAO.getPreviousTrip(timeStamp);
                int size = alTripInfo.size();
                for (int i = 0; i < size; i++) {
                    if (alTripInfo.get(i).getTrip() == maxTrip) {
                        selectedPosition = i;
                        CachedInfo.globalReadingDate = timeStamp;
                        CachedInfo.globalReadingTrip = maxTrip;
                        break;
                    }
                }
            }
            // Fallback when getPreviousTrip names no loaded trip: index 0, the lowest trip number.
            if (selectedPosition == -1 && alTripInfo != null && alTripInfo.size() > 0) {
                selectedPosition = 0;
                CachedInfo.globalReadingDate = alTripInfo.get(0).getTimeStamp();
                CachedInfo.globalReadingTrip = alTripInfo.get(0).getTrip();
            }
        } catch (Exception e) {
        }
    }

    /**
     * After a save, reloads the trips and selects the one GenericDAO.getTrip returns for the time
     * in etDate. It reads the dialog's date field even after the dialog was dismissed. Without a
     * match, the selection stays as resetTrip left it, -1.
     */
    private void setTripSelectPosition() {
        getTrips();
        if (alTripInfo != null && alTripInfo.size() > 0) {
            String timeStamp = DateUtil.formatTo24Hours(DateUtil.convertToDate(etDate.getText().toString()));
            int trip = GenericDAO.getTrip(timeStamp);
            int size = alTripInfo.size();
            for (int i = 0; i < size; i++) {
                if (alTripInfo.get(i).getTrip() == trip) {
                    selectedPosition = i;
                    CachedInfo.globalReadingDate = timeStamp;
                    CachedInfo.globalReadingTrip = trip;
                    break;
                }
            }
        }

    }

    /**
     * Shown when a new trip's time is close to an existing one; the message shows that trip's
     * MINDATE in 12-hour form. Ok continues with addTripRecord as if no warning had appeared, and
     * Cancel keeps the entry dialog open.
     */
    private void showTripExistsWarning(final boolean isNew, final CheckBox cb, final int trip, TripTable saveTt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        String str = "A trip ( " + DateUtil.formatTo12Hrs(DateUtil.convertToDate(saveTt.getMinDate())) + " ) exists close to the created trip ";
        builder.setMessage(str + "\n \n Do you want to create a new trip anyway ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addTripRecord(isNew, cb, trip);
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Saves the entered time. Inside the allowed range, a new trip is created, or an existing one
     * is re-timed after its current type is read into isFinal. The dialog is closed, the selection
     * reset and re-chosen from the entered time, and the list rebuilt. Outside the range, saving
     * moves to the comment popup.
     */
    private void addTripRecord(boolean isNew, CheckBox cb, int trip) {
        if (Utils.isTimeInRange(etDate.getText().toString())) {
            if (isNew) {
                createNewTrip(etDate.getText().toString(), cb.isChecked());
            } else {
                // The current type is read so updateTrip keeps it; an error or missing row leaves
                // isFinal at its previous value.
                String fquery3 = "SELECT TRIP_TYPE FROM TRIPINFO WHERE TRIP=? AND LOSS_GUID=? AND ACTIVE='1'";
                String args[] = {String.valueOf(trip), CachedInfo._lossId};
                Cursor c = null;
                try {
                    DBHelper db = DBInitializer.getDbHelper();
                    c = db.getWritableDatabase().rawQuery(fquery3, args);
                    if (c.moveToNext()) {
                        isFinal = c.getString(0);
                    }
                } catch (Throwable t) {
                } finally {
                    GenericDAO.closeCursor(c);
                }

                updateTrip(etDate.getText().toString(), trip, isFinal);
            }
            // For a later trip, createNewTrip has already dismissed and cleared newTripdlg. The
            // call here then hits null and the catch absorbs it, leaving the field null either
            // way.
            try {
                newTripdlg.dismiss();
                newTripdlg = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            resetTrip();
            setTripSelectPosition();
            populateFragment();
        } else {
            // a time outside the allowed range needs a comment
            showCommentPopup(newTripdlg, etDate.getText().toString(), trip, isFinal, cb.isChecked(), isNew);
        }
    }

    /**
     * Shows the bottom-sheet entry dialog for a trip time in create or edit mode. The dialog is
     * kept in newTripdlg and reused while that is non-null. Saving checks for an identical
     * existing time first, then for a nearby trip when creating, and then hands off to
     * addTripRecord.
     */
    public void showRecordNewTripDialog(final boolean isNew, String timeStamp, final int trip) {
        if (newTripdlg == null) {
            newTripdlg = new Dialog(this, R.style.MaterialDialogSheet);
        }
        try {
            // On a reused dialog that already has content, requestWindowFeature throws; the catch
            // absorbs it and setContentView below replaces the layout.
            newTripdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        newTripdlg.setContentView(R.layout.recordnewtripui);
        newTripdlg.getWindow().setGravity(Gravity.BOTTOM);
        newTripdlg.getWindow()
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
        // Both this button and the close icon discard the dialog and clear the field, so the next
        // call builds a fresh one.
        Button btn = (Button) newTripdlg.findViewById(R.id.buttonFactorDetails);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newTripdlg.dismiss();
                newTripdlg = null;
            }
        });
        ivClose = (ImageView) newTripdlg.findViewById(R.id.imageView1);
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newTripdlg.dismiss();
                newTripdlg = null;
            }
        });
        final CheckBox cb = (CheckBox) newTripdlg.findViewById(R.id.checkBox1);
        final float d = getResources().getDisplayMetrics().density;
        // Adds 10 dp to each side of the checkbox's existing padding, rounded to pixels. At
        // density 2.0, 10 x 2.0 + 0.5 = 20.5 truncates to 20 px.
        int widthPix = cb.getPaddingLeft() + (int) (10.0f * d + 0.5f);
        int heightPix = cb.getPaddingTop() + (int) (10.0f * d + 0.5f);
        int widthPixRight = cb.getPaddingRight() + (int) (10.0f * d + 0.5f);
        int heightPixBottom = cb.getPaddingBottom() + (int) (10.0f * d + 0.5f);
        cb.setPadding(widthPix, heightPix, widthPixRight, heightPixBottom);
        // The checkbox chooses type "F" over "M" in createNewTrip; edits keep the stored type, so
        // it is hidden.
        if (!isNew) {
            cb.setVisibility(View.GONE);
        }
        ivCal = (ImageView) newTripdlg.findViewById(R.id.imageViewInfo);
        Button imageView1 = (Button) newTripdlg.findViewById(R.id.button1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a "Required" error; nothing is saved.
                if (!StringUtil.isEmpty(etDate.getText().toString())) {
                    // isSameTrip shows its own overlap message when it returns true, and this adds
                    // a second one before stopping.
                    if (isSameTrip(etDate.getText().toString())) {
                        Utils.showMessage1(TripSelectActivity.this, "Trip already exists with given start time.");
                        return;
                    }
                    if (isNew) {
                        // A non-null TripTable means a trip lies close to this time; the user must
                        // confirm before creating.
                        TripTable saveTt = MitigationExceptionUtils.getTripTable(etDate.getText().toString());
                        if (saveTt != null) {
                            showTripExistsWarning(isNew, cb, trip, saveTt);
                        } else {
                            addTripRecord(isNew, cb, trip);
                        }
                        // The drawer is opened right after the save or the warning is started; the
                        // warning dialog is still awaiting an answer at this point.
                        mDrawerLayout.openDrawer(lnrListParent);
                    } else {
                        addTripRecord(isNew, cb, trip);
                    }
                } else {
                    etDate.setError("Required");
                }
            }
        });
        // The field is disabled and has no input type, so no keyboard is shown; its text changes
        // through DateTimePopup only.
        etDate = (EditText) newTripdlg.findViewById(R.id.editText1);
        etDate.setEnabled(false);
        if (!isNew) {
            // Edit mode pre-fills the stored time in 24-hour form; create mode leaves it empty.
            String tDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(timeStamp));
            etDate.setText(tDate);
        }
        etDate.setInputType(InputType.TYPE_NULL);
        etDate.setTag("1");
        // Acts on ACTION_DOWN only and consumes it. ed is the view the listener is attached to,
        // which is etDate, so the popup built for display is always the one with the last flag
        // false.
        etDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EditText ed = (EditText) v;
                    new DateTimePopup(TripSelectActivity.this, etDate);
                    DateTimePopup dtp;
                    if (ed == etDate) {
                        dtp = new DateTimePopup(TripSelectActivity.this, ed, 0, "", false);
                    } else {
                        dtp = new DateTimePopup(TripSelectActivity.this, ed, 0, "", true);
                    }
                    dtp.show();
                    return true;
                }
                return false;
            }
        });
        // The calendar icon opens a popup using the two-argument constructor on the same field.
        ivCal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etDate.setTag("1");
                DateTimePopup dtp = new DateTimePopup(TripSelectActivity.this, etDate);
                dtp.show();
            }
        });

        newTripdlg.show();
    }

    /**
     * Asks for a comment when the trip time is outside the allowed range. Saving requires a
     * non-empty comment. It creates the trip or re-times the existing one, refreshes the selection
     * and list, and then stores the comment against the trip's GUID.
     */
    private void showCommentPopup(Dialog container, final String date, final int trip, String tripType, final boolean checked1, final boolean isNew) {
        final Dialog commentDlg = new Dialog(this);
        // The message explaining the allowed range comes from the database and is shown above the
        // comment box.
        String template = GenericDAO.getAllowedTripRangeMessage();
        commentDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commentDlg.setContentView(R.layout.datecommentpopup2);
        final Button saveBtn = (Button) commentDlg.findViewById(R.id.imageView2);
        // The list is recreated on each popup, holding only this popup's comment box.
        alEtCommentBox = new ArrayList<EditText>();
        LinearLayout masterLayout = (LinearLayout) commentDlg.findViewById(R.id.lnrDataRows);
        masterLayout.removeAllViews();
        TableRow titleRow = new TableRow(this);
        final EditText etComment = new EditText(this);
        etComment.setBackgroundResource(R.drawable.edit_bar_placeholder3);
        TextView tvTemplate = new TextView(this);
        tvTemplate.setTextColor(getResources().getColor(R.color.lt_black));
        titleRow.addView(tvTemplate);
        tvTemplate.setText(template);
        masterLayout.addView(titleRow);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLayoutParams.setMargins(Utils.convertDpeqvPix(this, 10), Utils.convertDpeqvPix(this, 15), Utils.convertDpeqvPix(this, 10), 0);
        titleRow.setLayoutParams(titleLayoutParams);
        tvTemplate.setPadding(Utils.convertDpeqvPix(this, 10), Utils.convertDpeqvPix(this, 10), Utils.convertDpeqvPix(this, 10), Utils.convertDpeqvPix(this, 10));
        alEtCommentBox.add(etComment);
        etComment.setHint("Comment Required");
        etComment.setHintTextColor(getResources().getColor(R.color.menubarColor));
        etComment.setTextColor(getResources().getColor(R.color.lt_black));
        TableRow row = new TableRow(this);
        row.addView(etComment);
        masterLayout.addView(row);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        etComment.setLayoutParams(layoutParams);
        layoutParams.setMargins(Utils.convertDpeqvPix(this, 10), Utils.convertDpeqvPix(this, 15), Utils.convertDpeqvPix(this, 10), Utils.convertDpeqvPix(this, 10));
        // The Macro button is built with fixed 100 by 50 dp layout parameters and starts hidden.
        int width = Utils.convertDpeqvPix(this, 100);
        TableRow.LayoutParams macroLayoutParam = new TableRow.LayoutParams(width, Utils.convertDpeqvPix(this, 50));
        Button macro = new Button(this);
        macro.setText("Macro");
        macro.setLayoutParams(macroLayoutParam);
        macro.setTag(etComment);
        macro.setBackgroundResource(R.color.transparent);
        macro.setVisibility(View.GONE);
        // A rule value of 1 hides both the comment box and the save button, leaving only cancel; 0
        // shows the box; any other value keeps the layout's defaults.
        int slaRules = GenericDAO.getSlaRules1();
        if (slaRules == 1) {
            etComment.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
        } else if (slaRules == 0) {
            etComment.setVisibility(View.VISIBLE);
        }
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment decides whether anything is saved; an empty one only shows the
                // mandatory-comment message.
                if (!StringUtil.isEmpty(etComment.getText().toString())) {
                    if (isNew) {
                        // createNewTrip returns the new trip's GUID, or an empty string when it
                        // refused an overlapping time; that empty value is then what
                        // createComments receives.
                        tripId = createNewTrip(date, checked1);
                        Utils.updateLossTimeStamp(CachedInfo._lossId);
                    } else {
                        String args[] = {CachedInfo._lossId};
                        // The trip number is joined into the SQL text; the type and GUID found are
                        // kept so updateTrip preserves the type and the comment links to this
                        // trip.
                        String fquery2 = "SELECT TRIP_TYPE,GUID_TX FROM TRIPTABLE WHERE TRIP=" + trip + " AND LOSSID=? AND (IFNULL(ACTIVE,1)=1)";
                        Cursor c1 = null;
                        try {
                            DBHelper db = DBInitializer.getDbHelper();
                            c1 = db.getWritableDatabase().rawQuery(fquery2, args);
                            if (c1.moveToNext()) {
                                isFinal = c1.getString(0);
                                tripId = c1.getString(1);
                            }
                        } catch (Throwable t) {
                        } finally {
                            GenericDAO.closeCursor(c1);
                        }
                        updateTrip(date, trip, isFinal);
                    }
                    // The popup closes before the selection and list refresh, and the comment is
                    // written last, after the trip row exists.
                    commentDlg.dismiss();
                    resetTrip();
                    setTripSelectPosition();
                    populateFragment();
                    Utils.createComments(etComment.getText().toString(), tripId, "TRIP");
                } else {
                    Utils.showMessage1(TripSelectActivity.this, "Comments are mandatory to save the record");
                }
            }
        });

        Button canButn = (Button) commentDlg.findViewById(R.id.imageView1);
        canButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDlg.dismiss();
            }
        });

        commentDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        commentDlg.show();
    }

    /**
     * Builds a Yes/No dialog with an empty message whose Yes button does nothing.
     */
    private void showExitConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Information");
        builder.setMessage("");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Returns true, after showing an overlap message, when MitigationExceptionUtils.tripExists
     * reports a trip at the normalized time. The time is first normalized to 24-hour form.
     */
    private boolean isSameTrip(String newDate) {
        boolean flag = false;
        newDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(newDate));
        newDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(newDate));
        if (MitigationExceptionUtils.tripExists(newDate)) {
            Utils.showMessage1(this, "Given time overlaps with an existing trip.");
            flag = true;
        }

        return flag;
    }

    /**
     * Moves an existing trip to a new time. An overlapping time shows a message and changes
     * nothing. Otherwise the readings of that trip number get the new time and trip GUID. The
     * active TRIPTABLE row then gets MINDATE, MAXDATE, the editing user, the UTC time and dirty=1,
     * and the loss timestamp and trip numbering are refreshed.
     */
    private void updateTrip(String newDate, int tripNo, String isFinal) {
        Date d = DateUtil.convertToDate(newDate);
        String minDate = DateUtil.formatTo24Hours(d);
        MitigationExceptionUtils.getTripAndTripDay(newDate);
        newDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(minDate));
        if (MitigationExceptionUtils.tripExists(newDate)) {
            Utils.showMessage1(this, "Given time overlaps with an existing trip.");
            return;
        }

        // Adding zero minutes leaves the time unchanged, so MAXDATE is stored with the same
        // formatted value as MINDATE.
        Calendar cdr = Calendar.getInstance();
        cdr.setTime(d);
        cdr.add(Calendar.MINUTE, 0);
        String maxDate = DateUtil.formatTo24Hours(new Date(cdr.getTimeInMillis()));
        ContentValues cvList = new ContentValues();
        cvList.put("MINDATE", minDate);
        cvList.put("MAXDATE", maxDate);
        cvList.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        cvList.put("UPDATE_DT", StringUtil.getUTCTime2());
        cvList.put("dirty", 1);
        try {
            DBHelper db = DBInitializer.getDbHelper();
            // Readings are re-timed while the trip still has its old number; rearrangeTrips at the
            // end may give it a different number based on the new time.
            updateReadingTimeStamp(minDate, tripNo);
            db.updateRowsWithArgs("TRIPTABLE", cvList, "ACTIVE=1 AND TRIP=? AND LOSSID=?", String.valueOf(tripNo), CachedInfo._lossId);
            Utils.updateLossTimeStamp(CachedInfo._lossId);
            rearrangeTrips();
        } catch (Throwable t) {
        }
    }

    /**
     * Sets the time of every active reading of one trip in all three reading tables to the new
     * trip time, together with the trip's GUID.
     */
    private void updateReadingTimeStamp(String minDate, int trip) {
        updateOsLogTs(minDate, trip);
        updateDryLogTs(minDate, trip);
        updateMrReadingTs(minDate, trip);
    }

    private void updateOsLogTs(String minDate, int trip) {
        Cursor c = null;
        String args[] = {CachedInfo._lossId, String.valueOf(trip)};
        // The appended filter names TRIP without a table alias; it resolves to the detail table's
        // TRIP column.
        String query = getOsLogSql() + " AND TRIP=?";
        try {
            DBHelper db = DBInitializer.getDbHelper();
            c = db.getWritableDatabase().rawQuery(query, args);
            while (c.moveToNext()) {
                ContentValues cvList2 = new ContentValues();
                cvList2.put("LOG_DET_TS", minDate);
                // The GUID is looked up again for each row by trip number; all rows of the trip
                // receive the same value.
                cvList2.put("TRIPID", GenericDAO.getTripGuid(trip));
                db.updateRowsWithArgs("DRY_OUTSIDE_LOG_DETAIL", cvList2, "GUID_TX=?", c.getString(0));
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(c);
        }
    }

    private void updateDryLogTs(String minDate, int trip) {
        Cursor c = null;
        String args[] = {CachedInfo._lossId, String.valueOf(trip)};
        String query = getDryLogSql() + " AND TRIP=?";
        try {
            DBHelper db = DBInitializer.getDbHelper();
            c = db.getWritableDatabase().rawQuery(query, args);
            while (c.moveToNext()) {
                ContentValues cvList2 = new ContentValues();
                cvList2.put("LOG_DET_TS", minDate);
                cvList2.put("TRIPID", GenericDAO.getTripGuid(trip));
                db.updateRowsWithArgs("DRY_LOG_DETAIL", cvList2, "GUID_TX=?", c.getString(0));
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(c);
        }
    }

    private void updateMrReadingTs(String minDate, int trip) {
        Cursor c = null;
        String args[] = {CachedInfo._lossId, String.valueOf(trip)};
        String query = getMMReadingSql() + " AND TRIP=?";
        try {
            DBHelper db = DBInitializer.getDbHelper();
            c = db.getWritableDatabase().rawQuery(query, args);
            while (c.moveToNext()) {
                ContentValues cvList3 = new ContentValues();
                // Moisture readings keep their time in TIMESTAMP, while both log detail tables use
                // LOG_DET_TS.
                cvList3.put("TIMESTAMP", minDate);
                cvList3.put("TRIPID", GenericDAO.getTripGuid(trip));
                db.updateRowsWithArgs("MOISTUREREADING", cvList3, "UNIQUEID=?", c.getString(0));
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(c);
        }
    }

    /**
     * Inserts a trip for the given date text into TRIPINFO and TRIPTABLE under one GUID and
     * returns that GUID. The parameter named trip is the entered date, and isFinal is the checkbox
     * state. An overlap with an existing trip shows a message and returns an empty string without
     * inserting.
     */
    private String createNewTrip(String trip, boolean isFinal) {
        Date d = DateUtil.convertToDate(trip);
        String minDate = DateUtil.formatTo24Hours(d);
        MitigationExceptionUtils.getTripAndTripDay(trip);
        String tripTime = DateUtil.formatTo24Hours(DateUtil.convertToDate(minDate));
        boolean initialTrip = false;
        // The first trip of a loss skips the overlap check and is always created as trip 1, day 1,
        // type "I".
        if (alTripInfo == null || alTripInfo.size() == 0) {
            initialTrip = true;
            mDrawerLayout.openDrawer(lnrListParent);
        }
        if (!initialTrip && MitigationExceptionUtils.tripExists(tripTime)) {
            Utils.showMessage1(this, "Given time overlaps with an existing trip.");
            return "";
        }

        String guid;
        if (initialTrip) {
            DBHelper db = DBInitializer.getDbHelper();
            ContentValues cvList = new ContentValues();
            // One GUID ties the TRIPINFO row to its TRIPTABLE row; rearrangeTrips relies on that
            // to renumber both.
            guid = StringUtil.getGuid();
            cvList.put("GUID_TX", guid);
            cvList.put("LOSS_GUID", CachedInfo._lossId);
            cvList.put("TIMESTAMP", DateUtil.formatTo24Hours(d));
            cvList.put("TRIP", 1);
            cvList.put("TRIPDAY", 1);
            cvList.put("TRIP_TYPE", "I");
            cvList.put("MINDATE", DateUtil.formatTo24Hours(d));
            Calendar cdr = Calendar.getInstance();
            cdr.setTime(d);
            cdr.add(Calendar.MINUTE, 0);
            Date maxDate = new Date(cdr.getTimeInMillis());
            cvList.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));
            cvList.put("ACTIVE", 1);
            try {
                db.insertRow("TRIPINFO", cvList);
            } catch (Throwable t) {
            }

            // The TRIPTABLE row also records creation time, creating user and dirty=1, none of
            // which TRIPINFO holds.
            ContentValues cvList1 = new ContentValues();
            cvList1.put("LOSS_ID_NB", CachedInfo._lossId);
            cvList1.put("MINDATE", DateUtil.formatTo24Hours(d));
            cvList1.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));
            cvList1.put("TRIP", 1);
            cvList1.put("TRIPDAY", 1);
            cvList1.put("GUID_TX", guid);
            cvList1.put("LOSSID", CachedInfo._lossId);
            cvList1.put("ACTIVE", 1);
            cvList1.put("TRIP_TYPE", "I");
            cvList1.put("CREATION_DT", StringUtil.getUTCTime2());
            cvList1.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cvList1.put("dirty", 1);
            try {
                db.insertRow("TRIPTABLE", cvList1);
            } catch (Throwable t) {
            }
            // Numbering and types are normalized by rearrangeTrips even for a single trip.
            rearrangeTrips();
        } else {
            DBHelper db = DBInitializer.getDbHelper();

            ContentValues cvList = new ContentValues();
            guid = StringUtil.getGuid();
            Date creDate = DateUtil.convertToDate(trip);
            cvList.put("GUID_TX", guid);
            cvList.put("LOSS_GUID", CachedInfo._lossId);
            cvList.put("TIMESTAMP", DateUtil.formatTo24Hours(creDate));
            // The new number is one past the last loaded trip; alTripInfo is ordered by TRIP, so
            // with trips 1 to 3 the new trip is 4. rearrangeTrips below then moves it to the place
            // its time gives it.
            int creTrip = alTripInfo.get(alTripInfo.size() - 1).getTrip() + 1;
            cvList.put("TRIP", creTrip);
            cvList.put("TRIPDAY", creTrip);
            // The checkbox makes the trip final ("F"); otherwise it is a middle trip ("M").
            if (isFinal) {
                cvList.put("TRIP_TYPE", "F");
            } else {
                cvList.put("TRIP_TYPE", "M");
            }
            cvList.put("ACTIVE", 1);
            cvList.put("MINDATE", DateUtil.formatTo24Hours(creDate));
            Calendar cdr = Calendar.getInstance();
            cdr.setTime(creDate);
            cdr.add(Calendar.MINUTE, 0);
            Date maxDate = new Date(cdr.getTimeInMillis());
            cvList.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));
            try {
                db.insertRow("TRIPINFO", cvList);
            } catch (Throwable t) {
            }

            ContentValues cvList2 = new ContentValues();
            cvList2.put("LOSS_ID_NB", CachedInfo._lossId);
            cvList2.put("MINDATE", DateUtil.formatTo24Hours(creDate));
            cvList2.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));
            cvList2.put("TRIP", creTrip);
            cvList2.put("TRIPDAY", creTrip);
            cvList2.put("LOSSID", CachedInfo._lossId);
            cvList2.put("GUID_TX", guid);
            if (isFinal) {
                cvList2.put("TRIP_TYPE", "F");
            } else {
                cvList2.put("TRIP_TYPE", "M");
            }
            cvList2.put("ACTIVE", 1);
            cvList2.put("CREATION_DT", StringUtil.getUTCTime2());
            cvList2.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cvList2.put("dirty", 1);

            try {

                db.insertRow("TRIPTABLE", cvList2);
            } catch (Throwable t) {
            }
            // Unlike the first-trip path, this path also closes and clears the entry dialog,
            // resets the selection and rebuilds the list itself.
            rearrangeTrips();
            newTripdlg.dismiss();
            newTripdlg.cancel();
            newTripdlg = null;
            resetTrip();
            populateFragment();

        }
        // Runs for both paths; the overlap path has already returned before it.
        Utils.updateLossTimeStamp(CachedInfo._lossId);
        return guid;
    }

    /**
     * True for any job type other than FIRE or CONSTRUCTION, compared after trimming and
     * upper-casing; " fire " counts as fire, and a blank type counts as water.
     */
    private boolean iSJobTypeWater() {
        Loss loss = GenericDAO.getLoss(CachedInfo._lossId,"1");
        return !"FIRE".equals(loss.get_jobType().trim().toUpperCase()) && !"CONSTRUCTION".equals(loss.get_jobType().trim().toUpperCase());
    }

    public enum DynamicWkFlow{
        SMARTITEMS,ACTIONITEMS,DATES,WORKAUTHORIZATION,DTRYINGENVIRONMENTACTIVITY,FLOORPLANNER,DRYCHAMBER,
        DAMAGEINFO,READINGS,EQUIPMENT,CUSTOMPRICING,LINEITEMS, NOTES,PICTURE,EXPORTLOSS,REPORT,ESTIMATE
    }

    /**
     * Maps the seven fire rows 0 to 6 to their screens; position 7 (cancel) has no entry, so a
     * lookup for it returns null.
     */
    private void createFireJobMap() {
        _hmFlowAndClassName.clear();
        _hmFlowAndClassName.put(DATES_FIRE, "com.fenrotix.mitigation.EditDatesActivity");
        _hmFlowAndClassName.put(WORKAUTHORIZATION_FIRE, "com.fenrotix.mitigation.WoTemplateSelectActivity");
        _hmFlowAndClassName.put(FLOORPLANNER_FIRE, "com.fenrotix.mitigation.FpDefinitionActivity");
        _hmFlowAndClassName.put(LINEITEMS_FIRE, "com.fenrotix.mitigation.LineItemsAreaSelectActivity");
        _hmFlowAndClassName.put(PICTURE_FIRE, "com.fenrotix.mitigation.PicCategorySelectActivity");
        _hmFlowAndClassName.put(NOTES_FIRE, "com.fenrotix.mitigation.LossNotesActivity");
        _hmFlowAndClassName.put(EXPORTLOSS_FIRE, "com.fenrotix.mitigation.ExportActivity");
    }

    /**
     * Maps the water rows to their screens; position 15 (cancel) has no entry.
     */
    private void createMap() {
        _hmFlowAndClassName.clear();
        _hmFlowAndClassName.put(ACTIONITEMS, "com.fenrotix.mitigation.ViewActionItem");
        _hmFlowAndClassName.put(WORKAUTHORIZATION, "com.fenrotix.mitigation.WoTemplateSelectActivity");
        _hmFlowAndClassName.put(FLOORPLANNER, "com.fenrotix.mitigation.FpDefinitionActivity");
        _hmFlowAndClassName.put(DAMAGEINFO, "com.fenrotix.mitigation.ClassAndCategoryinfo");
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
        _hmFlowAndClassName.put(EXPORTLOSS, "com.fenrotix.mitigation.ExportActivity");
    }

    /**
     * Looks up the class for a row position in the last map built and loads it. A missing entry or
     * unknown class returns null.
     */
    private Class<Activity> getClass(int flowkey) {
        Class<Activity> c = null;
        String className = _hmFlowAndClassName.get(flowkey);
        if (className != null) {
            try {
                c = (Class<Activity>) Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return c;
    }

    /**
     * Drawer adapter for the built-in option list and the client-defined step list. iconFlags
     * holds one status code per row: 0 red, 1 green, 2 yellow. It starts all green and is filled
     * by setIconFlags in built-in mode only.
     */
    class CustomAdapter extends ArrayAdapter<Object> {
        byte[] iconFlags = null;
        boolean _isDynWorkFlow;

        public CustomAdapter(Context context, boolean isDynWorkFlow) {
            // The labels array is taken from the activity at construction, so _listData must be
            // filled before the adapter is created.
            super(TripSelectActivity.this, R.layout.row32, TripSelectActivity.this
                    ._listData);
            _isDynWorkFlow = isDynWorkFlow;
            // Dynamic mode sizes the flags by the step list and built-in mode by the label array;
            // in both cases that matches the row count.
            if (isDynWorkFlow)
                iconFlags = new byte[TripSelectActivity.this._alWgItems.size()];
            else
                iconFlags = new byte[TripSelectActivity.this._listData.length];

            for (int i = 0; i < iconFlags.length; i++) {
                iconFlags[i] = 1;
            }
            // Status lookups query the database; any exception is printed and leaves the remaining
            // flags green.
            try {
                if (!isDynWorkFlow)
                    setIconFlags();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setIconFlags() {
            if (!iSJobTypeWater()) {
                // Fire and construction rows follow the fire option constants.
                for (int i = 0; i < iconFlags.length; i++) {
                    // A fire row's index is read as one of the fire constants; indices 6 and 7
                    // have no case here and keep flag 1.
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
            // In a water job each row index is read as one of the water constants, so the order of
            // Utils.alWkFlowOptions has to line up with them for the colours to match the labels.
            for (int i = 0; i < iconFlags.length; i++) {
                switch (i) {
                    case DATES:
                        iconFlags[i] = (byte) getDateColorCode1();
                        break;
                    case WORKAUTHORIZATION:
                        iconFlags[i] = (byte) getFormColorValue1();
                        break;
                    case EQUIPMENT:
                        iconFlags[i] = (byte) getEquipmentImage();
                        break;
                    // Action items invert the usual sense: existing open items give 0 (red) and
                    // none give 1 (green).
                    case ACTIONITEMS:
                        iconFlags[i] = (byte) getActionItemColorCode();
                        break;
                    case LINEITEMS:
                        iconFlags[i] = (byte) getLineItemImage();
                        break;
                    case ESTIMATE:
                        iconFlags[i] = (byte) getPriceListImage();
                        break;

                    case DAMAGEINFO:
                        iconFlags[i] = (byte) getWaterDamageColorCode1();
                        break;

                    case DRYCHAMBER:
                        iconFlags[i] = (byte) getDryingChamberImage();
                        break;
                    case READINGS:
                        iconFlags[i] = (byte) getReadingImage();
                        break;
                    case CUSTOMPRICING:
                        iconFlags[i] = (byte) getCustomPricingColorCode();
                        break;
                    // A floor plan counts as complete only when isFloorPlanCompleted returns 1;
                    // any other value is red.
                    case FLOORPLANNER:
                        if (IconUtils.isFloorPlanCompleted() == 1) {
                            iconFlags[i] = 1;
                            break;
                        }
                        iconFlags[i] = 0;
                        break;
                    case PICTURE:
                        if (!isHasPictures()) {
                            iconFlags[i] = 0;
                        } else {
                            iconFlags[i] = 1;
                        }
                        break;
                    case NOTES:
                        if (!isHasNotes()) {
                            iconFlags[i] = 0;
                        } else {
                            iconFlags[i] = 1;
                        }
                        break;
                    default:

                        break;
                }
            }
        }

        /**
         * Each call inflates a fresh row rather than reusing convertView, so the status queries
         * run again for every row shown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row32, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(_listData[position]);
            label.setTextColor(Color.WHITE);

            String str = StringUtil.toString(_listData[position]);
            ImageView image1 = (ImageView) row.findViewById(R.id.icon);
            ImageView image2 = (ImageView) row.findViewById(R.id.icon1);
            image2.setVisibility(View.VISIBLE);
            // Built-in rows take their status and category icons from the row position; dynamic
            // rows take them from the step name.
            if (!_isDynWorkFlow) {
                setIcon(image1, position);
                setIcon3(image2, position);

            } else {
                setDynamicWfIcon2(image1, position);
                setIcon2(image2, position);
            }
            // Report and export rows keep their category icon but hide the status icon, matched
            // case-insensitively on the label.
            if ("REPORT".equalsIgnoreCase(str) || "EXPORT".equalsIgnoreCase(str)) {
                image1.setVisibility(View.INVISIBLE);
            }
            return row;
        }

        /**
         * Chooses the status icon of a client-defined step from its name. Each test is separate,
         * and a name matching none keeps the layout's default image. Most checks map 0 to red, 1
         * to green and 2 to yellow.
         */
        private void setDynamicWfIcon2(ImageView icon, int position) {
            WorkGroupItems step = _alWgItems.get(position);
            String dynamicWf = step.get_stepNm();
            if ("DATES".equalsIgnoreCase(dynamicWf)) {
                if (getDateColorCode1() == 1) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else {
                    icon.setImageResource(R.drawable.tripyellow);
                }
            }
            // SMARTITEMS shares the forms status with WORKAUTHORIZATION: 0 red when exactly one of
            // the two form groups is complete, 1 green when both are, 2 yellow when neither is.
            if ("WORKAUTHORIZATION".equalsIgnoreCase(dynamicWf) || "SMARTITEMS".equalsIgnoreCase(dynamicWf)) {
                int colorCode = getFormColorValue1();
                switch (colorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;

                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;

                    case 2:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;

                    default:

                        break;
                }
            }
            if ("FLOORPLANNER".equalsIgnoreCase(dynamicWf)) {
                if (IconUtils.isFloorPlanCompleted() == 1) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            }
            // This index uses the opposite order to the other steps: 1 is yellow and 2 is green.
            if ("CLASSNCATEGORY".equalsIgnoreCase(dynamicWf)) {
                int categoryCnt = GenericDAO.getWorkFlowColorIndex("");
                switch (categoryCnt) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    default:

                        break;
                }
            }
            // 0 means no drying chambers (red). 1 means all confirmed or the job not completed
            // (green). 2 means unconfirmed chambers on a completed job (yellow).
            if ("DRYCHAMBER".equalsIgnoreCase(dynamicWf)) {
                int colorCode = getDryingChamberImage();
                switch (colorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    default:

                        break;
                }
            }
            if ("READINGS".equalsIgnoreCase(dynamicWf)) {
                int readingColorCode = getReadingImage();
                switch (readingColorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;

                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    default:
                        break;
                }
            }
            // Any moisture reading gives green; none gives yellow, never red.
            if ("MOISTUREMAP".equalsIgnoreCase(dynamicWf)) {
                if (isMoistureReadingExists()) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else {
                    icon.setImageResource(R.drawable.tripyellow);
                }
            }
            // Only 0 and 1 occur here, so equipment is either red or green.
            if ("EQUIPMENT".equalsIgnoreCase(dynamicWf)) {
                int colorCode = getEquipmentImage();
                switch (colorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    default:

                        break;
                }
            }
            if ("CUSTOMPRICING".equalsIgnoreCase(dynamicWf)) {
                int customPricingCode = getCustomPricingColorCode();
                switch (customPricingCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    default:

                        break;
                }
            }
            if ("LINEITEMS".equalsIgnoreCase(dynamicWf)) {
                int lineItemImageColorCode = getLineItemImage();
                switch (lineItemImageColorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    default:

                        break;
                }
            }
            if ("NOTES".equalsIgnoreCase(dynamicWf)) {
                if (!isHasNotes()) {
                    icon.setImageResource(R.drawable.tripred);
                } else {
                    icon.setImageResource(R.drawable.tripgreen);
                }
            }
            if ("PICTURE".equalsIgnoreCase(dynamicWf)) {
                if (!isHasPictures()) {
                    icon.setImageResource(R.drawable.tripred);
                } else {
                    icon.setImageResource(R.drawable.tripgreen);
                }
            }
            // The export image is set and then hidden, so the status slot of this row stays blank.
            if ("EXPORTLOSS".equalsIgnoreCase(dynamicWf)) {
                icon.setImageResource(R.drawable.exportsmall);
                icon.setVisibility(View.INVISIBLE);
            }
            if ("REPORT".equalsIgnoreCase(dynamicWf)) {
                icon.setImageResource(R.drawable.report2);
                icon.setVisibility(View.INVISIBLE);
            }
            // "ASSET" is matched without regard to case, while "ASSETS" must be upper case to
            // match.
            if ("ASSET".equalsIgnoreCase(dynamicWf) || "ASSETS".equals(dynamicWf)) {
                icon.setVisibility(View.INVISIBLE);
            }
            if ("ESTIMATE".equalsIgnoreCase(dynamicWf)) {
                int priceImgCode = getPriceListImage();
                switch (priceImgCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    default:

                        break;
                }
            }

            // getDryingEnvColorCode1 is used here in place of the colour-valued
            // getDryingEnvColorCode.
            if ("DRYINGENV".equalsIgnoreCase(dynamicWf)) {
                int dryingEnvColorCode = getDryingEnvColorCode1();
                switch (dryingEnvColorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;

                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;

                    default:
                        break;
                }
            }

            if ("WATERDAMAGE".equalsIgnoreCase(dynamicWf)) {
                int waterDamageColorCode = getWaterDamageColorCode1();
                switch (waterDamageColorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    default:

                        break;
                }
            }
        }

        /**
         * Sets the category icon of a client-defined step from its name; the first match returns,
         * and an unknown name keeps the layout's default image.
         */
        private void setIcon2(ImageView icon, int position) {
            WorkGroupItems step = _alWgItems.get(position);
            String stepKey = step.get_stepNm();
            // The step names checked here are the same upper-case keys that handleEvent looks up
            // in keyAndClass.
            if ("ACTIONITEMS".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.alert);
                return;
            }
            if ("DATES".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.calendartrip3);
                return;
            }
            if ("WORKAUTHORIZATION".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.formtrip2);
                return;
            }
            if ("FLOORPLANNER".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.plantrip);
                return;
            }
            if ("WATERDAMAGE".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.floodedhousetrip);
                return;
            }
            if ("DRYCHAMBER".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.heatingtrip);
                return;
            }
            if ("EQUIPMENT".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.toolstrip);
                return;
            }
            if ("READINGS".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.reporttrip);
                return;
            }
            if ("LINEITEMS".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.dropdowntrip);
                return;
            }
            if ("PICTURE".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.picturetrip);
                return;
            }
            if ("NOTES".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.posttrip);
                return;
            }
            if ("EXPORTLOSS".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.uploadtrip);
                return;
            }
            if ("REPORT".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.analyticstrip);
                return;
            }
            if ("MOISTUREMAP".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.reporttrip);
                return;
            }
            if ("DRYINGENV".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.forest);
                return;
            }
            if ("CUSTOMPRICING".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.moneytrip);
                return;
            }
        }

        /**
         * Sets the category icon of a built-in row from its position, compared with the water-job
         * constants whatever the job type. Positions 11, 12, 14, 15 and 16 use literal numbers.
         * Position 13 matches nothing and keeps the default image.
         */
        private void setIcon3(final ImageView imageView, final int position) {
            if (position == ACTIONITEMS) {
                imageView.setImageResource(R.drawable.alert);
            } else if (position == DATES) {
                imageView.setImageResource(R.drawable.calendartrip3);
            } else if (position == WORKAUTHORIZATION) {
                imageView.setImageResource(R.drawable.formtrip2);
            } else if (position == FLOORPLANNER) {
                imageView.setImageResource(R.drawable.plantrip);
            } else if (position == DAMAGEINFO) {
                imageView.setImageResource(R.drawable.floodedhousetrip);
            } else if (position == DRYCHAMBER) {
                imageView.setImageResource(R.drawable.heatingtrip);
            } else if (position == EQUIPMENT) {
                imageView.setImageResource(R.drawable.toolstrip);
            } else if (position == READINGS) {
                imageView.setImageResource(R.drawable.reporttrip);
            } else if (position == LINEITEMS) {
                imageView.setImageResource(R.drawable.dropdowntrip);
            } else if (position == PICTURE) {
                imageView.setImageResource(R.drawable.picturetrip);
            } else if (position == NOTES) {
                imageView.setImageResource(R.drawable.posttrip);
            } else if (position == 11) {
                // Position 11 gets the upload image and 12 the analytics image; 14 to 16 all get
                // the reports image.
                imageView.setImageResource(R.drawable.uploadtrip);
            } else if (position == 12) {
                imageView.setImageResource(R.drawable.analyticstrip);
            } else if (position == 14) {
                imageView.setImageResource(R.drawable.reporttrip);
            } else if (position == 15) {
                imageView.setImageResource(R.drawable.reporttrip);
            } else if (position == 16) {
                imageView.setImageResource(R.drawable.reporttrip);
            }
        }

        /**
         * Fire export and cancel rows get their own icons. Other rows below 12 take their colour
         * from iconFlags; a flag outside 0-2 leaves the default image. Position 13 is the report
         * row, where the icon is hidden, and position 14 is the export row. Any other row gets the
         * back icon.
         */
        private void setIcon(ImageView imageView, final int position) {
            // Condition order matters: the fire check must come first, because positions 6 to 11
            // of a fire list would otherwise be coloured from iconFlags.
            if (position >= EXPORTLOSS_FIRE && position < 12 && !iSJobTypeWater()) {
                imageView.setImageResource(position == EXPORTLOSS_FIRE ? R.drawable.exportsmall : R.drawable.backsmall);
            } else if (position < 12) {
                // Flags outside 0 to 2 match no branch and leave the default image.
                if (iconFlags[position] == 0) {
                    imageView.setImageResource(R.drawable.tripred);
                } else if (iconFlags[position] == 1) {
                    imageView.setImageResource(R.drawable.tripgreen);
                } else if (iconFlags[position] == 2) {
                    imageView.setImageResource(R.drawable.tripyellow);
                }
            } else if (position == REPORT) {
                imageView.setImageResource(R.drawable.report2);
                imageView.setVisibility(View.INVISIBLE);
            } else if (position == EXPORTLOSS) {
                imageView.setImageResource(R.drawable.exportsmall);
            } else {
                imageView.setImageResource(R.drawable.backsmall);
            }
        }
    }

    /**
     * Adapter for the drawer rows of a trip's workflow steps, backed by the label array built in
     * initializeMenuItems or initializeMenuItems3. Row i is step i of alTripWfItems, and the extra
     * trailing row is recognised by position equal to that list's size.
     */
    class DrawerIconicAdapter extends ArrayAdapter {
        /**
         * Read in getView to choose between the trip-step icons and the client-step icons; it
         * starts false.
         */
        boolean _isDynWorkFlow;
        String[] _data;

        /**
         * The array is kept in _data for labels and also handed to ArrayAdapter, which bases the
         * row count on its length.
         */
        DrawerIconicAdapter(String[] data) {
            super(TripSelectActivity.this, R.layout.row32, data);
            _data = data;
        }

        /**
         * Inflates a fresh row per call with the label in white. Both icons are then set from the
         * trip step at this position. Any exception while choosing icons is printed and the status
         * icon hidden.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // Rows are not recycled, so every scroll re-runs the status lookups for the rows
            // coming into view.
            View row = inflater.inflate(R.layout.row32, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(_data[position]);
            label.setTextColor(Color.WHITE);
            ImageView image1 = (ImageView) row.findViewById(R.id.icon);
            ImageView image2 = (ImageView) row.findViewById(R.id.icon1);
            image2.setVisibility(View.VISIBLE);
            try {
                // For the trailing row, setIcon hides the status icon and returns before touching
                // alTripWfItems.
                setIcon(image1, position);
                if ("EXPORT".equalsIgnoreCase(_data[position])) {
                    image1.setVisibility(View.INVISIBLE);
                } else if ("REPORT".equalsIgnoreCase(_data[position])) {
                    image1.setVisibility(View.INVISIBLE);
                }
                // With _isDynWorkFlow false, the status icon comes from setIcon and the category
                // icon from setIcon2; otherwise only the client-step status icon is set.
                if (!_isDynWorkFlow) {
                    setIcon(image1, position);
                    setIcon2(image2, position);
                } else {
                    setDynamicWfIcon(image1, position);
                }
            } catch (Exception e) {
                e.printStackTrace();
                image1.setVisibility(View.INVISIBLE);
            }
            return row;
        }

        /**
         * Status icon for a client-defined step, chosen by step name as in CustomAdapter's
         * setDynamicWfIcon2. Unlike that method, this one also colours ACTIONITEMS and leaves the
         * export image visible.
         */
        private void setDynamicWfIcon(ImageView icon, int position) {
            String dynamicWf = _alWgItems.get(position).get_stepNm();
            if ("DATES".equalsIgnoreCase(dynamicWf)) {
                if (getDateColorCode1() == 1) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else {
                    icon.setImageResource(R.drawable.tripyellow);
                }
            }
            if ("WORKAUTHORIZATION".equalsIgnoreCase(dynamicWf) || "SMARTITEMS".equalsIgnoreCase(dynamicWf)) {
                int colorCode = getFormColorValue1();
                switch (colorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    default:
                        break;
                }
            }
            // No open action items gives 1 (green); any open item gives 0 (red).
            if ("ACTIONITEMS".equalsIgnoreCase(dynamicWf)) {
                int actionItemColorCode = getActionItemColorCode();
                switch (actionItemColorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    default:
                        break;
                }
            }
            if ("FLOORPLANNER".equalsIgnoreCase(dynamicWf)) {
                if (IconUtils.isFloorPlanCompleted() == 1) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            }
            if ("CLASSNCATEGORY".equalsIgnoreCase(dynamicWf)) {
                int categoryCnt = GenericDAO.getWorkFlowColorIndex("");
                switch (categoryCnt) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    default:
                        break;
                }
            }
            if ("DRYCHAMBER".equalsIgnoreCase(dynamicWf)) {
                int colorCode = getDryingChamberImage();
                switch (colorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    default:
                        break;
                }
            }
            if ("READINGS".equalsIgnoreCase(dynamicWf)) {
                int readingColorCode = getReadingImage();
                switch (readingColorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    default:
                        break;
                }
            }
            if ("MOISTUREMAP".equalsIgnoreCase(dynamicWf)) {
                if (isMoistureReadingExists()) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else {
                    icon.setImageResource(R.drawable.tripyellow);
                }
            }
            if ("EQUIPMENT".equalsIgnoreCase(dynamicWf)) {
                int colorCode = getEquipmentImage();
                switch (colorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    default:
                        break;
                }
            }
            if ("CUSTOMPRICING".equalsIgnoreCase(dynamicWf)) {
                int customPricingCode = getCustomPricingColorCode();
                switch (customPricingCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    default:
                        break;
                }
            }
            if ("LINEITEMS".equalsIgnoreCase(dynamicWf)) {
                int lineItemImageColorCode = getLineItemImage();
                switch (lineItemImageColorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    default:
                        break;
                }
            }
            // Same result as the negated test used in CustomAdapter: notes present give green.
            if ("NOTES".equalsIgnoreCase(dynamicWf)) {
                if (isHasNotes()) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            }
            if ("PICTURE".equalsIgnoreCase(dynamicWf)) {
                if (isHasPictures()) {
                    icon.setImageResource(R.drawable.tripgreen);
                } else {
                    icon.setImageResource(R.drawable.tripred);
                }
            }
            if ("EXPORTLOSS".equalsIgnoreCase(dynamicWf)) {
                icon.setImageResource(R.drawable.exportsmall);
            }
            if ("REPORT".equalsIgnoreCase(dynamicWf)) {
                icon.setImageResource(R.drawable.report2);
                icon.setVisibility(View.INVISIBLE);
            }
            if ("ASSET".equalsIgnoreCase(dynamicWf) || "ASSETS".equals(dynamicWf)) {
                icon.setVisibility(View.INVISIBLE);
            }
            if ("ESTIMATE".equalsIgnoreCase(dynamicWf)) {
                int priceImgCode = getPriceListImage();
                switch (priceImgCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    default:
                        break;
                }
            }
            if ("DRYINGENV".equalsIgnoreCase(dynamicWf)) {
                int dryingEnvColorCode = getDryingEnvColorCode1();
                switch (dryingEnvColorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    default:
                        break;
                }
            }
            if ("WATERDAMAGE".equalsIgnoreCase(dynamicWf)) {
                int waterDamageColorCode = getWaterDamageColorCode();
                switch (waterDamageColorCode) {
                    case 0:
                        icon.setImageResource(R.drawable.tripred);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.tripgreen);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.tripyellow);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Category icon for a trip step, chosen by its key. The trailing row gets no icon, and an
         * unknown key keeps the layout's default image.
         */
        private void setIcon2(ImageView icon, int position) {
            // The trailing row sits one past the last step, so its position equals the size of the
            // step list.
            if (position == alTripWfItems.size()) {
                icon.setVisibility(View.INVISIBLE);
                return;
            }
            String stepKey = alTripWfItems.get(position).getWfStepKey();
            if ("ACTIONITEMS".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.alert);
            } else if ("DATES".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.calendartrip3);
            } else if ("WORKAUTHORIZATION".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.formtrip2);
            } else if ("FLOORPLANNER".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.plantrip);
            } else if ("WATERDAMAGE".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.floodedhousetrip);
            } else if ("DRYCHAMBER".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.heatingtrip);
            } else if ("EQUIPMENT".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.toolstrip);
            } else if ("READINGS".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.reporttrip);
            } else if ("LINEITEMS".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.dropdowntrip);
            } else if ("PICTURE".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.picturetrip);
            } else if ("NOTES".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.posttrip);
            } else if ("EXPORTLOSS".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.uploadtrip);
            } else if ("REPORT".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.analyticstrip);
            } else if ("MOISTUREMAP".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.reporttrip);
            } else if ("DRYINGENV".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.forest);
            } else if ("CUSTOMPRICING".equalsIgnoreCase(stepKey)) {
                icon.setImageResource(R.drawable.moneytrip);
            }
        }

        /**
         * Status icon for a trip step, chosen by its key through the workflow icon helpers. The
         * trailing row is hidden. The chosen drawable is decoded and scaled to 40 by 40 px with
         * FIT scaling; when no bitmap comes back, the resource is set directly instead.
         */
        private void setIcon(ImageView icon, int position) {
            if (position == alTripWfItems.size()) {
                icon.setVisibility(View.INVISIBLE);
                return;
            }
            TripWorkflowItems step = alTripWfItems.get(position);
            // Each step carries default, warning and error colours as "r,g,b" text; for example,
            // "0,128,255" becomes an opaque ARGB value with those three channels.
            int[] defColor = getParsedColor(step.getWfStepDefColor());
            int[] warnColor = getParsedColor(step.getWfStepWarnColor());
            int[] errColor = getParsedColor(step.getWfStepErrColor());
            int defArgb = Color.argb(255, defColor[0], defColor[1], defColor[2]);
            int warnArgb = Color.argb(255, warnColor[0], warnColor[1], warnColor[2]);
            int errArgb = Color.argb(255, errColor[0], errColor[1], errColor[2]);
            // Stays 0 for the singular key "ACTIONITEM", which is excluded from the lookup below.
            int iconRes = 0;
            String stepKey = step.getWfStepKey();
            // Readings and the moisture map are judged for the trip cached in
            // CachedInfo.globalReadingTrip, the one selected in this activity.
            if ("READINGS".equalsIgnoreCase(stepKey)) {
                iconRes = getWorkFlowReadingColorCode("READINGS", defArgb, warnArgb, errArgb, CachedInfo.globalReadingTrip);
            } else if ("MOISTUREMAP".equalsIgnoreCase(stepKey)) {
                iconRes = getWorkFlowPopupIcon("MOISTUREMAP", defArgb, warnArgb, errArgb, CachedInfo.globalReadingTrip);
            } else if (!"ACTIONITEM".equalsIgnoreCase(stepKey)) {
                iconRes = getWorkFlowPopupIcon(stepKey, defArgb, warnArgb, errArgb, CachedInfo.globalReadingTrip);
            }
            Bitmap bitmap = BitmapFactory.decodeResource(TripSelectActivity.this.getResources(), iconRes);
            // Only a decoded bitmap is scaled; otherwise the resource id goes straight to the
            // image view.
            if (bitmap != null) {
                icon.setImageBitmap(ScalingUtilities.createScaledBitmap(bitmap, 40, 40,
                        ScalingUtilities.ScalingLogic.FIT));
            } else {
                icon.setImageResource(iconRes);
            }
        }

        /**
         * Green when IconUtils reports Color.GREEN for the trip's readings. Otherwise red when
         * IconUtils.getOrangeColor returns 0, and yellow for any other value.
         */
        private int getWorkFlowReadingColorCode(String stepKey, int defColor, int warnColor, int errColor, int trip) {
            if (IconUtils.getReadingColorCode1(trip) == Color.GREEN) {
                return R.drawable.tripgreen;
            }
            return IconUtils.getOrangeColor() == 0 ? R.drawable.tripred : R.drawable.tripyellow;
        }

        // returns the status icon of a workflow step, 0 for unknown steps
        private int getWorkFlowPopupIcon(String stepKey, int defColor, int warnColor, int errColor, int trip) {
            // A break in any case means green, through the return after the switch. An unknown key
            // returns 0, and a null key throws from the string switch, which getView's catch
            // absorbs.
            switch (stepKey) {
                // Not green gives red or yellow depending on getOrangeColor, the same rule as
                // readings.
                case "CUSTOMPRICING":
                    if (getCustomPricingColorCode() == Color.GREEN) {
                        break;
                    }
                    return IconUtils.getOrangeColor() == 0 ? R.drawable.tripred : R.drawable.tripyellow;
                // Not green gives red when the code equals the orange value and yellow otherwise.
                case "DRYINGENV": {
                    int dryingEnvColorCode = getDryingEnvColorCode();
                    if (dryingEnvColorCode == Color.GREEN) {
                        break;
                    }
                    return dryingEnvColorCode == IconUtils.getOrangeColor() ? R.drawable.tripred : R.drawable.tripyellow;
                }
                // Orange gives red and yellow gives yellow; any other value, including green,
                // falls through to green.
                case "WATERDAMAGE": {
                    int waterDamageColorCode = getWaterDamageColorCode();
                    if (waterDamageColorCode == IconUtils.getOrangeColor()) {
                        return R.drawable.tripred;
                    }
                    if (waterDamageColorCode == Color.YELLOW) {
                        return R.drawable.tripyellow;
                    }
                    break;
                }
                // 1 from isFloorPlanCompleted is green, 2 is the orange value and therefore red,
                // and any other value is yellow.
                case "FLOORPLANNER": {
                    int floorPlanColorCode = getFloorPlanColorCode();
                    if (floorPlanColorCode == Color.GREEN) {
                        break;
                    }
                    return floorPlanColorCode == IconUtils.getOrangeColor() ? R.drawable.tripred : R.drawable.tripyellow;
                }
                // No chambers is red and unconfirmed chambers on a completed job is yellow;
                // everything else is green.
                case "DRYCHAMBER": {
                    int dryingChamberImage = getDryingChamberImage();
                    if (dryingChamberImage == 0) {
                        return R.drawable.tripred;
                    }
                    if (dryingChamberImage == 2) {
                        return R.drawable.tripyellow;
                    }
                    break;
                }
                // Green only when no action items are open; otherwise red.
                case "ACTIONITEMS":
                    if (getActionItemColorCode() == 1) {
                        break;
                    }
                    return R.drawable.tripred;
                // Green when any equipment is placed in any area; an empty or null list is red.
                case "EQUIPMENT": {
                    ArrayList<FloorObject> equipments = GenericDAO.getEquipmentsForAllAreas("All");
                    if (equipments != null && equipments.size() != 0) {
                        break;
                    }
                    return R.drawable.tripred;
                }
                // Judged by getReadingColorCode for the given trip; not green gives red or yellow
                // by the orange rule.
                case "READINGS":
                    if (getReadingColorCode(trip) == Color.GREEN) {
                        break;
                    }
                    return IconUtils.getOrangeColor() == 0 ? R.drawable.tripred : R.drawable.tripyellow;
                // Green only when all nine date records exist; any fewer, even none, gives yellow.
                case "DATES":
                    if (getDateColorCode1() == 1) {
                        break;
                    }
                    return R.drawable.tripyellow;
                // Green when at least one pad information row is returned; otherwise red.
                case "NOTES": {
                    ArrayList<PadInformation> padInformation = NotesDAO.getPadInformation();
                    if (padInformation != null && padInformation.size() != 0) {
                        break;
                    }
                    return R.drawable.tripred;
                }
                // Green when any of five picture sources has a picture: loss, dry level, dry area,
                // moisture point or server count. Red only when all five are empty.
                case "PICTURE":
                    if (!GenericDAO.isLossHasPicture() && !GenericDAO.isDryLevelHasPicture()
                            && !GenericDAO.isDryAreaHasPicture() && !GenericDAO.isMoisturePointHasPicture()
                            && !isHasServerPic()) {
                        return R.drawable.tripred;
                    }
                    break;
                // Judged by getMrColorCode for the given trip; not green gives red or yellow by
                // the orange rule.
                case "MOISTUREMAP":
                    if (getMrColorCode(trip) == Color.GREEN) {
                        break;
                    }
                    return IconUtils.getOrangeColor() == 0 ? R.drawable.tripred : R.drawable.tripyellow;
                // Green when any area has a line item; otherwise red or yellow by the orange rule.
                case "LINEITEMS":
                    if (getLineItemImage() == 1) {
                        break;
                    }
                    return IconUtils.getOrangeColor() == 0 ? R.drawable.tripred : R.drawable.tripyellow;
                // isAllWoTempDataSaved returning 1 is green, 2 is red and any other value is
                // yellow.
                case "WORKAUTHORIZATION": {
                    int allWoTempDataSaved = IconUtils.isAllWoTempDataSaved(TripSelectActivity.this);
                    if (allWoTempDataSaved == 1) {
                        break;
                    }
                    if (allWoTempDataSaved == 2) {
                        return R.drawable.tripred;
                    }
                    return R.drawable.tripyellow;
                }
                default:
                    return 0;
            }
            // Reached only through a break in one of the cases above.
            return R.drawable.tripgreen;
        }

        /**
         * Delegates to IconUtils; this is the adapter's own copy, used by the PICTURE case above.
         */
        private boolean isHasServerPic() {
            return IconUtils.isHasServerPic();
        }
    }

    /*Icon Colors and Images*/
    public static int getPriceListImage() {
        // 1 when a default price list exists for the loss, 0 otherwise; ESTIMATE rows use this for
        // green or red.
        int colorCode = 0;
        DefaultPriceList defaultPriceList = GenericDAO.getDefaultPriceList();
        if (defaultPriceList != null)
            colorCode = 1;
        return colorCode;
    }

    /**
     * Any count other than 0, including a negative one, gives 1.
     */
    public static int getEquipmentImage() {
        int count = GenericDAO.getEquipmentCount();

        return count == 0 ? 0 : 1;
    }

    /**
     * Scans the dry areas returned for equipment and stops at the first one that has line items.
     * No areas, or no area with items, gives 0.
     */
    public static int getLineItemImage() {
        boolean isLineItemExist = false;
        ArrayList<DryArea> dryAreaList = GenericDAO.getDryAreaForEquip();
        if (dryAreaList == null || dryAreaList.size() == 0)
            return 0;
        else {
            for (DryArea dArea : dryAreaList) {
                String parentId = dArea.get_guid_tx();
                ArrayList<LineItem> liList = GenericDAO.getLineItems(parentId);
                if (liList != null && liList.size() > 0) {
                    isLineItemExist = true;
                    break;
                }
            }
        }
        return isLineItemExist ? 1 : 0;
    }

    /**
     * Counts which of the nine date codes have an active pad date record. All nine give
     * Color.GREEN, none gives IconUtils.getOrangeColor(), and any count in between, for example 4,
     * gives Color.YELLOW.
     */
    public static int getDateColorCode() {
        String args[] = {"LD", "ND", "ID", "AD", "SD", "DD", "CC", "TS", "TC"};
        int activeCount = 0;
        for (int i = 0; i < args.length; i++) {
            if (GenericDAO.isActivePadDateRecordExists(args[i])) {
                ++activeCount;
            }
        }
        int colorCode = (activeCount == 9) ? 1 : (activeCount == 0) ? 0 : 2;
        return (colorCode == 1) ? Color.GREEN : (colorCode == 0) ? IconUtils.getOrangeColor() : Color.YELLOW;
    }

    /**
     * Delegates to Workflow; the 0, 1 and 2 codes it returns drive the switch statements in both
     * adapters.
     */
    public static int getWaterDamageColorCode1() {
        return Workflow.getWaterDamageColorCode();
    }

    /**
     * Delegates to Workflow; the adapters read 0 as red and 1 as green.
     */
    public static int getDryingEnvColorCode1() {
        return Workflow.getDryingEnvColorCode();
    }

    /**
     * Returns a colour rather than a code. The loss's DTL_DEHHU_CALC value "1" gives Color.GREEN.
     * Any other value, or no loss row, gives the orange value. A query error gives Color.RED.
     */
    public static int getDryingEnvColorCode() {
        String args[] = {CachedInfo._lossId};
        Cursor c = null;
        int retVal = IconUtils.getOrangeColor();
        String sql = "SELECT DTL_DEHHU_CALC FROM LOSS WHERE GUID_TX=?";
        try {
            DBHelper db = DBInitializer.getDbHelper();
            c = db.getWritableDatabase().rawQuery(sql, args);
            if (c.moveToNext()) {
                retVal = "1".equalsIgnoreCase(c.getString(0)) ? Color.GREEN : IconUtils.getOrangeColor();
            }
        } catch (Throwable t) {
            retVal = Color.RED;
        } finally {
            GenericDAO.closeCursor(c);
        }

        return retVal;
    }

    /**
     * Yellow unless the loss has areas and every one has its total affected saved. For example, 3
     * areas with 2 saved stay yellow, while 3 of 3 give green.
     */
    public static int getWaterDamageColorCode() {
        int retVal = Color.YELLOW;
        String args[] = {CachedInfo._lossId};
        int areaCount = GenericDAO.getAreaCountForLoss();
        if (areaCount != 0) {
            // Only active areas on active levels of the loss are counted; ACTIVE may be null, '1'
            // or any case of 'TRUE'.
            String sql = "SELECT DA.GUID_TX FROM DRY_AREA DA INNER JOIN DRY_LEVEL DL  ON DL.GUID_TX=DA.PARENT_ID_TX AND (IFNULL(DA.ACTIVE,'1')='1' OR UPPER(DA.ACTIVE)='TRUE') AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') AND DL.PARENT_ID_TX=?";
            Cursor c = null;
            int cnt = 0;
            try {
                DBHelper db = DBInitializer.getDbHelper();
                c = db.getWritableDatabase().rawQuery(sql, args);
                while (c.moveToNext()) {
                    if (GenericDAO.isTotalAffectedSaved(c.getString(0))) {
                        ++cnt;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                GenericDAO.closeCursor(c);
            }
            // cnt must be non-zero as well, so a mismatch where the query finds no rows still
            // leaves yellow.
            if (cnt != 0 && areaCount == cnt) {
                retVal = Color.GREEN;
            }
        }

        return retVal;
    }

    /**
     * isFloorPlanCompleted 1 gives green, 2 gives the orange value, and any other value gives
     * yellow.
     */
    public static int getFloorPlanColorCode() {
        int completedFlag = IconUtils.isFloorPlanCompleted();
        int retVal = (completedFlag == 1) ? Color.GREEN : (completedFlag == 2) ? IconUtils.getOrangeColor() : Color.YELLOW;
        return retVal;
    }

    /**
     * IconUtils.getReadingImage 1 gives green, 0 gives orange and any other value gives yellow.
     */
    public static int getReadingColorCode(int trip) {
        int readingCode = IconUtils.getReadingImage(trip);
        int retVal = (readingCode == 1) ? Color.GREEN : (readingCode == 0) ? IconUtils.getOrangeColor() : Color.YELLOW;
        return retVal;
    }

    /**
     * Same mapping as getReadingColorCode, applied to IconUtils.getMrReadingImage for the trip.
     */
    public static int getMrColorCode(int trip) {
        int mrReadingCode = IconUtils.getMrReadingImage(trip);
        int retVal = (mrReadingCode == 1) ? Color.GREEN : (mrReadingCode == 0) ? IconUtils.getOrangeColor() : Color.YELLOW;
        return retVal;
    }

    /**
     * Same mapping applied to IconUtils.getDryingChamberImage.
     */
    public static int getDcColorCode() {
        int dryingChamberCode = IconUtils.getDryingChamberImage();
        int retVal = (dryingChamberCode == 1) ? Color.GREEN : (dryingChamberCode == 0) ? IconUtils.getOrangeColor() : Color.YELLOW;
        return retVal;
    }

    public static int getDryingChamberImage() {
        /*
         0 = no drying chambers
         1 = all drying chambers confirmed, or the job is not completed
         2 = not all confirmed on a completed job
         */
        int retVal = -1;
        // Each chamber is loaded again by GUID to read its confirm flag.
        ArrayList<DryChamber> alDryChamber = GenericDAO.getDryChamber("1");
        if (alDryChamber == null || alDryChamber.size() == 0) {
            retVal = 0;
        } else {
            int cnt = 0;
            for (DryChamber dryChamber : alDryChamber) {
                String guid_tx = dryChamber.get_guid_tx();
                DryChamber chamber1 = GenericDAO.getDryChamber(guid_tx, "1");
                // The flag must be a number: an empty value counts as unconfirmed, while a
                // non-numeric one throws NumberFormatException out of this method.
                if (!StringUtil.isEmpty(chamber1.get_doConfirm())
                        && Integer.parseInt(chamber1.get_doConfirm()) == 1) {
                    cnt++;
                }
            }
            // For example, 3 chambers with 2 confirmed give 2 on a completed job and 1 otherwise;
            // with all 3 confirmed the result is 1 either way.
            retVal = (cnt == alDryChamber.size()) ? 1 : Utils.isJobCompleted() ? 2 : 1;
        }
        return retVal;
    }

    /**
     * Delegates to Workflow. The adapters read the result as a 0, 1 or 2 code, while
     * getWorkFlowPopupIcon compares it with Color.GREEN.
     */
    private static int getCustomPricingColorCode() {
        return Workflow.getCustomPricingColorCode();
    }

    /**
     * True when the loss has at least one active pad information row; any error counts as no
     * notes.
     */
    private boolean isHasNotes() {
        boolean canSave = false;
        // A row is active when ACTIVE is null, '1' or any case of 'TRUE'.
        String query = "SELECT COUNT(*) FROM PAD_INFORMATION WHERE PARENT_ID_NB=?" +
                " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String args[] = {CachedInfo._lossId};
        Cursor c = null;
        try {
            DBHelper db = DBInitializer.getDbHelper();
            c = db.getWritableDatabase().rawQuery(query, args);

            if (c.moveToNext()) {
                canSave = (c.getInt(0) > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return canSave;
    }

    /*
        Parse the color codes
         {red} {green} {blue} pass this type of string.Ex: getParsedColor("255,255,255");
         */
    public static int[] getParsedColor(String colorCode) {
        // An empty or null string gives white {255, 255, 255}. Otherwise exactly the first three
        // comma-separated parts are parsed, so "10,20,30" gives {10, 20, 30}. Fewer than three
        // parts, or parts with spaces or other non-digits, throw.
        int[] rgbVal;
        if (StringUtil.isEmpty(colorCode)) {
            rgbVal = new int[]{255, 255, 255};
            return rgbVal;
        }
        rgbVal = new int[3];
        String[] arr = colorCode.split(",");
        // Values are not clamped; Color.argb then receives them as they are.
        for (int i = 0; i < 3; i++) {
            rgbVal[i] = Integer.valueOf(arr[i]);
        }
        return rgbVal;
    }
    /**
     * True when the loss, a dry level or a dry area has a local picture. Only when none does is
     * the server image count asked. Moisture-point pictures are not part of this check.
     */
    private boolean isHasPictures() {
        boolean hasPictures = GenericDAO.isLossHasPicture() || GenericDAO.isDryLevelHasPicture() || GenericDAO.isDryAreaHasPicture();
        if (!hasPictures)
            hasPictures = isHasServerPic();
        return hasPictures;
    }

    private boolean isHasServerPic() {
        /*
        Check whether server pictures are available or not
         */
        int imageCnt = GenericDAO.getImageCount();
        return imageCnt > 0;
    }

    /*
    Check All Readings given for current trip
     */
    private int getReadingImage() {
        // All three reading kinds present give 1 (green), none gives 0 (red), and any mix gives 2
        // (yellow). For example, outside and moisture readings without psychrometric ones give 2.
        int retVal = 0;
        boolean gotOutLogReading = isOutlogReadingGiven();
        boolean gotPsychmReading = isPsychrometricReadingGiven();
        boolean gotMREading = isMoistureReadingExists();
        retVal = (!gotOutLogReading || !gotPsychmReading || !gotMREading) ? ((!gotOutLogReading && !gotPsychmReading && !gotMREading) ? 0 : 2) : 1;
        return retVal;
    }

    /**
     * True when the latest trip exists and has at least one active outside-log detail row for the
     * loss. A missing trip or a query error gives false.
     */
    private boolean isOutlogReadingGiven() {
        boolean gotOutLogReading = false;
        int tripVal = getLatestTripValue();
        String args[] = {CachedInfo._lossId, String.valueOf(tripVal)};
        if (GenericDAO.isTripExists(tripVal)) {
            // ACTIVE may be '1' or null; the trip column is matched unqualified.
            String query = "Select * from DRY_OUTSIDE_LOG_DETAIL Inner JOIN DRY_OUTSIDE_LOG DOL On DOL.guid_tx = Dry_Outside_Log_Detail.Parent_id_tx Inner Join Loss L On L.Guid_Tx = DOL.Parent_id_Tx Where L.Guid_Tx =? And trip=?" +
                    " and (Dry_Outside_Log_Detail.active='1' or Dry_Outside_Log_Detail.active is null)";
            Cursor c = null;
            try {
                DBHelper db = DBInitializer.getDbHelper();
                c = db.getWritableDatabase().rawQuery(query, args);
                gotOutLogReading = c.moveToNext();
            } catch (Throwable t) {
            } finally {
                GenericDAO.closeCursor(c);
            }
        }
        return gotOutLogReading;
    }

    /**
     * False when the latest trip does not exist; otherwise the answer comes from
     * Utils.isPsychrometricReadingGiven.
     */
    private boolean isPsychrometricReadingGiven() {
        int tripVal = getLatestTripValue();
        if (!GenericDAO.isTripExists(tripVal)) {
            return false;
        }
        return Utils.isPsychrometricReadingGiven();
    }

    /**
     * Delegates to Workflow; used by both adapters and by getReadingImage.
     */
    public static boolean isMoistureReadingExists() {
        return Workflow.isMoistureReadingExists();
    }

    /**
     * The trip used for the reading checks is the one MitigationExceptionUtils.getLatestTrip
     * returns for the date from getMaxDateForFinalTrip.
     */
    private static int getLatestTripValue() {
        String date = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
        date = MitigationExceptionUtils.getMaxDateForFinalTrip();
        int tripVal = MitigationExceptionUtils.getLatestTrip(date);
        return tripVal;
    }

    /**
     * Returns 0 when the loss has open action items and 1 when it has none.
     */
    public int getActionItemColorCode() {
        int retCode = 0;

        boolean hasActionItems = hasActionItems(CachedInfo._lossId);
        retCode = (hasActionItems) ? 0 : 1;
        return retCode;
    }

    /*
    Check if any active action items exist for the given loss id
     */
    private boolean hasActionItems(String lossId) {
        // The count query comes from Utils and takes the loss id as its only argument; any error
        // counts as no action items.
        boolean hasActionItems = false;
        String[] args = new String[]{lossId};
        Cursor c = null;
        try {
            DBHelper db = DBInitializer.getDbHelper();
            String query = Utils.getActionItemCountQrySql(this);
            c = db.getWritableDatabase().rawQuery(query, args);
            if (c.moveToNext()) {
                int count = c.getInt(0);
                hasActionItems = (count > 0);
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(c);
        }
        return hasActionItems;
    }

    /**
     * Same count as getDateColorCode, returned as a code instead of a colour: 9 of 9 gives 1, 0
     * gives 0, and 1 to 8 give 2.
     */
    public static int getDateColorCode1() {
        String args[] = {"LD", "ND", "ID", "AD", "SD", "DD", "CC", "TS", "TC"};
        int activeCount = 0;
        for (int i = 0; i < args.length; i++) {
            if (GenericDAO.isActivePadDateRecordExists(args[i])) {
                ++activeCount;
            }
        }
        int colorCode = (activeCount == 9) ? 1 : (activeCount == 0) ? 0 : 2;
        return colorCode;
    }

    /**
     * Compares the required work authorizations and smart forms with those signed or saved. Both
     * groups complete give 1, both incomplete give 2, and exactly one complete gives 0. An empty
     * group counts as complete, so a loss with no required forms gives 1. For example, 2 of 2
     * authorizations signed with 1 smart form unsaved gives 0.
     */
    private int getFormColorValue1() {
        int retVal = 0;
        // The counter fields are reset on every call and hold only the latest evaluation; the
        // smart form total is kept locally.
        workAuthCount = 0;
        smtFormCount = 0;
        signedFormCont = 0;
        ArrayList<ModuleSubscriptionList> workAuthList = GenericDAO.getRequiredWorkAuths(this);
        ArrayList<ModuleSubscriptionList> smartFormList = GenericDAO.getRequiredSmartForms(this);
        workAuthCount = workAuthList.size();
        smtFormCount = smartFormList.size();
        totalReqCount = workAuthCount + smtFormCount;
        for (ModuleSubscriptionList ms : workAuthList) {

            // A work authorization counts as signed by its parent id.
            boolean isSigned = GenericDAO.isWorkAuthorizationCompleted1(ms.get_parentId());
            if (isSigned)
                ++signedFormCont;
        }
        int signedSmtFormCont = 0;
        for (ModuleSubscriptionList ms : smartFormList) {

            // A smart form counts once its dynamic record is saved.
            boolean isSigned = GenericDAO.isDynamicRecordSaved(ms.get_parentId());
            if (isSigned)
                ++signedSmtFormCont;
        }

        // Each group is complete when every required item is signed or saved; 0 of 0 is complete.
        boolean flag = (workAuthCount == signedFormCont);
        boolean flag1 = (smtFormCount == signedSmtFormCont);
        if (flag && flag1) {
            retVal = 1;
        } else if (!flag && !flag1) {
            // Neither group is complete.
            retVal = 2;
        } else if (flag || flag1) {
            retVal = 0;
        }
        return retVal;
    }

    /**
     * A picture rule for the loss, or else default pictures, opens the picture guide; with
     * neither, the category selection screen opens.
     */
    private void picturetrack(String lossId) {
        boolean isRuleExist = GenericDAO.downloadrule(lossId);
        if (!isRuleExist) {
            boolean isDefaultPicExist = GenericDAO.downloaddefault();
            if (!isDefaultPicExist) {
                Utils.changeActivity(TripSelectActivity.this,
                        PicCategorySelectActivity.class);
            } else {
                Utils.changeActivity(TripSelectActivity.this,
                        PictureGuideActivity.class);
            }

        } else {
            Utils.changeActivity(TripSelectActivity.this,
                    PictureGuideActivity.class);
        }

    }

    /**
     * Inserts the default outside log ("O") for the loss with a new GUID. OUT_LOG_ID_NB is set to
     * the current time in milliseconds. The helper is closed right after the insert, and errors
     * are swallowed.
     */
    private void saveOsLog(String lossId) {
        String timeStamp = StringUtil.getCreationOrUpdateDt();
        String guid = StringUtil.getGuid();
        ContentValues cvList = new ContentValues();
        long curTime = Calendar.getInstance().getTimeInMillis();
        cvList.put("CREATION_DT", timeStamp);
        cvList.put("OUT_LOG_ID_NB", curTime);
        cvList.put("LOG_CD", "O");
        cvList.put("GUID_TX", guid);
        cvList.put("PARENT_ID_TX", lossId);
        cvList.put("ACTIVE", "1");
        try {
            DBHelper db = DBInitializer.getDbHelper();
            db.insertRow("DRY_OUTSIDE_LOG", cvList);
            db.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Inserts the default unaffected log ("U", named "Unaffected") for the loss in the same way as
     * saveOsLog; each has its own GUID and time.
     */
    private void saveUnaffectedLog(String lossId) {
        String timeStamp = StringUtil.getCreationOrUpdateDt();
        String guid = StringUtil.getGuid();
        ContentValues cvList = new ContentValues();
        long curTime = Calendar.getInstance().getTimeInMillis();
        cvList.put("OUT_LOG_ID_NB", curTime);
        cvList.put("CREATION_DT", timeStamp);
        cvList.put("LOG_NM", "Unaffected");
        cvList.put("LOG_CD", "U");
        cvList.put("GUID_TX", guid);
        cvList.put("PARENT_ID_TX", lossId);
        cvList.put("ACTIVE", "1");

        try {
            DBHelper db = DBInitializer.getDbHelper();
            db.insertRow("DRY_OUTSIDE_LOG", cvList);
            db.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Active dry-log detail rows of the loss, reached through dry log and drying chamber. It
     * returns the detail GUID and its timestamp. The single placeholder is the loss id, and
     * callers append a trip filter whose argument follows it.
     */
    private String getDryLogSql() {
        return "SELECT DOL.GUID_TX,DOL.LOG_DET_TS FROM DRY_LOG_DETAIL DOL INNER JOIN DRY_LOG DL ON DL.GUID_TX=DOL.PARENT_ID_TX INNER JOIN DRY_CHAMBER DC ON DC.GUID_TX=DL.PARENT_ID_TX  AND (DOL.ACTIVE='1' OR DOL.ACTIVE IS NULL)  AND (DL.ACTIVE='1' OR DL.ACTIVE IS NULL) AND (DC.ACTIVE='1' OR DC.ACTIVE IS NULL) AND DC.PARENT_ID_TX=?";
    }

    /**
     * Active moisture readings of the loss, reached through mapping point, floor object and dry
     * level. Columns: reading id, timestamp, then point id, which deactivateReadings uses to check
     * the point.
     */
    private String getMMReadingSql() {
        return "SELECT MR.UNIQUEID,MR.TIMESTAMP,MR.PARENTID FROM MOISTUREREADING MR  INNER JOIN MoistureMappingPoints MPT ON MPT.UNIQUEID = MR.PARENTID  INNER JOIN FLOOROBJECT FO ON MPT.PARENTID=FO.UNIQUEID  INNER JOIN DRY_LEVEL DL ON FO.FLOORID=DL.GUID_TX  AND (MR.ACTIVE='1' OR MR.ACTIVE IS NULL) AND (MPT.ACTIVE='1' OR MPT.ACTIVE IS NULL) AND (FO.ACTIVE='1' OR FO.ACTIVE IS NULL) AND (DL.ACTIVE='1' OR DL.ACTIVE IS NULL) AND DL.PARENT_ID_TX=?";
    }

    /**
     * Active outside-log detail rows of the loss through their outside log. Columns: detail GUID
     * and timestamp; the only placeholder is the loss id.
     */
    private String getOsLogSql() {
        return "SELECT DOSL.GUID_TX,DOSL.LOG_DET_TS FROM DRY_OUTSIDE_LOG_DETAIL  DOSL INNER JOIN DRY_OUTSIDE_LOG DOL ON DOL.GUID_TX=DOSL.PARENT_ID_TX  AND (DOSL.ACTIVE='1' OR DOSL.ACTIVE IS NULL) AND (DOL.ACTIVE='1' OR DOL.ACTIVE IS NULL) AND DOL.PARENT_ID_TX=?";
    }

    // the back key is swallowed on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for the back key without passing it to super. Every other key goes to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
