/*
 * Checks how EventDispatcher routes events between Unity and AIR. With System.out captured, it
 * registers Unity receivers through UnityBridge. It then checks which events reach the AIR status
 * listener, as recorded by Air, and which are printed as UnitySendMessage lines. The receiver
 * settings are static, so the finally block resets them and restores System.out for later tests.
 */
package com.seltevel.ane.AirSelteVel.events;

import static org.junit.Assert.assertEquals;

import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;
import com.seltevel.ane.AirSelteVel.AppEntry;
import com.seltevel.ane.AirSelteVel.unity.UnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import testsupport.Air;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    @Test
    public void anEventGoesToUnityWhenItsReceiverNamesAMethodForItElseToAir() {
        // Air initialises the extension, creates its context on a Robolectric AppEntry and records
        // each status event as "CODE level".
        Air air = new Air(new AirSelteVelExtension(), Robolectric.buildActivity(AppEntry.class).setup().get());
        PrintStream original = System.out;
        ByteArrayOutputStream unity = new ByteArrayOutputStream();
        // The Unity messages are checked as printed lines, so output goes to an autoflushing
        // stream the test can read afterwards.
        System.setOut(new PrintStream(unity, true));
        try {
            // With every rewarded-video receiver null, this first no-fill goes to AIR and gives
            // the first expected event.
            UnityBridge.setRewardedVideoEvents(null, null, null, null, null, null, null, null);
            EventDispatcher.rewardedVideoNoFill();
            UnityBridge.setPanelEvents("Panel", "OnPanelLoaded", null, null, null, null);
            // The receiver Ads names methods for no-fill and error but none for opened, so those
            // two go to Unity and opened goes to AIR.
            UnityBridge.setRewardedVideoEvents("Ads", null, null, null, null, null, "OnNoFill", "OnError");
            EventDispatcher.rewardedVideoNoFill();
            EventDispatcher.rewardedVideoError("boom");
            EventDispatcher.rewardedVideoOpened();
            // Each ad type's events go to the object named for that type.
            EventDispatcher.panelLoaded();
            // Playable events always go to AIR.
            EventDispatcher.playableNofill();
        } finally {
            System.setOut(original);
            UnityBridge.setPanelEvents(null, null, null, null, null, null);
            UnityBridge.setRewardedVideoEvents(null, null, null, null, null, null, null, null);
        }
        assertEquals(Arrays.asList("REWARDED_VIDEO_NOFILL Rewarded Video No Fill", "REWARDED_VIDEO_OPENED Rewarded Video Opened",
                "PLAYABLE_NOFILL Playable No Fill"), air.events);
        assertEquals(Arrays.asList("UnitySendMessage Ads.OnNoFill()", "UnitySendMessage Ads.OnError(boom)", "UnitySendMessage Panel.OnPanelLoaded()"),
                Arrays.stream(unity.toString().split("\n")).filter(line -> line.startsWith("UnitySendMessage")).collect(Collectors.toList()));
    }
}
