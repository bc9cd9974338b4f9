package com.seltevel.ane.AirSelteVel.ads.capping;

/**
 * Load counts for one bundle id, in total and per ad type. The constructor already records the
 * first load.
 */
public class GameData {
	public String bundle_id;
	public int times_loaded;
	
	public int loaded_as_interstitial;
	public int loaded_as_interstitial_video;
	public int loaded_as_rewarded_video;
	public int loaded_as_playable;
	public int loaded_as_panel;
	
	public GameData (String id, int ad_type){
		times_loaded = 0;
		
		loaded_as_interstitial = 0;
		loaded_as_interstitial_video = 0;
		loaded_as_rewarded_video = 0;
		loaded_as_playable = 0;
		loaded_as_panel = 0;
		
		bundle_id = id;
		incrementLoads(ad_type);
	}
	
	/**
	 * times_loaded always rises, but codes outside 0-4 raise no per-type field, so per-type counts
	 * can sum to less than the total.
	 */
	public void incrementLoads(int ad_type){
		times_loaded++;
		switch(ad_type){
			case 0: loaded_as_interstitial++; break; //0: Interstitial
			case 1: loaded_as_rewarded_video++; break; //1: Rewarded_video
			case 2: loaded_as_playable++; break; //2: Playable
			case 3: loaded_as_panel++; break; //3: Panel
			case 4: loaded_as_interstitial_video++; break; //4: Interstitial_video
		}
		
	}
}
