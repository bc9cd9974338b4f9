/*
 * Tracks how often each campaign, creative and game has been loaded and turns those counts into
 * strings of capped ids. Each add call appends the id to an ordered sequence and bumps that id's
 * counter record. Each get call reads both: it collects ids whose load count for the requested ad
 * type, or in total, has reached the session limit, plus the newest id if it has repeated too
 * often lately. All state is static and nothing here removes entries, so counts build up across
 * calls. A get call returns an empty string until its matching add method has run at least once.
 */
package com.seltevel.ane.AirSelteVel.ads.capping;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;

import java.util.ArrayList;
import java.util.Objects;

public class Capping {
	
	/**
	 * The three lists hold one counter record per distinct id, found by linear search. The three
	 * sequence lists hold every load in call order, duplicates included, for the in-a-row check.
	 */
	static private ArrayList<CampaignData> campaign_list = new ArrayList<CampaignData>();
	static private ArrayList<CreativeData> creative_list = new ArrayList<CreativeData>();
	static private ArrayList<GameData> game_list = new ArrayList<GameData>();
	static private ArrayList<Integer> campaign_sequence = new ArrayList<Integer>();
	static private ArrayList<Integer> creative_sequence = new ArrayList<Integer>();
	static private ArrayList<String> game_sequence = new ArrayList<String>();
	
	/**
	 * When a master switch is false, the matching get method returns an empty string at once.
	 */
	static public Boolean campaign_capping_enabled = true;
	static public Boolean creative_capping_enabled = true;
	static public Boolean game_capping_enabled = true;
	
	static public Boolean campaigns_in_a_row_capping_enabled = true;
	static public Boolean creative_in_a_row_capping_enabled = true;
	static public Boolean game_in_a_row_capping_enabled = true;
	
	static public Boolean max_campaigns_per_session_capping_enabled = true;
	static public Boolean max_creative_per_session_capping_enabled = true;
	static public Boolean max_game_per_session_capping_enabled = true;
	
	/**
	 * When true, the session limit uses the counter for the requested ad type. When false, it uses
	 * times_loaded summed over all types.
	 */
	static public Boolean campaigns_capped_by_ad_type = true;
	static public Boolean creatives_capped_by_ad_type = true;
	static public Boolean games_capped_by_ad_type = true;
	
	static public int campaign_in_a_row = 1;
	static public int creative_in_a_row = 1;
	static public int games_in_a_row = 1;
	
	/**
	 * An id is capped once its relevant count reaches this value, so a campaign loaded twice as
	 * interstitial is capped for interstitial requests.
	 */
	static public int max_campaign_loads = 2;
	static public int max_creative_loads = 2;
	static public int max_game_loads = 3;
	
	
	
	/**
	 * The sequence entry is added before the lookup, so the load is recorded even when an existing
	 * record is updated and the method returns early. An unseen id gets a new CampaignData whose
	 * constructor counts this first load.
	 */
	static public void addCampaign(int campaign_id, int ad_type){
		campaign_sequence.add(campaign_id);
		
		if(campaign_list.size() == 0)
			campaign_list.add(new CampaignData(campaign_id, ad_type));
		else{
			for(CampaignData campaign:campaign_list){
				if(campaign.campaign_id == campaign_id){
					campaign.incrementLoads(ad_type);
					return;
				}
			}
			
			campaign_list.add(new CampaignData(campaign_id, ad_type));
		}
	}

	/**
	 * Same bookkeeping as addCampaign, keyed by creative_id.
	 */
	static public void addCreative(int creative_id, int ad_type){
		creative_sequence.add(creative_id);
		
		if(creative_list.size() == 0)
			creative_list.add(new CreativeData(creative_id, ad_type));
		else{
			for(CreativeData creative:creative_list){
				if(creative.creative_id == creative_id){
					creative.incrementLoads(ad_type);
					return;
				}
			}
			
			creative_list.add(new CreativeData(creative_id, ad_type));
		}
	}
	
