/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Makes the data sources media is read through, sending userAgent on network requests. */
public final class DefaultDataSourceFactory {
    final Context context;
    final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
