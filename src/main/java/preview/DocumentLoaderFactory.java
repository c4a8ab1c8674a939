/*
 * Picks a DocumentLoader implementation from a document's type and casts the document to the
 * matching subclass.
 */
package preview;

import net.melviren.android.capture.Document;
import net.melviren.android.capture.document.ImageDocument;
import net.melviren.android.capture.document.PdfDocument;

public final class DocumentLoaderFactory {

    public static DocumentLoader create(final Document gd) {
        switch (gd.getType()) {
            case IMAGE:
                return new ImageDocumentLoader((ImageDocument) gd);
            case PDF:
                return new PdfDocumentLoader((PdfDocument) gd);
        }
        // Reached for any type other than IMAGE or PDF; a null getType() would instead throw
        // NullPointerException from the switch.
        throw new IllegalArgumentException("Unknown document type");
    }
}
