/*
 * Reads the first argument as an int and passes it to NativeCalls.SetCampaignsInRowLimit. The
 * returned value is wrapped as an FREObject for AIR.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class SetCampaignsInRowFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		context.getActivity().getApplicationContext();

		FREObject fre = null;
		try {
			// A non-numeric argument raises FRETypeMismatchException. That and the other caught
			// exceptions make the call return null.
			fre = FREObject.newObject(NativeCalls.SetCampaignsInRowLimit(args[0].getAsInt()));
		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		}

		return fre;
	}

}
