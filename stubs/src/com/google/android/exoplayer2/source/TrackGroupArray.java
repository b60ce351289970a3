package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2 (not served here): only what media_players.ExoPlayer calls. The README names it. */
public final class TrackGroupArray {}
