package org.cocos2dx.javascript.ads;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.NativeEvent;

/**
 * AppLovin MAX provider for both interstitial and rewarded ads. Each ad type has its own retry
 * counter, which is reset to 0 when a load succeeds.
 */
public class AdLovinMax implements AdInterface {
    private String TAG = "mmmm_Lovin";
    private AppActivity appActivity;
    private MaxInterstitialAd interstitialAd;
    private int interstitialRetryAttempt;
    private MaxRewardedAd rewardedAd;
    private int rewardedRetryAttempt;

    /**
     * Needs init first, since appActivity is only set there.
     */
    public void showAdDebug() {
        AppLovinSdk.getInstance(appActivity).showMediationDebugger();
    }

    /**
     * The ads are created and loaded right after initializeSdk is called, without waiting for
     * onSdkInitialized.
     */
    public void init(AppActivity activity) {
        this.appActivity = activity;
        AppLovinSdk.getInstance(appActivity).getSettings().setVerboseLogging(true);
        AppLovinSdk.getInstance(appActivity).setMediationProvider("max");

        AppLovinSdk.initializeSdk(appActivity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
            }

        });

        interstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", appActivity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.i(TAG, "onAdLoaded: inter");
                interstitialRetryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                interstitialRetryAttempt++;
                // The delay doubles with each failure and the exponent is capped at 6. For
                // example, attempt 1 waits 2 s, attempt 3 waits 8 s, and attempt 6 or later waits
                // 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interstitialRetryAttempt)));

                // new Handler() binds to the looper of the thread that runs this callback, so that
                // thread must have a Looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                //弹出
                // Interstitial ad is fully started to play
                appActivity.emitEvent(NativeEvent.PlayInterstitialAdStart, "");

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Interstitial ad is hidden. Pre-load the next ad
                //插屏关闭,
                appActivity.emitEvent(NativeEvent.PlayInterstitialAdSuccess, "");
                // Reloading after close lets the next showInter find an ad ready.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                //插屏点击
                // Interstitial ad clicked
            }

            // The next load is requested before the error event is emitted.
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Interstitial ad failed to display. We recommend loading the next ad
                interstitialAd.loadAd();
                //插屏显示出错
                appActivity.emitEvent(NativeEvent.PlayInterstitialAdError, "");
            }
        });

        // Load the first ad
        interstitialAd.loadAd();

        rewardedAd = MaxRewardedAd.getInstance("YOUR_MAX_REWARDED_AD_UNIT_ID", appActivity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // Rewarded ad is ready to be shown.
                // rewardedAd.isReady() will now return 'true'
                rewardedRetryAttempt = 0;
                Log.i(TAG, "onAdLoaded: video");

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Rewarded ad failed to load
                // We recommend retrying with exponentially higher delays up to a maximum delay
                rewardedRetryAttempt++;
                // Same backoff as the interstitial (2 s, 4 s, ... up to 64 s), but counted
                // separately in rewardedRetryAttempt.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, rewardedRetryAttempt)));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                    }
                }, delayMillis);

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                //激励开始看
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // rewarded ad is hidden. Pre-load the next ad
                appActivity.emitEvent(NativeEvent.PlayAdClosed, "");
                // After the close event is emitted, the next rewarded ad is preloaded.
                rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                //广告点击
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                appActivity.emitEvent(NativeEvent.PlayAdError, "");
                // Rewarded ad failed to display. We recommend loading the next ad
                rewardedAd.loadAd();
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
//play start
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
//看完
            }

            // PlayAdStart is emitted only here, after the reward is earned, and not when playback
            // begins.
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // Rewarded ad was displayed and user should receive the reward
                appActivity.emitEvent(NativeEvent.PlayAdStart, "");

            }
        });

        // Load the first rewarded ad
        rewardedAd.loadAd();

    }

    /**
     * If no ad is ready, PlayAdNotLoaded is emitted and a load starts. The ad is not shown
     * automatically when that load completes.
     */
    public void showVideo() {
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
        } else {
            appActivity.emitEvent(NativeEvent.PlayAdNotLoaded, "");
            rewardedAd.loadAd();
        }
    }

    public void loadInter() {

    }

    public void loadVideo() {

    }

    //弹插屏
    public void showInter() {
        Log.i(TAG, "showInter: ");
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        } else {
            appActivity.emitEvent(NativeEvent.PlayInterstitialAdNotLoaded, "");
            interstitialAd.loadAd();
        }
    }

    /**
     * Callers can check this before showInter to avoid a PlayInterstitialAdNotLoaded event.
     */
    public boolean canShowInter() {
        return interstitialAd.isReady();
    }


}
