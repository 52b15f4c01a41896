/*
 * The operations a rewarded-video adapter offers; RewardedVideoAd forwards its listener, load,
 * readiness and show calls to one of these.
 */
package com.fenreria.sdk.rewardedvideo;

public interface IRewardedVideo {
    void setRewardedVideoListener(RewardedVideoListener listener);

    boolean hasRewardedVideo();

    boolean isAdLoaded();

    boolean isReady();

    boolean isAdInvalidated();

    String getId();

    void destroy();

    void loadAd();

    void show();
}