	/**
	 * Matches with equals, so two distinct String objects with the same text share one record.
	 */
	static public void addGame(String bundle_id, int ad_type){
		game_sequence.add(bundle_id);
		
		if(game_list.size() == 0)
			game_list.add(new GameData(bundle_id, ad_type));
		else{
			for(GameData game:game_list){
				if(game.bundle_id.equals(bundle_id)){
					game.incrementLoads(ad_type);
					return;
				}
			}
			
			game_list.add(new GameData(bundle_id, ad_type));
		}
	}
	
	
	/**
	 * Returns an empty string when capping is off, nothing has been loaded, or no campaign ends up
	 * capped.
	 */
	static public String getCampaignList(int ad_type){
		if(!campaign_capping_enabled || campaign_sequence.size() < 1)
			return "";
		
		ArrayList<Integer> temp_campaign_list = new ArrayList<Integer>();
		
		
		if(max_campaigns_per_session_capping_enabled)
			if(campaigns_capped_by_ad_type){
				// An ad_type outside the five cases matches nothing, so the session limit caps no
				// campaign.
				switch(ad_type){
					case TutoAds.AD_TYPE_INTERSTITIAL:
						for(CampaignData campaign:campaign_list)
							if(campaign.loaded_as_interstitial >= max_campaign_loads)
								temp_campaign_list.add(campaign.campaign_id);
						break;
					case TutoAds.AD_TYPE_VIDEO: //Rewarded_video
						for(CampaignData campaign:campaign_list)
							if(campaign.loaded_as_rewarded_video >= max_campaign_loads)
								temp_campaign_list.add(campaign.campaign_id);
						break;
					case TutoAds.AD_TYPE_PLAYABLE:
						for(CampaignData campaign:campaign_list)
							if(campaign.loaded_as_playable >= max_campaign_loads)
								temp_campaign_list.add(campaign.campaign_id);
						break;
					case TutoAds.AD_TYPE_PANEL:
						for(CampaignData campaign:campaign_list)
							if(campaign.loaded_as_panel >= max_campaign_loads)
								temp_campaign_list.add(campaign.campaign_id);
						break;
					case TutoAds.AD_TYPE_INTERSTITIAL_VIDEO:
						for(CampaignData campaign:campaign_list)
							if(campaign.loaded_as_interstitial_video >= max_campaign_loads)
								temp_campaign_list.add(campaign.campaign_id);
						break;
				}
			}else{
				for(CampaignData campaign:campaign_list)
					if(campaign.times_loaded >= max_campaign_loads)
						temp_campaign_list.add(campaign.campaign_id);
			}
		
		
		if(campaigns_in_a_row_capping_enabled){
			int count = 0;
			int last_campaign = campaign_sequence.get(campaign_sequence.size()-1);
			
			
			// Walks back from the newest entry to index size minus campaign_in_a_row minus 1,
			// stopping at 0. For example, with campaign_in_a_row 2 and sequence [5, 3, 5], indices
			// 2, 1 and 0 are read and 5 appears twice, so count is 2 and 5 is capped even though
			// its loads were not consecutive. With the default of 1, the newest entry alone makes
			// count 1, so the last campaign is always listed.
			for (int i=campaign_sequence.size()-1; i>=campaign_sequence.size()-campaign_in_a_row-1 && i>=0; i--){
				if (last_campaign == campaign_sequence.get(i))
					count++;
			}
			
			// Stops the newest id from being written twice when the session limit already listed
			// it.
			Boolean already_added = false;
			for(int campaign_id:temp_campaign_list){
				if(campaign_id == last_campaign){
					already_added = true;
					break;
				}
			}
			
			if(count>=campaign_in_a_row && already_added == false)
				temp_campaign_list.add(campaign_sequence.get(campaign_sequence.size()-1));
		}
		
		

		if(temp_campaign_list.size() == 0)
			return "";
		
		// Each id is followed by a semicolon, so ids 4 and 9 give &ad_campaign_ids=4;9;.
		String campaigns_string = "&ad_campaign_ids=";
		for(int campaign_id:temp_campaign_list)
			campaigns_string += campaign_id + ";";
		

		return campaigns_string;
	}
	
