/*
 * Process-wide singleton that holds at most one rewarded-video ad, its load and show listeners,
 * and flags about its state. loadAd first checks that the SDK is initialized and drops an expired
 * "ssp" ad. It reports success at once when the current ad's video is already in URLDiskCache, and
 * skips a new request while one is in flight for an existing ad. Otherwise it posts a request
 * whose reply goes to an SspLoadCallback built around this manager. Load listeners are told about
 * success in turn until one claims the ad; on failure every listener is told.
 */
package com.fenreria.sdk.rewardedvideo;

import android.text.TextUtils;

import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.bean.AdvertData;
import com.fenreria.sdk.core.bean.asset.AdAsset;
import com.fenreria.sdk.core.bean.asset.AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo1AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo2AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo3AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo4AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideoAdObject;
import com.fenreria.sdk.core.cache.URLDiskCache;
import com.fenreria.sdk.core.net.UrlBuilder;
import com.fenreria.sdk.core.net.base.BaseRequest;
import com.fenreria.sdk.core.net.base.GsonResultParse;
import com.fenreria.sdk1.SspLoadCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class RewardedVideoCacheManager {
    public static final String TAG = RewardedVideoCacheManager.class.getSimpleName();

    /**
     * Returning true from onRewardedAdLoadSuccess stops notifyLoadSuccess from offering the ad to
     * later listeners.
     */
    public interface AdLoadCallback {
        boolean onRewardedAdLoadSuccess(AdvertData ad);

        void onRewardedAdLoadFailure(AdvertData ad, RewardAdError error);
    }

    public interface AdShowCallback {
        void onRewardedAdShowed(AdvertData ad);

        void onRewardedAdCompleted(AdvertData ad);

        void onRewardedAdClosed(AdvertData ad);

        void onRewardedAdShowError(AdvertData ad, RewardAdError error);

        void onRewardedAdClick(AdvertData ad);
    }

    public static RewardedVideoCacheManager instance;

    /**
     * Creates the instance on the first call. The class lock and the second null check stop two
     * first callers from each building their own instance.
     */
    public static RewardedVideoCacheManager getInstance() {
        if (instance == null) {
            synchronized (RewardedVideoCacheManager.class) {
                if (instance == null) {
                    instance = new RewardedVideoCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * The ad currently held, or null when there is none. clear() and checkExpired() reset it.
     */
    public AdvertData advertData;
    public final List<AdLoadCallback> loadCallbacks = new LinkedList<>();
    public final List<AdShowCallback> showCallbacks = new LinkedList<>();

    public boolean ready;
    public AdObject adObject;
    public String widgetId;
    /**
     * Millisecond timestamp that checkExpired compares with the current time to age an "ssp" ad.
     */
    public long loadTime;
    /**
     * Set by loadAd before a request is sent. loadAd consults it only when advertData is non-null.
     */
    public boolean loading;
    public boolean showing;

    public final void loadAd() {
        if (!FenreRiaSdk.isInitialized()) {
            notifyLoadFailure(RewardAdError.NOT_INITIALIZE_FINISHED);
            return;
        }
        // Expiry runs first, so a stale "ssp" ad is dropped instead of being reported as cached.
        checkExpired();
        if (advertData != null && hasCachedVideo()) {
            notifyLoadSuccess();
            return;
        } else if (advertData != null && loading) {
            return;
        }
        loading = true;
        adObject = null;
        // The widget id is sent as the int "wid". A non-numeric id is silently left out.
        UrlBuilder builder = new UrlBuilder("https://apia.sdkhost.example/advert/rewarded_video").addParams("source", "self");
        if (!TextUtils.isEmpty(widgetId)) {
            try {
                builder.addParams("wid", Integer.parseInt(widgetId));
            } catch (Exception ignored) {
            }
        }
        // Parameters go as a JSON body, the parser reads the reply's "data" member into
        // AdvertData, and SspLoadCallback receives this manager to report back.
        BaseRequest.postContent(builder.getUrl(), builder.getJsonParams().toString(),
                new GsonResultParse<>(AdvertData.class, new String[]{"data"}), new SspLoadCallback(this));
    }

    public void notifyLoadSuccess() {
        AdvertData finalAd = this.advertData;
        // The loop runs over a copy, so a listener can remove itself from the LinkedList during
        // the call without breaking the iteration. With three listeners where the second returns
        // true, the third is never called.
        AdLoadCallback[] callbacks = loadCallbacks.toArray(new AdLoadCallback[0]);
        for (AdLoadCallback callback : callbacks) {
            if (callback.onRewardedAdLoadSuccess(finalAd)) {
                break;
            }
        }
    }

    public void notifyLoadFailure(RewardAdError error) {
        // Every listener gets a null ad together with the error; there is no early stop here.
        AdLoadCallback[] callbacks = loadCallbacks.toArray(new AdLoadCallback[0]);
        for (AdLoadCallback callback : callbacks) {
            callback.onRewardedAdLoadFailure(null, error);
        }
    }

    public void removeLoadCallback(AdLoadCallback callback) {
        if (loadCallbacks.contains(callback)) {
            loadCallbacks.remove(callback);
        }
    }

    public void removeShowCallback(AdShowCallback showCallback) {
        if (showCallbacks.contains(showCallback)) {
            showCallbacks.remove(showCallback);
        }
    }

    /**
     * Returns true only when an ad is held, its object is one of the five rewarded-video types,
     * and URLDiskCache has a file for that video's URL. Any other AdObject type leaves videoFile
     * null, so the result is false.
     */
    public boolean hasCachedVideo() {
        checkExpired();
        if (advertData == null) {
            return false;
        }
        if (advertData.getAdObject() != null) {
            URLDiskCache cache = URLDiskCache.getInstance(FenreRiaSdk.getInstance().getContext());
            AdAsset.Video video = null;
            File videoFile = null;
            if (advertData.getAdObject() instanceof RewardedVideo1AdObject) {
                video = ((RewardedVideo1AdObject) advertData.getAdObject()).getVideo();
                videoFile = cache.loadCacheFile(video.getUrl());
            } else if (advertData.getAdObject() instanceof RewardedVideo2AdObject) {
                video = ((RewardedVideo2AdObject) advertData.getAdObject()).getVideo();
                videoFile = cache.loadCacheFile(video.getUrl());
            } else if (advertData.getAdObject() instanceof RewardedVideo3AdObject) {
                video = ((RewardedVideo3AdObject) advertData.getAdObject()).getVideo();
                videoFile = cache.loadCacheFile(video.getUrl());
            } else if (advertData.getAdObject() instanceof RewardedVideo4AdObject) {
                video = ((RewardedVideo4AdObject) advertData.getAdObject()).getVideo();
                videoFile = cache.loadCacheFile(video.getUrl());
            } else if (advertData.getAdObject() instanceof RewardedVideoAdObject) {
                video = ((RewardedVideoAdObject) advertData.getAdObject()).getVideo();
                videoFile = cache.loadCacheFile(video.getUrl());
            }
            return videoFile != null;
        }
        return false;
    }

    /**
     * Resets only the ad and the ready flag; loading, adObject and widgetId keep their values.
     */
    public void clear() {
        advertData = null;
        ready = false;
    }

    public final void checkExpired() {
        if (advertData == null) {
            return;
        }
        if ("ssp".equals(advertData.getType())) {
            // 3000 * 1000 ms is 3,000,000 ms, or 50 minutes. An ad loaded at time t is cleared on
            // the first check after t + 3,000,000 ms. Ads of any type other than "ssp" never
            // expire here.
            if (System.currentTimeMillis() - loadTime > 3000 * 1000) {
                clear();
            }
        }
    }

}
