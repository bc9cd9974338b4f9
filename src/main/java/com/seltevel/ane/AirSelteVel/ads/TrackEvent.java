package com.seltevel.ane.AirSelteVel.ads;

import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends tracking requests and error reports off the caller's thread. A null or empty link sends
 * nothing; a failed request is only logged.
 */
public class TrackEvent {

    public static void dispatchEvent(final String link) {
        send(link, null);
    }

    public static void dispatchEventError(final String link, final String message) {
        send(link, message);
    }

    // A GET without a message, else a POST of the message as plain text
    private static void send(final String link, final String message) {
        if (link == null || link.equals("")) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                    if (message != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                        OutputStream output = connection.getOutputStream();
                        output.write(message.getBytes("UTF-8"));
                        output.close();
                    }
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    Logger.d(TutoAds.TUTO_ADS_TAG, "TrackEvent:IOException " + link);
                }
            }
        });
        thread.start();
    }

    // One "name: value" line for each part that is not null
    public static String buildErrorMessage(String tag, String function, String message, String vast, String link, String stacktrace) {
        StringBuilder error_message = new StringBuilder();
        appendPart(error_message, "tag", tag);
        appendPart(error_message, "function", function);
        appendPart(error_message, "message", message);
        appendPart(error_message, "vast", vast);
        appendPart(error_message, "link", link);
        appendPart(error_message, "stacktrace", stacktrace);
        return error_message.toString();
    }

    private static void appendPart(StringBuilder error_message, String name, String value) {
        if (value != null) {
            error_message.append(name).append(": ").append(value).append("\n");
        }
    }
}
