package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.Pictureguideline;
import com.fenrotix.mitigation.beans.SignInfoExportLog;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.beans.WorkAuthSigLog;
import com.fenrotix.mitigation.beans.WorksheetItems;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Read helpers for work-authorization signatures, signature request logs, worksheet search and
 * picture tags. Every query treats a row as active when ACTIVE is null, '1' or 'TRUE' in any case.
 * Any Throwable inside a query is swallowed, and the method returns whatever it had built, so
 * callers get a default and never an exception.
 */
public class GenericDAO extends BaseDAO {

    /**
     * @param formGuid: Wo form Guid
     * @param content:  Wo form Text content
     * @return : ArrayList of Signature type of that template which are displayed on form and not signed in that loss
     */
    public static ArrayList<SignatureType> getWoSignatures(String formGuid, String content) {
        ArrayList<SignatureType> result = null;
         SignatureType sigType;
        Cursor cursor = null;
        String sql;
        String selArgs[];
        try {
            selArgs = new String[]{formGuid};
            // The third column is the form's own GUID, passed on as the template id, so a
            // signature counts as signed only when it was stored for this same form.
            sql = "SELECT ST.GUID_TX,ST.SIG_NM AS SIGNATURE,wt.guid_tx " +
                    " FROM WORK_AUTH_TYPE WT  INNER JOIN  WORKTYPE_SIGNTYPE_RELATIONSHIP WST ON WT.GUID_TX = WST.WORK_TYPE_GUID " +
                    "AND  (ifnull(WST.ACTIVE, '1') = '1' OR UPPER(WST.ACTIVE)='TRUE') " +
                    " INNER JOIN  SIGNTYPE ST ON WST.SIGN_TYPE_GUID = ST.GUID_TX AND  (ifnull(ST.ACTIVE, '1') ='1' OR UPPER(ST.ACTIVE)='TRUE') " +
                    " WHERE (ifnull(WT.ACTIVE, '1') = '1' OR UPPER(WT.ACTIVE)='TRUE') AND WT.GUID_TX=? ";
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, selArgs);
            if (cursor.getCount() > 0) {
                result = new ArrayList<SignatureType>();
                while (cursor.moveToNext()) {
                    sigType = new SignatureType();
                    sigType.set_guidText(cursor.getString(0));
                    sigType.set_signName(cursor.getString(1));
                    // Signed signatures are dropped first; the remaining ones must also appear in
                    // the form text. The match ignores case, so "**Owner**" in the text matches a
                    // type named "OWNER".
                    if (!isSignatureSigned(cursor.getString(0), cursor.getString(2))) {
                        // the form text marks a signature place as **NAME**
                        if (content.toUpperCase().contains(("**" + sigType.get_signName() + "**").toUpperCase()))
                            result.add(sigType);
                    }
                }
            }
        } catch (Throwable ex) {
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns true if Signature for passed signature type guid exist in already in mysqlite
     * else if should be displayed on form.
     *
     * @param signTypeGuid
     * @return
     */
    public static boolean isSignatureSigned(String signTypeGuid, String templateId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String[] args = new String[]{signTypeGuid, Utils.getKeyValue("LOSSID")};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT WOSIG_STORE_ID_TX FROM WORK_AUTH_SIG WHERE SIN_TYPE_GUID=? AND LOSS_GUID =? AND (ifnull(active,'1')='1' or upper(active)='TRUE')", args);
            while (cursor.moveToNext()) {
                result = isSignatureExistInStore(cursor.getString(0),templateId);
                // One stored signature is enough, so the loop stops at the first hit.
                if (result)
                    break;
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * True only when the store row matches the GUID, the current loss and the template together.
     */
    private static boolean isSignatureExistInStore(String guidTx,String templateId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String[] args = new String[]{guidTx, Utils.getKeyValue("LOSSID"),templateId};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT * FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE WHERE GUID_TX=? " +
                    "AND PROJECT_ID_TX=? AND TEMPLATE_ID_TX= ? and (ifnull(active,'1')='1' or upper(active)='TRUE')", args);
            if (cursor.moveToNext()) {
                result = true;
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns whether particular signature is emailed or not.
     *
     * @param signatureId : signatureId
     * @param templateId  : Template Id of signature
     * @param lossId      : Loss Id
     * @return
     */
    public static boolean isSignatureEmailed(String signatureId, String templateId, String lossId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String[] args = new String[]{signatureId, templateId, lossId};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT * FROM WorkAuthSignRequestLog WHERE SignatureId=? AND TemplateId=? AND LossId=?", args);
            if (cursor.moveToNext()) {
                result = true;
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns whether particular form is emailed or not.
     *
     * @param templateId : Template Id of signature
     * @param lossId     : Loss Id
     * @return
     */
    public static boolean isFormEmailed(String templateId, String lossId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String[] args = new String[]{templateId, lossId};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT * FROM WorkAuthSignRequestLog WHERE TemplateId=? AND LossId=?", args);
            if (cursor.moveToNext()) {
                result = true;
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns null when nothing is logged. Null text columns are passed through
     * StringUtil.toString before they reach the bean.
     */
    public static ArrayList<WorkAuthSigLog> getSignaureLogData(String templateId, String lossId) {
        Cursor cur = null;
        ArrayList<WorkAuthSigLog> result = null;
        WorkAuthSigLog mData;
        try {
            String[] selArg = new String[]{templateId, lossId};
            String sql = "SELECT LossId,TemplateId,SignatureId,EmailId,UploaderNote FROM WorkAuthSignRequestLog WHERE TemplateId=? AND LossId=?";
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, selArg);
            if (cur.getCount() > 0) {
                result = new ArrayList<WorkAuthSigLog>();
                while (cur.moveToNext()) {
                    mData = new WorkAuthSigLog();
                    mData.setLossId(StringUtil.toString(cur.getString(0)));
                    mData.setTemplateId(StringUtil.toString(cur.getString(1)));
                    mData.setSignatureId(StringUtil.toString(cur.getString(2)));
                    mData.setEmailId(StringUtil.toString(cur.getString(3)));
                    mData.setUploaderNote(StringUtil.toString(cur.getString(4)));
                    result.add(mData);
                }
            }
        } catch (Throwable ex) {
        } finally {
            closeCursor(cur);
        }
        return result;
    }

    /**
     * Fills only the signature id of each bean; the other fields stay unset.
     */
    public static ArrayList<WorkAuthSigLog> getLogSignatures(String templateId, String lossId) {
        Cursor cur = null;
        ArrayList<WorkAuthSigLog> result = null;
        WorkAuthSigLog mData;
        try {
            String[] selArg = new String[]{templateId, lossId};
            String sql = "SELECT SignatureId FROM WorkAuthSignRequestLog WHERE TemplateId=? AND LossId=?";
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, selArg);
            if (cur.getCount() > 0) {
                result = new ArrayList<WorkAuthSigLog>();
                while (cur.moveToNext()) {
                    mData = new WorkAuthSigLog();
                    mData.setSignatureId(StringUtil.toString(cur.getString(0)));
                    result.add(mData);
                }
            }
        } catch (Throwable ex) {
        } finally {
            closeCursor(cur);
        }
        return result;
    }

    public static ArrayList<SignInfoExportLog> getSignInfoExportLog(String lossId) {
        Cursor cur = null;
        ArrayList<SignInfoExportLog> result = null;
        SignInfoExportLog mData;
        try {
            String selArg[] = new String[]{lossId};
            // Sorted by GUID so repeated exports list rows in the same order.
            String sql = "SELECT GUID_tX,XML_DATA FROM SIGNINFOEXPORTLOG WHERE LOSS_ID=? order by guid_tx";
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, selArg);
            if (cur.getCount() > 0) {
                result = new ArrayList<SignInfoExportLog>();
                while (cur.moveToNext()) {
                    mData = new SignInfoExportLog();
                    mData.setGuidTx(cur.getString(0));
                    mData.setXmlData(cur.getString(1));
                    result.add(mData);
                }
            }
        } catch (Throwable ex) {
        } finally {
            closeCursor(cur);
        }
        return result;
    }

    /**
     * Takes lossId first and templateId second, the reverse of the other log queries here.
     */
    public static ArrayList<WorkAuthSigLog> getSigLigForSigReject(String lossId, String templateId) {
        ArrayList<WorkAuthSigLog> result = null;
        WorkAuthSigLog log;
        Cursor cursor = null;
        try {            String[] args = new String[]{lossId, templateId};
            // DISTINCT gives one entry per group, e-mail and note combination, not one per
            // signature.
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT DISTINCT GroupId,emailid,UploaderNote  FROM WorkAuthSignRequestLog WHERE LossId = ? AND TemplateId = ?", args);
            if (cursor.getCount() > 0) {
                result = new ArrayList<WorkAuthSigLog>();
                while (cursor.moveToNext()) {
                    log = new WorkAuthSigLog();
                    log.setGroupId(cursor.getString(0));
                    log.setEmailId(StringUtil.toString(cursor.getString(1)));
                    log.setUploaderNote(StringUtil.toString(cursor.getString(2)));
                    result.add(log);
                }
            }
        } catch (Throwable ex) {
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public static String getWoFormName(String formId) {
        // Stays empty when no form type has this id, and also when the query fails.
        String result = "";
        Cursor cursor = null;
        try {
            String[] args = new String[]{formId};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery("SELECT WORK_NM FROM WORK_AUTH_TYPE WHERE GUID_TX=?", args);
            if (cursor.moveToNext()) {
                result = cursor.getString(0);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

      /**
     * Gets WorkSheet items for passed search terms.
     *
     * @param searchTerms : seaching values
     * @return Array of WorkSheetItems
     */
    public static ArrayList<WorksheetItems> getSearchItems(String searchTerms) {
        // A trailing "*" turns the text into a full-text prefix query: "dry" becomes "dry*" and
        // matches any indexed word starting with "dry".
        String[] selArgs = new String[]{searchTerms + "*"};
        ArrayList<WorksheetItems> result = null;
        Cursor cursor = null;
        String sql;
        WorksheetItems item;
        try {
            sql = "SELECT DISTINCT SEARCH_EXPR,CAT_CD,ITEM_CD,VENDOR_CODE,ITEM_DESC,ACTIVE, ITEM_UNIT," +
                    " 'CATEGORY' AS ITEMREF  " +
                    "  FROM ItemSearchTable WHERE (UPPER(ACTIVE)='TRUE' OR IFNULL(ACTIVE,'1')='1') AND ItemSearchTable MATCH ?";
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, selArgs);
            if (cursor.getCount() > 0) {
                result = new ArrayList<WorksheetItems>();
                while (cursor.moveToNext()) {
                    item = new WorksheetItems();
                    item.set_catCd(cursor.getString(1));
                    item.set_itemCd(cursor.getString(2));
                    item.set_vendorCd(cursor.getString(3));
                    item.set_itemDesc(cursor.getString(4));
                    item.set_active(cursor.getString(5));
                    item.set_itemUnit(StringUtil.toString(cursor.getString(6)));
                    // Always "CATEGORY", set by the literal column in the query.
                    item.set_itemRef(cursor.getString(7));
                    result.add(item);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

 /**
  * Returns the tags passed in followed by the account's default categories, with no duplicates
  * added. The array always begins with "All", added here unless the caller's array already starts
  * with it (isAll).
  */
 private static String[] copyDefaultTagTypes(String projectId, boolean areCat, String programId, String tagTypes[], boolean isAll) {
        Cursor cursor = null;
        String sql;
        String args[];
        ArrayList<String> finalTags = new ArrayList<String>();
		 String primaryAcct, franId;
        // getLoss runs before the try, so anything it throws, or a null loss, is not caught here.
        Loss loss = getLoss(Utils.getKeyValue("LOSSID"), "1");
        primaryAcct = loss.get_pri_acct_cd();
        franId = loss.get_franid();

        if (!isAll) {
            finalTags.add("All");
        }

        // Caller tags go in first, so their order is kept and defaults are only appended after
        // them.
        if (tagTypes != null) {
            if (tagTypes.length > 0) {
                for (String type : tagTypes)
                    finalTags.add(type);
            }
        }
		
		try{
		

        if (!areCat) {
            // defaults are only merged for categories
            if (!"ALL".equalsIgnoreCase(programId)) {
                args = new String[]{primaryAcct, franId, "ANDROID", programId};
            } else {
                args = new String[]{primaryAcct, franId, "ANDROID"};
            }
        } else {
            if (!"ALL".equalsIgnoreCase(programId)) {
                // Defaults come from the loss's franchise or from 'SYSTEM'. ORD puts LOSS first,
                // DRYAREA second and everything else last, using the category when it is non-empty
                // and the type otherwise; rows with the same ORD are then sorted by category.
                sql = "SELECT DISTINCT type,ifnull(category,type) TYPE,  " +
                        "CASE WHEN CASE WHEN IFNULL(Category,'') == '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END == 'LOSS' THEN 0 " +
                        "ELSE CASE WHEN CASE WHEN IFNULL(Category,'') == '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END == 'DRYAREA' THEN  1 ELSE 2 END END AS ORD " +
                        "FROM PictureGuidelineDefaults WHERE PRIMARYACCOUNT=? AND FRANID IN (?,'SYSTEM') AND DEVICETYPE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')  and programid=? order by ord,category";
                args = new String[]{primaryAcct, franId, "ANDROID", programId};
            } else {
                sql = "SELECT DISTINCT type,ifnull(category,type) TYPE,  " +
                        "CASE WHEN CASE WHEN IFNULL(Category,'') == '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END == 'LOSS' THEN 0 " +
                        "ELSE CASE WHEN CASE WHEN IFNULL(Category,'') == '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END == 'DRYAREA' THEN  1 ELSE 2 END END AS ORD " +
                        "FROM PictureGuidelineDefaults WHERE PRIMARYACCOUNT=? AND FRANID IN (?,'SYSTEM') AND DEVICETYPE=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')  " +
                        "order by  ord,category";
                args = new String[]{primaryAcct, franId, "ANDROID"};

            }
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // Only rows whose type preValidateQry2 accepts with 1 are used.
            if (preValidateQry2(cursor.getString(0)) == 1) {
                if (!areCat) {
                    if (!finalTags.contains(cursor.getString(0)))
                        finalTags.add(cursor.getString(0));
                } else {
                    if (!StringUtil.isEmpty(cursor.getString(1))) {
                        String category = cursor.getString(1);
                        // Internal category codes are shown under display names; any other
                        // category keeps its stored text.
                        if ("EQP".equalsIgnoreCase(category)) {
                            category = "Equipment";
                        } else if ("MMPOINT".equalsIgnoreCase(category)) {
                            category = "Moisture Point";
                        } else if ("DRYLEVEL".equalsIgnoreCase(category)) {
                            category = "Level";
                        } else if ("WORKAUTH".equalsIgnoreCase(category)) {
                            category = "Work Authorization";
                        } else if ("SMARTFORM".equalsIgnoreCase(category)) {
                            category = "Smatform";
                        } else if ("ACTIONITEM".equalsIgnoreCase(category)) {
                            category = "Actionitem";
                        }
                        // Checked against the display name, so two codes mapping to the same name
                        // add it once.
                        if (!finalTags.contains(category)) {
                            finalTags.add(category);
                        }
                    } else {
                        if (!finalTags.contains(cursor.getString(0))) {
                            finalTags.add(cursor.getString(0));
                        }
                    }
                }
            }
            
        }
        }
		} catch(Throwable ex) {
        }finally{
        closeCursor(cursor);
        }
        // An empty list is possible only when isAll is true and no tag was found, which gives a
        // zero-length array.
        String[] result = null;
        result = new String[finalTags.size()];
        int ind = 0;
        for (String temp : finalTags) {
            result[ind] = temp;
            ind++;
        }

        return result;
    }
    /**
     * Collects project tags for the program, or for every program when programId is "ALL", then
     * merges the defaults through copyDefaultTagTypes. The final array is never null, even when
     * this query fails.
     */
    public static String[] getPictureTagTypes(String projectId, boolean areCategory, String programId) {
      Cursor cursor = null;
        String[] result = null;
        String sql;
        ArrayList<String> tags = new ArrayList<String>();
        ArrayList<String> actualTags = new ArrayList<String>();
        String args[];
        boolean hasAll = false;

        try {
            if (!"ALL".equalsIgnoreCase(programId)) {
                args = new String[]{projectId, "ANDROID", programId};
            } else {
                args = new String[]{projectId, "ANDROID"};
            }
            if (!areCategory) {
                // Plain types are listed by orderno, highest first, and rely on DISTINCT alone for
                // uniqueness.
                sql = !"ALL".equalsIgnoreCase(programId) ? "SELECT DISTINCT TYPE FROM ProjectPictureTags WHERE ProjectId=? AND DEVICETYPE=? AND PROGRAMGUID=? order by orderno desc" : "SELECT DISTINCT TYPE FROM ProjectPictureTags WHERE ProjectId=? AND DEVICETYPE=?  order by orderno desc";
            } else {
                // Category mode uses the same LOSS, DRYAREA, then rest ordering as the defaults
                // query.
                sql = !"ALL".equalsIgnoreCase(programId) ?
                        "SELECT DISTINCT type,ifnull(category,type) TYPE,  " +
                      "CASE WHEN CASE WHEN IFNULL(Category,'') == '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END == 'LOSS' THEN 0 " +
                      "ELSE CASE WHEN CASE WHEN IFNULL(Category,'') == '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END == 'DRYAREA' THEN  1 ELSE 2 END END AS ORD  " +
                      "FROM ProjectPictureTags WHERE ProjectId=? AND DEVICETYPE=? and PROGRAMGUID=? order by ord,category" :
                        "SELECT DISTINCT type,ifnull(category,type) TYPE,  " +
                                "CASE WHEN CASE WHEN IFNULL(Category,'') == '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END == 'LOSS' THEN 0 " +
                                "ELSE CASE WHEN CASE WHEN IFNULL(Category,'') == '' THEN UPPER(TYPE) ELSE UPPER(CATEGORY) END == 'DRYAREA' THEN  1 ELSE 2 END END AS ORD  " +
                                "FROM ProjectPictureTags WHERE ProjectId=? AND DEVICETYPE=? order by ord,category";
            }
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    if (preValidateQry2(cursor.getString(0)) == 1) {
                        if (!areCategory) {
                            actualTags.add(cursor.getString(0));                            
                        } else {
                            // Duplicates are dropped by category, or by type when the category is
                            // empty. The first row wins, so the ORD ordering decides which entry
                            // is kept.
                            if (!StringUtil.isEmpty(cursor.getString(1))) {
                                if (!actualTags.contains(cursor.getString(1))) {
                                    actualTags.add(cursor.getString(1));
                                    tags.add(cursor.getString(0));
                                }                            
                            } else {
								if(!actualTags.contains(cursor.getString(0))) {
                                    actualTags.add(cursor.getString(0));
                                    tags.add(cursor.getString(0));
								}
                            }
                        }
                    }
                }
                if (actualTags.size() > 0) {
                    if (!areCategory) {
                        result = new String[actualTags.size()];
                        for (int index = 0; index < actualTags.size(); index++) {
                            result[index] = actualTags.get(index);
                        }
                    } else {
                        // Category results get a leading "All"; hasAll tells copyDefaultTagTypes
                        // not to add a second one. Plain types leave hasAll false, so "All" is
                        // added there instead.
                        result = new String[actualTags.size() + 1];
                        result[0] = "All";
                        hasAll = true;
                        for (int index = 1; index <= actualTags.size(); index++) {
                            result[index] = actualTags.get(index - 1);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return copyDefaultTagTypes(projectId, areCategory, programId, result, hasAll);
    }

    /**
     * Never returns null. A null or empty selection gives an empty list.
     */
    public static ArrayList<Pictureguideline> loadPictureGuidLines(String[] selectedTypes, String projectId, String programId) {
        ArrayList<Pictureguideline> selectedPictureGuide = new ArrayList<Pictureguideline>();
        String[] categories;

        if (selectedTypes != null && selectedTypes.length > 0) {
            // A leading "All" entry, in any case, is a selector, not a category, so it is skipped.
            // Only the first position is checked.
            if ("ALL".equalsIgnoreCase(selectedTypes[0])) {
                categories = new String[selectedTypes.length - 1];
                for (int i = 1; i < selectedTypes.length; i++) {
                    categories[i - 1] = selectedTypes[i];
                }
            } else {
                categories = new String[selectedTypes.length];
                for (int i = 0; i < selectedTypes.length; i++) {
                    categories[i] = selectedTypes[i];
                }
            }

            for (String category : categories) {
                // Guidelines are appended category by category in the order selected.
                ArrayList<Pictureguideline> localdata = GenericDAO.loadPictureGuidlinesForProgramAndCategory(programId, category, projectId, category);
                for (Pictureguideline pg : localdata) {
                    selectedPictureGuide.add(pg);
                }

            }
        }
        return selectedPictureGuide;
    }
	
}
