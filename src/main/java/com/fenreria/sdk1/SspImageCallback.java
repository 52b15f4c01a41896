/*
 * Once an image for the reward video show activity arrives, reports the ad's impression trackers,
 * hides the activity's texture view and shows the bitmap in its image view, scaled to the screen
 * width.
 */
package com.fenreria.sdk1;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.fenreria.sdk.core.AdTrackersManager;
import com.fenreria.sdk.core.bean.AdvertData;
import com.fenreria.sdk.core.image.BitmapDataCallback;
import com.fenreria.sdk.rewardedvideo.SspRewardVideoShowActivity;

public class SspImageCallback implements BitmapDataCallback {

    public final SspRewardVideoShowActivity activity;

    public SspImageCallback(SspRewardVideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Impressions are sent only for a non-null bitmap, once for each image delivered, before
        // the views change.
        AdvertData.AdImpTracker[] impTrackers = activity.advertData.getImptrackers();
        if (impTrackers != null) {

            for (AdvertData.AdImpTracker tracker : impTrackers) {
                String[] urls = tracker.getUrls();
                if (urls != null) {
                    AdTrackersManager.getInstance().reportTrackers(urls);
                }
            }
        }
        if (activity.textureView != null) {
            activity.textureView.setVisibility(View.GONE);
        }

        // The size check avoids dividing by a zero width. Example on a 1080x1920 screen: a 640x480
        // bitmap gets height 480/640*1080 = 810, while a 400x1000 bitmap would need 2700 and is
        // clamped to 1920.
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // 按屏幕宽度等比缩放，高度不超过屏幕高度
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.imageView.getLayoutParams();
            layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = (int) (((float) bitmap.getHeight() / (float) bitmap.getWidth()) * layoutParams.width);
            layoutParams.height = height > activity.getResources().getDisplayMetrics().heightPixels ? activity.getResources().getDisplayMetrics().heightPixels : height;
            activity.imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onFailure() {

    }
}
