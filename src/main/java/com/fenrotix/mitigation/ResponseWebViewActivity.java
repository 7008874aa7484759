/*
 * Activity that opens a page from the "URL" extra in a WebView. When that extra is empty and "MSG"
 * is not, it shows the message as a toast; with both empty, only the header is shown. The header
 * row names the current loss and its owner and is hidden when the header config is "0". While a
 * page loads, WVCLT keeps one progress dialog on screen. The back image closes the activity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class ResponseWebViewActivity extends Activity {
	private WebView _wView;
	private String _responseUrl;
	private String _responseMsg;
	ProgressDialog pdlg;
	private ImageView ivBack;

	public ResponseWebViewActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		_wView = (WebView) findViewById(R.id.psywebview);
		// getExtras() is used without a null check, so the starting intent must carry extras.
		_responseUrl = getIntent().getExtras().getString("URL");
		_responseMsg = getIntent().getExtras().getString("MSG");
		if(StringUtil.isEmpty(_responseUrl)==false){
			loadUrl();
		}else if(StringUtil.isEmpty(_responseMsg)==false){
			showPopup();
		}
		setTitle("Help");
		setHeaderTitle();


		ivBack = findViewById(R.id.imageView);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadUrl() {
		// Cache and history are cleared first so each opening fetches the page fresh, with no back
		// history from earlier loads.
		_wView.clearCache(true);
		_wView.clearHistory();

		Utils.loadUrlInWebView(_wView, _responseUrl);

		_wView.getSettings().setJavaScriptEnabled(true);
		_wView.setWebViewClient(new WVCLT());
	}

	private void setHeaderTitle() {
		TableRow trHdr = (TableRow) findViewById(R.id.tableRowHdr);
		TextView tvHdr = (TextView) findViewById(R.id.textView1);
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

		if (loss != null) {
			tvHdr.setText("Loss#" + loss.get_loss_nm() + " {Owner:" + loss.Name() + "}");
		} else {
			tvHdr.setText("");
		}

		// Only the exact string "0" hides the row; null or any other value shows it.
		trHdr.setVisibility("0".equals(GenericDAO.getShowHeaderConfig()) ? View.GONE : View.VISIBLE);

	}

	private void showPopup(){
		Utils.showToast(this,_responseMsg);
	}
	class WVCLT extends WebViewClient
	{

		@Override
		public void onPageFinished(WebView view, String url) {
			try{
				if(pdlg!=null && pdlg.isShowing()){
					pdlg.dismiss();
				}
			}catch (Throwable t){
				t.printStackTrace();
			}

			// Cleared even if dismiss failed, so the next onPageStarted builds a new dialog.
			pdlg=null;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Reuses the existing dialog when another page start fires before the page finishes,
			// such as on a redirect.
			if(pdlg==null) {
				try {
					pdlg=new ProgressDialog(ResponseWebViewActivity.this);
					pdlg.setMessage("Please Wait...");
					pdlg.show();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

}
