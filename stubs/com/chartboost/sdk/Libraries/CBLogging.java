/* Stand-in for the Chartboost SDK (com.chartboost.sdk), which is not served by any registry. */
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    /** The stand-in writes no log, so NONE is the only level it knows. */
    public enum Level {
        NONE
    }
}
