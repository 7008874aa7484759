/*
 * Lists the drying areas attached to one drying chamber and lets the user detach an area that
 * holds no equipment. onCreate reads the chamber id and navigation extras from the launching
 * Intent, wires the buttons, hides the radio group and checks the areas button; the group listener
 * then sets the mode and calls populateList, which builds the area rows. A tap on a row or on its
 * row image checks the area for dehumidifier and desiccant equipment, and only an area with
 * neither reaches the confirmation dialog. Its Yes answer deactivates the chamber-area rows and
 * rebuilds the list. The navigation extras are passed on to AddAreaToDcActivity and back to
 * SelectDryingChamberActivity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.EquipmentInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class DcLogSelectActivity extends Activity implements android.view.View.OnClickListener {

    /**
     * Static, so the value is shared by every instance of this screen and is replaced each time
     * onCreate reads a new Intent.
     */
    private static String _dryingChamberId;

    private ArrayList<DryLog> _alDryLogs;

    private ListView _lvDryLogs;

    private RadioGroup _rgrpOptions;

    /**
     * 1 lists dehumidifier logs and 2 lists areas; it starts at 0, for which populateList builds
     * nothing.
     */
    private int _selectedOption;

    private Button _btnBack, _btnNext, _btnHome, _btnWkFlow, _buttonBack, _btnAddDcLog;

    private Class _prevClass, _nextClass;

    /**
     * Tells the row click handler which list the rows come from: _alDryLogs when true,
     * _dryAreaGuids when false.
     */
    private boolean _isShowingDehus;

    private ArrayList<WorkGroupItems> _alWgItems;

    private String _dlGuid, _areaGuid, _areaName, _areaType, _fromScreen;

    ArrayList<DryLevel> alLevels;

    ArrayList<DryArea> allDAreas;

    ArrayList<DryArea> dArea;

    String[] data = null;
    private TextView area;
    /**
     * Kept parallel to the area rows: buildAreaList appends each name and its GUID together, so
     * row position i maps to the GUID at index i.
     */
    ArrayList<String> _dryAreaGuids;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dclogselect);
        // If the Intent has no extras, b is null and the exception is caught. The fields stay
        // null, and the empty _fromScreen check below then redirects the user.
        try {
            Bundle b = getIntent().getExtras();
            _dryingChamberId = b.getString("dryingChamberId");

            _dlGuid = b.getString("levelGuid");
            _areaGuid = b.getString("areaGuid");
            _areaName = b.getString("areaName");
            _areaType = b.getString("areaType");
            _fromScreen = b.getString("fromScreen");

            b.getInt("option");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a source screen the activity hands off and returns before any view is wired.
        if (StringUtil.isEmpty(_fromScreen)) {
            Utils.changeActivity2(this, SelectDryingChamberActivity.class);
            return;
        }

        _lvDryLogs = (ListView) findViewById(R.id.ListView01);
        _rgrpOptions = (RadioGroup) findViewById(R.id.RadioGroup01);

        // Any Throwable from the chamber lookup or the integer parse is printed and ignored, so
        // creation goes on.
        try {
            Integer.parseInt(GenericDAO.getDryChamber(_dryingChamberId, "1").get_doConfirm());
        } catch (Throwable th) {
            th.printStackTrace();
        }

        _rgrpOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // Only the areas button gives option 2; any other checked id, including -1 when the
            // group is cleared, gives option 1.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.RadioButtonAreas)
                    _selectedOption = 2;
                else
                    _selectedOption = 1;

                populateList(_dryingChamberId);

            }
        });

        _lvDryLogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                if (_isShowingDehus) {
                    _alDryLogs.get(pos);
                } else {
                    // Relies on the row order matching _dryAreaGuids, which buildAreaList
                    // guarantees.
                    String selectedArea = _dryAreaGuids.get(pos);
                    // Both equipment queries must come back empty before removal is offered; a
                    // single dehumidifier or desiccant blocks it.
                    if (GenericDAO.getAllEquipmentsUnderArea(selectedArea, "DEHUMIDIFIER").isEmpty()
                            && GenericDAO.getAllEquipmentsUnderArea(selectedArea, "DESICCANT").isEmpty()) {
                        showAreaChoiceDialog(selectedArea);
                    } else {
                        Utils.showAlertSnackbar(view, "Selected area contains dehu(s), hence can't be deleted.  Please delete the equipment first", 0);
                    }
                }
            }
        });
        _buttonBack = (Button) findViewById(R.id.btn_back);

        _btnBack = (Button) findViewById(R.id.Button01);
        _btnAddDcLog = (Button) findViewById(R.id.adddclog);
        area = (TextView) findViewById(R.id.textViewMsg);
        _btnHome = (Button) findViewById(R.id.Button02);
        _btnWkFlow = (Button) findViewById(R.id.Button03);

        _btnBack.setOnClickListener(this);
        _btnHome.setOnClickListener(this);
        _btnWkFlow.setOnClickListener(this);
        _buttonBack.setOnClickListener(this);

        _btnNext = (Button) findViewById(R.id.ButtonNext);
        _btnNext.setOnClickListener(this);

        _alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise("DRYCHAMBER");

        // The chamber id goes out under the key "chamberid", not the "dryingChamberId" key this
        // screen reads. This screen is finished after the new one starts.
        _btnAddDcLog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String drychamberId = _dryingChamberId;
                Intent i = new Intent(DcLogSelectActivity.this, AddAreaToDcActivity.class);
                i.putExtra("chamberid", drychamberId);
                i.putExtra("levelGuid", _dlGuid);
                i.putExtra("areaGuid", _areaGuid);
                i.putExtra("areaName", _areaName);
                i.putExtra("areaType", _areaType);
                i.putExtra("fromScreen", _fromScreen);
                startActivity(i);
                finish();
            }
        });
        // With the group hidden, the user cannot switch modes. Checking the areas button below
        // sets area mode and drives the first listing through the group listener when the checked
        // state changes.
        _rgrpOptions.setVisibility(View.GONE);
        RadioButton radioButton = (RadioButton) findViewById(R.id.RadioButtonAreas);
        radioButton.setChecked(true);
    }


    private void switchActivity(Class targetClass) {
        Utils.changeActivity(this, targetClass);
    }

    /**
     * The adapter is cleared first, so if the builder returns early on empty data, no rows from
     * the other mode remain.
     */
    private void populateList(String dryingChamberId) {
        _lvDryLogs.setAdapter(null);
        if (dryingChamberId == null) {
            _lvDryLogs.setAdapter(null);
            return;
        }

        if (_selectedOption == 1) {
            _btnAddDcLog.setVisibility(View.GONE);
            _isShowingDehus = true;
            buildDehuList(_dryingChamberId);
        } else if (_selectedOption == 2) {
            _isShowingDehus = false;
            _btnAddDcLog.setVisibility(View.VISIBLE);
            buildAreaList(_dryingChamberId);
        }
    }

    /**
     * Builds one label per log. For a log whose code equals "D" in any case, the name "Log1", dehu
     * "Dehu A", a start of "10:00" and no stop give "Log1[Dehu A] , Strated At [10:00] ".
     */
    public void buildDehuList(String chamberId) {

        _alDryLogs = GenericDAO.getDehusForDcLogDisplay(chamberId);
        int size = _alDryLogs.size();
        // With no logs, a snackbar is shown and the list stays without an adapter.
        if (size == 0) {
            Utils.showAlertSnackbar(findViewById(R.id.rLDc2), "No dehumidifier(s) found under selected drying chamber", 0);

            return;
        }

        data = new String[size];
        int i = 0;

        for (DryLog dryLog : _alDryLogs) {
            String logGuid = dryLog.get_guid_tx();
            String dehuName = StringUtil
                    .toString(GenericDAO.getDehuNameByDlogGuid(logGuid));
            String startAt = getTimeProperty(logGuid, "STARTED");
            String stopAt = getTimeProperty(logGuid, "STOPPED");
            if ("D".equalsIgnoreCase(dryLog.get_log_cd())) {
                data[i] = dryLog.get_log_nm() + "[" + dehuName + "] "
                        + startAt + " " + stopAt;
                i++;
            } else {
                data[i] = dryLog.get_log_nm() + " " + startAt + " " + stopAt;
                i++;
            }
        }

        ArrayAdapter<String> st = new ArrayAdapter<String>(this,
                R.layout.simplelist, data);

        _lvDryLogs.setAdapter(st);
    }

    /**
     * Reads the property twice, once to test it and once to format it. It returns "" when the
     * value is empty, so no suffix is added; any type other than STARTED reads StoppedAt.
     */
    private String getTimeProperty(String logUid, String strType) {
        String strReturn = "";
        if ("STARTED".equalsIgnoreCase(strType)) {
            if (!StringUtil.isEmpty(GenericDAO.getFloorObjectPropertyValue(
                    logUid, "StartedAt"))) {
                strReturn = ", Strated At [" + GenericDAO.getFloorObjectPropertyValue(
                    logUid, "StartedAt") + "]";
            }
        } else {
            if (!StringUtil.isEmpty(GenericDAO.getFloorObjectPropertyValue(
                    logUid, "StoppedAt"))) {
                strReturn = " , Stopped At[" + GenericDAO.getFloorObjectPropertyValue(
                    logUid, "StoppedAt") + "]";
            }
        }
        return strReturn;
    }

    /**
     * Levels come from the cached loss, not from the chamber. Each level's areas are then kept
     * only if they are linked to drychamberId, and the levels are walked twice: once to count
     * areas, once to collect them.
     */
    private void buildAreaList(String drychamberId) {

        _lvDryLogs.setAdapter(null);
        ArrayList<String> alData = new ArrayList<String>();
        _dryAreaGuids = new ArrayList<String>();

        alLevels = GenericDAO.getDryLevels(CachedInfo._lossId, "1");

        if (alLevels == null || alLevels.size() == 0) {
            Utils.showAlertSnackbar(findViewById(R.id.rLDc2), "Dry levels not found", 0);
            return;
        }

        // The total counts every area under the loss's levels, whether or not it is in this
        // chamber. So this message appears only when the loss has no areas at all.
        int size = 0;
        for (DryLevel dl : alLevels) {
            size += GenericDAO.getDryAreasForMM(dl.get_guid_tx()).size();
        }

        if (size == 0) {
            Utils.showAlertSnackbar(findViewById(R.id.rLDc2), "No area(s) found under selected drying chamber", 0);
            return;
        }

        allDAreas = new ArrayList<DryArea>();
        for (DryLevel dl : alLevels) {

            TableRow trLevel = new TableRow(this);
            TextView tvLevel = new TextView(this);
            tvLevel.setText(dl.get_level_nm());
            trLevel.addView(tvLevel);

            dArea = GenericDAO.getDryAreasForMM(dl.get_guid_tx());

            allDAreas.addAll(dArea);
            for (DryArea da : dArea) {
                TableRow trArea = new TableRow(this);
                String selectedAreaName = da.get_area_nm();
                String areaid = da.get_guid_tx();
                boolean isAddedToChamber = GenericDAO
                        .isAreaAddedToChamber(areaid, drychamberId);
                // Name and GUID are appended together to keep the row-to-GUID index alignment that
                // the click handlers depend on.
                if (isAddedToChamber) {
                    alData.add(selectedAreaName);
                    _dryAreaGuids.add(areaid);
                }


            }
        }
        // The message view appears only when no area is linked to the chamber. In that case the
        // adapter stays null from the clearing above.
        if (alData.size() > 0) {
            String[] areaName = new String[alData.size()];
            int ctr = 0;
            for (String other : alData) {
                areaName[ctr++] = other;
            }
            AreaIconicAdapter st = new AreaIconicAdapter(areaName);
            _lvDryLogs.setAdapter(st);
            area.setVisibility(View.GONE);
        } else {
            area.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Inflates a fresh dclogrow for every position instead of reusing convertView. It hides the
     * left icon and binds the row image to the removal check for that position.
     */
    class AreaIconicAdapter extends ArrayAdapter {
        private String[] _items;

        AreaIconicAdapter(String[] items) {
            super(DcLogSelectActivity.this, R.layout.dclogrow, items);

            _items = items;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.dclogrow, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(_items[position]);
            label.setTextColor(Color.BLACK);

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            icon.setVisibility(View.GONE);
            final ImageView ic = (ImageView) row.findViewById(R.id.imageView1);
            ic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured when the row was built indexes _dryAreaGuids, so it is
                    // only valid while the list and that array are from the same build.
                    String areaId = _dryAreaGuids.get(position);

                    ArrayList<EquipmentInfo> listOfDehes = GenericDAO.getAllEquipmentsUnderArea(areaId, "DEHUMIDIFIER");
                    ArrayList<EquipmentInfo> listOfDesiccants = GenericDAO.getAllEquipmentsUnderArea(areaId, "DESICCANT");
                    // an area can only be removed once it holds no dehumidifiers or desiccants
                    if (listOfDehes.isEmpty() && listOfDesiccants.isEmpty()) {
                        showAreaChoiceDialog(areaId);
                    } else {
                        Utils.showAlertSnackbar(v, "Selected area contains dehu(s), hence can't be deleted.  Please delete the equipment first", 0);
                        return;
                    }
                }


            });
            return (row);
        }


    }


    /**
     * Back is consumed and routed to moveBack. Every other key returns false without calling the
     * superclass.
     */
    @SuppressWarnings("deprecation")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isProcessed = true;
                moveBack();
                break;
            default:
                isProcessed = false;
                break;
        }
        return isProcessed;
    }

    /**
     * Reopens the chamber selection with the saved navigation extras and finishes this screen. It
     * also sets the cached chamber index to 0, so that screen starts at its first chamber.
     */
    private void moveBack() {
        if (!StringUtil.isEmpty(_fromScreen)) {
            Intent i = new Intent(this, SelectDryingChamberActivity.class);
            i.putExtra("levelGuid", _dlGuid);
            i.putExtra("areaGuid", _areaGuid);
            i.putExtra("areaName", _areaName);
            i.putExtra("areaType", _areaType);
            i.putExtra("fromScreen", _fromScreen);
            startActivity(i);
            finish();
            CachedInfo._lastSelectedChamberIndex = 0;//reset
        } else
            Utils.changeActivity2(this, SelectDryingChamberActivity.class);
    }

    /**
     * Yes performs the deactivation and then updates the loss timestamp; No only closes the
     * dialog.
     */
    private void showAreaChoiceDialog(final String areaId) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Warning");
        alertDialogBuilder.setMessage("Sure to remove this area from drying chamber?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        updateDryChamberArea(areaId);
                        Utils.updateLossTimeStamp(CachedInfo._lossId);
                    }
                });
        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    /**
     * A soft delete: ACTIVE is set to '0' and the row is kept. The WHERE clause filters on the
     * area id alone, so every chamber link for that area is deactivated. The list is rebuilt after
     * the update so it shows the new state. Any Throwable is swallowed, and then no success
     * message appears.
     */
    private void updateDryChamberArea(String areaId) {
        try {
            String sql = "UPDATE DRY_CHAMBER_AREA SET ACTIVE='0' WHERE AREA_ID_TX=?";
            DBInitializer.getDbHelper().tryExecuteWithArgs(sql, areaId);

            buildAreaList(_dryingChamberId);     // repopulate the areas left after deleting
            GenericDAO.updateLossChangedStatus("1");
            Utils.showSuccessSnackbar(findViewById(R.id.rLDc2), "Areas deleted successfully", 0);

        } catch (Throwable e) { }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Dispatch by identity. A null _prevClass or _nextClass falls back to the default screens, and
     * any view not matched earlier, such as _btnNext, takes the forward branch.
     */
    public void onClick(View v) {

        if (v == _btnBack) {
            if (_prevClass == null) {
                Utils.changeActivity2(this, SelectDryingChamberActivity.class);
            } else {
                Utils.changeActivity2(this, _prevClass);
            }
        } else if (v == _buttonBack) {
            moveBack();
        } else if (v == _btnHome) {
            switchActivity(HomeDrawerActivity.class);
        } else if (v == _btnWkFlow) {
            new WorkflowDialog(this).show();
        } else {
            if (_nextClass == null) {
                Utils.changeActivity(this, EquipmetCategorySelectActivity.class);
            } else {
                Utils.changeActivity(this, _nextClass);
            }
        }
    }

}
