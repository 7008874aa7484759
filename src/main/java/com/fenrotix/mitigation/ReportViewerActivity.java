/*
 * Shows the server-side report for the cached loss inside a WebView and lets the user leave for
 * other screens or download report documents. onCreate sets up the WebView with the client from
 * buildClient and wires the buttons. Each onResume calls viewReport, which checks the loss version
 * and dirty flag through Utils and either loads the report URL or asks the user to export first.
 * The client shows a progress dialog between page start and page finish, fetches page requests
 * through OkHttp, and passes URLs containing DOWNLOADDOCUMENT.EVENT to DownloadTask. DownloadTask
 * copies the document to external storage on a background thread and then opens it as a PDF.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ssl.TLSSocketFactory;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ReportViewerActivity extends Activity
{
	ArrayList<WorkGroupItems> _alWgItems;
	/**
	 * When null, the back button opens QuickmenuTabActivity with the ExportTab extra; otherwise it
	 * opens this class.
	 */
	Class _prevClass = null;
	/**
	 * When null, the next button opens HomeDrawerActivity; otherwise it opens this class.
	 */
	Class _nextClass = null;
	private Button _btnBack;
	private Button _btnHome;
	private Button _btnNext;
	private Button _btnWkFlow;
	private ImageButton _btnTrip;
	private ImageButton _btnback;
	private static final String TAG = "ReportViewerActivity";
	private WebView myWebView;
	/**
	 * Matched as plain substrings anywhere in the URL by shouldInterceptRequest, so query text
	 * counts too.
	 */
	private static final String  CSS_FILE = ".css",JS_FILE=".js";
	private static final String HTTP = "http://", HTTPS = "https://",CSS_DIR="/css/",JS_DIR="/js/";
	/**
	 * Read once in onCreate; viewReport and the Cancel button of the export popup both load this
	 * same URL.
	 */
	private String _url;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reportview);
		myWebView = (WebView)findViewById(R.id.psywebview);
		_url = Utils.getReportURL();
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(buildClient());
		myWebView.setWebChromeClient(new ChromeClient());
		// Runs after setContentView because it looks up views in the reportview layout.
		initialize();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Placed in onResume rather than onCreate, so the export check runs again each time the
		// screen returns, for example after an export.
		viewReport();
	}
	
	private WebViewClient buildClient()
	{
		return new WebViewClient() {
		// Shared by onPageStarted and onPageFinished; null means no dialog is currently owned by
		// this client.
		ProgressDialog dialog;
		// Holds 1 after onPageStarted, 2 after shouldOverrideUrlLoading, or -1 for the report home
		// page. Example: start sets 1 and finish then dismisses the dialog; if an override sets 2
		// before finish, the dialog stays until the next start and finish pair.
		private int webViewPreviousState;
		// Built once per client with TLSSocketFactory and its trust manager; every intercepted
		// page request uses it.
		private OkHttpClient okHttp = new OkHttpClient.Builder().sslSocketFactory(new TLSSocketFactory(), TLSSocketFactory.getTrustManager()).build();
		private final int PAGE_STARTED = 0x1;
		private final int PAGE_REDIRECTED = 0x2;
		@Override
		public void onPageFinished(WebView view, String url)
		{
			if (webViewPreviousState == PAGE_STARTED)
			{
				try
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
				} catch (Throwable e)
				{
					e.printStackTrace();
				}
				try
				{
					// Prints the default SSL parameters for logging only; the exception is
					// swallowed, so it cannot affect the dialog handling.
					SSLParameters params = SSLContext.getDefault().getDefaultSSLParameters();
					System.out.println(""+params);
				}catch(NoSuchAlgorithmException e){
					
				}
				// Cleared so the next onPageStarted creates a new dialog instead of checking a
				// dismissed one.
				dialog = null;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// The report home page sets the state to -1, so no progress dialog is shown for it.
			// Any dialog still open is dismissed here, since onPageFinished leaves it in place.
			if(StringUtil.toString(url).contains("GetReportHomePage_M.event")){
				if (dialog != null)
				{
					dialog.dismiss();
					dialog = null;
				}
				webViewPreviousState = -1;
				return;
			}
			webViewPreviousState = PAGE_STARTED;
			// Avoids stacking dialogs when several page starts arrive before a finish.
			if (dialog == null || !dialog.isShowing())
			{
				// Indeterminate and cancelable; the empty cancel listener lets Back close the
				// dialog without changing the state.
				dialog = ProgressDialog.show(ReportViewerActivity.this, "", "Loading page", true, true,
											 new OnCancelListener() {
												 @Override
												 public void onCancel(DialogInterface dialog){}
											 });
			}
		}
		
		@Override
		public void onLoadResource(WebView view, String url){
			System.out.println("load resource called="+url);
			// Upper-casing makes the match case-insensitive, so ".../downloadDocument.event?id=5"
			// also starts a download.
			if(StringUtil.toString(url).toUpperCase().contains("DOWNLOADDOCUMENT.EVENT")){
				downloadFile(url);
			}else if(StringUtil.toString(url).contains("GetReportHomePage_M.event")){
				Utils.loadUrlnWebView(view,url);
			}
		}

		// Page requests go through OkHttp; css and js are left to the default handling
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Logs each requested URL at error level.
				Log.e(TAG,"URL -> "+url);
				if (url.contains(CSS_FILE) || url.contains(JS_FILE) || url.contains(CSS_DIR) || url.contains(JS_DIR))
				{
					Log.e(TAG,"Css or js -> default interceptor");
					return super.shouldInterceptRequest(view, url);
				}

				Request request = new Request.Builder()
						.url(url)
						.header("User-Agent", "OkHttp Example")
						.build();
				try
				{
					// Runs synchronously; WebView calls shouldInterceptRequest off the UI thread,
					// so the blocking call does not freeze the screen.
					Response response = okHttp.newCall(request).execute();

					// Every proxied response is labeled text/html in UTF-8 whatever the server
					// sends, and the WebView reads the body stream itself.
					return new WebResourceResponse(
							"text/html",
							"UTF-8",
							response.body().byteStream()
					);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				// Returning null after an IOException makes the WebView fetch the request on its
				// own.
				return null;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description,String failingUrl )
		{
			System.out.println("on error method::"+failingUrl);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Marks the load as a redirect so the matching onPageFinished leaves the dialog alone.
			webViewPreviousState = PAGE_REDIRECTED;
			myWebView.loadUrl(url);
			// Returning true tells the WebView that the app already handled the navigation through
			// loadUrl.
			return true;
		}
		};
	}
	
	@Override
	protected void onDestroy() 
    {
		// The WebView is destroyed before super.onDestroy so its native resources are released
		// while the activity still exists.
		if(myWebView != null){
			myWebView.destroy();
		}
		super.onDestroy();
	}
	
	private void initialize(){
		_btnBack = (Button) this.findViewById(R.id.Button02);
		_btnTrip = (ImageButton) this.findViewById(R.id.imageButton11);
		_btnback = (ImageButton) this.findViewById(R.id.back);
		// reportview.xml, shared with the loss's Report tab, starts gone the buttons that only this screen uses.
		for (int id : new int[]{R.id.Button02, R.id.imageButton11, R.id.back, R.id.Button01, R.id.Button03, R.id.ImageButton01}) {
			findViewById(id).setVisibility(View.VISIBLE);
		}
		// The top back image button and the hardware Back key both lead to TripSelectActivity.
		_btnback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.changeActivity(ReportViewerActivity.this, TripSelectActivity.class);
			}
		});
		_btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Chooses the back target from _prevClass, falling back to the export tab.
				if (_prevClass == null)
					Utils.changeActivity(ReportViewerActivity.this, new Intent(ReportViewerActivity.this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
				else
					Utils.changeActivity(ReportViewerActivity.this, _prevClass);
			}
		});
		_btnHome = (Button) this.findViewById(R.id.Button01);
		_btnHome.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Utils.changeActivity(ReportViewerActivity.this, HomeDrawerActivity.class);
			}
		});
		_btnWkFlow = (Button) this.findViewById(R.id.Button03);
		_btnWkFlow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Opens a new workflow dialog on every tap.
					new WorkflowDialog(ReportViewerActivity.this).show();
			}
		});
		_btnTrip.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utils.changeActivity(ReportViewerActivity.this, TripSelectActivity.class);
			}
		});
		_btnNext = (Button) this.findViewById(R.id.ImageButton01);
		_btnNext.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (_nextClass == null)
					Utils.changeActivity(ReportViewerActivity.this, HomeDrawerActivity.class);
				else
					Utils.changeActivity(ReportViewerActivity.this, _nextClass);
			}
		});

	}
	
    private void viewReport()
    {
    	String lossId = CachedInfo._lossId;
    	// A version below 1, such as 0, sends the user straight to the export popup.
    	int version = Utils.getLossVersion(lossId);
        if(version >= 1)
        {
        	boolean isDirty = Utils.isLossDirty(lossId);
        	// Unexported local changes must go to the cloud first, so a dirty loss also gets the
        	// popup.
        	if(isDirty)
        		showExportPopup();
        	else
        	{
        		// Without a connection nothing loads and no message is shown; the WebView keeps
        		// whatever it showed before.
        		if (InetConnectionUtils.isInetConnectionAvailable(ReportViewerActivity.this))
        			myWebView.loadUrl(_url);
        	}
        }
        else
        	showExportPopup();
    }
    
	private void showExportPopup()
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportViewerActivity.this);
        StringBuilder sb = new StringBuilder();
        sb.append("<div align='center'><com.fenrotix.font color='blue'> <b>Warning</b></com.fenrotix.font></div>");
        builder.setTitle(Html.fromHtml(sb.toString()));
        // The same builder is reused for the message after the title has been built from it.
        sb.setLength(0);
        sb.append("<com.fenrotix.font color='black'>")
          .append("There is data in your local MICA app that has not been exported to MICA cloud. Please export the data first to produce the most up-to-date report. ")
          .append("Please click <b>Export</b> below to go to the export page or <b>Cancel</b> to discontinue. This requires Internet connection.")
          .append("</com.fenrotix.font>");
        builder.setMessage(Html.fromHtml(sb.toString())).setPositiveButton("Export", new DialogInterface.OnClickListener()
        {
			@Override
            public void onClick(DialogInterface dialog, int which)
			{
				// Opens the same export tab target as the back button uses when _prevClass is
				// null.
				Utils.changeActivity(ReportViewerActivity.this, new Intent(ReportViewerActivity.this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
            }
        }).setNegativeButton("Cancel",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	// Cancel still loads the report if online, even though it may not include the
            	// local changes.
            	if (InetConnectionUtils.isInetConnectionAvailable(ReportViewerActivity.this))
            		myWebView.loadUrl(_url);
            }
        });		
		builder.show();
	}
    
    class ChromeClient extends WebChromeClient
    {
    }
    
    /**
     * Called from onLoadResource for download URLs; each call starts a new task, and exceptions
     * are only printed.
     */
    public void downloadFile(final String url){
    			try{
    				new DownloadTask().execute(url);
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    }
    
    /**
     * Example: for 'attachment; filename="Report 1.pdf"', skipping ten characters from "filename="
     * passes the opening quote, and reading up to the next quote gives Report 1.pdf. That name
     * ends with pdf, so it goes through Utils.replaceInvalidChar. Other names, or a missing
     * closing quote that throws from substring, give temp.pdf.
     */
    private String getFileName(String contentDisposition){
    	String fileName = "temp.pdf";
    	if(StringUtil.isEmpty(contentDisposition)){
    		return fileName;
    	}
    	try{
    		int sidx = contentDisposition.indexOf("filename=");
        	fileName = contentDisposition.substring(sidx+10,contentDisposition.indexOf("\"",sidx+10)).trim();
        	if(!fileName.endsWith("pdf")){
        		fileName = "temp.pdf";
        	}else{
        		fileName = Utils.replaceInvalidChar(fileName);
        	}
    	}catch(Exception ex){
    		ex.printStackTrace();
    		fileName = "temp.pdf";
    	}
    	return fileName;
    }
    
    class DownloadTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Shown in onPreExecute on the UI thread and dismissed in onPostExecute.
		 */
		ProgressScreenDialog pdlg;
		/**
		 * Written in doInBackground and read in onPostExecute to build the path for the viewer.
		 */
		String _fileName;
		@Override
		public void onPreExecute()
		{
			pdlg = new  ProgressScreenDialog(ReportViewerActivity.this, "Downloading file...");
			pdlg.show();
		}

		@Override
		protected String doInBackground(final String... urls)
		{
			
				try
				{
					URL source = new URL(urls[0]);
					HttpsURLConnection conn = Utils.getUrlConnection(source);
					InputStream input = null;
					try
					{
                    // Asking for the header fields sends the request and reads the response
                    // headers.
                    Map<String, List<String>> headers = conn.getHeaderFields();
                    System.out.println("Request properties::" + headers);
                    // The fixed name means each download replaces the previous temp.pdf.
                    _fileName = "temp.pdf";
                    // For an error status getInputStream throws; the outer catch then turns this
                    // into FAILED.
                    input = conn.getInputStream();
                    String fileType = conn.getContentType();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        // The MICAREPORTS folder is created under external storage, while the file
                        // is written to the external storage root.
                        String fullPath = Environment.getExternalStorageDirectory() + "/MICAREPORTS";
                        File f = new File(fullPath);
                        if (!f.exists())
                        {
                            f.mkdirs();
                        }
                            System.out.println("content type::" + fileType);
                            FileOutputStream fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/" + _fileName));
                            BufferedOutputStream b = new BufferedOutputStream(fos, 2048);
                            try
                            {
                            byte[] data = new byte[2048];
                            int count;
                            // Copies the stream in 2048-byte chunks until read returns -1 at end
                            // of stream.
                            while ((count = input.read(data, 0, 2048)) != -1) {
                                b.write(data, 0, count);
                            }
                            b.flush();
                            }
                            finally
                            {
                            // Closing the buffered stream also closes the FileOutputStream under
                            // it.
                            b.close();
                            }
                            // A response code other than 200 skips this return and falls through
                            // to FAILED.
                            return "SUCCESS";
                    }
					}
					finally
					{
						// The finally block runs after the SUCCESS return too, so the input is
						// closed and the connection released in every case.
						if (input != null)
						{
							input.close();
						}
						conn.disconnect();
					}
				}catch(Throwable e)
				{
					e.printStackTrace();
				}
			return "FAILED";
		}

		@Override
		public void onPostExecute(final String result)
		{
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable at
			// once.
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					// If the dialog was never created, neither the viewer nor the failure message
					// appears.
					if (pdlg != null) {
							pdlg.dismiss();
							pdlg.cancel();
						if ("SUCCESS".equalsIgnoreCase(result)) {
							// Opens the same path that doInBackground wrote to, with the PDF MIME
							// type.
							Utils.invokeDocViewer(ReportViewerActivity.this,Environment.getExternalStorageDirectory() + "/" + _fileName, "application/pdf");
						} else
							Utils.showMessage1(ReportViewerActivity.this, "Download failed...");
					}
				}
			});
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to TripSelectActivity; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Utils.changeActivity(ReportViewerActivity.this, TripSelectActivity.class);
			return true;
		}
		return false;
    }
    
    class JsObject {
	    @Override
	    @JavascriptInterface
		public String toString() { return "injectedObject"; }
	}
    
    /**
     * Has the same dialog and state handling as the client from buildClient, but without the
     * home-page case, request interception or SSL logging.
     */
    private class MyWebViewClient extends WebViewClient
    {
    	ProgressDialog dialog;
		private int webViewPreviousState;
		private final int PAGE_STARTED = 0x1;
		private final int PAGE_REDIRECTED = 0x2;
		@Override
		public void onPageFinished(WebView view, String url)
		{
			if (webViewPreviousState == PAGE_STARTED)
			{
				try
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
				} catch (Throwable e)
				{
					e.printStackTrace();
				}
				dialog = null;
			}
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// Unlike buildClient's client, every page sets the started state here, including the
			// report home page.
			webViewPreviousState = PAGE_STARTED;
			if (dialog == null || !dialog.isShowing())
			{
				dialog = ProgressDialog.show(ReportViewerActivity.this, "", "Loading page", true, true,
						new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog){}
						});
			}
		}

		@Override
		public void onLoadResource(WebView view, String url){
			System.out.println("load resource called="+url);
			if(StringUtil.toString(url).toUpperCase().contains("DOWNLOADDOCUMENT.EVENT")){
				downloadFile(url);
			}else if(StringUtil.toString(url).contains("GetReportHomePage_M.event")){
				Utils.loadUrlnWebView(view,url);
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,String description,String failingUrl )
		{
			System.out.println("on error method::"+failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			webViewPreviousState = PAGE_REDIRECTED;
			myWebView.loadUrl(url);
			return true;
		}
    };
}