	/**
	 * Mirrors getCampaignList over the creative records, creative_sequence, creative_in_a_row and
	 * max_creative_loads. The result starts with &ad_creative_ids=.
	 */
	static public String getCreativeList(int ad_type){
		if(!creative_capping_enabled || creative_sequence.size() < 1)
			return "";
		
		ArrayList<Integer> temp_creative_list = new ArrayList<Integer>();
		
		
		if(max_creative_per_session_capping_enabled)
			if(creatives_capped_by_ad_type){
				switch(ad_type){
					case TutoAds.AD_TYPE_INTERSTITIAL:
						for(CreativeData creative:creative_list)
							if(creative.loaded_as_interstitial >= max_creative_loads)
								temp_creative_list.add(creative.creative_id);
						break;
					case TutoAds.AD_TYPE_VIDEO: //Rewarded_video
						for(CreativeData creative:creative_list)
							if(creative.loaded_as_rewarded_video >= max_creative_loads)
								temp_creative_list.add(creative.creative_id);
						break;
					case TutoAds.AD_TYPE_PLAYABLE:
						for(CreativeData creative:creative_list)
							if(creative.loaded_as_playable >= max_creative_loads)
								temp_creative_list.add(creative.creative_id);
						break;
					case TutoAds.AD_TYPE_PANEL:
						for(CreativeData creative:creative_list)
							if(creative.loaded_as_panel >= max_creative_loads)
								temp_creative_list.add(creative.creative_id);
						break;
					case TutoAds.AD_TYPE_INTERSTITIAL_VIDEO:
						for(CreativeData creative:creative_list)
							if(creative.loaded_as_interstitial_video >= max_creative_loads)
								temp_creative_list.add(creative.creative_id);
						break;
				}
			}else{
				for(CreativeData creative:creative_list)
					if(creative.times_loaded >= max_creative_loads)
						temp_creative_list.add(creative.creative_id);
			}
		
		
		if(creative_in_a_row_capping_enabled){
			int count = 0;
			int last_creative = creative_sequence.get(creative_sequence.size()-1);
			
			
			for (int i=creative_sequence.size()-1; i>=creative_sequence.size()-creative_in_a_row-1 && i>=0; i--){
				if (last_creative == creative_sequence.get(i))
					count++;
			}
			
			Boolean already_added = false;
			for(int creative_id:temp_creative_list)
				if(creative_id == last_creative){
					already_added = true;
					break;
				}
			
			if(count>=creative_in_a_row && already_added == false)
				temp_creative_list.add(creative_sequence.get(creative_sequence.size()-1));
		}
		
		

		if(temp_creative_list.size() == 0)
			return "";
		
		String creatives_string = "&ad_creative_ids=";
		for(int creative_id:temp_creative_list)
			creatives_string += creative_id + ";";
		

		return creatives_string;
	}
	
	/**
	 * Mirrors getCampaignList over games, comparing bundle ids with Objects.equals. The default
	 * max_game_loads of 3 is one higher than the other two limits.
	 */
	static public String getGameList(int ad_type){
		if(!game_capping_enabled || game_sequence.size() < 1)
			return "";
		
		ArrayList<String> temp_game_list = new ArrayList<String>();
		
		
		if(max_game_per_session_capping_enabled)
			if(games_capped_by_ad_type){
				switch(ad_type){
					case TutoAds.AD_TYPE_INTERSTITIAL:
						for(GameData game:game_list)
							if(game.loaded_as_interstitial >= max_game_loads)
								temp_game_list.add(game.bundle_id);
						break;
					case TutoAds.AD_TYPE_VIDEO: //Rewarded_video
						for(GameData game:game_list)
							if(game.loaded_as_rewarded_video >= max_game_loads)
								temp_game_list.add(game.bundle_id);
						break;
					case TutoAds.AD_TYPE_PLAYABLE:
						for(GameData game:game_list)
							if(game.loaded_as_playable >= max_game_loads)
								temp_game_list.add(game.bundle_id);
						break;
					case TutoAds.AD_TYPE_PANEL:
						for(GameData game:game_list)
							if(game.loaded_as_panel >= max_game_loads)
								temp_game_list.add(game.bundle_id);
						break;
					case TutoAds.AD_TYPE_INTERSTITIAL_VIDEO:
						for(GameData game:game_list)
							if(game.loaded_as_interstitial_video >= max_game_loads)
								temp_game_list.add(game.bundle_id);
						break;
				}
			}else{
				for(GameData game:game_list)
					if(game.times_loaded >= max_game_loads)
						temp_game_list.add(game.bundle_id);
			}
		
		
		if(game_in_a_row_capping_enabled){
			int count = 0;
			String last_game = game_sequence.get(game_sequence.size()-1);
			
			
			for (int i=game_sequence.size()-1; i>=game_sequence.size()-games_in_a_row-1 && i>=0; i--){
				if (Objects.equals(last_game, game_sequence.get(i)))
					count++;
			}
			
			Boolean already_added = false;
			for(String game_id:temp_game_list)
				if(Objects.equals(game_id, last_game)){
					already_added = true;
					break;
				}
			
			if(count>=games_in_a_row && already_added == false)
				temp_game_list.add(game_sequence.get(game_sequence.size()-1));
		}
		
		

		if(temp_game_list.size() == 0)
			return "";
		
		// Unlike the other two strings, this one has no parameter name and starts with a
		// semicolon, so bundles a.b and c.d give ;a.b;c.d;.
		String games_string = ";";
		for(String bundle_id:temp_game_list)
			games_string += bundle_id + ";";
		

		return games_string;
	}
	
}
