// Stand-in for ExoPlayer (not served here): track selection (defaults only).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
