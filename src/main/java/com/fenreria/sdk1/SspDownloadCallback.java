/*
 * Turns the result of an SSP video download into a load outcome on the rewarded-video cache
 * manager.
 */
package com.fenreria.sdk1;

import com.fenreria.sdk.core.cache.SspAssetCache;
import com.fenreria.sdk.rewardedvideo.RewardAdError;
import com.fenreria.sdk.rewardedvideo.RewardedVideoCacheManager;

import java.io.File;

public class SspDownloadCallback implements SspAssetCache.SspAssetLoadCallback {

    public final RewardedVideoCacheManager cacheManager;

    public SspDownloadCallback(RewardedVideoCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    public void onSuccess(String videoUrl, String cacheFilePath) {
        // A reported success whose path has no file on disk becomes failure 5007.
        if (new File(cacheFilePath).exists()) {
            cacheManager.notifyLoadSuccess();
        } else {
            cacheManager.notifyLoadFailure(new RewardAdError(5007, "Cache Video Error."));
        }
    }

    @Override
    public void onError(String videoUrl) {
        // Download errors map to 5008, and the URL is not used.
        cacheManager.notifyLoadFailure(new RewardAdError(5008, "Download Video Error."));
    }

}
