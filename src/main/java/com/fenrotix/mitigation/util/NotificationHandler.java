/*
 * Posts status bar notifications through NotificationCompat for three callers: a plain Context, a
 * background IntentService, and an ongoing upload ticker. Each call generates a new GUID as its
 * channel id and, on Android O and later, registers a channel under that id before posting. Both
 * buildNotification variants post under id 0, so each one replaces the last notification posted
 * through either of them. The ticker posts under id 1 and returns its builder so the caller can
 * rebuild it.
 */
package com.fenrotix.mitigation.util;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.string.StringUtil;

public class NotificationHandler{
/**
 * Every error, including a missing notification service, is caught and discarded without a trace,
 * so the caller never learns that posting failed.
 */
public static void buildNotification(Context ctxt, String title, String text, PendingIntent intent){
    
        
        
		try {
			// A new GUID on each call means a new channel is registered every time instead of
			// reusing an existing one.
			String id = StringUtil.getGuid();
		    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctxt,id)
		                    .setSmallIcon(R.drawable.infoicon)
		                    .setContentTitle(title).setContentText(text)
		                    .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT);
		
		    mBuilder.setContentIntent(intent);
		    NotificationManager mNotificationManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(id, "BROADCAST_RECEIVER", NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
		    // Because the id is fixed at 0, a later call replaces this notification.
		    mNotificationManager.notify(0, mBuilder.build());
		    
		    }
		    catch(Throwable e){
		    }
}
public static void buildNotification(IntentService ctxt, String title, String text, PendingIntent intent){
    
        
        
		try {
			// The channel display name depends on the service type. Any other IntentService keeps
			// the empty name.
			String channel = "";
			String id = StringUtil.getGuid();

			if(ctxt instanceof LossExportService)
				channel = "LOSS_EXPORT";
			else if(ctxt instanceof LossSyncService)
				channel = "LOSS_SYNC";
			else if(ctxt instanceof LossExportService_NoS3)
				channel = "LOSS_EXPORT";
			else if(ctxt instanceof DownloadNotifierService)
				channel = "DOWNLOAD_NOTIFIER";

		    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctxt,id)
		                    .setSmallIcon(R.drawable.infoicon)
		                    .setContentTitle(title).setContentText(text)
		                    .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setContentIntent(intent);
		    NotificationManager mNotificationManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(id, channel, NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
		    mNotificationManager.notify(0, mBuilder.build());
		    
		    }
		    catch(Throwable e){
		        e.printStackTrace();
		    }
}
/**
 * Starts an ongoing upload ticker that the user cannot swipe away, and returns its builder. The
 * result is null only if the builder could not be created; errors after that point are discarded
 * and the builder is still returned. The channel is registered through the context's own
 * notification service, but posting goes through the manager passed in by the caller.
 */
public static NotificationCompat.Builder buildExportNotificationTicker(IntentService ctxt, NotificationManager mNotificationManager, String title, String text){
    
        
        String id = StringUtil.getGuid();
        NotificationCompat.Builder notification=null;
        
		try {
			String channel = "LOSS_EXPORT_TICKER";
		    notification = new NotificationCompat.Builder(ctxt, id);
			notification.setAutoCancel(false);
			notification.setOngoing(true);
			notification.setContentText(title);
			notification.setTicker(text);
		    notification.setSmallIcon(R.drawable.stat_sys_upload);
            NotificationManager systemService = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(id, channel, NotificationManager.IMPORTANCE_DEFAULT);
                systemService.createNotificationChannel(notificationChannel);
            }
		    // Id 1 keeps the ticker separate from the id 0 notifications posted by
		    // buildNotification.
		    mNotificationManager.notify(1, notification.build());
		    
		    }
		    catch(Throwable e){
		    }
		    
		    return notification;
}
}
