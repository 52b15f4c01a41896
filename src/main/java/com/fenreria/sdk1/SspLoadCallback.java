/*
 * Handles the ad request's response for the rewarded-video cache manager. A valid "ssp" advert
 * with a video URL is stored on the manager, and the load succeeds at once if the video is already
 * in the disk cache, or otherwise after SspAssetCache downloads it through SspDownloadCallback.
 * Other responses, request failures and network errors become load failures with an error code,
 * and each path clears the manager's loading flag.
 */
package com.fenreria.sdk1;

import app.sdk.internal.core.net.request.ResultHandler;

import android.content.Context;
import android.text.TextUtils;

import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.bean.AdvertData;
import com.fenreria.sdk.core.bean.SspAdvert;
import com.fenreria.sdk.core.bean.asset.AdAsset;
import com.fenreria.sdk.core.bean.asset.RewardedVideo1AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo2AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo3AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo4AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideoAdObject;
import com.fenreria.sdk.core.cache.SspAssetCache;
import com.fenreria.sdk.core.cache.URLDiskCache;
import com.fenreria.sdk.core.net.base.RequestCallback;
import com.fenreria.sdk.rewardedvideo.RewardAdError;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheManager;

import java.io.File;

public class SspLoadCallback implements RequestCallback<AdvertData> {

    public final RewardedVideoCacheManager cacheManager;

    public SspLoadCallback(RewardedVideoCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    public void onSuccessed(AdvertData advertData) {
        if (advertData != null) {
            // Only a non-null response of type "ssp" with an ad object is accepted; any other
            // shape fails with 5003.
            if ("ssp".equals(advertData.getType())) {
                if (advertData.getAdObject() != null) {
                    URLDiskCache cache = URLDiskCache.getInstance(FenreRiaSdk.getInstance().getContext());
                    AdAsset.Video video = getVideo(advertData);
                    // An ad object outside the five known rewarded-video types has no video, so it
                    // also fails here.
                    if (video == null || TextUtils.isEmpty(video.getUrl())) {
                        cacheManager.notifyLoadFailure(new RewardAdError(5003, "video is null"));
                    } else {
                        // advertData and loadTime are set before the file check, so the manager
                        // holds the new advert while its video is still downloading.
                        cacheManager.advertData = advertData;
                        cacheManager.loadTime = System.currentTimeMillis();

                        String videoUrl = video.getUrl();
                        File cacheFile = cache.loadCacheFile(videoUrl);
                        if (cacheFile == null) {
                            // 视频未缓存，先下载
                            SspAdvert advert = (SspAdvert) advertData;
                            Context context = FenreRiaSdk.getInstance().getContext();
                            if (context != null) {
                                SspAssetCache.getInstance().downloadSspAdvert(context, advert, new SspDownloadCallback(cacheManager));
                            }
                        } else {
                            cacheManager.notifyLoadSuccess();
                        }
                    }
                } else {
                    cacheManager.notifyLoadFailure(new RewardAdError(5003, "Data format is not standardized"));
                }
            } else {
                cacheManager.notifyLoadFailure(new RewardAdError(5003, "Data format is not standardized"));
            }
        } else {
            cacheManager.notifyLoadFailure(new RewardAdError(5003, "Data format is not standardized"));
        }

        // Cleared after whichever branch ran, including the one that only starts a download.
        cacheManager.loading = false;
    }

    @Override
    public void onFailed(int code, String errorMessage, String extra) {
        cacheManager.loading = false;
        // PARSE_ERROR is checked first, so it maps to 5003 whatever its value. Other positive
        // codes pass through with their message (404 stays 404), while zero or negative codes
        // become 5005 (-1 gives "Request Error: -1").
        if (code == ResultHandler.PARSE_ERROR) {
            cacheManager.notifyLoadFailure(new RewardAdError(5003, "Request Error: " + code));
        } else if (code > 0) {
            cacheManager.notifyLoadFailure(new RewardAdError(code, errorMessage));
        } else {
            cacheManager.notifyLoadFailure(new RewardAdError(5005, "Request Error: " + code));
        }
    }

    @Override
    public void onError() {
        cacheManager.loading = false;
        cacheManager.notifyLoadFailure(new RewardAdError(5006, "Network error."));
    }

    /**
     * Reads the video from whichever of the five rewarded-video object types the advert holds, or
     * returns null for any other type.
     */
    private AdAsset.Video getVideo(AdvertData advertData) {
        AdAsset.Video video;
        if (advertData.getAdObject() instanceof RewardedVideoAdObject) {
            video = ((RewardedVideoAdObject) advertData.getAdObject()).getVideo();
        } else if (advertData.getAdObject() instanceof RewardedVideo1AdObject) {
            video = ((RewardedVideo1AdObject) advertData.getAdObject()).getVideo();
        } else if (advertData.getAdObject() instanceof RewardedVideo2AdObject) {
            video = ((RewardedVideo2AdObject) advertData.getAdObject()).getVideo();
        } else if (advertData.getAdObject() instanceof RewardedVideo3AdObject) {
            video = ((RewardedVideo3AdObject) advertData.getAdObject()).getVideo();
        } else if (advertData.getAdObject() instanceof RewardedVideo4AdObject) {
            video = ((RewardedVideo4AdObject) advertData.getAdObject()).getVideo();
        } else {
            video = null;
        }
        return video;
    }

}
