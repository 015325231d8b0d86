/* Stand-in for ExoPlayer's looping source (see SimpleExoPlayer). */
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * Loops nothing; it only forwards the child's URI.
 */
public class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public Uri getUri() {
        return childSource.getUri();
    }
}
