package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.Rules;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Builds the list of status rules that apply to the current loss.
 */
public class GenericDAO extends BaseDAO {

    /**
     * Returns the rules whose check finds something missing for the loss stored under "LOSSID",
     * followed by the extra entries appended after the loop. If a failure occurs, it returns
     * whatever was collected up to that point; it never returns null.
     */
    public static ArrayList<Rules> getRuleStatusList(Activity callingContext, boolean is_subscription_clear) {

        // A settings row with FRANID 'SYSTEM' matches every loss franchise, and one with an empty
        // insurance name matches every insurance name. Because of the left join, a loss with no
        // matching setting still yields one row; its null ACTIVE passes the filter and its null
        // text code matches no branch below.
        String sql = "SELECT\tdistinct TEXT_CODE,[TEXT_MESSAGE],[TYPE],TYPECODE, CASE TYPECODE WHEN 'H' THEN 0 WHEN 'W' THEN 1 WHEN 'I' THEN 2 END OrderNo,QueryText,RULE_ID FROM LOSS left JOIN STATUS_RULE_SETTING SRS ON (LOSS.FRANID = (CASE WHEN SRS.FRANID = 'SYSTEM' THEN LOSS.FRANID ELSE SRS.FRANID END)) AND ifnull(LOSS.INSURANCE_NM,'')  = (CASE WHEN IfNULL(SRS.INSURANCE_NM,'') = '' THEN ifnull(LOSS.INSURANCE_NM,'') ELSE ifnull(SRS.INSURANCE_NM,'') END) " +
                "WHERE Loss.GUID_TX =? AND IfNULL(SRS.ACTIVE,'true') = 'true'";

        // The same loss id is bound as the GUID here and as PARENT_ID_NB in the PAD_DATES counts
        // below.
        String[] arg_values = new String[]{Utils.getKeyValue("LOSSID")};

        ArrayList<Rules> subList = new ArrayList<Rules>();
        Cursor rule_status_cur = null;

        try {
            DBHelper dbh = DBInitializer.getDbHelper();
            rule_status_cur = dbh.getWritableDatabase().rawQuery(sql, arg_values);
            Loss mitigationLoss = getLoss(Utils.getKeyValue("LOSSID"), "1");

            // Rows come back in query order, since there is no ORDER BY. OrderNo is only stored on
            // each rule, with H=0, W=1 and I=2. Branches without their own catch let an exception
            // reach the outer catch, which ends the loop, so later rows are not evaluated.
            while (rule_status_cur.moveToNext()) {

                String textcode = rule_status_cur.getString(0);
                String text_message = rule_status_cur.getString(1);
                String type = rule_status_cur.getString(2);
                String typecode = rule_status_cur.getString(3);
                int orderno = rule_status_cur.getInt(4);
                String querytext = rule_status_cur.getString(5);
                String rule_id = rule_status_cur.getString(6);
                // A rule object is built for every row but is added only when its check fails.
                Rules rule = new Rules();

                if ("NTMG".equalsIgnoreCase(textcode)) {
                    // This rule is raised only when no notes are found and the workflow has a
                    // NOTES step.
                    if (NotesDAO.getMicaNotesByCategories(new String[0]).isEmpty()) {
                        rule.set_textCode(textcode);
                        rule.set_formCode(textcode);
                        rule.set_type(type);
                        rule.set_typeCode(typecode);
                        rule.set_textMessage(text_message);
                        rule.set_orderNo(orderno);
                        rule.setRuleId(rule_id);
                        if (Utils.workFlowHasStep("NOTES")) {
                            subList.add(rule);
                        }
                    }
                } else if ("ICDM".equalsIgnoreCase(textcode)) {
                    // The rule is raised when no active "ID" date exists. A date counts as active
                    // when ACTIVE is null, '1', or 'true' in any case.
                    String query1 = "SELECT COUNT(*) FROM PAD_DATES WHERE PARENT_ID_NB=? AND TYPE='ID' AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
                    Cursor curs1 = null;
                    try {
                        curs1 = dbh.getWritableDatabase().rawQuery(query1, arg_values);
                        if (curs1.moveToNext()) {
                            if (curs1.getInt(0) == 0) {
                                rule.set_textCode(textcode);
                                rule.set_formCode(textcode);
                                rule.set_type(type);
                                rule.set_typeCode(typecode);
                                rule.set_textMessage(text_message);
                                rule.set_orderNo(orderno);
                                rule.setRuleId(rule_id);
                                subList.add(rule);
                            }
                        }
                    } finally {
                        closeCursor(curs1);
                    }
                } else if ("SVDT".equalsIgnoreCase(textcode)) {
                    // This is the same check for "SD" dates, except that TYPE is compared
                    // case-insensitively here.
                    String query1 = "SELECT COUNT(*) FROM PAD_DATES WHERE PARENT_ID_NB=? AND UPPER(TYPE)='SD' AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
                    Cursor curs1 = null;
                    try {
                        curs1 = dbh.getWritableDatabase().rawQuery(query1, arg_values);
                        if (curs1.moveToNext()) {
                            if (curs1.getInt(0) == 0) {
                                rule.set_textCode(textcode);
                                rule.set_formCode(textcode);
                                rule.set_type(type);
                                rule.set_typeCode(typecode);
                                rule.set_textMessage(text_message);
                                rule.set_orderNo(orderno);
                                rule.setRuleId(rule_id);
                                subList.add(rule);
                            }
                        }
                    } catch (Throwable ex) {
                        // a failing check for this rule is skipped silently
                    } finally {
                        closeCursor(curs1);
                    }
                } else if ("MMPS".equalsIgnoreCase(textcode)) {
                    // no check is made for this rule
                } else if ("CTCL".equalsIgnoreCase(textcode)) {
                    String query1 = "Select IfNULL(DRY_AREA.CAT_ID_NB,'0') ,IfNULL(DRY_AREA.CLS_ID_NB,'0'), DRY_AREA.GUID_TX from DRY_AREA "
                            + "Inner Join DRY_LEVEL On DRY_AREA.Parent_Id_Tx = DRY_LEVEL.Guid_Tx "
                            + " Inner Join Loss L On L.GUID_TX = DRY_LEVEL.PARENT_ID_TX "
                            + " WHERE L.GUID_TX =? "
                            + " AND (DRY_AREA.CAT_ID_NB = '0' or DRY_AREA.CAT_ID_NB is null)"
                            + "or (DRY_AREA.CLS_ID_NB = '0' or DRY_AREA.CLS_ID_NB is null)"
                            + "And IfNull(DRY_AREA.Active,'1') = '1' And IfNull(DRY_LEVEL.Active,'1') = '1'";
                    Cursor curs1 = null;
                    try {
                        curs1 = dbh.getWritableDatabase().rawQuery(query1, arg_values);
                        // Only the first returned area is checked.
                        if (curs1.moveToNext()) {
                            if (isAreaAddedToChamber(curs1.getString(2))) {
                                rule.set_textCode(textcode);
                                rule.set_formCode(textcode);
                                rule.set_type(type);
                                rule.set_typeCode(typecode);
                                rule.set_textMessage(text_message);
                                rule.set_orderNo(orderno);
                                subList.add(rule);
                            }
                        }
                    } finally {
                        closeCursor(curs1);
                    }
                } else if ("INSM".equalsIgnoreCase(textcode)) {
                    String query1 = "SELECT ifnull(INSURANCE_NM,'') FROM LOSS L WHERE GUID_TX=?";
                    boolean isInsNmEmpty = false;
                    Cursor curs1 = null;

                    try {
                        curs1 = dbh.getWritableDatabase().rawQuery(query1, arg_values);
                        if (curs1.moveToNext()) {
                            String insNm = curs1.getString(0);
                            // A name that is empty or is "<N/A>", in any case, counts as missing.
                            if (!StringUtil.isEmpty(insNm) && !"<N/A>".equalsIgnoreCase(insNm)) {
                                isInsNmEmpty = false;
                            } else {
                                isInsNmEmpty = true;
                            }

                            if (isInsNmEmpty) {
                                rule.set_textCode(textcode);
                                rule.set_formCode(textcode);
                                rule.set_type(type);
                                rule.set_typeCode(typecode);
                                rule.set_textMessage(text_message);
                                rule.set_orderNo(orderno);
                                rule.setRuleId(rule_id);
                                subList.add(rule);
                            }
                        }
                    } finally {
                        closeCursor(curs1);
                    }
                } else if ("MIPI".equalsIgnoreCase(textcode)) {
                    ArrayList<LossPictures> losPics = getLossPicsForIconUtils(
                            Utils.getKeyValue("LOSSID"),
                            "1");
                    // A null list is treated the same as an empty one.
                    if (losPics == null || losPics.size() == 0) {
                        rule.set_textCode(textcode);
                        rule.set_formCode(textcode);
                        rule.set_type(type);
                        rule.set_typeCode(typecode);
                        rule.set_textMessage(text_message);
                        rule.set_orderNo(orderno);
                        rule.setRuleId(rule_id);
                        if (Utils.workFlowHasStep("PICTURES")) {
                            subList.add(rule);
                        }
                    }
                } else if ("LBPI".equalsIgnoreCase(textcode)) {
                    // no check is made for this rule
                } else if ("NOAT".equalsIgnoreCase(textcode)) {
                    if (!isLossHasActivity()) {
                        rule.set_textCode(textcode);
                        rule.set_formCode(textcode);
                        rule.set_type(type);
                        rule.set_typeCode(typecode);
                        rule.set_textMessage(text_message);
                        rule.set_orderNo(orderno);
                        rule.setRuleId(rule_id);
                        subList.add(rule);
                    }
                } else if ("MISC".equalsIgnoreCase(textcode)) {
                    if (!StringUtil.isEmpty(querytext)) {
                        // Encoded carriage returns and line feeds become spaces so that the stored
                        // query reads as one line.
                        querytext = querytext.replace("&#xD;", " ").replace(
                                "&#xA;", " ");
                    }

                    // A query without the "%@" placeholder is never run, so this rule is dropped.
                    // Only the quoted form '%@' is turned into a bound parameter, which is then
                    // given the loss GUID.
                    if (!StringUtil.isEmpty(querytext) && querytext.indexOf("%@") >= 0) {
                        querytext = querytext.replace("'%@'", "?").replace(
                                "DRYLOG", "DRY_LOG");
                        DBHelper dbhelper = DBInitializer.getDbHelper();
                        Cursor misc_cur = null;
                        try {
                            misc_cur = dbhelper.getWritableDatabase().rawQuery(
                                    querytext, new String[]{mitigationLoss.get_guid_tx()});
                            // The rule applies when the query's first column is 0. A query that
                            // returns no rows raises nothing.
                            if (misc_cur.moveToNext() && misc_cur.getInt(0) == 0) {
                                rule.set_textCode(textcode);
                                rule.set_formCode(textcode);
                                rule.set_type(type);
                                rule.set_typeCode(typecode);
                                rule.set_textMessage(text_message);
                                rule.set_orderNo(orderno);
                                subList.add(rule);
                            }
                        } catch (Exception e) {
                            // a failing rule query is skipped
                        } finally {
                            closeCursor(misc_cur);
                        }

                    }
                } else if ("ACTITEM".equalsIgnoreCase(textcode)) {
                    if (!StringUtil.isEmpty(querytext)) {
                        // Encoded "<" in both of its forms is restored before running. Unlike MISC
                        // and PREDEFINED, this branch runs the query even without the "%@"
                        // placeholder.
                        querytext = querytext.replace("&lt;", "<")
                                .replace("%3C", "<").replace("'%@'", "?")
                                .replace("DRYLOG", "DRY_LOG");
                        String[] guidArgs = new String[]{mitigationLoss.get_guid_tx()};
                        DBHelper dbhelper = DBInitializer.getDbHelper();
                        Cursor misc_cur = null;
                        try {
                            misc_cur = dbhelper.getWritableDatabase().rawQuery(
                                    querytext, guidArgs);
                            // Here a first column of 1 raises the rule, which is the reverse of
                            // MISC, where 0 does.
                            if (misc_cur.moveToNext() && misc_cur.getInt(0) == 1) {
                                rule.set_textCode(textcode);
                                rule.set_formCode(textcode);
                                rule.set_type(type);
                                rule.set_typeCode(typecode);
                                rule.set_textMessage(text_message);
                                rule.set_orderNo(orderno);
                                try {
                                    // This overrides the text code set as form code above when the
                                    // query supplies a second column.
                                    rule.set_formCode(StringUtil.toString(misc_cur.getString(1)));
                                } catch (Throwable err) {
                                    // the query may not return a form code column
                                }
                                subList.add(rule);
                                // The action item is created only after the rule has been added to
                                // the list.
                                createActionItem(textcode, text_message);
                            }
                        } catch (Exception e) {
                            // a failing rule query is skipped
                        } finally {
                            closeCursor(misc_cur);
                        }
                    }
                } else if ("PREDEFINED".equalsIgnoreCase(textcode)) {
                    if (!StringUtil.isEmpty(querytext) && querytext.indexOf("%@") >= 0) {
                        querytext = querytext.replace("&lt;", "<")
                                .replace("%3C", "<").replace("'%@'", "?")
                                .replace("DRYLOG", "DRY_LOG");
                        DBHelper dbhelper = DBInitializer.getDbHelper();
                        String[] guidArgs = new String[]{mitigationLoss.get_guid_tx()};
                        Cursor misc_cur = null;
                        try {
                            misc_cur = dbhelper.getWritableDatabase().rawQuery(
                                    querytext, guidArgs);
                            if (misc_cur.moveToNext() && misc_cur.getInt(0) == 1) {
                                rule.set_textCode(textcode);
                                rule.set_formCode(textcode);
                                rule.set_type(type);
                                rule.set_typeCode(typecode);
                                rule.set_textMessage(StringUtil.toString(text_message));
                                rule.set_orderNo(orderno);
                                try {
                                    rule.set_formCode(StringUtil.toString(misc_cur.getString(1)));
                                } catch (Throwable err) {
                                    // the query may not return a form code column
                                }
                                // A picture-related message is kept only when the workflow has a
                                // PICTURES step, the same as MIPI.
                                if (text_message.toUpperCase().contains("PICTURE")) {
                                    if (Utils.workFlowHasStep("PICTURES")) {
                                        subList.add(rule);
                                    }
                                } else {
                                    subList.add(rule);
                                }
                            }
                        } catch (Exception e) {
                            // a failing rule query is skipped
                        } finally {
                            closeCursor(misc_cur);
                        }
                    }
                }
            }

        } catch (Throwable tr) {
            // The error is only printed, and the partial list continues on to the appended
            // entries.
            tr.printStackTrace();
        } finally {
            closeCursor(rule_status_cur);
        }
        // These entries are appended even when the loop stopped on an exception. Only the
        // subscription info depends on the flag; the other four are always added, in this order.
        if (is_subscription_clear) {
            addModuleSubscriptionInfo(subList, callingContext);
        }
        addSketchPictureEntry(subList);
        addActionItemEntries(subList, callingContext);

        addDateEntries(subList, callingContext);

        addEqpStartStopEntries(subList, callingContext);
        return subList;
    }

}
