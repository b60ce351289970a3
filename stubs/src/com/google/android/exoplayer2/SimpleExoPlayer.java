package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (not served here). prepare reports BUFFERING, then
 * opens the source's URI off the main thread and reads its first bytes: data gives READY, a failure
 * gives onPlayerError and IDLE. Listeners are called on the main looper. No decoding, no sound.
 */
public class SimpleExoPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void prepare(MediaSource mediaSource) {
        report(Player.STATE_BUFFERING, null);
        new Thread(() -> {
            DataSource source = mediaSource.dataSourceFactory.createDataSource();
            try {
                source.open(mediaSource.uri);
                if (source.read(new byte[1], 0, 1) < 0) {
                    throw new EOFException("No data at " + mediaSource.uri);
                }
                report(Player.STATE_READY, null);
            } catch (IOException e) {
                report(Player.STATE_IDLE, new ExoPlaybackException(e));
            } finally {
                source.close();
            }
        }).start();
    }

    /** Drops the listeners, so a load still under way reports to nobody. */
    public void release() {
        listeners.clear();
    }

    private void report(int state, ExoPlaybackException error) {
        handler.post(() -> {
            if (error != null) {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }
}
