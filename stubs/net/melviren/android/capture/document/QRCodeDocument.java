package net.melviren.android.capture.document;

import java.io.File;

import net.melviren.android.capture.Document;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): the text of a QR code
 * that the camera found, kept in a file.
 */
public class QRCodeDocument extends Document {

    public QRCodeDocument(File file) {
        super(Type.QRCODE, file);
    }
}
