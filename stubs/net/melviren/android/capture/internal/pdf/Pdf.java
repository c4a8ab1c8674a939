package net.melviren.android.capture.internal.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import app.bundle.ImageInput;
import id.ResultCallback;
import net.melviren.android.capture.document.PdfDocument;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): a PDF document's page
 * count and its first page rendered to a bitmap, through the platform's PDF renderer.
 */
public class Pdf {
    private final PdfDocument mDocument;

    private Pdf(PdfDocument document) {
        mDocument = document;
    }

    public static Pdf a(PdfDocument document) {
        return new Pdf(document);
    }

    public void e(Context context, ResultCallback<Integer, Exception> callback) {
        try (PdfRenderer renderer = open()) {
            callback.onSuccess(renderer.getPageCount());
        } catch (IOException | RuntimeException e) {
            callback.onError(e);
        }
    }

    /** Renders the first page, white behind it, at the size that {@code imageInput} gives. */
    public void h(ImageInput imageInput, Context context, ResultCallback<Bitmap, Exception> callback) {
        try (PdfRenderer renderer = open(); PdfRenderer.Page page = renderer.openPage(0)) {
            Bitmap bitmap = Bitmap.createBitmap(imageInput.width, imageInput.height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            callback.onSuccess(bitmap);
        } catch (IOException | RuntimeException e) {
            callback.onError(e);
        }
    }

    private PdfRenderer open() throws IOException {
        return new PdfRenderer(ParcelFileDescriptor.open(mDocument.file(), ParcelFileDescriptor.MODE_READ_ONLY));
    }
}
