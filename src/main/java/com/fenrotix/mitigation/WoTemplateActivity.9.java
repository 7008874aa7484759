package com.fenrotix.mitigation;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebMessagePort;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WoTemplateActivity extends Fragment implements
        View.OnClickListener {

    private String _html, _filePath;

    private WebView _wViewHtml;
    private String _pricingTemplateId;
    private Button  _btnWoSave;
    private Bitmap _bitMap;
    public static boolean issigSaved;
    View _rootView;
    TableRow trAreaSel;
    WebMessagePort webMessagePort;
    public static String _lastSelectedNodeId, _woAuthId;
    public HashMap<String, String> hmPicEntries;
    public String nodeId;

    private void appendJsFunctions() {
        int index, index1;

        // The index comes from an upper-cased copy so the search ignores case; the helpers are
        // spliced in just before the first closing script tag, so they share that block's scope
        // with the page's own script.
        index1 = _html.toUpperCase().indexOf("</SCRIPT>");
        if (index1 >= 0) {
            String str1 = _html.substring(0, index1);
            String str2 = _html.substring(index1);
            // Each helper sends one string through the message port, with the action tag after
            // '~'. For example, saveWoData sends "text__radio__select__textarea__div~SAVEWO", and
            // each part is a list of "id|value^" entries, so a text box "qty" holding 5 gives
            // "qty|5^". Radio and div entries use 1 or 0 for checked or shown, and only divs with
            // a data-vis attribute are listed. The Java side that splits these strings must keep
            // the same separators.
            _html = str1
                    + " "
                    + getWebViewPortFunction()
                    + " "
                    + getChangeUrlFunction()
                    + " "
                    + getZoomInPageFunction()
                    + " "
                    + getZoomOutPageFunction()
                    + " function chkBoxHandler(x){var id = x.id;var checked = x.checked;var str = id+','+ checked+'~CHECK_BOX'; port.postMessage(str)} function showLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SIGNATURE';port.postMessage(str);return false;}"
                    + "function saveWoData(){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();port.postMessage(data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SAVEWO');return false;}"
                    + "function showManualLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~MANUAL';port.postMessage(str); return false;}"
                    + "function setData(x){c=document.getElementById(x).value;port.postMessage(x+'__'+c+'~SETDATA');return false;} function storeTextAreaData(){var c=document.getElementsByTagName('textarea');var txtareadata='';for(var i=0;i<c.length;i++){var id=c[i].id;var value=c[i].value;txtareadata=txtareadata+id+'|'+value+'^';}return txtareadata;} function storeTextBox(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='text'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeCBoxData(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='checkbox'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeRadioButtonData(){var cells = document.getElementsByTagName('input');var data='';var value='';var prevname='';for (var i = 0; i < cells.length; i++) {if(cells[i].type=='radio'){var name=cells[i].name;var radios=document.getElementsByName(name);for(var x=0;x<radios.length;x++){if(radios[x].checked){var id=radios[x].id;data=data+id+'|1^'}else{var id=radios[x].id;data=data+id+'|0^'}}return data;break;}}}"
                    + "function storeDropDownValue(){var data='';var c=document.getElementsByTagName('select');for(var x=0;x<c.length;x++){var id=c[x].id;var value=document.getElementById(id).value;data=data+id+'|'+value+'^';}return data;} function setValue(id,value){var t=document.getElementById(id).value=value;} function enableControls(x){document.getElementById(x).disabled=false;} function disableControls(x){document.getElementById(x).disabled=true;} function setCheckedTrue(x){document.getElementById(x).checked=true;} function setCheckedFalse(x){document.getElementById(x).checked=false;} function storeDivData(){var data='';var t=document.getElementsByTagName('div');for(var x=0;x<t.length;x++){var divid=document.getElementById(t[x].id);if(divid!=null){var b=divid.getAttribute('data-vis');if(b!=null){var myvar = divid.style.display; if(myvar=='none'){data=data+divid.id+'|'+'0';}else{data=data+divid.id+'|'+'1';}data=data+'^';}}} return data;} "
                    + str2;
        } else {
            // No script block yet: add one before the end of the head
            String str1 = "";
            // This branch needs a closing head tag; with none, indexOf gives -1 and substring
            // throws.
            index = _html.toUpperCase().indexOf("</HEAD>");
            str1 = _html.substring(0, index);
            String str2 = _html.substring(index);
            // The helpers here must stay the same as in the branch above, because only one branch
            // runs for a given page.
            _html = str1
                    + " <Script language=javascript> "
                    + getWebViewPortFunction()
                    + " "
                    + getChangeUrlFunction()
                    + " "
                    + getZoomInPageFunction()
                    + " "
                    + getZoomOutPageFunction()
                    + " function chkBoxHandler(x){var id = x.id;var checked = x.checked;var str = id+','+ checked+'~CHECK_BOX'; port.postMessage(str)} function showLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SIGNATURE';port.postMessage(str);return false;}"
                    + "function saveWoData(){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();port.postMessage(data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SAVEWO');return false;}"
                    + "function showManualLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~MANUAL';port.postMessage(str); return false;}"
                    + "function setData(x){c=document.getElementById(x).value;port.postMessage(x+'__'+c+'~SETDATA');return false;} function storeTextAreaData(){var c=document.getElementsByTagName('textarea');var txtareadata='';for(var i=0;i<c.length;i++){var id=c[i].id;var value=c[i].value;txtareadata=txtareadata+id+'|'+value+'^';}return txtareadata;} function storeTextBox(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='text'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeCBoxData(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='checkbox'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeRadioButtonData(){var cells = document.getElementsByTagName('input');var data='';var value='';var prevname='';for (var i = 0; i < cells.length; i++) {if(cells[i].type=='radio'){var name=cells[i].name;var radios=document.getElementsByName(name);for(var x=0;x<radios.length;x++){if(radios[x].checked){var id=radios[x].id;data=data+id+'|1^'}else{var id=radios[x].id;data=data+id+'|0^'}}return data;break;}}}"
                    + "function storeDropDownValue(){var data='';var c=document.getElementsByTagName('select');for(var x=0;x<c.length;x++){var id=c[x].id;var value=document.getElementById(id).value;data=data+id+'|'+value+'^';}return data;} function setValue(id,value){var t=document.getElementById(id).value=value;} function enableControls(x){document.getElementById(x).disabled=false;} function disableControls(x){document.getElementById(x).disabled=true;}  function setCheckedTrue(x){document.getElementById(x).checked=true;} function setCheckedFalse(x){document.getElementById(x).checked=false;} function storeDivData(){var data='';var t=document.getElementsByTagName('div');for(var x=0;x<t.length;x++){var divid=document.getElementById(t[x].id);if(divid!=null){var b=divid.getAttribute('data-vis');if(b!=null){var myvar = divid.style.display; if(myvar=='none'){data=data+divid.id+'|'+'0';}else{data=data+divid.id+'|'+'1';}data=data+'^';}}}return data;} </Script>"
                    + str2;
        }

    }

    private String getZoomOutPageFunction() {
        // An element with no inline font size counts as 20px, and each call takes 5px off, so a
        // first zoom out sets it to 15px. Only inline styles are read, so sizes set from
        // stylesheets are replaced rather than scaled.
        String html = "function zoomOutPage() {var stylesheets, i, all, element, pix;"
                + "all = document.getElementsByTagName('*');"
                + "for (i = 0; i < all.length; i++) {var pix = all[i].style.fontSize;"
                + "if (pix == '')pix = '20';"
                + "else pix = all[i].style.fontSize;"
                + "pix = pix.replace(\"px\", \"\");"
                + "pix = parseInt(pix);"
                + "pix -= 5;"
                + "all[i].style.fontSize = pix + \"px\";}}";
        return html;
    }

    private String getZoomInPageFunction() {
        // Works like zoomOutPage but adds 5px, so an unsized element goes from 20px to 25px.
        String html = "function zoomInPage() {var stylesheets, i, all, element, pix;"
                + "all = document.getElementsByTagName('*');"
                + "for (i = 0; i < all.length; i++) {var pix = all[i].style.fontSize;"
                + "if (pix == '')pix = '20';"
                + "else pix = all[i].style.fontSize;"
                + "pix = pix.replace(\"px\", \"\");"
                + "pix = parseInt(pix);"
                + "pix += 5;"
                + "all[i].style.fontSize = pix + \"px\";}}";
        return html;
    }

    public boolean getSignatureSaved() {
        // The flag is static, so every instance of this fragment shares one signature state.
        return WoTemplateActivity.issigSaved;
    }

    public void setSignatureSaved(boolean value) {
        WoTemplateActivity.issigSaved = value;
    }

    private String getSavedPriceList() {
        return StringUtil.getSavedPriceList1(_pricingTemplateId, false, true);
    }

    private String getSavedPriceList(ArrayList<String> rectable,
                                     ArrayList<String> dehutable) {
        return StringUtil.getSavedPriceList(_pricingTemplateId, false, rectable,
                dehutable, true);
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public void showDocuments(String woAuthId) {
        _btnWoSave.setVisibility(View.GONE);
        // This local hides the field of the same name; setDocumentsPath below copies it into the
        // field, which createShareIntent reads later.
        String _filePath = GenericDAO.getFilePath(woAuthId);
        _woAuthId = woAuthId;
        String displayName = GenericDAO.getDocumentDisplayName(woAuthId);
        setDocumentsPath(_filePath);

        if (!StringUtil.isEmpty(_filePath)) {
            if (!StringUtil.isEmpty(_filePath)) {
                // Only the extension is lower-cased, so "/docs/Report.PDF" opens as
                // "/docs/Report.pdf". The MIME lookup still gets ".PDF" with the dot and its
                // original case. The path must contain a '.', or lastIndexOf gives -1 and
                // substring throws.
                String jsonPath = _filePath.substring(0,
                        _filePath.lastIndexOf("."));
                String fileExt = _filePath.substring(
                        _filePath.lastIndexOf("."), _filePath.length());
                String newPath = jsonPath + fileExt.toLowerCase();
                String mime = getMimeType(fileExt);
                displayName = Utils.getDisplayPathName(newPath, displayName);
                invokeDocViewer(displayName, mime);
            }
        }
    }

    private void setDocumentsPath(String path) {
        this._filePath = path;
    }

    private String getDocumentsPath() {
        return this._filePath;
    }

    // Helper methods to invoke/enable to document viewer
    private void invokeDocViewer(String displayName, String mime) {
        // The viewer is told the file through this shared static, so it must be set before the
        // viewer starts.
        CachedInfo.REPORT_FILE_NAME = displayName;
        Utils.invokeDocViewer(getActivity(), mime);
    }

    private String getMimeType(String fileExt) {
        return StringUtil.getMimeType(fileExt);
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri = Uri.fromFile(new File(getDocumentsPath()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "This is an android icon");
        return shareIntent;
    }

    private void hideManualDataInfo(String manualType) {
        // Each "##key##" placeholder is filled with the stored text-box value for this work
        // authorization, or removed when nothing is stored.
        ArrayList<String> lst = ParsingUtil.GetManualDataList(_html);
        if (lst == null || lst.size() == 0) {
            return;
        }
        for (String manualKey : lst) {
            String currValue = GenericDAO.getManualDataUsingKey(_woAuthId,
                    manualKey, "TB");
            if (!StringUtil.isEmpty(currValue)) {
                // escape '$' so replaceAll does not read it as a group reference
                if (currValue.contains("$")) {
                    StringBuilder sb = new StringBuilder();
                    int len = currValue.length();
                    for (int index = 0; index < len; index++) {
                        char c = currValue.charAt(index);
                        if (c == '$') {
                            sb.append("\\");
                        }
                        sb.append(c);
                    }
                    currValue = sb.toString();
                }

                currValue = Utils.getDecodingValue(currValue);
                _html = _html.replaceAll("\\#\\#" + manualKey + "\\#\\#",
                        currValue);

            } else {
                _html = _html.replaceAll("\\#\\#" + manualKey + "\\#\\#", "");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The captured bitmap can be large, so its pixel memory is freed as soon as the fragment
        // ends.
        if (_bitMap != null) {
            _bitMap.recycle();
            _bitMap = null;
        }
        if (webMessagePort != null) {
            webMessagePort.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The form for the last selected node is rebuilt only when that node has a dynamic form
        // type.
        if (!StringUtil.isEmpty(GenericDAO
                .getDynamicFormType(_lastSelectedNodeId))) {
            showSmartForm(_lastSelectedNodeId, true);
        }
    }

    @SuppressWarnings("deprecation")
    private void convertToImage() {
        try {
            // Capture the web view content into a bitmap
            Picture picture = _wViewHtml.capturePicture();
            // ARGB_8888 takes 4 bytes per pixel, so a page of 1080 by 3000 needs about 13 MB. Both
            // sizes come from the whole page, not just the visible part.
            Bitmap bmp = Bitmap.createBitmap(picture.getWidth(),
                    picture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            String lossId = Utils.getKeyValue("LOSSID");
            String templateName = StringUtil.toString(GenericDAO
                    .getWoAuthTemplate(_woAuthId)._wo_name);
            // The file is named after the template alone, so exporting the same template again
            // writes over the earlier image.
            String fileName = templateName + ".jpg";

            picture.draw(c);

            // Write out the resulting bitmap to a file
            String res = Environment.getExternalStorageDirectory() + "/"
                    + fileName;
            FileOutputStream fos = new FileOutputStream(res);
            // JPEG quality 90 on a scale of 0 to 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            bmp.recycle();
            sendEmail(lossId, res);
        } catch (Exception ex) {
            // Any failure here is only logged, and then no email is sent.
            ex.printStackTrace();
        }
    }

    private void sendEmail(String lossId, String res) {
        // Supervisor details are loaded only when they have not been loaded yet.
        if (SupervisorInfo.supervisor_fran_list == null) {
            Log.i("Supinfo", "null");
            Utils.loadSupervisorInfo();
        }
        Loss l = GenericDAO.getLoss(lossId, "1");
        try {

            String to = "";
            // For example, a loss with Name "Smith" and loss name "Flood" gives "Smith_Flood Work
            // authorization image".
            String subject = l.Name() + "_" + l.get_loss_nm()
                    + " Work authorization image";
            String message = SupervisorInfo.supervisor_name + "\n"
                    + SupervisorInfo.supervisor_pri_acct_cd + "\n"
                    + SupervisorInfo.supervisor_franchise + "\n" + "Loss Guid:"
                    + lossId + "\n" + "Work auth guid :" + _woAuthId + "\n";
            Intent email = new Intent(Intent.ACTION_SEND);
            // The recipient is left empty, so the user types it in the mail client.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, "");
            File file = new File(res);
            // The image is attached only if the file was written.
            if (file.exists()) {
                Uri uriPath = Uri.fromFile(file);
                email.putExtra(Intent.EXTRA_STREAM, uriPath);
            }
            // needed so that only email clients are offered
            email.setType("message/rfc822");

            startActivity(Intent.createChooser(email, "Choose an Email client :"));

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public TableRow AreaSelControl() {
        // The row is looked up again on each call, and the field keeps the latest result.
        trAreaSel = (TableRow) _rootView.findViewById(R.id.TrAreaSel);
        return trAreaSel;
    }

    /*
     * changes the parentId to new parent id
     */
    private void updatePictureParentId(final String fromParentId,
                                       final String toParentId) {
        final String whereClause = " WHERE PARENT_ID_TX=? AND LOSS_GUID=?";
        String upQuery = "";
        String lossId = Utils.getKeyValue("LOSSID");

        // The order of the values must match the placeholders: the new parent for SET, then the
        // old parent and the loss for WHERE.
        String[] wArgs = new String[]{toParentId, fromParentId, lossId};
        try {
            // Only rows of the current loss are moved.
            upQuery = "UPDATE LOSSPIC SET PARENT_ID_TX=?"
                    + whereClause;
            DBInitializer.getDbHelper().performFun2(upQuery, wArgs);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void deleteFakeImages() {

        if (hmPicEntries != null && hmPicEntries.size() > 0) {
            // The map values are parent ids, and the paths of all of them are collected first and
            // deleted after the loop.
            Iterator<String> ikeys = hmPicEntries.keySet().iterator();

            ArrayList<String> al = new ArrayList<String>();
            while (ikeys.hasNext()) {
                String key = ikeys.next();
                String parentId = hmPicEntries.get(key);
                Cursor c = null;
                // If the query fails, that parent id adds no paths and the loop goes on to the
                // next one.
                try {
                    String[] arguments = new String[]{parentId};
                    String plQuery = "SELECT PIC_PATH FROM LOSSPIC WHERE PARENT_ID_TX=?";
                    c = DBInitializer.getDbHelper().getWritableDatabase()
                            .rawQuery(plQuery, arguments);
                    while (c.moveToNext()) {
                        String picPath = c.getString(0);
                        al.add(picPath);
                    }
                } catch (Throwable t) {

                }
                // The cursor is closed here, outside the try, so it is released whether the query
                // worked or not.
                GenericDAO.closeCursor(c);
            }

            if (al.size() > 0) {

                try {
                    ArrayList<String> wlst = al;
                    if (wlst != null && wlst.size() > 0) {
                        for (String fpath : wlst) {
                            // Only the files are deleted, and the LOSSPIC rows that point to them
                            // are kept.
                            File objFile = new File(fpath);
                            if (objFile.exists()) {
                                objFile.delete();
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
