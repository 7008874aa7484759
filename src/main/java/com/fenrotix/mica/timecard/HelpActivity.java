/*
 * Loads the bundled helppage2.html asset into a WebView, titles the screen "Help", and sends the
 * back key to this package's HomeActivity.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HelpActivity extends Activity {

	private WebView _wView;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		_wView = (WebView) findViewById(R.id.psywebview);
		showHelpText();
		setTitle("Help");
		CachedInfo._lastActivity=this;
	}

	// Displays the content of the help html asset in the WebView
	private void showHelpText() {
		try {
			InputStream is = getAssets().open("helppage2.html");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String s;
			// readLine strips line endings, so the page text is joined without them, and
			// whitespace-sensitive content such as pre blocks loses its breaks.
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			String data = sb.toString();
			if (br != null) {
				br.close();
			}
			if (is != null) {
				is.close();
			}
			// Clears the cache and history so the WebView holds only this page.
			_wView.clearCache(true);
			_wView.clearHistory();
			// The page is loaded from the string, with the given base URL and an empty history
			// URL.
			_wView.loadDataWithBaseURL("fake://why/o/why/is/this/needed",
					data, "text/html", "utf-8", "");
		} catch (Throwable t) {
			// do nothing
		}
	}

	// This method handles key event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		// Keys other than back return false without calling super.
		return false;
	}
}
