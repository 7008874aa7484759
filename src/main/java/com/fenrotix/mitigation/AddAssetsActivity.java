/*
 * Lets the user pick a level, an area and a dehu from the catalog, saves that dehu to every drying
 * chamber of the current loss that contains the area, and shows how many more dehus the area's
 * chamber needs. onCreate binds the views and fills the level spinner. Choosing a level fills the
 * area spinner, and choosing an area sets _selectedDaGuid and recomputes the recommendation from
 * the latest outside GPP reading, the area's class and the chamber volume. Adding a dehu writes
 * DRY_LOG, DEHUS, FLOOROBJECT and FLOOROBJECTPROPERTIES rows linked by one log GUID, then returns
 * to the equipment list with this screen's extras. showRecomendedDehu fills dehusInUse with the
 * running dehus, and dehuRecomendedMessage reads it back to build its text.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.EquipmentUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.btutils.BTEventListener;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.DehuCalcUtil;
import com.fenrotix.mitigation.util.math.DehuCalcValues;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Serves as the click handler for the Add and View buttons, and onResume registers it as the
 * Bluetooth stream listener.
 */
public class AddAssetsActivity extends Activity implements View.OnClickListener, BTEventListener{

    /**
     * onClick handles only this list type; _listType starts at this value and nothing in this
     * class changes it.
     */
    private static final int ASSET_TYPE_DEHU = 1;
    private TextView _tvDehuMsg;
    private Button _btnAdd;
    private Spinner _spnLevel;
    private Spinner _spnArea;
    private Spinner _spnEquipments;
    private Button _btnView;
    private ArrayList<DryLevel> _alDLevel;
    private ArrayList<DryArea> _alDArea;
    /**
     * GUID of the area chosen in the area spinner; only that spinner's listener sets it, and
     * saving and recommending both read it.
     */
    private String _selectedDaGuid;
    private ImageButton _ibHome;
    private ImageButton _ibNext;
    private ImageButton _ibPrev;
    private ImageButton _ibWkFlow;
    private ArrayList<WorkGroupItems> _alWgItems;
    /**
     * Workflow screens resolved in onCreate; while null, Next opens ReadingTabActivity and
     * Previous opens SelectDryingChamberActivity.
     */
    private Class _nextClass;
    private Class _prevClass;
    /**
     * These extras are read in onCreate and handed back unchanged by moveBack so the equipment
     * list can restore its context.
     */
    public String _dlGuid;
    public String _areaGuid;
    public String _areaName;
    public String _areaType;
    public String _fromScreen;
    private String _chamberGuid;
    private String _chamberIdNb;
    /**
     * Spinner positions passed in by the caller and passed back by moveBack; _areaIndex is applied
     * once the area spinner is filled.
     */
    private int _levelIndex;
    private int _areaIndex;
    private int _listType = ASSET_TYPE_DEHU;
    private TextView _tvListMsg;

