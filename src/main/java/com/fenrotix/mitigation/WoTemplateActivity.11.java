package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.io.Serializable;
import java.util.ArrayList;

public class WoTemplateActivity extends Fragment implements View.OnClickListener {

    private ImageView _ivCam;
    boolean sent = false;
    ProgressDialog dlg;
    boolean isChecked = false;
    int visibilityCode = 0;
    private TextView tvMaxCharMessage;
    private int charCount = 200;
    private String _html;
    /**
     * This field is static, so every instance shares the same form id.
     */
    public static String _woAuthId;

    private void showSendMailPopup() {
        // A null or empty list shows the toast in the else branch, and no dialog is opened.
        ArrayList<SignatureType> signTypes = GenericDAO.getWoSignatures(_woAuthId, _html);
        if (signTypes != null && signTypes.size() > 0) {
            final Dialog dlg = new Dialog(getActivity());
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touches outside the dialog and the back key are both ignored. Only the button with
            // id buttonFactorDetails, or a completed send, closes it.
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(false);
            dlg.setContentView(R.layout.sendmailpopup);
            tvMaxCharMessage = (TextView) dlg.findViewById(R.id.textViewMaxChar);
            tvMaxCharMessage.setText(String.valueOf(charCount) + " characters remaining");
            DisplayMetrics metrics = UIUtils.getDisplayMetrics(getActivity());
            // The root layout takes two thirds of each screen dimension. For example, 1080x1920
            // gives 720x1280.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    metrics.widthPixels * 2 / 3, metrics.heightPixels * 2 / 3);
            final LinearLayout ll = (LinearLayout) dlg.findViewById(R.id.lnRoot1);
            ll.setLayoutParams(param);
            CheckBox cbSelectAll = (CheckBox) dlg
                    .findViewById(R.id.checkBox1);
            LinearLayout lnrUnaffectedList = (LinearLayout) dlg
                    .findViewById(R.id.lnrUnaffectedList);
            lnrUnaffectedList.removeAllViews();
            Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
            final EditText etEmailIds = (EditText) dlg
                    .findViewById(R.id.editTextEmailIds);
            etEmailIds.setText(StringUtil.toString(loss.getEmailTx()));
            final EditText etNotes = (EditText) dlg
                    .findViewById(R.id.editTextNotes);
            etNotes.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The counter is updated only for lengths up to 200. Above that it keeps its
                    // last value, 0 when typing past 200. For example, 150 characters shows 50
                    // remaining.
                    if (s.length() < 201) {
                        charCount = 200 - s.length();
                    }
                    if (s.length() == 0) {
                        charCount = 200;
                    }
                    tvMaxCharMessage.setText(charCount + " characters remaining");

                }

            });
            final ArrayList<CheckBox> alCbox = new ArrayList<CheckBox>();
            for (SignatureType type : signTypes) {
                TableRow tr = new TableRow(getActivity());
                CheckBox cb = new CheckBox(getActivity());
                // The tag holds the signature GUID. The send button joins these tags into the list
                // it submits.
                cb.setTag(type.get_guidText());
                String signName = type.get_signName();
                boolean isAlreadySent = false;
                if (GenericDAO.isSignatureEmailed(type.get_guidText(), _woAuthId, Utils.getKeyValue("LOSSID"))) {
                    isAlreadySent = true;
                    cb.setText(Html.fromHtml("<font color='blue'> " + signName + "</font> {already sent}"));
                } else {
                    cb.setText(signName);
                }
                tr.addView(cb);
                lnrUnaffectedList.addView(tr);
                alCbox.add(cb);
                // contains is case-sensitive. Any name with "Owner" is preselected, which already
                // covers "Home Owner".
                if (type.get_signName().contains("Customer")) {
                    cb.setChecked(true);
                } else if (type.get_signName().contains("Home Owner")) {
                    cb.setChecked(true);
                } else if (type.get_signName().contains("Owner")) {
                    cb.setChecked(true);
                } else if (type.get_signName().contains("Insured")) {
                    cb.setChecked(true);
                }
                // signatures already emailed are not preselected
                if (isAlreadySent) cb.setChecked(false);
            }
            Button btNo = (Button) dlg.findViewById(R.id.buttonFactorDetails);

            btNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            Button btYes = (Button) dlg.findViewById(R.id.buttonSend);
            btYes.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    boolean isSelected = false;
                    // An empty email field stops the send before any checkbox is read.
                    if (StringUtil.isEmpty(etEmailIds.getText().toString())) {
                        Utils.showToast(getActivity(), "At least one email id is required");
                        return;
                    }
                    StringBuilder sbSignatures = new StringBuilder();
                    for (CheckBox cb : alCbox) {
                        if (cb.isChecked()) {
                            isSelected = true;
                            sbSignatures.append(cb.getTag().toString()).append(",");
                            // sent is set if any checked signature was emailed before. Both
                            // buttons in showAlert reset it to false.
                            if (GenericDAO.isSignatureEmailed(cb.getTag().toString(), _woAuthId, Utils.getKeyValue("LOSSID")))
                                sent = true;
                        }
                    }
                    if (!isSelected) {
                        Utils.showToast(getActivity(), "None selected");
                        return;
                    }

                    // Notes are limited to 300 characters here, although the on-screen counter
                    // starts from 200.
                    if (etNotes.getText().toString().length() > 300) {
                        Utils.showToast(getActivity(),
                                "Maximum of 300 characters are allowed for notes");
                        return;
                    }
                    visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);

                    // This removes the trailing comma, for example "a,b," becomes "a,b". It cannot
                    // fail on an empty builder, because isSelected guarantees at least one tag was
                    // appended.
                    String finalSigns = sbSignatures.deleteCharAt(sbSignatures.length() - 1).toString();

                    // Visibility code 1 sends right away. Any other code first shows a warning
                    // that field values cannot be changed once sent.
                    if (visibilityCode != 1) {
                        showAlert(finalSigns, etEmailIds.getText().toString(), etNotes.getText().toString(), dlg);
                    } else {
                        new NotifyServer(finalSigns, etEmailIds.getText().toString(),
                                etNotes.getText().toString(), dlg).execute("");
                    }
                }

            });
            cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (CheckBox cb : alCbox) {
                        cb.setChecked(isChecked);
                    }
                }

            });
            // The select-all box is hidden. Its listener still copies its checked state to every
            // signature box whenever it changes.
            cbSelectAll.setVisibility(View.GONE);
            dlg.show();
        } else {
            Utils.showToast(getActivity(), "Form has no signatures or all signatures have been signed");
            return;
        }
    }

    private void showAlert(final String signIds, final String emailIds, final String notes, final Dialog dlg) {
        // The form name is inserted into HTML unescaped, inside bold tags.
        String m = "Before sending <b>[" + GenericDAO.getWoFormName(_woAuthId) + "]</b> form for signature, please make sure you have read it properly" +
                " and that all field values (if any) are entered and are correct." +
                "<br><br>You cannot modify field values once it is sent for signing." +
                "<br><br>We suggest that you recheck the document before sending it for signing." +
                "<br><br>Are you sure you want to continue?";
        AlertDialog.Builder ab = new android.app.AlertDialog.Builder(getActivity());
        ab.setMessage(Html.fromHtml(m));

        ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sent = false;
                new NotifyServer(signIds, emailIds, notes, dlg)
                        .execute("");
            }
        });
        ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sent = false;
            }
        });
        ab.show();
    }

    // ****** Methods regarding save to template store (start)
    private String saveDataInTemplateStore(boolean onLoad) {
        // This local value shadows the field of the same name, which the send button sets.
        int visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
        WoAuthType wot = GenericDAO.getWoAuthTemplate(_woAuthId);
        String dataInStore = GenericDAO.getTemplateStoreDataByVersion(_woAuthId, Utils.getKeyValue("LOSSID"),
                "1", GenericDAO.getStoreCount(_woAuthId));

        String guidTx = "";

        // There are three paths. With nothing stored yet, a new row is inserted under a fresh
        // GUID. With visibility code 1, the stored row is always rebuilt and overwritten.
        // Otherwise the row is rewritten only while the form is neither saved nor emailed.
        if (StringUtil.isEmpty(dataInStore)) {
            String d = "";
            boolean isDraw = (!StringUtil.isEmpty(_html));
            if (isDraw)
                d = Utils.appendDynamicRowsToStore(
                        wot.get_wo_template_descr(), _woAuthId);
            else {
                d = wot.get_wo_template_descr();
            }
            // An empty template writes nothing. On this path the return value is an empty string.
            if (StringUtil.isEmpty(d))
                return guidTx;
            // Hex character references are decoded first, so the "%26" tokens and placeholders
            // below can be matched as text.
            d = EntityDecoder.hexaCharToHtml(d);
            d = d.replace("%26#xA;", "").replace("%26nbsp;", " ");
            // Manual data is hidden only on first load, and only when visibility code is not 1.
            if (visibilityCode != 1 && onLoad)
                d = DrawActivity.hideManualDataInfo(d, _woAuthId);

            d = replaceKeyMaps(d);// replace key maps in the template
            String customPriceList = GenericDAO.isCustomPricingTemplate(_woAuthId);
            d = WorkAuthUtils.replaceLossProperties(d);
            d = WorkAuthUtils.fillFranchiseInfo(d);
            d = WorkAuthUtils.setOwnerAddressInfo(d);
            d = WorkAuthUtils.setOwnerPhone(d);
            d = WorkAuthUtils.fillInsuranceCompanyInfo(d);
            Loss loss = GenericDAO
                    .getLoss(Utils.getKeyValue("LOSSID"), "1");
            // Placeholders can appear either as raw pound signs or as "&pound;" entities, so both
            // forms are replaced. The Adjuster Name placeholder is always cleared to empty.
            d = replace(d, "&pound;&pound;Adjuster Name&pound;&pound;",
                    "");
            d = replace(d, "\u00A3\u00A3FranId\u00A3\u00A3",
                    loss.get_franid());
            d = replace(d, "&pound;&pound;FranId&pound;&pound;",
                    loss.get_franid());
            d = replace(d, "\u00A3\u00A3PAC\u00A3\u00A3",
                    loss.get_pri_acct_cd());
            d = replace(d, "&pound;&pound;PAC&pound;&pound;",
                    loss.get_pri_acct_cd());

            // The price list is filled in only when the template is marked for custom pricing.
            if (!StringUtil.isEmpty(customPriceList)) {
                String priceList = getSavedPriceList();
                d = replace(d, "&pound;&pound;Custom Pricing&pound;&pound;",
                        priceList);
                d = replace(d, "\u00A3\u00A3Custom Pricing\u00A3\u00A3",
                        priceList);
            }

            try {
                // replaceAll takes a regex, but this pattern has no metacharacters, so it matches
                // literally. If replaceDynamicProperties throws, d keeps the text with the hidden
                // styles already removed, and the save goes on.
                d = d.replaceAll("display: none;", "");// remove hidden
                // attributes
                d = WorkAuthUtils.replaceDynamicProperties(d);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The order of these escapes matters. "<" and ">" become tokens built on "%26" rather
            // than "&", so the "&" pass that follows does not escape them again. The pound sign is
            // escaped last so that its token is also left alone. For example, "<b>&" becomes
            // "%26lt;b%26gt;%26amp;".
            d = d.replace(">", "%26gt;");
            d = d.replace("<", "%26lt;");
            d = d.replace("&", "%26amp;");
            d = d.replace("\"", "%26quot;");
            d = d.replace("\u00A3", "%26pound;");

            ContentValues values = new ContentValues();
            guidTx = StringUtil.getGuid();
            values.put("GUID_TX", guidTx);
            values.put("PROJECT_ID_TX", Utils.getKeyValue("LOSSID"));
            values.put("TEMPLATE_ID_TX", _woAuthId);
            values.put("TEMPLATE_DESC", d);
            values.put("ACTIVE", "1");
            values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            values.put("TIMESTAMP", StringUtil.getUTCTime2());
            values.put("CREATION_DT", StringUtil.getUTCTime2());
            // A new row's TAG is the current store count plus one. The update paths below always
            // write TAG 1.
            values.put("TAG", GenericDAO.getStoreCount(_woAuthId) + 1);
            values.put("DIRTY", 1);
            // An insert failure is only printed, and the generated GUID is still returned.
            try {
                CustomSQLHelper.insertRowsToStoreTab(values);
            } catch (Throwable tx) {
                tx.printStackTrace();
            }
        } else {
            // Visibility code 1 rebuilds the row that getStoreGuid finds and overwrites it in
            // place under the same GUID. Manual data is not hidden on this path.
            if (visibilityCode == 1) {
                guidTx = GenericDAO.getStoreGuid(
                        Utils.getKeyValue("LOSSID"), _woAuthId, 1);
                String d = "";
                boolean isDraw = (!StringUtil.isEmpty(_html));
                if (isDraw)
                    d = Utils.appendDynamicRowsToStore(
                            wot.get_wo_template_descr(), _woAuthId);
                else {
                    d = wot.get_wo_template_descr();
                }
                // An empty template returns the existing GUID without updating the row.
                if (StringUtil.isEmpty(d))
                    return guidTx;
                d = EntityDecoder.hexaCharToHtml(d);
                d = d.replace("%26#xA;", "").replace("%26nbsp;", " ").toString();

                d = replaceKeyMaps(d);// replace key maps in the template
                String customPriceList = GenericDAO.isCustomPricingTemplate(_woAuthId);
                d = WorkAuthUtils.replaceLossProperties(d);
                d = WorkAuthUtils.fillFranchiseInfo(d);
                d = WorkAuthUtils.setOwnerAddressInfo(d);
                d = WorkAuthUtils.setOwnerPhone(d);
                d = WorkAuthUtils.fillInsuranceCompanyInfo(d);
                Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
                d = replace(d, "&pound;&pound;Adjuster Name&pound;&pound;",
                        "");
                d = replace(d, "\u00A3\u00A3FranId\u00A3\u00A3",
                        loss.get_franid());
                d = replace(d, "&pound;&pound;FranId&pound;&pound;",
                        loss.get_franid());
                d = replace(d, "\u00A3\u00A3PAC\u00A3\u00A3",
                        loss.get_pri_acct_cd());
                d = replace(d, "&pound;&pound;PAC&pound;&pound;",
                        loss.get_pri_acct_cd());

                if (!StringUtil.isEmpty(customPriceList)) {
                    String priceList = getSavedPriceList();
                    d = replace(d, "&pound;&pound;Custom Pricing&pound;&pound;",
                            priceList);
                    d = replace(d, "\u00A3\u00A3Custom Pricing\u00A3\u00A3",
                            priceList);
                }

                try {
                    d = d.replaceAll("display: none;", "");// remove
                    // hidden
                    // attributes
                    d = WorkAuthUtils.replaceDynamicProperties(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                d = d.replace(">", "%26gt;");
                d = d.replace("<", "%26lt;");
                d = d.replace("&", "%26amp;");
                d = d.replace("\"", "%26quot;");
                d = d.replace("\u00A3", "%26pound;");

                ContentValues values = new ContentValues();
                values.put("GUID_TX", guidTx);
                values.put("PROJECT_ID_TX", Utils.getKeyValue("LOSSID"));
                values.put("TEMPLATE_ID_TX", _woAuthId);
                values.put("TEMPLATE_DESC", d);
                values.put("ACTIVE", "1");
                values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                values.put("TIMESTAMP", StringUtil.getUTCTime2());
                values.put("CREATION_DT", StringUtil.getUTCTime2());
                values.put("TAG", 1);
                values.put("DIRTY", 1);
                try {
                    DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_SAVETEMPLATE_STORE", values, "GUID_TX=?", guidTx);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
            } else {
                guidTx = GenericDAO.getStoreGuid(
                        Utils.getKeyValue("LOSSID"), _woAuthId, 1);

                // Once the form has been emailed or saved as a work authorization, the stored text
                // is kept as is and only its GUID is returned.
                boolean flag = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));

                if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId) && !flag) {
                    String d = "";
                    boolean isDraw = (!StringUtil.isEmpty(_html));
                    if (isDraw)
                        d = Utils.appendDynamicRowsToStore(
                                wot.get_wo_template_descr(), _woAuthId);
                    else {
                        d = wot.get_wo_template_descr();
                    }
                    if (StringUtil.isEmpty(d))
                        return guidTx;
                    d = EntityDecoder.hexaCharToHtml(d);
                    d = d.replace("%26#xA;", "").replace("%26nbsp;", " ").toString();
                    if (visibilityCode != 1 && onLoad)
                        d = DrawActivity.hideManualDataInfo(d, _woAuthId);

                    d = replaceKeyMaps(d);// replace key maps in the template
                    String customPriceList = GenericDAO.isCustomPricingTemplate(_woAuthId);
                    d = WorkAuthUtils.replaceLossProperties(d);
                    d = WorkAuthUtils.fillFranchiseInfo(d);
                    d = WorkAuthUtils.setOwnerAddressInfo(d);
                    d = WorkAuthUtils.setOwnerPhone(d);
                    d = WorkAuthUtils.fillInsuranceCompanyInfo(d);
                    Loss loss = GenericDAO
                            .getLoss(Utils.getKeyValue("LOSSID"), "1");
                    d = replace(d, "&pound;&pound;Adjuster Name&pound;&pound;",
                            "");
                    d = replace(d, "\u00A3\u00A3FranId\u00A3\u00A3",
                            loss.get_franid());
                    d = replace(d, "&pound;&pound;FranId&pound;&pound;",
                            loss.get_franid());
                    d = replace(d, "\u00A3\u00A3PAC\u00A3\u00A3",
                            loss.get_pri_acct_cd());
                    d = replace(d, "&pound;&pound;PAC&pound;&pound;",
                            loss.get_pri_acct_cd());

                    if (!StringUtil.isEmpty(customPriceList)) {
                        String priceList = getSavedPriceList();
                        d = replace(d, "&pound;&pound;Custom Pricing&pound;&pound;",
                                priceList);
                        d = replace(d, "\u00A3\u00A3Custom Pricing\u00A3\u00A3",
                                priceList);
                    }

                    try {
                        d = d.replaceAll("display: none;", "");// remove
                        // hidden
                        // attributes
                        d = WorkAuthUtils.replaceDynamicProperties(d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    d = d.replace(">", "%26gt;");
                    d = d.replace("<", "%26lt;");
                    d = d.replace("&", "%26amp;");
                    d = d.replace("\"", "%26quot;");
                    d = d.replace("\u00A3", "%26pound;");

                    ContentValues values = new ContentValues();
                    values.put("GUID_TX", guidTx);
                    values.put("PROJECT_ID_TX", Utils.getKeyValue("LOSSID"));
                    values.put("TEMPLATE_ID_TX", _woAuthId);
                    values.put("TEMPLATE_DESC", d);
                    values.put("ACTIVE", "1");
                    values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                    values.put("TIMESTAMP", StringUtil.getUTCTime2());
                    values.put("CREATION_DT", StringUtil.getUTCTime2());
                    values.put("TAG", 1);
                    values.put("DIRTY", 1);
                    try {
                        DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_SAVETEMPLATE_STORE", values, "GUID_TX=?", guidTx);
                    } catch (Throwable tx) {
                        tx.printStackTrace();
                    }
                }

            }
        }
        return guidTx;
    }

    // ****** Methods regarding save to template store (end)

    private void createTextAreaItems() {

    }

    public void createSelectTagItems() {

    }

    class PictureControlHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The cast assumes this handler is attached only to ImageViews. The camera branch is
            // chosen by identity with _ivCam.
            ImageView parent_iv = (ImageView) v;
            if (parent_iv == _ivCam)
                openCamera();
            else
                showGallery();

        }
    }

    private void openCamera() {

    }

    private void showGallery() {

    }

    protected void setDialogNull(Dialog dlg) {
    }

    private enum TreeType implements Serializable {
        SIMPLE, FANCY;
    }

    class WCCLT extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Returning true tells the WebView that this client handles the alert. result.confirm
            // must then be called, or the page's script stays blocked. The dialog cannot be
            // cancelled, so OK is the only way to release it.
            new AlertDialog.Builder(getActivity()).setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();

            return true;
        }
    }
}
