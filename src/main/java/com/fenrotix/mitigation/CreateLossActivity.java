/*
 * Drives the loss entry form: it binds every field, fills each spinner from GenericDAO or Utils
 * lists, and, when CachedInfo.isEditLoss is set, loads the stored Loss and pushes its values into
 * the widgets. Each spinner's tag names a SpinnerType constant, so setAdapterValue picks that
 * spinner's list by its tag. The setters that restore saved values rely on the cached lists lining
 * up with adapter positions. Save and Close clicks go to a CreateLossActivityHandler, while the
 * public getters and validatePhonesWithExtensions expose what was entered. AvailableListPopup
 * shows cached losses so one can be downloaded or opened, or a new loss created.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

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
import com.fenrotix.mitigation.ui.event.CreateLossActivityHandler;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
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

public class CreateLossActivity extends Fragment implements View.OnClickListener {
	public Spinner _spinnerfran;
	public Spinner _spinClaim;
	public Spinner _spinCause;
	public Spinner _spininCo;
	public Spinner _spnTpa;
	public Spinner _spnLsSrc;
	public EditText _etRefSrcDtl;
	public EditText _etTenantFirstName;
	public EditText _etTenantMiddleName;
	public EditText _etTenantLastName;
	public EditText _etTenantEmailAddress;
	public EditText _etTenantAddress;
	public EditText _etTenantCity;
	public EditText _etTenantZipCode;
	public EditText _etTenantCounty;
	public EditText _etTenantHomePhone;
	public EditText _etTenantHomePhoneExtn;
	public EditText _etTenantWorkPhone;
	public EditText _etTenantWorkPhoneExtn;
	public EditText _etTenantOtherPhone;
	public EditText _etTenantOtherPhoneExtn;

	public EditText _etCounty;
	public EditText _etOtherType;
	public EditText _etClaimno;
	public EditText _etOwFname;
	public EditText _etOwMname;
	public EditText _etOwLname;
	public EditText _etAdd;
	public EditText _etCity;
	public EditText _etInsuredDate;
	public EditText _etInspDate;
	public EditText _etFirstOnDt;
	public EditText _etZip;
	public EditText _etHph;
	public EditText _etCellPhone;
    public EditText _etWph; // work phone
	public EditText _etOph;
	public EditText _etEmail;
	public EditText _etPhExt;
	public EditText _etWExt;
	public EditText _etOExt;
	public EditText _etLossDt;
	public Spinner _spnJobType;
	public Spinner _spnPropAssociate;
	public Spinner _spnRefSrcType;
	public Button _btnSave;
	public Button _btnClose;
	/**
	 * Loaded lazily by tpaList() and paList(). The spinners are built from these same lists, so
	 * list index k sits at spinner position k + 1, behind the "--Select--" row.
	 */
	private ArrayList<Affiliates> alTpaList;
	private ArrayList<Affiliates> alPaList;
	/**
	 * Static, so it outlives any one fragment instance; moveBack resets it to 0.
	 */
	public static int _lossIndex = 0;
	/**
	 * Cached by getAssignmentTypes and getClaimTypesArrays. List index k shows at spinner position
	 * k + 1 because position 0 holds "Select", and setAssignType and setClaimType undo that
	 * offset.
	 */
	public ArrayList<AssignmentTypes> _alAssignmentTypes;
	public ArrayList<AssignmentTypes> _alClaimTypes;
	public Spinner _spinAssign;
	public String recordId;
	private Spinner _spinState; //property owner state spinner
	private Spinner _spinTenantState;
	private Spinner _spinPropertyOwnerCountry;
	private Spinner _spinTenantCountry;
	/**
	 * Set by the country spinners' touch listeners and cleared after use, so only a pick the user
	 * makes reloads a state list. Selections made in code also fire onItemSelected, and without
	 * these flags they would replace a restored state.
	 */
	private boolean spinnerTouched = false;
	private boolean propertyOwnerSpinnerTouched = false;
	private boolean spinnerItemClicked = false;
	private boolean _switchClicked;
	/**
	 * Guid of the loss being edited. onCreateView reads it from the LOSSID key and moveBack clears
	 * it.
	 */
	public static String editLossGuid;
	private LinearLayout lnHeader;
	/**
	 * Ids that onCreateDialog maps to the time picker and the date picker.
	 */
	private static final int TIME_DIALOG_ID = 1;
	private static final int DATE_DIALOG_ID = 0;

	private DisplayMetrics dm;
	private Loss lossData;
    private View _viewHeader;

	private CreateLossActivityHandler ca = null;

	/**
	 * Reloaded each time the loss source or referral spinner list is built. setLossSourceType and
	 * setRefSrcType walk them in the same order as the adapter.
	 */
	public ArrayList<LossSource> _alLossSrc;
	public ArrayList<ReferalSourceTypes> _alRefSrc;
	private String[] _franList;
	public String _intentMode;
	public String _intentRecId;
	private String _videoUrl;
	private ImageButton btnVideo;
    private ImageButton _imgHome;
	/**
	 * Date and time parts taken from the pickers. updateDisplay writes them into the insured
	 * contact date field and updatetime formats the time.
	 */
	private int pDay;
	private int pMonth;
	private int pYear;
	private int pHour;
	private int pMin;
	private TextView pTimeDisplay;
	/**
	 * Kept in step with the country spinners by their onItemSelected listeners, which store the
	 * code of whichever country is selected.
	 */
	public String _propertyOwnerCountryCode;
	public String _tenantOwnerCountryCode;
    private String[] _lossSrcCodes;
    private View rootView;
    private SwitchButton _copyOwnerInfoToggle;
    private KeyValuePair<PhoneNumber, Drawable> _controlsDefaultStyles = new KeyValuePair<PhoneNumber, Drawable>(); //It's used to reset fields layout to their default one after displaying an error message on them

	/**
	 * Each constant name must equal a tag string set in initialize, because getSpinnerType maps a
	 * tag with SpinnerType.valueOf.
	 */
	private enum SpinnerType {
		SPINFRAN, SPININS, SPINCAUSE, SPINCLAIM, SPINASSIGN, PROPASSOCIATE, SPINSTATE, SPINLSSRC, TPA, JOBTYPE, REFERALSOURCETYPES, NONE
	}

	/**
	 * Opens the link that onCreateView fetched. The button that calls this is visible only when
	 * that link is non-empty.
	 */
	private void startVideo() {
		Utils.startVideViewer(getActivity(), _videoUrl);
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Order matters here. initialize must bind the views and tag the spinners before the populate
     * calls, and the spinners must be filled before setAllFields, because its setters search the
     * adapter contents for the saved values.
     */
    public View onCreateView(LayoutInflater in, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = in.inflate(R.layout.createnewloss, container, false);

		// Mode and RecId are optional. A missing argument bundle throws inside the try and leaves
		// both fields null.
		try
		{
			if(!StringUtil.isEmpty(getArguments().getString("Mode")))
			{
				_intentMode = getArguments().getString("Mode");
			}
			if(!StringUtil.isEmpty(getArguments().getString("RecId")))
			{
				_intentRecId = getArguments().getString("RecId");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A failed lookup leaves _videoUrl null, which keeps the video button hidden below.
		try
		{
			_videoUrl = GenericDAO.getVideoLink("MOD_ADDLOSS");
		}
		catch (Exception e)
		{

		}

        //Get dimensions of device
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		initialize();
		btnVideo = (ImageButton) rootView.findViewById(R.id.BtnVideo);
        btnVideo.setVisibility(View.GONE);
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVideo();
			}

		});
		// Show the video button only when a video link exists
		btnVideo.setVisibility(StringUtil.isEmpty(_videoUrl) ? View.GONE : View.VISIBLE);

		// Home image on click event: it leaves the edit as moveBack does, so the new home's Create Loss starts a new loss
		_imgHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CachedInfo.isEditLoss = false;
				Utils.changeActivity(getActivity(), TabsFragmentActivity.class);
			}
		});

		// Both branches register the same handler for Save and Close. Edit mode shows the saved
		// loss date, while a new loss shows the current time.
		if (CachedInfo.isEditLoss)
		{
			try
			{
				ca = new CreateLossActivityHandler(this);
				_btnSave.setOnClickListener(ca);
				_btnClose.setOnClickListener(ca);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			setLossDate(true);
		}
		else
		{
			ca = new CreateLossActivityHandler(this);
			_btnSave.setOnClickListener(ca);
			_btnClose.setOnClickListener(ca);

			setLossDate(false);
		}

        populateFranListSpinner();
        populateInsuranceCompanyList();
        populatePropretyAssociateList();
        populateClaimListSpinner();
        populateAssignTypeSpinner();
        populateLossSrcSpinner();
        populateTpaSpinner();
        populateJobTypeSpinner();
        // Runs after populateFranListSpinner, so the adapter already holds the list. When that
        // list is Select plus one franchise, position 1 is chosen; in edit mode setAllFields later
        // overrides this with the saved franchise.
        setDefaultValuesForFranchise(getFranChiseList());
        populateRefSrcSpinner();

		// In edit mode the loss id comes from the LOSSID key value. If it is empty, the franchise
		// spinner stays editable and no loss is loaded, so the form stays blank apart from the
		// spinner defaults.
		if (CachedInfo.isEditLoss)
		{
			editLossGuid = Utils.getKeyValue("LOSSID");
			lnHeader.setVisibility(View.VISIBLE);

			if (!StringUtil.isEmpty(editLossGuid))
			{
				lossData = GenericDAO.getLoss(editLossGuid, "1");
				setAllFields();

                UIUtils.setActivityBackground(getActivity());
                Utils.closeSoftKeyBoard(getActivity(), _etHph);
                return rootView;
			}
			else {
                _spinnerfran.setEnabled(true);
                return rootView;
            }
		}
		else {
            // New loss: the header stays visible, but its image strip, the close button, the home
            // button and the header view are hidden.
            lnHeader.setVisibility(View.VISIBLE);

            //Hide action bar images
            rootView.findViewById(R.id.LnHeaderImgCnt).setVisibility(View.GONE);
            _btnClose.setVisibility(View.GONE);
            _imgHome.setVisibility(View.GONE);
            _viewHeader.setVisibility(View.GONE);

            UIUtils.setActivityBackground(getActivity());

            return rootView;
		}
	}

    private void setDefaultValuesForFranchise(String[] franList) {
        /* note: if there are multiple franchise, then default selection is select,
         * if there is only one franchise then it is set as default.
         */
        if(franList != null && franList.length == 2)
            _spinnerfran.setSelection(1);// 1 is index of the only franchise value
    }

	/**
	 * Leaves the form. It clears the edit flag, switches the host TabsFragmentActivity to the "My
	 * Losses" tab at index 0, resets the static edit guid and loss index, and then hides the
	 * keyboard.
	 */
	public void moveBack() {
		CachedInfo.isEditLoss = false;
		TabsFragmentActivity activity = (TabsFragmentActivity)getActivity();
		activity.onTabChanged("My Losses");
		activity.mTabHost.setCurrentTab(0);
		CachedInfo.isEditLoss = false;
		editLossGuid = "";
		_lossIndex = 0;
        closeKeyPad();
	}

	 /**
	  * Any failure, such as having no focused view, is printed and ignored, so leaving the form is
	  * not interrupted.
	  */
	 private void closeKeyPad() {
	        try {
	            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
	        } catch (Exception e) {
				e.printStackTrace();
	        }
	 }

	/**
	 * Copies lossData into the form. The work and other phones start blank, and setPhoneValues
	 * refills them from the owner contact's phone records.
	 */
	private void setAllFields() {
        // A saved loss keeps its franchise; the spinner is locked before setFranchiseType selects
        // the stored one.
        _spinnerfran.setEnabled(false);
		_etClaimno.setText(StringUtil.toString(lossData.getLossClaimNb().toString()));
		setOwnerName(lossData);

		_etAdd.setText(formatEncodedText(StringUtil.toString(lossData.getAddressTx())));
		_etHph.setText(StringUtil.toString(lossData.getPhoneNb()));
        _etWph.setText("");
		_etOph.setText("");
		_etEmail.setText(StringUtil.toString(lossData.getEmailTx()));
		_etPhExt.setText(StringUtil.toString(lossData.get_phone_ext()));

		_etCity.setText(formatEncodedText(StringUtil.toString(lossData.get_address_city())));
		_etZip.setText(StringUtil.toString(lossData.get_address_zip_cd()));
		_etInsuredDate.setText("");
		_etWExt.setText("");

        setLossCause(StringUtil.toString(lossData.get_loss_cause()));

		// When the loss row has no insurance name, the first CONTACT row of type Insurance Company
		// under this loss's guid supplies it. A query error leaves the name empty, and
		// setInsCompany then matches nothing unless the list has an empty entry.
		String sInsuranceNm = StringUtil.toString(lossData.get_lossInsuranceNm());
        if(sInsuranceNm == null || StringUtil.isEmpty(sInsuranceNm)) {
            Cursor temp = null;
            try {
                String[] params = {lossData.get_guid_tx()};
                String sql = "SELECT CONTACT_NM FROM CONTACT WHERE PARENT_ID_TX=? AND CONTACT_TYPE='Insurance Company'";
                SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
                temp = db.rawQuery(sql, params);
                //there will be only one insurance company
                if (temp.moveToNext()) {
                    sInsuranceNm = temp.getString(0);
                }
            } catch (Throwable e) {
            }finally{
                if(temp != null) temp.close();
            }
        }
		
        setInsCompany(sInsuranceNm);
        if (!StringUtil.isEmpty(lossData.get_propertyAssociate())) {
			try {
				setPropAssociateList(StringUtil.toString(lossData.get_propertyAssociate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        setClaimType(StringUtil.toString(lossData.get_claimType()));
        setAssignType(StringUtil.toString(lossData.get_assignType()));

		// Runs after _etHph is filled from the loss row, so an owner Home phone record replaces
		// that number and its extension.
		setPhoneValues(lossData.get_guid_tx());
		//Display country for LI section
        String sLICountry = lossData.get_address_country_nm();
        // Cleared so the country selection made below does not cause a second state reload; the
        // state list is loaded explicitly right after it.
        propertyOwnerSpinnerTouched = false;

        if(!StringUtil.isEmpty(sLICountry)) {
            String sCountryCode = GenericDAO.getCountryCodeForCountryName(sLICountry);
            displaySavedCountry(_spinPropertyOwnerCountry, sLICountry);
            // The state list must hold the saved country's states before displaySavedState
            // searches it for the stored state.
            populatePropertyOwnerStateList(sCountryCode);
        }

		//Display state for LI section
        String sLIState = lossData.get_address_state_nm();
        if(!StringUtil.isEmpty(sLIState))
            displaySavedState(_spinState,sLIState);

		setFranchiseType(lossData.get_franid());

		if (!StringUtil.isEmpty(lossData.get_lossSrc())) {
			try {
                setLossSourceType(lossData.get_lossSrc());
            } catch (Throwable e) {
                e.printStackTrace();
            }
		}

		if (!StringUtil.isEmpty(lossData.get_jobType())) {
			setLossJobType(lossData.get_jobType());
		}

		if (!StringUtil.isEmpty(lossData.get_tpa())) {
			try {
				setLossTpaType(lossData.get_tpa());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        if(!StringUtil.isEmpty(lossData.getRefSourceDtl())) {
            _etRefSrcDtl.setText(StringUtil.toString(lossData.getRefSourceDtl()));
        }

        if(!StringUtil.isEmpty(lossData.getRefSourceType()))  {
            try {
                setRefSrcType(lossData.getRefSourceType());
            } catch (Exception e) {
            }
        }

        if(!StringUtil.isEmpty(lossData.getAddressCounty()))
            _etCounty.setText(lossData.getAddressCounty());

		// Tenant names and email come from the loss row. Address and phones come from the first
		// Tenant contact; with no tenant contact the method returns before reaching them.
		displayTenantContactInfo();
		//Display Tenant address info
		List<Contact> list = GenericDAO.getContacts(lossData.get_guid_tx(), ContactType.Tenant);

		if(list.isEmpty())
			return;
		try {

			// Any error while loading the tenant address or phones is ignored, so the fields
			// filled earlier remain as set.
			String sTenantContactGuidTx = list.get(0).get_guid_tx();
			retrieveAndDisplayTenantAddressInfo(sTenantContactGuidTx);

			retrieveAndDisplayPhonesInfo(sTenantContactGuidTx);
		}catch(Throwable t){

		}

	}

    /**
     * Runs up to three passes. First it matches the stored value against the displayed
     * descriptions. If that fails, it matches the codes in _alLossSrc, where index i sits at
     * spinner position i + 1 behind "Select". If both fail, the raw value goes into the Other
     * field and the method calls itself once with "OTHER", which cannot recurse again. For
     * example, a stored "XYZ" that matches nothing ends with "XYZ" in the Other field and the
     * Other entry selected, if the list has one.
     */
    private void setLossSourceType(String sLossSource) {
        boolean isSetLossSrc = false;
        try {
            int spinnerCount = _spnLsSrc.getCount();
            for (int i = 0; i < spinnerCount; i++) {
                try {
                    String sSpinnerVal = _spnLsSrc.getItemAtPosition(i).toString();
                    if(sSpinnerVal.equalsIgnoreCase(sLossSource)) {
                        _spnLsSrc.setSelection(i);
                        isSetLossSrc = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSetLossSrc = false;
                    break;
                }
            }
            //Meaning loss code is not from predefined list
            if(!isSetLossSrc) {
                for (int i = 0; i < spinnerCount; i++) {
                    try {
                        String sLossSrcCode = _alLossSrc.get(i).get_sourceCdTx();
                        if(sLossSrcCode.equalsIgnoreCase(sLossSource)) {
                            _spnLsSrc.setSelection(i + 1);
                            isSetLossSrc = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSetLossSrc = false;
                        break;
                    }
                }
            }

            //Populate other field, if necessary
            if(!isSetLossSrc && !"OTHER".equalsIgnoreCase(sLossSource)) {
                _etOtherType.setText(sLossSource);
                setLossSourceType("OTHER");
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

	/**
	 * Counting starts at 1 because getTpaList puts "--Select--" at position 0. Both use the cached
	 * tpaList, so the k-th affiliate, counting from 1, sits at position k. With no matching code
	 * the current selection stays.
	 */
	private void setLossTpaType(String sCode) {
		if (tpaList() == null)
			return;

		int i = 1;
		for (Affiliates af : tpaList()) {
			if (af.getCode().equalsIgnoreCase(sCode)) {
				_spnTpa.setSelection(i);
				break;
			}
			i++;
		}
	}

    /**
     * Position 0 is "Select", so the k-th referral source, counting from 1, is at position k of
     * the list the adapter was last built from. Codes compare ignoring case, and a null code
     * becomes a string before comparing.
     */
    private void setRefSrcType(String sCode) {
        if(_alRefSrc == null || _alRefSrc.size() <= 0)
            return;

        int i = 1;
        for (ReferalSourceTypes refSrcTypes : _alRefSrc) {
            if ( StringUtil.toString(refSrcTypes.getCode()).equalsIgnoreCase(sCode) ) {
                _spnRefSrcType.setSelection(i);
                break;
            }
            i++;
        }
    }

    /**
     * Matches the displayed text directly, because the job type labels come straight from
     * GenericDAO with no Select row added here.
     */
    private void setLossJobType(String sLossJobType) {
		int spinnerCount = _spnJobType.getCount();
		for (int i = 0; i < spinnerCount; i++) {
			String sSpinnerVal = _spnJobType.getItemAtPosition(i).toString();
			if (sSpinnerVal.equalsIgnoreCase(sLossJobType)) {
				_spnJobType.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Uses the separate name parts when any of them is set, and writes only the non-empty ones.
	 * Otherwise it splits the combined Name() into a first word and the rest, leaving the middle
	 * field untouched. A one-word name gives a one-element array, and the exception from setting
	 * the last name is caught.
	 */
	private void setOwnerName(Loss loss) {
		String sOFname = loss.getContactFName();
		String sOMname = loss.getContactMName();
		String sOLname = loss.getContactLName();

		if (StringUtil.isEmpty(sOFname) && StringUtil.isEmpty(sOMname) && StringUtil.isEmpty(sOLname)) {
			String[] sarrOwnerName = getContactName(StringUtil.toString(loss.Name()));
			try {
				_etOwFname.setText(formatEncodedText(sarrOwnerName[0]));
				_etOwLname.setText(formatEncodedText(sarrOwnerName[1]));
			} catch (Exception e) {
			}
		} else {
			if (!StringUtil.isEmpty(sOFname))
				_etOwFname.setText(formatEncodedText(sOFname));
			if (!StringUtil.isEmpty(sOMname))
				_etOwMname.setText(formatEncodedText(sOMname));
			if (!StringUtil.isEmpty(sOLname))
				_etOwLname.setText(formatEncodedText(sOLname));
		}

	}

	/**
	 * Turns the percent-encoded ampersand %26 back into "&"; other escapes are left as they are.
	 */
	private String formatEncodedText(String sEncodedText) {
		if (!StringUtil.isEmpty(sEncodedText))
			sEncodedText = sEncodedText.replaceAll("%26", "&");
		return sEncodedText;
	}

	/**
	 * Turns each %20 into a space. The split limit of 2 keeps everything after the first space
	 * together, e.g. "A%20B%20C" gives ["A", "B C"], so any middle word ends up in the second
	 * element.
	 */
	private String[] getContactName(String contactName) {
		contactName = contactName.replaceAll("%20", " ");
		String[] arrName = contactName.split(" ", 2); // this will return just
														// first and last names
														// exclude middle name
		return arrName;
	}

    /**
     * Skips position 0 and compares the text between the first "(" and the first ")" of each item
     * with the stored value, ignoring case. For example, an item "Name (AB)" yields "AB".
     */
    private void displaySavedState(Spinner spinnerId, String stateNm) {
        for (int i = 1; i < spinnerId.getCount(); i++) {
			String spinnerVal = spinnerId.getItemAtPosition(i).toString();
			String sStateCode = spinnerVal.substring(spinnerVal.indexOf("(") + 1, spinnerVal.indexOf(")"));
			if (sStateCode.equalsIgnoreCase(stateNm)) {
                spinnerId.setSelection(i);
				break;
			}

		}
	}

    /**
     * Compares the stored country name with each displayed name, ignoring case. With no match the
     * current selection stays.
     */
    private void displaySavedCountry(Spinner spinnerId, String sCountryNm) {
        String sUICountryNm;
        for(int i=0; i<spinnerId.getCount(); i++) {
            sUICountryNm = StringUtil.toString(spinnerId.getItemAtPosition(i));
            if(!StringUtil.isEmpty(sUICountryNm) && sCountryNm.equalsIgnoreCase(sUICountryNm)) {
                spinnerId.setSelection(i);
                break;
            }
        }
    }

	/**
	 * Reads the phones of the property owner contact and routes each one by type, ignoring case:
	 * Work, Other and Home fill a number and an extension, while Mobile fills the cell number
	 * only. Unknown types are skipped, and a later record of the same type overwrites an earlier
	 * one.
	 */
	private void setPhoneValues(String parentGuidTx) {
		Contact con = GenericDAO.getPropertyOwnerContact(parentGuidTx);

		if (con != null) {
			ArrayList<Phone> alPhone = GenericDAO.getPhone(con.get_guid_tx()); // ownerContactGuid
			if (alPhone != null && alPhone.size() > 0) {
				int phCount = alPhone.size();
				for (int i = 0; i < phCount; i++) {
					Phone ph = alPhone.get(i);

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
     * The stored franchise id is compared with the displayed entries, which are the raw ids
     * produced by getFranChiseList.
     */
    private void setFranchiseType(String sFranchiseType) {
        int count = _spinnerfran.getCount();
        for (int i = 0; i < count; i++) {
            if (sFranchiseType.equalsIgnoreCase(_spinnerfran.getItemAtPosition(i).toString())) {
                _spinnerfran.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Each of these date setters reads a value from GenericDAO, turns it into a string, and
	 * reformats it through formatdateForDisplay.
	 */
	private void setInsuredContactDate() {
		_etInsuredDate.setText(formatdateForDisplay(StringUtil.toString(GenericDAO.getInsuredContactDate())));

	}

	private void setInspectionDate() {
		_etInspDate.setText(formatdateForDisplay(StringUtil.toString(GenericDAO.getInspectionDate())));
	}

	private void setFirstOnSiteDate() {
		_etFirstOnDt.setText(formatdateForDisplay(StringUtil.toString(GenericDAO.getLossStartDate())));
	}

	/**
	 * Matches the saved cause against the displayed cause names, ignoring case; with no match the
	 * selection stays as it was.
	 */
	private void setLossCause(String sLossCause) {
        int count = _spinCause.getCount();
        for (int i = 0; i < count; i++) {
			String spinnerVal = _spinCause.getItemAtPosition(i).toString();
            if (spinnerVal.equalsIgnoreCase(sLossCause)) {
                _spinCause.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Matches the insurance company by displayed name, ignoring case; the first matching entry
	 * wins.
	 */
	private void setInsCompany(String sInsuranceCo) {
        int count = _spininCo.getCount();
        for (int i = 0; i < count; i++) {
			String spinnerVal = _spininCo.getItemAtPosition(i).toString();
            if (spinnerVal.equalsIgnoreCase(sInsuranceCo)) {
                _spininCo.setSelection(i);
				break;
			}
		}
	}

    /**
     * Same counting as setLossTpaType, using the cached property associate list behind the
     * "--Select--" row.
     */
    private void setPropAssociateList(String sFieldId) {
		if (paList() == null)
			return;

		int i = 1;
		for (Affiliates af : paList()) {
			if (af.getCode().equalsIgnoreCase(sFieldId)) {
				_spnPropAssociate.setSelection(i);
				break;
			}
			i++;
		}
	}

    /**
     * Spinner position k shows _alClaimTypes.get(k - 1) because position 0 is Select. For example,
     * a code matching list index 2 selects position 3.
     */
    private void setClaimType(String fieldId) {
        if(_alClaimTypes == null || _alClaimTypes.size() == 0)
            return;

        int spinnerCount = _spinClaim.getCount();

        for (int spinnerIndex = 1; spinnerIndex < spinnerCount; spinnerIndex++) {//Skipping first item 'Select' from spinner
            if (_alClaimTypes.get(spinnerIndex - 1).get_typeCdTx().equalsIgnoreCase(fieldId)) {
                _spinClaim.setSelection(spinnerIndex);
                return;
            }
        }
    }

    /**
     * The spinner shows descriptions, or codes where a description is empty, so matching uses the
     * codes in the cached list at index k - 1 rather than the displayed text.
     */
    private void setAssignType(String sAssignType) {
        int spinnerCount = _spinAssign.getCount();

        if (getAssignmentTypes() == null || getAssignmentTypes().size() == 0)
            return;

        ArrayList<AssignmentTypes> originalAssignmentList = getAssignmentTypes();

        for(int spinnerIndex = 1; spinnerIndex < spinnerCount; spinnerIndex++) {
            //Skipping first item 'Select' from spinner
            if (originalAssignmentList.get(spinnerIndex - 1).get_typeCdTx().equalsIgnoreCase(sAssignType)) {
                _spinAssign.setSelection(spinnerIndex);
                return;
            }
        }
    }

	/**
	 * The franchise list is built from the SupervisorInfo franchise fields, so they must be loaded
	 * first. In edit mode the single-franchise default is skipped because setAllFields selects the
	 * saved franchise.
	 */
	private void populateFranListSpinner() {
        //Load supervisor info before building the franchise list
        Utils.loadSupervisorInfo();
        ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout,
				setAdapterValue(_spinnerfran));
		adp1.setDropDownViewResource(R.layout.spinnerlayoutbackground);
		_spinnerfran.setAdapter(adp1);

        try {
            //With a single franchise it becomes the default selection
            if(!CachedInfo.isEditLoss && _franList != null && _franList.length == 2)
                _spinnerfran.setSelection(1);
        } catch (Exception e) {}

        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {}

			public void onNothingSelected(AdapterView<?> parent) {}
		};

		_spinnerfran.setOnItemSelectedListener(itemSelectedListener);
	}

    /**
     * Each populate method wraps the tag-driven list from setAdapterValue in an adapter with the
     * shared spinner layouts. A failure is printed and leaves that spinner without a new adapter.
     */
    private void populateInsuranceCompanyList() {
		try {
			ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, setAdapterValue(_spininCo));
			adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spininCo.setAdapter(adp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    private void populateTpaSpinner() {
		try {
			ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, setAdapterValue(_spnTpa));
			adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spnTpa.setAdapter(adp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void populatePropretyAssociateList() {

		try {
			ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),R.layout.spinnerlayout, setAdapterValue(_spnPropAssociate));
			adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spnPropAssociate.setAdapter(adp);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void populateClaimListSpinner() {
		try {
			ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),
					R.layout.spinnerlayout, setAdapterValue(_spinClaim));
			adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spinClaim.setAdapter(adp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void populateRefSrcSpinner() {
        try {
            ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinnerlayout, setAdapterValue(_spnRefSrcType));
            adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
            _spnRefSrcType.setAdapter(adp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The tag string set in initialize is looked up as a SpinnerType constant by its exact name,
	 * e.g. tag "TPA" gives SpinnerType.TPA.
	 */
	private SpinnerType getSpinnerType(Spinner spinner) {
		String sControlId = spinner.getTag().toString();
		SpinnerType spinnerType = SpinnerType.valueOf(sControlId);
		if (spinnerType == null)
			return SpinnerType.NONE;

		return spinnerType;
	}

    /**
     * Dispatches on the spinner's tag; the state spinner shares the NONE branch and gets the state
     * list. The branches that add a Select row also refresh the backing lists that the restore
     * setters index into.
     */
    private String[] setAdapterValue(Spinner spinner) {
        String[] values = null;
        SpinnerType spinnerTypeVar = getSpinnerType(spinner);

        switch (spinnerTypeVar) {
            case SPINFRAN:
                values = getFranChiseList();
                break;
            case SPININS:
                values = getInsCompany();
                break;
            case SPINCAUSE:
                values = getLossCauseList();
                break;
            case REFERALSOURCETYPES:
                values = getReferalSourceTypeList();
                break;
            case SPINCLAIM:
                values = getClaimTypes();
                break;
            case SPINASSIGN:
                values = getAssignmentList();
                break;
            case PROPASSOCIATE:
                values = getPropertyAssociateList();
                break;
            case TPA:
                values = getTpaList();
                break;
            case SPINLSSRC:
                values = getLossSourceList();
                break;
            case JOBTYPE:
                values = getJobTypeList();
                break;
            case SPINSTATE:
            case NONE:
                values = getStateList();
                break;
        }

        return values;
    }

    /**
     * Falls back to the bundled causetype array when GenericDAO returns null.
     */
    private String[] getLossCauseList() {
        String[] values = GenericDAO.getLossCause();
        if (values == null)
            return getActivity().getApplicationContext().getResources().getStringArray(R.array.causetype);

        return values;
    }

    /**
     * Falls back to the bundled statetype array when GenericDAO returns null.
     */
    private String[] getStateList() {
        String[] values = GenericDAO.getStateList();
        if (values == null)
            return getActivity().getApplicationContext().getResources().getStringArray(R.array.statetype);

        return values;
    }

    /**
     * Refreshes _alRefSrc and prepends "Select", so n sources yield n + 1 labels. A null or empty
     * source list gives null.
     */
    private String[] getReferalSourceTypeList() {
        String[] arrRefSrc = null;
        _alRefSrc = GenericDAO.getReferalSources();

        if(_alRefSrc != null && _alRefSrc.size() > 0) {
            arrRefSrc = new String[_alRefSrc.size()+1];
            int i = 1;
            arrRefSrc[0] = "Select";
            for(ReferalSourceTypes refSrc : _alRefSrc) {
                arrRefSrc[i] = refSrc.getName();
                i++;
            }
        }

        return arrRefSrc;
    }

	/**
	 * Refreshes _alLossSrc and shows descriptions behind "Select"; setLossSourceType uses the
	 * codes from the same list. A null or empty list gives null.
	 */
	private String[] getLossSourceList() {
		String[] arrLsSrc = null;
		_alLossSrc = GenericDAO.getLossSources();

		if (_alLossSrc != null && _alLossSrc.size() > 0) {
			arrLsSrc = new String[_alLossSrc.size() + 1];
			int i = 1;
			arrLsSrc[0] = "Select";
			for (LossSource ls : _alLossSrc) {
				arrLsSrc[i] = ls.get_sourceDsTx();
				i++;
			}

			return arrLsSrc;
		}

		return arrLsSrc;
	}

	private void showSourceNotAVailablePopup() {
		Utils.showToast(getActivity(), "Loss source data is not available\n."
				+ "This is required to create or update a loss.\n"
				+ "Please download Franchise inforamation from Downloads.");
	}

	/**
	 * Loads the list once and reuses it, so building the spinner and restoring a selection later
	 * see the same order.
	 */
	public ArrayList<Affiliates> tpaList() {
		 if(alTpaList == null)
			 alTpaList = GenericDAO.getTpaList();
		 
		 return alTpaList;
	 }
	 
	public ArrayList<Affiliates> paList() {
		 if(alPaList == null)
			 alPaList = GenericDAO.getPropAssociateList();
		 
		 return alPaList;
	 }
	 
	 /**
	  * Prepends "--Select--", e.g. affiliates X and Y give ["--Select--", "X", "Y"]. A null list
	  * yields null, and an empty list yields only the Select row.
	  */
	 private String[] getTpaList() {
		 String[] arrTemp = null;
		 ArrayList<Affiliates> alTemp = tpaList();
		 if(alTemp != null) {
			 arrTemp = new String[alTemp.size()+1];
			 int i = 1;
			 arrTemp[0] = "--Select--";
			 for(Affiliates af : alTemp) {
				 arrTemp[i] = af.getName();
				 i++;
			 }

			 return arrTemp;
		 }
		 return arrTemp;
	 }

     private String[] getJobTypeList() {
         return GenericDAO.getJobTypeList();
     }

    /**
     * Same layout as getTpaList, built from the cached property associate list.
     */
    private String[] getPropertyAssociateList() {
		 String[] arrTemp = null;
		 ArrayList<Affiliates> alTemp = paList();
		 if(alTemp != null) {
			 arrTemp = new String[alTemp.size()+1];
			 int i = 1;
			 arrTemp[0] = "--Select--";
			 for(Affiliates af : alTemp) {
				 arrTemp[i] = af.getName();
				 i++;
			 }

			 return arrTemp;
		 }
		 return arrTemp;
	 }

    private String[] getInsCompany() {
        return GenericDAO.getInsuranceCompanyNames();
    }
	 
	/**
	 * Loaded once from GenericDAO.getAssignmentTypes with the "CLMTYP" key and then reused.
	 */
	private ArrayList<AssignmentTypes> getClaimTypesArrays() {
		if (_alClaimTypes == null)
			_alClaimTypes = GenericDAO.getAssignmentTypes("CLMTYP");
		
		return _alClaimTypes;
		
	}
	
	/**
	 * Labels are the type codes behind "Select", which lets setClaimType compare a saved code with
	 * list index k - 1.
	 */
	private String[] getClaimTypes() {
		String[] arrClaimTypes = null;
		_alClaimTypes = getClaimTypesArrays();
		if (_alClaimTypes != null && _alClaimTypes.size() > 0) {
			arrClaimTypes = new String[_alClaimTypes.size() + 1];
			int i = 1;
			arrClaimTypes[0] = "Select";
			for (AssignmentTypes at : _alClaimTypes) {
				arrClaimTypes[i] = at.get_typeCdTx();
				i++;
			}

			return arrClaimTypes;
		} else
			return arrClaimTypes;
	}
 
	private ArrayList<AssignmentTypes> getAssignmentTypes() {
		if (_alAssignmentTypes == null)
			_alAssignmentTypes = GenericDAO.getAssignmentTypes("ASIGNTYP");
		
		return _alAssignmentTypes;
		
	}
	 
    /**
     * Each label prefers the description and falls back to the code, e.g. an entry with an empty
     * description shows its code.
     */
    private String[] getAssignmentList() {
		 String[] arrAsn = null;
		 _alAssignmentTypes = getAssignmentTypes();
		 if(_alAssignmentTypes != null && _alAssignmentTypes.size() > 0) {
			 arrAsn = new String[_alAssignmentTypes.size()+1];
			 int i = 1;
			 arrAsn[0] = "Select";
			 for(AssignmentTypes at : _alAssignmentTypes) {
				 if(!StringUtil.isEmpty(at.get_typeDesc())) {
					  arrAsn[i] = at.get_typeDesc();
				 } else {
					 arrAsn[i] = at.get_typeCdTx();
				 }
				 i++;
			 }
			 
			 return arrAsn;
		 }
		 
		 return arrAsn;
	 }
	 
	 /**
	  * A list with a comma after its first character becomes Select plus each entry, e.g. "F1,F2"
	  * gives ["Select", "F1", "F2"]. Any other value gives Select plus the whole list, or plus the
	  * supervisor's single franchise when the list is empty. If building fails in edit mode, the
	  * saved loss's franchise becomes the only choice.
	  */
	 private String[] getFranChiseList() {
		 String[] sarrFranList = null;

         try{
             if(SupervisorInfo.supervisor_fran_list != null && SupervisorInfo.supervisor_fran_list.indexOf(",") > 0) {
                 String[] sarrTmp = SupervisorInfo.supervisor_fran_list.split(",");
                 sarrFranList = new String[sarrTmp.length + 1];
                 sarrFranList[0] = "Select";
                 for(int i=1; i<sarrFranList.length; i++)
                     sarrFranList[i] = sarrTmp[i-1];
             } else {
                 sarrFranList = new String[2];
                 sarrFranList[0] = "Select";
                 sarrFranList[1] = StringUtil.isEmpty(SupervisorInfo.supervisor_fran_list) ? SupervisorInfo.supervisor_franchise : SupervisorInfo.supervisor_fran_list;
             }
         }catch (Throwable t){
             if(CachedInfo.isEditLoss){
            String	lossId = Utils.getKeyValue("LOSSID");
            Loss	lossData = GenericDAO.getLoss(lossId, "1");
            String[] temp = {"Select",lossData.get_franid()};
            sarrFranList = temp;
             }
             t.printStackTrace();
        }
         
		 return sarrFranList;
	 }
	 
	 private void populateAssignTypeSpinner() {
		 try{
			 ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),R.layout.spinnerlayout, setAdapterValue(_spinAssign));
			 adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			 _spinAssign.setAdapter(adp);
		 } catch(Exception e) {
			 e.printStackTrace();
		 }
	 }
	 /**
	  * The listener shows the Other label and field only while the selected text reads OTHER,
	  * ignoring case. That is why setLossSourceType choosing OTHER also reveals the field it
	  * filled.
	  */
	 private void populateLossSrcSpinner() {
		 AdapterView.OnItemSelectedListener onItemSelectedListener;
		 
		 try{
			 ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),R.layout.spinnerlayout, setAdapterValue(_spnLsSrc));
			 adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			 _spnLsSrc.setAdapter(adp);
			 
			 onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
						//Display "Other type" field for "Other" loss source
                        String selectedValue = _spnLsSrc.getSelectedItem().toString();

						if("OTHER".equalsIgnoreCase(selectedValue)) {
							TextView tv = (TextView)rootView.findViewById(R.id.TxtLsSrc2);
							tv.setVisibility(View.VISIBLE);
                            _etOtherType.setVisibility(View.VISIBLE);
						} else {
							TextView tv = (TextView)rootView.findViewById(R.id.TxtLsSrc2);
							tv.setVisibility(View.GONE);
                            _etOtherType.setVisibility(View.GONE);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				};
				_spnLsSrc.setOnItemSelectedListener(onItemSelectedListener);

		} catch(Exception e) {
			e.printStackTrace();
		}
	 }

    private void populateJobTypeSpinner() {
        ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),R.layout.spinnerlayout, setAdapterValue(_spnJobType));
        adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spnJobType.setAdapter(adp);
    }

	/**
	 * Binds the views and sets each spinner's tag before any adapter is built; the cause spinner
	 * gets its adapter here. It ends by capturing the phone fields' default backgrounds, which
	 * must happen before validatePhonesWithExtensions paints any red border.
	 */
	private void initialize() {
        lnHeader = (LinearLayout)rootView.findViewById(R.id.LnHeader);
        _viewHeader = rootView.findViewById(R.id.ViewHeader);
		_imgHome = (ImageButton) rootView.findViewById(R.id.BtnWoHome);
		_spinnerfran = (Spinner) rootView.findViewById(R.id.Spinnerfran);
        _spinnerfran.setTag("SPINFRAN");
		_spininCo = (Spinner) rootView.findViewById(R.id.insuranceco);
        _spininCo.setTag("SPININS");
        _spnPropAssociate = (Spinner)rootView.findViewById(R.id.propAssociate);
        _spnPropAssociate.setTag("PROPASSOCIATE");
        _spnRefSrcType = (Spinner)rootView.findViewById(R.id.SpinnerRefSrc);
        _spnRefSrcType.setTag("REFERALSOURCETYPES");
        _etRefSrcDtl = (EditText)rootView.findViewById(R.id.editTextRefSrcDtl);

        _spininCo = (Spinner) rootView.findViewById(R.id.insuranceco);
        _spininCo.setTag("SPININS");

		_etClaimno = (EditText) rootView.findViewById(R.id.claiminfo);
 
		_spinCause = (Spinner) rootView.findViewById(R.id.SpinnerCauseType);
        _spinCause.setTag("SPINCAUSE");

        ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, setAdapterValue(_spinCause));
        _spinCause.setAdapter(adp);
        adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
		
        _spinClaim = (Spinner)rootView.findViewById(R.id.SpinnerClaimType);
        _spinClaim.setTag("SPINCLAIM");
        _spinAssign = (Spinner)rootView.findViewById(R.id.SpinnerAssignType);
        _spinAssign.setTag("SPINASSIGN");
		
        _etOwFname = (EditText) rootView.findViewById(R.id.ownerfname);
		_etOwMname = (EditText) rootView.findViewById(R.id.ownermname);
		_etOwLname = (EditText) rootView.findViewById(R.id.ownerlname);
        _spinState=(Spinner) rootView.findViewById(R.id.Spinnerstate); // SpinnerState
        _spinState.setTag("SPINSTATE");
		_etAdd = (EditText) rootView.findViewById(R.id.address);

        //Countries list for property owner (LI)
        initializeCountriesList();

		_etCity = (EditText) rootView.findViewById(R.id.etcity);

        _spinTenantState = (Spinner) rootView.findViewById(R.id.tenantState);
        _etInsuredDate = (EditText) rootView.findViewById(R.id.Editinsureddate);
		_etZip = (EditText) rootView.findViewById(R.id.etzip);
		_etHph = (EditText) rootView.findViewById(R.id.hphone);
        _etWph = (EditText) rootView.findViewById(R.id.workph); // work phone
		_etOph = (EditText) rootView.findViewById(R.id.otherph);
		_etEmail = (EditText) rootView.findViewById(R.id.email);
		_etPhExt = (EditText) rootView.findViewById(R.id.EditPhExtension);
		_etWExt = (EditText) rootView.findViewById(R.id.EditWExtension);
		_etOExt = (EditText) rootView.findViewById(R.id.EditOExt);
		_etLossDt = (EditText)rootView.findViewById(R.id.EtLossDt);
		_btnSave = (Button) rootView.findViewById(R.id.btnsave);
		_btnClose = (Button) rootView.findViewById(R.id.btnclose);
		_etCellPhone = (EditText)rootView.findViewById(R.id.cellph);
		_spnLsSrc = (Spinner)rootView.findViewById(R.id.SpinnerLsSrc);
        _spnLsSrc.setTag("SPINLSSRC");
        _spnJobType = (Spinner)rootView.findViewById(R.id.SpinnerjbType);
        _spnJobType.setTag("JOBTYPE");
		_spnTpa = (Spinner)rootView.findViewById(R.id.SpinnerTPA);
        _spnTpa.setTag("TPA");
        _etOtherType = (EditText)rootView.findViewById(R.id.editTextOtherType2);
        _etCounty = (EditText)rootView.findViewById(R.id.etCounty);

        _etTenantFirstName       = (EditText) rootView.findViewById(R.id.tenantFirstName);
        _etTenantMiddleName      = (EditText) rootView.findViewById(R.id.tenantMiddleName);
        _etTenantLastName        = (EditText) rootView.findViewById(R.id.tenantLastName);
        _etTenantAddress         = (EditText) rootView.findViewById(R.id.tenantAddress);
        _etTenantCity            = (EditText) rootView.findViewById(R.id.tenantCity);
        _etTenantZipCode         = (EditText) rootView.findViewById(R.id.tenantZipCode);
        _etTenantCounty          = (EditText) rootView.findViewById(R.id.tenantCounty);
        _etTenantEmailAddress    = (EditText) rootView.findViewById(R.id.tenantEmail);
        _etTenantHomePhone       = (EditText) rootView.findViewById(R.id.tenantHomePhone);
        _etTenantHomePhoneExtn   = (EditText) rootView.findViewById(R.id.tenantHomePhoneExt);
        _etTenantWorkPhone       = (EditText) rootView.findViewById(R.id.tenantWorkPhone);
        _etTenantWorkPhoneExtn   = (EditText) rootView.findViewById(R.id.tenantWorkPhoneExt);
        _etTenantOtherPhone      = (EditText) rootView.findViewById(R.id.tenantOtherPhone);
        _etTenantOtherPhoneExtn  = (EditText) rootView.findViewById(R.id.tenantOtherPhoneExt);

        initializeOwnerInfoCopyToggle();
        identifyOriginalPhoneNumbersStyle();
	}



    /**
     * Both country spinners share one adapter built from countries, so a spinner position indexes
     * straight into that list. The listeners and copyOwnerInfoToTenant rely on this.
     */
    private void initializeCountriesList() {
        String[] sarrCountryList;
        int i;

        countries = Utils.getCountriesList();
        sarrCountryList = new String[countries.size()];
        i = 0;
        for(Countries country : countries) {
            sarrCountryList[i] = country.getCountryName();
            i++;
        }

        ArrayAdapter<String> countriesAdp = new ArrayAdapter<String>(getActivity(),R.layout.spinnerlayout, sarrCountryList);
        countriesAdp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinPropertyOwnerCountry = (Spinner) rootView.findViewById(R.id.countryListForLossInfo); //LI
        _spinPropertyOwnerCountry.setAdapter(countriesAdp);

        _spinTenantCountry = (Spinner) rootView.findViewById(R.id.tenantCountry);
        _spinTenantCountry.setAdapter(countriesAdp);

        _spinPropertyOwnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a pick made by touch reloads the owner state list, and the flag is cleared
                // so a later selection made in code does not. The country code is stored either
                // way.
                if(propertyOwnerSpinnerTouched){
                    populatePropertyOwnerStateList(countries.get(position).getCountryCode());
                    propertyOwnerSpinnerTouched = false;
                }

                //Set value of property owner country
                _propertyOwnerCountryCode = countries.get(position).getCountryCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        _spinPropertyOwnerCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                propertyOwnerSpinnerTouched = true;
                return false;
            }
        });

        _spinTenantCountry.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                spinnerTouched = true;
                return false;
            }
        });

        // The code is stored first, and the state list is reloaded only after a touch. The flag is
        // then cleared whatever the cause of the selection.
        _spinTenantCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Set value of tenant country
               _tenantOwnerCountryCode = countries.get(position).getCountryCode();

                if(spinnerTouched) {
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
     * Replaces the owner state adapter with the list for the given country code, which resets the
     * state selection. Code "US" labels the fields State and Zip; any other code gives Province
     * and Postal Code.
     */
    private void populatePropertyOwnerStateList(String countryCode) {
        String[] sarrStateList;
        int i = 0;

        ArrayList<String> sSateList = Utils.getStateList(countryCode);
        sarrStateList = new String[sSateList.size()];
        for (String sState: sSateList) {
            sarrStateList[i] = sSateList.get(i);
            i++;
        }
        ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, sarrStateList);
        adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinState.setAdapter(adp);

        TextView tempStateTextView =  (TextView)rootView.findViewById(R.id.TxtVState);
        TextView tempZipTextView  = (TextView)rootView.findViewById(R.id.TxtVZip);
        if("US".equalsIgnoreCase(countryCode)) {
            tempStateTextView.setText("State");
            tempZipTextView.setText("Zip");
        } else {
            tempStateTextView.setText("Province");
            tempZipTextView.setText("Postal Code");
        }
    }

    /**
     * Tenant counterpart of populatePropertyOwnerStateList, with the same labeling rule applied to
     * the tenant labels.
     */
    private void populateTenantStateList(String countryCode) {
        String[] sarrStateList;
        int i = 0;

        ArrayList<String> sSateList = Utils.getStateList(countryCode);
        sarrStateList = new String[sSateList.size()];
        for (String sState: sSateList) {
            sarrStateList[i] = sSateList.get(i);
            i++;
        }
        ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, sarrStateList);
        adp.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinTenantState.setAdapter(adp);

        TextView tempStateTextView =  (TextView)rootView.findViewById(R.id.tenantStateLabel);
        TextView tempZipTextView  = (TextView)rootView.findViewById(R.id.tenantZipCodeLabel);
        if("US".equalsIgnoreCase(countryCode)) {
            tempStateTextView.setText("State");
            tempZipTextView.setText("Zip");
        } else {
            tempStateTextView.setText("Province");
            tempZipTextView.setText("Postal Code");
        }
    }

    /**
     * Turning the switch on copies the owner values into the tenant fields; turning it off blanks
     * them, so tenant text typed in between is lost.
     */
    private void initializeOwnerInfoCopyToggle() {
        _copyOwnerInfoToggle = (SwitchButton)rootView.findViewById(R.id.copyOwnerInfoToggle);
        _copyOwnerInfoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
     * Keys are PhoneNumber constants, read back in validatePhonesWithExtensions to restore a field
     * after a red border.
     */
    private void identifyOriginalPhoneNumbersStyle() {//Manage original case using (saving) it to the use later
        _controlsDefaultStyles.put(PhoneNumber.OwnerHomePhone, _etHph.getBackground());
        _controlsDefaultStyles.put(PhoneNumber.OwnerWorkPhone, _etWph.getBackground());
        _controlsDefaultStyles.put(PhoneNumber.OwnerOtherPhone, _etOph.getBackground());
        _controlsDefaultStyles.put(PhoneNumber.TenantHomePhone, _etTenantHomePhone.getBackground());
        _controlsDefaultStyles.put(PhoneNumber.TenantWorkPhone, _etTenantWorkPhone.getBackground());
        _controlsDefaultStyles.put(PhoneNumber.TenantOtherPhone, _etTenantOtherPhone.getBackground());
    }

    /**
     * Keys for the saved backgrounds, one per phone field that is checked.
     */
    private enum PhoneNumber {
        OwnerHomePhone, OwnerWorkPhone, OwnerOtherPhone,
        TenantHomePhone, TenantWorkPhone, TenantOtherPhone
    }

    /**
     * A new loss shows the current time through StringUtil.formatDateForLossDt. An edit shows the
     * stored date for the LOSSID key, reformatted for display.
     */
    private void setLossDate(boolean editLoss) {
		if(!editLoss) {
            Calendar cal = Calendar.getInstance();
            _etLossDt.setText(StringUtil.formatDateForLossDt(cal.getTimeInMillis()));
		} else {
			_etLossDt.setText(formatdateForDisplay(GenericDAO.getLossDate(Utils.getKeyValue("LOSSID"))));
		}
	}

	/**
	 * Rewrites a stored timestamp for display: "T" becomes a space, %3A a colon and "/" a hyphen,
	 * e.g. a value shaped yyyy/MM/ddTHH%3Amm becomes yyyy-MM-dd HH:mm.
	 */
	public String formatdateForDisplay(String date)
	{
		date = date.replaceAll("T", " ");
		date = date.replaceAll("%3A", ":");
		date = date.replaceAll("/", "-");
		return date;
	}
	
	/**
	 * Maps the two ids to picker dialogs seeded with the stored date and time fields; the time
	 * picker uses the 12-hour mode. Any other id gives null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(getActivity(), pDateSetListener, pYear, pMonth, pDay);
			
		case TIME_DIALOG_ID:
			return new TimePickerDialog(getActivity(),
					pTimeSetListener, pHour, pMin, false);
		
		}
		return null;
	}
	
	/**
	 * Stores the picked hour and minute and refreshes the time text.
	 */
	private TimePickerDialog.OnTimeSetListener pTimeSetListener = 
		new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				pHour = hourOfDay;
				pMin = minute;
				updatetime();
			}
		};
		
		/**
		 * Stores the picked date and rewrites the insured contact date text.
		 */
		private DatePickerDialog.OnDateSetListener pDateSetListener =
	    	 new DatePickerDialog.OnDateSetListener() {
		 
				public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
					pYear = year;
					pMonth = monthOfYear;
					pDay = dayOfMonth;
	                            updateDisplay();
	            }
	    };
	    
	/**
	 * Writes the time as HH:mm using pad for both parts.
	 */
	private void updatetime() {
			
			pTimeDisplay.setText(
	            new StringBuilder()
				.append(pad(pHour)).append(":")
				.append(pad(pMin)));
		}

		/**
		 * The picker's month is zero-based. For example, pMonth 2, pDay 5, pHour 9 and pMin 5
		 * write "3-5-", then the year, then " 09:05".
		 */
		private void updateDisplay() {
			_etInsuredDate.setText(
		            new StringBuilder()
		                    // Month is 0 based so add 1
		                    .append(pMonth + 1).append("-")
		                    .append(pDay).append("-")
		                    .append(pYear).append(" ")
		                    .append(pad(pHour)).append(":")
		                    .append(pad(pMin)));
					
		}

		 /**
		  * Pads values under 10 with a leading zero: 7 gives "07" and 12 gives "12".
		  */
		 private static String pad(int c) {
		        if (c >= 10)
		            return String.valueOf(c);
		        else
		            return "0" + String.valueOf(c);
		    }
		
		
	/**
	 * In portrait the width is widthPixels / heightPixels × 250, truncated, so a 1080 × 1920
	 * screen gives 140 px. In landscape it is a fixed 250 dp converted to pixels. All three owner
	 * name fields share one LayoutParams instance.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = UIUtils.getDisplayMetrics(getActivity());
		
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		    //Portrait width based on proportion of width&height of the screen
		    int proportionalPortraitWidth = (int) (dm.widthPixels / (float) dm.heightPixels * 250f);
		    
		    TableRow.LayoutParams fnParams = new TableRow.LayoutParams(proportionalPortraitWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		    _etOwFname.setLayoutParams(fnParams);
		    _etOwMname.setLayoutParams(fnParams);
		    _etOwLname.setLayoutParams(fnParams);
		} else {
			int fieldW = UIUtils.getConvertDpToPx(getActivity(), 250);
			TableRow.LayoutParams fnParams = new TableRow.LayoutParams(fieldW, ViewGroup.LayoutParams.WRAP_CONTENT);
		    _etOwFname.setLayoutParams(fnParams);
		    _etOwMname.setLayoutParams(fnParams);
		    _etOwLname.setLayoutParams(fnParams);
		}
	}

	/**
	 * The popup cannot be cancelled by back or an outside touch, so it closes only through its own
	 * buttons.
	 */
	public void showAvailableLossList() {
		AvailableListPopup popup = new AvailableListPopup(getActivity());
		popup.setCancelable(false);
		popup.setCanceledOnTouchOutside(false);
		popup.show();
	}
	
	/**
	 * Shows a copy of CachedInfo._vLosses as a single-choice list. tempLossList and _listSelector
	 * share indexes, so the selected row index picks the loss to check or download.
	 */
	private class AvailableListPopup extends Dialog  {
		 ArrayList<Loss> tempLossList;
		 ListMultiRowSelector[] _listSelector;
		 CheckedMultiRowListAdapter chkListAdapter;
		 private Button _btnFindOne;
		 private Button _btnCreateOne;
		 private TextView tvTitle;
		 private ListView chkListView;
		 /**
		  * These two indexes move together; -1 means no row is chosen.
		  */
		 private int _checkedItemIndex = -1;
		 private int mSelectedIndex = -1;
		 
		 public AvailableListPopup(Activity activity) {
			super(activity);
		 }

		@Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.availablelossdlg);
            initializepopup();
        }
		 
		private void initializepopup() {
			_btnFindOne = (Button)findViewById(R.id.btnFOne);
			_btnCreateOne = (Button)findViewById(R.id.btnUOne);
			tvTitle = (TextView)findViewById(R.id.txtTitle);
			chkListView = (ListView)findViewById(R.id.listDocsList);
			setListAdapterValue();
			 
			_btnFindOne.setOnClickListener(new View.OnClickListener() {
				
				/**
				 * Downloads the selected loss, or goes back if it is already on the device
				 */
				public void onClick(View v) {
					//First check if the loss list has been clicked
					if(getSelectedLossIndex() != -1) {
						// Both buttons are disabled to stop a second action while the download or
						// exit runs.
						_btnFindOne.setEnabled(false);
						_btnCreateOne.setEnabled(false);
						if(!existsInDevice(getSelectedLossIndex())) {
							downloadLoss(getSelectedLossIndex());
						} else {
							dismiss();
							moveBack();
						}
					} else {
						Utils.showToast(getActivity(), "Please select the loss from the ablove list.");
					}
				}
			});
			
			// Closes the popup and saves the form as a new loss through the handler.
			_btnCreateOne.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					_btnFindOne.setEnabled(false);
					_btnCreateOne.setEnabled(false);
					dismiss();
					//Execute the loss creation routine because the user wants to create a new loss
					ca.saveLoss();
				}
			});
			
			Button _btnCancel = (Button)findViewById(R.id.buttonCancel);
			// Cancel enables Save again and closes the popup.
			_btnCancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					_btnSave.setEnabled(true);
					dismiss();
				}
			});
			
		}
		
		/**
		 * Strips single quotes, splits on commas with any surrounding spaces, and wraps the values
		 * with first and last. For example, "'F1','F2'" with "L9" and "P" gives ["L9", "F1", "F2",
		 * "P"], which is the query's parameter order.
		 */
		private String[] convertCsvToArray(String temp, String first, String last) {
			temp = temp.replace("'", "");
			List<String> values = Arrays.asList(temp.split("\\s*,\\s*"));
			String[] newString = new String[values.size() + 2];
			newString[0] = first;

			int count = 1;
			for (String str : values) {
				newString[count] = str;
				count++;
			}

			newString[newString.length - 1] = last;

			return newString;
		}
		
		/**
		 * Joins len question marks with commas, e.g. 3 gives "?,?,?". A len below 1 throws.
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
		 * Quotes each franchise id, and convertCsvToArray then strips the quotes again, leaving
		 * the loss id, the franchise ids and the primary account in the order of the ? marks; the
		 * IN list gets length - 2 of them. Any matching row counts only when it is active, with a
		 * null ACTIVE counting as 1, and a query error reports false.
		 */
		private boolean existsInDevice(int index) {
			String sLossId = getLossIdNb(index);
			String temp = SupervisorInfo.supervisor_fran_list;
			String primaryAccount = SupervisorInfo.supervisor_pri_acct_cd;

			if (StringUtil.isEmpty(temp)) {
				String franchise = SupervisorInfo.supervisor_franchise;
				temp = "'" + franchise + "'";
			} else {
				if (!temp.contains(",")) {
					temp = "'" + temp + "'";
				} else {
					StringTokenizer st = new StringTokenizer(temp,",");
					StringBuilder sb = new StringBuilder();

					while (st.hasMoreElements()) {
						sb.append("'" + st.nextToken() + "',");
					}
					temp = sb.toString();

					temp = temp.substring(0, temp.length() - 1);
				}
			}

			String[] sArrIds = convertCsvToArray(temp, sLossId, primaryAccount);
			String sql = "SELECT LOSS_DT,LOSS_CLAIM_NB,LOSS_NM,CONTACT_NM,ADDRESS_TX TEXT,ADDRESS_CITY,"
					+ "INSURANCE_NM,LOSS_ID_NB  FROM LOSS WHERE loss_id_nb=? AND FRANID IN(" + makePlaceholders(sArrIds.length - 2) + ") " +
					" AND PRI_ACCT_CD=? AND IFNULL(ACTIVE , '1') = '1'";

			Cursor cur = null;
			boolean exists = false;

			try {
				SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
				cur = db.rawQuery(sql, sArrIds);

				if (cur.moveToNext()) {
					exists = true;
				}
			} catch (Exception e) {
				//We are not concerned about this
			} finally {
				GenericDAO.closeCursor(cur);
			}

			return exists;
		}
		
		/**
		 * Creates the handler if none exists yet, then passes the selected loss id to
		 * LossDownloadHandler.
		 */
		private void downloadLoss(int index) {
			String sLossId;
			
			if(ca == null) {
				ca = new CreateLossActivityHandler(CreateLossActivity.this);
			}
			
			sLossId = getLossIdNb(index);
			
			LossDownloadHandler downloadLossHandler = new LossDownloadHandler(CreateLossActivity.this, sLossId, ca);
			downloadLossHandler.downloadLoss();
		}
		
		private String getLossIdNb(int index) {
			Loss loss;
			String sLossId = "";
			
			loss = tempLossList.get(index);
			sLossId = loss.get_loss_id_nb();
			
			return sLossId;
		}
		
		/**
		 * Copies the cached losses so the indexes used later stay stable. An empty result only
		 * changes the title and sets no adapter.
		 */
		private void setListAdapterValue() {
			tempLossList = new ArrayList<Loss>();
			for(Loss loss: CachedInfo._vLosses) {
				tempLossList.add(loss);	
			}
			
			_listSelector = getListAdapterValue(tempLossList);
			
			if(_listSelector == null || _listSelector.length == 0) {
				((TextView)findViewById(R.id.txtTitle)).setText("No Losses are found that matches your criteria. Press Create New One to create new loss");
				
			} else {
				tvTitle.setText("We have found the following loss" + " " + " which is similar to the one you are just about to create");
				chkListAdapter = new CheckedMultiRowListAdapter(getActivity(), _listSelector);
				chkListView.setAdapter(chkListAdapter);
			}
			
			// Clears every mark, then toggles: a new row becomes the only selection, while tapping
			// the selected row again clears it back to -1.
			chkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					int len = _listSelector.length;
					for(int i = 0; i < len; i++) {
						_listSelector[i].mItemSelected = false;
					}
					chkListAdapter.notifyDataSetChanged();
					
					if(_checkedItemIndex != position) {
						_listSelector[position].mItemSelected = true;
						setSelectedLossIndex(position);
						_checkedItemIndex = position;
					} else {
						_listSelector[position].mItemSelected = false;
						setSelectedLossIndex(-1);
						_checkedItemIndex = -1;
					}
					
					chkListAdapter.notifyDataSetChanged();
				}
			});
		}// End of setListAdapterValue
		
		private void setSelectedLossIndex(int index) {
			mSelectedIndex = index;
		}
		
		private int getSelectedLossIndex() {
			return mSelectedIndex;
		}

		/**
		 * Wraps each loss in an unselected row, keeping the list order.
		 */
		private ListMultiRowSelector[] getListAdapterValue(ArrayList<Loss> lossList) {
			ListMultiRowSelector[] chkListSelector;
			int count = 0;
			
			chkListSelector = new ListMultiRowSelector[lossList.size()];
			for(Loss loss: lossList) {
				chkListSelector[count] = new ListMultiRowSelector(loss, false);
				count++;
			}
			
			return chkListSelector;
		}
	}

    /**
     * The fragment-level click callback does nothing; the buttons have their own listeners.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Filled by initializeCountriesList; its indexes match the positions of both country spinners.
     */
    List<Countries> countries;

    /**
     * Tenant names and email are stored on the loss row itself, with %26 decoded back to "&".
     */
    private void displayTenantContactInfo() {
        _etTenantFirstName.setText(formatEncodedText(lossData.getTenantFirstName()));
        _etTenantMiddleName.setText(formatEncodedText(lossData.getTenantMiddleName()));
        _etTenantLastName.setText(formatEncodedText(lossData.getTenantLastName()));
        _etTenantEmailAddress.setText(formatEncodedText(lossData.getTenantEmailAddress()));
    }

    /**
     * Only the first address of the tenant contact is shown. The country is set and its state list
     * loaded before the saved state is searched, and spinnerTouched is cleared so that selection
     * does not reload the list.
     */
    private void retrieveAndDisplayTenantAddressInfo(String sParentId) {
        List<Address> tenantAddressList = GenericDAO.getAddress(sParentId);
        Address tenantAddress = tenantAddressList.get(0);
        _etTenantAddress.setText(tenantAddress.get_address_tx());
        _etTenantCity.setText(tenantAddress.get_address_city_nm());
        _etTenantCounty.setText(tenantAddress.getAddressCounty());
        _etTenantZipCode.setText(tenantAddress.get_address_zip_cd());

        //Display country for Tenant
        String sTenantCountry = tenantAddress.get_address_country_nm();
        spinnerTouched = false;
        if(!StringUtil.isEmpty(sTenantCountry)) {
            String sCountryCode = GenericDAO.getCountryCodeForCountryName(sTenantCountry);
            displaySavedCountry(_spinTenantCountry, sTenantCountry);
            populateTenantStateList(sCountryCode);
        }

        //Display state for Tenant
        String tenantState = tenantAddress.get_address_state_nm();
        if(!StringUtil.isEmpty(tenantState))
            displaySavedState(_spinTenantState, tenantAddress.get_address_state_nm());
    }

    /**
     * Types are compared in upper case. Any type other than HOME, WORK or OTHER, such as a mobile
     * number, has no tenant field and is skipped.
     */
    private void retrieveAndDisplayPhonesInfo(String sContactGuid) {
        ArrayList<Phone> alPhone = GenericDAO.getPhone(sContactGuid);
        for(Phone tenantPhone : alPhone) {
            switch (tenantPhone.get_phone_type().toUpperCase()) {
                case "HOME":
                    _etTenantHomePhone.setText(tenantPhone.get_phone_nb());
                    _etTenantHomePhoneExtn.setText(tenantPhone.get_phone_ext());
                    break;

                case "WORK":
                    _etTenantWorkPhone.setText(tenantPhone.get_phone_nb());
                    _etTenantWorkPhoneExtn.setText(tenantPhone.get_phone_ext());
                    break;

                case "OTHER":
                    _etTenantOtherPhone.setText(tenantPhone.get_phone_nb());
                    _etTenantOtherPhoneExtn.setText(tenantPhone.get_phone_ext());
                    break;
            }
        }
    }

    /**
     * The tenant country takes the owner's position in the shared country list, and the tenant
     * state list is loaded for that country, so the owner's state position points at the same
     * entry in the new list. spinnerTouched is cleared so the tenant country's selection event
     * does not reload the list and drop that state.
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

        // Setting the Country Spinner
        int iSelectedCountryPostn = _spinPropertyOwnerCountry.getSelectedItemPosition();
        _spinTenantCountry.setSelection(iSelectedCountryPostn);
        populateTenantStateList(countries.get(iSelectedCountryPostn).getCountryCode());

        // Setting the State spinner
        int iStatePostn = _spinState.getSelectedItemPosition();
        spinnerTouched = false;
        _spinTenantState.setSelection(iStatePostn);
    }

    /**
     * The source text is turned into a string and written into the destination, replacing its
     * current content.
     */
    private void copyValue(EditText source, EditText destination) {
        String value = StringUtil.toString(source.getText());
        destination.setText(value);
    }

    /**
     * Resets the tenant country to position 0, loads the "US" state list, and selects its first
     * entry.
     */
    private void eraseTenantInfo() {
        // Tenant contact info
        _etTenantFirstName.setText("");
        _etTenantMiddleName.setText("");
        _etTenantLastName.setText("");
        // Tenant address info
        _etTenantAddress.setText("");
        _etTenantCity.setText("");
        _etTenantCounty.setText("");
        _etTenantZipCode.setText("");
        // Tenant phones info
        _etTenantHomePhone.setText("");
        _etTenantHomePhoneExtn.setText("");
        _etTenantWorkPhone.setText("");
        _etTenantWorkPhoneExtn.setText("");
        _etTenantOtherPhone.setText("");
        _etTenantOtherPhoneExtn.setText("");
        // Tenant Email info
        _etTenantEmailAddress.setText("");

        _spinTenantCountry.setSelection(0);
        populateTenantStateList("US");

        _spinTenantState.setSelection(0);
    }

    /**
     * Each phone with an empty number but a filled extension adds its message and gets a red
     * border. A valid phone gets back the background saved in initialize, which clears a border
     * left by an earlier run. An empty result means all six pairs passed.
     */
    public List<String> validatePhonesWithExtensions() {
        List<String> invalidPhones = new ArrayList<String>();

        //Owner phones
        if(isPhoneEmptyWhenExtensionFilled(getOwnerHomePhone(), getOwnerHomePhoneExtension())) {
            invalidPhones.add(getString(R.string.missing_owner_home_phone));
            _etHph.setBackgroundResource(R.drawable.red_border);
        } else
            _etHph.setBackground(_controlsDefaultStyles.get(PhoneNumber.OwnerHomePhone));

        if(isPhoneEmptyWhenExtensionFilled(getOwnerWorkPhone(), getOwnerWorkPhoneExtension())) {
            invalidPhones.add(getString(R.string.missing_owner_work_phone));
            _etWph.setBackgroundResource(R.drawable.red_border);
        } else
            _etWph.setBackground(_controlsDefaultStyles.get(PhoneNumber.OwnerWorkPhone));

        if(isPhoneEmptyWhenExtensionFilled(getOwnerOtherPhone(), getOwnerOtherPhoneExtension())) {
            invalidPhones.add(getString(R.string.missing_owner_other_phone));
            _etOph.setBackgroundResource(R.drawable.red_border);
        } else
            _etOph.setBackground(_controlsDefaultStyles.get(PhoneNumber.OwnerOtherPhone));

        //Tenant phones
        if(isPhoneEmptyWhenExtensionFilled(getTenantHomePhone(), getTenantHomePhoneExtension())) {
            invalidPhones.add(getString(R.string.missing_tenant_home_phone));
            _etTenantHomePhone.setBackgroundResource(R.drawable.red_border);
        } else
            _etTenantHomePhone.setBackground(_controlsDefaultStyles.get(PhoneNumber.TenantHomePhone));

        if(isPhoneEmptyWhenExtensionFilled(getTenantWorkPhone(), getTenantWorkPhoneExtension())) {
            invalidPhones.add(getString(R.string.missing_tenant_work_phone));
            _etTenantWorkPhone.setBackgroundResource(R.drawable.red_border);
        } else
            _etTenantWorkPhone.setBackground(_controlsDefaultStyles.get(PhoneNumber.TenantWorkPhone));

        if(isPhoneEmptyWhenExtensionFilled(getTenantOtherPhone(), getTenantOtherPhoneExtension())) {
            invalidPhones.add(getString(R.string.missing_tenant_other_phone));
            _etTenantOtherPhone.setBackgroundResource(R.drawable.red_border);
        } else
            _etTenantOtherPhone.setBackground(_controlsDefaultStyles.get(PhoneNumber.TenantOtherPhone));

        return invalidPhones;
    }

    /**
     * Only a missing number with an extension fails; a number without an extension, or both empty,
     * passes.
     */
    private boolean isPhoneEmptyWhenExtensionFilled(String phoneNumber, String phoneNumberExtension) {
        return StringUtil.isEmpty(phoneNumber) && !StringUtil.isEmpty(phoneNumberExtension);
    }

//---------------------- Tenant information getters ----------------------------------------------//
    public String getTenantFirstName() { return StringUtil.toString(_etTenantFirstName.getText()); }
    public String getTenantMiddleName() { return StringUtil.toString(_etTenantMiddleName.getText()); }
    public String getTenantLastName() { return StringUtil.toString(_etTenantLastName.getText()); }

    public String getTenantAddress() { return StringUtil.toString(_etTenantAddress.getText()); }
    public String getTenantCity() { return StringUtil.toString(_etTenantCity.getText()); }
    /**
     * Position 0 counts as no choice and returns an empty string.
     */
    public String getTenantState() {
        return _spinTenantState.getSelectedItemPosition() > 0 ? StringUtil.toString(_spinTenantState.getSelectedItem()) : "";
    }
    public String getTenantZipCode() { return StringUtil.toString(_etTenantZipCode.getText()); }
    public String getTenantCounty() { return StringUtil.toString(_etTenantCounty.getText()); }
    /**
     * Returns the displayed country name, not its code; the code is kept in
     * _tenantOwnerCountryCode.
     */
    public String getTenantCountry() { return StringUtil.toString(_spinTenantCountry.getSelectedItem()); }

    public String getTenantHomePhone() { return StringUtil.toString(_etTenantHomePhone.getText()); }
    public String getTenantHomePhoneExtension() { return StringUtil.toString(_etTenantHomePhoneExtn.getText()); }
    public String getTenantWorkPhone() { return StringUtil.toString(_etTenantWorkPhone.getText()); }
    public String getTenantWorkPhoneExtension() { return StringUtil.toString(_etTenantWorkPhoneExtn.getText()); }
    public String getTenantOtherPhone() { return StringUtil.toString(_etTenantOtherPhone.getText()); }
    public String getTenantOtherPhoneExtension() { return StringUtil.toString(_etTenantOtherPhoneExtn.getText()); }

    public String getTenantEmailAddress() { return StringUtil.toString(_etTenantEmailAddress.getText()); }

//---------------------- Property owner information getters --------------------------------------//
    public String getOwnerFirstName() { return StringUtil.toString(_etOwFname.getText()); }
    public String getOwnerMiddleName() { return StringUtil.toString(_etOwMname.getText()); }
    public String getOwnerLastName() { return StringUtil.toString(_etOwLname.getText()); }

    public String getOwnerAddress() { return StringUtil.toString(_etAdd.getText()); }
    public String getOwnerCity() { return StringUtil.toString(_etCity.getText()); }
    /**
     * Position 0 counts as no choice and returns an empty string.
     */
    public String getOwnerState() {
        return _spinState.getSelectedItemPosition() > 0 ? StringUtil.toString(_spinState.getSelectedItem()) : "";
    }
    public String getOwnerZipCode() { return StringUtil.toString(_etZip.getText()); }
    public String getOwnerCounty() { return StringUtil.toString(_etCounty.getText()); }
    /**
     * Returns the displayed country name, not its code; the code is kept in
     * _propertyOwnerCountryCode.
     */
    public String getOwnerCountry() { return StringUtil.toString(_spinPropertyOwnerCountry.getSelectedItem()); }

    public String getOwnerHomePhone() { return StringUtil.toString(_etHph.getText()); }
    public String getOwnerHomePhoneExtension() { return StringUtil.toString(_etPhExt.getText()); }
    public String getOwnerWorkPhone() { return StringUtil.toString(_etWph.getText()); }
    public String getOwnerWorkPhoneExtension() { return StringUtil.toString(_etWExt.getText()); }
    public String getOwnerOtherPhone() { return StringUtil.toString(_etOph.getText()); }
    public String getOwnerOtherPhoneExtension() { return StringUtil.toString(_etOExt.getText()); }
    public String getOwnerCellPhone() { return StringUtil.toString(_etCellPhone.getText()); }

    public String getOwnerEmailAddress() {return StringUtil.toString(_etEmail.getText()); }

    public String getClaimNumber() { return StringUtil.toString(_etClaimno.getText()); }

    /**
     * Returns the displayed description, which may be the "Select" row. getOtherTypeLossSource
     * gives the free text used when OTHER is chosen.
     */
    public String getLossSource() { return StringUtil.toString(_spnLsSrc.getSelectedItem()); }
    public String getOtherTypeLossSource() { return StringUtil.toString(_etOtherType.getText()); }
}
