/*
 * Passes a numeric limit from ActionScript to NativeCalls.InterstitialCacheLimit. It reads the
 * first argument as an int and returns the wrapped native result.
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

public class InterstitialCacheLimitFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        // Stays null unless both the argument read and the wrapping succeed.
        FREObject returned = null;

        Activity activity = context.getActivity();
        Context appContext = activity.getApplicationContext();

        try {
            // A missing or non-int argument is handled by the catches below, so the method returns
            // null instead of throwing.
            int limit = objects[0].getAsInt();
            returned = FREObject.newObject(NativeCalls.InterstitialCacheLimit(appContext, limit));
        } catch (FREWrongThreadException ex) {
        } catch (IllegalStateException e) {
        } catch (FRETypeMismatchException e) {
        } catch (FREInvalidObjectException e) {
        }

        return returned;
    }
}
