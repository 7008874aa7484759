/*
 * Runs asset-tracking web requests on a background thread. It either downloads master data or
 * content details for a tracked barcode, or uploads track data whose header and body the caller
 * supplies. doInBackground first exports the loss when its version is not positive. It then builds
 * a GET query from the header, the body and an optional GPS footer, and passes responses that
 * contain TRUE to ParsingUtil. onPostExecute then either dismisses the progress dialog and may
 * navigate, or, after a successful upload, deletes the matching SERVICEDATA row.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;

import com.fenrotix.mitigation.TabsFragmentActivity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.LocationUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

public class AssetsServiceHandler extends AsyncTask<String, Integer, String> {
	private Activity _act;
	private ProgressScreenDialog _dialog;
	private String _lossId;
	private String _downloadOption;
	private String _url = Constants.SERIVCE_URL;
	private String _trkBarCode;
	private String _trkGuid;
	private String _body;
	private String _header;
	private String _serviceTabGuid;

	//constructor for devices
	public AssetsServiceHandler(Activity act, String option,
			String barCode,String trkGuid) {
		_act = act;
		_downloadOption = option;
		_trkBarCode = barCode;
		_trkGuid=trkGuid;
	}
	
	//constructor for uploading SERVICE loss---Devices
	public AssetsServiceHandler(String header,String body,String serviceTabGuid,String lossId) {
		_downloadOption="AT_UPLOADTRACKS";
		_header=header;
		_body=body;
		_serviceTabGuid=serviceTabGuid;
		_lossId=lossId;
	}


	/**
	 * An AsyncTask can be executed only once, so each instance serves one request; the service URL
	 * arrives as param[0].
	 */
	public void processRequest() {
		execute(_url);
	}

	@Override
	protected void onPreExecute() {
		// Upload mode creates no dialog, so onPostExecute checks the same option before calling
		// dismiss.
		if(!_downloadOption.equalsIgnoreCase("AT_UPLOADTRACKS")){
			_dialog = new ProgressScreenDialog(_act, "Downloading..");
			_dialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// to notify user.
		if(!_downloadOption.equalsIgnoreCase("AT_UPLOADTRACKS")){
			showNotification();
			_dialog.dismiss();
		}else if(result != null && result.toUpperCase().indexOf("TRUE") >= 0){
			updateServiceTab(); //to delete the data from the SERVICE tab.
		}
	}

	@Override
	protected String doInBackground(String... param) {
		boolean isSuccess=true;
		String response="";
		String footer="";
		System.gc();
		// a loss that has never been exported must be uploaded first
		if(!StringUtil.isEmpty(_lossId) && (Utils.getLossVersion(_lossId) <= 0)){
			try {
				isSuccess=exportLoss();
			} catch (Exception e) {
				isSuccess=false;
				e.printStackTrace();
			}
		}if(!isSuccess){
			return "";
		}
		AssetTrackingUtils atu = new AssetTrackingUtils(_act);

		if (_downloadOption.equalsIgnoreCase("AT_GETDEHUMASTER")) {

			_header = atu.getHeader("AT_GETDEHUMASTER", "", "");
			param[0] = param[0] + "?header=" + _header;

		} else if(_downloadOption.equalsIgnoreCase("AT_GETCONTENTDETAIL")){
			_header=atu.getHeader("AT_GETCONTENTDETAIL", "VHCL", _trkBarCode);
			// The barcode goes into the header, and the body carries the current UTC time passed
			// through StringUtil.encodeTime.
			String barCode =StringUtil.encodeTime(StringUtil.getUTCTime());
			param[0] = param[0] + "?header=" + _header + "&body="+ barCode;
		}else {
			Location location =getLocation();
			if(location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0){
				// Coordinates are sent as integer microdegrees, and the cast truncates toward
				// zero, so -73.9876543 becomes -73987654. A latitude or longitude of exactly 0.0
				// counts as missing, which leaves footer empty and the URL ending in "&".
				int lat = (int) (location.getLatitude() * 1E6);
				int lon = (int) (location.getLongitude() * 1E6);
				footer="footer=lat="+ lat + ",lon="+ lon;
			}
			param[0] = param[0] + "?header=" + _header+"&body="+_body+"&"+footer;
		}

		try {
			response = HttpUtils.getHttpGetResponse(param[0]);
			// Parsing runs only when TRUE is present, and the raw response is returned either way.
			if (response != null&&response.toUpperCase().indexOf("TRUE") >= 0) {
				if(_downloadOption.equalsIgnoreCase("AT_GETDEHUMASTER")){
					ParsingUtil util = new ParsingUtil();
					util.processDehuMaster(response);
				}else if(_downloadOption.equalsIgnoreCase("AT_GETCONTENTDETAIL")){
					if(response!=null && response.indexOf("<CONTENTDETAIL")>=0 ){
							new ParsingUtil().processAtContentDetails(response,_trkGuid);
					}else{
						// A TRUE response with no CONTENTDETAIL element deletes the local record
						// for _trkGuid.
						AssetTrackingUtils.deleteRecord(_trkGuid);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return response;

	}

	/**
	 * Posts the loss export XML using a header built without email and the footer MT_ATT. When the
	 * response contains "true", the loss version is set to 1, so later runs no longer match the
	 * version <= 0 check and skip this export.
	 */
	private boolean exportLoss(){
		boolean flag = false;
		String wsXml = new StringUtil().createLossExportRecordForAsset(_lossId);
		String header =getHeaderNoEmail("UPLOADPROJECTDATA");
		String urlPrefix =  Constants.SERIVCE_URL+"?header="+header;
		String urlSuffix = "&footer=MT_ATT";
		String url = urlPrefix + urlSuffix;
		String response="";
		try{
			response =HttpUtils.getHttpPostResponse(url, wsXml);
		}catch(Throwable e){
			response="";
			e.printStackTrace();
		}
		
		if(response!=null && response.toLowerCase().indexOf("true")>=0){
			flag=true;
			updateVerionId();
		}
		return flag;
	}
	
	private void updateVerionId() {
		DBHelper db = DBInitializer.getDbHelper();
		try {
			// Errors are swallowed, so a failed update keeps the old version and the next run
			// exports again.
			db.tryExecuteWithArgs(
					"update loss set version_id_nb = 1 where guid_tx=?", _lossId);
		} catch (Throwable e) {
		}
	}
	
	private String getHeaderNoEmail(String documentType){
		String agentID =SupervisorInfo.supervisor_id;
		String pwrd = SupervisorInfo.supervisor_password;
		String docType =documentType;
		String franchise = StringUtil.forXML(SupervisorInfo.supervisor_franchise);
		String priAcctCd = SupervisorInfo.supervisor_pri_acct_cd;
		String licKey = SupervisorInfo.supervisor_lickey;
		
		// Always sent to the header builder as the string "false".
		boolean isLossPdxFileExists = false;
		
		return StringUtil.getLossUrlHeaderNoEmail(agentID, pwrd, docType, franchise,priAcctCd,  licKey,isLossPdxFileExists+"");
	}

	/**
	 * Returns null when LocationUtils throws, which makes doInBackground omit the footer.
	 */
	private Location getLocation() {
		Location location = null;
		try {
			location = LocationUtils.getLocation(_act);
		} catch (Throwable e) {
			location = null;
			e.printStackTrace();
		}
		return location;

	}

	private void showNotification() {
		// Only the AT_GETDEHUMASTER download moves to TabsFragmentActivity; a content-detail
		// download just closes the dialog.
		if (_downloadOption.equalsIgnoreCase("AT_GETDEHUMASTER")) {
			Utils.changeActivity(_act, TabsFragmentActivity.class);
		}
	}

  private void updateServiceTab(){
    DBHelper db=DBInitializer.getDbHelper();	
      try {
        // Errors are ignored, so on failure the row stays in SERVICEDATA.
        db.tryExecuteWithArgs("DELETE FROM SERVICEDATA WHERE GUID_TX=?", _serviceTabGuid);
      } catch (Throwable e) {}
  }

}
