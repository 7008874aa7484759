/*
 * Uploads a single picture from an AsyncTask. doInBackground gives up at once when there is no
 * connection, when a loss export or the background sender is running, or when the picture is
 * already marked uploaded. Otherwise it posts an XML data set holding the owning loss and this
 * picture under UPMTGDATA, bumping the loss version on success. It then posts the compressed image
 * under UPIMAGES and flags the LOSSPIC row. The loss is found by walking up from the picture's
 * parent record according to the parent type, which addParentDataSet normalizes before the walk,
 * and every path returns an empty string.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

public class ImageExportTask extends AsyncTask<String, Integer, String>{

	/**
	 * Used only as the context for the connection check.
	 */
	private Activity _act;
	private String _picGuid;
	/**
	 * Parent type as given by the caller; addParentDataSet rewrites DRY_LEVEL and DRY_AREA in
	 * place, so later reads see the short form.
	 */
	private String _parentType;
	private String _picPath;
	private String _parentId;

	public ImageExportTask(String picGuid,  
			String parentType, 
			String picPath,
			String parentId,
			Activity act){
		_picGuid = picGuid;
		_parentType = parentType;
		_picPath = picPath;
		_parentId = parentId;
		_act = act;
	}

	@Override
	public String doInBackground(String... strings) {

		if (!InetConnectionUtils.isInetConnectionAvailable(_act)){
			return "";
		}

		if(LossExportService._isExporting)
			return "";

		if(BackgroundImageSender._threadRunning)
			return "";

		//skip pictures that are already uploaded
		LossPictures lp = GenericDAO.getLossPicForImage(_parentId, _picGuid);
		// The comparison ignores case, and any other value, including null, goes on to upload.
		if("1".equalsIgnoreCase(lp.get_isUploaded())){
			return "";
		}

		//NOW SEND THE IMAGES TO THE SERVER
		//UPLOAD PARENT DATASET
		String conUrl = Constants.SERIVCE_URL;
		StringBuilder sb = new StringBuilder();
		sb.append("<PredictADryDataModel>");

		StringUtil su = new StringUtil();
		// Besides appending the loss data, this normalizes _parentType, which addLossInfo depends
		// on.
		addParentDataSet(sb);
		
		su.addLossPics(sb, _picGuid, _parentId);
		sb.append("</PredictADryDataModel>");

		String header = getHeader("UPMTGDATA");
		String urlString = conUrl + "?header=" + header;
		urlString = urlString + "&footer=MT_ATT";

		String response = null;
		try{
			response = HttpUtils.getHttpPostResponse(urlString, sb.toString());
			// Success is any case of "true" anywhere in the reply; the version that gets bumped
			// belongs to the loss stored on the picture row.
			if (response != null && response.toLowerCase().indexOf("true") >= 0) {
				updateVerionId(lp.get_lossGuid());
			}
		}catch(Exception e1){
			e1.printStackTrace();
		}

		//UPLOAD THE IMAGES
		conUrl = Constants.SERIVCE_URL;
		header = getHeader("UPIMAGES");

		// The row is marked '0' before the send and '1' only on success, so a failed or thrown
		// send leaves it not uploaded; the image post runs even when the data post failed.
		updateLossPicRecord(_picGuid, "0");
		urlString = conUrl + "?header=" + header + "&footer=" + getFooter(_picGuid, _parentType);

		byte[] byteArray = getCompressedImage(_picPath, _parentId, _picGuid);
		try{
			response = HttpUtils.getHttpPostResponse(urlString, byteArray);
			response = StringUtil.toString(response);
			if (response != null && response.toLowerCase().indexOf("true") >= 0) {
				updateLossPicRecord(_picGuid, "1");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return "";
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
		
	private String getHeader(String serviceName){
		return StringUtil.getLossUrlHeaderNoEmail(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password,
				serviceName,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey,
				"false");
	}
	
	/**
	 * Same percent-encoded info fragment as the background sender, with parent type CI and the
	 * guid as the image id.
	 */
	private String getFooter(String guid, String parentType){
		return "%3Cinfo%3E%3CParentType%3ECI%3C/ParentType%3E" +
				"%3CImageId%3E" + guid + "%3C/ImageId%3E%3C/info%3E";
	}
	
	private byte[] getCompressedImage(String path, String parentId, String guid){
		return Utils.getCompressedImage(path, parentId, guid);

	}
	
	private void addParentDataSet(StringBuilder sb){
		// Both spellings map to the short form so that the comparisons here and in addLossInfo
		// match either one.
		if("DRY_LEVEL".equalsIgnoreCase(_parentType))
			_parentType = "DRYLEVEL";

		if("DRY_AREA".equalsIgnoreCase(_parentType))
			_parentType = "DRYAREA";

		// Every recognized type calls the same addLossInfo, which picks the lookup path; an
		// unknown type appends nothing, leaving only the picture entries inside the root element.
		if("LOSS".equalsIgnoreCase(_parentType)){
			addLossInfo(sb);
		}else if("DRYLEVEL".equalsIgnoreCase(_parentType)){
			addLossInfo(sb);
		}else if("DRYAREA".equalsIgnoreCase(_parentType)){
			addLossInfo(sb);
		}
		else if("EQP".equalsIgnoreCase(_parentType)){
			addLossInfo(sb);
		}
		else if("MMPOINT".equalsIgnoreCase(_parentType)){
			addLossInfo(sb);
		}
	}

	/**
	 * Walks from _parentId up to the owning loss and appends its info, trip and trip-info data;
	 * for example, MMPOINT goes from the point to the floor object, then to the level, then to the
	 * loss. A null at any step appends nothing.
	 */
	private void addLossInfo(StringBuilder sb){
		StringUtil su = new StringUtil();
		Loss loss;
		if("LOSS".equalsIgnoreCase(_parentType)){
			 loss = GenericDAO.getLoss(_parentId, "1");
			 su.addLossInfo(sb, loss);
			 StringUtil.addTripTableData(sb, loss);
			 StringUtil.addTripInfoTableData(sb, loss);
		}else if("DRYLEVEL".equalsIgnoreCase(_parentType)){
			DryLevel dl = GenericDAO.getDryLevel(_parentId);
			if(dl != null){
			 loss = GenericDAO.getLoss(dl.get_parent_id_tx(), "1");
			 su.addLossInfo(sb, loss);
			 StringUtil.addTripTableData(sb, loss);
			 StringUtil.addTripInfoTableData(sb, loss);
			}
		}else if("DRYAREA".equalsIgnoreCase(_parentType)){
			//get dry level obj
			//get loss object
			DryArea da = GenericDAO.getDryArea(_parentId, "1");
			if(da!=null){
				String levelId = da.get_parent_id_tx();
				DryLevel dl = GenericDAO.getDryLevel(levelId);
				if(dl != null){
					 loss = GenericDAO.getLoss(dl.get_parent_id_tx(), "1");
					 su.addLossInfo(sb, loss);
					 StringUtil.addTripTableData(sb, loss);
					 StringUtil.addTripInfoTableData(sb, loss);
				}
			}
		}
		else if("MMPOINT".equalsIgnoreCase(_parentType)){

			MoistureMappingPoints mpt = GenericDAO.getMoisturePoint(_parentId, "1");

			if(mpt!=null){
				String foUniqueId = mpt.get_parentId();
				FloorObject fo = GenericDAO.getFloorObject(foUniqueId);
				if(fo != null){
					// The floor object's floor id is used as the dry level id for the lookup.
					String levelId = fo.get_floorId();
					DryLevel dl = GenericDAO.getDryLevel(levelId);
					if(dl !=null){
						 loss = GenericDAO.getLoss(dl.get_parent_id_tx(), "1");
						 su.addLossInfo(sb, loss);
						 StringUtil.addTripTableData(sb, loss);
						 StringUtil.addTripInfoTableData(sb, loss);
					}
				}
			}

		}
		else if("EQP".equalsIgnoreCase(_parentType)){

			FloorObject fo = GenericDAO.getFloorObject(_parentId);
			if(fo != null){
				String levelId = fo.get_floorId();
				DryLevel dl = GenericDAO.getDryLevel(levelId);
				if(dl !=null){
					 loss = GenericDAO.getLoss(dl.get_parent_id_tx(), "1");
					 su.addLossInfo(sb, loss);
					 StringUtil.addTripTableData(sb, loss);
					 StringUtil.addTripInfoTableData(sb, loss);
				}
			}

		}
	}

	private void updateVerionId(String lossId){
		// ifnull counts a missing version as 0, so null becomes 1 and 5 becomes 6.
		String sql = "update loss set version_id_nb = ifnull(version_id_nb,0)+1 where guid_tx=?";
		DBHelper dh = DBInitializer.getDbHelper();
		try{	
			dh.executeDDLForUpdate2(sql,lossId);
		}catch(Throwable e){
		}
	}


}
