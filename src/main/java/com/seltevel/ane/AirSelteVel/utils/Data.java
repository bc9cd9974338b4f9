/*
 * Gathers device and package facts that the ad code sends or branches on, and reads and writes
 * boolean flags in one private preferences file. The screen, tablet and foreground checks query
 * the live DisplayMetrics, Configuration and ActivityManager on every call. getAppList scans
 * installed packages for providers, and manifest meta-data supplies the production id and builder
 * version. supports_hardware_codecs and shared_preferences hold stored values only after init and
 * initSharedPreferences have run.
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.seltevel.ane.AirSelteVel.utils.DataStructures.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * Device and app facts for the ads, plus the boolean settings kept in the shared preferences.
 */
public class Data {

	/**
	 * init, setKeyValue and initSharedPreferences all use this one file, so a flag written by
	 * setKeyValue can be read back through shared_preferences.
	 */
	private static final String PREFERENCES_NAME = "AirSelteVel";
	/**
	 * Marks the provider authority of a participating app; getAppList cuts this suffix off to get
	 * the bundle id.
	 */
	private static final String PROVIDER_SUFFIX = ".tutoprovider";

	/**
	 * True until a video screen finds the device cannot decode and stores false.
	 */
	public static boolean supports_hardware_codecs = true;

	/**
	 * Id of the last notification tapped, set by NotificationAction.
	 */
	public static int notification_id;

	/**
	 * Set by initSharedPreferences, which TutoProvider runs at the app's start.
	 */
	public static SharedPreferences shared_preferences;

	public static void init(Context context) {
		// Falls back to true when the key has never been written.
		supports_hardware_codecs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("supports_hardware_codecs", true);
	}

	public static void setKeyValue(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	public static String getBundleID(Context context) {
		return context.getPackageName();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string, not null, when the package can't be found.
			return "";
		}
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenDPI(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static boolean isTablet(Context context) {
		// Masks the size bits of screenLayout: LARGE and XLARGE count as a tablet, while SMALL and
		// NORMAL do not.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean inForeground(Context context) {
		ActivityManager activity_manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activity_manager.getRunningAppProcesses();
		// getRunningAppProcesses can return null; that case is treated as background.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only a foreground process whose name equals the package name counts.
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The maker's apps on the device: the packages holding a provider named <bundle id>.tutoprovider.
	 */
	public static ArrayList<AppData> getAppList(Context context) {
		ArrayList<AppData> app_list = new ArrayList<AppData>();
		// GET_PROVIDERS fills package_info.providers, which stays null for packages that declare
		// none.
		for (PackageInfo package_info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
			if (package_info.providers == null) {
				continue;
			}
			for (ProviderInfo provider : package_info.providers) {
				if (provider.authority != null && provider.authority.endsWith(PROVIDER_SUFFIX)) {
					// Example: the authority com.example.game.tutoprovider gives com.example.game.
					// A package with two matching providers is added twice.
					app_list.add(new AppData(provider.authority.substring(0, provider.authority.length() - PROVIDER_SUFFIX.length()), package_info.versionName));
				}
			}
		}
		return app_list;
	}

	public static String getProductionID(Context context) {
		return getMetaData(context, "production_app_id");
	}

	public static String getBuilderVersion(Context context) {
		return getMetaData(context, "builder_version");
	}

	public static String getPlatformName() {
		return isAmazon() ? "amazon" : "android";
	}

	public static boolean isAmazon() {
		// The match ignores case, so "AMAZON" also counts.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static void initSharedPreferences(Context context) {
		shared_preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	// Null when the application's manifest has no meta-data of that name.
	private static String getMetaData(Context context, String key) {
		try {
			Bundle meta_data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// String.valueOf turns numeric meta-data, such as an integer production id, into its
			// decimal text.
			if (meta_data != null && meta_data.get(key) != null) {
				return String.valueOf(meta_data.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
}
