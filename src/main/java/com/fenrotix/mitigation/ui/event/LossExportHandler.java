/*
 * An AsyncTask that uploads the current loss (CachedInfo._lossId). It builds an export record,
 * writes a copy to temp.xml on external storage, and posts it. Only if that post succeeds does it
 * replay the queued EXPORT_TAB messages. It then uploads LOSSPIC images not yet marked uploaded.
 * Public static _isExporting is true while the background work runs and is cleared in
 * onPostExecute. Static _context holds the activity given to the one-argument constructor, and
 * notifyUser shows its result alert there. The field _guid is shared: deleteExportTabRecord and
 * getFooter read whichever row was fetched most recently, so they are called inside the loop that
 * sets it.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Loss export handler for sync info.
 */
public class LossExportHandler extends AsyncTask<String, Integer, String> {

    /**
     * Set at the start of doInBackground and cleared in onPostExecute.
     */
    public static boolean _isExporting;
    /**
     * Static, so it keeps the activity from the most recently constructed instance.
     */
    public static Activity _context;
    private static final String _URL = Constants.SERIVCE_URL;
    private Activity _act;
    private ProgressScreenDialog _dialog;
    /**
     * Holds the main export record first, then each queued message as it is replayed.
     */
    private String _body;
    /**
     * GUID of the EXPORT_TAB or LOSSPIC row currently being processed.
     */
    private String _guid;

    public LossExportHandler(Activity act, String body, String xml) {
    }

    public LossExportHandler(Activity act) {
        _act = act;
        _context = act;
    }

    @Override
    public void onPreExecute() {
        _dialog = new ProgressScreenDialog(_act, "Exporting...");
        _dialog.show();
    }

