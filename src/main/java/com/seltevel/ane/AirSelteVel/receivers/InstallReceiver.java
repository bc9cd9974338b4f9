/*
 * Handles the install-referrer broadcast. It reads the "referrer" extra, saves it in default
 * shared preferences under the receiving package name, and sends one GET request with app details
 * and the referrer to an install-tracking endpoint on a background thread. It then reads the
 * meta-data of its own manifest entry and, for each value, creates that class as a
 * BroadcastReceiver and hands it the same intent. Nothing happens when Data.isAmazon() is true.
 * fakeTrackInstall sends a similar request with event fields and event_category install_test.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("TutoAds", "InstallReceiver:onReceive - Started");
		
		if(Data.isAmazon()){
			Logger.d("TutoAds", "InstallReceiver: On Amazon Install Receiver is disabled");
			return;
		}
		
		String referrer = getReferrer(context, intent);
		 
		// Tracking starts before forwarding, so a failure during forwarding does not stop the
		// request.
		trackInstall(context, Data.getBundleID(context), Data.getPlatformName(), referrer, Data.getBuilderVersion(context), Data.getAppVersion(context), Data.getProductionID(context));
		
		
		
		try {
			// The class name is hard-coded. If this class is moved or renamed, the lookup throws
			// NameNotFoundException, which the catch below handles, and no receiver gets the
			// intent.
			ActivityInfo ai = context.getPackageManager().getReceiverInfo(new ComponentName(context, "com.seltevel.ane.AirSelteVel.receivers.InstallReceiver"), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			
			// Without meta-data on the receiver entry, nothing is forwarded.
			if(bundle!=null){
				Set<String> keys = bundle.keySet();
	
				// Keys come from a Set, so the order in which receivers are called is not defined.
				for(String key:keys){
					// Bundle.getString returns null for a value that is not a String, and
					// sendBroadcastToReceiver then skips it.
					sendBroadcastToReceiver(context, intent,bundle.getString(key));
				}
			}
		} catch (Exception e) {
			Logger.d("TutoAds", "InstallReceiver:onReceive - Exception at passing install referrers");
			e.printStackTrace();
		}
		

	}
	
	private void sendBroadcastToReceiver(Context context, Intent intent, String class_name){
		if(class_name != null){
			try {
				// The class needs an accessible no-argument constructor, and its onReceive runs
				// right here on the same thread. A ClassCastException is not caught in this
				// method, so it reaches the catch in onReceive and stops the remaining forwards.
				BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(class_name).newInstance();
				receiver.onReceive(context, intent);
			} catch (InstantiationException e) {
				Logger.d("TutoAds", "InstallReceiver:sendBroadcastToReceiver:InstantiationException");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Logger.d("TutoAds", "InstallReceiver:sendBroadcastToReceiver:IllegalAccessException");
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				Logger.d("TutoAds", "InstallReceiver:sendBroadcastToReceiver:ClassNotFoundException");
				e.printStackTrace();
			}
		}
	}
	
	public boolean packageExists(Context context, String targetPackage){         
	    PackageManager pm = context.getPackageManager();
	       try {
	             // NameNotFoundException means the package is not installed, so the method returns
	             // false.
	             pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
	       } catch (PackageManager.NameNotFoundException e) {
	        	 return false;
	       }
	       return true;
	}

	private String getReferrer(Context context, Intent intent) {
		String referrer = null;
		
		try {
			// With no component set on the intent this throws NullPointerException, caught below,
			// so the result is null and nothing is saved.
			String packageName = intent.getComponent().getPackageName();
			referrer = intent.getStringExtra("referrer");
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
			p.edit().putString(packageName,referrer).apply();
		} catch (NullPointerException e) {
			Logger.d("TutoAds", "InstallReceiver:getReferrer:NullPointerException");
			e.printStackTrace();
			referrer = null;
		}
		
		return referrer;
	}
	
	
	
	public static void trackInstall(Context p_context, String p_app_id, String p_platform, String p_referrer, String p_version, String p_app_version, String p_production_id){
		String aux_feat = "";
		// Every value except the referrer is appended without URL encoding, so characters such as
		// '&' or spaces in them change the query.
		String final_url = "https://install-tracker.example/v1/install?id="+p_app_id;		
		
		if (p_platform!=null) {
			final_url += "&platform=" + p_platform;
		}
		if (p_version!=null) {
			final_url += "&version=" + p_version;
		}
		if (p_app_version!=null) {
			final_url += "&app_version=" + p_app_version;
		}
		if (p_production_id!=null) {
			final_url += "&production_app_id=" + p_production_id;
		}
		
		if(p_referrer!=null){
			try {
				// The referrer is encoded so its own separators stay inside the ref value, e.g.
				// "a=1&b=2" becomes "a%3D1%26b%3D2".
				aux_feat = URLEncoder.encode(p_referrer, "utf-8");
				final_url += "&ref="+aux_feat;
			} catch (UnsupportedEncodingException e) {
				Logger.d("TutoAds", "InstallReceiver:trackInstall:UnsupportedEncodingException");
				e.printStackTrace();
			}
		}else{
			// A missing referrer is sent as the literal text "null".
			final_url += "&ref="+"null";			
		}
		
		Logger.d("TutoAds", "InstallReceiver:trackInstall - track url " + final_url);		

		// The Runnable below can only capture an effectively final local, so the URL is copied
		// into one.
		final String _final_url = final_url;
		Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                        URL target_url;
                        HttpURLConnection connection;
                       try{
	                       target_url = new URL(_final_url);
	       				   connection = (HttpURLConnection) target_url.openConnection();
	       				   connection.setRequestMethod("GET");
	       				   // getResponseCode makes the request actually go out; the response body
	       				   // is never read, and the status is ignored.
	       				   connection.getResponseCode();
	       				   connection.disconnect();
                       } catch (MalformedURLException e1) {
    						Logger.d("TutoAds", "InstallReceiver:trackInstall:MalformedURLException");
							e1.printStackTrace();
					   } catch (IOException e1) {
							Logger.d("TutoAds", "InstallReceiver:trackInstall:IOException");
							e1.printStackTrace();
					   }
                    } catch (Exception e) {
                    	Logger.d("TutoAds", "InstallReceiver:trackInstall:Exception");
                    	e.printStackTrace();
                    }
                }
            });

			// Fire and forget: failures are only logged and never retried, and the caller is not
			// told the outcome.
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
	}
	
	public static void fakeTrackInstall(Context p_context, String p_app_id, String p_platform, String p_event_label, String p_models, String p_osVersion, String p_event_action, Long p_event_value){
		String aux_feat = "";
		String final_url = "https://event-tracker.example/ad_tracker_custom.php?bundle_id="+p_app_id;		
		
		final_url += "&event_category=install_test";
		
		// The action is appended unencoded, and a null action becomes the text "null".
		final_url += "&event_action=" + p_event_action;
		
		if(p_event_label!=null){
			try {
				aux_feat = URLEncoder.encode(p_event_label, "utf-8");
				final_url += "&event_label=" + aux_feat;
			} catch (UnsupportedEncodingException e) {
				
			}
		}else{
			final_url += "&event_label=null";			
		}
		
		// A null value Long is concatenated as "null".
		final_url += "&value="+p_event_value;
		
		Logger.d("TutoAds", "InstallReceiver:fakeTrackInstall with track url " + final_url);
		
		
		final String _final_url = final_url;
		
		Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                        URL target_url;
                        HttpURLConnection connection;

                       try{
	                       target_url = new URL(_final_url);
	       				   connection = (HttpURLConnection) target_url.openConnection();
	       				   connection.setRequestMethod("GET");
	                       connection.getResponseCode();
	                       connection.disconnect();
                       } catch (MalformedURLException e1) {
                    	   	Logger.d("TutoAds", "InstallReceiver:trackInstall:MalformedURLException");
							e1.printStackTrace();
					   } catch (IOException e1) {
						   	Logger.d("TutoAds", "InstallReceiver:trackInstall:IOException");
							e1.printStackTrace();
					   }
                    } catch (Exception e) {
                    	Logger.d("TutoAds", "InstallReceiver:trackInstall:Exception");
                    	e.printStackTrace();
                    }
                }
            });

			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
	}

}
