/*
 * Pairs a tracking event name with the URL to call for it; VASTModel builds one per Tracking
 * element and leaves the event null when the attribute is empty.
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

public class TrackingEvent {
	
	private String event;
	private String track_link;
	
	public void setEvent(String event) {this.event = event;}
	public void setTrackingLink(String track_link) {this.track_link = track_link;}
	
	public String getEvent() {return event;}
	public String getTrackingLink() {return track_link;}
	
	public String getDebugValues() {
		return "event: " + event +
		       " track_link: " + track_link;
	}
}
