/*
 * Builds its views in code, reads the ad from the RewardedVideoCacheManager singleton and the
 * URLs, type, video and cover from the intent, then plays the video with MediaPlayer onto a
 * TextureView. Playback events go to every show callback registered with the manager and to the
 * stats helper, and playback start also reports the impression trackers. The close control is
 * shown by a delayed post, by completion or by a play error. close runs once: it clears the
 * manager, reports closed and finishes. onDestroy releases the player and also calls close, so
 * closed is reported however the activity ends.
 */
package com.fenreria.sdk.rewardedvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenreria.sdk.core.AdTrackersManager;
import com.fenreria.sdk.core.bean.AdvertData;
import com.fenreria.sdk.core.chrometabs.ChromeTabsManager;
import com.fenreria.sdk.core.image.ImageLoader;
import com.fenreria.sdk.core.stat.StatsEvent;
import com.fenreria.sdk.core.stat.StatsHelper;
import com.fenreria.sdk.rewardedvideo.event.RewardedVideoAssetClickEvent;
import com.fenreria.sdk.rewardedvideo.event.RewardedVideoCompleteEvent;
import com.fenreria.sdk.rewardedvideo.event.RewardedVideoStartPlayEvent;
import com.fenreria.sdk1.SspImageCallback;

/**
 * Plays the cached video of the manager's ad full screen and tells the manager's show callbacks,
 * always with the manager's advertData. The close control appears after the interval or at the end;
 * at the end the cover takes the video's place.
 */
public class SspRewardVideoShowActivity extends Activity implements TextureView.SurfaceTextureListener {
    /**
     * Intent extra keys shared with RewardedVideoCacheActivity.createIntent; both sides must use
     * the same strings.
     */
    public static final String EXTRA_PAGE_URL = "page_url";
    public static final String EXTRA_LANDING_URL = "landing_url";
    public static final String EXTRA_ADM_TYPE = "adm_type";
    public static final String EXTRA_VIDEO_URI = "video_uri";
    public static final String EXTRA_COVER = "cover";
    public static final String EXTRA_INTERVAL = "interval";

