/*
 * Lists the dry areas that can join one drying chamber and moves the areas the user ticks under
 * that chamber. onCreateView binds the views first, so they exist when onStart reads the arguments
 * and builds one row per area with buildAvailableAreaList. Each row gets a checkbox, and the
 * checkbox holds its DryArea as a tag. The two lists of rows and checkboxes are filled in the same
 * order, so index i in one matches index i in the other. On Done, addDryAreasToSelectedChamber
 * links each checked area to the chamber, may copy its drying equipment through saveRelatedData,
 * and then returns to the parent fragment.
 */
package com.fenrotix.mitigation;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.EquipmentSaveUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Receives clicks from the buttons, rows and row checkboxes, plus checked-state changes from the
 * select-all box. The parent fragment must be a DryingChamberFragments, because Cancel and the
 * post-save navigation both cast to it.
 */
public class DryChamberAreaAddFragment extends Fragment implements View.OnClickListener, OnCheckedChangeListener {
    /**
     * Each row has six cells: the checkbox labelled with the level name, area name, the three
     * dimensions and chamber name. Every cell and heading is one sixth of the screen width.
     */
    private int CON_COLUMNS = 6;
    /**
     * Flips after each added row to alternate the two row backgrounds. buildAvailableAreaList does
     * not reset it, so a rebuild continues from the last value.
     */
    private boolean isEven = true;
    private LinearLayout lnAvailableArea;
    /**
     * Holds one row per listed area, in the same order as _avlAreaCheckBoxes. highlightRow relies
     * on that shared order. Use tableRows() for lazy creation.
     */
    private ArrayList<TableRow> _avlAreaTableRows;
    /**
     * Holds one checkbox per listed area, and each checkbox's tag is its DryArea. Use checkBoxes()
     * for lazy creation.
     */
    private ArrayList<CheckBox> _avlAreaCheckBoxes;
    private Button _btnDone, _btnCancel;
    private DisplayMetrics dm;
    private TextView _tvDchamber;
    private boolean _isEdit;
    /**
     * GUID of the chamber the areas are added to, read from the "ID" key.
     */
    private String _dcGuId;
    LinearLayout lnrHeading1;
    private CheckBox _cbSelectAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These restored values are replaced in onStart whenever the fragment has arguments.
        if (savedInstanceState != null) {
            _dcGuId = savedInstanceState.getString("ID");
            _isEdit = savedInstanceState.getBoolean("MODE");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment reloads the area list and clears all
        // ticks.
        Bundle bundle = getArguments();
        if (bundle != null) {
            _dcGuId = bundle.getString("ID");
            _isEdit = bundle.getBoolean("MODE");
            // MODE true means the chamber is being edited. Otherwise the same prompt is labelled
            // as the second step of two.
            if (_isEdit)
                _tvDchamber.setText("Please select rooms for the drying chamber : " + GenericDAO.getChamberNm(_dcGuId));
            else
                _tvDchamber.setText("Please select rooms for the drying chamber : " + GenericDAO.getChamberNm(_dcGuId) + " - Step 2 of 2");
            buildAvailableAreaList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addareaindc, container, false);
        initialize(view);
        attachListener();
        return view;
    }

