/*
 * Turns each SDK callback into an AIR status event. dispatch packs a message and a location into a
 * JSON string and sends it, with the event code, through the context that Main created. The string
 * constants are the event codes the ActionScript side listens for, and RESULT_MESSAGE and
 * RESULT_LOCATION are the keys of the JSON payload.
 */
package com.miratra.ads.chartboost;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDispatcher {
    // Error states
    public static final String DID_FAIL_TO_RECORD_CLICK = "ChartboostDidFailToRecordClick";

    // Interstitial events
    public static final String SHOULD_REQUEST_INTERSTITIAL = "ChartboostShouldRequestInterstitial";
    public static final String DID_CACHE_INTERSTITIAL = "ChartboostDidCacheInterstitial";
    public static final String DID_FAIL_TO_LOAD_INTERSTITIAL = "ChartboostDidFailToLoadInterstitial";
    public static final String SHOULD_DISPLAY_INTERSTITIAL = "ChartboostShouldDisplayInterstitial";
    public static final String WILL_DISPLAY_INTERSTITIAL = "ChartboostWillDisplayInterstitial";
    public static final String DID_DISPLAY_INTERSTITIAL = "ChartboostDidDisplayInterstitial";
    public static final String DID_CLICK_INTERSTITIAL = "ChartboostDidClickInterstitial";
    public static final String DID_CLOSE_INTERSTITIAL = "ChartboostDidCloseInterstitial";
    public static final String DID_DISMISS_INTERSTITIAL = "ChartboostDidDismissInterstitial";

    // Rewarded video events
    public static final String SHOULD_DISPLAY_REWARDED_VIDEO = "ChartboostShouldDisplayRewardedVideo";
    public static final String DID_CACHE_REWARDED_VIDEO = "ChartboostDidCacheRewardedVideo";
    public static final String DID_COMPLETE_REWARDED_VIDEO = "ChartboostDidCompleteRewardedVideo";
    public static final String DID_FAIL_TO_LOAD_REWARDED_VIDEO = "ChartboostDidFailToLoadRewardedVideo";
    public static final String DID_DISPLAY_REWARDED_VIDEO = "ChartboostDidDisplayRewardedVideo";
    public static final String DID_CLICK_REWARDED_VIDEO = "ChartboostDidClickRewardedVideo";
    public static final String DID_CLOSE_REWARDED_VIDEO = "ChartboostDidCloseRewardedVideo";
    public static final String DID_DISMISS_REWARDED_VIDEO = "ChartboostDidDismissRewardedVideo";

    // Video events
    public static final String WILL_DISPLAY_VIDEO = "ChartboostWillDisplayVideo"; //Used to notify start of new video ad

    // App lifecycle events
    public static final String DID_INITIALIZE = "ChartboostDidInitialize"; //Used to notify that initialization has been completed
    public static final String DID_DESTROY_ACTIVITY = "ChartboostDidDestroyActivity"; //Used to notify that the ad activity was destroyed

    /**
     * Payload keys. For example, message "Interstitial cached at Home" with location "Home" yields
     * a JSON object holding resultMessage "Interstitial cached at Home" and resultLocation "Home".
     */
    public static final String RESULT_MESSAGE = "resultMessage";
    public static final String RESULT_LOCATION = "resultLocation";

    /**
     * Both puts are guarded by message != null, so a null message writes neither key and the
     * payload is "{}".
     */
    public static void dispatch(String code, String message, String location) {
        JSONObject statusObj = new JSONObject();
        // Each put has its own catch, so a JSONException on one field drops only that field and
        // the event is still sent.
        try {
            if (message != null) {
                statusObj.put(RESULT_MESSAGE, message);
            }
        } catch (JSONException e) {
        }
        try {
            if (message != null) {
                statusObj.put(RESULT_LOCATION, location);
            }
        } catch (JSONException e) {
        }

        dispatchEvent(code, statusObj.toString());
    }

    private static void dispatchEvent(String eventName, String message) {
        // Events raised before createContext has run are dropped without notice.
        if (Main.context == null) {
            return;
        }
        // Hands the code and JSON string to the AIR runtime, which delivers them to the
        // ActionScript side as a status event.
        Main.context.dispatchStatusEventAsync(eventName, message);
    }
}
