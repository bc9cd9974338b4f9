/*
 * Registers the extension's native functions with the AIR runtime. getFunctions builds a map from
 * the names the ActionScript side calls to their FREFunction objects. Main.createContext creates
 * this context and stores it, and EventDispatcher sends its events through it.
 */
package com.miratra.ads.chartboost;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.miratra.ads.chartboost.functions.CacheInterstitial;
import com.miratra.ads.chartboost.functions.CacheRewardedVideo;
import com.miratra.ads.chartboost.functions.Init;
import com.miratra.ads.chartboost.functions.ShowInterstitial;
import com.miratra.ads.chartboost.functions.ShowRewardedVideo;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the names of all functions exposed by the extension to their implementations.
 */
public class LibraryContext extends FREContext {
    @Override
    public void dispose() {

    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A new map and new function objects are built on each call. The keys must exactly match
        // the names the ActionScript side calls, or the call finds no function to run.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("ChartboostInit", new Init());
        functionMap.put("ChartboostCacheInterstitial", new CacheInterstitial());
        functionMap.put("ChartboostCacheRewardedVideo", new CacheRewardedVideo());
        functionMap.put("ChartboostShowInterstitial", new ShowInterstitial());
        functionMap.put("ChartboostShowRewardedVideo", new ShowRewardedVideo());
        return functionMap;
    }
}
