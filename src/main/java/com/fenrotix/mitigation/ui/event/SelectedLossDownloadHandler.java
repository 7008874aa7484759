/*
 * Downloads the selected losses in the background, one HTTP GET per loss GUID, and feeds each
 * non-empty XML reply to a SAX reader whose content handler is ParsingUtil(2). A progress dialog
 * is shown before the work and closed after it. doInBackground returns "" when the loop completes
 * and null when anything throws, which stops the remaining downloads. On null a retry toast is
 * shown; otherwise an UpdatedLossSelectActivity is finished.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenrotix.mitigation.UpdatedLossSelectActivity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SelectedLossDownloadHandler extends AsyncTask<String,Integer,String> {
    private Activity _act;
    private ArrayList<String> _alLossIdNbs;
    private ArrayList<String> _alLossGuId;
    private ProgressScreenDialog _dialog;

    public SelectedLossDownloadHandler(Activity act, ArrayList<String> alLossId, ArrayList<String> gudIdlist) {
        _act = act;
        _alLossIdNbs = alLossId;
        _alLossGuId = gudIdlist;
    }

    @Override
    public String doInBackground(String... strings) {
        try {
            String[][] lossSearchCriteria;
            // A throwable from any GUID ends the whole loop, so later GUIDs are not requested.
            for (String guId : _alLossGuId) {

                String url = Constants.SERIVCE_URL;
                // Three name/value pairs (header, body, footer "G") are joined into the query
                // string by getQueryStringForGetRequest.
                lossSearchCriteria = new String[3][2];
                lossSearchCriteria[0][0] = "header";
                lossSearchCriteria[0][1] = getHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password);

                lossSearchCriteria[1][0] = "body";
                lossSearchCriteria[1][1] = StringUtil.getLossSearchXml(guId);

                lossSearchCriteria[2][0] = "footer";
                lossSearchCriteria[2][1] = "G";
                // The values are appended without URL encoding.
                String str = HttpUtils.getHttpGetResponse(url + "?" + getQueryStringForGetRequest(lossSearchCriteria));

                if (!StringUtil.isEmpty(str)) {
                    // replace ampersand characters so that the response can be parsed as XML
                    str = str.replaceAll("amp;", "");
                    // Runs after "amp;" has been removed, so "&amp;" has already become "&"; for
                    // example "A&amp;B" becomes "A&B" and then "A%26B".
                    str = str.replaceAll("&", "%26");
                    str = str.replaceAll("&amp;", "%26");

                    str.getBytes();

                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    SAXParser saxParser = factory.newSAXParser();
                    XMLReader xmlReader = saxParser.getXMLReader();
                    try {
                        // Asks the parser to turn off external general entities and DOCTYPE
                        // declarations; if a feature is not supported, the exception is printed
                        // and parsing goes ahead.
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    xmlReader.setContentHandler(new ParsingUtil(2));
                    // Parses the reply from memory; a parse error reaches the outer catch and
                    // stops the download.
                    xmlReader.parse(new InputSource(new StringReader(str)));
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return "";
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        _dialog = new ProgressScreenDialog(_act, "Downloading...");
        _dialog.show();
    }

    @Override
    public void onPostExecute(String str) {
        // Dismissed on success and on failure, before the result is checked.
        if (null != _dialog) {
            _dialog.dismiss();
            _dialog = null;
        }

        // null comes only from the catch; "" means success even when the list was empty or every
        // reply was blank.
        if (null == str) {
            Toast.makeText(_act, "Unable to download losses. Please try again.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Only an UpdatedLossSelectActivity is finished; any other activity stays open after a
            // successful download.
            if (_act instanceof UpdatedLossSelectActivity)
                _act.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private String getHeader(String userId, String pwd) {
        // Requests the MITIGATIONLOSSES operation with the password as given and an empty primary
        // account code.
        return StringUtil.getUrlHeader(_act, userId, pwd, "MITIGATIONLOSSES", StringUtil.forXML(SupervisorInfo.supervisor_franchise),
                "", SupervisorInfo.supervisor_lickey);
    }
    private String getQueryStringForGetRequest(String[][] urlArry) {
        StringBuilder queryStr = new StringBuilder();
        for (String[] aUrlArry : urlArry) {
            queryStr.append(aUrlArry[0]).append("=");
            queryStr.append(aUrlArry[1]).append("&");
        }
        // Drops the trailing "&", so header=H&body=B&footer=G& becomes header=H&body=B&footer=G;
        // this needs at least one pair, since an empty array would give substring(0, -1).
        queryStr = new StringBuilder(queryStr.substring(0, queryStr.length() - 1));
        return queryStr.toString();
    }
}
