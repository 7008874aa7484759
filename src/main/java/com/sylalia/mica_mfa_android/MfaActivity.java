/*
 * Shows a web page for multi-factor sign-in and hands its outcome back to the activity that
 * started this one. onCreate reads the app name, device id, service URL and user name from the
 * launching intent's extras, adds the encoded user name and an mfa flag to the URL, clears stored
 * cookies, configures a WebView and loads the page with two custom headers. The nested
 * WebViewClient then catches each navigation the page requests. A URL in the micamfa scheme
 * finishes the activity with RESULT_OK and the decoded remainder under the "result" extra, and any
 * other URL finishes it with RESULT_CANCELED.
 */
package com.sylalia.mica_mfa_android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MfaActivity extends AppCompatActivity {

    private WebView webView;
    private String appName;
    private String deviceId;
    private String mfaServiceUrl;
    private String userName;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle("MICA MFA Authentication");
        try {
            setContentView(R.layout.mfapage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // If the intent has no extras, requireNonNull throws, the catch below logs it, and the
            // fields stay null while loading still goes on.
            appName = Objects.requireNonNull(getIntent().getExtras()).getString("APPNAME");
            deviceId = getIntent().getExtras().getString("DEVICEID");
            mfaServiceUrl = getIntent().getExtras().getString("MFASERVICEURL");
            userName = getIntent().getExtras().getString("USERNAME");
            // For a service URL S and user "a b", Uri.encode yields S?un=a%20b&mfa=true.
            mfaServiceUrl = mfaServiceUrl + "?un="+Uri.encode(userName) + "&mfa=true";

        } catch (Throwable e) {
            e.printStackTrace();
        }
        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString("Mitigate_Android_app");
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Passing null as the callback means nothing is told when the removal completes.
        CookieManager.getInstance().removeAllCookies(null);
        MyWebViewClient webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        // These headers go only with this first request, not with later navigations the page
        // makes.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-application-name", appName);
        headerMap.put("x-device-identifier-Header", deviceId);
        try {
            webView.loadUrl(mfaServiceUrl, headerMap);
        } catch (Throwable e) {
            System.out.println("Error loading web view");
            e.printStackTrace();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Values compared against webViewPreviousState in onPageFinished.
         */
        private final int PAGE_STARTED = 0x1;
        private final int PAGE_REDIRECTED = 0x2;
        /**
         * Scheme name without the colon; the check below matches any scheme that contains it.
         */
        private static final String mfaUrlScheme = "micamfa";
        private int webViewPreviousState;
        ProgressDialog dialog;


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // requireNonNull throws if the URL has no scheme part.
            String scheme = Objects.requireNonNull(Uri.parse(url).getScheme());
            // The MFA page hands its result back through a "micamfa:" URL; any other navigation cancels
            if (scheme.contains(MyWebViewClient.mfaUrlScheme)) {
                String tokens = Uri.decode(url.replaceFirst(MyWebViewClient.mfaUrlScheme + ":", "").replaceFirst("//", ""));
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", tokens);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            // Returning true stops the WebView from loading the URL itself, since the activity is
            // finishing either way.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The dialog is dismissed only when the recorded state is PAGE_STARTED, and its
            // reference is cleared even if dismissing throws.
            if (webViewPreviousState == PAGE_STARTED) {
                try {
                    dialog.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                dialog = null;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            throw new RuntimeException("Stub!");
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            throw new RuntimeException("Stub!");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (error == null)
                handler.proceed();
            else
                handler.cancel();
        }
    }
}
