/*
 * Reads one Boolean from ActionScript and returns the result of NativeCalls.HidePanel wrapped as
 * an FREObject. It returns null if a caught FRE exception or IllegalStateException interrupts the
 * read or the wrap.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

/**
 * Bridge to NativeCalls.HidePanel. It passes the activity as well as the application context, along
 * with the Boolean animated flag.
 */
public class HidePanelFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        // Remains null on any of the caught exceptions.
        FREObject returned = null;

        Activity activity = context.getActivity();
        Context appContext = activity.getApplicationContext();

        try {
            // objects[0] must be an ActionScript Boolean. A mismatched or invalid object is caught
            // below, so NativeCalls.HidePanel is never reached in that case.
            boolean animated = objects[0].getAsBool();
            returned = FREObject.newObject(NativeCalls.HidePanel(activity, appContext, animated));
        } catch (FREWrongThreadException ex) {
        } catch (IllegalStateException e) {
        } catch (FRETypeMismatchException e) {
        } catch (FREInvalidObjectException e) {
        }

        return returned;
    }
}
