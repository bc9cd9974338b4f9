/*
 * Reads the first argument as an int and passes it to NativeCalls.SetInterstitialVideoDuration
 * without any Android context. The returned value is wrapped in an FREObject for AIR.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class InterstitialVideoDurationFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		context.getActivity().getApplicationContext();

		FREObject fre = null;
		try {
			// A non-numeric argument raises FRETypeMismatchException, which is swallowed, so the
			// call yields null.
			fre = FREObject.newObject(NativeCalls.SetInterstitialVideoDuration(args[0].getAsInt()));
		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		}

		return fre;
	}

}
