/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2.source;

/** Only named in Player.EventListener; the stand-in never reports one. */
public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
