package bitmap;

import android.graphics.Bitmap;

import callback.ResultCallback;

import model.RenderParams;

public interface BitmapSource {
    boolean isReady();

    int getCount();

    void loadCount(ResultCallback<Integer, Exception> callback);

    void loadBitmap(RenderParams params, ResultCallback<Bitmap, Exception> callback);
}
