/*
 * Forwards a native-extension call to ChartboostWrapper.showRewardedVideo with the application
 * context, the activity and the first argument as a string, returning the wrapped result.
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

public class ShowRewardedVideo implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        Activity activity = context.getActivity();
        Context ctx = activity.getApplicationContext();
        FREObject result = null;

        try {
            // objects[0] must be present; if reading it or wrapping the result throws one of the
            // caught exceptions, result stays null and null is returned.
            result = FREObject.newObject(ChartboostWrapper.showRewardedVideo(ctx, activity, objects[0].getAsString()));
        } catch (FREWrongThreadException | IllegalStateException | FRETypeMismatchException | FREInvalidObjectException e) {
        }

        return result;
    }

}
