/*
 * Activity hosted as a tab whose header text opens the report only after checking the current
 * loss, found through the "LOSSID" key. If Utils.getLossVersion gives less than 1, or
 * Utils.isLossDirty reports unexported changes, it shows an export warning. The warning's Export
 * button switches the parent QuickmenuTabActivity to the export tab. The home button and the back
 * key both pass the parent and this activity to Utils.goToHomeScreen.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;

public class ReportTabActivity extends Activity {

    private TextView _tvLink;
    private ImageButton _imgBtnHome;

    /**
     * Builds a new dialog on each call; Html.fromHtml renders the <b> tags so the button names
     * show in bold inside the message.
     */
    private void showExportPopup() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ReportTabActivity.this);
        alertDialog.setTitle("Warning.");
        alertDialog.setMessage(Html.fromHtml("There is data in your local MICA app that has not been exported to MICA cloud. Please export the data first to produce the most up-to-date report. Please click <b>Export</b> below to go to the export page or <b>Continue</b> to continue anyway. This requires Internet connection."));

        alertDialog.setPositiveButton("Export", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// getParent() must be a QuickmenuTabActivity, or this cast throws
            	// ClassCastException when Export is pressed.
            	QuickmenuTabActivity qmTabAct = (QuickmenuTabActivity) getParent();
                    qmTabAct.setCurrentTab(CachedInfo._exportTabActivity);
            }
        });

        alertDialog.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reporttab);
        _tvLink = (TextView) findViewById(R.id.textViewDcHdr);

        _tvLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String lossKey=Utils.getKeyValue("LOSSID");
                int ver=Utils.getLossVersion(lossKey);
                // A version of 0 or below always takes the else branch and warns, dirty or not;
                // only version 1 or higher with no dirty flag skips the dialog.
                if(ver >= 1) {
                    boolean isDirty = Utils.isLossDirty(lossKey);
                    if (isDirty) {
                        showExportPopup();
                    } else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getReportURL()));
                    }
                }
                else
                {
                    showExportPopup();
                }
            }
        });

        _imgBtnHome = (ImageButton) findViewById(R.id.BtnDtHome);

        _imgBtnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Utils.goToHomeScreen(getParent(), ReportTabActivity.this);
            }
        });
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){
			Utils.goToHomeScreen(getParent(), this);
			// Returning true consumes Back so the default finish does not run; every other key
			// returns false without calling the superclass.
			return true;
		}
		return false;
	}
	
}
