/*
 * Opens a full-screen web page on the ForgotPassword path, built from the ACCESSCODE intent extra,
 * and closes when Back is pressed.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.fenrotix.mitigation.util.Utils;

public class PasswordChangeActivity extends Activity {
	private WebView wView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passwordchange);
		wView = (WebView) findViewById(R.id.psywebview);
		// The access code is URL-encoded so it stays one path segment. The intent must carry
		// extras, or getString is called on null.
		String url = "https://service.example/"
				+ Uri.encode(getIntent().getExtras().getString("ACCESSCODE"))
				+ "/ForgotPassword.event";
		Utils.loadUrlInWebView(wView, url);
	}

	/**
	 * Back finishes the activity, and false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}
}
