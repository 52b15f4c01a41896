/*
 * Checks SDK registration against AdServer. The init request is signed and its listeners are told
 * in order. A failing registration follows a backoff schedule, ignores reconnects while a timer
 * waits, resets in the background, and retries on foreground and on reconnect. RxJava's
 * computation scheduler is replaced by a TestScheduler, so the test moves retry timers by hand.
 */
package com.fenreria.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import adserver.AdServer;
import app.customtabs.support.BrowserPreference;
import app.sdk.internal.RegistrationManager;
import app.sdk.internal.StatsConfigProvider;

import com.fenreria.sdk.SdkHarness;
import com.fenreria.sdk.core.net.api.API;
import com.fenreria.sdk.core.net.http.MD5;
import com.fenreria.sdk.core.stat.StatsHelper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FenreRiaSdkTest {
    private static final String INIT_PATH = "/api/ig/sdk/init";

    @Rule
    public final SdkHarness sdk = new SdkHarness();

    @Test
    public void initializeRegistersWithASignedRequestAndTellsTheListeners() throws Exception {
        List<String> told = new ArrayList<>();
        FenreRiaSdk.getInstance().addInitializationListener(new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                told.add("first");
                // A listener removing itself during notification does not stop the second
                // listener, which still runs after it.
                FenreRiaSdk.getInstance().removeInitializationListener(this);
            }
        });
        FenreRiaSdk.getInstance().addInitializationListener(() -> told.add("second"));

        SdkHarness.initialize("app-key", "app-secret");

        assertEquals(List.of("first", "second"), told);
        // Copied because the signature is removed and the secret is added below.
        Map<String, String> query = new HashMap<>(AdServer.lastQueries.get(INIT_PATH));
        assertEquals("app-key", query.get("appKey"));
        // The secret is not sent as a parameter; it only goes into the signature.
        assertFalse(query.containsKey("appSecret"));
        // The secret signs the other parameters; the signature is added afterwards.
        String signature = query.remove("signature");
        // Rebuilds the signed map: every parameter sent except the signature, plus the secret.
        query.put("appSecret", "app-secret");
        assertEquals(BrowserPreference.sign(query), signature);
        // The stats sign header comes from the key the registration returned.
        String key = FenreRiaSdk.getInstance().initializer.registrar.response.getEasyLogKey();
        // The cast assumes the stats helper was configured with a StatsConfigProvider.
        StatsConfigProvider stats = (StatsConfigProvider) StatsHelper.instance.config;
        // For the body text "body", the header is the MD5 of "body" followed by the key.
        assertEquals(MD5.compute("body" + key), stats.requestHeaders("body").get("sign"));
    }

    @Test
    public void failedRegistrationBacksOffRetriesOnReconnectAndFollowsTheForeground() {
        TestScheduler scheduler = new TestScheduler();
        // Every computation-scheduler timer now waits for advanceTimeBy or triggerActions.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class);
        // No app key: the server refuses every registration.
        FenreRiaSdk.initialize(SdkHarness.app(), new SdkConfiguration("", "app-secret"), null);
        activity.setup();
        RegistrationManager registrar = FenreRiaSdk.getInstance().initializer.registrar;
        awaitFailures(scheduler, registrar, 1);
        // Requests made so far, so the next assertions can show that only the timer sends more.
        int requests = AdServer.hits(INIT_PATH);

        // A reconnect while the backoff timer waits does not cut it short.
        reconnect();
        // The first backoff is 10 s: no new request at 9 s, then the second failure at 10 s.
        scheduler.advanceTimeBy(9, TimeUnit.SECONDS);
        assertEquals(requests, AdServer.hits(INIT_PATH));
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
        awaitFailures(scheduler, registrar, 2);
        // The second backoff is 40 s: still two failures at 39 s, and a third at 40 s.
        scheduler.advanceTimeBy(39, TimeUnit.SECONDS);
        assertEquals(2, registrar.failureCount);
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
        awaitFailures(scheduler, registrar, 3);

        // Background cancels the 90 s timer; foreground registers at once.
        activity.pause().stop();
        // Stopping the only activity disposes the timer and resets the failure count.
        assertNull(registrar.retryTimer);
        assertEquals(0, registrar.failureCount);
        activity.start();
        // Coming back registers at once, fails again and sets a new timer, as awaitFailures
        // asserts.
        awaitFailures(scheduler, registrar, 1);

        // With no timer waiting, a reconnect retries.
        registrar.retryTimer.dispose();
        registrar.retryTimer = null;
        int before = AdServer.hits(INIT_PATH);
        reconnect();
        // Actions are triggered on each pass so that any work queued on the test scheduler runs.
        SdkHarness.await(() -> {
            scheduler.triggerActions();
            return AdServer.hits(INIT_PATH) > before;
        });
        // The empty app key keeps failing, so the SDK stays uninitialized.
        assertFalse(FenreRiaSdk.isInitialized());
    }

    private static void reconnect() {
        // Robolectric delivers the broadcast when the main looper idles.
        SdkHarness.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitFailures(TestScheduler scheduler, RegistrationManager registrar, int failures) {
        SdkHarness.await(() -> {
            scheduler.triggerActions();
            // Waits until the count matches and no request is in flight, so the count is final;
            // each failure must leave a retry timer set.
            return registrar.failureCount == failures && !registrar.isRequestPending();
        });
        assertTrue(registrar.retryTimer != null);
    }
}
