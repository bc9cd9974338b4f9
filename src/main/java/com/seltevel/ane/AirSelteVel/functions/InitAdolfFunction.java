/*
 * Takes no arguments. It runs NativeCalls.InitAdolf with the application context and returns its
 * result wrapped as an FREObject.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class InitAdolfFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        FREObject returned = null;

        Activity activity = context.getActivity();
        Context appContext = activity.getApplicationContext();

        try {
            // An IllegalStateException is printed to the stack-trace log, and a wrong-thread
            // failure is swallowed silently. Both leave returned null.
            returned = FREObject.newObject(NativeCalls.InitAdolf(appContext));
        } catch (FREWrongThreadException ex) {
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return returned;
    }
}
