// Stand-in for ExoPlayer (not served here): a media source for one stream; the stand-in player
// reads nothing from it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;

public final class ProgressiveMediaSource implements MediaSource {

    private ProgressiveMediaSource() {
    }

    public static final class Factory {

        public Factory(RtmpDataSourceFactory dataSourceFactory) {
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource();
        }
    }
}
