/*
 * Handles clicks on the dry-chamber form. It checks the chamber name, then either inserts a new
 * DRY_CHAMBER row under the current loss (CachedInfo._lossId) and opens the area-assignment
 * screen, or updates the existing row and goes back. A new chamber also gets two DRY_LOG rows
 * (HVAC and Inside (Wet)). The loss's drying indexes and factors, plus a class factor, are then
 * copied onto the chamber row. Both paths set DIRTY=1 and refresh the loss timestamp. Most
 * database errors are caught and ignored, so the screen flow continues even when a write fails.
 */
package com.fenrotix.mitigation.ui.event;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.fenrotix.mitigation.AddAreaToDcActivity;
import com.fenrotix.mitigation.AddDcActivity;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.Calendar;

/**
 * Handler used to handle events from AddDcActivity activity.
 */
public class AddDcActivityHandler implements View.OnClickListener {

    /**
     * Set by saveDcInfo and read by switchToAddAreas, so it is only meaningful after a new chamber
     * has been saved.
     */
    private String _chamberIdNb;
    private AddDcActivity _act;
    /**
     * True when the form edits the chamber identified by prevGuid rather than creating a new one.
     */
    boolean edit;
    /**
     * GUID of the chamber being edited. It is used both to read its stored name and as the WHERE
     * key of the update.
     */
    private String prevGuid;

    public AddDcActivityHandler(AddDcActivity act, boolean edit, String guid) {
        this._act = act;
        this.edit = edit;
        prevGuid = guid;
    }

    @Override
    public void onClick(View v) {
        if (v == _act._btnSave) {
            // An empty name is rejected first. Otherwise the save goes ahead when editing and the
            // typed name equals the stored one, or when no chamber of the current loss has that
            // name. For example, editing "Kitchen" and keeping "Kitchen" passes even though that
            // name exists.
            if (StringUtil.isEmpty(_act._efName.getText().toString())) {
                Utils.showAlertSnackbar(v, "Chamber name is required", 0);
            } else if ((edit && _act._efName.getText().toString().equals(getChamberName(prevGuid)))
                    || GenericDAO.isDryChamberNameExists(_act._efName.getText().toString(), CachedInfo._lossId) == false) {
                if (edit == false) {
                    // saveDcInfo is evaluated as the argument before switchToAddAreas runs, so
                    // _chamberIdNb is already set when it is put into the intent.
                    switchToAddAreas(saveDcInfo());
                } else {
                    updateDcInfo();
                    _act.moveBack();
                }
                // Runs after either a create or an update, but not after a failed name check.
                Utils.updateLossTimeStamp(CachedInfo._lossId);
            } else {
                Utils.showAlertSnackbar(v, "Chamber name already exists for selected loss", 0);
            }
        } else {
            // Any view other than Save leaves the form without writing anything.
            _act.moveBack();
        }
    }


    /**
     * Passes the new chamber's GUID and numeric id, along with the level and area context the form
     * was opened with. The form then finishes, so Back does not return to it.
     */
    private void switchToAddAreas(String guid) {
        Intent i = new Intent(_act, AddAreaToDcActivity.class);
        i.putExtra("chamberid", guid);
        i.putExtra("chamberidnb", _chamberIdNb);
        i.putExtra("levelGuid", _act._dlGuid);
        i.putExtra("areaGuid", _act._areaGuid);
        i.putExtra("areaName", _act._areaName);
        i.putExtra("areaType", _act._areaType);
        i.putExtra("fromScreen", _act._fromScreen);
        _act.startActivity(i);
        _act.finish();
    }

