/*
 * Serves previews for a PDF document, creating one Pdf on first use and caching both the page
 * count and a single rendered bitmap on the instance. The first loadPageCount asks the Pdf through
 * a callback and stores the answer, and later calls reply at once with the stored count.
 * renderPage follows the same pattern for the bitmap, and every bitmap it reports carries rotation
 * 0.
 */
package preview;

import android.content.Context;
import android.graphics.Bitmap;

import net.melviren.android.capture.document.PdfDocument;
import net.melviren.android.capture.internal.pdf.Pdf;

import app.bundle.ImageInput;
import id.ResultCallback;

class PdfDocumentLoader implements DocumentLoader {

    private final PdfDocument document;
    /**
     * Created on first use by getPdf and reused for every later call on this loader.
     */
    private Pdf pdf;
    /**
     * -1 marks an unknown count; once the Pdf reports any other value, later calls skip the
     * lookup.
     */
    private int pageCount = -1;
    /**
     * Holds the first successfully rendered page; this class never clears it.
     */
    private Bitmap bitmap;

    PdfDocumentLoader(final PdfDocument document) {
        this.document = document;
    }

    private Pdf getPdf() {
        if (pdf != null) {
            return pdf;
        }
        return pdf = Pdf.a(document);
    }

    @Override
    public void loadPageCount(final Context context, final ResultCallback<Integer, Exception> callback) {
        final Pdf pdf = getPdf();
        // Two calls made before the first answer both see -1 and both query the Pdf; each callback
        // still receives its own result.
        if (pageCount == -1) {
            pdf.e(context, new ResultCallback<Integer, Exception>() {
                @Override
                public void onSuccess(final Integer pageCount) {
                    // Stored before notifying, so a loadPageCount made from within the callback
                    // gets the cached value directly.
                    PdfDocumentLoader.this.pageCount = pageCount;
                    callback.onSuccess(pageCount);
                }

                @Override
                public void onCancelled() {
                    // Cancellation and errors leave pageCount at -1, so the next call queries
                    // again.
                    callback.onCancelled();
                }

                @Override
                public void onError(final Exception exc) {
                    callback.onError(exc);
                }
            });
        } else {
            callback.onSuccess(pageCount);
        }
    }

    @Override
    public void renderPage(final Context context, final ImageInput imageInput, final BitmapCallback callback) {
        final Pdf pdf = getPdf();
        // Once a bitmap has been stored, it is returned directly without calling h again.
        if (bitmap == null) {
            pdf.h(imageInput, context, new ResultCallback<Bitmap, Exception>() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    PdfDocumentLoader.this.bitmap = bitmap;
                    callback.onBitmap(bitmap, 0);
                }

                @Override
                public void onCancelled() {
                    // Cancellation and errors leave bitmap null, so the next render tries again.
                    callback.onBitmap(null, 0);
                }

                @Override
                public void onError(final Exception exc) {
                    callback.onBitmap(null, 0);
                }
            });
        } else {
            callback.onBitmap(bitmap, 0);
        }
    }
}
