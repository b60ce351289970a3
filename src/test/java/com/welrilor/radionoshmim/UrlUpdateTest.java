/*
 * Checks how MainActivity's stream-URL fetch updates the stored URL. The station's default answer
 * carries version 2 and the /live stream, which is stored but only streamed on the next start. An
 * answer with the same version, with no URL, with a non-numeric version, or a 404 must each leave
 * URL_RADIO and URL_VERSION unchanged.
 */
package com.welrilor.radionoshmim;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import station.StationServer;

public class UrlUpdateTest extends RadioTest {

    @Test
    public void aNewerVersionIsStoredAndStreamedOnTheNextStart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Playback and storage finish on separate threads. Waiting for both shows that the first
        // start still streams the base URL from "/" even though /live is already stored.
        waitFor(() -> first.get().mp.isPlaying() && prefs.contains("URL_RADIO"));
        assertEquals(STREAM + "/live", prefs.getString("URL_RADIO", null));
        assertEquals(2, prefs.getInt("URL_VERSION", 1));
        assertEquals("/", System.getProperty(StationServer.STREAM_PATH));
        first.get().stop.performClick();
        first.destroy();

        // A new screen reads the stored URL, so the station now sees its stream requested at
        // /live.
        playing();
        assertEquals("/live", System.getProperty(StationServer.STREAM_PATH));
    }

    @Test
    public void anAnswerThatIsNotNewerOrNotWholeOrAnErrorLeavesTheStoredUrl() throws IOException {
        MainActivity main = start();
        fetched(main);
        Path file = Files.createTempFile("mobile", ".json");
        // The station answers from this file instead of its default answer. RadioTest clears the
        // property before the next test.
        System.setProperty(StationServer.MOBILE_JSON, file.toString());
        for (String answer : new String[] {
                "{\"radioURL\": \"" + STREAM + "/same\", \"version\": 2}",
                "{\"version\": 3}",
                "{\"radioURL\": \"" + STREAM + "/word\", \"version\": \"three\"}",
                null}) {
            if (answer == null) {
                Files.delete(file); // the station answers 404
            } else {
                Files.writeString(file, answer);
            }
            // Each answer is fetched again through the same fetcher. The assert message names the
            // answer (null for the 404) if the stored values change.
            main.radioUrlFetcher.fetchData(main);
            fetched(main);
            assertEquals(answer, STREAM + "/live", prefs.getString("URL_RADIO", null));
            assertEquals(2, prefs.getInt("URL_VERSION", 1));
        }
    }

    /** Waits until Volley has delivered every answer of the screen's fetcher. */
    private static void fetched(MainActivity main) {
        // Reads Volley's private set of in-flight requests from the fetcher's queue. Volley
        // synchronizes on that set, so the check takes the same lock.
        Set<?> requests = ReflectionHelpers.getField(main.radioUrlFetcher.getVolley(main), "mCurrentRequests");
        waitFor(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }
}
