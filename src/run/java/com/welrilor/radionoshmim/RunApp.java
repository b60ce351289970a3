/*
 * Runs the app once under Robolectric the way a device would and records what it shows. host()
 * starts StationServer and registers the stream URLs with ShadowMediaPlayer. start() then launches
 * the package's launch activity and advances the main looper past the splash. It launches the
 * activity the splash started and waits until it plays and has stored a stream URL. Finally it
 * prints the buttons, the notification and the stored preferences, and saves PNG renderings of
 * both screens under target/. RadioTest reuses host, canPlay, waitFor and STREAM, so every test
 * starts from the same device state.
 */
package com.welrilor.radionoshmim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import station.StationServer;

/**
 * The start: Robolectric is the app's Android host here, and this does the host's part and no
 * more. Run it with `mvn test -Dtest=RunApp`; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    /**
     * Base stream URL. host() makes both it and its /live path playable, and the tests compare the
     * stored URL_RADIO against it.
     */
    public static final String STREAM = "https://stream.radio-station.example:7777";

    @Test
    public void start() throws Exception {
        // Must run before any activity is built, because the main screen starts its player during
        // setup and the shadow player has media info only for sources registered beforehand.
        host();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = launch(launch);
        show("splash", splash);
        // Advances the paused main looper's clock by 3.5 s so the splash's delayed work runs.
        // isFinishing then shows whether the splash closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        System.out.println("splash finished after 3.5 s: " + splash.isFinishing());

        // Robolectric records the intent the splash passed to startActivity rather than creating
        // the activity, so it is launched here by hand.
        MainActivity main = (MainActivity) launch(shadowOf(splash).getNextStartedActivity());
        SharedPreferences preferences = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        // Playback and the stream-URL fetch finish on other threads. Waiting for both means the
        // printout shows the preferences after the update.
        waitFor(() -> main.mp.isPlaying() && preferences.contains("URL_RADIO"));
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        System.out.println("main: play " + visible(main.play) + ", stop " + visible(main.stop)
                + ", spinner " + visible(main.pb) + ", playing " + main.mp.isPlaying());
        System.out.println("main: notification 0 title: "
                + (notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // URL_VERSION is printed as 1 when no fetch has stored a version.
        System.out.println("main: stored stream URL after the update: " + preferences.getString("URL_RADIO", null)
                + " (version " + preferences.getInt("URL_VERSION", 1) + ")");
        show("main", main);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component. asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and visible, so the returned activity is on screen
        // with a laid-out decor view for show().
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("started " + type.getSimpleName());
        return activity;
    }

    /** The host's part before the app starts: the station stand-in is up, and the device can play its streams. */
    public static void host() throws IOException {
        StationServer.start();
        canPlay(STREAM);
        canPlay(STREAM + "/live");
    }

    /** The device's part: the platform MediaPlayer can play this URL. */
    public static void canPlay(String url) {
        // MediaInfo(3_600_000, 0) gives a one-hour duration and no preparation delay, so
        // prepareAsync completes once the main looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /** Runs the main looper until the condition holds, while the network threads work; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // At most 500 rounds of a 20 ms sleep, about 10 s in all. The sleep lets background
        // threads progress, and idling the main looper then runs whatever they posted back.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and reports false without checking the
                // condition again.
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a condition met during the last idle still counts.
        return condition.getAsBoolean();
    }

    private static String visible(View view) {
        return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws if either size is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. PNG is lossless, so the quality of 100
        // has no effect.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }
}
