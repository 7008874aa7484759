/*
 * Shows a non-cancelable alert telling the user the login session has expired, and closes the
 * activity either when Ok is pressed or when a 15-second timer thread fires. Both paths delete the
 * stored expiry-popup key before calling finish. onDestroy dismisses the alert and interrupts the
 * timer.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;

public class TokenExpiredActivity extends Activity implements Runnable {

	/**
	 * The timer thread runs this activity's own run method.
	 */
	private Thread timerThread;
	private AlertDialog alertDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog();
		timerThread = new Thread(this);
		timerThread.start();
	}

	@Override
	protected void onDestroy() {
		// Dismissing the alert before the activity goes away keeps the dialog from outliving its
		// window.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (timerThread != null) {
			// Interrupting here stops the pending timer from calling finish on an activity that is
			// already being destroyed.
			timerThread.interrupt();
		}
		super.onDestroy();
	}

	private void showDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("MICA Alert");
		alertDialogBuilder
				.setMessage(
						"Your login session has expired. \nPlease login again to continue using MICA. Make sure to save your work before you Log Out.")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Utils.deleteKeyValue(Constants.EXPIRY_POPUP_KEY);
						finish();
					}
				});
		// Back presses and outside touches cannot close the alert, so only Ok or the timer end the
		// activity.
		alertDialogBuilder.setCancelable(false);
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	// Closes the alert on its own after 15 seconds
	@Override
	public void run() {
		try {
			Thread.sleep(15000);
		} catch (Throwable tb) {
			return;
		}
		// If the sleep is interrupted, the thread ends without closing the activity. finish runs on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.deleteKeyValue(Constants.EXPIRY_POPUP_KEY);
				finish();
			}

		});
	}
}
