/*
 * Serves previews for an image document: the page count is always reported as 1, and renderPage
 * branches on the boolean from net.melviren.android.capture.a_2.u(). When true, every render goes
 * through fetchPhoto and nothing is cached; otherwise the first render loads through
 * DocumentPhotoTask and keeps the result in cachedPhoto, so later renders answer at once. Failures
 * and cancellations reach the caller as a null bitmap with rotation 0, and document.Z() supplies
 * the rotation on success.
 */
package preview;

import android.content.Context;

import net.melviren.android.capture.document.ImageDocument;
import net.melviren.android.capture.internal.camera.photo.Photo;

import app.bundle.ImageInput;
import id.ResultCallback;
import photo.DocumentPhotoTask;

class ImageDocumentLoader implements DocumentLoader {

    private final ImageDocument document;
    /**
     * Written only on the DocumentPhotoTask path after a successful load; the fetchPhoto path
     * neither reads nor writes it.
     */
    private Photo cachedPhoto;

    ImageDocumentLoader(final ImageDocument document) {
        this.document = document;
    }

    @Override
    public void loadPageCount(final Context context, final ResultCallback<Integer, Exception> callback) {
        // Image documents always have a single page
        callback.onSuccess(1);
    }

    @Override
    public void renderPage(final Context context, final ImageInput imageInput, final BitmapCallback callback) {
        // When this returns true, cachedPhoto is bypassed entirely, so repeated renders each start
        // a new request.
        if (net.melviren.android.capture.a_2.u()) {
            fetchPhoto(context, callback);
        } else {
            // If a second render arrives before the first load completes, it also sees null and
            // starts its own DocumentPhotoTask; the later success overwrites cachedPhoto.
            if (cachedPhoto == null) {
                loadPhotoAsync(callback);
            } else {
                callback.onBitmap(cachedPhoto.o(), document.Z());
            }
        }
    }

    private void loadPhotoAsync(final BitmapCallback callback) {
        new DocumentPhotoTask(new ResultCallback<Photo, Exception>() {
            @Override
            public void onSuccess(final Photo photo) {
                // Stored before invoking the callback, so a render triggered from inside onBitmap
                // already takes the cached branch.
                cachedPhoto = photo;
                callback.onBitmap(cachedPhoto.o(), document.Z());
            }

            @Override
            public void onCancelled() {
                // Cancellation and error both leave cachedPhoto null, so the next render tries the
                // load again.
                callback.onBitmap(null, 0);
            }

            @Override
            public void onError(final Exception exc) {
                callback.onBitmap(null, 0);
            }
        }).execute(document);
    }

    private void fetchPhoto(final Context context, final BitmapCallback callback) {
        net.melviren.android.capture.a_2.r().v()
                .g()
                .p(context, document, new ResultCallback<Photo, Exception>() {
                    @Override
                    public void onSuccess(final Photo photo) {
                        // No caching on this path: the photo is used for this one callback and
                        // then dropped.
                        callback.onBitmap(photo.o(), document.Z());
                    }

                    @Override
                    public void onCancelled() {
                        callback.onBitmap(null, 0);
                    }

                    @Override
                    public void onError(final Exception exc) {
                        callback.onBitmap(null, 0);
                    }
                });
    }
}
