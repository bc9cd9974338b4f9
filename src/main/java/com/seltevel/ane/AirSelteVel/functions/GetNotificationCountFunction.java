/*
 * Takes no arguments and returns the int from NativeCalls.GetActiveNotificationCount, wrapped for
 * ActionScript.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class GetNotificationCountFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        FREObject returned = null;

        Activity activity = context.getActivity();
        Context appContext = activity.getApplicationContext();

        try {
            // The count goes to the int overload of FREObject.newObject. Only a wrong-thread
            // failure is caught, and it yields null.
            int result = NativeCalls.GetActiveNotificationCount(appContext);
            returned = FREObject.newObject(result);
        } catch (FREWrongThreadException ex) {
        }

        return returned;
    }
}
