package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.ui.NoSuggestionsWebView;
import com.fenrotix.mitigation.util.LineItemUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that renders a work-authorization template as HTML in a WebView and injects JavaScript
 * helpers. The page reports back by posting strings ending in a "~TAG" suffix through a message
 * port.
 */
public class CustomPricingHome extends Fragment implements View.OnClickListener, View.OnTouchListener,
        IPopupForListItems, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener
{
    private String _html;
    public String _woAuthId;
    public String _selectedId;
    /**
     * Static, so the template version is shared by every instance of this fragment.
     */
    public static int storeVersionNum;
    private TextView _tvCount;
    private Button _btnWoSave;
    private ArrayList<String> areaParamCodes;
    public boolean _isChangeOrder = false;
    private HashMap<String, String> _hmSgnIdAndName = new HashMap<String, String>();
    private Button _btnCheckBox;
    private boolean _isCopySelected;
    public View _rootView;
    private NoSuggestionsWebView _wViewHtml;
    private int i = 0;

    ArrayList<SignatureType> alSignatures;

    /**
     * Shows page alert() calls as native dialogs.
     */
    class WCCLT extends WebChromeClient
    {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The JavaScript alert() stays blocked until the result is
                                    // confirmed. The dialog cannot be cancelled, so OK is the only
                                    // way out and always releases it.
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            // Returning true tells the WebView the alert was handled here, so it shows no dialog
            // of its own.
            return true;
        }
    }

    @Override
    public String PopupHeaderCaption()
    {
        return "Paste Pricing Items";
    }

    @Override
    public String Message()
    {
        return "Are you sure you want to paste selected items to " + getNodeCaption() + "?";
    }

    @Override
    public void PasteItems()
    {
        // The copy flag is cleared before pasting, and the saved list is refreshed only after the
        // paste.
        _isCopySelected = false;
        pasteSelectedItems();
        refreshSavedItems();
    }

    public void setComputedValueToRelativeField(EditText fromEdittext, EditText toEditText,
                                                String expression) {
        // Only dry areas compute dependent fields. An empty source field leaves the target
        // untouched.
        if (!isDryArea())
            return;

        if (StringUtil.isEmpty(fromEdittext.getText().toString())) {
            return;
        }

        if (!LineItemUtils.containsArithmaticOperator(expression)) {
            // Execution continues after this block, so the evaluated expression below sets the
            // field again.
            double referenceDataValue = GenericDAO.getAttQty(fromEdittext.getText().toString(), _selectedId);
            toEditText.setText(String.valueOf(referenceDataValue));
        }


        String exp = getArithmaticExpressionData2(expression);
        try {
            double value = Utils.evalBodmas(exp);
            toEditText.setText(String.valueOf(value));
        } catch (Throwable th) {
            // Any evaluation failure blanks the target rather than leaving a stale number.
            toEditText.setText("");
        }
    }


    private String getArithmaticExpressionData2(String expression) {
        return LineItemUtils.getArithmaticExpressionData2(expression, areaParamCodes, _selectedId);
    }

    @Override
    public void doActionOnOk()
    {
        PasteItems();
    }

    private void showItemCount(int iCount) {
        try {
            String actualCount;

            actualCount = "Item Count: " + "<font color='green'>" + String.valueOf(iCount)
                    + "</font>";
            _tvCount.setText(Html.fromHtml(actualCount));
            _tvCount.setVisibility(View.VISIBLE);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void initializeWebView() {
        try {

            // Maps signature name to signature GUID. If two signatures share a name, the later one
            // replaces the earlier.
            alSignatures = GenericDAO.getWoAuthSignatures(_woAuthId);
            if (alSignatures != null && alSignatures.size() > 0) {
                int len = alSignatures.size();

                for (int i = 0; i < len; i++) {
                    SignatureType st = alSignatures.get(i);
                    _hmSgnIdAndName.put(st.get_signName(), st.get_guidText());

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Deactivate the locally stored template data while the work authorization is not saved.
            String lossId=Utils.getKeyValue("LOSSID");
            String storeGuid=GenericDAO.getStoreGuid(lossId,_woAuthId,1);
            // A stored template exists. While the authorization is unsaved, the stored copy is
            // marked inactive and dirty. Once it is saved, the save controls are hidden.
            if(!StringUtil.isEmpty(storeGuid)){
                if(!GenericDAO.isWorkAuthorizationSaved(_woAuthId)){
                    try {
                        final String sql_Template_Deactive = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET ACTIVE='0',dirty=1 WHERE GUID_TX=?";
                        DBInitializer.getDbHelper().performFun2(sql_Template_Deactive, storeGuid);
                    }catch (Throwable th){
                        th.printStackTrace();
                    }
                }
                else{
                    _rootView.findViewById(R.id.viewSavWo).setVisibility(View.GONE);
                    _btnWoSave.setVisibility(View.GONE);
                }
            }
            else{
                // With no stored template, the save controls are shown.
                _rootView.findViewById(R.id.viewSavWo).setVisibility(View.VISIBLE);
                _btnWoSave.setVisibility(View.VISIBLE);
            }
            loadData();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadData() {
        showTemplateData();
    }

    private void showTemplateData() {

        // Change orders skip the stored version-specific template.
        if (!_isChangeOrder) {
            String templateStoreData = GenericDAO.getTemplateStoreDataByVersion(_woAuthId,
                    Utils.getKeyValue("LOSSID"), "1", storeVersionNum);

            if (!StringUtil.isEmpty(templateStoreData)) {
                // decode the escaped html entities
                _html = templateStoreData.replace("%26gt;", ">");
                _html = _html.replace("%26lt;", "<");
                _html = _html.replace("%26nbsp;", "&");
                _html = _html.replace("%26pound;", "\u00a3");
                _html = _html.replace("%26quot;", "\"");
            }
        }

        loadDefaultTemplateData(_woAuthId);

        if (!_hmSgnIdAndName.isEmpty()) {
            // Each "**name**" placeholder becomes a clickable link. Unsigned and not emailed gets
            // a marked highlight, emailed but unsigned gets a coloured background, and signed gets
            // a plain link.
            for (String o : _hmSgnIdAndName.keySet()) {
                String spn = o.toString();
                String guid = _hmSgnIdAndName.get(spn);
                // Quoted because "*" is a regex quantifier.
                String signPattern = Pattern.quote("**" + spn + "**");
                String signLink = signatureLink(spn);
                if(!WorkAuthUtils.isElectronicConsentForm(_woAuthId)){
                    if (!GenericDAO.isSignatureSigned(guid, _woAuthId)) {
                        if (!GenericDAO.isSignatureEmailed(guid, _woAuthId,
                                Utils.getKeyValue("LOSSID"))) {
                            // quoteReplacement is required because the link holds backslashes from
                            // jsStringContent, and "\" and "$" are special in replacement strings.
                            _html = _html.replaceAll(signPattern, Matcher.quoteReplacement("<mark><font color='blue'>" + signLink + "</font></mark>"));
                        }else {
                            _html = _html.replaceAll(signPattern, Matcher.quoteReplacement("<span style='background-color: #FA6849'><font color='blue'>" + signLink + "</font></span>"));
                        }

                    } else {
                        _html = _html.replaceAll(signPattern, Matcher.quoteReplacement(signLink));
                    }
                }else {
                    // For electronic consent forms, placeholders are turned into links only while
                    // the template is unlocked. Otherwise they stay as literal text.
                    if(!WorkAuthUtils.isTemplateLocked()){
                        if (!GenericDAO.isSignatureSigned(guid, _woAuthId)) {
                            if (!GenericDAO.isSignatureEmailed(guid, _woAuthId,
                                    Utils.getKeyValue("LOSSID"))) {
                                _html = _html.replaceAll(signPattern, Matcher.quoteReplacement("<mark><font color='blue'>" + signLink + "</font></mark>"));
                            }else {
                                _html = _html.replaceAll(signPattern, Matcher.quoteReplacement("<span style='background-color: #FA6849'><font color='blue'>" + signLink + "</font></span>"));
                            }

                        } else {
                            _html = _html.replaceAll(signPattern, Matcher.quoteReplacement(signLink));
                        }
                    }

                }

            }
        }

        try {
            // The fallback in appendJsFunctions splices before "</HEAD>", so a head element is
            // supplied when none is found.
            if (_html != null && _html.toLowerCase().indexOf("head") < 0) {
                _html = "<head></head>" + _html;
            }

            // replace the remaining escaped '&' symbols with '&amp;'
            _html = _html.replaceAll("%26","&amp;");

            // The helpers must be injected before the checkbox rewrite and before the page loads,
            // since the rewritten inputs call chkBoxHandler.
            appendJsFunctions();

            createCheckBoxItems();

            if(!_isChangeOrder)
                fillSignatureInfo(_woAuthId);


            if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId) ) {

                if(WorkAuthUtils.isTexasWokAuthPage(_woAuthId)){
                    Loss mLoss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
                    if(!StringUtil.isEmpty(StringUtil.toString(mLoss.get_loss_nm()))){
                        createIdentificationRecord(mLoss);
                    }

                }

                fillManualDataInfo(_woAuthId);
            }
            else{
                hideManualDataInfo(_woAuthId);
            }
            markAsChecked();
            boolean isUpdated = markAsChecked();

            if (isUpdated) {
                createCheckBoxItems();
            }

            // Create checkbox items.
            ArrayList<WACheckBoxItem> checkboxItems = createCheckBoxItemsForDialog();
            int iTotal = checkboxItems.size();

            // The checkbox dialog button is offered only when the page has inputs and the
            // authorization is still unsaved.
            if (iTotal > 0)
            {
                if(!GenericDAO.isWorkAuthorizationSaved(_woAuthId)){
                    _btnCheckBox.setVisibility(View.VISIBLE);

                }else {
                    _btnCheckBox.setVisibility(View.GONE);
                }
            }
            else
            {
                _btnCheckBox.setVisibility(View.GONE);
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Cache and history are cleared so a previously loaded template is not shown.
        _wViewHtml.clearCache(true);
        _wViewHtml.clearHistory();

        _wViewHtml.setWebChromeClient(new WCCLT());

        _wViewHtml.setWebViewClient(new WVCLT());
        _wViewHtml.getSettings().setJavaScriptEnabled(true);

        // This will disable autocomplete (dropdown suggestion) of input fields
        _wViewHtml.getSettings().setSaveFormData(false);
        _wViewHtml.getSettings().setSavePassword(false);
		_wViewHtml.clearFormData();

        // The template's direct bridge call is rewritten into a port message tagged "~ADDNEW"
        // carrying the row id.
        _html=_html.replace("jb.setAddNewCalled(\"true\", tr.id);","port.postMessage(tr.id+'~ADDNEW');");
        _wViewHtml.loadDataWithBaseURL("fake://why/o/why/is/this/needed", _html, "text/html",
                "utf-8", "");
    }

    private String signatureLink(String spn)
    {
        // The name is escaped for the JS string in onClick, but the visible "**name**" text is
        // left as is.
        return "<a href='#' onClick=\"return showLink('" + jsStringContent(spn) + "')\">**" + spn + "**</a>";
    }

    private String jsStringContent(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private String getWebViewPortFunction()
    {
        // port is assigned from the first message the host posts with a port attached. Helpers
        // that call port.postMessage depend on that message having arrived.
        return "var port; onmessage = function (e) {port = e.ports[0]; port.onmessage = function (f) {}}; ";
    }

    /**
     * Adds the helper functions just before the first closing script tag found in any letter case.
     * If there is none, it adds a new script block before "</HEAD>".
     */
    private void appendJsFunctions()
    {

        String tokenUpper = "</SCRIPT>";
        String str1;
        String str2;

        int idxScript = _html.toUpperCase().indexOf(tokenUpper);

        if (idxScript >= 0)
        {
            str1 = _html.substring(0, idxScript);
            str2 = _html.substring(idxScript);

            // Messages join fields with "__", and each field is a list of "id|value" pairs ending
            // in "^", for example "t1|5^t2|abc^". The trailing "~TAG" selects the handler.
            _html = str1 + " " + getWebViewPortFunction() + "  "+getZoomInPageFunction()+" "+getZoomOutPageFunction()+
                    " function chkBoxHandler(x){var id = x.id;var checked = x.checked;var str = id+','+ checked+'~CHECK_BOX'; port.postMessage(str)} function showLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SIGNATURE';port.postMessage(str);return false;}function saveWoData(){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();port.postMessage(data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SAVEWO');return false;}function showManualLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~MANUAL';port.postMessage(str); return false;}function setData(x){c=document.getElementById(x).value;port.postMessage(x+'__'+c+'~SETDATA');return false;} function storeTextAreaData(){var c=document.getElementsByTagName('textarea');var txtareadata='';for(var i=0;i<c.length;i++){var id=c[i].id;var value=c[i].value;txtareadata=txtareadata+id+'|'+value+'^';}return txtareadata;} function storeTextBox(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='text'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeCBoxData(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='checkbox'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeRadioButtonData(){var cells = document.getElementsByTagName('input');var data='';var value='';var prevname='';for (var i = 0; i < cells.length; i++) {if(cells[i].type=='radio'){var name=cells[i].name;var radios=document.getElementsByName(name);for(var x=0;x<radios.length;x++){if(radios[x].checked){var id=radios[x].id;data=data+id+'|1^'}else{var id=radios[x].id;data=data+id+'|0^'}}return data;break;}}}function storeDropDownValue(){var data='';var c=document.getElementsByTagName('select');for(var x=0;x<c.length;x++){var id=c[x].id;var value=document.getElementById(id).value;data=data+id+'|'+value+'^';}return data;} function setValue(id,value){var t=document.getElementById(id).value=value;} function enableControls(x){document.getElementById(x).disabled=false;} function disableControls(x){document.getElementById(x).disabled=true;} function setCheckedTrue(x){document.getElementById(x).checked=true;} function setCheckedFalse(x){document.getElementById(x).checked=false;} function storeDivData(){var data='';var t=document.getElementsByTagName('div');for(var x=0;x<t.length;x++){var divid=document.getElementById(t[x].id);if(divid!=null){var b=divid.getAttribute('data-vis');if(b!=null){var myvar = divid.style.display; if(myvar=='none'){data=data+divid.id+'|'+'0';}else{data=data+divid.id+'|'+'1';}data=data+'^';}}} return data;} " + str2;
        }
        else
        {
            tokenUpper = "</HEAD>";
            // Without a closing head tag idxHead is -1 and substring throws. The caller's catch
            // then skips the remaining setup steps.
            int idxHead = _html.toUpperCase().indexOf(tokenUpper);

            str1 = _html.substring(0, idxHead);
            str2 = _html.substring(idxHead);

            _html = str1
                    + " <Script language=javascript> "
                    + getWebViewPortFunction()
                    + "  "+getZoomInPageFunction()+" "+getZoomOutPageFunction()+
                    " function chkBoxHandler(x){var id = x.id;var checked = x.checked;var str = id+','+ checked+'~CHECK_BOX'; port.postMessage(str)} function showLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SIGNATURE';port.postMessage(str);return false;}function saveWoData(){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();port.postMessage(data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SAVEWO');return false;}function showManualLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~MANUAL';port.postMessage(str); return false;}function setData(x){c=document.getElementById(x).value;port.postMessage(x+'__'+c+'~SETDATA');return false;} function storeTextAreaData(){var c=document.getElementsByTagName('textarea');var txtareadata='';for(var i=0;i<c.length;i++){var id=c[i].id;var value=c[i].value;txtareadata=txtareadata+id+'|'+value+'^';}return txtareadata;} function storeTextBox(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='text'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeCBoxData(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='checkbox'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeRadioButtonData(){var cells = document.getElementsByTagName('input');var data='';var value='';var prevname='';for (var i = 0; i < cells.length; i++) {if(cells[i].type=='radio'){var name=cells[i].name;var radios=document.getElementsByName(name);for(var x=0;x<radios.length;x++){if(radios[x].checked){var id=radios[x].id;data=data+id+'|1^'}else{var id=radios[x].id;data=data+id+'|0^'}}return data;break;}}}function storeDropDownValue(){var data='';var c=document.getElementsByTagName('select');for(var x=0;x<c.length;x++){var id=c[x].id;var value=document.getElementById(id).value;data=data+id+'|'+value+'^';}return data;} function setValue(id,value){var t=document.getElementById(id).value=value;} function enableControls(x){document.getElementById(x).disabled=false;} function disableControls(x){document.getElementById(x).disabled=true;}  function setCheckedTrue(x){document.getElementById(x).checked=true;} function setCheckedFalse(x){document.getElementById(x).checked=false;} function storeDivData(){var data='';var t=document.getElementsByTagName('div');for(var x=0;x<t.length;x++){var divid=document.getElementById(t[x].id);if(divid!=null){var b=divid.getAttribute('data-vis');if(b!=null){var myvar = divid.style.display; if(myvar=='none'){data=data+divid.id+'|'+'0';}else{data=data+divid.id+'|'+'1';}data=data+'^';}}}return data;} </Script>"
                    + str2;
        }
    }
    private String getZoomOutPageFunction()
    {
        // Elements without an inline font size are treated as 20px. Each call changes every
        // element by 5px.
        return "function zoomOutPage() {var stylesheets, i, all, element, pix;all = document.getElementsByTagName('*');for (i = 0; i < all.length; i++) {var pix = all[i].style.fontSize;if (pix == '')pix = '20';else pix = all[i].style.fontSize;pix = pix.replace(\"px\", \"\");pix = parseInt(pix);pix -= 5;all[i].style.fontSize = pix + \"px\";}}";
    }
    private String getZoomInPageFunction()
    {
        return "function zoomInPage() {var stylesheets, i, all, element, pix;all = document.getElementsByTagName('*');for (i = 0; i < all.length; i++) {var pix = all[i].style.fontSize;if (pix == '')pix = '20';else pix = all[i].style.fontSize;pix = pix.replace(\"px\", \"\");pix = parseInt(pix);pix += 5;all[i].style.fontSize = pix + \"px\";}}";
    }

    /**
     * Wraps each <INPUT ...> tag, including a following "</INPUT>" if present, in a WACheckBoxItem
     * and swaps in that item's markup.
     */
    private void createCheckBoxItems()
    {
        try
        {
            int idx = 0, endIdx = 0;
            // The search runs on an upper-cased copy so tag matching ignores case. The offsets
            // found are then used to cut from _html.
            String html = _html.trim().toUpperCase();
            String checkBoxIn = "<INPUT ";
            String strCheck = null;
            String subHtml = null;
            String nextStr = null;
            ArrayList<WACheckBoxItem> checkboxItems = new ArrayList<WACheckBoxItem>();

            while ((idx = html.indexOf(checkBoxIn, idx)) >= 0)
            {
                endIdx = html.indexOf(">", idx);

                if (endIdx < 0)
                    break;

                strCheck = _html.substring(idx, endIdx + 1);
                subHtml = html.substring(endIdx + 1);
                nextStr = StringUtil.trimLeft(subHtml);

                // Only whitespace may separate the tag from "</INPUT>" for the closing tag to be
                // included.
                if (nextStr.indexOf("</INPUT>") == 0)
                {
                    // Moves endIdx past the skipped whitespace plus the 8 chars of "</INPUT>",
                    // landing on its ">". For example, endIdx 40 with 2 spaces gives 40 + 2 + 8 =
                    // 50.
                    endIdx += subHtml.length() + 8 - nextStr.length();
                    strCheck = _html.substring(idx, endIdx + 1);
                }

                Loss objLoss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
                checkboxItems.add(new WACheckBoxItem(_woAuthId, objLoss.get_guid_tx(),false, strCheck));
                // The next search starts at the tag's end, so each input is found once.
                idx = endIdx;
            }

            for (WACheckBoxItem item : checkboxItems)
            {
                String strOld = item.ActualHTML();
                String strNew = item.toString();
                // Quote the original markup so it is replaced literally
                strOld = Pattern.quote(strOld);
                _html = _html.replaceAll(strOld, strNew);
            }

        }
        catch (Throwable th)
        {
            th.printStackTrace();
        }
    }

}
