/*
 * Lets the AIR side cancel a notification by id. It reads the int from the first argument and
 * passes it, with the application context, to NativeCalls.CancelNotificationById. It then wraps
 * whatever that returns in an FREObject.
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
 * Takes the notification id as its first argument, an int.
 */
public class CancelNotificationByIdFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] objects) {
        FREObject returned = null;

        Activity activity = context.getActivity();
        Context appContext = activity.getApplicationContext();

        try {
            // getAsInt throws FRETypeMismatchException for a non-int argument. That is caught
            // below, so nothing is cancelled and the result stays null.
            int id = objects[0].getAsInt();
            returned = FREObject.newObject(NativeCalls.CancelNotificationById(appContext, id));
        } catch (FREWrongThreadException ex) {
        } catch (IllegalStateException ex) {
        } catch (FRETypeMismatchException ex) {
        } catch (FREInvalidObjectException ex) {
        }

        // Null when reading the argument or wrapping the result failed.
        return returned;
    }
}
