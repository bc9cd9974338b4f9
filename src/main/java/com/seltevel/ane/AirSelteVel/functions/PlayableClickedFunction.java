/*
 * Reports a click by passing the application context and the first argument, read as a string, to
 * NativeCalls.PlayableClicked. The result is returned as an FREObject.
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

public class PlayableClickedFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		Activity activity = context.getActivity();
		Context appContext = activity.getApplicationContext();

		FREObject fre = null;
		try {
			// A non-string argument raises FRETypeMismatchException. That and the other caught
			// exceptions leave fre null for the caller.
			fre = FREObject.newObject(NativeCalls.PlayableClicked(appContext, args[0].getAsString()));
		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		}

		return fre;
	}

}
