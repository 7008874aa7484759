/*
 * Drives the loss edit screen: it fills owner, tenant and lookup spinners and, when a loss GUID is
 * passed in, loads that saved loss into the form. onCreate binds every widget in initialize, tags
 * each spinner, and fills each adapter through setAdapterValue, which picks a list builder by the
 * spinner's tag. setAllFields then moves the spinners to the saved values, so the adapters must
 * already be set when it runs. Several builders also cache the lists behind their labels, and the
 * setters use those caches to map a saved code to a spinner position, usually list index plus one
 * for the header item. Public getters and validatePhonesWithExtensions expose the current field
 * values.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrotix.mitigation.beans.Address;
import com.fenrotix.mitigation.beans.Affiliates;
import com.fenrotix.mitigation.beans.AssignmentTypes;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.Countries;
import com.fenrotix.mitigation.beans.ListMultiRowSelector;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossSource;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.beans.ReferalSourceTypes;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.customswitch.SwitchButton;
import com.fenrotix.mitigation.ui.CheckedMultiRowListAdapter;
import com.fenrotix.mitigation.ui.event.EditLossActivityHandler;
import com.fenrotix.mitigation.ui.htmlcontrols.KeyValuePair;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Widgets are public fields and the form values are exposed through public getters, so the event
 * handler built with this instance can read the screen's state.
 */
public class EditLossActivity extends Activity implements OnClickListener {

    /**
     * Each spinner's tag is set in initialize to one of these names as a string. getSpinnerType
     * turns it back with valueOf, so a tag must spell a constant exactly or valueOf throws
     * IllegalArgumentException.
     */
    private enum SpinnerType {
        SPINFRAN, SPININS, SPINCAUSE, SPINCLAIM, SPINASSIGN, PROPASSOCIATE, SPINSTATE,
        SPINLSSRC, TPA, JOBTYPE, REFERALSOURCETYPES, NONE
    }

    /**
     * Keys for the six phone fields whose original background drawables are saved in
     * _controlsDefaultStyles and put back when validation passes.
     */
    private enum PhoneNumber {
        OwnerHomePhone, OwnerWorkPhone, OwnerOtherPhone, TenantHomePhone, TenantWorkPhone,
        TenantOtherPhone
    }

    public Button _btnSave, _btnClose;
    public EditText _etOwFname, _etOwLname, _etOwMname, _etAdd, _etLossDt, _etCounty,
            _etCity, _etPhExt, _etWExt, _etOExt, _etEmail, _etClaimno, _etZip;
    public Spinner _spinnerfran, _spininCo, _spinCause, _spinClaim, _spinAssign;
    public Spinner _spnPropAssociate, _spnLsSrc, _spnTpa, _spnJobType, _spnRefSrcType;
    public EditText _etHph, _etWph, _etOph, _etInsuredDate, _etInspDate, _etFirstOnDt,
            _etCellPhone, _etTenantZipCode;
    public EditText _etRefSrcDtl, _etOtherType, _etTenantEmailAddress;
    /**
     * _intentMode and _intentRecId come from the "Mode" and "RecId" intent extras and stay null
     * when the extras bundle is absent.
     */
    public String recordId, _intentMode, _intentRecId;
    private DisplayMetrics displayMetrics;
    private View _viewHeader;
    private LinearLayout lnHeader;
    private EditLossActivityHandler eventHandler = null;
    private ImageButton _imgHome;
    private ImageButton btnVideo;
    private String _videoUrl;
    /**
     * Dialog ids handled by onCreateDialog: 0 opens the date picker and 1 opens the time picker.
     */
    private static final int TIME_DIALOG_ID = 1;
    private static final int DATE_DIALOG_ID = 0;
    /**
     * Filled lazily by tpaList() and paList(). Their order sets spinner positions: entry k is
     * shown at position k + 1, after the "--Select--" header.
     */
    private ArrayList<Affiliates> alTpaList;
    private ArrayList<Affiliates> alPaList;
    /**
     * Claim types in spinner order: the item at spinner position i is entry i - 1, because
     * position 0 holds "Select".
     */
    public ArrayList<AssignmentTypes> _alClaimTypes;
    private String[] _lossSrcCodes;
    /**
     * Reloaded every time getLossSourceList runs. setLossSourceType reads it to map a source code
     * to a spinner position.
     */
    public ArrayList<LossSource> _alLossSrc;

    public ArrayList<AssignmentTypes> _alAssignmentTypes;
    private String[] _franList;
    /**
     * Set by getReferalSourceTypeList and read by setRefSrcType with the same one-position offset
     * for the "Select" header.
     */
    public ArrayList<ReferalSourceTypes> _alRefSrc;
    /**
     * Read from the "LossIndex" extra. Bundle.getInt yields 0 when the key is missing.
     */
    public int _lossIndex;
    public EditText _etTenantFirstName, _etTenantMiddleName, _etTenantLastName, _etTenantAddress,
            _etTenantCity, _etTenantCounty, _etTenantHomePhone, _etTenantWorkPhone,
            _etTenantOtherPhone;

    private SwitchButton _copyOwnerInfoToggle;
    public EditText _etTenantHomePhoneExtn, _etTenantWorkPhoneExtn, _etTenantOtherPhoneExtn;
    /**
     * Shared by both country spinners through one adapter built in the same order, so a spinner
     * position is also an index into this list.
     */
    List<Countries> countries;
    /**
     * Holds each phone field's background as captured at start-up, so a field that was marked red
     * can get its original look back.
     */
    private KeyValuePair<PhoneNumber, Drawable> _controlsDefaultStyles =
            new KeyValuePair<PhoneNumber, Drawable>();
    private Spinner _spinPropertyOwnerCountry;
    private Spinner _spinState;
    private Spinner _spinTenantCountry, _spinTenantState;
    /**
     * These flags tell a user's pick apart from a setSelection call. The state list is rebuilt
     * only after a real touch, so loading saved data does not wipe a state that was just selected.
     */
    private boolean spinnerTouched = false;
    private boolean propertyOwnerSpinnerTouched = false;
    /**
     * When non-empty, onCreate loads this loss and fills the form through setAllFields; when empty
     * the form stays blank for a new loss.
     */
    private String editLossGuid;
    private Loss lossData;
    /**
     * Both codes are refreshed on every country selection, whether made by the user or by code, so
     * they follow whatever the country spinner shows.
     */
    public String _tenantOwnerCountryCode;
    public String _propertyOwnerCountryCode;

    private void startVideo() {
        Utils.startVideViewer(this, _videoUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createnewloss);
        // getExtras() returns null when the intent has no extras. The call then throws, the catch
        // absorbs it, _intentMode stays null and isEditLoss becomes false.
        try {
            _intentMode = getIntent().getExtras().getString("Mode");
            _intentRecId = getIntent().getExtras().getString("RecId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Export tab opens this screen with "Mode" "Edit"; the handler's Save reads the edit state from
        // CachedInfo.isEditLoss, as Create Loss's does. moveBack clears it, so Create Loss opens a new loss.
        CachedInfo.isEditLoss = "Edit".equals(_intentMode);
        try {
            _videoUrl = GenericDAO.getVideoLink("MOD_ADDLOSS");
        } catch (Exception e) {
        }
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Binds every widget field. Everything below uses those fields, so this call must come
        // first.
        initialize();

        btnVideo = (ImageButton) findViewById(R.id.BtnVideo);
        btnVideo.setVisibility(View.GONE);
        btnVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                startVideo();
            }
        });

        // The button is visible only when a video link was found.
        btnVideo.setVisibility((!StringUtil.isEmpty(_videoUrl)) ? View.VISIBLE : View.GONE);

