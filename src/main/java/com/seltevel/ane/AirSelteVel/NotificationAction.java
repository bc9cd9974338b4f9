/*
 * Handles a tap on a notification by reading the id and tracking strings from the launching
 * intent. For ids 1 and 3 it opens the app's AppEntry activity, stores the id in
 * Data.notification_id, and reports the click to TutoStatsTracker and the GoogleAnalytics class.
 * Any other id, including the -1 used when the extra is absent, only logs. Every path ends with
 * finish().
 */
package com.seltevel.ane.AirSelteVel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.util.List;

public class NotificationAction extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("TutoAds", "NotificationAction:Notification clicked");
		super.onCreate(savedInstanceState);
		// -1 is the value when the intent has no "id" extra, and it falls through to the default
		// branch.
		int _notification_id = getIntent().getIntExtra("id", -1);
		String ga_id = getIntent().getStringExtra("ga_id");
		String cid = getIntent().getStringExtra("cid");
		String tracker_path = getIntent().getStringExtra("tracker_path");
		String tracker_prefix = getIntent().getStringExtra("tracker_prefix");
		Logger.d("AirSelteVel", "_notification_id " + _notification_id);
		
		switch (_notification_id) {
		// Id 2 takes no action and, unlike the default branch, logs nothing.
		case 2:
		  break;
		case 1:
			try{
				// The class name is built at runtime from the package name; if that class cannot
				// be found, the exception is printed and the tracking below still runs.
				startActivity(new Intent(this, Class.forName(getPackageName() + ".AppEntry")));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			Data.notification_id = _notification_id;
			TutoStatsTracker.onNotificationClicked(tracker_path, tracker_prefix, _notification_id);
			GoogleAnalytics.TrackNotificationClicked(ga_id, _notification_id, cid);
			
			Logger.d("AirSelteVel", "NotificationAction:Notification inactive 24 hours clicked");
		break;
		case 3:
			try{
				startActivity(new Intent(this, Class.forName(getPackageName() + ".AppEntry")));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			Data.notification_id = _notification_id;
			TutoStatsTracker.onNotificationClicked(tracker_path, tracker_prefix, _notification_id);
			GoogleAnalytics.TrackNotificationClicked(ga_id, _notification_id, cid);
			
			Logger.d("AirSelteVel", "NotificationAction:Notification tutoplay weekly");
		break;
		default:
			Logger.d("AirSelteVel", "NotificationAction:No action taken");
			break;
		}
		Logger.d("AirSelteVel", "Finished");
		// The activity closes itself on every path, so it shows no screen of its own.
		finish();
	}

	private boolean isCallable(Intent intent) {
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
}
