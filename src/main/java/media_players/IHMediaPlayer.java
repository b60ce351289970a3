/*
 * Base type for each concrete player and for the manager that forwards to them. Subclasses
 * implement the transport methods and call the protected notify helpers from their own player
 * events. This class holds a single callback through a WeakReference, so each helper does nothing
 * when no callback was set or when it has been collected.
 */
package media_players;

import java.lang.ref.WeakReference;

public abstract class IHMediaPlayer {

    private WeakReference<IHMediaPlayerCallback> mListener;

    public void setIHMediaPlayerCallback(IHMediaPlayerCallback mListener) {
        // Replaces any earlier callback, so only the last one set gets events. Because the
        // reference is weak, the caller must keep its own strong reference or notifications stop.
        this.mListener = new WeakReference<>(mListener);
    }

    protected void notifyPlayerStartPlaying() {
        // The reference is read once into a local, so the null check and the call use the same
        // object even if collection happens between them.
        IHMediaPlayerCallback ref = (mListener != null) ? mListener.get() : null;
        if (ref != null) {
            ref.onPlayerStartPlaying();
        }
    }

    protected void notifyPlayerPausePlaying() {
        IHMediaPlayerCallback ref = (mListener != null) ? mListener.get() : null;
        if (ref != null) {
            ref.onPlayerPausePlaying();
        }
    }

    protected void notifyPlayerStopPlaying() {
        IHMediaPlayerCallback ref = (mListener != null) ? mListener.get() : null;
        if (ref != null) {
            ref.onPlayerStopPlaying();
        }
    }

    protected void notifyPlayerBufferingMedia() {
        IHMediaPlayerCallback ref = (mListener != null) ? mListener.get() : null;
        if (ref != null) {
            ref.onPlayerBufferingMedia();
        }
    }

    protected void notifyPlayerErrorMsg(String error, MediaPlayerManager.MediaPlayers media) {
        IHMediaPlayerCallback ref = (mListener != null) ? mListener.get() : null;
        if (ref != null) {
            ref.onPlayerErrorMsg(error, media);
        }
    }

    protected void notifyOnPlayerIdle() {
        IHMediaPlayerCallback ref = (mListener != null) ? mListener.get() : null;
        if (ref != null) {
            ref.onPlayerIdle();
        }
    }


    public abstract void onCallStateChange(int state);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void clear();

    public abstract void setDataSource(String url);

    public abstract void prepareAsync();

    public abstract boolean isPlaying();

    public abstract boolean isBuffering();


    /**
     * Events the concrete players report. onPlayerErrorMsg also names which kind of player failed.
     */
    public interface IHMediaPlayerCallback {
        void onPlayerStartPlaying();

        void onPlayerPausePlaying();

        void onPlayerStopPlaying();

        void onPlayerBufferingMedia();

        void onPlayerErrorMsg(String error, MediaPlayerManager.MediaPlayers media);

        void onPlayerIdle();
    }
}
