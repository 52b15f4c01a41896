/*
 * Tests AppActivity, which reports every ad outcome by emitting a script of the form
 * cc.game.emit(event, data). SdkHarness.scripts() records those scripts, and tests compare the
 * latest ones with the text built by emit. Covered are: SDK registration and provider start-up at
 * launch, the FenreRia rewarded video, MAX rewarded and interstitial ads with their retry timing,
 * the mediation debugger and the IronSource offerwall. MAX ads are given to a unit with giveAd,
 * and loads and retries are driven by idling the main looper.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.applovin.mediation.ads.MaxFullscreenAd;
import com.applovin.sdk.AppLovinSdk;
import com.fenreria.sdk.SdkHarness;
import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.rewardedvideo.RewardedVideoAd;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheActivity;
import com.fenreria.sdk.rewardedvideo.SspRewardVideoShowActivity;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * The rewarded unit AppActivity loads, looked up through RewardedVideoAd.getInstance.
     */
    private static final String FENRERIA_UNIT = "YOUR_FENRERIA_REWARDED_UNIT_ID";

    @Rule
    public final SdkHarness sdk = new SdkHarness();

    /**
     * Builds the exact script text, so each check is a plain string comparison.
     */
    private static String emit(String event, String data) {
        return "cc.game.emit(\"" + event + "\", \"" + data + "\");";
    }

    private static String lastScript() {
        List<String> scripts = SdkHarness.scripts();
        // Null when nothing has been emitted yet.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchRegistersTheSdkAndStartsTheProviders() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // Initialization finishes asynchronously. After that, the registrar's response holds an
        // easy-log key, and the SDK holds the activity's Application.
        SdkHarness.await(FenreRiaSdk::isInitialized);
        assertNotNull(FenreRiaSdk.getInstance().initializer.registrar.response.getEasyLogKey());
        assertEquals(activity.getApplication(), FenreRiaSdk.getInstance().getApplication());
        // AdFenreria's first load waited for the registration, then loaded an ad.
        SdkHarness.await(() -> RewardedVideoAd.getInstance(FENRERIA_UNIT).isReady());
        assertEquals("max", AppLovinSdk.getInstance(activity).mediationProvider);
    }

    @Test
    public void fenreriaVideoLoadsWhenNotReadyThenPlaysToItsClose() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // With no ad ready, showing emits "notloaded", and the ad becomes ready later without
        // another show.
        AppActivity.showFenreriaVideo();
        assertEquals(emit("fenreria_reward_ad_notloaded", ""), lastScript());
        SdkHarness.await(() -> RewardedVideoAd.getInstance(FENRERIA_UNIT).isReady());

        AppActivity.showFenreriaVideo();
        // The second call arrives while the first ad is showing and is refused with an error
        // message.
        AppActivity.showFenreriaVideo();
        assertEquals(emit("fenreria_reward_ad_error", "Ad is already showing."), lastScript());
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        SspRewardVideoShowActivity show = Robolectric.buildActivity(RewardedVideoCacheActivity.class, intent).setup().get();
        // 3500 ms passes the end of the 3000 ms video, which emits "completed".
        idleFor(3500);
        assertEquals(emit("fenreria_reward_ad_completed", ""), lastScript());
        show.closeButton.performClick();
        assertEquals(emit("fenreria_reward_ad_closed", ""), lastScript());
        assertTrue(show.isFinishing());
    }

    @Test
    public void maxRewardedVideoLoadsWhenNotReadyThenRewardsAndCloses() {
        Robolectric.buildActivity(AppActivity.class).setup();

        AppActivity.showMaxVideo();
        // With no ad loaded yet, showing only emits "play_ad_not_loaded".
        assertEquals(emit("play_ad_not_loaded", ""), lastScript());
        MaxFullscreenAd.giveAd("YOUR_MAX_REWARDED_AD_UNIT_ID");
        // Idling lets the load triggered by that unit's ad reach AppActivity.
        shadowOf(Looper.getMainLooper()).idle();

        AppActivity.showMaxVideo();
        // Start and close are the last two scripts, in that order.
        List<String> scripts = SdkHarness.scripts();
        assertEquals(List.of(emit("play_ad_start", ""), emit("play_ad_closed", "")),
                scripts.subList(scripts.size() - 2, scripts.size()));
    }

    @Test
    public void maxInterstitialRetriesFailedLoadsAfterTwoThenFourSeconds() {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(AppActivity.canShowMaxInter());

        // The first load fails at start-up. The retry at 2000 ms also fails, because the ad is
        // given only afterwards. The next retry comes 4000 ms later, at 6000 ms, so the ad is not
        // ready at 5900 ms and is ready at 6100 ms.
        shadowOf(Looper.getMainLooper()).idle();
        idleFor(2000);
        MaxFullscreenAd.giveAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
        idleFor(3900);
        assertFalse(AppActivity.canShowMaxInter());
        idleFor(200);
        assertTrue(AppActivity.canShowMaxInter());

        AppActivity.showMaxInter();
        List<String> scripts = SdkHarness.scripts();
        assertEquals(List.of(emit("play_interstitial_ad_start", ""), emit("play_interstitial_ad_success", "")),
                scripts.subList(scripts.size() - 2, scripts.size()));
        // The shown ad is used up, so an immediate second show emits "not_loaded".
        AppActivity.showMaxInter();
        assertEquals(emit("play_interstitial_ad_not_loaded", ""), lastScript());
    }

    @Test
    public void mediationDebuggerReachesTheSdk() {
        Robolectric.buildActivity(AppActivity.class).setup();

        AppActivity.showAdDebug();

        // The debugger call reaches the SDK, where it shows up as the first log under its tag.
        assertEquals("showMediationDebugger", ShadowLog.getLogsForTag(AppLovinSdk.TAG).get(0).msg);
    }

    @Test
    public void ironSourceOfferwallIsInitialisedAndItsCloseReachesTheScript() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Only the offerwall ad unit is initialised.
        assertArrayEquals(new IronSource.AD_UNIT[]{IronSource.AD_UNIT.OFFERWALL}, IronSource.adUnits);

        // Calling the registered listener directly stands for the offerwall closing.
        IronSource.offerwallListener.onOfferwallClosed();

        assertEquals(emit("onOfferwallClosed", ""), lastScript());
    }
}
