/*
 * Deletes an app folder under Data.GetAppsPath on a background thread and then reports
 * REMOVE_COMPLETED with the app name through EventDispatcher.
 */
package com.miratra.ctwmanager.appdata;

import android.content.Context;

import com.miratra.ctwmanager.events.EventDispatcher;

import java.io.File;

public class RemoveApp
{
    public static boolean Remove(Context context, final String appName)
    {
        final String path = Data.GetAppsPath(context) + "/" +  appName;
        final File appDir = new File(path);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                // REMOVE_COMPLETED is sent after the delete attempt whatever its result, including
                // when the folder did not exist.
                DeleteRecursive(appDir);
                EventDispatcher.RemoveCompleted(appName);
            }
        });

        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();

        // True only means the thread was started.
        return true;
    }

    private static void DeleteRecursive(File path)
    {
        if (path.isDirectory())
            for (File child : path.listFiles())
                DeleteRecursive(child);

        path.delete();
    }
}
