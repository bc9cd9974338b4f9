/*
 * Passes a string from ActionScript, with the application context, to NativeCalls.SetConfigUrl and
 * wraps whatever it returns in an FREObject for the runtime.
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

public class SetConfigUrlFunction implements FREFunction {
	
	public SetConfigUrlFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			// The first argument is read with getAsString; if it is not a string, or the call runs
			// off the runtime thread, the exception is swallowed and null is returned.
			retFREObject = FREObject.newObject(NativeCalls.SetConfigUrl(appCont, args[0].getAsString()));
		} catch (FREWrongThreadException e) {

		} catch (IllegalStateException e) {

		} catch (FRETypeMismatchException e) {

		} catch (FREInvalidObjectException e) {

		}

		return retFREObject;
	}
	
}
