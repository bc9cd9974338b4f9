/*
 * Shows a full-screen interstitial ad built from a local video file and a local image, whose
 * paths, click-through links and tracking strings arrive as intent extras. When
 * Data.supports_hardware_codecs is set, an ExoPlayer plays the video behind a layout with a
 * progress bar, a countdown and an install button. Otherwise, or when playback falls too far
 * behind wall-clock time, the activity switches to a static image layout with its own countdown.
 * Both modes poll on a main-thread Handler, add wall-clock deltas to elapsed_time and unlock
 * closing once allow_to_close_after milliseconds have passed. closeAd runs at most once: it
 * dispatches the close and impression events, releases the player and deletes both files off the
 * UI thread.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.providers.DataManager;
import com.seltevel.ane.AirSelteVel.utils.Data;

import java.io.File;
import java.util.List;

public class TutoAdsInterstitialVideo extends Activity {
	private ImageView btn_install, btn_close, btn_close_bg, btn_close_video, loader;
	private ImageView footer_bar;
	private TextView progress_text;
	/**
	 * Of the event strings, only event_click and event_impression are passed to
	 * TrackEvent.dispatchEvent in this class.
	 */
	private String ad_bundle_id, link_to_video, link_to_image, url_store, url_web, event_error, event_impression, event_click, event_video_start, event_video_first_quartile, event_video_midpoint,
		event_video_third_quartile, event_video_completed, event_video_pause, event_video_mute, event_video_fullscreen, referrer;
	private int duration, production_app_id;
	/**
	 * paused is assigned only in onResume and onPause, and both polling runnables read it to
	 * decide whether to count time.
	 */
	private Boolean footer_visible, completed, closeable, is_video_closeable, loader_deinitialized, paused;
	/**
	 * Milliseconds of unpaused wall-clock time added up tick by tick and compared against
	 * allow_to_close_after.
	 */
	private double elapsed_time;
	private ProgressBar progress_bar;

	/**
	 * current_kill_count counts paused ticks seen while the app is in the foreground, and onResume
	 * and onPause reset it to 0.
	 */
	private int video_height, video_width, current_kill_count;
	/**
	 * Position and volume saved in onPause and restored in onResume, so the muted gap can be
	 * rewound.
	 */
	private long paused_position;
	private float paused_volume;
	private SimpleExoPlayer player;
	private PlayerView player_view;

	private Bitmap ad_image;

	private Handler handler;
	private RelativeLayout root_layout;

	/**
	 * Set by closeAd so that its body runs only once, and checked by the video loop to stop
	 * rescheduling.
	 */
	private boolean closed = false;

	private boolean supports_hardware_codecs;

	/**
	 * Replaced by an intent extra in onCreate and lowered to the video duration once the player is
	 * ready.
	 */
	private long allow_to_close_after = 5000;

	/**
	 * Start of the current tick interval: each tick adds now minus this value to elapsed_time,
	 * then resets it.
	 */
	private long ad_last_update_timestamp;

	/**
	 * At the video loop's 1000 ms paused tick this allows about 150 seconds; at the image loop's
	 * 100 ms tick, about 15 seconds.
	 */
	private static final int KILL_COUNTER = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();

		footer_visible = true;
		completed = false;
		closeable = false;
		loader_deinitialized = false;
		paused_volume = 1;

		elapsed_time = 0;

		// check for codecs support and continue initialization
		supports_hardware_codecs = Data.supports_hardware_codecs;

		link_to_video = getIntent().getStringExtra("link_to_video");
		link_to_image = getIntent().getStringExtra("link_to_image");
		url_store = getIntent().getStringExtra("click_through");
		url_web = getIntent().getStringExtra("click_through_alternative");
		duration = getIntent().getIntExtra("video_duration", 30);
		// Defaults to 5000 ms when the extra is absent; 0 unlocks closing on the first check.
		allow_to_close_after = getIntent().getIntExtra("interstitial_video_duration", 5000);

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

		is_video_closeable = getIntent().getBooleanExtra("is_video_closeable", false);
		// -1 marks an unknown size, and recalculateVideoFrame then leaves the player view's layout
		// as it is.
		video_height = getIntent().getIntExtra("video_height", -1);
		video_width = getIntent().getIntExtra("video_width", -1);

		// Integer.parseInt throws NumberFormatException if this extra is missing or not numeric,
		// which aborts onCreate.
		production_app_id = Integer.parseInt(getIntent().getStringExtra("production_app_id"));
		referrer = getIntent().getStringExtra("referrer");
		ad_bundle_id = getIntent().getStringExtra("ad_bundle_id");

		if (supports_hardware_codecs) {
			initLayout(true);
			// initPlayer needs root_layout from initLayout, because it inserts the player view
			// into it.
			initPlayer();
			setContentView(root_layout);

			// These lookups must follow setContentView, since findViewById searches the current
			// content view.
			progress_bar = (ProgressBar) findViewById(getResource("interstitial_video_default_progress_bar", "id"));
			progress_text = (TextView) findViewById(getResource("interstitial_video_default_progress_text", "id"));
			footer_bar = (ImageView) findViewById(getResource("interstitial_video_default_footer_bar", "id"));
			btn_install = (ImageView) findViewById(getResource("interstitial_video_default_btn_install", "id"));
			btn_close_video = (ImageView) findViewById(getResource("interstitial_video_default_btn_close_wo_b", "id"));
			loader = (ImageView) findViewById(getResource("interstitial_video_default_loader", "id"));

			// Stays hidden until tryShowCloseButton unlocks closing.
			btn_close_video.setVisibility(View.INVISIBLE);
			progress_bar.setProgress(0);
			progress_text.setText("");

			ad_last_update_timestamp = System.currentTimeMillis();

			// Decoding starts now on a worker thread, so that showEndScreen can usually reuse the
			// bitmap.
			decodeAdImage();

			startObjPulsate(btn_install);
		} else {
			initRewardedInterstitial();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// initPlayer prepares the player with playWhenReady false, so playback begins here, once
		// the activity is visible.
		if (player != null) {
			player.setPlayWhenReady(true);
		}
	}

	/**
	 * Video-mode poller, started each time the player reports STATE_READY: it updates the
	 * countdown, unlocks closing, hides the loader and watches for stalled rendering.
	 */
	Runnable update_video_ad_progress = new Runnable() {
		@Override
		public void run() {
			if (player == null) {
				return;
			}
			if (paused) {

				// Resetting the timestamp on every paused tick keeps paused time out of
				// elapsed_time after resume.
				ad_last_update_timestamp = System.currentTimeMillis();

				// A pause that lasts while the app reports being in the foreground ends the ad
				// after KILL_COUNTER ticks, with a "Failed to resume" error.
				if (Data.inForeground(getApplicationContext())) {
					if (current_kill_count >= KILL_COUNTER) {
						EventDispatcher.interstitialVideoError("Failed to resume");
						finish();
						return;
					} else {
						current_kill_count++;
					}
				}

				if (!closed) {
					// While paused, the loop slows to one tick per second instead of 100 ms.
					handler.postDelayed(update_video_ad_progress, 1000);
				}
				return;

			} else {
				tryShowCloseButton();

				deinitializeLoader();

				if (!paused) {
					elapsed_time += System.currentTimeMillis() - ad_last_update_timestamp;
				}

                ad_last_update_timestamp = System.currentTimeMillis();

				// Position 0 means no frame has played yet, so the countdown only starts with real
				// playback.
				if (player.getContentPosition() == 0) {
					elapsed_time = 0;
				}

				if (videoHasRenderIssue(elapsed_time, player.getContentPosition())) {
					elapsed_time = 0;
					// The player is released before the fallback layout replaces the content view,
					// and the return ends this loop.
					player.release();
					initRewardedInterstitial();
					return;
				}

                if (elapsed_time > 0) {
	                // Progress is scaled by 1000 and capped at 1000: with elapsed 2500 and
	                // allow_to_close_after 5000 it is 500.
	                double progress = (elapsed_time / allow_to_close_after) * 1000;
	                if(progress >= 1000) {
		                progress = 1000;
	                }
	                progress_bar.setProgress((int)progress);

                    progress_text.setText(timeLeft(elapsed_time));
                }

				// Polling stops once closeAd has run, or once the video has ended and closing is unlocked.
				if (!closed && !(closeable && player.getPlaybackState() == Player.STATE_ENDED)) {
					handler.postDelayed(update_video_ad_progress, 100);
				}
			}
		}
	};

	/**
	 * Hides the loading image once, the first time the player reports a position past 0; the flag
	 * stops repeat calls.
	 */
	private void deinitializeLoader() {
		if (loader_deinitialized == false && loader != null && player != null && player.getContentPosition() > 0) {
			loader_deinitialized = true;
			loader.setClickable(false);
			loader.setFocusable(false);
			loader.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The check is strict: with allow_to_close_after 5000, elapsed 5000 stays locked and 5100
	 * unlocks. The closeable flag makes the completed event fire once.
	 */
	private void tryShowCloseButton() {
		if ((allow_to_close_after < elapsed_time || allow_to_close_after == 0) && !closeable) {
			EventDispatcher.interstitialVideoCompleted();
			progress_text.setVisibility(View.INVISIBLE);
			btn_close_video.setVisibility(View.VISIBLE);
			closeable = true;
			completed = true;
		}
	}

	/**
	 * Image-mode poller: it uses the same pause handling as the video loop, but ticks every 100 ms
	 * and never checks closed.
	 */
	Runnable update_interstitial_ad_progress = new Runnable() {
		@Override
		public void run() {
			if (paused) {

				ad_last_update_timestamp = System.currentTimeMillis();

				if (Data.inForeground(getApplicationContext())) {
					if (current_kill_count >= KILL_COUNTER) {
						EventDispatcher.interstitialVideoError("Failed to resume");
						finish();
						return;
					} else {
						current_kill_count++;
					}
				}
				handler.postDelayed(update_interstitial_ad_progress, 100);
				return;
			} else {
				elapsed_time += System.currentTimeMillis() - ad_last_update_timestamp;
				ad_last_update_timestamp = System.currentTimeMillis();
				double progress = (elapsed_time / allow_to_close_after);

				progress_bar.setProgress((int) (progress * 1000));
				// Whole seconds left, rounded up: allow_to_close_after 5000 and elapsed 1200 give
				// (3800 + 1000) / 1000 = 4.8, shown as 4.
				progress_text.setText(String.valueOf((int)((allow_to_close_after - elapsed_time + 1000) / 1000)));

				// Once the ratio reaches 1 the close button is shown and the loop ends, as nothing
				// reposts it.
				if (progress >= 1) {
					showCloseButton();
				} else {
					handler.postDelayed(update_interstitial_ad_progress, 100);
				}
			}
		}
	};

	/**
	 * Builds the static image mode. It is reached from onCreate without hardware codecs, or from
	 * the video loop after a render stall.
	 */
	private void initRewardedInterstitial() {
		initLayout(false);
		setContentView(root_layout);

		// This local ImageView hides the ad_image Bitmap field, which this mode does not use.
		ImageView ad_image = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_ad_image", "id"));
        btn_close = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_btn_close", "id"));
		btn_close_bg = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_btn_close_bg", "id"));
		progress_bar = (ProgressBar) findViewById(getResource("interstitial_video_default_progress_bar", "id"));
		progress_text = (TextView) findViewById(getResource("interstitial_video_default_progress_text", "id"));
		btn_install = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_btn_install", "id"));

		startObjPulsate(btn_install);

		// A failed lookup reports an error and ends the activity before any view is touched
		// further.
		if (btn_close == null || btn_close_bg == null || progress_bar == null || progress_text == null) {
			EventDispatcher.interstitialVideoError("btn_close, btn_close_bg, progress_bar or progress_text is null");
			finish();
			return;
		}

		progress_bar.setProgress(0);
		btn_close.setVisibility(View.INVISIBLE);
		btn_close_bg.setVisibility(View.INVISIBLE);
		// In this mode the image is decoded synchronously on the UI thread rather than taken from
		// decodeAdImage.
		ad_image.setImageBitmap(BitmapFactory.decodeFile(link_to_image));

		ad_last_update_timestamp = System.currentTimeMillis();

		handler.post(update_interstitial_ad_progress);
	}

	/**
	 * The parameter hides the field of the same name and picks between the video layouts and the
	 * no-codecs layouts, each with a phone and a tablet version.
	 */
	private void initLayout(boolean supports_hardware_codecs) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Keeps the screen on while the ad plays or counts down.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			if (supports_hardware_codecs) {
				if (!Data.isTablet(this)) {
					root_layout = (RelativeLayout) inflater.inflate(getResource("activity_interstitial_video_phone_default", "layout"), null);
				} else {
					root_layout = (RelativeLayout) inflater.inflate(getResource("activity_interstitial_video_tablet_default", "layout"), null);
				}
			} else {
				if (!Data.isTablet(this)) {
					root_layout = (RelativeLayout) inflater.inflate(getResource("activity_interstitial_video_phone_no_codecs_default", "layout"), null);
				} else {
					root_layout = (RelativeLayout) inflater.inflate(getResource("activity_interstitial_video_tablet_no_codecs_default", "layout"), null);
				}
			}

		} catch (java.lang.OutOfMemoryError e) {
			// On OutOfMemoryError root_layout is left unassigned, and the activity reports the
			// error and finishes.
			EventDispatcher.interstitialVideoError("initLayout: Out Of Memory Exception");
			finish();
		}
	}

	private void initPlayer() {
		BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		// Adaptive track selection picks the video track using the measured bandwidth.
		TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

		player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

		player_view = new PlayerView(this);
		recalculateVideoFrame(player_view);
		player_view.setUseController(false);
		player_view.setPlayer(player);

		// Index 0 puts the player beneath every child of the inflated layout, so the overlays draw
		// on top.
		root_layout.addView(player_view, 0);

		String userAgent = Util.getUserAgent(this, "PlayerInfo");

		DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this, userAgent);
		ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
		ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(factory).setExtractorsFactory(extractorsFactory);
		MediaSource videoSource = mediaSourceFactory.createMediaSource(Uri.parse(link_to_video));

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
				if (playbackState == Player.STATE_ENDED) {
					// A finished video replaces the whole layout with the end screen.
					showEndScreen();
				}

				if (playbackState == Player.STATE_READY) {

					// One loop at a time, however often the player becomes ready again.
					handler.removeCallbacks(update_video_ad_progress);
					handler.post(update_video_ad_progress);

					// Capping at the duration lets a short video unlock at its end: a 3000 ms
					// video lowers 5000 to 3000.
					if (allow_to_close_after > player.getDuration()) {
						allow_to_close_after = player.getDuration();
					}

					// Initial countdown in whole seconds, such as 3000 / 1000 = 3.
					progress_text.setText(String.valueOf((int)(allow_to_close_after) / 1000));

					// Covers allow_to_close_after 0, which unlocks closing before any time has
					// passed.
					tryShowCloseButton();
					deinitializeLoader();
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
				EventDispatcher.interstitialVideoError("Player error");
				finish();
			}

			@Override
			public void onPositionDiscontinuity(int reason) {

			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters params) {

			}

			@Override
			public void onSeekProcessed() {

			}
		});

		// Loading starts now, but playback waits for onStart.
		player.prepare(videoSource);
		player.setPlayWhenReady(false);
	}

	/**
	 * Sizes the player view to keep the video's aspect ratio. Of two candidates, one fills the
	 * screen width and one fills its height, and the better fit is centred.
	 */
	private void recalculateVideoFrame(final PlayerView player_view) {
		if (video_height < 0 || video_width < 0) {
			return;
		}

		Point display_size = new Point();
		// getRealSize includes the system bar areas, which hideUI's immersive flags leave free for
		// the player.
		getWindowManager().getDefaultDisplay().getRealSize(display_size);

		double aspect_ratio = ((double) video_width / (double) video_height);

		// Example: screen 1080x1920 and video 1920x1080 (ratio about 1.778) give 1080x607 by width
		// and 3413x1920 by height.
		Point equally_scaled_display = new Point(display_size.x, (int) (display_size.x / aspect_ratio));
		Point stretched_display = new Point((int) (display_size.y * aspect_ratio), display_size.y);

		// In that example the scores are 0 and 1080 - 3413 = -2333, so the width-filled 1080x607
		// frame is chosen.
		Point final_display = frameSelector(display_size, equally_scaled_display, stretched_display);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.width = final_display.x;
		layoutParams.height = final_display.y;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		player_view.setLayoutParams(layoutParams);
	}

	private Point frameSelector(Point frame, Point equally_scaled_display, Point stretched_display) {
		// On a tie, including when both candidates fit, the height-filled frame wins.
		if (frameFitScore(frame, equally_scaled_display) > frameFitScore(frame, stretched_display)) {
			return equally_scaled_display;
		} else {
			return stretched_display;
		}
	}

	/**
	 * 0 when candidate fits inside frame. Otherwise it is minus the total pixels by which candidate
	 * overflows frame.
	 */
	private int frameFitScore(Point frame, Point candidate) {
		int result = 0;

		if (frame.x < candidate.x) {
			result += (frame.x - candidate.x);
		}

		if (frame.y < candidate.y) {
			result += (frame.y - candidate.y);
		}

		return result;
	}

	// playback far behind the elapsed wall-clock time means the video is not being rendered
	private boolean videoHasRenderIssue(final double elapsed_time_millis, final long content_position) {
		if (paused) {
			return false;
		}

		// Example: after 6000 ms of elapsed time, a position below 0.35 * 6000 = 2100 ms counts as
		// a render issue.
		final Boolean has_render_issue = elapsed_time_millis > 5000 && elapsed_time_millis * 0.35 > content_position;

		if (has_render_issue) {
			// Stores false under the supports_hardware_codecs key through Data.setKeyValue.
			Data.setKeyValue(getBaseContext(),"supports_hardware_codecs", false);
		}

		return has_render_issue;
	}

	/**
	 * Only the image mode assigns btn_close and btn_close_bg, so this is called from its loop
	 * alone.
	 */
	private void showCloseButton() {
		EventDispatcher.interstitialVideoCompleted();
		completed = true;
		progress_bar.setVisibility(View.INVISIBLE);
		progress_text.setVisibility(View.INVISIBLE);
		btn_close.setVisibility(View.VISIBLE);
		btn_close_bg.setVisibility(View.VISIBLE);
	}

	private void showEndScreen() {
		if (footer_visible) {
			// With intensity 0 this pulse scales to 1 + 0, which leaves the old install button at
			// its size.
			pulseInAnimation(btn_install, 0, 100);
		}

		completed = true;

		// The new content view drops the video layout, so fields still pointing at its views no
		// longer refer to what is shown.
		if (!Data.isTablet(this)) {
			setContentView(getResource("activity_interstitial_video_phone_end_screen_default", "layout"));
		} else {
			setContentView(getResource("activity_interstitial_video_tablet_end_screen_default", "layout"));
		}

		ImageView ad_image = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_ad_image", "id"));
		// btn_install is reassigned to the end-screen button, whose id startObjPulsate and onClick
		// both recognise.
		btn_install = (ImageView) findViewById(getResource("interstitial_video_end_screen_default_btn_install", "id"));

		startObjPulsate(btn_install);

		// The bitmap from decodeAdImage is used if it is ready; otherwise the file is decoded here
		// on the UI thread.
		if (this.ad_image != null) {
			ad_image.setImageBitmap(this.ad_image);
		} else {
			ad_image.setImageBitmap(BitmapFactory.decodeFile(link_to_image));
		}
	}

	private void decodeAdImage() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ad_image = BitmapFactory.decodeFile(link_to_image);
				} catch (OutOfMemoryError e) {

				}
			}
		});

		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}

	private String timeLeft(double time_passed_millis) {
		// Seconds left, rounded up and floored at 0: allow 5000 with elapsed 1200 gives 3 + 1 = 4,
		// and elapsed 6500 gives -1 + 1 = 0.
		int time_left = (int) ((allow_to_close_after - time_passed_millis) / 1000) + 1;

		time_left = time_left > 0 ? time_left : 0;

		return String.valueOf(time_left);
	}

	public void onClick(View v) {
		// The clicked view is matched by ids that are looked up by resource name in both the video
		// and the end-screen layouts.
		int id = v.getId();

		if (id == getResource("interstitial_video_default_player_overlay", "id")) {
			animateFooter();
		} else if (id == getResource("interstitial_video_default_btn_install", "id") || id == getResource("interstitial_video_end_screen_default_btn_install", "id")
			|| id == getResource("interstitial_video_end_screen_default_ad_image", "id")) {
			openStore();
		} else if (id == getResource("interstitial_video_end_screen_default_btn_close_bg", "id") || id == getResource("interstitial_video_end_screen_default_btn_close", "id")) {
			closeAd();
			finish();
		} else if ((id == getResource("interstitial_video_default_progress_bar_bg", "id") || id == getResource("interstitial_video_default_btn_close_wo_b", "id"))
			&& (completed || closeable)) {
			closeAd();
			finish();
		}
	}

	private void animateFooter() {
		if (footer_bar == null || btn_install == null) {
			return;
		}

		// Both views slide by the footer's measured height, which moves them down out of view and
		// back.
		int measuredHeight = footer_bar.getMeasuredHeight();

		if (footer_visible) {
			footer_visible = false;
			slideVerticalAnimation(footer_bar, 0, measuredHeight, 250, false);
			slideVerticalAnimation(btn_install, 0, measuredHeight, 250, false);
		} else {
			footer_visible = true;
			slideVerticalAnimation(footer_bar, measuredHeight, 0, 250, false);
			// Only the install button starts pulsing again after it slides back in.
			slideVerticalAnimation(btn_install, measuredHeight, 0, 250, true);
		}

		// Hidden views stop taking clicks, so a tap on the off-screen install area does not open
		// the store.
		footer_bar.setClickable(footer_visible);
		btn_install.setClickable(footer_visible);
	}

	private void openStore() {
		// The click is recorded through DataManager before any link is opened, even if no activity
		// can handle it.
		DataManager.setAdClick(this.getBaseContext(), ad_bundle_id, referrer, production_app_id);

		try {
			Intent intent;

            if (url_store != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_store));
				if (this.isCallable(intent)) {
					EventDispatcher.interstitialVideoClicked();
					TrackEvent.dispatchEvent(event_click);
					startActivity(intent);
				}
            }
		} catch (android.content.ActivityNotFoundException ex) {
			if (url_web != null) {
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
				if (this.isCallable(intent)) {
					EventDispatcher.interstitialVideoClicked();
					TrackEvent.dispatchEvent(event_click);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * True when at least one activity can handle the intent with the default category.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	public void slideVerticalAnimation(final View view, int current_y, int desired_y, int duration_miliseconds, final boolean pulse_after) {
		if (view == null) {
			return;
		}

		Animation anim = new TranslateAnimation(0, 0, current_y, desired_y);

		anim.setDuration(duration_miliseconds);
		// setFillAfter keeps the view at its end position after the animation, because the layout
		// itself never moves.
		anim.setFillAfter(true);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (pulse_after) {
					startObjPulsate(view);
				}
			}
		});
		view.startAnimation(anim);
	}

	public void pulsateAnimation(final View view, final float intensity, final int duration) {
		pulseInAnimation(view, intensity, duration);
	}

	/**
	 * Grows the view around its centre to 1 + intensity. Example: 0.05 gives 105%.
	 * pulseOutAnimation then shrinks it back.
	 */
	public void pulseInAnimation(final View view, final float intensity, final int duration) {
		if (view == null) {
			return;
		}

		// Example: intensity 0.05 gives 1.05. The anchors at 0.5 of the view's own size keep the
		// scale centred.
		float new_size = 1 + intensity;

		ScaleAnimation animation = new ScaleAnimation(1f, new_size, 1f, new_size, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each half starts the other when it ends, so the pulse repeats with no count or
				// stop in this code.
				pulseOutAnimation(view, intensity, duration);
			}
		});
		animation.setDuration(duration);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	public void pulseOutAnimation(final View view, final float intensity, final int duration) {
		if (view == null) {
			return;
		}

		float new_size = 1 + intensity;

		ScaleAnimation animation = new ScaleAnimation(new_size, 1f, new_size, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				pulseInAnimation(view, intensity, duration);
			}
		});
		animation.setDuration(duration);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * It animates the btn_install field, not the view passed in, and only when the view's id
	 * matches one of the two install buttons.
	 */
	private void startObjPulsate(View view) {
		final int id = view.getId();

		if (id == getResource("interstitial_video_default_btn_install", "id")) {
			pulsateAnimation(btn_install, 0.05f, 500);
		} else if (id == getResource("interstitial_video_end_screen_default_btn_install", "id")) {
			pulsateAnimation(btn_install, 0.05f, 500);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (player_view == null) {
				return;
			}
			// The frame is recomputed from the new real display size, and views of either
			// orientation get the same treatment.
			recalculateVideoFrame(player_view);
			root_layout.invalidate();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (player_view == null) {
				return;
			}
			recalculateVideoFrame(player_view);
			root_layout.invalidate();
		}
	}

	@Override
	public void finish() {
		// Marking the ad completed stops onResume from seeking and lets onBackPressed close it.
		completed = true;

		try {
			if (player != null) {
				player.release();
			}
		} catch (NullPointerException ex) {

		}

		super.finish();
	}

	@Override
	public void onResume() {
		// Resetting here means each resume gets a fresh budget of KILL_COUNTER paused ticks.
		current_kill_count = 0;

		super.onResume();
		// Immersive mode is set again on each resume, because the system can show the bars while
		// the activity is away.
		hideUI();
		paused = false;

		if (supports_hardware_codecs && player != null && !completed) {
			// Playback rewinds to where onPause saved it, because the player kept running muted in
			// the background.
			player.seekTo(paused_position);
			player.setVolume(paused_volume);
		}
	}

	@Override
	public void onPause() {
		paused = true;
		current_kill_count = 0;

		if (supports_hardware_codecs && player != null) {
			paused_position = player.getCurrentPosition();
			paused_volume = player.getVolume();
			// The player is muted rather than paused, and the polling loops use paused to stop
			// counting time.
			player.setVolume(0);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// closeAd runs here too, so the close and impression events and file cleanup happen even
		// when no close button was tapped.
		closeAd();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing until the ad is completed.
		if(completed) {
			closeAd();
			super.onBackPressed();
		}
	}

	private void hideUI() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private final int getResource(final String name, final String type) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return getResources().getIdentifier(name, type, getPackageName());
	}

	private void closeAd() {
		if (!closed) {
			closed = true;

			EventDispatcher.interstitialVideoClosed();
			TrackEvent.dispatchEvent(event_impression);
			// A transparent background keeps the layout from drawing over whatever shows as the
			// activity closes.
			root_layout.setBackgroundColor(Color.argb(0, 0, 0, 0));

			// The player is released on the UI thread, which made it; file deletion runs off it.
			try {
				if (player != null) {
					player.release();
				}
			} catch (Exception e) {

			}

			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Both media files are deleted once the ad closes.
					new File(link_to_image).delete();
					new File(link_to_video).delete();
				}
			});

			thread.setPriority(Thread.NORM_PRIORITY);
			thread.start();
		}
	}
}
