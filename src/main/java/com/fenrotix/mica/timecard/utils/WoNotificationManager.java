/*
 * Posts a status-bar notification saying new work orders were received; tapping it opens
 * NotificationDisplay. notifyUser builds the notification on the calling thread and then posts it
 * on the activity's UI thread.
 */
package com.fenrotix.mica.timecard.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.fenrotix.mica.timecard.NotificationDisplay;
import com.fenrotix.mitigation.R;

public class WoNotificationManager {

	/**
	 * Reassigned on every notifyUser call and read later by the posted runnable.
	 */
	public NotificationManager mNotificationManager = null;

	public synchronized void notifyUser(Activity act) {
		mNotificationManager = (NotificationManager) act.getSystemService(Activity.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		CharSequence tickerText = "New workorders received";
		long when = System.currentTimeMillis();
		final Notification notification = new Notification(icon, tickerText, when);
		act.getApplicationContext();
		CharSequence contentTitle = "Information";
		CharSequence contentText = "New workorders received";
		notification.setLatestEventInfo(act, contentTitle, contentText, makeMoodIntent(act, R.drawable.icon));

		act.runOnUiThread(new Runnable() {
			public void run() {
				// The fixed id 0 makes each new notification replace the previous one instead of
				// stacking.
				mNotificationManager.notify(0, notification);
			}
		});

	}

	private static PendingIntent makeMoodIntent(Activity act, int moodId) {
		// Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
		// only refresh its moodimg extra.
		PendingIntent contentIntent = PendingIntent.getActivity(act, 0, new Intent(act, NotificationDisplay.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("moodimg", moodId),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return contentIntent;
	}
}
