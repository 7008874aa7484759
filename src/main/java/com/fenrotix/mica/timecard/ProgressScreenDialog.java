/*
 * Dialog showing a title and one message line from R.layout.progresspopup; setTitleMessage posts
 * the text change to the owning activity's UI thread, so any thread can call it.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenrotix.mitigation.R;

public class ProgressScreenDialog extends Dialog{
	private TextView _tvMsgText;
	private Activity _act;
	
	public ProgressScreenDialog(Context context,String titleMsg) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		_act=(Activity)context;
		this.setTitle(titleMsg);
		this.setContentView(R.layout.progresspopup);
		_tvMsgText=(TextView)this.findViewById(R.id.TextView01);
	}
	
	public  void setTitleMessage(final String title){
		_act.runOnUiThread(new Runnable() {
			public void run() {
				_tvMsgText.setText(title);			
			}
		});
	}

}
