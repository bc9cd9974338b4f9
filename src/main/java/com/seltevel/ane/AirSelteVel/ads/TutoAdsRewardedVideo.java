/*
 * Plays an ad video from a local file in a full-screen activity using ExoPlayer. A progress bar
 * and a seconds countdown are shown, the footer can be hidden by tapping, and an install button
 * opens a store link. When playback ends, an end screen with the ad image replaces the layout.
 * When hardware codecs are flagged as unsupported, or playback lags far behind wall-clock time, a
 * static image with a 15-second countdown is shown instead, and a close button appears when it
 * runs out. Two Handler loops on the main thread share the flags paused, completed and
 * is_pop_up_visible, the elapsed_time counter and ad_last_update_timestamp with the lifecycle
 * callbacks. closeAd reports the close once and deletes both media files.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.providers.DataManager;
import com.seltevel.ane.AirSelteVel.utils.Data;

import java.io.File;
import java.util.List;

public class TutoAdsRewardedVideo extends Activity {
    private RelativeLayout root_layout;
    private ImageView btn_install,footer_bar,loader,pop_up_bg,pop_up,pop_up_btn_close,pop_up_btn_continue,
            btn_close_wob;
    ImageView btn_close, btn_close_bg;
    private TextView progress_text;
    private ProgressBar progress_bar;

    /**
     * Every string here comes from the launching Intent's extras. The two links are local file
     * paths, and the url_ fields are the store link and the web link used by openStore.
     */
    private String link_to_video,link_to_image,url_store,url_web,
            event_error,event_impression,event_click,event_video_start,event_video_first_quartile,event_video_midpoint,
            event_video_third_quartile,event_video_completed,event_video_pause,event_video_mute,event_video_fullscreen,
            referrer,ad_bundle_id;

    /**
     * video_width and video_height stay -1 when the extras are absent, which makes
     * recalculateVideoFrame keep the view's existing layout.
     */
    private int duration,video_width,video_height,production_app_id;
    /**
     * This is the number of one-second paused ticks, counted only while the app reports it is in
     * the foreground, before the ad gives up. That is about 150 seconds.
     */
    private static final int KILL_COUNTER=150;

    private Handler handler;

    private SimpleExoPlayer player;
    private PlayerView player_view;

    private boolean supports_hardware_codecs, loader_deinitialized,
    closed=false, is_pop_up_visible=false;

    /**
     * ad_last_update_timestamp is the wall-clock millisecond mark of the last loop tick, and
     * elapsed_time grows by the gap since it. paused_position is the playback position saved in
     * onPause and restored in onResume.
     */
    private long ad_last_update_timestamp,paused_position;

    private float paused_volume;

    /**
     * Written by the decodeAdImage thread and read by showEndScreen on the UI thread. It stays
     * null if decoding has not finished or has failed.
     */
    private Bitmap ad_image;

    /**
     * paused mirrors onPause and onResume and is read by both progress loops. completed stops the
     * loops from rescheduling themselves and allows closing with the back key.
     */
    private Boolean paused,footer_visible,completed,
            is_video_closeable;

    /**
     * Milliseconds of unpaused wall-clock time counted by the active progress loop.
     */
    private double elapsed_time;

    /**
     * Reset to 0 by both onPause and onResume, so the paused timeout always counts from the latest
     * lifecycle change.
     */
    private int current_kill_count;

    /**
     * Length of the image-only countdown in milliseconds.
     */
    private static final int DEFAULT_INTERSTITIAL_TIME =15000;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {

        super.onCreate(_savedInstanceState);

        handler = new Handler();
        footer_visible = true;
        loader_deinitialized= false;
        completed =false;
        paused_volume =1.0f;
        elapsed_time =0.0;

        // All ad parameters are read from Intent extras before any layout is built, because
        // initPlayer and the layout choice depend on them.
        supports_hardware_codecs = Data.supports_hardware_codecs;
        link_to_video = getIntent().getStringExtra("link_to_video");
        link_to_image = getIntent().getStringExtra("link_to_image");
        url_store = getIntent().getStringExtra("click_through");
        url_web = getIntent().getStringExtra("click_through_alternative");

        duration = getIntent().getIntExtra("video_duration", 30);

        event_error = getIntent().getStringExtra("event_error");
        event_impression = getIntent().getStringExtra("event_impression");
        event_click = getIntent().getStringExtra("event_click");
        event_video_start = getIntent().getStringExtra("event_video_start");
        event_video_first_quartile = getIntent().getStringExtra("event_video_first_quartile");
        event_video_midpoint = getIntent().getStringExtra("event_video_midpoint");
        event_video_third_quartile = getIntent().getStringExtra("event_video_third_quartile");
        event_video_completed = getIntent().getStringExtra("event_video_completed");
        event_video_pause = getIntent().getStringExtra("event_video_pause");
        event_video_mute = getIntent().getStringExtra("event_video_mute");
        event_video_fullscreen = getIntent().getStringExtra("event_video_fullscreen");

        // A closeable video shows the close button that opens the pop-up and hides the countdown
        // text.
        is_video_closeable= getIntent().getBooleanExtra("is_video_closeable",false);
        video_height= getIntent().getIntExtra("video_height",-1);
        video_width= getIntent().getIntExtra("video_width",-1);

        // The production_app_id extra must be a decimal integer string, because parseInt throws on
        // null or non-numeric input.
        production_app_id= Integer.parseInt(getIntent().getStringExtra("production_app_id"));
        referrer=getIntent().getStringExtra("referrer");
        ad_bundle_id=getIntent().getStringExtra("ad_bundle_id");

        // Without hardware codecs the video path is skipped entirely and the image countdown is
        // used.
        if(supports_hardware_codecs){
            // The layout must be inflated before initPlayer, which inserts the PlayerView into
            // root_layout. setContentView must come before the findViewById lookups below.
            initLayout(true);
            initPlayer();
            setContentView(root_layout);
            progress_bar  =(ProgressBar)findViewById(this.getResource("rewarded_video_default_progress_bar","id"));
            progress_text =(TextView)findViewById(this.getResource("rewarded_video_default_progress_text","id"));

            footer_bar    =(ImageView)findViewById(this.getResource("rewarded_video_default_footer_bar","id"));
            btn_install   =(ImageView)findViewById(this.getResource("rewarded_video_default_btn_install","id"));
            loader        =(ImageView)findViewById(getResource("rewarded_video_default_loader","id"));
            // This must run after progress_text is found, since a closeable video hides it.
            initCloseableVideo();
            progress_bar.setProgress(0);


            // Baseline for the first elapsed_time increment of the video loop.
            ad_last_update_timestamp = System.currentTimeMillis();
            // The image is decoded off the UI thread now, so the end screen can usually show it
            // without decoding a file at that moment.
            decodeAdImage();
            startObjPulsate(btn_install);
        }else{
            initRewardedInterstitial();

        }
    }

    /**
     * initPlayer prepares the player paused, and playback begins here once the activity is
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(player!=null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Hides the loading overlay once, the first time the playback position moves past 0.
     * loader_deinitialized keeps later ticks from repeating the work.
     */
    private void deinitializeLoader(){
        if(!loader_deinitialized && (loader!= null) && (player!= null)) {
            if (player.getContentPosition() > 0) {
                loader_deinitialized= true;
                loader.setClickable(false);
                loader.setFocusable(false);
                loader.setVisibility(View.INVISIBLE);
            }
        }
    }




    /**
     * Builds the image-only layout and starts the 15-second countdown. It is used at launch when
     * codecs are unsupported, and from the video loop after a render issue, in which case it
     * replaces the video layout.
     */
    private void initRewardedInterstitial(){
        initLayout(false);
        setContentView(root_layout);

        ImageView ad_image = (ImageView)findViewById(getResource("rewarded_video_end_screen_default_ad_image", "id"));
        btn_close          = (ImageView)findViewById(getResource("rewarded_video_end_screen_default_btn_close", "id"));
        btn_close_bg       = (ImageView)findViewById(getResource("rewarded_video_end_screen_default_btn_close_bg", "id"));
        progress_bar       = (ProgressBar)findViewById(this.getResource("rewarded_video_default_progress_bar","id"));
        progress_text      = (TextView)findViewById(this.getResource("rewarded_video_default_progress_text","id"));


        // Any missing view ends the ad with an error report rather than a crash in the countdown
        // loop.
        if(btn_close==null || btn_close_bg==null || progress_bar ==null || progress_text==null){
            EventDispatcher.rewardedVideoError("btn_close, btn_close_bg, progress_bar or progress_text is null");
            finish();
            return;
        }

        progress_bar.setProgress(0);
        btn_close.setVisibility(View.INVISIBLE);
        btn_close_bg.setVisibility(View.INVISIBLE);

        // Decoded synchronously on the UI thread, unlike decodeAdImage.
        ad_image.setImageBitmap(BitmapFactory.decodeFile(link_to_image));
        ad_last_update_timestamp = System.currentTimeMillis();
        // Starts update_interstitial_ad_progress, which reschedules itself every second until the
        // countdown completes.
        handler.post(update_interstitial_ad_progress);
    }

    /**
     * Picks one of four layouts, phone or tablet crossed with video or no video. The parameter
     * shadows the field of the same name.
     */
    private void initLayout(boolean supports_hardware_codecs){
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the screen on for the whole ad.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            if (supports_hardware_codecs) {
                if (!Data.isTablet(this)) {
                    this.root_layout = (RelativeLayout) inflater.inflate(this.getResource("activity_rewarded_video_phone_default", "layout"), null);
                } else {
                    this.root_layout = (RelativeLayout) inflater.inflate(this.getResource("activity_rewarded_video_tablet_default", "layout"), null);
                }
            } else {
                if (!Data.isTablet(this)) {
                    this.root_layout = (RelativeLayout) inflater.inflate(this.getResource("activity_rewarded_video_phone_no_codecs_default", "layout"), null);
                } else {
                    this.root_layout = (RelativeLayout) inflater.inflate(this.getResource("activity_rewarded_video_tablet_no_codecs_default", "layout"), null);
                }
            }
        }catch(OutOfMemoryError exception){
                // finish only schedules the activity to close, and this method then returns
                // normally.
                EventDispatcher.rewardedVideoError("initLayout: Out Of Memory Exception");
                finish();
        }
    }

    /**
     * All pop-up parts start hidden, and the close button becomes visible and clickable only for
     * closeable videos.
     */
    private void initCloseableVideo(){
        btn_close_wob     = (ImageView)findViewById(getResource("rewarded_video_default_btn_close_wo_b", "id"));
        pop_up_bg           = (ImageView)findViewById(getResource("rewarded_video_default_pop_up_bg", "id"));
        pop_up                 = (ImageView)findViewById(getResource("rewarded_video_default_pop_up", "id"));
        pop_up_btn_close       = (ImageView)findViewById(getResource("rewarded_video_default_pop_up_btn_close", "id"));
        pop_up_btn_continue    = (ImageView)findViewById(getResource("rewarded_video_default_pop_up_btn_continue", "id"));

        btn_close_wob.setVisibility(View.INVISIBLE);
        pop_up_bg.setVisibility(View.INVISIBLE);
        pop_up.setVisibility(View.INVISIBLE);
        pop_up_btn_close.setVisibility(View.INVISIBLE);
        pop_up_btn_continue.setVisibility(View.INVISIBLE);
        btn_close_wob.setClickable(false);
        if(is_video_closeable){
            progress_text.setVisibility(View.INVISIBLE);
            btn_close_wob.setVisibility(View.VISIBLE);
            btn_close_wob.setClickable(true);
        }
    }

    /**
     * Pauses the video and shows a confirmation pop-up. The close button there ends the ad, while
     * tapping the backdrop or the continue button resumes playback.
     */
    private void showPopUp(){

            this.is_pop_up_visible=true;
            // is_pop_up_visible also stops elapsed_time from growing and disables the render
            // check, so a long pause here is not mistaken for a decoder failure.
            player.setPlayWhenReady(false);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(250);
            pop_up_bg.startAnimation(animation);
            pop_up_bg.setVisibility(View.VISIBLE);
            pop_up.setVisibility(View.VISIBLE);
            pop_up_btn_close.setVisibility(View.VISIBLE);
            pop_up_btn_continue.setVisibility(View.VISIBLE);
            pop_up_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePopUp();
                }
            });
            pop_up_btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAd();
                    finish();
                }
            });
            pop_up_btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePopUp();
                }
            });

            // Each part slides down from one screen height above to its layout position over 300
            // ms.
            slideVerticalAnimation(pop_up, -Data.getScreenHeight(this),0, 300,false);
            slideVerticalAnimation(pop_up_btn_close, -Data.getScreenHeight(this), 0, 300,false);
            // Only the continue button gets true, so it starts pulsing once it has arrived.
            slideVerticalAnimation(pop_up_btn_continue, -Data.getScreenHeight(this), 0, 300,true);


            pop_up_bg.setClickable(true);
            pop_up.setClickable(true);
            pop_up_btn_close.setClickable(true);
            pop_up_btn_continue.setClickable(true);
            if(footer_visible){
                // A pulse with intensity 0 replaces the running install-button pulse with a 1-to-1
                // scale loop, so the button stops moving visibly while the pop-up is up.
                pulseInAnimation(btn_install, 0.0f, 100);
            }
    }

    /**
     * Reverses showPopUp: it fades out the backdrop, slides the pop-up parts back up, resumes
     * playback and restarts the install-button pulse.
     */
    private void closePopUp(){
        // Guards against a second call, such as a tap landing while the close is still animating.
        if(!is_pop_up_visible){
            return;
        }

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The backdrop is hidden only after the fade ends, so the fade-out stays visible.
                pop_up_bg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        pop_up_bg.startAnimation(animation);
        slideVerticalAnimation(pop_up, 0, -Data.getScreenHeight(this), 300,false);
        slideVerticalAnimation(pop_up_btn_close, 0, -Data.getScreenHeight(this), 300,false);
        slideVerticalAnimation(pop_up_btn_continue, 0, -Data.getScreenHeight(this), 300,false);
        pop_up.setOnClickListener(null);
        pop_up_btn_close.setOnClickListener(null);
        pop_up_btn_continue.setOnClickListener(null);
        // Playback resumes right away, while the slide-out animations are still running.
        player.setPlayWhenReady(true);
        pop_up_bg.setClickable(false);
        pop_up.setClickable(false);
        pop_up_btn_close.setClickable(false);
        pop_up_btn_continue.setClickable(false);
        this.is_pop_up_visible=false;
        // Restarts the visible pulse that showPopUp had replaced with a zero-intensity one.
        if(footer_visible){
            startObjPulsate(btn_install);
        }
    }

    /**
     * Creates the player with adaptive track selection, adds its view behind the overlay, and
     * prepares the local file without starting playback. The listener links player states to the
     * end screen and the progress loop.
     */
    private void initPlayer() {


        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        player = ExoPlayerFactory.newSimpleInstance(
                this, new DefaultTrackSelector(videoTrackSelectionFactory));



        player_view= new PlayerView(this);
        recalculateVideoFrame(player_view);
        player_view.setUseController(false);
        player_view.setPlayer(player);
        player_view.hideController();
        // Index 0 puts the video below every view from the inflated layout, so the progress bar,
        // footer and buttons draw on top.
        root_layout.addView(player_view,0);

        String userAgent = Util.getUserAgent(this, "PlayerInfo");
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, userAgent);
        // The file path is parsed as a Uri and read through the default data source with the
        // default extractors.
        ExtractorMediaSource videoSource =new ExtractorMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(new DefaultExtractorsFactory())
                .createMediaSource(Uri.parse(link_to_video));

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The end of playback switches to the end screen, and showEndScreen sets completed
                // so the progress loop stops.
                if (playbackState == Player.STATE_ENDED) {
                    showEndScreen();
                }
                // A READY state starts the progress loop, replacing one already scheduled. The loop
                // keeps rescheduling itself until completed is set.
                if (playbackState == Player.STATE_READY) {
                    handler.removeCallbacks(update_video_ad_progress);
                    handler.post(update_video_ad_progress);

                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Any playback error ends the ad with an error report, and finish releases the
                // player.
                EventDispatcher.rewardedVideoError("Player error");
                finish();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // After prepare, playback stays paused until onStart sets playWhenReady to true.
        player.prepare(videoSource);
        player.setPlayWhenReady(false);
    }

    /**
     * Sizes the PlayerView to keep the video's aspect ratio, choosing between fitting the screen
     * width and fitting the screen height, and centres it in the parent.
     */
    private void recalculateVideoFrame(PlayerView player_view){
        // Skips resizing when either dimension is unknown, which is the -1 default.
        if(this.video_height<0 || this.video_width<0){
            return;
        }

        Point real_screen_size= new Point();
        getWindowManager().getDefaultDisplay().getRealSize(real_screen_size);
        double aspect_ratio=((double)this.video_width)/((double)this.video_height);
        // videoSize fills the screen width and videoSize2 fills the screen height. For a 1920x1080
        // video on a 1080x1920 screen the aspect ratio is about 1.778, which gives 1080x607 and
        // 3413x1920.
        Point videoSize = new Point(real_screen_size.x,(int)(real_screen_size.x/aspect_ratio));
        Point videoSize2 = new Point((int)(real_screen_size.y*aspect_ratio),real_screen_size.y);
        // This uses the real display size, which includes system bar areas, since the UI runs in
        // immersive mode.
        videoSize= frameSelector(real_screen_size,videoSize,videoSize2);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.width=videoSize.x;
        params.height=videoSize.y;
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        player_view.setLayoutParams(params);



    }

    /**
     * Returns the candidate with the higher fit score. On a tie, such as both fitting exactly,
     * videoSize2 is returned.
     */
    private Point frameSelector(Point realScreenSize,Point videoSize,Point videoSize2){
        if(frameFitScore(realScreenSize,videoSize)>frameFitScore(realScreenSize,videoSize2) ){
            return videoSize;
        }else{
            return videoSize2;
        }
    }
    /**
     * The score is 0 when the frame fits and negative by the overflow otherwise. In the 1080x1920
     * example, 1080x607 scores 0 and 3413x1920 scores 1080-3413 = -2333, so the width-fitted frame
     * wins.
     */
    private int frameFitScore(Point realScreenSize,Point videoSize){
        int penalty=0;
        if(realScreenSize.x < videoSize.x){
            penalty+= (realScreenSize.x-videoSize.x);
        }
        if(realScreenSize.y < videoSize.y){
            penalty+= (realScreenSize.y-videoSize.y);
        }
        return penalty;
    }

    // Playback lagging far behind the elapsed time means the hardware decoder is not rendering
    private boolean videoHasRenderIssue(double elapsed_time,long current_video_position){
        // Time spent paused or behind the pop-up is not counted against the decoder.
        if(paused || this.is_pop_up_visible){
            return false;
        }
        // With no check in the first 5 seconds, this needs more than 5000 ms elapsed and a
        // position below 35 percent of it. For example, at 8000 ms elapsed a position under 2800
        // ms counts as a render issue.
        if(elapsed_time>5000){
            if(elapsed_time*0.35>current_video_position){
                // Stores false under the supports_hardware_codecs key before the caller switches
                // this ad to the image countdown.
                Data.setKeyValue(getBaseContext(),"supports_hardware_codecs",false);
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the image countdown by swapping the progress display for the close buttons. Setting
     * completed allows the close buttons and the back key to report completion.
     */
    private void showCloseButton(){
        completed=true;
        progress_bar.setVisibility(View.INVISIBLE);
        progress_text.setVisibility(View.INVISIBLE);
        btn_close.setVisibility(View.VISIBLE);
        btn_close_bg.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the whole video layout with the end screen. From then on, btn_install refers to the
     * end-screen button, and the old footer and overlay views are no longer shown.
     */
    private void showEndScreen(){
        if(footer_visible) {
            // The zero-intensity pulse replaces the running install-button pulse before the layout
            // changes.
            pulseInAnimation(btn_install, 0.0f, 100);
        }
        completed = true;
        // The end screen layout follows the same phone or tablet choice as initLayout.
        if (!Data.isTablet(this)) {
            setContentView(this.getResource("activity_rewarded_video_phone_end_screen_default", "layout"));
        } else {
            setContentView(this.getResource("activity_rewarded_video_tablet_end_screen_default", "layout"));
        }
        ImageView ad_image = (ImageView)findViewById(getResource("rewarded_video_end_screen_default_ad_image", "id"));
        // Reassigning btn_install is required because startObjPulsate and onClick match the
        // end-screen button by its own id.
        btn_install = (ImageView)findViewById(getResource("rewarded_video_end_screen_default_btn_install", "id"));


        startObjPulsate(btn_install);

        // This uses the bitmap from decodeAdImage when its thread has finished, and otherwise
        // decodes the file here on the UI thread.
        if(this.ad_image!=null){
            ad_image.setImageBitmap(this.ad_image);
        }else{

             ad_image.setImageBitmap(BitmapFactory.decodeFile(link_to_image));
        }
    }

    /**
     * Decodes the ad image on a new thread. An OutOfMemoryError is swallowed, leaving ad_image
     * null so showEndScreen falls back to decoding itself.
     */
    private void decodeAdImage(){

        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    ad_image = BitmapFactory.decodeFile(link_to_image);
                }catch(java.lang.OutOfMemoryError exception){
                }
            }
        });
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    /**
     * Returns the whole seconds remaining, rounded up by adding 1. For example, a duration of
     * 30000 and a position of 12300 leave 17700 ms, which gives 17 + 1 = "18".
     */
    private String timeLeft(){
        double time_left = player.getDuration()-player.getCurrentPosition();
        return String.valueOf(((int)(time_left/1000))+1);
    }

    /**
     * Dispatches clicks by comparing the view id with ids looked up by resource name. The overlay
     * toggles the footer, install buttons and the end-screen image open the store, close buttons
     * end the ad, and the closeable-video button opens the pop-up.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id== this.getResource("rewarded_video_default_player_overlay","id")) {
            animateFooter();
            return;
        }
        if (id == this.getResource("rewarded_video_default_btn_install","id") || id == this.getResource("rewarded_video_end_screen_default_btn_install","id") || id == this.getResource("rewarded_video_end_screen_default_ad_image","id")) {
            openStore();
            return;
        }
        if (id == this.getResource("rewarded_video_end_screen_default_btn_close_bg","id") || id == this.getResource("rewarded_video_end_screen_default_btn_close","id")) {
            // Completion is reported only after the countdown has run out or the video has ended.
            // An early close only closes the ad.
            if(completed){
                EventDispatcher.rewardedVideoCompleted();

            }
            closeAd();
            finish();
            return;
        }
        if(id==this.getResource("rewarded_video_default_btn_close_wo_b","id")){
            showPopUp();
        }

    }

    /**
     * Slides the footer bar and install button down out of view by the footer's measured height,
     * or back up again.
     */
    private void animateFooter(){
        if(footer_bar==null || btn_install==null){
            return;
        }
        // getMeasuredHeight is 0 before the first layout pass, in which case the slides move
        // nothing.
        int footer_height=footer_bar.getMeasuredHeight();

        if(footer_visible){
            footer_visible=false;
            slideVerticalAnimation(footer_bar, 0, footer_height,250,false);
            slideVerticalAnimation(btn_install, 0, footer_height,250,false);

        }else{
            footer_visible=true;
            slideVerticalAnimation(footer_bar, footer_height, 0,250,false);
            slideVerticalAnimation(btn_install, footer_height, 0,250,true);
        }
        // View animations move only the drawn image, so clickability is switched off separately
        // while the footer is hidden.
        footer_bar.setClickable(footer_visible);
        btn_install.setClickable(footer_visible);
    }



    /**
     * Records the click, then opens the store link. The web link is tried only when starting the
     * store intent throws ActivityNotFoundException. Nothing opens when the store intent simply
     * resolves to no activity.
     */
    private void openStore() {
        // The click is recorded before any intent is tried, even if nothing ends up opening.
        DataManager.setAdClick(getBaseContext(),ad_bundle_id,referrer,this.production_app_id);

        Intent intent;

        try {
            if (url_store != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_store));
                if(isCallable(intent)){
                    EventDispatcher.rewardedVideoClicked();
                    TrackEvent.dispatchEvent(event_click);
                    startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException exception) {
            // The click event and callback fire only when an activity can be started.
            if(url_web != null){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
                if(isCallable(intent)){
                    EventDispatcher.rewardedVideoClicked();
                    TrackEvent.dispatchEvent(event_click);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Checks that at least one activity can handle the intent before startActivity is called.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * With setFillAfter the view stays drawn at toY after the animation. Because a new animation
     * on the view replaces the previous one, this also stops any pulse on it. _anim_after_end
     * restarts the pulse when the slide ends.
     */
    public void slideVerticalAnimation(final View _view, final int fromY, final int toY, final int _duration,final boolean _anim_after_end){
        if (_view == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(0, 0,fromY,toY);
        animation.setDuration(_duration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(_anim_after_end){
                        startObjPulsate(_view);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        _view.startAnimation(animation);
    }
    /**
     * Starts the pulse loop with the in-phase.
     */
    public void pulsateAnimation(View _view, float _pulsate_intensity, int _pulsate_duration){
        pulseInAnimation(_view, _pulsate_intensity, _pulsate_duration);
    }

    /**
     * Together with pulseOutAnimation, this loops forever, each one starting the other at its end.
     * It stops only when another animation replaces it on the view.
     */
    public void pulseInAnimation(final View _view, final float _intensity, final int _duration){
        if (_view == null) {
            return;
        }
        // Scales from 1 to 1 + intensity around the view's centre. For example, an intensity of
        // 0.05 grows the view by 5 percent over the given duration.
        ScaleAnimation animation = new ScaleAnimation(1,  1 + _intensity, 1,  1 + _intensity,Animation.RELATIVE_TO_SELF, 0.5f ,  Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                pulseOutAnimation(_view,_intensity,_duration);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(_duration);
        animation.setFillAfter(true);
        _view.startAnimation(animation);
    }
    public void pulseOutAnimation(final View _view, final float _intensity, final int _duration){
        if (_view == null) {
            return;
        }
        // This is the mirror of pulseInAnimation, scaling back from 1 + intensity to 1.
        ScaleAnimation animation = new ScaleAnimation( 1 + _intensity,1,  1 + _intensity,1,Animation.RELATIVE_TO_SELF, 0.5f ,  Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                pulseInAnimation(_view,_intensity,_duration);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(_duration);
        animation.setFillAfter(true);
        _view.startAnimation(animation);
    }

    /**
     * Starts the standard 5-percent, 500 ms pulse only for the three views whose ids are listed.
     * Any other view gets no pulse.
     */
    private void startObjPulsate(View view){
        int id=view.getId();
        if(id == this.getResource("rewarded_video_default_btn_install","id") ) {
            pulsateAnimation(btn_install, 0.05f, 500);
            return;
        }
        if(id == this.getResource("rewarded_video_default_pop_up_btn_continue","id") ) {
            pulsateAnimation(pop_up_btn_continue, 0.05f, 500);
            return;
        }

        if(id == this.getResource("rewarded_video_end_screen_default_btn_install","id") ) {
            pulsateAnimation(btn_install, 0.05f, 500);
            return;
        }
    }

    /**
     * Video progress loop on the main thread. While playing it ticks every 100 ms, and while
     * paused every 1000 ms. It stops rescheduling once completed is set, and it also gives up on
     * the paused timeout or hands off to the image countdown on a render issue.
     */
    Runnable update_video_ad_progress = new Runnable() {
        @Override
        public void run() {
            if(player!=null) {
                // The timestamp keeps moving during a pause so the pause is not added to
                // elapsed_time after resuming.
                if (paused) {
                    ad_last_update_timestamp = System.currentTimeMillis();
                    if (Data.inForeground(getApplicationContext())) {
                        // Ticks are counted only while the app reports it is in the foreground, so
                        // a paused activity that stays in front for 150 ticks ends with an error.
                        if (current_kill_count >= KILL_COUNTER){
                            EventDispatcher.rewardedVideoError("Failed to resume");finish();return;
                        }
                        current_kill_count++;
                    }
                    if(!completed) {
                        handler.postDelayed(update_video_ad_progress, 1000);
                    }
                } else {
                    // Wall-clock time is added only while playback is meant to run, which excludes
                    // the pop-up.
                    if(!paused && !is_pop_up_visible){
                        elapsed_time += System.currentTimeMillis() - ad_last_update_timestamp;
                    }
                    ad_last_update_timestamp = (System.currentTimeMillis());
                    deinitializeLoader();
                    // While the position is still 0, for example while buffering, elapsed_time is
                    // held at 0 so the render check measures only time since playback moved.
                    if(player.getContentPosition()==0){
                        elapsed_time=0.0;
                    }
                    // The player is released before the image countdown takes over. Returning here
                    // stops this loop, since the countdown has its own.
                    if(videoHasRenderIssue(elapsed_time,player.getContentPosition())){
                        elapsed_time=0.0;
                        player.release();
                        initRewardedInterstitial();
                        return;
                    }
                    // The progress bar is written in thousandths of the duration. For example,
                    // position 7500 of 30000 gives 250.
                    if(elapsed_time>0){
                        progress_bar.setProgress((int) (1000 * (((double) player.getCurrentPosition() / ((double) player.getDuration())))));
                        progress_text.setText(timeLeft());
                    }
                    if(!completed) {
                        handler.postDelayed(update_video_ad_progress, 100);
                    }
                }
            }
        }
    };

    /**
     * Image countdown loop that ticks every second. While paused it follows the same 150-tick
     * foreground timeout as the video loop. When the countdown finishes it shows the close button
     * and stops.
     */
    Runnable update_interstitial_ad_progress = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                ad_last_update_timestamp = System.currentTimeMillis();
                if (Data.inForeground(getApplicationContext())) {
                    if (current_kill_count >= KILL_COUNTER){
                        EventDispatcher.rewardedVideoError("Failed to resume");finish();return;
                    }
                    current_kill_count++;
                }
                handler.postDelayed(update_interstitial_ad_progress, 1000);
            } else {
                elapsed_time += System.currentTimeMillis() - ad_last_update_timestamp;
                ad_last_update_timestamp = (System.currentTimeMillis());
                // For example, at elapsed_time 4200 the bar gets 280 and the text is (15000 - 4200
                // + 1000) / 1000 = 11.8, shown as "11".
                double progress = elapsed_time/DEFAULT_INTERSTITIAL_TIME;
                progress_bar.setProgress((int) (1000 * progress));
                progress_text.setText(String.valueOf((int)((DEFAULT_INTERSTITIAL_TIME-elapsed_time+1000)/1000)));
                // The loop stops once 15000 ms have elapsed, and the close button replaces the
                // progress display.
                if(progress >=1 ){
                    showCloseButton();
                }else{
                    handler.postDelayed(update_interstitial_ad_progress, 1000);
                }
            }
        }
    };

    /**
     * Recomputes the video frame for the new screen size when the orientation changes to landscape
     * or portrait. Both branches do the same work, and nothing happens when no player view exists.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
            if(player_view == null){
                return;
            }
            this.recalculateVideoFrame(player_view);
            root_layout.invalidate();
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            if(player_view == null){
                return;
            }
            this.recalculateVideoFrame(player_view);
            root_layout.invalidate();
        }
    }

    /**
     * Setting completed stops both progress loops from rescheduling. The player is released here
     * as well as in closeAd, for paths that finish without closing.
     */
    @Override
    public void finish(){
        completed =true;

        try {
            if (player != null) {
                player.release();
            }
        }catch(NullPointerException exception){}
        super.finish();
    }

    /**
     * Restores the state saved by onPause: the seek position and the volume, unless the ad has
     * completed. It also reapplies immersive mode.
     */
    @Override
    public void onResume() {
        current_kill_count=0;
        super.onResume();
        hideUI();
        paused=false;
        // Seeking to the saved position covers any playback that continued while the player was
        // muted in the background.
        if(supports_hardware_codecs && player!=null && completed==false){
            player.seekTo(paused_position);
            player.setVolume(paused_volume);
        }
        // Keeps the video paused if the pop-up was open when the activity paused.
        if(this.is_pop_up_visible){
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Saves the position and volume, then mutes rather than pauses the player. The paused flag
     * makes the loops stop counting time.
     */
    @Override
    public void onPause() {
        paused=true;
        current_kill_count=0;
        if(supports_hardware_codecs && player!=null) {
            paused_position = player.getCurrentPosition();
            paused_volume = player.getVolume();
            player.setVolume(0);
        }
        super.onPause();
    }

    /**
     * Destruction always goes through closeAd, which does its work only on the first call.
     */
    @Override
    protected void onDestroy() {
        this.closeAd();
        super.onDestroy();

    }

    /**
     * The back key is ignored until the ad has completed, and then it reports completion and
     * closes the ad.
     */
    @Override
    public void onBackPressed() {
        if(completed){
            EventDispatcher.rewardedVideoCompleted();
            closeAd();
            super.onBackPressed();
        }
    }

    /**
     * Hides the status and navigation bars with sticky immersive mode, so a swipe shows them only
     * briefly.
     */
    private void hideUI(){
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Looks up a resource id by name in this app's package. getIdentifier returns 0 when the name
     * is not found.
     */
    private final int getResource(String res_name, String res_type) {
        return getResources().getIdentifier(res_name, res_type, getPackageName());
    }
    /**
     * Reports the close and the impression event, releases the player, and deletes the image and
     * video files.
     */
    private void closeAd(){
        // The closed flag makes this run only once, although the close buttons, the back key and
        // onDestroy all call it.
        if(!this.closed) {
            this.closed=true;
            EventDispatcher.rewardedVideoClosed();
            TrackEvent.dispatchEvent(event_impression);
            // The player is released on the UI thread, which made it.
            try {
                if (player != null) {
                    player.release();
                }
            } catch (Exception e) {
            }
            // The files are deleted on a low-priority background thread, so the UI thread does no
            // file I/O.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    File image_file = new File(link_to_image);
                    File video_file = new File(link_to_video);
                    image_file.delete();
                    video_file.delete();

                }
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }
}
