/*
 * Abstract base for ad events whose module is fixed as advert; subclasses name the event. The
 * nested info classes mirror the ad, order and result data, but their constructors and setters
 * keep nothing, and the SspAdStat constructor ignores its argument too.
 */
package com.fenreria.sdk.core.event;

import com.fenreria.sdk.core.bean.AdvertData;

public abstract class SspAdStat extends BaseStat {
    @Override
    public abstract String getEventName();

    public SspAdStat(AdAllInfo adAllInfo) {
    }

    public static class AdAllInfo {
        public AdAllInfo(AdInfo adInfo, OrderInfo orderInfo, ResultInfo resultInfo) {
        }
    }

    public static class AdInfo {
        public AdInfo(String impid, String styleId, String type, String orderId, String crId) {
        }
    }

    public static class OrderInfo {
        /**
         * Only calls the getters and discards the values; a null advertData throws
         * NullPointerException.
         */
        public OrderInfo(AdvertData advertData) {
            advertData.getImpid();
            advertData.getStyleId();
            advertData.getType();
            advertData.getOrderId();
            advertData.getCrid();
            advertData.getSid();
        }
    }

    public static class ResultInfo {
        public ResultInfo() {
        }

        public ResultInfo(boolean success, int errCode, String errMsg, long startTs) {
        }

        public void setSuccess(boolean success) {
        }

        public void setError(int errCode) {
        }

        public void setMsg(String errMsg) {
        }

        public void setDuration(float seconds) {
        }
    }

    @Override
    public String getModule() {
        return "advert";
    }
}
