package com.fenrotix.mitigation.util.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.RuleItems;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every query here swallows failures inside its try and returns a default such as an empty list,
 * false, "" or a partial list. Callers cannot tell "no data" from "query failed".
 */
public class GenericDAO extends BaseDAO {
    public static ArrayList<RuleItems> getRuleItems(String ruleId) {
        ArrayList<RuleItems> rules = new ArrayList<RuleItems>();
        String[] wheres = {ruleId};
        // A row counts as active when ACTIVE is NULL, '1', or 'true' in any letter case.
        String query = "SELECT DISTINCT RULE_ID_NB" +
                ",CAT_CD,ITEM_CD,"
                + "ITEM_NOTE,GUID_TX,ITEM_UNIT"
                + " FROM RULEITEMS WHERE RULE_ID_NB=?" + " AND (IFNULL(ACTIVE,'1')= '1' OR UPPER(ACTIVE)='TRUE')";
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(query, wheres);
            RuleItems item = null;
            while (cur.moveToNext()) {
                int cnt = 0;
                item = new RuleItems();
                item.set_ruleIdNb(cur.getString(cnt));
                item.set_catCode(cur.getString(++cnt));
                item.set_itemCode(cur.getString(++cnt));
                item.set_itemDesc(cur.getString(++cnt));
                // Column positions must follow the SELECT list. GUID_TX sits at index 4 and is
                // skipped. Because it is part of DISTINCT, rows that differ only by GUID still
                // come back as separate items.
                ++cnt; //skip GUID
                item.set_itemUnit(cur.getString(++cnt));
                rules.add(item);
            }
        } catch (Throwable th) {
        }
        // The close sits after the catch, so it also runs when the query or a column read fails.
        closeCursor(cur);
        return rules;
    }

    /**
     * Reports whether at least one active detail row exists for the parent, with a NULL ACTIVE
     * counted as active. An error yields false.
     */
    public static boolean isDryLogDetailHasReading(String parentId) {
        String[] wheres = {parentId};
        String query = "SELECT GUID_TX FROM DRY_LOG_DETAIL WHERE PARENT_ID_TX=? AND (ACTIVE='1' OR ACTIVE IS NULL)";
        SQLiteDatabase db = null;
        Cursor cur = null;
        boolean isHasReading = false;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(query, wheres);
            isHasReading = cur.moveToNext();
        } catch (Throwable th) {
        }
        closeCursor(cur);
        return isHasReading;
    }

    public static boolean isDateWithinRangeForStrtDt(String parentId, String strtDt) throws ParseException {
        String query = "SELECT PROPERTYVALUE FROM FloorObjectProperties WHERE PARENTID=? AND PROPERTYNAME='StoppedAt'";
        String[] wheres = {parentId};
        boolean isHasReading = false;
        SQLiteDatabase db = null;
        Cursor cur = null;
        Date insStrtDt = null;
        Date stopDt = null;
        String stopDtStr = null;
        // Reading the stop date first creates an empty StoppedAt row when none exists, so this
        // check writes to the database as a side effect.
        if (!isPropertyNameExists("StoppedAt", parentId)) {
            createNewRowInFloorObject(parentId, "StoppedAt", "");
        }
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(query, wheres);
            if (cur.moveToNext()) {
                stopDtStr = cur.getString(0);
                // An empty stored stop date accepts any start date. For example, an argument one
                // day before the stored stop returns true, the same instant returns true, and one
                // day after returns false.
                if (!StringUtil.isEmpty(stopDtStr)) {
                    try {
                        // stopDt holds the parsed argument and insStrtDt holds the stored
                        // StoppedAt value. If either fails to parse, it stays null, and the
                        // comparison below throws. The outer catch then turns that into false.
                        stopDt = Utils.parseDate(strtDt);
                        insStrtDt = Utils.parseDate(stopDtStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // the given start date must not lie after the stored stop date
                    if (!stopDt.after(insStrtDt) && (stopDt.before(insStrtDt) || stopDt.equals(insStrtDt)))
                        isHasReading = true;
                } else
                    isHasReading = true;
            }
        } catch (Throwable th) {
        }
        closeCursor(cur);
        return isHasReading;
    }

    public static void createNewRowInFloorObject(String parentId, String propertyName, String propertyValue) {
        ContentValues c = new ContentValues();
        c.put("ParentId", parentId);
        // FloorId is taken from the dry area that owns this floor object's parent, looked up with
        // the "1" flag.
        String _floorId = getDryArea(getFloorObject(parentId).get_parentId(), "1").get_parent_id_tx();
        c.put("FloorId", _floorId);
        c.put("PropertyName", propertyName);
        c.put("PropertyValue", propertyValue);
        c.put("Active", "1");
        c.put("CREATION_DT", StringUtil.getUTCTime2());
        c.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        try {
            // The row is written through CustomSQLHelper. Any insert failure is silently ignored,
            // so a caller re-reading the property may still find no row.
            CustomSQLHelper.insertRowToFoProps(parentId, _floorId, propertyName, propertyValue, "1", StringUtil.getUTCTime2(), SupervisorInfo.supervisor_id, "", "", "1");
        } catch (Throwable th) {
        }
    }

    /**
     * Unlike the start-date check, this does not create a missing StartedAt row. With no row the
     * result is false, and with an empty value it is true. It returns true only when the stored
     * start is not after the given date.
     */
    public static boolean isDateWithinRangeForStopDt(String parentId, String strtDt) throws ParseException {
        String query = "SELECT PROPERTYVALUE FROM FloorObjectProperties WHERE PARENTID=? AND PROPERTYNAME='StartedAt'";
        String[] wheres = {parentId};
        boolean isHasReading = false;
        SQLiteDatabase db = null;
        Cursor cur = null;
        Date insStrtDt = null;
        Date stopDt = null;
        String stopDtStr = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(query, wheres);
            if (cur.moveToNext()) {
                stopDtStr = cur.getString(0);
                if (!StringUtil.isEmpty(stopDtStr)) {
                    try {
                        insStrtDt = Utils.parseDate(stopDtStr);
                        stopDt = Utils.parseDate(strtDt);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // the stored start date must not lie after the given stop date
                    if (!insStrtDt.after(stopDt) && (insStrtDt.before(stopDt) || insStrtDt.equals(stopDt)))
                        isHasReading = true;
                } else
                    isHasReading = true;
            }
        } catch (Throwable th) {
        }
        closeCursor(cur);
        return isHasReading;
    }

    /**
     * Returns true only when the first StoppedAt row exists and holds a non-empty value. Unlike
     * the range checks, it never creates the row.
     */
    public static boolean isStopDateAvailable(String parentId) {
        String[] wheres = {parentId};
        String query = "SELECT PROPERTYVALUE FROM FloorObjectProperties WHERE PARENTID=? AND PROPERTYNAME='StoppedAt'";
        Cursor cur = null;
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().
                    rawQuery(query, wheres);
            if (cur.moveToNext()) {
                boolean empty = StringUtil.isEmpty(cur.getString(0));
                // The cursor is closed here because the early return skips the close below.
                closeCursor(cur);
                return !empty;
            }
        } catch (Throwable th) {
        }
        closeCursor(cur);
        return false;
    }

    public static boolean isDynamicRecordExists(String formId, String active) {
        boolean isDynamicRecordExist = false;
        // PROJECTID is compared upper-cased against the current LOSSID, so the project match
        // ignores case. ACTIVE must equal the given text exactly.
        String query = "SELECT * FROM DYNAMIC_RECORD WHERE FORMID=? and upper(PROJECTID)=? AND ACTIVE=?";
        String[] queryParm = {formId, Utils.getKeyValue("LOSSID").toUpperCase(), active};
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(query, queryParm);
            if (cur.moveToNext()) {
                isDynamicRecordExist = true;
            }

        } catch (Throwable th) {
        }

        closeCursor(cur);
        return isDynamicRecordExist;
    }

    public static boolean isDynamicRecordExists(String formId, String parentId, String active) {
        boolean isDynamicRecordExist = false;
        // This variant adds an exact parentid match to the same project and ACTIVE filters.
        String query = "SELECT * FROM DYNAMIC_RECORD WHERE FORMID=? and parentid=? and upper(PROJECTID)=? AND ACTIVE=?";
        String[] queryParm = {formId, parentId, Utils.getKeyValue("LOSSID").toUpperCase(), active};
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(query, queryParm);
            if (cur.moveToNext()) {
                isDynamicRecordExist = true;
            }

        } catch (Throwable th) {
        }

        closeCursor(cur);
        return isDynamicRecordExist;
    }


    /**
     * Returns the project's own workflow steps for the current LOSSID, with a null ACTIVE counted
     * as active. Order numbers are reassigned 1..n in DisplayOrder order rather than copied. An
     * error returns the rows read so far.
     */
    public static ArrayList<WorkGroupItems> getLossBasedWokFlow() {

        ArrayList<WorkGroupItems> workFlow = new ArrayList<WorkGroupItems>();
        SQLiteDatabase db = null;
        Cursor cur = null;
        int orderNb = 1;
        try {
            String lossId = Utils.getKeyValue("LOSSID");
            String loss_query = "SELECT distinct ProjectId,ModuleCode,StepId,StepName,DisplayName,DisplayOrder,ACTIVE " +
                    "FROM ProjectWorkflowItems " +
                    " WHERE IFNULL(ACTIVE,1)=1 " +
                    "AND PROJECTID=? order by displayorder";
            String[] wheres = {lossId};
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(loss_query, wheres);
            // The count check only skips the loop. An empty result already returns an empty list.
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    WorkGroupItems workGroupRow = new WorkGroupItems();
                    workGroupRow.set_stepNm(cur.getString(cur.getColumnIndex("StepName")));
                    workGroupRow.set_dispNm(cur.getString(cur.getColumnIndex("DisplayName")));
                    workGroupRow.set_orderNb(String.valueOf(orderNb));
                    orderNb++;
                    workFlow.add(workGroupRow);
                }
            }

        } catch (Throwable th) {
        }
        closeCursor(cur);
        return workFlow;
    }

    public static ArrayList<WorkGroupItems> getWorkFlowBasedOnInsAndFranchise() {
        ArrayList<WorkGroupItems> workFlow = new ArrayList<WorkGroupItems>();
        int orderNb = 1;
        // A project-specific workflow takes precedence, and the template lookup below runs only
        // when that list is empty.
        workFlow = getLossBasedWokFlow();
        if (workFlow != null && workFlow.size() > 0) return workFlow;

        DBHelper helper = DBInitializer.getDbHelper();
        try {
            // These two updates run on every call that reaches this point, before the template
            // query. They disable the CLASSNCATEGORY step and backfill blank JOB_TYPE values with
            // WATER. A failure is only logged.
            helper.performFun2("UPDATE WF_STEP SET IsActive='0' WHERE StepName=?", "CLASSNCATEGORY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            helper.performFun2("UPDATE WF_GROUP_ITEMS SET JOB_TYPE='WATER' WHERE (LENGTH(JOB_TYPE)=0 OR IFNULL(JOB_TYPE,'')='')");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Loss hdrLoss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String jobType = "WATER";
        // A missing job type defaults to WATER so it matches the WATER backfill and the CASE
        // mapping in the query.
        if (StringUtil.isEmpty(hdrLoss.get_jobType())) {
            jobType = "WATER";
        } else {
            jobType = hdrLoss.get_jobType();
        }

        String insurer = StringUtil.toString(hdrLoss.get_lossInsuranceNm());

        String franId = hdrLoss.get_franid();
        String listOfIns = insurer;
        // Each assignment tier yields PARENT_ID values under the loss's PRI_ACCT_CD: rank 0 is a
        // parent assigned to both this insurer ('IC') and this franchise ('FR'), rank 1 is
        // insurer-only with no 'FR' row, rank 2 is franchise-only with no 'IC' row, and rank 3 is
        // a 'SYSTEM' franchise row with no 'IC' row. Group items are then matched on job type,
        // where any JOB_TYPE outside FIRE, CONSTRUCTION and WATER counts as WATER, and are ordered
        // by abs(ORDER_NB).
        String SQL = "SELECT " +
                "WGI.GUID_TX, " +
                " W.StepName, " +
                " WGI.DISP_NM, " +
                " WGI.DATA_STATUS, " +
                " WGI.ORDER_NB, " +
                " WGI.ACTIVE, " +
                " WGI.JOB_TYPE " +
                " FROM (  " +
                "SELECT * " +
                " FROM ( " +
                " SELECT DISTINCT WA.PARENT_ID, " +
                " 0 AS RANK " +
                " FROM WF_ASSIGN WA " +
                " INNER JOIN " +
                " WF_ASSIGN WA1 " +
                " ON WA1.ASSIGN_TYPE = 'FR' AND " +
                " WA1.ASSIGN_TO = :FRANID AND " +
                " WA.PARENT_ID = WA1.PARENT_ID AND " +
                " WA.PRI_ACCT_CD = WA1.PRI_ACCT_CD " +
                " WHERE WA.ASSIGN_TYPE = 'IC' AND " +
                " WA.ASSIGN_TO = :INSURER AND " +
                " WA.PRI_ACCT_CD = :PRIACCTCD " +
                " UNION " +
                " SELECT DISTINCT WA.PARENT_ID, " +
                " 1 AS RANK " +
                " FROM WF_ASSIGN WA " +
                " LEFT JOIN " +
                " WF_ASSIGN WA1 " +
                " ON WA1.ASSIGN_TYPE = 'FR' AND " +
                " WA.PARENT_ID = WA1.PARENT_ID AND " +
                " WA.PRI_ACCT_CD = WA1.PRI_ACCT_CD " +
                " WHERE WA.ASSIGN_TYPE = 'IC' AND " +
                " WA.ASSIGN_TO = :INSURER AND " +
                " WA.PRI_ACCT_CD = :PRIACCTCD AND " +
                " WA1.GUID_TX IS NULL " +
                " UNION " +
                " SELECT DISTINCT WA.PARENT_ID, " +
                " 2 AS RANK " +
                " FROM WF_ASSIGN WA " +
                " LEFT JOIN " +
                " WF_ASSIGN WA1 " +
                " ON WA1.ASSIGN_TYPE = 'IC' AND " +
                " WA.PARENT_ID = WA1.PARENT_ID AND " +
                " WA.PRI_ACCT_CD = WA1.PRI_ACCT_CD " +
                " WHERE WA.ASSIGN_TYPE = 'FR' AND " +
                " WA.ASSIGN_TO = :FRANID AND " +
                " WA.PRI_ACCT_CD = :PRIACCTCD AND " +
                " WA1.GUID_TX IS NULL " +
                " UNION " +
                " SELECT DISTINCT WA.PARENT_ID, " +
                " 3 AS RANK " +
                " FROM WF_ASSIGN WA " +
                " LEFT JOIN " +
                " WF_ASSIGN WA1 " +
                " ON WA1.ASSIGN_TYPE = 'IC' AND " +
                " WA.PARENT_ID = WA1.PARENT_ID AND " +
                " WA.PRI_ACCT_CD = WA1.PRI_ACCT_CD " +
                " WHERE WA.ASSIGN_TYPE = 'FR' AND " +
                " WA.ASSIGN_TO = 'SYSTEM' AND " +
                " WA.PRI_ACCT_CD = :PRIACCTCD AND " +
                " WA1.GUID_TX IS NULL " +
                " ) " +
                " GROUP BY PARENT_ID, " +
                " RANK " +
                " HAVING RANK = min(RANK) " +
                " ) " +
                " WA " +
                " INNER JOIN " +
                " WF_GROUP_ITEMS WGI " +
                " ON WA.PARENT_ID = WGI.PARENT_ID AND " +
                " IFNULL(WGI.ACTIVE,'1') = '1' AND " +
                " CASE WHEN WGI.JOB_TYPE IN ('FIRE', 'CONSTRUCTION', 'WATER') " +
                " THEN WGI.JOB_TYPE" +
                " ELSE 'WATER' " +
                " END = :JOBTYPE " +
                " INNER JOIN " +
                " WF_STEP W " +
                " ON W.WFStepId = WGI.ITEM_ID AND " +
                " IFNULL(W.ISACTIVE,'1') = '1' " +
                " order by abs(ORDER_NB)";
        // values are inlined as SQL literals, so embedded quotes are doubled
        SQL = SQL.replace(":PRIACCTCD", "'" + String.valueOf(hdrLoss.get_pri_acct_cd()).replace("'", "''") + "'");
        // String.valueOf turns a null id into the text "null", so a null franchise id or insurer
        // is matched as the literal 'null' rather than failing.
        SQL = SQL.replace(":FRANID", "'" + String.valueOf(franId).replace("'", "''") + "'");
        SQL = SQL.replace(":INSURER", "'" + String.valueOf(listOfIns).replace("'", "''") + "'");
        SQL = SQL.replace(":JOBTYPE", "'" + String.valueOf(jobType).replace("'", "''") + "'");

        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(SQL, null);
            while (cur.moveToNext()) {
                WorkGroupItems workGroupRow = new WorkGroupItems();
                int cnt = 0;
                workGroupRow.set_guid_tx(cur.getString(cnt));
                workGroupRow.set_stepNm(cur.getString(++cnt));
                workGroupRow.set_dispNm(cur.getString(++cnt));
                workGroupRow.set_dataStatus(cur.getString(++cnt));
                // Steps are renumbered 1..n in query order, so the stored ORDER_NB (column 4) only
                // affects sorting and is never copied.
                workGroupRow.set_orderNb(String.valueOf(orderNb));
                orderNb++;
                // Index 5 is WGI.ACTIVE. JOB_TYPE (index 6) is selected but not read.
                workGroupRow.set_active(cur.getString(5));
                workFlow.add(workGroupRow);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        closeCursor(cur);
        return workFlow;
    }

    /**
     * Tries three tiers in turn and returns the first one that yields rows: workflows assigned to
     * the insurer ('IC'), then to the franchise id ('FR'), then to 'SYSTEM'. An empty or "N/A" job
     * type is set to WATER on the loaded loss before querying.
     */
    public static ArrayList<WorkGroupItems> getWorkFlowBasedOnInsAndFranchise_old() {
        SQLiteDatabase db = null;
        Cursor cur = null;
        int orderNb = 1;
        Loss hdrLoss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        if (StringUtil.isEmpty(hdrLoss.get_jobType())) {
            hdrLoss.set_jobType("WATER");
        } else if ("N/A".equalsIgnoreCase(hdrLoss.get_jobType())) {
            hdrLoss.set_jobType("WATER");
        }
        String jobType = hdrLoss.get_jobType();
        ArrayList<WorkGroupItems> workFlow = new ArrayList<WorkGroupItems>();
        workFlow = getLossBasedWokFlow();
        if (workFlow != null && workFlow.size() > 0) return workFlow;

        // With no insurer name this returns an empty list, even though the franchise and SYSTEM
        // tiers might have matched.
        if (StringUtil.isEmpty(hdrLoss.get_lossInsuranceNm()))
            return new ArrayList<WorkGroupItems>();
        String[] wheres = {jobType, hdrLoss.get_lossInsuranceNm(), hdrLoss.get_pri_acct_cd()};
        String[] wheres1 = {jobType, hdrLoss.get_franid(), hdrLoss.get_pri_acct_cd()};
        String[] wheres2 = {jobType, hdrLoss.get_pri_acct_cd()};
        try {
            DBHelper helper = DBInitializer.getDbHelper();
            try {
                helper.performFun2("UPDATE WF_STEP SET IsActive='0' WHERE StepName=?", "CLASSNCATEGORY");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                helper.performFun2("UPDATE WF_GROUP_ITEMS SET JOB_TYPE='WATER' WHERE (LENGTH(JOB_TYPE)=0 OR IFNULL(JOB_TYPE,'')='')");
            } catch (Exception e) {
                e.printStackTrace();
            }
            db = helper.getWritableDatabase();
            cur = db.rawQuery("SELECT DISTINCT WGI.GUID_TX, W.StepName, WGI.DISP_NM, WGI.DATA_STATUS, WGI.ORDER_NB, WGI.ACTIVE FROM WF_GROUP_ITEMS WGI INNER JOIN WF_STEP W ON W.WFStepId = WGI.ITEM_ID  INNER JOIN WF_ASSIGN WA ON WA.PARENT_ID = WGI.PARENT_ID where WGI.JOB_TYPE =? AND WA.ASSIGN_TO = ?  AND WA.ASSIGN_TYPE = 'IC' AND IFNULL(WGI.ACTIVE,'1') = '1'   AND  IFNULL(W.ISACTIVE,'1') = '1'  AND WA.PRI_ACCT_CD = ? order by abs(ORDER_NB)", wheres);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    WorkGroupItems workGroupRow = new WorkGroupItems();
                    int cnt = 0;
                    workGroupRow.set_guid_tx(cur.getString(cnt));
                    workGroupRow.set_stepNm(cur.getString(++cnt));
                    workGroupRow.set_dispNm(cur.getString(++cnt));
                    workGroupRow.set_dataStatus(cur.getString(++cnt));
                    workGroupRow.set_orderNb(String.valueOf(orderNb));
                    orderNb++;
                    workGroupRow.set_active(cur.getString(5));
                    workFlow.add(workGroupRow);
                }
            } else {
                closeCursor(cur);
                cur = db.rawQuery("SELECT DISTINCT WGI.GUID_TX, W.StepName, WGI.DISP_NM, WGI.DATA_STATUS, WGI.ORDER_NB, WGI.ACTIVE FROM WF_GROUP_ITEMS WGI INNER JOIN WF_STEP W ON W.WFStepId = WGI.ITEM_ID  INNER JOIN WF_ASSIGN WA ON WA.PARENT_ID = WGI.PARENT_ID where WGI.JOB_TYPE =? AND WA.ASSIGN_TO in (?)  AND WA.ASSIGN_TYPE = 'FR' AND IFNULL(WGI.ACTIVE,'1') = '1'   AND  IFNULL(W.ISACTIVE,'1') = '1'  AND WA.PRI_ACCT_CD = ? order by abs(ORDER_NB)", wheres1);

                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        WorkGroupItems workGroupRow = new WorkGroupItems();
                        int cnt = 0;
                        workGroupRow.set_guid_tx(cur.getString(cnt));
                        workGroupRow.set_stepNm(cur.getString(++cnt));
                        workGroupRow.set_dispNm(cur.getString(++cnt));
                        workGroupRow.set_dataStatus(cur.getString(++cnt));
                        workGroupRow.set_orderNb(String.valueOf(orderNb));
                        orderNb++;
                        workGroupRow.set_active(cur.getString(5));
                        workFlow.add(workGroupRow);
                    }
                } else {
                    cur = db.rawQuery("SELECT DISTINCT WGI.GUID_TX, W.StepName, WGI.DISP_NM, WGI.DATA_STATUS, WGI.ORDER_NB, WGI.ACTIVE FROM WF_GROUP_ITEMS WGI INNER JOIN WF_STEP W ON W.WFStepId = WGI.ITEM_ID  INNER JOIN WF_ASSIGN WA ON WA.PARENT_ID = WGI.PARENT_ID where WGI.JOB_TYPE =? AND WA.ASSIGN_TO in ('SYSTEM')  AND WA.ASSIGN_TYPE = 'FR' AND IFNULL(WGI.ACTIVE,'1') = '1'   AND  IFNULL(W.ISACTIVE,'1') = '1'  AND WA.PRI_ACCT_CD = ? order by abs(ORDER_NB)", wheres2);
                    if (cur.getCount() > 0) {
                        while (cur.moveToNext()) {
                            WorkGroupItems workGroupRow = new WorkGroupItems();
                            int cnt = 0;
                            workGroupRow.set_guid_tx(cur.getString(cnt));
                            workGroupRow.set_stepNm(cur.getString(++cnt));
                            workGroupRow.set_dispNm(cur.getString(++cnt));
                            workGroupRow.set_dataStatus(cur.getString(++cnt));
                            workGroupRow.set_orderNb(String.valueOf(orderNb));
                            orderNb++;
                            workGroupRow.set_active(cur.getString(5));
                            workFlow.add(workGroupRow);
                        } //************** From system ******************//
                    }
                }
            }
        } catch (Throwable th) {

        }
        closeCursor(cur);
        return workFlow;
    }


    /**
     * Returns TEMPLATE_DESC from the first active row for the project, template and tag. It
     * returns "" when no row matches and null when the column is NULL.
     */
    public static String getStoreDataForCpricing(String templateId, String projectId, String $isClassicEnable, int tag) {
        String result = "";
        String query = "SELECT TEMPLATE_CLASSIC_DESC,TEMPLATE_DESC  "
                + " FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE "
                + " WHERE PROJECT_ID_TX=? AND TEMPLATE_ID_TX=? and (active='1' or upper(active)='TRUE' OR active is null) and tag=?";
        SQLiteDatabase db = null;
        String whereParams[] = {projectId, templateId, String.valueOf(tag)};
        Cursor cur = null;
        boolean isclassic = false;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(query, whereParams);
            if (cur.moveToNext()) {
                String classicDesc = cur.getString(0);
                String cpriceDesc = cur.getString(1);
                isclassic = !StringUtil.isEmpty(classicDesc);
                result = cpriceDesc;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return result;
    }


    public static String getTemplateStoreDataByVersion(String templateId, String projectId, String $isClassicEnable, int tag) {
        String result = "";
        String query = "SELECT TEMPLATE_DESC  "
                + " FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE ";
        // The active filter applies only when the flag is non-empty. Otherwise inactive rows can
        // also be returned.
        if (!StringUtil.isEmpty($isClassicEnable))
            query += " WHERE PROJECT_ID_TX=? AND TEMPLATE_ID_TX=? and (active='1' or upper(active)='TRUE' OR active is null) and tag=?";
        else
            query += " WHERE PROJECT_ID_TX=? AND TEMPLATE_ID_TX=? and tag=?";

        SQLiteDatabase db = null;
        String whereParams[] = {projectId, templateId, String.valueOf(tag)};
        Cursor cur = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cur = db.rawQuery(query, whereParams);
            if (cur.moveToNext()) {
                result = cur.getString(0);
            }
        } catch (Throwable th) {
        }
        closeCursor(cur);
        return result;
    }


}
