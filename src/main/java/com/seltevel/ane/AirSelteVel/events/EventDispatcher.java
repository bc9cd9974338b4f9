/*
 * Carries ad and panel lifecycle notifications from native code out to the host application. Most
 * methods first offer the event to UnityBridge. Only when that call returns false do they send an
 * AIR status event. Playable and IDFA reports skip UnityBridge and go straight to dispatchEvent.
 * Every send goes through dispatchEvent, which reads the static AirSelteVelExtension.context. An
 * event raised while that context is null is dropped without any error reaching the caller.
 */
package com.seltevel.ane.AirSelteVel.events;

import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;
import com.seltevel.ane.AirSelteVel.unity.UnityBridge;

/**
 * All members are static, and no state is kept here between calls. The only shared state read is
 * AirSelteVelExtension.context, inside dispatchEvent.
 */
public class EventDispatcher {
    /**
     * Interstitial status-event codes. Each value is the same text as its constant's name, so the
     * ActionScript side must compare against exactly these strings.
     */
    public static final String	INTERSTITIAL_LOADED	= "INTERSTITIAL_LOADED";
    public static final String	INTERSTITIAL_OPENED	= "INTERSTITIAL_OPENED";
    public static final String	INTERSTITIAL_CLICKED	= "INTERSTITIAL_CLICKED";
    public static final String	INTERSTITIAL_CLOSED	= "INTERSTITIAL_CLOSED";
    /**
     * Unlike the other interstitial codes, this one is sent with the caller's message as its text
     * instead of a fixed phrase.
     */
    public static final String	INTERSTITIAL_ERROR	= "INTERSTITIAL_ERROR";
    public static final String	INTERSTITIAL_NOFILL	= "INTERSTITIAL_NOFILL";

    /**
     * Interstitial video codes. They mirror the interstitial set, add a COMPLETED code and have no
     * separate click-free variant.
     */
    public static final String	INTERSTITIAL_VIDEO_LOADED	= "INTERSTITIAL_VIDEO_LOADED";
    public static final String	INTERSTITIAL_VIDEO_OPENED	= "INTERSTITIAL_VIDEO_OPENED";
    public static final String	INTERSTITIAL_VIDEO_CLOSED	= "INTERSTITIAL_VIDEO_CLOSED";
    public static final String	INTERSTITIAL_VIDEO_COMPLETED	= "INTERSTITIAL_VIDEO_COMPLETED";
    public static final String	INTERSTITIAL_VIDEO_CLICKED	= "INTERSTITIAL_VIDEO_CLICKED";
    public static final String	INTERSTITIAL_VIDEO_NOFILL	= "INTERSTITIAL_VIDEO_NOFILL";
    public static final String	INTERSTITIAL_VIDEO_ERROR	= "INTERSTITIAL_VIDEO_ERROR";

    /**
     * Rewarded video codes. They follow the same seven-event pattern as interstitial video, and
     * the two sets must stay distinct strings so listeners can tell them apart.
     */
    public static final String	REWARDED_VIDEO_LOADED	= "REWARDED_VIDEO_LOADED";
    public static final String	REWARDED_VIDEO_OPENED	= "REWARDED_VIDEO_OPENED";
    public static final String	REWARDED_VIDEO_CLOSED	= "REWARDED_VIDEO_CLOSED";
    public static final String	REWARDED_VIDEO_COMPLETED	= "REWARDED_VIDEO_COMPLETED";
    public static final String	REWARDED_VIDEO_CLICKED	= "REWARDED_VIDEO_CLICKED";
    public static final String	REWARDED_VIDEO_NOFILL	= "REWARDED_VIDEO_NOFILL";
    public static final String	REWARDED_VIDEO_ERROR	= "REWARDED_VIDEO_ERROR";

    /**
     * Playable codes. Only loaded, no-fill and error exist, and their methods never consult
     * UnityBridge.
     */
    public static final String PLAYABLE_LOADED = "PLAYABLE_LOADED";
    public static final String PLAYABLE_NOFILL = "PLAYABLE_NOFILL";
    public static final String PLAYABLE_ERROR  = "PLAYABLE_ERROR";

