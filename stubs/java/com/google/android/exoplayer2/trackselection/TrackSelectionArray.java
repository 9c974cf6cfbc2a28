// Stand-in for ExoPlayer (not served here): only passed to listener callbacks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
