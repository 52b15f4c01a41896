/*
 * Loads a bitmap for a URL. If a cached file exists it is decoded from the URL disk cache;
 * otherwise the image is downloaded, cached and then decoded. A failed cache decode falls back to
 * a download, while a failed download reports failure to the callback. Decoding and I/O run on io
 * threads, and results arrive on the main thread, where deliver gives the bitmap to the callback
 * or sets it on the image view. Both targets are weak references that callers assign after
 * construction.
 */
package app.sdk.internal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenreria.sdk.core.cache.SspAssetCache;
import com.fenreria.sdk.core.cache.URLDiskCache;
import com.fenreria.sdk.core.image.BitmapDataCallback;
import com.fenreria.sdk.core.net.base.HttpObservables;
import com.fenreria.sdk.core.net.http.Http;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.ref.WeakReference;

public class BitmapLoader {

    public final Context context;
    public final String url;
    public final int width;
    public final int height;

    /**
     * deliver checks this before imageView. When both are set, only the callback path is taken,
     * even if its referent has already been collected.
     */
    public WeakReference<BitmapDataCallback> callback;
    public WeakReference<ImageView> imageView;

    public BitmapLoader(Context context, String url, int width, int height) {
        // The application context is kept so that an activity context passed in is not held by
        // these long-running loads.
        this.context = context.getApplicationContext();
        this.url = url;
        this.width = width;
        this.height = height;
    }

    private void onCacheError(Throwable throwable) {
        throwable.printStackTrace();
        // A cache file that exists but cannot be decoded triggers a fresh download.
        download();
    }
    private void onDownloadError(Throwable throwable) {
        throwable.printStackTrace();
        // Without a callback, download failures are only printed and the image view is left
        // unchanged.
        if (this.callback != null) {
            BitmapDataCallback cb = this.callback.get();
            if (null != cb) {
                cb.onFailure();
            }
        }
    }

    public void load() {
        URLDiskCache cache = URLDiskCache.getInstance(context);
        File file = new File(cache.getCacheDir(), URLDiskCache.convertUrlToFilename(this.url));

        if (file.exists()) {
            decodeFromFile(file.getAbsolutePath());
        } else {
            download();
        }
    }

    public final void download() {
        final URLDiskCache cache = URLDiskCache.getInstance(context);
        // The body is first streamed to a .tmp file beside the cache entry, so a partial download
        // never sits under the cache filename that load() checks for.
        final String tmpFile = new File(cache.getCacheDir(), URLDiskCache.convertUrlToFilename(url) + ".tmp").getAbsolutePath();

        Single
                .create(HttpObservables.getStream(url))
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Http.HttpResult<InputStream>, SingleSource<File>>() {
                    @Override
                    public SingleSource<File> apply(final Http.HttpResult<InputStream> httpResult) throws Exception {
                        // Any status other than 200 ends the chain with an error, which routes to
                        // onDownloadError.
                        if (HttpURLConnection.HTTP_OK == httpResult.code) {
                            return Single.create(SspAssetCache.stream2File(httpResult.data, tmpFile))
                                    .map(new Function<File, File>() {
                                        @Override
                                        public File apply(File file) throws Exception {
                                            // The file returned by setURLDownloaded is the one the
                                            // next step decodes.
                                            return storeFile(cache, file);
                                        }
                                    })
                                    .subscribeOn(Schedulers.io());
                        }
                        return Single.error(new Throwable(""));
                    }
                })
                .flatMap(new Function<File, SingleSource<Bitmap>>() {
                    @Override
                    public SingleSource<Bitmap> apply(File file) throws Exception {
                        return Single.create(new BitmapDecoder(file, context, width, height))
                                .subscribeOn(Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliver, this::onDownloadError);
    }

    private File storeFile(URLDiskCache cache, File file) {
        return cache.setURLDownloaded(url, file);
    }

    public final void decodeFromFile(String path) {
        Single.create(new BitmapDecoder(new File(path), context, width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliver, this::onCacheError);
    }

    /**
     * This runs on the main thread, which setImageBitmap requires.
     */
    public final void deliver(Bitmap bitmap) {
        if (null != this.callback) {
            BitmapDataCallback cb = this.callback.get();
            if (null != cb) {
                cb.onResult(bitmap);
            }
        } else if (null != this.imageView) {
            ImageView target = this.imageView.get();
            if (null != target) {
                target.setImageBitmap(bitmap);
            }
        }
    }
}
