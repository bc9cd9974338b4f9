/*
 * Schedules a notification by reading eight positional arguments from ActionScript. They are
 * forwarded, together with the application context and the activity, to
 * NativeCalls.ScheduleNotification, and its result is returned as an FREObject.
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

public class ScheduleNotificationFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		Activity activity = context.getActivity();
		Context appContext = activity.getApplicationContext();

		FREObject fre = null;
		try {
			String msgTitle = args[0].getAsString();
			String msgMessage = args[1].getAsString();
			int hours = args[2].getAsInt();
			// The call order differs from the argument order: args[3], xpSeconds, is passed before
			// the title, while args[2], hours, goes after the message.
			int xpSeconds = args[3].getAsInt();
			String msgTitleIOS = 	  							   args[4].getAsString();
			String msgMessageIOS = 	  							   args[5].getAsString();
			// The iOS title and message and both plist lists are read as strings and forwarded
			// even on this Android path. Fewer than eight arguments fail on indexing.
			String plistVarsIdList =  							   args[6].getAsString();
			String plistVarsValList = 							   args[7].getAsString();
			
			fre = FREObject.newObject(NativeCalls.ScheduleNotification(appContext, activity, xpSeconds, msgTitle, msgMessage, hours,
																	   msgTitleIOS, msgMessageIOS, plistVarsIdList, plistVarsValList));
		} catch (FREWrongThreadException e) {
		} catch (IllegalStateException e) {
			// Unlike the silent wrong-thread case, these failures print a stack trace, but fre
			// still stays null.
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		}

		return fre;
	}

}
