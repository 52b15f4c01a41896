package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.fenreria.sdk.SdkHarness;
import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.rewardedvideo.RewardedVideoAd;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheActivity;
import com.fenreria.sdk.rewardedvideo.SspRewardVideoShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The README's start: launches the game against the stand-in ad server and plays as the game
 * script would. Not part of the test run; its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void play() throws Exception {
        SdkHarness.reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        AppActivity.showFenreriaVideo();
        SdkHarness.await(FenreRiaSdk::isInitialized);
        SdkHarness.await(() -> RewardedVideoAd.getInstance("YOUR_FENRERIA_REWARDED_UNIT_ID").isReady());
        AppActivity.showFenreriaVideo();
        SspRewardVideoShowActivity show = Robolectric.buildActivity(RewardedVideoCacheActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        show.closeButton.performClick();

        AppActivity.showMaxVideo();
        AppActivity.showMaxInter();
        Log.i("GameStart", "canShowMaxInter: " + AppActivity.canShowMaxInter());
        AppActivity.showAdDebug();
    }
}
