/*
 * Keeps a JSON body given at construction. Its background step returns an empty string, and its
 * completion step takes no action.
 */
package com.fenrotix.mitigation.util;

import android.os.AsyncTask;

public class TPEJsonUploadHandler extends AsyncTask<String, Integer, String> {
	private String serviceName;
	private String jsonBody;
	private String equipmentUniqueId;
	private String siteUniqueId;

	public TPEJsonUploadHandler(String jsonBody) {
		this.jsonBody = jsonBody;
	}

	@Override
	protected String doInBackground(String[] params) {
		return "";
	}

	@Override
	public void onPostExecute(String result) {
	}
}
