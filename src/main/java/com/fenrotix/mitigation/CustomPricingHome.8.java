package com.fenrotix.mitigation;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.ui.NoSuggestionsWebView;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CustomPricingHome extends Fragment implements View.OnClickListener,
        View.OnTouchListener, IPopupForListItems, CompoundButton.OnCheckedChangeListener,
        View.OnFocusChangeListener {

    public static int storeVersionNum = 0;

    public String _selectedTemplateId;
    public String _woAuthId;
    public boolean _isChangeOrder = false;

    private NoSuggestionsWebView _wViewHtml;
    private String _html;
    private String _tempHtml;
    private Button _btnChangeOrder;
    private Button _btnEnableSignature;
    private Button _btnCancel;

    private ArrayList<String> alCols;

    private HashMap<String, String> _hmSgnIdAndName = new HashMap<String, String>();
    ArrayList<String> _textBoxData = new ArrayList<String>();
    ArrayList<String> _textAreaData = new ArrayList<String>();
    private ArrayList<String> _radioButtonData = new ArrayList<String>();
    private ArrayList<String> _dropDownData = new ArrayList<String>();
    ArrayList<String> _divData = new ArrayList<String>();
    HashMap<String, String> _hmTextAreaKeyValues = new HashMap<String, String>();
    WebMessagePort notifyPointDragged;

    private void loadDefaultTemplateData(String default_template_id) {
        WoAuthType woAuthType = GenericDAO.getWoAuthTemplate(default_template_id);
        String wo_auth_descr = EntityDecoder.hexaCharToHtml(woAuthType.get_wo_template_descr());
        WoAuthType type = woAuthType;

        if (!StringUtil.isEmpty(_selectedTemplateId)) {
            if (_isChangeOrder || !GenericDAO.isWorkAuthorizationSaved(default_template_id))
                ;
            else
                wo_auth_descr = GenericDAO.getTemplateStoreDataByVersion(_woAuthId,
                        Utils.getKeyValue("LOSSID"), "1", storeVersionNum).
                                replace("%26gt;", ">").replace("%26lt;", "<").
                                replace("%26amp;", "&").replace("%26quot;", "\"").replace("%26pound;", "\u00A3");
        } else {
            if (_isChangeOrder || !GenericDAO.isWorkAuthorizationSaved(default_template_id))
                ;
            else {
                wo_auth_descr = GenericDAO.getTemplateStoreDataByVersion(_woAuthId,
                        Utils.getKeyValue("LOSSID"), "1", storeVersionNum).
                                replace("%26gt;", ">").replace("%26lt;", "<").
                                replace("%26amp;", "&").replace("%26quot;", "\"").replace("%26pound;", "\u00A3").
                                replaceAll("display: none;", "");
                try {
                    wo_auth_descr = WorkAuthUtils.replaceDynamicProperties(wo_auth_descr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        wo_auth_descr = wo_auth_descr.replace("%26#xA;", "").replace("%26nbsp;", " ").replace("%20", " ");

        String script = type.get_woTemplateScript();
        if (StringUtil.isEmpty(wo_auth_descr)) {
            Utils.showToast(this.getActivity(), "Template description not found", Toast.LENGTH_LONG);
            return;
        }

        if (!StringUtil.isEmpty(script)) {
            script = EntityDecoder.hexaCharToHtml(script);
            String wo_auth_descr_upper = wo_auth_descr.toUpperCase();
            String lowerScript = script.toLowerCase();

            // wrap a bare script body in a script tag before putting it into the head
            if (lowerScript.indexOf("<script>") < 0) {
                script = "<Script language=\"javascript\">" + script;
                script = script + "</Script>";
            }
            int posHead = wo_auth_descr_upper.indexOf("<HEAD>");
            if (posHead >= 0) {
                StringBuilder sb = new StringBuilder(wo_auth_descr);
                sb.insert(posHead, script);
                wo_auth_descr = sb.toString();
            }
        }

        wo_auth_descr = WorkAuthUtils.replaceLossProperties(wo_auth_descr);

        //set custom pricing list
        if (!StringUtil.isEmpty(this._selectedTemplateId)) {
            String lbPos = this.getSavedPriceList();
            wo_auth_descr = this.replace(wo_auth_descr, "&pound;&pound;Custom Pricing&pound;&pound;", lbPos);
            wo_auth_descr = this.replace(wo_auth_descr, "\u00A3\u00A3Custom Pricing\u00A3\u00A3", lbPos);
        }

        wo_auth_descr = WorkAuthUtils.fillFranchiseInfo(wo_auth_descr);
        wo_auth_descr = WorkAuthUtils.setOwnerAddressInfo(wo_auth_descr);
        wo_auth_descr = WorkAuthUtils.setOwnerPhone(wo_auth_descr);

        //set insurance carrier info
        wo_auth_descr = WorkAuthUtils.fillInsuranceCompanyInfo(wo_auth_descr);

        String lossId = Utils.getKeyValue("LOSSID");
        Loss loss = GenericDAO.getLoss(lossId, "1");

        //replace other keys
        wo_auth_descr = this.replace(wo_auth_descr, "&pound;&pound;Adjuster Name&pound;&pound;", "");

        wo_auth_descr = this.replace(wo_auth_descr, "\u00A3\u00A3FranId\u00A3\u00A3", loss.get_franid());
        wo_auth_descr = this.replace(wo_auth_descr, "&pound;&pound;FranId&pound;&pound;", loss.get_franid());

        wo_auth_descr = this.replace(wo_auth_descr, "\u00A3\u00A3PAC\u00A3\u00A3", loss.get_pri_acct_cd());
        wo_auth_descr = this.replace(wo_auth_descr, "&pound;&pound;PAC&pound;&pound;", loss.get_pri_acct_cd());

        try {
            wo_auth_descr = WorkAuthUtils.replaceDynamicProperties(wo_auth_descr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!GenericDAO.isWorkAuthorizationSaved(default_template_id)) {
            wo_auth_descr = replaceKeyMaps(wo_auth_descr);
        }


        _html = wo_auth_descr;

        _wViewHtml.clearCache(true);
        _wViewHtml.clearHistory();

        _html = _html.replace("jb.setAddNewCalled(\"true\", tr.id);", "port.postMessage(tr.id+'~ADDNEW');");

        _wViewHtml.loadDataWithBaseURL("fake://why/o/why/is/this/needed", wo_auth_descr, "text/html", "utf-8", "");

        if (WorkAuthUtils.isElectronicConsentForm(this._woAuthId)) {
            if (WorkAuthUtils.isTemplateLocked()) {
                _btnCancel.setVisibility(View.GONE);
                _btnEnableSignature.setVisibility(View.VISIBLE);
            } else {
                _btnCancel.setVisibility(View.VISIBLE);
                _btnEnableSignature.setVisibility(View.GONE);
            }
        } else {
            if (GenericDAO.isWorkAuthorizationSaved(this._woAuthId)) {
                _btnChangeOrder.setVisibility(View.GONE);
                _btnCancel.setVisibility(View.VISIBLE);
            } else {
                _btnChangeOrder.setVisibility(View.GONE);
            }

            _btnEnableSignature.setVisibility(View.GONE);
        }
    }

    private String replace(String htmlText, String key, String value) {
        try {
            return EntityDecoder.replace(htmlText, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return htmlText;
    }

    private ArrayList<String> getFields(String html) {
        ArrayList<String> fieldsList = new ArrayList<String>();

        try {
            Document doc = Jsoup.parse(html.toString());
            Elements ls = doc.select("span[id=custompricing]");
            Element ele = ls.get(0);
            String fields = ele.attr("fields");
            if (!StringUtil.isEmpty(fields)) {
                StringTokenizer st = new StringTokenizer(fields, ",");
                while (st.hasMoreTokens()) {
                    fieldsList.add(st.nextToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fieldsList;
    }

    private ArrayList<String> getHeader(String html) {
        ArrayList<String> fieldsList = new ArrayList<String>();

        try {
            Document doc = Jsoup.parse(html.toString());
            Elements ls = doc.select("span[id=custompricing]");
            Element ele = ls.get(0);
            String headers = ele.attr("heading");
            if (!StringUtil.isEmpty(headers)) {
                StringTokenizer st = new StringTokenizer(headers, ",");
                while (st.hasMoreTokens()) {
                    fieldsList.add(st.nextToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fieldsList;
    }

    private String getSavedPriceList() {
        return StringUtil.getFormmatedSavedPriceList1(_selectedTemplateId, false, !this._isChangeOrder, this._woAuthId);
    }

    // Messages from the page arrive as "payload~TYPE"; the payload fields are separated by "__"
    private void initPort() {
        WebMessagePort[] ports = _wViewHtml.createWebMessageChannel();
        notifyPointDragged = ports[0];
        notifyPointDragged.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
            @Override
            public void onMessage(WebMessagePort port, WebMessage message) {
                final String[] result = message.getData().split("~");

                if (result.length > 0) {
                    if ("CHECK_BOX".equalsIgnoreCase(result[result.length - 1])) {
                        String[] values = result[0].split(",");
                        String newValue = values[0];
                        String val = values[1];

                        if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                            String data_entered_date = StringUtil.getUTCTime2();
                            if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                                storeDataInCheckBoxTable(newValue, val, data_entered_date);
                            }

                        } else
                            Utils.showToast(getActivity(), "Changes not applied, because form is already signed.", Toast.LENGTH_LONG);
                    } else if ("SIGNATURE".equalsIgnoreCase(result[result.length - 1])) //signature
                    {
                        String[] data = result[0].split("__");
                        String textBoxValues = data[0];
                        String radioValues = "";
                        try {
                            radioValues = data[1];
                        } catch (Throwable t) {
                        }
                        String ddValues = "";
                        try {
                            ddValues = data[2];
                        } catch (Throwable t) {
                        }
                        String taValues = "";
                        try {
                            taValues = data[3];
                        } catch (Throwable t) {
                        }
                        String cbValues = "";
                        try {
                            cbValues = data[4];
                        } catch (Throwable t) {
                        }

                        //reset
                        _textBoxData = new ArrayList<String>();
                        _textAreaData = new ArrayList<String>();
                        _radioButtonData = new ArrayList<String>();
                        _dropDownData = new ArrayList<String>();
                        _divData = new ArrayList<String>();

                        //find signature type
                        String signatureType = _hmSgnIdAndName.get(textBoxValues);

                        alCols = ParsingUtil.GetManualDataList(_html);
                        if (!StringUtil.isEmpty(textBoxValues)) {
                            StringTokenizer st = new StringTokenizer(textBoxValues, "^");
                            while (st.hasMoreTokens()) {
                                String d = st.nextToken();
                                _textBoxData.add(d);
                            }
                        }

                        if (!StringUtil.isEmpty(cbValues)) {
                            StringTokenizer st = new StringTokenizer(cbValues, "^");
                            while (st.hasMoreTokens()) {
                                String d = st.nextToken();
                                _divData.add(d);
                            }
                        }

                        if (!StringUtil.isEmpty(radioValues)) {
                            StringTokenizer st = new StringTokenizer(radioValues, "^");
                            while (st.hasMoreTokens()) {
                                String d = st.nextToken();
                                _radioButtonData.add(d);
                            }
                        }

                        if (!StringUtil.isEmpty(taValues)) {
                            StringTokenizer st = new StringTokenizer(taValues, "^");
                            while (st.hasMoreTokens()) {
                                String d = st.nextToken();
                                _textAreaData.add(d);
                            }
                        }

                        if (!StringUtil.isEmpty(ddValues)) {
                            StringTokenizer st = new StringTokenizer(ddValues, "^");
                            while (st.hasMoreTokens()) {
                                String d = st.nextToken();
                                _dropDownData.add(d);
                            }
                        }

                        if (!isPredecessorFormSigned()) {
                            return;
                        }

                        //validate required checkboxes
                        if (!isRequiredCheckboxesChecked()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("You need to check required checkbox(es) in order to sign this template.  Do you want to go back and check the checkboxes?");
                            builder.setPositiveButton("Yes", null);
                            if (WorkAuthUtils.isElectronicConsentForm(_woAuthId)) {
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showNextDialog();
                                    }
                                });
                            }
                            builder.show();
                        } else {
                            setWorkAuthId();
                            if (alCols != null && alCols.size() > 0) {
                                showSignatureConfirmPrompt(_html, _woAuthId, signatureType, textBoxValues);
                            } else {
                                Intent i = new Intent(getActivity(), DrawActivity.class);
                                showSignatureScreen(i, signatureType, textBoxValues);
                            }
                        }
                    } else if ("MANUAL".equalsIgnoreCase(result[result.length - 1])) //manual data
                    {
                        String[] data = result[0].split("__");
                        String textBoxValues = data[0];
                        String radioValues = "";
                        try {
                            radioValues = data[1];
                        } catch (Throwable t) {
                        }

                        String ddValues = "";
                        try {
                            ddValues = data[2];
                        } catch (Throwable t) {
                        }
                        String taValues = "";
                        try {
                            taValues = data[3];
                        } catch (Throwable t) {
                        }
                        String cbValues = "";
                        try {
                            cbValues = data[4];
                        } catch (Throwable t) {
                        }

                        boolean isFormEmailed = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));
                        GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
                        int ctlCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
                        if (GenericDAO.isWorkAuthorizationSaved(_woAuthId) && ctlCode != 1)
                            Utils.showToast(getActivity(), "Work authorization is completed", Toast.LENGTH_LONG);
                        else if (isFormEmailed && ctlCode == 0)
                            Utils.showToast(getActivity(), "Data can't be modified as form has been sent for email signatures.", Toast.LENGTH_LONG);
                        else {
                            //reset
                            _textBoxData = new ArrayList<String>();
                            _textAreaData = new ArrayList<String>();
                            _radioButtonData = new ArrayList<String>();
                            _dropDownData = new ArrayList<String>();
                            _divData = new ArrayList<String>();

                            if (!StringUtil.isEmpty(textBoxValues)) {
                                StringTokenizer st = new StringTokenizer(textBoxValues, "^");
                                while (st.hasMoreTokens()) {
                                    String d = st.nextToken();
                                    _textBoxData.add(d);
                                }
                            }

                            if (!StringUtil.isEmpty(cbValues)) {
                                StringTokenizer st = new StringTokenizer(cbValues, "^");
                                while (st.hasMoreTokens()) {
                                    String d = st.nextToken();
                                    _divData.add(d);
                                }
                            }

                            if (!StringUtil.isEmpty(radioValues)) {
                                StringTokenizer st = new StringTokenizer(radioValues, "^");
                                while (st.hasMoreTokens()) {
                                    String d = st.nextToken();
                                    _radioButtonData.add(d);
                                }
                            }

                            if (!StringUtil.isEmpty(taValues)) {
                                StringTokenizer st = new StringTokenizer(taValues, "^");
                                while (st.hasMoreTokens()) {
                                    String d = st.nextToken();
                                    _textAreaData.add(d);
                                }
                            }

                            if (!StringUtil.isEmpty(ddValues)) {
                                StringTokenizer st = new StringTokenizer(ddValues, "^");
                                while (st.hasMoreTokens()) {
                                    String d = st.nextToken();
                                    _dropDownData.add(d);
                                }
                            }
                            Intent i = new Intent(getActivity(), ManualDataActivity.class);
                            i.putExtra("storeVersionNum", storeVersionNum);
                            i.putExtra("key", textBoxValues);
                            i.putExtra("woguid", _woAuthId);
                            i.putExtra("prTemplateId", _selectedTemplateId);
                            i.putExtra("completed", GenericDAO.isWorkAuthorizationSaved(_woAuthId));
                            i.putExtra("html", _tempHtml);
                            i.putStringArrayListExtra("textArea", _textAreaData);
                            i.putStringArrayListExtra("textBox", _textBoxData);
                            i.putStringArrayListExtra("radioData", _radioButtonData);
                            i.putStringArrayListExtra("dropDown", _dropDownData);
                            i.putStringArrayListExtra("divData", _divData);

                            startActivity(i);
                        }
                    } else if ("SAVEWO".equalsIgnoreCase(result[result.length - 1])) //save wo
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String[] data = result[0].split("__");
                                String textBoxValues = data[0];
                                String radioValues = "";
                                try {
                                    radioValues = data[1];
                                } catch (Throwable t) {
                                }

                                String ddValues = "";
                                try {
                                    ddValues = data[2];
                                } catch (Throwable t) {
                                }
                                String taValues = "";
                                try {
                                    taValues = data[3];
                                } catch (Throwable t) {
                                }
                                String cbValues = "";
                                try {
                                    cbValues = data[4];
                                } catch (Throwable t) {
                                }

                                //reset
                                _textBoxData = new ArrayList<String>();
                                _textAreaData = new ArrayList<String>();
                                _radioButtonData = new ArrayList<String>();
                                _dropDownData = new ArrayList<String>();
                                _divData = new ArrayList<String>();

                                alCols = ParsingUtil.GetManualDataList(_html);
                                if (!StringUtil.isEmpty(textBoxValues)) {
                                    StringTokenizer st = new StringTokenizer(textBoxValues, "^");
                                    while (st.hasMoreTokens()) {
                                        String d = st.nextToken();
                                        _textBoxData.add(d);
                                    }
                                }

                                if (!StringUtil.isEmpty(cbValues)) {
                                    StringTokenizer st = new StringTokenizer(cbValues, "^");
                                    while (st.hasMoreTokens()) {
                                        String d = st.nextToken();
                                        _divData.add(d);
                                    }
                                }

                                if (!StringUtil.isEmpty(radioValues)) {
                                    StringTokenizer st = new StringTokenizer(radioValues, "^");
                                    while (st.hasMoreTokens()) {
                                        String d = st.nextToken();
                                        _radioButtonData.add(d);
                                    }
                                }

                                if (!StringUtil.isEmpty(taValues)) {
                                    StringTokenizer st = new StringTokenizer(taValues, "^");
                                    while (st.hasMoreTokens()) {
                                        String d = st.nextToken();
                                        _textAreaData.add(d);
                                    }
                                }

                                if (!StringUtil.isEmpty(ddValues)) {
                                    StringTokenizer st = new StringTokenizer(ddValues, "^");
                                    while (st.hasMoreTokens()) {
                                        String d = st.nextToken();
                                        _dropDownData.add(d);
                                    }
                                }

                                try {
                                    saveTextAreaInfo("true");
                                    saveTextBoxInfo("true");

                                    saveRadioButtonInfo("true");
                                    saveDropDownData("true");
                                    saveDivData("true");
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        });
                    } else if ("SETDATA".equalsIgnoreCase(result[result.length - 1])) {
                        String[] data = result[0].split("__");
                        String key = "";
                        try {
                            key = data[0];
                        } catch (Throwable T) {
                        }

                        String value = "";
                        try {
                            value = data[1];
                        } catch (Throwable T) {
                        }

                        _hmTextAreaKeyValues.put(key, value.trim());
                    }
                }
            }
        });

        WebMessagePort[] portObj = new WebMessagePort[1];
        portObj[0] = ports[1];
        _wViewHtml.postWebMessage(new WebMessage("test", portObj), Uri.parse("*"));
    }
}
