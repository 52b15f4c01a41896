/*
 * Callback of a bitmap load, told either the decoded Bitmap or that it failed.
 */
package com.fenreria.sdk.core.image;

import android.graphics.Bitmap;

public interface BitmapDataCallback {
    void onResult(Bitmap bitmap);

    void onFailure();
}
