/*
 * Passes a string from ActionScript, together with the application context, to
 * NativeCalls.SetGoogleAnalyticsId and returns its result as an FREObject.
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

public class SetGoogleAnalyticsIdFunction implements FREFunction {

	/**
	 * No constructor is declared, so the implicit default one is used; the runtime calls this
	 * method with the ActionScript arguments, and a non-string first argument makes it return
	 * null.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			retFREObject = FREObject.newObject(NativeCalls.SetGoogleAnalyticsId(appCont, args[0].getAsString()));
		} catch (FREWrongThreadException e) {

		} catch (IllegalStateException e) {

		} catch (FRETypeMismatchException e) {

		} catch (FREInvalidObjectException e) {

		}

		return retFREObject;
	}

}
