package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of a text (UTF-8) as bytes, lower-case hex or Base64.
 */
public class HashFacade {

    public static byte[] hashTextToBytes(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hashText(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : hashTextToBytes(text)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static String hashToString(String text) {
        return Base64.encodeToString(hashTextToBytes(text), Base64.NO_WRAP);
    }
}
