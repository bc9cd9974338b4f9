/*
 * Supplies the function table for an AIR native extension context: getFunctions maps each
 * ActionScript-side name to a new FREFunction instance. The AIR runtime asks the context returned
 * by the extension's createContext for this map, then sends each call to the object stored under
 * the matching name. The class declares no fields, so its constructor and dispose have nothing to
 * set up or release.
 */
package com.seltevel.ane.AirSelteVel;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelayFailedFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelayIdleFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelaySuccessFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheInterstitialVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCachePanelFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCachePlayableFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.CancelAllNotificationsFunction;
import com.seltevel.ane.AirSelteVel.functions.CancelNotificationByIdFunction;
import com.seltevel.ane.AirSelteVel.functions.ConnectionSpeedLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.GetActiveNotificationListFunction;
import com.seltevel.ane.AirSelteVel.functions.GetNotificationCountFunction;
import com.seltevel.ane.AirSelteVel.functions.GetNotificationIDFunction;
import com.seltevel.ane.AirSelteVel.functions.HidePanelFunction;
import com.seltevel.ane.AirSelteVel.functions.InitAdolfFunction;
import com.seltevel.ane.AirSelteVel.functions.InterstitialCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.InterstitialVideoCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.InterstitialVideoDurationFunction;
import com.seltevel.ane.AirSelteVel.functions.IsInstalledFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadInterstitialVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadPanelFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadPlayableFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableClickedFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableCompletedFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableReleaseFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableReportErrorFunction;
import com.seltevel.ane.AirSelteVel.functions.PrintFunction;
import com.seltevel.ane.AirSelteVel.functions.RewardedVideoCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.ScheduleNotificationFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignInRowCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignMaxLoadsCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignsCappedByAdTypeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignsInRowFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCappingPerCampaignFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCappingPerCreativeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCappingPerGameFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCloseableVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.SetConfigUrlFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeCappedByAdTypeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeInRowCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeInRowLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeMaxLoadsCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetDebugModeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGameCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGameInRowCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGameInRowLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGameMaxLoadsCappingStateFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGamesCappedByAdTypeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGoogleAnalyticsIdFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowInterstitialVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowPanelFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowRewardedVideoFunction;

import java.util.HashMap;
import java.util.Map;

public class AirSelteVelExtensionContext extends FREContext {

    public AirSelteVelExtensionContext() {
    }

