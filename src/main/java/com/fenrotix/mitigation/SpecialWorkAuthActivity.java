/*
 * Shows a tree of special work-flow types and, on request, a web page built from a work-order
 * authorization template with a report URL pushed into it. onCreate wires the view, home and back
 * controls and builds the tree once, and the view button checks connectivity before loadPage runs.
 * loadPage puts a small script into the template's head, saves the result to external storage and
 * shows it in the WebView. Two seconds later it calls that script to point the page's calendar
 * element at the report URL. JavaScript alerts from the page appear as app dialogs through
 * ChromeClient, and DownloadTask fetches a file into external storage and opens it as a PDF.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.beans.AllAreas;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.EntityDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class SpecialWorkAuthActivity extends Activity {

    private WebView myWebView;

    private String _url;
    /**
     * Id of the authorization whose template loadPage fetches; it is set from outside through
     * set_woAuid and passed unchanged to the template lookup.
     */
    private String _woAuid;
    /**
     * HTML shown in the WebView: the decoded template with the changeUrl script inserted. It is
     * rebuilt only when a template is found.
     */
    private String _html;
    private LinearLayout lnrWebViewContainer,lnrBlankLayoutContainer;
    private TreeViewList _listControl;
    public ArrayList<DryLevel> alLevel;
    ArrayList<DryArea> areaInfo;
    ArrayList<NodeInfo> nodes;
    int count = 0;

    public String get_woAuid() {
        return _woAuid;
    }

    public void set_woAuid(String _woAuditid) {
        this._woAuid = _woAuditid;
    }


    /**
     * Records this screen as the last active one and stores its quick menu index each time it
     * comes to the front.
     */
    public void onResume(){
        super.onResume();
        CachedInfo._lastActivity = this;
        Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._reportTabActivity));
    }

    public void onActivityResult(int requestCode,int resultCode,Intent dataIntent){
        Log.d("A","On activity result...");

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specialworkauth);

        myWebView = (WebView) findViewById(R.id.psywebview);
        WebSettings webSettings = myWebView.getSettings();
        lnrBlankLayoutContainer = (LinearLayout) findViewById(R.id.LnBlankScreen);
        lnrWebViewContainer = (LinearLayout) findViewById(R.id.logged_webviews_container);

        // The WebView stays hidden and the blank panel shows until loadPage swaps their
        // visibility.
        myWebView.setVisibility(View.GONE);
        myWebView.setWebChromeClient(new ChromeClient());

        try {
            _url = getIntent().getExtras().getString("URL");
        } catch (Throwable t) {
            ;
        }

        _url = Utils.getReportURL1();
        // JavaScript must be on for the injected changeUrl function to run when loadPage calls it.
        webSettings.setJavaScriptEnabled(true);
        this.setTitle("Help");

        Button btnView = (Button) findViewById(R.id.button1);
        btnView.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Without a connection the page is not loaded, and the toast is the only
                        // feedback.
                        if(!InetConnectionUtils.isInetConnectionAvailable(SpecialWorkAuthActivity.this)){
                            Utils.showToast(SpecialWorkAuthActivity.this,"You are not connected to internet");
                            return;
                        }
                        loadPage();
                    }
                }
        );

        ImageButton btnHome=(ImageButton) findViewById(R.id.BtnDtHome);
        final Activity ac=this;
        btnHome.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if(ac.getParent()!=null)
                            Utils.goToHomeScreen(ac.getParent(),ac);
                        else
                            Utils.goToHomeScreen(ac,ac);

                    }
                }
        );

        // The tree is built once here, not on resume, so it lists the types found in the database
        // when the screen was created.
        buildTreeNodeInfo();

    }


    public void loadPage() {
        // Looks up the template for the current authorization id. When none is found, nothing is
        // rebuilt or written, and the page shown is whatever _html already holds.
        WoAuthType wt = GenericDAO.getWoAuthTemplate(get_woAuid());
        if (wt != null) {
            // The script defines changeUrl(loc), which sets the src attribute of the element with
            // id 'calendar'; the delayed call at the end of this method depends on it.
            String tmpl	="<Script>"
                    +" function changeUrl(loc){"
                    + "document.getElementById('calendar').setAttribute('src', loc);"
                    + "}</Script>";

            String wo_tmpl = EntityDecoder.hexaCharToHtml(wt.get_wo_template_descr());

            //add function changeUrl js so it can be called from android to change calendar url.
            int headIndex = wo_tmpl.toUpperCase().indexOf("</HEAD>");
            // The closing head tag is searched for upper-cased, so any letter case matches, and
            // the script goes in just before it. A template without that tag gets the script at
            // its start.
            if (headIndex < 0) headIndex = 0;
            // For example, with the template '<html><head></head><body>' the index is 12, so the
            // head text is '<html><head>' and the rest starts at '</head>', which puts the script
            // inside the head.
            String headText = wo_tmpl.substring(0, headIndex);
            String bodyText = wo_tmpl.substring(headIndex);

            this._html = headText + tmpl + bodyText;

            FileOutputStream fos = null;
            try{
                // The built page is also saved as wotemp2.html at the root of external storage.
                // Any write failure is ignored, and the page is still displayed below.
                String tmpFile = Environment.getExternalStorageDirectory()+ "/wotemp2.html";
                fos = new FileOutputStream (tmpFile);
                fos.write(this._html.getBytes());
                fos.flush();
                fos.close();
            }catch(Throwable t){

            }finally{
                // Closes the stream here when the write threw before the close in the try block.
                try{ if (fos != null) fos.close(); }catch(Throwable t){ }
            }
        }

        _url = Utils.getReportURL1();

        lnrBlankLayoutContainer.setVisibility(View.GONE);
        lnrWebViewContainer.setVisibility(View.VISIBLE);
        myWebView.setVisibility(View.VISIBLE);
        // Loads the HTML string directly rather than from the saved file, and relative links in it
        // resolve against the given base URL.
        myWebView.loadDataWithBaseURL("fake://why/o/why/is/this/needed",this._html,"text/html", "utf-8", "");

        _url=Utils.getReportURL1();

        // The URL change waits two seconds so the page has had time to load and define changeUrl
        // before it is called.
        myWebView.postDelayed(new Runnable() {
            public void run() {
                Utils.loadUrlInWebView(myWebView, "javascript:changeUrl('" + _url + "')");
            }
        }, 2000);


    }


    /**
     * Back opens the home screen and finishes this activity instead of returning to the previous
     * one; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Utils.changeActivity(this, HomeActivity.class);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void buildTreeNodeInfo() {
        try {
            // Puts the root at level 0 and each special work-flow type at level 1; the tree opens
            // to depth 2, so every type shows.
            nodes = setStringValueEntry(0, 1);
            buildTreeViewNode(listControl(), nodes, 2);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void buildTreeViewNode(TreeViewList listControl,
                                   ArrayList<NodeInfo> nodes, int expandTill) {
        TreeViewUtils tvn = new TreeViewUtils(this, listControl, nodes, expandTill);
        tvn.setTreeViewAdapter();
    }


    // -------------------- private methods --------------------------------//
    private ArrayList<NodeInfo> setStringValueEntry(int lid, int aid) {
        ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
        // The first node is an AllAreas item with an empty name, acting as the root. Every special
        // work-flow type from the database follows at level aid, in the order returned.
        nodes.add(getNode(lid, new AllAreas("")));
        ArrayList<WoAuthType> atype = GenericDAO.getSPECIALWORKFLOW();
        for (WoAuthType at : atype) {
            nodes.add(getNode(aid, (IDryItem)at));
        }
        return nodes;
    }


    private NodeInfo getNode(int level, String uid, String nm) {
        return new NodeInfo(level, uid, nm);
    }


    private NodeInfo getNode(int level, IDryItem entry) {
        return getNode(level, entry.Id(), entry.Name());
    }


    /**
     * Looks up the tree view on first use and caches it in _listControl.
     */
    private TreeViewList listControl() {
        if (_listControl == null) {
            _listControl = (TreeViewList) findViewById(R.id.mainTreeView);
        }
        return _listControl;
    }


    class ChromeClient extends WebChromeClient {

        /**
         * Returning true tells the WebView the alert is handled here. The page's script waits
         * until result.confirm() runs, so the dialog cannot be cancelled and only OK closes it.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Use app dialog
            new AlertDialog.Builder(SpecialWorkAuthActivity.this).setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();
            return true;
        }
    }


    /**
     * Downloads the file at the first URL argument to temp.pdf at the root of external storage and
     * returns "SUCCESS" or "FAILED". A progress dialog shows while it runs.
     */
    class DownloadTask extends AsyncTask<String,Integer,String> {
        String _fileName;
        ProgressScreenDialog pdlg;

        @Override
        public void onPreExecute(){
            pdlg = new ProgressScreenDialog(SpecialWorkAuthActivity.this,"Downloading file...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                URL url = new URL(aurl[0]);
                HttpsURLConnection connection =Utils.getUrlConnection(url);

                _fileName = "temp.pdf";
                // With HttpURLConnection, getInputStream throws for an error status, and that
                // exception lands in the catch and yields "FAILED". Any other status besides 200
                // also fails here, before the file is opened.
                InputStream iStream = connection.getInputStream();
                final String contentType = connection.getContentType();
                int httpResp = connection.getResponseCode();
                if (httpResp != 200)
                    return "FAILED";

                // Need to add option for changing the filename...TO-DO
                File mFile = new File(Environment.getExternalStorageDirectory()+ "/"+_fileName);
                FileOutputStream mFileOutputStream = new FileOutputStream(mFile);
                BufferedOutputStream bufOutStream = new BufferedOutputStream(mFileOutputStream, 2048);
                final byte[] buf = new byte[2048];
                int ret = 0;
                // Copies the body in 2048-byte chunks until read returns -1 at the end of the
                // stream. A failure part-way leaves a partial file and returns "FAILED".
                while ((ret = iStream.read(buf, 0, buf.length)) != -1) {
                    bufOutStream.write(buf, 0, ret);
                }
                bufOutStream.flush();
                bufOutStream.close();
                return "SUCCESS";
            } catch (Throwable t) {
                ;
            }
            return "FAILED";
        }


        public void onPostExecute(final String result) {
            // onPostExecute already runs on the UI thread, so this Runnable runs straight away.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Nothing happens without the progress dialog. On success, the file path is
                    // stored in CachedInfo.REPORT_FILE_NAME before the PDF viewer opens; otherwise
                    // a toast reports the failure.
                    if (pdlg != null) {
                        pdlg.dismiss();
                        pdlg.cancel();
                        if ("SUCCESS".equalsIgnoreCase(result)) {
                            CachedInfo.REPORT_FILE_NAME = Environment.getExternalStorageDirectory()+ "/"+_fileName;
                            Utils.invokeDocViewer(SpecialWorkAuthActivity.this, "application/pdf");
                            return;
                        }
                        Utils.showToast(SpecialWorkAuthActivity.this,"Download failed...");
                    }
                }
            });
        }

    }

}
