/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2;

/** Only named in Player.EventListener; the stand-in never reports one. */
public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
