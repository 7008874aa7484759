/*
 * Fragment shown as the report tab of QuickmenuTabActivity that loads a report page into a WebView
 * and downloads documents the page requests. On each resume, and on each press of the Load button,
 * it checks connectivity and then runs loadPage. loadPage loads the report URL only when the
 * current loss has version 1 or higher and no unexported changes; otherwise it shows an export
 * warning whose Continue button loads the page anyway. MyWebViewClient keeps every navigation
 * inside the WebView, toggles a progress bar and hands download URLs to a DownloadTask. That task
 * saves the file to external storage and opens it in a PDF viewer.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.ssl.TLSSocketFactory;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

public class ReportViewActivity extends Fragment{

	private static final String TAG = "ReportViewActivity";
	private WebView myWebView;
	private View _rootView;
	private static final String JS_DIR = "/js/";
	private static final String JS_FILE = ".js";
	private static final String CSS_DIR = "/css/";
	private static final String CSS_FILE = ".css";
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";
	private String _videoUrl;
	private ImageButton btnVideo;
	int count = 0;

    private ProgressBar progressBar;

	@Override
	public void onResume() {
		super.onResume();
		
		// Records this tab's index under "QUICKMENUINDEX" on every resume, before the connectivity
		// check, so it is stored even when offline.
		Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._reportTabActivity));

        // When offline, only a toast appears and the WebView keeps whatever it showed before.
        if(InetConnectionUtils.isInetConnectionAvailable(getActivity())) {
            loadPage();
        } else {
            Utils.showToast(getActivity(), "You are not connected to internet");
        }
	}

	/**
	 * Only logs; results from started activities are not otherwise handled here.
	 */
	@Override
	public void onActivityResult(int i, int j, Intent intent) {
		Log.d("A","On activity result...");
	}
	
	private void showExportPopup() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle("Warning.");
		alertDialog.setMessage(Html.fromHtml("There is data in your local MICA app that has not been exported to MICA cloud. Please export the data first to produce the most up-to-date report. Please click <b>Export</b> below to go to the export page or <b>Continue</b> to continue any way. This requires Internet connection."));
		
		
		alertDialog.setPositiveButton("Export", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// getActivity() returns null once the fragment is detached, and the dialog can
				// outlive the fragment, hence the null check before switching tabs.
				QuickmenuTabActivity qmTabAct = (QuickmenuTabActivity) getActivity();
				if(qmTabAct!=null){
					qmTabAct.setCurrentTab(CachedInfo._exportTabActivity);
				}
			}
		});
			
		alertDialog.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Continue loads the report even though data is unexported or the loss version is
				// below 1.
				Utils.loadUrlInWebView(myWebView, _url);
			}
		});
		alertDialog.show();
	}

	/**
	 * Report address used by loadPage and by the Continue button; assigned in onCreateView.
	 */
	private String _url;
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		_rootView = inflater.inflate(R.layout.reportview, container, false);

		// Any exception from the lookup is dropped so the view is still built, and _videoUrl keeps
		// its previous value.
		try{
			_videoUrl=GenericDAO.getVideoLink("MOD_REPORT");
		}catch (Exception e){

		}

        progressBar = _rootView.findViewById(R.id.progressBar2);
        // The bar starts visible and is hidden again in MyWebViewClient.onPageFinished.
        progressBar.setVisibility(View.VISIBLE);

        myWebView = (WebView) _rootView.findViewById(R.id.reportwebview);
		WebSettings webSettings = myWebView.getSettings();

		// Both clients and JavaScript are set up here, before the first load, which happens only
		// later in onResume or from the Load button.
		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.setWebChromeClient(new ChromeClient());

		try {
			_url = getArguments().getString("URL");
		}
		catch(Throwable t){
		}

		// Whatever the "URL" argument held, _url ends up as Utils.getReportURL1(); a null
		// getArguments() throws above and is absorbed by the catch.
		_url = Utils.getReportURL1();
        webSettings.setJavaScriptEnabled(true);
        Button btnLoad = (Button) _rootView.findViewById(R.id.button1);
        // reportview.xml, shared with ReportViewerActivity, starts gone the Load Report and home buttons of this tab (its video
        // button this tab shows itself when a video link is stored).
        btnLoad.setVisibility(View.VISIBLE);

        btnLoad.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (InetConnectionUtils.isInetConnectionAvailable(getActivity())) {
                    loadPage();
                } else {
                    Utils.showToast(getActivity(), "You are not connected to internet");
                }
            }
        });

        ImageButton imgBtnHome = (ImageButton) _rootView.findViewById(R.id.BtnDtHome);
        imgBtnHome.setVisibility(View.VISIBLE);

        imgBtnHome.setOnClickListener(new View.OnClickListener() {
            // The hosting activity must be a QuickmenuTabActivity, or this cast throws.
            public void onClick(View v) {
                ((QuickmenuTabActivity) getActivity()).goToHomeScreen();
            }
        });

        btnVideo=(ImageButton)_rootView.findViewById(R.id.BtnVideo);
        // Hidden by default; shown below only when StringUtil.isEmpty reports a stored video link.
        btnVideo.setVisibility(View.GONE);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startVideo();
            }
        });

        if(StringUtil.isEmpty(_videoUrl)){
            btnVideo.setVisibility(View.GONE);
        }else{
            btnVideo.setVisibility(View.VISIBLE);
        }
		
		return _rootView;
	}
	
	/**
	 * start video dynamically
	 */
	private void startVideo(){
		Utils.startVideViewer(getActivity(), _videoUrl);
	}

    /**
     * Same gate as the header link in ReportTabActivity: a version of 1 or more with no dirty flag
     * loads _url directly, and any other state shows showExportPopup first.
     */
    private void loadPage(){
        String lossKey=Utils.getKeyValue("LOSSID");
        int ver=Utils.getLossVersion(lossKey);
        if(ver >= 1) {
            boolean isDirty = Utils.isLossDirty(lossKey);
            if (isDirty) {
                showExportPopup();
            } else {
                Utils.loadUrlInWebView(myWebView, _url);
            }
        }
        else
        {
            showExportPopup();
        }
    }
	
	class ChromeClient extends WebChromeClient{
	}
	
	private class MyWebViewClient extends WebViewClient
	{
		private OkHttpClient okHttp = new OkHttpClient.Builder()
				.sslSocketFactory(new TLSSocketFactory(), TLSSocketFactory.getTrustManager())
				.build();

		private final int PAGE_STARTED=1;
		private final int PAGE_REDIRECTED=2;

		private  int webViewPreviousState;

		ProgressDialog dialog;

		/**
		 * Every link the page follows is loaded into this same WebView. Returning true stops the
		 * WebView from also handling it, so no external browser opens.
		 */
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			webViewPreviousState=PAGE_REDIRECTED;
			myWebView.loadUrl(url);
			return true;
		}

		/**
		 * Called for each resource the page fetches. The download match ignores case:
		 * "downloadDocument.event?id=7" uppercases to contain "DOWNLOADDOCUMENT.EVENT" and starts
		 * a download. The report home page match is case-sensitive and reloads that URL through
		 * Utils.loadUrlInWebView.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			String furl=StringUtil.toString(url).toUpperCase();
			if(furl.contains("DOWNLOADDOCUMENT.EVENT")) {
				downloadFile(url);
			}else if(StringUtil.toString(url).contains("GetReportHomePage_M.event")){
				Utils.loadUrlInWebView(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
            if(webViewPreviousState==PAGE_STARTED) {
            	try {
            		dialog.dismiss();
            		
            	} catch (Throwable t) {
            		t.printStackTrace();
            	}
            	dialog = null;
            }
            try {
                // Any exception while hiding the bar is ignored, so the callback always returns
                // normally.
                progressBar.setVisibility(View.GONE);
            } catch (Throwable t){

            }

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Throwable t){

            }
		}
	}

	/**
	 * Creates a new DownloadTask per call because an AsyncTask can be executed only once;
	 * exceptions from starting it are printed and dropped.
	 */
	public void downloadFile(String url){
		try {
			DownloadTask dt=new DownloadTask();
			dt.execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getFileName(String disContentValue){
		String fName="temp.pdf";

		if(StringUtil.isEmpty(disContentValue)==false){
			try {
				int ind = disContentValue.indexOf("filename=") + 10;
				String tmp = disContentValue.substring(ind, disContentValue.indexOf("\"", ind)).trim();
				if (tmp.endsWith("pdf")) {
					fName = Utils.replaceInvalidChar(tmp);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return fName;
	}

	/**
	 * Downloads one URL on a background thread and returns "SUCCESS" or "FAILED"; onPreExecute and
	 * onPostExecute run on the UI thread around that work.
	 */
	class DownloadTask extends AsyncTask <String, Integer, String> {

		String _fileName;
		ProgressScreenDialog pdlg ;
		@Override
		public void onPreExecute(){
			// The dialog stays up until onPostExecute dismisses it, on success and failure alike.
			pdlg = new ProgressScreenDialog(getActivity(), "Downloading file...");
			pdlg.show();
		}

		@Override
		protected String doInBackground(String... workingPath) {
			HttpsURLConnection urlConnection = null;
			InputStream in = null;
			BufferedOutputStream bout = null;
			try{
				URL url = new URL(workingPath[0]);

				// The returned connection is typed as HttpsURLConnection, which lets
				// setSSLSocketFactory below apply to it.
				urlConnection = Utils.getUrlConnection(url);

				// Create a SSL Context, specifying that we want to use some version of TLS v1.
				SSLContext sslc = SSLContext.getInstance("TLSv1.2");

				if (sslc != null) {
					// Passing null key and trust managers makes the context use the platform
					// defaults, with the TLSv1.2 protocol requested above.
					sslc.init(null, null, new SecureRandom());

					// Set the URLConnection's SSLSocketFactory so that it'll use the settings
					// from our SSLContext object.
					urlConnection.setSSLSocketFactory(sslc.getSocketFactory());
				}

				// Every download is saved under this same name in the external storage root, so a
				// new one replaces the previous file.
				_fileName = "temp.pdf";
				in = urlConnection.getInputStream();

				// Error statuses already make HttpURLConnection.getInputStream throw above, ending
				// in the catch and returning "FAILED".
				String mType = urlConnection.getContentType();
				// Only status 200 writes a file; other 2xx codes fall through to "FAILED".
				if (urlConnection.getResponseCode() == 200) {
					File outFile = new File(Environment.getExternalStorageDirectory() + "/" + _fileName);
					FileOutputStream fos = new FileOutputStream(outFile);
					bout = new BufferedOutputStream(fos, 2048);

					byte[] buffer = new byte[2048];
					int len1 = 0;

					// Copies in 2048-byte chunks until read returns -1; a 5000-byte body takes
					// reads of 2048, 2048 and 904 bytes.
					while ((len1 = in.read(buffer, 0, 2048)) != -1) {
						bout.write(buffer, 0, len1);
					}
					bout.flush();
					bout.close();
					return "SUCCESS";
				}
			}catch (Throwable e){
			}finally{
				// Runs for every outcome, releasing the streams and the connection; errors while
				// closing are ignored.
				try { if (bout != null) bout.close(); } catch (Exception e) { }
				try { if (in != null) in.close(); } catch (Exception e) { }
				if (urlConnection != null) urlConnection.disconnect();
			}
			// Reached after any exception or any status other than 200.
			return "FAILED";
		}

		@Override
		public void onPostExecute(final String result){
			// After detach getActivity() is null, so only the progress dialog is closed.
			if (getActivity() == null) {
				if (pdlg != null) {
					pdlg.dismiss();
					pdlg.cancel();
				}
				return;
			}
			// onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
			// immediately.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if(pdlg !=null) {
						pdlg.dismiss();
						pdlg.cancel();
						if("SUCCESS".equalsIgnoreCase(result)) {
							// The saved path is stored in CachedInfo.REPORT_FILE_NAME before the
							// viewer is invoked with the PDF MIME type.
							CachedInfo.REPORT_FILE_NAME = Environment.getExternalStorageDirectory() + "/" + _fileName;
							Utils.invokeDocViewer(getActivity(), "application/pdf");
						}else{
							Utils.showToast(getActivity(), "Download failed...");
						}
					}
				}
			});
		}
	}

	class PageLoader extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... params) {
			getActivity().runOnUiThread(new Runnable() {
			     public void run() {
			    	 myWebView.loadUrl("http://www.yahoo.co.in");
			     }
			}); 
			return null;
		}
		
	}
	
}