    /**
     * Panel codes. The methods below send them with fixed text, except PANEL_ERROR, which carries
     * the caller's message.
     */
    public static final String PANEL_LOADED = "PANEL_LOADED";
    public static final String PANEL_SHOW   = "PANEL_SHOW";
    public static final String PANEL_CLICK  = "PANEL_CLICK";
    public static final String PANEL_NOFILL = "PANEL_NOFILL";
    public static final String PANEL_ERROR  = "PANEL_ERROR";

    /**
     * Code for the advertising-identifier report. Its event text is the identifier value itself.
     */
    public static final String IDFA_VALUE        = "IDFA_VALUE";

    /**
     * Each of these one-liners asks UnityBridge first. A true result ends the method, so the AIR
     * status event is sent only when the bridge returns false. For example, if
     * OnInterstitialLoaded() returns false, ActionScript receives code INTERSTITIAL_LOADED with
     * text "Interstitial Loaded".
     */
    public static void interstitialLoaded()    { if(UnityBridge.OnInterstitialLoaded()){ return; };    dispatchEvent(INTERSTITIAL_LOADED,    "Interstitial Loaded"   ); }
    public static void interstitialOpened()    { if(UnityBridge.OnInterstitialOpened()){ return; };    dispatchEvent(INTERSTITIAL_OPENED,    "Interstitial Opened"   ); }
    public static void interstitialClicked()   { if(UnityBridge.OnInterstitialClicked()){ return; };   dispatchEvent(INTERSTITIAL_CLICKED,   "Interstitial Clicked"  ); }
    public static void interstitialClosed()    { if(UnityBridge.OnInterstitialClosed()){ return; };    dispatchEvent(INTERSTITIAL_CLOSED,    "Interstitial Closed"   ); }
    public static void interstitialNoFill()    { if(UnityBridge.OnInterstitialNoFill()){ return; };    dispatchEvent(INTERSTITIAL_NOFILL,    "Interstitial No Fill"   ); }
    /**
     * The same msg goes to UnityBridge and, if that returns false, is sent unchanged as the event
     * text. A null msg is passed along as is.
     */
    public static void interstitialError(String msg) { if(UnityBridge.OnInterstitialError(msg)){ return; }; dispatchEvent(INTERSTITIAL_ERROR, msg); }

    /**
     * Follows the interstitial pattern: UnityBridge gets first refusal, then a fixed-text status
     * event.
     */
    public static void interstitialVideoLoaded()    { if(UnityBridge.OnInterstitialVideoLoaded()){ return; };    dispatchEvent(INTERSTITIAL_VIDEO_LOADED,    "Interstitial Video Loaded"   ); }
    public static void interstitialVideoOpened()    { if(UnityBridge.OnInterstitialVideoOpened()){ return; };    dispatchEvent(INTERSTITIAL_VIDEO_OPENED,    "Interstitial Video Opened"   ); }
    public static void interstitialVideoClosed()    { if(UnityBridge.OnInterstitialVideoClosed()){ return; };    dispatchEvent(INTERSTITIAL_VIDEO_CLOSED,    "Interstitial Video Closed"   ); }
    public static void interstitialVideoCompleted() { if(UnityBridge.OnInterstitialVideoCompleted()){ return; }; dispatchEvent(INTERSTITIAL_VIDEO_COMPLETED, "Interstitial Video Completed"); }
    public static void interstitialVideoClicked()   { if(UnityBridge.OnInterstitialVideoClicked()){ return; };   dispatchEvent(INTERSTITIAL_VIDEO_CLICKED,   "Interstitial Video Clicked"  ); }
    public static void interstitialVideoNoFill()    { if(UnityBridge.OnInterstitialVideoNoFill()){ return; };    dispatchEvent(INTERSTITIAL_VIDEO_NOFILL,    "Interstitial Video No Fill" ); }
    public static void interstitialVideoError(String msg) { if(UnityBridge.OnInterstitialVideoError(msg)){ return; }; dispatchEvent(INTERSTITIAL_VIDEO_ERROR, msg); }