    /**
     * Posts the main body first. Only on success does it clear the changed flag and replay the
     * queued EXPORT_TAB messages in queue order. Images are uploaded afterwards either way. The value
     * returned is the response from the last post made, not necessarily the main one.
     */
    @Override
    protected String doInBackground(String... strings) {
        String response = null;
        try {
            _isExporting = true;
            String header = getHeader("UPLOADPROJECTDATA");
            String url = _URL + "?header=" + header;
            // Builds the upload body for the current loss.
            _body = new StringUtil().createLossExportRecord(CachedInfo._lossId, false);
            try {
                // A failure writing this local copy is only printed; the post below still happens.
                String filePath = Environment.getExternalStorageDirectory() + "/temp.xml";
                try (FileOutputStream fos = new FileOutputStream(filePath)) {
                    fos.write(_body.getBytes());
                    fos.flush();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The main post carries footer MT_ATT, unlike the replayed messages.
            response = HttpUtils.getHttpPostResponse(url + "&footer=MT_ATT", _body);

            if (response != null && response.toLowerCase().indexOf("true") >= 0) {
                // The loss is marked unchanged as soon as the main post succeeds, before the queue
                // is replayed.
                GenericDAO.updateLossChangedStatus("0");
                // ROWID order replays the queued messages in the order they were inserted.
                String sql = "SELECT MESSAGE_TEXT,GUID_TX FROM EXPORT_TAB WHERE LOSS_GUID=? ORDER BY ROWID";
                DBHelper dbHelper = DBInitializer.getDbHelper();
                Cursor cur = dbHelper.getWritableDatabase().rawQuery(sql, new String[]{CachedInfo._lossId});
                while (cur.moveToNext()) {
                    _body = cur.getString(0);
                    _guid = cur.getString(1);
                    // Rows whose GUID starts with "@" are sent with the UPLOADPROJECTDATA header,
                    // and all others with UPDATA.
                    if (_guid.startsWith("@") == false) {
                        header = getHeader("UPDATA");
                    } else {
                        header = getHeader("UPLOADPROJECTDATA");
                    }
                    String url2 = _URL + "?header=" + header;
                    response = HttpUtils.getHttpPostResponse(url2, _body);
                    // The queued row is deleted only when its post reports success, so a failed
                    // one stays queued for the next export.
                    if (response != null && response.toLowerCase().indexOf("true") >= 0)
                        deleteExportTabRecord();
                }

                if (cur != null) {
                    cur.close();
                }
            }

            try {
                // Images are sent whether or not the main post succeeded. Their errors do not
                // change the returned response.
                exportImages();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // This text contains "Message=", so onPostExecute takes its "message" branch and
            // passes it to parseErrorResponse.
            return "Error::Code=-1,Message=" + e.toString();
        }
        return response;
    }

    /**
     * Posts each picture of the loss that is not marked uploaded and is active or has a null
     * active value. Each file's raw bytes go to the UPIMAGES endpoint, with a footer naming the
     * picture's GUID.
     */
    private void exportImages() {
        Cursor cur = null;
        try {
            String header = getHeader("UPIMAGES");
            String sql = "SELECT PIC_PATH,GUID_TX FROM LOSSPIC WHERE LOSS_GUID=? AND ISUPLOADED NOT IN('1') and (active='1' or active is null)";
            DBHelper dbHelper = DBInitializer.getDbHelper();
            cur = dbHelper.getWritableDatabase().rawQuery(sql, new String[]{CachedInfo._lossId});
            String imgPath = null;
            while (cur.moveToNext()) {
                imgPath = cur.getString(0);
                _guid = cur.getString(1);
                // Built after _guid is assigned for this row, because getFooter embeds it.
                String url2 = _URL + "?header=" + header + "&footer=" + getFooter();
                File f = new File(imgPath);
                // A picture whose file is gone is skipped, so it does not stop the ones after it.
                if (!f.exists())
                    continue;
                // The whole file is read into one byte array, with its length cast to int.
                int size = (int) f.length();
                byte[] bytes = new byte[size];
                FileInputStream fis = new FileInputStream(f);
                fis.read(bytes);
                // The picture is marked as uploaded only when the post reports success.
                if (HttpUtils.getHttpPostResponse(url2, bytes).toLowerCase().indexOf("true") >= 0)
                    updateLossPicRecord(_guid);
                fis.close();
            }
            if (cur != null) {
                cur.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the export flag, closes the dialog, and reports the result. A response containing
     * "true" counts as success. One containing "message" is parsed for an error text, which is
     * shown if found, and otherwise the raw response is shown. Anything else, including null, is
     * reported as a failure.
     */
    @Override
    public void onPostExecute(final String response) {
        _isExporting = false;
        try {
            _dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        _act.runOnUiThread(new Runnable() {
            public void run() {
                String toastMsg = "";
                // The loss contact name labels the message in every case.
                String name = GenericDAO.getLoss(CachedInfo._lossId, "1").getContactName();
                if (response != null && response.toLowerCase().indexOf("true") >= 0) {
                    toastMsg = "Export successful for " + name;
                    notifyUser(toastMsg);
                } else if (response != null && response.toLowerCase().indexOf("message") >= 0) {
                    toastMsg = "";
                    String errorMsg = "";
                    try {
                        errorMsg = ParsingUtil.parseErrorResponse(response);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (!StringUtil.isEmpty(errorMsg)) {
                        toastMsg = "Export failed for " + name + ":" + errorMsg;
                        notifyUser(toastMsg);
                    } else {
                        toastMsg = "Export failed for " + name + ":" + response;
                        notifyUser(toastMsg);
                    }
                } else {
                    toastMsg = "Export failed for " + name + ":" + StringUtil.toString(response);
                    notifyUser(toastMsg);
                }
            }
        });
    }

    /**
     * Shows a dialog with an Ok button on the parent activity when there is one, and otherwise on
     * _context. Nothing is shown when _context is null, and any exception is only printed.
     */
    private void notifyUser(String message) {
        try {
            if (_context != null) {
                AlertDialog.Builder builder = null;
                if (_context.getParent() != null) {
                    builder = new AlertDialog.Builder(_context.getParent());
                } else {
                    builder = new AlertDialog.Builder(_context);
                }
                builder.setTitle("Information");
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the queue row for the current _guid, so it must be called while that row is current.
     */
    private void deleteExportTabRecord() {
        StringBuilder buf = new StringBuilder();
        buf.append("DELETE FROM EXPORT_TAB")
                .append(" WHERE GUID_TX=?");
        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs(buf.toString(), _guid);
        } catch (Throwable e) {
        }
    }

    /**
     * Marks a picture as uploaded so later exports skip it.
     */
    private void updateLossPicRecord(String rowKey) {
        StringBuilder buf = new StringBuilder();
        buf.append("UPDATE LOSSPIC").append(" SET ISUPLOADED='1'")
                .append(" WHERE GUID_TX=?");
        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs(buf.toString(), rowKey);
        } catch (Throwable e) {
        }
    }

    /**
     * Every request type uses the same supervisor credentials and account fields; only reqType
     * differs.
     */
    private String getHeader(String reqType) {
        return StringUtil.getUrlHeader(_act, SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, reqType, StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_lickey);
    }

    /**
     * URL-encoded <info><ParentType>CI</ParentType><ImageId>…</ImageId></info>, where the image id
     * is the current _guid.
     */
    private String getFooter() {
        StringBuilder buf = new StringBuilder();
        buf.append("%3Cinfo%3E")
                .append("%3CParentType%3E")
                .append("CI")
                .append("%3C/ParentType%3E")
                .append("%3CImageId%3E")
                .append(_guid)
                .append("%3C/ImageId%3E")
                .append("%3C/info%3E");
        return buf.toString();
    }
}
