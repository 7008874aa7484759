/*
 * Uploads one image and its thumbnail to presigned S3 URLs on a worker thread. If the main image
 * returns 200, it marks the image status 3, sends a cloud-upload notice that carries the thumbnail
 * outcome, and on acceptance marks status 4 and increments the task's uploadCount. The result
 * reaches the Handler as a message whose what is threadNo and whose obj is "Thread Completed" or
 * "Failed".
 */
package com.fenrotix.mitigation.util;

import android.os.Handler;
import android.util.Log;

import com.fenrotix.mitigation.beans.S3UploadInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

class LongThread implements Runnable {
	private String _URL;
	LossUploadTask task;
	int threadNo;
	Handler handler;
	String imageUrl;
	S3UploadInfo info;
	byte[] picData;
	private static final String CLOUND_UPLOAD_RESPONSE_HEADER = "CLOUDUPLOADRESPONSE";
	
	static final String TAG = "LongThread";

	public LongThread() {
	}

	// constructor
	public LongThread(int threadNo, String imageUrl, byte[] picData, Handler handler, S3UploadInfo info, LossUploadTask task) {
		this.threadNo = threadNo;
		this.handler = handler;
		this.imageUrl = imageUrl;
		this.info = info;
		this.picData = picData;
		this.task = task;
	}

	@Override
	public void run() {
		Log.i(TAG, "Starting Thread : " + threadNo);
		// uploadBitmap returns true whenever no exception occurs, even if an upload returned a
		// non-200 code. "Thread Completed" therefore means no exception, not a confirmed upload.
		if(uploadBitmap())
			sendMessage(threadNo, "Thread Completed"); // send message
		else
			sendMessage(threadNo, "Failed");
		Log.i(TAG, "Thread Completed " + threadNo);
	}

	// Delivers the result to the handler's handleMessage
	public void sendMessage(int integer, String msg1) {
		// Puts the thread number in what and the text in obj, then posts the message to the
		// handler's thread.
		handler.obtainMessage(integer, msg1).sendToTarget();
	}

	private boolean uploadBitmap() {
		try {
			int imgUploadResponseCode = LossExportService.uploadToS3(imageUrl, picData);
			// The thumbnail is uploaded before the main result is checked, so it is attempted even
			// when the image upload fails.
			int thumbnailuploaduploadResponseCode = LossExportService.uploadToS3(info.getThumnailUrl(), Utils.getThumbnailImage(info.getId(), info.getMaxThummnailWidth(), info.getMaxThumNailHeight()));
			if (imgUploadResponseCode == 200) {
				LossExportService.updateCameraImage(info.getId(), 3);
				if(notifyS3UploadStatustoMicaServer(info.getId(),thumbnailuploaduploadResponseCode)) {
					LossExportService.updateCameraImage(info.getId(), 4);
					// Counts only images that reach status 4.
					task.uploadCount++;	
				}		
			}
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return false;
	}

	
	private boolean notifyS3UploadStatustoMicaServer(String imageId, int thumbnailUploadcode) {
		try {
			String cloudUploadResponse = getCloundUploadRequestXml(imageId, thumbnailUploadcode);
			String header = getHeader(CLOUND_UPLOAD_RESPONSE_HEADER);
			// _URL is overwritten on every call with the service URL.
			_URL = Constants.SERIVCE_URL;
			String response = HttpUtils.getHttpPostResponse(_URL + "?header=" + header, cloudUploadResponse);
			if(HttpUtils.isValidResponseFromServer(response))
				return true;
		} catch (Throwable t) {
			Log.e(TAG, "Upload status notification failed for image " + imageId, t);
		}
		return false;
	}
	
	private String getHeader(final String actionType) {
		// Reads task.activity, so task must be non-null before any notice is sent.
		return StringUtil.getUrlHeader(task.activity, SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, actionType,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,SupervisorInfo.supervisor_lickey);
	}
	
	private String getCloundUploadRequestXml(String imageId, int thumbnailUploadcode) {
		// For example, a thumbnail reply of 200 gives 4, while 403 gives 0. The file status is
		// fixed at 4.
		int thumbnailStatusCode = (thumbnailUploadcode == 200) ? 4 : 0 ; 
		StringBuilder sb = new StringBuilder("<ServiceDataModels><CLOUD_UPLOAD_RESPONSE> ");
		sb.append("<ID>").append(imageId).append("</ID>  ");
		sb.append("<FILE_UPLOAD_STATUS_CODE>").append(4).append("</FILE_UPLOAD_STATUS_CODE>  ");
		sb.append("<THUMBNAIL_UPLOAD_STATUS_CODE>").append(thumbnailStatusCode).append("</THUMBNAIL_UPLOAD_STATUS_CODE>  ");
		sb.append("<FILE_TYPE>CAMERAIMAGE</FILE_TYPE> ");
		sb.append("</CLOUD_UPLOAD_RESPONSE> </ServiceDataModels>");
		return sb.toString();
	}
}
