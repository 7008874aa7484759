/*
 * Runs one background HTTP GET against the service URL to fetch loss data, stores the result
 * through the parsing and DAO helpers, then routes the outcome back to whichever screen started
 * it. A constructor fixes the mode (by loss ID, by claim or owner details, or equipment under a
 * loss) and the calling Fragment or Activity. downloadLossInfo or downloadEquipmentUnderLoss then
 * builds a header/body/footer query string and calls execute. doInBackground fetches the response,
 * rewrites ampersands, saves a copy and parses it according to the mode, setting _errorResponse on
 * failure. onPostExecute closes the progress dialog and hands the text to showNotification, which
 * picks the screen callback from the mode, the caller type and that flag.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.AddAssetsToMasterActivity;
import com.fenrotix.mitigation.CreateLossActivity;
import com.fenrotix.mitigation.LossSearchActivity;
import com.fenrotix.mitigation.MyLoss;
import com.fenrotix.mitigation.TabsFragmentActivity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Each instance can run only once, because AsyncTask rejects a second execute, so a new handler is
 * needed for every download.
 */
public class LossDownloadHandler extends AsyncTask<String, Integer, String> {

    /**
     * Download option values; this class forwards the chosen option to ParsingUtil without reading
     * it itself.
     */
    public static final int OVERWRITE = 1;
    public static final int RETAIN_MODIFIED = 2;
    public static final int RETAIN_NEW = 3;

    /**
     * _downloadMode=1 if downloading by owner/claim info.<br/>
     * _downloadMode=2 if downloading by LossID.<br/>
     * _downloadMode=3 if downloading equipments by LossID and ContentId <br/>
     */
    private static final int DOWNLOAD_BY_OWNER_INFO = 1;
    private static final int DONLOAD_BY_LOSSID = 2;
    private static final int DOWNLOAD_EQP = 3;

    /**
     * Flag if response is in error format.
     */
    private boolean _errorResponse;
    /**
     * When true, the loss-ID request uses the alternate footer value; only the constructors that
     * take a boolean getAllLossInfo set it.
     */
    private boolean _getLatestSelected;
    /**
     * In equipment mode, parse the response as loss info instead of content detail.
     */
    private boolean _downloadLoss;
    /**
     * Fragment activity calling downloadActivity. * Activity can be LossSearchActivity/CreateLossActivity/MyLoss
     */
    private Fragment _act;
    /**
     * Calling screen when it is a plain Activity (then _act is null).
     */
    private Activity _activity;

    /**
     * Callback used only for CreateLossActivity callers, to save the loss or change screen;
     * constructors without a handler argument leave it null.
     */
    private CreateLossActivityHandler mHandler;

    /**
     * _downloadMode = 1 if downloading by owner/claim info.<br/>
     * _dowloadMode = 2 if downloading by LossID.<br/>
     */
    private int _downloadMode;

    /**
     * Base endpoint; each download method appends "?" and the query string to it before executing.
     */
    private String _url = Constants.SERIVCE_URL;
    /**
     * In CreateLossActivity, true shows "Downloading.." and false shows "Searching...".
     */
    private boolean _fromDialog = true; //used for create loss

    /**
     * Set true in onPreExecute and false in onPostExecute, so other code can check whether the
     * progress dialog is up.
     */
    public boolean _isDialogShowing;
    NotificationManager notificationManager = null;

    /**
     * Created in onPreExecute only for LossSearchActivity, MyLoss and CreateLossActivity callers;
     * for other callers it stays null, and the try blocks around show and dismiss catch the
     * resulting failure.
     */
    private ProgressScreenDialog _dialog;

    /**
     * searchbyownerinfo/LossId
     */

    private String _lossId;
    private String _claimNum;
    private String _lossNum;
    private String _ownerName;
    private String _franchise;
    /**
     * Forwarded to ParsingUtil for loss-ID downloads; it is zero unless the four-argument
     * constructor set it.
     */
    private int _downlodOption;
    /**
     * If true retrieves the losses assigned to the supervisor.
     */
    private boolean _fetchAssignedLoss = false;

