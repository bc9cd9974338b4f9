package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

import java.util.ArrayList;

/**
 * Interstitial ad built from a VAST model: one cached image. The constructor runs the speed test
 * and the download, so it blocks.
 */
public class InterstitialModel extends AdBaseModel {

    public InterstitialModel (Context context, VASTModel VAST_model, int connection_speed_limit) {
        this(context, VAST_model, connection_speed_limit, "AdolfInterstitial");
    }

    // Built the same way for each ad type that shares this media; only the cache folder differs
    protected InterstitialModel (Context context, VASTModel VAST_model, int connection_speed_limit, String folder_name) {
        // Set the context
        this.context = context;

        //Sets the the VAST_model
        this.VAST_Model = VAST_model;

        // Sets connection speed
        this.connection_speed_limit = connection_speed_limit;

        // Sets the click through link
        click_through = VAST_Model.getClickThroughLink();

        // Sets the click through alternative link
        click_through_alternative = VAST_Model.getClickThroughAlternativeLink();

        // Sets the tracker model
        tracker = VAST_Model.getEventTracker();

        ArrayList<MediaFile> media_files = VAST_Model.getMediaFiles();

        // Sets and caches the image; null when no image is tagged "large" or "small"
        media_file_image = getImageMedia(media_files, this.context.getResources().getDisplayMetrics(), VAST_Model.getSpeedTestLink(), VAST_Model.getSpeedTestSize());
        file_dir_image = cacheFile(context, media_file_image, folder_name);
    }
}
