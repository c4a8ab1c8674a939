package net.melviren.android.capture.internal.camera.photo;

import android.graphics.Bitmap;

/** Stand-in for the document-capture SDK (outside code that can't be had): a decoded picture. */
public class Photo {
    private final Bitmap mBitmap;

    public Photo(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap o() {
        return mBitmap;
    }
}
