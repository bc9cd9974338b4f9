/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** A plain frame for its player; the stand-in draws no video and no playback controls. */
public class PlayerView extends FrameLayout {
    public PlayerView(Context context) {
        super(context);
    }

    /** No video is drawn, so the player is not kept. */
    public void setPlayer(Player player) {
    }

    /** No controls are drawn, so there are none to turn on or off. */
    public void setUseController(boolean useController) {
    }

    /** No controls are drawn, so there are none to hide. */
    public void hideController() {
    }
}