    /**
     * Left empty because this class declares no fields or resources of its own to release.
     */
    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {

        // A new map holding new function objects is built on every call. Put order has no effect
        // on lookup in a HashMap, but a second put with an existing key would silently replace the
        // first entry, so every key must stay unique.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        // Notifications functions
        functionMap.put("IsInstalled",                  new IsInstalledFunction());
        // Keys are the exact, case-sensitive names the ActionScript side passes when it calls into
        // the extension. Renaming a key still compiles in Java but cuts off every ActionScript
        // caller that uses the old name.
        functionMap.put("ScheduleNotification",         new ScheduleNotificationFunction());
        functionMap.put("GetNotificationID",            new GetNotificationIDFunction());
        // Here the key and the class name differ. ActionScript calls "GetActiveNotificationCount"
        // and reaches GetNotificationCountFunction, so the key, not the class name, is the name
        // callers depend on.
        functionMap.put("GetActiveNotificationCount",   new GetNotificationCountFunction());
        functionMap.put("GetActiveNotificationList",    new GetActiveNotificationListFunction());
        functionMap.put("CancelAllNotifications",       new CancelAllNotificationsFunction());
        // Cancelling is exposed under two separate keys, one for all notifications and one by id,
        // so each needs its own ActionScript call name.
        functionMap.put("CancelNotificationById",       new CancelNotificationByIdFunction());

        // Adolf functions
        functionMap.put("SetConfigUrl",                 new SetConfigUrlFunction());
        // Setup keys use the same name-to-object rule as the other groups; "InitAdolf" is the
        // literal name the ActionScript side must call.
        functionMap.put("InitAdolf",                    new InitAdolfFunction());
        functionMap.put("AutoCacheDelayFailed",         new AutoCacheDelayFailedFunction());
        functionMap.put("AutoCacheDelayIdle",           new AutoCacheDelayIdleFunction());
        functionMap.put("AutoCacheDelaySuccess",        new AutoCacheDelaySuccessFunction());
        functionMap.put("ConnectionSpeedLimit",         new ConnectionSpeedLimitFunction());
        functionMap.put("SetDebugMode",                 new SetDebugModeFunction());

        // Interstitial functions
        functionMap.put("LoadInterstitial",             new LoadInterstitialFunction());
        // The ad-type groups reuse the key pattern Load…, Show…, AutoCache… and …CacheLimit, with
        // the ad-type name built into each key, e.g. "LoadInterstitial" and
        // "InterstitialCacheLimit".
        functionMap.put("ShowInterstitial",             new ShowInterstitialFunction());
        functionMap.put("AutoCacheInterstitial",        new AutoCacheInterstitialFunction());
        functionMap.put("InterstitialCacheLimit",       new InterstitialCacheLimitFunction());

        // InterstitialVideo functions
        functionMap.put("LoadInterstitialVideo",        new LoadInterstitialVideoFunction());
        // Video keys keep the full "InterstitialVideo" prefix, so they never clash with the plain
        // "Interstitial" keys above.
        functionMap.put("ShowInterstitialVideo",        new ShowInterstitialVideoFunction());
        functionMap.put("AutoCacheInterstitialVideo",   new AutoCacheInterstitialVideoFunction());
        functionMap.put("InterstitialVideoCacheLimit",  new InterstitialVideoCacheLimitFunction());
        // This key has no counterpart in the other ad-type groups; only the interstitial video
        // group registers a duration entry.
        functionMap.put("InterstitialVideoDuration",    new InterstitialVideoDurationFunction());

        // RewardedVideo functions
        functionMap.put("LoadRewardedVideo",            new LoadRewardedVideoFunction());
        // Rewarded video keys follow the same Load, Show, AutoCache and CacheLimit pattern as the
        // groups above.
        functionMap.put("ShowRewardedVideo",            new ShowRewardedVideoFunction());
        functionMap.put("AutoCacheRewardedVideo",       new AutoCacheRewardedVideoFunction());
        functionMap.put("RewardedVideoCacheLimit",      new RewardedVideoCacheLimitFunction());
        // This key is listed under rewarded video but its name has no "RewardedVideo" in it, so
        // ActionScript must call exactly "SetCloseableVideo".
        functionMap.put("SetCloseableVideo",            new SetCloseableVideoFunction());

        // Playable functions
        functionMap.put("LoadPlayable",                 new LoadPlayableFunction());
        // This group has no Show… key. Its extra entries all begin with "Playable", which keeps
        // them apart from the other ad types.
        functionMap.put("AutoCachePlayable",            new AutoCachePlayableFunction());
        functionMap.put("PlayableCacheLimit",           new PlayableCacheLimitFunction());
        functionMap.put("PlayableCompleted",            new PlayableCompletedFunction());
        // Completed, Clicked, Release and ReportError are separate keys, so ActionScript needs a
        // distinct call for each playable event.
        functionMap.put("PlayableClicked",              new PlayableClickedFunction());
        functionMap.put("PlayableRelease",              new PlayableReleaseFunction());
        functionMap.put("PlayableReportError",          new PlayableReportErrorFunction());

        // Panel functions
        functionMap.put("LoadPanel",                    new LoadPanelFunction());
        functionMap.put("ShowPanel",                    new ShowPanelFunction());
        // The panel group is the only one that also registers a Hide… key next to its Show… key.
        functionMap.put("HidePanel",                    new HidePanelFunction());
        functionMap.put("AutoCachePanel",               new AutoCachePanelFunction());
        // The cache-limit key uses the same "…CacheLimit" suffix as the other ad types.
        functionMap.put("PanelCacheLimit",              new PanelCacheLimitFunction());

        // Google Analytics
        functionMap.put("SetGoogleAnalyticsId",         new SetGoogleAnalyticsIdFunction());

        // Capping functions
        functionMap.put("SetCampaignCappingState",          new SetCampaignCappingStateFunction());
        // Capping keys repeat one set of names for three subjects (Campaign, Creative, Game):
        // …CappingState, …InRowCappingState and …MaxLoadsCappingState.
        functionMap.put("SetCreativeCappingState",          new SetCreativeCappingStateFunction());
        functionMap.put("SetGameCappingState",              new SetGameCappingStateFunction());
        functionMap.put("SetCampaignInRowCappingState",     new SetCampaignInRowCappingStateFunction());
        functionMap.put("SetCreativeInRowCappingState",     new SetCreativeInRowCappingStateFunction());
        functionMap.put("SetGameInRowCappingState",         new SetGameInRowCappingStateFunction());
        functionMap.put("SetCampaignMaxLoadsCappingState",  new SetCampaignMaxLoadsCappingStateFunction());
        functionMap.put("SetCreativeMaxLoadsCappingState",  new SetCreativeMaxLoadsCappingStateFunction());
        functionMap.put("SetGameMaxLoadsCappingState",      new SetGameMaxLoadsCappingStateFunction());
        // Spelling is not uniform: "Campaigns" and "Games" are plural but "Creative" is singular,
        // and ActionScript callers must match each spelling exactly.
        functionMap.put("SetCampaignsCappedByAdType",       new SetCampaignsCappedByAdTypeFunction());
        functionMap.put("SetCreativeCappedByAdType",        new SetCreativeCappedByAdTypeFunction());
        functionMap.put("SetGamesCappedByAdType",           new SetGamesCappedByAdTypeFunction());

        // The key ends in "Limit" but the class is SetCampaignsInRowFunction. The other two in-row
        // keys use singular subjects and match their class names.
        functionMap.put("SetCampaignsInRowLimit",           new SetCampaignsInRowFunction());
        functionMap.put("SetCreativeInRowLimit",            new SetCreativeInRowLimitFunction());
        functionMap.put("SetGameInRowLimit",                new SetGameInRowLimitFunction());
        // Per-subject capping keys cover the same three subjects as the state keys above.
        functionMap.put("SetCappingPerCampaign",            new SetCappingPerCampaignFunction());
        functionMap.put("SetCappingPerCreative",            new SetCappingPerCreativeFunction());
        functionMap.put("SetCappingPerGame",                new SetCappingPerGameFunction());

        // Utils
        functionMap.put("Print",                        new PrintFunction());

        // The runtime keeps this map for name lookups; any name missing from it cannot be called
        // from the ActionScript side.
        return functionMap;
    }
}
