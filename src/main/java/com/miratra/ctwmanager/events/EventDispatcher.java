/*
 * Turns download and removal outcomes into status events on the stored extension context. The
 * event code names the outcome, and the app name travels in the level field.
 */
package com.miratra.ctwmanager.events;

import com.miratra.ctwmanager.CTWManager;

public class EventDispatcher
{
    public static final String DOWNLOAD_COMPLETED = "DOWNLOAD_COMPLETED";
    public static final String DOWNLOAD_FAILED = "DOWNLOAD_FAILED";
    public static final String REMOVE_COMPLETED = "REMOVE_COMPLETED";
    public static final String REMOVE_FAILED = "REMOVE_FAILED";

    public static void DownloadAppComplete(String appName)
    {
        dispatchEvent(DOWNLOAD_COMPLETED, appName);
    }

    public static void DownloadAppFailed(String appName)
    {
        dispatchEvent(DOWNLOAD_FAILED, appName);
    }

    public static void RemoveCompleted(String appName)
    {
        dispatchEvent(REMOVE_COMPLETED, appName);
    }

    public static void RemoveFailed(String appName)
    {
        dispatchEvent(REMOVE_FAILED, appName);
    }

    private static void dispatchEvent(String code, String level)
    {
        try {
            // Before createContext has run there is no context, so the event is dropped without
            // error.
            if (CTWManager.context == null) {
                return;
            }
            // This is called from the background threads in DownloadApp and RemoveApp. A
            // NoClassDefFoundError raised here is caught, and the event is dropped.
            CTWManager.context.dispatchStatusEventAsync(code,level);
        }
        catch (NoClassDefFoundError error)
        {

        }
    }
}
