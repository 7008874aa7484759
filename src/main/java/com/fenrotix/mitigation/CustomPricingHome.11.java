package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.ui.NoSuggestionsWebView;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CustomPricingHome extends Fragment implements View.OnClickListener, View.OnTouchListener, IPopupForListItems, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
    private boolean sent = false;
    private NoSuggestionsWebView _wViewHtml;
    private int i = 0;
    private void setLayoutParams() {
    }

    /**
     * Escapes text for use inside a quoted JavaScript string literal, e.g. a'b plus a newline
     * becomes a\'b\n. Null comes back as null, which the callers' concatenation writes as the bare
     * text null inside the quotes.
     */
    private static String jsString(String s) {
        if (s == null) {
            return null;
        }
        // The extra 16 chars are room for escapes. The builder grows if more are needed.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                // The script is sent as a javascript: URL, where a "%" followed by hex digits can
                // be percent-decoded before it runs, so "%" is written as a JavaScript escape
                // instead.
                case '%': sb.append("\\u0025"); break;
                // U+2028 and U+2029 count as line terminators in older JavaScript and would break
                // a single-quoted string literal.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void saveDataOnExit() {
    }

    @Override
    public void onPopupItemClicked(String itemValue) {
    }

    @Override
    public HashMap<String, String> PopupItems() {
        return null;
    }

    @Override
    public String CurentObjectKey() {
        return null;
    }

    @Override
    public boolean ExcludeIfKeyMatches() {
        return false;
    }

    protected void setDialogNull(Dialog dialog) {
    }

    private void showAlert(final String signIds, final String emailIds,
                           final String notes, final Dialog dlg1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Few of the selected signatures have been already sent.  If you wish to send again, press Ok else press Cancel.");
        // Both choices reset sent. Only Ok starts NotifyServer again with the same signatures,
        // emails and notes.
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sent = false;
                        CustomPricingHome.NotifyServer nsrvr = new CustomPricingHome.NotifyServer(signIds, emailIds, notes, dlg1);
                        nsrvr.execute("");
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sent = false;
                    }
                });
        builder.show();
    }

    public void moveToNextScreen(View v) {
    }

    class WCCLT extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                final android.webkit.JsResult result) {
            // The dialog cannot be cancelled and the result is confirmed only on OK, so the page's
            // alert() blocks until the user taps it.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();

            // Returning true tells the WebView that this client handles the alert, so no default
            // dialog is shown.
            return true;
        }
    }

    public String _woAuthId;
    CheckBox[] cbArr;
    RadioButton[][] rbArr;


    class WVCLT extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            try {
                // Load all field values from key values in DB.
                final HashMap alMap = getDataScriptNames();
                if (alMap != null && !alMap.isEmpty()) {
                    final Iterator itr = alMap.keySet().iterator();
                    // onPageFinished runs on the UI thread, where runOnUiThread runs the task at
                    // once, so the four groups fill in strictly in order. The iterator is made out
                    // here but used up inside the task.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            while (itr.hasNext()) {
                                String fname = (String) itr.next();
                                String scriptName = (String) alMap.get(fname);
                                String val = GenericDAO.getManualDataUsingKey(_woAuthId, fname, "DPD");
                                // The value is set before the field's script runs, so the script
                                // sees the stored value.
                                Utils.loadUrlInWebView(_wViewHtml, "javascript:setValue('" + jsString(fname) + "','" + jsString(val) + "')");
                                if (!StringUtil.isEmpty(scriptName)) {
                                    _wViewHtml.loadUrl("javascript:" + scriptName);
                                }
                                boolean isSaved = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
                                if (isSaved) {
                                    _wViewHtml.loadUrl("javascript:disableControls('"
                                            + jsString(fname) + "')");
                                }
                            }
                        }
                    });
                }
                final ArrayList taKeys = getTextAreaKeys();
                if (taKeys != null && taKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Iterator itr = taKeys.iterator();
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                String resp = GenericDAO.getManualDataUsingKey(_woAuthId, key, "TA");
                                resp = Utils.getDecodingValue(resp);
                                resp = resp.replace("%20", " ");
                                resp = resp.replaceAll("&amp;lt;", "<").replaceAll("&amp;gt;", ">");
                                resp = resp.replaceAll("&amp;quot;", "\"");
                                // The CR LF pair is matched before the lone "&#xA;" forms, and
                                // this group uses the spelling "&xD;" for a lone carriage return,
                                // not "&#xD;".
                                resp = resp.
                                        replaceAll("&#xD;&#xA;", "\r\n").replaceAll("&xD;", "\r").
                                        replaceAll("&amp;#xA;", "\n").replaceAll("&#xA;", "\n");

                                Utils.loadUrlInWebView(_wViewHtml, "javascript:setValue('" + jsString(key) + "','"
                                        + jsString(resp) + "')");

                                boolean isSaved = GenericDAO
                                        .isWorkAuthorizationSaved(_woAuthId);
                                if (isSaved) {
                                    _wViewHtml.loadUrl("javascript:disableControls('"
                                            + jsString(key) + "')");
                                }
                            }
                        }
                    });
                }
                final ArrayList tbKeys = getTextBoxKeys();
                if (tbKeys != null && tbKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Iterator itr = tbKeys.iterator();
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                String resp = GenericDAO.getManualDataUsingKey(_woAuthId, key, "TB");
                                resp = resp.replaceAll("%20", " ");
                                resp = resp.replaceAll("%20", " ");
                                // "%26" is turned into "&" before the entity lines below, so
                                // "%26lt;" ends up as "<".
                                resp = resp.replaceAll("%26", "&");
                                resp = resp.replaceAll("&lt;", "<");
                                resp = resp.replaceAll("&gt;", ">");
                                resp = resp.replaceAll("&#xD;&#xA;", "\r\n");
                                resp = resp.replaceAll("&#xD;", "\r");
                                resp = resp.replaceAll("&#xA;", "\n");
                                resp = resp.replaceAll("&quot;", "\"");
                                // Each replaceAll is a single pass, so "&amp;quot;" maps straight
                                // to a quote here and is not first reduced to "&quot;".
                                resp = resp.replaceAll("&amp;quot;", "\"");
                                resp = resp.replaceAll("&amp;lt;", "<");
                                resp = resp.replaceAll("&amp;gt;", ">");

                                Utils.loadUrlInWebView(_wViewHtml, "javascript:setValue('"
                                        + jsString(key) + "','" + jsString(resp) + "')");
                                boolean isSaved = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
                                boolean isFormEmailed = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));
                                int woTypeCtlVisibility = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
                                // Text boxes also lock once the form is emailed, but only when the
                                // visibility code is 0. Other field types lock only when the work
                                // authorization is saved.
                                if ((isSaved || isFormEmailed) && woTypeCtlVisibility == 0) {
                                    _wViewHtml.loadUrl("javascript:disableControls('" + jsString(key) + "')");
                                }
                            }
                        }
                    });
                }

                final ArrayList cbKeys = getRadioButtonKeys();
                if (cbKeys != null && cbKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Iterator itr = cbKeys.iterator();
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                WoTemplateCheckBox cb = GenericDAO.getCheckBoxState(_woAuthId, key);
                                // A key with no stored state is skipped. It is neither set nor
                                // disabled.
                                if (cb != null) {
                                    String val = StringUtil.toString(cb.get_checked());
                                    // Only "1" or "true", in any case, counts as checked. Every
                                    // other value clears the box.
                                    if ("1".equalsIgnoreCase(val)
                                            || "true".equalsIgnoreCase(val)) {
                                        _wViewHtml.loadUrl("javascript:setCheckedTrue('" + jsString(key) + "')");
                                    } else {
                                        _wViewHtml.loadUrl("javascript:setCheckedFalse('" + jsString(key) + "')");
                                    }
                                    boolean isSaved = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
                                    if (isSaved) {
                                        _wViewHtml.loadUrl("javascript:disableControls('" + jsString(key) + "')");
                                    }
                                }
                            }
                        }
                    });
                }
                initPort();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    class SwitchChangeHandler implements CompoundButton.OnCheckedChangeListener {
        // Shows or hides every checkbox group except the last one.
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            int opt = View.VISIBLE;
            if (isChecked) {
                opt = View.VISIBLE;
            } else {
                opt = View.GONE;
            }
            // Starting at length-2 leaves the last group alone. An empty cbArr skips the loop, and
            // each rbArr row needs two buttons.
            for (int r = (cbArr.length - 2) ; r >= 0 ; r--) {
                cbArr[r].setVisibility(opt);
                rbArr[r][0].setVisibility(opt);
                rbArr[r][1].setVisibility(opt);
            }
        }
    }

    class QuotePopupCheckBoxHandler implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            // With a single group, the radio buttons are never hidden or cleared by this handler.
            if (cbArr.length == 1) return;
            CheckBox cbToggledBit = (CheckBox) btn;
            // Every group is cleared first, then only the toggled box is re-checked when it was
            // turned on. This leaves at most one box checked and only its two radio buttons
            // visible. Unchecking leaves everything cleared and hidden.
            for (int r = 0 ; r < cbArr.length ; r++) {
                cbArr[r].setChecked(false);
                rbArr[r][0].setChecked(false);
                rbArr[r][1].setChecked(false);
                rbArr[r][0].setVisibility(View.GONE);
                rbArr[r][1].setVisibility(View.GONE);
            }
            for (int r = 0 ; r < cbArr.length ; r++) {
                if (cbToggledBit == cbArr[r] && isChecked) {
                    cbArr[r].setChecked(true);
                    rbArr[r][0].setVisibility(View.VISIBLE);
                    rbArr[r][1].setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }
}
