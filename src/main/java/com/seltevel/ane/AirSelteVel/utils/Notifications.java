/*
 * Posts one notification for a given id, title and message. A tap opens NotificationAction,
 * carrying the analytics extras it needs. On Android O and later the channel is created before the
 * builder, because the builder there takes a channel id. getKeywordByID maps notification ids to
 * report words.
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.seltevel.ane.AirSelteVel.NotificationAction;

/**
 * Posts the local notifications that NotificationReceiver builds from a fired alarm.
 */
public class Notifications {

	public static final String CHANNEL_ID = "tuto_notifications";

	public static void setNotification(Context context, Intent intent, int id, String title, String message, long vibrate_ms, String ga_id, String cid, String tracker_path, String tracker_prefix) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// A tap opens NotificationAction with what it reports the click with.
		Intent action = new Intent(context, NotificationAction.class);
		action.putExtra("id", id);
		action.putExtra("ga_id", ga_id);
		action.putExtra("cid", cid);
		action.putExtra("tracker_path", tracker_path);
		action.putExtra("tracker_prefix", tracker_prefix);
		action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the id as request code gives each notification its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same id, and newer
		// Android requires a mutability flag.
		PendingIntent content = PendingIntent.getActivity(context, id, action, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists is allowed, so this runs on every post.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(message)
				.setVibrate(new long[]{0, vibrate_ms})
				.setAutoCancel(true)
				.setContentIntent(content);
		
		// Posting again with the same id replaces the shown notification.
		manager.notify(id, builder.build());
		Logger.d("AirSelteVel", "Notifications:setNotification id " + id);
	}

	// URL-safe word that GoogleAnalytics puts after "Notification: ".
	public static String getKeywordByID(int id) {
		// Id 2 and every other unlisted id give "Unknown".
		switch (id) {
		case 1:
			return "Inactive24Hours";
		case 3:
			return "Weekly";
		default:
			return "Unknown";
		}
	}
}
