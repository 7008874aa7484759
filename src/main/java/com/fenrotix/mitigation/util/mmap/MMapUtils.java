/*
 * Moves moisture-mapping data between the drawing canvas and the SQLite tables. GenericDAO
 * supplies surface, point and segment JSON for drawing. The JSON event strings that come back are
 * parsed into rows of MoistureMappingPoints, FLOOROBJECTWALLS, SEGMENTS and MOISTUREREADING. Most
 * parsers wrap the incoming text in brackets so that one object or several comma-separated objects
 * read as a JSON array, match keys case-insensitively, and turn canvas pixels into room units by
 * subtracting an offset and dividing by a scale. Readings are created or updated with a trip and
 * trip day taken from the reading time, and form input is checked against the selected meter's
 * range before saving. Writes use the shared DBHelper from DBInitializer, and many methods catch
 * every Throwable, print or drop it, and return whatever they had built so far.
 */
package com.fenrotix.mitigation.util.mmap;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ReadingModule_MM;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MoistureContent;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.MoistureMeter;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;

public class MMapUtils {

    private static String mptUniqueId;

    /**
     * Asks GenericDAO for the "Ceiling" surface JSON of the area, scaled by roomCeilingScale and
     * shifted by the shared Constants offsets so that it lines up with the canvas used by the
     * parsers below.
     */
    public static String getCeilingJson(String areaUniqueId, int roomCeilingScale) {
        return GenericDAO.getMoistureAreaJsonData(areaUniqueId, "Ceiling", roomCeilingScale, Constants.xOffSet, Constants.yOffSet);
    }


    /**
     * Same lookup as getCeilingJson but for the "Floor" surface, so floor and ceiling share one
     * offset convention.
     */
    public static String getFloorJson(String surfaceId, int floorScale) {
        return GenericDAO.getMoistureAreaJsonData(surfaceId, "Floor", floorScale, Constants.xOffSet, Constants.yOffSet);
    }

    /**
     * areaType picks the surface, for example a wall name as used by getPointJson, so one call
     * serves every wall.
     */
    public static String getWallJson(String surfaceId, String areaType, int scale) {
        return GenericDAO.getMoistureAreaJsonData(surfaceId, areaType, scale, Constants.xOffSet, Constants.yOffSet);
    }

    /**
     * The result lists ceiling points first, then floor points, then each wall's points in the
     * order getWallObjectsforMM returns the walls. Every surface is scaled with ceilingScale. An
     * area with no walls yields only the ceiling and floor entries.
     */
    public static ArrayList<String> getPointJson(String areaUniqueId, int ceilingScale) {
        ArrayList<String> result = new ArrayList<String>();
        List<String> pts;
        // get Ceiling pts.
        pts = GenericDAO.getMoistureAreaPointJson(areaUniqueId, "Ceiling", ceilingScale, Constants.xOffSet, Constants.yOffSet);
        for (String xy : pts) {
            result.add(xy);
        }

        // get Floor pts.
        pts = GenericDAO.getMoistureAreaPointJson(areaUniqueId, "Floor", ceilingScale, Constants.xOffSet, Constants.yOffSet);
        for (String xy : pts) {
            result.add(xy);
        }

        // get Wall pts.
        List<FloorObject> walls = GenericDAO.getWallObjectsforMM(areaUniqueId);
        for (FloorObject wall : walls) {
            // Each wall's name is passed as the surface type, in the same place where "Ceiling"
            // and "Floor" are passed above.
            pts = GenericDAO.getMoistureAreaPointJson(areaUniqueId, wall.get_name(), ceilingScale, Constants.xOffSet, Constants.yOffSet);
            for (String xy : pts) {
                result.add(xy);
            }
        }

        return result;
    }

    /**
     * Returns an empty string for every input.
     */
    public static String getPointJsonForPt(String areaUniqueId, int roomCeilingScale) {

        return "";
    }

    public static ArrayList<String> getSegmentJson(String areaUniqueId, int roomCeilingScale) {
        ArrayList<String> listSegment = new ArrayList<String>();
        // The segments are fetched at a fixed scale of 12 with the shared Constants offsets.
        listSegment = GenericDAO.getSegmentJson(areaUniqueId, 12, Constants.xOffSet, Constants.yOffSet);
        return listSegment;
    }

    /**
     * Inserts one MoistureMappingPoints row per parsed object and returns the uid of the last
     * object. Coordinates use integer division, so X=250, Xoffset=10, roomScale=12 gives
     * (250-10)/12 = 20, and X=255 also gives 20 because the remainder is dropped.
     */
    public static String storePoints(String points, int roomScale, int Xoffset, int Yoffset) {
        Map mapValue = null;
        List<Map<String, Object>> listPoints = null;
        ObjectMapper mapper = new ObjectMapper();
        SQLiteStatement compiledStatement = null;
        ContentValues values = null;
        String sql = null;
        String uid = "";
        // Wrapping in brackets lets one object {..} or a list {..},{..} parse as a one-element or
        // two-element array with the same TypeReference.
        points = "[" + points + "]";
        try {

            listPoints = mapper.readValue(points.getBytes(), new TypeReference<List<Map<String, Object>>>() {
            });
            for (int i = 0; i < listPoints.size(); i++) {
                mapValue = listPoints.get(i);
                // Keys not listed below are ignored. Every value goes through toString, so numbers
                // arrive as text, and a JSON null value throws here, which the outer catch turns
                // into an early return.
                Iterator<Entry<String, String>> iter = mapValue.entrySet().iterator();
                Entry<?, ?> en;
                values = new ContentValues();
                // per point values, reset for every point
                String pointUid = "";
                String ptType = "";
                String x = "";
                String y = "";
                String parentId = "";
                String parentType = "";
                while (iter.hasNext()) {
                    en = (Entry<?, ?>) iter.next();
                    String tvals = en.getValue().toString();
                    String tkeys = en.getKey().toString();
                    if ("uid".equalsIgnoreCase(tkeys)) {
                        values.put("UNIQUEID", tvals);
                        uid = tvals;
                        pointUid = uid;
                    }
                    if ("index".equalsIgnoreCase(tkeys)) {
                        values.put("POINT_TX", tvals);
                        ptType = tvals;
                    }
                    if ("X".equalsIgnoreCase(tkeys)) {
                        // parseInt needs an integer string. A value such as "12.5", or a roomScale
                        // of 0, throws to the outer catch and stops the remaining points, though
                        // rows already inserted stay.
                        int xcor = (Integer.parseInt(tvals) - Xoffset) / roomScale;
                        values.put("X", xcor);
                        x = "" + xcor;
                    }
                    if ("Y".equalsIgnoreCase(tkeys)) {
                        int ycor = (Integer.parseInt(tvals) - Yoffset) / roomScale;
                        values.put("Y", ycor);
                        y = "" + ycor;
                    }
                    if ("surfaceid".equalsIgnoreCase(tkeys)) {
                        values.put("PARENTID", tvals);
                        parentId = tvals;
                    }
                    if ("surfacetype".equalsIgnoreCase(tkeys)) {
                        values.put("PARENTTYPE", tvals);
                        parentType = tvals;
                    }
                }
                values.put("ACTIVE", "1");
                try {
                    sql = "INSERT INTO MoistureMappingPoints(UNIQUEID,POINT_TX,X,Y,PARENTID,PARENTTYPE,ACTIVE) VALUES(?,?,?,?,?,?,?)";
                    // A fresh statement is compiled for each point and closed in the finally
                    // block, so none is left open whether the insert succeeds or fails.
                    compiledStatement = DBInitializer.getDbHelper().db.compileStatement(sql);
                    compiledStatement.clearBindings();
                    compiledStatement.bindString(1, pointUid);
                    compiledStatement.bindString(2, ptType);
                    compiledStatement.bindString(3, x);
                    compiledStatement.bindString(4, y);
                    compiledStatement.bindString(5, parentId);
                    compiledStatement.bindString(6, parentType);
                    compiledStatement.bindString(7, "1");
                    compiledStatement.executeInsert();
                } catch (Throwable th) {
                    // A failed insert clears uid, but a later successful point sets it again, so
                    // only the last point's outcome decides the return value.
                    uid = "";
                } finally {
                    if (compiledStatement != null) {
                        compiledStatement.close();
                        compiledStatement = null;
                    }
                }
            }
        } catch (Throwable l) {
            l.printStackTrace();
        }
        // Returns "" when no point carries a uid, the JSON fails to parse, or the last point's
        // insert fails.
        return uid;

    }

