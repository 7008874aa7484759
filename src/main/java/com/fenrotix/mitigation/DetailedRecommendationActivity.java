/*
 * Works out how much moisture the drying chamber of the selected area must lose, in pints per day
 * for LGR dehumidifiers or CFM for desiccant ones. It shows which dehumidifiers already run there,
 * suggests a mix, and can save a new dehumidifier for that area. onCreate resolves the chamber,
 * copies the loss drying factors onto it and its areas, and totals its cubic feet before the
 * layout is built, because the calculations read those values. Radio changes and onResume rerun
 * calculatePPD and then calculateDehuUsage, which share adjustedPints, dehusInUse and
 * asIdsWithMinCfm. Saving writes floor object rows, and also DRY_LOG and DEHUS rows when a chamber
 * exists.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DCPintsDetails;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.SlaRules;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Two radio groups drive the screen: one picks detailed or simple recommendation, the other picks
 * LGR or desiccant. Each change recomputes the figures shown from the database, so the visible
 * numbers always follow the current pair of choices.
 */
public class DetailedRecommendationActivity extends Activity {

    private Activity _act;
    private RadioGroup _rpDehuType, _rgRecomTypes;
    private RadioButton rbDetailed, rbSimple;
    /**
     * Values of _selectedRecomType; 0 means no method chosen yet, which holds until initControls
     * reads the saved rule or the loss flag.
     */
    private static final int DETAILED_RECOM = 1;
    private static final int SIMPLE_RECOM = 2;
    private int _selectedRecomType = 0;
    /**
     * Values of _selectedDehuType; the save and lookup methods map LGR to the log code "D" and
     * desiccant to "C".
     */
    private static final int DEHU_TYPE_LGR = 1;
    private static final int DEHU_TYPE_DESSICANT = 2;
    /**
     * Total cubic feet of the chamber from getDcCft, 0 when the area has no chamber; it is divided
     * by _baseDivFactor when no pints details exist for the chamber.
     */
    private int dcCft;
    private Spinner spnDehu;
    private int _selectedDehuType;
    /**
     * Divisor of dcCft in the fallback figure: 70 for LGR and 60 for desiccant, switched by the
     * dehu type listener. Both operands are int, so 1400 cubic feet gives 20 for LGR and 23 for
     * desiccant (23.33 truncated).
     */
    private int _baseDivFactor = 70;
    private ArrayList<LgrHumidity> _alDehus;
    private TextView tvPints, tvMsg, tvNonInfo, tvLinkText, tvAdjmsg, tvBasePints, tvDen1, tvDen;
    private Button _btnSave, _btnClose;
    private EditText _etBcode, _etLabel, _etNote;
    private TableRow trLinkText, trNonInfo;
    private Activity _context, _parent;
    String recCode = "";
    /**
     * Dehu catalogue guid to suggested unit count, rebuilt as a new TreeMap by each
     * getRecommendationMessage call and filled by getRecomendedAs; the message therefore lists
     * entries in guid string order.
     */
    SortedMap<String, Integer> asIdsWithMinCfm = null;
    /**
     * Running dehus keyed as "name|value" with how many share that key; showRecomendedDehu and
     * getDehusInUse rebuild it, and getDehusInUse first sets it to null, so null there means the
     * chamber had no logs of the selected type.
     */
    HashMap<String, Integer> dehusInUse = null;
    private String _fromScreen;
    private String _selectedDaGuid;
    private String _dcGuid;
    private String _maxClsId;
    private String _lgrName;
    private String _lastId;
    private String shapeType;
    /**
     * Read from the MODE extra; 0 hides the dehu picking panel and the save button in onCreate.
     */
    private int mode = 0;
    DCPintsDetails dc;
    // recalucated on upon dehu type toggle
    float adjustedPints, basePints;
    /**
     * Remainder handed from one getRecomendedAs level to the next recursive call.
     */
    double resultant = 0.0;
    /**
     * -1 means no placement was supplied, so makeEntryToFloorObject derives the position from the
     * area instead of scaling these.
     */
    private float x = -1, y = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the title is dropped
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // When the intent has no extras, getExtras() returns null, the exception is caught and
            // the area id stays null; the same happens below with mode, which then stays 0.
            _selectedDaGuid = getIntent().getExtras().getString("AREAID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mode = getIntent().getExtras().getInt("MODE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
        if (da != null) {
            _dcGuid = GenericDAO.getDryingChamberGuidByAreaId(da.get_guid_tx());
            try {
                // _maxClsId must be set before updateDryingFactors, because getClassFactor reads
                // it to pick the class factor stored on the chamber.
                _maxClsId = StringUtil.toString(GenericDAO.getMaxClassIdFromDryAreaUnderDc(_dcGuid, "1"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateDryingFactors(_dcGuid);
            // dcCft is filled before initControls because initControls already calls calculatePPD,
            // whose fallback divides it.
            dcCft = getDcCft(da.get_guid_tx());
        }

        setContentView(R.layout.recomdetailed);
        initControls();
        _fromScreen = getIntent().getStringExtra("fromScreen");

        // Walks the whole view tree from the root so that touching anything but a text field hides
        // the keyboard.
        setupUI(findViewById(R.id.lnRoot1));

        populateDehuList();

        ((TextView) findViewById(R.id.textDisclaimer)).setText("Disclaimer:"
                + Utils.getDisclaimerText(this));

        if (mode == 0) {
            // Hides the spinner, barcode, label, note rows and the save button when no MODE was
            // passed, leaving a read-only recommendation.
            hideDehuPanel();
        }

        TableRow tvAvail = (TableRow) findViewById(R.id.tableRow1);
        TableRow tvRecmcaption = (TableRow) findViewById(R.id.tableRowRecomCaption);
        TextView tvmsg = (TextView) findViewById(R.id.textViewMsg);
        // The availability and caption rows are shown only when the area exists; the calculations
        // run again here although initControls already ran them while wiring the radios.
        if (da != null) {

            tvAvail.setVisibility(View.VISIBLE);
            tvRecmcaption.setVisibility(View.VISIBLE);
            tvmsg.setVisibility(View.VISIBLE);
            calculatePPD();
            calculateDehuUsage();
        } else {
            tvAvail.setVisibility(View.GONE);
            tvRecmcaption.setVisibility(View.GONE);
            tvmsg.setVisibility(View.GONE);
        }
    }

    /**
     * Recursive: every non-EditText view gets a listener, and each ViewGroup passes its children
     * back into this method, so nested layouts are covered to any depth.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideSoftKeyboard(DetailedRecommendationActivity.this);
                    // Returning false leaves the touch unconsumed, so buttons, spinners and radios
                    // still receive it after the keyboard is hidden.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    public void onResume() {
        // Recomputes from the database on every resume, so returning from another screen, such as
        // the drying environment one opened by loadDryEnvScreen, shows fresh figures.
        super.onResume();
        TableRow tvAvail = (TableRow) findViewById(R.id.tableRow1);
        TableRow tvRecmcaption = (TableRow) findViewById(R.id.tableRowRecomCaption);
        TextView tvmsg = (TextView) findViewById(R.id.textViewMsg);
        DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
        if (da != null) {
            tvAvail.setVisibility(View.VISIBLE);
            tvRecmcaption.setVisibility(View.VISIBLE);
            tvmsg.setVisibility(View.VISIBLE);
            calculatePPD();
            calculateDehuUsage();
        } else {
            tvAvail.setVisibility(View.GONE);
            tvRecmcaption.setVisibility(View.GONE);
            tvmsg.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the DTL_DEHHU_CALC flag of the cached loss; 1 selects the detailed method by
     * default. It gives 0 when the loss row is missing or the query throws.
     */
    public int getDryingEnvrecom() {
        Cursor c = null;
        int val = 0;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
                    "SELECT DTL_DEHHU_CALC FROM "
                            + "LOSS WHERE GUID_TX=?",
                    new String[] { CachedInfo._lossId });
            if (c.moveToNext()) {
                val = c.getInt(0);
            }
        } catch (Throwable e) {
        }
        // Closed after the try so the cursor is released on both the success and failure paths.
        GenericDAO.closeCursor(c);
        return val;
    }

    /**
     * Binds the views, attaches listeners and picks the initial method and dehu type; it must run
     * after setContentView, and every view it binds is used by calculatePPD.
     */
    private void initControls() {
        trNonInfo = ((TableRow) findViewById(R.id.tableLinkText2));
        trLinkText = ((TableRow) findViewById(R.id.tableLinkText));
        tvLinkText = ((TextView) findViewById(R.id.textViewLinkText));
        tvNonInfo = ((TextView) findViewById(R.id.textViewLinkText2));
        tvPints = ((TextView) findViewById(R.id.textViewPintsPerDay));
        tvMsg = ((TextView) findViewById(R.id.textViewDehuMsg));
        tvDen = ((TextView) findViewById(R.id.textViewLinkText4));
        tvDen1 = ((TextView) findViewById(R.id.textViewLinkText3));
        int valueL = getDryingEnvrecom();
        if (_selectedRecomType == DETAILED_RECOM) {
            if (valueL == 1) {
                tvDen.setText(Html
                        .fromHtml("<u>"
                                + "<font color='red'>View/Modify Drying Environment </font>"
                                + "</u>"));
                tvDen1.setVisibility(View.GONE);
                tvDen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        // dehu type
        spnDehu = (Spinner) findViewById(R.id.spinnerDehu);

        _rpDehuType = ((RadioGroup) findViewById(R.id.radioGroup1));

        // When the area exists, a type change resets the divisor and the caption text and
        // recomputes; without an area only the type is stored so the spinner can still be filled.
        _rpDehuType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (GenericDAO.getDryArea(_selectedDaGuid, "1") != null) {
                    if (checkedId == R.id.radio1) {
                        tvAdjmsg.setText("Adjusted pints to be removed per day ");

                        _selectedDehuType = DEHU_TYPE_LGR;
                        // Before the first recompute, the LGR divisor goes back to 70 in case a
                        // desiccant selection left it at 60.
                        _baseDivFactor = 70;
                        if ((null != asIdsWithMinCfm)
                                && asIdsWithMinCfm.size() >= 0) {
                            calculatePPD();
                            calculateDehuUsage();
                        } else {
                            calculatePPD();
                            calculateDehuUsage();
                            _baseDivFactor = 70;
                            tvAdjmsg.setText("Adjusted pints to be removed per day ");
                        }

                    } else {
                        _selectedDehuType = DEHU_TYPE_DESSICANT;
                        tvAdjmsg.setText("Adjusted CFM to be removed ");
                        // Desiccant capacity is compared in CFM, so the fallback divisor drops to
                        // 60 and the caption switches to CFM.
                        _baseDivFactor = 60;
                        calculatePPD();
                        calculateDehuUsage();
                    }
                } else {
                    if (checkedId == R.id.radio1) {
                        _selectedDehuType = DEHU_TYPE_LGR;
                    } else {
                        _selectedDehuType = DEHU_TYPE_DESSICANT;
                    }
                }

                // The spinner is rebuilt for the new type on each change, so any dehu chosen
                // before the toggle is discarded.
                populateDehuList();
            }
        });

        tvAdjmsg = ((TextView) findViewById(R.id.textViewPintsDisplayMsg));

        _btnSave = ((Button) findViewById(R.id.buttonSave));
        _btnSave.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                saveInfo();

            }
        });

        _btnClose = ((Button) findViewById(R.id.buttonClose));
        _btnClose.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        tvBasePints = ((TextView) findViewById(R.id.textViewBasePints));
        // Hidden from the start; calculatePPD still writes the base figure into it in detailed
        // mode.
        tvBasePints.setVisibility(View.GONE);

        _etBcode = ((EditText) findViewById(R.id.editText2));
        _etLabel = ((EditText) findViewById(R.id.editText3));
        _etNote = ((EditText) findViewById(R.id.editText4));

        _rgRecomTypes = ((RadioGroup) findViewById(R.id.radioGroupRecomType));
        rbDetailed = ((RadioButton) findViewById(R.id.radioButton5));
        rbSimple = ((RadioButton) findViewById(R.id.radioButton6));
        // recomdetailed.xml, shared with DetailRecomFragment (whose dialog has its own method choice), starts this choice gone.
        for (View v : new View[]{_rgRecomTypes, rbDetailed, rbSimple}) {
            v.setVisibility(View.VISIBLE);
        }

        // set the saved recomendation option or recomeded default option
        SlaRules slaRule = GenericDAO.getDehuRecommendationMethod();
        // A saved dehu recommendation rule takes precedence; its code "D" or "S" preselects the
        // method and is remembered in recCode for the non-recommended notice.
        if (slaRule != null) {
            if (!StringUtil.isEmpty(slaRule.getCode())) {
                if ("D".equalsIgnoreCase(slaRule.getCode())) {
                    // The method radio is checked before its listener is attached below, so this
                    // initial choice recomputes only through the explicit calls here and never
                    // shows the notice row.
                    rbDetailed.setChecked(true);
                    recCode = "D";
                    _selectedRecomType = DETAILED_RECOM;
                } else if ("S".equalsIgnoreCase(slaRule.getCode())) {
                    rbSimple.setChecked(true);
                    recCode = "S";
                    _selectedRecomType = SIMPLE_RECOM;
                }
            }
            calculatePPD();
            calculateDehuUsage();
        } else {
            // With no saved rule, the loss flag decides: 1 means detailed, anything else,
            // including 0 on a failed lookup, means simple.
            int drc = getDryingEnvrecom();
            if (drc == 1) {
                rbDetailed.setChecked(true);
                recCode = "D";
                _selectedRecomType = DETAILED_RECOM;

            } else {
                rbSimple.setChecked(true);
                recCode = "S";
                _selectedRecomType = SIMPLE_RECOM;
            }
            calculatePPD();
            calculateDehuUsage();
        }

        _rgRecomTypes
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The notice row appears only when a rule exists and the user picks the
                        // method other than the rule's code, for example choosing simple when the
                        // rule says "D".
                        trNonInfo.setVisibility(View.GONE);
                        if (checkedId == R.id.radioButton5) {
                            _selectedRecomType = DETAILED_RECOM;
                            if (("S").equalsIgnoreCase(recCode)
                                    && slaRule != null) {
                                trNonInfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (("D").equalsIgnoreCase(recCode)
                                    && slaRule != null) {
                                trNonInfo.setVisibility(View.VISIBLE);
                            }
                            _selectedRecomType = SIMPLE_RECOM;
                        }

                        calculatePPD();
                        calculateDehuUsage();
                    }

                });

        // LGR is the default dehu type
        ((RadioButton) findViewById(R.id.radio1)).setChecked(true);
        // Checking radio1 fires the dehu type listener registered above when radio1 was not
        // already checked, which already sets the type, recomputes and fills the spinner; the
        // lines here set the type and recompute again.
        _selectedDehuType = DEHU_TYPE_LGR;
        calculatePPD();

        calculateDehuUsage();
    }

    /**
     * Builds a notice about a non-recommended method with a single OK button that only dismisses
     * it.
     */
    private void showalert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("You are using a non-recommended method");
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Position 0 of the spinner is the "Select" placeholder, so a save happens only once a real
     * dehu is chosen; an empty catalogue leaves only that entry and a save is never reached.
     */
    public void saveInfo() {
        if (spnDehu.getSelectedItemPosition() > 0) {
            saveDehuRecord(_selectedDaGuid, _dcGuid);
            finish();
        } else {
            Utils.showMessage1(this, "Please select a dehu type.");
        }
    }

    /**
     * Next-number source when there is no chamber: it reads the last dehu floor object in the area
     * and parses the digits from the first digit onward. Its result is 0 when none exists or the
     * name does not parse.
     */
    private int getLastIdFromFo() {
        int v = 0;
        String strType = "C";
        // radio0 maps to code "C" and any other selection to "D", matching the LGR "D" and
        // desiccant "C" codes used by the save methods.
        if (_rpDehuType.getCheckedRadioButtonId() == R.id.radio0) {
            strType = "C";
        } else {
            strType = "D";
        }

        FloorObject fo = GenericDAO.getLastFloorObjectDehu(_selectedDaGuid,
                strType);
        if (fo != null) {
            String idb = StringUtil.toString(fo.get_name());
            // extract numbers from name
            if (idb != null) {
                try {
                    int j = idb.length();
                    String inumb = "";

                    // Takes the substring from the first digit to the end, so "D12" yields "12",
                    // but "D1a" yields "1a", which fails to parse and leaves 0.
                    for (int i = 0; i < j; i++) {
                        char ch = idb.charAt(i);
                        if (Character.isDigit(ch)) {
                            inumb = idb.substring(i, idb.length());
                            break;
                        }
                    }
                    // An empty inumb, meaning the name had no digit, also throws here and is
                    // swallowed, returning 0.
                    v = Integer.parseInt(inumb);
                } catch (Throwable e) {
                }
            }
        }
        return v;
    }

    /**
     * One new guid ties the dry log, floor object and comment together; the sequence number is the
     * highest existing number for the chamber, or for the area's floor objects when there is no
     * chamber, plus one.
     */
    private void saveDehuRecord(String daId, String dcGuid) {
        String dehuId = StringUtil.getGuid();
        int lastDehuId = 0;
        if (!StringUtil.isEmpty(_dcGuid)) {
            lastDehuId = getLastDehuId(_dcGuid);
        } else {
            lastDehuId = getLastIdFromFo();
        }
        // If the highest existing dehu is "D4", lastDehuId goes from 4 to 5 and the new records
        // are named "D5".
        lastDehuId++;
        try {
            // DRY_LOG and DEHUS rows need a chamber to attach to; without one only the floor
            // object and the optional comment are written.
            if (!StringUtil.isEmpty(_dcGuid)) {
                makeEntryToDryLog(lastDehuId, dehuId, _dcGuid);
                // Subtracting one undoes the "Select" entry at position 0, turning the spinner
                // position into an index into _alDehus.
                makeEntryToDehus(lastDehuId, dehuId,
                        spnDehu.getSelectedItemPosition() - 1);
            }
            makeEntryToFloorObject(dehuId, lastDehuId);
            if (!StringUtil.isEmpty(_etNote.getText().toString())) {
                Utils.createComments(_etNote.getText().toString(), dehuId,
                        "DEHUMIDIFIER");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept even when a step above threw, because the exception is only printed and the number
        // was already assigned.
        _lastId = String.valueOf(lastDehuId);
    }

    // get largest numerical value from existing dehus in dc
    private int getLastDehuId(String dcId) {
        // A null or non-numeric value from the lookup raises NumberFormatException, which is
        // printed and leaves 0, so numbering then starts at 1.
        int lastId = 0;
        try {
            if (_selectedDehuType == DEHU_TYPE_LGR)
                lastId = Integer.parseInt(GenericDAO.getLastDehuId(dcId,
                        "D"));
            else
                lastId = Integer.parseInt(GenericDAO.getLastDehuId(dcId,
                        "C"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return lastId;
    }

    /**
     * Writes one active chamber log for the new dehu: GUID_TX is the new dehu guid and
     * PARENT_ID_TX is the chamber guid. Its name is the type code followed by the number, for
     * example "D5". Insert failures are swallowed.
     */
    private void makeEntryToDryLog(int dehuId, String parentGuidTx,
                                   String logParentGuidTx) {
        String dehuCode = "";
        if (_selectedDehuType == DEHU_TYPE_LGR) {
            dehuCode = "D";
        } else {
            dehuCode = "C";
        }
        String str = dehuCode + String.valueOf(dehuId);
        ContentValues ladt = new ContentValues();
        // The current time in milliseconds serves as the numeric log id.
        ladt.put("LOG_ID_NB", Calendar.getInstance().getTimeInMillis());
        ladt.put("LOG_NM", str);
        ladt.put("LOG_CD", dehuCode);
        ladt.put("GUID_TX", parentGuidTx);
        ladt.put("PARENT_ID_TX", logParentGuidTx);
        ladt.put("ACTIVE", "1");
        ladt.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        ladt.put("CREATION_DT", StringUtil.getUTCTime2());

        DBHelper dbh = DBInitializer.getDbHelper();
        try {
            dbh.insertRow("DRY_LOG", ladt);
        } catch (Throwable e) {
        }
    }

    /**
     * Copies the chosen catalogue entry's name, AHAM value, readings and id into a DEHUS row whose
     * parent is the dry log guid. It then creates the equipment line item for the area even if the
     * insert failed.
     */
    private void makeEntryToDehus(int dehuId, String parentGuidTx, int lgrPos) {
        String dehuId2 = StringUtil.getGuid();
        LgrHumidity o = _alDehus.get(lgrPos);
        ContentValues dhtyp = new ContentValues();
        String dehuCode = "";
        if (_selectedDehuType == DEHU_TYPE_LGR) {
            dehuCode = "D";
        } else {
            dehuCode = "C";
        }
        dhtyp.put("GUID_TX", dehuId2);
        dhtyp.put("PARENT_ID_TX", parentGuidTx);
        dhtyp.put("TYPE", dehuCode);
        dhtyp.put("NAME", o.get_lgr_nm());
        _lgrName = o.get_lgr_nm();
        dhtyp.put("NOTE", "");
        // The AHAM value stored here is the per-dehu capacity figure that feeds the pints and CFM
        // totals.
        dhtyp.put("LGR_VALUE", o.get_ahm_nb());

        dhtyp.put("START_DEHU_READING", o.get_temp1());
        dhtyp.put("END_DEHU_READING", o.get_temp2());
        dhtyp.put("DEHU_ID", o.get_lgr_hum_id_nb());
        dhtyp.put("BARCODE", "");
        dhtyp.put("LABEL", "");
        dhtyp.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        dhtyp.put("CREATION_DT", StringUtil.getUTCTime2());
        DBHelper dbh = DBInitializer.getDbHelper();
        try {
            dbh.insertRow("DEHUS", dhtyp);
        } catch (Throwable e) {
        }
        EquipmentUtils.createLineItemRecord(o.get_lgr_guIdTx(), _selectedDaGuid);
    }

    /**
     * Places the dehu on the floor plan of its area and then stores its properties; the locals x
     * and y shadow the fields, so the fields are reached through this.
     */
    private void makeEntryToFloorObject(String floorObjectID, int dehuId) {
        String type = "C";
        if (_selectedDehuType == DEHU_TYPE_LGR) {
            type = "D";
        } else {
            type = "C";
        }
        int y = 0, x = 0;
        FloorObject fo1 = GenericDAO.getLeftAndTop(_selectedDaGuid);
        // Without a supplied position, the dehu is offset diagonally from the area's left and top
        // by its number times 1.1, with desiccant units two units higher so the two types do not
        // overlap.
        if (this.x == -1 || this.y == -1) {
            double base = (StringUtil.toString(type).startsWith("D") ? 0.0
                    : -2.0);

            try {
                x = (int) Double.parseDouble(fo1.get_leftValue());
                y = (int) Double.parseDouble(fo1.get_topValue());
                // With left 10, top 20 and dehu number 3, LGR ends at x 13 and y 23 (20 + 3.3
                // truncated), and desiccant at y 21. If the area lookup fails or a value does not
                // parse, the coordinates not yet reached stay 0.
                y = (int) (y + (dehuId * 1.1) + base);
                x = (int) (x + (dehuId * 1.1));
            } catch (Exception e) {
            }
        } else {
            // A supplied position is divided by 12 before storing, so 240 becomes 20.
            x = (int) (this.x / 12);
            y = (int) (this.y / 12);
        }

        ContentValues fot = new ContentValues();
        fot.put("UniqueId", floorObjectID);
        fot.put("Name", type + String.valueOf(dehuId));
        fot.put("Description", "");
        fot.put("LeftValue", x);
        fot.put("TopValue", y);
        fot.put("Width", "0");
        fot.put("Height", "0");
        fot.put("Type", "Equipment");
        fot.put("ParentId", _selectedDaGuid);
        fot.put("DIRTY", 1);

        // The floor id is the area's parent; if the area cannot be loaded, the area id itself is
        // used so the column is never left unset.
        DryArea dryArea = GenericDAO.getDryArea(_selectedDaGuid, "1");
        String floorId = _selectedDaGuid;
        if (dryArea != null) {
            floorId = dryArea.get_parent_id_tx();
        }
        fot.put("FloorId", floorId);

        fot.put("Length", "0");
        fot.put("Active", "1");
        fot.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        fot.put("CREATION_DT", StringUtil.getUTCTime2());
        try {
            DBInitializer.getDbHelper().insertRow(
                    "FLOOROBJECT", fot);

            HashMap<String, String> hmp = new HashMap<>();
            hmp.put("EquipmentType", "DEHUMIDIFIER");
            // The loss timestamp is updated only after the floor object insert succeeds, because a
            // throw above jumps straight to the catch.
            Utils.updateLossTimeStamp(CachedInfo._lossId);

            String equipSubType = Utils.getEqpSubType(spnDehu
                    .getSelectedItem().toString());

            if (!StringUtil.isEmpty(equipSubType)) {
                hmp.put("SubType", equipSubType);
            }
            final Calendar cld = Calendar.getInstance();
            long lg1 = cld.getTimeInMillis();
            // StartedAt defaults to today's date in the slash format, so the dehu counts as
            // started on save unless the loss or chamber is already dried out.
            String str = StringUtil.formatDateSlashFormatted(new Date(lg1));

            // no start date once the loss or chamber is dried out
            if (dryArea != null
                    && (GenericDAO.isLossDriedOut() || GenericDAO
                    .isChamberDriedOut(_dcGuid))) {
                str = "";
            }
            hmp.put("StartedAt", str);
            hmp.put("StoppedAt", "");
            if (!StringUtil.isEmpty(_etBcode.getText().toString())) {
                hmp.put("Barcode", _etBcode.getText().toString());
            }
            if (!StringUtil.isEmpty(_etLabel.getText().toString())) {
                hmp.put("Label", _etLabel.getText().toString());
            }
            // Each map entry becomes its own property row; barcode and label rows exist only when
            // the fields are not empty.
            makeEntryToFloorObjectProps(floorObjectID, floorId, hmp);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts one FLOOROBJECTPROPERTIES row per key, all marked dirty and active. Each insert has
     * its own catch, so one failing row does not stop the rest; HashMap order decides the insert
     * order.
     */
    private void makeEntryToFloorObjectProps(String id, String floorId,
                                             HashMap<String, String> h) {
        Set<String> set = h.keySet();

        Iterator<String> it = set.iterator();
        String key = "";
        String value = "";

        while (it.hasNext()) {
            key = it.next();
            value = h.get(key);

            ContentValues prop = new ContentValues();
            prop.put("ParentId", id);
            prop.put("FloorId", floorId);
            prop.put("PropertyName", key);
            prop.put("PropertyValue", value);
            prop.put("Active", "1");
            prop.put("CREATION_DT",
                    StringUtil.getUTCTime2());
            prop.put("CREATION_USER_ID",
                    SupervisorInfo.supervisor_id);
            prop.put("DIRTY", 1);
            try {
                DBInitializer.getDbHelper().insertRow(
                        "FLOOROBJECTPROPERTIES", prop);
            } catch (Throwable e) {
            }
        }

    }

    /**
     * Fills the spinner with "Select" followed by the catalogue names for the current type, in
     * list order, which keeps spinner position i + 1 matched to _alDehus index i.
     */
    private void populateDehuList() {
        // load the dehus of the selected type
        if (_selectedDehuType == DEHU_TYPE_LGR) {
            _alDehus = GenericDAO.getDehusForLgrListDisplay();

        } else {
            _alDehus = GenericDAO.getDehusForDesiccantListDisplay();
        }
        // A null or empty catalogue still gives a one-item spinner so the view is never left
        // without an adapter; the method returns before attaching the listener.
        if ((null == _alDehus) || (_alDehus.size() <= 0)) {
            String[] dehuList = {"Select"};
            ArrayAdapter<String> aaDehu = new ArrayAdapter<String>(this,
                    R.layout.spinner_text, dehuList);

            aaDehu.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spnDehu.setAdapter(aaDehu);
            return;
        }
        String[] dehuList = new String[_alDehus.size() + 1];
        dehuList[0] = "Select";
        for (int i = 0; i < _alDehus.size(); i++) {
            LgrHumidity o = _alDehus.get(i);
            dehuList[i + 1] = o.get_lgr_nm();
        }

        ArrayAdapter<String> aaDehu = new ArrayAdapter<String>(this,
                R.layout.spinner_text, dehuList);

        aaDehu.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnDehu.setAdapter(aaDehu);

        spnDehu.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Sets adjustedPints and the texts for the current method and type. It stops early with a red
     * message when the area has no chamber, which also disables save, or when no area in the
     * chamber has a class, which leaves save enabled.
     */
    private void calculatePPD() {
        TableLayout tvl = (TableLayout) findViewById(R.id.tableLinkText3);
        TextView t1 = (TextView) findViewById(R.id.textViewPintsDisplayMsg);
        TextView t2 = (TextView) findViewById(R.id.textViewMsg);
        if (StringUtil.isEmpty(_dcGuid)) {
            t1.setText("");
            t2.setText("");
            tvPints.setText("Selected area does not belong to any drying chamber.");
            tvPints.setTextColor(Color.RED);
            _btnSave.setEnabled(false);
            return;
        }

        String maxLossClassId = StringUtil.toString(GenericDAO
                .getMaxClassIdFromDryAreaUnderDc(_dcGuid, "1"));

        // A max class id of "0" is treated the same as none.
        if (StringUtil.isEmpty(maxLossClassId) || "0".equalsIgnoreCase(maxLossClassId)) {
            t1.setText("");
            t2.setText("");
            _btnSave.setEnabled(true);
            tvPints.setText("You should at least have one room with class and  category inside a drying chamber.");
            tvPints.setTextColor(Color.RED);
            return;
        }

        dc = GenericDAO.getDcPintsDetails(_dcGuid);
        // Without pints details for the chamber, both figures come from cubic feet; with dcCft
        // 1000 and divisor 70 the int quotient is 14, so Math.ceil leaves 14.
        int pintsPerDay = dc == null ? (int) Math.ceil(dcCft / _baseDivFactor)
                : (int) java.lang.Math.ceil(dc.getPints());
        int cfm = dc == null ? (int) Math.ceil(dcCft / _baseDivFactor)
                : (int) java.lang.Math.ceil(dc.getCfm());
        // LGR compares running dehus against pints per day and desiccant against CFM, so only one
        // of the two figures reaches showRecomendedDehu.
        if (_selectedDehuType == DEHU_TYPE_LGR) {
            showRecomendedDehu(pintsPerDay, _dcGuid);

        } else {
            showRecomendedDehu(cfm, _dcGuid);
        }
        DryChamber dcBean = GenericDAO.getDryChamber(_dcGuid,
                "1");

        if (_selectedRecomType == DETAILED_RECOM) {
            tvl.setVisibility(View.VISIBLE);

            int valdg = getDryingEnvrecom();
            // The link text reads "View / Modify" when the loss uses the detailed method and plain
            // "Drying Environment" otherwise; both open the same screen, and tvDen1 shows only in
            // the second case.
            if (valdg == 1) {
                tvDen.setVisibility(View.VISIBLE);
                tvDen
                        .setText(Html
                                .fromHtml("<u>"
                                        + "<font color='red'>View / Modify Drying Environment </font>"
                                        + "</u>"));
                tvDen1.setVisibility(View.GONE);
                tvDen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDryEnvScreen();
                    }
                });
            } else if (valdg != 1) {
                tvDen.setVisibility(View.VISIBLE);
                tvDen.setText(Html
                        .fromHtml("<u>"
                                + "<font color='red'><br>Drying Environment </br></font>"
                                + "</u>"));
                tvDen1.setVisibility(View.VISIBLE);
                tvDen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDryEnvScreen();
                    }
                });
            }

            int baseRequirement = 0;
            // show base PPD - advanced
            if (_rpDehuType.getCheckedRadioButtonId() == R.id.radio1) {
                // The base figure uses the fixed divisors 70 and 60 chosen by which radio is
                // checked, not _baseDivFactor; 1400 cubic feet shows 20 PPD or 23 CFM.
                baseRequirement = (int) Math.ceil(dcCft / 70);
                tvBasePints.setText(dcBean.get_chamber_nm() + " "
                        + "Base PPD" + ":" + baseRequirement);
            } else {
                baseRequirement = (int) Math.ceil(dcCft / 60);
                tvBasePints.setText(dcBean.get_chamber_nm() + " "
                        + "Base CFM" + ":" + baseRequirement);
            }

            // Three sources for the detailed figure: the cubic feet fallback when there are no
            // details, the detailed pints or CFM when the detailed method was used and both are
            // nonzero, and the plain pints or CFM otherwise.
            if (dc == null) {
                adjustedPints = (float) Math.ceil(dcCft / _baseDivFactor);
                tvPints.setText((Math.round(adjustedPints)) + "");

            } else if (dc.getDtlMethodUsed() == 1) {
                if (((int) dc.getCfmDtl() == 0)
                        || ((int) dc.getPintsDtl() == 0)) {
                    // Here dcCft is cast to float first, so 1000 / 70 = 14.29 rounds up to 15,
                    // unlike the int division used in the other fallbacks.
                    adjustedPints = (float) Math.ceil((float) dcCft
                            / _baseDivFactor);
                    tvPints.setText((Math.round(adjustedPints)) + "");
                } else {
                    if (_rpDehuType.getCheckedRadioButtonId() == R.id.radio1) {
                        adjustedPints = (float) Math.ceil(dc.getPintsDtl());
                        tvPints.setText((Math.round(adjustedPints)) + "");

                    } else {
                        adjustedPints = (float) Math.ceil(dc.getCfmDtl());
                        tvPints.setText((Math.round(adjustedPints)) + "");
                    }
                }

            } else {
                if (_rpDehuType.getCheckedRadioButtonId() == R.id.radio1) {
                    adjustedPints = (float) Math.ceil(dc.getPints());
                } else {
                    adjustedPints = (float) Math.ceil(dc.getCfm());
                }
                tvPints.setText((Math.round(adjustedPints)) + "");
            }

        } else { // simple recomendation
            // The simple method skips the detailed figures and hides the drying environment link
            // and table.
            if (dc == null)
                adjustedPints = (float) Math.ceil(dcCft / _baseDivFactor);
            else if (_rpDehuType.getCheckedRadioButtonId() == R.id.radio1)
                adjustedPints = (float) Math.ceil(dc.getPints());
            else
                adjustedPints = (float) Math.ceil(dc.getCfm());
            tvPints.setText((Math.round(adjustedPints)) + "");
            trLinkText.setVisibility(View.GONE);
            tvl.setVisibility(View.GONE);
        }
        // Resets the color because both early exits above paint the same view red.
        tvPints.setTextColor(Color.BLACK);
    }

    /**
     * Opens the drying environment screen with fromScreen set to "DRY"; onResume recomputes when
     * the user comes back.
     */
    private void loadDryEnvScreen() {
        Intent intent = new Intent(DetailedRecommendationActivity.this,
                DryingEnvironmentActivity.class);
        intent.putExtra("fromScreen", "DRY");
        startActivity(intent);
    }

    /**
     * Runs after calculatePPD and reads its adjustedPints; it does nothing while that is 0, which
     * covers the early exits that leave it unset.
     */
    private void calculateDehuUsage() {
        if ((int) adjustedPints <= 0) {
            return;
        }
        String dehuMsg = "";
        // now find out dehus that user is currently used
        double currentlyUsed = 0;
        // currentlyUsed is passed by value, so the total summed inside getDehusInUse never comes
        // back here; only the message does.
        dehuMsg = getDehusInUse(currentlyUsed);
        if (!StringUtil.isEmpty(dehuMsg)) {
            tvMsg.setText(Html.fromHtml(dehuMsg));
        } else {
            // With no started dehu in the chamber, the message becomes the suggested mix covering
            // the whole adjusted amount.
            dehuMsg = getRecommendationMessage(adjustedPints, false);
            tvMsg.setText(Html.fromHtml(dehuMsg));
        }
    }

    /**
     * Sums the capacity of every non-stopped dehu of the selected type in the chamber, whether
     * started or not, then writes either a suggested mix or a summary of what is running into
     * tvLinkText.
     */
    private void showRecomendedDehu(int value, String parentId) {

        ArrayList<DryLog> list = null;
        if (_selectedDehuType == DEHU_TYPE_DESSICANT)
            list = GenericDAO.getDryChamberLogs1(parentId, "dl.LOG_CD IN('C')",
                    "1", "1");
        else
            list = GenericDAO.getDryChamberLogs1(parentId, "dl.LOG_CD IN('D')",
                    "1", "");
        double currentlyUsed = 0;
        // When the chamber has no logs, dehusInUse keeps whatever the previous call left in it.
        if ((null != list) && (list.size() > 0)) {
            dehusInUse = new HashMap<String, Integer>();
            for (DryLog dblBean : list) {
                // skip stopped dehus
                if (isDehuStopped(dblBean.get_guid_tx())) {
                    continue;
                }
                String strValue = GenericDAO.getLgrValueForDryLog(dblBean.get_guid_tx());
                if (!StringUtil.isEmpty(strValue)) {
                    currentlyUsed += Double.parseDouble(strValue);
                }
                String strDehuVal = GenericDAO.getLgrNameForDryLog(dblBean.get_guid_tx());
                if (!StringUtil.isEmpty(strDehuVal)) {
                    int count = 0;
                    if (dehusInUse.containsKey(strDehuVal + "|" + strValue)) {
                        count = dehusInUse.get(strDehuVal + "|" + strValue);
                    }
                    count++;
                    dehusInUse.put(strDehuVal + "|" + strValue, count);
                }
            }
        }
        // removed is true when the running dehus do not exceed the need; required becomes negative
        // when they do.
        double required = value - currentlyUsed;
        boolean removed = !(required < 0.0);
        dehuRecomendedMessage(Math.abs(value), removed, 0, 0, 0, 0,
                Math.abs(value));
        // With nothing running, Math.abs(required) equals the full value, so the suggestion covers
        // the whole need.
        if (currentlyUsed <= 0.0) {
            String str = getRecommendationMessage(Math.abs(required), false);
            tvLinkText.setText(Html.fromHtml(str));
        } else {
            StringBuilder lbs = new StringBuilder();
            // Reaching this branch means currentlyUsed is above 0, which can only happen after the
            // loop ran, so dehusInUse was freshly created above.
            if (!dehusInUse.isEmpty()) {
                lbs.append("Currently you are using ");
                // loop through dehus
                Set<String> set = dehusInUse.keySet();
                Iterator<String> it = set.iterator();
                String dehuMsg = "";
                int dehuCnt = 0;
                String dehuName = "";
                while (it.hasNext()) {
                    dehuMsg = it.next();
                    dehuCnt = dehusInUse.get(dehuMsg);
                    // Only the name before "|" is shown; entries with the same name but different
                    // values therefore appear as separate counts.
                    StringTokenizer st1 = new StringTokenizer(dehuMsg, "|");
                    int i = 0;
                    while (st1.hasMoreTokens()) {
                        // first token is the dehu name
                        String token = st1.nextToken();
                        if (i == 0) {
                            dehuName = token;
                        }
                        i++;
                    }
                    lbs.append("<font color='green'>" + dehuCnt + " " + dehuName
                            + ".</font>");
                }
            }
            if (_selectedDehuType == DEHU_TYPE_DESSICANT) {
                lbs
                        .append(" You are removing <B><Font color='blue'>"
                                + (int) currentlyUsed
                                + " CFM</font></B> moisture content.");
            } else {
                lbs
                        .append(" You are removing <B><Font color='blue'>"
                                + (int) currentlyUsed
                                + " pints per day</font></B> moisture content.");
            }
            tvLinkText.setText(Html.fromHtml(lbs.toString()));

        }
    }

    /**
     * Breaks the amount into size classes using lower and upper bounds read from the database.
     * Each level subtracts the matched class's upper bound, adds one to that class's count and
     * recurses. When no class matches, it writes the need message built from the original value
     * into tvLinkText.
     */
    private void dehuRecomendedMessage(double currentlyUsed,
                                       boolean subtractbool, int mediumdehu, int largedehu,
                                       int xlargedehu, int xxlargedehu, double value) {

        System.out.println("AA");
        // The eight bounds are read again at every recursion level.
        int xxLargeUpper = GenericDAO
                .getDehuRecommendUpperRange("XX-Large");
        int xxLargeLower = GenericDAO
                .getDehuRecommendLowerRange("XX-Large");
        int xLargeUpper = GenericDAO
                .getDehuRecommendUpperRange("X-Large");
        int xLargeLower = GenericDAO
                .getDehuRecommendLowerRange("X-Large");

        int largeUpper = GenericDAO
                .getDehuRecommendUpperRange("Large");
        int largeLower = GenericDAO
                .getDehuRecommendLowerRange("Large");

        int mediumUpper = GenericDAO
                .getDehuRecommendUpperRange("Medium");
        int mediumLower = GenericDAO
                .getDehuRecommendLowerRange("Medium");

        try {
            // XX-Large has no upper check, so any amount at or above its lower bound keeps taking
            // XX-Large units until it drops below.
            if (currentlyUsed >= xxLargeLower) {
                // With X-Large bounds of 100 to 150, an amount of 130 counts one X-Large and
                // recurses with -20, which matches no class and ends the recursion.
                dehuRecomendedMessage(currentlyUsed - xxLargeUpper, subtractbool,
                        mediumdehu, largedehu, xlargedehu, xxlargedehu + 1,
                        value);

            } else if ((currentlyUsed >= xLargeLower) && (currentlyUsed <= xLargeUpper)) {

                dehuRecomendedMessage(currentlyUsed - xLargeUpper, subtractbool,
                        mediumdehu, largedehu, xlargedehu + 1, xxlargedehu,
                        value);

            } else if (currentlyUsed >= largeLower && (currentlyUsed <= largeUpper)) {

                dehuRecomendedMessage(currentlyUsed - largeUpper, subtractbool,
                        mediumdehu, largedehu + 1, xlargedehu, xxlargedehu,
                        value);

            } else if (currentlyUsed >= mediumLower && (currentlyUsed <= mediumUpper)) {

                dehuRecomendedMessage(currentlyUsed - mediumUpper, subtractbool,
                        mediumdehu + 1, largedehu, xlargedehu, xxlargedehu,
                        value);

            } else {
                // Base case: the text always states the original value, in pints per day for LGR
                // and in CFM for desiccant.
                String str = "";
                if (_selectedDehuType == DEHU_TYPE_LGR) {
                    str = "Based on the current conditions, you need to remove <B><Font color='#F88017'>"
                            + (int) value
                            + " pints per day.</font></b"
                            + "";
                } else {
                    str = "Based on the current conditions, you need to remove <B><Font color='#F88017'>"
                            + (int) value
                            + " </font></b> CFM." + "</font></b" + "";
                }

                if (subtractbool) {
                    str = str + "";
                } else {
                    str = str + "";
                }

                // The advisory sentence is appended to both type variants.
                str = str
                        + "<font color='black'>  * This is just recommendation.  Use your best judgment.</font>";
                if (!subtractbool && mediumdehu == 0 && largedehu == 0 && xlargedehu == 0
                        && xxlargedehu == 0) {
                    StringBuilder lbs = new StringBuilder();
                    if (!dehusInUse.isEmpty()) {
                        lbs.append("Currently you are using ");
                        // loop through dehus
                        Set<String> set = dehusInUse.keySet();
                        Iterator<String> it = set.iterator();
                        String dehuMsg = "";
                        int dehuCnt = 0;
                        String dehuType = "";
                        while (it.hasNext()) {
                            dehuMsg = it.next();
                            dehuCnt = dehusInUse.get(dehuMsg);
                            StringTokenizer st1 = new StringTokenizer(dehuMsg,
                                    "|");
                            int i = 0;
                            while (st1.hasMoreTokens()) {
                                // second token is the dehu value
                                String token = st1.nextToken();
                                if (i == 1) {
                                    try {
                                        dehuType = Utils
                                                .getDehuTypeLabel((int) Float
                                                        .parseFloat(token));
                                    } catch (Throwable xx) {
                                    }
                                }
                                i++;
                            }
                            lbs.append(dehuCnt + " " + dehuType + " dehu,");
                        }
                    }
                }
                // Writes only str; the per-size counts gathered on the way down do not appear in
                // this text.
                tvLinkText.setText(Html.fromHtml(str));
            }
        } catch (Throwable tx) {
        }
    }

    /**
     * Builds the running-dehus message from logs that are both started and not stopped. It returns
     * "" when the chamber has no logs or every log was skipped, which makes calculateDehuUsage
     * show a suggestion instead.
     */
    private String getDehusInUse(double currentlyUsed) {
        String dehuMsg = "";
        // Reset first so that a chamber with no logs leaves the map null and the method returns ""
        // below.
        dehusInUse = null;
        ArrayList<DryLog> list = null;
        if (_selectedDehuType == DEHU_TYPE_DESSICANT)
            list = GenericDAO.getDryChamberLogs1(_dcGuid, "dl.LOG_CD IN('C')",
                    "1", "1");
        else
            list = GenericDAO.getDryChamberLogs1(_dcGuid, "dl.LOG_CD IN('D')",
                    "1", "");
        if ((null != list) && (list.size() > 0)) {
            dehusInUse = new HashMap<String, Integer>();
            for (DryLog dblBean : list) {
                // only dehus that are started and not stopped
                if (isDehuStopped(dblBean.get_guid_tx())) {
                    continue;
                }
                // The started check is what separates this count from showRecomendedDehu, which
                // also counts dehus not yet started.
                if (!Utils.isDehuStarted(dblBean.get_guid_tx())) {
                    continue;
                }
                String strValue = GenericDAO.getLgrValueForDryLog(dblBean.get_guid_tx());
                if (!StringUtil.isEmpty(strValue)) {
                    currentlyUsed += Double.parseDouble(strValue);
                }
                String strDehuVal = GenericDAO.getLgrNameForDryLog(dblBean.get_guid_tx());
                if (!StringUtil.isEmpty(strDehuVal)) {
                    // count entries with the same name and value
                    int count = 0;
                    if (dehusInUse.containsKey(strDehuVal + "|" + strValue)) {
                        count = dehusInUse.get(strDehuVal + "|"
                                + strValue);
                    }
                    count++;
                    dehusInUse.put(strDehuVal + "|" + strValue, count);
                }
            }

        }

        // A map that exists but is empty falls through and returns the initial "".
        if (dehusInUse == null) {
            return "";
        }

        StringBuilder lbs = new StringBuilder();
        if (!dehusInUse.isEmpty()) {
            lbs.append("Currently you are using ");
            // loop through dehus
            Set<String> set = dehusInUse.keySet();
            Iterator<String> it = set.iterator();
            String dehuMsg2 = "";
            int dehuCnt = 0;
            String dehuName = "";
            while (it.hasNext()) {
                dehuMsg2 = it.next();
                dehuCnt = dehusInUse.get(dehuMsg2);
                StringTokenizer st1 = new StringTokenizer(dehuMsg2, "|");
                int i = 0;
                while (st1.hasMoreTokens()) {
                    // first token is the dehu name
                    String token = st1.nextToken();
                    if (i == 0) {
                        dehuName = token;
                    }
                    i++;
                }
                // Each key adds its count and name, for example two running units of one model
                // read "2 <name>."
                lbs.append("<font color='#739B06'><b>" + dehuCnt + " "
                        + dehuName + ".</b></font>");
            }
            if (_selectedDehuType == DEHU_TYPE_DESSICANT) {
                lbs
                        .append(" You are removing <B><Font color='blue'>"
                                + (int) currentlyUsed
                                + " CFM</font></B> moisture content.");
            } else {
                lbs
                        .append(" You are removing <B><Font color='blue'>"
                                + (int) currentlyUsed
                                + " pints per day</font></B> moisture content.");
            }
            dehuMsg = lbs.toString();
        }
        return dehuMsg;
    }

    /**
     * Finds the catalogue for the current type, lets getRecomendedAs fill asIdsWithMinCfm for the
     * amount and formats "name count:n" pairs joined by commas. The cfm flag only swaps the model
     * name for a size label.
     */
    private String getRecommendationMessage(double value, boolean cfm) {
        String finalRecomendationStr = "";

        try {
            ArrayList<LgrHumidity> list = null;
            // A fresh map on each call keeps counts from an earlier amount or type from carrying
            // over.
            asIdsWithMinCfm = new TreeMap<>();
            if (cfm) {
                if (_selectedDehuType == DEHU_TYPE_LGR) {
                    list = GenericDAO.getDehusForLgrListRecomendation();
                } else {
                    list = GenericDAO.getDehusForDesiccantListRecomendation();
                }
            } else {
                if (_selectedDehuType == DEHU_TYPE_LGR) {
                    list = GenericDAO.getDehusForLgrListRecomendation();
                } else {
                    list = GenericDAO.getDehusForDesiccantListRecomendation();
                }
            }
            // Returned as a plain message, so the caller shows it in place of a suggestion.
            if ((null == list) || (list.size() == 0)) {
                return "Dehumidifiers not found";
            }

            // Results arrive only through the asIdsWithMinCfm field; the recursion returns
            // nothing.
            getRecomendedAs(value, list, 0);
            StringBuilder rm = new StringBuilder();
            if (asIdsWithMinCfm != null && asIdsWithMinCfm.size() > 0) {
                Set<String> sortedSet = asIdsWithMinCfm.keySet();
                String lgrId = "", lgrName = "";
                for (Iterator<String> it = sortedSet.iterator(); it.hasNext(); ) {
                    lgrId = it.next();
                    lgrName = Utils.getLgrName(list, lgrId);
                    String ahamType = Utils.getAhamValue(list, lgrId);
                    // convert the AHAM value to a dehu size label
                    String dehuTypeFloatVal = Utils
                            .getDehuTypeLabel(Integer.parseInt(ahamType));
                    if (cfm) {
                        if (_selectedDehuType == DEHU_TYPE_LGR) {
                            rm.append(dehuTypeFloatVal + " count:"
                                    + asIdsWithMinCfm.get(lgrId) + ",");
                        } else {
                            rm.append(dehuTypeFloatVal + " count:"
                                    + asIdsWithMinCfm.get(lgrId) + ",");
                        }
                    } else {
                        if (_selectedDehuType == DEHU_TYPE_LGR) {
                            rm.append(lgrName + " count:"
                                    + asIdsWithMinCfm.get(lgrId) + ",");
                        } else {
                            rm.append(lgrName + " count:"
                                    + asIdsWithMinCfm.get(lgrId) + ",");
                        }
                    }
                }
            }
            finalRecomendationStr = rm.toString();
            // Drops the trailing comma; with no entries the string is empty, substring(0, -1)
            // throws, and the method returns "".
            finalRecomendationStr = finalRecomendationStr.substring(0,
                    finalRecomendationStr.length() - 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return finalRecomendationStr;
    }

    // returns if dryLog stopped!
    private boolean isDehuStopped(String dlGuid) {
        return Utils.isDehuStopped(dlGuid);
    }

    /**
     * Greedy count over the list order. It finds the first entry whose AHAM value is below the
     * amount: at index 0 it takes that unit, subtracts and recurses, and later it adds one unit of
     * the entry before it and stops. With values [50, 30] and 120 it takes two of the first (120,
     * then 70), and the remaining 20 matches nothing, adding one of the last.
     */
    public void getRecomendedAs(double value, ArrayList<LgrHumidity> list1, int depth) {
        // Stops on 0, negative or NaN amounts, so a fully covered need adds nothing.
        if (!(value > 0)) {
            return;
        }
        int sz = 0;
        try {
            sz = list1.size();

            int i = 0;
            for (; i < sz; i++) {
                if (value > Double
                        .parseDouble(list1.get(i).get_ahm_nb())) {
                    // The amount exceeds this entry but not the one before it, so a single unit of
                    // the previous entry covers the rest and the search ends.
                    if (i != 0) {
                        String lgrGuidTx = StringUtil
                                .toString(list1.get(i - 1)
                                        .get_lgr_guIdTx());
                        if (asIdsWithMinCfm.containsKey(lgrGuidTx)) {
                            int val = asIdsWithMinCfm.get(lgrGuidTx);
                            System.out.println("Value retrieved::" + val);
                            int val1 = 0;
                            val1 = val + 1;
                            System.out.println("Val=" + val1);
                            System.out.println("Value put::" + val1);
                            asIdsWithMinCfm.put(lgrGuidTx, val1);
                        } else {
                            asIdsWithMinCfm.put(lgrGuidTx, 1);
                        }
                        break;
                    }
                    String lgrGuidTx = StringUtil
                            .toString(list1.get(i)
                                    .get_lgr_guIdTx());
                    System.out.println("method called" + depth);

                    resultant = value
                            - Double
                            .parseDouble(list1.get(i)
                                    .get_ahm_nb());
                    // update recursion
                    depth++;
                    // The count is set to the recursion depth instead of being incremented, so
                    // repeated takes of the first entry store 1, 2, 3 and so on.
                    asIdsWithMinCfm.put(lgrGuidTx, depth);
                    getRecomendedAs(resultant, list1, depth);
                    break;
                }
            }
            // value is not greater than any dehu's value: count the last one
            if (i == sz) {
                System.out.println("HE:::");
                // Reached when no entry is below the amount, so one unit of the last entry is
                // counted; an empty list makes i - 1 equal -1 and the resulting exception is
                // caught.
                String lastLgrTx = list1.get(i - 1)
                        .get_lgr_guIdTx();
                if (!asIdsWithMinCfm.isEmpty()) {
                    if (asIdsWithMinCfm.containsKey(lastLgrTx)) {
                        int val = asIdsWithMinCfm.get(lastLgrTx);
                        val++;
                        asIdsWithMinCfm.put(lastLgrTx, val);
                    } else {
                        asIdsWithMinCfm.put(lastLgrTx, 1);
                    }
                } else {
                    asIdsWithMinCfm.put(lastLgrTx, 1);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // copies the loss drying factors onto the chamber and its areas
    private void updateDryingFactors(String dcGuid) {
        Cursor c = null;
        try {
            // Copies the loss's drying indexes, factors and method flag, plus the class factor,
            // onto the chamber and each of its areas; any failure is swallowed and the values stay
            // as they were.
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
                    "SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,"
                            + "WC_INDEX,TBE_INDEX,BOD_FACTOR,"
                            + "BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,DTL_DEHHU_CALC "
                            + " FROM LOSS WHERE GUID_TX=?",
                    new String[]{CachedInfo._lossId});
            ContentValues dryingFactors = new ContentValues();

            if (c.moveToNext()) {
                dryingFactors.put("BOD_INDEX", c.getString(0));
                dryingFactors.put("BC_INDEX", c.getString(1));
                dryingFactors.put("HVAC_INDEX", c.getString(2));
                dryingFactors.put("WC_INDEX", c.getString(3));
                dryingFactors.put("TBE_INDEX", c.getString(4));

                dryingFactors.put("BOD_FACTOR", c.getString(5));
                dryingFactors.put("BC_FACTOR", c.getString(6));
                dryingFactors.put("HVAC_FACTOR", c.getString(7));
                dryingFactors.put("WEATHER_FACTOR", c.getString(8));
                // The class factor comes from the highest class in the chamber, read through
                // _maxClsId, so it must be set before this runs.
                float class_factor = getClassFactor();
                dryingFactors.put("CLASS_FACTOR", class_factor);
                dryingFactors.put("DTL_DEHHU_CALC", c.getString(9));

                // Passes the field _dcGuid; onCreate calls this with that same value as dcGuid.
                updateDcProprties(_dcGuid, dryingFactors);

            }
        } catch (Throwable e) {
        }
        GenericDAO.closeCursor(c);
    }

    /**
     * Updates the chamber row and then its areas with the same values; if the chamber cannot be
     * loaded, dc is null, the exception is caught and neither update runs.
     */
    private void updateDcProprties(String dcGuid, ContentValues dryingFactors) {
        DryChamber dc = GenericDAO.getDryChamber(_dcGuid, "1");
        try {
            DBInitializer.getDbHelper().updateRowsWithArgs(
                    "DRY_CHAMBER", dryingFactors,
                    "GUID_TX=?", dc.get_guid_tx());
            updateDryAreaProperties(dc.get_guid_tx(), dryingFactors);
        } catch (Throwable e) {
        }
    }

    /**
     * Each area is updated in its own try, so one failing row does not stop the others.
     */
    private void updateDryAreaProperties(String dcGuid, ContentValues dcVals) {
        ArrayList<DryChamberArea> areas = GenericDAO.getDryChamberAreas(
                dcGuid, "1");
        for (DryChamberArea area : areas) {
            try {
                DBInitializer.getDbHelper().updateRowsWithArgs(
                        "DRY_AREA", dcVals,
                        "GUID_TX=?", area.get_area_id_tx());
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Looks up the active CLASS factor for the chamber's highest class; it gives 1 when there is
     * no class or no matching row.
     */
    private float getClassFactor() {
        float dehuCalcFactor = 1;
        if (!StringUtil.isEmpty(_maxClsId)) {
            // This parse sits outside the try, so a non-numeric id throws to the caller, whose
            // catch then skips the whole drying factor update.
            int classId = Integer.parseInt(_maxClsId);
            Cursor c = null;
            try {
                c = DBInitializer.getDbHelper().getWritableDatabase()
                        .rawQuery(
                                "SELECT FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS "+
                                        " WHERE DEHU_FACTOR='CLASS' AND FACTOR_ITEM_ID=? AND ACTIVE=1",
                                new String[] { classId + "" });
                if (c.moveToNext()) {
                    dehuCalcFactor = c.getFloat(0);
                }
            } catch (Throwable t) {
            }
            GenericDAO.closeCursor(c);
        }
        return dehuCalcFactor;
    }

    /**
     * Cubic feet of the whole chamber the area belongs to, truncated to int; 0 when the area has
     * no chamber.
     */
    private int getDcCft(String dryAreaGuid) {
        int cft = 0;
        String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(dryAreaGuid);
        if (StringUtil.isEmpty(dcGuid)) {
            return cft;
        }
        cft = (int) GenericDAO.getTotalCftForDc(dcGuid);
        return cft;
    }

    /**
     * Leaves only the figures visible: the dehu picker, barcode, label, note, the recommendation
     * caption and the save button are hidden.
     */
    private void hideDehuPanel() {
        TableRow dehuPanel = (TableRow) findViewById(R.id.tableRowDehuPanel);
        TableRow dehuPanelCaption = (TableRow) findViewById(R.id.tableRowDehuPanelCaption);
        dehuPanel.setVisibility(View.GONE);
        dehuPanelCaption.setVisibility(View.GONE);
        // bcode lines
        TableRow bCodePanel = (TableRow) findViewById(R.id.tableBcodePanel);
        TableRow labelPanel = (TableRow) findViewById(R.id.tableRowLabelPanel);
        // onCreate and onResume set this caption row visible again afterwards when the area
        // exists, so its final state follows that check.
        TableRow ndPanel = (TableRow) findViewById(R.id.tableRowRecomCaption);
        TableRow rlCaption = (TableRow) findViewById(R.id.tableRowNotePanel);
        bCodePanel.setVisibility(View.GONE);
        labelPanel.setVisibility(View.GONE);
        ndPanel.setVisibility(View.GONE);
        _btnSave.setVisibility(View.GONE);
        rlCaption.setVisibility(View.GONE);
    }
}
