/*
 * Callbacks for one rewarded ad's life: the load result, then showed, completed or show error,
 * click and close; each passes the ad, and failures also pass an AdError.
 */
package com.fenreria.sdk.rewardedvideo;

import com.fenreria.sdk.core.AdError;
import com.fenreria.sdk.core.FenreriaAd;

public interface RewardedVideoListener {
    void onRewardedAdLoadSuccess(FenreriaAd ad);

    void onRewardedAdLoadFailure(FenreriaAd ad, AdError adError);

    void onRewardedAdShowed(FenreriaAd ad);

    void onRewardedAdShowError(FenreriaAd ad, AdError adError);

    void onRewardedAdCompleted(FenreriaAd ad);

    void onRewardedAdClosed(FenreriaAd ad);

    void onRewardedAdClick(FenreriaAd ad);
}
