/*
 * SQLiteOpenHelper for one database that opens a writable connection at construction and keeps it
 * in the public db field. onCreate and onUpgrade are empty, so this class creates and migrates no
 * tables itself. Most methods run SQL through db. insertWithArgs and its two wrappers instead get
 * the helper from DBInitializer.getDbHelper(), swallow every failure and return false for it.
 */
package com.fenrotix.mitigation.util.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Shared by most methods here and opened once in the constructor.
     */
    public SQLiteDatabase db;
    private HashMap<String, String> _tableMap;

    // pass the name of the database and the version number 1
    public DBHelper(Context ctx) {
        super(ctx, "MICATBLT2", null, 1);
        db = getWritableDatabase();// one writeable instance
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // finally override the close method after having closed any other db
    // resources
    @Override
    public synchronized void close() {
        // Closes the field's connection before the helper's own.
        db.close();
        super.close();

        if (_tableMap != null) {
            _tableMap = null;
        }
    }

    /**
     * Builds the INSERT from the keys; for example, {A=1, B=x} gives "INSERT INTO t(A,B) VALUES
     * (?,?)". Returns false only when execution fails. Errors from compiling the statement, such
     * as the "INSERT INTO t()" built from empty values, reach the caller.
     */
    public boolean insertRow(String tableName, ContentValues values)
            throws Throwable {
        StringBuilder builder = new StringBuilder(("INSERT INTO ")).append(
                tableName).append('(');

        Object[] bindArgs = null;
        int size = (values != null && values.size() > 0) ? values.size() : 0;

        if (size > 0) {
            bindArgs = new Object[size];
            int i = 0;
            // Names and values come from the same pass over keySet, so column k and bindArgs[k]
            // belong to the same key.
            for (String colName : values.keySet()) {
                builder.append((i > 0) ? "," : "").append(colName);
                bindArgs[i++] = values.get(colName);
            }
            builder.append(") VALUES (");
            for (i = 0; i < size; ++i) {
                builder.append((i > 0) ? ",?" : "?");
            }
        }

        builder.append(')');

        SQLiteStatement stmt = db.compileStatement(builder.toString());
        stmt.clearBindings();
        int numArgs = bindArgs != null ? bindArgs.length : 0;

        Object val;
        for (int i = 0; i < numArgs; i++) {
            val = bindArgs[i];
            // Every value is bound as text, at 1-based parameter indexes.
            stmt.bindString(i + 1,
                    val != null ? val.toString() : StringUtil.toString(val));
        }

        try {
            stmt.execute();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            stmt.close();
        }
        return true;
    }

    /**
     * Returns true when at least one row changed; args fill the ? placeholders in whereClause.
     */
    public boolean updateRow2(String tableName, ContentValues values,
                              String whereClause, String... args) {

        int affected = db.update(tableName, values, whereClause, args);
        return affected > 0;
    }

    /**
     * UPDATE of the rows matching whereClause; unlike updateRow2, failures reach the caller.
     */
    public void updateRowsWithArgs(String tableName, ContentValues values,
                                   String whereClause, String... args) {
        db.update(tableName, values, whereClause, args);
    }

    /**
     * The clause takes no arguments, so values must be written into it; a null clause updates
     * every row.
     */
    public void updateRow(String tableName, ContentValues values, String whereClause) {
        db.update(tableName, values, whereClause, null);
    }

    /** Runs a query; the caller closes the cursor. */
    public Cursor executeSQL(String sql) {
        return db.rawQuery(sql, null);
    }

    /** Runs one statement that returns no rows (DDL, INSERT, UPDATE, DELETE). */
    public void executeDDL(String sql) {
        db.execSQL(sql);
    }

    /** Runs one statement with a single bound argument. */
    public void executeDDLForUpdate2(String sql, String arg) {
        db.execSQL(sql, new Object[]{arg});
    }

    /**
     * Selection has no bound arguments, so its values must be written into the string. The caller
     * closes the cursor.
     */
    public Cursor getSelectiveRows(String tableName, String[] columns, String selection,
                                   String groupBy, String having, String orderBy) {
        return db.query(tableName, columns, selection, null, groupBy, having, orderBy);
    }

    /**
     * Every column of every row; the caller closes the cursor.
     */
    public Cursor getAll(String tableName) {
        return db.query(tableName, null, null, null, null, null, null);
    }

    /**
     * Runs any single statement, not only INSERT; DBWiper uses it for DELETE. Each arg is bound as
     * text starting at index 1, and the statement is closed even when execution fails.
     */
    public boolean insertWithArgs(String query, String... args) {
        boolean success = false;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            SQLiteStatement stmt = db.compileStatement(query);
            try {
                stmt.clearBindings();
                int i = 0;
                for (String arg : args) {
                    stmt.bindString(++i, arg);
                }
                stmt.execute();
            } finally {
                stmt.close();
            }
            success = true;
        } catch (Throwable th) {
        }
        return success;
    }

    /**
     * Discards the result. tryExecuteWithArgs returns it.
     */
    public void executeWithArgs(String query, String... args) {
        insertWithArgs(query, args);
    }

    public boolean tryExecuteWithArgs(String query, String... args) {
       return insertWithArgs(query, args);
    }
}
