/* Stand-in for ExoPlayer (com.google.android.exoplayer2), which is not served by any registry. */
package com.google.android.exoplayer2.extractor;

/** Every container format. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
