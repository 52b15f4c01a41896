/*
 * Stats event for loading one ad asset, with module advert and event name ssp_asset_load; its
 * constructor and SspAssetLoadInfo keep nothing they are given.
 */
package com.fenreria.sdk.core.event;

public class SspAssetLoadStat extends BaseStat {
    public static class SspAssetLoadInfo {
        public SspAssetLoadInfo(SspAdStat.OrderInfo orderInfo, ResultInfo resultInfo) {
        }
    }

    public static class ResultInfo {
        public String url;
        public boolean success;
        public int network;
        public long usedMs;
    }

    @Override
    public String getModule() {
        return "advert";
    }

    @Override
    public String getEventName() {
        return "ssp_asset_load";
    }

    public SspAssetLoadStat(SspAssetLoadInfo info) {
    }
}
