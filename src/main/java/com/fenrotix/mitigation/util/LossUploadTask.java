/*
 * Posts one loss record to the export service in the background and reports the outcome as a
 * notification. On success it clears the DIRTY flag on many local tables for that loss. If the raw
 * reply carries pre-signed URLs, it sends each compressed image to a thread pool as a LongThread
 * job. doInBackground drives this flow and updates the shared CachedInfo.exportStatusList and the
 * static LossExportService flags. It publishes the result at once, or, when images are queued,
 * leaves it to handleMessage. response, picCount, curCount and uploadCount link the background
 * work to that message handling.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.fenrotix.mitigation.NotificationActivity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.S3UploadInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LossUploadTask extends AsyncTask<String, Integer, String>
		implements Handler.Callback {
	/**
	 * Numbers upload jobs from 1 upward; each LongThread gets the value current when it was
	 * queued.
	 */
	protected int threadCounter;
	/**
	 * Core and maximum size are both twice the core count, and the queue is an unbounded
	 * LinkedBlockingQueue, so extra jobs wait in line instead of being rejected.
	 */
	ThreadPoolExecutor executor;
	
	/**
	 * response first holds the raw server reply, then the formatted message, and handleMessage
	 * later appends the upload tally to it.
	 */
	private String _lossGuid, _URL, _body, response;
	private boolean lossExportSuccess;
	/**
	 * Keeps the raw reply, because response is overwritten with formatted text before the
	 * pre-signed URLs are parsed from it.
	 */
	private String s3requestData;
	/**
	 * Set by casting _context, so the context must be an Activity whenever the reply lists images.
	 */
	protected Activity activity;

	/**
	 * picCount is the number of images listed in the reply, curCount counts handler messages
	 * received so far, and uploadCount is shown in the final "x out of y" tally.
	 */
	protected int picCount;
	protected int curCount;
	protected int uploadCount;

	private NotificationManager notifyTicker;
	private Context _context;
	
	/**
	 * Instance initialisers run before the constructor body, so this is already set when the pool
	 * is sized; with 4 cores the pool has 8 threads.
	 */
	int NUMBER_OF_CORES =
	         Runtime.getRuntime().availableProcessors();
	public LossUploadTask(Context context, String lossGuid) {
		_lossGuid = lossGuid;
		_context = context;
		executor=new ThreadPoolExecutor(NUMBER_OF_CORES*2,
                NUMBER_OF_CORES*2, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
		// Lets even core threads end after 60 seconds idle, so the pool holds no threads once the
		// uploads finish.
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Runs on the UI thread before doInBackground; showNotificationTicker has an empty body, so
	 * this adds nothing visible.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showNotificationTicker();
	}

	/**
	 * Each step is isolated so that a failure to cancel old notifications or to play the sound
	 * cannot stop the final notification from being built.
	 */
	private void publishResult(String message) {
		if(notifyTicker != null)
			try{notifyTicker.cancelAll();} catch(Throwable err){}
		try {
			playSound();
		} catch (Throwable err) {
			err.printStackTrace();
		}
		buildNotifaction(message);
		
	}

	/**
	 * Failures are swallowed here, for example when no default notification sound can be resolved.
	 */
	private void playSound() {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(_context, notification);
			r.play();
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * The message travels only as the "Message" extra for NotificationActivity, while the
	 * notification text itself is the fixed "Info"/"Export Status". With request code 0 and
	 * FLAG_UPDATE_CURRENT, each call reuses the same PendingIntent and replaces its extra with the
	 * latest message.
	 */
	private void buildNotifaction(String message) {
		Intent intent=new Intent(_context, NotificationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Message", message);
		PendingIntent pendingIntent= PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationHandler.buildNotification(_context, "Info", "Export Status", pendingIntent);
	}
	@Override
	protected String doInBackground(String... params) {
		// Signals to other code that a loss export is running; it is cleared again once the
		// outcome of the post is handled below.
		LossExportService._isExporting = true;
		String header = getHeader("UPLOADPROJECTDATA");
		_URL = Constants.SERIVCE_URL;
		StringUtil stringUtil = new StringUtil();
		_body = stringUtil.createLossExportRecord(_lossGuid, false);
		// The request carries the credential header and a fixed footer as query parameters, giving
		// SERIVCE_URL + "?header=<header>&footer=MT_ATT", and the loss record goes in the POST
		// body.
		String url = _URL + "?header=" + header;
		url += "&footer=MT_ATT";
		try {
			response = HttpUtils.getHttpPostResponse(url, _body);
			s3requestData = response;
			// Success is a case-insensitive substring test, so any reply containing "true"
			// anywhere, such as "<Result>True</Result>", takes this branch.
			if (!StringUtil.isEmpty(response) && response.toLowerCase().indexOf("true") >= 0) {
				try {
					CachedInfo.exportStatusList.remove("LOSS|Exporting");
					CachedInfo.exportStatusList.add("LOSS|Exported");
					lossExportSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The formatted text is built before the local tables change. Dirty flags are then
				// cleared, so the same rows are not sent again on the next export.
				response = getFormattedResponse(response);
				updateDirtyStatus(_lossGuid);
				stringUtil.deletePreviousStatusRecord(null, _lossGuid);
				Utils.updateVerionId(_lossGuid);
				LossExportService._isExporting = false;
				// With image URLs present, the notification is deferred until handleMessage has
				// counted a message per image; otherwise it is published now.
				if(s3requestData.indexOf("<PreSignedUrl>") > 0){
					LossExportService._isPicExporting = true;
					picCount = 0;
					uploadCount = 0;
					final ArrayList<S3UploadInfo> s3UploadInfoList = ParsingUtil.getS3ServerInfo(s3requestData);
					// Example: a reply listing 5 URLs gives picCount 5, and the final tally then
					// reads "n out of 5 files uploaded".
					this.picCount = s3UploadInfoList != null ? s3UploadInfoList.size(): 0;
					this.curCount = 0;
					threadCounter=1;
					for (final S3UploadInfo info : s3UploadInfoList) {
						// The image is loaded and compressed on this background thread; only the
						// job submission is posted to the UI thread.
						final byte[] picData = Utils.getCompressedImage(info.getId());
						final String uploadUrl = info.getPreSignedUrl();
						activity = (Activity) _context;
						final int threadNo = threadCounter;
						// The Handler is created inside runOnUiThread because a Handler needs a
						// Looper, which the AsyncTask worker thread lacks. As a result,
						// handleMessage runs on the main thread, one message at a time, so
						// curCount is not updated concurrently.
						activity.runOnUiThread(new Runnable() {
						    public void run() {
						    	executor.execute(
						                  new LongThread(threadNo,uploadUrl, picData,
						                    new Handler(LossUploadTask.this), 
						                    info, LossUploadTask.this));
						    }
						});
						threadCounter++;
					}
				}else{
					publishResult(response);	
				}
				// onPostExecute is not overridden, so the returned value is unused; all reporting
				// goes through publishResult.
				return "";
			} else {
				// Failure path: the raw reply is stored as an "F" status row for the loss before
				// it is formatted for display.
				try {
					CachedInfo.exportStatusList.remove("LOSS|Exporting");
					CachedInfo.exportStatusList.add("LOSS|Export Failed");
					lossExportSuccess = false;
					stringUtil.populateLossStatusTable("F", response, _lossGuid);
					LossExportService._isExporting = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!StringUtil.isEmpty(response)) {
					response = getFormattedResponse(response);
					publishResult("Upload failed:" + response);
				} else {
					publishResult("Upload failed, empty response from server");
				}
				return "";
			}

		} catch (Throwable ex) {
			try {
				CachedInfo.exportStatusList.remove("LOSS|Exporting");
				CachedInfo.exportStatusList.add("LOSS|Export Failed");
				lossExportSuccess = false;
				stringUtil.populateLossStatusTable("F", response, _lossGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			response = "Error::Code=-1,Message=" + ex.toString();
			LossExportService._isExporting = false;
			publishResult("Upload failed, " + response);
			return "";
		}
	}
	
	/**
	 * The "true" check runs first, so a reply containing both "true" and "message" counts as
	 * success. Only the success text turns "%26" back into "&" in the loss name. A reply with a
	 * message whose parse fails or comes back empty falls back to showing the whole raw reply.
	 */
	public String getFormattedResponse(String response) {
		Loss loss = GenericDAO.getLoss(_lossGuid, "1");
		String lossName = loss.Name();
		String formattedResponse = null;
		if(response != null && response.toLowerCase().indexOf("true") >= 0){
			formattedResponse = "Export successful for "+lossName.replaceAll("%26", "&");
		} else if(response != null && response.toLowerCase().indexOf("message") >= 0){
			String message;
			try {
				message = ParsingUtil.parseMessageResponse(response);
			} catch (Throwable err) {
				err.printStackTrace();
				message = "";
			}
			// Fall back to the raw response when no message could be parsed
			if(StringUtil.isEmpty(message)){
				formattedResponse = "Export failed for "+lossName+":"+response;
			}else {
				formattedResponse = "Export failed for "+lossName+":"+message;
			}
		}else {
			formattedResponse = "Export failed for "+lossName+":"+StringUtil.toString(response);
		}
		return formattedResponse;
	}

	// Called once per finished image upload
	@Override
	public boolean handleMessage(Message msg) {
		this.curCount++;
		// Only the message that brings curCount up to picCount publishes the combined text, e.g.
		// "Export successful for X\n3 out of 5 files uploaded", and then deletes the earlier
		// status record. Every earlier message instead writes an "O" status row for the loss.
		if(this.curCount == this.picCount){
			StringUtil stringUtil = new StringUtil();
			response += "\n";
			response += this.uploadCount + " out of " + this.picCount+" files uploaded";
			LossExportService._isPicExporting = false;
			publishResult(response);
			stringUtil.deletePreviousStatusRecord(null, _lossGuid);
		}else {
			StringUtil stringUtil = new StringUtil();
			stringUtil.populateLossStatusTable("O", "Some Image Export Failed", _lossGuid);
		}
		return true;
	}


	private void showNotificationTicker() {
	}

	/**
	 * Builds the request header from the static SupervisorInfo fields, with the franchise escaped
	 * for XML.
	 */
	private String getHeader(String tableName) {
		return StringUtil.getUrlHeader(_context, SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, tableName,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey);
	}

	/**
	 * Runs one UPDATE per table, each scoped to this loss through its parent chain. Every helper
	 * swallows its own errors, so one failing table does not stop the rest. Because of the DIRTY=1
	 * filter, running it twice changes nothing the second time.
	 */
	private void updateDirtyStatus(String parentGuid) {
		DBHelper db = DBInitializer.getDbHelper();

		updateLoss(_lossGuid, db);
		updateFloorObjectProps(_lossGuid, db);
		updateFloorObject(_lossGuid, db);
		updateLineItems(_lossGuid, db);

		updateDynamicRecords(_lossGuid, db);
		updateDynamicFieldRecords(_lossGuid, db);

		updateDryLevel(_lossGuid, db);
		updateDryArea(_lossGuid, db);
		updateDryingChamberArea(_lossGuid, db);
		updateDryingChamber(_lossGuid, db);
		updateDryLogDetail(_lossGuid, db);
		updateDryOsLogDetail(_lossGuid, db);
		updateMoisturePoints(_lossGuid, db);
		updateMoistureReading(_lossGuid, db);
		updatePadInfo(_lossGuid, db);
		updatePadDates(_lossGuid, db);
		updateMeterReading(_lossGuid, db);
		updatePricingDefaultPrList(_lossGuid, db);
		updatePricingSavedItems(_lossGuid, db);
		updateCustomLossAdjustment(_lossGuid, db);
		updateEstimatePrlList(_lossGuid, db);
		updateEstimateLossAdjustment(_lossGuid, db);
		updateFloorObjectWalls(_lossGuid, db);
		updateCheckBox(_lossGuid, db);
		updateTemplateStore(_lossGuid, db);
		updateSketchName(_lossGuid,db);
		updateSketchDetails(_lossGuid,db);
		updateManualDataTable(_lossGuid,db);
		updateSignature(_lossGuid, db);
		updateTripTable(_lossGuid, db);
		updateComplianceNotes(_lossGuid,db);
	}
	
	private void updateActionItem(String lossGuid, DBHelper db){
		String sql = "UPDATE ACTION_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID=?"; 
		try{DBInitializer.getDbHelper().tryExecuteWithArgs(sql, lossGuid);}catch(Throwable err){}
	}
	
	private void updateActionItemStatus(String lossGuid, DBHelper db){
		String sqlUpdt = "UPDATE ACTION_ITEM_STATUS SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID=?"; 
		try{DBInitializer.getDbHelper().tryExecuteWithArgs(sqlUpdt, lossGuid);}catch(Throwable err){}
	}
	
	private void updateTripTable(String lossGuid, DBHelper db) {
		String sqlUpdt = "UPDATE TRIPTABLE SET DIRTY=0 WHERE DIRTY=1 AND LOSSID=?"; 
		try{DBInitializer.getDbHelper().tryExecuteWithArgs(sqlUpdt, lossGuid);}catch(Throwable err){}
	}

	private void updateSignature(String lossGuid, DBHelper db) {
		String sqlUpdt = "UPDATE WORK_AUTH_SIG SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?"; 
		try{DBInitializer.getDbHelper().tryExecuteWithArgs(sqlUpdt, lossGuid);}catch(Throwable err){}
	}

	private void updateCheckBox(String lossGuid, DBHelper db) {
		String sqlUpdt = "UPDATE WATEMPLATECHECKBOXDETAIL SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?"; 
		try{DBInitializer.getDbHelper().tryExecuteWithArgs(sqlUpdt, lossGuid);}catch(Throwable err){}
	}

	private void updateTemplateStore(String projectId, DBHelper db) {
		String sqlUpdt = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID_TX=?"; 
		try{DBInitializer.getDbHelper().tryExecuteWithArgs(sqlUpdt, projectId);}catch(Throwable err){}
	}
	
	private void updateSketchName(String projectId, DBHelper db) {
		String sqlUpdt = "UPDATE SKETCHNAME SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?"; 
		try{DBInitializer.getDbHelper().tryExecuteWithArgs(sqlUpdt, projectId);}catch(Throwable err){}
	}
	
	private void updateSketchDetails(String projectId, DBHelper db) {
		String sqlUpdt = "UPDATE SKETCHDETAILS SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?"; 
		try{DBInitializer.getDbHelper().tryExecuteWithArgs(sqlUpdt, projectId);}catch(Throwable err){}
	}
	
	/**
	 * These rows are matched by the loss name from get_loss_nm(), not by its GUID, so the loss is
	 * loaded first.
	 */
	private void updateManualDataTable(String projectId, DBHelper db) {
		Loss loss = GenericDAO.getLoss(projectId,"1");
		String sqlUpdt = "UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET DIRTY=0 WHERE DIRTY=1 AND JOBNO=?"; 
		try{DBInitializer.getDbHelper().tryExecuteWithArgs(sqlUpdt, loss.get_loss_nm());}catch(Throwable err){}
	}

	/**
	 * Matches properties whose FLOORID belongs to a DRY_LEVEL row whose parent is the loss.
	 */
	private void updateFloorObjectProps(String lossGuid, DBHelper db) {
		String whereIn=" FROM FloorObjectProperties FOP INNER JOIN DRY_LEVEL DL ON FOP.FLOORID = DL.GUID_TX WHERE DL.PARENT_ID_TX=?";
		String sql = "UPDATE FloorObjectProperties SET DIRTY = 0 WHERE DIRTY = 1 AND FLOORID IN(SELECT FOP.FLOORID" + whereIn + ")";
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			dbHelper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void updateFloorObject(String lossGuid, DBHelper db) {
		String whereIn=" FROM FloorObject FO INNER JOIN DRY_LEVEL DL ON FO.FLOORID = DL.GUID_TX WHERE DL.PARENT_ID_TX=?";
		String sql = "UPDATE FLOOROBJECT SET DIRTY = 0 WHERE DIRTY = 1 "
				+ "AND FLOORID IN(SELECT FO.FLOORID" + whereIn + ")";
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			dbHelper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Line items can hang off the loss itself, an area within one of its levels, or one of its
	 * levels, so three updates cover the three parent kinds.
	 */
	private void updateLineItems(String lossGuid, DBHelper db) {
		// LINE Items related to project
		String sql1 = "UPDATE LINE_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB=?";
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			dbHelper.tryExecuteWithArgs(sql1, lossGuid);
		} catch (Throwable ex1) {
		}

		// LINE Items related to area
		String whereIn = " IN(SELECT GUID_TX FROM DRY_AREA WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?))";
		String sql2 = "UPDATE LINE_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB" + whereIn;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			dbHelper.tryExecuteWithArgs(sql2, lossGuid);
		} catch (Throwable ex2) {
		}

		// LINE Items related to level
		whereIn = " IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
		String sql3 = "UPDATE LINE_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB" + whereIn;

		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			dbHelper.tryExecuteWithArgs(sql3, lossGuid);
		} catch (Throwable ex3) {
		}
	}

	private void updateDynamicRecords(String lossGuid, DBHelper db) {
		String sql1 = "UPDATE DYNAMIC_RECORD SET DIRTY=0 WHERE DIRTY=1 AND PROJECTID=?";
		try {
			db.tryExecuteWithArgs(sql1, lossGuid);
		} catch (Throwable ex1) {
		}
	}

	private void updateDynamicFieldRecords(String lossGuid, DBHelper db) {
		// Field records are reached through the DYNAMIC_RECORD rows of the project, whether or not
		// those parent records were dirty.
		String sql1 = "UPDATE DYNAMIC_FIELDRECORD SET DIRTY=0 WHERE DIRTY=1 AND " +
				"RECORDID IN(SELECT ID FROM DYNAMIC_RECORD WHERE PROJECTID=?)";
		try {
			db.tryExecuteWithArgs(sql1, lossGuid);
		} catch (Throwable ex1) {
		}
	}

	private void updateDryLevel(String lossGuid, DBHelper db) {
		// Loss levels
		String sql1 = "UPDATE DRY_LEVEL SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX=?";
		try {
			db.tryExecuteWithArgs(sql1, lossGuid);
		} catch (Throwable ex1) {
		}
	}

	private void updateDryArea(String lossGuid, DBHelper db) {
		// level area
		String whereIn = " in(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
		String sql2 = "UPDATE DRY_AREA SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX" + whereIn;
		try {
			db.tryExecuteWithArgs(sql2, lossGuid);
		} catch (Throwable ex2) {
		}
	}

	/**
	 * Chamber areas are matched through chambers whose parent is the loss.
	 */
	private void updateDryingChamberArea(String lossGuid, DBHelper db) {
		// drying chamber area
		String inQuery=" IN(SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=?)";
		String sql1="UPDATE DRY_CHAMBER_AREA SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX"+inQuery;
		try {
			db.tryExecuteWithArgs(sql1, lossGuid);
		} catch (Throwable ex1) {
		}
	}

	private void updateDryingChamber(String lossGuid, DBHelper db) {
		// drying chamber
		String sql2;
		sql2 = "UPDATE DRY_CHAMBER SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX=?";
		try {
			db.tryExecuteWithArgs(sql2, lossGuid);
		} catch (Throwable ex2) {
		}
	}

	private void updateLoss(String lossGuid, DBHelper db) {
		String sql1 = "UPDATE LOSS SET DIRTY=0 WHERE DIRTY=1 AND GUID_TX=?";
		try {
			db.tryExecuteWithArgs(sql1, lossGuid);
		} catch (Throwable ex1) {
		}
	}

	/**
	 * Chain: detail → DRY_LOG → DRY_CHAMBER → loss, so only details under this loss's chambers are
	 * cleared.
	 */
	private void updateDryLogDetail(String lossGuid, DBHelper db) {
		String query = "UPDATE DRY_LOG_DETAIL SET DIRTY=0 WHERE DIRTY=1 AND  " +
				"PARENT_ID_TX IN(SELECT DL.GUID_TX FROM DRY_LOG DL " +
				"INNER JOIN DRY_CHAMBER DA ON DL.PARENT_ID_TX=DA.GUID_TX AND DA.PARENT_ID_TX=?)";
		try {
			db.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable ex1) {
			ex1.printStackTrace();
		}

	}
	
	/**
	 * Odometer readings sit one level below dry log details, through the same log → chamber → loss
	 * chain.
	 */
	private void updateMeterReading(String lossGuid, DBHelper db) {
		String whereIn = " IN(SELECT DLD.GUID_TX FROM DRY_LOG_DETAIL DLD INNER JOIN  DRY_LOG DL "
			         + "ON DLD.PARENT_ID_TX=DL.GUID_TX INNER JOIN DRY_CHAMBER DC ON DL.PARENT_ID_TX=DC.GUID_TX  AND DC.PARENT_ID_TX=?)";
		String query = "UPDATE Dehu_OdometerReadings SET DIRTY=0 WHERE DIRTY=1 AND  PARENT_ID_TX" + whereIn;
		try {
			db.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable ex1) {

		}
	}

	/**
	 * Outside log details are matched through DRY_OUTSIDE_LOG rows whose parent is the loss.
	 */
	private void updateDryOsLogDetail(String lossGuid, DBHelper db) {
		String whereIn = " IN(SELECT GUID_TX FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=?)";
		String query = "UPDATE DRY_OUTSIDE_LOG_DETAIL SET DIRTY=0 "
				+ "WHERE DIRTY=1 AND PARENT_ID_TX" + whereIn;
		try {
			db.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable ex1) {
			
		}
	}

	/**
	 * Points are matched by PARENTID against floor objects on floors (DRY_LEVEL) of this loss.
	 */
	private void updateMoisturePoints(String lossGuid, DBHelper db) {
		String whereIn = " IN(Select MP.PARENTID from MoistureMappingPoints MP "
				+ "INNER JOIN FLOOROBJECT FO ON MP.PARENTID = FO.UNIQUEID "
				+ "INNER JOIN DRY_LEVEL DL ON DL.GUID_TX = FO.FLOORID "
				+ "WHERE DL.PARENT_ID_TX=? )";
		String query = "UPDATE MoistureMappingPoints SET DIRTY = 0 WHERE DIRTY = 1 AND PARENTID" + whereIn;
		try {
			db.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable ex1) {
			
		}
	}

	/**
	 * Moisture readings are keyed by the loss's numeric id rather than its GUID, so the loss
	 * record is loaded to get get_loss_id_nb().
	 */
	private void updateMoistureReading(String lossGuid, DBHelper db) {
		Loss loss = GenericDAO.getLoss(lossGuid, "1");
		StringBuilder str = new StringBuilder();
		str.append("UPDATE MOISTUREREADING SET DIRTY=0 ");
		str.append("WHERE LOSS_ID_NB=? and DIRTY=1");
		try {
			db.tryExecuteWithArgs(str.toString(), loss.get_loss_id_nb());
		} catch (Throwable ex) {}
	}

	private void updatePadInfo(String lossGuid, DBHelper db) {
		StringBuilder str = new StringBuilder();
		str.append("UPDATE PAD_INFORMATION SET DIRTY=0 ");
		str.append("WHERE PARENT_ID_NB=? and DIRTY=1");
		try {
			db.tryExecuteWithArgs(str.toString(), lossGuid);
		} catch (Throwable ex) {}
	}

	/**
	 * Pad dates belong either to the loss directly or to one of its drying chambers, so both
	 * parent kinds are cleared.
	 */
	private void updatePadDates(String lossGuid, DBHelper db) {
		StringBuilder str = new StringBuilder();
		str.append("UPDATE PAD_DATES SET DIRTY=0 ");
		str.append("WHERE PARENT_ID_NB=? and DIRTY=1");
		try {
			db.tryExecuteWithArgs(str.toString(), lossGuid);
		} catch (Throwable ex) {}
		
		//Chamber PAD DATES
		String whereIn=" IN(SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=?)";
		String query="UPDATE PAD_DATES SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB"+whereIn;
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable ex) {}
		
	}

	private void updateEstimatePrlList(String LossGuid, DBHelper db) {

	}
	private void updateComplianceNotes(String lossGuid, DBHelper db)
	{
		
	}

	private void updateEstimateLossAdjustment(String lossGuid, DBHelper db) {

	}

	private void updatePricingDefaultPrList(String projectGuid, DBHelper db) {

	}
	private void updatePricingSavedItems(String lossGuid, DBHelper db) {
		String query="UPDATE PRICING_SAVED_ITEMS SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable ex) {}
	}
	private void updateCustomLossAdjustment(String projectGiud, DBHelper db) {

	}

	/**
	 * Walls are matched by FLOORID against this loss's DRY_LEVEL rows.
	 */
	private void updateFloorObjectWalls(String lossGuid, DBHelper db) {
		String whereIn = " IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
		String query = "UPDATE floorobjectwalls SET DIRTY=0 WHERE DIRTY=1 AND FLOORID" + whereIn;
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable ex1) {
			ex1.printStackTrace();
		}
	}

}
