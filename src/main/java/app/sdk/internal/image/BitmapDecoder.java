/*
 * Decodes an image file into a Bitmap sized by the given width and height, as the source of a
 * Single. A null result from BitmapUtil.decodeUri becomes an error, so subscribers get either a
 * bitmap or a failure and never a null value.
 */
package app.sdk.internal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenreria.sdk.core.utils.BitmapUtil;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;

public final class BitmapDecoder implements SingleOnSubscribe<Bitmap> {
    public final File file;
    public final Context context;
    public final int width;
    public final int height;

    public BitmapDecoder(File file, Context context, int width, int height) {
        this.file = file;
        this.context = context;
        this.width = width;
        this.height = height;
    }

    @Override
    public void subscribe(SingleEmitter<Bitmap> emitter) {
        Uri uri = Uri.fromFile(file);
        Bitmap bitmap = BitmapUtil.decodeUri(context, uri, width, height);
        if (null != bitmap) {
            emitter.onSuccess(bitmap);
        } else {
            emitter.onError(new Throwable("null"));
        }
    }
}
