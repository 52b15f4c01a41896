/*
 * Stat event for a rewarded video that played to the end. getModule and getEventName give the
 * fixed pair "advert" / "rewardVideoFinish" that BaseStat reports under.
 */
package com.fenreria.sdk.rewardedvideo.event;

import com.fenreria.sdk.core.event.BaseStat;

/**
 * 激励视频广告播放完成 event
 */
public class RewardedVideoCompleteEvent extends BaseStat {

    public RewardedVideoCompleteEvent(String adId, String admType, long advertiserId, String pageUrl, String landingUrl) {

    }

    @Override
    public String getModule() {
        return "advert";
    }

    @Override
    public String getEventName() {
        return "rewardVideoFinish";
    }
}
