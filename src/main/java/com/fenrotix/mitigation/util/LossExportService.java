/*
 * Exports one loss and its pictures to the service URL as an IntentService, handling one intent at
 * a time. The extras pick one of four paths: a camera background upload, a batch of picture guids,
 * a single picture, or a full loss export. In the full export the loss XML is posted first. If the
 * server accepts it, the DIRTY flags are cleared, action items and signature logs are sent, and
 * the images are uploaded to the presigned URLs listed in the reply. Progress is shared through
 * the static `_isExporting`/`_isPicExporting` flags and `CachedInfo.exportStatusList`. Each run
 * writes a status row for the loss, sends a local broadcast and, except for camera uploads, posts
 * a final notification.
 */
package com.fenrotix.mitigation.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenrotix.mitigation.NotificationActivity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.S3UploadInfo;
import com.fenrotix.mitigation.beans.SignInfoExportLog;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The per-run fields below are instance state. Because they are not cleared between intents, a
 * value that fails to read from one intent keeps the value left by the previous intent.
 */
public class LossExportService extends IntentService {
	/**
	 * Static and rebuilt before every request as the service URL plus "?header=...".
	 * `notifyS3UploadStatustoMicaServer` also rewrites it between uploads, so each request must
	 * rebuild it rather than reuse it.
	 */
	private static String _URL = Constants.SERIVCE_URL;
	private String _lossGuid;
	private String _picParentType;
	private String _picParentId;
	private String _picGuid;
	private ArrayList<String> _picGuids;
	private String _guid;
	private String _body;
	private boolean _uploadLastCapturedImage;
	/**
	 * Set true while any export path runs and reset afterwards, so other code can tell that an
	 * upload is in progress.
	 */
	public static boolean _isExporting = false;
	/**
	 * True only while the full-loss path uploads images through `exportImages`; cleared in that
	 * path's finally block.
	 */
	public static boolean _isPicExporting = false;
	private static final String CLOUND_UPLOAD_RESPONSE_HEADER = "CLOUDUPLOADRESPONSE";
	/** Local broadcast sent when an export run ends. */
	public static final String ACTION_EXPORT = "com.fenrotix.mitigation.ACTION_EXPORT";
	private boolean isImageUpload;

	/**
	 * Candidate image sizes as width/height pairs, ordered from 2048x1536 down to 800x600.
	 */
	int exportResolutions[][] = new int[][]{
			new int[]{2048, 1536}, new int[]{1600, 1200}, new int[]{1280, 960},
			new int[]{800, 600}
	};
	private NotificationManager notifyTicker;
	/**
	 * Reset at the start of each `onHandleIntent`. Together with `picExportSuccess` it decides
	 * which status row is written for the loss when the run ends.
	 */
	boolean lossExportSuccess = false;
	boolean picExportSuccess = false;
	/**
	 * Stays null unless `showNotificationTicker` ran. Progress updates are only posted when it is
	 * non-null, so camera uploads never show per-image progress.
	 */
	NotificationCompat.Builder notificationBuilder = null;
	/**
	 * The raw server reply to the loss post, which lists image ids with presigned upload URLs. It
	 * is set only when the body was posted with the MT_ATT footer.
	 */
	private String s3requestData;


	/**
	 * Runs when the service instance is created, before any intent. It empties the shared export
	 * status list and caches the name of the loss whose id is stored under the "LOSSID" key, for
	 * display.
	 */
	public LossExportService() {
		super("LossExportService");
		CachedInfo.exportStatusList = new ArrayList<String>();
		String lossGuid=Utils.getKeyValue("LOSSID");
		CachedInfo.exportContactName = GenericDAO.getLoss(lossGuid,"1").Name();

	}


	/**
	 * Creates the ongoing "Uploading Loss" notification. Later progress updates rebuild it through
	 * the same `NotificationManager`.
	 */
	private void showNotificationTicker() {
		notifyTicker = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = NotificationHandler.buildExportNotificationTicker(this, notifyTicker, "Uploading Loss", "Uploading Loss");
	}

	private String getZippedStream(String body) {
		return "";
	}


	/**
	 * Synchronized, so two threads calling into the same instance cannot interleave runs. Each
	 * extra is read in its own try, so one missing extra or null extras does not stop the others
	 * from being read.
	 */
	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		String msgText = "";
		lossExportSuccess = false;
		picExportSuccess = false;
		try {
			// A missing key means false, so only an explicit true selects the camera upload path.
			_uploadLastCapturedImage = intent.getExtras().containsKey("uploadLastCapturedImage") ? intent
					.getExtras().getBoolean("uploadLastCapturedImage") : false;
		} catch (Throwable ex) {
		}
		try {
			_picParentType = intent.getExtras().containsKey("picParentType") ? intent
					.getExtras().getString("picParentType") : "";
		} catch (Throwable ex) {
		}
		try {
			_picGuid = intent.getExtras().getString("picGuid");
		} catch (Throwable ex) {
		}

		try {
			_picParentId = intent.getExtras().getString("picParentId");
		} catch (Throwable ex) {
		}
		try {
			_picGuids = intent.getStringArrayListExtra("picGuids");

		} catch (Throwable ex) {
		}
		try {
			_lossGuid = intent.getExtras().getString("lossGuid");
		} catch (Throwable ex) {
		}
		try {
			isImageUpload = intent.getExtras().getBoolean("ISIMAGEUPLOAD");

		} catch (Throwable ex) {
		}

