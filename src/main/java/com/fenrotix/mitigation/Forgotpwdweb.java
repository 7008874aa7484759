/*
 * Shows the password reset web page in a WebView, with the code extra inserted as a path segment
 * of the address, and returns to the login screen when the back image is tapped.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenrotix.mitigation.util.Utils;

public class Forgotpwdweb extends Activity{

    private WebView _wView;
    private ImageView _ivBack;
    private String _isOffset;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // If the code is missing, _isOffset stays null and string concatenation puts the text
            // null into the address. If the extras are missing, the exception is swallowed with
            // the same result.
            _isOffset = getIntent().getExtras().getString("code");
        } catch (Throwable t) {
        }

        setContentView(R.layout.forgetpwd);

        _wView = (WebView) findViewById(R.id.psywebview);
        String result = "https://service.example/" + _isOffset + "/forgotpassword.event?d=";
        Utils.loadUrlnWebView(_wView, result);
        _ivBack = (ImageView) findViewById(R.id.imageView1);
        _ivBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Utils.changeActivity(Forgotpwdweb.this, LoginActivity.class);

            }
        });

    }
}
