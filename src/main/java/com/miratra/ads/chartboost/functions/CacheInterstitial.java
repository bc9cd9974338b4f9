/*
 * Bridges an ActionScript native-extension call to ChartboostWrapper.cacheInterstitial, passing
 * the host activity and the first argument read as a string, and wraps whatever the wrapper
 * returns as an FREObject for the runtime.
 */
package com.miratra.ads.chartboost.functions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.miratra.ads.chartboost.ChartboostWrapper;

public class CacheInterstitial implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        Activity activity = context.getActivity();
        FREObject result = null;

        try {
            // objects[0] must be present; a wrong-thread, illegal-state, type-mismatch or
            // invalid-object exception leaves result null, so the caller receives null.
            result = FREObject.newObject(ChartboostWrapper.cacheInterstitial(activity, objects[0].getAsString()));
        } catch (FREWrongThreadException | IllegalStateException | FRETypeMismatchException | FREInvalidObjectException e) {
        }

        return result;
    }

}
