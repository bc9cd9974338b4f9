/*
 * Returns the path from Data.GetAppsPath for the application context, which is the folder under
 * which DownloadApp, RemoveApp and IsAppDownloaded place each app.
 */
package com.miratra.ctwmanager.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.miratra.ctwmanager.appdata.Data;

public class GetAppsPathFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        Activity activity = context.getActivity();

        Context ctx = activity.getApplicationContext();

        FREObject result = null;

        try {
            // No arguments are read. A wrong-thread or illegal-state exception leaves result null,
            // so the caller receives null.
            result = FREObject.newObject(Data.GetAppsPath(ctx));
        } catch (FREWrongThreadException e) {

        } catch (IllegalStateException e) {

        }

        return result;
    }

}
