package net.melviren.android.capture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the document-capture SDK (outside code that can't be had): an error that a capture
 * screen reports, with its code and message.
 */
public class GiniCaptureError implements Parcelable {

    public enum ErrorCode {
        CAMERA_SHOT_FAILED,
        IMPORT
    }

    private final ErrorCode mCode;
    private final String mMessage;

    public GiniCaptureError(ErrorCode code, String message) {
        mCode = code;
        mMessage = message;
    }

    public ErrorCode a() {
        return mCode;
    }

    public String b() {
        return mMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCode.name());
        dest.writeString(mMessage);
    }

    public static final Creator<GiniCaptureError> CREATOR = new Creator<GiniCaptureError>() {
        @Override
        public GiniCaptureError createFromParcel(Parcel in) {
            return new GiniCaptureError(ErrorCode.valueOf(in.readString()), in.readString());
        }

        @Override
        public GiniCaptureError[] newArray(int size) {
            return new GiniCaptureError[size];
        }
    };
}
