/*
 * Calls NativeCalls.ShowInterstitial with the application context and returns its result to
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

public class ShowInterstitialFunction implements FREFunction {
	
	public ShowInterstitialFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			// Only FREWrongThreadException is caught, since no argument conversion happens; in
			// that case null is returned.
			retFREObject = FREObject.newObject(NativeCalls.ShowInterstitial(appCont));
		} catch (FREWrongThreadException e) {

		}

		return retFREObject;
	}
	
}
