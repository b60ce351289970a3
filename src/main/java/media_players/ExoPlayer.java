/*
 * Plays a url through ExoPlayer, choosing a DASH, SmoothStreaming, HLS or progressive media source
 * from the url's extension. The constructor builds the shared HTTP data source factory and a
 * SimpleExoPlayer with playWhenReady already true, so prepareAsync() only has to attach a media
 * source for playback to begin. Play, pause and stop just toggle playWhenReady.
 * onPlayerStateChanged turns player states into callback notifications and the mIsPlaying flag.
 * While buffering it runs a two-minute countdown that releases the player if playback has not
 * resumed, and prepareAsync() builds a new player after such a release.
 */
package media_players;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ExoPlayer extends IHMediaPlayer implements Player.EventListener {

    private static final String TAG = "ExoPlayer";
    private final Context mContext;
    private final String mUrl;
    private final DataSource.Factory mediaDataSourceFactory;
    /**
     * getUrlType maps a url containing "m3u8" to TYPE_HLS and anything else to TYPE_OTHER.
     */
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
    private final String userAgent;
    /**
     * Started on entering the buffering state, and stopped by cancelCdt() in the ready, idle and
     * ended states and in clear().
     */
    private CountDownTimer cdt;
    private int mPlaybackState;
    /**
     * Set true only by a READY state with playWhenReady. Other states, stop() and call
     * interruptions set it false.
     */
    private boolean mIsPlaying = false;
    SimpleExoPlayer player;

    public ExoPlayer(Context context, String url) {
        mContext = context;
        mUrl = url;
        // The user agent sent with every HTTP request the data source factory makes.
        userAgent = Util.getUserAgent(mContext, "ExoPlayerDemo");
        // Built once and shared by every media source that buildMediaSource creates.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        newInstanceOfPlayer(context, url);
    }

    /**
     * The null check makes repeated calls reuse the existing player. After clear() has nulled it,
     * a fresh player with a new track selector and bandwidth meter is built, and this object is
     * registered as its listener again.
     */
    private void newInstanceOfPlayer(Context context, String url) {
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // Create a player instance.
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            player.addListener(this);
            // Because playWhenReady is already true, prepare() alone is enough to start playback
            // once the source is ready.
            player.setPlayWhenReady(true); // start playing when the exoplayer has setup
        }
    }

    private int getUrlType(String streamUrl) {
        if (streamUrl.contains("m3u8")) {
            return TYPE_HLS;
        }
        return TYPE_OTHER;
    }

    @Override
    public void onCallStateChange(int state) {
        // Ringing and off-hook set playWhenReady false through pause(), and idle sets it true
        // through play(). The READY state callback that follows then updates mIsPlaying.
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
        // Does nothing after clear(). Before prepareAsync() has supplied a source there is nothing
        // to play.
        if (player != null) {
            player.setPlayWhenReady(true); // start playing when the exoplayer has setup
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop");
        // Unlike pause(), this clears mIsPlaying at once instead of waiting for the state
        // callback. The player keeps its source, so play() can resume it.
        if (player != null) {
            player.setPlayWhenReady(false);
            mIsPlaying = false;
        }
    }

    @Override
    public void clear() {
        Log.i(TAG, "clear");
        if (player != null) {
            player.setPlayWhenReady(false);
            // The field is nulled after release, which makes later play() and pause() no-ops and
            // lets prepareAsync() build a new instance. Cancelling the countdown keeps it from
            // calling clear() again.
            player.release();
        }
        player = null;
        cancelCdt();
    }

    @Override
    public void setDataSource(String url) {

    }

    @Override
    public void prepareAsync() {
        Log.i(TAG, "prepareAsync");
        // Rebuilds the player if clear() released it, so the dereference below has an object. The
        // url is always the one given to the constructor.
        newInstanceOfPlayer(mContext, mUrl);
        player.setPlayWhenReady(true); // start playing when the exoplayer has setup
        Uri uri = Uri.parse(mUrl);
        // With no extension override, the content type is inferred from the uri itself. No handler
        // or event listener is attached to the source.
        MediaSource mediaSource = buildMediaSource(uri, null, null, null);
        player.prepare(mediaSource);
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    private void setBufferingLimitTime(int time) {
        Log.i(TAG, String.format("setBufferingLimitTime: start in %s", new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime())));
        // Cancelling first keeps a single countdown running, so each entry into buffering restarts
        // the full period.
        cancelCdt();
        // time is in minutes. For 2, both duration and interval are 2 * 60 * 1000 = 120000 ms, so
        // onTick has no work and onFinish does the check.
        cdt = new CountDownTimer(time * 60 * 1000, time * 60 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Log.i(TAG, "onFinish: time is finish");
                // If playback has not resumed by the deadline, clear() releases and nulls the
                // player, and a later prepareAsync() starts over.
                if (!mIsPlaying) {
                    clear();
                }
            }
        }.start();
    }

    private void cancelCdt() {
        Log.i(TAG, "cancelCdt");
        // cdt is not nulled, so repeated calls just cancel the same timer again.
        if (cdt != null) {
            cdt.cancel();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only the exception's cause is reported, as text; String.valueOf gives "null" when there
        // is no cause.
        notifyPlayerErrorMsg(String.valueOf(error.getCause()), MediaPlayerManager.MediaPlayers.EXO);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension, Handler handler, MediaSourceEventListener listener) {
        // Util.inferContentType works from the file extension. For example, a path ending in
        // ".m3u8" gives C.TYPE_HLS, ".mpd" gives C.TYPE_DASH, and unrecognised endings give
        // C.TYPE_OTHER.
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);

        switch (type) {

            // DASH and SmoothStreaming take two factories: the chunk source loads segments through
            // mediaDataSourceFactory, and a fresh factory from buildDataSourceFactory loads the
            // manifest.
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(uri, handler, listener);

            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(uri, handler, listener);

            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri, handler, listener);

            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            // Thrown for any content type not handled above.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Each call builds a new bandwidth meter and returns an HTTP factory from it that carries
        // this player's user agent.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        return buildHttpDataSourceFactory(bandwidthMeter);
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * Entering BUFFERING restarts a 2-minute timer that clears the player if it is still not
     * playing by then. READY, IDLE and ENDED cancel that timer. Only READY with playWhenReady sets
     * mIsPlaying to true and reports the start.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String stateString = "onStateChanged:playWhenReady=" + playWhenReady + ", playbackState=";
        mPlaybackState = playbackState;
        switch (playbackState) {
            case Player.STATE_IDLE:
                stateString += "idle";
                notifyOnPlayerIdle();
                cancelCdt();
                mIsPlaying = false;
                break;
            case Player.STATE_READY:
                // A READY state with playWhenReady false, as after pause(), sets mIsPlaying false
                // and sends no start notification.
                mIsPlaying = playWhenReady;
                cancelCdt();
                if (playWhenReady) {
                    notifyPlayerStartPlaying();
                }
                stateString += "ready";
                break;
            case Player.STATE_BUFFERING:
                stateString += "buffering";
                notifyPlayerBufferingMedia();
                // The argument is in minutes, so each transition into buffering restarts a
                // 2-minute countdown.
                setBufferingLimitTime(2);
                mIsPlaying = false;
                break;
            case Player.STATE_ENDED:
                stateString += "ended";
                cancelCdt();
                mIsPlaying = false;
                break;
            default:
                stateString += "unknown";
                break;
        }
        Log.i(TAG, stateString);
    }
}
