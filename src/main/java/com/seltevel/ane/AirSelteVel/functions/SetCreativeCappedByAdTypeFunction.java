/*
 * Sends a boolean flag from ActionScript to NativeCalls.SetCreativeCappedByAdType and returns its
 * result wrapped as an FREObject; only the flag goes to the native side, with no context.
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

public class SetCreativeCappedByAdTypeFunction implements FREFunction {
	
	public SetCreativeCappedByAdTypeFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			// getAsBool throws FRETypeMismatchException for a non-boolean argument; that case and
			// every other caught exception end with null returned to ActionScript.
			retFREObject = FREObject.newObject(NativeCalls.SetCreativeCappedByAdType(args[0].getAsBool()));
		} catch (FREWrongThreadException e) {

		} catch (IllegalStateException e) {

		} catch (FRETypeMismatchException e) {

		} catch (FREInvalidObjectException e) {

		}

		return retFREObject;
	}
	
}
