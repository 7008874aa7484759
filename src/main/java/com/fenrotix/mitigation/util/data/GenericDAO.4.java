package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryAreaExport;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.DryPriceList;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.PriceListNames;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

    /**
     * Every index here is positional against the select list from getDryAreaFields(), so
     * reordering or inserting a field there shifts every read below. Only the first 65 columns (0
     * to 64) are read.
     */
    private static void setDryAreaFields(Cursor cursor, DryArea dryArea) {
        dryArea.set_parent_id_tx(cursor.getString(0));
        dryArea.set_area_id_nb(cursor.getString(1));
        dryArea.set_parent_id_nb(cursor.getString(2));
        dryArea.set_cat_id_nb(cursor.getString(3));
        dryArea.set_cls_id_nb(cursor.getString(4));
        dryArea.set_area_nm(cursor.getString(5));
        dryArea.set_area_desc(cursor.getString(6));
        dryArea.set_area_type(cursor.getString(7));
        // Numeric columns become strings through float formatting, so a stored 12 is stored here
        // as "12.0".
        dryArea.set_area_length_dc("" + cursor.getFloat(8));
        dryArea.set_area_width_dc("" + cursor.getFloat(9));
        dryArea.set_area_height_dc("" + cursor.getFloat(10));
        // The unit price is read as an int, so a stored 12.75 becomes "12". getDryAreaForEstimate
        // reads the same column as a float.
        dryArea.set_area_unit_price_dc("" + cursor.getInt(11));
        dryArea.set_area_sq_feet_dc("" + cursor.getFloat(12));
        dryArea.set_creation_dt(cursor.getString(13));
        dryArea.set_update_dt(cursor.getString(14));
        dryArea.set_creation_user_id(cursor.getString(15));
        dryArea.set_update_user_id(cursor.getString(16));
        dryArea.set_guid_tx(cursor.getString(17));
        dryArea.set_area_ln_feet_dc(String.valueOf(cursor.getFloat(18)));
        dryArea.set_area_cb_feet_dc("" + cursor.getFloat(19));
        dryArea.set_area_obst_nb(cursor.getString(20));
        dryArea.set_area_act_air_mov_nb(cursor.getString(21));
        dryArea.set_area_obst_note(cursor.getString(22));
        dryArea.set_area_sq_feet_tx(cursor.getString(23));
        dryArea.set_area_cb_feet_tx(cursor.getString(24));
        dryArea.set_area_ln_feet_tx(cursor.getString(25));
        dryArea.set_active(cursor.getString(26));
        dryArea.set_affected_area("" + cursor.getFloat(27));
        dryArea.set_affected_area_tx(cursor.getString(28));
        dryArea.set_affected_lnr_ft("" + cursor.getFloat(29));
        dryArea.set_affected_lnr_ft_tx(cursor.getString(30));
        dryArea.set_lnrPerc(cursor.getInt(31));
        dryArea.set_sqPerc(cursor.getInt(32));
        // Columns 31 and 32 are read twice, once as int and once as the raw string, so both forms
        // of each percentage are kept.
        dryArea.setLinearFeetPercent(cursor.getString(31));
        dryArea.setSquareFeetPercent(cursor.getString(32));
        cursor.getString(33);
        dryArea.setAffWallSqft(cursor.getDouble(34));
        dryArea._wallAffSqFtPerc = cursor.getDouble(35);
        dryArea.setAffFloorSqft(cursor.getDouble(36));
        // The double is narrowed to float, so precision beyond float range is lost.
        dryArea.setFloorAffectedPerc((float)cursor.getDouble(37));
        dryArea.setAffCeilSqft(cursor.getDouble(38));
        dryArea._ceilAffSqFtPerc = cursor.getDouble(39);
        try {
            // Column 40 is parsed from text. If it is null or not numeric, the exception is caught
            // and the total affected square footage keeps its prior value.
            dryArea.setTotAffSqft(Double.parseDouble(cursor.getString(40)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dryArea.setTotAffSqftPer(cursor.getDouble(41));
        dryArea._sigAbsorb = cursor.getInt(42);
        dryArea._floorWetOnly = cursor.getInt(43);
        dryArea.setWallSqft(cursor.getDouble(44));
        dryArea.setfloorSqft(cursor.getDouble(45));
        dryArea.setCeilSqft(cursor.getDouble(46));
        dryArea.setTotSqft(cursor.getDouble(47));
        dryArea.setlowerWallSqft(cursor.getString(48));
        dryArea.setlowerWallSqft(cursor.getString(48));
        dryArea.setAffLowerWallSqft(cursor.getString(49));
        dryArea.setAffLowerWallSqftPer(cursor.getInt(50));
        dryArea.setAffCbFtDc(cursor.getFloat(51));
        dryArea.setAffCbFtPer(cursor.getInt(52));
        dryArea.setDtlDehuCalc(cursor.getInt(53));
        dryArea.setBodIndex(cursor.getInt(54));
        dryArea.setBcIndex(cursor.getInt(55));
        dryArea.sethVacIndex(cursor.getInt(56));
        dryArea.setWcIndex(cursor.getInt(57));
        dryArea.setTbeIndex(cursor.getInt(58));
        dryArea.setBodFactor(cursor.getFloat(59));
        dryArea.setBcFactor(cursor.getFloat(60));
        dryArea.setHvacFactor(cursor.getFloat(61));
        dryArea.setWtrFactor(cursor.getFloat(62));
        dryArea.setClsFactor(cursor.getFloat(63));
        dryArea.setRecClass(cursor.getInt(64));
    }

    /**
     * Builds export beans by reading the same layout directly. It also reads columns 65 and 66, so
     * the field list must supply at least 67 columns. An error ends the loop, and the rows read so
     * far are returned.
     */
    public static ArrayList<DryAreaExport> getDryAreasForExport(String dryLvlId) {
        ArrayList<DryAreaExport> dryAreas = new ArrayList<DryAreaExport>();
        String fields = getDryAreaFields();
        String sql = "SELECT " + fields + " FROM DRY_AREA DA WHERE PARENT_ID_TX=?";
        Cursor c = null;
        String[] params = {dryLvlId};
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            while (c.moveToNext()) {
                DryAreaExport da = new DryAreaExport();
                da._parent_id_tx = c.getString(0);
                da._area_id_nb = c.getString(1);
                da._parent_id_nb = c.getString(2);
                da._cat_id_nb = c.getString(3);
                da._cls_id_nb = c.getString(4);
                da._area_nm = c.getString(5);
                da._area_desc = c.getString(6);
                da._area_type = c.getString(7);
                da._area_length_dc = "" + c.getFloat(8);
                da._area_width_dc = "" + c.getFloat(9);
                da._area_height_dc = "" + c.getFloat(10);
                da._area_unit_price_dc = "" + c.getInt(11);
                da._area_sq_feet_dc = "" + c.getFloat(12);
                da._creation_dt = c.getString(13);
                da._update_dt = c.getString(14);
                da._creation_user_id = c.getString(15);
                da._update_user_id = c.getString(16);
                da._guid_tx = c.getString(17);
                da._area_ln_feet_dc = String.valueOf(c.getFloat(18));
                da._area_cb_feet_dc = "" + c.getFloat(19);
                da._area_obst_nb = c.getString(20);
                da._area_act_air_mov_nb = c.getString(21);
                da._area_obst_note = c.getString(22);
                da._area_sq_feet_tx = c.getString(23);
                da._area_cb_feet_tx = c.getString(24);
                da._area_ln_feet_tx = c.getString(25);
                da._active = c.getString(26);
                da._affected_area = "" + c.getFloat(27);
                da._affected_area_tx = c.getString(28);
                da._affected_lnr_ft = "" + c.getFloat(29);
                da._affected_lnr_ft_tx = c.getString(30);
                da._lnrPerc = c.getInt(31);
                da._sqPerc = c.getInt(32);
                da.setLinearFeetPercent(c.getString(31));
                da.setSquareFeetPercent(c.getString(32));
                c.getString(33);
                da.setAffWallSqft(c.getDouble(34));
                da._wallAffSqFtPerc = c.getDouble(35);
                da.setAffFloorSqft(c.getDouble(36));
                da.setFloorAffectedPerc((float)c.getDouble(37));
                da.setAffCeilSqft(c.getDouble(38));
                da._ceilAffSqFtPerc = c.getDouble(39);
                // The total and its percent are passed as raw strings here, not parsed as in
                // setDryAreaFields.
                da.setTotAffSqft(c.getString(40));
                da.setTotAffSqftPer(c.getString(41));
                da._sigAbsorb = c.getInt(42);
                da._floorWetOnly = c.getInt(43);
                da.setWallSqft(c.getDouble(44));
                da.setfloorSqft(c.getDouble(45));
                da.setCeilSqft(c.getDouble(46));
                da.setTotSqft(c.getDouble(47));
                da.setlowerWallSqft(c.getString(48));
                da.setAffLowerWallSqft(c.getString(49));
                da.setAffLowerWallSqftPer(c.getInt(50));
                da.setAffCbFtDc(c.getFloat(51));
                da.setAffCbFtPer(c.getInt(52));
                da.setDtlDehuCalc(c.getInt(53));
                da.setBodIndex(c.getInt(54));
                da.setBcIndex(c.getInt(55));
                da.sethVacIndex(c.getInt(56));
                da.setWcIndex(c.getInt(57));
                da.setTbeIndex(c.getInt(58));
                da.setBodFactor(c.getFloat(59));
                da.setBcFactor(c.getFloat(60));
                da.setHvacFactor(c.getFloat(61));
                da.setWtrFactor(c.getFloat(62));
                da.setClsFactor(c.getFloat(63));
                da.setRecClass(c.getInt(64));
                da.setRecAirMin(c.getInt(65));
                da.setRecAirMax(c.getInt(66));
                dryAreas.add(da);
            }

        } catch (Throwable ex) {

        } finally {
            closeCursor(c);
        }


        return dryAreas;
    }

    /**
     * Only whether activeFlag is empty matters. Its value is never bound, and a non-empty flag
     * always selects the active-only, name-ordered query.
     */
    public static ArrayList<DryArea> getDryAreas(String dryLvlId, String activeFlag) {
        ArrayList<DryArea> dryAreas = new ArrayList<DryArea>();
        String fields = getDryAreaFields();

        String sql = "SELECT " + fields + " FROM DRY_AREA DA WHERE PARENT_ID_TX=?";
        // A null ACTIVE counts as active, and 'true' matches in any letter case.
        String sqlWithActive = "SELECT " + fields + " FROM DRY_AREA DA WHERE PARENT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') ORDER BY AREA_NM";
        Cursor c = null;
        String[] params = null;
        if (StringUtil.isEmpty(activeFlag)) {
            params = new String[]{dryLvlId};
        } else {
            params = new String[]{dryLvlId};
            sql = sqlWithActive;
        }
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            while (c.moveToNext()) {
                DryArea da = new DryArea();
                setDryAreaFields(c, da);
                dryAreas.add(da);
            }

        } catch (Throwable ex) {

        } finally {
            closeCursor(c);
        }

        return dryAreas;
    }

    /**
     * The inner join drops areas with no FLOOROBJECT whose UNIQUEID equals the area GUID. Both
     * sides must be '1', any-case 'true', or null.
     */
    public static ArrayList<DryArea> getDryAreasForMM(String dryLvlId) {
        ArrayList<DryArea> dryList = new ArrayList<DryArea>();
        String fields = getDryAreaFields();
        String sql = "SELECT " + fields + " from DRY_AREA DA INNER JOIN FLOOROBJECT FO ON DA.GUID_TX=FO.UNIQUEID WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL)  AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL)  AND DA.PARENT_ID_TX=? ORDER BY AREA_NM";
        Cursor c = null;
        String[] params = {dryLvlId};
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            while (c.moveToNext()) {
                DryArea da = new DryArea();
                setDryAreaFields(c, da);
                dryList.add(da);
            }

        } catch (Throwable ex) {

        } finally {
            closeCursor(c);
        }

        return dryList;
    }

    /**
     * Returns null when no row matches. Only the first row is used if several share the GUID.
     */
    public static DryArea getDryArea(String dryAreaId, String activeFlag) {
        String fields = getDryAreaFields();

        String sql = "SELECT " + fields + " FROM DRY_AREA DA WHERE GUID_TX=?";
        // With a flag, ACTIVE must equal it exactly or be null. No case folding is applied here.
        String sqlWithActive = "SELECT " + fields + " FROM DRY_AREA DA WHERE GUID_TX=? AND (ACTIVE=? OR ACTIVE IS NULL)";
        Cursor c = null;
        DryArea da = null;
        String[] params = null;
        if (StringUtil.isEmpty(activeFlag)) {
            params = new String[]{dryAreaId};
        } else {
            params = new String[]{dryAreaId, activeFlag};
            sql = sqlWithActive;
        }
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            if (c.moveToNext()) {
                da = new DryArea();
                setDryAreaFields(c, da);
            }

        } catch (Throwable ex) {

        } finally {
            closeCursor(c);
        }

        return da;
    }

    /**
     * SELECT * ties these indexes to the physical column order of DRY_AREA, not to
     * getDryAreaFields(). Both layouts must agree for the indexes to mean the same fields.
     * activeFlag is always bound, so ACTIVE must equal it or be null.
     */
    public static DryArea getDryAreaForEstimate(String dryAreaId, String activeFlag) {
        String sql = "SELECT * FROM DRY_AREA WHERE GUID_TX=? AND (ACTIVE=? OR ACTIVE IS NULL)";

        Cursor c = null;
        DryArea da = null;
        String[] params = {dryAreaId, activeFlag};
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            if (c.moveToNext()) {
                da = new DryArea();
                da.set_guid_tx(c.getString(17));
                da.set_area_nm(c.getString(5));
                da.set_area_ln_feet_dc(String.valueOf(c.getFloat(18)));
                da.set_area_ln_feet_tx(c.getString(25));
                da.set_area_sq_feet_tx(c.getString(23));
                da.set_cat_id_nb(c.getString(3));
                da.set_cls_id_nb(c.getString(4));
                da.set_area_sq_feet_dc(String.valueOf(c.getFloat(12)));
                da.set_area_unit_price_dc(String.valueOf(c.getFloat(11)));
                da.set_area_act_air_mov_nb(c.getString(21));
                da.set_area_obst_nb(c.getString(20));
                da.set_area_obst_note(c.getString(22));
                da.set_affected_area(String.valueOf(c.getFloat(27)));
                da.set_affected_area_tx(c.getString(28));
                da.set_area_id_nb(c.getString(1));
                da.set_parent_id_tx(c.getString(0));
                da.set_parent_id_nb(c.getString(2));
                da.set_area_desc(c.getString(6));
                da.set_area_type(c.getString(7));
                da.set_area_length_dc("" + c.getFloat(8));
                da.set_area_width_dc("" + c.getFloat(9));
                da.set_area_height_dc("" + c.getFloat(10));
                da.set_creation_dt(c.getString(13));
                da.set_update_dt(c.getString(14));
                da.set_creation_user_id(c.getString(15));
                da.set_update_user_id(c.getString(16));
                da.set_guid_tx(c.getString(17));
                da.set_area_cb_feet_dc("" + c.getFloat(19));
                da.set_area_cb_feet_tx(c.getString(24));
                da.set_active(c.getString(26));
            }

        } catch (Throwable ex) {

        } finally {
            closeCursor(c);
        }

        return da;
    }

    /**
     * Collects active areas across every dry level whose parent is the current LOSSID key value.
     */
    public static ArrayList<DryArea> getDryArea() {
        String[] params = {Utils.getKeyValue("LOSSID")};

        ArrayList<DryArea> dryAreas = new ArrayList<DryArea>();

        // A floor object counts as active only when ACTIVE is '1' or null. The area accepts '1',
        // null, or the three listed spellings of true, but not other casings.
        String sql = "SELECT " + getDryAreaFields() + " FROM DRY_AREA da inner join floorobject fo on fo.uniqueid=da.guid_tx WHERE (ifnull(fo.active,'1')='1') and da.PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?) and (ifnull(da.active,'1')='1' or da.active='true' or da.active='TRUE' or da.active='True')";
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            while (c.moveToNext()) {
                DryArea da = new DryArea();
                setDryAreaFields(c, da);
                dryAreas.add(da);
            }

        } catch (Throwable ex) {

        } finally {
            closeCursor(c);
        }

        return dryAreas;
    }

    public static ArrayList<String> getFoUniqueIdForArea(String dryAreaId) {
        ArrayList<String> foUid = new ArrayList<String>();
        // TYPE is compared case-insensitively, so 'Equipment' and 'EQUIPMENT' both match.
        String sql = "SELECT UNIQUEID FROM FLOOROBJECT WHERE PARENTID=? AND UPPER(TYPE)='EQUIPMENT'";
        Cursor c = null;
        String[] params = {dryAreaId};
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            while (c.moveToNext()) {
                foUid.add(c.getString(0));
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(c);
        }

        return foUid;
    }

    public static ArrayList<DryArea> getDryAreaForEquip() {
        ArrayList<DryArea> dryAreas = new ArrayList<DryArea>();
        String fields = getDryAreaFields();
        // Same scope as getDryArea() but written without IFNULL. A floor object is active only
        // when ACTIVE is '1' or null.
        String sql = "SELECT " + fields + " FROM DRY_AREA da inner join floorobject fo on fo.uniqueid=da.guid_Tx WHERE (fo.active='1' or fo.active is null) and da.PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?) and (da.active='1' or da.active='true' or da.active='TRUE' or da.active='True' or da.active is null)";
        Cursor c = null;
        String[] params = {Utils.getKeyValue("LOSSID")};
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            while (c.moveToNext()) {
                DryArea da = new DryArea();
                setDryAreaFields(c, da);
                dryAreas.add(da);
            }

        } catch (Throwable ex) {

        } finally {
            closeCursor(c);
        }

        return dryAreas;
    }


    /**
     * Rows are in ascending LOG_DET_TS order and each overwrites inGPP, so the value from the
     * latest timestamp wins. If there are no rows, or an error occurs before the first row, the
     * result is 0.
     */
    public static double getLatestInsideGPPValue(int trip, String chamberId) {
        double inGPP = 0;
        String sql = "SELECT LOG_DET_GPP FROM DRY_LOG_DETAIL,DRY_LOG,DRY_CHAMBER WHERE  DRY_LOG_DETAIL.TRIP=? AND DRY_LOG.LOG_CD='I' AND DRY_LOG_DETAIL.PARENT_ID_TX=DRY_LOG.GUID_TX AND DRY_LOG.PARENT_ID_TX=DRY_CHAMBER.GUID_TX AND DRY_CHAMBER.PARENT_ID_TX=? AND DRY_CHAMBER.GUID_TX=? AND (DRY_LOG_DETAIL.ACTIVE='1' OR DRY_LOG_DETAIL.ACTIVE IS NULL) ORDER BY DRY_LOG_DETAIL.LOG_DET_TS";
        Cursor c = null;
        String[] params = {String.valueOf(trip), Utils.getKeyValue("LOSSID"), chamberId};
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            while (c.moveToNext()) {
                inGPP = c.getDouble(0);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(c);
        }

        // Math.round returns a long that widens back to double, so 57.5 gives 58.0 and 57.4 gives
        // 57.0.
        return Math.round(inGPP);
    }

    /**
     * Same row set as getLatestInsideGPPValue but ordered by CREATION_DT, so the last-created
     * detail is returned. Only its GUID is filled in. The result is null when no row matches.
     */
    public static DryLogDetail getLatestInsideWetData(int trip, String chamberId) {
        String sql = "SELECT DRY_LOG_DETAIL.GUID_TX FROM DRY_LOG_DETAIL,DRY_LOG,DRY_CHAMBER WHERE  DRY_LOG_DETAIL.TRIP=? AND DRY_LOG.LOG_CD='I' AND DRY_LOG_DETAIL.PARENT_ID_TX=DRY_LOG.GUID_TX AND DRY_LOG.PARENT_ID_TX=DRY_CHAMBER.GUID_TX AND DRY_CHAMBER.PARENT_ID_TX=? AND DRY_CHAMBER.GUID_TX=? AND (DRY_LOG_DETAIL.ACTIVE='1' OR DRY_LOG_DETAIL.ACTIVE IS NULL) ORDER BY DRY_LOG_DETAIL.CREATION_DT";
        Cursor c = null;
        String[] params = {String.valueOf(trip), Utils.getKeyValue("LOSSID"), chamberId};
        DryLogDetail dryLogDetail = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            while (c.moveToNext()) {
                dryLogDetail = new DryLogDetail();
                dryLogDetail.set_guid_tx(c.getString(0));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(c);
        }

        return dryLogDetail;
    }

    /**
     * The loss is looked up with active flag "1" before the try block, so a failure there reaches
     * the caller. Price lists are matched on both the loss's franchise id and its primary account
     * code.
     */
    public static ArrayList<PriceListNames> getPriceLists() {
        String columns = toCSV(new String[]{"FRAN_PRL_ID_NB", "PRI_ACCT_CD", "FRANID", "PRL_NM", "PRL_DESC"});
        Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
        String sql = "SELECT " + columns + " FROM FRANCHISE_PRICELISTS  WHERE FRANID=? AND PRI_ACCT_CD=?";

        Cursor c = null;
        String[] params = {loss.get_franid(), loss.get_pri_acct_cd()};
        ArrayList<PriceListNames> list = null;

        try {
            // The list is created inside the try, but before any query work, so callers get an
            // empty list rather than null when nothing matches.
            list = new ArrayList<PriceListNames>();
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);

            while (c.moveToNext()) {
                PriceListNames pl = new PriceListNames();
                pl.set_franPrlId(c.getString(0));
                pl.set_priAcctCd(c.getString(1));
                pl.set_franId(c.getString(2));
                pl.set_prlName(c.getString(3));
                pl.set_prlDesc(c.getString(4));
                list.add(pl);
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(c);
        }

        return list;
    }


    public static ArrayList<DryPriceList> getDryPriceList(String catId) {
        Cursor c = null;
        // Indexes 0 to 4 rely on the physical column order of DRY_PRICELIST because of SELECT *.
        String sql = "SELECT * FROM DRY_PRICELIST  WHERE PARENT_ID_NB=?";
        String[] params = {catId};
        ArrayList<DryPriceList> priceLists = null;
        try {
            priceLists = new ArrayList<DryPriceList>();
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);

            while (c.moveToNext()) {
                DryPriceList dryPriceList = new DryPriceList();
                dryPriceList.set_prlIdNb(c.getString(0));
                dryPriceList.set_parentIdNb(c.getString(1));
                dryPriceList.set_catIdNb(c.getString(2));
                dryPriceList.set_clsIdNb(c.getString(3));
                dryPriceList.set_price(c.getString(4));
                priceLists.add(dryPriceList);
            }
        } catch (Throwable ex) {

        } finally {
            closeCursor(c);
        }

        return priceLists;
    }

}
