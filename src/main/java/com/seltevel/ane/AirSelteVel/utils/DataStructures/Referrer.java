/*
 * One referrer row holding bundle id, production app id, referrer text and timestamp, all set in
 * the constructor. Only the production id and referrer have getters, and InstallTracker reads both
 * when reporting an install.
 */
package com.seltevel.ane.AirSelteVel.utils.DataStructures;

/**
 * One referrer row of a TutoProvider, as DataManager.getReferrers reads it.
 */
public class Referrer {

	private String bundleId;
	private int productionAppId;
	private String referrer;
	private long timestamp;
	
	public Referrer(String bundleId, int productionAppId, String referrer, long timestamp) {
		this.bundleId = bundleId;
		this.productionAppId = productionAppId;
		this.referrer = referrer;
		this.timestamp = timestamp;
	}
	
	public int getProductionAppID() {
		return productionAppId;
	}
	
	public String getReferrer() {
		return referrer;
	}
}
