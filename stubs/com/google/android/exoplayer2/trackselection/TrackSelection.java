/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2.trackselection;

/** A choice among the tracks of a source. */
public interface TrackSelection {
    interface Factory {
    }
}
