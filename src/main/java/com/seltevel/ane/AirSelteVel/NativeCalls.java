/*
 * Static entry points shared by the extension functions and UnityBridge, grouped into
 * notifications, ad setup and formats, and capping. The notification calls share the private
 * preferences file tuto_notifications. In that file, ScheduleNotification records each armed id
 * and the cancel calls use those ids to find and cancel the alarms. SetGoogleAnalyticsId stores
 * the ga_id that later schedules copy into the alarm intent. Every other call forwards its
 * arguments to TutoAds or writes a static field of Capping, then answers true. A call answers
 * false only when the package is not installed or the playable message is not valid JSON.
 */
package com.seltevel.ane.AirSelteVel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.ads.capping.Capping;
import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The calls behind the extension functions and UnityBridge. Each forwards to the code that does the
 * work and answers true once forwarded.
 */
public class NativeCalls {

	/**
	 * getPackageInfo throws NameNotFoundException for a package the device does not have, which
	 * becomes false.
	 */
	public static boolean IsInstalled(Context context, String package_name) {
		try {
			context.getPackageManager().getPackageInfo(package_name, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean ScheduleNotification(Context context, Activity activity, int seconds, String title, String message, int hours,
											   String title_ios, String message_ios, String plist_vars_id_list, String plist_vars_val_list) {
		// The iOS title and message are not used on Android.
		SharedPreferences prefs = getNotificationPreferences(context);
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		// Null until SetGoogleAnalyticsId has run. A later change to ga_id does not reach alarms
		// that are already armed.
		intent.putExtra("ga_id", prefs.getString("ga_id", null));
		// Names and values come as two ';'-separated lists in the same order; a ga_id there wins.
		String[] names = plist_vars_id_list.split(";");
		String[] values = plist_vars_val_list.split(";");
		// Pairs are matched by position and stop at the shorter list, so names without values are
		// ignored. For example, id;campaign with 5;spring gives id 5 and campaign spring.
		for (int i = 0; i < names.length && i < values.length; i++) {
			if (names[i].equals("id")) {
				// A non-numeric id throws NumberFormatException before any alarm is set.
				intent.putExtra("id", Integer.parseInt(values[i]));
			} else {
				intent.putExtra(names[i], values[i]);
			}
		}
		// Without an id pair, the id is 0, so such notifications share one alarm and each replaces
		// the last.
		int id = intent.getIntExtra("id", 0);
		// The sum is computed in long. For example, hours 2 and seconds 30 give 7230 seconds, so
		// the alarm fires 7,230,000 ms from now.
		long trigger_at = System.currentTimeMillis() + (hours * 3600L + seconds) * 1000L;
		AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the time comes.
		alarm_manager.set(AlarmManager.RTC_WAKEUP, trigger_at, getNotificationAlarm(context, id, intent));

		// The set is copied because the set that SharedPreferences returns must not be changed.
		Set<String> armed_ids = new HashSet<String>(prefs.getStringSet("armed_ids", new HashSet<String>()));
		// A set keeps each id only once, so rescheduling the same id leaves one entry.
		armed_ids.add(String.valueOf(id));
		prefs.edit().putStringSet("armed_ids", armed_ids).apply();
		Logger.d("AirSelteVel", "NativeCalls:ScheduleNotification id " + id + " at " + trigger_at);
		return true;
	}

	public static String GetNotificationID(Context context) {
		// Returns the static Data.notification_id as text.
		return String.valueOf(Data.notification_id);
	}

	public static int GetActiveNotificationCount(Context context) {
		return getNotificationManager(context).getActiveNotifications().length;
	}

	public static String GetActiveNotificationList(Context context) {
		String list = "";
		for (StatusBarNotification notification : getNotificationManager(context).getActiveNotifications()) {
			// Ids are joined by ';', for example 3;7, and the result is empty when nothing is
			// shown.
			list += (list.length() > 0 ? ";" : "") + notification.getId();
		}
		return list;
	}

	public static boolean CancelAllNotifications(Context context) {
		SharedPreferences prefs = getNotificationPreferences(context);
		// Only ids recorded by ScheduleNotification are cancelled. Those are always decimal
		// integers, so parseInt does not fail here.
		for (String id : prefs.getStringSet("armed_ids", new HashSet<String>())) {
			cancelNotificationAlarm(context, Integer.parseInt(id));
		}
		prefs.edit().remove("armed_ids").apply();
		// Also removes every notification already shown, not only the pending alarms.
		getNotificationManager(context).cancelAll();
		return true;
	}

	public static boolean CancelNotificationById(Context context, int id) {
		// Cancelling an id that was never armed does nothing.
		cancelNotificationAlarm(context, id);
		SharedPreferences prefs = getNotificationPreferences(context);
		Set<String> armed_ids = new HashSet<String>(prefs.getStringSet("armed_ids", new HashSet<String>()));
		armed_ids.remove(String.valueOf(id));
		prefs.edit().putStringSet("armed_ids", armed_ids).apply();
		// Cancels the shown notification that has this id and no tag.
		getNotificationManager(context).cancel(id);
		return true;
	}

	public static boolean SetGoogleAnalyticsId(Context context, String id) {
		// Only notifications scheduled after this call carry the new id.
		getNotificationPreferences(context).edit().putString("ga_id", id).apply();
		return true;
	}

	private static SharedPreferences getNotificationPreferences(Context context) {
		return context.getSharedPreferences("tuto_notifications", Context.MODE_PRIVATE);
	}

	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// One alarm per notification id; extras do not count when Android matches the intents.
	private static PendingIntent getNotificationAlarm(Context context, int id, Intent intent) {
		// The request code is the id. FLAG_UPDATE_CURRENT puts the new extras into a matching
		// pending intent, so rescheduling an id keeps one alarm with the latest title and message.
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void cancelNotificationAlarm(Context context, int id) {
		AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A bare intent for the same receiver and request code matches the alarm that was set with
		// extras, so cancel finds it.
		alarm_manager.cancel(getNotificationAlarm(context, id, new Intent(context, NotificationReceiver.class)));
	}

	/* ADS SET-UP */
	public static boolean SetConfigUrl(Context context, String url) {
		TutoAds.setConfigUrl(url);
		return true;
	}

	public static boolean InitAdolf(Context context) {
		TutoAds.Init(context);
		return true;
	}

	public static boolean SetDebugMode(boolean print_debug_logs) {
		// A static flag, so it applies to every later log call from any caller; this call needs no
		// Context.
		Logger.print_debug_logs = print_debug_logs;
		return true;
	}

	public static boolean AutoCacheDelayFailed(Context context, int delay) {
		TutoAds.setAutoCacheDelayFailed(delay);
		return true;
	}

	public static boolean AutoCacheDelayIdle(Context context, int delay) {
		TutoAds.setAutoCacheDelayIdle(delay);
		return true;
	}

	public static boolean AutoCacheDelaySuccess(Context context, int delay) {
		TutoAds.setAutoCacheDelaySuccess(delay);
		return true;
	}

	public static boolean ConnectionSpeedLimit(Context context, int speed) {
		TutoAds.setConnectionLimit(speed);
		return true;
	}

	/* INTERSTITIAL */
	public static boolean LoadInterstitial(Context context) {
		TutoAds.LoadInterstitial(context);
		return true;
	}

	public static boolean ShowInterstitial(Context context) {
		TutoAds.ShowInterstitial(context);
		return true;
	}

	public static boolean AutoCacheInterstitial(Context context, boolean active) {
		TutoAds.autoPreLoadInterstitials(context, active);
		return true;
	}

	public static boolean InterstitialCacheLimit(Context context, int limit) {
		TutoAds.setInterstitialCacheLimit(limit);
		return true;
	}

	/* INTERSTITIAL VIDEO */
	public static boolean LoadInterstitialVideo(Context context) {
		TutoAds.LoadInterstitialVideo(context);
		return true;
	}

	public static boolean ShowInterstitialVideo(Context context) {
		TutoAds.ShowInterstitialVideo(context);
		return true;
	}

	public static boolean AutoCacheInterstitialVideo(Context context, boolean active) {
		TutoAds.autoPreLoadInterstitialVideo(context, active);
		return true;
	}

	public static boolean InterstitialVideoCacheLimit(Context context, int limit) {
		TutoAds.setInterstitialVideoCacheLimit(limit);
		return true;
	}

	/**
	 * Takes no Context, so from UnityBridge it can run before the app starts.
	 */
	public static boolean SetInterstitialVideoDuration(int seconds) {
		TutoAds.setInterstitialVideoDuration(seconds);
		return true;
	}

	/* REWARDED VIDEO */
	public static boolean LoadRewardedVideo(Context context) {
		TutoAds.LoadRewardedVideo(context);
		return true;
	}

	public static boolean ShowRewardedVideo(Context context) {
		TutoAds.ShowRewardedVideo(context);
		return true;
	}

	public static boolean AutoCacheRewardedVideo(Context context, boolean active) {
		TutoAds.autoPreLoadRewardedVideo(context, active);
		return true;
	}

	public static boolean RewardedVideoCacheLimit(Context context, int limit) {
		TutoAds.setRewardedVideoCacheLimit(limit);
		return true;
	}

	public static boolean SetCloseableVideo(Context context, boolean active) {
		TutoAds.setCloseableVideo(active);
		return true;
	}

	/* PLAYABLE */
	public static boolean LoadPlayable(Context context) {
		TutoAds.LoadPlayable(context);
		return true;
	}

	public static boolean AutoCachePlayable(Context context, boolean active) {
		TutoAds.autoPreLoadPlayable(context, active);
		return true;
	}

	public static boolean PlayableCacheLimit(Context context, int limit) {
		TutoAds.setPlayableCacheLimit(limit);
		return true;
	}

	public static boolean PlayableCompleted(Context context, String message) {
		// The message must be the text of a JSON object. A malformed message answers false and is
		// not forwarded; the three calls below follow the same rule.
		try {
			TutoAds.PlayableCompleted(new JSONObject(message));
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	public static boolean PlayableClicked(Context context, String message) {
		try {
			TutoAds.PlayableClicked(new JSONObject(message));
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	public static boolean PlayableReportError(Context context, String message) {
		try {
			TutoAds.PlayableReportError(new JSONObject(message));
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	public static boolean PlayableRelease(Context context, String message) {
		try {
			TutoAds.PlayableRelease(new JSONObject(message));
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	/* PANEL */
	public static boolean LoadPanel(Activity activity, Context context) {
		TutoAds.LoadPanel(activity, context);
		return true;
	}

	public static boolean ShowPanel(Activity activity, Context context, boolean animated) {
		TutoAds.ShowPanel(activity, context, animated);
		return true;
	}

	public static boolean HidePanel(Activity activity, Context context, boolean animated) {
		TutoAds.HidePanel(activity, context, animated);
		return true;
	}

	public static boolean AutoCachePanel(Context context, boolean active) {
		TutoAds.autoPreLoadPanel(context, active);
		return true;
	}

	public static boolean PanelCacheLimit(Context context, int limit) {
		TutoAds.setPanelCacheLimit(limit);
		return true;
	}

	/* CAPPING */
	public static boolean SetCampaignCappingState(boolean state) {
		// Capping settings are static fields that apply to the whole process until they are set
		// again.
		Capping.campaign_capping_enabled = state;
		return true;
	}

	public static boolean SetCreativeCappingState(boolean state) {
		Capping.creative_capping_enabled = state;
		return true;
	}

	public static boolean SetGameCappingState(boolean state) {
		Capping.game_capping_enabled = state;
		return true;
	}

	public static boolean SetCampaignInRowCappingState(boolean state) {
		Capping.campaigns_in_a_row_capping_enabled = state;
		return true;
	}

	public static boolean SetCreativeInRowCappingState(boolean state) {
		Capping.creative_in_a_row_capping_enabled = state;
		return true;
	}

	public static boolean SetGameInRowCappingState(boolean state) {
		Capping.game_in_a_row_capping_enabled = state;
		return true;
	}

	public static boolean SetCampaignMaxLoadsCappingState(boolean state) {
		Capping.max_campaigns_per_session_capping_enabled = state;
		return true;
	}

	public static boolean SetCreativeMaxLoadsCappingState(boolean state) {
		Capping.max_creative_per_session_capping_enabled = state;
		return true;
	}

	public static boolean SetGameMaxLoadsCappingState(boolean state) {
		Capping.max_game_per_session_capping_enabled = state;
		return true;
	}

	public static boolean SetCampaignsCappedByAdType(boolean state) {
		Capping.campaigns_capped_by_ad_type = state;
		return true;
	}

	public static boolean SetCreativeCappedByAdType(boolean state) {
		Capping.creatives_capped_by_ad_type = state;
		return true;
	}

	public static boolean SetGamesCappedByAdType(boolean state) {
		Capping.games_capped_by_ad_type = state;
		return true;
	}

	/**
	 * Limits are stored as given, with no range check, so zero or negative values reach Capping
	 * unchanged.
	 */
	public static boolean SetCampaignsInRowLimit(int limit) {
		Capping.campaign_in_a_row = limit;
		return true;
	}

	public static boolean SetCreativeInRowLimit(int limit) {
		Capping.creative_in_a_row = limit;
		return true;
	}

	public static boolean SetGameInRowLimit(int limit) {
		Capping.games_in_a_row = limit;
		return true;
	}

	public static boolean SetCappingPerCampaign(int limit) {
		Capping.max_campaign_loads = limit;
		return true;
	}

	public static boolean SetCappingPerCreative(int limit) {
		Capping.max_creative_loads = limit;
		return true;
	}

	public static boolean SetCappingPerGame(int limit) {
		Capping.max_game_loads = limit;
		return true;
	}
}
