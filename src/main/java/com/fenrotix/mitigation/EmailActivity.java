/*
 * Shows a screen for emailing work authorization forms. onCreate reads the intent extras and the
 * contact emails. initialize then merges signed, required and other forms into _alWoTemp, and
 * setListData() draws one checkbox row per form, plus a clean/markup choice for saved forms with
 * custom pricing. The To, Cc and Bcc icons open a multi-select dialog, and addEmails appends the
 * picks to the field chosen by _selectedOption. Send validates the fields, encodes the checked
 * forms through getWorkAuthIds and starts a MailServiceHandler with the entered text.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.GlobalContacts;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.ui.event.MailServiceHandler;
import com.fenrotix.mitigation.util.Base64;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * This class is used for displaying the screen of email related OPTIONS.
 */
public class EmailActivity extends Activity implements View.OnClickListener,
        IPopupFragment, CompoundButton.OnCheckedChangeListener {
    /**
     * These tell addEmails which field the picker dialog fills. TO, CC and BCC join picked entries
     * with commas; MACRO, or any value other than the first three, appends picks to the body with
     * spaces.
     */
    private static final int OPTION_TO = 1;
    private static final int OPTION_CC = 2;
    private static final int OPTION_BCC = 3;
    private static final int OPTION_MACRO = 4;

    private Button _btnSend;
    private Button _btnClose;
    private EditText _etAddr;
    private EditText _etCC;
    private EditText _etBcc;
    private EditText _etSubject;
    private EditText _etBody;
    /**
     * onClick sets this just before showDialog, and the Ok handler reads it later in addEmails, so
     * it must be set before each dialog opens.
     */
    private int _selectedOption;
    /**
     * Contact emails filled by setListData(String). It stays null until a loss exists for the
     * stored LOSSID, and while null isContatExists is false.
     */
    private String[] _data = null;
    private ImageView _btnTo;
    private ImageView _btnCc;
    private ImageView _btnBcc;
    private LinearLayout _lnrLeft;
    private LinearLayout _lnrRight;
    /**
     * Holds one checkbox per entry of _alWoTemp, in the same order; getWorkAuthIds pairs the two
     * lists by index.
     */
    private ArrayList<CheckBox> _alCb = new ArrayList<CheckBox>();
    private CheckBox _cbSelAll;
    private ArrayList<WoAuthType> _alWoTemp;
    /**
     * Clean/markup radio groups, each tagged with its form guid, created only for saved forms with
     * custom pricing; getWorkAuthIds and onCheckedChanged find a group by that tag.
     */
    private ArrayList<RadioGroup> alRgrp = new ArrayList<RadioGroup>();
    private ArrayList<String> _alSelectedEmails;
    /**
     * Filled from the requiredids and otherids extras; initialize merges these guids into
     * _alWoTemp.
     */
    private ArrayList<String> _reqWoGuids = new ArrayList<String>();
    private ArrayList<String> _otherWoGuids = new ArrayList<String>();
    private ImageView _btnBodyMacro;
    private ImageView _btnSubjectMacro;
    /**
     * Note macros offered by showNoteMacroDialog; loaded in initialize, which hides both macro
     * buttons when the list is empty.
     */
    String[] _macroItems;
    /**
     * Remaining-character count shown under the body, starting at 200.
     */
    private int charCount = 200;
    private TextView tvMaxCharMessage;

    private String _woAuthid;
    /**
     * Loaded in onCreate from the LOSS_WONOTE macros; used as the dialog list when _selectedOption
     * is OPTION_MACRO.
     */
    private String[] _templateData;
    private boolean _manualDataTaken;
    private boolean _signatureTaken;
    /**
     * Optional extra passed unchanged to MailServiceHandler; stays null when absent.
     */
    private String _storeVersion;
    private ArrayList<String> alFields;
    private ArrayList<String> alHeaders;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.email1);
        // Set here and cleared again in onDestroy.
        CachedInfo._cameraLaunched = true;

        // getExtras() returns null when the intent has no extras. The exception is caught, the
        // fields keep their defaults and setListData is skipped, so _data stays null.
        try {
            _woAuthid = this.getIntent().getExtras().getString("woguid");
            _manualDataTaken = this.getIntent().getExtras()
                    .getBoolean("manualdata");
            _signatureTaken = this.getIntent().getExtras()
                    .getBoolean("signature");
            try {
                _storeVersion = this.getIntent().getExtras()
                        .getString("storeVersion");
            } catch (Exception e) {

            }
            this.getIntent().getExtras().getString("WorkFlow");
            // Fills _data using an empty search term, for the To/Cc/Bcc pickers.
            setListData("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getStringArrayListExtra returns null for a missing key; initialize checks both lists for
        // null before using them.
        try {
            _reqWoGuids = this.getIntent().getStringArrayListExtra(
                    "requiredids");
            _otherWoGuids = this.getIntent()
                    .getStringArrayListExtra("otherids");
        } catch (Exception e) {
        }
        // Must run after the guid lists above are read, because initialize merges them into the
        // form list.
        initialize();

        WoAuthType woTemplate = GenericDAO.getWoAuthTemplate(_woAuthid);
        String woGuid = null != woTemplate ? woTemplate._wo_name : null;
        String _aux_lossid = Utils.getKeyValue("LOSSID");
        Loss lossInfo = GenericDAO.getLoss(_aux_lossid, "1");
        if (null != lossInfo) {
            lossInfo.Name();
        }
        StringUtil.isEmpty(woGuid);

        _templateData = GenericDAO.getNoteMacro("LOSS_WONOTE");

        // Pre-fills To with the loss email when a loss record exists for the stored LOSSID.
        if (null != lossInfo) {
            _etAddr.setText(StringUtil.toString(lossInfo.getEmailTx()));
        }
    }

    /**
     * Rebuilds _data from the contacts matching srch, sized to the result. It runs only when the
     * current loss exists; otherwise _data keeps its previous contents. The dialog's search button
     * calls it again before making a new adapter.
     */
    private void setListData(String srch) {
        String _aux_lossid = Utils.getKeyValue("LOSSID");
        Loss lossInfo = GenericDAO.getLoss(_aux_lossid, "1");
        ArrayList<GlobalContacts> alGc = GenericDAO.getGlobalContats(srch);
        if (null != lossInfo) {
            int len = alGc.size();
            _data = new String[len];
            fillEmails(0, alGc);
        }
    }

    /**
     * Copies each contact's email into _data starting at startIndex. _data needs room for
     * startIndex plus contacts.size() entries, which setListData ensures by sizing it to the list
     * and passing 0.
     */
    private void fillEmails(int startIndex, ArrayList<GlobalContacts> contatcs) {
        int len = contatcs.size();
        for (int i = 0; i < len; i++) {
            _data[startIndex] = contatcs.get(i).get_email();
            startIndex++;
        }
    }

    /**
     * Builds a JSON-like list of the checked forms and Base64-encodes it; it returns an empty
     * string when nothing is checked, which onClick reports as None selected. Example: with A
     * unsaved and B saved without custom pricing at store count 3, both checked, the text before
     * encoding is [{id: "A" , format: "",version:""},{id: "B" , format: "C",version:"3"}].
     */
    private String getWorkAuthIds() {
        boolean isCb = false;
        StringBuilder sb = new StringBuilder();
        if (null == _alWoTemp || _alWoTemp.size() == 0)
            return "";
        sb.append("[");
        int i = 0;
        for (WoAuthType woAt : _alWoTemp) {
            // Index i pairs each template with its checkbox, relying on _alCb following _alWoTemp
            // order.
            if (_alCb.get(i).isChecked()) {
                int simpleVerNo = GenericDAO.getStoreCount(woAt._guid_tx);
                isCb = true;
                sb.append("{id: ");
                sb.append("\"" + woAt._guid_tx + "\"");
                sb.append(" , ");
                // Unsaved forms are sent with an empty format and version.
                if (!GenericDAO.isWorkAuthorizationSaved(woAt._guid_tx)) {
                    sb.append("format: \"\",version:\"\"},");
                } else {
                    if (!StringUtil.isEmpty(GenericDAO
                            .isCustomPricingTemplate(woAt._guid_tx))) {
                        // With custom pricing, the format comes from the radio group tagged with
                        // this guid: C for the first (clean) button, F for the second or when
                        // neither is checked.
                        for (RadioGroup rb : alRgrp) {
                            if (woAt._guid_tx.equalsIgnoreCase(rb.getTag()
                                    .toString())) {
                                RadioButton rb1 = (RadioButton) rb.getChildAt(0);
                                RadioButton rb2 = (RadioButton) rb.getChildAt(1);
                                String isClean = "F";
                                if (rb1.isChecked()) {
                                    isClean = "C";
                                } else if (rb2.isChecked()) {
                                    isClean = "F";
                                }
                                sb.append("format: ");
                                sb.append("\"" + isClean + "\"");
                                sb.append(",version:");
                                sb.append("\"" + simpleVerNo + "\"");
                            }
                        }
                    } else {
                        // Saved forms without custom pricing are sent in the C format with their
                        // store count as version.
                        sb.append("format: \"C\",version:");
                        sb.append("\"" + simpleVerNo + "\"");
                    }
                    sb.append("},");
                }
            }
            i++;
        }
        try {
            // Drops the trailing comma of the last entry. With nothing checked it removes the
            // opening bracket instead, but the isCb test below discards that result.
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append("]");
        // 2 = no-wrap flag
        String ret = Base64.encodeToString(sb.toString().getBytes(), 2);
        if (isCb)
            return ret;
        return "";
    }

    @Override
    public void onClick(View v) {
        Button clicked = null;
        if (v instanceof Button)
            clicked = (Button) v;

        // Close is compared through the Button cast; the other targets are compared as views
        // because To, Cc and Bcc are ImageViews.
        if (clicked == _btnClose) {
            moveBack();
        } else if (v == _btnSend) {
            // Mail goes out only when validation passes and at least one form is checked.
            // MailServiceHandler receives To, subject, body, the encoded ids, CC, BCC and the
            // store version.
            if (entriesAreValid()) {
                String ids = getWorkAuthIds();
                if (StringUtil.isEmpty(ids)) {
                    Utils.showToast(this, "None selected");
                } else {
                    new MailServiceHandler(this, _etAddr.getText().toString(),
                            StringUtil.toString(_etSubject.getText().toString()),
                            StringUtil.toString(_etBody.getText().toString()),
                            ids, StringUtil.toString(_etCC.getText()),
                            StringUtil.toString(_etBcc.getText()),
                            _storeVersion).execute("");
                }
            }
        } else if (v == _btnTo) {
            // The pickers need entries in _data; without them a toast is shown instead of the
            // dialog.
            if (isContatExists()) {
                _selectedOption = EmailActivity.OPTION_TO;
                showDialog();
            } else {
                Utils.showToast(this, "No contacts found", Toast.LENGTH_LONG);
            }
        } else if (v == _btnCc) {
            if (isContatExists()) {
                _selectedOption = EmailActivity.OPTION_CC;
                showDialog();
            } else {
                Utils.showToast(this, "No contacts found", Toast.LENGTH_LONG);
            }
        } else if (v == _btnBcc) {
            if (isContatExists()) {
                _selectedOption = EmailActivity.OPTION_BCC;
                showDialog();
            } else {
                Utils.showToast(this, "No contacts found", Toast.LENGTH_LONG);
            }
        } else {
            // Any other view routed here opens the picker over _templateData, and the picks are
            // appended to the body.
            _selectedOption = EmailActivity.OPTION_MACRO;
            showDialog();
        }

    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast. To must be
     * non-empty, the subject must pass Utils.containsSpecialCharacters, and the body may have at
     * most 300 characters (300 passes, 301 fails). Then To, CC and BCC go to putEmailAddress in
     * that order, skipping an empty CC or BCC, and the first false result fails validation.
     */
    private boolean entriesAreValid() {
        if (StringUtil.isEmpty(StringUtil.toString(_etAddr.getText()))) {
            Utils.showToast(this, "Please enter email address",
                    Toast.LENGTH_LONG);
            return false;
        }
        if (Utils.containsSpecialCharacters(_etSubject.getText().toString())) {
            Utils.showToast(this, "Subject can not contain special characters",
                    Toast.LENGTH_LONG);
            return false;
        }
        if (_etBody.getText().toString().length() > 300) {
            Utils.showToast(this, "Maximum of 300 characters are allowed for body");
            return false;
        }
        boolean b;
        if (!StringUtil.isEmpty(StringUtil.toString(_etAddr.getText()))) {
            b = putEmailAddress(StringUtil.toString(_etAddr.getText()));
            if (b) {
                if (!StringUtil.isEmpty(StringUtil.toString(_etCC.getText()))) {
                    b = putEmailAddress(StringUtil.toString(_etCC.getText()));
                    if (b) {

                        if (!StringUtil.isEmpty(StringUtil.toString(_etBcc
                                .getText())))
                            return putEmailAddress(StringUtil.toString(_etBcc
                                    .getText()));
                        else
                            return true;
                    }
                    return false;
                } else {

                    if (!StringUtil.isEmpty(StringUtil.toString(_etBcc
                            .getText())))
                        return putEmailAddress(StringUtil.toString(_etBcc
                                .getText()));
                    else
                        return true;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Binds views and listeners, then builds the form list before setListData() draws it. The list
     * holds the signed templates first, then required guids not already present, whose names get a
     * [Required] suffix. Last come other guids absent from the signed and required ids.
     */
    private void initialize() {

        try {
            _etAddr = (EditText) findViewById(R.id.emailaddressedt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvMaxCharMessage = (TextView) findViewById(R.id.textViewMaxChar);
        tvMaxCharMessage.setText(String.valueOf(charCount) + " characters remaining");
        _etCC = (EditText) findViewById(R.id.emailccedt);
        _etBcc = (EditText) findViewById(R.id.emailbccedt);
        _etSubject = (EditText) findViewById(R.id.emailsubjectedt);
        _etBody = (EditText) findViewById(R.id.emailtextedt);
        // Updates the counter under the body: at 150 characters it shows 50 remaining. Past 200
        // characters charCount is left unchanged, so the counter keeps its last value.
        _etBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() < 201) {
                    charCount = (200 - s.length());
                }
                if (s.length() == 0) {
                    charCount = 200;
                }
                tvMaxCharMessage.setText(String.valueOf(charCount) + " characters remaining");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });
        _btnSend = (Button) findViewById(R.id.emailsendbutton);
        _btnClose = (Button) findViewById(R.id.closebutton);

        _btnSend.setOnClickListener(this);
        _btnClose.setOnClickListener(this);

        _btnTo = (ImageView) findViewById(R.id.ButtonTo);
        _btnCc = (ImageView) findViewById(R.id.ButtonCc);
        _btnBcc = (ImageView) findViewById(R.id.ButtonBcc);

        _btnTo.setOnClickListener(this);
        _btnCc.setOnClickListener(this);
        _btnBcc.setOnClickListener(this);

        _lnrLeft = (LinearLayout) findViewById(R.id.LinearLayoutLeft);
        _lnrRight = (LinearLayout) findViewById(R.id.LinearLayoutRight);

        // The code below adds to _alWoTemp and setListData() draws it without a null check, so it
        // relies on getSignedTemplates returning a list.
        _alWoTemp = GenericDAO.getSignedTemplates();
        ArrayList<String> ids = new ArrayList<String>();
        if (null != _alWoTemp && _alWoTemp.size() > 0) {

            for (WoAuthType wo : _alWoTemp) {
                ids.add(wo._guid_tx);
            }
        }
        if (null != _reqWoGuids && _reqWoGuids.size() > 0) {
            for (String woId : _reqWoGuids) {
                // ids holds the signed template guids and the required ones added here, so an id
                // given in both the required and the other list is added once.
                if (!ids.contains(woId)) {
                    WoAuthType w = GenericDAO.getWoAuthTemplate(woId);
                    if (null != w) {
                        // The suffix changes only the name shown in the table; getWorkAuthIds uses
                        // the guid.
                        w._wo_name = w._wo_name + " [Required]";
                        _alWoTemp.add(w);
                        ids.add(woId);
                    }
                }
            }
        }
        if (null != _otherWoGuids && _otherWoGuids.size() > 0) {
            for (String woId : _otherWoGuids) {
                if (!ids.contains(woId)) {
                    WoAuthType w = GenericDAO.getWoAuthTemplate(woId);
                    if (null != w) {
                        _alWoTemp.add(w);
                    }
                }
            }
        }
        // Runs once here. A second call would append another set of checkboxes to _alCb and break
        // its index pairing with _alWoTemp.
        setListData();

        _cbSelAll = (CheckBox) findViewById(R.id.checkBox1);
        // Select-all checks or clears every form checkbox. For custom-pricing rows this also fires
        // onCheckedChanged, which shows or hides their radio groups.
        _cbSelAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                EmailActivity.this.selectAll(isChecked);
            }
        });
        _etSubject.setText("");

        _btnBodyMacro = (ImageView) findViewById(R.id.ButtonMacro1);
        _btnSubjectMacro = (ImageView) findViewById(R.id.ButtonMacro);
        _btnBodyMacro.setVisibility(View.GONE);
        _btnSubjectMacro.setVisibility(View.GONE);

        // Both macro buttons stay hidden unless at least one note macro exists.
        _macroItems = GenericDAO.getNoteMacro("LOSS_WONOTE");
        if (_macroItems != null && _macroItems.length > 0) {
            _btnBodyMacro.setVisibility(View.VISIBLE);
            _btnSubjectMacro.setVisibility(View.VISIBLE);
        }

        _btnBodyMacro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteMacroDialog(_etBody);
            }
        });

        _btnSubjectMacro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteMacroDialog(_etSubject);
            }
        });
    }

    private void selectAll(boolean isCb) {
        int size = _alCb.size();
        for (int i = 0; i < size; i++) {
            _alCb.get(i).setChecked(isCb);
        }
    }

    /**
     * Draws one table row per form: an icon (hasdata when saved, nodata otherwise), the name and a
     * checkbox tagged with the guid. Saved forms with custom pricing get a second, initially
     * hidden row holding a clean/markup radio group. Their checkbox reports to onCheckedChanged,
     * so checking it reveals the group. Every branch adds exactly one checkbox to _alCb.
     */
    private void setListData() {
        int size = _alWoTemp.size();
        String[] data = new String[size];

        TableLayout tl = (TableLayout) findViewById(R.id.tlData);
        tl.removeAllViews();
        for (int i = 0; i < size; i++) {
            TableRow row = new TableRow(this);

            data[i] = StringUtil.toString(_alWoTemp.get(i)._wo_name);

            // Names may hold %26 for an ampersand, so it is shown as &; for example A%26B becomes
            // A&B.
            data[i] = data[i].replaceAll("%26", "&");
            if (GenericDAO.isWorkAuthorizationSaved(_alWoTemp.get(i)._guid_tx)) {
                ImageView hasData = new ImageView(this);
                hasData.setBackgroundResource(R.drawable.hasdata);
                row.addView(hasData);
                setImageViewLayout(hasData);
                String isCustomPricingExist = GenericDAO.isCustomPricingTemplate(_alWoTemp.get(i)._guid_tx);
                if (StringUtil.isEmpty(isCustomPricingExist)) {
                    TextView tvData = new TextView(this);
                    tvData.setText(data[i]);
                    setTextViewLayout(tvData);
                    row.addView(tvData);

                    CheckBox cb = new CheckBox(this);
                    cb.setTag(_alWoTemp.get(i)._guid_tx);
                    _alCb.add(cb);
                    row.addView(cb);
                    tl.addView(row);
                    row.setBackgroundResource(R.drawable.table_row_title);
                } else {
                    TextView tvData = new TextView(this);
                    tvData.setText(data[i]);
                    setTextViewLayout(tvData);
                    row.addView(tvData);

                    CheckBox cb = new CheckBox(this);
                    cb.setTag(_alWoTemp.get(i)._guid_tx);
                    cb.setOnCheckedChangeListener(this);
                    _alCb.add(cb);
                    row.addView(cb);
                    tl.addView(row);
                    // second row
                    // Radio buttons are displayed only if the form having custom pricing has been saved.
                    RadioGroup rg = new RadioGroup(this);
                    rg.setTag(_alWoTemp.get(i)._guid_tx);
                    rg.setOrientation(LinearLayout.HORIZONTAL);
                    RadioButton rb1 = new RadioButton(this);
                    rb1.setText("Clean version");
                    RadioButton rb2 = new RadioButton(this);
                    rb2.setText("Markup version");
                    rb1.setTag(_alWoTemp.get(i)._guid_tx + "#C");
                    rb2.setTag(_alWoTemp.get(i)._guid_tx + "#F");
                    rg.addView(rb1);
                    rg.addView(rb2);
                    // Clean is preselected, so getWorkAuthIds sends C unless Markup is chosen.
                    rb1.setChecked(true);
                    setRadioGroupLayoyt(rg);
                    rg.setVisibility(View.GONE);

                    TableRow row1 = new TableRow(this);
                    ImageView hasData1 = new ImageView(this);
                    hasData1.setBackgroundResource(R.drawable.hasdata);
                    row1.addView(hasData1);
                    setImageViewLayout(hasData1);
                    row1.addView(rg);
                    tl.addView(row1);
                    row1.setBackgroundResource(R.drawable.table_row_title);
                    // INVISIBLE keeps the icon's space, so the radio group lines up in the name
                    // column of the row above.
                    hasData1.setVisibility(View.INVISIBLE);
                    alRgrp.add(rg);
                }
            } else {
                ImageView iv = new ImageView(this);
                iv.setBackgroundResource(R.drawable.nodata);
                row.addView(iv);
                setImageViewLayout(iv);

                TextView tv = new TextView(this);
                tv.setText(data[i]);
                setTextViewLayout(tv);
                row.addView(tv);

                CheckBox cb = new CheckBox(this);
                cb.setTag(_alWoTemp.get(i)._guid_tx);
                _alCb.add(cb);
                row.addView(cb);
                tl.addView(row);
                row.setBackgroundResource(R.drawable.table_row_title);
            }
        }

    }

    private void setTextViewLayout(TextView tv) {

        // The column takes a third of the screen width, for example 360 px on a display 1080 px
        // wide.
        int deviceWidth = UIUtils.getDisplayMetrics(this).widthPixels;

        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                deviceWidth / 3, TableRow.LayoutParams.WRAP_CONTENT);
        lp.gravity = (Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(lp);
    }

    private void setRadioGroupLayoyt(RadioGroup RadioGroup) {

        int deviceWidth = UIUtils.getDisplayMetrics(this).widthPixels;

        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                deviceWidth / 3, TableRow.LayoutParams.WRAP_CONTENT);
        lp.gravity = (Gravity.CENTER_VERTICAL);
        RadioGroup.setLayoutParams(lp);
    }

    private void setImageViewLayout(ImageView iv) {
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        // The margin is in pixels, as LayoutParams values are.
        lp.leftMargin = 20;
        iv.setLayoutParams(lp);
    }

    /**
     * Stores the tab index for the quick menu and finishes this screen; used by the Close button
     * and the back key.
     */
    private void moveBack() {
        Utils.setKeyValue("QUICKMENUINDEX", String
                .valueOf(CachedInfo._woAuthTabActivity));
        Intent i = new Intent(this, CachedInfo._usedQuickLinks);
        i.putExtra("woguid", _woAuthid);
        i.putExtra("manualdata", _manualDataTaken);
        i.putExtra("signature", _signatureTaken);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that moveBack runs; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens a multi-select list whose contents and title depend on _selectedOption: contact emails
     * for To/Cc/Bcc, _templateData for the macro option. The title is set on the builder after
     * create(), and the dialog actually displayed is the one built by builder.show() at the end,
     * which includes it.
     */
    private void showDialog() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.woemail, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(EmailActivity.this, R.style.default_dialog_theme));

        builder.setView(layout);
        AlertDialog dialog = builder.create();

        TableRow tr = (TableRow) layout.findViewById(R.id.TableRow01);
        tr.setVisibility(View.GONE);
        if (_selectedOption != EmailActivity.OPTION_MACRO) {
            builder.setTitle("Select Email Id(s) to add");
        } else {
            builder.setTitle("Select templates");
            tr.setVisibility(View.GONE);
        }
        final ListView lv = (ListView) layout
                .findViewById(R.id.ListView01);
        final EditText et = (EditText) layout.findViewById(R.id.EditTextSrch);
        Button b = (Button) layout.findViewById(R.id.ButtonSrch);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The search rebuilds _data for the typed term and sets a fresh adapter, which
                // drops earlier check marks.
                setListData(et.getText().toString());
                ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                        EmailActivity.this,
                        android.R.layout.simple_list_item_checked, _data);
                lv.setAdapter(aAdapter);
                lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
        });
        ArrayAdapter<String> aAdapter = null;
        if (_selectedOption != EmailActivity.OPTION_MACRO) {
            aAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_checked, _data);
        } else {
            aAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_checked, _templateData);
        }
        lv.setAdapter(aAdapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Ok gathers the checked rows into _alSelectedEmails, then addEmails merges them into the
        // field chosen by _selectedOption.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                _alSelectedEmails = new ArrayList<String>();
                for (int i = 0; i < lv.getCount(); i++) {
                    if (lv.isItemChecked(i)) {
                        _alSelectedEmails.add(lv.getItemAtPosition(i)
                                .toString());
                    }
                }
                // With an empty field and nothing checked, addEmails throws on deleteCharAt(-1).
                // This catch absorbs it and the field is left as it was.
                try {
                    addEmails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        return;
                    }
                });
        dialog = builder.show();
    }

    private void addEmails() {
        int separator = 0;
        EditText et = null;
        if (_selectedOption == EmailActivity.OPTION_TO) {
            et = _etAddr;
            separator = 44;
        } else if (_selectedOption == EmailActivity.OPTION_CC) {
            et = _etCC;
            separator = 44;
        } else if (_selectedOption == EmailActivity.OPTION_BCC) {
            et = _etBcc;
            separator = 44;
        } else {
            et = _etBody;
            separator = 32;
        }
        StringBuilder sb = new StringBuilder();

        if (!StringUtil.isEmpty(et.getText().toString()))
            sb.append(et.getText().toString() + (char) separator);

        for (String s : _alSelectedEmails) {
            sb.append(s + (char) separator);
        }
        sb.deleteCharAt(sb.length() - 1);
        et.setText(sb.toString());

    }

    private boolean isContatExists() {
        return null != _data && _data.length > 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onCreate.
        CachedInfo._cameraLaunched = false;
    }

    @Override
    public void showMoistureReading() {

    }

    /**
     * Appends the picked macro after a space: Hello plus Done gives Hello Done, and an empty field
     * gets a leading space.
     */
    private void showNoteMacroDialog(final EditText et) {

        AlertDialog.Builder builder = new AlertDialog.Builder(EmailActivity.this);
        builder.setItems(_macroItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                et.setText(et.getText() + " " + _macroItems[item]);
            }
        });
        builder.show();
    }

    /**
     * Passes the form's custom pricing template value to StringUtil.getSavedPriceList1 with fixed
     * flags.
     */
    private String getSavedPriceList(String wac_guid_tx) {

        String isTrue = GenericDAO.isCustomPricingTemplate(wac_guid_tx);
        return StringUtil.getSavedPriceList1(isTrue,
                false, true);
    }

    private String getSavedPriceList(ArrayList<String> fields,
                                     ArrayList<String> headers, String wac_guid_tx) {

        String isTrue = GenericDAO.isCustomPricingTemplate(wac_guid_tx);
        return StringUtil.getSavedPriceList(isTrue, false,
                fields, headers, true);

    }

    /**
     * Reads the comma-separated fields attribute of the first span with id custompricing, so
     * fields=qty,rate gives [qty, rate]. StringTokenizer skips empty tokens, so a,,b gives [a, b].
     * A missing span makes get(0) throw, and an empty list is returned.
     */
    private ArrayList<String> getFields(String s) {
        ArrayList<String> alFields = new ArrayList<String>();
        try {
            Document doc = Jsoup.parse(s.toString());
            String strFields = doc.select("span[id=custompricing]").get(0).attr("fields");
            if (!StringUtil.isEmpty(strFields)) {
                StringTokenizer st = new StringTokenizer(strFields, ",");
                while (st.hasMoreTokens()) {
                    alFields.add(st.nextToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alFields;
    }

    /**
     * Works like getFields, but reads the heading attribute.
     */
    private ArrayList<String> getHeader(String s) {
        ArrayList<String> alHeaders = new ArrayList<String>();
        try {
            Document doc = Jsoup.parse(s.toString());
            String strHeaders = doc.select("span[id=custompricing]").get(0).attr("heading");
            if (!StringUtil.isEmpty(strHeaders)) {
                StringTokenizer st = new StringTokenizer(strHeaders, ",");
                while (st.hasMoreTokens()) {
                    alHeaders.add(st.nextToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alHeaders;
    }

    /**
     * Replaces each span carrying a data-source (or datasource) attribute with the HTML that
     * Utils.createKeyMapHtml builds from that span's fields and headings. The elements come from
     * one parse of the input, while the splicing works on the updated string s, so positions are
     * searched again for each span. Errors are printed, and s is returned with the changes made so
     * far.
     */
    private String replaceKeyMaps(String s) {
        try {
            Document doc = Jsoup.parse(s);
            Elements ms = doc.getElementsByTag("span");
            for (Element e : ms) {
                String tempDataSource = (e.attr("data-source"));
                if (StringUtil.isEmpty(tempDataSource))
                    tempDataSource = (e.attr("datasource"));
                String _id = e.attr("id");
                if (!StringUtil.isEmpty(tempDataSource)) {
                    ArrayList<String> al = Utils.getFields(s,
                            "span[id=" + _id + "]");
                    ArrayList<String> ah = Utils.getHeader(s,
                            "span[id=" + _id + "]");
                    String element = Utils.createKeyMapHtml(tempDataSource, al,
                            ah);
                    if (!StringUtil.isEmpty(element)) {
                        StringBuilder sb = new StringBuilder(s);
                        String temp = "data-source=\"" + tempDataSource + "\"";
                        // Example: for <p><span id="k" data-source="x">v</span></p>, idx lands on
                        // the > after the attribute. Walking back to < and reversing yields <span
                        // id="k" data-source="x">, and the first match of that text is where the
                        // replacement starts.
                        int idx = s.indexOf(temp) + temp.length();
                        // walk back to the opening '<' of the span tag
                        StringBuilder sb1 = new StringBuilder();
                        for (int i = idx; i > 0; i--) {
                            char c = s.charAt(i);
                            sb1.append(c);
                            if (c == '<') {
                                break;
                            }
                        }
                        sb1.reverse();
                        idx = s.indexOf(sb1.toString());
                        // The replacement ends after the next closing span tag, found
                        // case-insensitively by upper-casing; 7 is the length of </SPAN>.
                        int st = s.toUpperCase()
                                .indexOf("</SPAN>", idx) + 7;
                        sb.replace(idx, st, element);
                        s = sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        CheckBox cb = (CheckBox) arg0;
        String tag = StringUtil.toString(cb.getTag().toString());
        for (RadioGroup rg : alRgrp) {
            if (rg.getTag().equals(tag)) {
                if (arg1) {
                    rg.setVisibility(View.VISIBLE);
                } else
                    rg.setVisibility(View.GONE);
                break;
            }
        }

    }

    /**
     * entriesAreValid calls this for each non-empty address field and stops at the first false
     * result.
     */
    private boolean putEmailAddress(String a) {
        return true;
    }
}
