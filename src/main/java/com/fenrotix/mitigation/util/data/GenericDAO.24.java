package com.fenrotix.mitigation.util.data;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SavedLossAdjustments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.custompricing.PriceLists;
import com.fenrotix.mitigation.beans.custompricing.PricingItems;
import com.fenrotix.mitigation.beans.custompricing.PricingSavedItems;
import com.fenrotix.mitigation.beans.custompricing.Pricing_Reference;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static lookups and inserts scoped to the loss whose id is stored under "LOSSID". ACTIVE columns
 * count a row as live when they are null, '1' or 'TRUE' in any case.
 */
public class GenericDAO extends BaseDAO {

    public static ArrayList<PricingSavedItems> getPricingSavedItems1(final String pricingTempId, boolean onlyActive) {
        ArrayList<PricingSavedItems> psItems = new ArrayList<PricingSavedItems>();
        Cursor c = null;
        SQLiteDatabase db = null;
        String query = null;
        String[] params = new String[]{pricingTempId, Utils.getKeyValue("LOSSID")};
        query = "SELECT ID,PARENT_ID_TX,CAT_CD,ITEM_CD,ITEM_NOTE,RATE_VALUE,QTY_VALUE,UNIT_VALUE,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,ACTIVE,VENDOR_CODE,PROJECT_ID,PARENT_TYPE,ISEDITED,PRICING_TEMP_ID,ITEM_DESC,ACTIVE FROM PRICING_SAVED_ITEMS WHERE PRICING_TEMP_ID =? AND PROJECT_ID=? ";

        try {
            // When onlyActive is false, inactive saved items are returned as well.
            if (onlyActive)
                query = query + " AND ( IFNULL(ACTIVE,'1') = '1' OR UPPER(ACTIVE) = 'TRUE') ";
            query = query + " ORDER BY PARENT_ID_TX,CREATION_DT";

            db = DBInitializer.getDbHelper().getWritableDatabase();

            c = db.rawQuery(query, params);
            while (c.moveToNext()) {
                PricingSavedItems psItem = new PricingSavedItems();
                psItem.set_id(c.getString(0));
                psItem.set_parentId(c.getString(1));
                psItem.set_catCd(c.getString(2));
                psItem.set_itemCd(c.getString(3));
                psItem.set_itemNote(c.getString(4));
                psItem.set_rateValue(c.getFloat(5));
                psItem.set_qtyValue(c.getFloat(6));
                psItem.set_unitValue(c.getString(7));
                psItem.set_creationUserId(c.getInt(8));
                psItem.set_creationDt(c.getString(9));
                psItem.set_updateUserId(c.getInt(10));
                psItem.set_updateDt(c.getString(11));
                psItem.set_active(c.getString(12));
                psItem.set_vendorCode(c.getString(13));
                psItem.set_projectId(c.getString(14));
                psItem.set_parentType(c.getString(15));
                psItem.set_isEdited(c.getString(16));
                psItem.set_priTempId(c.getString(17));
                psItem.set_itemDesc(c.getString(18));
                // Index 19 is ACTIVE selected a second time; this value replaces the one set from
                // index 12 just above.
                psItem.set_active(StringUtil.toString(c.getString(19)));
                psItems.add(psItem);
            }
        } catch (Throwable s) {
            s.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return psItems;
    }

    public static ArrayList<SavedLossAdjustments> getSavedLossCustomAdjustments(final String adjNo,
                                                                                final String pricingTempId) {

        ArrayList<SavedLossAdjustments> savedLossAdjustments = new ArrayList<SavedLossAdjustments>();
        // SELECT * is read by position below, so the index-to-setter mapping relies on the table's
        // column order. Only the first matching row is used.
        String query = "SELECT * FROM LOSS_CUSTOM_ADJUSTMENT WHERE LOSS_GUID=? and ADJ_ID_NB=? AND PRICING_TEMP_ID =? AND (UPPER(ACTIVE)='TRUE' OR ACTIVE='1' OR ACTIVE IS NULL)";
        Cursor cursor = null;

        SQLiteDatabase db = null;
        String[] params = new String[]{Utils.getKeyValue("LOSSID"), adjNo, pricingTempId};
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(query, params);
            if (cursor.moveToNext()) {
                SavedLossAdjustments la = new SavedLossAdjustments();
                la.set_lossAdjIdNB(cursor.getString(0));
                la.set_adjIdNb(cursor.getString(1));
                la.set_lossId(cursor.getString(2));
                la.set_valueDc(cursor.getFloat(3));
                la.set_creationDt(cursor.getString(4));
                la.set_creationUserId(cursor.getString(5));
                la.set_guidTx(cursor.getString(6));
                la.set_rateDc(cursor.getFloat(7));
                la.set_parentIdTx(cursor.getString(8));
                la.set_active(cursor.getString(9));
                savedLossAdjustments.add(la);
            }
        } catch (Throwable sqle) {
        } finally {
            closeCursor(cursor);
        }
        return savedLossAdjustments;
    }

