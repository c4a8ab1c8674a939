package net.melviren.android.capture.document;

import java.io.File;

/** Stand-in for the document-capture SDK (outside code that can't be had): the pages of a multi-page capture. */
public class ImageMultiPageDocument extends GiniCaptureMultiPageDocument {

    public ImageMultiPageDocument(File file) {
        super(file);
    }
}
