/*
 * Bridges Unity to a native ad layer. Unity calls the static entry points to load, show and cache
 * ads and to set capping rules, and each one passes its arguments unchanged to NativeCalls. Ad
 * events travel the other way through the On... methods, which turn them into
 * UnityPlayer.UnitySendMessage calls. Those calls aim at the Unity object and method names stored
 * in static fields. A type's set...Events method has to run before its events can reach Unity;
 * until then its On... methods return false and the event is dropped, not queued. ShowPanel and
 * HidePanel run their native call on the UI thread; all other entry points run on the caller's
 * thread.
 */
package com.seltevel.ane.AirSelteVel.unity;

import android.app.Activity;
import android.content.Context;

import com.seltevel.ane.AirSelteVel.NativeCalls;
import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * All members are static, so every instance sees the same registered names, and no instance holds
 * state of its own.
 */
public final class UnityBridge {
		/**
		 * The Unity object of each ad type: setInterstitialEvents, setInterstitialVideoEvents,
		 * setRewardedVideoEvents and setPanelEvents each set their own. One stays null until its
		 * setter runs, and until then that type's On... methods send nothing.
		 */
		private static String event_object_name_interstitial;
		private static String event_object_name_interstitial_video;
		private static String event_object_name_rewarded_video;
		private static String event_object_name_panel;
		
		/**
		 * Each group holds the Unity method names for one ad type. A null name silences just that
		 * callback, because every On... method checks its own name as well as its type's object.
		 */
		private static String method_name_interstitial_loaded;
		private static String method_name_interstitial_opened;
		private static String method_name_interstitial_clicked;
		private static String method_name_interstitial_closed;
		private static String method_name_interstitial_no_fill;
		private static String method_name_interstitial_error;
		
		private static String method_name_interstitial_video_loaded;
		private static String method_name_interstitial_video_opened;
		private static String method_name_interstitial_video_closed;
		private static String method_name_interstitial_video_completed;
		private static String method_name_interstitial_video_clicked;
		private static String method_name_interstitial_video_no_fill;
		private static String method_name_interstitial_video_error;
		
		private static String method_name_rewarded_video_loaded;
		private static String method_name_rewarded_video_opened;
		private static String method_name_rewarded_video_closed;
		private static String method_name_rewarded_video_completed;
		private static String method_name_rewarded_video_clicked;
		private static String method_name_rewarded_video_no_fill;
		private static String method_name_rewarded_video_error;
		
		private static String method_name_panel_loaded;
		private static String method_name_panel_show;
		private static String method_name_panel_click;
		private static String method_name_panel_no_fill;
		private static String method_name_panel_error;
		
		/**
		 * The context argument is discarded; constructing the bridge has no side effects.
		 */
		public UnityBridge(Context context) {
		}
		
		/**
		 * Builds a new object on every call instead of caching one. This causes no harm because
		 * instances carry no state, but two calls never return the same reference.
		 */
		public static UnityBridge getInstance(Context context) {
			return new UnityBridge(context);
		}   
		
		/**
		 * Only forwards the context to NativeCalls.InitAdolf. The bridge keeps no record of
		 * whether this ran, so nothing here enforces calling it before the load, show or cache
		 * methods.
		 */
		public static void Init(Context context) {
			NativeCalls.InitAdolf(context);
		}
		
		/*GENERIC*/    
		public static void AutoCacheDelayFailed(Context pContext, int delay){
			// AutoCacheDelayFailed, AutoCacheDelayIdle, AutoCacheDelaySuccess and
			// ConnectionSpeedLimit each pass their int through unchecked. Zero, negative or very
			// large values reach NativeCalls exactly as given, and the units are whatever
			// NativeCalls takes them to be.
			NativeCalls.AutoCacheDelayFailed(pContext, delay);
		}
		
		public static void AutoCacheDelayIdle(Context pContext, int delay){
			NativeCalls.AutoCacheDelayIdle(pContext, delay);
		}
		
