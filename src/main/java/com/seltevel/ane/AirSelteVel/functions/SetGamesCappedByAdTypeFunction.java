/*
 * Relays an ActionScript boolean to NativeCalls.SetGamesCappedByAdType, passing no context, and
 * returns the native result to ActionScript as an FREObject.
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

public class SetGamesCappedByAdTypeFunction implements FREFunction {
	
	public SetGamesCappedByAdTypeFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			// Any of the four caught exceptions leaves retFREObject at its initial null; a true or
			// false argument of the right type reaches the native call unchanged.
			retFREObject = FREObject.newObject(NativeCalls.SetGamesCappedByAdType(args[0].getAsBool()));
		} catch (FREWrongThreadException e) {

		} catch (IllegalStateException e) {

		} catch (FRETypeMismatchException e) {

		} catch (FREInvalidObjectException e) {

		}

		return retFREObject;
	}
	
}
