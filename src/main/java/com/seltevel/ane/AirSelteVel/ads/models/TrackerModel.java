package com.seltevel.ane.AirSelteVel.ads.models;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.TrackingEvent;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.util.ArrayList;

/**
 * Holds the tracking events of one ad and looks up their links by event name. Event names in the
 * response constants follow VAST tracking names.
 */
public class TrackerModel {

    // Impression events
    public static final String BASE_AD_IMPRESSION = "base_ad_impression";

    // Click events
    public static final String BASE_AD_CLICK = "base_ad_click";

    // Error events
    public static final String BASE_AD_ERROR = "base_ad_error";

    // Responses

    // The request has been completed and the ad is ready to be shown
    public static final String AD_LOAD = "ad_loaded";

    // The application has been installed
    public static final String AD_INSTALL = "ad_install";

    // The ad has been clicked
    public static final String AD_OPEN = "open";

    // The ad has been closed
    public static final String AD_CLOSE = "close";

    // The video has been started
    public static final String AD_VIDEO_START = "start";

    // The video as reached the first quartile
    public static final String AD_VIDEO_FIRST_QUARTILE = "firstQuartile";

    // The video as reached the mid point
    public static final String AD_VIDEO_MIDPOINT = "midpoint";

    // The video as reached the third quartile
    public static final String AD_VIDEO_THIRD_QUARTILE = "thirdQuartile";

    // The video was completed
    public static final String AD_VIDEO_COMPLETED = "complete";

    // The video as been paused
    public static final String AD_VIDEO_PAUSE = "pause";

    // The video as been mute
    public static final String AD_VIDEO_MUTE = "mute";

    // The video has been set to fullscreen
    public static final String AD_VIDEO_FULLSCREEN = "fullscreen";

    // Events actions
    private ArrayList<TrackingEvent> tracking_events;

    // Build the tracker model
    public TrackerModel (ArrayList<TrackingEvent> tracking_events) {
        // The given list is kept, not copied, so later additions also appear in the caller's list.
        this.tracking_events = tracking_events;
        // A null list becomes empty, so adding and lookup work without a VAST source.
        if (this.tracking_events == null) {
            this.tracking_events = new ArrayList<TrackingEvent>();
        }
    }

    // Adds an impression event
    public void addImpressionEvent (String link) {
        // Adding never replaces an existing event. With duplicates, getEventLink returns the first
        // one added.
        TrackingEvent tracking_event = new TrackingEvent();
        tracking_event.setTrackingLink(link);
        tracking_event.setEvent(BASE_AD_IMPRESSION);
        tracking_events.add(tracking_event);
    }

    // Adds a click event
    public void addClickEvent (String link) {
        TrackingEvent tracking_event = new TrackingEvent();
        tracking_event.setTrackingLink(link);
        tracking_event.setEvent(BASE_AD_CLICK);
        tracking_events.add(tracking_event);
    }

    // Adds an error event
    public void addErrorEvent (String link) {
        TrackingEvent tracking_event = new TrackingEvent();
        tracking_event.setTrackingLink(link);
        tracking_event.setEvent(BASE_AD_ERROR);
        tracking_events.add(tracking_event);
    }

    public void printAll () {
        for (int i = 0; i < tracking_events.size(); i++) {
            Logger.d("TutoAds", "Event: " + tracking_events.get(i).getEvent() + " Link: " + tracking_events.get(i).getTrackingLink());
        }
    }

    /**
     *
     *  This function returns the event link from the tracking_events object
     *
     *  If the event is not found, returns an empty string
     *
     * */
    public String getEventLink (String event) {
        // Linear scan; the first match wins.
        for (int i = 0; i < tracking_events.size(); i++) {
            if (event.equals(tracking_events.get(i).getEvent())) {
                return tracking_events.get(i).getTrackingLink();
            }
        }
        // Callers must test for the empty string, not null, to detect a missing event.
        return "";
    }
}
