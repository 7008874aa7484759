/*
 * Uploads a loss and its pictures to one service URL from a background IntentService, then reports
 * the outcome in a notification and a local status table. onHandleIntent reads the intent extras
 * and takes one of three paths: a full loss export followed by action items, signature logs and
 * pending pictures; a batch of listed picture guids; or a single picture. Each URL joins the
 * service URL, a header built from stored supervisor fields and a footer naming the payload, and a
 * reply is accepted when it contains "true". Helpers set lossExportSuccess and picExportSuccess,
 * which decide the status row written when a path ends, and every path finishes in publishResult.
 */
package com.fenrotix.mitigation.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.fenrotix.mitigation.NotificationActivity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.SignInfoExportLog;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the instance
 * fields below carry values from one queued intent into the next unless a path resets them.
 */
public class LossExportService_NoS3 extends IntentService {
	private NotificationManager notifyTicker;
	/**
	 * Static, and reassigned to Constants.SERIVCE_URL before most requests; exportImages reads it
	 * without reassigning, relying on the loss path having just set it.
	 */
	private static String _URL = Constants.SERIVCE_URL;
	private String _guid;
	private String _body;
	private String _lossGuid;
	private String _picGuid;
	private String _picParentId;
	private ArrayList<String> _picGuids;
	private boolean isImageUpload;
	/**
	 * Public static so other code can see whether an export is under way; each path of
	 * onHandleIntent sets it to true and clears it when done.
	 */
	public static boolean _isExporting = false;
	/**
	 * Set just before exportImages runs in the loss path and cleared in that method's finally
	 * block.
	 */
	public static boolean _isPicExporting = false;
	int[][] exportResolutions = { { 2048, 1536 }, { 1600, 1200 },
			{ 1280, 960 }, { 800, 600 } };
	/**
	 * Written by the export helpers and read at the end of each path to choose the status row:
	 * both true, loss only, or failure.
	 */
	boolean lossExportSuccess = false;
	boolean picExportSuccess = false;

	/**
	 * Clears the shared status list and caches the contact name of the loss whose id is stored
	 * under the "LOSSID" key, so status entries start from an empty list for this service
	 * instance.
	 */
	public LossExportService_NoS3() {
		super("LossExportService");
		CachedInfo.exportStatusList = new ArrayList<String>();
		CachedInfo.exportContactName = GenericDAO.getLoss(
				Utils.getKeyValue("LOSSID"), "1")
				.Name();
	}

	// Notify The User
	@SuppressWarnings("deprecation")
	private void showNotificationTicker() {
		// The ticker stays up during the export; publishResult cancels all notifications of this
		// manager before posting the final one.
		notifyTicker = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHandler.buildExportNotificationTicker(this, notifyTicker,
				"Uploading Loss", "Uploading Loss");
	}

