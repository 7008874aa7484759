package com.fenrotix.mitigation.util.data;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.Affiliates;
import com.fenrotix.mitigation.beans.Annotations;
import com.fenrotix.mitigation.beans.CustomLossAdjustment;
import com.fenrotix.mitigation.beans.DefaultPriceList;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.PadDates;
import com.fenrotix.mitigation.beans.SketchDetails;
import com.fenrotix.mitigation.beans.SketchName;
import com.fenrotix.mitigation.beans.Strokes;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.beans.WoTemplateDetails;
import com.fenrotix.mitigation.beans.WorkAuthSig;
import com.fenrotix.mitigation.beans.custompricing.PricingDefaultPriceList;
import com.fenrotix.mitigation.beans.custompricing.PricingSavedItems;
import com.fenrotix.mitigation.util.Utils;
import java.util.ArrayList;

/**
 * Static query helpers for export, sketch and picker screens. Each method opens its own cursor and
 * closes it in finally. Most of them swallow every Throwable, so callers get an empty list, null
 * or false on a failure and cannot tell it apart from "no rows".
 */
public class GenericDAO extends BaseDAO {

  public static DefaultPriceList getDefaultPriceListForExport(String parentId) {
    DefaultPriceList dpl = null;
    String query = "SELECT * FROM DEFAULT_PRICELIST WHERE PARENT_ID_TX=?";
    String[] args = { parentId };
    Cursor cursor = null;
    try {
      // A writable handle is opened even though only a read is done. Every method here does the
      // same.
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      // Only the first matching row is used. Returns null when no row matches or the query throws.
      if (cursor.moveToNext()) {
        dpl = new DefaultPriceList();
        // SELECT * read by position, so indexes 1, 3 and 4 depend on the physical column order of
        // DEFAULT_PRICELIST. A column added or reordered there shifts these silently.
        dpl.set_franPrlIdNb(cursor.getString(1));
        dpl.set_guidTx(cursor.getString(3));
        dpl.set_parentIdTx(cursor.getString(4));
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return dpl;
  }

  public static ArrayList<PricingSavedItems> getPricingSavedItemsForExport(String projectId) {
    ArrayList<PricingSavedItems> data = new ArrayList<PricingSavedItems>();
    String[] args = { projectId};
    Cursor cursor = null;
    try {
      DBHelper dbHelper = DBInitializer.getDbHelper();
      // The explicit column list fixes indexes 0 to 19, independent of the table's physical order.
      // RATE_VALUE and QTY_VALUE are read as floats, and the user IDs as ints.
      String query = "SELECT ID,PARENT_ID_TX,CAT_CD,ITEM_CD,ITEM_NOTE,RATE_VALUE,QTY_VALUE,UNIT_VALUE,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,ACTIVE,VENDOR_CODE,PROJECT_ID,PARENT_TYPE,ISEDITED,PRICING_TEMP_ID,ITEM_DESC,ATT_VALUE FROM PRICING_SAVED_ITEMS WHERE PROJECT_ID=?";
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      cursor = db.rawQuery(query, args);
      while (cursor.moveToNext()) {
        PricingSavedItems psi = new PricingSavedItems();
        psi.set_id(cursor.getString(0));
        psi.set_parentId(cursor.getString(1));
        psi.set_catCd(cursor.getString(2));
        psi.set_itemCd(cursor.getString(3));
        psi.set_itemNote(cursor.getString(4));
        psi.set_rateValue(cursor.getFloat(5));
        psi.set_qtyValue(cursor.getFloat(6));
        psi.set_unitValue(cursor.getString(7));
        psi.set_creationUserId(cursor.getInt(8));
        psi.set_creationDt(cursor.getString(9));
        psi.set_updateUserId(cursor.getInt(10));
        psi.set_updateDt(cursor.getString(11));
        psi.set_active(cursor.getString(12));
        psi.set_vendorCode(cursor.getString(13));
        psi.set_projectId(cursor.getString(14));
        psi.set_parentType(cursor.getString(15));
        psi.set_isEdited(cursor.getString(16));
        psi.set_priTempId(cursor.getString(17));
        psi.set_itemDesc(cursor.getString(18));
        psi.set_attValue(cursor.getString(19));
        data.add(psi);
      }
    } catch (Throwable e) {
      // Unlike most methods here, the failure is printed, but the rows collected before the error
      // are still returned.
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return data;
  }

  public static ArrayList<CustomLossAdjustment> getCustomLossAdjustmentsForExport(String guid) {
    ArrayList<CustomLossAdjustment> data = new ArrayList<CustomLossAdjustment>();
    String[] args = { guid };
    Cursor cursor = null;
    try {
      DBHelper dbHelper = DBInitializer.getDbHelper();

      // The explicit column list fixes indexes 0 to 10. Rows are selected by loss GUID.
      String query = "SELECT LOSS_ADJ_ID_NB,ADJ_ID_NB,VALUE_DC,CREATION_DT,CREATION_USER_ID,GUID_TX,RATE_DC,LOSS_GUID,ACTIVE,PRICING_TEMP_ID,ADJ_NOTES from LOSS_CUSTOM_ADJUSTMENT where LOSS_GUID=?";
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      cursor = db.rawQuery(query, args);
      while (cursor.moveToNext()) {
        CustomLossAdjustment clad = new CustomLossAdjustment();
        clad.set_lossAdjIdNb(cursor.getString(0));
        clad.set_adjIdNb(cursor.getString(1));
        clad.set_valueDc(cursor.getString(2));
        clad.set_creationDt(cursor.getString(3));
        clad.set_creationUid(cursor.getString(4));
        clad.set_guidTx(cursor.getString(5));
        clad.set_rateDc(cursor.getString(6));
        // LOSS_GUID is stored through set_pidTx.
        clad.set_pidTx(cursor.getString(7));
        clad.set_active(cursor.getString(8));
        clad.set_priTempId(cursor.getString(9));
        clad.set_adjNotes(cursor.getString(10));
        data.add(clad);
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return data;
  }

  public static ArrayList<WoTemplateCheckBox> getCheckBoxDataForExport(String templateId) {
    ArrayList<WoTemplateCheckBox> data = new ArrayList<WoTemplateCheckBox>();
    // The order here fixes the cursor indexes read below. Keep this array and the getString
    // positions in step.
    String[] $WO_CB_COLS = { "GUID_TX", "CHECKBOX_ID", "TEMPLATE_ID", "PARENT_ID", "PARENT_TYPE", "CHECKED",
        "CREATION_USER_ID", "CREATION_DT", "UPDATE_USER_ID", "UPDATE_DT", "ACTIVE", "WO_STORE_ID_TX" };
    // The argument is matched against PARENT_ID, not TEMPLATE_ID.
    String query = "SELECT " + toCSV($WO_CB_COLS) + " FROM WATemplateCheckBoxDetail  WHERE PARENT_ID=?";
    String[] args = { templateId };
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      while (cursor.moveToNext()) {
        WoTemplateCheckBox wbbox = new WoTemplateCheckBox();
        wbbox.set_guidTx(cursor.getString(0));
        wbbox.set_chkBoxId(cursor.getString(1));
        wbbox.set_templateID(cursor.getString(2));
        wbbox.set_parentId(cursor.getString(3));
        wbbox.set_parentType(cursor.getString(4));
        wbbox.set_checked(cursor.getString(5));
        wbbox.set_creationUid(cursor.getString(6));
        wbbox.set_creationDt(cursor.getString(7));
        wbbox.set_updateUid(cursor.getString(8));
        wbbox.set_updateDt(cursor.getString(9));
        wbbox.set_active(cursor.getString(10));
        wbbox.set_storeId(cursor.getString(11));
        data.add(wbbox);
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return data;
  }

  public static ArrayList<WoTemplateDetails> getAllManualDataForExport(String falNo) {
    ArrayList<WoTemplateDetails> data = new ArrayList<WoTemplateDetails>();
    // Array order drives the cursor indexes 0 to 12 below. Reordering it without the setters mixes
    // up fields.
    String[] $MAN_COLS = { "WA_TEMPLATE_DET_ID", "WA_TEMPLATE_ID", "JOBNO", "FRANID", "KEYCODE", "VALUE", "ACTIVE",
        "CREATED_BY", "CREATION_DT", "CREATION_USER_ID", "WA_TEMPLATE_DET_ID_NB", "WO_STORE_ID_TX", "KEYTYPE" };
    // This lookup runs outside the try, so an exception from it reaches the caller instead of
    // yielding an empty list. Rows are matched on the loss name, not on falNo itself.
    Loss currlossobj = getLoss(falNo,"1");
    
    String query = "SELECT " + toCSV($MAN_COLS) + " FROM WORKAUTHORIZATION_TEMPLATE_DETAILS  WHERE JOBNO=?";
    String[] args = { currlossobj.get_loss_nm() };
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      while (cursor.moveToNext()) {
        WoTemplateDetails wtmd = new WoTemplateDetails();
        wtmd.set_woTemplateDetId(cursor.getString(0));
        wtmd.set_woTemplateId(cursor.getString(1));
        wtmd.set_jobNo(cursor.getString(2));
        wtmd.set_franId(cursor.getString(3));
        wtmd.set_keyCode(cursor.getString(4));
        wtmd.set_value(cursor.getString(5));
        wtmd.set_active(cursor.getString(6));
        wtmd.set_createdBy(cursor.getString(7));
        wtmd.set_creationDt(cursor.getString(8));
        wtmd.set_creationUserId(cursor.getString(9));
        wtmd.set_waTemplateDetIdNb(cursor.getString(10));
        wtmd.set_storeIdTx(cursor.getString(11));
        wtmd.set_keyType(cursor.getString(12));
        data.add(wtmd);
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return data;
  }

  public static ArrayList<Annotations> getAllAnnotatonTextForExport(String projectId) {
    ArrayList<Annotations> data = new ArrayList<Annotations>();
    // Array order drives the cursor indexes below. Positions 4 and 5 are read as floats for the
    // point coordinates.
    String[] $STR_COLS = { "ProjectId", "LevelId", "AnnotationId", "AnnotationText", "AnnotationPointX",
        "AnnotationPointY", "CREATION_USER_ID", "CREATION_DT", "UPDATE_USER_ID", "UPDATE_DT" };
    String query = "SELECT " + toCSV($STR_COLS) + " FROM Annotations WHERE ProjectId=?";
    String[] args = { projectId };
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      while (cursor.moveToNext()) {
        Annotations ann = new Annotations();
        ann.set_projectId(cursor.getString(0));
        ann.set_levelId(cursor.getString(1));
        ann.set_annotationId(cursor.getString(2));
        ann.set_annotationText(cursor.getString(3));
        ann.set_annotationPointX(cursor.getFloat(4));
        ann.set_annotationPointY(cursor.getFloat(5));
        ann.set_creationUserId(cursor.getString(6));
        ann.set_creationDt(cursor.getString(7));
        ann.set_updateUserId(cursor.getString(8));
        // UPDATE_DT goes into the setter named set_updateUserDt.
        ann.set_updateUserDt(cursor.getString(9));
        data.add(ann);
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return data;
  }

  public static ArrayList<Strokes> getAllStrokesForExport(String projectId) {
    ArrayList<Strokes> data = new ArrayList<Strokes>();
    // Array order drives the cursor indexes 0 to 9 below.
    String[] $STR_COLS = { "PROJECT_ID_TX", "LEVEL_ID_TX", "DATA_TX", "STROKE_DT", "ACTIVE", "CREATION_USER_ID",
        "CREATION_DT", "UPDATE_USER_ID", "UPDATE_DT", "DATA_XML" };
    String query = "SELECT " + toCSV($STR_COLS) + " FROM Strokes  WHERE PROJECT_ID_TX=?";

    String[] args = { projectId };
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      while (cursor.moveToNext()) {
        Strokes str = new Strokes();
        str.set_projectId(cursor.getString(0));
        str.set_levelId(cursor.getString(1));
        str.set_dataTx(cursor.getString(2));
        str.set_strokeDt(cursor.getString(3));
        str.set_active(cursor.getString(4));
        str.set_creationUserId(cursor.getString(5));
        str.set_creationDt(cursor.getString(6));
        str.set_updateUserId(cursor.getString(7));
        str.set_updateDt(cursor.getString(8));
        str.set_xmlTx(cursor.getString(9));
        data.add(str);
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return data;
  }

  public static ArrayList<PricingDefaultPriceList> getPricingDefaultPrlistForExport(String parentId) {
    String query = "SELECT * FROM PRICING_DEFAULT_PRICELIST WHERE  PARENT_ID_TX =?";
    String[] args = { parentId };
    // Stays null, not an empty list, when nothing matches or the query fails. Callers must
    // null-check.
    ArrayList<PricingDefaultPriceList> flag = null;
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      if (cursor.getCount() > 0) {
        flag = new ArrayList<PricingDefaultPriceList>();
        while (cursor.moveToNext()) {
          PricingDefaultPriceList pdpl = new PricingDefaultPriceList();
          // SELECT * read by position, so indexes 0 to 3 assume the current column order of
          // PRICING_DEFAULT_PRICELIST.
          pdpl.set_id(cursor.getString(0));
          pdpl.set_prlId(cursor.getString(1));
          pdpl.set_parentIdTx(cursor.getString(2));
          pdpl.set_active(cursor.getString(3));
          flag.add(pdpl);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return flag;
  }

  public static ArrayList<PadDates> getPadDatesForExport(String keyCode) {
    ArrayList<PadDates> dates = new ArrayList<PadDates>();
    // SELECT * read by position 0 to 9, so this follows PAD_DATES column order. The argument is
    // matched against PARENT_ID_NB.
    String query = "SELECT * FROM PAD_DATES WHERE PARENT_ID_NB=?";
    String[] args = { keyCode };
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      while (cursor.moveToNext()) {
        PadDates pd = new PadDates();
        pd.set_guid_tx(cursor.getString(0));
        pd.set_parent_id_nb(cursor.getString(1));
        pd.set_nm(cursor.getString(2));
        pd.set_tStamp(cursor.getString(3));
        pd.set_type(cursor.getString(4));
        pd.set_active(cursor.getString(5));
        pd.set_creation_dt(cursor.getString(6));
        pd.set_creation_user_id(cursor.getString(7));
        pd.set_update_user_id(cursor.getString(8));
        pd.set_update_dt(cursor.getString(9));
        dates.add(pd);
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return dates;
  }

  public static boolean levelExists(String level) {
    boolean flag = false;
    // Matches only inside the current loss, taken from the "LOSSID" key value. Rows with a null
    // ACTIVE count as existing.
    String query = "SELECT * FROM DRY_LEVEL WHERE LEVEL_NM=? and parent_id_tx=? and (active='1' or active is null)"; 
    Cursor cursor = null;
    try {
      String[] args = {level,Utils.getKeyValue("LOSSID")};
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      if (cursor.moveToNext()) {
        flag = true;
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return flag;
  }

  public static boolean isDryAreaHasMoisturePoints(String areaKey) {
    boolean flag = false;
    // True only if the area has a floor object that carries at least one active moisture point.
    // Only the point's ACTIVE is checked, not the area's or the floor object's.
    String query = "SELECT DISTINCT DA.GUID_TX FROM DRY_AREA DA,FLOOROBJECT FO,MoistureMappingPoints MPO "
        + "WHERE DA.GUID_TX=? AND DA.GUID_TX=FO.PARENTID AND FO.UNIQUEID=MPO.PARENTID" +
        " AND (MPO.ACTIVE='1' OR MPO.ACTIVE IS NULL)";
    String[] args = { areaKey };
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      if (cursor.moveToNext()) {
        flag = true;
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return flag;
  }

  public static ArrayList<Affiliates> getPropAssociateList() {
    // Null, not empty, when no active property associates exist for the account or the query
    // fails.
    ArrayList<Affiliates> assocs = null;
    // Scoped to the supervisor's primary account code held in a static field. It must be set
    // before this is called, or no rows can match.
    String[] args = { SupervisorInfo.supervisor_pri_acct_cd };
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery("select CODE,NAME from AFFILIATES where upper(AC_TYPE)='PROPERTY_ASSOCIATE' AND"
          + " (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') and PRI_ACCT_CD=?", args);
      if (cursor.getCount() > 0) {
        assocs = new ArrayList<Affiliates>();
        while (cursor.moveToNext()) {
          Affiliates affs = new Affiliates();
          affs.setCode(cursor.getString(0));
          affs.setName(cursor.getString(1));
          assocs.add(affs);
        }
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return assocs;
  }

  public static ArrayList<Affiliates> getTpaList() {
    // Same contract as getPropAssociateList but for AC_TYPE "ASSOCIATE": null when nothing
    // matches.
    ArrayList<Affiliates> assocs = null;
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      String query = "select CODE,NAME from AFFILIATES where upper(AC_TYPE)='ASSOCIATE' AND"
          + " (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') and PRI_ACCT_CD=?";
      String[] params = { SupervisorInfo.supervisor_pri_acct_cd };
      cursor = db.rawQuery(query, params);
      if (cursor.getCount() > 0) {
        assocs = new ArrayList<Affiliates>();
        while (cursor.moveToNext()) {
          Affiliates affiliate = new Affiliates();
          affiliate.setCode(cursor.getString(0));
          affiliate.setName(cursor.getString(1));
          assocs.add(affiliate);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return assocs;
  }

  public static String[] getJobTypeList() {
    String[] values = null;
    String query = "SELECT DISTINCT CODE FROM JOBTYPE WHERE PRI_ACCT_CD=?"
        + " AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE')";
    String[] args = { SupervisorInfo.supervisor_pri_acct_cd };
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      // First entry is the "Select" placeholder, followed by the job type codes
      if (cursor.getCount() > 0) {
        // One extra slot for the placeholder. For example, 3 codes give an array of length 4, with
        // codes at 1 to 3. If the query throws before allocation, null is returned, not a
        // one-element array.
        values = new String[cursor.getCount() + 1];
        values[0] = "Select";
        int index = 1;
        while (cursor.moveToNext()) {
          values[index] = cursor.getString(0);
          index++;
        }
      } else {
        values = new String[1];
        values[0] = "Select";
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return values;
  }

  public static ArrayList<WorkAuthSig> getSignaturesForExport(String guid) {
    ArrayList<WorkAuthSig> data = new ArrayList<WorkAuthSig>();
    // Tracks GUIDs already emitted. Only the first row per GUID_TX is exported, in cursor order.
    ArrayList<String> guids = new ArrayList<String>();
    // Array order drives the cursor indexes 0 to 10 below.
    String[] $SIG_COLS = { "WORK_TYPE_REL_GUID", "SIN_TYPE_GUID", "CREATION_DT", "CREATION_USER_ID", "GUID_TX",
        "FRANID", "PRI_ACCT_CD", "LOSS_GUID", "ACTIVE", "WOSIG_STORE_ID_TX", "WORK_AUTH_SIG_ID_NB" };
    Cursor cursor = null;
    try {
      DBHelper dbHelper = DBInitializer.getDbHelper();
      String query = "SELECT " + toCSV($SIG_COLS) + " FROM WORK_AUTH_SIG  WHERE LOSS_GUID=?";
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      String[] args = { guid };
      cursor = db.rawQuery(query, args);
      while (cursor.moveToNext()) {
        WorkAuthSig wa = new WorkAuthSig();
        wa.set_work_type_rel_guid(cursor.getString(0));
        wa.set_sin_type_guid(cursor.getString(1));
        wa.set_creation_dt(cursor.getString(2));
        wa.set_creation_user_id(cursor.getString(3));
        wa.set_guid_tx(cursor.getString(4));
        wa.set_fran_id(cursor.getString(5));
        wa.set_pri_acct_id(cursor.getString(6));
        wa.set_loss_guid(cursor.getString(7));
        wa.set_active(cursor.getString(8));
        wa.set_storeId(cursor.getString(9));
        wa.set_work_auth_sig_id_nb(cursor.getString(10));
        // Skip rows whose GUID was already added
        if (!guids.contains(wa.get_guid_tx())) {
          guids.add(wa.get_guid_tx());
          data.add(wa);
        }
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return data;
  }

  public static ArrayList<SketchName> getSketchNames(String guid) {
    ArrayList<SketchName> data = new ArrayList<SketchName>();
    ArrayList<String> guids = new ArrayList<String>();
    String query = "SELECT * FROM SKETCHNAME WHERE PARENT_GUID=? AND LOSS_GUID=?";
    // The loss GUID comes from the "LOSSID" key value, so results are limited to the current loss
    // and not just to the parent GUID.
    String[] args = { guid, Utils.getKeyValue("LOSSID") };
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      cursor = db.rawQuery(query, args);
      while (cursor.moveToNext()) {
        SketchName sn = new SketchName();
        sn.set_sketch_id_nb(cursor.getString(0));
        sn.set_parent_guid(cursor.getString(1));
        sn.set_parent_type(cursor.getString(2));
        sn.set_sketch_name(cursor.getString(3));
        sn.set_creation_dt(cursor.getString(4));
        sn.set_creation_user_id(cursor.getString(5));
        sn.set_guid_tx(cursor.getString(6));
        sn.set_loss_guid(cursor.getString(7));
        sn.set_active(cursor.getString(8));
        // Indexes 9 and 10 are skipped, so these reads depend on SKETCHNAME keeping lat and lon at
        // positions 11 and 12 of its column order.
        sn.set_imgLat(cursor.getString(11));
        sn.set_imgLon(cursor.getString(12));
        // Duplicate GUID_TX rows keep only the first occurrence. The list lookup makes this
        // quadratic in the row count.
        if (!guids.contains(sn.get_guid_tx())) {
          guids.add(sn.get_guid_tx());
          data.add(sn);
        }
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return data;
  }

  public static ArrayList<SketchDetails> getSketchDetailsInfo(String guId) {
    ArrayList<SketchDetails> data = new ArrayList<SketchDetails>();
    // SELECT * read by position, so this follows SKETCHDETAILS column order.
    String query = "SELECT * FROM SKETCHDETAILS WHERE PARENT_GUID=?";
    Cursor cursor = null;
    try {
      SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
      String[] args = { guId };
      cursor = db.rawQuery(query, args);
      while (cursor.moveToNext()) {
        SketchDetails sd = new SketchDetails();
        sd.set_parent_guid(cursor.getString(0));
        sd.set_segment_id_nb(cursor.getString(1));
        sd.set_points(cursor.getString(2));
        // Index 3 of SKETCHDETAILS is not read, so the GUID read assumes it sits at position 4 of
        // the column order.
        sd.set_guid_tx(cursor.getString(4));
        data.add(sd);
      }
    } catch (Throwable e) {
    } finally {
      closeCursor(cursor);
    }
    return data;
  }

}
