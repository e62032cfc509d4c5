/*
 * Replaces a single app notification each time the alarm broadcast arrives. onReceive stores the
 * context in a static field, cancels the notification posted last, and then posts a new one that
 * opens MainActivity. The static id holds the id of the notification now posted, with 0 meaning
 * none, and both static helpers read the stored context, so they rely on onReceive having run
 * first.
 */
package com.pelrotor.apptowtruck.Orders;

import a.L;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;

public class AlarmReceiver extends BroadcastReceiver {
	
	private static int id = 0;
	private static Context ctx;
	
	@Override
	public void onReceive(Context pCtx, Intent intent) {
		L.t("AlarmReceiver.onReceive");
		// Kept static so the public static helpers can use it.
		ctx = pCtx;
		removeCurrentNotif();
		createNewNotif();
	}

	public static void createNewNotif() {
		L.t("AlarmReceiver.createNewNotif");
		try {
			// Create a unique ID for the notification based on seconds since epoch
			id = (int)(System.currentTimeMillis() / 1000L);
			// For example, 1,700,000,123,456 ms becomes id 1700000123.
			L.t("id = " + id);
	    	Intent notificationIntent = new Intent(ctx, MainActivity.class);
	    	// The same id is the request code, so each posting gets its own PendingIntent, and
	    	// one-shot lets a tap launch the activity once.
	    	PendingIntent contentIntent = PendingIntent.getActivity(ctx, id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
	    	Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
	    	.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
	        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_onesignal_large_icon_default))
	        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
	        .setContentTitle(ctx.getString(R.string.app_name))
	        .setContentText(ctx.getString(R.string.app_interaction_is_required))
	        .setAutoCancel(true)
	        .setSound(sound)
	        .setContentIntent(contentIntent);
	    	NotificationManager mNotificationMgr = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	    	mNotificationMgr.notify(id, mBuilder.build());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// We remove current notification of same id
	public static void removeCurrentNotif() {
		L.t("AlarmReceiver.removeCurrentNotif");
		// Zero means nothing is posted, either before the first notification or after a cancel.
		if (id == 0) {
			L.t("id == 0");
			return;
		}
		try {
	    	NotificationManager mNotificationMgr = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	    	mNotificationMgr.cancel(id);
	    	// The id is reset only after a successful cancel; if cancel throws, the old id is
	    	// kept.
	    	id = 0;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
