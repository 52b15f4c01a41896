/*
 * Tests ImageLoader against AdServer, with a Recorder standing in for BitmapDataCallback. The
 * first loadImage downloads the image into URLDiskCache. The second load and displayImage must
 * both be served from that cache, which the server's hit count of one for the path proves. A
 * failed download must reach onFailure.
 */
package com.fenreria.sdk.core.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.widget.ImageView;

import adserver.AdServer;

import com.fenreria.sdk.SdkHarness;
import com.fenreria.sdk.core.cache.URLDiskCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    /**
     * Keeps every bitmap delivered, in order, and counts failures, so await conditions can poll
     * both.
     */
    static class Recorder implements BitmapDataCallback {
        final List<Bitmap> results = new ArrayList<>();
        int failures;

        @Override public void onResult(Bitmap bitmap) { results.add(bitmap); }
        @Override public void onFailure() { failures++; }
    }

    @Rule
    public final SdkHarness sdk = new SdkHarness();

    @Test
    public void downloadsOnceIntoTheDiskCacheThenServesFromIt() {
        // A random path means no earlier request has counted toward AdServer.hits for it.
        String path = "/assets/cover-" + UUID.randomUUID() + ".png";
        String url = "https://apia.sdkhost.example" + path;
        Recorder recorder = new Recorder();

        ImageLoader.loadImage(SdkHarness.app(), url, 0, 0, recorder);
        // The test waits for the first result before loading again, so the second load finds the
        // file already cached.
        SdkHarness.await(() -> recorder.results.size() == 1);
        assertNotNull(URLDiskCache.getInstance(SdkHarness.app()).loadCacheFile(url));
        ImageLoader.loadImage(SdkHarness.app(), url, 0, 0, recorder);
        ImageView view = new ImageView(SdkHarness.app());
        ImageLoader.displayImage(view, url);
        SdkHarness.await(() -> recorder.results.size() == 2 && view.getDrawable() != null);

        assertEquals(64, recorder.results.get(0).getWidth());
        // One hit means the second loadImage and displayImage both read from the disk cache and
        // made no new request.
        assertEquals(1, AdServer.hits(path));
    }

    @Test
    public void aFailedDownloadReachesTheCallback() {
        Recorder recorder = new Recorder();

        // The server has no such asset, so the loader must report exactly one failure rather than
        // a bitmap.
        ImageLoader.loadImage(SdkHarness.app(), "https://apia.sdkhost.example/assets/missing.png", 0, 0, recorder);

        SdkHarness.await(() -> recorder.failures == 1);
    }
}
