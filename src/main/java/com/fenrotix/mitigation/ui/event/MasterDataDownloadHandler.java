/*
 * Downloads one kind of master data from the service and stores it locally, with a progress dialog
 * shown while it runs. A click calls execute(), onPreExecute shows the dialog, and doInBackground
 * builds a header/body/footer GET query from the cBox id and SupervisorInfo. It then fetches the
 * response and hands it to the JSON, SAX or ParsingUtil parser chosen by that id. onPostExecute
 * dismisses the dialog, shows a toast based on the returned text and refreshes the host screen.
 * _act may hold a Fragment or an Activity, and getActivity() resolves either one to an Activity.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.WoTemplateActivity;
import com.fenrotix.mitigation.WorksheetActivity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.JSonParsingUtil;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MasterDataDownloadHandler extends AsyncTask<String, Integer, String> implements OnClickListener {

	private String _url;
	private Object _act;
	private ProgressScreenDialog _dialog;
	/**
	 * Resource id of the toggle or checkbox that selects what to download, or ALL_EQUIPMENTS; 0
	 * selects the update-profile request.
	 */
	private int cBox;
	private int workFlowPos;
	private JSonParsingUtil js;
	private String title;
	/**
	 * Sentinel passed in place of a resource id to request every equipment record; getQueryString
	 * and getHeader treat it like an id.
	 */
	private static final int ALL_EQUIPMENTS = 1;

	public MasterDataDownloadHandler(Fragment act, int workFlowPos, int cBox,
			String title) {
		this._url = Constants.SERIVCE_URL;
		_act = act;
		this.workFlowPos = workFlowPos;
		this.title = title;
		this.cBox = cBox;
	}

	/** The same download started from an Activity (PricingActivity, SmartFormActivity...). */
	public MasterDataDownloadHandler(Activity act, int workFlowPos, int cBox,
			String title) {
		// Delegates with a null Fragment so the URL and fields are set once, then replaces _act
		// with the Activity.
		this((Fragment) null, workFlowPos, cBox, title);
		_act = act;
	}

	/**
	 * cBox is left at 0 here, so this task always takes the update-profile request in
	 * downloadMasterData.
	 */
	public MasterDataDownloadHandler(Fragment act, String title) {
		this._url = Constants.SERIVCE_URL;
		_act = act;
		this.title = title;
	}

	@Override
	protected String doInBackground(String... params) {
		return downloadMasterData();
	}

	@Override
	protected void onPreExecute() {
		_dialog = new ProgressScreenDialog(getActivity(), "Downloading..");
		_dialog.show();
	}

	@Override
	protected void onPostExecute(String result) {

		// The response counts as success when it contains "true" in any case, e.g.
		// "<Status>TRUE</Status>". An empty result means "No data found". Any other text is shown
		// as is, including the exception text that doInBackground returns on failure.
		_dialog.dismiss();

		if (result != null && result.toLowerCase().indexOf("true") >= 0) {
			try {
				Utils.showToast(getActivity(), "Download completed",
						Toast.LENGTH_LONG);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			if (StringUtil.isEmpty(result)) {
				try {
					Utils.showToast(getActivity(), "No data found",
							Toast.LENGTH_LONG);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				try {
					Utils.showToast(getActivity(), result,
							Toast.LENGTH_LONG);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		// Each instanceof test is made against whatever _act holds, Fragment or Activity. The
		// WoTemplateActivity branch casts _act to Fragment and detaches then reattaches it, so the
		// Fragment's view is rebuilt from the data just stored.
		if (_act instanceof WorksheetActivity) {				
			Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._areaItemTabActivity));
		} else if (_act instanceof WoTemplateActivity) {
			Utils.setLastActivity(CachedInfo._woAuthTabActivity);
			((Fragment) _act).getParentFragmentManager().beginTransaction().detach((Fragment) _act).commitNow();
			((Fragment) _act).getParentFragmentManager().beginTransaction().attach((Fragment) _act).commitNow();
		} else if (_act instanceof EquipmentsAddActivity) {
			Utils.setLastActivity(CachedInfo._equipmentTabActivity);
		}
	}

	private String downloadMasterData() {
		String result = "";

		// Two requests are made here, first for cBox and then for ALL_EQUIPMENTS. The value
		// returned is the second response, so onPostExecute reports on that one.
		if (_act instanceof EquipmentsAddActivity) {
			try {
				_url = _url+"?"+getQueryString(cBox);
				_dialog.setTitleMessage(title);
				result = HttpUtils.getHttpGetResponse(_url);
				getJsonObject().parseJsonData(getActivity(), result);
				
				// _url already carries the first query from the line above, so it is reset to the
				// bare service URL before the second query is appended.
				_url = Constants.SERIVCE_URL;
				_url = _url+"?"+getQueryString(ALL_EQUIPMENTS);
				result = HttpUtils.getHttpGetResponse(_url);				
				getJsonObject().parseJsonData(getActivity(), result);
			} catch (Throwable e) {
				e.printStackTrace();
				result = e.toString();
			}
		} else {
			try {

				ParsingUtil util = new ParsingUtil();
				// The result is dispatched by cBox below. Ids with no case, such as CbEquipments
				// or CbRules, are fetched but not parsed or stored.
				_url = _url+"?"+(cBox == 0 ? getQueryStringForUpdateProf() : getQueryString(cBox));
				_dialog.setTitleMessage(title);
				result = HttpUtils.getHttpGetResponse(_url);

				switch (cBox) {

				case 0: // My Losses' Update Profile
					// Old workflow rows are cleared only when the response reports success, so a
					// failed request leaves the stored profile untouched.
					if (result != null && result.toLowerCase().indexOf("true") >= 0) {
						deleteExistingProfile();
						DownloadEventHandler.storeProfile(result, getActivity());
					}
					break;
				case R.id.ToggleButtonWallMat:
					getJsonObject().parseJsonData(getActivity(), result);
					break;
				case R.id.ToggleButtonDehumidifiers:
					util.parseLgrHumidity(result);
					break;
				case R.id.ToggleButtonWorksheet:
					getJsonObject().parseJsonData(getActivity(), result);
					Utils.setDownloadDate(result);
					break;
				case R.id.ToggleButtonLossAdjustments:
					getJsonObject().parseJsonData(getActivity(), result);
					break;

				case R.id.ToggleButtonWOTemplate:

					// %3C, %3E and %26 are turned back into <, > and & before EntityDecoder runs
					// and the work-authorization parser reads the text.
					util.parseWoAuthData(EntityDecoder
							.encodeCharsToHexaChars(result.replaceAll("%3C",
									"<").replaceAll("%3E", ">")
									.replaceAll("%26", "&")));
					try {
						Utils.updateReqCbField();
					} catch (Throwable e) {
					}

					// A second request fetches smart forms. It overwrites result, so the toast
					// reflects the smart-form response rather than the work-authorization one.
					String sForm = Constants.SERIVCE_URL+"?"+getQueryStringForSForm();
					_dialog.setTitleMessage("Smart Form");
					result = HttpUtils.getHttpGetResponse(sForm);
					downloadSmartForm(result);
					break;

				case R.id.CheckBoxMacroItems:
					getJsonObject().parseJsonData(getActivity(), result);
					break;
				case R.id.CbNoteMacro:
					getJsonObject().parseJsonData(getActivity(), result);
					break;

				case R.id.ToggleButtonPriceList:
					getJsonObject().parseJsonData(getActivity(), result);
					break;

				case R.id.CbSmartForm:
					CachedInfo.lastMod = CachedInfo.woSmartMod;
					downloadSmartForm(result);
					break;
				
				}
			} catch (Throwable e) {
				e.printStackTrace();
				result = e.toString();
			}
		}
		return result;
	}

	/* parse the downloaded smart form XML */
	private void downloadSmartForm(String xmlInput) throws ParserConfigurationException, SAXException{
		// Existing dynamic forms are deleted before parsing, so a parse failure after this point
		// leaves none stored. The ParsingUtil content handler stores the new ones as SAX events
		// arrive. External general entities and DOCTYPE declarations are switched off. If a parser
		// rejects a feature, the error is printed and parsing goes on without it.
		Utils.deleteDynamicForms(xmlInput);
		byte[] bytes = xmlInput.getBytes();
		ByteArrayInputStream is =new ByteArrayInputStream(bytes);
		
	    SAXParserFactory spf = SAXParserFactory.newInstance();
	    spf.setNamespaceAware(true);
	    try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
		} catch (Exception e) {			
			e.printStackTrace();
		}
	    SAXParser sp = spf.newSAXParser();
	    XMLReader xr = sp.getXMLReader();
	    try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {			
			e.printStackTrace();
		}
	    xr.setContentHandler(new ParsingUtil());
        
        try {
			// IOException is printed and swallowed, while SAXException propagates to
			// downloadMasterData.
			xr.parse(new InputSource(new StringReader(xmlInput)));
		} catch (IOException e) {			
			e.printStackTrace();
		}
		try {
			is.close();
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}
	
	private String getQueryStringForUpdateProf() {
		// Update-profile query with transaction GETMTGUSERINFO, body "bb" and the current date as
		// footer.
		String arr[][] = new String[3][2];
		arr[0][0] = "header";
		arr[0][1] = getHeaderForUpProf(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password);
		arr[1][0] = "body";
		arr[1][1] = "bb";
		arr[2][0] = "footer";
		arr[2][1] = Utils.getCurrentDateForUpProf();
		return getQueryStringForGetRequest(arr);
	}
	
	private String getQueryStringForSForm() {
		String arr[][] = new String[3][2];
		arr[0][0] = "header";
		arr[0][1] = getHeaderForSForm(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password);
		arr[1][0] = "body";
		arr[1][1] = "MITIGATION";
		arr[2][0] = "footer";
		arr[2][1] = "bb";
		return getQueryStringForGetRequest(arr);
	}

	/**
	 * Picks the body payload and footer for a download id. The footer is "json" for ids whose
	 * response is read by JSonParsingUtil, the franchise for CbRules, and "bb" otherwise. An id
	 * with no body branch leaves arr[1][1] null, which StringBuffer appends as "null".
	 */
	private String getQueryString(int cb){
		String[][] arr = new String[3][2];	
		
		arr[0][0] = "header";		
		arr[0][1] = getHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password,cb);
		
		arr[1][0] = "body";
		
		if(cb==R.id.CbSmartForm){
			arr[1][1] = "MITIGATION";
		}else if(cb==R.id.ToggleButtonWorksheet){
			arr[1][1] = StringUtil.getWorksheetDownloadXml();
		}else if(cb==R.id.ToggleButtonWallMat){
			arr[1][1] = StringUtil.getDryMoistureContentDownladXml();
		}else if(cb==R.id.ToggleButtonDehumidifiers){
			arr[1][1] = StringUtil.getDehuDownloadXml();
		}else if(cb==ALL_EQUIPMENTS){
			arr[1][1] = StringUtil.getDehuDownloadXml();
		}else if(cb==R.id.CbEquipments){
			arr[1][1] = StringUtil.getDehuDownloadXml();
		}else if(cb==R.id.ToggleButtonLossAdjustments){
			arr[1][1] = StringUtil.getLossAdjustmentDownloadXml();
		}else if(cb==R.id.CbRules){
			arr[1][1] = "";
		}else if(cb==R.id.ToggleButtonPriceList){
			arr[1][1] = StringUtil.getPriceListDownloadXml();
		}else if(cb==R.id.CheckBoxMacroItems){
			arr[1][1] = StringUtil.getMacroDownloadXml();
		}else if(cb==R.id.ToggleMasterType){
			arr[1][1] = "";
		}else if(cb==R.id.CbFran){
			arr[1][1] = "";
		}else if(cb==R.id.CbNoteMacro){
			arr[1][1] = "";
		}else if(cb==R.id.ToggleButtonWOTemplate){
			arr[1][1] = StringUtil.getWorkauthorizationDownloadXml();
		}
		
		if(cb==R.id.CbRules){
			arr[2][0] = "footer";		
			arr[2][1] = StringUtil.forXML(SupervisorInfo.supervisor_franchise);
		}else if( 
				cb == R.id.ToggleButtonWorksheet ||
				cb == R.id.CbEquipments ||
				cb == R.id.ToggleButtonWallMat ||
				cb == R.id.ToggleButtonPriceList ||
				cb == R.id.ToggleButtonLossAdjustments ||
				cb == R.id.ToggleButtonInsCompany ||
				cb == R.id.CbNoteMacro ||
				cb == R.id.CheckBoxMacroItems ||
				cb == ALL_EQUIPMENTS){
			arr[2][0] = "footer";		
			arr[2][1] = "json";
		}else{
			arr[2][0] = "footer";		
			arr[2][1] = "bb";
		}

		return getQueryStringForGetRequest(arr);
	}

	/**
	 * Joins each pair as key=value followed by "&", then drops the final "&".
	 * {{"header","h"},{"body","b"},{"footer","json"}} gives "header=h&body=b&footer=json". Values
	 * are appended unescaped. The array needs at least one row, or length()-1 is -1 and substring
	 * throws.
	 */
	private String getQueryStringForGetRequest(String[][] arr) {
		StringBuffer sb = new StringBuffer();
		for (String[] temp : arr) {
			sb.append(temp[0]);
			sb.append("=");
			sb.append(temp[1]);
			sb.append("&");
		}
		String queryString = sb.toString();
		return queryString.substring(0, queryString.length() - 1);
	}

	@Override
	public void onClick(View v) {
		// An AsyncTask runs only once. A second click makes execute() throw IllegalStateException,
		// which is caught and printed here.
		try {
			processDownloadRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processDownloadRequest() {
		execute(_url);
	}

	private String getHeaderForUpProf(String user, String pwd) {
		return StringUtil.getUrlHeader(getActivity(), user, pwd,
				"GETMTGUSERINFO",
				StringUtil.forXML(SupervisorInfo.supervisor_franchise), "",
                SupervisorInfo.supervisor_lickey);
	}
	
	private String getHeaderForSForm(String user, String pwd) {
		return StringUtil.getUrlHeader(getActivity(), user, pwd,
				"DOWNLOADFORMS",
				StringUtil.forXML(SupervisorInfo.supervisor_franchise), "",
                SupervisorInfo.supervisor_lickey);
	}

	/**
	 * Maps the download id to the service transaction name. Ids not listed get an empty
	 * transaction.
	 */
	private String getHeader(String user, String pwd,int CBox) {
		
		String transact="";
		if(CBox==R.id.ToggleButtonWorksheet){
			transact="DV_WORKSHEETS";
		}else if(CBox==R.id.ToggleButtonWallMat){
			transact="GETMOISTURECONTENT";
		}else if(CBox==R.id.ToggleButtonDehumidifiers){
			transact="GETLGRHUMIDITY";
		}else if(CBox==ALL_EQUIPMENTS){//all equipments.
			transact="AT_GETEQUIPMENTS";
		}else if(CBox==R.id.CbEquipments){
			transact="GETALLEQUIPMENTS";
		}else if(CBox==R.id.ToggleButtonLossAdjustments){
			transact="GETLOSSADJUSTMENTLIST";
		}else if(CBox==R.id.CbRules){
			transact="DOWNLOADSTATUSRULE";
		}else if(CBox==R.id.CbFran){
			transact="GETFRANCHISEINFO";
		}else if(CBox==R.id.ToggleButtonPriceList){
			transact="GETPRICELIST";
		}else if(CBox==R.id.CheckBoxMacroItems){
			transact="MACROSBYCODE";
		}else if(CBox==R.id.ToggleMasterType){
			transact="GetTypeList";
		}else if(CBox==R.id.ToggleButtonInsCompany){
			transact="INSURANCECOS";
		}else if(CBox==R.id.CbNoteMacro){
			transact="GETNOTEMACRO";
		}else if(CBox==R.id.CbSmartForm){
			transact="DOWNLOADFORMS";
		}else if(CBox==R.id.ToggleButtonWOTemplate){
			transact="GETWORKAUTHORIZATION";
		}

		return StringUtil.getUrlHeader(getActivity(), user, pwd,
				transact,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise), "",
                SupervisorInfo.supervisor_lickey);
	}

	/** The host Activity, of the Fragment or the Activity that started the download. */
	private Activity getActivity() {
		// For a Fragment this is its host Activity, which is null while the Fragment is not
		// attached.
		return _act instanceof Fragment ? ((Fragment) _act).getActivity() : (Activity) _act;
	}

	/**
	 * Created on first use and reused, so the EquipmentsAddActivity path parses both responses
	 * with one instance.
	 */
	private JSonParsingUtil getJsonObject() {
		if (js == null) {
			js = new JSonParsingUtil();
		}
		return js;
	}

	/**
	 * Each table is cleared in its own try, so a failure on one, such as a missing table, does not
	 * stop the others. Errors are ignored.
	 */
	private void deleteExistingProfile() {
		try {
			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM WF_STEP");
		} catch (Throwable e) {
		}
		try {
			DBInitializer.getDbHelper().executeWithArgs(
					"DELETE FROM WF_STEP_NEW");
		} catch (Throwable e) {
		}
		try {
			DBInitializer.getDbHelper().executeWithArgs("DELETE FROM WF_ASSIGN");
		} catch (Throwable e) {
		}
		try {
			DBInitializer.getDbHelper().executeWithArgs(
					"DELETE FROM WF_GROUP_ITEMS");
		} catch (Throwable e) {
		}
	}
}
