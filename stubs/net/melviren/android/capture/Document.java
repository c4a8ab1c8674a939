package net.melviren.android.capture;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import id.ResultCallback;
import net.melviren.android.capture.document.GiniCaptureMultiPageDocument;
import net.melviren.android.capture.document.ImageDocument;
import net.melviren.android.capture.document.PdfDocument;
import net.melviren.android.capture.document.QRCodeDocument;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): a captured or imported
 * document. It refers to the file that holds its data and parcels that reference, not the bytes.
 */
public class Document implements Parcelable {

    public enum Type {
        IMAGE,
        PDF,
        QRCODE
    }

    private final Type mType;
    private final String mPath;

    public Document(Type type, File file) {
        mType = type;
        mPath = file.getAbsolutePath();
    }

    public Type getType() {
        return mType;
    }

    /** The file that holds the document's data. */
    public File file() {
        return new File(mPath);
    }

    /** The file's bytes, or null when it cannot be read. */
    public byte[] getData() {
        try {
            return Files.readAllBytes(new File(mPath).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Loads the document's data. */
    public void j(Context context, ResultCallback<byte[], Exception> callback) {
        try {
            callback.onSuccess(Files.readAllBytes(new File(mPath).toPath()));
        } catch (IOException e) {
            callback.onError(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType.name());
        dest.writeString(mPath);
        dest.writeInt(this instanceof GiniCaptureMultiPageDocument ? 1 : 0);
    }

    /** Serves every document type: the type (and the multi-page mark) picks the class. */
    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            Type type = Type.valueOf(in.readString());
            File file = new File(in.readString());
            if (in.readInt() == 1) {
                return new GiniCaptureMultiPageDocument(file);
            }
            switch (type) {
                case PDF:
                    return new PdfDocument(file);
                case QRCODE:
                    return new QRCodeDocument(file);
                case IMAGE:
                    return new ImageDocument(file);
                default:
                    return new Document(type, file);
            }
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
