package com.seltevel.ane.AirSelteVel.utils;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.providers.DataManager;
import com.seltevel.ane.AirSelteVel.receivers.InstallReceiver;
import com.seltevel.ane.AirSelteVel.utils.DataStructures.Referrer;

/**
 * On the app's first start, reports the referrer rows that the maker's other apps hold for this app.
 * Data.initSharedPreferences runs first.
 */
public class InstallTracker {

	private static final String KEY_INSTALL_TRACKED = "install_tracked";

	public static void track(Context context) {
		if (Data.shared_preferences.getBoolean(KEY_INSTALL_TRACKED, false)) {
			return;
		}
		Data.setKeyValue(context, KEY_INSTALL_TRACKED, true);
		
		for (Referrer referrer : DataManager.getReferrers(context)) {
			Logger.d("TutoAds", "InstallTracker:track - referrer " + referrer.getReferrer());
			InstallReceiver.trackInstall(context, Data.getBundleID(context), Data.getPlatformName(), referrer.getReferrer(), Data.getBuilderVersion(context), Data.getAppVersion(context), String.valueOf(referrer.getProductionAppID()));
		}
	}
}
