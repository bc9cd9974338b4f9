/*
 * Asks NativeCalls.IsInstalled about the string in the first argument, using the application
 * context, and returns its answer wrapped as an FREObject.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class IsInstalledFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Context ctx = context.getActivity().getApplicationContext();

		try {
			// If the first argument is not a string, FRETypeMismatchException is thrown and
			// handled below.
			return FREObject.newObject(NativeCalls.IsInstalled(ctx, args[0].getAsString()));
		} catch (FREWrongThreadException e) {
			// Each failure path returns null directly instead of storing into a result variable,
			// so ActionScript sees null.
			return null;
		} catch (IllegalStateException e) {
			return null;
		} catch (FRETypeMismatchException e) {
			return null;
		} catch (FREInvalidObjectException e) {
			return null;
		}
	}

}
