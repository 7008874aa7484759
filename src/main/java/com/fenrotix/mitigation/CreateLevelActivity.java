/*
 * Screen that adds a new dry level to the current loss or renames an existing one, then returns to
 * FpDefinitionActivity. onCreate reads an optional levelGuid extra. Without it the screen is in
 * add mode; with it the level's name is prefilled and Save runs an update instead. Existing level
 * names and GUIDs for the loss are loaded once into two parallel lists, and both save paths use
 * them to reject duplicate names. Picking a level type from the spinner copies its text into the
 * description box, so the two inputs agree unless the user edits the box afterwards.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class CreateLevelActivity extends Activity {
    private EditText _etLevelDesc;
    private Button _btnSave;
    private Button _btnClose;
    private Spinner _spinLevelType;
    /**
     * Level name chosen by the latest save attempt, set in createLevel or updateLevelInfo just
     * before the duplicate check.
     */
    private String lvlType = "";
    /**
     * Parallel to _dlNames: index i of each list describes the same stored level, as
     * populateLevelList fills them, so a name's index yields its GUID.
     */
    private ArrayList<String> _dlGuids = new ArrayList<String>();
    private ArrayList<String> _dlNames = new ArrayList<String>();
    /**
     * True when no levelGuid extra arrived; it decides whether Save inserts a new row or updates
     * the one named by _levelGuid.
     */
    private boolean _addMode = true;
    private ImageButton _ibPrev;
    private ImageButton _ibNext;
    private ArrayList<WorkGroupItems> _alWgItems;
    private Class _prevClass;
    private String _levelGuid;
    private Class _nextClass;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.createdrylevel);
        try {
            Intent callingIntent = getIntent();
            Bundle b = callingIntent.getExtras();
            // With no extras, b is null and this call throws; the catch leaves _levelGuid null,
            // which selects add mode below.
            _levelGuid = b.getString("levelGuid");
        } catch (Exception e) {

            e.printStackTrace();
        }
        initialize();
        populateLevelTypeSpinner();
        // Must run before any save so that duplicate checks see the names already stored for the
        // loss.
        populateLevelList();
        if (_levelGuid ==null) {
            _addMode = true;
        } else {
            _addMode = false;
            DryLevel dl = GenericDAO.getDryLevel(_levelGuid);
            if (dl !=null) {
                _etLevelDesc.setText(StringUtil.toString(dl.get_level_nm()));
            }
        }
        _btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == _btnSave) {
                    // Position 0 is the "Select Level" placeholder, so a save is refused in both
                    // modes until a real level type is picked.
                    if (_spinLevelType.getSelectedItemPosition() == 0) {
                        Utils.showAlertSnackbar(v, Messages.ADD_LV_WITH_OUT_NM, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (_addMode) {
                        // createLevel adds the name to _dlNames on its success path and returns
                        // early on a duplicate, so an unchanged size means nothing was inserted
                        // and the screen stays open.
                        int nameCount = _dlNames.size();
                        createLevel();
                        if (_dlNames.size() == nameCount) {
                            return;
                        }
                        _spinLevelType.setSelection(0);
                        _etLevelDesc.setText("");
                        Utils.changeActivity(CreateLevelActivity.this, FpDefinitionActivity.class);
                    } else {
                        updateLevelInfo();
                    }
                }

            }
        });

        _btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.changeActivity(CreateLevelActivity.this, FpDefinitionActivity.class);
            }
        });
        // Entry 0 is the placeholder that both the Save handler and the item listener skip.
        String levelName[] = {"Select Level", "Main Level", "Level Basement", "2nd Floor", "3rd Floor", "4th Floor", "Roof"};

        _spinLevelType = (Spinner) findViewById(R.id.Spinnerlevel);
        _spinLevelType.setTag("SPINLEVEL");
        ArrayAdapter adapter = new ArrayAdapter(this,
                R.layout.spinner_text, levelName);
        _spinLevelType.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

    }


    private String getCurrentDate() {
        return StringUtil.getCreationOrUpdateDt();
    }

    private void createLevel() {
        long drLvlId = 0L;
        try {
            DBHelper ctrl = DBInitializer.getDbHelper();
            ContentValues cv = new ContentValues();
            Calendar ca = Calendar.getInstance();
            // The current time in milliseconds serves as the numeric level id, while GUID_TX below
            // gets a separately generated GUID.
            drLvlId = ca.getTimeInMillis();
            cv.put("DIRTY", "1");
            cv.put("LEVEL_ID_NB", drLvlId);
            cv.put("PARENT_ID_NB", "0");

            // The typed description takes precedence over the spinner selection
            if (!StringUtil.isEmpty(_etLevelDesc.getText().toString())) {
                lvlType = _etLevelDesc.getText().toString();
            } else {
                lvlType = _spinLevelType.getSelectedItem().toString();
            }
            if (_dlNames.contains(lvlType)) {
                View view = findViewById(R.id.lLC2);
                Utils.showAlertSnackbar(view, Messages.DUPLICATE_LV_NM, Toast.LENGTH_SHORT);
                return;
            }
            // Recording the name here lets a later save on the same screen catch a repeat of it.
            _dlNames.add(lvlType);
            cv.put("LEVEL_NM", lvlType);
            cv.put("LEVEL_DESC", _etLevelDesc.getText().toString());
            String crdt = getCurrentDate();
            cv.put("CREATION_DT", crdt);
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("GUID_TX", StringUtil.getGuid());
            cv.put("PARENT_ID_TX", CachedInfo._lossId);
            cv.put("ACTIVE", "1");
            cv.put("UPDATE_DT", "");
            cv.put("UPDATE_USER_ID", "");
            cv.put("FP_AVAILABLE", "");
            ctrl.insertRow("DRY_LEVEL", cv);
            // Flags the loss as changed and refreshes the loss timestamp after the insert; the
            // edit path does the same after its update.
            GenericDAO.updateLossChangedStatus("1");
            createStartDateIfNeeded(crdt);
            Utils.showMessage2(this, Messages.NEW_LOSS_SAVED);
            Utils.updateLossTimeStamp(CachedInfo._lossId);
        } catch (Throwable t) {

            t.printStackTrace();
        }
    }

    private void createStartDateIfNeeded(String crdt) {

        ArrayList<DryLevel> roomList = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
        if (roomList != null && roomList.size() >= 1) {

        }

    }

    private void populateLevelTypeSpinner() {
        _spinLevelType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Selecting the placeholder at position 0 leaves the description
                        // untouched; any other pick overwrites whatever was typed.
                        if (position > 0) {
                            _etLevelDesc.setText(_spinLevelType.getSelectedItem().toString());
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

    }

    public void initialize() {
        _spinLevelType = (Spinner) findViewById(R.id.Spinnerlevel);
        _etLevelDesc = (EditText) findViewById(R.id.etlvldesc);
        // Swaps the box's background between a bordered look while focused and a placeholder bar
        // otherwise.
        _etLevelDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    _etLevelDesc.setBackgroundResource(R.drawable.border);
                } else {
                    _etLevelDesc.setBackgroundResource(R.drawable.edit_bar_placeholder);

                }
            }
        });

        _btnSave = (Button) findViewById(R.id.btnSave);
        _btnClose = (Button) findViewById(R.id.btnClose);
        _ibPrev = (ImageButton) findViewById(R.id.ButtonBack1);
        _ibNext = (ImageButton) findViewById(R.id.ButtonNext);
        _ibPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_prevClass == null) {
                    Utils.changeActivity(CreateLevelActivity.this, FpDefinitionActivity.class);
                } else {
                    Utils.changeActivity(CreateLevelActivity.this, FpDefinitionActivity.class);
                }
            }
        });

    }

    private void populateLevelList() {
        // Only levels fetched with the "1" flag for the cached loss are loaded, and names and
        // GUIDs are appended in the same order to keep the two lists aligned.
        ArrayList<DryLevel> roomList = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
        if (roomList != null && roomList.size() > 0) {
            String roomName[] = new String[roomList.size()];
            int index = 0;
            for (DryLevel wt : roomList) {
                _dlGuids.add(wt.get_guid_tx());
                _dlNames.add(wt.get_level_nm());
                roomName[index] = wt.get_level_nm();
                index++;
            }

        }
    }

    // changes for back button
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns to FpDefinitionActivity without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Utils.changeActivity(this, FpDefinitionActivity.class);

        }
        return false;
    }

    private void updateLevelInfo() {
        // In edit mode the name comes only from the spinner, never from the description. A name
        // that belongs to this level itself is not treated as a duplicate.
        lvlType = _spinLevelType.getSelectedItem().toString();
        // Example: names [Main Level, Roof] with GUIDs [g1, g2]. Editing g2 and choosing Main
        // Level gives index 0, and g1 differs from g2, so the save is refused. Choosing Roof gives
        // index 1, whose GUID matches, so the update proceeds.
        int nameIndex = _dlNames.indexOf(lvlType);
        if (nameIndex >= 0 && !_levelGuid.equals(_dlGuids.get(nameIndex))) {
            View view = findViewById(R.id.lLC2);
            Utils.showAlertSnackbar(view, "Level Name is already added", Toast.LENGTH_SHORT);
            return;
        }
        // Quotes are doubled so user text cannot break out of the SQL literals
        String query = "UPDATE DRY_LEVEL SET LEVEL_NM='" + lvlType.replace("'", "''") + "'," + "LEVEL_DESC='" + _etLevelDesc.getText().toString().replace("'", "''") + "',DIRTY=1 WHERE GUID_TX=?";
        try {
            // The GUID is bound as an argument; failures here are swallowed and navigation still
            // happens.
            DBInitializer.getDbHelper().tryExecuteWithArgs(query, _levelGuid);
            GenericDAO.updateLossChangedStatus("1");
            Utils.updateLossTimeStamp(CachedInfo._lossId);
        } catch (Throwable e) {

        }
        // Navigation is requested before the second update runs; that update stamps UPDATE_DT from
        // StringUtil.getUTCTime2 and the supervisor id in a separate statement for the same GUID.
        Utils.changeActivity(this, FpDefinitionActivity.class);
        try {
            ContentValues cs = new ContentValues();
            cs.put("UPDATE_DT", StringUtil.getUTCTime2());
            cs.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            DBInitializer.getDbHelper().updateRowsWithArgs("DRY_LEVEL", cs, "GUID_TX=?", _levelGuid);
        } catch (Throwable e) {

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
