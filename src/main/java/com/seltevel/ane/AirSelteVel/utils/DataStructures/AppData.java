/*
 * Holds a bundle identifier and an app version string, set only by the constructor and read back
 * through the two getters.
 */
package com.seltevel.ane.AirSelteVel.utils.DataStructures;

public class AppData {

	private String bundleId;
	private String appVersion;
	
	public AppData(String bundleId, String appVersion) {
		this.bundleId = bundleId;
		this.appVersion = appVersion;
	}
	
	public String getBundleID() {
		return bundleId;
	}
	
	public String getAppVersion() {
		return appVersion;
	}
}
