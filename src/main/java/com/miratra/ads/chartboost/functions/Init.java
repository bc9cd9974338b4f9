/*
 * Forwards a native-extension init call to ChartboostWrapper.init with the application context,
 * the activity itself, two string arguments and a boolean, then wraps the returned value for the
 * runtime.
 */
package com.miratra.ads.chartboost.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.miratra.ads.chartboost.ChartboostWrapper;

public class Init implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        Activity activity = context.getActivity();
        Context ctx = activity.getApplicationContext();
        FREObject result = null;

        try {
            // Arguments are read by position: objects[0] and objects[1] as strings, objects[2] as
            // a boolean. A wrong-thread, illegal-state, type-mismatch or invalid-object exception
            // leaves result null.
            result = FREObject.newObject(ChartboostWrapper.init(ctx, activity,
                    objects[0].getAsString(), objects[1].getAsString(), objects[2].getAsBool()));
        } catch (FREWrongThreadException | IllegalStateException | FRETypeMismatchException | FREInvalidObjectException e) {
        }

        return result;
    }

}
