package app.decoding;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The UID of a migration travels inside the page's UID value in URL-safe Base64 (decodeUid gives
 * that form of a stored UID); decodeValue gives the UID back.
 */
public class Decoder {

    public static String decodeUid(String uid) {
        return Base64.encodeToString(uid.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String decodeValue(String value) {
        return new String(Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
    }
}
