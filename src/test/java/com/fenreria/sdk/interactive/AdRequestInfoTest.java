/*
 * Tests AdRequestInfo.loadAdRequest, which requests the interactive widget ad and reports the
 * outcome through RequestCallback. Recorder turns each callback into a string, so a test can
 * assert that exactly one outcome arrived and which one.
 */
package com.fenreria.sdk.interactive;

import static org.junit.Assert.assertEquals;

import com.fenreria.sdk.SdkHarness;
import com.fenreria.sdk.core.Config;
import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.SdkConfiguration;
import com.fenreria.sdk.core.net.base.RequestCallback;
import com.fenreria.sdk.interactive.bean.InteractiveAdBean;
import com.fenreria.sdk.interactive.utils.AdRequestInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdRequestInfoTest {
    static class Recorder implements RequestCallback<InteractiveAdBean> {
        final List<String> calls = new ArrayList<>();
        InteractiveAdBean bean;

        /**
         * The bean is kept so its fields can be checked after a success.
         */
        @Override public void onSuccessed(InteractiveAdBean data) { bean = data; calls.add("success"); }
        /**
         * Records the server's code and message. The third argument is dropped.
         */
        @Override public void onFailed(int code, String error, String original) { calls.add(code + " " + error); }
        @Override public void onError() { calls.add("error"); }
    }

    @Rule
    public final SdkHarness sdk = new SdkHarness();

    @Test
    public void loadsTheWidgetsAd() {
        SdkHarness.initialize("key", "secret");
        Recorder recorder = new Recorder();

        // The widget id is passed as the string "12" and comes back on the bean as the int 12.
        AdRequestInfo.loadAdRequest(SdkHarness.app(), "12", recorder);
        SdkHarness.await(() -> !recorder.calls.isEmpty());

        assertEquals(List.of("success"), recorder.calls);
        assertEquals(12, recorder.bean.getWidgetId());
        assertEquals("https://api.sdkhost.example/landing", recorder.bean.getLink());
    }

    @Test
    public void aRefusalReachesTheCallbackWithTheServersCode() {
        // With an empty app key, initialization still finishes and sets Config.ADVERTISER_ID. The
        // test waits for that before it sends the request.
        FenreRiaSdk.initialize(SdkHarness.app(), new SdkConfiguration("", "secret"), null);
        SdkHarness.await(() -> Config.ADVERTISER_ID != null);
        Recorder recorder = new Recorder();

        // The server refuses with code 4001. The refusal arrives through onFailed with that code
        // and message, not through onError.
        AdRequestInfo.loadAdRequest(SdkHarness.app(), null, recorder);
        SdkHarness.await(() -> !recorder.calls.isEmpty());

        assertEquals(List.of("4001 appKey and signature are required"), recorder.calls);
    }
}
