package net.melviren.android.capture.document;

import java.io.File;

import net.melviren.android.capture.Document;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): a picture taken while
 * multi-page capture is on.
 */
public class GiniCaptureMultiPageDocument extends Document {

    public GiniCaptureMultiPageDocument(File file) {
        super(Type.IMAGE, file);
    }
}
