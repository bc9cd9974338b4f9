/*
 * Reads the first argument as a Boolean and passes it to NativeCalls.SetCampaignsCappedByAdType.
 * The returned value is wrapped as an FREObject for AIR.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class SetCampaignsCappedByAdTypeFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		context.getActivity().getApplicationContext();

		FREObject fre = null;
		try {
			// getAsBool throws FRETypeMismatchException for a non-Boolean argument. That and the
			// other caught exceptions make the call return null.
			fre = FREObject.newObject(NativeCalls.SetCampaignsCappedByAdType(args[0].getAsBool()));
		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
		} catch (FRETypeMismatchException e) {
		} catch (FREInvalidObjectException e) {
		}

		return fre;
	}

}
