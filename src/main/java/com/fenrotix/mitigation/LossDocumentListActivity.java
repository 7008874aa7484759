/*
 * Lists the documents stored for the current loss, opens a tapped one in an external viewer or in
 * LossDocumentViewerActivity, and refreshes the set by downloading a zip archive from the service.
 * setListData loads required, other or reference documents from GenericDAO according to the intent
 * flags, fills the list with display names and records their ids in _docGuids. The refresh button
 * runs ImageDownloader, whose background step calls downloadFromServer. That method writes each
 * supported zip entry to external storage, inserts or updates its DOCUMENTS row depending on
 * whether its id is already in _docGuids, and hands the XML entry to ParsingUtil. onPostExecute
 * then reloads the list, so _docGuids must already be filled by setListData for existing rows to
 * be matched.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenrotix.mitigation.beans.DocumentInfo;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.SimpleListAdapter;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LossDocumentListActivity extends Activity {

    private ListView _lvDocs;
    private Button _btnBack, _btnRefresh, _btnDelAll, _btnHome;
    /**
     * Rows shown in the list, in the same order as the adapter's names, so a list position indexes
     * straight into it when viewing or deleting.
     */
    private ArrayList<DocumentInfo> _alDocInfo;
    /**
     * Intent flag; when true it takes precedence over _isReferenced in setListData.
     */
    private boolean _isRequired;
    /**
     * Intent flag that selects reference documents when _isRequired is false.
     */
    private boolean _isReferenced;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.documentlist);

        _btnRefresh = (Button) findViewById(R.id.buttonChangeArea);
        _btnHome = (Button) findViewById(R.id.BtnHome);
        _btnHome.setOnClickListener(Button_OnClick);
        _btnBack = (Button) findViewById(R.id.BtnBack);
        _lvDocs = (ListView) findViewById(R.id.listView1);
        _btnBack.setOnClickListener(Button_OnClick);
        _btnRefresh.setOnClickListener(Button_OnClick);
        // The extras bundle may be absent, and the catch then leaves the flag false; both flags
        // false selects the "other documents" set.
        try {
            _isReferenced = this.getIntent().getExtras().getBoolean("isReferenced");
        } catch (Throwable e) {
        }
        try {
            _isRequired = this.getIntent().getExtras().getBoolean("isRequired");
        } catch (Throwable e) {
        }
        _btnDelAll = (Button) findViewById(R.id.buttonDelAll);
        setListData();
        if (_alDocInfo == null || _alDocInfo.size() == 0) {
            _btnDelAll.setVisibility(View.GONE);
        } else
            _btnDelAll.setVisibility(View.GONE);
        _btnDelAll.setOnClickListener(Button_OnClick);
    }

    /**
     * Deletes each listed row and file by position and then reloads once; the loop never changes
     * _alDocInfo, so every index stays valid until setListData replaces the list.
     */
    private void deleteAllDocuments() {
        if (_alDocInfo != null && _alDocInfo.size() > 0) {
            int size = _alDocInfo.size();
            for (int i = 0; i < size; i++) {
                deleteDocument(i);
            } // for
            setListData();
        }
    }

    private void setListData() {

        // Example: _isRequired=false and _isReferenced=true loads reference documents, while both
        // false loads getRequiredDocuments(false).
        if (_isRequired)
            _alDocInfo = GenericDAO.getRequiredDocuments(_isRequired);
        else if (!_isReferenced)
            _alDocInfo = GenericDAO.getRequiredDocuments(false);
        else
            /** Populate reference docs **/
            _alDocInfo = GenericDAO.getReferencedDocuments();

        if (_alDocInfo != null && _alDocInfo.size() > 0) {
            int size = _alDocInfo.size();
            // _docGuids is rebuilt only when rows exist; on an empty result it keeps whatever ids
            // it held before.
            _docGuids = new ArrayList<String>();
            String docNames[] = new String[size];
            for (int i = 0; i < size; i++) {
                docNames[i] = _alDocInfo.get(i).get_displayName();
                _docGuids.add(_alDocInfo.get(i).get_id());
            }
            simpleListAdapter = new SimpleListAdapter(this, docNames);
            _lvDocs.setAdapter(simpleListAdapter);
            // Names were added in _alDocInfo order, so the clicked position selects the matching
            // document.
            _lvDocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    viewDocument(position);
                }

            });
        } else {
            // The empty case binds a one-slot array of null names and shows a message. Here
            // _isReferenced is tested before _isRequired, so with both flags set the reference
            // message is chosen.
            String docNames[] = new String[1];
            if (_isReferenced) {
                showMessage("No reference documents found.");
            } else if (_isRequired) {
                showMessage("No Document Found");
            } else
                showMessage("Other documents not found.");

            simpleListAdapter = new SimpleListAdapter(this, docNames);
            _lvDocs.setAdapter(simpleListAdapter);
        }
    }

    /**
     * Tapping Ok goes to FormSelectActivity, so after an empty result the user leaves this screen
     * once the dialog is dismissed.
     */
    private void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Utils.changeActivity(LossDocumentListActivity.this, FormSelectActivity.class);
            }
        });
        builder.show();
    }


    /**
     * Picks a viewer from the upper-cased file name. PDF goes to an external viewer as
     * application/pdf, DOC/DOCX go to an external viewer with a type from StringUtil, and other
     * types use the in-app viewer on API 14+ or an external viewer below that. Only the extension
     * is lower-cased, e.g. "/sdcard/ab12.PDF" becomes "/sdcard/ab12.pdf". An empty path does
     * nothing.
     */
    private void viewDocument(int index) {
        String docPath = _alDocInfo.get(index).get_fileName();

        if (!StringUtil.isEmpty(docPath)) {
            String fileNameHandler = docPath.toUpperCase();
            if (fileNameHandler.endsWith("PDF")) {
                // add pdf viewer intent
                String fileName = docPath.substring(0, docPath.lastIndexOf("."))
                        + docPath.substring(docPath.lastIndexOf("."), docPath.length())
                        .toLowerCase();
                invokeDocViewer(fileName, "application/pdf");
            } else if (fileNameHandler.endsWith("DOC")
                    || fileNameHandler.endsWith("DOCX")) {
                // add doc viewer intent
                String fileName = docPath.substring(0, docPath.lastIndexOf("."))
                        + docPath.substring(docPath.lastIndexOf("."), docPath.length())
                        .toLowerCase();
                invokeDocViewer(fileName, getMimeType(fileName));
            } else {
                // if other type show internal viewer
                String fileName = docPath.substring(0, docPath.lastIndexOf("."));
                String docType = docPath.substring(docPath.lastIndexOf("."), docPath.length());
                fileName = fileName + docType.toLowerCase();
                // Unlike the DOC branch, only the extension with its dot (e.g. ".png") is passed
                // here. An empty MIME type leaves the tap with no effect.
                String mimeType = getMimeType(docType);
                if (!StringUtil.isEmpty(mimeType)) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        Intent i = new Intent(this,
                                LossDocumentViewerActivity.class);
                        i.putExtra("filePath", fileName);
                        startActivity(i);
                        // The list finishes itself; the viewer's back handling opens the list
                        // again through Utils.changeActivity.
                        finish();
                    } else
                        invokeDocViewer(fileName, mimeType);
                }
            }
        }
    }

    /**
     * Removes the row by id, then the file. Any failure is swallowed, and a database error also
     * skips the file deletion. _alDocInfo is not changed, so the caller must reload.
     */
    private void deleteDocument(int index) {
        String docPath = _alDocInfo.get(index).get_fileName();
        String docId = _alDocInfo.get(index).get_id();
        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs("delete from DOCUMENTS where ID=?", docId);
            File file = new File(docPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable e) {
        }
    }

    private String getMimeType(String docType) {
        return StringUtil.getMimeType(docType);
    }

    private void invokeDocViewer(String path, String mimeType) {
        Utils.invokeDocViewer(this, path, mimeType);
    }

    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back and Home both lead to FormSelectActivity. Any other view, which is the refresh
            // button, starts a download only when the connectivity check passes and otherwise
            // shows the connection error.
            if (v == _btnBack) {
                moveBack();
            } else if (v == _btnHome) {
                moveBack();
            } else if (v == _btnDelAll) {
                deleteAllDocuments();
            } else {

                if (InetConnectionUtils.isInetConnectionAvailable(LossDocumentListActivity.this)) {
                    getFromServer();
                } else {
                    InetConnectionUtils.showInetConnectionError(LossDocumentListActivity.this);
                }
            }
        }
    };

    private void getFromServer() {
        ImageDownloader downloader = new ImageDownloader();
        // The "" argument is ignored by doInBackground.
        downloader.execute("");
    }

    /**
     * Ids of the documents currently listed; downloadFromServer uses them to choose between
     * inserting and updating a row.
     */
    private ArrayList<String> _docGuids = new ArrayList<String>();
    private SimpleListAdapter simpleListAdapter;
    /**
     * Per-entry flag that is set before writing each file and reset after its row is stored.
     */
    private boolean _docFound;

    /**
     * Runs on the AsyncTask's worker thread. It sends a GET request whose body parameter is the
     * loss guid and reads the response as a zip stream. Any exception is rethrown as
     * RuntimeException, which doInBackground turns into "failed".
     */
    private void downloadFromServer() {
        String url = Constants.SERIVCE_URL;
        String body = "";
        ZipInputStream zip_in = null;

        try {
            // Needs CachedInfo._lossId to name an existing loss; a null loss fails at get_guid_tx
            // and aborts the download.
            Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
            String header = getHeader();
            body = loss.get_guid_tx();
            String bd = "?header=" + header + "&body=" + body
                    + "&footer=bb";
            URL url1 = new URL(url + bd);
            URLConnection conn = Utils.getUrlConnection(url1);
            String fname;
            zip_in = new ZipInputStream(conn.getInputStream());
            ZipEntry entry;

            int BUFFER = 2048;
            String docName = "";
            String docSaveLoc = null;
            String docGuid = "";
            String xmlFileName = "";

            while ((entry = zip_in.getNextEntry()) != null) {
                // getName drops any folder part, so the entry "docs/ab12.pdf" gives docName
                // "ab12.pdf" and docGuid "ab12". A name without a dot is used whole as the guid.
                fname = new File(entry.getName()).getName();
                docName = new String(fname);
                docGuid = fname.lastIndexOf(".") >= 0 ? fname.substring(0, fname.lastIndexOf(".")) : fname;
                if (isFileFormatSupported(docName)) {
                    // The saved extension is lower-case and fixed per type, so "ab12.JPEG" is
                    // stored as <external storage>/ab12.jpg. DOCX names do not end in "DOC", so
                    // the two branches do not overlap.
                    if (docName.toUpperCase().endsWith("JPG")
                            || docName.toUpperCase().endsWith("JPEG")) {
                        docSaveLoc = Environment.getExternalStorageDirectory()
                                + "/"
                                + docGuid
                                + ".jpg";
                    } else if (docName.toUpperCase().endsWith("PNG")) {
                        docSaveLoc = Environment.getExternalStorageDirectory()
                                + "/"
                                + docGuid
                                + ".png";
                    } else if (docName.toUpperCase().endsWith("GIF")) {
                        docSaveLoc = Environment.getExternalStorageDirectory()
                                + "/"
                                + docGuid
                                + ".gif";
                    } else if (docName.toUpperCase().endsWith("BMP")) {
                        docSaveLoc = Environment.getExternalStorageDirectory()
                                + "/"
                                + docGuid
                                + ".bmp";
                    } else if (docName.toUpperCase().endsWith("PDF")) {
                        docSaveLoc = Environment.getExternalStorageDirectory()
                                + "/"
                                + docGuid
                                + ".pdf";
                    } else if (docName.toUpperCase().endsWith("DOC")) {
                        docSaveLoc = Environment.getExternalStorageDirectory()
                                + "/"
                                + docGuid
                                + ".doc";
                    } else if (docName.toUpperCase().endsWith("DOCX")) {
                        docSaveLoc = Environment.getExternalStorageDirectory()
                                + "/"
                                + docGuid
                                + ".docx";
                    } else if (docName.toUpperCase().endsWith("TXT")) {
                        docSaveLoc = Environment.getExternalStorageDirectory()
                                + "/"
                                + docGuid
                                + ".txt";
                    } else {
                        docSaveLoc = "";
                    }
                    // The entry's base name must equal a listed document id for it to count as
                    // already known.
                    if (_docGuids.contains(docGuid))
                        _docFound = true;
                    else
                        _docFound = false;

                    FileOutputStream fileOut = new FileOutputStream(docSaveLoc);
                    BufferedOutputStream out = new BufferedOutputStream(
                            fileOut, BUFFER);

                    byte data[] = new byte[BUFFER];
                    int count;

                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies one file and leaves the stream ready for getNextEntry.
                        while ((count = zip_in.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                        out.flush();
                    } finally {
                        out.close();
                    }

                    // A new guid gets a fresh DOCUMENTS row; a known one only has its FILENM path
                    // updated to the new location.
                    if (!_docFound)
                        saveInTable(docSaveLoc, docGuid);
                    else {
                        String sql = "UPDATE DOCUMENTS SET FILENM='"
                                + docSaveLoc + "' WHERE id=?";
                        try {
                            DBInitializer.getDbHelper().tryExecuteWithArgs(sql, docGuid);
                        } catch (Throwable e) {
                        }
                    }
                    _docFound = false;
                } else if (docName.endsWith("XML")
                        || docName.endsWith("xml")) {
                    xmlFileName = Environment.getExternalStorageDirectory()
                            + "/documentinfo.xml";
                    FileOutputStream fileOut = new FileOutputStream(
                            xmlFileName);
                    BufferedOutputStream out = new BufferedOutputStream(
                            fileOut, BUFFER);

                    byte data[] = new byte[BUFFER];
                    int count;
                    while ((count = zip_in.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    out.flush();
                    out.close();
                }
            } // while

            // Runs after every entry has been read. If the archive held no XML entry, xmlFileName
            // is "" and updateNoteInfo's open fails inside its own catch.
            updateNoteInfo(xmlFileName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // zip_in is still null if the request failed before the stream opened; the resulting
            // exception from close is caught and only logged.
            try {
                zip_in.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Joins the file's lines without separators and passes the text to
     * ParsingUtil.updateDocumentInfo. Errors are logged, and a failed open leaves br null, which
     * the finally block also catches.
     */
    private void updateNoteInfo(String xmlFileName) {
        FileInputStream fis = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            fis = new FileInputStream(xmlFileName);
            br = new BufferedReader(new InputStreamReader(fis));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                sb.append(strLine);
            }

            ParsingUtil.updateDocumentInfo(sb.toString());

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The suffix test ignores case and needs no dot, so "notes.txt" and "ab12.Jpeg" pass while
     * "archive.zip" does not.
     */
    private boolean isFileFormatSupported(String docName) {
        String fileName = docName.toUpperCase();
        if (fileName.endsWith("JPG") || fileName.endsWith("JPEG") || fileName.endsWith("GIF")
                || fileName.endsWith("BMP") || fileName.endsWith("PNG")
                || fileName.endsWith("PDF") || fileName.endsWith("TXT")
                || fileName.endsWith("DOC") || fileName.endsWith("DOCX"))
            return true;
        return false;
    }

    /**
     * Shows a progress dialog, downloads on the worker thread and, back on the UI thread,
     * dismisses the dialog and reloads the list. The result is "" on success and "failed" on any
     * throwable.
     */
    class ImageDownloader extends AsyncTask<String, Integer, String> {

        private ProgressScreenDialog pdlg;

        @Override
        public void onPreExecute() {
            pdlg = new ProgressScreenDialog(LossDocumentListActivity.this, "Downloading Documents");
            pdlg.show();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                downloadFromServer();
            } catch (Throwable e) {
                e.printStackTrace();
                return "failed";
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                pdlg.dismiss();
                // A non-empty result means the download failed; the list is reloaded in both
                // cases.
                if (!StringUtil.isEmpty(result)) {
                    new AlertDialog.Builder(LossDocumentListActivity.this)
                            .setMessage("Unable to download documents.")
                            .setPositiveButton("Ok", null).show();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setListData();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The new row uses the guid as both its id and its display name and is attached to the current
     * loss as a LOSS_DOCUMENT. Insert errors are only logged.
     */
    private void saveInTable(String location, String guid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", guid);
        contentValues.put("FILENM", location);
        contentValues.put("DISPNM", guid);
        contentValues.put("PARENTTYPE", "LOSS_DOCUMENT");
        contentValues.put("PARENTID", CachedInfo._lossId);
        contentValues.put("NOTE", "");
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.insertRow("DOCUMENTS", contentValues);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request header from the cached supervisor credentials, the "GETDOCUMENTS"
     * command, the XML-escaped franchise, the current loss id and the parent type.
     */
    private String getHeader() {
        String ret = "";

        ret = StringUtil.getPictureUrlHeader(LossDocumentListActivity.this,
                SupervisorInfo.supervisor_name,
                SupervisorInfo.supervisor_password,
                "GETDOCUMENTS",
                StringUtil.forXML(SupervisorInfo.supervisor_franchise),
                SupervisorInfo.supervisor_pri_acct_cd,
                SupervisorInfo.supervisor_lickey, CachedInfo._lossId,"LOSS_DOCUMENT");

        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and leads to FormSelectActivity. Other keys return false without
        // calling the superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveBack();
                return true;

        }
        return false;
    }

    private void moveBack() {
       Utils.changeActivity(this, FormSelectActivity.class);
    }
}