    /**
     * Parses the same point JSON as storePoints and converts coordinates the same way, but writes
     * nothing. values is replaced for each object, so only the last point's columns are returned.
     * An empty array or a parse failure before the loop returns null.
     */
    public static ContentValues storeMPoints(String points, int roomScale, int Xoffset, int Yoffset) {
        Map mapValue = null;
        List<Map<String, Object>> listPoints = null;
        ObjectMapper mapper = new ObjectMapper();
        ContentValues values = null;
        points = "[" + points + "]";
        try {

            listPoints = mapper.readValue(points.getBytes(), new TypeReference<List<Map<String, Object>>>() {
            });
            for (int i = 0; i < listPoints.size(); i++) {
                mapValue = listPoints.get(i);
                Iterator<Entry<String, String>> iter = mapValue.entrySet().iterator();
                Entry<?, ?> en;
                values = new ContentValues();
                while (iter.hasNext()) {
                    en = (Entry<?, ?>) iter.next();
                    String tvals = en.getValue().toString();
                    String tkeys = en.getKey().toString();
                    if ("uid".equalsIgnoreCase(tkeys)) {
                        values.put("UNIQUEID", tvals);
                    }
                    if ("index".equalsIgnoreCase(tkeys)) {
                        values.put("POINT_TX", tvals);
                    }
                    if ("X".equalsIgnoreCase(tkeys)) {
                        int xcor = (Integer.parseInt(tvals) - Xoffset) / roomScale;
                        values.put("X", xcor);
                    }
                    if ("Y".equalsIgnoreCase(tkeys)) {
                        int ycor = (Integer.parseInt(tvals) - Yoffset) / roomScale;
                        values.put("Y", ycor);
                    }
                    if ("surfaceid".equalsIgnoreCase(tkeys)) {
                        values.put("PARENTID", tvals);
                    }
                    if ("surfacetype".equalsIgnoreCase(tkeys)) {
                        values.put("PARENTTYPE", tvals);
                    }
                }
                values.put("ACTIVE", "1");
            }
        } catch (Throwable l) {
            l.printStackTrace();
        }
        // If a later point fails partway, the partly filled ContentValues of that point is
        // returned.
        return values;

    }