        _imgHome.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            }
        });

        // The handler is created inside the same try as the extras reads. A missing extras bundle
        // therefore also leaves Save and Close without listeners.
        try {
            editLossGuid = getIntent().getExtras().getString("LossGuId");
            _lossIndex = getIntent().getExtras().getInt("LossIndex");
            // save and close buttons are handled by the event handler
            eventHandler = new EditLossActivityHandler(this);
            _btnSave.setOnClickListener(eventHandler);
            _btnClose.setOnClickListener(eventHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called with true, so the edit branch runs and the loss date is read for the stored
        // "LOSSID" key and then locked.
        setLossDate(true);
        // Every spinner gets its adapter here, before setAllFields, because the setters match
        // saved values against spinner items and cached lists. The cause spinner was already
        // filled in initialize.
        populateFranListSpinner();
        populateInsuranceCompanyList();
        populatePropretyAssociateList();
        populateClaimListSpinner();
        populateAssignTypeSpinner();
        populateLossSrcSpinner();
        populateTpaSpinner();
        populateJobTypeSpinner();
        // Rebuilds the franchise list, so a single franchise is preselected even when the spinner
        // adapter came from a separate call.
        setDefaultValuesForFranchise(getFranChiseList());
        populateRefSrcSpinner();
        lnHeader.setVisibility(View.VISIBLE);
        // Only a non-empty GUID loads saved data. Otherwise the franchise spinner stays enabled so
        // a new loss can pick one.
        if (!StringUtil.isEmpty(editLossGuid)) {
            lossData = GenericDAO.getLoss(editLossGuid, "1");
            setAllFields();
            UIUtils.setActivityBackground(this);
            Utils.closeSoftKeyBoard(this, _etHph);
        } else {
            _spinnerfran.setEnabled(true);
        }
    }

    /**
     * A two-entry array means "Select" plus exactly one franchise, so that franchise at position 1
     * is chosen. For example "F1" gives {"Select", "F1"} and position 1 is selected.
     */
    private void setDefaultValuesForFranchise(String[] s) {
        if (s != null && s.length == 2) {
            _spinnerfran.setSelection(1);
        }
    }

    /**
     * Clears the shared edit flag before closing, so the next screen that reads
     * CachedInfo.isEditLoss sees create mode.
     */
    public void moveBack() {
        CachedInfo.isEditLoss = false;
        finish();
    }

    /**
     * Copies lossData into the form. Text fields are filled first, then each spinner is matched to
     * its saved value, then the owner's address country and state, then the tenant names, address
     * and phones. A setter that finds no match leaves its spinner where it was.
     */
    private void setAllFields() {
        // An existing loss keeps its franchise, so the spinner is locked before the saved
        // franchise is selected.
        _spinnerfran.setEnabled(false);
        _etClaimno.setText(StringUtil.toString(lossData.getLossClaimNb().toString()));
        setOwnerName(lossData);
        // Stored text may hold "%26" for "&", and formatEncodedText turns it back for display.
        _etAdd.setText(formatEncodedText(StringUtil.toString(lossData.getAddressTx())));
        _etHph.setText(StringUtil.toString(lossData.getPhoneNb()));
        // Work and other phone are cleared here and refilled by setPhoneValues from the owner
        // contact's phone rows.
        _etWph.setText("");
        _etOph.setText("");
        _etEmail.setText(StringUtil.toString(lossData.getEmailTx()));
        _etPhExt.setText(StringUtil.toString(lossData.get_phone_ext()));
        _etCity.setText(formatEncodedText(StringUtil.toString(lossData.get_address_city())));
        _etZip.setText(StringUtil.toString(lossData.get_address_zip_cd()));
        _etInsuredDate.setText("");
        _etWExt.setText("");
        setLossCause(StringUtil.toString(lossData.get_loss_cause()));
        String selectedInsuranceCompany = StringUtil.toString(lossData.get_lossInsuranceNm());
        // When the loss row has no insurer name, the name comes from the first 'Insurance Company'
        // contact whose parent is this loss's GUID.
        if (selectedInsuranceCompany == null
                || StringUtil.isEmpty(selectedInsuranceCompany))
        {
            // read from contact
            String lossId = lossData.get_guid_tx();
            String selectInsuranceCompany = "SELECT CONTACT_NM FROM CONTACT WHERE PARENT_ID_TX=? AND CONTACT_TYPE='Insurance Company'";
            Cursor cur = null;
            try {
                cur = DBInitializer.getDbHelper().getWritableDatabase()
                        .rawQuery(selectInsuranceCompany, new String[]{lossId});
                if (cur.moveToNext()) {
                    selectedInsuranceCompany = cur.getString(0);
                }

                if (cur != null) {
                    cur.close();
                }
            } catch (Throwable t) {
            }
        }
        setInsCompany(selectedInsuranceCompany);

        if (!StringUtil.isEmpty(lossData.get_propertyAssociate())) {
            try {
                setPropAssociateList(StringUtil.toString(lossData.get_propertyAssociate()));
            } catch (Exception pexc) {
                pexc.printStackTrace();
            }
        }
        setClaimType(StringUtil.toString(lossData.get_claimType()));
        setAssignType(StringUtil.toString(lossData.get_assignType()));
        // Runs after the text fields above, so a Home row from the contact overwrites the phone
        // and extension taken from the loss row.
        setPhoneValues(lossData.get_guid_tx());
        String countryName = lossData.get_address_country_nm();
        // Cleared so the selection made by displaySavedCountry does not trigger a second
        // state-list rebuild in the country listener.
        propertyOwnerSpinnerTouched = false;
        if (!StringUtil.isEmpty(countryName)) {
            // The state list is rebuilt directly from the stored country's code, because the
            // listener rebuilds only after a touch.
            String countryCode = GenericDAO.getCountryCodeForCountryName(countryName);
            displaySavedCountry(_spinPropertyOwnerCountry, countryName);
            populatePropertyOwnerStateList(countryCode);
        }
        // This runs after the state list is rebuilt, so the saved state is looked up among that
        // country's states.
        String stateNm = lossData.get_address_state_nm();
        if (!StringUtil.isEmpty(stateNm)) {
            Spinner spinState = _spinState;
            displaySavedState(spinState, stateNm);
        }
        // Matches the saved franchise id against the spinner's item text.
        setFranchiseType(lossData.get_franid());
        if (!StringUtil.isEmpty(lossData.get_lossSrc())) {
            try {
                // Unknown source codes are kept by setLossSourceType in the "Other" text field
                // rather than dropped.
                setLossSourceType(lossData.get_lossSrc());
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        if (!StringUtil.isEmpty(lossData.get_jobType())) {
            setLossJobType(lossData.get_jobType());
        }
        if (!StringUtil.isEmpty(lossData.get_tpa())) {
            try {
                setLossTpaType(lossData.get_tpa());
            } catch (Exception tex) {
                tex.printStackTrace();
            }
        }
        if (!StringUtil.isEmpty(lossData.getRefSourceDtl())) {
            _etRefSrcDtl.setText(StringUtil.toString(lossData.getRefSourceDtl()));
        }

        if (!StringUtil.isEmpty(lossData.getRefSourceType())) {
            try {
                setRefSrcType(lossData.getRefSourceType());
            } catch (Exception vpe) {
            }
        }
        if (!StringUtil.isEmpty(lossData.getAddressCounty())) {
            _etCounty.setText(lossData.getAddressCounty());
        }

        // Tenant names and email come from the loss row. Address and phones come from the first
        // contact of type Tenant, and without one those fields stay blank.
        displayTenantContactInfo();
        List<Contact> listContacts = GenericDAO.getContacts(lossData.get_guid_tx(), ContactType.Tenant);
        if (listContacts.isEmpty()) {
            return;
        }
        String tenantContactId;
        try {
            tenantContactId = listContacts.get(0).get_guid_tx();
            retrieveAndDisplayTenantAddressInfo(tenantContactId);
            retrieveAndDisplayPhonesInfo(tenantContactId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the owner state spinner for one country and relabels its fields. "US" (in any case)
     * shows State/Zip, and any other code, for example "CA", shows Province/Postal Code.
     */
    private void populatePropertyOwnerStateList(String countryCode) {
        ArrayList<String> states = Utils.getStateList(countryCode);
        String[] stateList = new String[states.size()];
        int i = 0;
        for (String state : states) {
            stateList[i] = states.get(i);
            i++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerlayout, stateList);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinState.setAdapter(adapter);
        TextView stateTextView = (TextView) findViewById(R.id.TxtVState);
        TextView zipTextView = (TextView) findViewById(R.id.TxtVZip);
        if ("US".equalsIgnoreCase(countryCode)) {
            stateTextView.setText("State");
            zipTextView.setText("Zip");
        } else {
            stateTextView.setText("Province");
            zipTextView.setText("Postal Code");
        }
    }

    /**
     * Tries three ways to select a saved source. First it matches the displayed text. Then it
     * matches the code in _alLossSrc, adding one for the "Select" header. If both fail, it puts
     * the raw value in the Other field and selects "OTHER". For example, an unmatched "FLOOD2"
     * goes into _etOtherType and the OTHER item is selected.
     */
    private void setLossSourceType(String xmlSrcCode) {
        boolean foundElement = false;
        try {
            int i, leng;
            int selectIndex = 0;
            leng = _spnLsSrc.getCount();
            for (i = 0; i < leng; i++) {
                try {
                    selectIndex = i;
                    if (_spnLsSrc.getItemAtPosition(i).toString()
                            .equalsIgnoreCase(xmlSrcCode)) {
                        _spnLsSrc.setSelection(selectIndex);
                        foundElement = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            // List entry i sits at spinner position i + 1, because position 0 is the "Select"
            // header.
            if (!foundElement) {
                for (i = 0; i < leng; i++) {
                    try {
                        if (_alLossSrc.get(i).get_sourceCdTx().equalsIgnoreCase(xmlSrcCode)) {
                            _spnLsSrc.setSelection(i + 1);
                            foundElement = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            // The "OTHER" guard stops the recursion after one level. If even "OTHER" is not in the
            // spinner, nothing is selected.
            if (!foundElement && !"OTHER".equalsIgnoreCase(xmlSrcCode)) {
                _etOtherType.setText(xmlSrcCode);
                setLossSourceType("OTHER");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Matches by affiliate code, ignoring case, while the spinner shows names. The third affiliate
     * (index 2) maps to position 3. With no match the selection stays unchanged.
     */
    private void setLossTpaType(String TpaCode) {
        if (tpaList() == null) {
            return;
        }

        int selectIndex = 1;
        for (Affiliates aff : tpaList()) {
            if (aff.getCode().equalsIgnoreCase(TpaCode)) {
                _spnTpa.setSelection(selectIndex);
                break;
            }
            selectIndex++;
        }
    }

    /**
     * Matches the stored code against each referral source's code. The position counts from 1 to
     * skip the "Select" header.
     */
    private void setRefSrcType(String refSrcCode) {
        if (_alRefSrc == null || _alRefSrc.size() <= 0) {
            return;
        }
        int selectIndex = 1;
        for (ReferalSourceTypes ref : _alRefSrc) {
            if (StringUtil.toString(ref.getCode()).equalsIgnoreCase(refSrcCode)) {
                _spnRefSrcType.setSelection(selectIndex);
                break;
            }
            selectIndex++;
        }
    }

    /**
     * Job types have no header item, so matching on the item text starts at position 0.
     */
    private void setLossJobType(String lossJobType) {
        int i, leng;
        leng = _spnJobType.getCount();
        for (i = 0; i < leng; i++) {
            if (_spnJobType.getItemAtPosition(i).toString().equalsIgnoreCase(lossJobType)) {
                _spnJobType.setSelection(i);
                break;
            }
        }
    }

    /**
     * When the separate first, middle and last names are all empty, the combined name is split at
     * its first space: "Ann%20Lee%20Ray" gives first "Ann" and last "Lee Ray". A one-word name
     * throws on sn[1] after the first name is set, and the catch leaves the last name blank.
     */
    private void setOwnerName(Loss loss) {
        if (StringUtil.isEmpty(loss.getContactFName()) && StringUtil.isEmpty(loss.getContactMName())
                && StringUtil.isEmpty(loss.getContactLName()))
        {
            String ownerName = StringUtil.toString(loss.Name());
            String[] sn = getContactName(ownerName);
            try {
                _etOwFname.setText(formatEncodedText(sn[0]));// FName
                _etOwLname.setText(formatEncodedText(sn[1]));// LName
            } catch (Exception e) {
            }
        } else {
            if (!StringUtil.isEmpty(loss.getContactFName())) {
                _etOwFname.setText(formatEncodedText(loss.getContactFName()));// FName
            }
            if (!StringUtil.isEmpty(loss.getContactMName())) {
                _etOwMname.setText(formatEncodedText(loss.getContactMName()));// MName
            }
            if (!StringUtil.isEmpty(loss.getContactLName())) {
                _etOwLname.setText(formatEncodedText(loss.getContactLName()));// LName
            }
        }
    }

    /**
     * Only "%26" is decoded: "A%20%26%20B" becomes "A%20&%20B". Empty input is returned unchanged.
     */
    private String formatEncodedText(String text) {
        String formatedText = text;
        if (!StringUtil.isEmpty(formatedText)) {
            formatedText = formatedText.replaceAll("%26", "&");
        }
        return formatedText;
    }

    /**
     * Returns at most two parts, so every space after the first stays in the second part.
     */
    private String[] getContactName(String contactName) {
        // replace %20 with space
        contactName = contactName.replaceAll("%20", " ");
        return contactName.split(" ", 2);
    }

    /**
     * Items are read as "Name (CODE)". The text between the first "(" and the first ")" is
     * compared with the saved value, ignoring case, so "Texas (TX)" matches "tx". The loop starts
     * at 1 to skip the header.
     */
    private void displaySavedState(Spinner stateSpinner, String stateName) {
        for (int i = 1; i < stateSpinner.getCount(); i++) {
            String stateAndCode = stateSpinner.getItemAtPosition(i).toString();
            String stateCode = stateAndCode.substring(stateAndCode.indexOf("(") + 1, stateAndCode.indexOf(")"));
            if (stateCode.equalsIgnoreCase(stateName)) {
                stateSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Compares the passed value with each displayed item, which is a country name, ignoring case
     * and skipping empty items. Callers pass the stored country name.
     */
    private void displaySavedCountry(Spinner countrySpinner, String countryCode) {
        String countryName;
        for (int i = 0; i < countrySpinner.getCount(); i++) {
            countryName = StringUtil.toString(countrySpinner.getItemAtPosition(i));
            if (!StringUtil.isEmpty(countryName)){
                if (countryCode.equalsIgnoreCase(countryName)) {
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Spreads the property owner's phone rows into the form by type, ignoring case. A later row of
     * the same type overwrites an earlier one, Mobile has no extension field, and unknown types
     * are ignored.
     */
    private void setPhoneValues(String lossId) {
        Contact propContact = GenericDAO.getPropertyOwnerContact(lossId);
        if (propContact != null) {
            ArrayList<Phone> phLst = GenericDAO.getPhone(propContact.get_guid_tx());
            if (phLst != null && phLst.size() > 0) {
                int leng = phLst.size();
                for (int i = 0; i < leng; i++) {
                    Phone ph = phLst.get(i);
                    if ("Work".equalsIgnoreCase(ph.get_phone_type())) {
                        _etWph.setText(StringUtil.toString(ph.get_phone_nb()));
                        _etWExt.setText(StringUtil.toString(ph.get_phone_ext()));
                    } else if ("Other".equalsIgnoreCase(ph.get_phone_type())) {
                        _etOph.setText(StringUtil.toString(ph.get_phone_nb()));
                        _etOExt.setText(StringUtil.toString(ph.get_phone_ext()));
                    } else if ("Home".equalsIgnoreCase(ph.get_phone_type())) {
                        _etHph.setText(StringUtil.toString(ph.get_phone_nb()));
                        _etPhExt.setText(StringUtil.toString(ph.get_phone_ext()));
                    } else if ("Mobile".equalsIgnoreCase(ph.get_phone_type())) {
                        _etCellPhone.setText(StringUtil.toString(ph.get_phone_nb()));
                    }
                }
            }
        }
    }

    /**
     * Compares the id with the item text, ignoring case. The first match wins, including the
     * header at position 0.
     */
    private void setFranchiseType(String franId) {
        int i, leng;
        leng = _spinnerfran.getCount();
        for (i = 0; i < leng; i++) {
            if (franId.equalsIgnoreCase(_spinnerfran.getItemAtPosition(i).toString())) {
                _spinnerfran.setSelection(i);
                break;
            }
        }
    }

    /**
     * Each of these three helpers reads one stored date and shows it in formatdateForDisplay form.
     */
    private void setInsuredContactDate() {
        String insuredContactdate = GenericDAO.getInsuredContactDate();
        _etInsuredDate.setText(formatdateForDisplay(StringUtil.toString(insuredContactdate)));
    }

    private void setInspectionDate() {
        String inspectiondate = GenericDAO.getInspectionDate();
        _etInspDate.setText(formatdateForDisplay(StringUtil.toString(inspectiondate)));
    }

    private void setFirstOnSiteDate() {
        String lossStartDate = GenericDAO.getLossStartDate();
        _etFirstOnDt.setText(formatdateForDisplay(StringUtil.toString(lossStartDate)));
    }

    /**
     * Selects the first cause whose text equals the name, ignoring case. With no match the
     * selection stays.
     */
    private void setLossCause(String causeName) {
        int i, leng;
        leng = _spinCause.getCount();
        for (i = 0; i < leng; i++) {
            if (_spinCause.getItemAtPosition(i).toString().equalsIgnoreCase(causeName)) {
                _spinCause.setSelection(i);
                break;
            }
        }
    }

    /**
     * Matches the insurer by its displayed name, and the list has no header, so position 0 can
     * match.
     */
    private void setInsCompany(String insComName) {
        int i, leng;
        leng = _spininCo.getCount();
        for (i = 0; i < leng; i++) {
            if (_spininCo.getItemAtPosition(i).toString().equalsIgnoreCase(insComName)) {
                _spininCo.setSelection(i);
                break;
            }
        }
    }

    /**
     * Same code-to-position mapping as setLossTpaType, over the property associate list.
     */
    private void setPropAssociateList(String assocCode) {
        if (paList() == null) {
            return;
        }
        int selectIndex = 1;
        for (Affiliates aff : paList()) {
            if (aff.getCode().equalsIgnoreCase(assocCode)) {
                _spnPropAssociate.setSelection(selectIndex);
                break;
            }
            selectIndex++;
        }
    }

    /**
     * Spinner position i holds _alClaimTypes entry i - 1, whose code is also the label, so the
     * code decides the match. An empty or null list leaves the spinner untouched.
     */
    private void setClaimType(String claimTypName) {
        if (_alClaimTypes == null || _alClaimTypes.size() == 0) {
            return;
        }
        int i, leng;

        leng = _spinClaim.getCount();
        for (i = 1; i < leng; i++) {
            if (_alClaimTypes.get(i - 1).get_typeCdTx().equalsIgnoreCase(claimTypName)) {
                _spinClaim.setSelection(i);
                break;
            }
        }
    }

    /**
     * Labels may be descriptions, but the saved value is a code, so matching goes through the
     * list's codes rather than the spinner text.
     */
    private void setAssignType(String assTypName) {
        int i, leng;
        leng = _spinAssign.getCount();
        if (getAssignmentTypes() == null || getAssignmentTypes().size() == 0) {
            return;
        }
        ArrayList<AssignmentTypes> tmpLst = getAssignmentTypes();
        for (i = 1; i < leng; i++) {
            if (tmpLst.get(i - 1).get_typeCdTx().equalsIgnoreCase(assTypName)) {
                _spinAssign.setSelection(i);
                break;
            }
        }
    }

    /*
     * To populate the franchise combo with the supervisor's franchises
     */
    private void populateFranListSpinner() {
        // Loads the supervisor data that getFranChiseList reads from SupervisorInfo, so it must
        // come before the adapter is built.
        Utils.loadSupervisorInfo();
        ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(this,
                R.layout.spinnerlayout, setAdapterValue(_spinnerfran));
        stateadapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinnerfran.setAdapter(stateadapter);
        try {
            if (_franList != null && _franList.length == 2) {
                _spinnerfran.setSelection(1);
            }
        } catch (Exception ex) {
        }
        _spinnerfran.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /*
     * To populate the insurance company combo with data from database
     */
    private void populateInsuranceCompanyList() {
        try {
            // When the list builder returns null (no data), building the ArrayAdapter from a null
            // array throws, and the catch leaves the spinner without items.
            ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(this,
                    R.layout.spinnerlayout, setAdapterValue(_spininCo));
            stateadapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            _spininCo.setAdapter(stateadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateTpaSpinner() {
        try {
            ArrayAdapter<String> tpaadapter = new ArrayAdapter<String>(this,
                    R.layout.spinnerlayout, setAdapterValue(_spnTpa));
            tpaadapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            _spnTpa.setAdapter(tpaadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * To populate the property associates combo with data from database
     */
    private void populatePropretyAssociateList() {
        try {
            ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(this,
                    R.layout.spinnerlayout, setAdapterValue(_spnPropAssociate));
            stateadapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            _spnPropAssociate.setAdapter(stateadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * To populate the claim type combo with data from database
     */
    private void populateClaimListSpinner() {
        try {
            ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(this,
                    R.layout.spinnerlayout, setAdapterValue(_spinClaim));
            stateadapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            _spinClaim.setAdapter(stateadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void populateRefSrcSpinner() {
        try {
            ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(this,
                    R.layout.spinnerlayout, setAdapterValue(_spnRefSrcType));
            stateadapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            _spnRefSrcType.setAdapter(stateadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the spinner's tag as a SpinnerType name. The tag must be set before any populate call.
     */
    private SpinnerType getSpinnerType(Spinner spinner) {
        SpinnerType spinnerType = SpinnerType.valueOf(spinner.getTag().toString());
        return spinnerType == null ? SpinnerType.NONE : spinnerType;
    }

    /**
     * Picks the list builder by spinner tag. Some builders also refresh the cached lists
     * (_alRefSrc, _alLossSrc, claim and assignment types) that the setters use later. SPINSTATE
     * and NONE fall to the default state list.
     */
    private String[] setAdapterValue(Spinner spin) {
        switch (getSpinnerType(spin)) {
            case SPINFRAN:
                return getFranChiseList();
            case SPININS:
                return getInsCompany();
            case SPINCAUSE:
                return getLossCauseList();
            case SPINCLAIM:
                return getClaimTypes();
            case SPINASSIGN:
                return getAssignmentList();
            case PROPASSOCIATE:
                return getPropertyAssociateList();
            case SPINLSSRC:
                return getLossSourceList();
            case TPA:
                return getTpaList();
            case JOBTYPE:
                return getJobTypeList();
            case REFERALSOURCETYPES:
                return getReferalSourceTypeList();
            default:
                return getStateList();
        }
    }

    /*
     * To get all the causes for loss.
     */
    private String[] getLossCauseList() {
        // Falls back to the bundled causetype array when the database gives none.
        String[] resultarr = GenericDAO.getLossCause();
        if (resultarr == null) {
            resultarr = this.getApplicationContext().getResources().getStringArray(R.array.causetype);
        }
        return resultarr;
    }

    /*
     * To get all the State codes.
     */
    private String[] getStateList() {
        // Same fallback pattern with the bundled statetype array.
        String[] resultarr = GenericDAO.getStateList();
        if (resultarr == null) {
            resultarr = this.getApplicationContext().getResources().getStringArray(R.array.statetype);
        }
        return resultarr;
    }

    /**
     * Refreshes _alRefSrc and returns "Select" followed by each name, for example {"Select",
     * "Web", "Agent"} for two sources. Returns null when there are none.
     */
    private String[] getReferalSourceTypeList() {
        String[] loslstsrc = null;
        _alRefSrc = GenericDAO.getReferalSources();
        if (_alRefSrc != null && _alRefSrc.size() > 0) {
            loslstsrc = new String[_alRefSrc.size() + 1];
            int i = 1;
            loslstsrc[0] = "Select";
            for (ReferalSourceTypes lstsrc : _alRefSrc) {
                loslstsrc[i] = lstsrc.getName();
                i++;
            }
        }
        return loslstsrc;
    }

    /**
     * Labels are source descriptions, while saved losses may hold codes. That is why
     * setLossSourceType also checks get_sourceCdTx.
     */
    private String[] getLossSourceList() {
        String[] loslstsrc = null;
        _alLossSrc = GenericDAO.getLossSources();
        if (_alLossSrc != null && _alLossSrc.size() > 0) {
            loslstsrc = new String[_alLossSrc.size() + 1];
            int i = 1;
            loslstsrc[0] = "Select";
            for (LossSource lstsrc : _alLossSrc) {
                loslstsrc[i] = lstsrc.get_sourceDsTx();
                i++;
            }
        }
        return loslstsrc;
    }

    private void showSourceNotAVailablePopup() {
        Utils.showToast(this,
                "Loss source data is not available\n.This is required to create or update a loss.\nPlease download Franchise inforamation from Downloads.");
    }

    /**
     * Caches the TPA list on first use. A null result is not cached, so the next call queries
     * again.
     */
    public ArrayList<Affiliates> tpaList() {
        if (alTpaList == null) {
            alTpaList = GenericDAO.getTpaList();
        }
        return alTpaList;
    }

    /**
     * Same lazy cache for property associates. Both the spinner labels and setPropAssociateList
     * read this list.
     */
    public ArrayList<Affiliates> paList() {
        if (alPaList == null) {
            this.alPaList = GenericDAO.getPropAssociateList();
        }
        return alPaList;
    }

    /**
     * Unlike the claim and assignment lists, an empty but non-null affiliate list still gives
     * {"--Select--"}.
     */
    private String[] getTpaList() {
        String[] tpaLst = null;
        ArrayList<Affiliates> _lst = tpaList();
        if (_lst != null) {
            tpaLst = new String[_lst.size() + 1];
            int i = 1;
            tpaLst[0] = "--Select--";
            for (Affiliates lstsrc : _lst) {
                tpaLst[i] = lstsrc.getName();
                i++;
            }
        }
        return tpaLst;
    }

    /**
     * No header is added here, which is why setLossJobType starts matching at position 0.
     */
    private String[] getJobTypeList() {
        return GenericDAO.getJobTypeList();
    }

    private String[] getPropertyAssociateList() {
        String[] propAssociateLst = null;
        ArrayList<Affiliates> _lst = paList();
        if (_lst != null) {
            propAssociateLst = new String[_lst.size() + 1];
            int i = 1;
            propAssociateLst[0] = "--Select--";
            for (Affiliates lstsrc : _lst) {
                propAssociateLst[i] = lstsrc.getName();
                i++;
            }
        }
        return propAssociateLst;
    }

    /**
     * Insurer names come straight from the database with no header entry.
     */
    private String[] getInsCompany() {
        return GenericDAO.getInsuranceCompanyNames();
    }

    /**
     * Labels are the claim type codes themselves. For example codes "A","B" give
     * {"Select","A","B"}, and the list is null when empty.
     */
    private String[] getClaimTypes() {
        String[] typearr = null;
        ArrayList<AssignmentTypes> lstsrc = getClaimTypesArrays();
        if ((lstsrc != null) && (lstsrc.size() > 0)) {
            typearr = new String[lstsrc.size() + 1];
            int i = 1;
            typearr[0] = "Select";
            for (AssignmentTypes assstypes : lstsrc) {
                typearr[i] = assstypes.get_typeCdTx();
                i++;
            }
        }
        return typearr;
    }

    /**
     * Claim types are the "CLMTYP" category and assignment types the "ASIGNTYP" category of the
     * same assignment-type lookup.
     */
    private ArrayList<AssignmentTypes> getClaimTypesArrays() {
        if (_alClaimTypes == null) {
            _alClaimTypes = GenericDAO.getAssignmentTypes("CLMTYP");
        }
        return _alClaimTypes;
    }

    private ArrayList<AssignmentTypes> getAssignmentTypes() {
        if (_alAssignmentTypes == null) {
            _alAssignmentTypes = GenericDAO.getAssignmentTypes("ASIGNTYP");
        }
        return _alAssignmentTypes;
    }

    /**
     * Shows each type's description, or its code when the description is empty. The setter still
     * matches by code through the cached list.
     */
    private String[] getAssignmentList() {
        String[] typearr = null;
        ArrayList<AssignmentTypes> lstsrc = getAssignmentTypes();
        if ((lstsrc != null) && (lstsrc.size() > 0)) {
            typearr = new String[lstsrc.size() + 1];
            int i = 1;
            typearr[0] = "Select";
            for (AssignmentTypes assstypes : lstsrc) {
                if (!StringUtil.isEmpty(assstypes.get_typeDesc())) {
                    typearr[i] = assstypes.get_typeDesc();
                } else {
                    typearr[i] = assstypes.get_typeCdTx();
                }
                i++;
            }
        }
        return typearr;
    }

    /**
     * A comma after the first character splits the list: "A,B,C" gives {"Select","A","B","C"}.
     * Anything else, including a single "A", gives {"Select", value}.
     */
    private String[] getFranChiseList() {
        String[] _franlist = null;
        try {
            if (SupervisorInfo.supervisor_fran_list != null
                    && SupervisorInfo.supervisor_fran_list.indexOf(",") > 0) {
                String tFranlst = SupervisorInfo.supervisor_fran_list;
                String[] frntmpLst = tFranlst.split(",");

                int _leng = frntmpLst.length;
                _franlist = new String[_leng + 1];
                _franlist[0] = "Select";
                for (int i = 1; i < _leng + 1; i++) {
                    _franlist[i] = frntmpLst[i - 1];
                }
            } else {
                _franlist = new String[]{"Select", SupervisorInfo.supervisor_fran_list};
            }
        } catch (Throwable ex) {
            Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
            _franlist = new String[2];
            _franlist[0] = "Select";
            _franlist[1] = loss.get_franid();
            ex.printStackTrace();
        }
        return _franlist;
    }

    private void populateAssignTypeSpinner() {
        try {
            ArrayAdapter<String> assignTypeadapter = new ArrayAdapter<String>(this,
                    R.layout.spinnerlayout, setAdapterValue(_spinAssign));
            assignTypeadapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            _spinAssign.setAdapter(assignTypeadapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * To populate the loss source combo with data from database
     */
    private void populateLossSrcSpinner() {
        try {
            ArrayAdapter<String> stateadapter = new ArrayAdapter<String>(this,
                    R.layout.spinnerlayout, setAdapterValue(_spnLsSrc));
            stateadapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            _spnLsSrc.setAdapter(stateadapter);
            // The Other label and field appear only while "OTHER" (any case) is selected. The
            // listener also fires after setSelection calls, so loading an unmatched source reveals
            // the field.
            _spnLsSrc.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if ("OTHER".equalsIgnoreCase(_spnLsSrc.getSelectedItem().toString())) {
                        ((TextView) findViewById(R.id.TxtLsSrc2)).setVisibility(View.VISIBLE);
                        _etOtherType.setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) findViewById(R.id.TxtLsSrc2)).setVisibility(View.GONE);
                        _etOtherType.setVisibility(View.GONE);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Job types are fetched every time this runs, without a header.
     */
    private void populateJobTypeSpinner() {
        ArrayAdapter<String> jobTypeadapter = new ArrayAdapter<String>(this,
                R.layout.spinnerlayout, setAdapterValue(_spnJobType));
        jobTypeadapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spnJobType.setAdapter(jobTypeadapter);
    }

    /**
     * Binds views and tags each spinner before any adapter is built, because setAdapterValue reads
     * the tag.
     */
    private void initialize() {
        lnHeader = (LinearLayout) findViewById(R.id.LnHeader);
        _viewHeader = findViewById(R.id.ViewHeader);
        _imgHome = (ImageButton) findViewById(R.id.BtnWoHome);
        _spinnerfran = (Spinner) findViewById(R.id.Spinnerfran);
        _spinnerfran.setTag("SPINFRAN");
        _spininCo = (Spinner) findViewById(R.id.insuranceco);
        _spininCo.setTag("SPININS");
        _spnPropAssociate = (Spinner) findViewById(R.id.propAssociate);
        _spnPropAssociate.setTag("PROPASSOCIATE");
        _spnRefSrcType = (Spinner) findViewById(R.id.SpinnerRefSrc);
        _spnRefSrcType.setTag("REFERALSOURCETYPES");
        _etRefSrcDtl = (EditText) findViewById(R.id.editTextRefSrcDtl);
        _spininCo = (Spinner) findViewById(R.id.insuranceco);
        _spininCo.setTag("SPININS");
        _etClaimno = (EditText) findViewById(R.id.claiminfo);
        _spinCause = (Spinner) findViewById(R.id.SpinnerCauseType);
        _spinCause.setTag("SPINCAUSE");
        // The cause spinner is filled here, in the middle of binding, rather than with the other
        // spinners in onCreate.
        ArrayAdapter<String> causeAdapter = new ArrayAdapter<String>(this,
                R.layout.spinnerlayout, setAdapterValue(_spinCause));
        _spinCause.setAdapter(causeAdapter);
        causeAdapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinClaim = (Spinner) findViewById(R.id.SpinnerClaimType);
        _spinClaim.setTag("SPINCLAIM");
        _spinAssign = (Spinner) findViewById(R.id.SpinnerAssignType);
        _spinAssign.setTag("SPINASSIGN");
        _etOwFname = (EditText) findViewById(R.id.ownerfname);
        _etOwMname = (EditText) findViewById(R.id.ownermname);
        _etOwLname = (EditText) findViewById(R.id.ownerlname);
        _etAdd = (EditText) findViewById(R.id.address);
        // Builds both country spinners. Their listeners read the touched flags and the countries
        // list set up here.
        initializeCountriesList();
        _etCity = (EditText) findViewById(R.id.etcity);
        _spinState = (Spinner) findViewById(R.id.Spinnerstate);
        _spinState.setTag("SPINSTATE");
        _etInsuredDate = (EditText) findViewById(R.id.Editinsureddate);
        _etInspDate = (EditText) findViewById(R.id.EditTextInspDate);
        _etZip = (EditText) findViewById(R.id.etzip);
        _etHph = (EditText) findViewById(R.id.hphone);
        _etWph = (EditText) findViewById(R.id.workph);
        _etOph = (EditText) findViewById(R.id.otherph);
        _etEmail = (EditText) findViewById(R.id.email);
        _etPhExt = (EditText) findViewById(R.id.EditPhExtension);
        _etWExt = (EditText) findViewById(R.id.EditWExtension);
        _etOExt = (EditText) findViewById(R.id.EditOExt);
        _etLossDt = (EditText) findViewById(R.id.EtLossDt);
        _btnSave = (Button) findViewById(R.id.btnsave);
        _btnClose = (Button) findViewById(R.id.btnclose);
        _etCellPhone = (EditText) findViewById(R.id.cellph);
        _spnLsSrc = (Spinner) findViewById(R.id.SpinnerLsSrc);
        _spnLsSrc.setTag("SPINLSSRC");
        _spnJobType = (Spinner) findViewById(R.id.SpinnerjbType);
        _spnJobType.setTag("JOBTYPE");
        _spnTpa = (Spinner) findViewById(R.id.SpinnerTPA);
        _spnTpa.setTag("TPA");
        _etOtherType = (EditText) findViewById(R.id.editTextOtherType2);
        _etCounty = (EditText) findViewById(R.id.etCounty);
        // Tenant Contact data fields
        _etTenantFirstName = (EditText) findViewById(R.id.tenantFirstName);
        _etTenantMiddleName = (EditText) findViewById(R.id.tenantMiddleName);
        _etTenantLastName = (EditText) findViewById(R.id.tenantLastName);
        _etTenantAddress = (EditText) findViewById(R.id.tenantAddress);
        _etTenantCity = (EditText) findViewById(R.id.tenantCity);
        _etTenantZipCode = (EditText) findViewById(R.id.tenantZipCode);
        _etTenantCounty = (EditText) findViewById(R.id.tenantCounty);
        _spinTenantState = (Spinner) findViewById(R.id.tenantState);
        _etTenantEmailAddress = (EditText) findViewById(R.id.tenantEmail);
        _etTenantHomePhone = (EditText) findViewById(R.id.tenantHomePhone);
        _etTenantHomePhoneExtn = (EditText) findViewById(R.id.tenantHomePhoneExt);
        _etTenantWorkPhone = (EditText) findViewById(R.id.tenantWorkPhone);
        _etTenantWorkPhoneExtn = (EditText) findViewById(R.id.tenantWorkPhoneExt);
        _etTenantOtherPhone = (EditText) findViewById(R.id.tenantOtherPhone);
        _etTenantOtherPhoneExtn = (EditText) findViewById(R.id.tenantOtherPhoneExt);
        initializeOwnerInfoCopyToggle();
        // Must run after the phone fields are bound and before any validation changes their
        // backgrounds.
        identifyOriginalPhoneNumbersStyle();
    }

    /**
     * One adapter over the countries list serves both the owner and the tenant country spinner, so
     * position p always means countries.get(p).
     */
    private void initializeCountriesList() {
        countries = Utils.getCountriesList();
        String[] countryList = new String[countries.size()];
        int i = 0;
        for (Countries c : countries) {
            countryList[i] = c.getCountryName();
            i++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerlayout, countryList);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinPropertyOwnerCountry = (Spinner) findViewById(R.id.countryListForLossInfo);
        _spinPropertyOwnerCountry.setAdapter(adapter);
        _spinTenantCountry = (Spinner) findViewById(R.id.tenantCountry);
        _spinTenantCountry.setAdapter(adapter);
        _spinPropertyOwnerCountry.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The state list is rebuilt only for a user's pick. The flag is then cleared so a
                // later selection made by code does not rebuild it.
                if (propertyOwnerSpinnerTouched) {
                    populatePropertyOwnerStateList(countries.get(position).getCountryCode());
                    propertyOwnerSpinnerTouched = false;
                }
                _propertyOwnerCountryCode = countries.get(position).getCountryCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        _spinPropertyOwnerCountry.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                propertyOwnerSpinnerTouched = true;
                // Returning false lets the spinner still handle the touch and open its list.
                return false;
            }
        });
        _spinTenantCountry.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spinnerTouched = true;
                return false;
            }
        });
        _spinTenantCountry.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                _tenantOwnerCountryCode = countries.get(position).getCountryCode();
                // The tenant flag is cleared after every selection, touched or not, so only the
                // selection that follows a touch rebuilds the state list.
                if (spinnerTouched) {
                    populateTenantStateList(countries.get(position).getCountryCode());
                }
                spinnerTouched = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Same rebuild and US/other label rule as the owner version, applied to the tenant state
     * spinner and its labels.
     */
    private void populateTenantStateList(String countryCode) {
        ArrayList<String> states = Utils.getStateList(countryCode);
        String[] stateList = new String[states.size()];
        int i = 0;
        for (String state : states) {
            stateList[i] = states.get(i);
            i++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerlayout, stateList);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinTenantState = (Spinner) findViewById(R.id.tenantState);
        _spinTenantState.setAdapter(adapter);
        TextView stateTextView = (TextView) findViewById(R.id.tenantStateLabel);
        TextView zipTextView = (TextView) findViewById(R.id.tenantZipCodeLabel);
        if ("US".equalsIgnoreCase(countryCode)) {
            stateTextView.setText("State");
            zipTextView.setText("Zip");
        } else {
            stateTextView.setText("Province");
            zipTextView.setText("Postal Code");
        }
    }

    /**
     * Switching on copies the owner fields into the tenant fields, and switching off blanks them.
     */
    private void initializeOwnerInfoCopyToggle() {
        _copyOwnerInfoToggle = (SwitchButton) findViewById(R.id.copyOwnerInfoToggle);
        _copyOwnerInfoToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    copyOwnerInfoToTenant();
                } else {
                    eraseTenantInfo();
                }
            }
        });
    }

    /**
     * Captures each phone field's start-up background so validation can restore it after showing a
     * red border.
     */
    private void identifyOriginalPhoneNumbersStyle() {
        _controlsDefaultStyles.put(PhoneNumber.OwnerHomePhone, _etHph.getBackground());
        _controlsDefaultStyles.put(PhoneNumber.OwnerWorkPhone, _etWph.getBackground());
        _controlsDefaultStyles.put(PhoneNumber.OwnerOtherPhone, _etOph.getBackground());
        _controlsDefaultStyles.put(PhoneNumber.TenantHomePhone, _etTenantHomePhone.getBackground());
        _controlsDefaultStyles.put(PhoneNumber.TenantWorkPhone, _etTenantWorkPhone.getBackground());
        _controlsDefaultStyles.put(PhoneNumber.TenantOtherPhone, _etTenantOtherPhone.getBackground());
    }

    /*
     * To set the current time as loss date if it is in new mode and to set the
     * loss date saved in SQLITE if it is in edit mode.
     */
    private void setLossDate(boolean editMode) {
        // Only the create branch uses the current time, and onCreate always passes true.
        if (!editMode) { // CR Mode
            // for creating new loss --set the current date
            Calendar cal = Calendar.getInstance();
            _etLossDt.setText(StringUtil.formatDateForLossDt(cal.getTimeInMillis()));
        } else { // Edit Mode
            _etLossDt.setText(formatdateForDisplay(GenericDAO.getLossDate(Utils.getKeyValue("LOSSID"))));
            // Shown only: the Dates tab sets the loss date, and Save does not read this field.
            _etLossDt.setEnabled(false);
        }
    }

    /**
     * Replaces every "T" with a space, "%3A" with ":" and "/" with "-". For example
     * yyyy/MM/ddTHH%3Amm becomes yyyy-MM-dd HH:mm.
     */
    public String formatdateForDisplay(String From) {
        String To = From;
        To = To.replaceAll("T", " ");
        To = To.replaceAll("%3A", ":");
        To = To.replaceAll("/", "-");
        return To;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Back leaves through moveBack, so the shared edit flag is cleared before the screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
        }
        return false;
    }

    /*
     * The callback received when the user "sets" the time in the dialog.
     */
    private TimePickerDialog.OnTimeSetListener pTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            pHour = hourOfDay;
            pMin = minute;
            updatetime();
        }
    };

    private int pYear;
    private int pMonth;
    private int pDay;
    private int pHour;
    private int pMin;
    private TextView pTimeDisplay;

    /**
     * The pickers open on the stored p fields, which are 0 until a pick sets them. pMonth is
     * zero-based, as DatePicker expects.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(EditLossActivity.this, pDateSetListener, pYear,
                        pMonth, pDay);
            case TIME_DIALOG_ID:
                return new TimePickerDialog(this, pTimeSetListener, pHour, pMin, false);
        }
        return null;
    }

    /** Update the time in the TextView */
    private void updatetime() {

        pTimeDisplay.setText(new StringBuilder().append(pad(pHour)).append(":").append(pad(pMin)));

    }

    // the call back received when the user "sets" the Date in the dialog
    private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            pYear = year;
            pMonth = month;
            pDay = day;
            updateDisplay();
        }
    };

    /** Update the date in the TextView */
    private void updateDisplay() {
        // DatePicker months are zero-based, hence pMonth + 1. Month 0, day 5, hour 9 and minute 3
        // give "1-5-<year> 09:03".
        _etInsuredDate.setText(new StringBuilder().append(pMonth + 1).append("-").append(pDay)
                .append("-").append(pYear).append(" ").append(pad(pHour)).append(":")
                .append(pad(pMin)));

    }

    /** Add zero in front of numbers < 10 */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics _dm = UIUtils.getDisplayMetrics(this);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            int deviceWidth = _dm.widthPixels;
            int deviceHeight = _dm.heightPixels;
            // In portrait the width is height-relative pixels: 1080x1920 gives 0.5625 * 250 = 140
            // px. Landscape uses a fixed 250 dp converted to pixels.
            int controlWidth = (int) ((deviceWidth / (float) deviceHeight) * 250);
            android.widget.TableRow.LayoutParams params = new TableRow.LayoutParams(controlWidth,
                    android.widget.TableRow.LayoutParams.WRAP_CONTENT);
            _etOwFname.setLayoutParams(params);
            _etOwMname.setLayoutParams(params);
            _etOwLname.setLayoutParams(params);
        } else {
            TableRow.LayoutParams params = new TableRow.LayoutParams(UIUtils.getConvertDpToPx(
                    this, 250), android.widget.TableRow.LayoutParams.WRAP_CONTENT);
            _etOwFname.setLayoutParams(params);
            _etOwMname.setLayoutParams(params);
            _etOwLname.setLayoutParams(params);
        }
    }

    /**
     * The popup cannot be cancelled by Back or an outside touch, so only its own buttons close it.
     */
    public void showAvailableLossList() {
        AvailableListPopup _myDialog = new AvailableListPopup(this);
        _myDialog.setCancelable(false);
        _myDialog.setCanceledOnTouchOutside(false);
        _myDialog.show();
    }

    /**
     * Lists candidate losses. Find One acts on the selected row, Create One saves through the
     * handler, and Cancel closes the popup. mSelectedIndex starts at -1, which means no row is
     * chosen.
     */
    private class AvailableListPopup extends Dialog {
        private Button _btnFindOne;
        private Button _btnCreateOne;
        private TextView tvTitle;
        private ListView chkListView;
        ListMultiRowSelector[] _listSelector;
        CheckedMultiRowListAdapter chkListAdapter;
        private int _checkedItemIndex = -1;
        private int mSelectedIndex = -1;
        ArrayList<Loss> tempLossList;

        public AvailableListPopup(Activity a) {
            super(a);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.availablelossdlg);
            initializepopup();
        }

        private void initializepopup() {
            _btnFindOne = (Button) findViewById(R.id.btnFOne);
            _btnCreateOne = (Button) findViewById(R.id.btnUOne);
            tvTitle = (TextView) findViewById(R.id.txtTitle);
            chkListView = (ListView) findViewById(R.id.listDocsList);
            setListAdapterValue();
            _btnFindOne.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // -1 means no row is selected, so the user gets a prompt instead.
                    if (getSelectedLossIndex() != -1) {
                        // Both buttons are disabled first so a second tap cannot start the same
                        // action again.
                        _btnFindOne.setEnabled(false);
                        _btnCreateOne.setEnabled(false);
                        // download the selected loss unless it is already on this device
                        if (!existsInDevice(getSelectedLossIndex())) {
                            downloadLoss(getSelectedLossIndex());
                        } else {
                            dismiss();
                            moveBack();
                        }
                    } else {
                        Utils.showToast(EditLossActivity.this, "Please select the loss from the ablove list.");
                    }
                }
            });
            _btnCreateOne.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The popup closes before saveLoss runs, so the save runs with only this
                    // screen showing.
                    _btnFindOne.setEnabled(false);
                    _btnCreateOne.setEnabled(false);
                    dismiss();
                    eventHandler.saveLoss();
                }
            });
            Button _buttonCancel = (Button) findViewById(R.id.buttonCancel);
            _buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Save is enabled again so the user can retry after backing out of the popup.
                    _btnSave.setEnabled(true);
                    dismiss();
                }
            });
        }

        /**
         * Removes single quotes, splits on commas with any spaces around them, and wraps the
         * result with a first and a last value. "'A', 'B'" with start N and end P gives {N, A, B,
         * P}.
         */
        private String[] convertCsvToArray(String cvsTxt, String startElemVal, String endElemVal) {
            cvsTxt = cvsTxt.replace("'", "");
            List<String> loList = Arrays.asList(cvsTxt.split("\\s*,\\s*"));
            int len = loList.size();
            String[] retValue = new String[len + 2];
            retValue[0] = startElemVal;
            for (int i = 0; i < len; i++) {
                retValue[i + 1] = loList.get(i);
            }
            retValue[len + 1] = endElemVal;
            return retValue;
        }

        /**
         * Gives one "?" per value joined by commas: 3 gives "?,?,?". The buffer size len * 2 - 1
         * is exactly that length.
         */
        String makePlaceholders(int len) {
            if (len < 1) {
                // It will lead to an invalid query anyway ..
                throw new RuntimeException("No placeholders");
            } else {
                StringBuilder sb = new StringBuilder(len * 2 - 1);
                sb.append("?");
                for (int i = 1; i < len; i++) {
                    sb.append(",?");
                }
                return sb.toString();
            }
        }

        /**
         * The arguments are in placeholder order: loss number, the franchises, then the account
         * code. "F1,F2" becomes "'F1','F2'" and then {num, F1, F2, acct} with IN(?,?). Any query
         * error returns false.
         */
        private boolean existsInDevice(int lossIndex) {
            boolean _exists = false;
            String selLossIdNb = getLossIdNb(lossIndex);
            String supervisor_franchise = SupervisorInfo.supervisor_franchise;
            String frList = SupervisorInfo.supervisor_fran_list;
            // An empty franchise list falls back to the supervisor's single franchise.
            if (StringUtil.isEmpty(frList)) {
                frList = "'" + supervisor_franchise + "'";
            } else {
                if (!frList.contains(",")) {
                    frList = "'" + frList + "'";
                } else {
                    StringTokenizer sTok = new StringTokenizer(frList, ",");
                    StringBuilder sBldr = new StringBuilder();
                    while (sTok.hasMoreElements()) {
                        sBldr.append("'" + sTok.nextToken() + "',");
                    }
                    String _newTxt = sBldr.toString();
                    frList = _newTxt.substring(0, _newTxt.length() - 1);
                }
            }
            String[] loIdVals = convertCsvToArray(frList, selLossIdNb,
                    SupervisorInfo.supervisor_pri_acct_cd);
            String selLoss = "SELECT LOSS_DT,LOSS_CLAIM_NB,LOSS_NM,CONTACT_NM,ADDRESS_TX TEXT,ADDRESS_CITY,INSURANCE_NM,LOSS_ID_NB "
                    + " FROM LOSS WHERE loss_id_nb=? AND FRANID IN("
                    + makePlaceholders((loIdVals.length-2))
                    + ") "
                    + " AND PRI_ACCT_CD=? AND IFNULL(ACTIVE , '1') = '1'";
            Cursor cr = null;
            try {
                cr = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(selLoss, loIdVals);
                if (cr.moveToNext()) {
                    _exists = true;
                }
            } catch (Exception ex) {
            } finally {
                GenericDAO.closeCursor(cr);
            }
            return _exists;
        }

        private String getLossIdNb(int lossIndex) {
            // The index is a position in tempLossList, the list the popup shows.
            return tempLossList.get(lossIndex).get_loss_id_nb();
        }

        private void setSelectedLossIndex(int index) {
            this.mSelectedIndex = index;
        }

        private int getSelectedLossIndex() {
            return this.mSelectedIndex;
        }

        /**
         * Wraps each loss in an unchecked row selector, in list order.
         */
        private ListMultiRowSelector[] getListAdapterValue(ArrayList<Loss> lossList) {
            ListMultiRowSelector[] lvls = new ListMultiRowSelector[lossList.size()];
            int i = 0;
            for (Loss contInfo : lossList) {
                lvls[i] = new ListMultiRowSelector(contInfo, false);
                i++;
            }
            return lvls;
        }

        private void downloadLoss(int lossIndex) {
        }
        private void setListAdapterValue(){}
    }

    /**
     * Names and email are read from the loss row itself. Address and phones come from the tenant
     * contact.
     */
    private void displayTenantContactInfo() {
        _etTenantFirstName.setText(formatEncodedText(lossData.getTenantFirstName()));
        _etTenantMiddleName.setText(formatEncodedText(lossData.getTenantMiddleName()));
        _etTenantLastName.setText(formatEncodedText(lossData.getTenantLastName()));
        _etTenantEmailAddress.setText(formatEncodedText(lossData.getTenantEmailAddress()));
    }

    /**
     * Shows only the first address. An empty list throws here, and setAllFields' catch absorbs it
     * before the phones are loaded.
     */
    private void retrieveAndDisplayTenantAddressInfo(String tenantContactId) {
        ArrayList<Address> listAddresses = GenericDAO.getAddress(tenantContactId);
        Address address = listAddresses.get(0);
        _etTenantAddress.setText(address.get_address_tx());
        _etTenantCity.setText(address.get_address_city_nm());
        _etTenantCounty.setText(address.getAddressCounty());
        _etTenantZipCode.setText(address.get_address_zip_cd());
        String countryName = address.get_address_country_nm();
        // Cleared so the country selection below does not make the listener rebuild the tenant
        // state list a second time.
        spinnerTouched = false;
        if (!StringUtil.isEmpty(countryName)) {
            String countryCode = GenericDAO.getCountryCodeForCountryName(countryName);
            displaySavedCountry(_spinTenantCountry, countryName);
            populateTenantStateList(countryCode);
        }
        String stateName = address.get_address_state_nm();
        if (!StringUtil.isEmpty(stateName)) {
            displaySavedState(_spinTenantState, stateName);
        }
    }

    private void retrieveAndDisplayPhonesInfo(String tenantContactId) {
        ArrayList<Phone> phones = GenericDAO.getPhone(tenantContactId);
        for (Phone phone : phones) {
            // Types are upper-cased, so "Home", "home" and "HOME" all match. Types other than
            // HOME, WORK and OTHER are ignored.
            switch (phone.get_phone_type().toUpperCase()) {
                case "HOME":
                    _etTenantHomePhone.setText(phone.get_phone_nb());
                    _etTenantHomePhoneExtn.setText(phone.get_phone_ext());
                    break;
                case "WORK":
                    _etTenantWorkPhone.setText(phone.get_phone_nb());
                    _etTenantWorkPhoneExtn.setText(phone.get_phone_ext());
                    break;
                case "OTHER":
                    _etTenantOtherPhone.setText(phone.get_phone_nb());
                    _etTenantOtherPhoneExtn.setText(phone.get_phone_ext());
                    break;
            }
        }
    }

    /**
     * Copies the owner text fields one to one, then mirrors the country and state. The state
     * position is copied after the tenant list is rebuilt for the same country, so both lists hold
     * the same entries.
     */
    private void copyOwnerInfoToTenant() {
        copyValue(_etOwFname, _etTenantFirstName);
        copyValue(_etOwMname, _etTenantMiddleName);
        copyValue(_etOwLname, _etTenantLastName);
        copyValue(_etAdd, _etTenantAddress);
        copyValue(_etCity, _etTenantCity);
        copyValue(_etCounty, _etTenantCounty);
        copyValue(_etZip, _etTenantZipCode);

        copyValue(_etHph, _etTenantHomePhone);
        copyValue(_etPhExt, _etTenantHomePhoneExtn);

        copyValue(_etWph, _etTenantWorkPhone);
        copyValue(_etWExt, _etTenantWorkPhoneExtn);

        copyValue(_etOph, _etTenantOtherPhone);
        copyValue(_etOExt, _etTenantOtherPhoneExtn);

        copyValue(_etEmail, _etTenantEmailAddress);
        int selectedPropertyOwnerCountrySpinnerPosition = _spinPropertyOwnerCountry.getSelectedItemPosition();
        _spinTenantCountry.setSelection(selectedPropertyOwnerCountrySpinnerPosition);
        populateTenantStateList(countries.get(selectedPropertyOwnerCountrySpinnerPosition).getCountryCode());
        int selectedState = _spinState.getSelectedItemPosition();
        // Stops the tenant country listener from rebuilding the state list again, which would undo
        // the state chosen on the next line.
        spinnerTouched = false;
        _spinTenantState.setSelection(selectedState);
    }

    private void copyValue(EditText sourceControl, EditText targetControl) {
        targetControl.setText(StringUtil.toString(sourceControl.getText()));
    }

    /**
     * Blanks every tenant field, moves the country to position 0 and shows the US state list.
     */
    private void eraseTenantInfo() {
        _etTenantFirstName.setText("");
        _etTenantMiddleName.setText("");
        _etTenantLastName.setText("");
        _etTenantAddress.setText("");
        _etTenantCity.setText("");
        _etTenantCounty.setText("");
        _etTenantZipCode.setText("");
        _etTenantHomePhone.setText("");
        _etTenantHomePhoneExtn.setText("");
        _etTenantWorkPhone.setText("");
        _etTenantWorkPhoneExtn.setText("");
        _etTenantOtherPhone.setText("");
        _etTenantOtherPhoneExtn.setText("");
        _etTenantEmailAddress.setText("");
        _spinTenantCountry.setSelection(0);
        populateTenantStateList("US");
        _spinTenantState.setSelection(0);
    }

    // Validation routine
    public List<String> validatePhonesWithExtensions() {
        List<String> errors = new ArrayList<String>();
        if (isPhoneEmptyWhenExtensionFilled(getOwnerHomePhone(), getOwnerHomePhoneExtension())) {
            errors.add(getString(R.string.missing_owner_home_phone));
            _etHph.setBackgroundResource(R.drawable.red_border);
        } else {
            _etHph.setBackground(_controlsDefaultStyles.get(PhoneNumber.OwnerHomePhone));
        }
        if (isPhoneEmptyWhenExtensionFilled(getOwnerWorkPhone(), getOwnerWorkPhoneExtension())) {
            errors.add(getString(R.string.missing_owner_work_phone));
            _etWph.setBackgroundResource(R.drawable.red_border);
        } else {
            _etWph.setBackground(_controlsDefaultStyles.get(PhoneNumber.OwnerWorkPhone));
        }
        if (isPhoneEmptyWhenExtensionFilled(getOwnerOtherPhone(), getOwnerOtherPhoneExtension())) {
            errors.add(getString(R.string.missing_owner_other_phone));
            _etOph.setBackgroundResource(R.drawable.red_border);
        } else {
            _etOph.setBackground(_controlsDefaultStyles.get(PhoneNumber.OwnerOtherPhone));
        }

        if (isPhoneEmptyWhenExtensionFilled(getTenantHomePhone(), getTenantHomePhoneExtension())) {
            errors.add(getString(R.string.missing_tenant_home_phone));
            _etTenantHomePhone.setBackgroundResource(R.drawable.red_border);
        } else {
            _etTenantHomePhone.setBackground(_controlsDefaultStyles.get(PhoneNumber.TenantHomePhone));
        }
        if (isPhoneEmptyWhenExtensionFilled(getTenantWorkPhone(), getTenantWorkPhoneExtension())) {
            errors.add(getString(R.string.missing_tenant_work_phone));
            _etTenantWorkPhone.setBackgroundResource(R.drawable.red_border);
        } else {
            _etTenantWorkPhone.setBackground(_controlsDefaultStyles.get(PhoneNumber.TenantWorkPhone));
        }
        if (isPhoneEmptyWhenExtensionFilled(getTenantOtherPhone(), getTenantOtherPhoneExtension())) {
            errors.add(getString(R.string.missing_tenant_other_phone));
            _etTenantOtherPhone.setBackgroundResource(R.drawable.red_border);
        } else {
            _etTenantOtherPhone.setBackground(_controlsDefaultStyles.get(PhoneNumber.TenantOtherPhone));
        }
        return errors;
    }

    /**
     * Phone "" with extension "12" fails. Phone "555" without an extension, or both empty, passes.
     */
    private boolean isPhoneEmptyWhenExtensionFilled(String phoneNumber, String extension) {
        return StringUtil.isEmpty(phoneNumber) && !StringUtil.isEmpty(extension);
    }

    /**
     * Each getter returns the current widget text through StringUtil.toString.
     */
    public String getTenantFirstName() {
        return StringUtil.toString(_etTenantFirstName.getText());
    }

    public String getTenantMiddleName() {
        return StringUtil.toString(_etTenantMiddleName.getText());
    }

    public String getTenantLastName() {
        return StringUtil.toString(_etTenantLastName.getText());
    }

    public String getTenantAddress() {
        return StringUtil.toString(_etTenantAddress.getText());
    }

    public String getTenantCity() {
        return StringUtil.toString(_etTenantCity.getText());
    }

    /**
     * Position 0 is treated as the header, so it gives an empty string instead of its text.
     */
    public String getTenantState() {
        if (_spinTenantState.getSelectedItemPosition() > 0) {
            return StringUtil.toString(_spinTenantState.getSelectedItem());
        }
        return "";
    }

    public String getTenantZipCode() {
        return StringUtil.toString(_etTenantZipCode.getText());
    }

    public String getTenantCounty() {
        return StringUtil.toString(_etTenantCounty.getText());
    }

    /**
     * Returns the country name shown. The code is kept separately in _tenantOwnerCountryCode.
     */
    public String getTenantCountry() {
        return StringUtil.toString(_spinTenantCountry.getSelectedItem());
    }

    public String getTenantHomePhone() {
        return StringUtil.toString(_etTenantHomePhone.getText());
    }

    public String getTenantHomePhoneExtension() {
        return StringUtil.toString(_etTenantHomePhoneExtn.getText());
    }

    public String getTenantWorkPhone() {
        return StringUtil.toString(_etTenantWorkPhone.getText());
    }

    public String getTenantWorkPhoneExtension() {
        return StringUtil.toString(_etTenantWorkPhoneExtn.getText());
    }

    public String getTenantOtherPhone() {
        return StringUtil.toString(_etTenantOtherPhone.getText());
    }

    public String getTenantOtherPhoneExtension() {
        return StringUtil.toString(_etTenantOtherPhoneExtn.getText());
    }

    public String getTenantEmailAddress() {
        return StringUtil.toString(_etTenantEmailAddress.getText());
    }

    public String getOwnerFirstName() {
        return StringUtil.toString(_etOwFname.getText());
    }

    public String getOwnerMiddleName() {
        return StringUtil.toString(_etOwMname.getText());
    }

    public String getOwnerLastName() {
        return StringUtil.toString(_etOwLname.getText());
    }

    public String getOwnerAddress() {
        return StringUtil.toString(_etAdd.getText());
    }

    public String getOwnerCity() {
        return StringUtil.toString(_etCity.getText());
    }

    /**
     * Like the tenant version, position 0 gives an empty string.
     */
    public String getOwnerState() {
        if (_spinState.getSelectedItemPosition() > 0) {
            return StringUtil.toString(_spinState.getSelectedItem());
        }
        return "";
    }

    public String getOwnerZipCode() {
        return StringUtil.toString(_etZip.getText());
    }

    public String getOwnerCounty() {
        return StringUtil.toString(_etCounty.getText());
    }

    public String getOwnerCountry() {
        return StringUtil.toString(_spinPropertyOwnerCountry.getSelectedItem());
    }

    public String getOwnerHomePhone() {
        return StringUtil.toString(_etHph.getText());
    }

    public String getOwnerHomePhoneExtension() {
        return StringUtil.toString(_etPhExt.getText());
    }

    public String getOwnerWorkPhone() {
        return StringUtil.toString(_etWph.getText());
    }

    public String getOwnerWorkPhoneExtension() {
        return StringUtil.toString(_etWExt.getText());
    }

    public String getOwnerOtherPhone() {
        return StringUtil.toString(_etOph.getText());
    }

    public String getOwnerOtherPhoneExtension() {
        return StringUtil.toString(_etOExt.getText());
    }

    public String getOwnerCellPhone() {
        return StringUtil.toString(_etCellPhone.getText());
    }

    public String getOwnerEmailAddress() {
        return StringUtil.toString(_etEmail.getText());
    }

    public String getClaimNumber() {
        return StringUtil.toString(_etClaimno.getText());
    }

    /**
     * Returns the displayed description, including "Select" or "OTHER". With "OTHER", the actual
     * value is in getOtherTypeLossSource.
     */
    public String getLossSource() {
        return StringUtil.toString(_spnLsSrc.getSelectedItem());
    }

    public String getOtherTypeLossSource() {
        return StringUtil.toString(_etOtherType.getText());
    }

    @Override
    public void onClick(View view) {

    }
}
