/* Stand-in for ExoPlayer's media source (see SimpleExoPlayer): it names the video to play. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
