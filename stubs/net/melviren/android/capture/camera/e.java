package net.melviren.android.capture.camera;

import net.melviren.android.capture.Document;
import net.melviren.android.capture.GiniCaptureError;
import net.melviren.android.capture.document.GiniCaptureMultiPageDocument;
import net.melviren.android.capture.document.QRCodeDocument;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): what the camera screen
 * hands on to the app.
 */
public interface e {

    void onDocumentAvailable(Document document);

    void onProceedToMultiPageReviewScreen(GiniCaptureMultiPageDocument document);

    /** The app accepts an imported document through the callback before the camera hands it on. */
    void onCheckImportedDocument(Document document, a callback);

    void onQRCodeAvailable(QRCodeDocument document);

    void onError(GiniCaptureError error);

    interface a {
        /** The document may go on. */
        void a();
    }
}