	private String getZippedStream(String writeString) {
		return "";
	}

	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		String responseMessage = "";
		// Each extra is read in its own try so a missing extras bundle, where getExtras() returns
		// null, fails only that read; the field then keeps whatever it held before.
		try {
			_picGuid = intent.getExtras().getString("picGuid");
		} catch (Throwable e) {
		}
		try {
			_picParentId = intent.getExtras().getString("picParentId");
		} catch (Throwable e) {
		}
		try {
			_picGuids = intent.getStringArrayListExtra("picGuids");
		} catch (Throwable e) {
		}
		try {
			_lossGuid = intent.getExtras().getString("lossGuid");
		} catch (Throwable e) {
		}
		try {
			isImageUpload = intent.getExtras().getBoolean("ISIMAGEUPLOAD");
		} catch (Throwable e) {
		}
		try {
			// A failure to show the ticker is only logged; the export goes ahead and notifyTicker
			// may stay null, which publishResult checks.
			showNotificationTicker();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Path choice: with no picGuid and no picGuids, for example picGuid null and picGuids
		// empty, the whole loss is exported; with a non-empty picGuids the batch path runs;
		// otherwise the single picGuid is sent.
		if (StringUtil.isEmpty(_picGuid)
				&& (null == _picGuids || _picGuids.isEmpty())) { // Loss export
			try {
				_isExporting = true;
				// UPMTGDATA_V2 names the request purpose in the header; this path uses the
				// getHeader variant, while the picture paths use getHeaderNoEmail.
				String headerString = getHeader("UPMTGDATA_V2");
				_URL = Constants.SERIVCE_URL;
				String urlString = _URL + "?header=" + headerString;
				_body = (new StringUtil()).createLossExportRecord(_lossGuid,
						false);
				FileOutputStream fos = null;
				try {
					// The body is also written to temp.xml in the app's files directory,
					// overwriting the previous copy; a write failure is only logged and does not
					// stop the upload. getBytes uses the platform default charset, UTF-8 on
					// Android.
					File tempFile = new File(getFilesDir(), "temp.xml");
					fos = new FileOutputStream(tempFile);
					fos.write(_body.getBytes());
					fos.flush();
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
				String resultString = getZippedStream(_body);

				// The footer tells the server how to read the posted body: ZIPPED when
				// getZippedStream produced text, MT_ATT when it returned empty and the raw body is
				// posted instead.
				if (!StringUtil.isEmpty(resultString)) {
					urlString = urlString + "&footer=ZIPPED";
				} else {
					urlString = urlString + "&footer=MT_ATT";
				}

				try {
					// Status entries are "name|state" strings; remove(Object) drops the first
					// equal entry, so each "Exporting" entry is later swapped for "Exported" or
					// "Export Failed".
					CachedInfo.exportStatusList.add("LOSS|Exporting");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!StringUtil.isEmpty(resultString)) {
					responseMessage = HttpUtils.getHttpPostResponse(urlString,
							resultString);
				} else {
					responseMessage = HttpUtils.getHttpPostResponse(urlString,
							_body);
				}

				// Acceptance is a substring test: a reply such as "<Result>True</Result>" passes
				// because it is lowercased and searched for "true"; an empty or null reply fails.
				if (!StringUtil.isEmpty(responseMessage)
						&& responseMessage.toLowerCase().indexOf("true") >= 0) {
					try {
						CachedInfo.exportStatusList.remove("LOSS|Exporting");
						CachedInfo.exportStatusList.add("LOSS|Exported");
						lossExportSuccess = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Dirty flags are cleared only after the server's reply contains "true", and only
					// while the loss still reads as it was sent. Rows edited meanwhile stay dirty for
					// the next export.
					responseMessage = getFormattedResponse(responseMessage);
					if (_body.equals(new StringUtil().createLossExportRecord(_lossGuid, false)))
						updateDirtyStatus(_lossGuid);

					// Action items and signature logs go out only after the loss was accepted;
					// their failures are swallowed so they never change lossExportSuccess or the
					// message.
					try {
						exportActionItems(_lossGuid);
					} catch (Throwable t) {
					}

					try {
						exportSignatureLogs(_lossGuid);
					} catch (Throwable t) {
					}
				} else {
					try {
						CachedInfo.exportStatusList.remove("LOSS|Exporting");
						CachedInfo.exportStatusList.add("LOSS|Export Failed");
						lossExportSuccess = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Pending pictures are uploaded after the if/else, so they are attempted whether
				// or not the loss itself was accepted; exportImages returns the message with a
				// picture summary appended and sets picExportSuccess.
				try {
					Log.d("LOSSEXPORTSERVICE", "IMAGE GETTING UPLOADED THROUGH LOSS EXPORT SERVICE");
					_isPicExporting = true;
					responseMessage = exportImages(responseMessage,
							CachedInfo.exportStatusList);
				} catch (Exception e) {
					e.printStackTrace();
					picExportSuccess = false;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				try {
					CachedInfo.exportStatusList.remove("LOSS|Exporting");
					CachedInfo.exportStatusList.add("LOSS|Export Failed");
					lossExportSuccess = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				responseMessage = "Error::Code=-1,Message=" + t.toString();
			} finally {
				// Outcome table: loss and pictures both accepted deletes the earlier status row
				// and bumps the version id; loss accepted but a picture failed bumps the version
				// id and stores status "O"; a rejected loss stores "F" with the message. For
				// example, loss accepted and 2 of 3 pictures sent gives "O" with "Some Image
				// Export Failed".
				StringUtil stringUtil = new StringUtil();
				if (lossExportSuccess && picExportSuccess) {
					stringUtil.deletePreviousStatusRecord(null, _lossGuid);
					updateVerionId(_lossGuid);
				} else {
					if (lossExportSuccess) {
						updateVerionId(_lossGuid);
						stringUtil.populateLossStatusTable(
								"O",
								"Some Image Export Failed", _lossGuid);
					} else {
						stringUtil.populateLossStatusTable(
								"F", responseMessage,
								_lossGuid);
					}
				}
				_isExporting = false;
			}
		} else {
			// Batch path: one record built from all the listed picture guids and the loss guid is
			// posted with the MT_ATT footer, and only if the server accepts it are the pictures
			// uploaded one by one through the four-argument exportImage.
			if(_picGuids != null && !_picGuids.isEmpty()) {
				try {
					_isExporting = true;
					// Reset here so this batch's outcome does not inherit flags left by an earlier
					// intent on the same instance.
					lossExportSuccess = false;
					picExportSuccess = false;
					int totalCount = _picGuids.size();
					int incrementCount = 0;
					String rs = (new StringUtil().createLossExportRecord(_picGuids,
							_lossGuid));
					String headerString = getHeaderNoEmail("UPMTGDATA_V2");
					_URL = Constants.SERIVCE_URL;
					String urlString = _URL + "?header=" + headerString;
					urlString = urlString + "&footer=MT_ATT";
					responseMessage = HttpUtils
							.getHttpPostResponse(urlString, rs);
					if (!StringUtil.isEmpty(responseMessage)
							&& responseMessage.toLowerCase().indexOf("true") >= 0) {
						lossExportSuccess = true;
						String exportStatus;
						for (String pictureGuid : _picGuids) {
							// Each guid is looked up for its parent id and file path, which decide
							// the compression request and the file sent.
							LossPictures picture = GenericDAO.getPictureInfo(pictureGuid);
							exportStatus = exportImage(pictureGuid,
									picture.get_parentId(), picture.get_picPath(),
									CachedInfo.exportStatusList);
							if ("Success"
									.equalsIgnoreCase(exportStatus)) {
								++incrementCount;
							}
						}
						// Worked case: 3 guids with 2 returning "Success" gives picExportSuccess
						// false and "2 out of 3 not uploaded pictures were uploaded"; all 3 gives
						// true; 0 successes gives "No pictures were uploaded".
						if (incrementCount > 0) {
							if (incrementCount == totalCount) {
								picExportSuccess = true;
							} else {
								picExportSuccess = false;
							}
							responseMessage = incrementCount + " out of "
									+ totalCount
									+ " not uploaded pictures were uploaded";
						} else {
							picExportSuccess = false;
							responseMessage = "No pictures were uploaded";
						}

					} else {
						// On rejection responseMessage keeps the raw server reply, which the
						// finally block stores with status "F".
						lossExportSuccess = false;
					}
				} catch (Throwable t) {
					// A throwable marks the pictures as failed but leaves lossExportSuccess as it
					// was, so a failure after the record was accepted still takes the "O" branch
					// below.
					t.printStackTrace();
					picExportSuccess = false;
					responseMessage = "Error::Code=-1,Message=" + t.toString();
				} finally {
					StringUtil stringUtil = new StringUtil();
					if (lossExportSuccess && picExportSuccess) {
						stringUtil.deletePreviousStatusRecord(null, _lossGuid);
						updateVerionId(_lossGuid);
					} else {
						if (lossExportSuccess) {
							updateVerionId(_lossGuid);
							stringUtil.populateLossStatusTable(
									"O",
									"Some Image Export Failed",
									_lossGuid);
						} else {
							stringUtil.populateLossStatusTable(
									"F",
									responseMessage,
									_lossGuid);
						}
					}
				}
				_isExporting = false;
			} else {
				// Single-picture path: the two-argument exportImage writes its own status row, so
				// no closing table update is done here; if it throws, the throwable is swallowed
				// and the notification shows an empty message.
				try {
					_isExporting = true;
					responseMessage = exportImage(_picGuid, _picParentId);
				} catch (Throwable t) {
				}
				_isExporting = false;
			}
			

		}
		// Every path ends here with its final message, which publishResult puts into the
		// completion notification.
		publishResult(responseMessage);
	}

	/**
	 * Sends each pending signature log of the loss as a GET request under the UPWORKAUTHSIGNINFO
	 * purpose, with the log's stored XML data as the footer. A log row is deleted only when its
	 * reply contains "TRUE" ignoring case; rows whose request failed or was rejected stay in the
	 * table for the next export. A null or empty list sends nothing.
	 */
	private void exportSignatureLogs(String lossId) {
		ArrayList<SignInfoExportLog> signLogs = GenericDAO
				.getSignInfoExportLog(lossId);
		if (null != signLogs && signLogs.size() > 0) {
			for (SignInfoExportLog signLog : signLogs) {
				String url = Constants.SERIVCE_URL;
				String headerString = StringUtil
						.getUrlHeaderNoEmail(this,
								SupervisorInfo.supervisor_id,
								SupervisorInfo.supervisor_password,
								"UPWORKAUTHSIGNINFO",
								StringUtil
										.forXML(SupervisorInfo.supervisor_franchise),
								SupervisorInfo.supervisor_pri_acct_cd,
								SupervisorInfo.supervisor_lickey, "false");

				String guidTx = signLog.getGuidTx();
				String parentData = signLog.getXmlData();
				String urlString = url + "?header=" + headerString;
				urlString = urlString + "&footer=" + parentData;
				String response = "";
				try {
					response = HttpUtils.getHttpGetResponse(urlString);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (StringUtil.toString(response).toUpperCase()
						.contains("TRUE")) {
					deleteLogRecord(lossId, guidTx);
				}
			}
		}
	}

	/**
	 * Deletes the one log row matching both loss id and guid; a failure is swallowed, leaving the
	 * row to be sent again on a later export.
	 */
	private void deleteLogRecord(String lossId, String guidTx) {
		String query = "DELETE FROM SIGNINFOEXPORTLOG WHERE LOSS_ID=? AND GUID_TX=?";
		String args[] = { lossId, guidTx };
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, args);
		} catch (Throwable t) {
		}
	}

	/**
	 * Posts the loss's action-item XML under the UPLOADPROJECTITEM purpose with the MT_ATT footer
	 * and bumps the version id when the reply contains "TRUE". Empty XML means there is nothing to
	 * send, so no request is made; request failures are only logged.
	 */
	private void exportActionItems(String lossId) {
		String url = Constants.SERIVCE_URL;
		String response = "";
		String parentData = StringUtil.createActionItemExportXml(lossId);

		if (StringUtil.isEmpty(parentData)) {
			return;
		}

		String headerString = getHeader("UPLOADPROJECTITEM");
		String urlString = url + "?header=" + headerString;
		urlString = urlString + "&footer=MT_ATT";
		try {
			response = HttpUtils.getHttpPostResponse(urlString, parentData);
			if (StringUtil.toString(response).toUpperCase().indexOf("TRUE") >= 0) {
				updateVerionId(lossId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to Utils.updateVerionId with the loss guid; called after accepted loss,
	 * action-item and batch exports.
	 */
	private void updateVerionId(String key) {
		Log.d("LOSSEXPORTSERVICE", "CALLING UPDATE VERSION ID");
		Utils.updateVerionId(key);
	}

	// Play the default notification sound
	private void playSound() {
		// Any failure is ignored, including a null Ringtone when the default sound cannot be
		// resolved, so a missing sound never blocks the result notification.
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(this, notification);
			r.play();
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the progress ticker, plays the sound and posts the result notification, each in its
	 * own try so a failure in one step does not skip the next.
	 */
	private void publishResult(String message) {
		if (notifyTicker != null) {
			try {
				notifyTicker.cancelAll();
			} catch (Throwable t) {

			}
		}

		try {
			playSound();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			buildNotifaction(message);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	// Build Notification
	private void buildNotifaction(String msg) {
		// Tapping the notification opens NotificationActivity with the message under the "Message"
		// extra; FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance on the back stack by clearing
		// activities above it.
		Intent intent = new Intent(this, NotificationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Message", msg);
		// Request code 0 with FLAG_UPDATE_CURRENT means each export replaces the extras of the
		// same pending intent, so only the latest message is shown; FLAG_IMMUTABLE gives the
		// explicit mutability flag newer Android versions require.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationHandler.buildNotification(this, "Info", "Export Status",
				pendingIntent);

	}

	/**
	 * Builds the header from the stored supervisor fields for the given purpose, XML-escaping the
	 * franchise name with forXML first; used for the loss record, images and action items.
	 */
	private String getHeader(String purpose) {
		return StringUtil
				.getUrlHeader(this, SupervisorInfo.supervisor_id,
						SupervisorInfo.supervisor_password, purpose,
						StringUtil.forXML(SupervisorInfo.supervisor_franchise),
						SupervisorInfo.supervisor_pri_acct_cd,
						SupervisorInfo.supervisor_lickey);
	}

	/**
	 * Same fields as getHeader but through getLossUrlHeaderNoEmail with a trailing "false"
	 * argument; used for the picture-record posts.
	 */
	private String getHeaderNoEmail(String purpose) {
		return StringUtil.getLossUrlHeaderNoEmail(
				SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, purpose,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey, "false");
	}
	
	/**
	 * Returns a percent-encoded info element naming parent type CI and the image id, ready for the
	 * query string; the id itself is inserted as given, without encoding.
	 */
	private String getFooter(String imageId) {
		return "%3Cinfo%3E%3CParentType%3ECI%3C/ParentType%3E%3CImageId%3E"
				+ imageId + "%3C/ImageId%3E%3C/info%3E";
	}

	/**
	 * Uploads every picture of the loss that getLossPicsForBgUploadNoS3 returns, one POST each,
	 * with the UPIMAGES header and a footer naming the picture guid. It counts successes, keeps
	 * the last failure text, and in its finally block appends a summary to responseMessage and
	 * sets picExportSuccess. A throwable ends the loop, so later pictures are not tried and count
	 * as failed.
	 */
	private String exportImages(String responseMessage,
			ArrayList<String> exportStatusList) {
		String picPath;
		String picName = "";

		int totalPicCount = 0;
		String parentTypeString = "";
		int savedCount = 0;
		String imgExportError = "";
		try {
			String headerString = getHeader("UPIMAGES");
			ArrayList<LossPictures> picsList4Upload = GenericDAO
					.getLossPicsForBgUploadNoS3(_lossGuid);
			if (picsList4Upload != null && picsList4Upload.size() != 0) {
				totalPicCount = picsList4Upload.size();
			}
			for (LossPictures pics : picsList4Upload) {
				picPath = pics.get_picPath();
				picName = (new File(picPath)).getName();
				// _guid is shared state; it holds the picture being sent so the footer and both
				// ISUPLOADED updates refer to the same row.
				_guid = pics.get_guid();
				parentTypeString = StringUtil.toString(pics.get_parentType())
						.toUpperCase();
				if ("LOSS"
						.equalsIgnoreCase(parentTypeString)) {
					parentTypeString = "EXTERNAL";
				}
				// Label example: path "/pics/a.jpg" with parent type "loss" becomes
				// "a.jpg[EXTERNAL]"; any other parent type is shown uppercased.
				picName += "[" + parentTypeString + "]";
				try {
					exportStatusList.add(picName + "|Exporting");
				} catch (Exception e) {
					e.printStackTrace();
				}
				publishStatus(exportStatusList);
				// ISUPLOADED is set to 0 before the send, so a picture whose upload is cut off
				// stays marked as not uploaded.
				updateLossPicRecord(_guid, "0");
				String urlString = _URL + "?header=" + headerString + "&footer="
						+ getFooter(_guid);
				Utils.writeImaeDownloadLog("Calling HttpServiceUtils with url");
				Utils.writeImaeDownloadLog(urlString);
				String responseMsg = HttpUtils.getHttpPostResponse(urlString,
						getCompressedImage(picPath, parentTypeString, _guid));

				if (!StringUtil.isEmpty(responseMsg)
						&& responseMsg.toLowerCase().indexOf("true") >= 0) {
					try {
						exportStatusList.remove(picName + "|Exporting");
						exportStatusList.add(picName + "|Exported");
					} catch (Exception e) {
						e.printStackTrace();
					}
					publishStatus(exportStatusList);
					updateLossPicRecord(_guid, "1");
					savedCount++;
					Log.d("LOSSEXPORTSERVICE", "UPLOADED IMAGE "+savedCount+" of "+totalPicCount);
				} else {
					// A non-empty reply without "true" is reported as "Invalid user id or
					// password" and an empty reply as an empty-response error; each failure
					// overwrites imgExportError, so the summary names only the last one.
					if (!StringUtil.isEmpty(responseMsg)) {
						try {
							exportStatusList.remove(picName + "|Exporting");
							exportStatusList.add(picName + "|Export Failed");
							imgExportError = "Invalid user id or password";
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							exportStatusList.remove(picName + "|Exporting");
							exportStatusList.add(picName + "|Export Failed");
							imgExportError = "Empty response from server, please try after some times";
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Throwable t) {
			try {
				exportStatusList.remove(picName + "|Exporting");
				exportStatusList.add(picName + "|Export Failed");
			} catch (Exception e) {
				e.printStackTrace();
			}
			t.printStackTrace();
			imgExportError = t.toString();
		} finally {
			_isPicExporting = false;
			// Summary example: 5 pictures with 3 sent appends "\n3 out of 5 not uploaded pictures
			// were uploaded, 2 failed due to " plus the last error and sets picExportSuccess
			// false; 0 pictures appends nothing and counts as success.
			if (totalPicCount > 0) {
				if (totalPicCount == savedCount) {
					picExportSuccess = true;
					responseMessage += "\n" + savedCount + " out of "
							+ totalPicCount
							+ " not uploaded pictures were uploaded";
				} else {
					responseMessage += "\n" + savedCount + " out of "
							+ totalPicCount
							+ " not uploaded pictures were uploaded, "
							+ (totalPicCount - savedCount)
							+ " failed due to " + imgExportError;
					picExportSuccess = false;
				}
			} else {
				picExportSuccess = true;
			}
		}
		return responseMessage;
	}

	/**
	 * Single-picture export in two steps: posts the picture's record under UPMTGDATA_V2, then, if
	 * accepted, reads the file path from LOSSPIC by guid and posts the compressed image under
	 * UPIMAGES. It writes its own status row, deleting the earlier one on full success and storing
	 * "F" otherwise, and does not bump the version id. It returns "Image uploaded", a formatted
	 * failure, or "Exception generated".
	 */
	private String exportImage(String picGuid, String _parentId) {
		// Overwrites the shared _body field with this picture's record.
		_body = new StringUtil().createLossExportRecord(picGuid, _lossGuid);
		String responseMessage;
		try {

			String headerString = getHeaderNoEmail("UPMTGDATA_V2");
			_URL = Constants.SERIVCE_URL;
			String urlString = _URL + "?header=" + headerString;
			urlString = urlString + "&footer=MT_ATT";
			responseMessage = HttpUtils.getHttpPostResponse(urlString,
					_body);

			if (!StringUtil.isEmpty(responseMessage)
					&& responseMessage.toLowerCase().indexOf("true") >= 0) {
				lossExportSuccess = true;
				headerString = getHeader("UPIMAGES");
				DBHelper dbhHelper = DBInitializer.getDbHelper();
				String query = "SELECT PIC_PATH,GUID_TX FROM LOSSPIC WHERE GUID_TX=?";
				String args[] = { picGuid };
				// Only the first matching row is used, and the cursor is closed in the finally
				// block; if no row matches, no image is sent.
				Cursor cursor = dbhHelper.getWritableDatabase().rawQuery(query,
						args);
				try {
				if (cursor.moveToNext()) {
					String filpath = cursor.getString(0);
					_guid = cursor.getString(1);
					_URL = Constants.SERIVCE_URL;
					updateLossPicRecord(_guid, "0");
					responseMessage = HttpUtils.getHttpPostResponse(_URL
							+ "?header=" + headerString + "&footer="
							+ getFooter(_guid),
							getCompressedImage(filpath, _parentId, picGuid));
					if (!StringUtil.isEmpty(responseMessage)
							&& responseMessage.toLowerCase().indexOf("true") >= 0) {
						responseMessage = "Image uploaded";
						picExportSuccess = true;
						updateLossPicRecord(_guid, "1");
					} else {
						responseMessage = getFormattedResponse(responseMessage);
						picExportSuccess = false;
					}
				}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				lossExportSuccess = false;
				responseMessage = getFormattedResponse(responseMessage);
			}

		} catch (Throwable t) {
			responseMessage = "Exception generated";
		}

		StringUtil stringUtil = new StringUtil();
		if (lossExportSuccess && picExportSuccess) {
			stringUtil.deletePreviousStatusRecord(null, _lossGuid);
		} else {
			stringUtil.populateLossStatusTable("F",
					responseMessage, _lossGuid);
		}
		return responseMessage;
	}

	/**
	 * ISUPLOADED is "0" before a send and "1" after an accepted one; only the "1" case also sets
	 * CLOUD_UPLOAD_STATUS. Update failures are only logged.
	 */
	private void updateLossPicRecord(String guid, String status) {
		String whereClause = "GUID_TX=?";
		String args[] = { guid };
		ContentValues values = new ContentValues();
		values.put("ISUPLOADED", status);
		if ("1".equalsIgnoreCase(status)) {
			values.put("CLOUD_UPLOAD_STATUS", 4);
		}
		try {
			DBInitializer.getDbHelper().updateRow2("LOSSPIC", values,
					whereClause, args);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Turns a server reply into user-facing text with the loss's contact name. A reply containing
	 * "true" gives "Export successful for <name>", with "%26" in the name turned back to "&". A
	 * reply containing "message" is parsed by ParsingUtil.parseMessageResponse into "Export failed
	 * for <name>:<parsed text>", falling back to the whole reply if parsing yields empty; anything
	 * else, null included, gives "Export failed for <name>:" plus StringUtil.toString of the
	 * reply.
	 */
	public String getFormattedResponse(String responseMessage) {
		String contactName = GenericDAO.getLoss(_lossGuid, "1")
				.Name();
		if (responseMessage != null
				&& responseMessage.toLowerCase().indexOf("true") >= 0) {
			responseMessage = "Export successful for "
					+ contactName.replaceAll("%26", "&");
		} else if (responseMessage != null
				&& responseMessage.toLowerCase().indexOf("message") >= 0) {
			String msg = "";
			try {
				msg = ParsingUtil.parseMessageResponse(responseMessage);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			if (!StringUtil.isEmpty(msg)) {
				responseMessage = "Export failed for " + contactName + ":"
						+ msg;
			} else {
				responseMessage = "Export failed for " + contactName + ":"
						+ responseMessage;
			}
		} else {
			responseMessage = "Export failed for " + contactName + ":"
					+ StringUtil.toString(responseMessage);
		}
		return responseMessage;
	}

	/**
	 * Thin wrapper over Utils.getCompressedImage; the byte array it returns is the POST body.
	 */
	private byte[] getCompressedImage(String picPath, String imgReq, String guidTx) {
		return Utils.getCompressedImage(picPath, imgReq, guidTx);
	}

	/**
	 * Uploads one picture file and returns "Success" only when the reply contains "true", "Failed"
	 * for any other reply, and an empty string when an exception ends the attempt; the batch path
	 * counts only "Success". ISUPLOADED goes to 0 before the send and 1 after success.
	 */
	public String exportImage(String guidTx, String picParent, String picPath,
			ArrayList<String> exportStatusList) {
		String msg = "";
		try {
			// File name is the text after the last "/": "/data/pics/a.jpg" gives "a.jpg", and a
			// path with no "/" stays whole because lastIndexOf returns -1 and the start becomes 0.
			String picName = picPath.substring(picPath.lastIndexOf("/") + 1,
					picPath.length());
			try {
				exportStatusList.add(picName + "|Exporting");
			} catch (Exception e) {
				e.printStackTrace();
			}
			_URL = Constants.SERIVCE_URL;
			String urlGet = _URL;
			String header = getHeader("UPIMAGES");

			publishStatus(exportStatusList);
			updateLossPicRecord(guidTx, "0");
			urlGet = urlGet + "?header=" + header + "&footer="
					+ getFooter(guidTx);
			try {
				String responseMsg = HttpUtils.getHttpPostResponse(urlGet,
						getCompressedImage(picPath, picParent, guidTx));

				if (!StringUtil.isEmpty(responseMsg)
						&& responseMsg.toLowerCase().indexOf("true") >= 0) {
					try {
						exportStatusList.remove(picName + "|Exporting");
						exportStatusList.add(picName + "|Exported");
					} catch (Exception e) {
						e.printStackTrace();
					}
					publishStatus(exportStatusList);
					updateLossPicRecord(guidTx, "1");
					msg = "Success";
				} else {
					try {
						exportStatusList.remove(picName + "|Exporting");
						exportStatusList.add(picName + "|Export Failed");
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg = "Failed";
				}
			} catch (Exception e) {
				try {
					exportStatusList.remove(picName + "|Exporting");
					exportStatusList.add(picName + "|Export Failed");
				} catch (Exception ex) {
					e.printStackTrace();
				}
				e.printStackTrace();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Clears DIRTY=1 to 0 on the tables tied to the exported loss, reaching child rows through
	 * DRY_LEVEL, DRY_CHAMBER and other parent tables. Each helper swallows its own failure, so one
	 * failing table does not stop the rest, and with no transaction a failure can leave some
	 * tables cleared and others still dirty.
	 */
	private void updateDirtyStatus(String lossGuid) {
		DBHelper dbHelper = DBInitializer.getDbHelper();
		updateLoss(_lossGuid, dbHelper);
		updateFloorObjectProps(_lossGuid, dbHelper);
		updateFloorObject(_lossGuid, dbHelper);
		updateLineItems(_lossGuid, dbHelper);
		updateDynamicRecords(_lossGuid, dbHelper);
		updateDynamicFieldRecords(_lossGuid, dbHelper);
		updateDryLevel(_lossGuid, dbHelper);
		updateDryArea(_lossGuid, dbHelper);
		updateDryingChamberArea(_lossGuid, dbHelper);
		updateDryingChamber(_lossGuid, dbHelper);
		updateDryLogDetail(_lossGuid, dbHelper);
		updateDryOsLogDetail(_lossGuid, dbHelper);
		updateMoisturePoints(_lossGuid, dbHelper);
		updateMoistureReading(_lossGuid, dbHelper);
		updatePadInfo(_lossGuid, dbHelper);
		updatePadDates(_lossGuid, dbHelper);
		updateMeterReading(_lossGuid, dbHelper);
		updatePricingDefaultPrList(_lossGuid, dbHelper);
		updatePricingSavedItems(_lossGuid, dbHelper);
		updateCustomLossAdjustment(_lossGuid, dbHelper);
		updateEstimatePrlList(_lossGuid, dbHelper);
		updateEstimateLossAdjustment(_lossGuid, dbHelper);
		updateFloorObjectWalls(_lossGuid, dbHelper);
		updateCheckBox(_lossGuid, dbHelper);
		updateTemplateStore(_lossGuid, dbHelper);
		updateSketchName(_lossGuid, dbHelper);
		updateSketchDetails(_lossGuid, dbHelper);
		updateManualDataTable(_lossGuid, dbHelper);
		updateSignature(_lossGuid, dbHelper);
		updateTripTable(_lossGuid, dbHelper);
		updateComplianceNotes(_lossGuid, dbHelper);
	}

	@SuppressWarnings("unused")
	private void updateActionItem(String projectId, DBHelper dbHelper) {
		try {
			String query = "UPDATE ACTION_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, projectId);
		} catch (Throwable t) {
		}
	}

	@SuppressWarnings("unused")
	private void updateActionItemStatus(String projectId, DBHelper dbHelper) {
		try {
			String query = "UPDATE ACTION_ITEM_STATUS SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, projectId);
		} catch (Throwable t) {
		}
	}

	private void updateTripTable(String projectId, DBHelper dbHelper) {
		try {
			String query = "UPDATE TRIPTABLE SET DIRTY=0 WHERE DIRTY=1 AND LOSSID=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, projectId);
		} catch (Throwable t) {

		}
	}

	private void updateSignature(String projectId, DBHelper dbHelper) {
		try {
			String query = "UPDATE WORK_AUTH_SIG SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, projectId);
		} catch (Throwable t) {

		}
	}

	private void updateCheckBox(String projectId, DBHelper dbHelper) {
		try {
			String query = "UPDATE WATEMPLATECHECKBOXDETAIL SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, projectId);
		} catch (Throwable t) {

		}
	}

	private void updateTemplateStore(String projectId, DBHelper dbHelper) {

		try {
			String query = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID_TX=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, projectId);
		} catch (Throwable t) {
		}

	}

	private void updateSketchName(String projectId, DBHelper dbHelper) {
		try {
			String query = "UPDATE SKETCHNAME SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, projectId);
		} catch (Throwable t) {
		}
	}

	private void updateSketchDetails(String projectId, DBHelper dbHelper) {
		try {
			String query = "UPDATE SKETCHDETAILS SET DIRTY=0 WHERE DIRTY=1 AND LOSS_GUID=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, projectId);
		} catch (Throwable t) {
		}
	}

	private void updateManualDataTable(String lossGuid, DBHelper dbHelper) {
		Loss loss = GenericDAO.getLoss(lossGuid, "1");
		try {
			// Template detail rows are keyed by the loss name (JOBNO) read from the loss record,
			// not by its guid.
			String query = "UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET DIRTY=0 WHERE DIRTY=1 AND JOBNO=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, loss.get_loss_nm());
		} catch (Throwable t) {
		}
	}

	private void updateFloorObjectProps(String lossGuid, DBHelper dbHelper) {
		try {
			// Matches property rows whose floor is a DRY_LEVEL row belonging to the loss.
			String query = "UPDATE FloorObjectProperties SET DIRTY = 0 WHERE DIRTY = 1 AND FLOORID IN(SELECT FOP.FLOORID FROM FloorObjectProperties FOP INNER JOIN DRY_LEVEL DL ON FOP.FLOORID = DL.GUID_TX WHERE DL.PARENT_ID_TX=?)";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void updateFloorObject(String lossGuid, DBHelper dbHelper) {
		try {
			String query = "UPDATE FLOOROBJECT SET DIRTY = 0 WHERE DIRTY = 1 AND FLOORID IN(SELECT FO.FLOORID FROM FloorObject FO INNER JOIN DRY_LEVEL DL ON FO.FLOORID = DL.GUID_TX WHERE DL.PARENT_ID_TX=?)";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void updateLineItems(String lossGuid, DBHelper dbHelper) {
		// Line items can hang off the loss itself, off the dry areas of its levels, or off its dry
		// levels, so three updates clear all three.
		try {
			String query = "UPDATE LINE_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}

		try {
			String query = "UPDATE LINE_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB IN(SELECT GUID_TX FROM DRY_AREA WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?))";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}

		try {
			String query = "UPDATE LINE_ITEM SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}

	}

	private void updateDynamicRecords(String lossGuid, DBHelper dbHelper) {
		try {
			String query = "UPDATE DYNAMIC_RECORD SET DIRTY=0 WHERE DIRTY=1 AND PROJECTID=?";
			dbHelper.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateDynamicFieldRecords(String lossGuid, DBHelper dbHelper) {
		try {
			// Field rows are matched through their parent DYNAMIC_RECORD rows by PROJECTID, not by
			// the parent's DIRTY flag, so the result does not depend on updateDynamicRecords
			// running first.
			String query = "UPDATE DYNAMIC_FIELDRECORD SET DIRTY=0 WHERE DIRTY=1 AND RECORDID IN(SELECT ID FROM DYNAMIC_RECORD WHERE PROJECTID=?)";
			dbHelper.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateDryLevel(String lossGuid, DBHelper dbHelper) {
		try {
			String query = "UPDATE DRY_LEVEL SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX=?";
			dbHelper.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateDryArea(String lossGuid, DBHelper dbHelper) {
		try {
			// Areas are matched through the DRY_LEVEL rows of the loss.
			String query = "UPDATE DRY_AREA SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX in(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
			dbHelper.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateDryingChamberArea(String lossGuid, DBHelper dbHelper) {
		try {
			// Chamber areas are matched through the DRY_CHAMBER rows of the loss.
			String query = "UPDATE DRY_CHAMBER_AREA SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=?)";
			dbHelper.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateDryingChamber(String lossGuid, DBHelper dbHelper) {
		try {
			String query = "UPDATE DRY_CHAMBER SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX=?";
			dbHelper.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateLoss(String lossGuid, DBHelper dbHelper) {
		try {
			String query = "UPDATE LOSS SET DIRTY=0 WHERE DIRTY=1 AND GUID_TX=?";
			dbHelper.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateDryLogDetail(String lossGuid, DBHelper dbHelper) {
		try {
			// Log details are matched through DRY_LOG rows whose chamber belongs to the loss.
			String query1 = "UPDATE DRY_LOG_DETAIL SET DIRTY=0 WHERE DIRTY=1 AND  PARENT_ID_TX IN(SELECT DL.GUID_TX FROM DRY_LOG DL INNER JOIN DRY_CHAMBER DA ON DL.PARENT_ID_TX=DA.GUID_TX AND DA.PARENT_ID_TX=?)";
			dbHelper.tryExecuteWithArgs(query1, lossGuid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void updateMeterReading(String lossGuid, DBHelper dbHelper) {
		// Odometer readings sit three levels down: log detail, then log, then a chamber of the
		// loss.
		String qry = "UPDATE Dehu_OdometerReadings SET DIRTY=0 WHERE DIRTY=1 AND  PARENT_ID_TX IN(SELECT DLD.GUID_TX FROM DRY_LOG_DETAIL DLD INNER JOIN  DRY_LOG DL ON DLD.PARENT_ID_TX=DL.GUID_TX INNER JOIN DRY_CHAMBER DC ON DL.PARENT_ID_TX=DC.GUID_TX  AND DC.PARENT_ID_TX=?)";

		try {
			dbHelper.tryExecuteWithArgs(qry, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateDryOsLogDetail(String lossGuid, DBHelper dbHelper) {
		try {
			String query1 = "UPDATE DRY_OUTSIDE_LOG_DETAIL SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_OUTSIDE_LOG WHERE PARENT_ID_TX=?)";
			dbHelper.tryExecuteWithArgs(query1, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateMoisturePoints(String lossGuid, DBHelper dbHelper) {
		try {
			// Mapping points are matched through floor objects on the loss's dry levels, joined on
			// FLOOROBJECT.UNIQUEID.
			String query1 = "UPDATE MoistureMappingPoints SET DIRTY = 0 WHERE DIRTY = 1 AND PARENTID IN(Select MP.PARENTID from MoistureMappingPoints MP INNER JOIN FLOOROBJECT FO ON MP.PARENTID = FO.UNIQUEID INNER JOIN DRY_LEVEL DL ON DL.GUID_TX = FO.FLOORID WHERE DL.PARENT_ID_TX=? )";
			dbHelper.tryExecuteWithArgs(query1, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateMoistureReading(String lossGuid, DBHelper dbHelper) {
		// Moisture readings are keyed by the loss's numeric id from the loss record rather than
		// its guid.
		Loss loss = GenericDAO.getLoss(lossGuid, "1");

		try {
			String query = "UPDATE MOISTUREREADING SET DIRTY=0 WHERE LOSS_ID_NB=? and DIRTY=1";
			dbHelper.tryExecuteWithArgs(query, loss.get_loss_id_nb());
		} catch (Throwable t) {
		}
	}

	private void updatePadInfo(String lossGuid, DBHelper dbHelper) {
		try {
			String query = "UPDATE PAD_INFORMATION SET DIRTY=0 WHERE PARENT_ID_NB=? and DIRTY=1";
			dbHelper.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updatePadDates(String lossGuid, DBHelper dbHelper) {
		// Pad dates can belong to the loss directly or to one of its chambers, so both updates
		// run.
		try {
			String query = "UPDATE PAD_DATES SET DIRTY=0 WHERE PARENT_ID_NB=? and DIRTY=1";
			dbHelper.tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}

		try {
			String query = "UPDATE PAD_DATES SET DIRTY=0 WHERE DIRTY=1 AND PARENT_ID_NB IN(SELECT GUID_TX FROM DRY_CHAMBER WHERE PARENT_ID_TX=?)";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updatePricingSavedItems(String lossGuid, DBHelper dbHelper) {
		try {
			String query = "UPDATE PRICING_SAVED_ITEMS SET DIRTY=0 WHERE DIRTY=1 AND PROJECT_ID=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
		}
	}

	private void updateFloorObjectWalls(String lossGuid, DBHelper dbHelper) {
		try {
			// Wall rows are matched by floor id against the loss's DRY_LEVEL guids.
			String query = "UPDATE floorobjectwalls SET DIRTY=0 WHERE DIRTY=1 AND FLOORID IN(SELECT GUID_TX FROM DRY_LEVEL WHERE PARENT_ID_TX=?)";
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, lossGuid);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void updateEstimatePrlList(String lossGuid, DBHelper dbHelper) {

	}

	private void updateEstimateLossAdjustment(String lossGuid, DBHelper dbHelper) {

	}

	private void updatePricingDefaultPrList(String lossGuid, DBHelper dbHelper) {

	}

	private void updateCustomLossAdjustment(String lossGuid, DBHelper dbHelper) {

	}

	private void updateComplianceNotes(String lossGuid, DBHelper dbHelper) {

	}

	private void publishStatus(ArrayList<String> exportStatusList) {
	}
}
