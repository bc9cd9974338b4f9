/*
 * Chooses one ad media file from a list and caches it on the device. getImageMedia, getVideoMedia
 * and getPlayableMedia first time a download of a test link to get a size tier. They then keep
 * only files of the wanted kind in that tier, falling back to the other tier. selectMediaFile
 * picks the candidate whose aspect ratio best matches the screen. cacheFile downloads the chosen
 * file into the external cache and returns its absolute path, which subclasses store in the public
 * link fields.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.ads.TrackEvent;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Subclasses fill the public fields in their constructor. PlayableModel sets context, VAST_Model
 * and connection_speed_limit before it calls getPlayableMedia and cacheFile, because both of those
 * read those fields.
 */
public class AdBaseModel {
    // Characters sequence
    private static final String CHAR_SEQUENCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    // Links
    public String click_through;
    public String click_through_alternative;

    // Tracker model instance
    public TrackerModel tracker;

    // File directories to video, image and playable
    public String file_dir_video, file_dir_image, file_dir_playable;

    // VAST data
    public VASTModel VAST_Model;

    // Video duration
    public int video_duration;

    // Media instance
    public MediaFile media_file_video, media_file_image, media_playable;

    // context
    public Context context;

    // Speed
    private static final String CONNECTION_HIGH = "original";
    /**
     * getConnectionSpeed returns only these two tags, so the medium and slow switch cases are the
     * only ones ever chosen; CONNECTION_HIGH is never returned.
     */
    private static final String CONNECTION_MEDIUM = "large";
    private static final String CONNECTION_SLOW = "small";
    /**
     * Threshold in kilobytes per second that a measured speed must exceed to get the "large" tier.
     * A speed of exactly 200 still counts as "small".
     */
    public int connection_speed_limit = 200;

    // Load link
    public String load_link;

    /**
     * Picks an image by measured speed. A fast link prefers "large" and falls back to "small"; a
     * slow link prefers "small" and falls back to "large". The result is null when neither tier
     * holds an image.
     */
    public MediaFile getImageMedia (ArrayList<MediaFile> media_list, DisplayMetrics display_metrics, String speed_test_link, long speed_test_size) {
        ArrayList<MediaFile> media_files = new ArrayList<MediaFile>();

        // Runs a fresh network speed test on every call, so the call blocks until the test
        // download ends or fails.
        switch (getConnectionSpeed(speed_test_link, speed_test_size)) {
            case CONNECTION_MEDIUM:
                media_files = getImageMediaList(media_list, CONNECTION_MEDIUM);
                // When both tiers are empty, media_files stays empty and selectMediaFile returns
                // null.
                if (media_files.size() == 0) {
                    media_files = getImageMediaList(media_list, CONNECTION_SLOW);
                }
                break;
            case CONNECTION_SLOW:
                media_files = getImageMediaList(media_list, CONNECTION_SLOW);
                if (media_files.size() == 0) {
                    media_files = getImageMediaList(media_list, CONNECTION_MEDIUM);
                }
                break;
            // Acts the same as the slow case; with the current getConnectionSpeed it is never
            // reached.
            default:
                media_files = getImageMediaList(media_list, CONNECTION_SLOW);
                if (media_files.size() == 0) {
                    media_files = getImageMediaList(media_list, CONNECTION_MEDIUM);
                }
                break;
        }

        return selectMediaFile(media_files, display_metrics);
    }

    /**
     * Same tier and fallback rule as getImageMedia, but only entries with isVideo are kept.
     */
    public MediaFile getVideoMedia (ArrayList<MediaFile> media_list, DisplayMetrics display_metrics, String speed_test_link, long speed_test_size) {
        ArrayList<MediaFile> media_files = new ArrayList<MediaFile>();

        switch (getConnectionSpeed(speed_test_link, speed_test_size)) {
            case CONNECTION_MEDIUM:
                media_files = getVideoMediaList(media_list, CONNECTION_MEDIUM);
                if (media_files.size() == 0) {
                    media_files = getVideoMediaList(media_list, CONNECTION_SLOW);
                }
                break;
            case CONNECTION_SLOW:
                media_files = getVideoMediaList(media_list, CONNECTION_SLOW);
                if (media_files.size() == 0) {
                    media_files = getVideoMediaList(media_list, CONNECTION_MEDIUM);
                }
                break;
            default:
                media_files = getVideoMediaList(media_list, CONNECTION_SLOW);
                if (media_files.size() == 0) {
                    media_files = getVideoMediaList(media_list, CONNECTION_MEDIUM);
                }
                break;
        }

        return selectMediaFile(media_files, display_metrics);
    }

