/*
 * Plays a url through android.media.MediaPlayer and tracks its state in boolean flags, because the
 * player itself is not queried for it. The constructor sets the data source. The first play()
 * starts asynchronous preparation, and onPrepared then starts playback and reports the start to
 * the registered callback. Once mIsPrepared is set, later play() calls resume the player directly.
 * Ringing and off-hook call states pause playback, and the idle state resumes it.
 */
package media_players;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AndroidPlayer extends IHMediaPlayer implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    private static final String TAG = "AndroidPlayer";
    MediaPlayer mp;
    WeakReference<Context> contextWeakReference;
    boolean mIsPlaying = false;
    boolean mIsBuffering = false;
    boolean mIsPreparing = false;
    boolean mIsPrepared = false;
    String url;

    public AndroidPlayer(Context context, String url) {
        mp = new MediaPlayer();
        mp.setOnErrorListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnPreparedListener(this);
        try {
            mp.setDataSource(url);
        } catch (IOException e) {
            notifyPlayerErrorMsg("data source not found ", MediaPlayerManager.MediaPlayers.ANDROID);
            e.printStackTrace();
        }
        this.url = url;
        // Held weakly so this player does not keep the context from being collected.
        contextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void onCallStateChange(int state) {
        // Idle goes through play(), which either resumes a prepared player or starts preparation,
        // so a call that ends before preparation finishes still leads to playback.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {
                play();
                Log.i(TAG, "onCallStateChange: CALL_STATE_IDLE");
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                Log.i(TAG, "onCallStateChange: CALL_STATE_OFFHOOK");
                mIsPlaying = false;
                pause();
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                Log.i(TAG, "onCallStateChange: CALL_STATE_RINGING");
                mIsPlaying = false;
                pause();
                break;
            }
        }
    }

    @Override
    public void play() {
        Log.i(TAG, "play: ");
        if (mp != null) {
            // There are three cases. A prepared player starts at once. A player with no
            // preparation running calls prepareAsync(), and onPrepared starts playback. A player
            // already preparing does nothing, since onPrepared will start it.
            if (mIsPrepared) {
                mIsPlaying = true;
                mp.start();
            }
            else if (!mIsPreparing) {
                prepareAsync();
            }
        }
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause: ");
        if (mp != null) {
            mIsPlaying = false;
            mp.pause();
        }
    }

    /**
     * Like pause(), this pauses rather than stops the MediaPlayer, so mIsPrepared stays valid and
     * a later play() can resume with start().
     */
    @Override
    public void stop() {
        Log.i(TAG, "stop: ");
        if (mp != null) {
            mIsPlaying = false;
            mp.pause();
        }
    }

    @Override
    public void clear() {
        Log.i(TAG, "clear:");
        try {
            if (mp != null) {
                // MediaPlayer.stop() is called only while playing, and release() follows in every
                // case. The catch covers calls made in a state the player rejects.
                if (mIsPlaying) {
                    mp.stop();
                }
                mIsPlaying = false;
                mp.release();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setDataSource(String url) {
        Log.i(TAG, "setDataSource: ");
        this.url = url;
    }

    @Override
    public void prepareAsync() {
        Log.i(TAG, "prepareAsync: ");
        if (mp != null) {
            // Set before the call so that play() calls arriving before onPrepared do not start a
            // second prepareAsync.
            mIsPreparing = true;
            mp.prepareAsync();
        }
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public boolean isBuffering() {
        return mIsBuffering;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mIsPlaying = false;
        mIsBuffering = false;
        notifyPlayerErrorMsg("Android Media Error", MediaPlayerManager.MediaPlayers.ANDROID);
        Log.i(TAG, "onError: ");
        // Returning false makes MediaPlayer also call onCompletion, per the OnErrorListener
        // contract.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        mIsBuffering = true;
        Log.i(TAG, "onBufferingUpdate: ");
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.i(TAG, "onCompletion: ");
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.i(TAG, "onPrepared: ");
        // Playback starts here, so the play() that triggered preparation needs no second call.
        mIsPlaying = true;
        mIsBuffering = false;
        mIsPrepared = true;
        mediaPlayer.start();
        notifyPlayerStartPlaying();
    }

}
