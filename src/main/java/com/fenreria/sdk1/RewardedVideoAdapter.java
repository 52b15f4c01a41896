/*
 * Connects one ad placement to a rewarded-video cache manager that is shared across the process,
 * and reports results through a RewardedVideoListener. loadAd, or initListener once the SDK is
 * ready, calls requestLoad. requestLoad marks the adapter as loading, starts a 120-second timeout
 * and registers loadCallback with the manager; loadCallback claims the first advert the manager
 * delivers while this adapter holds none. show checks that the claimed advert is ready, builds an
 * intent for its cached video file and registers showCallback, which forwards only the events for
 * that advert. The loading flag, the advert field and the timer are the state these paths share.
 */
package com.fenreria.sdk1;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.SdkInitializationListener;
import com.fenreria.sdk.core.bean.AdvertData;
import com.fenreria.sdk.core.bean.asset.RewardedVideo1AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo2AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo3AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo4AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideoAdObject;
import com.fenreria.sdk.core.cache.URLDiskCache;
import com.fenreria.sdk.core.stat.StatsEvent;
import com.fenreria.sdk.core.stat.StatsHelper;
import com.fenreria.sdk.rewardedvideo.IRewardedVideo;
import com.fenreria.sdk.rewardedvideo.RewardAdError;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheActivity;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheManager;
import com.fenreria.sdk.rewardedvideo.RewardedVideoListener;
import com.fenreria.sdk.rewardedvideo.event.RewardedVideoToShowEvent;
import com.safedk.android.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RewardedVideoAdapter implements IRewardedVideo {
    /**
     * Passed to every listener call so the host can tell which placement an event is for; its
     * placementId also becomes the manager's widgetId on each load request.
     */
    public final AdSlot slot;
    /**
     * The advert this adapter claimed. Only loadCallback sets it, and requestLoad and destroy
     * clear it; it is compared by reference with the manager's advertData to tell whether this
     * adapter's ad is still the cached one.
     */
    public AdvertData advert;
    /**
     * True from requestLoad until a load result, the timeout or destroy ends the attempt; while it
     * is true, loadAd does nothing and isReady reports false.
     */
    public boolean loading = false;
    public RewardedVideoListener listener;
    public Disposable timer;

    public RewardedVideoAdapter(String placementId) {
        this.slot = new AdSlot(placementId);
    }

    @Override
    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean hasRewardedVideo() {
        // True when the shared manager holds any ad that is not on screen, whether or not this
        // adapter claimed it.
        return RewardedVideoCacheManager.getInstance().advertData != null
                && !RewardedVideoCacheManager.getInstance().showing;
    }

    @Override
    public boolean isAdLoaded() {
        // Reference comparison: if a later load replaced the manager's advert with a different
        // object, this adapter's ad counts as not loaded even though a video is cached.
        return advert == RewardedVideoCacheManager.getInstance().advertData
                && RewardedVideoCacheManager.getInstance().hasCachedVideo();
    }

    @Override
    public boolean isReady() {
        return isAdLoaded() && !loading;
    }

    @Override
    public boolean isAdInvalidated() {
        return false;
    }

    @Override
    public String getId() {
        return advert != null ? advert.getSid() : null;
    }

    @Override
    public void destroy() {
        // Clears the listener and advert, unregisters all three callbacks and disposes the timer,
        // so a late load, show, initialization or timeout event has nothing left to report to.
        listener = null;
        advert = null;
        RewardedVideoCacheManager.getInstance().removeLoadCallback(loadCallback);
        RewardedVideoCacheManager.getInstance().removeShowCallback(showCallback);
        cancelTimeout();
        FenreRiaSdk.getInstance().removeInitializationListener(initListener);
        loading = false;
    }


    @Override
    public void loadAd() {
        if (loading) {
            return;
        }
        requestLoad();
    }

    @Override
    public void show() {
        // Checks run in order: SDK initialized, nothing already showing (5009), this adapter's
        // advert loaded (5003), and still the manager's advert. Each failed check reports a show
        // error and returns before the cache is touched.
        if (!FenreRiaSdk.isInitialized()) {
            if (listener != null) {
                listener.onRewardedAdShowError(slot, RewardAdError.NOT_INITIALIZE_FINISHED);
            }
            return;
        }
        RewardedVideoCacheManager manager = RewardedVideoCacheManager.getInstance();
        if (manager.showing) {
            if (listener != null) {
                listener.onRewardedAdShowError(slot, new RewardAdError(5009, "Ad is already showing."));
            }
            return;
        }
        if (!isAdLoaded()) {
            if (listener != null) {
                listener.onRewardedAdShowError(slot, new RewardAdError(5003, "Ad is not loaded."));
            }
            return;
        }
        if (advert != manager.advertData) {
            if (listener != null) {
                listener.onRewardedAdShowError(slot, RewardAdError.INVALID);
            }
            return;
        }
        Context context = FenreRiaSdk.getInstance().getContext();
        Intent intent = null;
        // The to-show stat is recorded before the file lookup, so it is logged even when the show
        // ends with NOT_FILL.
        StatsHelper.asyncInsertStat(new StatsEvent[]{new RewardedVideoToShowEvent(manager.hasCachedVideo(),
                manager.advertData == null ? null : manager.advertData.getType(), null, manager.advertData.getSid())});
        AdvertData current = manager.advertData;
        if (current != null) {
            if (current.getAdObject() != null) {
                URLDiskCache cache = URLDiskCache.getInstance(FenreRiaSdk.getInstance().getContext());
                File file;
                String cover;
                int interval;
                // Each of the five known ad object types supplies the same three values: the
                // cached file for its video URL, the video's cover, and the countdown interval (0
                // when no time count is set). Any other type leaves file null.
                if (manager.advertData.getAdObject() instanceof RewardedVideoAdObject) {
                    RewardedVideoAdObject adObject = (RewardedVideoAdObject) manager.advertData.getAdObject();
                    file = cache.loadCacheFile(adObject.getVideo().getUrl());
                    cover = adObject.getVideo() == null ? null : adObject.getVideo().getCover();
                    interval = adObject.getTimeCount() == null ? 0 : adObject.getTimeCount().getInterval();
                } else if (manager.advertData.getAdObject() instanceof RewardedVideo1AdObject) {
                    RewardedVideo1AdObject adObject = (RewardedVideo1AdObject) manager.advertData.getAdObject();
                    file = cache.loadCacheFile(adObject.getVideo().getUrl());
                    cover = adObject.getVideo() == null ? null : adObject.getVideo().getCover();
                    interval = adObject.getTimeCount() == null ? 0 : adObject.getTimeCount().getInterval();
                } else if (manager.advertData.getAdObject() instanceof RewardedVideo2AdObject) {
                    RewardedVideo2AdObject adObject = (RewardedVideo2AdObject) manager.advertData.getAdObject();
                    file = cache.loadCacheFile(adObject.getVideo().getUrl());
                    cover = adObject.getVideo() == null ? null : adObject.getVideo().getCover();
                    interval = adObject.getTimeCount() == null ? 0 : adObject.getTimeCount().getInterval();
                } else if (manager.advertData.getAdObject() instanceof RewardedVideo3AdObject) {
                    RewardedVideo3AdObject adObject = (RewardedVideo3AdObject) manager.advertData.getAdObject();
                    file = cache.loadCacheFile(adObject.getVideo().getUrl());
                    cover = adObject.getVideo() == null ? null : adObject.getVideo().getCover();
                    interval = adObject.getTimeCount() == null ? 0 : adObject.getTimeCount().getInterval();
                } else if (!(manager.advertData.getAdObject() instanceof RewardedVideo4AdObject)) {
                    file = null;
                    cover = null;
                    interval = 0;
                } else {
                    RewardedVideo4AdObject adObject = (RewardedVideo4AdObject) manager.advertData.getAdObject();
                    file = cache.loadCacheFile(adObject.getVideo().getUrl());
                    cover = adObject.getVideo() == null ? null : adObject.getVideo().getCover();
                    interval = adObject.getTimeCount() == null ? 0 : adObject.getTimeCount().getInterval();
                }
                // Only a cached file yields an intent, and the manager's adObject is set to the
                // object about to be shown.
                if (file != null) {
                    manager.adObject = manager.advertData.getAdObject();
                    intent = RewardedVideoCacheActivity.createIntent(context, null, null, "sharp",
                            Uri.fromFile(file).toString(), cover, interval, manager.advertData);
                } else {
                    // 缓存文件丢失，清除后重新加载
                    manager.clear();
                    // The reload goes to the manager directly rather than through requestLoad, so
                    // this adapter's loading flag and timeout are not touched and the host still
                    // receives NOT_FILL below.
                    manager.loadAd();
                }
            }
        } else {
            manager.loadAd();
        }
        if (intent != null) {
            // showing is set before the activity starts, so later show and requestLoad calls are
            // refused while it stays set; showCallback is added at most once.
            RewardedVideoCacheManager.getInstance().showing = true;
            if (!manager.showCallbacks.contains(showCallback)) {
                manager.showCallbacks.add(showCallback);
            }
            // Android requires this flag when startActivity is called on a context that is not an
            // Activity, and the SDK's stored context need not be one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivitySafely(context, intent);
        } else {
            if (listener != null) {
                listener.onRewardedAdShowError(slot, RewardAdError.NOT_FILL);
            }
        }
    }

    /**
     * Logs a fixed tag line, then starts the activity unless the intent is null; any exception
     * from startActivity reaches the caller.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Its success handler returns true only when it takes the advert. It declines with false if
     * this adapter already holds an advert, is no longer loading, or a video is on screen. Taking
     * an advert and failing both end the attempt the same way: clear loading, cancel the timeout,
     * remove the init listener and this callback, then notify the host.
     */
    public final RewardedVideoCacheManager.AdLoadCallback loadCallback = new RewardedVideoCacheManager.AdLoadCallback() {
        @Override
        public boolean onRewardedAdLoadSuccess(AdvertData advert) {
            if (RewardedVideoAdapter.this.advert != null) {
                return false;
            }
            if (!loading) {
                return false;
            }
            RewardedVideoCacheManager manager = RewardedVideoCacheManager.getInstance();
            if (manager.showing) {
                return false;
            }
            RewardedVideoAdapter.this.advert = advert;
            RewardedVideoAdapter.this.loading = false;
            cancelTimeout();
            FenreRiaSdk.getInstance().removeInitializationListener(initListener);
            RewardedVideoCacheManager.getInstance().removeLoadCallback(loadCallback);
            if (listener != null) {
                listener.onRewardedAdLoadSuccess(slot);
            }
            return true;
        }

        @Override
        public void onRewardedAdLoadFailure(AdvertData advert, RewardAdError error) {
            // A failure that arrives after an advert was claimed or after the attempt ended is
            // ignored, so the host gets at most one load result per attempt.
            if (RewardedVideoAdapter.this.advert != null) {
                return;
            }
            if (!loading) {
                return;
            }
            RewardedVideoAdapter.this.loading = false;
            cancelTimeout();
            FenreRiaSdk.getInstance().removeInitializationListener(initListener);
            RewardedVideoCacheManager.getInstance().removeLoadCallback(loadCallback);
            if (listener != null) {
                listener.onRewardedAdLoadFailure(slot, error);
            }
        }
    };

    /**
     * Each event is forwarded only when it carries the same advert object this adapter claimed, so
     * events for an ad loaded through another adapter are dropped.
     */
    public final RewardedVideoCacheManager.AdShowCallback showCallback = new RewardedVideoCacheManager.AdShowCallback() {
        @Override
        public void onRewardedAdShowed(AdvertData advert) {
            if (RewardedVideoAdapter.this.advert == null) {
                return;
            }
            if (RewardedVideoAdapter.this.advert != advert) {
                return;
            }
            if (listener != null) {
                listener.onRewardedAdShowed(slot);
            }
        }

        @Override
        public void onRewardedAdShowError(AdvertData advert, RewardAdError error) {
            if (RewardedVideoAdapter.this.advert == null) {
                return;
            }
            if (RewardedVideoAdapter.this.advert != advert) {
                return;
            }
            if (listener != null) {
                listener.onRewardedAdShowError(slot, error);
            }
        }

        @Override
        public void onRewardedAdClick(AdvertData advert) {
            if (RewardedVideoAdapter.this.advert == null) {
                return;
            }
            if (RewardedVideoAdapter.this.advert != advert) {
                return;
            }
            if (listener != null) {
                listener.onRewardedAdClick(slot);
            }
        }

        @Override
        public void onRewardedAdCompleted(AdvertData advert) {
            if (RewardedVideoAdapter.this.advert == null) {
                return;
            }
            if (RewardedVideoAdapter.this.advert != advert) {
                return;
            }
            if (listener != null) {
                listener.onRewardedAdCompleted(slot);
            }
        }

        @Override
        public void onRewardedAdClosed(AdvertData advert) {
            if (RewardedVideoAdapter.this.advert == null) {
                return;
            }
            if (RewardedVideoAdapter.this.advert != advert) {
                return;
            }
            // On close the callback removes itself, and the next show adds it again.
            RewardedVideoCacheManager.getInstance().removeShowCallback(this);
            if (listener != null) {
                listener.onRewardedAdClosed(slot);
            }
        }
    };

    /**
     * Added by requestLoad while the SDK is uninitialized. When initialization finishes it calls
     * requestLoad again, which now takes the initialized branch; if the attempt has already ended,
     * it does nothing.
     */
    public final SdkInitializationListener initListener = new SdkInitializationListener() {
        @Override
        public void onInitializationFinished() {
            if (!loading) {
                return;
            }
            cancelTimeout();
            requestLoad();
        }
    };

    public final void requestLoad() {
        RewardedVideoCacheManager manager = RewardedVideoCacheManager.getInstance();
        // Refused with 5009 while any video is on screen.
        if (manager.showing) {
            if (listener != null) {
                listener.onRewardedAdLoadFailure(slot, new RewardAdError(5009, "Video is showing"));
            }
            return;
        }

        // Clearing the old advert first makes isAdLoaded false and lets loadCallback accept the
        // next advert the manager delivers.
        advert = null;
        loading = true;

        if (!FenreRiaSdk.isInitialized()) {  //若未初始化，尝试初始化
            FenreRiaSdk.getInstance().tryInitialize();
            // The timeout also covers the wait for initialization, and it restarts at 120 seconds
            // when initListener calls back into this method.
            startTimeout();
            FenreRiaSdk.getInstance().addInitializationListener(initListener);
        } else {
            startTimeout();
            if (!manager.loadCallbacks.contains(loadCallback)) {
                manager.loadCallbacks.add(loadCallback);
            }
            // The manager is shared, so the adapter that requested most recently decides which
            // placement is loaded.
            manager.widgetId = slot.placementId;
            manager.loadAd();
        }
    }

    // 加载超时：120 秒
    public final void startTimeout() {
        // Disposes any earlier timer, so each adapter has at most one timeout pending.
        cancelTimeout();
        // Observable.timer runs on RxJava's computation scheduler by default; onLoadTimeout runs
        // on the main thread, where loads start and finish.
        timer = Observable.timer(120L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onLoadTimeout);
    }

    private void onLoadTimeout(Long timerValue) {
        if (!loading) { //the state may changed, stop action
            return;
        }
        // Ends the attempt the same way a load failure does. timer is set to null without dispose
        // because the one-shot timer has already fired.
        loading = false;
        timer = null;

        FenreRiaSdk.getInstance().removeInitializationListener(initListener);
        RewardedVideoCacheManager.getInstance().removeLoadCallback(loadCallback);
        // TIMEOUT is reported only when this adapter has no loaded ad; otherwise the attempt ends
        // without a callback.
        if (!isAdLoaded()) {
            if (listener != null) {
                listener.onRewardedAdLoadFailure(slot, RewardAdError.TIMEOUT);
            }
        }
    }

    /**
     * A second call finds timer null and does nothing.
     */
    public final void cancelTimeout() {
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }
}
