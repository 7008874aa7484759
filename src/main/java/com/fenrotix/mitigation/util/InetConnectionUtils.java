package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network availability checks used before any server call.
 */
public class InetConnectionUtils {

	public static boolean isInetConnectionAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showInetConnectionError(Activity act) {
		new AlertDialog.Builder(act).setTitle("Information")
				.setMessage("Internet connection is not available. Please try again later.")
				.setPositiveButton("Ok", null).show();
	}
}
