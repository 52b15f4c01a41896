package com.fenreria.sdk.rewardedvideo;

import android.content.Context;
import android.content.Intent;

import com.fenreria.sdk.core.bean.AdvertData;

/**
 * The show activity for a cached video. The advert is the manager's advertData, which the activity
 * reads from the manager so that its callbacks pass that same object.
 */
public class RewardedVideoCacheActivity extends SspRewardVideoShowActivity {
    public static Intent createIntent(Context context, String pageUrl, String landingUrl, String admType,
                                      String videoUri, String cover, int interval, AdvertData advert) {
        Intent intent = new Intent(context, RewardedVideoCacheActivity.class);
        intent.putExtra(EXTRA_PAGE_URL, pageUrl);
        intent.putExtra(EXTRA_LANDING_URL, landingUrl);
        intent.putExtra(EXTRA_ADM_TYPE, admType);
        intent.putExtra(EXTRA_VIDEO_URI, videoUri);
        intent.putExtra(EXTRA_COVER, cover);
        intent.putExtra(EXTRA_INTERVAL, interval);
        return intent;
    }
}
