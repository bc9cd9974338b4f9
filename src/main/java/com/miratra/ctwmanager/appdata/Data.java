package com.miratra.ctwmanager.appdata;

import android.content.Context;

import java.io.File;

public class Data
{
    /**
     * The folder under the app's own files where downloaded apps live, created when missing.
     */
    public static String GetAppsPath(Context context)
    {
        File appsDir = new File(context.getFilesDir(), "apps");

        if (!appsDir.exists())
        {
            appsDir.mkdirs();
        }

        return appsDir.getAbsolutePath();
    }
}
