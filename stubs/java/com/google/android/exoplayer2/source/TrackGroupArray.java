// Stand-in for ExoPlayer (not served here): only passed to listener callbacks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
