/*
 * Hosts one Chartboost ad in its own activity. ChartboostWrapper starts it with "type" and
 * "location" extras, and onCreate installs a local delegate and asks the SDK to show the matching
 * ad. The delegate forwards each SDK callback to EventDispatcher as a named status event. Close
 * and dismiss callbacks call finish, which clears the shared ChartboostWrapper.active flag.
 * onDestroy clears the flag again and restores the wrapper's delegate, and each lifecycle method
 * forwards to the matching Chartboost method so the SDK tracks this activity.
 */
package com.miratra.ads.chartboost;

import android.app.Activity;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Activity used by the AS wrapper to show interstitial and rewarded video ads.
 */
public class ChartboostActivity extends Activity {
    /**
     * Values of the "type" extra. onCreate matches them exactly, so ChartboostWrapper must put one
     * of these constants in the intent.
     */
    public static final String TYPE_INTERSTITIAL = "Interstitial";
    public static final String TYPE_REWARDED_VIDEO = "RewardedVideo";

    /**
     * Read from the intent in onCreate; location is passed unchanged to the SDK show call.
     */
    private String type;
    private String location;

    /**
     * While this activity is open, this delegate replaces the wrapper's, so display, click and
     * close callbacks arrive here. Caching calls in ChartboostWrapper and onDestroy set the
     * wrapper's delegate back.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {
        public void willDisplayInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.WILL_DISPLAY_INTERSTITIAL, "Will display interstitial at " + location, location);
        }

        public void didDismissInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_DISMISS_INTERSTITIAL, "Interstitial dismissed at " + location, location);
            // Ends the activity once the ad is gone. finish clears the active flag and leads to
            // onDestroy, which restores the wrapper delegate.
            finish();
        }

        public void didCloseInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CLOSE_INTERSTITIAL, "Interstitial closed at " + location, location);
            finish();
        }

        public void didClickInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CLICK_INTERSTITIAL, "Interstitial clicked at " + location, location);
        }

        public void didDisplayInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_DISPLAY_INTERSTITIAL, "Interstitial displayed at " + location, location);
        }

        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            // The location may be null here, so the message spells it out as "null", and the event
            // itself carries no location.
            EventDispatcher.dispatch(EventDispatcher.DID_FAIL_TO_RECORD_CLICK,
                    "Failed to record click " + (location == null ? "null" : location) + ", error: " + error.name(), null);
        }

        public void didDismissRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_DISMISS_REWARDED_VIDEO, "Rewarded video dismissed at " + location, location);
            finish();
        }

        public void didCloseRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CLOSE_REWARDED_VIDEO, "Rewarded video closed at " + location, location);
            finish();
        }

        public void didClickRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CLICK_REWARDED_VIDEO, "Rewarded video clicked at " + location, location);
        }

        public void didCompleteRewardedVideo(String location, int reward) {
            // The reward amount only appears inside the message text, not as a separate payload
            // field.
            EventDispatcher.dispatch(EventDispatcher.DID_COMPLETE_REWARDED_VIDEO,
                    "Rewarded video completed at " + location + "for reward: " + reward, location);
        }

        public void didDisplayRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_DISPLAY_REWARDED_VIDEO, "Rewarded video displayed at " + location, location);
        }

        public void willDisplayVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.WILL_DISPLAY_VIDEO, "Will display video at " + location, location);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any SDK call, so ChartboostWrapper's cache methods accept requests while this
        // ad is open, even if didInitialize has not yet been reported.
        ChartboostWrapper.active = true;
        Chartboost.onCreate(this);
        // Installed after Chartboost.onCreate(this) and before the show call, so the display,
        // click and close callbacks for this ad arrive here.
        Chartboost.setDelegate(delegate);

        type = getIntent().getStringExtra("type");
        location = getIntent().getStringExtra("location");

        // A String switch compares with equals. A type matching neither constant shows nothing,
        // and nothing then finishes the activity.
        switch (type) {
            case TYPE_INTERSTITIAL:
                Chartboost.showInterstitial(location);
                break;
            case TYPE_REWARDED_VIDEO:
                Chartboost.showRewardedVideo(location);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Chartboost.onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Chartboost.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }

    @Override
    public void onDestroy() {
        // The event goes out first. Then the flag is cleared and the wrapper's delegate is
        // reinstated, so later cache callbacks reach it again before the SDK is told this activity
        // is gone.
        EventDispatcher.dispatch(EventDispatcher.DID_DESTROY_ACTIVITY, "Ad Activity was destroyed", null);
        super.onDestroy();
        ChartboostWrapper.active = false;
        Chartboost.setDelegate(ChartboostWrapper.delegate);
        Chartboost.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // A true result means the SDK consumed the back press, so the activity stays open.
        // Otherwise the flag is cleared and the activity closes normally.
        if (Chartboost.onBackPressed()) {
            return;
        } else {
            ChartboostWrapper.active = false;
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Clears the flag on every path that ends the activity through finish, including the
        // delegate's close and dismiss callbacks.
        ChartboostWrapper.active = false;
        super.finish();
    }
}
