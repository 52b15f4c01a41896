/*
 * Wraps a rewarded video ad from the com.fenreria SDK behind AdInterface and passes its outcomes
 * to the game through AppActivity.emitEvent. init stores the activity, then calls setListener,
 * which gets the SDK's rewarded ad instance, attaches the listener and starts the first load, so
 * init has to run before showVideo. A new load is requested after a close, after a show error, 20
 * seconds after a failed load, and when showVideo finds no ready ad, so a load is always started
 * again between shows. The interstitial methods do nothing here.
 */
package org.cocos2dx.javascript.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenreria.sdk.core.AdError;
import com.fenreria.sdk.rewardedvideo.RewardedVideoAd;
import com.fenreria.sdk.rewardedvideo.RewardedVideoListener;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.NativeEvent;

public class AdFenreria implements AdInterface {
    private String TAG = "mmmm_fenreria";
    private AppActivity appActivity;
    private RewardedVideoAd rewardedVideoAd;

    public void init(AppActivity activity) {
        this.appActivity = activity;
        setListener();
    }

    public void loadInter() {

    }

    public void loadVideo() {

    }

    /**
     * Always false, since this class never loads an interstitial.
     */
    public boolean canShowInter() {
        return false;
    }

    public void showInter() {

    }

    public void setListener() {
        // The rewardedVideoAd field is set only here, and both showVideo and every listener
        // callback below use it.
        rewardedVideoAd = RewardedVideoAd.getInstance("YOUR_FENRERIA_REWARDED_UNIT_ID");
        //加监听
        RewardedVideoListener rewardedVideoListener =
                new RewardedVideoListener() {
                    @Override
                    public void onRewardedAdLoadSuccess(com.fenreria.sdk.core.FenreriaAd ad) {
                        Log.i(TAG, "onRewardedAdLoadSuccess");
                    }

                    @Override
                    public void onRewardedAdLoadFailure(
                            com.fenreria.sdk.core.FenreriaAd ad, AdError adError) {
                        // Retry loading after 20 seconds
                        Log.i(TAG, "onRewardedAdLoadFailure: " + adError);
                        // Posts to the main looper with a fixed 20000 ms delay, which is 20
                        // seconds. Every failure schedules another attempt, with no limit on the
                        // number of retries.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rewardedVideoAd.loadAd();
                            }
                        }, 20000L);

                    }

                    @Override
                    public void onRewardedAdShowed(com.fenreria.sdk.core.FenreriaAd ad) {
                        // Notified when the ad is Showed
                        Log.i(TAG, "onRewardedAdShowed");
                    }

                    @Override
                    public void onRewardedAdShowError(
                            com.fenreria.sdk.core.FenreriaAd ad, AdError adError) {
                        // When the ad is display failed.
                        Log.i(TAG, "onRewardedAdShowError: " + adError);
                        // Only this event carries a payload, the SDK error message. The other
                        // Fenreria events send an empty string.
                        appActivity.emitEvent(NativeEvent.FenreriaRewardADError, adError.getErrorMessage());
                        // Loads the next ad straight after a failed show so that a later showVideo
                        // call can find one ready.
                        rewardedVideoAd.loadAd();
                    }

                    @Override
                    public void onRewardedAdCompleted(com.fenreria.sdk.core.FenreriaAd ad) {
                        // The video has been played for the end, you can reward the user here
                        Log.i(TAG, "onRewardedAdCompleted");
                        //播放完播
                        appActivity.emitEvent(NativeEvent.FenreriaRewardADCompleted, "");
                    }

                    @Override
                    public void onRewardedAdClosed(com.fenreria.sdk.core.FenreriaAd ad) {
                        Log.i(TAG, "onRewardedAdClosed");
                        //关闭
                        appActivity.emitEvent(NativeEvent.FenreriaRewardADClosed, "");
                        rewardedVideoAd.loadAd();
                    }

                    @Override
                    public void onRewardedAdClick(com.fenreria.sdk.core.FenreriaAd ad) {
                        Log.i(TAG, "onRewardedAdClick");
                        //点击
                    }
                };
        //监听进去
        rewardedVideoAd.setRewardedVideoListener(rewardedVideoListener);
        //请求视屏，不是show
        rewardedVideoAd.loadAd();
    }


    /**
     * When isReady is false, the caller gets the not-loaded event and a load starts. No event
     * reports when that load finishes, so the game has to call again later.
     */
    public void showVideo() {
        //返回ture说明广告加载OK
        if (rewardedVideoAd.isReady()) {
            // Show ad
            rewardedVideoAd.show();
        } else {
            appActivity.emitEvent(NativeEvent.FenreriaRewardADNotLoaded, "");
            rewardedVideoAd.loadAd();
        }
    }
}
