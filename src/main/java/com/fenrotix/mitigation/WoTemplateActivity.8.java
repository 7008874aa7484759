package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.ui.ManualEntryDialog;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringEscapeUtils;

public class WoTemplateActivity extends Fragment implements View.OnClickListener {

    public static String _woAuthId;

    private WebView _wViewHtml;

    private boolean _completed = false;


    private String _html;

    private boolean _manualDataClicked;


    private HashMap<String, String> _hmSgnIdAndName = new HashMap<>();

    private ArrayList<String> alCols;

    private String _addNewCalled;

    // booleans to determine whether workFlow form or not
    public boolean isWorkFlowItem;


    // collections to save/restore text field values
    private ArrayList<String> _radioButtonData = new ArrayList<>();
    private ArrayList<String> _dropDownData = new ArrayList<>();
    ArrayList<String> _textAreaData = new ArrayList<>();
    HashMap<String, String> _hmTextAreaKeyValues = new HashMap<>();


    ArrayList<String> _textBoxData = new ArrayList<>();
    ArrayList<String> _divData = new ArrayList<>();
    public String _lastSelectedId;


    WebMessagePort webMessagePort;

    boolean iFrameLoaded = false;
    int visibilityCode = 0;

    int storeVersionNum = 1;

    public boolean formDirty = false;


