/*
 * Starts NativeCalls.LoadPlayable with the application context and wraps the result in an
 * FREObject for AIR. Any arguments passed in are ignored.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class LoadPlayableFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Activity activity = context.getActivity();
		Context appContext = activity.getApplicationContext();

		FREObject fre = null;
		try {
			// Only FREWrongThreadException is caught, which leaves fre null; other unchecked
			// exceptions propagate out of call.
			fre = FREObject.newObject(NativeCalls.LoadPlayable(appContext));
		} catch (FREWrongThreadException e) {
		}

		return fre;
	}
}
