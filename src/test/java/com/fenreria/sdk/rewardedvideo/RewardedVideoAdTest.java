/*
 * Tests RewardedVideoAd's load and show cycle. loadAd waits for SDK initialization, fetches an ad,
 * caches its video in URLDiskCache and reports to the listener. show starts
 * RewardedVideoCacheActivity, whose playback produces the showed, completed, click and closed
 * callbacks. Recorder writes each call as a string, so every test compares the full ordered
 * sequence. Time is driven by Robolectric's main looper and, for the load timeout, by an RxJava
 * TestScheduler installed as the computation scheduler.
 */
package com.fenreria.sdk.rewardedvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import adserver.AdServer;

import com.fenreria.sdk.SdkHarness;
import com.fenreria.sdk.core.AdError;
import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.FenreriaAd;
import com.fenreria.sdk.core.bean.asset.RewardedVideoAdObject;
import com.fenreria.sdk.core.cache.URLDiskCache;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdTest {
    /**
     * Records each call as its name, with the error code where there is one.
     */
    static class Recorder implements RewardedVideoListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onRewardedAdLoadSuccess(FenreriaAd ad) { calls.add("loaded"); }
        @Override public void onRewardedAdLoadFailure(FenreriaAd ad, AdError e) { calls.add("loadFailed " + e.getErrorCode()); }
        @Override public void onRewardedAdShowed(FenreriaAd ad) { calls.add("showed"); }
        @Override public void onRewardedAdShowError(FenreriaAd ad, AdError e) { calls.add("showError " + e.getErrorCode()); }
        @Override public void onRewardedAdCompleted(FenreriaAd ad) { calls.add("completed"); }
        @Override public void onRewardedAdClosed(FenreriaAd ad) { calls.add("closed"); }
        @Override public void onRewardedAdClick(FenreriaAd ad) { calls.add("click"); }
    }

    @Rule
    public final SdkHarness sdk = new SdkHarness();

    /**
     * Attaches a new Recorder, so only calls made after this point are recorded.
     */
    private static Recorder listen(RewardedVideoAd ad) {
        Recorder recorder = new Recorder();
        ad.setRewardedVideoListener(recorder);
        return recorder;
    }

    @Test
    public void loadBeforeInitializationWaitsForItThenCachesTheVideo() {
        // Initialization is started without waiting for it, so the loadAd below begins before it
        // finishes and must wait.
        FenreRiaSdk.initialize(SdkHarness.app(), new com.fenreria.sdk.core.SdkConfiguration("key", "secret"), null);
        RewardedVideoAd ad = RewardedVideoAd.getInstance("placement");
        Recorder recorder = listen(ad);

        ad.loadAd();
        SdkHarness.await(() -> !recorder.calls.isEmpty());

        assertEquals(List.of("loaded"), recorder.calls);
        assertTrue(ad.isReady());
        // The loaded ad is read from RewardedVideoCacheManager's singleton, and its video URL must
        // already be in the disk cache.
        RewardedVideoAdObject adObject = (RewardedVideoAdObject) RewardedVideoCacheManager.getInstance().advertData.getAdObject();
        assertNotNull(URLDiskCache.getInstance(SdkHarness.app()).loadCacheFile(adObject.getVideo().getUrl()));
    }

    @Test
    public void loadFailuresReachTheListenerWithTheirCodes() {
        SdkHarness.initialize("key", "secret");
        // The placement is the server's "wid": 1 no ad object, 2 a refusal with code 4003, 3 a
        // server error with code -2, 4 a missing video, 5 no reply.
        String[][] cases = {{"1", "5003"}, {"2", "4003"}, {"3", "5005"}, {"4", "5008"}, {"5", "5006"}};
        for (String[] c : cases) {
            Recorder recorder = listen(RewardedVideoAd.getInstance(c[0]));
            // getInstance is called again here and must return the object the listener was set on,
            // or the recorder would stay empty.
            RewardedVideoAd.getInstance(c[0]).loadAd();
            SdkHarness.await(() -> !recorder.calls.isEmpty());
            assertEquals(List.of("loadFailed " + c[1]), recorder.calls);
        }
    }

    @Test
    public void loadTimesOutAfter120Seconds() {
        SdkHarness.initialize("key", "secret");
        TestScheduler scheduler = new TestScheduler();
        // Routing the computation scheduler to the TestScheduler lets the test move the 120-second
        // timer forward by hand.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        RewardedVideoAd ad = RewardedVideoAd.getInstance("placement");
        Recorder recorder = listen(ad);

        ad.loadAd();
        scheduler.advanceTimeBy(119, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // At 119 seconds nothing has fired, even after the main looper has run.
        assertTrue(recorder.calls.isEmpty());
        // The timeout reaches the listener on the main thread.
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
        // The timeout posts to the main looper, so it only reaches the listener once the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("loadFailed " + RewardAdError.TIMEOUT.getErrorCode()), recorder.calls);
    }

    @Test
    public void showRefusesBeforeInitializationAndBeforeALoad() {
        RewardedVideoAd ad = RewardedVideoAd.getInstance("placement");
        Recorder recorder = listen(ad);
        // The first show happens before initialization and gives NOT_INITIALIZE_FINISHED. The
        // second comes after initialization but without a load, and gives 5003, the same code as a
        // load with no ad object.
        ad.show();
        SdkHarness.initialize("key", "secret");
        ad.show();

        assertEquals(List.of("showError " + RewardAdError.NOT_INITIALIZE_FINISHED.getErrorCode(), "showError 5003"),
                recorder.calls);
    }

    /**
     * Loads an ad, shows it and starts the show activity with what the media player is to play.
     */
    private static SspRewardVideoShowActivity loadAndShow(RewardedVideoAd ad, ShadowMediaPlayer.MediaInfo media) {
        // Every data source the media player opens plays the given media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
        ad.loadAd();
        SdkHarness.await(ad::isReady);
        ad.show();
        Intent intent = shadowOf(SdkHarness.app()).getNextStartedActivity();
        assertEquals(RewardedVideoCacheActivity.class.getName(), intent.getComponent().getClassName());
        // The started activity is a RewardedVideoCacheActivity, built from the same intent and
        // used through its SspRewardVideoShowActivity type.
        SspRewardVideoShowActivity show = Robolectric.buildActivity(RewardedVideoCacheActivity.class, intent).setup().get();
        // Idling lets the activity start playback before the test drives time further.
        shadowOf(Looper.getMainLooper()).idle();
        return show;
    }

    @Test
    public void aPlaybackErrorReachesTheListenerAndOffersTheClose() {
        SdkHarness.initialize("key", "secret");
        RewardedVideoAd ad = RewardedVideoAd.getInstance("placement");
        Recorder recorder = listen(ad);
        // The media runs 3000 ms and raises an error at 1000 ms, which the 2-second idle below
        // passes.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3000, 0);
        media.scheduleErrorAtOffset(1000, 1, -1004);

        SspRewardVideoShowActivity show = loadAndShow(ad, media);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The playback error arrives after "showed" as showError 5012, and the close button
        // becomes visible so the ad can be left.
        assertEquals(List.of("loaded", "showed", "showError 5012"), recorder.calls);
        assertEquals(View.VISIBLE, show.closeButton.getVisibility());
    }

    @Test
    public void showPlaysTheCachedVideoAndReportsEachStep() {
        SdkHarness.initialize("key", "secret");
        RewardedVideoAd ad = RewardedVideoAd.getInstance("placement");
        Recorder recorder = listen(ad);
        SspRewardVideoShowActivity show = loadAndShow(ad, new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The ad's sid forms the impression path, and exactly one impression must be tracked.
        String sid = show.advertData.getSid();
        SdkHarness.await(() -> AdServer.hits("/track/200/imp/" + sid) == 1);
        // Four seconds passes the 3000 ms end of the video, which produces "completed" and puts
        // the cover in the video's place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The cover takes the video's place.
        SdkHarness.await(() -> show.imageView.getDrawable() != null);
        assertEquals(View.GONE, show.textureView.getVisibility());
        ((View) show.textureView.getParent()).performClick();
        Intent landing = shadowOf(show).getNextStartedActivity();
        assertEquals(Uri.parse("https://apia.sdkhost.example/landing"), landing.getData());
        // Closing reports "closed", finishes the activity and clears the manager's showing flag.
        show.closeButton.performClick();

        assertEquals(List.of("loaded", "showed", "completed", "click", "closed"), recorder.calls);
        assertTrue(show.isFinishing());
        assertFalse(RewardedVideoCacheManager.getInstance().showing);
    }
}