    /**
     * Reference type for equipment lookups, handed back to
     * AddAssetsToMasterActivity.showEquipmentsUnderLoss after the download.
     */
    private String _refType;

    public LossDownloadHandler(Fragment act, String lossNum) {
        _act = act;
        _lossId = lossNum;
        _downloadMode = DONLOAD_BY_LOSSID;
        _getLatestSelected = false;
    }

    public LossDownloadHandler(Fragment act, String lossNum , CreateLossActivityHandler handler) {
        _act = act;
        _lossId = lossNum;
        mHandler = handler;
        _downloadMode = DONLOAD_BY_LOSSID;
        _getLatestSelected = false;
    }

    public LossDownloadHandler(Fragment act, String claimNum, String lossNum, String ownerName, String franchise) {
        _act = act;
        _claimNum = claimNum;
        _lossNum = lossNum;
        _ownerName = ownerName;
        _franchise = franchise;
        _downloadMode = DOWNLOAD_BY_OWNER_INFO;
        _getLatestSelected = false;
    }

    /**
     * Stores cid as the reference type; the Activity overload switches the mode to equipment
     * afterwards.
     */
    public LossDownloadHandler(Fragment act, String lossNum, String cid) {
        _act = act;
        _lossId = lossNum;
        _refType = cid;
        _downloadMode = DONLOAD_BY_LOSSID;
        _getLatestSelected = false;
    }

    public LossDownloadHandler(Fragment act, String lossNum, boolean getAllLossInfo) {
        _act = act;
        _downloadMode = DONLOAD_BY_LOSSID;
        _lossId = lossNum;
        _getLatestSelected = getAllLossInfo;
    }

    public LossDownloadHandler(Fragment act, String lossNum, boolean getAllLossInfo, int downloadOption) {
        _act = act;
        _downloadMode = DONLOAD_BY_LOSSID;
        _lossId = lossNum;
        _getLatestSelected = getAllLossInfo;
        _downlodOption = downloadOption;
    }

    /**
     * For an assigned-loss fetch the mode stays loss-ID, so the SAX branch parses the result,
     * while the header, body and parser choice switch on _fetchAssignedLoss.
     */
    public LossDownloadHandler(Fragment act, boolean fetchAssignedLoss) {
        _act = act;
        _fetchAssignedLoss = fetchAssignedLoss;
        _downloadMode = DONLOAD_BY_LOSSID;
    }

    /**
     * Activity overloads delegate with a null Fragment, so getActivity falls back to _activity and
     * every instanceof check on _act fails.
     */
    public LossDownloadHandler(Activity act, boolean fetchAssignedLoss) {
        this((Fragment) null, fetchAssignedLoss);
        _activity = act;
    }

    public LossDownloadHandler(Activity act, String lossNum) {
        this((Fragment) null, lossNum);
        _activity = act;
    }

    /**
     * Delegation sets loss-ID mode first, so the override to DOWNLOAD_EQP has to come after it.
     */
    public LossDownloadHandler(Activity act, String lossNum, String cid) {
        this((Fragment) null, lossNum, cid);
        _activity = act;
        _downloadMode = DOWNLOAD_EQP;
    }

    public LossDownloadHandler(Activity act, String claimNum, String lossNum, String ownerName, String franchise) {
        this((Fragment) null, claimNum, lossNum, ownerName, franchise);
        _activity = act;
    }

    /**
     * Resolves the host Activity: the fragment's activity when a Fragment was given, otherwise the
     * stored Activity.
     */
    private Activity getActivity() {
        return _act != null ? _act.getActivity() : _activity;
    }

    /**
     * Constructor for searching losses by claim/owner info.
     * @param act
     * @param claimNum
     * @param lossNum
     * @param ownerName
     * @param franchise
     * @param handler
     * @param fromDialog
     */
    public LossDownloadHandler(Fragment act, String claimNum, String lossNum, String ownerName, String franchise, CreateLossActivityHandler handler ,boolean fromDialog) {
        this(act, claimNum, lossNum, ownerName, franchise);
        _fromDialog = fromDialog;
        mHandler = handler;
    }

    public void downloadLoss() {
        downloadLossInfo();
        downloadLossActionItems();
    }

