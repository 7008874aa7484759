/*
 * Opens a remote help page in a WebView. It passes the supervisor's name and password, a source
 * tag, a version and a UTC timestamp as one Base64 query parameter. The close image and the back
 * key both finish the activity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class HelpWebViewActivity extends Activity {

    private ImageView ivClose;
    private WebView wView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpweveiw);

        ivClose = (ImageView) findViewById(R.id.imageView1);
        wView = (WebView) findViewById(R.id.webViewMmap);

        ivClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                HelpWebViewActivity.this.finish();
            }
        });
        
        loadHelpLink();
    }

    private void loadHelpLink() {
        // Values are escaped with jsonEscape before being quoted, so a name containing a quote
        // gets a backslash before it.
        String d = "{ un : \"" + jsonEscape(SupervisorInfo.supervisor_name) + "\", p : \"" + jsonEscape(SupervisorInfo.supervisor_password) +
                "\", src : \"ANDROID\", v : \"21.0\", ts : \"" + StringUtil.getUTCTime2() + "\" }";
        d = Base64.encodeToString(d.toString().getBytes(), Base64.DEFAULT);
        String url = "http://203.0.113.10/demo/mh.event?d=" + d;
        Utils.loadUrlInWebView(wView, url);
    }

    private static String jsonEscape(String s) {
        if (s == null) {
            return s;
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again;
        // null is returned as is and then concatenates as the text null.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		// Other keys return false without calling super, so they are reported as not handled.
		return false;
	}    
    
}