    /**
     * Same pattern as interstitial video, with REWARDED_VIDEO_* codes and the matching UnityBridge
     * callbacks.
     */
    public static void rewardedVideoLoaded()    { if(UnityBridge.OnRewardedVideoLoaded()){ return; };    dispatchEvent(REWARDED_VIDEO_LOADED,    "Rewarded Video Loaded"   ); }
    public static void rewardedVideoOpened()    { if(UnityBridge.OnRewardedVideoOpened()){ return; };    dispatchEvent(REWARDED_VIDEO_OPENED,    "Rewarded Video Opened"   ); }
    public static void rewardedVideoClosed()    { if(UnityBridge.OnRewardedVideoClosed()){ return; };    dispatchEvent(REWARDED_VIDEO_CLOSED,    "Rewarded Video Closed"   ); }
    public static void rewardedVideoCompleted() { if(UnityBridge.OnRewardedVideoCompleted()){ return; }; dispatchEvent(REWARDED_VIDEO_COMPLETED, "Rewarded Video Completed"); }
    public static void rewardedVideoClicked()   { if(UnityBridge.OnRewardedVideoClicked()){ return; };   dispatchEvent(REWARDED_VIDEO_CLICKED,   "Rewarded Video Clicked"  ); }
    public static void rewardedVideoNoFill()    { if(UnityBridge.OnRewardedVideoNoFill()){ return; };    dispatchEvent(REWARDED_VIDEO_NOFILL,    "Rewarded Video No Fill" ); }
    public static void rewardedVideoError(String msg) { if(UnityBridge.OnRewardedVideoError(msg)){ return; }; dispatchEvent(REWARDED_VIDEO_ERROR, msg); }

    /**
     * No UnityBridge step here. sizeAndCTA is forwarded verbatim as the event text and is not
     * inspected in this class.
     */
    public static void  playableLoaded(String sizeAndCTA) { dispatchEvent(PLAYABLE_LOADED, sizeAndCTA); }
    public static void  playableNofill()                  { dispatchEvent(PLAYABLE_NOFILL, "Playable No Fill"); }
    public static void  playableError(String msg)         { dispatchEvent(PLAYABLE_ERROR, msg); }

    /**
     * Panel events use the same UnityBridge-first pattern as the ad events above.
     */
    public static void panelLoaded() { if(UnityBridge.OnPanelLoaded()){ return; }; dispatchEvent(PANEL_LOADED, "Panel Loaded" ); }
    public static void panelShow()   { if(UnityBridge.OnPanelShow()){ return; };   dispatchEvent(PANEL_SHOW,   "Panel Show" ); }
    public static void panelClick()  { if(UnityBridge.OnPanelClick()){ return; };  dispatchEvent(PANEL_CLICK,  "Panel Click" ); }
    public static void panelNofill() { if(UnityBridge.OnPanelNoFill()){ return; }; dispatchEvent(PANEL_NOFILL,  "Panel No Fill" ); }
    public static void panelError(String msg) { if(UnityBridge.OnPanelError(msg)){ return; }; dispatchEvent(PANEL_ERROR,  msg ); }

    /**
     * Sends the identifier string straight to the status-event path with no UnityBridge check.
     */
    public static void reportIDFA(String value) { dispatchEvent(IDFA_VALUE,  value ); }

    /**
     * The single exit to ActionScript. Status events are fire-and-forget, so a dropped event is
     * never reported back to the caller.
     */
    private static void dispatchEvent(String code, String message) {
        // The try covers both reading the context and sending. If a class needed by either step
        // cannot be loaded at run time, the NoClassDefFoundError is caught and the event is
        // dropped.
        try {
            // Events raised while the extension context is null are discarded rather than queued.
            // Anything sent before the context is set is lost.
            if (AirSelteVelExtension.context == null) {
                return;
            }

            // Through the FRE API, the listener receives code as the StatusEvent code and message
            // as its level field. The call returns without waiting for delivery.
            AirSelteVelExtension.context.dispatchStatusEventAsync(code, message);
        } catch (NoClassDefFoundError e) {
        }
    }
}
