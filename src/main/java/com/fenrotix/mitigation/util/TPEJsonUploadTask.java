/*
 * Posts one third-party-equipment JSON body in the background, then records the outcome locally.
 * doInBackground builds the URL with a header from SupervisorInfo and returns the server's
 * response, or an empty string if the post throws. onPostExecute then takes one of two paths. It
 * marks the matching ThirdPartyEquipmentCurrentLocations row synched, or, when HttpUtils rejects
 * the response, it inserts the body under a new GUID into TPEUploadQueue so that a later run can
 * send it again.
 */
package com.fenrotix.mitigation.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

class TPEJsonUploadTask extends AsyncTask<String, Integer, String> {

	private String jsonBody;
	private String equimentUniqueId;
	private String siteUniqueId;
	private String url;

	TPEJsonUploadTask(String jsonBody, String equipmentUniqueId,
			String siteUniqueId) {
		this.jsonBody = jsonBody;
		this.equimentUniqueId = equipmentUniqueId;
		this.siteUniqueId = siteUniqueId;
	}

	@Override
	protected String doInBackground(String... args) {
		url = Constants.SERIVCE_URL;
		url = url + "?header=" + getHeader();
		// If the post throws, this empty string is what reaches onPostExecute, where
		// HttpUtils.isValidResponseFromServer judges it like any other response.
		String response = "";
		try {
			response = HttpUtils.getHttpPostResponse(url, this.jsonBody.getBytes());
		} catch (Throwable e) {
		}
		return response;
	}

	private String getHeader() {
		return StringUtil.getUrlHeader(
				SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password,
				"MOVE_THIRDPARTY_EQUIPMENT",
				SupervisorInfo.supervisor_franchise,
				SupervisorInfo.supervisor_pri_acct_cd, "");
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// This runs on the UI thread after doInBackground returns. Any exception not caught by
			// the inner blocks is printed rather than propagated.
			if (!HttpUtils.isValidResponseFromServer(result)) {
				// keep the failed upload in the queue for a later retry
				final ContentValues val = new ContentValues();
				final String guid = StringUtil.getGuid();
				val.put("GUID_TX", guid);
				val.put("EquipmentUniqueId", equimentUniqueId);
				val.put("SiteUniqueId", siteUniqueId);
				val.put("JsonBody", jsonBody);
				val.put("TimeStamp", StringUtil.getUTCTime2());
				
				SQLiteStatement queueStm = null;
				// The compiled statement binds each value, so quotes inside the JSON are stored as
				// they are. bindString throws on a null argument, for example a null site id, and
				// the catch absorbs that, so no queue row is written in that case. The finally
				// block closes the statement on every path.
				try{
					queueStm = DBInitializer.getDbHelper().db.compileStatement("INSERT INTO TPEUploadQueue(GUID_TX,EquipmentUniqueId,SiteUniqueId,JsonBody,TimeStamp) VALUES(?,?,?,?,?)");
					queueStm.clearBindings();
					queueStm.bindString(1, guid);
					queueStm.bindString(2, equimentUniqueId);
					queueStm.bindString(3, siteUniqueId);
					queueStm.bindString(4, jsonBody);
					queueStm.bindString(5, StringUtil.getUTCTime2());
					queueStm.executeInsert();
			    }catch(Throwable e){
			    }finally{
			    	if (queueStm != null) {
			    		queueStm.close();
			    	}
			    }
			} else {
				// After a successful post, only the location row is marked synched. Nothing is
				// queued.
				try {
					final String[] args = { equimentUniqueId, siteUniqueId };
					final ContentValues val = new ContentValues();
					val.put("Synched", "1");
					DBInitializer.getDbHelper().updateRow2(
							"ThirdPartyEquipmentCurrentLocations", val,
							"EquipmentUniqueId=? AND SiteUniqueId=?", args);
				} catch (Throwable ignore) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