    /**
     * Same tier and fallback rule as getImageMedia, but only entries with isPlayable are kept.
     */
    public MediaFile getPlayableMedia (ArrayList<MediaFile> media_list, DisplayMetrics display_metrics, String speed_test_link, long speed_test_size) {
        ArrayList<MediaFile> media_files = new ArrayList<MediaFile>();

        switch (getConnectionSpeed(speed_test_link, speed_test_size)) {
            case CONNECTION_MEDIUM:
                media_files = getPlayableMediaList(media_list, CONNECTION_MEDIUM);
                if (media_files.size() == 0) {
                    media_files = getPlayableMediaList(media_list, CONNECTION_SLOW);
                }
                break;
            case CONNECTION_SLOW:
                media_files = getPlayableMediaList(media_list, CONNECTION_SLOW);
                if (media_files.size() == 0) {
                    media_files = getPlayableMediaList(media_list, CONNECTION_MEDIUM);
                }
                break;
            default:
                media_files = getPlayableMediaList(media_list, CONNECTION_SLOW);
                if (media_files.size() == 0) {
                    media_files = getPlayableMediaList(media_list, CONNECTION_MEDIUM);
                }
                break;
        }

        return selectMediaFile(media_files, display_metrics);
    }

    private ArrayList<MediaFile> getImageMediaList (ArrayList<MediaFile> media_list, String size) {
        ArrayList<MediaFile> media_files = new ArrayList<MediaFile>();
        for (int i = 0; i < media_list.size(); i++) {
            // Matching on the size tag is exact and case-sensitive. Entries are kept in list
            // order, and selectMediaFile uses that order to break ties.
            if (media_list.get(i).isImage() && media_list.get(i).getSize().equals(size)) {
                media_files.add(media_list.get(i));
            }
        }
        return media_files;
    }

    private ArrayList<MediaFile> getVideoMediaList (ArrayList<MediaFile> media_list, String size) {
        ArrayList<MediaFile> media_files = new ArrayList<MediaFile>();
        for (int i = 0; i < media_list.size(); i++) {
            if (media_list.get(i).isVideo() && media_list.get(i).getSize().equals(size)) {
                media_files.add(media_list.get(i));
            }
        }
        return media_files;
    }

    private ArrayList<MediaFile> getPlayableMediaList (ArrayList<MediaFile> media_list, String size) {
        ArrayList<MediaFile> media_files = new ArrayList<MediaFile>();
        for (int i = 0; i < media_list.size(); i++) {
            if (media_list.get(i).isPlayable() && media_list.get(i).getSize().equals(size)) {
                media_files.add(media_list.get(i));
            }
        }
        return media_files;
    }
    /**
     * Returns the entry whose height/width ratio is closest to the screen's height/width ratio, or
     * null for an empty list.
     */
    private MediaFile selectMediaFile (ArrayList<MediaFile> media_list, DisplayMetrics display_metrics) {
        MediaFile media_file = null;
        float min = 10f;
        // For a 1080 x 1920 portrait screen this is 1920/1080 ≈ 1.78. A 720 x 1280 portrait file
        // differs by about 0, while a 1280 x 720 landscape file differs by about 1.22.
        float device_resolution = (float) display_metrics.heightPixels / (float) display_metrics.widthPixels;

        // The first entry is the starting best, so a non-empty list always yields a file even if
        // every ratio is far off.
        if (media_list.size() > 0) {
            min = Math.abs(device_resolution - ((float) media_list.get(0).getHeight() / (float) media_list.get(0).getWidth()));
            media_file = media_list.get(0);
        }

        // The loop starts again at index 0 and uses strict less-than, so among equal differences
        // the earliest entry wins.
        for (int i = 0; i < media_list.size(); i++) {
            float difference = Math.abs(device_resolution - ((float) media_list.get(i).getHeight() / (float) media_list.get(i).getWidth()));
            if (difference < min) {
                min = difference;
                media_file = media_list.get(i);
            }
        }
        return media_file;
    }

