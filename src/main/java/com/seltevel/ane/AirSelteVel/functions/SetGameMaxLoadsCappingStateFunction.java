/*
 * Sends an ActionScript boolean to NativeCalls.SetGameMaxLoadsCappingState and returns the native
 * result to the runtime, wrapped as an FREObject.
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

public class SetGameMaxLoadsCappingStateFunction implements FREFunction {
	
	public SetGameMaxLoadsCappingStateFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			// FREObject.newObject can itself throw FREWrongThreadException, so both reading the
			// argument and building the return value must happen on the runtime thread, inside
			// this try.
			retFREObject = FREObject.newObject(NativeCalls.SetGameMaxLoadsCappingState(args[0].getAsBool()));
		} catch (FREWrongThreadException e) {

		} catch (IllegalStateException e) {

		} catch (FRETypeMismatchException e) {

		} catch (FREInvalidObjectException e) {

		}

		return retFREObject;
	}
	
}
