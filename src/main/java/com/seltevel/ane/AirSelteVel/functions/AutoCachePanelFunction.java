/*
 * Lets ActionScript switch panel auto-caching through NativeCalls.AutoCachePanel. It reads one
 * Boolean argument and returns the native result wrapped in an FREObject.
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

public class AutoCachePanelFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        // Remains null if any caught FRE or IllegalStateException error occurs.
        FREObject returned = null;

        Activity activity = context.getActivity();
        Context appContext = activity.getApplicationContext();

        try {
            // If reading or wrapping throws one of the caught exceptions, nothing is rethrown and
            // ActionScript gets null back.
            boolean enable = objects[0].getAsBool();
            returned = FREObject.newObject(NativeCalls.AutoCachePanel(appContext, enable));
        } catch (FREWrongThreadException ex) {
        } catch (IllegalStateException e) {
        } catch (FRETypeMismatchException e) {
        } catch (FREInvalidObjectException e) {
        }
        return returned;
    }
}