    /**
     * Clears the views and both lists before rebuilding, so the indexes of rows and checkboxes
     * stay aligned and old entries do not stack up.
     */
    private void buildAvailableAreaList() {
        lnAvailableArea.removeAllViews();
        tableRows().clear();
        checkBoxes().clear();
        lnrHeading1.setVisibility(View.VISIBLE);
        // For example, a 1080 px wide screen gives 1080 / 6 = 180 px per heading cell, each 40 dp
        // tall.
        int width = dm.widthPixels;
        for (int i = 0; i < lnrHeading1.getChildCount(); i++) {
            lnrHeading1.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(width / CON_COLUMNS, UIUtils.getConvertDpToPx(getActivity(), 40f)));
        }
        // A null or empty result leaves only the heading visible, and Done then reports that
        // nothing is selected.
        ArrayList<DryArea> list = GenericDAO.isDryAreaAvlForDc(_dcGuId);
        if (list != null && list.size() > 0)
            for (DryArea da : list) {
                tableRows().add(addAvailableAreaRow(lnAvailableArea, da));
            }
    }

    /**
     * Builds one row for an area and appends it to lin. The checkbox is added to checkBoxes()
     * here, and the caller adds the returned row to tableRows(), which keeps both lists aligned.
     * The checkbox and the row both send clicks to this fragment, and onClick tells them apart by
     * view type.
     */
    private TableRow addAvailableAreaRow(LinearLayout lin, DryArea area) {
        int colWidth = dm.widthPixels;
        TableRow row = new TableRow(getActivity());
        UIUtils.setTableRowLayout(row);
        CheckBox cb = UIUtils.addCheckBoxToListForDcham(row, this, area.get_drLevelNm(), area.get_guid_tx(), colWidth, CON_COLUMNS);
        // The tag is the only link from a checkbox back to its area; the save and
        // getSelectedAreaIds read it.
        cb.setTag(area);
        cb.setOnClickListener(this);
        checkBoxes().add(cb);
        UIUtils.addListTextItem(row, this, area.get_area_nm(), colWidth, CON_COLUMNS);
        // Length, square and cubic values are shown in this order, after their quote marks are
        // rewritten.
        String tv = formatDimension(area.get_area_ln_feet_tx());
        UIUtils.addListTextItem(row, this, tv, colWidth, CON_COLUMNS);
        tv = formatDimension(area.get_area_sq_feet_tx());
        UIUtils.addListTextItem(row, this, tv, colWidth, CON_COLUMNS);
        tv = formatDimension(area.get_area_cb_feet_tx());
        UIUtils.addListTextItem(row, this, tv, colWidth, CON_COLUMNS);
        UIUtils.addListTextItem(row, this, area.get_chamberNm(), colWidth, CON_COLUMNS);
        UIUtils.addTableRow(lin, row);
        row.setClickable(true);
        row.setOnClickListener(this);
        if (isEven) {
            row.setBackgroundResource(R.drawable.gridrepeater0);
            isEven = false;
        } else {
            row.setBackgroundResource(R.drawable.grid_repeater);
            isEven = true;
        }
        return row;
    }

    /**
     * Replaces each pair of double quotes with two single quotes, then any remaining double quote
     * with one single quote. For example, 12"" becomes 12'' and 10'6" becomes 10'6'. A null input
     * throws inside the try, and null is returned unchanged.
     */
    private String formatDimension(String tv) {
        try {
            tv = tv.replaceAll("\"\"", "''");
            tv = tv.replaceAll("\"", "'");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tv;
    }

    /**
     * Select-all listens for checked-state changes, while the buttons use click events.
     */
    private void attachListener() {
        _btnCancel.setOnClickListener(this);
        _btnDone.setOnClickListener(this);
        _cbSelectAll.setOnCheckedChangeListener(this);
    }

    private void initialize(View v) {
        // The display width is captured once here and reused for every column width.
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        lnrHeading1 = (LinearLayout) v.findViewById(R.id.LnSummaryHeading);
        _tvDchamber = (TextView) v.findViewById(R.id.TextView01);
        _btnCancel = (Button) v.findViewById(R.id.BtnCancel);
        _btnDone = (Button) v.findViewById(R.id.BtnDone);
        lnAvailableArea = (LinearLayout) v.findViewById(R.id.LnAvailable);
        _cbSelectAll = (CheckBox) v.findViewById(R.id.CheckBoxSelAll);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            if (buttonView == _cbSelectAll) {
                int sz = checkBoxes().size();
                for (int i = 0; i < sz; i++) {
                    checkBoxes().get(i).setChecked(isChecked);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof CheckBox) {
            CheckBox cb = (CheckBox) view;
            int sz = checkBoxes().size();
            for (int i = 0; i < sz; i++) {
                if (cb == checkBoxes().get(i))
                    checkBoxes().get(i).setChecked(cb.isChecked());
            }
        } else if (view == _btnDone) {
            // Done only needs at least one ticked box. The check looks at no category or class
            // value, even though the message mentions them.
            if (isItemSelWithMinOneAreaHasCatClass()) {
                saveAreaUnderDc();
                // saveAreaUnderDc has already shown the success message and asked the parent to go
                // back by the time this runs.
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            } else
                Utils.showToast(getActivity(), "Please add atleast one area that has class and category value!", Toast.LENGTH_LONG);
        } else if (view == _btnCancel) {
            // Cancel leaves without saving, through the parent's back handling.
            DryingChamberFragments mfrg = (DryingChamberFragments) getParentFragment();
            mfrg.onBackKeyEvent();
        } else {
            // Any other view that reaches here is a row tap, and it toggles that row's checkbox.
            highlightRow(view);
        }
    }

    /**
     * Returns true at the first checked box and false when no boxes are listed.
     */
    public boolean isItemSelWithMinOneAreaHasCatClass() {
        for (CheckBox cb : checkBoxes()) {
            if (cb.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false and shows a "None selected" toast when no box is checked, and true otherwise.
     */
    public boolean isItemSelected1() {
        ArrayList<String> alist = getSelectedAreaIds();
        if (alist == null || alist.size() == 0) {
            Utils.showToast(getActivity(), "None selected", Toast.LENGTH_LONG);
            return false;
        }
        for (String s : alist) {
        }
        return true;
    }

    private ArrayList<CheckBox> checkBoxes() {
        if (_avlAreaCheckBoxes == null)
            _avlAreaCheckBoxes = new ArrayList<CheckBox>();
        return _avlAreaCheckBoxes;
    }

    private ArrayList<TableRow> tableRows() {
        if (_avlAreaTableRows == null)
            _avlAreaTableRows = new ArrayList<TableRow>();
        return _avlAreaTableRows;
    }

    /**
     * Finds the index of the tapped row in tableRows() and flips the checkbox at that same index.
     * This depends on the two lists being in the same order. A view that is not a listed row
     * changes nothing.
     */
    private void highlightRow(View view) {
        try {
            int sz = tableRows().size();
            for (int i = 0; i < sz; i++) {
                if (view.equals(tableRows().get(i))) {
                    CheckBox cb = checkBoxes().get(i);
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                        return;
                    } else {
                        cb.setChecked(true);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAreaUnderDc() {
        DBHelper helper = DBInitializer.getDbHelper();
        addDryAreasToSelectedChamber(_dcGuId, helper);
    }

    /**
     * Handles each checked area in list order. An area already linked to this chamber is removed
     * from other chambers and its link is updated with "1". A new area is removed from other
     * chambers and given a new link, and its equipment is copied only if it has no active dry log
     * yet. Each area has its own catch, so one failure skips only the rest of that area's steps.
     * Afterwards the checkbox list is cleared and the parent screen is shown.
     */
    private void addDryAreasToSelectedChamber(String _selectedDcGuId, DBHelper dbHelper) {
        int sz = checkBoxes().size();
        for (int i = 0; i < sz; i++) {
            try {
                if (checkBoxes().get(i).isChecked()) {
                    DryArea dryArea = (DryArea) checkBoxes().get(i).getTag();

                    if (GenericDAO.isDryChamberExistsInDCA(dryArea.get_guid_tx(), _selectedDcGuId)) {
                        Utils.deleteAreaFromOtherChamber(dryArea.get_guid_tx(), _selectedDcGuId);
                        GenericDAO.updateDryChamberArea(dryArea.get_guid_tx(), _selectedDcGuId, "1");
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    } else {
                        Utils.deleteAreaFromOtherChamber(dryArea.get_guid_tx(), _selectedDcGuId);
                        createNewDryChamberArea(_selectedDcGuId, dryArea);
                        // Equipment is copied only when the area has no active D, C or S dry log,
                        // so logs are not created twice.
                        if (!isAreaHasDryLogEntry(dryArea)) {
                            saveRelatedData(dryArea, _selectedDcGuId);
                        }
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    }
                    Utils.updateParent(dbHelper, _selectedDcGuId, dryArea);
                }
            } catch (Throwable ix) {
                ix.printStackTrace();
            }
        }
        checkBoxes().clear();
        goToDryChamberScreen();
    }

    /**
     * Copies the drying equipment placed on the area's floor plan into equipment records. The
     * first pass groups property rows into one map per floor object, with keys ID, FONAME and the
     * kept property names. The second pass chooses a model, an equipment type and a log code for
     * each map and saves it.
     */
    private void saveRelatedData(DryArea dryarea, String _selectedDcGuId) {
        Cursor cursor = null;
        ArrayList<HashMap<String, String>> listEquipment = null;
        HashMap<String, String> eqpHash = null;
        Object obj = null;
        String eqpType = "";
        String logCode = "";

        String[] argsToArea = new String[]{dryarea.Id()};

        // Only equipment objects whose EQUIPMENTTYPE property is dehumidifier, air scrubber or
        // desiccant are returned, one row per property, ordered by object id.
        String query1 = " SELECT  fop.PROPERTYNAME,FOP.PROPERTYVALUE,FO.UNIQUEID AS LOGGUID,fo.name"
                + " FROM FLOOROBJECTPROPERTIES FOP "
                + " INNER JOIN FLOOROBJECT FO ON FO.UNIQUEID = FOP.PARENTID "
                + "INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID " + " left join DRY_LOG DL ON DL.GUID_TX = FO.UNIQUEID "
                + " WHERE UPPER(FO.TYPE)='EQUIPMENT' AND " + " DR.GUID_TX=? AND " + " LOGGUID IN ( SELECT PARENTID FROM FloorObjectProperties WHERE UPPER(PROPERTYNAME) = 'EQUIPMENTTYPE' AND UPPER(PROPERTYVALUE) IN ('DEHUMIDIFIER' , 'AIRSCRUBBER' , 'DESICCANT') )"
                + " ORDER BY FO.UNIQUEID";

        try {
            cursor = (DBInitializer.getDbHelper().getWritableDatabase()).rawQuery(query1, argsToArea);
            listEquipment = null;
            int cntIterate = 0;
            String equipFoGuid = logCode;
            // No rows, or a query error, leaves listEquipment null, so the method returns without
            // saving anything.
            if (cursor.getCount() > 0) {
                listEquipment = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> hd = null;
                // rows are grouped per floor object; start a new entry whenever the object id changes
                while (cursor.moveToNext()) {
                    String logGuidV = cursor.getString(2);
                    // The first row always opens an entry. Later rows open one only when LOGGUID
                    // differs from the previous row's; the ORDER BY keeps an object's rows
                    // adjacent, so each object gets one entry.
                    if (cntIterate == 0) {
                        String foName = cursor.getString(3);
                        equipFoGuid = cursor.getString(2);

                        hd = new HashMap<String, String>();
                        hd.put("ID", equipFoGuid);
                        hd.put("FONAME", foName);
                        listEquipment.add(hd);
                    }
                    if (!equipFoGuid.equals(cursor.getString(2))) {
                        hd = new HashMap<String, String>();
                        equipFoGuid = cursor.getString(2);
                        String foName = cursor.getString(3);
                        hd.put("ID", equipFoGuid);
                        hd.put("FONAME", foName);
                        listEquipment.add(hd);
                    }

                    String dataType = cursor.getString(0);
                    String dataValue = cursor.getString(1);
                    // Only these four properties are kept, under the property name exactly as
                    // stored. The later lookups of "Barcode" and "SubType" are case-sensitive, so
                    // they find a value only when the name is stored with that exact case.
                    if ("BARCODE".equalsIgnoreCase(dataType)) {
                        hd.put(dataType, dataValue);
                    } else if ("EQUIPMENTTYPE".equalsIgnoreCase(dataType)) {
                        hd.put(dataType, dataValue);
                    } else if ("SUBTYPE".equalsIgnoreCase(dataType)) {
                        hd.put(dataType, dataValue);
                    } else if ("LABEL".equalsIgnoreCase(dataType)) {
                        hd.put(dataType, dataValue);
                    }
                    cntIterate++;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            GenericDAO.closeCursor(cursor);
        }
        if (listEquipment == null) {
            return;
        }
        String eqpGuId = "";
        String eqpFoName = "";
        String barCode = "";

        for (HashMap<String, String> hash : listEquipment) {
            obj = null;
            eqpType = "";
            logCode = "";
            eqpGuId = hash.get("ID");
            eqpFoName = hash.get("FONAME");
            barCode = StringUtil.toString(hash.get("Barcode"));
            Set<Map.Entry<String, String>> set = hash.entrySet();

            // Every entry value in the map is compared with the type names, not only the
            // EQUIPMENTTYPE entry. Each match sets eqpType and logCode again.
            for (Map.Entry<String, String> e : set) {
                if ("DEHUMIDIFIER".equalsIgnoreCase(e.getValue())) {

                    // A dehumidifier gets log code C when its object name starts with "C", and D
                    // otherwise. For example, "C-DH1" gives C and "Dehu 2" gives D.
                    logCode = StringUtil.toString(eqpFoName).startsWith("C") ? "C" : "D";
                    // Looks up the model by subtype first. If none is found, it uses the name
                    // returned for the barcode, wrapped in an LgrHumidity that has only its name
                    // set.
                    LgrHumidity dehumDesiKey = GenericDAO.getDehusAndDesiccants(hash.get("SubType"));
                    if (dehumDesiKey != null) {
                        obj = dehumDesiKey;
                    } else {
                        String eqpName = GenericDAO.getMitigationSubType(barCode);
                        if (!StringUtil.isEmpty(eqpName)) {
                            LgrHumidity humid = new LgrHumidity();
                            humid.set_lgr_nm(eqpName);
                            obj = humid;
                        }
                    }
                    eqpType = "DEHU";
                } else if ("DESICCANT".equalsIgnoreCase(e.getValue())) {
                    LgrHumidity dehumDesiKey = GenericDAO.getDehusAndDesiccants(hash.get("SubType"));
                    if (dehumDesiKey != null) {
                        obj = dehumDesiKey;
                    } else {
                        String eqpName = GenericDAO.getMitigationSubType(barCode);
                        if (!StringUtil.isEmpty(eqpName)) {
                            LgrHumidity humid = new LgrHumidity();
                            humid.set_lgr_nm(eqpName);
                            obj = humid;
                        }
                    }
                    eqpType = "DEHU";
                    logCode = "C";
                } else if ("AirScrubber".equalsIgnoreCase(e.getValue())) {
                    MtEquipments en = GenericDAO.getAirScubber(hash.get("SubType"));
                    logCode = "S";
                    if (en != null)
                        obj = en;
                    eqpType = "ASCR";
                }
            }

            // A new saver is made for each object. Zero is passed for both numeric arguments.
            EquipmentSaveUtils pif = new EquipmentSaveUtils(getActivity(), dryarea);
            // obj, eqpType and logCode are reset per object, so an object with no matching type
            // or model leaves obj null and nothing is saved for it.
            if (obj != null)
                pif.saveRecordFromDcAddArea(eqpFoName, dryarea.Id(), _selectedDcGuId, obj, eqpType, 0f, 0f, logCode, eqpGuId, barCode);
        }

    }

    /**
     * Returns true when any equipment object on the area has a dry log with code D, C or S. The
     * log must be active: ACTIVE null or '1', or 'TRUE' in any case. A query error returns false,
     * which lets the caller copy the equipment.
     */
    private boolean isAreaHasDryLogEntry(DryArea dryarea) {
        Cursor cursor = null;
        String[] argsToArea = new String[]{dryarea.Id()};
        String query = " SELECT  DL.GUID_TX AS LOGGUID,DL.LOG_CD"
                + " FROM FLOOROBJECTPROPERTIES FOP "
                + " INNER JOIN FLOOROBJECT FO ON FO.UNIQUEID = FOP.PARENTID "
                + "INNER JOIN DRY_AREA DR ON DR.GUID_TX = FO.PARENTID " + " left join DRY_LOG DL ON DL.GUID_TX = FO.UNIQUEID "
                + " WHERE UPPER(FO.TYPE)='EQUIPMENT' AND " + " DR.GUID_TX=? "
                + " and dl.log_cd in ('D','C','S')"
                + " AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE')";

        boolean exists = false;
        try {
            cursor = (DBInitializer.getDbHelper().getWritableDatabase()).rawQuery(query, argsToArea);
            if (cursor.moveToNext()) {
                exists = true;
            }
        } catch (Throwable e) {
            exists = false;
        } finally {
            GenericDAO.closeCursor(cursor);
        }
        return exists;
    }

    /**
     * Shows the success message with the chamber's name, then asks the parent fragment to handle
     * going back.
     */
    private void goToDryChamberScreen() {
        Utils.showSuccessMessage(getActivity(), "Selected areas are added successfully under the drying chamber " + GenericDAO.getChamberNm(_dcGuId));

        DryingChamberFragments mfrg = (DryingChamberFragments) getParentFragment();
        mfrg.onBackKeyEvent();
    }

    /**
     * Inserts the link row that ties the area to the chamber, under a new GUID, with ACTIVE and
     * DIRTY passed as "1". The current epoch milliseconds serve as the chamber-area number. If
     * getDryChamber returns null, the chamber-number read throws, and the caller's catch skips
     * this area after it was already removed from other chambers.
     */
    private void createNewDryChamberArea(String _selectedDcGuId, DryArea dryArea) {
        DryChamber dryChamber = GenericDAO.getDryChamber(_selectedDcGuId, "1");
        ContentValues value = new ContentValues();
        String newGuid = StringUtil.getGuid();
        value.put("AREA_ID_NB", dryArea.get_area_id_nb());
        value.put("GUID_TX", newGuid);
        value.put("AREA_ID_TX", dryArea.get_guid_tx());
        value.put("PARENT_ID_TX", _selectedDcGuId);
        value.put("CHAMBER_ID_NB", dryChamber.get_chamber_id_nb());
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        String currentTime = String.valueOf(timeInMillis);
        value.put("CHAMBER_AREA_ID_NB", timeInMillis);
        value.put("DIRTY", 1);
        value.put("ACTIVE", "1");
        value.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        value.put("CREATION_DT", StringUtil.getUTCTime2());

        CustomSQLHelper.insertRowToDryChamberArea(dryArea.get_area_id_nb(), newGuid, dryArea.get_guid_tx(), _selectedDcGuId, dryChamber.get_chamber_id_nb(), currentTime, "1", "1", SupervisorInfo.supervisor_id, StringUtil.getUTCTime2());

        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // A loss created on this device has its changed status set to "1" after the insert.
            // Any error here is only logged.
            if (GenericDAO.lossCreatedOnDevice()) {
                GenericDAO.updateLossChangedStatus("1");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the Id() of each checked box's area, in list order, and returns an empty list when
     * none are checked.
     */
    private ArrayList<String> getSelectedAreaIds() {
        ArrayList<String> list = new ArrayList<String>();
        for (CheckBox cb : checkBoxes()) {
            if (cb.isChecked()) {
                list.add(((DryArea) cb.getTag()).Id().toString());
            }
        }
        return list;
    }
    OnBackKeyListener mCallback;
    /**
     * A single back-event callback, with the same method name the parent fragment is called with
     * here.
     */
    public interface OnBackKeyListener {
        void onBackKeyEvent();
    }

}
