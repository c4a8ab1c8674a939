package app.crypto;

import android.util.Base64;

/**
 * Base64 text of bytes; encodeStandard uses the standard alphabet, on one line.
 */
public class UrlBase64 {

    public static String encodeStandard(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
