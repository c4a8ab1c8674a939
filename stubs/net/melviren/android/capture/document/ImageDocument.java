package net.melviren.android.capture.document;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

import net.melviren.android.capture.Document;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): a picture, taken or
 * imported.
 */
public class ImageDocument extends Document {

    public ImageDocument(File file) {
        super(Type.IMAGE, file);
    }

    /** The clockwise rotation in degrees that the picture's EXIF orientation asks for; 0 without one. */
    public int Z() {
        try {
            switch (new ExifInterface(file()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
