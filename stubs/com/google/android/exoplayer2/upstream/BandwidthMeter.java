/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2.upstream;

/** Measures the bandwidth media is loaded at. */
public interface BandwidthMeter {
}
