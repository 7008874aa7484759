/*
 * Shows a support chat page in a title-less dialog. The constructor inflates the layout, makes the
 * close icon dismiss the dialog, and then builds the page. showHelpText reads an HTML asset and
 * fills its placeholders with the user's name, mail, phone and a service URL built from the access
 * code. It writes the result to a file in app-private storage and loads that file into the WebView
 * with JavaScript on. Any failure is logged, not thrown.
 */
package com.fenrotix.mitigation;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChatActivity extends Dialog{

	private Context _context;
	ProgressScreenDialog pdlg;
	ImageView ivClose;
	WebView wv;

	public ChatActivity(Context context,String username,String usermail,String userphone) {
		super(context);
	
		this._context=context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.livesupport);
		
		wv = (WebView) findViewById(R.id.psywebview);
		ivClose=(ImageView) findViewById(R.id.imageView1);
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Must run after wv is looked up, because showHelpText writes into it.
		showHelpText(username,usermail,userphone);
		
	}

	private void showHelpText(String username,String usermail,String userphone) {
		String itemDocBody = null;
		try {
			InputStream istr = _context.getAssets().open("zendeskchat2.html");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					istr));
			StringBuilder buf = new StringBuilder();
			String str;
			try {
				while ((str = reader.readLine()) != null) {
					// readLine drops line terminators, so lines are joined directly; "a\nb"
					// becomes "ab".
					buf.append(str);
				}
			} finally {
				reader.close();
			}
			// String.replace throws on a null replacement, so a null username, mail or phone ends
			// up in the catch below and nothing is loaded.
			itemDocBody = buf.toString().replace("@username", username)
					.replace("@useremail", usermail)
					.replace("@userphone", userphone)
					.replace("@seviceurl", "https://service.example/"+GenericDAO.getAccessCode());
			wv.clearCache(true);
			wv.clearHistory();
			wv.getSettings().setJavaScriptEnabled(true);
		File chatFile = new File(_context.getFilesDir(), "tempchat.html");
		// Opening without append truncates any earlier tempchat.html, so each dialog overwrites
		// the previous page.
		FileOutputStream outStr = new FileOutputStream(chatFile);
		
		String chatFilePath = chatFile.getAbsolutePath();
		try {
			// getBytes uses the platform default charset.
			outStr.write(itemDocBody.getBytes());
			outStr.flush();
		} finally {
			outStr.close();
		}

		WebSettings webSettings=wv.getSettings();   
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
		
		wv.loadUrl("file:///"+chatFilePath);
	
		} catch (Throwable t) {
			Log.e("ChatActivity", "Unable to show chat page", t);
		}
	}
}
