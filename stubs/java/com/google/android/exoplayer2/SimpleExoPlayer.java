// Stand-in for ExoPlayer (not served here): a player that renders nothing. It keeps volume,
// repeat mode, playWhenReady and its state: prepare() reaches STATE_READY on the main looper,
// stop() and release() go back to STATE_IDLE; it never reports an error.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private float volume = 1f;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private MediaSource mediaSource;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * The mode is ignored, while ExoPlayer stores it and calls onRepeatModeChanged.
     */
    public void setRepeatMode(int repeatMode) {
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (playbackState != STATE_IDLE) {
                notifyState();
            }
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * The source is never read: READY follows one main-looper post, and no code here ever reaches
     * STATE_ENDED, unlike ExoPlayer, which loads the media first.
     */
    public void prepare(MediaSource source) {
        if (released) {
            return;
        }
        mediaSource = source;
        setState(STATE_BUFFERING);
        main.post(() -> {
            if (!released && mediaSource == source && playbackState == STATE_BUFFERING) {
                setState(STATE_READY);
            }
        });
    }

    public void stop() {
        stop(false);
    }

    /**
     * The reset flag is ignored, so both overloads drop the media source.
     */
    public void stop(boolean reset) {
        mediaSource = null;
        setState(STATE_IDLE);
    }

    public void release() {
        mediaSource = null;
        playbackState = STATE_IDLE;
        released = true;
        listeners.clear();
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        boolean ready = playWhenReady;
        int state = playbackState;
        main.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(ready, state);
            }
        });
    }
}
