package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2 (not served here): the manifest at the URI is opened through the manifest data source factory. */
public final class DashMediaSource {
    private DashMediaSource() {}

    public static final class Factory extends ExtractorMediaSource.Factory {
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            super(manifestDataSourceFactory);
        }
    }
}
