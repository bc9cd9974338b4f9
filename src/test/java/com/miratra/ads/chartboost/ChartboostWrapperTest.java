/*
 * Drives the ad wrapper's native functions through the Air harness on a Robolectric AppEntry
 * activity and checks the exact order of status codes each step produces. After every call the
 * main looper is idled so posted callbacks are delivered; the events are then read and cleared, so
 * each assertion sees only that step's codes. A show is completed by building the screen the show
 * call started, pressing back and destroying it.
 */
package com.miratra.ads.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.seltevel.ane.AirSelteVel.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import testsupport.Air;

/** The Chartboost wrapper's calls, each SDK callback arriving as a status event. */
@RunWith(RobolectricTestRunner.class)
public class ChartboostWrapperTest {

    @Test
    public void adsAreCachedShownAndClosedWithEveryCallbackReported() throws Exception {
        Air air = new Air(new Main(), Robolectric.buildActivity(AppEntry.class).setup().get());
        // Like every later step, this is checked after idling the main looper.
        assertTrue(air.call("ChartboostInit", "app-id", "app-signature", false).getAsBool());
        assertEquals(Arrays.asList("ChartboostDidInitialize"), codesAfterIdle(air));

        // Caching reports the request code before the cached code, and the order is asserted.
        assertTrue(air.call("ChartboostCacheInterstitial", "Home").getAsBool());
        assertEquals(Arrays.asList("ChartboostShouldRequestInterstitial", "ChartboostDidCacheInterstitial"), codesAfterIdle(air));
        assertTrue(air.call("ChartboostShowInterstitial", "Home").getAsBool());
        assertEquals(Arrays.asList("ChartboostWillDisplayInterstitial", "ChartboostDidDisplayInterstitial",
                "ChartboostDidCloseInterstitial", "ChartboostDidDismissInterstitial",
                "ChartboostDidDestroyActivity"), showAndClose(air));
        // Showing what is no longer cached caches it, and the wrapper hears of it.
        assertFalse(air.call("ChartboostShowInterstitial", "Home").getAsBool());
        assertEquals(Arrays.asList("ChartboostShouldRequestInterstitial", "ChartboostDidCacheInterstitial"), codesAfterIdle(air));

        assertTrue(air.call("ChartboostCacheRewardedVideo", "Level").getAsBool());
        shadowOf(Looper.getMainLooper()).idle();
        // Here the whole event, including its JSON payload with message and location, is compared
        // rather than only the code.
        assertEquals("[ChartboostDidCacheRewardedVideo {\"resultMessage\":\"Did cache rewarded video Level\",\"resultLocation\":\"Level\"}]",
                air.events.toString());
        // Cleared by hand because codesAfterIdle was not used for this step.
        air.events.clear();
        assertTrue(air.call("ChartboostShowRewardedVideo", "Level").getAsBool());
        assertEquals(Arrays.asList("ChartboostWillDisplayVideo", "ChartboostDidDisplayRewardedVideo",
                "ChartboostDidCompleteRewardedVideo", "ChartboostDidCloseRewardedVideo",
                "ChartboostDidDismissRewardedVideo", "ChartboostDidDestroyActivity"), showAndClose(air));
        // As with the interstitial, showing a consumed ad returns false. Here the re-cache reports
        // only the cached code, with no request code first.
        assertFalse(air.call("ChartboostShowRewardedVideo", "Level").getAsBool());
        assertEquals(Arrays.asList("ChartboostDidCacheRewardedVideo"), codesAfterIdle(air));
    }

    /** Opens the ad screen the show call started, presses back on it, and destroys it once it finishes. */
    private static List<String> showAndClose(Air air) {
        // Robolectric records the intent from the show call's startActivity instead of launching
        // it, so the screen is built from it here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ChartboostActivity> screen = Robolectric.buildActivity(ChartboostActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Back must finish the screen. The lifecycle is then driven to destroy, which produces the
        // last code in the expected list.
        screen.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        return codesAfterIdle(air);
    }

    private static List<String> codesAfterIdle(Air air) {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes codes only, without payloads, and clears the list for the next step.
        List<String> codes = air.codes();
        air.events.clear();
        return codes;
    }
}
