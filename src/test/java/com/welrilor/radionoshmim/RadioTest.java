/*
 * Base for the app tests. Before each test, host() makes the station and stream URLs available and
 * the station's override properties are cleared. After each test, the singleton MediaPlayerManager
 * is cleared, so no player, playback or receiver carries over. The helpers build MainActivity,
 * wait for it to play (optionally on AndroidPlayer) and read the posted notification.
 */
package com.welrilor.radionoshmim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import media_players.MediaPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import station.StationServer;

/** Runs each test as the host runs the app (RunApp): the station stand-in up, its streams playable by the device. */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTest {
    public static final String STREAM = RunApp.STREAM;
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file MainActivity uses. Tests write flags here before building the
     * screen so that it reads them on start.
     */
    protected final SharedPreferences prefs = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

    @Before
    public void startStation() throws IOException {
        RunApp.host();
        // Clearing both properties returns the station to its default answers after a test pointed
        // MOBILE_JSON at a temp file or a stream request set STREAM_PATH.
        System.clearProperty(StationServer.MOBILE_JSON);
        System.clearProperty(StationServer.STREAM_PATH);
    }

    @After
    public void clearPlayer() {
        MediaPlayerManager.getInstance().clear();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Fails the test if the condition is not met within RunApp.waitFor's 10 s.
        assertTrue(RunApp.waitFor(condition));
    }

    protected MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected MainActivity playing() {
        MainActivity main = start();
        waitFor(() -> main.mp.isPlaying());
        return main;
    }

    protected MainActivity playingOnAndroidPlayer() {
        // Committed synchronously before the screen is built, so the screen chooses AndroidPlayer
        // from its first start.
        prefs.edit().putBoolean("cantStreamWithExo", true).commit();
        return playing();
    }

    protected Notification notification() {
        // Id 0 is the playing notification the tests check. Null means none is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }
}
