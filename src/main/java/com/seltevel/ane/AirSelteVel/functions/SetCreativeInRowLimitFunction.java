/*
 * Reads an integer from ActionScript and passes it to NativeCalls.SetCreativeInRowLimit, returning
 * the native result as an FREObject.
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

public class SetCreativeInRowLimitFunction implements FREFunction {
	
	public SetCreativeInRowLimitFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		// Starts as null so that every caught failure path below returns null to the caller.
		FREObject retFREObject = null;
		
		try {			
			// getAsInt requires an int-compatible ActionScript value; passing 3 forwards 3, while
			// passing a string throws FRETypeMismatchException and the method returns null.
			retFREObject = FREObject.newObject(NativeCalls.SetCreativeInRowLimit(args[0].getAsInt()));
		} catch (FREWrongThreadException e) {

		} catch (IllegalStateException e) {

		} catch (FRETypeMismatchException e) {

		} catch (FREInvalidObjectException e) {

		}

		return retFREObject;
	}
	
}
