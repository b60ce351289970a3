/*
 * Singleton that picks a concrete player and then forwards each IHMediaPlayer call to it.
 * getMediaPlayerByUrl or getMediaPlayerByTAG must run first, since the transport methods use the
 * held player without a null check. Both getters also register a headset-plug receiver on the
 * given context. clear() releases the player and unregisters that receiver through the weakly held
 * context. Urls starting with rtmp or mms map to VITAMAIO, and all others to ExoPlayer.
 */
package media_players;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

public class MediaPlayerManager extends IHMediaPlayer {

    /**
     * Created eagerly when the class loads, so getInstance() always returns this one object with
     * no locking.
     */
    private static MediaPlayerManager ourInstance = new MediaPlayerManager();

    IHMediaPlayer mediaPlayer;
    /**
     * The kind of the held player. It stays NONE until an ExoPlayer is created, and clear() does
     * not reset it.
     */
    MediaPlayers currentMediaPlayer = MediaPlayers.NONE;
    WeakReference<Context> weakContext;
    String url;
    private HeadsetPlugBroadcastReceiver receiver;

    public static MediaPlayerManager getInstance() {
        return ourInstance;
    }

    private MediaPlayerManager() {
    }

    public enum MediaPlayers {
        EXO, VITAMAIO, NONE, ANDROID
    }

    /**
     * media is not read. An AndroidPlayer is created only when no player is held; otherwise the
     * held player, of whatever kind, is returned.
     */
    public IHMediaPlayer getMediaPlayerByTAG(Context context, String url, MediaPlayers media) {
        weakContext = new WeakReference<>(context);

        if (mediaPlayer == null) {
            mediaPlayer = new AndroidPlayer(context, url);
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        receiver = new HeadsetPlugBroadcastReceiver();
        // Each call registers a new receiver and stores it in receiver, which clear() unregisters.
        context.registerReceiver(receiver, filter);

        return mediaPlayer;
    }

    public IHMediaPlayer getMediaPlayerByUrl(Context context, String url) {
        weakContext = new WeakReference<>(context);
        // This local shadows the field. It holds the kind chosen for this url, while the condition
        // below tests the field.
        MediaPlayers currentMediaPlayer = getMediaPlayerTypeByUrl(url);
        // A held player is reused unless no kind has been recorded. A first http url creates an
        // ExoPlayer and records EXO; after clear() the player is null, so the next call builds
        // again. For an rtmp or mms url, getMediaPlayerObject returns null.
        if (mediaPlayer == null || this.currentMediaPlayer == MediaPlayers.NONE) {
            mediaPlayer = getMediaPlayerObject(currentMediaPlayer, context, url);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        receiver = new HeadsetPlugBroadcastReceiver();
        context.registerReceiver(receiver, filter);
        this.url = url;
        return mediaPlayer;
    }

    @Override
    public void onCallStateChange(int state) {
        mediaPlayer.onCallStateChange(state);
    }

    @Override
    public void play() {
        mediaPlayer.play();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void clear() {
        if (mediaPlayer != null) {
            mediaPlayer.clear();
            // Nulling the field makes isPlaying() and isBuffering() report false and lets the next
            // getter build a new player.
            mediaPlayer = null;
        }
        if (weakContext != null) {
            Context context = weakContext.get();
            if (context != null) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered, such as on a second clear(), and that exception is ignored
                    // here.
                    context.unregisterReceiver(receiver);
                } catch (Exception ex) {
                    // Empty
                }
            }
        }
    }

    @Override
    public void setDataSource(String url) {
        mediaPlayer.setDataSource(url);
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mediaPlayer != null && mediaPlayer.isBuffering();
    }

    private MediaPlayers getMediaPlayerTypeByUrl(String url) {
        MediaPlayers currentMediaPlayer;
        // A case-sensitive prefix check: a url starting with "rtmp" gives VITAMAIO, and one
        // starting with "http" gives EXO.
        if (url.startsWith("rtmp") || url.startsWith("mms")) {
            currentMediaPlayer = MediaPlayers.VITAMAIO;
        }
        else {
            currentMediaPlayer = MediaPlayers.EXO;
        }
        return currentMediaPlayer;
    }

    private IHMediaPlayer getMediaPlayerObject(MediaPlayers currentMediaPlayer, Context context, String url) {
        IHMediaPlayer mediaPlayer = null;
        // Only EXO produces a player and records its kind. VITAMAIO and ANDROID return null
        // without changing the recorded kind, and NONE records NONE.
        switch (currentMediaPlayer) {
            case VITAMAIO:
                // Vitamio
                break;
            case ANDROID:
                // Android
                break;
            case EXO:
                // Exo Player
                mediaPlayer = new ExoPlayer(context, url);
                this.currentMediaPlayer = MediaPlayers.EXO;
                break;
            case NONE:
                this.currentMediaPlayer = MediaPlayers.NONE;
        }

        return mediaPlayer;
    }


}
