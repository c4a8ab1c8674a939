package net.melviren.android.capture.document;

import java.io.File;

import net.melviren.android.capture.Document;

/** Stand-in for the document-capture SDK (outside code that can't be had): an imported PDF. */
public class PdfDocument extends Document {

    public PdfDocument(File file) {
        super(Type.PDF, file);
    }
}
