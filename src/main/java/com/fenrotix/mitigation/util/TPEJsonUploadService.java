/*
 * Sends pending third-party-equipment uploads on the IntentService worker thread. For each record
 * that GenericDAO.getJsonUploadInfo returns, it posts the stored JSON body to the service URL with
 * a header built from the static SupervisorInfo credentials. When HttpUtils accepts the response,
 * the matching location row is marked synched and the TPEUploadQueue row with that GUID is
 * deleted. A failed or throwing post leaves its record untouched for a later run.
 */
package com.fenrotix.mitigation.util;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TPEJsonUploadInfo;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class TPEJsonUploadService extends IntentService {
	/**
	 * This field is replaced on each intent. IntentService handles intents one at a time, so two
	 * runs never share it.
	 */
	private ArrayList<TPEJsonUploadInfo> _uploadInfo;

	public TPEJsonUploadService() {
		super("JSON UPLOAD SERVICE");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		_uploadInfo = GenericDAO.getJsonUploadInfo();
		for (TPEJsonUploadInfo uploadInfo : _uploadInfo) {
			// The header is rebuilt for every item, so it reflects the SupervisorInfo values
			// current at that moment.
			String url = Constants.SERIVCE_URL + "?header=" + getHeader();
			try {
				String response = HttpUtils.getHttpPostResponse(url,
						uploadInfo.getJsonBody());
				if (HttpUtils.isValidResponseFromServer(response)) {
					updateJsonUploadQueue(uploadInfo);
				}
			} catch (Throwable e) {
			}
		}
	}

	private String getHeader() {
		return StringUtil.getUrlHeader(
				SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password,
				"MOVE_THIRDPARTY_EQUIPMENT",
				SupervisorInfo.supervisor_franchise,
				SupervisorInfo.supervisor_pri_acct_cd, "");
	}

	/**
	 * Each step has its own try. A failure while marking the row synched still lets the queue row
	 * be deleted, and the reverse also holds.
	 */
	private void updateJsonUploadQueue(TPEJsonUploadInfo info) {
		String[] whereArgs = new String[] { info.getEuqipmentUniqueId(),
				info.getSiteUniqueId() };
		try {
			final ContentValues queueValue = new ContentValues();
			queueValue.put("Synched", "1");
			
			DBInitializer.getDbHelper().updateRow2("ThirdPartyEquipmentCurrentLocations", queueValue, "EquipmentUniqueId=? AND SiteUniqueId=?", whereArgs);
		} catch (Throwable ignored) {
		}
		
		try {
			String[] guidArgs = new String[] { info.getGuidTx() };
			DBInitializer.getDbHelper().getWritableDatabase()
					.execSQL("DELETE FROM TPEUploadQueue WHERE GUID_TX =?", guidArgs);
		} catch (Throwable ignored) {
		}
	}
}
