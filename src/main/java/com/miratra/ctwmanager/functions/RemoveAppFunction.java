/*
 * Handles the RemoveApp extension call by reading an app name and starting RemoveApp.Remove with
 * the application context.
 */
package com.miratra.ctwmanager.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.miratra.ctwmanager.appdata.RemoveApp;

public class RemoveAppFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        Activity activity = context.getActivity();

        Context ctx = activity.getApplicationContext();

        FREObject result = null;

        try {
            // objects[0] is the app name. The returned true only means the removal thread started,
            // and completion arrives later as a REMOVE_COMPLETED event; any caught exception
            // leaves result null.
            result = FREObject.newObject(RemoveApp.Remove(ctx, objects[0].getAsString()));
        } catch (FREWrongThreadException e) {

        } catch (IllegalStateException e) {

        } catch (FRETypeMismatchException e) {

        } catch (FREInvalidObjectException e) {

        }

        return result;
    }

}