		public static void AutoCacheDelaySuccess(Context pContext, int delay){
			NativeCalls.AutoCacheDelaySuccess(pContext, delay);
		}
		
		public static void ConnectionSpeedLimit(Context pContext, int speed){
			NativeCalls.ConnectionSpeedLimit(pContext, speed);
		}
		
		public static void SetDebugMode(boolean print_debug_logs)
		{
			// Writes Logger's static flag directly, so the setting is global to the process and
			// the last call wins; nothing here resets it.
			Logger.print_debug_logs = print_debug_logs;
		}
		
		/**
		 * Load and Show for interstitial, interstitial video and rewarded video run NativeCalls
		 * synchronously on whatever thread Unity calls from, unlike ShowPanel and HidePanel. They
		 * return nothing; the On... methods below are this class's only route for reporting
		 * outcomes to Unity.
		 */
		public static void LoadInterstitial(Context context) {
			NativeCalls.LoadInterstitial(context);
		} 
		
		public static void ShowInterstitial(Context context) {      
			NativeCalls.ShowInterstitial(context);
		}
		
		public static void AutoCacheInterstitial(Context pContext, boolean active){
			NativeCalls.AutoCacheInterstitial(pContext, active);
		}
		
		/**
		 * Each ...CacheLimit method forwards its limit with no bounds check, so a zero or negative
		 * value is handed to NativeCalls as is.
		 */
		public static void InterstitialCacheLimit(Context pContext, int limit){
			NativeCalls.InterstitialCacheLimit(pContext, limit);
		}
				
		public static void LoadInterstitialVideo(Context context) {
			NativeCalls.LoadInterstitialVideo(context);
		}
		
		public static void ShowInterstitialVideo(Context context) {      
			NativeCalls.ShowInterstitialVideo(context);
		}
		
		public static void AutoCacheInterstitialVideo(Context pContext, boolean active){
			NativeCalls.AutoCacheInterstitialVideo(pContext, active);
		}

		public static void InterstitialVideoCacheLimit(Context pContext, int limit){
			NativeCalls.InterstitialVideoCacheLimit(pContext, limit);
		}
		
		/**
		 * The one interstitial-video setting that takes no Context; the seconds count goes to
		 * NativeCalls.SetInterstitialVideoDuration unchanged.
		 */
		public static void InterstitialVideoDuration(int secondsCount){      
			NativeCalls.SetInterstitialVideoDuration(secondsCount);
		}
		
		public static void LoadRewardedVideo(Context context) {
			NativeCalls.LoadRewardedVideo(context);
		}
		
		public static void ShowRewardedVideo(Context context) {      
			NativeCalls.ShowRewardedVideo(context);
		}
		
		public static void AutoCacheRewardedVideo(Context pContext, boolean active){
			NativeCalls.AutoCacheRewardedVideo(pContext, active);
		}
		
		public static void RewardedVideoCacheLimit(Context pContext, int limit){
			NativeCalls.RewardedVideoCacheLimit(pContext, limit);
		}
				
		public static void SetCloseableVideo(Context pContext, boolean active){
			// Takes a single flag, not tied here to either the interstitial or the rewarded video
			// type.
			NativeCalls.SetCloseableVideo(pContext, active);
		}
	
		public static void LoadPanel(final Activity _activity, final Context _context) {
			// Unlike ShowPanel and HidePanel, this call is not posted to the UI thread; it runs at
			// once on the caller's thread with both the activity and the context.
			NativeCalls.LoadPanel(_activity, _context);
		}
		
