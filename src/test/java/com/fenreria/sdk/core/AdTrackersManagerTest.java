/*
 * Drives AdTrackersManager against the local AdServer, with each tracker path named after the
 * reply it expects. The assertions show that 200, 302 and 404 count as done, while 503 and a
 * dropped connection count as failures. It also checks that failures are saved through
 * SerializeObject, and that they are retried when an activity reaches the foreground and when a
 * new manager is built.
 */
package com.fenreria.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import com.fenreria.sdk.SdkHarness;
import com.fenreria.sdk.core.utils.SerializeObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AdTrackersManagerTest {
    private static final String BASE = "https://apia.sdkhost.example";

    @Rule
    public final SdkHarness sdk = new SdkHarness();

    @Before
    public void setUp() {
        FenreRiaSdk.initialize(SdkHarness.app(), new SdkConfiguration("key", "secret"), null);
    }

    private static String path(String code) {
        // A random suffix keeps each path's hit count separate from other tests and runs.
        return "/track/" + code + "/" + UUID.randomUUID();
    }

    @Test
    public void reportKeepsFailuresForTheNextForegroundAndTheNextStart() {
        String ok = path("200"), moved = path("302"), missing = path("404"), busy = path("503"), dropped = path("close");
        AdTrackersManager manager = new AdTrackersManager();
        List<String> successes = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        manager.addTrackerReportCallback(new AdTrackersManager.TrackerReportCallback() {
            @Override public void onTackerReportSuccessed(String tracker) { successes.add(tracker); }
            @Override public void onTackerReportFailed(String tracker) { failures.add(tracker); }
        });

        // The two failures one after the other, so their saves do not race.
        manager.reportTrackers(new String[]{BASE + ok, BASE + moved, BASE + missing, BASE + busy, "file:///local"});
        // Waits for the 503 failure and for the 302 and 404 hits, which raise no callback; the
        // file URL ends up in neither list.
        SdkHarness.await(() -> failures.size() == 1 && AdServer.hits(missing) == 1 && AdServer.hits(moved) == 1);
        manager.reportTrackers(new String[]{BASE + dropped});
        SdkHarness.await(() -> failures.size() == 2);
        // Second round: ok, moved and missing are not sent again, so only busy and dropped go out,
        // adding two failures.
        manager.reportTrackers(new String[]{BASE + ok, BASE + moved, BASE + missing, BASE + busy, BASE + dropped});
        SdkHarness.await(() -> failures.size() == 4);

        // Only the 200 tracker reaches the success callback; 302 and 404 are done without any
        // callback.
        assertEquals(List.of(BASE + ok), successes);
        assertEquals(List.of(BASE + busy, BASE + dropped), failures.subList(0, 2));
        // The second round's two failures can arrive in either order, so only their set is
        // compared.
        assertEquals(Set.of(BASE + busy, BASE + dropped), Set.copyOf(failures.subList(2, 4)));
        // Done trackers go out once; failed ones each time.
        assertEquals(3, AdServer.hits(ok) + AdServer.hits(moved) + AdServer.hits(missing));
        // Busy was sent once in each round.
        assertEquals(2, AdServer.hits(busy));
        // The saved list holds each failed tracker once, in first-failure order, even though each
        // failed twice.
        SdkHarness.await(() -> {
            String[] saved = SerializeObject.loadDataFromLocal(SdkHarness.app(), AdTrackersManager.OBJECT_REPORT_FAILED_TRACKERS, String[].class);
            return saved != null && Arrays.asList(saved).equals(List.of(BASE + busy, BASE + dropped));
        });

        // Coming to the foreground retries them.
        Robolectric.buildActivity(Activity.class).setup();
        // Starting an activity sends a third request to the busy tracker.
        SdkHarness.await(() -> AdServer.hits(busy) == 3);

        // A manager built again loads them back and retries.
        AdTrackersManager restarted = new AdTrackersManager();
        // Building the manager alone loads the saved list and retries it, giving a fourth request.
        SdkHarness.await(() -> AdServer.hits(busy) == 4);
        assertTrue(restarted.failedTrackers.containsAll(Arrays.asList(BASE + busy, BASE + dropped)));
    }
}
