/*
 * Starts image loads through BitmapLoader: each call builds a fresh loader for one URL and
 * requested size, attaches its target (a data callback or an ImageView) as a weak reference, then
 * calls load.
 */
package com.fenreria.sdk.core.image;

import app.sdk.internal.image.BitmapLoader;

import android.content.Context;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoader {

    /**
     * 获取bitmap的流数据
     */
    public static void loadImage(Context context, String url, int requestWidth, int requestHeight, BitmapDataCallback callback) {
        BitmapLoader bitmapLoader = new BitmapLoader(context, url, requestWidth, requestHeight);
        // Held only weakly, so the caller must keep its own strong reference to the callback for
        // as long as it wants the result.
        bitmapLoader.callback = new WeakReference<>(callback);
        bitmapLoader.load();
    }

    /**
     * 显示默认大小图片
     */
    public static void displayImage(final ImageView imageView, String url) {
        // Passes 0 for both sizes; how a zero size is read is up to BitmapLoader.
        displayImage(imageView, url, 0, 0);
    }
    /**
     * 显示imageview适配大小图片
     */
    public static void displayImage(final ImageView imageView, String url, int requestWidth, int requestHeight) {
        BitmapLoader bitmapLoader = new BitmapLoader(imageView.getContext(), url, requestWidth, requestHeight);
        bitmapLoader.imageView = new WeakReference<>(imageView);
        bitmapLoader.load();
    }


}
