/*
 * Raises at most one alert notification per calendar day when this broadcast arrives. onReceive
 * first asks isCurrentDateHigher, which reads the last alert time for the current supervisor from
 * the USERCONFIGURATIONS table and, on a new day, overwrites it with the current time. Only after
 * that check passes does onReceive play a sound, wake the screen, lift the keyguard and post a
 * notification that opens DownloadNotificationActivity. The stored MASTERDWLDTIME row is the only
 * state carried from one broadcast to the next.
 */
package com.fenrotix.mitigation.util;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;

import com.fenrotix.mitigation.DownloadNotificationActivity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyBroadCastReceiver extends BroadcastReceiver {

    NotificationManager mNotificationManager;
    int YOURAPP_NOTIFICATION_ID = 1234567890;

    @Override
    public void onReceive(Context context, Intent intent) {
        // return back if need be.
        if (!isCurrentDateHigher()) {
            // Same-day broadcasts stop here. When a new day was detected and the record rewrite
            // succeeded, the next broadcast on the same day also returns here.
            return;
        }

        try {
            // Sound failures are caught and printed, so they never stop the wake-up and
            // notification steps below.
            Utils.playSound(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock turns the screen on while the notification is posted.
        // ON_AFTER_RELEASE keeps the screen lit for a short time after the final release.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "wakeup");

        if (wakeLock.isHeld())
            wakeLock.release();

        // The lock is acquired without a timeout, so the explicit release at the end of the method
        // is what lets it go.
        wakeLock.acquire();

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("Tag");
        // The keyguard is lifted only around posting the notification and is restored right after.
        keyguardLock.disableKeyguard();

        Intent p = new Intent(context, DownloadNotificationActivity.class);
        p.putExtra("Message", "Info");
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // extras always come from this broadcast. Recent Android versions require either
        // FLAG_IMMUTABLE or FLAG_MUTABLE here.
        PendingIntent pi = PendingIntent.getActivity(context, 0, p, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHandler.buildNotification(context, "Notification", "MICA Alert", pi);

        keyguardLock.reenableKeyguard();

        wakeLock.release();
    }

    /**
     * Returns false only when a stored time exists, parses as a number, and today's calendar date
     * is not later than the stored date. Every other path returns true, including a missing row
     * and a query or parse failure. On a new day, or when no row exists, it replaces the record
     * with the current time in milliseconds, so later calls on the same day return false.
     */
    private boolean isCurrentDateHigher() {
        boolean isCurrentDateHigher = true; //default isCurrentDateHigher

        String userId = SupervisorInfo.supervisor_id;
        String selectQueryString = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE='MASTERDWLDTIME'";
        String[] selectionArgsString = {userId};

        Calendar c_stored = null;
        long storedTime = 0L;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqldb = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = sqldb.rawQuery(selectQueryString, selectionArgsString);
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                c_stored = Calendar.getInstance();
                storedTime = Long.parseLong(cursor.getString(0));

                c_stored.setTimeInMillis(storedTime);

                Calendar c_current = Calendar.getInstance();
                long currentTime = c_current.getTimeInMillis();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Calendar.MONTH is zero-based, the "MM" pattern is not
                String stored_date = c_stored.get(Calendar.YEAR) + "-" + (c_stored.get(Calendar.MONTH) + 1) + "-" + c_stored.get(Calendar.DATE);
                String current_date = c_current.get(Calendar.YEAR) + "-" + (c_current.get(Calendar.MONTH) + 1) + "-" + c_current.get(Calendar.DATE);

                // Both date strings are built without zero padding, so month index 2 becomes "3".
                // The lenient yyyy-MM-dd parse still accepts single digits, and because the time
                // of day is dropped, only calendar days are compared.
                Date s_date = sdf.parse(stored_date);
                Date c_udate = sdf.parse(current_date);

                // Example: a time stored at 23:50 yesterday with now at 00:10 compares as a later
                // day, so the record is refreshed and true is returned. A time stored at 08:00
                // today compares equal (0), so the result is false.
                if (c_udate.compareTo(s_date) > 0) {
                    // this holds good for new day condition.
                    // update the current time to handle 1st current day condition.
                    try {
                        Utils.deleteUserConfigRecord("MASTERDWLDTIME");
                        Utils.createUserConfigurationRecord("MASTERDWLDTIME", "" + currentTime);
                        isCurrentDateHigher = true;
                    } catch (Throwable e) {
                    }
                } else {
                    isCurrentDateHigher = false;
                }
            } else { //handle 1st master data download day condition
                long currentTime = Calendar.getInstance().getTimeInMillis();

                try {
                    Utils.deleteUserConfigRecord("MASTERDWLDTIME");
                    Utils.createUserConfigurationRecord("MASTERDWLDTIME", "" + currentTime);
                    isCurrentDateHigher = true;
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        } finally {
            GenericDAO.closeCursor(cursor);
        }

        // storedTime stays 0 when no row existed, when the value could not be parsed, or when the
        // stored value is itself 0, so all of these report true.
        if (storedTime == 0L) {
            return true;
        }
        return isCurrentDateHigher;
    }
}
