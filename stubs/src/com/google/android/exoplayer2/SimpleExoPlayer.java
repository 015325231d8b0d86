/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2), whose versions on the registry no longer
 * have the API the service calls: a player that keeps its state and decodes nothing. prepare()
 * checks that the video file exists and reports the state changes, or an error, to its listeners
 * on the thread that created it.
 */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private Uri mediaUri;
    private Surface surface;
    private int repeatMode;
    private float volume = 1f;
    private int videoScalingMode;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private long position;

    /**
     * The surface, repeat mode, volume, scaling mode and speed are only stored, since nothing is
     * ever drawn or played.
     */
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        report();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
    }

    /**
     * Unlike ExoPlayer, which loads sources in the background and plays network streams too, this
     * accepts only a non-empty file URI: anything else posts onPlayerError, and a valid file goes
     * straight through buffering to ready with no frames decoded.
     */
    public void prepare(MediaSource mediaSource) {
        if (released) throw new IllegalStateException("Player released");
        mediaUri = mediaSource.getUri();
        position = 0;
        File file = "file".equals(mediaUri.getScheme()) ? new File(mediaUri.getPath()) : null;
        if (file == null || !file.isFile() || file.length() == 0) {
            playbackState = STATE_IDLE;
            final ExoPlaybackException error = new ExoPlaybackException("Source error: cannot open " + mediaUri);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) listener.onPlayerError(error);
                }
            });
            return;
        }
        playbackState = STATE_BUFFERING;
        report();
        playbackState = STATE_READY;
        report();
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public void stop(boolean reset) {
        playbackState = STATE_IDLE;
        if (reset) mediaUri = null;
        report();
    }

    public void release() {
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    private void report() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) listener.onPlayerStateChanged(ready, state);
            }
        });
    }
}
