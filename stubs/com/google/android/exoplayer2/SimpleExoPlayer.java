/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays every media source as a silent video of DURATION_MS. prepare makes it ready on the main
 * looper; while ready and playWhenReady, the position follows the main looper's clock
 * (SystemClock.uptimeMillis) and STATE_ENDED comes at DURATION_MS. Listeners hear of every change
 * of playWhenReady or state, on the main thread.
 */
public class SimpleExoPlayer implements Player {
    /** Length of every video the stand-in plays, in milliseconds. */
    public static final long DURATION_MS = 3000;

    /** What getDuration answers before the video is ready. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    /** The position at the uptime positionSince. */
    private long position;
    private long positionSince;
    private float volume = 1;
    private volatile boolean released;

    private final Runnable ready = new Runnable() {
        @Override
        public void run() {
            update(playWhenReady, STATE_READY);
        }
    };

    private final Runnable ended = new Runnable() {
        @Override
        public void run() {
            update(playWhenReady, STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        position = 0;
        positionSince = SystemClock.uptimeMillis();
        handler.post(ready);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, state);
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, Math.min(positionMs, DURATION_MS));
        positionSince = SystemClock.uptimeMillis();
        update(playWhenReady, state == STATE_ENDED ? STATE_READY : state);
    }

    public long getCurrentPosition() {
        if (!playing()) {
            return position;
        }
        return Math.min(DURATION_MS, position + SystemClock.uptimeMillis() - positionSince);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return state == STATE_IDLE ? TIME_UNSET : DURATION_MS;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /** Stops playback for good; may be called from any thread, and more than once. */
    public void release() {
        released = true;
        handler.removeCallbacks(ready);
        handler.removeCallbacks(ended);
        listeners.clear();
    }

    private boolean playing() {
        return playWhenReady && state == STATE_READY && !released;
    }

    /** Sets playWhenReady and state, schedules the end while playing, and tells the listeners. */
    private void update(boolean newPlayWhenReady, int newState) {
        if (released) {
            return;
        }
        position = getCurrentPosition();
        positionSince = SystemClock.uptimeMillis();
        boolean changed = newPlayWhenReady != playWhenReady || newState != state;
        playWhenReady = newPlayWhenReady;
        state = newState;

        handler.removeCallbacks(ended);
        if (playing()) {
            handler.postDelayed(ended, DURATION_MS - position);
        }
        if (changed) {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(newPlayWhenReady, newState);
            }
        }
    }
}
