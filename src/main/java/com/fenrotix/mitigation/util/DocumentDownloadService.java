/*
 * For each delivered intent, this background IntentService starts a fresh downloaded-id list on
 * its worker thread and reads the "docGuids" string extra into a field, ignoring any failure such
 * as absent extras.
 */
package com.fenrotix.mitigation.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class DocumentDownloadService extends IntentService {
	private static String _URL = Constants.SERIVCE_URL;
    private ArrayList<String> _downloadedGuids;
    private String _docGuids;
	
	public DocumentDownloadService() {
		super("Document download service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		_downloadedGuids = new ArrayList<String>();
		
		try {
			Bundle bundle = intent.getExtras();
			_docGuids = bundle.getString("docGuids");
		} catch (Throwable t){
			
		}
	}

}
