/*
 * Stat event for the start of rewarded video playback, reported with the fixed module "advert" and
 * the event name "rewardVideoPlayBegin".
 */
package com.fenreria.sdk.rewardedvideo.event;

import com.fenreria.sdk.core.event.BaseStat;

/**
 * 激励视频广告开始播放 event
 */
public class RewardedVideoStartPlayEvent extends BaseStat{
    public RewardedVideoStartPlayEvent(String adId, String admType, String pageUrl, String landingUrl) {

    }

    @Override
    public String getModule() {
        return "advert";
    }

    @Override
    public String getEventName() {
        return "rewardVideoPlayBegin";
    }
}
