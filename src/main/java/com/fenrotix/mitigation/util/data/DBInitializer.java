package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import com.fenrotix.mitigation.MyApplication;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import java.util.ArrayList;

public class DBInitializer extends AsyncTask<String, Integer, String> {
    private static final String LOGGED_IN = "Success";
    private static final String NOT_LOGGED_IN = "Failure";
    /**
     * One helper is shared by every instance; the constructor creates it only when none exists, so
     * later instances reuse it.
     */
    private static DBHelper _helper;
    /**
     * Static, so each new instance overwrites it and the shortcut targets the most recently passed
     * activity's class.
     */
    public static Activity _context;
    private ProgressScreenDialog _dialog;
    private boolean versionChanged;
    int prevVersion = 0;

    public DBInitializer(Activity activity) {
        _context = activity;
        if (_helper == null) {
            _helper = new DBHelper(MyApplication.getContext());
            Log.i("AA", _helper.db.isOpen() + "");
        }
    }

    private void createAppShortCut() {

        //create intent to be add to short cut on home screen

        Intent intent = new Intent(MyApplication.getContext(), _context.getClass());
        intent.setAction(Intent.ACTION_MAIN);

        // Now creating Short cut intent from app and it can fired by broadcast
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "MICA Tablet Suite");
        Parcelable icon = Intent.ShortcutIconResource.fromContext(MyApplication.getContext(), R.drawable.apps);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // broadcasting intent for short cut creation
        MyApplication.getContext().sendBroadcast(shortcutIntent);
    }

    /*
     Returns the shared helper, reopening it when the underlying database has been closed.
     */
    public static synchronized DBHelper getDbHelper() {
        // Synchronized so concurrent callers cannot each replace the helper; a closed database
        // gets a fresh helper rather than being used.
        if (_helper == null) {
            _helper = new DBHelper(MyApplication.getContext());
            _helper.db.isOpen();
        } else if (!_helper.db.isOpen()) {
            _helper = null;
            _helper = new DBHelper(MyApplication.getContext());
            _helper.db.isOpen();
        }
        return _helper;
    }

    public void initializeDatabase() {
        // An AsyncTask runs only once, so this may be called once per instance.
        this.execute("");
    }

    private void createContactsTable() {
        try {
            // There is no IF NOT EXISTS here, so when the table already exists the resulting error
            // is swallowed below.
            final String TABLE_GLOBALCONTACTS = "CREATE TABLE GLOBALCONTACTS(GUID TEXT,EMAIL TEXT,NAME TEXT)";
            _helper.performFun1(TABLE_GLOBALCONTACTS);
        } catch (Throwable e) {

        }

    }

    private void createApiConfigTable() {
        try {
            String query = "CREATE TABLE IF NOT EXISTS APICONFIG (BASE_URI TEXT, CLIENT_API_KEY TEXT, CLIENT_IDENTIFIER TEXT, APPLICATION_NAME TEXT, IS_ENCRYPTED TEXT)";
            getDbHelper().performFun1(query);
        } catch (Throwable e) {
        }
    }

    private void createLossContactMappingTable() {
        try {
            // The composite key rejects a second row with the same GUID_TX and PARENT_ID_TX pair.
            String query = "CREATE TABLE IF NOT EXISTS LOSSCONTACT (GUID_TX TEXT, PARENT_ID_TX TEXT, CONTACT_TYPE TEXT, PRIMARY KEY(GUID_TX, PARENT_ID_TX) )";
            getDbHelper().performFun1(query);
        } catch (Throwable e) {

        }

    }

    private void insertLineItemCategoryItemValues() {
        try {
            String query = "";
            try {
                // If this copy fails, the error is only printed and the bulk insert below still
                // runs.
                query = "INSERT OR REPLACE INTO TEMPCATEGORYITEM(CAT_CD,ITEM_CD,ITEM_DESC,ITEM_UNIT,VENDOR_CODE,ACTIVE) SELECT CAT_CD,ITEM_CD,ITEM_DESC,ITEM_UNIT,VENDOR_CODE,ACTIVE FROM LINE_ITEM_CATEGORY_ITEM";
                _helper.performFun1(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
            insertLineItemCatItemRows();
        } catch (Throwable e) {

        }
    }

    private void insertLineItemCategoryValues() {
        try {
            String query = "";
            try {
                // If this copy fails, the error is only printed and the bulk insert below still
                // runs.
                query = "INSERT OR REPLACE INTO TEMPCATEGORY(CAT_CD, CAT_DESC, VENDOR_CODE, UPDATE_DT) SELECT CAT_CD, CAT_DESC, VENDOR_CODE, UPDATE_DT FROM LINE_ITEM_CATEGORY";
                _helper.performFun1(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
            insertLineItemCatRows();
        } catch (Throwable e) {

        }
    }

    private void insertLineItemCatRows() {
        final ArrayList<String> sqlInsertList = getInsertSql("licatinsert.sql");
        (new ParsingUtil()).doBulkInsert(sqlInsertList);
    }

    private void insertLineItemCatItemRows() {
        final ArrayList<String> sqlInsertList = getInsertSql("licatiteminsert.sql");
        (new ParsingUtil()).doBulkInsert(sqlInsertList);
    }

    private void deleteImaegeConfigRecord() {
        try {
            // UPPER makes the TYPE match case-insensitive.
            _helper.performFun1("DELETE FROM USERCONFIGURATIONS WHERE UPPER(TYPE)='IMAGEDELETE'");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
