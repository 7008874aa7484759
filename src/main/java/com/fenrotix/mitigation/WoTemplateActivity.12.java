package com.fenrotix.mitigation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WoTemplateActivity extends Fragment implements View.OnClickListener {
    public static String _woAuthId;

    private String _addNewCalled;

    private String _httpSrcUrl;

    private WebView _wViewHtml;

    boolean iFrameLoaded = false;

    int visibilityCode = 0;

    ProgressDialog dlg, pdlg;



	class WVCLT extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                if ("TRUE".equalsIgnoreCase(_addNewCalled)) {
                    _addNewCalled = "false";
                    return;
                }

                final HashMap<String, String> alMap = getDataScriptNames();
                if (alMap != null && !alMap.isEmpty()) {
                    final Iterator itr = alMap.keySet().iterator();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                String script = alMap.get(key);
                                String manualValue = GenericDAO.getManualDataUsingKey(_woAuthId, key, "DPD");
                                if (manualValue != null) {
                                    manualValue = escapeJsString(manualValue.replace("\\", "\\\\"));
                                }
                                // setValue
                                Utils.loadUrlInWebView(_wViewHtml, "javascript:setValue('" + escapeJsString(key) + "','" + manualValue + "')");
                                //execute external js
                                if (!StringUtil.isEmpty(script)) {
                                    Utils.loadUrlInWebView(_wViewHtml, "javascript:" + script);
                                }
                                if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                                    Utils.loadUrlInWebView(_wViewHtml, "javascript:disableControls('" + key + "')");
                                }
                            }
                        }
                    });
                }

                final ArrayList<String> taKeys = getTextAreaKeys();
                if (taKeys != null && taKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String key : taKeys) {
                                String manualValue = GenericDAO.getManualDataUsingKey(_woAuthId, key, "TA");
                                manualValue = escapeJsString(decodeHtmlForTextBox(manualValue));
                                Utils.loadUrlInWebView(_wViewHtml, "javascript:setValue('" + escapeJsString(key) + "','" + manualValue + "')");
                                if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                                    Utils.loadUrlInWebView(_wViewHtml, "javascript:disableControls('" + key + "')");
                                }
                            }
                        }
                    });
                }

                final ArrayList<String> tbKeys = getTextBoxKeys();
                if (tbKeys != null && tbKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String key : tbKeys) {
                                String manualValue = GenericDAO.getManualDataUsingKey(_woAuthId, key, "TB");
                                manualValue = escapeJsString(decodeHtmlForTextBox(manualValue));
                                _wViewHtml.loadUrl("javascript:setValue('" + escapeJsString(key) + "','" + manualValue + "')");
                                boolean isAuthorizeSaved = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
                                boolean isEmailed = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));
                                visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
                                String template_store_id = GenericDAO.getTemplateStoreIdByVersion(_woAuthId, Utils.getKeyValue("LOSSID"), "1", 1);
                                boolean templateStoreSaved = StringUtil.isEmpty(template_store_id);

                                if (isAuthorizeSaved || isEmailed) {
                                    if (visibilityCode == 0) {
                                        Utils.loadUrlInWebView(_wViewHtml, "javascript:disableControls('" + key + "')");
                                        Utils.loadUrlInWebView(_wViewHtml, "javascript:disableControls('btnAdd')");
                                    }
                                }
                            }
                        }
                    });
                }

                final ArrayList<String> cbKeys = getRadioButtonKeys();
                if (cbKeys != null && cbKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String key : cbKeys) {
                                WoTemplateCheckBox cb = GenericDAO.getCheckBoxState(_woAuthId, key);
                                if (cb != null) {
                                    String checkVal = StringUtil.toString(cb.get_checked());
                                    if ("1".equalsIgnoreCase(checkVal) || "true".equalsIgnoreCase(checkVal)) {
                                        // setValue
                                        _wViewHtml.loadUrl("javascript:setCheckedTrue('" + key + "')");
                                    } else {
                                        _wViewHtml.loadUrl("javascript:setCheckedFalse('" + key + "')");
                                    }
                                    if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                                        _wViewHtml.loadUrl("javascript:disableControls('" + key + "')");
                                    }
                                }
                            }

                        }
                    });
                }


                HashMap<String, String> iframeMap = getIFrameSrcNames();
                // on KitKat and later the iframe is loaded only once
                if (Utils.isKitKat() && iFrameLoaded) {
                    return;
                }
                if (iframeMap != null && !iframeMap.isEmpty()) {
                    final Iterator srcItr = iframeMap.keySet().iterator();
                    if (srcItr.hasNext()) {
                        final String ifrmId = (String) srcItr.next();
                        _httpSrcUrl = iframeMap.get(ifrmId);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!StringUtil.isEmpty(_httpSrcUrl)) {
                                    if (_httpSrcUrl.contains("http") || _httpSrcUrl.contains("https")) {
                                        if (_httpSrcUrl.contains("?")) {
                                            _httpSrcUrl = _httpSrcUrl + "&" + getEncodedUserInfo();
                                        } else {
                                            _httpSrcUrl = _httpSrcUrl + "?" + getEncodedUserInfo();
                                        }

                                        Utils.loadUrlInWebView(_wViewHtml, "javascript:changeUrl('" + _httpSrcUrl + "','" + ifrmId + "')");
                                    }

                                } else {
                                    iFrameLoaded = true;
                                }
                            }
                        });

                    }
                }
                initPort();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private String escapeJsString(String value) {
            if (value == null) {
                return null;
            }
            return value.replace("'", "\\u0027")
                    .replace("\"", "\\u0022")
                    .replace("%", "\\u0025")
                    .replace("<", "\\u003C")
                    .replace("\r", "\\r")
                    .replace("\n", "\\n");
        }

        private String decodeHtmlForTextBox(String value) {
            value = Utils.getDecodingValue(value);
            value = value.replace("\\", "\\\\");
            value = value.replace("%20", " ");
            value = value.replace("%2526lt;", "<");
            value = value.replace("%2526gt;", ">");
            value = value.replace("&lt;", "<");
            value = value.replace("&gt;", ">");
            value = value.replaceAll("&amp;lt;", "<");
            value = value.replaceAll("&amp;gt;", ">");
            value = value.replaceAll("&amp;quot;", "\"");
            value = value.replaceAll("&#xD;&#xA;", "\r\n");
            value = value.replaceAll("&xD;", "\r");
            value = value.replaceAll("&amp;#xA;", "\\\\n");
            value = value.replaceAll("&#xA;", "\\\\n");
            return value;
        }

        @SuppressWarnings("deprecation")
        private String getEncodedUserInfo() {
            String encodedData = "";
            StringBuilder data = new StringBuilder();
            data.append("{UN : \"");
            data.append(SupervisorInfo.supervisor_name);
            data.append("\",LS : \"");
            data.append(Utils.getKeyValue("LOSSID"));
            data.append("\" }");
            encodedData = Base64.encodeToString(data.toString().getBytes(), Base64.DEFAULT);
            String decodedStr = new String(Base64.decode(encodedData, Base64.DEFAULT));
            String encodedStr = URLEncoder.encode(encodedData);
            String paramData = "params=" + data.toString();
            String itemKeyParam = wfItemKey();
            if (!StringUtil.isEmpty(itemKeyParam)) {
                paramData = paramData + "&WORKFLOW_ITEM_KEY=" + itemKeyParam;
            }
            return paramData;
        }

    }

    class LoadDataTaskHandler extends AsyncTask<String, Integer, String> {
        ProgressScreenDialog pdlg = null;

        LoadDataTaskHandler() {
            pdlg = new ProgressScreenDialog(getActivity(), "Loading Forms");
        }

        @Override
        public void onPreExecute() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pdlg.show();
                }
            });
        }

        @Override
        public String doInBackground(String... params) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildTreeNodeInfo();

                }
            });

            return "";
        }

        @Override
        public void onPostExecute(String fileLoc) {
            if (pdlg != null) {
                pdlg.dismiss();
            }
            pdlg = null;
        }
    }

    class NotifyServer extends AsyncTask<String, Integer, String> {
        static final String SRV_NAME = "UPWORKAUTHSIGNINFO";
        ProgressScreenDialog pdlg = null;
        String groupId = "";

        private String signIds, emailIds, notes;

        Dialog dlg;

        public NotifyServer(String signIds, String emailIds, String notes, Dialog dlg) {
            this.signIds = signIds;
            this.emailIds = emailIds;
            this.notes = notes;
            this.dlg = dlg;
        }

        @Override
        public void onPreExecute() {
            pdlg = new ProgressScreenDialog(getActivity(), "Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            String header = StringUtil.getUrlHeaderNoEmail(getActivity(), SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, SRV_NAME, StringUtil.forXML(SupervisorInfo.supervisor_franchise),
                    SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_lickey, "false");
            String url = Constants.SERIVCE_URL + "?header=" + header;

            String body = saveDataInTemplateStore(true);
            Utils.updateTemplate(_woAuthId, body, "1");
            Utils.updateCheckBox(_woAuthId, body, "1");

            StringUtil cr = new StringUtil();
            body = cr.getBodyForWoEmail(Utils.getKeyValue("LOSSID"));

            groupId = StringUtil.getGuid();
            String footer = getFooterXml();
            url += "&footer=" + footer;
            try {
                result = HttpUtils.getHttpPostResponse(url, body);
            } catch (Exception e) {
                result = e.toString();
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {

            if (pdlg != null) {
                pdlg.dismiss();
            }

            if (result.toUpperCase().contains("TRUE")) {
                Utils.showToast(getActivity(), "Successfully sent.");
                String[] signIdArray = parseSignatureIds();
                storeDataInTable(signIdArray);
                updateVerionId(Utils.getKeyValue("LOSSID"));
            } else {
                Utils.showToast(getActivity(), "Failed due to :" + result);
            }
            dlg.dismiss();
            doOnResume();
        }

        private void updateVerionId(String lossId) {
            Utils.updateVerionId(lossId);
        }

        private void storeDataInTable(String[] sigIdArray) {

            for (String sigId : sigIdArray) {
                ContentValues values = new ContentValues();
                values.put("GroupId", groupId);
                values.put("RequestId", StringUtil.getGuid());
                values.put("LossId", Utils.getKeyValue("LOSSID"));
                values.put("TemplateId", _woAuthId);
                values.put("SignatureId", sigId);
                values.put("EmailId", StringUtil.getEncodedData(emailIds));
                values.put("UploaderNote", StringUtil.toString(notes));
                values.put("UploadedBy", SupervisorInfo.supervisor_name);
                values.put("UploadedOn", StringUtil.getUTCTime2());
                final String insertStmt = "INSERT INTO WorkAuthSignRequestLog(GroupId,RequestId,LossId,TemplateId,SignatureId,EmailId,UploaderNote,UploadedBy,UploadedOn) VALUES(?,?,?,?,?,?,?,?,?)";
                try {
                    SQLiteStatement ppStmt = DBInitializer.getDbHelper().db.compileStatement(insertStmt);
                    ppStmt.clearBindings();
                    ppStmt.bindString(1, groupId);
                    ppStmt.bindString(2, StringUtil.getGuid());
                    ppStmt.bindString(3, Utils.getKeyValue("LOSSID"));
                    ppStmt.bindString(4, _woAuthId);
                    ppStmt.bindString(5, sigId);
                    ppStmt.bindString(6, StringUtil.getEncodedData(emailIds));
                    ppStmt.bindString(7, StringUtil.toString(notes));
                    ppStmt.bindString(8, SupervisorInfo.supervisor_name);
                    ppStmt.bindString(9, StringUtil.getUTCTime2());
                    ppStmt.executeInsert();
                } catch (Throwable t) {
                }
            }

        }

        private String[] parseSignatureIds() {
            String[] signIdArray = null;
            if (signIds.contains(",")) {
                signIdArray = signIds.split(",");
            } else {
                signIdArray = new String[]{signIds};
            }
            return signIdArray;
        }

        private String getFooterXml() {
            StringBuilder sbXml = new StringBuilder();
            sbXml.append("<ServiceDataModels>");
            sbXml.append("<SignInfo");
            sbXml.append(" Id=\"" + groupId + "\" ");
            sbXml.append(" LossId=\"" + Utils.getKeyValue("LOSSID") + "\" ");
            sbXml.append(" TemplateId=\"" + _woAuthId + "\" ");
            sbXml.append(" Active=\"true\" ");
            sbXml.append(" EmailId=\"" + emailIds + "\" ");

            notes = StringUtil.toString(notes);
            byte[] data = notes.getBytes();
            notes = com.fenrotix.mitigation.util.Base64.encodeToString(data, 0);

            sbXml.append(" UploaderNote=\"" + notes + "\"");
            sbXml.append("></SignInfo>");

            if (signIds.indexOf(",") > 0) {
                String[] signIdarr = signIds.split(",");
                for (String id : signIdarr) {
                    sbXml.append("<SignInfoDetail");
                    sbXml.append(" ParentId=\"" + groupId + "\"");
                    sbXml.append(" SignatureId=\"" + id + "\"");
                    sbXml.append("></SignInfoDetail>");
                }
            } else {
                sbXml.append("<SignInfoDetail");
                sbXml.append(" ParentId=\"" + groupId + "\"");
                sbXml.append(" SignatureId=\"" + signIds + "\" ");
                sbXml.append("></SignInfoDetail>");
            }

            sbXml.append("</ServiceDataModels>");

            String xmlBody = sbXml.toString();
            return URLEncoder.encode(xmlBody);
        }
    }

}
