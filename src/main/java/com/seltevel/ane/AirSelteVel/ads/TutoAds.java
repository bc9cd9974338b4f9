/*
 * Static, process-wide ad manager that keeps a queue of ready ads for four formats (interstitial,
 * interstitial video, rewarded video, playable) and forwards panel ads to a TutoAdsPanel instance.
 * Each Load method fetches a VAST document from the ad server on its own thread and wraps it in a
 * format model. It then checks that the model's files exist on disk, appends it to that format's
 * list, records its creative, campaign and bundle with Capping, and reports the outcome through
 * EventDispatcher. Each Show method copies the head of a list into Intent extras for a display
 * activity, removes it, and may start a refill. Auto pre-cache loops and a ten-second foreground
 * check all post to one shared Handler, and Init must run first because every load guard checks
 * the flag it sets last.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.ads.capping.Capping;
import com.seltevel.ane.AirSelteVel.ads.models.AdBaseModel;
import com.seltevel.ane.AirSelteVel.ads.models.InterstitialModel;
import com.seltevel.ane.AirSelteVel.ads.models.InterstitialVideoModel;
import com.seltevel.ane.AirSelteVel.ads.models.PlayableModel;
import com.seltevel.ane.AirSelteVel.ads.models.RewardedVideoModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.DataStructures.AppData;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * All members are static and none uses the Activity instance, so one set of queues and flags
 * serves the whole process. Each queued format keeps the same group of fields: a model list used
 * first-in first-out, an in-flight flag, an auto-cache switch, a loop-running flag, a last-failure
 * flag and a cache limit.
 */
public class TutoAds extends Activity {
    /**
     * Created when the class loads, so it is bound to the looper of the thread that first touches
     * TutoAds, and every posted runnable runs there. The five auto-load loops and the foreground
     * check all post to this one handler, which is what lets pauseAdPreCache cancel them with a
     * single call.
     */
    private static Handler mHandler = new Handler();
    /**
     * Error reports go to this address with no query string until Init has run; generateErrorLink
     * also uses it as the base of the parameterised error link.
     */
    public static final String BASE_ERROR_EVENT = "https://ads-events.example/v2/error";
    // The ad server getAdLoadURL requests; SetConfigUrl replaces it.
    private static String ad_server_url = "https://ads-delivery.example";

    /**
     * Sent as sdk_major_v and sdk_minor_v in every load URL and in the error link.
     */
    public static final int ADOLF_MAJOR_VERSION = 2;
    public static final int ADOLF_MINOR_VERSION = 3;

    // AD TYPES
    public static final int AD_TYPE_INTERSTITIAL = 0;
    /**
     * These codes choose the load path in getAdLoadURL and key the per-format lists inside
     * Capping; AD_TYPE_VIDEO is the code the rewarded video methods use, and AD_TYPE_PANEL is used
     * only to build the panel URL.
     */
    public static final int AD_TYPE_VIDEO = 1;
	public static final int AD_TYPE_PLAYABLE = 2;
    public static final int AD_TYPE_PANEL = 3;
	public static final int AD_TYPE_INTERSTITIAL_VIDEO = 4;

    /**
     * Used both as the log tag and as the source name inside every error message built with
     * TrackEvent.buildErrorMessage.
     */
    public static final String TUTO_ADS_TAG = "TutoAds";

