package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.AreaforPicture;
import com.fenrotix.mitigation.beans.ComplianceAlerts;
import com.fenrotix.mitigation.beans.ComplianceNotes;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.SortbyAlertLevel;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Collections;

public class GenericDAO extends BaseDAO {

    /**
     * Walks active levels of the loss, then each level's active areas. It collects floor objects
     * of the given type under each area. Type is upper-cased on both sides, so the match ignores
     * case. An exception stops the walk, and the objects gathered so far are returned.
     */
    private static ArrayList<FloorObject> getFoForLoss(String lossId, String type) {
        Cursor cursor = null;
        final ArrayList<FloorObject> secondTier = new ArrayList<FloorObject>();
        try {
            final ArrayList<DryLevel> levels = getDryLevels(lossId, "1");
            for (DryLevel rec : levels) {
                ArrayList<DryArea> areas = getDryAreas(rec.get_guid_tx(), "1");
                for (DryArea area : areas) {
                    String[] params = new String[]{area.get_guid_tx(), type.toUpperCase()};
                    // Active means ACTIVE is NULL, '1', or any case of 'true'. The same rule is
                    // used on every table in this class.
                    cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery
                            (
                                    "SELECT UNIQUEID,PARENTID FROM FLOOROBJECT WHERE PARENTID=? AND UPPER(TYPE)=? and (ifnull(active,'1')='1' or upper(active)='TRUE')", params
                            );
                    while (cursor.moveToNext()) {
                        FloorObject object = new FloorObject();
                        object.set_uniqueId(cursor.getString(0));
                        object.set_parentId(cursor.getString(1));
                        secondTier.add(object);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        closeCursor(cursor);
        return secondTier;
    }

    /**
     * Lists active Equipment floor objects that sit inside an IrregularShape or Stairway object.
     * That object must be an active DRY_AREA, and the area must belong to an active level. The
     * areaId argument matches FOE.PARENTID. The type label is: OTHER uses OtherType, falling back
     * to SubType; AIRMOVER uses AirmoverType; RESCUEMAT is used literally; anything else uses
     * SubType. Example: level "L1", area "Kitchen", name "A1", airmover type "X" gives DisplayName
     * "Kitchen [L1] > A1 [X]" and DisplayPrefix "L1.Kitchen.A1(X)". In SQLite, || with any NULL
     * part makes the whole display value NULL.
     */
    public static ArrayList<AreaforPicture> areaEquipmentforPicture(String areaId) {
        ArrayList<AreaforPicture> dryAreas = new ArrayList<AreaforPicture>();
        Cursor cursor = null;
        try {
            String[] params = new String[]{areaId};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery
                    (
                            "SELECT UniqueId AS Id,       Name,       AREA_NM || ' [' || LEVEL_NM || '] > ' || Name || ' [' || (CASE WHEN upper(EquipmentType) = 'OTHER' THEN IFNULL(OtherType,SUBTYPE) WHEN upper(EquipmentType) = 'AIRMOVER' THEN AirmoverType WHEN upper(EquipmentType) =  'RESCUEMAT' THEN 'RESCUEMAT' ELSE SubType END) || ']' AS DisplayName,\n" +
                                    "       LEVEL_NM || '.' || AREA_NM || '.' || Name || '(' || (CASE WHEN upper(EquipmentType) = 'OTHER' THEN IFNULL(OtherType,SUBTYPE) WHEN upper(EquipmentType) = 'AIRMOVER' THEN AirmoverType WHEN upper(EquipmentType)='RESCUEMAT' THEN 'RESCUEMAT' ELSE SubType END) || ')' AS DisplayPrefix\n" +
                                    "  FROM (           SELECT DL.LEVEL_NM,                  DA.AREA_NM,                  FOE.UniqueId,                  FOE.Name,                  (                      SELECT PropertyValue                        FROM FloorObjectProperties                       WHERE PropertyName = 'EquipmentType' AND                              ParentId = FOE.UniqueId                  )                  AS EquipmentType,                  (                      SELECT PropertyValue                        FROM FloorObjectProperties                       WHERE PropertyName = 'SubType' AND                              ParentId = FOE.UniqueId                  )                  AS SubType,                  (                      SELECT PropertyValue                        FROM FloorObjectProperties                       WHERE upper(PropertyName) = 'AIRMOVERTYPE' AND                              ParentId = FOE.UniqueId                  )                  AS AirmoverType,                  (                      SELECT PropertyValue                        FROM FloorObjectProperties                       WHERE PropertyName = 'OtherType' AND                              ParentId = FOE.UniqueId                  )                  AS OtherType             FROM FloorObject FOE                  INNER JOIN                  FloorObject FOA ON FOE.ParentId = FOA.UniqueId AND                                      FOA.Type IN ('IrregularShape', 'Stairway') AND                                      (ifnull(FOA.ACTIVE, '1') = '1' OR                                       upper(foa.active) = 'TRUE')                   INNER JOIN                  DRY_AREA DA ON FOA.UniqueId = DA.GUID_TX AND                                  (ifnull(DA.ACTIVE, '1') = '1' OR                                   upper(da.active) = 'TRUE')                  INNER JOIN                  DRY_LEVEL DL ON DA.PARENT_ID_TX = DL.GUID_TX AND                                   (ifnull(DL.ACTIVE, '1') = '1' OR                                    upper(dl.active) = 'TRUE') AND                                   FOE.PARENTID = ?            WHERE FOE.Type = 'Equipment' AND                   (ifnull(FOE.ACTIVE, '1') = '1' OR                    upper(foe.active) = 'TRUE')       )"
                            , params
                    );
            // Column order in the SELECT is Id, Name, DisplayName, DisplayPrefix. Each setter
            // below reads by that position.
            while (cursor.moveToNext()) {
                final AreaforPicture rec = new AreaforPicture();
                rec.set_dname(cursor.getString(2));
                rec.set_dprefix(cursor.getString(3));
                rec.set_id(cursor.getString(0));
                rec.set_name(cursor.getString(1));
                dryAreas.add(rec);
            }
        } catch (Throwable ignored) {
        }
        closeCursor(cursor);
        return dryAreas;
    }

    /**
     * Lists areas under one level (parentId), each under an active level. Example: level "L1",
     * area "Kitchen" gives DisplayName "L1  > Kitchen" (two spaces before >) and DisplayPrefix
     * "L1.Kitchen".
     */
    public static ArrayList<AreaforPicture> areaforPicture(String parentId) {
        ArrayList<AreaforPicture> dryAreas = new ArrayList<AreaforPicture>();
        Cursor cursor = null;
        try {
            String[] params = new String[]{parentId};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery
                    (
                            "SELECT DA.GUID_TX AS Id,       DA.AREA_NM AS Name,       DL.LEVEL_NM || '  > ' || DA.AREA_NM AS DisplayName,       DL.LEVEL_NM || '.' || DA.AREA_NM AS DisplayPrefix  FROM DRY_AREA DA       INNER JOIN       DRY_LEVEL DL ON DA.PARENT_ID_TX = DL.GUID_TX AND                        (ifnull(DL.ACTIVE, '1') = '1' OR                         upper(dl.active) = 'TRUE')  WHERE (ifnull(DA.ACTIVE, '1') = '1' OR         upper(da.active) = 'true') AND        Da.PARENT_ID_TX = ?"
                            , params
                    );
            while (cursor.moveToNext()) {
                final AreaforPicture rec = new AreaforPicture();
                rec.set_dname(cursor.getString(2));
                rec.set_dprefix(cursor.getString(3));
                rec.set_id(cursor.getString(0));
                rec.set_name(cursor.getString(1));
                dryAreas.add(rec);
            }
        } catch (Throwable ignored) {
        }
        closeCursor(cursor);
        return dryAreas;
    }

    /**
     * Levels of a loss in the same AreaforPicture shape as the area lists. Name, display name and
     * prefix are all the level name.
     */
    public static ArrayList<AreaforPicture> getDryLevelsForPictureGuidline(String lossId) {
        ArrayList<AreaforPicture> dryAreas = new ArrayList<AreaforPicture>();
        Cursor cursor = null;
        try {
            String[] params = new String[]{lossId};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery
                    (
                            "SELECT DL.GUID_TX AS Id,DL.LEVEL_NM AS Name,DL.LEVEL_NM AS DisplayName,DL.LEVEL_NM AS DisplayPrefix FROM DRY_LEVEL DL WHERE (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE')  AND DL.PARENT_ID_TX=?",
                            params
                    );
            while (cursor.moveToNext()) {
                final AreaforPicture rec = new AreaforPicture();
                rec.set_dname(cursor.getString(2));
                rec.set_dprefix(cursor.getString(3));
                rec.set_id(cursor.getString(0));
                rec.set_name(cursor.getString(1));
                dryAreas.add(rec);
            }
        } catch (Throwable ignored) {
        }
        closeCursor(cursor);
        return dryAreas;
    }

    /**
     * Returns the decoded key from the first matching row. Returns "" when there is no row or the
     * lookup fails, so callers cannot tell the two cases apart.
     */
    public static String getManuFacKey(String manufacId) {
        Cursor cursor = null;
        String keyVal = "";
        try {
            String[] params = new String[]{manufacId};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery
                    (
                            "SELECT ManufacturerKey FROM QSManufacturerKeys WHERE ManufacturerID=?",
                            params
                    );
            if (cursor.moveToNext()) {
                keyVal = StringUtil.getDecodedData1(cursor.getString(0));
            }
        } catch (Throwable ignored) {
        }
        closeCursor(cursor);
        return keyVal;
    }

    /**
     * Returns 0 on any failure, the same value as an empty QSEquipmentModel table.
     */
    public static int getQsEqpCount() {
        Cursor cursor = null;
        int cnt = 0;
        try {
            String[] params = new String[]{};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
                    "SELECT COUNT(*) FROM QSEquipmentModel", params);
            if (cursor.moveToNext()) {
                cnt = cursor.getInt(0);
            }
        } catch (Throwable ignored) {
        }
        closeCursor(cursor);
        return cnt;
    }

    /**
     * Columns 0 to 9 are read by position from SELECT *, so they depend on the ComplianceNotes
     * table's column order. The last three are read by name. If a named column is missing,
     * getColumnIndex gives -1 and the read throws. The catch then returns only the notes built
     * before that row.
     */
    public static ArrayList<ComplianceNotes> getComplianceNotesForExport(String lossId) {
        ArrayList<ComplianceNotes> noteList = new ArrayList<ComplianceNotes>();
        Cursor cursor = null;
        try {
            String[] params = new String[]{lossId};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT * FROM ComplianceNotes WHERE ProjectId=?", params);
            while (cursor.moveToNext()) {
                ComplianceNotes notes = new ComplianceNotes();
                notes.setNoteId(cursor.getString(0));
                notes.setProjectId(cursor.getString(1));
                notes.setComplianceId(cursor.getString(2));
                notes.setNote(StringUtil.toString(cursor.getString(3)));
                notes.setNoteType(StringUtil.toString(cursor.getString(4)));
                notes.setActive(StringUtil.toString(cursor.getString(5)));
                notes.setCreatedBy(cursor.getString(6));
                notes.setCreatedOn(StringUtil.toString(cursor.getString(7)));
                notes.setCreatedName(StringUtil.toString(cursor.getString(8)));
                notes.setCompilanceType(StringUtil.toString(cursor.getString(9)));
                notes.setItemId(cursor.getString(cursor.getColumnIndex("ItemId")));
                notes.setItemType(cursor.getString(cursor.getColumnIndex("ItemType")));
                notes.setTripId(cursor.getString(cursor.getColumnIndex("TRIPID")));
                noteList.add(notes);
            }
        } catch (Throwable ignored) {

        }
        closeCursor(cursor);
        return noteList;
    }

    /**
     * True when at least one Android DEV_TRIP compliance row exists for the loss. Any query
     * failure reports false.
     */
    public static final boolean hasDevTripComplianceAlets(String lossId) {
        boolean hasComp = false;
        Cursor cur = null;
        try {
            String[] params = new String[]{lossId};
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT * FROM ProgramCompliance WHERE ProjectId=? AND UPPER(DEVICETYPE) = 'ANDROID'  and compliancetype='DEV_TRIP'",
                    params
            );
            if (cur.moveToNext()) hasComp = true;
        } catch (Throwable ignored) {

        }
        closeCursor(cur);
        return hasComp;
    }

    /**
     * Same check as hasDevTripComplianceAlets, but for DEV_GEN rules.
     */
    public static final boolean hasDevGenComplianceAlets(String lossId) {
        boolean hasComp = false;
        Cursor cur = null;
        try {
            String[] params = new String[]{lossId};
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT * FROM ProgramCompliance WHERE ProjectId=? AND UPPER(DEVICETYPE) = 'ANDROID'  and compliancetype='DEV_GEN'",
                    params
            );
            if (cur.moveToNext()) hasComp = true;
        } catch (Throwable ignored) {

        }
        closeCursor(cur);
        return hasComp;
    }

    /**
     * Builds the general (DEV_GEN) alert list by running each rule's stored query. Each result row
     * must have the layout (status code, message, item id, item type[, target id]). Only rows with
     * a status code above 0 become alerts. Each ComplianceId appears at most once, so only the
     * first qualifying row of a rule is kept. The final order comes from SortbyAlertLevel, not
     * from the ORDER BY in the rule query.
     */
    public static ArrayList<ComplianceAlerts> getCompAlertHeader(String lossId) {
        Cursor cur = null, cur1 = null;
        ArrayList<ComplianceAlerts> list = new ArrayList<ComplianceAlerts>();
        ComplianceAlerts compalert = null;
        ArrayList<String> comList = new ArrayList<String>();
        String qry = "";
        try {
            String[] params = new String[]{lossId};
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT distinct ComplianceId,ComplianceName,ComplianceDescription,QueryText,AlertLevel,ValidateWithNote,ComplianceType  FROM ProgramCompliance WHERE ProjectId=? AND UPPER(DEVICETYPE) = 'ANDROID'  and compliancetype='DEV_GEN' order by compliancetype desc,cast(alertlevel as integer)",
                    params
            );
            while (cur.moveToNext()) {
                // The stored rule text is formatted and then has its loss placeholder filled in.
                // replaceAll treats the second argument as a regex replacement, so the lossId text
                // is substituted through that mechanism.
                qry = formatQryTxt(cur.getString(3));
                qry = qry.replaceAll("###LOSSID###", lossId);
                // The inner try isolates one rule. A rule whose query fails is logged and skipped,
                // and the remaining rules still run.
                try {
                    cur1 = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, new String[]{});
                    while (cur1.moveToNext()) {
                        if (cur1.getInt(0) > 0) {
                            compalert = new ComplianceAlerts();
                            compalert.setComplianceId(cur.getString(0));
                            compalert.setCompianceName(cur.getString(1));
                            compalert.setAlertLevel(cur.getString(4));
                            compalert.setStatusCode(cur1.getInt(0));
                            compalert.setStatusMessage(cur1.getString(1));
                            compalert.setValidationWithNotes(StringUtil.toString(cur.getString(5)));
                            compalert.setComplianceType(cur.getString(6));
                            compalert.setItemId(cur1.getString(2));
                            compalert.setItemType(cur1.getString(3));
                            // Target id is the optional fifth column. Rules that return only four
                            // columns leave it unset instead of dropping the alert.
                            try {
                                compalert.setTargetId(StringUtil.toString(cur1.getString(4)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A level-2 alert that already has a note is lowered to level 1
                            if ("2".equalsIgnoreCase(compalert.getAlertLevel())
                                    && getComplianceNotes(Utils.getKeyValue("LOSSID"), compalert.getComplianceId(),
                                    compalert.getComplianceType(), compalert.getItemId(), compalert.getItemType(), "") != null) {
                                compalert.setAlertLevel("1");
                            }
                            // DEHU alerts are shown only while the dehumidifier is started and not
                            // yet stopped. A DEHU row that fails this test still does not block a
                            // later row of the same rule, because nothing is added to comList.
                            if ("DEHU".equalsIgnoreCase(compalert.getItemType())) {
                                if (!MitigationExceptionUtils.isDehuStopped(compalert.getItemId())) {
                                    if (MitigationExceptionUtils.isDehuStarted(compalert.getItemId())) {
                                        if (!comList.contains(compalert.getComplianceId()))
                                            list.add(compalert);
                                        // comList is appended even when the id is already present.
                                        // Only the contains check matters for deduplication.
                                        comList.add(compalert.getComplianceId());
                                    }
                                }
                            } else {
                                if (!comList.contains(compalert.getComplianceId())) list.add(compalert);
                                comList.add(compalert.getComplianceId());
                            }
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    closeCursor(cur1);
                }
            }
        } catch (Throwable ignored) {

        } finally {
            closeCursor(cur);
        }
        Collections.sort(list, new SortbyAlertLevel());
        return list;
    }

    /**
     * Trip-level (DEV_TRIP) alerts. The rule query runs outside the try, so a failure there
     * propagates to the caller instead of returning an empty list. Every result row becomes an
     * alert, with no status-code filter, no DEHU filter and no deduplication. Rule rows use a
     * different layout: column 1 is item id, 2 is item type, 3 is message, 4 is target id.
     */
    public static ArrayList<ComplianceAlerts> getComplianceAlertsByTrip(String lossId, String tripId) {
        Cursor cur = null, cur1 = null;
        ArrayList<ComplianceAlerts> list = new ArrayList<ComplianceAlerts>();
        ComplianceAlerts compalert = null;
        String qry = "";
        String[] params = new String[]{lossId};
        cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
                "SELECT ComplianceId,ComplianceName,ComplianceDescription,QueryText,AlertLevel,ValidateWithNote,ComplianceType  FROM ProgramCompliance WHERE compliancetype='DEV_TRIP' and ProjectId=? AND  UPPER(DEVICETYPE) = 'ANDROID' ORDER BY ALERTLEVEL DESC",
                params);
        try {
            while (cur.moveToNext()) {
                qry = formatQryTxt(cur.getString(3));
                qry = qry.replaceAll("###LOSSID###", lossId);
                // Both ###LOSSID### and ###TRIPID### placeholders are filled, so trip rules can
                // scope their result to one trip.
                qry = qry.replaceAll("###TRIPID###", tripId);
                try {
                    cur1 = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, new String[]{});
                    while (cur1.moveToNext()) {
                        compalert = new ComplianceAlerts();
                        compalert.setComplianceId(cur.getString(0));
                        compalert.setCompianceName(cur.getString(1));
                        compalert.setAlertLevel(cur.getString(4));
                        compalert.setValidationWithNotes(cur.getString(5));
                        compalert.setStatusMessage(cur1.getString(3));
                        compalert.setComplianceType(cur.getString(6));
                        compalert.setItemId(cur1.getString(1));
                        compalert.setItemType(cur1.getString(2));
                        try {
                            compalert.setTargetId(StringUtil.toString(cur1.getString(4)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // TripId is read by name. If the rule query has no such column,
                        // getColumnIndex gives -1, getString throws, and the trip id stays unset
                        // without dropping the alert.
                        try {
                            compalert.setTripId(StringUtil.toString(cur1.getString(cur1.getColumnIndex("TripId"))));
                        } catch (Throwable th) {
                        }

                        // Unlike the general lists, the note lookup here includes the alert's trip
                        // id. A note on another trip therefore does not lower this alert.
                        if ("2".equalsIgnoreCase(compalert.getAlertLevel())
                                && getComplianceNotes(Utils.getKeyValue("LOSSID"), compalert.getComplianceId(),
                                compalert.getComplianceType(), compalert.getItemId(), compalert.getItemType(),
                                compalert.getTripId()) != null) {
                            compalert.setAlertLevel("1");
                        }
                        list.add(compalert);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    closeCursor(cur1);
                }
            }
        } catch (Throwable ignored) {

        }
        closeCursor(cur);
        Collections.sort(list, new SortbyAlertLevel());
        return list;
    }

    /**
     * Runs a single DEV_GEN rule (compId) for the loss. Column layout and the level-2 note rule
     * match getCompAlertHeader. Unlike that method, every qualifying row is kept, even several for
     * the same ComplianceId. Errors in the rule query are dropped silently.
     */
    public static ArrayList<ComplianceAlerts> getComplianceAlerts(String lossId, String compId) {
        Cursor cur = null, cur1 = null;
        ArrayList<ComplianceAlerts> alertList = new ArrayList<ComplianceAlerts>();
        ComplianceAlerts compalert = null;
        ArrayList<String> comList = new ArrayList<String>();
        String qry = "";
        try {
            String[] params = new String[]{lossId, compId};
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(
                    "SELECT ComplianceId,ComplianceName,ComplianceDescription,QueryText,AlertLevel,ValidateWithNote,ComplianceType  FROM ProgramCompliance WHERE compliancetype='DEV_GEN' and ProjectId=? AND COMPLIANCEID=? AND UPPER(DEVICETYPE) = 'ANDROID'",
                    params);
            while (cur.moveToNext()) {
                qry = formatQryTxt(cur.getString(3));
                qry = qry.replaceAll("###LOSSID###", lossId);
                try {
                    cur1 = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, new String[]{});
                    while (cur1.moveToNext()) {
                        if (cur1.getInt(0) > 0) {
                            compalert = new ComplianceAlerts();
                            compalert.setComplianceId(cur.getString(0));
                            compalert.setCompianceName(cur.getString(1));
                            compalert.setAlertLevel(cur.getString(4));
                            compalert.setStatusCode(cur1.getInt(0));
                            compalert.setStatusMessage(cur1.getString(1));
                            compalert.setValidationWithNotes(StringUtil.toString(cur.getString(5)));
                            compalert.setComplianceType(cur.getString(6));
                            compalert.setItemId(cur1.getString(2));
                            compalert.setItemType(cur1.getString(3));
                            try {
                                compalert.setTargetId(StringUtil.toString(cur1.getString(4)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                compalert.setTripId(StringUtil.toString(cur1.getString(cur1.getColumnIndex("TRIPID"))));
                            } catch (Throwable th) {
                            }
                            if ("2".equalsIgnoreCase(compalert.getAlertLevel())
                                    && getComplianceNotes(Utils.getKeyValue("LOSSID"), compalert.getComplianceId(),
                                    compalert.getComplianceType(), compalert.getItemId(), compalert.getItemType(), "") != null) {
                                compalert.setAlertLevel("1");
                            }
                            // Same DEHU rule as the header list: only dehumidifiers that are
                            // started and not stopped.
                            if ("DEHU".equalsIgnoreCase(compalert.getItemType())) {
                                if (!MitigationExceptionUtils.isDehuStopped(compalert.getItemId())) {
                                    if (MitigationExceptionUtils.isDehuStarted(compalert.getItemId())) {
                                        alertList.add(compalert);
                                        comList.add(compalert.getComplianceId());
                                    }
                                }
                            } else {
                                alertList.add(compalert);
                                comList.add(compalert.getComplianceId());
                            }
                        }
                    }
                } catch (Throwable ignored) {
                } finally {
                    closeCursor(cur1);
                }
            }
        } catch (Throwable ignored) {
        } finally {
            closeCursor(cur);
        }
        Collections.sort(alertList, new SortbyAlertLevel());
        return alertList;
    }
}
