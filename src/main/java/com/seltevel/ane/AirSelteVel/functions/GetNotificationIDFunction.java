/*
 * Takes no arguments and returns the String from NativeCalls.GetNotificationID, wrapped as an
 * FREObject for ActionScript.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class GetNotificationIDFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        FREObject returned = null;

        Activity activity = context.getActivity();
        Context appContext = activity.getApplicationContext();

        try {
            // The string is wrapped without any check. If wrapping fails on the wrong thread, the
            // call returns null.
            String result = NativeCalls.GetNotificationID(appContext);
            returned = FREObject.newObject(result);
        } catch (FREWrongThreadException ex) {
        }

        return returned;
    }
}
