/*
 * On creation, posts a task to the UI thread that runs LossExportHandler with one empty-string
 * argument; no layout is set.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;

import com.fenrotix.mitigation.ui.event.LossExportHandler;

public class BasicActivity extends Activity {
	 public void onCreate(Bundle paramBundle)
	  {
		 super.onCreate(paramBundle);
		  runOnUiThread(new Runnable()  {
				@Override
				public void run() {
					new LossExportHandler(BasicActivity.this).execute(new String[] {
					""});
				}
			});
	  }

}
