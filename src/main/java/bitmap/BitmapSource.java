/*
 * Bitmap source contract: it reports readiness and a count, and loads the count or a bitmap
 * through result callbacks.
 */
package bitmap;

import android.graphics.Bitmap;

import id.ResultCallback;

import app.bundle.ImageInput;

public interface BitmapSource {
    boolean isReady();

    int getCount();

    void loadCount(ResultCallback<Integer, Exception> callback);

    void loadBitmap(ImageInput params, ResultCallback<Bitmap, Exception> callback);
}
