package photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import id.ResultCallback;
import net.melviren.android.capture.document.ImageDocument;
import net.melviren.android.capture.internal.camera.photo.Photo;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): decodes an image
 * document's picture on a background thread and answers on the main thread.
 */
public class DocumentPhotoTask {
    private final ResultCallback<Photo, Exception> mCallback;

    public DocumentPhotoTask(ResultCallback<Photo, Exception> callback) {
        mCallback = callback;
    }

    public void execute(ImageDocument document) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            byte[] data = document.getData();
            Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
            if (bitmap == null) {
                main.post(() -> mCallback.onError(new IllegalStateException("The picture cannot be decoded")));
            } else {
                main.post(() -> mCallback.onSuccess(new Photo(bitmap)));
            }
        }, "DocumentPhotoTask").start();
    }
}
