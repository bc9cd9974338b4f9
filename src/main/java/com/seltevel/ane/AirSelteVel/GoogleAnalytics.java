/*
 * Sends Google Analytics Measurement Protocol event hits as HTTP GET requests. The notification
 * helpers fix the version, category and label, look up a keyword by notification id, and pass
 * everything to TrackEvent. TrackEvent builds the query string and starts a low-priority thread to
 * send the request, returning at once without a result.
 */
package com.seltevel.ane.AirSelteVel;

import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.seltevel.ane.AirSelteVel.utils.Notifications;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GoogleAnalytics {

    static final String base_url = "http://www.google-analytics.com/collect";

    // Functions for Notifications - Shown by ID and Clicked by ID
    public static void TrackNotificationShown(String trackingId,int notificationId,String clientId) {

        // "%3A%20" is a percent-encoded colon and space, so the event action reads "Notification:
        // " plus the keyword. eventValue is null, so no ev parameter is sent.
        TrackEvent("1",trackingId,clientId,"event","Notifications","Notification%3A%20"+Notifications.getKeywordByID(notificationId),"Shown",null);

    }

    public static void TrackNotificationClicked(String trackingId,int notificationId, String clientId) {

        TrackEvent("1",trackingId,clientId,"event","Notifications","Notification%3A%20"+Notifications.getKeywordByID(notificationId),"Clicked",null);

    }

    /**
     * Values are appended as given, without URL-encoding, so callers must pass strings that are
     * already encoded. For example, label "Shown" ends the query with "&ea=…&el=Shown".
     */
    public static void TrackEvent(String version,String trackingId,String clientId,String hitType,String eventCategory,String eventAction,String eventLabel,String eventValue) {

        // Event tracking. Mandatory parameters
        String final_url = base_url;
        final_url += "?"+"v="+version;  // Version.
        final_url += "&"+"tid="+trackingId; // Google Analytics Tracking ID.
        final_url += "&"+"cid="+clientId; // Anonymous Client ID.

        final_url += "&"+"t="+hitType; // Event hit type.
        final_url += "&"+"ec="+eventCategory; // Event Category. Required.
        final_url += "&"+"ea="+eventAction; // Event Action. Required.

        // Optional parameter
        if(eventLabel!=null)
            final_url += "&"+"el="+eventLabel; // Event label.

        // Optional parameter
        if(eventValue != null)
            final_url += "&"+"ev="+eventValue; // Event value.

        // The anonymous Runnable can capture only final locals, and final_url is reassigned above,
        // so it needs this final copy.
        final String url = final_url;

        Logger.d("AirSelteVel","GoogleAnalytics:Url="+final_url);

        // The request runs off the caller's thread, since Android rejects network I/O on its main
        // thread.
        Thread thread = new Thread(new Runnable(){

            @Override
            public void run() {

                try {

                    try {

                        URL obj = new URL(url);

                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                        con.setRequestMethod("GET");

                        // getResponseCode sends the request and waits for the reply; the response
                        // body is never read.
                        int responseCode = con.getResponseCode();
                        Logger.d("AirSelteVel","GoogleAnalytics:Response code :" + responseCode);
                        con.disconnect();

                    }
                    catch(MalformedURLException e) {

                        // This catch must come before the IOException catch, because
                        // MalformedURLException is a subclass of IOException.
                        Logger.d("AirSelteVel","GoogleAnalytics:MalformedURLException: "+e.getMessage());
                    }
                    catch(IOException e) {

                        Logger.d("AirSelteVel","GoogleAnalytics:IOException: "+e.getMessage());
                    }
                }
                catch(Exception e) {

                    // Any other exception is caught and logged here, so the thread ends quietly
                    // instead of throwing.
                    Logger.d("AirSelteVel","GoogleAnalytics:Exception: "+e.getMessage());
                }

            }

        });

        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

    }

}
