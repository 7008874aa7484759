/*
 * Saves a floor plan sent as a JSON array into SQLite: DRY_AREA rows for rooms and stairways,
 * FLOOROBJECT rows for drawn objects, FLOOROBJECTWALLS rows for wall segments and
 * FLOOROBJECTPROPERTIES rows for per-object settings. parseAndSaveJson opens one transaction and
 * hands each element to a save method chosen by its type. It then reapplies affected percentages
 * to areas flagged IS_MAPPED. The save methods share statements compiled in the constructor,
 * clearing and rebinding them per object, and their inserts use INSERT OR REPLACE with guids
 * looked up from earlier saves, so a repeat save rewrites rows rather than adding new ones. An
 * area save runs its wall pass before writing ceiling and floor walls, because the wall pass fills
 * alFow, which createWallsForCeilingAndFloor copies.
 */
package com.fenrotix.mitigation.util.floorplan;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.PointF;
import android.os.Environment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Each instance holds compiled statements bound to one database handle. Only parseAndSaveJson is
 * synchronized, so calls to the other public save methods on a shared instance are not serialized
 * and would share the same statement bindings.
 */
public class FloorPlanUtils5 {

    /**
     * Soft-delete statements: each sets ACTIVE to '0' instead of removing rows, matching either a
     * floor object's own UNIQUEID or every child row under a PARENTID. The constructor compiles
     * them into the mapped* statement fields.
     */
    String mappedIrregularShapeFoSql = "UPDATE FLOOROBJECT SET ACTIVE='0' WHERE UNIQUEID =?";
    String mappedMoistureAreaFoSql = "UPDATE FLOOROBJECT SET ACTIVE='0' WHERE PARENTID =?";
    String mappedFowUpdateSql = "UPDATE FLOOROBJECTWALLS SET ACTIVE='0' WHERE PARENTID =?";
    String mappedFopUpdateSql = "UPDATE FLOOROBJECTPROPERTIES SET ACTIVE='0' WHERE PARENTID =?";
    /**
     * Corner coordinates, in feet, of the moisture-point outline read by createPointEntries, which
     * reallocates both arrays on every call. With a fixed size of four, a fifth point throws
     * ArrayIndexOutOfBoundsException, and corners not supplied stay at 0.0.
     */
    private double[] xArr = new double[4];
    private double[] yArr = new double[4];
    /**
     * Both area save methods reset these to null before building a DRY_AREA row; nothing else in
     * this class reads them.
     */
    private ArrayList<PointF> alPtStart;
    private ArrayList<PointF> alPtEnd;
    // wall coordinates of the last saved area, reused for its ceiling and floor walls
    ArrayList<FloorObjectWalls> alFow = new ArrayList<FloorObjectWalls>();

    /**
     * Writable database from the shared DBHelper. Every compiled statement belongs to it, and
     * parseAndSaveJson opens its transaction on it, while several lookups reach the database again
     * through DBInitializer.getDbHelper() instead of this field.
     */
    SQLiteDatabase db;
    /**
     * Activity used only to show the error toast when a stairway save fails after its area row is
     * written.
     */
    private Activity _act;
    DBHelper dh;
    /**
     * Compiled once and reused for every object. Each use starts with clearBindings, which resets
     * all placeholders to NULL, then binds by 1-based position in the matching SQL string. For
     * foInserStatement the order is ACTIVE, TYPE, UniqueId, ParentId, Name, LeftValue, TopValue,
     * DIRTY, Width, Height, Length, FloorId, then creation user, creation date, update user and
     * update date at 13 to 16.
     */
    SQLiteStatement foInserStatement, propInsertStatement, wallInsertStatement, wallInsertStatement2, wallUpdateStatement,
            propUpdateStatement, mappedAreaUpdateStatement, mappedIrregularShapeUpdateStatement, mappedMoistureAreaUpdateStatement,
            mappedFowUpdateStatement, mappedFoPUpdateStatement;

    /**
     * Sixty-six columns in positional order. The save methods bind 1-14 for identity and height,
     * 15-24 for linear and square feet with text and percentages, 25-33 for counts, cubic feet,
     * dirty and dimensions, 34-41 for affected wall, floor, ceiling and total values, 44-48 for
     * computed square footages, and 49-66 for lower-wall, cubic-feet and factor values copied from
     * a stored row. A placeholder left unbound after clearBindings is written as NULL, and REPLACE
     * deletes a conflicting row before inserting, so no earlier value survives unless it is
     * rebound.
     */
    String areaInsertSql = "INSERT OR REPLACE INTO DRY_AREA(PARENT_ID_TX,CREATION_USER_ID,UPDATE_USER_ID,AREA_ID_NB,PARENT_ID_NB,AREA_UNIT_PRICE_DC,CREATION_DT,UPDATE_DT,ACTIVE,AREA_TYPE,GUID_TX,AREA_NM,AREA_DESC,AREA_HEIGHT_DC,Area_Ln_Feet_Dc,AREA_LN_FEET_TX,AREA_AFFECTED_LN_FEET,AREA_AFFECTED_LN_FEET_TX,Area_sq_Feet_Dc,AREA_SQ_FEET_TX,AREA_AFFECTED_SQ_FEET,AREA_AFFECTED_SQ_FEET_TX,AFF_LN_FT_PERCENT_DC,AFF_SQ_FT_PERCENT_DC,Area_Obst_Nb,Cat_Id_Nb,Cls_Id_Nb,Area_Act_Air_Mov_Nb,Area_Cb_Feet_Dc,Area_Cb_Feet_Tx,DIRTY,Area_Width_Dc,Area_Length_Dc,"
            + "WALL_AFF_SQFT_DC,WALL_AFF_SQFT_PER,FLOOR_AFF_SQFT_DC,FLOOR_AFF_SQFT_PER,CEIL_AFF_SQFT_DC,CEIL_AFF_SQFT_PER,TOT_AFF_SQFT_DC,TOT_AFF_SQFT_PER,SIG_ABSORB,FLOOR_WET_ONLY,WALL_SQFT,FLOOR_SQFT,CEIL_SQFT,TOT_SQFT,LOWER_WALL_SQFT, LOWER_WALL_AFF_SQFT_DC,LOWER_WALL_AFF_SQFT_PER,AREA_AFF_CBFT_DC,AREA_AFF_CBFT_PER,"
            + "REC_CLASS,REC_AIR_MIN,REC_AIR_MAX,DTL_DEHHU_CALC,BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX,BOD_FACTOR,BC_FACTOR,HVAC_FACTOR,WEATHER_FACTOR,CLASS_FACTOR)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Object statement shared by areas, doors, lines, text, stairs, equipment, removed walls,
     * ceiling and floor children and the wall objects of rooms.
     */
    String foInsertSql = "INSERT OR REPLACE INTO FLOorOBJECT" + "(ACTIVE,TYPE,UniqueId,ParentId,Name,LeftValue,TopValue,DIRTY,Width,"
            + "Height,Length,FloorId,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT) VALUES(?,?,?," + "?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Same table as foInsertSql but a different column order: FloorId and DIRTY come first and
     * UniqueId sits at position 6, so binding positions are not interchangeable between the two
     * statements.
     */
    String insideWallFoInsertSql = "INSERT OR REPLACE INTO FLOOROBJECt"
            + "(FloorId,DIRTY,ACTIVE,ParentId,Type,UniqueId,Name,LeftValue,TopValue,Height,Width," + "length,CREATION_USER_ID"
            + ",CREATION_DT,UPDATE_USER_ID,UPDATE_DT) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Face statement order: DIRTY, uniqueid, name, leftvalue, topvalue, width, height, type,
     * parentid, floorid, length, active, then the four audit columns.
     */
    String faceInsertSql = "INSERT OR REPLACE INTO FLOOROBJECT"
            + " (DIRTY,uniqueid,name,leftvalue,topvalue,width,height,type,parentid,floorid,length,active"
            + ",CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Wall statement for partition walls: X1, X2, Y1, Y2 occupy positions 7 to 10 in that order,
     * and WALLTYPE at 12 comes before the audit columns.
     */
    String insideFowalllSql = "INSERT OR REPLACE INTO FLOORoBJECTWALLS"
            + "(DIRTY,UNIQUEID,PARENTID,ACTIVE,FLOORID,WALLINDEX,X1,X2,Y1,"
            + "Y2,WIDTH,WALLTYPE,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT) VALUES" + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * createPropertySql looks up an existing row by ParentId, FloorId and PropertyName to carry
     * its creation user and date into the replacement row.
     */
    String propertyInsertSql = "INSERT OR REPLACE INTO FLOOROBJECTPROPERTIES "
            + "(DIRTY,ParentId,FloorId,Active,PropertyName,PropertyValue,creation_user_id,creation_dt,update_user_id,update_dt) "
            + "values (?,?,?,?,?,?,?,?,?,?)";

    /**
     * Room and stair wall statement: coordinates bind as X1, X2, Y1, Y2 at positions 6 to 9, the
     * audit columns sit at 14 to 17, and the square-foot columns follow at 18 to 21, so here the
     * audit columns are not the last four.
     */
    String wallSql = "INSERT OR REPLACE INTO floorObjectWalls"
            + "(DIRTY,UNIQUEID,PARENTID,FLOORID,WALLINDEX,X1,X2,Y1,Y2,WIDTH,Active,WALL_AFF_SQFT_DC,WALL_AFF_SQFT_PER,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,"
            + "UPDATE_DT,WALL_SQFT_DC,LOWER_WALL_SQFT_DC,LOWER_WALL_AFF_SQFT_DC,LOWER_WALL_AFF_SQFT_PER) " + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Unlike wallSql, coordinates bind as X1, Y1, X2, Y2 at positions 6 to 9, with WALLTYPE at 11
     * and Active at 12.
     */
    String wallSql2 = "INSERT OR REPLACE INTO floorObjectWalls"
            + "(DIRTY,UNIQUEID,PARENTID,FLOORID,WALLINDEX,X1,Y1,X2,Y2,WIDTH,WALLTYPE,Active,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT) VALUES"
            + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Both deactivate every row under a parent and set DIRTY, so the change is recorded like any
     * other edit. They are used when an inactive area arrives with an empty walls array.
     */
    String updateWallSql = "UPDATE FLOOROBJECTWALLS SET ACTIVE='0',DIRTY='1' WHERE PARENTID=?";
    String updatePropSql = "UPDATE FLOOROBJECTPROPERTIES SET ACTIVE='0',DIRTY='1' WHERE PARENTID=?";

    /**
     * Deactivates a DRY_AREA row by GUID_TX and blanks its MAPPED_GUID in the same statement.
     */
    String mappedAreaUpdateSql = "UPDATE DRY_AREA SET ACTIVE='0',MAPPED_GUID='' WHERE GUID_TX=?";
    SQLiteStatement areaInsertStatement;

    /**
     * Compiling every statement up front means an unknown table or column surfaces here as an
     * SQLiteException instead of part way through a save.
     */
    public FloorPlanUtils5(Activity activity) {
        this._act = activity;
        dh = DBInitializer.getDbHelper();
        db = dh.getWritableDatabase();
        areaInsertStatement = db.compileStatement(areaInsertSql);
        foInserStatement = db.compileStatement(foInsertSql);
        propInsertStatement = db.compileStatement(propertyInsertSql);
        wallInsertStatement = db.compileStatement(wallSql);
        wallInsertStatement2 = db.compileStatement(wallSql2);
        wallUpdateStatement = db.compileStatement(updateWallSql);
        propUpdateStatement = db.compileStatement(updatePropSql);
        mappedAreaUpdateStatement = db.compileStatement(mappedAreaUpdateSql);
        mappedIrregularShapeUpdateStatement = db.compileStatement(mappedIrregularShapeFoSql);
        mappedMoistureAreaUpdateStatement = db.compileStatement(mappedMoistureAreaFoSql);
        mappedFowUpdateStatement = db.compileStatement(mappedFowUpdateSql);
        mappedFoPUpdateStatement = db.compileStatement(mappedFopUpdateSql);
        insideWallFoInsertStatement = db.compileStatement(insideWallFoInsertSql);
        faceFoInsertStatement = db.compileStatement(faceInsertSql);
        insideFowallsInsertStatement = db.compileStatement(insideFowalllSql);
    }

    /**
     * Assigned at the end of the constructor like the statements above. They serve partition
     * walls, their two faces and their single wall row.
     */
    SQLiteStatement insideWallFoInsertStatement, faceFoInsertStatement, insideFowallsInsertStatement;

