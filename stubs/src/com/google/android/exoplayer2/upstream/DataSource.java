/* Stand-in for ExoPlayer's data source type (see SimpleExoPlayer). */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
