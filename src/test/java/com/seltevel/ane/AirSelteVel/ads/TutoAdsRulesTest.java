/*
 * Drives the ad rules through Air calls against Ads.start(). A load made while another is in
 * flight adds nothing. At the cache limit a load reports the cached ad at once. A show takes one
 * cached ad and reports an error when none is left or the ad's file is missing. Auto-caching is
 * measured by cache sizes, which are read by reflection for interstitials. Panel no-fill is tested
 * against a temporary AdServer whose inventory the test fills.
 */
package com.seltevel.ane.AirSelteVel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.seltevel.adserver.AdServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.Ads;
import testsupport.Air;

/** When TutoAds and TutoAdsPanel start a load, what they report instead, and what a show takes from the cache. */
@RunWith(RobolectricTestRunner.class)
public class TutoAdsRulesTest {
    /**
     * Each test gets a fresh folder, which serves as the empty server's inventory root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void oneLoadAtATimeUpToTheCacheLimitAndShowTakesFromTheCache() throws Exception {
        Air air = Ads.start();
        air.call("InterstitialCacheLimit", 1);
        air.call("LoadInterstitial");
        air.call("LoadInterstitial");
        // Neither call has reported yet: the first load is in flight, and the second, made
        // meanwhile, adds nothing.
        assertEquals(Collections.emptyList(), air.events);
        Ads.await(air, "INTERSTITIAL_LOADED");
        air.events.clear();
        // At the limit no load starts; the cached ad is reported at once.
        air.call("LoadInterstitial");
        assertEquals(Arrays.asList("INTERSTITIAL_LOADED"), air.codes());
        // With a limit of 1 the cache holds one ad, so the first show takes it and the second
        // finds none.
        air.call("ShowInterstitial");
        air.call("ShowInterstitial");
        assertEquals(Arrays.asList("INTERSTITIAL_LOADED", "INTERSTITIAL_OPENED", "INTERSTITIAL_ERROR Interstitial not loaded"),
                Arrays.asList(air.codes().get(0), air.codes().get(1), air.events.get(2)));
    }

    @Test
    public void showDropsACachedAdWhoseFileIsGone() throws Exception {
        Air air = Ads.start();
        air.call("LoadInterstitial");
        Ads.await(air, "INTERSTITIAL_LOADED");
        // After the InitAdolf call the cached ad's file is expected to be gone. The first show
        // reports that and drops the ad, so the second finds the cache empty.
        air.call("InitAdolf");
        air.events.clear();
        air.call("ShowInterstitial");
        air.call("ShowInterstitial");
        assertEquals(Arrays.asList("INTERSTITIAL_ERROR Interstitial Image does not exist", "INTERSTITIAL_ERROR Interstitial not loaded"), air.events);
    }

    @Test
    public void autoCacheFillsTheCacheWithoutCallsAndStopsAtTheLimit() throws Exception {
        Air air = Ads.start();
        // The caches are counted, not the LOADED events: a tick that finds a load in flight may report the
        // cached ad once more, as a refused load does.
        Field interstitials = TutoAds.class.getDeclaredField("interstitial_models");
        interstitials.setAccessible(true);
        List<?> interstitialCache = (List<?>) interstitials.get(null);
        // 500 ms delays keep the auto-cache ticking often. The later Ads.run(3000) gives extra
        // ticks a chance to overfill the caches.
        air.call("AutoCacheDelaySuccess", 500);
        air.call("AutoCacheDelayIdle", 500);
        air.call("InterstitialCacheLimit", 2);
        air.call("AutoCacheInterstitial", true);
        Ads.await("two interstitials", () -> interstitialCache.size() == 2);
        air.call("PanelCacheLimit", 1);
        air.call("AutoCachePanel", true);
        Ads.await("one panel", () -> TutoAdsPanel.loaded_models.size() == 1);
        Ads.run(3000);
        air.call("AutoCacheInterstitial", false);
        air.call("AutoCachePanel", false);
        assertEquals(2, interstitialCache.size());
        assertEquals(1, TutoAdsPanel.loaded_models.size());
        assertTrue(air.codes().containsAll(Arrays.asList("INTERSTITIAL_LOADED", "PANEL_LOADED")));
    }

    @Test
    public void panelLoadsAgainAfterANoFillOrAnInvalidPanelAndAShowWhileOnScreenWaits() throws Exception {
        Air air = Ads.start();
        // On a free port and an empty folder, the server has nothing to serve, so the first load
        // ends in PANEL_NOFILL.
        AdServer empty = AdServer.start(folder.getRoot(), 0);
        try {
            air.call("SetConfigUrl", empty.baseUrl());
            air.call("LoadPanel");
            Ads.await(air, "PANEL_NOFILL");
            // A panel whose icon can't be fetched is refused, and loading goes on too.
            Files.copy(Paths.get("stubs/adserver-inventory/panel/ad-501.xml"), folder.newFolder("panel").toPath().resolve("ad-501.xml"));
            air.call("LoadPanel");
            Ads.await(air, "PANEL_ERROR");
        } finally {
            empty.stop();
        }
        air.call("SetConfigUrl", Ads.server());
        air.call("PanelCacheLimit", 1);
        air.call("LoadPanel");
        Ads.await(air, "PANEL_LOADED");
        air.events.clear();
        // At the cache limit of 1 the load reports the cached panel at once instead of fetching.
        air.call("LoadPanel");
        assertEquals(Arrays.asList("PANEL_LOADED"), air.codes());
        air.call("ShowPanel", false);
        // The second show, asked for while the panel is on screen, waits, so only one PANEL_SHOW
        // is posted.
        air.call("ShowPanel", false);
        assertEquals(Arrays.asList("PANEL_LOADED", "PANEL_SHOW"), air.codes());
    }

    /** A non-animated hide also drops a show asked for while the panel was on screen, and a later show works. */
    @Test
    public void hideCancelsAShowAskedForWhileThePanelWasOnScreen() throws Exception {
        Air air = Ads.start();
        air.call("LoadPanel");
        Ads.await(air, "PANEL_LOADED");
        Activity activity = air.context.getActivity();
        int background = activity.getResources().getIdentifier("panel_background", "id", activity.getPackageName());
        air.call("ShowPanel", false);
        air.call("ShowPanel", false);
        // A non-animated hide removes panel_background at once, and the show asked for earlier
        // posts no second PANEL_SHOW.
        air.call("HidePanel", false);
        assertNull(activity.findViewById(background));
        assertEquals(Arrays.asList("PANEL_LOADED", "PANEL_SHOW"), air.codes());
        air.call("ShowPanel", false);
        assertNotNull(activity.findViewById(background));
    }
}
