/* Stand-in for the Chartboost SDK (com.chartboost.sdk), which is not served by any registry. */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's static entry point. Every callback is posted to the main looper and goes to the
 * delegate set last before it runs. A cached ad is used up when it is shown; the ad on screen
 * closes on the back button.
 */
public final class Chartboost {
    /** Reward given for a rewarded video watched to its end. */
    private static final int REWARD = 1;

    private static final Set<String> cachedInterstitials = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> cachedRewardedVideos = Collections.synchronizedSet(new HashSet<String>());
    private static volatile ChartboostDelegate delegate = new ChartboostDelegate() {
    };
    private static volatile String appId;
    /** Location of the ad on screen, or null; showingVideo tells which kind it is. */
    private static volatile String showing;
    private static volatile boolean showingVideo;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.appId = appId;
        post(new Runnable() {
            public void run() {
                delegate.didInitialize();
            }
        });
    }

    /** The stand-in collects no data, so there is nothing to restrict. */
    public static void restrictDataCollection(Context context, boolean restricted) {
    }

    /** The stand-in writes no log. */
    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void cacheInterstitial(final String location) {
        post(new Runnable() {
            public void run() {
                if (appId == null) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                } else if (delegate.shouldRequestInterstitial(location)) {
                    cachedInterstitials.add(location);
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        post(new Runnable() {
            public void run() {
                if (appId == null) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                } else {
                    cachedRewardedVideos.add(location);
                    delegate.didCacheRewardedVideo(location);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedRewardedVideos.contains(location);
    }

    public static void showInterstitial(final String location) {
        post(new Runnable() {
            public void run() {
                if (!cachedInterstitials.contains(location)) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else if (delegate.shouldDisplayInterstitial(location)) {
                    cachedInterstitials.remove(location);
                    showing = location;
                    showingVideo = false;
                    delegate.willDisplayInterstitial(location);
                    delegate.didDisplayInterstitial(location);
                }
            }
        });
    }

    public static void showRewardedVideo(final String location) {
        post(new Runnable() {
            public void run() {
                if (!cachedRewardedVideos.contains(location)) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else if (delegate.shouldDisplayRewardedVideo(location)) {
                    cachedRewardedVideos.remove(location);
                    showing = location;
                    showingVideo = true;
                    delegate.willDisplayVideo(location);
                    delegate.didDisplayRewardedVideo(location);
                }
            }
        });
    }

    /** Closes the ad on screen and answers true; answers false when none shows. */
    public static boolean onBackPressed() {
        final String location = showing;
        final boolean video = showingVideo;
        if (location == null) {
            return false;
        }
        showing = null;
        post(new Runnable() {
            public void run() {
                if (video) {
                    delegate.didCompleteRewardedVideo(location, REWARD);
                    delegate.didCloseRewardedVideo(location);
                    delegate.didDismissRewardedVideo(location);
                } else {
                    delegate.didCloseInterstitial(location);
                    delegate.didDismissInterstitial(location);
                }
            }
        });
        return true;
    }

    // The stand-in draws nothing in the host's activities, so their lifecycle needs no work.

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
