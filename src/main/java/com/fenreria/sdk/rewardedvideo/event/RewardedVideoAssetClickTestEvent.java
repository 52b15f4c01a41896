/*
 * Stat event for a test click in a rewarded video ad, reported under module "advert" as
 * "rewardVideoClickTest". Its enum only tells an expected click from a non-expected one, each with
 * its own label string.
 */
package com.fenreria.sdk.rewardedvideo.event;

import com.fenreria.sdk.core.event.BaseStat;

/**
 * 激励视频广告测试 落地页进入 event
 */
public class RewardedVideoAssetClickTestEvent extends BaseStat{
    public enum RewardedVideoClickArea {
        EXPECTED("expected"), NON_EXPECTED("non-expected");

        public String label;

        /**
         * Returns the constant's label; a null argument throws NullPointerException.
         */
        public static String getLabel(RewardedVideoClickArea type) {
            return type.label;
        }

        RewardedVideoClickArea(String label) {
            this.label = label;
        }

    }

    public RewardedVideoAssetClickTestEvent(RewardedVideoClickArea place, String adId, long advertiserId, String pageUrl, String landingUrl) {
        RewardedVideoClickArea.getLabel(place);
    }

    @Override
    public String getModule() {
        return "advert";
    }

    @Override
    public String getEventName() {
        return "rewardVideoClickTest";
    }
}
