/*
 * Calls NativeCalls.ShowRewardedVideo with the application context and returns its result to
 * ActionScript as an FREObject; it takes no ActionScript arguments.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class ShowRewardedVideoFunction implements FREFunction {
	
	public ShowRewardedVideoFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			// If this runs off the AIR runtime thread, FREWrongThreadException is caught and the
			// method returns null.
			retFREObject = FREObject.newObject(NativeCalls.ShowRewardedVideo(appCont));
		} catch (FREWrongThreadException e) {

		}

		return retFREObject;
	}
	
}
