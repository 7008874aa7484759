/*
 * Uploads, on a background worker thread, the pictures of each stored loss that have not yet been
 * sent. For each loss with pending pictures, it first posts an XML data set of the loss and those
 * pictures under the UPMTGDATA service and bumps the loss version on success. It then posts each
 * picture's compressed bytes under UPIMAGES, marking the LOSSPIC row as it goes. The whole pass is
 * skipped when there is no connection or a loss export is flagged as running, and _threadRunning
 * is raised for the duration of the pass.
 */
package com.fenrotix.mitigation.util;

import android.app.IntentService;
import android.content.Intent;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Background service is designed to upload the images in background
 * 
 *  This service will not upload images while a loss export is running
 */
public class BGImageService extends IntentService {

	/**
	 * Static flag that is set while onHandleIntent is processing an intent and cleared after the
	 * upload pass returns.
	 */
	public static boolean _threadRunning = false;

	public BGImageService() {
		super("Loss Sync");
	}

	/**
	 * IntentService calls this on its own worker thread, one intent at a time.
	 */
	protected void onHandleIntent(Intent intent) {
		_threadRunning = true;
		sendUnexportedImagesVer3();
		_threadRunning = false;
	}
	
	
	private synchronized void sendUnexportedImagesVer3(){

		String url = Constants.SERIVCE_URL;
		if (InetConnectionUtils.isInetConnectionAvailable(BGImageService.this) && !LossExportService._isExporting) {

			ArrayList<Loss> alLoss = GenericDAO.getLoss();
			int ktr=1;
			for (Loss ls : alLoss) { 

				//upload image for one loss at atime
				StringBuilder sb = new StringBuilder();
				sb.append("<PredictADryDataModel>");
				addLossInfo(sb, ls);

				StringUtil su = new StringUtil();
				int count = su.addNotUploadedLossPics(sb,ls.get_guid_tx());

				// A loss with no pictures left to upload is skipped entirely, with no data post
				// and no image export.
				if(count!=0){
					sb.append("</PredictADryDataModel>");
					try{
						String header = getHeader("UPMTGDATA");
						String urlString = url + "?header=" + header;
						urlString = urlString + "&footer=MT_ATT";
						try{
							String response = HttpUtils.getHttpPostResponse(urlString, sb.toString());
							//if mitigation data upload succed then update the version id
							if (response != null && response.toLowerCase().indexOf("true") >= 0){
								updateVerionId(ls.get_guid_tx());
							}
						}catch(Exception e1){
							e1.printStackTrace();
						}
					}catch(Throwable e){
					}

					// Images for the loss are sent whether or not the data post above succeeded.
					exportImages(ls.get_guid_tx());
					ktr++;
				}
			} 
		}
	}
	
	
	private String getHeader(String serviceName){
		return StringUtil.getLossUrlHeaderNoEmail(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password,
				serviceName,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey,
				"false");
	}
	
	private void addLossInfo(StringBuilder sb, Loss loss){
		StringUtil su = new StringUtil();
		su.addLossInfo(sb, loss);
	}
	
	private void updateVerionId(String lossId){
		// ifnull counts a missing version as 0, so null becomes 1 and 3 becomes 4.
		String sql = "update loss set version_id_nb = ifnull(version_id_nb,0)+1 where guid_tx=?";
		DBHelper dh = DBInitializer.getDbHelper();
		try{	
			dh.executeDDLForUpdate2(sql,lossId);
		}catch(Throwable e){
		}
	}
	
	private byte[] getCompressedImage(String path, String parentId, String guid){
		return Utils.getCompressedImage(path, parentId, guid);
	}

	private synchronized void exportImages(String lossId) {

		String url  = Constants.SERIVCE_URL;
		try{
			String header = getHeader("UPIMAGES");

			//get the pictures of the loss waiting for background upload
			ArrayList<LossPictures> alLp = GenericDAO.getLossPicsForBgUpload(lossId);
			int uploadCount = 0, picCount = 0;

			if(alLp != null && alLp.size()!=0){
				picCount = alLp.size();
			}

			for (LossPictures lp : alLp) { 
				
				String path = lp.get_picPath();
				String guid = lp.get_guId();
				String parent = StringUtil.toString(lp.get_parentType());
				parent = parent.toUpperCase();

				// The row is set to '0' before the send and to '1' only on a "true" response, so a
				// failed or thrown send leaves it marked as not uploaded.
				updateLossPicRecord(guid, "0");
				try{
					String urlString = url + "?header=" + header + "&footer=" + getFooter(guid);
					byte[] byteArray = getCompressedImage(path, parent, guid);
					String result = HttpUtils.getHttpPostResponse(urlString, byteArray);

					if(result != null && result.toLowerCase().indexOf("true") >= 0){
						updateLossPicRecord(guid, "1");
						uploadCount++;
					}
				}catch(Throwable e1){
					e1.printStackTrace();
				}
			}

			DBHelper dh = DBInitializer.getDbHelper();

			// all pictures of the loss were uploaded, so clear the previous status record
			if(uploadCount>0){
				// The status record is cleared only when every listed picture was sent, for
				// example 3 of 3; 2 of 3, or an empty list, keeps it.
				if(picCount==uploadCount){
					StringUtil su = new StringUtil();
					su.deletePreviousStatusRecord1(dh,lossId);
				}
			}


		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the percent-encoded XML info fragment passed as the footer, with parent type CI and
	 * the picture guid as the image id.
	 */
	private String getFooter(String guid){
		return "%3Cinfo%3E%3CParentType%3ECI%3C/ParentType%3E" +
				"%3CImageId%3E" + guid + "%3C/ImageId%3E%3C/info%3E";
	}
	
	private void updateLossPicRecord(String guid, String isUploaded){
		
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE LOSSPIC");
		sb.append(" SET ISUPLOADED='"+isUploaded+"'");
		sb.append(" WHERE GUID_TX=?");
		
		
		try{
			DBHelper dh = DBInitializer.getDbHelper();
			dh.executeDDLForUpdate2(sb.toString(),guid);
		}catch(Throwable e){
		}
	}
}
