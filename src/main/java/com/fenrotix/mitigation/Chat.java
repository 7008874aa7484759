/*
 * Shows the supervisor's name, email and phone from static SupervisorInfo fields, and opens a
 * ChatActivity dialog with that text when the pre-chat button is pressed. The "from" intent extra
 * read at the end of onCreate decides where the Back key leads.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class Chat extends Activity {
	Spinner help;
	Button bchat;
	TextView tvacc, tvurl, tvph;
    private String _from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, since window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entry_activity);
	
		tvacc = (TextView) findViewById(R.id.acc);
		
		// A null name field is shown as the word "null" by string concatenation.
		tvacc.setText(SupervisorInfo.supervisor_first_name + " " + SupervisorInfo.supervisor_last_name);
		
		tvurl = (TextView) findViewById(R.id.url);
		tvurl.setText(StringUtil.getDecodedData1(SupervisorInfo.supervisor_email));
		
		tvph = (TextView) findViewById(R.id.ph);
		tvph.setText(StringUtil.getDecodedData1(SupervisorInfo.supervisor_phone));

		bchat = (Button) findViewById(R.id.buttonMandatoryPreChat);

		bchat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat dialog gets the text shown on screen, set from SupervisorInfo when this
				// activity was created.
				new ChatActivity(Chat.this, tvacc.getText().toString(),
						tvurl.getText().toString(), tvph.getText().toString()).show();
			}
		});

        // With no intent extras, b is null and getString throws; the catch leaves _from null.
        try {
            Bundle b = getIntent().getExtras();
            _from = b.getString("from");
        }catch (Exception e){e.printStackTrace();}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
             // Calling equalsIgnoreCase on the literal makes a null _from safe; it falls to the
             // else branch.
             if("CHAT".equalsIgnoreCase(_from))
                 finish();
             else Utils.changeActivity(this, HomeDrawerActivity.class);
		} 
		// super.onKeyDown is never called, and false reports every key, Back included, as
		// unhandled.
		return false;
	}
 }