    /**
     * Returns MAPPED_GUID of the active DRY_AREA row with this GUID_TX, where ACTIVE counts as
     * true when it is NULL, '1' or any case of 'TRUE'. With no matching row, or on any query
     * error, the result is the empty string. A NULL column comes back as null from
     * Cursor.getString.
     */
    private String getMappedGuid(String propId) {
        String val = "";
        String[] myParams = { propId };
        String sql = "SELECT MAPPED_GUID FROM DRY_AREA WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        Cursor cu = null;
        try {
            cu = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, myParams);
            // Only the first matching row is read; any further rows with the same GUID_TX are
            // ignored.
            if (cu.moveToNext()) {
                val = cu.getString(0);

            }
        } catch (Throwable t) {
        } finally {
            GenericDAO.closeCursor(cu);

        }
        return val;
    }

    /**
     * The whole array is parsed before the transaction opens, so malformed JSON is only logged.
     * Each element is routed by its "type", ignoring case, and unknown types are skipped. An
     * exception that escapes a save method, such as one from a missing required key, stops the
     * loop, skips setTransactionSuccessful and rolls back every row written in this call. Several
     * save methods catch their own failures, and the partial rows these leave still commit.
     */
    public synchronized void parseAndSaveJson(String jsonString, String floorId) {
        JSONArray arr = null;
        JSONParser parser = null;
        ArrayList<String> dryIds = new ArrayList<String>();
        boolean inTransaction = false;
        try {
            parser = new JSONParser();
            // parse the json definition of the floor objects
            arr = (JSONArray) parser.parse(jsonString);
            // Begun only after parsing succeeds, so a JSON syntax error never opens a transaction
            // and the flag stays false.
            db.beginTransaction();
            inTransaction = true;
            for (int i = 0; i < arr.size(); i++) {
                JSONObject obj1 = (JSONObject) arr.get(i);
                // A missing "type" key makes get return null and toString throw, which aborts the
                // loop and rolls back the whole batch.
                String type = obj1.get("type").toString();

                if ("IrregularShape".equalsIgnoreCase(type)) {
                    Calendar.getInstance().getTimeInMillis();
                    // The element id becomes the DRY_AREA GUID_TX and the lookup key for an
                    // existing area in saveIrregularShape. The empty last argument keeps that id
                    // instead of substituting another guid.
                    String shapeId = obj1.get("id").toString();
                    dryIds.add(shapeId);
                    getMappedGuid(shapeId);
                    // saving each dry area
                    saveIrregularShape(obj1, shapeId, floorId, "");
                } else if ("Door".equalsIgnoreCase(type)) {
                    // Doors, lines, text and removed walls each write one FLOOROBJECT row plus
                    // properties. None of them catches exceptions, so a bad element of these types
                    // rolls back the batch.
                    saveDoorEntries(obj1, floorId);
                } else if ("Line".equalsIgnoreCase(type)) {
                    saveArrowOrText(obj1, "Line", floorId);
                } else if ("Text".equalsIgnoreCase(type)) {
                    saveArrowOrText(obj1, "Text", floorId);
                } else if ("Stairway".equalsIgnoreCase(type)) {
                    // Stairways use the element id as the existing-area lookup key, while the
                    // GUID_TX written is read again from the same JSON id.
                    saveStairEntries(obj1, obj1.get("id").toString(), floorId);
                } else if ("PartitionWall".equalsIgnoreCase(type)) {
                    // Partition walls swallow every exception internally, so a bad wall never
                    // rolls back the batch but may leave only some of its rows written.
                    savePartionWalls(obj1, floorId);
                } else if ("Equipment".equalsIgnoreCase(type)) {
                    // Equipment entries either move an existing object or insert a new one with
                    // its properties, depending on equipmentRootType.
                    updateEquipmentPosition(obj1, floorId);
                } else if ("RemoveWall".equalsIgnoreCase(type)) {
                    saveRemoveWallEntries(obj1, floorId);
                }
            }
            // Marked successful before the mapped-area pass, which catches its own errors, so that
            // pass cannot stop the commit. Its writes still happen before endTransaction runs in
            // the finally block.
            db.setTransactionSuccessful();
            updateMappedAreaDimension(floorId);
        } catch (Throwable t) {
            try {
                // Failure details go to a file on external storage. The file is overwritten on
                // each failure because the stream is not opened in append mode, and any error
                // while writing it is ignored.
                FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/exceptionlog.txt");
                fos.write(("Insertion failed due to" + t.toString()).getBytes());
                fos.flush();
                fos.close();
            } catch (Throwable ex) {
            }
            t.printStackTrace();
        } finally {
            // only a started transaction can be ended
            if (inTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * For every DRY_AREA row on this floor flagged IS_MAPPED='1', reads that row's affected
     * percentages through GenericDAO.getAffectedPercentage and applies them to the row named by
     * its MAPPED_GUID. Each affected column of that row becomes its matching total times
     * percent/100, and each percent column stores the percent itself. Totals are then summed from
     * the components, and IS_MAPPED is cleared on the source row so it is not applied twice.
     */
    private void updateMappedAreaDimension(String floorId) {
        String sql = "SELECT GUID_tX,MAPPED_GUID FROM DRY_AREA WHERE IS_MAPPED='1' AND PARENT_ID_TX=?";
        String[] myParams = { floorId };
        Cursor c = null;
        try {
            DBHelper dbh = DBInitializer.getDbHelper();
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, myParams);
            while (c.moveToNext()) {
                String guid = c.getString(0);
                String parentGuid = c.getString(1);
                DryArea ad = GenericDAO.getAffectedPercentage(guid);
                // When the percentage lookup returns null the row is skipped and keeps
                // IS_MAPPED='1', so the next save tries it again.
                if (ad != null) {
                    // updating percentage fields for mapped area.
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET FLOOR_AFF_SQFT_DC=FLOOR_SQFT*" + (ad.getAffFoSqftPer() / 100.0) + " WHERE GUID_tX=?",
                            parentGuid);
                    // Percentages are written into the SQL text as numbers while only the GUID is
                    // bound. Worked example: FLOOR_SQFT 200 and a floor percent of 25 give
                    // FLOOR_AFF_SQFT_DC = 200 * 0.25 = 50 and FLOOR_AFF_SQFT_PER = 25. Dividing by
                    // 100.0 keeps the factor fractional.
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET FLOOR_AFF_SQFT_PER=" + ad.getAffFoSqftPer() + " WHERE GUID_tX=?", parentGuid);
                    // areaAffectedSqFt
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET AREA_AFFECTED_SQ_FEET=FLOOR_SQFT*" + (ad.getAffFoSqftPer() / 100.0) + " WHERE GUID_tX=?",
                            parentGuid);
                    // billedSqft%
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET AFF_SQ_FT_PERCENT_DC=" + ad.getAffFoSqftPer() + " WHERE GUID_tX=?", parentGuid);

                    // ceilAffSqft
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET CEIL_AFF_SQFT_DC=CEIL_SQFT*" + (ad.getCeilAffSqftPer() / 100.0) + " WHERE GUID_tX=?",
                            parentGuid);
                    // ceil sqft %
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET CEIL_AFF_SQFT_PER=" + ad.getCeilAffSqftPer() + " WHERE GUID_tX=?", parentGuid);

                    // wallAffSqft
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET WALL_AFF_SQFT_DC=WALL_SQFT*" + (ad.getWallAffSqftPer() / 100.0) + " WHERE GUID_tX=?",
                            parentGuid);
                    // wall sqft %
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET WALL_AFF_SQFT_PER=" + ad.getWallAffSqftPer() + " WHERE GUID_tX=?", parentGuid);

                    // lower wall sqft aff dc
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET LOWER_WALL_AFF_SQFT_DC=LOWER_WALL_SQFT*" + (ad.affLowerWallSqftPer() / 100.0)
                            + " WHERE GUID_tX=?", parentGuid);
                    // lower wall sqft aff %
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET LOWER_WALL_AFF_SQFT_PER=" + ad.affLowerWallSqftPer() + " WHERE GUID_tX=?", parentGuid);
                    // total area sq feet
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET TOT_SQFT=FLOOR_SQFT+CEIL_SQFT+WALL_SQFT+LOWER_WALL_SQFT WHERE GUID_tX=?", parentGuid);

                    // total affected sqfeet
                    dbh.tryExecuteWithArgs(
                            "UPDATE DRY_AREA SET TOT_AFF_SQFT_DC=FLOOR_AFF_SQFT_DC+CEIL_AFF_SQFT_DC+WALL_AFF_SQFT_DC+LOWER_WALL_AFF_SQFT_DC WHERE GUID_tX=?",
                            parentGuid);
                    // total sqft aff per
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET TOT_AFF_SQFT_PER=TOT_AFF_SQFT_DC/TOT_SQFT*100 WHERE GUID_tX=?", parentGuid);

                    // update affected linear foot
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET AREA_AFFECTED_LN_FEET=AREA_LN_FEET_DC*" + (ad.get_lnrPerc() / 100.0) + " WHERE GUID_tX=?",
                            parentGuid);

                    // update affected ln ft %
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET AFF_LN_FT_PERCENT_DC=" + ad.get_lnrPerc() + " WHERE GUID_tX=?", parentGuid);

                    // obstacles count
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET AREA_OBST_NB='" + ad.get_area_obst_nb() + "' WHERE GUID_tX=?", parentGuid);

                    // clear the mapped flag
                    dbh.tryExecuteWithArgs("UPDATE DRY_AREA SET IS_MAPPED='0' WHERE GUID_TX=?", guid);


                    // Runs after all numeric updates because it reads their results. The totals
                    // above are also ordered: TOT_AFF_SQFT_PER divides the freshly summed
                    // TOT_AFF_SQFT_DC by TOT_SQFT, and SQLite yields NULL when TOT_SQFT is 0. The
                    // affected square and linear feet are read with IFNULL defaulting to 0 and
                    // rewritten as text.
                    Cursor cuu = null;
                    try {
                        String[] myParams2 = { parentGuid };
                        String sql2 = "SELECT ifnull(AREA_AFFECTED_SQ_FEET,0),ifnull(AREA_AFFECTED_LN_FEET,0) FROM DRY_AREA WHERE "
                                + "GUID_tX=?";
                        cuu = dbh.getWritableDatabase().rawQuery(sql2, myParams2);
                        if (cuu.moveToNext()) {
                            // updating text values of affected sqft and linear feet
                            String areaAffectedSqFt = cuu.getString(0);
                            String linearFeetVal = cuu.getString(1);
                            // Conversion to text is delegated to
                            // Utils.convertfeetinchesfromDecimalValue, which takes and returns
                            // strings.
                            areaAffectedSqFt = Utils.convertfeetinchesfromDecimalValue(areaAffectedSqFt);
                            linearFeetVal = Utils.convertfeetinchesfromDecimalValue(linearFeetVal);
                            ContentValues cv = new ContentValues();
                            cv.put("AREA_AFFECTED_SQ_FEET_TX", areaAffectedSqFt);
                            cv.put("AREA_AFFECTED_LN_FEET_TX", linearFeetVal);
                            // Both text columns are written in one update on the MAPPED_GUID row,
                            // not on the row that carried the percentages.
                            dbh.updateRow2("DRY_AREA", cv, "GUID_TX=?", parentGuid);
                        }
                    } catch (Throwable t) {
                    } finally {
                        GenericDAO.closeCursor(cuu);
                    }
                }
            }

        } catch (Throwable t) {
        } finally {
            // Any exception that reaches the outer catch ends the loop, leaving later mapped rows
            // flagged for the next call.
            GenericDAO.closeCursor(c);
        }
    }

    /**
     * Writes one partition wall. This means a FLOOROBJECT row through insideWallFoInsertStatement,
     * fixed 0-Height and 0-Thickness properties on the wall id, and two face objects named after
     * the wall with Face1 and Face2 appended. It also writes a single FLOOROBJECTWALLS row at
     * index 0. Every exception is swallowed without logging, so a failure part way leaves the
     * earlier rows in place, and the outer transaction still commits them.
     */
    private void savePartionWalls(JSONObject obj1, String floorId) {
        String active = "1";
        try {
            insideWallFoInsertStatement.clearBindings();
            // FLOorID
            insideWallFoInsertStatement.bindString(1, floorId);
            insideWallFoInsertStatement.bindString(2, "1");
            // Boolean.parseBoolean is true only for "true" in any case, so the result is always
            // "1" or "0". A JSON value such as 1 or "yes" becomes "0", whereas getActive, used for
            // irregular shapes and their walls, treats those same values as "1".
            active = Boolean.toString(Boolean.parseBoolean(obj1.get("active").toString()));
            if ("TRUE".equalsIgnoreCase(active)) {
                active = "1";
            } else if ("FALSE".equalsIgnoreCase(active)) {
                active = "0";
            }
            insideWallFoInsertStatement.bindString(3, active);
            // parent id
            insideWallFoInsertStatement.bindString(4, obj1.get("pid").toString());
            insideWallFoInsertStatement.bindString(5, obj1.get("type").toString());
            // unique id..
            String id = obj1.get("id").toString();
            insideWallFoInsertStatement.bindString(6, id);

            String name = obj1.get("name").toString();
            insideWallFoInsertStatement.bindString(7, name);
            // left value
            double leftValInFeet = Double.parseDouble(obj1.get("X1").toString()) / 12;
            // Coordinates are divided by 12 to go from inches to feet, so X1 of 120 becomes 10.0.
            // The right and bottom edges are converted the same way for the wall row.
            double topValInFeet = Double.parseDouble(obj1.get("Y1").toString()) / 12;
            insideWallFoInsertStatement.bindDouble(8, leftValInFeet);
            insideWallFoInsertStatement.bindDouble(9, topValInFeet);

            double rightValInFeet = Double.parseDouble(obj1.get("X2").toString()) / 12;
            double bottomValInFeet = Double.parseDouble(obj1.get("Y2").toString()) / 12;
            // Height is stored as given, without the inch-to-feet division applied to the
            // coordinates and length.
            double height = Double.parseDouble(obj1.get("height").toString());
            insideWallFoInsertStatement.bindDouble(10, height);

            // width
            String widthVal = obj1.get("width").toString();
            // Width is bound as the raw JSON string and is also passed on as the length of both
            // faces.
            insideWallFoInsertStatement.bindString(11, widthVal);
            double length = Double.parseDouble(obj1.get("length").toString()) / 12;
            insideWallFoInsertStatement.bindDouble(12, length);

            // The audit lookup finds an existing object by parent id and wall name, which can be a
            // different row from the JSON id bound as UniqueId. Its creation user and date are
            // kept only when both are non-empty.
            String uniqueId = StringUtil.toString(GenericDAO.getInsideFoUniqueId(obj1.get("pid").toString(), name));
            FloorObject fo = null;
            try {
                fo = GenericDAO.getFloorObject(uniqueId);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            // Audit rule repeated throughout this class: an existing row with a non-empty creation
            // date and user keeps both, and the update user and date become
            // SupervisorInfo.supervisor_id and StringUtil.getUTCTime2(). In every other case all
            // four columns take the supervisor id and the current time.
            if (fo != null) {
                String creationDt = fo._creationDt;
                String creationUserId = fo._creationUserId;
                if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                    insideWallFoInsertStatement.bindString(13, creationUserId);
                    insideWallFoInsertStatement.bindString(14, creationDt);
                    insideWallFoInsertStatement.bindString(15, SupervisorInfo.supervisor_id);
                    insideWallFoInsertStatement.bindString(16, StringUtil.getUTCTime2());
                } else {
                    insideWallFoInsertStatement.bindString(13, SupervisorInfo.supervisor_id);
                    insideWallFoInsertStatement.bindString(14, StringUtil.getUTCTime2());
                    insideWallFoInsertStatement.bindString(15, SupervisorInfo.supervisor_id);
                    insideWallFoInsertStatement.bindString(16, StringUtil.getUTCTime2());
                }
            } else {
                insideWallFoInsertStatement.bindString(13, SupervisorInfo.supervisor_id);
                insideWallFoInsertStatement.bindString(14, StringUtil.getUTCTime2());
                insideWallFoInsertStatement.bindString(15, SupervisorInfo.supervisor_id);
                insideWallFoInsertStatement.bindString(16, StringUtil.getUTCTime2());
            }
            insideWallFoInsertStatement.execute();

            String face1Name = name + "Face1";
            String face2Name = name + "Face2";
            // reuse the existing face guid if there is one
            String temp = GenericDAO.getPartionWallGuid(id, floorId, face1Name);
            // An empty lookup result yields a fresh guid, so a face first seen in this save gets a
            // new identity while a known face keeps the one it had.
            if (StringUtil.isEmpty(temp)) {
                temp = StringUtil.getGuid();
            }
            String face1Guid = temp;

            temp = GenericDAO.getPartionWallGuid(id, floorId, face2Name);
            if (StringUtil.isEmpty(temp)) {
                temp = StringUtil.getGuid();
            }
            String face2Guid = temp;

            // ParentId , FloorObjectId,Name,PropertyName,PropertyValue
            String f1Height = "96";// in inches
            String f1Width = "4";// in inches

            // Height and thickness are fixed at 96 and 4 regardless of the JSON height and width.
            // They are keyed with index 0 on the wall's own id, in the same index-prefixed naming
            // that room walls use on their area.
            createPropertySql(id, floorId, "0-Height", f1Height, active);
            createPropertySql(id, floorId, "0-Thickness", f1Width, active);
            // face1 and face2 values
            String f1lValueInDecimal = obj1.get("face1").toString();
            String f1Rt = obj1.get("face1").toString();

            // for face 1
            saveFaceEntry(face1Guid, face1Name, id, floorId, active, widthVal, f1lValueInDecimal);

            // for face2
            saveFaceEntry(face2Guid, face2Name, id, floorId, active, widthVal, f1Rt);

            // Index 0 is looked up so that repeated saves reuse the same wall row guid instead of
            // generating a new one each time.
            String wallGuid = GenericDAO.getWallUniqueId(id, floorId, 0);
            if (StringUtil.isEmpty(wallGuid))
                wallGuid = StringUtil.getGuid();

            // insert entry for fow too
            saveWallEntryForInsideFo(wallGuid, id, floorId, active, "" + leftValInFeet, "" + topValInFeet, "" + rightValInFeet, ""
                    + bottomValInFeet);

        } catch (Throwable t) {
        }
    }

    // saves the wall entry of a partition wall.
    private void saveWallEntryForInsideFo(String guid, String parentId, String floorId, String active, String x1, String y1, String x2,
            String y2) {
        // Writes the single wall row of a partition wall with fixed values: wall index "0", width
        // "4" and wall type "Bottom". Only the guid, parent, active flag, floor and coordinates
        // come from the caller, all as strings. Exceptions are printed and swallowed.
        try {
            insideFowallsInsertStatement.clearBindings();
            insideFowallsInsertStatement.bindString(1, "1");
            insideFowallsInsertStatement.bindString(2, guid);
            // parent id
            insideFowallsInsertStatement.bindString(3, parentId);
            // active
            insideFowallsInsertStatement.bindString(4, active);
            insideFowallsInsertStatement.bindString(5, floorId);
            // wall index
            insideFowallsInsertStatement.bindString(6, "0");

            // This statement's columns run X1, X2, Y1, Y2, so the right edge is bound before the
            // top edge.
            insideFowallsInsertStatement.bindString(7, x1);// left
            insideFowallsInsertStatement.bindString(8, x2);// right
            insideFowallsInsertStatement.bindString(9, y1);// top
            insideFowallsInsertStatement.bindString(10, y2);// bottom
            // wall width
            insideFowallsInsertStatement.bindString(11, "4");

            insideFowallsInsertStatement.bindString(12, "Bottom");
            // The audit lookup uses the guid being written, so a row from an earlier save keeps
            // its creation user and date.
            FloorObjectWalls fow = GenericDAO.getFow(guid);
            if (fow != null) {
                String creationDt = fow.get_creationDt();
                String creationUserId = fow.get_creationUserId();
                if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                    insideFowallsInsertStatement.bindString(13, creationUserId);
                    insideFowallsInsertStatement.bindString(14, creationDt);
                    insideFowallsInsertStatement.bindString(15, SupervisorInfo.supervisor_id);
                    insideFowallsInsertStatement.bindString(16, StringUtil.getUTCTime2());
                } else {
                    insideFowallsInsertStatement.bindString(13, SupervisorInfo.supervisor_id);
                    insideFowallsInsertStatement.bindString(14, StringUtil.getUTCTime2());
                    insideFowallsInsertStatement.bindString(15, SupervisorInfo.supervisor_id);
                    insideFowallsInsertStatement.bindString(16, StringUtil.getUTCTime2());
                }
            } else {
                insideFowallsInsertStatement.bindString(13, SupervisorInfo.supervisor_id);
                insideFowallsInsertStatement.bindString(14, StringUtil.getUTCTime2());
                insideFowallsInsertStatement.bindString(15, SupervisorInfo.supervisor_id);
                insideFowallsInsertStatement.bindString(16, StringUtil.getUTCTime2());
            }
            insideFowallsInsertStatement.execute();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Writes one face of a partition wall as a MoistureArea floor object placed at 0,0 with height
     * "8" and length "0". The length argument fills the Width column. Errors are swallowed without
     * logging.
     */
    private void saveFaceEntry(String uniqueId, String name, String parentId, String floorId, String active, String length, String width) {
        try {
            faceFoInsertStatement.clearBindings();

            faceFoInsertStatement.bindString(1, "1");
            faceFoInsertStatement.bindString(2, uniqueId);
            faceFoInsertStatement.bindString(3, name);

            // x1 and y1
            faceFoInsertStatement.bindString(4, "0");
            faceFoInsertStatement.bindString(5, "0");

            faceFoInsertStatement.bindString(6, length);// width here is length
            faceFoInsertStatement.bindString(7, "8");
            faceFoInsertStatement.bindString(8, "MoistureArea");
            faceFoInsertStatement.bindString(9, parentId);
            faceFoInsertStatement.bindString(10, floorId);
            // length 0 for common wall

            faceFoInsertStatement.bindString(11, "0");
            faceFoInsertStatement.bindString(12, active);
            // The audit row is looked up by parent id and face name rather than by the uniqueId
            // being written.
            String foGuid = StringUtil.toString(GenericDAO.getFoUniqueId(parentId, name));

            FloorObject fo = null;
            try {
                fo = GenericDAO.getFloorObject(foGuid);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            if (fo != null) {
                String creationDt = fo._creationDt;
                String creationUserId = fo._creationUserId;
                if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                    faceFoInsertStatement.bindString(13, creationUserId);
                    faceFoInsertStatement.bindString(14, creationDt);
                    faceFoInsertStatement.bindString(15, SupervisorInfo.supervisor_id);
                    faceFoInsertStatement.bindString(16, StringUtil.getUTCTime2());
                } else {
                    faceFoInsertStatement.bindString(13, SupervisorInfo.supervisor_id);
                    faceFoInsertStatement.bindString(14, StringUtil.getUTCTime2());
                    faceFoInsertStatement.bindString(15, SupervisorInfo.supervisor_id);
                    faceFoInsertStatement.bindString(16, StringUtil.getUTCTime2());
                }
            } else {
                faceFoInsertStatement.bindString(13, SupervisorInfo.supervisor_id);
                faceFoInsertStatement.bindString(14, StringUtil.getUTCTime2());
                faceFoInsertStatement.bindString(15, SupervisorInfo.supervisor_id);
                faceFoInsertStatement.bindString(16, StringUtil.getUTCTime2());
            }
            faceFoInsertStatement.execute();
        } catch (Throwable t) {
        }

    }

    /**
     * Builds and writes the DRY_AREA row for a stairway, then its properties, its own floor
     * object, and its Ceiling and Floor child objects with walls. areaInsertStatement is bound in
     * stages, partly by saveWallsForStairAndRoom and setExistingValues, and executes once after
     * every stage has run. When the getDryArea lookup finds an area, it keeps its creation user
     * and date and drives which stored values are reused. A new area gets defaults shaped by
     * GenericDAO.getAffPercValue().
     */
    public void saveStairEntries(JSONObject json, String id, String floorId) {
        // When this value is 0, a new area starts with zero affected linear and square feet and
        // zero percentages. Any other value starts it fully affected. Existing areas do not use
        // it.
        int amp = GenericDAO.getAffPercValue();
        DryArea ad = GenericDAO.getDryArea(id, "1");
        areaInsertStatement.clearBindings();
        this.alPtStart = null;
        this.alPtEnd = null;
        // Stays all zeros when the wall pass below is skipped. Otherwise it holds the wall square
        // feet, the total square feet and the lower-wall square feet returned by
        // saveWallsForStairAndRoom.
        double[] stairArr = new double[3];
        areaInsertStatement.bindString(1, floorId);
        if (ad == null) {
            areaInsertStatement.bindString(2, SupervisorInfo.supervisor_id);
            areaInsertStatement.bindString(3, SupervisorInfo.supervisor_id);
        } else {
            areaInsertStatement.bindString(2, ad.get_creation_user_id());
            areaInsertStatement.bindString(3, SupervisorInfo.supervisor_id);
        }
        // AREA_ID_NB, PARENT_ID_NB and AREA_UNIT_PRICE_DC are written as "0" here, replacing any
        // stored value.
        areaInsertStatement.bindString(4, "0");
        areaInsertStatement.bindString(5, "0");
        areaInsertStatement.bindString(6, "0");
        if (ad == null) {
            areaInsertStatement.bindString(7, FloorPlanUtils.getCurrentDate());
            areaInsertStatement.bindString(8, FloorPlanUtils.getCurrentDate());
        } else {
            // A stored creation date is kept when non-empty, while the update date is refreshed in
            // both branches.
            if (!StringUtil.isEmpty(ad.get_creation_dt()))
                areaInsertStatement.bindString(7, ad.get_creation_dt());// create_dt
            else
                areaInsertStatement.bindString(7, FloorPlanUtils.getCurrentDate());// create_dt

            areaInsertStatement.bindString(8, FloorPlanUtils.getCurrentDate());
        }

        // Same true/false conversion as for partition walls: only a value reading "true" gives
        // "1".
        String active = Boolean.toString(Boolean.parseBoolean(json.get("active").toString()));
        if ("TRUE".equalsIgnoreCase(active)) {
            active = "1";
        } else if ("FALSE".equalsIgnoreCase(active)) {
            active = "0";
        }

        areaInsertStatement.bindString(9, active);// active
        areaInsertStatement.bindString(10, json.get("type").toString());// type
        String areaGuid = json.get("id").toString();
        areaInsertStatement.bindString(11, areaGuid);// id
        String areaType = json.get("name").toString();
        areaInsertStatement.bindString(12, areaType);// name
        areaInsertStatement.bindString(13, "");// desc
        double heightVal = 0;
        // ceilSqft is the whole number of feet in the height, truncated, so a height of 102 inches
        // is 8.5 feet and gives 8. If height is missing or unparseable, heightVal stays 0 and
        // ceilSqft keeps the default 8.
        int ceilSqft = 8;
        try {
            heightVal = Double.parseDouble((json.get("height").toString())) / 12;
            ceilSqft = (int) heightVal;
        } catch (Exception e) {
        }
        // height
        areaInsertStatement.bindDouble(14, heightVal);// height dc
        // AREA_LN_FEET_DC & AREA_LN_FEET_TX
        double perimeter = Double.parseDouble(json.get("perimeter").toString()) / 12;
        // The perimeter in feet is not rounded on this path, so 486 inches stays 40.5, unlike the
        // irregular-shape path.
        String lnFt = FloorPlanUtils.getFeet("" + perimeter);
        String lnIn = FloorPlanUtils.getInches("" + perimeter, 12);

        areaInsertStatement.bindDouble(15, perimeter);

        // The text form is feet, a single quote, inches and two single quotes, built from the
        // FloorPlanUtils.getFeet and getInches results.
        String affectedLinearFt = lnFt + "'" + lnIn + "''";
        areaInsertStatement.bindString(16, affectedLinearFt);

        // AREA_AFFECTED_LN_FEET & AREA_AFFECTED_LN_FEET_TX
        String equipAffLinft, equipAffLinftDispValue;
        equipAffLinft = "0";
        equipAffLinftDispValue = "0'0''";
        // New area: the affected linear feet are the whole perimeter only when the preference
        // value is non-zero. Otherwise they are "0" and "0'0''".
        if (ad == null) {
            // full value only when the affected percentage preference is set
            if (amp != 0) {
                equipAffLinft = String.valueOf(perimeter);
                equipAffLinftDispValue = String.valueOf(affectedLinearFt);
            }
            areaInsertStatement.bindString(17, equipAffLinft);
            areaInsertStatement.bindString(18, equipAffLinftDispValue);
        } else {
            // Existing area: the JSON "affected" percent is applied to the perimeter, with an
            // empty value counting as 100. Integer.parseInt rejects a decimal such as "50.5", and
            // nothing here catches that, so parseAndSaveJson rolls back the batch. Example:
            // perimeter 40 and affected 50 give 20.0.
            String affectedPercentage = json.get("affected").toString();
            if (StringUtil.isEmpty(affectedPercentage))
                affectedPercentage = "100";
            double affectedPerc = Integer.parseInt(affectedPercentage);
            equipAffLinft = String.valueOf(perimeter * affectedPerc / 100);

            equipAffLinftDispValue = FloorPlanUtils.getFeet("" + equipAffLinft) + "'"
                    + FloorPlanUtils.getInches("" + equipAffLinft, 12) + "''";

            areaInsertStatement.bindString(17, equipAffLinft);
            areaInsertStatement.bindString(18, String.valueOf(equipAffLinftDispValue));
        }

        // Holds the JSON "area" value rounded to the nearest whole number, for example 123.6
        // becoming 124.0. It feeds the square-feet columns, the cubic feet and the wall-pass
        // totals.
        double areaPerimeter = 0;
        areaPerimeter = Double.parseDouble(json.get("area").toString());
        areaPerimeter = Math.round(areaPerimeter);
        lnFt = FloorPlanUtils.getFeet("" + areaPerimeter);
        lnIn = FloorPlanUtils.getInches("" + areaPerimeter, 12);
        areaInsertStatement.bindString(19, String.valueOf(areaPerimeter));
        affectedLinearFt = lnFt + "'" + lnIn + "''";
        areaInsertStatement.bindString(20, String.valueOf(affectedLinearFt));
        // AREA_AFFECTED_SQ_FEET & AREA_AFFECTED_SQ_FEET_TX
        String equipAffSqftDispValue;
        double billedSqft;
        // New areas bill the whole area when the preference value is non-zero, and nothing
        // otherwise. billedSqft mirrors what is bound so that the floor and total columns written
        // later match.
        if (ad == null) {
            // full value only when the affected percentage preference is set
            if (amp != 0) {
                areaInsertStatement.bindString(21, String.valueOf(areaPerimeter));
                areaInsertStatement.bindString(22, String.valueOf(affectedLinearFt));
                billedSqft = areaPerimeter;
            } else {
                areaInsertStatement.bindString(21, "0");
                areaInsertStatement.bindString(22, "0'0''");
                billedSqft = 0;
            }
        } else {
            // Existing areas apply the JSON "billed" percent, with empty meaning 100: area 124 at
            // 50 percent gives 62.0. The percent must be an integer string, for the same
            // Integer.parseInt reason as above.
            String affectedSqFt = json.get("billed").toString();
            if (StringUtil.isEmpty(affectedSqFt))
                affectedSqFt = "100";
            double affSqFt = Integer.parseInt(affectedSqFt);
            billedSqft = areaPerimeter * affSqFt / 100;
            equipAffSqftDispValue = FloorPlanUtils.getFeet("" + billedSqft) + "'"
                    + FloorPlanUtils.getInches("" + billedSqft, 12) + "''";

            areaInsertStatement.bindString(21, String.valueOf(billedSqft));
            areaInsertStatement.bindString(22, String.valueOf(equipAffSqftDispValue));
        }

        // AFF_LN_FT_PERCENT_DC
        String percentageAffected = json.get("affected").toString();
        // The raw percent string is stored unchanged for existing areas and is also reused for the
        // AffectedLinearFeetPercent property.
        if (StringUtil.isEmpty(percentageAffected))
            percentageAffected = "100";

        // new areas keep the percentage only when the preference is set.
        if (ad == null) {
            if (amp != 0)
                areaInsertStatement.bindString(23, percentageAffected);
            else
                areaInsertStatement.bindString(23, "0");
        } else {
            areaInsertStatement.bindString(23, percentageAffected);
        }

        // AFF_SQ_FT_PERCENT_DC
        String percentageBilled = json.get("billed").toString();
        if (StringUtil.isEmpty(percentageBilled))
            percentageBilled = "100";
        // percBilled stays 0 for a new area when the preference value is 0, matching the "0" bound
        // as its square-foot percent.
        double percBilled = 0;
        if (ad == null) {
            if (amp != 0) {
                areaInsertStatement.bindString(24, percentageBilled);
                percBilled = Double.parseDouble(percentageBilled);
            } else {
                areaInsertStatement.bindString(24, "0");
            }
        } else {
            // For existing areas a non-numeric percent is printed and ignored, leaving percBilled
            // at 0 while the raw string is still bound.
            try {
                percBilled = Double.parseDouble(percentageBilled);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            areaInsertStatement.bindString(24, percentageBilled);
        }

        // AREA_OBST_NB
        String obstacles = json.get("obstacles").toString();
        // Obstacles, category and class are bound as raw strings. A missing key throws
        // NullPointerException here, which nothing in this method catches.
        areaInsertStatement.bindString(25, obstacles);

        // CAT_ID_NB
        String catId = json.get("category").toString();
        areaInsertStatement.bindString(26, catId);

        // CLS_ID_NB
        String clsId = json.get("class").toString();
        areaInsertStatement.bindString(27, clsId);

        // AREA_ACT_AIR_MOV_NB

        if (ad == null) {
            // New areas take amc from the JSON as it is. Existing areas fall back to their stored
            // value when the JSON value is empty.
            String amc = json.get("amc").toString();
            areaInsertStatement.bindString(28, amc);
        } else {
            String amc = json.get("amc").toString();
            if (StringUtil.isEmpty(json.get("amc").toString())) {
                areaInsertStatement.bindString(28, ad.get_area_act_air_mov_nb());
            } else {
                areaInsertStatement.bindString(28, amc);
            }
        }
        // walls for stairs and rooms use the same fn;
        // an inactive area without walls deactivates its existing walls and properties
        String walls = json.get("walls").toString();
        // Ceiling square feet default to the floor area, and a stored non-zero ceiling value
        // replaces this default below.
        double ceilArea = areaPerimeter;

        // The match is on the exact text "[]", so an empty array written with spaces takes the
        // save branch instead. In this branch stairArr stays zero and alFow keeps what the last
        // wall pass left in it.
        if ("0".equalsIgnoreCase(active) && "[]".equalsIgnoreCase(walls)) {
            // setting active to 0 and dirty to 1
            wallUpdateStatement.clearBindings();
            wallUpdateStatement.bindString(1, areaGuid);
            wallUpdateStatement.execute();

            // setting active to 0 and dirty to 1
            propUpdateStatement.clearBindings();
            propUpdateStatement.bindString(1, areaGuid);
            propUpdateStatement.execute();

        } else {
            // save walls for stairs or room
            if (ad != null && (int) ad._ceilSqft != 0)
                ceilArea = ad._ceilSqft;
            // The stored ceiling value is used only when its integer part is non-zero. Width 8 and
            // an empty parentId are passed, so each wall's parent comes from its JSON parentId.
            // The call binds wall totals onto areaInsertStatement and replaces alFow with this
            // area's wall coordinates.
            stairArr = saveWallsForStairAndRoom(walls, 8, 0, 0, "", areaGuid, floorId, areaPerimeter, ceilArea, ceilSqft, areaInsertStatement,
                    true, "");
        }

        // calcuate cbft first
        double flCF = 0;
        // Cubic feet are area times height in feet, for example 124 * 8 = 992. When that truncates
        // to 0, the stored cubic feet of an existing area are copied. For a new area, columns 29
        // and 30 remain NULL.
        flCF = areaPerimeter * heightVal;
        try {
            int fcbft = (int) flCF;
            if (fcbft != 0) {
                areaInsertStatement.bindDouble(29, flCF);
                lnFt = FloorPlanUtils.getFeet("" + flCF);
                lnIn = FloorPlanUtils.getInches("" + flCF, 12);
                affectedLinearFt = lnFt + "'" + lnIn + "''";
                areaInsertStatement.bindString(30, affectedLinearFt);
            } else {
                // This re-read also replaces the earlier lookup result used by the width, length
                // and setExistingValues steps below.
                ad = GenericDAO.getDryArea(id, "1");
                if (ad != null) {
                    String cbftDc = ad.get_area_cb_feet_dc();
                    String cbftTx = ad.get_area_cb_feet_tx();
                    areaInsertStatement.bindString(29, cbftDc);
                    areaInsertStatement.bindString(30, cbftTx);
                }
            }
            // dirty
            areaInsertStatement.bindString(31, "1");

            // area width and length
            if (ad != null) {
                // Stairs keep their stored width and length when present and write "0" otherwise,
                // while irregular shapes write "0" in every case.
                if (StringUtil.isEmpty(ad.get_area_width_dc()))
                    areaInsertStatement.bindString(32, "0");
                else
                    areaInsertStatement.bindString(32, ad.get_area_width_dc());
            } else {
                areaInsertStatement.bindString(32, "0");
            }
            if (ad != null) {
                if (StringUtil.isEmpty(ad.get_area_length_dc()))
                    areaInsertStatement.bindString(33, "0");
                else
                    areaInsertStatement.bindString(33, ad.get_area_length_dc());
            } else {
                areaInsertStatement.bindString(33, "0");
            }

            // Existing areas have their stored affected values reconciled against the new totals
            // by setExistingValues. That method also rebinds columns 17, 18 and 21 to 24, which
            // were bound earlier. Floor and ceiling totals are both passed as the rounded area.
            if (ad != null) {
                setExistingValues(ad.get_guid_tx(), stairArr[0], areaPerimeter, areaPerimeter, stairArr[1], billedSqft, percBilled,
                        stairArr[2], (float) perimeter);
            } else {
                // New areas: floor affected and total affected take the billed value, floor
                // percent takes percBilled, and 44 to 48 take wall, floor, ceiling, total and
                // lower-wall square feet, rebinding 44 and 47 from the wall pass. Columns 34, 35,
                // 38, 39, 41 to 43 and 49 onward stay NULL.
                areaInsertStatement.bindDouble(36, billedSqft);
                areaInsertStatement.bindDouble(37, percBilled);
                areaInsertStatement.bindDouble(40, billedSqft);
                areaInsertStatement.bindDouble(44, stairArr[0]);
                areaInsertStatement.bindDouble(45, areaPerimeter);
                areaInsertStatement.bindDouble(46, ceilArea);
                areaInsertStatement.bindDouble(47, stairArr[1]);
                areaInsertStatement.bindDouble(48, stairArr[2]);
            }
            // Executes the REPLACE once all stages have bound their values; binding anything after
            // this does not affect the saved row.
            areaInsertStatement.execute();

            // inserting properties
            createPropertySql(areaGuid, floorId, "BackColor", "255,255,255", active);
            // Properties hang off the area guid. BackColor is fixed for stairs, while irregular
            // shapes take it from the JSON.
            createPropertySql(areaGuid, floorId, "AffectedLinearFeetPercent", percentageAffected, active);
            createPropertySql(areaGuid, floorId, "AffectedSquareFeetPercent", percentageBilled, active);
            createPropertySql(areaGuid, floorId, "AreaType", areaType, active);
            createPropertySql(areaGuid, floorId, "Degree", "0", active);
            // stairType and steps are read only now, after the DRY_AREA row is written. A missing
            // key here is caught below and leaves the area row without its stair properties or
            // child objects.
            String stairType = json.get("stairType").toString();
            String steps = json.get("steps").toString();
            createPropertySql(areaGuid, floorId, "Step", steps, active);
            createPropertySql(areaGuid, floorId, "Type", stairType, active);

            // Left, top and length are converted to feet here. Width stays in inches because
            // createIrregularShapeFo divides it by 12, and height is already in feet.
            double left = Double.parseDouble(json.get("left").toString()) / 12;
            double top = Double.parseDouble(json.get("top").toString()) / 12;
            double width = Double.parseDouble(json.get("width").toString());
            double height = heightVal;
            double length = Double.parseDouble(json.get("length").toString()) / 12;

            // floor object of the stair itself
            createIrregularShapeFo(areaGuid, areaType, left, top, width, height, length, "Stairway", active, floorId);

            /*
             * saving Floor fo and Ceil fo respectively
             */
            String ceilGuid = StringUtil.getGuid();
            // A fresh guid is generated first and replaced when a Ceiling child already exists for
            // this area, so repeat saves rewrite the same ceiling object. For a new guid,
            // isNewCeil skips the audit lookup.
            String temp = GenericDAO.getFoUniqueId(areaGuid, "Ceiling");
            boolean isNewCeil = StringUtil.isEmpty(temp);
            if (!isNewCeil)
                ceilGuid = temp;

            foInserStatement.clearBindings();
            foInserStatement.bindString(1, active);
            // type
            foInserStatement.bindString(2, "MoistureArea");
            foInserStatement.bindString(3, ceilGuid);
            foInserStatement.bindString(4, areaGuid);
            foInserStatement.bindString(5, "Ceiling");
            foInserStatement.bindString(6, "0");
            foInserStatement.bindString(7, "0");
            foInserStatement.bindString(8, "1");
            foInserStatement.bindString(9, "0");
            foInserStatement.bindString(10, "0");
            foInserStatement.bindString(11, "0");
            // floor id
            foInserStatement.bindString(12, floorId);
            if (isNewCeil) {
                foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(14, StringUtil.getUTCTime2());
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            } else {
                FloorObject fo = null;
                try {
                    fo = GenericDAO.getFloorObject(ceilGuid);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
                if (fo != null) {
                    String creationDt = fo._creationDt;
                    String creationUserId = fo._creationUserId;
                    if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                        foInserStatement.bindString(13, creationUserId);
                        foInserStatement.bindString(14, creationDt);
                        foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                        foInserStatement.bindString(16, StringUtil.getUTCTime2());
                    } else {
                        foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                        foInserStatement.bindString(14, StringUtil.getUTCTime2());
                        foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                        foInserStatement.bindString(16, StringUtil.getUTCTime2());
                    }
                } else {
                    foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(14, StringUtil.getUTCTime2());
                    foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(16, StringUtil.getUTCTime2());
                }
            }
            foInserStatement.execute();

            // inserting property for area index
            createPropertySql(ceilGuid, floorId, "AreaIndex", "-1", active);
            // setting annotation property
            saveAnnotationProperty(ceilGuid, active, floorId);

            // inserting walls data for ceiling fo
            if (!GenericDAO.isWallExists(ceilGuid, "1"))
                createWallsForCeilingAndFloor(ceilGuid, active, floorId);

            // saving fo for floor
            String floorGuid = StringUtil.getGuid();
            // Same reuse rule as the ceiling. AreaIndex values written by this class are -1 for
            // the Ceiling child, 0 for the Floor child, and wall index plus one for each wall
            // object.
            temp = GenericDAO.getFoUniqueId(areaGuid, "Floor");
            boolean isNewFloor = StringUtil.isEmpty(temp);
            if (!isNewFloor)
                floorGuid = temp;

            foInserStatement.clearBindings();
            foInserStatement.bindString(1, active);
            // type
            foInserStatement.bindString(2, "MoistureArea");
            foInserStatement.bindString(3, floorGuid);
            foInserStatement.bindString(4, areaGuid);
            foInserStatement.bindString(5, "Floor");
            foInserStatement.bindString(6, "0");
            foInserStatement.bindString(7, "0");
            foInserStatement.bindString(8, "1");
            foInserStatement.bindString(9, "0");
            foInserStatement.bindString(10, "0");
            foInserStatement.bindString(11, "0");
            // floor id
            foInserStatement.bindString(12, floorId);
            if (isNewFloor) {
                foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(14, StringUtil.getUTCTime2());
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            } else {
                FloorObject fo = null;
                try {
                    fo = GenericDAO.getFloorObject(floorGuid);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
                if (fo != null) {
                    String creationDt = fo._creationDt;
                    String creationUserId = fo._creationUserId;
                    if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                        foInserStatement.bindString(13, creationUserId);
                        foInserStatement.bindString(14, creationDt);
                        foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                        foInserStatement.bindString(16, StringUtil.getUTCTime2());
                    } else {
                        foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                        foInserStatement.bindString(14, StringUtil.getUTCTime2());
                        foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                        foInserStatement.bindString(16, StringUtil.getUTCTime2());
                    }
                } else {
                    foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(14, StringUtil.getUTCTime2());
                    foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(16, StringUtil.getUTCTime2());
                }
            }
            foInserStatement.execute();

            // saving property for floor fo
            createPropertySql(floorGuid, floorId, "AreaIndex", "0", active);
            saveAnnotationProperty(floorGuid, active, floorId);

            // inserting walls data for floor fo
            if (!GenericDAO.isWallExists(floorGuid, "1"))
                createWallsForCeilingAndFloor(floorGuid, active, floorId);
        } catch (Throwable t) {
            // Errors after the area row executes are reported with a toast and not rethrown, so
            // parseAndSaveJson still commits the rows written so far.
            Utils.showToast(_act, "Error in save..." + t.toString());
        }
    }

    /**
     * Adds to prevFlAf the part of the stored total affected square feet that is not floor: with
     * prevFlAf 50, a stored total of 120 and stored affected floor 40, the result is 50 + 120 - 40
     * = 130. If no area is found, or the stored total does not exceed prevFlAf, prevFlAf is
     * returned unchanged.
     */
    public static double getTotalAffSqftDc(double prevFlAf, String areaGuid) {
        DryArea ad = GenericDAO.getDryArea(areaGuid, "1");
        if (ad != null) {
            double totAf = ad.totAffSqft();
            if (totAf > prevFlAf) {
                prevFlAf += totAf - ad.getAffFloorSqft();
            }
        }
        return prevFlAf;
    }

    /**
     * Reconciles the stored affected values of an existing area with the newly computed totals and
     * binds the results onto areaInsertStatement before it executes. A stored value larger than
     * the new total is clamped to the total at 100 percent; otherwise it is kept and its percent
     * recomputed, capped at 100. Example: stored wall affected 30 against a new wall total of 60
     * binds 30 and 50. When the lookup returns null, nothing is bound.
     */
    private void setExistingValues(String newId, double wallAffSqft, double affFloorSqft, double ceilVal, double affSqft, double affBilledSqft,
            double percBilled, double affLowerWallSqft, float equipAffLinft) {
        DryArea loa = GenericDAO.getExistingValuesForFp(newId);
        if (loa != null) {
            double fasqft = 0;
            double csqft = 0;
            double plsqft = 0;
            double awps = 0;
            if ((int) loa._wallAffSqFtDc != 0) {
                if (loa._wallAffSqFtDc > wallAffSqft) {
                    areaInsertStatement.bindDouble(34, wallAffSqft);
                    awps = 100;
                } else {
                    areaInsertStatement.bindDouble(34, loa._wallAffSqFtDc);
                    awps = (loa._wallAffSqFtDc / wallAffSqft) * 100;
                }
            }
            if (awps > 100)
                awps = 100;
            // The percent is bound even when the stored amount had integer part 0 and was skipped,
            // so it is written as 0 while the amount stays NULL.
            areaInsertStatement.bindDouble(35, awps);
            if ((int) loa._floorAffSqFtDc != 0) {
                if (loa._floorAffSqFtDc > affFloorSqft) {
                    // The floor amount also rebinds AREA_AFFECTED_SQ_FEET and its text, replacing
                    // the billed values the caller bound at 21 and 22.
                    double falsqft = affFloorSqft;
                    areaInsertStatement.bindDouble(36, falsqft);
                    double cbftVal = affFloorSqft;
                    areaInsertStatement.bindDouble(21, cbftVal);
                    String lnFt = Utils.convertfeetinchesfromDecimalValue(String.valueOf(cbftVal));
                    areaInsertStatement.bindString(22, lnFt);
                    fasqft = 100;
                } else {
                    areaInsertStatement.bindDouble(36, loa._floorAffSqFtDc);
                    double cbftVal = loa._floorAffSqFtDc;
                    areaInsertStatement.bindDouble(21, cbftVal);
                    String lnFt = Utils.convertfeetinchesfromDecimalValue(String.valueOf(cbftVal));
                    areaInsertStatement.bindString(22, lnFt);

                    fasqft = (loa._floorAffSqFtDc / affFloorSqft) * 100;
                }
            }
            if (fasqft > 100)
                fasqft = 100;
            // The rounded floor percent goes to both FLOOR_AFF_SQFT_PER and AFF_SQ_FT_PERCENT_DC,
            // replacing the JSON billed percent the caller bound to the latter. A stored 45
            // against a floor of 60 gives 75.
            areaInsertStatement.bindLong(37, Math.round(fasqft));
            areaInsertStatement.bindLong(24, Math.round(fasqft));

            if ((int) loa._ceilAffSqFtDc != 0) {
                if (loa._ceilAffSqFtDc > ceilVal) {
                    areaInsertStatement.bindDouble(38, ceilVal);
                    csqft = 100;
                } else {
                    areaInsertStatement.bindDouble(38, loa._ceilAffSqFtDc);
                    csqft = (loa._ceilAffSqFtDc / ceilVal) * 100;
                }

            }
            if (csqft > 100)
                csqft = 100;
            areaInsertStatement.bindDouble(39, csqft);
            double taf = 0;
            // Total affected is reconciled only when GenericDAO reports it as saved for this area.
            // Otherwise columns 40 and 41 stay NULL, since the caller binds 40 only for new areas.
            if (GenericDAO.isTotalAffectedSaved(newId)) {

                if (loa._totalAffSqft > affSqft) {
                    areaInsertStatement.bindDouble(40, affSqft);
                    taf = 100;
                } else {
                    areaInsertStatement.bindDouble(40, loa._totalAffSqft);
                    taf = (loa._totalAffSqft / affSqft) * 100;
                }
                if (taf > 100)
                    taf = 100;
                areaInsertStatement.bindDouble(41, taf);
            }
            // Flags and the later stored calculations are copied from the stored row unchanged.
            areaInsertStatement.bindLong(42, loa._sigAbsorb);
            areaInsertStatement.bindLong(43, loa._floorWetOnly);

            // These rebind 44 to 47 with the wall-pass value, the rounded area for floor and
            // ceiling, and the wall-pass total, replacing what saveWallsForStairAndRoom bound.
            areaInsertStatement.bindDouble(44, wallAffSqft);
            areaInsertStatement.bindDouble(45, affFloorSqft);
            areaInsertStatement.bindDouble(46, ceilVal);
            areaInsertStatement.bindDouble(47, affSqft);
            // save lower wall aff sqft in dc and per
            areaInsertStatement.bindDouble(48, affLowerWallSqft);
            // The stored lower-wall value is a string, and an empty one leaves column 49 NULL with
            // a percent of 0. Example: stored 10 against a computed 44 binds "10" and a percent of
            // 23, rounded from 22.7.
            String lowerWallSqft = loa.affLowerWallSqft();
            if (!StringUtil.isEmpty(lowerWallSqft)) {
                // save lower wall sqft aff per
                if (Double.parseDouble(lowerWallSqft) > affLowerWallSqft) {
                    areaInsertStatement.bindString(49, String.valueOf(affLowerWallSqft));
                    plsqft = 100;
                } else {
                    plsqft = Double.parseDouble(lowerWallSqft);
                    areaInsertStatement.bindString(49, lowerWallSqft);
                    plsqft = (Double.parseDouble(lowerWallSqft) / affLowerWallSqft) * 100;
                }
            } else {
                plsqft = 0;
            }
            if (plsqft > 100)
                plsqft = 100;
            // save lower wall aff sqft %
            areaInsertStatement.bindLong(50, Math.round(plsqft));

            // saving cbft affected and percentage
            if ((int) loa.getAffCbFtDc() != 0) {
                // Affected cubic feet are written only when their integer part is non-zero, while
                // the percent is written in every case.
                areaInsertStatement.bindDouble(51, loa.getAffCbFtDc());
            }
            areaInsertStatement.bindDouble(52, loa.getAffCbFtPer());

            // saving rec class,min,max and dehu calc here..
            areaInsertStatement.bindLong(53, loa.getRecClass());
            areaInsertStatement.bindLong(54, loa.getRecAirMin());
            areaInsertStatement.bindLong(55, loa.getRecAirMax());
            areaInsertStatement.bindLong(56, loa.getDtlDehuCalc());

            // Index and factor values equal to 0, or -1 for the WC and TBE indexes and the weather
            // factor, are left unbound and saved as NULL. HVAC values and the class factor are
            // bound unconditionally.
            if (loa.getBodIndex() != 0)
                areaInsertStatement.bindLong(57, loa.getBodIndex());
            if (loa.getBcIndex() != 0)
                areaInsertStatement.bindLong(58, loa.getBcIndex());

            areaInsertStatement.bindLong(59, loa.gethVacIndex());
            if (loa.getWcIndex() != -1)
                areaInsertStatement.bindLong(60, loa.getWcIndex());
            if (loa.getTbeIndex() != -1)
                areaInsertStatement.bindLong(61, loa.getTbeIndex());

            if ((int) loa.getBodFactor() != 0)
                areaInsertStatement.bindDouble(62, loa.getBodFactor());
            if ((int) loa.getBcFactor() != 0)
                areaInsertStatement.bindDouble(63, loa.getBcFactor());

            areaInsertStatement.bindDouble(64, loa.getHvacFactor());
            if ((int) loa.getWtrFactor() != -1)
                areaInsertStatement.bindDouble(65, loa.getWtrFactor());
            areaInsertStatement.bindDouble(66, loa.getClsFactor());
            // saving affected linear feet and its percentage.
            float linval = 0;
            // Stored affected linear feet are clamped to the perimeter passed in: stored 30 with
            // perimeter 40 gives 30 and 75 percent, and stored 50 gives 40 and 100. An unparseable
            // stored value counts as 0.
            int percVal = 0;
            try {
                linval = Float.parseFloat(loa.get_affected_lnr_ft());
            } catch (Throwable t) {
            }
            if (linval > equipAffLinft) {
                percVal = 100;
                linval = equipAffLinft;
            } else {
                percVal = Math.round((linval / equipAffLinft) * 100);
            }
            equipAffLinft = linval;
            String cbftTx = Utils.convertfeetinchesfromDecimalValue(String.valueOf(equipAffLinft));
            // These override 17, 18 and 23 as bound by the caller, so for existing areas the JSON
            // affected percent is replaced by the recomputed one.
            areaInsertStatement.bindString(17, String.valueOf(equipAffLinft));
            areaInsertStatement.bindString(18, String.valueOf(cbftTx));
            areaInsertStatement.bindString(23, "" + percVal);
        }

    }

    // marks a floor object without moisture points as not annotated.
    private void saveAnnotationProperty(String floorGuid, String active, String floorId) {
        // When the floor object has no moisture map points and its guid is non-empty, deletes its
        // ISANNOTATED and ACTIVE property rows and writes both again with value "0". The deletes
        // match only rows whose ACTIVE column is NULL, '1' or 'TRUE'. The ACTIVE property is a
        // property row, separate from the ACTIVE column, which takes the caller's flag. Any error
        // is ignored.
        try {
            DBHelper dbh = DBInitializer.getDbHelper();
            ArrayList<MoistureMappingPoints> alMp = GenericDAO.getMoistureMapPoints(floorGuid, "1");
            if ((alMp == null || alMp.size() == 0) && !StringUtil.isEmpty(floorGuid)) {
                String sql = "DELETE FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PROPERTYNAME='ISANNOTATED'  "
                        + "AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
                try {
                    dbh.tryExecuteWithArgs(sql, floorGuid);
                } catch (Throwable t) {
                }
                sql = "DELETE FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PROPERTYNAME= 'ACTIVE' "
                        + " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
                try {
                    dbh.tryExecuteWithArgs(sql, floorGuid);
                } catch (Throwable t) {
                }
                createAnnotationProperty(floorGuid, "ISANNOTATED", "0", active, floorId);
                createAnnotationProperty(floorGuid, "ACTIVE", "0", active, floorId);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The argument order differs from createPropertySql: name and value come before active and
     * floorId.
     */
    private void createAnnotationProperty(String id, String name, String value, String active, String floorId) {
        createPropertySql(id, floorId, name, value, active);
    }

    /**
     * Equipment whose equipmentRootType is D, C or S, in any case, only has its position and
     * active flag updated on the existing FLOOROBJECT row, and is ignored when no such row exists.
     * Any other type is written in full as a FLOOROBJECT row and property rows, with StartedAt and
     * StoppedAt set only the first time.
     */
    private void updateEquipmentPosition(JSONObject obj1, String floorId) {
        String equipType = String.valueOf(obj1.get("equipmentRootType"));
        String id = String.valueOf(obj1.get("id"));
        // Resolved from the parent area id and used only to decide whether StartedAt starts blank.
        String chamberGuid = GenericDAO.getDryingChamberGuidByAreaId(String.valueOf(obj1.get("parentId")));
        if ("D".equalsIgnoreCase(equipType) || "C".equalsIgnoreCase(equipType) || "S".equalsIgnoreCase(equipType)) {
            FloorObject fo = null;
            try {
                fo = GenericDAO.getFloorObject(id);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            if (fo == null)
                return;
            // let dirty = 1
            try {
                String equId = String.valueOf(obj1.get("id"));
                double left = Double.parseDouble(String.valueOf(obj1.get("left")));
                double top = Double.parseDouble(String.valueOf(obj1.get("top")));
                String isactivet = String.valueOf(obj1.get("active"));
                String active = "";
                // Active is "1" for "1", "TRUE" or an empty value, and "0" for anything else,
                // including "false".
                if ("1".equalsIgnoreCase(isactivet) || "TRUE".equalsIgnoreCase(isactivet) || StringUtil.isEmpty(isactivet))
                    active = "1";
                else
                    active = "0";
                // Coordinates are divided as doubles here, so 130 inches becomes 10.833. The
                // values are concatenated into the SQL text and only the id is bound; DIRTY
                // becomes 1.
                String sql = "UPDATE FLOOROBJECT SET DIRTY=1,active='" + active + "',LEFTVALUE='" + (left / 12) + "',TOPVALUE='" + (top / 12)
                        + "' WHERE UNIQUEID=?";
                DBInitializer.getDbHelper().tryExecuteWithArgs(sql, equId);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            // Same binding layout as foInsertSql, with width, height and length fixed at "0" and
            // the JSON parentId bound as ParentId.
            foInserStatement.clearBindings();
            String isactivet = String.valueOf(obj1.get("active"));
            String active = "";
            if ("1".equalsIgnoreCase(isactivet) || "TRUE".equalsIgnoreCase(isactivet) || StringUtil.isEmpty(isactivet))
                active = "1";
            else
                active = "0";
            foInserStatement.bindString(1, active);
            foInserStatement.bindString(2, "Equipment");
            String guid = String.valueOf(obj1.get("id"));
            foInserStatement.bindString(3, String.valueOf(obj1.get("id")));
            foInserStatement.bindString(4, String.valueOf(obj1.get("parentId")));
            foInserStatement.bindString(5, String.valueOf(obj1.get("name")));
            // Left and top are truncated to int before an integer division by 12, so 130.7 inches
            // becomes 130 and then 10 feet, dropping the remainder.
            int left = (int) Double.parseDouble(String.valueOf(obj1.get("left")));
            foInserStatement.bindLong(6, left / 12);
            int top = (int) Double.parseDouble(String.valueOf(obj1.get("top")));
            foInserStatement.bindLong(7, top / 12);
            foInserStatement.bindLong(8, 1);
            foInserStatement.bindString(9, "0");
            foInserStatement.bindString(10, "0");
            foInserStatement.bindString(11, "0");
            // floor id
            foInserStatement.bindString(12, floorId);
            FloorObject fo = null;
            try {
                fo = GenericDAO.getFloorObject(guid);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            if (fo != null) {
                String creationDt = fo._creationDt;
                String creationUserId = fo._creationUserId;
                if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                    foInserStatement.bindString(13, creationUserId);
                    foInserStatement.bindString(14, creationDt);
                    foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(16, StringUtil.getUTCTime2());
                } else {
                    foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(14, StringUtil.getUTCTime2());
                    foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(16, StringUtil.getUTCTime2());
                }
            } else {
                foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(14, StringUtil.getUTCTime2());
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            }
            foInserStatement.execute();

            String value;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // Property set by code: A adds AirMoverType and EquipmentType AIRMOVER, O adds OTHER
            // with SubType and OtherType, R adds RESCUEMAT, and U adds UNKNOWN. Any other code
            // writes no type properties.
            if ("A".equalsIgnoreCase(equipType)) {
                hashMap.put("AirMoverType", String.valueOf(obj1.get("equipmentType")));
                hashMap.put("EquipmentType", "AIRMOVER");
            } else if ("O".equalsIgnoreCase(equipType)) {
                hashMap.put("EquipmentType", "OTHER");
                hashMap.put("SubType", String.valueOf(obj1.get("equipmentSubType")));
                hashMap.put("OtherType", String.valueOf(obj1.get("equipmentType")));
            } else if ("R".equalsIgnoreCase(equipType)) {
                hashMap.put("EquipmentType", "RESCUEMAT");
            } else if ("U".equalsIgnoreCase(equipType)) {
                hashMap.put("EquipmentType", "UNKNOWN");
            }
            /*
             * if the loss or the chamber is dried out
             * then set startedat=blank else set as current time.
             */
            Calendar c = Calendar.getInstance();
            // The current date is formatted by StringUtil.formatDateSlashFormatted and used only
            // when StartedAt is first written.
            long ll = c.getTimeInMillis();
            ll = c.getTimeInMillis();
            String dt = StringUtil.formatDateSlashFormatted(new Date(ll));

            // StartedAt and StoppedAt are added only when no such property exists yet, so a later
            // save never resets an equipment's start time. StartedAt starts blank when the loss or
            // this chamber is already dried out.
            if (GenericDAO.getProperty(guid, "StartedAt") == null) {
                if (GenericDAO.isLossDriedOut() || (GenericDAO.isChamberDriedOut(chamberGuid)))
                    hashMap.put("StartedAt", "");// blank
                else
                    hashMap.put("StartedAt", dt);
            }
            if (GenericDAO.getProperty(guid, "StoppedAt") == null) {
                hashMap.put("StoppedAt", "");// blank
            }
            // inserting properties
            for (String name : hashMap.keySet()) {
                // Each map entry is written with the same statement, audit rule and binding order
                // as createPropertySql. HashMap order does not matter because each property is its
                // own row.
                value = hashMap.get(name);
                propInsertStatement.clearBindings();
                // dirty
                propInsertStatement.bindString(1, "1");
                // parent id
                propInsertStatement.bindString(2, String.valueOf(obj1.get("id")));
                propInsertStatement.bindString(3, floorId);
                propInsertStatement.bindString(4, active);
                propInsertStatement.bindString(5, name);
                propInsertStatement.bindString(6, value);
                FloorObjectProperties fop = null;
                try {
                    fop = GenericDAO.getFloorObjectPropertyInfo(String.valueOf(obj1.get("id")), floorId, name);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
                if (fop != null) {
                    String creationUserId = fop.get_creationUserId();
                    String creationDt = fop.get_creationDt();
                    if (!StringUtil.isEmpty(creationUserId) && !StringUtil.isEmpty(creationDt)) {
                        propInsertStatement.bindString(7, creationUserId);
                        propInsertStatement.bindString(8, creationDt);
                        propInsertStatement.bindString(9, SupervisorInfo.supervisor_id);
                        propInsertStatement.bindString(10, StringUtil.getUTCTime2());
                    } else {
                        propInsertStatement.bindString(7, SupervisorInfo.supervisor_id);
                        propInsertStatement.bindString(8, StringUtil.getUTCTime2());
                        propInsertStatement.bindString(9, SupervisorInfo.supervisor_id);
                        propInsertStatement.bindString(10, StringUtil.getUTCTime2());
                    }
                } else {
                    propInsertStatement.bindString(7, SupervisorInfo.supervisor_id);
                    propInsertStatement.bindString(8, StringUtil.getUTCTime2());
                    propInsertStatement.bindString(9, SupervisorInfo.supervisor_id);
                    propInsertStatement.bindString(10, StringUtil.getUTCTime2());
                }
                propInsertStatement.execute();
            }
        }
    }

    /**
     * Writes a removed-wall segment as a FLOOROBJECT child of its parentId. Unlike doors, width,
     * height and length are all divided by 12. Four properties then record the parent wall index,
     * a CurrentWallIndex of 0, and the passage width and left distance in feet, for example
     * passageWidth 36 giving 3.0. Nothing here catches exceptions, so a missing key rolls back the
     * batch.
     */
    private void saveRemoveWallEntries(JSONObject json, String floorId) {
        String guid = json.get("id").toString();
        String active = Boolean.toString(Boolean.parseBoolean(json.get("active").toString()));
        if ("TRUE".equalsIgnoreCase(active)) {
            active = "1";
        } else if ("FALSE".equalsIgnoreCase(active)) {
            active = "0";
        }
        foInserStatement.clearBindings();
        foInserStatement.bindString(1, active);
        foInserStatement.bindString(2, json.get("type").toString());
        foInserStatement.bindString(3, guid);
        foInserStatement.bindString(4, json.get("parentId").toString());
        foInserStatement.bindString(5, json.get("name").toString().toString());
        // left
        // top
        // dirty
        // width=thickness
        // height
        // length
        // floor id
        double left = Double.parseDouble(json.get("left").toString()) / 12;
        foInserStatement.bindDouble(6, left);
        double top = Double.parseDouble(json.get("top").toString()) / 12;
        foInserStatement.bindDouble(7, top);
        foInserStatement.bindString(8, "1");
        double width = Double.parseDouble(json.get("width").toString()) / 12;
        foInserStatement.bindDouble(9, width);
        double height = Double.parseDouble(json.get("height").toString()) / 12;
        foInserStatement.bindDouble(10, height);
        double length = Double.parseDouble(json.get("length").toString()) / 12;
        foInserStatement.bindDouble(11, length);
        foInserStatement.bindString(12, floorId);
        FloorObject fo = null;
        try {
            fo = GenericDAO.getFloorObject(guid);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        if (fo != null) {
            String creationDt = fo._creationDt;
            String creationUserId = fo._creationUserId;
            if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                foInserStatement.bindString(13, creationUserId);
                foInserStatement.bindString(14, creationDt);
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            } else {
                foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(14, StringUtil.getUTCTime2());
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            }
        } else {
            foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
            foInserStatement.bindString(14, StringUtil.getUTCTime2());
            foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
            foInserStatement.bindString(16, StringUtil.getUTCTime2());
        }
        foInserStatement.execute();

        String parWallIndex = json.get("parentWallIndex").toString();
        String passageWidth = json.get("passageWidth").toString();
        double passageWidthInFt = Double.parseDouble(passageWidth) / 12;
        String distLeft = json.get("leftDistance").toString();
        double distLeftInFt = Double.parseDouble(distLeft) / 12;
        createPropertySql(guid, floorId, "ParentWallIndex", parWallIndex, active);
        createPropertySql(guid, floorId, "CurrentWallIndex", "0", active);
        createPropertySql(guid, floorId, "Width", passageWidthInFt + "", active);
        createPropertySql(guid, floorId, "DistanceFromLeft", distLeftInFt + "", active);
    }

    /**
     * Writes an arrow (Line) or a text label, with ParentId set to the floor id. Height is fixed
     * at "0", and a missing or unparseable length counts as 0. Lines get a Pointer property of
     * "1"; text gets BackColor, BorderColor and ForeColor with fixed values.
     */
    public void saveArrowOrText(JSONObject json, String type, String floorId) {
        boolean isActive = Boolean.parseBoolean(json.get("active").toString());
        String id = json.get("id").toString();
        String active = Boolean.toString(isActive);
        if ("TRUE".equalsIgnoreCase(active)) {
            active = "1";
        } else if ("FALSE".equalsIgnoreCase(active)) {
            active = "0";
        }
        foInserStatement.clearBindings();
        foInserStatement.bindString(1, active);
        foInserStatement.bindString(2, json.get("type").toString());
        foInserStatement.bindString(3, id);
        foInserStatement.bindString(4, floorId);
        foInserStatement.bindString(5, json.get("name").toString());
        double left = Double.parseDouble(json.get("left").toString()) / 12;
        foInserStatement.bindDouble(6, left);
        double top = Double.parseDouble(json.get("top").toString()) / 12;
        foInserStatement.bindDouble(7, top);
        foInserStatement.bindString(8, "1");
        double width = Double.parseDouble(json.get("width").toString()) / 12;
        foInserStatement.bindDouble(9, width);
        foInserStatement.bindString(10, "0");
        double length = 0;
        try {
            length = Double.parseDouble(json.get("length").toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        length = length / 12;
        foInserStatement.bindDouble(11, length);
        foInserStatement.bindString(12, floorId);

        FloorObject fo = null;
        try {
            fo = GenericDAO.getFloorObject(id);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        if (fo != null) {
            String creationDt = fo._creationDt;
            String creationUserId = fo._creationUserId;
            if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                foInserStatement.bindString(13, creationUserId);
                foInserStatement.bindString(14, creationDt);
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            } else {
                foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(14, StringUtil.getUTCTime2());
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            }
        } else {
            foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
            foInserStatement.bindString(14, StringUtil.getUTCTime2());
            foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
            foInserStatement.bindString(16, StringUtil.getUTCTime2());
        }
        foInserStatement.execute();
        if ("Line".equalsIgnoreCase(type)) {
            createPropertySql(id, floorId, "Pointer", "1", active);
        } else {
            createPropertySql(id, floorId, "BackColor", "-32", active);
            createPropertySql(id, floorId, "BorderColor", "-16777216", active);
            createPropertySql(id, floorId, "ForeColor", "-16777216", active);
        }
    }

    /**
     * Writes a door or other passage with its properties. A passageWidth of "0.0" or empty
     * defaults to 32 inches, stored as 2.667 feet and used for both Width and Length. Height and
     * the recorded Left and Top are in feet.
     */
    public void saveDoorEntries(JSONObject json, String floorId) {
        String active = Boolean.toString(Boolean.parseBoolean(json.get("active").toString()));
        if ("TRUE".equalsIgnoreCase(active)) {
            active = "1";
        } else if ("FALSE".equalsIgnoreCase(active)) {
            active = "0";
        }
        foInserStatement.clearBindings();
        foInserStatement.bindString(1, active);
        foInserStatement.bindString(2, json.get("type").toString());
        String id = json.get("id").toString();
        foInserStatement.bindString(3, id);
        foInserStatement.bindString(4, json.get("parentId").toString());
        foInserStatement.bindString(5, json.get("name").toString());
        double left = Double.parseDouble(json.get("left").toString()) / 12;
        foInserStatement.bindDouble(6, left);
        double top = Double.parseDouble(json.get("top").toString()) / 12;
        foInserStatement.bindDouble(7, top);
        foInserStatement.bindString(8, "1");
        // Only the exact text "0.0" counts as a zero width here; "0" passes through and is stored
        // as 0 feet.
        String passageWidth = StringUtil.toString(json.get("passageWidth").toString());
        if ("0.0".equalsIgnoreCase(passageWidth) || StringUtil.isEmpty(passageWidth))
            passageWidth = "32";
        double width = Double.parseDouble(passageWidth) / 12;
        foInserStatement.bindDouble(9, width);
        double height = Double.parseDouble(json.get("height").toString()) / 12;
        foInserStatement.bindDouble(10, height);
        foInserStatement.bindDouble(11, width);
        foInserStatement.bindString(12, floorId);
        FloorObject fo = null;
        try {
            fo = GenericDAO.getFloorObject(id);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        if (fo != null) {
            String creationDt = fo._creationDt;
            String creationUserId = fo._creationUserId;
            if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                foInserStatement.bindString(13, creationUserId);
                foInserStatement.bindString(14, creationDt);
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            } else {
                foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(14, StringUtil.getUTCTime2());
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            }
        } else {
            foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
            foInserStatement.bindString(14, StringUtil.getUTCTime2());
            foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
            foInserStatement.bindString(16, StringUtil.getUTCTime2());
        }
        foInserStatement.execute();
        String parWallIndex = json.get("parentWallIndex").toString();
        String passageType = json.get("passageType").toString();
        // passage Type=door
        createPropertySql(id, floorId, "ParentWallIndex", parWallIndex, active);
        createPropertySql(id, floorId, "CurrentWallIndex", "0", active);
        createPropertySql(id, floorId, "Type", passageType, active);
        createPropertySql(id, floorId, "Left", left + "", active);
        createPropertySql(id, floorId, "Top", top + "", active);
        // Width and Height properties are deleted first, matching the name in any case and
        // regardless of the row's ACTIVE value, then written again in feet.
        DBHelper dbh = DBInitializer.getDbHelper();
        try {
            dbh.tryExecuteWithArgs("DELETE FROM FloorObjectProperties WHERE PARENTID=? AND UPPER(PROPERTYNAME)='WIDTH'", id);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            dbh.tryExecuteWithArgs("DELETE FROM FloorObjectProperties WHERE PARENTID=? AND UPPER(PROPERTYNAME)='HEIGHT'", id);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        createPropertySql(id, floorId, "Width", width + "", active);
        createPropertySql(id, floorId, "Height", height + "", active);
        // Only a NumberFormatException is handled, giving 0. A missing leftDistance key throws
        // NullPointerException, which propagates to parseAndSaveJson.
        double distanceLeft = 0;
        try {
            distanceLeft = Double.parseDouble(json.get("leftDistance").toString()) / 12;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        createPropertySql(id, floorId, "DistanceFromLeft", (distanceLeft) + "", active);
        // Optional keys are written only when present. IsWindow maps TRUE and FALSE in any case to
        // 1 and 0 and keeps any other text, base height is converted to feet, and square feet and
        // door angle are stored as given.
        if (json.containsKey("window")) {
            String isWindow = json.get("window").toString();
            if ("TRUE".equalsIgnoreCase(isWindow)) {
                isWindow = "1";
            } else if ("FALSE".equalsIgnoreCase(isWindow)) {
                isWindow = "0";
            }
            createPropertySql(id, floorId, "IsWindow", isWindow + "", active);
        }
        if (json.containsKey("baseHeight")) {
            double baseHeight = Double.parseDouble(json.get("baseHeight").toString()) / 12;
            createPropertySql(id, floorId, "BaseHeight", baseHeight + "", active);
        }
        if (json.containsKey("sqrFeet")) {
            double sqrFeet = Double.parseDouble(json.get("sqrFeet").toString());
            createPropertySql(id, floorId, "SquareFeet", sqrFeet + "", active);
        }
        if (json.containsKey("doorAngle")) {
            String doorAngle = json.get("doorAngle").toString();
            createPropertySql(id, floorId, "Degree", doorAngle, active);
        }
    }

    /**
     * Writes the floor object that represents an area itself, with ParentId set to the floor id.
     * Only width is divided by 12 here; left, top, height and length are bound as passed in.
     */
    public void createIrregularShapeFo(String id, String areaType, double left, double top, double width, double height, double length,
            String type, String active, String floorId) {
        foInserStatement.clearBindings();
        foInserStatement.bindString(1, active);
        foInserStatement.bindString(2, type);
        foInserStatement.bindString(3, id);
        foInserStatement.bindString(4, floorId);
        foInserStatement.bindString(5, areaType);
        // left
        foInserStatement.bindDouble(6, left);
        // top
        foInserStatement.bindDouble(7, top);
        foInserStatement.bindString(8, "1");
        foInserStatement.bindDouble(9, width / 12);
        // height
        foInserStatement.bindDouble(10, height);
        // length
        foInserStatement.bindDouble(11, length);
        // floor id
        foInserStatement.bindString(12, floorId);
        FloorObject fo = null;
        try {
            fo = GenericDAO.getFloorObject(id);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        if (fo != null) {
            String creationDt = fo._creationDt;
            String creationUserId = fo._creationUserId;
            if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                foInserStatement.bindString(13, creationUserId);
                foInserStatement.bindString(14, creationDt);
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            } else {
                foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(14, StringUtil.getUTCTime2());
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            }
        } else {
            foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
            foInserStatement.bindString(14, StringUtil.getUTCTime2());
            foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
            foInserStatement.bindString(16, StringUtil.getUTCTime2());
        }
        foInserStatement.execute();
    }

    /**
     * Builds the DRY_AREA row for an irregular shape in the same stages as saveStairEntries, with
     * these differences: creation user and date are reset to the supervisor and the current date,
     * active uses getActive, perimeter is rounded to whole feet, width and length are "0", and
     * BackColor comes from the JSON. A non-empty equipPerimError replaces the JSON id as the area
     * guid and as the parent for wall lookups.
     */
    public void saveIrregularShape(JSONObject json, String id, String floorId, String equipPerimError) {
        int amf = GenericDAO.getAffPercValue();
        areaInsertStatement.clearBindings();
        this.alPtStart = null;
        this.alPtEnd = null;
        double[] stairArr = new double[3];
        areaInsertStatement.bindString(1, floorId);
        // creation user id and update user id
        areaInsertStatement.bindString(2, SupervisorInfo.supervisor_id);
        areaInsertStatement.bindString(3, SupervisorInfo.supervisor_id);
        // areaId
        areaInsertStatement.bindString(4, "0");
        // parentAreaId
        areaInsertStatement.bindString(5, "0");
        // areaUnitPriceDc
        areaInsertStatement.bindString(6, "0");

        areaInsertStatement.bindString(7, FloorPlanUtils.getCurrentDate());
        areaInsertStatement.bindString(8, FloorPlanUtils.getCurrentDate());

        // getActive treats anything but "false" or "0" as active, unlike the Boolean parsing used
        // for stairs and doors.
        String active = getActive(json.get("active").toString());
        areaInsertStatement.bindString(9, active);// active
        areaInsertStatement.bindString(10, json.get("type").toString());// type
        String areaGuid = json.get("id").toString();
        areaGuid = StringUtil.isEmpty(equipPerimError) ? areaGuid : equipPerimError;
        areaInsertStatement.bindString(11, areaGuid);// id
        String areaType = json.get("name").toString();
        areaInsertStatement.bindString(12, areaType);// name
        // desc
        areaInsertStatement.bindString(13, "");// desc
        String backColor = json.get("backColor").toString();
        double heightVal = 0;
        int ceilSqft = 8;
        try {
            heightVal = Double.parseDouble((json.get("height").toString())) / 12;
            ceilSqft = (int) heightVal;
        } catch (Exception e) {
        }
        areaInsertStatement.bindDouble(14, heightVal);// height dc
        // check if area exists for given id.
        DryArea nda = GenericDAO.getDryArea(id, "1");
        // AREA_LN_FEET_DC & AREA_LN_FEET_TX
        double perimeter = Double.parseDouble(json.get("perimeter").toString()) / 12;

        // Rounded to whole feet after conversion: 486 inches is 40.5 feet and becomes 41.0, so the
        // affected linear feet below also start from a whole number.
        perimeter = Math.round(perimeter);
        String lnFt = FloorPlanUtils.getFeet("" + perimeter);
        String lnIn = FloorPlanUtils.getInches("" + perimeter, 12);

        areaInsertStatement.bindDouble(15, perimeter);

        String affectedLinearFt = lnFt + "'" + lnIn + "''";
        areaInsertStatement.bindString(16, affectedLinearFt);
        // AREA_AFFECTED_LN_FEET & AREA_AFFECTED_LN_FEET_TX
        String equipAffLinft, equipAffLinftDispValue;
        equipAffLinft = "0";
        equipAffLinftDispValue = "0'0''";
        // nda, found by the id argument rather than areaGuid, chooses between new-area defaults
        // and JSON percentages in the same way as the stair path.
        if (nda == null) {
            if (amf != 0) {
                equipAffLinft = String.valueOf(perimeter);
                equipAffLinftDispValue = String.valueOf(affectedLinearFt);
            }
            areaInsertStatement.bindString(17, String.valueOf(equipAffLinft));
            areaInsertStatement.bindString(18, String.valueOf(equipAffLinftDispValue));
        } else {
            String affectedLinearFoot = json.get("affected").toString();
            if (StringUtil.isEmpty(affectedLinearFoot))
                affectedLinearFoot = "100";
            double affectedPerc = Integer.parseInt(affectedLinearFoot);
            equipAffLinft = String.valueOf(perimeter * affectedPerc / 100);

            equipAffLinftDispValue = FloorPlanUtils.getFeet("" + equipAffLinft) + "'"
                    + FloorPlanUtils.getInches("" + equipAffLinft, 12) + "''";

            areaInsertStatement.bindString(17, equipAffLinft);
            areaInsertStatement.bindString(18, String.valueOf(equipAffLinftDispValue));

        }

        // AREA_SQ_FEET_DC & AREA_SQ_FEET_TX
        double areaPerimeter = 0;
        areaPerimeter = Double.parseDouble(json.get("area").toString());

        areaPerimeter = Math.round(areaPerimeter);
        lnFt = FloorPlanUtils.getFeet("" + areaPerimeter);
        lnIn = FloorPlanUtils.getInches("" + areaPerimeter, 12);

        areaInsertStatement.bindString(19, String.valueOf(areaPerimeter));
        affectedLinearFt = lnFt + "'" + lnIn + "''";
        areaInsertStatement.bindString(20, String.valueOf(affectedLinearFt));
        // AREA_AFFECTED_SQ_FEET & AREA_AFFECTED_SQ_FEET_TX
        String equipAffSqftDispValue;
        double billedSqft;

        if (nda == null) {
            if (amf != 0) {
                areaInsertStatement.bindString(21, String.valueOf(areaPerimeter));
                areaInsertStatement.bindString(22, String.valueOf(affectedLinearFt));
                billedSqft = areaPerimeter;
            } else {
                areaInsertStatement.bindString(21, "0");
                areaInsertStatement.bindString(22, "0'0''");
                billedSqft = 0;
            }
        } else {
            String affectedSqFt = json.get("billed").toString();
            if (StringUtil.isEmpty(affectedSqFt))
                affectedSqFt = "100";
            double affSqFt = Integer.parseInt(affectedSqFt);
            billedSqft = areaPerimeter * affSqFt / 100;
            equipAffSqftDispValue = FloorPlanUtils.getFeet("" + billedSqft) + "'"
                    + FloorPlanUtils.getInches("" + billedSqft, 12) + "''";

            areaInsertStatement.bindString(21, String.valueOf(billedSqft));
            areaInsertStatement.bindString(22, String.valueOf(equipAffSqftDispValue));
        }

        // AFF_LN_FT_PERCENT_DC
        String percentageAffected = json.get("affected").toString();
        if (StringUtil.isEmpty(percentageAffected))
            percentageAffected = "100";
        // new areas keep the percentage only when the preference is set.
        if (nda == null) {
            if (amf != 0)
                areaInsertStatement.bindString(23, percentageAffected);
            else
                areaInsertStatement.bindString(23, "0");
        } else {
            areaInsertStatement.bindString(23, percentageAffected);
        }

        // AFF_SQ_FT_PERCENT_DC
        String percentageBilled = json.get("billed").toString();
        if (StringUtil.isEmpty(percentageBilled))
            percentageBilled = "100";
        double percBilled = 0;
        // Unlike the stair path, a non-numeric percent for a new area is caught and printed,
        // leaving percBilled at 0 while the string is still bound.
        if (nda == null) {
            if (amf != 0) {
                areaInsertStatement.bindString(24, percentageBilled);
                try {
                    percBilled = Double.parseDouble(percentageBilled);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            } else {
                areaInsertStatement.bindString(24, "0");
            }
        } else {
            try {
                percBilled = Double.parseDouble(percentageBilled);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            areaInsertStatement.bindString(24, percentageBilled);
        }
        // AREA_OBST_NB
        String obstacles = json.get("obstacles").toString();
        areaInsertStatement.bindString(25, obstacles);
        // CAT_ID_NB
        String catId = json.get("category").toString();
        areaInsertStatement.bindString(26, catId);
        // CLS_ID_NB
        String clsId = json.get("class").toString();
        areaInsertStatement.bindString(27, clsId);
        // AREA_ACT_AIR_MOV_NB
        if (nda == null) {
            String amc = json.get("amc").toString();
            areaInsertStatement.bindString(28, amc);
        } else {
            String amc = json.get("amc").toString();
            if (StringUtil.isEmpty(json.get("amc").toString())) {
                areaInsertStatement.bindString(28, nda.get_area_act_air_mov_nb());
            } else {
                areaInsertStatement.bindString(28, amc);
            }
        }
        // walls for stairs and rooms use the same fn;
        // an inactive area without walls deactivates its existing walls and properties
        String walls = json.get("walls").toString();
        double ceilArea = areaPerimeter;

        if ("0".equalsIgnoreCase(active) && "[]".equalsIgnoreCase(walls)) {
            // setting active to 0 and dirty to 1
            wallUpdateStatement.clearBindings();
            wallUpdateStatement.bindString(1, areaGuid);
            wallUpdateStatement.execute();

            // setting active to 0 and dirty to 1
            propUpdateStatement.clearBindings();
            propUpdateStatement.bindString(1, areaGuid);
            propUpdateStatement.execute();

        } else {
            // save walls for stairs or room
            if (nda != null && (int) nda._ceilSqft != 0)
                ceilArea = nda._ceilSqft;
            // Passes equipPerimError through, so wall objects and wall rows are parented to the
            // substituted guid when one is given.
            stairArr = saveWallsForStairAndRoom(walls, 8, 0, 0, "", areaGuid, floorId, areaPerimeter, ceilArea, ceilSqft,
                    areaInsertStatement, false, equipPerimError);
        }
        // calcuate cbft first
        double flCF = 0;
        flCF = areaPerimeter * heightVal;
        try {
            int fcbft = (int) flCF;
            if (fcbft != 0) {
                areaInsertStatement.bindDouble(29, flCF);
                lnFt = FloorPlanUtils.getFeet("" + flCF);
                lnIn = FloorPlanUtils.getInches("" + flCF, 12);
                affectedLinearFt = lnFt + "'" + lnIn + "''";
                areaInsertStatement.bindString(30, affectedLinearFt);
            } else {
                nda = GenericDAO.getDryArea(id, "1");
                if (nda != null) {
                    String cbftDc = nda.get_area_cb_feet_dc();
                    String cbftTx = nda.get_area_cb_feet_tx();
                    areaInsertStatement.bindString(29, cbftDc);
                    areaInsertStatement.bindString(30, cbftTx);
                }
            }

            areaInsertStatement.bindString(31, "1");
            // Both branches write "0", so any stored width and length are replaced by 0 for
            // irregular shapes.
            if (nda != null) {
                if (StringUtil.isEmpty(nda.get_area_width_dc()))
                    areaInsertStatement.bindString(32, "0");
                else
                    areaInsertStatement.bindString(32, "0");
            } else {
                areaInsertStatement.bindString(32, "0");
            }
            if (nda != null) {
                if (StringUtil.isEmpty(nda.get_area_length_dc()))
                    areaInsertStatement.bindString(33, "0");
                else
                    areaInsertStatement.bindString(33, "0");
            } else {
                areaInsertStatement.bindString(33, "0");
            }

            if (nda != null) {
                setExistingValues(nda.get_guid_tx(), stairArr[0], areaPerimeter, areaPerimeter, stairArr[1], billedSqft, percBilled,
                        stairArr[2], (float) perimeter);
            } else {
                areaInsertStatement.bindDouble(36, billedSqft);
                areaInsertStatement.bindDouble(37, percBilled);
                areaInsertStatement.bindDouble(40, billedSqft);
                areaInsertStatement.bindDouble(44, stairArr[0]);
                areaInsertStatement.bindDouble(45, areaPerimeter);
                areaInsertStatement.bindDouble(46, ceilArea);
                areaInsertStatement.bindDouble(47, stairArr[1]);
                areaInsertStatement.bindDouble(48, stairArr[2]);
            }
            areaInsertStatement.execute();

            // inserting properties
            createPropertySql(areaGuid, floorId, "BackColor", backColor, active);
            createPropertySql(areaGuid, floorId, "AffectedLinearFeetPercent", percentageAffected, active);
            createPropertySql(areaGuid, floorId, "AffectedSquareFeetPercent", percentageBilled, active);
            createPropertySql(areaGuid, floorId, "AreaType", areaType, active);
            double width = 0;
            // The shape's own object gets width 0 and the height in feet as both Height and
            // Length.
            createIrregularShapeFo(areaGuid, areaType, 0, 0, width, heightVal, heightVal, "IrregularShape", active, floorId);
            /*
             * saving Floor fo and Ceil fo respectively
             */
            // saving fo for ceiling
            String ceilGuid = StringUtil.getGuid();
            // Ceiling and Floor children are reused by parent and name as in saveStairEntries.
            // Here the audit lookup also runs for a new guid and simply finds nothing.
            String temp = GenericDAO.getFoUniqueId(areaGuid, "Ceiling");
            if (!StringUtil.isEmpty(temp))
                ceilGuid = temp;

            foInserStatement.clearBindings();
            foInserStatement.bindString(1, active);
            // type
            foInserStatement.bindString(2, "MoistureArea");
            foInserStatement.bindString(3, ceilGuid);
            foInserStatement.bindString(4, areaGuid);
            foInserStatement.bindString(5, "Ceiling");
            foInserStatement.bindString(6, "0");
            foInserStatement.bindString(7, "0");
            foInserStatement.bindString(8, "1");
            foInserStatement.bindString(9, "0");
            foInserStatement.bindString(10, "0");
            foInserStatement.bindString(11, "0");
            // floor id
            foInserStatement.bindString(12, floorId);
            FloorObject fo = null;
            try {
                fo = GenericDAO.getFloorObject(ceilGuid);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            if (fo != null) {
                String creationDt = fo._creationDt;
                String creationUserId = fo._creationUserId;
                if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                    foInserStatement.bindString(13, creationUserId);
                    foInserStatement.bindString(14, creationDt);
                    foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(16, StringUtil.getUTCTime2());
                } else {
                    foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(14, StringUtil.getUTCTime2());
                    foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(16, StringUtil.getUTCTime2());
                }
            } else {
                foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(14, StringUtil.getUTCTime2());
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            }
            foInserStatement.execute();
            // inserting property for area index
            createPropertySql(ceilGuid, floorId, "AreaIndex", "-1", active);
            // setting annotated property
            saveAnnotationProperty(ceilGuid, active, floorId);
            // inserting walls data for ceiling fo only when none exist
            if (!GenericDAO.isWallExists(ceilGuid, "1"))
                createWallsForCeilingAndFloor(ceilGuid, active, floorId);

            // saving fo for floor
            String floorGuid = StringUtil.getGuid();
            temp = GenericDAO.getFoUniqueId(areaGuid, "Floor");
            if (!StringUtil.isEmpty(temp))
                floorGuid = temp;

            foInserStatement.clearBindings();
            foInserStatement.bindString(1, active);
            // type
            foInserStatement.bindString(2, "MoistureArea");
            foInserStatement.bindString(3, floorGuid);
            foInserStatement.bindString(4, areaGuid);
            foInserStatement.bindString(5, "Floor");
            foInserStatement.bindString(6, "0");
            foInserStatement.bindString(7, "0");
            foInserStatement.bindString(8, "1");
            foInserStatement.bindString(9, "0");
            foInserStatement.bindString(10, "0");
            foInserStatement.bindString(11, "0");
            // floor id
            foInserStatement.bindString(12, floorId);
            FloorObject fo1 = null;
            try {
                fo1 = GenericDAO.getFloorObject(floorGuid);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            if (fo1 != null) {
                String creationDt = fo1._creationDt;
                String creationUserId = fo1._creationUserId;
                if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                    foInserStatement.bindString(13, creationUserId);
                    foInserStatement.bindString(14, creationDt);
                    foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(16, StringUtil.getUTCTime2());
                } else {
                    foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(14, StringUtil.getUTCTime2());
                    foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(16, StringUtil.getUTCTime2());
                }
            } else {
                foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(14, StringUtil.getUTCTime2());
                foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                foInserStatement.bindString(16, StringUtil.getUTCTime2());
            }
            foInserStatement.execute();
            // saving property for floor fo
            createPropertySql(floorGuid, floorId, "AreaIndex", "0", active);
            // setting annotated property
            saveAnnotationProperty(floorGuid, active, floorId);
            // inserting walls data for floor fo
            if (!GenericDAO.isWallExists(floorGuid, "1"))
                createWallsForCeilingAndFloor(floorGuid, active, floorId);
        } catch (Throwable t) {
            // Failures after the area row executes are only printed. Earlier failures, such as a
            // missing key or a non-integer percent, propagate to parseAndSaveJson.
            t.printStackTrace();
        }
    }

    // this fn will run only when no walls are present for floor fo or ceiling
    // fo
    public void createWallsForCeilingAndFloor(String fid, String active, String floorId) {
        // Copies each coordinate pair in alFow, as left by the most recent
        // saveWallsForStairAndRoom, into a wall row under fid at the same index, reusing the guid
        // stored for that index. Width is "0" and WALLTYPE is empty, and an empty alFow writes
        // nothing. Callers run it only when GenericDAO.isWallExists finds no walls for fid, so
        // existing ceiling and floor walls are left as they are when a room changes.
        int size = alFow.size();
        String uniqId = "";
        for (int i = 0; i < size; i++) {
            uniqId = GenericDAO.getWallUniqueId(fid, floorId, i);
            if (StringUtil.isEmpty(uniqId))
                uniqId = StringUtil.getGuid();

            wallInsertStatement2.clearBindings();
            // dirty
            wallInsertStatement2.bindString(1, "1");
            // uniqueid
            wallInsertStatement2.bindString(2, uniqId);
            // parentid
            wallInsertStatement2.bindString(3, fid);
            // floor id
            wallInsertStatement2.bindString(4, floorId);
            // index
            wallInsertStatement2.bindString(5, String.valueOf(i));
            // wallSql2 binds X1, Y1, X2, Y2 in that order, unlike wallSql.
            wallInsertStatement2.bindDouble(6, alFow.get(i).get_x1());
            wallInsertStatement2.bindDouble(7, alFow.get(i).get_y1());
            // x2
            wallInsertStatement2.bindDouble(8, alFow.get(i).get_x2());
            wallInsertStatement2.bindDouble(9, alFow.get(i).get_y2());
            // width defaults to zero
            wallInsertStatement2.bindString(10, "0");
            // no walltype for stairs or room.
            wallInsertStatement2.bindString(11, "");
            wallInsertStatement2.bindString(12, active);
            FloorObjectWalls fow = GenericDAO.getFow(uniqId);
            if (fow != null) {
                String creationDt = fow.get_creationDt();
                String creationUserId = fow.get_creationUserId();
                if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                    wallInsertStatement2.bindString(13, creationUserId);
                    wallInsertStatement2.bindString(14, creationDt);
                    wallInsertStatement2.bindString(15, SupervisorInfo.supervisor_id);
                    wallInsertStatement2.bindString(16, StringUtil.getUTCTime2());
                } else {
                    wallInsertStatement2.bindString(13, SupervisorInfo.supervisor_id);
                    wallInsertStatement2.bindString(14, StringUtil.getUTCTime2());
                    wallInsertStatement2.bindString(15, SupervisorInfo.supervisor_id);
                    wallInsertStatement2.bindString(16, StringUtil.getUTCTime2());
                }
            } else {
                wallInsertStatement2.bindString(13, SupervisorInfo.supervisor_id);
                wallInsertStatement2.bindString(14, StringUtil.getUTCTime2());
                wallInsertStatement2.bindString(15, SupervisorInfo.supervisor_id);
                wallInsertStatement2.bindString(16, StringUtil.getUTCTime2());
            }
            wallInsertStatement2.execute();
        }
    }

    // saves the walls of a stair or room; returns wall affected sqft, total sqft
    // and lower wall sqft
    private double[] saveWallsForStairAndRoom(String arr, double width, double height, double length, String parentId, String fgId,
            String floorId, double areaPerimeter, double areaSqft, int ceilSqft, SQLiteStatement stat, boolean execute,
            String equipPerimError) {
        // Parses the walls array, retrying once through FloorPlanUtils.convertToJson if the first
        // parse fails. Each wall becomes a MoistureArea floor object, two index-prefixed
        // properties on the area, an AreaIndex property, and a FLOOROBJECTWALLS row with square
        // footage. A wall object with no walls yet also gets four moisture-point walls. Only
        // ParseException is caught at this level, so a missing key or a bad coordinate outside the
        // per-wall try reaches the caller.
        double[] rArr = new double[3];
        JSONParser lparser;
        try {
            lparser = new JSONParser();
            Object parsed;
            try {
                parsed = lparser.parse(arr);
            } catch (Exception e) {
                // reformat a little and try again
                e.printStackTrace();
                parsed = lparser.parse(FloorPlanUtils.convertToJson(arr));
            }
            JSONArray wallArr = (JSONArray) parsed;
            // Replaced after parsing succeeds, so a parse failure keeps the previous list while an
            // empty array leaves it empty.
            alFow = new ArrayList<FloorObjectWalls>();
            // name of the last wall named "Wall..."
            String wallName = "";
            // Running totals across all walls: wall affected square feet and lower-wall square
            // feet.
            double wallAffSqft = 0, lowerWallSqft = 0;
            for (int i = 0; i < wallArr.size(); i++) {
                JSONObject obj = (JSONObject) wallArr.get(i);

                foInserStatement.clearBindings();
                // active
                String active = getActive(obj.get("active").toString());
                foInserStatement.bindString(1, active);// active
                // type
                foInserStatement.bindString(2, "MoistureArea");
                String wallGuid = obj.get("id").toString();
                String name = obj.get("name").toString();
                // Names starting with Wall are normalized by StringUtil.removeMidSpaces and become
                // the current wallName. Other names keep their own text for the guid lookup, but
                // the Name column gets the last Wall name seen, or empty before the first one.
                if (name.startsWith("Wall")) {
                    wallName = StringUtil.removeMidSpaces(name);
                    name = wallName;
                }
                String uniqId;
                // The object guid is the one stored for this parent and name when present, else
                // the JSON id, so repeat saves rewrite the same object.
                if (StringUtil.isEmpty(equipPerimError)) {
                    uniqId = GenericDAO.getFoUniqueId(obj.get("parentId").toString(), name);
                } else {
                    uniqId = GenericDAO.getFoUniqueId(equipPerimError, name);
                }
                if (StringUtil.isEmpty(uniqId))
                    uniqId = wallGuid;
                foInserStatement.bindString(3, uniqId);
                // The parent area id is equipPerimError when given, else the parentId argument
                // when non-empty, else the wall's JSON parentId. Both callers pass an empty
                // parentId.
                String areaId = StringUtil.isEmpty(equipPerimError) ? obj.get("parentId").toString() : equipPerimError;
                if (StringUtil.isEmpty(equipPerimError) && !StringUtil.isEmpty(parentId))
                    areaId = parentId;
                foInserStatement.bindString(4, areaId);
                // wall name
                foInserStatement.bindString(5, wallName);
                // left
                double x1 = Double.parseDouble(obj.get("X1").toString()) / 12;
                foInserStatement.bindDouble(6, x1);
                // top
                double y1 = Double.parseDouble(obj.get("Y1").toString()) / 12;
                foInserStatement.bindDouble(7, y1);
                // right
                double x2 = Double.parseDouble(obj.get("X2").toString());
                double y2 = Double.parseDouble(obj.get("Y2").toString());
                x2 = x2 / 12;
                // bottom
                y2 = y2 / 12;
                foInserStatement.bindString(8, "1");// dirty
                // width starts as the caller's value, 8 from both callers. From the second wall on
                // it carries the previous wall's computed length, because it is reassigned further
                // down.
                foInserStatement.bindDouble(9, width);// width
                try {
                    // height and length keep the previous wall's values when the JSON text is not
                    // a number, and the object stores them unconverted.
                    height = Double.parseDouble(obj.get("height").toString());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                foInserStatement.bindDouble(10, height);// height
                try {
                    length = Double.parseDouble(obj.get("length").toString());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                foInserStatement.bindDouble(11, length);// length
                foInserStatement.bindString(12, floorId);
                FloorObject fo = null;
                try {
                    fo = GenericDAO.getFloorObject(uniqId);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
                if (fo != null) {
                    String creationDt = fo._creationDt;
                    String creationUserId = fo._creationUserId;
                    if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                        foInserStatement.bindString(13, creationUserId);
                        foInserStatement.bindString(14, creationDt);
                        foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                        foInserStatement.bindString(16, StringUtil.getUTCTime2());
                    } else {
                        foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                        foInserStatement.bindString(14, StringUtil.getUTCTime2());
                        foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                        foInserStatement.bindString(16, StringUtil.getUTCTime2());
                    }
                } else {
                    foInserStatement.bindString(13, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(14, StringUtil.getUTCTime2());
                    foInserStatement.bindString(15, SupervisorInfo.supervisor_id);
                    foInserStatement.bindString(16, StringUtil.getUTCTime2());
                }
                foInserStatement.execute();

                // inserting into property table
                // parentId,floorId,propName,propVal,active
                int index = Integer.parseInt(obj.get("index").toString());
                // index must be an integer string, since a NumberFormatException there is outside
                // the per-wall try and leaves the method. The property defaults are 96 and 4.
                int wallHeight = 96;// in
                int wallWidth = 4;// in
                // Both values must parse as integers. If height parses and width does not, height
                // is kept and width stays 4, while "96.0" makes both fall back to 96 and 4.
                try {
                    // wall height
                    wallHeight = Integer.parseInt(obj.get("height").toString());
                    wallWidth = Integer.parseInt(obj.get("width").toString());
                } catch (Throwable t) {
                }
                try {
                    // Height and thickness are stored on the area, not on the wall object, under
                    // names such as 2-Height for wall index 2.
                    createPropertySql(areaId, floorId, index + "-Height", wallHeight + "", active);
                    createPropertySql(areaId, floorId, index + "-Thickness", wallWidth + "", active);
                    // inserting property for area index
                    createPropertySql(uniqId, floorId, "AreaIndex", (index + 1) + "", active);
                    // setting annotated property
                    saveAnnotationProperty(uniqId, active, floorId);

                    wallInsertStatement.clearBindings();

                    // reuse the existing wall and its affected sqft
                    FloorObjectWalls wall = GenericDAO.getWall(areaId, floorId, index + "");
                    // An existing wall row at this index keeps its guid and its stored affected
                    // square feet, which are clamped below.
                    String wallUniqId = null;
                    double wallAffDc = 0;
                    if (wall != null) {
                        wallUniqId = StringUtil.toString(wall.get_uniqueId());
                        wallAffDc = GenericDAO.getWallAffDc(wallUniqId);
                    }
                    if (StringUtil.isEmpty(wallUniqId))
                        wallUniqId = StringUtil.getGuid();
                    FloorObjectWalls fow = GenericDAO.getFow(wallUniqId);

                    // vinch is the value FloorPlanUtils.getWallWidth returns for the endpoints in
                    // feet. It is used as the wall's length in the square-foot math and bound as
                    // WIDTH.
                    double vinch = FloorPlanUtils.getWallWidth(x1, x2, y1, y2);
                    width = vinch;
                    if (fow != null) {
                        fow.get_wallAffectedPerc();
                    }
                    // A ceiling height of 0 falls back to 8 feet.
                    if (ceilSqft == 0)
                        ceilSqft = 8;
                    // Affected wall area uses the height less 2 feet, and the lower wall a fixed 2
                    // feet: a 10-foot wall under an 8-foot ceiling gives 6 * 10 = 60 and 2 * 10 =
                    // 20 square feet.
                    double isaffected = (ceilSqft - 2) * vinch;
                    wallAffSqft += isaffected;
                    double wallSqft = vinch * 2;
                    lowerWallSqft += wallSqft;

                    // wall sqft
                    wallInsertStatement.bindDouble(18, isaffected);
                    // lower wall sqft
                    wallInsertStatement.bindDouble(19, wallSqft);

                    wallInsertStatement.bindString(1, "1");// dirty
                    // uniqueId
                    wallInsertStatement.bindString(2, wallUniqId);
                    // parent id
                    wallInsertStatement.bindString(3, areaId);
                    // floorId
                    wallInsertStatement.bindString(4, floorId);
                    // walindex
                    wallInsertStatement.bindLong(5, index);
                    // x1
                    wallInsertStatement.bindDouble(6, x1);
                    // x2
                    wallInsertStatement.bindDouble(7, x2);
                    // y1
                    wallInsertStatement.bindDouble(8, y1);
                    // y2
                    wallInsertStatement.bindDouble(9, y2);
                    // width
                    wallInsertStatement.bindDouble(10, vinch);
                    // Active is used for wall highlight status
                    wallInsertStatement.bindString(11, active);
                    // wall aff sqft and percentage, limited to the wall sqft
                    if (wallAffDc > isaffected) {
                        wallInsertStatement.bindDouble(12, isaffected);
                        wallInsertStatement.bindDouble(13, 100.0);
                    } else {
                        // A stored 30 against a computed 60 gives 30 and 50 percent; a stored 75
                        // would have been clamped to 60 at 100.
                        wallInsertStatement.bindDouble(12, wallAffDc);
                        wallInsertStatement.bindDouble(13, wallAffDc / isaffected * 100);
                    }
                    if (fow != null) {
                        String creationDt = fow.get_creationDt();
                        String creationUserId = fow.get_creationUserId();
                        if (!StringUtil.isEmpty(fow.get_creationDt()) && !StringUtil.isEmpty(fow.get_creationUserId())) {
                            wallInsertStatement.bindString(14, creationUserId);
                            wallInsertStatement.bindString(15, creationDt);
                            wallInsertStatement.bindString(16, SupervisorInfo.supervisor_id);
                            wallInsertStatement.bindString(17, StringUtil.getUTCTime2());
                        } else {
                            wallInsertStatement.bindString(14, SupervisorInfo.supervisor_id);
                            wallInsertStatement.bindString(15, StringUtil.getUTCTime2());
                            wallInsertStatement.bindString(16, SupervisorInfo.supervisor_id);
                            wallInsertStatement.bindString(17, StringUtil.getUTCTime2());
                        }
                        // Only walls already stored get lower-wall affected values, clamped like
                        // the wall values with the percent rounded. New rows leave columns 20 and
                        // 21 NULL.
                        wallInsertStatement.bindDouble(19, wallSqft);
                        // if the saved lower wall aff dc exceeds the calc dc it
                        // should be 100% and dc=calc dc
                        if (fow.get_affLowerSqFtDc() > wallSqft) {
                            wallInsertStatement.bindDouble(20, wallSqft);
                            wallInsertStatement.bindLong(21, 100);
                        } else {
                            wallInsertStatement.bindDouble(20, fow.get_affLowerSqFtDc());
                            double lowerWallAffPercent = (fow.get_affLowerSqFtDc() / wallSqft) * 100;
                            wallInsertStatement.bindLong(21, Math.round(lowerWallAffPercent));
                        }
                    } else {
                        wallInsertStatement.bindString(14, SupervisorInfo.supervisor_id);
                        wallInsertStatement.bindString(15, StringUtil.getUTCTime2());
                        wallInsertStatement.bindString(16, SupervisorInfo.supervisor_id);
                        wallInsertStatement.bindString(17, StringUtil.getUTCTime2());
                    }

                    wallInsertStatement.execute();

                    // The coordinates collected here are what createWallsForCeilingAndFloor copies
                    // into the ceiling and floor walls.
                    FloorObjectWalls walls = new FloorObjectWalls();
                    walls.set_x1(x1);
                    walls.set_x2(x2);
                    walls.set_y1(y1);
                    walls.set_y2(y2);
                    alFow.add(walls);

                    // creating points for each wall
                    if (!GenericDAO.isWallExists(uniqId, "1"))
                        createPointEntries(obj.get("moisturepoints").toString(), uniqId, active, floorId);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // These bind directly on areaInsertStatement, and both callers rebind 44 and 47 before
            // executing it.
            areaInsertStatement.bindDouble(44, wallAffSqft);
            areaInsertStatement.bindDouble(47, 0.0);
            rArr[0] = wallAffSqft;
            // Total square feet is ceiling plus floor plus wall affected plus lower wall. Walls of
            // 10 and 12 feet under an 8-foot ceiling, with ceiling and floor of 124, give wall
            // 132, lower 44 and a total of 124 + 124 + 132 + 44 = 424.
            rArr[1] = 0.0 + areaSqft + areaPerimeter + wallAffSqft + lowerWallSqft;
            rArr[2] = lowerWallSqft;
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return rArr;
    }

    /**
     * Reads the moisture points of a wall object, converting X and Y to feet, and writes four
     * walls under it joining consecutive points: Left from 0 to 1, Right from 1 to 2, Top from 2
     * to 3 and Bottom from 3 back to 0. Each index reuses its stored guid. Points not supplied
     * stay at 0,0. A ParseException is printed, and other errors pass to the caller.
     */
    private void createPointEntries(String json, String uniqId, String active, String floorId) {
        try {
            // reset the points of the previous wall
            this.xArr = new double[4];
            this.yArr = new double[4];
            JSONArray arr = null;
            JSONParser parser = null;
            parser = new JSONParser();
            arr = (JSONArray) parser.parse(json);
            for (int i = 0; i < arr.size(); i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                xArr[i] = Double.parseDouble(obj.get("X").toString()) / 12;
                yArr[i] = Double.parseDouble(obj.get("Y").toString()) / 12;
            }
            double width = 0;

            for (int i = 0; i < 4; i++) {
                wallInsertStatement2.clearBindings();
                String uniqId2 = GenericDAO.getWallUniqueId(uniqId, floorId, i);
                if (StringUtil.isEmpty(uniqId2))
                    uniqId2 = StringUtil.getGuid();
                // dirty
                wallInsertStatement2.bindString(1, "1");
                // uniqueid
                wallInsertStatement2.bindString(2, uniqId2);
                // parentid
                wallInsertStatement2.bindString(3, uniqId);
                // floor id
                wallInsertStatement2.bindString(4, floorId);
                // index
                wallInsertStatement2.bindLong(5, i);
                switch (i) {
                case 0:// left wall
                    width = FloorPlanUtils.getWallWidth(xArr[0], xArr[1], yArr[0], yArr[1]);
                    wallInsertStatement2.bindDouble(6, xArr[0]);
                    wallInsertStatement2.bindDouble(7, yArr[0]);
                    // x2
                    wallInsertStatement2.bindDouble(8, xArr[1]);
                    wallInsertStatement2.bindDouble(9, yArr[1]);
                    // width
                    wallInsertStatement2.bindDouble(10, width);
                    // walltype
                    wallInsertStatement2.bindString(11, "Left");
                    break;
                case 1:// right wall
                    width = FloorPlanUtils.getWallWidth(xArr[1], xArr[2], yArr[1], yArr[2]);
                    wallInsertStatement2.bindDouble(6, xArr[1]);
                    wallInsertStatement2.bindDouble(7, yArr[1]);
                    // x2
                    wallInsertStatement2.bindDouble(8, xArr[2]);
                    wallInsertStatement2.bindDouble(9, yArr[2]);
                    // width
                    wallInsertStatement2.bindDouble(10, width);
                    // walltype
                    wallInsertStatement2.bindString(11, "Right");
                    break;
                case 2:// top wall
                    width = FloorPlanUtils.getWallWidth(xArr[2], xArr[3], yArr[2], yArr[3]);
                    wallInsertStatement2.bindDouble(6, xArr[2]);
                    wallInsertStatement2.bindDouble(7, yArr[2]);
                    // x2
                    wallInsertStatement2.bindDouble(8, xArr[3]);
                    wallInsertStatement2.bindDouble(9, yArr[3]);
                    // width
                    wallInsertStatement2.bindDouble(10, width);
                    // walltype
                    wallInsertStatement2.bindString(11, "Top");
                    break;
                case 3:// bottom wall
                    // Width is computed from points 0 and 3, the same pair the coordinates join,
                    // but in reverse order.
                    width = FloorPlanUtils.getWallWidth(xArr[0], xArr[3], yArr[0], yArr[3]);
                    wallInsertStatement2.bindDouble(6, xArr[3]);
                    wallInsertStatement2.bindDouble(7, yArr[3]);
                    // x2
                    wallInsertStatement2.bindDouble(8, xArr[0]);
                    wallInsertStatement2.bindDouble(9, yArr[0]);
                    // width
                    wallInsertStatement2.bindDouble(10, width);
                    // walltype
                    wallInsertStatement2.bindString(11, "Bottom");
                    break;
                default:
                    break;
                }
                // 12 active
                wallInsertStatement2.bindString(12, active);

                FloorObjectWalls fow = GenericDAO.getFow(uniqId2);
                if (fow != null) {
                    String creationDt = fow.get_creationDt();
                    String creationUserId = fow.get_creationUserId();
                    if (!StringUtil.isEmpty(creationDt) && !StringUtil.isEmpty(creationUserId)) {
                        wallInsertStatement2.bindString(13, creationUserId);
                        wallInsertStatement2.bindString(14, creationDt);
                        wallInsertStatement2.bindString(15, SupervisorInfo.supervisor_id);
                        wallInsertStatement2.bindString(16, StringUtil.getUTCTime2());
                    } else {
                        wallInsertStatement2.bindString(13, SupervisorInfo.supervisor_id);
                        wallInsertStatement2.bindString(14, StringUtil.getUTCTime2());
                        wallInsertStatement2.bindString(15, SupervisorInfo.supervisor_id);
                        wallInsertStatement2.bindString(16, StringUtil.getUTCTime2());
                    }
                } else {
                    wallInsertStatement2.bindString(13, SupervisorInfo.supervisor_id);
                    wallInsertStatement2.bindString(14, StringUtil.getUTCTime2());
                    wallInsertStatement2.bindString(15, SupervisorInfo.supervisor_id);
                    wallInsertStatement2.bindString(16, StringUtil.getUTCTime2());
                }
                wallInsertStatement2.execute();
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts or replaces a floor object property, keeping the creation user and
     * date of an existing one.
     *
     * @param parentId
     * @param floorId
     * @param propertyName
     * @param propertyValue
     * @param active
     */
    public void createPropertySql(String parentId, String floorId, String propertyName, String propertyValue, String active) {
        // The dirty flag is set to "1" on every write, and the active flag is bound as given with
        // no conversion.
        propInsertStatement.clearBindings();
        // dirty
        propInsertStatement.bindString(1, "1");
        // parent id
        propInsertStatement.bindString(2, parentId);
        propInsertStatement.bindString(3, floorId);
        propInsertStatement.bindString(4, active);
        propInsertStatement.bindString(5, propertyName);
        propInsertStatement.bindString(6, propertyValue);
        FloorObjectProperties fop = null;
        try {
            // A lookup failure is printed and treated as a new property, which gives fresh audit
            // values.
            fop = GenericDAO.getFloorObjectPropertyInfo(parentId, floorId, propertyName);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        if (fop != null) {
            String creationUserId = fop.get_creationUserId();
            String creationDt = fop.get_creationDt();
            if (!StringUtil.isEmpty(creationUserId) && !StringUtil.isEmpty(creationDt)) {
                propInsertStatement.bindString(7, creationUserId);
                propInsertStatement.bindString(8, creationDt);
                propInsertStatement.bindString(9, SupervisorInfo.supervisor_id);
                propInsertStatement.bindString(10, StringUtil.getUTCTime2());
            } else {
                propInsertStatement.bindString(7, SupervisorInfo.supervisor_id);
                propInsertStatement.bindString(8, StringUtil.getUTCTime2());
                propInsertStatement.bindString(9, SupervisorInfo.supervisor_id);
                propInsertStatement.bindString(10, StringUtil.getUTCTime2());
            }
        } else {
            propInsertStatement.bindString(7, SupervisorInfo.supervisor_id);
            propInsertStatement.bindString(8, StringUtil.getUTCTime2());
            propInsertStatement.bindString(9, SupervisorInfo.supervisor_id);
            propInsertStatement.bindString(10, StringUtil.getUTCTime2());
        }
        propInsertStatement.execute();
    }

    /**
     * Returns "0" for "false" or "0" in any case, and "1" for anything else, including "true",
     * "1", "yes" or an empty string.
     */
    private String getActive(String active) {
        // active=0/1 also handling
        if ("FALSE".equalsIgnoreCase(active)) {
            active = "0";
        } else if ("0".equalsIgnoreCase(active)) {
            active = "0";
        } else {
            active = "1";
        }
        return active;
    }
}
