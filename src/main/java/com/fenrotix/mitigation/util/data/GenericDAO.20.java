package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.EditModel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.custompricing.PricingItems;
import com.fenrotix.mitigation.beans.custompricing.PricingSavedItems;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static queries against the local database. Each method closes its cursor in finally and turns
 * query errors into a default result ("", 0, false, null or an empty list) rather than throwing.
 */
public class GenericDAO extends BaseDAO {

    public static String getPopupExpressionMessage(String fieldId,
            String expressionValue) {
        String message = "";
        DBHelper dbHelper = null;
        Cursor c = null;
        // expressionValue is upper-cased before the try, so null throws to the caller. Returns ""
        // when no popup expression matches or the query fails. A NULL ACTIVE counts as active, as
        // do '1' and any case of 'true'.
        String[] params = {fieldId, expressionValue.toUpperCase()};
        try {
            dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery("select EXPRESSION_MESSAGE from dynamic_field_expressions where parentfieldid=? and upper(expressiontype)='POPUP' AND UPPER(EXPRESSIONVALUE)=? AND UPPER(EXPRESSIONCODE)='EQ' AND (ACTIVE='1' or upper(active)='TRUE' OR ACTIVE IS NULL)", params);
            if (c.moveToNext()) {
                message = c.getString(0);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return message;
    }

    /**
     * whereCondtion is pasted into the SQL. It must carry its own WHERE and exactly one ?
     * placeholder, which viewCol fills. Columns are read by position from SELECT *, skipping index
     * 12, so the FLOOROBJECT column order must stay fixed. Any error yields the rows read so far.
     */
    public static ArrayList<FloorObject> getInnerFloorObjectsInfo(String whereCondtion, String orderBy, String viewCol) {
        ArrayList<FloorObject> floorOpll = new ArrayList<FloorObject>();
        Cursor c = null;
        try {
            String query = "SELECT * FROM FLOOROBJECT " + whereCondtion
                    + "  ORDER BY " + orderBy;
            DBHelper dbHelper = null;
            dbHelper = DBInitializer.getDbHelper();
            String[] params = {viewCol};
            c = dbHelper.getWritableDatabase().rawQuery(query, params);
            while (c.moveToNext()) {
                FloorObject o = new FloorObject();
                o.set_uniqueId(c.getString(0));
                o.set_name(c.getString(1));
                o.set_description(c.getString(2));
                o.set_leftValue(c.getString(3));
                o.set_topValue(c.getString(4));
                o.set_width(c.getString(5));
                o.set_height(c.getString(6));
                o.set_type(c.getString(7));
                o.set_parentId(c.getString(8));
                o.set_floorId(c.getString(9));
                o.set_length(c.getString(10));
                o.set_active(c.getString(11));
                o._creationUserId = c.getString(13);
                o._creationDt = c.getString(14);
                o._updateUserId = c.getString(15);
                o._updateDt = c.getString(16);
                floorOpll.add(o);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return floorOpll;
    }

    /**
     * Only a NULL or '1' ACTIVE counts here; 'true' does not. Any non-zero ISREQUIRED means
     * required. No row, a null value or a non-numeric value all give false.
     */
    public static boolean isFieldIsRequired(String id) {
        Cursor c = null;
        String[] params = {id};
        String[] returnVal = new String[1];
        returnVal[0] = "ISREQUIRED";
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT ISREQUIRED FROM DYNAMIC_FIELDS  WHERE ID = ? and ifnull(ACTIVE,'1') = '1' ", params);
            while (c.moveToNext()) {
                return Integer.parseInt(c.getString(0)) == 0 ? false : true;
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(c);
        }
        return false;
    }

    public static String getControlValue(String waTemplateId, String jobNo,
            String keyCode, String keyType) {
        String val = "";
        Cursor c = null;
        // Both key values are upper-cased to match the UPPER() comparisons in the query. Returns
        // "" when no active row matches or the query fails.
        String[] params = {waTemplateId, jobNo, StringUtil.toString(keyType).toUpperCase(),
            StringUtil.toString(keyCode).toUpperCase()};
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT value FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE WA_TEMPLATE_ID=? AND JOBNO=? AND UPPER(KEYTYPE)=? AND upper(KEYCODE)=? and (active='1' or UPPER(active)='TRUE' OR ACTIVE IS NULL)", params);
            if (c.moveToNext()) {
                val = c.getString(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return val;
    }

    public static boolean isControDataCreated(String waTemplateId,
            String jobNo, String keyCode, String keyType) {
        boolean isCreated = false;
        Cursor c = null;
        // Unlike getControlValue, KEYCODE is matched exactly here, so keyCode's case matters.
        // keyType is upper-cased before the try, so a null keyType throws to the caller.
        String[] params = {waTemplateId, jobNo, keyType.toUpperCase(), keyCode};
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT * FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE WA_TEMPLATE_ID=? AND JOBNO=? AND UPPER(KEYTYPE)=? AND KEYCODE=? and (active='1' or UPPER(active)='TRUE' OR ACTIVE IS NULL)", params);
            if (c.moveToNext()) {
                isCreated = true;
            } else {
                isCreated = false;
            }
        } catch (Throwable t) {
            isCreated = false;
        } finally {
            closeCursor(c);
        }
        return isCreated;
    }

    public static String getAllowedMinDateRangeMessage(String paramCode) {
        String message = "";
        String[] params = new String[2];
        params[0] = paramCode.toUpperCase();
        params[1] = Utils.getKeyValue("LOSSID");
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor c = null;
        try {
            // Rules are scoped to the current loss and to Android rows with ACTIVE=1. A null
            // paramCode throws before the try.
            c = dbHelper.getWritableDatabase().rawQuery("SELECT TEXT_MESSAGE FROM CLAIM_STATUS_RULE_SETTING WHERE  UPPER(PARAM_CODE)=? AND LOSSID=? AND ACTIVE=1 and DEVICETYPE='Android'", params);
            if (c.moveToNext()) {
                message = c.getString(0);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return message;
    }

    public static int getAllowedMinDateRange(String paramCode) {
        int allowedRange = 0;
        String[] params = {paramCode.toUpperCase(), Utils.getKeyValue("LOSSID")};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor c = null;
        try {
            c = dbHelper.getWritableDatabase().rawQuery("SELECT PARAM_VALUE FROM CLAIM_STATUS_RULE_SETTING WHERE  UPPER(PARAM_CODE)=? AND LOSSID=? AND ACTIVE=1 and DEVICETYPE='Android'", params);
            if (c.moveToNext()) {
                String txt = c.getString(0);
                try {
                    // Only whole numbers parse. "7.5", an empty value or no matching row all leave
                    // the result at 0.
                    allowedRange = Integer.parseInt(txt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return allowedRange;
    }

    // Looks up the setting for the loss's insurance, then its franchise, then the system default; 14 if none.
    public static double getAirMoverConfigurationValue(String parentType, String keyCode) {
        double value = -1.0;
        String[] params = new String[3];
        String[] params1 = new String[3];
        String[] params2 = new String[2];
        params1[0] = keyCode;
        params1[1] = parentType;
        Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
        String insurance = StringUtil.toString(loss.get_lossInsuranceNm());
        String franchise = StringUtil.toString(loss.get_franid());
        params1[2] = insurance.toUpperCase();
        params[0] = keyCode;
        params[1] = parentType;
        params[2] = franchise.toUpperCase();
        params2[0] = keyCode;
        params2[1] = parentType;
        DBHelper dbHelper = null;
        Cursor c = null;
        try {
            dbHelper = DBInitializer.getDbHelper();
            // The parentType argument binds PARAM_TYPE, not PARENT_TYPE. PARAM_CODE and PARAM_TYPE
            // must match exactly, while the insurance name is compared ignoring case.
            c = dbHelper.getWritableDatabase().rawQuery("SELECT PARAM_VALUE FROM EQUIPMENT_RULE_PARAMETERS WHERE PARAM_CODE=? AND PARAM_TYPE=? AND UPPER(PARENT_TYPE)='INSURANCE' AND UPPER(PARENT_VALUE)=?", params1);
            while (c.moveToNext()) {
                // A PARAM_VALUE that is not a number throws here; the outer catch then skips the
                // remaining tiers and the method returns 14.
                value = Double.parseDouble(c.getString(0));
                return value;
            }
            // The finally block closes only the cursor c holds at the end, so this one is closed
            // here before c is reused.
            closeCursor(c);
            c = dbHelper.getWritableDatabase().rawQuery("SELECT PARAM_VALUE FROM EQUIPMENT_RULE_PARAMETERS WHERE PARAM_CODE=? AND PARAM_TYPE=? AND UPPER(PARENT_TYPE)='FRANCHISE' AND UPPER(PARENT_VALUE)=?", params);
            while (c.moveToNext()) {
                value = Double.parseDouble(c.getString(0));
                return value;
            }
            c = dbHelper.getWritableDatabase().rawQuery("SELECT PARAM_VALUE FROM EQUIPMENT_RULE_PARAMETERS WHERE PARAM_CODE=? AND PARAM_TYPE=? AND UPPER(PARENT_TYPE)='FRANCHISE' AND UPPER(PARENT_VALUE)='SYSTEM'", params2);
            while (c.moveToNext()) {
                value = Double.parseDouble(c.getString(0));
                return value;
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return 14;
    }

    public static String getSavedPriceGuid(String parentId) {
        String guid = "";
        Cursor c = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] params = {parentId};
            // First active row wins when several share the parent.
            String sql = "SELECT ID FROM PRICING_DEFAULT_PRICELIST WHERE PARENT_ID_TX=? AND IFNULL(ACTIVE,'1')='1'";
            c = dbHelper.getWritableDatabase().rawQuery(sql, params);
            if (c.moveToNext()) {
                guid = c.getString(0);
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(c);
        }
        return guid;
    }

    public static String getSavedPriceGuidForChangePl(String parentId, String plId) {
        String guid = "";
        String[] params = {parentId, plId};
        Cursor c = null;
        try {
            // No ACTIVE filter, so inactive rows also match.
            String sql = "SELECT ID FROM PRICING_DEFAULT_PRICELIST WHERE PARENT_ID_TX=? AND PRICELIST_ID=?";
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery(sql, params);
            if (c.moveToNext()) {
                guid = c.getString(0);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return guid;
    }

    /**
     * Columns are read by position from PI.*, so this depends on the column order of
     * PRICING_ITEMS. Returns null, not an empty list, when there are no rows or the query fails.
     */
    public static ArrayList<PricingItems> getPricingItemsBasedOnRef(String parentId) {
        Cursor c = null;
        ArrayList<PricingItems> itemCatList = null;
        try {
            String sql = "SELECT PI.* FROM PRICING_REFERENCE_ITEM PRI INNER JOIN PRICING_ITEMS PI ON PRI.PRICING_ITEMS_ID = PI.ID WHERE PRI.REF_ID_TX=? AND (UPPER(PRI.ACTIVE)='TRUE' OR PRI.ACTIVE='1' OR PRI.ACTIVE IS NULL)";
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] params = {parentId};
            c = dbHelper.getWritableDatabase().rawQuery(sql, params);
        } catch (Throwable t) {
            closeCursor(c);
            return itemCatList;
        }
        try {
            if (c.getCount() > 0) {
                itemCatList = new ArrayList<PricingItems>();
                while (c.moveToNext()) {
                    PricingItems pi = new PricingItems();
                    pi._id = c.getString(0);
                    pi._itemCd = c.getString(1);
                    pi._catCd = c.getString(2);
                    pi._itemDesc = c.getString(3);
                    pi._vendorCode = c.getString(4);
                    pi._itemUnit = c.getString(5);
                    pi._creationUserId = c.getString(6);
                    pi._creationDt = c.getString(7);
                    pi._updateUserId = c.getString(8);
                    pi._updateDt = c.getString(9);
                    pi._active = c.getString(10);
                    itemCatList.add(pi);
                }
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return itemCatList;
    }

    /**
     * Returns null when the search fails or finds nothing.
     */
    public static ArrayList<PricingItems> getSearchedPricingItems(String freeText, ArrayList<EditModel> snwCodeList) {
        Cursor c = null;
        ArrayList<PricingItems> itemCatList = null;
        try {
            String sql = "SELECT ID,ITEM_CD,CAT_CD,ITEM_DESC,VENDOR_CODE,ITEM_UNIT,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,ACTIVE FROM CustomItemSearchTable where CustomItemSearchTable MATCH ?";
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // The trailing "*" makes the last term a prefix match, so "pip" finds terms starting
            // with "pip". Full-text operators typed into freeText are honoured by MATCH, and a
            // malformed query throws, which returns null.
            String[] params = {freeText + "*"};
            c = dbHelper.getWritableDatabase().rawQuery(sql, params);
        } catch (Throwable t) {
            closeCursor(c);
            return itemCatList;
        }
        try {
            if (c.getCount() > 0) {
                itemCatList = new ArrayList<PricingItems>();
                while (c.moveToNext()) {
                    PricingItems pi = new PricingItems();
                    pi._id = c.getString(0);
                    pi._itemCd = c.getString(1);
                    pi._catCd = c.getString(2);
                    pi._itemDesc = c.getString(3);
                    pi._vendorCode = c.getString(4);
                    pi._itemUnit = c.getString(5);
                    pi._creationUserId = c.getString(6);
                    pi._creationDt = c.getString(7);
                    pi._updateUserId = c.getString(8);
                    pi._updateDt = c.getString(9);
                    pi._active = c.getString(10);
                    itemCatList.add(pi);
                }
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return itemCatList;
    }

    /**
     * Any case of "CatCode" selects the group listing; any other searchBy, null included, runs the
     * text search. The same sqPrice and lnPrice are set on every item. Returns null, not an empty
     * list, when nothing matches or the query fails.
     */
    public static ArrayList<PricingItems> getPricingItems1(String searchContent, String searchBy, String priceListId, String parentId, float sqPrice, float lnPrice) {
        Cursor c = null;
        ArrayList<PricingItems> itemCatList = null;
        try {
            String sql = null;
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] arg = null;
            if ("CatCode".equalsIgnoreCase(searchBy)) {
                // Lists the items of reference group searchContent under parentId. Prices come
                // from price list priceListId, with 0 when the list has no price and 'SYSTEMCODE'
                // when PRICING_ITEMS has no vendor. Only a NULL or lowercase 'true' ACTIVE counts
                // here.
                sql = "Select PRI.ID,PRI.ITEM_CD,PRI.CAT_CD,PRI.ITEM_DESC,IfNull(PI.VENDOR_CODE, 'SYSTEMCODE') VENDOR_CODE,IfNull(PI.ITEM_UNIT, '') ITEM_UNIT,IfNull(PLI.Price, 0) Price,PLI.ORDER_ID_NB,ifnull(PLI.DEF_VALUE,'') DEF_VALUE From Pricing_Reference_Items PRI Left Join PRICING_ITEMS PI On PRI.CAT_CD = PI.CAT_CD And PRI.ITEM_CD = PI.ITEM_CD Left Join PRICELIST_ITEMS PLI On PLI.PRL_ID = ? AND PRI.CAT_CD = PLI.CAT_CD And PRI.ITEM_CD = PLI.ITEM_CD Where PRI.Parent_Id =? And PRI.GROUP_NM=? And IfNull(PRI.ACTIVE, 'true') = 'true' order by cast(PRI.ORDER_ID_NB as integer)";
                String temp[] = {priceListId, parentId, searchContent};
                arg = temp;
            } else {
                String temp1[] = {priceListId, "%" + searchContent + "%"};
                // Matches anywhere in CAT_CD, ITEM_CD and ITEM_DESC joined together. For cat
                // "WTR", item "DRY" and description "Dry out", the text is "WTRDRYDry out", so
                // "RDR" matches across the join. SQLite LIKE ignores ASCII case.
                sql = "Select * From (Select PLI.ID,PLI.ITEM_CD,PLI.CAT_CD,IfNull(PI.ITEM_DESC, '') ITEM_DESC,ifNull(PI.VENDOR_CODE, '') VENDOR_CODE,IfNull(PI.ITEM_UNIT, '') ITEM_UNIT,IfNull(PLI.Price, 0) Price,PLI.ORDER_ID_NB,ifnull(PLI.DEF_VALUE,'') DEF_VALUE FROM PRICELIST_ITEMS PLI LEFT JOIN PRICING_ITEMS PI On PLI.CAT_CD = PI.CAT_CD AND PLI.ITEM_CD = PI.ITEM_CD WHERE PLI.PRL_ID = ? AND (UPPER(ifNull(PLI.ACTIVE,'TRUE'))='TRUE' OR PLI.ACTIVE='1') ) P Where (P.CAT_CD || P.ITEM_CD || P.ITEM_DESC LIKE ?) order by cast(P.ORDER_ID_NB as integer)";
                arg = temp1;
            }
            c = dbHelper.getWritableDatabase().rawQuery(sql, arg);
            if (c.getCount() > 0) {
                itemCatList = new ArrayList<PricingItems>();
                while (c.moveToNext()) {
                    PricingItems pi = new PricingItems();
                    pi._id = c.getString(0);
                    pi._itemCd = c.getString(1);
                    pi._catCd = c.getString(2);
                    pi._itemDesc = c.getString(3);
                    pi._vendorCode = c.getString(4);
                    pi._itemUnit = c.getString(5);
                    pi.setPrice(c.getFloat(6));
                    pi.setDefaultValue(c.getString(8));
                    pi.setLnft(lnPrice);
                    pi.setSqft(sqPrice);
                    itemCatList.add(pi);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return itemCatList;
    }

    public static String getDefaultCustomPriceListId() {
        Cursor c = null;
        String defPLId = "";
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] params = {Utils.getKeyValue("LOSSID")};
            // Scoped to the current loss. The first row whose ACTIVE is 'true' in any case, '1' or
            // NULL supplies the price list id. Returns "" otherwise.
            c = dbHelper.getWritableDatabase().rawQuery("SELECT PRICELIST_ID FROM PRICING_DEFAULT_PRICELIST WHERE PARENT_ID_TX = ? AND (UPPER(ACTIVE) = 'TRUE' OR IFNULL(ACTIVE,'1')='1')", params);
            if (c.moveToNext()) {
                defPLId = c.getString(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(c);
        }
        return defPLId;
    }

    public static boolean isPricingSavedAgainstTemplate(String savedPriTemId,
            String parentId) {
        Cursor c = null;
        // Scoped to the current loss; true as soon as one active saved item exists for the
        // template and parent.
        String[] params = {Utils.getKeyValue("LOSSID"), savedPriTemId, parentId};
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            c = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM PRICING_SAVED_ITEMS WHERE PROJECT_ID=? AND PRICING_TEMP_ID = ? and parent_id_tx=? AND (UPPER(ACTIVE)='TRUE' OR IFNULL(ACTIVE,'1') = '1')", params);
            while (c.moveToNext()) {
                return true;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(c);
        }
        return false;
    }

    /**
     * Fields 0 to 18 are read by position from SELECT *, so they follow the PRICING_SAVED_ITEMS
     * column order. Returns null when the row is missing, inactive or belongs to another loss.
     */
    public static PricingSavedItems getPricingSavedItem(String guid) {
        PricingSavedItems savedPricingItem = null;
        Cursor c = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String[] params = {Utils.getKeyValue("LOSSID"), guid};
            c = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM PRICING_SAVED_ITEMS WHERE PROJECT_ID=? AND ID = ? AND (UPPER(ACTIVE)='TRUE' OR IFNULL(ACTIVE,'1') = '1')", params);
            if (c.moveToNext()) {
                savedPricingItem = new PricingSavedItems();
                savedPricingItem.set_id(c.getString(0));
                savedPricingItem.set_parentId(c.getString(1));
                savedPricingItem.set_priTempId(c.getString(2));
                savedPricingItem.set_catCd(c.getString(3));
                savedPricingItem.set_itemCd(c.getString(4));
                savedPricingItem.set_itemNote(c.getString(5));
                savedPricingItem.set_rateValue(c.getFloat(6));
                savedPricingItem.set_qtyValue(c.getFloat(7));
                savedPricingItem.set_unitValue(c.getString(8));
                savedPricingItem.set_creationUserId(c.getInt(9));
                savedPricingItem.set_creationDt(c.getString(10));
                savedPricingItem.set_updateUserId(c.getInt(11));
                savedPricingItem.set_updateDt(c.getString(12));
                savedPricingItem.set_active(c.getString(13));
                savedPricingItem.set_vendorCode(c.getString(14));
                savedPricingItem.set_projectId(c.getString(15));
                savedPricingItem.set_parentType(c.getString(16));
                savedPricingItem.setIsEdited(c.getString(17));
                savedPricingItem.set_itemDesc(StringUtil.toString(c.getString(18)));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return savedPricingItem;
    }
}