    // Resolves external entities to nothing so a VAST response cannot pull in local or remote files
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // An empty source is returned rather than null because a null return tells the parser
            // to resolve the systemId itself; with an empty reader the entity expands to nothing.
            return new InputSource(new StringReader(""));
        }
    };

    /**
     * Queues of ready ads, one per format. Loader threads append at the end, Show methods read and
     * remove index 0, canShow methods drop an invalid head, and the auto-load loops compare the
     * size against the cache limit, so the oldest still-valid ad is the next one shown.
     */
    private static ArrayList<InterstitialModel> interstitial_models = new ArrayList<InterstitialModel>();
    private static ArrayList<InterstitialVideoModel> interstitial_video_models = new ArrayList<InterstitialVideoModel>();
    private static ArrayList<RewardedVideoModel> rewarded_video_models = new ArrayList<RewardedVideoModel>();
    private static ArrayList<PlayableModel> playable_models = new ArrayList<PlayableModel>();

    /**
     * Set as the last step of Init. The four canLoad methods return false while it is false, so
     * loads requested before Init start nothing.
     */
    public static boolean initialized = false;

    /**
     * Set to true on the caller's thread just before a loader thread starts and cleared by that
     * thread on every exit path, so at most one request per format is in flight; canLoad refuses
     * while it is true.
     */
    private static boolean is_loading_interstitial = false;
	private static boolean is_loading_interstitial_video = false;
    private static boolean is_loading_rewarded_video = false;
    private static boolean is_loading_playable = false;

    /**
     * Auto-cache switches set by the autoPreLoad methods. A running loop reads its switch on every
     * run and stops reposting once it is false; the preLoad helpers also check it, so turning a
     * switch off stops both the loop and the refill after a show.
     */
    private static boolean auto_pre_cache_interstitial = false;
	private static boolean auto_pre_cache_interstitial_video = false;
    private static boolean auto_pre_cache_rewarded_video = false;
    private static boolean auto_pre_cache_playable = false;
    private static boolean auto_pre_cache_panel = false;

    /**
     * True once a loop has been posted and reset only by pauseAdPreCache. Only resumeAdPreCache
     * reads these flags, to restart exactly the loops that were cleared; the autoPreLoad methods
     * set them without checking them.
     */
    private static boolean interstitial_pre_cache_running = false;
	private static boolean interstitial_video_pre_cache_running = false;
    private static boolean rewarded_video_pre_cache_running = false;
    private static boolean playable_pre_cache_running = false;
    private static boolean panel_pre_cache_running = false;

    /**
     * Outcome of the last load that finished, written by the loader thread. A loop reads it right
     * after preLoad starts a new thread, so it normally sees the previous attempt's result rather
     * than the one just started, and uses it to pick the failed delay.
     */
    private static boolean failed_to_load_interstitial = false;
    private static boolean failed_to_load_interstitial_video = false;
    private static boolean failed_to_load_rewarded_video = false;
    private static boolean failed_to_load_playable = false;

    /**
     * Maximum queued models per format. canLoad allows a new request only while the list is
     * shorter than the limit, so with the default 2 a third load is refused until a show removes
     * one.
     */
    private static int cache_interstitial_limit = 2;
    private static int cache_interstitial_video_limit = 2;
    private static int cache_rewarded_video_limit = 2;
    private static int cache_playable_limit = 2;

    /**
     * Passed unchanged to every model constructor at load time, so setConnectionLimit only affects
     * models built afterwards.
     */
    public static int connection_speed_limit = 200;

    /**
     * Loop delays in milliseconds: 5000 after starting a load when the last load succeeded, 20000
     * when the queue is already full, and 60000 whenever the last load failed, whether the queue
     * is full or not.
     */
    private static int auto_cache_delay_success = 5000;
    private static int auto_cache_delay_idle = 20000;
    private static int auto_cache_delay_failed = 60000;

    /**
     * Filled by Init from Data.getAppList as URL-encoded entries joined by ';' in the same order,
     * so entry i of each list belongs to the same app; sent as bundle_ids and bundle_ids_versions
     * on every load. Example: apps a.b at 1.0 and c.d at 2 give a.b;c.d and 1.0;2.
     */
    private static String game_list = "";
    private static String game_version_list = "";
    /**
     * Null until Init calls generateErrorLink; getErrorEventLink falls back to the base URL while
     * it is null.
     */
    private static String error_event_link;

    /**
     * Passed as the is_video_closeable extra to the rewarded video activity; setCloseableVideo
     * changes it for shows that happen afterwards.
     */
    private static Boolean is_video_closeable = false;

    /**
     * Milliseconds, passed as the interstitial_video_duration extra on every interstitial video
     * show; its setter takes seconds.
     */
    private static int interstitial_video_duration = 5000;

    /**
     * Order matters here: Data.init runs first because the error link, the app list and later URL
     * parameters all read from Data, and initialized is set only after the app lists are complete,
     * so no load can build a URL with partial bundle_ids.
     */
    public static void Init(Context context){
        Data.init(context);
        generateErrorLink(context);
        // Removes the Adolf folder under the external cache directory, children first, before any
        // load can start.
        DeleteFileRecursive(new File(context.getExternalCacheDir(), "Adolf"));
        // Starts the repeating foreground check; its first run is posted rather than executed
        // here, so it happens when the handler's looper next processes messages.
        appInForegroundRunnable(context);
        // LoadPanel, ShowPanel and HidePanel dereference panel_ads and none of them checks
        // initialized, so they need Init to have run first.
        panel_ads = new TutoAdsPanel();
        ArrayList<AppData> app_data_list = Data.getAppList(context);
        for(int i=0;i<app_data_list.size();i++){
            try {
                // UTF-8 is a charset every Java platform must support, so the empty catch is not
                // expected to run. The separator is added only when another entry follows, so
                // neither list ends with ';'.
                game_list += URLEncoder.encode(app_data_list.get(i).getBundleID(), "UTF-8");
                game_version_list += URLEncoder.encode(app_data_list.get(i).getAppVersion(), "UTF-8");
                if(i+1 < app_data_list.size()) {
                    game_list += ";";
                    game_version_list += ";";
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        initialized = true;
    }

    /**
     * Starts at most one background request and returns at once. If canLoad refuses because a load
     * is running or the queue is full, no thread starts, and the check at the end reports loaded
     * when an ad is already queued. Example: limit 2 with two queued ads starts nothing and fires
     * interstitialLoaded immediately.
     */
    public static void LoadInterstitial(final Context _context){
        if(canLoadInterstitial()) {
            is_loading_interstitial = true;

            Thread loader_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The URL is built on the loader thread, so it carries the Capping lists as
                    // they stand when the request is made, including entries added by earlier
                    // loads.
                    String delivery_link = getAdLoadURL(_context, AD_TYPE_INTERSTITIAL);

                    // Temporary Variable
                    URL url;
                    VASTModel vast_model = null;
                    URLConnection connection;
                    DocumentBuilderFactory docBuilderFactory;
                    DocumentBuilder docBuilder;
                    Document doc;
                    try {
                        // openConnection only prepares the request; the network read happens when
                        // parse pulls from getInputStream.
                        url = new URL(delivery_link);
                        connection = url.openConnection();
                        docBuilderFactory = DocumentBuilderFactory.newInstance();
                        docBuilder = docBuilderFactory.newDocumentBuilder();
                        // A new builder is made for each load, so the resolver has to be set on
                        // every one before parse.
                        docBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
                        doc = docBuilder.parse(connection.getInputStream());
                        // normalize merges adjacent text nodes, so VASTModel reads each element's
                        // text as a single node.
                        doc.getDocumentElement().normalize();

                        vast_model = new VASTModel(doc);

                        // A no-fill answer counts as a failure, so an auto-load loop waits the
                        // failed delay before asking again.
                        if (!vast_model.failedToFill()) {
                            // The model is built before validation; the validity check then treats
                            // getImageLink as a local file path, so a model reaches the queue only
                            // once its image is present on disk.
                            InterstitialModel interstitial_model = new InterstitialModel(_context, vast_model, connection_speed_limit);
                            interstitial_model.load_link = delivery_link;

                            // isInterstitialModelValid sends its own error report and error event
                            // on failure, so the else branch only records the failure.
                            if (isInterstitialModelValid(interstitial_model)) {
                                interstitial_models.add(interstitial_model);
                                // Registered with Capping after queueing, so every later request
                                // URL for this format carries this creative, campaign and bundle
                                // through Capping's lists.
                                Capping.addCreative(interstitial_model.VAST_Model.getCreativeId(), AD_TYPE_INTERSTITIAL);
                                Capping.addCampaign(interstitial_model.VAST_Model.getCampaignId(), AD_TYPE_INTERSTITIAL);
                                Capping.addGame(interstitial_model.VAST_Model.getBundleId(), AD_TYPE_INTERSTITIAL);
                                Logger.d(TutoAds.TUTO_ADS_TAG, "Type: " + AD_TYPE_INTERSTITIAL + " cr: " + interstitial_model.VAST_Model.getCreativeId() + " ca: " + interstitial_model.VAST_Model.getCampaignId());
                                // The ad_loaded tracking link is fired once per queued model,
                                // before listeners are told.
                                TrackEvent.dispatchEvent(interstitial_model.tracker.getEventLink("ad_loaded"));

                                EventDispatcher.interstitialLoaded();
                                failed_to_load_interstitial = false;
                            } else {
                                failed_to_load_interstitial = true;
                            }
                        } else {
                            // No-fill fires its own event and sends no error report.
                            EventDispatcher.interstitialNoFill();
                            failed_to_load_interstitial = true;
                        }
                        // Cleared only after events and flags are set, and repeated in each catch
                        // because there is no finally; a path that skipped it would leave canLoad
                        // refusing every later load of this format.
                        is_loading_interstitial = false;
                    } catch (IOException e) {
                        // IOException covers opening and reading the connection; vast_model is
                        // still null when that fails before the model is built, so the report then
                        // carries no VAST text.
                        String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitial", "Interstitial Failed to parse VAST", vast_model != null ? vast_model.getVastString() : null, null, Log.getStackTraceString(e));
                        TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
                        EventDispatcher.interstitialError("Interstitial Failed to parse VAST");
                        is_loading_interstitial = false;
                        failed_to_load_interstitial = true;
                    } catch (Exception e) {
                        // Everything else lands here, including SAXException from malformed XML
                        // and ParserConfigurationException, as well as runtime exceptions thrown
                        // by the model or validation code.
                        String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitial", "Interstitial Error while loading", vast_model != null ? vast_model.getVastString() : null, null, Log.getStackTraceString(e));
                        TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
                        EventDispatcher.interstitialError("Interstitial Error while loading");
                        is_loading_interstitial = false;
                        failed_to_load_interstitial = true;
                    }
                }
            });
            // The thread is not joined, so this method returns before the request finishes.
            loader_thread.setPriority(Thread.NORM_PRIORITY);
            loader_thread.start();
        }

        // Runs on the caller's thread right after start, so it only reports models already in the
        // queue; for a load that was just started, the event comes from the loader thread.
        if(!is_loading_interstitial && interstitial_models.size() > 0){
            EventDispatcher.interstitialLoaded();
        }
    }

    /**
     * Same flow as LoadInterstitial for rewarded video, using AD_TYPE_VIDEO and its own list and
     * flags; the catches also write the stack trace to the local log.
     */
    public static void LoadRewardedVideo(final Context _context){
        if(canLoadRewardedVideo()) {
            is_loading_rewarded_video = true;

            Thread loader_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String delivery_link = getAdLoadURL(_context, AD_TYPE_VIDEO);

                    // Temporary Variable
                    URL url;
                    VASTModel vast_model = null;
                    URLConnection connection;
                    DocumentBuilderFactory docBuilderFactory;
                    DocumentBuilder docBuilder;
                    Document doc;
                    try {
                        url = new URL(delivery_link);
                        connection = url.openConnection();
                        docBuilderFactory = DocumentBuilderFactory.newInstance();
                        docBuilder = docBuilderFactory.newDocumentBuilder();
                        docBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
                        doc = docBuilder.parse(connection.getInputStream());
                        doc.getDocumentElement().normalize();

                        vast_model = new VASTModel(doc);

                        if (!vast_model.failedToFill()) {
                            RewardedVideoModel rewarded_video_model = new RewardedVideoModel(_context, vast_model, connection_speed_limit);
                            rewarded_video_model.load_link = delivery_link;
                            // Rewarded video needs both its video file and its image file on disk
                            // plus a non-empty click link; see isRewardedVideoModelValid.
                            if (isRewardedVideoModelValid(rewarded_video_model)) {
                                rewarded_video_models.add(rewarded_video_model);
                                Capping.addCreative(rewarded_video_model.VAST_Model.getCreativeId(), AD_TYPE_VIDEO);
                                Capping.addCampaign(rewarded_video_model.VAST_Model.getCampaignId(), AD_TYPE_VIDEO);
                                Capping.addGame(rewarded_video_model.VAST_Model.getBundleId(), AD_TYPE_VIDEO);
                                Logger.d(TutoAds.TUTO_ADS_TAG, "Type: " + AD_TYPE_VIDEO + " cr: " + rewarded_video_model.VAST_Model.getCreativeId() + " ca: " + rewarded_video_model.VAST_Model.getCampaignId());
                                TrackEvent.dispatchEvent(rewarded_video_model.tracker.getEventLink("ad_loaded"));

                                EventDispatcher.rewardedVideoLoaded();
                                failed_to_load_rewarded_video = false;
                            } else {
                                failed_to_load_rewarded_video = true;
                            }
                        } else {
                            EventDispatcher.rewardedVideoNoFill();
                            failed_to_load_rewarded_video = true;
                        }

                        is_loading_rewarded_video = false;

                    } catch (IOException e) {
                        // The trace is logged locally as well as sent with the error report.
                        Logger.d(TutoAds.TUTO_ADS_TAG, Log.getStackTraceString(e));
                        String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadRewardedVideo", "Rewarded Video Failed to parse VAST", vast_model != null ? vast_model.getVastString() : null, null, Log.getStackTraceString(e));
                        TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
                        EventDispatcher.rewardedVideoError("Rewarded Video Failed to parse VAST");
                        is_loading_rewarded_video = false;
                        failed_to_load_rewarded_video = true;
                    } catch (Exception e) {
                        Logger.d(TutoAds.TUTO_ADS_TAG, Log.getStackTraceString(e));
                        String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadRewardedVideo", "Rewarded Video Error while loading", vast_model != null ? vast_model.getVastString() : null, null, Log.getStackTraceString(e));
                        TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
                        EventDispatcher.rewardedVideoError("Rewarded Video Error while loading");
                        is_loading_rewarded_video = false;
                        failed_to_load_rewarded_video = true;
                    }
                }
            });
            loader_thread.setPriority(Thread.NORM_PRIORITY);
            loader_thread.start();
        }

        // Same trailing check as LoadInterstitial: reports a queued video when no new load was
        // started.
        if(!is_loading_rewarded_video && rewarded_video_models.size() > 0){
            EventDispatcher.rewardedVideoLoaded();
        }
    }

    /**
     * Same flow as LoadInterstitial, but a valid model is queued only if generateModelJSON returns
     * non-null, and the loaded event carries that JSON to the listener.
     */
    public static void LoadPlayable(final Context _context){
        if(canLoadPlayable()) {
            is_loading_playable = true;

            Thread loader_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String delivery_link = getAdLoadURL(_context, AD_TYPE_PLAYABLE);

                    // Temporary Variable
                    URL url;
                    VASTModel vast_model = null;
                    URLConnection connection;
                    DocumentBuilderFactory docBuilderFactory;
                    DocumentBuilder docBuilder;
                    Document doc;
                    try {
                        url = new URL(delivery_link);
                        connection = url.openConnection();
                        docBuilderFactory = DocumentBuilderFactory.newInstance();
                        docBuilder = docBuilderFactory.newDocumentBuilder();
                        docBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
                        doc = docBuilder.parse(connection.getInputStream());
                        doc.getDocumentElement().normalize();

                        vast_model = new VASTModel(doc);

                        if (!vast_model.failedToFill()) {
                            PlayableModel playable_model = new PlayableModel(_context, vast_model, connection_speed_limit);
                            playable_model.load_link = delivery_link;

                            if (isPlayableModelValid(playable_model)) {
                                // The JSON is generated before queueing; a null result means the
                                // model is dropped without being queued or registered with
                                // Capping.
                                String playable_json = playable_model.generateModelJSON();
                                if (playable_json != null) {
                                    playable_models.add(playable_model);
                                    Capping.addCreative(playable_model.VAST_Model.getCreativeId(), AD_TYPE_PLAYABLE);
                                    Capping.addCampaign(playable_model.VAST_Model.getCampaignId(), AD_TYPE_PLAYABLE);
                                    Capping.addGame(playable_model.VAST_Model.getBundleId(), AD_TYPE_PLAYABLE);
                                    Logger.d(TutoAds.TUTO_ADS_TAG, "Type: " + AD_TYPE_PLAYABLE + " cr: " + playable_model.VAST_Model.getCreativeId() + " ca: " + playable_model.VAST_Model.getCampaignId());
                                    TrackEvent.dispatchEvent(playable_model.tracker.getEventLink("ad_loaded"));

                                    EventDispatcher.playableLoaded(playable_json);
                                    failed_to_load_playable = false;
                                } else {
                                    // This failure goes to the model's own base_ad_error tracking
                                    // link rather than the generic error link, since the model and
                                    // its tracker already exist.
                                    String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable model JSONException", vast_model.getVastString(), null, null);
                                    TrackEvent.dispatchEventError(playable_model.tracker.getEventLink("base_ad_error"), error_message);
                                    EventDispatcher.playableError("Playable model JSONException");
                                    failed_to_load_playable = true;
                                }
                            } else {
                                failed_to_load_playable = true;
                            }
                        } else {
                            EventDispatcher.playableNofill();
                            failed_to_load_playable = true;
                        }
                        is_loading_playable = false;
                    } catch (IOException e) {
                        String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable Failed to parse VAST", vast_model != null ? vast_model.getVastString() : null, null, Log.getStackTraceString(e));
                        TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
                        EventDispatcher.playableError("Playable Failed to parse VAST");
                        is_loading_playable = false;
                        failed_to_load_playable = true;
                    } catch (Exception e) {
                        String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable Error while loading", vast_model != null ? vast_model.getVastString() : null, null, Log.getStackTraceString(e));
                        TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
                        EventDispatcher.playableError("Playable Error while loading");
                        is_loading_playable = false;
                        failed_to_load_playable = true;
                    }

                }
            });
            loader_thread.setPriority(Thread.NORM_PRIORITY);
            loader_thread.start();
        }

        // When no load starts, the head model's JSON is generated again and sent, so the listener
        // gets the same kind of payload as after a fresh load.
        if(!is_loading_playable && playable_models.size() > 0){
            EventDispatcher.playableLoaded(playable_models.get(0).generateModelJSON());
        }
    }

    /**
     * Created in Init; panel loading, caching and display are handled by this TutoAdsPanel
     * instance and that class's static fields.
     */
    private static TutoAdsPanel panel_ads;

    /**
     * Builds the panel URL on the caller's thread, including the panel Capping lists, and hands it
     * to TutoAdsPanel.LoadAd; unlike the other formats there is no initialized or in-flight check
     * here.
     */
    public static void LoadPanel(Activity activity, Context context){
        panel_ads.LoadAd(activity, context, getAdLoadURL(context, AD_TYPE_PANEL));
    }
	
	/**
	 * Same flow as LoadRewardedVideo for interstitial video, using AD_TYPE_INTERSTITIAL_VIDEO, its
	 * own list and flags, and isInterstitialVideoModelValid.
	 */
	public static void LoadInterstitialVideo(final Context _context){
        if(canLoadInterstitialVideo()) {
            is_loading_interstitial_video = true;

            Thread loader_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String delivery_link = getAdLoadURL(_context, AD_TYPE_INTERSTITIAL_VIDEO);

                    // Temporary Variable
                    URL url;
                    VASTModel vast_model = null;
                    URLConnection connection;
                    DocumentBuilderFactory docBuilderFactory;
                    DocumentBuilder docBuilder;
                    Document doc;
                    try {
                        url = new URL(delivery_link);
                        connection = url.openConnection();
                        docBuilderFactory = DocumentBuilderFactory.newInstance();
                        docBuilder = docBuilderFactory.newDocumentBuilder();
                        docBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
                        doc = docBuilder.parse(connection.getInputStream());
                        doc.getDocumentElement().normalize();

                        vast_model = new VASTModel(doc);

                        if (!vast_model.failedToFill()) {
                            InterstitialVideoModel interstitial_video_model = new InterstitialVideoModel(_context, vast_model, connection_speed_limit);
                            interstitial_video_model.load_link = delivery_link;

                            // Needs the video file, the image file and a non-empty click link, the
                            // same rule as rewarded video.
                            if (isInterstitialVideoModelValid(interstitial_video_model)) {
                                interstitial_video_models.add(interstitial_video_model);
                                Capping.addCreative(interstitial_video_model.VAST_Model.getCreativeId(), AD_TYPE_INTERSTITIAL_VIDEO);
                                Capping.addCampaign(interstitial_video_model.VAST_Model.getCampaignId(), AD_TYPE_INTERSTITIAL_VIDEO);
                                Capping.addGame(interstitial_video_model.VAST_Model.getBundleId(), AD_TYPE_INTERSTITIAL_VIDEO);
                                Logger.d(TutoAds.TUTO_ADS_TAG, "Type: " + AD_TYPE_INTERSTITIAL_VIDEO + " cr: " + interstitial_video_model.VAST_Model.getCreativeId() + " ca: " + interstitial_video_model.VAST_Model.getCampaignId());
                                TrackEvent.dispatchEvent(interstitial_video_model.tracker.getEventLink("ad_loaded"));

                                EventDispatcher.interstitialVideoLoaded();
                                failed_to_load_interstitial_video = false;
                            } else {
                                failed_to_load_interstitial_video = true;
                            }
                        } else {
                            EventDispatcher.interstitialVideoNoFill();
                            failed_to_load_interstitial_video = true;
                        }
                        is_loading_interstitial_video = false;

                    } catch (IOException e) {
                        Logger.d(TutoAds.TUTO_ADS_TAG, Log.getStackTraceString(e));
                        String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitialVideo", "Interstitial Video Failed to parse VAST", vast_model != null ? vast_model.getVastString() : null, null, Log.getStackTraceString(e));
                        TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
                        EventDispatcher.interstitialVideoError("Interstitial Video Failed to parse VAST");
                        is_loading_interstitial_video = false;
                        failed_to_load_interstitial_video = true;
                    } catch (Exception e) {
                        Logger.d(TutoAds.TUTO_ADS_TAG, Log.getStackTraceString(e));
                        String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitialVideo", "Interstitial Video Error while loading", vast_model != null ? vast_model.getVastString() : null, null, Log.getStackTraceString(e));
                        TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
                        EventDispatcher.interstitialVideoError("Interstitial Video Error while loading");
                        is_loading_interstitial_video = false;
                        failed_to_load_interstitial_video = true;
                    }
                }
            });
            loader_thread.setPriority(Thread.NORM_PRIORITY);
            loader_thread.start();
        }

        // Same trailing check as LoadInterstitial for the interstitial video queue.
        if(!is_loading_interstitial_video && interstitial_video_models.size() > 0){
            EventDispatcher.interstitialVideoLoaded();
        }
    }

    /**
     * Shows the oldest queued interstitial. canShowInterstitial runs first because it also
     * discards an invalid head; the head's links and tracking URLs are then copied into extras for
     * TutoAdsInterstitial, so the activity needs nothing from the queue.
     */
    public static void ShowInterstitial(Context context){
        if(canShowInterstitial()) {
            Intent i = new Intent(context, TutoAdsInterstitial.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such
            // as an application context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("link_to_image", interstitial_models.get(0).getImageLink());
            i.putExtra("click_through", interstitial_models.get(0).getClickThroughLink());
            i.putExtra("click_through_alternative", interstitial_models.get(0).getClickThroughAlternativeLink());
            i.putExtra("event_impression", interstitial_models.get(0).tracker.getEventLink("base_ad_impression"));
            i.putExtra("event_click", interstitial_models.get(0).tracker.getEventLink("base_ad_click"));
            i.putExtra("event_error", interstitial_models.get(0).tracker.getEventLink("base_ad_error"));
            i.putExtra("referrer", interstitial_models.get(0).VAST_Model.getReferrer());
            i.putExtra("production_app_id", interstitial_models.get(0).VAST_Model.getProductionAppId());
            i.putExtra("ad_bundle_id", interstitial_models.get(0).VAST_Model.getBundleId());
            // The head is removed before startActivity here; every extra must already be read by
            // this point, since index 0 now holds the next ad.
            interstitial_models.remove(0);
            context.startActivity(i);
            // startActivity only queues the launch, so this event fires before the activity is on
            // screen.
            EventDispatcher.interstitialOpened();
            // Showing frees a queue slot, so with auto-caching on a refill load starts at once
            // instead of waiting for the loop's next run.
            if(auto_pre_cache_interstitial){
                preLoadInterstitial(context);
            }
        }
    }
	
	 /**
	  * Same pattern as ShowInterstitial for TutoAdsInterstitialVideo, adding video extras and
	  * video progress tracking links; here the head is removed after startActivity and the opened
	  * event.
	  */
	 public static void ShowInterstitialVideo(Context context){
        if(canShowInterstitialVideo()) {
            Intent i = new Intent(context, TutoAdsInterstitialVideo.class);
            // FLAG_ACTIVITY_CLEAR_TOP means that if this activity is already in the task, the
            // activities above it are closed and the existing instance receives the intent.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("link_to_video", interstitial_video_models.get(0).getVideoLink());
            i.putExtra("link_to_image", interstitial_video_models.get(0).getImageLink());
            i.putExtra("video_duration", interstitial_video_models.get(0).getVideoDuration());
            i.putExtra("click_through", interstitial_video_models.get(0).getClickThroughLink());
            i.putExtra("click_through_alternative", interstitial_video_models.get(0).getClickThroughAlternativeLink());
            // Taken from the shared setting, not from the model, so every interstitial video gets
            // the same value in milliseconds.
            i.putExtra("interstitial_video_duration", interstitial_video_duration);
            i.putExtra("video_height", interstitial_video_models.get(0).video_height);
            i.putExtra("video_width", interstitial_video_models.get(0).video_width);
            i.putExtra("event_impression", interstitial_video_models.get(0).tracker.getEventLink("base_ad_impression"));
            i.putExtra("event_click", interstitial_video_models.get(0).tracker.getEventLink("base_ad_click"));
            i.putExtra("event_error", interstitial_video_models.get(0).tracker.getEventLink("base_ad_error"));
            i.putExtra("event_video_start", interstitial_video_models.get(0).tracker.getEventLink("start"));
            i.putExtra("event_video_first_quartile", interstitial_video_models.get(0).tracker.getEventLink("firstQuartile"));
            i.putExtra("event_video_midpoint", interstitial_video_models.get(0).tracker.getEventLink("midpoint"));
            i.putExtra("event_video_third_quartile", interstitial_video_models.get(0).tracker.getEventLink("thirdQuartile"));
            i.putExtra("event_video_completed", interstitial_video_models.get(0).tracker.getEventLink("complete"));
            i.putExtra("event_video_pause", interstitial_video_models.get(0).tracker.getEventLink("pause"));
            i.putExtra("event_video_mute", interstitial_video_models.get(0).tracker.getEventLink("mute"));
            i.putExtra("event_video_fullscreen", interstitial_video_models.get(0).tracker.getEventLink("fullscreen"));
            i.putExtra("referrer", interstitial_video_models.get(0).VAST_Model.getReferrer());
            i.putExtra("production_app_id", interstitial_video_models.get(0).VAST_Model.getProductionAppId());
            i.putExtra("ad_bundle_id", interstitial_video_models.get(0).VAST_Model.getBundleId());
            context.startActivity(i);
            EventDispatcher.interstitialVideoOpened();
            interstitial_video_models.remove(0);
            if(auto_pre_cache_interstitial_video){
                preLoadInterstitialVideo(context);
            }
        }
    }

    /**
     * Same pattern for TutoAdsRewardedVideo with the closeable setting added; the opened event is
     * dispatched before startActivity and the head is removed after it.
     */
    public static void ShowRewardedVideo(Context context){
        if(canShowRewardedVideo()) {
            Intent i = new Intent(context, TutoAdsRewardedVideo.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("link_to_video", rewarded_video_models.get(0).getVideoLink());
            i.putExtra("link_to_image", rewarded_video_models.get(0).getImageLink());
            i.putExtra("video_duration", rewarded_video_models.get(0).getVideoDuration());
            i.putExtra("click_through", rewarded_video_models.get(0).getClickThroughLink());
            i.putExtra("click_through_alternative", rewarded_video_models.get(0).getClickThroughAlternativeLink());
            // A process-wide setting rather than a model field, so it applies to whichever
            // rewarded video is shown next.
            i.putExtra("is_video_closeable", is_video_closeable);
            i.putExtra("video_height", rewarded_video_models.get(0).video_height);
            i.putExtra("video_width", rewarded_video_models.get(0).video_width);
            i.putExtra("event_impression", rewarded_video_models.get(0).tracker.getEventLink("base_ad_impression"));
            i.putExtra("event_click", rewarded_video_models.get(0).tracker.getEventLink("base_ad_click"));
            i.putExtra("event_error", rewarded_video_models.get(0).tracker.getEventLink("base_ad_error"));
            i.putExtra("event_video_start", rewarded_video_models.get(0).tracker.getEventLink("start"));
            i.putExtra("event_video_first_quartile", rewarded_video_models.get(0).tracker.getEventLink("firstQuartile"));
            i.putExtra("event_video_midpoint", rewarded_video_models.get(0).tracker.getEventLink("midpoint"));
            i.putExtra("event_video_third_quartile", rewarded_video_models.get(0).tracker.getEventLink("thirdQuartile"));
            i.putExtra("event_video_completed", rewarded_video_models.get(0).tracker.getEventLink("complete"));
            i.putExtra("event_video_pause", rewarded_video_models.get(0).tracker.getEventLink("pause"));
            i.putExtra("event_video_mute", rewarded_video_models.get(0).tracker.getEventLink("mute"));
            i.putExtra("event_video_fullscreen", rewarded_video_models.get(0).tracker.getEventLink("fullscreen"));
            i.putExtra("referrer", rewarded_video_models.get(0).VAST_Model.getReferrer());
            i.putExtra("production_app_id", rewarded_video_models.get(0).VAST_Model.getProductionAppId());
            i.putExtra("ad_bundle_id", rewarded_video_models.get(0).VAST_Model.getBundleId());
            EventDispatcher.rewardedVideoOpened();
            context.startActivity(i);
            rewarded_video_models.remove(0);
            if(auto_pre_cache_rewarded_video){
                preLoadRewardedVideo(context);
            }
        }
    }

    /**
     * Delegates to the TutoAdsPanel instance; the animate flag is passed through unchanged.
     */
    public static void ShowPanel(Activity activity, Context context, boolean animate){
        panel_ads.ShowAd(activity, context, animate);
    }

    /**
     * Delegates to the TutoAdsPanel instance in the same way as ShowPanel.
     */
    public static void HidePanel(Activity activity, Context context, boolean animate){
        panel_ads.HideAd(activity, context, animate);
    }

    /**
     * Looks up a resource id by name and type in the app's own package; Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    private final static int getResource(Context context, String resName, String type) {
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }

    ///// Auto Pre Loading Methods /////

    public static void autoPreLoadInterstitials(final Context _context, boolean mode) {
        // Turns the interstitial loop on or off. With true it posts a runnable that starts a load
        // while the queue is below the limit and reposts itself. Example with limit 2 and default
        // delays: empty queue and last load fine, so a load starts and the next run is in 5 s;
        // once two ads are queued, runs come every 20 s; after a failed load they come every 60 s.
        // With false it only clears the switch, and the loop stops at its next run.
        auto_pre_cache_interstitial = mode;
        if(auto_pre_cache_interstitial){
            interstitial_pre_cache_running = true;
            // The runnable reposts itself through this, so each call with mode true creates one
            // chain of posts.
            final Runnable mRunnable = new Runnable() {
                public void run() {
                    // Checked on each run, so a switch turned off ends the chain without the
                    // pending post having to be removed.
                    if(auto_pre_cache_interstitial) {
                        // The size is checked before the load; preLoad may still start nothing if
                        // a load is in flight, and the loop then just waits the chosen delay.
                        if(interstitial_models.size() < cache_interstitial_limit) {
                            preLoadInterstitial(_context);
                            // Calculate if it has to check again.
                            if(!failed_to_load_interstitial) {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        } else {
                            if(!failed_to_load_interstitial) {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            // The first run is posted with no delay, so a load can start on the handler's next
            // pass.
            mHandler.post(mRunnable);
        }
    }

    public static void autoPreLoadInterstitialVideo(final Context _context, boolean mode) {
        // Same loop as autoPreLoadInterstitials for interstitial video, using its own switch,
        // limit and failure flag.
        auto_pre_cache_interstitial_video = mode;
        if(auto_pre_cache_interstitial_video){
            interstitial_video_pre_cache_running = true;
            final Runnable mRunnable = new Runnable() {
                public void run() {
                    if(auto_pre_cache_interstitial_video) {
                        if(interstitial_video_models.size() < cache_interstitial_video_limit) {
                            preLoadInterstitialVideo(_context);
                            // Calculate if it has to check again.
                            if(!failed_to_load_interstitial_video) {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        } else {
                            if(!failed_to_load_interstitial_video) {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            mHandler.post(mRunnable);
        }
    }

    public static void autoPreLoadRewardedVideo(final Context _context, boolean mode) {
        // Same loop as autoPreLoadInterstitials for rewarded video, using its own switch, limit
        // and failure flag.
        auto_pre_cache_rewarded_video = mode;
        if(auto_pre_cache_rewarded_video){
            rewarded_video_pre_cache_running = true;
            final Runnable mRunnable = new Runnable() {
                public void run() {
                    if(auto_pre_cache_rewarded_video) {
                        if(rewarded_video_models.size() < cache_rewarded_video_limit) {
                            preLoadRewardedVideo(_context);
                            // Calculate if it has to check again.
                            if(!failed_to_load_rewarded_video) {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        } else {
                            if(!failed_to_load_rewarded_video) {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            mHandler.post(mRunnable);
        }
    }

    public static void autoPreLoadPlayable(final Context _context, boolean mode) {
        // Same loop as autoPreLoadInterstitials for playables, using its own switch, limit and
        // failure flag.
        auto_pre_cache_playable = mode;
        if(auto_pre_cache_playable){
            playable_pre_cache_running = true;
            final Runnable mRunnable = new Runnable() {
                public void run() {
                    if(auto_pre_cache_playable) {
                        if(playable_models.size() < cache_playable_limit) {
                            preLoadPlayable(_context);
                            // Calculate if it has to check again.
                            if(!failed_to_load_playable) {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        } else {
                            if(!failed_to_load_playable) {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            mHandler.post(mRunnable);
        }
    }

    public static void autoPreLoadPanel(final Context _context, boolean mode) {
        // The switch and running flag live in this class, while the queue, limit and failure flag
        // the loop reads are TutoAdsPanel's statics.
        auto_pre_cache_panel = mode;
        if(auto_pre_cache_panel){
            panel_pre_cache_running = true;
            // Same schedule as the interstitial loop, applied to TutoAdsPanel's cache.
            final Runnable mRunnable = new Runnable() {
                public void run() {
                    if(auto_pre_cache_panel) {
                        // Unlike the other loops there is no in-flight check here, so each run
                        // below the limit calls LoadPanel directly.
                        if(TutoAdsPanel.loaded_models.size() < TutoAdsPanel.cache_limit) {
                            // The load needs no activity; LoadVAST does not use it.
                            LoadPanel(null, _context);
                            if(!TutoAdsPanel.failed_to_load) {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        } else {
                            if(!TutoAdsPanel.failed_to_load) {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            } else {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            mHandler.post(mRunnable);
        }
    }

    /**
     * Repeats every 10 s for the life of the process: in the foreground it restarts any cleared
     * loop, in the background it clears them all.
     */
    public static void appInForegroundRunnable(final Context _context) {
        final Runnable mRunnable = new Runnable() {
            public void run() {
                if(Data.inForeground(_context)){
                    resumeAdPreCache(_context);
                } else {
                    pauseAdPreCache();
                }
                // The repost comes after pauseAdPreCache, so clearing the handler does not stop
                // this check itself; it keeps running in the background and restarts the loops on
                // return.
                mHandler.postDelayed(this, 10000);
            }
        };
        // Each call starts an independent chain; Init is the caller in this file.
        mHandler.post(mRunnable);
    }

    /**
     * Loader threads that have already started are not handler posts, so a load in progress still
     * finishes and queues its ad. When called from outside the foreground check, the clear also
     * removes that check's pending post.
     */
    public static void pauseAdPreCache() {
        // Clears every pending runnable on the shared handler, which stops all five auto-load
        // loops at once. The flags below are reset so that resumeAdPreCache will start them again.
        mHandler.removeCallbacksAndMessages(null);
        interstitial_pre_cache_running = false;
		interstitial_video_pre_cache_running = false;
        rewarded_video_pre_cache_running = false;
        playable_pre_cache_running = false;
        panel_pre_cache_running = false;
    }

    /**
     * Only loops whose switch is on and whose running flag is off are restarted, so calling this
     * every 10 s while in the foreground does not add duplicate loops; each restarted loop runs at
     * once.
     */
    public static void resumeAdPreCache(Context context) {
        if(auto_pre_cache_interstitial && !interstitial_pre_cache_running){
            autoPreLoadInterstitials(context, auto_pre_cache_interstitial);
        }
        if(auto_pre_cache_rewarded_video && !rewarded_video_pre_cache_running){
            autoPreLoadRewardedVideo(context, auto_pre_cache_rewarded_video);
        }
        if(auto_pre_cache_playable && !playable_pre_cache_running){
            autoPreLoadPlayable(context, auto_pre_cache_playable);
        }
		if(auto_pre_cache_interstitial_video && !interstitial_video_pre_cache_running){
            autoPreLoadInterstitialVideo(context, auto_pre_cache_interstitial_video);
        }
        if(auto_pre_cache_panel && !panel_pre_cache_running){
            autoPreLoadPanel(context, auto_pre_cache_panel);
        }
    }

    ///// Setter Methods /////

    public static void setConnectionLimit(int speed_limit) {
        // Read when each model is constructed, so only loads that start after this call use the
        // new value.
        connection_speed_limit = speed_limit;
    }

    /**
     * Checks the switch again because ShowInterstitial calls this directly; LoadInterstitial's own
     * guard still applies after it.
     */
    private static void preLoadInterstitial(Context context){
        if(auto_pre_cache_interstitial) {
            LoadInterstitial(context);
        }
    }

    private static void preLoadInterstitialVideo(Context context){
        if(auto_pre_cache_interstitial_video) {
            LoadInterstitialVideo(context);
        }
    }

    private static void preLoadRewardedVideo(Context context){
        if(auto_pre_cache_rewarded_video) {
            LoadRewardedVideo(context);
        }
    }

    private static void preLoadPlayable(Context context){
        if(auto_pre_cache_playable) {
            LoadPlayable(context);
        }
    }

    /**
     * Milliseconds; each loop reads the delay when it reposts, so a change takes effect from that
     * loop's next scheduling.
     */
    public static void setAutoCacheDelaySuccess(int delay){
        auto_cache_delay_success = delay;
    }

    /**
     * Used only when the queue is already at its limit and the last load did not fail.
     */
    public static void setAutoCacheDelayIdle(int delay){
        auto_cache_delay_idle = delay;
    }

    /**
     * Used after any failed load, full queue or not, so it is the retry interval after no-fill or
     * errors.
     */
    public static void setAutoCacheDelayFailed(int delay){
        auto_cache_delay_failed = delay;
    }
    
    /**
     * Lowering the limit below the current queue size drops nothing; loads are simply refused
     * until shows shrink the queue below the new limit.
     */
    public static void setInterstitialCacheLimit(int limit){
        cache_interstitial_limit = limit;
    }

    /**
     * Takes seconds and stores milliseconds; for example 7 becomes 7000, which is sent with every
     * later interstitial video show.
     */
    public static void setInterstitialVideoDuration(int duration){
        interstitial_video_duration = duration;
        interstitial_video_duration = interstitial_video_duration*1000;
    }

    public static void setRewardedVideoCacheLimit(int limit){
        cache_rewarded_video_limit = limit;
    }
	
	 public static void setInterstitialVideoCacheLimit(int limit){
        cache_interstitial_video_limit = limit;
    }

    public static void setPlayableCacheLimit(int limit){
        cache_playable_limit = limit;
    }

    /**
     * Writes TutoAdsPanel's static limit, which autoPreLoadPanel compares against the panel queue.
     */
    public static void setPanelCacheLimit(int limit){
        TutoAdsPanel.cache_limit = limit;
    }

    /**
     * Read each time a load URL is built; getAdLoadURL appends a path that starts with '/', so a
     * value ending in '/' produces a double slash.
     */
    public static void setConfigUrl(String url){
        ad_server_url = url;
    }

    //// Validation Methods ////

    private static boolean canLoadInterstitial(){
        // True only after Init, with no request in flight, and with the queue below its limit.
        // Example: limit 2, one queued, idle gives true; two queued gives false.
        if(!initialized){
            return false;
        }
        return !is_loading_interstitial && cache_interstitial_limit > interstitial_models.size();
    }

    /**
     * The other canLoad methods apply the same three conditions to their own flags, lists and
     * limits.
     */
    private static boolean canLoadRewardedVideo(){
        if(!initialized){
            return false;
        }
        return !is_loading_rewarded_video && cache_rewarded_video_limit > rewarded_video_models.size();
    }

    private static boolean canLoadInterstitialVideo(){
        if(!initialized){
            return false;
        }
        return !is_loading_interstitial_video && cache_interstitial_video_limit > interstitial_video_models.size();
    }

    private static boolean canLoadPlayable(){
        if(!initialized){
            return false;
        }
        return !is_loading_playable && cache_playable_limit > playable_models.size();
    }

    /**
     * Returns true only when the head exists and passes validation again, since a cached file may
     * have gone since load. An invalid head is removed, one per call, and validation has already
     * reported why; the not-loaded event fires only when the queue was empty. Example: queue
     * [invalid, valid] gives false and drops the first, and the next call shows the second.
     */
    private static boolean canShowInterstitial(){
        if(interstitial_models.size() > 0 && isInterstitialModelValid(interstitial_models.get(0))){
            return true;
        } else {
            if(interstitial_models.size() > 0) {
                interstitial_models.remove(0);
            } else {
                EventDispatcher.interstitialError("Interstitial not loaded");
            }
            return false;
        }
    }

    /**
     * Unlike canShowInterstitial, the not-loaded error event fires both for an empty queue and
     * after dropping an invalid head.
     */
    private static boolean canShowRewardedVideo(){
        if(rewarded_video_models.size() > 0 && isRewardedVideoModelValid(rewarded_video_models.get(0))){
            return true;
        } else {
            if(rewarded_video_models.size() > 0) {
                rewarded_video_models.remove(0);
            }
            EventDispatcher.rewardedVideoError("Rewarded video not loaded");
            return false;
        }
    }

    /**
     * Same behaviour as canShowRewardedVideo for the interstitial video queue.
     */
    private static boolean canShowInterstitialVideo(){
        if(interstitial_video_models.size() > 0 && isInterstitialVideoModelValid(interstitial_video_models.get(0))){
            return true;
        } else {
            if(interstitial_video_models.size() > 0) {
                interstitial_video_models.remove(0);
            }
            EventDispatcher.interstitialVideoError("Interstitial video not loaded");
            return false;
        }
    }

    /////// Generate URL Methods /////////

    private static String getAdLoadURL(Context context, int ad_type){
        // Builds server + /v2/load/ + a type path ending in '?', then the shared parameters, then
        // Capping's creative and campaign lists for that type. An unknown type gets no path and no
        // '?', so the parameters follow /v2/load/ directly.
        String load_link = ad_server_url + "/v2/load/";
        switch(ad_type){
            case AD_TYPE_INTERSTITIAL:
                load_link += "interstitial?";
                break;
            case AD_TYPE_VIDEO:
                load_link += "video?";
                break;
            case AD_TYPE_PLAYABLE:
                load_link += "playable?";
                break;
            case AD_TYPE_PANEL:
                load_link += "panel?";
                break;
			case AD_TYPE_INTERSTITIAL_VIDEO:
                load_link += "interstitial_video?";
                break;
        }
        // The parameters begin right after the '?' added above, which is why getURLParameters
        // starts without '&'.
        load_link += getURLParameters(context, ad_type);
        load_link += Capping.getCreativeList(ad_type);
        load_link += Capping.getCampaignList(ad_type);
        // Capped at 2000 characters; the Capping lists come last, so they are the first part cut,
        // and a cut can end mid-value. Example: a 2150-character link keeps only its first 2000
        // characters.
        if(load_link.length() > 2000){
            load_link = load_link.substring(0, 2000);
        }
        Logger.d(TutoAds.TUTO_ADS_TAG, load_link);
        return load_link;
    }

    /**
     * Each value from Data is appended as returned, while the two app lists were URL-encoded in
     * Init. Capping's game list for this type is inserted between bundle_ids and
     * bundle_ids_versions.
     */
    private static String getURLParameters(Context context, int ad_type){
        String load_link = "bundle_id=" + Data.getBundleID(context);
        load_link += "&platform=" + Data.getPlatformName();
        load_link += "&app_id=" + Data.getProductionID(context);
        load_link += "&app_version=" + Data.getAppVersion(context);
        load_link += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
        load_link += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;
        load_link += "&screen_h=" + Data.getScreenHeight(context);
        load_link += "&screen_w=" + Data.getScreenWidth(context);
        load_link += "&screen_dpi=" + Data.getScreenDPI(context);
        load_link += "&bundle_ids=" + game_list;
        load_link += Capping.getGameList(ad_type);
        load_link += "&bundle_ids_versions=" + game_version_list;
        return load_link;
    }

    /**
     * Checks in order: image path set, file present and not a directory, click-through link
     * non-empty. The first failed check sends an error report to the model's base_ad_error link
     * and fires interstitialError. It runs both when loading and before showing, so a file deleted
     * in between makes the show fail.
     */
    private static boolean isInterstitialModelValid(InterstitialModel interstitial_model){
        if(interstitial_model.getImageLink() != null){
            File image_file = new File(interstitial_model.getImageLink());
            if(image_file.exists()){
                // Existence is already known here, so the else branch below runs only when the
                // path is a directory.
                if(image_file.exists() && !image_file.isDirectory()){
                    if(interstitial_model.getClickThroughLink() == null || interstitial_model.getClickThroughLink().equals("")){
                        invalidVastModelError(interstitial_model, "isInterstitialModelValid", "Interstitial click link is null or empty");
                        EventDispatcher.interstitialError("Interstitial click link is null or empty");
                        return false;
                    }
                    return true;
                } else {
                    invalidVastModelError(interstitial_model, "isInterstitialModelValid", "Interstitial Image does not exist");
                    EventDispatcher.interstitialError("Interstitial Image does not exist");
                    return false;
                }
            } else {
                invalidVastModelError(interstitial_model, "isInterstitialModelValid", "Interstitial Image does not exist");
                EventDispatcher.interstitialError("Interstitial Image does not exist");
                return false;
            }
        } else {
            invalidVastModelError(interstitial_model, "isInterstitialModelValid", "Interstitial Image link is null");
            EventDispatcher.interstitialError("Interstitial Image link is null");
            return false;
        }
    }

    /**
     * Checks in order: video path set, video file present and not a directory, image path set,
     * image file present and not a directory, click-through link non-empty. Each failure reports
     * to the model's base_ad_error link and fires rewardedVideoError with a message naming the
     * step.
     */
    private static boolean isRewardedVideoModelValid(RewardedVideoModel rewarded_video_model){
        if(rewarded_video_model.getVideoLink() != null){
            File video_file = new File(rewarded_video_model.getVideoLink());
            if(video_file.exists()){
                if(video_file.exists() && !video_file.isDirectory()){
                    if(rewarded_video_model.getImageLink() != null){
                        File image_file = new File(rewarded_video_model.getImageLink());
                        if(image_file.exists()){
                            if(image_file.exists() && !image_file.isDirectory()) {
                                if(rewarded_video_model.getClickThroughLink() == null || rewarded_video_model.getClickThroughLink().equals("")){
                                    invalidVastModelError(rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video click link is null or empty");
                                    EventDispatcher.rewardedVideoError("Rewarded Video click link is null or empty");
                                    return false;
                                }
                                return true;
                            } else {
                                invalidVastModelError(rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video image file does not exist");
                                EventDispatcher.rewardedVideoError("Rewarded Video image file does not exist");
                                return false;
                            }
                        } else {
                            invalidVastModelError(rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video image file does not exist");
                            EventDispatcher.rewardedVideoError("Rewarded Video image file does not exist");
                            return false;
                        }
                    } else {
                        invalidVastModelError(rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video image link is null");
                        EventDispatcher.rewardedVideoError("Rewarded Video image link is null");
                        return false;
                    }
                } else {
                    invalidVastModelError(rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video file does not exist");
                    EventDispatcher.rewardedVideoError("Rewarded Video file does not exist");
                    return false;
                }
            } else {
                invalidVastModelError(rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video file does not exist");
                EventDispatcher.rewardedVideoError("Rewarded Video file does not exist");
                return false;
            }
        } else {
            invalidVastModelError(rewarded_video_model, "isRewardedVideoModelValid", "Rewarded Video link is null");
            EventDispatcher.rewardedVideoError("Rewarded Video link is null");
            return false;
        }
    }

    /**
     * Same checks and order as isRewardedVideoModelValid, reported through interstitialVideoError.
     */
    private static boolean isInterstitialVideoModelValid(InterstitialVideoModel interstitial_video_model){
        if(interstitial_video_model.getVideoLink() != null){
            File video_file = new File(interstitial_video_model.getVideoLink());
            if(video_file.exists()){
                if(video_file.exists() && !video_file.isDirectory()){
                    if(interstitial_video_model.getImageLink() != null){
                        File image_file = new File(interstitial_video_model.getImageLink());
                        if(image_file.exists()){
                            if(image_file.exists() && !image_file.isDirectory()){
                                if(interstitial_video_model.getClickThroughLink() == null || interstitial_video_model.getClickThroughLink().equals("")) {
                                    invalidVastModelError(interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video click link is null or empty");
                                    EventDispatcher.interstitialVideoError("Interstitial Video click link is null or empty");
                                    return false;
                                }
                                return true;
                            } else {
                                invalidVastModelError(interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video image file does not exist");
                                EventDispatcher.interstitialVideoError("Interstitial Video image file does not exist");
                                return false;
                            }
                        } else {
                            invalidVastModelError(interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video image file does not exist");
                            EventDispatcher.interstitialVideoError("Interstitial Video image file does not exist");
                            return false;
                        }
                    } else {
                        invalidVastModelError(interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video image link is null");
                        EventDispatcher.interstitialVideoError("Interstitial Video image link is null");
                        return false;
                    }
                } else {
                    invalidVastModelError(interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video file does not exist");
                    EventDispatcher.interstitialVideoError("Interstitial Video file does not exist");
                    return false;
                }
            } else {
                invalidVastModelError(interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video file does not exist");
                EventDispatcher.interstitialVideoError("Interstitial Video file does not exist");
                return false;
            }
        } else {
            invalidVastModelError(interstitial_video_model, "isInterstitialVideoModelValid", "Interstitial Video link is null");
            EventDispatcher.interstitialVideoError("Interstitial Video link is null");
            return false;
        }
    }

    /**
     * Checks the playable file, then a non-empty click-through link, then a non-empty alternative
     * click-through link; only playables require the alternative link. Failures report to the
     * model's base_ad_error link and fire playableError.
     */
    private static boolean isPlayableModelValid(PlayableModel playable_model){
        if(playable_model.getPlayableLink() != null){
            File playable_file = new File(playable_model.getPlayableLink());
            if(playable_file.exists()){
                if(playable_file.exists() && !playable_file.isDirectory()){
                    if(playable_model.getClickThroughLink() != null && !playable_model.getClickThroughLink().equals("")){
                        if(playable_model.getClickThroughAlternativeLink() != null && !playable_model.getClickThroughAlternativeLink().equals("")) {
                            return true;
                        } else {
                            invalidVastModelError(playable_model, "isPlayableModelValid", "Click Alternative Link is null or empty");
                            EventDispatcher.playableError("Click Alternative Link is null or empty");
                            return false;
                        }
                    } else {
                        invalidVastModelError(playable_model, "isPlayableModelValid", "Click Link is null or empty");
                        EventDispatcher.playableError("Click Link is null or empty");
                        return  false;
                    }
                } else {
                    invalidVastModelError(playable_model, "isPlayableModelValid", "Playable file does not exist");
                    EventDispatcher.playableError("Playable file does not exist");
                    return false;
                }
            } else {
                invalidVastModelError(playable_model, "isPlayableModelValid", "Playable file does not exist");
                EventDispatcher.playableError("Playable file does not exist");
                return false;
            }

        } else {
            invalidVastModelError(playable_model, "isPlayableModelValid", "Playable File link is null");
            EventDispatcher.playableError("Playable File link is null");
            return false;
        }
    }

    ///// Destroy Methods ////

    private static void DeleteFileRecursive(File fileOrDirectory) {
        // Deletes children depth-first before the directory itself, since File.delete does not
        // remove a non-empty directory. A missing path is not a directory, and delete then just
        // returns false; every return value is ignored.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteFileRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    ///// JS CALLBACKS /////

    public static void PlayableCompleted(JSONObject messagejson){
        // Fires the impression link of each queued playable whose ID equals the message's id, so
        // for playables completion is what counts as an impression.
        try {
            for(int i=0;i<playable_models.size();i++) {
                // The id is read inside the loop, so a message without id raises JSONException,
                // and gets reported, only when at least one playable is queued.
                String id = messagejson.getString("id");
                if(playable_models.get(i).getID().equals(id)) {
                    TrackEvent.dispatchEvent(playable_models.get(i).tracker.getEventLink("base_ad_impression"));
                }
            }
        } catch (JSONException e) {
            String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableCompleted", "JSONException", null, null, Log.getStackTraceString(e));
            TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
        }
    }

    /**
     * Removes the queued playable whose ID matches and deletes its file in the background; this is
     * how a playable leaves the queue, as this class has no Show method for it.
     */
    public static void PlayableRelease(JSONObject messagejson){
        try {
            for(int i=0;i<playable_models.size();i++) {
                String id = messagejson.getString("id");
                if(playable_models.get(i).getID().equals(id)) {
                    // The path is copied before the model leaves the list. The file is then
                    // deleted on a separate thread at the lowest priority so the
                    // caller does not wait on disk I/O.
                    final String _file_link = playable_models.get(i).getPlayableLink();
                    Thread delete_thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File playable_file = new File(_file_link);
                            playable_file.delete();
                        }
                    });
                    delete_thread.setPriority(Thread.MIN_PRIORITY);
                    delete_thread.start();
                    // Removal happens after the thread starts; the thread holds only the copied
                    // path, not the model.
                    playable_models.remove(i);
                }
            }
        } catch (JSONException e) {
            String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableRelease", "JSONException", null, null, Log.getStackTraceString(e));
            TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
        }
    }

    /**
     * Forwards the message's msg text to the matching playable's base_ad_error link; msg is read
     * only for a match, so a missing msg raises JSONException only then.
     */
    public static void PlayableReportError(JSONObject messagejson){
        try {
            for(int i=0;i<playable_models.size();i++) {
                String id = messagejson.getString("id");
                if(playable_models.get(i).getID().equals(id)) {
                    TrackEvent.dispatchEventError(playable_models.get(i).tracker.getEventLink("base_ad_error"), messagejson.getString("msg"));
                }
            }
        } catch (JSONException e) {
            String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableReportError", "JSONException", null, null, Log.getStackTraceString(e));
            TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
        }
    }

    /**
     * Fires the click tracking link of the matching playable; no activity is opened here.
     */
    public static void PlayableClicked(JSONObject messagejson){
        try {
            for(int i=0;i<playable_models.size();i++) {
                String id = messagejson.getString("id");
                if(playable_models.get(i).getID().equals(id)) {
                    TrackEvent.dispatchEvent(playable_models.get(i).tracker.getEventLink("base_ad_click"));
                }
            }
        } catch (JSONException e) {
            String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableClicked", "JSONException", null, null, Log.getStackTraceString(e));
            TrackEvent.dispatchEventError(getErrorEventLink(), error_message);
        }
    }

    /**
     * Before Init this returns the base URL without the app parameters.
     */
    public static String getErrorEventLink(){
        if(error_event_link == null){
            return BASE_ERROR_EVENT;
        }
        return error_event_link;
    }

    /**
     * Affects only rewarded videos shown after the call, since the value is read when the intent
     * is built.
     */
    public static void setCloseableVideo(Boolean is_closeable) {
        is_video_closeable = is_closeable;
    }


    ///// Errors ////
    private static void generateErrorLink(Context context){
        // The query values are appended as Data returns them, without URL encoding; the result
        // replaces any earlier link each time Init runs.
        error_event_link = BASE_ERROR_EVENT;
        error_event_link += "?production_app_id=" + Data.getProductionID(context);
        error_event_link += "&app_version=" + Data.getAppVersion(context);
        error_event_link += "&platform=" + Data.getPlatformName();
        error_event_link += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
        error_event_link += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;
    }

    /**
     * Reports a model that failed validation: the VAST text is included when available, no stack
     * trace is sent, and the report goes to the model's own base_ad_error tracking link rather
     * than the generic error link.
     */
    private static void invalidVastModelError(AdBaseModel model, String function, String error){
        String error_message = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, function, error, (model != null && model.VAST_Model != null) ? model.VAST_Model.getVastString() : null, null, null);
        TrackEvent.dispatchEventError(model.tracker.getEventLink("base_ad_error"), error_message);
    }

}
