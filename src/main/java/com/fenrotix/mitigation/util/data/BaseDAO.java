/*
 * Static helpers shared by data access code: closing a cursor that may be null and joining strings
 * with commas.
 */
package com.fenrotix.mitigation.util.data;

import android.database.Cursor;

public class BaseDAO {

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Joins the strings with commas; for example, {"a","b"} gives "a,b" and an empty array gives
     * "".
     */
    public static String toCSV(String[] list) {
        String csvStr = "";
        if (list.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String str : list) {
                sb.append(str).append(",");
            }
            csvStr = sb.deleteCharAt(sb.length() - 1).toString();
        }
        return csvStr;
    }
}
