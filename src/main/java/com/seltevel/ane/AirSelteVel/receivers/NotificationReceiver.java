/*
 * Shows a notification chosen by the broadcast's "id" extra. Ids 1 and 3 build the notification
 * from the intent's title and message extras, then report it as shown to TutoStatsTracker and
 * GoogleAnalytics. Ids 0 and 2 are ignored, and any other id is only logged. All exceptions are
 * printed and swallowed, so a bad intent never escapes onReceive.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltevel.ane.AirSelteVel.GoogleAnalytics;
import com.seltevel.ane.AirSelteVel.TutoStatsTracker;
import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.seltevel.ane.AirSelteVel.utils.Notifications;

/**
 * 24 hours notification
 * 
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// Extract the notification intent details
			Logger.d("TutoAds", "NotificationReceiver:onReceive");
			// A missing "id" extra defaults to 0, which takes the ignored branch.
			int notif_id = intent.getIntExtra("id", 0);
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			String gaId = intent.getStringExtra("ga_id");
			String cid = intent.getStringExtra("cid");
			String trackerPath = intent.getStringExtra("tracker_path");
			String trackerPrefix = intent.getStringExtra("tracker_prefix");
			
			// The tracker path, prefix, analytics id and cid extras are passed through unchecked,
			// so null extras reach the tracking calls as null.
			switch (notif_id) {
			case 0:
			case 2:
				break;
			case 1:
				Notifications.setNotification(context, intent, notif_id, title, message, 500l, gaId, cid, trackerPath, trackerPrefix);
				// Shown events are reported only after setNotification returns. If it throws, the
				// catch below skips both reports.
				TutoStatsTracker.onNotificationShown(trackerPath, trackerPrefix, notif_id);
				GoogleAnalytics.TrackNotificationShown(gaId, notif_id, cid);
				Logger.d("AirSelteVel", "NotificationReceiver:Notification inactive 24 hours was created");
				break;
			case 3:
				Notifications.setNotification(context, intent, notif_id, title, message, 500l, gaId, cid, trackerPath, trackerPrefix);
				TutoStatsTracker.onNotificationShown(trackerPath, trackerPrefix, notif_id);
				GoogleAnalytics.TrackNotificationShown(gaId, notif_id, cid);
				Logger.d("AirSelteVel", "NotificationReceiver:Notification inactive 24 hours was created");
				break;

			// Unknown ids create no notification and send no tracking event.
			default:
				Logger.d("AirSelteVel",
						"NotificationReceiver:Notification is not defined");
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
