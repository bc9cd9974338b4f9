/*
 * Takes no arguments. It calls NativeCalls.CancelAllNotifications with the application context and
 * returns its result wrapped as an FREObject.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class CancelAllNotificationsFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        FREObject returned = null;

        Activity activity = context.getActivity();
        Context appContext = activity.getApplicationContext();

        try {

            // objects is never read, so extra ActionScript arguments are ignored. Only
            // FREWrongThreadException is caught, and it leaves the result null.
            returned = FREObject.newObject(NativeCalls.CancelAllNotifications(appContext));
        } catch (FREWrongThreadException ex) {
        }

        return returned;
    }
}
