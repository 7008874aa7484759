/*
 * Posts a reminder notification when the current user's master download is due, working from two
 * rows of USERCONFIGURATIONS that are keyed by SupervisorInfo.supervisor_id. isDownloadRequired
 * reads the DWLDMASTER flag and asks isCurrentDateHigher only when the flag is "1".
 * isCurrentDateHigher compares the stored MASTERDWLDTIME against today's calendar date, and on a
 * new day or a missing row it rewrites MASTERDWLDTIME to the current time. Once that write
 * succeeds, later checks on the same day return false. The whole check runs on every bind.
 */
package com.fenrotix.mitigation.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.fenrotix.mitigation.DownloadNotificationActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlertNotificationService extends Service {

    /**
     * Binding triggers the check and, if it passes, the notification; the null return means
     * clients get no binder to call.
     */
    public IBinder onBind(Intent intent) {
		if(isDownloadRequired())
			notifyUser();
        return null;
    }

	/**
	 * FLAG_AUTO_CANCEL removes the notification once tapped, and the fixed id 1 makes a repeat
	 * alert replace the previous one instead of stacking.
	 */
	private void notifyUser() {
		NotificationManager mNM=(NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.info, "Alert Notification", when);
        notification.flags=Notification.FLAG_AUTO_CANCEL;

        getApplicationContext();
        String notificationTitle = "Alert Notification";
        Intent notificationIntent = new Intent(this, DownloadNotificationActivity.class);
        notificationIntent.putExtra("Message", notificationTitle);

        // FLAG_CANCEL_CURRENT with request code 0 drops any earlier pending intent so the new
        // "Message" extra is what the activity receives; FLAG_IMMUTABLE stops other apps filling
        // in the intent.
        notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mNM.notify(1, notification);
	}

	/**
	 * A missing row, any value other than "1", or a database error leaves the flag false, and then
	 * MASTERDWLDTIME is neither read nor rewritten.
	 */
	private boolean isDownloadRequired() {
		Cursor cursor = null;
		String[] where = { SupervisorInfo.supervisor_id };
		boolean isMasterDownloadRequired = false;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery("SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE='DWLDMASTER'", where);
			if (cursor.moveToNext()) {
				String value = cursor.getString(0);
				isMasterDownloadRequired = "1".equalsIgnoreCase(value);
			}
		} catch (Throwable e) {

		} finally {
			// Runs even when the query throws, so the cursor is closed on every path.
			GenericDAO.closeCursor(cursor);
		}
		// verify whether last date of download and current date is same
		boolean required = false;
		if (isMasterDownloadRequired) {
			required = isCurrentDateHigher();
		}
		return required;
	}


    /**
     * Returns the hour from 0 to 23 in the device's default time zone; nothing in this class calls
     * it.
     */
    public int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        return hour;
    }

	/**
	 * Returns true when no usable saved time exists or when today is a later calendar day than the
	 * saved one; as a side effect it stores the current time as the new MASTERDWLDTIME in both of
	 * those cases.
	 */
	private boolean isCurrentDateHigher() {
		Cursor cursor = null;
		String[] where = { SupervisorInfo.supervisor_id };
		long savedTime = 0;
		boolean dwldRequired = true;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		


		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
  
			cursor = db.rawQuery("SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE='MASTERDWLDTIME'", where);
			if (cursor.moveToNext()) {
				String value = cursor.getString(0);
				Calendar savedCal = Calendar.getInstance();
				savedTime = Long.parseLong(value);
				savedCal.setTimeInMillis(savedTime);
				Calendar currentCal = Calendar.getInstance();
				long currentTime = currentCal.getTimeInMillis();

				// Both timestamps are reduced to year, month and day and parsed back, so the time
				// of day drops out and two moments on the same day compare equal.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dt1 = "" + savedCal.get(Calendar.YEAR) + "-"
						+ (savedCal.get(Calendar.MONTH) + 1) + "-"
						+ savedCal.get(Calendar.DAY_OF_MONTH);
				String dt2 = "" + currentCal.get(Calendar.YEAR) + "-"
						+ (currentCal.get(Calendar.MONTH) + 1) + "-"
						+ currentCal.get(Calendar.DAY_OF_MONTH);
				Date date1 = sdf.parse(dt1);
				Date date2 = sdf.parse(dt2);
				int diff = date2.compareTo(date1);
				// Only a strictly later day counts; the same day, or a saved time in the future,
				// gives false.
				if (diff > 0) {
					// update date time
					try {
						// Delete then create replaces the stored time; a failure here is ignored,
						// so the old time stays and the next check returns true again.
						Utils.deleteUserConfigRecord("MASTERDWLDTIME");
						Utils.createUserConfigurationRecord("MASTERDWLDTIME",
								"" + currentTime);
					} catch (Throwable err) {

					}

				} else {
					dwldRequired = false;
				}
			} else {
				// insert record
				long currentTime = Calendar.getInstance().getTimeInMillis();
				try {
					Utils.deleteUserConfigRecord("MASTERDWLDTIME");
					Utils.createUserConfigurationRecord("MASTERDWLDTIME",
							"" + currentTime);
				} catch (Throwable err) {

				}

			}
		} catch (Throwable e) {
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		// savedTime stays 0 when there is no row, when the stored value fails to parse, or when it
		// is "0", and each of these forces true.
		if (savedTime == 0)
			dwldRequired = true;
		return dwldRequired;
	}
}
