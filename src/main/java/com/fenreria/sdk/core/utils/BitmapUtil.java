package com.fenreria.sdk.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class BitmapUtil {
    /**
     * Decodes the image, halving it while it stays at least the requested size; a width or height
     * of 0 sets no limit. Null when it cannot be read.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int requestWidth, int requestHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            if (requestWidth > 0 && requestHeight > 0) {
                while (options.outWidth / (sampleSize * 2) >= requestWidth
                        && options.outHeight / (sampleSize * 2) >= requestHeight) {
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
