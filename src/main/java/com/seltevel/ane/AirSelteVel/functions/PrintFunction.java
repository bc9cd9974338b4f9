/*
 * Logs a message from ActionScript by passing the first two arguments, read as strings, to
 * Logger.d, and returns true once that call completes.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.utils.Logger;

public class PrintFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject resp = null;
		try {
			Logger.d(args[0].getAsString(), args[1].getAsString());
			// True is built only after logging succeeds, so any caught exception leaves resp null,
			// which the caller can treat as failure.
			resp = FREObject.newObject(true);
		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
		} catch (FREInvalidObjectException e) {
		} catch (FRETypeMismatchException e) {
		}
        
        return resp;
	}
	
	

}
