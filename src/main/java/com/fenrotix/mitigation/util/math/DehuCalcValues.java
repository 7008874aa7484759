/*
 * Holds the dehumidifier sizing tables in one shared instance: a map from class names to load
 * factors, a grains-per-pound table with a paired per-day value, and a list of equipment rows. The
 * constructor fills all three tables before getInstance returns the object, so the getters never
 * return a null table. getLoadFactorValue reads the value from the CLASSES database table first
 * and falls back to the built-in map when no active row is found or the query fails.
 */
package com.fenrotix.mitigation.util.math;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.HashMap;

public class DehuCalcValues {
    /**
     * Created on the first getInstance call and returned by every later call, so the tables are
     * built only once per process.
     */
    private static DehuCalcValues _selfInstance;
    private HashMap<String, String> _loadFactors;
    private double[][] _dryClasses;
    private String[][] _dehuList;

    private DehuCalcValues() {
        populateLoadFactors();
        populateDryClasses();
        populateDehuList();
    }

    public static DehuCalcValues getInstance() {
        if (_selfInstance == null) {
            _selfInstance = new DehuCalcValues();
        }
        return _selfInstance;
    }

    /**
     * Values are kept as strings and parsed by getLoadFactorValue, which reads them only when the
     * database gives no usable row.
     */
    private void populateLoadFactors() {
        _loadFactors = new HashMap<String, String>();
        _loadFactors.put("Class1", "100");
        _loadFactors.put("Class2", "50");
        _loadFactors.put("Class3", "40");
        _loadFactors.put("Class4", "50");
    }

    /**
     * Rows are in ascending grains order. getLoadFactorAndGrainsOutside stops at the first row
     * whose grains value is at least its input, so 50 grains picks row 4 (55, 1.0), and any value
     * above 212 picks the last row.
     */
    private void populateDryClasses() {
        _dryClasses = new double[13][2];

        // GPP; PPD
        _dryClasses[0][0] = 25;
        _dryClasses[0][1] = 0.5;

        _dryClasses[1][0] = 31;
        _dryClasses[1][1] = 0.6;

        _dryClasses[2][0] = 38;
        _dryClasses[2][1] = 0.7;

        _dryClasses[3][0] = 46;
        _dryClasses[3][1] = 0.8;

        _dryClasses[4][0] = 55;
        _dryClasses[4][1] = 1.0;

        _dryClasses[5][0] = 66;
        _dryClasses[5][1] = 1.2;

        _dryClasses[6][0] = 80;
        _dryClasses[6][1] = 1.5;

        _dryClasses[7][0] = 95;
        _dryClasses[7][1] = 1.7;

        _dryClasses[8][0] = 113;
        _dryClasses[8][1] = 2.1;

        _dryClasses[9][0] = 134;
        _dryClasses[9][1] = 2.4;

        _dryClasses[10][0] = 159;
        _dryClasses[10][1] = 2.9;

        _dryClasses[11][0] = 185;
        _dryClasses[11][1] = 3.4;

        _dryClasses[12][0] = 212;
        _dryClasses[12][1] = 3.9;
    }

    private void populateDehuList() {
        _dehuList = new String[9][3];
        _dehuList[0][0] = "Atlantic";
        _dehuList[0][1] = "140";
        _dehuList[0][2] = "1";
        _dehuList[1][0] = "DrizAir 2400";
        _dehuList[1][1] = "144";
        _dehuList[1][2] = "1";
        _dehuList[2][0] = "Evolution";
        _dehuList[2][1] = "65";
        _dehuList[2][2] = "1";
        _dehuList[3][0] = "LGR 2000";
        _dehuList[3][1] = "112";
        _dehuList[3][2] = "1";
        _dehuList[4][0] = "Phoenix 200";
        _dehuList[4][1] = "125";
        _dehuList[4][2] = "1";
        _dehuList[5][0] = "Phoenix 200 HT";
        _dehuList[5][1] = "140";
        _dehuList[5][2] = "1";
        _dehuList[6][0] = "Phoenix 200 Max";
        _dehuList[6][1] = "133";
        _dehuList[6][2] = "1";
        _dehuList[7][0] = "Phoenix 300";
        _dehuList[7][1] = "176";
        _dehuList[7][2] = "1";
        _dehuList[8][0] = "Phoenix 340 Max";
        _dehuList[8][1] = "146";
        _dehuList[8][2] = "1";

    }

    public double[][] getDryClasses() {
        return _dryClasses;
    }

    public HashMap<String, String> getLoadFactors() {
        return _loadFactors;
    }

    /**
     * Uses the first active matching row. A missing row or any error, including a value that is
     * not a number, falls back to the map, so Class3 with no row gives 40.0. A name found in
     * neither place makes Double.parseDouble receive null and throw.
     */
    public double getLoadFactorValue(String clsNm) {
        String[] args = {clsNm};
        double dval;
        // skip rows that are not active; some records have a blank active field
        String statement = "SELECT CLS_CONVERSION_FACTOR FROM CLASSES WHERE CLS_NM=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        Cursor cr = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cr = db.rawQuery(statement, args);
            if (cr.moveToNext()) {
                dval=Double.parseDouble(cr.getString(0));
            } else {
                dval = Double.parseDouble(_loadFactors.get(clsNm));
            }

        } catch (Throwable t) {
            dval = Double.parseDouble(_loadFactors.get(clsNm));
        } finally {
            GenericDAO.closeCursor(cr);
        }
        return dval;
    }

    public String[][] getDehuList() {
        return _dehuList;
    }


}
