/*
 * Forwards a boolean from ActionScript to NativeCalls.SetCloseableVideo along with the application
 * context, and hands the native result back to the runtime as an FREObject.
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

public class SetCloseableVideoFunction implements FREFunction {
	
	public SetCloseableVideoFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			// args must hold at least one element, which is read as a boolean; a non-boolean or
			// invalid object throws, the exception is caught below, and the method returns null.
			retFREObject = FREObject.newObject(NativeCalls.SetCloseableVideo(appCont, args[0].getAsBool()));
		} catch (FREWrongThreadException e) {

		} catch (IllegalStateException e) {

		} catch (FRETypeMismatchException e) {

		} catch (FREInvalidObjectException e) {

		}

		return retFREObject;
	}
	
}