    public void downloadLossInfo() {
        // The three name/value pairs become header=...&body=...&footer=... in
        // getQueryStringForGetRequest; the values are appended without URL-encoding.
        String[][] data = new String[3][2];
        data[0][0] = "header";
        data[0][1] = getHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password);
        // The key is set before branching so that both paths send a body entry.
        data[1][0] = "body";
        if (!_fetchAssignedLoss) {
            if (_downloadMode == DONLOAD_BY_LOSSID) {
                data[1][1] = StringUtil.getLossSearchXml(_lossId);
            }
			else {
            	// Any mode other than loss-ID builds a claim search body; MyLoss callers use the
            	// Le variant of the search XML and others the standard one, both with the
            	// franchise XML-escaped.
            	if (_act instanceof MyLoss)
            		data[1][1] = StringUtil.getLossSearchXmlLe(_claimNum,
            				_lossNum, _ownerName, StringUtil.forXML(_franchise));
            	else
            		data[1][1] = StringUtil.getLossSearchXml(_claimNum, _lossNum, _ownerName, StringUtil.forXML(_franchise));
            }
            data[2][0] = "footer";
            // The footer value depends on _getLatestSelected, which comes from the constructors'
            // getAllLossInfo argument.
            if (!_getLatestSelected)
                data[2][1] = "bb";
            else
                data[2][1] = "G";
        } else {
            // An assigned-loss fetch sends the last stored download date as the body, with an
            // empty footer.
            String assignedLossDownloadDate = StringUtil.toString(GenericDAO.getAssignedLossDownloadDate());
            if (!StringUtil.isEmpty(assignedLossDownloadDate)) {
                // Escapes the date by hand for the query: each space becomes %20, each colon %3A
                // and each slash %2F; an empty date is sent as is.
                assignedLossDownloadDate = assignedLossDownloadDate.replaceAll(" ", "%20").
                        replaceAll(":", "%3A").replaceAll("/", "%2F");
            }
            data[2][0] = "footer";
            data[1][1] = assignedLossDownloadDate;
            data[2][1] = "";
        }
        // execute hands the URL to doInBackground on a worker thread; onPreExecute and
        // onPostExecute run on the UI thread.
        _url += "?" + getQueryStringForGetRequest(data);
        this.execute(_url);
    }

    /**
     * Called from onPostExecute with the response text. The order of checks matters: empty input
     * is handled first, then the error flag, then the success path for each mode.
     */
    private void showNotification(String input) {
        if (StringUtil.isEmpty(input)) {
            // An empty response with cached losses already present counts as done:
            // CreateLossActivity lists them, and every caller returns here.
            if ((CachedInfo._vLosses != null) && (CachedInfo._vLosses.size() != 0)) {
                if (_act instanceof CreateLossActivity) {
                    ((CreateLossActivity) _act).showAvailableLossList();
                }
                return;
            }
            // With an empty response and nothing cached, CreateLossActivity saves the loss as new;
            // other callers fall through to the checks below.
            if ((_act instanceof CreateLossActivity)) {
                mHandler.saveLoss();
                return;
            }
        }
        if (_errorResponse) {
            try {
                if (_act != null || _activity != null) {
                    // Replaces an empty error response with a readable text when no losses are
                    // cached.
                    if (StringUtil.isEmpty(input) && ((CachedInfo._vLosses == null)
                            || (CachedInfo._vLosses.size() == 0)))
                        input = "Response is empty";
                    // CreateLossActivity saves the loss even after a failed search instead of
                    // showing an error.
                    if (!(_act instanceof CreateLossActivity))
                        HttpUtils.notifyHttpErrorResponse(getActivity(),
                            input, "Download Failed");
                    else
                        mHandler.saveLoss();
                }
            } catch (Throwable e) {
                e.printStackTrace();

            }
            return;
        }

        // Claim search results were already stored in doInBackground, so each caller type
        // refreshes from that stored state.
        if (_downloadMode == DOWNLOAD_BY_OWNER_INFO) {
            if (_act instanceof LossSearchActivity) {
                try {
                    final LossSearchActivity la = (LossSearchActivity) _act;
                    // runOnUiThread runs the refresh at once, since this point is reached from
                    // onPostExecute on the UI thread.
                    la.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            la.displayList();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (_act instanceof CreateLossActivity) {
                if ((CachedInfo._vLosses != null)
                        && (CachedInfo._vLosses.size() != 0)) {
                    ((CreateLossActivity) _act).showAvailableLossList();
                } else {
                    mHandler.saveLoss();
                }
            } else if (_act instanceof MyLoss) {
                ((MyLoss) _act).showAvailableLossList();
            } else if (_activity instanceof AddAssetsToMasterActivity) {
                ((AddAssetsToMasterActivity) _activity).addLossRows();
            }
        } else if (_downloadMode == DOWNLOAD_EQP) {
            if (_activity instanceof AddAssetsToMasterActivity)
                ((AddAssetsToMasterActivity) _activity).showEquipmentsUnderLoss(_lossId, _refType);
        } else if (_downloadMode == DONLOAD_BY_LOSSID) {
            // Success is judged by reading back the loss whose ID is stored under the LOSSID key;
            // the second argument is passed as given.
            Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
            if (loss != null) {
                try {
                    showSuccessMessage(Messages.LOSS_DOWNLOAD_COMPLETE_MESSAGE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
				// When the loss is missing, a CreateLossActivity caller moves to the next screen
				// instead of reporting an error.
				if (_act instanceof CreateLossActivity) {
					try {
						mHandler.changeScreen();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {

                // The flag is set before recursing, so the second call takes the error branch and
                // returns, which ends the recursion; for example, a loss-ID download that stored
                // nothing passes "Loss Information not found!" to notifyHttpErrorResponse.
                _errorResponse = true;
                showNotification("Loss Information not found!");
				}
            }
        }
    }

    /**
     * Shows an OK dialog; pressing OK rebuilds the MyLoss list and, inside TabsFragmentActivity,
     * switches to the first tab.
     */
    private void showSuccessMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Information");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (_act instanceof MyLoss)
                    ((MyLoss) _act).buildLossList();
                if (getActivity() instanceof TabsFragmentActivity)
                    ((TabsFragmentActivity) getActivity()).mTabHost.setCurrentTab(0);
            }
        });
        builder.show();
    }

    @Override
    protected String doInBackground(String... url) {
        // Starts empty, so a failure before the fetch returns an empty string, which
        // showNotification checks before the error flag.
        String xml = "";
        _errorResponse = false;
        try {
            xml = HttpUtils.getHttpGetResponse(url[0]);
            // An invalid server reply skips parsing and is returned raw with the error flag set,
            // so the raw text is what the error path shows.
            if (!HttpUtils.isValidResponseFromServer(xml)) {
                _errorResponse = true;
                return xml;
            }
            // Strips every "amp;", so an escaped "&amp;" becomes "&", then turns each "&" into %26
            // before parsing.
            xml = xml.replaceAll("amp;", "");
            xml = xml.replaceAll("&", "%26");
            xml = xml.replaceAll("&amp;", "%26");
            try {
                // Keeps a copy of the rewritten response as lossresponse.txt in app-private
                // storage; any write failure is ignored.
                FileOutputStream fs = new FileOutputStream(new File(getActivity().getFilesDir(), "lossresponse.txt"));
                fs.write(xml.getBytes());
                fs.flush();
                fs.close();
            } catch (Throwable t) {
            }
            if (_downloadMode == DONLOAD_BY_LOSSID) {
                byte[] bytes = xml.getBytes();
                ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                // Assigned-loss fetches use the boolean ParsingUtil constructor; other loss-ID
                // downloads pass the mode, the download option and the loss ID.
                ParsingUtil record_handler = !_fetchAssignedLoss ? new ParsingUtil(DONLOAD_BY_LOSSID, _downlodOption, _lossId) : new ParsingUtil(true);
                XMLReader xr = sp.getXMLReader();
                // The entity and DOCTYPE features are set inside their own try, so an unsupported
                // feature only prints a trace and parsing still runs.
                try {
                    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                xr.setContentHandler(record_handler);
                // The content handler does the storing while it parses; an exception here is
                // caught below and marks the download as failed.
                xr.parse(new InputSource(new StringReader(xml)));
                is.close();
                // The assigned-loss date advances only after the parse has succeeded.
                if (_fetchAssignedLoss) {
                    updateAssignLossDownloadDate(xml);
                }
                Utils.updateTrips(_lossId); // update trip status for the downloaded loss.
            } else if (_downloadMode == DOWNLOAD_BY_OWNER_INFO) {
                // Repeats the ampersand rewrite before the claim-search parser stores the losses.
                xml = xml.replaceAll("amp;", "");
                xml = xml.replaceAll("&", "%26");
                xml = xml.replaceAll("&amp;", "%26");
                new ParsingUtil().parseLossInfo(xml);
            } else if (_downloadMode == DOWNLOAD_EQP) {
                // _downloadLoss selects loss-info parsing over content-detail parsing for
                // equipment downloads.
                if (_downloadLoss) {
                    xml = xml.replaceAll("amp;", "");
                    xml = xml.replaceAll("&", "%26");
                    xml = xml.replaceAll("&amp;", "%26");
                    new ParsingUtil().parseLossInfo(xml);
                } else {
                    xml = xml.replaceAll("amp;", "");
                    xml = xml.replaceAll("&", "%26");
                    xml = xml.replaceAll("&amp;", "%26");
                    new ParsingUtil().processContentDetailInfo(xml);
                }
            }
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            _errorResponse = true;
            e.toString();
            e.printStackTrace();
        }
        // Returns the rewritten text on success, or the raw reply when the server check failed.
        return xml;
    }

    /**
     * Reads the ReturnMessage elements from the response and stores the date they carry; parse and
     * storage failures are swallowed, so the download still reports normally.
     */
    private void updateAssignLossDownloadDate(String xml) {
        Document doc;
        NodeList node;
        try {
            doc = ParsingUtil.getXmlDocument(xml);
            node = doc.getElementsByTagName("ReturnMessage");
            processMessageData(node);
        } catch (Throwable t) {

        }
    }

    private void processMessageData(NodeList list) {
        NodeList child;
        Node node;
        ContentValues values = null;
        String str = "", nodename = null;
        try {
            values = new ContentValues();
            int size = list.getLength();
            int childsize;
            for (int i = 0; i < size; i++) {
                node = list.item(i);
                values = new ContentValues();
                child = node.getChildNodes();
                childsize = child.getLength();
                // Scans the child nodes, skipping text nodes, until it finds one named Message in
                // any case.
                for (int j = 0; j < childsize; j++) {
                    node = child.item(j);
                    nodename = StringUtil.toString(node.getNodeName());
                    if ("#text".equalsIgnoreCase(nodename)) {
                        continue;
                    }
                    // An element with no child yields an empty string rather than null.
                    if (node.getFirstChild() != null)
                        str = StringUtil.toString(node.getFirstChild().getNodeValue());
                    else
                        str = "";
                    if ("Message".equalsIgnoreCase(nodename)) {
                        // Each "T" in the message becomes a space before the value is stored.
                        str = convertToDate(str);
                        values.put("CONFIG_VALUE", str);
                        values.put("USER_ID", SupervisorInfo.supervisor_id);
                        values.put("TYPE", "LOSSDOWNLOADDATE");
                        break;
                    }
                }

                DBHelper dbHelper = DBInitializer.getDbHelper();
                // The first download inserts a LOSSDOWNLOADDATE row for the supervisor; later
                // downloads update that row with the new values.
                if (StringUtil.isEmpty(GenericDAO.getAssignedLossDownloadDate())) {
                    CustomSQLHelper.insertRowToUserConfig(SupervisorInfo.supervisor_id, "LOSSDOWNLOADDATE", str);
                } else {
                    dbHelper.updateRow2("USERCONFIGURATIONS", values, "USER_ID=? AND TYPE='LOSSDOWNLOADDATE'", SupervisorInfo.supervisor_id);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Replaces every "T" in the string with a space; the input must not be null.
     */
    private String convertToDate(String str) {
        return str.replaceAll("T", " ");
    }

    @Override
    protected void onPreExecute() {
        // The flag is set before the dialog is built, so the task counts as busy from the start.
        this._isDialogShowing = true;
        if (_act instanceof LossSearchActivity)
            _dialog = new ProgressScreenDialog(_act.getActivity(), "Downloading..");
        else if (_act instanceof MyLoss) {
            _dialog = new ProgressScreenDialog(_act.getActivity(), "Downloading..");
            _dialog.setCancelable(false);
            _dialog.setCanceledOnTouchOutside(false);
        }
        else if (_act instanceof CreateLossActivity) {
            // fromDialog false means a search, so the label reads "Searching..."; the field
            // defaults to true.
            if (!_fromDialog)
                _dialog = new ProgressScreenDialog(_act.getActivity(), "Searching...");
            else
                _dialog = new ProgressScreenDialog(_act.getActivity(), "Downloading..");
        }
        try {
            _dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String xml) {
        try {
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Throwable th) {
        }
        try {
            // Dismiss is guarded because _dialog is null for callers without a matching screen
            // type.
            _dialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        _isDialogShowing = false;
        // Runs after the dialog is dismissed and _isDialogShowing is cleared, so the callbacks see
        // the task as finished.
        showNotification(xml);
        try {
            ArrayList<Loss> list = GenericDAO.getLoss();
            // With four stored losses, for example, the index becomes 3; a null or empty list
            // leaves it unchanged.
            if (list != null && list.size() > 0) {
                // point the loss index at the last loss.
                Utils.setLossIndex(list.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the service action: ASSIGNEDLOSSES for assigned fetches, otherwise MITIGATIONLOSSES in
     * loss-ID mode and SEARCHCLAIMS in the other modes; the franchise is XML-escaped.
     */
    private String getHeader(String id, String password) {
        String withAction = "";
        if (!_fetchAssignedLoss)
            withAction = (_downloadMode == DONLOAD_BY_LOSSID ? "MITIGATIONLOSSES" : "SEARCHCLAIMS");
        else if (_fetchAssignedLoss)
            withAction = ("ASSIGNEDLOSSES");

        return StringUtil.getUrlHeader(getActivity(), id, password, withAction,
                StringUtil.forXML(SupervisorInfo.supervisor_franchise), "", SupervisorInfo.supervisor_lickey);
    }

    /**
     * Joins the pairs as key=value& and then drops the final "&": {header,H},{body,B},{footer,bb}
     * gives header=H&body=B&footer=bb. An empty array would make substring throw.
     */
    private String getQueryStringForGetRequest(String[][] values) {
        StringBuilder sb = new StringBuilder();
        for (String[] value : values) {
            sb.append(value[0]).append("=").append(value[1]).append("&");
        }
        String query = sb.toString();
        query = query.substring(0, query.length() - 1);
        return query;
    }

    /**
     * Download Equipments under the current loss.
     *
     * @param refType reference type passed in the request header
     */
    public void downloadEquipmentUnderLoss(String refType) {
        String[][] data = new String[3][2];
        data[0][0] = "header";
        // Uses the equipment header with the loss ID and reference type, under the action
        // AT_GETCONTENTDETAIL.
        data[0][1] = StringUtil.getUrlHeaderForEqUnderLoss(getActivity(), SupervisorInfo.supervisor_id,
                SupervisorInfo.supervisor_password, "AT_GETCONTENTDETAIL", StringUtil.forXML(SupervisorInfo.supervisor_franchise),
                "", SupervisorInfo.supervisor_lickey, _lossId, refType);
        // current date-time as the body
        String time = StringUtil.formatDateInYears(Calendar.getInstance().getTime());
        // Each space becomes "T" and each colon %3A, so a time such as 10:30 goes into the body as
        // 10%3A30.
        time = time.replace(" ", "T").replace(":", "%3A");
        data[1][0] = "body";
        data[1][1] = time;
        data[2][0] = "footer";
        // The footer sends the literal text "null".
        data[2][1] = "null";
        _url += "?";
        _url += getQueryStringForGetRequest(data);
        // Like downloadLossInfo, this calls execute, so only one of the two can be called per
        // instance.
        this.execute(_url);
    }

    private void downloadLossActionItems() {
    }
}
