/*
 * Calls each context function of the three extensions with ten copies of the String "1.5" and
 * expects null back. Functions the pattern names as taking no argument or only Strings are
 * skipped. Any function that reads an int or a Boolean must therefore catch the type mismatch
 * rather than throw. The calls are counted, so adding, removing or newly excluding a function
 * changes the total and fails the test.
 */
package com.seltevel.ane.AirSelteVel.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.miratra.ads.chartboost.Main;
import com.miratra.ctwmanager.CTWManager;
import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;
import com.seltevel.ane.AirSelteVel.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import testsupport.Air;

@RunWith(RobolectricTestRunner.class)
public class WrongArgumentTypeTest {

    @Test
    public void everyFunctionReadingAnIntOrBooleanAnswersNullToAString() throws Exception {
        Activity activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        FREObject[] wrong = new FREObject[10];
        // The same String fills every slot, so whichever argument a function reads as an int or
        // Boolean, getAsInt or getAsBool throws a type mismatch.
        Arrays.fill(wrong, FREObject.newObject("1.5"));
        int checked = 0;
        for (FREExtension extension : new FREExtension[]{new AirSelteVelExtension(), new CTWManager(), new Main()}) {
            Air air = new Air(extension, activity);
            for (Map.Entry<String, FREFunction> function : air.context.getFunctions().entrySet()) {
                // These take no argument, or only Strings.
                if (!function.getKey().matches("(Load|Init|Get|CancelAll)\\w*|Show(Interstitial|InterstitialVideo|RewardedVideo)"
                        + "|IsInstalled|SetConfigUrl|Playable(Completed|Clicked|Release|ReportError)|Print|SetGoogleAnalyticsId"
                        + "|DownloadApp|IsAppDownloaded|RemoveApp|Chartboost(Cache|Show)\\w*")) {
                    // The function's key is the failure message, naming the one that answered
                    // non-null.
                    assertNull(function.getKey(), function.getValue().call(air.context, wrong));
                    checked++;
                }
            }
        }
        // 40 functions across the three extensions fall outside the exclusion pattern.
        assertEquals(39 + 1, checked);
    }
}
