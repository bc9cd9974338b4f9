/* Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions), which is not served by any registry. */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * A context of an extension. In AIR the runtime owns the activity and receives the status events;
 * here whatever plays the runtime's part sets them through setActivity and setStatusListener.
 */
public abstract class FREContext {
    /** Receives what ActionScript would get as a StatusEvent. */
    public interface StatusListener {
        void onStatus(FREContext context, String code, String level);
    }

    private Activity activity;
    private StatusListener statusListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatus(this, code, level);
        }
    }
}
