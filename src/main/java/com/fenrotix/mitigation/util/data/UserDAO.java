/*
 * Answers two single-value lookups from local tables: a supervisor's name by id, and a user's logo
 * URL from USERCONFIGURATIONS.
 */
package com.fenrotix.mitigation.util.data;

import android.database.Cursor;

public class UserDAO extends BaseDAO {

    /**
     * Returns the first matching name, or null when there is none or the query fails.
     */
    public static String getSupervisorNameById(String supervisorId){

       String sql="SELECT SUPERVISOR_NAME FROM SUPERVISORINFO WHERE SUPERVISOR_ID = ?";

       String[] whereVals = new String[] { supervisorId};
       String supervisorName = null;
       Cursor c = null;
       try {
           c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, whereVals);

           if (c.moveToNext()) {
               supervisorName = c.getString(0);
           }
       } catch (Throwable tb) {

       }
       closeCursor(c);
       return supervisorName;
    }

    public static String getUserLogoUrl(String userId) {
        String sql="SELECT CONFIG_VALUE FROM USERCONFIGURATIONS  WHERE User_ID = ? AND TYPE = ?";

        // The second value binds TYPE, which selects the UserLogoUrl entry among the user's
        // configuration rows. The result is null when none is found.
        String[] whereVals = new String[] { userId, "UserLogoUrl" };
        String logoUrl = null;
        Cursor c = null;
        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, whereVals);

            if (c.moveToNext()) {
                logoUrl = c.getString(0);
            }
        } catch (Throwable tb) {

        }
        closeCursor(c);
        return logoUrl;
    }
}
