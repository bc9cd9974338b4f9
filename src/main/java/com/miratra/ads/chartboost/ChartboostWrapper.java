/*
 * Static entry point for the extension functions. init starts the Chartboost SDK and installs a
 * shared delegate, the cache methods request ads, and the show methods launch ChartboostActivity
 * when an ad is already cached or otherwise request one. The shared delegate forwards cache,
 * load-failure and should-callbacks to EventDispatcher, and it sets initialized when the SDK
 * reports didInitialize, which the show calls require. The active flag, set by ChartboostActivity
 * while an ad is open, lets cache calls through before initialization is reported. Each method
 * returns whether it went ahead.
 */
package com.miratra.ads.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class ChartboostWrapper {
    /**
     * Written by ChartboostActivity: true from its onCreate until finish, an unhandled back press
     * or onDestroy.
     */
    public static boolean active = false;
    /**
     * Set only by the delegate's didInitialize callback, not by init itself, so show calls return
     * false until the SDK reports it is ready.
     */
    private static boolean initialized = false;

    /**
     * Package-private so ChartboostActivity can restore it in onDestroy. Each should-callback
     * answers true, so the SDK is always allowed to request and display, and each question is
     * still reported as an event.
     */
    static ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public boolean shouldRequestInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.SHOULD_REQUEST_INTERSTITIAL,
                    "Should request interstitial at " + location + "?", location);
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.SHOULD_DISPLAY_INTERSTITIAL,
                    "Should display interstitial at " + location + "?", location);
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CACHE_INTERSTITIAL, "Interstitial cached at " + location, location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            EventDispatcher.dispatch(EventDispatcher.DID_FAIL_TO_LOAD_INTERSTITIAL,
                    "Interstitial failed to load at " + location + " with error: " + error.name(), location);
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.SHOULD_DISPLAY_REWARDED_VIDEO,
                    "Should display rewarded video at " + location + "?", location);
            return true;
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CACHE_REWARDED_VIDEO, "Did cache rewarded video " + location, location);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            EventDispatcher.dispatch(EventDispatcher.DID_FAIL_TO_LOAD_REWARDED_VIDEO,
                    "Rewarded Video failed to load at " + location + " with error: " + error.name(), location);
        }

        @Override
        public void didInitialize () {
            EventDispatcher.dispatch(EventDispatcher.DID_INITIALIZE, "Chartboost SDK is initialized and ready!", null);
            initialized = true;
        }
    };

    /**
     * Returns false only once didInitialize has fired. A call made before that runs the SDK setup
     * again.
     */
    public static boolean init(Context context, Activity activity, String appId, String appSignature, Boolean dataCollectionRestricted) {
        if (initialized) {
            return false;
        }

        Chartboost.restrictDataCollection(context, dataCollectionRestricted);

        Chartboost.startWithAppId(activity, appId, appSignature);
        Chartboost.onCreate(activity);
        Chartboost.setLoggingLevel(CBLogging.Level.NONE);
        Chartboost.setDelegate(delegate);
        return true;
    }

    public static boolean cacheInterstitial(Activity activity, String location) {
        // Proceeds when either initialized or active is true, and returns false only when both are
        // false.
        if (!initialized && !active) {
            return false;
        }

        // Calling onCreate with the caller's activity and setting the shared delegate again means
        // the cache callback reaches this delegate, even if ChartboostActivity had swapped in its
        // own.
        Chartboost.onCreate(activity);
        Chartboost.setDelegate(delegate);
        Chartboost.cacheInterstitial(location);
        return true;
    }

    public static boolean cacheRewardedVideo(Activity activity, String location) {
        if (!initialized && !active) {
            return false;
        }
        Chartboost.onCreate(activity);
        Chartboost.setDelegate(delegate);
        Chartboost.cacheRewardedVideo(location);
        return true;
    }

    public static boolean showInterstitial(Context context, Activity activity, String location) {
        // Unlike caching, showing needs initialized; an active ad activity alone is not enough.
        if (!initialized) {
            return false;
        }

        Chartboost.onCreate(activity);

        // With an interstitial already cached for the location, a new ChartboostActivity shows it.
        // FLAG_ACTIVITY_NEW_TASK lets context be a non-activity Context, and true means the
        // activity was launched, not that the ad was displayed.
        if (Chartboost.hasInterstitial(location)) {
            Intent intent = new Intent(context, ChartboostActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", ChartboostActivity.TYPE_INTERSTITIAL);
            intent.putExtra("location", location);
            context.startActivity(intent);
            return true;
        } else {
            // Without a cached ad, a cache request starts and false is returned. The caller learns
            // of success through DID_CACHE_INTERSTITIAL and can call show again.
            Chartboost.setDelegate(delegate);
            Chartboost.cacheInterstitial(location);
        }
        return false;
    }

    public static boolean showRewardedVideo(Context context, Activity activity, String location) {
        if (!initialized) {
            return false;
        }

        Chartboost.onCreate(activity);

        // Follows the same flow as showInterstitial, with TYPE_REWARDED_VIDEO telling the activity
        // which SDK show call to make.
        if (Chartboost.hasRewardedVideo(location)) {
            Intent intent = new Intent(context, ChartboostActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", ChartboostActivity.TYPE_REWARDED_VIDEO);
            intent.putExtra("location", location);
            context.startActivity(intent);
            return true;
        } else {
            Chartboost.setDelegate(delegate);
            Chartboost.cacheRewardedVideo(location);
        }
        return false;
    }
}
