/*
 * Namespace for the assets a rewarded-video ad object is read into: a video's URL and cover, and a
 * countdown.
 */
package com.fenreria.sdk.core.bean.asset;

public class AdAsset {
    public static class Video {
        private String url;
        private String cover;

        public String getUrl() {
            return url;
        }

        public String getCover() {
            return cover;
        }
    }

    /**
     * Seconds before the ad may be closed.
     */
    public static class TimeCount {
        /**
         * An int, so a missing "interval" key leaves 0.
         */
        private int interval;

        public int getInterval() {
            return interval;
        }
    }
}
