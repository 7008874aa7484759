/*
 * Fragment that lets the user choose drying-environment factors for the current loss and saves
 * them. The factors are picked with the BOD, BC, WC and TBE spinners and an HVAC switch. On view
 * creation it loads each factor list from DEHU_CALC_FACTOR_DETAILS, fills the spinners, then
 * applies the ids stored on the LOSS row. The touch listener and the selection listener share the
 * touched and dirty flags, so that only user changes mark the screen for saving. SaveDataTask
 * turns the selections into ids and multipliers and looks up a combined weather factor. It then
 * writes them to the LOSS row and to every dry chamber and dry area of that loss.
 */
package com.fenrotix.mitigation;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DehuFactorDetails;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class DryingEnvActivity extends Fragment implements View.OnClickListener {
    /**
     * Spinner position i matches element i of the matching details list, because each adapter is
     * built by walking that list in order.
     */
    private Spinner spnBd, spnWc, spnTb, spnBc;
    private Button _btnSave;
    private Switch _swHvac;
    private ImageButton _btnHome;
    private ImageButton btnVideo;
    private String _videoUrl;
    View _rootView;

    private ImageButton btnLegend;
    /**
     * Factor rows read from DEHU_CALC_FACTOR_DETAILS, one list per factor. They are rebuilt on
     * each onCreateView and indexed by spinner position when saving.
     */
    private ArrayList<DehuFactorDetails> bodDetails = new ArrayList<DehuFactorDetails>();
    private ArrayList<DehuFactorDetails> bcDetails = new ArrayList<DehuFactorDetails>();
    private ArrayList<DehuFactorDetails> wcDetails = new ArrayList<DehuFactorDetails>();
    private ArrayList<DehuFactorDetails> tbeDetails = new ArrayList<DehuFactorDetails>();
    private ArrayList<DehuFactorDetails> hVacDetails = new ArrayList<DehuFactorDetails>();
    SpinnerSelectionListener spinnerListener;
    CustomTouchListener touchLisener;
    /**
     * Set by the HVAC switch and by touched spinner selections, read by saveDataOnExit, and
     * cleared after restoring and after a save.
     */
    public boolean dirty = false;
    /**
     * Set on a touch-down through CustomTouchListener, so SpinnerSelectionListener can tell user
     * picks from programmatic setSelection calls.
     */
    private boolean touched = false;
    /**
     * When true, the home button is hidden and the "Data Saved" toast is skipped after a save.
     */
    private boolean fromFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // New lists keep a re-created view from appending a second copy of each factor set to the
        // lists of an earlier view.
        bodDetails = new ArrayList<DehuFactorDetails>();
        bcDetails = new ArrayList<DehuFactorDetails>();
        wcDetails = new ArrayList<DehuFactorDetails>();
        tbeDetails = new ArrayList<DehuFactorDetails>();
        hVacDetails = new ArrayList<DehuFactorDetails>();

        _rootView = inflater.inflate(R.layout.dryingenvcalc2, container, false);
        // If the lookup throws, _videoUrl stays null and initControls keeps the video button
        // hidden.
        try {
            _videoUrl = GenericDAO.getVideoLink("MOD_DRYING");
        } catch (Exception ex) {
        }
        // Runs after the video link lookup, because it decides the video button's visibility from
        // _videoUrl.
        initControls();

        if (fromFragment)
            _btnHome.setVisibility(View.GONE);
        touchLisener = new CustomTouchListener();
        spinnerListener = new SpinnerSelectionListener();
        _btnSave.setOnClickListener(this);
        btnLegend.setOnClickListener(this);
        _btnHome.setOnClickListener(this);
        // Order matters: lists are loaded, spinners are filled, and only then are persisted ids
        // mapped back to spinner positions, which needs the filled lists.
        loadDataSets();
        populateBodPanel();
        populateBcPanel();
        populateWcPanel();
        loadTbePanel();
        setPersistedValues();
        // Reset because the HVAC switch's change listener sets dirty unconditionally, and
        // restoring a stored HVAC value can flip the switch.
        dirty = false;
        touched = false;
        return _rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The touch flag is cleared on every resume. The dirty flag is kept, so saveDataOnExit also
     * saves changes made before a pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        touched = false;
        Utils.setKeyValue("QUICKMENUINDEX",
                String.valueOf(CachedInfo._dryingEnvActivity));
    }

    /**
     * Reads the five stored ids from the LOSS row of the current LOSSID. Each non-empty column is
     * applied to its control; empty columns leave the defaults in place. A non-numeric value makes
     * parseInt throw, and the remaining columns are then skipped by the catch.
     */
    private void setPersistedValues() {
        String[] selectionArgs = {Utils.getKeyValue("LOSSID")};
        String sql = "SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX "
                + " FROM LOSS WHERE GUID_TX=?";
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(sql, selectionArgs);
            // Only the first matching row is used.
            if (cursor.moveToNext()) {
                if (!StringUtil.isEmpty(cursor.getString(0))) {
                    // Ids are mapped to positions, not used directly: a stored BOD_INDEX of 3 with
                    // list ids 1, 2, 3 selects position 2.
                    setBodIndex(Integer.parseInt(cursor.getString(0)));
                }
                if (!StringUtil.isEmpty(cursor.getString(1))) {
                    setBcIndex(Integer.parseInt(cursor.getString(1)));
                }
                if (!StringUtil.isEmpty(cursor.getString(2))) {
                    setHvacIndex(Integer.parseInt(cursor.getString(2)));
                }
                if (!StringUtil.isEmpty(cursor.getString(3))) {
                    setWcIndex(Integer.parseInt(cursor.getString(3)));
                }
                if (!StringUtil.isEmpty(cursor.getString(4))) {
                    setTbeIndex(Integer.parseInt(cursor.getString(4)));
                }
            }
            dirty = false;
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } catch (Throwable th2) {
                GenericDAO.closeCursor(cursor);
                throw th2;
            }
        }
        GenericDAO.closeCursor(cursor);// close quietly
    }

    /**
     * Linear search from the start for the first item whose id matches. An id not present leaves
     * the current selection unchanged. The same search is used for the WC, BC and BOD spinners.
     */
    private void setTbeIndex(int tbeIndex) {
        int arrayLength = tbeDetails.size();
        for (int index = 0; index < arrayLength; index++) {
            if (tbeDetails.get(index).getFactorItemId() == tbeIndex) {
                spnTb.setSelection(index);
                return;
            }
        }
    }

    private void setWcIndex(int wcIndex) {
        int arrayLength = wcDetails.size();
        for (int index = 0; index < arrayLength; index++) {
            if (wcDetails.get(index).getFactorItemId() == wcIndex) {
                spnWc.setSelection(index);
                return;
            }
        }
    }

    /**
     * Any value other than 0 unchecks the switch, mirroring how updateLossProprties writes 0 for
     * checked and 1 for unchecked.
     */
    private void setHvacIndex(int hvacIndex) {
        // 0=HVAC YES , 1 = Hvac No
        if (hvacIndex == 0) {
            _swHvac.setChecked(true);
        } else
            _swHvac.setChecked(false);
    }

    private void setBcIndex(int bcIndex) {
        int arrayLength = bcDetails.size();
        for (int index = 0; index < arrayLength; index++) {
            if (bcDetails.get(index).getFactorItemId() == bcIndex) {
                spnBc.setSelection(index);
                return;
            }
        }
    }

    private void setBodIndex(int bodIndex) {
        int arrayLength = bodDetails.size();
        for (int index = 0; index < arrayLength; index++) {
            if (bodDetails.get(index).getFactorItemId() == bodIndex) {
                spnBd.setSelection(index);
                return;
            }
        }
    }

    /**
     * Builds an adapter of item names for the TBE spinner. With an empty list the spinner gets no
     * adapter or listeners, so its selected position stays -1 and saving falls back to defaults.
     */
    private void loadTbePanel() {
        if (tbeDetails != null && tbeDetails.size() > 0) {
            int index = 0;
            String[] factorList = new String[tbeDetails.size()];
            for (DehuFactorDetails factor : tbeDetails) {
                factorList[index++] = factor.getFactorItemName();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item,
                    factorList);
            spnTb.setAdapter(adapter);
            adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            spnTb.setOnItemSelectedListener(spinnerListener);
            spnTb.setOnTouchListener(touchLisener);
        }
    }

    private void populateWcPanel() {
        if (wcDetails != null && wcDetails.size() > 0) {
            int index = 0;
            String[] factorList = new String[wcDetails.size()];
            for (DehuFactorDetails factor : wcDetails) {
                factorList[index++] = factor.getFactorItemName();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item,
                    factorList);
            spnWc.setAdapter(adapter);
            adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            spnWc.setOnItemSelectedListener(spinnerListener);
            spnWc.setOnTouchListener(touchLisener);
        }
    }

    private void populateBcPanel() {
        if (bcDetails != null && bcDetails.size() > 0) {
            int index = 0;
            String[] factorList = new String[bcDetails.size()];
            for (DehuFactorDetails factor : bcDetails) {
                factorList[index++] = factor.getFactorItemName();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item,
                    factorList);
            spnBc.setAdapter(adapter);
            adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            spnBc.setOnItemSelectedListener(spinnerListener);
            spnBc.setOnTouchListener(touchLisener);
        }
    }

    private void populateBodPanel() {
        if (bodDetails != null && bodDetails.size() > 0) {
            int index = 0;
            String[] bodFactorList = new String[bodDetails.size()];
            for (DehuFactorDetails item : bodDetails) {
                bodFactorList[index++] = item.getFactorItemName();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item,
                    bodFactorList);
            spnBd.setAdapter(adapter);
            adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            spnBd.setOnItemSelectedListener(spinnerListener);
            // The third item is the starting choice, set before setPersistedValues runs, so a
            // stored BOD id overrides it.
            spnBd.setSelection(2);
            spnBd.setOnTouchListener(touchLisener);
        }
    }

    /**
     * Looks up the views in the inflated layout. The close button is always hidden, and the HVAC
     * switch starts checked until a stored value says otherwise.
     */
    private void initControls() {
        ImageButton btnClose = (ImageButton) _rootView
                .findViewById(R.id.BtnCloseDryEnv);
        btnClose.setVisibility(View.GONE);
        spnBd = (Spinner) _rootView.findViewById(R.id.spinnerDensity);
        spnBc = (Spinner) _rootView.findViewById(R.id.spinnerConstruct);
        spnWc = (Spinner) _rootView.findViewById(R.id.spinnerWeather);
        spnTb = (Spinner) _rootView.findViewById(R.id.spinnerTight);
        _swHvac = (Switch) _rootView.findViewById(R.id.switchHvac);
        _swHvac.setChecked(true);
        _btnSave = (Button) _rootView.findViewById(R.id.buttonDryingEnvSave2);
        btnLegend = (ImageButton) _rootView
                .findViewById(R.id.buttonFactorDetailsDryEnv);
        _btnHome = (ImageButton) _rootView.findViewById(R.id.BtnCatHomeDryEnv);
        // Any checked change marks the screen dirty, whether it comes from the user or from
        // setHvacIndex.
        _swHvac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                dirty = true;
            }
        });
        _swHvac.setOnTouchListener(touchLisener);

        btnVideo = (ImageButton) _rootView.findViewById(R.id.BtnVideoDryEnv);
        btnVideo.setVisibility(View.GONE);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        // _videoUrl must already be loaded here; an empty or null link keeps the button hidden.
        if (StringUtil.isEmpty(_videoUrl))
            btnVideo.setVisibility(View.GONE);
        else
            btnVideo.setVisibility(View.VISIBLE);

    }

    private void startVideo() {

        Utils.startVideViewer(getActivity(), _videoUrl);
    }

    /**
     * Shared click handler. The home image button navigates away, and any other image button sent
     * here (the legend button) opens the legend. ImageButton is not a Button subclass, so only the
     * save button reaches the save branch.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof ImageButton) {
            ImageButton ib = (ImageButton) v;
            // The host activity must be a QuickmenuTabActivity, or the cast fails.
            if (ib == _btnHome) {
                ((QuickmenuTabActivity) getActivity()).goToHomeScreen();
                return;
            }
            showLegendPopup();
        } else if (v instanceof Button) {
            new SaveDataTask().execute("");
        }
    }

    /**
     * Untitled dialog showing one description per factor. Tapping the info image closes it.
     */
    private void showLegendPopup() {
        final Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dynenvlegends);
        TextView tvBod = (TextView) dlg.findViewById(R.id.textView2);
        TextView tvBc = (TextView) dlg.findViewById(R.id.textView4);
        TextView tvHvac = (TextView) dlg.findViewById(R.id.textView6);
        TextView tvWc = (TextView) dlg.findViewById(R.id.textView8);
        TextView tvTight = (TextView) dlg.findViewById(R.id.textView10);
        ImageView imgView = (ImageView) dlg.findViewById(R.id.imageViewInfo);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        setFactorMsg(tvBod, "BOD");
        setFactorMsg(tvBc, "BC");
        setFactorMsg(tvHvac, "HVAC");
        setFactorMsg(tvWc, "WC");
        setFactorMsg(tvTight, "TBE");
        dlg.show();
    }

    /**
     * Clears the text first, so a failed or empty lookup leaves the view blank. Otherwise it shows
     * the first active description whose upper-cased DEHU_FACTOR equals the given key. The Unicode
     * replacement character in the stored text is turned into an apostrophe.
     */
    private void setFactorMsg(final TextView tView, String factor) {
        String[] selectionArgs = {factor};
        DBHelper dbhelper = DBInitializer.getDbHelper();
        tView.setText("");
        Cursor cursor = null;
        try {
            String sql = "SELECT DEHU_FACTOR_DESC FROM DEHU_CALC_FACTORS WHERE UPPER(DEHU_FACTOR)=? AND ACTIVE='1'";
            cursor = dbhelper.getWritableDatabase().rawQuery(sql, selectionArgs);
            if (cursor.moveToNext()) {
                // process the cursor
                tView.setText(StringUtil.toString(cursor.getString(0)).replace(
                        "\ufffd", "'"));
            }
        } catch (Throwable t) {
            // can be ignored
        }
        GenericDAO.closeCursor(cursor);// close quietly
    }

    /**
     * Runs on SaveDataTask's background thread. It reads each control's selection, turns it into
     * an id and a multiplier (id 0 and 1.0 when nothing is selected), and fetches the weather
     * factor. It writes everything to the LOSS row, then passes the same values to the chambers.
     */
    private void updateLossProprties() {
        int bcIndex, bodIndex, wcIndex, tbeIndex;
        float bcFactor = 1.0f, bodFactor = 1.0f, hvacFactor = 1.0f, wcFactor = 1.0f, tbeFactor, weatherFactor = 1.0f;

        int hvacIndex;
        bodIndex = 0;
        bodFactor = 1.0f;
        // getSelectedItemPosition returns -1 when the spinner has no adapter, as happens when its
        // list loaded empty.
        if (spnBd.getSelectedItemPosition() >= 0) {
            bodIndex = bodDetails.get(spnBd.getSelectedItemPosition())
                    .getFactorItemId();
            bodFactor = bodDetails.get(spnBd.getSelectedItemPosition())
                    .getFactorItemValue();
        }
        bcIndex = 0;
        bcFactor = 1.0f;
        if (spnBc.getSelectedItemPosition() >= 0) {
            bcIndex = bcDetails.get(spnBc.getSelectedItemPosition())
                    .getFactorItemId();
            bcFactor = bcDetails.get(spnBc.getSelectedItemPosition())
                    .getFactorItemValue();
        }
        // Checked maps to id 0 and factor 1.0; unchecked maps to id 1 and factor 1.3.
        if (_swHvac.isChecked()) {
            hvacIndex = 0;
            hvacFactor = 1.0f;
        } else {
            hvacIndex = 1;
            hvacFactor = 1.3f;
        }
        wcIndex = 0;
        wcFactor = 1.0f;
        tbeIndex = 0;
        tbeFactor = 1.0f;
        int wcPosition = spnWc.getSelectedItemPosition();
        int tbePosition = spnTb.getSelectedItemPosition();
        if (wcPosition >= 0) {
            wcIndex = wcDetails.get(wcPosition)
                    .getFactorItemId();
            wcFactor = wcDetails.get(wcPosition)
                    .getFactorItemValue();
        }
        if (tbePosition >= 0) {
            tbeIndex = tbeDetails.get(tbePosition)
                    .getFactorItemId();
            tbeFactor = tbeDetails.get(tbePosition)
                    .getFactorItemValue();
        }

        // The weather lookup runs only when both WC and TBE have a selection; otherwise
        // weatherFactor stays 1.0. Example: WC id 2 and TBE id 1 give weather id 2 + 3 * 1 = 5.
        // The first active WEATHER row with that FACTOR_ITEM_ID supplies the value.
        if (wcPosition >= 0 && tbePosition >= 0) {
            // weather factor id combines the weather and tightness selections
            int weatherIndex = wcDetails.get(spnWc.getSelectedItemPosition())
                    .getFactorItemId()
                    + (3 * tbeDetails.get(spnTb.getSelectedItemPosition())
                    .getFactorItemId());
            // select The Weather Factor Value
            Cursor cursor = null;
            try {
                DBHelper dbhelper = DBInitializer.getDbHelper();
                String[] selectArgs = {String.valueOf(weatherIndex)};
                String sql = "SELECT FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS "
                        + "WHERE DEHU_FACTOR='WEATHER' AND FACTOR_ITEM_ID=? AND ACTIVE=1";
                cursor= dbhelper.getWritableDatabase().rawQuery(sql, selectArgs);
                if (cursor.moveToNext()) {
                    // process the cursor
                    weatherFactor = cursor.getFloat(0);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                // can be ignored
            }finally {
            	GenericDAO.closeCursor(cursor);// close quietly
            }
        }
        ContentValues cv = new ContentValues();
        // update the loss table with this factors
        if (bodIndex >= 0) {
            cv.put("BOD_INDEX", bodIndex);
            cv.put("BOD_FACTOR", bodFactor);
        } else {
            cv.put("BOD_INDEX", 0);
            cv.put("BOD_FACTOR", 1);
        }
        if (bcIndex >= 0) {
            cv.put("BC_INDEX", bcIndex);
            cv.put("BC_FACTOR", bcFactor);
        } else {
            cv.put("BC_INDEX", 0);
            cv.put("BC_FACTOR", 1);
        }

        cv.put("HVAC_INDEX", hvacIndex);
        cv.put("HVAC_FACTOR", hvacFactor);

        // WC and TBE only store ids; their effect on the save is carried through WEATHER_FACTOR.
        if (wcIndex >= 0) {
            cv.put("WC_INDEX", wcIndex);
        } else
            cv.put("WC_INDEX", -1);
        if (tbeIndex >= 0) {
            cv.put("TBE_INDEX", tbeIndex);
        } else
            cv.put("TBE_INDEX", -1);
        cv.put("WEATHER_FACTOR", weatherFactor);
        // Flags the row as carrying a detailed dehumidifier calculation and as changed locally.
        cv.put("DTL_DEHHU_CALC", 1);
        // consider loss data as dity
        cv.put("DIRTY", 1);
        // The steps run in order: LOSS row, loss timestamp, chambers. An exception at any step is
        // swallowed and skips the steps after it, so a failed LOSS update leaves the chambers
        // untouched.
        try {
            DBInitializer.getDbHelper().updateRow2("LOSS", cv, "GUID_TX=?",
                    Utils.getKeyValue("LOSSID"));
            // will update loss
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            updateDcProprties(Utils.getKeyValue("LOSSID"), cv);
        } catch (Throwable t) {
            // can be ignored
        }
    }

    /**
     * Writes to each chamber of the loss, adding CLASS_FACTOR, DIRTY, user and UTC time to the
     * ContentValues passed in. One chamber's failure is swallowed and the loop moves on to the
     * next.
     */
    private void updateDcProprties(String lossId, ContentValues cv) {
        for (DryChamber chamber : GenericDAO.getAllDryChamber(lossId)) {
        	try{
                DBHelper dbhelper = DBInitializer.getDbHelper();
                float f = getClassFactor(chamber.get_guid_tx());
                // The same ContentValues object is reused for every chamber, so CLASS_FACTOR is
                // overwritten per chamber. The LOSS row was already updated before these keys were
                // added.
                cv.put("CLASS_FACTOR", f);
                cv.put("DIRTY", 1);
                cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
                cv.put("UPDATE_DT", StringUtil.getUTCTime2());
                dbhelper.updateRow2("DRY_CHAMBER", cv, "GUID_TX=?",
                        chamber.get_guid_tx());
                // The chamber's areas receive the same values, including this chamber's class
                // factor and all the loss factor columns.
                updateDryAreaProperties(chamber.get_guid_tx(), cv);
        	}catch(Throwable t){
        		//can be ignored
        	}
        }
    }

    /**
     * Updates each area returned for the chamber, with "1" passed through as the second filter
     * argument. A failing area is skipped without stopping the others.
     */
    private void updateDryAreaProperties(String dcGuid, ContentValues cv) {
        for (DryChamberArea area : GenericDAO.getDryChamberAreas(dcGuid,
                "1")) {
            try{
                DBInitializer.getDbHelper().updateRow2("DRY_AREA", cv,
                        "GUID_TX=?", area.get_area_id_tx());	
            }catch(Throwable t){
            	//can be ignored
            }
        }
    }

    private float getClassFactor(String dcGuid) {
        return Utils.getClassFactor(dcGuid);
    }

    /**
     * Fills the five detail lists. They must be loaded before the populate methods run, which
     * build adapters from them.
     */
    private void loadDataSets() {
        loadBodDatSet();
        loadBcDataSet();
        loadWcDataSet();
        loadTbeDataSet();
        loadHvacDataSet();
    }

    /**
     * Same query shape as the other loaders but ordered by FACTOR_ITEM_ID. The other lists keep
     * the database's row order, which then fixes the spinner order. A query failure leaves the
     * list partly or fully empty.
     */
    private void loadHvacDataSet() {
        Cursor cursor = null;
        String[] selectionArgs = {"HVAC"};
        String sql = "SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE "
                + "FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1) ORDER BY FACTOR_ITEM_ID";
        DehuFactorDetails lineItem;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                lineItem = new DehuFactorDetails();
                lineItem.setFactorItemId(cursor.getInt(0));
                lineItem.setFactorItemName(cursor.getString(1));
                lineItem.setFactorItemDesc(cursor.getString(2));
                lineItem.setFactorItemValue(cursor.getFloat(3));
                hVacDetails.add(lineItem);
            }
        } catch (Throwable t) {
            // can be ignored
        }
        GenericDAO.closeCursor(cursor);// close quietly
    }

    /**
     * Loads active BOD rows; a null ACTIVE counts as active through ifnull.
     */
    private void loadBodDatSet() {
        Cursor cursor = null;
        String[] selectionArgs = {"BOD"};
        String sql = "SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE "
                + "FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)";
        DehuFactorDetails lineItem;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                lineItem = new DehuFactorDetails();
                lineItem.setFactorItemId(cursor.getInt(0));
                lineItem.setFactorItemName(cursor.getString(1));
                lineItem.setFactorItemDesc(cursor.getString(2));
                lineItem.setFactorItemValue(cursor.getFloat(3));
                bodDetails.add(lineItem);
            }
        } catch (Throwable t) {
            // can be ignored
        }
        GenericDAO.closeCursor(cursor);// close quietly
    }

    /**
     * Loads active BC rows; an error mid-read keeps the rows already added.
     */
    private void loadBcDataSet() {
        Cursor cursor = null;
        String[] selectionArgs = {"BC"};
        String sql = "SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE "
                + "FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)";
        DehuFactorDetails lineItem;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor= dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                lineItem = new DehuFactorDetails();
                lineItem.setFactorItemId(cursor.getInt(0));
                lineItem.setFactorItemName(cursor.getString(1));
                lineItem.setFactorItemDesc(cursor.getString(2));
                lineItem.setFactorItemValue(cursor.getFloat(3));
                bcDetails.add(lineItem);
            }
        } catch (Throwable t) {
            // can be ignored
        }
        GenericDAO.closeCursor(cursor);// close quietly
    }

    /**
     * Loads active WC rows into wcDetails, whose ids also feed the weather id calculation.
     */
    private void loadWcDataSet() {
        Cursor cursor = null;
        String[] selectionArgs = {"WC"};
        String sql = "SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE "
                + "FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)";
        DehuFactorDetails lineItem;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                lineItem = new DehuFactorDetails();
                lineItem.setFactorItemId(cursor.getInt(0));
                lineItem.setFactorItemName(cursor.getString(1));
                lineItem.setFactorItemDesc(cursor.getString(2));
                lineItem.setFactorItemValue(cursor.getFloat(3));
                wcDetails.add(lineItem);
            }
        } catch (Throwable t) {
            // can be ignored
        }
        try {
            GenericDAO.closeCursor(cursor);// close quietly
        } catch (Throwable th) {
           
        }
        GenericDAO.closeCursor(cursor);// close quietly
    }

    /**
     * Loads active TBE rows; their ids are multiplied by 3 in the weather id calculation.
     */
    private void loadTbeDataSet() {
        Cursor cursor = null;
        String[] selectionArgs = {"TBE"};
        String sql = "SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE "
                + "FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)";
        DehuFactorDetails lineItem;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                lineItem = new DehuFactorDetails();
                lineItem.setFactorItemId(cursor.getInt(0));
                lineItem.setFactorItemName(cursor.getString(1));
                lineItem.setFactorItemDesc(cursor.getString(2));
                lineItem.setFactorItemValue(cursor.getFloat(3));
                tbeDetails.add(lineItem);
            }
        } catch (Throwable t) {
            // can be ignored
        }
        GenericDAO.closeCursor(cursor);// close quietly
    }

    /**
     * Called from onPostExecute on the UI thread after a save, unless fromFragment is set.
     */
    public void showMessage() {
        Toast toast = Toast.makeText(getActivity(), "Data Saved",
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Refreshes the drying-environment tab icon after a save.
     */
    private void setTabImage() {
        IconUtils.setDryEnvTabImage(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Lets the host trigger a save when leaving. Nothing runs unless a change set dirty, including
     * a change made before a pause, since onResume keeps dirty.
     */
    public void saveDataOnExit() {
        if (dirty)
            new SaveDataTask().execute("");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Saves off the UI thread: a progress dialog is shown before the work and dismissed after it.
     */
    class SaveDataTask extends AsyncTask<String, Integer, String> {
        ProgressScreenDialog pdlg;

        @Override
        public void onPreExecute() {
            pdlg = new ProgressScreenDialog(getActivity(), "Saving data...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... str) {
            // The loss timestamp is updated here again, after updateLossProprties has already done
            // so inside its own try block.
            updateLossProprties();
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            // Clearing both flags after writing means a later saveDataOnExit does nothing until
            // the user changes something again.
            dirty = false;
            touched = false;
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            // onPostExecute already runs on the UI thread, so this runs at once. The
            // dialog is therefore dismissed before pdlg is cleared below.
            new Runnable() {
                public void run() {
                    try {
                        pdlg.dismiss();
                        setTabImage();
                        // if this dialog is launched from other fragment no
                        // need to show msg.
                        if (!fromFragment)
                            showMessage();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.run();
            pdlg = null;
        }
    }

    /**
     * Marks touched on touch-down and passes the touch to performClick. Its return value decides
     * whether the event is consumed.
     */
    class CustomTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touched = true;
                return view.performClick();
            } else
                return false;
        }
    }

    /**
     * Marks dirty only when a touch came first, so selections made by setSelection during loading
     * are ignored.
     */
    class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (touched) {
                dirty = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
