/*
 * Keeps load counters for one campaign id, a running total plus one counter for each ad type,
 * which the capping code compares against its load limits.
 */
package com.seltevel.ane.AirSelteVel.ads.capping;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;

public class CampaignData {
	public int campaign_id;
	public int times_loaded;
	
	public int loaded_as_interstitial;
	public int loaded_as_interstitial_video;
	public int loaded_as_rewarded_video;
	public int loaded_as_playable;
	public int loaded_as_panel;
	
	public CampaignData (int id, int ad_type){
		times_loaded = 0;
		
		loaded_as_interstitial = 0;
		loaded_as_interstitial_video = 0;
		loaded_as_rewarded_video = 0;
		loaded_as_playable = 0;
		loaded_as_panel = 0;
		
		campaign_id = id;
		// Counts the load that created the record, so a new record starts with times_loaded at 1.
		incrementLoads(ad_type);
	}
	
	public void incrementLoads(int ad_type){
		times_loaded++;
		// An ad_type that matches none of the five cases raises only times_loaded.
		switch(ad_type){
			case TutoAds.AD_TYPE_INTERSTITIAL: loaded_as_interstitial++; break;
			case TutoAds.AD_TYPE_VIDEO: loaded_as_rewarded_video++; break;
			case TutoAds.AD_TYPE_PLAYABLE: loaded_as_playable++; break;
			case TutoAds.AD_TYPE_PANEL: loaded_as_panel++; break;
			case TutoAds.AD_TYPE_INTERSTITIAL_VIDEO: loaded_as_interstitial_video++; break;
		}
		
	}
}