    public AdvertData advertData;
    public TextureView textureView;
    public ImageView imageView;
    public Button closeButton;
    public MediaPlayer mediaPlayer;
    public String pageUrl;
    public String landingUrl;
    public String admType;
    public String cover;
    /**
     * Set by the first close, so later calls, such as the one from onDestroy, return at once.
     */
    public boolean closed;
    // ImageLoader holds its callback weakly, so the activity keeps it.
    public SspImageCallback imageCallback;
    /**
     * Main-looper handler for the delayed close-button post; onDestroy removes everything queued
     * on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardedVideoCacheManager manager = RewardedVideoCacheManager.getInstance();
        // Taken from the manager, not the intent, so every callback passes the manager's own
        // object; it may be null, which sid and the tracker loop allow for.
        advertData = manager.advertData;
        Intent intent = getIntent();
        pageUrl = intent.getStringExtra(EXTRA_PAGE_URL);
        landingUrl = intent.getStringExtra(EXTRA_LANDING_URL);
        // An empty or missing landing extra falls back to the advert's landing URL.
        if (TextUtils.isEmpty(landingUrl) && advertData != null) {
            landingUrl = advertData.getLandingUrl();
        }
        admType = intent.getStringExtra(EXTRA_ADM_TYPE);
        cover = intent.getStringExtra(EXTRA_COVER);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        textureView = new TextureView(this);
        root.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        imageView = new ImageView(this);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(v -> close());
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // A tap anywhere on the root, including over the video, counts as an ad click; the close
        // button takes its own taps.
        root.setOnClickListener(v -> onAdClick());
        setContentView(root);
        // The texture only becomes available once the window is attached, after onCreate, and by
        // then play has created the player.
        textureView.setSurfaceTextureListener(this);

        // The interval extra is in seconds, so 5 posts showClose after 5000 ms; a missing extra
        // defaults to 0 and the button appears on the next looper pass.
        handler.postDelayed(this::showClose, intent.getIntExtra(EXTRA_INTERVAL, 0) * 1000L);
        play(intent.getStringExtra(EXTRA_VIDEO_URI));
    }

    /**
     * Playback starts once prepared; the picture follows when the surface is there.
     */
    public void play(String videoUri) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this::onVideoStart);
        mediaPlayer.setOnCompletionListener(mp -> onVideoComplete());
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onPlayError(what);
            return true;
        });
        try {
            mediaPlayer.setDataSource(this, Uri.parse(videoUri));
            // Preparation is asynchronous and onVideoStart runs from the prepared listener; a bad
            // URI or data source lands in the catch and reports -1.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onPlayError(-1);
        }
    }

    public void onVideoStart(MediaPlayer player) {
        player.start();
        // Showed is reported only after preparation succeeds, not when the activity opens.
        for (RewardedVideoCacheManager.AdShowCallback callback : showCallbacks()) {
            callback.onRewardedAdShowed(advertData);
        }
        StatsHelper.asyncInsertStat(new StatsEvent[]{new RewardedVideoStartPlayEvent(sid(), admType, pageUrl, landingUrl)});
        // Each impression tracker's URL list is reported as one batch, and trackers with no URLs
        // are skipped.
        AdvertData.AdImpTracker[] impTrackers = advertData == null ? null : advertData.getImptrackers();
        if (impTrackers != null) {
            for (AdvertData.AdImpTracker tracker : impTrackers) {
                if (tracker.getUrls() != null) {
                    AdTrackersManager.getInstance().reportTrackers(tracker.getUrls());
                }
            }
        }
    }

    public void onVideoComplete() {
        for (RewardedVideoCacheManager.AdShowCallback callback : showCallbacks()) {
            callback.onRewardedAdCompleted(advertData);
        }
        StatsHelper.asyncInsertStat(new StatsEvent[]{new RewardedVideoCompleteEvent(sid(), admType, 0L, pageUrl, landingUrl)});
        // Completion shows the close control even if the interval has not yet passed.
        showClose();
        // With a cover, the image is loaded through the callback kept in imageCallback; without
        // one, nothing replaces the video.
        if (!TextUtils.isEmpty(cover)) {
            imageCallback = new SspImageCallback(this);
            ImageLoader.loadImage(this, cover, 0, 0, imageCallback);
        }
    }

    public void onPlayError(int what) {
        for (RewardedVideoCacheManager.AdShowCallback callback : showCallbacks()) {
            // Each callback gets a new error with code 5012 and the player's what value, or -1
            // when setup failed.
            callback.onRewardedAdShowError(advertData, new RewardAdError(5012, "Play Video Error: " + what));
        }
        // The player is not released here; onDestroy does that.
        showClose();
    }

    public void onAdClick() {
        for (RewardedVideoCacheManager.AdShowCallback callback : showCallbacks()) {
            callback.onRewardedAdClick(advertData);
        }
        StatsHelper.asyncInsertStat(new StatsEvent[]{new RewardedVideoAssetClickEvent(
                RewardedVideoAssetClickEvent.RewardedVideoClickArea.ALL, sid(), 0L, pageUrl, landingUrl, admType)});
        // The click is always reported, but the browser opens only when a landing URL exists.
        if (!TextUtils.isEmpty(landingUrl)) {
            ChromeTabsManager.getInstance(this).launchUrl(this, landingUrl);
        }
    }

    public void showClose() {
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * The ad is cleared before the closed call, so a load started from it asks for a new ad.
     */
    public void close() {
        // onDestroy calls close again after finish, and this guard stops that second run.
        if (closed) {
            return;
        }
        closed = true;
        RewardedVideoCacheManager manager = RewardedVideoCacheManager.getInstance();
        // The showing flag is reset together with the clear, before any callback runs.
        manager.showing = false;
        manager.clear();
        for (RewardedVideoCacheManager.AdShowCallback callback : showCallbacks()) {
            callback.onRewardedAdClosed(advertData);
        }
        // finish leads to onDestroy, whose close call then stops at the guard.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the close control is visible, so the video cannot be left early
        // this way.
        if (closeButton.getVisibility() == View.VISIBLE) {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending showClose post so it cannot touch a destroyed view.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Covers the activity being destroyed without the close button being pressed; closed is
        // still reported once.
        close();
        super.onDestroy();
    }

    public RewardedVideoCacheManager.AdShowCallback[] showCallbacks() {
        // A copy, since the closed call removes the callback.
        return RewardedVideoCacheManager.getInstance().showCallbacks.toArray(new RewardedVideoCacheManager.AdShowCallback[0]);
    }

    public String sid() {
        // Null when the manager held no advert.
        return advertData == null ? null : advertData.getSid();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            // Wraps the texture in a new Surface each time the texture becomes available.
            mediaPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
