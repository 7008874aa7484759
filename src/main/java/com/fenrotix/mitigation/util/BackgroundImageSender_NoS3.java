/*
 * A timer task that uploads each loss's pictures that are not yet uploaded straight to the
 * service. For every loss it first posts the loss details, together with entries for the pictures
 * not yet uploaded, as XML. It then posts each picture's compressed bytes one at a time, updating
 * the picture's LOSSPIC row before and after each attempt. The pass gives way to
 * LossExportService_NoS3: it does not start while that service's _isExporting flag is set, and it
 * checks the flag again before each loss and each picture.
 */
package com.fenrotix.mitigation.util;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.fenrotix.mitigation.BackgroundUploadNotifyListener;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.TimerTask;

public class BackgroundImageSender_NoS3 extends TimerTask {
	private Context _act;
	/**
	 * Static and shared by all instances; true only while run() is executing.
	 */
	public static boolean _threadRunning = false;
	BackgroundUploadNotifyListener listener;

	public BackgroundImageSender_NoS3(Context act, BackgroundUploadNotifyListener listener) {
		_act = act;
		this.listener=listener;
	}

	public synchronized void run() {
		_threadRunning = true;
		sendUnexportedImagesVer3();
		_threadRunning = false;
	}

	private synchronized void sendUnexportedImagesVer3() {
		String lossGuid = "";
		String serviceUrl = Constants.SERIVCE_URL;
		// With no network, or with a foreground export running, the pass ends before any database
		// read.
		if (!InetConnectionUtils.isInetConnectionAvailable(_act) || LossExportService_NoS3._isExporting)
			return;
		Loss loss = null;
		ArrayList<Loss> alLoss = GenericDAO.getLoss();
		for (int lossCnt = 0; lossCnt < alLoss.size(); lossCnt++) {
			if (LossExportService_NoS3._isExporting) {
				break;
			}
			loss = alLoss.get(lossCnt);
			lossGuid = loss.get_guid_tx();
			StringBuilder xml = new StringBuilder();
			xml.append("<PredictADryDataModel>");
			addLossInfo(xml, loss);
			// addNotUploadedLossPics appends picture entries and returns their count; a loss with
			// zero such pictures is skipped entirely, including its image upload.
			boolean isImagePresent = new StringUtil().addNotUploadedLossPics(xml, lossGuid) != 0;
			if (!isImagePresent)
				continue;
			xml.append("</PredictADryDataModel>");
			try {
				String header = getHeader("UPMTGDATA_V2");
				String url = serviceUrl + "?header=" + header;
				url = url + "&footer=MT_ATT";
				try {
					String result = HttpUtils.getHttpPostResponse(url, xml.toString());
					// Any reply containing "true" in any letter case counts as success and updates
					// the loss's version id; a failed or throwing post does not stop the picture
					// upload that follows.
					if (result != null && (result.toLowerCase()).indexOf("true") >= 0) {
						updateVerionId(lossGuid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Throwable t) {
			}
			exportImages(lossGuid);
		}
	}

	private synchronized void exportImages(String lossID) {
		String serviceUrl = Constants.SERIVCE_URL;
		int totalFileExportedCount = 0;
		int totalFileToExport = 0;
		try {
			String url = null;
			String modName = "UPIMAGES";
			// One header serves every picture of this loss; only the footer changes from picture
			// to picture.
			String header = getHeader(modName);

			ArrayList<LossPictures> pictures = GenericDAO.getLossPicsForBgUploadNoS3(lossID);
			if (pictures != null && pictures.size() != 0) {
				totalFileToExport = pictures.size();
			}
			for (LossPictures pic : pictures) {
				if (LossExportService_NoS3._isExporting) {
					break;
				}
				String fileNm = pic.get_picPath();
				String id = pic.get_guid();
				String parentType = StringUtil.toString(pic.get_parentType()).toUpperCase();
				// The row is set to not uploaded before sending, so a picture whose post fails
				// stays at 0 and is offered again on a later pass.
				updateLossPicRecord(id, "0");
				url = serviceUrl + "?header=" + header;
				url = url + "&footer=" + getFooter(id);
				
				byte[] resultBytes = getCompressedImage(fileNm, parentType, id);
				String result = HttpUtils.getHttpPostResponse(url, resultBytes);
				if (result != null && (result.toLowerCase()).indexOf("true") >= 0) {
					updateLossPicRecord(id, "1");
					totalFileExportedCount++;
					Log.d("BACKGROUNDIMAGESENDER::", "Uploaded image" + totalFileExportedCount + " of " + totalFileToExport);
				}
			}
			DBHelper helper = DBInitializer.getDbHelper();
			// The previous status record is deleted only when every picture went up, e.g. 3 of 3.
			// A result of 2 of 3, a break for a foreground export, or an empty list keeps it.
			if (totalFileExportedCount > 0 && totalFileToExport == totalFileExportedCount) {
				new StringUtil().deletePreviousStatusRecord1(helper, lossID);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Builds a percent-encoded info element whose ParentType is always CI and whose ImageId is the
	 * picture guid; the picture's own parent type is passed only to compression.
	 */
	private String getFooter(String picGuid) {
		String footer = "%3Cinfo%3E%3CParentType%3ECI%3C/ParentType%3E%3CImageId%3E" + picGuid + "%3C/ImageId%3E%3C/info%3E";
		return footer;
	}

	private void updateVerionId(String lossGuid) {
		Utils.updateVerionId(lossGuid);
	}

	private byte[] getCompressedImage(String fileName2, String parentType, String id) {
		byte[] result = Utils.getCompressedImage(fileName2, parentType, id);
		return result;
	}

	/**
	 * Writes ISUPLOADED on the row matching this GUID_TX, and only status "1" also sets
	 * CLOUD_UPLOAD_STATUS to 4. Database errors are printed, not thrown.
	 */
	private void updateLossPicRecord(String id, String uploadStatus) {
		String[] whereArg = { id };
		ContentValues cValue = new ContentValues();
		cValue.put("ISUPLOADED", uploadStatus);
		if ("1".equalsIgnoreCase(uploadStatus)) {
			cValue.put("CLOUD_UPLOAD_STATUS", Integer.valueOf(4));
		}
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			helper.updateRow2("LOSSPIC", cValue, "GUID_TX=?", whereArg);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Credentials are read from the static SupervisorInfo fields at call time, with the franchise
	 * escaped for XML.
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

	private void addLossInfo(StringBuilder xml, Loss loss) {
		new StringUtil().addLossInfo(xml, loss);
	}
}