    /**
     * Returns the uid of the last object that carries one, or "" if none does or the text fails to
     * parse. Only the uid key decides the result.
     */
    public static String getPointId(ReadingModule_MM activity, String events) {
        Map mapValue = null;
        List<Map<String, Object>> listPoints = null;
        ObjectMapper mapper = new ObjectMapper();
        String points = "";
        String pointId = "";
        int objectType = 0;
        points = "[" + events + "]";
        try {
            listPoints = mapper.readValue(points.getBytes(), new TypeReference<List<Map<String, Object>>>() {
            });
            for (int i = 0; i < listPoints.size(); i++) {
                mapValue = listPoints.get(i);
                Iterator<Entry<String, String>> iter = mapValue.entrySet().iterator();
                Entry<?, ?> en = null;
                ContentValues values = new ContentValues();
                while (iter.hasNext()) {
                    en = (Entry<?, ?>) iter.next();
                    String tvals = en.getValue().toString();
                    String tkeys = en.getKey().toString();
                    if ("uid".equalsIgnoreCase(tkeys)) {
                        pointId = tvals;
                    }
                    if ("removed".equalsIgnoreCase(tkeys)) {
                        continue;
                    }
                    if ("objectType".equalsIgnoreCase(tkeys)) {
                        try {
                            objectType = Integer.parseInt(tvals);
                        } catch (Throwable e) {
                            ;
                        }
                    }
                }
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Throwable ty) {
            ;
        }
        return pointId;

    }

    /**
     * For each event object it reads uid, removed and objectType, then marks points removed.
     * objectType 2 updates the single point with that uid to the given removed text. Any other
     * type treats uid as the key for GenericDAO.getMoistureMapPoints(uid, "1"), marks every point
     * returned as removed, and returns the first one's id.
     */
    public static String setTagRemoved(ReadingModule_MM activity, String events) {
        DBHelper dbHelper = null;
        Map mapValue = null;
        List<Map<String, Object>> listPoints = null;
        ObjectMapper mapper = new ObjectMapper();
        String sql = null;
        String uid = "";
        String tvals = null;
        String tkeys = null;
        String removed = "";
        // uid, removed and objectType are declared outside the loop, so with several objects a
        // later one missing a key keeps the value from the one before.
        int objectType = 0;

        events = "[" + events + "]";
        try {
            listPoints = mapper.readValue(events.getBytes(), new TypeReference<List<Map<String, Object>>>() {
            });
            for (int i = 0; i < listPoints.size(); i++) {
                mapValue = listPoints.get(i);
                Iterator<Entry<String, String>> iter = mapValue.entrySet().iterator();
                Entry<?, ?> en = null;
                ContentValues values = new ContentValues();
                while (iter.hasNext()) {
                    en = (Entry<?, ?>) iter.next();
                    tvals = en.getValue().toString();
                    tkeys = en.getKey().toString();
                    if ("uid".equalsIgnoreCase(tkeys)) {
                        uid = tvals;
                    }
                    if ("removed".equalsIgnoreCase(tkeys)) {
                        removed = tvals;
                        continue;
                    }
                    if ("objectType".equalsIgnoreCase(tkeys)) {
                        // A non-numeric objectType keeps the earlier value, 0 at the start, which
                        // sends the object to the else branch.
                        try {
                            objectType = Integer.parseInt(tvals);

                        } catch (Throwable e) {
                            ;
                        }
                    }

                }
                try {
                    dbHelper = DBInitializer.getDbHelper();
                    if (objectType == 2) {
                        sql = "UPDATE MoistureMappingPoints SET REMOVED=?,dirty=1 WHERE UNIQUEID=?";
                        // The removed text is written as given, so an event carrying "false" sets
                        // REMOVED to 'false'. dirty=1 flags the row as changed.
                        dbHelper.tryExecuteWithArgs(sql, new String[]{removed, uid});
                    } else {
                        // If no points come back, uid stays the value read from the event and is
                        // returned unchanged.
                        List<MoistureMappingPoints> mppoints = GenericDAO.getMoistureMapPoints(uid, "1");
                        int k = 0;
                        for (MoistureMappingPoints mpoints : mppoints) {
                            sql = "UPDATE MoistureMappingPoints SET REMOVED='true',dirty=1 WHERE UNIQUEID=?";
                            dbHelper.tryExecuteWithArgs(sql, mpoints._uniqueId);
                            // the first matching point becomes the returned id
                            if (k == 0) {
                                uid = mpoints._uniqueId;
                                k++;
                            }
                        }
                    }
                } catch (Throwable th) {
                }

            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Throwable ty) {
            ;
        }
        return uid;

    }


    /**
     * @return uid, object type, name, X, Y and the update statement for the point
     */
    public static String[] updateCoordinateLocation(String points, int roomScale, int x, int y) {
        // Converts the moved point's canvas position and builds, without running it, an UPDATE for
        // its row, which the caller receives in slot 5. Slots whose key is missing stay null. With
        // X=130, x=10 and roomScale=12, slot 3 holds "10". Here x and y are offsets, not
        // coordinates.
        Map mapValue = null;
        List<Map<String, Object>> listPoints = null;
        ObjectMapper mapper = new ObjectMapper();
        String sql = null;
        String uid = "";
        String tvals = null;
        String tkeys = null;
        String[] retArr = new String[6];
        int xcor = 0;
        int ycor = 0;
        String surfaceId = "";
        String surfaceType = "";
        points = "[" + points + "]";
        try {
            listPoints = mapper.readValue(points.getBytes(), new TypeReference<List<Map<String, Object>>>() {
            });
            for (int i = 0; i < listPoints.size(); i++) {
                mapValue = listPoints.get(i);
                Iterator<Entry<String, String>> iter = mapValue.entrySet().iterator();
                Entry<?, ?> en = null;
                ContentValues values = new ContentValues();
                while (iter.hasNext()) {
                    en = iter.next();
                    tvals = en.getValue().toString();
                    tkeys = en.getKey().toString();
                    if ("uid".equalsIgnoreCase(tkeys)) {
                        uid = tvals;
                        retArr[0] = uid;
                    }
                    if ("X".equalsIgnoreCase(tkeys)) {
                        xcor = (Integer.parseInt(tvals) - x) / roomScale;
                        values.put("X", xcor);
                        retArr[3] = "" + xcor;
                    }
                    if ("Y".equalsIgnoreCase(tkeys)) {
                        ycor = (Integer.parseInt(tvals) - y) / roomScale;
                        values.put("Y", ycor);
                        retArr[4] = "" + ycor;
                        continue;
                    }
                    if ("OBJECTTYPE".equalsIgnoreCase(tkeys)) {
                        retArr[1] = tvals;
                        continue;
                    }
                    if ("NAME".equalsIgnoreCase(tkeys)) {
                        retArr[2] = tvals;
                        continue;
                    }
                    if ("SURFACEID".equalsIgnoreCase(tkeys)) {
                        surfaceId = tvals;
                        continue;
                    }
                    if ("SURFACETYPE".equalsIgnoreCase(tkeys)) {
                        surfaceType = tvals;
                        continue;
                    }


                }


                try {
                    // sqlEscapeString wraps each text value in single quotes and doubles any quote
                    // inside it. The integers are concatenated directly. A missing key leaves ""
                    // for the text values or 0 for the coordinates.
                    sql = "UPDATE MoistureMappingPoints SET X='" + xcor + "',Y='" + ycor + "',PARENTID=" + DatabaseUtils.sqlEscapeString(surfaceId) + ",PARENTTYPE=" + DatabaseUtils.sqlEscapeString(surfaceType) + " WHERE UNIQUEID=" + DatabaseUtils.sqlEscapeString(uid);

                    retArr[5] = sql;
                } catch (Throwable th) {
                    ;
                }

            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Throwable ty) {
            ;
        }
        return retArr;

    }

    /**
     * @return  surfaceId, X, Y
     */
    public static String[] getWallInfo(String points, int roomScale, int x, int y) {
        // Reads the surface id and the converted position from event JSON without touching the
        // database. The offset and integer-division rules match updateCoordinateLocation, and
        // slots stay null if their key is absent.
        Map mapValue = null;
        List<Map<String, Object>> listPoints = null;
        ObjectMapper mapper = new ObjectMapper();
        String tvals = null;
        String tkeys = null;
        String[] retArr = new String[3];
        int xcor = 0;
        int ycor = 0;
        String surfaceId = "";
        points = "[" + points + "]";
        try {
            listPoints = mapper.readValue(points.getBytes(), new TypeReference<List<Map<String, Object>>>() {
            });
            for (int i = 0; i < listPoints.size(); i++) {
                mapValue = listPoints.get(i);
                Iterator<Entry<String, String>> iter = mapValue.entrySet().iterator();
                Entry<?, ?> en = null;
                ContentValues values = new ContentValues();
                while (iter.hasNext()) {
                    en = (Entry<?, ?>) iter.next();
                    tvals = en.getValue().toString();
                    tkeys = en.getKey().toString();
                    // The key is matched case-insensitively, so "SURFACEID" and "surfaceId" both
                    // fill slot 0. With several objects the last one wins.
                    if ("surfaceId".equalsIgnoreCase(tkeys)) {
                        surfaceId = tvals;
                        retArr[0] = surfaceId;
                    }
                    if ("X".equalsIgnoreCase(tkeys)) {
                        xcor = (Integer.parseInt(tvals) - x) / roomScale;
                        values.put("X", xcor);
                        retArr[1] = "" + xcor;
                    }
                    if ("Y".equalsIgnoreCase(tkeys)) {
                        ycor = (Integer.parseInt(tvals) - y) / roomScale;
                        values.put("Y", ycor);
                        retArr[2] = "" + ycor;
                        continue;
                    }
                    if ("OBJECTTYPE".equalsIgnoreCase(tkeys)) {
                        continue;
                    }
                    if ("NAME".equalsIgnoreCase(tkeys)) {
                        continue;
                    }

                }


            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Throwable ty) {
            ;
        }
        return retArr;

    }

    /**
     * Writes height, content, material unit and audit fields onto the point row whose UNIQUEID
     * matches. Any error is swallowed, and an id that matches no row changes nothing.
     */
    public static void updateMoistureMap(String uniqueId, String height, String picName, String time, String heightTx, String contentId,String contentName,String materialType) {
        DBHelper dbHelper = null;
        ContentValues moistureMap = new ContentValues();
        moistureMap.put("HEIGHT", height);
        moistureMap.put("CONTENTID", contentId);
        moistureMap.put("CONTENTNAME", contentName);
        moistureMap.put("HEIGHT_TX", heightTx);
        moistureMap.put("MATERIALUNIT", materialType);
        // UPDATE_DT and UPDATE_USER_ID stamp the change with the current UTC time and the
        // logged-in supervisor.
        moistureMap.put("UPDATE_DT", StringUtil.getUTCTime2());
        moistureMap.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        try {
            dbHelper = DBInitializer.getDbHelper();
            dbHelper.updateRow2("MoistureMappingPoints", moistureMap, "UNIQUEID=?", uniqueId);
        } catch (Throwable th) {
            ;
        }

    }

    /**
     * An empty uniqueId makes a new GUID and inserts a reading. Any other uniqueId updates that
     * reading. Both paths then record the trip and day and copy the height onto every reading of
     * the point. The id is returned even if the write failed, because the catch only prints.
     */
    public static String createOrUpdateReading(String uniqueId, String ptId, String emc, String readingVal, String temp, String vapPress, String timeA, String comments, String meterId, String STDEMC, String height, String height_tx) {
        DBHelper dbHelper = null;
        int trip = 1;
        int tripDay = 1;
        String time = "";
        ContentValues moistureReading = new ContentValues();
        // These parses run before the try, so an emc or reading such as "abc" throws to the caller
        // before anything is written.
        float emcval = Float.parseFloat(emc);
        float readingValF = Float.parseFloat(readingVal);
        Loss loss = null;
        String uniqueid = StringUtil.getGuid();
        if (!StringUtil.isEmpty(uniqueId))
            uniqueid = uniqueId;
        String updateDt = "";
        Calendar cd = Calendar.getInstance();
        long dateLong = cd.getTimeInMillis();
        moistureReading.put("UNIQUEID", uniqueid);
        moistureReading.put("PARENTID", ptId);
        moistureReading.put("READING", readingValF);
        moistureReading.put("EMC", emcval);
        moistureReading.put("STANDARD_EMC", STDEMC);
        moistureReading.put("HEIGHT", height);
        moistureReading.put("HEIGHT_TX", height_tx);

        time = StringUtil.getUTCMillis();
        time = StringUtil.formatDate(time).replaceAll("/", "-");
        dateLong = cd.getTimeInMillis();
        // timeA is normalised to 24-hour text. That text selects the trip and trip day and is
        // later passed to addInfoToTripTable.
        String currDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(timeA));
        int[][] tripAndDay = MitigationExceptionUtils.getTripAndTripDay(currDate);
        trip = tripAndDay[0][0];
        tripDay = tripAndDay[0][1];
        // A trip of 0 means no trip matched the time, so the reading is filed under trip 1, day 1.
        if (trip == 0) {
            trip = 1;
            tripDay = 1;
        }

        moistureReading.put("TEMP", temp);
        moistureReading.put("DIRTY", 1);
        // vapPress is forced to "" because the insert binds it with bindString, which does not
        // accept null.
        if(StringUtil.isEmpty(vapPress))
            vapPress= "";
        moistureReading.put("VAP_PRESS", vapPress);
        // The loss is looked up from the stored LOSSID key outside the try, so a failure here
        // reaches the caller.
        loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        moistureReading.put("LOSS_ID_NB", loss.get_loss_id_nb());
        moistureReading.put("METER_ID", meterId);
        dbHelper = DBInitializer.getDbHelper();
        SQLiteStatement compiledStatement = null;
        String sql;
        try {
            // The update path changes only measured values and audit fields. TRIP, TIMESTAMP and
            // the CREATION fields keep their original values, and comments attach to the existing
            // id.
            if (!StringUtil.isEmpty(uniqueId)) {
                updateDt = StringUtil.getUTCTime2();
                String ud_dt = updateDt.replaceAll("/", "-");
                moistureReading.put("UPDATE_DT", ud_dt);
                moistureReading.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
                dbHelper.updateRow2("MOISTUREREADING", moistureReading, "UNIQUEID=?", uniqueId);
                if (!StringUtil.isEmpty(comments)) {
                    Utils.createComments(comments, uniqueId, "TRIPSLA");
                }

            } else {
                updateDt = StringUtil.getUTCTime2();
                String curr_dt = updateDt;
                String cr_dt = curr_dt.replaceAll("/", "-");
                updateDt = curr_dt.replaceAll("/", "-");
                String tripId1 = GenericDAO.getTripGuid(trip);
                moistureReading.put("TRIPID", tripId1);
                // The 19 placeholders line up with binds 1 to 19. READING binds the raw text while
                // EMC binds the parsed float, so an emc of "12" is stored as "12.0".
                sql = "INSERT INTO MOISTUREREADING(UNIQUEID,PARENTID,READING,EMC,STANDARD_EMC,HEIGHT,HEIGHT_TX,TEMP,DIRTY,VAP_PRESS,LOSS_ID_NB,METER_ID,TIMESTAMP,TRIP,TRIPDAY,TRIPID,CREATION_DT,CREATION_USER_ID,ACTIVE) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                compiledStatement = DBInitializer.getDbHelper().db.compileStatement(sql);
                compiledStatement.clearBindings();
                compiledStatement.bindString(1, uniqueid);
                compiledStatement.bindString(2, ptId);
                compiledStatement.bindString(3, readingVal);
                compiledStatement.bindString(4, String.valueOf(emcval));
                compiledStatement.bindString(5, STDEMC);
                compiledStatement.bindString(6, height);
                compiledStatement.bindString(7, height_tx);
                compiledStatement.bindString(8, temp);
                compiledStatement.bindString(9, "1");
                compiledStatement.bindString(10, vapPress);
                compiledStatement.bindString(11, loss.get_loss_id_nb());
                compiledStatement.bindString(12, meterId);
                compiledStatement.bindString(13, timeA);
                compiledStatement.bindString(14, String.valueOf(trip));
                compiledStatement.bindString(15, String.valueOf(tripDay));
                compiledStatement.bindString(16, GenericDAO.getTripGuid(trip));
                compiledStatement.bindString(17, cr_dt);
                compiledStatement.bindString(18, SupervisorInfo.supervisor_id);
                compiledStatement.bindString(19, "1");
                compiledStatement.executeInsert();
                moistureReading.put("TIMESTAMP", timeA);
                moistureReading.put("TRIP", trip);
                moistureReading.put("TRIPDAY", tripDay);
                moistureReading.put("CREATION_DT", cr_dt);
                moistureReading.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

                if (!StringUtil.isEmpty(comments)) {
                    Utils.createComments(comments, uniqueid, "TRIPSLA");
                }
            }
            // Runs for both paths, so updating an older reading also records its trip and day in
            // the trip table.
            GenericDAO.addInfoToTripTable(trip, tripDay, currDate);

            // Every reading of the point gets this height, so all readings of one point share the
            // latest value.
            updateRedingHeight(height,height_tx,ptId);


        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (compiledStatement != null) {
                compiledStatement.close();
            }
        }
        String materialId = Utils.getKeyValue("LOSSID");
        return uniqueid;
    }

    /**
     * Updates HEIGHT and HEIGHT_TX on every MOISTUREREADING row whose PARENTID matches, and
     * ignores any error.
     */
    public static void updateRedingHeight(String height, String heightTx, String parentId) {
        try {
            ContentValues moistureReading = new ContentValues();
            moistureReading.put("HEIGHT", height);
            moistureReading.put("HEIGHT_TX", heightTx);
            DBInitializer.getDbHelper().updateRow2("MOISTUREREADING", moistureReading, "PARENTID=?", parentId);
        } catch (Throwable e) {
            ;
        }
    }

    /**
     * Adds inches as a fraction of a foot, so "5" and "6" give "5.5" and "5" and "0" give "5.0".
     * Text that is not an integer throws NumberFormatException to the caller.
     */
    public static String getAsFeet(String feet, String inch) {
        int feet_ = Integer.parseInt(feet);
        int inch_ = Integer.parseInt(inch);
        return String.valueOf(Integer.parseInt(String.valueOf(feet_)) + (inch_ / 12f));
    }

    /**
     * "%" in any case selects position 0. Every other unit, including null, selects position 1.
     */
    public static void setUnitSpinnerIndex(Spinner sp, String unit) {
        if ("%".equalsIgnoreCase(unit))
            sp.setSelection(0);
        else
            sp.setSelection(1);
    }


    /**
     * For each event object it remembers the "id" value and, on reaching "points", rewrites that
     * surface's wall coordinates. Jackson keeps keys in document order, so "id" must come before
     * "points" in the JSON. If it does not, the previous id, or "", is used.
     */
    public static void updateMoistureSuraface(String events, int roomScale, int x, int y) {
        Map mapValue = null;
        List<Map<String, Object>> listPoints = null;
        ObjectMapper mapper = new ObjectMapper();
        String tvals = null;
        String tkeys = null;
        String surfaceId = "";
        String points = "";
        events = "[" + events + "]";
        try {
            listPoints = mapper.readValue(events.getBytes(), new TypeReference<List<Map<String, Object>>>() {
            });
            for (int i = 0; i < listPoints.size(); i++) {
                mapValue = listPoints.get(i);
                Iterator<Entry<String, String>> iter = mapValue.entrySet().iterator();
                Entry<?, ?> en = null;
                ContentValues values = new ContentValues();
                while (iter.hasNext()) {
                    en = (Entry<?, ?>) iter.next();
                    tvals = en.getValue().toString();
                    tkeys = en.getKey().toString();
                    if ("id".equalsIgnoreCase(tkeys)) {
                        surfaceId = tvals;
                        continue;
                    }
                    if ("points".equalsIgnoreCase(tkeys)) {
                        // The value is passed in its toString form, and createPointEntries runs it
                        // through FloorPlanUtils.convertToJson before parsing it.
                        points = tvals;
                        createPointEntries(points, surfaceId, mapper, roomScale, x, y);
                    }
                }

            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    /**
     * Builds the SET fragment for wall i as the edge from corner i to corner i+1, with wall 3
     * wrapping back to corner 0. For example, i=1 uses x[1],y[1] to x[2],y[2]. Any other i gives
     * "".
     */
    private static String returnCoord(int i, float[] x, float[] y) {
        switch (i) {
            case 0:
                return "X1 = '" + x[0] + "' ,Y1 ='" + y[0] + "' ,X2 ='" + x[1] + "' ,Y2 ='" + y[1] + "'";
            case 1:
                return "X1 = '" + x[1] + "' ,Y1 ='" + y[1] + "' ,X2 ='" + x[2] + "' ,Y2 ='" + y[2] + "'";
            case 2:
                return "X1 = '" + x[2] + "' ,Y1 ='" + y[2] + "' ,X2 ='" + x[3] + "' ,Y2 ='" + y[3] + "'";
            case 3:
                return "X1 = '" + x[3] + "' ,Y1 ='" + y[3] + "' ,X2 ='" + x[0] + "' ,Y2 ='" + y[0] + "'";
        }
        return "";
    }

    /**
     * Parses up to four corner objects into xa and ya and then updates the four wall rows of the
     * surface. Corners left out stay 0. A fifth corner overflows the arrays and the throw reaches
     * the outer catch before any update runs, so no wall changes.
     */
    public static void createPointEntries(String points, String surfaceId, ObjectMapper mapper, int roomScale, int x, int y) {

        List<Map<String, Object>> listPoints = null;
        float[] xa = new float[4];
        float[] ya = new float[4];
        String wallUpdateSql = "";
        int i = 0;
        try {
            try {
                points = FloorPlanUtils.convertToJson(points);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                listPoints = mapper.readValue(points.getBytes(), new TypeReference<List<Map<String, Object>>>() {
                });
                Iterator<Map<String, Object>> tpoints = listPoints.iterator();
                while (tpoints.hasNext()) {
                    // The cast holds because Jackson builds each object as a LinkedHashMap, which
                    // extends HashMap.
                    HashMap<String, Object> ttmp = (HashMap<String, Object>) tpoints.next();
                    Iterator<String> tU = ttmp.keySet().iterator();
                    while (tU.hasNext()) {
                        String ta = tU.next();

                        // Every value must parse as a float. Any key other than X, in any case, is
                        // taken as the Y value, so an extra non-numeric key stops parsing and no
                        // wall is updated.
                        float tval1 = Float.parseFloat(ttmp.get(ta)
                                .toString());
                        if ("X".equalsIgnoreCase(ta)) {
                            // This uses float division, unlike storePoints, so (125-10)/12 keeps
                            // its fraction as about 9.58.
                            xa[i] = ((tval1 - x) / roomScale);
                        } else  {
                            ya[i] = ((tval1 - y) / roomScale);
                        }
                    }
                    // i counts corners, so the first object fills index 0 of both arrays.
                    i = i + 1;
                }

                // one update per wall, wall indexes 3 down to 0
                for (int k = 3; k >= 0; k--) {
                    // ACTIVE='1' makes the wall active again and DIRTY=1 marks it changed. Only
                    // walls whose WALLINDEX text is "0" to "3" under this PARENTID are touched.
                    wallUpdateSql = "UPDATE FLOOROBJECTWALLS SET DIRTY=1,ACTIVE ='1' ," + returnCoord(k, xa, ya) + " WHERE PARENTID = ? AND WALLINDEX = '" + k + "'";
                    DBInitializer.getDbHelper().tryExecuteWithArgs(wallUpdateSql, surfaceId);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * events is not wrapped in brackets, so it must already be a JSON array. One ContentValues is
     * reused for every object, so a key missing from a later object keeps the previous object's
     * value, and the last object's values are returned.
     */
    public static ContentValues saveSegments(String parentid, String events, int roomScale, int x, int y) {
        DBHelper dbHelper = null;
        Map mapValue = null;
        List<Map<String, Object>> listPoints = null;
        ObjectMapper mapper = new ObjectMapper();
        ContentValues values = new ContentValues();
        try {
            listPoints = mapper.readValue(events.getBytes(), new TypeReference<List<Map<String, Object>>>() {
            });
            for (int i = 0; i < listPoints.size(); i++) {
                mapValue = listPoints.get(i);
                Iterator<Entry<String, String>> iter = mapValue.entrySet().iterator();
                Entry<?, ?> en = null;

                while (iter.hasNext()) {
                    en = (Entry<?, ?>) iter.next();
                    String tkeys = en.getKey().toString();
                    String tvals = en.getValue().toString();
                    if ("ID".equalsIgnoreCase(tkeys)) {
                        values.put("UniqueId", tvals);
                        continue;
                    }
                    if ("datastring".equalsIgnoreCase(tkeys)) {

                        // A pipe at index 0 or no pipe at all takes the single-point branch. Only
                        // a pipe after the first character is treated as a list of points.
                        int len = tvals.indexOf("|");
                        if (len > 0) {
                            // Each pipe-separated piece is "x y". The first token is x and every
                            // later token overwrites y. With x=10 and y=10, "130 70|250 70"
                            // becomes "10.0,5.0$20.0,5.0".
                            StringTokenizer st = new StringTokenizer(tvals, "|");
                            StringBuffer sb = new StringBuffer();
                            while (st.hasMoreTokens()) {
                                String tmp = st.nextToken();
                                float xcor = 0f;
                                float ycor = 0f;
                                StringTokenizer st2 = new StringTokenizer(tmp, " ");
                                int spaces = 0;
                                while (st2.hasMoreTokens()) {
                                    if (spaces == 0) {
                                        try {
                                            // A token that fails to parse leaves the coordinate at
                                            // 0, so it is stored as (0 - x)/12.
                                            xcor = Float.parseFloat(st2.nextToken());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            ycor = Float.parseFloat(st2.nextToken());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    spaces++;
                                }
                                // Segments always use a scale of 12, whatever roomScale is passed.
                                xcor = (xcor - x) / 12f;
                                ycor = (ycor - y) / 12f;
                                sb.append(xcor + "," + ycor + "$");
                            }
                            // drop the trailing $
                            sb.deleteCharAt(sb.length() - 1);
                            // A first pipe after index 0 guarantees at least one non-empty token
                            // before it, so the builder is never empty when its last character is
                            // dropped.
                            values.put("segment", sb.toString());

                        } else {
                            // The single-point branch stores one "x,y" pair with no $ separator
                            // and uses the same fixed scale of 12.
                            StringTokenizer st2 = new StringTokenizer(tvals, " ");
                            float xcor = 0f;
                            float ycor = 0f;
                            int spaces = 0;
                            while (st2.hasMoreTokens()) {
                                if (spaces == 0) {
                                    try {
                                        xcor = Float.parseFloat(st2.nextToken());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        ycor = Float.parseFloat(st2.nextToken());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                spaces++;


                            }

                            xcor = (xcor - x) / 12f;
                            ycor = (ycor - y) / 12f;
                            String tmps = xcor + "," + ycor;
                            values.put("segment", tmps);

                        }
                    }


                }
                values.put("parentid", parentid);
                values.put("segmenttype", "FLOOR");
                values.put("ACTIVE", "1");
                dbHelper = DBInitializer.getDbHelper();
                // isSegmentExists returns false when its query fails, so an error there leads to
                // the insert path.
                if (!isSegmentExists(values.getAsString("UniqueId"))) {
                    CustomSQLHelper.insertRowsToSegmets(values);
                } else {
                    dbHelper.updateRow2("SEGMENTS", values, "uniqueid=?", values.getAsString("UniqueId"));
                }


            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Throwable ty) {
            ty.printStackTrace();
        }
        return values;

    }

    /**
     * Returns true only when a SEGMENTS row with this uniqueid has active '1' or null. A row
     * marked inactive counts as absent, so saveSegments inserts again for that id.
     */
    public static boolean isSegmentExists(String id) {
        Cursor cursor = null;
        boolean isExisit = false;
        String[] args = new String[1];
        args[0] = id;
        SQLiteDatabase db = null;
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery("Select * from SEGMENTS where uniqueid=? and (active='1' or active is null)", args);
            isExisit = cursor.moveToNext();
        } catch (Throwable th) {
        } finally {
            GenericDAO.closeCursor(cursor);
        }

        return isExisit;
    }


    /**
     * Inserts a new point with a fresh GUID on surfaceId and returns that GUID, or "" if the
     * insert fails. POINT_TX comes from the last value for ptType, and ParentType is worked out
     * from the name of the owning floor object.
     */
    public static String createPointRecord(String surfaceId, String x, String y, String ptType) {
        DBHelper dbHelper = null;
        String uid = "";

        ContentValues values = new ContentValues();

        uid = StringUtil.getGuid();
        values.put("UNIQUEID", uid);
        values.put("PARENTID", surfaceId);
        int ptx = GenericDAO.getLastPointTxValueBasedOnArea(ptType);
        values.put("POINT_TX", ptx);
        values.put("X", x);
        values.put("Y", y);
        values.put("ACTIVE", "1");
        values.put("DIRTY", 1);
        FloorObject obj = GenericDAO.getFloorObject(surfaceId);
        if (obj == null) {
            // the surface id is a point, use the floor object of its parent
            MoistureMappingPoints mpt = GenericDAO.getMoisturePoint(surfaceId, "1");
            String pId = mpt.get_parentId();
            obj = GenericDAO.getFloorObject(pId);
        }
        String nm = obj.get_name();
        // "Wall3" stores "3", "floor" stores "0" and "ceiling" stores "-1". Names are checked in
        // this order and only the Wall prefix is case-sensitive.
        if (nm.startsWith("Wall")) {
            nm = nm.substring(4);
            values.put("ParentType", nm);
        } else if (nm.equalsIgnoreCase("floor")) {
            values.put("ParentType", "0");
        } else if (nm.equalsIgnoreCase("ceiling")) {
            values.put("ParentType", "-1");
        } else {
            // Names ending in "1" map to 999, and other names map to 1000. An empty name throws
            // and sets no ParentType. The null bind then fails, no row is inserted, and "" is
            // returned.
            try {
                int k = 1;
                String tmpD = nm.substring(nm.length() - 1);
                if (String.valueOf(k).equalsIgnoreCase(tmpD)) {
                    values.put("ParentType", "999");
                } else {
                    values.put("ParentType", "1000");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        SQLiteStatement compiledStatement = null;
        try {
            String sql = "INSERT INTO MoistureMappingPoints(UNIQUEID,PARENTID,POINT_TX,X,Y,ACTIVE,DIRTY,ParentType,CREATION_DT,CREATION_USER_ID) VALUES(?,?,?,?,?,?,?,?,?,?)";
            compiledStatement = DBInitializer.getDbHelper().db.compileStatement(sql);
            compiledStatement.clearBindings();
            compiledStatement.bindString(1, uid);
            compiledStatement.bindString(2, surfaceId);
            compiledStatement.bindString(3, String.valueOf(ptx));
            // X and Y come back as the strings passed in, since they were stored without
            // conversion.
            compiledStatement.bindString(4, values.getAsString("X"));
            compiledStatement.bindString(5, values.getAsString("Y"));
            compiledStatement.bindString(6, "1");
            compiledStatement.bindString(7, "1");
            compiledStatement.bindString(8, values.getAsString("ParentType"));
            compiledStatement.bindString(9, StringUtil.getUTCTime2());
            // A null supervisor id is bound as "" because bindString does not accept null.
            compiledStatement.bindString(10, SupervisorInfo.supervisor_id == null ? "" : SupervisorInfo.supervisor_id);
            compiledStatement.executeInsert();

            dbHelper = DBInitializer.getDbHelper();
            values.put("CREATION_DT", StringUtil.getUTCTime2());
            values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        } catch (Throwable th) {
            th.printStackTrace();
            uid = "";
        } finally {
            if (compiledStatement != null) {
                compiledStatement.close();
            }
        }
        return uid;
    }

    /**
     * @return surfaceId
     */
    public static String getSurfaceId(String points) {
        // Returns the SURFACEID value of the last object that has one, or "" otherwise. If a
        // non-integer X or Y throws before the SURFACEID key is reached, the value kept is
        // whatever was read up to that point.
        Map mapValue = null;
        List<Map<String, Object>> listPoints = null;
        ObjectMapper mapper = new ObjectMapper();
        String sql = null;
        String tvals = null;
        String tkeys = null;
        int xcor = 0;
        int ycor = 0;
        String surfaceId = "";
        String uid = "";
        String surfaceType = "";
        points = "[" + points + "]";
        try {
            listPoints = mapper.readValue(points.getBytes(), new TypeReference<List<Map<String, Object>>>() {
            });
            for (int i = 0; i < listPoints.size(); i++) {
                mapValue = listPoints.get(i);
                Iterator<Entry<String, String>> iter = mapValue.entrySet().iterator();
                Entry<?, ?> en = null;
                ContentValues values = new ContentValues();
                while (iter.hasNext()) {
                    en = (Entry<?, ?>) iter.next();
                    tvals = en.getValue().toString();
                    tkeys = en.getKey().toString();
                    if ("uid".equalsIgnoreCase(tkeys)) {
                        uid = tvals;
                    }
                    if ("X".equalsIgnoreCase(tkeys)) {
                        xcor = Integer.parseInt(tvals);
                        values.put("X", xcor);
                    }
                    if ("Y".equalsIgnoreCase(tkeys)) {
                        ycor = Integer.parseInt(tvals);
                        values.put("Y", ycor);
                        continue;
                    }
                    if ("OBJECTTYPE".equalsIgnoreCase(tkeys)) {
                        continue;

                    }
                    if ("NAME".equalsIgnoreCase(tkeys)) {
                        continue;
                    }
                    if ("SURFACEID".equalsIgnoreCase(tkeys)) {
                        surfaceId = tvals;
                        continue;
                    }
                    if ("SURFACETYPE".equalsIgnoreCase(tkeys)) {
                        surfaceType = tvals;
                        continue;
                    }


                }

                try {
                    sql = "UPDATE MoistureMappingPoints SET X='" + xcor + "',Y='" + ycor + "',PARENTID=" + DatabaseUtils.sqlEscapeString(surfaceId) + ",PARENTTYPE=" + DatabaseUtils.sqlEscapeString(surfaceType) + " WHERE UNIQUEID=" + DatabaseUtils.sqlEscapeString(uid);

                } catch (Throwable th) {
                    ;
                }

            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Throwable ty) {
            ;
        }
        return surfaceId;

    }


    /**
     * Checks run in a fixed order: material, meter, dry standard, goal, numeric temperature of at
     * most 150, wall height, then meter range for reading, goal and standard. The first failure
     * shows its message and returns false, so the user sees one error at a time.
     */
    public static boolean isGivenValidMInput(Activity activity, EditText edEmc, EditText edGoFor, EditText edTmp, Button edHeight, TextView tSelectMaterial, String curSurface, String meterId, EditText STDEMCE) {
        String emc = edEmc.getText().toString();
        String goal = edGoFor.getText().toString();
        String temp = edTmp.getText().toString();
        String height = edHeight.getText().toString();
        String materialText = tSelectMaterial.getText().toString();
        String stdemc = STDEMCE.getText().toString();
        // "--" is the placeholder for no selection and counts as empty.
        if (StringUtil.isEmpty(materialText) || "--".equals(materialText)) {
            String msg = "Select a material to save";
            Utils.showMessage(activity, msg, R.drawable.toastalert);
            return false;
        }
        if (StringUtil.isEmpty(meterId)) {
            String msg = "Select a meter to save";
            Utils.showMessage(activity, msg, R.drawable.toastalert);
            return false;
        }
        if (StringUtil.isEmpty(stdemc)) {
            String msg = "Dry standard value is required";
            Utils.showMessage(activity, msg, R.drawable.toastalert);
            return false;
        }
        if (StringUtil.isEmpty(goal)) {
            String msg = "Dry goal value is required";
            Utils.showMessage(activity, msg, R.drawable.toastalert);
            return false;
        }
        if (!StringUtil.isEmpty(temp)) {
            try {
                Float.parseFloat(temp);
            } catch (Throwable e) {
                edTmp.setError("Invalid value");
                return false;

            }
        }
        if (!StringUtil.isEmpty(temp)) {

            // The value is compared unrounded, so 150.9 fails the limit.
            float tmp = Float.parseFloat(temp);
            if (tmp > 150) {
                edTmp.setError("Temperature can not be above 150");
                return false;
            }
            int k = 0;
            try {
                k = (int) Float.parseFloat(temp);
            } catch (Exception e) {
            }
            if (k > 150) {
                edTmp.setError("Temperature can not be above 150");
                return false;
            }
        }
        if (!"Ceiling".equalsIgnoreCase(curSurface) && !"Floor".equalsIgnoreCase(curSurface)) { //if wall
            // Any surface other than ceiling or floor needs a height with an apostrophe after its
            // first character. "5'6''" passes, while "0'0''", "'6" and "56" fail.
            if (StringUtil.isEmpty(height) || "0'0''".equals(StringUtil.toString(height).trim()) || StringUtil.toString(height).trim().indexOf("'") <= 0) {
                String msg = "Height is required for wall(s)";
                Utils.showMessage(activity, msg, R.drawable.toastalert);
                return false;
            }
        }


        // meterId is already known to be non-empty from the earlier check, so the range checks
        // always run.
        if (!StringUtil.isEmpty(meterId)) {
            double dblEmc = 0.0D;
            double dblGoal = 0.0D;
            double dblSDEMC = 0.0D;
            try {
                // Empty or non-numeric text leaves 0.0, so a blank reading passes only when the
                // meter's low range is 0 or less.
                dblEmc = Double.parseDouble(emc);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                dblGoal = Double.parseDouble(goal);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                dblSDEMC = Double.parseDouble(stdemc);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // If no range is found for the meter, the range checks are skipped and the input is
            // accepted.
            MoistureMeter mm = GenericDAO.getMeterRange(meterId);
            if (mm != null) {
                double maxVal = mm.getHighRange();
                double minVal = mm.getLowRange();
                //emc == reading
                if (dblEmc < minVal) {
                    String rangeMsg = getAllowedRangeMessage(minVal, maxVal);
                    showRangeError(activity, edEmc, rangeMsg);
                    return false;
                } else if (dblEmc > maxVal) {
                    String rangeMsg = getAllowedRangeMessage(minVal, maxVal);
                    showRangeError(activity, edEmc, rangeMsg);
                    return false;
                }
                //goal
                else if (dblGoal < minVal) {
                    String rangeMsg = getAllowedRangeMessage(minVal, maxVal);
                    showRangeError(activity, edGoFor, rangeMsg);
                    return false;
                } else if (dblGoal > maxVal) {
                    String rangeMsg = getAllowedRangeMessage(minVal, maxVal);
                    showRangeError(activity, edGoFor, rangeMsg);
                    return false;
                }

                //std emc
                else if (dblSDEMC < minVal) {
                    String rangeMsg = getAllowedRangeMessage(minVal, maxVal);
                    showRangeError(activity, STDEMCE, rangeMsg);
                    return false;
                } else if (dblSDEMC > maxVal) {
                    String rangeMsg = getAllowedRangeMessage(minVal, maxVal);
                    showRangeError(activity, STDEMCE, rangeMsg);
                    return false;
                }


            }
        }

        return true;
    }

    /**
     * Shows the message as a long toast and as the field's error, then moves focus to that field.
     */
    private static void showRangeError(Activity activity, EditText edGoFor, String rangeMsg) {
        Toast.makeText(activity, rangeMsg, Toast.LENGTH_LONG).show();
        edGoFor.setError(rangeMsg);
        edGoFor.requestFocus();
    }

    /**
     * The same text is used for the toast and the field error, with both bounds passed through
     * Utils.round with 1.
     */
    public static String getAllowedRangeMessage(double minVal, double maxVal) {
        String rangeMsg = "Allowed range " + Utils.round(minVal, 1) + " to " + Utils.round(maxVal, 1);
        return rangeMsg;
    }

    /* Update dry standard stored in directly affected points to maintain correct dry standard and goal */
    public static void updateDryStdAndGoalForOtherPts(String contentId,String meterId,String dryStandard,String dryGoal){
        DBHelper dbHelper = null;
        String loss_id_Tx = Utils.getKeyValue("LOSSID");

        // Selects the active points using contentId whose parent floor object is active and
        // belongs to an active dry_level under the current LOSSID. Each active check accepts null,
        // '1' or 'TRUE' in any case.
        String sqlPts= "SELECT mp.uniqueid FROM MoistureMappingPoints mp INNER JOIN floorobject fo ON fo.uniqueid = mp.parentid AND (ifnull(fo.active, '1') = '1' OR upper(fo.active) = 'TRUE' ) INNER JOIN dry_level dl ON dl.guid_Tx = fo.floorid AND (ifnull(dl.active, '1') = '1' OR upper(dl.active) = 'TRUE' ) AND dl.parent_id_Tx = ? WHERE mp.contentid = ? AND (ifnull(mp.active, '1') = '1' OR upper(mp.active) = 'TRUE')";
        Cursor cursorPt= null;
        try{
            dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            cursorPt = database.rawQuery(sqlPts, new String[]{loss_id_Tx,contentId});
            // The user and time are read once, so every reading updated in this call gets the same
            // audit stamp.
            String userId = SupervisorInfo.supervisor_id;
            String dateTime = StringUtil.getUTCTime2();

            /* Update dry goal and dry standard */
            String sqlUpdate="UPDATE MOISTUREREADING SET EMC=?,STANDARD_EMC=?  WHERE PARENTID=? AND METER_ID=?";
            while (cursorPt.moveToNext()){
                String ptId = cursorPt.getString(0);
                // EMC receives dryGoal and STANDARD_EMC receives dryStandard, for every reading of
                // the point taken with meterId.
                dbHelper.tryExecuteWithArgs(sqlUpdate,new String[]{String.valueOf(dryGoal),String.valueOf(dryStandard),ptId,meterId});
                // The audit stamp is a separate update, and its errors are swallowed so the loop
                // carries on with the next point.
                try {
                    ContentValues values=new ContentValues();
                    values.put("UPDATE_USER_ID", userId);
                    values.put("UPDATE_DT", dateTime);
                    dbHelper.updateRow2("MOISTUREREADING",values,"PARENTID=? AND METER_ID=?",new String[]{ptId,meterId});
                }catch (Throwable t){
                }
            }

        }catch (Throwable e){
            e.printStackTrace();
        }finally {
            GenericDAO.closeCursor(cursorPt);
        }
    }


    /**
     * Adjusts the goal by the variance of the matching moisture content. A "PER" variance of 10
     * turns goal 15 into 15*1.1 = 16.5, and any other type adds the variance, so 2 gives 17. A
     * non-numeric mIndex skips the lookup and returns the plain goal. A non-numeric goal throws
     * NumberFormatException to the caller.
     */
    public static double getGoalEmc(String goal,String mIndex,String contentId){
        double emcValue=0;
        int typeIndex=0;
        MoistureContent moContent;
        try {
            typeIndex = Integer.parseInt(mIndex);
            moContent = GenericDAO.getMoistureContent(contentId, typeIndex);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            moContent = null;
        }
        if(moContent==null){
            emcValue=Double.parseDouble(goal);
        }else {
            double mGoal=Double.parseDouble(goal);
            double variance=moContent.getVariance();
            boolean isPercentage = "PER".equalsIgnoreCase(moContent.getVarianceType());
            if(isPercentage){
                emcValue=mGoal*(1+(variance/100d));
            }else {
                emcValue=mGoal+variance;
            }
        }
        return emcValue;
    }

}
