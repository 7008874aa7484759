/*
 * Runs as an IntentService that, for each loss, posts an export record listing that loss's pending
 * images to the service URL, then uploads each image's compressed bytes to the presigned S3 URL
 * parsed from the reply. Each image is set to status 3 after its upload returns 200, and to 4 once
 * a follow-up cloud-upload notice is accepted. Errors are caught per image and per loss, so one
 * failure does not stop the remaining work. Request headers are built from static SupervisorInfo
 * fields at call time.
 */
package com.fenrotix.mitigation.util;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.S3UploadInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BGImageSenderService extends IntentService {
	public static boolean _isImageExporting;
	/**
	 * Static, so a value set through the second constructor is seen by every instance and outlives
	 * it; onHandleIntent does not read it.
	 */
	public static ContentValues contentValues;
	private static final String CLOUND_UPLOAD_RESPONSE_HEADER = "CLOUDUPLOADRESPONSE";
	
	public BGImageSenderService() {
		// IntentService uses this name for its worker thread.
		super("IMAGEUPLOADSERVICE");
	}
	
	public BGImageSenderService(ContentValues contentValues) {
		super("IMAGEUPLOADSERVICE");
		BGImageSenderService.contentValues = contentValues;
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		ArrayList<Loss> lossList = GenericDAO.getLoss();

        for (Loss loss: lossList) {
            try {
                ArrayList<String> imageparentidList = GenericDAO.getImagesForBackgorundUpload(loss.get_guid_tx());
                // Losses with no pending images are skipped without any network call.
                if(imageparentidList == null || imageparentidList.isEmpty()) continue;
                // Prepare request and send to Mica Server
                String lossXml = new StringUtil().createLossExportRecordForBgUpload(imageparentidList, loss.get_guid_tx());
                String header = getHeaderNoEmail("UPLOADPROJECTDATA");
                String url = Constants.SERIVCE_URL + "?header=" + header;
                url =  url + "&footer=MT_ATT";
                String response = HttpUtils.getHttpPostResponse(url, lossXml);
                // Success is a case-insensitive substring match, so a reply such as
                // "<ok>TRUE</ok>" counts. A null reply skips the loss.
                if (response != null &&  response.toLowerCase().indexOf("true") >= 0) {
                	// The version id is updated before any image upload, so it changes even if
                	// every S3 upload below fails.
                	Utils.updateVerionId(loss.get_guid_tx());
    				//List of Images to be uploaded to S3
                	List<S3UploadInfo> s3ImageIds = ParsingUtil.getS3ServerInfo(response);
                	String imageId;
    				
                	for(S3UploadInfo info : s3ImageIds){
                		imageId = info.getId();
						byte[] imageBytes = Utils.getCompressedImage(imageId);
						String s3ImageUrl = info.getPreSignedUrl();
						 // A per-image catch lets one failing image leave the rest of the list
						 // running; an exception outside it ends only this loss.
						 try {
								int responseCode = LossExportService.uploadToS3(s3ImageUrl, imageBytes);
								// Only HTTP 200 counts. Any other code leaves the image's status
								// unchanged.
								if (responseCode == 200) {
									// Status 3 records the S3 upload. Status 4 is set only when
									// the notice below returns true.
									LossExportService.updateCameraImage(imageId, 3);
									if(notifyS3UploadStatustoMicaServer(imageId))
										LossExportService.updateCameraImage(imageId, 4);
								}
							} catch (Throwable t) {
							}
                	}
    			}
            } catch (Throwable t) {
            	// Logs the error and moves on to the next loss.
            	Log.e("BGImageSenderService", "Error in background image upload:" + t.getMessage(), t);
            }
        }
	}
	
	private String getHeaderNoEmail(String actionType) {
		return StringUtil.getLossUrlHeaderNoEmail(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, actionType,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,SupervisorInfo.supervisor_lickey,
				"false");
	
}
	private String getCloundUploadRequestXml(String imageId) {
		// Both status codes are fixed at 4 here, while LongThread derives the thumbnail code from
		// its upload result.
		int thumbnailStatusCode = 4; 
		StringBuilder sb = new StringBuilder("<ServiceDataModels><CLOUD_UPLOAD_RESPONSE> ");
		sb.append("<ID>").append(imageId).append("</ID>  ");
		sb.append("<FILE_UPLOAD_STATUS_CODE>").append(4)
				.append("</FILE_UPLOAD_STATUS_CODE>  ");
		sb.append("<THUMBNAIL_UPLOAD_STATUS_CODE>")
				.append(thumbnailStatusCode)
				.append("</THUMBNAIL_UPLOAD_STATUS_CODE>  ");
		sb.append("<FILE_TYPE>CAMERAIMAGE</FILE_TYPE> ");
		sb.append("</CLOUD_UPLOAD_RESPONSE> </ServiceDataModels>");
		return sb.toString();
	}

	/**
	 * Returns false on any exception or on a reply that HttpUtils.isValidResponseFromServer
	 * rejects.
	 */
	private boolean notifyS3UploadStatustoMicaServer(String imageId) {
		try {
			String cloudUploadResponse = getCloundUploadRequestXml(imageId);
			String header = getHeader(CLOUND_UPLOAD_RESPONSE_HEADER);
			String response = HttpUtils.getHttpPostResponse(Constants.SERIVCE_URL + "?header=" + header, cloudUploadResponse);
			if(HttpUtils.isValidResponseFromServer(response))
				return true;
		} catch (Throwable t) {
		}
		return false;
	}

	private String getHeader(final String actionType) {
		return StringUtil.getLossUrlHeaderNoEmail(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, actionType,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,SupervisorInfo.supervisor_lickey,
				"false");
	}
	
	/**
	 * Returns a percent-encoded query value with parentIdtx inserted as given, between the ImageId
	 * markers.
	 */
	private String getFooter(String parentIdtx){
		StringBuilder sb = new StringBuilder("%3Cinfo%3E");
		sb.append("%3CParentType%3ECI%3C/ParentType%3E");
		sb.append("%3CImageId%3E").append(parentIdtx).append("%3C/ImageId%3E");
		sb.append("%3C/info%3E");
		return sb.toString();
	}
	
	/**
	 * Reads GUID_TX, PIC_PATH and PARENT_ID_TX from cv, posts the compressed bytes, and marks the
	 * LOSSPIC row uploaded ("1") only on a reply containing "true". Errors are logged at debug
	 * level and not rethrown.
	 */
	private void exportImage(ContentValues cv) {
		String response;
		byte[] imageBytes;
		final String SERVICE_ACTION = "UPIMAGES";
		String MICA_SERVER_URL = Constants.SERIVCE_URL;
		String header = getHeader(SERVICE_ACTION);
		
		try {
			String url = MICA_SERVER_URL + "?header=" + header;
			url = url + "&footer="+ getFooter(cv.getAsString("GUID_TX"));
			imageBytes = Utils.getCompressedImage(cv.getAsString("PIC_PATH"), cv.getAsString("PARENT_ID_TX"), cv.getAsString("GUID_TX"));
			response = HttpUtils.getHttpPostResponse(url, imageBytes);

			if (response != null &&  response.toLowerCase().indexOf("true") >= 0) {
				updateLossPicRecord(cv.getAsString("GUID_TX"),"1");
				Log.d("Camera Activity", "Exported Image");
			}
		} catch (Throwable t) {
			Log.d("Camera Activity", "Error in export image:" + t.getMessage());

		} 

	}
	
	private void updateLossPicRecord(String guid_tx, String status) {
		StringBuilder sb = new StringBuilder();
		// The guid is bound through the ? placeholder, while status is written into the statement
		// text inside quotes.
		sb.append("UPDATE").append(" ").append("LOSSPIC").append(" SET ISUPLOADED='" + status + "'").append(" WHERE GUID_TX=?");
		try {
			// Failures are swallowed, so the caller cannot tell whether the row was updated.
			DBInitializer.getDbHelper().tryExecuteWithArgs(sb.toString(), guid_tx);
		} catch (Throwable t) {}
	}

}
