/*
 * Stat event for a call to show a rewarded video, reported under module "advert" as
 * "rewardVideoPlay". The nested enum lists the three places such a call can come from, each mapped
 * to the value string in its constructor.
 */
package com.fenreria.sdk.rewardedvideo.event;

import com.fenreria.sdk.core.event.BaseStat;

/**
 * 激励视频广告播放调用 event
 */
public class RewardedVideoToShowEvent extends BaseStat {

    /**
     * Each constant stores its string in the public field vaule, for example JS holds "js".
     */
    public enum RewardedVideoPlace {
        DEEPLINK("deep_link"), RECOMMEND("recommend"), JS("js");

        public String vaule;

        RewardedVideoPlace(String vaule) {
            this.vaule = vaule;
        }
    }

    public RewardedVideoToShowEvent(boolean isAutoLoad, String pageUrl, String landingUrl, String admType) {

    }

    @Override
    public String getModule() {
        return "advert";
    }

    @Override
    public String getEventName() {
        return "rewardVideoPlay";
    }
}
