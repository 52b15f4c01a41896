// Stand-in for the IronSource SDK (an ad service): it keeps the offerwall listener and what init
// was given.
package com.ironsource.mediationsdk;

import android.content.Context;

import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    public static OfferwallListener offerwallListener;
    public static String appKey;
    public static AD_UNIT[] adUnits;

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void init(Context context, String key, AD_UNIT... units) {
        appKey = key;
        adUnits = units;
    }
}
