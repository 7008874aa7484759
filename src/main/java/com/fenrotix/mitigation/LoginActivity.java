/*
 * Runs the login screen, choosing between password login and single sign-on (SSO) login for the
 * entered user id and access code. Typing a user id starts an asynchronous linkage check, and
 * onSuccess or onFailure sets _loginOption and switches the form on the UI thread. The login
 * button then either calls LoginServiceHandler.doLogin or asks for the user's federated identity
 * provider, which creates autenticatorService and starts MSAL initialization and sign-in. After
 * sign-in, the tokens are stored and a linked-user request returns a LoginResponse, whose user
 * data and service URLs are saved before moving to LicenseDisplayActivity. A separate MFA result
 * arriving in onActivityResult stores an OTP-verified token and opens TabsFragmentActivity.
 */
package com.fenrotix.mitigation;

import MICAIdentitySDK.AuthenticationApi;
import MICAIdentitySDK.IdentityProviderApi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.event.LoginServiceHandler;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.sso.MICASSODataModel;
import com.fenrotix.mitigation.util.sso.SSOAuthenticatorService3;
import com.fenrotix.mitigation.util.sso.SSODataModel;
import com.fenrotix.mitigation.util.sso.SSOInterface;
import com.fenrotix.mitigation.util.sso.SSOMenuActivity;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.sylalia.mica_mfa_android.mfa.MFATokenResponse;
import com.google.gson.Gson;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import invalidPackageName.ApiCallback;
import invalidPackageName.ApiException;

import java.util.ArrayList;
import java.util.Map;

import org.openapitools.client.model.FederatedIdentityProviderResult;
import org.openapitools.client.model.LoginResponse;
import org.openapitools.client.model.UserInfo;

