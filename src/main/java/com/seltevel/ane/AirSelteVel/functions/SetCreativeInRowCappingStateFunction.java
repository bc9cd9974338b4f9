/*
 * Relays a boolean from ActionScript to NativeCalls.SetCreativeInRowCappingState and wraps the
 * native return value in an FREObject.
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

public class SetCreativeInRowCappingStateFunction implements FREFunction {
	
	public SetCreativeInRowCappingStateFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			// Conversion and wrapping share one try block, so a failure in either step leaves
			// retFREObject null, and the ActionScript side then receives null instead of a result.
			retFREObject = FREObject.newObject(NativeCalls.SetCreativeInRowCappingState(args[0].getAsBool()));
		} catch (FREWrongThreadException e) {

		} catch (IllegalStateException e) {

		} catch (FRETypeMismatchException e) {

		} catch (FREInvalidObjectException e) {

		}

		return retFREObject;
	}
	
}
