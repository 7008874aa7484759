/*
 * Displays text received in an intent as an alert dialog and closes the activity when Ok is
 * pressed.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenrotix.mitigation.util.string.StringUtil;

/**
 * Shows the response passed in the "RESPONSE" extra in a popup whose Ok
 * button closes the activity.
 */
public class ExportNotifierActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		// Missing extras throw here and are swallowed; that case and an empty response both leave
		// the activity open with no dialog.
		String response = getIntent().getExtras().getString("RESPONSE");
		if(!StringUtil.isEmpty(response)){
			showPopup(response);
		}
		}catch(Exception e){
		}
	}

	private void showPopup(String msg){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Information");
			builder.setMessage(msg);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
				 	}
				});
			builder.show();
		}catch(Throwable t){
			
		}
	}
}