    public static ArrayList<PriceLists> getCustomAvailablePriceLists(String prIId) {
        ArrayList<PriceLists> pListsTemp = null;
        SQLiteDatabase db = null;
        String query = null;
        Cursor cursor = null;
        Loss loss = null;
        String[] params = null;

        try {
            // NOT IN(?) binds one value, so only the price list with id prIId is excluded.
            query = "SELECT DISTINCT(PRL.PRL_ID),PRL.PRL_NM FROM PRICELISTS PRL INNER JOIN PRICING_FRANCHISE_PRICELIST PFP ON PRL.PRL_ID = PFP.PRL_ID AND "
                    + "(IFNULL(PFP.ACTIVE,'1')='1' OR UPPER(PFP.ACTIVE)='TRUE')"
                    + " AND "
                    + "(IFNULL(PRL.ACTIVE,'1')='1' OR UPPER(PRL.ACTIVE)='TRUE')"
                    + " WHERE PFP.PRL_ID NOT IN(?) AND UPPER(PFP.FRANID) IN(?,'SYSTEM') AND UPPER(PFP.PRI_ACCT_CD)=?";

            // Any failure here or in the query is caught, and the method returns null. It also
            // returns null when no price list matches.
            loss = getLoss(Utils.getKeyValue("LOSSID"), "1");

            params = new String[]{prIId, loss.get_franid(), loss.get_pri_acct_cd().toUpperCase()};
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(query, params);

            if (cursor != null && cursor.getCount() > 0) {
                pListsTemp = new ArrayList<PriceLists>();
                while (cursor.moveToNext()) {
                    PriceLists pv = new PriceLists();
                    pv.set_prlId(cursor.getString(0));
                    pv.set_prlName(cursor.getString(1));
                    pListsTemp.add(pv);
                }

            }
        } catch (Throwable sqle) {
            sqle.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return pListsTemp;
    }

    public static String getPriceListsName(final String prIId) {
        String query = "SELECT PRL_NM FROM PRICELISTS WHERE PRL_ID = ? AND "
                + "(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        Cursor cursor = null;
        String prlName = "";

        SQLiteDatabase db = null;
        try {
            String[] params = new String[]{prIId};
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(query, params);
            // Returns "" when the id has no active price list or the query fails.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                prlName = cursor.getString(0);
            }
        } catch (Exception sqle) {
            sqle.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return prlName;

    }

    // Fetches the price list for a zip code, falling back to the franchise (or system) default price list
    public static ArrayList<PriceLists> getCustomPriceListsIdUpdate(final String zipCode, String franchiseId) {
        String query;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<PriceLists> priceListRecords = null;
        PriceLists priceList;
        String[] params = null;

        try {
            // LVL is always 0 in this subquery, so ORDER BY X.LVL sets no preference. LIMIT 1
            // means the list holds at most one entry.
            query = "SELECT X.*,PL.PRL_NM FROM (SELECT PRL_ID,ZIP_CD,0 AS LVL FROM  prl_zip_codes WHERE ZIP_CD= ? AND ("
                    + "IFNULL(ACTIVE,'1') = '1' OR UPPER(ACTIVE) = 'TRUE'"
                    + ")) X INNER JOIN PRICELISTS PL ON PL.PRL_ID = X.PRL_ID INNER JOIN PRICING_FRANCHISE_PRICELIST PFP ON PL.PRL_ID = PFP.PRL_ID AND PFP.FRANID = ? where  ("
                    + "IFNULL(PL.ACTIVE,'1') = '1' OR UPPER(PL.ACTIVE) = 'TRUE'" + ") AND ("
                    + "IFNULL(PFP.ACTIVE,'1') = '1' OR UPPER(PFP.ACTIVE) = 'TRUE'" + ") ORDER BY X.LVL LIMIT 1";

            params = new String[]{zipCode, franchiseId};
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(query, params);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    priceListRecords = new ArrayList<PriceLists>();
                    if (cursor.moveToNext()) {
                        priceList = new PriceLists();
                        priceList.set_prlId(cursor.getString(0));
                        priceList.set_prFranId(cursor.getString(1));
                        // X.* is PRL_ID, ZIP_CD, LVL, so PRL_NM is at index 3 and index 1 holds
                        // the zip code, not a franchise id.
                        priceList.set_prlName(cursor.getString(3));
                        priceListRecords.add(priceList);
                    }
                    return priceListRecords;
                } else {
                    // Fallback: LVL is 0 for the franchise's own default price list and 1 for the
                    // SYSTEM one, so ORDER BY LVL LIMIT 1 picks the franchise default when it has
                    // one. A null DEFAULT_PRL counts as a default.
                    query = "SELECT X.*,PL.PRL_NM FROM"
                            + "(SELECT PRL_ID,FRANID,DEFAULT_PRL ,0 AS LVL,ACTIVE FROM  PRICING_FRANCHISE_PRICELIST WHERE FRANID = ? AND ( IFNULL(DEFAULT_PRL,'1') = '1' OR UPPER(DEFAULT_PRL) = 'TRUE') "
                            + "UNION "
                            + "SELECT PRL_ID,FRANID,DEFAULT_PRL,1 AS LVL,ACTIVE FROM  PRICING_FRANCHISE_PRICELIST WHERE FRANID = 'SYSTEM' AND ( IFNULL(DEFAULT_PRL,'1') = '1' OR UPPER(DEFAULT_PRL) = 'TRUE')) X "
                            + "INNER JOIN PRICELISTS PL ON PL.PRL_ID = X.PRL_ID where ( IFNULL(PL.ACTIVE,'1') = '1' OR UPPER(PL.ACTIVE) = 'TRUE') AND ( IFNULL(X.ACTIVE,'1') = '1' OR UPPER(X.ACTIVE) = 'TRUE') ORDER BY X.LVL LIMIT 1";
                    String[] params1 = new String[]{franchiseId};
                    // The zip cursor is closed before the field is reused; the finally block only
                    // closes whichever cursor is current.
                    closeCursor(cursor);
                    cursor = db.rawQuery(query, params1);

                    if (cursor.getCount() > 0) {
                        priceListRecords = new ArrayList<PriceLists>();
                        if (cursor.moveToNext()) {
                            priceList = new PriceLists();
                            priceList.set_prlId(cursor.getString(0));
                            priceList.set_prFranId(cursor.getString(1));
                            // X.* here is PRL_ID, FRANID, DEFAULT_PRL, LVL, ACTIVE, so PRL_NM
                            // lands at index 5. Index 1 is FRANID in this branch.
                            priceList.set_prlName(cursor.getString(5));
                            priceListRecords.add(priceList);
                        }
                        return priceListRecords;
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }


        return null;

    }

    // Saves notes, references and unassigned items in PRICING_SAVED_ITEMS
    public static void savePrItems(String catId, String itemCd,
                                   String unitVALUE, String parentIdTx, String pricingTempId,
                                   String parentType, String rateVX, String qtyVX, String itemNoteVX, String itemDesc, String att) {

        ContentValues cv = new ContentValues();
        cv.put("ID", StringUtil.getGuid());
        cv.put("PARENT_ID_TX", parentIdTx);
        cv.put("PRICING_TEMP_ID", pricingTempId);
        cv.put("CAT_CD", catId);
        cv.put("ITEM_CD", itemCd);
        // A null or empty note is stored as "", never as null.
        if (!StringUtil.isEmpty(itemNoteVX)) {
            itemNoteVX = itemNoteVX.replaceAll("%3C", "<");
            itemNoteVX = itemNoteVX.replaceAll("%3E", ">");
            // %26 is decoded before &lt; and &gt;, so a note holding "%26lt;" becomes "&lt;" and
            // then "<". Reordering these lines changes such results.
            itemNoteVX = itemNoteVX.replaceAll("%26", "&");
            itemNoteVX = itemNoteVX.replaceAll("&lt;", "<");
            itemNoteVX = itemNoteVX.replaceAll("&gt;", ">");
            cv.put("ITEM_NOTE", StringUtil.toString(itemNoteVX));
        } else {
            cv.put("ITEM_NOTE", "");
        }
        cv.put("RATE_VALUE", rateVX);
        cv.put("QTY_VALUE", qtyVX);
        cv.put("UNIT_VALUE", unitVALUE);
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        // One timestamp feeds both CREATION_DT and UPDATE_DT, so a new row starts with them equal.
        String _STRTIME = StringUtil.getUTCTime2();
        cv.put("CREATION_DT", _STRTIME);
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("UPDATE_DT", _STRTIME);
        cv.put("ACTIVE", "1");
        cv.put("VENDOR_CODE", "SYSTEMCODE");
        cv.put("PROJECT_ID", Utils.getKeyValue("LOSSID"));
        cv.put("PARENT_TYPE", parentType);
        cv.put("ISEDITED", "false");
        cv.put("ITEM_DESC", itemDesc);
        cv.put("DIRTY", 1);
        cv.put("ATT_VALUE", att);
        DBInitializer.getDbHelper();
        try {
            CustomSQLHelper.insertRowsToPrSavedItems(cv);
        } catch (Throwable sqle) {
            sqle.printStackTrace();
        }
    }

    // Saves a pricing item in PRICING_SAVED_ITEMS
    public static void savePrItems(PricingItems pItem, String parentIdTx, String pricingTempId,
                                   String parentType, String rateVX, String qtyVX, String itemNoteVX, String itemDesc, String att) {
        String catId = "", itemCd = "", vendorCode = "";
        String unitVALUE = "";
        String itemDescription = "";

        // With an item, the description comes from getPricingItemsDesc and the itemDesc argument
        // is ignored. Without one, the vendor is SYSTEMCODE and the caller's itemDesc is stored.
        if (pItem != null) {
            catId = StringUtil.toString(pItem._catCd);
            itemCd = StringUtil.toString(pItem._itemCd);
            unitVALUE = StringUtil.toString(pItem.getUnitValue());
            vendorCode = StringUtil.toString(pItem._vendorCode);
            itemDescription = getPricingItemsDesc(catId, itemCd);

        } else {
            vendorCode = "SYSTEMCODE";
            itemDescription = itemDesc;
        }
        ContentValues cv = new ContentValues();
        cv.put("ID", StringUtil.getGuid());
        cv.put("PARENT_ID_TX", parentIdTx);
        cv.put("PRICING_TEMP_ID", pricingTempId);
        cv.put("CAT_CD", catId);
        cv.put("ITEM_CD", itemCd);

        if (!StringUtil.isEmpty(itemNoteVX)) {
            itemNoteVX = itemNoteVX.replaceAll("%3C", "<");
            itemNoteVX = itemNoteVX.replaceAll("%3E", ">");
            itemNoteVX = itemNoteVX.replaceAll("%26", "&");
            itemNoteVX = itemNoteVX.replaceAll("&lt;", "<");
            itemNoteVX = itemNoteVX.replaceAll("&gt;", ">");
            cv.put("ITEM_NOTE", StringUtil.toString(itemNoteVX));
        } else {
            cv.put("ITEM_NOTE", "");
        }
        cv.put("RATE_VALUE", rateVX);
        cv.put("QTY_VALUE", qtyVX);
        cv.put("UNIT_VALUE", unitVALUE);
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        String _STRTIME = StringUtil.getUTCTime2();
        cv.put("CREATION_DT", _STRTIME);
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("UPDATE_DT", _STRTIME);
        cv.put("ACTIVE", "1");
        cv.put("VENDOR_CODE", vendorCode);
        cv.put("PROJECT_ID", Utils.getKeyValue("LOSSID"));
        cv.put("PARENT_TYPE", parentType);
        cv.put("ISEDITED", "false");
        cv.put("ITEM_DESC", itemDescription);
        cv.put("DIRTY", 1);
        cv.put("ATT_VALUE", att);
        DBInitializer.getDbHelper();
        try {
            CustomSQLHelper.insertRowsToPrSavedItems(cv);
        } catch (Throwable sqle) {
            sqle.printStackTrace();
        }
    }

    // Gets the pricing references and whether any items are saved under each of them
    public static ArrayList<Pricing_Reference> getCustomPricingReference(
            final String refClass) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        String query = null;
        ArrayList<Pricing_Reference> pRef = null;
        String[] params = null;
        Loss loss = getLoss(Utils.getKeyValue("LOSSID"),
                "1");
        String franchiseCode = loss.get_franid();
        String priacctCd = loss.get_pri_acct_cd();
        // Placeholder order: loss id and refClass bind to the subquery, which compares refClass
        // with PARENT_ID_TX, then franchise and account bind to the outer WHERE. getLoss and
        // toUpperCase run outside the try, so failures there reach the caller.
        params = new String[]{Utils.getKeyValue("LOSSID"),
                refClass,
                franchiseCode.toUpperCase(), priacctCd};
        try {

            // ISCHECKED is 1 when at least one active saved item exists for this reference under
            // the current loss, else 0.
            query = "SELECT ID,PRI_REF_NM,CASE WHEN (SELECT 1 FROM  PRICING_SAVED_ITEMS PRS WHERE   PRS.PRICING_TEMP_ID = PR.ID AND PRS.PROJECT_ID =? AND PRS.PARENT_ID_TX=? AND ("
                    + "IFNULL(PRS.ACTIVE,'1') = '1' OR UPPER(PRS.ACTIVE)='TRUE'"
                    + ")  LIMIT 1) = 1 THEN 1 ELSE 0 END AS ISCHECKED FROM  pricing_reference PR WHERE  ("
                    + "IFNULL(ACTIVE,'1') = '1' OR UPPER(ACTIVE)='TRUE'"
                    + ") AND  UPPER(PR.FRANID) IN ('SYSTEM',?) AND PR.PRI_ACCT_CD=?";
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(query, params);

            // Returns null, not an empty list, when no reference matches or the query fails.
            if (cursor != null && cursor.getCount() > 0) {
                pRef = new ArrayList<Pricing_Reference>();
                while (cursor.moveToNext()) {
                    Pricing_Reference pref = new Pricing_Reference();

                    pref._id = cursor.getString(0);
                    pref._prIRef_Nm = cursor.getString(1);

                    pref._isPrItemsSaved = getBoolean(cursor.getString(2));
                    pRef.add(pref);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return pRef;
    }

    // Anything other than "0" or "false" (case-insensitive) counts as true
    private static boolean getBoolean(String value) {
        return !"0".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value);
    }

    public static ArrayList<WoAuthType> getMappedTemplateNames(final String parentId) {
        String query = "";
        ArrayList<WoAuthType> processTypes = new ArrayList<WoAuthType>();
        Cursor cursor = null;
        // getLoss runs outside the try, so a failure loading the loss reaches the caller. Query
        // errors are swallowed, and the result is then an empty list.
        Loss loss = getLoss(Utils.getKeyValue("LOSSID"),
                "1");
        String[] params = new String[]{parentId, loss.get_franid(),
                loss.get_pri_acct_cd()};
        try {
            query = "SELECT WO.GUID_TX,WO.WORK_NM FROM WORK_AUTH_TYPE WO "
                    + " INNER JOIN FORM_MAPPING FM ON FM.FORMID = WO.GUID_TX "
                    + " WHERE "
                    + " FM.PARENTID =?"
                    + " AND (FM.ACTIVE='1' OR FM.ACTIVE IS NULL OR UPPER(FM.ACTIVE)='TRUE') "
                    + " AND (WO.ACTIVE='1' OR WO.ACTIVE IS NULL OR UPPER(WO.ACTIVE)='TRUE') and (franid=? or franid='SYSTEM') AND PRI_ACCT_CD=? ";
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);

            while (cursor.moveToNext()) {
                WoAuthType iType = new WoAuthType();
                iType._guid_tx = cursor.getString(0);
                iType._wo_name = cursor.getString(1);
                processTypes.add(iType);
            }

        } catch (Throwable sqle) {
        } finally {
            closeCursor(cursor);
        }
        return processTypes;
    }

    public static String getCustomLossAdjustmentGuId(String adjNo,
                                                     String pricingTempId) {
        // Unlike getSavedLossCustomAdjustments, this lookup has no ACTIVE filter, so inactive rows
        // are found too. Returns "" when nothing matches or the query fails.
        String query = "SELECT GUID_TX FROM LOSS_CUSTOM_ADJUSTMENT WHERE ADJ_ID_NB=? AND LOSS_GUID =? AND PRICING_TEMP_ID =?";
        String lossAdjGuid = "";
        Cursor cur = null;

        String[] params = new String[]{adjNo,
                Utils.getKeyValue("LOSSID"), pricingTempId};
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            if (cur.moveToNext()) {
                lossAdjGuid = cur.getString(0);
            }
        } catch (Throwable sqle) {
        } finally {
            closeCursor(cur);
        }
        return lossAdjGuid;

    }

    public static String getAdjustmentDetailsGuid(String parentGuid,
                                                  String adjNo, String pmGuid, String paGuid) {
        // Returns "" when no detail row matches all four keys or the query fails.
        String query = "SELECT GUID_TX FROM LOSS_ADJUSTMENT_DETAILS WHERE ADJ_ID_NB=? AND LOSS_GUID =? AND PARENT_ID_TX = ? AND PARAM_ID_TX =?";
        String lossAdjGuid = "";
        Cursor cur = null;

        String[] params = new String[]{adjNo,
                Utils.getKeyValue("LOSSID"), pmGuid, paGuid};
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            if (cur.moveToNext()) {
                lossAdjGuid = cur.getString(0);
            }
        } catch (Throwable sqle) {
        } finally {
            closeCursor(cur);
        }
        return lossAdjGuid;

    }

