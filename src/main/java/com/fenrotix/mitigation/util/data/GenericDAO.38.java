package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.TripWorkflowItems;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class GenericDAO extends BaseDAO {

    /**
     * Builds the workflow steps for one trip type in three tiers. The first tier is rows for the
     * current loss's primary account code and franchise id. The second is rows for SYSTEM/SYSTEM,
     * used only when the first returns nothing. The third is built-in steps, used only when both
     * queries return nothing. Any error is printed and swallowed, and the method returns whatever
     * was collected so far. It never returns null.
     */
    public static ArrayList<TripWorkflowItems> getTripWfItems(String typ,
                                                              Activity activity) {
        ArrayList<TripWorkflowItems> items = new ArrayList<TripWorkflowItems>();
        Cursor c = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            // The readers below take columns by position: 3 is KEY, 4 is TITLE, 5 is SUBTIT, 7 is
            // COLOR, 8 is WCOLOR and 9 is ECOLOR. Adding or reordering columns shifts those
            // indexes. TYPORD and ORD are selected, but there is no ORDER BY, so rows come back in
            // whatever order SQLite returns them. A row with a NULL ACTIVE counts as active.
            String tripWfQry = new String("SELECT AC_CODE AS ACODE,AC_TYPE AS ATYPE ,TRIP_TYPE AS TRIPTYP, WF_STEP_KEY AS KEY ,WF_STEP_NM AS TITLE ,WF_STEP_DESC AS SUBTIT ,WF_STEP_VAL_QRY AS QRY ,WF_STEP_DEF_COLOR AS COLOR ,WF_STEP_WARN_COLOR AS WCOLOR ,WF_STEP_ERR_COLOR AS ECOLOR ,VISIBLE_BY_DEF ISDISPLAY  ,CASE WHEN TRIP_TYPE = 'F' THEN 3 ELSE CASE WHEN TRIP_TYPE = 'M' THEN 2 ELSE 1 END END AS TYPORD, ORDER_NB AS ORD FROM TRIP_WORKFLOW_ITEMS WHERE AC_CODE = ? AND AC_TYPE = ? AND TRIP_TYPE=? AND IFNULL(ACTIVE,1) = 1 ");
            String[] args = new String[3];
            Loss loss = getLoss(Utils.getKeyValue("LOSSID"),"1");
            args[0] = loss.get_pri_acct_cd();
            args[1] = loss.get_franid();
            args[2] = typ;
            c = dbHelper.getWritableDatabase().rawQuery(tripWfQry,
                    args);
            boolean isData = false;
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    isData = true;
                    TripWorkflowItems item = new TripWorkflowItems();
                    item.setTripType(item.getTripType());
                    item.setWfStepKey(c.getString(3));
                    item.setWfStepName(c.getString(4));
                    item.setWfStepDescription(c.getString(5));
                    // Colours are "R,G,B" strings. An empty value gets a default: green 0,255,0
                    // for normal, white 255,255,255 for warning and 237,186,166 for error.
                    // Database rows with no warning colour end up white, while the built-in steps
                    // below use yellow 255,255,0.
                    if (StringUtil.isEmpty(c.getString(7)))
                        item.setWfStepDefColor("0,255,0");
                    else
                        item.setWfStepDefColor(c.getString(7));
                    if (StringUtil.isEmpty(c.getString(8)))
                        item.setWfStepWarnColor("255,255,255");
                    else
                        item.setWfStepWarnColor(c.getString(8));
                    if (StringUtil.isEmpty(c.getString(9)))
                        item.setWfStepErrColor("237,186,166");
                    else
                        item.setWfStepErrColor(c.getString(9));
                    // IconUtils.organgeColor is a single static value. Each row overwrites it, so
                    // the last step's error colour wins. After the defaults above the error colour
                    // is never empty, so this assignment always runs.
                    if (!StringUtil.isEmpty(item.getWfStepErrColor()))
                        IconUtils.organgeColor = item.getWfStepErrColor();
                    items.add(item);
                }
            }
            // c is reassigned by the fallback query, so the first cursor has to be closed here.
            // The finally block only sees the cursor c currently holds.
            closeCursor(c);
            // No account-specific workflow: fall back to the SYSTEM workflow
            if (!isData) {
                String[] defArgs = new String[3];
                defArgs[0] = "SYSTEM";
                defArgs[1] = "SYSTEM";
                defArgs[2] = typ;
                c = dbHelper.getWritableDatabase().rawQuery(tripWfQry,
                        defArgs);
                // isData comes from the row count here. So the built-in steps are used only when
                // the SYSTEM rows are missing too.
                if (c.getCount() > 0)
                    isData = true;
                while (c.moveToNext()) {
                    TripWorkflowItems item = new TripWorkflowItems();
                    item.setTripType(item.getTripType());
                    item.setWfStepKey(c.getString(3));
                    item.setWfStepName(c.getString(4));
                    item.setWfStepDescription(c.getString(5));
                    if (StringUtil.isEmpty(c.getString(7)))
                        item.setWfStepDefColor("0,255,0");
                    else
                        item.setWfStepDefColor(c.getString(7));
                    if (StringUtil.isEmpty(c.getString(8)))
                        item.setWfStepWarnColor("255,255,255");
                    else
                        item.setWfStepWarnColor(c.getString(8));
                    if (StringUtil.isEmpty(c.getString(9)))
                        item.setWfStepErrColor("237,186,166");
                    else
                        item.setWfStepErrColor(c.getString(9));
                    if (!StringUtil.isEmpty(item.getWfStepErrColor()))
                        IconUtils.organgeColor = item.getWfStepErrColor();
                    items.add(item);
                }
                closeCursor(c);
            }

            // No workflow rows at all: build the built-in steps for the trip type
            if (!isData) {
                if ("I".equalsIgnoreCase(typ)) {
                    TripWorkflowItems item = new TripWorkflowItems();
                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("DATES");
                    item.setWfStepName("Operational Dates");
                    item.setWfStepDescription("Please provide date information.");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    // Each built-in step is added only if programWfHasStep accepts its key. The
                    // list order follows the order of these blocks, so moving a block changes the
                    // order the steps appear in.
                    if (programWfHasStep("DATES"))
                        items.add(item);
                    // Required Forms appears only while IconUtils.isWoSaved reports the work order
                    // as not saved.
                    if (!IconUtils.isWoSaved(activity)) {
                        item = new TripWorkflowItems();
                        item.setTripType("I");
                        item.setWfStepKey("WORKAUTHORIZATION");
                        item.setWfStepName("Required Forms");
                        item.setWfStepDescription("Click here for the forms that need to be filled out.");
                        item.setWfStepDefColor("0,255,0");
                        item.setWfStepWarnColor("255,255,0");
                        item.setWfStepErrColor("237,186,166");
                        if (programWfHasStep("WORKAUTHORIZATION"))
                            items.add(item);
                    }

                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("DRYINGENV");
                    item.setWfStepName("Drying Environment");
                    item.setWfStepDescription("Provide information regarding drying environment.");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    if (programWfHasStep("DRYINGENV"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("FLOORPLANNER");
                    item.setWfStepName("Sketch");
                    item.setWfStepDescription("Sketch floor plan here.");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    if (programWfHasStep("FLOORPLANNER"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("WATERDAMAGE");
                    item.setWfStepName("Affected Area");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Information regarding extent of damage by room");
                    if (programWfHasStep("WATERDAMAGE"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("DRYCHAMBER");
                    item.setWfStepName("Drying Chambers");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Areas grouped for drying.");
                    if (programWfHasStep("DRYCHAMBER"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("EQUIPMENT");
                    item.setWfStepName("Equipment Setup");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Add, edit equipment used.");
                    if (programWfHasStep("EQUIPMENT"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("READINGS");
                    item.setWfStepName("Atmospheric/Log Readings");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Outside, unaffected, dehu readings.");
                    if (programWfHasStep("READINGS"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("MOISTUREMAP");
                    item.setWfStepName("Moisture Readings");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Readings take from surfaces like wall, ceiling or floor.");
                    if (programWfHasStep("MOISTUREMAP"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("PICTURE");
                    item.setWfStepName("Picture");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Take Pictures from here.");
                    if (programWfHasStep("PICTURE"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("NOTES");
                    item.setWfStepName("Notes");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Take job notes here");
                    if (programWfHasStep("NOTES"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("I");
                    item.setWfStepKey("EXPORTLOSS");
                    item.setWfStepName("Export to MICA Cloud");
                    // The export step starts white rather than green, unlike the other built-in
                    // steps.
                    item.setWfStepDefColor("255,255,255");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Your data will be secured in cloud.");
                    if (programWfHasStep("EXPORTLOSS"))
                        items.add(item);
                } else if ("M".equalsIgnoreCase(typ)) {
                    TripWorkflowItems item = new TripWorkflowItems();
                    item = new TripWorkflowItems();
                    item.setTripType("M");
                    item.setWfStepKey("READINGS");
                    item.setWfStepName("Atmospheric/Log Readings");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Outside, unaffected, dehu readings.");
                    if (programWfHasStep("READINGS"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("M");
                    item.setWfStepKey("MOISTUREMAP");
                    item.setWfStepName("Moisture Readings");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Readings take from surfaces like wall, ceiling or floor.");
                    if (programWfHasStep("MOISTUREMAP"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("M");
                    item.setWfStepKey("EQUIPMENT");
                    item.setWfStepName("Equipment Setup");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Move or adjust equipment if necessary.");
                    if (programWfHasStep("EQUIPMENT"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("M");
                    item.setWfStepKey("NOTES");
                    item.setWfStepName("Notes");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Take monitoring notes.");
                    if (programWfHasStep("NOTES"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("M");
                    item.setWfStepKey("EXPORTLOSS");
                    item.setWfStepName("Export to MICA Cloud");
                    item.setWfStepDefColor("255,255,255");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Always a great idea to secure data in cloud.");
                    if (programWfHasStep("EXPORTLOSS"))
                        items.add(item);

                } else {
                    TripWorkflowItems item = new TripWorkflowItems();

                    // The F set starts with Required Forms, again only while the work order is not
                    // saved. The item created just above is replaced before use either way.
                    if (!IconUtils.isWoSaved(activity)) {
                        item = new TripWorkflowItems();
                        item.setTripType("F");
                        item.setWfStepKey("WORKAUTHORIZATION");
                        item.setWfStepName("Required Forms");
                        item.setWfStepDefColor("0,255,0");
                        item.setWfStepWarnColor("255,255,0");
                        item.setWfStepErrColor("237,186,166");
                        item.setWfStepDescription("Click here for the forms that need to be filled out.");
                        if (programWfHasStep("WORKAUTHORIZATION"))
                            items.add(item);
                    }

                    item = new TripWorkflowItems();
                    item.setTripType("F");
                    item.setWfStepKey("READINGS");
                    item.setWfStepName("Atmospheric/Log Readings");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Outside, unaffected, dehu readings");
                    if (programWfHasStep("READINGS"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("F");
                    item.setWfStepKey("MOISTUREMAP");
                    item.setWfStepName("Moisture Readings");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Readings take from surfaces like wall, ceiling or floor");
                    if (programWfHasStep("MOISTUREMAP"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("F");
                    item.setWfStepKey("EQUIPMENT");
                    item.setWfStepName("Equipment Setup");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Turn off equipment.");
                    if (programWfHasStep("EQUIPMENT"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("F");
                    item.setWfStepKey("PICTURE");
                    item.setWfStepName("Picture");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Take pictures from here and provide stop time.");
                    if (programWfHasStep("PICTURE"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("F");
                    item.setWfStepKey("NOTES");
                    item.setWfStepName("Notes");
                    item.setWfStepDefColor("0,255,0");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Take final notes.");
                    if (programWfHasStep("NOTES"))
                        items.add(item);

                    item = new TripWorkflowItems();
                    item.setTripType("F");
                    item.setWfStepKey("EXPORTLOSS");
                    item.setWfStepName("Export to MICA Cloud");
                    item.setWfStepDefColor("255,255,255");
                    item.setWfStepWarnColor("255,255,0");
                    item.setWfStepErrColor("237,186,166");
                    item.setWfStepDescription("Export to cloud to produce final reports.");
                    if (programWfHasStep("EXPORTLOSS"))
                        items.add(item);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return items;
    }

    /**
     * For each dry level returned by getDryLevels for pcode, finds the active IrregularShape and
     * Stairway areas under that level. It then sets ACTIVE to 1 on the FLOOROBJECT row whose
     * UNIQUEID is the area's GUID_TX. Errors are printed and swallowed, and levels updated before
     * the error stay updated.
     */
    public static void activateIrregularShape(String pcode) {
        ArrayList<DryLevel> ldrylevels = getDryLevels(pcode, "1");
        Cursor c = null;
        DBHelper dbhelper = DBInitializer.getDbHelper();
        try {
            for (DryLevel dryLevel : ldrylevels) {
                DryLevel ditem = dryLevel;
                String[] areaArgs = new String[1];
                areaArgs[0] = ditem.get_guid_tx();
                // An area counts as active when ACTIVE is NULL, '1' or any casing of 'true'.
                c = dbhelper.getWritableDatabase()
                        .rawQuery(
                                "SELECT GUID_TX FROM DRY_AREA WHERE PARENT_ID_TX=? AND AREA_TYPE IN('IrregularShape','Stairway') AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')",
                                areaArgs);
                while (c.moveToNext()) {

                    ContentValues cv = new ContentValues();
                    cv.put("ACTIVE", 1);
                    // Only rows currently marked '0' or any casing of 'false' are touched. Rows
                    // already active, or with a NULL ACTIVE, are left as they are.
                    dbhelper.updateRow2("FLOOROBJECT",
                            cv,
                            "UNIQUEID=? AND (ACTIVE='0' OR UPPER(ACTIVE)='FALSE')",
                            c.getString(0));

                }

            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }

    }

    /**
     * Returns the highest TAG stored for this template on the current loss (LOSSID). It returns 1
     * only when the query throws. When no rows match, MAX still yields one row holding NULL, and
     * getInt reads that NULL as 0, so the result is then 0 rather than 1.
     */
    public static int getLastStoreVersion(String prIds) {
        String[] args = new String[2];
        args[0] = prIds;
        args[1] = Utils.getKeyValue("LOSSID");
        Cursor c = null;
        int last_ver = 1;
        try {
            // Same active rule as elsewhere in this class: ACTIVE NULL, '1' or any casing of
            // 'true'.
            String qry = "SELECT MAX(TAG) FROM WORKAUTHORIZATION_SAVETEMPLATE_STORE  WHERE TEMPLATE_ID_TX=? AND PROJECT_ID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(qry, args);
            // An aggregate query always returns one row, so this branch runs whenever the query
            // succeeds.
            if (c.moveToNext()) {
                last_ver = c.getInt(0);
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return last_ver;
    }

    /**
     * True when at least one active saved pricing row exists for this template on the current
     * loss. Errors give false.
     */
    public static boolean hasQuote(String quote_id) {
        String[] args = new String[2];
        args[0] = quote_id;
        args[1] = Utils.getKeyValue("LOSSID");
        Cursor c = null;
        boolean isQuote = false;
        try {
            String qry = "SELECT * FROM PRICING_SAVED_ITEMS WHERE PRICING_TEMP_ID=? AND PROJECT_ID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
            c = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery(qry, args);
            // One row is enough to answer, so the rest of the cursor is not read.
            if (c.moveToNext()) {
                isQuote = true;
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return isQuote;
    }

    /**
     * Reports whether the pricing template has saved items on the current loss. When
     * getMaxStoreCreationDate gives a value, only rows created or updated after that value count.
     * When it gives nothing, this falls back to the plain active check that hasQuote uses. Errors
     * give false.
     */
    public static boolean hasNewQuote(String quote_id, String prId) {
        DBHelper dbhelper = DBInitializer.getDbHelper();
        String fl = getMaxStoreCreationDate(prId);
        boolean isQuote = false;
        Cursor c = null;
        try {
            if (!StringUtil.isEmpty(fl)) {
                // Only quotes created or updated after the last saved store
                String qry = "SELECT * FROM PRICING_SAVED_ITEMS WHERE PRICING_TEMP_ID=? AND PROJECT_ID=? AND (CREATION_DT > ? OR UPDATE_DT > ?)";
                String[] args = new String[4];
                args[0] = quote_id;
                args[1] = Utils.getKeyValue("LOSSID");
                args[2] = fl;
                args[3] = fl;
                c = dbhelper.getWritableDatabase()
                        .rawQuery(qry, args);
            } else {
                String qry = "SELECT * FROM PRICING_SAVED_ITEMS WHERE PRICING_TEMP_ID=? AND PROJECT_ID=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
                String[] args = new String[2];

                args[0] = quote_id;
                args[1] = Utils.getKeyValue("LOSSID");
                c = dbhelper.getWritableDatabase()
                        .rawQuery(qry, args);
            }
            if (c.moveToNext()) {
                isQuote = true;
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return isQuote;
    }

}