/**
 * Acts as its own click listener, SSO callback target and ApiCallback, so API responses arrive
 * here; UI changes inside ApiCallback methods are wrapped in runOnUiThread.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		SSOInterface, ApiCallback {

	public EditText _efUid, _efPass, _efLic;
	public Button _btnLogin;
	private Button _btnExit;
	private String _videoUrl;
	private ImageButton btnVideo;
	private TextView tvForgetPass;
	private LoginServiceHandler _handler;
	private static final String TAG = "LoginActivity";
	/**
	 * The option constants are compared only with _loginOption; its initial 2 equals
	 * GENERIC_LOGIN, so password login applies until a linkage check reports otherwise.
	 */
	private static final int GENERIC_LOGIN = 2;
	private static final int LOGIN_WITH_SSO = 1;
	private int _loginOption = 2;
	private ProgressBar _progressBar;
	private RadioGroup _rgrpOptions;

	private ISingleAccountPublicClientApplication mSingleAccountApp;
	/**
	 * Created by ssoLogout or by a federated provider result in onSuccess; signInSuccess reads it,
	 * so an SSO sign-in must follow one of those.
	 */
	SSOAuthenticatorService3 autenticatorService;
	private IAccount mAccount;
	private Button _btnConnect;
	private EditText _eaccCode;
	/**
	 * Joined with "_" and the supervisor id to form the config key, e.g. id 42 gives "OTPT_42".
	 */
	static final String _otpVerificeDeviceTokenPrefix = "OTPT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If the lookup throws, _videoUrl stays null.
			_videoUrl = GenericDAO.getVideoLink("MOD_LOGIN");
		} catch (Exception e) {
		}
		setContentView(R.layout.loginnew);
		_efUid = (EditText) findViewById(R.id.uid);
		_efPass = (EditText) findViewById(R.id.pass);
		_efLic = (EditText) findViewById(R.id.License);
		_eaccCode = (EditText) findViewById(R.id.acccode);
		_btnLogin = (Button) findViewById(R.id.loginok);
		_btnExit = (Button) findViewById(R.id.logincancel);
		_handler = new LoginServiceHandler(this);
		_btnLogin.setOnClickListener(this);
		_btnExit.setOnClickListener(this);
		setTitle(getString(R.string.app_name) + "(User Authentication)");
		btnVideo = (ImageButton) findViewById(R.id.BtnVideo);
		btnVideo.setVisibility(View.GONE);
		btnVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startVideo();
			}
		});
		if (StringUtil.isEmpty(_videoUrl)) {
			btnVideo.setVisibility(View.GONE);
		} else {
			btnVideo.setVisibility(View.GONE);
		}

		tvForgetPass = (TextView) findViewById(R.id.TextViewForgetPass);
		tvForgetPass.setText(getResources().getString(R.string.forgot_pass));
		tvForgetPass.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvForgetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccessPrompt();
			}
		});
		tvForgetPass.setVisibility(View.VISIBLE);
		// A stored value of "1" opens the access prompt at startup, and deleting the key
		// afterwards means it opens only once.
		if ("1".equalsIgnoreCase(Utils.getKeyValue("SHOWACCESSPROMPT"))) {
			showAccessPrompt();
			Utils.deleteKeyValue("SHOWACCESSPROMPT");
		}

		btnSsoConnect = (Button) findViewById(R.id.ssoConnect);
		btnSsoConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The email is only checked for being empty; no request is sent from this handler.
				if(StringUtil.isEmpty(_etSSoEmail.getText().toString())){
					Utils.showToast(LoginActivity.this, "Email id is required");
					return;
				}
			}
		});
		// This is bound after the listener above is registered; the listener reads it only on
		// click, after onCreate has finished.
		_etSSoEmail = (EditText) findViewById(R.id.ssoEmail);

		Button btnSSoLogout = (Button) findViewById(R.id.ssoLogout);
		btnSSoLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ssoLogout();
			}
		});

		_btnConnect = (Button) findViewById(R.id.Connect);
		_btnConnect.setVisibility(View.GONE);
		_efPass.setVisibility(View.VISIBLE);
		tvForgetPass.setVisibility(View.VISIBLE);
		_efUid.setSelectAllOnFocus(true);
		_efUid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {

			}
		});
		_efUid.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable e) {
				// Every edit that leaves text starts a new linkage check, so each keystroke can
				// send its own request.
				if (e.length() >= 1) {
					callSSOLinkService();
				} else {
					// An empty user id restores the password form without contacting the server.
					_efPass.setText("");
					_efPass.setVisibility(View.VISIBLE);
					tvForgetPass.setVisibility(View.VISIBLE);
					_btnLogin.setVisibility(View.VISIBLE);
					_btnLogin.setText("Login");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtil.isEmpty(s.toString())) {
					_efPass.setVisibility(View.VISIBLE);
					tvForgetPass.setVisibility(View.VISIBLE);
					_btnLogin.setVisibility(View.VISIBLE);
					_btnLogin.setText("Login");

				}
			}
		});
		_progressBar = (ProgressBar) findViewById(R.id.ProgressBar01);
		_progressBar.setVisibility(View.GONE);

	}

	/**
	 * Needs both user id and access code; an empty field gets an error mark and no request is
	 * sent. The access code is trimmed and mapped to an SSO app id, and the answer comes back to
	 * onSuccess as a boolean linkage status or to onFailure.
	 */
	private void callSSOLinkService() {

		if(StringUtil.isEmpty(_efUid.getText().toString())){
			_efUid.setError("User id is required");
			return;
		}
		if(StringUtil.isEmpty(_eaccCode.getText().toString())){
			_eaccCode.setError("Access Code  is required");
			return;
		}
		
		
		_progressBar.setVisibility(View.VISIBLE);

		AuthenticationApi apiInstance = new AuthenticationApi();

		try {
			apiInstance.authenticationLinkageStatusGetAsync(GenericDAO
					.getSSOAppId(_eaccCode.getText().toString().trim()), _efUid
					.getText().toString(), LoginActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns a JSON array into a list of MICASSODataModel, puts the list into a Bundle as
	 * "SSOMODELLIST", passes it as the "BUNDLE" extra to SSOMenuActivity and closes this screen.
	 */
	private void testParseJson(String testJsonString) {

		Gson gson = new Gson();
		MICASSODataModel[] dataModelArray = gson.fromJson(testJsonString,
				MICASSODataModel[].class);
		ArrayList<MICASSODataModel> micaDataModelList = new ArrayList<MICASSODataModel>();
		for (MICASSODataModel micassoDataModel : dataModelArray) {
			micaDataModelList.add(micassoDataModel);
		}

		Log.d("test", dataModelArray.toString());

		Bundle bundle = new Bundle();

		bundle.putSerializable("SSOMODELLIST", micaDataModelList);
		Intent intent = new Intent(LoginActivity.this, SSOMenuActivity.class);
		intent.putExtra("BUNDLE", bundle);
		startActivity(intent);
		finish();

	}

	private EditText _etSSoEmail;
	private String testJsonString = "[{\"id\":500231,\"name\":\"John Doe\",\"organization\":\"ABC Co\",\"designation\":\"Sales Manager\",\"department\":null},{\"id\":500231,\"name\":\"Jane Roe\",\"organization\":\"ABC Co\",\"designation\":\"Marketting Head\",\"department\":null}]";
	Button btnSsoConnect;

	/**
	 * Builds a new authenticator and initializes it with false; onSSOAppInitializationSuccess
	 * signs out when it receives false.
	 */
	private void ssoLogout() {
		autenticatorService = new SSOAuthenticatorService3(
				LoginActivity.this, LoginActivity.this);
		autenticatorService.initialize(false);

	}

	private void startVideo() {
		Utils.startVideViewer(this, _videoUrl);
	}

	@Override
	public void onClick(View v) {
		if (v == _btnExit) {
			finish();
		} else if (_loginOption == GENERIC_LOGIN) {
			if (areEntriesGiven()) {
				if (InetConnectionUtils.isInetConnectionAvailable(this)) {
					// A fresh handler is made for each attempt, and every field is trimmed before
					// sending.
					_handler = new LoginServiceHandler(this);
					_handler.doLogin(_efUid.getText().toString().trim(),
							_efPass.getText().toString().trim(), _efLic
									.getText().toString().trim(), _eaccCode
									.getText().toString().trim());
				} else {
					Utils.showToast(this, "Not connected to internet.");
				}
			}
		} else {// sso login option
			if(StringUtil.isEmpty(_efUid.getText().toString())){
				Utils.showToast(this, "User id is required");
				return;
			}
			if(StringUtil.isEmpty(_eaccCode.getText().toString())){
				Utils.showToast(this, "Access Code  is required");
				return;
			}
			
			// SSO path: the federated identity provider for the user id is requested, and a 200
			// result in onSuccess begins the MSAL flow.
			IdentityProviderApi apiInstance = new IdentityProviderApi();

			try {
				_progressBar.setVisibility(View.VISIBLE);
				apiInstance
						.identityProviderFederatedIdentityProviderGetAsync(
								_efUid.getText().toString(), LoginActivity.this);
			} catch (ApiException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful MFA result is handled; any other request code or result only prints a
		// message.
		if (requestCode == Constants.MFA_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			final String message = data.getStringExtra("result");
			// Keeps the text from the first "{" onward, so any prefix before the JSON body is
			// dropped before parsing.
			final String response = message.substring(message.indexOf("{"));

			Gson gson = new Gson();
			MFATokenResponse mfaTokenResponse = null;

			try {
				mfaTokenResponse = gson.fromJson(response,
						MFATokenResponse.class);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// Continues only when parsing gave a token with non-empty text; otherwise the screen
			// stays as it is.
			if (mfaTokenResponse != null && mfaTokenResponse.getOtpVerifiedToken() != null &&
					!mfaTokenResponse.getOtpVerifiedToken().getToken().isEmpty()) {
				String otpVerifiedToken = mfaTokenResponse.getOtpVerifiedToken().getToken();
				try {
					// The token is saved for the current supervisor under the OTPT key, and
					// TabsFragmentActivity then starts with download set to true.
					CustomSQLHelper.insertRowToUserConfig(SupervisorInfo.supervisor_id,
							_otpVerificeDeviceTokenPrefix + "_"
									+ SupervisorInfo.supervisor_id,
							otpVerifiedToken);

					Intent intent = new Intent(this, TabsFragmentActivity.class);
					intent.putExtra("download", true);
					startActivity(intent);
					finish();
				} catch (Throwable e) {
				}
			}
		} else {
			System.out.println("mfa login failed...");
		}
	}

	/**
	 * Checks user id, then password, then access code, and stops at the first empty one, marking
	 * and focusing it; the license field is not checked.
	 */
	private boolean areEntriesGiven() {
		boolean valid = false;
		if (StringUtil.isEmpty(_efUid.getText().toString())) {
			_efUid.setError("User name is required");
			_efUid.requestFocus();
		} else if (StringUtil.isEmpty(_efPass.getText().toString())) {
			_efPass.setError("Password is required");
			_efPass.requestFocus();
		} else if (StringUtil.isEmpty(_eaccCode.getText().toString())) {
			_eaccCode.setError("Access code is required");
			_eaccCode.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	private void showMessage(String msg) {
		Utils.showToast(this, msg, Toast.LENGTH_LONG);
	}

	@Override
	public void onConfigurationChanged(
			final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void signInSuccess(IAuthenticationResult authenticationResult) {

		mAccount = authenticationResult.getAccount();
		mAccount.getClaims().get("exp");

		_progressBar.setVisibility(View.VISIBLE);
		// The first email from the SSO user data serves as the user id for both stored token rows.
		SSODataModel ssoDataModel = autenticatorService.getUserData(mAccount,
				authenticationResult.getAccessToken());

		saveIdToken(ssoDataModel.getEmails().get(0),
				mAccount.getIdToken());
		saveTokenExpiryTime(ssoDataModel.getEmails().get(0), String.valueOf(ssoDataModel
				.getTokenExpirationTime()));

		// The client carries the SSO access token, and its linked-user answer reaches onSuccess as
		// a LoginResponse.
		AuthenticationApi apiInstance = new AuthenticationApi(
				ssoDataModel.getAccessToken());
		try {
			apiInstance.authenticationLinkedUserGetAsync(GenericDAO
					.getSSOAppId(_eaccCode.getText().toString().trim()),
					LoginActivity.this);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes any earlier TOKEN_EXP_TIME row for the user and then inserts the new one, keeping
	 * one row per user. Each step swallows its own failure, so the insert runs even if the delete
	 * fails.
	 */
	private void saveTokenExpiryTime(String userId, String token) {
		try {
			String[] args = { userId, "TOKEN_EXP_TIME" };
			DBInitializer.getDbHelper().executeWithArgs(
					"DELETE FROM USERCONFIGURATIONS  WHERE USER_ID=? AND TYPE=?", args);
		} catch (Throwable e) {
		}

		ContentValues cv = new ContentValues();

		cv.put("USER_ID", userId);
		cv.put("TYPE", "TOKEN_EXP_TIME");
		cv.put("CONFIG_VALUE", token);
		try {
			CustomSQLHelper.insertRowToUserConfig(userId, "TOKEN_EXP_TIME", token);
		} catch (Throwable e) {
		}
	}

	/**
	 * Same delete-then-insert pattern for the ID_TOKEN row, with the token passed through
	 * StringUtil.getEncodedData before it is stored.
	 */
	private void saveIdToken(String userId,String token) {
		try {
			String[] args = { userId, "ID_TOKEN" };
			DBInitializer.getDbHelper().executeWithArgs(
					"DELETE FROM USERCONFIGURATIONS  WHERE USER_ID=? AND TYPE=?", args);
		} catch (Throwable e) {
		}

		ContentValues cv = new ContentValues();

		cv.put("USER_ID", userId);
		cv.put("TYPE", "ID_TOKEN");
		cv.put("CONFIG_VALUE", StringUtil.getEncodedData(token));
		try {
			CustomSQLHelper.insertRowToUserConfig(userId, "ID_TOKEN", StringUtil.getEncodedData(token));
		} catch (Throwable e) {
		}

	}

	/**
	 * A non-empty code opens PasswordChangeActivity with it as "ACCESSCODE"; an empty one only
	 * shows a toast and the dialog closes.
	 */
	private void showAccessPrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Enter Access Code");
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				if (!StringUtil.isEmpty(input.getText().toString())) {
					Intent i = new Intent(LoginActivity.this,
							PasswordChangeActivity.class);
					i.putExtra("ACCESSCODE", input.getText().toString());
					startActivity(i);
				} else {
					Utils.showToast(LoginActivity.this,
							"Access code is required");
				}

			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		alert.show();
	}

	@Override
	public void signInError(Exception exception) {
		_progressBar.setVisibility(View.GONE);
		Utils.showToast(this, "Sign in error:" + exception.getMessage());
		// Clearing the user id fires the text watcher with empty text, which restores the password
		// form.
		_efUid.setText("");
	}

	@Override
	public void signInCancel() {
		Utils.showToast(this, "User cancelled sign in...");
		_progressBar.setVisibility(View.GONE);

	}

	@Override
	public void signOutSuccess() {
		Utils.showToast(this, "Sign out Successful...");
	}

	@Override
	public void signOutError(MsalException exception) {

		Utils.showToast(this, "Error in signing out::" + exception.getMessage());

	}

	@Override
	public void onSSOAppInitializationSuccess(boolean value) {

		// Callbacks arriving before any authenticator exists are ignored.
		if (autenticatorService == null) {
			return;
		}
		// false leads to sign-out and true leads to interactive sign-in.
		if (!value) {
			autenticatorService.signOut();
			return;
		}

		autenticatorService.signIntoSSO();

	}

	@Override
	public void onSSOAppInitializationError(MsalException exception) {
		Utils.showToast(this,
				"Error initailzing SSO Servie::" + exception.getMessage());

	}

	public void onEmailAuthencationSuccess(String email) {

	}

	public void onEmailAuthencationError(String error) {
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	public void onTokenAuthenticaionSuccess(String json) {
		Toast.makeText(this, "Success", Toast.LENGTH_LONG).show();
		// The JSON from the token step is handed on to SSOMenuActivity through testParseJson.
		testParseJson(json);

	}

	public void onTokenAuthenticaionError(String error) {
		Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();

	}

	public void onSSOLinkSuccess() {
		_progressBar.setVisibility(View.GONE);
		_btnLogin.setText("Login With SSO");
		// Switches the login button to the SSO path without hiding the password field.
		_loginOption = LOGIN_WITH_SSO;
		_btnLogin.setVisibility(View.VISIBLE);
	}

	public void onSSOLinkFailure() {
		_progressBar.setVisibility(View.GONE);
		_btnLogin.setText("Login");
		_efPass.setVisibility(View.VISIBLE);
		tvForgetPass.setVisibility(View.VISIBLE);
		_efPass.setText("");
		// Resets to password login and clears any typed password.
		_loginOption = GENERIC_LOGIN;
		_btnLogin.setVisibility(View.VISIBLE);
	}

	/**
	 * Any API failure falls back to password login. The progress bar and password form changes are
	 * posted to the UI thread.
	 */
	@Override
	public void onFailure(ApiException e, int statusCode,
			Map responseHeaders) {
		// The option changes right away on the callback thread, and only the view updates are
		// posted to the UI thread.
		_loginOption = GENERIC_LOGIN;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_progressBar.setVisibility(View.GONE);
				_efPass.setVisibility(View.VISIBLE);
				tvForgetPass.setVisibility(View.VISIBLE);
				_btnLogin.setText("Login");
			}
		});

	}

	@Override
	public void onUploadProgress(long bytesWritten, long contentLength,
			boolean done) {

	}

	@Override
	public void onDownloadProgress(long bytesRead, long contentLength,
			boolean done) {

	}

	@Override
	public void onSuccess(Object result, int statusCode,
			Map responseHeaders) {

		// Only a federated provider result with status 200 starts MSAL; a federated result with
		// any other status leads to nothing.
		if (result instanceof FederatedIdentityProviderResult
				&& statusCode == 200) {

			FederatedIdentityProviderResult federatedIdentityProviderResult = (FederatedIdentityProviderResult) result;
			autenticatorService = new SSOAuthenticatorService3(
					LoginActivity.this, LoginActivity.this);

			// The user id text is passed as the email address, together with the provider's domain
			// hint.
			autenticatorService.set_emailAddressAndDomanHint(
					_efUid.getText().toString(),
					federatedIdentityProviderResult.getAzureB2CDomainHint());
			

			autenticatorService.initialize(true);

		} else if (!(result instanceof FederatedIdentityProviderResult)) {

			// A 200 LoginResponse comes from the linked-user request made in signInSuccess.
			if (result instanceof LoginResponse
					&& statusCode == 200) {

				LoginResponse loginResponse = (LoginResponse) result;

				loginResponse.getAuthenticationToken();

				UserInfo userInfo = loginResponse.getUser();
				saveSSOUserInfo(userInfo);

				// The service URLs are stored before leaving, keyed by the access code still in
				// the field.
				createUserConfiguration();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_efUid.setVisibility(View.GONE);
						_btnLogin.setVisibility(View.GONE);
					}
				});

				Utils.changeActivity(this, LicenseDisplayActivity.class);
				return;
			}

			// Otherwise the result is the SSO linkage status of the user
			if ((boolean) result) {
				// Linked user: the password and forgot-password views are hidden because SSO
				// replaces them.
				_loginOption = LOGIN_WITH_SSO;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_progressBar.setVisibility(View.GONE);
						_efPass.setText("");
						_efPass.setVisibility(View.GONE);
						tvForgetPass.setVisibility(View.GONE);
						_btnLogin.setText("Login With SSO");
						_btnLogin.setVisibility(View.VISIBLE);
					}
				});

			} else {
				// Not linked: the password form is shown again with an empty password.
				_loginOption = GENERIC_LOGIN;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						_progressBar.setVisibility(View.GONE);
						_efPass.setVisibility(View.VISIBLE);
						tvForgetPass.setVisibility(View.VISIBLE);
						_efPass.setText("");
						_btnLogin.setText("Login");
						_btnLogin.setVisibility(View.VISIBLE);
					}
				});

			}
		}
	}

	/**
	 * Replaces the SUPERVISORINFO row for this user id by deleting it and inserting a new profile
	 * marked as an SSO user ("1"), with the token encoded. Delete and insert fail independently
	 * and silently.
	 */
	private void saveSSOUserInfo(UserInfo userInfo) {

		ContentValues cv = new ContentValues();
		String userName = userInfo.getUserName();
		cv.put("SUPERVISOR_NAME", userName);
		cv.put("SUPERVISOR_FIRST_NAME", userInfo.getFirstName());
		cv.put("SUPERVISOR_LAST_NAME", userInfo.getLastName());
		cv.put("SUPERVISOR_ID", userInfo.getId());
		cv.put("SUPERVISOR_FRANCHISE", userInfo.getSecondaryLocationId());
		cv.put("SUPERVISOR_PRI_ACCT_CD", userInfo.getPrimaryLocationId());
		cv.put("EMAIL", userInfo.getEmail());
		cv.put("PHONE", userInfo.getPhone());
		cv.put("FRAN_LIST", userInfo.getLocationList());
		cv.put("ACCESS_TOKEN", StringUtil.getEncodedData(userInfo.getToken()));
		cv.put("IS_SSO_USER", "1");
		try {
			String userId = userInfo.getId().toString();

			String[] args = { userId };
			DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.execSQL(
							"DELETE FROM SUPERVISORINFO WHERE SUPERVISOR_ID=?", args);

		} catch (Throwable e) {
		}
		try {
			CustomSQLHelper.insertRowToUserProfile(userName,
					userInfo.getFirstName(), userInfo.getLastName(),
					userInfo.getId().toString(),
					userInfo.getSecondaryLocationId(),
					userInfo.getPrimaryLocationId(), userInfo.getEmail(),
					userInfo.getPhone(), userInfo.getLocationList(),
					StringUtil.getEncodedData(userInfo.getToken()), "1", "",
					"", "", "", "", "", "0");
		} catch (Throwable e) {
		}
	}

	/**
	 * Stores three config rows under user "MICA": the service URL, the report URL and the access
	 * code itself. String.replace swaps every "?" in the service template and every "@" in the
	 * report template for the trimmed code, so an entry of " acme " is inserted as "acme".
	 */
	private void createUserConfiguration() {
		ContentValues _cv = new ContentValues();
		_cv.put("USER_ID", "MICA");
		_cv.put("TYPE", "URL");

		String url = Constants.SERIVCE_URL.replace("?", _eaccCode.getText()
				.toString().trim());
		_cv.put("CONFIG_VALUE", url);
		try {
			CustomSQLHelper.insertRowToUserConfig("MICA", "URL", url);
		} catch (Throwable e) {
		}

		_cv = new ContentValues();
		_cv.put("USER_ID", "MICA");
		_cv.put("TYPE", "REPORTURL");

		url = Constants.REPORT_SERIVCE_URL.replace("@", _eaccCode.getText()
				.toString().trim());
		_cv.put("CONFIG_VALUE", url);
		try {
			CustomSQLHelper.insertRowToUserConfig("MICA", "REPORTURL", url);
		} catch (Throwable e) {
		}

		_cv = new ContentValues();
		_cv.put("USER_ID", "MICA");
		_cv.put("TYPE", "ACCESSCODE");

		_cv.put("CONFIG_VALUE", _eaccCode.getText().toString().trim());
		try {
			CustomSQLHelper.insertRowToUserConfig("MICA", "ACCESSCODE", _eaccCode.getText()
					.toString().trim());
		} catch (Throwable e) {
		}
	}



}
