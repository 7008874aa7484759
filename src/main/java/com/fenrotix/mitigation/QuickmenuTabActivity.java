/*
 * Hosts the tabbed workspace for the loss whose id is stored under the LOSSID key. onCreate builds
 * two parallel lists, alTabs and fragmentArrayList, from configured workflow items or from a fixed
 * fifteen-tab default, and records each step's position in CachedInfo. onTabSelected then swaps
 * the fragment at the selected position into android.R.id.tabcontent, so both lists must grow in
 * step. onPause and onResume lock the screen after idle time behind an SSO or password prompt and
 * run a one-minute session timer. A trip popup lists the loss's trips with per-step status icons
 * and creates, edits and deletes TRIPINFO and TRIPTABLE rows, moving readings to their trips.
 */
package com.fenrotix.mitigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrotix.mitigation.beans.DryOutsideLog;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.Note;
import com.fenrotix.mitigation.beans.NotesManager;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.beans.TripWorkflowItems;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.WorkFlowTab;
import com.fenrotix.mitigation.beans.WorkFlowTaskInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.NotesUtil;
import com.fenrotix.mitigation.util.TripCreateUtils;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.DBWiper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.sso.SSOAuthenticatorService3;
import com.fenrotix.mitigation.util.sso.SSOIdTokenModel;
import com.fenrotix.mitigation.util.sso.SSOInterface;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;
import com.google.gson.Gson;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

/**
 * The activity acts as its own tab listener and as the SSOInterface receiver, so the sign-in
 * callbacks below decide whether the idle lock raised in onResume is lifted.
 */
