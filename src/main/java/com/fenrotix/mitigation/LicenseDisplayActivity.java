/*
 * Shows the bundled end-user license in a WebView with Accept and Reject buttons. Accept records
 * the acceptance in user config and under the LICDISPLAYED key, then starts TabsFragmentActivity
 * with a download flag and closes. Reject closes the screen; unless the intent carried HOME set to
 * 1, it first deletes every SUPERVISORINFO row and stops the alarm through Utils.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseDisplayActivity extends Activity {

	private WebView _wView;

	private Button _btnAccept;

	private Button _btnReject;

	private String backFromHomeScreen;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.licdisplay);
		try {
			// Without extras the exception is swallowed and this stays null, which Reject treats
			// like any value other than 1.
			backFromHomeScreen = getIntent().getExtras().getString("HOME");
		} catch (Exception e) {

		}
		_btnAccept = (Button) findViewById(R.id.ButtonAccept);
		_btnReject = (Button) findViewById(R.id.ButtonReject);
		_wView = (WebView) findViewById(R.id.psywebview);
		_btnAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				storeLicenseInfo();
				// The license is stored before the switch, since switchActivity finishes this
				// activity.
				switchActivity();
			}
		});

		_btnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"1".equalsIgnoreCase(backFromHomeScreen)) {
					DBHelper dbHelper = DBInitializer.getDbHelper();
					try {
						dbHelper.executeWithArgs("DELETE FROM SUPERVISORINFO");
					} catch (Throwable t) {
					}
					Utils.stopAlarm(LicenseDisplayActivity.this);
				}
				LicenseDisplayActivity.this.finish();
			}
		});

		showLicense();
	}

	/**
	 * Reads the asset line by line without line breaks; any failure leaves the WebView blank.
	 */
	private void showLicense() {
		try {

			InputStream inputStream = getAssets().open(
					"mica_eula_updated_4_14_20.html");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			String line = null;
			StringBuilder text = new StringBuilder();

			while ((line = reader.readLine()) != null) {
				text.append(line);
			}
			String content = text.toString();
			_wView.clearCache(true);
			_wView.clearHistory();
			_wView.loadDataWithBaseURL("fake://why/o/why/is/this/needed",
					content, "text/html", "utf-8", "");
		} catch (Throwable t) {

		}
	}

	private void switchActivity() {
		Intent intent = new Intent(this, TabsFragmentActivity.class);
		// isFirstInstall always returns true, so the download extra is always true.
		boolean download = isFirstInstall();
		intent.putExtra("download", download);
		startActivity(intent);
		finish();
	}

	public boolean isFirstInstall() {
		return true;
	}

	private void storeLicenseInfo() {
		// Supervisor info is loaded when the id is empty, so the config row gets a user id.
		if (StringUtil.isEmpty(SupervisorInfo.supervisor_id)) {
			Utils.loadSupervisorInfo();
		}

		try {
			ContentValues vals = new ContentValues();
			vals.put("USER_ID", SupervisorInfo.supervisor_id);
			vals.put("TYPE", "LICENSE");
			vals.put("CONFIG_VALUE", "1");
			DBInitializer.getDbHelper();
			CustomSQLHelper.insertRowToUserConfig(
					SupervisorInfo.supervisor_id, "LICENSE", "1");
		} catch (Throwable t) {

		}
		// A separate try, so the LICDISPLAYED key is still set when the database insert fails.
		try {
			Utils.setKeyValue("LICDISPLAYED", "1");
		} catch (Exception e) {
		}
	}
}