		public static void ShowPanel(final Activity _activity, final Context _context, final boolean animated) {		
	        // Posts to the UI thread of UnityPlayer.currentActivity rather than to _activity,
	        // which is only passed through as an argument. When the caller is not on the UI
	        // thread, ShowPanel returns before NativeCalls.ShowPanel runs. When it already is,
	        // Android's runOnUiThread runs the Runnable immediately. The parameters are final
	        // because the anonymous Runnable captures them.
	        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            public void run() {
	                NativeCalls.ShowPanel(_activity, _context, animated);
	            }
	        });
		}
		
		public static void HidePanel(final Activity _activity, final Context _context, final boolean animated) {
	        // Uses the same UI-thread hop as ShowPanel. A show followed by a hide, both made from
	        // a non-UI thread, keep their order because both are queued on the same UI thread. A
	        // call made from the UI thread itself runs at once and can overtake one still in the
	        // queue.
	        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            public void run() {
	                NativeCalls.HidePanel(_activity, _context, animated);
	            }
	        });
		}
		
		public static void AutoCachePanel(Context pContext, boolean active){
			NativeCalls.AutoCachePanel(pContext, active);
		}
		
		public static void PanelCacheLimit(Context pContext, int limit){
			NativeCalls.PanelCacheLimit(pContext, limit);
		}
		
		/*CAPPING*/
		public static void SetGoogleAnalyticsId(Context pContext, String pGoogleAnalyticsId){
			// The analytics id string is forwarded with its context and with no null or format
			// check.
			NativeCalls.SetGoogleAnalyticsId(pContext, pGoogleAnalyticsId);
		}
		
		public static void SetCampaignCappingState(boolean pState){
			// SetCampaignCappingState and the eleven boolean setters after it take no Context.
			// Each forwards pState unchanged, covering campaign, creative and game scope under the
			// plain, in-row, max-loads and by-ad-type variants.
			NativeCalls.SetCampaignCappingState(pState);
		}
		
		public static void SetCreativeCappingState(boolean pState){
			NativeCalls.SetCreativeCappingState(pState);
		}
		
		public static void SetGameCappingState(boolean pState){
			NativeCalls.SetGameCappingState(pState);
		}
		
		public static void SetCampaignInRowCappingState(boolean pState){
			NativeCalls.SetCampaignInRowCappingState(pState);
		}
		
		public static void SetCreativeInRowCappingState(boolean pState){
			NativeCalls.SetCreativeInRowCappingState(pState);
		}
		
		public static void SetGameInRowCappingState(boolean pState){
			NativeCalls.SetGameInRowCappingState(pState);
		}
		
		public static void SetCampaignMaxLoadsCappingState(boolean pState){
			NativeCalls.SetCampaignMaxLoadsCappingState(pState);
		}
		
		public static void SetCreativeMaxLoadsCappingState(boolean pState){
			NativeCalls.SetCreativeMaxLoadsCappingState(pState);
		}
		
		public static void SetGameMaxLoadsCappingState(boolean pState){
			NativeCalls.SetGameMaxLoadsCappingState(pState);
		}
		
		public static void SetCampaignsCappedByAdType(boolean pState){
			NativeCalls.SetCampaignsCappedByAdType(pState);
		}
		
		public static void SetCreativeCappedByAdType(boolean pState){
			NativeCalls.SetCreativeCappedByAdType(pState);
		}
		
		public static void SetGamesCappedByAdType(boolean pState){
			NativeCalls.SetGamesCappedByAdType(pState);
		}
		
		public static void SetCampaignsInRowLimit(int pLimit){
			// This and the five int setters after it forward their limit with no bounds check; the
			// in-row limits and the per-campaign, per-creative and per-game caps are all passed
			// through as given.
			NativeCalls.SetCampaignsInRowLimit(pLimit);
		}
		
		public static void SetCreativeInRowLimit(int pLimit){
			NativeCalls.SetCreativeInRowLimit(pLimit);
		}
		
		public static void SetGameInRowLimit(int pLimit){
			NativeCalls.SetGameInRowLimit(pLimit);
		}
		
		public static void SetCappingPerCampaign(int pLimit){
			NativeCalls.SetCappingPerCampaign(pLimit);
		}
		
		public static void SetCappingPerCreative(int pLimit){
			NativeCalls.SetCappingPerCreative(pLimit);
		}
		
		public static void SetCappingPerGame(int pLimit){
			NativeCalls.SetCappingPerGame(pLimit);
		}
		
		public static void setInterstitialEvents(String eventObjectName, String methodNameInterstitialLoaded, String methodNameInterstitialOpened, 
			    			  						String methodNameInterstitialClicked, String methodNameInterstitialClosed, String methodNameInterstitialNoFill, 
			    			  						String methodNameInterstitialError)
		{
			// Overwrites the object name and all six method names together, so calling it again
			// replaces the earlier registration completely, nulls included. For example, after
			// setInterstitialEvents("Ads", "Loaded", null, null, null, null, "Err"), only
			// OnInterstitialLoaded and OnInterstitialError send messages; the other four
			// interstitial callbacks return false.
			event_object_name_interstitial = eventObjectName;
		    
			method_name_interstitial_loaded = methodNameInterstitialLoaded;
		    method_name_interstitial_opened = methodNameInterstitialOpened;
		    method_name_interstitial_clicked = methodNameInterstitialClicked;
		    method_name_interstitial_closed = methodNameInterstitialClosed;
		    method_name_interstitial_no_fill = methodNameInterstitialNoFill;
		    method_name_interstitial_error = methodNameInterstitialError;
		}
		
		public static void setInterstitialVideoEvents(String eventObjectName, String methodNameInterstitialVideoLoaded, String methodNameInterstitialVideoOpened, 
			    								String methodNameInterstitialVideoClosed, String methodNameInterstitialVideoCompleted, 
			    								String methodNameInterstitialVideoClicked, String methodNameInterstitialVideoNoFill, 
			    								String methodNameInterstitialVideoError)
		{
			// Has seven name slots rather than six because interstitial video also reports
			// completion. The object name is stored apart from the interstitial one, so the two
			// types can target different Unity objects.
			event_object_name_interstitial_video = eventObjectName;
		    
			method_name_interstitial_video_loaded = methodNameInterstitialVideoLoaded;
		    method_name_interstitial_video_opened = methodNameInterstitialVideoOpened;
		    method_name_interstitial_video_closed = methodNameInterstitialVideoClosed;
		    method_name_interstitial_video_completed = methodNameInterstitialVideoCompleted;
		    method_name_interstitial_video_clicked = methodNameInterstitialVideoClicked;
		    method_name_interstitial_video_no_fill = methodNameInterstitialVideoNoFill;
		    method_name_interstitial_video_error = methodNameInterstitialVideoError;
		}
		
		public static void setRewardedVideoEvents(String eventObjectName, String methodNameRewardedVideoLoaded, String methodNameRewardedVideoOpened, 
			    								String methodNameRewardedVideoClosed, String methodNameRewardedVideoCompleted, 
			    								String methodNameRewardedVideoClicked, String methodNameRewardedVideoNoFill, 
			    								String methodNameRewardedVideoError)
		{
			// Rewarded video keeps its own object and seven method names, so its events can go to
			// a Unity object separate from both interstitial types.
			event_object_name_rewarded_video = eventObjectName;
		    
		    method_name_rewarded_video_loaded = methodNameRewardedVideoLoaded;
		    method_name_rewarded_video_opened = methodNameRewardedVideoOpened;
		    method_name_rewarded_video_closed = methodNameRewardedVideoClosed;
		    method_name_rewarded_video_completed = methodNameRewardedVideoCompleted;
		    method_name_rewarded_video_clicked = methodNameRewardedVideoClicked;
		    method_name_rewarded_video_no_fill = methodNameRewardedVideoNoFill;
		    method_name_rewarded_video_error = methodNameRewardedVideoError;
		}
		
		public static void setPanelEvents(String eventObjectName, String methodNamePanelLoaded, String methodNamePanelShow, String methodNamePanelClick, 
			    					String methodNamePanelNoFill, String methodNamePanelError)
		{
			// Panels have five slots, with show and click but no opened, closed or completed name,
			// so only the five panel callbacks below read these fields.
			event_object_name_panel = eventObjectName;
		    
		    method_name_panel_loaded = methodNamePanelLoaded;
		    method_name_panel_show = methodNamePanelShow;
		    method_name_panel_click = methodNamePanelClick;
		    method_name_panel_no_fill = methodNamePanelNoFill;
		    method_name_panel_error = methodNamePanelError;
		}
		
		/*Interstitial - each callback returns false when no Unity receiver is registered*/
		public static boolean OnInterstitialLoaded()
		{
			// Both the type's object name and this event's method name must be non-null before
			// sending. Trace: with object "Ads" and loaded name "Loaded", UnitySendMessage targets
			// the Unity object called "Ads", invokes its "Loaded" method, and the call returns
			// true.
			if(event_object_name_interstitial != null && method_name_interstitial_loaded != null)
			{
				// Events other than errors carry no data, so an empty parameter is sent.
				UnityPlayer.UnitySendMessage(event_object_name_interstitial, method_name_interstitial_loaded, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnInterstitialOpened()
		{
			if(event_object_name_interstitial != null && method_name_interstitial_opened != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_interstitial, method_name_interstitial_opened, "");
				return true;
			}
			
			return false;
		}	
			
		public static boolean OnInterstitialClicked()
		{
			if(event_object_name_interstitial != null && method_name_interstitial_clicked != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_interstitial, method_name_interstitial_clicked, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnInterstitialClosed()
		{
			if(event_object_name_interstitial != null && method_name_interstitial_closed != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_interstitial, method_name_interstitial_closed, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnInterstitialNoFill()
		{
			if(event_object_name_interstitial != null && method_name_interstitial_no_fill != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_interstitial, method_name_interstitial_no_fill, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnInterstitialError(String error)
		{
			if(event_object_name_interstitial != null && method_name_interstitial_error != null)
			{
				// The error text passes through untouched as the Unity method's single string
				// argument; nothing here checks it for null or empty.
				UnityPlayer.UnitySendMessage(event_object_name_interstitial, method_name_interstitial_error, error);
				return true;
			}
			
			return false;
		}	
			
		
		/*Interstitial Video*/
		public static boolean OnInterstitialVideoLoaded()
		{
			// Interstitial video follows the interstitial pattern against its own fields. A false
			// return tells the caller that the event was not delivered to Unity at all.
			if(event_object_name_interstitial_video != null && method_name_interstitial_video_loaded != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_interstitial_video, method_name_interstitial_video_loaded, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnInterstitialVideoOpened()
		{
			if(event_object_name_interstitial_video != null && method_name_interstitial_video_opened != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_interstitial_video, method_name_interstitial_video_opened, "");
				return true;
			}
			
			return false;	
		}	
		
		public static boolean OnInterstitialVideoClosed()
		{
			if(event_object_name_interstitial_video != null && method_name_interstitial_video_closed != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_interstitial_video, method_name_interstitial_video_closed, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnInterstitialVideoCompleted()
		{
			if(event_object_name_interstitial_video != null && method_name_interstitial_video_completed != null)
			{
				// Completion has its own name slot, separate from closed, so a receiver can
				// register one without the other.
				UnityPlayer.UnitySendMessage(event_object_name_interstitial_video, method_name_interstitial_video_completed, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnInterstitialVideoClicked()
		{
			if(event_object_name_interstitial_video != null && method_name_interstitial_video_clicked != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_interstitial_video, method_name_interstitial_video_clicked, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnInterstitialVideoNoFill()
		{
			if(event_object_name_interstitial_video != null && method_name_interstitial_video_no_fill != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_interstitial_video, method_name_interstitial_video_no_fill, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnInterstitialVideoError(String error)
		{
			if(event_object_name_interstitial_video != null && method_name_interstitial_video_error != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_interstitial_video, method_name_interstitial_video_error, error);
				return true;
			}
			
			return false;
		}	
		
		
		/*Rewarded Video*/
		public static boolean OnRewardedVideoLoaded()
		{
			// Rewarded video callbacks read only the rewarded-video fields; registering
			// interstitial video names has no effect here.
			if(event_object_name_rewarded_video != null && method_name_rewarded_video_loaded != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_rewarded_video, method_name_rewarded_video_loaded, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnRewardedVideoOpened()
		{
			if(event_object_name_rewarded_video != null && method_name_rewarded_video_opened != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_rewarded_video, method_name_rewarded_video_opened, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnRewardedVideoClosed()
		{
			if(event_object_name_rewarded_video != null && method_name_rewarded_video_closed != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_rewarded_video, method_name_rewarded_video_closed, "");
				return true;
			}
			
			return false;
		}
		
		public static boolean OnRewardedVideoCompleted()
		{
			if(event_object_name_rewarded_video != null && method_name_rewarded_video_completed != null)
			{
				// Rewarded completion is sent only when its own name is set; a registered closed
				// name alone does not deliver this event.
				UnityPlayer.UnitySendMessage(event_object_name_rewarded_video, method_name_rewarded_video_completed, "");
				return true;
			}
			
			return false;
		}
		
		public static boolean OnRewardedVideoClicked()
		{
			if(event_object_name_rewarded_video != null && method_name_rewarded_video_clicked != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_rewarded_video, method_name_rewarded_video_clicked, "");
				return true;
			}
			
			return false;
		}
		
		public static boolean OnRewardedVideoNoFill()
		{
			if(event_object_name_rewarded_video != null && method_name_rewarded_video_no_fill != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_rewarded_video, method_name_rewarded_video_no_fill, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnRewardedVideoError(String error)
		{
			if(event_object_name_rewarded_video != null && method_name_rewarded_video_error != null)
			{
				// The error string is forwarded as the message argument, the same as in the other
				// two error callbacks.
				UnityPlayer.UnitySendMessage(event_object_name_rewarded_video, method_name_rewarded_video_error, error);
				return true;
			}
			
			return false;
		}	
		
		
		/*Panel*/
		public static boolean OnPanelLoaded()
		{
			// Panel callbacks check event_object_name_panel, which setPanelEvents alone sets, so
			// they stay silent until that call.
			if(event_object_name_panel != null && method_name_panel_loaded != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_panel, method_name_panel_loaded, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnPanelShow()
		{
			if(event_object_name_panel != null && method_name_panel_show != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_panel, method_name_panel_show, "");
				return true;
			}
			
			return false;
		}
		
		public static boolean OnPanelClick()
		{
			if(event_object_name_panel != null && method_name_panel_click != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_panel, method_name_panel_click, "");
				return true;
			}
			
			return false;
		}
		
		public static boolean OnPanelNoFill()
		{
			if(event_object_name_panel != null && method_name_panel_no_fill != null)
			{
				UnityPlayer.UnitySendMessage(event_object_name_panel, method_name_panel_no_fill, "");
				return true;
			}
			
			return false;
		}	
		
		public static boolean OnPanelError(String error)
		{
			if(event_object_name_panel != null && method_name_panel_error != null)
			{
				// The panel error text reaches Unity unchanged as the only argument.
				UnityPlayer.UnitySendMessage(event_object_name_panel, method_name_panel_error, error);
				return true;
			}
			
			return false;
		}	
		
		public static void Print(String tag, String message) 
		{
			// Passes tag and message straight to Logger.d, letting Unity code write through the
			// same logger as the native side.
			Logger.d(tag, message);
		}
	}
