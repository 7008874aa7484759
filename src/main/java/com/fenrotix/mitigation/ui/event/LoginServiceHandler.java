/*
 * Signs a user in against a remote service on a background thread and, on success, stores the
 * returned profile, configuration and API settings locally before opening the next screen. doLogin
 * builds a GET URL from the access code and a header/body/footer query string, then calls execute:
 * onPreExecute shows a progress dialog, doInBackground fetches the response and, for a valid one,
 * also fetches franchise data into a ParsingUtil content handler. onPostExecute writes the user
 * records, then opens the tabs screen, the license screen or the MFA screen, depending on stored
 * license configuration and MFA status. doLogin must run first, since later steps read the
 * credential and access-code fields it sets.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.fenrotix.mitigation.LicenseDisplayActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.TabsFragmentActivity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.PermissionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.sylalia.mica_mfa_android.MfaActivity;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LoginServiceHandler extends AsyncTask<String, Integer, String>
		implements View.OnClickListener {

	private Activity _act;
	private ProgressScreenDialog _progressDialog;
	/**
	 * Static, so it is shared by every instance; it is reset before each request and set true only
	 * when the request itself throws.
	 */
	public static boolean _isErrorResponse = false;
	/**
	 * Starts as the service URL template; doLogin overwrites it with the full request URL.
	 */
	private String _url = Constants.SERIVCE_URL;
	private String _uid;
	private String _pass;
	private String _lic;
	private String _accessCode;

	public LoginServiceHandler(Activity act) {
		_act = act;
	}

	public void doLogin(String uid, String pass, String lic,String accessCode) {
		_uid = uid;
		_pass = pass;
		_lic = lic;
		_accessCode = accessCode;
		// Each row is a name/value pair for the query string; body and footer carry fixed values.
		String[][] q = new String[3][2];
		q[0][0] = "header";
		q[0][1] = getHeader(uid, pass, lic);

		q[1][0] = "body";
		q[1][1] = "aa";

		q[2][0] = "footer";
		q[2][1] = "bb";
	// String.replace substitutes every "?" in the base URL with the access code, then a fresh "?"
	// starts the query; for example base "a?b" with code "X" gives
	// "aXb?header=...&body=aa&footer=bb".
	String replaceAccessCode = _url.replace("?",accessCode);
	_url = replaceAccessCode + "?"
					+ getQueryStringForGetRequest(q);
		
		// An AsyncTask instance can only be executed once, so each login attempt needs a new
		// handler.
		this.execute(_url);
	}

	private String getHeader(String uid, String pass, String lic) {
		pass = StringUtil.encodePassword(StringUtil.toString(pass).trim());
		// The URL-encoded ampersand %26 in the user id becomes the XML entity &amp; before the id
		// goes through StringUtil.forXML.
		uid=uid.replaceAll("%26","&amp;");
		uid=StringUtil.forXML(uid);
		return StringUtil.getLoginUrlHeader(_act, uid, pass, "VALIDSCOPEUSER",
				"", "", lic);

	}

	/**
	 * Joins the pairs as name=value separated by '&' and drops the trailing '&';
	 * {{"header","h"},{"body","aa"}} gives "header=h&body=aa". Values are appended as given, and
	 * the array must have at least one row or the substring call throws.
	 */
	private String getQueryStringForGetRequest(String[][] q) {
		StringBuffer sb = new StringBuffer();

		for (String[] i : q) {
			sb.append(i[0]);
			sb.append("=");
			sb.append(i[1]);
			sb.append("&");

		}// ends for loop
		String str = sb.toString();
		str = str.substring(0, str.length() - 1);

		return str;
	}

	/**
	 * Returns the parsed supervisor document, or null if that first parse throws; a failure in any
	 * later step is printed and the document is still returned.
	 */
	private Document createUserRecord(String xml) {
		Document doc=null;
		try {
			doc=ParsingUtil.parseSupervisorData(xml);
			Document configDoc=ParsingUtil.parseAppConfigData(xml);
			SupervisorInfo.supervisor_name = _uid.trim();
			SupervisorInfo.supervisor_password = _pass.trim();
			String daEnc = StringUtil.getEncodedData(replaceNull(_pass.trim()));

			// Uses supervisor_fran_list unless it is empty, in which case supervisor_franchise is
			// used instead.
			String frList = StringUtil
					.isEmpty(StringUtil
							.toString(SupervisorInfo.supervisor_fran_list)) ? replaceNull(SupervisorInfo.supervisor_franchise)
					: replaceNull(SupervisorInfo.supervisor_fran_list);
			CustomSQLHelper.insertRowToUserProfile(
					replaceNull(_uid.trim()),
					replaceNull(SupervisorInfo.supervisor_first_name),
					replaceNull(SupervisorInfo.supervisor_last_name),
					replaceNull(SupervisorInfo.supervisor_id),
					replaceNull(SupervisorInfo.supervisor_franchise),

					replaceNull(SupervisorInfo.supervisor_pri_acct_cd).trim(),

					StringUtil.getEncodedData(replaceNull(SupervisorInfo.supervisor_email)),

					StringUtil.getEncodedData(replaceNull(SupervisorInfo.supervisor_phone)),

					frList, "", "",

					replaceNull(SupervisorInfo.supervisor_address), _lic, "1",

					replaceNull(SupervisorInfo.supervisor_city),

					replaceNull(SupervisorInfo.supervisor_country), daEnc,SupervisorInfo.isMfaEnabled);
			// Permissions are stored first, then the per-user URL rows, then app configuration
			// only when the config document parsed.
			PermissionUtils.tryParseAndPersistPermissionTokens(doc, _act);
			createUserConfiguration();
			if(configDoc!=null) ParsingUtil.parseAndPersistAppConfig(configDoc,SupervisorInfo.supervisor_id);
		} catch (Throwable ex) {
			try {
				
				ex.printStackTrace();
			} catch (Throwable ignored) {
			}
		}
		return doc;
	}

	 /**
	  * Each insert has its own try, so one failing row does not stop the others. The service and
	  * MFA URLs substitute "?" with the access code while the report URL substitutes "@", and the
	  * access code row is keyed by "MICA" rather than the supervisor id.
	  */
	 private void createUserConfiguration(){
	 	String encodedaccessCode  = Constants.SERIVCE_URL.replace("?",_accessCode);
		 try {
			 CustomSQLHelper.insertRowToUserConfig(SupervisorInfo.supervisor_id,"URL",encodedaccessCode);
		 }catch (Throwable ex){

		 }
		 String encodeMFaUrl = Constants.MFA_SERIVCE_URL.replace("?",_accessCode);
		 try {
			 CustomSQLHelper.insertRowToUserConfig(SupervisorInfo.supervisor_id,"MFA_URL",encodeMFaUrl);
		 }catch (Throwable ex){

		 }

		 String reportUrl = Constants.REPORT_SERIVCE_URL.replace("@",_accessCode);

		 try {
			 CustomSQLHelper.insertRowToUserConfig(SupervisorInfo.supervisor_id,"REPORTURL",reportUrl);
		 }catch (Throwable ex){

		 }
		 try {
			 CustomSQLHelper.insertRowToUserConfig("MICA","ACCESSCODE",_accessCode);
		 }catch (Throwable ex){

		 }
	 }

	 /**
	  * Sends a second GET with the franchise-info header; results arrive through the ParsingUtil
	  * handler's callbacks and every error is swallowed, so the login result is unaffected.
	  */
	 private void downloadFranList() {
		try {
			String url=Constants.SERIVCE_URL.replace("?",_accessCode);
			String content = HttpUtils.getHttpGetResponse(url+ "?"
					+ getQueryString());
			byte[] byteArray = content.getBytes();
			ByteArrayInputStream is = new ByteArrayInputStream(byteArray);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// The feature settings have their own try so an unsupported feature is only printed
			// and parsing still goes ahead.
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			reader.setContentHandler(new ParsingUtil());
			/**
			 * Parse XML file here...
			 */
			reader.parse(new InputSource(new StringReader(content)));
			is.close();
		} catch (Throwable ex) {
		}
	}

	private String replaceNull(String str) {
		return StringUtil.toString(str);
	}

	/**
	 * Runs off the UI thread and uses only the first URL; any exception is turned into its text so
	 * onPostExecute can show it as the failure message.
	 */
	@Override
	protected String doInBackground(String... url) {
		String response = null;
		try {
			_isErrorResponse = false;
			response = HttpUtils.getHttpGetResponse(url[0]);

			// The "status" check is case-insensitive; the franchise download happens only when the
			// server also reports success.
			if (response != null && response.toLowerCase().indexOf("status") >= 0) {
				if (HttpUtils.isValidResponseFromServer(response)) {
					try {
						downloadFranList();
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Throwable ex) {
			_isErrorResponse = true;
			response = ex.toString();
		}

		return response;
	}

	/**
	 * Produces "header=<franchise header>&body=" because the body value is empty.
	 */
	private String getQueryString() {
		String[][] q = new String[2][2];
		q[0][0] = "header";
		q[0][1] = getHeader(_uid, _pass);

		q[1][0] = "body";
		q[1][1] = "";

		return getQueryStringForGetRequest(q);

	}

	/**
	 * Unlike the three-argument login header, this one uses getUrlHeader with the GETFRANCHISEINFO
	 * scope and takes the license from the field.
	 */
	private String getHeader(String uid, String pass) {
		return StringUtil.getUrlHeader(_act, uid, pass, "GETFRANCHISEINFO", "",
				"", _lic);
	}

	/**
	 * Runs on the UI thread with the string returned by doInBackground.
	 */
	@Override
	protected void onPostExecute(String result) {

		try {
		
			if (!StringUtil.isEmpty(result) && result.toLowerCase().indexOf("status") >= 0)// Valid
																					// Server
																					// Response
			{
				if (HttpUtils.isValidResponseFromServer(result)) {
					// Records are written before routing because the checks below query the local
					// database.
					Document apiConfigDocument=createUserRecord(result);
					if(apiConfigDocument!=null) saveApiConfigurations(apiConfigDocument);
					Utils.makeAppFolder();

					// License row present and not MFA opens tabs with download=true; no license
					// row and not MFA opens the license screen; an MFA user gets the MFA page in
					// both cases without finishing this activity.
					if (isLicenseDisplayed()) {
						if(!GenericDAO.isMFAUser(SupervisorInfo.supervisor_id)) {
							Intent i = new Intent(_act, TabsFragmentActivity.class);
							i.putExtra("download", true);
							_act.startActivity(i);
							_act.finish();
						}
						else {
							loadMfaPage();
						}
					} else {
						if(!GenericDAO.isMFAUser(SupervisorInfo.supervisor_id)) {
							Intent i = new Intent(_act, LicenseDisplayActivity.class);
							_act.startActivity(i);
							_act.finish();
						}
						else{
							loadMfaPage();
						}
					}
				} else// In-Valid Server Response
				{

					String errorMessage = ParsingUtil
							.parseMessageResponse(result);
					notifyErrorResponse(errorMessage);
				}
			} else // Received Error Response
			{
				// An empty result gets a fixed message; any other non-status text, such as an
				// exception string, is shown as is.
				if (StringUtil.isEmpty(result)) {
					notifyErrorResponse("Received empty response from server");
				} else {
					notifyErrorResponse(result);
				}
			}

		} catch (Throwable ex) {
			notifyErrorResponse(ex.toString());
		} // ends catch block

		// Kept outside the try so the dialog is dismissed after both success and error handling.
		_progressDialog.dismiss();
	}

	/**
	 * Started for result with MFA_REQUEST_CODE, so the outcome returns to the calling activity's
	 * onActivityResult.
	 */
	private void loadMfaPage() {
		Intent intent = null;

			intent = new Intent(_act, MfaActivity.class);
			intent.putExtra("APPNAME", _act.getString(R.string.app_name));
			intent.putExtra("DEVICEID", StringUtil.getImei(_act));
			intent.putExtra("MFASERVICEURL", GenericDAO.getMfaServiceUrl());
			intent.putExtra("USERNAME", SupervisorInfo.supervisor_name);

			_act.startActivityForResult(intent, Constants.MFA_REQUEST_CODE);
	}

	private void notifyErrorResponse(String msg) {
		try {
			// Every error message reaches the user with the same "Login failed:: " prefix.
			Utils.showToast(_act, "Login failed:: " + msg, Toast.LENGTH_LONG);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the UI thread before the request; the dialog created here is the one onPostExecute
	 * dismisses.
	 */
	@Override
	protected void onPreExecute() {
		_isErrorResponse = false;
		_progressDialog = new ProgressScreenDialog(_act, "Authorizing");
		_progressDialog.show();
	}

	/**
	 * True when at least one USERCONFIGURATIONS row has TYPE LICENSE; a query error also yields
	 * true, which sends a non-MFA user to the tabs screen.
	 */
	private boolean isLicenseDisplayed() {
		boolean status;

		String[] params = { "LICENSE" };
		DBHelper _dbHelper = DBInitializer.getDbHelper();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = _dbHelper.getWritableDatabase();

			cursor = db.rawQuery(
					"SELECT * FROM USERCONFIGURATIONS WHERE TYPE=?", params);

		status = cursor.moveToNext();

		} catch (Throwable ignored) {
			status = true;
		} finally {
			GenericDAO.closeCursor(cursor);
		}
return status;
	}
	/**
	 * Deletes every APICONFIG row and then inserts one row of encoded values, so after a
	 * successful run the table holds only this login's settings; if the insert fails the table is
	 * left empty.
	 */
	private static void saveApiConfigurations(Document document){
		try {
			String baseUri = ParsingUtil.getNodeValue2(document, "BaseUri");
			String apiKey=ParsingUtil.getNodeValue2(document, "ClientApiKey");
			String clientIdentifier=ParsingUtil.getNodeValue2(document, "ClientIdentifier");
			String applicationName=ParsingUtil.getNodeValue2(document, "ApplicationName");

			DBHelper dbHelper = DBInitializer.getDbHelper();
			ContentValues contentValues=new ContentValues();

			dbHelper.executeWithArgs("DELETE FROM APICONFIG");
			contentValues.put("BASE_URI",StringUtil.getEncodedData(baseUri));
			contentValues.put("CLIENT_API_KEY",StringUtil.getEncodedData(apiKey));
			contentValues.put("CLIENT_IDENTIFIER",StringUtil.getEncodedData(clientIdentifier));
			contentValues.put("APPLICATION_NAME",StringUtil.getEncodedData(applicationName));
			contentValues.put("IS_ENCRYPTED","1");
			String insertSql="INSERT INTO APICONFIG(BASE_URI,CLIENT_API_KEY,CLIENT_IDENTIFIER,APPLICATION_NAME,IS_ENCRYPTED) VALUES(?,?,?,?,?)";
			// The compiled statement is closed in finally whether or not the insert succeeds.
			SQLiteStatement st=DBInitializer.getDbHelper().db.compileStatement(insertSql);
			try {
			st.clearBindings();
			st.bindString(1,StringUtil.getEncodedData(baseUri));
			st.bindString(2,StringUtil.getEncodedData(apiKey));
			st.bindString(3,StringUtil.getEncodedData(clientIdentifier));
			st.bindString(4,StringUtil.getEncodedData(applicationName));
			st.bindString(5,"1");
			st.executeInsert();
			} finally {
				st.close();
			}
		}catch (Throwable ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {

	}

}
