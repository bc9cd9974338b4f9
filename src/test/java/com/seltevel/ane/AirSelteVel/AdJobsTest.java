/*
 * Drives the extension's ad jobs end to end through string-keyed Air.call requests, then checks
 * the codes posted back in air.events. Each test starts from Ads.start(). A load answers at once
 * and reports its result later, so a test waits with Ads.await for the LOADED code before it
 * shows. A show posts its OPENED code before any screen exists, and Ads.launch then builds the
 * ad's activity so its buttons can be clicked. The view helper finds views by resource name, which
 * lets the waits test whether a view is there or gone.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitial;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitialVideo;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsRewardedVideo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import testsupport.Ads;
import testsupport.Air;

/** The ads through the extension's function map, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /**
     * Resolves the id by its resource name at run time. findViewById gives null when no such view
     * is in the layout, and the waits below rely on that null to tell whether a screen has
     * appeared or been removed.
     */
    private static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void setUpCallsAnswerTrueAndDebugModeGatesPrint() throws Exception {
        Air air = Ads.start();
        // Each of the four setters must answer "true" for 60000. Results are compared through
        // toString(), both here and in every test below.
        for (String key : new String[]{"AutoCacheDelayFailed", "AutoCacheDelayIdle", "AutoCacheDelaySuccess", "ConnectionSpeedLimit"}) {
            assertEquals(key, "true", air.call(key, 60000).toString());
        }
        assertEquals("true", air.call("SetDebugMode", true).toString());
        assertEquals("true", air.call("Print", "JobFour", "shown").toString());
        // With debug mode off the second Print must log nothing, so the JobFour tag holds exactly
        // one entry, the one printed while debug mode was on.
        air.call("SetDebugMode", false);
        air.call("Print", "JobFour", "hidden");
        assertEquals(1, ShadowLog.getLogsForTag("JobFour").size());
        assertEquals("shown", ShadowLog.getLogsForTag("JobFour").get(0).msg);
    }

    @Test
    public void interstitialLoadsShowsAndReportsClickAndClose() throws Exception {
        Air air = Ads.start();
        Ads.installStore();
        // The call answers "true" before the ad is fetched, so INTERSTITIAL_LOADED has to be
        // awaited before showing.
        assertEquals("true", air.call("LoadInterstitial").toString());
        Ads.await(air, "INTERSTITIAL_LOADED");
        // INTERSTITIAL_OPENED is already in the codes at this point, before Ads.launch builds the
        // screen.
        assertEquals("true", air.call("ShowInterstitial").toString());
        assertTrue(air.codes().contains("INTERSTITIAL_OPENED"));
        Activity screen = Ads.launch(TutoAdsInterstitial.class).get();
        // The image path reaches the screen as the link_to_image extra. It is kept here so the
        // last assertion can check that closing deleted the file.
        File image = new File(screen.getIntent().getStringExtra("link_to_image"));
        assertNotNull(((ImageView) view(screen, "interstitial_default_ad_image")).getDrawable());
        view(screen, "interstitial_default_btn_install").performClick();
        assertTrue(air.codes().contains("INTERSTITIAL_CLICKED"));
        view(screen, "interstitial_default_btn_close").performClick();
        assertTrue(air.codes().contains("INTERSTITIAL_CLOSED"));
        assertTrue(screen.isFinishing());
        assertFalse(image.exists());
    }

    @Test
    public void interstitialVideoPlaysUnlocksCloseAndEndScreenOpensStore() throws Exception {
        Air air = Ads.start();
        Ads.installStore();
        air.call("InterstitialVideoDuration", 2);
        air.call("LoadInterstitialVideo");
        Ads.await(air, "INTERSTITIAL_VIDEO_LOADED");
        air.call("ShowInterstitialVideo");
        assertTrue(air.codes().contains("INTERSTITIAL_VIDEO_OPENED"));
        Activity screen = Ads.launch(TutoAdsInterstitialVideo.class).get();
        // The duration is given in seconds and arrives in milliseconds: 2 becomes 2000 in the
        // interstitial_video_duration extra.
        assertEquals(2000, screen.getIntent().getIntExtra("interstitial_video_duration", 0));
        Ads.await(air, "INTERSTITIAL_VIDEO_COMPLETED");
        // The end screen's image view may not exist yet when COMPLETED arrives, so it is polled
        // for.
        Ads.await("end screen", () -> view(screen, "interstitial_video_end_screen_default_ad_image") != null);
        view(screen, "interstitial_video_end_screen_default_ad_image").performClick();
        assertTrue(air.codes().contains("INTERSTITIAL_VIDEO_CLICKED"));
        // Lingering on the end screen does not turn it into the image countdown.
        Thread.sleep(9000);
        Ads.run(1000);
        // The test shows no countdown by the absence of interstitial_video_default_progress_bar
        // after both the real 9 s sleep and Ads.run(1000).
        assertNull(view(screen, "interstitial_video_default_progress_bar"));
        view(screen, "interstitial_video_end_screen_default_btn_close").performClick();
        assertTrue(air.codes().contains("INTERSTITIAL_VIDEO_CLOSED"));
    }

    @Test
    public void rewardedVideoPlaysToEndScreenAndCompletesOnClose() throws Exception {
        Air air = Ads.start();
        air.call("LoadRewardedVideo");
        Ads.await(air, "REWARDED_VIDEO_LOADED");
        air.call("ShowRewardedVideo");
        assertTrue(air.codes().contains("REWARDED_VIDEO_OPENED"));
        Activity screen = Ads.launch(TutoAdsRewardedVideo.class).get();
        Ads.await("end screen", () -> view(screen, "rewarded_video_end_screen_default_btn_close") != null);
        // Reaching the end screen is not completion. REWARDED_VIDEO_COMPLETED must still be
        // missing here, and only the end screen's close click posts it together with CLOSED.
        assertFalse(air.codes().contains("REWARDED_VIDEO_COMPLETED"));
        view(screen, "rewarded_video_end_screen_default_btn_close").performClick();
        assertTrue(air.codes().contains("REWARDED_VIDEO_COMPLETED"));
        assertTrue(air.codes().contains("REWARDED_VIDEO_CLOSED"));
    }

    /** Video screens closed while playing, and then paused, raise no give-up error later. */
    @Test
    public void videoScreensClosedWhilePlayingLeaveNoLoopBehind() throws Exception {
        Air air = Ads.start();
        air.call("InterstitialVideoDuration", 0);
        air.call("SetCloseableVideo", true);
        // Both loads start before either wait, so both video types are cached before either show.
        air.call("LoadInterstitialVideo");
        air.call("LoadRewardedVideo");
        Ads.await(air, "INTERSTITIAL_VIDEO_LOADED");
        Ads.await(air, "REWARDED_VIDEO_LOADED");
        air.call("ShowInterstitialVideo");
        ActivityController<TutoAdsInterstitialVideo> interstitial = Ads.launch(TutoAdsInterstitialVideo.class);
        Ads.run(200);
        view(interstitial.get(), "interstitial_video_default_btn_close_wo_b").performClick();
        interstitial.pause();
        air.call("ShowRewardedVideo");
        ActivityController<TutoAdsRewardedVideo> rewarded = Ads.launch(TutoAdsRewardedVideo.class);
        Ads.run(200);
        // Closing the rewarded video mid-play takes two clicks: its close button, then the close
        // button on the pop-up.
        view(rewarded.get(), "rewarded_video_default_btn_close_wo_b").performClick();
        view(rewarded.get(), "rewarded_video_default_pop_up_btn_close").performClick();
        rewarded.pause();
        // Advancing the main looper 160 times by one second each runs any timer either closed
        // screen left behind before the codes are checked.
        for (int second = 0; second < 160; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(air.codes().containsAll(Arrays.asList("INTERSTITIAL_VIDEO_CLOSED", "REWARDED_VIDEO_CLOSED")));
        // air.events serves as the failure message, so a failing run prints every code and payload
        // it received.
        assertFalse(air.events.toString(), air.codes().contains("INTERSTITIAL_VIDEO_ERROR") || air.codes().contains("REWARDED_VIDEO_ERROR"));
    }

    @Test
    public void playableLoadsAsJsonAndAnswersItsCalls() throws Exception {
        Air air = Ads.start();
        air.call("LoadPlayable");
        Ads.await(air, "PLAYABLE_LOADED");
        // A PLAYABLE_LOADED event is its code, a space, then a JSON object. codes() lines up with
        // events index for index, so the code's position finds the full event. split(" ", 2) keeps
        // the JSON whole even if it contains spaces.
        JSONObject ad = new JSONObject(air.events.get(air.codes().indexOf("PLAYABLE_LOADED")).split(" ", 2)[1]);
        File file = new File(ad.getString("file"));
        assertTrue(file.exists());
        assertEquals("market://details?id=com.example.tealtiles", ad.getString("click"));
        // Playable calls take the ad id wrapped in a JSON object. A string that is not JSON is
        // answered "false".
        String id = "{\"id\":\"" + ad.getString("id") + "\"}";
        assertEquals("true", air.call("PlayableCompleted", id).toString());
        assertEquals("true", air.call("PlayableClicked", id).toString());
        assertEquals("false", air.call("PlayableReportError", "not json").toString());
        assertEquals("true", air.call("PlayableRelease", id).toString());
        // Deletion may lag the "true" answer, so the file's removal is polled.
        Ads.await("playable file deleted", () -> !file.exists());
    }

    @Test
    public void panelShowsOverTheAirActivityReportsClickAndHides() throws Exception {
        Air air = Ads.start();
        // The panel is added to the extension context's own activity, not to a launched screen, so
        // its views are looked up there.
        Activity activity = air.context.getActivity();
        air.call("LoadPanel");
        Ads.await(air, "PANEL_LOADED");
        assertEquals("true", air.call("ShowPanel", true).toString());
        assertTrue(air.codes().contains("PANEL_SHOW"));
        assertNotNull(((ImageView) view(activity, "panel_icon")).getDrawable());
        view(activity, "panel_click_area").performClick();
        assertTrue(air.codes().contains("PANEL_CLICK"));
        assertEquals("true", air.call("HidePanel", true).toString());
        // An animated hide may leave panel_background in place for a while, so its removal is
        // polled.
        Ads.await("panel removed", () -> view(activity, "panel_background") == null);
    }

    @Test
    public void cappingKeysChangeWhatTheNextLoadExcludes() throws Exception {
        Air air = Ads.start();
        // A cache limit of 5 keeps the three loads below from being refused because the cache is
        // full, so only capping decides their outcome.
        air.call("InterstitialCacheLimit", 5);
        air.call("SetCampaignCappingState", true);
        air.call("SetCampaignInRowCappingState", false);
        air.call("SetCampaignMaxLoadsCappingState", true);
        air.call("SetCampaignsCappedByAdType", true);
        assertEquals("true", air.call("SetCappingPerCampaign", 1).toString());
        // The inventory holds two interstitials, of campaigns 11 and 12: each is served once, then none.
        for (String expected : new String[]{"INTERSTITIAL_LOADED", "INTERSTITIAL_LOADED", "INTERSTITIAL_NOFILL"}) {
            air.events.clear();
            air.call("LoadInterstitial");
            // Each round clears the events and waits for the load's first code, either LOADED or
            // NOFILL.
            Ads.await("a load's end", () -> !air.events.isEmpty());
            assertEquals(expected, air.codes().get(0));
        }
        // Raising the cap to 2 readmits both campaigns, each loaded once so far, so the next load
        // fills again.
        air.call("SetCappingPerCampaign", 2);
        air.events.clear();
        air.call("LoadInterstitial");
        Ads.await(air, "INTERSTITIAL_LOADED");
    }
}