    private void initPort() {
        WebMessagePort[] ports = _wViewHtml.createWebMessageChannel();
        webMessagePort = ports[0];
        webMessagePort.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
            @Override
            public void onMessage(WebMessagePort port, WebMessage message) {
                String data = message.getData();
                String[] dataArray = data.split("~");
                if (dataArray.length > 0) {
                    if ("CHECK_BOX".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String[] values = dataArray[0].split(",");
                        String chkBoxId = values[0];
                        String chkBxVal = values[1];
                        if (!(GenericDAO.isWorkAuthorizationSaved(_woAuthId))) {
                            String currentDateTimeString = StringUtil.getUTCTime2();
                            if (!(GenericDAO.isWorkAuthorizationSaved(_woAuthId))) {
                                storeDataInCheckBoxTable(chkBoxId, chkBxVal, currentDateTimeString);
                                formDirty = true;
                            }
                        } else if (visibilityCode == 1) {
                            String currentDateTimeString = StringUtil.getUTCTime2();
                            storeDataInCheckBoxTable(chkBoxId, chkBxVal, currentDateTimeString);
                            formDirty = true;
                        } else {
                            Utils.showToast(getActivity(), "Changes not applied, because form is already signed.", Toast.LENGTH_LONG);
                        }
                    } else if ("SIGNATURE".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String[] values = dataArray[0].split("__");
                        String signId = values[0];
                        String radioVals = "";
                        try {
                            radioVals = values[1];
                        } catch (Throwable thr) {

                        }
                        String dropDownVals = "";
                        try {
                            dropDownVals = values[2];
                        } catch (Throwable thr) {

                        }
                        String textAreaVals = "";
                        try {
                            textAreaVals = values[3];
                        } catch (Throwable thr) {

                        }
                        String divFieldVals = "";
                        try {
                            divFieldVals = values[4];
                        } catch (Throwable thr) {

                        }
                        _textBoxData = new ArrayList<>();
                        _textAreaData = new ArrayList<>();
                        _radioButtonData = new ArrayList<>();
                        _dropDownData = new ArrayList<>();
                        _divData = new ArrayList<>();
                        String signName = _hmSgnIdAndName.get(signId);
                        alCols = ParsingUtil.GetManualDataList(_html);
                        if (!StringUtil.isEmpty(signId)) {
                            StringTokenizer st = new StringTokenizer(signId, "^");
                            while (st.hasMoreTokens()) {
                                String cId = st.nextToken();
                                _textBoxData.add(cId);
                            }
                        }
                        if (!StringUtil.isEmpty(divFieldVals)) {
                            StringTokenizer st = new StringTokenizer(divFieldVals, "^");
                            while (st.hasMoreTokens()) {
                                String cId = st.nextToken();
                                _divData.add(cId);
                            }
                        }
                        if (!StringUtil.isEmpty(radioVals)) {
                            StringTokenizer st = new StringTokenizer(radioVals, "^");
                            while (st.hasMoreTokens()) {
                                String cId = st.nextToken();
                                _radioButtonData.add(cId);
                            }
                        }
                        if (!StringUtil.isEmpty(textAreaVals)) {
                            StringTokenizer st = new StringTokenizer(textAreaVals, "^");
                            while (st.hasMoreTokens()) {
                                String cId = st.nextToken();
                                _textAreaData.add(cId);
                            }
                        }
                        if (!StringUtil.isEmpty(dropDownVals)) {
                            StringTokenizer st = new StringTokenizer(dropDownVals, "^");
                            while (st.hasMoreTokens()) {
                                String cId = st.nextToken();
                                _dropDownData.add(cId);
                            }
                        }
                        // check for predecessor form is signed, only then need to sign
                        // this form
                        if (!isPredecessorFormSigned()) {
                            return;
                        }
                        // check for required check boxes are checked
                        if (!isRequiredCheckboxesChecked()) {

                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                            alert.setMessage("You need to check required checkbox(es) in order to sign this template.  " +
                                    "Do you want to go back and check the checkboxes?");
                            alert.setPositiveButton("Yes", null);
                            if(WorkAuthUtils.isElectronicConsentForm(_woAuthId)){
                                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        showNextDialog();
                                    }
                                });
                            }

                            alert.show();
                            return;
                        }
                        boolean isFormEmailed = GenericDAO.isFormEmailed(_woAuthId,
                                Utils.getKeyValue("LOSSID"));
                        if (alCols != null && alCols.size() > 0 && !isFormEmailed) {
                            showSignatureConfirmPrompt(_html, _woAuthId, signName,
                                    signId);
                        } else {
                            final Intent i = new Intent(getActivity(),
                                    DrawActivity.class);
                            _lastSelectedId = _woAuthId;
                            if (visibilityCode == 1) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _wViewHtml.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>'); })();", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String html) {
                                                Log.d("HTML", html);
                                                html = StringEscapeUtils.unescapeJava(html);
                                                String upperCaseHtml = html.toUpperCase();
                                                Log.d("Data", html);
                                                String data = html.substring(upperCaseHtml.indexOf("<BODY>"), upperCaseHtml.indexOf("</BODY>") + 7);
                                                data = data.replace("<", "%3C");
                                                data = data.replace(">", "%3E");
                                                data = data.replace("&nbsp;", "%26nbsp;");
                                                Log.d("data", data);
                                                showSignatureScreen(i, signName, signId, data);
                                            }
                                        });
                                    }
                                });
                            } else {
                                showSignatureScreen(i, signName, signId);
                            }
                        }
                    } else if ("MANUAL".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String[] values = dataArray[0].split("__");
                        String signId = values[0];
                        String radioVals = "";
                        try {
                            radioVals = values[1];
                        } catch (Throwable thr) {

                        }
                        String dropDownVals = "";
                        try {
                            dropDownVals = values[2];
                        } catch (Throwable thr) {

                        }
                        String textAreaVals = "";
                        try {
                            textAreaVals = values[3];
                        } catch (Throwable thr) {

                        }
                        String divFieldVals = "";
                        try {
                            divFieldVals = values[4];
                        } catch (Throwable thr) {

                        }
                        String lossId = Utils.getKeyValue("LOSSID");
                        boolean isFormEmailed = GenericDAO.isFormEmailed(
                                _woAuthId, lossId);
                        visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
                        if (GenericDAO.isWorkAuthorizationSaved(_woAuthId) && visibilityCode != 1) {
                            Utils.showToast(getActivity(),
                                    "Work authorization is completed",
                                    Toast.LENGTH_LONG);
                        } else if (isFormEmailed && visibilityCode == 0) {
                            Utils.showToast(getActivity(),
                                    "Data can't be modified as form "
                                            + "has been sent for email signatures.",
                                    Toast.LENGTH_LONG);
                        } else {
                            _textBoxData = new ArrayList<>();
                            _textAreaData = new ArrayList<>();
                            _radioButtonData = new ArrayList<>();
                            _dropDownData = new ArrayList<>();
                            _divData = new ArrayList<>();
                            if (!StringUtil.isEmpty(signId)) {
                                StringTokenizer st = new StringTokenizer(signId, "^");
                                while (st.hasMoreTokens()) {
                                    String cId = st.nextToken();
                                    _textBoxData.add(cId);
                                }
                            }
                            if (!StringUtil.isEmpty(divFieldVals)) {
                                StringTokenizer st = new StringTokenizer(divFieldVals, "^");
                                while (st.hasMoreTokens()) {
                                    String cId = st.nextToken();
                                    _divData.add(cId);
                                }
                            }
                            if (!StringUtil.isEmpty(radioVals)) {
                                StringTokenizer st = new StringTokenizer(radioVals, "^");
                                while (st.hasMoreTokens()) {
                                    String cId = st.nextToken();
                                    _radioButtonData.add(cId);
                                }
                            }
                            if (!StringUtil.isEmpty(textAreaVals)) {
                                StringTokenizer st = new StringTokenizer(textAreaVals, "^");
                                while (st.hasMoreTokens()) {
                                    String cId = st.nextToken();
                                    _textAreaData.add(cId);
                                }
                            }
                            if (!StringUtil.isEmpty(dropDownVals)) {
                                StringTokenizer st = new StringTokenizer(dropDownVals, "^");
                                while (st.hasMoreTokens()) {
                                    String cId = st.nextToken();
                                    _dropDownData.add(cId);
                                }
                            }
                            _manualDataClicked = true;
                            final ManualEntryDialog d = new ManualEntryDialog(
                                    WoTemplateActivity.this, _html,
                                    _woAuthId, _completed, signId, _textBoxData, _radioButtonData,
                                    _dropDownData, _divData, _textAreaData,storeVersionNum);
                            d.show();
                        }
                    } else if ("SAVEWO".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String[] values = dataArray[0].split("__");
                        String signId = values[0];
                        String radioVals = "";
                        try {
                            radioVals = values[1];
                        } catch (Throwable thr) {

                        }
                        String dropDownVals = "";
                        try {
                            dropDownVals = values[2];
                        } catch (Throwable thr) {

                        }
                        String textAreaVals = "";
                        try {
                            textAreaVals = values[3];
                        } catch (Throwable thr) {

                        }
                        String divFieldVals = "";
                        try {
                            divFieldVals = values[4];
                        } catch (Throwable thr) {

                        }
                        new SaveDataTaskHandler(signId, radioVals, dropDownVals, textAreaVals, divFieldVals).execute("");
                    } else if ("SETDATA".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String[] values = dataArray[0].split("__");
                        String id = "";
                        try {
                            id = values[0];
                        } catch (Throwable thr) {

                        }
                        String val = "";
                        try {
                            val = values[1];
                        } catch (Throwable thr) {

                        }
                        _hmTextAreaKeyValues.put(id, val.trim());

                    } else if ("OADIFRAME".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        try {

                            iFrameLoaded = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("ADDNEW".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String id = dataArray[0];
                        _addNewCalled = "true";
                        appendNewRow(id);
                        formDirty = true;
                    }

                }
            }
        });
        _wViewHtml.postWebMessage(new WebMessage("test", new WebMessagePort[]{ports[1]}), Uri.parse("*"));
    }

    private String getWebViewPortFunction() {
        return "var port; " + "onmessage = function (e) {" +
                "port = e.ports[0]; " + "port.onmessage = function (f) {}}; ";
    }

    private String getChangeUrlFunction() {
        if (isWorkFlowItem) {
            return " function changeUrl(loc,divid){" +
                    "document.getElementById(divid).setAttribute('src', loc);" +
                    "port.postMessage('true~LOADIFRAME')}";
        } else {
            return "";
        }
    }


}