    /**
     * Downloads the file, writes it under the app's external cache in Adolf/<folder_name>, and
     * returns the absolute path. It returns null on a null file or blank link, on a directory
     * failure, on a download or write failure, or on an unknown type.
     */
    public String cacheFile (Context context, MediaFile media_file, String folder_name) {
        // Return null case file is incorrect
        if (media_file == null || media_file.getLinkToFile() == null || media_file.getLinkToFile().equals("")) {
            return null;
        }

        // Check if directory exists and if not, creates it
        File new_file = new File(context.getExternalCacheDir(), "Adolf/" + folder_name);
        if (!new_file.exists()) {
            if (!new_file.mkdirs()) {
                String error = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "Unable to create directories for cache", null, null, null);
                TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), error);
                return null;
            }
        }

        // Convert file link for raw data
        try {
            byte[] file_to_cache;
            // The whole body is read into memory before anything is written, which is why
            // OutOfMemoryError is caught below. The try-with-resources closes the stream even when
            // reading fails.
            try (InputStream inputStream = new URL(media_file.getLinkToFile()).openConnection().getInputStream()) {
                file_to_cache = IOUtils.toByteArray(inputStream);
            }

            // Create file according to type
            if (media_file.isImage()) {
                // The 15-character random part gives each download a new name, so repeated caching
                // of the same link creates separate files.
                return createFile(new_file + File.separator + "Image_" + randomString(15) + "." + media_file.getExtension(), file_to_cache);
            } else if (media_file.isVideo()) {
                return createFile(new_file + File.separator + "Video_" + randomString(15) + "." + media_file.getExtension(), file_to_cache);
            } else if (media_file.isPlayable()) {
                return createFile(new_file + File.separator + "Playable_" + randomString(15) + "." + media_file.getExtension(), file_to_cache);
            }
        } catch (OutOfMemoryError e) {
            String stackTrace = Log.getStackTraceString(e);
            String error = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "OutOfMemoryError", null, media_file.getLinkToFile(), stackTrace);
            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), error);
        } catch (NumberFormatException e) {
            String stackTrace = Log.getStackTraceString(e);
            String error = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "NumberFormatException", null, media_file.getLinkToFile(), stackTrace);
            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), error);
        } catch (IOException e) {
            String stackTrace = Log.getStackTraceString(e);
            String error = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "IOException", null, media_file.getLinkToFile(), stackTrace);
            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), error);
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            String error = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "Exception", null, media_file.getLinkToFile(), stackTrace);
            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), error);
        }

        // Reached when the file is not an image, video or playable. It is also reached after any
        // caught failure above, which sends this report as well.
        String error = TrackEvent.buildErrorMessage("AdBaseModel", "cacheFile", "Invalid file type", null, media_file.getLinkToFile(), "MediaFile type: " + media_file.getType());
        TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), error);
        return null;
    }

    /**
     * Writes the bytes to the given path and returns its absolute form. Any IOException goes back
     * to cacheFile, which reports it.
     */
    private String createFile (String name, byte[] file) throws IOException {
        File new_file = new File(name);
        // Commons IO creates missing parent directories and overwrites any existing file at this
        // path.
        FileUtils.writeByteArrayToFile(new_file, file);
        new_file.createNewFile();

        Logger.d("TutoAds", "File cached: " + new_file.getAbsolutePath());

        return new_file.getAbsolutePath();
    }

    /**
     * Math.random() is in [0, 1), so the scaled index always falls between 0 and 61 and stays
     * inside the 62-character set.
     */
    private String randomString (int length) {
        StringBuilder returns = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            returns.append(CHAR_SEQUENCE.charAt((int) (Math.random() * CHAR_SEQUENCE.length())));
        }
        return returns.toString();
    }

    /**
     * Downloads speed_test_link fully and converts speed_test_size bytes over the elapsed time
     * into kilobytes per second. Only the timing is used; the downloaded bytes are discarded.
     */
    private String getConnectionSpeed (String speed_test_link, long speed_test_size) {
        double speed = 1d;
        try {
            try (InputStream input = new URL(speed_test_link).openStream()) {
                long start_time = System.currentTimeMillis();
                IOUtils.toByteArray(input);
                long end_time = System.currentTimeMillis();

                // For example, 512000 bytes in 2000 ms gives 500 KB / 2 s = 250 KB/s, which
                // exceeds the default limit of 200, so the result is "large". An elapsed time of 0
                // ms makes the double division infinite, which also counts as "large" when the
                // size is positive.
                speed = ((double) speed_test_size/ 1024) / ((double) (end_time - start_time) / 1000);
            }
        } catch (OutOfMemoryError e) {
            String stackTrace = Log.getStackTraceString(e);
            String error = TrackEvent.buildErrorMessage("AdBaseModel", "getConnectionSpeed", "OutOfMemoryError", null, null, stackTrace);
            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), error);
        } catch (IOException e) {
            String stackTrace = Log.getStackTraceString(e);
            String error = TrackEvent.buildErrorMessage("AdBaseModel", "getConnectionSpeed", "IOException", null, null, stackTrace);
            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), error);
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            String error = TrackEvent.buildErrorMessage("AdBaseModel", "getConnectionSpeed", "Exception", null, null, stackTrace);
            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), error);
        }

        if (speed > connection_speed_limit) {
            return CONNECTION_MEDIUM;
        } else {
            return CONNECTION_SLOW;
        }
    }

    // Returns
    public String getVideoLink () {
        return file_dir_video;
    }

    public String getImageLink () {
        return file_dir_image;
    }

    public String getPlayableLink () {
        // In PlayableModel this holds the cacheFile result, so it is null whenever no playable was
        // chosen or caching failed.
        return file_dir_playable;
    }

    public String getClickThroughLink () {
        return click_through;
    }

    public String getClickThroughAlternativeLink () {
        return click_through_alternative;
    }

    public int getVideoDuration () {
        return video_duration;
    }
}
