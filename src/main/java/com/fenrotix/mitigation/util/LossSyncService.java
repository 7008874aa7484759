/*
 * Downloads loss version updates and writes them into the local LOSS table. The request header is
 * built from SupervisorInfo's static credentials, and a reply is parsed only when it is non-empty
 * and contains "true" in any case. Each LOSS_UPDATE_VERSION element is compared with the stored
 * version before its row's version and status are rewritten by GUID. If any server version was
 * newer, one notification opening UpdatedLossSelectActivity is shown. Exceptions are printed and
 * swallowed.
 */
package com.fenrotix.mitigation.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.fenrotix.mitigation.UpdatedLossSelectActivity;
import com.fenrotix.mitigation.beans.LossUpdateVersion;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LossSyncService extends IntentService {

	NotificationManager notificationManageDwldr=null;
		
	public LossSyncService() {
		super("Loss Sync");
	}

	/**
	 * Runs on the IntentService worker thread, so the blocking HTTP post stays off the main
	 * thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String response = HttpUtils.getHttpPostResponse(Constants.SERIVCE_URL+"?header="+getHeader("DOWNLOADLOSSUPDATEVERSION"), new StringUtil().getLossSyncXml());
			if (!StringUtil.isEmpty(response) && response.toLowerCase().indexOf("true") >= 0) {
				parseAndUpdateLossInfo(response);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Credentials are read at call time; only the franchise is escaped with forXML.
	 */
	private String getHeader(String cmd) {
		return StringUtil.getUrlHeader(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, cmd,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey);
	}

	
	/**
	 * Children match by local or node name, ignoring case; a child that is absent leaves its
	 * setter uncalled.
	 */
	private void parseAndUpdateLossInfo(String response) {
		try {

			Document doc = ParsingUtil.getXmlDocument(response);
			NodeList itemList = doc.getElementsByTagName("LOSS_UPDATE_VERSION");
			int noOfItem = itemList.getLength();
			ArrayList<LossUpdateVersion> lossList=new ArrayList<LossUpdateVersion>();
			for (int i = 0; i < noOfItem; i++) {
				Node item = itemList.item(i);
				NodeList childNodes = item.getChildNodes();
				LossUpdateVersion version=new LossUpdateVersion();
				int c = childNodes.getLength();
				for (int j = 0; j < c; j++) {
					Node n = childNodes.item(j);
					if("GUID_TX".equalsIgnoreCase(n.getLocalName()) || "GUID_TX".equalsIgnoreCase(n.getNodeName()))
					{
						version.setGuid(n.getTextContent());
					}
					
					if ("VERSION_ID_NB".equalsIgnoreCase(n.getLocalName()) || "VERSION_ID_NB".equalsIgnoreCase(n.getNodeName())) {
						version.setVersionNum(n.getTextContent());
					}
					
					if("STATUS".equalsIgnoreCase(n.getLocalName()) || "STATUS".equalsIgnoreCase(n.getNodeName())) {
						version.setStatus(n.getTextContent());
					}
				}
				// For example, STATUS "true" with version 5 stores 1; any other status stores 0.
				boolean status=false;
				// Compared before the UPDATE below, so the stored version it reads is still the
				// old one.
				if(isServeVersionGreater(version.getVersionNum(), version.getGuid())){
					lossList.add(version);
				}
				if("TRUE".equalsIgnoreCase(version.getStatus())){
					status=true;
				}
				// versions 0 and 1 never set the status flag
				if("0".equalsIgnoreCase(version.getVersionNum()) || "1".equalsIgnoreCase(version.getVersionNum())) {
					status=false;
				}
				Log.d("LOSSSYNCSERVICE:Status",String.valueOf(status));
				// A null or non-numeric version throws here, and the catch skips that row's
				// update. The GUID is bound as an argument, while both numbers are built into the
				// SQL text.
				try{
					long versionNum = Long.parseLong(version.getVersionNum().trim());
					String query="UPDATE LOSS SET VERSION_ID_NB="+versionNum+",STATUS="+(status?1:0)+" WHERE GUID_TX=?";
					DBInitializer.getDbHelper().tryExecuteWithArgs(query, version.getGuid());
				}catch(Throwable e){
					continue;
				}
			}
			if(lossList.size()>0)
			showUpdateNotification();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * A missing row or a version that fails to parse counts as 0. Server "3" with no stored row
	 * gives true, and an unparsable server version gives false unless the stored one is negative.
	 * Versions beyond int range also fail to parse here, though the UPDATE parses them as long.
	 */
	private boolean isServeVersionGreater(String serverVersionStr,String guid) {
		
		String query = "select VERSION_ID_NB from loss where guid_tx=?";
		String[] selectionArgs = { guid };
		int phoneVersion, serverVersion;
		phoneVersion = 0;
		serverVersion = 0;
		Cursor c = null;
		boolean mark = false;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			c = db.rawQuery(query, selectionArgs);
			if (c.moveToNext()) {
				String ver=c.getString(0);
				try {
					phoneVersion = Integer.parseInt(ver);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		try {
			serverVersion = Integer.parseInt(serverVersionStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (serverVersion > phoneVersion) {
			mark = true;
		}
		
		return mark;
	}
	
	private void showUpdateNotification()
	{
		try {
			playSound();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Intent notificationIntent = new Intent(LossSyncService.this, UpdatedLossSelectActivity.class);
		notificationIntent.putExtra("Message","Loss updated");
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0, so the new
		// extra is delivered. Newer Android targets require an explicit mutability flag such as
		// FLAG_IMMUTABLE.
		int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent issuePendingIntent = PendingIntent.getActivity(LossSyncService.this, 0,notificationIntent, flags);
		String msg = "Loss Information";
		NotificationHandler.buildNotification(LossSyncService.this, "Notification",msg, issuePendingIntent);
	}
	
	private void playSound() {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(this, notification);
			r.play();
		} catch (Exception e) {
			// the sound is optional; failures are ignored
		}
	}
}
