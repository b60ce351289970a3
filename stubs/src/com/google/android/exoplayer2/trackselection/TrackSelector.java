package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2 (not served here): only what media_players.ExoPlayer calls. The README names it. */
public abstract class TrackSelector {}
