// Stand-in for ExoPlayer (not served here): the RTMP data source; the stand-in player reads nothing.
package com.google.android.exoplayer2.ext.rtmp;

public class RtmpDataSourceFactory {
}
