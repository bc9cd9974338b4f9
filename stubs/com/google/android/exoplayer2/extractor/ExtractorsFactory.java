/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2.extractor;

/** Names the container formats a media source may read. */
public interface ExtractorsFactory {
}
