/*
 * Decides per handled intent whether to alert the user by comparing today's calendar day with the
 * day of a millisecond timestamp stored under MASTERDWLDTIME in USERCONFIGURATIONS for the current
 * supervisor_id. isCurrentDateHigher rewrites that row with the current time when the day has
 * moved on or no row exists, and reports whether an alert is due. onHandleIntent then calls
 * notifyUser, which plays a sound and posts a notification opening DownloadNotificationActivity.
 * Any failure while reading counts as an alert being due.
 */
package com.fenrotix.mitigation.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.fenrotix.mitigation.DownloadNotificationActivity;
import com.fenrotix.mitigation.MyApplication;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This Service class notifies the user when the stored download date
 * is older than the current date.
 */

public class DownloadNotifierService extends IntentService {
    /**
     * Used for the sound and the PendingIntent; the no-argument constructor sets it from
     * MyApplication, the two-argument one from its argument, and the name-only one leaves it null.
     */
    private Context _context;
    NotificationManager mNotificationManager;

    public DownloadNotifierService() {
        super("Document download service");
        _context = MyApplication.getContext();
    }


    public DownloadNotifierService(String name, Context context) {
        this(name);
        _context = context;
    }

    public DownloadNotifierService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {
            boolean isRefreshRequired = isCurrentDateHigher();
            if (isRefreshRequired) {
                notifyUser();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void notifyUser() {
        try {
            Utils.playSound(_context);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Intent openResultsActivity = new Intent(_context, DownloadNotificationActivity.class);
        openResultsActivity.putExtra("Message", "Info");

        // NEW_TASK is added because the activity is started from a service context rather than
        // from an activity.
        PendingIntent pResultIntent = PendingIntent.getActivity(_context, 0, openResultsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);

        NotificationHandler.buildNotification(DownloadNotifierService.this, "Notification", "MICA Alert", pResultIntent);
    }


    private boolean isCurrentDateHigher() {

        Calendar currentDatecal = null;

        String supervisor = SupervisorInfo.supervisor_id;
        long msStored = 0L;
        Cursor c = null;
        boolean isRefreshRequired = true;

        String sql = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID =? AND TYPE='MASTERDWLDTIME'";
        String[] args = new String[]{supervisor};

        try {
            c = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            if (c.moveToNext()) {
                //Get a Calendar object for the saved milliseconds that we previously stored in USERCONFIGURATION table.
                Calendar savedcal = Calendar.getInstance();
                // The value is the decimal text of a millisecond count; anything else throws
                // NumberFormatException, which the outer catch turns into an alert.
                msStored = Long.parseLong(c.getString(0));

                savedcal.setTimeInMillis(msStored);

                //Get a Calendar object for current time
                currentDatecal = Calendar.getInstance();

                long currentMilis = currentDatecal.getTimeInMillis();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Each calendar is reduced to midnight of its day by writing its fields as text
                // and parsing them back, with unpadded parts such as "2020-3-4" accepted, so only
                // days are compared: a stored 2020-03-04 23:59 and a current 2020-03-05 00:01 give
                // i > 0 and an alert.
                Date saveDate = sdf.parse(savedcal.get(Calendar.YEAR) + "-" + (savedcal.get(Calendar.MONTH) + 1) + "-" + savedcal.get(Calendar.DAY_OF_MONTH));

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                Date currDate = sdf2.parse(currentDatecal.get(Calendar.YEAR) + "-" + (currentDatecal.get(Calendar.MONTH) + 1) + "-" + currentDatecal.get(Calendar.DAY_OF_MONTH));

                int i = currDate.compareTo(saveDate);
                if (i > 0) {
                    //currDate is more that saveDate i.e., current date is one or more than one day more
                    //update the record with current date
                    try {
                        // Delete then create replaces the row with the current time; a failure
                        // here is swallowed and the alert still goes out.
                        Utils.deleteUserConfigRecord("MASTERDWLDTIME");
                        //storing current timestamp into USERCONFIGURATION table in milliseconds
                        Utils.createUserConfigurationRecord("MASTERDWLDTIME", "" + currentMilis);

                    } catch (Throwable t) {
                    }
                } else if (msStored != 0L) {
                    // Same day, or a stored day later than today, suppresses the alert.
                    isRefreshRequired = false;
                }
            } else {
                //time not stored, so make a default record with the current date.
                msStored = Calendar.getInstance().getTimeInMillis();
                try {
                    Utils.deleteUserConfigRecord("MASTERDWLDTIME");
                    Utils.createUserConfigurationRecord("MASTERDWLDTIME", "" + msStored);

                } catch (Throwable t) {
                }
            }

        } catch (Throwable e) {
            isRefreshRequired = true;
        } finally {
            GenericDAO.closeCursor(c);
        }

        return isRefreshRequired;
    }

}
