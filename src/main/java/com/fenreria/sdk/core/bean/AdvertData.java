/*
 * Data holder for one advert with getters only, apart from the ad object's setter. When
 * AdvertDataAdapter reads it, its naming policy maps fields such as landingUrl from keys like
 * "landing_url".
 */
package com.fenreria.sdk.core.bean;

import com.fenreria.sdk.core.bean.asset.AdObject;

/**
 * One advert as the server sends it. The ad object is typed by the style and set by
 * AdvertDataAdapter, so Gson leaves it out.
 */
public class AdvertData {
    private String impid;
    private String styleId;
    private String type;
    private String orderId;
    private String crid;
    private String sid;
    private String landingUrl;
    /**
     * Impression trackers, each holding a list of URLs; null when the reply has no "imptrackers"
     * key.
     */
    private AdImpTracker[] imptrackers;
    /**
     * transient keeps Gson from reading or writing this field in any Gson pass.
     */
    private transient AdObject adObject;

    /**
     * Static nested, so Gson can build it without an enclosing advert instance.
     */
    public static class AdImpTracker {
        private String[] urls;

        public String[] getUrls() {
            return urls;
        }
    }

    public String getImpid() {
        return impid;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getType() {
        return type;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCrid() {
        return crid;
    }

    public String getSid() {
        return sid;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public AdImpTracker[] getImptrackers() {
        return imptrackers;
    }

    public AdObject getAdObject() {
        return adObject;
    }

    public void setAdObject(AdObject adObject) {
        this.adObject = adObject;
    }
}
