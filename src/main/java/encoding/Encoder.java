package encoding;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * One-way encodings of texts such as storage keys and device ids: the same text always gives the
 * same result, which is safe to use in a file name.
 */
public class Encoder {

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new EncoderException(e);
        }
    }

    /** Lower-case hex of the SHA-256 of the text. */
    public static String encode(String text) throws EncoderException {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(text)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static byte[] encodeToBytes(String text) {
        return encode(text).getBytes(StandardCharsets.UTF_8);
    }

    /** Base64 of the SHA-256 of the text. */
    public static String digest(String text) {
        return Base64.encodeToString(sha256(text), Base64.NO_WRAP);
    }
}
