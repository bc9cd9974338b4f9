package com.seltevel.ane.AirSelteVel.ads.models;

import android.content.Context;

import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

/**
 * Panel ad built from a VAST model like the interstitial: one cached icon image. The constructor
 * runs the speed test and the download, so it blocks.
 */
public class PanelModel extends InterstitialModel {

    public PanelModel (Context context, VASTModel VAST_model, int connection_speed_limit) {
        super(context, VAST_model, connection_speed_limit, "AdolfPanel");
    }
}
