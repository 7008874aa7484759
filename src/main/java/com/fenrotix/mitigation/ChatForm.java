/*
 * Shows the signed-in supervisor's name, email and phone, read from SupervisorInfo's static
 * fields, and opens the chat SDK's chat screen when the chat button is pressed.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

public class ChatForm extends Activity {
	TextView tvacc,tvurl,tvph;
	private String _from;
	Spinner help;
	Button bchat;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.entry_activity);
		 
		 tvacc=(TextView) findViewById(R.id.acc);
		 // Java string concatenation turns a null first or last name into the text "null".
		 tvacc.setText(SupervisorInfo.supervisor_first_name + " " + SupervisorInfo.supervisor_last_name);
		 
		 tvurl=(TextView) findViewById(R.id.url);
		 tvurl.setText(SupervisorInfo.supervisor_email);
		 
		 tvph=(TextView) findViewById(R.id.ph);
		 tvph.setText(SupervisorInfo.supervisor_phone);
		 
		 bchat=(Button)findViewById(R.id.buttonMandatoryPreChat);
		 
		 bchat.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View view) {
					 // Any throwable from building the visitor info or starting the chat screen is
					 // printed and swallowed, so the form stays open.
					 try {
							new VisitorInfo.Builder().name("Visitor name").email("visitor@example.com").phoneNumber("0123456789").build();

				            Intent i = new Intent(ChatForm.this, ZopimChatActivity.class);
				  		  startActivity(i);

								} catch (Throwable e) {
									e.printStackTrace();
									
								}
	
				}
			});
	}
	
}
