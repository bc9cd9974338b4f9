/* Stand-in for the Chartboost SDK (com.chartboost.sdk), which is not served by any registry. */
package com.chartboost.sdk.Model;

public final class CBError {
    /** Why an ad could not be cached or shown. */
    public enum CBImpressionError {
        /** Asked for before startWithAppId. */
        SESSION_NOT_STARTED,
        /** Shown at a location with nothing cached. */
        NO_AD_FOUND
    }

    /** Why a click could not be recorded; the stand-in shows nothing to click, so it has none. */
    public enum CBClickError {
    }
}
