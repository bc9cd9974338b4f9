/*
 * Passes the application context and the first argument, read as an int, to
 * NativeCalls.PanelCacheLimit. The native result is returned to ActionScript as an FREObject.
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

public class PanelCacheLimitFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		Activity activity = context.getActivity();
		Context appContext = activity.getApplicationContext();

		FREObject fre = null;
		try {
			// At least one argument is required, since an empty array fails on args[0]. A caught
			// FRE or state exception returns null.
			fre = FREObject.newObject(NativeCalls.PanelCacheLimit(appContext, args[0].getAsInt()));
		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		}

		return fre;
	}

}
