package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.PictureInfo;
import com.fenrotix.mitigation.beans.SimpleLossAdjustment;
import com.fenrotix.mitigation.beans.custompricing.LossCustomAdjustMents;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

    public static String getSimpleLossAdjustmentGuId(String guId) {
        String retVal = "";
        Cursor cur = null;
        String[] param = new String[2];
        param[0] = guId;
        param[1] = Utils.getKeyValue("LOSSID");
        try {
            // Only the first matching row is used. No row, or any failure, leaves the empty-string
            // default, so callers cannot tell a miss from an error. A row counts as active when
            // ACTIVE is NULL, '1' or any casing of 'true'. Any other value, such as '0', hides it.
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT GUID_TX FROM LOSS_ADJUSTMENT WHERE ADJ_ID_NB=? AND PARENT_ID_TX =? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE) = 'TRUE')", param);
            if (cur.moveToNext()) {
                retVal = cur.getString(0);
            }
        } catch (Throwable th) {
        } finally {
            closeCursor(cur);
        }
        return retVal;
    }

    public static ArrayList<String> getAdjustmentIdNb() {
        ArrayList<String> adjIdNbArr = null;
        Cursor cur = null;
        String[] activeParam = new String[]{"1", "TRUE"};
        try {
            // Unlike the other lookups, the active flags are bound here as parameters, with the
            // same meaning. This returns null, not an empty list, when there are no rows or the
            // query fails.
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT ADJ_ID_NB FROM LOSS_ADJUSTMENT_LIST WHERE (IFNULL(ACTIVE,'1')=? OR UPPER(ACTIVE)=?)", activeParam);
            if (cur.getCount() > 0) {
                adjIdNbArr = new ArrayList<String>();
                while (cur.moveToNext()) {
                    adjIdNbArr.add(cur.getString(0));
                }
            }
        } catch (Throwable th) {
        } finally {
            closeCursor(cur);
        }
        return adjIdNbArr;
    }

    public static ArrayList<LossCustomAdjustMents> getSavedCustomLossAdjustments(String adjIdNB,
                                                                                 String adjTy, String pricTempId) {
        ArrayList<LossCustomAdjustMents> retVal = null;
        Cursor cur = null;
        String guId = Utils.getKeyValue("LOSSID");
        String[] param = new String[3];
        param[0] = pricTempId;
        param[1] = guId;
        param[2] = adjIdNB;


        try {
            // Types spelled 'RATE/TYPE' in any casing are reported as 'RATETYPE'. All others pass
            // through unchanged. Detail rows are not filtered by ACTIVE here; their flag is copied
            // into each bean instead.
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT LAD.VALUE_DC," +
                    "(CASE WHEN UPPER(LA.adj_ty)='RATE/TYPE' THEN 'RATETYPE' ELSE LA.ADJ_TY END) AS ADJ_TY ," +
                    "LA.ADJ_NM ,LA.ADJ_DESC ,ATP.CAPTION , LA.ADJ_UNIT,lca.adj_notes," +
                    "LAD.ACTIVE,LAD.CREATION_DT,LAD.UPDATE_DT " +
                    "FROM loss_adjustment_details LAD inner join loss_adjustment_list LA ON LAD.ADJ_ID_NB = LA.ADJ_ID_NB " +
                    "INNER JOIN ADJUSTMENT_TYPE_PARAMS ATP ON LAD.PARAM_ID_TX = ATP.GUID_TX " +
                    "INNER JOIN LOSS_CUSTOM_ADJUSTMENT LCA ON LCA.GUID_TX = LAD.PARENT_ID_TX " +
                    "WHERE LCA.PRICING_TEMP_ID =? " +
                    "AND LAD.LOSS_GUID = ? AND LA.ADJ_ID_NB = ? " +
                    " ORDER BY LA.ADJ_CODE,ABS(ATP.ORDER_NB)", param);
            // Creating the list only when rows exist means callers get null for "none found",
            // never an empty list.
            if (cur.getCount() > 0) {
                retVal = new ArrayList<>();
                while (cur.moveToNext()) {
                    LossCustomAdjustMents bean = new LossCustomAdjustMents();
                    bean.set_adj_val_dc(cur.getString(0));
                    bean.set_adj_ty(cur.getString(1));
                    bean.set_adjNm(cur.getString(2));
                    bean.set_adjDesc(cur.getString(3));
                    bean.set_adj_Caption(cur.getString(4));
                    bean.set_adjUnit(cur.getString(5));
                    bean.set_adjNote(StringUtil.toString(cur.getString(6)));
                    bean.set_active(StringUtil.toString(cur.getString(7)));
                    bean.set_creationDt(StringUtil.toString(cur.getString(8)));
                    bean.set_updateDt(StringUtil.toString(cur.getString(9)));
                    retVal.add(bean);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return retVal;
    }

    public static String getCustomAdjustMentNotes(String adjIdNB, String priceTempId, String adjCode) {
        Cursor cur = null;
        String guId = Utils.getKeyValue("LOSSID");
        String[] param = new String[3];
        param[0] = priceTempId;
        param[1] = guId;
        param[2] = adjIdNB;
        try {
            // Only the first row's notes are returned. A NULL column comes back as null, while no
            // row or an error gives "".
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT ADJ_NOTES FROM LOSS_CUSTOM_ADJUSTMENT WHERE PRICING_TEMP_ID = ? AND LOSS_guid = ? AND ADJ_ID_NB = ? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')", param);
            while (cur.moveToNext()) {
                return cur.getString(0);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // The finally block still closes the cursor after the early return inside the loop.
            closeCursor(cur);
        }
        return "";
    }


    public static ArrayList<SimpleLossAdjustment> getSimpleLossAdjustments() {
        ArrayList<SimpleLossAdjustment> retVal = null;
        Cursor cur = null;
        String[] param = new String[3];
        // The same loss id is bound below, and the loss's account code and FRANID restrict the
        // list.
        Loss bean = getLoss(Utils.getKeyValue("LOSSID"), "1");
        param[0] = Utils.getKeyValue("LOSSID");
        param[1] = bean.get_pri_acct_cd();
        param[2] = bean.get_franid();
        try {
            // VALUE falls back in three steps: the value saved for this loss in LAD, then the
            // template default in ATD, then LA.ADJ_VALUE_DC. The last step applies only to types
            // other than 'RATE', which get 0. An empty string counts as missing at each step, just
            // like NULL.
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT (CASE WHEN UPPER(LA.ADJ_TY) = 'RATE/TYPE' THEN 'RATETYPE' ELSE LA.ADJ_TY END) AS ADJ_TY," +
                    "LA.ADJ_NM,LA.ADJ_DESC,LA.ADJ_ID_NB,ATP.CAPTION,ATP.GUID_TX," +
                    "CASE WHEN IfNull(LAD.VALUE_DC,'')='' THEN " +
                    "CASE WHEN ifNull(ATD.Value_DC,'')='' THEN " +
                    "CASE WHEN IFNULL(LA.ADJ_TY,'')<>'RATE' THEN LA.ADJ_Value_DC ELSE 0 END " +
                    "ELSE ATD.Value_DC END ELSE LAD.VALUE_DC END AS VALUE,LA.ADJ_UNIT,ATP.IS_PREDEFINED," +
                    "1 AS SDORD,ATP.ORDER_NB " +
                    "FROM LOSS_ADJUSTMENT_LIST LA " +
                    "INNER JOIN ADJUSTMENT_TYPES AT ON LA.ADJ_TY = AT.ADJ_CD " +
                    "inner Join AdjusTment_Type_PARAMS ATP On AT.GUID_TX = ATP.PARENT_ID_TX  " +
                    "LEFT JOIN ADJUSTMENT_TYPE_DETAILS ATD ON ATP.GUID_TX = ATD.PARENT_ID_TX AND LA.ADJ_ID_NB = ATD.ADJ_ID_NB " +
                    "LEFT JOIN LOSS_ADJUSTMENT LCA ON LCA.adj_id_nb = LA.adj_id_nb and LCA.PARENT_ID_TX=? " +
                    "LEFT JOIN LOSS_ADJUSTMENT_DETAILS LAD ON LCA.GUID_TX = LAD.PARENT_ID_TX AND LAD.PARAM_ID_TX = ATP.GUID_TX  " +
                    " Where IFNULL(LA.PRICING_TEMP_ID,'') = ''  AND (IFNULL(LA.ACTIVE,'1')='1' OR UPPER(LA.ACTIVE)='TRUE') AND LA.PRI_ACCT_CD = ? " +
                    "AND LA.FRANID =? " +
                    "AND LA.ADJ_CODE <> 'SPECIAL' " +
                    "Order By ABS(LA.ADJ_ID_NB), LAD.PARENT_ID_TX, ATP.ORDER_NB", param);
            if (cur.getCount() > 0) {
                retVal = new ArrayList<SimpleLossAdjustment>();
                while (cur.moveToNext()) {
                    SimpleLossAdjustment bean2 = new SimpleLossAdjustment();
                    bean2.set_adjTy(cur.getString(0));
                    bean2.set_adjName(cur.getString(1));
                    bean2.set_adjDesc(cur.getString(2));
                    bean2.set_adjIdNb(cur.getString(3));
                    bean2.set_adjCaption(cur.getString(4));
                    bean2.set_paramsGuId(cur.getString(5));
                    bean2.set_adjValue(cur.getString(6));
                    bean2.set_adjUnit(cur.getString(7));
                    bean2.setPredefined(getBoolean(cur.getString(8)));
                    retVal.add(bean2);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return retVal;
    }

    public static boolean isSimpleAdjustmentsSaved(String adjIdNB) {
        Cursor cur = null;
        String guId = Utils.getKeyValue("LOSSID");
        String[] param = new String[2];
        param[0] = guId;
        param[1] = adjIdNB;
        try {
            // True as soon as one active saved adjustment exists for this loss. Errors are
            // swallowed and read as "not saved".
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT GUID_TX FROM LOSS_ADJUSTMENT WHERE PARENT_ID_TX = ? and ADJ_ID_NB=? AND (UPPER(ACTIVE)='TRUE' OR IFNULL(ACTIVE,'1')='1')", param);
            while (cur.moveToNext()) {
                return true;
            }
        } catch (Throwable th) {
        } finally {
            closeCursor(cur);
        }
        return false;
    }

    /**
     * Gets the area info for pricing estimate.
     *
     * @return the area info for pricing estimate
     */
    public static ArrayList<DryArea> getAreaInfoForPricingEstimate() {
        ArrayList<DryArea> retVal = null;
        String guId = Utils.getKeyValue("LOSSID");
        String[] param = new String[1];
        param[0] = guId;
        // Only areas whose area and level rows are both active are listed, and only those under
        // the current loss.
        String qry = "SELECT L.CONTACT_NM,L.LOSS_NM," +
                "DL.LEVEL_NM , DR.AREA_NM , DR.CAT_ID_NB , DR.CLS_ID_NB , DR.AREA_SQ_FEET_DC , DR.AREA_AFFECTED_SQ_FEET " +
                ",DR.AREA_UNIT_PRICE_DC , DR.AREA_AFFECTED_SQ_FEET_TX , DR.AREA_SQ_FEET_TX from DRY_AREA DR " +
                "INNER JOIN DRY_LEVEL DL ON DR.PARENT_ID_TX = DL.GUID_TX " +
                "INNER JOIN LOSS L ON L.GUID_TX = DL.PARENT_ID_TX  " +
                "WHERE (IFNULL(DR.ACTIVE,'1')='1' OR UPPER(DR.ACTIVE) = 'TRUE') AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') AND  L.GUID_TX =? AND (IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE) = 'TRUE')";
        Cursor cur = null;
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, param);
            if (cur.getCount() > 0) {
                retVal = new ArrayList<DryArea>();
                while (cur.moveToNext()) {
                    DryArea bean = new DryArea();
                    bean.set_lossContactNm(cur.getString(0));
                    bean.set_lossNm(cur.getString(1));
                    bean.set_levelNm(cur.getString(2));
                    bean.set_area_nm(cur.getString(3));
                    bean.set_cat_id_nb(cur.getString(4));
                    bean.set_cls_id_nb(cur.getString(5));
                    // Numeric columns are read as floats and turned into text, so 120 becomes
                    // "120.0".
                    bean.set_area_sq_feet_dc("" + cur.getFloat(6));
                    bean.set_affected_area("" + cur.getFloat(7));
                    bean.set_area_unit_price_dc(String.valueOf(cur.getFloat(8)));
                    bean.set_affected_area_tx(cur.getString(9));
                    bean.set_area_sq_feet_tx(cur.getString(10));
                    retVal.add(bean);
                }
            }

        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return retVal;
    }


    public static ArrayList<LossCustomAdjustMents> getSavedSimpleLossAdjustments(String adjIdNb, String adjTy) {
        ArrayList<LossCustomAdjustMents> retVal = null;
        Cursor cur = null;
        String guId = Utils.getKeyValue("LOSSID");
        String[] param = new String[3];
        // The loss id is bound twice: once as the saved adjustment's parent and once as the detail
        // row's LOSS_GUID. Both must match.
        param[0] = guId;
        param[1] = guId;
        param[2] = adjIdNb;
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT LAD.VALUE_DC," +
                    "(CASE WHEN UPPER(LA.adj_ty)='RATE/TYPE' THEN 'RATETYPE' ELSE LA.ADJ_TY END) AS ADJ_TY ," +
                    "LA.ADJ_NM ,LA.ADJ_DESC ,ATP.CAPTION , LA.ADJ_UNIT,LA.ADJ_CODE,LA.ADJ_ID_NB " +
                    "FROM loss_adjustment_details LAD inner join loss_adjustment_list LA ON LAD.ADJ_ID_NB = LA.ADJ_ID_NB " +
                    "INNER JOIN ADJUSTMENT_TYPE_PARAMS ATP ON LAD.PARAM_ID_TX = ATP.GUID_TX " +
                    "INNER JOIN LOSS_ADJUSTMENT LCA ON LCA.GUID_TX = LAD.PARENT_ID_TX " +
                    "WHERE LCA.PARENT_ID_TX =? " +
                    "AND LAD.LOSS_GUID = ? AND LA.ADJ_ID_NB =? " +
                    "AND (IFNULL(LAD.ACTIVE,'1')='1' OR UPPER(LAD.ACTIVE)='TRUE') " +
                    "ORDER BY LA.ADJ_CODE", param);
            if (cur.getCount() > 0) {
                retVal = new ArrayList<LossCustomAdjustMents>();
                while (cur.moveToNext()) {
                    LossCustomAdjustMents bean2 = new LossCustomAdjustMents();
                    bean2.set_adj_val_dc(cur.getString(0));
                    bean2.set_adj_ty(cur.getString(1));
                    bean2.set_adjNm(cur.getString(2));
                    bean2.set_adjDesc(cur.getString(3));
                    bean2.set_adj_Caption(cur.getString(4));
                    bean2.set_adjUnit(cur.getString(5));
                    bean2.set_adjCode(cur.getString(6));
                    bean2.set_adjIdNb(cur.getString(7));
                    retVal.add(bean2);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return retVal;
    }


    /**
     * Unlike the other lookups, this one always returns a list, which is empty when nothing
     * matches or on error.
     */
    public static ArrayList<PictureInfo> getEquipmentPictureInfo(String parentGuId) {
        ArrayList<PictureInfo> pictureInfoArr = new ArrayList<PictureInfo>();
        // COUNT over the LEFT JOIN counts only matching active EQP pictures. Equipment without
        // pictures still appears, with a count of 0.
        String qry = "SELECT L.NAME AS NAME," +
                "L.UNIQUEID, COUNT(LPIC.GUID_TX) AS RANK " +
                "FROM FLOOROBJECT L LEFT JOIN LOSSPIC LPIC ON L.UNIQUEID = LPIC.PARENT_ID_TX " +
                "AND (IFNULL(LPIC .ACTIVE,'1')='1' OR UPPER(LPIC .ACTIVE) = 'TRUE') " +
                "AND LPIC.PARENT_TYPE='EQP' " +
                " WHERE L.PARENTID = ? AND UPPER(L.TYPE)='EQUIPMENT' " +
                "AND (IFNULL(L.ACTIVE,'1')='1' OR UPPER(L.ACTIVE) = 'TRUE') " +
                "GROUP BY L.UNIQUEID,L.NAME";
        String[] param = new String[1];
        param[0] = parentGuId;
        Cursor cur = null;
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, param);
            while (cur.moveToNext()) {
                PictureInfo bean = new PictureInfo();
                // The name is wrapped for display, so "Pump" becomes "Equipment[Pump]".
                bean.set_name("Equipment[" + cur.getString(0) + "]");
                bean.set_guIdTx(cur.getString(1));
                bean.set_picCount(cur.getInt(2));
                pictureInfoArr.add(bean);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return pictureInfoArr;
    }

    public static PictureInfo getPictureInfo(String tableName, String guId, boolean getSingleRow) {

        PictureInfo pictureInfo = null;

        String qry = "";
        String[] params = new String[1];
        params[0] = guId;
        String nameStr = "";

        // The table name picks which column becomes the display name.
        if ("LOSS".equalsIgnoreCase(tableName))
            nameStr = " L.CONTACT_NM";
        else if ("DRY_AREA".equalsIgnoreCase(tableName))
            nameStr = " L.AREA_NM";
        else if ("DRY_LEVEL".equalsIgnoreCase(tableName))
            nameStr = " L.LEVEL_NM";
        else if ("MoistureMappingPoints".equalsIgnoreCase(tableName))
            nameStr = " L.POINT_TX";

        // Moisture points are keyed by uniqueid rather than GUID_TX. The picture filters sit in
        // the ON clause, so a point with no pictures still returns one row with a count of 0.
        if ("MoistureMappingPoints".equalsIgnoreCase(tableName))
            qry = "SELECT " + nameStr + " AS NAME, L.uniqueid, COUNT(LPIC.GUID_TX) AS RANK,l.parentid FROM " + tableName
                    + " L LEFT JOIN LOSSPIC LPIC ON L.uniqueid = LPIC.PARENT_ID_TX AND (IFNULL(LPIC .ACTIVE,'1')='1' OR UPPER(LPIC .ACTIVE) = 'TRUE') AND (IFNULL(L .ACTIVE,'1')='1' OR UPPER(L .ACTIVE) = 'TRUE') AND LPIC.PARENT_TYPE<>'FLOOR' WHERE L.uniqueid = ? AND (IFNULL(L.ACTIVE,'1')='1' OR UPPER(L.ACTIVE) = 'TRUE') GROUP BY L.uniqueid," + nameStr;
        else if ("SKETCH".equalsIgnoreCase(tableName))
            qry = "SELECT " + nameStr + " AS NAME, L.GUID_TX, COUNT(LPIC.GUID_TX) AS RANK FROM DRY_LEVEL L LEFT JOIN LOSSPIC LPIC ON L.GUID_TX = LPIC.PARENT_ID_TX AND (IFNULL(LPIC .ACTIVE,'1')='1' OR UPPER(LPIC .ACTIVE) = 'TRUE') AND LPIC.PARENT_TYPE='SKETCH' WHERE L.GUID_TX = ? AND (IFNULL(L.ACTIVE,'1')='1' OR UPPER(L.ACTIVE) = 'TRUE') GROUP BY L.GUID_TX," + nameStr;
        else
            qry = "SELECT " + nameStr + " AS NAME, L.GUID_TX, COUNT(LPIC.GUID_TX) AS RANK FROM " + tableName
                    + " L LEFT JOIN LOSSPIC LPIC ON L.GUID_TX = LPIC.PARENT_ID_TX AND (IFNULL(LPIC.ACTIVE, '1') = '1' OR UPPER(LPIC.ACTIVE) = 'TRUE') AND LPIC.PARENT_TYPE <> 'FLOOR' AND LPIC.PARENT_TYPE <> 'SKETCH'  AND IFNULL(LPIC.TAG, 'LOSS') NOT IN ('ProAssist' )"
                    + "WHERE L.GUID_TX = ? AND (IFNULL(L.ACTIVE, '1') = '1' OR UPPER(L.ACTIVE) = 'TRUE') GROUP BY L.GUID_TX,"
                    + nameStr;

        Cursor cur = null;
        try {
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, params);
            if (cur.moveToNext()) {
                pictureInfo = new PictureInfo();
                // Stored names may carry "%26", which is shown as "&". Moisture points are shown
                // with a prefix instead, so POINT_TX "3" becomes "Pt3".
                if (!"MoistureMappingPoints".equalsIgnoreCase(tableName))
                    pictureInfo.set_name(StringUtil.toString(cur.getString(0)).replaceAll("%26", "&"));
                else
                    pictureInfo.set_name("Pt" + cur.getString(0));
                pictureInfo.set_guIdTx(cur.getString(1));
                pictureInfo.set_picCount(cur.getInt(2));
                // Every picture counted here is marked as not external.
                pictureInfo.set_externalPhoto(false);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return pictureInfo;
    }
}
