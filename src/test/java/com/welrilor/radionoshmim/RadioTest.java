package com.welrilor.radionoshmim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import media_players.MediaPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import station.StationServer;

/** Runs each test as the host runs the app: the station stand-in up, its streams playable by the device. */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTest {
    public static final String STREAM = "https://stream.radio-station.example:7777";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

    @Before
    public void startStation() throws IOException {
        StationServer.start();
        System.clearProperty(StationServer.MOBILE_JSON);
        System.clearProperty(StationServer.STREAM_PATH);
        canPlay(STREAM);
        canPlay(STREAM + "/live");
    }

    @After
    public void clearPlayer() {
        MediaPlayerManager.getInstance().clear();
    }

    /** The device's part: the platform MediaPlayer can play this URL. */
    public static void canPlay(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /** Runs the main looper until the condition holds, while the network threads work. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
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
        prefs.edit().putBoolean("cantStreamWithExo", true).commit();
        return playing();
    }

    protected Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }
}
