/*
 * Lets a user add, edit and soft-delete action items tied either to the cached loss (parentType
 * "LOSS") or to a global scope, and lists the stored items in a table under the form. onCreate
 * reads the parentType extra, binds the views and draws the list. Save either inserts a new
 * ACTION_ITEM row plus two ACTION_ITEM_STATUS rows, or rewrites the name of the item picked for
 * editing, and then redraws the list. Each create, update and delete starts an ExportTask, which
 * builds an XML payload, writes a copy to external storage and posts it to the service URL off the
 * UI thread. The _addMode flag and the tag on the details field carry the edit selection from the
 * row dialog to the Save click.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.ActionItems;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CreateActionItems extends Activity implements View.OnClickListener {
    private String _parentType, _acName;
    private LinearLayout _lnrViewDevItems;
    private EditText _etComments, _etDetails;
    private Button _btnCancel, _btnSave;
    private ImageView _ivDate;
    private CheckBox _cbPublic;
    private EditText _etDueDt;
    /**
     * Holds the list last loaded by showActionItems. editActionItem searches it, so it must be
     * loaded before a row can be picked.
     */
    ArrayList<ActionItems> alActionItems;
    /**
     * True means Save creates a new item. editActionItem sets it to false and updateActionItem
     * sets it back.
     */
    private boolean _addMode = true;
    /**
     * Filled lazily by MetricsControl. addHeaderRow and showActionItems read fresh metrics from
     * UIUtils instead.
     */
    private DisplayMetrics dMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.createactionitem);
        // The extras must be present and hold "parentType". It is compared case-insensitively with
        // "LOSS" and "GLOBAL". Any other value gets an empty PROJECT_ID, like GLOBAL, but its
        // comments are keyed to the new item's guid.
        _parentType = getIntent().getExtras().getString("parentType");
        initialize();
        attachHandlers();

        // The header is built before the list rows, and its five cells use the same width
        // arguments as the cells each row adds.
        addHeaderRow((TableRow) findViewById(R.id.tableRowHdr));
        showActionItems();
    }


    private void addHeaderRow(TableRow tr) {
        int phoneWidth = UIUtils.getDisplayMetrics(this).widthPixels;
        tr.removeAllViews();
        UIUtils.addHeaderTextItem(tr, this, "Name", phoneWidth, 5);
        UIUtils.addHeaderTextItem(tr, this, "Status", phoneWidth, 5);
        UIUtils.addHeaderTextItem(tr, this, "Assigned To", phoneWidth, 5);
        UIUtils.addHeaderTextItem(tr, this, "Creation Dt.", phoneWidth, 5);
        UIUtils.addHeaderTextItem(tr, this, "Due Dt.", phoneWidth, 5);
        tr.setBackgroundResource(R.drawable.table_header);
    }

    private void attachHandlers() {
        _btnCancel.setOnClickListener(this);
        _btnSave.setOnClickListener(this);
        _ivDate.setOnClickListener(this);
    }

    private void initialize() {
        _btnCancel = (Button) findViewById(R.id.buttonCancelAdd);
        _btnSave = (Button) findViewById(R.id.buttonSaveAdd);
        _etDetails = (EditText) findViewById(R.id.editTextNotes);
        _etComments = (EditText) findViewById(R.id.editTextComments);
        _cbPublic = (CheckBox) findViewById(R.id.switch1);
        _etDueDt = (EditText) findViewById(R.id.editTextDueDt);
        // Disabled so the due date can only be filled through the DateTimePopup opened from the
        // date icon.
        _etDueDt.setEnabled(false);
        _ivDate = (ImageView) findViewById(R.id.imageView1);
        _lnrViewDevItems = (LinearLayout) findViewById(R.id.lnrViewDevItems);
        // Checked by default, so new items are stored with IS_PRIVATE "0" unless the user unticks
        // it.
        _cbPublic.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons and the date icon use this listener. Any Button that is not Cancel
        // is Save, and any non-Button is the icon.
        if (v instanceof Button) {
            Button b = (Button) v;
            if (b == _btnCancel) {
                moveBack();
            } else {
                String detail = _etDetails.getText().toString();
                // Details are required in both add and edit mode. An empty value shows the error
                // and saves nothing.
                if (StringUtil.isEmpty(detail)) {
                    _etDetails.setError("Required");
                    return;
                }
                if (_addMode) {
                    createActionItem();
                    // The header and list are rebuilt so the new item shows at once.
                    addHeaderRow((TableRow) findViewById(R.id.tableRowHdr));
                    showActionItems();
                    _addMode = true;
                    _etDetails.setText("");
                    _etComments.setText("");
                } else {
                    // Depends on the tag that editActionItem put on the details field.
                    updateActionItem();
                    showActionItems();
                }
            }
        } else {
            new DateTimePopup(this, _etDueDt).show();
        }
    }

    private void createActionItem() {
        String comments = _etComments.getText().toString();
        // Comments are read first because createRecord clears both text fields.
        String parentId = createRecord();
        //Save the comments also..
        if (!StringUtil.isEmpty(comments)) {
            // Global comments are keyed to the literal "GLOBAL" rather than to the new item's
            // guid.
            if ("GLOBAL".equalsIgnoreCase(_parentType))
                Utils.createComments(comments, "GLOBAL", "ACTIONITEM");
            else
                Utils.createComments(comments, parentId, "ACTIONITEM");
        }

        //Export for Online Server.
        try {
            // The export runs on a background thread. This catch only covers failures in starting
            // the task.
            exportActionItems(parentId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private String createRecord() {
        // The master row is written first because its guid becomes PARENT_ID in both status rows.
        String guid = createMasterRecord();
        createTransactionRecord(guid);
        _etDetails.setText("");
        _etComments.setText("");
        return guid;
    }

    //Create MASTER Record..
    private String createMasterRecord() {
        // This guid identifies the item from then on: rows are tagged with it, and edit, delete
        // and export look it up.
        String guid = StringUtil.getGuid();
        ContentValues cv = new ContentValues();
        cv.put("GUID_TX", guid);
        // The same details text goes into both the name and the description columns.
        cv.put("ACT_NM", _etDetails.getText().toString());
        cv.put("ACT_DESC", _etDetails.getText().toString());
        cv.put("ACTIVE", "1");
        if ("LOSS".equalsIgnoreCase(_parentType))
            cv.put("PROJECT_ID", CachedInfo._lossId);
        else
            cv.put("PROJECT_ID", "");
        cv.put("CREATED_BY", SupervisorInfo.supervisor_name);
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("CREATION_DT", StringUtil.getUTCTime2());
        cv.put("ASSIGN_ID", "-99");
        cv.put("ASSIGN_NM", "[Everyone]");
        cv.put("IS_DEVICE", "1");
        cv.put("DIRTY", 1);

        //0 means not marked private.
        if (_cbPublic.isChecked())
            cv.put("IS_PRIVATE", "0");
        else cv.put("IS_PRIVATE", "1");

        cv.put("PROJECT_TYPE", _parentType);
        GenericDAO.getLoss(CachedInfo._lossId, "1");
        cv.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);

        //Due date..
        String due_date = _etDueDt.getText().toString();

        // The due date is optional. When present, it is parsed by DateUtil and stored as UTC text
        // in the pattern "MM-dd-yyyy HH:mm:ss".
        if (!StringUtil.isEmpty(due_date)) {
            Date d = DateUtil.convertToDate(due_date);
            String due_dt = StringUtil.getUTCTime2(d, "MM-dd-yyyy HH:mm:ss");
            cv.put("DUE_DT", due_dt);
        }

        // Insert failures are swallowed, and the guid is still returned, so the status rows and
        // export go ahead even if this row was not written.
        try {
            DBInitializer.getDbHelper().insertRow("ACTION_ITEM", cv);
            Utils.updateLossTimeStamp(CachedInfo._lossId);
        } catch (Throwable e) {
        }
        return guid;
    }

    //Create Transaction Record.
    private void createTransactionRecord(String parentId) {
        //Set the values for action_item_status now.
        ContentValues cv2 = new ContentValues();
        // First status row, with STATUS_CD "C". Unlike the second row, it carries no DIRTY flag.
        String guid = StringUtil.getGuid();
        cv2 = new ContentValues();
        cv2.put("GUID_TX", guid);
        cv2.put("STATUS_CD", "C");
        cv2.put("PARENT_ID", parentId);
        if ("LOSS".equalsIgnoreCase(_parentType))
            cv2.put("PROJECT_ID", CachedInfo._lossId);
        else
            cv2.put("PROJECT_ID", "");
        cv2.put("ACTIVE", "1");
        cv2.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        //Subtract 1 min from creation dt....
        Calendar c = Calendar.getInstance();
        // Backdates this row by one minute. An item saved at 10:05 gets a "C" row stamped 10:04
        // and a "V" row stamped 10:05, so "C" is always the earlier of the two.
        c.add(Calendar.MINUTE, -1);
        cv2.put("CREATION_DT", StringUtil.getUTCTime2(new Date(c.getTimeInMillis())));
        cv2.put("PROJECT_TYPE", _parentType);
        cv2.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);
        try {
            DBInitializer.getDbHelper().insertRow("ACTION_ITEM_STATUS", cv2);
        } catch (Throwable tr2) {
        }
        //Now create a status record for the item as 'verified'.


        cv2 = new ContentValues();
        // Second status row, "V", stamped with the current time and marked DIRTY 1.
        guid = StringUtil.getGuid();
        cv2 = new ContentValues();
        cv2.put("GUID_TX", guid);
        cv2.put("STATUS_CD", "V");
        cv2.put("PARENT_ID", parentId);
        if ("LOSS".equalsIgnoreCase(_parentType))
            cv2.put("PROJECT_ID", CachedInfo._lossId);
        else
            cv2.put("PROJECT_ID", "");
        cv2.put("ACTIVE", "1");
        cv2.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cv2.put("CREATION_DT", StringUtil.getUTCTime2());
        cv2.put("PROJECT_TYPE", _parentType);
        cv2.put("DIRTY", 1);
        cv2.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);
        //Update loss timestamp.

        try {
            DBInitializer.getDbHelper().insertRow("ACTION_ITEM_STATUS", cv2);
            Utils.updateLossTimeStamp(CachedInfo._lossId);
        } catch (Throwable tr2) {
        }
    }


    //Action Items Async Task Helper.
    private void exportActionItems(String parentId) {
        // Each call starts a new task. The "" argument is ignored, because doInBackground works
        // from the parentId given to the constructor.
        new ExportTask(parentId).execute("");
    }

    /**
     * Fetches the metrics once and returns the cached instance on later calls.
     */
    private DisplayMetrics MetricsControl() {
        if (dMetrics == null) {
            dMetrics = UIUtils.getDisplayMetrics(this);
            return dMetrics;
        } else
            return dMetrics;
    }

    private void showActionItems() {
        // Clears the old rows first so repeated calls do not stack duplicates.
        _lnrViewDevItems.removeAllViews();
        if ("LOSS".equalsIgnoreCase(_parentType))
            alActionItems = GenericDAO.getActionItems(this, true, CachedInfo._lossId, true);
        else alActionItems = GenericDAO.getActionItems(this, true, "", true);

        int phoneWidth = UIUtils.getDisplayMetrics(this).widthPixels;
        // A null or empty result leaves the list blank.
        if (alActionItems != null && alActionItems.size() > 0) {

            for (ActionItems ai : alActionItems) {

                TableRow tr = new TableRow(this);
                // The tag holds the item's parent id, which showOptions reads back when the row is
                // tapped.
                tr.setTag(ai.getParentId());
                TextView tv_name = UIUtils.addListTextItem(tr, this, ai.getName(), phoneWidth, 5);
                tv_name.setTextColor(Color.BLACK);
                TextView tv_status = UIUtils.addListTextItem(tr, this, ai.getDisplayAbleStatus(), phoneWidth, 5);
                tv_status.setTextColor(Color.BLACK);
                // The "Assigned To" column shows createdBy(), not the ASSIGN_NM value.
                TextView tv_assignedto = UIUtils.addListTextItem(tr, this, ai.createdBy(), phoneWidth, 5);
                tv_assignedto.setTextColor(Color.BLACK);
                TextView tv_createddt = UIUtils.addListTextItem(tr, this, ai.getDateInLocalTimeZone(), phoneWidth, 5);
                tv_createddt.setTextColor(Color.BLACK);

                // The due-date cell is added only when there is a due date, so rows without one
                // have four cells under a five-cell header.
                if (!StringUtil.isEmpty(ai.getDueDateInLocalTimeZone())) {
                    TextView tv_dueDt = UIUtils.addListTextItem(tr, this, ai.getDueDateInLocalTimeZone(), phoneWidth, 5);
                    tv_dueDt.setTextColor(Color.RED);
                }
                _lnrViewDevItems.addView(tr);

                tr.setClickable(true);
                tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The anonymous listener can use tr because the loop variable is never
                        // reassigned.
                        showOptions(tr);
                    }
                });

            }
        }
    }


    private void showOptions(TableRow tr) {

        // The options are indexed as 0 edit, 1 delete, 2 cancel. Cancel, index 2, falls through
        // and does nothing.
        final String parentId = tr.getTag().toString();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] options = {"Edit selected item", "Delete selected item", "Cancel"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    editActionItem(parentId);
                } else if (which == 1) {
                    deleteActionItem(parentId);
                    // The list is reloaded after a delete. Edit only fills the form and changes
                    // the mode.
                    showActionItems();
                }
            }
        });
        builder.show();
    }

    /**
     * Matches parent ids case-insensitively. If nothing matches, the form and mode stay as they
     * were.
     */
    private void editActionItem(String ai) {
        for (ActionItems actionItems : alActionItems) {
            if (actionItems.getParentId().equalsIgnoreCase(ai)) {
                // Only the name is loaded. The comments field and due date are left as they are.
                _etDetails.setText(actionItems.getActName());
                _etDetails.setTag(ai);
                _addMode = false;
                break;
            }
        }
    }


    private void deleteActionItem(String ai) {
        DBHelper db = DBInitializer.getDbHelper();
        try {
            // A soft delete: ACTIVE is set to 'false' on the item and on every status row with
            // that PARENT_ID, and the rows themselves stay.
            db.tryExecuteWithArgs("UPDATE ACTION_ITEM SET ACTIVE='false' WHERE GUID_TX=?", ai);
            db.tryExecuteWithArgs("UPDATE ACTION_ITEM_STATUS SET ACTIVE='false' WHERE PARENT_ID=?", ai);
            //Export for Online Server.
            exportActionItems(ai);
        } catch (Throwable e) {
        }
    }


    private void updateActionItem() {
        // Requires the tag that editActionItem sets whenever it turns off add mode.
        String guid = _etDetails.getTag().toString();
        String actionItemDetails = _etDetails.getText().toString();
        // Escape single quotes so the text can't break out of the SQL literal.
        String escapedDetails = actionItemDetails.replace("'", "''");
        // The guid is bound as an argument, while the text is inlined with its quotes doubled, so
        // "don't" becomes 'don''t' inside the literal.
        String q = "UPDATE ACTION_ITEM SET ACT_NM='" + escapedDetails + "',ACT_DESC='" + escapedDetails + "' WHERE GUID_TX=?";
        DBHelper db = DBInitializer.getDbHelper();
        try {
            // A failed update is swallowed. The form is still cleared, the mode is reset and the
            // export still runs.
            db.tryExecuteWithArgs(q, guid);
        } catch (Throwable t) {
        }
        _etDetails.setText("");
        _etComments.setText("");
        _addMode = true;
        exportActionItems(guid);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through moveBack. Other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        }
        return false;
    }

    /**
     * Returns to the loss list for LOSS items and to the home drawer for everything else.
     */
    private void moveBack() {
        if ("LOSS".equalsIgnoreCase(_parentType))
            Utils.changeActivity(this, LossListActivity.class);
        else Utils.changeActivity(this, HomeDrawerActivity.class);
    }

    //AsycnTask Inner Class.
    class ExportTask extends AsyncTask<String, Integer, String> {
        /**
         * Guid of the item whose data is exported.
         */
        String parentId;

        ExportTask(String p) {
            parentId = p;
        }

        @Override
        public String doInBackground(String... params) {
            // The payload combines the cached loss id with this item's guid.
            String xml = StringUtil.createActionItemExportXml(CachedInfo._lossId, parentId);
            String url = Constants.SERIVCE_URL;

            //Cache the XML..
            try {
                // Overwrites actionitems.xml at the root of external storage on every export. A
                // write failure is only printed and does not stop the upload.
                String sd_card_path = Environment.getExternalStorageDirectory() + "/actionitems.xml";
                FileOutputStream fos = new FileOutputStream(sd_card_path);
                fos.write(xml.getBytes());
                fos.flush();
                fos.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The operation header and the fixed footer "MT_ATT" go in the query string, and the
            // XML goes in the POST body.
            String header = getHeader("UPLOADPROJECTITEM");
            url = url + "?header=" + header;
            url = url + "&footer=MT_ATT";
            String response = "";

            try {
                response = HttpUtils.getHttpPostResponse(url, xml);
                // Any response that contains "TRUE", in any case, counts as success and triggers
                // updateVerionId for the cached loss.
                if (StringUtil.toString(response).toUpperCase().indexOf("TRUE") >= 0)
                    Utils.updateVerionId(CachedInfo._lossId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            System.out.println("Respose of action item export:" + response);
            // The response is printed to stdout and returned as the task result.
            return response;
        }


        /**
         * Builds the header from the supervisor's id, encoded password, XML-escaped franchise,
         * account code and supervisor_lickey, plus the operation name.
         */
        private String getHeader(String headerName) {
            return StringUtil.getUrlHeader(CreateActionItems.this, SupervisorInfo.supervisor_id, Utils.getEncodedPassword(SupervisorInfo.supervisor_password), headerName,
                    StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_lickey);
        }
    }
}
