/*
 * Counts walls in floor plan JSON. getWallCount has Gson bind the text to an AreaDataSet array and
 * returns the length of the first area's walls, or 0 when the JSON is null or empty, the array is
 * empty, or that area has no walls. The constructor stores the level id and opens a writable
 * database through the helper that DBInitializer supplies.
 */
package com.fenrotix.mitigation.util.floorplan;

import android.database.sqlite.SQLiteDatabase;

import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Contains utility methods for floor plan
 */
public class FloorPlanUtils3 {
    private String _levelGuid;
    DBHelper dbHelper;
    SQLiteDatabase database;
    ArrayList<FloorObjectWalls> floorObjectWalls = new ArrayList<FloorObjectWalls>();


    public FloorPlanUtils3(String levelGuid) {
        this._levelGuid = levelGuid;
        dbHelper = DBInitializer.getDbHelper();
        database = dbHelper.getWritableDatabase();

    }


    public int getWallCount(String jsonFloorPlan) {
        int totalWalls = 0;
        Gson gson = new Gson();

        // parse the floor plan json into area data sets; walls of the first area are counted
        AreaDataSet[] areaDataSet = gson.fromJson(jsonFloorPlan, AreaDataSet[].class);
        // Malformed JSON makes Gson throw, and nothing here catches it.
        if (areaDataSet != null && areaDataSet.length > 0) {
            // Later areas are ignored: [{"walls":[{},{}]},{"walls":[{}]}] gives 2.
            WallDataSet[] wds = areaDataSet[0].walls;
            if (wds != null && wds.length > 0) {
                totalWalls = wds.length;
            }
        }
        return totalWalls;
    }


}