		// Camera uploads run without the progress ticker and without the final notification (see
		// the end of this method).
		if (!_uploadLastCapturedImage) {
			try {
				showNotificationTicker();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		// Path choice, for example: the camera flag set → single camera image; `picGuids` = [a, b]
		// → batch upload; only `picGuid` set → `exportImage`; none of these → full loss export.
		if (_uploadLastCapturedImage) {
			msgText = exportImageForCamera(_picGuid);
		} else if (!StringUtil.isEmpty(_picGuid)
				|| (_picGuids != null && !_picGuids.isEmpty())) {
			if (_picGuids != null && !_picGuids.isEmpty()) {
				try {
					_isExporting = true;
					_picGuids.size();
					StringUtil ut = new StringUtil();
					// Builds one export record covering the listed pictures of this loss.
					String body = ut.createLossExportRecord(_picGuids, _lossGuid);

					String hearder = getHeaderNoEmail("UPLOADPROJECTDATA");
					_URL = Constants.SERIVCE_URL;
					_URL = _URL + "?header=" + hearder;
					// Any reply containing "true", in any case, counts as accepted. The same reply
					// is kept as `s3requestData` for the presigned URL parsing that follows.
					msgText = HttpUtils.getHttpPostResponse(_URL + "&footer=MT_ATT", body);
					s3requestData = msgText;
					if (msgText != null
							&& msgText.toLowerCase().indexOf("true") >= 0) {
						lossExportSuccess = true;
						ArrayList<S3UploadInfo> list = ParsingUtil.getS3ServerInfo(s3requestData);
						// The total includes images that are later skipped for having no data or
						// no connection, so those count as not uploaded.
						int totalNoOfImages = list != null ? list.size() : 0;
						int uploadImagesCount = 0;
						for (S3UploadInfo s3UploadInfo : list) {
							// With no connection the image is skipped rather than retried; the
							// loop still visits the remaining entries.
							if (!InetConnectionUtils
									.isInetConnectionAvailable(this)) {
								continue;
							}

							byte[] data = Utils.getCompressedImage(s3UploadInfo
									.getId());
							if (data == null || data.length == 0) {
								continue;
							}
							String preSignedUrl = s3UploadInfo
									.getPreSignedUrl();
							try {
								int statusCode = uploadToS3(preSignedUrl, data);
								// Only a 2xx status from the presigned PUT counts. The row becomes
								// status 3 first, then status 4 (uploaded) once the server
								// acknowledges it.
								if (statusCode >= 200 && statusCode < 300) {
									updateCameraImage(s3UploadInfo.getId(), 3);
									boolean uploadedStatus = notifyS3UploadStatustoMicaServer(
											s3UploadInfo.getId(), statusCode);
									if (uploadedStatus) {
										updateCameraImage(s3UploadInfo.getId(),
												4);
										uploadImagesCount++;
										try {
											if (notificationBuilder != null) {
												notificationBuilder = NotificationHandler
														.buildExportNotificationTicker(
																this,
																notifyTicker,
																"Uploading Loss..."
																		+ uploadImagesCount
																		+ " out of "
																		+ totalNoOfImages
																		+ " image(s) uploaded",
																"Uploading Loss");
											}

										} catch (Throwable t) {

										}
									}
								}
							} catch (Throwable t) {

							}
						}
						// Example: 4 images listed and 3 uploaded → `picExportSuccess` is false
						// and the message reads "3 out of 4 pictures uploaded". With 0 uploaded
						// the message is "No pictures were uploaded".
						if (uploadImagesCount > 0) {
							if (uploadImagesCount == totalNoOfImages) {
								picExportSuccess = true;
							} else {
								picExportSuccess = false;
							}
							msgText = uploadImagesCount
									+ " out of "
									+ totalNoOfImages
									+ " pictures uploaded";
						} else {
							picExportSuccess = false;
							msgText = "No pictures were uploaded";
						}

					} else {
						lossExportSuccess = false;
					}
				} catch (Throwable ex) {
				} finally {

					// Status outcome: loss and pictures both succeeded → drop the old status row
					// and bump the version. Only the loss succeeded → bump the version and record
					// "O". Otherwise → record "F" with the last message.
					StringUtil ut = new StringUtil();
					if (lossExportSuccess && picExportSuccess) {
						ut.deletePreviousStatusRecord(null, _lossGuid);
						updateVerionId(_lossGuid);
					} else {
						if (lossExportSuccess) {
							updateVerionId(_lossGuid);
							ut.populateLossStatusTable("O",
									"Some Image Export Failed", _lossGuid);
						} else {
							ut.populateLossStatusTable("F", msgText, _lossGuid);
						}
					}

					// Cleared in finally so an exception during the batch still releases the flag.
					_isExporting = false;
				}

			} else {
				try {
					_isExporting = true;
					// Single picture path; `exportImage` writes its own status row.
					msgText = exportImage(_picGuid, _picParentId);
				} catch (Throwable ex) {

				}
				_isExporting = false;
			}

		} else {
			try {
				_isExporting = true;
				_URL = Constants.SERIVCE_URL;
				// The full export uses the header variant built by `StringUtil.getUrlHeader`, not
				// the no-email variant used by the picture paths.
				String header = getHeader("UPLOADPROJECTDATA");
				_URL = _URL + "?header=" + header;
				_body = new StringUtil().createLossExportRecord(_lossGuid, false);
				try {
					// Writes a copy of the outgoing body to temp.xml in the app's files directory,
					// overwriting the previous one. A write failure is only printed and does not
					// stop the export.
					File fpath = new File(getFilesDir(), "temp.xml");
					FileOutputStream out = new FileOutputStream(fpath);
					out.write(_body.getBytes());
					out.flush();
					out.close();
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				String zippedBody = getZippedStream(_body);
				String footer = "";
				// The ZIPPED footer is chosen only for a non-empty zipped body; otherwise the raw
				// XML body is sent with the MT_ATT footer.
				if (!StringUtil.isEmpty(zippedBody)) {
					footer = _URL + "&footer=ZIPPED";
				} else {
					footer = _URL + "&footer=MT_ATT";
				}
				try {
					// Entries in this shared list have the form "<item>|<state>". "LOSS|Exporting"
					// is later replaced by "LOSS|Exported" or "LOSS|Export Failed".
					CachedInfo.exportStatusList.add("LOSS|Exporting");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!StringUtil.isEmpty(zippedBody)) {
					msgText = HttpUtils.getHttpPostResponse(footer,
							zippedBody);
				} else {

					msgText = HttpUtils.getHttpPostResponse(footer,
							_body);
					// Only this branch stores the reply for `exportImages`, which parses it for
					// presigned URLs.
					s3requestData = msgText;

				}

				if (StringUtil.isEmpty(msgText)
						|| (msgText.toLowerCase().indexOf("true") < 0)) {
					// a failed loss export skips action items, signatures and images
					try {
						// An empty reply, or one without "true", becomes "Export failed for <loss
						// name>:..." through `getFormattedResponse`.
						msgText = getFormattedResponse(msgText);
						CachedInfo.exportStatusList.remove("LOSS|Exporting");
						CachedInfo.exportStatusList.add("LOSS|Export Failed");
						lossExportSuccess = false;

					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					try {
						CachedInfo.exportStatusList.remove("LOSS|Exporting");
						CachedInfo.exportStatusList.add("LOSS|Exported");
						lossExportSuccess = true;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					msgText = getFormattedResponse(msgText);
					// DIRTY flags are cleared only after the server has accepted the loss, only while
					// the loss still reads as it was sent, and before the follow-up exports. Rows
					// edited meanwhile stay dirty; a failure in a later step does not mark rows dirty
					// again.
					if (_body.equals(new StringUtil().createLossExportRecord(_lossGuid, false)))
						updateDirtyStatus(_lossGuid);

					// Action items and signature logs each run in their own try, so a failure in
					// one still lets the next step and the image upload run.
					try {
						exportActionItems(_lossGuid);
					} catch (Throwable f) {

					}

					try {
						exportSignatureLogs(_lossGuid);
					} catch (Throwable f) {

					}

					try {
						Log.d("LOSSEXPORTSERVICE", "IMAGE GETTING UPLOADED THROUGH LOSS EXPORT SERVICE");
						_isPicExporting = true;
						// `exportImages` appends an upload summary to the formatted message and
						// sets `picExportSuccess`.
						msgText = exportImages(msgText, CachedInfo.exportStatusList, s3requestData);
					} catch (Exception ex) {
						picExportSuccess = false;
						ex.printStackTrace();
					}
				}

			} catch (Throwable e) {
				try {
					CachedInfo.exportStatusList.remove("LOSS|Exporting");
					CachedInfo.exportStatusList.add("LOSS|Export Failed");
					lossExportSuccess = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();
				// Any unexpected failure in this path yields a message of the form
				// "Error::Code=-1,Message=<exception>".
				msgText = "Error::Code=-1,Message=" + e.toString();
			} finally {

				// Same status rules as the batch path: both succeeded → drop the old status row
				// and bump the version; loss only → "O"; otherwise → "F" with `msgText`.
				StringUtil ut = new StringUtil();
				if (lossExportSuccess && picExportSuccess) {
					ut.deletePreviousStatusRecord(null, _lossGuid);
					updateVerionId(_lossGuid);
				} else {
					if (lossExportSuccess) {
						updateVerionId(_lossGuid);
						ut.populateLossStatusTable("O",
								"Some Image Export Failed", _lossGuid);
					} else {
						ut.populateLossStatusTable("F", msgText, _lossGuid);
					}
				}

				_isExporting = false;
				_isPicExporting = false;
			}
		}

		// Open picture screens (PictureListsActivity) refresh their upload status icons on this.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_EXPORT));
		// Camera uploads finish silently; every other path cancels the ticker and posts a result
		// notification.
		if (!_uploadLastCapturedImage) {
			publishResult(msgText);
		}
	}

	/**
	 * Uploads one just-captured picture. It posts a background-upload record through
	 * `HttpUtils.getHttpPostResponseForLastCapturedImage`, then sends the image to each presigned
	 * URL in the reply. The returned text comes from the last image handled: "Image uploaded",
	 * "Thumbnail Upload failed" when the server acknowledgement fails, or "Image Upload failed"
	 * for a non-2xx upload. A reply with no presigned URL leaves `picExportSuccess` false, so an
	 * "F" status is recorded with the server text.
	 */
	private synchronized String exportImageForCamera(String picGuid) {
		StringUtil ut = new StringUtil();
		String response = "";

		ArrayList<String> picId = new ArrayList<String>();
		picId.add(picGuid);
		_body = ut.createLossExportRecordForBgUpload(picId, _lossGuid);

		try {
			String hearder = getHeaderNoEmail("UPLOADPROJECTDATA");
			_URL = Constants.SERIVCE_URL;
			_URL = _URL + "?header=" + hearder;
			response = HttpUtils.getHttpPostResponseForLastCapturedImage(_URL
					+ "&footer=MT_ATT", _body);

			if (response != null
					&& response.toLowerCase().indexOf("true") >= 0) {
				lossExportSuccess = true;
				// `indexOf` must be greater than 0, so the tag has to appear after the first
				// character of the reply.
				if (response.indexOf("<PreSignedUrl>") > 0) {
					ArrayList<S3UploadInfo> list = ParsingUtil
							.getS3ServerInfo(response);
					for (S3UploadInfo s3UploadInfo : list) {

						byte[] data = Utils.getCompressedImage(s3UploadInfo
								.getId());
						if (data == null || data.length == 0) {
							continue;
						}
						String preSignedUrl = s3UploadInfo.getPreSignedUrl();
						try {
							int statusCode = uploadToS3(preSignedUrl, data);
							if (statusCode >= 200 && statusCode < 300) {
								updateCameraImage(s3UploadInfo.getId(), 3);
								boolean uploadedStatus = notifyS3UploadStatustoMicaServer(
										s3UploadInfo.getId(), statusCode);
								if (uploadedStatus) {
									updateCameraImage(s3UploadInfo.getId(), 4);
									picExportSuccess = true;
									response = "Image uploaded";
								} else {
									picExportSuccess = false;
									response = "Thumbnail Upload failed";
								}
							} else {
								picExportSuccess = false;
								response = "Image Upload failed";
							}
						} catch (Throwable t) {

						}
					}
				}
			} else {
				lossExportSuccess = false;
				response = getFormattedResponse(response);

			}

		} catch (Throwable ex) {
			response = ex.toString();
			ex.printStackTrace();
		}
		// Unlike the other paths, this one never bumps the version id. It only clears the status
		// on full success or records "F".
		ut = new StringUtil();
		if (lossExportSuccess && picExportSuccess) {
			ut.deletePreviousStatusRecord(null, _lossGuid);
		} else {
			ut.populateLossStatusTable("F", response, _lossGuid);
		}

		return response;
	}

	/**
	 * Sends every pending signature log row for the loss, one GET per row, with the row's stored
	 * XML as the footer. A row is deleted only when its reply contains "TRUE" in any case. Failed
	 * rows stay in the table and are sent again on the next export.
	 */
	private void exportSignatureLogs(String lossGuid) {
		ArrayList<SignInfoExportLog> list = GenericDAO
				.getSignInfoExportLog(lossGuid);

		String response = "";
		if (list == null || list.size() <= 0) {
			return;
		}
		for (SignInfoExportLog signInfoExportLog : list) {
			// The header is rebuilt for every row from the current static supervisor credentials.
			String header = StringUtil.getUrlHeaderNoEmail(this,
					SupervisorInfo.supervisor_id,
					SupervisorInfo.supervisor_password, "UPWORKAUTHSIGNINFO",
					StringUtil.forXML(SupervisorInfo.supervisor_franchise),
					SupervisorInfo.supervisor_pri_acct_cd,
					SupervisorInfo.supervisor_lickey, "false");
			String guidTx = signInfoExportLog.getGuidTx();
			String xml = signInfoExportLog.getXmlData();
			String signExportUrl = Constants.SERIVCE_URL + "?header=" + header;
			String url = signExportUrl + "&footer=" + xml;
			try {
				response = HttpUtils.getHttpGetResponse(url);
			} catch (Exception e) {
				response = "";
				e.printStackTrace();
			}
			// delete from log
			response = StringUtil.toString(response);
			if (response.toUpperCase().contains("TRUE")) {
				deleteLogRecord(lossGuid, guidTx);
			}
		}
	}

	/**
	 * Deletes one signature log row by loss id and row guid. Errors are swallowed, so on failure
	 * the row stays and is resent later.
	 */
	private void deleteLogRecord(String lossGuid, String guidTx) {
		String sql = "DELETE FROM SIGNINFOEXPORTLOG WHERE LOSS_ID=? AND GUID_TX=?";
		String[] cols = new String[]{lossGuid, guidTx};
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(sql, cols);
		} catch (Throwable t) {

		}
	}

	/**
	 * Posts the action item XML for the loss and bumps the version id when the reply contains
	 * "TRUE". Nothing is sent when the XML is empty. A failed post leaves the version unchanged
	 * and is not reported to the caller.
	 */
	private void exportActionItems(String lossGuid) {
		String message = "";

		String xml = StringUtil.createActionItemExportXml(lossGuid);
		if (StringUtil.isEmpty(xml)) {
			return;
		}

		String url = null;
		String header = getHeader("UPLOADPROJECTITEM");
		String serviceUrl = Constants.SERIVCE_URL;
		url = serviceUrl + "?header=" + header;

		String fullUrl = url + "&footer=MT_ATT";
		try {
			message = HttpUtils.getHttpPostResponse(fullUrl, xml);
			message = StringUtil.toString(message);
			if (message.toUpperCase().indexOf("TRUE") >= 0) {
				updateVerionId(lossGuid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateVerionId(String lossGuid) {
		Log.d("LOSSEXPORTSERVICE", "CALLING UPDATE VERSION ID");
		Utils.updateVerionId(lossGuid);
	}

	/**
	 * Plays the default notification sound. A missing ringtone or playback error is ignored.
	 */
	private void playSound() {
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(this,
					notification);
			r.play();
		} catch (Exception e) {

		}
	}

	/**
	 * Cancels every notification posted through this manager, including the progress ticker,
	 * before posting the final export status notification.
	 */
	private void publishResult(String msgText) {
		try {
			if (notifyTicker != null) {
				notifyTicker.cancelAll();
			}
		} catch (Throwable ex) {

		}

		try {
			playSound();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		buildNotifaction(msgText);
	}

	/**
	 * Tapping the notification opens `NotificationActivity` with the message under the "Message"
	 * extra. `FLAG_UPDATE_CURRENT` with request code 0 replaces the extras of an existing pending
	 * intent, so the newest message wins. `FLAG_IMMUTABLE` satisfies the mutability flag required
	 * by recent Android versions.
	 */
	private void buildNotifaction(String logMessage) {
		Intent intent = new Intent(this, NotificationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Message", logMessage);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationHandler.buildNotification(this, "Info", "Export Status",
				contentIntent);
	}

	/**
	 * Builds the request header for the given method from the static `SupervisorInfo` credentials,
	 * with the franchise escaped for XML.
	 */
	private String getHeader(String method) {
		return StringUtil.getUrlHeader(this, SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, method,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey);
	}

	/**
	 * Same credentials as `getHeader`, but built by `getLossUrlHeaderNoEmail` with "false" as its
	 * last argument. The picture export paths use this variant.
	 */
	private String getHeaderNoEmail(String method) {
		return StringUtil.getLossUrlHeaderNoEmail(
				SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, method,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey, "false");
	}

	/**
	 * A fixed URL-encoded footer with the picture guid inserted in the middle.
	 */
	private String getFooter(String uniqueId) {
		return "%3Cinfo%3E%3CParentType%3ECI%3C/ParentType%3E%3CImageId%3E" + uniqueId + "%3C/ImageId%3E%3C/info%3E";
	}

	/**
	 * Returns the HTTP status from the presigned PUT with an empty content-type header. On any
	 * exception it returns the sentinel -100, which fails every caller's 2xx check.
	 */
	public static int uploadToS3(String preSignedUrl, byte[] image) {
		int responseCode = -100;
		try {
			ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
			Pair<String, String> type = new Pair<String, String>(
					"content-type", "");
			headers.add(type);
			responseCode = HttpUtils.getHttpPostResponseForS3Upload(
					preSignedUrl, image, headers);
		} catch (Throwable ex) {
		}
		return responseCode;
	}

	/**
	 * Tells the service that one image reached S3 by posting the XML from
	 * `getCloundUploadRequestXml`. Returns true only when `HttpUtils.isValidResponseFromServer`
	 * accepts the reply; exceptions yield false. It overwrites the static `_URL`.
	 */
	private boolean notifyS3UploadStatustoMicaServer(String uniqueId,
			int statusCode) {
		try {
			String notificationStr = getCloundUploadRequestXml(uniqueId,
					statusCode);
			String header = getHeader(CLOUND_UPLOAD_RESPONSE_HEADER);
			_URL = Constants.SERIVCE_URL;
			_URL = _URL + "?header=" + header;
			String response = HttpUtils.getHttpPostResponse(_URL,
					notificationStr);
			if (HttpUtils.isValidResponseFromServer(response)) {
				return true;
			}
		} catch (Throwable ex) {

		}
		return false;
	}

	/**
	 * Uploads each image listed in the loss reply and returns `msgText` with a summary appended. A
	 * non-2xx upload logs the error and stops the loop, so later images are neither tried nor
	 * counted as uploaded. An exception on one image records its text as the failure reason and
	 * moves on to the next image.
	 */
	public synchronized String exportImages(String msgText,
			ArrayList<String> list, String s3ResponseXml) {
		int count = 0;
		int uploadImagesCount = 0;
		String firstErrorMessage = "";
		// Without a presigned URL tag, `count` stays 0 and the run counts as a picture success.
		if (s3ResponseXml.indexOf("<PreSignedUrl>") > 0) {
			ArrayList<S3UploadInfo> schedules = ParsingUtil
					.getS3ServerInfo(s3ResponseXml);
			count = schedules != null ? schedules.size() : 0;
			for (S3UploadInfo s3UploadInfo : schedules) {

				byte[] data = Utils.getCompressedImage(s3UploadInfo.getId());
				if (data == null || data.length == 0) {
					continue;
				}
				String preSignedUrl = s3UploadInfo.getPreSignedUrl();
				try {
					if (!InetConnectionUtils.isInetConnectionAvailable(this)) {
						continue;
					}
					int statusCode = uploadToS3(preSignedUrl, data);
					if (statusCode >= 200 && statusCode < 300) {
						updateCameraImage(s3UploadInfo.getId(), 3);
						boolean uploadedStatus = notifyS3UploadStatustoMicaServer(
								s3UploadInfo.getId(), statusCode);
						if (uploadedStatus) {
							updateCameraImage(s3UploadInfo.getId(), 4);
							uploadImagesCount++;
							try {
								if (notificationBuilder != null) {
									notificationBuilder = NotificationHandler
											.buildExportNotificationTicker(
													this,
													notifyTicker,
													"Uploading Loss..."
															+ uploadImagesCount
															+ " out of "
															+ count
															+ " image(s) uploaded",
													"Uploading Loss");
								}

							} catch (Throwable t) {

							}
						}
					} else {
						String errorMsg = "Request Failed for uploading image(s) to S3  with response code:"
								+ statusCode;
						msgText = msgText + "\n" + errorMsg;
						logPictureUploadError(s3UploadInfo.getId(), errorMsg);
						break;
					}
				} catch (Throwable t) {
					t.printStackTrace();
					firstErrorMessage = t.toString();
					logPictureUploadError(s3UploadInfo.getId(),
							firstErrorMessage);
				}
			}
			Log.d("list", schedules.toString());
		}
		// Example: 5 listed, 3 uploaded, no exception text → "3 out of 5 not uploaded pictures
		// were uploaded, 2 failed due to  Connectivity Issues". Images skipped for missing data or
		// no connection count among the failures.
		if (count > 0) {
			if (count != uploadImagesCount) {
				picExportSuccess = false;
				firstErrorMessage = StringUtil.isEmpty(firstErrorMessage) ? " Connectivity Issues"
						: firstErrorMessage;
				msgText = msgText
						+ "\n"
						+ uploadImagesCount
						+ " out of "
						+ count
						+ " not uploaded pictures were uploaded, "
						+ (count - uploadImagesCount)
						+ " failed due to "
						+ firstErrorMessage;

			} else {
				picExportSuccess = true;
				msgText = msgText + "\n" + uploadImagesCount + " out of "
						+ count + " not uploaded pictures were uploaded";
			}
		} else {
			picExportSuccess = true;
		}
		return msgText;
	}

	/**
	 * Writes "imageId::error" plus a newline to s3error.log in external storage. Any file error is
	 * ignored so logging never interrupts the upload loop.
	 */
	private void logPictureUploadError(String imageId, String error) {
		try {
			String _URL = Environment.getExternalStorageDirectory()
					+ "/s3error.log";
			File logCat = new File(_URL);
			FileOutputStream fop = new FileOutputStream(logCat);
			fop.close();

			error = imageId + "::" + error + "\n";
			ByteArrayInputStream in = new ByteArrayInputStream(
					error.getBytes(StandardCharsets.UTF_8));
			FileUtils.writeFile(in, logCat);

		} catch (Throwable ex) {
		}

	}

	/**
	 * Builds the acknowledgement body for one image. The file code is always 4; the thumbnail code
	 * is 4 for a 2xx status and 0 otherwise. Example: 200 → thumbnail 4, 403 → thumbnail 0. Every
	 * caller in this class passes only 2xx codes.
	 */
	private String getCloundUploadRequestXml(String uniqueId, int statusCode) {
		String fileUploadStatusCode = "<FILE_UPLOAD_STATUS_CODE>4</FILE_UPLOAD_STATUS_CODE>  ";
		String thumbnailUploadStatusCode = "<THUMBNAIL_UPLOAD_STATUS_CODE>";
		int fileCode = 0;
		if (statusCode >= 200 && statusCode < 300) {
			fileCode = 4;
		}
		String fileType = "<FILE_TYPE>CAMERAIMAGE</FILE_TYPE>";
		thumbnailUploadStatusCode += fileCode
				+ "</THUMBNAIL_UPLOAD_STATUS_CODE>  ";
		String uniqueIdNode = "<ID>" + uniqueId + "</ID>  ";
		return "<ServiceDataModels><CLOUD_UPLOAD_RESPONSE> " + uniqueIdNode
				+ fileUploadStatusCode + thumbnailUploadStatusCode + fileType
				+ " </CLOUD_UPLOAD_RESPONSE> </ServiceDataModels>";

	}

	/**
	 * Records the cloud upload stage of a LOSSPIC row by guid, with a UTC timestamp. Callers use 3
	 * after the S3 upload and 4 after the server acknowledgement; only 4 also sets ISUPLOADED to
	 * "1".
	 */
	public static void updateCameraImage(String guidImage, int value) {
		ContentValues cv = new ContentValues();
		cv.put("CLOUD_UPLOAD_STATUS", value);
		cv.put("CLOUD_UPLOAD_STATUS_TS", StringUtil.getUTCTime2());
		String whereClosue = "GUID_TX=?";
		String[] whereArgs = new String[]{guidImage};
		if (value == 4) {
			cv.put("ISUPLOADED", "1");
		}
		try {
			DBInitializer.getDbHelper().updateRow2("LOSSPIC", cv, whereClosue,
					whereArgs);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Single picture export through the standard post. The flow matches `exportImageForCamera`,
	 * except that a non-2xx upload leaves `response` as the server text instead of replacing it.
	 * On failure the reply is formatted and an "F" status row is written.
	 */
	private String exportImage(String picGuid, String parentId) {
		StringUtil ut = new StringUtil();
		_body = ut.createLossExportRecord(picGuid, _lossGuid);
		String response;
		try {
			String hearder = getHeaderNoEmail("UPLOADPROJECTDATA");
			_URL = Constants.SERIVCE_URL;
			_URL = _URL + "?header=" + hearder;
			response = HttpUtils.getHttpPostResponse(_URL + "&footer=MT_ATT", _body);
			if (response != null && response.toLowerCase().indexOf("true") >= 0) {
				lossExportSuccess = true;
				if (response.indexOf("<PreSignedUrl>") > 0) {
					ArrayList<S3UploadInfo> list = ParsingUtil
							.getS3ServerInfo(response);
					for (S3UploadInfo s3UploadInfo : list) {

						byte[] data = Utils.getCompressedImage(s3UploadInfo
								.getId());
						if (data == null || data.length == 0) {
							continue;
						}
						String preSignedUrl = s3UploadInfo.getPreSignedUrl();
						try {
							int statusCode = uploadToS3(preSignedUrl, data);
							if (statusCode >= 200 && statusCode < 300) {
								updateCameraImage(s3UploadInfo.getId(), 3);
								boolean uploadedStatus = notifyS3UploadStatustoMicaServer(
										s3UploadInfo.getId(), statusCode);
								if (uploadedStatus) {
									updateCameraImage(s3UploadInfo.getId(), 4);
									picExportSuccess = true;
									response = "Image uploaded";
								} else {
									picExportSuccess = false;
									response = "Upload failed";
								}
							}
						} catch (Throwable t) {

						}
					}
				}
			} else {
				lossExportSuccess = false;
				response = getFormattedResponse(response);

			}

		} catch (Throwable ex) {
			response = ex.toString();
			ex.printStackTrace();
		}

		StringUtil util = new StringUtil();
		if (lossExportSuccess && picExportSuccess) {
			util.deletePreviousStatusRecord(null, _lossGuid);
		} else {
			util.populateLossStatusTable("F", response, _lossGuid);
		}

		return response;
	}

	/**
	 * Sets the ISUPLOADED text of one LOSSPIC row; callers in this class pass "0" or "1".
	 */
	private void updateLossPicRecord(String guid, String status) {
		String sql = "UPDATE LOSSPIC";
		sql += (" SET ISUPLOADED='" + status + "'");
		sql += (" WHERE GUID_TX=?");

		try {
			DBInitializer.getDbHelper()
					.tryExecuteWithArgs(sql, new String[]{guid});
		} catch (Throwable e) {

		}
	}

	/**
	 * Turns a server reply into a user message. A reply containing "true" gives "Export successful
	 * for <name>", with "%26" in the name shown as "&". A reply containing "message" gives the
	 * parsed message, or the raw text if parsing yields nothing. Anything else, including null,
	 * gives "Export failed for <name>:" followed by the converted reply.
	 */
	public String getFormattedResponse(String responseText) {
		String lossName = GenericDAO.getLoss(_lossGuid,"1").Name();
		String formattedText = "";

		if (responseText != null
				&& responseText.toLowerCase().indexOf("true") >= 0) {
			formattedText = "Export successful for "
					+ lossName.replaceAll("%26", "&");
		} else if (responseText != null
				&& responseText.toLowerCase().indexOf("message") >= 0) {
			String errorMessage = "";
			try {
				errorMessage = ParsingUtil.parseMessageResponse(responseText);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			if (!StringUtil.isEmpty(errorMessage)) {
				formattedText = "Export failed for " + lossName + ":"
						+ errorMessage;
			} else {
				formattedText = "Export failed for " + lossName + ":"
						+ responseText;
			}
		} else {
			formattedText = "Export failed for " + lossName + ":"
					+ StringUtil.toString(responseText);
		}

		return formattedText;
	}

	private byte[] getCompressedImage(String filePath, String picName, String picGuid) {
		return Utils.getCompressedImage(filePath, picName, picGuid);
	}

	public String exportImage555(String picGuid, String picName, String picPath,
			ArrayList<String> statusList) {
		String result = "";
		try {
			// The file name is the part after the last "/", or the whole path when there is none.
			String fileName = picPath.substring(picPath.lastIndexOf("/") + 1, picPath.length());
			try {
				statusList.add(fileName + "|Exporting");
			} catch (Exception e) {
				e.printStackTrace();
			}
			_URL = Constants.SERIVCE_URL;
			String header = getHeader("UPIMAGES");
			publishStatus(statusList);
			updateLossPicRecord(picGuid, "0");
			String url = _URL + "?header=" + header + "&footer=" + getFooter(picGuid);
			try {
				String response = HttpUtils.getHttpPostResponse(url,
						getCompressedImage(picPath, picName, picGuid));
				if (response != null && response.toLowerCase().indexOf("true") >= 0) {
					try {
						statusList.remove(fileName + "|Exporting");
						statusList.add(fileName + "|Exported");
					} catch (Exception e) {
						e.printStackTrace();
					}
					publishStatus(statusList);
					updateLossPicRecord(picGuid, "1");
					result = "Success";
				} else {
					try {
						statusList.remove(fileName + "|Exporting");
						statusList.add(fileName + "|Export Failed");
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = "Failed";
				}
			} catch (Exception e) {
				try {
					statusList.remove(fileName + "|Exporting");
					statusList.add(fileName + "|Export Failed");
				} catch (Exception ex) {
					e.printStackTrace();
				}
				e.printStackTrace();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return result;
	}

	/**
	 * Clears DIRTY=1 flags on every table tied to the loss, following the parent chains levels →
	 * areas/objects and chambers → logs → details. Each update swallows its own errors, so one
	 * failing table does not stop the rest. It passes the `_lossGuid` field, which equals the
	 * argument at its only call site.
	 */
	private void updateDirtyStatus(String lossGuid) {
		DBHelper dbHelper = DBInitializer.getDbHelper();
		updateLoss(_lossGuid, dbHelper);
		updateFloorObjectProps(_lossGuid,dbHelper);
		updateFloorObject(_lossGuid,dbHelper);
		updateLineItems(_lossGuid,dbHelper);
		updateDynamicRecords(_lossGuid,dbHelper);
		updateDynamicFieldRecords(_lossGuid,dbHelper);
		updateDryLevel(_lossGuid,dbHelper);
		updateDryArea(_lossGuid,dbHelper);
		updateDryingChamberArea(_lossGuid,dbHelper);
		updateDryingChamber(_lossGuid,dbHelper);
		updateDryLogDetail(_lossGuid,dbHelper);
		updateDryOsLogDetail(_lossGuid,dbHelper);
		updateMoisturePoints(_lossGuid,dbHelper);
		updateMoistureReading(_lossGuid,dbHelper);
		updatePadInfo(_lossGuid,dbHelper);
		updatePadDates(_lossGuid,dbHelper);
		updateMeterReading(_lossGuid,dbHelper);
		updatePricingDefaultPrList(_lossGuid,dbHelper);
		updatePricingSavedItems(_lossGuid,dbHelper);
		updateCustomLossAdjustment(_lossGuid,dbHelper);
		updateEstimatePrlList(_lossGuid,dbHelper);
		updateEstimateLossAdjustment(_lossGuid,dbHelper);
		updateFloorObjectWalls(_lossGuid,dbHelper);
		updateCheckBox(_lossGuid, dbHelper);
		updateTemplateStore(_lossGuid,dbHelper);
		updateSketchName(_lossGuid,dbHelper);
		updateSketchDetails(_lossGuid,dbHelper);
		updateManualDataTable(_lossGuid,dbHelper);
		updateSignature(_lossGuid,dbHelper);
		updateTripTable(_lossGuid,dbHelper);
		updateComplianceNotes(_lossGuid,dbHelper);
	}

	private void updateActionItem(String lossGuid, DBHelper dbHelper) {
		String SQL = "UPDATE ACTION_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQL, lossGuid);
		} catch (Throwable e) {

		}
	}

	private void updateActionItemStatus(String lossGuid, DBHelper dbHelper) {
		String SQL = "UPDATE ACTION_ITEM_STATUS SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQL, lossGuid);
		} catch (Throwable e) {

		}
	}

	private void updateTripTable(String lossGuid, DBHelper dbHelper) {
		String SQL = "UPDATE TRIPTABLE SET DIRTY=0 WHERE DIRTY=1 AND LOSSID=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQL, lossGuid);
		} catch (Throwable e) {

		}
	}

	private void updateSignature(String lossGuid, DBHelper dbHelper) {
		String SQL = "UPDATE WORK_AUTH_SIG SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQL, lossGuid);
		} catch (Throwable e) {

		}
	}

	private void updateCheckBox(String lossGuid, DBHelper dbHelper) {
		String SQL = "UPDATE WATEMPLATECHECKBOXDETAIL SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQL, lossGuid);
		} catch (Throwable e) {

		}
	}

	private void updateTemplateStore(String lossGuid, DBHelper dbHelper) {
		String SQL = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID_TX=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQL, lossGuid);
		} catch (Throwable e) {

		}
	}

	private void updateSketchName(String lossGuid, DBHelper dbHelper) {
		String SQL = "UPDATE SKETCHNAME SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQL, lossGuid);
		} catch (Throwable e) {

		}
	}

	private void updateSketchDetails(String lossGuid, DBHelper dbHelper) {
		String SQL = "UPDATE SKETCHDETAILS SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQL, lossGuid);
		} catch (Throwable e) {

		}
	}

	/**
	 * This table is keyed by JOBNO, matched against the loss name rather than its guid.
	 */
	private void updateManualDataTable(String lossGuid, DBHelper dbHelper) {

		Loss loss  = GenericDAO.getLoss(lossGuid,"1");
		String SQL = "UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET DIRTY=0 WHERE DIRTY=1 AND JOBNO=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQL, loss.get_loss_nm());
		} catch (Throwable e) {

		}
	}

	private void updateComplianceNotes(String lossGuid, DBHelper dbHelper) {
	}

	/**
	 * Matches floor properties whose floor is a DRY_LEVEL row belonging to this loss.
	 */
	private void updateFloorObjectProps(String lossGuid,DBHelper dbHelper) {
		String SQl = "UPDATE FloorObjectProperties SET DIRTY = 0 WHERE DIRTY = 1 AND FLOORID IN";
		SQl += "(SELECT FOP.FLOORID FROM FloorObjectProperties FOP INNER JOIN DRY_LEVEL DL ON FOP.FLOORID = DL.GUID_TX ";
		SQl += "WHERE DL.PARENT_ID_TX=?)";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQl, lossGuid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	private void updateFloorObject(String lossGuid,DBHelper dbHelper) {
		String SQl = "UPDATE FLOOROBJECT SET DIRTY = 0 WHERE DIRTY = 1 AND FLOORID IN";
		SQl += "(SELECT FO.FLOORID FROM FloorObject FO INNER JOIN DRY_LEVEL DL ON FO.FLOORID = DL.GUID_TX ";
		SQl += "WHERE DL.PARENT_ID_TX=?)";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQl, lossGuid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	/**
	 * Line items can hang off the loss itself, off its areas, or off its levels, so three updates
	 * cover all three parents.
	 */
	private void updateLineItems(String lossGuid, DBHelper helper) {
		String SQl = "UPDATE LINE_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB=?";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQl, lossGuid);
		} catch (Throwable t) {

		}
		// Area Level Line items
		SQl = "UPDATE LINE_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB IN";
		SQl += "(SELECT GUID_TX FROM DRY_AREA WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?))";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQl, lossGuid);
		} catch (Throwable t) {

		}
		// Flat Level Line Items
		SQl = "UPDATE LINE_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB IN";
		SQl += "(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQl, lossGuid);
		} catch (Throwable t) {

		}

	}

	private void updateDynamicRecords(String lossGuid, DBHelper helper) {
		String sql = "UPDATE DYNAMIC_RECORD SET DIRTY=0 WHERE DIRTY=1 AND PROJECTID=?";
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}
	}

