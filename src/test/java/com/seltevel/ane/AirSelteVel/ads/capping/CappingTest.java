/*
 * Tests Capping's static exclusion lists directly, without Robolectric. An add call records one
 * load of an id for an ad type, and a get call builds the string a request appends, which is empty
 * when nothing is capped. Campaign and creative lists start with their query key, the game list
 * starts with ';', and every listed id ends in ';'. All of this state is static, so each test
 * resets it first.
 */
package com.seltevel.ane.AirSelteVel.ads.capping;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/** The exclusion lists that every load request carries. */
public class CappingTest {

    @Before
    public void resetToDefaults() throws Exception {
        // Reflection clears every static list and sets every static Boolean switch to true, so
        // each test starts with all capping on and no load history.
        for (Field field : Capping.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.get(null) instanceof List) {
                ((List<?>) field.get(null)).clear();
            } else if (field.get(null) instanceof Boolean) {
                field.set(null, true);
            }
        }
        // The expected lists below are worked out from windows of 1 and per-session maxima of 2, 2
        // and 3.
        Capping.campaign_in_a_row = Capping.creative_in_a_row = Capping.games_in_a_row = 1;
        Capping.max_campaign_loads = Capping.max_creative_loads = 2;
        Capping.max_game_loads = 3;
    }

    @Test
    public void perSessionLimitListsIdsLoadedThatOftenInFirstLoadOrder() {
        // With in-a-row capping off only the per-session limits apply: campaign 7 is listed after
        // its second load, while 5 with one load is not.
        Capping.campaigns_in_a_row_capping_enabled = Capping.creative_in_a_row_capping_enabled = Capping.game_in_a_row_capping_enabled = false;
        Capping.addCampaign(7, 0);
        Capping.addCampaign(5, 0);
        Capping.addCampaign(7, 0);
        assertEquals("&ad_campaign_ids=7;", Capping.getCampaignList(0));
        Capping.addCampaign(5, 0);
        // Ids appear in the order they were first loaded, so 7 stays before 5.
        assertEquals("&ad_campaign_ids=7;5;", Capping.getCampaignList(0));
        Capping.addCreative(9, 0);
        assertEquals("", Capping.getCreativeList(0));
        Capping.addCreative(9, 0);
        assertEquals("&ad_creative_ids=9;", Capping.getCreativeList(0));
        Capping.addGame("a.b", 0);
        Capping.addGame("a.b", 0);
        assertEquals("", Capping.getGameList(0));
        // Games need a third load because max_game_loads is 3.
        Capping.addGame("a.b", 0);
        assertEquals(";a.b;", Capping.getGameList(0));
    }

    @Test
    public void inARowCapsTheLastIdWhenItFillsTheWindowAndListsItOnce() {
        Capping.max_campaigns_per_session_capping_enabled = false;
        Capping.addCampaign(5, 0);
        assertEquals("&ad_campaign_ids=5;", Capping.getCampaignList(0));
        // With a window of 2 the last two loads are 5 and 7, not one id repeated, so nothing is
        // capped. A second 7 fills the window.
        Capping.campaign_in_a_row = 2;
        Capping.addCampaign(7, 0);
        assertEquals("", Capping.getCampaignList(0));
        Capping.addCampaign(7, 0);
        assertEquals("&ad_campaign_ids=7;", Capping.getCampaignList(0));
        // Capped by both rules, the id is listed once.
        Capping.addCreative(3, 0);
        Capping.addCreative(3, 0);
        assertEquals("&ad_creative_ids=3;", Capping.getCreativeList(0));
    }

    @Test
    public void byAdTypeCountsOnlyThatTypesLoadsUnlessSwitchedOff() {
        Capping.campaigns_in_a_row_capping_enabled = Capping.game_in_a_row_capping_enabled = false;
        // Loads are counted per type. Campaign 5 loaded once as type 0 and twice as type 4 reaches
        // the maximum of 2 only for type 4.
        Capping.addCampaign(5, 0);
        Capping.addCampaign(5, 4);
        assertEquals("", Capping.getCampaignList(0));
        assertEquals("", Capping.getCampaignList(4));
        Capping.addCampaign(5, 4);
        assertEquals("", Capping.getCampaignList(0));
        assertEquals("&ad_campaign_ids=5;", Capping.getCampaignList(4));
        // Counted across types, campaign 5's three loads pass the maximum for type 0 as well.
        Capping.campaigns_capped_by_ad_type = false;
        assertEquals("&ad_campaign_ids=5;", Capping.getCampaignList(0));
        for (int type = 0; type < 3; type++) {
            // One load in each of types 0, 1 and 2 leaves type 1 below the game maximum of 3,
            // while across types the total is exactly 3.
            Capping.addGame("a.b", type);
        }
        assertEquals("", Capping.getGameList(1));
        Capping.games_capped_by_ad_type = false;
        assertEquals(";a.b;", Capping.getGameList(1));
    }

    @Test
    public void switchedOffCappingListsNothing() {
        for (int i = 0; i < 3; i++) {
            Capping.addCampaign(5, 3);
            Capping.addCreative(6, 3);
            Capping.addGame("a.b", 3);
        }
        // Each of creative 6's limits is reached by three loads, so both of its switches must be
        // off for its list to be empty.
        Capping.max_creative_per_session_capping_enabled = false;
        Capping.creative_in_a_row_capping_enabled = false;
        assertEquals("", Capping.getCreativeList(3));
        // The campaign and game master switches empty their lists even while their per-session and
        // in-a-row switches stay on.
        Capping.campaign_capping_enabled = false;
        Capping.game_capping_enabled = false;
        assertEquals("", Capping.getCampaignList(3));
        assertEquals("", Capping.getGameList(3));
    }
}
