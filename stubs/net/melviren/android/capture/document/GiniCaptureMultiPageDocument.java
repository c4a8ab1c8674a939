package net.melviren.android.capture.document;

import java.io.File;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): a picture taken while
 * multi-page capture is on.
 */
public class GiniCaptureMultiPageDocument extends ImageDocument {

    public GiniCaptureMultiPageDocument(File file) {
        super(file);
    }
}
