/*
 * Shows the text passed in the RESULT extra in an Info dialog and closes the activity when Ok is
 * pressed.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ExportResponseActivity extends Activity{

	   public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        String msg=getIntent().getExtras().getString("RESULT");

            showExportResponse(msg);

	    }
	   
	   private void showExportResponse(String msg)
		{
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle("Info");
            d.setMessage(msg);
            // Ok finishes the whole activity, not just the dialog, because this screen has nothing
            // else to show.
            d.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});


			d.show();
		}
}
