/*
 * Callback-based contract for learning a document's page count and obtaining a bitmap for a page.
 */
package preview;

import android.content.Context;
import android.graphics.Bitmap;

import app.bundle.ImageInput;
import id.ResultCallback;

public interface DocumentLoader {

    void loadPageCount(Context context, ResultCallback<Integer, Exception> resultCallback);

    void renderPage(Context context, ImageInput imageInput, BitmapCallback bitmapCallback);


    /**
     * Receives the bitmap and a rotation; the loaders shown report failure or cancellation as a
     * null bitmap with rotation 0.
     */
    interface BitmapCallback {

        void onBitmap(Bitmap bitmap, int rotation);
    }
}
