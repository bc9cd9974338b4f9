/*
 * Passes the first ActionScript argument, read as a boolean, to
 * NativeCalls.SetGameInRowCappingState and returns what it gives back as an FREObject.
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

public class SetGameInRowCappingStateFunction implements FREFunction {
	
	public SetGameInRowCappingStateFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			// If args[0] is absent, the index throws ArrayIndexOutOfBoundsException, which is not
			// among the caught types and propagates out of call.
			retFREObject = FREObject.newObject(NativeCalls.SetGameInRowCappingState(args[0].getAsBool()));
		} catch (FREWrongThreadException e) {

		} catch (IllegalStateException e) {

		} catch (FRETypeMismatchException e) {

		} catch (FREInvalidObjectException e) {

		}

		return retFREObject;
	}
	
}
