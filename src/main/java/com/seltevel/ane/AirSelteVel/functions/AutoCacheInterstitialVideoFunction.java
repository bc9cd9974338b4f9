/*
 * Lets ActionScript switch interstitial video auto-caching through
 * NativeCalls.AutoCacheInterstitialVideo. It reads one Boolean, forwards it with the application
 * context, and wraps the returned value.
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

public class AutoCacheInterstitialVideoFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {

        // Remains null if any caught FRE or IllegalStateException error occurs.
        FREObject returned = null;

        Activity activity = context.getActivity();
        Context appContext = activity.getApplicationContext();

        try {
            // The argument must be an ActionScript Boolean. Any other type ends in the
            // FRETypeMismatchException catch, and the call returns null.
            boolean enable = objects[0].getAsBool();
            returned = FREObject.newObject(NativeCalls.AutoCacheInterstitialVideo(appContext, enable));
        } catch (FREWrongThreadException ex) {
        } catch (IllegalStateException e) {
        } catch (FRETypeMismatchException e) {
        } catch (FREInvalidObjectException e) {
        }

        return returned;
    }
}
