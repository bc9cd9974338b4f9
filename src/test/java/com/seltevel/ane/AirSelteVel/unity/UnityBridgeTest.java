/*
 * Checks that ads driven through UnityBridge report to the Unity receiver instead of AIR.
 * Ads.start first empties the static ad caches and opens an AIR session aimed at the local ad
 * server. The test then initialises Unity, loads and shows an interstitial, and reads the
 * UnitySendMessage lines printed to the captured System.out.
 */
package com.seltevel.ane.AirSelteVel.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import testsupport.Ads;
import testsupport.Air;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    @Test
    public void unityDrivesTheAdsAndItsReceiverGetsTheAdEventsInsteadOfAir() throws Exception {
        // UnityBridge has no SetConfigUrl: AIR points the ads at the stand-in server.
        Air air = Ads.start();
        Context app = RuntimeEnvironment.getApplication();
        PrintStream original = System.out;
        ByteArrayOutputStream unity = new ByteArrayOutputStream();
        System.setOut(new PrintStream(unity, true));
        try {
            UnityBridge.Init(app);
            UnityBridge.InterstitialCacheLimit(app, 1);
            UnityBridge.setInterstitialEvents("AdReceiver", "OnLoaded", "OnOpened", "OnClicked", "OnClosed", "OnNoFill", "OnError");
            UnityBridge.LoadInterstitial(app);
            // Ads.await moves the main looper's clock 100 ms for every 10 ms of real time, at most
            // 1000 times, until the OnLoaded line appears.
            Ads.await("OnLoaded", () -> unity.toString().contains("UnitySendMessage AdReceiver.OnLoaded()"));
            UnityBridge.ShowInterstitial(app);
            // No wait comes before this check, so showing must print OnOpened during the call
            // itself.
            assertTrue(unity.toString().contains("UnitySendMessage AdReceiver.OnOpened()"));
        } finally {
            System.setOut(original);
            // The receiver settings are static, so they are reset for later tests.
            UnityBridge.setInterstitialEvents(null, null, null, null, null, null, null);
        }
        // Checked after System.out is restored, so any event routed to AIR during the Unity calls
        // fails the test.
        assertEquals(Collections.emptyList(), air.events);
    }
}
