/*
 * Shows a filterable table of action items, either for the current loss or global ones, and lets
 * the user record a new status for a row. The two radio groups set the _allItems and
 * _excludeIgnored flags, and each change reloads the list from GenericDAO through showActionItems,
 * which rebuilds every row. Tapping a row opens an options dialog. A choice inserts a new
 * ACTION_ITEM_STATUS row locally and starts ExportTask, which uploads that item's XML to the
 * service. The refresh button runs DownloadTask, which fetches items from the service, hands them
 * to ParsingUtil, fills empty account codes and adds status rows before redrawing the list.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.ActionItems;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ViewActionItem extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Button _btnCancel, _btnRefresh;
    private RadioGroup _rgrpPanel1;
    private RadioGroup _rgrpPanel2;
    private LinearLayout _lnrViewDevItems;
    /**
     * Filter flags read by showActionItems. _allItems is false while radioMy is checked, and
     * _excludeIgnored is true while radioExclude is checked.
     */
    private boolean _allItems = false;
    private boolean _excludeIgnored = true;
    /**
     * Read from the "lossid" extra. It is used in the download request body and when creating
     * status rows, and stays null when the extra is absent.
     */
    private String _lossGuid;
    private String _parentType;
    /**
     * Holds the result of the last showActionItems query and is replaced on every reload.
     */
    ArrayList<ActionItems> alActionItems;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        // Any value other than LOSS (case-insensitive) is treated as global by the list, by back
        // navigation and by new status rows, while getBody instead tests for GLOBAL.
        _parentType = extras.getString("parentType");
        try {
            _lossGuid = getIntent().getExtras().getString("lossid");
        } catch (Throwable t) {
        }
        // The layout must be inflated before initialize looks up the views, and handlers are
        // attached before the first list is drawn.
        setContentView(R.layout.viewactionitem);
        initialize();
        attachHandlers();
        addHeaderRow((TableRow) findViewById(R.id.tableRowHdr));
        showActionItems();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void initialize() {
        _btnCancel = (Button) findViewById(R.id.buttonCancelAdd);
        _btnRefresh = (Button) findViewById(R.id.buttonRefresh);
        _rgrpPanel1 = (RadioGroup) findViewById(R.id.radioGroup1);
        _rgrpPanel2 = (RadioGroup) findViewById(R.id.radioGroup2);
        _lnrViewDevItems = (LinearLayout) findViewById(R.id.lnrViewDevItems);
    }

    private void attachHandlers() {
        _btnCancel.setOnClickListener(this);
        _btnRefresh.setOnClickListener(this);
        _rgrpPanel1.setOnCheckedChangeListener(this);
        _rgrpPanel2.setOnCheckedChangeListener(this);
    }

    /**
     * Both radio groups call this method, and the group identity decides which flag changes. Any
     * checked id other than radioMy or radioExclude sets the opposite value, and the list is then
     * re-queried with the new filter.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == _rgrpPanel1) {
            if (checkedId == R.id.radioMy) {
                _allItems = false;
            } else {
                _allItems = true;
            }
        } else {
            if (checkedId == R.id.radioExclude) {
                _excludeIgnored = true;
            } else {
                _excludeIgnored = false;
            }
        }
        showActionItems();
    }

    public void onClick(View v) {
        if (v == _btnCancel) {
            moveBack();
        } else {
            // Refresh from the server
            getFromServer();
        }
    }

    private void getFromServer() {
        new DownloadTask().execute("");
    }

    /**
     * Back is consumed and routed through moveBack. Other keys return false without calling the
     * superclass handler.
     */
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Goes to the loss list when opened from a loss, otherwise to the home screen.
     */
    private void moveBack() {
        if ("LOSS".equalsIgnoreCase(_parentType)) {
            Utils.changeActivity2(this, LossListActivity.class);
        } else {
            Utils.changeActivity2(this, HomeDrawerActivity.class);
        }
    }

    /**
     * Column order and the width argument 5 match the cells added per row in showActionItems, so
     * the header and the rows must change together.
     */
    private void addHeaderRow(TableRow hdrRow) {
        int deviceWidth = UIUtils.getDisplayMetrics(this).widthPixels;
        hdrRow.removeAllViews();
        UIUtils.addHeaderTextItem(hdrRow, this, "Name", deviceWidth, 5);
        UIUtils.addHeaderTextItem(hdrRow, this, "Status", deviceWidth, 5);
        UIUtils.addHeaderTextItem(hdrRow, this, "Assigned To", deviceWidth, 5);
        UIUtils.addHeaderTextItem(hdrRow, this, "Creation Dt.", deviceWidth, 5);
        UIUtils.addHeaderTextItem(hdrRow, this, "Due Dt.", deviceWidth, 5);
        hdrRow.setBackgroundResource(R.drawable.table_header);
    }

    /**
     * Picks one of eight DAO queries. The parent type chooses loss-scoped or global, !_allItems
     * becomes the first boolean and !_excludeIgnored the last. For example, a loss view with All
     * selected and ignored items included calls getActionItems(this, false, CachedInfo._lossId,
     * true).
     */
    private void showActionItems() {
        if ("LOSS".equalsIgnoreCase(_parentType)) {
            if (_excludeIgnored) {
                if (!_allItems) {
                    alActionItems = GenericDAO.getActionItems(this, true, CachedInfo._lossId, false);
                } else {
                    alActionItems = GenericDAO.getActionItems(this, false, CachedInfo._lossId, false);
                }
            } else {
                if (!_allItems) {
                    alActionItems = GenericDAO.getActionItems(this, true, CachedInfo._lossId, true);
                } else {
                    alActionItems = GenericDAO.getActionItems(this, false, CachedInfo._lossId, true);
                }
            }
        } else {
            if (_excludeIgnored) {
                if (!_allItems) {
                    alActionItems = GenericDAO.getActionItemsForGlobal(this, true, false);
                } else {
                    alActionItems = GenericDAO.getActionItemsForGlobal(this, false, false);
                }
            } else {
                if (!_allItems) {
                    alActionItems = GenericDAO.getActionItemsForGlobal(this, true, true);
                } else {
                    alActionItems = GenericDAO.getActionItemsForGlobal(this, false, true);
                }
            }
        }
        // Old rows are removed first, so a null or empty result leaves the table blank.
        _lnrViewDevItems.removeAllViews();
        final int deviceWidth = UIUtils.getDisplayMetrics(this).widthPixels;
        if (alActionItems != null && alActionItems.size() > 0) {
            for (ActionItems ai : alActionItems) {
                final TableRow tr = new TableRow(this);
                // The tag carries the item's parent id, which showOptions reads back as the GUID
                // for the status update.
                tr.setTag(ai.getParentId());
                UIUtils.addListTextItem(tr, this, ai.getName(), deviceWidth, 5).setTextColor(Color.BLACK);
                UIUtils.addListTextItem(tr, this, ai.getDisplayAbleStatus(), deviceWidth, 5).setTextColor(Color.BLUE);
                UIUtils.addListTextItem(tr, this, ai.createdBy(), deviceWidth, 5).setTextColor(Color.BLACK);
                UIUtils.addListTextItem(tr, this, ai.getDateInLocalTimeZone(), deviceWidth, 5).setTextColor(Color.BLACK);
                UIUtils.addListTextItem(tr, this, ai.getDueDateInLocalTimeZone(), deviceWidth, 5).setTextColor(Color.BLACK);
                _lnrViewDevItems.addView(tr);
                tr.setClickable(true);
                tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOptions(tr);
                    }
                });
            }
        }
    }

    /**
     * Dialog index 0 maps to status I, 1 to A and 2 to D. Index 3 (Cancel) writes nothing and
     * skips the reload. The reload runs right after the insert, while ExportTask may still be
     * running.
     */
    private void showOptions(TableRow tr) {
        final String guid = tr.getTag().toString();
        final String[] options = {"Ignore", "Acknowledge", "Done", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Options");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item_index) {
                switch (item_index) {
                    case 0:
                        updateStatus(guid, "I");
                        break;
                    case 1:
                        updateStatus(guid, "A");
                        break;
                    case 2:
                        updateStatus(guid, "D");
                        break;
                }
                // reload the list unless cancelled
                if (item_index != 3) {
                    showActionItems();
                }
            }
        });
        builder.show();
    }

    private void updateStatus(String actionGuid, String statCode) {
        addNewRow(actionGuid, statCode);
    }

    /**
     * Records a change as a new status row rather than editing the item. Each row gets a fresh
     * GUID, the item's id as PARENT_ID, the current user, a UTC time and DIRTY=1. Global items get
     * an empty PROJECT_ID.
     */
    private void addNewRow(String aItemGuid, String statCode) {
        String guid = StringUtil.getGuid();
        ContentValues vals = new ContentValues();
        vals.put("GUID_TX", guid);
        vals.put("STATUS_CD", statCode);
        vals.put("PARENT_ID", aItemGuid);
        vals.put("ACTIVE", "1");
        vals.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        vals.put("CREATION_DT", StringUtil.getUTCTime2());
        if ("LOSS".equalsIgnoreCase(_parentType)) {
            vals.put("PROJECT_ID", CachedInfo._lossId);
        } else {
            vals.put("PROJECT_ID", "");
        }
        vals.put("PROJECT_TYPE", _parentType);
        vals.put("DIRTY", 1);
        vals.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);

        DBHelper dbh = DBInitializer.getDbHelper();
        try {
            // Export and the timestamp update run only if the insert does not throw. Any failure
            // is reported to the user, and the list still reloads.
            dbh.insertRow("ACTION_ITEM_STATUS", vals);
            exportActionItems(aItemGuid);
            Utils.updateLossTimeStamp(CachedInfo._lossId);
        } catch (Throwable th) {
            th.printStackTrace();
            Toast.makeText(this, "Unable to save the status.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The upload runs on a background thread. addNewRow does not wait for it, and its response is
     * not shown to the user.
     */
    private void exportActionItems(String aItemGuid) {
        new ExportTask(aItemGuid).execute("");
    }

    private void showComments() {
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the progress dialog is created and dismissed on the UI thread.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        ProgressScreenDialog _pdlg;

        @Override
        public void onPreExecute() {
            _pdlg = new ProgressScreenDialog(ViewActionItem.this, "Downloading...");
            _pdlg.show();
        }

        protected String doInBackground(String... params) {
            // An exception's toString text is returned in place of a body, and onPostExecute then
            // passes it to isValidResponseFromServer.
            String responseMessage = "";
            String functionName = "DOWNLOADPROJECTITEM";
            String url = "";
            String header = StringUtil.getUrlHeader(ViewActionItem.this, SupervisorInfo.supervisor_id,
                    SupervisorInfo.supervisor_password, functionName,
                    StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd,
                    SupervisorInfo.supervisor_lickey);
            String xml = getBody();
            // getBody has already percent-encoded its angle brackets. The footer is sent empty.
            url = Constants.SERIVCE_URL + "?header=" + header + "&body=" + xml + "&footer=";
            try {
                responseMessage = HttpUtils.getHttpGetResponse(url);
            } catch (Throwable th) {
                responseMessage = th.toString();
                th.printStackTrace();
            }
            return responseMessage;
        }//end-doInBackground()

        /**
         * The progress dialog is dismissed whether the response is invalid or processing throws.
         */
        public void onPostExecute(String bodyMessage) {
            try {
                if (HttpUtils.isValidResponseFromServer(bodyMessage)) {
                    processActionItems(bodyMessage);
                }//end if
            } catch (Exception e) {
                e.printStackTrace();
            }//end catch
            if (_pdlg != null) {
                try {
                    _pdlg.dismiss();
                    _pdlg.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }//end catch
                _pdlg = null;
            }//end if
        }//end-onPostExecute()

        /**
         * Items are parsed first. Empty PRI_ACCT_CD values in both tables are then filled with the
         * user's account code, status tags are parsed, and local status rows are created before
         * the redraw. A throw at any step silently skips the rest.
         */
        private void processActionItems(String response) {
            try {
                ParsingUtil util = new ParsingUtil();
                util.processActionItem(response);//actionitem tags
                updateActionItem();
                updateActionItemStatus();
                util.processActionItemStatus(response);//acitionitemstatus tags

                if ("LOSS".equalsIgnoreCase(_parentType)) {
                    createItemStatusRows(_lossGuid);
                } else {
                    createItemStatusRows(""); // global items. no loss info
                }
                showActionItems();
            } catch (Throwable th) {
            }
        }

        /**
         * Sets the current user's account code on every item row whose code is null or empty.
         */
        private void updateActionItem() {
            String sql = "UPDATE ACTION_ITEM SET PRI_ACCT_CD=? WHERE (LENGTH(PRI_ACCT_CD)=0 OR PRI_ACCT_CD IS NULL)";
            DBHelper dbh = DBInitializer.getDbHelper();
            try {
                dbh.tryExecuteWithArgs(sql, SupervisorInfo.supervisor_pri_acct_cd);
            } catch (Throwable th) {
            }
        }

        private void updateActionItemStatus() {
            String sql = "UPDATE ACTION_ITEM_STATUS SET PRI_ACCT_CD=? WHERE (LENGTH(PRI_ACCT_CD)=0 OR PRI_ACCT_CD IS NULL)";
            DBHelper dbh = DBInitializer.getDbHelper();
            try {
                dbh.tryExecuteWithArgs(sql, SupervisorInfo.supervisor_pri_acct_cd);
            } catch (Throwable th) {
            }
        }

        /**
         * For each row the status query returns for lossGuid, adds a status row unless column 4
         * equals the current user id. Column 0 becomes PARENT_ID, and a status of C or empty
         * becomes V, so "C" is stored as V while "A" is kept. PROJECT_TYPE is always LOSS here.
         */
        private void createItemStatusRows(String lossGuid) {
            String pxId = "1";
            GenericDAO.getLoss(lossGuid, pxId);

            String sql = Utils.getActionStatusInsertQrySql(ViewActionItem.this);
            Cursor c = null;

            try {
                DBHelper dbh = DBInitializer.getDbHelper();
                c = dbh.getWritableDatabase().rawQuery(sql, new String[]{lossGuid});

                while (c.moveToNext()) {
                    // whether the row is created by the supervisor or not.
                    if (!c.getString(4).equalsIgnoreCase(SupervisorInfo.supervisor_id)) {
                        ContentValues vals = new ContentValues();
                        vals.put("GUID_TX", StringUtil.getGuid());

                        String status = c.getString(2);
                        if ("C".equalsIgnoreCase(status) || StringUtil.isEmpty(status)) {
                            status = "V";
                        }

                        vals.put("STATUS_CD", status);
                        vals.put("PARENT_ID", c.getString(0));
                        vals.put("PROJECT_ID", CachedInfo._lossId);
                        vals.put("ACTIVE", "1");
                        vals.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                        Calendar c1 = Calendar.getInstance();
                        long curTime = c1.getTimeInMillis();
                        Date d = new Date(curTime);
                        vals.put("CREATION_DT", StringUtil.getUTCTime2());
                        vals.put("PROJECT_TYPE", "LOSS");
                        vals.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);

                        try {
                            // A failed insert is swallowed, so the loop continues with the next
                            // row.
                            dbh.insertRow("ACTION_ITEM_STATUS", vals);
                        } catch (Throwable th) {
                        }
                    }// end if
                }//end while
            } catch (Throwable th) {
            }
            // This sits outside the try, so it is reached whether or not the query throws.
            GenericDAO.closeCursor(c);
        }//end-createItemStatusRows()

        /**
         * A GLOBAL parent type sends an empty PROJECT_ID. Any other type sends _lossGuid with type
         * LOSS. Only < and > are encoded afterwards, so "<PROJECT_ID>" becomes "%3CPROJECT_ID%3E".
         */
        private String getBody() {
            StringBuilder body = new StringBuilder();
            if ("GLOBAL".equalsIgnoreCase(_parentType)) { //global items
                body.append("<ACTION_ITEM_PARAMS>" + "<PROJECT_ID>" + "</PROJECT_ID>"
                        + "<PROJECT_TYPE>GLOBAL" + "</PROJECT_TYPE>");
                body.append("<PRI_ACCT_CD>").append(SupervisorInfo.supervisor_pri_acct_cd).append("</PRI_ACCT_CD>");
                body.append("</ACTION_ITEM_PARAMS>");
            } else { //only for the loss.
                body.append("<ACTION_ITEM_PARAMS>" + "<PROJECT_ID>" + _lossGuid + "</PROJECT_ID>"
                        + "<PROJECT_TYPE>LOSS" + "</PROJECT_TYPE>");
                body.append("<PRI_ACCT_CD>").append(SupervisorInfo.supervisor_pri_acct_cd).append("</PRI_ACCT_CD>");
                body.append("</ACTION_ITEM_PARAMS>");
            }

            // escaping. make sure url will be right after sending the request.
            return (body.toString().replaceAll("<", "%3C").replaceAll(">", "%3E"));
        }
    }

    /**
     * Writes one item's export XML to actionitems.xml at the external storage root, then posts the
     * same XML with footer MT_ATT. A response containing TRUE in any letter case updates the loss
     * version id.
     */
    class ExportTask extends AsyncTask<String, Integer, String> {
        String actionGuid;

        ExportTask(String actionGuid) {
            this.actionGuid = actionGuid;
        }

        public String doInBackground(String... arg0) {
            String xml = StringUtil.createActionItemExportXml(CachedInfo._lossId, actionGuid);
            String responseMessage = "";

            // The file write is best effort. Errors are printed and the upload still runs. The
            // stream is closed in finally, and each export overwrites the previous file.
            FileOutputStream fos = null;
            try {
                String filePath = Environment.getExternalStorageDirectory() + "/actionitems.xml";
                fos = new FileOutputStream(filePath);
                fos.write(xml.getBytes());
                fos.flush();
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }//end catch

            // Get the header
            String header = getHeader("UPLOADPROJECTITEM");
            String url = "";
            url = Constants.SERIVCE_URL + "?header=" + header;
            url += "&footer=MT_ATT";

            try {
                responseMessage = HttpUtils.getHttpPostResponse(url, xml);

                if (StringUtil.toString(responseMessage).toUpperCase().indexOf("TRUE") >= 0) {
                    Utils.updateVerionId(CachedInfo._lossId);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }

            System.out.println("Respose of action item export:" + responseMessage);
            return responseMessage;
        }// end-doInBackground()

        /**
         * Unlike DownloadTask, this passes the password through Utils.getEncodedPassword before
         * building the header.
         */
        private String getHeader(String funcName) {
            return StringUtil.getUrlHeader(ViewActionItem.this, SupervisorInfo.supervisor_id,
                    Utils.getEncodedPassword(SupervisorInfo.supervisor_password), funcName,
                    StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd,
                    SupervisorInfo.supervisor_lickey);
        }
    }
}//end-class
