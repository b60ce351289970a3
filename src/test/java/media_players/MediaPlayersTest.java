/*
 * Tests the media_players classes directly, without a screen. It checks which player
 * MediaPlayerManager hands out for an http URL, an rtmp URL or a tag, and what clear releases. It
 * checks how ExoPlayer maps Exo state changes to playing and to its buffering time limit. It
 * checks how AndroidPlayer handles preparation, buffering, errors and call states. The callback
 * appends each player event to events as a string, so a test can compare the exact order of the
 * events it received.
 */
package media_players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.Player;
import com.welrilor.radionoshmim.RadioTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MediaPlayersTest extends RadioTest {
    /**
     * The singleton manager. RadioTest clears it after each test.
     */
    private final MediaPlayerManager manager = MediaPlayerManager.getInstance();
    private final List<String> events = new ArrayList<>();

    private final IHMediaPlayer.IHMediaPlayerCallback callback = new IHMediaPlayer.IHMediaPlayerCallback() {
        public void onPlayerStartPlaying() { events.add("start"); }
        public void onPlayerPausePlaying() { events.add("pause"); }
        public void onPlayerStopPlaying() { events.add("stop"); }
        public void onPlayerBufferingMedia() { events.add("buffering"); }
        // Errors are recorded together with the player type, for example "error ANDROID".
        public void onPlayerErrorMsg(String error, MediaPlayerManager.MediaPlayers media) { events.add("error " + media); }
        public void onPlayerIdle() { events.add("idle"); }
    };

    @Test
    public void managerGivesExoForHttpAndroidByTagAndNoPlayerForRtmp() {
        IHMediaPlayer exo = manager.getMediaPlayerByUrl(app, STREAM);
        assertTrue(exo instanceof ExoPlayer);
        // The same URL returns the cached instance until clear.
        assertSame(exo, manager.getMediaPlayerByUrl(app, STREAM));
        manager.clear();
        // The URL lookup gives an rtmp URL no player, while asking by the ANDROID tag gives an
        // AndroidPlayer for the stream.
        assertNull(manager.getMediaPlayerByUrl(app, "rtmp://stream.radio-station.example/live"));
        assertTrue(manager.getMediaPlayerByTAG(app, STREAM, MediaPlayerManager.MediaPlayers.ANDROID) instanceof AndroidPlayer);
    }

    @Test
    public void clearReleasesThePlayerAndUnregistersTheReceiver() {
        AndroidPlayer player = (AndroidPlayer) manager.getMediaPlayerByTAG(app, STREAM, MediaPlayerManager.MediaPlayers.ANDROID);
        manager.clear();
        // clear releases the platform MediaPlayer, which the shadow reports as END, and
        // unregisters the headset-plug receiver the player had registered.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mp).getState());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
    }

    @Test
    public void exoReadyMeansPlayingUnlessPausedAndBufferingTooLongClearsThePlayer() {
        ExoPlayer exo = new ExoPlayer(app, STREAM);
        exo.setIHMediaPlayerCallback(callback);
        // READY with playWhenReady true counts as playing, and READY without it does not. Only the
        // start is reported; no pause event follows.
        exo.onPlayerStateChanged(true, Player.STATE_READY);
        assertTrue(exo.isPlaying());
        exo.onPlayerStateChanged(false, Player.STATE_READY);
        assertFalse(exo.isPlaying());
        assertEquals(List.of("start"), events);

        exo.onPlayerStateChanged(true, Player.STATE_BUFFERING);
        // Two minutes of looper time spent in BUFFERING reach the buffering limit, which sets the
        // underlying Exo player to null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(exo.player);
    }

    @Test
    public void exoReadyIdleOrEndedCancelTheBufferingLimit() {
        // Each of READY, IDLE and ENDED after BUFFERING must cancel the pending limit, so the same
        // two minutes leave the player in place.
        for (int state : new int[] {Player.STATE_READY, Player.STATE_IDLE, Player.STATE_ENDED}) {
            ExoPlayer exo = new ExoPlayer(app, STREAM);
            exo.onPlayerStateChanged(true, Player.STATE_BUFFERING);
            exo.onPlayerStateChanged(true, state);
            exo.stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertNotNull(exo.player);
        }
    }

    @Test
    public void androidPlayerPlaysOncePreparedAndBufferingLastsUntilThenOrAnError() {
        AndroidPlayer player = new AndroidPlayer(app, STREAM);
        player.setIHMediaPlayerCallback(callback);
        // A buffering update before prepare marks the player as buffering. Completing prepare then
        // clears that flag and starts playback.
        player.onBufferingUpdate(player.mp, 10);
        assertTrue(player.isBuffering());
        player.prepareAsync();
        // canPlay registered no preparation delay, so idling the looper completes prepareAsync.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isBuffering());
        assertTrue(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mp).getState());

        player.onBufferingUpdate(player.mp, 20);
        // An error ends both buffering and playing, and is reported once as an ANDROID error after
        // the start.
        player.onError(player.mp, 1, 0);
        assertFalse(player.isBuffering());
        assertFalse(player.isPlaying());
        assertEquals(List.of("start", "error ANDROID"), events);
    }

    @Test
    public void androidPlayerPlayPreparesOnceAndStartsOnlyWhenPrepared() {
        AndroidPlayer player = new AndroidPlayer(app, STREAM);
        // EMULATE puts the shadow into its error state on any call made in the wrong state, as the
        // platform does. A final STARTED state therefore shows that play neither prepared twice
        // nor started early.
        shadowOf(player.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The first play prepares and the second arrives while preparing, so it must not prepare
        // again. Once idling completes preparation, the third play starts the player.
        player.play();
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        player.play();
        assertTrue(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mp).getState());
    }

    @Test
    public void androidPlayerPausesForACallAndPlaysWhenIdle() {
        AndroidPlayer player = prepared();
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            // RINGING and OFFHOOK each pause the platform player, and IDLE restarts it. Both
            // rounds use the same prepared instance.
            player.onCallStateChange(state);
            assertFalse(player.isPlaying());
            assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.mp).getState());
            player.onCallStateChange(TelephonyManager.CALL_STATE_IDLE);
            assertTrue(player.isPlaying());
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mp).getState());
        }
    }

    /**
     * Returns a player that is already prepared and started, with the event callback attached.
     */
    private AndroidPlayer prepared() {
        AndroidPlayer player = new AndroidPlayer(app, STREAM);
        player.setIHMediaPlayerCallback(callback);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }
}