    /**
     * Dehu catalog behind the equipment spinner; spinner position p maps to index p-1 because
     * position 0 holds "Select".
     */
    private ArrayList<LgrHumidity> _alDehus = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adddehu);
        try {
            // A missing extras bundle throws here and is caught, so every remaining field stays
            // null.
            _dlGuid = getIntent().getExtras().getString("levelGuid");
            _areaGuid = getIntent().getExtras().getString("areaGuid");
            _areaName = getIntent().getExtras().getString("areaName");
            _areaType = getIntent().getExtras().getString("areaType");
            _fromScreen = getIntent().getExtras().getString("fromScreen");
            _chamberGuid = getIntent().getExtras().getString("chamberid");
            _chamberIdNb = getIntent().getExtras().getString("chamberidnb");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a fromScreen value the screen goes to chamber selection and builds none of its
        // views.
        if (StringUtil.isEmpty(_fromScreen)) {
            Utils.changeActivity(this, SelectDryingChamberActivity.class);
        }
        else {
            // initialize must run first because both populate methods use the spinners it binds.
            initialize();
            populateLevelSpinner();
            populateDehuList();

            // Get the selected dry area
            DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
            // Get lastest out gpp value
            int outGpp = getLatestOutGppValue();

            if (da != null) {
                // getLatestOutGppValue returns -9999 when no reading is found, so both 0 and -9999
                // count as a missing outside reading here.
                if (outGpp == 0 || outGpp == -9999 || StringUtil.isEmpty(da._cls_id_nb)) {

                    _tvDehuMsg.setText("System can't recomend any dehu as outside reading and/or class information has not been given");
                }
                else {
                	System.out.println('!');

                    // The chamber volume is passed as text because showRecomendedDehu parses it
                    // back with Float.parseFloat.
                    showRecomendedDehu(outGpp, getDcCft(da._guid_tx) + "", da._cls_id_nb);
                }
            }

            try {
                // _areaIndex is set before the level selection because selecting a level runs
                // populateAreaSpinner, which reads _areaIndex.
                _levelIndex = getIntent().getExtras().getInt("levelIndex");
                _areaIndex = getIntent().getExtras().getInt("areaIndex");
                _spnLevel.setSelection(_levelIndex);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // get the workflow from db for current screen.
            _alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise("EQUIPMENT");
            if (_alWgItems != null && _alWgItems.size() > 0) {
                // The first workflow item's _orderNb is this screen's step number; a non-numeric
                // value throws out of onCreate, since this block has no catch.
                int stepNum = Integer.parseInt(_alWgItems.get(0)._orderNb);
                String prevStep = NewLossActivity.getPreviousStep(stepNum);
                String nxtStep = NewLossActivity.getNextStep(stepNum);
                WorkflowDialog wd = new WorkflowDialog(this);
                // An empty next or previous step hides that arrow; otherwise the step is mapped to
                // an activity class for the arrow's handler.
                if (StringUtil.isEmpty(nxtStep)) {
                    _ibNext.setVisibility(View.GONE);
                }
                else {
                    String clsName = Utils.getDynWofkFlowClassName(nxtStep);
                    _nextClass = Utils.getClass(clsName);
                }
                if (StringUtil.isEmpty(prevStep)) {
                    _ibPrev.setVisibility(View.GONE);
                }
                else {
                    String clsName = Utils.getDynWofkFlowClassName(prevStep);
                    _prevClass = Utils.getClass(clsName);
                }
            }
        }
    }

    public void onResume() {
        super.onResume();
        // The stream processor is created and started on its own thread only once, then shared
        // through CachedInfo; each resume makes this screen its event listener.
        if (CachedInfo._socket != null) {
            if (CachedInfo._btProcessor == null) {
                CachedInfo._btProcessor = new BTStreamProcessor(this);
                Thread t = new Thread(CachedInfo._btProcessor);
                t.start();
            }
            CachedInfo._btProcessor.setEventListener(this);
        }

    }

    @Override
    public void submitAction(String data) {
    }

    // Show the list of dehus.
    private void populateDehuList() {
        // _btnAdd is shown first and hidden again below when the catalog is empty, so nothing can
        // be saved without a dehu list.
        _alDehus = GenericDAO.getDehusForLgrListRecomendation();
        _btnAdd.setVisibility(View.VISIBLE);
        if (_alDehus != null && _alDehus.size() > 0) {
            int size = _alDehus.size();
            // One extra slot for the "Select" prompt, e.g. 3 catalog dehus give an array of 4
            // entries.
            String[] data = new String[size + 1];
            data[0] = "Select";
            for (int ktr = 0; ktr < size; ktr++) {
                String msg = "";
                try {
                    // _ahm_nb is parsed as a float and truncated, e.g. "85.5" gives 85 and the
                    // label "Large"; a parse failure leaves msg empty, so only the name is shown.
                    msg = this.getDehuTypeLabel((int) Float.parseFloat(_alDehus.get(ktr)._ahm_nb));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtil.isEmpty(msg)) {
                    data[ktr + 1] = _alDehus.get(ktr)._lgr_nm + "[" + msg + "]";
                }
                else {
                    data[ktr + 1] = _alDehus.get(ktr)._lgr_nm;
                }
            }
            ArrayAdapter<String> adap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
            adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _spnEquipments.setAdapter(adap);
            return;
        }
        else {
            _btnAdd.setVisibility(View.GONE);
            Utils.showToast(this, "Dehumidifiers not found");
            return;
        }
    }

    /**
     * Bands are inclusive on whole numbers: 161 and above is XX-Large, 121 to 160 X-Large, 61 to
     * 120 Large, and anything lower, including 0 and negatives, Medium.
     */
    private String getDehuTypeLabel(int ahamValue) {
        if (ahamValue >= 161) {
            return "XX-Large";
        }
        else if ((ahamValue >= 121) && (ahamValue <= 160)) {
            return "X-Large";
        }
        else if ((ahamValue >= 61) && (ahamValue <= 120)) {
            return "Large";
        }
        else {
            return "Medium";
        }
    }

    // inits the components.
    private void initialize() {
        _btnView = (Button) findViewById(R.id.ButtonView);
        _btnAdd = (Button) findViewById(R.id.ButtonAdd);
        _spnLevel = (Spinner) findViewById(R.id.SpinnerLevel);
        _spnArea = (Spinner) findViewById(R.id.SpinnerArea);
        _spnEquipments = (Spinner) findViewById(R.id.SpinnerEqp);
        _btnView.setOnClickListener(this);
        _btnAdd.setOnClickListener(this);
        _tvDehuMsg = (TextView) findViewById(R.id.TextView01);
        _tvListMsg = (TextView) findViewById(R.id.TextView03);
        // With View hidden, the Add button and the Back key are the ways back to the equipment
        // list.
        _btnView.setVisibility(View.GONE);
        _ibHome = (ImageButton) findViewById(R.id.Button02);
        _ibHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(AddAssetsActivity.this, HomeActivity.class);
            }
        });
        _ibNext = (ImageButton) findViewById(R.id.ButtonNext);
        _ibNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Falls back to ReadingTabActivity when the workflow gave no next step class.
                if (_nextClass == null) {
                    Utils.changeActivity(AddAssetsActivity.this, ReadingTabActivity.class);
                }
                else {
                    Utils.changeActivity(AddAssetsActivity.this, _nextClass);
                }
            }
        });
        _ibPrev = (ImageButton) findViewById(R.id.ButtonPrev);
        _ibPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Falls back to SelectDryingChamberActivity when the workflow gave no previous
                // step class.
                if (_prevClass == null) {
                    Utils.changeActivity(AddAssetsActivity.this, SelectDryingChamberActivity.class);
                }
                else {
                    Utils.changeActivity(AddAssetsActivity.this, _prevClass);
                }
            }
        });
        _ibWkFlow = (ImageButton) findViewById(R.id.ButtonWkFlow);
        _ibWkFlow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WorkflowDialog wd = new WorkflowDialog(AddAssetsActivity.this);
                wd.show();
            }
        });
    }

    // Move back to the equipment list screen.
    private void moveBack() {
        // A non-empty fromScreen sends back the full context; otherwise only the two spinner
        // indices are passed.
        if (!StringUtil.isEmpty(_fromScreen)) {
            Intent intent = new Intent(this, EquipmentViewActivity3.class);
            intent.putExtra("levelGuid", _dlGuid);
            intent.putExtra("areaGuid", _areaGuid);
            intent.putExtra("areaName", _areaName);
            intent.putExtra("areaType", _areaType);
            intent.putExtra("fromScreen", _fromScreen);
            intent.putExtra("chamberid", _chamberGuid);
            intent.putExtra("chamberidnb", _chamberIdNb);
            intent.putExtra("levelIndex", _levelIndex);
            intent.putExtra("areaIndex", _areaIndex);
            startActivity(intent);
            // finish removes this screen from the back stack, so Back on the equipment list does
            // not return here.
            finish();
        }
        else {
            Intent intent = new Intent(this, EquipmentViewActivity3.class);
            intent.putExtra("levelIndex", _levelIndex);
            intent.putExtra("areaIndex", _areaIndex);
            startActivity(intent);
            finish();

        }
    }

    public void onClick(View v) {
        if (v == _btnAdd) {
            if (_listType == ASSET_TYPE_DEHU) {
                // Position 0 is the "Select" prompt, so saving is refused until a real dehu is
                // chosen.
                if (!isItemSelected()) {
                    Utils.showToast(this, "Select item that you want to save", Toast.LENGTH_LONG);
                }
                else {
                    // moveBack runs even when addDehu found no chamber for the area and showed
                    // only its toast.
                    addDehu();
                    moveBack();
                }
            }
        }
        else if (v == _btnView) {
            moveBack();
        }
    }

    // adds the selected dehu to every drying chamber
    // that contains the selected area.
    private void addDehu() {
        // First check whether the loss has any drying chamber.
        if (GenericDAO.isDryingChamberExists(CachedInfo._lossId)) {
            // get the list of chambers
            ArrayList<DryChamber> alDryChamber = GenericDAO.getAllDryChamber(CachedInfo._lossId);
            // The dehu is saved once for each chamber that holds the area, so an area in two
            // chambers gets two sets of records.
            boolean isAreaAdded = false;
            for (int ktr = 0; ktr < alDryChamber.size(); ktr++) {
                if (GenericDAO.isAreaAddedToChamber(_selectedDaGuid, alDryChamber.get(ktr)._guid_tx)) {
                    isAreaAdded = true;
                    saveDehuRecord(_selectedDaGuid, alDryChamber.get(ktr)._guid_tx);
                }
            }
            if (isAreaAdded == false) {
                Utils.showToast(this, "Selected area does not belong to any drying chamber");
            }
        }
        else {
            Utils.showToast(this, "Selected area does not belong to any drying chamber");
        }
    }

    // Saves the selected dehu against the given chamber.
    private void saveDehuRecord(String areaGuid, String dcGuid) {
        // Returns without saving when the spinner is on "Select".
        if (_spnEquipments.getSelectedItemPosition() > 0) {
            int count = 1;
            // count is 1, so the body runs once per call.
            for (int n = 0; n < count; n++) {
                String logGuId = StringUtil.getGuid();
                // Numbering is per chamber: a last id of "3" gives 4 and the name "D4" in DRY_LOG
                // and FLOOROBJECT.
                int lstId = getLastDehuId(dcGuid);
                lstId++;
                try {
                    // The log is written first because the DEHUS row and the floor object both
                    // refer to logGuId; an exception in one step skips the later steps for this
                    // chamber.
                    makeEntryToDryLog(lstId, logGuId, dcGuid);
                    makeEntryToDehus(lstId, logGuId, this._spnEquipments.getSelectedItemPosition() - 1);
                    makeEntryToFloorObject(logGuId, lstId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // make entry to the DEHUS table.
    private void makeEntryToDehus(int lstId, String logGuid, int pos) {
        String guid = StringUtil.getGuid();
        // pos is already the catalog index (spinner position minus one).
        LgrHumidity lh = this._alDehus.get(pos);
        ContentValues cv = new ContentValues();
        cv.put("GUID_TX", guid);
        cv.put("PARENT_ID_TX", logGuid);
        // TYPE and the catalog values are copied, so the saved row keeps the capacity that
        // recommendations later read.
        cv.put("TYPE", "D");
        cv.put("NAME", lh._lgr_nm);
        cv.put("NOTE", "");
        cv.put("LGR_VALUE", lh._ahm_nb);
        cv.put("START_DEHU_READING", lh._temp1);
        cv.put("END_DEHU_READING", lh._temp2);
        cv.put("DEHU_ID", lh._lgr_hum_id_nb);
        cv.put("BARCODE", "");
        cv.put("LABEL", "");
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            // Insert failures are swallowed, and the line item below is still created.
            dbHelper.insertRow("DEHUS", cv);
        } catch (Throwable e) {
        }
        // after insert to dehu make one entry to line item table.
        EquipmentUtils.createLineItemRecord(lh._lgr_guIdTx, _selectedDaGuid);

    }

    // make entry to the floor object
    private void makeEntryToFloorObject(String dlGuid, int lstId) {
        ContentValues cv = new ContentValues();
        // UniqueId is the dry log GUID, so isDehuStopped can later find this dehu's StoppedAt
        // property by the log GUID.
        cv.put("UniqueId", dlGuid);
        String dehuName = "D" + String.valueOf(lstId);
        cv.put("Name", dehuName);
        cv.put("Description", "");
        // Position and size start at zero.
        cv.put("LeftValue", "0");
        cv.put("TopValue", "0");
        cv.put("Width", "0");
        cv.put("Height", "0");
        cv.put("Type", "Equipment");
        cv.put("ParentId", _selectedDaGuid);

        // The area's parent id is stored as FloorId on the object and on each of its properties.
        String levelId = GenericDAO.getDryArea(_selectedDaGuid, "1")._parent_id_tx;
        cv.put("FloorId", levelId);
        cv.put("Length", "0");
        cv.put("Active", "1");
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.insertRow("FLOOROBJECT", cv);
            HashMap<String, String> propNameValue = new HashMap<String, String>();
            propNameValue.put("Barcode", "");
            propNameValue.put("EquipmentType", "DEHUMIDIFIER");
            propNameValue.put("Label", "");
            Calendar cal = Calendar.getInstance();
            long millis = cal.getTimeInMillis();
            long millis2 = cal.getTimeInMillis();
            Date date = new Date(millis2);
            String dt = StringUtil.formatDateSlashFormatted(date);
            // StartedAt gets today's date; StoppedAt stays empty, which isDehuStopped treats as
            // running.
            propNameValue.put("StartedAt", dt);
            propNameValue.put("StoppedAt", "");
            makeEntryToFloorObjectProps(dlGuid, levelId, propNameValue);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Make entry to the floor object properties.
    private void makeEntryToFloorObjectProps(String foUniqueId, String levelId, HashMap<String, String> props) {

        // Writes one row per map entry; HashMap gives no fixed order, and a failed insert skips
        // only that property.
        Iterator<String> itr = props.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            String val = props.get(key);
            ContentValues cv = new ContentValues();
            cv.put("ParentId", foUniqueId);
            cv.put("FloorId", levelId);
            cv.put("PropertyName", key);
            cv.put("PropertyValue", val);
            cv.put("Active", "1");
            try {
                DBHelper dbHelper = DBInitializer.getDbHelper();
                dbHelper.insertRow("FLOOROBJECTPROPERTIES", cv);
            } catch (Throwable e) {
            }
        }
    }

    // get the last added dehu id.
    private int getLastDehuId(String chamberGuId) {
        int id = 0;
        String sId;
        try {
            sId = GenericDAO.getLastDehuId(chamberGuId);
            // A null or non-numeric last id throws NumberFormatException and leaves 0, so a
            // chamber's first dehu becomes D1.
            id = Integer.parseInt(sId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    // make entry to dry_log table.
    private void makeEntryToDryLog(int lstDehuId, String logGuid, String chamberGuid) {
        String dehuName = "D" + String.valueOf(lstDehuId);
        ContentValues cv = new ContentValues();
        // LOG_ID_NB is the current time in milliseconds.
        long millis = Calendar.getInstance().getTimeInMillis();

        cv.put("LOG_ID_NB", millis);
        cv.put("LOG_NM", dehuName);
        // LOG_CD "D" is the code showRecomendedDehu filters on when it totals running dehus.
        cv.put("LOG_CD", "D");
        cv.put("GUID_TX", logGuid);
        cv.put("PARENT_ID_TX", chamberGuid);
        cv.put("ACTIVE", "1");
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.insertRow("DRY_LOG", cv);
        } catch (Throwable e) {
        }
    }

    // checks whether any item is selected from list,
    // for save action.
    private boolean isItemSelected() {
        return this._spnEquipments.getSelectedItemPosition() > 0;
    }

    // renders the dry level names in the spinner
    private void populateLevelSpinner() {
        // Only active levels of the current loss are listed; selecting one, including the initial
        // selection, refills the area spinner.
        _alDLevel = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
        if (_alDLevel != null && _alDLevel.size() > 0) {
            int len = _alDLevel.size();
            String[] data = new String[len];
            for (int ktr = 0; ktr < len; ktr++) {
                data[ktr] = _alDLevel.get(ktr)._level_nm;
            }
            ArrayAdapter<String> adap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
            adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _spnLevel.setAdapter(adap);
            _spnLevel.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    populateAreaSpinner(position);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        }
    }

    // get the latest outside gpp reading from db.
    private int getLatestOutGppValue() {
        // -9999 is returned when the query finds no row or fails.
        int latest = -9999;
        // Reads active or unflagged detail rows of this loss's outside logs (LOG_CD 'O'), oldest
        // first.
        String sql = 
            "SELECT LOG_DET_GPP from DRY_OUTSIDE_LOG_detail DOSD,DRY_OUTSIDE_LOG DOS WHERE DOSD.PARENT_ID_TX=DOS.GUID_TX AND (DOSD.ACTIVE='1' OR DOSD.ACTIVE IS NULL) AND DOS.PARENT_ID_TX='" +
            CachedInfo._lossId + "' AND DOS.LOG_CD='O' ORDER BY DOSD.CREATION_DT";
        Cursor c = null;
        try {
            DBHelper dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(sql);
            // Each row overwrites the last, so the newest reading wins, e.g. readings 60, 72, 55
            // in creation order give 55.
            while (c.moveToNext()) {
                latest = c.getInt(0);
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return latest;
    }

    private int getDcCft(String daGuid) {
        String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(daGuid);
        // Returns 0 when the area has no chamber; otherwise the chamber's total cubic feet
        // truncated to an int.
        return StringUtil.isEmpty(dcGuid) ? 0 : (int) GenericDAO.getTotalCftForDc(dcGuid);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back always goes to the equipment list; other keys are reported unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            handled = true;
        }
        return handled;
    }

    /**
     * Remainder from the latest subtraction in getRecomendedAs.
     */
    double resultantCFM = 0;
    /**
     * Dehu GUID to count, rebuilt by showMessageFromList for each recommendation.
     */
    SortedMap<String, Integer> asIdsWithMinCfm = null;
    /**
     * "name|lgr" key to number of running dehus; replaced only when the chamber has dehu logs, and
     * read by dehuRecomendedMessage.
     */
    HashMap<String, Integer> dehusInUse = null;

    private void showRecomendedDehu(int outGpp, String cubFt, String classIdNb) {
        // Only data[1], the outside grains value, is used below.
        double[] data = DehuCalcUtil.getLoadFactorAndGrainsOutside(outGpp);
        double cft = Float.parseFloat(cubFt);
        double conFactor = 0;
        double saveAhm = 0;
        try {
            // The class id builds the lookup key, e.g. class id "2" gives "Class2"; any failure
            // leaves the factor at 0.
            conFactor = DehuCalcValues.getInstance().getLoadFactorValue("Class" + classIdNb);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The int cast also turns a factor below 1, e.g. 0.5, into 0, which asks the user to
        // choose a class.
        if ((int) conFactor == 0) {
            Utils.showSuccessMessage(this, "Please select a class for the area");
        }
        else {
            // The pints needed per day are rounded to a whole number, e.g. 114.6 becomes 115.
            double pintVal = DehuCalcUtil.getPintsPerDay(cft, data[1], conFactor, false);
            int pintsperdayvalue = (int) Math.round(pintVal);

            String dcGuid = GenericDAO.getDryingChamberGuidByAreaId(_selectedDaGuid);
            if (StringUtil.isEmpty(dcGuid)) {
                Utils.showToast(this, "Selected area doesn't belong to any drying chamber");
            }
            else {
                // Reads the active logs with code 'D' for the chamber, the same kind
                // makeEntryToDryLog writes.
                ArrayList<DryLog> alDlog = GenericDAO.getDryChamberLogs1(dcGuid, "dl.LOG_CD IN('D')", "1", "");
                // iterate all the logs and find the LGR values
                if (alDlog != null && alDlog.size() > 0) {
                    dehusInUse = new HashMap<String, Integer>();
                    for (DryLog dl : alDlog) {
                        // check whether this log is stopped.
                        boolean dehuStopped = isDehuStopped(dl._guid_tx);
                        // Stopped dehus count toward neither the removal total nor the in-use
                        // list.
                        if (!dehuStopped) {
                            // get lgr value.
                            String lgr = GenericDAO.getLgrValueForDryLog(dl._guid_tx);
                            if (!StringUtil.isEmpty(lgr)) {
                                // Sums the capacities of running dehus, e.g. two running 70-pint
                                // units give 140.
                                saveAhm += (Double.parseDouble(lgr));
                            }
                            String lgrName = GenericDAO.getLgrNameForDryLog(dl._guid_tx);
                            // count the dehus in use by "name|lgr" to show in the message
                            if (!StringUtil.isEmpty(lgrName)) {
                                int count = 0;
                                // Dehus with the same name and capacity share one key, e.g. two
                                // "Unit|70" logs count as 2.
                                if (dehusInUse.containsKey(lgrName + "|" + lgr)) {
                                    count = dehusInUse.get(lgrName + "|" + lgr);
                                }
                                count++;
                                dehusInUse.put(lgrName + "|" + lgr, count);
                            }
                        }
                    }
                }

                // Shortfall in pints per day, e.g. 200 needed minus 140 running gives 60.
                double result = (pintsperdayvalue - saveAhm);
                boolean resultStatus = true;

                if (result < 0) {
                    // which can mean the drying chamber has more dehus than required for the area or given class
                    resultStatus = false;
                }

                 // A shortfall of 60 leads to "1 Medium dehu"; a surplus passes 0 with status
                 // false, which adds the in-use list. A result of exactly 0 keeps status true and
                 // yields "1 Medium dehu".
                 if(resultStatus){
                         dehuRecomendedMessage(Math.abs(result), resultStatus, 0, 0, 0, 0);
                 }else{
                 		dehuRecomendedMessage(0, resultStatus, 0, 0, 0, 0);
                 }

                // The catalog list is built only when more capacity is needed; otherwise the
                // summary below replaces it.
                if (result > 0) {
                    showMessageFromList(Math.abs(result));
                }
                else if(dehusInUse!=null){
                    StringBuilder sb=new StringBuilder();
                    if(!dehusInUse.isEmpty()){
                    	sb.append("Currently you are using ");
                    	Iterator<String> itr = dehusInUse.keySet().iterator();
                    	 while (itr.hasNext()) {
                    	 String key=itr.next();
                    	 int val=dehusInUse.get(key);
                    	 // Only the first token, the dehu name, goes into this summary.
                    	 StringTokenizer st=new StringTokenizer(key,"|");
                    	 int ktr=0;
                    	 String msgKey="";
                    	 while(st.hasMoreTokens()){
                    		 String temp=st.nextToken();
                    		 if(ktr==0){
                    			 msgKey=temp;
                    		 }
                    		 ktr++;
                    	 }
                    	 // Each entry ends with a comma, e.g. "Currently you are using 2 Unit
                    	 // dehu, which is sufficient...".
                    	 sb.append(val+" "+msgKey+" dehu,");
                    	 }
                    	sb.append(" which is sufficient to remove the moisture content.  ");
                    }
                    sb.append("Total moisture content required to be removed is "+pintsperdayvalue+" pints per day.  ");
                    sb.append("You are removing "+(int)saveAhm+" pints per day");
                    _tvListMsg.setText(sb.toString());
                }
            }
        }
    }

    private boolean isDehuStopped(String dlGuid) {
        // A dehu counts as stopped once its StoppedAt property holds any text.
        FloorObjectProperties fop = GenericDAO.getFloorObjectProperty(dlGuid, "StoppedAt");
        return (fop != null && !StringUtil.isEmpty(fop._propertyValue));
    }

    /**
     * Turns the remaining pints per day into a count of unit sizes, recursing and subtracting one
     * unit per step: above 160 subtracts 170 (XX-Large), above 120 up to 160 subtracts 160
     * (X-Large), above 60 up to 120 subtracts 120 (Large), and above 0 up to 60 subtracts 60
     * (Medium). For example, 200
     * gives 200-170=30 with one XX-Large, then 30-60=-30 with one Medium. The message lists the
     * counts in that size order. Any Throwable is swallowed and leaves _tvDehuMsg unchanged.
     */
    private void dehuRecomendedMessage(double result, boolean status, int lw, int md, int he, int extraHe) {
        // Each recursive call handles one unit; the else branch below runs once the remainder is 0
        // or less.
        System.out.println("AA");
        try {
            if (result > 160) {
                dehuRecomendedMessage(result - 170, status, lw, md, he, ++extraHe);
            }
            else if ((result > 120) && (result <= 160)) {
                dehuRecomendedMessage(result - 160, status, lw, md, ++he, extraHe);
            }
            else if ((result > 60) && (result <= 120)) {
                dehuRecomendedMessage(result - 120, status, lw, ++md, he, extraHe);
            }
            else if (result > 0 && result <= 60) {
                dehuRecomendedMessage(result - 60, status, ++lw, md, he, extraHe);
            }
            else {
                // The status branches below leave msg unchanged.
                String msg = "Based on the current conditions, the system recommends, ";

                if (status) {
                    msg = msg;
                }
                else {

                    msg = msg;
                }
                if (extraHe > 0) {
                    msg = msg + String.valueOf(extraHe) + " XX-Large dehu";
                }
                if (he > 0) {
                    msg = msg + (extraHe > 0 ? ", " : "") + String.valueOf(he) + " X-Large dehu";
                }
                if (md > 0) {
                    msg = msg + (extraHe > 0 || he > 0 ? ", " : "") + String.valueOf(md) + " Large dehu";
                }
                // All counts stay zero only when the first call gets 0 or less, which still yields
                // one Medium dehu.
                if (lw == 0 && md == 0 && he == 0 && extraHe == 0) {
                    msg = msg + "1 Medium dehu";
                }
                else if (lw > 0) {
                    msg = msg + (extraHe > 0 || he > 0 || md > 0 ? ", " : "") + String.valueOf(lw) + " Medium dehu";
                }
                // With a surplus, the running dehus are appended; a null dehusInUse returns before
                // any text is set and leaves the earlier message shown.
                if(!status && lw==0 && md==0 && he==0 && extraHe==0){
                	StringBuilder sb=new StringBuilder();
                	 if(dehusInUse==null){
                		 return;
                	 }
                	 else if(!dehusInUse.isEmpty()){
                     	sb.append("Currently you are using ");
                     	Iterator<String> itr = dehusInUse.keySet().iterator();
                     	 while (itr.hasNext()) {
                     	 String key=itr.next();
                     	 int val=dehusInUse.get(key);
                     	 StringTokenizer st=new StringTokenizer(key,"|");
                     	 int ktr=0;
                     	 String msgKey="",dehuType="";
                     	 while(st.hasMoreTokens()){
                     		 String temp=st.nextToken();
                     		 // The second token is the stored capacity, labelled by
                     		 // getDehuTypeLabel; an empty capacity or a parse failure leaves
                     		 // dehuType empty.
                     		 if(ktr==1){
                     			 int aham=0;
							try {
								 msgKey=temp;
								 aham = (int)Float.parseFloat(msgKey);
								 dehuType=this.getDehuTypeLabel(aham);
							} catch (Throwable e) {
							}
                     		 }
                     		 ktr++;
                     	 }
                     	 sb.append(val+" "+dehuType+" dehu,");
                     	 }
                     	
                     }
                	 msg=msg+" "+sb.toString();
                }

                _tvDehuMsg.setText(msg);
            }
        } catch (Throwable t) {
        }

    }

    private void showMessageFromList(double requiredCfm) {
        try {
            // A new TreeMap each call; its keys are GUID strings, so the list follows GUID order
            // rather than size.
            asIdsWithMinCfm = new TreeMap<String, Integer>();
            ArrayList<LgrHumidity> alDehu = GenericDAO.getDehusForLgrListRecomendation();
            getRecomendedAs(requiredCfm, alDehu, 0);
            StringBuilder sb = new StringBuilder();
            if (asIdsWithMinCfm != null && asIdsWithMinCfm.size() > 0) {
                sb.append("Recomendation from available dehu list\n");
                for (String s : asIdsWithMinCfm.keySet()) {
                    // Each GUID's display name is looked up separately; the trailing comma of the
                    // last entry is dropped below.
                    String name = GenericDAO.getDehuNameFromLgr(s);
                    sb.append(String.valueOf(asIdsWithMinCfm.get(s)) + " " + name + " Dehu,");
                }
            }
            String message = sb.toString();
            // Drops the trailing comma.
            message = message.endsWith(",") ? message.substring(0, message.length() - 1) : message;
            _tvListMsg.setText(message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Picks dehus from the list for the required pints per day and counts them in asIdsWithMinCfm.
    public void getRecomendedAs(double pintVal, ArrayList<LgrHumidity> dehus, int asCount) {
        // Walks the list in its given order to the first dehu whose _ahm_nb is below pintVal. If
        // that is the first entry, it is stored with count asCount+1, its capacity is subtracted
        // and the remainder is searched again in _alDehus. Otherwise the entry just before it, the
        // last one not below pintVal, gets one more count and the search ends. If no entry is
        // below pintVal, the last entry is stored with count 1.
        try {
            if (pintVal > 0) {
                int i = 0;
                int count = dehus.size();
                // With capacities 130, 85, 50 in that order: 200 is above 130, so the 130 unit is
                // counted and 70 remains; 70 first beats 50, so the 85 unit is counted. 40 beats
                // none, so the 50 unit is stored.
                for (i = 0; i < count; i++) {
                    if (pintVal > (Double.parseDouble(dehus.get(i)._ahm_nb))) {

                        if (i != 0) {
                            String id = StringUtil.toString(dehus.get(i - 1)._lgr_guIdTx);
                            if (asIdsWithMinCfm.containsKey(id)) {
                                int val = asIdsWithMinCfm.get(id);
                                System.out.println("Value retrieved::" + val);
                                val++;
                                System.out.println("Val=" + val);
                                System.out.println("Value put::" + val);
                                asIdsWithMinCfm.put(id, val);
                            }
                            else {
                                asIdsWithMinCfm.put(id, 1);
                            }
                        }
                        else {
                            String id = StringUtil.toString(dehus.get(i)._lgr_guIdTx);
                            System.out.println("method called" + asCount);
                            resultantCFM = pintVal - (Double.parseDouble(dehus.get(i)._ahm_nb));
                            asCount++;
                            asIdsWithMinCfm.put(id, asCount);
                            this.getRecomendedAs(resultantCFM, _alDehus, asCount);
                        }
                        break;
                    }
                }
                // i reaches count only when no break happened; an empty list makes get(i-1) throw,
                // which the catch below absorbs.
                if (i == count) {
                System.out.println("HE:::");
                String id = dehus.get(i-1)._lgr_guIdTx;
                asIdsWithMinCfm.put(id, 1);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Populate the areas based on selected level.
    private void populateAreaSpinner(int levelIndex) {
        // levelIndex is the level spinner position, which matches _alDLevel order because the
        // spinner was filled from that list.
        String levelGuid = _alDLevel.get(levelIndex)._guid_tx;
        _alDArea = GenericDAO.getDryAreasForMM(levelGuid);
        if (_alDArea != null && _alDArea.size() != 0) {
            int len = _alDArea.size();
            String[] data = new String[len];
            for (int ktr = 0; ktr < len; ktr++) {
                data[ktr] = _alDArea.get(ktr)._area_nm;
            }
            ArrayAdapter<String> adap = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
            adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _spnArea.setAdapter(adap);
            // Restores the caller's area position when it is in range, otherwise the first area.
            _spnArea.setSelection(_areaIndex < len ? _areaIndex : 0);
            _spnArea.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each area choice re-runs the recommendation for that area.
                    _selectedDaGuid = _alDArea.get(position)._guid_tx;
                    _selectedDaGuid = _alDArea.get(position)._guid_tx;
                    // Get the selected dry area
                    DryArea da = GenericDAO.getDryArea(_selectedDaGuid, "1");
                    // Get lastest out gpp value
                    int outGpp = getLatestOutGppValue();

                    if (da != null) {
                        // Here only the -9999 value counts as a missing reading, so a latest
                        // reading of 0 still goes into the calculation.
                        if (outGpp == -9999 || StringUtil.isEmpty(da._cls_id_nb)) {

                            _tvDehuMsg.setText("System can't recomend any dehu as outside reading and/or class information has not been given");
                        }
                        else {

                            showRecomendedDehu(outGpp, getDcCft(da._guid_tx) + "", da._cls_id_nb);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
        }
    }

}