@SuppressWarnings("deprecation")
public class QuickmenuTabActivity extends AppCompatActivity implements Runnable,
        TabLayout.OnTabSelectedListener, SSOInterface {

    /**
     * Position of the last selected tab. resetReadingScreen uses it to find the readings fragment
     * in fragmentArrayList, so it must stay a valid index into that list.
     */
    private int activeTabIndex = 0;
    DrawFloorPlanActivity2 _da;
    /**
     * True when the launching intent carried showtask. onCreate then opens the trip popup once and
     * sets this back to false.
     */
    private boolean showTaskPopup = false;
    /**
     * workFlow is set to M in onCreate. flow holds the from extra and valuesPassesToReadings
     * passes it on as flow.
     */
    private String workFlow = "", flow = "";
    /**
     * Outside logs of the loss with argument 1. When the list is null or empty, onCreate creates
     * the Outside and Unaffected logs.
     */
    private ArrayList<DryOutsideLog> _alOutsideLog;
    /**
     * Values copied from the launching intent's extras; each keeps its initial value when the
     * extras are missing or the read throws.
     */
    private String _outSideLogGuid, moismapAreaGuId = "", dChamId = "",
            logType = "";
    DisplayMetrics dm;
    private Button _btnTask;
    private ImageView ivTask;
    Dialog newTripdlg;
    ImageView ivClose;
    ImageView ivChat;
    TreeViewList tree;
    EditText etDate;
    ImageView ivCal;
    String mmPointUniqueId = "";
    /**
     * Loss position from the LossIndex extra; stays 0 when extras are absent.
     */
    private int lossIndex;
    /**
     * Tree rows for the trip popup, rebuilt by setStringValueEntries each time showTaskPopup
     * builds the popup.
     */
    ArrayList<NodeInfo> nodes;
    /**
     * Active trips of the loss, one entry per trip number in trip order. getWorkFlowTaskInfo
     * replaces it with a fresh list each time the popup is built, and createNewTrip reads its last
     * entry to number a new trip.
     */
    ArrayList<WorkFlowTaskInfo> alWTaskInfo;
    int totalTabCount;
    /**
     * Tabs in the order they were added. Position i here must hold the tab whose fragment sits at
     * position i of fragmentArrayList, because onTabSelected looks fragments up by tab position.
     */
    ArrayList<TabLayout.Tab> alTabs = new ArrayList<>();
    /**
     * Fragments in tab order. onTabSelected, onTabUnselected and resetReadingScreen index it with
     * a tab position, so a tab added without its fragment would shift every later pairing.
     */
    private ArrayList<Fragment> fragmentArrayList;
    private Loss loss;
    /**
     * Flags from the ExportTab, Picture, DamageTab and ReportTab extras. onResume or signInSuccess
     * jumps to the matching tab and clears the flag, and any of the first three keeps
     * showTaskPopup from opening.
     */
    private boolean intentIsExportTab = false, intentIsPictureTab = false,
            intentIsDamageTab = false, intentIsReportTab = false;
    public TabLayout tabLayout;
    /**
     * The three status colors passed to MyView for tab views; the slot named red holds the orange
     * from IconUtils.
     */
    int COLORGREEN = Color.GREEN;
    int COLORRED = IconUtils.getOrangeColor();
    int COLORYELLOW = Color.YELLOW;
    ArrayList<WorkGroupItems> alWorkGpItems;
    /**
     * Password prompt dialog. It is reused while non-null and set to null on unlock and in
     * onPause, so the next lock builds a fresh one.
     */
    Dialog dlg = null;
    private Activity _prevActivity;
    /**
     * From the AppStart extra. While it is true, getIndex ignores the stored QUICKMENUINDEX once
     * and then clears it.
     */
    boolean appStart = false;
    int key = 0;
    boolean hasSpecialWorkFlow = false;
    /**
     * Window position of the task icon, read in onCreate; showTaskPopup places the popup window
     * relative to it.
     */
    int[] popupLocation;
    /**
     * Set to the tag of the first configured step when that step is Drying Env or Water Damage.
     */
    String defaultTag = "";
    Fragment fragment = null;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    TextView tvEvrr;
    /**
     * The trip popup. showTaskPopup rebuilds it on each call, and trip creation, editing and
     * deletion dismiss it and set it to null.
     */
    Dialog workFlowTaskDialog = null;
    /**
     * Caption row and caption text of the trip popup, which show the selected trip.
     */
    TableRow trMsg = null;
    TextView tvMsg = null;
    /**
     * Holds the TRIP_TYPE text read for the trip being edited, not a boolean. When no row is found
     * it keeps the value from the previous read.
     */
    String isFinal = "";
    /**
     * GUID of the trip created or edited through the comment popup; Utils.createComments attaches
     * the comment to it.
     */
    String tripId = "";
    /**
     * Lock dialog for SSO users, built once in onCreate. Its textView19 is also tvEvrr, the error
     * text that the sign-in callbacks fill in.
     */
    private Dialog ssoPromptDialog;
    /**
     * Whether a lock prompt is up. It is mirrored in the SHOWINGDIALOG key so the state carries
     * into later onResume calls.
     */
    private boolean _isShowingDialog;
    /**
     * Last caption shown in the popup header. It is static, so a new instance of this activity can
     * show it again.
     */
    public static String lastTripCaptiom;
    /**
     * From the isdehu extra; valuesPassesToReadings passes it on under the same key.
     */
    private boolean isDehu;

    /**
     * Shows the fragment for the selected position by replacing whatever is in
     * android.R.id.tabcontent. The Forms and drying fragments get the tags WorkAuth and Drying Env
     * so the FragmentManager can find them by tag.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A fresh transaction is made for each selection; the fields of the same name are used
        // only by setInitialFragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Recorded before the swap, so resetReadingScreen sees the new position even before the
        // transaction runs.
        activeTabIndex = tab.getPosition();
        if (fragmentArrayList.get(tab.getPosition()) instanceof WoTemplateActivity) {
            fragmentTransaction.replace(android.R.id.tabcontent, fragmentArrayList.get(tab.getPosition()), "WorkAuth");


        } else if (fragmentArrayList.get(tab.getPosition()) instanceof DryingEnvActivity) {
            fragmentTransaction.replace(android.R.id.tabcontent, fragmentArrayList.get(tab.getPosition()), "Drying Env");
        } else {
            fragmentTransaction.replace(android.R.id.tabcontent, fragmentArrayList.get(tab.getPosition()));
        }
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commit only schedules the transaction; the new fragment is attached when the main thread
        // runs it, not on return.
        fragmentTransaction.commit();
    }

    /**
     * Saves the Forms or drying data of the tab being left. TabLayout calls onTabUnselected before
     * onTabSelected on a switch, so the save runs while the old fragment is still attached.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Any failure while saving is swallowed so that the tab switch still happens.
        try {
            if (fragmentArrayList.get(tab.getPosition()) instanceof WoTemplateActivity) {
                WoTemplateActivity activeTab = (WoTemplateActivity) fragmentArrayList.get(tab.getPosition());
                if (activeTab != null) {
                    activeTab.saveDataOnTabChange(true);
                }
            } else if (fragmentArrayList.get(tab.getPosition()) instanceof DryingEnvActivity) {
                DryingEnvActivity envActivity = (DryingEnvActivity) fragmentArrayList.get(tab.getPosition());
                envActivity.saveDataOnExit();
            }
        } catch (Throwable t) {

        }
        // Picture preferences are cleared for every tab left, including after a failed save.
        clearSharedPrefInPictureModule();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void resetReadingUi() {

    }

    @Override
    public void run() {

    }

    /**
     * Unlocks only when the signed-in account matches the stored one: issuer, subject and first
     * email must be equal, ignoring case. The prompt then closes, the stored lock state is cleared
     * and one pending tab jump runs.
     */
    @Override
    public void signInSuccess(IAuthenticationResult result) {
        // Token saved for the user who was signed in. Both tokens must carry at least one email,
        // because get(0) is taken on each.
        SSOIdTokenModel tokenModel = GenericDAO.getIdToken();
        String rawIdToken = result.getAccount().getIdToken();
        // GenericDAO turns the raw token from the result into a JSON string, which Gson reads into
        // the same model type as the stored token.
        String idToken = GenericDAO.parseIdToken(rawIdToken);
        Gson gson = new Gson();
        SSOIdTokenModel newtokenModel = gson.fromJson(idToken, SSOIdTokenModel.class);
        // Example: a stored subject ABC and a new subject abc match; a different issuer takes the
        // else branch and keeps the lock.
        if (tokenModel.getIssuer().equalsIgnoreCase(newtokenModel.getIssuer())
                && tokenModel.getSubject().equalsIgnoreCase(newtokenModel.getSubject())
                && tokenModel.getEmail().get(0).equalsIgnoreCase(newtokenModel.getEmail().get(0))) {
            if (ssoPromptDialog != null) {
                ssoPromptDialog.dismiss();
                ssoPromptDialog.cancel();
            }
            // Utils.setStartTime runs on every unlock path here, as it does in onResume when no
            // lock is needed.
            Utils.setStartTime();
            _isShowingDialog = false;
            Utils.setKeyValue("SHOWINGDIALOG", "false");
            // Only the first set flag is handled, in the order Export, Pictures, Report. The tab
            // switch is posted to the UI thread because it selects a tab view.
            if (intentIsExportTab) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        setCurrentTab(getIndex("Export"));
                    }
                });

                intentIsExportTab = false;
            } else if (intentIsPictureTab) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        setCurrentTab(getIndex("Pictures"));
                    }
                });

                intentIsPictureTab = false;
            } else if (intentIsReportTab) {
                intentIsReportTab = false;
                // The trip popup is closed before the Report tab is shown.
                closePopup();
                runOnUiThread(new Runnable() {
                    public void run() {
                        setCurrentTab(getIndex("Report"));
                    }
                });

            }
        } else {
            // On a mismatch the prompt stays up, the lock flag is set again and the failure text
            // is shown inside the prompt.
            _isShowingDialog = true;
            Utils.setKeyValue("SHOWINGDIALOG", "true");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvEvrr.setText("Authentication Failed...");
                    tvEvrr.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void signInError(Exception e) {
        // A sign-in error keeps the lock: the flag stays true and the exception text appears in
        // the prompt.
        _isShowingDialog = true;
        Utils.setKeyValue("SHOWINGDIALOG", "true");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvEvrr.setText("Error :" + e.toString());
                tvEvrr.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void signInCancel() {
        // A cancelled sign-in leaves the prompt up with its message shown, so the user must retry
        // or log out.
        _isShowingDialog = true;
        Utils.setKeyValue("SHOWINGDIALOG", "true");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvEvrr.setText("User cancelled sign in");
                tvEvrr.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void signOutSuccess() {

    }

    @Override
    public void signOutError(MsalException e) {

    }

    @Override
    public void onSSOAppInitializationSuccess(boolean isSsoEnabled) {
        // Starts the interactive sign-in whatever isSsoEnabled holds. This callback follows the
        // initialize(true) call in performSSOLogin.
        autenticatorService.signInInteractively();
    }

    @Override
    public void onSSOAppInitializationError(MsalException e) {

    }

    /**
     * Builds the whole screen. It reads the intent extras, prepares outside logs, builds tabs from
     * configured workflow items or the default set, and then decides whether to open the trip
     * popup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything up to the tab build is inside one try. An early failure skips the rest of
        // that block, but the popup and header code after the catch still run.
        try {
            super.onCreate(savedInstanceState);
            // This is done to remove toolbar from activity
            getSupportActionBar().hide();

            // The picture tag category clean-up runs before the layout is set and runs again at
            // the end of onCreate.
            updateProjectPictureTags();

            setContentView(R.layout.quickmenuhost);

            // The SSO prompt is built here but shown only when onResume finds the idle time passed
            // for an SSO user.
            ssoPromptDialog = new Dialog(this);
            ssoPromptDialog.setTitle("System is locked");
            ssoPromptDialog.setContentView(R.layout.ssologinprompt);
            tvEvrr = ((TextView) ssoPromptDialog.findViewById(R.id.textView19));
            // tabLayout must be found before any tab is built; every tab builder below adds to it.
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);

            // Clears any report file name left from an earlier loss.
            CachedInfo.REPORT_FILE_NAME = "";


            ivChat = (ImageView) findViewById(R.id.imageViewSupport);
            // The support icon opens the chat page through Utils.
            ivChat.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Utils.loadChatPage(QuickmenuTabActivity.this);
                }
            });

            _btnTask = (Button) findViewById(R.id.BtnTask);
            ivTask = (ImageView) findViewById(R.id.imageView1);
            popupLocation = new int[2];

            // hasSpecialWorkFlow becomes true only for a non-null, non-empty list of
            // SPECIALWORKFLOW rows.
            ArrayList<WoAuthType> specialWorkFlow = GenericDAO.getSPECIALWORKFLOW();
            if (specialWorkFlow != null && specialWorkFlow.size() > 0) {
                hasSpecialWorkFlow = true;
            }

            // popupLocation is read once here and reused by every later showTaskPopup.
            ivTask.getLocationInWindow(popupLocation);


            try {
                // getExtras() is null when the intent has no extras; the catch then leaves
                // showTaskPopup false. The same pattern guards each extra read below.
                showTaskPopup = getIntent().getExtras().getBoolean("showtask");
            } catch (Throwable t) {

            }
            // Both the task button and the task icon open the trip popup.
            _btnTask.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showTaskPopup();
                }
            });
            ivTask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showTaskPopup();

                }
            });

            // Clears the selected readings tab name and loads the loss, with argument 1, for later
            // job-type checks.
            CachedInfo._selectedReadingTab = "";
            loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
            try {
                appStart = getIntent().getExtras().getBoolean("AppStart");
            } catch (Exception e) {

            }
            // The notes list position starts at 0 each time this screen opens.
            Utils.setKeyValue("LASTNOTELISTINDEX", String.valueOf(0));
            // The listed tab indexes go to -1 before the build, so steps absent from this workflow
            // read -1.
            resetTabIndex();
            try {
                intentIsPictureTab = getIntent().getExtras().getBoolean(
                        "Picture");
            } catch (Throwable t) {

            }
            try {
                intentIsReportTab = getIntent().getExtras().getBoolean("ReportTab");
            } catch (Throwable t) {

            }
            try {
                // One try holds the log creation and five extra reads. If one extra read throws,
                // the reads after it keep their defaults.
                workFlow = "M";
                _alOutsideLog = GenericDAO.getOsLogs("1");

                // Creates the Outside (O) and Unaffected (U) logs when the loss has none. This
                // runs even without intent extras, because it comes before the first extras read.
                if (_alOutsideLog == null || _alOutsideLog.size() == 0) {
                    String lossId = Utils.getKeyValue("LOSSID");
                    saveOsLog(lossId);
                    saveUnaffectedLog(lossId);
                }
                // A missing OutSideGuId extra leaves the field null, which makes the tab build
                // below look the GUID up.
                _outSideLogGuid = getIntent().getExtras().getString("OutSideGuId");
                lossIndex = getIntent().getExtras().getInt("LossIndex");
                intentIsExportTab = getIntent().getExtras().getBoolean(
                        "ExportTab");
                intentIsDamageTab = getIntent().getExtras().getBoolean(
                        "DamageTab");
            } catch (Throwable t) {

            }
            try {

                // Readings context from the intent: point id, caller, mapping area, log type,
                // chamber id and the isdehu flag.
                mmPointUniqueId = getIntent().getExtras().getString("mmPointId");
                flow = getIntent().getExtras().getString("from");
                moismapAreaGuId = getIntent().getExtras().getString(
                        "moismapareaid");
                logType = getIntent().getExtras().getString("log");
                dChamId = getIntent().getExtras().getString("id");
                isDehu = getIntent().getExtras().getBoolean("isdehu");

            } catch (Throwable t) {

            }

            alWorkGpItems = null;
            try {
                // Configured workflow steps. A throw here leaves the list null, so the default
                // tabs are built instead.
                alWorkGpItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise();
            } catch (Throwable e) {

                e.printStackTrace();
            }

            // Configured steps give at most one tab per known step; with no configured steps the
            // fixed default set is used.
            if (notNull(alWorkGpItems)) {
                if (_outSideLogGuid == null) {
                    // Without an OutSideGuId extra, the loss's O outside-log GUID is looked up.
                    _outSideLogGuid = GenericDAO.getOutsideLogGuid("O");
                }

                // Both lists start empty here, so each createWorkFlow call appends one matching
                // pair or nothing.
                fragmentArrayList = new ArrayList<>();
                int tabIndex = 0;
                for (WorkGroupItems item : alWorkGpItems) {
                    try {
                        // The index stored in CachedInfo is the configured order minus one; for
                        // example, orderNb 4 gives 3. tabIndex instead counts the steps processed
                        // so far, so the two agree only when orders run 1, 2, 3 in loop order and
                        // every step adds a tab.
                        setAllTabIndex(
                                WorkFlowSteps.valueOf(item.get_stepNm()),
                                item,
                                Integer.parseInt(item.get_orderNb()) - 1);
                        createWorkFlow(
                                WorkFlowSteps.valueOf(item.get_stepNm()),
                                item, null, null,
                                Integer.parseInt(item.get_orderNb()) - 1, savedInstanceState, tabIndex);
                        // tabIndex reaches createWorkFlow as workFlowIndex. It grows for every
                        // item that did not throw, including steps that add no tab.
                        tabIndex++;
                    } catch (Throwable e) {

                        // An unknown step name makes valueOf throw IllegalArgumentException, and a
                        // non-numeric order makes parseInt throw. That item is skipped and the
                        // loop goes on.
                        e.printStackTrace();
                    }

                }
                // TabLayout selects the first tab added before any listener is attached, so the
                // first fragment is shown by hand and the listener is added only afterwards.
                // setInitialFragment needs at least one fragment in the list.
                setInitialFragment();
                tabLayout.addOnTabSelectedListener(this);

            } else {

                if (_outSideLogGuid == null) {
                    _outSideLogGuid = GenericDAO.getOutsideLogGuid("O");
                }
                // Default indexes 0 to 14 are set first and must match the order in which
                // createDefaultWorkFlow adds tabs.
                setAllTabIndexForDefaultWFlow();

                try {
                    createDefaultWorkFlow(null, null, savedInstanceState);

                } catch (Throwable e) {
                    e.printStackTrace();
                    // If the default build throws, the activity finishes.
                    finish();
                }
            }

            // Extra tabs from the loss's WorkFlowTab rows come after all step tabs, so their
            // positions follow the last step tab.
            addWorkFlowTabItems(savedInstanceState);
            // A form picked on another screen ("woguid") opens on the Forms tab (QUICKMENUINDEX).
            if (getIntent().getStringExtra("woguid") != null)
                setCurrentTab(getIndex("WorkAuth"));

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The close map keys losses by LOSSID. It is created once and kept in CachedInfo for later
        // openings.
        if (CachedInfo.tripWindowCloseGuids == null) {
            CachedInfo.tripWindowCloseGuids = new HashMap<String, String>();
        }
        // The popup opens on a showtask launch unless this loss's session was closed. Otherwise
        // the date kept at close becomes the reading date, and the popup still opens when that
        // kept date is empty.
        if (showTaskPopup && !CachedInfo.tripWindowCloseGuids.containsKey(Utils.getKeyValue("LOSSID"))) {
            showTaskPopup();
            showTaskPopup = false;
        } else {
            CachedInfo.globalReadingDate = CachedInfo.tripWindowCloseGuids.get(Utils.getKeyValue("LOSSID"));
            if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
                showTaskPopup();
                showTaskPopup = false;
            }
        }
        // The header text and the second tag clean-up run after the try, whatever happened inside
        // it.
        setHeaderTitle();
        updateProjectPictureTags();

    }


    /**
     * Sets FRANID to FRAN1 and ACTIVE to true on the WORK_AUTH_TYPE row whose GUID_TX is the fixed
     * value below. A failure is only logged.
     */
    private void updatePricingData() {
        ContentValues cv = new ContentValues();
        cv.put("FRANID", "FRAN1");
        cv.put("ACTIVE", true);
        String[] values = {"ce70f988-3388-4611-9f9d-5d3a73c0cfc3"};
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.updateRow2("WORK_AUTH_TYPE", cv, "GUID_TX=?", values);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Puts the first fragment into android.R.id.tabcontent with the same transition as
     * onTabSelected. Only a Forms fragment gets a tag here.
     */
    private void setInitialFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentArrayList.get(0) instanceof WoTemplateActivity) {
            fragmentTransaction.replace(android.R.id.tabcontent, fragmentArrayList.get(0), "WorkAuth");
        } else {
            fragmentTransaction.replace(android.R.id.tabcontent, fragmentArrayList.get(0));
        }
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    /**
     * Normalizes picture tag categories for the current loss's ProjectPictureTags and for every
     * PictureGuidelineDefaults row. An empty category takes TYPE, a category equal to TYPE apart
     * from case takes TYPE's spelling, and EQP and MMPOINT become Equipment and Moisture Point.
     * Each statement has its own try, so one failure does not stop the rest.
     */
    private void updateProjectPictureTags() {
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            // The first pass copies TYPE into empty categories, and the EQP and MMPOINT passes
            // rely on this order. Example: a row with TYPE EQP and no category gets category EQP
            // here, and the later EQP pass turns it into Equipment.
            dbHelper.tryExecuteWithArgs("UPDATE ProjectPictureTags SET CATEGORY=TYPE WHERE  (category is null or length(category)=0)  AND PROJECTID=?",
                    Utils.getKeyValue("LOSSID"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            dbHelper.tryExecuteWithArgs("UPDATE PictureGuidelineDefaults SET CATEGORY=TYPE WHERE  (category is null or length(category)=0) ");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        dbHelper = DBInitializer.getDbHelper();
        try {
            // Example: CATEGORY eqp with TYPE EQP becomes EQP; a row whose category already equals
            // its type is rewritten unchanged.
            dbHelper.tryExecuteWithArgs("UPDATE ProjectPictureTags SET CATEGORY=TYPE WHERE  UPPER(CATEGORY)=upper(type)  AND PROJECTID=?",
                    Utils.getKeyValue("LOSSID"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            dbHelper.tryExecuteWithArgs("UPDATE PictureGuidelineDefaults SET CATEGORY=TYPE WHERE  UPPER(CATEGORY)=upper(type) ");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        dbHelper = DBInitializer.getDbHelper();
        try {
            // Matches type EQP with an empty category, or with a category spelled EQP in any case.
            dbHelper.tryExecuteWithArgs("UPDATE ProjectPictureTags SET CATEGORY='Equipment' WHERE  UPPER(type)='EQP'  AND (category is null or length(category)=0 or upper(category)='EQP') AND    PROJECTID=?",
                    Utils.getKeyValue("LOSSID"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            dbHelper.tryExecuteWithArgs("UPDATE PictureGuidelineDefaults SET CATEGORY='Equipment' WHERE  UPPER(type)='EQP' AND (category is null or length(category)=0 or upper(category)='EQP')");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.tryExecuteWithArgs("UPDATE ProjectPictureTags SET CATEGORY='Moisture Point' WHERE  UPPER(type)='MMPOINT' AND (category is null or length(category)=0 or upper(category)='MMPOINT') AND    PROJECTID=?",
                    Utils.getKeyValue("LOSSID"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            dbHelper.tryExecuteWithArgs("UPDATE PictureGuidelineDefaults SET CATEGORY='Moisture Point' WHERE  UPPER(type)='MMPOINT' AND (category is null or length(category)=0 or upper(category)='MMPOINT')");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            // Device type ANDROID TABLET, in any case, is stored as ANDROID. Failures here are
            // dropped without logging.
            dbHelper.tryExecuteWithArgs("UPDATE ProjectQueries SET DEVICETYPE='ANDROID' WHERE UPPER(DEVICETYPE)='ANDROID TABLET'");
        } catch (Throwable t) {
        }
    }

    /**
     * Shows the loss number and owner in the header row, or empty text when the loss is not found.
     * Example: loss name L1 and owner O1 give Loss#L1 {Owner:O1}.
     */
    private void setHeaderTitle() {
        TableRow trhdr = (TableRow) findViewById(R.id.tableRowHdr);

        TextView tv1 = (TextView) findViewById(R.id.textView1);
        // The loss is read again here rather than taken from the field loaded in onCreate.
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        if (loss != null) {
            tv1.setText("Loss#" + loss.get_loss_nm() + " {Owner:"
                    + loss.Name() + "}");
        } else {
            tv1.setText("");
        }

        GenericDAO.getShowHeaderConfig();

        // The header row is made visible in every case, including when the loss is missing.
        trhdr.setVisibility(View.VISIBLE);
    }


    /**
     * Appends one tab and one WorkFlowTabActivity fragment for each WorkFlowTab row of the loss,
     * passing its code and name as TABCODE and TABNAME. A null list adds nothing.
     */
    private void addWorkFlowTabItems(Bundle savedInstanceState) {


        ArrayList<WorkFlowTab> workFlowTabs = GenericDAO.getWorkFlowTabs(Utils.getKeyValue("LOSSID"));
        if (workFlowTabs != null) {
            for (WorkFlowTab item : workFlowTabs) {
                String title = item.getTabName();
                String stepKey = item.getTabCode();
                // -1 is the status color argument, as for the Export and Report tabs.
                MyView workFlowTabView = new MyView(this, R.drawable.ipadactionitem2, R.drawable.ack_top, title, -1);
                Tab tab = tabLayout.newTab();
                Bundle bundle = new Bundle();
                bundle.putString("TABCODE", stepKey);
                bundle.putString("TABNAME", title);
                // The tab and its fragment are added in the same pass, which keeps alTabs and
                // fragmentArrayList paired.
                alTabs.add(tab);
                tab.setCustomView(workFlowTabView);
                tabLayout.addTab(tab);
                Fragment workFlowFragment = new WorkFlowTabActivity();
                workFlowFragment.setArguments(bundle);
                fragmentArrayList.add(workFlowFragment);

            }

        }

    }

    /**
     * Sets the tab indexes listed below to -1 before the build, so a step that the current
     * workflow does not build reads -1.
     */
    private void resetTabIndex() {

        CachedInfo._woAuthTabActivity = -1;
        CachedInfo._fPlandefTabActivity = -1;
        CachedInfo._catClassTabActivity = -1;
        CachedInfo._dcTabActivity = -1;
        CachedInfo._outsideTabActivity = -1;
        CachedInfo._equipmentTabActivity = -1;
        CachedInfo._readingsTabActivity = -1;
        CachedInfo._areaItemTabActivity = -1;
        CachedInfo._estimateTabActivity = -1;
        CachedInfo._customPricingTabActivity = -1;
        CachedInfo._pricingTabActivity = -1;
        CachedInfo._notesTabActivity = -1;
        CachedInfo._picTabActivity = -1;
        CachedInfo._smartTabActivity = -1;
        CachedInfo._assetTabActivity = -1;
        CachedInfo._alertTabActivity = -1;
        CachedInfo._exportTabActivity = -1;
        CachedInfo._datesTabActivity = -1;
        CachedInfo._moisturemappingTabIndex = -1;
        CachedInfo._reportTabActivity = -1;
        CachedInfo._actionItemTabActivity = -1;
        CachedInfo._dryingEnvActivity = -1;
        CachedInfo._waterDamageActivity = -1;
        CachedInfo._specialWorkAuthActivity = -1;

    }

    /**
     * Maps Export, Pictures, Water Damage and Report, in any case, to their cached indexes, which
     * are -1 when that step is absent. Any other tag gives the saved QUICKMENUINDEX, or 0 when it
     * is missing or not a number. On app start it gives 0 once and clears appStart. Example: tag
     * WorkAuth with QUICKMENUINDEX 5 and appStart false returns 5.
     */
    private int getIndex(String tag) {
        if ("Export".equalsIgnoreCase(tag)) {
            return CachedInfo._exportTabActivity;
        } else if ("Pictures".equalsIgnoreCase(tag)) {

            return CachedInfo._picTabActivity;
        } else if ("Water Damage".equalsIgnoreCase(tag)) {
            return CachedInfo._waterDamageActivity;
        } else if ("Report".equalsIgnoreCase(tag)) {
            return CachedInfo._reportTabActivity;
        }
        int index = 0;
        if (!appStart) {
            try {
                index = Integer.parseInt(Utils.getKeyValue("QUICKMENUINDEX"));
            } catch (Throwable t) {
            }
        } else {
            appStart = false;
        }
        return index;
    }

    /**
     * Decides between resuming and locking. SHOWN is the screen-on state saved in onPause, and
     * SHOWINGDIALOG tells whether a lock was left up. With the screen on and no lock, the pending
     * tab jump runs. Otherwise, past the idle time the SSO or password prompt appears; before that
     * time the clock restarts and the jump runs. The session timer starts on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Supervisor data is loaded first because the SSO check and the password prompt both
            // read SupervisorInfo.
            Utils.loadSupervisorInfo();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        boolean isShown = false;

        try {

            // Boolean.valueOf gives false for a missing value or any text other than true, which
            // sends control to the idle test.
            isShown = Boolean.valueOf(Utils.getKeyValue("SHOWN"));

            _isShowingDialog = false;

            try {
                String isShowing = Utils.getKeyValue("SHOWINGDIALOG");
                if (!StringUtil.isEmpty(isShowing)) {
                    _isShowingDialog = Boolean.valueOf(isShowing);
                }
            } catch (Throwable t) {
            }

            // Example: the screen went off during the pause, so SHOWN is false and the idle test
            // below decides.
            if (isShown && !_isShowingDialog) {
                Utils.setStartTime();
                _isShowingDialog = false;
                Utils.setKeyValue("SHOWINGDIALOG", "false");
                if (intentIsExportTab) {
                    setCurrentTab(getIndex("Export"));
                    intentIsExportTab = false;
                } else if (intentIsPictureTab) {
                    setCurrentTab(getIndex("Pictures"));
                    intentIsPictureTab = false;
                } else if (intentIsReportTab) {
                    closePopup();
                    setCurrentTab(getIndex("Report"));
                    intentIsReportTab = false;
                }

            } else {
                // After the idle time has passed, the session is locked instead of navigating.
                if (Utils.getTimeDiffOccurred()) {
                    _isShowingDialog = true;
                    Utils.setKeyValue("SHOWINGDIALOG", "true");
                    // SSO users get the SSO prompt with no message; all other users get the
                    // password prompt.
                    if (GenericDAO.isSSOUser(SupervisorInfo.supervisor_id)) {
                        showSSOLoginPrompt("");
                    } else {
                        showPasswordPrompt();
                    }
                } else {
                    Utils.setStartTime();
                    _isShowingDialog = false;
                    Utils.setKeyValue("SHOWINGDIALOG", "false");
                    if (intentIsExportTab) {
                        setCurrentTab(getIndex("Export"));
                        intentIsExportTab = false;
                    } else if (intentIsPictureTab) {
                        setCurrentTab(getIndex("Pictures"));
                        intentIsPictureTab = false;
                    } else if (intentIsReportTab) {
                        intentIsReportTab = false;
                        closePopup();
                        setCurrentTab(getIndex("Report"));
                    }
                }

            }

        } catch (Throwable e) {
            // Any failure above leaves the screen unlocked. The trip popup is closed only when the
            // report flag alone is set.
            _isShowingDialog = false;
            Utils.setKeyValue("SHOWINGDIALOG", "false");
            if (!intentIsExportTab && !intentIsPictureTab && intentIsReportTab) {
                closePopup();
            }
        }

        // A new timer starts on each resume; onPause cancels it.
        startTokenExpiryCheckThread();
    }

    /**
     * Runs LoginSessionQuickMenu on a new Timer, first after 60000 ms and then every 60000 ms,
     * that is once a minute. The Timer is kept in CachedInfo so stopTokenExpiryCheckThread can
     * cancel it.
     */
    private void startTokenExpiryCheckThread() {
        Log.d("tabfragactivity", "startedsessioncheckthread");
        try {
            LoginSessionQuickMenu _loginSession = new LoginSessionQuickMenu(this);
            CachedInfo._sessionCheckTimer = new Timer();
            // Any failure creating or scheduling the task is swallowed, leaving no session check
            // for this resume.
            CachedInfo._sessionCheckTimer.schedule(_loginSession, 60000, 60000);

        } catch (Throwable e) {
        }
    }

    /**
     * Wires and shows the non-cancelable SSO lock. Cancel sets FORCELOGOUT to 1 and wipes the
     * database through DBWiper; OK starts performSSOLogin. The message text is hidden for an empty
     * errorMsg, and the sign-in callbacks make it visible again with their own text.
     */
    private void showSSOLoginPrompt(String errorMsg) {
        Button btnCancel = (Button) ssoPromptDialog
                .findViewById(R.id.logincancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setKeyValue("FORCELOGOUT", "1");
                DBWiper dbwiper = new DBWiper(QuickmenuTabActivity.this);
                dbwiper.wipeOffDatabase();
                ssoPromptDialog.dismiss();
                ssoPromptDialog.cancel();
            }
        });
        Button loginok = (Button) ssoPromptDialog.findViewById(R.id.loginok);
        loginok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performSSOLogin();
            }
        });

        TextView tvMsg = (TextView) ssoPromptDialog.findViewById(R.id.textView19);
        if (StringUtil.isEmpty(errorMsg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setVisibility(View.VISIBLE);
        }

        ssoPromptDialog.show();

        // Once these are set, the dialog ignores the back key and touches outside it.
        ssoPromptDialog.setCancelable(false);
        ssoPromptDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses the trip popup if it is open and drops it, so showTaskPopup builds a new one.
     */
    public void closePopup() {
        if (workFlowTaskDialog != null) {
            workFlowTaskDialog.dismiss();
            workFlowTaskDialog = null;
        }
    }

    /**
     * Created anew by each performSSOLogin call; onSSOAppInitializationSuccess signs in through
     * it.
     */
    SSOAuthenticatorService3 autenticatorService;

    /**
     * Starts SSO for the stored user. The email from the saved id token and the domain after its @
     * are given as hints, and initialize(true) leads to onSSOAppInitializationSuccess, which signs
     * in interactively.
     */
    private void performSSOLogin() {
        autenticatorService = new SSOAuthenticatorService3(this, this);
        String email = GenericDAO.getIdToken().getEmail().get(0);
        String domain = email.substring(email.indexOf("@") + 1, email.length());
        autenticatorService.set_emailAddressAndDomanHint(email, domain);
        autenticatorService.initialize(true);
    }

    /**
     * Shows the non-cancelable password lock for the current supervisor. Unlock compares the entry
     * with the stored password, ignoring case; on a match it clears the lock flag, hides the
     * keyboard, closes the dialog and sets dlg to null. A wrong entry only shows a toast. Logout
     * sets FORCELOGOUT to 2 and wipes the database.
     */
    private void showPasswordPrompt() {
        if (dlg == null) {
            dlg = new Dialog(this);
        }

        // The content is set anew on each call, so a reused dialog gets fresh views and listeners.
        dlg.setContentView(R.layout.passwordprompt);
        TextView tv = ((TextView) dlg.findViewById(R.id.TextViewUid));
        tv.setText("User Name:" + SupervisorInfo.supervisor_name);
        dlg.setTitle("System is locked");
        final EditText etPass = (EditText) dlg.findViewById(R.id.pass);
        Button btnUnlockk = (Button) dlg.findViewById(R.id.loginok);
        btnUnlockk.setText("Unlock");
        Button btnCancel = (Button) dlg.findViewById(R.id.logincancel);
        btnCancel.setText("Logout");
        dlg.show();

        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        btnUnlockk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String newPass = etPass.getText().toString();
                if (newPass.equalsIgnoreCase(SupervisorInfo.supervisor_password)) {
                    Utils.setStartTime();
                    _isShowingDialog = false;
                    Utils.setKeyValue("SHOWINGDIALOG", "false");
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                etPass.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dlg.dismiss();
                    dlg.cancel();
                    // Dropping dlg lets the next lock build a new dialog.
                    dlg = null;
                } else {
                    Utils.showToast(QuickmenuTabActivity.this, "Please enter a correct password to continue.");
                }
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Utils.setKeyValue("FORCELOGOUT", "2");
                DBWiper dbwiper = new DBWiper(QuickmenuTabActivity.this);
                dbwiper.wipeOffDatabase();

            }
        });
    }

    /**
     * Builds the fixed fifteen tabs in the order that setAllTabIndexForDefaultWFlow assumes:
     * Action Items, Dates, Forms, Drying Env, Sketch, Affected Area, Dry Chambers, Equipment,
     * Readings, Custom Pricing, LineItems, Pictures, Notes, Export, Report. Each block adds one
     * tab and one fragment; in some blocks the fragment comes first, which still keeps the lists
     * paired. Tab colors come from IconUtils status checks.
     */
    @SuppressLint("NewApi")
    private void createDefaultWorkFlow(Intent intent, View tabView,
                                       Bundle savedInstanceState) {
        // Both lists are replaced, so anything added earlier is dropped.
        fragmentArrayList = new ArrayList<>();
        alTabs = new ArrayList<>();

        // The action items tab takes its color straight from Utils.getActionItemCode rather than
        // from the three status colors.
        int colorCode = getActionItemCode();
        MyView actionItemTabView = new MyView(this,
                R.drawable.ipadactionitem2, R.drawable.ipadactionitem2,
                "Action Items", colorCode);
        Fragment actionItemTabFragment = new ActionItemsActivity();

        actionItemTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
        Tab actionItemTab = tabLayout.newTab();
        alTabs.add(actionItemTab);
        actionItemTab.setCustomView(actionItemTabView);
        tabLayout.addTab(actionItemTab);
        Bundle actionItemTabArgs = new Bundle();
        // The action items fragment is scoped to the loss through lossid and parentType LOSS.
        actionItemTabArgs.putString("lossid", Utils.getKeyValue("LOSSID"));
        actionItemTabArgs.putString("parentType", "LOSS");
        actionItemTabFragment.setArguments(actionItemTabArgs);
        fragmentArrayList.add(actionItemTabFragment);

        // Reset before the Dates fragment is created.
        DatesActivity.proAssistPageLoaded = false;

        colorCode = getDateColorCode();
        MyView datesTabView = new MyView(this, R.drawable.qmenudates,
                R.drawable.qmenudates, "Dates", colorCode);


        datesTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
        Tab datesTab = tabLayout.newTab();
        alTabs.add(datesTab);

        datesTab.setCustomView(datesTabView);
        tabLayout.addTab(datesTab);
        Fragment datesTabFragment = new DatesActivity();
        fragmentArrayList.add(datesTabFragment);


        // Status 1 gives green, 2 the orange red slot and anything else yellow; the sketch tab
        // below uses the same rule.
        int colorcd = IconUtils.isAllWoTempDataSaved(this);
        MyView woAuthTabView = null;
        if (colorcd == 1) {
            woAuthTabView = new MyView(this, R.drawable.qmenuworkauth,
                    R.drawable.qmenuworkauth, "Forms", COLORGREEN);
        } else if (colorcd == 2) {
            woAuthTabView = new MyView(this, R.drawable.qmenuworkauth,
                    R.drawable.qmenuworkauth, "Forms", COLORRED);
        } else {
            woAuthTabView = new MyView(this, R.drawable.qmenuworkauth,
                    R.drawable.qmenuworkauth, "Forms", COLORYELLOW);
        }
        Fragment woAuthTabFragment = null;


        woAuthTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
        Tab workAuthTab = tabLayout.newTab();
        // Tag WorkAuth marks this tab as the Forms tab.
        workAuthTab.setTag("WorkAuth");
        alTabs.add(workAuthTab);


        workAuthTab.setCustomView(woAuthTabView);
        tabLayout.addTab(workAuthTab);
        woAuthTabFragment = new WoTemplateActivity();
        fragmentArrayList.add(woAuthTabFragment);

        int colrCode = IconUtils.getDryingEnvColorCode();
        MyView dryingEnvView = new MyView(this, R.drawable.chambersize,
                R.drawable.chambersize, "Drying Env", colrCode);
        dryingEnvView.setFocusable(true);
        dryingEnvView.setBackgroundDrawable(getResources().getDrawable(R.layout.selecttabbackground));
        Tab dryingEnvTab = tabLayout.newTab();
        alTabs.add(dryingEnvTab);
        dryingEnvTab.setCustomView(dryingEnvView);
        tabLayout.addTab(dryingEnvTab);
        fragmentArrayList.add(new DryingEnvActivity());

        MyView floorPlanTabView = null;
        int floorPlanStatus = IconUtils.isFloorPlanCompleted();
        if (floorPlanStatus == 1) {
            floorPlanTabView = new MyView(this, R.drawable.qmenufp,
                    R.drawable.qmenufp, "Sketch", COLORGREEN);
        } else if (floorPlanStatus == 2) {
            floorPlanTabView = new MyView(this, R.drawable.qmenufp,
                    R.drawable.qmenufp, "Sketch", COLORRED);
        } else {
            floorPlanTabView = new MyView(this, R.drawable.qmenufp,
                    R.drawable.qmenufp, "Sketch", COLORYELLOW);
        }
        floorPlanTabView.setFocusable(true);
        floorPlanTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
        fragmentArrayList.add(new DrawFloorPlanActivity2());

        Tab fplan = tabLayout.newTab();
        alTabs.add(fplan);
        fplan.setCustomView(floorPlanTabView);

        tabLayout.addTab(fplan);

        int colort = IconUtils.getWaterDamageColorCode();
        MyView waterDamageView = new MyView(this, R.drawable.damageinfo, R.drawable.damageinfo, "Affected Area", colort);
        waterDamageView.setFocusable(true);
        waterDamageView.setBackgroundDrawable(getResources().getDrawable(R.layout.selecttabbackground));
        Tab waterDamageTab = tabLayout.newTab();
        alTabs.add(waterDamageTab);
        waterDamageTab.setCustomView(waterDamageView);
        tabLayout.addTab(waterDamageTab);
        fragmentArrayList.add(new WaterDamageFragmentActivity());

        // The dry chamber fragment is added before its tab; the tab follows, so both lists stay in
        // the same order.
        fragmentArrayList.add(new DryingChamberFragments());

        MyView drychambTabView;
        // Dry chamber status: 0 is red, 1 green and any other value yellow.
        int value = IconUtils.getDryingChamberImage();
        if (value == 0) {
            drychambTabView = new MyView(this, R.drawable.qmenudc,
                    R.drawable.qmenudc, "Dry Chambers", COLORRED);
        } else if (value == 1) {
            drychambTabView = new MyView(this, R.drawable.qmenudc,
                    R.drawable.qmenudc, "Dry Chambers", COLORGREEN);
        } else {
            drychambTabView = new MyView(this, R.drawable.qmenudc,
                    R.drawable.qmenudc, "Dry Chambers", COLORYELLOW);
        }

        drychambTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
        Tab drychambTab = tabLayout.newTab();
        alTabs.add(drychambTab);

        drychambTab.setCustomView(drychambTabView);
        tabLayout.addTab(drychambTab);

        Fragment eqpTabFragment = new EquipmentsAddActivity();
        fragmentArrayList.add(eqpTabFragment);

        MyView eqpTabView;
        // Equipment is green only for status 1; every other value is red.
        int equipmentSaved = IconUtils.isEquipmentSaved();
        if (equipmentSaved == 1) {
            eqpTabView = new MyView(this, R.drawable.qmenueqp,
                    R.drawable.qmenueqp, "Equipment", COLORGREEN);
        } else {
            eqpTabView = new MyView(this, R.drawable.qmenueqp,
                    R.drawable.qmenueqp, "Equipment", COLORRED);
        }
        eqpTabView.setFocusable(true);
        eqpTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
        Tab eqpTab = tabLayout.newTab();

        alTabs.add(eqpTab);

        eqpTab.setCustomView(eqpTabView);
        tabLayout.addTab(eqpTab);

        Fragment readingTabFragment = new ReadingModule_MM();
        fragmentArrayList.add(readingTabFragment);
        // Reading status of the latest trip: 0 is red, 1 green and other values yellow.
        int colorCodee = IconUtils
                .getReadingImage(IconUtils.getLatestTripValue());
        final MyView readingTabView;

        if (colorCodee == 0) {
            readingTabView = new MyView(this, R.drawable.qmenureading,
                    R.drawable.qmenureading, "Readings", COLORRED);

        } else if (colorCodee == 1) {
            readingTabView = new MyView(this, R.drawable.qmenureading,
                    R.drawable.qmenureading, "Readings", COLORGREEN);
        } else {
            readingTabView = new MyView(this, R.drawable.qmenureading,
                    R.drawable.qmenureading, "Readings", COLORYELLOW);
        }

        readingTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
        Tab readingTab = tabLayout.newTab();
        alTabs.add(readingTab);
        readingTab.setCustomView(readingTabView);
        tabLayout.addTab(readingTab);

        CustomPricingHome  fragment = new CustomPricingHome();
        MyView pricingTabView;
        Tab pricingTab;
        // Custom pricing is green only for 1 and red otherwise.
        int color = IconUtils.getCustomPricingColorCode();
        if (color == 1) {
            pricingTabView = new MyView(this, R.drawable.qumenucustompr,
                    R.drawable.qumenucustompr, "Custom Pricing", COLORGREEN);
        } else {
            pricingTabView = new MyView(this, R.drawable.qumenucustompr,
                    R.drawable.qumenucustompr, "Custom Pricing", COLORRED);
        }

        pricingTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));

        pricingTab = tabLayout.newTab();
        alTabs.add(pricingTab);

        pricingTab.setCustomView(pricingTabView);
        tabLayout.addTab(pricingTab);
        fragmentArrayList.add(fragment);


        // The line items fragment is added before its tab, which keeps the pairing as in the dry
        // chamber block.
        Fragment lnitemsTabFragment = new com.fenrotix.mitigation.WorksheetActivity();
        fragmentArrayList.add(lnitemsTabFragment);
        MyView lineItemsTabView;

        if (IconUtils.isLineItemsSaved() == 1) {
            lineItemsTabView = new MyView(this, R.drawable.qmenulineitems,
                    R.drawable.qmenulineitems, "LineItems", COLORGREEN);
        } else {
            lineItemsTabView = new MyView(this, R.drawable.qmenulineitems,
                    R.drawable.qmenulineitems, "LineItems", COLORRED);
        }
        lineItemsTabView.setFocusable(true);
        lineItemsTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
        Tab lnItemsTab = tabLayout.newTab();

        alTabs.add(lnItemsTab);
        lnItemsTab.setCustomView(lineItemsTabView);
        tabLayout.addTab(lnItemsTab);
        Fragment picTabFragment = new PictureFragmentActivity();
        fragmentArrayList.add(picTabFragment);
        MyView spicTabView;
        // Pictures are green when the loss, a dry level, a dry area, a moisture point or any
        // equipment has a local picture. With none of these, the server check decides between
        // green and red.
        if (!GenericDAO.isLossHasPicture() && !GenericDAO.isDryLevelHasPicture()
                && !GenericDAO.isDryAreaHasPicture() && !GenericDAO.isMoisturePointHasPicture()
                && !GenericDAO.isEqpHasPicture()) {
            boolean hasServerPic = isHasServerPic();
            if (hasServerPic) {
                spicTabView = new MyView(this, R.drawable.qmenupicture,
                        R.drawable.qmenupicture, "Pictures", COLORGREEN);
            } else {
                spicTabView = new MyView(this, R.drawable.qmenupicture,
                        R.drawable.qmenupicture, "Pictures", COLORRED);
            }
        } else {
            spicTabView = new MyView(this, R.drawable.qmenupicture,
                    R.drawable.qmenupicture, "Pictures", COLORGREEN);
        }
        spicTabView.setFocusable(true);
        spicTabView.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
        Tab pictab = tabLayout.newTab();
        alTabs.add(pictab);
        pictab.setCustomView(spicTabView);
        tabLayout.addTab(pictab);

        MyView stixyTabView;

        if (IconUtils.doesNotesExists() == 1) {
            stixyTabView = new MyView(this, R.drawable.qmenunotes,
                    R.drawable.qmenunotes, "Notes", COLORGREEN);

        } else {
            stixyTabView = new MyView(this, R.drawable.qmenunotes,
                    R.drawable.qmenunotes, "Notes", COLORRED);
        }

        stixyTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));

        Tab notetab = tabLayout.newTab();

        alTabs.add(notetab);
        notetab.setCustomView(stixyTabView);
        tabLayout.addTab(notetab);
        Fragment stickyTabFragment = new LossTabNotesActivity();
        fragmentArrayList.add(stickyTabFragment);

        // Export has no status color, passed as -1.
        MyView expLossTabView = new MyView(this, R.drawable.qmenuexport,
                R.drawable.qmenuexport, "Export", -1);
        expLossTabView
                .setBackground(getResources().getDrawable(R.layout.selecttabbackground));

        Tab exportInfo = tabLayout.newTab();
        alTabs.add(exportInfo);
        exportInfo.setCustomView(expLossTabView);
        tabLayout.addTab(exportInfo);
        Fragment expLossTabFragment = new ExportActivity();
        fragmentArrayList.add(expLossTabFragment);

        Fragment reportTabFragment = new ReportViewActivity();
        fragmentArrayList.add(reportTabFragment);

        // The report icon is colored for loss version 1 or higher and gray below that.
        int icon = getReportTabIcon(Utils.getKeyValue("LOSSID"));
        MyView reportTabView = new MyView(this, icon, icon, "Report", -1);
        reportTabView.setBackground(getResources().getDrawable(R.layout.selecttabbackground));

        Tab reportTab = tabLayout.newTab();
        alTabs.add(reportTab);
        reportTab.setCustomView(reportTabView);
        tabLayout.addTab(reportTab);

        // The first tab is shown by hand before the listener is attached, as in the configured
        // path.
        setInitialFragment();
        tabLayout.addOnTabSelectedListener(this);
    }

    private boolean isHasServerPic() {
        return IconUtils.isHasServerPic();
    }

    /**
     * Copies the readings context into an intent. The area id read from moismapareaid leaves as
     * id, and the chamber id read from id leaves as dchamid. Tab carries the readings tab index
     * and ModuleIndex is 1.
     */
    private void valuesPassesToReadings(Intent intent) {
        intent.putExtra("mmPointId", mmPointUniqueId);
        intent.putExtra("flow", flow);
        intent.putExtra("id", moismapAreaGuId);
        intent.putExtra("log", logType);
        intent.putExtra("dchamid", dChamId);
        intent.putExtra("isdehu", isDehu);
        intent.putExtra("Tab", CachedInfo._readingsTabActivity);
        intent.putExtra("ModuleIndex", 1);
    }


    private void setTabTitle() {

    }

    private void setTabHostTextFont() {

    }


    /**
     * Positions of the default tabs. Position 9, the Custom Pricing tab, is stored in
     * _pricingTabActivity, so _customPricingTabActivity stays -1 on this path.
     */
    private void setAllTabIndexForDefaultWFlow() {
        CachedInfo._actionItemTabActivity = 0;
        CachedInfo._datesTabActivity = 1;
        CachedInfo._woAuthTabActivity = 2;
        CachedInfo._dryingEnvActivity = 3;
        CachedInfo._fPlandefTabActivity = 4;
        CachedInfo._waterDamageActivity = 5;
        CachedInfo._dcTabActivity = 6;
        CachedInfo._equipmentTabActivity = 7;
        CachedInfo._readingsTabActivity = 8;
        CachedInfo._pricingTabActivity = 9;
        CachedInfo._areaItemTabActivity = 10;
        CachedInfo._picTabActivity = 11;
        CachedInfo._notesTabActivity = 12;
        CachedInfo._exportTabActivity = 13;
        CachedInfo._reportTabActivity = 14;
    }

    /**
     * Records a configured step's position in its CachedInfo field, including steps such as ASSET
     * or ESTIMATE that get no tab. AIRMOVER, PRICING and CONTENTMANAGEMENT fall to default and
     * record nothing here.
     */
    private void setAllTabIndex(WorkFlowSteps ss, WorkGroupItems item, int index) {

        switch (ss) {
            case ASSET:
                CachedInfo._assetTabActivity = index;
                break;
            case WORKAUTHORIZATION:
                CachedInfo._woAuthTabActivity = index;
                break;
            case NOTES:
                CachedInfo._notesTabActivity = index;
                break;
            case ESTIMATE:
                CachedInfo._estimateTabActivity = index;
                break;
            case MOISTUREMAP:
                CachedInfo._moisturemappingTabIndex = index;
                break;
            case CLASSNCATEGORY:
                CachedInfo._catClassTabActivity = index;
                break;
            case SMARTITEMS:
                CachedInfo._smartTabActivity = index;
                break;
            case OUTSIDE:
                CachedInfo._outsideTabActivity = index;
                break;
            case FLOORPLANNER:
                CachedInfo._fPlandefTabActivity = index;
                break;
            case EQUIPMENT:
                CachedInfo._equipmentTabActivity = index;
                break;
            case EXPORTLOSS:
                CachedInfo._exportTabActivity = index;
                break;
            case READINGS:
                CachedInfo._readingsTabActivity = index;
                break;
            case TIMECARD:
                CachedInfo._timecardActivity = index;
                break;
            case TRACKINGITEMS:
                CachedInfo._trackActivity = index;
                break;
            case LINEITEMS:
                CachedInfo._areaItemTabActivity = index;
                break;
            case PICTURE:
                CachedInfo._picTabActivity = index;
                break;
            case DRYCHAMBER:
                CachedInfo._dcTabActivity = index;
                break;
            case CUSTOMPRICING:
                CachedInfo._customPricingTabActivity = index;
                break;
            case DATES:
                CachedInfo._datesTabActivity = index;
                break;
            case REPORT:
                CachedInfo._reportTabActivity = index;
                break;
            case ACTIONITEM:
                CachedInfo._actionItemTabActivity = index;
                break;
            case DRYINGENV:
                CachedInfo._dryingEnvActivity = index;
                break;
            case WATERDAMAGE:
                CachedInfo._waterDamageActivity = index;
                break;
            case SPECIALWORKFLOW:
                CachedInfo._specialWorkAuthActivity = index;
                break;


            default:
                break;

        }
    }

    /**
     * Adds the tab and fragment for one configured step, titled with the item's display name, and
     * stores index in the step's CachedInfo field. ASSET, ESTIMATE, TRACKINGITEMS, CLASSNCATEGORY,
     * CONTENTMANAGEMENT, PRICING and AIRMOVER add neither, which keeps alTabs and
     * fragmentArrayList paired. workFlowIndex is 0 only for the first processed item.
     */
    private void createWorkFlow(WorkFlowSteps ss, WorkGroupItems item, Intent intent, View tabView, int index, Bundle savedInstanceState, int workFlowIndex) {

        switch (ss) {
            case ASSET: {
                CachedInfo._assetTabActivity = index;

                break;
            }
            case WORKAUTHORIZATION: {
                // Forms status: 1 is green, 2 the orange red slot and anything else yellow.
                int colorcd = IconUtils.isAllWoTempDataSaved(this);
                MyView woAuthTabView = null;
                if (colorcd == 1) {
                    woAuthTabView = new MyView(this, R.drawable.qmenuworkauth,
                            R.drawable.qmenuworkauth, item.get_dispNm(), COLORGREEN);
                } else if (colorcd == 2) {
                    woAuthTabView = new MyView(this, R.drawable.qmenuworkauth,
                            R.drawable.qmenuworkauth, item.get_dispNm(), COLORRED);
                } else {
                    woAuthTabView = new MyView(this, R.drawable.qmenuworkauth,
                            R.drawable.qmenuworkauth, item.get_dispNm(), COLORYELLOW);
                }
                Fragment woAuthTabFragment = null;


                woAuthTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                Tab workAuthTab = tabLayout.newTab();
                alTabs.add(workAuthTab);
                workAuthTab.setTag("WorkAuth");

                workAuthTab.setCustomView(woAuthTabView);
                tabLayout.addTab(workAuthTab);
                woAuthTabFragment = new WoTemplateActivity();
                fragmentArrayList.add(woAuthTabFragment);
                CachedInfo._woAuthTabActivity = index;

                break;

            }
            // Notes are green when any note exists and red otherwise.
            case NOTES: {
                MyView stixyTabView;

                if (IconUtils.doesNotesExists() == 1) {
                    stixyTabView = new MyView(this, R.drawable.qmenunotes,
                            R.drawable.qmenunotes, item.get_dispNm(), COLORGREEN);

                } else {
                    stixyTabView = new MyView(this, R.drawable.qmenunotes,
                            R.drawable.qmenunotes, item.get_dispNm(), COLORRED);
                }

                stixyTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));

                Tab notetab = tabLayout.newTab();

                alTabs.add(notetab);
                notetab.setCustomView(stixyTabView);
                tabLayout.addTab(notetab);
                Fragment stickyTabFragment = new LossTabNotesActivity();
                fragmentArrayList.add(stickyTabFragment);

                CachedInfo._notesTabActivity = index;
                break;
            }
            case ESTIMATE: {
                CachedInfo._estimateTabActivity = index;
                break;
            }
            case TRACKINGITEMS:
                CachedInfo._trackActivity = index;
                break;
            case MOISTUREMAP: {
                // MOISTUREMAP reuses the readings fragment but colors its tab from the
                // moisture-reading status of the latest trip.
                Fragment readingTabFragment = new ReadingModule_MM();
                fragmentArrayList.add(readingTabFragment);

                int colorCode = IconUtils.getMrReadingImage(IconUtils
                        .getLatestTripValue());
                final MyView readingTabView;
                if (colorCode == 0) {
                    readingTabView = new MyView(this, R.drawable.qmenureading,
                            R.drawable.qmenureading, item.get_dispNm(), COLORRED);
                } else if (colorCode == 1) {
                    readingTabView = new MyView(this, R.drawable.qmenureading,
                            R.drawable.qmenureading, item.get_dispNm(), COLORGREEN);
                } else {
                    readingTabView = new MyView(this, R.drawable.qmenureading,
                            R.drawable.qmenureading, item.get_dispNm(), COLORYELLOW);
                }

                readingTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                Tab readingTab = tabLayout.newTab();
                alTabs.add(readingTab);
                readingTab.setCustomView(readingTabView);

                tabLayout.addTab(readingTab);


                CachedInfo._moisturemappingTabIndex = index;
                break;
            }

            case CLASSNCATEGORY: {
                CachedInfo._catClassTabActivity = index;
                break;
            }
            // OUTSIDE uses the same readings fragment class as READINGS and records its index in
            // _outsideTabActivity, as setAllTabIndex does. The icon is green only when an outside-log reading exists for
            // the latest trip.
            case OUTSIDE: {

                Fragment readingTabFragment = new ReadingModule_MM();
                fragmentArrayList.add(readingTabFragment);


                MyView readingTabView;

                if (IconUtils.isOutlogReadingGiven(IconUtils.getLatestTripValue())) {
                    readingTabView = new MyView(this,
                            R.drawable.qmenuoutside, R.drawable.qmenuoutside,
                            item.get_dispNm(), COLORGREEN);
                } else {
                    readingTabView = new MyView(this,
                            R.drawable.qmenuoutside, R.drawable.qmenuoutside,
                            item.get_dispNm(), COLORRED);
                }

                readingTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));


                CachedInfo._outsideTabActivity = index;

                Tab outsideTab = tabLayout.newTab();
                alTabs.add(outsideTab);
                outsideTab.setCustomView(readingTabView);
                tabLayout.addTab(outsideTab);


                break;
            }
            case FLOORPLANNER: {
                int colorCode = IconUtils.isFloorPlanCompleted();
                MyView floorPlanTabView;

                if (colorCode == 1) {
                    floorPlanTabView = new MyView(this,
                            R.drawable.qmenufp, R.drawable.qmenufp,
                            item.get_dispNm(), COLORGREEN);
                } else if (colorCode == 2) {
                    floorPlanTabView = new MyView(this,
                            R.drawable.qmenufp, R.drawable.qmenufp,
                            item.get_dispNm(), COLORRED);
                } else {
                    floorPlanTabView = new MyView(this,
                            R.drawable.qmenufp, R.drawable.qmenufp,
                            item.get_dispNm(), COLORYELLOW);
                }
                floorPlanTabView.setFocusable(true);
                floorPlanTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));

                fragmentArrayList.add(new DrawFloorPlanActivity2());
                Tab fplan = tabLayout.newTab();

                alTabs.add(fplan);
                fplan.setCustomView(floorPlanTabView);
                tabLayout.addTab(fplan);


                CachedInfo._fPlandefTabActivity = index;


                break;
            }
            case CUSTOMPRICING: {
                MyView pricingTabView;
                Tab pricingTab;

                int color = IconUtils.getCustomPricingColorCode();
                if (color == 1) {
                    pricingTabView = new MyView(this, R.drawable.qumenucustompr,
                            R.drawable.qumenucustompr, item.get_dispNm(), COLORGREEN);
                } else {
                    pricingTabView = new MyView(this, R.drawable.qumenucustompr,
                            R.drawable.qumenucustompr, item.get_dispNm(), COLORRED);
                }

                pricingTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));

                pricingTab = tabLayout.newTab();
                alTabs.add(pricingTab);

                pricingTab.setCustomView(pricingTabView);
                tabLayout.addTab(pricingTab);
                fragmentArrayList.add(new CustomPricingHome());
                CachedInfo._customPricingTabActivity = index;


                break;
            }
            case PRICING:
                break;

            case DATES: {
                // Reset before a Dates fragment is made, as in the default flow.
                DatesActivity.proAssistPageLoaded = false;

                int colorCodes = getDateColorCode();
                MyView datesTabView = new MyView(this, R.drawable.qmenudates,
                        R.drawable.qmenudates, item.get_dispNm(), colorCodes);


                datesTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                Tab datesTab = tabLayout.newTab();
                alTabs.add(datesTab);

                datesTab.setCustomView(datesTabView);
                tabLayout.addTab(datesTab);
                Fragment datesTabFragment = new DatesActivity();
                fragmentArrayList.add(datesTabFragment);

                CachedInfo._datesTabActivity = index;
                break;
            }

            case SMARTITEMS: {
                // SMARTITEMS builds a Forms-style tab with the Forms status color, a
                // WoTemplateActivity fragment and tag WorkAuth, but records its index in
                // _smartTabActivity.
                int colorCodeStatus = IconUtils.isAllWoTempDataSaved(this);
                MyView woAuthTabView = null;
                if (colorCodeStatus == 1) {
                    woAuthTabView = new MyView(this, R.drawable.qmenuworkauth,
                            R.drawable.qmenuworkauth, item.get_dispNm(), COLORGREEN);
                } else if (colorCodeStatus == 2) {
                    woAuthTabView = new MyView(this, R.drawable.qmenuworkauth,
                            R.drawable.qmenuworkauth, item.get_dispNm(), COLORRED);
                } else {
                    woAuthTabView = new MyView(this, R.drawable.qmenuworkauth,
                            R.drawable.qmenuworkauth, item.get_dispNm(), COLORYELLOW);
                }
                Fragment woAuthTabFragment = null;


                woAuthTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                Tab workAuthTab = tabLayout.newTab();
                alTabs.add(workAuthTab);
                workAuthTab.setTag("WorkAuth");

                workAuthTab.setCustomView(woAuthTabView);
                tabLayout.addTab(workAuthTab);
                woAuthTabFragment = new WoTemplateActivity();
                fragmentArrayList.add(woAuthTabFragment);
                CachedInfo._smartTabActivity = index;

                break;
            }
            case PICTURE: {
                // The picture tab is green when the loss, a dry level, a dry area or a moisture
                // point has a local picture; otherwise the server check decides.
                Fragment picTabFragment = new PictureFragmentActivity();
                fragmentArrayList.add(picTabFragment);
                CachedInfo._picTabActivity = index;
                MyView spicTabView;
                if (!GenericDAO.isLossHasPicture() && !GenericDAO.isDryLevelHasPicture()
                        && !GenericDAO.isDryAreaHasPicture() && !GenericDAO.isMoisturePointHasPicture()) {
                    boolean hasServerPic = isHasServerPic();
                    if (hasServerPic) {
                        spicTabView = new MyView(this,
                                R.drawable.qmenupicture, R.drawable.qmenupicture,
                                item.get_dispNm(), COLORGREEN);
                    } else {
                        spicTabView = new MyView(this, R.drawable.qmenupicture,
                                R.drawable.qmenupicture, item.get_dispNm(), COLORRED);
                    }
                } else {
                    spicTabView = new MyView(this, R.drawable.qmenupicture,
                            R.drawable.qmenupicture, item.get_dispNm(), COLORGREEN);
                }

                spicTabView.setFocusable(true);
                spicTabView.setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                Tab pictab = tabLayout.newTab();
                alTabs.add(pictab);
                pictab.setCustomView(spicTabView);
                tabLayout.addTab(pictab);

                break;
            }
            case SPECIALWORKFLOW: {
                // The special work auth tab uses the report icon, a fixed title and a
                // WorkFlowTabActivity without TABCODE or TABNAME arguments.
                int icon = getReportTabIcon(Utils.getKeyValue("LOSSID"));
                MyView reportTabView = new MyView(this, icon, icon, "Special Work Auth", -1);
                reportTabView.setBackground(getResources().getDrawable(R.layout.selecttabbackground));

                fragmentArrayList.add(new WorkFlowTabActivity());
                CachedInfo._specialWorkAuthActivity = index;
                Tab reportTab = tabLayout.newTab();
                alTabs.add(reportTab);
                reportTab.setCustomView(reportTabView);
                tabLayout.addTab(reportTab);
                break;
            }
            case EXPORTLOSS: {
                MyView expLossTabView = new MyView(this, R.drawable.qmenuexport,
                        R.drawable.qmenuexport, item.get_dispNm(), -1);
                expLossTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));

                Tab exportInfo = tabLayout.newTab();
                alTabs.add(exportInfo);
                exportInfo.setCustomView(expLossTabView);
                tabLayout.addTab(exportInfo);
                Fragment expLossTabFragment = new ExportActivity();
                fragmentArrayList.add(expLossTabFragment);
                CachedInfo._exportTabActivity = index;

                break;

            }

            case READINGS: {
                Fragment readingTabFragment = new ReadingModule_MM();
                fragmentArrayList.add(readingTabFragment);
                CachedInfo._readingsTabActivity = index;
                int colorCode = IconUtils
                        .getReadingImage(IconUtils.getLatestTripValue());
                final MyView readingTabView;
                if (colorCode == 0) {
                    readingTabView = new MyView(this, R.drawable.qmenureading,
                            R.drawable.qmenureading, item.get_dispNm(), COLORRED);
                } else if (colorCode == 1) {
                    readingTabView = new MyView(this, R.drawable.qmenureading,
                            R.drawable.qmenureading, item.get_dispNm(), COLORGREEN);
                } else {
                    readingTabView = new MyView(this, R.drawable.qmenureading,
                            R.drawable.qmenureading, item.get_dispNm(), COLORYELLOW);
                }

                readingTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                Tab readingTab = tabLayout.newTab();
                alTabs.add(readingTab);
                readingTab.setCustomView(readingTabView);

                tabLayout.addTab(readingTab);


                break;
            }

            case AIRMOVER:

                break;

            case EQUIPMENT: {
                Fragment eqpTabFragment = new EquipmentsAddActivity();
                fragmentArrayList.add(eqpTabFragment);
                CachedInfo._equipmentTabActivity = index;
                MyView eqpTabView;
                int equipmentSaved = IconUtils.isEquipmentSaved();
                if (equipmentSaved == 1) {
                    eqpTabView = new MyView(this, R.drawable.qmenueqp,
                            R.drawable.qmenueqp, item.get_dispNm(), COLORGREEN);
                } else {
                    eqpTabView = new MyView(this, R.drawable.qmenueqp,
                            R.drawable.qmenueqp, item.get_dispNm(), COLORRED);
                }
                eqpTabView.setFocusable(true);
                eqpTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                Tab eqpTab = tabLayout.newTab();

                alTabs.add(eqpTab);
                eqpTab.setCustomView(eqpTabView);
                tabLayout.addTab(eqpTab);


                break;
            }
            case DRYCHAMBER: {
                fragmentArrayList.add(new DryingChamberFragments());
                CachedInfo._dcTabActivity = index;


                MyView drychambTabView;
                // Dry chamber status: 0 is red, 1 green and any other value yellow, as in the
                // default flow.
                int value = IconUtils.getDryingChamberImage();
                if (value == 0) {
                    drychambTabView = new MyView(this, R.drawable.qmenudc,
                            R.drawable.qmenudc, item.get_dispNm(), COLORRED);
                } else if (value == 1) {
                    drychambTabView = new MyView(this, R.drawable.qmenudc,
                            R.drawable.qmenudc, item.get_dispNm(), COLORGREEN);
                } else {
                    drychambTabView = new MyView(this, R.drawable.qmenudc,
                            R.drawable.qmenudc, item.get_dispNm(), COLORYELLOW);
                }

                drychambTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                Tab drychambTab = tabLayout.newTab();
                alTabs.add(drychambTab);

                drychambTab.setCustomView(drychambTabView);
                tabLayout.addTab(drychambTab);


                break;
            }

            case LINEITEMS: {
                Fragment lnitemsTabFragment = new com.fenrotix.mitigation.WorksheetActivity();
                fragmentArrayList.add(lnitemsTabFragment);
                CachedInfo._areaItemTabActivity = index;

                MyView lineItemsTabView;

                if (IconUtils.isLineItemsSaved() == 1) {
                    lineItemsTabView = new MyView(this, R.drawable.qmenulineitems,
                            R.drawable.qmenulineitems, item.get_dispNm(), COLORGREEN);
                } else {
                    lineItemsTabView = new MyView(this, R.drawable.qmenulineitems,
                            R.drawable.qmenulineitems, item.get_dispNm(), COLORRED);
                }
                lineItemsTabView.setFocusable(true);
                lineItemsTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                Tab lnItemsTab = tabLayout.newTab();

                alTabs.add(lnItemsTab);
                lnItemsTab.setCustomView(lineItemsTabView);
                tabLayout.addTab(lnItemsTab);

                break;
            }
            case REPORT: {
                fragmentArrayList.add(new ReportViewActivity());
                CachedInfo._reportTabActivity = index;
                int icon = getReportTabIcon(Utils.getKeyValue("LOSSID"));

                MyView reportTabView = new MyView(this, icon, icon, item.get_dispNm(), -1);
                reportTabView.setBackground(getResources().getDrawable(R.layout.selecttabbackground));

                Tab reportTab = tabLayout.newTab();
                alTabs.add(reportTab);
                reportTab.setCustomView(reportTabView);
                tabLayout.addTab(reportTab);

                break;
            }
            case ACTIONITEM: {
                // Action items tab scoped to the loss, built as in the default flow.
                int colorCode = getActionItemCode();
                MyView actionItemTabView = new MyView(this,
                        R.drawable.ipadactionitem2, R.drawable.ipadactionitem2,
                        item.get_dispNm(), colorCode);
                actionItemTabView
                        .setBackground(getResources().getDrawable(R.layout.selecttabbackground));
                Fragment actionItemTabFragment = new ActionItemsActivity();
                Tab actionItemTab = tabLayout.newTab();
                alTabs.add(actionItemTab);
                actionItemTab.setCustomView(actionItemTabView);
                tabLayout.addTab(actionItemTab);
                Bundle args = new Bundle();
                args.putString("lossid", Utils.getKeyValue("LOSSID"));
                args.putString("parentType", "LOSS");
                actionItemTabFragment.setArguments(args);
                fragmentArrayList.add(actionItemTabFragment);
                CachedInfo._actionItemTabActivity = index;
                break;
            }
            case CONTENTMANAGEMENT:
                // CONTENTMANAGEMENT adds no tab and writes its index into the moisture-mapping
                // field.
                CachedInfo._moisturemappingTabIndex = index;
                break;
            case DRYINGENV: {
                Tab tab;
                tab = tabLayout.newTab();
                // A Drying Env step processed first sets defaultTag to Drying Env.
                if (workFlowIndex == 0) {
                    defaultTag = "Drying Env";
                }
                int colr = IconUtils.getDryingEnvColorCode();
                MyView dryingEnvView = new MyView(this, R.drawable.chambersize, R.drawable.chambersize, item.get_dispNm(), colr);
                dryingEnvView.setFocusable(true);
                dryingEnvView.setBackgroundDrawable(getResources().getDrawable(R.layout.selecttabbackground));

                alTabs.add(tab);
                tab.setCustomView(dryingEnvView);
                tabLayout.addTab(tab);
                fragmentArrayList.add(new DryingEnvActivity());
                CachedInfo._dryingEnvActivity = index;
                break;
            }
            case WATERDAMAGE: {
                // A Water Damage step processed first sets defaultTag to Water Damage.
                if (workFlowIndex == 0) {
                    defaultTag = "Water Damage";
                }
                Tab tab;
                tab = tabLayout.newTab();
                int colorCd = IconUtils.getWaterDamageColorCode();
                MyView waterDamageView = new MyView(this, R.drawable.damageinfo, R.drawable.damageinfo, item.get_dispNm(), colorCd);
                waterDamageView.setFocusable(true);
                waterDamageView.setBackgroundDrawable(getResources().getDrawable(R.layout.selecttabbackground));
                alTabs.add(tab);
                tab.setCustomView(waterDamageView);
                tabLayout.addTab(tab);
                fragmentArrayList.add(new WaterDamageFragmentActivity());
                CachedInfo._waterDamageActivity = index;
                break;
            }
            default:
                break;

        }


    }


    /** AllPicFragment.loadNativeCamera starts the system camera from this activity: its result goes on to the Pictures tab. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only for the photo request code and only while the static
        // picture log fragment is set; other results stop at the superclass.
        if (requestCode == AllPicFragment.REQUEST_TAKE_PHOTO && PictureFragmentActivity.logFrag != null)
            PictureFragmentActivity.logFrag.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finds the fragment now in android.R.id.tabcontent. For the pictures fragment, its log
     * fragment clears its shared preferences; an AllPicFragment only writes a log entry. Failures
     * are swallowed.
     */
    private void clearSharedPrefInPictureModule() {
        try {
            Fragment logFrag = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
            if (logFrag instanceof AllPicFragment) {
                Log.d("1", "1");
            } else if (logFrag instanceof PictureFragmentActivity) {
                Log.d("2", "2");
                PictureFragmentActivity picActivity = (PictureFragmentActivity) logFrag;
                if (picActivity.logFrag != null) {
                    picActivity.logFrag.clearSharedPreference();
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Back clears picture preferences, sets the last activity to 0 and finishes, returning false
     * only if that throws. Other keys return false without calling super.onKeyDown.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            try {
                clearSharedPrefInPictureModule();
                Utils.setLastActivity(0);
                finish();
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


    /**
     * Creates the loss's Outside log with code O.
     */
    private void saveOsLog(String lossId) {
        Utils.saveOsLog(lossId, "Outside", "O");
    }

    /**
     * Creates the loss's Unaffected log with code U.
     */
    private void saveUnaffectedLog(String lossId) {
        Utils.saveOsLog(lossId, "Unaffected", "U");
    }


    /**
     * True only for a non-null list with at least one item.
     */
    private boolean notNull(ArrayList<WorkGroupItems> alPobjects) {
        return alPobjects != null && alPobjects.size() > 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Saves whether the screen is on as SHOWN for onResume, closes and drops the password dialog,
     * stops the session timer and clears the tab-change flag. Example: a pause caused by the
     * screen turning off stores false, so the next onResume goes to the idle test.
     */
    @Override
    public void onPause() {
        super.onPause();
        Utils.setKeyValue("SHOWN", String.valueOf(((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn()));
        if (this.dlg != null) {
            dlg.dismiss();
            dlg.cancel();
            dlg = null;
        }
        stopTokenExpiryCheckThread();
        CachedInfo._isTabChangeEvent = false;
    }

    /**
     * Cancels and drops the session timer; does nothing when none is set.
     */
    private void stopTokenExpiryCheckThread() {
        if (CachedInfo._sessionCheckTimer != null) {
            CachedInfo._sessionCheckTimer.cancel();
            CachedInfo._sessionCheckTimer = null;
        }
    }

    private int getActionItemCode() {
        return Utils.getActionItemCode(this);
    }

    private int getDateColorCode() {
        return Utils.getDateColorCode();
    }

    /**
     * True unless the loss's job type, trimmed and upper-cased, is FIRE or CONSTRUCTION. Example:
     * " fire " gives false.
     */
    private boolean IsJobTypeWater() {
        return !"FIRE".equals(loss.JobType().trim().toUpperCase()) && !"CONSTRUCTION".equals(loss.JobType().trim().toUpperCase());
    }

    /**
     * Example: version 0 gives the gray icon and version 2 the colored one.
     */
    private int getReportTabIcon(String lossid) {
        int version = Utils.getLossVersion(lossid);
        if (version >= 1) {
            return R.drawable.reportimg;
        } else {
            return R.drawable.reportimggray;
        }


    }

    /**
     * Rebuilds and shows the trip popup unless the activity was opened for the damage, export or
     * picture tab. buildTreeNode must run before alWTaskInfo is checked below, because it reloads
     * the trips.
     */
    public void showTaskPopup() {
        if (!(intentIsDamageTab || intentIsExportTab || intentIsPictureTab)) {
            // Any open popup is closed first, so the following null test always creates a new
            // dialog.
            if (workFlowTaskDialog != null) {
                workFlowTaskDialog.dismiss();
                workFlowTaskDialog = null;
            }
            if (workFlowTaskDialog == null) {
                workFlowTaskDialog = new Dialog(QuickmenuTabActivity.this);
            }
            try {
                // requestWindowFeature must come before setContentView on the new dialog.
                workFlowTaskDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            workFlowTaskDialog.setContentView(R.layout.workflowtaskpopup);

            Button btnCloseSession = (Button) workFlowTaskDialog
                    .findViewById(R.id.buttonCloseSession);
            btnCloseSession.setVisibility(View.VISIBLE);
            CachedInfo.tripWindowCloseGuids.containsKey(Utils.getKeyValue("LOSSID"));
            btnCloseSession.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Closing the session stores the selected reading date under the loss id.
                    // onCreate then restores that date instead of opening the popup.
                    CachedInfo.tripWindowCloseGuids.put(Utils.getKeyValue("LOSSID"), CachedInfo.globalReadingDate);
                    workFlowTaskDialog.dismiss();
                }
            });
            Button btnRecordNew = (Button) workFlowTaskDialog
                    .findViewById(R.id.buttonRecordNew);
            btnRecordNew.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Opens the add-trip dialog with no preset time and trip 0.
                    showRecordNewTripDialog(true, null, 0);
                }
            });
            tree = (TreeViewList) workFlowTaskDialog
                    .findViewById(R.id.treeViewPic);
            DisplayMetrics dm = UIUtils.getDisplayMetrics(this);
            LinearLayout rootPanel = (LinearLayout) workFlowTaskDialog
                    .findViewById(R.id.lnRoot1);
            // Example: a 1200 by 1920 pixel screen gives a panel 800 pixels wide and 1920 pixels
            // minus 150 dp, converted to pixels, high.
            LinearLayout.LayoutParams rootPanelLaoutParams = new LinearLayout.LayoutParams(
                    2 * dm.widthPixels / 3, dm.heightPixels
                    - Utils.convertDpeqvPix(this, 150));
            rootPanel.setLayoutParams(rootPanelLaoutParams);
            buildTreeNode();
            workFlowTaskDialog.show();

            Window win = workFlowTaskDialog.getWindow();
            WindowManager.LayoutParams param = win.getAttributes();

            // The window offsets come from the task icon position saved in onCreate: 14 dp lower
            // and 150 dp further left.
            int diff = popupLocation[1] + Utils.convertDpeqvPix(this, 14);

            param.y = diff;
            param.x = popupLocation[0] - Utils.convertDpeqvPix(this, 150);
            win.setAttributes(param);
            win.getAttributes().windowAnimations = R.style.PauseDialogAnimation;

            // Record New is hidden when the only trip entry is the new placeholder that
            // createNewTrip adds. alWTaskInfo is not null here, because getWorkFlowTaskInfo always
            // returns a new list.
            if (alWTaskInfo.size() == 1 && alWTaskInfo.get(0).isNew()) {
                btnRecordNew.setVisibility(View.GONE);
            }

            workFlowTaskDialog.setCancelable(true);
            workFlowTaskDialog.setCanceledOnTouchOutside(true);
            trMsg = (TableRow) workFlowTaskDialog.findViewById(R.id.tableRowHdr);
            tvMsg = (TextView) workFlowTaskDialog.findViewById(R.id.textViewMsg);
            trMsg.setVisibility(View.VISIBLE);
            // With no trips, the caption row is hidden.
            if (alWTaskInfo == null || alWTaskInfo.size() == 0) {
                workFlowTaskDialog.setCancelable(true);
                workFlowTaskDialog.setCanceledOnTouchOutside(true);
                trMsg.setVisibility(View.GONE);

            }
            // The caption of the last selected trip, kept in the static field, replaces the one
            // set during the tree build when it is not empty.
            if (!StringUtil.isEmpty(lastTripCaptiom)) {
                tvMsg.setText(lastTripCaptiom);
            }


        }

    }


    /**
     * Saves the time in etDate when Utils.isTimeInRange allows it under the BACKDATE and TRIPSLA
     * rules. A new trip goes through createNewTrip, with the checkbox as the final flag; an edit
     * goes through updateTrip with the trip's type from TRIPINFO. It then closes both dialogs,
     * reloads the recent trip and refreshes the readings tab. A time outside the range goes to
     * showCommentPopup, which asks for a comment first.
     */
    private void addTripRecord(boolean adddNew, CheckBox cb, int trip) {
        if (isTimeInRange(etDate.getText().toString())) {
            if (adddNew) {
                createNewTrip(etDate.getText().toString(), cb.isChecked());
            } else {
                String[] values = {String.valueOf(trip), Utils.getKeyValue("LOSSID")};
                Cursor cur = null;
                try {
                    SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
                    // Only the active row of this trip and loss is read; with no row, isFinal
                    // keeps its earlier value.
                    cur = db.rawQuery("SELECT TRIP_TYPE FROM TRIPINFO WHERE TRIP=? AND LOSS_GUID=? AND ACTIVE='1'", values);

                    if (cur.moveToNext()) {
                        isFinal = cur.getString(0);
                    }
                } catch (Throwable t) {
                }
                GenericDAO.closeCursor(cur);
                updateTrip(etDate.getText().toString(), trip, isFinal);
            }
            // Both dialogs are dismissed and dropped, so the next popup and trip dialog are built
            // afresh.
            if (newTripdlg != null) {
                newTripdlg.dismiss();
                newTripdlg = null;
            }
            if (workFlowTaskDialog != null) {
                workFlowTaskDialog.dismiss();
                workFlowTaskDialog = null;
            }
            if (adddNew) {
                GenericDAO.loadRecentCreatedTrip(etDate.getText().toString());
            } else {
                GenericDAO.loadRecentCreatedTrip(etDate.getText().toString());
            }
            // Refreshes the readings fragment only when it is the active tab.
            resetReadingScreen();
            resetExportScreen();

        } else {
            showCommentPopup(etDate.getText().toString(), trip, isFinal, cb.isChecked(),
                    newTripdlg, adddNew);
        }
    }

    /**
     * Warns that a trip already covers the chosen time and shows the table's minimum date in
     * 12-hour form. OK still calls addTripRecord; Cancel does nothing.
     */
    private void showTripExistsWarning(final boolean adddNew,
                                       final CheckBox cb, final int trip, TripTable table) {
        Date date = DateUtil.convertToDate(table.getMinDate());
        String minTime = DateUtil.formatTo12HoursHideSeconds(date);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage(StringUtil.getTripExistsMessage(minTime));
        builder.setPositiveButton("Ok",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addTripRecord(adddNew, cb, trip);
                    }
                });
        builder.setNegativeButton("Cancel", null);
        builder.show();


    }

    /**
     * Range rules are read under the BACKDATE and TRIPSLA keys, the same keys the comment popup
     * uses.
     */
    private boolean isTimeInRange(String dateTime) {
        return Utils.isTimeInRange(dateTime, "BACKDATE", "TRIPSLA");
    }

    /**
     * Shows the add or edit trip dialog: adddNew false means edit, readingText presets the time
     * and trip is the trip number to edit. OK checks, in order, for an empty time, a match from
     * TripUtils.isSameTrip, an existing TripTable at that time when adding, and a time before the
     * loss date. Only after all of these does addTripRecord run.
     */
    public void showRecordNewTripDialog(final boolean adddNew,
                                        String readingText, final int trip) {
        // The dialog is reused while not null; closing it through its buttons sets it to null.
        if (newTripdlg == null) {
            newTripdlg = new Dialog(QuickmenuTabActivity.this);
        }
        try {
            // On a reused dialog whose content is already set, this throws and is caught.
            newTripdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        newTripdlg.setContentView(R.layout.recordnewtripui);
        Button btnFactor = (Button) newTripdlg
                .findViewById(R.id.buttonFactorDetails);
        btnFactor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                newTripdlg.dismiss();
                newTripdlg = null;
            }
        });
        ivClose = (ImageView) newTripdlg.findViewById(R.id.imageView1);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                newTripdlg.dismiss();
                newTripdlg = null;
            }
        });
        // Checked means the new trip is final; the checkbox is hidden when editing.
        final CheckBox cb = (CheckBox) newTripdlg.findViewById(R.id.checkBox1);
        if (!adddNew) {
            cb.setVisibility(View.GONE);
        }
        ivCal = (ImageView) newTripdlg.findViewById(R.id.imageViewInfo);
        Button btnOk = (Button) newTripdlg.findViewById(R.id.button1);

        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The listener reads etDate when clicked; the field is assigned further down,
                // before the dialog is shown.
                if (!StringUtil.isEmpty(etDate.getText().toString())) {
                    // A match closes both dialogs after the toast, without saving anything.
                    if (TripUtils.isSameTrip(etDate.getText().toString())) {
                        Utils.showToast(QuickmenuTabActivity.this, "A trip has been already created with given start time");
                        if (newTripdlg != null) {
                            newTripdlg.dismiss();
                            newTripdlg = null;
                        }
                        if (workFlowTaskDialog != null) {
                            workFlowTaskDialog.dismiss();
                            workFlowTaskDialog = null;
                        }
                    } else {
                        if (adddNew) {
                            final TripTable table = MitigationExceptionUtils
                                    .getTripTable(etDate.getText().toString());
                            if (table != null) {
                                showTripExistsWarning(adddNew, cb, trip, table);

                            } else {
                                if (isTripDateBeforeLossDate(etDate.getText().toString())) {
                                    Utils.showToast(QuickmenuTabActivity.this, "Trip date can't be before loss date");
                                    // Returning here keeps the dialog open so another time can be
                                    // picked.
                                    return;
                                }
                                addTripRecord(adddNew, cb, trip);
                            }

                        } else {
                            if (isTripDateBeforeLossDate(etDate.getText().toString())) {
                                Utils.showToast(QuickmenuTabActivity.this, "Trip date can't be before loss date");
                                return;
                            }
                            addTripRecord(adddNew, cb, trip);
                        }

                    }
                } else {
                    // setError marks the field and the dialog stays open.
                    etDate.setError("Enter a valid date.");
                }
            }
        });

        etDate = (EditText) newTripdlg.findViewById(R.id.editText1);
        // Text entry is off; the time comes from DateTimePopup, opened from the calendar icon.
        etDate.setEnabled(false);

        // With no trips the field starts at the current time. With trips it takes readingText when
        // given; otherwise it stays empty and OK asks for a date.
        if (alWTaskInfo == null || alWTaskInfo.size() == 0) {
            Calendar curTime = Calendar.getInstance();
            Date now = new Date(curTime.getTimeInMillis());
            String dt = DateUtil.formatTo24HoursZeroScsFormatted(now);

            etDate.setText(dt);
        } else {
            if (!StringUtil.isEmpty(readingText)) {
                Date date = DateUtil.convertToDate(readingText);
                String dateTime = DateUtil.formatTo24Hours(date);
                etDate.setText(dateTime);
            }

        }

        etDate.setInputType(InputType.TYPE_NULL); // disable soft input
        etDate.setTag("1");
        etDate.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN opens the picker and consumes the touch; other actions pass through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePopup din = new DateTimePopup(QuickmenuTabActivity.this, etDate, 0, "");
                    din.show();
                    return true;
                }
                return false;
            }
        });

        // The calendar icon sets tag 1 and opens the same picker on etDate.
        ivCal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                etDate.setTag("1");
                DateTimePopup din = new DateTimePopup(QuickmenuTabActivity.this, etDate, 0, "");
                din.show();

            }
        });

        newTripdlg.show();
    }

    private boolean isTripDateBeforeLossDate(String dateTime) {
        return Utils.isDateBeforeLossDate(dateTime);
    }

    /**
     * Asks for a comment when the trip time is outside the allowed range, then saves as
     * addTripRecord does and attaches the comment to the trip's GUID under TRIPSLA. The rule from
     * GenericDAO sets the layout: 0 hides the comment panel and 1 makes the dialog taller.
     */
    private void showCommentPopup(final String date, final int trip,
                                  final String tripType, final boolean cbChecked,
                                  final Dialog tripDialog, final boolean addNew) {
        // The rule is read with the same BACKDATE and TRIPSLA keys as the range check.
        String rule = GenericDAO.getTripRangeNoteRequired("BACKDATE", "TRIPSLA");
        // This local dialog hides the password-dialog field of the same name.
        final Dialog dlg = new Dialog(QuickmenuTabActivity.this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dlg.setContentView(R.layout.triptimecommentpopup);
        final EditText tv = (EditText) dlg.findViewById(R.id.editText1);

        final Button imageView2 = (Button) dlg.findViewById(R.id.imageView2);
        // Rule 0 hides the panel, the text field and the save button together.
        if ("0".equalsIgnoreCase(rule)) {
            LinearLayout lnPanel = (LinearLayout) dlg.findViewById(R.id.lrEditPanel);
            lnPanel.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams params = null;
        if ("1".equalsIgnoreCase(rule)) {
            // Width is half the screen. Height is half the screen minus 100 dp for rule 1,
            // otherwise a quarter of the screen minus 20 dp. Example: 1200 by 1920 pixels with
            // rule 1 gives 600 pixels wide and 960 pixels minus 100 dp high.
            params = new FrameLayout.LayoutParams(2 * dm.widthPixels / 4,
                    dm.heightPixels / 2 - Utils.convertDpeqvPix(this, 100));
        } else {
            params = new FrameLayout.LayoutParams(2 * dm.widthPixels / 4,
                    dm.heightPixels / 4 - Utils.convertDpeqvPix(this, 20));
        }

        LinearLayout root2 = (LinearLayout) dlg.findViewById(R.id.root2);
        root2.setLayoutParams(params);

        dlg.setCanceledOnTouchOutside(false);
        TextView tvhdr = (TextView) dlg.findViewById(R.id.textViewHdr);
        Button close = (Button) dlg.findViewById(R.id.imageView1);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {

                    // getCurrentFocus can be null; the catch then skips hiding the keyboard and
                    // both dialogs still close.
                    InputMethodManager imm = (InputMethodManager) QuickmenuTabActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dlg.getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dlg.dismiss();
                tripDialog.dismiss();
            }
        });

        // The header explains the allowed range, read with the same keys.
        tvhdr.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE",
                "TRIPSLA"));

        imageView2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty comment stops the save with a toast.
                if (StringUtil.isEmpty(tv.getText().toString())) {
                    Utils.showToast(QuickmenuTabActivity.this, "Comments are mandatory");
                    return;
                }
                if (addNew) {
                    // tripId gets the new trip's GUID, or an empty string when createNewTrip finds
                    // an overlap.
                    tripId = createNewTrip(date, cbChecked);
                } else {
                    String[] values = {String.valueOf(trip), Utils.getKeyValue("LOSSID")};
                    Cursor cur = null;
                    try {
                        SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
                        // Type and GUID come from TRIPTABLE here, whereas addTripRecord reads
                        // TRIPINFO; a null ACTIVE counts as active.
                        cur = db.rawQuery("SELECT TRIP_TYPE,GUID_TX FROM TRIPTABLE WHERE TRIP=? AND LOSSID=? AND (IFNULL(ACTIVE,1)=1)", values);

                        if (cur.moveToNext()) {
                            isFinal = cur.getString(0);
                            tripId = cur.getString(1);
                        }
                    } catch (Throwable t) {
                    }
                    GenericDAO.closeCursor(cur);
                    updateTrip(date, trip, isFinal);
                }

                dlg.dismiss();
                tripDialog.dismiss();
                // The popup is dropped too, so the trip list is rebuilt the next time it opens.
                if (workFlowTaskDialog != null) {
                    workFlowTaskDialog.dismiss();
                    workFlowTaskDialog = null;
                }
                // The comment is written after the trip so tripId points at the trip just saved.
                Utils.createComments(tv.getText().toString(), tripId, "TRIPSLA");
                if (addNew) {
                    GenericDAO.loadRecentCreatedTrip(date);
                } else {
                    GenericDAO.loadRecentCreatedTrip(date);
                }
                resetReadingScreen();
                resetExportScreen();


            }

        });

        dlg.show();
    }

    /**
     * Detaching and attaching the readings fragment destroys and rebuilds its view so it shows the
     * new trip data. Nothing happens when another tab is active or the index is out of range.
     */
    private void resetReadingScreen() {
        try {
            // activeTabIndex must point into fragmentArrayList; an out-of-range value throws and
            // is swallowed.
            if (fragmentArrayList.get(activeTabIndex) instanceof ReadingModule_MM) {
                ReadingModule_MM mmModule = (ReadingModule_MM) fragmentArrayList.get(activeTabIndex);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.detach(mmModule);
                fragmentTransaction.attach(mmModule);
                fragmentTransaction.commit();
            }
        } catch (Throwable t) {
        }

    }

    /**
     * Moves an existing trip to a new start time. If no trip already covers that time, the trip's
     * readings get the new time and trip GUID, and its TRIPTABLE row gets MINDATE and MAXDATE
     * equal to the new time and is marked DIRTY. Trips are then rearranged and the loss timestamp
     * touched. An overlapping time only shows a toast.
     */
    private void updateTrip(String date, int trip, String isFinal) {
        Date serverReadingTime = DateUtil.convertToDate(date);
        String headDay = DateUtil.formatTo24Hours(serverReadingTime);
        MitigationExceptionUtils.getTripAndTripDay(date);
        // The time is converted and formatted twice, so the overlap test sees the same 24-hour
        // text as headDay.
        if (!MitigationExceptionUtils.tripExists(DateUtil.formatTo24Hours(DateUtil
                .convertToDate(headDay)))) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(serverReadingTime);
            // Adding 0 minutes makes MAXDATE equal to MINDATE.
            cal.add(Calendar.MINUTE, 0);

            Date maxDate = new Date(cal.getTimeInMillis());
            String maxDay = DateUtil.formatTo24Hours(maxDate);

            ContentValues row = new ContentValues();
            row.put("MINDATE", headDay);
            row.put("MAXDATE", maxDay);
            row.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            row.put("UPDATE_DT", StringUtil.getUTCTime2());
            row.put("DIRTY", 1);

            DBHelper dbHelper = null;
            try {
                dbHelper = DBInitializer.getDbHelper();
                // The readings are moved before the trip row is changed.
                updateReadingTimeStamp(headDay, trip);
                // The trip number is concatenated into the SQL as an int, while the loss id is
                // bound as an argument.
                dbHelper.updateRow2("TRIPTABLE", row,
                        "ACTIVE=1 AND TRIP="
                                + trip + " AND LOSSID=?", Utils.getKeyValue("LOSSID"));
                rearrangeTrips();
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            } catch (Throwable t) {

            }
        } else {

            // When the time overlaps, nothing is written.
            Utils.showToast(this, "Given time overlaps with an existing trip.");
        }
    }

    /**
     * Gives every active outside log, dry log and moisture reading of this trip the new time and
     * the trip's GUID.
     */
    private void updateReadingTimeStamp(String date, int trip) {

        updateOsLogTs(date, trip);
        updateDryLogTs(date, trip);
        updateMrReadingTs(date, trip);
    }

    /**
     * Rows come from getOsLogSql with a trip filter added; the values match its placeholders in
     * order, loss id then trip. Each matching row gets the new LOG_DET_TS and TRIPID and DIRTY 1.
     */
    private void updateOsLogTs(String date, int trip) {
        String[] values = {Utils.getKeyValue("LOSSID"), String.valueOf(trip)};
        String sql = getOsLogSql();
        sql += " AND TRIP=?";
        Cursor cur = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            cur = db.rawQuery(sql, values);
            while (cur.moveToNext()) {

                ContentValues cv = new ContentValues();
                cv.put("LOG_DET_TS", date);
                cv.put("TRIPID",
                        GenericDAO.getTripGuid(trip));
                cv.put("DIRTY", 1);
                dbHelper.updateRow2("DRY_OUTSIDE_LOG_DETAIL", cv, "GUID_TX=?", cur.getString(0));
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(cur);
    }

    /**
     * Same as updateOsLogTs, for DRY_LOG_DETAIL rows reached through getDryLogSql.
     */
    private void updateDryLogTs(String date, int trip) {
        String[] values = {Utils.getKeyValue("LOSSID"), String.valueOf(trip)};
        String sql = getDryLogSql();
        sql += " AND TRIP=?";
        Cursor cur = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            cur = db.rawQuery(sql, values);
            while (cur.moveToNext()) {

                ContentValues cv = new ContentValues();
                cv.put("LOG_DET_TS", date);
                cv.put("TRIPID", GenericDAO.getTripGuid(trip));
                cv.put("DIRTY", 1);
                dbHelper.updateRow2("DRY_LOG_DETAIL", cv, "GUID_TX=?", cur.getString(0));
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(cur);
    }

    /**
     * Same again for MOISTUREREADING rows, keyed by UNIQUEID, whose time column is TIMESTAMP.
     */
    private void updateMrReadingTs(String date, int trip) {
        String[] values = {Utils.getKeyValue("LOSSID"), String.valueOf(trip)};
        String sql = getMMReadingSql();
        sql += " AND TRIP=?";
        Cursor cur = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            cur = db.rawQuery(sql, values);
            while (cur.moveToNext()) {

                ContentValues cv = new ContentValues();
                cv.put("TIMESTAMP", date);
                cv.put("TRIPID", GenericDAO.getTripGuid(trip));
                cv.put("DIRTY", 1);
                dbHelper.updateRow2("MOISTUREREADING", cv, "UNIQUEID=?", cur.getString(0));
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(cur);
    }

    /**
     * Inserts a trip into TRIPINFO and TRIPTABLE under one new GUID and returns that GUID, or an
     * empty string when the time overlaps an existing trip. With no trips yet, a placeholder
     * marked new is added to alWTaskInfo and an initial trip is written: type I, trip 1, day 1, at
     * the chosen time. Otherwise the trip number and day are the last trip's plus one, and the
     * type is F when isFinal, else M.
     */
    private String createNewTrip(String date, boolean isFinal) {
        int trip = 1;
        int tripDay = 1;
        // alWTaskInfo must be the list loaded by the popup; after getWorkFlowTaskInfo it is never
        // null.
        if (alWTaskInfo == null || alWTaskInfo.size() == 0) {
            WorkFlowTaskInfo taskInfo = new WorkFlowTaskInfo();
            taskInfo.setTripDay(DateUtil.formatTo24Hours(DateUtil.convertToDate(date)));
            taskInfo.setNew(true);
            alWTaskInfo.add(taskInfo);

        }
        DBInitializer.getDbHelper();
        // head_day is the last entry's time; for the placeholder this is the chosen date.
        Date head_day = DateUtil.convertToDate(alWTaskInfo.get(alWTaskInfo.size() - 1).getTripDay());
        Date selected = DateUtil.convertToDate(date);
        String guid = "";
        // A placeholder always takes the insert path; for real trips the chosen time must not fall
        // into an existing trip.
        if (alWTaskInfo.get(alWTaskInfo.size() - 1).isNew() || !MitigationExceptionUtils.tripExists(DateUtil.formatTo24Hours(DateUtil
                .convertToDate(date)))) {
            getMaxTimeStamp();

            if (alWTaskInfo.get(alWTaskInfo.size() - 1).isNew()) {
                ContentValues cvtripinfo = new ContentValues();
                guid = StringUtil.getGuid();
                cvtripinfo.put("GUID_TX", guid);
                cvtripinfo.put("LOSS_GUID",
                        Utils.getKeyValue("LOSSID"));
                // The initial trip's TIMESTAMP, MINDATE and MAXDATE all equal head_day.
                cvtripinfo.put("TIMESTAMP", DateUtil.formatTo24Hours(head_day));
                cvtripinfo.put("TRIP", trip);
                cvtripinfo.put("TRIPDAY", tripDay);
                cvtripinfo.put("TRIP_TYPE", "I");
                cvtripinfo.put("MINDATE", DateUtil.formatTo24Hours(head_day));
                Calendar cal = Calendar.getInstance();
                cal.setTime(head_day);
                cal.add(Calendar.MINUTE, 0);
                Date maxDate = new Date(cal.getTimeInMillis());
                cvtripinfo.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));
                cvtripinfo.put("ACTIVE", 1);
                try {
                    // A failed TRIPINFO insert is only logged, and the TRIPTABLE insert is still
                    // attempted.
                    CustomSQLHelper.insertRowsToTripInfo(cvtripinfo);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                ContentValues cv1 = new ContentValues();
                cv1.put("LOSS_ID_NB", Utils.getKeyValue("LOSSID"));
                cv1.put("MINDATE", DateUtil.formatTo24Hours(head_day));
                cv1.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));
                cv1.put("TRIP", trip);
                cv1.put("TRIPDAY", tripDay);
                cv1.put("GUID_TX", guid);
                cv1.put("LOSSID", Utils.getKeyValue("LOSSID"));
                cv1.put("ACTIVE", 1);
                cv1.put("TRIP_TYPE", "I");
                cv1.put("CREATION_DT", StringUtil.getUTCTime2());
                cv1.put("CREATION_USER_ID",
                        SupervisorInfo.supervisor_id);
                cv1.put("DIRTY", 1);
                try {
                    CustomSQLHelper.insertRowsToTripTable(cv1);
                } catch (Throwable t) {

                }

                // Trips are renumbered and the loss timestamp is updated after both inserts.
                rearrangeTrips();
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));


            } else {

                ContentValues cvtripinfo = new ContentValues();
                guid = StringUtil.getGuid();
                cvtripinfo.put("GUID_TX", guid);
                cvtripinfo.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
                cvtripinfo.put("TIMESTAMP", DateUtil.formatTo24Hours(selected));
                // Example: a last trip 3 with TRIPDAY 3 gives trip 4, day 4.
                trip = alWTaskInfo.get(alWTaskInfo.size() - 1).getTrip() + 1;
                cvtripinfo.put("TRIP", trip);
                tripDay = alWTaskInfo.get(alWTaskInfo.size() - 1).getTripDate() + 1;
                cvtripinfo.put("TRIPDAY", tripDay);
                // The final flag comes from the checkbox in the trip dialog.
                if (isFinal) {
                    cvtripinfo.put("TRIP_TYPE", "F");
                } else {
                    cvtripinfo.put("TRIP_TYPE", "M");
                }
                cvtripinfo.put("ACTIVE", 1);
                cvtripinfo.put("MINDATE", DateUtil.formatTo24Hours(selected));
                Calendar cal = Calendar.getInstance();
                cal.setTime(selected);
                cal.add(Calendar.MINUTE, 0);
                Date maxDate = new Date(cal.getTimeInMillis());
                cvtripinfo.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));

                try {
                    CustomSQLHelper.insertRowsToTripInfo(cvtripinfo);
                } catch (Throwable t) {
                }

                ContentValues cv1 = new ContentValues();
                cv1.put("LOSS_ID_NB", Utils.getKeyValue("LOSSID"));
                cv1.put("MINDATE", DateUtil.formatTo24Hours(selected));
                cv1.put("MAXDATE", DateUtil.formatTo24Hours(maxDate));
                cv1.put("TRIP", trip);
                cv1.put("TRIPDAY", tripDay);
                cv1.put("LOSSID", Utils.getKeyValue("LOSSID"));
                cv1.put("GUID_TX", guid);
                if (isFinal) {
                    cv1.put("TRIP_TYPE", "F");
                } else {
                    cv1.put("TRIP_TYPE", "M");
                }
                cv1.put("ACTIVE", 1);
                cv1.put("CREATION_DT", StringUtil.getUTCTime2());
                cv1.put("CREATION_USER_ID",
                        SupervisorInfo.supervisor_id);
                cv1.put("DIRTY", 1);
                try {
                    CustomSQLHelper.insertRowsToTripTable(cv1);
                } catch (Throwable t) {

                }
                rearrangeTrips();
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

            }

        } else {
            // The overlap message is shown and no row is written; the method returns an empty
            // GUID.
            Utils.showToast(this,
                    "Given time overlaps with an existing trip.");
        }
        return guid;
    }

    /**
     * Latest active TIMESTAMP among the loss's trips, or an empty string when there is none or the
     * query fails.
     */
    private String getMaxTimeStamp() {
        String[] values = {Utils.getKeyValue("LOSSID")};
        Cursor cur = null;
        String maxDt = "";
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(
                    "SELECT MAX(TIMESTAMP) FROM TRIPINFO WHERE LOSS_GUID=? AND active='1'",
                    values);
            if (cur.moveToNext()) {
                maxDt = cur.getString(0);
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(cur);

        return maxDt;

    }

    private void rearrangeTrips() {
        TripCreateUtils.rearrangeTrips();
    }

    /**
     * Re-derives the trip of every active reading of the loss from its time, after trip numbers
     * have changed.
     */
    private void updateReadingData() {
        updateOSLog();
        updateDryLog();
        updateMMReading();
    }

    /**
     * For each moisture reading, getTripAndTripDay on its TIMESTAMP gives the trip in [0][0] and
     * the day in [0][1]. Trip 0 leaves the row as it is; otherwise TRIP, TRIPDAY and the trip's
     * GUID are written.
     */
    private void updateMMReading() {
        String[] values = {Utils.getKeyValue("LOSSID")};
        String sql = getMMReadingSql();
        Cursor cur = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            cur = db.rawQuery(sql, values);
            while (cur.moveToNext()) {
                // Column 0 is the reading's UNIQUEID and column 1 its TIMESTAMP, as selected by
                // getMMReadingSql.
                String serverReadingTime = cur.getString(1);
                int[][] tripandTripDay = MitigationExceptionUtils.getTripAndTripDay(serverReadingTime);
                if (tripandTripDay[0][0] != 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("TRIP", tripandTripDay[0][0]);
                    cv.put("TRIPDAY", tripandTripDay[0][1]);
                    cv.put("TRIPID",
                            GenericDAO.getTripGuid(tripandTripDay[0][0]));

                    dbHelper.updateRow2("MOISTUREREADING", cv, "UNIQUEID=?",
                            cur.getString(0));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        GenericDAO.closeCursor(cur);
    }


    /**
     * Same rule for dry log details, keyed by GUID_TX and timed by LOG_DET_TS.
     */
    private void updateDryLog() {
        String[] values = {Utils.getKeyValue("LOSSID")};
        String sql = getDryLogSql();
        Cursor cur = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            cur = db.rawQuery(sql, values);
            while (cur.moveToNext()) {
                String serverReadingTime = cur.getString(1);
                int[][] tripandTripDay = MitigationExceptionUtils.getTripAndTripDay(serverReadingTime);
                if (tripandTripDay[0][0] != 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("TRIP", tripandTripDay[0][0]);
                    cv.put("TRIPDAY", tripandTripDay[0][1]);
                    cv.put("TRIPID",
                            GenericDAO.getTripGuid(tripandTripDay[0][0]));

                    dbHelper.updateRow2("DRY_LOG_DETAIL", cv, "GUID_TX=?",
                            cur.getString(0));
                }
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(cur);
    }

    /**
     * Same rule for outside log details.
     */
    private void updateOSLog() {
        String[] values = {Utils.getKeyValue("LOSSID")};
        String sql = getOsLogSql();
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cur = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cur = db.rawQuery(sql, values);
            while (cur.moveToNext()) {
                String serverReadingTime = cur.getString(1);

                // The trip and day come back as [0][0] and [0][1]; 0 in the trip slot skips the
                // update.
                int[][] tripandTripDay = MitigationExceptionUtils.getTripAndTripDay(serverReadingTime);

                ContentValues cv = new ContentValues();
                int trip = tripandTripDay[0][0];
                if (trip != 0) {
                    cv.put("TRIP", trip);
                    cv.put("TRIPDAY", tripandTripDay[0][1]);
                    cv.put("TRIPID", GenericDAO.getTripGuid(tripandTripDay[0][0]));
                    dbHelper.updateRow2("DRY_OUTSIDE_LOG_DETAIL", cv, "GUID_TX=?", cur.getString(0));
                }

            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(cur);
    }


    /**
     * Rebuilds the trip rows and hands them to the tree with 3 levels.
     */
    private void buildTreeNode() {


        nodes = setStringValueEntries();
        buildTreeViewNode(tree, nodes, 3);
    }

    /**
     * Reloads the trips, adds each trip's rows and picks the selected trip date. If this loss's
     * session was closed, the date kept at close wins. If not, a set globalReadingDate wins and
     * the whole close map is cleared; otherwise the last trip's time is used, as it is also when
     * parsing gives null. The choice is stored in globalReadingDate in 24-hour form and shown as
     * the caption.
     */
    private ArrayList<NodeInfo> setStringValueEntries() {
        String tripDate = "";

        nodes = new ArrayList<>();
        alWTaskInfo = getWorkFlowTaskInfo();

        // With no trips, a single No trip currently exists row with id -2 is added instead.
        if (alWTaskInfo != null && alWTaskInfo.size() > 0) {
            for (WorkFlowTaskInfo taskInfo : alWTaskInfo) {
                tripDate = taskInfo.getTripDay();
                int trip = taskInfo.getTrip();
                addIDayActions(nodes, tripDate, trip, taskInfo, taskInfo.getTripType());
            }
            Date selected = null;
            DateUtil.convertToDate(alWTaskInfo.get(alWTaskInfo.size() - 1).getTripDay());
            // The close map is keyed by loss id, as filled by the close-session button.
            if (!CachedInfo.tripWindowCloseGuids.containsKey(Utils.getKeyValue("LOSSID"))) {
                if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {

                    selected = DateUtil.convertToDate(alWTaskInfo.get(alWTaskInfo.size() - 1).getTripDay());

                } else {
                    // Clearing the map drops the closed dates of every loss, not just this one.
                    selected = DateUtil.convertToDate(CachedInfo.globalReadingDate);
                    if (CachedInfo.tripWindowCloseGuids != null) {
                        CachedInfo.tripWindowCloseGuids.clear();
                    }
                }

            } else {
                // The date kept when this loss's session was closed.
                selected = DateUtil.convertToDate(CachedInfo.tripWindowCloseGuids.get(Utils.getKeyValue("LOSSID")));
            }
            if (selected == null) {
                selected = DateUtil.convertToDate(alWTaskInfo.get(alWTaskInfo.size() - 1).getTripDay());
            }
            // selDate1 is stored for readings and selDate is shown to the user; both come from the
            // same selected date.
            String selDate1 = DateUtil.formatTo24Hours(selected);
            String selDate = DateUtil.formatToDateTime(selected);

            // workFlowTaskDialog must already exist; showTaskPopup creates it before calling
            // buildTreeNode.
            trMsg = (TableRow) workFlowTaskDialog.findViewById(R.id.tableRowHdr);
            tvMsg = (TextView) workFlowTaskDialog.findViewById(R.id.textViewMsg);
            trMsg.setVisibility(View.VISIBLE);
            tvMsg.setText("Selected trip " + selDate);
            CachedInfo.globalReadingDate = selDate1;
            lastTripCaptiom = "Selected trip " + selDate;
        } else {
            nodes.add(new NodeInfo(0, "-" + 2, "No trip currently exists", -1, Color.BLACK, "", 0));
        }
        return nodes;


    }

    /**
     * Parses an r,g,b string into three ints, returning white when it is empty. Example: 255,128,0
     * gives {255, 128, 0}. Fewer than three parts throws ArrayIndexOutOfBoundsException, and parts
     * with spaces or letters throw NumberFormatException.
     */
    public static int[] getParsedColor(String str) {
        int[] result = new int[3];

        if (StringUtil.isEmpty(str)) {
            int[] clr = {255, 255, 255};
            return clr;
        }
        String[] spStr = str.split(",");
        for (int i = 0; i < 3; i++) {
            result[i] = Integer.valueOf(spStr[i]);
        }
        return result;
    }

    /**
     * Adds one trip's rows: a header labelled with the trip type and time, the pending action
     * items row, and one row for each workflow step configured for that trip type. An empty type
     * counts as I, F is a final trip and anything else a monitoring trip.
     */
    private void addIDayActions(ArrayList<NodeInfo> nodes, String tripDate, int trip, WorkFlowTaskInfo taskInfo, String tripType) {
        String strType = "";

        if (StringUtil.isEmpty(tripType)) {
            tripType = "I";
        }
        if ("I".equalsIgnoreCase(tripType)) {
            strType = "Initial Day ";
        } else if ("F".equalsIgnoreCase(tripType)) {
            strType = "Final Trip ";
        } else {
            strType = "Monitoring Trip ";
        }
        // The steps shown depend only on the trip type, so every trip of one type lists the same
        // steps.
        ArrayList<TripWorkflowItems> alWorkFlowItems = GenericDAO.getTripWfItems(tripType, this);
        if (alWorkFlowItems != null && alWorkFlowItems.size() > 0) {
            boolean isTripDayAdded = false;
            for (TripWorkflowItems tripWfItem : alWorkFlowItems) {
                // The step's tab index forms the start of the row id.
                int index = getWorkFlowTabIndex(tripWfItem.getWfStepKey());
                String strDate = DateUtil.formatToDateTime(DateUtil.convertToDate(taskInfo.getTripDay()));
                String wfStepDefColor = tripWfItem.getWfStepDefColor();
                String wfStepWarnColor = tripWfItem.getWfStepWarnColor();
                String wfStepErrColor = tripWfItem.getWfStepErrColor();
                int[] defrgb = getParsedColor(wfStepDefColor);
                int[] warnrgb = getParsedColor(wfStepWarnColor);
                int[] errrgb = getParsedColor(wfStepErrColor);

                // Colors get full alpha, and a white default becomes transparent.
                int defColor = Color.argb(255, defrgb[0], defrgb[1], defrgb[2]);
                int warnColor = Color.argb(255, warnrgb[0], warnrgb[1], warnrgb[2]);
                int errColor = Color.argb(255, errrgb[0], errrgb[1], errrgb[2]);

                if (defColor == Color.WHITE) {
                    defColor = Color.TRANSPARENT;
                }
                // the trip header row is added once, before the trip's first step
                if (!isTripDayAdded) {
                    isTripDayAdded = true;
                    int color = getResources().getColor(R.color.dark_grey);
                    nodes.add(new NodeInfo(0, "" + taskInfo.getTrip(), strType + strDate, color, -1));
                    addActionItemEntry(nodes, defColor, warnColor);
                }

                // Readings rows use the id index#tripDate#P and moisture map rows
                // index#tripDate#M; for example, readings at tab 8 give 8#tripDate#P. Other steps
                // use the bare index, and ACTIONITEM steps add no row because addActionItemEntry
                // covers them.
                if ("READINGS".equalsIgnoreCase(tripWfItem.getWfStepKey())) {
                    int codeColor = getWorkFlowPopupColor("READINGS", defColor, warnColor, errColor, taskInfo.getTrip());
                    int colorCode = getWorkFlowReadingColorCode("READINGS", defColor, warnColor, errColor, taskInfo.getTrip());
                    nodes.add(new NodeInfo(1, index + "#" + tripDate + "#P", tripWfItem.getWfStepName(), codeColor, IconUtils.getTextColor(codeColor), tripWfItem.getWfStepDescription(), colorCode));
                } else if ("MOISTUREMAP".equalsIgnoreCase(tripWfItem.getWfStepKey())) {
                    int colCode = getWorkFlowPopupColor("MOISTUREMAP", defColor, warnColor, errColor, taskInfo.getTrip());
                    int colorCode = getWorkFlowPopupIcon("MOISTUREMAP", defColor, warnColor, errColor, taskInfo.getTrip());
                    nodes.add(new NodeInfo(1, index + "#" + tripDate + "#M", tripWfItem.getWfStepName(), colCode, IconUtils.getTextColor(colCode), tripWfItem.getWfStepDescription(), colorCode));
                } else {
                    if (!"ACTIONITEM".equalsIgnoreCase(tripWfItem.getWfStepKey())) {
                        int codeColor = getWorkFlowPopupColor(tripWfItem.getWfStepKey(), defColor, warnColor, errColor, taskInfo.getTrip());
                        int colorCode = getWorkFlowPopupIcon(tripWfItem.getWfStepKey(), defColor, warnColor, errColor, taskInfo.getTrip());
                        nodes.add(new NodeInfo(1, "" + index, tripWfItem.getWfStepName(), codeColor, IconUtils.getTextColor(codeColor), tripWfItem.getWfStepDescription(), colorCode));
                    }
                }
            }
        } else {
            // With no steps for this type, the header and a single No steps found row with the
            // yellow icon are added.
            int color = getResources().getColor(R.color.dark_grey);
            String strDate = DateUtil.formatToDateTime(DateUtil.convertToDate(taskInfo.getTripDay()));
            String step = "No steps found";
            if ("I".equalsIgnoreCase(tripType)) {
                step = "Initial Day ";
            } else if ("F".equalsIgnoreCase(tripType)) {
                step = "Final Trip ";
            } else {
                step = "Monitoring Trip ";
            }
            nodes.add(new NodeInfo(0, "" + taskInfo.getTrip(), step + strDate, color, -1));
            // The placeholder row has id 0 and uses the white resource id for its background.
            nodes.add(new NodeInfo(1, "" + 0, "No steps found", android.R.color.white, IconUtils.getTextColor(android.R.color.white), "No steps found", R.drawable.tripyellow));
        }
    }


    /**
     * Returns the green icon when the trip's reading color is green. Otherwise it returns red when
     * IconUtils.getOrangeColor returns 0 and yellow for any other value.
     */
    private int getWorkFlowReadingColorCode(String stepKey, int defColor, int warnColor, int errColor, int trip) {
        int readingColorCode = IconUtils.getReadingColorCode1(trip);
        if (readingColorCode == Color.GREEN) {
            return R.drawable.tripgreen;
        }
        int orangeColor = IconUtils.getOrangeColor();


        // The choice rests only on getOrangeColor's value, not on the trip.
        if (orangeColor == 0) {
            return R.drawable.tripred;
        } else {
            return R.drawable.tripyellow;
        }
    }

    /**
     * Returns the resource id android.R.color.white for every step.
     */
    private int getWorkFlowPopupColor(String stepKey, int defColor, int warnColor, int errColor, int trip) {
        return (android.R.color.white);
    }

    /**
     * Maps a step key to the tripgreen, tripyellow or tripred icon from the step's current status;
     * ACTIONITEM, EXPORTLOSS, REPORT and unlisted keys return 0. stepKey must not be null, because
     * a switch on a null String throws NullPointerException.
     */
    private int getWorkFlowPopupIcon(String stepKey, int defColor, int warnColor, int errColor, int trip) {
        int codeColor = 0;

        switch (stepKey) {
            case "ACTIONITEM":

                break;
            case "WORKAUTHORIZATION":
                // Forms status: 1 is green, 2 red and anything else yellow.
                int codeWF = IconUtils.isAllWoTempDataSaved(this);
                if (codeWF == 1) {
                    codeColor = R.drawable.tripgreen;

                } else if (codeWF == 2) {
                    codeColor = R.drawable.tripred;
                    return codeColor;
                } else {
                    codeColor = R.drawable.tripyellow;
                }
                break;
            case "FLOORPLANNER":
                int codeFRPlanColor = IconUtils.getFloorPlanColorCode();
                // The floor plan color is compared with green and with the orange from IconUtils;
                // any other color gives yellow.
                if (codeFRPlanColor == Color.GREEN) {
                    return R.drawable.tripgreen;
                } else if (codeFRPlanColor == IconUtils.getOrangeColor()) {
                    return R.drawable.tripred;
                } else {
                    return R.drawable.tripyellow;
                }

            case "DRYCHAMBER":
                // Here 0 is red, 2 yellow and any other value green, while the Dry Chambers tab
                // treats only 1 as green.
                int code = IconUtils.getDryingChamberImage();
                if (code == 0) {
                    return R.drawable.tripred;

                } else if (code == 2) {
                    return R.drawable.tripyellow;
                }
                return R.drawable.tripgreen;
            case "CLASSNCATEGORY":
                // Class and category status: 1 is green, 2 red and anything else yellow.
                int colorCodeStatus = IconUtils.isAllAreasHasClassCat();
                if (colorCodeStatus == 1) {
                    codeColor = R.drawable.tripgreen;
                } else if (colorCodeStatus == 2) {
                    codeColor = R.drawable.tripred;
                    return codeColor;
                } else {
                    codeColor = R.drawable.tripyellow;
                }
                break;
            case "NOTES":
                // Red when no notes are found in any category.
                if (getAllNotes().isEmpty())
                    return R.drawable.tripred;
                return R.drawable.tripgreen;
            case "READINGS":
                int colrCde = IconUtils.getReadingColorCode(trip);
                if (colrCde == Color.GREEN) {
                    return R.drawable.tripgreen;
                }
                int orangeColor = IconUtils.getOrangeColor();

                if (orangeColor == 0) {
                    return R.drawable.tripred;
                } else {
                    return R.drawable.tripyellow;
                }

            case "EXPORTLOSS":
                return codeColor;

            case "REPORT":
                return codeColor;
            case "DATES":
                // Dates use the color from Utils: green and yellow map directly, and any other
                // color is red.
                int colorCode = Utils.getDateColorCode();
                if (colorCode == Color.GREEN) {
                    return R.drawable.tripgreen;
                } else if (colorCode == Color.YELLOW) {
                    return R.drawable.tripyellow;
                } else {
                    return R.drawable.tripred;
                }

            case "EQUIPMENT":
                // Red when no equipment exists in any area.
                ArrayList<FloorObject> alAirMovers = GenericDAO.getEquipmentsForAllAreas("All");
                if (alAirMovers == null || alAirMovers.size() == 0) {
                    return R.drawable.tripred;
                }
                return R.drawable.tripgreen;
            case "WATERDAMAGE":
                // An orange water damage color gives red, yellow gives yellow and anything else
                // green.
                int waterDamageColorCode = IconUtils.getWaterDamageColorCode();
                if (waterDamageColorCode == IconUtils.getOrangeColor()) {
                    return R.drawable.tripred;
                } else if (waterDamageColorCode == Color.YELLOW) {
                    return R.drawable.tripyellow;
                }
                return R.drawable.tripgreen;


            case "PICTURE":
                // Red only when no local picture exists for the loss, a dry level, a dry area or a
                // moisture point, and none is on the server.
                if (!GenericDAO.isLossHasPicture() && !GenericDAO.isDryLevelHasPicture() && !GenericDAO.isDryAreaHasPicture()
                        && !GenericDAO.isMoisturePointHasPicture() && !isHasServerPic()) {

                    return R.drawable.tripred;
                } else {
                    return R.drawable.tripgreen;
                }

            case "DRYINGENV":
                // Drying env color: green stays green, orange becomes red and anything else
                // yellow.
                int dryingEnvColorCode = IconUtils.getDryingEnvColorCode();
                if (dryingEnvColorCode == Color.GREEN) {
                    return R.drawable.tripgreen;
                } else if (dryingEnvColorCode == IconUtils.getOrangeColor()) {
                    return R.drawable.tripred;
                } else {
                    return R.drawable.tripyellow;
                }
            case "MOISTUREMAP":
                // Moisture map status of the given trip, with the same orange rule as readings.
                int readingColorCode = IconUtils.getMrColorCode(trip);
                if (readingColorCode == Color.GREEN) {
                    return R.drawable.tripgreen;
                } else {
                    int orangeCode = IconUtils.getOrangeColor();
                    if (orangeCode == 0) {
                        return R.drawable.tripred;
                    } else {
                        return R.drawable.tripyellow;
                    }
                }


        }
        return codeColor;
    }

    /**
     * Collects notes from the categories NotesManager reports; when it reports none or throws, the
     * default categories from NotesUtil are used. The first value of each pair is the category
     * code. Mica and external notes for those codes are added separately, so one failing does not
     * drop the other.
     */
    private static ArrayList<Note> getAllNotes() {
        ArrayList<Pair<String, String>> microCodesandCategory = new ArrayList<>();
        try {
            microCodesandCategory = NotesManager.getNotesCategories();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The list starts empty, so a throw above also leads to the defaults.
        if (microCodesandCategory.isEmpty())
            microCodesandCategory.addAll(NotesUtil.extractDefaultNotesCategories());
        String[] codes = new String[microCodesandCategory.size()];
        int codesCount = 0;
        for (Pair<String,String> pair : microCodesandCategory) {
            codes[codesCount] = pair.first;
            codesCount++;
        }

        ArrayList<Note> notes = new ArrayList<>();
        try {
            notes.addAll(NotesManager.getMicaNotesByCategories(codes));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            notes.addAll(NotesManager.getExternalNotesByCategories(codes));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return notes;
    }


    /**
     * Returns the tab index for a step key, or 0, the first tab, for keys not listed. ESTIMATE
     * therefore returns the Dates index, and MOISTUREMAP returns the readings index rather than
     * the moisture-mapping one.
     */
    private int getWorkFlowTabIndex(String stepKey) {
        int tabIndex = 0;
        switch (stepKey) {
            case "CUSTOMPRICING":
                tabIndex = CachedInfo._customPricingTabActivity;
                break;
            case "ACTIONITEM":
                tabIndex = CachedInfo._actionItemTabActivity;
                break;
            case "DRYINGENV":
                tabIndex = CachedInfo._dryingEnvActivity;
                break;
            case "REPORT":
                tabIndex = CachedInfo._reportTabActivity;
                break;
            case "WATERDAMAGE":
                tabIndex = CachedInfo._waterDamageActivity;
                break;
            case "CLASSNCATEGORY":
                tabIndex = CachedInfo._catClassTabActivity;
                break;
            case "ESTIMATE":
                tabIndex = CachedInfo._pricingTabActivity;
                // falls through to DATES
            case "DATES":
                tabIndex = CachedInfo._datesTabActivity;
                break;
            case "FLOORPLANNER":
                tabIndex = CachedInfo._fPlandefTabActivity;
                break;
            case "DRYCHAMBER":
                tabIndex = CachedInfo._dcTabActivity;
                break;
            case "EQUIPMENT":
                tabIndex = CachedInfo._equipmentTabActivity;
                break;
            case "READINGS":
                tabIndex = CachedInfo._readingsTabActivity;
                break;
            case "NOTES":
                tabIndex = CachedInfo._notesTabActivity;
                break;
            case "PICTURE":
                tabIndex = CachedInfo._picTabActivity;
                break;
            case "MOISTUREMAP":
                tabIndex = CachedInfo._readingsTabActivity;
                break;
            case "EXPORTLOSS":
                tabIndex = CachedInfo._exportTabActivity;
                break;
            case "LINEITEMS":
                tabIndex = CachedInfo._areaItemTabActivity;
                break;
            case "WORKAUTHORIZATION":
                tabIndex = CachedInfo._woAuthTabActivity;
                break;
        }
        return tabIndex;
    }

    /**
     * Adds a row pointing at the action items tab with the pending count; for example, 3 gives You
     * have 3 action items pending.
     */
    private void addActionItemEntry(ArrayList<NodeInfo> nodes, int defColor, int warnColor) {
        int actionItemLost = Utils.getActionItemCount(this, Utils.getKeyValue("LOSSID"));

        String actionItem = "";
        // With no pending items no row is added, so the message built for zero is not shown.
        if (actionItemLost > 0) {
            actionItem = "You have " + actionItemLost + " action items pending";
        } else {
            actionItem = "You have no action items pending";

        }
        if (actionItemLost >= 1) {
            nodes.add(new NodeInfo(1, CachedInfo._actionItemTabActivity + "", actionItem, 0, Color.WHITE, "", R.drawable.tripyellow));
        }
    }

    /**
     * Attaches the rows through TreeViewUtils and collapses children when a state manager exists;
     * a failure while collapsing is only logged.
     */
    private void buildTreeViewNode(TreeViewList treeViewPictureList,
                                   ArrayList<NodeInfo> nodes, int level) {

        // The level count tells TreeViewUtils how deep the rows may nest.
        TreeViewUtils obj = new TreeViewUtils(this, treeViewPictureList, nodes, level);
        obj.setTreeViewAdapterForQuickMenu();
        if (obj.getStateManager() != null) {
            try {
                obj.getStateManager().collapseChildren(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the loss's active trips from TRIPINFO in trip order, keeping the first row for each
     * trip number. TIMESTAMP goes into tripDay and the TRIPDAY number into tripDate; type F marks
     * a final trip, and no entry is marked new. Example: rows for trips 1, 1 and 2 give two
     * entries. An error keeps the entries read so far.
     */
    public ArrayList<WorkFlowTaskInfo> getWorkFlowTaskInfo() {
        alWTaskInfo = new ArrayList<>();
        Cursor cursor = null;
        ArrayList<String> alTrip = new ArrayList<>();
        try {

            String[] values = {Utils.getKeyValue("LOSSID")};
            DBHelper dbHelper = DBInitializer.getDbHelper();
            GenericDAO.closeCursor(cursor);

            // Columns are read by position: 0 TRIP, 1 TIMESTAMP, 2 TRIP_TYPE, 3 TRIPDAY, 4
            // MINDATE, 5 MAXDATE.
            cursor = dbHelper
                    .getWritableDatabase()
                    .rawQuery(
                            "SELECT TRIP,TIMESTAMP,TRIP_TYPE,TRIPDAY,MINDATE,MAXDATE FROM TRIPINFO WHERE LOSS_GUID=? AND ACTIVE='1' ORDER BY TRIP",
                            values);
            while (cursor.moveToNext()) {

                WorkFlowTaskInfo tInfo = new WorkFlowTaskInfo();
                tInfo.setTrip(cursor.getInt(0));
                tInfo.setTripDay(cursor.getString(1));
                tInfo.setNew(false);
                tInfo.setTripType(cursor.getString(2));
                // Only F, in any case, counts as a final trip.
                if ("F".equalsIgnoreCase(cursor.getString(2))) {
                    tInfo.setFinalTrip(true);
                } else {
                    tInfo.setFinalTrip(false);
                }
                tInfo.setTripDate(cursor.getInt(3));
                tInfo.setMinDate(cursor.getString(4));
                tInfo.setMaxDate(cursor.getString(5));
                String trip = cursor.getInt(0) + "";
                // alTrip holds the trip numbers already seen, so later rows with the same number
                // are skipped.
                if (!alTrip.contains(trip)) {
                    alWTaskInfo.add(tInfo);
                }
                alTrip.add(trip);
            }
            GenericDAO.closeCursor(cursor);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(cursor);
        }
        return alWTaskInfo;

    }

    /**
     * Soft-deletes every active outside log, dry log and moisture reading of the trip by setting
     * ACTIVE to 0 and DIRTY to 1. Exceptions are not caught inside this method.
     */
    private void deactivateReadings(int trip) {
        String[] values = {Utils.getKeyValue("LOSSID"), String.valueOf(trip)};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        String sql = getOsLogSql();
        sql += " AND DOSL.TRIP=?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The values follow the placeholder order, loss id then trip, for each of the three
        // queries.
        Cursor cursor = db.rawQuery(sql, values);
        while (cursor.moveToNext()) {

            ContentValues cv = new ContentValues();
            cv.put("ACTIVE", "0");
            cv.put("DIRTY", 1);
            dbHelper.updateRow2("DRY_OUTSIDE_LOG_DETAIL", cv, "GUID_TX=?", cursor.getString(0));

        }
        GenericDAO.closeCursor(cursor);
        sql = getDryLogSql();
        sql += " AND DOL.TRIP=?";
        Cursor cursor1 = db.rawQuery(sql, values);
        while (cursor1.moveToNext()) {

            ContentValues cv = new ContentValues();
            cv.put("ACTIVE", "0");
            cv.put("DIRTY", 1);
            dbHelper.updateRow2("DRY_LOG_DETAIL", cv, "GUID_TX=?", cursor1.getString(0));

        }
        GenericDAO.closeCursor(cursor1);

        sql = getMMReadingSql();
        sql += " AND MR.TRIP=?";
        Cursor cursor2 = db.rawQuery(sql, values);
        while (cursor2.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("ACTIVE", "0");
            cv.put("DIRTY", 1);
            dbHelper.updateRow2("MOISTUREREADING", cv, "UNIQUEID=?", cursor2.getString(0));
            try {
                // a point left without active readings is deactivated as well
                ArrayList<MoistureReading> moisReadings = GenericDAO.getMoistureReadings(cursor2.getString(2), "1");
                if (moisReadings != null && moisReadings.size() > 0) {

                } else {
                    // The point is only marked inactive; its row is kept.
                    deletePoint(cursor2.getString(2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GenericDAO.closeCursor(cursor2);

    }

    /**
     * Soft-deletes the moisture mapping point by setting ACTIVE to 0 and DIRTY to 1; failures are
     * swallowed.
     */
    private void deletePoint(String pointId) {
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.tryExecuteWithArgs("UPDATE MoistureMappingPoints SET ACTIVE='0',DIRTY=1 WHERE UNIQUEID=?", pointId);
        } catch (Throwable t) {

        }

    }

    /**
     * True when any active outside log, dry log or moisture reading belongs to this trip. The
     * finally block closes the cursor even after the early returns.
     */
    private boolean readingExists(int trip) {
        String[] values = {Utils.getKeyValue("LOSSID"),String.valueOf(trip)};
        Cursor cursor = null;

        boolean isSuccess = false;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String sql = getOsLogSql();
            sql += " AND DOSL.TRIP=?";
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            cursor = db.rawQuery(sql, values);
            // The first hit decides, and the later queries are skipped.
            if (cursor.moveToNext()) {
                return true;
            }
            GenericDAO.closeCursor(cursor);
            sql = getDryLogSql();
            sql += " AND DOL.TRIP=?";
            cursor = db.rawQuery(sql, values);
            if (cursor.moveToNext()) {
                return true;
            }
            GenericDAO.closeCursor(cursor);

            sql = getMMReadingSql();
            sql += " AND MR.TRIP=?";
            cursor = db.rawQuery(sql, values);
            if (cursor.moveToNext()) {
                isSuccess = true;
            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(cursor);
        }
        return isSuccess;
    }

    /**
     * Deletes a trip without readings after the user confirms. It deactivates the trip and its
     * readings, shifts later trips down, rearranges and touches the loss, then clears the
     * selection and reopens the popup on the first tab. Deactivation comes before resetTrip so the
     * re-derivation in updateReadingData skips the removed rows.
     */
    private void showConfirmAlert(final String strTrip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("Warning");
        builder.setMessage("Are you sure, you wish to delete this trip?");
        builder.setPositiveButton("Ok",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A non-numeric strTrip throws here and the catch only logs it.
                            int tripp = Integer.parseInt(strTrip);
                            deactivateTrip(tripp);
                            deactivateReadings(tripp);
                            resetTrip(tripp);
                            rearrangeTrips();
                            Utils.updateLossTimeStamp(Utils
                                    .getKeyValue("LOSSID"));
                            if (workFlowTaskDialog != null) {
                                workFlowTaskDialog.dismiss();
                                workFlowTaskDialog = null;
                            }
                            // Selecting tab 0 needs at least one tab in alTabs.
                            setCurrentTab(0);
                            CachedInfo.globalReadingDate = "";
                            lastTripCaptiom = "";
                            showTaskPopup();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Same delete for a trip that has readings, after warning that they go too. It also refreshes
     * the export screen and the outside-log and readings tab images. Exceptions in the delete
     * steps are not caught here.
     */
    private void showAlert(final String strTrip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle("Warning");
        builder.setMessage(Html
                .fromHtml("<B>This operation will delete <font color='red'>all recorded readings </font> with this trip.</B>\n"
                        + " Do you still want to continue?"));
        builder.setPositiveButton("Yes",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each step parses strTrip again; the order matches showConfirmAlert.
                        deactivateTrip(Integer.parseInt(strTrip));
                        deactivateReadings(Integer.parseInt(strTrip));
                        resetTrip(Integer.parseInt(strTrip));
                        rearrangeTrips();
                        CachedInfo.globalReadingDate = "";
                        lastTripCaptiom = "";
                        setCurrentTab(0);
                        if (workFlowTaskDialog != null) {
                            workFlowTaskDialog.dismiss();
                            workFlowTaskDialog = null;
                        }
                        CachedInfo.globalReadingDate = "";
                        lastTripCaptiom = "";
                        showTaskPopup();
                        resetExportScreen();

                        try {
                            // Tab images are refreshed after the readings are gone; a failure is
                            // only logged.
                            Utils.setOsLogTabImage(QuickmenuTabActivity.this);
                            Utils.setReadingsTabImage(QuickmenuTabActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton("No", null);
        builder.show();

    }

    /**
     * Entry point for deleting a trip by its number text; a trip with readings gets the stronger
     * warning. A non-numeric strTrip throws NumberFormatException to the caller.
     */
    public void deleteTrip(String strTrip) {
        if (readingExists(Integer.parseInt(strTrip))) {
            showAlert(strTrip);
        } else {
            showConfirmAlert(strTrip);
        }
    }

    /**
     * TRIPINFO only gets ACTIVE 0, while TRIPTABLE also gets DIRTY 1; both updates are limited to
     * this loss.
     */
    private void deactivateTrip(int tripp) {
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.tryExecuteWithArgs("UPDATE TRIPINFO SET ACTIVE=0 WHERE TRIP="
                    + tripp + " AND LOSS_GUID=?", Utils.getKeyValue("LOSSID"));
            dbHelper.tryExecuteWithArgs("UPDATE TRIPTABLE SET ACTIVE=0,DIRTY=1 WHERE TRIP="
                    + tripp + " AND LOSSID=?", Utils.getKeyValue("LOSSID"));
        } catch (Throwable t) {

        }


    }

    /**
     * Closes the gap left by a deleted trip: later active trips move down by one in TRIP and
     * TRIPDAY in both tables, the trip now numbered 1 becomes type I, and readings are reassigned.
     * Example: deleting trip 2 of 4 turns trips 3 and 4 into 2 and 3; deleting trip 1 makes the
     * old trip 2 the initial trip.
     */
    private void resetTrip(int tripp) {
        DBHelper dbHelper = DBInitializer.getDbHelper();
        String lossId = Utils.getKeyValue("LOSSID");
        try {
            // Only rows numbered above the deleted trip move, so the deactivated row keeps its
            // number.
            dbHelper.tryExecuteWithArgs("UPDATE TRIPINFO SET TRIP=TRIP-1,TRIPDAY=TRIPDAY-1 WHERE TRIP>"
                    + tripp + " AND  ACTIVE='1' AND LOSS_GUID=?", lossId);
            dbHelper.tryExecuteWithArgs("UPDATE TRIPTABLE SET TRIP=TRIP-1,TRIPDAY=TRIPDAY-1 WHERE TRIP>" + tripp
                    + " AND  LOSSID=? AND (IFNULL(ACTIVE,1)=1)", lossId);
            dbHelper.tryExecuteWithArgs("UPDATE TRIPINFO SET TRIP_TYPE='I' WHERE TRIP=1 AND  ACTIVE='1' AND LOSS_GUID=?", lossId);
            dbHelper.tryExecuteWithArgs("UPDATE TRIPTABLE SET TRIP_TYPE='I' WHERE TRIP=1 AND  LOSSID=? AND (IFNULL(ACTIVE,1)=1)", lossId);
            // Readings are matched to trips again after the renumbering.
            updateReadingData();


        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Selects a trip from a tree caption. Captions without TRIP or DAY, in any case, are ignored;
     * otherwise the text after the second space is shown and kept as the caption. The tag, a trip
     * number, gives the TIMESTAMP stored as globalReadingDate. tvMsg must already be set by the
     * popup.
     */
    public void setTripTimeText(String tripTime, String tag) {
        if (!(StringUtil.toString(tripTime).toUpperCase().contains("TRIP") || StringUtil
                .toString(tripTime).toUpperCase().contains("DAY"))) {
            return;
        }
        tvMsg.setText("Selected trip " + getTripTime(tripTime));
        lastTripCaptiom = "Selected trip " + getTripTime(tripTime);
        String selected = "";
        int trip = 0;
        try {
            // A non-numeric tag is logged, and globalReadingDate keeps its old value.
            trip = Integer.parseInt(tag);
            selected = getTimeStamp(trip);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (!StringUtil.isEmpty(selected)) {
            CachedInfo.globalReadingDate = selected;
        }

    }

    /**
     * Returns the active trip's TIMESTAMP, or an empty string when no row matches or the query
     * fails.
     */
    private String getTimeStamp(int tripp) {
        String timeStamp = "";
        String[] values = {tripp + "", Utils.getKeyValue("LOSSID")};
        Cursor cursor = null;

        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db
                    .rawQuery(
                            "SELECT TIMESTAMP FROM TRIPINFO WHERE TRIP=? AND LOSS_GUID=? AND ACTIVE='1'",
                            values);
            if (cursor.moveToNext()) {
                timeStamp = cursor.getString(0);
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(cursor);

        return timeStamp;
    }

    // Returns the text after the second space of the caption.
    private String getTripTime(String tripTime) {
        // Example: Monitoring Trip X Y gives X Y; a caption with fewer than two spaces gives an
        // empty string.
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < tripTime.length(); i++) {

            // Characters are copied once two spaces have been passed, so later spaces stay in the
            // result.
            if (count >= 2) {
                sb.append(tripTime.charAt(i));
            }
            if (tripTime.charAt(i) == ' ') {
                count = count + 1;
            }

        }
        return sb.toString();
    }

    /**
     * tripTime arrives as a trip number and is replaced by that trip's TIMESTAMP. The time is
     * normalized to 24-hour form, and the trip number that getTripAndTripDay finds for it is
     * passed to the edit dialog.
     */
    public void editTrip(String tripTime) {
        String[] values = {tripTime, Utils.getKeyValue("LOSSID")};
        Cursor cur = null;

        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            // The number is bound as text against TRIP, together with the loss id.
            cur = db.rawQuery("SELECT TIMESTAMP FROM TRIPINFO WHERE TRIP=? and active='1' and loss_guid=?", values);
            if (cur.moveToNext()) {
                tripTime = cur.getString(0);
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(cur);
        Date serverReadingTime = DateUtil.convertToDate(tripTime);
        String head_day = DateUtil.formatTo24Hours(serverReadingTime);
        // Slot [0][0] of the result is the trip number passed to the dialog.
        int[][] tripandTripDay = MitigationExceptionUtils.getTripAndTripDay(head_day);
        showRecordNewTripDialog(false, head_day, tripandTripDay[0][0]);

    }

    /**
     * Opens the help page activity.
     */
    public void showHelp(String section) {
        Intent intent = new Intent(this, HelpWebViewActivity.class);
        startActivity(intent);
    }


    /**
     * Active moisture readings of the loss: the reading, point, floor object and dry level must
     * each be active or have a null ACTIVE, and the level's PARENT_ID_TX is the loss id. Columns
     * are UNIQUEID, TIMESTAMP and PARENTID. Callers append a TRIP filter whose value follows the
     * loss id.
     */
    private String getMMReadingSql() {
        String sql = "SELECT MR.UNIQUEID,MR.TIMESTAMP,MR.PARENTID FROM MOISTUREREADING MR  INNER JOIN MoistureMappingPoints MPT ON MPT.UNIQUEID = MR.PARENTID  "
                + "INNER JOIN FLOOROBJECT FO ON MPT.PARENTID=FO.UNIQUEID  INNER JOIN DRY_LEVEL DL ON FO.FLOORID=DL.GUID_TX  AND (MR.ACTIVE='1' OR MR.ACTIVE IS NULL) "
                + "AND (MPT.ACTIVE='1' OR MPT.ACTIVE IS NULL) AND (FO.ACTIVE='1' OR FO.ACTIVE IS NULL) AND (DL.ACTIVE='1' OR DL.ACTIVE IS NULL) AND DL.PARENT_ID_TX=?";
        return sql;
    }

    /**
     * Active dry log details of the loss, reached through the log and its chamber; columns are
     * GUID_TX and LOG_DET_TS.
     */
    private String getDryLogSql() {
        String sql = "SELECT DOL.GUID_TX,DOL.LOG_DET_TS FROM DRY_LOG_DETAIL DOL INNER JOIN DRY_LOG DL ON DL.GUID_TX=DOL.PARENT_ID_TX INNER JOIN DRY_CHAMBER DC ON DC.GUID_TX=DL.PARENT_ID_TX " +
                " AND (DOL.ACTIVE='1' OR DOL.ACTIVE IS NULL) " +
                " AND (DL.ACTIVE='1' OR DL.ACTIVE IS NULL) AND (DC.ACTIVE='1' OR DC.ACTIVE IS NULL) AND DC.PARENT_ID_TX=?";
        return sql;
    }

    /**
     * Active outside log details whose log belongs to the loss; columns are GUID_TX and
     * LOG_DET_TS.
     */
    private String getOsLogSql() {
        String sql = "SELECT DOSL.GUID_TX,DOSL.LOG_DET_TS FROM DRY_OUTSIDE_LOG_DETAIL  DOSL INNER JOIN DRY_OUTSIDE_LOG DOL ON DOL.GUID_TX=DOSL.PARENT_ID_TX " +
                " AND (DOSL.ACTIVE='1' OR DOSL.ACTIVE IS NULL) " +
                "AND (DOL.ACTIVE='1' OR DOL.ACTIVE IS NULL) AND DOL.PARENT_ID_TX=?";
        return sql;
    }

    /**
     * Clears picture preferences and finishes the activity.
     */
    public void goToHomeScreen() {
        clearSharedPrefInPictureModule();

        finish();
    }

    /**
     * Selecting a different tab fires onTabUnselected and onTabSelected and swaps the fragment;
     * selecting the current tab only reaches the empty onTabReselected. The index must lie within
     * alTabs, so a -1 from an absent step throws IndexOutOfBoundsException.
     */
    public void setCurrentTab(int index) {
        TabLayout.Tab mTab = alTabs.get(index);
        mTab.select();
    }

    /**
     * Constant names must equal the configured step names exactly, because onCreate converts them
     * with valueOf, which is case-sensitive.
     */
    public enum WorkFlowSteps {
        ASSET, WORKAUTHORIZATION, NOTES, ESTIMATE, AIRMOVER, MOISTUREMAP, CLASSNCATEGORY, SMARTITEMS, OUTSIDE, FLOORPLANNER, EQUIPMENT, EXPORTLOSS, READINGS, TIMECARD, LINEITEMS, PICTURE, DRYCHAMBER, CONTENTMANAGEMENT, PRICING, CUSTOMPRICING, TRACKINGITEMS, DATES, REPORT, ACTIONITEM, DRYINGENV, WATERDAMAGE, SPECIALWORKFLOW;
    }

    /**
     * Returns the tab at a position of alTabs, with the same range rule as setCurrentTab.
     */
    public Tab getTabAtIndex(int index) {
        return alTabs.get(index);
    }


    private void resetExportScreen() {

    }


}
