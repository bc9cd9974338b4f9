package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

/**
 * Rewarded video ad built from a VAST model like the interstitial video: a cached video and a cached
 * end-screen image. The constructor runs the speed test and the downloads, so it blocks.
 */
public class RewardedVideoModel extends InterstitialVideoModel {

    public RewardedVideoModel (Context context, VASTModel VAST_model, int connection_speed_limit) {
        super(context, VAST_model, connection_speed_limit, "AdolfRewardedVideo");
    }
}
