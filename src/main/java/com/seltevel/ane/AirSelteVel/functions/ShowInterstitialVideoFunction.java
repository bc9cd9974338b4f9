/*
 * Calls NativeCalls.ShowInterstitialVideo with the application context and hands its result back
 * to ActionScript as an FREObject, reading no arguments.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class ShowInterstitialVideoFunction implements FREFunction {
	
	public ShowInterstitialVideoFunction() {
		super();
	}
	
	public FREObject call(FREContext context, FREObject[] args) {
		Activity act = context.getActivity();
		Context appCont = act.getApplicationContext();
		FREObject retFREObject = null;
		
		try {			
			// No argument is converted, so the only checked FRE failure here is running off the
			// runtime thread, which yields a null return.
			retFREObject = FREObject.newObject(NativeCalls.ShowInterstitialVideo(appCont));
		} catch (FREWrongThreadException e) {

		}

		return retFREObject;
	}
	
}
