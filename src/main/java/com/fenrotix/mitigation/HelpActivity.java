/*
 * Shows a help page bundled as an app asset in a WebView with JavaScript enabled. The back key is
 * intercepted: instead of finishing, it sets CachedInfo._lastHomeTabActivity to 0 and starts
 * TabsFragmentActivity through Utils.changeActivity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HelpActivity extends Activity {

    private WebView _wView;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        _wView = (WebView) findViewById(R.id.psywebview);
        showHelpText();
        setTitle("Help");
    }

    private void showHelpText() {

        BufferedReader reader = null;
        try {

            // Any failure while reading or loading is swallowed, leaving the WebView empty.
            InputStream inputStream = getAssets().open("eventtest.html");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            StringBuilder text = new StringBuilder();

            // readLine drops line breaks, so the HTML is joined into one line before it is loaded.
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            String content = text.toString();
            _wView.clearCache(true);
            _wView.clearHistory();
            _wView.getSettings().setJavaScriptEnabled(true);
            _wView.loadDataWithBaseURL("fake://why/o/why/is/this/needed", content,
                    "text/html", "utf-8", "");

        } catch (Throwable t) {

        } finally {
            // The reader is closed in finally even when loading fails; an error on close is
            // ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			CachedInfo._lastHomeTabActivity = 0;
			Utils.changeActivity(HelpActivity.this, TabsFragmentActivity.class);
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
