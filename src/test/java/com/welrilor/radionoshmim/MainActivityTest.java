/*
 * Drives MainActivity through Robolectric. It covers the stored stream starting on ExoPlayer, or
 * on AndroidPlayer once cantStreamWithExo is set, and the play and stop buttons with their spinner
 * and notification. It also covers the volume seek bar and keys, the back-key dialog, the message
 * dialog, the two link buttons, and what destroying the screen does to the manager's player. Each
 * test builds a fresh screen through RadioTest, and RadioTest's clear after each test means the
 * singleton manager hands the next test a new player.
 */
package com.welrilor.radionoshmim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.ads.AdView;

import media_players.AndroidPlayer;
import media_players.ExoPlayer;
import media_players.IHMediaPlayer;
import media_players.MediaPlayerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import station.StationServer;

/**
 * Installs LoadedUrl in place of the default WebView shadow for every test in this class.
 */
@Config(shadows = MainActivityTest.LoadedUrl.class)
public class MainActivityTest extends RadioTest {

    /** Keeps the URL of the last WebView load, as the dash dialog's WebView is nowhere to be found. */
    @Implements(WebView.class)
    public static class LoadedUrl extends ShadowWebView {
        /**
         * Static, so it holds the last URL loaded by any WebView in the process. A test must
         * trigger its own load before reading it.
         */
        static String last;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Keeps the default shadow's bookkeeping before recording the URL.
            super.loadUrl(url);
            last = url;
        }
    }

    @Test
    public void playsTheStoredStreamWithExoAndPostsTheNotification() {
        MainActivity main = start();
        assertTrue(main.mp instanceof ExoPlayer);
        // The banner slot holds the ad view as its first child even though no ad fills it.
        assertTrue(((ViewGroup) main.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);

        waitFor(() -> main.mp.isPlaying());
        // StationServer records the path of the stream request it served. "/" shows that the
        // stored base URL was played, not its /live variant.
        assertEquals("/", System.getProperty(StationServer.STREAM_PATH));
        assertEquals(View.GONE, main.play.getVisibility());
        assertEquals(View.VISIBLE, main.stop.getVisibility());
        assertEquals(View.GONE, main.pb.getVisibility());
        assertEquals(main.getString(R.string.title_bar), notification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void onceExoCannotStreamTheAndroidPlayerIsUsed() {
        assertTrue(playingOnAndroidPlayer().mp instanceof AndroidPlayer);
    }

    @Test
    public void playAfterStopPreparesAgainAndPlays() {
        MainActivity main = playing();
        main.stop.performClick();
        main.play.performClick();
        // Right after play, the spinner shows and no notification is posted. Both change only once
        // the player reports playing.
        assertEquals(View.VISIBLE, main.pb.getVisibility());
        assertNull(notification());

        waitFor(() -> main.mp.isPlaying());
        assertEquals(View.GONE, main.play.getVisibility());
        assertEquals(View.VISIBLE, main.stop.getVisibility());
        assertNotNull(notification());
    }

    @Test
    public void playWhileTheAndroidPlayerBuffersStartsAtOnce() {
        MainActivity main = playingOnAndroidPlayer();
        main.stop.performClick();
        ((AndroidPlayer) main.mp).onBufferingUpdate(null, 50);
        main.play.performClick();
        assertTrue(main.mp.isPlaying());
        assertEquals(View.VISIBLE, main.stop.getVisibility());
        assertNotNull(notification());
    }

    @Test
    public void stopStopsAndRemovesTheNotification() {
        MainActivity main = playing();
        main.stop.performClick();
        assertFalse(main.mp.isPlaying());
        assertNull(notification());
        assertEquals(View.VISIBLE, main.play.getVisibility());
        // Stop leaves its own button INVISIBLE rather than GONE, so the button keeps its place in
        // the layout.
        assertEquals(View.INVISIBLE, main.stop.getVisibility());
    }

    @Test
    public void seekBarAndVolumeKeysSetTheMusicVolume() {
        MainActivity main = start();
        AudioManager audio = main.am;
        // The seek bar's listener writes its progress to STREAM_MUSIC. Each volume key steps the
        // stream by one and moves the bar to match: 7 up gives 8, then down gives 7 again.
        main.sb.setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(8, main.sb.getProgress());
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, main.sb.getProgress());
    }

    @Test
    public void backWhilePlayingAsksAndItsButtonsStopOrKeepTheRadio() {
        // Back while playing opens a dialog. The positive button finishes the screen, stops the
        // radio and removes the notification. The negative button finishes the screen but leaves
        // the manager's player playing.
        MainActivity main = back(playing());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertFalse(MediaPlayerManager.getInstance().isPlaying());
        assertNull(notification());

        MainActivity keep = back(playing());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(keep.isFinishing());
        assertTrue(MediaPlayerManager.getInstance().isPlaying());
    }

    @Test
    public void backWhenNotPlayingFinishesAtOnce() {
        MainActivity main = playing();
        main.stop.performClick();
        assertTrue(back(main).isFinishing());
        // Null because no alert dialog was shown during this test, so back finished without
        // asking.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void answer(int button) {
        // Clicks a button on the most recent alert, then idles so that work posted by the click
        // runs before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return main;
    }

    @Test
    public void dashSendsTheEncodedMessageAndCloses() {
        MainActivity main = start();
        main.dash.performClick();
        // The dash button opens the screen's own dialog class, reached as the latest dialog shown.
        MainActivity.myDialog dialog = (MainActivity.myDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.autoCompleteTextView1)).setText("Dana Cohen");
        ((EditText) dialog.findViewById(R.id.editText1)).setText("rock & roll");
        dialog.findViewById(R.id.senddash).performClick();

        // Name and message are percent-encoded, spaces as %20 and '&' as %26, so the ampersand
        // cannot split the query. The send goes through a WebView load, which LoadedUrl records.
        assertEquals("http://radio-station.example/sendDash.php?name=Dana%20Cohen&msg=rock%20%26%20roll", LoadedUrl.last);
        assertEquals(main.getString(R.string.send_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void facebookOpensTheAppWhenInstalledElseThePage() {
        MainActivity main = start();
        main.facebook.performClick();
        // Without the social app's package installed, the button opens the page's web address.
        // After that package is installed, the same click opens the page through the app's own
        // scheme.
        assertEquals("https://www.facebook.com/FACEBOOK_PAGE_ID", shadowOf(main).getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        main.facebook.performClick();
        assertEquals("fb://page/FACEBOOK_PAGE_ID", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void websiteOpensInChrome() {
        MainActivity main = start();
        main.website.performClick();
        // The site opens as an ACTION_VIEW intent pinned to one browser package rather than
        // through a chooser.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.chrome", intent.getPackage());
        assertEquals("http://www.radio-station.example/", intent.getDataString());
    }

    @Test
    public void leavingReleasesAStoppedPlayerAndKeepsAPlayingOne() {
        ActivityController<MainActivity> playing = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> playing.get().mp.isPlaying());
        IHMediaPlayer player = playing.get().mp;
        playing.destroy();
        // A screen destroyed while playing leaves its player with the manager, so a lookup of the
        // same URL returns that same instance.
        assertSame(player, MediaPlayerManager.getInstance().getMediaPlayerByUrl(app, STREAM));

        ActivityController<MainActivity> stopped = Robolectric.buildActivity(MainActivity.class).setup();
        stopped.get().stop.performClick();
        stopped.destroy();
        // A screen destroyed after stop releases the player, so the manager then hands out a
        // different instance.
        assertNotSame(player, MediaPlayerManager.getInstance().getMediaPlayerByUrl(app, STREAM));
    }
}
