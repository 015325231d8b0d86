/* Stand-in for ExoPlayer's playback speed (see SimpleExoPlayer). */
package com.google.android.exoplayer2;

public class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
