/*
 * Edits the nine control dates of the loss in CachedInfo._lossId. setDateValues loads them through
 * GenericDAO into EditText fields, the pickers change them, and updateDateInfo writes them to
 * PAD_DATES. Four parallel flag arrays, indexed 0 to 8 in the order of _typeAndName and
 * slaParamCodes, record failed SLA and back-date rules. Button_OnClick fills those arrays, then
 * saves at once, shows a read-only hard-stop list, or asks for comments first. The dry-out slot
 * also stamps drying chambers and equipment StoppedAt properties, and the dirty flag makes back
 * and trip navigation confirm before unsaved changes are lost.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.SlaRules;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.DrawableClickListener;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.XaUpdateHandler;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EditDatesActivity extends Activity {
    /**
     * The nine date fields, indexed 0 to 8 in the same order everywhere: loss, vendor received,
     * insured contacted, inspection, job start, dry-out confirmed, job complete, target start,
     * target completion. Each field's tag ends up holding its clear icon, except _etLossDt, whose
     * tag stays the string "1".
     */
    public EditText _etLossDt, _etVendorRcdDt, _etInsCntDt, _etSiteInspectedDt, _etJobStDt,
            _etDoutCnfDt, _etJbCompleteDt, _etTargetStDt, _etTargetCompDt;
    /**
     * Calendar icons, one per date field. Each opens a DateTimePopup for its field through
     * ImageViewClickHandler, without the minimum-range arguments that the long-press path passes.
     */
    private ImageView _btnLossDt, _btnVendorRcdDt1, _btnInsCntDt, _btnSiteInspectedDt, _btnJobStDt1, _btnTargetStDt1,
            _btnTargetCompDt1, _btnDoutCntDt1, _btnJbCompleteDt1;
    private ImageView _btnDoutCntDt, _btnJbCompleteDt, _btnJobStDt, _btnSiteInspectDt, _btnTargetCompDt, _btnTargetStDt, _btnVendorRcdDt, _btnClearLossDt, _btnClearInsCntDt;
    /**
     * _ibHome, _ibPrev, _ibNext, _ibWkFlow and _btnTrip share one ImageButtonHandler, which tells
     * them apart by identity; _btnSave goes to Button_OnClick instead.
     */
    private Button _btnSave, _ibHome, _ibWkFlow, _ibNext, _ibPrev;
    public ImageButton _btnTrip;
    private TextView ttext;
    /**
     * Unsaved-change marker read by the save button, the back key and the trip button. Change it
     * through setDirty, because setDirty(false) also clears every rule flag.
     */
    private boolean dirty;
    /**
     * Activity class that the Ok button of the unsaved-changes dialog opens. Null makes that
     * button call moveBack instead, which is why onKeyDown clears it before showing the dialog.
     */
    private Class _confirmTarget;
    private DrawableClickListener drawableClickListener;
    private ImageButton _btnback;
    /**
     * When _nextClass is null, the Next button falls back to DryingEnvironmentActivity.
     */
    private Class _prevClass, _nextClass;
    /**
     * GUID of the PAD_DATES row written for each slot by the last updateDateInfo run. A slot that
     * was emptied and deactivated keeps whatever value it held before.
     */
    private String[] guids = new String[9];
    /**
     * setDateValues sets an entry to 1 for each slot whose stored date it found. updateDateInfo
     * takes this array's length, nine, as its loop bound.
     */
    private byte[] _dateExists = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * For each slot, the PAD_DATES TYPE code and the NM name written with it. %20 is a URL-encoded
     * space, so the dry-out name matches the one createLossDConfirmedDateRecord stores.
     * loadMinRangeDates walks this table for its codes as well.
     */
    private String _typeAndName[][] = {{"LD", " Loss Date"},{"ND", "Vendor Received"},{"ID", "InsuredContacted Date"},{"AD", "Inspection Date"},{
                    "SD", "Start Date"},{"DD", "Dry-Out%20Confirmed"},{"CC", "Job-Complete%20Confirmed"},
                    {"TS", "Target Start Date"},{"TC", "Target Completion Date"}};
    /**
     * Clear icons for eight of the fields; the loss date has none. CustomTextWatcher shows each
     * icon only while its field holds text.
     */
    private ImageView _ivClrCntDt, _ivClrVendorDt, _ivClrInspDt, _ivClrFirstOnSiteDt, _ivClrJobCompleteDt, _ivClrTargetStDt, _ivClrTargetCompleteDt, _ivClrDoutCntDt;
    /**
     * Each icon is tagged with the short code of the date it acts on (ID, AD, SD, CC). All four
     * share xaListener, and showHideXaButtons shows or hides them together.
     */
    private ImageView _xaUpdateFrstCnt, _xaUpdateFrstOnst, _xaJbStart, _xaJbComplete;
    /**
     * Status links and timestamp labels for the same four dates, filled or blanked by
     * setDateValues.
     */
    private TextView _tvFrstCntStatus, _tvFrstCntTs, _tvFrstFrstOnstStatus, _tvFrstOnstTs, _tvJbStartStatus, _tvJbStartTs, _tvJbCompleteStatus, _tvJbCompleteTs;
    /**
     * Maps a stored status letter to the label that showStatus displays. A letter missing from
     * this map yields null, which string concatenation prints as "null".
     */
    public HashMap<String, String> _xaUpdateCodes = new HashMap<String, String>();
    /**
     * Status returned by GenericDAO.getXaUpdateStatus for ID, AD, SD and CC, in that order.
     * setDateValues writes a slot only when its date exists.
     */
    private int[] _xaflags = {0, 0, 0, 0};
    private boolean showWorkFlowOnStartup = false;
    private ArrayList<WorkGroupItems> _alWgItems;
    HashMap<EditText, Integer> _minDateRanges = new HashMap<>(); // contains min allowed date values
    /**
     * Message for each field, passed with its minimum range to DateTimePopup when the field is
     * long-pressed.
     */
    HashMap<EditText, String> _errMsgs = new HashMap<>();
    XaUpdateListener xaListener;
    private String[] paramCodes = {"LOSSDT", "CONTACTD", "INSUREDDT", "INSPECTIONDT", "STARTDT", "DRYOUTDT", "COMPDT", "TARSTARTDT", "TARCOMPDT"};
    /**
     * A slot holds 1 when an SLA rule for it failed in the last setSlaErrors run. slaHardStopflags
     * marks failures whose note-required value is "0"; no comment can excuse these, and
     * Button_OnClick then refuses to save.
     */
    public int[] slaRuleflags = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int[] slaHardStopflags = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The same pair of arrays for BACKDATE rules, filled by setBackDateErrors. All four arrays are
     * reset together through setDirty(false).
     */
    public int[] backDateRuleFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int[] backDateHardStopFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Short rule code for each slot. showCommentPopup and showHardStopPopup use it to fetch rule
     * messages and to tag the comment boxes.
     */
    private String[] slaParamCodes = {"LD", "ND", "ID", "AD", "SD", "DD", "CC", "TS", "TC"};
    /**
     * Maps each short code to its field. It is filled by populateSlaRulesMaps, and rule validation
     * reads the text of any field a rule names through it.
     */
    HashMap<String, EditText> _slaRulesMaps = new HashMap<String, EditText>();
    /**
     * Comment boxes built by showCommentPopup, one per soft rule failure. updateDateInfo turns
     * their text into comments.
     */
    ArrayList<EditText> alEtCommentBox;
    DisplayMetrics dm;
    private String commentText = "";
    private String errMsg = "";

    /**
     * The order of calls matters. Controls must be found before setDateValues fills them and
     * before loadMinRangeDates uses them as map keys. The status labels must be in _xaUpdateCodes
     * before any status link can be clicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editdates);
        _xaUpdateCodes.put("P", "In Progress");
        _xaUpdateCodes.put("S", "Success");
        _xaUpdateCodes.put("F", "Failed");
        initializeControls();
        setDateValues();
        showHideXaButtons();
        loadMinRangeDates();
        xaListener = new XaUpdateListener();
        attachXaListener();
        // getExtras returns null when the intent carries no extras. The exception that follows is
        // caught, and the workflow dialog stays off.
        try {
            Bundle bundle = getIntent().getExtras();
            showWorkFlowOnStartup = bundle.getBoolean("SHOW");
        } catch (Exception e) {
        }
        if (showWorkFlowOnStartup) {
            // The workflow items for "DATES" are loaded before the dialog is created.
            _alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise("DATES");
            WorkflowDialog wd = new WorkflowDialog(this);
            wd.show();
        }
        // Clears the marker after the stored dates have loaded, and resets every rule flag to
        // zero.
        setDirty(false);
        // _slaRulesMaps is filled only here, last in onCreate. Rule checks run from the save
        // button, so the map is ready before they are needed.
        populateSlaRulesMaps();
    }

    /**
     * The keys match slaParamCodes, so a rule's code, type1 or type2 leads straight to a field.
     */
    private void populateSlaRulesMaps() {
        _slaRulesMaps.put("LD", this._etLossDt);
        _slaRulesMaps.put("ND", this._etVendorRcdDt);
        _slaRulesMaps.put("ID", this._etInsCntDt);
        _slaRulesMaps.put("AD", this._etSiteInspectedDt);
        _slaRulesMaps.put("SD", this._etJobStDt);
        _slaRulesMaps.put("DD", this._etDoutCnfDt);
        _slaRulesMaps.put("CC", this._etJbCompleteDt);
        _slaRulesMaps.put("TS", this._etTargetStDt);
        _slaRulesMaps.put("TC", this._etTargetCompDt);
    }

    /**
     * Passing false also zeroes all four rule-flag arrays, so the results of an earlier failed
     * save do not carry over.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (!dirty) resetSlaFlags();
    }

    private void resetSlaFlags() {
        int length = slaRuleflags.length;
        for (int i = 0; i < length; i++) {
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
     * One listener serves all four icons. It confirms first, then hands the clicked icon, whose
     * tag names the date, to XaUpdateHandler.
     */
    private void attachXaListener() {
        _xaJbComplete.setOnClickListener(xaListener);
        _xaJbStart.setOnClickListener(xaListener);
        _xaUpdateFrstCnt.setOnClickListener(xaListener);
        _xaUpdateFrstOnst.setOnClickListener(xaListener);
    }

    /**
     * Both branches lock the screen to portrait. isXaLoss for the current loss decides only
     * whether the XA icons and status labels are visible.
     */
    public void showHideXaButtons() {
        if (GenericDAO.isXaLoss(CachedInfo._lossId)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                showXaButtons();
        } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                hideXaButtons();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the rows laid out the same whether or not the icons show.
     */
    private void hideXaButtons() {
        _xaJbComplete.setVisibility(View.INVISIBLE);
        _xaJbStart.setVisibility(View.INVISIBLE);
        _xaUpdateFrstCnt.setVisibility(View.INVISIBLE);
        _xaUpdateFrstOnst.setVisibility(View.INVISIBLE);
        _tvFrstCntStatus.setVisibility(View.INVISIBLE);
        _tvFrstCntTs.setVisibility(View.INVISIBLE);
        _tvFrstFrstOnstStatus.setVisibility(View.INVISIBLE);
        _tvFrstOnstTs.setVisibility(View.INVISIBLE);
        _tvJbStartStatus.setVisibility(View.INVISIBLE);
        _tvJbStartTs.setVisibility(View.INVISIBLE);
        _tvJbCompleteStatus.setVisibility(View.INVISIBLE);
        _tvJbCompleteTs.setVisibility(View.INVISIBLE);
    }

    private void showXaButtons() {
        _xaJbComplete.setVisibility(View.VISIBLE);
        _xaJbStart.setVisibility(View.VISIBLE);
        _xaUpdateFrstCnt.setVisibility(View.VISIBLE);
        _xaUpdateFrstOnst.setVisibility(View.VISIBLE);
        _tvFrstCntStatus.setVisibility(View.VISIBLE);
        _tvFrstCntTs.setVisibility(View.VISIBLE);
        _tvFrstFrstOnstStatus.setVisibility(View.VISIBLE);
        _tvFrstOnstTs.setVisibility(View.VISIBLE);
        _tvJbStartStatus.setVisibility(View.VISIBLE);
        _tvJbStartTs.setVisibility(View.VISIBLE);
        _tvJbCompleteStatus.setVisibility(View.VISIBLE);
        _tvJbCompleteTs.setVisibility(View.VISIBLE);
    }

    /**
     * Finds every view, wires the listeners and sets the title. It must run before setDateValues,
     * because the text watchers attached here are what reveal the clear icons when stored dates
     * load.
     */
    private void initializeControls() {
        _etLossDt = (EditText) this.findViewById(R.id.EditTextLossDt);
        _etVendorRcdDt = (EditText) this.findViewById(R.id.EditTextVendorDt);
        _etInsCntDt = (EditText) this.findViewById(R.id.EditTextCntDt);
        _etSiteInspectedDt = (EditText) this.findViewById(R.id.EditTextInspDate);
        _etJobStDt = (EditText) this.findViewById(R.id.EditTextFstOnStDt);
        _etDoutCnfDt = (EditText) this.findViewById(R.id.EditTextDoutCnf);
        _etJbCompleteDt = (EditText) this.findViewById(R.id.EditTextJbComplete);
        _etTargetStDt = (EditText) findViewById(R.id.EditTargetStartDate);
        _etTargetCompDt = (EditText) findViewById(R.id.EditTargetCompletionDate);
        _btnSave = (Button) this.findViewById(R.id.buttonSave);
        _btnTrip = (ImageButton) this.findViewById(R.id.imageButton7);
        _btnLossDt = (ImageView) this.findViewById(R.id.imageView35);
        _btnVendorRcdDt1 = (ImageView) this.findViewById(R.id.imageView351);
        _btnInsCntDt = (ImageView) this.findViewById(R.id.imageView3511);
        _btnSiteInspectedDt = (ImageView) this.findViewById(R.id.imageView35111);
        _btnJobStDt1 = (ImageView) this.findViewById(R.id.imageView351111);
        _btnDoutCntDt1 = (ImageView) this.findViewById(R.id.imageView3511111);
        _btnJbCompleteDt1 = (ImageView) this.findViewById(R.id.imageView35111111);
        _btnTargetStDt1 = (ImageView) this.findViewById(R.id.imageView351111111);
        _btnTargetCompDt1 = (ImageView) this.findViewById(R.id.imageView3511111111);
        ttext = (TextView) this.findViewById(R.id.TextView05);
        // The title shows the loss name for CachedInfo._lossId; getLoss is called with "1", as in
        // the other lookups in this activity.
        String lossName = StringUtil.toString(GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_nm());
        ttext.setText("Control Dates ( Loss# " + lossName + " )");
        _btnSave.setOnClickListener(Button_OnClick);
        _btnback = (ImageButton) this.findViewById(R.id.back);
        _btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                moveBack();
            }
        });
        _ibHome = (Button) findViewById(R.id.ButtonHome);
        _ibNext = (Button) findViewById(R.id.Button01);
        _ibPrev = (Button) findViewById(R.id.ButtonClose);
        _ibWkFlow = (Button) this.findViewById(R.id.Button02);
        ImageButtonHandler handler = new ImageButtonHandler();
        _ibHome.setOnClickListener(handler);
        _ibPrev.setOnClickListener(handler);
        _btnTrip.setOnClickListener(handler);
        _ibNext.setOnClickListener(handler);
        _ibWkFlow.setOnClickListener(handler);

        // Further down, these string tags are replaced by clear-icon views on every field except
        // _etLossDt. The two target fields never get this string; they receive their icons
        // directly.
        _etLossDt.setTag("1");
        _etVendorRcdDt.setTag("1");
        _etInsCntDt.setTag("1");
        _etSiteInspectedDt.setTag("1");
        _etJobStDt.setTag("1");
        _etDoutCnfDt.setTag("1");
        _etJbCompleteDt.setTag("1");

        // Tapping an icon opens the picker with no minimum range. Long-pressing the field itself
        // passes the range and message from loadMinRangeDates.
        _btnLossDt.setOnClickListener(new ImageViewClickHandler(_etLossDt));
        _btnVendorRcdDt1.setOnClickListener(new ImageViewClickHandler(_etVendorRcdDt));
        _btnInsCntDt.setOnClickListener(new ImageViewClickHandler(_etInsCntDt));
        _btnSiteInspectedDt.setOnClickListener(new ImageViewClickHandler(_etSiteInspectedDt));
        _btnJobStDt1.setOnClickListener(new ImageViewClickHandler(_etJobStDt));
        _btnDoutCntDt1.setOnClickListener(new ImageViewClickHandler(_etDoutCnfDt));
        _btnJbCompleteDt1.setOnClickListener(new ImageViewClickHandler(_etJbCompleteDt));
        _btnTargetStDt1.setOnClickListener(new ImageViewClickHandler(_etTargetStDt));
        _btnTargetCompDt1.setOnClickListener(new ImageViewClickHandler(_etTargetCompDt));

        // One shared listener for all nine fields; it finds the field through the view passed to
        // onLongClick.
        EdtLongClickListener elc = new EdtLongClickListener();

        _etLossDt.setOnLongClickListener(elc);
        _etVendorRcdDt.setOnLongClickListener(elc);
        _etInsCntDt.setOnLongClickListener(elc);
        _etSiteInspectedDt.setOnLongClickListener(elc);
        _etJobStDt.setOnLongClickListener(elc);
        _etDoutCnfDt.setOnLongClickListener(elc);
        _etJbCompleteDt.setOnLongClickListener(elc);
        _etTargetStDt.setOnLongClickListener(elc);
        _etTargetCompDt.setOnLongClickListener(elc);

        _ivClrVendorDt = (ImageView) findViewById(R.id.imageView2);
        _ivClrCntDt = (ImageView) findViewById(R.id.imageView3);
        _ivClrInspDt = (ImageView) findViewById(R.id.imageView6);
        _ivClrFirstOnSiteDt = (ImageView) findViewById(R.id.imageView7);
        _ivClrDoutCntDt = (ImageView) findViewById(R.id.imageView9);
        _ivClrJobCompleteDt = (ImageView) findViewById(R.id.imageView10);
        _ivClrTargetStDt = (ImageView) findViewById(R.id.imageView12);
        _ivClrTargetCompleteDt = (ImageView) findViewById(R.id.imageView13);
        // CustomTextWatcher reads the tag back as the icon to show or hide, so the tag is the only
        // link between a field and its clear icon.
        _etVendorRcdDt.setTag(_ivClrVendorDt);
        _etInsCntDt.setTag(_ivClrCntDt);
        _etSiteInspectedDt.setTag(_ivClrInspDt);
        _etJobStDt.setTag(_ivClrFirstOnSiteDt);
        _etDoutCnfDt.setTag(_ivClrDoutCntDt);
        _etJbCompleteDt.setTag(_ivClrJobCompleteDt);
        _etTargetStDt.setTag(_ivClrTargetStDt);
        _etTargetCompDt.setTag(_ivClrTargetCompleteDt);

        // The icons start hidden. When setDateValues loads a stored date, the watcher fires and
        // shows that field's icon.
        _ivClrVendorDt.setVisibility(View.GONE);
        _ivClrCntDt.setVisibility(View.GONE);
        _ivClrInspDt.setVisibility(View.GONE);
        _ivClrFirstOnSiteDt.setVisibility(View.GONE);
        _ivClrDoutCntDt.setVisibility(View.GONE);
        _ivClrJobCompleteDt.setVisibility(View.GONE);
        _ivClrTargetStDt.setVisibility(View.GONE);
        _ivClrTargetCompleteDt.setVisibility(View.GONE);
        // All nine fields get a watcher. For _etLossDt the tag is not a view; the watcher's cast
        // fails, the failure is caught, and nothing changes.
        addTextWatcher(_etLossDt, _etVendorRcdDt, _etInsCntDt, _etSiteInspectedDt, _etJobStDt, _etDoutCnfDt, _etJbCompleteDt, _etTargetStDt, _etTargetCompDt);
        // Each clear handler marks the screen dirty and zeroes the SLA and back-date flags for its
        // own slot (slot 1 here), leaving the hard-stop flags as they are. It then empties the
        // field and hides the icon.
        _ivClrVendorDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDirty(true);
                slaRuleflags[1] = 0;
                backDateRuleFlags[1] = 0;
                _etVendorRcdDt.setText("");
                _ivClrVendorDt.setVisibility(View.GONE);
            }
        });
        // setDirty(true) does not touch the flags, so zeroing them before or after it gives the
        // same result. Slot 2 is insured contacted.
        _ivClrCntDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slaRuleflags[2] = 0;
                backDateRuleFlags[2] = 0;
                setDirty(true);
                _etInsCntDt.setText("");
                _ivClrCntDt.setVisibility(View.GONE);
            }
        });
        // Slot 3, the inspection date.
        _ivClrInspDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDirty(true);
                slaRuleflags[3] = 0;
                backDateRuleFlags[3] = 0;
                _etSiteInspectedDt.setText("");
                _ivClrInspDt.setVisibility(View.GONE);
            }
        });
        // Slot 4, the job start date.
        _ivClrFirstOnSiteDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDirty(true);
                slaRuleflags[4] = 0;
                backDateRuleFlags[4] = 0;
                _etJobStDt.setText("");
                _ivClrFirstOnSiteDt.setVisibility(View.GONE);
            }
        });
        // Slot 5, dry-out. Once this field is empty, updateDateInfo deactivates the stored DD
        // record on the next save.
        _ivClrDoutCntDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDirty(true);
                slaRuleflags[5] = 0;
                backDateRuleFlags[5] = 0;
                _etDoutCnfDt.setText("");
                _ivClrDoutCntDt.setVisibility(View.GONE);
            }
        });
        // Slot 6, job complete. Once this field is empty, the dry-out popup is no longer offered
        // after a save.
        _ivClrJobCompleteDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDirty(true);
                slaRuleflags[6] = 0;
                backDateRuleFlags[6] = 0;
                _etJbCompleteDt.setText("");
                _ivClrJobCompleteDt.setVisibility(View.GONE);
            }
        });
        // Slot 7, target start.
        _ivClrTargetStDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDirty(true);
                slaRuleflags[7] = 0;
                backDateRuleFlags[7] = 0;
                _etTargetStDt.setText("");
                _ivClrTargetStDt.setVisibility(View.GONE);
            }
        });
        // Slot 8, target completion, the last slot.
        _ivClrTargetCompleteDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDirty(true);
                slaRuleflags[8] = 0;
                backDateRuleFlags[8] = 0;
                _etTargetCompDt.setText("");
                _ivClrTargetCompleteDt.setVisibility(View.GONE);
            }
        });
        // The XA icons are found after the clear handlers are wired. Their tags match
        // slaParamCodes at slots 2, 3, 4 and 6.
        _xaUpdateFrstCnt = (ImageView) findViewById(R.id.imageView4);
        _xaUpdateFrstOnst = (ImageView) findViewById(R.id.imageView5);
        _xaJbStart = (ImageView) findViewById(R.id.imageView8);
        _xaJbComplete = (ImageView) findViewById(R.id.imageView11);
        _xaUpdateFrstCnt.setTag("ID");
        _xaUpdateFrstOnst.setTag("AD");
        _xaJbStart.setTag("SD");
        _xaJbComplete.setTag("CC");
        // Status link and timestamp labels for the same four dates; setDateValues fills them or
        // blanks them.
        _tvFrstCntStatus = (TextView) findViewById(R.id.textViewFrstCntStatus);
        _tvFrstCntTs = (TextView) findViewById(R.id.textViewFrstCntTs);
        _tvFrstFrstOnstStatus = (TextView) findViewById(R.id.textViewFrstOnStStatus);
        _tvFrstOnstTs = (TextView) findViewById(R.id.textViewFrstOnStTs);
        _tvJbStartStatus = (TextView) findViewById(R.id.textViewJobStartStatus);
        _tvJbStartTs = (TextView) findViewById(R.id.textViewJobStartTs);
        _tvJbCompleteStatus = (TextView) findViewById(R.id.textViewJobCompleteStatus);
        _tvJbCompleteTs = (TextView) findViewById(R.id.textViewJobCompleteTs);
    }

    /**
     * Consumes the back key in both cases. With unsaved changes it clears _confirmTarget, so the
     * dialog's Ok goes through moveBack. Any other key returns false without calling super.
     */
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isDirty()) {
                moveBack();
            } else {
                _confirmTarget = null;
                showSaveConfirmDialog();
            }
            return true;
        }
        return false;
    }

    /**
     * Ok leaves without saving, to _confirmTarget when set or else via moveBack; Cancel just
     * closes the dialog.
     */
    private void showSaveConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage("Changes not saved. \n \nPress Ok to continue without saving changes, or Cancel to back");

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (_confirmTarget != null) Utils.changeActivity2(EditDatesActivity.this, _confirmTarget);
                        else moveBack();
                    }
                });
        builder.setNegativeButton("Cancel", null);
        Dialog dialog = builder.create();
        // The dialog slides up from the bottom with the shared dialog animation and spans the full
        // screen width.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Passes the job-complete text as the date and the dry-out field as the target. Both callers
     * run this only when the job-complete field is not empty.
     */
    private void showDryOutPopup() {
        String dryoutDate = _etJbCompleteDt.getText().toString();
        Utils.showDryOutPopup(this, dryoutDate, _etDoutCnfDt);
    }

    /**
     * Clears the back-date flags, leaving the SLA flags alone, then checks each BACKDATE rule
     * against the one field its code names. A failing rule sets its slot, and also the hard-stop
     * slot when its note-required value is "0". For example, a failing "SD" rule with "0" sets
     * backDateRuleFlags[4] and backDateHardStopFlags[4], and the save button then shows the
     * hard-stop list.
     */
    public void setBackDateErrors() {
        int length = backDateRuleFlags.length;
        for (int i = 0; i < length; i++) {
            backDateRuleFlags[i] = 0;
            backDateHardStopFlags[i] = 0;
        }
        ArrayList<SlaRules> alSlaRulesConflicts = GenericDAO.getSlaRules("BACKDATE");
        if (alSlaRulesConflicts != null && alSlaRulesConflicts.size() > 0) {
            for (SlaRules rule : alSlaRulesConflicts) {
                String code = rule.getCode();
                EditText et = null;
                try {
                    et = _slaRulesMaps.get(code);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // get the edit text value for the param code
                String val = et.getText().toString();
                // validateOneDate works on the raw display text, and isValid reports its result.
                // getNoteReqired then decides whether a comment may excuse the failure.
                rule.validateOneDate(val);
                if (!rule.isValid()) {
                    String noteReq = rule.getNoteReqired();
                    // This chain maps each code to its slot in slaParamCodes order. A code outside
                    // the nine sets nothing.
                    if ("LD".equalsIgnoreCase(code)) {
                        backDateRuleFlags[0] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            backDateHardStopFlags[0] = 1;
                        }
                    } else if ("ND"
                            .equalsIgnoreCase(code)) {
                        backDateRuleFlags[1] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            backDateHardStopFlags[1] = 1;
                        }
                    } else if ("ID"
                            .equalsIgnoreCase(code)) {
                        backDateRuleFlags[2] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            backDateHardStopFlags[2] = 1;
                        }
                    } else if ("AD".equalsIgnoreCase(code)) {
                        backDateRuleFlags[3] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            backDateHardStopFlags[3] = 1;
                        }
                    } else if ("SD"
                            .equalsIgnoreCase(code)) {
                        backDateRuleFlags[4] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            backDateHardStopFlags[4] = 1;
                        }
                    }
                    else if ("DD"
                                .equalsIgnoreCase(code)) {
                            backDateRuleFlags[5] = 1;
                            if ("0".equalsIgnoreCase(noteReq)) {
                                backDateHardStopFlags[5] = 1;
                            }
                        }
                    else if ("CC"
                            .equalsIgnoreCase(code)) {
                        backDateRuleFlags[6] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            backDateHardStopFlags[6] = 1;
                        }
                    } else if ("TS".equalsIgnoreCase(code)) {
                        backDateRuleFlags[7] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            backDateHardStopFlags[7] = 1;
                        }
                    } else if ("TC".equalsIgnoreCase(code)) {
                        backDateRuleFlags[8] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            backDateHardStopFlags[8] = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * True when any SLA flag is set. Back-date flags are not consulted, so the result is the same
     * as hasSlaErrors.
     */
    public boolean hasSlaErrorsFromSlaRules() {
        int len = this.slaRuleflags.length;
        boolean hasSlaError = false;
        for (int i = 0; i < len; i++) {
            if (this.slaRuleflags[i] == 1) {
                hasSlaError = true;
                break;
            }
        }
        return hasSlaError;
    }

    /**
     * Lists every soft failure with a box for a required comment: back-date failures without a
     * hard stop first, then SLA failures. Save rejects any empty box; otherwise it writes the
     * dates and comments through updateDateInfo(true). Close dismisses the dialog without saving.
     */
    public void showCommentPopup() {
        dm = UIUtils.getDisplayMetrics(this);
        final Dialog dlg = new Dialog(EditDatesActivity.this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.datecommentpopup2);
        dlg.setCanceledOnTouchOutside(false);
        LinearLayout tabLayout = (LinearLayout) dlg.findViewById(R.id.lnrDataRows);
        // Removes the layout's existing rows so that only the rows built here are shown.
        tabLayout.removeAllViews();
        alEtCommentBox = new ArrayList<>();

        int length = backDateRuleFlags.length;
        for (int i = 0; i < length; i++) {
            if (backDateRuleFlags[i] == 1
                    && backDateHardStopFlags[i] == 0) {
                // A tag such as "AD#BACKDATE" is later split on # by updateDateInfo into the rule
                // code "AD" and the rule type "BACKDATE". Those two values look up the rule the
                // comment is attached to.
                String code = slaParamCodes[i];
                String errorMessage = GenericDAO.getSlaRuleMessage(code,
                        "BACKDATE");
                TextView tv = new TextView(EditDatesActivity.this);
                TableRow tr = new TableRow(EditDatesActivity.this);

                tr.setBackgroundColor(getResources().getColor(R.color.lt_black));
                tr.addView(tv);
                tv.setText(errorMessage);
                tv.setTextColor(getResources().getColor(R.color.yellow));

                tabLayout.addView(tr);
                EditText et = new EditText(EditDatesActivity.this);
                et.setBackgroundResource(R.drawable.edit_bar_placeholder3);
                et.setTag(code + "#BACKDATE");

                // Rows fill the width, with 10 dp side margins and 15 dp above, converted to
                // pixels by Utils.convertDpeqvPix.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(Utils.convertDpeqvPix(EditDatesActivity.this, 10),
                        Utils.convertDpeqvPix(EditDatesActivity.this, 15), Utils
                                .convertDpeqvPix(EditDatesActivity.this, 10),
                        0);
                tr.setLayoutParams(lp);
                tv.setPadding(Utils.convertDpeqvPix(EditDatesActivity.this, 10),
                        Utils.convertDpeqvPix(EditDatesActivity.this, 10), Utils
                                .convertDpeqvPix(EditDatesActivity.this, 10),
                        Utils.convertDpeqvPix(EditDatesActivity.this, 0));

                alEtCommentBox.add(et);

                et.setHint("Comment Required");
                TableRow tr2 = new TableRow(EditDatesActivity.this);
                tr2.addView(et);
                Button btnComnt = new Button(EditDatesActivity.this);
                btnComnt.setText("Macro");
                tr2.addView(btnComnt);
                tr2.setLayoutParams(lp);
                tabLayout.addView(tr2);
                int width = (dm.widthPixels * 2) / 3;
                // The Macro button is 100 dp wide and 50 dp high; the comment box takes the rest
                // of the row.
                int x = Utils.convertDpeqvPix(EditDatesActivity.this, 100);
                TableRow.LayoutParams llp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                et.setLayoutParams(llp);
                TableRow.LayoutParams btnLp = new TableRow.LayoutParams(x,
                        Utils.convertDpeqvPix(EditDatesActivity.this, 50));
                btnComnt.setLayoutParams(btnLp);
                btnComnt.setTag(et);
                // The Macro button stays hidden but is still tagged with its comment box.
                btnComnt.setVisibility(View.GONE);

            }
        }

        // This loop does not check slaHardStopflags. Button_OnClick opens this popup only when no
        // hard stop is set, so every SLA flag seen here is a soft one.
        length = slaRuleflags.length;
        for (int i = 0; i < length; i++) {
            if (slaRuleflags[i] == 1) {
                String code = slaParamCodes[i];
                String errorMessage = GenericDAO.getSlaRuleMessage(code,
                        "SLA");
                TextView tv = new TextView(EditDatesActivity.this);
                TableRow tr = new TableRow(EditDatesActivity.this);

                tr.setBackgroundColor(getResources().getColor(R.color.ltblack));
                tr.addView(tv);
                tv.setText(errorMessage);
                tv.setTextColor(getResources().getColor(R.color.yellow));

                tabLayout.addView(tr);
                EditText et = new EditText(EditDatesActivity.this);
                // Same tag format, with SLA as the rule type.
                et.setTag(code + "#SLA");

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tv.setPadding(Utils.convertDpeqvPix(EditDatesActivity.this, 10),
                        Utils.convertDpeqvPix(EditDatesActivity.this, 10), Utils
                                .convertDpeqvPix(EditDatesActivity.this, 10),
                        Utils.convertDpeqvPix(EditDatesActivity.this, 0));
                lp.setMargins(Utils.convertDpeqvPix(EditDatesActivity.this, 10),
                        Utils.convertDpeqvPix(EditDatesActivity.this, 15), Utils
                                .convertDpeqvPix(EditDatesActivity.this, 10),
                        0);
                tr.setLayoutParams(lp);
                tv.setPadding(Utils.convertDpeqvPix(EditDatesActivity.this, 10),
                        Utils.convertDpeqvPix(EditDatesActivity.this, 10), Utils
                                .convertDpeqvPix(EditDatesActivity.this, 10),
                        Utils.convertDpeqvPix(EditDatesActivity.this, 0));

                alEtCommentBox.add(et);

                et.setHint("Comment Required");
                TableRow tr2 = new TableRow(EditDatesActivity.this);
                tr2.addView(et);
                Button btnComnt = new Button(EditDatesActivity.this);
                btnComnt.setText("Macro");
                tr2.addView(btnComnt);
                tr2.setLayoutParams(lp);
                tabLayout.addView(tr2);
                int width = (dm.widthPixels * 2) / 3;
                int x = Utils.convertDpeqvPix(EditDatesActivity.this, 100);
                TableRow.LayoutParams llp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                et.setLayoutParams(llp);
                TableRow.LayoutParams btnLp = new TableRow.LayoutParams(x,
                        Utils.convertDpeqvPix(EditDatesActivity.this, 50));
                btnComnt.setTag(et);
                btnComnt.setVisibility(View.GONE);
                btnComnt.setLayoutParams(btnLp);
            }
        }
        // The layout's ids imageView1 and imageView2 belong to buttons: close and save.
        Button close = (Button) dlg.findViewById(R.id.imageView1);
        Button save = (Button) dlg.findViewById(R.id.imageView2);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // getCurrentFocus can be null when no box has focus; the catch lets dismiss
                    // still run.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dlg.getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dlg.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first empty box gets focus and an error, and returning here keeps the dialog
                // open.
                for (EditText et : alEtCommentBox) {
                    if (StringUtil.isEmpty(et.getText().toString())) {
                        Utils.showMessage1(EditDatesActivity.this,
                                "Comment required");
                        et.requestFocus();
                        et.setError("Required");
                        return;
                    }
                }
                // updateDateInfo returns false only when the dry-out time fails an equipment
                // check. The dialog is dismissed either way, and dirty stays set after that
                // failure.
                if (updateDateInfo(true)) {
                    Utils.showMessage2(EditDatesActivity.this, "Data Saved.");
                    Utils.updateLossTimeStamp(CachedInfo._lossId);
                    String dryoutDate = _etJbCompleteDt.getText().toString();
                    if (!StringUtil.isEmpty(dryoutDate)) {
                        showDryOutPopup();
                    }
                    setDirty(false);
                }
                dlg.dismiss();
            }
        });

        dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dlg.show();
    }

    /**
     * Lists each rule failure that has a hard stop, SLA first and then back-date, in black on
     * white with no input boxes. The save button is hidden and Ok only dismisses, so nothing is
     * written until the dates change.
     */
    private void showHardStopPopup() {
        dm = UIUtils.getDisplayMetrics(this);
        final Dialog dlg = new Dialog(EditDatesActivity.this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.datecommentpopup2);
        dlg.setCanceledOnTouchOutside(false);
        LinearLayout tabLayout = (LinearLayout) dlg.findViewById(R.id.lnrDataRows);
        tabLayout.removeAllViews();
        int length = slaRuleflags.length;

        for (int i = 0; i < length; i++) {
            if (slaRuleflags[i] == 1 && slaHardStopflags[i] == 1) {
                String code = slaParamCodes[i];
                String errorMessage = GenericDAO.getSlaRuleMessage(code, "SLA");
                TextView tv = new TextView(EditDatesActivity.this);
                TableRow tr = new TableRow(EditDatesActivity.this);

                tr.setBackgroundColor(getResources().getColor(R.color.white));
                tr.addView(tv);
                tv.setText(errorMessage);
                tv.setTextColor(getResources().getColor(R.color.black));
                tabLayout.addView(tr);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(Utils.convertDpeqvPix(EditDatesActivity.this, 10), Utils.convertDpeqvPix(EditDatesActivity.this, 15), Utils
                                .convertDpeqvPix(EditDatesActivity.this, 10),
                        0);
                tr.setLayoutParams(lp);
                tv.setPadding(Utils.convertDpeqvPix(EditDatesActivity.this, 10), Utils.convertDpeqvPix(EditDatesActivity.this, 10), Utils
                                .convertDpeqvPix(EditDatesActivity.this, 10),
                        Utils.convertDpeqvPix(EditDatesActivity.this, 0));
            }
        }
        length = backDateRuleFlags.length;
        for (int i = 0; i < length; i++) {
            if (backDateRuleFlags[i] == 1
                    && backDateHardStopFlags[i] == 1) {
                String code = slaParamCodes[i];
                String errorMessage = GenericDAO.getSlaRuleMessage(code, "BACKDATE");
                TextView tv = new TextView(EditDatesActivity.this);
                TableRow tr = new TableRow(EditDatesActivity.this);

                tr.setBackgroundColor(getResources().getColor(R.color.white));
                tr.addView(tv);
                tv.setText(errorMessage);
                tv.setTextColor(getResources().getColor(R.color.black));
                tabLayout.addView(tr);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(Utils.convertDpeqvPix(EditDatesActivity.this, 10), Utils.convertDpeqvPix(EditDatesActivity.this, 15), Utils.convertDpeqvPix(EditDatesActivity.this, 10), 0);
                tr.setLayoutParams(lp);
                tv.setPadding(Utils.convertDpeqvPix(EditDatesActivity.this, 10), Utils
                                .convertDpeqvPix(EditDatesActivity.this, 10), Utils
                                .convertDpeqvPix(EditDatesActivity.this, 10),
                        Utils.convertDpeqvPix(EditDatesActivity.this, 0));
            }
        }
        Button ok = (Button) dlg.findViewById(R.id.imageView1);
        Button cancel = (Button) dlg.findViewById(R.id.imageView2);
        // The second button is hidden; INVISIBLE keeps the first button in its place.
        cancel.setVisibility(View.INVISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dlg.getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dlg.dismiss();
            }
        });
        dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dlg.show();
    }

    //Check if dry out time is before the equipment start time, if so show error notification
    private boolean isDryOutBeforeEqpStartTime(String dryOutDate) {
        // Passes the dry-out time to GenericDAO.getEquipmentMinStartTime and compares it with only
        // the first entry returned. If dry-out is strictly earlier, it shows the message and
        // returns true, which stops updateDateInfo. An equal time, or an empty or null list,
        // returns false.
        Date dryOutTime = DateUtil.convertToDate(dryOutDate);
        ArrayList<String> equipmentStartTimes = GenericDAO.getEquipmentMinStartTime(dryOutTime);
        if (equipmentStartTimes != null && !equipmentStartTimes.isEmpty()) {
            String strEquipmentStartTime = equipmentStartTimes.get(0);
			Date equipmentStartTime = DateUtil.convertToDate(strEquipmentStartTime);
            if (dryOutTime.before(equipmentStartTime)) {
                //dryOutTime is before equipmentStartTime
                String errorMessage = "The start time (" + DateUtil.formatTo12Hrs(DateUtil.convertToDate(strEquipmentStartTime)) + ") of equipment cannot be after dry-out time ("+ DateUtil.formatTo12Hrs(DateUtil.convertToDate(dryOutDate)) +")";
                Utils.showMessage1(this, errorMessage);

                return true;
            }
        }

        return false;
    }

    //Check if dry out time is before the equipment stop time, if so prohibit
    private boolean isDryOutAfterEqpStartTime(String dryOutDate) {
        // Same pattern against GenericDAO.getEquipmentMaxStopTime. It returns true, after showing
        // a message, when the dry-out time is strictly before the first stop time returned, and
        // false otherwise.
        Date dryOutTime = DateUtil.convertToDate(dryOutDate);
        ArrayList<String> equipmentStopTimes = GenericDAO.getEquipmentMaxStopTime(dryOutTime);
        if (equipmentStopTimes != null && !equipmentStopTimes.isEmpty()) {
            String strEquipmentStopTime = equipmentStopTimes.get(0);
			Date equipmentStopTime = DateUtil.convertToDate(strEquipmentStopTime);
            if (dryOutTime.before(equipmentStopTime)) {
                //dryOutTime is before equipmentStopTime
                String errorMessage = "The stop time (" + DateUtil.formatTo12Hrs(DateUtil.convertToDate(strEquipmentStopTime)) + ") of equipment cannot be after dry-out time (" + DateUtil.formatTo12Hrs(DateUtil.convertToDate(dryOutDate)) +")";
                Utils.showMessage1(this, errorMessage);

                return true;
            }
        }

        return false;
    }

    /**
     * Inserts cv into PAD_DATES. Any failure is swallowed, and callers are not told.
     */
    private void createPadInfoRecord(ContentValues cv) {
        try {
            DBHelper dbh = DBInitializer.getDbHelper();
            dbh.insertRow("PAD_DATES", cv);
        } catch (Throwable t) {
        }
    }

    /**
     * Encodes a display date for TSTAMP: each space becomes T, each colon becomes %3A (the
     * URL-encoded colon), and each slash becomes a dash, so "A/B C:D" becomes "A-BTC%3AD". A
     * second pass changes nothing, because the first leaves no space, colon or slash.
     */
    private String formateDate(String dt) {
        String formatedDate = dt.replaceAll(" ", "T");
        formatedDate = formatedDate.replaceAll(":", "%3A");
        formatedDate = formatedDate.replaceAll("/", "-");
        return formatedDate;
    }

    /**
     * For each chamber returned by getDryChamber("1"), marks the chamber dried out and inserts a
     * DD PAD_DATES row whose parent is the chamber GUID and whose TSTAMP is dateTime. cv is reused
     * across passes, but every key is rewritten each time, including a fresh GUID_TX.
     */
    private void updateDryingChambers(boolean doutDateExists, String dateTime) {
        ArrayList<DryChamber> _alDryCh = GenericDAO.getDryChamber("1");
        ContentValues cv = new ContentValues();
        for (DryChamber ch : _alDryCh) {
            updateDryChamberInfo(ch.get_guid_tx());
            String guid = StringUtil.getGuid();
            cv.put("DIRTY", 1);
            cv.put("GUID_TX", guid);
            cv.put("NM", "Dry-Out%20Confirmed");
            cv.put("TSTAMP", dateTime);
            cv.put("TYPE", "DD");
            cv.put("ACTIVE", "true");
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("CREATION_DT", getCurrentDate());
            cv.put("PARENT_ID_NB", ch.get_guid_tx());
            createPadInfoRecord(cv);
        }
    }

    /**
     * Sets DRYOUTCONFIRM, and sets DRYOUT_TS to the current time rather than the entered dry-out
     * date, binding the GUID as an argument. It then stamps the audit columns; a failure in either
     * step is swallowed independently.
     */
    private void updateDryChamberInfo(String dryChGuid) {
        String dateTime = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis());
        String updateQry = "UPDATE DRY_CHAMBER SET " + "DRYOUTCONFIRM='" + "1" + "',DRYOUT_TS='" + dateTime + "' " + "WHERE GUID_TX=?";
        DBHelper dbh = DBInitializer.getDbHelper();
        try {
            dbh.tryExecuteWithArgs(updateQry, dryChGuid);
        } catch (Throwable e) {
        }
        try {
            updateAuditInfo("DRY_CHAMBER", dryChGuid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stamps a StoppedAt property on every equipment floor object in the loss's dry areas. Missing
     * properties are inserted, empty values are filled, and non-empty values are left alone.
     */
    private void updateFloorObjectProps(boolean doutDateExists, String dateTime) {
        // Undoes formateDate's T and %3A steps so that either encoded or display text parses, then
        // rewrites the date in slash form for PROPERTYVALUE.
        Date date = DateUtil.convertToDate(dateTime.replace("T", " ").replace("%3A", ":"));
        dateTime = StringUtil.formatDateSlashFormatted(date);
        // Joins floor object to dry area to dry level, where the level's parent is the current
        // loss id. The type match ignores case through UPPER.
        String query = "SELECT FO.UNIQUEID,FO.FLOORID,FO.NAME FROM FLOOROBJECT FO "
                + "INNER JOIN DRY_AREA DA ON FO.PARENTID=DA.GUID_TX "
                + "INNER JOIN DRY_LEVEL DL ON DA.PARENT_ID_TX=DL.GUID_TX "
                + "WHERE DL.PARENT_ID_TX=? AND UPPER(FO.TYPE)='EQUIPMENT'";
        String[] selArgs = {CachedInfo._lossId};
        Cursor c = null;
        try {
            DBHelper dbh = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbh.getWritableDatabase();
            c = db.rawQuery(query, selArgs);
            while (c.moveToNext()) {
                String id = c.getString(0);
                String floorId = c.getString(1);
                String areaName = c.getString(2);
                System.out.println(areaName);
                FloorObjectProperties foProp = GenericDAO.getFloorObjectProperty(id, "StoppedAt");
                // if a record exists , then update the timestamp only if
                // previous value is null or empty string
                if (foProp != null) {
                    String fopVal = foProp.get_propertyValue();

                    if (StringUtil.isEmpty(fopVal)) {

                        String updateQry = "UPDATE FLOOROBJECTPROPERTIES SET PROPERTYVALUE='" + dateTime + "',"
                                            + "ACTIVE='1',"
                                            + "DIRTY=1 " + "WHERE "
                                            + "PARENTID=? AND PROPERTYNAME='StoppedAt'";
                        try {
                            dbh.tryExecuteWithArgs(updateQry, id);
                        } catch (Exception tr) {
                            tr.printStackTrace();
                        }
                        try {
                            updateAuditInfo("FLOOROBJECTPROPERTIES", id);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // No StoppedAt property exists yet, so one is inserted, marked dirty and
                    // active, under the object's floor.
                    ContentValues cv = new ContentValues();
                    cv.put("DIRTY", 1);
                    cv.put("PARENTID", id);
                    cv.put("FLOORID", floorId);
                    cv.put("PROPERTYNAME", "StoppedAt");
                    cv.put("PROPERTYVALUE", dateTime);
                    cv.put("ACTIVE", "1");
                    cv.put("CREATION_DT", StringUtil.getUTCTime2());
                    cv.put("CREATION_USER_ID",
                            SupervisorInfo.supervisor_id);
                    try {
                        dbh.insertRow("FLOOROBJECTPROPERTIES", cv);
                    } catch (Throwable thr) {
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // The cursor is closed even when a row fails partway through.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Stamps the update time and user. DRY_CHAMBER rows are matched on GUID_TX; any other table is
     * matched on PARENTID with PROPERTYNAME StoppedAt, which suits only the floor-object property
     * use above. Failures are swallowed.
     */
    private static void updateAuditInfo(String tableName, String parentId) {
        ContentValues cv = new ContentValues();
        cv.put("UPDATE_DT", StringUtil.getUTCTime2());
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        if ("DRY_CHAMBER".equals(tableName)) {
            try {
                DBInitializer.getDbHelper().updateRowsWithArgs(tableName, cv, "GUID_TX=?", parentId);
            } catch (Throwable t) {
            }
        } else {
            String[] args = {parentId, "StoppedAt"};
            try {
                DBInitializer.getDbHelper().updateRowsWithArgs(tableName, cv, "PARENTID=? AND PROPERTYNAME=?", args);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Shows the status label and update time in a plain dialog whose Ok only closes it.
     */
    private void showStatus(String code, String updatedAt) {
        String msgStr = "Status:" + code + "\n" + "Updated At:" + updatedAt;
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("XA Update Status");
        adb.setMessage(msgStr);

        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    /**
     * Loads each stored date through its own GenericDAO call, formats it for display and sets
     * _dateExists. For the four XA dates it also records the XA status and turns the status label
     * into a link; when no status code exists, it blanks both labels.
     */
    public void setDateValues() {
        // Slashes in the loss date become dashes before display formatting.
        String lsDt = reformatDate(StringUtil.toString(GenericDAO.getLossDate()));
        if (StringUtil.isEmpty(lsDt) == false) {
            _etLossDt.setText(formatdateForDisplay(lsDt));
            _dateExists[0] = 1;
        }
        // Vendor received and both target dates come from getPadDatesOnType by type code and carry
        // no XA status.
        String vendorDate = GenericDAO.getPadDatesOnType("ND");
        if (StringUtil.isEmpty(vendorDate) == false) {
            vendorDate = formatdateForDisplay(vendorDate);
            _etVendorRcdDt.setText(vendorDate);
            _dateExists[1] = 1;
        }
        String insuredContactedDt = GenericDAO.getInsuredContactDate();
        if (StringUtil.isEmpty(insuredContactedDt) == false) {
            // The status value goes into _xaflags slot 0. The status code and time are captured as
            // final values for the click handler.
            int xaStatus = GenericDAO.getXaUpdateStatus("ID");
            _xaflags[0] = xaStatus;
            _etInsCntDt.setText(formatdateForDisplay(insuredContactedDt));
            _dateExists[2] = 1;
            final String xaUpdatedAt = StringUtil.toString(GenericDAO.getXaUpdateTs("ID"));
            final String xaStatusCode = StringUtil.toString(GenericDAO.getXaUpdateStatusCode("ID"));

            if (StringUtil.isEmpty(xaStatusCode) == false) {
                // Html.fromHtml renders the label as a link. Its click runs showStatus rather than
                // following the href.
                _tvFrstCntStatus.setText(Html.fromHtml("<a href=#>Staus</a>"));
                _tvFrstCntStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String xaStatus = _xaUpdateCodes.get(xaStatusCode);
                        showStatus(xaStatus, xaUpdatedAt);
                    }
                });
            } else {
                _tvFrstCntStatus.setText("");
                _tvFrstCntTs.setText("");
            }
        }
        String inspDate = GenericDAO.getPadDatesOnType("AD");
        if (StringUtil.isEmpty(inspDate) == false) {
            int xaStatus = GenericDAO.getXaUpdateStatus("AD");
            _xaflags[1] = xaStatus;
            _etSiteInspectedDt.setText(formatdateForDisplay(inspDate));
            _dateExists[3] = 1;
            final String xaUpdatedAt = StringUtil.toString(GenericDAO.getXaUpdateTs("AD"));
            final String xaStatusCode = StringUtil.toString(GenericDAO.getXaUpdateStatusCode("AD"));

            if (StringUtil.isEmpty(xaStatusCode) == false) {
                _tvFrstFrstOnstStatus.setText(Html.fromHtml("<a href=#>Staus</a>"));
                _tvFrstFrstOnstStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String xaStatus = _xaUpdateCodes.get(xaStatusCode);
                        showStatus(xaStatus, xaUpdatedAt);
                    }
                });
            } else {
                _tvFrstFrstOnstStatus.setText("");
                _tvFrstOnstTs.setText("");
            }
        }

        // Job start comes from getLossStartDate, not from a PAD_DATES lookup by type.
        final String startDate = GenericDAO.getLossStartDate();
        if (StringUtil.isEmpty(startDate) == false) {
            int xaStatus = GenericDAO.getXaUpdateStatus("SD");
            _xaflags[2] = xaStatus;
            _etJobStDt.setText(formatdateForDisplay(startDate));
            _dateExists[4] = 1;
            final String xaUpdatedAt = StringUtil.toString(GenericDAO.getXaUpdateTs("SD"));
            final String xaStatusCode = StringUtil.toString(GenericDAO.getXaUpdateStatusCode("SD"));

            if (StringUtil.isEmpty(xaStatusCode) == false) {
                _tvJbStartStatus.setText(Html.fromHtml("<a href=#>Staus</a>"));
                _tvJbStartStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String xaStatus = _xaUpdateCodes.get(xaStatusCode);
                        showStatus(xaStatus, xaUpdatedAt);
                    }
                });
            } else {
                _tvJbStartStatus.setText("");
                _tvJbStartTs.setText("");
            }
        }

        // getDryOutConfirmDate already formats the date for display. The timestamp is then padded
        // by getFormattedTimeStamp and formatted once more.
        String dryOutConfirmDt = getDryOutConfirmDate();
        if (StringUtil.isEmpty(dryOutConfirmDt) == false) {
            dryOutConfirmDt = getFormattedTimeStamp(dryOutConfirmDt);
            _etDoutCnfDt.setText(formatdateForDisplay(dryOutConfirmDt));
            _dateExists[5] = 1;
        }
        final String compDate = GenericDAO.getJobConfirmDate();
        if (StringUtil.isEmpty(compDate) == false) {
            String jobCmpDt = formatdateForDisplay(compDate);
            int xaStatus = GenericDAO.getXaUpdateStatus("CC");
            _xaflags[3] = xaStatus;
            _etJbCompleteDt.setText(formatdateForDisplay(jobCmpDt));
            _dateExists[6] = 1;
            final String xaUpdatedAt = StringUtil.toString(GenericDAO.getXaUpdateTs("CC"));
            final String xaStatusCode = StringUtil.toString(GenericDAO.getXaUpdateStatusCode("CC"));

            if (StringUtil.isEmpty(xaStatusCode) == false) {
                _tvJbCompleteStatus.setText(Html.fromHtml("<a href=#>Staus</a>"));
                _tvJbCompleteStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String xaStatus = _xaUpdateCodes.get(xaStatusCode);
                        showStatus(xaStatus, xaUpdatedAt);
                    }
                });
            } else {
                _tvJbCompleteStatus.setText("");
                _tvJbCompleteTs.setText("");
            }
        }
        String targetstartDt = GenericDAO.getPadDatesOnType("TS");
        if (StringUtil.isEmpty(targetstartDt) == false) {
            targetstartDt = formatdateForDisplay(targetstartDt);
            _etTargetStDt.setText(targetstartDt);
            _dateExists[7] = 1;
        }
        String targetcompDt = GenericDAO.getPadDatesOnType("TC");
        if (StringUtil.isEmpty(targetcompDt) == false) {
            targetcompDt = formatdateForDisplay(targetcompDt);
            _etTargetCompDt.setText(targetcompDt);
            _dateExists[8] = 1;
        }
    }

    /**
     * Writes all nine slots in order. Slot 5 (dry-out) is checked against equipment times and goes
     * through createLossDConfirmedDateRecord. Every other slot is deactivated when empty, or
     * inserted or updated through updateData. Comments from alEtCommentBox are written next, and
     * the tab images refreshed. Other exceptions are printed and the method still returns true.
     * False comes only from the equipment checks, and by then slots 0 to 4 have already been
     * written.
     */
    boolean updateDateInfo(boolean dataExists) {
        try {
            String date, noteType, currDate = "";
            int len1 = _dateExists.length;
            for (int i = 0; i < len1; i++) {
                // The dry-out slot is handled apart from the switch because it also updates drying
                // chambers and floor objects.
                if (i == 5) {
                    date = _typeAndName[5][1];
                    noteType = _typeAndName[5][0];
                    currDate = _etDoutCnfDt.getText().toString();
                    String dryoutGuid = "";
                    if (!StringUtil.isEmpty(currDate)) {
						//Check if dry out time is before the equipment start time, if so show error notification
						if (isDryOutBeforeEqpStartTime(currDate)) return false;
						//Check if dry out time is before the equipment stop time, if so prohibit
						if (isDryOutAfterEqpStartTime(currDate)) return false;

                        // The loss GUID from getLoss becomes the parent of a new record, and the
                        // resulting GUID goes into guids[5].
                        dryoutGuid = createLossDConfirmedDateRecord(GenericDAO.getLoss(CachedInfo._lossId,"1").get_guid_tx(), true, currDate);
                        guids[5] = dryoutGuid;
                    } else {
                        // With the field empty, an active DD record (flag "1") is deactivated by
                        // passing false. When no such record exists, nothing is written.
                        boolean isDryOutRecordExist = GenericDAO.isDryOutConfirmRecordExists("DD", CachedInfo._lossId, "1");
                        if (isDryOutRecordExist) {
                            dryoutGuid = createLossDConfirmedDateRecord(GenericDAO.getLoss(CachedInfo._lossId,"1").get_guid_tx() , false, currDate);
                        }
                    }
                    try {
                        Utils.setDcTabImage(this);
                        // dataExists controls only this timestamp refresh.
                        if (dataExists) Utils.updateLossTimeStamp(CachedInfo._lossId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    date = _typeAndName[i][1];
                    noteType = _typeAndName[i][0];
                    switch (i) {
                        case 0: {
                            currDate = _etLossDt.getText().toString();
                            break;
                        }
                        case 1: {
                            currDate = _etVendorRcdDt.getText().toString();
                            break;
                        }
                        case 2: {
                            currDate = _etInsCntDt.getText().toString();
                            break;
                        }
                        case 3: {
                            currDate = _etSiteInspectedDt.getText().toString();
                            break;
                        }
                        case 4: {
                            currDate = _etJobStDt.getText().toString();
                            break;
                        }
                        case 6: {
                            currDate = _etJbCompleteDt.getText().toString();
                            break;
                        }
                        case 7: {
                            currDate = _etTargetStDt.getText().toString();
                            break;
                        }
                        case 8: {
                            currDate = _etTargetCompDt.getText().toString();
                            break;
                        }
                        default: {
                            currDate = "";
                            break;
                        }
                    }
                    // An emptied field deactivates the stored row of that type instead of deleting
                    // it.
                    if (StringUtil.isEmpty(currDate)) {
                        deactivateDate(noteType);
                    } else {
                        // Here noteType holds the TYPE code and date holds the NM name, which is
                        // the order updateData's type and noteType parameters expect.
                        guids[i] = updateData(currDate, noteType, date, "");
                    }
                }
            }

            // alEtCommentBox is released once its comments are written, so a later call to this
            // method does not walk the same boxes again.
            if (alEtCommentBox != null && alEtCommentBox.size() > 0) {
                for (EditText et : alEtCommentBox) {
                    // Tags from showCommentPopup already carry short codes, which pass through the
                    // chain below unchanged. The chain converts long parameter codes, for example
                    // COMPDT to CC.
                    String[] ruleCodeAndTypes = et.getTag().toString().split("#");
                    String paramCode = ruleCodeAndTypes[0];
                    String ruleType = ruleCodeAndTypes[1];
                    if ("LOSSDT".equalsIgnoreCase(paramCode)) {
                        paramCode = "LD";
                    } else if ("CONTACTD"
                            .equalsIgnoreCase(paramCode)) {
                        paramCode = "ND";
                    } else if ("INSUREDDT"
                            .equalsIgnoreCase(paramCode)) {
                        paramCode = "ID";
                    } else if ("INSPECTIONDT"
                            .equalsIgnoreCase(paramCode)) {
                        paramCode = "AD";
                    } else if ("STARTDT".equalsIgnoreCase(paramCode)) {
                        paramCode = "SD";
                    } else if ("DRYOUTDT".equalsIgnoreCase(paramCode)) {
                        paramCode = "DD";
                    } else if ("COMPDT".equalsIgnoreCase(paramCode)) {
                        paramCode = "CC";
                    } else if ("TARSTARTDT"
                            .equalsIgnoreCase(paramCode)) {
                        paramCode = "TS";
                    } else if ("TARCOMPDT"
                            .equalsIgnoreCase(paramCode)) {
                        paramCode = "TC";
                    }
                    // When no rule exists for this type and code, no comment is written.
                    SlaRules rule = GenericDAO.getSlaRules(ruleType, paramCode);
                    if (rule != null) {
                        Utils.createComments(et.getText().toString(), rule.getRuleId(), paramCode);
                    }
                }
                alEtCommentBox = null;
            }
            Utils.setDateTabImage(this);
            Utils.setDcTabImage(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Loads supervisor info first when the franchise list is null, then reads supervisor_id for
     * UPDATE_USER_ID. It marks every PAD_DATES row of this type under the loss inactive and dirty,
     * with type and loss id bound as arguments; failures are swallowed.
     */
    private void deactivateDate(String noteType) {
        if (SupervisorInfo.supervisor_fran_list == null) {
            Log.i("Supinfo", "null");
            Utils.loadSupervisorInfo();
        }
        String user = SupervisorInfo.supervisor_id;
        String query = "UPDATE PAD_DATES SET " + "DIRTY=1," + "UPDATE_DT='"
                + StringUtil.getUTCTime2() + "'," + "UPDATE_USER_ID='" + user
                + "'," + "ACTIVE='false' WHERE " + "type=? and " + "PARENT_ID_NB=?";
        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs(query, noteType, CachedInfo._lossId);
        } catch (Throwable th) {
        }
    }

    /**
     * Has three outcomes. With a date and no DD record yet, it inserts a new row and stamps floor
     * objects and chambers. With a date and an existing record, it updates and reactivates those
     * rows. With no date, it sets the rows inactive. It returns the new or stored GUID, or an
     * empty string when deactivating.
     */
    private String createLossDConfirmedDateRecord(String lossGuid, boolean isDataExist, String dryOutDt) {
        String guid = "",dateTimeFromResponse="";
        dryOutDt = StringUtil.toString(dryOutDt);
        String formattedDryOutDt = dryOutDt;
        if(!StringUtil.isEmpty(dryOutDt)){
            // Chamber rows get the 24-hour form of the date; PAD_DATES gets the encoded form from
            // formateDate.
            dateTimeFromResponse = DateUtil.formatTo24Hours(DateUtil.convertToDate(dryOutDt));
            formattedDryOutDt = formateDate(dryOutDt);
        }
        // This existence check passes an empty flag, unlike the "1" used by the other callers in
        // this activity.
        if (isDataExist && !GenericDAO.isDryOutConfirmRecordExists("DD", CachedInfo._lossId, "")) {
            guid = StringUtil.getGuid();
            ContentValues cv = new ContentValues();
            cv.put("GUID_TX", guid);
            cv.put("NM", "Dry-Out%20Confirmed");
            if (!StringUtil.isEmpty(formattedDryOutDt)) {
                try {
                    formattedDryOutDt = formateDate(formattedDryOutDt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cv.put("TSTAMP", formattedDryOutDt);
            }
            cv.put("TYPE", "DD");
            cv.put("ACTIVE", "true");
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("CREATION_DT", StringUtil.getUTCTime2());
            cv.put("PARENT_ID_NB", lossGuid);
            createPadInfoRecord(cv);
            updateFloorObjectProps(isDataExist, dryOutDt);
            updateDryingChambers(isDataExist, dateTimeFromResponse);
        } else {
            DBHelper dbh = DBInitializer.getDbHelper();
            ContentValues cv = new ContentValues();
            cv.put("UPDATE_DT", StringUtil.getUTCTime2());
            cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("DIRTY", 1);
            if (isDataExist) {
                updateDryingChambers(isDataExist, dateTimeFromResponse);
                updateFloorObjectProps(isDataExist, dryOutDt);
                cv.put("TSTAMP", formattedDryOutDt);
                cv.put("ACTIVE", "true");
            } else {
                cv.put("ACTIVE", "false");
            }
            // Matches DD rows whose PARENT_ID_NB equals CachedInfo._lossId.
            dbh.updateRowsWithArgs("PAD_DATES", cv, "PARENT_ID_NB=? AND TYPE='DD'", CachedInfo._lossId);

            if (isDataExist) {
                guid = GenericDAO.getPadGuid("DD");
            }
        }
        return guid;
    }

    /**
     * When no date of this type is stored, inserts a new row with TSTAMP encoded by formateDate
     * and a fresh GUID. Otherwise it updates the stored row's TSTAMP with the date exactly as
     * passed, without encoding, and reads the GUID back. The only caller in this activity passes
     * an empty isTargTS, so IS_TP_TS is not set from here.
     */
    private String updateData(String date, String type, String noteType, String isTargTS) {
        String guid;
        String _originDate = GenericDAO.getPadDatesOnType(type);
        date = StringUtil.toString(date);
        if (StringUtil.isEmpty(_originDate)) {
            ContentValues cv = new ContentValues();
            cv.put("TSTAMP",
                    formateDate(date));
            guid = StringUtil.getGuid();
            cv.put("GUID_TX", guid);
            cv.put("NM", noteType);
            cv.put("TYPE", type);
            cv.put("ACTIVE", "true");
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("CREATION_DT", StringUtil.getUTCTime2());
            cv.put("DIRTY", 1);
            cv.put("PARENT_ID_NB", CachedInfo._lossId);
            // add TP flag if not empty
            if (!StringUtil.isEmpty(isTargTS)) {
                cv.put("IS_TP_TS", isTargTS);
            }
            createPadInfoRecord(cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("DIRTY", 1);
            cv.put("UPDATE_DT", StringUtil.getUTCTime2());
            cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("TSTAMP", date);
            // add TP flag if not empty
            if (!StringUtil.isEmpty(isTargTS)) {
                cv.put("IS_TP_TS", isTargTS);
            }
            DBHelper dbh = DBInitializer.getDbHelper();
            try {
                dbh.updateRowsWithArgs("PAD_DATES", cv, "PARENT_ID_NB=? AND TYPE=?", CachedInfo._lossId, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            guid = GenericDAO.getPadGuid(type);
        }
        return guid;
    }

    public static String getFormattedTimeStamp(String timestamp) {

        try {
            // Pads the part between the first and last colon to two digits, so "7:5:09" becomes
            // "7:05:09". With a single colon the substring bounds cross; the exception is caught
            // and the input returned unchanged, and a null input is returned the same way.
            String prefix = timestamp
                    .substring(0, timestamp.indexOf(':'));
            String second = timestamp.substring(timestamp.indexOf(':') + 1,
                    timestamp.lastIndexOf(':'));
            if (second.length() == 1) {
                second = "0" + second;
            }
            timestamp = prefix
                    + ":"
                    + second
                    + timestamp.substring(timestamp.lastIndexOf(':'),
                    timestamp.length());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    private String reformatDate(String date) {
        // Turns slashes into dashes; the result still goes through formatdateForDisplay.
        date = date.replaceAll("/", "-");
        return date;
    }

    private String getDryOutConfirmDate() {
        String date = "";

        // Returns an empty string when no active DD record exists for the loss, and setDateValues
        // tests for that.
        boolean isDryOutRecordExist = GenericDAO.isDryOutConfirmRecordExists("DD", CachedInfo._lossId, "1");
        if (isDryOutRecordExist) {
            date = GenericDAO.getDryoutCofirmDate("DD", CachedInfo._lossId);
            date = formatdateForDisplay(date);
        }
        return date;
    }

    private String formatdateForDisplay(String sqlitedate) {
        // Reverses formateDate: T back to a space, %3A back to a colon, and slashes to dashes, so
        // "A-BTC%3AD" becomes "A-B C:D". It then rewrites the result in 12-hour form. A parse
        // failure is swallowed and the normalised text returned as it is.
        sqlitedate = sqlitedate.replaceAll("T", " ");
        sqlitedate = sqlitedate.replaceAll("%3A", ":");
        sqlitedate = sqlitedate.replaceAll("/", "-");
        // set final user friendly str
        try {
            sqlitedate = DateUtil.formatTo12Hours(DateUtil.convertToDate(sqlitedate));

        } catch (Exception e) {

        }
        return sqlitedate;
    }

    private String getCurrentDate() {
        return StringUtil.getCreationOrUpdateDt();
    }

    private void moveBack() {

        // Checks in this order. It goes back to QuickmenuTabActivity when that was the last
        // screen. Otherwise it pops the workflow stack and opens the popped activity's class, or
        // LossListActivity when the entry is null or the stack is empty. With no stack at all it
        // opens TripSelectActivity. Each back step pops one entry, so repeated backs walk down the
        // stack.
        if (CachedInfo._lastActivity instanceof QuickmenuTabActivity) {
            Utils.changeActivity2(EditDatesActivity.this, QuickmenuTabActivity.class);
        } else if (CachedInfo._prevWkFlowActivityStack != null) {
            if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
                Activity act = CachedInfo._prevWkFlowActivityStack.pop();
                if (act != null) {
                    Utils.changeActivity2(EditDatesActivity.this, act.getClass());

                } else {
                    Utils.changeActivity2(EditDatesActivity.this, LossListActivity.class);
                }
            } else {
                Utils.changeActivity2(EditDatesActivity.this, LossListActivity.class);
            }
        } else {
            Utils.changeActivity2(EditDatesActivity.this, TripSelectActivity.class);
        }

    }

    /**
     * Ok starts the XA update for the tapped icon; Cancel only closes the dialog.
     */
    private void showConfirmDialog(final ImageView btnView) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Confirm");
        adb.setMessage("This action will update XactAnalysis with current date and time.  This field cannot be updated in XactAnalysis once saved.  XactAnalysis accepts only current date and time.");
        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                updateXaDates(btnView);
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    private void updateXaDates(ImageView btnView) {
        // The tapped icon and this activity go to a new XaUpdateHandler, which runs with an empty
        // string argument.
        new XaUpdateHandler(btnView, this).execute("");
    }

    private void addTextWatcher(EditText... textView) {
        for (EditText tv : textView) {
            tv.addTextChangedListener(new CustomTextWatcher(tv));
        }
    }

    /**
     * Keeps a field's clear icon in step with its text: visible while the field holds text, gone
     * when it is empty.
     */
    class CustomTextWatcher implements TextWatcher {
        EditText _eText = null;

        CustomTextWatcher(EditText txt) {
            _eText = txt;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ImageView refView = null;
            try {
                // When a field's tag is not an ImageView (the loss date's "1"), this cast throws;
                // refView stays null and nothing happens.
                refView = (ImageView) _eText.getTag();
            } catch (Throwable t) {
            }
            if (refView != null) {
                if (StringUtil.isEmpty(s.toString())) {
                    refView.setVisibility(View.GONE);
                } else {
                    refView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * For each slot, turns the short code into the long parameter code that GenericDAO's range
     * lookups use. It then fetches the allowed day count and message and stores both under that
     * slot's field. No output code equals any input code, so at most one mapping fires per slot;
     * for example "CC" becomes "COMPDT" and fills the entries for _etJbCompleteDt.
     */
    private void loadMinRangeDates() {
        int len = _typeAndName.length;
        _minDateRanges.clear();
        _errMsgs.clear();
        String paramCode;
        for (int i = 0; i < len; i++) {
            paramCode = _typeAndName[i][0];
            if ("CC".equalsIgnoreCase(paramCode)) {
                paramCode = "COMPDT";
            }
            if ("LD".equalsIgnoreCase(paramCode)) {
                paramCode = "LOSSDT";
            }
            if ("ID".equalsIgnoreCase(paramCode)) {
                paramCode = "INSUREDDT";
            }
            if ("AD".equalsIgnoreCase(paramCode)) {
                paramCode = "INSPECTIONDT";
            }
            if ("SD".equalsIgnoreCase(paramCode)) {
                paramCode = "STARTDT";
            }
            if ("DD".equalsIgnoreCase(paramCode)) {
                paramCode = "DRYOUTDT";
            }
            if ("TS".equalsIgnoreCase(paramCode)) {
                paramCode = "TARSTARTDT";
            }
            if ("TC".equalsIgnoreCase(paramCode)) {
                paramCode = "TARCOMPDT";
            }

            if ("ND".equalsIgnoreCase(paramCode)) {
                paramCode = "CONTACTD";
            }
            int days = GenericDAO.getAllowedMinDateRange(paramCode);
            errMsg = GenericDAO.getAllowedMinDateRangeMessage(paramCode);
            if ("LOSSDT".equals(paramCode)) {
                _minDateRanges.put(_etLossDt, days);
                _errMsgs.put(_etLossDt, errMsg);
            }
            if ("INSUREDDT".equals(paramCode)) {
                _minDateRanges.put(_etInsCntDt, days);
                _errMsgs.put(_etInsCntDt, errMsg);
            }
            if ("INSPECTIONDT".equals(paramCode)) {
                _minDateRanges.put(_etSiteInspectedDt, days);
                _errMsgs.put(_etSiteInspectedDt, errMsg);
            }
            if ("STARTDT".equals(paramCode)) {
                _minDateRanges.put(_etJobStDt, days);
                _errMsgs.put(_etJobStDt, errMsg);
            }
            if ("DRYOUTDT".equals(paramCode)) {
                _minDateRanges.put(_etDoutCnfDt, days);
                _errMsgs.put(_etDoutCnfDt, errMsg);
            }
            if ("COMPDT".equals(paramCode)) {
                _minDateRanges.put(_etJbCompleteDt, days);
                _errMsgs.put(_etJbCompleteDt, errMsg);
            }
            if ("TARSTARTDT".equals(paramCode)) {
                _minDateRanges.put(_etTargetStDt, days);
                _errMsgs.put(_etTargetStDt, errMsg);
            }
            if ("TARCOMPDT".equals(paramCode)) {
                _minDateRanges.put(_etTargetCompDt, days);
                _errMsgs.put(_etTargetCompDt, errMsg);
            }
            if ("CONTACTD".equals(paramCode)) {
                _minDateRanges.put(_etVendorRcdDt, days);
                _errMsgs.put(_etVendorRcdDt, errMsg);
            }
        }
    }

    //Listeners
    class EdtLongClickListener implements View.OnLongClickListener {

        /**
         * Passes true as the last DateTimePopup argument only for the two target-date fields; the
         * other seven fields get false.
         */
        @Override
        public boolean onLongClick(View v) {
            EditText et = (EditText) v;
            int minAllowedDays = 0;
            String errInfo = "";
            try {
                // Unboxes the stored Integer. loadMinRangeDates fills all nine fields; if an entry
                // were missing, the catch would leave 0 days and an empty message.
                minAllowedDays = _minDateRanges.get(et);
                errInfo = _errMsgs.get(et);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DateTimePopup picker;
            if (et != _etVendorRcdDt) {
                if (et != _etLossDt) {
                    if (et != _etInsCntDt) {
                        if (et != _etSiteInspectedDt) {
                            if (et != _etJobStDt) {
                                if (et != _etDoutCnfDt) {
                                    if (et != _etJbCompleteDt) {
                                        picker = new DateTimePopup(EditDatesActivity.this, et, minAllowedDays, errInfo, true);
                                    } else picker = new DateTimePopup(EditDatesActivity.this, et, minAllowedDays, errInfo, false);
                                } else picker = new DateTimePopup(EditDatesActivity.this, et, minAllowedDays, errInfo, false);
                            } else picker = new DateTimePopup(EditDatesActivity.this, et, minAllowedDays, errInfo, false);
                        } else picker = new DateTimePopup(EditDatesActivity.this, et, minAllowedDays, errInfo, false);
                    } else picker = new DateTimePopup(EditDatesActivity.this, et, minAllowedDays, errInfo, false);
                } else picker = new DateTimePopup(EditDatesActivity.this, et, minAllowedDays, errInfo, false);
            } else picker = new DateTimePopup(EditDatesActivity.this, et, minAllowedDays, errInfo, false);
            picker.show();
            return true;
        }
    }

    /**
     * Same true/false split as the long-press listener, but without a minimum range or message.
     */
    class ImageViewClickHandler implements View.OnClickListener {
        EditText et = null;

        ImageViewClickHandler(EditText et) {
            this.et = et;
        }

        @Override
        public void onClick(View v) {
            DateTimePopup picker;
            if (et != _etVendorRcdDt) {
                if (et != _etLossDt) {
                    if (et != _etInsCntDt) {
                        if (et != _etSiteInspectedDt) {
                            if (et != _etJobStDt) {
                                if (et != _etDoutCnfDt) {
                                    if (et != _etJbCompleteDt) {
                                        picker = new DateTimePopup(EditDatesActivity.this, et, true);
                                    } else picker = new DateTimePopup(EditDatesActivity.this, et, false);
                                } else picker = new DateTimePopup(EditDatesActivity.this, et, false);
                            } else picker = new DateTimePopup(EditDatesActivity.this, et, false);
                        } else picker = new DateTimePopup(EditDatesActivity.this, et, false);
                    } else picker = new DateTimePopup(EditDatesActivity.this, et, false);
                } else picker = new DateTimePopup(EditDatesActivity.this, et, false);
            } else picker = new DateTimePopup(EditDatesActivity.this, et, false);
            picker.show();
        }
    }

    /**
     * Plain warning used by the ordering checks; its Ok only closes it.
     */
    private void showErrorPopup(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage(msg);

        builder.setPositiveButton("Ok", null);
        builder.show();
    }

    class XaUpdateListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Without an Internet connection, the confirmation is never shown.
            if (InetConnectionUtils.isInetConnectionAvailable(EditDatesActivity.this) == false) {
                Utils.showMessage1(EditDatesActivity.this, "The update action failed as there is no Internet connection available");
            } else {
                ImageView btnView = (ImageView) view;
                showConfirmDialog(btnView);
            }
        }
    }

    /**
     * Clears the SLA flags, leaving the back-date flags alone, then validates each SLA rule as a
     * range between the two fields its type1 and type2 name. A failure is recorded at the slot of
     * the rule's own code, not at either field's slot. For example, a failing rule with code "CC"
     * sets slaRuleflags[6], and also slaHardStopflags[6] when its note-required value is "0".
     */
    public void setSlaErrors() {
        int length = slaRuleflags.length;
        for (int i = 0; i < length; i++) {
            slaRuleflags[i] = 0;
            slaHardStopflags[i] = 0;
        }
        ArrayList<SlaRules> alSlaRulesConflicts = GenericDAO.getSlaRules("SLA");
        if (alSlaRulesConflicts != null && alSlaRulesConflicts.size() > 0) {
            for (SlaRules rule : alSlaRulesConflicts) {
                String param1 = rule.getType1();
                // Both type codes must be keys of _slaRulesMaps, which is filled at the end of
                // onCreate.
                EditText et1 = _slaRulesMaps.get(param1);
                String param2 = rule.getType2();
                EditText et2 = _slaRulesMaps.get(param2);

                rule.setParamVal1(et1.getText().toString());
                rule.setParamVal2(et2.getText().toString());
                rule.validateTwoDateRange();
                if (!rule.isValid()) {
                    String code = rule.getCode();
                    String noteReq = rule.getNoteReqired();

                    if ("LD".equalsIgnoreCase(code)) {
                        this.slaRuleflags[0] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            slaHardStopflags[0] = 1;
                        }
                    } else if ("ND".equalsIgnoreCase(code)) {
                        this.slaRuleflags[1] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            slaHardStopflags[1] = 1;
                        }
                    } else if ("ID".equalsIgnoreCase(code)) {
                        this.slaRuleflags[2] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            slaHardStopflags[2] = 1;
                        }
                    } else if ("AD".equalsIgnoreCase(code)) {
                        this.slaRuleflags[3] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            slaHardStopflags[3] = 1;
                        }
                    } else if ("SD".equalsIgnoreCase(code)) {
                        this.slaRuleflags[4] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            slaHardStopflags[4] = 1;
                        }
                    } else if ("DD".equalsIgnoreCase(code)) {
                        this.slaRuleflags[5] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            slaHardStopflags[5] = 1;
                        }
                    } else if ("CC".equalsIgnoreCase(code)) {
                        this.slaRuleflags[6] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            slaHardStopflags[6] = 1;
                        }
                    } else if ("TS".equalsIgnoreCase(code)) {
                        this.slaRuleflags[7] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            slaHardStopflags[7] = 1;
                        }
                    } else if ("TC".equalsIgnoreCase(code)) {
                        this.slaRuleflags[8] = 1;
                        if ("0".equalsIgnoreCase(noteReq)) {
                            slaHardStopflags[8] = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * True when any SLA slot failed in the last check, whether hard or soft.
     */
    public boolean hasSlaErrors() {
        boolean hasSlaError = false;
        int length = slaRuleflags.length;
        for (int i = 0; i < length; i++) {
            if (slaRuleflags[i] == 1) {
                hasSlaError = true;
                break;
            }
        }
        return hasSlaError;
    }

    /**
     * True when any back-date slot failed, whether hard or soft.
     */
    public boolean hasBackDateErrors() {
        boolean hasBackdateError = false;
        int len = backDateRuleFlags.length;
        for (int i = 0; i < len; i++) {
            if (backDateRuleFlags[i] == 1) {
                hasBackdateError = true;
                break;
            }

        }
        return hasBackdateError;
    }

    /**
     * True when any SLA failure cannot be excused by a comment.
     */
    private boolean slaHasHardStop() {
        boolean res = false;
        int length = slaHardStopflags.length;
        for (int i = 0; i < length; i++) {
            if (slaHardStopflags[i] == 1) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * True when any back-date failure cannot be excused by a comment.
     */
    private boolean hasBackDateHardStop() {
        boolean res = false;
        int length = backDateHardStopFlags.length;
        for (int i = 0; i < length; i++) {
            if (backDateHardStopFlags[i] == 1) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Save flow: with no changes it shows a snackbar and stops. Otherwise both rule checks run,
     * each in its own try so that one failing does not skip the other. No failures saves at once,
     * any hard stop shows the read-only list, and soft failures only ask for comments first.
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        public void onClick(View view) {
            if (view == _btnSave) {
                if (!isDirty()) {
                    Utils.showAlertSnackbar(view, "No changes found to save", 0);
                    return;
                }

                try {
                    setSlaErrors();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    setBackDateErrors();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean backDateError = hasBackDateErrors();
                if (!hasSlaErrors() && !backDateError) {
                    if (updateDateInfo(true)) {
                        Utils.showSuccessSnackbar(view, "Data Saved", 0);
                        Utils.updateLossTimeStamp(CachedInfo._lossId);
                    /*
                     * If a job completion date is set then show dry out pop up
					 */
                        if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString())) {
                            showDryOutPopup();
                        }
                        // Clearing dirty also zeroes the rule flags set above.
                        setDirty(false);
                    }
                } else {
                    // A hard stop in either array takes priority over the comment popup.
                    if (slaHasHardStop() || hasBackDateHardStop()) {
                        showHardStopPopup();
                    } else {
                        showCommentPopup();
                    }
                }
            } else {
                moveBack();
            }
        }
    };

    /**
     * Runs the six ordering checks in turn. Each check shows at most one popup, but every check
     * runs, so several popups can stack.
     */
    public void validateDates() {
        validateVendorReceived();
        validateInsuredContacted();
        validateSiteInspected();
        validateJobStarted();
        validateDryOut();
        validateCompletionDt();
    }

    private void validateVendorReceived() {
        // Compares the parsed display text. before() is strict, so equal times pass, and an empty
        // field on either side skips the check.
        if (!StringUtil.isEmpty(_etLossDt.getText().toString()) && !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())) {
            Date loss_date = DateUtil.convertToDate(_etLossDt.getText().toString());
            Date vendor_received_date = DateUtil.convertToDate(_etVendorRcdDt.getText().toString());
            if (vendor_received_date.before(loss_date)) {
                showErrorPopup("Vendor received date should not be before loss date.");
            }
        }
    }

    private void validateJobStarted() {
        // Checks job start against inspection, insured contact, vendor received and loss date, in
        // that order, stopping at the first date it falls before.
        if (!StringUtil.isEmpty(_etJobStDt.getText().toString()) && !StringUtil.isEmpty(_etSiteInspectedDt.getText().toString())) {
            Date job_start_date = DateUtil.convertToDate(_etJobStDt.getText().toString());
            Date site_inspected_date = DateUtil.convertToDate(_etSiteInspectedDt.getText().toString());
            if (job_start_date.before(site_inspected_date)) {
                showErrorPopup("Job start date should not be before site inspected date");
                return;
            }
        }
        if (!StringUtil.isEmpty(_etJobStDt.getText().toString()) && !StringUtil.isEmpty(_etInsCntDt.getText().toString())) {
            Date job_start_date = DateUtil.convertToDate(_etJobStDt.getText().toString());
            Date insured_contact_date = DateUtil.convertToDate(_etInsCntDt.getText().toString());
            if (job_start_date.before(insured_contact_date)) {
                showErrorPopup("Job start date should not be before  insured contact date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etJobStDt.getText().toString()) && !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())) {
            Date job_start_date = DateUtil.convertToDate(_etJobStDt.getText().toString());
            Date vendor_received_dt_date = DateUtil.convertToDate(_etVendorRcdDt.getText().toString());
            if (job_start_date.before(vendor_received_dt_date)) {
                showErrorPopup("Job start date should not be before vendor received date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etJobStDt.getText().toString()) && !StringUtil.isEmpty(_etLossDt.getText().toString())) {
            Date job_start_date = DateUtil.convertToDate(_etJobStDt.getText().toString());
            Date loss_Date = DateUtil.convertToDate(_etLossDt.getText().toString());
            if (job_start_date.before(loss_Date)) {
                showErrorPopup("Job start date contact date should not be before loss date.");
                return;
            }
        }
    }

    private void validateSiteInspected() {
        // Checks site inspection against insured contact, vendor received and then loss date,
        // stopping at the first violation.
        if (!StringUtil.isEmpty(_etSiteInspectedDt.getText().toString()) && !StringUtil.isEmpty(_etInsCntDt.getText().toString())) {
            Date site_inspected_date = DateUtil.convertToDate(_etSiteInspectedDt.getText().toString());
            Date insured_contact_date = DateUtil.convertToDate(_etInsCntDt.getText().toString());
            if (site_inspected_date.before(insured_contact_date)) {
                showErrorPopup("Site inspected date should not be before insured contact date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etSiteInspectedDt.getText().toString()) && !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())) {
            Date site_inspected_date = DateUtil.convertToDate(_etSiteInspectedDt.getText().toString());
            Date vendor_received_date = DateUtil.convertToDate(_etVendorRcdDt.getText().toString());
            if (site_inspected_date.before(vendor_received_date)) {
                showErrorPopup("Site inspected date should not be before vendor received date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etSiteInspectedDt.getText().toString()) && !StringUtil.isEmpty(_etLossDt.getText().toString())) {
            Date site_inspected_date = DateUtil.convertToDate(_etSiteInspectedDt.getText().toString());
            Date loss_date = DateUtil.convertToDate(_etLossDt.getText().toString());
            if (site_inspected_date.before(loss_date)) {
                showErrorPopup("Site inspected date should not be before loss date.");
            }
        }
    }

    private void validateInsuredContacted() {
        // Checks insured contact against vendor received and then loss date.
        if (!StringUtil.isEmpty(_etInsCntDt.getText().toString()) && !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())) {
            Date insured_contact_date = DateUtil.convertToDate(_etInsCntDt.getText().toString());
            Date vendor_received_date = DateUtil.convertToDate(_etVendorRcdDt.getText().toString());
            if (insured_contact_date.before(vendor_received_date)) {
                showErrorPopup("Insured contact date should not be before vendor received date");
                return;
            }
        }


        if (!StringUtil.isEmpty(_etInsCntDt.getText().toString()) && !StringUtil.isEmpty(_etLossDt.getText().toString())) {
            Date insured_contact_date = DateUtil.convertToDate(_etInsCntDt.getText().toString());
            Date loss_date = DateUtil.convertToDate(_etLossDt.getText().toString());
            if (insured_contact_date.before(loss_date)) {
                showErrorPopup("Insured contact date should not be before loss date.");
            }
        }
    }

    private void validateDryOut() {
        // Checks dry-out against job start, inspection, insured contact, vendor received and loss
        // date, stopping at the first violation.
        if (!StringUtil.isEmpty(_etDoutCnfDt.getText().toString()) && !StringUtil.isEmpty(_etJobStDt.getText().toString())) {
            Date doutCnfDt = DateUtil.convertToDate(_etDoutCnfDt.getText().toString());
            Date jobStDt = DateUtil.convertToDate(_etJobStDt.getText().toString());
            if (doutCnfDt.before(jobStDt)) {
                showErrorPopup("Dry out date should not be before job start date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etDoutCnfDt.getText().toString()) && !StringUtil.isEmpty(_etSiteInspectedDt.getText().toString())) {
            Date doutCnfDt = DateUtil.convertToDate(_etDoutCnfDt.getText().toString());
            Date siteInsDt = DateUtil.convertToDate(_etSiteInspectedDt.getText().toString());
            if (doutCnfDt.before(siteInsDt)) {
                showErrorPopup("Dry out date should not be before site inspected date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etDoutCnfDt.getText().toString()) && !StringUtil.isEmpty(_etInsCntDt.getText().toString())) {
            Date doutCnfDt = DateUtil.convertToDate(_etDoutCnfDt.getText().toString());
            Date insuredContactedDt = DateUtil.convertToDate(_etInsCntDt.getText().toString());
            if (doutCnfDt.before(insuredContactedDt)) {
                showErrorPopup("Dry out date should not be before  insured contact date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etDoutCnfDt.getText().toString()) && !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())) {
            Date doutCnfDt = DateUtil.convertToDate(_etDoutCnfDt.getText().toString());
            Date vreceivedDt = DateUtil.convertToDate(_etVendorRcdDt.getText().toString());
            if (doutCnfDt.before(vreceivedDt)) {
                showErrorPopup("Dry out date should not be before vendor received date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etDoutCnfDt.getText().toString()) && !StringUtil.isEmpty(_etLossDt.getText().toString())) {
            Date doutCnfDt = DateUtil.convertToDate(_etDoutCnfDt.getText().toString());
            Date lossDt = DateUtil.convertToDate(_etLossDt.getText().toString());
            if (doutCnfDt.before(lossDt)) {
                showErrorPopup("Dry out date contact date should not be before loss date.");
            }
        }
    }

    private void validateCompletionDt() {
        // Checks job completion against dry-out, job start, inspection, insured contact, vendor
        // received and loss date, stopping at the first violation.
        if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString()) && !StringUtil.isEmpty(_etDoutCnfDt.getText().toString())) {
            Date jbCompleteDt = DateUtil.convertToDate(_etJbCompleteDt.getText().toString());
            Date doutCnfDt = DateUtil.convertToDate(_etDoutCnfDt.getText().toString());
            if (jbCompleteDt.before(doutCnfDt)) {
                showErrorPopup("Job completion date not be before dry out date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString()) && !StringUtil.isEmpty(_etJobStDt.getText().toString())) {
            Date jbCompleteDt = DateUtil.convertToDate(_etJbCompleteDt.getText().toString());
            Date jbStDt = DateUtil.convertToDate(_etJobStDt.getText().toString());
            if (jbCompleteDt.before(jbStDt)) {
                showErrorPopup("Job completion date not be before job start date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString()) && !StringUtil.isEmpty(_etSiteInspectedDt.getText().toString())) {
            Date jbCompleteDt = DateUtil.convertToDate(_etJbCompleteDt.getText().toString());
            Date inspectDt = DateUtil.convertToDate(_etSiteInspectedDt.getText().toString());
            if (jbCompleteDt.before(inspectDt)) {
                showErrorPopup("Job completion date should not be before site inspected date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString()) && !StringUtil.isEmpty(_etInsCntDt.getText().toString())) {
            Date jbCompleteDt = DateUtil.convertToDate(_etJbCompleteDt.getText().toString());
            Date inscntDt = DateUtil.convertToDate(_etInsCntDt.getText().toString());
            if (jbCompleteDt.before(inscntDt)) {
                showErrorPopup("Job completion date should not be before  insured contact date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString()) && !StringUtil.isEmpty(_etVendorRcdDt.getText().toString())) {
            Date jbCompleteDt = DateUtil.convertToDate(_etJbCompleteDt.getText().toString());
            Date vreceivedDt = DateUtil.convertToDate(_etVendorRcdDt.getText().toString());
            if (jbCompleteDt.before(vreceivedDt)) {
                showErrorPopup("Job completion date should not be before vendor received date");
                return;
            }
        }

        if (!StringUtil.isEmpty(_etJbCompleteDt.getText().toString()) && !StringUtil.isEmpty(_etLossDt.getText().toString())) {
            Date jbCompleteDt = DateUtil.convertToDate(_etJbCompleteDt.getText().toString());
            Date lossDate = DateUtil.convertToDate(_etLossDt.getText().toString());
            if (jbCompleteDt.before(lossDate)) {
                showErrorPopup("Job completion date contact date should not be before loss date.");
            }
        }
    }

    public void formatDateForDisplay(EditText et, String dt) {
        // Same normalisation as formatdateForDisplay, but the result is written straight into the
        // given field.
        dt = dt.replaceAll("T", " ");
        dt = dt.replaceAll("%3A", ":");
        dt = dt.replaceAll("/", "-");
        // set final user friendly str
        try {
            dt = DateUtil.formatTo12Hours(DateUtil.convertToDate(dt));

        } catch (Exception e) {

        }
        et.setText(dt);
    }

    /**
     * Home and Previous leave without checking for unsaved changes. Trip asks first when there are
     * changes, setting _confirmTarget so the dialog's Ok opens TripSelectActivity. Next goes
     * through Utils.changeActivity rather than changeActivity2.
     */
    class ImageButtonHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == _ibHome) {
                Utils.changeActivity2(EditDatesActivity.this, HomeDrawerActivity.class);
            } else if (v == _ibWkFlow) {
                // Opens the same workflow dialog as onCreate, without reloading _alWgItems here.
                WorkflowDialog wd = new WorkflowDialog(EditDatesActivity.this);
                wd.show();
            } else if (v == _btnTrip) {
                if (!isDirty()) {
                    Utils.changeActivity2(EditDatesActivity.this, TripSelectActivity.class);
                } else {
                    _confirmTarget = TripSelectActivity.class;
                    showSaveConfirmDialog();
                }
            } else if (v == _ibNext) {
                if (_nextClass == null) {
                    Utils.changeActivity(EditDatesActivity.this, DryingEnvironmentActivity.class);
                } else {
                    Utils.changeActivity(EditDatesActivity.this, _nextClass);
                }
            } else if (v == _ibPrev) {
                moveBack();
            }
        }
    }
}
