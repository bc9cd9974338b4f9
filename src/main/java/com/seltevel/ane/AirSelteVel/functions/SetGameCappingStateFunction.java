/*
 * Hands an ActionScript boolean to NativeCalls.SetGameCappingState and returns the native result
 * to the runtime wrapped in an FREObject.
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

public class SetGameCappingStateFunction implements FREFunction {
	
	public SetGameCappingStateFunction() {
		super();
	}
	
	/**
	 * Invoked by the AIR runtime when ActionScript calls this function; the result is null
	 * whenever any of the four caught exceptions occurs, including when the first argument is not
	 * a boolean.
	 */
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			retFREObject = FREObject.newObject(NativeCalls.SetGameCappingState(args[0].getAsBool()));
		} catch (FREWrongThreadException e) {

		} catch (IllegalStateException e) {

		} catch (FRETypeMismatchException e) {

		} catch (FREInvalidObjectException e) {

		}

		return retFREObject;
	}
	
}
