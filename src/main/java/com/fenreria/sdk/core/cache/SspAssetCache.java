/*
 * Downloads the video asset of a rewarded-video ad into the URL-keyed disk cache. It notifies
 * per-URL callbacks and records a load stat. callbacksByUrl does two jobs: a key being present
 * means a download for that URL is in flight, and its value holds the waiting callbacks.
 * downloadSspAdvert registers the URL and calls cacheAdvertAsset. That method either hits the
 * cache or streams the response into a .tmp file, which the disk cache then records. Both notify
 * methods call the callbacks and remove the key, which ends the in-flight state. The map is a
 * plain HashMap, so callers are expected to use it from one thread.
 */
package com.fenreria.sdk.core.cache;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.fenreria.sdk.core.bean.SspAdvert;
import com.fenreria.sdk.core.bean.asset.AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo1AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo2AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo3AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo4AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideoAdObject;
import com.fenreria.sdk.core.event.SspAdStat;
import com.fenreria.sdk.core.event.SspAssetLoadStat;
import com.fenreria.sdk.core.net.base.HttpObservables;
import com.fenreria.sdk.core.net.http.Http;
import com.fenreria.sdk.core.stat.StatsEvent;
import com.fenreria.sdk.core.stat.StatsHelper;
import com.fenreria.sdk.core.utils.NetworkUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SspAssetCache {
    /**
     * onSuccess receives the local file path of the cached asset. onError receives only the URL.
     */
    public interface SspAssetLoadCallback {
        void onSuccess(String url, String filePath);
        void onError(String url);
    }

    /**
     * Created on the first getInstance call.
     */
    public static SspAssetCache instance;

    /**
     * The key is the asset URL. The value is null when the first request carried no callback.
     */
    public Map<String, List<SspAssetLoadCallback>> callbacksByUrl;

    public SspAssetCache() {
        callbacksByUrl = new HashMap<>();
    }

    public static SspAssetCache getInstance() {
        if (instance == null) {
            instance = new SspAssetCache();
        }

        return instance;
    }

    /**
     * Returns null when the ad has no usable asset URL. Otherwise it returns whatever the disk
     * cache holds for that URL, which can be null before the download finishes.
     */
    public static File getSspAssetCacheFile(Context context, SspAdvert advert) {
        String assetUrl = getSspAssetUrl(advert);
        if (assetUrl == null) {
            return null;
        }
        URLDiskCache diskCache = URLDiskCache.getInstance(context);
        return diskCache.loadCacheFile(assetUrl);
    }

    /**
     * Prefetches only on Wi-Fi and passes no callback. On other networks it returns without any
     * notification.
     */
    public static void downloadAdvertVideo(Context context, SspAdvert data) {
        if (!NetworkUtils.isWifiNetwork(context)) {
            return;
        }

        SspAssetCache cache = SspAssetCache.getInstance();
        cache.downloadSspAdvert(context, data, null);
    }

    /**
     * Handles only the five rewarded-video object types, and only when isStructAvalid passes. An
     * empty video URL or any other type yields null.
     */
    public static String getSspAssetUrl(SspAdvert advert) {
        if (advert == null) return null;
        AdObject adObject = advert.getAdObject();
        if (adObject == null || !adObject.isStructAvalid()) return null;
        String url = null;
        if (adObject instanceof RewardedVideoAdObject) {
            if (TextUtils.isEmpty(((RewardedVideoAdObject)adObject).getVideo().getUrl())) {
                return null;
            }
            url = ((RewardedVideoAdObject)adObject).getVideo().getUrl();
        } else if (adObject instanceof RewardedVideo1AdObject) {
            if (TextUtils.isEmpty(((RewardedVideo1AdObject)adObject).getVideo().getUrl())) {
                return null;
            }
            url = ((RewardedVideo1AdObject)adObject).getVideo().getUrl();
        } else if (adObject instanceof RewardedVideo2AdObject) {
            if (TextUtils.isEmpty(((RewardedVideo2AdObject)adObject).getVideo().getUrl())) {
                return null;
            }
            url = ((RewardedVideo2AdObject)adObject).getVideo().getUrl();
        } else if (adObject instanceof RewardedVideo3AdObject) {
            if (TextUtils.isEmpty(((RewardedVideo3AdObject)adObject).getVideo().getUrl())) {
                return null;
            }
            url = ((RewardedVideo3AdObject)adObject).getVideo().getUrl();
        } else if (adObject instanceof RewardedVideo4AdObject) {
            if (TextUtils.isEmpty(((RewardedVideo4AdObject)adObject).getVideo().getUrl())) {
                return null;
            }
            url = ((RewardedVideo4AdObject)adObject).getVideo().getUrl();
        } else {
            return null;
        }

        return url;
    }

    /**
     * 下载资源，更新URLDiskCache，通知回调
     */
    public final void cacheAdvertAsset(Context context, final SspAdvert advert, String url) {
        final URLDiskCache diskCache = URLDiskCache.getInstance(context);
        // A cache hit notifies at once, with no network request and no stat event.
        File file = diskCache.loadCacheFile(url);
        // 命中缓存，文件已下载完成
        if (file != null) {
            notifyDownloadSuccess(url, file.getAbsolutePath());
            return;
        }
        // 非网络地址，不下载
        if (!URLUtil.isNetworkUrl(url)) {
            notifyDownloadError(url);
            return;
        }

        // The temp file sits in the cache directory next to the final entry, named from the URL
        // plus a .tmp suffix.
        String tmpFileName = URLDiskCache.convertUrlToFilename(url) + ".tmp";
        final String tmpFilePath = new File(diskCache.getCacheDir(), tmpFileName).getAbsolutePath();
        final long startDownloadTime = System.currentTimeMillis();
        // The URL and network type are recorded now. Success and elapsed milliseconds are filled
        // in when the download ends.
        final SspAssetLoadStat.ResultInfo resultInfo = new SspAssetLoadStat.ResultInfo();
        resultInfo.url = url;
        resultInfo.network = NetworkUtils.getNetworkType(context);

        Single.create(HttpObservables.getStream(url))
            .subscribeOn(Schedulers.io())
            .flatMap(new Function<Http.HttpResult<InputStream>, SingleSource<File>>() {
                @Override
                public SingleSource<File> apply(Http.HttpResult<InputStream> httpResult) throws Exception {
                    // Any status other than 200 becomes an error with an empty message, so it
                    // reaches handleDownloadError.
                    if (httpResult.code == HttpURLConnection.HTTP_OK) {
                        return Single.create(stream2File(httpResult.data, tmpFilePath))
                                .map(file -> diskCache.setURLDownloaded(url, file))
                            .subscribeOn(Schedulers.io());
                    }
                    return Single.error(new Throwable(""));
                }
            })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                // The existence of that returned file decides whether success or error is notified
                // and recorded.
                if (file.exists()) {
                    notifyDownloadSuccess(url, file.getAbsolutePath());
                } else {
                    notifyDownloadError(url);
                }
                resultInfo.success = file.exists();
                resultInfo.usedMs = System.currentTimeMillis() - startDownloadTime;
                StatsEvent event = new SspAssetLoadStat(new SspAssetLoadStat.SspAssetLoadInfo(new SspAdStat.OrderInfo(advert), resultInfo));
                StatsHelper.asyncInsertStat(new StatsEvent[]{event});

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleDownloadError(url, tmpFilePath, resultInfo, startDownloadTime, advert, throwable);
            }
        });
    }

    /**
     * Deletes any partial temp file, notifies error callbacks, and records a failed stat with the
     * elapsed time.
     */
    private void handleDownloadError(String url, String tmpFilePath, SspAssetLoadStat.ResultInfo resultInfo, long startDownloadTime, SspAdvert advert, Throwable throwable) {
        File tmpFile = new File(tmpFilePath);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        notifyDownloadError(url);
        resultInfo.success = false;
        resultInfo.usedMs = System.currentTimeMillis() - startDownloadTime;
        StatsEvent event = new SspAssetLoadStat(new SspAssetLoadStat.SspAssetLoadInfo(new SspAdStat.OrderInfo(advert), resultInfo));
        StatsHelper.asyncInsertStat(new StatsEvent[]{event});
    }

    /**
     * Copies the stream to the file in 8192-byte chunks. It stops early if the subscriber
     * disposes. Both streams are closed in finally, and close errors are ignored.
     */
    public static SingleOnSubscribe<File> stream2File(final InputStream in, final String filePath) {
        return new SingleOnSubscribe<File>() {
            @Override
            public void subscribe(SingleEmitter<File> emitter) {
                File file = new File(filePath);

                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);

                    byte[] buf = new byte[8192];
                    int len;
                    while (!emitter.isDisposed() && (len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }

                    out.flush();
                    // After disposal, nothing is emitted, even though the partial file remains.
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(file);
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    try {
                        in.close();
                    } catch (Exception e) {}
                    try {
                        if (out != null) out.close();
                    } catch (Exception e) {}
                }

            }
        };
    }

    /**
     * The callback list is a CopyOnWriteArrayList, so a callback may remove itself during the
     * loop. Removing the key afterwards lets the next request start fresh, as a cache hit or a new
     * download.
     */
    public final void notifyDownloadError(String url) {
        List<SspAssetLoadCallback> callbacks = callbacksByUrl.get(url);
        if (callbacks != null) {
            for (SspAssetLoadCallback callback : callbacks) {
                callback.onError(url);
            }
        }

        callbacksByUrl.remove(url);
    }

    public final void notifyDownloadSuccess(String url, String filePath) {
        List<SspAssetLoadCallback> callbacks = callbacksByUrl.get(url);
        if (callbacks != null) {
            for (SspAssetLoadCallback callback : callbacks) {
                callback.onSuccess(url, filePath);
            }
        }

        callbacksByUrl.remove(url);
    }

    public void downloadSspAdvert(Context context, SspAdvert advert, SspAssetLoadCallback callback) {
        String url = getSspAssetUrl(advert);
        downloadSspAdvert(context, advert, url, callback);
    }

    /**
     * 请求下载广告资源
     */
    public void downloadSspAdvert(Context context, final SspAdvert advert, String url, SspAssetLoadCallback callback) {
        // A null or invalid URL returns without calling the callback.
        if (url == null || !URLUtil.isValidUrl(url)) {
            return;
        }

        // If a download is already in flight, the callback is attached at most once and no second
        // download starts. For example, a first request with no callback stores null, and a later
        // request with callback A replaces it with the list [A].
        if (callbacksByUrl.containsKey(url)) {
            if (callback != null) {
                List<SspAssetLoadCallback> callbacks = callbacksByUrl.get(url);
                if (callbacks == null) {
                    callbacks = new CopyOnWriteArrayList<>();
                }
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
                callbacksByUrl.put(url, callbacks);
            }

            return;
        }

        // The URL is registered before the download starts, so requests made meanwhile are merged
        // into this one.
        CopyOnWriteArrayList<SspAssetLoadCallback> callbacks = null;
        if (callback != null) {
            callbacks = new CopyOnWriteArrayList<>();
            callbacks.add(callback);
        }
        callbacksByUrl.put(url, callbacks);

        cacheAdvertAsset(context, advert, url);
    }

    /**
     * Returns true from the request until either notification removes the entry.
     */
    public boolean isSspDownloading(SspAdvert data) {
        String url = getSspAssetUrl(data);
        if (url == null) return false;
        return callbacksByUrl.containsKey(url);
    }

    /**
     * Only the callback is removed. The entry stays, so the download continues and
     * isSspDownloading still reports true.
     */
    public void removeCallback(SspAdvert data, SspAssetLoadCallback callback) {
        String url = getSspAssetUrl(data);
        if (url == null || !URLUtil.isValidUrl(url)) {
            return;
        }

        if (!callbacksByUrl.containsKey(url)) {
            return;
        }
        List<SspAssetLoadCallback> callbacks = callbacksByUrl.get(url);

        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }
}
