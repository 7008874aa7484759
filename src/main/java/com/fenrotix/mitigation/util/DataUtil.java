/*
 * Static helpers. One builds an application name from the configured API application name and a
 * primary account code. The other turns ContentValues and a list of column names into a
 * parameterized SQL where clause plus the matching argument array.
 */
package com.fenrotix.mitigation.util;

import android.content.ContentValues;
import android.util.Pair;

import com.fenrotix.mitigation.beans.ApiConfig;
import com.fenrotix.mitigation.beans.PrimaryAccountTeams;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.GenericDAO;

public class DataUtil {

    /**
     * Result is "<applicationName>-<account code>". When no primary account exists for the type,
     * it falls back to SupervisorInfo.supervisor_pri_acct_cd.
     */
    public static String getProAssistApplicationName(String applicationType) {
        ApiConfig xmlObj = GenericDAO.getApiConfig();
        PrimaryAccountTeams data = GenericDAO.getPrimaryAccount(applicationType);
        if (null != data)
            return String.format("%s-%s", xmlObj.getApplicationName(), data.get_pri_acct_cd());
        else
            return String.format("%s-%s", xmlObj.getApplicationName(), SupervisorInfo.supervisor_pri_acct_cd);
    }

    /**
     * Throws on null or empty input. Columns {"id","type"} give "id = ?  AND type = ? " with
     * values taken from cv in the same order; a column missing from cv gives a null argument.
     */
    public static Pair<String, String[]> extractWhereClause(ContentValues cv, String[] columnsRequired) {
        if (cv == null || cv.size() == 0 || columnsRequired == null || columnsRequired.length == 0) {
            throw new IllegalArgumentException("Invalid Arguments for identifying SQL Where Clause");
        }
        String[] valueSet = new String[columnsRequired.length];
        StringBuilder whereClause = new StringBuilder();
        for (int index = 0; index < columnsRequired.length; index++) {
            valueSet[index] = cv.getAsString(columnsRequired[index]);
            whereClause.append(columnsRequired[index]).append(" = ? ");
            if (index + 1 < (columnsRequired.length)) {
                whereClause.append(" AND ");
            }
        }
        return new Pair<String, String[]>(whereClause.toString(), valueSet);
    }

}
