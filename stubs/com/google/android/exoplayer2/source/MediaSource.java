/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2.source;

/** What a player is prepared with. */
public interface MediaSource {
}
