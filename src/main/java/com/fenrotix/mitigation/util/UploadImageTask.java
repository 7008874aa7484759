/*
 * Sends the current loss's project data and then one picture to the service, off the main thread.
 * doInBackground first posts an XML body built from the loss record. If the reply contains "true",
 * it updates the version id for that loss's guid. It then calls exportImage whatever that first
 * post returned. exportImage posts the compressed picture described by the constructor's
 * ContentValues and, on a "true" reply, marks its LOSSPIC row uploaded. Both requests use the
 * service URL and a header built from the static SupervisorInfo fields.
 */
package com.fenrotix.mitigation.util;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class UploadImageTask extends AsyncTask<String, Integer, String> {
	/**
	 * Picture row values; exportImage reads GUID_TX, PIC_PATH and PARENT_ID_TX from it.
	 */
	ContentValues cv;

	public UploadImageTask(ContentValues cv) {
		this.cv = cv;
	}

	/**
	 * The params are not read, and the result is always null.
	 */
	@Override
	protected String doInBackground(String... params) {
		String url = Constants.SERIVCE_URL;
		StringBuilder sb = new StringBuilder();
		Loss lossBean = GenericDAO.getLoss(
				Utils.getKeyValue("LOSSID"), "1");
		sb.append("<PredictADryDataModel>");
		new StringUtil().addLossInfo(sb, lossBean);
		sb.append("</PredictADryDataModel>");
		try {
			url = url + "?header=" + getHeader("UPLOADPROJECTDATA");
			url += "&footer=MT_ATT";
			try {
				String result = HttpUtils
						.getHttpPostResponse(url, sb.toString());
				// Any reply that contains "true" in any letter case counts as success, for example
				// "<Result>True</Result>".
				if (result != null
						&& result.toLowerCase().indexOf("true") >= 0) {
					Utils.updateVerionId(lossBean.get_guid_tx());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable th) {

		}
		// This runs even when the data post failed or threw, because both try blocks close before
		// this call.
		exportImage(cv);
		return null;
	}

	private String getHeader(String header) {
		String urlheader = StringUtil.getLossUrlHeaderNoEmail(
				SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password,
				header, StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey, "false");
		return urlheader;
	}

	private String getFooter(String imageId) {
		// Builds the footer query value: a URL-encoded info element with ParentType CI and ImageId
		// set to the picture guid.
		return "%3Cinfo%3E%3CParentType%3ECI%3C/ParentType%3E%3CImageId%3E"
				+ imageId + "%3C/ImageId%3E%3C/info%3E";
	}

	private void exportImage(ContentValues cv) {
		String url = Constants.SERIVCE_URL;
		String header = getHeader("UPIMAGES");
		try {
			String res = HttpUtils.getHttpPostResponse(url + "?header="
					+ header + "&footer="
					+ getFooter(cv.getAsString("GUID_TX")),
					Utils.getCompressedImage(cv.getAsString("PIC_PATH"),
							cv.getAsString("PARENT_ID_TX"),
							cv.getAsString("GUID_TX")));
			if (res != null && res.toLowerCase().indexOf("true") >= 0) {
				updateLossPicRecord(cv.getAsString("GUID_TX"), "1");
				Log.d("Camera Activity", "Exported Image");
			}
		} catch (Throwable th) {
			Log.d("Camera Activity", "Error in export image:"
					+ th.getMessage());
		}
	}

	private void updateLossPicRecord(String guid, String flag) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE LOSSPIC");
		// Only the guid is a bound argument; the flag is placed inside quotes in the SQL text. Any
		// failure of the update is ignored, so the row keeps its old flag.
		sb.append(" SET ISUPLOADED='" + flag + "'");
		sb.append(" WHERE GUID_TX=?");
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(sb.toString(), guid);
		} catch (Throwable th) {

		}
	}

}
