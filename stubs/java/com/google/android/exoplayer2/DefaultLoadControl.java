// Stand-in for ExoPlayer (not served here): buffering settings (defaults only).
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
