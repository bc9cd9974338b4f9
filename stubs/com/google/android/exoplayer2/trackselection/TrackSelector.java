/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2.trackselection;

/** Selects the tracks a player renders. */
public abstract class TrackSelector {
}
