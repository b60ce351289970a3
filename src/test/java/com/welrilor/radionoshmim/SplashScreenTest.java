/*
 * Checks that, with no ad filled, the splash starts MainActivity and finishes exactly 3.5 s after
 * it was created.
 */
package com.welrilor.radionoshmim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends RadioTest {

    @Test
    public void withNoAdFilledStartsMainAfterThreeAndAHalfSeconds() {
        assertTrue(app instanceof RadioApplication);
        long created = SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances to 1 ms short of 3.5 s after creation. The clock is read before setup, so any
        // time setup spent is subtracted. Nothing has started yet at this point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 3499 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // One more millisecond reaches 3500 ms, when MainActivity is started and the splash
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
