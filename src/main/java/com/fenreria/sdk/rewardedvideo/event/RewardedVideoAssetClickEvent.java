/*
 * Stat event for a click inside a rewarded video ad, reported under module "advert" as
 * "rewardVideoClick". The nested enum names the clickable areas, from the whole ad to the banner
 * and finish-screen banners and their buttons, each tied to a label string.
 */
package com.fenreria.sdk.rewardedvideo.event;

import com.fenreria.sdk.core.event.BaseStat;

/**
 * 激励视频广告厂 落地页进入 event
 */
public class RewardedVideoAssetClickEvent extends BaseStat {
    public enum RewardedVideoClickArea {
        ALL("all"),
        BBANNER("Bbanner"), BBANNERBUTTON("bBannerButton"), FBBANNER("fbBanner"),
        FBBANNERBUTTON("fbBannerButton"), FINISHBANNER("finishBanner"), FINISHBANNERBUTTON("finishBannerButton");

        public String label;

        /**
         * Returns the label given to the constant in its constructor; a null argument throws
         * NullPointerException.
         */
        public static String getLabel(RewardedVideoClickArea type) {
            return type.label;
        }

        RewardedVideoClickArea(String label) {
            this.label = label;
        }

    }

    public RewardedVideoAssetClickEvent(RewardedVideoClickArea place, String adId, long advertiserId, String pageUrl, String landingUrl, String admType) {
        RewardedVideoClickArea.getLabel(place);
    }

    @Override
    public String getModule() {
        return "advert";
    }

    @Override
    public String getEventName() {
        return "rewardVideoClick";
    }
}
