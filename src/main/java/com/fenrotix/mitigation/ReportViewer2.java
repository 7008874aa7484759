/*
 * Shows the page given by the "URL" extra in a WebView created in code, with JavaScript and pop-up
 * windows allowed. Pop-ups go through MyWebChromeClient, which hands the page a fresh WebView. The
 * WebViewClient loads links in place, logs other events and cancels HTTP auth requests. The back
 * key closes the activity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.util.Utils;

public class ReportViewer2 extends Activity{
	private WebView myWebView;
	private String _url;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportview);
		
		LinearLayout webViewLayout = (LinearLayout) findViewById(R.id.logged_webviews_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
         // Built in code with this activity as its context and sized to fill the container.
         myWebView = new WebView(ReportViewer2.this);
        myWebView.setLayoutParams(params);
        webViewLayout.addView(myWebView);
		
        WebSettings webSettings=myWebView.getSettings();   
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// With multiple windows supported, window.open calls onCreateWindow instead of replacing
		// the current page.
		webSettings.setSupportMultipleWindows(true);
		myWebView.setWebChromeClient(new MyWebChromeClient());
		
		try{
			_url=getIntent().getExtras().getString("URL");
		}catch(Throwable t){}
		
		Utils.loadUrlInWebView(myWebView, _url);
		setTitle("Help");
		
		myWebView.setWebViewClient(new WebViewClient() {			

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("A", "AAA");
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading here keeps every link inside this WebView.
				myWebView.loadUrl(url);
				Log.d("B", "BBB");
				return true;
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				Log.d("C", "CCC");
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				Log.d("D", "DDD");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("F", "FFF");
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				Log.d("G", "GGG");
				// Cancelling ends the auth request, so the page never gets credentials.
				handler.cancel();
			}
		});
	}
	
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView newWebView = new WebView(view.getContext());
		newWebView.getSettings().setJavaScriptEnabled(true);
		// Shares this chrome client, so pop-ups opened from the new window also come through
		// onCreateWindow.
		newWebView.setWebChromeClient(this);
		newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// resultMsg.obj holds the transport. Setting the new view and sending the message hands it
		// to the opener, and returning true reports the window as created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
		transport.setWebView(newWebView);
		resultMsg.sendToTarget();
		Log.d("A", "onCreateWindow");
		return true;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back finishes the activity instead of going back through web history; other keys go to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
