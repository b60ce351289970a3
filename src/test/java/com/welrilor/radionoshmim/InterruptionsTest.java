/*
 * Checks how playback reacts to events from outside the screen: call states set through the shadow
 * TelephonyManager, headset-plug broadcasts, an Exo failure on a URL the station answers with 404,
 * and an error raised on the Android player. Most cases start from playingOnAndroidPlayer, so the
 * platform MediaPlayer path is the one exercised. A null notification() shows that the playing
 * notification was removed.
 */
package com.welrilor.radionoshmim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;

import media_players.AndroidPlayer;
import media_players.IHMediaPlayer;
import media_players.MediaPlayerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

public class InterruptionsTest extends RadioTest {

    /**
     * setCallState on this shadow calls the app's registered call-state listeners directly, which
     * is why the asserts follow it without idling the looper.
     */
    private ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void ringingPausesAndIdleResumesTheRadio() {
        MainActivity main = playingOnAndroidPlayer();
        phone().setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(main.mp.isPlaying());
        assertNull(notification());

        phone().setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(main.mp.isPlaying());
        assertNotNull(notification());
    }

    @Test
    public void offHookPausesAndIdleLeavesARadioTheUserStopped() {
        MainActivity main = playingOnAndroidPlayer();
        phone().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(main.mp.isPlaying());
        assertNull(notification());

        // A stop made during the call must win: the IDLE state that follows leaves the radio
        // stopped instead of resuming it.
        main.stop.performClick();
        phone().setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(main.mp.isPlaying());
    }

    @Test
    public void whenExoCannotOpenTheStreamTheAndroidPlayerPlaysIt() {
        String url = "https://radio-station.example/live"; // the station answers 404 there
        // Only the platform player can open this URL, so Exo fails on it and the screen is
        // expected to fall back to AndroidPlayer.
        RunApp.canPlay(url);
        prefs.edit().putString("URL_RADIO", url).commit();
        MainActivity main = start();
        waitFor(() -> main.mp instanceof AndroidPlayer && main.mp.isPlaying());
        assertNotNull(notification());
    }

    @Test
    public void anAndroidPlayerErrorKeepsThatPlayer() {
        MainActivity main = playingOnAndroidPlayer();
        IHMediaPlayer player = main.mp;
        ((AndroidPlayer) player).onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertSame(player, main.mp);
    }

    @Test
    public void unpluggingTheHeadsetPausesAndPluggingInDoesNothing() {
        MainActivity main = playingOnAndroidPlayer();
        // State 1 means plugged in and 0 means unplugged. Only 0 pauses the radio.
        headset(1);
        assertTrue(main.mp.isPlaying());
        headset(0);
        assertFalse(main.mp.isPlaying());
    }

    @Test
    public void theStickyUnplugThatRegisteringDeliversDoesNothing() {
        // The sticky unplug is left in place before any player exists, so a receiver registered
        // later gets it as its initial sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        MainActivity main = playingOnAndroidPlayer();
        // Asking for the ANDROID player again and idling lets any receiver registration deliver
        // that sticky unplug. Playback must survive it.
        MediaPlayerManager.getInstance().getMediaPlayerByTAG(app, STREAM, MediaPlayerManager.MediaPlayers.ANDROID);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mp.isPlaying());
    }

    private void headset(int state) {
        // Sent as an ordinary broadcast, so isInitialStickyBroadcast is false in the receiver.
        // Idling then delivers it on the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
