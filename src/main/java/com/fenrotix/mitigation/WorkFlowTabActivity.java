/*
 * Shows one workflow tab as a header with the tab name above a WebView whose page address comes
 * from a remote service. Each time the fragment resumes and a connection is available, UrlLoader
 * sends a GET request built from the supervisor credentials, the current loss GUID and this tab's
 * code. It then loads the returned page into the web view or shows the server's message as a
 * toast. MyWebViewClient keeps followed links inside the same view. DownloadTask saves a file from
 * an HTTPS address to external storage, naming it with getFileName, and opens it in a PDF viewer.
 */
package com.fenrotix.mitigation;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class WorkFlowTabActivity extends Fragment {

	private String tabName;
	private String tabCode;
	private WebView myWebView;
	private TextView tvHeader;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.workflowtab, container, false);
		tvHeader = (TextView) rootView.findViewById(R.id.TextView01);
		// The arguments must carry "TABCODE" and "TABNAME"; the code is sent to the service as the
		// footer and the name only labels the header.
		tabCode = getArguments().getString("TABCODE");
		tabName = getArguments().getString("TABNAME");
		myWebView = (WebView) rootView.findViewById(R.id.psywebview);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new MyWebViewClient());
		
		String tabUrl = Constants.WO_TAB_URL1;
		
		tvHeader.setText(tabName);
		ImageButton btnhome = (ImageButton) rootView.findViewById(R.id.BtnDtHome);
		// The cast means this fragment must be hosted by QuickmenuTabActivity, or a tap fails with
		// a ClassCastException.
		btnhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QuickmenuTabActivity) getActivity()).goToHomeScreen();
			}
		});

		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume rather than once in onCreateView, so the tab page is requested
		// again whenever the user comes back to it.
		if (InetConnectionUtils.isInetConnectionAvailable(getActivity())) {
			new UrlLoader(tabCode).execute(Constants.SERIVCE_URL);
		} else {
			Utils.showToast(getActivity(), "Not connected to internet.");
		}
	}

	private class MyWebViewClient extends WebViewClient {
		final int PAGE_STARTED = 1;
		final int PAGE_REDIRECTED = 2;
		ProgressDialog dialog;
		private int webViewPreviousState;

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// The dialog is dismissed and released only when the last recorded state is
			// PAGE_STARTED; a failing dismiss is logged instead of ending the callback.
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
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true after loading the link into myWebView keeps navigation in this view
			// instead of handing the link to another app.
			webViewPreviousState = PAGE_REDIRECTED;
			myWebView.loadUrl(url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}

	class UrlLoader extends AsyncTask<String, Integer, String> {
		/**
		 * Built in a field initializer, so a UrlLoader must be constructed while the fragment is
		 * attached and getActivity() has a context for the dialog.
		 */
		ProgressDialog pdlg = new ProgressDialog(getActivity());
		private String tabCode;

		UrlLoader(String tabCode) {
			this.tabCode = tabCode;
		}

		@Override
		public String doInBackground(String... params) {
			// The header packs the supervisor's static credentials and account fields, the body is
			// the GUID of the loss stored under "LOSSID", and the footer is the tab code.
			String url = params[0] + "?header=" + StringUtil.getUrlHeader(SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, "GETREQUESTINFO",
					StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd,
					StringUtil.toString(SupervisorInfo.supervisor_lickey)) + "&body=" +
					GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").get_guid_tx() + "&footer=" + tabCode;

			String response;
			try{
				response = HttpUtils.getHttpGetResponse(url);
			}catch (Exception e){
				// An exception message is returned as the response, so onPostExecute sorts it
				// through the same validity check as a server reply.
				response = e.getMessage();
			}
			
			return response;
		}

		@Override
		public void onPreExecute() {
			pdlg.setMessage("Please Wait...");
			pdlg.show();
		}

		@Override
		public void onPostExecute(String result) {

			if (pdlg != null && pdlg.isShowing()) {
				pdlg.dismiss();
			}

			pdlg = null;

			// Once the fragment is detached there is no activity to show a toast or post to, so
			// the result is dropped after the dialog is closed.
			if (getActivity() == null) {
				return;
			}
			
			try {
				// A valid reply is parsed into the page URL to load; any other reply is parsed as
				// a message for the user, and a parsing exception is shown as its own message.
				if (HttpUtils.isValidResponseFromServer(result)) {
					final String webUrl = ParsingUtil.parseSuccessResponse(result);
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Utils.loadUrlInWebView(myWebView, webUrl);
						}
					});
				} else {
					final String msg = ParsingUtil.parseMessageResponse(result);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.showToast(getActivity(), msg);
						}
					});
				}
			} catch (final Exception e) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Utils.showToast(getActivity(),e.getMessage());
					}
				});
				e.printStackTrace();
			}
		}
	}
	

	class DownloadTask extends AsyncTask<String, Integer, String> {

		String fileName;

		ProgressScreenDialog pdlg;

		@Override
		public void onPreExecute() {
			pdlg = new ProgressScreenDialog(getActivity(), "Downloading file...");
			pdlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpsURLConnection urlConnection = null;
			InputStream inputStream = null;
			FileOutputStream fileStream = null;
			try {
				URL url = new URL(params[0]);
				urlConnection = Utils.getUrlConnection(url);
				// The name is read from the headers before the body stream is opened, and
				// getFileName falls back to "temp.pdf" when no usable name is present.
				String header = urlConnection.getHeaderField("Content-Disposition");
				fileName = getFileName(header);
		    	inputStream = urlConnection.getInputStream();
		    	urlConnection.getContentType();
		    	if (urlConnection.getResponseCode() == 200) {
				// Save under the same name the viewer is later pointed at
				String savePath = Environment.getExternalStorageDirectory() + "/" + fileName;
				File file = null;

				file = new File(savePath);
				fileStream = new FileOutputStream(file);
				
				BufferedOutputStream out = new BufferedOutputStream(fileStream, 2048);
				byte[] jpegData = new byte[2048];
				int len;
				// Copies in 2048-byte chunks until read returns -1, writing only the len bytes
				// actually read each time.
				while ((len = inputStream.read(jpegData, 0, 2048)) != -1) {
					out.write(jpegData, 0, len);
				}
				out.flush();
				out.close();
				// "SUCCESS" and "FAILED" are the only results, and onPostExecute compares against
				// the former.
				return "SUCCESS";
		    } else {
		    	return "FAILED";
		    }
			} catch (Throwable e) {
				return "FAILED";
			} finally {
				// Each close is guarded separately, so a failure closing the file still lets the
				// input stream close and the connection disconnect.
				try {
					if (fileStream != null) fileStream.close();
				} catch (Exception e) {
				}
				try {
					if (inputStream != null) inputStream.close();
				} catch (Exception e) {
				}
				if (urlConnection != null) urlConnection.disconnect();
			}
		}

		@Override
		public void onPostExecute(final String result) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Nothing is reported unless onPreExecute created the dialog.
					if (pdlg != null) {
						pdlg.dismiss();
						pdlg.cancel();

						if ("SUCCESS".equalsIgnoreCase(result)) {

							// Uses the same path as the save step, so the PDF viewer opens the
							// file just written.
							CachedInfo.REPORT_FILE_NAME = Environment.getExternalStorageDirectory() + "/" + fileName;
							Utils.invokeDocViewer(getActivity(), "application/pdf");
						} else {
							Utils.showToast(getActivity(), "Download failed...");
						}
					}
				}
			});
		}
	}

	private String getFileName(String header) {
		if (!StringUtil.isEmpty(header)) {
			try {
				// Adds 10 to skip the nine characters of "filename=" and the opening quote; for
				// attachment; filename="report.pdf" the match is at 12, so startIndex is 22, where
				// report.pdf begins.
				int startIndex = header.indexOf("filename=") + 10;
				// When no closing quote follows, endIndex is -1, substring throws, and the catch
				// falls through to "temp.pdf".
				int endIndex = header.indexOf("\"", startIndex);
				String file = header.substring(startIndex, endIndex).trim();
				// Only names ending in "pdf" are kept, with invalid characters replaced; all other
				// names become "temp.pdf".
				if (file.endsWith("pdf")) {
					return Utils.replaceInvalidChar(file);
				} else {
					return "temp.pdf";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return "temp.pdf";
	}
}