    /**
     * Returns "" when no row matches or the query throws. A non-empty typed name then never equals
     * it, and onClick falls through to the duplicate-name check.
     */
    private String getChamberName(String guid) {
        String nm = "";
        Cursor cur = null;
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT CHAMBER_NM FROM DRY_CHAMBER WHERE GUID_TX=?", new String[]{guid});
            if (cur.moveToNext()) {
                nm = StringUtil.toString(cur.getString(0));
            }
        } catch (Throwable e) {
        }
        // Runs after the try whether or not the query succeeded.
        GenericDAO.closeCursor(cur);
        return nm;
    }

    /**
     * Only the name, description and DIRTY columns change; every other column of the row is left
     * as it was.
     */
    private void updateDcInfo() {
        ContentValues cv = new ContentValues();
        cv.put("CHAMBER_NM", StringUtil.toString(_act._efName.getText().toString()));
        cv.put("CHAMBER_DESC", StringUtil.toString(_act._efDesc.getText().toString()));
        //set dirty for edit
        cv.put("DIRTY", 1);
        try {
            DBInitializer.getDbHelper().updateRowsWithArgs("DRY_CHAMBER", cv, "GUID_TX=?", prevGuid);
        } catch (Throwable e) {
        }
    }

    /**
     * Inserts the chamber, then adds its logs and copies the drying factors. The new GUID is
     * returned even if the insert throws, because the exception is swallowed.
     */
    private String saveDcInfo() {
        ContentValues cv = new ContentValues();
        String rowkey = StringUtil.getGuid();
        // The loss's numeric id becomes the chamber's PARENT_ID_NB, while PARENT_ID_TX below holds
        // the loss GUID.
        String parentIdNbForDcObj = GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_id_nb();
        // The current millisecond clock, as a decimal string, serves as the chamber's numeric id.
        _chamberIdNb = System.currentTimeMillis() + "";
        /*** set as dirty for sync to happen*/
        cv.put("DIRTY", 1);
        cv.put("CHAMBER_ID_NB", _chamberIdNb);
        cv.put("PARENT_ID_NB", parentIdNbForDcObj);
        cv.put("CHAMBER_NM", StringUtil.toString(_act._efName.getText().toString()));
        cv.put("CHAMBER_DESC", StringUtil.toString(_act._efDesc.getText().toString()));
        cv.put("PARENT_ID_TX", CachedInfo._lossId);
        cv.put("ACTIVE", "1");
        cv.put("GUID_TX", rowkey);
        cv.put("CREATION_DT", StringUtil.getCreationOrUpdateDt());
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

        try {
            DBInitializer.getDbHelper().insertRow("DRY_CHAMBER", cv);
            // The loss is flagged as changed only when it was created on this device.
            if (GenericDAO.lossCreatedOnDevice()) {
                GenericDAO.updateLossChangedStatus("1");
            }
            // Both steps need the row that was just inserted. If the insert throws, they are
            // skipped.
            saveDCLoginfo(rowkey);
            updateDryingFactors(rowkey);
        } catch (Throwable e) {
        }

        return rowkey;
    }

    /**
     * Copies per-loss values onto the new chamber. The cursor column indexes 0 to 9 follow the
     * SELECT list order, so adding or reordering a selected column means renumbering the getString
     * calls.
     */
    private void updateDryingFactors(String dcGuid) {
        String sql = "SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX,BOD_FACTOR,BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,DTL_DEHHU_CALC  FROM LOSS WHERE GUID_TX=?";
        Cursor cur = null;
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{CachedInfo._lossId});
            ContentValues cv = new ContentValues();
            if (cur.moveToNext()) {
                cv.put("BOD_INDEX", cur.getString(0));
                cv.put("BC_INDEX", cur.getString(1));
                cv.put("HVAC_INDEX", cur.getString(2));
                cv.put("WC_INDEX", cur.getString(3));
                cv.put("TBE_INDEX", cur.getString(4));
                cv.put("BOD_FACTOR", cur.getString(5));
                cv.put("BC_FACTOR", cur.getString(6));
                cv.put("HVAC_FACTOR", cur.getString(7));
                cv.put("WEATHER_FACTOR", cur.getString(8));
                // Unlike the other values, this one is computed rather than copied from the loss
                // row.
                cv.put("CLASS_FACTOR", getClassFactor(dcGuid));
                cv.put("DTL_DEHHU_CALC", cur.getString(9));
                // The chamber is updated only when the loss row was found.
                updateDcProprties(dcGuid, cv);
            }
        } catch (Throwable e) {
        }
        GenericDAO.closeCursor(cur);
    }

    /**
     * Looks up the CLASS factor for the highest class id among the dry areas under this chamber,
     * and falls back to 1.0 when there is no class, no matching active row, or the query fails.
     */
    private float getClassFactor(String dcGuid) {
        String maxclass = "";
        float classFac = 1.0f;
        try {
            maxclass = StringUtil.toString(GenericDAO.getMaxClassIdFromDryAreaUnderDc(dcGuid, "1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtil.isEmpty(maxclass)) {
            // Round-trips through int to drop formatting such as leading zeros, so "03" is looked
            // up as "3". A non-numeric value throws here, outside any local try, and reaches the
            // caller's catch.
            maxclass = String.valueOf(Integer.parseInt(maxclass));
            String sql = "SELECT FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS  WHERE DEHU_FACTOR='CLASS' AND FACTOR_ITEM_ID=? AND ACTIVE=1";
            Cursor cur = null;
            try {
                cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, new String[]{maxclass});
                if (cur.moveToNext()) {
                    classFac = cur.getFloat(0);
                }
            } catch (Throwable e) {
            }
            GenericDAO.closeCursor(cur);
        }
        return classFac;
    }

    /**
     * Re-reads the chamber and updates the row by the GUID stored on it.
     */
    private void updateDcProprties(String dcGuid, ContentValues cv) {
        DryChamber dc = GenericDAO.getDryChamber(dcGuid, "1");
        try {
            DBInitializer.getDbHelper().updateRowsWithArgs("DRY_CHAMBER", cv, "GUID_TX=?", dc.get_guid_tx());
        } catch (Throwable e) {
        }
    }

    /**
     * Creates the chamber's two default logs: order 1, code A, named HVAC, and order 2, code I,
     * named Inside (Wet). Both are parented to dcGuid.
     */
    private void saveDCLoginfo(String dcGuid) {
        try {
            ContentValues cv = new ContentValues();
            String rowkey = StringUtil.getGuid();
            Calendar cal = Calendar.getInstance();
            long logIdNb = cal.getTimeInMillis();
            String dt = StringUtil.getCreationOrUpdateDt();
            cv.put("LOG_ID_NB", logIdNb);
            cv.put("CREATION_DT", dt);
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cv.put("LOG_ORD_NB", "1");
            cv.put("LOG_NM", "HVAC");
            cv.put("LOG_CD", "A");
            cv.put("GUID_TX", rowkey);
            cv.put("PARENT_ID_TX", dcGuid);
            cv.put("ACTIVE", "1");
            DBInitializer.getDbHelper().insertRow("DRY_LOG", cv);
            if (GenericDAO.lossCreatedOnDevice()) {
                GenericDAO.updateLossChangedStatus("1");
            }
            ContentValues insideDryLog = new ContentValues();
            // The time is read again and kept above the first log's LOG_ID_NB, so both logs get
            // distinct numbers.
            logIdNb = Math.max(Calendar.getInstance().getTimeInMillis(), logIdNb + 1);
            dt = StringUtil.getCreationOrUpdateDt();
            insideDryLog.put("LOG_ID_NB", logIdNb);
            insideDryLog.put("CREATION_DT", dt);
            insideDryLog.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            insideDryLog.put("LOG_ORD_NB", "2");
            insideDryLog.put("LOG_NM", "Inside (Wet)");
            insideDryLog.put("LOG_CD", "I");
            insideDryLog.put("GUID_TX", StringUtil.getGuid());
            insideDryLog.put("PARENT_ID_TX", dcGuid);
            insideDryLog.put("ACTIVE", "1");
            rowkey = StringUtil.getGuid();
            DBInitializer.getDbHelper().insertRow("DRY_LOG", insideDryLog);
            if (GenericDAO.lossCreatedOnDevice()) {
                GenericDAO.updateLossChangedStatus("1");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
