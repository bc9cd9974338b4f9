package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Playable ad built from a VAST model. The constructor runs the speed test and the download, so it
 * blocks.
 */
public class PlayableModel extends AdBaseModel {

    private String model_id;

    /**
     * A separate copy, since the parent's CHAR_SEQUENCE is private.
     */
    private static final String CHAR_SEQUENCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public PlayableModel (Context context, VASTModel VAST_model, int connection_speed_limit) {
        // Generates a random ID for the model
        model_id = generateID(10);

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

        // Sets the playable to media model
        ArrayList<MediaFile> media_files = VAST_Model.getMediaFiles();
        // Every media file is flagged playable so getPlayableMediaList considers it, whatever its
        // original type.
        for (MediaFile media_file : media_files) {
            media_file.setAsPlayable(true);
        }
        // Null when no file is tagged "large" or "small"; cacheFile then returns null.
        media_playable = getPlayableMedia(media_files, this.context.getResources().getDisplayMetrics(), VAST_Model.getSpeedTestLink(), VAST_Model.getSpeedTestSize());

        // Cache playable
        file_dir_playable = cacheFile(context, media_playable, "AdolfPlayable");
    }

    // Returns the id of the current playable model
    public String getID () {
        return model_id;
    }

    // Generates a new id
    private String generateID (int length) {
        StringBuilder returns = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            returns.append(CHAR_SEQUENCE.charAt((int) (Math.random() * CHAR_SEQUENCE.length())));
        }
        return returns.toString();
    }

    public String generateModelJSON() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so an uncached file or a missing link
            // leaves that key out.
            json.put("id", model_id);
            json.put("file", file_dir_playable);
            json.put("click", click_through);
            json.put("click_alternative", click_through_alternative);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }
}