    public static boolean isAdjustSavedInTable(String adjIdNb,
                                               String pricingTempId) {
        // Also matches inactive rows. Returning from inside the loop still closes the cursor
        // through the finally block.
        String query = "SELECT ADJ_ID_NB FROM LOSS_CUSTOM_ADJUSTMENT WHERE ADJ_ID_NB =? and LOSS_GUID=? AND  PRICING_TEMP_ID=?";
        Cursor cursor = null;

        SQLiteDatabase db = null;
        String[] params = new String[]{adjIdNb,
                Utils.getKeyValue("LOSSID"), pricingTempId};
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(query, params);
            while (cursor.moveToNext()) {
                return true;
            }
        } catch (Throwable sqle) {
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    public static String getLossIdNb() {
        // Returns "" when the current loss is missing or inactive, or when the query fails.
        String query = "SELECT LOSS_ID_NB FROM LOSS WHERE GUID_TX =? AND "
                + "(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        Cursor cursor = null;
        String lossIdNb = "";
        SQLiteDatabase db = null;
        String params[] = new String[]{Utils.getKeyValue("LOSSID")};
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(query, params);
            if (cursor.moveToNext()) {
                lossIdNb = cursor.getString(0);
            }
        } catch (Throwable sqle) {
        } finally {
            closeCursor(cursor);
        }
        return lossIdNb;
    }

}
