/*
 * A timer task that reads the stored LOSSID key and passes it to Utils.updateImageVersion each
 * time it runs. The static _threadRunning flag is raised for the length of the run, so other code
 * can see that a pass is in progress. The private helpers build a cloud-upload status message and
 * post it to Constants.SERIVCE_URL. That post carries a header made from the static SupervisorInfo
 * credentials, and any thrown error is counted as a failed notification.
 */
package com.fenrotix.mitigation.util;

import android.content.Context;

import com.fenrotix.mitigation.BackgroundUploadNotifyListener;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.TimerTask;

public class BackgroundImageSender extends TimerTask {
	private Context _act;
	/**
	 * Static, so one flag covers every instance; it is true only between the start and the end of
	 * run().
	 */
	public static boolean _threadRunning = false;
	BackgroundUploadNotifyListener listener;
	private static final String CLOUND_UPLOAD_RESPONSE_HEADER = "CLOUDUPLOADRESPONSE";

	public BackgroundImageSender(Context act, BackgroundUploadNotifyListener listener) {
		_act = act;
		this.listener=listener;
	}

	/**
	 * Synchronized on this instance, so two timers scheduling the same object cannot overlap,
	 * although separate instances can still run together.
	 */
	public synchronized void run() {
		String lossGuid;
		_threadRunning = true;
		lossGuid = Utils.getKeyValue("LOSSID");
		Utils.updateImageVersion(lossGuid);	
		_threadRunning = false;
	}

	private String getHeaderNoEmail(String modName) {
		String header = StringUtil.getLossUrlHeaderNoEmail(
				SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, modName,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey, "false");
		return header;
	}

	private String getCloundUploadRequestXml(String id, String status) {
		StringBuilder xml = new StringBuilder();
		xml.append("<ServiceDataModels><CLOUD_UPLOAD_RESPONSE> ");
		xml.append("<ID>").append(id).append("</ID>  ");
		// The file status code is always 4 and only the thumbnail code varies; the caller maps
		// HTTP 200 to 4 and any other status to 0, so a status of 500 gives a thumbnail code of 0.
		xml.append("<FILE_UPLOAD_STATUS_CODE>").append("4").
		append("</FILE_UPLOAD_STATUS_CODE>  ");
		xml.append("<THUMBNAIL_UPLOAD_STATUS_CODE>").append(status).
		append("</THUMBNAIL_UPLOAD_STATUS_CODE>  ");
		xml.append("<FILE_TYPE>").append("CAMERAIMAGE").
		append("</FILE_TYPE> ");
		xml.append("</CLOUD_UPLOAD_RESPONSE> </ServiceDataModels>");
		return xml.toString();
	}

	/**
	 * Returns true only when the post completes and HttpUtils.isValidResponseFromServer accepts
	 * the reply; any Throwable, including one from building the XML or header, gives false.
	 */
	private boolean notifyS3UploadStatustoMicaServer(String id, int status) {
		String serviceUrl = null;
		boolean isSuccessful = false;
		try {
			serviceUrl = Constants.SERIVCE_URL;
			String xml = getCloundUploadRequestXml(id,(status == 200) ? "4" : "0");
			String header = getHeader(CLOUND_UPLOAD_RESPONSE_HEADER);
			String result = HttpUtils.getHttpPostResponse(serviceUrl + "?header=" + header, xml);
			isSuccessful = HttpUtils.isValidResponseFromServer(result);
		} catch (Throwable t) {
			return isSuccessful;
		}
		return isSuccessful;
	}

	private void updateVerionId(String lossGuid) {
		Utils.updateVerionId(lossGuid);
	}

	/**
	 * Credentials are read from the static SupervisorInfo fields at call time, and the franchise
	 * is escaped for XML before it goes into the header.
	 */
	private String getHeader(String modName) {
		String header = StringUtil.getLossUrlHeaderNoEmail(
				SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, modName,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey, "false");
		return header;
	}
}