	/**
	 * Field records are reached through DYNAMIC_RECORD rows whose PROJECTID is the loss.
	 */
	private void updateDynamicFieldRecords(String lossGuid, DBHelper helper) {
		String sql = "UPDATE DYNAMIC_FIELDRECORD SET DIRTY=0 WHERE DIRTY=1 AND RECORDID IN(SELECT ID FROM DYNAMIC_RECORD WHERE PROJECTID=?)";
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}

	}

	private void updateDryLevel(String lossGuid, DBHelper helper) {
		String sql = "UPDATE DRY_LEVEL SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX=?";
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}
	}

	/**
	 * Areas are found through the levels of the loss.
	 */
	private void updateDryArea(String lossGuid, DBHelper helper) {
		String sql = "UPDATE DRY_AREA SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX in(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}
	}

	/**
	 * Chamber areas are found through the chambers of the loss.
	 */
	private void updateDryingChamberArea(String lossGuid, DBHelper helper) {
		String sql = "UPDATE DRY_CHAMBER_AREA SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=?)";
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}

	}

	private void updateDryingChamber(String lossGuid, DBHelper helper) {
		String sql = "UPDATE DRY_CHAMBER SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX=?";
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}
	}

	private void updateLoss(String lossGuid, DBHelper helper) {
		String sql = "UPDATE LOSS SET DIRTY=0 WHERE DIRTY=1 AND GUID_TX=?";
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}
	}

	/**
	 * Log details belong to logs, which belong to chambers of the loss.
	 */
	private void updateDryLogDetail(String lossGuid, DBHelper helper) {
		String sql = "UPDATE DRY_LOG_DETAIL";
		sql += (" SET DIRTY=0");
		sql += (" WHERE DIRTY=1 AND ");
		sql += (" PARENT_ID_TX IN(SELECT DL.GUID_TX FROM DRY_LOG DL INNER JOIN DRY_CHAMBER DA ON DL.PARENT_ID_TX=DA.GUID_TX AND DA.PARENT_ID_TX=?)");
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Odometer readings sit one level below log details, so the join runs detail → log → chamber →
	 * loss.
	 */
	private void updateMeterReading(String lossGuid, DBHelper helper) {
		String sql = "UPDATE Dehu_OdometerReadings";
		sql += (" SET DIRTY=0");
		sql += (" WHERE DIRTY=1 AND ");
		sql += (" PARENT_ID_TX IN(");
		sql += ("SELECT DLD.GUID_TX FROM DRY_LOG_DETAIL DLD ");
		sql += ("INNER JOIN  DRY_LOG DL ON DLD.PARENT_ID_TX=DL.GUID_TX ");
		sql += ("INNER JOIN DRY_CHAMBER DC ON DL.PARENT_ID_TX=DC.GUID_TX  AND DC.PARENT_ID_TX=?)");
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}
	}

	/**
	 * Outside log details are reached through the outside logs of the loss.
	 */
	private void updateDryOsLogDetail(String lossGuid, DBHelper helper) {
		String sql = "UPDATE DRY_OUTSIDE_LOG_DETAIL";
		sql += (" SET DIRTY=0");
		sql += (" WHERE DIRTY=1 AND ");
		sql += ("PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=?)");
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}
	}

	/**
	 * Moisture points hang off floor objects, which sit on levels of the loss.
	 */
	private void updateMoisturePoints(String lossGuid, DBHelper helper) {
		String sql = "UPDATE MoistureMappingPoints SET DIRTY = 0 WHERE DIRTY = 1 AND ";
		sql += "PARENTID IN";
		sql += "(Select MP.PARENTID from MoistureMappingPoints MP ";
		sql += "INNER JOIN FLOOROBJECT FO ON MP.PARENTID = FO.UNIQUEID INNER JOIN DRY_LEVEL DL ON DL.GUID_TX = FO.FLOORID ";
		sql += "WHERE DL.PARENT_ID_TX=? )";

		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}
	}

	/**
	 * Readings are keyed by the loss's numeric id, looked up from the guid.
	 */
	private void updateMoistureReading(String lossGuid, DBHelper helper) {
		Loss loss = GenericDAO.getLoss(lossGuid,"1");
		String sql = "UPDATE MOISTUREREADING";
		sql += (" SET DIRTY=0");
		sql += (" WHERE LOSS_ID_NB=? and DIRTY=1");
		try {
			helper.tryExecuteWithArgs(sql, loss.get_loss_id_nb());
		} catch (Throwable t) {

		}
	}

	private void updatePadInfo(String lossGuid, DBHelper helper) {
		String sql = "UPDATE PAD_INFORMATION";
		sql += (" SET DIRTY=0");
		sql += (" WHERE PARENT_ID_NB=? and DIRTY=1");
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}
	}

	/**
	 * Pad dates can belong to the loss directly or to one of its chambers; both sets are cleared.
	 */
	private void updatePadDates(String lossGuid, DBHelper helper) {
		String sql = "UPDATE PAD_DATES";
		sql += (" SET DIRTY=0");
		sql += (" WHERE PARENT_ID_NB=? and DIRTY=1");
		try {
			helper.tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}

		sql = "UPDATE PAD_DATES SET DIRTY=0 WHERE DIRTY=1";
		sql += " AND PARENT_ID_NB IN(";
		sql += ("SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=?)");
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}

	}

	private void updatePricingDefaultPrList(String lossGuid, DBHelper helper) {

	}

	private void updatePricingSavedItems(String lossGuid, DBHelper helper) {
		String sql = "UPDATE PRICING_SAVED_ITEMS";
		sql += (" SET DIRTY=0");
		sql += (" WHERE DIRTY=1 AND PROJECT_ID=?");
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(sql, lossGuid);
		} catch (Throwable t) {

		}
	}

	private void updateCustomLossAdjustment(String lossGuid, DBHelper helper) {
	}

	private void updateEstimatePrlList(String lossGuid, DBHelper helper) {

	}

	private void updateEstimateLossAdjustment(String lossGuid, DBHelper helper) {

	}

	/**
	 * Walls are matched by floor id against the levels of the loss.
	 */
	private void updateFloorObjectWalls(String lossGuid,DBHelper helper) {
		String SQL = "UPDATE floorobjectwalls SET DIRTY=0 WHERE DIRTY=1 AND FLOORID IN";
		SQL += "(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";

		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(SQL, lossGuid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void publishStatus(ArrayList<String> statusList) {
	}

}
