package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2 (not served here): only what media_players.ExoPlayer calls. The README names it. */
public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {}
}
