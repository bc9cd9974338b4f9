package com.seltevel.ane.AirSelteVel.ads.models.VAST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltevel.ane.AirSelteVel.ads.models.TrackerModel;

import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

public class VASTModelTest {

    /**
     * Builds a DOM with a default DocumentBuilderFactory, which is not namespace-aware, and hands
     * the Document to VASTModel's constructor; a parse error propagates as the test's exception.
     */
    private static VASTModel parse(String xml) throws Exception {
        return new VASTModel(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
    }

    private static String ad101() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/adserver-inventory/interstitial/ad-101.xml")), "UTF-8").replace("{{base}}", "http://h");
    }

    @Test
    public void noFillIsALowercaseErrorElementAndLeavesTheAdEmpty() throws Exception {
        // A lowercase error element under Ad counts as no fill: the model keeps the raw XML for
        // getVastString but builds neither media files nor a tracker, so both getters give null.
        VASTModel none = parse("<VAST version=\"2.0\"><Ad><error>No fill</error></Ad></VAST>");
        assertTrue(none.failedToFill());
        assertNull(none.getMediaFiles());
        assertNull(none.getEventTracker());
        assertTrue(none.getVastString().contains("No fill"));
        // An ad's <Error> link is no no-fill.
        assertFalse(parse(ad101()).failedToFill());
    }

    @Test
    public void parsesIdsLinksTrackingAndMediaFiles() throws Exception {
        VASTModel ad = parse(ad101());
        assertEquals(11, ad.getCampaignId());
        assertEquals(101, ad.getCreativeId());
        assertEquals("com.example.redrunner", ad.getBundleId());
        assertEquals("1011", ad.getProductionAppId());
        assertEquals("utm_source=adserver&utm_campaign=11", ad.getReferrer());
        assertEquals("market://details?id=com.example.redrunner", ad.getClickThroughLink());
        assertEquals("http://h/store/com.example.redrunner", ad.getClickThroughAlternativeLink());
        assertEquals("http://h/media/speedtest.bin", ad.getSpeedTestLink());
        assertEquals(512, ad.getSpeedTestSize());
        TrackerModel tracker = ad.getEventTracker();
        assertEquals("http://h/track/ad_loaded?cr=101", tracker.getEventLink("ad_loaded"));
        assertEquals("http://h/track/impression?cr=101", tracker.getEventLink("base_ad_impression"));
        assertEquals("http://h/track/click?cr=101", tracker.getEventLink("base_ad_click"));
        assertEquals("http://h/track/error?cr=101", tracker.getEventLink("base_ad_error"));
        assertEquals(4, ad.getMediaFiles().size());
        // Index 2 is pinned to the media file with id 3, the large landscape image of 160 by 90.
        MediaFile landscape = ad.getMediaFiles().get(2);
        assertEquals(3, landscape.getId());
        assertEquals("large", landscape.getSize());
        assertTrue(landscape.isImage());
        assertEquals(160, landscape.getWidth());
        assertEquals(90, landscape.getHeight());
        assertEquals("http://h/media/image-101-large-land.png", landscape.getLinkToFile());
        // A size that is missing or not a number leaves the speed test at 100 kB.
        assertEquals(102400, parse(ad101().replace("size=\"512\"", "size=\"big\"")).getSpeedTestSize());
    }

    @Test
    public void idsMayBeSpacedAndATrackingWithoutEventMatchesNoLookup() throws Exception {
        // Newlines and spaces around the ids must be trimmed before they are read as ints;
        // dropping the event attribute leaves the ad_loaded link under no key.
        VASTModel ad = parse(ad101().replace("<AdCampaignId>11<", "<AdCampaignId>\n 11\n<").replace("<AdCreativeId>101<", "<AdCreativeId> 101 <")
                .replace("<Tracking event=\"ad_loaded\">", "<Tracking>"));
        assertEquals(11, ad.getCampaignId());
        assertEquals(101, ad.getCreativeId());
        // A lookup that matches no Tracking gives an empty string, not null, while the other
        // entries, such as close, still map by their event.
        assertEquals("", ad.getEventTracker().getEventLink("ad_loaded"));
        assertEquals("http://h/track/close?cr=101", ad.getEventTracker().getEventLink("close"));
    }
}
