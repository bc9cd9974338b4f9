package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

/**
 * Interstitial video ad built from a VAST model: a cached video and a cached end-screen image. The
 * constructor runs the speed tests and the downloads, so it blocks.
 */
public class InterstitialVideoModel extends InterstitialModel {

    // Size of the chosen video, -1 when none was chosen
    public int video_width = -1;
    public int video_height = -1;

    public InterstitialVideoModel (Context context, VASTModel VAST_model, int connection_speed_limit) {
        this(context, VAST_model, connection_speed_limit, "AdolfInterstitialVideo");
    }

    // Built the same way for each ad type that shares this media; only the cache folder differs
    protected InterstitialVideoModel (Context context, VASTModel VAST_model, int connection_speed_limit, String folder_name) {
        // Links, tracker and the end-screen image, as the interstitial caches them
        super(context, VAST_model, connection_speed_limit, folder_name);

        // Sets and caches the video; its size and duration go to the video screen
        media_file_video = getVideoMedia(VAST_Model.getMediaFiles(), this.context.getResources().getDisplayMetrics(), VAST_Model.getSpeedTestLink(), VAST_Model.getSpeedTestSize());
        if (media_file_video != null) {
            video_duration = media_file_video.getDuration();
            video_width = media_file_video.getWidth();
            video_height = media_file_video.getHeight();
        }
        file_dir_video = cacheFile(context, media_file_video, folder_name);
    }
}
