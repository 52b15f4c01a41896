// Stand-in for the AppLovin MAX SDK's full-screen ads (an ad service). A load has an ad only when
// a test's own giveAd call put one there for the unit; otherwise it reports no fill. Listener calls
// come on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public abstract class MaxFullscreenAd {
    public static final Map<String, Integer> adsToFill = new HashMap<>();
    public static final MaxError NO_FILL = () -> "No fill";

    public final String adUnitId;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MaxAd loadedAd;

    protected MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * For a test: the next load of the unit gets an ad.
     */
    public static synchronized void giveAd(String adUnitId) {
        adsToFill.merge(adUnitId, 1, Integer::sum);
    }

    public static synchronized boolean takeAd(String adUnitId) {
        Integer count = adsToFill.get(adUnitId);
        if (count == null) {
            return false;
        }
        if (count == 1) {
            adsToFill.remove(adUnitId);
        } else {
            adsToFill.put(adUnitId, count - 1);
        }
        return true;
    }

    public abstract MaxAdListener listener();

    public void loadAd() {
        handler.post(() -> {
            if (loadedAd == null && takeAd(adUnitId)) {
                loadedAd = new MaxAd() {
                };
            }
            if (loadedAd != null) {
                listener().onAdLoaded(loadedAd);
            } else {
                listener().onAdLoadFailed(adUnitId, NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        MaxAd ad = loadedAd;
        loadedAd = null;
        if (ad == null) {
            listener().onAdDisplayFailed(null, NO_FILL);
            return;
        }
        listener().onAdDisplayed(ad);
        onShown(ad);
        listener().onAdHidden(ad);
    }

    protected void onShown(MaxAd ad) {
    }
}
