/*
 * Tests how AdBaseModel picks a MediaFile from a list. getImageMedia considers only image types:
 * it picks "large" on a fast speed reading and "small" on a slow one, falling back to the other
 * size, and among candidates of the same size it picks the aspect ratio nearest the screen's.
 * getVideoMedia picks the video. Each test builds the MediaFiles and DisplayMetrics by hand and
 * passes the local speed-test file's URI with a size argument.
 */
package com.seltevel.ane.AirSelteVel.ads.models;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.DisplayMetrics;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Media choice. The speed test reads a local file; the main looper's clock stands still while it
 * reads, so any size measures as fast and size 0 as slow.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBaseModelTest {
    /**
     * A file: URI, so the speed test reads from disk and needs no server.
     */
    private static final String SPEED_TEST = new File("stubs/adserver-inventory/media/speedtest.bin").toURI().toString();

    private static MediaFile media(String type, String size, int width, int height) {
        MediaFile media = new MediaFile();
        media.setType(type);
        media.setSize(size);
        media.setWidth(width);
        media.setHeight(height);
        return media;
    }

    private static DisplayMetrics screen(int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = width;
        metrics.heightPixels = height;
        return metrics;
    }

    @Test
    public void fastConnectionPrefersLargeSlowPrefersSmallEachFallingBackToTheOther() {
        AdBaseModel model = new AdBaseModel();
        MediaFile video = media("video/mp4", "large", 90, 160);
        MediaFile large = media("image/png", "large", 90, 160);
        MediaFile small = media("image/png", "small", 45, 80);
        DisplayMetrics portrait = screen(1080, 1920);
        ArrayList<MediaFile> both = new ArrayList<>(Arrays.asList(video, large, small));
        // Size 102400 reads as fast and picks "large", and size 0 reads as slow and picks "small".
        // The video is passed over both times.
        assertSame(large, model.getImageMedia(both, portrait, SPEED_TEST, 102400));
        assertSame(small, model.getImageMedia(both, portrait, SPEED_TEST, 0));
        // When only the other size is present, it is taken as the fallback.
        assertSame(small, model.getImageMedia(new ArrayList<>(Arrays.asList(video, small)), portrait, SPEED_TEST, 102400));
        assertSame(large, model.getImageMedia(new ArrayList<>(Arrays.asList(video, large)), portrait, SPEED_TEST, 0));
        // getVideoMedia takes the mp4 even on a slow reading, and an image pick from a video-only
        // list is null.
        assertSame(video, model.getVideoMedia(both, portrait, SPEED_TEST, 0));
        assertNull(model.getImageMedia(new ArrayList<>(Arrays.asList(video)), portrait, SPEED_TEST, 0));
    }

    @Test
    public void aspectRatioClosestToTheScreenWinsAndTiesKeepTheFirst() {
        AdBaseModel model = new AdBaseModel();
        // Width-to-height ratios: square 0.75, tall and tallToo 0.5625, wide about 1.78.
        MediaFile square = media("image/png", "large", 768, 1024);
        MediaFile tall = media("image/png", "large", 720, 1280);
        MediaFile wide = media("image/png", "large", 1280, 720);
        MediaFile tallToo = media("image/png", "large", 360, 640);
        ArrayList<MediaFile> list = new ArrayList<>(Arrays.asList(square, tall, wide, tallToo));
        // 1080x1920 is 0.5625, matched exactly by both tall and tallToo, and tall wins because it
        // comes first.
        assertSame(tall, model.getImageMedia(list, screen(1080, 1920), SPEED_TEST, 102400));
        assertSame(wide, model.getImageMedia(list, screen(1920, 1080), SPEED_TEST, 102400));
        // 1200x1600 is 0.75, which square matches exactly.
        assertSame(square, model.getImageMedia(list, screen(1200, 1600), SPEED_TEST, 102400));
    }
}
